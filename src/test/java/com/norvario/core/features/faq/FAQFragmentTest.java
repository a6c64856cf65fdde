/*
 * Robolectric tests of the FAQ screen, opened from a menu item built by the shared item helper,
 * whose subtype string sets how search behaves: "2" matches answer text, "1" matches titles only
 * and "0" shows no search bar. Each test starts the app through App, taps into the screen and
 * reads back the visible texts. Answers are WebViews found by climbing up from a question's row.
 * StubServer serves the feed and is stopped after every test, and the flag from App.outage makes
 * the feed fail once a first load has been cached.
 */
package com.norvario.core.features.faq;

import static com.norvario.core.features.blog.BlogFragmentTest.item;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;

import com.norvario.core.R;
import com.norvario.stubs.StubServer;
import com.norvario.testutil.App;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

@RunWith(RobolectricTestRunner.class)
public class FAQFragmentTest {

    static final String FAQ = "https://apps.vendor.example/feed/i5/faq";
    static final String PAY = "How do I pay a bill?", PARK = "Where is parking?";

    /**
     * Starts as a fresh flag so stopServer can clear it even in tests that never call App.outage;
     * the cache test replaces it with the flag outage returns.
     */
    private AtomicBoolean down = new AtomicBoolean();

    @After
    public void stopServer() {
        // Turns any outage off before the server stops, so a failing feed does not carry into the
        // next test.
        down.set(false);
        StubServer.stop();
    }

    /**
     * Climbs parent by parent from the question's text until an ancestor holds the answer view, so
     * the question and its answer must share a row.
     */
    private static WebView answer(App app, String question) {
        View row = App.find(app.top(), question);
        while (row.findViewById(R.id.wv_faq_desc) == null)
            row = (View) row.getParent();
        return row.findViewById(R.id.wv_faq_desc);
    }

    @Test
    public void tapShowsTheAnswerAndSearchCoversAnswers() throws Exception {
        App app = App.start(App.menu(item("FAQ", "35", "2", FAQ))).dismissDialogs().tap("FAQ");
        // Answers start collapsed, so the tap on the question is what must reveal this one.
        assertFalse(answer(app, PAY).isShown());
        app.tap(PAY);
        assertTrue(answer(app, PAY).isShown());
        String html = shadowOf(answer(app, PAY)).getLastLoadDataWithBaseURL().data;
        // The HTML handed to the WebView carries both a text colour rule and the answer's own
        // markup, so the answer is wrapped in a page before loading.
        assertTrue(html, html.contains("body{color: #333333;}") && html.contains("<b>Online</b> or in person."));
        // "kiosk" keeps the parking question but drops the payment one, so with subtype "2" the
        // match reaches answer text, not just titles.
        List<String> texts = app.type("Search", "kiosk").texts();
        assertTrue(texts.toString(), texts.contains(PARK) && !texts.contains(PAY));
    }

    @Test
    public void searchPassesOverAQuestionWithoutAnAnswer() throws Exception {
        // The "-short" rule is added after start but before the FAQ tap, so it is in place when
        // the screen fetches its feed.
        App app = App.start(App.menu(item("FAQ", "35", "2", FAQ + "-short"))).dismissDialogs();
        StubServer.rule("GET", "apps.vendor.example", "/feed/i5/faq-short", (request, folder) -> new StubServer.Reply(200,
                "[{\"title\":\"" + PAY + "\",\"content\":\"Online.\"},{\"title\":\"" + PARK + "\"}]", "application/json"));
        List<String> texts = app.tap("FAQ").type("Search", "online").texts();
        assertTrue(texts.toString(), texts.contains(PAY) && !texts.contains(PARK));
    }

    @Test
    public void subtypeOneSearchesTitlesOnly() throws Exception {
        App app = App.start(App.menu(item("FAQ", "35", "1", FAQ))).dismissDialogs().tap("FAQ");
        List<String> texts = app.type("Search", "pay").texts();
        assertTrue(texts.toString(), texts.contains(PAY) && !texts.contains(PARK));
    }

    @Test
    public void subtypeZeroHasNoSearch() throws Exception {
        App app = App.start(App.menu(item("FAQ", "35", "0", FAQ))).dismissDialogs().tap("FAQ");
        assertTrue(app.texts().contains(PARK));
        assertFalse(app.activity().findViewById(R.id.searchBar).isShown());
    }

    @Test
    public void failedDownloadShowsTheCachedQuestions() throws Exception {
        down = App.outage(FAQ);
        App app = App.start(App.menu(item("FAQ", "35", "2", FAQ), item("Help", "35", "2", FAQ))).dismissDialogs();
        // The first visit downloads and caches the feed before the outage is switched on.
        app.tap("FAQ").back();
        down.set(true);
        // "Help" uses the same feed url, so with the download failing it can only show the
        // questions from the cache.
        assertTrue(app.tap("Help").texts().contains(PAY));
    }
}
