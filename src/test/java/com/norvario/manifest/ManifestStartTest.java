/*
 * Launches the app through App against the served data and checks three start paths. A first
 * launch builds its menu twice and stores the manifest's primary colour. A start falls back to the
 * cached screen when the manifest can't be fetched or lacks its lookup. The permission intro is
 * fed from features of the built menu and its submenus. Each test starts its own server, so the
 * server is stopped after each one.
 */
package com.norvario.manifest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.norvario.core.base.CoordinatorActivity;
import com.norvario.core.base.recycler.BaseAdapter;
import com.norvario.core.features.intro.PermissionView;
import com.norvario.core.models.FeaturePermissionModel;
import com.norvario.stubs.StubServer;
import com.norvario.testutil.App;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Collections;
import java.util.Vector;

/** The first launch's recreate, the start without the manifest, and what the built menu hands on. */
@RunWith(RobolectricTestRunner.class)
public class ManifestStartTest {

    /**
     * One menu item, whose title the tests look for on screen.
     */
    static final String ITEM = "{'title':'City News','type':'16'}";

    @After
    public void stopServer() {
        StubServer.stop();
    }

    @Test
    public void firstLaunchRecreatesOnceInTheManifestColour() throws Exception {
        // Clearing the recorded requests first makes the fetch count below cover only this launch.
        StubServer.clear();
        App app = App.start(App.menu(MainScreenTest.j(ITEM))).dismissDialogs();
        // App.menu's feed is served at /manifest.json, so counting that path counts the manifest
        // fetches.
        long fetches = StubServer.requests().stream().filter(r -> r.path.equals("/manifest.json")).count();
        assertEquals("built before and after the recreate", 2, fetches);
        // The colour comes from App.menu's primaryHex. It must be saved in the activity's
        // preferences under "primary" and also set on the static appColor.
        assertEquals("#1565c0", app.activity().getPreferences().getString("primary", null));
        assertEquals(Color.parseColor("#1565c0"), CoordinatorActivity.appColor);
        // Exactly one ManifestFragment and one copy of the item show that the recreate did not
        // stack a second menu.
        assertEquals(1, app.activity().getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof ManifestFragment).count());
        assertEquals(1, Collections.frequency(app.texts(), "City News"));
    }

    @Test
    public void withoutTheManifestTheCachedScreenShows() throws Exception {
        // A full first run leaves the manifest's screen cached. The activity is paused, stopped
        // and destroyed before the server stops, so the next launch can't fetch anything.
        App.start(App.menu(MainScreenTest.j(ITEM))).dismissDialogs().controller.pause().stop().destroy();
        StubServer.stop();
        App offline = App.launch().dismissDialogs();
        assertTrue(offline.texts().contains("City News"));
        assertEquals(View.VISIBLE, offline.activity().findViewById(R.id.cache_message).getVisibility());
        offline.controller.pause().stop().destroy();

        // A fresh server serves a manifest with data.manifest but no data.lookup and a different
        // item title. The cached item must still show and the new one must not.
        App.serve(new File("src/test/resources/data"), MainScreenTest.j("{'data':{'manifest':{'main':{'layout':['section1'],'build':{'zero':[],'one':[{'title':'Newer','type':'16'}]}}}}}"));
        App broken = App.launch().dismissDialogs();
        assertTrue("a manifest without data.lookup leaves the cached screen", broken.texts().contains("City News"));
        assertTrue(!broken.texts().contains("Newer"));
        assertEquals(View.VISIBLE, broken.activity().findViewById(R.id.cache_message).getVisibility());
    }

    @Test
    public void builtFeaturesReachThePermissionIntro() throws Exception {
        App app = MainScreenTest.start("'menuType':'0','layout':['section1'],'build':{'zero':[],'one':[{'title':'Parks','type':'4'},{'title':'Prefs','type':'16'}]}",
                "{'sm':{'items':[{'title':'Trails','type':'4'},{'title':'Where','type':'7'}]}}");
        PermissionView intro = new PermissionView(app.activity());
        RecyclerView list = intro.findViewById(com.norvario.core.R.id.feature_permissions);
        Vector<?> rows = ((BaseAdapter<?, ?>) list.getAdapter()).getItems();
        // Type-4 items from the main build and the submenu alike are expected to merge into one
        // "Map" row listing both titles. Type 7 gives a "Where Am I?" row, and the type-16 item
        // adds no row.
        assertEquals(2, rows.size());
        FeaturePermissionModel map = (FeaturePermissionModel) rows.get(0);
        assertEquals("Map", map.getTitle());
        assertTrue(map.getFeatures(), map.getFeatures().contains("Parks") && map.getFeatures().contains("Trails"));
        assertEquals("Where Am I?", ((FeaturePermissionModel) rows.get(1)).getTitle());
    }
}
