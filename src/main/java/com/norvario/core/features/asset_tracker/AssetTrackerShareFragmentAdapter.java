/*
 * Shows a list of asset trackers, each row with its item name and a checkbox, and collects the
 * checked assets in shareListItems for the caller to read. A tracker with no name shows "No title
 * available". The checkbox state is rebuilt from shareListItems on every bind, so the check marks
 * stay right when rows are recycled during scrolling.
 */
package com.norvario.core.features.asset_tracker;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.norvario.core.R;
import com.norvario.core.base.CoordinatorActivity;
import com.norvario.core.models.AssetTracker;

import java.util.ArrayList;
import java.util.List;

public class AssetTrackerShareFragmentAdapter extends RecyclerView.Adapter<AssetTrackerShareFragmentAdapter.ViewHolder> {

    private Context mContext;
    private List<AssetTracker> items;
    private CoordinatorActivity coordinatorActivity;



    public class ViewHolder extends RecyclerView.ViewHolder  {
        public CheckBox check;
        public TextView shareTitle;
        public ViewHolder(View itemView) {
            super(itemView);
            check = itemView.findViewById(R.id.assetCheckBox);
            shareTitle = itemView.findViewById(R.id.shareTitle);
        }
    }

    /**
     * Assets the user has checked, in the order they were checked. Membership is tested with
     * contains/remove, so it relies on AssetTracker equality.
     */
    public List<AssetTracker> shareListItems = new ArrayList<>();

    public AssetTrackerShareFragmentAdapter(Context mContext, CoordinatorActivity coordinatorActivity, List<AssetTracker> items ) {
        this.mContext = mContext;
        this.items = items;
        this.coordinatorActivity = coordinatorActivity;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.asset_tracker_share_asset_rv, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {

        final AssetTracker asset = items.get(position);

        holder.shareTitle.setText( asset.getItemName() != null ? asset.getItemName() : "No title available" );

        // The old listener is detached before setChecked, because a recycled holder still carries
        // the previous row's listener. Without this, setChecked would add or remove the previous
        // row's asset.
        holder.check.setOnCheckedChangeListener(null);
        holder.check.setChecked(shareListItems.contains(asset));
        holder.check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked ) {
                    shareListItems.add(asset);
                }
                else {
                   shareListItems.remove(asset);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }


}
