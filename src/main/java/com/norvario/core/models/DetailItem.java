package com.norvario.core.models;

import java.io.Serializable;

/**
 * One row of an event's details: a section header or plain value (val), or a phone, email or
 * link whose name pair holds the label (first) and the value acted on (second).
 */
public class DetailItem implements Serializable {

    public enum DetailType {
        HEADER, PHONE, EMAIL, LINK, TWITTER, FACEBOOK
    }

    public final DetailType type;
    public final OCVPair<String, String> name;
    public final String val;

    public DetailItem(DetailType type, String val) {
        this.type = type;
        this.name = null;
        this.val = val;
    }

    public DetailItem(DetailType type, OCVPair<String, String> name) {
        this.type = type;
        this.name = name;
        this.val = null;
    }
}
