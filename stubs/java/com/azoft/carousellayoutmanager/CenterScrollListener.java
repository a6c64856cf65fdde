// Stand-in for the carousel layout manager library (not served here): settles the nearest item in the centre.
package com.azoft.carousellayoutmanager;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class CenterScrollListener extends RecyclerView.OnScrollListener {

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        if (newState != RecyclerView.SCROLL_STATE_IDLE || recyclerView.getLayoutManager() == null) return;
        // This runs under any layout manager. The library centres items only when the layout
        // manager is a CarouselLayoutManager.
        boolean row = recyclerView.getLayoutManager().canScrollHorizontally();
        int center = row ? recyclerView.getWidth() / 2 : recyclerView.getHeight() / 2;
        Integer nearest = null;
        for (int i = 0; i < recyclerView.getChildCount(); i++) {
            View child = recyclerView.getChildAt(i);
            int distance = (row ? child.getLeft() + child.getRight() : child.getTop() + child.getBottom()) / 2 - center;
            if (nearest == null || Math.abs(distance) < Math.abs(nearest)) nearest = distance;
        }
        if (nearest != null && nearest != 0) {
            recyclerView.smoothScrollBy(row ? nearest : 0, row ? 0 : nearest);
        }
    }
}
