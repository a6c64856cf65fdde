/*
 * Parses manifest feeds fetched over HTTP and checks the parsed ManifestObject: its version
 * lookup, the manifest it picks for the installed build, build sections, feature URLs and
 * submenus. The server starts once for the class and stops after both tests. One test reads a good
 * feed through the static parse, whose result arrives in an Await. The other gives a feed missing
 * a required part to both the instance parse and the static one.
 */
package com.norvario.manifest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.norvario.core.models.FeatureObject;
import com.norvario.manifest.models.Manifest;
import com.norvario.manifest.models.ManifestObject;
import com.norvario.manifest.models.Submenu;
import com.norvario.stubs.StubServer;
import com.norvario.testutil.Await;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.Arrays;
import java.util.Vector;

@RunWith(RobolectricTestRunner.class)
public class ManifestParserTest {

    @BeforeClass
    public static void startServer() throws IOException {
        Await.startServer();
    }

    @AfterClass
    public static void stopServer() {
        StubServer.stop();
    }

    @Test
    public void readsLookupManifestsAndSubmenus() {
        Await<Vector<ManifestObject>> result = new Await<>();
        // The static parse hands its Vector of results to the Await instead of returning it, and
        // value() then reads that Vector.
        ManifestParser.parse(result, "https://feeds.example/manifest/testapp.json");
        ManifestObject object = result.value().get(0);

        assertEquals("main", object.getVersionLookup().get("1_0").get("1"));
        // The manifest is chosen for the installed build through the version lookup. assertSame
        // checks that the chosen object is the very one held under "main".
        Manifest main = object.getManifestForBuild(RuntimeEnvironment.getApplication());
        assertSame(object.getManifestLookup().get("main"), main);
        assertEquals("2", object.getManifestLookup().get("next").getMenuType());
        assertEquals("defaultCity stands in for weatherCountyName", "Springfield", main.getWeatherCountyName());
        assertEquals("1", main.getMenuType());
        assertEquals(Arrays.asList("slider", "ticker"), main.getLayout());
        assertEquals("#ffffff", main.getLine().getHex());
        assertNull("a tab bar without backgroundHex is dropped", main.getTabBar());

        assertEquals("News", main.getBuildObject().getZero().get(0).getTitle());
        Vector<FeatureObject> one = main.getBuildObject().getOne();
        assertEquals(2, one.size());
        assertEquals("type 15 opens its submenuID", "more", one.get(0).getUrl());
        assertEquals("555-0100", one.get(1).getUrl());

        Submenu more = object.getSubmenus().get("more");
        assertEquals("3", more.getMenuType());
        assertEquals("Map", more.getItems().get(0).getTitle());
        assertEquals("Welcome", more.getFoobar().getTopLineText());
        Submenu broken = object.getSubmenus().get("broken");
        assertNotNull("a submenu without items is still registered", broken);
        assertEquals("and keeps its defaults", "0", broken.getMenuType());

        // The last recorded request's path is the given URL's path without its host, so the parser
        // fetched that URL.
        assertEquals("/manifest/testapp.json", StubServer.requests().get(StubServer.requests().size() - 1).path);
    }

    @Test
    public void missingRequiredPartGivesNull() {
        String url = "https://feeds.example/manifest/broken.json";
        // Built with null for its first three arguments, the instance parse returns null for this
        // feed instead of throwing.
        assertNull(new ManifestParser(null, null, null, url).parse(url));
        assertNull("a lookup without the installed version", new ManifestObject().getManifestForBuild(RuntimeEnvironment.getApplication()));

        Await<Vector<ManifestObject>> result = new Await<>();
        ManifestParser.parse(result, url);
        // The same broken feed through the static parse ends on the Await's error side.
        result.error();
    }
}
