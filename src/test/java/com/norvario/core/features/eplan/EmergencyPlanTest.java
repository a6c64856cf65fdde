package com.norvario.core.features.eplan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.norvario.core.R;
import com.norvario.stubs.StubServer;
import com.norvario.testutil.App;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EmergencyPlanTest {

    /**
     * The plan name (plan, bare, missing) is appended directly, so FEED must keep its trailing
     * slash.
     */
    private static final String FEED = "https://apps.vendor.example/feed/eplan/myplan/";

    @After
    public void stopServer() {
        StubServer.stop();
    }

    private static String manifest(String plan, int tab) {
        return App.menu("{\"title\":\"My Plan\",\"type\":\"13\",\"subtype\":\"" + tab + "\",\"url\":\"" + FEED + plan + "\"}");
    }

    /**
     * Starts with that menu, closes the start-up dialogs, taps My Plan and waits for loading to
     * end.
     */
    private static App open(String plan, int tab) throws Exception {
        return bound(App.start(manifest(plan, tab)).dismissDialogs().tap("My Plan"));
    }

    /** Closes the app and starts it again. */
    private static App restart(App app) throws Exception {
        // Takes the old activity through pause, stop and destroy before launch(), so whatever the
        // app saves on those steps is written before the new activity reads it.
        app.controller.pause().stop().destroy();
        return bound(App.launch().dismissDialogs().tap("My Plan"));
    }

    /** Waits until the plan's spinner is gone. */
    private static App bound(App app) throws Exception {
        // Settles at most 20 times, so a plan that never finishes loading returns after 20 rounds
        // instead of hanging; the tests then assert isLoading themselves.
        for (int i = 0; i < 20 && app.activity().isLoading(); i++)
            app.settle();
        return app;
    }

    private static void longPress(App app, String text) throws InterruptedException {
        // The long press is handled by a parent of the text view, so this climbs the parents to
        // the first long-clickable one.
        View v = App.find(app.top(), text);
        while (!v.isLongClickable())
            v = (View) v.getParent();
        v.performLongClick();
        app.settle();
    }

    /** The list row showing text. */
    private static View row(App app, String text) {
        View v = App.find(app.top(), text);
        // Stops at the direct child of the RecyclerView, so findViewById on the result reaches
        // only that row's controls.
        while (!(v.getParent() instanceof RecyclerView))
            v = (View) v.getParent();
        return v;
    }

    /**
     * Works on the add-item dialog on top; the checklist test uses position 1 for an item with a
     * check box and 2 for one with a Maximum field.
     */
    private static void pickType(App app, int position) throws InterruptedException {
        ((Spinner) app.top().findViewById(R.id.checklist_type_spinner)).setSelection(position);
        app.settle();
    }

    /**
     * Depth-first search of the view tree that returns the first Toolbar found, or null if there
     * is none; used to reach the share action in its menu.
     */
    private static Toolbar toolbar(View v) {
        if (v instanceof Toolbar)
            return (Toolbar) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            Toolbar t = toolbar(((ViewGroup) v).getChildAt(i));
            if (t != null)
                return t;
        }
        return null;
    }

    /** The device's contacts: one person with one number. */
    public static class Contacts extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor c = new MatrixCursor(new String[]{ContactsContract.Contacts.DISPLAY_NAME, "data1"});
            c.addRow(new Object[]{"Dad", "+1 (555) 777-8888"});
            return c;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void loadsThePlanItsThreeFeedsAndTheCachedPlanOffline() throws Exception {
        App app = open("plan", 0);
        List<String> texts = app.texts();
        // Every one of these texts must be on screen after loading.
        for (String s : new String[]{"My Info", "Family Information", "Drinking water", "Water filter", "Build a kit", "Flood safety"})
            assertTrue(s + " in " + texts, texts.contains(s));
        assertFalse(app.activity().isLoading());

        // Points the stub server at a folder that holds no feeds, so after the restart the checked
        // items can only come from the saved plan.
        StubServer.start(new File("no-feeds-here"));
        app = restart(app);
        assertTrue(app.texts().containsAll(Arrays.asList("Drinking water", "Flood safety")));
    }

    @Test
    public void aRefreshedPlanWithoutSubFeedsBindsAndBringsItsForm() throws Exception {
        App app = open("plan", 3);
        // Switches the server to the bare plan, which has no sub-feeds, and the restart loads it
        // over the saved plan.
        App.serve(new File("src/test/resources/data"), manifest("bare", 3));
        app = restart(app);
        assertFalse(app.activity().isLoading());
        app.tap("Submit a Damage Report");
        // The form request must be made for the bare plan's form path.
        assertTrue(StubServer.requests().stream().anyMatch(r -> r.path.equals("/forms/app0000001/eplanbare")));
    }

    @Test
    public void aPlanThatCannotLoadOrHasNoFeedEndsTheSpinner() throws Exception {
        // A plan url with no data behind it must still end loading, and so must an empty url.
        App app = open("missing", 0);
        assertFalse(app.activity().isLoading());
        app = bound(App.start(App.menu("{\"title\":\"My Plan\",\"type\":\"13\",\"subtype\":\"0\",\"url\":\"\"}")).dismissDialogs().tap("My Plan"));
        assertFalse(app.activity().isLoading());
    }

    @Test
    public void myInfoAddsEditsDeletesAndKeepsItsEntries() throws Exception {
        App app = open("plan", 0);
        // Adds a family member whose photo comes from the gallery picker.
        app.tap("Add Family Member").type("Name", "Ann Lee").type("Phone", "555-0101").tap("Upload Image").tap("Gallery");
        Intent pick = shadowOf(app.activity()).getNextStartedActivityForResult().intent;
        Uri photo = Uri.parse("content://media/external/images/media/5");
        // An 8x8 PNG is registered as the content of the picked uri, so the app reads real image
        // bytes from it.
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        shadowOf(app.activity().getContentResolver()).registerInputStream(photo, new ByteArrayInputStream(png.toByteArray()));
        shadowOf(app.activity()).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(photo));
        // Presses OK on every dialog still showing once the picker result arrives.
        for (Dialog d : ShadowDialog.getShownDialogs())
            if (d.isShowing())
                d.findViewById(R.id.dialog_ok).performClick();
        app.settle().tap("Add Important Number").type("Description", "Poison control").tap("OK");
        List<String> texts = app.texts();
        // The entry label is the name followed by the relationship in parentheses; Spouse appears
        // although no relationship is picked here.
        assertTrue(texts.toString(), texts.contains("Ann Lee (Spouse)"));
        assertTrue(texts.toString(), texts.contains("Phone # : 555-0101"));
        assertTrue(texts.toString(), texts.contains("Description : Poison control"));

        longPress(app, "Ann Lee (Spouse)");
        app.tap("View/Edit Item");
        assertNotNull(((ImageView) app.top().findViewById(R.id.dialog_image_upload)).getDrawable());
        app.type("Name", "Ann Smith").tap("OK");
        // The number added with only a description is listed as No Title (Emergency).
        longPress(app, "No Title (Emergency)");
        assertTrue(app.tap("View/Edit Item").texts().contains("[Poison control | Description]"));
        app.tap("Close");
        longPress(app, "No Title (Emergency)");
        app.tap("Delete Item");
        // After the restart, the edited name, the kept phone, the missing deleted number and the
        // visible image together show that every change was saved.
        app = restart(app);
        texts = app.texts();
        assertTrue(texts.toString(), texts.contains("Ann Smith (Spouse)"));
        assertTrue(texts.toString(), texts.contains("Phone # : 555-0101"));
        assertFalse(texts.toString(), texts.contains("Description : Poison control"));
        assertEquals(View.VISIBLE, row(app, "Ann Smith (Spouse)").findViewById(R.id.my_info_image).getVisibility());
    }

    @Test
    public void checklistAddsCountsTicksEditsDeletesAndKeepsThePersonalList() throws Exception {
        App app = open("plan", 1);
        app.tap("Add Item").type("Title", "Batteries").type("Units", "packs").tap("OK");
        app.tap("Add Item").type("Title", "Radio");
        pickType(app, 1);
        app.tap("OK").tap("Add Item").type("Title", "Jugs");
        pickType(app, 2);
        app.type("Maximum", "4").tap("OK").tap("Add Item").type("Title", "Old map").tap("OK");
        // The three + taps and one - tap are expected to leave Batteries at a quantity of 2, which
        // is checked after the restart.
        app.tap("+").tap("+").tap("+").tap("-");
        ((CheckBox) row(app, "Radio").findViewById(R.id.eplan_checklist_toggle)).performClick();
        ((EditText) row(app, "Jugs").findViewById(R.id.eplan_checklist_min)).setText("3");
        row(app, "Batteries").findViewById(R.id.eplan_checklist_info).performClick();
        app.settle().tap("Edit Item").type("Notes", "AA").tap("Submit Changes");
        row(app, "Old map").findViewById(R.id.eplan_checklist_info).performClick();
        app.settle().tap("Delete Item");
        // Drinking water comes from the plan, so its options include View Item but not Delete
        // Item, unlike the items added above.
        row(app, "Drinking water").findViewById(R.id.eplan_checklist_info).performClick();
        List<String> options = app.settle().texts();
        assertTrue(options.toString(), options.contains("View Item") && !options.contains("Delete Item"));
        app.back();

        app = restart(app);
        List<String> texts = app.texts();
        assertFalse(texts.toString(), texts.contains("Old map"));
        assertEquals("2", ((TextView) row(app, "Batteries").findViewById(R.id.eplan_checklist_quantity)).getText().toString());
        assertEquals("packs", ((TextView) row(app, "Batteries").findViewById(R.id.eplan_checklist_units)).getText().toString());
        assertTrue(((CheckBox) row(app, "Radio").findViewById(R.id.eplan_checklist_toggle)).isChecked());
        assertEquals("3", ((EditText) row(app, "Jugs").findViewById(R.id.eplan_checklist_min)).getText().toString());
        // The maximum is shown as a slash and two spaces before the number.
        assertEquals("/  4", ((TextView) row(app, "Jugs").findViewById(R.id.eplan_checklist_max)).getText().toString());
        row(app, "Batteries").findViewById(R.id.eplan_checklist_info).performClick();
        List<String> edit = app.settle().tap("Edit Item").texts();
        // The edit dialog must show the saved notes and the quantity 2.
        assertTrue(edit.toString(), edit.contains("[AA | Notes]") && edit.contains("2"));
    }

    @Test
    public void aMinimumThatIsNoWholeNumberKeepsTheLastOne() throws Exception {
        App app = open("plan", 1);
        EditText min = row(app, "Drinking water").findViewById(R.id.eplan_checklist_min);
        // Text that is not a whole number is ignored, so after "-" the minimum stays 2, as the
        // shared line "Drinking water 2/0 Units" shows.
        min.setText("2");
        min.setText("-");
        // Fires the share action from the toolbar menu; the text Intent comes back inside the
        // chooser's EXTRA_INTENT.
        toolbar(app.activity().getWindow().getDecorView()).getMenu().performIdentifierAction(R.id.menu_eplan_share, 0);
        Intent chooser = shadowOf(app.activity()).getNextStartedActivity();
        String text = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.contains("Drinking water 2/0 Units"));
    }

    @Test
    public void preparednessShowsACardPerPostThatExpandsToItsContent() throws Exception {
        App app = open("plan", 2);
        View card = row(app, "Build a kit");
        WebView content = card.findViewById(R.id.eplan_prep_item_description);
        // The description WebView starts hidden; tapping the card's image shows it with the post's
        // HTML loaded, and the image file must have been fetched from the plan's folder.
        assertEquals(View.GONE, content.getVisibility());
        card.findViewById(R.id.eplan_prep_item_image).performClick();
        app.settle();
        assertEquals(View.VISIBLE, content.getVisibility());
        assertTrue(shadowOf(content).getLastLoadDataWithBaseURL().data.contains("<b>three days</b>"));
        assertTrue(StubServer.requests().stream().anyMatch(r -> r.path.equals("/eplan/myplan/kit.png")));
    }

    @Test
    public void imOkayTextsItsContactsWithTheLocationAndOpensItsScreens() throws Exception {
        // Any contact lookup answers Dad, and the granted permissions let the app read contacts
        // and location without asking.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // The GPS provider reports 35.5, -85.25 as its last known location, which I Need Help
        // appends once Include my location is turned on.
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(35.5);
        here.setLongitude(-85.25);
        ShadowLocationManager gps = shadowOf(RuntimeEnvironment.getApplication().getSystemService(LocationManager.class));
        gps.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        gps.setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        App app = open("plan", 3);
        assertEquals(3, ((ViewPager) app.activity().findViewById(R.id.eplan_pager)).getCurrentItem());
        ShadowActivity act = shadowOf(app.activity());
        // Adds Mom by hand, Dad by import and Nobody without a phone, then removes Nobody, leaving
        // the 2 contacts in the status line.
        app.tap("Add Contact").type("Name", "Mom").type("Phone", "(555) 010-2000").tap("OK");
        app.tap("Add Contact").tap("Import from Contacts");
        Intent pick = act.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // Returns contact 7 from the picker; the provider ignores the id and answers Dad.
        act.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://com.android.contacts/contacts/7")));
        app.settle().tap("OK").tap("Add Contact").type("Name", "Nobody").tap("OK");
        longPress(app, "Nobody");
        app.tap("Remove Contact");
        assertTrue(app.texts().toString(), app.texts().containsAll(Arrays.asList("Sending Status to: 2 Contact(s)", "Mom", "Dad", "5557778888")));

        app.tap("I'm Okay");
        Intent sms = act.getNextStartedActivity();
        // Both numbers are reduced to digits and joined after "sms: ", and the body is the button
        // label followed by a newline.
        assertEquals("sms: 5550102000, 5557778888", sms.getData().toString());
        assertEquals("I'm Okay\n", sms.getStringExtra("sms_body"));
        app.tap("Where Am I");
        assertTrue(app.texts().toString(), app.texts().contains("Where Am I?"));
        // Goes back from the Where Am I? screen and turns on the Include my location option.
        App.find(app.back().top(), "Include my location").performClick();
        app.tap("I Need Help");
        assertEquals("I Need Help\nLat: 35.5 Long: -85.25", act.getNextStartedActivity().getStringExtra("sms_body"));

        // Opening Flood safety loads the post's text into the page WebView.
        WebView page = app.tap("Flood safety").activity().findViewById(R.id.page_webview);
        assertEquals("Move to higher ground.", shadowOf(page).getLastLoadDataWithBaseURL().data);
        app.back().tap("Submit a Damage Report");
        assertTrue(app.texts().toString(), app.texts().contains("What was damaged?"));
    }

    @Test
    public void shareSendsThePlanAndMyInfoAsText() throws Exception {
        App app = open("plan", 0);
        app.tap("Add Family Member").type("Name", "Ann Lee").type("Phone", "555-0101").tap("OK");
        ((EditText) row(app, "Drinking water").findViewById(R.id.eplan_checklist_min)).setText("2");
        toolbar(app.activity().getWindow().getDecorView()).getMenu().performIdentifierAction(R.id.menu_eplan_share, 0);
        Intent chooser = shadowOf(app.activity()).getNextStartedActivity();
        String text = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        // The whole shared text, line by line: the title, the checklist name, the header Water
        // with a trailing space, each checklist item as min/max or Unchecked followed by its
        // units, then each family member as name(relationship), Phone =number; every line ends
        // with \n.
        assertEquals("My Plan:\nRed Cross Recommended Checklist\nWater \nDrinking water 2/0 Units\nWater filter Unchecked Units\n"
                + "Ann Lee(Spouse), Phone =555-0101\n", text);
    }
}
