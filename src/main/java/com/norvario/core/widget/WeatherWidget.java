/*
 * Shows the current weather in a view: it inflates a full or micro layout, asks for permission 42
 * and signs up for location updates, then fetches a forecast through WeatherParser on a background
 * thread and binds the first WeatherItem to the views on the UI thread. The loading flag keeps
 * refreshes from piling up. Stored lat and lon, the static permission flag and the
 * weather_location preference decide whether the request uses the device fix or apiCoordinator's
 * fallback coordinates. The error flag turns a tap on the widget into a retry, and the bound item
 * is kept across instance-state saves.
 */
package com.norvario.core.widget;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.amazonaws.mobileconnectors.amazonmobileanalytics.internal.core.util.StringUtil;
import com.norvario.core.R;
import com.norvario.core.base.BaseView;
import com.norvario.core.error.OCVLog;
import com.norvario.core.features.whereami.WhereAmIFragment;
import com.norvario.core.models.WeatherItem;
import com.norvario.core.parsers.WeatherParser;
import com.norvario.core.transactions.LocationUpdateDelegate;
import com.norvario.core.transactions.ReturnDelegate;
import com.norvario.core.utility.OCVArgs;

import java.util.Vector;

public class WeatherWidget extends BaseView implements LocationUpdateDelegate {

    private boolean loading = false;
    /**
     * Static, so one value is shared by every WeatherWidget instance; inflate sets it from the
     * permission request and onPermissions can later set it to true.
     */
    static boolean hasPermission;
    private boolean loaded = false;
    /**
     * Last item shown; bindData reads it on the UI thread and onSaveInstanceState stores it.
     */
    private WeatherItem data;
    /**
     * Set only by showError and cleared by a tap on forecastWidget just before that tap retries.
     */
    private boolean error = false;
    private String bgHex, textHex;
    private boolean isMicro, pause = false, widgetToWhere = false;

    /**
     * A 0 in either value means no fix has been stored yet; onLocationChanged replaces both
     * together.
     */
    private double lat = 0, lon = 0;

    public WeatherWidget(Context context) {
        super(context);
    }

    public WeatherWidget(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public WeatherWidget(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * A hex that Color.parseColor rejects, such as "#12", throws IllegalArgumentException, which
     * is logged and leaves the layout's own colors in place.
     */
    public WeatherWidget(Context _c, String bgHex, String textHex) {
        super(_c);
        isMicro = false;
        this.bgHex = bgHex;
        this.textHex = textHex;
        // A null or empty hex skips coloring entirely.
        if (!mAct.isNullOrEmpty(bgHex)) {
            try {
                this.findViewById(R.id.forecastWidget).setBackgroundColor(Color.parseColor(bgHex));
                this.findViewById(R.id.weather_progress_bar).setBackgroundColor(Color.parseColor(bgHex));
            } catch (Exception e) {
                OCVLog.d("App - Type Mismatch", "Invalid Weather BG Hex");
            }
        }

        if (!mAct.isNullOrEmpty(textHex)) {
            try {
                mAct.overrideTextAndImageColors(this, Color.parseColor(textHex));
            } catch (Exception e) {
                OCVLog.d("App - Type Mismatch", "Invalid Weather BG Hex");
            }
        }
    }

    public WeatherWidget(Context _c, String label, String bgHex, String textHex, boolean widgetToWhere) {
        // The fields are assigned before initView is called, so anything it runs can read them.
        super(_c, false);
        isMicro = false;
        this.bgHex = bgHex;
        this.textHex = textHex;
        this.widgetToWhere = widgetToWhere;
        initView();
        if (!mAct.isNullOrEmpty(bgHex)) {
            try {
                this.findViewById(R.id.forecastWidget).setBackgroundColor(Color.parseColor(bgHex));
                this.findViewById(R.id.weather_progress_bar).setBackgroundColor(Color.parseColor(bgHex));
            } catch (Exception e) {
                OCVLog.d("App - Type Mismatch", "Invalid Weather BG Hex");
            }
        }

        if (!mAct.isNullOrEmpty(textHex)) {
            try {
                mAct.overrideTextAndImageColors(this, Color.parseColor(textHex));
            } catch (Exception e) {
                OCVLog.d("App - Type Mismatch", "Invalid Weather BG Hex");
            }
        }
    }

    /**
     * With isMicro true the micro_weather layout is used, the loading overlay is never toggled and
     * the location and tap texts are hidden once data binds.
     */
    public WeatherWidget(Context _c, String bgHex, String textHex, boolean isMicro) {
        super(_c, false);
        this.bgHex = bgHex;
        this.textHex = textHex;
        this.isMicro = isMicro;
        this.initView();

        if (!mAct.isNullOrEmpty(bgHex)) {
            try {
                this.findViewById(R.id.forecastWidget).setBackgroundColor(Color.parseColor(bgHex));
                this.findViewById(R.id.weather_progress_bar).setBackgroundColor(Color.parseColor(bgHex));
            } catch (Exception e) {
                OCVLog.d("App - Type Mismatch", "Invalid Weather BG Hex");
            }
        }

        if (!mAct.isNullOrEmpty(textHex)) {
            try {
                mAct.overrideTextAndImageColors(this, Color.parseColor(textHex));
            } catch (Exception e) {
                OCVLog.d("App - Type Mismatch", "Invalid Weather BG Hex");
            }
        }
    }

    @Override
    protected void inflate() {
        inflate(mContext, isMicro ? R.layout.micro_weather : R.layout.weather_widget, this);

        // The same id, 42, is what onPermissions matches when the answer comes back.
        hasPermission = mAct.permissionCoordinator.requestPermission(42);

        if (hasPermission) {
            // The delegate is added before location is asked for, so an early fix can still reach
            // onLocationChanged.
            mAct.locationCoordinator.addLocationUpdateDelegate(this);
            mAct.locationCoordinator.askForLocation();
            mAct.locationCoordinator.getLocation();
        }

        // Writes the default of true only when the key is absent, so a stored false is kept.
        if (!mAct.getPreferences().contains("weather_location")) {
            mAct.getPreferences().edit().putBoolean("weather_location", true).apply();
        }

        // While error is set a tap reloads; the flag is cleared before reloading, so the next
        // failure can set it again. Otherwise the tap goes to the widget's own click listener.
        this.findViewById(R.id.forecastWidget).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (error) {
                    error = false;
                    startLoading();
                    refreshData();
                } else performClick();
            }
        });
    }

    @Override
    public void onPermissions(int PermissionID, String[] perms, int[] gr) {
        // The delegate is registered and location is requested whether or not the permission was
        // granted. Only a first result of 0 (granted) sets hasPermission. An interrupted request
        // (empty arrays) is no answer, and asking again from here would loop.
        if (PermissionID == 42 && gr.length > 0) {
            mAct.locationCoordinator.addLocationUpdateDelegate(this);
            mAct.locationCoordinator.askForLocation();
            mAct.locationCoordinator.getLocation();

            if (gr.length > 0 && gr[0] == 0) {
                hasPermission = true;
            }

            refreshData();
        }
    }
    /**
     * Doubles are joined with Double.toString, so lat 40.5, lon -80.25 and no saved units give
     * "/forecast/40.5/-80.25?units=auto&appID=...". The hash and time come as one pair from
     * getHashAndTime and are passed on together.
     */
    protected String generateWeatherUrl(double lat, double lon) {
        String appID = mAct.apiCoordinator.getAppID();
        Pair<String, Long> hashAndTime = mAct.apiCoordinator.getHashAndTime();

        long t = hashAndTime.second;

        String hash = hashAndTime.first;


        return "https://api.forecast-host.example/forecast/" + lat + "/" + lon + "?units=" + mAct.getPreferences().getString("units", "auto") + "&appID=" + appID + "&hash=" + hash + "&time=" + t;
    }

    /**
     * Both loading helpers look up weather_widget_loading but only change it in the full layout;
     * the micro layout keeps whatever state it has.
     */
    private void stopLoading() {
        RelativeLayout l = this.findViewById(R.id.weather_widget_loading);

        if (!isMicro)
            l.setVisibility(View.GONE);
    }

    private void startLoading() {
        RelativeLayout l = this.findViewById(R.id.weather_widget_loading);

        if (!isMicro)
            l.setVisibility(View.VISIBLE);
    }


    /** Whether a refresh asks for the device's own fix rather than the fallback coordinates. */
    private boolean usesDeviceLocation() {
        // Example: permission granted, lat 40.44, lon -79.99 and no saved preference give true; a
        // zero coordinate or a stored false gives false.
        return hasPermission && lat != 0 && lon != 0 && mAct.getPreferences().getBoolean("weather_location", true);
    }

    public void refreshData() {
        // loading is checked here and again inside the thread to limit overlapping requests. It is
        // cleared when the request ends, so calls made while a request is running do nothing.
        if (!loading) {
            // The parser is created off the UI thread; the thread is also handed to
            // networkCoordinator.
            Thread t = new Thread(new Runnable() {
                @Override
                public void run() {
                    if (!loading) {
                        loading = true;


                        // Device path: success binds the item, and failure switches the view to
                        // its error state with tap-to-retry armed.
                        if (usesDeviceLocation()) {
                            new WeatherParser(-2, null, null, new ReturnDelegate<Vector<WeatherItem>>() {
                                @Override
                                public void receive(Vector<WeatherItem> items) {
                                    loading = false;
                                    // An empty or null result returns early, leaving earlier data
                                    // and the loading overlay as they were.
                                    if (items == null || items.size() == 0)
                                        return;
                                    data = items.get(0);
                                    bindData();
                                }

                                @Override
                                public void error(String m) {
                                    loading = false;
                                    OCVLog.e("App - Critical Error", m);
                                    // View changes are posted through runOnUiThread, the same way
                                    // bindData posts its work.
                                    mAct.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            stopLoading();
                                            showError();
                                        }
                                    });
                                }
                            }, generateWeatherUrl(lat, lon));
                            return;
                        }
                        // Fallback path using apiCoordinator's coordinates, taken when no usable
                        // device fix is stored.
                        new WeatherParser(-2, null, null, new ReturnDelegate<Vector<WeatherItem>>() {
                            @Override
                            public void receive(Vector<WeatherItem> items) {
                                // loading is cleared before the check below so that refreshData is
                                // not blocked by this request.
                                loading = false;
                                // If a device fix arrived while this request ran, a second refresh
                                // starts and takes the device path, but this result is still bound
                                // afterward.
                                if (usesDeviceLocation()) refreshData();
                                if (items == null || items.size() == 0)
                                    return;
                                data = items.get(0);
                                bindData();
                            }

                            @Override
                            public void error(String m) {
                                loading = false;
                                // Unlike the device path, this failure shows only a toast; the
                                // error state and tap-retry are not set.
                                mAct.displayToast("There was an error loading the weather. Try again later");
                                if (usesDeviceLocation()) refreshData();
                            }
                        }, generateWeatherUrl(mAct.apiCoordinator.getLat(), mAct.apiCoordinator.getLon()));
                    }
                }
            });
            t.start();

            mAct.networkCoordinator.addThread(t);
        }
    }

    private void bindData() {
        // A null data does nothing, for example after restoring a state that held no item.
        mAct.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (data != null) {
                    String curTemp, loTemp, hiTemp, loc = "";

                    stopLoading();
                    loading = false;
                    ImageView img = findViewById(R.id.weather_widget_icon);
                    // Looks the drawable up by name in the app package, using the name produced by
                    // getIconDrawableName.
                    int drawableResourceId = mAct.getResources().getIdentifier(getIconDrawableName(data.getIcon()), "drawable", mAct.getApplicationContext().getPackageName());

                    img.setImageDrawable(getResources().getDrawable(drawableResourceId));

                    if (!mAct.isNullOrEmpty(textHex)) {
                        try {
                            // The icon is tinted with the text color so it matches the labels
                            // colored in the constructor.
                            img.setColorFilter(Color.parseColor(textHex));
                        } catch (Exception e) {
                            OCVLog.d("App - Type Mismatch", "Invalid Weather Text Hex");
                        }
                    }

                    TextView loc_t, hilo_t, tap_t, cur_t;

                    loc_t = findViewById(R.id.weather_widget_location);
                    hilo_t = findViewById(R.id.weather_widget_hilo);
                    tap_t = findViewById(R.id.weather_widget_tap);
                    cur_t = findViewById(R.id.weather_widget_current_temp);

                    tap_t.setText("Tap for more details");
                    // In this mode the tap hint reads "Where Am I?", and tapping it or the
                    // location text opens WhereAmIFragment.
                    if (widgetToWhere) {
                        tap_t.setText("Where Am I?");
                        tap_t.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                mAct.fragmentCoordinator.newFragment(WhereAmIFragment.newInstance(mAct, new OCVArgs("title", "Where Am I?")));
                            }
                        });

                        loc_t.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                mAct.fragmentCoordinator.newFragment(WhereAmIFragment.newInstance(mAct, new OCVArgs("title", "Where Am I?")));
                            }
                        });
                    }
                    // The int cast truncates toward zero: 72.9 shows as "72°" and -3.7 as "-3°".
                    curTemp = (int) data.getCurrentTemp() + "";
                    cur_t.setText(curTemp + "°");

                    if (!isMicro) {
                        tap_t.setVisibility(View.VISIBLE);
                    } else {
                        loc_t.setVisibility(View.GONE);
                        tap_t.setVisibility(View.GONE);
                    }

                    loTemp = (int) data.getLoTemp() + "°";
                    hiTemp = (int) data.getHiTemp() + "°";

                    // With lo 55.2 and hi 70.8 this reads "55° / 70°".
                    hilo_t.setText(loTemp + " / " + hiTemp);

                    // The place name comes from the item's own coordinates, not from the widget's
                    // stored lat and lon.
                    loc = mAct.getLocationString(data.getLatitude(), data.getLongitude());


                    loc_t.setText(loc);

                    // An empty place name replaces the values just shown with the error texts and
                    // arms tap-to-retry.
                    if (StringUtil.isNullOrEmpty(loc)) {
                        showError();
                    }

                    loaded = true;
                }
            }
        });
    }

    private String getIconDrawableName(String icon) {
        // Known names become drawable names without hyphens, such as "clear-day" to "clearday";
        // any other value falls back to "partlycloudyday".
        return icon.equals("clear-day") ? "clearday" :
                (icon.equals("clear-night") ? "clearnight" :
                        (icon.equals("rain") ? "rain" :
                                (icon.equals("snow") ? "snow" :
                                        (icon.equals("sleet") ? "sleet" :
                                                (icon.equals("wind") ? "wind" :
                                                        (icon.equals("fog") ? "fog" : (icon.equals("cloudy") ? "cloudy" :
                                                                (icon.equals("partly-cloudy-day") ? "partlycloudyday" :
                                                                        (icon.equals("partly-cloudy-night") ? "partlycloudynight" :
                                                                                (icon.equals("hail") ? "hail" :
                                                                                        (icon.equals("thunderstorm") ? "thunderstorm" :
                                                                                                (icon.equals("tornado") ? "tornado" : "partlycloudyday"))))))))))));
    }

    /**
     * Called only from code already running on the UI thread: the posted runnable in the error
     * callback and bindData's runnable.
     */
    private void showError() {
        TextView loc_t, hilo_t, tap_t, cur_t;

        loc_t = findViewById(R.id.weather_widget_location);
        hilo_t = findViewById(R.id.weather_widget_hilo);
        tap_t = findViewById(R.id.weather_widget_tap);
        cur_t = findViewById(R.id.weather_widget_current_temp);

        loc_t.setText("Error");
        hilo_t.setText("");
        tap_t.setText("Could not get your location.");
        cur_t.setText("");

        error = true;

    }


    // When first attached to the window, refresh data
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Each attach starts a refresh; if a request is already running, the loading flag makes
        // this call do nothing.
        refreshData();
    }

    @Override
    public void onLocationChanged(double lat, double lon) {
        // A new fix counts only if it moves more than 0.01 degrees on either axis. From 0,0 to
        // 40.44,-79.99 it refreshes, while a move from 40.440 to 40.445 is ignored.
        if (Math.abs(this.lat - lat) > .01 || Math.abs(this.lon - lon) > .01) {
            this.lat = lat;
            this.lon = lon;
            startLoading();
            refreshData();
        }
    }

    @Override
    public void onLocationNotFound() {
        // Even with no fix a refresh runs, and usesDeviceLocation picks whichever coordinates are
        // available.
        refreshData();
    }


    @Override
    public Parcelable onSaveInstanceState() {
        // The state is a Bundle with the parent's state under "superState" and the WeatherItem
        // under "data", which onRestoreInstanceState reads back by the same keys.
        Bundle b = new Bundle();

        b.putParcelable("superState", super.onSaveInstanceState());
        b.putSerializable("data", this.data);


        return b;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // A Bundle is unwrapped, the item is rebound and only the inner parent state goes to
        // super; any other Parcelable is passed on unchanged.
        if (state instanceof Bundle) {
            Bundle b = (Bundle) state;
            this.data = (WeatherItem) b.getSerializable("data");
            bindData();
            state = b.getParcelable("superState");
        }

        super.onRestoreInstanceState(state);
    }
}
