package com.norvario.core.models;

/**
 * One choice of a multi-select form field and whether it is ticked.
 */
public class CheckBoxItem {

    private final String title;
    private boolean checked = false;

    public CheckBoxItem(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
