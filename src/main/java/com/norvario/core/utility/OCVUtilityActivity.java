package com.norvario.core.utility;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Geocoder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.ColorInt;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.google.android.material.snackbar.Snackbar;
import com.norvario.core.R;
import com.norvario.core.base.CoordinatorActivity;
import com.norvario.core.error.OCVLog;

import java.util.List;
import java.util.Locale;

/**
 * Small helpers every screen reaches through the activity: preferences, messages, colours,
 * sharing and formatting.
 */
public class OCVUtilityActivity extends AppCompatActivity {

    /** The app's preferences file, the same one the services and the log use. */
    public SharedPreferences getPreferences() {
        return getSharedPreferences("prefs", Context.MODE_PRIVATE);
    }

    public boolean isNullOrEmpty(String s) {
        return s == null || s.isEmpty();
    }

    /** True when a service of this class is running in this app. */
    public boolean checkService(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        if (manager == null) return false;
        for (ActivityManager.RunningServiceInfo info : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(info.service.getClassName())) return true;
        }
        return false;
    }

    public void displayToast(final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(OCVUtilityActivity.this, message, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Shows message in a snackbar; a package adds its action and hears a dismissal other than by it.
     */
    public void displaySnackbar(final String message, @Nullable final OCVSnackbarPackage pack) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Snackbar bar = Snackbar.make(findViewById(android.R.id.content), message, Snackbar.LENGTH_LONG);
                if (pack != null) {
                    bar.setAction(pack.getResID() != -1 ? getString(pack.getResID()) : pack.getText(), pack.getAction());
                    bar.addCallback(new Snackbar.Callback() {
                        @Override
                        public void onDismissed(Snackbar snackbar, int event) {
                            if (event != DISMISS_EVENT_ACTION) pack.onDismiss();
                        }
                    });
                }
                bar.show();
            }
        });
    }

    /** The app colour; before one is set, the appcolor resource. */
    @ColorInt
    private int getAppColor() {
        return CoordinatorActivity.appColor == -54 ? ContextCompat.getColor(this, R.color.appcolor) : CoordinatorActivity.appColor;
    }

    public void updateBGToAppColor(View view) {
        overrideBackgroundColor(view, getAppColor());
    }

    /**
     * Colours view's background, keeping the shape of a background drawable it already has.
     */
    public void overrideBackgroundColor(View view, @ColorInt int color) {
        if (view == null) return;
        Drawable background = view.getBackground();
        if (background != null) background.mutate().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        else view.setBackgroundColor(color);
    }

    /**
     * Gives every text in view's tree the colour, and tints every image with it.
     */
    public void overrideTextAndImageColors(View view, @ColorInt int color) {
        if (view instanceof TextView) ((TextView) view).setTextColor(color);
        else if (view instanceof ImageView) ((ImageView) view).setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                overrideTextAndImageColors(((ViewGroup) view).getChildAt(i), color);
            }
        }
    }

    public void share(String text) {
        share(null, text);
    }

    /**
     * Opens the share sheet with text, and subject when given.
     */
    public void share(@Nullable String subject, String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        if (subject != null) intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        startActivity(Intent.createChooser(intent, "Share"));
    }

    /** dp in pixels on this screen. */
    public int getDP(int dp) {
        return Math.round(dp * getResources().getDisplayMetrics().density);
    }

    /**
     * How long ago epochSeconds was: "Just now" within a minute, else minutes, hours or days
     * (the caller adds "ago").
     */
    public String getTimeDifference(long epochSeconds) {
        long seconds = Math.max(0, System.currentTimeMillis() / 1000L - epochSeconds);
        if (seconds < 60) return "Just now";
        long[] sizes = {86400, 3600, 60};
        String[] names = {"day", "hour", "minute"};
        for (int i = 0; i < sizes.length; i++) {
            long n = seconds / sizes[i];
            if (n > 0) return n + " " + names[i] + (n == 1 ? "" : "s");
        }
        return "Just now";
    }

    /**
     * The place at lat, lon as "City, State"; empty when it can't be found.
     */
    public String getLocationString(double lat, double lon) {
        try {
            List<Address> addresses = new Geocoder(this, Locale.getDefault()).getFromLocation(lat, lon, 1);
            if (addresses == null || addresses.isEmpty()) return "";
            Address a = addresses.get(0);
            String city = a.getLocality() != null ? a.getLocality() : a.getSubAdminArea();
            if (city == null) return a.getAdminArea() == null ? "" : a.getAdminArea();
            return a.getAdminArea() == null ? city : city + ", " + a.getAdminArea();
        } catch (Exception e) {
            OCVLog.d("OCV - Error", "No place found at " + lat + ", " + lon);
            return "";
        }
    }
}
