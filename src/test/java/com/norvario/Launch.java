package com.norvario;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.norvario.stubs.StubServer;
import com.norvario.testutil.App;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app the way its launcher does, in Robolectric, on the example data in stubs/data:
 * {@code mvn -B test -Dtest=Launch [-Dsteps="tap:News;type:Search=fire;back"] [-Ddata=folder]}.
 * After the start and after each step it prints the texts on screen in order and saves
 * target/launch-N.png, in a window of a common phone's size (411x891 dp). Steps:
 * <ul>
 * <li>tap:TEXT clicks the view showing TEXT, else described as TEXT, else whose id is named TEXT (TEXT#N:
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
 * <li>back, wait
 * </ul>
 * Not named *Test, so the ordinary test run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp")
public class Launch {

    private int shot;

    @Test
    public void run() throws Exception {
        App.serve(new File(System.getProperty("data", "stubs/data")), null);
        try {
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
