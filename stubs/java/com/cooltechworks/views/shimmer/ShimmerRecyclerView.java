// Stand-in for the shimmer recyclerview library (not served here): a list of grey placeholder rows while loading.
package com.cooltechworks.views.shimmer;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class ShimmerRecyclerView extends RecyclerView {

    private static final int ROWS = 6;

    public ShimmerRecyclerView(Context context) {
        this(context, null);
    }

    public ShimmerRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Shimmer attributes from XML are never read and nothing animates: six fixed grey rows appear
     * at once, unlike the library's animated placeholders.
     */
    public ShimmerRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setLayoutManager(new LinearLayoutManager(context));
        setAdapter(new PlaceholderAdapter());
    }

    private static final class PlaceholderAdapter extends Adapter<ViewHolder> {
        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            float density = parent.getResources().getDisplayMetrics().density;
            View row = new View(parent.getContext());
            row.setBackgroundColor(Color.rgb(224, 224, 224));
            MarginLayoutParams lp = new MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Math.round(72 * density));
            int margin = Math.round(8 * density);
            lp.setMargins(margin, margin, margin, margin);
            row.setLayoutParams(new LayoutParams(lp));
            return new ViewHolder(row) { };
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
        }

        @Override
        public int getItemCount() {
            return ROWS;
        }
    }
}
