/*
 * A custom view that only shows the intro layout. Its six constructors pass their arguments
 * unchanged to BaseView, and its inflate override loads R.layout.intro into this view, using mAct
 * as the context.
 */
package com.norvario.core.features.intro;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;

import com.norvario.core.R;
import com.norvario.core.base.BaseView;

public class AppIntroView extends BaseView {
    public AppIntroView(Context context) {
        super(context);
    }

    public AppIntroView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public AppIntroView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The variants that take attachToRootLayout pass that flag to BaseView as given.
     */
    public AppIntroView(Context context, boolean attachToRootLayout) {
        super(context, attachToRootLayout);
    }

    public AppIntroView(Context context, @Nullable AttributeSet attrs, boolean attachToRootLayout) {
        super(context, attrs, attachToRootLayout);
    }

    public AppIntroView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, boolean attachToRootLayout) {
        super(context, attrs, defStyleAttr, attachToRootLayout);
    }

    @Override
    protected void inflate() {
        // With this view as the root, the inflated layout's views become its children.
        inflate(mAct, R.layout.intro, this);
    }
}
