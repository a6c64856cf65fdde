/*
 * Exercises the places and offender maps from the menu. Each test builds entries with item, whose
 * url points into FEEDS, opens one and reads the on-screen texts. Some tests also read the list
 * adapter, the toolbar menu, the toasts and the intents Robolectric records. parks is the shared
 * entry point for the single-feed places tests. The Config qualifier fixes one tall screen size
 * for every test, and StubServer is stopped after each.
 */
package com.norvario.core.features.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SectionIndexer;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.norvario.core.R;
import com.norvario.stubs.StubServer;
import com.norvario.testutil.App;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** The places map (type "4") and the offender map (type "14") from the app's start. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1000dp")
public class MapTest {

    /**
     * Base of every feed url; item appends a feed name such as "pins" or "al" to it.
     */
    private static final String FEEDS = "https://apps.vendor.example/feed/places/demo/";

    @After
    public void stopServer() {
        StubServer.stop();
    }

    /**
     * Joins the fields into JSON by plain concatenation with no escaping, so the arguments must
     * not contain quotes or backslashes. For example, item("Parks", "4", "0", "pins") gives
     * {"title":"Parks","type":"4","subtype":"0","url":"<FEEDS>pins"}.
     */
    private static String item(String title, String type, String subtype, String feed) {
        return "{\"title\":\"" + title + "\",\"type\":\"" + type + "\",\"subtype\":\"" + subtype + "\",\"url\":\"" + FEEDS + feed + "\"}";
    }

    /**
     * Dismisses whatever dialogs the start shows so that the tap reaches the "Parks" menu row.
     */
    private static App parks() throws Exception {
        return App.start(App.menu(item("Parks", "4", "0", "pins"))).dismissDialogs().tap("Parks");
    }

    @Test
    public void placesMapShowsTheFeedsPinsInMapAndListTabs() throws Exception {
        List<String> texts = parks().texts();
        assertTrue(texts.toString(), texts.contains("Map") && texts.contains("List"));
        // indexOf returns -1 for a missing title. So oak >= 0 checks that Oak Park is present, and
        // pine > oak checks that Pine Library comes after it.
        int oak = texts.indexOf("Oak Park"), pine = texts.indexOf("Pine Library");
        assertTrue("sorted A-Z: " + texts, oak >= 0 && pine > oak);
        // A pin's cell text is one string: its subtitle, then Type, Status and a note on separate
        // lines.
        assertTrue(texts.toString(), texts.contains("Playground\nType: Park\nStatus: Open\nOpen daily"));
        // Checks the whole joined text, so "Null Island" must not appear even inside a longer
        // string.
        assertFalse("a pin at a zero coordinate is dropped", texts.toString().contains("Null Island"));
    }

    @Test
    public void mapTabOpensAndClosesTheSearchResultsWithTheClusterToggle() throws Exception {
        App app = parks();
        View results = app.activity().findViewById(R.id.map_search_results_container);
        assertEquals(View.GONE, results.getVisibility());
        app.activity().findViewById(R.id.search_button).performClick();
        // settle lets the posted layout and visibility changes run before the container is
        // checked.
        app.settle();
        assertEquals(View.VISIBLE, results.getVisibility());
        app.type("Search", "pine");
        // After a search has been typed, the results controller acts as a toggle and hides the
        // container again.
        app.activity().findViewById(R.id.map_search_results_controller).performClick();
        assertEquals(View.GONE, results.getVisibility());
        Toolbar toolbar = app.activity().findViewById(R.id.toolbar);
        assertNotNull(toolbar.getMenu().findItem(R.id.menu_sex_offenders_toggle));
    }

    @Test
    public void listTabIndexesSectionsForTheFastScrollerAndOpensTheDetail() throws Exception {
        App app = parks();
        RecyclerView list = app.activity().findViewById(R.id.map_list);
        SectionIndexer indexer = (SectionIndexer) list.getAdapter();
        // With the rows sorted as Oak Park then Pine Library, section 0 is "O" and section 1, "P",
        // starts at row 1.
        assertEquals("first row of section P", 1, indexer.getPositionForSection(1));
        View scroller = app.activity().findViewById(R.id.map_fast_scroller);
        long now = SystemClock.uptimeMillis();
        // MotionEvent.obtain takes (downTime, eventTime, action, x, y, metaState). A press at y =
        // height - 1, the scroller's bottom edge, lands on the last section, so the indicator's
        // first child shows "P".
        scroller.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, scroller.getHeight() - 1, 0));
        ViewGroup indicator = app.activity().findViewById(R.id.map_fast_scroller_section_title_indicator);
        assertEquals("P", ((TextView) indicator.getChildAt(0)).getText().toString());
        List<String> texts = app.tap("Oak Park").texts();
        // The detail replaces the list: Oak Park's address is shown and the other pin's title is
        // gone.
        assertTrue(texts.toString(), texts.contains("1 Oak St") && !texts.contains("Pine Library"));
    }

    @Test
    public void detailShowsFieldsAndItsRowsCallEmailLinkAndDirect() throws Exception {
        App app = parks().tap("Oak Park");
        List<String> texts = app.texts();
        assertTrue(texts.toString(), texts.contains("Swipe for more") && texts.contains("Playground\nType: Park\nStatus: Open\nOpen daily"));
        // The phone row asks for confirmation in a dialog rather than dialing, and back closes
        // that dialog.
        assertTrue(app.tap("Office : 5551234").texts().contains("Call 5551234?"));
        app.back();
        app.tap("Email : oak@example.org");
        // The email row starts a chooser, so the mail intent is read from the chooser's
        // EXTRA_INTENT.
        Intent email = shadowOf(app.activity()).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("oak@example.org", email.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        app.tap("Website : https://oak.example/park");
        assertEquals("https://oak.example/park", shadowOf(app.activity()).getNextStartedActivity().getDataString());
        app.tap("Address : 1 Oak St");
        // The directions intent carries the address form-encoded, with spaces as '+', after
        // "destination=".
        assertTrue(shadowOf(app.activity()).getNextStartedActivity().getDataString().endsWith("destination=1+Oak+St"));

        texts = app.back().tap("List").tap("Pine Library").texts();
        // "Swipe for more" is shown only when a pin has extra pages. Pine Library has none, and
        // with no address it also has no directions row.
        assertTrue(texts.toString(), texts.contains("Pine Library") && !texts.contains("Swipe for more"));
        assertFalse("no address, no directions row: " + texts, texts.toString().contains("Address"));
    }

    @Test
    public void offenderMapReadsEachStatesFormatAndOpensTheDetail() throws Exception {
        App app = App.start(App.menu(item("AL", "14", "0", "al"), item("CO", "14", "1", "co"),
                item("FL", "14", "2", "fl"), item("GA", "14", "3", "ga"))).dismissDialogs();
        // Each row holds the menu title, the first and second names in list order, and the detail
        // text expected right after the second name. second == first + 2 means each name is
        // followed by exactly one detail string, so texts.get(second + 1) is that detail.
        String[][] expected = {
                {"AL", "Adams Lee", "Baker Sam", "Address: 5 Elm Rd, Montgomery\nCrime: Assault\nSex: M\nRegistration Date: 2019-01-02"},
                {"CO", "Fox, Ada", "Gray, Mark Allen", "Middle Name: Allen\nAddress: 4 Pike St, Denver\nAge: 40\nJurisdiction: Denver PD"},
                {"FL", "Doe, Jane", "Roe, John", "Address: 8 Gulf Dr\nDC Number: D9"},
                {"GA", "Bell Tom", "Cole Ann", "Address: 12 Main St, Macon, GA 31201\nCrime: Theft"}};
        for (String[] state : expected) {
            List<String> texts = app.tap(state[0]).texts();
            int first = texts.indexOf(state[1]), second = texts.indexOf(state[2]);
            assertTrue(state[0] + ": " + texts, first >= 0 && second == first + 2 && texts.get(second + 1).equals(state[3]));
            // GA's list is left open so that the following tap on "Cole Ann" finds its row.
            if (!state[0].equals("GA"))
                app.back();
        }
        List<String> texts = app.tap("Cole Ann").texts();
        assertTrue(texts.toString(), texts.contains("12 Main St, Macon, GA 31201"));
    }

    @Test
    public void feedsThatCantBeReadLeaveTheMapWithAToast() throws Exception {
        // "Gone" points at a feed name with no reply, and "Watch" reuses the "al" feed under
        // subtype "4". Each tap returns to the menu, shown by the other entry's title being on
        // screen, and raises a toast.
        App app = App.start(App.menu(item("Gone", "4", "0", "missing"), item("Watch", "14", "4", "al"))).dismissDialogs();
        assertTrue(app.tap("Gone").texts().contains("Watch"));
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains("missing"));
        assertTrue(app.tap("Watch").texts().contains("Gone"));
        assertEquals("The content could not be read.", ShadowToast.getTextOfLatestToast());
    }
}
