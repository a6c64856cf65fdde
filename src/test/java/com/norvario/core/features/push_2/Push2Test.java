/*
 * Drives push version 2 through the app: Notification Settings switches, PIN-protected channels,
 * the ticker, Alert History and tapped notifications. Helpers seed the cached FCM token and queue
 * pushes with PushRules.send, using epochs relative to now. Other helpers find a channel's switch
 * and the front web view on screen. PushRules.channelsOf reports the channels a token is
 * registered to, and registrations counts register calls so tests can prove none were made.
 * freshProcess and stop isolate the tests from each other.
 */
package com.norvario.core.features.push_2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.messaging.RemoteMessage;
import com.norvario.core.R;
import com.norvario.stubs.PushRules;
import com.norvario.stubs.StubServer;
import com.norvario.testutil.App;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

/** Push version 2.1 (values-mcc999), from the app's start against the server stand-in's push rules. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "mcc999")
public class Push2Test {

    /**
     * Menu entry whose screen holds "Notification Settings" and, with the developer flag set, the
     * "Push Token" row.
     */
    static final String SETTINGS = "{\"title\":\"Settings\",\"type\":\"16\",\"subtype\":\"0\",\"url\":\"\"}";
    /**
     * Menu entry that opens Alert History.
     */
    static final String ALERTS = "{\"title\":\"Alerts\",\"type\":\"8\",\"subtype\":\"0\",\"url\":\"\"}";

    /** Each test is a fresh app process: FCMRegister's one-shot tasks and its token start over. */
    @Before
    public void freshProcess() throws Exception {
        // An AsyncTask can be executed only once. So every static field whose declared type is
        // exactly AsyncTask gets a new instance of its current value's class, made through that
        // class's no-argument constructor. The field must already hold an instance, because
        // f.get(null) is dereferenced, and subclass-typed fields are not matched.
        for (Field f : FCMRegister.class.getDeclaredFields())
            if (Modifier.isStatic(f.getModifiers()) && f.getType() == AsyncTask.class) {
                f.setAccessible(true);
                Constructor<?> c = f.get(null).getClass().getDeclaredConstructor();
                c.setAccessible(true);
                f.set(null, c.newInstance());
            }
        FCMRegister.token = "";
        // Empties the request log so registrations counts only this test's calls.
        StubServer.clear();
    }

    @After
    public void stop() {
        StubServer.stop();
        PushRules.clear();
    }

    static Application context() {
        return RuntimeEnvironment.getApplication();
    }

    /** The token Firebase handed out earlier, cached where the app reads it. */
    static void cachedToken(String token) {
        // commit writes synchronously, so the token is stored before App.start reads it.
        context().getSharedPreferences("DEVICE_TOKEN_FCM", Context.MODE_PRIVATE).edit().putString("token", token).commit();
    }

    static long ago(long seconds) {
        // Epoch seconds that many seconds before now. For example, ago(3700) is 1 h 1 min 40 s
        // back, which the ticker shows as "1 hour ago".
        return System.currentTimeMillis() / 1000 - seconds;
    }

    /**
     * Builds the push JSON by concatenation. The description is always "About " plus the push
     * text, which is what the page assertions look for.
     */
    static void send(String id, String channel, String title, String push, long epoch) {
        PushRules.send("app0000001", "{\"_id\":{\"$id\":\"" + id + "\"},\"channel\":\"" + channel + "\",\"channelTitle\":\"" + title
                + "\",\"push\":\"" + push + "\",\"description\":\"About " + push + "\",\"epoch\":" + epoch + "}");
    }

    static Switch switchOf(App app, String channel) {
        // Finds the view that shows the channel title and looks up reg_switch in that view's
        // direct parent, which assumes both sit in the same row layout.
        View name = App.find(app.top(), channel);
        return ((View) name.getParent()).findViewById(R.id.reg_switch);
    }

    /**
     * settle lets the PIN dialog or the registration and confirmation that the click starts finish
     * before the caller checks the screen.
     */
    static App flip(App app, String channel) throws InterruptedException {
        switchOf(app, channel).performClick();
        return app.settle();
    }

    /** The text of the page (PageFragment) in front, whose body is a web view. */
    static String page(App app) {
        List<View> found = new ArrayList<>();
        collectWebViews(app.top(), found);
        // Web views are collected depth-first in child order, and the last one is taken as the
        // page in front. With none found this returns "".
        return found.isEmpty() ? "" : shadowOf((WebView) found.get(found.size() - 1)).getLastLoadDataWithBaseURL().data;
    }

    static void collectWebViews(View v, List<View> into) {
        // A view that is not shown is skipped together with its subtree, so pages hidden behind
        // the front one are never collected.
        if (!v.isShown())
            return;
        if (v instanceof WebView)
            into.add(v);
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                collectWebViews(((ViewGroup) v).getChildAt(i), into);
    }

    static long registrations() {
        // Counts every logged request whose path contains the register segment; freshProcess
        // clears the log so older calls are not counted.
        return StubServer.requests().stream().filter(r -> r.path.contains("/push/2/register/")).count();
    }

    /** Starts the app with the manifest, opens Notification Settings once (first run: auto-register) and comes back. */
    static App registered(String token, String manifest) throws Exception {
        cachedToken(token);
        App app = App.start(manifest).dismissDialogs().tap("Settings").tap("Notification Settings").until("Road Alerts");
        // Opening Notification Settings with a token registers the auto-registered channels, roads
        // and storm.
        assertEquals(new TreeSet<>(Arrays.asList("roads", "storm")), PushRules.channelsOf(token));
        // Two backs return from Notification Settings and Settings to the start screen.
        return app.back().back();
    }

    @Test
    public void appOpenTakesTheCachedTokenWithoutRegisteringAgain() throws Exception {
        cachedToken("tok-open");
        // Sets the developer flag, after which the test expects a "Push Token" row at the end of
        // the settings list.
        context().getSharedPreferences("prefs", Context.MODE_PRIVATE).edit().putBoolean("developer", true).commit();
        App app = App.start(App.menu(SETTINGS)).dismissDialogs();
        assertEquals(0, registrations());
        app.tap("Settings");
        RecyclerView list = app.activity().findViewById(R.id.settings_list);
        // Scrolls to the last row so it is laid out, and later(100) gives the scroll time to
        // finish before the tap.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        app.later(100).tap("Push Token");
        Intent chooser = shadowOf(app.activity()).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The row shares the cached token unchanged as the text of the intent wrapped in the
        // chooser.
        assertEquals("tok-open", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void firstOpenWithoutATokenEndsItsRegistrationAndLeavesTheAppFree() throws Exception {
        // Without any token, the screen still lists every channel, but nothing is registered and
        // no switch is on.
        App app = App.start(App.menu(SETTINGS)).dismissDialogs().tap("Settings").tap("Notification Settings").until("Road Alerts");
        assertTrue(app.texts().toString(), app.texts().containsAll(Arrays.asList("Staff Only", "Severe Weather", "Community Events")));
        assertEquals(0, registrations());
        assertFalse(switchOf(app, "Road Alerts").isChecked());
    }

    @Test
    public void notificationSettingsGroupChannelsAndSwitchTheirRegistration() throws Exception {
        cachedToken("tok-set");
        App app = App.start(App.menu(SETTINGS)).dismissDialogs().tap("Settings").tap("Notification Settings").until("Road Alerts");
        List<String> texts = app.texts();
        // The sublist from "Messages" to "Community Events" pins the exact on-screen order of the
        // group headers and channels; "Operations" must not appear.
        assertEquals(Arrays.asList("Messages", "Staff Only", "Road Alerts", "Mass Alerts", "Severe Weather", "Content Updates", "Community Events"),
                texts.subList(texts.indexOf("Messages"), texts.indexOf("Community Events") + 1));
        assertFalse(texts.contains("Operations"));
        assertEquals(new TreeSet<>(Arrays.asList("roads", "storm")), PushRules.channelsOf("tok-set"));
        assertTrue(switchOf(app, "Road Alerts").isChecked());
        assertFalse(switchOf(app, "Community Events").isChecked());

        // Community Events was off, so flipping it registers; Road Alerts was on, so flipping it
        // deregisters. Each flip shows a confirmation that back closes, leaving events and storm.
        assertTrue(flip(app, "Community Events").texts().contains("Registration Complete. You have been registered to the Community Events channel."));
        app.back();
        assertTrue(flip(app, "Road Alerts").texts().contains("Registration Complete. You have been deregistered from the Road Alerts channel."));
        app.back();
        assertEquals(new TreeSet<>(Arrays.asList("events", "storm")), PushRules.channelsOf("tok-set"));
        assertFalse(switchOf(app, "Road Alerts").isChecked());
    }

    @Test
    public void channelsMarkedForAutoRegistrationAreRegisteredOnceATokenArrivesAfterAFirstOpenWithout() throws Exception {
        App app = App.start(App.menu(SETTINGS)).dismissDialogs().tap("Settings").tap("Notification Settings").until("Road Alerts");
        assertEquals(0, registrations());
        // A new token arrives while the app runs. Reopening Notification Settings then registers
        // the auto-registered channels under it.
        App.pushToken("tok-later");
        app.back().tap("Notification Settings").until("Road Alerts");
        assertEquals(new TreeSet<>(Arrays.asList("roads", "storm")), PushRules.channelsOf("tok-later"));
        assertTrue(switchOf(app, "Road Alerts").isChecked());
    }

    @Test
    public void pinDialogClosedWithTheBackKeyLeavesTheProtectedChannelOff() throws Exception {
        cachedToken("tok-back");
        App app = App.start(App.menu(SETTINGS)).dismissDialogs().tap("Settings").tap("Notification Settings").until("Staff Only");
        flip(app, "Staff Only");
        // Backing out of the PIN dialog cancels it, so the switch reverts to off.
        ShadowDialog.getLatestDialog().onBackPressed();
        app.settle();
        assertFalse(switchOf(app, "Staff Only").isChecked());
    }

    @Test
    public void protectedChannelFromTheAlertHistoryMenuTakesOnlyItsPin() throws Exception {
        cachedToken("tok-pin");
        App app = App.start(App.menu(ALERTS)).dismissDialogs().tap("Alerts");
        androidx.appcompat.widget.Toolbar toolbar = app.activity().findViewById(R.id.toolbar);
        // The Alert History toolbar's history item opens the same channel list.
        toolbar.getMenu().performIdentifierAction(R.id.menu_history, 0);
        app.settle().until("Staff Only");

        // "1111" is refused with a toast and registers nothing. "4321" is the PIN the test expects
        // to be accepted for Staff Only.
        flip(app, "Staff Only").type("PIN", "1111").tap("Submit");
        assertEquals("Incorrect PIN", ShadowToast.getTextOfLatestToast());
        assertFalse(switchOf(app, "Staff Only").isChecked());
        assertFalse(PushRules.channelsOf("tok-pin").contains("staff"));

        flip(app, "Staff Only").type("PIN", "4321").tap("Submit");
        assertTrue(app.texts().contains("Registration Complete. You have been registered to the Staff Only channel."));
        assertTrue(PushRules.channelsOf("tok-pin").contains("staff"));
    }

    @Test
    public void tickerScrollsTheLastDaysPushesOfRegisteredChannelsAndOpensTheHistory() throws Exception {
        send("t1", "roads", "Road Alerts", "Road closed", ago(3700));
        send("t2", "events", "Community Events", "Concert tonight", ago(600));
        // Manifest with a ticker row under the toolbar, its default text and colours, and a single
        // Settings entry.
        String manifest = App.manifest("{\"menuType\":\"0\",\"primaryHex\":\"#1565c0\",\"layout\":[\"toolbar\",\"ticker\",\"section1\"],"
                + "\"tickerDefaultText\":\"No alerts\",\"tickerActiveHex\":\"#ff0000\",\"tickerActiveTextHex\":\"#ffffff\","
                + "\"tickerDefaultHex\":\"#333333\",\"tickerDefaultTextHex\":\"#ffffff\",\"build\":{\"zero\":[],\"one\":[" + SETTINGS + "]}}", "{}");
        registered("tok-tick", manifest);
        App app = App.launch().dismissDialogs();
        TextView ticker = app.activity().findViewById(R.id.ticker);
        // Only t1 (roads) shows, because tok-tick is registered to roads and storm, not events.
        // Its text is framed by bars in two copies.
        assertEquals("| Road closed - 1 hour ago | Road closed - 1 hour ago |", ticker.getText().toString().trim());
        ticker.performClick();
        // Tapping the ticker opens Alert History.
        app.settle().until("[Road Alerts] Road closed");
        assertTrue(app.texts().toString(), app.texts().containsAll(Arrays.asList("Alert History", "[Road Alerts] Road closed")));
    }

    @Test
    public void tickerShowsItsDefaultTextAgainWhenARefreshFails() throws Exception {
        send("s1", "roads", "Road Alerts", "Road closed", ago(3700));
        registered("tok-stale", App.manifest("{\"menuType\":\"0\",\"primaryHex\":\"#1565c0\",\"layout\":[\"toolbar\",\"ticker\",\"section1\"],"
                + "\"tickerDefaultText\":\"No alerts\",\"build\":{\"zero\":[],\"one\":[" + SETTINGS + "]}}", "{}"));
        App app = App.launch().dismissDialogs();
        assertEquals(View.VISIBLE, app.activity().findViewById(R.id.ticker).getVisibility());
        // With the server stopped, the ticker refresh on resume fails, and the ticker falls back
        // to ticker_default showing tickerDefaultText.
        StubServer.stop();
        app.controller.pause().resume();
        TextView ticker = app.settle().activity().findViewById(R.id.ticker_default);
        assertEquals(View.VISIBLE, ticker.getVisibility());
        assertEquals("No alerts", ticker.getText().toString());
    }

    @Test
    public void alertHistoryListsRegisteredChannelsNewestFirstAndOpensOne() throws Exception {
        send("a1", "roads", "Road Alerts", "Road closed", ago(3600));
        send("a2", "storm", "Severe Weather", "Flood watch", ago(1800));
        send("a3", "events", "Community Events", "Concert tonight", ago(600));
        App app = registered("tok-hist", App.menu(SETTINGS, ALERTS)).tap("Alerts").until("[Road Alerts] Road closed");
        List<String> texts = app.texts();
        // Only registered channels are listed, newest first. Flood watch (1800 s ago) comes before
        // Road closed (3600 s), then a third Road Alerts entry this test did not send. Community
        // Events is left out.
        List<String> titles = Arrays.asList("[Severe Weather] Flood watch", "[Road Alerts] Road closed", "[Road Alerts] Bridge repainting");
        assertTrue(texts.toString(), texts.containsAll(titles));
        // Keeps only texts shaped "[channel] push" so that the order can be compared exactly.
        assertEquals(titles, Arrays.asList(texts.stream().filter(t -> t.startsWith("[") && t.contains("] ")).toArray()));
        app.tap("[Road Alerts] Road closed");
        assertTrue(page(app), page(app).contains("About Road closed"));
    }

    /** Hands FCMListenerService a message as Firebase does, then taps its notification. */
    static App receiveAndTap(App app, String text, String post) throws Exception {
        // Builds and creates the real service, then delivers a message whose data carries the text
        // under "default" and a JSON payload under "post".
        FCMListenerService service = Robolectric.buildService(FCMListenerService.class).create().get();
        Map<String, String> data = new HashMap<>();
        data.put("default", text);
        data.put("post", post);
        service.onMessageReceived(new RemoteMessage.Builder("app@fcm.googleapis.com").setData(data).build());
        // Picks the posted notification by its text; get throws if none was posted.
        Notification n = shadowOf((NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()
                .stream().filter(p -> text.equals(p.extras.getString(Notification.EXTRA_TEXT))).findFirst().get();
        assertEquals("notifications", n.getChannelId());
        // The notification's PendingIntent is replayed into NotificationActionService, which
        // starts the activity with the text as its "message" extra.
        Intent action = shadowOf(n.contentIntent).getSavedIntent();
        Robolectric.buildIntentService(FCMListenerService.NotificationActionService.class, action).create().handleIntent();
        Intent start = shadowOf(context()).getNextStartedActivity();
        assertEquals(text, start.getStringExtra("message"));
        // Delivered as a new intent to the running activity, as a tap would be while the app is
        // open.
        app.controller.newIntent(start);
        return app.settle();
    }

    @Test
    public void tappedPushOpensItsPageInTheHistoryOrInItsFeed() throws Exception {
        send("p9", "roads", "Road Alerts", "Main St closed", ago(60));
        App app = registered("tok-rcv", App.menu(SETTINGS));
        // A payload of featureType "push" with pushID p9 opens that push's page, which shows its
        // description.
        receiveAndTap(app, "Main St closed", "{\"itemID\":\"\",\"featureName\":\"roads\",\"featureType\":\"push\",\"pushID\":\"p9\"}")
                .settle();
        assertTrue(page(app), page(app).contains("About Main St closed"));

        // Two backs leave the opened page. A payload of featureType "blog" with itemID b7 opens
        // that post of the roads feed instead.
        receiveAndTap(app.back().back(), "Detour", "{\"itemID\":\"b7\",\"featureName\":\"push2-roads\",\"featureType\":\"blog\",\"pushID\":\"p10\"}")
                .settle();
        assertTrue(page(app), page(app).contains("Use Oak Ave until Friday."));
    }
}
