/*
 * Tests of the settings screen and of what its rows open, run under Robolectric on a tall h1600dp
 * screen. Each test starts the app from a manifest through App and taps rows by their text. It
 * checks the front fragment, its OCVArgs, started intents, toasts and dialogs, plus the requests
 * recorded by StubServer or collected by SettingsRules. await keeps settling until a server answer
 * has arrived, and hold simulates a long press with real touch events. fresh clears recorded
 * requests and Registration.building before each test, and stopServer runs after each one.
 */
package com.norvario.core.features.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.gson.JsonObject;
import com.norvario.core.R;
import com.norvario.core.error.OCVLog;
import com.norvario.core.features.page.PageFragment;
import com.norvario.core.features.push_2.PushFragment;
import com.norvario.core.features.push_3.Registration;
import com.norvario.core.features.webview.WebviewFragment;
import com.norvario.core.utility.OCVArgs;
import com.norvario.stubs.SettingsRules;
import com.norvario.stubs.StubServer;
import com.norvario.testutil.App;
import com.norvario.testutil.Device;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.Serializable;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class SettingsTest {

    /**
     * Menu item JSON of type 16 that the tests tap as Settings; it is also placed in manifests
     * next to other items.
     */
    static final String SETTINGS = "{\"title\":\"Settings\",\"type\":\"16\",\"subtype\":\"0\",\"url\":\"\"}";

    @Before
    public void fresh() throws Exception {
        StubServer.clear();
        // Registration.building is reset by reflection so no test starts with a registration
        // marked as being built.
        java.lang.reflect.Field building = Registration.class.getDeclaredField("building");
        building.setAccessible(true);
        building.set(null, false);
    }

    @After
    public void stopServer() {
        StubServer.stop();
    }

    static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("prefs", Context.MODE_PRIVATE);
    }

    /**
     * The fragment on top of the coordinator's stack, which the tests treat as the screen being
     * shown.
     */
    static Fragment front(App app) {
        return app.activity().fragmentCoordinator.getFragStack().peek();
    }

    /**
     * The map inside the OCVArgs stored under "args", used to read values such as the about flag
     * or the link that a row passed.
     */
    static Map<String, Serializable> args(Fragment f) {
        return ((OCVArgs) f.getArguments().getSerializable("args")).getArguments();
    }

    /** Settles until done holds (at most 15 s), for answers of the server stand-in. */
    static void await(App app, BooleanSupplier done) throws InterruptedException {
        // Uses real wall-clock time, not Robolectric's clock, and checks done once more after the
        // loop, so a timeout ends in a failed assertion rather than a hang.
        for (long end = System.currentTimeMillis() + 15000; !done.getAsBoolean() && System.currentTimeMillis() < end; )
            app.settle();
        assertTrue(done.getAsBoolean());
    }

    /** Holds a finger on the row showing text for ms, then lifts it. */
    static void hold(App app, String text, long ms) throws InterruptedException {
        // Climbs from the text view to the first ancestor with a click listener, which is the row
        // that receives the touches.
        View row = App.find(app.top(), text);
        while (!row.hasOnClickListeners())
            row = (View) row.getParent();
        // Both events share the down time t, and the UP's event time is t + ms, so the row sees a
        // press lasting ms; app.later(ms) is called between the two events.
        long t = SystemClock.uptimeMillis();
        row.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        app.later(ms);
        row.dispatchTouchEvent(MotionEvent.obtain(t, t + ms, MotionEvent.ACTION_UP, 5, 5, 0));
        app.settle();
    }

    /** Whether a dialog shown so far held text, showing or not. */
    static boolean dialogHeld(String text) {
        // ShadowDialog keeps every dialog that was shown, including dismissed ones, so text from a
        // progress dialog that has already closed is still found; dialogs without a window are
        // skipped.
        for (Dialog d : ShadowDialog.getShownDialogs())
            if (d.getWindow() != null && holds(d.getWindow().getDecorView(), text))
                return true;
        return false;
    }

    /**
     * Depth-first search for a TextView whose text equals text exactly; for a view that is not a
     * ViewGroup the loop condition fails at once, so it checks only itself.
     */
    static boolean holds(View v, String text) {
        if (v instanceof TextView && text.equals(String.valueOf(((TextView) v).getText())))
            return true;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
            if (holds(((ViewGroup) v).getChildAt(i), text))
                return true;
        return false;
    }

    /** The shown view of this id (the toolbar and the foobar share their icons' ids). */
    static View shown(View v, int id) {
        // Returns the first view in depth-first order that has this id and isShown, skipping
        // hidden copies; returns null if there is none.
        if (v.getId() == id && v.isShown())
            return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = shown(((ViewGroup) v).getChildAt(i), id);
            if (found != null)
                return found;
        }
        return null;
    }

    /**
     * A foobar manifest whose left icon is settings: both foobar icons open SettingsFragment, the
     * vertical logo shows, and there is no custom privacy row. Each row then opens what its label
     * names: app details for this package, feedback, the about page, a share text with the share
     * link, licenses, and the privacy policy in a web view.
     */
    @Test
    public void settingsIconsOpenSettingsWhoseRowsOpenWhatTheyName() throws Exception {
        App app = App.start(App.manifest("{\"menuType\":\"0\",\"primaryHex\":\"#1565c0\",\"vertical\":\"theSheriffApp\","
                + "\"layout\":[\"toolbar\",\"foobar\",\"section1\"],\"foobar\":{\"numLines\":\"1\",\"backgroundColor\":\"#FFFFFF\","
                + "\"alpha\":\"1\",\"topLineTextColor\":\"#000000\",\"leftIcon\":\"settings\"},\"build\":{\"zero\":[],\"one\":[]}}", "{}")).dismissDialogs();
        // findViewById returns the first view with an id, whether shown or not, so shown picks the
        // visible icon.
        shown(app.top(), R.id.foobar_left_icon).performClick();
        app.settle();
        assertTrue(front(app) instanceof SettingsFragment);
        app.back();
        app.activity().findViewById(R.id.foobar_right_icon).performClick();
        app.settle();
        assertTrue(front(app) instanceof SettingsFragment);
        ImageView logo = app.activity().findViewById(R.id.vertical);
        assertTrue(logo.isShown() && logo.getDrawable() != null);
        assertFalse(app.texts().contains("Town Privacy Policy"));

        app.tap("Access Controls");
        Intent system = shadowOf(app.activity()).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, system.getAction());
        assertEquals("package:com.norvario.core", system.getDataString());

        app.tap("Developer Feedback");
        assertTrue(front(app) instanceof DevFeedbackFragment);
        app.back().tap("About Norvario");
        assertEquals(Boolean.TRUE, args(front(app)).get("about"));
        assertTrue(front(app) instanceof PageFragment);

        app.back().tap("Share Our App");
        assertTrue(shadowOf(app.activity()).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT).contains("/share/app0000001"));

        List<String> texts = app.tap("Licenses").texts();
        assertTrue(texts.toString(), texts.contains("License Information")
                && texts.stream().anyMatch(t -> t.startsWith("Open source software used in this app\n\nAndroidX")));

        app.back().tap("Privacy Policy");
        assertTrue(front(app) instanceof WebviewFragment);
        assertEquals("http://apps.vendor.example/privacy.html", args(front(app)).get("link"));
    }

    /**
     * Under these qualifiers the Town Privacy Policy row exists, unlike the default configuration,
     * and it opens a PageFragment on the settings16 privacy feed.
     */
    @Test
    @Config(qualifiers = "mcc999-mnc998-h1600dp")
    public void customPrivacyPolicyOpensItsPage() throws Exception {
        App app = App.start(App.menu(SETTINGS)).dismissDialogs().tap("Settings").tap("Town Privacy Policy");
        assertTrue(front(app) instanceof PageFragment);
        assertEquals("https://apps.vendor.example/feed/settings16/privacy", args(front(app)).get("feed"));
        assertTrue(app.texts().contains("Town privacy"));
    }

    /**
     * Opening Notification Settings shows a progress dialog while pin channels are checked, and
     * dialogHeld finds it even after it closed. Verify Push Registration posts the stored token to
     * /apps/push/3/verify, and either toast is accepted.
     */
    @Test
    public void notificationSettingsOpenTheRegistrationAndVerifySendsTheToken() throws Exception {
        prefs().edit().putString("push3_token", "tok-settings").commit();
        App app = App.start(App.menu(SETTINGS)).dismissDialogs().tap("Settings");
        app.tap("Notification Settings");
        assertTrue(dialogHeld("Checking pin-protected channels for updates..."));
        app.dismissDialogs();

        StubServer.clear();
        app.tap("Verify Push Registration");
        await(app, () -> StubServer.requests().stream().anyMatch(r -> r.path.equals("/apps/push/3/verify") && r.bodyText().contains("tok-settings"))
                && java.util.Arrays.asList("Your push registration is verified.", "Your registration could not be verified at this time."
                + " Check your internet connection and restart the application.").contains(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * Under mcc999 the verify row is absent and Notification Settings opens push_2's PushFragment.
     */
    @Test
    @Config(qualifiers = "mcc999-h1600dp")
    public void notificationSettingsOpenThePushScreenUnderPush21() throws Exception {
        App app = App.start(App.menu(SETTINGS)).dismissDialogs().tap("Settings");
        assertFalse(app.texts().contains("Verify Push Registration"));
        app.tap("Notification Settings");
        assertTrue(front(app) instanceof PushFragment);
    }

    /**
     * From current location and US units, each tap moves a row to its next choice: Built-in
     * Location and Auto. The Weather screen then asks the forecast host for the manifest's default
     * coordinates 35.96,-83.92 rather than the device's 36.16,-86.78, with units=auto.
     */
    @Test
    public void weatherRowsKeepTheirChoicesForTheWeatherScreen() throws Exception {
        Device.grantLocation();
        Device.at(36.16, -86.78);
        prefs().edit().putBoolean("weather_location", true).putString("units", "us").commit();
        App app = App.start(App.manifest("{\"menuType\":\"0\",\"primaryHex\":\"#1565c0\",\"layout\":[\"toolbar\",\"section1\"],"
                + "\"defaultLat\":\"35.96\",\"defaultLong\":\"-83.92\",\"build\":{\"zero\":[],\"one\":[" + SETTINGS
                + ",{\"title\":\"Weather\",\"type\":\"9\",\"subtype\":\"0\",\"url\":\"\"}]}}", "{}")).dismissDialogs().tap("Settings");
        app.tap("Weather Widget Location - Current Location").tap("Weather Units - United States");
        List<String> texts = app.texts();
        assertTrue(texts.toString(), texts.contains("Weather Widget Location - Built-in Location") && texts.contains("Weather Units - Auto"));

        StubServer.clear();
        app.back().tap("Weather");
        await(app, () -> StubServer.requests().stream().anyMatch(r -> r.host.equals("api.forecast-service.example")));
        StubServer.Request asked = StubServer.requests().stream().filter(r -> r.host.equals("api.forecast-service.example")).findFirst().get();
        assertEquals("/forecast/35.96/-83.92", asked.path);
        assertEquals("auto", asked.params().get("units"));
    }

    /**
     * A logged error is cached as the last session log before start. The form sends name, email,
     * text, spinner choice 1 as General Suggestions, rating 4 as "4.0", contact false, the log and
     * the appID; it then returns to settings with a thanks toast.
     */
    @Test
    public void feedbackGoesToTheServerWithTheLastSessionLog() throws Exception {
        OCVLog.e(OCVLog.ERROR, "the map would not load");
        OCVLog.cache(RuntimeEnvironment.getApplication());
        App app = App.start(App.menu(SETTINGS)).dismissDialogs().tap("Settings").tap("Developer Feedback");
        ((Spinner) app.activity().findViewById(R.id.feedback_type)).setSelection(1);
        ((RatingBar) app.activity().findViewById(R.id.feedback_rating)).setRating(4);
        app.activity().findViewById(R.id.feedback_log).performClick();
        app.type("Name", "Ada").type("Email", "ada@example.org").type("Information", "Maps are blank").tap("Submit");
        await(app, () -> !SettingsRules.feedback().isEmpty());
        JsonObject sent = SettingsRules.feedback().get(SettingsRules.feedback().size() - 1);
        assertEquals("Ada", sent.get("name").getAsString());
        assertEquals("ada@example.org", sent.get("email").getAsString());
        assertEquals("Maps are blank", sent.get("information").getAsString());
        assertEquals("General Suggestions", sent.get("type").getAsString());
        assertEquals("4.0", sent.get("rating").getAsString());
        assertEquals("false", sent.get("contact").getAsString());
        assertTrue(sent.get("log").getAsString().contains("the map would not load"));
        assertEquals("app0000001", sent.get("appID").getAsString());
        await(app, () -> front(app) instanceof SettingsFragment);
        assertEquals("Thank you for your feedback!", ShadowToast.getTextOfLatestToast());
    }

    /**
     * With the server stopped, submitting toasts a failure and the feedback form stays in front.
     */
    @Test
    public void feedbackThatCannotBeSentKeepsTheForm() throws Exception {
        App app = App.start(App.menu(SETTINGS)).dismissDialogs().tap("Settings").tap("Developer Feedback");
        app.type("Information", "Hello");
        StubServer.stop();
        app.tap("Submit");
        await(app, () -> "Your feedback could not be sent. Try again later.".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(front(app) instanceof DevFeedbackFragment);
    }

    /**
     * A 7000 ms hold leaves developer mode off and an 8000 ms hold turns it on; a hold may also
     * act as a tap, hence the back when settings is not in front. The developer rows then show the
     * stored log and share the push token through a chooser, while Ticker Test stays hidden in
     * this configuration.
     */
    @Test
    public void holdingDeveloperFeedbackEightSecondsUnlocksTheDeveloperRows() throws Exception {
        prefs().edit().putString("log", "OCV - Error @ 09:00 AM : the last run failed").putString("push3_token", "tok-dev").commit();
        App app = App.start(App.menu(SETTINGS)).dismissDialogs().tap("Settings");
        hold(app, "Developer Feedback", 7000);
        if (!(front(app) instanceof SettingsFragment))
            app.back();
        assertFalse(prefs().getBoolean("developer", false));
        assertFalse(app.texts().contains("Last Session Log"));

        hold(app, "Developer Feedback", 8000);
        assertEquals("You are now a developer!", ShadowToast.getTextOfLatestToast());
        if (!(front(app) instanceof SettingsFragment))
            app.back();
        List<String> texts = app.texts();
        assertTrue(texts.toString(), texts.contains("Last Session Log") && texts.contains("Push Token")
                && texts.contains("Feature Version Submission") && !texts.contains("Ticker Test"));

        assertTrue(app.tap("Last Session Log").texts().stream().anyMatch(t -> t.contains("the last run failed")));
        app.back().tap("Push Token");
        Intent chooser = shadowOf(app.activity()).getNextStartedActivity();
        assertEquals("tok-dev", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
    }

    /**
     * A wrong password toasts an error, leaves the dialog open and stores nothing. The right one
     * closes the dialog and stores email, os, app version and one entry per feature keyed
     * features[name], for example Push Version 3.0.
     */
    @Test
    public void featureVersionsAreSubmittedOnlyWithAKnownSignIn() throws Exception {
        prefs().edit().putBoolean("developer", true).commit();
        App app = App.start(App.menu(SETTINGS)).dismissDialogs().tap("Settings").tap("Feature Version Submission");
        Dialog form = ShadowDialog.getLatestDialog();
        app.type("Username", "dev@vendor.example").type("Password", "guess").tap("Submit");
        await(app, () -> "Error submitting the versioning".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(form.isShowing());
        assertTrue(SettingsRules.versions().isEmpty());

        app.type("Password", "opensesame").tap("Submit");
        await(app, () -> !form.isShowing());
        JsonObject stored = SettingsRules.versions().get(0);
        assertEquals("dev@vendor.example", stored.get("email").getAsString());
        assertEquals("android", stored.get("os").getAsString());
        assertEquals("1.0", stored.get("version").getAsString());
        assertEquals("3.0", stored.get("features[Push Version]").getAsString());
        assertEquals("1.0", stored.get("features[Settings Version]").getAsString());
    }

    /**
     * Under mcc999 with developer mode on, Ticker Test stores the typed 3 as testTicker.
     */
    @Test
    @Config(qualifiers = "mcc999-h1600dp")
    public void tickerTestSetsTheTestPushesTheTickerAsksFor() throws Exception {
        prefs().edit().putBoolean("developer", true).commit();
        App app = App.start(App.manifest("{\"menuType\":\"0\",\"primaryHex\":\"#1565c0\",\"layout\":[\"toolbar\",\"ticker\",\"section1\"],"
                + "\"tickerDefaultText\":\"No alerts\",\"build\":{\"zero\":[],\"one\":[" + SETTINGS + "]}}", "{}")).dismissDialogs();
        app.tap("Settings").tap("Ticker Test").type("", "3").tap("OK");
        assertEquals(3, prefs().getInt("testTicker", 0));
        StubServer.clear();
        app.back();
        // After a pause and resume, the ticker is expected to ask /apps/push/2/history/ with
        // test=3, the stored count.
        app.controller.pause().resume();
        await(app, () -> StubServer.requests().stream().anyMatch(r -> r.path.startsWith("/apps/push/2/history/") && "3".equals(r.params().get("test"))));
    }
}
