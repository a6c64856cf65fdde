/*
 * Robolectric tests of forms opened from menu items whose url names the form. StubServer serves
 * the forms from the test data folder, and FormRules records what each submit delivers. A fresh
 * app with five form items is started before every test and the server is stopped after it. Fields
 * are reached through row, which walks every section list, scrolls the labelled row into view and
 * checks that it is visible. Pickers, spinners, sliders and image picks are driven through their
 * own widgets, with app.settle or idle letting queued work run. Results are read back as the
 * latest FormRules entry, or as raw StubServer requests when a body must be checked.
 */
package com.norvario.core.features.form;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norvario.core.R;
import com.norvario.core.utility.OCVArgs;
import com.norvario.core.utility.SerialPair;
import com.norvario.stubs.FormRules;
import com.norvario.stubs.StubServer;
import com.norvario.testutil.App;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.time.RadialPickerLayout;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;
import com.wdullaer.materialdatetimepicker.time.Timepoint;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Forms opened from a menu item of type 5, whose url is the form's id (data: api.myocv.com/forms/app0000001/f8*). */
@RunWith(RobolectricTestRunner.class)
public class FormFragmentTest {

    /**
     * Set anew by startApp before every test, so no state from a form carries over.
     */
    private App app;

    @Before
    public void startApp() throws Exception {
        app = App.start(App.menu(
                "{\"title\":\"Report\",\"type\":\"5\",\"subtype\":\"0\",\"url\":\"f8report\"}",
                "{\"title\":\"Closed\",\"type\":\"5\",\"subtype\":\"0\",\"url\":\"f8closed\"}",
                "{\"title\":\"Tip\",\"type\":\"5\",\"subtype\":\"0\",\"url\":\"f8tip\"}",
                "{\"title\":\"Gone\",\"type\":\"5\",\"subtype\":\"0\",\"url\":\"f8none\"}",
                "{\"title\":\"Urgent Tip\",\"type\":\"5\",\"subtype\":\"0\",\"url\":\"f8tip911\"}")).dismissDialogs();
    }

    @After
    public void stopServer() {
        StubServer.stop();
    }

    @Test
    public void loadsTheFormByItsIdWithItsTextsAndSections() throws Exception {
        // Clearing the request log first makes the form fetch the first request recorded.
        StubServer.clear();
        List<String> texts = app.tap("Report").texts();
        StubServer.Request get = StubServer.requests().get(0);
        assertEquals("/forms/app0000001/f8report", get.path);
        // The query must carry the app id, a hash of word characters and a numeric time, in
        // exactly that order.
        assertTrue(get.query, get.query.matches("appID=app0000001&hash=\\w+&time=\\d+"));
        for (String shown : new String[]{"Report a Problem", "Tell us what happened.", "The problem", "Email", "Extra",
                "Phone (Optional)", "Thank you for your report.", "Images Uploaded: 0/3", "Upload Image", "Submit"})
            assertTrue(shown + " in " + texts, texts.contains(shown));
    }

    @Test
    public void missingInactiveAndAlertFormsShowWhatTheyMust() throws Exception {
        // An id the server does not know gives the generic server error, and the menu entry stays
        // in view.
        List<String> gone = app.tap("Gone").texts();
        assertTrue(gone.toString(), gone.contains("Report") && gone.contains("We were unable to get a meaningful response from the web server. Check your internet connection or try again later."));

        assertTrue(app.tap("Closed").texts().contains("This survey has closed."));
        // An inactive form must lay out no Submit button anywhere in the activity's window.
        assertTrue(App.find(app.activity().getWindow().getDecorView(), "Submit") == null);
        // OK on the closed notice returns to the menu list.
        assertTrue(app.tap("OK").texts().contains("Tip"));

        List<String> alert = app.tap("Tip").texts();
        // With alert911 at 0 the alert offers OK only and no call button.
        assertTrue(alert.toString(), alert.contains("In an emergency call 911.") && alert.contains("OK") && !alert.contains("Call 911"));
        app.tap("OK").back();

        // The same form flagged with alert911 1 offers the call.
        StubServer.rule("GET", "api.myocv.com", "/forms/app0000001/f8tip911", (request, folder) -> new StubServer.Reply(200,
                new String(Files.readAllBytes(new File(folder, "api.myocv.com/forms/app0000001/f8tip").toPath()), StandardCharsets.UTF_8)
                        .replace("\"alert911\":0", "\"alert911\":1"), "application/json"));
        // The rule reads the stored tip form from the folder the server passes in and flips
        // alert911 to 1, so only that flag differs from the plain tip form.
        List<String> urgent = app.tap("Urgent Tip").texts();
        assertTrue(urgent.toString(), urgent.contains("In an emergency call 911.") && urgent.contains("Dismiss"));
        // Tapping the call button asks for confirmation before anything is dialled.
        assertTrue(app.tap("Call 911").texts().contains("Call 911?"));
    }

    /**
     * The qualifiers give a phone screen of 411 by 891 dp, and the first section is checked to be
     * taller than it.
     */
    @Test
    @Config(qualifiers = "w411dp-h891dp")
    public void fillsEveryFieldTypeAndSubmitsTheirValues() throws Exception {
        app.tap("Report");
        // lists returns the section lists in layout order, so index 0 is the first section.
        RecyclerView problem = lists(app.activity().findViewById(R.id.form_sections), new ArrayList<RecyclerView>()).get(0);
        // Each item has its own child view, so the list lays out every row at once instead of
        // recycling rows while scrolling.
        assertEquals("a row laid out for each field of the section", problem.getAdapter().getItemCount(), problem.getChildCount());
        // Being taller than the scroll view shows that the outer scroll view does the scrolling,
        // not the list.
        assertTrue("the section is longer than the phone's screen", problem.getHeight() > app.activity().findViewById(R.id.scroll_view_form).getHeight());
        EditText email = row("Email").findViewById(R.id.section_text_field);
        // The email field combines the text class with the email address variation, while the
        // phone field uses the phone class.
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS, email.getInputType());
        assertEquals(InputType.TYPE_CLASS_PHONE, ((EditText) row("Phone (Optional)").findViewById(R.id.section_text_field)).getInputType());
        email.setText("a@b.example");
        ((EditText) row("Details").findViewById(R.id.section_text_field)).setText("Deep hole");

        tap(row("Time").findViewById(R.id.section_text_view));
        tap(row("Time").findViewById(R.id.section_text_view));
        // The second tap on Time must find the first picker still open and not add another;
        // pickers counts them among the fragment manager's fragments.
        assertEquals("a second tap opens no second picker", 1, pickers(TimePickerDialog.class));
        pickTime("time", 14, 7);
        tap(row("Date").findViewById(R.id.section_text_view));
        // Month 4 is counted from 0, so the submitted date shows month 5.
        pickDate("date", 2024, 4, 9);
        tap(row("Seen").findViewById(R.id.section_text_view));
        // Seen opens a date picker tagged "date2" and then a time picker tagged "time2", and both
        // parts land in the one "when" value.
        pickDate("date2", 2023, 11, 31);
        pickTime("time2", 0, 30);
        // Hour 14 with minute 7 is shown in 12-hour form as "2:07 PM".
        assertEquals("2:07 PM", ((TextView) row("Time").findViewById(R.id.section_text_view)).getText().toString());

        Spinner kinds = row("Kinds").findViewById(R.id.section_spinner);
        // Items 1 and 3 are ticked through the checkboxes of their dropdown views; the submitted
        // value joins the two names with a newline.
        for (int i : new int[]{1, 3})
            kinds.getAdapter().getDropDownView(i, null, kinds).findViewById(R.id.spinner_checkbox).performClick();
        ((Spinner) row("Size").findViewById(R.id.section_spinner)).setSelection(1);
        ((RadioGroup) row("Urgency").findViewById(R.id.section_radio_group)).getChildAt(1).performClick();
        row("Call me").findViewById(R.id.section_checkbox).performClick();

        // Both location permissions are granted, GPS is switched on and a last known fix is
        // stored, so the Where field has a location to read.
        shadowOf(app.activity().getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager lm = (LocationManager) app.activity().getSystemService(Activity.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(44.5);
        fix.setLongitude(-73.25);
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        tap(row("Where").findViewById(R.id.section_gps));
        // 300 ms of main-looper time lets the location request started by the tap get under way.
        idle(300);
        // Play services' last location can't be had here; with GPS on and no fix it falls back to this.
        app.activity().locationCoordinator.getLocation();
        // Calling the coordinator directly makes it read the stored GPS fix.
        app.settle();

        DiscreteSeekBar rating = row("Rating").findViewById(R.id.section_slider);
        rating.setProgress(23);
        // A slider value of 23 is shown as "2.3" but is submitted as "23".
        assertTrue(App.find(rating, "2.3") != null);
        ((DiscreteSeekBar) row("Count").findViewById(R.id.section_slider)).setProgress(4);
        ((EditText) row("Street").findViewById(R.id.section_text_field)).setText("Main St");
        // The later changes must not have caused a layout pass that leaves any row unbound.
        assertEquals("no row dropped by a later layout", problem.getAdapter().getItemCount(), problem.getChildCount());

        app.tap("Submit");
        Map<String, String> sent = last().fields;
        // Phone is left empty and must be absent; ward is never touched here, yet it is expected
        // to carry "North".
        String[][] expected = {{"email", "a@b.example"}, {"details", "Deep hole"}, {"time", "2:07 PM"}, {"date", "5/9/2024"},
                {"when", "12/31/2023 12:30 AM"}, {"kinds", "Pothole\nSign"}, {"size", "Large"}, {"ward", "North"},
                {"urgency", "High"}, {"callMe", "Yes"}, {"where", "44.5, -73.25"}, {"rating", "23"}, {"count", "4"},
                {"street", "Main St"}};
        for (String[] e : expected)
            assertEquals(e[0], e[1], sent.get(e[0]));
        assertNull(sent.get("phone"));
        assertEquals("Form Submitted Successfully", ShadowToast.getTextOfLatestToast());
        // After the success toast the app is back on the menu list.
        assertTrue(app.texts().contains("Closed"));
    }

    @Test
    public void attachesImagesFromCameraAndGalleryRemovesOneAndSendsThem() throws Exception {
        // The tip form opens behind its alert, and OK dismisses the alert.
        app.tap("Tip").tap("OK");
        ((EditText) row("Tip").findViewById(R.id.section_text_field)).setText("Seen at the bridge");

        // Each pick checks the chooser's intent action and request code: 21 for the camera, 20 for
        // the gallery.
        pick("Camera", MediaStore.ACTION_IMAGE_CAPTURE, 21, new Intent().putExtra("data", bitmap(4, Color.RED)));
        assertTrue(app.texts().contains("Images Uploaded: 1/3"));
        Uri picked = Uri.parse("content://media/external/images/media/8");
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        bitmap(6, Color.BLUE).compress(Bitmap.CompressFormat.PNG, 100, png);
        shadowOf(app.activity().getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(png.toByteArray()));
        pick("Gallery", Intent.ACTION_PICK, 20, new Intent().setData(picked));
        pick("Camera", MediaStore.ACTION_IMAGE_CAPTURE, 21, new Intent().putExtra("data", bitmap(4, Color.RED)));
        // The third pick is the same 4-pixel red picture as the first, so the count stays at 2.
        assertTrue("the same picture is kept once", app.texts().contains("Images Uploaded: 2/3"));
        pick("Camera", MediaStore.ACTION_IMAGE_CAPTURE, 21, new Intent().putExtra("data", bitmap(8, Color.GREEN)));
        assertTrue(app.texts().contains("Images Uploaded: 3/3"));
        app.tap("Upload Image");
        // At 3 of 3, Upload Image shows a toast instead of the chooser.
        assertEquals("You have reached the max number of images for this form.", ShadowToast.getTextOfLatestToast());

        RecyclerView list = app.activity().findViewById(R.id.image_list);
        assertEquals(3, list.getAdapter().getItemCount());
        // The first Remove found takes out the first picture, the red one, as the submission check
        // shows.
        app.tap("Remove");
        assertTrue(app.texts().contains("Images Uploaded: 2/3"));
        assertEquals(2, list.getAdapter().getItemCount());
        app.tap("Submit");
        FormRules.Submission sent = last();
        assertEquals("f8tip", sent.form);
        assertEquals("Seen at the bridge", sent.fields.get("tip"));
        assertEquals(2, sent.images.size());
        // Pictures are compared through the activity's own converter, so both sides are encoded
        // the same way.
        assertTrue("the first picture was removed", !sent.images.contains(b64(bitmap(4, Color.RED))));
        assertTrue(sent.images.contains(b64(bitmap(8, Color.GREEN))));
    }

    @Test
    public void requiredFieldLeftEmptyIsMarkedAndAFailedSendKeepsTheForm() throws Exception {
        app.tap("Tip").tap("OK");
        // Clearing the log before submitting lets the later empty check cover only this submit.
        StubServer.clear();
        app.tap("Submit");
        assertTrue(app.texts().contains("One or more required form options was not filled out. Fill out the highlighted fields and resubmit the form."));
        View tip = row("Tip");
        // A field is marked by giving its row a background, and typing resets that background to
        // null.
        assertTrue("the empty field is marked", tip.getBackground() != null);
        assertTrue("nothing is sent", StubServer.requests().isEmpty());
        ((EditText) tip.findViewById(R.id.section_text_field)).setText("Seen at the bridge");
        assertNull("typing clears the mark", tip.getBackground());

        // With the server stopped the send fails but the form and its text stay, so restarting
        // over the same data folder and submitting again succeeds.
        StubServer.stop();
        app.tap("Submit");
        assertEquals("Form Submission Unsuccessful", ShadowToast.getTextOfLatestToast());
        StubServer.start(new File("src/test/resources/data"));
        app.tap("Submit");
        assertEquals("Form Submitted Successfully", ShadowToast.getTextOfLatestToast());
        assertEquals("Seen at the bridge", last().fields.get("tip"));
    }

    @Test
    public void aType11DropdownStoresTheChoiceAndSubmits() throws Exception {
        // A type 11 field lists its choices in elements, here two of them.
        StubServer.rule("GET", "api.myocv.com", "/forms/app0000001/f8ward", (request, folder) -> new StubServer.Reply(200,
                "{\"data\":{\"title\":\"Wards\",\"active\":1,\"sections\":[{\"title\":\"Place\",\"fields\":[{\"type\":11,\"fieldID\":\"ward\",\"title\":\"Ward\",\"elements\":[\"North\",\"South\"]}]}]}}",
                "application/json"));
        // The form is pushed straight in with its id as the form argument, with no menu item
        // involved.
        app.activity().fragmentCoordinator.newFragment(FormFragment.newInstance(app.activity(), new OCVArgs(new SerialPair("form", "f8ward"))));
        app.settle();
        ((Spinner) row("Ward").findViewById(R.id.section_spinner)).setSelection(1);
        StubServer.clear();
        app.tap("Submit");
        List<StubServer.Request> sent = StubServer.requests();
        assertTrue("the form is sent", sent.size() > 0);
        // The last request's body is the encoded pair for choice index 1.
        assertEquals("ward=South", sent.get(sent.size() - 1).bodyText());
    }

    /**
     * Returns the newest submission FormRules recorded, and fails the test if there is none.
     */
    private FormRules.Submission last() {
        List<FormRules.Submission> stored = FormRules.stored();
        assertTrue("nothing stored", stored.size() > 0);
        return stored.get(stored.size() - 1);
    }

    /**
     * Opens the chooser from Upload Image, checks the activity asked for, hands back RESULT_OK
     * with the given result intent, then lets the form take in the picture.
     */
    private void pick(String source, String action, int requestCode, Intent result) throws Exception {
        app.tap("Upload Image").tap(source);
        ShadowActivity.IntentForResult asked = shadowOf(app.activity()).getNextStartedActivityForResult();
        assertEquals(action, asked.intent.getAction());
        assertEquals(requestCode, asked.requestCode);
        shadowOf(app.activity()).receiveResult(asked.intent, Activity.RESULT_OK, result);
        app.settle();
    }

    /**
     * Encodes a picture the way the app does, so tests can look it up among the sent images.
     */
    private String b64(Bitmap b) {
        return app.activity().transactionCoordinator.convertBitmap(b).getB64Image();
    }

    /**
     * A solid square; a different size or colour gives a picture that differs from the others.
     */
    private static Bitmap bitmap(int size, int color) {
        Bitmap b = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        return b;
    }

    private void tap(View v) throws Exception {
        v.performClick();
        app.settle();
    }

    /**
     * Counts the fragments of the given class, to show that repeated taps do not stack up dialogs.
     */
    private int pickers(Class<?> type) {
        int n = 0;
        for (Object f : app.activity().getSupportFragmentManager().getFragments())
            if (type.isInstance(f))
                n++;
        return n;
    }

    /** Sets the clock's hands as the user does, then taps OK. */
    private void pickTime(String tag, int hour, int minute) throws Exception {
        // The tag names the field's picker, so one dialog among several can be picked out.
        TimePickerDialog picker = (TimePickerDialog) app.activity().getSupportFragmentManager().findFragmentByTag(tag);
        ((RadialPickerLayout) picker.getView().findViewById(com.wdullaer.materialdatetimepicker.R.id.mdtp_time_picker)).setTime(new Timepoint(hour, minute));
        tap(picker.getView().findViewById(com.wdullaer.materialdatetimepicker.R.id.mdtp_ok));
    }

    /** Taps a day of the calendar (month counted from 0), then OK. */
    private void pickDate(String tag, int year, int month, int day) throws Exception {
        DatePickerDialog picker = (DatePickerDialog) app.activity().getSupportFragmentManager().findFragmentByTag(tag);
        // The month passed here is counted from 0.
        picker.onDayOfMonthSelected(year, month, day);
        tap(picker.getView().findViewById(com.wdullaer.materialdatetimepicker.R.id.mdtp_ok));
    }

    /**
     * Moves the main looper's clock forward by ms and runs whatever falls due.
     */
    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** The row of the field labelled label, laid out in its section's list, with the form scrolled to it as a user does. */
    private View row(String label) {
        // A layout pass still pending (after a choice or a slide) runs first, so the form is not scrolled to a row's old place.
        idle(20);
        // Only rows already laid out are searched, so a field whose row is unbound is reported as
        // not laid out.
        for (RecyclerView rv : lists(app.activity().findViewById(R.id.form_sections), new ArrayList<RecyclerView>()))
            for (int i = 0; i < rv.getChildCount(); i++) {
                View row = rv.getChildAt(i);
                if (label.equals(((TextView) row.findViewById(R.id.section_text)).getText().toString())) {
                    // Asking for the whole row with immediate true makes the outer scroll view
                    // jump to it.
                    row.requestRectangleOnScreen(new Rect(0, 0, row.getWidth(), row.getHeight()), true);
                    idle(20);
                    // A row that is still off screen after scrolling fails here instead of being
                    // tapped blind.
                    assertTrue(label + " in sight", row.getGlobalVisibleRect(new Rect()));
                    return row;
                }
            }
        throw new AssertionError("no field " + label + " laid out");
    }

    /**
     * Depth-first walk that collects section lists and does not descend into them, so lists nested
     * inside a section are not collected.
     */
    private static List<RecyclerView> lists(View v, List<RecyclerView> into) {
        if (v instanceof RecyclerView && v.getId() == R.id.section_items)
            into.add((RecyclerView) v);
        else if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                lists(((ViewGroup) v).getChildAt(i), into);
        return into;
    }
}
