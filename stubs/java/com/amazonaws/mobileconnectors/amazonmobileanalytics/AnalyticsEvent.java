// Stand-in for the AWS mobile analytics library (not served here): one event with its attributes and metrics.
package com.amazonaws.mobileconnectors.amazonmobileanalytics;

import java.util.LinkedHashMap;
import java.util.Map;

public class AnalyticsEvent {

    private final String eventType;
    private final Map<String, String> attributes = new LinkedHashMap<>();
    private final Map<String, Double> metrics = new LinkedHashMap<>();

    AnalyticsEvent(String eventType) {
        this.eventType = eventType;
    }

    public AnalyticsEvent withAttribute(String name, String value) {
        attributes.put(name, value);
        return this;
    }

    public AnalyticsEvent withMetric(String name, Double value) {
        metrics.put(name, value);
        return this;
    }

    public String getEventType() {
        return eventType;
    }

    public String getAttribute(String name) {
        return attributes.get(name);
    }

    public Double getMetric(String name) {
        return metrics.get(name);
    }

    @Override
    public String toString() {
        return eventType + " " + attributes + " " + metrics;
    }
}
