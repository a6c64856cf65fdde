package com.norvario.core.models;

import java.io.Serializable;
import java.util.Objects;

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

    /** Equal title, description and start: the same reminder (its alarm and its list entry). */
    @Override
    public boolean equals(Object o) {
        return o instanceof OCVEvent && Objects.equals(title, ((OCVEvent) o).title)
                && Objects.equals(description, ((OCVEvent) o).description) && startTime == ((OCVEvent) o).startTime;
    }

    @Override
    public int hashCode() {
        return Objects.hash(title, description, startTime);
    }
}
