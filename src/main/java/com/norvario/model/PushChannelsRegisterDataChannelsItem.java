package com.norvario.model;

/**
 * One entry of a channel registration request to the version 3 push server (data.channels[],
 * written with Gson): the channel, its PIN or password, and whether to register or deregister.
 */
public class PushChannelsRegisterDataChannelsItem {

    private String channelName;
    private String pin;
    private Boolean isRegistered;

    public void setChannelName(String channelName) {
        this.channelName = channelName;
    }

    public void setPin(String pin) {
        this.pin = pin;
    }

    public void setIsRegistered(Boolean isRegistered) {
        this.isRegistered = isRegistered;
    }
}
