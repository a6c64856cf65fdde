/*
 * Shows the preparedness entries of an EmergencyPlanData as an expandable list. Each row shows the
 * item's first image and its title, and tapping the image toggles an HTML description in a
 * WebView, scrolling a newly expanded row to the top of the list. The data comes from the "data"
 * argument if present, otherwise from the coordinator cache under "eplan"/"data". If neither
 * yields data, no adapter is bound. The expanded flag lives on each OCVItem, so it survives view
 * recycling.
 */
package com.norvario.core.features.eplan;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.norvario.core.R;
import com.norvario.core.base.BaseFragment;
import com.norvario.core.base.CoordinatorActivity;
import com.norvario.core.base.OCVFragment;
import com.norvario.core.base.recycler.BaseAdapter;
import com.norvario.core.base.recycler.BaseViewHolder;
import com.norvario.core.models.EmergencyPlanData;
import com.norvario.core.models.OCVItem;
import com.norvario.core.utility.OCVArgs;

public class PreparednessFragment extends OCVFragment {

    RecyclerView preparednessList;

    @Override
    public void onCreate(@Nullable Bundle savedInstance) {
        super.onCreate(savedInstance);
    }

    @Override
    public void onViewInflated() {
        EmergencyPlanData data = null;

        // When arguments is null, neither the argument nor the cache is tried, so data stays null
        // and the list is never bound.
        if(arguments != null) {

            if (arguments.containsKey("data")) {
                data = (EmergencyPlanData) arguments.get("data");
            } else {
                data = (EmergencyPlanData)mAct.transactionCoordinator.load("eplan", "data");
            }

        }

        if (data != null) {
            bind(data);
        }
    }

    private void bind(EmergencyPlanData data) {
        // One scroller is shared by every row's click handler. SNAP_TO_START lines up the target
        // row's top with the top of the list, so a newly expanded description is seen from its
        // start.
        RecyclerView.SmoothScroller smoothScroller = new LinearSmoothScroller(mAct) {
            @Override
            protected int getVerticalSnapPreference() {
                return LinearSmoothScroller.SNAP_TO_START;
            }
        };

        preparednessList = (RecyclerView) findViewById(R.id.eplan_prep_list);
        preparednessList.setLayoutManager(new LinearLayoutManager(mAct));

        new BaseAdapter<PreparednessViewHolder, OCVItem>(mAct, preparednessList, data.getPreparedness(), R.layout.eplan_prep_item) {
            @Override
            protected PreparednessViewHolder instantiateViewHolder(ViewGroup parent, int viewType) {
                return new PreparednessViewHolder(getView(parent));
            }

            @Override
            public void onBind(PreparednessViewHolder holder, OCVItem item, int position) {

                // Only the first image URL is used. Without one, the pending Glide load for the
                // view is cleared and the drawable removed, so a recycled holder neither keeps nor
                // later receives the previous item's image.
                if (item.getImageUrls() != null && item.getImageUrls().size() > 0) {
                    Glide.with(mAct)
                            .load(item.getImageUrls().get(0))
                            .into(holder.background);
                } else {
                    Glide.with(mAct).clear(holder.background);
                    holder.background.setImageDrawable(null);
                }

                if (!mAct.isNullOrEmpty(item.getTitle())) {
                    holder.title.setText(item.getTitle());
                } else {
                    holder.title.setText("");
                }

                // Visibility is restored from the item's own flag on every bind because the holder
                // may last have shown a different item.
                if (item.isExpanded()) {
                    holder.description.setVisibility(View.VISIBLE);
                    // The description is loaded as HTML text with an empty base URL rather than
                    // fetched from an address.
                    holder.description.loadDataWithBaseURL("", item.getDescription(), "text/html", "utf-8", null);
                } else {
                    holder.description.setVisibility(View.GONE);
                }

                holder.background.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The flag is flipped on the item first, then only this holder is updated,
                        // so no adapter refresh is needed. Scrolling uses the holder's current
                        // adapter position at the time of the tap.
                        item.setExpanded(!item.isExpanded());

                        if (item.isExpanded()) {
                            holder.description.setVisibility(View.VISIBLE);
                            holder.description.loadDataWithBaseURL("", item.getDescription(), "text/html", "utf-8", null);
                            smoothScroller.setTargetPosition(holder.getAdapterPosition());
                            preparednessList.getLayoutManager().startSmoothScroll(smoothScroller);
                        } else {
                            holder.description.setVisibility(View.GONE);
                        }
                    }
                });
            }
        };
    }

    @Override
    public void setLayoutID() {
        this.layoutID = R.layout.eplan_prep_frag;
    }

    /**
     * No view in this file registers the fragment as its listener, so nothing reaches this
     * handler.
     */
    @Override
    public void onClick(View v) {

    }

    class PreparednessViewHolder extends BaseViewHolder {

        ImageView background;
        TextView title;
        WebView description;

        PreparednessViewHolder(View v) {
            super(v);
        }

        /**
         * The three views come from the eplan_prep_item row layout that the adapter inflates.
         */
        @Override
        public void bindViews() {
            background = (ImageView) findViewById(R.id.eplan_prep_item_image);
            title = (TextView) findViewById(R.id.eplan_prep_item_title);
            description = (WebView) findViewById(R.id.eplan_prep_item_description);
        }
    }

    /**
     * Built the same way as the other eplan fragments: the activity is attached directly and the
     * args go into the Bundle under "args". The "data" key read in onViewInflated is not set here.
     */
    public static BaseFragment newInstance(CoordinatorActivity act, OCVArgs args) {
        BaseFragment fragment = new PreparednessFragment();
        fragment.setCoordinatorAct(act);

        Bundle b = new Bundle();
        b.putSerializable("args", args);
        fragment.setArguments(b);

        return fragment;
    }

}
