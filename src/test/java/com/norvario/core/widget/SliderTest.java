/*
 * Tests the Slider widget as a main-screen layout key and as a blog slider dialog opened from a
 * type 12 menu item. On the main screen it must flip automatically through its slides. In the
 * dialog, its arrows move between NEWS posts and tapping the image opens the post. A third test
 * opens the dialog once, then reopens it during an outage to show the posts kept from the first
 * load. The click helper acts on the flipper's current child in the front window, then settles.
 */
package com.norvario.core.widget;

import static com.norvario.core.features.blog.BlogFragmentTest.NEWS;
import static com.norvario.core.features.blog.BlogFragmentTest.front;
import static com.norvario.core.features.blog.BlogFragmentTest.item;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.ViewFlipper;

import com.norvario.core.R;
import com.norvario.core.features.page.PageFragment;
import com.norvario.stubs.StubServer;
import com.norvario.testutil.App;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.atomic.AtomicBoolean;

@RunWith(RobolectricTestRunner.class)
public class SliderTest {

    private AtomicBoolean down = new AtomicBoolean();

    @After
    public void stopServer() {
        down.set(false);
        StubServer.stop();
    }

    @Test
    public void mainScreenSliderFlipsThroughItsImages() throws Exception {
        App app = App.start(App.manifest("{\"menuType\":\"0\",\"primaryHex\":\"#1565c0\",\"layout\":[\"toolbar\",\"slider\",\"section1\"],"
                + "\"slider\":{\"sliderLink\":\"https://apps.vendor.example/feed/i5/slides\",\"sliderRatio\":\"0.5\"},\"build\":{\"zero\":[],\"one\":[]}}", "{}"));
        ViewFlipper flipper = app.activity().findViewById(R.id.slider_flipper);
        // The slides feed at sliderLink gives two slides, and the flipper must be flipping on its
        // own every 5000 ms.
        assertEquals(2, flipper.getChildCount());
        assertTrue(flipper.isFlipping());
        assertEquals(5000, flipper.getFlipInterval());
    }

    @Test
    public void blogSliderDialogMovesAndOpensThePost() throws Exception {
        App app = App.start(App.menu(item("Tour", "12", "0", NEWS))).dismissDialogs().tap("Tour");
        assertTrue(app.texts().toString(), app.texts().contains("Road closed"));
        // Right from the first post reaches "Pool opens".
        click(app, R.id.slider_right);
        assertTrue(app.texts().contains("Pool opens"));
        // Two lefts then go back past the first post to "Library hours", so moving left from the
        // first post does not stop there.
        click(app, R.id.slider_left);
        click(app, R.id.slider_left);
        assertTrue(app.texts().contains("Library hours"));
        click(app, R.id.blog_slider_image);
        // Tapping the image must close the slider dialog and put the post page in front.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(front(app) instanceof PageFragment);
        assertTrue(app.texts().contains("Library hours"));
    }

    @Test
    public void blogSliderShowsTheCachedPostsOffline() throws Exception {
        // The outage flag starts false, so the first open loads NEWS normally.
        down = App.outage(NEWS);
        App app = App.start(App.menu(item("Tour", "12", "0", NEWS))).dismissDialogs().tap("Tour");
        assertTrue(app.texts().contains("Road closed"));
        app.dismissDialogs();
        // From here the feed fails, so the second open can show "Road closed" only from what the
        // first load kept.
        down.set(true);
        assertTrue(app.tap("Tour").texts().contains("Road closed"));
    }

    /** Clicks the showing view with this id in the front window. */
    private static void click(App app, int id) throws InterruptedException {
        // The search starts from the front window, which is the slider dialog in these tests, not
        // the activity.
        ViewFlipper flipper = app.top().findViewById(R.id.slider_flipper);
        // Searching the current child picks the control on the slide that is showing. findViewById
        // on the flipper itself would return the first match, which could be on a hidden slide.
        flipper.getCurrentView().findViewById(id).performClick();
        app.settle();
    }
}
