package com.norvario.core.base;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * A TextWatcher that reports only the new text, once per change.
 */
public abstract class QuickTextWatcher implements TextWatcher {

    public abstract void onTextUpdated(String text);

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // Only the finished change is reported, in afterTextChanged.
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Only the finished change is reported, in afterTextChanged.
    }

    @Override
    public void afterTextChanged(Editable s) {
        onTextUpdated(s.toString());
    }
}
