package com.norvario.testutil;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The device's location side as a test sets it: Robolectric's LocationManager shadow holds the GPS
 * fix, and a Geocoder shadow (@Config(shadows = Device.ShadowPlaces.class)) answers the addresses
 * set with place().
 */
public class Device {

    private static final Map<String, Address> places = new HashMap<>();
    private static long moves;

    @Implements(Geocoder.class)
    public static class ShadowPlaces {
        @Implementation
        protected List<Address> getFromLocation(double lat, double lon, int max) {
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

    /** The user answers the app's last permission request. */
    public static void answer(Activity activity, boolean grant) {
        ShadowActivity.PermissionsRequest r = shadowOf(activity).getLastRequestedPermission();
        int[] results = new int[r.requestedPermissions.length];
        for (int i = 0; i < results.length; i++)
            results[i] = grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
        if (grant)
            shadowOf(app()).grantPermissions(r.requestedPermissions);
        activity.onRequestPermissionsResult(r.requestCode, r.requestedPermissions, results);
    }

    private static LocationManager manager() {
        return (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }
}
