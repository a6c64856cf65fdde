/*
 * Turns the app's three-letter language codes into two-letter locale keys and reads the device's
 * first locale.
 */
package com.norvario.core.utility;

import android.content.Context;
import android.os.Build;

import java.util.Locale;

public class LanguageManager {
    public static final String ENGLISH = "ENG";
    public static final String FRENCH = "FRE";
    public static final String SPANISH = "SPA";
    public static final String ITALIAN = "ITA";
    public static final String OTHER = "AUTO";

    /**
     * AUTO falls back to en and any unlisted code gives null; a null argument throws, as a switch
     * on a null String does.
     */
    public static String getKey(String language){
        switch (language){
            case ENGLISH:
                return "en";
            case FRENCH:
                return "fr";
            case SPANISH:
                return "es";
            case ITALIAN:
                return "it";
            case OTHER:
                return "en";
        }
        return null;
    }

    public static Locale getSystemLocale(Context mContext){
        // From Android N the configuration holds a ranked locale list, whose first entry is used;
        // older versions expose only the single locale field.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return mContext.getResources()
                    .getConfiguration().getLocales().get(0);
        } else{
            return mContext.getResources()
                    .getConfiguration().locale;
        }
    }
}
