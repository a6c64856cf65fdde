package com.norvario.testutil;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.service.notification.StatusBarNotification;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AbsSpinner;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.norvario.core.features.push_2.FCMListenerService;
import com.norvario.core.features.push_3.Push3ListenerService;
import com.norvario.manifest.ManifestActivity;
import com.norvario.stubs.StubServer;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import de.evtevio.scanner.ScannerView;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URI;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Runs the app as its launcher starts it (ManifestActivity), against the server stand-in serving
 * src/test/resources/data (or another folder), and drives its screen as a user does.
 */
public class App {

    public final ActivityController<ManifestActivity> controller;

    /** The field typed into last, whose keyboard action enter() sends. */
    private EditText typed;

    private App(ActivityController<ManifestActivity> controller) {
        this.controller = controller;
    }

    /** Serves data as the content servers, with manifestJson (when not null) as the app's manifest feed. */
    public static void serve(File data, final String manifestJson) throws IOException {
        StubServer.start(data);
        if (manifestJson != null)
            StubServer.rule("GET", "feeds.example", "/manifest.json",
                    (request, folder) -> new StubServer.Reply(200, manifestJson, "application/json"));
    }

    /** GETs of url answer 503 while the returned switch is on, else its data file as usual. */
    public static AtomicBoolean outage(String url) {
        AtomicBoolean down = new AtomicBoolean();
        URI u = URI.create(url);
        StubServer.rule("GET", u.getHost(), u.getPath(), (request, folder) -> down.get()
                ? new StubServer.Reply(503, "down", "text/plain")
                : new StubServer.Reply(200, Files.readAllBytes(new File(new File(folder, u.getHost()), u.getPath()).toPath()), "application/json"));
        return down;
    }

    /** A manifest whose main screen lists the given items (JSON objects) under the toolbar. */
    public static String menu(String... items) {
        return manifest("{\"menuType\":\"0\",\"primaryHex\":\"#1565c0\",\"layout\":[\"toolbar\",\"section1\"],"
                + "\"build\":{\"zero\":[],\"one\":[" + String.join(",", items) + "]}}", "{}");
    }

    /** The whole manifest feed around one main manifest and the submenus object. */
    public static String manifest(String main, String submenus) {
        return "{\"data\":{\"lookup\":{\"android\":{\"1_0\":{\"1\":\"main\"}}},\"manifest\":{\"main\":" + main
                + "},\"submenus\":" + submenus + "}}";
    }

    /** Starts the app on src/test/resources/data with this manifest and waits for its screen. */
    public static App start(String manifestJson) throws Exception {
        serve(new File("src/test/resources/data"), manifestJson);
        return launch();
    }

    /** Starts the app on whatever the server stand-in serves now (or doesn't). */
    public static App launch() throws Exception {
        return launch(null);
    }

    /** Starts the app with the intent it is opened by (a notification's, say), or the launcher's when null. */
    public static App launch(android.content.Intent intent) throws Exception {
        App app = new App(Robolectric.buildActivity(ManifestActivity.class, intent).setup());
        app.settle();
        return app;
    }

    public ManifestActivity activity() {
        return controller.get();
    }

    /** Lets millis pass on the app's clock, so work posted with a delay runs, then settles. */
    public App later(long millis) throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(millis));
        return settle();
    }

    /** Settles until text shows in the front window (at most 15 s), for answers slower than settle's quiet time. */
    public App until(String text) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (find(top(), text) == null && System.currentTimeMillis() < end)
            settle();
        return this;
    }

    /** Lets the screen's animations run for ms, drawing the front window as a device does (a drawer slides on draws). */
    public App frames(long ms) {
        View w = top();
        android.graphics.Canvas canvas = new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(
                Math.max(1, w.getWidth()), Math.max(1, w.getHeight()), android.graphics.Bitmap.Config.ARGB_8888));
        for (long t = 0; t < ms; t += 16) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(16));
            w.draw(canvas);
        }
        return this;
    }

    /** Runs the main looper until the background work (downloads, parsers) has settled. */
    public App settle() throws InterruptedException {
        long quietSince = System.currentTimeMillis(), end = quietSince + 15000;
        while (System.currentTimeMillis() < end && System.currentTimeMillis() - quietSince < 600) {
            // A download or parse still running on the AsyncTask pool (the manifest's among them)
            // will post its result, so the app is not at rest yet.
            if (!shadowOf(Looper.getMainLooper()).isIdle() || ((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR).getActiveCount() > 0)
                quietSince = System.currentTimeMillis();
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // Android itself refuses a request for permissions the user refused twice.
        if (!activity().isDestroyed() && Device.refusedForGood(activity())) {
            Device.answer(activity(), false);
            return settle();
        }
        return this;
    }

    /** The window in front: the latest dialog still showing, else the activity. */
    public View top() {
        Dialog dialog = front();
        return dialog != null ? dialog.getWindow().getDecorView() : controller.get().getWindow().getDecorView();
    }

    private static Dialog front() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--)
            if (shown.get(i).isShowing() && shown.get(i).getWindow() != null)
                return shown.get(i);
        return null;
    }

    /** The pop-up windows showing over the front window (a spinner's list, a search's results), the latest last. */
    public List<View> popups() {
        List<View> popups = new ArrayList<>();
        for (View root : (List<View>) ReflectionHelpers.getField(android.view.WindowManagerGlobal.getInstance(), "mViews"))
            if (root != top() && root.isShown() && root.getClass().getName().contains("Popup"))
                popups.add(root);
        return popups;
    }

    /** Closes every dialog that is showing (the first-run notification question among them). */
    public App dismissDialogs() throws InterruptedException {
        for (Dialog d : ShadowDialog.getShownDialogs())
            if (d.isShowing())
                d.dismiss();
        return settle();
    }

    /** The texts shown in the front window, in order; an EditText as [text | hint]. */
    public List<String> texts() {
        return texts(top());
    }

    /** The texts shown in window, in order. */
    public static List<String> texts(View window) {
        List<String> texts = new ArrayList<>();
        collect(window, texts);
        return texts;
    }

    /**
     * Clicks the view showing text (in a pop-up window first), else the one described as text, else the one whose id is named text:
     * a switch, check box or radio button toggles itself; any other view clicks its nearest parent with a
     * click listener, or, when none listens, takes a finger's touch at its centre through the window.
     * Then settles.
     */
    public App tap(String text) throws InterruptedException {
        View v = view(text), c = v;
        while (!(c instanceof CompoundButton) && !c.hasOnClickListeners() && c.getParent() instanceof View)
            c = (View) c.getParent();
        if (c instanceof CompoundButton || c.hasOnClickListeners()) {
            c.performClick();
            return settle();
        }
        long down = SystemClock.uptimeMillis();
        touch(v, MotionEvent.ACTION_DOWN, down);
        touch(v, MotionEvent.ACTION_UP, down);
        // A list clicks its row once the pressed state has shown.
        return later(ViewConfiguration.getTapTimeout() + ViewConfiguration.getPressedStateDuration());
    }

    /** Types into the field whose hint contains hint (the first field when hint is empty, the N-th field for #N), then settles. */
    public App type(String hint, String text) throws InterruptedException {
        EditText field = hint.matches("#\\d+") ? nth(Integer.parseInt(hint.substring(1))) : field(top(), hint);
        if (field == null)
            throw new AssertionError("no field \"" + hint + "\" on screen: " + texts());
        field.setText(text);
        typed = field;
        return settle();
    }

    /** Chooses the item titled title in the screen's options menu (toolbar icons and overflow alike), then settles. */
    public App menuItem(String title) throws InterruptedException {
        for (View v : shown(controller.get().getWindow().getDecorView(), new ArrayList<>()))
            if (v instanceof Toolbar) {
                MenuItem item = item(((Toolbar) v).getMenu(), title);
                if (item != null) {
                    ((Toolbar) v).getMenu().performIdentifierAction(item.getItemId(), 0);
                    return settle();
                }
            }
        throw new AssertionError("no menu item \"" + title + "\"");
    }

    /**
     * Long-presses the view showing text (as tap finds it) when seconds is 0 or less: its nearest
     * long-clickable parent gets performLongClick. Else keeps a touch down on it that many seconds of the
     * app's clock, then lifts it. Then settles.
     */
    public App hold(String text, double seconds) throws InterruptedException {
        View v = view(text);
        if (seconds <= 0) {
            while (!v.isLongClickable() && v.getParent() instanceof View)
                v = (View) v.getParent();
            v.performLongClick();
            return settle();
        }
        long down = SystemClock.uptimeMillis();
        touch(v, MotionEvent.ACTION_DOWN, down);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis((long) (seconds * 1000)));
        touch(v, MotionEvent.ACTION_UP, down);
        return settle();
    }

    /** Sends the keyboard's action key (its IME action, Done when it names none) of the field typed into last, then settles. */
    public App enter() throws InterruptedException {
        if (typed == null)
            throw new AssertionError("nothing typed yet");
        int action = typed.getImeOptions() & EditorInfo.IME_MASK_ACTION;
        typed.onEditorAction(action == EditorInfo.IME_ACTION_UNSPECIFIED || action == EditorInfo.IME_ACTION_NONE
                ? EditorInfo.IME_ACTION_DONE : action);
        return settle();
    }

    /** Scrolls every list and scroll view on screen down by its own height, then settles. */
    public App scroll() throws InterruptedException {
        for (View v : shown(top(), new ArrayList<>()))
            if (v instanceof RecyclerView)
                ((RecyclerView) v).scrollBy(0, v.getHeight());
            else if (v instanceof AbsListView)
                ((AbsListView) v).scrollListBy(v.getHeight());
            else if (v instanceof ScrollView || v instanceof NestedScrollView)
                v.scrollBy(0, v.getHeight());
        return settle();
    }

    /** Pulls down the refreshable list on screen: it shows its spinner and calls its listener, as a pull does. Then settles. */
    public App refresh() throws InterruptedException {
        for (View v : shown(top(), new ArrayList<>()))
            if (v instanceof SwipeRefreshLayout && v.isEnabled()) {
                ((SwipeRefreshLayout) v).setRefreshing(true);
                ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(v, "mListener")).onRefresh();
                return settle();
            }
        throw new AssertionError("nothing to refresh on screen: " + texts());
    }

    /**
     * Drags the seek bar on screen to value (a DiscreteSeekBar's value, counted from its min): a finger
     * goes down and up at that value's place on the bar. Then settles.
     */
    public App slide(int value) throws InterruptedException {
        for (View v : shown(top(), new ArrayList<>()))
            if (v instanceof SeekBar) {
                SeekBar bar = (SeekBar) v;
                int progress = bar.getParent() instanceof DiscreteSeekBar
                        ? value - (int) ReflectionHelpers.getField(bar.getParent(), "min") : value;
                float x = bar.getPaddingLeft() + (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight())
                        * (progress - bar.getMin()) / (float) (bar.getMax() - bar.getMin());
                long down = SystemClock.uptimeMillis();
                for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
                    MotionEvent e = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, bar.getHeight() / 2f, 0);
                    bar.dispatchTouchEvent(e);
                    e.recycle();
                }
                return settle();
            }
        throw new AssertionError("no seek bar on screen: " + texts());
    }

    /** Picks the item shown as text in the spinner on screen whose adapter holds it (its listener hears it), then settles. */
    public App choose(String text) throws InterruptedException {
        for (View v : shown(top(), new ArrayList<>()))
            if (v instanceof AbsSpinner && ((AbsSpinner) v).getAdapter() != null)
                for (int i = 0; i < ((AbsSpinner) v).getAdapter().getCount(); i++)
                    if (String.valueOf(((AbsSpinner) v).getAdapter().getItem(i)).trim().equals(text)) {
                        ((AbsSpinner) v).setSelection(i);
                        return settle();
                    }
        throw new AssertionError("no spinner holds \"" + text + "\": " + texts());
    }

    /**
     * The view showing text, else described as text, else whose id is named text: one in sight before one
     * scrolled away, or the N-th of them for text#N (the third channel's switch: toggle#3).
     */
    private View view(String text) {
        String[] nth = find(top(), text) == null && text.matches(".+#\\d+") ? text.split("#(?=\\d+$)") : new String[] {text, "0"};
        int n = Integer.parseInt(nth[1]);
        List<View> found = new ArrayList<>();
        List<View> shown = new ArrayList<>();
        for (View window : popups())
            shown(window, shown);
        shown(top(), shown);
        for (int pass = 0; pass < 3 && found.isEmpty(); pass++)
            for (View s : shown)
                if (pass == 0 ? s instanceof TextView && nth[0].equals(String.valueOf(((TextView) s).getText()).trim())
                        : pass == 1 ? nth[0].equals(String.valueOf(s.getContentDescription()).trim())
                        : s.getId() > 0 && nth[0].equals(idName(s)))
                    found.add(s);
        if (found.isEmpty() || n > found.size())
            throw new AssertionError("nothing on screen shows \"" + text + "\": " + texts());
        for (View v : found)
            if (n == 0 && v.getGlobalVisibleRect(new Rect()))
                return v;
        return found.get(Math.max(0, n - 1));
    }

    private static String idName(View v) {
        try {
            return v.getResources().getResourceEntryName(v.getId());
        } catch (android.content.res.Resources.NotFoundException e) {
            return null;
        }
    }

    /** Sends a touch event at the centre of v, in window coordinates, through its window's root view. */
    private static void touch(View v, int action, long downTime) {
        int[] at = new int[2];
        v.getLocationInWindow(at);
        MotionEvent e = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action,
                at[0] + v.getWidth() / 2f, at[1] + v.getHeight() / 2f, 0);
        v.getRootView().dispatchTouchEvent(e);
        e.recycle();
    }

    /** The views under v that are shown, v first, in drawing order, added to out. */
    public static List<View> shown(View v, List<View> out) {
        if (!v.isShown())
            return out;
        out.add(v);
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                shown(((ViewGroup) v).getChildAt(i), out);
        return out;
    }

    private static MenuItem item(Menu menu, String title) {
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            if (item.isVisible() && item.getTitle() != null && item.getTitle().toString().trim().equals(title))
                return item;
            MenuItem sub = item.hasSubMenu() ? item(item.getSubMenu(), title) : null;
            if (sub != null)
                return sub;
        }
        return null;
    }

    /** The n-th field (from 1) shown in the front window. */
    private EditText nth(int n) {
        for (View v : shown(top(), new ArrayList<>()))
            if (v instanceof EditText && --n == 0)
                return (EditText) v;
        return null;
    }

    /** Closes the front dialog, else presses back. */
    public App back() throws InterruptedException {
        Dialog dialog = front();
        if (dialog != null)
            dialog.dismiss();
        else
            controller.get().onBackPressed();
        return settle();
    }

    /** The permissions of the request waiting for the user's answer in the system dialog, none when none waits. */
    public String[] asked() {
        ShadowActivity.IntentForResult r = Device.waiting(activity());
        return r == null ? new String[0] : r.intent.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
    }

    /**
     * Answers the waiting permission request as the user does in the system dialog: grant allows every
     * permission it names, else all are denied. Then the activity hears the result, as from Android.
     */
    public App answer(boolean grant) throws InterruptedException {
        if (asked().length == 0)
            throw new AssertionError("no permission request is waiting");
        Device.answer(activity(), grant);
        return settle();
    }

    /**
     * Gives the device a position fix at lat, lon with GPS and network location on; address, when not
     * null, is what the geocoder answers there ("LINE, CITY, STATE": the whole as the address line, then
     * its last two parts as city and state).
     */
    public App location(double lat, double lon, String address) throws InterruptedException {
        Device.at(lat, lon);
        LocationManager manager = (LocationManager) activity().getSystemService(Context.LOCATION_SERVICE);
        Location network = new Location(manager.getLastKnownLocation(LocationManager.GPS_PROVIDER));
        network.setProvider(LocationManager.NETWORK_PROVIDER);
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        shadowOf(manager).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, network);
        shadowOf(manager).simulateLocation(network);
        if (address != null) {
            String[] parts = address.split(",");
            int n = parts.length;
            Device.place(lat, lon, address.trim(), n > 1 ? parts[n > 2 ? n - 2 : 1].trim() : null, n > 2 ? parts[n - 1].trim() : null);
        }
        return settle();
    }

    /** Hands the picture in file to the QR screen's scanner as the camera's frame; settles once it is decoded. */
    public App scan(String file) throws Exception {
        ScannerView scanner = activity().findViewById(com.norvario.core.R.id.scanner);
        if (scanner == null)
            throw new AssertionError("no scanner on screen: " + texts());
        scanner.showFrame(picture(file)).get(10, TimeUnit.SECONDS);
        return settle();
    }

    /**
     * Answers the app's latest picture request with the picture in file, as the system's camera or
     * gallery does: the camera writes it to the request's EXTRA_OUTPUT, or returns it as the "data"
     * bitmap; the gallery returns a content Uri that reads a copy of it.
     */
    public App pick(String file) throws Exception {
        ShadowActivity.IntentForResult asked = null;
        for (ShadowActivity.IntentForResult r : Device.started())
            if (!PackageManager.ACTION_REQUEST_PERMISSIONS.equals(r.intent.getAction()))
                asked = r;
        if (asked == null)
            throw new AssertionError("the app asked for no picture");
        Device.started().remove(asked);
        Intent result = new Intent();
        Uri output = asked.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        if (output != null)
            try (OutputStream out = activity().getContentResolver().openOutputStream(output)) {
                Files.copy(new File(file).toPath(), out);
            }
        else if (MediaStore.ACTION_IMAGE_CAPTURE.equals(asked.intent.getAction()))
            result.putExtra("data", picture(file));
        else {
            Uri copy = Uri.parse("content://media/external/images/media/" + Uri.encode(new File(file).getName()));
            shadowOf(activity().getContentResolver()).registerInputStream(copy, new ByteArrayInputStream(Files.readAllBytes(new File(file).toPath())));
            result.setData(copy);
        }
        shadowOf(activity()).receiveResult(asked.intent, Activity.RESULT_OK, result);
        return settle();
    }

    /** The picture in file, decoded from its bytes. */
    private static Bitmap picture(String file) throws IOException {
        byte[] bytes = Files.readAllBytes(new File(file).toPath());
        Bitmap picture = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        if (picture == null)
            throw new AssertionError("not a picture: " + file);
        return picture;
    }

    /** Hands the app a new push token as Firebase does at a first start (call before launch). */
    public static void pushToken(String token) {
        listener().onNewToken(token);
    }

    /** Delivers a push message with this data to the app, as Firebase does. */
    public App push(Map<String, String> data) throws InterruptedException {
        listener().onMessageReceived(new RemoteMessage.Builder("app@fcm.googleapis.com").setData(data).build());
        return settle();
    }

    /** The listener service the app's pushVersion enables: FCMListenerService for 2.1, else Push3ListenerService. */
    private static FirebaseMessagingService listener() {
        if (RuntimeEnvironment.getApplication().getString(com.norvario.core.R.string.pushVersion).equals("2.1"))
            return Robolectric.buildService(FCMListenerService.class).create().get();
        return Robolectric.buildService(Push3ListenerService.class).create().get();
    }

    /**
     * Taps the latest posted notification: sends its content intent, runs the service that starts (as
     * Android does), and brings the activity it starts: the running one hears it as a new intent when it
     * asks for single top, else the app starts anew with it. Returns the app on screen.
     */
    public App notification() throws Exception {
        List<Notification> posted = notifications();
        if (posted.isEmpty())
            throw new AssertionError("no notification is posted");
        int started = shadowOf(RuntimeEnvironment.getApplication()).getAllStartedServices().size();
        posted.get(posted.size() - 1).contentIntent.send();
        List<Intent> services = shadowOf(RuntimeEnvironment.getApplication()).getAllStartedServices();
        Intent service = services.size() > started ? services.get(services.size() - 1) : null;
        if (service != null)
            Robolectric.buildIntentService(Class.forName(service.getComponent().getClassName()).asSubclass(IntentService.class), service)
                    .create().handleIntent();
        settle();
        Intent start = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        if (start == null || start.getComponent() == null || !start.getComponent().getClassName().equals(ManifestActivity.class.getName()))
            return this;
        shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if ((start.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0) {
            controller.newIntent(start);
            return settle();
        }
        close(false);
        return launch(start);
    }

    /** The notifications posted and still showing, in posting order (Robolectric keeps them unordered). */
    public static List<Notification> notifications() {
        List<StatusBarNotification> active = new ArrayList<>(Arrays.asList(shadowOf((NotificationManager)
                RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE)).getActiveNotifications()));
        active.sort(Comparator.comparingLong(StatusBarNotification::getPostTime));
        List<Notification> posted = new ArrayList<>();
        for (StatusBarNotification n : active)
            posted.add(n.getNotification());
        return posted;
    }

    /**
     * Closes the app as a user swiping it off the recent apps does, and starts it again from its
     * launcher; its stored data (preferences, files, caches) stays.
     */
    public App restart() throws Exception {
        close(true);
        return launch();
    }

    /**
     * Closes the app as leaving it does: its activity is paused, stopped and destroyed, and its dialogs'
     * windows go. When its task is removed, the app's running services (an IntentService runs only while
     * it works) first hear onTaskRemoved and then end.
     */
    private void close(boolean taskRemoved) throws Exception {
        controller.pause().stop();
        if (taskRemoved) {
            Map<ComponentName, Intent> running = new LinkedHashMap<>();
            for (Intent service : shadowOf(RuntimeEnvironment.getApplication()).getAllStartedServices())
                if (service.getComponent() != null && service.getComponent().getPackageName().equals(activity().getPackageName()))
                    running.put(service.getComponent(), service);
            for (Intent service : running.values()) {
                Class<?> type = Class.forName(service.getComponent().getClassName());
                if (!IntentService.class.isAssignableFrom(type))
                    Robolectric.buildService(type.asSubclass(Service.class), service).create().get().onTaskRemoved(activity().getIntent());
            }
            shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
        }
        controller.destroy();
        ShadowDialog.reset();
        settle();
    }

    private static void collect(View v, List<String> texts) {
        if (!v.isShown())
            return;
        if (v instanceof EditText)
            texts.add("[" + ((EditText) v).getText() + " | " + ((EditText) v).getHint() + "]");
        else if (v instanceof TextView && ((TextView) v).getText() != null && ((TextView) v).getText().toString().trim().length() > 0)
            texts.add(((TextView) v).getText().toString().trim());
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                collect(((ViewGroup) v).getChildAt(i), texts);
    }

    public static View find(View v, String text) {
        if (!v.isShown())
            return null;
        if (v instanceof TextView && ((TextView) v).getText() != null && ((TextView) v).getText().toString().trim().equals(text))
            return v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), text);
                if (found != null)
                    return found;
            }
        return null;
    }

    private static EditText field(View v, String hint) {
        if (!v.isShown())
            return null;
        if (v instanceof EditText) {
            CharSequence h = ((EditText) v).getHint();
            if (hint.isEmpty() || (h != null && h.toString().contains(hint)))
                return (EditText) v;
        }
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                EditText found = field(((ViewGroup) v).getChildAt(i), hint);
                if (found != null)
                    return found;
            }
        return null;
    }
}
