/*
 * Tests the calendar feature against stubbed event feeds: the event list and its search, error and
 * empty feeds, and an event's detail screen. The detail checks cover its map, calendar, link,
 * social, mail, phone, font-size and image actions. The default time zone is set to UTC before
 * each test and restored after, so shown times and computed event instants do not depend on the
 * machine running the tests.
 */
package com.norvario.core.features.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.provider.CalendarContract;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.norvario.core.R;
import com.norvario.stubs.StubServer;
import com.norvario.testutil.App;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class CalendarTest {

    private static final String FEED = "https://apps.vendor.example/feed/calendar/i7/";
    /**
     * Holds the JVM's default zone between utc() and stop().
     */
    private TimeZone zone;

    @Before
    public void utc() {
        zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
    }

    @After
    public void stop() {
        StubServer.stop();
        TimeZone.setDefault(zone);
    }

    private static String item(String title, String feed) {
        // Type "22" is the calendar item, and feed names the stubbed path appended to FEED.
        return "{\"title\":\"" + title + "\",\"type\":\"22\",\"subtype\":\"0\",\"url\":\"" + FEED + feed + "\"}";
    }

    private static App open(String feed) throws Exception {
        return App.start(App.menu(item("Events", feed))).dismissDialogs().tap("Events");
    }

    @Test
    public void listOpensAtNearestUpcomingEventAndSearchFilters() throws Exception {
        App app = open("events");
        List<String> texts = app.texts();
        // The list starts at the nearest upcoming event, so earlier events are not among the
        // visible texts.
        assertTrue(texts.toString(), texts.contains("Harvest Fair"));
        assertFalse(texts.toString(), texts.contains("Library Sale"));
        assertFalse(texts.toString(), texts.contains("Spring Concert"));
        // Month headers come before their events.
        assertTrue(texts.toString(), texts.indexOf("December 2090") < texts.indexOf("Tree Lighting"));

        // Searching by location finds the event at that address and hides the others.
        texts = app.type("Search", "elm st").texts();
        assertTrue(texts.toString(), texts.contains("Harvest Fair"));
        assertFalse(texts.toString(), texts.contains("Tree Lighting"));
        texts = app.type("Search", "april").texts();
        // A month name matches the month header, and the matching event sits right after its
        // header.
        assertEquals(texts.toString(), texts.indexOf("April 2020") + 1, texts.indexOf("Spring Clean-up"));
        assertFalse(texts.toString(), texts.contains("Harvest Fair") || texts.contains("Type: Festival"));
    }

    @Test
    public void failedFeedLeavesAndEmptyFeedSaysNoEvents() throws Exception {
        App app = App.start(App.menu(item("Events", "missing"), item("Later", "none"))).dismissDialogs().tap("Events");
        // A missing feed gives an error toast; an empty one gives a notice and a "No events found"
        // toolbar title.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("There was an error getting the content."));
        app.tap("Later");
        assertEquals("No calendar events found, check back later", ShadowToast.getTextOfLatestToast());
        assertEquals("No events found", ((TextView) app.activity().findViewById(R.id.toolbar_title)).getText().toString());
    }

    @Test
    public void detailShowsTheEventAndActsOnIt() throws Exception {
        App app = open("events").tap("Harvest Fair");
        List<String> texts = app.texts();
        assertTrue(texts.toString(), texts.containsAll(java.util.Arrays.asList("Rides and pies", "Pies judged at noon",
                "September 16, 2090 @ 10:00 AM - 4:00 PM", "Phone", "Office", "Email", "Clerk", "Links",
                "https://town.example/fair", "Social Media", "@townfair", "Facebook")));

        app.tap("12 Elm St");
        // The address opens map directions with its spaces encoded as "+".
        assertEquals("https://www.google.com/maps/dir/?api=1&destination=12+Elm+St", next(app).getDataString());
        app.tap("September 16, 2090 @ 10:00 AM - 4:00 PM");
        Intent insert = next(app);
        assertEquals(Intent.ACTION_INSERT, insert.getAction());
        assertEquals("Harvest Fair", insert.getStringExtra(CalendarContract.Events.TITLE));
        // Begin and end lie 21,600,000 ms apart, six hours, which matches the shown 10 AM to 4 PM
        // in UTC.
        assertEquals(3809239200000L, insert.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0));
        assertEquals(3809260800000L, insert.getLongExtra(CalendarContract.EXTRA_EVENT_END_TIME, 0));
        Toolbar toolbar = app.activity().findViewById(R.id.toolbar);
        // The toolbar save action builds the same insert intent.
        toolbar.getMenu().performIdentifierAction(R.id.menu_save, 0);
        assertEquals(Intent.ACTION_INSERT, next(app).getAction());

        app.tap("https://town.example/fair");
        assertEquals("https://town.example/fair", next(app).getDataString());
        app.tap("@townfair");
        // With activity checks off, the app-scheme link for the handle starts even though nothing
        // handles it.
        assertEquals("twitter://user?screen_name=townfair", next(app).getDataString());
        // checkActivities(true) makes startActivity throw ActivityNotFoundException when no
        // activity resolves. The app link then fails, and only the web profile address registered
        // as resolvable below may start.
        shadowOf(app.activity().getApplication()).checkActivities(true);
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        shadowOf(app.activity().getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, Uri.parse("https://twitter.com/townfair")), browser);
        app.tap("@townfair");
        assertEquals("https://twitter.com/townfair", next(app).getDataString());
        // Turned off again so the remaining taps can start without a registered handler.
        shadowOf(app.activity().getApplication()).checkActivities(false);
        app.tap("Facebook");
        assertEquals("https://facebook.com/townfair", next(app).getDataString());
        app.tap("Clerk");
        // Mail goes through a chooser, and the address sits in the wrapped intent's EXTRA_EMAIL.
        Intent mail = next(app).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("clerk@town.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        app.tap("Office");
        // The phone row asks before calling, and back closes that prompt.
        assertTrue(app.texts().contains("Call 555-0100?"));
        app.back();

        TextView desc = app.activity().findViewById(R.id.calendar_detail_description);
        DiscreteSeekBar slider = app.activity().findViewById(R.id.font_slider);
        assertTrue(app.texts().contains("14"));
        // The description starts at 14 sp, so its pixel size is 14 times scaledDensity. Moving the
        // slider to 20 resizes it and stores 20 under "textSize".
        assertEquals(14f * desc.getResources().getDisplayMetrics().scaledDensity, desc.getTextSize(), 0.01f);
        slider.setProgress(20);
        assertEquals(20f * desc.getResources().getDisplayMetrics().scaledDensity, desc.getTextSize(), 0.01f);
        assertEquals(20, app.activity().getPreferences().getInt("textSize", 0));

        app.activity().findViewById(R.id.image).performClick();
        // Clicking the image shows it in a dialog.
        Dialog image = ShadowDialog.getLatestDialog();
        assertTrue(image.isShowing() && image.findViewById(R.id.dialog_image) != null);
    }

    private static Intent next(App app) {
        // Fails with a message instead of returning null when no activity was started.
        Intent intent = shadowOf(app.activity()).getNextStartedActivity();
        assertTrue("no activity started", intent != null);
        return intent;
    }
}
