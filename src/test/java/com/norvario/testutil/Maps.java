/*
 * Stands in for Google Maps in Robolectric tests: the MapView shadow queues each getMapAsync
 * callback with its view, and ready() answers them all with one GoogleMap whose delegates are
 * dynamic proxies. A single proxy handler serves the map, camera and bitmap factories, markers, UI
 * settings and projection, keeping camera centre, zoom, markers, tags and registered listeners in
 * the Maps instance. Calls that change the map are logged as text in drawn. moveTo() and tap()
 * replay gestures into the stored listeners by reflection, and idle and map-loaded callbacks are
 * posted to the main looper, so a test must idle it to hear them.
 */
package com.norvario.testutil;

import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.internal.ICameraUpdateFactoryDelegate;
import com.google.android.gms.maps.internal.IGoogleMapDelegate;
import com.google.android.gms.maps.internal.IProjectionDelegate;
import com.google.android.gms.maps.internal.IUiSettingsDelegate;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.VisibleRegion;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowViewGroup;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

/**
 * The map renderer can't run here: a MapView shadow keeps the callbacks handed to getMapAsync, and
 * ready() answers them with a GoogleMap that records what the code draws (camera moves, markers),
 * loads at once, tells its idle listener when the camera comes to rest and lets a marker be tapped
 * as the code listens for it.
 * Use with @Config(shadows = Maps.ShadowMapView.class).
 */
public class Maps {

    /** The callbacks waiting for a map, each with the view it asked from. */
    private static final java.util.Map<OnMapReadyCallback, View> pending = new java.util.LinkedHashMap<>();

    /** What the code did to the map, e.g. "camera 36.16,-86.78 z18.0", "marker Your Location", "clear". */
    public final List<String> drawn = new ArrayList<>();
    /**
     * Camera state before any update; getCameraPosition, the projection and getVisibleRegion all
     * derive from center and zoom.
     */
    private LatLng center = new LatLng(0, 0);
    private float zoom = 2;
    /**
     * Held as the objects the GoogleMap passed to the matching setter; call() and tap() reach them
     * by reflection, so their types are never needed.
     */
    private Object cameraListener, idleListener, markerListener, infoWindowListener;
    /** The views this map was handed to. */
    private final List<View> views = new ArrayList<>();
    /**
     * Keyed by the marker proxy addMarker returns; insertion order decides which of two
     * same-titled markers tap() reaches first.
     */
    private final java.util.Map<Object, MarkerOptions> markers = new java.util.LinkedHashMap<>();
    /**
     * Per-marker values stored by the proxy's zze case and returned by its zzk case.
     */
    private final java.util.Map<Object, Object> tags = new java.util.HashMap<>();

    @Implements(MapView.class)
    public static class ShadowMapView extends ShadowViewGroup {
        /** The renderer would start here; without it the real view lays out Play services' error text instead. */
        @Implementation
        protected void onCreate(android.os.Bundle state) {
        }

        @Implementation
        protected void getMapAsync(OnMapReadyCallback callback) {
            // realView is the shadowed MapView; a callback registered twice keeps one entry in its
            // first position, with the latest view.
            pending.put(callback, realView);
        }

        @Resetter
        public static void reset() {
            // Empties the queue when Robolectric resets shadows, so a previous test's callbacks
            // are not handed a map.
            pending.clear();
        }
    }

    /** Hands a recording map to every callback waiting for one. */
    public static Maps ready() {
        Maps maps = new Maps();
        // Passes this instance's proxy to the static factories, so camera updates built afterwards
        // are the pairs this map's moveCamera case unwraps; a later ready() replaces them.
        CameraUpdateFactory.zza(maps.proxy(ICameraUpdateFactoryDelegate.class));
        BitmapDescriptorFactory.zza(maps.proxy(com.google.android.gms.internal.maps.zze.class));
        GoogleMap map = new GoogleMap(maps.proxy(IGoogleMapDelegate.class));
        // Copies then clears the queue before calling out, so a callback that calls getMapAsync
        // again waits for the next ready() instead of altering the map being iterated.
        java.util.Map<OnMapReadyCallback, View> callbacks = new java.util.LinkedHashMap<>(pending);
        pending.clear();
        maps.views.addAll(callbacks.values());
        for (OnMapReadyCallback c : callbacks.keySet())
            c.onMapReady(map);
        return maps;
    }

    /** Whether one of this map's views is on screen. */
    public boolean showing() {
        for (View v : views)
            if (v.isShown())
                return true;
        return false;
    }

    /** A map tells its idle listener once the camera comes to rest after a move. */
    private void idle() {
        // Posted rather than called, so the idle listener runs only when the test idles the main
        // looper, after the code that moved the camera has returned.
        if (idleListener != null)
            new Handler(Looper.getMainLooper()).post(() -> call(idleListener, "onCameraIdle"));
    }

    private static void call(Object listener, String method) {
        try {
            java.lang.reflect.Method m = listener.getClass().getMethod(method);
            // getMethod finds only public methods, inherited ones included; setAccessible lets
            // them be invoked when the declaring class itself is not public.
            m.setAccessible(true);
            m.invoke(listener);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    /** The user pans the map to lat, lon. */
    public void moveTo(double lat, double lon) throws Exception {
        center = new LatLng(lat, lon);
        // With no camera move listener set, call() is handed null and throws.
        call(cameraListener, "onCameraMove");
        idle();
    }

    /**
     * The user taps the marker titled title: the map's marker click listener hears it, as from a finger
     * on the pin (a cluster manager hands it to its item), else the info window click listener.
     */
    public boolean tap(String title) throws Exception {
        // Walks markers in the order added; for each with this title it tries the marker click
        // listener, then the info window listener, invoking the first public one-argument method,
        // in getMethods() order, whose parameter accepts the marker proxy. Returns false when no
        // marker has the title or no listener has such a method.
        for (java.util.Map.Entry<Object, MarkerOptions> marker : markers.entrySet())
            if (title.equals(marker.getValue().getTitle()))
                for (Object listener : new Object[]{markerListener, infoWindowListener})
                    if (listener != null)
                        for (java.lang.reflect.Method m : listener.getClass().getMethods())
                            if (m.getParameterCount() == 1 && m.getParameterTypes()[0].isInstance(marker.getKey())) {
                                m.setAccessible(true);
                                m.invoke(listener, marker.getKey());
                                return true;
                            }
        return false;
    }

    @SuppressWarnings("unchecked")
    private <T> T proxy(Class<T> type) {
        // One handler serves every proxied interface and dispatches by method name alone, so a
        // name shared between interfaces gets the same answer whichever declares it.
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class[]{type}, (p, m, a) -> {
            switch (m.getName()) {
                case "newLatLngZoom":
                    // A camera update is just the wrapped pair {LatLng, zoom}, which the
                    // moveCamera case unwraps.
                    return ObjectWrapper.wrap(new Object[]{a[0], a[1]});
                case "newLatLngBounds":
                    LatLngBounds b = (LatLngBounds) a[0];
                    double span = Math.max(b.northeast.latitude - b.southwest.latitude, b.northeast.longitude - b.southwest.longitude);
                    // Zoom is the largest whole level whose 360/2^zoom degrees cover the wider
                    // span, capped at 18: a 0.1° span gives log2(3600) ≈ 11.8, so zoom 11; a zero
                    // span is floored to 1e-4, giving 21, capped to 18.
                    return ObjectWrapper.wrap(new Object[]{b.getCenter(), (float) Math.min(18, Math.floor(Math.log(360 / Math.max(span, 1e-4)) / Math.log(2)))});
                case "getCameraPosition":
                    return new CameraPosition(center, zoom, 0, 0);
                case "toScreenLocation":
                    // Pixels per degree, a 256-pixel world doubled per zoom level, with the origin
                    // at the camera centre and y growing southward: at zoom 2 and centre (0,0),
                    // the point (1,1) gives scale ≈ 2.84 and Point(2,-2) after truncation.
                    double scale = 256 * Math.pow(2, zoom) / 360;
                    LatLng at = (LatLng) a[0];
                    return ObjectWrapper.wrap(new Point((int) ((at.longitude - center.longitude) * scale), (int) ((center.latitude - at.latitude) * scale)));
                case "fromScreenLocation":
                    Point point = (Point) ObjectWrapper.unwrap((IObjectWrapper) a[0]);
                    // Degrees per pixel, the inverse of the toScreenLocation scale; because that
                    // case truncates to int, a round trip is only approximate.
                    double per = 360 / (256 * Math.pow(2, zoom));
                    return new LatLng(center.latitude - point.y * per, center.longitude + point.x * per);
                case "setOnMapLoadedCallback":
                    new Handler(Looper.getMainLooper()).post(() -> call(a[0], "onMapLoaded"));
                    return null;
                case "setOnMarkerClickListener":
                    markerListener = a[0];
                    return null;
                case "setOnInfoWindowClickListener":
                    infoWindowListener = a[0];
                    return null;
                case "getTitle":
                    // p is the marker proxy; the lookup works because the hashCode and equals
                    // cases give proxies identity semantics.
                    return markers.get(p).getTitle();
                case "getPosition":
                    return markers.get(p).getPosition();
                case "setPosition":
                    markers.get(p).position((LatLng) a[0]);
                    return null;
                case "zze":
                    tags.put(p, a[0]);
                    return null;
                case "zzk":
                    return tags.get(p);
                case "moveCamera":
                case "animateCamera":
                    // Accepts only the pairs built by the newLatLngZoom and newLatLngBounds cases.
                    Object[] to = ObjectWrapper.unwrap((IObjectWrapper) a[0]);
                    center = (LatLng) to[0];
                    zoom = (Float) to[1];
                    drawn.add("camera " + center.latitude + "," + center.longitude + " z" + zoom);
                    idle();
                    return null;
                case "addMarker":
                    drawn.add("marker " + ((MarkerOptions) a[0]).getTitle());
                    // Each marker is its own proxy on the same handler, so its getTitle,
                    // setPosition and remove calls land in the cases keyed by p.
                    Object marker = proxy(com.google.android.gms.internal.maps.zzt.class);
                    markers.put(marker, (MarkerOptions) a[0]);
                    return marker;
                case "remove":
                    drawn.add("remove marker " + markers.remove(p).getTitle());
                    return null;
                case "getUiSettings":
                    return proxy(IUiSettingsDelegate.class);
                case "getProjection":
                    return proxy(IProjectionDelegate.class);
                case "getVisibleRegion":
                    // Half-width in degrees, used for latitude and longitude alike: zoom 2 gives
                    // ±45° around the centre.
                    double h = 180 / Math.pow(2, zoom);
                    LatLng sw = new LatLng(center.latitude - h, center.longitude - h), ne = new LatLng(center.latitude + h, center.longitude + h);
                    return new VisibleRegion(sw, new LatLng(sw.latitude, ne.longitude), new LatLng(ne.latitude, sw.longitude), ne, new LatLngBounds(sw, ne));
                case "setOnCameraMoveListener":
                    cameraListener = a[0];
                    return null;
                case "setOnCameraIdleListener":
                    idleListener = a[0];
                    return null;
                case "clear":
                    drawn.add("clear");
                    // Only marker records go; camera state and listeners stay.
                    markers.clear();
                    return null;
                case "hashCode":
                    return System.identityHashCode(p);
                case "equals":
                case "zzj":
                    // With no arguments this returns the identity hash, with one it compares
                    // identity, keeping proxies usable as map keys.
                    return a == null ? (Object) System.identityHashCode(p) : p == a[0];
                case "toString":
                    return type.getSimpleName();
            }
            // Any other non-getter call on a com.google.android.gms.maps interface is logged with
            // its first argument; internal proxies go unlogged.
            if (!m.getName().startsWith("get") && type.getName().startsWith("com.google.android.gms.maps."))
                drawn.add(m.getName() + (a == null ? "" : " " + a[0]));
            // Unhandled methods get a neutral default: true, zero, a wrapped method name for
            // IObjectWrapper, and null otherwise, which also covers void.
            Class<?> r = m.getReturnType();
            return r == boolean.class ? (Object) true : r == float.class ? (Object) 0f : r == int.class ? (Object) 0
                    : r == IObjectWrapper.class ? ObjectWrapper.wrap(m.getName()) : null;
        });
    }
}
