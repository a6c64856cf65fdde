/*
 * Rounds its own corners and cuts every child to them, by setting an outline provider and turning
 * on outline clipping. The two shorter constructors chain to the three-argument one, so every path
 * gets the clipping. The radius is fixed when the view is built, for example 24px at density 3.
 */
package com.norvario.core.widget;

import android.content.Context;
import android.graphics.Outline;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;

/**
 * A FrameLayout whose children are cut to its rounded outline (corner radius 8dp).
 */
public class MaskableFrameLayout extends FrameLayout {

    public MaskableFrameLayout(Context context) {
        this(context, null);
    }

    public MaskableFrameLayout(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MaskableFrameLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        final float radius = 8 * context.getResources().getDisplayMetrics().density;
        setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                // The outline is read from the view's current width and height each time it is
                // asked for, so the rounded clip follows resizes.
                outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), radius);
            }
        });
        setClipToOutline(true);
    }
}
