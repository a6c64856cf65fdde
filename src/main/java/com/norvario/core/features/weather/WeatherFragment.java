/*
 * Shows a weather screen for either a configured city or the device's last saved location,
 * switched with a two-entry toggle. Choosing a side sets lat and lon, then build() requests the
 * forecast and hands the parsed WeatherItem vector to bind(). bind() sorts items by type into the
 * current-conditions panel, the summary lines, and three RecyclerView lists (hourly, daily,
 * alerts), and switches day or night colors by comparing the clock with the current item's sunrise
 * and sunset. The units field is set while the URL is built and may be replaced by the current
 * item, and every label suffix reads it.
 */
package com.norvario.core.features.weather;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.llollox.androidtoggleswitch.widgets.ToggleSwitch;
import com.norvario.core.R;
import com.norvario.core.base.BaseFragment;
import com.norvario.core.base.CoordinatorActivity;
import com.norvario.core.base.OCVFragment;
import com.norvario.core.dialog.OCVDialog;
import com.norvario.core.models.WeatherItem;
import com.norvario.core.parsers.WeatherParser;
import com.norvario.core.transactions.ReturnDelegate;
import com.norvario.core.utility.OCVArgs;
import com.norvario.core.utility.SerialPair;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Vector;

/**
 * The fields are shared between the request and binding paths. lat and lon must be set before
 * build() runs. units is written by generateWeatherUrl and bind, and read by every label.
 * nightMode is written by bind and read by the adapters and the radar launcher.
 */
public class WeatherFragment extends OCVFragment {
    private String units;
    /**
     * Starts as an empty vector and is replaced wholesale on each successful load, never appended
     * to.
     */
    private Vector<WeatherItem> items = new Vector<>();
    OCVToggleSwitch toggleSwitch;
    String city;
    /**
     * Boxed so that null can mean "no coordinate chosen yet"; onViewInflated tests this to fall
     * back to the city.
     */
    Double lat;
    Double lon;
    boolean nightMode = false;
    /**
     * A pattern with no decimals rounds to whole numbers using DecimalFormat's default half-even
     * mode, so 72.5 becomes "72" and 73.5 becomes "74".
     */
    DecimalFormat tempFormat = new DecimalFormat("#");
    /**
     * Formats epoch times as a 12-hour clock such as "6:42 AM" in the default locale and time
     * zone; shared by the panel and both detail dialogs.
     */
    final SimpleDateFormat sun = new SimpleDateFormat("h:mm a");

    /**
     * The OCVArgs goes into the fragment's bundle under "args". Later reads of "city", "lat" and
     * "lon" expect those keys, with lat and lon as numeric strings.
     */
    public static BaseFragment newInstance(CoordinatorActivity activity, OCVArgs ocvArgs) {
        BaseFragment fragment = new WeatherFragment();
        fragment.setCoordinatorAct(activity);
        Bundle bundle = new Bundle();
        bundle.putSerializable("args", ocvArgs);
        fragment.setArguments(bundle);
        return fragment;
    }

    public WeatherFragment() {
        // The fragment draws its own toolbar view, recolored in bind, rather than the shared one.
        usesToolbar = false;
    }

    @Override
    public void onViewInflated() {
        // Asks for a location first, so that a saved fix may already exist when the Local side is
        // checked below.
        mAct.locationCoordinator.askForLocation();
        city = (String) arguments.get("city");
        toggleSwitch = findViewById(R.id.weather_toggle);

        // Index 0 is the city and index 1 is the device location; both the listener and the
        // startup code depend on this order.
        toggleSwitch.setEntries(Arrays.asList(
                city,
                "Local"
        ));
        toggleSwitch.setOnChangeListener(new ToggleSwitch.OnChangeListener() {
            @Override
            public void onToggleSwitchChanged(int i) {
                mAct.startLoading();
                switch (i) {
                    case 0: //city
                        // Double.valueOf throws NumberFormatException if the stored string isn't
                        // numeric.
                        lat = Double.valueOf((String) arguments.get("lat"));
                        lon = Double.valueOf((String) arguments.get("lon"));
                        break;
                    case 1: //local
                        // A true result means the location permission is held. On false, the
                        // switch is sent back to the city without taking a new coordinate.
                        if (mAct.permissionCoordinator.requestPermissionWithForce(42)) {
                            if (mAct.locationCoordinator.hasSavedLocation()) {
                                lat = mAct.locationCoordinator.getLatLon().first;
                                lon = mAct.locationCoordinator.getLatLon().second;
                            } else {
                                // Without a fix, the switch is moved back to the city, which is
                                // built again.
                                Toast.makeText(getContext(), "Couldn't get your location!", Toast.LENGTH_LONG).show();
                                toggleSwitch.setCheckedPosition(0);
                                break;
                            }
                        } else {
                            toggleSwitch.setCheckedPosition(0);
                            break;
                        }
                }
                // Runs after every branch, including the two that break early, so build() uses
                // whatever lat and lon currently hold.
                build();

            }
        });
        // The "weather_location" preference defaults to true, so a fresh install starts on the
        // Local side.
        if (!mAct.getPreferences().getBoolean("weather_location", true)) {
            toggleSwitch.setCheckedPosition(0);
            lat = Double.valueOf((String) arguments.get("lat"));
            lon = Double.valueOf((String) arguments.get("lon"));
        } else {
            toggleSwitch.setCheckedPosition(1);
            // Mirrors the listener's Local branch. Here, though, a denied permission or a missing
            // fix leaves lat null, which the check below turns into the city's coordinates.
            if (mAct.permissionCoordinator.requestPermissionWithForce(42)) {
                if (mAct.locationCoordinator.hasSavedLocation()) {
                    lat = mAct.locationCoordinator.getLatLon().first;
                    lon = mAct.locationCoordinator.getLatLon().second;
                } else {
                    Toast.makeText(getContext(), "Couldn't get your location!", Toast.LENGTH_LONG).show();
                    toggleSwitch.setCheckedPosition(0);
                }
            }
            else{
                toggleSwitch.setCheckedPosition(0);
            }
            // Without the device's fix the city is shown.
            if (lat == null) {
                lat = Double.valueOf((String) arguments.get("lat"));
                lon = Double.valueOf((String) arguments.get("lon"));
            }
        }
        // The loading indicator is stopped either by bind() on success or by the error callback.
        mAct.startLoading();
        build();
    }

    @Override
    public void setLayoutID() {
        layoutID = R.layout.weather2_frag;
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Reads the app id and a matching hash and timestamp pair from the API coordinator, and places
     * the coordinates as path segments. Double concatenation prints values like 40.7 as "40.7". It
     * also stores the "units" preference (default "auto") into the field, so units is non-null
     * before bind() runs.
     */
    protected String generateWeatherUrl(double lat, double lon) {
        String appID = mAct.apiCoordinator.getAppID();
        Pair<String, Long> hash = mAct.apiCoordinator.getHashAndTime();
        long time1 = hash.second;
        String time1Hash = hash.first;
        units = mAct.getPreferences().getString("units", "auto");
        String source = "https://api.forecast-service.example/forecast/" + lat + "/" + lon + "?units=" + units + "&appID=" + appID + "&hash=" + time1Hash + "&time=" + time1;
        return source;
    }
    /**
     * On success the parsed list replaces items wholesale and the screen is rebound. The error
     * callback stops the loading indicator and shows a message.
     */
    public void build() {
        // lat and lon are unboxed into the double parameters here, so both must be non-null. The
        // parser instance isn't kept; results arrive only through the delegate.
        new WeatherParser(-2, null, null, new ReturnDelegate<Vector<WeatherItem>>() {
            @Override
            public void receive(Vector<WeatherItem> items) {
                WeatherFragment.this.items = items;
                bind();
            }

            @Override
            public void error(String error) {
                mAct.stopLoading();
                Toast.makeText(mAct, "Couldn't load the weather!", Toast.LENGTH_LONG).show();
            }
        }, generateWeatherUrl(lat, lon));
    }

    /**
     * Walks a view tree recursively. Text gets the given color and images get a color filter,
     * except for the alerts title and the radar image. Any ViewGroup other than the alerts list
     * has its non-solid background faded and its children visited. TextView and ImageView are
     * tested before ViewGroup, so the matching excluded views fall through every branch untouched.
     */
    public void overrideColors(View child, int color) {
        if (child instanceof OCVToggleSwitch) {
            // the toggle switch keeps its own colors
        } else if (child instanceof TextView && child.getId() != R.id.weather_alerts_title)
            ((TextView) child).setTextColor(color);
        else if (child instanceof ImageView && child.getId() != R.id.weather_radar_gif)
            ((ImageView) child).setColorFilter(color);
        else if (child instanceof ViewGroup && child.getId() != R.id.weather_alerts) {
            // Solid ColorDrawable backgrounds are skipped so their colors stay as set. Other
            // drawables are mutated first, so the alpha change doesn't spread to other views that
            // share the same drawable state.
            Drawable d = child.getBackground();
            if (d != null && !(d instanceof ColorDrawable)) {
                d = d.mutate();
                // Alpha 50 out of 255 leaves the background about one-fifth opaque. Setting it on
                // a later rebind gives the same result.
                d.setAlpha(50);
                child.setBackground(d);

            }
            for (int i = 0; i < ((ViewGroup) child).getChildCount(); i++)
                overrideColors(((ViewGroup) child).getChildAt(i), color);
        }
    }

    @SuppressLint({"SetTextI18n", "SimpleDateFormat"})
    public void bind() {
        // Stops the indicator started before build(); this runs on each successful load.
        mAct.stopLoading();
        TextView open_radar = findViewById(R.id.weather_open_radar);
        // Values are read at click time, so the radar gets the nightMode, coordinates and side
        // current when it is tapped. With the switch on position 1 the title is "Local Radar";
        // otherwise it is the city name followed by " Radar".
        open_radar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mAct.fragmentCoordinator.newFragment(RadarFragment.newInstance(mAct, new OCVArgs(
                        new SerialPair<>("nightMode", nightMode),
                        new SerialPair<>("lat", lat),
                        new SerialPair<>("lon", lon),
                        new SerialPair<>("title", ((toggleSwitch.checkedPosition != 0) ? "Local" : city) + " Radar")
                )));
            }
        });
        TextView currentTemp = findViewById(R.id.weather_todays_avg);
        TextView todaysLow = findViewById(R.id.weather_todays_low);
        TextView todaysHigh = findViewById(R.id.weather_todays_high);
        TextView todaysSummary = findViewById(R.id.weather_todays_summary);
        TextView todaysDate = findViewById(R.id.weather_todays_date);
        TextView todaysCondition = findViewById(R.id.weather_todays_condition);
        TextView todaysPrecip = findViewById(R.id.weather_todays_precip);
        TextView todaysHumidity = findViewById(R.id.weather_todays_humidity);
        TextView todaysWind = findViewById(R.id.weather_todays_wind);
        TextView todaysSunrise = findViewById(R.id.weather_todays_sunrise);
        TextView todaysSunset = findViewById(R.id.weather_todays_sunset);
        TextView todaysUpdate = findViewById(R.id.weather_todays_update_time);
        TextView morewcurrent = findViewById(R.id.weather_todays_more);
        TextView dailySummary = findViewById(R.id.weather_daily_summary);
        TextView dailyUpdate = findViewById(R.id.weather_daily_update_time);
        TextView hourlySummary = findViewById(R.id.weather_hourly_summary);
        TextView hourlyUpdate = findViewById(R.id.weather_hourly_update_time);
        // Today's weekday, month and day from the device clock, uppercased.
        todaysDate.setText(new SimpleDateFormat("EEEE, MMMM d").format(new Date()).toUpperCase());

        List<WeatherItem> dailyItems = new ArrayList<>();
        List<WeatherItem> hourlyItems = new ArrayList<>();
        List<WeatherItem> alertsItems = new ArrayList<>();
        for (WeatherItem item : items) {
            // A listener is built for every item, but it is attached only in the CURRENT branch,
            // so the dialog shows the current item's details.
            View.OnClickListener openDialog = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    View alert = LayoutInflater.from(mAct).inflate(R.layout.weather2_detail_dialog, null, false);
                    alert.findViewById(R.id.weather_dialog_bg).setBackgroundColor(Color.WHITE);
                    // The dialog title is today's date, not a date taken from the item.
                    OCVDialog.createDialog(mAct, new SimpleDateFormat("EEEE, MMMM dd").format(new Date()), alert);
                    DecimalFormat rounding = new DecimalFormat("#");
                    // Keeps up to four decimals, so 0.01234 is shown as "0.0123".
                    DecimalFormat precip_round = new DecimalFormat("#.####");
                    TextView sunrise = alert.findViewById(R.id.weather_sunrise_time);
                    // Item times are epoch seconds and are multiplied by 1000 to get Date
                    // milliseconds.
                    sunrise.setText(sun.format(new Date(item.getSunriseTime() * 1000)));
                    TextView sunset = alert.findViewById(R.id.weather_sunset_time);
                    sunset.setText(sun.format(new Date(item.getSunsetTime() * 1000)));
                    TextView moonphase = alert.findViewById(R.id.weather_moon_phase);
                    moonphase.setText(getMoonPhase(item.getMoonPhase()));
                    TextView average_percip = alert.findViewById(R.id.weather_avg_precip);
                    // Only units equal to "us" select imperial suffixes; "auto" or any other value
                    // shows metric labels.
                    average_percip.setText(precip_round.format(item.getAveragePrecip()) + ((units.equals("us")) ? " inches/hr" : " mm/hr"));
                    TextView max_percip = alert.findViewById(R.id.weather_max_precip);
                    max_percip.setText(precip_round.format(item.getMaxPrecip()) + ((units.equals("us")) ? " inches/hr" : " mm/hr"));
                    TextView chance_percip = alert.findViewById(R.id.weather_precip_chance);
                    // Fractions are scaled to percentages, so 0.35 is shown as "35%".
                    chance_percip.setText(rounding.format(item.getChanceOfPrecipitation() * 100) + "%");
                    TextView lo = alert.findViewById(R.id.weather_low_detail);
                    lo.setText(item.getLoTemp() + "°" + ((units.equals("us")) ? "F" : "C"));
                    TextView lo_time = alert.findViewById(R.id.weather_lowest);
                    lo_time.setText(sun.format(new Date(item.getLowestTime() * 1000)));
                    TextView hi = alert.findViewById(R.id.weather_high_detail);
                    hi.setText(item.getHiTemp() + "°" + ((units.equals("us")) ? "F" : "C"));
                    TextView hi_time = alert.findViewById(R.id.weather_highest_detail);
                    hi_time.setText(sun.format(new Date(item.getHighestTime() * 1000)));
                    TextView dew = alert.findViewById(R.id.weather_dewpoint);
                    dew.setText(item.getDewPoint() + "°" + ((units.equals("us")) ? "F" : "C"));
                    TextView humidity1 = alert.findViewById(R.id.weather_humidity);
                    humidity1.setText(rounding.format(item.getHumidity() * 100) + "%");
                    TextView avg_wind = alert.findViewById(R.id.weather_avg_wind);
                    avg_wind.setText(convertWindBearing(item.getWindBearing()) + " " + item.getWindSpeed() + ((units.equals("us")) ? " mph" : " m/s"));
                    TextView cloud_cover = alert.findViewById(R.id.weather_cloud_cover);
                    cloud_cover.setText(rounding.format(item.getCloudCover() * 100) + "%");
                    TextView pressure = alert.findViewById(R.id.weather_pressure);
                    pressure.setText(item.getPressure() + ((units.equals("us")) ? " Hg" : " HPa"));
                    TextView ozone = alert.findViewById(R.id.weather_ozone);
                    ozone.setText(item.getOzone() + " ppb");

                }
            };
            // The branches are tested in order and each item takes the first type it matches.
            // Items matching none are skipped.
            if (item.getType() == WeatherItem.CURRENT) {
                // Compares now, in epoch seconds, against sunrise and sunset, with both ends
                // included. With sunrise 1000, sunset 5000 and now 3000, the light theme applies;
                // at 5001 the dark theme does.
                if (System.currentTimeMillis() / 1000 >= item.getSunriseTime() && (System.currentTimeMillis() / 1000 <= item.getSunsetTime())) {
                    // Recolors before setting the background, because overrideColors touches only
                    // non-solid backgrounds; the solid color set next is applied directly.
                    overrideColors(findViewById(R.id.weather_background), Color.BLACK);
                    findViewById(R.id.weather_background).setBackgroundColor(getResources().getColor(R.color.white));
                    findViewById(R.id.weather_toolbar).setBackgroundColor(CoordinatorActivity.appColor);
                    nightMode = false;
                } else {
                    overrideColors(findViewById(R.id.weather_background), Color.WHITE);
                    findViewById(R.id.weather_background).setBackgroundColor(Color.parseColor("#212121"));
                    findViewById(R.id.weather_toolbar).setBackgroundColor(CoordinatorActivity.appColor);
                    nightMode = true;
                }
                // The response's units override the "auto" preference, so later labels and
                // click-time dialogs show the units actually returned.
                if (item.getUnits() != null) {
                    units = item.getUnits();
                }
                todaysHigh.setText(tempFormat.format(item.getHiTemp()));
                todaysLow.setText(tempFormat.format(item.getLoTemp()));
                findViewById(R.id.weather_line_1).setOnClickListener(openDialog);
                findViewById(R.id.weather_line_2).setOnClickListener(openDialog);
                todaysHumidity.setText(tempFormat.format(item.getHumidity() * 100) + "%");
                todaysPrecip.setText(tempFormat.format(item.getChanceOfPrecipitation() * 100) + "%");
                todaysSummary.setText(item.getSummary_current());
                todaysCondition.setText(getCondition(item.getIcon()).toUpperCase());
                todaysSunrise.setText(sun.format(new Date(item.getSunriseTime() * 1000)));
                todaysSunset.setText(sun.format(new Date(item.getSunsetTime() * 1000)));
                currentTemp.setText(tempFormat.format(item.getCurrentTemp()) + "°" + ((units.equals("us")) ? "F" : "C"));
                // Wind uses half-up rounding, unlike tempFormat, so 2.5 is shown as "3".
                todaysWind.setText((new BigDecimal(item.getWindSpeed()).setScale(0, RoundingMode.HALF_UP).toString() + ((units.equals("us")) ? " mph " : " m/s ") + convertWindBearing(item.getWindBearing())));
                // The same last-updated timestamp is written to all three sections.
                todaysUpdate.setText("Last Updated: " + new SimpleDateFormat("M/dd/yyyy hh:mm aa").format(new Date(item.getLastUpdated() * 1000)));
                dailyUpdate.setText("Last Updated: " + new SimpleDateFormat("M/dd/yyyy hh:mm aa").format(new Date(item.getLastUpdated() * 1000)));
                hourlyUpdate.setText("Last Updated: " + new SimpleDateFormat("M/dd/yyyy hh:mm aa").format(new Date(item.getLastUpdated() * 1000)));
            } else if (item.getType() == WeatherItem.HOURLY * 4) {
                hourlySummary.setText(item.getSummary());
            } else if (item.getType() == WeatherItem.FORECAST * 6) {
                dailySummary.setText(item.getSummary());
            } else if (item.getType() == WeatherItem.HOURLY) {
                hourlyItems.add(item);
            } else if (item.getType() == WeatherItem.FORECAST) {
                dailyItems.add(item);
            } else if (item.getType() == WeatherItem.ALERTS) {
                alertsItems.add(item);
            }
        }
        // With no alerts the header is hidden, and the empty list below shows nothing.
        if (alertsItems.size() == 0) {
            findViewById(R.id.weather_alerts_title).setVisibility(View.GONE);
        }
        RecyclerView daily = findViewById(R.id.weather_daily_recycler);
        RecyclerView hourly = findViewById(R.id.weather_hourly_recycler);
        RecyclerView alerts = findViewById(R.id.weather_alerts);
        alerts.setLayoutManager(new LinearLayoutManager(mAct));
        RecyclerView.Adapter alertsAdapter = new RecyclerView.Adapter<AlertViewHolder>() {
            @NonNull
            @Override
            public AlertViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                View v = LayoutInflater.from(mAct).inflate(R.layout.weather2_alert, parent, false);
                return new AlertViewHolder(v);
            }

            @Override
            public void onBindViewHolder(@NonNull AlertViewHolder holder, int position) {
                // The click handler below re-reads the position when tapped rather than capturing
                // this one.
                holder.title.setText(alertsItems.get(position).getAlertsTitle());
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        View alert = LayoutInflater.from(mAct).inflate(R.layout.weather2_alert_dialog, null, false);
                        alert.findViewById(R.id.weather_dialog_bg).setBackgroundColor(Color.WHITE);
                        // Title, description and date all come from the item at the holder's
                        // position at click time.
                        OCVDialog.createDialog(mAct, alertsItems.get(holder.getAdapterPosition()).getAlertsTitle(), alert);
                        TextView description = alert.findViewById(R.id.weather_alert_description);
                        // Lets a long alert description scroll inside the dialog.
                        description.setMovementMethod(new ScrollingMovementMethod());
                        description.setText(alertsItems.get(holder.getAdapterPosition()).getAlertsDescription());
                        TextView date = alert.findViewById(R.id.weather_alert_date);
                        date.setText(alertsItems.get(holder.getAdapterPosition()).getAlertsDate());
                    }
                });
            }


            @Override
            public int getItemCount() {
                return alertsItems.size();
            }
        };
        alerts.setAdapter(alertsAdapter);
        // Keeps the first 24 hourly rows. With fewer than 24, subList throws
        // IndexOutOfBoundsException, which is ignored, so all rows stay: 48 rows become 24, and 10
        // rows stay 10.
        try {
            hourlyItems = hourlyItems.subList(0, 24);
        } catch (Exception ignored) {

        }
        // An effectively final copy, because the anonymous adapter can't capture hourlyItems after
        // it was reassigned.
        List<WeatherItem> finalHourlyItems = hourlyItems;
        hourly.setAdapter(new RecyclerView.Adapter<HourlyViewHolder>() {
            @NonNull
            @Override
            public HourlyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                View v = LayoutInflater.from(getActivity()).inflate(R.layout.weather2_hourly, parent, false);
                return new HourlyViewHolder(v);
            }

            @SuppressLint({"SetTextI18n", "SimpleDateFormat"})
            @Override
            public void onBindViewHolder(@NonNull HourlyViewHolder holder, int position) {
                WeatherItem item = finalHourlyItems.get(position);
                // Only night mode recolors rows; in day mode rows keep their layout colors.
                if (nightMode) {
                    overrideColors(holder.itemView, Color.WHITE);
                }
                DecimalFormat format = new DecimalFormat("#");
                holder.temp.setText(format.format(item.getHourTemp()) + "°" + ((units.equals("us")) ? "F" : "C"));
                holder.precip.setText(format.format(item.getChanceOfPrecipitation() * 100) + "%");
                holder.time.setText(new SimpleDateFormat("h a").format(new Date(item.getDateTime())));
                // Looks up the icon resource by its computed name in this package. Both calls pass
                // false, so "_small" is never appended.
                int drawableID = getResources().getIdentifier(getIconDrawableName(item.getIcon(), false), "drawable", getActivity().getPackageName());
                holder.icon.setImageDrawable(getResources().getDrawable(drawableID));
            }

            @Override
            public int getItemCount() {
                return finalHourlyItems.size();
            }
        });
        daily.setAdapter(new RecyclerView.Adapter<DailyViewHolder>() {
            @NonNull
            @Override
            public DailyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                View v = LayoutInflater.from(getActivity()).inflate(R.layout.weather2_daily, parent, false);
                return new DailyViewHolder(v);
            }

            @Override
            public void onBindViewHolder(@NonNull DailyViewHolder holder, int position) {
                WeatherItem item = dailyItems.get(position);
                SimpleDateFormat day = new SimpleDateFormat("EEE");
                SimpleDateFormat date = new SimpleDateFormat("M/dd");
                if (nightMode) {
                    overrideColors(holder.itemView, Color.WHITE);
                }
                // Daily item times are epoch seconds, converted to milliseconds for the weekday
                // and month/day labels.
                holder.day.setText(day.format(new Date(item.getDateTime() * 1000)).toUpperCase());
                holder.date.setText(date.format(new Date(item.getDateTime() * 1000)));
                int drawableID = getResources().getIdentifier(getIconDrawableName(item.getIcon(), false), "drawable", getActivity().getPackageName());
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @SuppressLint({"SetTextI18n", "SimpleDateFormat"})
                    @Override
                    public void onClick(View v) {
                        View alert = LayoutInflater.from(mAct).inflate(R.layout.weather2_detail_dialog, null, false);
                        alert.findViewById(R.id.weather_dialog_bg).setBackgroundColor(Color.WHITE);
                        // Unlike the current-conditions dialog, the title here is the forecast
                        // day's own date. The long value is passed straight to format, which
                        // treats a Number as epoch milliseconds.
                        OCVDialog.createDialog(mAct, new SimpleDateFormat("EEEE, MMMM dd").format(item.getDateTime() * 1000), alert);
                        DecimalFormat rounding = new DecimalFormat("#");
                        DecimalFormat precip_round = new DecimalFormat("#.####");
                        TextView sunrise = alert.findViewById(R.id.weather_sunrise_time);
                        sunrise.setText(sun.format(new Date(item.getSunriseTime()*1000)));
                        TextView sunset = alert.findViewById(R.id.weather_sunset_time);
                        sunset.setText(sun.format(new Date(item.getSunsetTime()*1000)));
                        TextView moonphase = alert.findViewById(R.id.weather_moon_phase);
                        moonphase.setText(getMoonPhase(item.getMoonPhase()));
                        TextView average_percip = alert.findViewById(R.id.weather_avg_precip);
                        average_percip.setText(precip_round.format(item.getAveragePrecip()) + ((units.equals("us")) ? " inches/hr" : " mm/hr"));
                        TextView max_percip = alert.findViewById(R.id.weather_max_precip);
                        max_percip.setText(precip_round.format(item.getMaxPrecip()) + ((units.equals("us")) ? " inches/hr" : " mm/hr"));
                        TextView chance_percip = alert.findViewById(R.id.weather_precip_chance);
                        chance_percip.setText(rounding.format(item.getChanceOfPrecipitation() * 100) + "%");
                        TextView lo = alert.findViewById(R.id.weather_low_detail);
                        lo.setText(item.getLoTemp()+"°" + ((units.equals("us")) ? "F" : "C"));
                        TextView lo_time = alert.findViewById(R.id.weather_lowest);
                        lo_time.setText(sun.format(new Date(item.getLowestTime()*1000)));
                        TextView hi = alert.findViewById(R.id.weather_high_detail);
                        hi.setText(item.getHiTemp()+"°" + ((units.equals("us")) ? "F" : "C"));
                        TextView hi_time = alert.findViewById(R.id.weather_highest_detail);
                        hi_time.setText(sun.format(new Date(item.getHighestTime()*1000)));
                        TextView dew = alert.findViewById(R.id.weather_dewpoint);
                        dew.setText(item.getDewPoint()+"°" + ((units.equals("us")) ? "F" : "C"));
                        TextView humidity = alert.findViewById(R.id.weather_humidity);
                        humidity.setText(rounding.format(item.getHumidity()*100)+"%");
                        TextView avg_wind = alert.findViewById(R.id.weather_avg_wind);
                        avg_wind.setText(convertWindBearing(item.getWindBearing())+" "+item.getWindSpeed()+((units.equals("us")) ? " mph" : " m/s"));
                        TextView cloud_cover= alert.findViewById(R.id.weather_cloud_cover);
                        cloud_cover.setText(rounding.format(item.getCloudCover()*100)+"%");
                        TextView pressure =alert.findViewById(R.id.weather_pressure);
                        pressure.setText(item.getPressure()+((units.equals("us")) ? " Hg" : " HPa"));
                        TextView ozone = alert.findViewById(R.id.weather_ozone);
                        ozone.setText(item.getOzone()+" ppb");

                    }
                });
                holder.icon.setImageDrawable(getResources().getDrawable(drawableID));
                DecimalFormat format = new DecimalFormat("#");
                // The daily row shows the high as its main temperature and the low beside it, both
                // rounded by the "#" pattern.
                holder.temp.setText(format.format(item.getHiTemp()) + "°" + ((units.equals("us")) ? "F" : "C"));
                holder.low.setText(format.format(item.getLoTemp()) + "°" + ((units.equals("us")) ? "F" : "C"));
                holder.precip.setText(format.format(item.getChanceOfPrecipitation() * 100) + "%");
            }

            @Override
            public int getItemCount() {
                return dailyItems.size();
            }
        });
    }

    /**
     * Caches the four child views of an hourly row once, so binding does no lookups.
     */
    private class HourlyViewHolder extends RecyclerView.ViewHolder {
        TextView time;
        TextView temp;
        TextView precip;
        ImageView icon;

        public HourlyViewHolder(View child) {
            super(child);
            time = child.findViewById(R.id.weather_hourly_time);
            temp = child.findViewById(R.id.weather_hourly_temp);
            precip = child.findViewById(R.id.weather_hourly_precip);
            icon = child.findViewById(R.id.weather_hourly_icon);
        }
    }

    /**
     * Caches the six child views of a daily row once, so binding does no lookups.
     */
    private class DailyViewHolder extends RecyclerView.ViewHolder {
        TextView day;
        TextView date;
        TextView temp;
        TextView low;
        TextView precip;
        ImageView icon;

        public DailyViewHolder(View child) {
            super(child);
            day = child.findViewById(R.id.weather_daily_day);
            date = child.findViewById(R.id.weather_daily_date);
            temp = child.findViewById(R.id.weather_daily_temp);
            low = child.findViewById(R.id.weather_daily_lowtemp);
            precip = child.findViewById(R.id.weather_daily_precip);
            icon = child.findViewById(R.id.weather_daily_icon);
        }
    }

    /**
     * Holds only the title; the description and date are loaded into the dialog when the row is
     * tapped.
     */
    private class AlertViewHolder extends RecyclerView.ViewHolder {
        TextView title;

        public AlertViewHolder(View child) {
            super(child);
            title = child.findViewById(R.id.weather_alert_title);
        }
    }

    /**
     * Turns a hyphenated condition code into a drawable name by dropping the hyphens, for example
     * "partly-cloudy-night" becomes "partlycloudynight". Unknown codes fall back to
     * "partlycloudyday". With is_small true, "_small" is appended.
     */
    private String getIconDrawableName(String icon, boolean is_small) {
        String buf;
        if (icon.equals("clear-day")) {
            buf = "clearday";
        } else if (icon.equals("clear-night")) {
            buf = "clearnight";
        } else if (icon.equals("rain")) {
            buf = "rain";
        } else if (icon.equals("snow")) {
            buf = "snow";
        } else if (icon.equals("sleet")) {
            buf = "sleet";
        } else if (icon.equals("wind")) {
            buf = "wind";
        } else if (icon.equals("fog")) {
            buf = "fog";
        } else if (icon.equals("cloudy")) {
            buf = "cloudy";
        } else if (icon.equals("partly-cloudy-day")) {
            buf = "partlycloudyday";
        } else if (icon.equals("partly-cloudy-night")) {
            buf = "partlycloudynight";
        } else if (icon.equals("hail")) {
            buf = "hail";
        } else if (icon.equals("thunderstorm")) {
            buf = "thunderstorm";
        } else if (icon.equals("tornado")) {
            buf = "tornado";
        } else {
            buf = "partlycloudyday";
        }
        return (is_small) ? buf + "_small" : buf;
    }

    /**
     * Gives a readable label for the same condition codes. Day and night variants share one label,
     * so "clear-night" also reads "Sunny", and unknown codes read "Partly Cloudy".
     */
    public String getCondition(String icon) {
        switch (icon) {
            case "clear-day":
            case "clear-night":
                return "Sunny";
            case "rain":
                return "Rainy";
            case "snow":
                return "Snowy";
            case "sleet":
                return "Wintery Mix";
            case "wind":
                return "Windy";
            case "fog":
                return "Foggy";
            case "cloudy":
                return "Cloudy";
            case "partly-cloudy-day":
            case "partly-cloudy-night":
                return "Partly Cloudy";
            case "hail":
                return "Hail";
            case "thunderstorm":
                return "Thunderstorms";
            case "tornado":
                return "Tornado";
            default:
                return "Partly Cloudy";
        }
    }

    /**
     * Splits the circle into eight 45-degree sectors centred on the compass points. The int
     * bearing is compared with half-degree edges, so 22 gives "N", 23 gives "NE", 200 gives "S"
     * and 203 gives "SW". Values from 338 to 359, as well as negative or 360-plus inputs, reach
     * the final branch and return "N".
     */
    private String convertWindBearing(int bearing) {
        if (bearing >= 0 && bearing < 22.5) {
            return "N";
        } else if (bearing >= 22.5 && bearing < 67.5) {
            return "NE";
        } else if (bearing >= 67.5 && bearing < 112.5) {
            return "E";
        } else if (bearing >= 112.5 && bearing < 157.5) {
            return "SE";
        } else if (bearing >= 157.5 && bearing < 202.5) {
            return "S";
        } else if (bearing >= 202.5 && bearing < 247.5) {
            return "SW";
        } else if (bearing >= 247.5 && bearing < 292.5) {
            return "W";
        } else if (bearing >= 292.5 && bearing < 337.5) {
            return "NW";
        } else {
            return "N";
        }
    }

    /**
     * Exact values 0, .25, .5 and .75 name the principal phases, and the open ranges between them
     * give the crescent and gibbous names. For example, 0.3 gives "Waxing Gibbous Moon", and
     * anything above .75, including 1.0, gives "Waning Crescent Moon".
     */
    private String getMoonPhase(double moonPhase) {
        if (moonPhase == 0) {
            return "New Moon";
        } else if (moonPhase > 0 && moonPhase < .25) {
            return "Waxing Crescent Moon";
        } else if (moonPhase == .25) {
            return "First Quarter Moon";
        } else if (moonPhase > .25 && moonPhase < .5) {
            return "Waxing Gibbous Moon";
        } else if (moonPhase == .5) {
            return "Full Moon";
        } else if (moonPhase > .5 && moonPhase < .75) {
            return "Waning Gibbous Moon";
        } else if (moonPhase == .75) {
            return "Last Quarter Moon";
        } else if (moonPhase > .75) {
            return "Waning Crescent Moon";
        }
        // Reached only for negative inputs or NaN, which match no branch.
        return "";
    }
}
