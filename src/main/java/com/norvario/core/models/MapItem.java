/*
 * Describes one map place: a pin position inherited from MapMarker, plus the feed's text,
 * contacts, tags and sort keys, each stored by a setter as the feed is read. getColor turns the
 * pin type into a colour name, and getColorHex turns that name into an ARGB int, so both fall back
 * to red together. getPrettyPrintSnippet builds the HTML detail text from subtitle, type, status,
 * tags and description through MapMarker.appendField. getSearchFields joins the searchable strings
 * through MapMarker.join.
 */
package com.norvario.core.models;

import android.graphics.Color;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

/**
 * A place of the map feed. The phone, email and link lists start empty, never null.
 */
public class MapItem extends MapMarker {

    private String address;
    private String subtitle;
    private String description;
    private String status;
    private boolean directions;
    private long startDate;
    private long endDate;
    private String pinID;
    private String fbLink;
    private String twitHandle;
    /**
     * Both maps start empty. getPrettyPrintSnippet iterates tags directly, so setTags needs a
     * non-null map.
     */
    private HashMap<String, String> tags = new HashMap<>();
    private HashMap<String, String> extras = new HashMap<>();
    private PinType mapPin;
    private SortType primarySort;
    private SortType secondarySort;
    private Vector<LinkEntry> links = new Vector<>();
    private Vector<PhoneEntry> phoneList = new Vector<>();
    private Vector<EmailEntry> emailList = new Vector<>();
    private Vector<String> thumbs = new Vector<>();

    public MapItem(String title, double lat, double lon) {
        super(title, lat, lon);
    }

    /**
     * These read and write the inherited coordinates. getPosition builds a new LatLng from them on
     * each call, so a change here moves the pin the next time it is read.
     */
    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLon() {
        return lon;
    }

    public void setLon(double lon) {
        this.lon = lon;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setDirections(boolean directions) {
        this.directions = directions;
    }

    public void setStartDate(long startDate) {
        this.startDate = startDate;
    }

    public void setEndDate(long endDate) {
        this.endDate = endDate;
    }

    public void setPinID(String pinID) {
        this.pinID = pinID;
    }

    public void setFbLink(String fbLink) {
        this.fbLink = fbLink;
    }

    public void setTwitHandle(String twitHandle) {
        this.twitHandle = twitHandle;
    }

    public void setTags(HashMap<String, String> tags) {
        this.tags = tags;
    }

    public void setExtras(HashMap<String, String> extras) {
        this.extras = extras;
    }

    public void setMapPin(PinType mapPin) {
        this.mapPin = mapPin;
    }

    public void setPrimarySort(SortType primarySort) {
        this.primarySort = primarySort;
    }

    public void setSecondarySort(SortType secondarySort) {
        this.secondarySort = secondarySort;
    }

    public Vector<LinkEntry> getLinks() {
        return links;
    }

    public void setLinks(Vector<LinkEntry> links) {
        this.links = links;
    }

    public Vector<PhoneEntry> getPhoneList() {
        return phoneList;
    }

    public void setPhoneList(Vector<PhoneEntry> phoneList) {
        this.phoneList = phoneList;
    }

    public Vector<EmailEntry> getEmailList() {
        return emailList;
    }

    public void setEmailList(Vector<EmailEntry> emailList) {
        this.emailList = emailList;
    }

    /**
     * Replaces the inherited imageUrls vector, which is the one getImageUrls returns, rather than
     * a field of this class.
     */
    public void setImages(Vector<String> images) {
        this.imageUrls = images;
    }

    public void setThumbs(Vector<String> thumbs) {
        this.thumbs = thumbs;
    }

    /**
     * The pin's colour name from the feed's type, e.g. "green"; the default "red" without a type,
     * as the map's pin switch takes no null.
     */
    @Override
    public String getColor() {
        // A pin type whose pinColor is null yields null here, not "red".
        return mapPin != null ? mapPin.pinColor : "red";
    }

    /**
     * The colour of the pin as an ARGB int; a name without a pin of its own gives red, like the
     * map's pins.
     */
    public int getColorHex() {
        // String.valueOf turns a null name into "null", which reaches the default. For example, an
        // item with no pin type gives "red", and so #E8384F.
        switch (String.valueOf(getColor())) {
            case "yellow": return Color.parseColor("#EECC16");
            case "brown": return Color.parseColor("#8B4513");
            case "green": return Color.parseColor("#62BB35");
            case "purple": return Color.parseColor("#800080");
            case "orange": return Color.parseColor("#FDAE33");
            case "blue": return Color.parseColor("#41788C");
            case "pink": return Color.parseColor("#EA4E9D");
            case "black": return Color.parseColor("#000000");
            case "gray": return Color.parseColor("#8D9F9B");
            default: return Color.parseColor("#E8384F");
        }
    }

    @Override
    public String getSnippet() {
        // Returns the subtitle as is, so it is null when the feed gave none.
        return subtitle;
    }

    @Override
    public String getPrettyPrintSnippet() {
        StringBuilder html = new StringBuilder();
        // A blank subtitle is skipped. For example, subtitle "Park", pin title "Parks", no status
        // or tags, and description "Open" give "Park<br><b>Type:</b> Parks<br>Open".
        if (subtitle != null && !subtitle.trim().isEmpty()) html.append(subtitle).append("<br>");
        if (mapPin != null) appendField(html, "Type", mapPin.title);
        appendField(html, "Status", status);
        // Tag rows follow the HashMap's iteration order, which need not match the feed's order.
        // appendField drops tags with blank values.
        for (Map.Entry<String, String> tag : tags.entrySet()) appendField(html, tag.getKey(), tag.getValue());
        // The description goes in last, unlabelled and as given, even when it is blank.
        if (description != null) html.append(description);
        return html.toString();
    }

    @Override
    public String getSearchFields() {
        // join skips null parts. For example, title "Library" and address "1 Main St" with
        // everything else null give "Library 1 Main St".
        return join(title, subtitle, address, description, mapPin != null ? mapPin.title : null,
                primarySort != null ? primarySort.value : null, secondarySort != null ? secondarySort.value : null);
    }

    /**
     * The feed's type of a pin: its colour name and the type's title.
     */
    public class PinType implements Serializable {
        public String pinColor;
        public String title;
    }

    /**
     * A sort key of the feed: its name and this item's value.
     */
    public class SortType implements Serializable {
        public String name;
        public String value;
    }

    public class LinkEntry implements Serializable {
        public String name;
        public String link;
    }

    public class PhoneEntry implements Serializable {
        public String name;
        public String number;
    }

    public class EmailEntry implements Serializable {
        public String name;
        public String email;
    }
}
