// Stand-in for the carousel layout manager library (not served here): a row of items, a set number on screen.
package com.azoft.carousellayoutmanager;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/** Each item gets 1/maxVisibleItems of the width (or height); the post-layout listener sees every laid-out child. */
public class CarouselLayoutManager extends LinearLayoutManager {

    /** Called for each child after layout and scrolling; offset is its distance from the centre in item sizes. */
    public interface PostLayoutListener {
        void onLayoutChild(View child, float offset);
    }

    private PostLayoutListener postLayoutListener;
    private int maxVisibleItems = 3;

    /**
     * Here the second argument reverses the row. In the library it makes the carousel circular,
     * wrapping from the last item back to the first.
     */
    public CarouselLayoutManager(int orientation, boolean reverseLayout) {
        super(null, orientation, reverseLayout);
    }

    public void setPostLayoutListener(PostLayoutListener listener) {
        postLayoutListener = listener;
        requestLayout();
    }

    public void setMaxVisibleItems(int count) {
        maxVisibleItems = Math.max(1, count);
        requestLayout();
    }

    @Override
    public void measureChildWithMargins(View child, int widthUsed, int heightUsed) {
        RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) child.getLayoutParams();
        if (getOrientation() == HORIZONTAL) {
            // Here items split the width evenly and sit side by side. The library places them
            // overlapping around the centre item.
            int size = (getWidth() - getPaddingLeft() - getPaddingRight()) / maxVisibleItems;
            if (size > 0) lp.width = size - lp.leftMargin - lp.rightMargin;
        } else {
            int size = (getHeight() - getPaddingTop() - getPaddingBottom()) / maxVisibleItems;
            if (size > 0) lp.height = size - lp.topMargin - lp.bottomMargin;
        }
        super.measureChildWithMargins(child, widthUsed, heightUsed);
    }

    @Override
    public void onLayoutCompleted(RecyclerView.State state) {
        super.onLayoutCompleted(state);
        applyPostLayout();
    }

    @Override
    public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        int scrolled = super.scrollHorizontallyBy(dx, recycler, state);
        applyPostLayout();
        return scrolled;
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        int scrolled = super.scrollVerticallyBy(dy, recycler, state);
        applyPostLayout();
        return scrolled;
    }

    private void applyPostLayout() {
        if (postLayoutListener == null) return;
        boolean row = getOrientation() == HORIZONTAL;
        float center = row ? getWidth() / 2f : getHeight() / 2f;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            float size = row ? child.getWidth() : child.getHeight();
            float mid = row ? (child.getLeft() + child.getRight()) / 2f : (child.getTop() + child.getBottom()) / 2f;
            postLayoutListener.onLayoutChild(child, size > 0 ? (mid - center) / size : 0f);
        }
    }
}
