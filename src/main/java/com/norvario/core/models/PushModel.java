package com.norvario.core.models;

import com.norvario.model.PushHistoryGetDataPushHistoryItem;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One row of the push history: a push of the server's history, cached with the list. date is in
 * seconds; active is 1 while the push is active.
 */
public class PushModel implements Serializable {

    public String id;
    public String title;
    public String push;
    public String summary;
    public String description;
    public String channel;
    public long date;
    public int active;
    public List<String> imageUrls = new ArrayList<>();

    protected PushModel() {
    }

    public PushModel(PushHistoryGetDataPushHistoryItem item) {
        id = item.getPushID();
        title = item.getTitle();
        push = item.getPush();
        summary = item.getSummary();
        description = item.getDescription();
        channel = item.getChannelName();
        date = item.getEpoch() != null ? item.getEpoch() : 0;
        active = item.getActive() != null ? item.getActive() : 0;
        if (item.getImageUrls() != null) imageUrls = new ArrayList<>(item.getImageUrls());
    }
}
