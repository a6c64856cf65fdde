/*
 * Serializable, mutable image settings: source url, height, background and alpha strings, plus a
 * measured width and height and two optional buttons with their placement. Equality and hashing
 * look only at url, height, bgHex, imageAlpha and bgAlpha, so two instances that differ only in
 * measured size or buttons compare equal.
 */
package com.norvario.manifest.models;

import java.io.Serializable;
import java.util.Objects;

public class ImageObject implements Serializable {

    private String url;
    private String height;
    private String bgHex;
    private String imageAlpha;
    /**
     * Background alpha defaults to the string "255", while imageAlpha starts null, so the two
     * fields do not share a default.
     */
    private String bgAlpha = "255";

    /**
     * Explicitly null until setActualImageHeight or setActualImageWidth runs; these are kept
     * separate from height, and no setter changes the other field.
     */
    private String actualImageHeight = null;
    private String actualImageWidth = null;

    private String leftButton, rightButton;
    /**
     * Both button locations default to "center" even when no button string has been set.
     */
    private String leftButtonLocation = "center";
    private String rightButtonLocation = "center";

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getHeight() {
        return height;
    }

    public void setHeight(String height) {
        this.height = height;
    }

    public String getBgHex() {
        return bgHex;
    }

    public void setBgHex(String bgHex) {
        this.bgHex = bgHex;
    }

    public String getImageAlpha() {
        return imageAlpha;
    }

    public void setImageAlpha(String imageAlpha) {
        this.imageAlpha = imageAlpha;
    }

    public String getBgAlpha() {
        return bgAlpha;
    }

    public void setBgAlpha(String bgAlpha) {
        this.bgAlpha = bgAlpha;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ImageObject that = (ImageObject) o;
        // Null fields match null through Objects.equals, and the shared bgAlpha default makes
        // untouched instances equal.
        return Objects.equals(url, that.url) &&
                Objects.equals(height, that.height) &&
                Objects.equals(bgHex, that.bgHex) &&
                Objects.equals(imageAlpha, that.imageAlpha) &&
                Objects.equals(bgAlpha, that.bgAlpha);
    }

    @Override
    public int hashCode() {
        // Hashes the same five fields that equals compares, so changing the measured size or
        // buttons while the object sits in a HashSet does not change its hash.
        return Objects.hash(url, height, bgHex, imageAlpha, bgAlpha);
    }

    public void setActualImageHeight(String actualImageHeight) {
        this.actualImageHeight = actualImageHeight;
    }

    public void setActualImageWidth(String actualImageWidth) {
        this.actualImageWidth = actualImageWidth;
    }

    public String getActualImageHeight() {
        return actualImageHeight;
    }

    public String getActualImageWidth() {
        return actualImageWidth;
    }

    public String getRightButton() {
        return rightButton;
    }

    public void setRightButton(String rightButton) {
        this.rightButton = rightButton;
    }

    public String getLeftButton() {
        return leftButton;
    }

    public void setLeftButton(String leftButton) {
        this.leftButton = leftButton;
    }

    public String getRightButtonLocation() {
        return rightButtonLocation;
    }

    public void setRightButtonLocation(String rightButtonLocation) {
        this.rightButtonLocation = rightButtonLocation;
    }

    public String getLeftButtonLocation() {
        return leftButtonLocation;
    }

    public void setLeftButtonLocation(String leftButtonLocation) {
        this.leftButtonLocation = leftButtonLocation;
    }
}
