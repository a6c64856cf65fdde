package com.norvario.core.dialog;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.norvario.core.R;
import com.norvario.core.base.recycler.BaseViewHolder;

/**
 * A row of an OCVDialog list (layouts dialog_item and list_bar_sm): text and icon.
 */
public class DialogViewHolder extends BaseViewHolder {

    public TextView text;
    public ImageView icon;

    public DialogViewHolder(@NonNull View itemView) {
        super(itemView);
    }

    @Override
    public void bindViews() {
        text = findViewById(R.id.dialog_item_text);
        icon = findViewById(R.id.dialog_item_icon);
    }
}
