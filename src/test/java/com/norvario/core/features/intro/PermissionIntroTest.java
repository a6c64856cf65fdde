/*
 * Drives the app from a cold start to check its permission intro dialog. On the first start with a
 * three-entry menu, the dialog lists a row for each entry whose feature asks for permissions, and
 * tapping a row fires that feature's permission request. Back closes the dialog. The test then
 * takes the activity through pause, stop and destroy, launches again, and checks that no dialog
 * still showing carries the intro row.
 */
package com.norvario.core.features.intro;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;

import com.norvario.core.R;
import com.norvario.stubs.StubServer;
import com.norvario.testutil.App;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PermissionIntroTest {

    @After
    public void stopServer() {
        // Runs after every test, whether it passed or failed, so StubServer state never carries
        // into the next test.
        StubServer.stop();
    }

    @Test
    public void firstStartShowsTheIntroWithTheMenusFeaturesNeedingPermissionsAndLaterStartsDoNot() throws Exception {
        App app = App.start(App.menu(
                "{\"title\":\"People\",\"type\":\"1\",\"subtype\":\"0\",\"url\":\"\"}",
                "{\"title\":\"Places\",\"type\":\"4\",\"subtype\":\"0\",\"url\":\"\"}",
                "{\"title\":\"Preferences\",\"type\":\"16\",\"subtype\":\"0\",\"url\":\"\"}"));
        List<String> texts = app.texts();
        // Passing texts.toString() as the message prints every on-screen string on failure. Each
        // row shows both the feature name ("Contacts", "Map") and the menu entry's title
        // ("People", "Places").
        assertTrue(texts.toString(), texts.contains("Contacts") && texts.contains("People") && texts.contains("Map") && texts.contains("Places"));
        assertTrue(texts.contains(app.activity().getString(R.string.contact_permission_description)));
        assertTrue("a feature needing no permission gets no row", !texts.contains("Preferences"));

        app.tap("Contacts");
        // Robolectric records permission requests instead of prompting, so the last request can be
        // read back and compared in order against the three permissions.
        ShadowActivity.PermissionsRequest request = shadowOf(app.activity()).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.WRITE_CONTACTS, Manifest.permission.READ_CONTACTS, Manifest.permission.CALL_PHONE},
                request.requestedPermissions);

        app.back();
        assertFalse("back closes the intro", app.texts().contains("Contacts"));
        // Dismissing the dialogs first lets the controller end the activity cleanly, so App.launch
        // makes a second start rather than reusing this activity.
        app.dismissDialogs().controller.pause().stop().destroy();
        App.launch();
        // getShownDialogs also returns dialogs from the first start, so each one is checked only
        // while isShowing is true.
        for (Dialog d : ShadowDialog.getShownDialogs())
            assertFalse("a later start doesn't show the intro", d.isShowing() && App.texts(d.getWindow().getDecorView()).contains("Contacts"));
    }
}
