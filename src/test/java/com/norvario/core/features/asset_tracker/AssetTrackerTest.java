/*
 * Tests the asset tracker's list, add, edit, delete, share and location screens through the UI,
 * while checking what lands in its Room database. Seeding and reading go through db(work), which
 * runs DAO calls on a worker thread and waits for them. UI steps start with open(), which stores
 * the started App in the app field. The tap, menu, tick, shows and zip helpers read that field, so
 * open() must run first. tearDown stops the stub server and destroys the database instance after
 * each test.
 */
package com.norvario.core.features.asset_tracker;

import static com.norvario.core.features.blog.BlogFragmentTest.item;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.util.Base64;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.norvario.core.R;
import com.norvario.core.models.AssetTracker;
import com.norvario.core.models.AssetTrackerLocation;
import com.norvario.stubs.StubServer;
import com.norvario.testutil.App;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import org.joda.time.LocalDate;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/** The asset tracker against its real Room database (the hand-written *_Impl classes). */
@RunWith(RobolectricTestRunner.class)
public class AssetTrackerTest {

    private App app;

    @After
    public void tearDown() {
        StubServer.stop();
        AssetTrackerAppDatabase.destroyInstance();
    }

    /** Room refuses the main thread, so the test reaches the database off it, as the app does. */
    private static <T> T db(Callable<T> work) throws Exception {
        // get blocks until the work finishes and rethrows any failure wrapped in
        // ExecutionException; each call makes a new single-thread executor.
        return Executors.newSingleThreadExecutor().submit(work).get();
    }

    private static AssetTrackerAppDatabase db() {
        return AssetTrackerAppDatabase.getAppDatabase(RuntimeEnvironment.getApplication());
    }

    /**
     * Seeds one asset with a fixed amount of 80.0, a fixed purchase date, a photo path built from
     * the name, and a 4x4 PNG of the given color in Base64. Later tests expect these values back,
     * such as "80.00" in the edit form and the name-based photo path.
     */
    private static void asset(String name, String room, int color) throws Exception {
        AssetTracker a = new AssetTracker();
        a.setItemName(name);
        a.setRoomName(room);
        a.setItemAmount(80.0);
        a.setDate(new LocalDate(2020, 6, 1).toDate());
        a.setImageOneFilePath(name + "_asset_image_one.jpg");
        a.setImageOneBase64(Base64.encodeToString(png(color), Base64.DEFAULT));
        db(() -> { db().assetTrackerDAO().insert(a); return null; });
    }

    private static byte[] png(int color) {
        Bitmap b = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        // PNG ignores the 100 quality argument below.
        b.eraseColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        b.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    private static List<AssetTracker> stored() throws Exception {
        // Returns every stored row; tests that seed or add a single asset read it at index 0.
        return db(() -> db().assetTrackerDAO().getAll());
    }

    private App open() throws Exception {
        // Type "31" opens the asset list, and the result is also kept in app for the helpers.
        return app = App.start(App.menu(item("Assets", "31", "0", ""))).dismissDialogs().tap("Assets");
    }

    private void tap(View v) throws Exception {
        // Climbs from v to the nearest ancestor that has a click listener, since the listener may
        // sit on a row rather than on the given view. If no ancestor has one, the walk leaves the
        // view tree and the cast or call fails.
        while (!v.hasOnClickListeners())
            v = (View) v.getParent();
        v.performClick();
        app.settle();
    }

    private void menu(int id) throws Exception {
        ((Toolbar) app.activity().findViewById(R.id.toolbar)).getMenu().performIdentifierAction(id, 0);
        app.settle();
    }

    /**
     * Assumes the name's text view sits directly inside the row, whose assetCheckBox is then
     * clicked.
     */
    private void tick(String name) throws Exception {
        ((View) App.find(app.top(), name).getParent()).findViewById(R.id.assetCheckBox).performClick();
    }

    private boolean shows(int id) {
        // isShown is true only when the view and every ancestor are visible and the view is
        // attached to a window.
        return app.activity().findViewById(id).isShown();
    }

    @Test
    public void addSavesTheFormWithItsDateAndPhoto() throws Exception {
        open();
        assertTrue(shows(R.id.tv_empty_assets));
        app.activity().findViewById(R.id.asset_fab).performClick();
        app.settle().type("Item", "Oak Desk").type("Room", "Study").type("Purchase Amount", "249.5").type("Serial", "SN-1");
        tap(app.top().findViewById(R.id.et_purchase_date));
        // The date dialog is found by its fragment tag. The picker's month is zero-based, so 2
        // here becomes month 3 in the stored LocalDate checked below.
        DatePickerDialog picker = (DatePickerDialog) app.activity().getSupportFragmentManager().findFragmentByTag("date");
        picker.onDayOfMonthSelected(2021, 2, 5);
        tap(picker.getView().findViewById(com.wdullaer.materialdatetimepicker.R.id.mdtp_ok));
        app.tap("Image 1");
        app.tap("Camera");
        // The camera choice starts an activity for result, which the test answers with RESULT_OK
        // and a 4x4 bitmap under the "data" extra.
        ShadowActivity.IntentForResult asked = shadowOf(app.activity()).getNextStartedActivityForResult();
        Bitmap photo = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        shadowOf(app.activity()).receiveResult(asked.intent, Activity.RESULT_OK, new Intent().putExtra("data", photo));
        app.settle();
        assertTrue(App.find(app.top(), "March 5, 2021") != null);
        app.tap("Save");

        List<String> texts = app.texts();
        // A list row shows the amount as typed after "Value: $", so 249.5 appears with one
        // decimal.
        assertTrue(texts.toString(), texts.contains("Oak Desk") && texts.contains("Value: $249.5") && texts.contains("March 5, 2021"));
        assertFalse(shows(R.id.tv_empty_assets));
        AssetTracker a = stored().get(0);
        assertEquals("Study", a.getRoomName());
        assertEquals(new LocalDate(2021, 3, 5).toDate(), a.getDate());
        assertEquals("Oak Desk_asset_image_one.jpg", a.getImageOneFilePath());
        assertTrue(a.getImageOneBase64().length() > 0);
    }

    @Test
    public void aLoneDecimalPointIsRefusedOnAddAndKeepsTheAmountOnEdit() throws Exception {
        asset("Lamp", "Hall", Color.RED);
        open();
        app.activity().findViewById(R.id.asset_fab).performClick();
        app.settle().type("Item", "Oak Desk").type("Purchase Amount", ".").tap("Save");
        // A lone "." is refused on add with an "Invalid amount" error and nothing is saved: the
        // count stays at the one seeded Lamp.
        assertEquals("Invalid amount", String.valueOf(((EditText) app.top().findViewById(R.id.et_purchase_amount)).getError()));
        assertEquals(1, stored().size());
        app.tap("Close").tap("Lamp").tap("Edit");
        // On edit, the same "." leaves the seeded 80.0 amount in place while the room change is
        // still saved.
        app.type("Room", "Attic").type("Purchase Amount", ".").tap("Save");
        AssetTracker a = stored().get(0);
        assertEquals("Attic", a.getRoomName());
        assertEquals(80.0, a.getItemAmount(), 0);
    }

    @Test
    public void editPrefillsTheStoredAssetAndSaveUpdatesIt() throws Exception {
        asset("Lamp", "Hall", Color.RED);
        open();
        assertTrue(app.texts().toString(), app.texts().contains("Room: Hall"));
        app.tap("Lamp").tap("Edit");
        List<String> form = app.texts();
        // The expected strings pair each field's value with its label; the seeded 80.0 is filled
        // in with two decimals as 80.00.
        assertTrue(form.toString(), form.contains("[Hall | Room]") && form.contains("[80.00 | Purchase Amount]") && form.contains("June 1, 2020"));
        app.type("Room", "Attic").tap("Save");
        AssetTracker a = stored().get(0);
        assertEquals("Attic", a.getRoomName());
        assertEquals(new LocalDate(2020, 6, 1).toDate(), a.getDate());
        assertEquals("the photo keeps its name", "Lamp_asset_image_one.jpg", a.getImageOneFilePath());
        // Back on the row's menu, one Close leaves the list.
        app.tap("Close");
        // A top() equal to the activity's decor view means no dialog or pop-up remains above the
        // list.
        assertEquals(app.activity().getWindow().getDecorView(), app.top());
        assertTrue(app.texts().toString(), app.texts().contains("Room: Attic"));
    }

    @Test
    public void deleteAsksThenRemovesAndTheEmptyTextReturns() throws Exception {
        asset("Lamp", "Hall", Color.RED);
        open().tap("Lamp").tap("Delete");
        assertTrue(app.texts().contains("Delete this item?"));
        // Confirming empties the table, closes the dialogs and shows the empty text again.
        app.tap("Yes");
        assertTrue(stored().isEmpty());
        assertEquals(app.activity().getWindow().getDecorView(), app.top());
        assertTrue(shows(R.id.tv_empty_assets));
    }

    @Test
    public void shareZipsOnlyTheTickedAssetsAndSendsThemThroughTheFileProvider() throws Exception {
        asset("Lamp", "Hall", Color.RED);
        asset("Oak Desk", "Study", Color.BLUE);
        // Mounted external storage lets the share step write its zip.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        open();
        menu(R.id.menu_share);
        tick("Oak Desk");
        app.tap("Share");
        List<String> zip = zip();
        // The zip entry name encodes the space in "Oak Desk" as "+". The last element of zip() is
        // the text of saved_assets.txt, which must describe only the ticked asset.
        assertTrue(zip.toString(), zip.contains("Oak+Desk_asset_image_one.jpg") && zip.get(zip.size() - 1).contains("Asset name = Oak Desk"));
        assertFalse(zip.toString(), zip.get(zip.size() - 1).contains("Lamp"));

        // A row's Share: the earlier share's photo is not zipped again.
        app.back().tap("Lamp").tap("Share");
        tick("Lamp");
        app.tap("Share");
        zip = zip();
        // The second zip holds only Lamp's photo, so files from the earlier share are not carried
        // into it.
        assertTrue(zip.toString(), zip.contains("Lamp_asset_image_one.jpg") && !zip.contains("Oak+Desk_asset_image_one.jpg"));
    }

    @Test
    public void shareKeepsThePhotosOfAssetsOfOneNameAndSendsNothingWhenZippingFails() throws Exception {
        asset("Lamp", "Hall", Color.RED);
        asset("Lamp", "Attic", Color.BLUE);
        // Read-only external storage makes the zipping fail.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED_READ_ONLY);
        open();
        menu(R.id.menu_share);
        RecyclerView rows = app.top().findViewById(R.id.shareAssetMenu);
        // Ticks every row currently laid out in the share list.
        for (int i = 0; i < rows.getChildCount(); i++)
            rows.getChildAt(i).findViewById(R.id.assetCheckBox).performClick();
        app.tap("Share");
        // Drains every started intent, none of which may be a send.
        for (Intent started; (started = shadowOf(app.activity()).getNextStartedActivity()) != null; )
            assertNotEquals(Intent.ACTION_SEND, started.getAction());
        // The photos are still written to saved_assets_info, and two assets with one name keep
        // separate files: one under the plain name and one with a "1_" prefix.
        List<String> written = Arrays.asList(new File(app.activity().getExternalFilesDir(null), "saved_assets_info").list());
        assertTrue(written.toString(), written.contains("Lamp_asset_image_one.jpg") && written.contains("1_Lamp_asset_image_one.jpg"));
    }

    @Test
    public void aTickStaysWithItsAssetWhenTheShareListScrolls() throws Exception {
        // Seeds thirty rows with names only, enough for the share list to scroll.
        db(() -> {
            for (int i = 1; i <= 30; i++) {
                AssetTracker a = new AssetTracker();
                a.setItemName("Box " + i);
                db().assetTrackerDAO().insert(a);
            }
            return null;
        });
        open();
        menu(R.id.menu_share);
        tick("Box 1");
        app.scroll();
        RecyclerView rows = app.top().findViewById(R.id.shareAssetMenu);
        // After scrolling, no row now on screen may show a tick, so Box 1's tick has not followed
        // a recycled row view onto another asset.
        for (int i = 0; i < rows.getChildCount(); i++)
            assertFalse(((CompoundButton) rows.getChildAt(i).findViewById(R.id.assetCheckBox)).isChecked());
    }

    /** The sent zip read through its content URI: the entry names, then saved_assets.txt's text. */
    private List<String> zip() throws Exception {
        Intent sent = shadowOf(app.activity()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("application/zip", sent.getType());
        Uri uri = sent.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", uri.getScheme());
        List<String> names = new ArrayList<>();
        String text = null;
        // Reads the zip through the content resolver, so the FileProvider URI itself is exercised
        // rather than a file path.
        ZipInputStream in = new ZipInputStream(app.activity().getContentResolver().openInputStream(uri));
        for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
            names.add(e.getName());
            // The \A delimiter makes next() return the whole rest of the entry as one token.
            // ZipInputStream signals end of stream at the entry's end, so the text stops there; an
            // empty entry would make next() throw NoSuchElementException.
            if (e.getName().equals("saved_assets.txt"))
                text = new Scanner(in).useDelimiter("\\A").next();
        }
        // text stays null when there is no saved_assets.txt entry, and it is appended last either
        // way.
        names.add(text);
        return names;
    }

    @Test
    public void infoKeepsOneLocationAndShowsItAgain() throws Exception {
        open();
        menu(R.id.menu_info);
        app.type("Location", "Main House").type("Address", "1 Elm St").tap("Save");
        menu(R.id.menu_info);
        assertTrue(app.texts().toString(), app.texts().contains("[Main House | Location]"));
        app.type("Address", "2 Oak Ave").tap("Save");
        // Saving the info twice keeps a single location row, and that row holds the latest
        // address.
        List<AssetTrackerLocation> kept = db(() -> db().assetTrackerLocationDAO().getAllLocs());
        assertEquals(1, kept.size());
        assertEquals("2 Oak Ave", kept.get(0).getAddress());
        menu(R.id.menu_info);
        assertTrue(app.texts().toString(), app.texts().contains("[2 Oak Ave | Address]"));
    }
}
