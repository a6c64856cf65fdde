package com.norvario.core.models;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.clustering.ClusterItem;

import java.io.Serializable;
import java.util.Vector;

/**
 * A pin of the map screens: a place (MapItem) or a registered offender (SexOffender). The
 * position is kept as plain coordinates so the marker can travel in a Bundle.
 */
public abstract class MapMarker implements ClusterItem, Serializable {

    protected String title;
    protected double lat;
    protected double lon;
    protected Vector<String> imageUrls = new Vector<>();

    public MapMarker(String title, double lat, double lon) {
        this.title = title;
        this.lat = lat;
        this.lon = lon;
    }

    @Override
    public LatLng getPosition() {
        return new LatLng(lat, lon);
    }

    @Override
    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Vector<String> getImageUrls() {
        return imageUrls;
    }

    /**
     * The pin colour name, or null for a marker drawn with the default pin.
     */
    public String getColor() {
        return null;
    }

    /**
     * The marker's details as HTML, for the list row and the detail page.
     */
    public abstract String getPrettyPrintSnippet();

    /**
     * The text a search is matched against, or null when every search should match.
     */
    public abstract String getSearchFields();

    /**
     * Appends "<b>label:</b> value<br>" when the value is neither null nor blank.
     */
    protected static void appendField(StringBuilder html, String label, String value) {
        if (value != null && !value.trim().isEmpty()) {
            html.append("<b>").append(label).append(":</b> ").append(value).append("<br>");
        }
    }

    /**
     * The non-null values joined by spaces.
     */
    protected static String join(String... values) {
        StringBuilder text = new StringBuilder();
        for (String value : values) {
            if (value != null) text.append(value).append(' ');
        }
        return text.toString().trim();
    }
}
