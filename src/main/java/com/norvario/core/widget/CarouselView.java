/*
 * Horizontal image carousel backed by a RecyclerView with a carousel layout manager. setList
 * replaces the items and refreshes the adapter. The adapter shows each item's thumbnail or
 * drawable, and a tap either runs the item's delegate or opens a dialog for its image URL. resize
 * toggles between three and seven visible items. Both setList forms use recyclerView, so they must
 * come after inflate.
 */
package com.norvario.core.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.azoft.carousellayoutmanager.CarouselLayoutManager;
import com.azoft.carousellayoutmanager.CarouselZoomPostLayoutListener;
import com.azoft.carousellayoutmanager.CenterScrollListener;
import com.bumptech.glide.Glide;
import com.norvario.core.R;
import com.norvario.core.base.BaseView;
import com.norvario.core.dialog.OCVDialog;
import com.norvario.core.models.CarouselItem;

import java.util.List;

public class CarouselView extends BaseView {

    CarouselItem[] items;

    Context context;

    RecyclerView recyclerView;

    CarouselLayoutManager cLManager;

    private boolean minimized = true;

    public CarouselView(Context context) {
        super(context);
    }

    public CarouselView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public CarouselView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Keeps the given array itself, not a copy, and refreshes every row.
     */
    public void setList (CarouselItem... items) {
        this.items = items;
        recyclerView.getAdapter().notifyDataSetChanged();
    }

    /**
     * Copies into a new array, so later changes to the list show only after setList runs again.
     */
    public void setList (List<CarouselItem> items) {
        this.items = new CarouselItem[items.size()];
        for (int i = 0; i < items.size(); i++) {
            this.items[i] = items.get(i);
        }
        recyclerView.getAdapter().notifyDataSetChanged();
    }

    @Override
    protected void inflate(){
        inflate(mContext, R.layout.carousel_view, this);
        recyclerView = (RecyclerView) findViewById(R.id.carousel_list);
        recyclerView.setAdapter(new CarouselAdapter());
        cLManager = new CarouselLayoutManager(RecyclerView.HORIZONTAL, false);
        cLManager.setPostLayoutListener(new CarouselZoomPostLayoutListener());
        cLManager.setMaxVisibleItems(3);
        recyclerView.setLayoutManager(cLManager);
        recyclerView.addOnScrollListener(new CenterScrollListener());
        // Data changes do not resize the RecyclerView itself.
        recyclerView.setHasFixedSize(true);
    }

    /**
     * Each call toggles between three and seven visible items; the first call expands it.
     */
    public void resize () {
        minimized = !minimized;
        cLManager.setMaxVisibleItems(minimized ? 3 : 7);
    }

    private class CarouselHolder extends RecyclerView.ViewHolder {
        public CarouselHolder (View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.carousel_item);
        }

        ImageView image;
    }

    class CarouselAdapter extends RecyclerView.Adapter<CarouselHolder> {
        @Override
        public CarouselHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            return new CarouselHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.carousel_item, parent, false));
        }

        @Override
        public void onBindViewHolder(final CarouselHolder holder, int position)
        {
            // Reads holder.getAdapterPosition() rather than position, here and again inside each
            // listener, so a click uses the item at the holder's position when the click happens.
            // An item with a delegate runs it; otherwise the click opens a dialog for imageUrl.
            if (items[holder.getAdapterPosition()].delegate != null) {
                holder.image.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        items[holder.getAdapterPosition()].delegate.execute();
                    }
                });
            } else {
                holder.image.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        OCVDialog.createImageDialog(mAct, items[holder.getAdapterPosition()].imageUrl);
                    }
                });
                // Only items without a delegate get a view id, set to the adapter position when
                // bound.
                holder.image.setId(holder.getAdapterPosition());
            }
            // A non-empty imageUrl selects Glide, which loads thumbnail rather than imageUrl
            // through the application context; otherwise the item's drawable is shown.
            if (items[holder.getAdapterPosition()].imageUrl != null && !(items[holder.getAdapterPosition()].imageUrl.equals(""))) {
                Glide.with(mAct.getApplicationContext()).load(items[holder.getAdapterPosition()].thumbnail).into(holder.image);
            } else {
                holder.image.setImageDrawable(items[holder.getAdapterPosition()].image);
            }
        }

        @Override
        public int getItemCount()
        {
            // Zero before any setList, so nothing is bound until items exist.
            return items != null ? items.length : 0;
        }
    }
}
