/*
 * Records app usage through Amazon Mobile Analytics: a lazily built singleton creates the SDK
 * client and logs an OpenApp event, onResume and onPause drive its session and flush events, and
 * static feature calls log a named event on open and a secondsInUse metric on close. openFeature,
 * resumeFeature, pauseFeature and closeFeature share the timeStorage map, keyed by the name that
 * featureKeys maps each caller's section to. A feature is expected to go through openFeature, then
 * pause and resume pairs, then closeFeature. If setup throws, it is not retried, because the one
 * instance already exists.
 */
package com.norvario.core.utility;

import android.content.Context;
import android.util.Log;

import com.amazonaws.mobileconnectors.amazonmobileanalytics.AnalyticsEvent;
import com.amazonaws.mobileconnectors.amazonmobileanalytics.EventClient;
import com.amazonaws.mobileconnectors.amazonmobileanalytics.InitializationException;
import com.amazonaws.mobileconnectors.amazonmobileanalytics.MobileAnalyticsManager;
import com.amazonaws.mobileconnectors.amazonmobileanalytics.internal.core.util.StringUtil;
import com.norvario.core.base.coordinators.APICoordinator;
import com.norvario.core.error.OCVLog;

import java.util.ArrayList;
import java.util.HashMap;

public class AnalyticsManager {

    //This handles analytics logged for the OCV core.
    //It uses Amazon Mobile Analytics.
    private static final boolean analyticsEnabled = true;

    private static final String OPEN_APP = "OpenApp";
    private static final String OPEN_FEATURE = "openFeature";

    private static final String ACTIVE_DURATION = "secondsInUse";

    /**
     * Indexes into each timeStorage entry: the active milliseconds accumulated so far, and the
     * time in milliseconds when the current interval began (open, resume or last pause).
     */
    private static final int POS_DURATION = 0;
    private static final int POS_EPOCH = 1;

    private static final String TAG = "AnalyticsManager";



    private static AnalyticsManager analyticsManager;

    /**
     * Maps a caller's section name to the name its timer is stored and closed under. openFeature
     * adds identity entries, and addFeatureKey lets several names share one timer. It lives on the
     * class, so entries added before the first getInstance still apply.
     */
    private static HashMap<String, String> featureKeys = new HashMap<>();


    /**
     * Double-checked lazy creation. The first caller's context only supplies the application
     * context. A constructor that fails still leaves an instance, so later calls reuse it.
     */
    private static AnalyticsManager getInstance(Context context) {
        if (analyticsManager == null) {
            synchronized (AnalyticsManager.class) {
                if (analyticsManager == null) {
                    analyticsManager = new AnalyticsManager(context);
                }
            }
        }
        return analyticsManager;
    }

    private MobileAnalyticsManager manager;
    private HashMap<String, long[]> timeStorage;

    private AnalyticsManager(Context context) {

        try{

            manager = MobileAnalyticsManager.getOrCreateInstance(
                    context.getApplicationContext(),
                    APICoordinator.getInstance().getAwsMAId(),
                    APICoordinator.getInstance().getAwsPool()
            );

            //Create a record in an event buffer
            AnalyticsEvent evt = manager.getEventClient().createEvent(OPEN_APP);

            manager.getEventClient().recordEvent(evt);
            // Created only after the OpenApp event is recorded, so an exception above leaves it
            // null; resumeFeature checks for that.
            timeStorage = new HashMap<>();
        } catch (InitializationException e) {
            // Failures are logged, not rethrown, so a caller's lifecycle continues without
            // analytics.
            OCVLog.e("OCV - Critical Error","Failed to initialize Amazon Mobile Analytics\n" + e.getMessage());
        } catch (Exception e) {
            OCVLog.e("OCV - Critical Error","Unknown exception during Amazon Mobile Analytics initialization\n" + e.getMessage());
        }
    }

    public static void onResume(Context context) {
        MobileAnalyticsManager manager = AnalyticsManager.getInstance(context).manager;
        if (manager != null) {
            manager.getSessionClient().resumeSession();
        }
    }

    public static void onPause(Context context) {
        MobileAnalyticsManager manager = AnalyticsManager.getInstance(context).manager;
        if (manager != null) {
            manager.getSessionClient().pauseSession();
            //Submit the buffered events explicitly
            manager.getEventClient().submitEvents();
        }
    }

    public static void openFeature(Context context, String appSection) {

        if (analyticsEnabled) {
            if (!StringUtil.isNullOrEmpty(appSection)) {
                AnalyticsManager manager = AnalyticsManager.getInstance(context);
                MobileAnalyticsManager mobileAnalyticsManager = manager.manager;
                // A feature already being timed is left alone: no second event is recorded and its
                // accumulated time is not reset.
                if (mobileAnalyticsManager != null && !manager.timeStorage.containsKey(featureKeys.getOrDefault(appSection, appSection))) {
                    EventClient client = mobileAnalyticsManager.getEventClient();
                    AnalyticsEvent evt = client.createEvent(appSection);
                    evt.withAttribute(OPEN_FEATURE, appSection);
                    client.recordEvent(evt);

                    // Stored under the section that appSection maps to, which is appSection itself
                    // unless a key already names it, so resume, pause and close find it through featureKeys.
                    featureKeys.putIfAbsent(appSection, appSection);
                    manager.timeStorage.put(featureKeys.get(appSection),new long[]{0L,System.currentTimeMillis()});
                }
            }
        }
    }

    public static void openLang(Context context, String lang){
        // For example, FRE gives the event name frLanguageSet. Only an event is recorded; nothing
        // is timed, and analyticsEnabled is not consulted.
        String appSection = LanguageManager.getKey(lang) + "LanguageSet";
        MobileAnalyticsManager mobileAnalyticsManager = AnalyticsManager.getInstance(context).manager;
        if (mobileAnalyticsManager != null) {
            EventClient client = mobileAnalyticsManager.getEventClient();
            AnalyticsEvent evt = client.createEvent(appSection);
            evt.withAttribute(OPEN_FEATURE, appSection);
            client.recordEvent(evt);

            Log.i(TAG, "Analytics Recorded: " + appSection);
        }
    }

    public static void resumeFeature(Context context, String appSection) {

        if (analyticsEnabled) {
            if (!StringUtil.isNullOrEmpty(appSection)) {
                AnalyticsManager manager = AnalyticsManager.getInstance(context);
                if (manager.timeStorage != null && manager.timeStorage.containsKey(featureKeys.get(appSection))){
                    // Only restarts the interval clock. Time between the last pause and this
                    // resume is never added, which is how paused time is left out.
                    manager.timeStorage.get(featureKeys.get(appSection))[POS_EPOCH] = System.currentTimeMillis();
                }
            }
        }
    }

    public static void pauseFeature(Context context, String appSection) {

        if (analyticsEnabled) {
            if (!StringUtil.isNullOrEmpty(appSection)) {
                AnalyticsManager manager = AnalyticsManager.getInstance(context);
                MobileAnalyticsManager mobileAnalyticsManager = manager.manager;
                if (mobileAnalyticsManager != null) {
                    if (manager.timeStorage.containsKey(featureKeys.get(appSection))){
                        long[] timeRecords = manager.timeStorage.get(featureKeys.get(appSection));
                        long startTime = timeRecords[POS_EPOCH];
                        long currentTime = System.currentTimeMillis();
                        // Opened at 1000 ms and paused at 4000 ms adds 3000. Resumed at 10000 and
                        // paused at 12000 adds 2000 more, for 5000. Because the epoch moves to
                        // now, a second pause without a resume adds only the time since the first
                        // pause.
                        timeRecords[POS_DURATION] += currentTime - startTime;
                        timeRecords[POS_EPOCH] = currentTime;
                        Log.i(TAG, "pause " + featureKeys.get(appSection) + " duration is " + timeRecords[POS_DURATION] / 1000.0 + " sec");
                    }
                }
            }
        }
    }

    public static void closeFeature(Context context, String appSection) {

        if (analyticsEnabled) {
            if (!StringUtil.isNullOrEmpty(appSection)) {
                Log.i(TAG, "closeFeature " + featureKeys.get(appSection) + " called with analyticsEnabled");
                AnalyticsManager manager = AnalyticsManager.getInstance(context);
                MobileAnalyticsManager mobileAnalyticsManager = manager.manager;
                if (mobileAnalyticsManager != null) {
                    Log.i(TAG,"MobileAnalyticsManager is not null");
                    EventClient client = mobileAnalyticsManager.getEventClient();
                    if (manager.timeStorage.containsKey(featureKeys.get(appSection))){
                        Log.i(TAG, "manager.timeStorage contains key " + featureKeys.get(appSection));
                        AnalyticsEvent evt = client.createEvent(featureKeys.get(appSection));
                        // Reports only time already folded in by pauseFeature, so pauseFeature
                        // must run first for the interval since the last open or resume to count;
                        // the 5000 ms above becomes 5.0. The event is named by the mapped section,
                        // which for an addFeatureKey alias differs from the name openFeature used.
                        double duration = manager.timeStorage.get(featureKeys.get(appSection))[POS_DURATION] / 1000.0;
                        evt.withMetric(ACTIVE_DURATION, duration);
                        client.recordEvent(evt);
                        Log.i(TAG, "closed " + featureKeys.get(appSection) + " duration was " + duration +" sec");
                        manager.timeStorage.remove(featureKeys.get(appSection));
                    } else {
                        Log.i(TAG,"manager.timeStorage does not contain key " + featureKeys.get(appSection));
                        Log.i(TAG, "closed " + featureKeys.get(appSection) + " unknown duration");
                        manager.timeStorage.remove(featureKeys.get(appSection));
                    }
                } else {
                    Log.i(TAG,"MobileAnalyticsManager is null");
                }
            }
        }
    }

    /**
     * Call it before openFeature for that key. put overwrites any mapping, so a timer already
     * stored under the old name would no longer be found by pause or close.
     */
    public static void addFeatureKey(String key, String feature){
        featureKeys.put(key,feature);
    }

    /**
     * A new list of the mapped section names; a name repeats when several keys map to it.
     */
    public static ArrayList<String> getFeatureKeys(){
        ArrayList<String> sectionList = new ArrayList<String>();
        sectionList.addAll(featureKeys.values());
        return sectionList;
    }
}
