/*
 * Opens the weather screen from a menu manifest, goes on to the radar, and checks where each radar
 * image was centred by reading the requests in the StubServer log. Map and place lookups go
 * through the shadows named in Config. The request log and server are static state, so the log is
 * cleared before the radar work and the server is stopped after each test.
 */
package com.norvario.core.features.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.ImageView;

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

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {Device.ShadowPlaces.class, Maps.ShadowMapView.class})
public class RadarFragmentTest {

    @After
    public void stopServer() {
        StubServer.stop();
    }

    /** The radar images asked for, as the centre of their bounds "lat,lon". */
    private static List<String> radarCentres() {
        List<String> centres = new ArrayList<>();
        for (StubServer.Request r : StubServer.requests())
            if (r.host.equals("radblast.wunderground.com") && r.path.equals("/cgi-bin/radar/WUNIDS_composite")) {
                Map<String, String> p = r.params();
                // Averages each pair of bounds and rounds the result to two places. For example,
                // maxlat 36.5 and minlat 35.82 sum to 72.32, times 50 is 3616, and divided by 100
                // gives 36.16.
                centres.add(Math.round((Double.parseDouble(p.get("maxlat")) + Double.parseDouble(p.get("minlat"))) * 50) / 100.0 + ","
                        + Math.round((Double.parseDouble(p.get("maxlon")) + Double.parseDouble(p.get("minlon"))) * 50) / 100.0);
            }
        return centres;
    }

    private static void awaitRadar(App app, int count) throws InterruptedException {
        // Settles the app again and again until count radar requests are logged or 15 seconds
        // pass. It does not fail on timeout, so a missing request shows up only in the assertions
        // that follow.
        for (long end = System.currentTimeMillis() + 15000; radarCentres().size() < count && System.currentTimeMillis() < end; )
            app.settle();
        // One further settle lets work queued by the last reply run before the caller asserts on
        // the view.
        app.settle();
    }

    @Test
    public void showsTheRadarOverTheMapAndFetchesItAgainWhenTheMapMoves() throws Exception {
        Device.grantLocation();
        Device.at(36.16, -86.78);
        App app = App.start(WeatherFragmentTest.manifest("\"toolbar\",\"section1\"", WeatherFragmentTest.WEATHER)).dismissDialogs()
                .tap("Weather").until("71°F").tap("Open Radar");
        // Empties the log once the radar is open, so only requests made from this point are seen.
        StubServer.clear();
        Maps map = Maps.ready();
        awaitRadar(app, 1);
        assertTrue(app.texts().toString(), app.texts().contains("Local Radar"));
        assertTrue(map.drawn.toString(), map.drawn.contains("setMyLocationEnabled true") && map.drawn.contains("camera 36.16,-86.78 z12.0"));
        assertEquals("[36.16,-86.78]", radarCentres().toString());
        assertNotNull(((ImageView) app.activity().findViewById(R.id.weather_radar_gif)).getDrawable());

        // Moving the camera must start a new fetch centred on the new position, logged after the
        // first one.
        map.moveTo(40.5, -80.25);
        awaitRadar(app, 2);
        assertEquals("[36.16,-86.78, 40.5,-80.25]", radarCentres().toString());
    }
}
