/*
 * Shows a vertical list of text rows, each paired with a Delegate that runs when its row is
 * tapped. inflate() loads the layout and gives the RecyclerView a LinearLayoutManager, and
 * setItems() builds a new BaseAdapter over list and the given pairs, so list must already be set
 * when setItems() is called. The adapter is not kept in a field.
 */
package com.norvario.core.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norvario.core.R;
import com.norvario.core.base.BaseView;
import com.norvario.core.base.recycler.BaseAdapter;
import com.norvario.core.base.recycler.BaseViewHolder;
import com.norvario.core.transactions.Delegate;

import java.util.Vector;

public class SlidingRecycler extends BaseView {

    RecyclerView list;
    Vector<Pair<String, Delegate>> items;

    /**
     * bindViews() finds the row's TextView so that onBind can set its text.
     */
    private class SlidingViewHolder extends BaseViewHolder {

        TextView textView;

        public SlidingViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void bindViews() {
            textView = (TextView) findViewById(R.id.sliding_view_item_text);
        }
    }

    public SlidingRecycler(Context context) {
        super(context);
    }

    public SlidingRecycler(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public SlidingRecycler(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setItems(Vector<Pair<String, Delegate>> items) {
        this.items = items;
        // Each call builds a fresh adapter over the same RecyclerView and the new vector.
        new BaseAdapter<SlidingViewHolder, Pair<String, Delegate>>(mAct, list, items, R.layout.sliding_view_item) {
            @Override
            protected SlidingViewHolder instantiateViewHolder(ViewGroup parent, int position) {
                return new SlidingViewHolder(getView(parent));
            }

            @Override
            public void onBind(SlidingViewHolder holder, final Pair<String, Delegate> item, int position) {
                // item.first is the row label and item.second the action run on click.
                holder.textView.setText(item.first);
                holder.itemView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        item.second.execute();
                    }
                });
            }
        };
    }

    @Override
    protected void inflate() {
        inflate(mAct, R.layout.sliding_view, this);
        list = (RecyclerView) findViewById(R.id.sliding_list);
        // The LinearLayoutManager uses its default vertical orientation.
        list.setLayoutManager(new LinearLayoutManager(mAct));
    }
}
