/*
 * Single-choice toggle switch that tracks the checked button by its index in getButtons and
 * reports user changes to an optional listener. Clicks move the check, setCheckedPosition sets it
 * from code, and onRedrawn reapplies it after the base class redraws its buttons.
 */
package com.norvario.core.features.weather;

import android.content.Context;
import android.util.AttributeSet;

import com.llollox.androidtoggleswitch.widgets.BaseToggleSwitch;
import com.llollox.androidtoggleswitch.widgets.ToggleSwitch;
import com.llollox.androidtoggleswitch.widgets.ToggleSwitchButton;

public class OCVToggleSwitch extends BaseToggleSwitch {

    /**
     * -1 means no button is checked; any other value is an index into getButtons.
     */
    public int checkedPosition = -1;
    public ToggleSwitch.OnChangeListener onChangeListener = null;

    public OCVToggleSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onRedrawn() {
        if (checkedPosition != -1) {
            getButtons().get(checkedPosition).check();
            getButtons().get(checkedPosition).setClickable(true);
        }
    }

    @Override
    public void onToggleSwitchClicked(final ToggleSwitchButton clickedSwitch) {
        // Clicking the already checked button, or any button while disabled, does nothing, so a
        // click can never clear the selection.
        if (clickedSwitch.isChecked() || !isEnabled()) {
            return;
        }
        if (checkedPosition != -1) {
            getButtons().get(checkedPosition).uncheck();
        }
        checkedPosition = getButtons().indexOf(clickedSwitch);
        clickedSwitch.check();
        manageSeparatorVisiblity();

        if (onChangeListener != null) {
            this.onChangeListener.onToggleSwitchChanged(checkedPosition);
        }
    }

    /**
     * Unlike a click, this never calls onChangeListener.
     */
    public void setCheckedPosition(int position) {
        checkedPosition = position;
        for (int i = 0; i < getButtons().size(); i++) {
            final ToggleSwitchButton button = getButtons().get(i);
            if (position == i) {
                button.check();
                continue;
            }
            button.uncheck();
        }
        manageSeparatorVisiblity();
    }

    public void setOnChangeListener(final ToggleSwitch.OnChangeListener changeListener) {
        this.onChangeListener = changeListener;
    }
}
