/*
 * Holds the settings for one menu as a mutable bean: display strings, boolean switches that start
 * false, an optional BackgroundSlider and a Vector of FeatureObject items. Each getter returns its
 * field as stored and each setter overwrites it, with no parsing, validation or copying, so values
 * such as columns and rows stay strings the caller must convert. Menu defines no equals or
 * hashCode, so two menus compare equal only when they are the same object, and containers of menus
 * compare the same way.
 */
package com.norvario.manifest.models;

import com.norvario.core.models.FeatureObject;

import java.io.Serializable;
import java.util.Vector;

public class Menu implements Serializable {

    private String backgroundImageLink;
    private boolean isLarge = false;
    /**
     * The image alpha is held as text, not a number; it is null until set, and nothing in this
     * class checks or parses it.
     */
    private String backgroundImageAlpha;

    private String backgroundHex;
    private String textHex;

    /**
     * Null until setBackgroundSlider is called; nothing in Menu creates one.
     */
    private BackgroundSlider backgroundSlider;

    public BackgroundSlider getBackgroundSlider() {
        return backgroundSlider;
    }

    public void setBackgroundSlider(BackgroundSlider backgroundSlider) {
        this.backgroundSlider = backgroundSlider;
    }

    /**
     * Reads the same tileGap field as isTileGap, so the two getters always return the same value.
     */
    public boolean useTileGap() {
        return tileGap;
    }

    public void setTileGap(boolean tileGap) {
        this.tileGap = tileGap;
    }

    /**
     * Declared after its accessors, which Java allows; useTileGap and isTileGap both return false
     * until setTileGap(true) is called.
     */
    private boolean tileGap = false;

    public String getBackgroundHex() {
        return backgroundHex;
    }

    public void setBackgroundHex(String backgroundHex) {
        this.backgroundHex = backgroundHex;
    }

    public String getBackgroundImageAlpha() {
        return backgroundImageAlpha;
    }

    public void setBackgroundImageAlpha(String backgroundImageAlpha) {
        this.backgroundImageAlpha = backgroundImageAlpha;
    }

    public String getBackgroundImageLink() {
        return backgroundImageLink;
    }

    public void setBackgroundImageLink(String backgroundImageLink) {
        this.backgroundImageLink = backgroundImageLink;
    }

    private String type;

    /**
     * columns, rows and numberOfTileColumns are stored as strings, so a caller needing a count
     * must parse them, e.g. Integer.parseInt("3") gives 3, and must handle null when the value was
     * never set.
     */
    private String columns;
    private String rows;
    private String title;
    private String subType;
    private String cellHex;
    private String cellOddHex;
    private String cellEvenHex;
    private String circleHex;

    /**
     * These flags and isLarge start false, so their getters return false on a fresh Menu until a
     * setter changes them.
     */
    private boolean shouldShowLines = false;
    private String lineHex;
    private String numberOfTileColumns;
    private String separatorHex;
    private String tileRowType;
    private boolean showIndicator = false;
    private boolean shouldCheckerboard = false;

    private String digestSecondaryEID;
    private String feed;

    public String getTextHex() {
        return textHex;
    }

    public void setTextHex(String textHex) {
        this.textHex = textHex;
    }

    /**
     * Null until setItems is called, because no empty Vector is created here, so callers must
     * check for null before iterating.
     */
    private Vector<FeatureObject> items;

    public String getCellHex() {
        return cellHex;
    }

    public void setCellHex(String cellHex) {
        this.cellHex = cellHex;
    }

    public String getCellOddHex() {
        return cellOddHex;
    }

    public void setCellOddHex(String cellOddHex) {
        this.cellOddHex = cellOddHex;
    }

    public String getCellEvenHex() {
        return cellEvenHex;
    }

    public void setCellEvenHex(String cellEvenHex) {
        this.cellEvenHex = cellEvenHex;
    }

    public String getCircleHex() {
        return circleHex;
    }

    public void setCircleHex(String circleHex) {
        this.circleHex = circleHex;
    }

    public String getColumns() {
        return columns;
    }

    public void setColumns(String columns) {
        this.columns = columns;
    }

    public String getLineHex() {
        return lineHex;
    }

    public void setLineHex(String lineHex) {
        this.lineHex = lineHex;
    }

    public String getNumberOfTileColumns() {
        return numberOfTileColumns;
    }

    public void setNumberOfTileColumns(String numberOfTileColumns) {
        this.numberOfTileColumns = numberOfTileColumns;
    }

    public String getRows() {
        return rows;
    }

    public void setRows(String rows) {
        this.rows = rows;
    }

    public String getSeparatorHex() {
        return separatorHex;
    }

    public void setSeparatorHex(String separatorHex) {
        this.separatorHex = separatorHex;
    }

    public String getSubType() {
        return subType;
    }

    public void setSubType(String subType) {
        this.subType = subType;
    }

    public String getTileRowType() {
        return tileRowType;
    }

    public void setTileRowType(String tileRowType) {
        this.tileRowType = tileRowType;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * Returns the stored Vector itself, so changes a caller makes to it alter this menu's items.
     */
    public Vector<FeatureObject> getItems() {

        return items;
    }

    /**
     * Keeps the caller's Vector rather than a copy, so later edits to that Vector show through
     * getItems.
     */
    public void setItems(Vector<FeatureObject> items) {
        this.items = items;
    }

    public boolean isLarge() {
        return isLarge;
    }

    public void setLarge(boolean large) {
        isLarge = large;
    }

    public boolean isShouldShowLines() {
        return shouldShowLines;
    }

    public void setShouldShowLines(boolean shouldShowLines) {
        this.shouldShowLines = shouldShowLines;
    }

    public boolean isShowIndicator() {
        return showIndicator;
    }

    public void setShowIndicator(boolean showIndicator) {
        this.showIndicator = showIndicator;
    }

    public boolean isShouldCheckerboard() {
        return shouldCheckerboard;
    }

    public void setShouldCheckerboard(boolean shouldCheckerboard) {
        this.shouldCheckerboard = shouldCheckerboard;
    }

    public String getDigestSecondaryEID() {
        return digestSecondaryEID;
    }

    public void setDigestSecondaryEID(String digestSecondaryEID) {
        this.digestSecondaryEID = digestSecondaryEID;
    }

    public String getFeed() {
        return feed;
    }

    public void setFeed(String feed) {
        this.feed = feed;
    }

    /**
     * Second getter for tileGap, returning the same field as useTileGap.
     */
    public boolean isTileGap() {
        return tileGap;
    }
}
