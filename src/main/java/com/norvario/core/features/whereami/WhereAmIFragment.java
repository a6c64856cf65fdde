/*
 * Shows the device's position on a map together with its street address and coordinates, and
 * offers share and refresh actions. Once the view is inflated it requests location permission,
 * starts the MapView and shows loading. When the map is ready, updateLocation either uses the
 * coordinator's stored position or registers a delegate and asks for a new fix. A fix moves the
 * camera, geocodes the point in the background and then writes the address, marker and numbers,
 * ending the loading state. The MapView's lifecycle calls are forwarded by hand from the
 * fragment's own, and a granted permission reruns the whole setup.
 */
package com.norvario.core.features.whereami;

import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.norvario.core.R;
import com.norvario.core.base.BaseFragment;
import com.norvario.core.base.CoordinatorActivity;
import com.norvario.core.base.OCVFragment;
import com.norvario.core.base.coordinators.NetworkCoordinator;
import com.norvario.core.error.OCVLog;
import com.norvario.core.transactions.Delegate;
import com.norvario.core.transactions.ExtraLifecycleDelegate;
import com.norvario.core.transactions.LocationUpdateDelegate;
import com.norvario.core.utility.OCVArgs;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.steamcrafted.materialiconlib.MaterialMenuInflater;

/**
 * getMapAsync hands the map back through OnMapReadyCallback, and the activity reaches this
 * fragment as an ExtraLifecycleDelegate after onViewInflated registers it.
 */
public class WhereAmIFragment extends OCVFragment implements OnMapReadyCallback, ExtraLifecycleDelegate {

    // region VARS --------------------------------------------------------------

    MapView map;

    TextView location;
    TextView latitude;
    TextView longitude;

    boolean hasLocationPermission = false;

    /**
     * Null until onMapReady assigns it; the location callback in updateLocation draws on it for
     * the camera and markers.
     */
    GoogleMap gMap;

    // endregion

    // region LIFECYCLE ---------------------------------------------------------

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setHasOptionsMenu(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        // MapView only works if its host forwards each lifecycle event; the null checks cover
        // events that arrive before onViewInflated has found the view.
        if (map != null)
            map.onResume();
    }
    @Override
    public void onStart() {
        super.onStart();
        if (map != null)
            map.onStart();
    }
    @Override
    public void onStop() {
        super.onStop();
        if (map != null)
            map.onStop();
    }
    @Override
    public void onPause() {
        super.onPause();
        if (map != null)
            map.onPause();
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (map != null)
            map.onDestroy();
    }

    // endregion

    // region OVERRIDES ---------------------------------------------------------

    @Override
    public void onViewInflated() {
        // A granted permission calls this method again, so this registration and the setup below
        // run once per call.
        mAct.addExtraLifecycleDelegate(this);

        hasLocationPermission = mAct.permissionCoordinator.requestPermissionWithForce(41);

        map = (MapView) findViewById(R.id.where_am_i_map);

        location = (TextView) findViewById(R.id.where_am_i_address);
        latitude = (TextView) findViewById(R.id.where_am_i_lat);
        longitude = (TextView) findViewById(R.id.where_am_i_lon);

        findViewById(R.id.where_am_i_share).setOnClickListener(this);
        mAct.updateBGToAppColor(findViewById(R.id.where_am_i_share));

        if (map != null) {
            // MapView needs onCreate before getMapAsync; null is passed because no saved state is
            // kept for the map, and getMapAsync later calls onMapReady, which starts the first
            // lookup.
            map.onCreate(null);
            map.getMapAsync(this);
        }

        // Loading ends in onLocationChanged, once the address lookup is done, or in
        // onLocationNotFound.
        mAct.startLoading();

    }

    @Override
    public void setLayoutID() {
        this.layoutID = R.layout.where_am_i_frag;
    }

   @Override
   public void onClick(View v) {
        if(v.getId() == R.id.where_am_i_share){
            // Shares the coordinates as currently displayed, e.g. "Lat: 40.7128, Long: -74.006".
            mAct.share("Lat: " + latitude.getText().toString() + ", Long: " + longitude.getText().toString());
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only the first result is checked, so granting the first requested permission is enough
        // to restart the setup.
        if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
            onViewInflated();
        }
    }

    @Override
    public void onPermissions(int resultCode, String[] permissions, int[] grantResults) {
        // Same restart as above, for results the activity passes on to its extra lifecycle
        // delegates.
        super.onPermissions(resultCode, permissions, grantResults);

        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            onViewInflated();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        try {
            final int defaultMenuColor;

            TypedValue typedValue = new TypedValue();
            Resources.Theme theme = mAct.getTheme();
            theme.resolveAttribute(R.attr.foregroundColor, typedValue, true);
            defaultMenuColor = typedValue.data;

            MaterialMenuInflater.with(this.getContext())
                    .setDefaultColor(defaultMenuColor)
                    .inflate(R.menu.menu_where_am_i, menu);

            MenuItem.OnMenuItemClickListener onMenuItemClickListener = new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    int id = item.getItemId();

                    if (id == R.id.menu_whereami_refresh) {
                        // Both items are ignored while the activity reports loading, which covers
                        // the first lookup started in onViewInflated.
                        if(!mAct.isLoading()){
                            updateLocation();
                        }
                    }else if(id == R.id.menu_whereami_share){
                        if(!mAct.isLoading()){
                            mAct.share("Lat: " + latitude.getText().toString() + ", Long: " + longitude.getText().toString());
                        }
                    }

                    return false;
                }
            };

            menu.findItem(R.id.menu_whereami_refresh).setOnMenuItemClickListener(onMenuItemClickListener);
            menu.findItem(R.id.menu_whereami_share).setOnMenuItemClickListener(onMenuItemClickListener);

        } catch (Exception exNoIcon) {
            Log.e("OCV - Layout Error", "Menu failed to inflate");
        }
    }

    @Override
    public void onMapReady(final GoogleMap googleMap) {
        gMap = googleMap;
        // Gestures are off so the user cannot pan away from the position; only code moves the
        // camera.
        gMap.getUiSettings().setAllGesturesEnabled(false);
        updateLocation();
    }

    private void updateLocation(){
        // The delegate handles a single result and then unregisters itself, so later updates from
        // the coordinator neither move the camera nor repeat the lookup.
        LocationUpdateDelegate locationUpdateDelegate = new LocationUpdateDelegate() {
            @Override
            public void onLocationChanged(final double lat, final double lon) {
                // Centers on the fix at zoom level 18, close enough to show single streets.
                gMap.animateCamera(CameraUpdateFactory.newLatLngZoom(
                        new LatLng(lat, lon), 18f
                ));

                mAct.locationCoordinator.removeDelegate(this);

                // The lookup waits on the network, so it runs in the background and the screen is
                // filled in after it.
                final List<Address> addresses = new ArrayList<>();
                // The addresses list is shared by the two delegates: the background one fills it
                // and the second one reads it.
                NetworkCoordinator.getInstance().runAsync(null, new Delegate() {
                    @Override
                    public void execute() {
                        try {
                            Geocoder geocoder = new Geocoder(mAct, Locale.getDefault());

                            // Asks for at most one result; a null return leaves the list empty,
                            // the same as an IOException.
                            List<Address> found = geocoder.getFromLocation(lat, lon, 1);
                            if (found != null) {
                                addresses.addAll(found);
                            }
                        } catch (IOException e) {
                            // Left empty, which is handled below as a geocoder failure.
                        }
                    }
                }, new Delegate() {
                    @Override
                    public void execute() {
                        try {
                            // No result is handled the same way as a geocoder failure
                            if (addresses.isEmpty()) {
                                throw new IOException("No address found");
                            }

                            // Only the first address line of the first result is shown, and the
                            // marker uses it as its title.
                            String address = addresses.get(0).getAddressLine(0);
                            String city = addresses.get(0).getLocality();
                            String state = addresses.get(0).getAdminArea();
                            String country = addresses.get(0).getCountryName();
                            String postalCode = addresses.get(0).getPostalCode();
                            String knownName = addresses.get(0).getFeatureName();

                            location.setText(address);

                            gMap.addMarker(new MarkerOptions().position(new LatLng(lat, lon)).title(address));
                        }catch (IOException e){
                            OCVLog.e("OCV - Error", "Couldn't geocode the lat long: " + lat + ", " + lon);
                            location.setText("Couldn't get the address at this location.");
                            // clear() removes earlier markers before the fallback marker is added.
                            gMap.clear();
                            gMap.addMarker(new MarkerOptions().position(new LatLng(lat, lon)).title("Your Location"));
                        }

                        // The coordinates are written in both outcomes, so share always has the
                        // latest fix.
                        latitude.setText(String.valueOf(lat));
                        longitude.setText(String.valueOf(lon));

                        // Ends the loading started in onViewInflated, after which refresh and
                        // share respond again.
                        mAct.stopLoading();
                    }
                });

            }

            @Override
            public void onLocationNotFound() {
                // This request ends without a fix, so refresh can start a new one.
                mAct.locationCoordinator.removeDelegate(this);
                mAct.stopLoading();
            }
        };

        // A stored latitude of exactly 0 makes the delegate wait for an update; any other value is
        // used at once together with the stored longitude.
        if((double) mAct.locationCoordinator.getLatLon().first == 0){
            mAct.locationCoordinator.addLocationUpdateDelegate(locationUpdateDelegate);
        }else{
            locationUpdateDelegate.onLocationChanged((double)mAct.locationCoordinator.getLatLon().first, (double)mAct.locationCoordinator.getLatLon().second);
        }


        // Called in both branches, so even when a stored position was used the coordinator is
        // still asked for a new one.
        mAct.locationCoordinator.getLocation();
    }

    // endregion

    // region STATIC ------------------------------------------------------------

    /**
     * Command to get an instance of this fragment
     */
    public static BaseFragment newInstance(CoordinatorActivity coordAct, OCVArgs args) {
        // The coordinator activity is set before the arguments, and the OCVArgs go under the
        // "args" key.
        BaseFragment newFrag = new WhereAmIFragment();
        newFrag.setCoordinatorAct(coordAct);

        Bundle arguments = new Bundle();
        arguments.putSerializable("args", args);
        newFrag.setArguments(arguments);

        return newFrag;
    }

    // endregion

}
