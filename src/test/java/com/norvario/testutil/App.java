package com.norvario.testutil;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.norvario.manifest.ManifestActivity;
import com.norvario.stubs.StubServer;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Runs the app as its launcher starts it (ManifestActivity), against the server stand-in serving
 * src/test/resources/data (or another folder), and drives its screen as a user does.
 */
public class App {

    public final ActivityController<ManifestActivity> controller;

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
            if (!shadowOf(Looper.getMainLooper()).isIdle())
                quietSince = System.currentTimeMillis();
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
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

    /** Clicks the view showing text (or its nearest clickable parent), then settles. */
    public App tap(String text) throws InterruptedException {
        View v = find(top(), text);
        if (v == null)
            throw new AssertionError("nothing on screen shows \"" + text + "\": " + texts());
        while (!v.hasOnClickListeners() && v.getParent() instanceof View)
            v = (View) v.getParent();
        v.performClick();
        return settle();
    }

    /** Types into the field whose hint contains hint (the first field when hint is empty), then settles. */
    public App type(String hint, String text) throws InterruptedException {
        EditText field = field(top(), hint);
        if (field == null)
            throw new AssertionError("no field \"" + hint + "\" on screen: " + texts());
        field.setText(text);
        return settle();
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
