// Stand-in for the carousel layout manager library (not served here): shrinks items away from the centre.
package com.azoft.carousellayoutmanager;

import android.view.View;

public class CarouselZoomPostLayoutListener implements CarouselLayoutManager.PostLayoutListener {

    @Override
    public void onLayoutChild(View child, float offset) {
        float scale = Math.max(0.5f, 1f - 0.25f * Math.abs(offset));
        child.setScaleX(scale);
        child.setScaleY(scale);
    }
}
