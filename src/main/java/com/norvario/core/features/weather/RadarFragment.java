/*
 * Shows a map centered on the lat and lon arguments with a radar GIF image whose URL is built from
 * the map's visible bounds and pixel size. Once the map is ready it may apply a night style and
 * the my-location layer, moves the camera to zoom 12 and loads the image, then reloads it on every
 * camera move. The lifecycle overrides forward start, resume, pause, stop and destroy to the
 * MapView.
 */
package com.norvario.core.features.weather;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.norvario.core.R;
import com.norvario.core.base.BaseFragment;
import com.norvario.core.base.CoordinatorActivity;
import com.norvario.core.base.OCVFragment;
import com.norvario.core.utility.OCVArgs;

public class RadarFragment extends OCVFragment {

    MapView mapView;
    ImageView radar;

    public static BaseFragment newInstance(CoordinatorActivity act, OCVArgs args) {
        BaseFragment frag = new RadarFragment();
        frag.setCoordinatorAct(act);
        Bundle bundle = new Bundle();
        bundle.putSerializable("args", args);
        frag.setArguments(bundle);
        return frag;
    }

    @Override
    public void onViewInflated() {
        mapView = findViewById(R.id.weather_radar_map);
        radar = findViewById(R.id.weather_radar_gif);

        // The MapView needs onCreate before getMapAsync; null means no saved map state is
        // restored.
        mapView.onCreate(null);

        // The lat, lon and nightMode arguments are unboxed directly, so each must be present as a
        // Double or Boolean.
        final double latitude = (Double) arguments.get("lat");
        final double longitude = (Double) arguments.get("lon");

        mapView.getMapAsync(new OnMapReadyCallback() {
            @SuppressLint("MissingPermission")
            @Override
            public void onMapReady(final GoogleMap googleMap) {
                boolean nightMode = (Boolean) arguments.get("nightMode");
                if (nightMode) {
                    googleMap.setMapStyle(MapStyleOptions.loadRawResourceStyle(mAct, R.raw.style_json));
                }
                // The my-location layer is enabled only when permission type 41 is already held;
                // otherwise the map shows without it.
                if (mAct.permissionCoordinator.requestPermissionWithForce(41)) {
                    googleMap.setMyLocationEnabled(true);
                }
                // Each camera move starts a new Glide load for the new bounds into the same
                // ImageView, so panning issues repeated requests.
                googleMap.setOnCameraMoveListener(new GoogleMap.OnCameraMoveListener() {
                    @Override
                    public void onCameraMove() {
                        Glide.with(mAct.getApplicationContext()).load(getRadarUrl(googleMap.getProjection().getVisibleRegion().latLngBounds)).into(radar);
                    }
                });
                googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(latitude, longitude), 12.0f));
                Glide.with(mAct.getApplicationContext()).load(getRadarUrl(googleMap.getProjection().getVisibleRegion().latLngBounds)).into(radar);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The null checks cover lifecycle calls arriving before onViewInflated has created the map
        // view.
        if (mapView != null) {
            mapView.onResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mapView != null) {
            mapView.onPause();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (mapView != null) {
            mapView.onStop();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (mapView != null) {
            mapView.onStart();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mapView != null) {
            mapView.onDestroy();
        }
    }

    /**
     * Puts the northeast corner in as the maximum and the southwest corner as the minimum latitude
     * and longitude, followed by fixed rendering options and an image size.
     */
    public String getRadarUrl(LatLngBounds bounds) {
        StringBuilder sb = new StringBuilder();
        sb.append("http://radblast.wunderground.com/cgi-bin/radar/WUNIDS_composite?");
        sb.append("maxlat=").append(bounds.northeast.latitude);
        sb.append("&maxlon=").append(bounds.northeast.longitude);
        sb.append("&minlat=").append(bounds.southwest.latitude);
        sb.append("&minlon=").append(bounds.southwest.longitude);
        sb.append("&rainsnow=1&smooth=1&frame=0&num=10&alpha=0.5&delay=30&cors=1&theext=.gif&nodebug=1&png=0&min=1&noclutter=1&radar_bitmap=1&noclutter_mask=1&brand=wundermap&reproj.automerc=1");
        // Integer division by 4: a 1080 by 1920 map requests a 270 by 480 image, and before layout
        // both values are 0.
        sb.append("&width=").append(mapView.getWidth() / 4);
        sb.append("&height=").append(mapView.getHeight() / 4);
        sb.append("&timelabel=1&timelabel.x=10&timelabel.y=20");
        return sb.toString();
    }

    @Override
    public void setLayoutID() {
        layoutID = R.layout.radar_frag;
    }

    @Override
    public void onClick(View v) {
    }
}
