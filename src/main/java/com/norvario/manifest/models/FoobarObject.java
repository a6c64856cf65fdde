/*
 * Serializable, mutable description of a top line, a bottom line, a background with its alpha, and
 * left, right and center icons, all stored as strings. Several fields start with defaults, so a
 * new instance already has values for them. equals and hashCode include all fourteen fields, so
 * any field changed away from its default on one side makes two instances unequal.
 */
package com.norvario.manifest.models;

import java.io.Serializable;
import java.util.Objects;

/** POJO for a Foobar
 *
 */
public class FoobarObject implements Serializable {

    /**
     * The line count is held as the word "two", not an integer, so any check against it has to
     * compare text.
     */
    private String numLines = "two";
    /**
     * The default is a hex string; later setters store whatever string they get, with no format
     * check.
     */
    private String backgroundColor = "#FFFFFF";
    /**
     * The alpha default is the string "1"; no range is enforced on later values.
     */
    private String alpha = "1";

    /**
     * The top line's font style defaults to "normal", while its text, colour and alignment start
     * null.
     */
    private String topLineFontStyle = "normal";
    private String topLineText;
    private String topLineTextColor;
    private String topLineTextAlignment;
    /**
     * The bottom line mirrors the top line field for field, with the same "normal" style default
     * and null text, colour and alignment.
     */
    private String bottomLineFontStyle = "normal";
    private String bottomLineText;
    private String bottomLineTextColor;
    private String bottomLineTextAlignment;

    /**
     * The three icon slots are independent strings with no default, so any of them may stay null.
     */
    private String leftIcon;
    private String rightIcon;
    private String centerIcon;

    public String getNumLines() {
        return numLines;
    }

    /**
     * Accepts any string, including null, which replaces the "two" default.
     */
    public void setNumLines(String numLines) {
        this.numLines = numLines;
    }

    public String getBackgroundColor() {
        return backgroundColor;
    }

    public void setBackgroundColor(String backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public String getAlpha() {
        return alpha;
    }

    public void setAlpha(String alpha) {
        this.alpha = alpha;
    }

    public String getTopLineFontStyle() {
        return topLineFontStyle;
    }

    public void setTopLineFontStyle(String topLineFontStyle) {
        this.topLineFontStyle = topLineFontStyle;
    }

    public String getTopLineText() {
        return topLineText;
    }

    public void setTopLineText(String topLineText) {
        this.topLineText = topLineText;
    }

    public String getTopLineTextAlignment() {
        return topLineTextAlignment;
    }

    public void setTopLineTextAlignment(String topLineTextAlignment) {
        this.topLineTextAlignment = topLineTextAlignment;
    }

    public String getTopLineTextColor() {
        return topLineTextColor;
    }

    public void setTopLineTextColor(String topLineTextColor) {
        this.topLineTextColor = topLineTextColor;
    }

    public String getBottomLineFontStyle() {
        return bottomLineFontStyle;
    }

    public void setBottomLineFontStyle(String bottomLineFontStyle) {
        this.bottomLineFontStyle = bottomLineFontStyle;
    }

    public String getBottomLineText() {
        return bottomLineText;
    }

    public void setBottomLineText(String bottomLineText) {
        this.bottomLineText = bottomLineText;
    }

    public String getBottomLineTextAlignment() {
        return bottomLineTextAlignment;
    }

    public void setBottomLineTextAlignment(String bottomLineTextAlignment) {
        this.bottomLineTextAlignment = bottomLineTextAlignment;
    }

    public String getBottomLineTextColor() {
        return bottomLineTextColor;
    }

    public void setBottomLineTextColor(String bottomLineTextColor) {
        this.bottomLineTextColor = bottomLineTextColor;
    }

    public String getLeftIcon() {
        return leftIcon;
    }

    public void setLeftIcon(String leftIcon) {
        this.leftIcon = leftIcon;
    }

    public String getRightIcon() {
        return rightIcon;
    }

    public void setRightIcon(String rightIcon) {
        this.rightIcon = rightIcon;
    }

    public String getCenterIcon() {
        return centerIcon;
    }

    public void setCenterIcon(String centerIcon) {
        this.centerIcon = centerIcon;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        FoobarObject that = (FoobarObject) o;
        // Compares all fourteen fields with Objects.equals, so fields left null on both sides
        // count as equal, while a default overwritten on only one side makes the two unequal.
        return Objects.equals(numLines, that.numLines) &&
                Objects.equals(backgroundColor, that.backgroundColor) &&
                Objects.equals(alpha, that.alpha) &&
                Objects.equals(topLineFontStyle, that.topLineFontStyle) &&
                Objects.equals(topLineText, that.topLineText) &&
                Objects.equals(topLineTextAlignment, that.topLineTextAlignment) &&
                Objects.equals(topLineTextColor, that.topLineTextColor) &&
                Objects.equals(bottomLineFontStyle, that.bottomLineFontStyle) &&
                Objects.equals(bottomLineText, that.bottomLineText) &&
                Objects.equals(bottomLineTextAlignment, that.bottomLineTextAlignment) &&
                Objects.equals(bottomLineTextColor, that.bottomLineTextColor) &&
                Objects.equals(leftIcon, that.leftIcon) &&
                Objects.equals(rightIcon, that.rightIcon) &&
                Objects.equals(centerIcon, that.centerIcon);
    }

    @Override
    public int hashCode() {
        // Uses the same fourteen fields as equals; a field added to one of the two methods must be
        // added to the other, or equal objects could hash differently.
        return Objects.hash(numLines, backgroundColor, alpha, topLineFontStyle, topLineText, topLineTextAlignment,
                topLineTextColor, bottomLineFontStyle, bottomLineText, bottomLineTextAlignment, bottomLineTextColor,
                leftIcon, rightIcon, centerIcon);
    }
}
