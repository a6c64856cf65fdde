// Stand-in for the AWS mobile analytics library (not served here): records session pauses and resumes as events.
package com.amazonaws.mobileconnectors.amazonmobileanalytics;

public class SessionClient {

    public static final String SESSION_RESUME = "session.resume";
    public static final String SESSION_PAUSE = "session.pause";

    private final EventClient eventClient;

    SessionClient(EventClient eventClient) {
        this.eventClient = eventClient;
    }

    public void resumeSession() {
        eventClient.recordEvent(eventClient.createEvent(SESSION_RESUME));
    }

    public void pauseSession() {
        eventClient.recordEvent(eventClient.createEvent(SESSION_PAUSE));
    }
}
