/*
 * Runs the digest feature end to end against StubServer in three tests. The first uses the digest
 * as the main screen, where an entry opens its post. The second pulls to refresh, and the new
 * entries must replace the old ones. The third opens the digest from a menu: a social entry starts
 * an outside activity, and a second open during a feed outage still shows the earlier content.
 * Each test resets the two flags and stops the server afterwards.
 */
package com.norvario.core.widget;

import static com.norvario.core.features.blog.BlogFragmentTest.front;
import static com.norvario.core.features.blog.BlogFragmentTest.item;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.norvario.core.R;
import com.norvario.core.features.page.PageFragment;
import com.norvario.stubs.StubServer;
import com.norvario.testutil.App;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

@RunWith(RobolectricTestRunner.class)
public class DigestViewTest {

    /**
     * The last path segment matches MAIN's digestSecondaryEID and the item id used in the menu
     * test.
     */
    static final String DIGEST = "https://api.feedvendor.example/dynamic/digest/app0000001/i5";
    /**
     * menuType 3 is the value MainScreenTest shows building a DigestView for section1. Both build
     * lists are empty, so the digest is the only content.
     */
    static final String MAIN = App.manifest("{\"menuType\":\"3\",\"primaryHex\":\"#1565c0\",\"layout\":[\"toolbar\",\"section1\"],"
            + "\"digest\":{\"digestType\":\"normal\",\"digestSecondaryEID\":\"i5\"},\"build\":{\"zero\":[],\"one\":[]}}", "{}");

    /**
     * down is replaced by App.outage in the offline test, so stopServer resets the flag from that
     * call. fresh switches the reply of the refresh test's rule.
     */
    private AtomicBoolean down = new AtomicBoolean(), fresh = new AtomicBoolean();

    @After
    public void stopServer() {
        down.set(false);
        fresh.set(false);
        StubServer.stop();
    }

    @Test
    public void mainScreenDigestShowsEntriesThatOpenTheirPost() throws Exception {
        App app = App.start(MAIN).dismissDialogs();
        List<String> texts = app.texts();
        assertTrue(texts.toString(), texts.contains("Road closed") && texts.contains("via City Blog") && texts.contains("Main St"));
        app.tap("Road closed");
        assertTrue(app.texts().containsAll(Arrays.asList("View Post", "View Blog", "Share")));
        app.tap("View Post");
        assertTrue(front(app) instanceof PageFragment);
        assertTrue(app.texts().contains("Road closed"));
    }

    @Test
    public void pullToRefreshShowsTheNewEntries() throws Exception {
        // Until fresh is set, the rule returns the digest file from the stub folder. After that it
        // returns one new entry, so the same URL gives different data before and after the
        // refresh.
        StubServer.rule("GET", "api.feedvendor.example", "/dynamic/digest/app0000001/i5", (request, folder) -> new StubServer.Reply(200, fresh.get()
                ? "{\"data\":[{\"type\":1,\"title\":\"Fair moved\",\"summary\":\"To Sunday\",\"epoch\":1700300000}]}"
                : new String(Files.readAllBytes(new File(folder, "api.feedvendor.example/dynamic/digest/app0000001/i5").toPath())), "application/json"));
        App app = App.start(MAIN).dismissDialogs();
        assertTrue(app.texts().contains("Road closed"));
        fresh.set(true);
        // No swipe gesture is performed. The refresh is started by calling the listener stored in
        // SwipeRefreshLayout's private mListener field.
        SwipeRefreshLayout refresh = app.activity().findViewById(R.id.digest_refresh);
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(refresh, "mListener")).onRefresh();
        // settle lets the reload finish before texts are read. "Road closed" must be gone, so the
        // list is replaced rather than appended to.
        List<String> texts = app.settle().texts();
        assertTrue(texts.toString(), texts.contains("Fair moved") && !texts.contains("Road closed"));
    }

    @Test
    public void digestDialogOpensSocialLinksAndShowsTheCacheOffline() throws Exception {
        // The flag starts false, so the first load succeeds. The later open runs with the feed
        // down and can only show what that first load kept.
        down = App.outage(DIGEST);
        // Both menu items point at i5, so "Latest" opens the same digest a second time.
        App app = App.start(App.menu(item("Digest", "17", "0", "i5"), item("Latest", "17", "0", "i5"))).dismissDialogs().tap("Digest");
        app.tap("@town").tap("View Tweet");
        Intent tweet = shadowOf(app.activity()).getNextStartedActivity();
        // The activity started by "View Tweet" must carry this twitter status URI as its data.
        assertEquals("twitter://status?id=42", tweet.getDataString());
        app.dismissDialogs();
        down.set(true);
        assertTrue(app.tap("Latest").texts().contains("@town"));
    }
}
