/*
 * Tests the weather widget against stubbed forecasts and fake locations supplied through Device
 * and its ShadowPlaces shadow. Before each test, two places with their address, city and state are
 * registered. Tests that follow the device grant location and turn GPS on, and App.outage makes
 * chosen forecast URLs fail on demand. Results are awaited with until on a visible text, after a
 * later(300) step at startup.
 */
package com.norvario.core.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.norvario.core.features.weather.WeatherFragmentTest;
import com.norvario.stubs.StubServer;
import com.norvario.testutil.App;
import com.norvario.testutil.Device;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Device.ShadowPlaces.class)
public class WeatherWidgetTest {

    @Before
    public void clear() {
        StubServer.clear();
        // Before any move the widget shows Knoxville. Both the second test's outage URL and its
        // expected request list use Knoxville's coordinates.
        Device.place(36.16, -86.78, "1 Main St, Nashville", "Nashville", "TN");
        Device.place(35.96, -83.92, "1 Gay St, Knoxville", "Knoxville", "TN");
    }

    private AtomicBoolean down = new AtomicBoolean();

    @After
    public void stopServer() {
        down.set(false);
        StubServer.stop();
    }

    @Test
    public void showsTheForecastHereRefreshesWhenTheDeviceMovesAndOpensWeather() throws Exception {
        Device.grantLocation();
        Device.gps(true);
        // The layout holds both "weather" and "foobar". The later count of two "72°" texts shows
        // that both views update on a single move.
        App app = App.start(WeatherFragmentTest.manifest("\"toolbar\",\"weather\",\"foobar\",\"section1\"")).dismissDialogs().later(300).until("55°");
        List<String> texts = app.texts();
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Knoxville, TN", "40° / 61°", "55°", "Tap for more details")));

        // These are Nashville's registered coordinates, so the widget must fetch again and show
        // "Nashville, TN".
        Device.at(36.16, -86.78);
        texts = app.until("72°").texts();
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Nashville, TN", "50° / 75°", "72°")));
        assertEquals("both widgets hear the move", 2, Collections.frequency(texts, "72°"));

        // The tap opens the full weather screen, which still shows Knoxville and its temperature
        // in °F.
        assertTrue(app.tap("Tap for more details").until("71°F").texts().containsAll(Arrays.asList("Knoxville", "Local", "71°F")));
    }

    @Test
    public void aFailedFetchKeepsTheAppAndTheNextFixLoadsAgain() throws Exception {
        Device.grantLocation();
        Device.gps(true);
        // The Knoxville forecast fails from the start. The activity must stay alive and no place
        // header may appear.
        down = App.outage("https://api.forecast-host.example/forecast/35.96/-83.92");
        down.set(true);
        App app = App.start(WeatherFragmentTest.manifest("\"toolbar\",\"weather\",\"section1\"")).dismissDialogs().later(300);
        assertFalse(app.activity().isFinishing());
        assertFalse(app.texts().contains("Knoxville, TN"));

        Device.at(36.16, -86.78);
        assertTrue(app.until("72°").texts().containsAll(Arrays.asList("Nashville, TN", "72°")));
        // The recorded forecast paths, in order, show that the failed Knoxville request was made
        // and that the move made a new Nashville request.
        assertEquals(Arrays.asList("35.96/-83.92?auto", "36.16/-86.78?auto"), WeatherFragmentTest.forecasts("api.forecast-host.example"));
    }

    @Test
    public void aFailedForecastHereShowsTheErrorAndATapLoadsAgain() throws Exception {
        Device.grantLocation();
        Device.gps(true);
        down = App.outage("https://api.forecast-host.example/forecast/36.16/-86.78");
        // Here the outage targets Nashville and is switched on only after Knoxville showed 55°, so
        // the failure comes from the move.
        App app = App.start(WeatherFragmentTest.manifest("\"toolbar\",\"weather\",\"section1\"")).dismissDialogs().later(300).until("55°");
        down.set(true);
        Device.at(36.16, -86.78);
        assertTrue(app.until("Error").texts().contains("Could not get your location."));

        // Once the outage is off, tapping "Error" must fetch Nashville again and show its
        // forecast.
        down.set(false);
        assertTrue(app.tap("Error").until("72°").texts().containsAll(Arrays.asList("Nashville, TN", "72°")));
    }

    @Test
    public void aMalformedTextColourStillShowsTheForecast() throws Exception {
        // weatherTextHex has only five hex digits. This test grants no location, so the forecast
        // comes from defaultLat/defaultLong and must still show.
        App app = App.start(App.manifest("{\"menuType\":\"0\",\"primaryHex\":\"#1565c0\",\"layout\":[\"toolbar\",\"weather\",\"section1\"],"
                + "\"defaultLat\":\"35.96\",\"defaultLong\":\"-83.92\",\"weatherTextHex\":\"#12345\",\"build\":{\"zero\":[],\"one\":[]}}", "{}"));
        assertTrue(app.dismissDialogs().later(300).until("55°").texts().contains("55°"));
    }
}
