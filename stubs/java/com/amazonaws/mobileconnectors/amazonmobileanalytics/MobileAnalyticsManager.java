// Stand-in for the AWS mobile analytics library (not served here): one client per app id, events kept in memory.
package com.amazonaws.mobileconnectors.amazonmobileanalytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Tests read what was recorded and submitted through getRecordedEvents() and getSubmittedEvents(). */
public class MobileAnalyticsManager {

    private static final Map<String, MobileAnalyticsManager> INSTANCES = new HashMap<>();
    private static final List<AnalyticsEvent> RECORDED = Collections.synchronizedList(new ArrayList<AnalyticsEvent>());
    private static final List<AnalyticsEvent> SUBMITTED = Collections.synchronizedList(new ArrayList<AnalyticsEvent>());

    private final EventClient eventClient = new EventClient();
    private final SessionClient sessionClient = new SessionClient(eventClient);

    private MobileAnalyticsManager() {
    }

    public static synchronized MobileAnalyticsManager getOrCreateInstance(Context context, String appId,
                                                                        String identityPoolId) throws InitializationException {
        if (context == null || appId == null || appId.isEmpty()) {
            throw new InitializationException("A context and an app id are needed for analytics");
        }
        MobileAnalyticsManager manager = INSTANCES.get(appId);
        if (manager == null) {
            manager = new MobileAnalyticsManager();
            INSTANCES.put(appId, manager);
        }
        return manager;
    }

    public EventClient getEventClient() {
        return eventClient;
    }

    public SessionClient getSessionClient() {
        return sessionClient;
    }

    /** Every event recorded in this process, oldest first. */
    public static List<AnalyticsEvent> getRecordedEvents() {
        return RECORDED;
    }

    /** The events that submitEvents has handed on, oldest first. */
    public static List<AnalyticsEvent> getSubmittedEvents() {
        return SUBMITTED;
    }
}
