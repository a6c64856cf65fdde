/*
 * Tests the blog feed screen: listing and searching posts, and opening one as a page or in the web
 * view depending on subtype. It also covers opening a post from a push-style intent, and falling
 * back to cached content or a Retry button when the feed download fails. It also supplies item and
 * front, which other test classes import statically to build menu items and read the shown
 * fragment.
 */
package com.norvario.core.features.blog;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.norvario.core.R;
import com.norvario.core.features.page.PageFragment;
import com.norvario.core.features.webview.WebviewFragment;
import com.norvario.stubs.StubServer;
import com.norvario.testutil.App;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

@RunWith(RobolectricTestRunner.class)
public class BlogFragmentTest {

    public static final String NEWS = "https://apps.vendor.example/feed/blog/app0000001/i5news";

    /**
     * Holds the outage flag; the failure tests replace it with App.outage, and stopServer clears
     * it.
     */
    private AtomicBoolean down = new AtomicBoolean();

    public static String item(String title, String type, String subtype, String url) {
        return "{\"title\":\"" + title + "\",\"type\":\"" + type + "\",\"subtype\":\"" + subtype + "\",\"url\":\"" + url + "\"}";
    }

    public static Object front(App app) {
        // Reads the fragment hosted in fragment_layout through the support FragmentManager.
        return app.activity().getSupportFragmentManager().findFragmentById(R.id.fragment_layout);
    }

    static String date(String pattern, long sec) {
        // sec is in seconds while format takes milliseconds, hence the multiplication by 1000.
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(sec * 1000);
    }

    @After
    public void stopServer() {
        down.set(false);
        StubServer.stop();
    }

    @Test
    public void listsSearchesAndOpensAPost() throws Exception {
        App app = App.start(App.menu(item("News", "0", "0", NEWS))).dismissDialogs().tap("News");
        assertTrue(app.texts().contains("Road closed"));
        // Under subtype "0", the full date and time of the first post is not shown.
        assertFalse(app.texts().toString(), app.texts().contains(date("M/d/yyyy h:mm aa", 1700000000)));
        // The search matches text beyond the title, since "lifeguard" finds a post whose title
        // lacks it. It also ignores case, since "LIBRARY" finds the library post.
        List<String> texts = app.type("Search", "lifeguard").texts();
        assertTrue(texts.toString(), texts.contains("Pool opens") && !texts.contains("Road closed") && !texts.contains("Library hours"));
        texts = app.type("Search", "LIBRARY").texts();
        assertTrue(texts.toString(), texts.contains("Library hours") && !texts.contains("Pool opens"));
        app.tap("Library hours");
        assertTrue(front(app) instanceof PageFragment);
        assertTrue(app.texts().contains("Library hours"));
    }

    @Test
    public void searchPassesOverAPostWithoutText() throws Exception {
        App app = App.start(App.menu(item("News", "0", "0", NEWS + "-short"))).dismissDialogs();
        // The stubbed feed holds two posts, the second without a content field, and the search
        // must skip that post rather than fail.
        StubServer.rule("GET", "apps.vendor.example", "/feed/blog/app0000001/i5news-short", (request, folder) -> new StubServer.Reply(200,
                "[{\"_id\":{\"$id\":\"p1\"},\"title\":\"Road closed\",\"date\":{\"sec\":1700000000},\"content\":\"Main St is closed.\"},"
                + "{\"_id\":{\"$id\":\"p4\"},\"title\":\"Short note\",\"date\":{\"sec\":1700300000}}]", "application/json"));
        List<String> texts = app.tap("News").type("Search", "main st").texts();
        assertTrue(texts.toString(), texts.contains("Road closed") && !texts.contains("Short note"));
    }

    @Test
    public void oddSubtypeShowsDatesAndOpensPostsInTheWebView() throws Exception {
        // Subtype "11" shows each post's date and time and opens posts in the web view.
        App app = App.start(App.menu(item("News", "0", "11", NEWS))).dismissDialogs().tap("News");
        assertTrue(app.texts().toString(), app.texts().contains(date("M/d/yyyy h:mm aa", 1700000000)));
        app.tap("Road closed");
        assertTrue(String.valueOf(front(app)), front(app) instanceof WebviewFragment);
    }

    @Test
    public void pushIdOpensThatPostWithItsDate() throws Exception {
        App app = App.start(App.menu(item("News", "0", "0", NEWS))).dismissDialogs();
        // A new intent naming the blog feature, the feed and post id p2 should open that post
        // directly in a PageFragment with a short date.
        app.controller.newIntent(new Intent().putExtra("featureType", "blog").putExtra("featureName", "i5news").putExtra("id", "p2"));
        app.settle();
        assertTrue(front(app) instanceof PageFragment);
        List<String> texts = app.texts();
        assertTrue(texts.toString(), texts.contains("Pool opens") && texts.contains(date("M/dd/yyyy", 1700100000)));
    }

    @Test
    public void failedDownloadShowsTheCachedFeedElseOffersRetry() throws Exception {
        down = App.outage(NEWS);
        App app = App.start(App.menu(item("News", "0", "0", NEWS), item("Again", "0", "0", NEWS), item("Old", "0", "0", NEWS + "-gone")));
        // Visiting News once while the feed is up lets the app keep a copy for the later failed
        // download.
        app.dismissDialogs().tap("News").back();
        down.set(true);
        app.tap("Again");
        assertTrue(app.texts().toString(), app.texts().contains("Road closed"));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("You are viewing cached content"));
        // A feed with no earlier copy falls back to a Retry button.
        app.back().tap("Old");
        assertTrue(app.texts().toString(), app.texts().contains("Retry"));
    }

    @Test
    public void retryFetchesTheFeedAgain() throws Exception {
        down = App.outage(NEWS);
        down.set(true);
        // until waits for Retry to appear before the flag is cleared.
        App app = App.start(App.menu(item("News", "0", "0", NEWS))).dismissDialogs().tap("News").until("Retry");
        down.set(false);
        app.tap("Retry");
        // Retry fetches again in the same BlogFragment, which now lists the posts.
        assertTrue(front(app) instanceof BlogFragment);
        assertTrue(app.texts().toString(), app.texts().contains("Road closed"));
    }
}
