/*
 * Serializable, mutable record of seven string settings with getters, setters and field-by-field
 * equality. Only drawerTitle starts with a value; the rest are null until set, and no field is
 * validated.
 */
package com.norvario.manifest.models;

import java.io.Serializable;
import java.util.Objects;

public class DrawerObject implements Serializable {

    private String buttonTitle;
    /**
     * hamburger and hamburgerRound are separate strings, each set and compared on its own.
     */
    private String hamburger;
    private String hamburgerRound;

    /**
     * The default "drawer" lasts only until setDrawerTitle is called; passing null clears it.
     */
    private String drawerTitle = "drawer";
    /**
     * type and subtype are independent strings here; nothing ties which subtype goes with which
     * type.
     */
    private String type;
    private String subtype;
    private String url;

    public String getButtonTitle() {
        return buttonTitle;
    }

    public void setButtonTitle(String buttonTitle) {
        this.buttonTitle = buttonTitle;
    }

    public String getHamburger() {
        return hamburger;
    }

    public void setHamburger(String hamburger) {
        this.hamburger = hamburger;
    }

    public String getHamburgerRound() {
        return hamburgerRound;
    }

    public void setHamburgerRound(String hamburgerRound) {
        this.hamburgerRound = hamburgerRound;
    }

    public String getDrawerTitle() {
        return drawerTitle;
    }

    public void setDrawerTitle(String drawerTitle) {
        this.drawerTitle = drawerTitle;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getSubtype() {
        return subtype;
    }

    public void setSubtype(String subtype) {
        this.subtype = subtype;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        DrawerObject that = (DrawerObject) o;
        // Every field takes part, including drawerTitle with its default, and Objects.equals lets
        // two nulls match.
        return Objects.equals(buttonTitle, that.buttonTitle) &&
                Objects.equals(hamburger, that.hamburger) &&
                Objects.equals(hamburgerRound, that.hamburgerRound) &&
                Objects.equals(drawerTitle, that.drawerTitle) &&
                Objects.equals(type, that.type) &&
                Objects.equals(subtype, that.subtype) &&
                Objects.equals(url, that.url);
    }

    @Override
    public int hashCode() {
        // Hashes exactly the fields that equals compares, so instances behave consistently as
        // HashMap or HashSet keys.
        return Objects.hash(buttonTitle, hamburger, hamburgerRound, drawerTitle, type, subtype, url);
    }
}
