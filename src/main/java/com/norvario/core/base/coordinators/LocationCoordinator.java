package com.norvario.core.base.coordinators;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.IntentSender;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.util.Pair;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.norvario.core.base.Coordinator;
import com.norvario.core.base.CoordinatorActivity;
import com.norvario.core.error.OCVLog;
import com.norvario.core.transactions.Delegate;
import com.norvario.core.transactions.LocationUpdateDelegate;
import com.norvario.core.transactions.MainLifecycleDelegate;
import com.norvario.core.utility.OCVSnackbarPackage;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * This class is used to manage finding the user's current location. It does this by interacting
 * with two different services, Mainly Google Play Services. If we can find this we use the Fused
 * Location Providers. Otherwise, we will manually scan through each of the different location
 * providers the user has on the device and use any of them with the permission granted.
 */
public class LocationCoordinator extends Coordinator implements MainLifecycleDelegate {

    /** The client used to request the last known location. */
    private FusedLocationProviderClient mFusedLocationClient;

    /** A flag that is set if we have asked for this user's location via permission check */
    private boolean asked = false;

    /** Used to tell if the user has been prompted and denied location access or if it is disabled. */
    private boolean error = false;

    /** The last know latitude location. */
    private double lat = 0D;

    /** The last known longitude location. */
    private double lon = 0D;

    /** Used to tell if this is already looping through the updates. */
    private volatile boolean iterating = false;

    /** The LocationManager to use as our pre Google Play Services location manager. */
    private LocationManager manager;

    /** The listener registered with the LocationManager providers. */
    private LocationListener listener;

    /** The list of delegates to update when our information about the user's location changes. */
    private Set<LocationUpdateDelegate> updates = new HashSet<>();

    /**
     * Used to create a new location coordinator for this activity.
     *
     * @param activity The activity using this coordinator.
     */
    public LocationCoordinator(@NonNull CoordinatorActivity activity) {
        super(activity);
        manager = (LocationManager) mAct.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * Begins the location listener process. After checking permissions this manually scans
     * each of the enabled Location Providers available.
     */
    @SuppressLint("MissingPermission")
    public void getLocation() {
        // Proceeds if either permission request, 42 or 41, returns true, whereas askForLocation
        // needs both.
        if (mAct.permissionCoordinator.requestPermission(42) || mAct.permissionCoordinator.requestPermission(41)) {
            List<String> providers = manager.getProviders(true);
            // Registers a shared listener with each enabled provider, with updates at most every 1000 ms and
            // no minimum distance.
            for (String provider : providers) {
                // requestLocationUpdates without a Looper argument needs a calling thread that has
                // one, so registration is posted to the UI thread.
                mAct.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        manager.requestLocationUpdates(
                                provider,
                                1000L,
                                0.0f,
                                listener != null ? listener : (listener = new LocationListener() {
                                    @Override
                                    public void onLocationChanged(Location location) {
                                        if (location != null) {
                                            lat = location.getLatitude();
                                            lon = location.getLongitude();

                                            // The flag marks that `updates` is being walked.
                                            // addLocationUpdateDelegate and removeDelegate wait
                                            // while it is set, since changing a HashSet
                                            // mid-iteration throws
                                            // ConcurrentModificationException.
                                            iterating = true;
                                            for (LocationUpdateDelegate _delegate : updates) {
                                                _delegate.onLocationChanged(location.getLatitude(), location.getLongitude());
                                            }
                                            iterating = false;

                                        }
                                    }

                                    @Override
                                    public void onStatusChanged(String provider, int status, Bundle extras) {

                                    }

                                    @Override
                                    public void onProviderEnabled(String provider) {

                                    }

                                    @Override
                                    public void onProviderDisabled(String provider) {

                                    }
                                })
                        );

                        // The last known fix is delivered at once, without waiting for the first
                        // update, and is saved as lat/lon.
                        Location location = manager.getLastKnownLocation(provider);
                        if (location != null) {
                            iterating = true;
                            for (LocationUpdateDelegate _delegate : updates) {
                                _delegate.onLocationChanged(location.getLatitude(), location.getLongitude());
                            }
                            lat = location.getLatitude();
                            lon = location.getLongitude();
                        }
                        iterating = false;
                    }
                });
            }
        }
    }

    /**
     * This requests the last location our user was at. The asked flag is set while
     * the request is in progress.
     */
    @SuppressLint("MissingPermission")
    private void getLastLocation() {
        // While this is set, askForLocation starts no new request. It is cleared when the success
        // or failure callback runs.
        // Without Play services the LocationManager providers stand in, as for a fused call with no fix.
        if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(mAct) != ConnectionResult.SUCCESS) {
            if (locationEnabled()) getLocation();
            else {
                locationNotEnabled();
                for (LocationUpdateDelegate delegate : updates) delegate.onLocationNotFound();
            }
            return;
        }
        asked = true;
        // mFusedLocationClient is created in onCreate, so this must not run before it.
        mFusedLocationClient.getLastLocation().addOnSuccessListener(new OnSuccessListener<Location>() {
            @Override
            public void onSuccess(Location location) {
                asked = false;
                if (location != null) {
                    lat = location.getLatitude();
                    lon = location.getLongitude();
                }
                try {
                    for (LocationUpdateDelegate delegate : updates) {
                        if (delegate != null) {
                            // Handled per delegate. With no fix and location off, each delegate gets
                            // onLocationNotFound. With location on but no fix, it falls back to the
                            // LocationManager providers.
                            if (location != null) {

                                delegate.onLocationChanged(location.getLatitude(), location.getLongitude());

                            } else if (!locationEnabled()) {
                                locationNotEnabled();
                                delegate.onLocationNotFound();
                            } else {
                                getLocation();
                            }
                        }
                    }
                } catch (Exception ex) {
                    // An exception from any delegate is logged and skips the delegates not yet
                    // notified.
                    OCVLog.d("OCV - Error", ex.getMessage());
                }
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                asked = false;
            }
        });
    }

    /**
     * Used to alert the user about some type of location related error.
     */
    @SuppressWarnings("WeakerAccess")
    public void locationNotEnabled() {
        // error becomes true after the first settings prompt, and from then on this snackbar is
        // never shown.
        if (!error) {
            mAct.displaySnackbar("Can't access your current location.", new OCVSnackbarPackage("TURN ON", new Delegate() {
                @Override
                public void execute() {
                    mAct.locationCoordinator.promptForLocationService();
                }
            }));
        }
    }

    /**
     * @return Returns True if location is enabled, False otherwise using pre Google Play
     * Services technology.
     */
    public boolean locationEnabled() {
        // Both the GPS and network providers are checked; either one enabled counts as enabled.
        return manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    /**
     * This adds a new LocationUpdateDelegate to the list of Delegates to call when our system
     * has new location information. This will also run a Handler that will attempt to see if
     * we are iterating and currently increasing and updating list of Delegates.
     *
     * @param delegate The new Delegate to add to out Set.
     */
    public boolean addLocationUpdateDelegate(final LocationUpdateDelegate delegate) {
        // new Handler() binds to the calling thread's Looper, so the caller must be on a thread
        // that has one.
        final Handler handler = new Handler();
        final int delay = 200;

        handler.postDelayed(new Runnable() {
            public void run() {
                if (Looper.myLooper() != Looper.getMainLooper()) {
                    android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
                }

                // While delegates are being notified, the add is retried every 200 ms until the
                // iteration ends.
                if (!iterating) {
                    updates.add(delegate);
                } else {
                    handler.postDelayed(this, delay);
                }
            }
        }, delay);

        // This is evaluated before the posted add runs. It is true when the delegate was not
        // already in the set.
        return !updates.contains(delegate);
    }

    /**
     * Prompts the user to enable location services. It does this using Google Play Services
     * modal interface.
     */
    private void promptForLocationService() {
        // Runs at most once per coordinator. error stays true afterwards, which also silences
        // locationNotEnabled.
        if (!error) {
            error = true;

            GoogleApiClient mGoogleApiClient = new GoogleApiClient.Builder(mAct)
                    .addApi(LocationServices.API)
                    .build();
            mGoogleApiClient.connect();

            LocationRequest locationRequest = LocationRequest.create();
            locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
            // The 10000 ms interval and 5000 ms fastest interval only describe the request whose
            // settings are checked. No updates are requested here.
            locationRequest.setInterval(10000);
            locationRequest.setFastestInterval(5000);
            LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
                    .addLocationRequest(locationRequest);

            builder.setAlwaysShow(true);

            PendingResult<LocationSettingsResult> result =
                    LocationServices.SettingsApi.checkLocationSettings(mGoogleApiClient, builder.build());
            result.setResultCallback(new ResultCallback<LocationSettingsResult>() {
                @Override
                public void onResult(LocationSettingsResult result) {
                    final Status status = result.getStatus();
                    mGoogleApiClient.disconnect();
                    switch (status.getStatusCode()) {
                        case LocationSettingsStatusCodes.SUCCESS:
                            Log.i("OCV - Information", "All location settings are satisfied.");
                            break;
                        case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                            Log.i("OCV - Information", "Location settings are not satisfied. Show the user a dialog to upgrade location settings ");

                            try {
                                // Show the dialog by calling startResolutionForResult().
                                status.startResolutionForResult(mAct, CoordinatorActivity.RESOLUTION_REQUEST);
                            } catch (IntentSender.SendIntentException e) {
                                Log.i("OCV - Information", "PendingIntent unable to execute request.");
                            }
                            break;
                        case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                            Log.i("OCV - Information", "Location settings are inadequate, and cannot be fixed here. Dialog not created.");
                            break;
                    }
                }
            });
        }
    }

    /**
     * Used to remove a LocationUpdateDelegate from our Set. If we are iterating this will
     * ensure that we wait until we are done to continue.
     *
     * @param delegate The Delegate to remove from our Set of Delegates.
     */
    public void removeDelegate(final LocationUpdateDelegate delegate) {
        final Handler handler = new Handler();
        final int delay = 200;
        handler.postDelayed(new Runnable() {
            public void run() {
                if (Looper.myLooper() != Looper.getMainLooper()) {
                    android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
                }

                if (!iterating) {
                    updates.remove(delegate);
                } else {
                    handler.postDelayed(this, delay);
                }
            }
        }, delay);
    }

    /**
     * Checks to see if we have a saved location that has been requested at least at one point.
     *
     * @return Returns True if the user has a saved location and False otherwise.
     */
    public boolean hasSavedLocation() {
        // (0, 0) doubles as "no fix", so a real fix with latitude or longitude exactly 0 counts as
        // unsaved.
        return lat != 0D && lon != 0D;
    }

    /**
     * @return A Pair<Double, Double></> representing the users latitude and longitude location.
     */
    public Pair<Double, Double> getLatLon() {
        // Returns (0.0, 0.0) until some fix has been saved; check hasSavedLocation first.
        return new Pair<>(lat, lon);
    }

    /**
     * Used to take care of requesting location after resuming from the stopped state.
     */
    @Override
    public void onStart() {
        // onStart and onResume both ask. The asked flag keeps a second fused request from starting
        // while one is pending.
        askForLocation();
    }

    /**
     * Used to take care of requesting location after resuming from the paused state.
     */
    @Override
    public void onResume() {
        askForLocation();
    }

    /**
     * Null as we currently take no action on this callback.
     */
    @Override
    public void onPause() {

    }

    /**
     * Null as we currently take no action on this callback.
     */
    @Override
    public void onStop() {

    }

    /**
     * Null as we currently take no action on this callback.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {

    }

    /**
     * This creates a new FusedLocationProviderClient to use after we request permissions.
     */
    @Override
    public void onCreate(Bundle bundle) {
        // Created here so that it exists before onStart or onResume leads to getLastLocation.
        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(mAct);
    }

    /**
     * Removes the LocationManager listener so it stops receiving updates.
     */
    @Override
    public void onDestroy() {
        if (listener != null) {
            manager.removeUpdates(listener);
            listener = null;
        }
    }

    /**
     * Null as we currently take no action on this callback.
     */
    @Override
    public void onLowMemory() {

    }

    /**
     * Requests the user's last location if no request is in progress and the needed
     * permissions are granted.
     */
    public void askForLocation() {
        if (!asked) {
            // Requires both permission requests, 42 and 41, to return true.
            if (mAct.permissionCoordinator.requestPermission(42) && mAct.permissionCoordinator.requestPermission(41)) {
                getLastLocation();
            }
        }
    }
}
