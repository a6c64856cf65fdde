/*
 * Turns a downloaded app manifest into the home screen's view hierarchy. The public build stores
 * the activity, root layout and finish callback, then starts ManifestParser on the feed named by a
 * string resource. Its callback caches the first result and passes it to the private build, or
 * falls back to the cached copy on error. The private build walks the manifest's ordered layout
 * keys and creates one view per key, with a registered extension winning over the built-in kinds.
 * Each view is appended through addView, first into the top container and, once section1 is
 * placed, into the bottom one, after which the features and finish callback are handed over.
 */
package com.norvario.manifest.builders;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.graphics.ColorUtils;
import androidx.core.widget.TextViewCompat;

import com.bumptech.glide.Glide;
import com.norvario.core.base.CoordinatorActivity;
import com.norvario.core.dialog.OCVDialog;
import com.norvario.core.error.OCVLog;
import com.norvario.core.features.push_2.TickerTape;
import com.norvario.core.features.settings.SettingsFragment;
import com.norvario.core.models.FeatureObject;
import com.norvario.core.transactions.Delegate;
import com.norvario.core.transactions.ReturnDelegate;
import com.norvario.core.utility.OCVArgs;
import com.norvario.core.widget.CircleView;
import com.norvario.core.widget.DrawerView;
import com.norvario.core.widget.HorizontalBlogView;
import com.norvario.core.widget.Slider;
import com.norvario.core.widget.WeatherWidget;
import com.norvario.manifest.ManifestFragment;
import com.norvario.manifest.ManifestParser;
import com.norvario.manifest.R;
import com.norvario.manifest.models.CollectionObject;
import com.norvario.manifest.models.Extension;
import com.norvario.manifest.models.FoobarObject;
import com.norvario.manifest.models.ImageObject;
import com.norvario.manifest.models.LabelObject;
import com.norvario.manifest.models.LineObject;
import com.norvario.manifest.models.Manifest;
import com.norvario.manifest.models.ManifestObject;
import com.norvario.manifest.models.SliderObject;
import com.norvario.manifest.models.SliderOverlayObject;
import com.norvario.manifest.models.Submenu;
import com.norvario.manifest.runners.ManifestActionRunner;
import com.norvario.manifest.runners.ManifestResourceRunner;

import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import net.steamcrafted.materialiconlib.MaterialDrawableBuilder;
import net.steamcrafted.materialiconlib.MaterialIconView;

/**
 * Holds one manifest at a time together with the containers it fills. The public build with the
 * fragment and activity must run first, because rebuild and the private build read the activity,
 * containers and finish callback it stores.
 */
public class ManifestBuilder {

    /**
     * Activity that supplies preferences, the app colour and theme, the coordinators, dp
     * conversion and the isNullOrEmpty and isLightColor helpers used throughout the build.
     */
    private CoordinatorActivity mAct;
    /**
     * Root layout holding the manifest_top, manifest_bottom and manifest_fill containers; rebuild
     * replaces it with a new root before building again.
     */
    private ConstraintLayout root;
    /**
     * Receives every view added before section1 has been placed, while bot receives the views
     * added after it; the private build empties both at its start.
     */
    private LinearLayout top;
    private LinearLayout bot;
    /**
     * Last manifest handed to the private build, including a null one. rebuild builds it again,
     * and while it is non-null any further parse result is sent down the error path.
     */
    public Manifest manifest;
    /**
     * Set just before the activity is recreated for a new colour. While it is true, parse results
     * are rejected, and the error path clears it again.
     */
    private boolean building = false;
    /**
     * Runs once after every layout item has been built and the features have been handed to the
     * activity; it is not reached when the build stops for a recreate or a null manifest.
     */
    private Delegate onFinish;
    private ManifestFragment manifestFrag;
    /**
     * Custom item builders keyed by layout name. They are looked up before the built-in switch, so
     * an extension registered as "slider" replaces the built-in slider.
     */
    private HashMap<String,Extension> extensions = new HashMap<>();
    /**
     * Start time of the item currently being built, reset for each item so the log line at the end
     * of the loop reports that item alone.
     */
    private long startTime;
    /**
     * Most recent view for each layout key, filled by addView and by the section1 branch. A key
     * that appears twice keeps only the later view.
     */
    private Map<String, View> layoutViews = new HashMap<>();

    /**
     * Returns the view last built for a layout key such as "slider" or "toolbar". It gives null
     * when that key was not in the layout or has not been built yet.
     */
    public View get(String key){
        return layoutViews.get(key);
    }

    /**
     * Points the builder at a new root and its top and bottom containers, then builds the stored
     * manifest again without parsing. It relies on an earlier public build call for the activity
     * and finish callback. With no stored manifest it returns without touching the views.
     */
    public void rebuild(ConstraintLayout root){
        this.root = root;
        this.top = root.findViewById(R.id.manifest_top);
        this.bot = root.findViewById(R.id.manifest_bottom);
        build(manifest);
    }

    /**
     * Builds every view for one manifest, in this order: clear the three containers, then store
     * and compare the primary colour, possibly recreating the activity and stopping. Next come the
     * status bar, beta overlay and default location, then the items in layout order. Last, the
     * features are published and onFinish runs, followed by stopLoading.
     */
    @SuppressLint("RtlHardcoded")
    private void build(Manifest manifest){
        // Stored before the null check, so a null manifest also clears the stored one, and a later
        // rebuild then does nothing.
        this.manifest = manifest;
        if(manifest == null){
            return;
        }
        // Copied into a new Vector, so inserting the toolbar key below leaves the manifest's own
        // layout list unchanged.
        Vector<String> layout = new Vector<>(manifest.getLayout());
        // Old views are removed from all three containers before anything is added, so building
        // again does not stack a second copy of the screen.
        top.removeAllViews();
        bot.removeAllViews();
        ViewGroup fill = root.findViewById(R.id.manifest_fill);
        fill.removeAllViews();
        // The primary hex goes into preferences before the colour comparison, so it is saved even
        // when the build stops for a recreate.
        mAct.getPreferences().edit().putString("primary", manifest.getPrimaryHex()).apply();
        // True when the activity's current app colour already equals the manifest's primary
        // colour, meaning the theme needs no change. For example, an appColor equal to
        // parseColor("#1E88E5") with primary "#1E88E5" lets the build go on.
        boolean hasRecreated = CoordinatorActivity.appColor == Color.parseColor(manifest.getPrimaryHex());
        mAct.setAppColor(Color.parseColor(manifest.getPrimaryHex()));
        // A changed app colour needs a new theme, so the activity is recreated and the build stops here
        if(!hasRecreated){
            // building is raised before recreate, so a parse result delivered to this instance
            // afterwards goes to the error path instead of starting a second build. The
            // "recreated" preference records that this recreate happened.
            building = true;
            mAct.setTheme();
            mAct.getPreferences().edit().putBoolean("recreated", true).apply();
            mAct.recreate();
            return;
        }
        else{
            // Cleared when no recreate is needed, so the flag only ever describes the latest
            // build.
            mAct.getPreferences().edit().putBoolean("recreated", false).apply();
        }
        LayoutInflater inflater = LayoutInflater.from(mAct);
        // The status bar colour changes only when the manifest gives one; otherwise the activity
        // keeps its current colour.
        if(!mAct.isNullOrEmpty(manifest.getStatusBarBackgroundHex())){
            mAct.setStatusBarColor(Color.parseColor(manifest.getStatusBarBackgroundHex()));
        }

        // A beta manifest gets a full-screen popup over the root showing the test_version layout.
        // The popup is neither focusable nor touchable, so touches pass through to the screen
        // beneath it.
        if(manifest.getBeta() != null){
            final PopupWindow window = new PopupWindow(mAct);
            window.setBackgroundDrawable(null);
            window.setContentView(inflater.inflate(R.layout.test_version, null, false));
            window.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            window.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
            window.setFocusable(false);
            window.setTouchable(false);
            window.showAtLocation(root, Gravity.CENTER, 0, 0);
            window.setOutsideTouchable(false);
            // After 10000 ms (ten seconds) the popup's content view fades out through the
            // animation coordinator; the popup window itself is not dismissed here.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    mAct.animationCoordinator.animate(mAct.animationCoordinator.getAnimation(R.anim.fade_out), window.getContentView(), true);
                }
            }, 10000);

            // The overlay text and the missing-content alert are both optional. A null overlay
            // text keeps the layout's own text, and a null missing-content value shows no dialog.
            if(manifest.getBeta().getOverlayText() != null){
                TextView beta = window.getContentView().findViewById(R.id.test_version);
                beta.setText(manifest.getBeta().getOverlayText());
            }

            if(manifest.getBeta().getMissingContent() != null){
                OCVDialog.createAlertDialog(mAct, "Missing Content", manifest.getBeta().getMissingContent());
            }
        }

        // Default coordinates are applied only when both are non-empty. A value that is not a
        // number makes Double.valueOf throw NumberFormatException out of build, unlike the weather
        // item, which catches it.
        if(!mAct.isNullOrEmpty(manifest.getDefaultLat()) && !mAct.isNullOrEmpty(manifest.getDefaultLong())){
            mAct.apiCoordinator.setLat(Double.valueOf(manifest.getDefaultLat()));
            mAct.apiCoordinator.setLon(Double.valueOf(manifest.getDefaultLong()));
        }

        // inTop chooses the target container. It starts true, and section1 switches it off for
        // every item after it.
        boolean inTop = true;
        // The toolbar key is inserted at index 0, so when shown the nav bar is always the first
        // view in the top container.
        if(manifest.isShowNavBar()){
            layout.add(0, "toolbar");
        }
        // Feature opened by the settings icons
        final FeatureObject object = new FeatureObject();
        // Every settings icon listener below captures this one object, so all of them run the same
        // feature.
        object.setType("16");
        object.setTitle("Settings");
        for(final String item: layout){
            startTime = System.currentTimeMillis();
            // Extension keys are checked first. The extension gets an empty FrameLayout that is
            // already placed and registered, and fills it itself. continue skips the built-in
            // switch and also the timing log at the end of the loop.
            if(extensions.containsKey(item)){
                FrameLayout fl = new FrameLayout(mAct);
                addView(item, fl, inTop);
                extensions.get(item).build(manifest, fl);
                continue;
            }
            switch(item){
                case "toolbar":
                    // The toolbar reuses the foobar model. A fresh FoobarObject is filled from
                    // manifest fields and then rendered with the same steps as the foobar item,
                    // but with colours derived from the primary colour.
                    RelativeLayout chip2 = (RelativeLayout) inflater.inflate(R.layout.toolbar, null, false);
                    FoobarObject navBar = new FoobarObject();
                    // With a nav bar image, no text lines are shown and the image URL becomes the
                    // center icon, which the center icon switch's default branch loads with Glide.
                    // Otherwise one line shows the manifest title.
                    if(!mAct.isNullOrEmpty(manifest.getNavBarImageUrl())){
                        navBar.setNumLines("0");
                        navBar.setCenterIcon(manifest.getNavBarImageUrl());
                    }
                    else{
                        navBar.setNumLines("1");
                        navBar.setTopLineText(manifest.getTitle());
                    }
                    // A drawer is built only when the drawer object's URL names an existing
                    // submenu. That submenu's items are rendered into a vertical list inside a
                    // never-overscrolling ScrollView, which DrawerView wraps and the drawer
                    // coordinator registers. The left icon then becomes the menu button.
                    if(manifest.getDrawerObject() != null && manifest.getSubmenus().get(manifest.getDrawerObject().getUrl()) != null){
                        navBar.setLeftIcon("menu");
                        ScrollView scrollView = new ScrollView(mAct);
                        scrollView.setLayoutParams(new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                        scrollView.setOverScrollMode(View.OVER_SCROLL_NEVER);
                        LinearLayout content = new LinearLayout(mAct);
                        content.setLayoutParams(new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                        content.setOrientation(LinearLayout.VERTICAL);
                        // A missing or unparseable submenu background colour is swallowed, and the
                        // drawer is left without a background colour.
                        try{
                            scrollView.setBackgroundColor(Color.parseColor(manifest.getSubmenus().get(manifest.getDrawerObject().getUrl()).getBgHex()));
                        } catch(Exception ignored){}
                        scrollView.addView(content);
                        ManifestActionRunner.getInstance(mAct).buildSubmenu(content, manifest, manifest.getSubmenus().get(manifest.getDrawerObject().getUrl()), true);
                        DrawerView dv = new DrawerView(mAct, scrollView);
                        mAct.drawerCoordinator.addDrawer(dv);
                    }
                    // The toolbar's right icon is always the settings button.
                    navBar.setRightIcon("settings");
                    // The alpha is forced to 255, so the toolbar is opaque whatever alpha the
                    // primary hex carries; for example, "#80FF0000" becomes fully opaque red.
                    chip2.setBackgroundColor(ColorUtils.setAlphaComponent(Color.parseColor(manifest.getPrimaryHex()), 255));
                    TextView topNavBar = chip2.findViewById(R.id.foobar_title);
                    TextView bottomNavBar = chip2.findViewById(R.id.foobar_subtitle);
                    // Case "0" has no break and runs on into case "1". Zero lines hide the text
                    // block and title and then the subtitle too, one line hides only the subtitle,
                    // and any other value hides nothing.
                    switch(navBar.getNumLines()){
                        case "zero":
                        case "0":
                            chip2.findViewById(R.id.foobar_text).setVisibility(View.GONE);
                            topNavBar.setVisibility(View.GONE);
                            topNavBar.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                        case "one":
                        case "1":
                            bottomNavBar.setVisibility(View.GONE);
                            break;
                    }

                    // The text colour is stored on the model as a hex string so the icon branches
                    // below can tint icons with it: black on light primary colours, white on dark
                    // ones.
                    navBar.setTopLineTextColor(mAct.isLightColor(Color.parseColor(manifest.getPrimaryHex())) ? "#000000" : "#FFFFFF");

                    topNavBar.setText(navBar.getTopLineText());
                    try{topNavBar.setTextColor(mAct.isLightColor(Color.parseColor(manifest.getPrimaryHex())) ? Color.BLACK : Color.WHITE);}catch(Exception ignored){}
                    // Typeface and gravity are applied only when the model has an alignment. The
                    // font style is then read without a null check, so it must be set whenever the
                    // alignment is.
                    if(navBar.getTopLineTextAlignment() != null){
                        topNavBar.setTypeface(null, (navBar.getTopLineFontStyle().equals("bold") ? Typeface.BOLD : 0));
                        switch(navBar.getTopLineTextAlignment()){
                            case "left":
                                topNavBar.setGravity(Gravity.LEFT);
                                break;
                            case "right":
                                topNavBar.setGravity(Gravity.RIGHT);
                                break;
                            case "center":
                                topNavBar.setGravity(Gravity.CENTER);
                                break;
                        }
                    }
                    // The subtitle uses the light sans-serif family and is made bold only for the
                    // style "bold".
                    bottomNavBar.setText(navBar.getBottomLineText());
                    try {bottomNavBar.setTextColor(mAct.isLightColor(Color.parseColor(manifest.getPrimaryHex())) ? Color.BLACK : Color.WHITE);}catch(Exception ignored){}
                    if(navBar.getBottomLineTextAlignment() != null){
                        bottomNavBar.setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL), (navBar.getBottomLineFontStyle().equals("bold") ? Typeface.BOLD : 0));
                        switch(navBar.getBottomLineTextAlignment()){
                            case "left":
                                bottomNavBar.setGravity(Gravity.LEFT);
                                break;
                            case "right":
                                bottomNavBar.setGravity(Gravity.RIGHT);
                                break;
                            case "center":
                                bottomNavBar.setGravity(Gravity.CENTER);
                                break;
                        }
                    }
                    // The keys "settings" and "menu" map to bundled drawables tinted with the text
                    // colour, and any other non-empty value is loaded by Glide as an image
                    // location. An empty key makes the icon INVISIBLE, which keeps its space in
                    // the layout.
                    if(mAct.isNullOrEmpty(navBar.getLeftIcon())){
                        chip2.findViewById(R.id.foobar_left_icon).setVisibility(View.INVISIBLE);
                    }
                    else{
                        ImageView iv1  = chip2.findViewById(R.id.foobar_left_icon);
                        switch (navBar.getLeftIcon()){
                            case "settings":
                                iv1.setImageDrawable(mAct.getResources().getDrawable(R.drawable.settings));
                                if(!mAct.isNullOrEmpty(navBar.getTopLineTextColor())){
                                    iv1.setColorFilter(Color.parseColor(navBar.getTopLineTextColor()));
                                }
                                iv1.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        ManifestActionRunner.getInstance(mAct).runFeature(manifest, object);
                                    }
                                });
                                break;
                            case "menu":
                                iv1.setImageDrawable(mAct.getResources().getDrawable(R.drawable.menu));
                                if(!mAct.isNullOrEmpty(navBar.getTopLineTextColor())){
                                    iv1.setColorFilter(Color.parseColor(navBar.getTopLineTextColor()));
                                }
                                iv1.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        mAct.drawerCoordinator.toggleDrawer();
                                    }
                                });
                                break;
                            default:
                                Glide.with(mAct.getApplicationContext()).load(navBar.getLeftIcon()).into(iv1);
                                break;
                        }
                    }

                    // The same left icon view is configured a second time. setOnClickListener
                    // keeps only the last listener, so the listeners set here are the ones a tap
                    // reaches, and a menu tap calls openDrawer.
                    if(mAct.isNullOrEmpty(navBar.getLeftIcon())){
                        chip2.findViewById(R.id.foobar_left_icon).setVisibility(View.INVISIBLE);
                    }
                    else{
                        final ImageView iv1  = chip2.findViewById(R.id.foobar_left_icon);
                        switch (navBar.getLeftIcon()){
                            case "settings":
                                iv1.setImageDrawable(mAct.getResources().getDrawable(R.drawable.settings));
                                if(!mAct.isNullOrEmpty(navBar.getTopLineTextColor())){
                                    iv1.setColorFilter(Color.parseColor(navBar.getTopLineTextColor()));
                                }
                                iv1.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        ManifestActionRunner.getInstance(mAct).runFeature(manifest, object);
                                    }
                                });
                                break;
                            case "menu":
                                iv1.setImageDrawable(mAct.getResources().getDrawable(R.drawable.menu));
                                if(!mAct.isNullOrEmpty(navBar.getTopLineTextColor())){
                                    iv1.setColorFilter(Color.parseColor(navBar.getTopLineTextColor()));
                                }
                                iv1.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        ManifestActionRunner.getInstance(mAct).openDrawer(manifest);
                                    }
                                });
                                break;
                            default:
                                Glide.with(mAct.getApplicationContext()).load(navBar.getLeftIcon()).into(iv1);
                                break;
                        }
                    }
                    // The right icon uses the same key mapping. For the toolbar its key is always
                    // "settings", so it shows the settings drawable and runs the shared settings
                    // feature.
                    if(mAct.isNullOrEmpty(navBar.getRightIcon())){
                        chip2.findViewById(R.id.foobar_right_icon).setVisibility(View.INVISIBLE);
                    }
                    else{
                        ImageView iv2 = chip2.findViewById(R.id.foobar_right_icon);
                        switch (navBar.getRightIcon()){
                            case "settings":
                                iv2.setImageDrawable(mAct.getResources().getDrawable(R.drawable.settings));
                                if(!mAct.isNullOrEmpty(navBar.getTopLineTextColor())){
                                    iv2.setColorFilter(Color.parseColor(navBar.getTopLineTextColor()));
                                }
                                iv2.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        ManifestActionRunner.getInstance(mAct).runFeature(manifest, object);
                                    }
                                });
                                break;
                            case "menu":
                                iv2.setImageDrawable(mAct.getResources().getDrawable(R.drawable.menu));
                                if(!mAct.isNullOrEmpty(navBar.getTopLineTextColor())){
                                    iv2.setColorFilter(Color.parseColor(navBar.getTopLineTextColor()));
                                }
                                iv2.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        ManifestActionRunner.getInstance(mAct).openDrawer(manifest);
                                    }
                                });
                                break;
                            default:
                                Glide.with(mAct.getApplicationContext()).load(navBar.getRightIcon()).into(iv2);
                                break;
                        }
                    }
                    // An empty center icon is hidden with GONE, which frees its space. Otherwise
                    // the icon is made VISIBLE explicitly before it is filled.
                    if(mAct.isNullOrEmpty(navBar.getCenterIcon())){
                        chip2.findViewById(R.id.foobar_center_icon).setVisibility(View.GONE);
                    }
                    else{
                        chip2.findViewById(R.id.foobar_center_icon).setVisibility(View.VISIBLE);
                        ImageView iv4 = chip2.findViewById(R.id.foobar_center_icon);
                        switch (navBar.getCenterIcon()){
                            case "settings":
                                iv4.setImageDrawable(mAct.getResources().getDrawable(R.drawable.settings));
                                if(!mAct.isNullOrEmpty(navBar.getTopLineTextColor())){
                                    iv4.setColorFilter(Color.parseColor(navBar.getTopLineTextColor()));
                                }
                                iv4.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        ManifestActionRunner.getInstance(mAct).runFeature(manifest, object);
                                    }
                                });
                                break;
                            case "menu":
                                iv4.setImageDrawable(mAct.getResources().getDrawable(R.drawable.menu));
                                if(!mAct.isNullOrEmpty(navBar.getTopLineTextColor())){
                                    iv4.setColorFilter(Color.parseColor(navBar.getTopLineTextColor()));
                                }
                                iv4.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        ManifestActionRunner.getInstance(mAct).openDrawer(manifest);
                                    }
                                });
                                break;
                            default:
                                Glide.with(mAct.getApplicationContext()).load(navBar.getCenterIcon()).into(iv4);
                                break;
                        }
                    }
                    // The finished toolbar is appended like any other item, recorded under the key
                    // "toolbar".
                    addView(item, chip2, inTop);
                    break;
                case "collection":
                    // The collection item is a HorizontalBlogView built entirely from the
                    // manifest's collection settings: title, colours, URL, view-all flag and
                    // analytics id.
                    CollectionObject cv = manifest.getCollectionView();
                    HorizontalBlogView hbv = new HorizontalBlogView(mAct, cv.getTitle(), cv.getTitleHex(), cv.getTitleBGHex(), cv.getUrl(), cv.isViewAll(), cv.getAnalyticsID());
                    addView(item, hbv, inTop);
                    break;
                case "foobar":
                    // The foobar item renders the manifest's own FoobarObject. Its background
                    // alpha is a fraction string scaled to 0–255; for example, "0.8" gives
                    // (int)(255 × 0.8) = 204.
                    RelativeLayout chip1 = (RelativeLayout) inflater.inflate(R.layout.foobar, null, false);
                    FoobarObject foobar = manifest.getFoobarObject();
                    chip1.setBackgroundColor(ColorUtils.setAlphaComponent(Color.parseColor(foobar.getBackgroundColor()), (int) (255 * Float.valueOf(foobar.getAlpha()))));
                    TextView atop = chip1.findViewById(R.id.foobar_title);
                    TextView abot = chip1.findViewById(R.id.foobar_subtitle);
                    // As in the toolbar, case "0" runs on into case "1". Here the one-line path
                    // also stretches the title and auto-sizes it uniformly from 16 to 20 sp in 2
                    // sp steps.
                    switch(foobar.getNumLines()){
                        case "zero":
                        case "0":
                            chip1.findViewById(R.id.foobar_text).setVisibility(View.GONE);
                            atop.setVisibility(View.GONE);
                        case "one":
                        case "1":
                            abot.setVisibility(View.GONE);
                            atop.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                            TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(atop, 16, 20, 2, TypedValue.COMPLEX_UNIT_SP);
                            break;
                    }
                    atop.setText(foobar.getTopLineText());
                    // Text colours are parsed inside try blocks, so a missing or bad hex leaves
                    // the layout's default colour.
                    try{atop.setTextColor(Color.parseColor(foobar.getTopLineTextColor()));}catch(Exception ignored){}
                    if(foobar.getTopLineTextAlignment() != null){
                        atop.setTypeface(null, (foobar.getTopLineFontStyle().equals("bold") ? Typeface.BOLD : 0));
                        switch(foobar.getTopLineTextAlignment()){
                            case "left":
                                atop.setGravity(Gravity.LEFT);
                                break;
                            case "right":
                                atop.setGravity(Gravity.RIGHT);
                                break;
                            case "center":
                                atop.setGravity(Gravity.CENTER);
                                break;
                        }
                    }
                    abot.setText(foobar.getBottomLineText());
                    try {abot.setTextColor(Color.parseColor(foobar.getBottomLineTextColor()));}catch(Exception ignored){}
                    if(foobar.getBottomLineTextAlignment() != null){
                        abot.setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL), (foobar.getBottomLineFontStyle().equals("bold") ? Typeface.BOLD : 0));
                        switch(foobar.getBottomLineTextAlignment()){
                            case "left":
                                abot.setGravity(Gravity.LEFT);
                                break;
                            case "right":
                                abot.setGravity(Gravity.RIGHT);
                                break;
                            case "center":
                                abot.setGravity(Gravity.CENTER);
                                break;
                        }
                    }
                    // For settings and menu, the left icon is tinted with the top line text
                    // colour. That parse is not guarded, so the colour must then be a valid hex.
                    final ImageView iv3  = chip1.findViewById(R.id.foobar_left_icon);
                    if(mAct.isNullOrEmpty(foobar.getLeftIcon())){
                        iv3.setVisibility(View.INVISIBLE);
                    }
                    else{
                        switch (foobar.getLeftIcon()){
                            case "settings":
                                iv3.setImageDrawable(mAct.getResources().getDrawable(R.drawable.settings));
                                iv3.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        ManifestActionRunner.getInstance(mAct).runFeature(manifest, object);
                                    }
                                });

                                iv3.setColorFilter(Color.parseColor(foobar.getTopLineTextColor()));
                                break;
                            case "menu":
                                iv3.setImageDrawable(mAct.getResources().getDrawable(R.drawable.menu));
                                iv3.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        ManifestActionRunner.getInstance(mAct).openDrawer(manifest);
                                    }
                                });

                                iv3.setColorFilter(Color.parseColor(foobar.getTopLineTextColor()));
                                break;
                            // The weather key puts a WeatherWidget 50 dp tall at the start edge in
                            // place of the icon. The icon stays INVISIBLE so the text keeps its
                            // position, and a tap runs a feature titled Weather.
                            case "weather":
                                WeatherWidget ww = new WeatherWidget(mAct, foobar.getBackgroundColor(), foobar.getTopLineTextColor(), true);
                                RelativeLayout.LayoutParams wwLP = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, mAct.getDP(50));
                                wwLP.setMargins(mAct.getDP(4), 0, mAct.getDP(4), 0);
                                wwLP.addRule(RelativeLayout.ALIGN_PARENT_START);
                                ww.setLayoutParams(wwLP);
                                ww.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        FeatureObject feature = new FeatureObject();
                                        feature.setTitle("Weather");
                                        feature.setAnalyticsName("weather");
                                        feature.setType("9");
                                        ManifestActionRunner.getInstance(mAct).runFeature(manifest, feature);
                                    }
                                });
                                // The tag lets a findViewWithTag("microweather") lookup reach this
                                // widget.
                                ww.setTag("microweather");
                                chip1.addView(ww);
                                iv3.setVisibility(View.INVISIBLE);
                                break;
                            default:
                                Glide.with(mAct.getApplicationContext()).load(foobar.getLeftIcon()).into(iv3);
                                break;
                        }
                    }
                    if(mAct.isNullOrEmpty(foobar.getRightIcon())){
                        chip1.findViewById(R.id.foobar_right_icon).setVisibility(View.INVISIBLE);
                    }
                    else{
                        ImageView iv2 = chip1.findViewById(R.id.foobar_right_icon);
                        switch (foobar.getRightIcon()){
                            case "settings":
                                iv2.setImageDrawable(mAct.getResources().getDrawable(R.drawable.settings));
                                iv2.setColorFilter(Color.parseColor(foobar.getTopLineTextColor()));
                                iv2.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        ManifestActionRunner.getInstance(mAct).runFeature(manifest, object);
                                    }
                                });
                                break;
                            case "menu":
                                iv2.setImageDrawable(mAct.getResources().getDrawable(R.drawable.menu));
                                iv2.setColorFilter(Color.parseColor(foobar.getTopLineTextColor()));
                                iv2.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        ManifestActionRunner.getInstance(mAct).openDrawer(manifest);
                                    }
                                });
                                break;
                            // On the right, the widget is 40 dp tall with 4 dp margins, pinned to
                            // the right edge and centred vertically.
                            case "weather":
                                WeatherWidget ww = new WeatherWidget(mAct, foobar.getBackgroundColor(), foobar.getTopLineTextColor(), true);
                                RelativeLayout.LayoutParams wwLP = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, mAct.getDP(40));
                                wwLP.setMargins(mAct.getDP(4), mAct.getDP(4), mAct.getDP(4), mAct.getDP(4));
                                wwLP.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                                wwLP.addRule(RelativeLayout.CENTER_VERTICAL);
                                ww.setLayoutParams(wwLP);
                                ww.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        FeatureObject feature = new FeatureObject();
                                        feature.setTitle("Weather");
                                        feature.setAnalyticsName("weather");
                                        feature.setType("9");
                                        ManifestActionRunner.getInstance(mAct).runFeature(manifest, feature);
                                    }
                                });
                                iv2.setVisibility(View.INVISIBLE);
                                ww.setTag("microweather");
                                chip1.addView(ww);
                                break;
                            default:
                                Glide.with(mAct.getApplicationContext()).load(foobar.getRightIcon()).into(iv2);
                                break;
                        }
                    }
                    // The center icon works like the toolbar's: GONE when empty, otherwise shown
                    // and filled by key, with settings and menu tinted by the top line text
                    // colour.
                    if(mAct.isNullOrEmpty(foobar.getCenterIcon())){
                        chip1.findViewById(R.id.foobar_center_icon).setVisibility(View.GONE);
                    }
                    else{
                        chip1.findViewById(R.id.foobar_center_icon).setVisibility(View.VISIBLE);
                        ImageView iv4 = chip1.findViewById(R.id.foobar_center_icon);
                        switch (foobar.getCenterIcon()){
                            case "settings":
                                iv4.setImageDrawable(mAct.getResources().getDrawable(R.drawable.settings));
                                iv4.setColorFilter(Color.parseColor(foobar.getTopLineTextColor()));
                                iv4.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        ManifestActionRunner.getInstance(mAct).runFeature(manifest, object);
                                    }
                                });
                                break;
                            case "menu":
                                iv4.setImageDrawable(mAct.getResources().getDrawable(R.drawable.menu));
                                iv4.setColorFilter(Color.parseColor(foobar.getTopLineTextColor()));
                                iv4.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        ManifestActionRunner.getInstance(mAct).openDrawer(manifest);
                                    }
                                });
                                break;
                            default:
                                Glide.with(mAct.getApplicationContext()).load(foobar.getCenterIcon()).into(iv4);
                                break;
                        }
                    }
                    addView(item, chip1, inTop);
                    break;
                // Each line key from line to line4 draws a full-width coloured bar whose height is
                // a dp count; for example, "2" gives getDP(2) pixels. A height that fails to parse
                // is only logged and the bar keeps default params, but the colour parse is
                // unguarded.
                case "line":
                    LineObject lv = manifest.getLine();
                    View view5 = new View(root.getContext());
                    try{
                        view5.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mAct.getDP(Integer.parseInt(lv.getHeight()))));
                    }
                    catch(Exception ex){
                        OCVLog.e("OCV - Layout Error", "Line height is not valid.");
                    }
                    view5.setBackgroundColor(Color.parseColor(lv.getHex()));
                    addView(item, view5, inTop);
                    break;
                // Same as line, using the manifest's line1 settings.
                case "line1":
                    LineObject lv1 = manifest.getLine1();
                    View view6 = new View(root.getContext());
                    try{
                        view6.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mAct.getDP(Integer.parseInt(lv1.getHeight()))));
                    }
                    catch(Exception ex){
                        OCVLog.e("OCV - Layout Error", "Line height is not valid.");
                    }
                    view6.setBackgroundColor(Color.parseColor(lv1.getHex()));
                    addView(item, view6, inTop);
                    break;
                // Same as line, using the manifest's line2 settings.
                case "line2":
                    LineObject lv2 = manifest.getLine2();
                    View view7 = new View(root.getContext());
                    try{
                        view7.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mAct.getDP(Integer.parseInt(lv2.getHeight()))));
                    }
                    catch(Exception ex){
                        OCVLog.e("OCV - Layout Error", "Line height is not valid.");
                    }
                    view7.setBackgroundColor(Color.parseColor(lv2.getHex()));
                    addView(item, view7, inTop);
                    break;
                // Same as line, using the manifest's line3 settings.
                case "line3":
                    LineObject lv3 = manifest.getLine3();
                    View view8 = new View(root.getContext());
                    try{
                        view8.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mAct.getDP(Integer.parseInt(lv3.getHeight()))));
                    }
                    catch(Exception ex){
                        OCVLog.e("OCV - Layout Error", "Line height is not valid.");
                    }
                    view8.setBackgroundColor(Color.parseColor(lv3.getHex()));
                    addView(item, view8, inTop);
                    break;
                // Same as line, using the manifest's line4 settings.
                case "line4":
                    LineObject lv4 = manifest.getLine4();
                    View view9 = new View(root.getContext());
                    try{
                        view9.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mAct.getDP(Integer.parseInt(lv4.getHeight()))));
                    }
                    catch(Exception ex){
                        OCVLog.e("OCV - Layout Error", "Line height is not valid.");
                    }
                    view9.setBackgroundColor(Color.parseColor(lv4.getHex()));
                    addView(item, view9, inTop);
                    break;
                // image1 is a full-width image on an optionally coloured background. The
                // background alpha is a fraction, and an empty alpha means fully opaque (255).
                case "image1":
                    ImageObject img = manifest.getImage1();
                    RelativeLayout img1 = new RelativeLayout(mAct);
                    img1.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    ImageView iv12 = new ImageView(mAct);
                    iv12.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    if(!mAct.isNullOrEmpty(img.getBgHex())){
                        img1.setBackgroundColor(ColorUtils.setAlphaComponent(Color.parseColor(img.getBgHex()), (int) (255 * (mAct.isNullOrEmpty(img.getBgAlpha()) ? 1 : Float.valueOf(img.getBgAlpha())))));
                    }
                    String ai1 = img.getUrl();
                    Glide.with(mAct.getApplicationContext()).load(ai1).into(iv12);
                    // The aspect ratio is height divided by width, with the height parsed as a
                    // double so the division is not integer division. For example, 400 / 800 =
                    // 0.5, which on a display 1080 px wide gives (int)(1080 × 0.5) = 540 px.
                    double ratio1 = Double.parseDouble(img.getActualImageHeight()) / Integer.parseInt(img.getActualImageWidth());
                    int newWidth1 = (int) (mAct.getWindow().getWindowManager().getDefaultDisplay().getWidth() * ratio1);
                    // A height of "true" means the computed aspect height is used. Any other value
                    // is parsed and used directly as pixels here, unlike the image item, which
                    // converts its number through getDP.
                    if(!img.getHeight().equals("true")){
                        iv12.getLayoutParams().height = Integer.parseInt(img.getHeight());
                    }
                    else{
                        iv12.getLayoutParams().height = newWidth1;
                    }
                    img1.addView(iv12);
                    addView(item, img1, inTop);
                    break;
                // The image item can put a button on each side of the picture. Each side gets a
                // generated id so the picture can be placed between them, and -1 marks a side
                // without a button.
                case "image":
                    ImageObject ig = manifest.getImage();
                    RelativeLayout img0 = new RelativeLayout(mAct);
                    RelativeLayout.LayoutParams imgparams;
                    int left = -1;
                    int right = -1;
                    if(!mAct.isNullOrEmpty(ig.getLeftButton())){
                        left = View.generateViewId();
                        switch(ig.getLeftButton()){
                            // "empty" reserves a blank 60×40 dp slot, so the picture is offset as
                            // if a button were there.
                            case "empty":
                                ImageView ivL = new ImageView(mAct);
                                imgparams = new RelativeLayout.LayoutParams(mAct.getDP(60), mAct.getDP(40));
                                imgparams.addRule(RelativeLayout.CENTER_VERTICAL);
                                ivL.setLayoutParams(imgparams);
                                img0.addView(ivL);
                                ivL.setId(left);
                                break;
                            // The settings button is a Material SETTINGS drawable coloured to
                            // contrast with the background hex, so that hex must be set. A tap
                            // runs the shared settings feature.
                            case "settings":
                                final ImageView ivL1 = new ImageView(mAct);
                                imgparams = new RelativeLayout.LayoutParams(mAct.getDP(60), mAct.getDP(40));
                                imgparams.addRule(RelativeLayout.ALIGN_TOP);
                                ivL1.setLayoutParams(imgparams);
                                ivL1.setImageDrawable(MaterialDrawableBuilder.with(mAct)
                                        .setIcon(MaterialDrawableBuilder.IconValue.SETTINGS)
                                        .setColor(mAct.isLightColor(Color.parseColor(ig.getBgHex())) ? Color.BLACK : Color.WHITE)
                                        .build());
                                img0.addView(ivL1);
                                ivL1.setId(left);
                                ivL1.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        ManifestActionRunner.getInstance(mAct).runFeature(manifest, object);
                                    }
                                });
                                break;
                            // The left weather widget uses the image background colour and
                            // contrasting text, sits at the start edge centred vertically, and a
                            // tap runs the Weather feature.
                            case "weather":
                                WeatherWidget ww = new WeatherWidget(mAct, ig.getBgHex(), mAct.isLightColor(Color.parseColor(ig.getBgHex())) ? "#000000" : "#FFFFFF", true);
                                RelativeLayout.LayoutParams wwLP = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, mAct.getDP(50));
                                wwLP.addRule(RelativeLayout.ALIGN_PARENT_START);
                                wwLP.addRule(RelativeLayout.CENTER_VERTICAL);
                                ww.setLayoutParams(wwLP);
                                ww.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        FeatureObject feature = new FeatureObject();
                                        feature.setTitle("Weather");
                                        feature.setAnalyticsName("weather");
                                        feature.setType("9");
                                        ManifestActionRunner.getInstance(mAct).runFeature(manifest, feature);
                                    }
                                });
                                ww.setTag("microweather");
                                img0.addView(ww);
                                ww.setId(left);
                                break;
                        }
                    }
                    if(!mAct.isNullOrEmpty(ig.getRightButton())){
                        right = View.generateViewId();
                        switch(ig.getRightButton()){
                            case "empty":
                                ImageView ivR = new ImageView(mAct);
                                imgparams = new RelativeLayout.LayoutParams(mAct.getDP(60), mAct.getDP(40));
                                imgparams.addRule(RelativeLayout.CENTER_VERTICAL);
                                // The right button's vertical place comes from its location
                                // setting: "center", "bottom" or "top", with anything else treated
                                // as centred.
                                switch(ig.getRightButtonLocation()){
                                    case "center":
                                        imgparams.addRule(RelativeLayout.CENTER_VERTICAL);
                                        break;
                                    case "bottom":
                                        imgparams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                                        break;
                                    case "top":
                                        imgparams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                                        break;
                                    default:
                                        imgparams.addRule(RelativeLayout.CENTER_VERTICAL);
                                        break;
                                }
                                ivR.setLayoutParams(imgparams);
                                img0.addView(ivR);
                                ivR.setId(right);
                                break;
                            case "settings":
                                final ImageView ivR1 = new ImageView(mAct);
                                imgparams = new RelativeLayout.LayoutParams(mAct.getDP(60), mAct.getDP(40));
                                switch(ig.getRightButtonLocation()){
                                    case "center":
                                        imgparams.addRule(RelativeLayout.CENTER_VERTICAL);
                                        break;
                                    case "bottom":
                                        imgparams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                                        break;
                                    case "top":
                                        imgparams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                                        break;
                                    default:
                                        imgparams.addRule(RelativeLayout.CENTER_VERTICAL);
                                        break;
                                }
                                // ALIGN_PARENT_END pins the settings button to the trailing edge,
                                // and its 6 dp padding shrinks the drawn icon inside the 60×40 dp
                                // slot.
                                imgparams.addRule(RelativeLayout.ALIGN_PARENT_END);
                                ivR1.setLayoutParams(imgparams);
                                ivR1.setPadding(mAct.getDP(6), mAct.getDP(6), mAct.getDP(6), mAct.getDP(6));
                                ivR1.setImageDrawable(MaterialDrawableBuilder.with(mAct)
                                        .setIcon(MaterialDrawableBuilder.IconValue.SETTINGS)
                                        .setColor(mAct.isLightColor(Color.parseColor(ig.getBgHex())) ? Color.BLACK : Color.WHITE)
                                        .build());
                                img0.addView(ivR1);
                                ivR1.setId(right);
                                ivR1.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        ManifestActionRunner.getInstance(mAct).runFeature(manifest, object);
                                    }
                                });
                                break;
                            case "weather":
                                // The right weather widget gets a fully transparent background
                                // ("#00FFFFFF" has alpha 00) so the image background shows
                                // through. Its text is coloured to contrast with the background
                                // hex.
                                WeatherWidget ww = new WeatherWidget(mAct, "#00FFFFFF", mAct.isLightColor(Color.parseColor(ig.getBgHex())) ? "#000000" : "#FFFFFF", true);
                                RelativeLayout.LayoutParams wwLP = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, mAct.getDP(50));
                                wwLP.addRule(RelativeLayout.ALIGN_PARENT_END);
                                switch(ig.getRightButtonLocation()){
                                    case "center":
                                        wwLP.addRule(RelativeLayout.CENTER_VERTICAL);
                                        break;
                                    case "bottom":
                                        wwLP.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                                        break;
                                    case "top":
                                        wwLP.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                                        break;
                                    default:
                                        wwLP.addRule(RelativeLayout.CENTER_VERTICAL);
                                        break;
                                }
                                ww.setLayoutParams(wwLP);
                                ww.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        FeatureObject feature = new FeatureObject();
                                        feature.setTitle("Weather");
                                        feature.setAnalyticsName("weather");
                                        feature.setType("9");
                                        ManifestActionRunner.getInstance(mAct).runFeature(manifest, feature);
                                    }
                                });
                                ww.setTag("microweather");
                                img0.addView(ww);
                                ww.setId(right);
                                break;
                        }
                    }
                    img0.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    ImageView iv0 = new ImageView(mAct);
                    iv0.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    if(!mAct.isNullOrEmpty(ig.getBgHex())){
                        img0.setBackgroundColor(ColorUtils.setAlphaComponent(Color.parseColor(ig.getBgHex()), (int) (255 * (mAct.isNullOrEmpty(ig.getBgAlpha()) ? 1 : Float.valueOf(ig.getBgAlpha())))));
                    }
                    // END_OF and START_OF place the picture between whichever buttons exist; with
                    // neither rule it spans the full width.
                    RelativeLayout.LayoutParams irl = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    if(left != -1){
                        irl.addRule(RelativeLayout.END_OF, left);
                    }
                    if(right != -1){
                        irl.addRule(RelativeLayout.START_OF, right);
                    }
                    iv0.setLayoutParams(irl);
                    String ai = ig.getUrl();
                    // The same aspect computation as image1, except that a numeric height is
                    // treated as dp here, so "120" becomes getDP(120) pixels.
                    double ratio = Double.parseDouble(ig.getActualImageHeight()) / Integer.parseInt(ig.getActualImageWidth());
                    int newWidth = (int) (mAct.getWindow().getWindowManager().getDefaultDisplay().getWidth() * ratio);
                    if(!ig.getHeight().equals("true")){
                        iv0.getLayoutParams().height = mAct.getDP(Integer.parseInt(ig.getHeight()));
                    }
                    else{
                        iv0.getLayoutParams().height = newWidth;
                    }
                    // Glide loads the picture after the height is fixed, so the view keeps its
                    // computed height while the image arrives; FIT_CENTER scales the image inside
                    // that box.
                    Glide.with(mAct.getApplicationContext()).load(ai).into(iv0);
                    img0.addView(iv0);
                    addView(item, img0, inTop);
                    break;
                // A label is a fixed-height text line: its height is in dp, its text auto-sizes
                // uniformly between 6 and 16 sp in 2 sp steps, and it has 4 dp padding.
                case "label":
                    LabelObject labelv = manifest.getLabel();
                    TextView labeltv = new TextView(mAct);
                    TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(labeltv, 6, 16, 2, TypedValue.COMPLEX_UNIT_SP);
                    labeltv.setText(labelv.getText());
                    labeltv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mAct.getDP(Integer.parseInt(labelv.getHeight()))));
                    if(!mAct.isNullOrEmpty(labelv.getTextHex())) {
                        labeltv.setTextColor(Color.parseColor(labelv.getTextHex()));
                    }
                    if(!mAct.isNullOrEmpty(labelv.getBackgroundHex())) {
                        labeltv.setBackgroundColor(Color.parseColor(labelv.getBackgroundHex()));
                    }
                    labeltv.setPadding(mAct.getDP(4), mAct.getDP(4), mAct.getDP(4), mAct.getDP(4));
                    // The alpha fraction is applied to the background drawable that
                    // setBackgroundColor created above, so it relies on a background hex being
                    // given; "0.5" gives alpha 127.
                    if(!mAct.isNullOrEmpty(labelv.getAlpha())) {
                        labeltv.getBackground().setAlpha((int) (255 * Float.valueOf(labelv.getAlpha())));
                    }
                    // An empty line count leaves the TextView's default line limit in place; any
                    // other value must parse as an integer.
                    if(!mAct.isNullOrEmpty(labelv.getNumLines())){
                        labeltv.setMaxLines(Integer.parseInt(labelv.getNumLines()));
                    }
                    if(!mAct.isNullOrEmpty(labelv.getAlignment())){
                        switch(labelv.getAlignment()){
                            case "left":
                                labeltv.setGravity(Gravity.LEFT);
                                break;
                            case "center":
                                labeltv.setGravity(Gravity.CENTER);
                                break;
                            case "right":
                                labeltv.setGravity(Gravity.RIGHT);
                                break;
                        }
                    }
                    addView(item, labeltv, inTop);
                    break;
                // Same as label, except the auto-size range is the library default and the padding
                // is 10 dp.
                case "label1":
                    LabelObject label1v = manifest.getLabel1();
                    TextView label1tv = new TextView(mAct);
                    TextViewCompat.setAutoSizeTextTypeWithDefaults(label1tv, TextViewCompat.AUTO_SIZE_TEXT_TYPE_UNIFORM);
                    label1tv.setText(label1v.getText());
                    label1tv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mAct.getDP(Integer.parseInt(label1v.getHeight()))));
                    if(!mAct.isNullOrEmpty(label1v.getTextHex())) {
                        label1tv.setTextColor(Color.parseColor(label1v.getTextHex()));
                    }
                    if(!mAct.isNullOrEmpty(label1v.getBackgroundHex())) {
                        label1tv.setBackgroundColor(Color.parseColor(label1v.getBackgroundHex()));
                    }
                    label1tv.setPadding(mAct.getDP(10), mAct.getDP(10), mAct.getDP(10), mAct.getDP(10));
                    if(!mAct.isNullOrEmpty(label1v.getAlpha())) {
                        label1tv.getBackground().setAlpha((int) (255 * Float.valueOf(label1v.getAlpha())));
                    }
                    if(!mAct.isNullOrEmpty(label1v.getNumLines())){
                        label1tv.setMaxLines(Integer.parseInt(label1v.getNumLines()));
                    }
                    if(!mAct.isNullOrEmpty(label1v.getAlignment())){
                        switch(label1v.getAlignment()){
                            case "left":
                                label1tv.setGravity(Gravity.LEFT);
                                break;
                            case "center":
                                label1tv.setGravity(Gravity.CENTER);
                                break;
                            case "right":
                                label1tv.setGravity(Gravity.RIGHT);
                                break;
                        }
                    }
                    addView(item, label1tv, inTop);
                    break;
                // A row of buttons, one per feature in the build object's zero list. section0Type
                // "rounded" selects rounded cards, and "normal" or any other value selects the
                // flat row.
                case "section0":
                    final Vector<FeatureObject> fo = manifest.getBuildObject().getZero();
                    switch (manifest.getSection0Type()){
                        case "normal":
                        default:
                            LinearLayout pane = new LinearLayout(mAct);
                            pane.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                            // weightSum equals the feature count, and each cell has width 0 and
                            // weight 1, so the cells share the width equally. With 4 features each
                            // gets a quarter of the space left after the 1 dp borders.
                            pane.setWeightSum(fo.size());
                            pane.setOrientation(LinearLayout.HORIZONTAL);
                            pane.setBackgroundColor(Color.parseColor(manifest.getSection0BGHex()));
                            for(final FeatureObject f: fo){
                                FrameLayout fl = new FrameLayout(mAct);
                                fl.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
                                // With attachToRoot true, inflate returns the FrameLayout passed
                                // as root. cell is therefore that frame, and the click listener
                                // covers the whole cell.
                                View cell = inflater.inflate(R.layout.section0normal, fl, true);
                                cell.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        ManifestActionRunner.getInstance(mAct).runFeature(manifest, f);
                                    }
                                });
                                TextView section0_text = cell.findViewById(R.id.section0_text);
                                section0_text.setText(f.getTitle());
                                section0_text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                                section0_text.setTextColor(Color.parseColor(manifest.getSection0TextHex()));
                                ImageView icon = cell.findViewById(R.id.section0_icon);
                                // Icons follow a fixed order: a named image from
                                // ManifestResourceRunner, optionally tinted with the section icon
                                // colour, then an image URL loaded by Glide. With neither, the
                                // icon is removed with GONE.
                                if(!mAct.isNullOrEmpty(f.getImage())){
                                    icon.setImageDrawable(ManifestResourceRunner.getInstance(mAct).getMenuIcon(f.getImage()));
                                    if(!mAct.isNullOrEmpty(manifest.getSection0IconHex())){
                                        icon.setColorFilter(Color.parseColor(manifest.getSection0IconHex()));
                                    }
                                }
                                else if(!mAct.isNullOrEmpty(f.getImageURL())){
                                    Glide.with(mAct.getApplicationContext()).load(f.getImageURL()).into(icon);
                                }
                                else{
                                    icon.setVisibility(View.GONE);
                                }
                                View border = new View(mAct);
                                border.setLayoutParams(new ViewGroup.LayoutParams(mAct.getDP(1), ViewGroup.LayoutParams.MATCH_PARENT));
                                border.setBackgroundColor(Color.parseColor(manifest.getSecondaryHex()));
                                pane.addView(fl);
                                // A border in the secondary colour follows each cell except the
                                // last, so n features give n−1 borders. indexOf compares with
                                // equals and returns the first match.
                                if(fo.indexOf(f) != fo.size() - 1){
                                    pane.addView(border);
                                }
                            }
                            addView(item, pane, inTop);
                            break;
                        case "rounded":
                            LinearLayout roundedPane = new LinearLayout(mAct);
                            roundedPane.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                            roundedPane.setWeightSum(fo.size());
                            roundedPane.setOrientation(LinearLayout.HORIZONTAL);
                            for(final FeatureObject f : fo){
                                RelativeLayout fl = new RelativeLayout(mAct);
                                // Each rounded cell sits on a black or white frame chosen to
                                // contrast with the app colour. The card's own background drawable
                                // is tinted with the section background through SRC_ATOP, which
                                // keeps the drawable's shape and replaces its colour.
                                fl.setBackgroundColor(mAct.isLightColor(CoordinatorActivity.appColor) ? Color.BLACK : Color.WHITE);
                                fl.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
                                View cell = inflater.inflate(R.layout.section0rounded, fl, true);
                                View rootView = cell.findViewById(R.id.section0_root);
                                rootView.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        ManifestActionRunner.getInstance(mAct).runFeature(manifest, f);
                                    }
                                });

                                Drawable background = rootView.getBackground();
                                background.setColorFilter(Color.parseColor(manifest.getSection0BGHex()), PorterDuff.Mode.SRC_ATOP);
                                rootView.setBackground(background);

                                TextView section0_text = rootView.findViewById(R.id.section0_text);
                                section0_text.setText(f.getTitle());
                                section0_text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                                section0_text.setTextColor(Color.parseColor(manifest.getSection0TextHex()));
                                ImageView icon = rootView.findViewById(R.id.section0_icon);
                                if(!mAct.isNullOrEmpty(f.getImage())){
                                    icon.setImageDrawable(ManifestResourceRunner.getInstance(mAct).getMenuIcon(f.getImage()));
                                    if(!mAct.isNullOrEmpty(manifest.getSection0IconHex())){
                                        icon.setColorFilter(Color.parseColor(manifest.getSection0IconHex()));
                                    }
                                }
                                else if(!mAct.isNullOrEmpty(f.getImageURL())){
                                    Glide.with(mAct.getApplicationContext()).load(f.getImageURL()).into(icon);
                                }
                                else{
                                    icon.setVisibility(View.GONE);
                                }
                                roundedPane.addView(fl);
                            }
                            addView(item, roundedPane, inTop);
                            break;
                    }
                    break;
                case "section1":
                    // SectionOneBuilder builds section1 straight into the manifest_fill container,
                    // not through addView. Its returned view is still recorded under the key, and
                    // every later item goes to the bottom container.
                    SectionOneBuilder sob = new SectionOneBuilder();
                    layoutViews.put(item, sob.build(mAct, (FrameLayout) root.findViewById(R.id.manifest_fill), manifest));
                    inTop = false;
                    break;
                case "slider":
                    // The slider item exists only when the manifest has a slider object; otherwise
                    // the key adds nothing.
                    final SliderObject slide = manifest.getSliderObject();
                    if(slide != null){
                        RelativeLayout rootLayout = new RelativeLayout(mAct);
                        // The slider height is the display width times the ratio string; for
                        // example, width 1080 px with ratio "0.5" gives 540 px. A tap anywhere on
                        // the root runs the asButton feature when one is set.
                        rootLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (mAct.getWindow().getWindowManager().getDefaultDisplay().getWidth() * Float.valueOf(slide.getRatio()))));
                        rootLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                               if(slide.getAsButton() != null){
                                   ManifestActionRunner.getInstance(mAct).runFeature(manifest, slide.getAsButton());
                               }
                            }
                        });
                        final Slider slider = new Slider(mAct, slide.getLink());
                        boolean hasButtons = false;
                        slider.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (mAct.getWindow().getWindowManager().getDefaultDisplay().getWidth() * Float.valueOf(slide.getRatio()))));
                        // A generated id lets the separator, settings view and overlay align to
                        // the slider.
                        slider.setId(View.generateViewId());
                        // The separator is added after the slider so it draws on top of it,
                        // aligned to the slider's top edge, with a height given in dp.
                        if(!mAct.isNullOrEmpty(slide.getSeparatorLineHex())){
                            rootLayout.addView(slider);
                            View view1 = new View(mAct);
                            RelativeLayout.LayoutParams lparams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mAct.getDP(Integer.parseInt(slide.getSeparatorLineHeight())));
                            lparams.addRule(RelativeLayout.ALIGN_TOP, slider.getId());
                            view1.setBackgroundColor(Color.parseColor(slide.getSeparatorLineHex()));
                            view1.setLayoutParams(lparams);
                            rootLayout.addView(view1);
                        }
                        else{
                            rootLayout.addView(slider);
                        }
                        // Settings, header/footer and overlay are only built when the slider has no buttons
                        if(slide.getWithButtons() != null){
                            // hasButtons becomes true as soon as buttons are configured, even if
                            // the block below adds nothing. That alone suppresses the settings
                            // view, the header or footer, and the overlay.
                            hasButtons = true;
                            LinearLayout container = new LinearLayout(mAct);
                            container.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                            // The buttons and the container itself are added only when the
                            // buttons' background hex is set. The background alpha is a fraction,
                            // so "0.6" gives 153.
                            if(!mAct.isNullOrEmpty(slide.getWithButtons().getBgHex())){
                                container.setBackgroundColor(ColorUtils.setAlphaComponent(Color.parseColor(slide.getWithButtons().getBgHex()), (int) (255 * Float.valueOf(slide.getWithButtons().getBgAlpha()))));
                                container.setWeightSum(slide.getWithButtons().getButtons().size());
                                for(final FeatureObject f: slide.getWithButtons().getButtons()) {
                                    // A button with an image URL gets a CircleView loading that
                                    // URL; otherwise its named icon comes from
                                    // ManifestResourceRunner. The last argument is true for any
                                    // button type other than "normal".
                                    if(!mAct.isNullOrEmpty(f.getImageURL())){
                                        CircleView circle;
                                        circle = new CircleView(mAct, f.getTitle(), slide.getWithButtons().getTextHex(), slide.getWithButtons().getTextHex(), f.getImageURL(), new Delegate() {
                                            @Override
                                            public void execute() {
                                                ManifestActionRunner.getInstance(mAct).runFeature(manifest, f);
                                            }
                                        }, !slide.getWithButtons().getButtonType().equals("normal"));
                                        circle.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
                                        container.addView(circle);
                                    }
                                    else{
                                        CircleView circle;
                                        circle = new CircleView(mAct, f.getTitle(), slide.getWithButtons().getTextHex(), slide.getWithButtons().getTextHex(), ManifestResourceRunner.getInstance(mAct).getMenuIcon(f.getImage()), new Delegate() {
                                            @Override
                                            public void execute() {
                                                ManifestActionRunner.getInstance(mAct).runFeature(manifest, f);
                                            }
                                        }, !slide.getWithButtons().getButtonType().equals("normal"));
                                        circle.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
                                        container.addView(circle);
                                    }
                                }
                                // The circle size depends on measured heights, so it is computed
                                // in a global layout listener that removes itself first and
                                // therefore runs only once.
                                container.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                                    @Override
                                    public void onGlobalLayout() {
                                        container.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                        for(int i = 0; i < container.getChildCount(); i++){
                                            View v = container.getChildAt(i);
                                            if(v instanceof  CircleView){
                                                ViewGroup.LayoutParams LP = v.findViewById(R.id.circle_constraint).getLayoutParams();
                                                // The diameter is the slider height minus 1.2 × the
                                                // caption height minus 20 dp. For example, 540 − 60
                                                // − 40 (20 dp at density 2) = 440 px, and the image
                                                // padding is then 440 / 12 = 36 px on each side.
                                                LP.height = Math.min(slider.getMeasuredHeight() - (int)(v.findViewById(R.id.circle_text).getMeasuredHeight() * 1.2) - mAct.getDP(20), Integer.MAX_VALUE);
                                                LP.width = Math.min(slider.getMeasuredHeight() - (int)(v.findViewById(R.id.circle_text).getMeasuredHeight() * 1.2) - mAct.getDP(20), Integer.MAX_VALUE);
                                                ((CircleView) v).findViewById(R.id.circle_constraint).setLayoutParams(LP);
                                                View iv = v.findViewById(R.id.circle);
                                                iv.setPadding(LP.height / 12, LP.height / 12,  LP.height / 12,  LP.height / 12);
                                            }
                                        }
                                    }
                                });
                                // The 10 dp padding is applied before the container is attached,
                                // so the first layout pass already measures the buttons inside it.
                                container.setPadding(mAct.getDP(10), mAct.getDP(10), mAct.getDP(10), mAct.getDP(10));
                                rootLayout.addView(container);
                            }
                        }
                        // The settings shortcut appears only on a slider without buttons.
                        // Positions ending in "Left" use the settings_left layout, and all others
                        // use settings_right.
                        if(!hasButtons && slide.isShowsSettings()){
                            View view2 = inflater.inflate((slide.getShowsSettingsPosition().endsWith("Left") ? R.layout.settings_left : R.layout.settings_right), null, false);
                            rootLayout.addView(view2);
                            // The view is added first and then given RelativeLayout params so the
                            // position rules below can be put on them. An unknown position adds no
                            // rule and leaves the view at the top start corner.
                            view2.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view2.getLayoutParams();
                            switch (slide.getShowsSettingsPosition()){
                                case "topLeft":
                                    layoutParams.addRule(RelativeLayout.ALIGN_TOP, slider.getId());
                                    break;
                                case "bottomLeft":
                                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                                    break;
                                case "bottomRight":
                                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_END);
                                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                                    break;
                                case "topRight":
                                    layoutParams.addRule(RelativeLayout.ALIGN_TOP, slider.getId());
                                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_END);
                                    break;
                            }
                            view2.setLayoutParams(layoutParams);
                            TextView settingsText = view2.findViewById(R.id.settings_text);
                            MaterialIconView settingsIcon = view2.findViewById(R.id.settings_icon);
                            // A settings colour tints both text and icon, and the pill background
                            // is filtered to black or white to contrast with it.
                            if(!mAct.isNullOrEmpty(slide.getShowsSettingsHex())){
                                settingsText.setTextColor(Color.parseColor(slide.getShowsSettingsHex()));
                                settingsIcon.setColor(Color.parseColor(slide.getShowsSettingsHex()));
                                Drawable background = view2.findViewById(R.id.settings_bg).getBackground();
                                background.setColorFilter(mAct.isLightColor(Color.parseColor(slide.getShowsSettingsHex())) ? Color.BLACK : Color.WHITE, PorterDuff.Mode.SRC_ATOP);
                                view2.findViewById(R.id.settings_bg).setBackground(background);
                            }
                            // The label is shown only when text and icon are both requested;
                            // otherwise only the icon remains.
                            if(!slide.isShowsSettingsTextAndIcon()){
                                settingsText.setVisibility(View.GONE);
                            }
                            else{
                                settingsText.setVisibility(View.VISIBLE);
                            }
                            // This shortcut opens SettingsFragment directly through the fragment
                            // coordinator rather than running the shared settings feature.
                            view2.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    mAct.fragmentCoordinator.newFragment(SettingsFragment.newInstance(mAct, new OCVArgs()));
                                }
                            });
                        }
                        // A header or footer adds a band outside the slider, so the root grows by
                        // the band height. It is built only on a slider without buttons.
                        if(!hasButtons && slide.getWithHeaderOrFooter() != null){
                            final SliderOverlayObject header = slide.getWithHeaderOrFooter();
                            RelativeLayout headerLayout = new RelativeLayout(mAct);
                            headerLayout.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                            rootLayout.addView(headerLayout);
                            RelativeLayout headerSliderLayout = new RelativeLayout(mAct);
                            headerSliderLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (mAct.getWindow().getWindowManager().getDefaultDisplay().getWidth() * Float.valueOf(slide.getRatio()) * Float.valueOf(header.getPercentOfSlider()))));
                            // The root height becomes the slider height plus the band height. For
                            // example, width 1080, ratio 0.5 and percentOfSlider 0.2 give a 108 px
                            // band and a root of 540 + 108 = 648 px.
                            rootLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (mAct.getWindow().getWindowManager().getDefaultDisplay().getWidth() * Float.valueOf(slide.getRatio()) * Float.valueOf(header.getPercentOfSlider()) + mAct.getWindow().getWindowManager().getDefaultDisplay().getWidth() * Float.valueOf(slide.getRatio()))));
                            // A bad colour or alpha is swallowed, which leaves the band
                            // transparent rather than stopping the build.
                            try {headerSliderLayout.setBackgroundColor(ColorUtils.setAlphaComponent(Color.parseColor(header.getBackgroundHex()), (int) (255 * Float.valueOf(header.getBackgroundAlpha()))));}catch(Exception ignored){}
                            headerLayout.addView(headerSliderLayout);
                            ImageView leftChunk  = new ImageView(mAct);
                            ImageView rightChunk = new ImageView(mAct);
                            // Side images are sized as a percentage of the slider height through
                            // the .01 factor: largeLeftPercent "30" with a 540 px slider gives
                            // (int)(540 × 30 × 0.01) = 162 px tall. FIT_START and FIT_END push
                            // each image to its own edge.
                            leftChunk.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, (int) (mAct.getWindow().getWindowManager().getDefaultDisplay().getWidth() * Float.valueOf(slide.getRatio()) * Float.valueOf(header.getLargeLeftPercent()) * .01)));
                            rightChunk.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, (int) (mAct.getWindow().getWindowManager().getDefaultDisplay().getWidth() * Float.valueOf(slide.getRatio()) * Float.valueOf(header.getLargeRightPercent()) * .01)));
                            leftChunk.setScaleType(ImageView.ScaleType.FIT_START);
                            rightChunk.setScaleType(ImageView.ScaleType.FIT_END);
                            if(!mAct.isNullOrEmpty(header.getLargeLeftURL())){Glide.with(mAct.getApplicationContext()).load(header.getLargeLeftURL()).into(leftChunk);}
                            if(!mAct.isNullOrEmpty(header.getLargeRightURL())){Glide.with(mAct.getApplicationContext()).load(header.getLargeRightURL()).into(rightChunk);}
                            headerLayout.addView(leftChunk);
                            headerLayout.addView(rightChunk);
                            RelativeLayout.LayoutParams padLP = (RelativeLayout.LayoutParams)leftChunk.getLayoutParams();
                            padLP.addRule(RelativeLayout.ALIGN_PARENT_START);
                            RelativeLayout.LayoutParams padRP = (RelativeLayout.LayoutParams)rightChunk.getLayoutParams();
                            padRP.addRule(RelativeLayout.ALIGN_PARENT_END);
                            // Position "bottom" puts the band and images at the bottom, with the
                            // slider above them. Any other value pushes the slider to the bottom,
                            // so the band sits above it.
                            if(header.getPosition().equals("bottom")){
                                padLP.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                                ((RelativeLayout.LayoutParams)headerSliderLayout.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                                padRP.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                            }
                            else{
                                ((RelativeLayout.LayoutParams)slider.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                            }
                            leftChunk.setId(View.generateViewId());
                            rightChunk.setId(View.generateViewId());
                            AppCompatTextView title = new AppCompatTextView(mAct);
                            if(!mAct.isNullOrEmpty(header.getTitleHex())) {
                                title.setTextColor(Color.parseColor(header.getTitleHex()));
                            }
                            if(!mAct.isNullOrEmpty(header.getTitleTextSize())){
                                title.setTextSize(TypedValue.COMPLEX_UNIT_SP, Integer.valueOf(header.getTitleTextSize()));
                            }
                            LinearLayout lcontainer = new LinearLayout(mAct);
                            lcontainer.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                            lcontainer.setOrientation(LinearLayout.VERTICAL);
                            lcontainer.setGravity(Gravity.CENTER_VERTICAL);
                            headerSliderLayout.addView(lcontainer);
                            title.setText(header.getTitle());
                            title.setTypeface(Typeface.DEFAULT_BOLD);
                            title.setId(View.generateViewId());
                            title.setMaxLines(1);
                            title.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                            title.setPadding(mAct.getDP(3), mAct.getDP(3), mAct.getDP(3), mAct.getDP(0));
                            TextViewCompat.setAutoSizeTextTypeWithDefaults(title, TextViewCompat.AUTO_SIZE_TEXT_TYPE_UNIFORM);
                            // The title auto-sizes between 12 sp and the title text size in 1 sp
                            // steps. The size is parsed here without the empty check used above,
                            // so it must be a number.
                            TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(title, 12, Integer.parseInt(header.getTitleTextSize()), 1, TypedValue.COMPLEX_UNIT_SP);
                            AppCompatTextView subtitle = new AppCompatTextView(mAct);
                            TextViewCompat.setAutoSizeTextTypeWithDefaults(subtitle, TextViewCompat.AUTO_SIZE_TEXT_TYPE_UNIFORM);
                            TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(subtitle, 12, Integer.parseInt(header.getSubtitleTextSize()), 1, TypedValue.COMPLEX_UNIT_SP);
                            subtitle.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                            subtitle.setPadding(mAct.getDP(3), mAct.getDP(3), mAct.getDP(3), mAct.getDP(3));
                            if(!mAct.isNullOrEmpty(header.getSubtitleHex())){
                                subtitle.setTextColor(Color.parseColor(header.getSubtitleHex()));
                            }
                            subtitle.setText(header.getSubtitle());
                            subtitle.setId(View.generateViewId());
                            // The title and subtitle get horizontal margins equal to the side
                            // image heights so the text clears the images; at 30 percent of a 540
                            // px slider that is 162 px on each side.
                            headerSliderLayout.setId(View.generateViewId());
                            ((RelativeLayout.LayoutParams)title.getLayoutParams()).setMargins((int)(mAct.getWindow().getWindowManager().getDefaultDisplay().getWidth() * Float.valueOf(slide.getRatio()) * Float.valueOf(header.getLargeLeftPercent()) * .01), 0, (int)(mAct.getWindow().getWindowManager().getDefaultDisplay().getWidth() * Float.valueOf(slide.getRatio()) * Float.valueOf(header.getLargeRightPercent()) * .01), 0);
                            ((RelativeLayout.LayoutParams)subtitle.getLayoutParams()).setMargins((int)(mAct.getWindow().getWindowManager().getDefaultDisplay().getWidth() * Float.valueOf(slide.getRatio()) * Float.valueOf(header.getLargeLeftPercent()) * .01), 0, (int)(mAct.getWindow().getWindowManager().getDefaultDisplay().getWidth() * Float.valueOf(slide.getRatio()) * Float.valueOf(header.getLargeRightPercent()) * .01), 0);
                            headerSliderLayout.setId(View.generateViewId());
                            // An empty or unknown alignment leaves the TextView's default gravity
                            // on both lines.
                            if(!mAct.isNullOrEmpty(header.getTextAlignment())) {
                                switch (header.getTextAlignment()) {
                                    case "left":
                                        title.setGravity(Gravity.LEFT);
                                        subtitle.setGravity(Gravity.LEFT);
                                        break;
                                    case "center":
                                        title.setGravity(Gravity.CENTER);
                                        subtitle.setGravity(Gravity.CENTER);
                                        break;
                                    case "right":
                                        title.setGravity(Gravity.RIGHT);
                                        subtitle.setGravity(Gravity.RIGHT);
                                        break;
                                }
                            }
                            lcontainer.addView(title);
                            lcontainer.addView(subtitle);
                        }
                        // Unlike the header or footer, the overlay is aligned to the slider's top
                        // and drawn over it, so the root height stays the same. The band is the
                        // slider height times percentOfSlider.
                        if(!hasButtons && slide.getOverlay() != null) {
                            final SliderOverlayObject footer = slide.getOverlay();
                            RelativeLayout headerLayout = new RelativeLayout(mAct);
                            headerLayout.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                            ((RelativeLayout.LayoutParams) headerLayout.getLayoutParams()).addRule(RelativeLayout.ALIGN_TOP, slider.getId());
                            rootLayout.addView(headerLayout);
                            RelativeLayout headerSliderLayout = new RelativeLayout(mAct);
                            headerSliderLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (mAct.getWindow().getWindowManager().getDefaultDisplay().getWidth() * Float.valueOf(slide.getRatio()) * Float.valueOf(footer.getPercentOfSlider()))));
                            // Colour and alpha are parsed without a try here, so both must be
                            // valid; alpha "0.4" gives (int)(255 × 0.4) = 102.
                            headerSliderLayout.setBackgroundColor(ColorUtils.setAlphaComponent(Color.parseColor(footer.getBackgroundHex()), (int) (255f * Float.valueOf(footer.getBackgroundAlpha()))));
                            headerLayout.addView(headerSliderLayout);
                            ImageView leftChunk = new ImageView(mAct);
                            ImageView rightChunk = new ImageView(mAct);
                            leftChunk.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, (int) (mAct.getWindow().getWindowManager().getDefaultDisplay().getWidth() * Float.valueOf(slide.getRatio()) * Float.valueOf(footer.getLargeLeftPercent()) * .01)));
                            rightChunk.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, (int) (mAct.getWindow().getWindowManager().getDefaultDisplay().getWidth() * Float.valueOf(slide.getRatio()) * Float.valueOf(footer.getLargeRightPercent()) * .01)));
                            leftChunk.setScaleType(ImageView.ScaleType.FIT_START);
                            rightChunk.setScaleType(ImageView.ScaleType.FIT_END);
                            if (!mAct.isNullOrEmpty(footer.getLargeLeftURL())) {
                                Glide.with(mAct.getApplicationContext()).load(footer.getLargeLeftURL()).into(leftChunk);
                            }
                            if (!mAct.isNullOrEmpty(footer.getLargeRightURL())) {
                                Glide.with(mAct.getApplicationContext()).load(footer.getLargeRightURL()).into(rightChunk);
                            }
                            headerLayout.addView(leftChunk);
                            headerLayout.addView(rightChunk);
                            RelativeLayout.LayoutParams padRP = (RelativeLayout.LayoutParams) rightChunk.getLayoutParams();
                            padRP.addRule(RelativeLayout.ALIGN_PARENT_END);
                            // A "bottom" position moves the band and both images to the slider's
                            // bottom; otherwise they stay at its top.
                            if (footer.getPosition().equals("bottom")) {
                                ((RelativeLayout.LayoutParams) leftChunk.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                                ((RelativeLayout.LayoutParams) headerSliderLayout.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                                padRP.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                            }
                            leftChunk.setId(View.generateViewId());
                            rightChunk.setId(View.generateViewId());
                            AppCompatTextView title = new AppCompatTextView(mAct);
                            if (!mAct.isNullOrEmpty(footer.getTitleHex())) {
                                title.setTextColor(Color.parseColor(footer.getTitleHex()));
                            }
                            if (!mAct.isNullOrEmpty(footer.getTitleTextSize())) {
                                title.setTextSize(TypedValue.COMPLEX_UNIT_SP, Integer.valueOf(footer.getTitleTextSize()));
                            }
                            LinearLayout lcontainer = new LinearLayout(mAct);
                            lcontainer.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                            lcontainer.setOrientation(LinearLayout.VERTICAL);
                            lcontainer.setGravity(Gravity.CENTER_VERTICAL);
                            headerSliderLayout.addView(lcontainer);
                            title.setText(footer.getTitle());
                            title.setTypeface(Typeface.DEFAULT_BOLD);
                            title.setId(View.generateViewId());
                            title.setMaxLines(1);
                            title.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                            // The tags sliderOverlayTitle and sliderOverlaySubtitle let a
                            // findViewWithTag lookup reach these two views.
                            title.setTag("sliderOverlayTitle");
                            title.setPadding(mAct.getDP(4), mAct.getDP(4), mAct.getDP(4), mAct.getDP(2));
                            TextViewCompat.setAutoSizeTextTypeWithDefaults(title, TextViewCompat.AUTO_SIZE_TEXT_TYPE_UNIFORM);
                            TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(title, 8, Integer.parseInt(footer.getTitleTextSize()), 1, TypedValue.COMPLEX_UNIT_SP);
                            AppCompatTextView subtitle = new AppCompatTextView(mAct);
                            TextViewCompat.setAutoSizeTextTypeWithDefaults(subtitle, TextViewCompat.AUTO_SIZE_TEXT_TYPE_UNIFORM);
                            TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(subtitle, 8, Integer.parseInt(footer.getSubtitleTextSize()), 1, TypedValue.COMPLEX_UNIT_SP);
                            subtitle.setPadding(mAct.getDP(4), mAct.getDP(2), mAct.getDP(4), mAct.getDP(2));
                            // Without a subtitle colour, the title is stretched to MATCH_PARENT
                            // height and centred vertically.
                            if (!mAct.isNullOrEmpty(footer.getSubtitleHex())) {
                                subtitle.setTextColor(Color.parseColor(footer.getSubtitleHex()));
                            } else {
                                ((RelativeLayout.LayoutParams) title.getLayoutParams()).height = RelativeLayout.LayoutParams.MATCH_PARENT;
                                ((RelativeLayout.LayoutParams) title.getLayoutParams()).addRule(RelativeLayout.CENTER_VERTICAL);
                                ((RelativeLayout.LayoutParams) title.getLayoutParams()).addRule(RelativeLayout.ALIGN_BOTTOM, headerSliderLayout.getId());
                                ((RelativeLayout.LayoutParams) title.getLayoutParams()).addRule(RelativeLayout.ALIGN_TOP, headerSliderLayout.getId());
                            }
                            subtitle.setText(footer.getSubtitle());
                            subtitle.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                            subtitle.setPadding(mAct.getDP(6), 0, mAct.getDP(6), mAct.getDP(6));
                            subtitle.setTag("sliderOverlaySubtitle");
                            subtitle.setId(View.generateViewId());
                            ((RelativeLayout.LayoutParams) title.getLayoutParams()).setMargins((int) (mAct.getWindow().getWindowManager().getDefaultDisplay().getWidth() * Float.valueOf(slide.getRatio()) * Float.valueOf(footer.getLargeLeftPercent()) * .01), 0, (int) (mAct.getWindow().getWindowManager().getDefaultDisplay().getWidth() * Float.valueOf(slide.getRatio()) * Float.valueOf(footer.getLargeRightPercent()) * .01), 0);
                            ((RelativeLayout.LayoutParams) subtitle.getLayoutParams()).setMargins((int) (mAct.getWindow().getWindowManager().getDefaultDisplay().getWidth() * Float.valueOf(slide.getRatio()) * Float.valueOf(footer.getLargeLeftPercent()) * .01), 0, (int) (mAct.getWindow().getWindowManager().getDefaultDisplay().getWidth() * Float.valueOf(slide.getRatio()) * Float.valueOf(footer.getLargeRightPercent()) * .01), 0);
                            headerSliderLayout.setId(View.generateViewId());
                            // Left and right alignments also add CENTER_VERTICAL, so the text
                            // stays vertically centred in its line.
                            if (!mAct.isNullOrEmpty(footer.getTextAlignment())) {
                                switch (footer.getTextAlignment()) {
                                    case "left":
                                        title.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                                        subtitle.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                                        break;
                                    case "center":
                                        title.setGravity(Gravity.CENTER);
                                        subtitle.setGravity(Gravity.CENTER);
                                        break;
                                    case "right":
                                        title.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                                        subtitle.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                                        break;
                                }
                            }
                            lcontainer.addView(title);
                            lcontainer.addView(subtitle);
                        }
                        // The slider root, with its overlays and buttons, is appended under the
                        // key "slider".
                        addView(item, rootLayout, inTop);
                    }
                    break;
                case "ticker":
                    // The ticker class depends on the pushVersion string resource. "2.1" selects
                    // the push_2 TickerTape, which also takes a background image and its alpha,
                    // and any other value selects the push_3 TickerTape.
                    if(mAct.getString(R.string.pushVersion).equals("2.1")){
                        addView(item, new TickerTape(mAct, manifest.getTickerDefaultText(), manifest.getTickerActiveTextHex(), manifest.getTickerActiveHex(), manifest.getTickerDefaultTextHex(), manifest.getTickerDefaultHex(), manifest.getTickerBackgroundImageURL(), manifest.getTickerBackgroundImageAlpha()), inTop);
                    }
                    else
                    {
                        addView(item, new com.norvario.core.features.push_3.TickerTape(mAct, manifest.getTickerDefaultText(), manifest.getTickerActiveTextHex(), manifest.getTickerActiveHex(), manifest.getTickerDefaultTextHex(), manifest.getTickerDefaultHex()), inTop);
                    }
                    break;
                case "weather":
                    // The weather item sets the default coordinates again, but here a bad or
                    // missing value is caught and only logged, so the widget is still built.
                    try{
                        mAct.apiCoordinator.setLat(Double.valueOf(manifest.getDefaultLat()));
                        mAct.apiCoordinator.setLon(Double.valueOf(manifest.getDefaultLong()));
                    }
                    catch(Exception e){
                        OCVLog.d("OCV - Type Mismatch", "Not a valid default lat/long");
                    }
                    WeatherWidget ww = new WeatherWidget(mAct, String.valueOf(manifest.isWidgetToWhere()), manifest.getWeatherBGHex(), manifest.getWeatherTextHex(), manifest.isWidgetToWhere());
                    ww.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            FeatureObject feature = new FeatureObject();
                            feature.setTitle("Weather");
                            feature.setAnalyticsName("weather");
                            feature.setType("9");
                            ManifestActionRunner.getInstance(mAct).runFeature(manifest, feature);
                        }
                    });
                    addView(item, ww, inTop);
                    break;
            }
            // Per-item timing log; extension items skip it because of the continue above.
            OCVLog.d("OCV - Information", item + " took " + (System.currentTimeMillis() - startTime) + "ms to build");
        }
        // The built menus' features go to those waiting for them (the permission intro).
        Vector<FeatureObject> features = new Vector<>();
        // Features come from the build object's zero and one lists, every multi-menu menu and
        // every submenu. Null item lists are skipped, but getSubmenus itself is read without a
        // null check.
        if (manifest.getBuildObject() != null) { features.addAll(manifest.getBuildObject().getZero()); features.addAll(manifest.getBuildObject().getOne()); }
        if (manifest.getMultiMenu() != null) for (com.norvario.manifest.models.Menu m : manifest.getMultiMenu().getMenus()) if (m.getItems() != null) features.addAll(m.getItems());
        for (Submenu s : manifest.getSubmenus().values()) if (s.getItems() != null) features.addAll(s.getItems());
        // addFeatures runs before onFinish, so the callback sees the activity's features already
        // added; stopLoading comes last.
        mAct.addFeatures(features);
        onFinish.execute();
        mAct.stopLoading();
    }

    /**
     * Entry point. It stores the fragment, activity, containers and finish callback, then starts
     * parsing the feed named by the manifestFeed string resource. It must run before rebuild.
     */
    public void build(ManifestFragment manifestFrag, final CoordinatorActivity mAct, ConstraintLayout root, Delegate onFinish){
        this.manifestFrag = manifestFrag;
        this.top = root.findViewById(R.id.manifest_top);
        this.bot = root.findViewById(R.id.manifest_bottom);
        this.root = root;
        this.mAct = mAct;
        this.onFinish = onFinish;
        ManifestParser.parse(new ReturnDelegate<Vector<ManifestObject>>(){
            @SuppressLint("RtlHardcoded")
            @Override
            public void receive(Vector<ManifestObject> manifests) {
                // Rejected results go to error: a build waiting on a recreate, a null or empty
                // list, or a builder that already holds a manifest. In that last case a later
                // parse result rebuilds from the cache.
                if(building || manifests == null || manifests.size() <= 0 || ManifestBuilder.this.manifest != null){
                    error("Default error");
                    return;
                }
                // The first manifest object is cached under ("manifest", "main") before building,
                // so a later error has a copy to fall back on.
                mAct.transactionCoordinator.cache("manifest", "main", manifests.get(0));
                long startTime = System.currentTimeMillis();
                // getManifestForBuild turns the parsed object into the Manifest model that the
                // private build reads.
                ManifestBuilder.this.build(manifests.get(0).getManifestForBuild(mAct));
                OCVLog.d("OCV - Information", "Manifest layout built successfully in " + (System.currentTimeMillis() - startTime) + "ms.");
            }

            // The error fallback notifies the user, clears building, loads the cached manifest
            // object and builds it marked as cached. A missing cache or an entry of another type
            // throws inside the try and is only logged, so nothing is built and onFinish is not
            // called.
            @Override
            public void error(String error) {
                mAct.displayToast("We're having trouble downloading the data for this app. Check your internet connection.");
                mAct.showCacheMessage();
                try{
                    building = false;
                    ManifestObject mf = (ManifestObject) mAct.transactionCoordinator.load("manifest", "main");
                    // The cached manifest replaces the stored one before the build, and
                    // setCached(true) marks it as coming from the cache.
                    manifest = mf.getManifestForBuild(mAct);
                    mAct.displaySnackbar("You are viewing cached content because we were unable to download the latest content.", null);
                    manifest.setCached(true);
                    ManifestBuilder.this.build(manifest);
                } catch (Exception e) {
                    OCVLog.e("OCV - Caching Error", "No cached manifest");
                }
            }
        }, mAct.getString(R.string.manifestFeed));
    }
    /**
     * Records the view under its layout key and appends it to the top or bottom container. A view
     * that already has a parent is detached first, because Android throws IllegalStateException
     * when a child with a parent is added again.
     */
    private void addView(String s, View v, boolean inTop){
        layoutViews.put(s, v);
        if(inTop){
            if(v.getParent() != null){
                ((ViewGroup)v.getParent()).removeView(v);
            }
            top.addView(v);
        }
        else{
            if(v.getParent() != null){
                ((ViewGroup)v.getParent()).removeView(v);
            }
            bot.addView(v);
        }
    }

    /**
     * Registers a custom builder under its key; a later extension with the same key replaces the
     * earlier one. Extensions are looked up while the layout is walked, so they must be registered
     * before build runs.
     */
    public void addExtension(Extension extension){
        extensions.put(extension.getKey(), extension);
    }
}
