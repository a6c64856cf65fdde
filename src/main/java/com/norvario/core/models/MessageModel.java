package com.norvario.core.models;

import java.io.Serializable;

/**
 * A push as the push server sends it in the "post" data of a message (read with Gson), plus the
 * notification text. Travels as an intent extra to the notification's action service.
 */
public class MessageModel implements Serializable {

    private String pushID;
    private String featureTitle;
    private String featureType;
    private String featureName;
    private String itemID;
    private OpenItem manifestOpen;
    private String message;

    public String getPushID() {
        return pushID;
    }

    public String getFeatureTitle() {
        return featureTitle;
    }

    public String getFeatureType() {
        return featureType;
    }

    public String getFeatureName() {
        return featureName;
    }

    public String getItemID() {
        return itemID;
    }

    public OpenItem getManifestOpen() {
        return manifestOpen;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * The manifest feature a push opens: its type ("0" or "blog", ...), subtype, title, feed url
     * and analytics name.
     */
    public static class OpenItem implements Serializable {
        public String title;
        public String type;
        public int subtype;
        public String url;
        public String analyticsName;
    }
}
