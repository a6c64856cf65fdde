/*
 * Describes a submenu's look and content: type, colour, image, separator, row height, text colour,
 * header and footer strings, an optional FoobarObject, a title and a Vector of FeatureObject
 * items. Apart from foobar, title and items, which start null, every field has a non-null default,
 * so its getter returns a string on a fresh instance. The class defines no equals or hashCode.
 */
package com.norvario.manifest.models;

import com.norvario.core.models.FeatureObject;

import java.io.Serializable;
import java.util.Vector;

public class Submenu implements Serializable {

    /**
     * menuType is the string "0", not an int, so a caller must compare strings, e.g.
     * "0".equals(getMenuType()) is true on a new submenu.
     */
    private String menuType = "0";
    private String bgHex = "#FFFFFF";
    private String imageURL = "";
    private String imageAlpha = "1.0";
    private String separatorHex = "#FFFFFF";
    /**
     * rowHeight defaults to an empty string rather than null, so Integer.parseInt on an unset
     * value would throw NumberFormatException.
     */
    private String rowHeight = "";
    private String textHex = "#000000";
    private FoobarObject foobar;
    private String title;
    private String footer = "";
    private String header = "";

    /**
     * Null until setItems is called; the Vector passed in is kept by reference.
     */
    private Vector<FeatureObject> items;

    public Vector<FeatureObject> getItems() {
        return items;
    }

    public void setItems(Vector<FeatureObject> items) {
        this.items = items;
    }

    public String getMenuType() {
        return menuType;
    }

    public void setMenuType(String menuType) {
        this.menuType = menuType;
    }

    public String getBgHex() {
        return bgHex;
    }

    public void setBgHex(String bgHex) {
        this.bgHex = bgHex;
    }

    public String getImageURL() {
        return imageURL;
    }

    public void setImageURL(String imageURL) {
        this.imageURL = imageURL;
    }

    public String getImageAlpha() {
        return imageAlpha;
    }

    public void setImageAlpha(String imageAlpha) {
        this.imageAlpha = imageAlpha;
    }

    public String getSeparatorHex() {
        return separatorHex;
    }

    public void setSeparatorHex(String separatorHex) {
        this.separatorHex = separatorHex;
    }

    public String getRowHeight() {
        return rowHeight;
    }

    public void setRowHeight(String rowHeight) {
        this.rowHeight = rowHeight;
    }

    public String getTextHex() {
        return textHex;
    }

    public void setTextHex(String textHex) {
        this.textHex = textHex;
    }

    public FoobarObject getFoobar() {
        return foobar;
    }

    public void setFoobar(FoobarObject foobar) {
        this.foobar = foobar;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getFooter() {
        return footer;
    }

    public void setFooter(String footer) {
        this.footer = footer;
    }

    public String getHeader() {
        return header;
    }

    public void setHeader(String header) {
        this.header = header;
    }

}
