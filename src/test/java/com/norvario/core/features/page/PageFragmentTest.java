/*
 * Exercises the page screen. Tests open a menu entry whose url is PAGE, or a post of the blog feed
 * NEWS, and read the HTML handed to page_webview through its Robolectric shadow. They also drive
 * the font slider and the toolbar menu, then check started intents, toasts and StubServer
 * requests. down is the switch App.outage returns for making a feed fail, and stopServer resets it
 * and stops the server after every test.
 */
package com.norvario.core.features.page;

import static com.norvario.core.features.blog.BlogFragmentTest.NEWS;
import static com.norvario.core.features.blog.BlogFragmentTest.item;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.webkit.WebView;

import androidx.appcompat.widget.Toolbar;

import com.norvario.core.R;
import com.norvario.stubs.StubServer;
import com.norvario.testutil.App;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

@RunWith(RobolectricTestRunner.class)
public class PageFragmentTest {

    /**
     * The slow-feed rule also answers with the body stored under this same path in the server's
     * folder.
     */
    static final String PAGE = "https://apps.vendor.example/feed/i5/page";

    /**
     * Starts as a detached flag; failedDownloadShowsTheCachedPage replaces it with the one
     * App.outage returns, so the reset in stopServer reaches that outage.
     */
    private AtomicBoolean down = new AtomicBoolean();

    @After
    public void stopServer() {
        down.set(false);
        StubServer.stop();
    }

    private static String shown(App app) {
        // Robolectric keeps the arguments of the last loadDataWithBaseURL call, so this returns
        // the raw HTML string handed to the web view.
        return shadowOf((WebView) app.activity().findViewById(R.id.page_webview)).getLastLoadDataWithBaseURL().data;
    }

    /** Runs the toolbar's menu item id once the menu is built (on the next frames). */
    static void menu(App app, int id) throws InterruptedException {
        // The toolbar menu is built on later frames, so the main looper is idled for 500 ms first.
        // assertNotNull then fails clearly if the item is still missing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        Menu menu = ((Toolbar) app.activity().findViewById(R.id.toolbar)).getMenu();
        assertNotNull(menu.findItem(id));
        // performIdentifierAction runs the item as a tap would, and settle lets the work it posts
        // finish.
        menu.performIdentifierAction(id, 0);
        app.settle();
    }

    @Test
    public void showsTheFeedKeepsTheTextSizeAndShares() throws Exception {
        // Two entries share PAGE, so opening the second one shows whether the font size chosen on
        // the first carries over.
        App app = App.start(App.menu(item("Hall", "2", "0", PAGE), item("Hall again", "2", "0", PAGE))).dismissDialogs().tap("Hall");
        assertTrue(app.texts().contains("Town hall"));
        assertEquals("<p>Open weekdays</p>", shown(app));
        ((DiscreteSeekBar) app.activity().findViewById(R.id.font_slider)).setProgress(20);
        // The slider's progress becomes the web view's default font size, so progress 20 gives
        // size 20.
        assertEquals(20, ((WebView) app.activity().findViewById(R.id.page_webview)).getSettings().getDefaultFontSize());
        menu(app, R.id.menu_share);
        Intent share = shadowOf(app.activity()).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Town hall", share.getStringExtra(Intent.EXTRA_SUBJECT));
        // trim drops the whitespace left after the HTML body is turned into plain share text.
        assertEquals("Open weekdays", share.getStringExtra(Intent.EXTRA_TEXT).trim());
        app.back().tap("Hall again");
        assertEquals(20, ((WebView) app.activity().findViewById(R.id.page_webview)).getSettings().getDefaultFontSize());
        // The slider's label on the reopened page also reads "20".
        assertTrue(app.texts().contains("20"));
    }

    @Test
    public void previousAndNextWalkThePostsAndWrap() throws Exception {
        App app = App.start(App.menu(item("News", "0", "0", NEWS))).dismissDialogs().tap("News").tap("Road closed");
        // From "Road closed", Previous gives "Library hours", Next returns, and Next again gives
        // "Pool opens". This fixes the feed order as Library hours, Road closed, Pool opens.
        assertTrue(app.tap("Previous").texts().contains("Library hours"));
        assertTrue(app.tap("Next").texts().contains("Road closed"));
        assertTrue(app.tap("Next").texts().contains("Pool opens"));
    }

    @Test
    public void sendOpensTheFormOfThePost() throws Exception {
        // Adds a formDetailID field to the menu entry by inserting it before the closing brace.
        App app = App.start(App.menu(item("News", "0", "0", NEWS).replace("}", ",\"formDetailID\":\"i5tip\"}"))).dismissDialogs();
        app.tap("News").tap("Road closed");
        // Drops the requests made while opening the post, so the check sees only what the send
        // action fetched.
        StubServer.clear();
        menu(app, R.id.menu_send);
        // The form is requested under the app id and the post's formDetailID, "i5tip".
        assertTrue(StubServer.requests().stream().anyMatch(r -> r.path.equals("/forms/app0000001/i5tip")));
    }

    @Test
    public void aboutPageReadsTheAboutFeed() throws Exception {
        App app = App.start(App.menu(item("Preferences", "16", "0", ""))).dismissDialogs().tap("Preferences");
        app.tap("About " + app.activity().getString(R.string.app_label));
        assertEquals("<p>We serve the town.</p></br>Fixes.", shown(app));
        // The about page hides its title view and shows only the web body.
        assertFalse(app.activity().findViewById(R.id.page_title).isShown());
    }

    @Test
    public void shareWhileThePageIsStillLoadingWaitsForIt() throws Exception {
        // The latch holds back the slow feed's reply until share has been pressed, so share runs
        // while the load is still pending. The 20-second bound stops the handler from waiting
        // forever if countDown never runs.
        CountDownLatch answer = new CountDownLatch(1);
        StubServer.rule("GET", "apps.vendor.example", "/feed/i5/slow", (request, folder) -> {
            try {
                answer.await(20, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                // Rethrown as IOException, the checked type the rule's handler is allowed to
                // throw.
                throw new IOException(e);
            }
            return new StubServer.Reply(200, Files.readAllBytes(new File(folder, "apps.vendor.example/feed/i5/page").toPath()), "application/json");
        });
        App app = App.start(App.menu(item("Hall", "2", "0", "https://apps.vendor.example/feed/i5/slow"))).dismissDialogs().tap("Hall");
        menu(app, R.id.menu_share);
        answer.countDown();
        // until waits for the text to appear, so the test covers the page loading after the share
        // that was already requested.
        assertTrue(app.until("Town hall").texts().contains("Town hall"));
    }

    @Test
    public void failedDownloadShowsTheCachedPage() throws Exception {
        // While the flag is false the feed is served; set to true, its download fails.
        down = App.outage(PAGE);
        App app = App.start(App.menu(item("Hall", "2", "0", PAGE), item("Hall again", "2", "0", PAGE))).dismissDialogs();
        // The first open downloads the page, which the later open falls back on.
        app.tap("Hall").back();
        down.set(true);
        app.tap("Hall again");
        assertTrue(app.texts().contains("Town hall"));
        // The page shown during the outage comes with a toast that starts with the cached-content
        // notice.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("You are viewing cached content"));
    }
}
