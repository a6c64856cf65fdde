/*
 * Mutable serializable set of display settings: every value except viewAll is kept as an unparsed
 * string, and nothing here checks its format. equals and hashCode cover all eight fields, so two
 * instances filled with the same values can stand in for each other as map keys or set members.
 */
package com.norvario.manifest.models;

import java.io.Serializable;
import java.util.Objects;

public class CollectionObject implements Serializable {

    private String analyticsID;

    /**
     * Kept as a string, not a number, so whatever unit or format is supplied passes through
     * unchanged.
     */
    private String height;
    private String scrollBGHex;
    private String title;
    private String titleBGHex;
    private String titleHex;

    private String url;
    /**
     * Primitive flag, so it defaults to false and, unlike the string fields, can never be null.
     */
    private boolean viewAll;

    public String getAnalyticsID() {
        return analyticsID;
    }

    public void setAnalyticsID(String analyticsID) {
        this.analyticsID = analyticsID;
    }

    public String getHeight() {
        return height;
    }

    public void setHeight(String height) {
        this.height = height;
    }

    public String getScrollBGHex() {
        return scrollBGHex;
    }

    public void setScrollBGHex(String scrollBGHex) {
        this.scrollBGHex = scrollBGHex;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitleBGHex() {
        return titleBGHex;
    }

    public void setTitleBGHex(String titleBGHex) {
        this.titleBGHex = titleBGHex;
    }

    public String getTitleHex() {
        return titleHex;
    }

    public void setTitleHex(String titleHex) {
        this.titleHex = titleHex;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public boolean isViewAll() {
        return viewAll;
    }

    public void setViewAll(boolean viewAll) {
        this.viewAll = viewAll;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        CollectionObject that = (CollectionObject) o;
        // viewAll is compared first as the cheap primitive check; the string fields use
        // Objects.equals, so null matches null.
        return viewAll == that.viewAll &&
                Objects.equals(analyticsID, that.analyticsID) &&
                Objects.equals(height, that.height) &&
                Objects.equals(scrollBGHex, that.scrollBGHex) &&
                Objects.equals(title, that.title) &&
                Objects.equals(titleBGHex, that.titleBGHex) &&
                Objects.equals(titleHex, that.titleHex) &&
                Objects.equals(url, that.url);
    }

    @Override
    public int hashCode() {
        // Objects.hash boxes viewAll to Boolean and accepts null strings; it lists exactly the
        // fields that equals compares.
        return Objects.hash(analyticsID, height, scrollBGHex, title, titleBGHex, titleHex, url, viewAll);
    }
}
