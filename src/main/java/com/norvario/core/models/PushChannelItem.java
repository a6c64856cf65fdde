package com.norvario.core.models;

import java.io.Serializable;

/**
 * A channel of the version 3 push server, as its channel lists give it (read with Gson): type 0 is
 * a message channel (protected when protection is "pin" or "password"), 1 content, 2 mass alerts.
 */
public class PushChannelItem implements Serializable {

    private String id;
    private String name;
    private int type;
    private String protection;
    private String sound;
    private boolean registered;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getType() {
        return type;
    }

    public String getProtection() {
        return protection;
    }

    public String getSound() {
        return sound;
    }

    public boolean isRegistered() {
        return registered;
    }

    public void setRegistered(boolean registered) {
        this.registered = registered;
    }
}
