/*
 * Robolectric tests that start ManifestActivity through the App helper on a one-item menu, drive
 * it with taps, back and lifecycle calls, and then check what the host keeps. They look at the
 * analytics events held by MobileAnalyticsManager, the log lines in ShadowLog and the cached
 * session log, the toolbar views, the FragmentCoordinator's stack and the launch intent's extras.
 * The @After stops the stub server whether a test passed or failed.
 */
package com.norvario.core.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.amazonaws.mobileconnectors.amazonmobileanalytics.AnalyticsEvent;
import com.amazonaws.mobileconnectors.amazonmobileanalytics.MobileAnalyticsManager;
import com.amazonaws.mobileconnectors.amazonmobileanalytics.SessionClient;
import com.norvario.core.R;
import com.norvario.core.base.coordinators.FragmentCoordinator;
import com.norvario.core.error.OCVLog;
import com.norvario.core.features.page.PageFragment;
import com.norvario.core.features.settings.LogFragment;
import com.norvario.core.features.webview.WebviewFragment;
import com.norvario.core.models.MessageModel;
import com.norvario.core.services.LoggingService;
import com.norvario.core.utility.OCVArgs;
import com.norvario.core.utility.SerialPair;
import com.norvario.manifest.ManifestActivity;
import com.norvario.stubs.StubServer;
import com.norvario.testutil.App;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

/** The host activity's own jobs: analytics, the session log, the toolbar and back, the fragment stack, push intents. */
@RunWith(RobolectricTestRunner.class)
public class HostActivityTest {

    /**
     * A single menu item as JSON. Its title is the text tapped and the toolbar title expected, and
     * its analyticsName is the event type the analytics test looks up.
     */
    private static final String NEWS = "{\"title\":\"City News\",\"type\":\"0\",\"subtype\":\"0\",\"analyticsName\":\"CityNewsFeed\","
            + "\"url\":\"https://apps.vendor.example/feed/blog/testapp/news\"}";

    @After
    public void stopServer() {
        StubServer.stop();
    }

    /**
     * Submitted events come first and still-buffered recorded ones follow, so last() prefers a
     * recorded event over a submitted one of the same type.
     */
    private static List<AnalyticsEvent> events() {
        List<AnalyticsEvent> all = new ArrayList<>(MobileAnalyticsManager.getSubmittedEvents());
        all.addAll(MobileAnalyticsManager.getRecordedEvents());
        return all;
    }

    /**
     * Keeps the final match rather than the first, so after a feature is opened and closed it
     * returns the closing event. Returns null when no event has that type.
     */
    private static AnalyticsEvent last(String type) {
        AnalyticsEvent found = null;
        for (AnalyticsEvent e : events())
            if (type.equals(e.getEventType()))
                found = e;
        return found;
    }

    @Test
    public void analyticsRecordsTheAppSessionAndEachFeatureWithItsTime() throws Exception {
        App app = App.start(App.menu(NEWS)).dismissDialogs();
        assertNotNull(last("OpenApp"));
        assertNotNull(last(SessionClient.SESSION_RESUME));

        // Counts the events before the tap, so the check below needs at least two new ones: the
        // open and the close.
        int before = events().size();
        app.tap("City News");
        AnalyticsEvent open = last("CityNewsFeed");
        assertEquals("CityNewsFeed", open.getAttribute("openFeature"));
        app.back();
        AnalyticsEvent close = last("CityNewsFeed");
        // The closing event is told apart from the opening one by carrying the secondsInUse
        // metric.
        assertTrue("closing records the time in use", close.getMetric("secondsInUse") != null);
        assertTrue(events().size() >= before + 2);

        app.controller.pause();
        assertNotNull(last(SessionClient.SESSION_PAUSE));
        // The close was found by last() while it was buffered or submitted; after the pause it
        // must be among the submitted events.
        assertTrue("pausing submits the buffered events", MobileAnalyticsManager.getSubmittedEvents().contains(close));
    }

    @Test
    public void sessionLogGoesToLogcatIsCachedWhenTheTaskGoesAndShowsInTheLogScreen() throws Exception {
        App app = App.start(App.menu(NEWS)).dismissDialogs();
        OCVLog.e(OCVLog.ERROR, "disk almost full");
        OCVLog.i(OCVLog.INFORMATION, "opened the news");
        assertTrue(ShadowLog.getLogs().stream().anyMatch(l -> "disk almost full".equals(l.msg)));

        // Creates the logging service and calls onTaskRemoved with a null intent, as when the
        // app's task is swiped away. That call is what caches the session log read back on the
        // next line.
        Robolectric.buildService(LoggingService.class).create().get().onTaskRemoved(null);
        String log = OCVLog.getLastSessionLog(RuntimeEnvironment.getApplication());
        assertTrue(log.contains("disk almost full") && log.contains("opened the news"));

        // Pushes the log screen straight onto the coordinator's stack. settle lets the fragment
        // transaction run before the texts are read.
        app.activity().fragmentCoordinator.newFragment(new LogFragment());
        app.settle();
        assertTrue(app.texts().stream().anyMatch(t -> t.contains("OCV - Error") && t.contains("disk almost full")));
    }

    @Test
    public void toolbarAndBackFollowTheScreensAndBackLeavesFromTheLastOne() throws Exception {
        App app = App.start(App.menu(NEWS)).dismissDialogs();
        ManifestActivity act = app.activity();
        View backButton = act.findViewById(R.id.toolbar_back);
        // The back arrow stays hidden on the main screen, the bottom of the stack.
        assertFalse(backButton.isShown());

        app.tap("City News");
        assertEquals("City News", ((TextView) act.findViewById(R.id.toolbar_title)).getText().toString());
        assertTrue(backButton.isShown());

        app.back();
        assertFalse(backButton.isShown());
        // On the main screen the host's own toolbar is hidden as well, not just its back arrow.
        assertFalse("the main screen brings its own toolbar", act.findViewById(R.id.toolbar).isShown());
        assertTrue(app.texts().contains("City News"));
        assertFalse(act.isFinishing());
        app.back();
        assertTrue("back on the main screen leaves the app", act.isFinishing());
    }

    @Test
    public void openingAScreenAlreadyInTheStackBringsItBackToTheFront() throws Exception {
        App app = App.start(App.menu(NEWS)).dismissDialogs();
        FragmentCoordinator stack = app.activity().fragmentCoordinator;
        // Six web screens go on top of the main screen, so the stack holds 1 + 6 = 7.
        for (int i = 1; i <= 6; i++) {
            stack.newFragment(WebviewFragment.newInstance(app.activity(), new OCVArgs(new SerialPair<>("link", "https://apps.vendor.example/p" + i))));
            app.settle();
        }
        assertEquals(7, stack.getFragStack().size());

        // p1 already sits at index 1, just above the main screen. Opening it again pops the five
        // screens above it instead of adding an eighth, which leaves 2.
        stack.newFragment(WebviewFragment.newInstance(app.activity(), new OCVArgs(new SerialPair<>("link", "https://apps.vendor.example/p1"))));
        app.settle();
        Stack<Fragment> frags = stack.getFragStack();
        assertEquals("only the main screen stays under it", 2, frags.size());
        // The front screen is identified by its web view's last loaded URL.
        assertEquals("https://apps.vendor.example/p1", shadowOf((android.webkit.WebView) frags.peek().getView().findViewById(R.id.webview)).getLastLoadedUrl());
    }

    @Test
    public void aPushIntentOpensItsFeatureOnceTheMainScreenIsBuilt() throws Exception {
        // Serves the test resource data together with the one-item menu, so the push can open a
        // page while the main screen is built from NEWS.
        App.serve(new File("src/test/resources/data"), App.menu(NEWS));
        MessageModel.OpenItem item = new MessageModel.OpenItem();
        item.title = "About Us";
        item.type = "2";
        item.url = "https://apps.vendor.example/feed/page/testapp/about";
        // The OpenItem rides in the featureObject extra. Type "2" is expected to open a
        // PageFragment, as checked below.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ManifestActivity.class).putExtra("featureObject", item);

        App app = App.launch(intent).dismissDialogs();
        Fragment front = app.activity().fragmentCoordinator.getFragStack().peek();
        assertTrue(front instanceof PageFragment);
        assertEquals("About Us", ((TextView) app.activity().findViewById(R.id.toolbar_title)).getText().toString());
        // The activity removes the extra after handling it, so recreating the activity or handling
        // it again won't reopen the page.
        assertFalse("the handled extra is dropped, so it opens once", app.activity().getIntent().hasExtra("featureObject"));
    }
}
