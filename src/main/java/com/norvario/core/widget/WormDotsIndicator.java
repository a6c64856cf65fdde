/*
 * Keeps one child View per adapter page and restyles all of them whenever the page or the colour
 * changes. setViewPager must be called before any dots appear. It registers for adapter changes,
 * listens for page selection, and builds the row. buildDots rebuilds the whole row from the
 * adapter's count, and markCurrent restyles every dot from the pager's current item. Tapping a dot
 * scrolls the pager to that dot's page.
 */
package com.norvario.core.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.ColorInt;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * A row of dots under a ViewPager, one per page; the current page's dot is wide and opaque, the
 * others round and faint.
 */
public class WormDotsIndicator extends LinearLayout {

    private final int dotSize;
    @ColorInt
    private int pointsColor = Color.WHITE;
    private ViewPager pager;

    /**
     * Rebuilds the row when the adapter reports a change, so the dot count follows the page count.
     * It is registered only if the pager already has an adapter when setViewPager runs.
     */
    private final DataSetObserver pagesChanged = new DataSetObserver() {
        @Override
        public void onChanged() {
            buildDots();
        }
    };

    public WormDotsIndicator(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        // Dot size in pixels, rounded; for example, 8 × 2.625 gives 21px.
        dotSize = Math.round(8 * context.getResources().getDisplayMetrics().density);
    }

    public void setPointsColor(@ColorInt int color) {
        pointsColor = color;
        // Called before a pager is set, this restyles no dots, but the colour is kept for the dots
        // built later.
        markCurrent();
    }

    public void setViewPager(ViewPager viewPager) {
        pager = viewPager;
        if (viewPager.getAdapter() != null) viewPager.getAdapter().registerDataSetObserver(pagesChanged);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                markCurrent();
            }
        });
        buildDots();
    }

    private void buildDots() {
        removeAllViews();
        PagerAdapter adapter = pager == null ? null : pager.getAdapter();
        int count = adapter == null ? 0 : adapter.getCount();
        for (int i = 0; i < count; i++) {
            final int page = i;
            View dot = new View(getContext());
            LayoutParams params = new LayoutParams(dotSize, dotSize);
            // Half a dot of margin on each side, so two neighbouring dots sit one full dot size
            // apart.
            params.setMargins(dotSize / 2, 0, dotSize / 2, 0);
            dot.setLayoutParams(params);
            dot.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    pager.setCurrentItem(page, true);
                }
            });
            addView(dot);
        }
        markCurrent();
    }

    private void markCurrent() {
        // With no pager the current index is -1, which matches no dot, so every dot is drawn faint
        // and narrow.
        int current = pager == null ? -1 : pager.getCurrentItem();
        for (int i = 0; i < getChildCount(); i++) {
            View dot = getChildAt(i);
            GradientDrawable shape = new GradientDrawable();
            shape.setColor(pointsColor);
            // A radius of half the dot size makes an 8×8 dot a circle, and makes the doubled
            // current dot a pill with round ends.
            shape.setCornerRadius(dotSize / 2f);
            dot.setBackground(shape);
            dot.setAlpha(i == current ? 1f : 0.4f);
            // The current dot is twice as wide, for example 42px beside 21px. requestLayout below
            // is needed so the changed width takes effect.
            dot.getLayoutParams().width = i == current ? dotSize * 2 : dotSize;
            dot.setSelected(i == current);
            dot.requestLayout();
        }
    }
}
