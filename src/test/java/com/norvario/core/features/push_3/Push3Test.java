/*
 * Tests of the push notification feature that talks to /apps/push/3/, run under Robolectric. Each
 * test seeds or removes a push token in the "prefs" shared preferences and starts the app from a
 * manifest through App. It then drives the screens and checks what is shown together with the
 * requests that StubServer recorded. The static helpers hand data messages to
 * Push3ListenerService, replay tapped notification intents through Push3NotificationActionService,
 * and read analytics events collected by Push3Rules. Push3Handler and Registration keep static
 * state within one JVM, so freshProcess resets it before each test and stopServer shuts the server
 * down after each one.
 */
package com.norvario.core.features.push_3;

import static com.norvario.core.features.blog.BlogFragmentTest.NEWS;
import static com.norvario.core.features.blog.BlogFragmentTest.front;
import static com.norvario.core.features.blog.BlogFragmentTest.item;
import static java.util.stream.Collectors.toList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.SoundPool;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.norvario.core.R;
import com.norvario.core.features.page.PageFragment;
import com.norvario.core.models.MessageModel;
import com.norvario.core.models.enums.SexOffenderType;
import com.norvario.core.utility.OCVArgs;
import com.norvario.stubs.Push3Rules;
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

import java.io.File;
import java.io.Serializable;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class Push3Test {

    /**
     * Manifest whose layout puts a ticker between the toolbar and the first section, with default
     * and active colours and no menu items in either build list; the ticker tests read the active
     * push count and the marquee from it.
     */
    static final String TICKER = App.manifest("{\"menuType\":\"0\",\"primaryHex\":\"#1565c0\",\"layout\":[\"toolbar\",\"ticker\",\"section1\"],"
            + "\"tickerDefaultText\":\"No alerts\",\"tickerActiveHex\":\"#b71c1c\",\"tickerActiveTextHex\":\"#ffffff\","
            + "\"tickerDefaultHex\":\"#eeeeee\",\"tickerDefaultTextHex\":\"#333333\",\"build\":{\"zero\":[],\"one\":[]}}", "{}");
    /**
     * Message JSON carried in the "post" data key. Its pushID p-water is what the received and
     * opened analytics events are compared against, and manifestOpen names a type 2 feature that a
     * tap shows as a PageFragment containing Town hall.
     */
    static final String POST = "{\"pushID\":\"p-water\",\"featureTitle\":\"Town News\",\"manifestOpen\":"
            + "{\"title\":\"Town hall\",\"type\":\"2\",\"subtype\":0,\"url\":\"https://apps.vendor.example/feed/i5/page\"}}";

    /** Robolectric keeps static fields from test to test; an app process starts without them. */
    @Before
    public void freshProcess() throws Exception {
        // The private static context is cleared by reflection so each test starts, like a new
        // process, without the previous test's application.
        Field context = Push3Handler.class.getDeclaredField("context");
        context.setAccessible(true);
        context.set(null, null);
        // Callbacks left by an earlier ticker would otherwise change the count that
        // tickerLeavesThePushCallbacksWithItsActivity asserts.
        Push3Handler.getPushCallbacks().clear();
        Push3Handler.alertDialog = null;
        // Reset so no test starts with a registration already marked as being built.
        Registration.building = false;
        // Drops recorded requests so that sent() counts only this test's traffic.
        StubServer.clear();
    }

    @After
    public void stopServer() {
        StubServer.stop();
    }

    /**
     * Writes the push3_token preference, or removes it for null, using commit so the value is
     * stored before the app reads it; a null token gives a device that has no token yet.
     */
    static void token(String token) {
        SharedPreferences.Editor e = RuntimeEnvironment.getApplication().getSharedPreferences("prefs", Context.MODE_PRIVATE).edit();
        (token == null ? e.remove("push3_token") : e.putString("push3_token", token)).commit();
    }

    /**
     * Recorded requests whose path starts with /apps/push/3/ followed by path, kept in recording
     * order; because this is a prefix match, sent("history/") matches every history request
     * whatever follows the slash.
     */
    static List<StubServer.Request> sent(String path) {
        return StubServer.requests().stream().filter(r -> r.path.startsWith("/apps/push/3/" + path)).collect(toList());
    }

    /**
     * Keeps only the texts listed in wanted, in screen order and with repeats, so an assertEquals
     * against a list checks both which headings and rows appear and in what order.
     */
    static List<String> only(List<String> texts, String... wanted) {
        return texts.stream().filter(Arrays.asList(wanted)::contains).collect(toList());
    }

    /**
     * Walks up from the view showing name to its enclosing PushChannelView so a test can reach one
     * row's toggle, pin field, sound button and item; a name with no such ancestor throws instead
     * of returning null.
     */
    static PushChannelView channel(App app, String name) {
        View v = App.find(app.top(), name);
        while (!(v instanceof PushChannelView))
            v = (View) v.getParent();
        return (PushChannelView) v;
    }

    /**
     * The newest analytics event as compact JSON text; tests compare the whole string, so key
     * order matters, and an empty list throws.
     */
    static String lastEvent() {
        List<JsonObject> all = Push3Rules.analytics();
        return all.get(all.size() - 1).toString();
    }

    /** Hands the listener service a message with this data; returns the notification it posted. */
    static Notification push(String... keysAndValues) {
        // Pairs the varargs as key, value, key, value; an odd count throws
        // ArrayIndexOutOfBoundsException when the last key looks for its value.
        Map<String, String> data = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2)
            data.put(keysAndValues[i], keysAndValues[i + 1]);
        // setupService creates a new service instance for each call, so every message goes through
        // onCreate before onMessageReceived.
        Robolectric.setupService(Push3ListenerService.class).onMessageReceived(new RemoteMessage.Builder("app@fcm.googleapis.com").setData(data).build());
        // Returns the last notification held by the shadow NotificationManager, which assumes that
        // the message posted one; if none was posted, get(-1) throws.
        List<Notification> posted = shadowOf((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        return posted.get(posted.size() - 1);
    }

    /** Runs the action service on a notification's intent and brings the app up with what it starts. */
    static void open(App app, Intent tapped) throws InterruptedException {
        // onHandleIntent is called directly on a created service, so the intent is handled
        // synchronously on the test thread before the started activity is read.
        Robolectric.buildService(Push3NotificationActionService.class, tapped).create().get().onHandleIntent(tapped);
        // The activity that the service started is delivered to the running activity as a new
        // intent, after any open dialogs are dismissed.
        app.dismissDialogs().controller.newIntent(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        app.settle();
    }

    /** Opens a notification of this post as the listener builds it; the arguments of the screen it shows. */
    static Map<String, Serializable> open(App app, String post) throws InterruptedException {
        // Builds the intent that the listener attaches to a notification: ACTION_1 with the post
        // parsed by Gson into a MessageModel extra.
        open(app, new Intent(app.activity(), Push3NotificationActionService.class).setAction(Push3ListenerService.ACTION_1)
                .putExtra("message", new Gson().fromJson(post, MessageModel.class)));
        // Reads the OCVArgs stored under "args" in the front fragment; for example post("blog",
        // 15, NEWS) yields a map holding showDates, bigCell and openToWebView.
        return ((OCVArgs) ((Fragment) front(app)).getArguments().getSerializable("args")).getArguments();
    }

    /**
     * Minimal message JSON with pushID p-water and the title T, whose manifestOpen carries the
     * given type, subtype and url.
     */
    static String post(String type, int subtype, String url) {
        return "{\"pushID\":\"p-water\",\"manifestOpen\":{\"title\":\"T\",\"type\":\"" + type + "\",\"subtype\":" + subtype + ",\"url\":\"" + url + "\"}}";
    }

    /**
     * With a token stored, startup sends exactly one verify request that carries it and then asks
     * about channels; answering Yes opens the registration with Town News on and Feed Updates off.
     */
    @Test
    public void appOpenVerifiesTheUserThenAsksToSetUpNotifications() throws Exception {
        token("tok-open");
        // A user who has seen the permission intro, so the question is the front window.
        RuntimeEnvironment.getApplication().getSharedPreferences("prefs", Context.MODE_PRIVATE).edit().putBoolean("introShown", true).commit();
        App app = App.start(App.menu(item("Alerts", "8", "0", "")));
        assertEquals(1, sent("verify").size());
        assertTrue(sent("verify").get(0).bodyText().contains("\"token\":\"tok-open\""));
        assertTrue(app.texts().contains("Would you like to choose the notification channels you receive?"));
        app.tap("Yes");
        assertTrue(channel(app, "Town News").toggle.isChecked());
        assertFalse(channel(app, "Feed Updates").toggle.isChecked());
    }

    /**
     * Checks the grouping order of the registration screen, that each toggle click sends one
     * channels/register request, and the pin flow for Staff Alerts; Board Room asks for a password
     * instead of a pin.
     */
    @Test
    public void registrationGroupsTheChannelsAndEachToggleRegistersOnce() throws Exception {
        token("tok-reg");
        App app = App.start(App.menu(item("Preferences", "16", "0", ""))).dismissDialogs().tap("Preferences").tap("Notification Settings");
        assertEquals(Arrays.asList("Public Channels", "Town News", "Protected Channels", "Staff Alerts", "Board Room", "Content Updates",
                "Feed Updates", "Mass Notifications", "Storm Warnings"), only(app.texts(), "Public Channels", "Town News", "Protected Channels",
                "Staff Alerts", "Board Room", "Content Updates", "Feed Updates", "Mass Notifications", "Storm Warnings"));
        // Clears the requests made while the screen opened, so the counts that follow cover only
        // the toggles.
        StubServer.clear();
        PushChannelView feeds = channel(app, "Feed Updates"), news = channel(app, "Town News"), staff = channel(app, "Staff Alerts");
        feeds.toggle.performClick();
        news.toggle.performClick();
        app.settle();
        assertEquals(2, sent("channels/register").size());
        assertTrue(feeds.toggle.isChecked() && feeds.item.isRegistered());
        // Town News started checked, so this click turns it off, and the toggle and its item agree
        // on the new state.
        assertFalse(news.toggle.isChecked() || news.item.isRegistered());
        staff.toggle.performClick();
        app.settle().type("Enter Pin", "1111");
        staff.pinField.onEditorAction(EditorInfo.IME_ACTION_DONE);
        app.settle();
        assertFalse(staff.toggle.isChecked() || staff.item.isRegistered());
        staff.toggle.performClick();
        app.settle().type("Enter Pin", "4321");
        staff.pinField.onEditorAction(EditorInfo.IME_ACTION_DONE);
        app.settle();
        assertTrue(staff.toggle.isChecked() && staff.item.isRegistered());
        // Two plain toggles plus two pin attempts make 4, so the rejected pin 1111 still sent a
        // register request while leaving the channel off.
        assertEquals(4, sent("channels/register").size());
        channel(app, "Board Room").toggle.performClick();
        assertTrue(app.settle().texts().contains("[ | Enter Password]"));
    }

    /**
     * With the server stopped the register call fails; the test expects a toast and the toggle
     * back to unchecked, so the view shows the channel's state rather than the click.
     */
    @Test
    public void aToggleWhoseRegistrationFailsShowsTheChannelsStateAgain() throws Exception {
        token("tok-fail");
        App app = App.start(App.menu(item("Preferences", "16", "0", ""))).dismissDialogs().tap("Preferences").tap("Notification Settings");
        PushChannelView feeds = channel(app, "Feed Updates");
        StubServer.stop();
        feeds.toggle.performClick();
        app.settle();
        assertEquals("Something went wrong", ShadowToast.getTextOfLatestToast());
        assertFalse(feeds.toggle.isChecked());
    }

    /**
     * Storm Warnings has a sound and Board Room has none, so the latter only toasts; About Public
     * opens a page, and back returns to the channel list.
     */
    @Test
    public void soundButtonsPlayTheAlertAndInfoButtonsOpenTheirPages() throws Exception {
        token("tok-info");
        App app = App.start(App.menu(item("Preferences", "16", "0", ""))).dismissDialogs().tap("Preferences").tap("Notification Settings");
        PushChannelView storm = channel(app, "Storm Warnings");
        storm.soundButton.performClick();
        // soundPool is private, so reflection reads it in order to ask its Robolectric shadow
        // whether the siren resource was played.
        Field pool = PushChannelView.class.getDeclaredField("soundPool");
        pool.setAccessible(true);
        assertTrue(shadowOf((SoundPool) pool.get(storm)).wasResourcePlayed(R.raw.siren));
        channel(app, "Board Room").soundButton.performClick();
        assertEquals("This channel has no sound.", ShadowToast.getTextOfLatestToast());
        app.tap("About Public");
        assertTrue(app.texts().contains("About public channels"));
        assertTrue(app.back().texts().contains("Storm Warnings"));
    }

    /**
     * There is no token at startup but one exists before the screen opens; opening Notification
     * Settings then sends one verify request, and afterwards no AlertDialog is still showing.
     */
    @Test
    public void aTokenThatArrivesLaterIsVerifiedByTheDialogAndItsProgressCloses() throws Exception {
        token(null);
        App app = App.start(App.menu(item("Preferences", "16", "0", ""))).dismissDialogs();
        token("tok-late");
        app.tap("Preferences").tap("Notification Settings");
        assertEquals(1, sent("verify").size());
        assertTrue(channel(app, "Storm Warnings").toggle.isChecked());
        for (Dialog d : ShadowDialog.getShownDialogs())
            assertFalse(d instanceof AlertDialog && d.isShowing());
    }

    /**
     * The tall h1200dp screen keeps every history row on screen for app.texts(); active pushes
     * come under their heading before inactive ones, and tapping one opens it as a PageFragment.
     */
    @Test
    @Config(qualifiers = "h1200dp")
    public void historyListsActiveThenInactivePushesAndOpensOne() throws Exception {
        token("tok-known");
        App app = App.start(App.menu(item("Alerts", "8", "0", ""))).dismissDialogs().tap("Alerts");
        assertEquals(Arrays.asList("Active", "Boil water notice", "Main St closed", "Inactive", "Storm passed"),
                only(app.texts(), "Active", "Inactive", "Boil water notice", "Main St closed", "Storm passed"));
        app.tap("Main St closed");
        assertTrue(front(app) instanceof PageFragment);
        assertTrue(app.texts().contains("Main St closed"));
    }

    /**
     * Choosing the toolbar's wizard menu item from the history screen opens the channel
     * registration list.
     */
    @Test
    public void historyMenuOpensTheRegistration() throws Exception {
        token("tok-known");
        App app = App.start(App.menu(item("Alerts", "8", "0", ""))).dismissDialogs().tap("Alerts");
        // The main looper is idled for 500 ms before the menu is read, so the menu item is present
        // when it is looked up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertNotNull(((Toolbar) app.activity().findViewById(R.id.toolbar)).getMenu().findItem(R.id.menu_wizard));
        ((Toolbar) app.activity().findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.menu_wizard, 0);
        assertTrue(app.settle().texts().contains("Storm Warnings"));
    }

    /**
     * With no token, the history fetch is tried three times before an error dialog appears. Later,
     * with tok-known, the history loads; with tok-gone the screen falls back to its cache and
     * toasts that the device is offline.
     */
    @Test
    public void historyRetriesVerifyThreeTimesThenFallsBackToItsCache() throws Exception {
        token(null);
        App app = App.start(App.menu(item("Alerts", "8", "0", ""))).dismissDialogs();
        // Clears startup traffic so the history/ count is exactly the three attempts.
        StubServer.clear();
        app.tap("Alerts");
        assertEquals(3, sent("history/").size());
        assertTrue(app.texts().contains("Failed to get Push History, and we were unable to verify your push registration. Try restarting the app."));
        token("tok-known");
        app.dismissDialogs().back().tap("Alerts").back();
        token("tok-gone");
        app.tap("Alerts");
        assertEquals("It seems you are offline. You are viewing cached data.", ShadowToast.getTextOfLatestToast());
        assertTrue(app.texts().contains("Boil water notice"));
    }

    /**
     * After a fetch that failed for lack of a token, a refresh made once the token exists shows
     * the list and no error text.
     */
    @Test
    public void aRefreshThatSucceedsAfterAFailedFetchShowsTheHistoryWithoutAnError() throws Exception {
        token(null);
        App app = App.start(App.menu(item("Alerts", "8", "0", ""))).dismissDialogs().tap("Alerts").dismissDialogs();
        token("tok-known");
        List<String> texts = app.refresh().texts();
        assertTrue(texts.toString(), texts.contains("Boil water notice"));
        assertFalse(texts.contains("Failed to get Push History, but your push registration is verified. Try restarting the app."));
    }

    /**
     * The two active pushes in the served history give a count of 2 and a marquee of each title
     * followed by a relative age after "~" and a "--" separator; the marquee ends in a space, so
     * it is trimmed before tapping, and the tap opens PushHistoryFragment.
     */
    @Test
    public void tickerCountsTheActivePushesAndOpensTheHistory() throws Exception {
        token("tok-known");
        App app = App.start(TICKER).dismissDialogs();
        assertEquals("2", ((TextView) app.activity().findViewById(R.id.active_push_count)).getText().toString());
        String marquee = ((TextView) app.activity().findViewById(R.id.ticker_message)).getText().toString();
        assertTrue(marquee, marquee.matches("Boil water notice ~.+ ago -- Main St closed ~.+ ago -- "));
        app.tap(marquee.trim());
        assertTrue(front(app) instanceof PushHistoryFragment);
    }

    /**
     * The ticker adds one callback to Push3Handler while its activity lives and removes it on
     * destroy.
     */
    @Test
    public void tickerLeavesThePushCallbacksWithItsActivity() throws Exception {
        token("tok-known");
        App app = App.start(TICKER).dismissDialogs();
        assertEquals(1, Push3Handler.getPushCallbacks().size());
        app.controller.pause().stop().destroy();
        assertTrue(Push3Handler.getPushCallbacks().isEmpty());
    }

    /**
     * A push that arrives while the server is stopped triggers a refresh that fails, and the
     * ticker keeps its layout visible and its earlier count of 2.
     */
    @Test
    public void tickerKeepsItsActivePushesWhenARefreshFails() throws Exception {
        token("tok-known");
        App app = App.start(TICKER).dismissDialogs();
        StubServer.stop();
        push("default", "Road work tonight");
        app.settle();
        assertEquals(View.VISIBLE, app.activity().findViewById(R.id.active_push_layout).getVisibility());
        assertEquals("2", ((TextView) app.activity().findViewById(R.id.active_push_count)).getText().toString());
    }

    /**
     * A push with post JSON records a received event for its pushID and posts on a channel named
     * after the sound file without its extension (Siren.mp3 gives Siren). It uses message as the
     * text, adds a picture from attachment-url, and refreshes the ticker with one history/
     * request.
     */
    @Test
    public void aReceivedPushIsRecordedPostedForItsSoundAndRefreshesTheTicker() throws Exception {
        token("tok-known");
        App app = App.start(TICKER).dismissDialogs();
        StubServer.clear();
        Notification n = push("post", POST, "message", "Boil water until Friday", "sound", "Siren.mp3", "attachment-url", "https://cdn.example/eplan/myplan/kit.png");
        app.settle();
        assertEquals("{\"appID\":\"app0000001\",\"token\":\"tok-known\",\"pushID\":\"p-water\",\"event\":\"received\"}", lastEvent());
        assertEquals("Siren", n.getChannelId());
        assertEquals("Boil water until Friday", n.extras.getString(Notification.EXTRA_TEXT));
        assertNotNull(n.extras.get(Notification.EXTRA_PICTURE));
        assertEquals(1, sent("history/").size());
    }

    /**
     * Serves data without starting an activity, as when a push starts the process. A push without
     * post uses the default channel and its default text even though it has a sound key, and
     * records no event; a later push with post records received for its own pushID p-cold.
     */
    @Test
    public void aPushThatStartsTheProcessIsRecordedAndOneWithoutPostShowsItsDefaultText() throws Exception {
        App.serve(new File("src/test/resources/data"), null);
        token("tok-known");
        int events = Push3Rules.analytics().size();
        Notification plain = push("default", "Road work tonight", "sound", "Siren.mp3");
        assertEquals("default", plain.getChannelId());
        assertEquals("Road work tonight", plain.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(events, Push3Rules.analytics().size());
        push("post", POST.replace("p-water", "p-cold"), "message", "Shelter open");
        assertEquals("{\"appID\":\"app0000001\",\"token\":\"tok-known\",\"pushID\":\"p-cold\",\"event\":\"received\"}", lastEvent());
    }

    /**
     * Replays the content intent saved in the posted notification; the tap records an opened event
     * and shows the manifestOpen page containing Town hall.
     */
    @Test
    public void tappingTheNotificationRecordsTheOpenAndShowsThePushesFeature() throws Exception {
        token("tok-known");
        App app = App.start(App.menu(item("Alerts", "8", "0", ""))).dismissDialogs();
        Notification n = push("post", POST, "message", "Boil water until Friday");
        open(app, shadowOf(n.contentIntent).getSavedIntent());
        assertEquals("{\"appID\":\"app0000001\",\"token\":\"tok-known\",\"pushID\":\"p-water\",\"event\":\"opened\"}", lastEvent());
        assertTrue(front(app) instanceof PageFragment);
        assertTrue(app.texts().contains("Town hall"));
    }

    /**
     * One post per feature type, each checked through the arguments or screen it opens. Types
     * covered: blog flags, type 1 search and popup flags, the type 14 url giving
     * SexOffenderType.FLORIDA, and a featureName/itemID post opening one blog item. Also: type 8
     * opening the push titled Boil water notice, an inactive alertOrMessage that only toasts, and
     * type 6 starting an activity on the url.
     */
    @Test
    public void notificationsOpenTheFeatureOfTheirType() throws Exception {
        token("tok-known");
        App app = App.start(App.menu(item("Alerts", "8", "0", ""))).dismissDialogs();
        Map<String, Serializable> blog = open(app, post("blog", 15, NEWS));
        assertEquals(Arrays.asList(true, true, true), Arrays.asList(blog.get("showDates"), blog.get("bigCell"), blog.get("openToWebView")));
        Map<String, Serializable> contacts = open(app, post("1", 2, NEWS));
        assertEquals(Arrays.asList(true, true), Arrays.asList(contacts.get("hasSearch"), contacts.get("911popup")));
        assertEquals(SexOffenderType.FLORIDA, open(app, post("14", 2, "https://apps.vendor.example/feed/offenders/testapp/fl")).get("type"));
        open(app, "{\"pushID\":\"p-water\",\"featureType\":\"blog\",\"featureName\":\"i5news\",\"itemID\":\"p2\"}");
        assertTrue(front(app) instanceof PageFragment && app.texts().contains("Pool opens"));
        assertEquals("Boil water notice", open(app, post("8", 0, "")).get("title"));
        open(app, "{\"pushID\":\"p-old\",\"featureType\":\"alertOrMessage\"}");
        assertEquals("This notification is no longer active.", ShadowToast.getTextOfLatestToast());
        open(app, post("6", 1, NEWS));
        assertEquals(NEWS, shadowOf(app.activity()).getNextStartedActivity().getDataString());
    }
}
