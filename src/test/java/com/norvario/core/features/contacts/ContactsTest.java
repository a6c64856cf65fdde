/*
 * Robolectric tests that drive the contacts feature through the App helper. Each test builds a
 * one-item menu whose People entry points at a feed on StubServer, opens it, taps through the
 * screens and asserts on the visible texts and on the Intents the activity starts. The subtype
 * passed to open changes per test, and the emergency test expects subtypes 3 and 2 to bring up the
 * 911 prompt. The last test registers Phones under the contacts authority so the activity's picker
 * flow reads its numbers from it.
 */
package com.norvario.core.features.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.norvario.core.R;
import com.norvario.core.models.ContactItem;
import com.norvario.core.models.MessageModel;
import com.norvario.core.transactions.ReturnDelegate;
import com.norvario.stubs.StubServer;
import com.norvario.testutil.App;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The contacts directory, its action dialog, the 911 prompt and the shared actions on people and places. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class ContactsTest {

    /**
     * Feed URL shared by the tests; variants append a suffix (-none, -lobby) to reach a feed that
     * a test expects to fail or serves through its own rule.
     */
    static final String FEED = "https://apps.vendor.example/feed/contacts/people/directory";

    /**
     * JUnit runs this after every test, including failing ones, so the server never outlives the
     * test that used it.
     */
    @After
    public void stopServer() {
        StubServer.stop();
    }

    static String people(String subtype, String url) {
        return App.menu("{\"title\":\"People\",\"type\":\"1\",\"subtype\":\"" + subtype + "\",\"url\":\"" + url + "\"}");
    }

    /**
     * Starts the app with that menu, closes the dialogs shown at start-up and taps People, so the
     * returned App is on the directory screen.
     */
    static App open(String subtype) throws Exception {
        return App.start(people(subtype, FEED)).dismissDialogs().tap("People");
    }

    /**
     * Robolectric's getNextStartedActivity removes the Intent it returns from the queue, so each
     * call yields a newer one or null; the dial-once check depends on this.
     */
    static Intent started(App app) {
        return shadowOf(app.activity()).getNextStartedActivity();
    }

    /** Taps the contact, then the dialog's option, and returns the Intent it started. */
    static Intent option(App app, String option) throws Exception {
        return started(app.tap("Town Clerk").tap(option));
    }

    @Test
    public void directoryListsHeadersAndContactsAndSearchFilters() throws Exception {
        App app = open("0");
        List<String> texts = app.texts();
        // texts() shows an input field as [text | hint], so "[ | Search]" is the empty search box;
        // the fax number is listed with a "Fax: " prefix.
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("[ | Search]", "Town Clerk", "Clerk", "Records office",
                "1 Main St, Springfield", "clerk@town.example", "555-010-0201", "Fax: 555-010-0202", "town.example/clerk", "Police", "Dispatch")));
        // Order matters here: Police must be listed above Dispatch.
        assertTrue(texts.indexOf("Police") < texts.indexOf("Dispatch"));
        // Search ignores case: the upper-case query still matches Dispatch and hides the other
        // rows.
        texts = app.type("Search", "DISPATCH").texts();
        assertTrue(texts.toString(), texts.contains("Dispatch"));
        assertFalse(texts.toString(), texts.contains("Town Clerk") || texts.contains("Police"));
        // Search also matches the address line, so springfield finds Town Clerk through "1 Main
        // St, Springfield".
        assertTrue(app.type("Search", "springfield").texts().contains("Town Clerk"));
    }

    @Test
    public void offlineShowsTheCachedDirectoryElseOffersRetry() throws Exception {
        open("0");
        // After the first open has loaded the directory, every GET under /feed/contacts/people/
        // returns 503, so the relaunched screen can only show what the first load kept.
        StubServer.rule("GET", "apps.vendor.example", "/feed/contacts/people/",
                (request, folder) -> new StubServer.Reply(503, "down", "text/plain"));
        App app = App.launch().dismissDialogs().tap("People");
        assertTrue(app.texts().toString(), app.texts().containsAll(Arrays.asList("Town Clerk", "Dispatch")));
        // The cache notice must be visible whenever the list comes from the cache.
        assertEquals(View.VISIBLE, app.activity().findViewById(R.id.cache_message).getVisibility());

        // directory-none falls under the same 503 prefix and was never loaded, so there is nothing
        // cached and the retry prompt is expected instead.
        app = App.start(people("0", FEED + "-none")).dismissDialogs().tap("People");
        assertTrue(app.texts().toString(), app.texts().contains("There was an error loading the content. Would you like to retry?"));
    }

    @Test
    public void contactDialogOffersEachActionAndShowsTheImage() throws Exception {
        App app = open("1");
        app.tap("Town Clerk");
        // The dialog is expected to list these options in exactly this order; the fax number gets
        // no option.
        assertEquals(Arrays.asList("Town Clerk", "Get Directions", "Email", "Call", "Call Secondary Phone", "Visit Website",
                "Add Contact", "Share Contact", "Close"), app.texts());
        // Closes the dialog so option() can reopen it by tapping the contact.
        app.back();

        Intent i = option(app, "Get Directions");
        // The address goes into the destination parameter URL-encoded: spaces become + and the
        // comma %2C.
        assertEquals("https://www.google.com/maps/dir/?api=1&destination=1+Main+St%2C+Springfield", i.getDataString());
        i = option(app, "Email");
        // Email and Share are wrapped in a chooser, so the send Intent is read from EXTRA_INTENT.
        Intent inner = i.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, inner.getAction());
        assertEquals("clerk@town.example", inner.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals("http://town.example/clerk", option(app, "Visit Website").getDataString());
        i = option(app, "Add Contact");
        assertEquals(Intent.ACTION_INSERT, i.getAction());
        assertEquals(ContactsContract.RawContacts.CONTENT_TYPE, i.getType());
        assertEquals("Town Clerk", i.getStringExtra(ContactsContract.Intents.Insert.NAME));
        assertEquals("Clerk", i.getStringExtra(ContactsContract.Intents.Insert.JOB_TITLE));
        // The listed number 555-010-0201 goes into the SECONDARY_PHONE extra.
        assertEquals("555-010-0201", i.getStringExtra(ContactsContract.Intents.Insert.SECONDARY_PHONE));
        assertEquals("1 Main St, Springfield", i.getStringExtra(ContactsContract.Intents.Insert.POSTAL));
        inner = option(app, "Share Contact").getParcelableExtra(Intent.EXTRA_INTENT);
        String text = inner.getStringExtra(Intent.EXTRA_TEXT);
        // Share uses the formatted main number +1(555)010-0200, not the listed 555-010-0201, keeps
        // the website line and leaves the fax out.
        assertTrue(text, text.contains("Contact Information for Town Clerk") && text.contains("Main Number: +1(555)010-0200")
                && text.contains("Website: town.example/clerk") && !text.contains("Fax"));

        // Tapping the image opens a view that has a Close button.
        app.activity().findViewById(R.id.contact_image).performClick();
        app.settle();
        assertTrue(app.texts().toString(), app.texts().contains("Close"));
    }

    @Test
    public void aContactWithoutDetailsOpensNoOtherContactsDialog() throws Exception {
        StringBuilder desks = new StringBuilder();
        // Desk 1 gets 555-010-0101 and Desk 30 gets 555-010-0130; thirty rows push Lobby far
        // enough down that three scrolls are needed to reach it.
        for (int i = 1; i <= 30; i++)
            desks.append("{\"title\":\"Desk ").append(i).append("\",\"phone\":\"555-010-0").append(100 + i).append("\"},");
        // The rule is added after start; it only has to exist by the time People is tapped.
        App app = App.start(people("0", FEED + "-lobby")).dismissDialogs();
        StubServer.rule("GET", "apps.vendor.example", "/feed/contacts/people/directory-lobby", (request, folder) -> new StubServer.Reply(200,
                "{\"headers\":[\"default\"],\"entries\":{\"default\":[" + desks + "{\"title\":\"Lobby\"}]}}", "application/json"));
        app.tap("People").scroll().scroll().scroll();
        // Lobby has only a title, so tapping it must not open an action dialog.
        assertFalse(app.tap("Lobby").texts().contains("Add Contact"));
    }

    @Test
    public void callAsksForThePhonePermissionThenDials() throws Exception {
        App app = open("0");
        app.tap("Town Clerk").tap("Call");
        // Call first asks for confirmation, showing the formatted number.
        assertTrue(app.texts().toString(), app.texts().contains("Call +1(555)010-0200?"));
        app.tap("Call");
        // Without the permission nothing dials yet; the activity requests CALL_PHONE with request
        // code 46 instead.
        assertNotEquals(Intent.ACTION_CALL, started(app).getAction());
        ShadowActivity.PermissionsRequest asked = shadowOf(app.activity()).getLastRequestedPermission();
        assertEquals(46, asked.requestCode);
        assertEquals(Manifest.permission.CALL_PHONE, asked.requestedPermissions[0]);

        shadowOf(app.activity().getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        // Once granted, the result callback dials the number that was waiting, digits only:
        // +1(555)010-0200 becomes tel:5550100200.
        app.activity().onRequestPermissionsResult(46, asked.requestedPermissions, new int[]{0});
        Intent call = started(app);
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:5550100200", call.getDataString());

        // A second result for the same request must not dial again, so the waiting number is used
        // once.
        app.activity().onRequestPermissionsResult(46, asked.requestedPermissions, new int[]{0});
        assertNull("dials once", started(app));
        // With the permission already granted, confirming a call dials straight away, here
        // Dispatch's number.
        app.tap("Dispatch").tap("Call").tap("Call");
        assertEquals("tel:5550100300", started(app).getDataString());
    }

    @Test
    public void emergencyPromptWhenTheSubtypeAsksAndSearchHidden() throws Exception {
        // Subtype 3 shows the emergency prompt on opening and hides the search field.
        App app = open("3");
        assertTrue(app.texts().toString(), app.texts().contains("In case of an emergency please call 911."));
        app.back();
        assertFalse(app.texts().toString(), app.texts().contains("[ | Search]"));
        assertTrue(app.texts().contains("Dispatch"));

        // A new Intent for the same feed, carrying an OpenItem whose subtype is the int 2, must
        // show the prompt again; the menu JSON gives subtype as a string.
        MessageModel.OpenItem item = new MessageModel.OpenItem();
        item.title = "People";
        item.type = "1";
        item.subtype = 2;
        item.url = FEED;
        app.controller.newIntent(new Intent().putExtra("featureObject", item).putExtra("featureType", "contacts"));
        app.settle();
        assertTrue(app.texts().toString(), app.texts().contains("In case of an emergency please call 911."));
    }

    /** Two numbers for contact 7; one for contact 8. */
    public static class Phones extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        /**
         * A path under /contacts/ is a name lookup and gets Ann Lee. Any other uri is a phone
         * query whose first selection argument is the contact id: id 7 gets two numbers and every
         * other id gets one.
         */
        @Override public Cursor query(Uri uri, String[] p, String sel, String[] args, String order) {
            MatrixCursor c;
            if (uri.getPath().startsWith("/contacts/")) {
                c = new MatrixCursor(new String[]{ContactsContract.Contacts.DISPLAY_NAME});
                c.addRow(new Object[]{"Ann Lee"});
            } else {
                c = new MatrixCursor(new String[]{"data1"});
                c.addRow(new Object[]{"+1 (555) 222-3333"});
                if (args[0].equals("7")) c.addRow(new Object[]{"555-444-5555"});
            }
            return c;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues v) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void sharedActionsTextAndPickADeviceContactOnce() throws Exception {
        App app = App.start(people("0", FEED)).dismissDialogs();
        // Each number is reduced to its digits and the numbers are joined with ", " after "sms: ",
        // so (555) 111-2222 becomes 5551112222.
        app.activity().transactionCoordinator.sendTextMessage("Hi", new ArrayList<>(Arrays.asList("(555) 111-2222", "555-333-4444")));
        Intent sms = started(app);
        assertEquals("sms: 5551112222, 5553334444", sms.getDataString());
        assertEquals("Hi", sms.getStringExtra("sms_body"));

        // Registers Phones under the contacts authority so the picked contact is read from it.
        Robolectric.buildContentProvider(Phones.class).create(ContactsContract.AUTHORITY);
        final List<ContactItem> got = new ArrayList<>();
        ReturnDelegate<ContactItem> keep = new ReturnDelegate<ContactItem>() {
            @Override public void receive(ContactItem c) { got.add(c); }
            @Override public void error(String e) { }
        };
        app.activity().transactionCoordinator.askForContact(keep);
        Intent pick = started(app);
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // Returns contact 7 from the picker, which has two numbers.
        shadowOf(app.activity()).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "7")));
        app.settle();
        // With two numbers the delegate is not called until one is picked from a list dialog.
        assertTrue("waits for the choice", got.isEmpty());
        AlertDialog choice = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(2, choice.getListView().getCount());
        // Picking position 1 selects the second number, 555-444-5555, which is delivered as
        // 5554445555.
        choice.getListView().performItemClick(null, 1, 1);
        app.settle();
        assertEquals(1, got.size());
        assertEquals("Ann Lee", got.get(0).getName());
        assertEquals("5554445555", got.get(0).getNumber());

        // Contact 8 has one number, so no choice dialog is expected and the same delegate receives
        // it as its second item.
        app.activity().transactionCoordinator.askForContact(keep);
        shadowOf(app.activity()).receiveResult(started(app), Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "8")));
        app.settle();
        assertEquals(2, got.size());
        assertEquals("5552223333", got.get(1).getNumber());
    }
}
