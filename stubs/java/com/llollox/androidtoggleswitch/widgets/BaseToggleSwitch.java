// Stand-in for the androidtoggleswitch library (not served here): a row of toggle buttons built from entries.
package com.llollox.androidtoggleswitch.widgets;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/** Subclasses decide what a click on a button does; separators sit between buttons. */
public abstract class BaseToggleSwitch extends LinearLayout {

    private final List<ToggleSwitchButton> buttons = new ArrayList<>();
    private final List<View> separators = new ArrayList<>();

    public BaseToggleSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    /** Builds one button per entry, in order, then calls onRedrawn(). */
    public void setEntries(List<String> entries) {
        removeAllViews();
        buttons.clear();
        separators.clear();
        int line = Math.max(1, Math.round(getResources().getDisplayMetrics().density));
        for (int i = 0; i < entries.size(); i++) {
            if (i > 0) {
                View separator = new View(getContext());
                separator.setBackgroundColor(Color.GRAY);
                addView(separator, new LayoutParams(line, LayoutParams.MATCH_PARENT));
                separators.add(separator);
            }
            final ToggleSwitchButton button = new ToggleSwitchButton(getContext(), entries.get(i));
            button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onToggleSwitchClicked(button);
                }
            });
            addView(button, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
            buttons.add(button);
        }
        manageSeparatorVisiblity();
        onRedrawn();
    }

    public List<ToggleSwitchButton> getButtons() {
        return buttons;
    }

    protected void onRedrawn() {
    }

    public abstract void onToggleSwitchClicked(ToggleSwitchButton clickedSwitch);

    /** A separator shows only when neither button beside it is checked. */
    protected void manageSeparatorVisiblity() {
        for (int i = 0; i < separators.size(); i++) {
            boolean hide = buttons.get(i).isChecked() || buttons.get(i + 1).isChecked();
            separators.get(i).setVisibility(hide ? INVISIBLE : VISIBLE);
        }
    }
}
