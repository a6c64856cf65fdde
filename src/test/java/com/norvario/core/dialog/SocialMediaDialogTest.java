/*
 * Tests, under Robolectric, how the social-media menu item turns a feed of network links into a
 * list dialog or bottom sheet, and how the checklist-item dialog handles numbers too large for an
 * int. Each feed test builds a one-item menu with BlogFragmentTest.item, starts the app, dismisses
 * its start-up dialogs and taps the item. It then reads the next started ACTION_VIEW intent and
 * the most recently shown dialog. stopServer ends the stub server after each test.
 */
package com.norvario.core.dialog;

import static com.norvario.core.features.blog.BlogFragmentTest.item;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.norvario.core.R;
import com.norvario.core.models.ChecklistItem;
import com.norvario.core.transactions.ReturnDelegate;
import com.norvario.stubs.StubServer;
import com.norvario.testutil.App;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Vector;

@RunWith(RobolectricTestRunner.class)
public class SocialMediaDialogTest {

    static final String SOCIAL = "https://apps.vendor.example/feed/i5/social";

    @After
    public void stopServer() {
        StubServer.stop();
    }

    /**
     * Takes the next started intent off Robolectric's record, so each call sees a different one.
     * It fails unless that intent is ACTION_VIEW and returns its data URI as a string.
     */
    private static String opened(App app) {
        Intent intent = shadowOf(app.activity()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        return intent.getDataString();
    }

    @Test
    public void rowsOpenTheirNetworkAndCloseTheDialog() throws Exception {
        // Subtype "0" is expected to list the networks in a plain dialog, and tapping one row must
        // both start its link and close that dialog.
        App app = App.start(App.menu(item("Follow us", "3", "0", SOCIAL))).dismissDialogs().tap("Follow us");
        assertTrue(app.texts().toString(), app.texts().contains("Twitter"));
        app.tap("Facebook");
        assertEquals("https://www.facebook.com/townpage", opened(app));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void subtypeOneListsTheNetworksInABottomSheet() throws Exception {
        App app = App.start(App.menu(item("Follow us", "3", "1", SOCIAL))).dismissDialogs().tap("Follow us");
        assertTrue(ShadowDialog.getLatestDialog() instanceof BottomSheetDialog);
        app.tap("Twitter");
        // The tapped row opens the network's app scheme rather than a web page.
        assertEquals("twitter://user?screen_name=towntweets", opened(app));
    }

    @Test
    public void aSingleLinkRunsAtOnce() throws Exception {
        // When the feed holds one link, no list is offered: the tap starts that link at once, and
        // the dialog is already closed.
        App app = App.start(App.menu(item("Website", "3", "0", "https://apps.vendor.example/feed/i5/site"))).dismissDialogs().tap("Website");
        assertEquals("https://town.example", opened(app));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void checklistDialogKeepsItsNumbersWhenOneIsTooLarge() throws Exception {
        App app = App.start(App.menu()).dismissDialogs();
        Vector<ChecklistItem> added = new Vector<>();
        OCVDialog.createChecklistItemDialog(app.activity(), new ReturnDelegate<ChecklistItem>() {
            @Override
            public void receive(ChecklistItem item) {
                added.add(item);
            }

            @Override
            public void error(String message) {
            }
        }, true);
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText max = dialog.findViewById(R.id.eplan_checklist_max_input);
        max.setText("5");
        // This value exceeds Integer.MAX_VALUE (2,147,483,647), so it cannot parse as an int, and
        // the test expects the earlier 5 to stay as the maximum.
        max.setText("99999999999");
        ((EditText) dialog.findViewById(R.id.eplan_checklist_min)).setText("99999999999");
        // OK is expected to close the dialog and pass the built item to receive, which adds it to
        // added.
        app.settle().tap("OK");
        assertEquals(5, added.get(0).getMax());
        // The too-large entry in the min field does not reach the item, whose value stays 0.
        assertEquals(0, added.get(0).getValue());
    }
}
