// Stand-in for the stickyheaders library (not served here): a vertical list whose current header stays on top.
package com.brandongogetap.stickyheaders;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brandongogetap.stickyheaders.exposed.StickyHeader;
import com.brandongogetap.stickyheaders.exposed.StickyHeaderHandler;

import java.util.List;

/**
 * Items of the handler's data that are StickyHeaders are headers. The header of the section at the top is
 * drawn pinned over the list (a copy made through the adapter) until the next header pushes it up.
 */
public class StickyLayoutManager extends LinearLayoutManager {

    private final StickyHeaderHandler headerHandler;
    private RecyclerView.ViewHolder pinned;

    /**
     * The header is only painted over the list here, so it receives no touches. The library
     * instead adds the header as a view to the list's parent.
     */
    private final RecyclerView.ItemDecoration pinDecoration = new RecyclerView.ItemDecoration() {
        @Override
        @SuppressWarnings("unchecked")
        public void onDrawOver(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
            RecyclerView.Adapter adapter = parent.getAdapter();
            int first = findFirstVisibleItemPosition();
            int header = headerAtOrBefore(first);
            View firstView = findViewByPosition(first);
            if (adapter == null || header < 0 || header >= adapter.getItemCount()
                    || (header == first && firstView != null && firstView.getTop() >= 0)) return;
            int type = adapter.getItemViewType(header);
            if (pinned == null || pinned.getItemViewType() != type) pinned = adapter.createViewHolder(parent, type);
            adapter.bindViewHolder(pinned, header);
            View view = pinned.itemView;
            int width = parent.getWidth() - parent.getPaddingLeft() - parent.getPaddingRight();
            int lpHeight = view.getLayoutParams() != null ? view.getLayoutParams().height : -2;
            view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), lpHeight >= 0
                    ? View.MeasureSpec.makeMeasureSpec(lpHeight, View.MeasureSpec.EXACTLY)
                    : View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
            int top = 0;
            for (int i = 0; i < parent.getChildCount(); i++) {
                View child = parent.getChildAt(i);
                int position = parent.getChildAdapterPosition(child);
                if (position > header && isHeader(position) && child.getTop() < view.getHeight()) {
                    top = Math.min(top, child.getTop() - view.getHeight());
                }
            }
            canvas.save();
            canvas.translate(parent.getPaddingLeft(), parent.getPaddingTop() + top);
            view.draw(canvas);
            canvas.restore();
        }
    };

    public StickyLayoutManager(Context context, StickyHeaderHandler headerHandler) {
        super(context);
        this.headerHandler = headerHandler;
    }

    @Override
    public void onAttachedToWindow(RecyclerView view) {
        super.onAttachedToWindow(view);
        view.removeItemDecoration(pinDecoration);
        view.addItemDecoration(pinDecoration);
    }

    @Override
    public void onDetachedFromWindow(RecyclerView view, RecyclerView.Recycler recycler) {
        super.onDetachedFromWindow(view, recycler);
        view.removeItemDecoration(pinDecoration);
        pinned = null;
    }

    private boolean isHeader(int position) {
        List<?> data = headerHandler.getAdapterData();
        return data != null && position >= 0 && position < data.size() && data.get(position) instanceof StickyHeader;
    }

    private int headerAtOrBefore(int position) {
        for (int i = position; i >= 0; i--) {
            if (isHeader(i)) return i;
        }
        return -1;
    }
}
