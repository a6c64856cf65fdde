// Stand-in for the androidtoggleswitch library (not served here): one labelled button of a toggle switch.
package com.llollox.androidtoggleswitch.widgets;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

public class ToggleSwitchButton extends TextView {

    private boolean checked;

    public ToggleSwitchButton(Context context, String label) {
        super(context);
        setText(label);
        setGravity(Gravity.CENTER);
        int pad = Math.round(8 * getResources().getDisplayMetrics().density);
        setPadding(pad, pad, pad, pad);
        uncheck();
    }

    /**
     * Colours are fixed here. The library takes checked and unchecked colours from the toggle
     * switch's attributes.
     */
    public void check() {
        checked = true;
        setBackgroundColor(Color.DKGRAY);
        setTextColor(Color.WHITE);
    }

    public void uncheck() {
        checked = false;
        setBackgroundColor(Color.LTGRAY);
        setTextColor(Color.BLACK);
    }

    public boolean isChecked() {
        return checked;
    }
}
