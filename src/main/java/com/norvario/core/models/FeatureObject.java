/*
 * Holds one manifest feature as mutable strings and two flags, each set and read through its own
 * accessor. It is Serializable, so Java serialization can write it whole. equals and hashCode
 * cover the same fifteen fields, so two objects built from the same manifest entry compare equal
 * and hash alike. Changing any field after the object is stored as a HashSet member or HashMap key
 * changes its hash, so set every field before storing it.
 */
package com.norvario.core.models;

import java.io.Serializable;
import java.util.Objects;

/**
 * One feature of the manifest (a menu button, tab, slider button or drawer entry): what it opens
 * (type, subtype, url) and how its button looks. All values are the manifest's strings.
 */
public class FeatureObject implements Serializable {

    private String title;
    private String type;
    private String subtype;
    private String url;
    private String androidURL;
    private String analyticsName;
    private String image;
    private String imageURL;
    private String textHex;
    private String backgroundHex;
    private String pinID;
    /**
     * Both flags start false, so an entry that never has them set still reads false.
     */
    private boolean rememberPin = false;
    private boolean fullImage = false;
    private String formDetailID;
    private String formAutofillFieldID;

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

    public String getAndroidURL() {
        return androidURL;
    }

    public void setAndroidURL(String androidURL) {
        this.androidURL = androidURL;
    }

    public String getAnalyticsName() {
        return analyticsName;
    }

    public void setAnalyticsName(String analyticsName) {
        this.analyticsName = analyticsName;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getImageURL() {
        return imageURL;
    }

    public void setImageURL(String imageURL) {
        this.imageURL = imageURL;
    }

    public String getTextHex() {
        return textHex;
    }

    public void setTextHex(String textHex) {
        this.textHex = textHex;
    }

    public String getBackgroundHex() {
        return backgroundHex;
    }

    public void setBackgroundHex(String backgroundHex) {
        this.backgroundHex = backgroundHex;
    }

    public String getPinID() {
        return pinID;
    }

    public void setPinID(String pinID) {
        this.pinID = pinID;
    }

    /**
     * rememberPin has only a setter here, but its value still counts in equals and hashCode.
     */
    public void setRememberPin(boolean rememberPin) {
        this.rememberPin = rememberPin;
    }

    public boolean isFullImage() {
        return fullImage;
    }

    public void setFullImage(boolean fullImage) {
        this.fullImage = fullImage;
    }

    public String getFormDetailID() {
        return formDetailID;
    }

    public void setFormDetailID(String formDetailID) {
        this.formDetailID = formDetailID;
    }

    public String getFormAutofillFieldID() {
        return formAutofillFieldID;
    }

    public void setFormAutofillFieldID(String formAutofillFieldID) {
        this.formAutofillFieldID = formAutofillFieldID;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // The exact-class check means an instance of a subclass never equals a plain
        // FeatureObject, even when every field matches, and this keeps equals symmetric.
        if (o == null || getClass() != o.getClass()) return false;
        FeatureObject that = (FeatureObject) o;
        // Objects.equals treats two nulls as equal, so features that both lack, say, a url still
        // match. The booleans are compared first because they are the cheapest test.
        return rememberPin == that.rememberPin && fullImage == that.fullImage && Objects.equals(title, that.title)
                && Objects.equals(type, that.type) && Objects.equals(subtype, that.subtype) && Objects.equals(url, that.url)
                && Objects.equals(androidURL, that.androidURL) && Objects.equals(analyticsName, that.analyticsName)
                && Objects.equals(image, that.image) && Objects.equals(imageURL, that.imageURL)
                && Objects.equals(textHex, that.textHex) && Objects.equals(backgroundHex, that.backgroundHex)
                && Objects.equals(pinID, that.pinID) && Objects.equals(formDetailID, that.formDetailID)
                && Objects.equals(formAutofillFieldID, that.formAutofillFieldID);
    }

    @Override
    public int hashCode() {
        // Hashes exactly the fields that equals compares, so equal features always give equal
        // hashes. Objects.hash boxes the two booleans.
        return Objects.hash(title, type, subtype, url, androidURL, analyticsName, image, imageURL, textHex,
                backgroundHex, pinID, rememberPin, fullImage, formDetailID, formAutofillFieldID);
    }
}
