package com.norvario.core.models;

import java.io.Serializable;
import java.util.Vector;

/**
 * A titled group of form fields. The field vector starts empty; addFields appends to it.
 */
public class Section implements Serializable {

    private String title;
    private Vector<Field> fields = new Vector<Field>();

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Vector<Field> getFields() {
        return fields;
    }

    public void addFields(Vector<Field> fields) {
        this.fields.addAll(fields);
    }
}
