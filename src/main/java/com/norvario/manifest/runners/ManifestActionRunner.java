/*
 * Turns manifest-driven menu entries into app actions. runFeature reads a FeatureObject's type
 * string and either hands it to a registered extension or opens the matching fragment, dialog,
 * external link or app. buildSubmenu lays out a Submenu's header, foobar strip and list or circle
 * grid, and each item's tap calls runFeature again. openDrawer builds a FeatureObject from the
 * manifest's drawer settings and routes menu-style types through the same runFeature path. One
 * shared instance is kept per process, and every getInstance call rebinds it to the passed
 * CoordinatorActivity, while the extension map and the debounce timestamp persist across those
 * rebinds.
 */
package com.norvario.manifest.runners;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.graphics.ColorUtils;
import androidx.core.widget.TextViewCompat;

import com.bumptech.glide.Glide;
import com.norvario.core.base.CoordinatorActivity;
import com.norvario.core.dialog.OCVDialog;
import com.norvario.core.error.OCVLog;
import com.norvario.core.features.asset_tracker.AssetTrackerFragment;
import com.norvario.core.features.blog.BlogFragment;
import com.norvario.core.features.calendar.CalendarFragment;
import com.norvario.core.features.contacts.ContactsFragment;
import com.norvario.core.features.eplan.EmergencyPlanFragment;
import com.norvario.core.features.faq.FAQFragment;
import com.norvario.core.features.form.FormFragment;
import com.norvario.core.features.gallery.GalleryFragment;
import com.norvario.core.features.gcalendar.GCalendarFragment;
import com.norvario.core.features.inmate_search.InmateSearchFragment;
import com.norvario.core.features.map.MapFragment;
import com.norvario.core.features.page.PageFragment;
import com.norvario.core.features.pdfviewer.PDFViewerFragment;
import com.norvario.core.features.push_3.PushHistoryFragment;
import com.norvario.core.features.qr_reader.QRReaderFragment;
import com.norvario.core.features.settings.SettingsFragment;
import com.norvario.core.features.weather.WeatherFragment;
import com.norvario.core.features.webview.WebviewFragment;
import com.norvario.core.features.whereami.WhereAmIFragment;
import com.norvario.core.features.youtube_playlist.YouTubePlaylistFragment;
import com.norvario.core.models.FeatureObject;
import com.norvario.core.models.enums.SexOffenderType;
import com.norvario.core.transactions.Delegate;
import com.norvario.core.transactions.ValueDelegate;
import com.norvario.core.utility.OCVArgs;
import com.norvario.core.utility.SerialPair;
import com.norvario.core.widget.CircleView;
import com.norvario.core.widget.DigestView;
import com.norvario.core.widget.ListBar;
import com.norvario.core.widget.Slider;
import com.norvario.core.widget.WeatherWidget;
import com.norvario.manifest.R;
import com.norvario.manifest.models.Extension;
import com.norvario.manifest.models.FoobarObject;
import com.norvario.manifest.models.Manifest;
import com.norvario.manifest.models.Submenu;

import java.util.HashMap;
import java.util.Map;

/**
 * Stateful singleton. Besides the activity reference it carries the extension registry and the
 * last-launch time used for debouncing. Both of these survive activity changes, because
 * getInstance only replaces mAct.
 */
public class ManifestActionRunner {

    /**
     * Created lazily by the first getInstance call and never set back to null by this class.
     */
    private static ManifestActionRunner instance = null;
    /**
     * Activity used as the context for every view, dialog, Glide request and coordinator call. It
     * is overwritten on each getInstance call, so a runner obtained earlier switches to whichever
     * activity asked last.
     */
    private CoordinatorActivity mAct;
    /**
     * Maps a feature type string to an Extension. A key present here takes priority over the
     * built-in switch in runFeature, and a later addExtension with the same key replaces the
     * earlier entry.
     */
    private Map<String, Extension> extensions;
    /**
     * Wall-clock milliseconds of the last built-in feature launch. It starts at 0, so the first
     * call always passes the 500 ms check in runFeature.
     */
    private long delay;

    /**
     * Private, so instances only come from getInstance; the runner starts with no extensions and a
     * zero timestamp.
     */
    private ManifestActionRunner() {
        this.extensions = new HashMap<>();
        this.delay = 0;
    }

    /**
     * Lazily creates the shared runner, then always rebinds it to the given activity before
     * returning it. The item delegates in buildSubmenu call getInstance(mAct) again, which keeps
     * the runner bound to the activity it already holds.
     */
    public static ManifestActionRunner getInstance(CoordinatorActivity activity) {
        if (instance == null)
            instance = new ManifestActionRunner();
        instance.mAct = activity;
        return instance;
    }

    /**
     * Builds a throwaway FeatureObject from the manifest's drawer settings and acts on its type.
     * Type "15" toggles the navigation drawer directly instead of building the Menu dialog that
     * runFeature would show. Types "25" and "34" go through runFeature to open a bottom-sheet
     * submenu. Any other type, or a manifest without drawer settings, does nothing.
     */
    public void openDrawer(Manifest manifest) {

        if(manifest.getDrawerObject() != null) {

            final FeatureObject feature = new FeatureObject();
            feature.setTitle(manifest.getDrawerObject().getDrawerTitle());
            feature.setType(manifest.getDrawerObject().getType());
            // The analytics name is left empty; neither bottom-sheet branch reachable from here
            // reads it.
            feature.setAnalyticsName("");
            feature.setSubtype(manifest.getDrawerObject().getSubtype());
            // The URL carries the submenu key that cases "25" and "34" look up in
            // manifest.getSubmenus().
            feature.setUrl(manifest.getDrawerObject().getUrl());

            switch (manifest.getDrawerObject().getType()) {
                case "15":
                    mAct.drawerCoordinator.toggleDrawer();
                    break;
                case "25":
                case "34":
                    runFeature(manifest, feature);
                    break;
            }
        }

    }

    /**
     * Wraps the whole dispatch in a Delegate so it can run at once or only after a PIN check, then
     * gates it behind a 500 ms debounce against the last built-in launch. Inside, a registered
     * extension for the type wins. Otherwise the type string selects one of the built-in
     * fragments, dialogs or intents, and the timestamp is updated afterwards. An unknown type
     * matches no case and does nothing, but it still refreshes the timestamp.
     */
    public void runFeature(Manifest manifest, FeatureObject feature) {
        Delegate delegate = new Delegate() {
            @SuppressLint("RtlHardcoded")
            @Override
            public void execute() {

                // Extension lookup comes first, so registering a key such as "2" replaces the
                // built-in Page behaviour. The extension's delegate only runs if it is a
                // ValueDelegate, which receives the feature; any other delegate is skipped. This
                // path never touches the debounce timestamp.
                if (extensions.containsKey(feature.getType())) {
                    if (extensions.get(feature.getType()).getDelegate() instanceof ValueDelegate)
                        ((ValueDelegate) extensions.get(feature.getType()).getDelegate()).execute(feature);
                } else {
                    // Switching on a null String throws NullPointerException in Java, so every
                    // FeatureObject reaching this point needs a type.
                    switch (feature.getType()) {
                        case "0":   //Blog
                            boolean showDates = false;
                            boolean bigCell = false;

                            // Subtypes set the cell style in pairs: 10/11 show dates with small
                            // cells, 14/15 show dates with big cells, and 16/17 hide dates with
                            // big cells. Any other subtype keeps both flags false. Within each
                            // pair, the odd value differs only in openToWebView below.
                            switch (feature.getSubtype()) {
                                case "10":
                                case "11":
                                    showDates = true;
                                    bigCell = false;
                                    break;
                                case "14":
                                case "15":
                                    showDates = true;
                                    bigCell = true;
                                    break;
                                case "16":
                                case "17":
                                    showDates = false;
                                    bigCell = true;
                                    break;
                            }
                            boolean openToWebView = false;
                            try {
                                // An odd subtype means items open in a web view. For example "11"
                                // gives 11 % 2 = 1, so true, while "16" gives 0, so false. A
                                // non-numeric subtype leaves the flag false and only logs.
                                openToWebView = (Integer.parseInt(feature.getSubtype()) % 2) != 0;
                            } catch (Exception ex) {
                                OCVLog.d("OCV - Parse Error", "Not a valid subtype");
                            }
                            // Bundles everything the blog screen reads, including the
                            // manifest-wide disclaimer and the feature's form fields, and pushes
                            // it through the fragment coordinator.
                            mAct.fragmentCoordinator.newFragment(BlogFragment.newInstance(mAct, new OCVArgs(
                                    new SerialPair("title", feature.getTitle()),
                                    new SerialPair("analyticsID", feature.getAnalyticsName()),
                                    new SerialPair("feed", feature.getUrl()),
                                    new SerialPair("showDates", showDates),
                                    new SerialPair("openToWebView", openToWebView),
                                    new SerialPair("bigCell", bigCell),
                                    new SerialPair("formDetailID", feature.getFormDetailID()),
                                    new SerialPair("blogDisclaimer", manifest.getBlogDisclaimer()),
                                    new SerialPair("formAutofillFieldID", feature.getFormAutofillFieldID())
                            )));
                            break;
                        case "1":   //Contacts
                            boolean hasSearch = false;
                            boolean popup911 = false;
                            try {
                                // Both flags come from the numeric subtype: an even value enables
                                // search, and a value above 1 enables the 911 popup. So "0" gives
                                // search only, "1" neither, "2" both and "3" popup only. If the
                                // first parse throws, both flags stay false.
                                hasSearch = (Integer.parseInt(feature.getSubtype()) % 2) == 0;
                                popup911 = Integer.parseInt(feature.getSubtype()) > 1;
                            } catch (Exception ex) {
                                OCVLog.d("OCV - Parse Error", "Not a valid subtype");
                            }
                            mAct.fragmentCoordinator.newFragment(ContactsFragment.newInstance(mAct, new OCVArgs(
                                    new SerialPair("title", feature.getTitle()),
                                    new SerialPair("analyticsID", feature.getAnalyticsName()),
                                    new SerialPair("feed", feature.getUrl()),
                                    new SerialPair("hasSearch", hasSearch),
                                    new SerialPair("911popup", popup911)
                            )));
                            break;
                        case "2":   //Page
                            mAct.fragmentCoordinator.newFragment(PageFragment.newInstance(mAct, new OCVArgs(
                                    new SerialPair("title", feature.getTitle()),
                                    new SerialPair("analyticsID", feature.getAnalyticsName()),
                                    new SerialPair("feed", feature.getUrl())
                            )));
                            break;
                        // Opens a dialog rather than a fragment, passing the subtype through
                        // unchanged for the dialog to interpret.
                        case "3":   //Social Media
                            OCVDialog.createSocialMediaDialog(mAct, new OCVArgs(
                                    new SerialPair("title", feature.getTitle()),
                                    new SerialPair("subtype", feature.getSubtype()),
                                    new SerialPair("feed", feature.getUrl())
                            ));
                            break;
                        case "4":   //Map
                            mAct.fragmentCoordinator.newFragment(MapFragment.newInstance(mAct, new OCVArgs(
                                    new SerialPair("title", feature.getTitle()),
                                    new SerialPair("analyticsID", feature.getAnalyticsName()),
                                    new SerialPair("feed", feature.getUrl())
                            )));
                            break;
                        // The form fragment receives the feature URL under the key "form" and gets
                        // no title.
                        case "5":   //Form
                            mAct.fragmentCoordinator.newFragment(FormFragment.newInstance(mAct, new OCVArgs(
                                    new SerialPair("analyticsID", feature.getAnalyticsName()),
                                    new SerialPair("form", feature.getUrl())
                            )));
                            break;
                        case "6":   //Webview
                            // Subtype "1" hands the URL to the transaction coordinator's openLink
                            // instead of the in-app web view; a null or any other subtype embeds
                            // the page. The null check comes first, so equals is never called on
                            // null.
                            if (feature.getSubtype() != null && feature.getSubtype().equals("1")) {
                                mAct.transactionCoordinator.openLink(feature.getUrl());
                            } else {
                                mAct.fragmentCoordinator.newFragment(WebviewFragment.newInstance(mAct, new OCVArgs(
                                        new SerialPair("title", feature.getTitle()),
                                        new SerialPair("analyticsID", feature.getAnalyticsName()),
                                        new SerialPair("link", feature.getUrl())
                                )));
                            }
                            break;
                        case "7":   //Where Am I
                            mAct.fragmentCoordinator.newFragment(WhereAmIFragment.newInstance(mAct, new OCVArgs(
                                    new SerialPair("title", feature.getTitle()),
                                    new SerialPair("analyticsID", feature.getAnalyticsName())
                            )));
                            break;
                        case "8":   //Alert History
                            // Which history screen opens depends on the pushVersion string
                            // resource. Exactly "2.1" reuses the blog fragment with the feed value
                            // "push"; any other value opens PushHistoryFragment. Both use a fixed
                            // title instead of the feature's title.
                            if (mAct.getResources().getString(R.string.pushVersion).equals("2.1"))
                                mAct.fragmentCoordinator.newFragment(BlogFragment.newInstance(mAct, new OCVArgs(
                                        new SerialPair("title", "Alert History"),
                                        new SerialPair("feed", "push")
                                )));
                            else
                                mAct.fragmentCoordinator.newFragment(PushHistoryFragment.newInstance(mAct, new OCVArgs(
                                        new SerialPair("title", "Alert History")
                                )));
                            break;
                        // Location comes from the manifest defaults rather than the feature, so
                        // every weather entry shows the same place.
                        case "9":   //Weather
                            mAct.fragmentCoordinator.newFragment(WeatherFragment.newInstance(mAct, new OCVArgs(
                                    new SerialPair("title", feature.getTitle()),
                                    new SerialPair("analyticsID", feature.getAnalyticsName()),
                                    new SerialPair("lat", manifest.getDefaultLat()),
                                    new SerialPair("lon", manifest.getDefaultLong()),
                                    new SerialPair("city", manifest.getWeatherCountyName())
                            )));
                            break;
                        case "10":   //Calendar
                            mAct.fragmentCoordinator.newFragment(GCalendarFragment.newInstance(mAct, new OCVArgs(
                                    new SerialPair("title", feature.getTitle()),
                                    new SerialPair("analyticsID", feature.getAnalyticsName()),
                                    new SerialPair("feed", feature.getUrl())
                            )));
                            break;
                        case "12":  //Help Slider
                            // Shows the Slider, built from the feature URL, inside a titled dialog
                            // instead of a fragment.
                            OCVDialog.createDialog(mAct, feature.getTitle(), new Slider(mAct, feature.getUrl(), true));
                            break;
                        case "13":  //Emergency Plan
                            // Only subtypes "0" to "3" are recognised, each mapping to the same
                            // integer; anything else leaves type at 0.
                            int type = 0;
                            switch (feature.getSubtype()) {
                                case "0":
                                    type = 0;
                                    break;
                                case "1":
                                    type = 1;
                                    break;
                                case "2":
                                    type = 2;
                                    break;
                                case "3":
                                    type = 3;
                                    break;
                            }
                            mAct.fragmentCoordinator.newFragment(EmergencyPlanFragment.newInstance(mAct, new OCVArgs(
                                    new SerialPair("title", feature.getTitle()),
                                    new SerialPair("analyticsID", feature.getAnalyticsName()),
                                    new SerialPair("feed", feature.getUrl()),
                                    new SerialPair("type", type)
                            )));
                            break;
                        case "14":  //Sex Offenders
                            // Defaults to OFFENDER_WATCH, so unrecognised subtypes behave like
                            // "4". The result goes to MapFragment under "type", so this feature
                            // reuses the map screen.
                            SexOffenderType sexOffenderType = SexOffenderType.OFFENDER_WATCH;
                            switch (feature.getSubtype()) {
                                case "0"://Alabama
                                    sexOffenderType = SexOffenderType.ALABAMA;
                                    break;
                                case "1"://Colorado
                                    sexOffenderType = SexOffenderType.COLORADO;
                                    break;
                                case "2"://Florida
                                    sexOffenderType = SexOffenderType.FLORIDA;
                                    break;
                                case "3"://Georgia
                                    sexOffenderType = SexOffenderType.GEORGIA;
                                    break;
                                case "4"://OffenderWatch
                                    sexOffenderType = SexOffenderType.OFFENDER_WATCH;
                                    break;
                            }
                            mAct.fragmentCoordinator.newFragment(MapFragment.newInstance(mAct, new OCVArgs(
                                    new SerialPair("title", feature.getTitle()),
                                    new SerialPair("analyticsID", feature.getAnalyticsName()),
                                    new SerialPair("feed", feature.getUrl()),
                                    new SerialPair("type", sexOffenderType)
                            )));
                            break;
                        // Builds a dialog body in a RelativeLayout. It holds a background
                        // ImageView stretched to the ScrollView's bottom, the ScrollView with the
                        // item list, and an optional footer image pinned to the bottom with the
                        // scroll area placed above it.
                        case "15":  //Menu
                            String menuID = feature.getUrl();
                            final Submenu submenu = manifest.getSubmenus().get(menuID);
                            RelativeLayout parentMenu = new RelativeLayout(mAct);
                            parentMenu.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
                            final ImageView background = new ImageView(mAct);
                            background.setScaleType(ImageView.ScaleType.CENTER_CROP);
                            // The background is added before the ScrollView, so it is drawn
                            // beneath the list.
                            parentMenu.addView(background);
                            // The solid color goes on the container, so it shows behind the
                            // background image wherever the image is missing or transparent.
                            if (!mAct.isNullOrEmpty(submenu.getBgHex())) {
                                parentMenu.setBackgroundColor(Color.parseColor(submenu.getBgHex()));
                            }
                            if (!mAct.isNullOrEmpty(submenu.getImageURL())) {
                                Glide.with(mAct)
                                        .load(submenu.getImageURL())
                                        .into(background);
                            }
                            if (!mAct.isNullOrEmpty(submenu.getImageAlpha())) {
                                try {
                                    // The alpha string is a 0–1 fraction scaled to the 0–255 image
                                    // alpha: "0.5" gives (int) 127.5 = 127. A parse failure is
                                    // logged and the image keeps its default alpha.
                                    background.setImageAlpha((int) (Double.parseDouble(submenu.getImageAlpha()) * 255));
                                } catch (Exception ex) {
                                    OCVLog.e("OCV - Error", "Submenu background alpha is not a valid float");
                                }
                            }
                            ScrollView scrollView = new ScrollView(mAct);
                            scrollView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
                            // A generated id is needed because the RelativeLayout rules below
                            // refer to the ScrollView by id.
                            scrollView.setId(View.generateViewId());
                            // The background's params are replaced after it was added, and the two
                            // ALIGN rules that follow go onto these new params. They stretch the
                            // image from the container's top to the ScrollView's bottom.
                            background.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
                            parentMenu.addView(scrollView);
                            ((RelativeLayout.LayoutParams) background.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_TOP);
                            ((RelativeLayout.LayoutParams) background.getLayoutParams()).addRule(RelativeLayout.ALIGN_BOTTOM, scrollView.getId());
                            // Unlike case "34", no orientation is set, so this LinearLayout keeps
                            // the default horizontal orientation for whatever buildSubmenu adds to
                            // it.
                            LinearLayout menu = new LinearLayout(mAct);
                            menu.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                            scrollView.addView(menu);

                            // The footer is optional. When present, it is pinned to the
                            // container's bottom and the ScrollView is placed ABOVE it, so a long
                            // list scrolls instead of covering the footer.
                            if (!mAct.isNullOrEmpty(submenu.getFooter())) {
                                ImageView footerBG = new ImageView(mAct);
                                footerBG.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
                                ((RelativeLayout.LayoutParams) footerBG.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                                footerBG.setScaleType(ImageView.ScaleType.CENTER);
                                footerBG.setId(View.generateViewId());
                                ((RelativeLayout.LayoutParams) scrollView.getLayoutParams()).addRule(RelativeLayout.ABOVE, footerBG.getId());

                                Glide.with(mAct)
                                        .load(submenu.getFooter())
                                        .into(footerBG);
                                parentMenu.addView(footerBG);
                            }

                            // With isDrawer false, each item tap dismisses the dialog before
                            // launching the chosen feature.
                            buildSubmenu(menu, manifest, submenu, false);

                            // The dialog is created only after the whole view tree is built and
                            // filled.
                            OCVDialog.createDialog(mAct, feature.getTitle(), parentMenu);
                            break;
                        case "16":  //Settings
                            mAct.fragmentCoordinator.newFragment(SettingsFragment.newInstance(mAct, new OCVArgs(
                                    new SerialPair("title", feature.getTitle()),
                                    new SerialPair("analyticsID", feature.getAnalyticsName()),
                                    new SerialPair("vertical", manifest.getVertical())
                            )));
                            break;
                        case "17":  //Digest
                            OCVDialog.createDialog(mAct, feature.getTitle(), new DigestView(mAct, feature.getUrl()));
                            break;
                        case "18":  //Share App
                            mAct.transactionCoordinator.shareApp();
                            break;
                        case "19":  //Generic App
                            // getAndroidURL holds a package name here. If an installed app answers
                            // to it, that app is launched in a new task. Otherwise the store
                            // details page for the package is opened through the market: scheme.
                            Intent launchIntent = mAct.getPackageManager().getLaunchIntentForPackage(feature.getAndroidURL());
                            if (launchIntent != null) {
                                launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);//null pointer check in case package name was not found
                                mAct.startActivity(launchIntent);
                            } else {
                                Intent play = new Intent(Intent.ACTION_VIEW);
                                play.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                play.setData(Uri.parse("market://details?id=" + feature.getAndroidURL()));
                                mAct.startActivity(play);
                            }
                            break;
                        case "22":  //Calendar
                            mAct.fragmentCoordinator.newFragment(CalendarFragment.newInstance(mAct, new OCVArgs(
                                    new SerialPair("title", feature.getTitle()),
                                    new SerialPair("analyticsID", feature.getAnalyticsName()),
                                    new SerialPair("feed", feature.getUrl())
                            )));
                            break;
                        // Same layout as the Menu case, with these differences: the ScrollView
                        // fills its parent and fades its edges over 20 dp, the list is vertical,
                        // items are centered through the extra buildSubmenu flag, and the footer
                        // has a fixed 100 dp height. The submenu is filled before the footer is
                        // attached.
                        case "34":  //Bottom Sheet
                            String menuID2 = feature.getUrl();
                            final Submenu submenu2 = manifest.getSubmenus().get(menuID2);
                            RelativeLayout parentMenu2 = new RelativeLayout(mAct);
                            parentMenu2.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
                            final ImageView background2 = new ImageView(mAct);
                            background2.setScaleType(ImageView.ScaleType.CENTER_CROP);
                            parentMenu2.addView(background2);
                            if (!mAct.isNullOrEmpty(submenu2.getBgHex())) {
                                parentMenu2.setBackgroundColor(Color.parseColor(submenu2.getBgHex()));
                            }
                            if (!mAct.isNullOrEmpty(submenu2.getImageURL())) {
                                Glide.with(mAct)
                                        .load(submenu2.getImageURL())
                                        .into(background2);
                            }
                            if (!mAct.isNullOrEmpty(submenu2.getImageAlpha())) {
                                try {
                                    background2.setImageAlpha((int) (Double.parseDouble(submenu2.getImageAlpha()) * 255));
                                } catch (Exception ex) {
                                    OCVLog.e("OCV - Error", "Submenu background alpha is not a valid float");
                                }
                            }
                            ScrollView scrollView2 = new ScrollView(mAct);
                            // Plain ViewGroup.LayoutParams are converted by RelativeLayout when
                            // the view is added. This is why the RelativeLayout.LayoutParams cast
                            // in the footer block succeeds.
                            scrollView2.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                            scrollView2.setId(View.generateViewId());
                            scrollView2.setVerticalFadingEdgeEnabled(true);
                            scrollView2.setFadingEdgeLength(mAct.getDP(20));
                            background2.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
                            parentMenu2.addView(scrollView2);
                            ((RelativeLayout.LayoutParams) background2.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_TOP);
                            ((RelativeLayout.LayoutParams) background2.getLayoutParams()).addRule(RelativeLayout.ALIGN_BOTTOM, scrollView2.getId());
                            LinearLayout menu2 = new LinearLayout(mAct);
                            menu2.setOrientation(LinearLayout.VERTICAL);
                            menu2.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                            scrollView2.addView(menu2);

                            // With centerText true, list labels are centered and each ListBar gets
                            // false as its last flag.
                            buildSubmenu(menu2, manifest, submenu2, false, true);

                            if (!mAct.isNullOrEmpty(submenu2.getFooter())) {
                                ImageView footerBG = new ImageView(mAct);
                                footerBG.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, mAct.getDP(100)));
                                ((RelativeLayout.LayoutParams) footerBG.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                                footerBG.setId(View.generateViewId());
                                ((RelativeLayout.LayoutParams) scrollView2.getLayoutParams()).addRule(RelativeLayout.ABOVE, footerBG.getId());

                                Glide.with(mAct)
                                        .load(submenu2.getFooter())
                                        .into(footerBG);
                                parentMenu2.addView(footerBG);
                            }

                            // Subtype "0" opens a full-screen bottom dialog with the feature's
                            // menu icon; any other subtype opens a standard bottom dialog. Here
                            // the title comes from the submenu, not from the feature.
                            if (feature.getSubtype().equals("0"))   //0 - full screen
                                OCVDialog.createBottomDialogFullScreen(mAct, submenu2.getTitle(), parentMenu2, ManifestResourceRunner.getInstance(mAct).getMenuIcon(feature.getImage()));
                            else
                                OCVDialog.createBottomDialog(mAct, submenu2.getTitle(), parentMenu2);
                            break;
                        // Same structure as the Menu case, but shown as a bottom dialog titled
                        // with the feature's title. This branch has no footer handling.
                        case "25":  //Bottom Sheet
                            String menuID3 = feature.getUrl();
                            final Submenu submenu3 = manifest.getSubmenus().get(menuID3);
                            RelativeLayout parentMenu3 = new RelativeLayout(mAct);
                            parentMenu3.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
                            final ImageView background3 = new ImageView(mAct);
                            background3.setScaleType(ImageView.ScaleType.CENTER_CROP);
                            parentMenu3.addView(background3);
                            if (!mAct.isNullOrEmpty(submenu3.getBgHex())) {
                                parentMenu3.setBackgroundColor(Color.parseColor(submenu3.getBgHex()));
                            }
                            if (!mAct.isNullOrEmpty(submenu3.getImageURL())) {
                                Glide.with(mAct)
                                        .load(submenu3.getImageURL())
                                        .into(background3);
                            }
                            if (!mAct.isNullOrEmpty(submenu3.getImageAlpha())) {
                                try {
                                    background3.setImageAlpha((int) (Double.parseDouble(submenu3.getImageAlpha()) * 255));
                                } catch (Exception ex) {
                                    OCVLog.e("OCV - Error", "Submenu background alpha is not a valid float");
                                }
                            }
                            ScrollView scrollView3 = new ScrollView(mAct);
                            scrollView3.setLayoutParams(new ViewGroup.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
                            scrollView3.setId(View.generateViewId());
                            background3.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
                            parentMenu3.addView(scrollView3);
                            ((RelativeLayout.LayoutParams) background3.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_TOP);
                            ((RelativeLayout.LayoutParams) background3.getLayoutParams()).addRule(RelativeLayout.ALIGN_BOTTOM, scrollView3.getId());
                            // As in the Menu case, this LinearLayout keeps the default horizontal
                            // orientation.
                            LinearLayout menu3 = new LinearLayout(mAct);
                            menu3.setLayoutParams(new ViewGroup.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
                            scrollView3.addView(menu3);

                            buildSubmenu(menu3, manifest, submenu3, false);

                            // Subtype "0" adds the feature's menu icon to the bottom dialog; other
                            // subtypes open it without one.
                            if (feature.getSubtype().equals("0"))
                                OCVDialog.createBottomDialog(mAct, feature.getTitle(), parentMenu3, ManifestResourceRunner.getInstance(mAct).getMenuIcon(feature.getImage()));
                            else
                                OCVDialog.createBottomDialog(mAct, feature.getTitle(), parentMenu3);
                            break;
                        case "26":  //Photo Gallery
                            mAct.fragmentCoordinator.newFragment(GalleryFragment.newInstance(mAct, new OCVArgs(
                                    new SerialPair("title", feature.getTitle()),
                                    new SerialPair("analyticsID", feature.getAnalyticsName()),
                                    new SerialPair("feed", feature.getUrl())
                            )));
                            break;
                        // Besides the feed, the search screen receives the form settings, the raw
                        // subtype and the manifest's API key.
                        case "30":  //Inmate Search
                            mAct.fragmentCoordinator.newFragment(InmateSearchFragment.newInstance(mAct, new OCVArgs(
                                            new SerialPair("title", feature.getTitle()),
                                            new SerialPair("analyticsID", feature.getAnalyticsName()),
                                            new SerialPair("feed", feature.getUrl()),
                                            new SerialPair("form", feature.getFormDetailID()),
                                            new SerialPair("formAutofillFieldId", feature.getFormAutofillFieldID()),
                                            new SerialPair("subtype", feature.getSubtype()),
                                            new SerialPair("apiKey", manifest.getxAPIKey())
                            )));
                            break;
                        case "33":  //PDF Viewer
                            mAct.fragmentCoordinator.newFragment(PDFViewerFragment.newInstance(mAct, new OCVArgs(
                                            new SerialPair("title", feature.getTitle()),
                                            new SerialPair("analyticsID", feature.getAnalyticsName()),
                                            new SerialPair("link", feature.getUrl())
                            )));
                            break;
                        case "31": //Asset Tracker
                            mAct.fragmentCoordinator.newFragment(AssetTrackerFragment.newInstance(mAct, new OCVArgs(
                                    new SerialPair("title", feature.getTitle()),
                                    new SerialPair("analyticsID", feature.getAnalyticsName())
                            )));
                            break;
                        case "35":  //FAQ
                            mAct.fragmentCoordinator.newFragment(FAQFragment.newInstance(mAct, new OCVArgs(
                                            new SerialPair("title", feature.getTitle()),
                                            new SerialPair("analyticsID", feature.getAnalyticsName()),
                                            new SerialPair("feed", feature.getUrl()),
                                            new SerialPair("subtype", feature.getSubtype())
                            )));
                            break;
                        // The subtype is passed unchanged under the key "internal".
                        case "38":  //QR Reader
                            mAct.fragmentCoordinator.newFragment(QRReaderFragment.newInstance(mAct, new OCVArgs(
                                    new SerialPair("title", feature.getTitle()),
                                    new SerialPair("analyticsID", feature.getAnalyticsName()),
                                    new SerialPair("internal", feature.getSubtype())
                            )));
                            break;
                        case "37":  //YouTubePlaylist
                            mAct.fragmentCoordinator.newFragment(YouTubePlaylistFragment.newInstance(mAct, new OCVArgs(
                                    new SerialPair("title", feature.getTitle()),
                                    new SerialPair("analyticsID", feature.getAnalyticsName()),
                                    new SerialPair("playlistId", feature.getUrl())
                            )));
                            break;
                    }
                    // The timestamp is taken after the built-in action starts, and the 500 ms gate
                    // on the next call compares against it.
                    delay = System.currentTimeMillis();
                }
            }
        };

        // Debounce: a call within 500 ms of the last built-in launch is dropped entirely, with no
        // PIN prompt. For example, with the last launch at 10,000 ms, a call at 10,300 ms gives
        // 300, which is not above 500, so nothing happens; at 10,600 ms it runs. Extension runs
        // never update delay, so they do not start a new window.
        if (System.currentTimeMillis() - delay > 500) {
            // A feature with a PIN id has its delegate handed to pinProtect instead of running it
            // here; without one, the delegate runs immediately.
            if (!mAct.isNullOrEmpty(feature.getPinID()))
                OCVDialog.pinProtect(mAct, feature.getPinID(), delegate);
            else
                delegate.execute();
        }

    }

    /**
     * Overload that keeps labels left-aligned, passing false for centerText.
     */
    public void buildSubmenu(final ViewGroup parent, Manifest manifest, Submenu submenu, boolean isDrawer) {
        buildSubmenu(parent, manifest, submenu, isDrawer, false);
    }

    /**
     * Fills parent in order with an optional header image, an optional foobar strip, and the item
     * container. Menu type "0" gives list rows with separators, and "1" or "2" give rows of up to
     * three CircleViews. Each item's tap calls runFeature on the shared runner with the same
     * manifest. Any other menu type adds nothing after the header and foobar.
     */
    @SuppressLint("RtlHardcoded")
    public void buildSubmenu(final ViewGroup parent, Manifest manifest, final Submenu submenu, boolean isDrawer, boolean centerText) {

        // The submenu color is applied to parent here as well, so callers that do not go through
        // runFeature, such as a drawer, also get it.
        if (!mAct.isNullOrEmpty(submenu.getBgHex()))
            parent.setBackgroundColor(Color.parseColor(submenu.getBgHex()));

        if (!mAct.isNullOrEmpty(submenu.getHeader())) {
            ImageView header = new ImageView(mAct);
            header.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // The header keeps its aspect ratio through adjustViewBounds and is capped at 100 dp
            // tall.
            header.setMaxHeight(mAct.getDP(100));
            header.setAdjustViewBounds(true);
            header.setId(View.generateViewId());
            Glide.with(mAct)
                    .load(submenu.getHeader())
                    .into(header);
            parent.addView(header);
        }

        if (submenu.getFoobar() != null) {
            // Inflated without a parent, so the XML root's layout params are not applied, and
            // parent.addView later gives it default ones.
            RelativeLayout foobarObj = (RelativeLayout) LayoutInflater.from(mAct).inflate(R.layout.foobar, null, false);

            FoobarObject foobar = submenu.getFoobar();

            // The background combines the hex color with an alpha fraction: alpha "0.8" gives
            // (int) 204.0 = 204 as the alpha channel.
            foobarObj.setBackgroundColor(ColorUtils.setAlphaComponent(Color.parseColor(foobar.getBackgroundColor()), (int) (Float.valueOf(foobar.getAlpha()) * 255)));
            TextView foobarTitle = (TextView) foobarObj.findViewById(R.id.foobar_title);
            TextView foobarSubTitle = (TextView) foobarObj.findViewById(R.id.foobar_subtitle);
            // The cases fall through. "0" or "zero" hides the text block and the title, then also
            // runs the "1"/"one" steps: hide the subtitle, stretch the title, and auto-size it
            // between 16 and 20 sp in 2 sp steps. Any other value leaves both lines visible.
            switch (foobar.getNumLines()) {
                case "0":
                case "zero":
                    foobarObj.findViewById(R.id.foobar_text).setVisibility(View.GONE);
                    foobarTitle.setVisibility(View.GONE);
                case "1":
                case "one":
                    foobarSubTitle.setVisibility(View.GONE);
                    foobarTitle.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                    TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(foobarTitle, 16, 20, 2, TypedValue.COMPLEX_UNIT_SP);
                default:
                    break;
            }
            foobarTitle.setText(foobar.getTopLineText());
            // An unparseable or null color is swallowed, so the layout's text color stays.
            try {
                foobarTitle.setTextColor(Color.parseColor(foobar.getTopLineTextColor()));
            } catch (Exception e) {
                //not a valid color
            }

            // The bold or normal style is applied only when an alignment is configured; without
            // one, the typeface is left untouched. Unknown alignment strings keep the layout's
            // gravity.
            if (foobar.getTopLineTextAlignment() != null) {
                foobarTitle.setTypeface(null, foobar.getTopLineFontStyle().equals("bold") ? Typeface.BOLD : Typeface.NORMAL);
                switch (foobar.getTopLineTextAlignment()) {
                    case "right":
                        foobarTitle.setGravity(Gravity.RIGHT);
                        break;
                    case "left":
                        foobarTitle.setGravity(Gravity.LEFT);
                        break;
                    case "center":
                        foobarTitle.setGravity(Gravity.CENTER);
                        break;
                    default:
                        break;
                }
            }
            foobarSubTitle.setText(foobar.getBottomLineText());
            try {
                foobarSubTitle.setTextColor(Color.parseColor(foobar.getBottomLineTextColor()));
            } catch (Exception e) {
                //not a valid color
            }
            if (foobar.getBottomLineTextAlignment() != null) {
                // The subtitle uses the light sans-serif family, made bold only when the style is
                // "bold".
                foobarSubTitle.setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL), foobar.getBottomLineFontStyle().equals("bold") ? Typeface.BOLD : Typeface.NORMAL);
                switch (foobar.getBottomLineTextAlignment()) {
                    case "right":
                        foobarSubTitle.setGravity(Gravity.RIGHT);
                        break;
                    case "left":
                        foobarSubTitle.setGravity(Gravity.LEFT);
                        break;
                    case "center":
                        foobarSubTitle.setGravity(Gravity.CENTER);
                        break;
                    default:
                        break;
                }
            }
            // The left slot accepts three keywords and treats any other value as an image URL for
            // Glide. "settings" opens Settings with empty arguments, "weather" adds a
            // WeatherWidget, and "menu" toggles the drawer. An empty value hides the icon but
            // keeps its space, because it is set INVISIBLE.
            ImageView foobarLeft = foobarObj.findViewById(R.id.foobar_left_icon);
            if (mAct.isNullOrEmpty(foobar.getLeftIcon())) {
                foobarLeft.setVisibility(View.INVISIBLE);
            } else {
                switch (foobar.getLeftIcon()) {
                    case "settings":
                        foobarLeft.setImageDrawable(mAct.getResources().getDrawable(R.drawable.settings));
                        foobarLeft.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                mAct.fragmentCoordinator.newFragment(SettingsFragment.newInstance(mAct, new OCVArgs()));
                            }
                        });
                        break;
                    case "weather":
                        WeatherWidget weatherWidget = new WeatherWidget(mAct, foobar.getBackgroundColor(), foobar.getTopLineTextColor(), true);
                        RelativeLayout.LayoutParams weatherParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, mAct.getDP(50));
                        weatherParams.setMargins(mAct.getDP(4), 0, mAct.getDP(4), 0);
                        weatherParams.addRule(RelativeLayout.ALIGN_PARENT_START);
                        weatherWidget.setLayoutParams(weatherParams);
                        foobarObj.addView(weatherWidget);
                        // The icon is made invisible rather than removed. The widget, aligned to
                        // the start edge, takes its visual place while the icon's space is still
                        // reserved.
                        foobarLeft.setVisibility(View.INVISIBLE);
                        break;
                    case "menu":
                        foobarLeft.setImageDrawable(mAct.getResources().getDrawable(R.drawable.menu));
                        foobarLeft.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                mAct.drawerCoordinator.toggleDrawer();
                            }
                        });
                        break;
                    default:
                        Glide.with(mAct)
                                .load(foobar.getLeftIcon())
                                .into(foobarLeft);
                        break;
                }
            }
            // The right slot mirrors the left one, except that keyword icons are tinted with the
            // top-line text color and the weather widget is 40 dp tall, right-aligned and
            // vertically centered.
            if (mAct.isNullOrEmpty(foobar.getRightIcon())) {
                foobarObj.findViewById(R.id.foobar_right_icon).setVisibility(View.INVISIBLE);
            } else {
                ImageView foobarRight = foobarObj.findViewById(R.id.foobar_right_icon);
                switch (foobar.getRightIcon()) {
                    case "settings":
                        foobarRight.setImageDrawable(mAct.getResources().getDrawable(R.drawable.settings));
                        foobarRight.setColorFilter(Color.parseColor(foobar.getTopLineTextColor()));
                        foobarRight.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                mAct.fragmentCoordinator.newFragment(SettingsFragment.newInstance(mAct, new OCVArgs()));
                            }
                        });
                        break;
                    case "weather":
                        WeatherWidget weatherWidget = new WeatherWidget(mAct, foobar.getBackgroundColor(), foobar.getTopLineTextColor(), true);
                        RelativeLayout.LayoutParams weatherParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, mAct.getDP(40));
                        weatherParams.setMargins(mAct.getDP(4), mAct.getDP(4), mAct.getDP(4), mAct.getDP(4));
                        weatherParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                        weatherParams.addRule(RelativeLayout.CENTER_VERTICAL);
                        weatherWidget.setLayoutParams(weatherParams);
                        foobarRight.setVisibility(View.INVISIBLE);
                        foobarObj.addView(weatherWidget);
                        break;
                    case "menu":
                        foobarRight.setImageDrawable(mAct.getResources().getDrawable(R.drawable.menu));
                        foobarRight.setColorFilter(Color.parseColor(foobar.getTopLineTextColor()));
                        foobarRight.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                mAct.drawerCoordinator.toggleDrawer();
                            }
                        });
                        break;
                    default:
                        Glide.with(mAct)
                                .load(foobar.getRightIcon())
                                .into(foobarRight);
                        break;
                }
            }
            // The center slot is GONE when empty, not INVISIBLE, so it takes no space. It supports
            // the settings and menu keywords or a URL, but has no weather option.
            if (mAct.isNullOrEmpty(foobar.getCenterIcon())) {
                foobarObj.findViewById(R.id.foobar_center_icon).setVisibility(View.GONE);
            } else {
                foobarObj.findViewById(R.id.foobar_center_icon).setVisibility(View.VISIBLE);
                ImageView foobarCenter = foobarObj.findViewById(R.id.foobar_center_icon);
                switch (foobar.getCenterIcon()) {
                    case "settings":
                        foobarCenter.setImageDrawable(mAct.getResources().getDrawable(R.drawable.settings));
                        foobarCenter.setColorFilter(Color.parseColor(foobar.getTopLineTextColor()));
                        foobarCenter.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                mAct.fragmentCoordinator.newFragment(SettingsFragment.newInstance(mAct, new OCVArgs()));
                            }
                        });
                        break;
                    case "menu":
                        foobarCenter.setImageDrawable(mAct.getResources().getDrawable(R.drawable.menu));
                        foobarCenter.setColorFilter(Color.parseColor(foobar.getTopLineTextColor()));
                        foobarCenter.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                mAct.drawerCoordinator.toggleDrawer();
                            }
                        });
                        break;
                    default:
                        Glide.with(mAct)
                                .load(foobar.getCenterIcon())
                                .into(foobarCenter);
                        break;
                }
            }
            // The foobar is added after the header and before the menu items, which fixes their
            // order inside parent.
            parent.addView(foobarObj);
        }
        switch (submenu.getMenuType()) {
            // List layout: one row per item, each followed by a 2 dp separator line.
            case "0":
                LinearLayout menuMenu = new LinearLayout(mAct);
                menuMenu.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                menuMenu.setOrientation(LinearLayout.VERTICAL);
                parent.addView(menuMenu);

                for (final FeatureObject feature : submenu.getItems()) {
                    // Icon source priority: a remote image URL first, then a named bundled icon
                    // resolved by ManifestResourceRunner, otherwise a text-only row. Both color
                    // arguments come from the submenu's text hex.
                    if (!mAct.isNullOrEmpty(feature.getImageURL())) {
                        menuMenu.addView(new ListBar(mAct, feature.getTitle(), feature.getImageURL(), submenu.getTextHex(), submenu.getTextHex(), new Delegate() {
                            @Override
                            public void execute() {
                                // Closes the surrounding container before launching: the dialog
                                // for dialog menus, the drawer for drawer menus.
                                if (!isDrawer)
                                    OCVDialog.dismiss();
                                else
                                    mAct.drawerCoordinator.toggleDrawer();
                                getInstance(mAct).runFeature(manifest, feature);
                            }
                        }, !centerText));
                    } else if (!mAct.isNullOrEmpty(feature.getImage())) {
                        // Both branches construct the same ListBar, because the last argument is
                        // !centerText in each.
                        if (centerText)
                            menuMenu.addView(new ListBar(mAct, feature.getTitle(), ManifestResourceRunner.getInstance(mAct).getMenuIcon(feature.getImage()), submenu.getTextHex(), submenu.getTextHex(), new Delegate() {
                                @Override
                                public void execute() {
                                    if (!isDrawer)
                                        OCVDialog.dismiss();
                                    else
                                        mAct.drawerCoordinator.toggleDrawer();
                                    getInstance(mAct).runFeature(manifest, feature);
                                }
                            }, !centerText));
                        else
                            menuMenu.addView(new ListBar(mAct, feature.getTitle(), ManifestResourceRunner.getInstance(mAct).getMenuIcon(feature.getImage()), submenu.getTextHex(), submenu.getTextHex(), new Delegate() {
                                @Override
                                public void execute() {
                                    if (!isDrawer)
                                        OCVDialog.dismiss();
                                    else
                                        mAct.drawerCoordinator.toggleDrawer();
                                    getInstance(mAct).runFeature(manifest, feature);
                                }
                            }, !centerText));
                    } else {
                        menuMenu.addView(new ListBar(mAct, feature.getTitle(), submenu.getTextHex(), submenu.getTextHex(), new Delegate() {
                            @Override
                            public void execute() {
                                if (!isDrawer)
                                    OCVDialog.dismiss();
                                else
                                    mAct.drawerCoordinator.toggleDrawer();
                                getInstance(mAct).runFeature(manifest, feature);
                            }
                        }, !centerText));
                    }
                    // The separator color falls back from the submenu's own hex to the manifest's
                    // type-0 separator hex, then to the primary color.
                    View line = new View(mAct);
                    line.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mAct.getDP(2)));
                    if (!mAct.isNullOrEmpty(submenu.getSeparatorHex()))
                        line.setBackgroundColor(Color.parseColor(submenu.getSeparatorHex()));
                    else if (!mAct.isNullOrEmpty(manifest.getType0SeparatorHex()))
                        line.setBackgroundColor(Color.parseColor(manifest.getType0SeparatorHex()));
                    else
                        line.setBackgroundColor(Color.parseColor(manifest.getPrimaryHex()));
                    menuMenu.addView(line);
                }
                // Centering runs after all rows exist, by finding list_item_text inside each
                // child. Separator lines have no such view and are skipped by the null check.
                if (centerText) {
                    for (int i = 0; i < menuMenu.getChildCount(); i++) {
                        View child = menuMenu.getChildAt(i);
                        if (child.findViewById(R.id.list_item_text) != null)
                            child.findViewById(R.id.list_item_text).setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                    }
                }

                break;
            // Grid layout: items fill rows of three weighted slots. Type "1" passes true as the
            // CircleView's last flag; type "2" passes false.
            case "2":
            case "1":
                LinearLayout menuMenu2 = new LinearLayout(mAct);
                menuMenu2.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                menuMenu2.setOrientation(LinearLayout.VERTICAL);
                parent.addView(menuMenu2);

                // counter counts the items in the current row. When it would reach 4, the full row
                // is attached, a fresh row is started and counter resets to 1. For example, 7
                // items give rows of 3, 3 and 1, and the last row is attached after the loop.
                int counter = 0;
                final LinearLayout finalCurrentRow = new LinearLayout(mAct);
                finalCurrentRow.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                finalCurrentRow.setGravity(Gravity.CENTER);
                finalCurrentRow.setOrientation(LinearLayout.HORIZONTAL);
                // Row height is set once, on the first layout pass: a third of parent's measured
                // height if that is at least 100 dp, otherwise exactly 100 dp. The listener
                // removes itself, so later layouts do not resize the row again.
                finalCurrentRow.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        finalCurrentRow.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        if ((parent.getMeasuredHeight() / 3) >= mAct.getDP(100)) {
                            LinearLayout.LayoutParams parentParams = (LinearLayout.LayoutParams) finalCurrentRow.getLayoutParams();
                            parentParams.height = parent.getMeasuredHeight() / 3;
                            finalCurrentRow.setLayoutParams(parentParams);
                            for (int i = 0; i < finalCurrentRow.getChildCount(); i++) {
                                View child = finalCurrentRow.getChildAt(i);
                                if (child instanceof CircleView) {
                                    View childLayout = child.findViewById(R.id.circle_constraint);
                                    ViewGroup.LayoutParams childParams = childLayout.getLayoutParams();
                                    // Circle diameter is the row height minus 1.2 times the label
                                    // height, capped at a third of parent's width. For example, a
                                    // 300 px row with a 50 px label gives 300 - 60 = 240; with
                                    // parent 600 px wide the cap is 200, so the diameter is 200.
                                    int maxSize = parentParams.height - (int) (child.findViewById(R.id.circle_text).getMeasuredHeight() * 1.2);
                                    childParams.width = childParams.height = Math.min(maxSize, parent.getMeasuredWidth() / 3);
                                }
                            }
                        } else {
                            // Shorter parents get a 100 dp row, and the circles are sized with the
                            // same formula against that height.
                            LinearLayout.LayoutParams parentParams = (LinearLayout.LayoutParams) finalCurrentRow.getLayoutParams();
                            parentParams.height = mAct.getDP(100);
                            finalCurrentRow.setLayoutParams(parentParams);
                            for (int i = 0; i < finalCurrentRow.getChildCount(); i++) {
                                View child = finalCurrentRow.getChildAt(i);
                                if (child instanceof CircleView) {
                                    View childLayout = child.findViewById(R.id.circle_constraint);
                                    ViewGroup.LayoutParams childParams = childLayout.getLayoutParams();
                                    int maxSize = parentParams.height - (int) (child.findViewById(R.id.circle_text).getMeasuredHeight() * 1.2);
                                    childParams.width = childParams.height = Math.min(maxSize, parent.getMeasuredWidth() / 3);
                                }
                            }
                        }
                    }
                });
                // With weight sum 3 and each circle at width 0 and weight 1, every slot takes a
                // third of the row. A short last row keeps its items at one third each, centered
                // by gravity.
                finalCurrentRow.setWeightSum(3);
                // currentRow is reassigned for each new row. The final copies exist because the
                // anonymous layout listeners need effectively final references.
                LinearLayout currentRow = finalCurrentRow;

                for (final FeatureObject object : submenu.getItems()) {
                    counter++;
                    //create new row
                    if (counter > 3) {
                        menuMenu2.addView(currentRow);
                        // Each new row gets its own self-removing layout listener with the same
                        // sizing rule as the first row.
                        final LinearLayout finalCurrentRow2 = new LinearLayout(mAct);
                        finalCurrentRow2.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                        finalCurrentRow2.setOrientation(LinearLayout.HORIZONTAL);
                        finalCurrentRow2.setWeightSum(3);
                        finalCurrentRow2.setGravity(Gravity.CENTER);
                        finalCurrentRow2.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                            @Override
                            public void onGlobalLayout() {
                                finalCurrentRow2.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                if ((parent.getMeasuredHeight() / 3) >= mAct.getDP(100)) {
                                    finalCurrentRow2.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                    LinearLayout.LayoutParams parentParams = (LinearLayout.LayoutParams) finalCurrentRow2.getLayoutParams();
                                    parentParams.height = parent.getMeasuredHeight() / 3;
                                    finalCurrentRow2.setLayoutParams(parentParams);
                                    for (int i = 0; i < finalCurrentRow2.getChildCount(); i++) {
                                        View child = finalCurrentRow2.getChildAt(i);
                                        if (child instanceof CircleView) {
                                            View childLayout = child.findViewById(R.id.circle_constraint);
                                            ViewGroup.LayoutParams childParams = childLayout.getLayoutParams();
                                            int maxSize = parentParams.height - (int) (child.findViewById(R.id.circle_text).getMeasuredHeight() * 1.2);
                                            childParams.width = childParams.height = Math.min(maxSize, parent.getMeasuredWidth() / 3);
                                        }
                                    }
                                } else {
                                    LinearLayout.LayoutParams parentParams = (LinearLayout.LayoutParams) finalCurrentRow2.getLayoutParams();
                                    parentParams.height = mAct.getDP(100);
                                    finalCurrentRow2.setLayoutParams(parentParams);
                                    for (int i = 0; i < finalCurrentRow2.getChildCount(); i++) {
                                        View child = finalCurrentRow2.getChildAt(i);
                                        if (child instanceof CircleView) {
                                            View childLayout = child.findViewById(R.id.circle_constraint);
                                            ViewGroup.LayoutParams childParams = childLayout.getLayoutParams();
                                            int maxSize = parentParams.height - (int) (child.findViewById(R.id.circle_text).getMeasuredHeight() * 1.2);
                                            childParams.width = childParams.height = Math.min(maxSize, parent.getMeasuredWidth() / 3);
                                        }
                                    }
                                }
                            }
                        });
                        currentRow = finalCurrentRow2;
                        counter = 1;
                    }

                    // This is true on every pass, because the reset above keeps counter at 3 or
                    // below here.
                    if (counter <= 3) {
                        CircleView circle = null;
                        // Without a named bundled icon, the circle loads the item's image URL;
                        // otherwise it uses the icon resolved by ManifestResourceRunner. The text
                        // color falls back to the manifest's button color.
                        if (mAct.isNullOrEmpty(object.getImage()))
                            circle = new CircleView(mAct, object.getTitle(), manifest.getButtonHex(), mAct.isNullOrEmpty(object.getTextHex()) ? manifest.getButtonHex() : object.getTextHex(), object.getImageURL(), new Delegate() {
                                @Override
                                public void execute() {
                                    // Unlike list items, the feature is launched first and the
                                    // dialog dismissed afterwards, and drawer grids do not toggle
                                    // the drawer.
                                    getInstance(mAct).runFeature(manifest, object);
                                    if (!isDrawer)
                                        OCVDialog.dismiss();
                                }
                            }, submenu.getMenuType().equals("1"));
                        else
                            circle = new CircleView(mAct, object.getTitle(), manifest.getButtonHex(), mAct.isNullOrEmpty(object.getTextHex()) ? manifest.getButtonHex() : object.getTextHex(), ManifestResourceRunner.getInstance(mAct).getMenuIcon(object.getImage()), new Delegate() {
                                @Override
                                public void execute() {
                                    getInstance(mAct).runFeature(manifest, object);
                                    if (!isDrawer)
                                        OCVDialog.dismiss();
                                }
                            }, submenu.getMenuType().equals("1"));
                        circle.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
                        currentRow.addView(circle);

                    }
                }
                // Attaches the last, possibly partial row; with zero items, this still adds the
                // empty first row.
                menuMenu2.addView(currentRow);
                break;
            default:
                break;
        }
    }

    /**
     * Registers or replaces the handler for extension.getKey(). Every later runFeature call on the
     * shared instance checks this map before its built-in cases.
     */
    public void addExtension(Extension extension) {
        extensions.put(extension.getKey(), extension);
    }
}
