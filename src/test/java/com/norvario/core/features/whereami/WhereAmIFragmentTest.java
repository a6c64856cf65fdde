package com.norvario.core.features.whereami;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.location.LocationManager;

import androidx.appcompat.widget.Toolbar;

import com.norvario.core.R;
import com.norvario.stubs.StubServer;
import com.norvario.testutil.App;
import com.norvario.testutil.Device;
import com.norvario.testutil.Maps;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {Device.ShadowPlaces.class, Maps.ShadowMapView.class})
public class WhereAmIFragmentTest {

    private static final String WHERE = "{\"title\":\"Where Am I\",\"type\":\"7\",\"subtype\":\"0\",\"url\":\"\"}";

    @After
    public void stopServer() {
        StubServer.stop();
    }

    @Test
    public void showsTheAddressAndCoordinatesOfTheFixRefreshesAndShares() throws Exception {
        Device.grantLocation();
        Device.at(36.16, -86.78);
        // Registers an address for this coordinate only, so the later position 36.2,-86.7 finds no
        // address.
        Device.place(36.16, -86.78, "1 Main St, Nashville", "Nashville", "TN");
        App app = App.start(App.menu(WHERE)).dismissDialogs().tap("Where Am I");
        Maps map = Maps.ready();
        app.settle();
        assertTrue(app.texts().toString(), app.texts().containsAll(Arrays.asList("1 Main St, Nashville", "36.16", "-86.78")));
        // The map must get gestures off, then the camera at zoom 18 on the fix, then a marker
        // titled with the address, in exactly that order.
        assertEquals(Arrays.asList("setAllGesturesEnabled false", "camera 36.16,-86.78 z18.0", "marker 1 Main St, Nashville"), map.drawn);
        // The address lookup has to run off the main thread.
        assertFalse("looked up on the main thread", Device.lookedUpOnMain);

        app.tap("Share My Location");
        // The share goes through a chooser, so the shared text sits on the intent wrapped in
        // EXTRA_INTENT.
        Intent share = shadowOf(app.activity()).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Lat: 36.16, Long: -86.78", share.getStringExtra(Intent.EXTRA_TEXT));

        Device.at(36.2, -86.7);
        app.settle();
        ((Toolbar) app.activity().findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.menu_whereami_refresh, 0);
        app.settle();
        assertTrue(app.texts().toString(), app.texts().containsAll(Arrays.asList("Couldn't get the address at this location.", "36.2", "-86.7")));
        // The first three recorded calls came from the initial draw. The refresh then moves the
        // camera, clears the map and adds a marker with the generic title, because no address was
        // found.
        assertEquals(Arrays.asList("camera 36.2,-86.7 z18.0", "clear", "marker Your Location"), map.drawn.subList(3, 6));
    }

    @Test
    public void withLocationOffLoadingStopsAndRefreshFindsALaterFix() throws Exception {
        Device.grantLocation();
        Device.gps(false);
        // Turns off the network provider as well as GPS, so neither provider can give a fix.
        shadowOf(Device.manager()).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        App app = App.start(App.menu(WHERE)).dismissDialogs().tap("Where Am I");
        Maps.ready();
        app.later(300);
        // A pause and resume cycle with no fix must still leave the loading indicator off.
        app.controller.pause().resume();
        app.settle();
        assertFalse(app.activity().isLoading());

        ((Toolbar) app.activity().findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.menu_whereami_refresh, 0);
        app.later(300);
        // The fix appears only after the refresh has started, so the refresh has to wait for a
        // later fix rather than give up straight away.
        Device.at(36.16, -86.78);
        app.settle();
        assertTrue(app.texts().toString(), app.texts().containsAll(Arrays.asList("36.16", "-86.78")));
    }

    @Test
    public void findsTheDeviceOnceTheUserGrantsLocation() throws Exception {
        Device.grantStorage();
        Device.at(36.16, -86.78);
        Device.place(36.16, -86.78, "1 Main St, Nashville", "Nashville", "TN");
        App app = App.start(App.menu(WHERE)).dismissDialogs().tap("Where Am I");
        Maps.ready();
        app.later(300);
        // Only storage is granted, so no address may appear before the prompt is answered.
        assertFalse(app.texts().contains("1 Main St, Nashville"));

        Device.answer(app.activity(), true);
        // After the grant the map is readied again, and only then is the address expected.
        Maps.ready();
        app.later(300);
        assertTrue(app.texts().toString(), app.texts().containsAll(Arrays.asList("1 Main St, Nashville", "36.16", "-86.78")));
    }
}
