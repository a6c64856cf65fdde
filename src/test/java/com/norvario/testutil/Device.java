package com.norvario.testutil;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityThread;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.Process;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The device's location side as a test sets it: Robolectric's LocationManager shadow holds the GPS
 * fix, and a Geocoder shadow (@Config(shadows = Device.ShadowPlaces.class)) answers the addresses
 * set with place(); answer() plays the system's permission dialog.
 */
public class Device {

    private static final Map<String, Address> places = new HashMap<>();
    private static long moves;
    /** Whether the latest address lookup ran on the main thread. */
    public static boolean lookedUpOnMain;

    @Implements(Geocoder.class)
    public static class ShadowPlaces {
        @Implementation
        protected List<Address> getFromLocation(double lat, double lon, int max) {
            lookedUpOnMain = Looper.myLooper() == Looper.getMainLooper();
            Address a = places.get(String.format(Locale.US, "%.2f,%.2f", lat, lon));
            return a == null ? Collections.<Address>emptyList() : Collections.singletonList(a);
        }
    }

    public static void place(double lat, double lon, String line, String city, String state) {
        Address a = new Address(Locale.US);
        a.setAddressLine(0, line);
        a.setLocality(city);
        a.setAdminArea(state);
        places.put(String.format(Locale.US, "%.2f,%.2f", lat, lon), a);
    }

    public static void grantLocation() {
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /** The main screen asks for storage at its start; granted beforehand, the app's first location request goes out. */
    public static void grantStorage() {
        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /** GPS on; the device is at lat, lon (listeners hear the move). */
    public static void at(double lat, double lon) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lon);
        l.setTime(System.currentTimeMillis() + 60000 * ++moves);
        shadowOf(manager()).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(manager()).setLastKnownLocation(LocationManager.GPS_PROVIDER, l);
        shadowOf(manager()).simulateLocation(l);
    }

    /** GPS on without any fix yet, or off. */
    public static void gps(boolean on) {
        shadowOf(manager()).setProviderEnabled(LocationManager.GPS_PROVIDER, on);
    }

    /**
     * The permission request the activity waits on (the latest it started; Android cancels one made
     * while another waits), or null when none waits.
     */
    public static ShadowActivity.IntentForResult waiting(Activity activity) {
        if (!(Boolean) ReflectionHelpers.getField(activity, "mHasCurrentPermissionsRequest"))
            return null;
        List<ShadowActivity.IntentForResult> started = started();
        for (int i = started.size() - 1; i >= 0; i--)
            if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(started.get(i).intent.getAction()))
                return started.get(i);
        return null;
    }

    /** Whether a request waits whose every permission the user refused twice, which Android answers itself. */
    public static boolean refusedForGood(Activity activity) {
        ShadowActivity.IntentForResult r = waiting(activity);
        if (r == null)
            return false;
        for (String name : r.intent.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES))
            if (!fixed(name))
                return false;
        return true;
    }

    /**
     * The user answers the request the activity waits on, and the activity hears it through its own
     * result dispatch, as from Android. A refused permission shows its rationale after the first
     * refusal; after the second Android no longer asks for it and keeps answering it refused.
     */
    public static void answer(Activity activity, boolean grant) {
        ShadowActivity.IntentForResult r = waiting(activity);
        String[] names = r.intent.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        int[] results = new int[names.length];
        PackageManager pm = app().getPackageManager();
        for (int i = 0; i < results.length; i++) {
            boolean fixed = fixed(names[i]);
            results[i] = grant && !fixed ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
            if (results[i] == PackageManager.PERMISSION_GRANTED)
                shadowOf(app()).grantPermissions(names[i]);
            else if (!fixed) {
                boolean again = pm.shouldShowRequestPermissionRationale(names[i]);
                shadowOf(pm).setShouldShowRequestPermissionRationale(names[i], !again);
                if (again)
                    pm.updatePermissionFlags(names[i], app().getPackageName(), PackageManager.FLAG_PERMISSION_USER_FIXED,
                            PackageManager.FLAG_PERMISSION_USER_FIXED, Process.myUserHandle());
            }
        }
        Intent answer = new Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results);
        shadowOf(activity).receiveResult(r.intent, Activity.RESULT_OK, answer);
        started().remove(r);
    }

    /** The activities the app started for a result and nothing answered yet, the latest last (Robolectric's record). */
    static List<ShadowActivity.IntentForResult> started() {
        return ReflectionHelpers.getField(Shadow.extract(((ActivityThread) RuntimeEnvironment.getActivityThread()).getInstrumentation()),
                "startedActivitiesForResults");
    }

    /** Whether the user refused permission twice, so that Android no longer asks for it. */
    private static boolean fixed(String permission) {
        return (app().getPackageManager().getPermissionFlags(permission, app().getPackageName(), Process.myUserHandle())
                & PackageManager.FLAG_PERMISSION_USER_FIXED) != 0;
    }

    /** The device's location manager, whose shadow holds the providers and fixes a test sets. */
    public static LocationManager manager() {
        return (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }
}
