package com.norvario;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.norvario.stubs.StubServer;
import com.norvario.testutil.App;
import com.norvario.testutil.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Starts the app the way its launcher does, in Robolectric, on the example data in stubs/data:
 * {@code mvn -B test -Dtest=Launch [-Dsteps="tap:News;type:Search=fire;back"] [-Ddata=folder]}.
 * After the start and after each step it prints the texts on screen in order and saves
 * target/launch-N.png. Steps: tap:TEXT (clicks the view showing TEXT), type:HINT=TEXT (types into
 * the field whose hint contains HINT; an empty HINT takes the first field), back, wait,
 * allow / deny (answer the waiting permission request), location:LAT,LON[=ADDRESS] (a position fix,
 * and the geocoder's address there), scan:FILE (a picture for the QR scanner's camera), pick:FILE (answers
 * the latest camera or gallery request), push:KEY=VALUE,... (a push message as Firebase delivers it),
 * notification (taps the latest notification), restart (closes and starts the app, data kept),
 * offline / online (the server stand-in stops and starts answering). Before the start it hands the
 * app a push token as Firebase does; -Dqualifiers=mcc999 adds resource qualifiers (push version 2.1).
 * Not named *Test, so the ordinary test run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Device.ShadowPlaces.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {

    private int shot;

    @Test
    public void run() throws Exception {
        String qualifiers = System.getProperty("qualifiers", "");
        if (!qualifiers.isEmpty())
            RuntimeEnvironment.setQualifiers("+" + qualifiers);
        File data = new File(System.getProperty("data", "stubs/data"));
        App.serve(data, null);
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
                else if (step.equals("allow") || step.equals("deny")) {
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
                    app.settle();
                else if (!step.isEmpty())
                    throw new AssertionError("unknown step " + step);
                if (!step.isEmpty())
                    show(app, step);
            }
        } finally {
            StubServer.stop();
        }
    }

    private void show(App app, String title) throws Exception {
        // Lets running animations (the menu's fade-in) finish before the picture is taken.
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
        System.out.println("=== " + title + " ===");
        for (String t : app.texts())
            System.out.println(t);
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
}
