/*
 * Runs the app's link-opening and viewer menu items end to end in Robolectric. It covers an in-app
 * web view with its share and browser actions, outside links, a camera-gated QR reader, a PDF
 * download with rendered pages, a searchable video playlist, sharing the app, and opening another
 * app or its store page. Each test starts the app with a menu built from JSON items and taps an
 * item. It then checks either the fragment on top of the coordinator's stack or the intents the
 * activity started, read one at a time through Robolectric's shadow.
 */
package com.norvario.core.features;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.webkit.WebView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.norvario.core.R;
import com.norvario.core.features.pdfviewer.PDFViewerFragment;
import com.norvario.core.features.qr_reader.QRReaderFragment;
import com.norvario.core.features.webview.WebviewFragment;
import com.norvario.stubs.StubServer;
import com.norvario.testutil.App;
import com.norvario.testutil.Pdf;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import de.evtevio.scanner.ScannerView;

/** Web view, outside links, QR reader, PDF viewer, YouTube playlist, and sharing or opening apps. */
@RunWith(RobolectricTestRunner.class)
public class LinksAndViewersTest {

    @After
    public void stopServer() {
        StubServer.stop();
    }

    /**
     * Builds one menu item as JSON by plain concatenation; values are not escaped, so they must
     * hold no double quote or backslash.
     */
    private static String item(String title, String type, String subtype, String url) {
        return "{\"title\":\"" + title + "\",\"type\":\"" + type + "\",\"subtype\":\"" + subtype + "\",\"url\":\"" + url + "\"}";
    }

    /**
     * Gives the fragment last pushed on the activity's fragment coordinator, read with peek so the
     * stack is left as it was.
     */
    private static Fragment front(App app) {
        return app.activity().fragmentCoordinator.getFragStack().peek();
    }

    /**
     * Removes a started intent from Robolectric's record and returns it, or null when none is
     * left.
     */
    private static Intent started(App app) {
        return shadowOf(app.activity()).getNextStartedActivity();
    }

    @Test
    public void webViewLoadsTheLinkInsideAndSharesIt() throws Exception {
        // Both items are type "6". Subtype "0" keeps the link inside the app, while subtype "1"
        // sends the scheme-less link outside, where the test expects an http scheme to be added.
        App app = App.start(App.menu(item("Town Site", "6", "0", "https://apps.vendor.example/site"),
                item("Outside", "6", "1", "apps.vendor.example/out"))).dismissDialogs();
        app.tap("Town Site");
        assertTrue(front(app) instanceof WebviewFragment);
        WebView web = front(app).getView().findViewById(R.id.webview);
        assertEquals("https://apps.vendor.example/site", shadowOf(web).getLastLoadedUrl());
        assertTrue(web.getSettings().getJavaScriptEnabled() && web.getSettings().getDomStorageEnabled());

        Toolbar toolbar = app.activity().findViewById(R.id.toolbar);
        toolbar.getMenu().performIdentifierAction(R.id.menu_webview_share, 0);
        // The share action starts a chooser, so the real send intent, which carries the page
        // address as EXTRA_TEXT, sits in its EXTRA_INTENT extra.
        Intent share = started(app).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("https://apps.vendor.example/site", share.getStringExtra(Intent.EXTRA_TEXT));
        toolbar.getMenu().performIdentifierAction(R.id.menu_webview_open_browser, 0);
        assertEquals("https://apps.vendor.example/site", started(app).getDataString());

        // Back leaves the web view so the second menu row can be tapped.
        app.back().tap("Outside");
        Intent outside = started(app);
        assertEquals(Intent.ACTION_VIEW, outside.getAction());
        assertEquals("http://apps.vendor.example/out", outside.getDataString());
    }

    @Test
    public void qrReaderAsksForTheCameraDecodesAndOpensTheResult() throws Exception {
        App app = App.start(App.menu(item("Scan", "38", "1", ""))).dismissDialogs();
        app.tap("Scan");
        QRReaderFragment reader = (QRReaderFragment) front(app);
        Application application = RuntimeEnvironment.getApplication();
        // The shadow grant makes permission checks report CAMERA as held. The callback then hands
        // the activity a granted result for request code 37.
        shadowOf(application).grantPermissions(Manifest.permission.CAMERA);
        app.activity().onRequestPermissionsResult(37, new String[]{Manifest.permission.CAMERA},
                new int[]{PackageManager.PERMISSION_GRANTED});

        // Draws the encoded address into a 200 by 200 bitmap one pixel at a time: set matrix cells
        // become black and the rest white, with x as the column and y as the row.
        BitMatrix matrix = new QRCodeWriter().encode("https://apps.vendor.example/qr", BarcodeFormat.QR_CODE, 200, 200);
        Bitmap picture = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 200; x++)
            for (int y = 0; y < 200; y++)
                picture.setPixel(x, y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
        ScannerView scanner = reader.getView().findViewById(R.id.scanner);
        // showFrame's future yields the decoded text; get waits at most 10 seconds and throws
        // TimeoutException rather than hanging the test.
        assertEquals("https://apps.vendor.example/qr", scanner.showFrame(picture).get(10, TimeUnit.SECONDS));
        app.settle();

        // The decoded address is expected to open in the in-app web view.
        assertTrue(front(app) instanceof WebviewFragment);
        WebView web = front(app).getView().findViewById(R.id.webview);
        assertEquals("https://apps.vendor.example/qr", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    @Config(shadows = {Pdf.ShadowPdfRenderer.class, Pdf.ShadowPage.class})
    public void pdfViewerDownloadsTheDocumentAndListsItsPages() throws Exception {
        App app = App.start(App.menu(item("Guide", "33", "0", "https://cdn.example/files/guide.pdf"))).dismissDialogs();
        app.tap("Guide");
        assertTrue(front(app) instanceof PDFViewerFragment);
        assertTrue(app.texts().contains("Guide"));
        // The cache name is "pdf_" plus the hex of the URL's String.hashCode; toHexString prints a
        // negative hash as eight two's-complement digits with no minus sign. Matching the byte
        // length of the fixture at the URL's host and path under test resources shows the whole
        // file was saved.
        File cached = new File(app.activity().getCacheDir(), "pdf_" + Integer.toHexString("https://cdn.example/files/guide.pdf".hashCode()) + ".pdf");
        assertEquals(new File("src/test/resources/data/cdn.example/files/guide.pdf").length(), cached.length());
        androidx.recyclerview.widget.RecyclerView pages = app.activity().findViewById(R.id.pdf_pages);
        assertEquals("the guide's one page", 1, pages.getAdapter().getItemCount());
        android.graphics.drawable.Drawable page = ((android.widget.ImageView) pages.getChildAt(0)).getDrawable();
        // The Pdf shadows named in @Config supply the renderer and page, so the width-to-height
        // ratio checked here comes from them.
        assertEquals("drawn at the page's 200x100 shape", page.getIntrinsicWidth() / 2, page.getIntrinsicHeight());
    }

    @Test
    public void youTubePlaylistListsSearchesAndOpensVideos() throws Exception {
        App app = App.start(App.menu(item("Videos", "37", "0", "PL1"))).dismissDialogs();
        app.tap("Videos");
        assertTrue(app.texts().toString(), app.texts().contains("Council meeting") && app.texts().contains("Parade"));
        // The playlist id comes from the item's url field. String.valueOf turns a request without
        // a query into "null", so endsWith is never called on null.
        assertTrue(StubServer.requests().stream().anyMatch(r -> String.valueOf(r.query).endsWith("&playlistId=PL1")));

        android.widget.EditText search = app.activity().findViewById(R.id.foobar_search);
        search.requestFocus();
        android.widget.PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        androidx.recyclerview.widget.RecyclerView results = popup.getContentView().findViewById(R.id.search_list);
        // A RecyclerView adds child views only when laid out, so the list is measured and laid out
        // by hand. A raw 500 used as a MeasureSpec has zero mode bits, meaning UNSPECIFIED, with
        // size 500.
        results.measure(500, 500);
        results.layout(0, 0, 500, 500);
        assertEquals("the pop-up list shows every video once the search data came", 2, results.getChildCount());
        app.type("", "march");
        // Typing a filter shrinks the adapter to the one matching video.
        assertEquals(1, results.getAdapter().getItemCount());

        app.tap("Council meeting");
        // Tapping a row starts a view intent for that video's watch address.
        assertEquals("http://www.youtube.com/watch?v=vid1", started(app).getDataString());
    }

    @Test
    public void aPlaylistThatCantBeHadEndsTheSearchDownload() throws Exception {
        // While the flag from App.outage is true, requests to that address are expected to fail.
        // It is set before start so the playlist download never succeeds.
        AtomicBoolean down = App.outage("https://www.googleapis.com/youtube/v3/playlistItems");
        down.set(true);
        App app = App.start(App.menu(item("Videos", "37", "0", "PL1"))).dismissDialogs();
        app.tap("Videos");
        app.activity().findViewById(R.id.foobar_search).requestFocus();
        app.settle();
        down.set(false);
        android.widget.PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // The downloading indicator in the search pop-up must be hidden once the failed download
        // ends.
        assertEquals(View.GONE, popup.getContentView().findViewById(R.id.search_downloading).getVisibility());
    }

    @Test
    public void sharesTheAppAndOpensAnotherAppOrItsStorePage() throws Exception {
        // Type "18" shares the app; type "19" names another app by its package in androidURL.
        App app = App.start(App.menu(item("Share", "18", "0", ""),
                "{\"title\":\"Parks\",\"type\":\"19\",\"subtype\":\"0\",\"url\":\"\",\"androidURL\":\"org.parks.app\"}")).dismissDialogs();
        app.tap("Share");
        Intent share = started(app);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The share text must carry the share address built from the app_id string resource.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("https://apps.appshare.example/share/" + app.activity().getString(R.string.app_id)));

        app.tap("Parks");
        // While the package is not installed, the tap opens its store details page by package id.
        assertEquals("market://details?id=org.parks.app", started(app).getDataString());

        // Registering a MAIN/LAUNCHER activity for the package lets
        // PackageManager.getLaunchIntentForPackage resolve it. The next tap must then launch that
        // app instead of the store.
        ComponentName main = new ComponentName("org.parks.app", "org.parks.app.Main");
        shadowOf(app.activity().getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.activity().getPackageManager()).addIntentFilterForActivity(main, launcher);
        Thread.sleep(600);
        app.tap("Parks");
        Intent launch = started(app);
        assertNotNull(launch);
        assertEquals("org.parks.app", launch.getComponent().getPackageName());
    }
}
