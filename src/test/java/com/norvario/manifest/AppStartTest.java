/*
 * Starts the app from a manifest menu with a type 0 blog entry and a type 16 entry. Once dialogs
 * are dismissed, both titles must appear on the first screen. The stub server is stopped after the
 * test.
 */
package com.norvario.manifest;

import static org.junit.Assert.assertTrue;

import com.norvario.stubs.StubServer;
import com.norvario.testutil.App;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @After
    public void stopServer() {
        StubServer.stop();
    }

    @Test
    public void startsFromLauncherAndShowsTheManifestMenu() throws Exception {
        App app = App.start(App.menu(
                "{\"title\":\"City News\",\"type\":\"0\",\"subtype\":\"0\",\"url\":\"https://apps.vendor.example/feed/blog/testapp/news\"}",
                "{\"title\":\"Preferences\",\"type\":\"16\",\"subtype\":\"0\",\"url\":\"\"}")).dismissDialogs();
        List<String> texts = app.texts();
        assertTrue(texts.toString(), texts.contains("City News"));
        assertTrue(texts.toString(), texts.contains("Preferences"));
    }
}
