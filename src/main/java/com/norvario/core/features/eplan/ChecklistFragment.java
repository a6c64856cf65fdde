/*
 * Shows two checklists for an emergency plan: a personal one, loaded from and cached to the
 * activity's transaction coordinator under "checklist"/"personal", and a premade one taken from
 * the EmergencyPlanData found in the fragment's arguments under "data". Each list is drawn by
 * ChecklistAdapter, which picks a row layout from the item type: 0 is a quantity counter, 1 a
 * checkbox, 2 a min/max entry and -1 a section header. Each edit is written into the bound item
 * and copied into the matching element of the fragment's own list. The plus button opens a dialog
 * that appends a new personal item. On pause both lists are cached; on detach only the plan data
 * is.
 */
package com.norvario.core.features.eplan;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norvario.core.R;
import com.norvario.core.base.BaseFragment;
import com.norvario.core.base.CoordinatorActivity;
import com.norvario.core.base.OCVFragment;
import com.norvario.core.base.QuickTextWatcher;
import com.norvario.core.base.recycler.BaseAdapter;
import com.norvario.core.base.recycler.BaseViewHolder;
import com.norvario.core.dialog.DialogItem;
import com.norvario.core.dialog.OCVDialog;
import com.norvario.core.error.OCVLog;
import com.norvario.core.models.ChecklistItem;
import com.norvario.core.models.EmergencyPlanData;
import com.norvario.core.transactions.Delegate;
import com.norvario.core.transactions.ReturnDelegate;
import com.norvario.core.utility.OCVArgs;
import com.norvario.core.utility.SerialPair;

import java.util.Vector;

import net.steamcrafted.materialiconlib.MaterialIconView;

public class ChecklistFragment extends OCVFragment {

    /**
     * Stays null when the arguments have no "data" key. Its checklist backs the premade list, and
     * the whole object is cached under "eplan"/"data" on pause and on detach.
     */
    EmergencyPlanData data = null;
    /**
     * Never null once onViewInflated has run, because a failed or empty load falls back to an
     * empty Vector. Row edits on the personal list copy into this list, and onPause caches it.
     */
    Vector<ChecklistItem> items = null;
    RecyclerView myChecklist;
    /**
     * Only set up when the plan data has a checklist; otherwise that view gets no adapter.
     */
    RecyclerView redCrossChecklist;

    @SuppressWarnings("all")
    @Override
    public void onViewInflated() {
        if (arguments != null && arguments.containsKey("data")) {
            data = (EmergencyPlanData) arguments.get("data");
        }

        // A load that throws is only logged, so items stays null and is replaced by an empty list
        // just below.
        try {
            // The cast is unchecked, which is what the warning suppression covers. It reads the
            // same keys that onPause writes.
            items = (Vector<ChecklistItem>) mAct.transactionCoordinator.load("checklist", "personal");
        }
        catch (Exception e) {
            OCVLog.d("OCV - Caching Error", "Couldn't find the personal checklist");
        }

        if (items == null) {
            items = new Vector<>();
        }

        myChecklist = (RecyclerView) findViewById(R.id.eplan_checklist_personal);
        myChecklist.setLayoutManager(new LinearLayoutManager(mAct));

        // The adapter attaches itself to the given RecyclerView
        new ChecklistAdapter(mAct, myChecklist,
                items, false);

        mAct.updateBGToAppColor(findViewById(R.id.my_checklist_root));
        mAct.updateBGToAppColor(findViewById(R.id.redcross_checklist_root));

        findViewById(R.id.eplan_checklist_plus).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The result is added to items and the personal list's adapter is told to redraw.
                // A dialog that reports an error leaves the list as it was.
                OCVDialog.createChecklistItemDialog(mAct, new ReturnDelegate<ChecklistItem>() {
                    @Override
                    public void receive(ChecklistItem item) {
                        items.add(item);
                        myChecklist.getAdapter().notifyDataSetChanged();
                    }

                    @Override
                    public void error(String s) {
                    }
                }, true);
            }
        });

        // Without a premade checklist, only the personal list is filled.
        if (data != null && data.getChecklist() != null) {
            redCrossChecklist = (RecyclerView) findViewById(R.id.eplan_checklist_redcross);
            redCrossChecklist.setLayoutManager(new LinearLayoutManager(mAct));
            new ChecklistAdapter(mAct, redCrossChecklist,
                    data.getChecklist(), true);
        }
    }

    @Override
    public void setLayoutID() {
        layoutID = R.layout.eplan_checklist_frag;
    }

    @Override
    public void onClick(View v) {
        // Nothing to do.
    }

    @Override
    public void onPause() {
        super.onPause();
        // Caching under the same keys that onViewInflated loads is what lets personal edits
        // survive the fragment being rebuilt.
        mAct.transactionCoordinator.cache("eplan", "data", data);
        mAct.transactionCoordinator.cache("checklist", "personal", items);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Only the plan data is cached here; the personal list is written only in onPause.
        mAct.transactionCoordinator.cache("eplan", "data", data);
    }

    /**
     * Binds the coordinator activity and stores the given args in a Bundle under "args" before the
     * fragment is returned.
     */
    public static BaseFragment newInstance(CoordinatorActivity act, OCVArgs args) {

        BaseFragment fragment = new ChecklistFragment();

        fragment.setCoordinatorAct(act);

        Bundle bund = new Bundle();
        bund.putSerializable("args", args);

        fragment.setArguments(bund);

        return fragment;
    }

    /**
     * isPremade picks which options the item icon offers and which fragment list edits are copied
     * into: data's checklist for premade rows, items for personal rows.
     */
    private class ChecklistAdapter extends BaseAdapter<ChecklistViewHolder, ChecklistItem> {
        boolean isPremade;

        public ChecklistAdapter(Context c, RecyclerView rv, Vector<ChecklistItem> data,
                                boolean premade) {
            super(c, rv, data, R.layout.eplan_checklist_item);
            isPremade = premade;
        }

        @Override
        protected ChecklistViewHolder instantiateViewHolder(ViewGroup v, int viewType) {
            // Maps the type from getItemViewType to a layout. Any type outside 0, 1, 2 and -1
            // yields null.
            switch (viewType) {
                case 0:
                    return new ChecklistViewHolder(inflate(R.layout.eplan_checklist_item, v), 0);
                case 1:
                    return new ChecklistViewHolder(inflate(R.layout.eplan_checklist_item_bool, v), 1);
                case 2:
                    return new ChecklistViewHolder(inflate(R.layout.eplan_checklist_item_minmax, v), 2);
                case -1:
                    return new ChecklistViewHolder(inflate(R.layout.eplan_checklist_item_section, v), -1);
            }

            return null;
        }

        @Override
        public int getItemViewType(int position) {
            // Positions past the end of unfilteredItems fall back to type 0, the counter layout.
            return unfilteredItems.size() > position ? unfilteredItems.get(position).getType() :
                    0;
        }

        @Override
        public void onBind(final ChecklistViewHolder holder, final ChecklistItem item,
                           final int position) {

            holder.title.setText(item.getTitle());

            // Not every row layout has the info icon, so the click handler is attached only when
            // one was found.
            if (holder.icon != null) {
                holder.icon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Premade items offer only "View Item", which opens the item dialog with
                        // the flag !isPremade, so false. Personal items offer "Edit Item" with
                        // true and "Delete Item".
                        if (isPremade) {
                            OCVDialog.createDialog(mAct,
                                    new OCVArgs(new SerialPair("title", "Item Options")),
                                    new DialogItem("View Item", new Delegate() {
                                        @Override
                                        public void execute() {
                                            OCVDialog.createChecklistItemDialog(mAct,
                                                    new ReturnDelegate<ChecklistItem>() {
                                                        @Override
                                                        public void receive(ChecklistItem newItem) {
                                                            // The dialog's result is copied into the bound item
                                                            // in place, so the element stays in its list and
                                                            // only the rows need redrawing.
                                                            item.copy(newItem);
                                                            ChecklistAdapter.this.notifyDataSetChanged();
                                                        }

                                                        @Override
                                                        public void error(String error) {
                                                        }
                                                    }, !isPremade, item);

                                        }
                                    }));
                        }
                        else {
                            OCVDialog.createDialog(mAct,
                                    new OCVArgs(new SerialPair("title", "Item Options")),
                                    new DialogItem("Edit Item", new Delegate() {
                                        @Override
                                        public void execute() {
                                            OCVDialog.createChecklistItemDialog(mAct,
                                                    new ReturnDelegate<ChecklistItem>() {
                                                        @Override
                                                        public void receive(ChecklistItem newItem) {
                                                            item.copy(newItem);
                                                            ChecklistAdapter.this.notifyDataSetChanged();
                                                        }

                                                        @Override
                                                        public void error(String error) {
                                                        }
                                                    }, !isPremade, item);
                                        }
                                    }), new DialogItem("Delete Item", new Delegate() {
                                        @Override
                                        public void execute() {
                                            // Removes the item through the adapter, then closes
                                            // the options dialog.
                                            ChecklistAdapter.this.remove(item);
                                            OCVDialog.dismiss();
                                        }
                                    }));
                        }
                    }
                });
            }

            // Section headers (-1) skip the units label. Other rows show it only when the units
            // text is not null or empty.
            if (item.getType() != -1) {
                if (!mAct.isNullOrEmpty(item.getUnits())) {
                    holder.units.setText(item.getUnits());
                    holder.units.setVisibility(View.VISIBLE);
                }
                else {
                    holder.units.setVisibility(View.GONE);
                }
            }

            switch (item.getType()) {
                case 0:

                    // One listener serves both buttons and tells them apart by view id. From a
                    // value of 3, add gives 4; from 0, remove keeps 0, so the count never goes
                    // below zero.
                    View.OnClickListener addRemoveListener = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (v.getId() == R.id.eplan_checklist_add) {
                                item.setValue(item.getValue() + 1);
                            }
                            else {
                                item.setValue(item.getValue() > 0 ? item.getValue() - 1 :
                                        item.getValue());
                            }
                            holder.quantity.setText(String.valueOf(item.getValue()));

                            // Copies the bound item into the element at the same position in the
                            // fragment's list, the list onPause caches. This relies on adapter
                            // positions matching that list's indices.
                            if (isPremade) {
                                ChecklistFragment.this.data.getChecklist().get(position).copy(item);
                            }
                            else {
                                ChecklistFragment.this.items.get(position).copy(item);
                            }
                        }
                    };

                    holder.quantity.setText(String.valueOf(item.getValue()));
                    holder.add.setOnClickListener(addRemoveListener);
                    holder.remove.setOnClickListener(addRemoveListener);

                    break;

                case 1:
                    if (holder.check != null) {
                        holder.check.setOnCheckedChangeListener(
                                new CompoundButton.OnCheckedChangeListener() {
                                    @Override
                                    public void onCheckedChanged(CompoundButton buttonView,
                                                                 boolean isChecked) {
                                        item.setChecked(isChecked);

                                        if (isPremade) {
                                            ChecklistFragment.this.data.getChecklist().get(position).copy(item);
                                        }
                                        else {
                                            ChecklistFragment.this.items.get(position).copy(item);
                                        }
                                    }
                                });
                    }
                    else {
                        notifyItemChanged(position);
                    }

                    // Runs after the new listener is installed, so any callback it triggers writes
                    // to this row's item, not the item the recycled row showed before. The value
                    // written back is the item's own.
                    holder.check.setChecked(item.isChecked());

                    break;

                case 2:
                    // The tag marks which item currently owns this EditText. It is set before
                    // setText, so the watchers left from earlier items see a foreign tag and
                    // return. The new watcher is added only after the text is set.
                    holder.min.setTag(item);
                    holder.min.setText(String.valueOf(item.getValue()));
                    // For a value of 2 and a max of 5, the row shows "2" and "/  5".
                    holder.max.setText("/  " + String.valueOf(item.getMax()));

                    holder.min.addTextChangedListener(new QuickTextWatcher() {
                        @Override
                        public void onTextUpdated(String text) {
                            // A recycled row keeps the watchers of the items it showed before.
                            if (holder.min.getTag() != item) return;
                            try {
                                // Blank or whitespace-only text leaves the value unchanged; "12 "
                                // is trimmed and parsed as 12.
                                if (!mAct.isNullOrEmpty(text.trim())) item.setValue(Integer.parseInt(text.trim()));
                            }
                            catch (NumberFormatException e) {
                                // Text that is not a whole int keeps the previous value.
                            }
                            // The copy into the fragment's list runs whether or not the text
                            // parsed, so the list always ends up matching the item.
                            if (isPremade) {
                                ChecklistFragment.this.data.getChecklist().get(position).copy(item);
                            }
                            else {
                                ChecklistFragment.this.items.get(position).copy(item);
                            }
                        }
                    });
                    break;

                case -1:
                    // Section headers need only the title set above.
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Holds the views for one row. The universal views are looked up for every type; the others
     * only for their own view type and stay null otherwise.
     */
    private class ChecklistViewHolder extends BaseViewHolder {

        //~~~~~~~~~~~~~~~~~~~~Universal~~~~~~~~~~~~~~~~~~~~
        TextView title;
        TextView units;
        MaterialIconView icon;
        boolean bind = false;
        int viewType;

        //~~~~~~~~~~~~~~~~~~~~Default~~~~~~~~~~~~~~~~~~~~
        TextView add;
        TextView remove;
        TextView quantity;

        //~~~~~~~~~~~~~~~~~~~~Boolean~~~~~~~~~~~~~~~~~~~~
        CheckBox check;

        //~~~~~~~~~~~~~~~~~~~~Min/Max~~~~~~~~~~~~~~~~~~~~
        EditText min;
        TextView max;

        public ChecklistViewHolder(View view, int viewType) {
            super(view);

            this.viewType = viewType;

            // bindViews looks up nothing while bind is false. viewType is assigned first because
            // bindViews switches on it.
            bind = true;
            bindViews();
        }

        @Override
        public void bindViews() {

            if (bind) {
                title = (TextView) findViewById(R.id.eplan_checklist_title);
                units = (TextView) findViewById(R.id.eplan_checklist_units);
                icon = (MaterialIconView) findViewById(R.id.eplan_checklist_info);

                // Type -1 and any unknown type get only the title, units and icon.
                switch (viewType) {
                    case 0:
                        add = (TextView) findViewById(R.id.eplan_checklist_add);
                        remove = (TextView) findViewById(R.id.eplan_checklist_remove);
                        quantity = (TextView) findViewById(R.id.eplan_checklist_quantity);

                        break;

                    case 1:
                        check = (CheckBox) findViewById(R.id.eplan_checklist_toggle);

                        break;

                    case 2:
                        min = (EditText) findViewById(R.id.eplan_checklist_min);
                        max = (TextView) findViewById(R.id.eplan_checklist_max);

                        break;
                }
            }
        }
    }
}
