/*
 * Displays a set of MapMarker items, taken from the fragment arguments, on a Google Map and lets
 * the user filter them with a search box. Markers are drawn either through a ClusterManager or as
 * individual colored pins. onViewInflated binds the views, reads "items" and picks the starting
 * mode; onResume asks for the map, and onMapReady configures it and, once the map has loaded,
 * rebuilds the markers through setUpClusterer or setUpMap. Both of those end in addItems, which
 * applies the filter, refills the result list and marker lookup, and fits the camera. The menu
 * toggle and each text change clear the map and rebuild it along the same paths, while the
 * fragment's lifecycle callbacks are forwarded to the MapView.
 */
package com.norvario.core.features.map;

import android.annotation.SuppressLint;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.ClusterManager;
import com.norvario.core.R;
import com.norvario.core.base.BaseFragment;
import com.norvario.core.base.CoordinatorActivity;
import com.norvario.core.base.OCVFragment;
import com.norvario.core.base.QuickTextWatcher;
import com.norvario.core.base.recycler.BaseAdapter;
import com.norvario.core.base.recycler.BaseViewHolder;
import com.norvario.core.models.MapItem;
import com.norvario.core.models.MapMarker;
import com.norvario.core.transactions.Delegate;
import com.norvario.core.utility.OCVArgs;
import com.norvario.core.utility.SerialPair;
import com.norvario.core.widget.SearchView;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import net.steamcrafted.materialiconlib.MaterialDrawableBuilder;
import net.steamcrafted.materialiconlib.MaterialMenuInflater;

public class MapViewFragment extends OCVFragment implements OnMapReadyCallback {

    /**
     * Current search text, compared case-insensitively as a substring in addItems; an empty filter
     * matches every item.
     */
    private String filter = "";
    /**
     * Replaced by a new instance on each setUpClusterer call and stays null until the first
     * clustered setup.
     */
    private ClusterManager <MapMarker> clusterManager;
    /**
     * Full source list, replaced in onViewInflated by the "items" argument; addItems filters it on
     * every rebuild.
     */
    private Vector <MapMarker> markers = new Vector<>();
    /**
     * The adapter is built over this same Vector, so addItems refills it in place and then calls
     * notifyDataSetChanged.
     */
    private Vector<MapMarker> results = new Vector<>();
    private BaseAdapter <MapSearchResultViewHolder, MapMarker> resultAdapter;
    private SearchView search;
    private View resultController;
    private View resultContainer;
    /**
     * Filled only in unclustered mode, so that a tapped Marker can be traced back to its item;
     * addItems clears it on every rebuild.
     */
    private Map <Marker, MapMarker> markerMap = new HashMap<>();
    /**
     * Assigned in onMapReady and cleared in onPause, so it stays null between a pause and the next
     * map callback.
     */
    GoogleMap gMap;
    MapView map;

    private boolean showList = false;

    /**
     * True selects clustering. The menu toggle flips it, and onViewInflated forces it to false
     * when the first item is a MapItem.
     */
    private boolean cluster = true;

    /**
     * The first camera fit jumps straight to the bounds and later fits animate; the first
     * onMapLoaded clears this flag.
     */
    boolean firstRun = true;

    /**
     * The coordinator is set directly on the fragment, and args travel in the bundle as a
     * Serializable under "args".
     */
    public static BaseFragment newInstance(CoordinatorActivity coordinatorAct, OCVArgs args) {
        BaseFragment fragment = new MapViewFragment();
        fragment.setCoordinatorAct(coordinatorAct);
        Bundle bundle = new Bundle();
        bundle.putSerializable("args", args);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // A retained instance keeps markers, filter and cluster across configuration changes
        // instead of rebuilding them.
        setRetainInstance(true);
    }

    @Override
    public void onCreateOptionsMenu (Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        try {
            TypedValue typedValue = new TypedValue();
            // Resolves the theme's foregroundColor so the inflated menu icons take the theme's
            // foreground tint.
            mAct.getTheme().resolveAttribute(R.attr.foregroundColor, typedValue, true);
            int skin = typedValue.data;
            net.steamcrafted.materialiconlib.MaterialMenuInflater inflater1 = MaterialMenuInflater
                    .with(getContext())
                    .setDefaultColor(skin);
            inflater1.inflate(R.menu.menu_sex_offenders, menu);
            MenuItem.OnMenuItemClickListener listener = new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick (MenuItem item) {
                    if (item.getItemId() == R.id.menu_sex_offenders_toggle) {
                        // Taps are ignored while the activity reports it is loading, so the mode
                        // never flips mid-load.
                        if (!mAct.isLoading()) {
                            cluster = !cluster;
                            if (clusterManager != null) {
                                clusterManager.clearItems();
                            }
                            // The icon shows the new mode, a circled marker for clustering and a
                            // plain marker otherwise, using the foreground color or white if it is
                            // unset.
                            int[] attribute = new int[]{R.attr.foregroundColor};
                            TypedArray array = mAct.obtainStyledAttributes(attribute);
                            int color = array.getColor(0, Color.WHITE);
                            if (cluster) {
                                item.setIcon(MaterialDrawableBuilder
                                        .with(mAct)
                                        .setIcon(MaterialDrawableBuilder.IconValue.MAP_MARKER_CIRCLE)
                                        .setColor(color)
                                        .build());
                            } else {
                                item.setIcon(MaterialDrawableBuilder
                                        .with(mAct)
                                        .setIcon(MaterialDrawableBuilder.IconValue.MAP_MARKER)
                                        .setColor(color)
                                        .build());
                            }
                            array.recycle();
                            // Clearing the map and asking for it again makes onMapReady run again,
                            // and its load callback then redraws the markers in the new mode.
                            if (gMap != null) {
                                gMap.clear();
                            }
                            if (map != null) {
                                map.getMapAsync(MapViewFragment.this);
                            }
                        }
                    }
                    // Returning false lets the click continue on to the normal menu handling.
                    return false;
                }
            };

            // Any failure during inflation or listener setup is only logged, so the menu may stay
            // partly built.
            menu.findItem(R.id.menu_sex_offenders_toggle).setOnMenuItemClickListener(listener);
        } catch (Exception e) {
            // Log error
            Log.e("OCV - Layout Error", "Menu failed to inflate");
        }
    }

    @Override
    public void onResume () {
        super.onResume();
        if (map != null) {
            map.onResume();
            // Every resume requests the map again, so onMapReady reconfigures it and the markers
            // are rebuilt.
            map.getMapAsync(this);
        }
    }

    @Override
    public void onStart () {
        super.onStart();
        if (map != null) {
            map.onStart();
        }
    }

    @Override
    public void onStop () {
        super.onStop();
        if (map != null) {
            map.onStop();
        }
    }

    @Override
    public void onPause () {
        super.onPause();
        if (map != null) {
            map.onPause();
            // gMap is dropped while paused; the getMapAsync call in onResume restores it.
            gMap = null;
        }
        onSaveInstanceState(new Bundle());
    }

    @Override
    public void onDestroy () {
        super.onDestroy();
        if (map != null) {
            map.onDestroy();
        }
    }

    @SuppressLint("MissingPermission")
    @Override
    public void onMapReady (final GoogleMap gMap) {
        this.gMap = gMap;
        // The location layer is turned on only when either permission request returns true; the
        // lint check is suppressed because the check goes through the coordinator.
        if (mAct.permissionCoordinator.requestPermission(41) || mAct.permissionCoordinator.requestPermission(42)) {
            this.gMap.setMyLocationEnabled(true);
        }
        this.gMap.setIndoorEnabled(true);
        this.gMap.setBuildingsEnabled(true);

        // Boolean.TRUE.equals also handles a missing or non-Boolean "sexOffender" value, which
        // leaves the default map type.
        if (Boolean.TRUE.equals(arguments.get("sexOffender"))) {
            this.gMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
        }

        // Rebuilding waits until the map has loaded, because addItems fits the camera with
        // newLatLngBounds and that needs the map already laid out.
        this.gMap.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
            @Override
            public void onMapLoaded () {
                if (MapViewFragment.this.clusterManager != null) {
                    MapViewFragment.this.clusterManager.clearItems();
                }
                gMap.clear();
                if (MapViewFragment.this.cluster) {
                    setUpClusterer(MapViewFragment.this.gMap);
                } else {
                    setUpMap(MapViewFragment.this.gMap);
                }
                MapViewFragment.this.firstRun = false;
            }
        });
    }

    private void setUpMap (GoogleMap gMap) {
        if (gMap != null) {
            // An empty idle listener replaces a ClusterManager that may have been registered
            // earlier, so clustering stops reacting to camera moves in plain mode.
            gMap.setOnCameraIdleListener(new GoogleMap.OnCameraIdleListener() {
                @Override
                public void onCameraIdle () {
                }
            });

            // The marker is looked up in markerMap to open its detail screen, and returning false
            // keeps the map's default marker-click behavior.
            gMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
                @Override
                public boolean onMarkerClick (Marker marker) {
                    MapMarker m = markerMap.get(marker);
                    if (m != null) {
                        mAct.fragmentCoordinator.newFragment(MapDetailViewFragment.newInstance(mAct, new OCVArgs(new SerialPair <String, Serializable>("item", m))));
                    }
                    return false;
                }
            });
            addItems();
        }
    }

    private void setUpClusterer (GoogleMap gMap) {
        // A fresh manager is built on each call; callers clear the old one's items before it is
        // dropped.
        clusterManager = new ClusterManager<MapMarker>(mAct, gMap);
        clusterManager.setOnClusterItemClickListener(new ClusterManager.OnClusterItemClickListener<MapMarker>() {
            @Override
            public boolean onClusterItemClick (MapMarker m) {
                if (m != null) {
                    mAct.fragmentCoordinator.newFragment(MapDetailViewFragment.newInstance(mAct, new OCVArgs(new SerialPair <String, Serializable>("item", m))));
                }
                return false;
            }
        });
        if (gMap != null) {
            // Registering the manager for both events lets it re-cluster when the camera stops and
            // route marker taps to the item listener above.
            gMap.setOnCameraIdleListener(clusterManager);
            gMap.setOnMarkerClickListener(clusterManager);
            // addItems calls clusterManager.addItem in cluster mode, which is why the manager is
            // created above before this call.
            addItems();
        }
    }

    /**
     * Rebuilds results, markerMap and the drawn markers from the full list, then fits the camera
     * to the included positions. A no-match filter empties the list but leaves the camera and
     * loading state as they were.
     */
    private void addItems () {
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        int count = 0;
        results.clear();
        markerMap.clear();
        for (MapMarker item : markers) {
            // An item is kept when it has no search fields or its fields contain the filter,
            // ignoring case, and it is not at exactly (0, 0). For example, filter "Main" keeps "12
            // main st", but an item at (0, 0) is dropped even if its text matches.
            if ((item.getSearchFields() == null || item.getSearchFields().toLowerCase().contains(filter.toLowerCase()))
                    && !(item.getPosition().latitude == 0d && item.getPosition().longitude == 0d)) {
                builder.include(item.getPosition());
                count++;
                results.add(item);
                if (cluster) {
                    clusterManager.addItem(item);
                } else {
                    // Add item to map with Marker Options
                    MarkerOptions options = new MarkerOptions().title(item.getTitle()).position(item.getPosition());
                    // Only MapItem entries get a colored pin from getMarker; other markers keep
                    // the default icon.
                    if (item instanceof MapItem) {
                        options = options.icon(getMarker(item.getColor()));
                    }
                    Marker m = gMap.addMarker(options);
                    markerMap.put(m, item);
                }
            }
        }
        // The list is refreshed even when nothing matched, so it empties.
        resultAdapter.notifyDataSetChanged();
        if (count > 0) {
            LatLngBounds bounds = builder.build();
            // Padding 0 fits the bounds edge to edge; the first fit jumps straight to them and
            // later ones animate.
            if (firstRun) {
                gMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 0));
            } else {
                gMap.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, 0));
            }
            finishLoading();
        }
    }

    /**
     * Matches the lowercase color name exactly, so "Red" or any unknown name falls back to the red
     * pin.
     */
    private BitmapDescriptor getMarker (String color) {
        BitmapDescriptor descriptor;
        switch (color) {
            case "red":
                descriptor = BitmapDescriptorFactory.fromResource(R.drawable.pinred);
                break;
            case "yellow":
                descriptor = BitmapDescriptorFactory.fromResource(R.drawable.pinyellow);
                break;
            case "brown":
                descriptor = BitmapDescriptorFactory.fromResource(R.drawable.pinbrown);
                break;
            case "green":
                descriptor = BitmapDescriptorFactory.fromResource(R.drawable.pingreen);
                break;
            case "purple":
                descriptor = BitmapDescriptorFactory.fromResource(R.drawable.pinpurple);
                break;
            case "orange":
                descriptor = BitmapDescriptorFactory.fromResource(R.drawable.pinorange);
                break;
            case "blue":
                descriptor = BitmapDescriptorFactory.fromResource(R.drawable.pinblue);
                break;
            case "pink":
                descriptor = BitmapDescriptorFactory.fromResource(R.drawable.pinpink);
                break;
            case "black":
                descriptor = BitmapDescriptorFactory.fromResource(R.drawable.pinblack);
                break;
            case "gray":
                descriptor = BitmapDescriptorFactory.fromResource(R.drawable.pingray);
                break;
            default:
                descriptor = BitmapDescriptorFactory.fromResource(R.drawable.pinred);
        }
        return descriptor;
    }

    @Override
    public void onViewInflated () {
        // These lookups must run before the lifecycle callbacks forward to map, which stays null
        // until this point.
        map = (MapView) findViewById(R.id.map_view);
        search = (SearchView) findViewById(R.id.map_search);
        resultContainer = findViewById(R.id.map_search_results_container);
        resultController = findViewById(R.id.map_search_results_controller);
        // Tapping the controller view hides both it and the result list; the search view's slide
        // listener shows them again.
        resultController.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick (View v) {
                resultController.setVisibility(View.GONE);
                resultContainer.setVisibility(View.GONE);
            }
        });

        RecyclerView list = (RecyclerView) findViewById(R.id.map_search_results);
        list.setLayoutManager(new LinearLayoutManager(mAct));
        resultAdapter = new BaseAdapter<MapSearchResultViewHolder, MapMarker>(mAct, list, results, R.layout.map_search_list_item) {
            @Override
            protected MapSearchResultViewHolder instantiateViewHolder (ViewGroup parent, int viewType) {
                return new MapSearchResultViewHolder(getView(parent));
            }

            @Override
            public void onBind (MapSearchResultViewHolder viewHolder, final MapMarker d, int index) {
                viewHolder.title.setText(d.getTitle());
                viewHolder.snippet.setText(d.getSnippet());
                viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick (View v) {
                        // Tapping a result zooms to level 15 on that item, using whichever map
                        // gMap holds at tap time.
                        gMap.animateCamera(CameraUpdateFactory.newLatLngZoom(d.getPosition(), 15));
                    }
                });
            }

            @Override
            protected boolean inFilter (MapMarker d, String t) {
                // Same text rule as addItems, but without the (0, 0) check, so the list can filter
                // on its own.
                return d.getSearchFields() == null || d.getSearchFields().toLowerCase().contains(t.toLowerCase());
            }
        };

        resultContainer.setVisibility(View.GONE);
        search.setSlideListener(new Delegate() {
            @Override
            public void execute () {
                // The list and its controller are shown only while the search view is expanded.
                showList = search.isExpanded();
                resultController.setVisibility(showList ? View.VISIBLE : View.GONE);
                resultContainer.setVisibility(showList ? View.VISIBLE : View.GONE);
            }
        });

        search.addTextWatcher(new QuickTextWatcher() {
            @Override
            public void onTextUpdated (String text) {
                // Each text change redraws the map with the new filter and filters the adapter.
                // setUpMap skips drawing while gMap is null, and setUpClusterer adds items only
                // when gMap is non-null.
                filter = text;
                if (clusterManager != null) {
                    clusterManager.clearItems();
                }
                if (gMap != null) {
                    gMap.clear();
                }
                if (cluster) {
                    setUpClusterer(gMap);
                } else {
                    setUpMap(gMap);
                }
                resultAdapter.filter(filter);
            }
        });

        if (arguments != null) {
            // Unchecked cast of the "items" argument; the filter in addItems relies on this list.
            markers = (Vector <MapMarker>) arguments.get("items");
            if (markers != null && markers.size() > 0) {
                // MapItems start unclustered, so they get their own colored pins
                if (markers.get(0) instanceof MapItem) {
                    cluster = false;
                }
            }
        }

        if (map != null) {
            // MapView needs onCreate forwarded before it can render; passing null restores no
            // saved map state.
            map.onCreate(null);
        }
    }

    @Override
    public void onDestroyOptionsMenu () {
        // The menu is hidden before the default teardown runs.
        setMenuVisibility(false);
        super.onDestroyOptionsMenu();
    }

    @Override
    public void onDestroyView () {
        // Also called when the view goes away, so the menu is hidden even if the fragment itself
        // is kept. The map is destroyed and set to null so the lifecycle forwards above stop
        // reaching it.
        onDestroyOptionsMenu();
        if (map != null) {
            map.onDestroy();
            map = null;
        }
        super.onDestroyView();
    }

    @Override
    public void setLayoutID () {
        layoutID = R.layout.map_frag;
    }

    private class MapSearchResultViewHolder extends BaseViewHolder {
        TextView title;
        TextView snippet;

        MapSearchResultViewHolder (View view) {
            super(view);
        }

        @Override
        public void bindViews () {
            // Looks up the title and snippet views that onBind fills for each result.
            title = (TextView) findViewById(R.id.map_search_item_title);
            snippet = (TextView) findViewById(R.id.map_search_item_snippet);
        }
    }

    @Override
    public void onClick (View view) {

    }
}
