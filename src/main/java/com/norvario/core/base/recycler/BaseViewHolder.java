/*
 * A RecyclerView holder base whose constructor calls bindViews once, so subclasses look up their
 * child views there through the findViewById shortcut on itemView.
 */
package com.norvario.core.base.recycler;

import android.view.View;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public abstract class BaseViewHolder extends RecyclerView.ViewHolder {


    public BaseViewHolder(@NonNull View itemView) {
        super(itemView);
        bindViews();
    }

    public abstract void bindViews();

    public <T extends View> T findViewById(@IdRes int id) {
        return itemView.findViewById(id);
    }

}
