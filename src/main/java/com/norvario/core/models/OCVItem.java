/*
 * Carries one feed entry through the app as a single Serializable type shared by the feed parsers,
 * each of which sets only the fields its feed supplies. The text, url, date and image fields are
 * common to every feed. The site, inmate, contact and digest groups each matter only to their own
 * feed. The expanded flag is view state kept on the item, so a list can toggle a row with resize
 * and read it back with isExpanded.
 */
package com.norvario.core.models;

import java.io.Serializable;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Vector;

/**
 * A feed entry: a blog post, page, contact, gallery photo, digest story or inmate. Each parser
 * fills the fields its feed has; the rest stay null (or 0).
 */
public class OCVItem implements Serializable {

    private String blogId;
    private String title;
    private String description;
    private String summary;
    private String story;
    private String url;
    private Calendar date;
    /**
     * The image, thumb and category lists start empty, so the add methods work at once. Replacing
     * a list with null through its setter leaves no list for the add methods to append to.
     */
    private Vector<String> imageUrls = new Vector<>();
    private Vector<String> thumbUrls = new Vector<>();
    private Vector<String> categories = new Vector<>();
    /**
     * The per-language maps have no default and stay null until their setters run.
     */
    private HashMap<String, String> lang_title;
    private HashMap<String, String> lang_content;

    private String siteID;
    private String twitID;
    private String inmateID;
    private String custodyStatus;
    private String agencyID;
    private String extraTextColor;
    private String extraBGColor;

    // Contact type 0 is a contact, 1 a header divider.
    private int contactType;
    private String jobTitle;
    private String address;
    private String email;
    private String phone;
    private String secondaryPhone;
    private String faxNumber;

    // Digest fields: type 1 blog, 2 twitter, 3 facebook, 4 calendar.
    private int feedId;
    /**
     * Holds the digest codes listed above. A feed that never sets it leaves it at 0.
     */
    private int type;
    private int origin;
    private String facebookPostId;
    private String statusType;

    /**
     * This field is public and is also reached through isExpanded, setExpanded and resize, which
     * all act on it. It starts false, so rows begin collapsed.
     */
    public boolean expanded = false;

    public String getBlogId() {
        return blogId;
    }

    public void setBlogId(String blogId) {
        this.blogId = blogId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public void setStory(String story) {
        this.story = story;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public Calendar getDate() {
        return date;
    }

    public void setDate(Calendar date) {
        this.date = date;
    }

    /**
     * Sets the date from an epoch time, in milliseconds when inMillis is true, else in seconds.
     */
    public void setTimebyEpoch(long epoch, boolean inMillis) {
        // Calendar.getInstance uses the device's default time zone and locale, so the same epoch
        // can show different wall-clock times on different devices.
        Calendar calendar = Calendar.getInstance();
        // Seconds are scaled to milliseconds. For example, 1700000000 with inMillis false becomes
        // 1700000000000. The same value with inMillis true would be read as milliseconds, about
        // twenty days after the epoch.
        calendar.setTimeInMillis(inMillis ? epoch : epoch * 1000L);
        this.date = calendar;
    }

    public Vector<String> getImageUrls() {
        return imageUrls;
    }

    public void setImageUrls(Vector<String> imageUrls) {
        this.imageUrls = imageUrls;
    }

    /**
     * Appends to the current vector, so after setImageUrls it adds to the vector given there.
     */
    public void addImageUrl(String url) {
        imageUrls.add(url);
    }

    public Vector<String> getThumbUrls() {
        return thumbUrls;
    }

    public void setThumbUrls(Vector<String> thumbUrls) {
        this.thumbUrls = thumbUrls;
    }

    public void addThumbUrl(String url) {
        thumbUrls.add(url);
    }

    public Vector<String> getCategories() {
        return categories;
    }

    /**
     * Appends in call order, and repeats are kept.
     */
    public void addCategory(String category) {
        categories.add(category);
    }

    public void setLang_title(HashMap<String, String> lang_title) {
        this.lang_title = lang_title;
    }

    public void setLang_content(HashMap<String, String> lang_content) {
        this.lang_content = lang_content;
    }

    public String getSiteID() {
        return siteID;
    }

    public void setSiteID(String siteID) {
        this.siteID = siteID;
    }

    public String getTwitID() {
        return twitID;
    }

    public void setTwitID(String twitID) {
        this.twitID = twitID;
    }

    public String getInmateID() {
        return inmateID;
    }

    public void setInmateID(String inmateID) {
        this.inmateID = inmateID;
    }

    public String getCustodyStatus() {
        return custodyStatus;
    }

    public void setCustodyStatus(String custodyStatus) {
        this.custodyStatus = custodyStatus;
    }

    public String getAgencyID() {
        return agencyID;
    }

    public void setAgencyID(String agencyID) {
        this.agencyID = agencyID;
    }

    public String getExtraTextColor() {
        return extraTextColor;
    }

    public void setExtraTextColor(String extraTextColor) {
        this.extraTextColor = extraTextColor;
    }

    public String getExtraBGColor() {
        return extraBGColor;
    }

    public void setExtraBGColor(String extraBGColor) {
        this.extraBGColor = extraBGColor;
    }

    /**
     * 0 means a contact and 1 a header divider. The field starts at 0, so an item that is never
     * set reads as a contact.
     */
    public int getContactType() {
        return contactType;
    }

    public void setContactType(int contactType) {
        this.contactType = contactType;
    }

    public String getJobTitle() {
        return jobTitle;
    }

    public void setJobTitle(String jobTitle) {
        this.jobTitle = jobTitle;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getSecondaryPhone() {
        return secondaryPhone;
    }

    public void setSecondaryPhone(String secondaryPhone) {
        this.secondaryPhone = secondaryPhone;
    }

    public String getFaxNumber() {
        return faxNumber;
    }

    public void setFaxNumber(String faxNumber) {
        this.faxNumber = faxNumber;
    }

    public void setFeedId(int feedId) {
        this.feedId = feedId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setOrigin(int origin) {
        this.origin = origin;
    }

    public String getFacebookPostId() {
        return facebookPostId;
    }

    public void setFacebookPostId(String facebookPostId) {
        this.facebookPostId = facebookPostId;
    }

    public void setStatusType(String statusType) {
        this.statusType = statusType;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    /**
     * Switches the row between its collapsed and expanded state.
     */
    public void resize() {
        // Flips the flag, so two calls in a row restore the starting state.
        expanded = !expanded;
    }
}
