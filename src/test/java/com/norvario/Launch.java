package com.norvario;

import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.provider.CalendarContract;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.android.gms.maps.MapView;
import com.google.android.material.snackbar.Snackbar;
import com.norvario.stubs.StubServer;
import com.norvario.testutil.App;
import com.norvario.testutil.Device;
import com.norvario.testutil.Maps;
import com.norvario.testutil.Pdf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.ref.WeakReference;
import java.time.Instant;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * Starts the app the way its launcher does, in Robolectric, on the example data in stubs/data:
 * {@code mvn -B test -Dtest=Launch [-Dsteps="tap:News;type:Search=fire;back"] [-Ddata=folder]}.
 * After the start and after each step it prints the texts on screen in order and saves
 * target/launch-N.png, in a window of a common phone's size (411x891 dp), with the pop-ups, toasts,
 * snackbars, started activities, notifications and map drawing each step brought. Before the start it
 * hands the app a push token as Firebase does; -Dqualifiers=mcc999 adds resource qualifiers (push 2.1). Steps:
 * <ul>
 * <li>tap:TEXT clicks the view showing TEXT (pop-ups too), else described as TEXT, else whose id is named TEXT (TEXT#N:
 * the N-th of them); a switch, check box or radio button toggles; with no click listener up its parents,
 * a touch lands at its centre
 * <li>type:HINT=TEXT types into the field whose hint contains HINT (empty: the first field; #N: the N-th)
 * <li>menu:TITLE chooses the options menu item TITLE, overflow included
 * <li>hold:TEXT long-presses; hold:TEXT=SECONDS keeps a touch down that long on the app's clock
 * <li>enter sends the keyboard action of the field typed into last
 * <li>scroll scrolls the lists and scroll views down one screen
 * <li>refresh pulls down the refreshable list
 * <li>slide:N drags the seek bar to N
 * <li>choose:TEXT picks TEXT in the spinner
 * <li>back; wait lets 5 s pass on the app's clock, a snackbar's time running, so one not tapped runs out as on a device
 * <li>marker:TITLE taps that marker on the map showing (its click listener, else its info window's)
 * <li>allow / deny answer the permission request the app waits on (a second deny: Android no longer asks)
 * <li>location:LAT,LON[=ADDRESS] gives a position fix, and the geocoder's address there
 * <li>scan:FILE hands a picture to the QR scanner's camera; pick:FILE answers the latest camera or gallery request
 * <li>push:KEY=VALUE,... delivers a push message as Firebase does; notification taps the latest notification
 * <li>restart removes the app's task (services hear onTaskRemoved) and starts the app, its data kept; offline / online stop and start the server stand-in
 * </ul>
 * Not named *Test, so the ordinary test run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp", shadows = {Device.ShadowPlaces.class, Maps.ShadowMapView.class, Pdf.ShadowPdfRenderer.class, Pdf.ShadowPage.class})
public class Launch {

    private int shot;
    /** The maps handed to the screens that asked for one; each one's drawing is printed once and cleared. */
    private final List<Maps> maps = new ArrayList<>();

    @Test
    public void run() throws Exception {
        String qualifiers = System.getProperty("qualifiers", "");
        if (!qualifiers.isEmpty())
            RuntimeEnvironment.setQualifiers("+" + qualifiers);
        File data = new File(System.getProperty("data", "stubs/data"));
        App.serve(data, null);
        // A spinner hands its listener the chosen row's view, as on a device (Robolectric's shadow hands null).
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        try {
            App.pushToken("launch-token-1");
            App app = App.launch();
            show(app, "start");
            for (String step : System.getProperty("steps", "").split(";")) {
                step = step.trim();
                if (step.equals("back"))
                    app.back();
                else if (step.startsWith("tap:"))
                    app.tap(step.substring(4));
                else if (step.startsWith("type:"))
                    app.type(step.substring(5).split("=", 2)[0], step.contains("=") ? step.split("=", 2)[1] : "");
                else if (step.startsWith("menu:"))
                    app.menuItem(step.substring(5));
                else if (step.startsWith("hold:"))
                    app.hold(step.substring(5).split("=", 2)[0], step.contains("=") ? Double.parseDouble(step.split("=", 2)[1]) : 0);
                else if (step.equals("enter"))
                    app.enter();
                else if (step.equals("scroll"))
                    app.scroll();
                else if (step.equals("refresh"))
                    app.refresh();
                else if (step.startsWith("slide:"))
                    app.slide(Integer.parseInt(step.substring(6)));
                else if (step.startsWith("choose:"))
                    app.choose(step.substring(7));
                else if (step.startsWith("marker:")) {
                    boolean tapped = false;
                    for (Maps map : maps)
                        tapped = tapped || map.showing() && map.tap(step.substring(7));
                    if (!tapped)
                        throw new AssertionError("no marker " + step.substring(7));
                    app.settle();
                } else if (step.equals("allow") || step.equals("deny")) {
                    System.out.println("permission request: " + String.join(", ", app.asked()));
                    app.answer(step.equals("allow"));
                } else if (step.startsWith("location:")) {
                    String[] at = step.substring(9).split("=", 2)[0].split(",");
                    app.location(Double.parseDouble(at[0]), Double.parseDouble(at[1]), step.contains("=") ? step.split("=", 2)[1] : null);
                } else if (step.startsWith("scan:"))
                    app.scan(step.substring(5));
                else if (step.startsWith("pick:"))
                    app.pick(step.substring(5));
                else if (step.startsWith("push:")) {
                    Map<String, String> push = new LinkedHashMap<>();
                    for (String pair : step.substring(5).split(",(?=[\\w-]+=)"))
                        push.put(pair.split("=", 2)[0], pair.contains("=") ? pair.split("=", 2)[1] : "");
                    app.push(push);
                } else if (step.equals("notification"))
                    app = app.notification();
                else if (step.equals("restart"))
                    app = app.restart();
                else if (step.equals("offline"))
                    StubServer.stop();
                else if (step.equals("online"))
                    App.serve(data, null);
                else if (step.equals("wait"))
                    app.later(5000);
                else if (!step.isEmpty())
                    throw new AssertionError("unknown step " + step);
                if (!step.isEmpty())
                    show(app, step);
            }
        } finally {
            StubServer.stop();
            System.clearProperty("robolectric.useRealSpinnerSelection");
        }
    }

    private void show(App app, String title) throws Exception {
        maps.add(Maps.ready());
        app.settle();
        System.out.println("=== " + title + " ===");
        for (String t : app.texts())
            System.out.println(t);
        for (String t : happened(app))
            System.out.println(t);
        // Lets running animations (the menu's fade-in) finish before the picture is taken; a snackbar's
        // time doesn't run meanwhile, so the next step still finds it as the user saw it (wait lets it run).
        Object snackbars = ReflectionHelpers.callStaticMethod(Class.forName("com.google.android.material.snackbar.SnackbarManager"), "getInstance");
        Object current = ReflectionHelpers.getField(snackbars, "currentSnackbar");
        Object callback = current == null ? null : ((WeakReference<?>) ReflectionHelpers.getField(current, "callback")).get();
        Class<?> callbackType = Class.forName("com.google.android.material.snackbar.SnackbarManager$Callback");
        if (callback != null)
            ReflectionHelpers.callInstanceMethod(snackbars, "pauseTimeout", ReflectionHelpers.ClassParameter.from(callbackType, callback));
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
        if (callback != null)
            ReflectionHelpers.callInstanceMethod(snackbars, "restoreTimeoutIfPaused", ReflectionHelpers.ClassParameter.from(callbackType, callback));
        View window = app.top();
        if (window.getWidth() > 0 && window.getHeight() > 0) {
            Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
            window.draw(new Canvas(bitmap));
            File out = new File("target/launch-" + (shot++) + ".png");
            try (FileOutputStream stream = new FileOutputStream(out)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            }
            System.out.println("(saved " + out + ")");
        }
    }

    private int toasts;
    /** The activity whose closing was printed. */
    private Object closed;
    private final Set<Notification> notified = Collections.newSetFromMap(new IdentityHashMap<>());

    /**
     * What the step showed besides the front window: the texts of pop-up windows over it, toasts and
     * snackbars, the activities the app started, the notifications it posted.
     */
    private List<String> happened(App app) {
        List<String> lines = new ArrayList<>();
        for (View popup : app.popups())
            lines.add("popup: " + App.texts(popup));
        List<Toast> shown = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
        for (; toasts < shown.size(); toasts++)
            lines.add("toast: " + ReflectionHelpers.getField(shadowOf(shown.get(toasts)), "text"));
        List<View> screen = App.shown(app.activity().getWindow().getDecorView(), new ArrayList<>());
        for (View v : screen)
            if (v instanceof Snackbar.SnackbarLayout)
                lines.add("snackbar: " + App.texts(v));
        List<String> intents = new ArrayList<>();
        for (Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity(); i != null;
             i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity())
            intents.add(0, "intent: " + describe(i));
        lines.addAll(intents);
        for (Maps map : maps) {
            for (String drawn : map.drawn)
                lines.add("map: " + drawn);
            map.drawn.clear();
        }
        // The images laid over a map on screen (the radar's).
        for (View v : screen)
            if (v instanceof MapView)
                for (int i = 0; i < ((ViewGroup) v.getParent()).getChildCount(); i++) {
                    View over = ((ViewGroup) v.getParent()).getChildAt(i);
                    if (over instanceof ImageView && ((ImageView) over).getDrawable() != null)
                        lines.add("map overlay: " + over.getResources().getResourceEntryName(over.getId()) + " "
                                + ((ImageView) over).getDrawable().getIntrinsicWidth() + "x" + ((ImageView) over).getDrawable().getIntrinsicHeight());
                }
        for (Notification n : App.notifications())
            if (notified.add(n))
                lines.add("notification: " + n.extras.getCharSequence(Notification.EXTRA_TITLE)
                        + " | " + n.extras.getCharSequence(Notification.EXTRA_TEXT));
        if (app.activity().isFinishing() && closed != app.activity()) {
            closed = app.activity();
            lines.add("app closed");
        }
        return lines;
    }

    /**
     * An intent's action, data, component and its address, subject, text, stream and title extras, a
     * calendar event's title, times and description, a new contact's name, phone and email (a chooser's inner intent too).
     */
    private static String describe(Intent i) {
        if ("android.content.pm.action.REQUEST_PERMISSIONS".equals(i.getAction()))
            return "permission request " + java.util.Arrays.toString(i.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES"));
        String s = i.getAction() + " " + (i.getData() != null ? i.getData() : "") + (i.getComponent() != null ? " " + i.getComponent().getShortClassName() : "");
        for (String key : new String[]{Intent.EXTRA_EMAIL, Intent.EXTRA_SUBJECT, Intent.EXTRA_TEXT, "sms_body", Intent.EXTRA_STREAM, Intent.EXTRA_TITLE,
                CalendarContract.Events.TITLE, CalendarContract.EXTRA_EVENT_BEGIN_TIME, CalendarContract.EXTRA_EVENT_END_TIME, CalendarContract.Events.DESCRIPTION,
                ContactsContract.Intents.Insert.NAME, ContactsContract.Intents.Insert.PHONE, ContactsContract.Intents.Insert.EMAIL}) {
            Object value = i.getExtras() == null ? null : i.getExtras().get(key);
            if (value != null)
                s += " " + key.substring(key.lastIndexOf('.') + 1) + "=" + (value instanceof String[] ? java.util.Arrays.toString((String[]) value)
                        : key.endsWith("Time") ? Instant.ofEpochMilli((Long) value).atZone(ZoneId.systemDefault()).toLocalDateTime() : value);
        }
        Intent inner = i.getParcelableExtra(Intent.EXTRA_INTENT);
        return inner == null ? s : s + " [" + describe(inner) + "]";
    }
}
