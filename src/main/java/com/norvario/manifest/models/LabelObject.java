/*
 * Serializable, mutable set of eight label settings held as strings: text, alignment, font style,
 * background and text hex values, alpha, line count and height. None has a default, so every field
 * is null until set, and equality and hashing use all eight.
 */
package com.norvario.manifest.models;

import java.io.Serializable;
import java.util.Objects;

public class LabelObject implements Serializable {

    /**
     * Unlike FoobarObject's numLines, this has no default, so null means the value was never set.
     */
    private String numLines;
    private String fontStyle;
    /**
     * Stored as text, with no range check or parsing done in this class.
     */
    private String alpha;
    private String backgroundHex;
    private String textHex;
    private String text;
    private String alignment;
    /**
     * Height stays a string, so units or formats pass through untouched.
     */
    private String height;

    public String getNumLines() {
        return numLines;
    }

    public void setNumLines(String numLines) {
        this.numLines = numLines;
    }

    public String getFontStyle() {
        return fontStyle;
    }

    public void setFontStyle(String fontStyle) {
        this.fontStyle = fontStyle;
    }

    public String getAlpha() {
        return alpha;
    }

    public void setAlpha(String alpha) {
        this.alpha = alpha;
    }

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

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getAlignment() {
        return alignment;
    }

    public void setAlignment(String alignment) {
        this.alignment = alignment;
    }

    public String getHeight() {
        return height;
    }

    public void setHeight(String height) {
        this.height = height;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        LabelObject that = (LabelObject) o;
        // Every field goes through Objects.equals, so two fresh instances with all fields null are
        // equal.
        return Objects.equals(numLines, that.numLines) &&
                Objects.equals(fontStyle, that.fontStyle) &&
                Objects.equals(alpha, that.alpha) &&
                Objects.equals(backgroundHex, that.backgroundHex) &&
                Objects.equals(textHex, that.textHex) &&
                Objects.equals(text, that.text) &&
                Objects.equals(alignment, that.alignment) &&
                Objects.equals(height, that.height);
    }

    @Override
    public int hashCode() {
        // Uses the same eight fields as equals; adding a field to one method without the other
        // would let equal labels hash differently.
        return Objects.hash(numLines, fontStyle, alpha, backgroundHex, textHex, text, alignment, height);
    }
}
