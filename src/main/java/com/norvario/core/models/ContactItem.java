package com.norvario.core.models;

import java.io.Serializable;

/**
 * A contact picked from the phone's address book: name, one number and its photo, if any.
 */
public class ContactItem implements Serializable {

    private String name;
    private String number;
    private OCVImage image;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public OCVImage getImage() {
        return image;
    }

    public void setImage(OCVImage image) {
        this.image = image;
    }
}
