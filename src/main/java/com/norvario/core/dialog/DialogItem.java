package com.norvario.core.dialog;

import android.graphics.drawable.Drawable;

import androidx.annotation.DrawableRes;
import androidx.annotation.Nullable;

import com.norvario.core.transactions.Delegate;

/**
 * One row of an OCVDialog list: its text, an optional icon and what a tap runs.
 */
public class DialogItem {

    private final String text;
    private final Delegate delegate;
    @Nullable
    private final Drawable icon;
    /** An icon resource; -1 when the row has none. */
    @DrawableRes
    private final int resId = -1;

    public DialogItem(String text, Delegate delegate) {
        this(text, delegate, null);
    }

    public DialogItem(String text, Delegate delegate, @Nullable Drawable icon) {
        this.text = text;
        this.delegate = delegate;
        this.icon = icon;
    }

    public String getText() {
        return text;
    }

    @DrawableRes
    public int getResId() {
        return resId;
    }

    @Nullable
    public Drawable getIcon() {
        return icon;
    }

    public Delegate getDelegate() {
        return delegate;
    }
}
