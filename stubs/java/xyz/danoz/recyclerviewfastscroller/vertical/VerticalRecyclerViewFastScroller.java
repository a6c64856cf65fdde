// Stand-in for the recyclerviewfastscroller library (served only for the support-library RecyclerView, so not usable here): a draggable scroll bar for an AndroidX RecyclerView.
package xyz.danoz.recyclerviewfastscroller.vertical;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.SectionIndexer;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import xyz.danoz.recyclerviewfastscroller.sectionindicator.SectionIndicator;

/**
 * Dragging the handle scrolls the list to the same fraction of its items; scrolling the list moves the
 * handle. While dragging, the section indicator shows the adapter's section (when it is a SectionIndexer).
 */
public class VerticalRecyclerViewFastScroller extends FrameLayout {

    private final View handle;
    private RecyclerView recyclerView;
    private SectionIndicator sectionIndicator;

    private final RecyclerView.OnScrollListener onScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView rv, int dx, int dy) {
            int range = rv.computeVerticalScrollRange() - rv.computeVerticalScrollExtent();
            moveHandle(range > 0 ? rv.computeVerticalScrollOffset() / (float) range : 0f);
        }
    };

    public VerticalRecyclerViewFastScroller(Context context) {
        this(context, null);
    }

    public VerticalRecyclerViewFastScroller(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VerticalRecyclerViewFastScroller(Context context, AttributeSet attrs, int defStyleAttr) {
        // The bar and handle colours are fixed and attrs is passed only to FrameLayout, unlike the
        // library, whose bar and handle colours can be set from layout attributes.
        super(context, attrs, defStyleAttr);
        float density = getResources().getDisplayMetrics().density;
        View bar = new View(context);
        bar.setBackgroundColor(Color.LTGRAY);
        addView(bar, new LayoutParams(Math.round(4 * density), LayoutParams.MATCH_PARENT, android.view.Gravity.CENTER_HORIZONTAL));
        handle = new View(context);
        handle.setBackgroundColor(Color.GRAY);
        addView(handle, new LayoutParams(LayoutParams.MATCH_PARENT, Math.round(48 * density)));
    }

    public void setRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    public void setSectionIndicator(SectionIndicator<?> indicator) {
        sectionIndicator = indicator;
        showIndicator(false);
    }

    public RecyclerView.OnScrollListener getOnScrollListener() {
        return onScrollListener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (recyclerView == null || getHeight() == 0) return super.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                scrollToFraction(Math.max(0f, Math.min(1f, event.getY() / getHeight())));
                showIndicator(true);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                showIndicator(false);
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    @SuppressWarnings("unchecked")
    private void scrollToFraction(float fraction) {
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        if (adapter == null || adapter.getItemCount() == 0) return;
        int position = Math.round(fraction * (adapter.getItemCount() - 1));
        if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
            ((LinearLayoutManager) recyclerView.getLayoutManager()).scrollToPositionWithOffset(position, 0);
        } else {
            recyclerView.scrollToPosition(position);
        }
        moveHandle(fraction);
        if (sectionIndicator != null && adapter instanceof SectionIndexer) {
            SectionIndexer indexer = (SectionIndexer) adapter;
            Object[] sections = indexer.getSections();
            int section = indexer.getSectionForPosition(position);
            if (sections != null && section >= 0 && section < sections.length) {
                sectionIndicator.setSection(sections[section]);
            }
        }
    }

    private void moveHandle(float fraction) {
        handle.setTranslationY(fraction * Math.max(0, getHeight() - handle.getHeight()));
    }

    private void showIndicator(boolean show) {
        if (sectionIndicator instanceof View) {
            ((View) sectionIndicator).setVisibility(show ? VISIBLE : INVISIBLE);
        }
    }
}
