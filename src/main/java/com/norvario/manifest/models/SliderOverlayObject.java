/*
 * Holds the text, colour, size, position and side-link settings of a slider overlay as strings.
 * Most fields get defaults at declaration, so a new instance is usable without calling any setter;
 * only ratioIn and icon start null. Each value is returned exactly as stored, so sizes,
 * percentages and alpha stay text for the caller to parse. The class defines no equals, so
 * instances compare by identity.
 */
package com.norvario.manifest.models;

import java.io.Serializable;

public class SliderOverlayObject implements Serializable {

    /**
     * ratioIn has no default and stays null until setRatioIn is called, so callers reading it must
     * allow for null, unlike most neighbouring fields.
     */
    private String ratioIn;
    /**
     * The left and right values default to "0" for the percents and an empty string for the URLs,
     * so they are non-null even when a slider never sets them.
     */
    private String largeLeftPercent = "0";
    private String largeRightPercent = "0";
    private String largeLeftURL = "";
    private String largeRightURL = "";
    private String backgroundAlpha = "1";
    private String backgroundHex = "#FFFFFF";
    private String icon;
    private String title = "";
    private String subtitle = "";
    private String titleHex = "#000000";
    private String subtitleHex = "#000000";
    private String textAlignment = "center";
    private String position = "bottom";
    private String titleTextSize = "16";
    /**
     * Kept as the string "0.3"; a caller converting it with Double.parseDouble gets 0.3, and a
     * non-numeric value set later fails only at that conversion, not here.
     */
    private String percentOfSlider = "0.3";
    private String subtitleTextSize = "14";
    public String getTitleHex() { return titleHex;}
    public void setTitleHex(String titleHex) { this.titleHex = titleHex; }
    public String getSubtitleHex() {  return subtitleHex; }
    public void setSubtitleHex(String subtitleHex) {  this.subtitleHex = subtitleHex; }

    public String getRatioIn() {
        return ratioIn;
    }

    public void setRatioIn(String ratioIn) {
        this.ratioIn = ratioIn;
    }

    public String getLargeLeftPercent() {
        return largeLeftPercent;
    }

    public void setLargeLeftPercent(String largeLeftPercent) {
        this.largeLeftPercent = largeLeftPercent;
    }

    public String getLargeRightPercent() {
        return largeRightPercent;
    }

    public void setLargeRightPercent(String largeRightPercent) {
        this.largeRightPercent = largeRightPercent;
    }

    public String getLargeLeftURL() {
        return largeLeftURL;
    }

    public void setLargeLeftURL(String largeLeftURL) {
        this.largeLeftURL = largeLeftURL;
    }

    public String getLargeRightURL() {
        return largeRightURL;
    }

    public void setLargeRightURL(String largeRightURL) {
        this.largeRightURL = largeRightURL;
    }

    public String getBackgroundAlpha() {
        return backgroundAlpha;
    }

    public void setBackgroundAlpha(String backgroundAlpha) {
        this.backgroundAlpha = backgroundAlpha;
    }

    public String getBackgroundHex() {
        return backgroundHex;
    }

    public void setBackgroundHex(String backgroundHex) {
        this.backgroundHex = backgroundHex;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getTextAlignment() {
        return textAlignment;
    }

    public void setTextAlignment(String textAlignment) {
        this.textAlignment = textAlignment;
    }

    public String getPosition() {
        return position;
    }

    public void setPosition(String position) {
        this.position = position;
    }


    public String getTitleTextSize() {
             return titleTextSize;
    }

    public void setTitleTextSize(String titleTextSize) {
        this.titleTextSize = titleTextSize;
    }
    public String getPercentOfSlider() {
        return percentOfSlider;

    }

    public void setPercentOfSlider(String percentOfSlider) {
        // There is no range check, so a value such as "1.5" or "-1" is stored as given.
        this.percentOfSlider = percentOfSlider;
    }


    public String getSubtitleTextSize() {
        return subtitleTextSize;
    }

    public void setSubtitleTextSize(String subtitleTextSize) {
        this.subtitleTextSize = subtitleTextSize;
    }

}
