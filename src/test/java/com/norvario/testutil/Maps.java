package com.norvario.testutil;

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
 * ready() answers them with a GoogleMap that records what the code draws (camera moves, markers).
 * Use with @Config(shadows = Maps.ShadowMapView.class).
 */
public class Maps {

    private static final List<OnMapReadyCallback> pending = new ArrayList<>();

    /** What the code did to the map, e.g. "camera 36.16,-86.78 z18.0", "marker Your Location", "clear". */
    public final List<String> drawn = new ArrayList<>();
    private LatLng center = new LatLng(0, 0);
    private float zoom = 2;
    private Object cameraListener;

    @Implements(MapView.class)
    public static class ShadowMapView extends ShadowViewGroup {
        @Implementation
        protected void getMapAsync(OnMapReadyCallback callback) {
            pending.add(callback);
        }

        @Resetter
        public static void reset() {
            pending.clear();
        }
    }

    /** Hands a recording map to every callback waiting for one. */
    public static Maps ready() {
        Maps maps = new Maps();
        CameraUpdateFactory.zza(maps.proxy(ICameraUpdateFactoryDelegate.class));
        GoogleMap map = new GoogleMap(maps.proxy(IGoogleMapDelegate.class));
        List<OnMapReadyCallback> callbacks = new ArrayList<>(pending);
        pending.clear();
        for (OnMapReadyCallback c : callbacks)
            c.onMapReady(map);
        return maps;
    }

    /** The user pans the map to lat, lon. */
    public void moveTo(double lat, double lon) throws Exception {
        center = new LatLng(lat, lon);
        java.lang.reflect.Method m = cameraListener.getClass().getMethod("onCameraMove");
        m.setAccessible(true);
        m.invoke(cameraListener);
    }

    @SuppressWarnings("unchecked")
    private <T> T proxy(Class<T> type) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class[]{type}, (p, m, a) -> {
            switch (m.getName()) {
                case "newLatLngZoom":
                    return ObjectWrapper.wrap(new Object[]{a[0], a[1]});
                case "moveCamera":
                case "animateCamera":
                    Object[] to = ObjectWrapper.unwrap((IObjectWrapper) a[0]);
                    center = (LatLng) to[0];
                    zoom = (Float) to[1];
                    drawn.add("camera " + center.latitude + "," + center.longitude + " z" + zoom);
                    return null;
                case "addMarker":
                    drawn.add("marker " + ((MarkerOptions) a[0]).getTitle());
                    return null;
                case "getUiSettings":
                    return proxy(IUiSettingsDelegate.class);
                case "getProjection":
                    return proxy(IProjectionDelegate.class);
                case "getVisibleRegion":
                    double h = 180 / Math.pow(2, zoom);
                    LatLng sw = new LatLng(center.latitude - h, center.longitude - h), ne = new LatLng(center.latitude + h, center.longitude + h);
                    return new VisibleRegion(sw, new LatLng(sw.latitude, ne.longitude), new LatLng(ne.latitude, sw.longitude), ne, new LatLngBounds(sw, ne));
                case "setOnCameraMoveListener":
                    cameraListener = a[0];
                    return null;
                case "hashCode":
                    return System.identityHashCode(p);
                case "equals":
                    return p == a[0];
                case "toString":
                    return type.getSimpleName();
            }
            if (!m.getName().startsWith("get"))
                drawn.add(m.getName() + (a == null ? "" : " " + a[0]));
            Class<?> r = m.getReturnType();
            return r == boolean.class ? (Object) true : r == float.class ? (Object) 0f : r == int.class ? (Object) 0 : null;
        });
    }
}
