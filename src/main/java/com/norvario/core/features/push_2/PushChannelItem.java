package com.norvario.core.features.push_2;

import java.io.Serializable;
import java.util.Comparator;

/**
 * A channel of the version 2.1 push server's channel list (read with Gson). Protection 0 is an
 * open channel, anything else asks for a PIN; section groups it as "messages", "mass" or content.
 * registered is this device's state and is kept in the channel cache.
 */
public class PushChannelItem implements Serializable {

    /**
     * Orders channels by the server's order value.
     */
    public static final Comparator<PushChannelItem> orderComparator = new Comparator<PushChannelItem>() {
        @Override
        public int compare(PushChannelItem a, PushChannelItem b) {
            return Integer.compare(a.order, b.order);
        }
    };

    private String channelKey;
    private String channelName;
    private String section;
    private int protection;
    private boolean hidden;
    private boolean autoRegister;
    private int order;
    private boolean registered;

    public String getChannelKey() {
        return channelKey;
    }

    public String getChannelName() {
        return channelName;
    }

    public String getSection() {
        return section;
    }

    public int getProtection() {
        return protection;
    }

    public boolean isHidden() {
        return hidden;
    }

    public boolean isAutoRegister() {
        return autoRegister;
    }

    public boolean isRegistered() {
        return registered;
    }

    public void setRegistered(boolean registered) {
        this.registered = registered;
    }
}
