/*
 * Tests that the location coordinator passes a fix, or the lack of one, to the screens that asked
 * for it. The first two tests place the device in Nashville, start a manifest with weather
 * sections and answer two permission requests. They then wait until "72°" appears, expecting it
 * twice on screen: once with a GPS fix and once with only the network provider's last-known fix.
 * The third test turns both providers off. It expects the "Can't access your current location."
 * message with a TURN ON offer, and a delegate added later hears only "not found" once TURN ON is
 * tapped and the activity pauses and resumes.
 */
package com.norvario.core.base.coordinators;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.location.Location;
import android.location.LocationManager;

import com.norvario.core.features.weather.WeatherFragmentTest;
import com.norvario.core.transactions.LocationUpdateDelegate;
import com.norvario.stubs.StubServer;
import com.norvario.testutil.App;
import com.norvario.testutil.Device;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Device.ShadowPlaces.class)
public class LocationCoordinatorTest {

    @After
    public void stopServer() {
        StubServer.stop();
    }

    @Test
    public void onceGrantedEveryDelegateHearsTheFix() throws Exception {
        // Storage is granted beforehand; location is granted later through the prompts.
        Device.grantStorage();
        Device.at(36.16, -86.78);
        Device.place(36.16, -86.78, "1 Main St, Nashville", "Nashville", "TN");
        App app = App.start(WeatherFragmentTest.manifest("\"toolbar\",\"weather\",\"foobar\",\"section1\"")).dismissDialogs();
        // Before location is granted no temperature is shown.
        assertFalse(app.texts().contains("72°"));

        // Grants the pending request, lets 300 ms pass on the app's clock, then grants the next
        // one.
        Device.answer(app.activity(), true);
        app.later(300);
        Device.answer(app.activity(), true);
        List<String> texts = app.until("72°").settle().texts();
        assertEquals(texts.toString(), 2, Collections.frequency(texts, "72°"));
    }

    @Test
    public void withNetworkLocationAloneTheFixIsHeard() throws Exception {
        Device.grantStorage();
        // GPS is off, so the only fix is the network provider's last-known location at the same
        // coordinates the geocoder knows.
        Device.gps(false);
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(36.16);
        fix.setLongitude(-86.78);
        shadowOf(Device.manager()).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        shadowOf(Device.manager()).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix);
        Device.place(36.16, -86.78, "1 Main St, Nashville", "Nashville", "TN");
        App app = App.start(WeatherFragmentTest.manifest("\"toolbar\",\"weather\",\"foobar\",\"section1\"")).dismissDialogs();

        Device.answer(app.activity(), true);
        app.later(300);
        Device.answer(app.activity(), true);
        List<String> texts = app.until("72°").settle().texts();
        // A network fix alone is enough: the location error must not appear.
        assertFalse(texts.contains("Can't access your current location."));
        assertEquals(texts.toString(), 2, Collections.frequency(texts, "72°"));
    }

    @Test
    public void withLocationOffDelegatesHearNotFoundAndTurnOnIsOffered() throws Exception {
        // Location is granted, but both providers are off, so no fix can come.
        Device.grantLocation();
        Device.gps(false);
        shadowOf(Device.manager()).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        App app = App.start(App.menu()).dismissDialogs();
        assertTrue(app.texts().toString(), app.texts().containsAll(Arrays.asList("Can't access your current location.", "TURN ON")));

        List<String> heard = new ArrayList<>();
        // The delegate is added after the start, so it hears only what the coordinator reports
        // from here on.
        app.activity().locationCoordinator.addLocationUpdateDelegate(new LocationUpdateDelegate() {
            @Override
            public void onLocationChanged(double lat, double lon) {
                heard.add(lat + "," + lon);
            }

            @Override
            public void onLocationNotFound() {
                heard.add("not found");
            }
        });
        // Taps the offer, then lets 5 s pass; the pause and resume below act like coming back to
        // the app.
        app.later(300).tap("TURN ON").later(5000);
        app.controller.pause().resume();
        app.settle();
        // Exactly one "not found" and no coordinates, since both providers are still off.
        assertEquals(Arrays.asList("not found"), heard);
        // The TURN ON offer is not shown a second time after the user has already been sent to
        // turn location on.
        assertFalse("offered once", app.texts().contains("TURN ON"));
    }
}
