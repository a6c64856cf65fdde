package com.norvario.core.models;

import java.io.Serializable;

/**
 * One row of an emergency checklist. Type -1 is a section title; otherwise it is the checklist
 * dialog's type (0 a counter with value, 1 a check box, 2 a value out of max).
 */
public class ChecklistItem implements Serializable {

    private String title;
    private String description;
    private String units;
    private String notes;
    private int type = -1;
    private int value = 0;
    private int max = 0;
    private boolean checked = false;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getUnits() {
        return units;
    }

    public void setUnits(String units) {
        this.units = units;
    }

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }

    public int getMax() {
        return max;
    }

    public void setMax(int max) {
        this.max = max;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    /**
     * Takes over every field of the other item.
     */
    public void copy(ChecklistItem other) {
        this.title = other.title;
        this.description = other.description;
        this.units = other.units;
        this.notes = other.notes;
        this.type = other.type;
        this.value = other.value;
        this.max = other.max;
        this.checked = other.checked;
    }
}
