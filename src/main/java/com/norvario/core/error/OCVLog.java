/*
 * Static logging helpers that print to Logcat when LOG_LEVEL allows it, and also append each i, e
 * and two-argument d message to an in-memory session string. Levels run from LOG_LEVEL_VERBOSE, 0,
 * to LOG_LEVEL_NONE, 3, and each method prints only when LOG_LEVEL is below its threshold. i
 * prints only at verbose, d prints at verbose or debug, and e prints at every level but none.
 * cache saves the session string to the private prefs SharedPreferences under the log key, and
 * getLastSessionLog reads it back between start and end markers. The string constants are tags for
 * callers to pass as TAG.
 */
package com.norvario.core.error;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;

public class OCVLog {

    public final static int LOG_LEVEL_VERBOSE = 0;
    public final static int LOG_LEVEL_DEBUG = 1;
    public final static int LOG_LEVEL_ERROR = 2;
    public final static int LOG_LEVEL_NONE = 3;
        //Errors
    public final static String PARSE_WARNING = "OCV - Key not found";
    public final static String BIND_ERROR = "OCV - Generic Bind Error";
    public final static String CALENDAR = "OCV - Calendar Bind Error";
    public final static String MEMORY_WARNING = "OCV - Memory Warning";
    public final static String PARSE = "OCV - Parse Error";
    public final static String VIEW = "OCV - Generic View";
    public final static String GALLERY_LOAD = "OCV - Gallery Load Error";
    public final static String FATAL_ERROR = "OCV - Fatal Error";
    public final static String WARNING = "OCV - Warning";
    public final static String CRITICAL_ERROR = "OCV - Critical Error";
    public final static String MEMORY_ERROR = "OCV - Out of Memory";
    public final static String ERROR = "OCV - Error";
    public final static String SOCIAL_MEDIA = "OCV - Social Media Error";
    public final static String INFORMATION = "OCV - Information";
    public final static String NO_INTERNET = "OCV - No Internet Connection";
    public final static String CACHE = "OCV - Caching Error";
    public final static String POST = "OCV - POST Error";
    public final static String CAMERA = "OCV - Camera Image Error";
        //Adapter
    public final static String ADAPTER = "OCV - Adapter";
        //Layouts
    public final static String LAYOUT = "OCV - Layout Error";
    public final static String LAYOUT_WARNING = "OCV - Layout Warning";
    public final static String TYPE_MISMATCH = "OCV - Type Mismatch";
    public final static String NETWORK_ERROR = "OCV - Network Error";

    public final static String BLOG = "OCV - Blog";
    public final static String FEED = "OCV - Feed";
    public final static String PUSH = "OCV - Push";
    public final static String SLIDER = "OCV - Slider";
    public final static String TICKER = "OCV - Ticker Tape";
    public final static String WEATHER = "OCV - Weather Widget";
    public final static String MAP = "OCV - Map";

    /**
     * With the debug default, d and e print and i does not. The field is public, so callers can
     * change it directly as well as through setLogLevel.
     */
    public static int LOG_LEVEL = LOG_LEVEL_DEBUG;
    /**
     * Grows with every recorded call and is never trimmed in this class. It exists only in memory
     * until cache writes it.
     */
    private static String session = "";

    public static void setLogLevel(int level) {
        LOG_LEVEL = level;
    }

    private static String getCurrentTime() {
        // Produces 12-hour time with an AM/PM marker, followed by month, day and two-digit year. A
        // new formatter is built on each call.
        SimpleDateFormat sdf = new SimpleDateFormat("hh:mm aa MM/dd/yy");
        Date date = new Date();
        return sdf.format(date);
    }

    public static void i(String TAG, String info) {
        // Printing needs verbose level and a non-empty message, but the session line is appended
        // at every level, even for a null or empty message.
        if (LOG_LEVEL == LOG_LEVEL_VERBOSE && info != null && !info.equals("")) {
            Log.i(TAG, info);
        }
        session += TAG + " @ " + getCurrentTime() + " : " + info + "\n";
    }

    public static void d(String TAG, String debug) {
        if (LOG_LEVEL < LOG_LEVEL_ERROR && debug != null && !debug.equals("")) {
            // Unlike i, d folds the time into the Logcat tag.
            Log.d(TAG + " @ " + getCurrentTime(), debug);
        }
        session += TAG + " @ " + getCurrentTime() + " : " + debug + "\n";
    }

    /**
     * Prints under the same test as the two-argument d, but appends nothing to session.
     */
    public static void d(boolean force, String TAG, String debug) {
        if (LOG_LEVEL < LOG_LEVEL_ERROR && debug != null && !debug.equals("")) {
            Log.d(TAG + " @ " + getCurrentTime(), debug);
        }
    }

    public static void e(String TAG, String error) {
        // Prints at every level except LOG_LEVEL_NONE.
        if (LOG_LEVEL < LOG_LEVEL_NONE && error != null && !error.equals("")) {
            Log.e(TAG + " @ " + getCurrentTime(), error);
        }
        session += TAG + " @ " + getCurrentTime() + " : " + error + "\n";
    }


    public static void cache(Context con) {
        // apply writes asynchronously and replaces any log that was cached earlier.
        SharedPreferences prefs = con.getSharedPreferences("prefs", Context.MODE_PRIVATE);
        prefs.edit().putString("log", session).apply();
    }

    public static String getLastSessionLog(Context con) {
        String data = "Start Of Log\n-------------\n";
        // If reading throws, the error is logged and the markers are still returned with an empty
        // body between them. If nothing was cached, the body is No Log.
        try {
            data += con.getSharedPreferences("prefs", Context.MODE_PRIVATE).getString("log", "No Log");
        } catch (Exception e) {
            OCVLog.e(CACHE, "Couldn't load the last session!");
        }
        data += "\n-------------\nEnd Of Log";
        return data;
    }

}
