// Stand-in for the androidtoggleswitch library (not served here): holds the change listener of a toggle switch.
package com.llollox.androidtoggleswitch.widgets;

public final class ToggleSwitch {

    private ToggleSwitch() {
    }

    public interface OnChangeListener {
        void onToggleSwitchChanged(int position);
    }
}
