/*
 * Builds a main screen with a collection strip in its layout and checks what the strip shows and
 * where its taps lead. A card must open a PageFragment for its post, and View All must open a
 * BlogFragment for the whole feed. The server is stopped after each test.
 */
package com.norvario.core.widget;

import static com.norvario.core.features.blog.BlogFragmentTest.NEWS;
import static com.norvario.core.features.blog.BlogFragmentTest.front;
import static org.junit.Assert.assertTrue;

import com.norvario.core.features.blog.BlogFragment;
import com.norvario.core.features.page.PageFragment;
import com.norvario.stubs.StubServer;
import com.norvario.testutil.App;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HorizontalBlogViewTest {

    @After
    public void stopServer() {
        StubServer.stop();
    }

    @Test
    public void stripShowsCardsThatOpenThePostAndViewAllOpensTheFeed() throws Exception {
        // The collectionView block gives the strip's header title, its feed url (NEWS) and
        // viewAllShowing. The View All entry it enables is tapped below.
        App app = App.start(App.manifest("{\"menuType\":\"0\",\"primaryHex\":\"#1565c0\",\"layout\":[\"toolbar\",\"collection\",\"section1\"],"
                + "\"collectionView\":{\"analyticsID\":\"strip\",\"height\":\"120\",\"scrollBGHex\":\"#ffffff\",\"title\":\"Latest news\","
                + "\"titleBGHex\":\"#eeeeee\",\"url\":\"" + NEWS + "\",\"viewAllShowing\":true},\"build\":{\"zero\":[],\"one\":[]}}", "{}")).dismissDialogs();
        List<String> texts = app.texts();
        assertTrue(texts.toString(), texts.contains("Latest news") && texts.contains("Road closed") && texts.contains("Pool opens"));
        app.tap("Pool opens");
        assertTrue(front(app) instanceof PageFragment);
        assertTrue(app.texts().contains("Pool opens"));
        // back() returns to the main screen first, so View All is tapped on the strip and not
        // inside the post page.
        app.back().tap("View All");
        assertTrue(front(app) instanceof BlogFragment);
        // This text comes from the feed's post body, so seeing it shows the BlogFragment loaded
        // the NEWS feed.
        assertTrue(app.texts().contains("Main St is closed."));
    }

    @Test
    public void aPostWithALargeImageOnlyStillShowsItsCard() throws Exception {
        // The stub's only post has just a "large" image, so the card must render without any other
        // image size.
        StubServer.rule("GET", "apps.vendor.example", "/feed/blog/testapp/large-only", (request, folder) -> new StubServer.Reply(200,
                "[{\"title\":\"Road closed\",\"images\":[{\"large\":\"https://cdn.example/l1.png\"}]}]", "application/json"));
        App app = App.start(App.manifest("{\"menuType\":\"0\",\"primaryHex\":\"#1565c0\",\"layout\":[\"toolbar\",\"collection\",\"section1\"],"
                + "\"collectionView\":{\"analyticsID\":\"strip\",\"height\":\"120\",\"scrollBGHex\":\"#ffffff\",\"title\":\"Latest news\","
                + "\"titleBGHex\":\"#eeeeee\",\"url\":\"https://apps.vendor.example/feed/blog/testapp/large-only\","
                + "\"viewAllShowing\":true},\"build\":{\"zero\":[],\"one\":[]}}", "{}")).dismissDialogs();
        assertTrue(app.texts().toString(), app.texts().contains("Road closed"));
    }
}
