package com.norvario.core.models;

import java.io.Serializable;

/**
 * An event that EventCoordinator schedules as a notification at its start time (epoch millis).
 */
public class OCVEvent implements Serializable {

    private final String title;
    private final String description;
    private final long startTime;

    public OCVEvent(String title, String description, long startTime) {
        this.title = title;
        this.description = description;
        this.startTime = startTime;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public long getStartTime() {
        return startTime;
    }
}
