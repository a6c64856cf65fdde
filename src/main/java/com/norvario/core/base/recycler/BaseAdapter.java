/*
 * A RecyclerView adapter base that keeps two lists: unfilteredItems holds the full data and items
 * holds what the last filter kept. Subclasses create holders in instantiateViewHolder, fill them
 * in onBind, and may override inFilter to choose what filter keeps. A filtered flag decides which
 * list getItemCount and onBindViewHolder read. The flag stays true once filter has run.
 */
package com.norvario.core.base.recycler;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Vector;

public abstract class BaseAdapter<ViewHolder extends BaseViewHolder, ItemType>
        extends RecyclerView.Adapter<ViewHolder> {

    protected Vector<ItemType> items = new Vector<>();
    protected Vector<ItemType> unfilteredItems;
    @LayoutRes
    private int layoutId;
    private Context context;
    private boolean filtered = false;

    public BaseAdapter(Context context, RecyclerView forView, Vector<ItemType> items, @LayoutRes int layoutId) {
        // The adapter attaches itself to the RecyclerView during construction, before its own
        // fields are set.
        forView.setAdapter(this);
        // A null list becomes an empty Vector. items receives a copy of the elements, while
        // unfilteredItems keeps the caller's Vector itself.
        unfilteredItems = items != null ? items : new Vector<>();
        if (unfilteredItems != null) this.items.addAll(unfilteredItems);
        this.layoutId = layoutId;
        this.context = context;
    }

    protected abstract ViewHolder instantiateViewHolder(ViewGroup parent, int viewType);

    protected View inflate(@LayoutRes int resource, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(resource, parent, false);
    }

    @Override
    @NonNull
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return instantiateViewHolder(parent, viewType);
    }

    protected View getView(ViewGroup parent) {
        return LayoutInflater.from(context)
                .inflate(layoutId, parent, false);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Before any filter call, positions index into unfilteredItems. After one, they index into
        // items.
        onBind(holder, filtered ? items.get(position) : unfilteredItems.get(position), position);
    }

    public abstract void onBind(@NonNull ViewHolder holder, ItemType item, int position);

    /**
     * items is rebuilt from the full list each time, so a new filter does not narrow the previous
     * result. With the default inFilter every item passes, so filter on five items still shows all
     * five.
     */
    public void filter(String filter) {
        filtered = true;
        items = new Vector<>();
        for (ItemType item : unfilteredItems) {
            if (inFilter(item, filter)) {
                items.add(item);
            }
        }
        notifyDataSetChanged();
    }

    protected boolean inFilter(ItemType item, String filter) {
        return true;
    }

    public void remove(ItemType item) {
        // The index is read before removal so that notifyItemRemoved reports the row where the
        // item was.
        int position = items.indexOf(item);
        items.remove(item);
        unfilteredItems.remove(item);
        notifyItemRemoved(position);
    }

    public Vector<ItemType> getItems() {
        return items;
    }

    public void setItems(Vector<ItemType> items) {
        // Both fields then refer to the given Vector, and the filtered flag is left as it was.
        this.items = items;
        this.unfilteredItems = items;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return filtered ? (items == null ? 0 : items.size())
                : (unfilteredItems == null ? 0 : unfilteredItems.size());
    }


}
