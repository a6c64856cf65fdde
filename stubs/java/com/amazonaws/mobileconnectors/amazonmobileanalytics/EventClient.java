// Stand-in for the AWS mobile analytics library (not served here): buffers events; submitting keeps them in memory.
package com.amazonaws.mobileconnectors.amazonmobileanalytics;

import java.util.ArrayList;
import java.util.List;

/** Nothing is sent anywhere: recorded events wait in a buffer, and submitEvents moves them to the submitted list. */
public class EventClient {

    private final List<AnalyticsEvent> buffer = new ArrayList<>();

    EventClient() {
    }

    public AnalyticsEvent createEvent(String eventType) {
        return new AnalyticsEvent(eventType);
    }

    public void recordEvent(AnalyticsEvent event) {
        synchronized (buffer) {
            buffer.add(event);
        }
        MobileAnalyticsManager.getRecordedEvents().add(event);
    }

    public void submitEvents() {
        synchronized (buffer) {
            MobileAnalyticsManager.getSubmittedEvents().addAll(buffer);
            buffer.clear();
        }
    }
}
