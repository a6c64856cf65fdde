/*
 * Robolectric tests of the inmate search feature: a list with search, a detail screen with an HTML
 * body and a font slider, a tip form, and a custody notification form that posts a registration.
 * start builds a fresh app from a manifest carrying the given API key and a single type "30" item
 * pointing at the roster feed and the tip form. form walks from the list to the first inmate's
 * notification form and types its fields in order. Results are checked through visible texts,
 * toasts, the front fragment, the requests StubServer logged and the registrations InmateRules
 * stored. Outages are switched on through the down flag, which stopServer always clears.
 */
package com.norvario.core.features.inmate_search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import androidx.appcompat.widget.AppCompatSpinner;
import androidx.recyclerview.widget.RecyclerView;

import com.norvario.core.R;
import com.norvario.core.features.form.FormFragment;
import com.norvario.stubs.InmateRules;
import com.norvario.stubs.StubServer;
import com.norvario.testutil.App;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/** Menu type 30 over the feed apps.vendor.example/feed/inmates/i13/roster (Doe in custody, Roe transferred, Poe). */
@RunWith(RobolectricTestRunner.class)
public class InmateSearchTest {

    static final String FEED = "https://apps.vendor.example/feed/inmates/i13/roster";

    /**
     * Replaced by the flag of whichever outage a test sets up, so stopServer can turn that outage
     * off.
     */
    private AtomicBoolean down = new AtomicBoolean();

    /**
     * Takes epoch seconds, multiplies by 1000 to get milliseconds and formats in the default
     * locale, as the app shows dates.
     */
    static String date(String pattern, long sec) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(sec * 1000);
    }

    /**
     * The key goes into xAPIKey, so a test can choose a key the server knows or one it does not;
     * formDetailID names the form that tips go to.
     */
    static App start(String key) throws Exception {
        return App.start(App.manifest("{\"menuType\":\"0\",\"primaryHex\":\"#1565c0\",\"xAPIKey\":\"" + key + "\",\"layout\":[\"toolbar\",\"section1\"],"
                + "\"build\":{\"zero\":[],\"one\":[{\"title\":\"Inmates\",\"type\":\"30\",\"subtype\":\"0\",\"url\":\"" + FEED
                + "\",\"formDetailID\":\"i13tip\"}]}}", "{}")).dismissDialogs();
    }

    static Object front(App app) {
        // The fragment that currently fills the main layout.
        return app.activity().getSupportFragmentManager().findFragmentById(R.id.fragment_layout);
    }

    /** Opens the notification form of Doe with email on, the email and both PINs typed. */
    static App form(App app, String email, String pin, String pinAgain) throws Exception {
        // Ticking the email option shows the email field, and settle must run before typing into
        // it.
        app.tap("Inmates").tap("Doe, John").tap("Custody Notifications");
        app.activity().findViewById(R.id.receive_email).performClick();
        return app.settle().type("Email", email).type("4-digit PIN", pin).type("Repeat PIN", pinAgain);
    }

    /**
     * True when any logged request went to the notification host, which is how tests show that
     * nothing was sent.
     */
    static boolean posted() {
        for (StubServer.Request r : StubServer.requests())
            if (r.host.equals("notifications.example"))
                return true;
        return false;
    }

    @After
    public void stopServer() {
        down.set(false);
        StubServer.stop();
    }

    @Test
    public void listsFiltersAndOpensTheRegistrationSite() throws Exception {
        App app = start("k13-test").tap("Inmates");
        List<String> texts = app.texts();
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Doe, John", "Inmate ID: A100", "Roe, Jane", "Poe, Ed",
                "Booked Date: " + date("MMMM d, y 'at' hh:mm aaa", 1700000000))));
        // "fraud" keeps only the transferred inmate, whose listed name does not contain the word.
        texts = app.type("Search", "fraud").texts();
        assertTrue(texts.toString(), texts.contains("Roe, Jane") && !texts.contains("Doe, John") && !texts.contains("Poe, Ed"));
        // Manage notifications starts a view intent on the registration path instead of opening a
        // screen in the app.
        Intent site = shadowOf(app.tap("Manage notifications").activity()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, site.getAction());
        assertEquals("/search/person/registration", site.getData().getPath());
    }

    @Test
    public void showsTheCachedListWhenTheFeedIsDown() throws Exception {
        App app = start("k13-test");
        // The outage is installed but still off, so this first open downloads and caches the
        // roster.
        down = App.outage(FEED);
        assertTrue(app.tap("Inmates").texts().contains("Poe, Ed"));
        down.set(true);
        // A freshly started app with the feed down shows a toast containing "failed" and still
        // lists inmates from the cache.
        List<String> texts = start("k13-test").tap("Inmates").texts();
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains("failed"));
        assertTrue(texts.toString(), texts.contains("Doe, John") && texts.contains("Poe, Ed"));
    }

    @Test
    public void detailShowsHtmlSizesTextWrapsAndFillsTheTipForm() throws Exception {
        App app = start("k13-test").tap("Inmates").tap("Doe, John");
        assertTrue(app.texts().contains("Admit Date: " + date("yyyy-MM-dd", 1700000000)));
        RecyclerView carousel = app.activity().findViewById(R.id.carousel_list);
        // The carousel holds two records for the inmate, each with its own admit date and HTML.
        assertEquals(2, carousel.getAdapter().getItemCount());
        WebView html = app.activity().findViewById(R.id.inmate_detail);
        assertEquals("<p>Charge: theft</p>", shadowOf(html).getLastLoadDataWithBaseURL().data);
        ((DiscreteSeekBar) app.activity().findViewById(R.id.font_slider)).setProgress(20);
        // Setting the slider to 20 sets the WebView's default font size to 20.
        assertEquals(20, html.getSettings().getDefaultFontSize());
        app.tap("Previous");
        assertTrue(app.texts().toString(), app.texts().contains("Admit Date: " + date("yyyy-MM-dd", 1700200000)));
        assertEquals("<p>Charge: trespass</p>", shadowOf(html).getLastLoadDataWithBaseURL().data);
        // The font size chosen is kept after moving to the previous record.
        assertEquals(20, html.getSettings().getDefaultFontSize());
        // Two taps on Next move past the first inmate's records to the transferred inmate.
        app.tap("Next").tap("Next");
        assertTrue(app.texts().toString(), app.texts().contains("Roe, Jane"));
        app.tap("Submit a Tip on Roe, Jane");
        assertTrue(front(app) instanceof FormFragment);
        // The tip form opens with the inmate's name filled in, and the second part reads null.
        assertTrue(app.texts().toString(), app.texts().contains("[Roe, Jane | null]"));
    }

    @Test
    public void registersForNotificationsWithTheLanguageAndKey() throws Exception {
        App app = form(start("k13-test"), "ann@mail.example", "0321", "0321");
        AppCompatSpinner language = app.activity().findViewById(R.id.language_spinner);
        // Item 1 of the language list is Spanish, and it is sent as language code 2.
        assertEquals("Spanish", language.getAdapter().getItem(1));
        language.setSelection(1, false);
        int before = InmateRules.stored().size();
        app.settle().tap("Submit");
        Map<String, String> stored = InmateRules.stored().get(before);
        // The registration combines ids from the feed with the PIN, language code and email typed.
        assertEquals("{site_refid=s7, agency_refid=ag3, pin=0321, offender_id=off1, language_cd=2, email=ann@mail.example}", stored.toString());
        // A successful registration returns to the detail screen.
        assertTrue(front(app) instanceof InmateDetailFragment);
    }

    @Test
    public void badFieldsShowTheirErrorsAndSendNothing() throws Exception {
        App app = form(start("k13-test"), "ann@", "12", "13");
        StubServer.clear();
        String dialog = app.tap("Submit").texts().toString();
        // Every fault found is listed in one dialog: a bad email, a short PIN and PINs that
        // differ.
        assertTrue(dialog, dialog.contains("Invalid Email") && dialog.contains("Pin less than 4 characters long") && dialog.contains("Pins do not match"));
        assertEquals(View.VISIBLE, app.activity().findViewById(R.id.invalid_email).getVisibility());
        app.back().type("Email", "ann@mail.example").type("4-digit PIN", "1234").type("Repeat PIN", "1243").tap("Submit");
        assertTrue(app.texts().toString().contains("Pins do not match"));
        // Once the email is valid its marker is hidden even though the PINs still differ.
        assertEquals(View.GONE, app.back().activity().findViewById(R.id.invalid_email).getVisibility());
        assertFalse(posted());
    }

    @Test
    public void withoutTheLanguageListSubmitAsksForALanguageInsteadOfCrashing() throws Exception {
        // Failing the language map leaves the language list empty, which the form reports with a
        // toast.
        down = App.outage("https://cdn.example/files/vine-language-map.json");
        down.set(true);
        App app = form(start("k13-test"), "ann@mail.example", "4321", "4321");
        assertTrue(ShadowToast.showedToast("Unable to load languages, try again later."));
        StubServer.clear();
        String dialog = app.tap("Submit").texts().toString();
        // Submit then asks for a language instead of posting.
        assertTrue(dialog, dialog.contains("No language selected"));
        assertFalse(posted());
    }

    @Test
    public void unknownKeyOrTransferredInmateRegistersNothing() throws Exception {
        int before = InmateRules.stored().size();
        App app = form(start("k99-unknown"), "ann@mail.example", "1234", "1234");
        app.tap("Submit");
        // An unknown key gives the generic error toast, and the form stays in front.
        assertEquals("An unknown error occurred, try again later.", ShadowToast.getTextOfLatestToast());
        assertTrue(front(app) instanceof InmateNotificationsFragment);
        // Back twice returns to the list; the transferred inmate's notifications show as
        // unavailable and the form is not opened.
        app.back().back().tap("Roe, Jane").tap("Custody Notifications");
        assertTrue(app.texts().toString(), app.texts().contains("Notifications Unavailable"));
        assertFalse(front(app) instanceof InmateNotificationsFragment);
        // Neither path stored a registration.
        assertEquals(before, InmateRules.stored().size());
    }
}
