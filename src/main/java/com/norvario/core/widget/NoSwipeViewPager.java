/*
 * A ViewPager that reports any MapView child as scrollable, so horizontal drags over a map pan the
 * map instead of changing pages. setPagingEnabled only stores a flag.
 */
package com.norvario.core.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.maps.MapView;

public class NoSwipeViewPager extends ViewPager {

    private boolean enabled = false;

    public NoSwipeViewPager(@NonNull Context context) {
        super(context);
    }

    public NoSwipeViewPager(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPagingEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Returning true tells ViewPager that the child can handle the drag, so it does not start a
     * page swipe; other views use the default check.
     */
    @Override
    protected boolean canScroll(View v, boolean checkV, int dx, int x, int y) {
        // We don't want to interfere with a MapView.
        if (v instanceof MapView) return true;
        return super.canScroll(v, checkV, dx, x, y);
    }
}
