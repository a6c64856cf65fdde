package com.norvario.core.features.intro;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import com.norvario.core.R;
import com.norvario.stubs.StubServer;
import com.norvario.testutil.App;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PermissionIntroTest {

    @After
    public void stopServer() {
        StubServer.stop();
    }

    @Test
    public void firstStartShowsTheIntroWithTheMenusFeaturesNeedingPermissionsAndLaterStartsDoNot() throws Exception {
        App app = App.start(App.menu(
                "{\"title\":\"People\",\"type\":\"1\",\"subtype\":\"0\",\"url\":\"\"}",
                "{\"title\":\"Places\",\"type\":\"4\",\"subtype\":\"0\",\"url\":\"\"}",
                "{\"title\":\"Preferences\",\"type\":\"16\",\"subtype\":\"0\",\"url\":\"\"}"));
        List<String> texts = app.texts();
        assertTrue(texts.toString(), texts.contains("Contacts") && texts.contains("People") && texts.contains("Map") && texts.contains("Places"));
        assertTrue(texts.contains(app.activity().getString(R.string.contact_permission_description)));
        assertTrue("a feature needing no permission gets no row", !texts.contains("Preferences"));

        app.tap("Contacts");
        ShadowActivity.PermissionsRequest request = shadowOf(app.activity()).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.WRITE_CONTACTS, Manifest.permission.READ_CONTACTS, Manifest.permission.CALL_PHONE},
                request.requestedPermissions);

        app.back();
        assertTrue("back closes the intro onto the main screen", app.texts().contains("Preferences"));
        app.controller.pause().stop().destroy();
        App again = App.launch();
        assertFalse("a later start doesn't show the intro", again.texts().contains("Contacts"));
        assertTrue(again.texts().contains("People"));
    }
}
