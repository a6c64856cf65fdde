package com.norvario.model;

import java.util.List;

/**
 * One push of the version 3 push server's history reply (data.pushHistory[], read with Gson).
 * epoch is in seconds; active is 1 while the push is active.
 */
public class PushHistoryGetDataPushHistoryItem {

    private String pushID;
    private String title;
    private String push;
    private String summary;
    private String description;
    private String channelName;
    private Long epoch;
    private Integer active;
    private List<String> imageUrls;

    public String getPushID() {
        return pushID;
    }

    public String getTitle() {
        return title;
    }

    public String getPush() {
        return push;
    }

    public String getSummary() {
        return summary;
    }

    public String getDescription() {
        return description;
    }

    public String getChannelName() {
        return channelName;
    }

    public Long getEpoch() {
        return epoch;
    }

    public Integer getActive() {
        return active;
    }

    public List<String> getImageUrls() {
        return imageUrls;
    }
}
