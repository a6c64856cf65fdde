/*
 * Groups several Menu objects with shared background, text and selector colour strings, where text
 * and selector start with non-null defaults and background starts null. Equality and hashing cover
 * all four fields, and because Menu does not override equals, two menus Vectors are equal only
 * when they hold the same Menu instances in the same order.
 */
package com.norvario.manifest.models;

import java.io.Serializable;
import java.util.Objects;
import java.util.Vector;

public class MultiMenuObject implements Serializable {
    private String backgroundHex;
    private String textHex = "#FFFFFF";
    private String selectorHex = "#e3e3e3";

    /**
     * Null until setMenus is called; the Vector is stored by reference.
     */
    private Vector<Menu> menus;

    public String getBackgroundHex() {
        return backgroundHex;
    }

    public void setBackgroundHex(String backgroundHex) {
        this.backgroundHex = backgroundHex;
    }

    public String getTextHex() {
        return textHex;
    }

    public void setTextHex(String textHex) {
        this.textHex = textHex;
    }

    public String getSelectorHex() {
        return selectorHex;
    }

    public void setSelectorHex(String selectorHex) {
        this.selectorHex = selectorHex;
    }

    public Vector<Menu> getMenus() {
        return menus;
    }

    public void setMenus(Vector<Menu> menus) {
        this.menus = menus;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // The getClass comparison means a subclass instance never equals a MultiMenuObject.
        if (o == null || getClass() != o.getClass()) return false;
        MultiMenuObject that = (MultiMenuObject) o;
        return Objects.equals(backgroundHex, that.backgroundHex) && Objects.equals(textHex, that.textHex) && Objects.equals(selectorHex, that.selectorHex) && Objects.equals(menus, that.menus);
    }

    @Override
    public int hashCode() {
        return Objects.hash(backgroundHex, textHex, selectorHex, menus);
    }

}
