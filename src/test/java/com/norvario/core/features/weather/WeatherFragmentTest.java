/*
 * Drives the weather screen through the app's own UI. Each test builds a manifest with the layout
 * and menu items it chooses, sets the location permission and device position, taps through to the
 * weather, and then checks the shown texts, toasts and the forecast requests in the StubServer
 * log. The manifest's default coordinates are the city, so city forecasts are asked for at
 * 35.96/-83.92 and device forecasts at the device position. The log is cleared before each test
 * and the server stopped after it, and RadarFragmentTest reuses manifest and WEATHER.
 */
package com.norvario.core.features.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.norvario.core.models.MessageModel;
import com.norvario.manifest.ManifestActivity;
import com.norvario.stubs.StubServer;
import com.norvario.testutil.App;
import com.norvario.testutil.Device;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Device.ShadowPlaces.class)
public class WeatherFragmentTest {

    /**
     * Menu item titled Weather that the tests tap to reach the weather screen.
     */
    static final String WEATHER = "{\"title\":\"Weather\",\"type\":\"9\",\"subtype\":\"0\",\"url\":\"\"}";

    /** A main screen of the given layout keys and menu items, whose built-in place is Knoxville. */
    public static String manifest(String layout, String... items) {
        // The layout keys and items are spliced in as raw text, so callers must pass JSON
        // fragments that are already quoted. The items are joined with commas into the build's one
        // list, and passing no items leaves that list empty.
        return App.manifest("{\"menuType\":\"0\",\"primaryHex\":\"#1565c0\",\"layout\":[" + layout + "],"
                + "\"defaultLat\":\"35.96\",\"defaultLong\":\"-83.92\",\"weatherCountyName\":\"Knoxville\","
                + "\"foobar\":{\"numLines\":\"0\",\"backgroundColor\":\"#FFFFFF\",\"alpha\":\"1\",\"topLineTextColor\":\"#000000\",\"rightIcon\":\"weather\"},"
                + "\"build\":{\"zero\":[],\"one\":[" + String.join(",", items) + "]}}", "{}");
    }

    /** The forecasts asked of host, as "lat/lon?units". */
    public static List<String> forecasts(String host) {
        List<String> asked = new ArrayList<>();
        for (StubServer.Request r : StubServer.requests())
            if (r.host.equals(host))
                asked.add(r.path.replace("/forecast/", "") + "?" + r.params().get("units"));
        return asked;
    }

    @Before
    public void clear() {
        StubServer.clear();
    }

    @After
    public void stopServer() {
        StubServer.stop();
    }

    @Test
    public void showsTheDeviceForecastWithItsDetailDialogs() throws Exception {
        Device.grantLocation();
        Device.at(36.16, -86.78);
        App app = App.start(manifest("\"toolbar\",\"section1\"", WEATHER)).dismissDialogs().tap("Weather").until("71°F");
        // With the permission granted and a fix set, the only forecast asked for is at the device
        // position, in auto units.
        assertEquals(Arrays.asList("36.16/-86.78?auto"), forecasts("api.forecast-service.example"));
        List<String> texts = app.texts();
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Knoxville", "Local", "71°F", "SUNNY", "75", "51",
                "8 mph S", "Clear tonight", "60°F", "58°F", "Rain on Thursday", "76°F", "49°F", "64°F", "45°F", "Wind Advisory")));

        // Each tap opens a detail dialog, and back closes it so the next row can be tapped.
        texts = app.tap("64°F").texts();
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Full Moon", "0.05 inches/hr", "S 12.0 mph", "80%")));
        texts = app.back().tap("Wind Advisory").texts();
        assertTrue(texts.toString(), texts.contains("Gusts to 40 mph"));
        texts = app.back().tap("More details").texts();
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Waxing Crescent Moon", "75.0°F")));
    }

    @Test
    public void toggleSwitchesBetweenTheCityAndTheDevice() throws Exception {
        Device.grantLocation();
        Device.at(36.16, -86.78);
        App app = App.start(manifest("\"toolbar\",\"section1\"", WEATHER)).dismissDialogs().tap("Weather").until("71°F");
        assertTrue(app.tap("Knoxville").until("55°F").texts().containsAll(Arrays.asList("55°F", "FOGGY", "Foggy mornings")));
        assertTrue(app.tap("Local").until("71°F").texts().contains("71°F"));
        // The first load and each toggle send a new request rather than reusing an earlier
        // forecast, which gives device, city, then device.
        assertEquals(Arrays.asList("36.16/-86.78?auto", "35.96/-83.92?auto", "36.16/-86.78?auto"), forecasts("api.forecast-service.example"));
    }

    @Test
    public void withoutPermissionOrFixTheCityIsShown() throws Exception {
        // Only storage is granted, so with no location permission the city forecast loads first.
        Device.grantStorage();
        Device.gps(true);
        App app = App.start(manifest("\"toolbar\",\"section1\"", WEATHER)).dismissDialogs().tap("Weather").until("55°F");
        assertTrue(app.texts().toString(), app.texts().contains("55°F"));

        // Answers the permission prompt with a grant. No device position is set, so tapping Local
        // finds no fix, shows the toast and asks for the city forecast a second time.
        Device.answer(app.activity(), true);
        app.settle().tap("Local");
        assertEquals("Couldn't get your location!", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("35.96/-83.92?auto", "35.96/-83.92?auto"), forecasts("api.forecast-service.example"));
        assertFalse(app.activity().isLoading());
    }

    @Test
    public void aFailedForecastStopsTheLoadingWithAMessage() throws Exception {
        Device.grantStorage();
        Device.gps(true);
        // The outage covers the city forecast address. It is on while the app starts and the tap
        // is made, so that request fails, and it is switched off once the failure has happened.
        AtomicBoolean down = App.outage("https://api.forecast-service.example/forecast/35.96/-83.92");
        down.set(true);
        App app = App.start(manifest("\"toolbar\",\"section1\"", WEATHER)).dismissDialogs().tap("Weather");
        down.set(false);
        assertEquals("Couldn't load the weather!", ShadowToast.getTextOfLatestToast());
        assertFalse(app.activity().isLoading());
    }

    @Test
    @Config(qualifiers = "h1600dp")
    public void unitsSettingChangesTheRequestAndTheUnitsShown() throws Exception {
        Device.grantLocation();
        Device.at(45.42, -75.7);
        App app = App.start(manifest("\"toolbar\",\"weather\",\"section1\"", WEATHER,
                "{\"title\":\"Preferences\",\"type\":\"16\",\"subtype\":\"0\",\"url\":\"\"}")).dismissDialogs();
        // Tapping the units preference moves it from Auto to Canada, and the label shows the new
        // setting.
        assertTrue(app.tap("Preferences").tap("Weather Units - Auto").texts().contains("Weather Units - Canada"));
        List<String> texts = app.back().tap("Weather").until("-3°C").texts();
        // The changed setting goes out as units=ca on the forecast request, and the screen shows
        // Celsius and metres per second.
        assertEquals(Arrays.asList("45.42/-75.7?ca"), forecasts("api.forecast-service.example"));
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("-3°C", "6 m/s S", "-1°C", "-9°C")));
    }

    @Test
    public void notificationOpensTheWeatherOfTheBuiltInPlace() throws Exception {
        // Serves the data folder with a manifest that has no weather menu item, so the weather can
        // only be reached through the intent.
        App.serve(new File("src/test/resources/data"), manifest("\"toolbar\",\"section1\""));
        MessageModel.OpenItem item = new MessageModel.OpenItem();
        item.title = "Weather";
        item.type = "9";
        // Launches the activity the way a notification would, with an OpenItem carrying the
        // weather title and type in the featureObject extra.
        App app = App.launch(new Intent(RuntimeEnvironment.getApplication(), ManifestActivity.class).putExtra("featureObject", item)).dismissDialogs().until("55°F");
        // With no location grant in this test, the built-in place is shown under the Default
        // label.
        assertTrue(app.texts().toString(), app.texts().containsAll(Arrays.asList("Default", "55°F")));
    }
}
