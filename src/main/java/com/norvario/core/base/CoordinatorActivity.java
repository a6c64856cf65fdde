/*
 * Provides a base host activity that builds the shared screen chrome and a set of coordinator
 * helpers, then passes lifecycle callbacks on and routes incoming push intents. onCreate picks a
 * light or dark theme from the stored primary colour before inflating the host layout. It then
 * builds the coordinators, registers for push and adds the location, transaction and permission
 * coordinators to two delegate vectors that later lifecycle callbacks walk. onNewIntent reads push
 * extras, opens a matching fragment or dialog through the fragment coordinator, then strips those
 * extras so replaying the same intent opens nothing twice. Feature lists arrive through
 * addFeatures, which hands them to waiting listeners once and shows an intro dialog on the first
 * run.
 */
package com.norvario.core.base;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;

import com.norvario.core.R;
import com.norvario.core.base.coordinators.APICoordinator;
import com.norvario.core.base.coordinators.AnimationCoordinator;
import com.norvario.core.base.coordinators.DrawerCoordinator;
import com.norvario.core.base.coordinators.EventCoordinator;
import com.norvario.core.base.coordinators.FragmentCoordinator;
import com.norvario.core.base.coordinators.LocationCoordinator;
import com.norvario.core.base.coordinators.NetworkCoordinator;
import com.norvario.core.base.coordinators.PermissionCoordinator;
import com.norvario.core.base.coordinators.TransactionCoordinator;
import com.norvario.core.dialog.OCVDialog;
import com.norvario.core.features.intro.AppIntroView;
import com.norvario.core.error.OCVLog;
import com.norvario.core.features.blog.BlogFragment;
import com.norvario.core.features.calendar.CalendarFragment;
import com.norvario.core.features.contacts.ContactsFragment;
import com.norvario.core.features.eplan.EmergencyPlanFragment;
import com.norvario.core.features.form.FormFragment;
import com.norvario.core.features.map.MapFragment;
import com.norvario.core.features.page.PageFragment;
import com.norvario.core.features.push_2.FCMRegister;
import com.norvario.core.features.push_3.Push3Handler;
import com.norvario.core.features.push_3.PushHistoryFragment;
import com.norvario.core.features.push_3.Registration;
import com.norvario.core.features.settings.SettingsFragment;
import com.norvario.core.features.weather.WeatherFragment;
import com.norvario.core.features.webview.WebviewFragment;
import com.norvario.core.features.whereami.WhereAmIFragment;
import com.norvario.core.models.FeatureObject;
import com.norvario.core.models.MessageModel;
import com.norvario.core.models.enums.SexOffenderType;
import com.norvario.core.services.LoggingService;
import com.norvario.core.transactions.ExtraLifecycleDelegate;
import com.norvario.core.transactions.MainLifecycleDelegate;
import com.norvario.core.transactions.ValueDelegate;
import com.norvario.core.utility.AnalyticsManager;
import com.norvario.core.utility.OCVArgs;
import com.norvario.core.utility.OCVUtilityActivity;
import com.norvario.core.utility.SerialPair;
import com.norvario.core.widget.DigestView;
import com.norvario.core.widget.LoadingView;
import com.norvario.core.widget.Slider;

import java.util.Arrays;
import java.util.Vector;

import net.hockeyapp.android.CrashManager;
import net.hockeyapp.android.UpdateManager;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.safety.Whitelist;
import org.jsoup.select.Elements;

/**
 * Subclasses extend this host; every lifecycle override is marked CallSuper because the
 * coordinators and delegate vectors are only built and notified here.
 */
public class CoordinatorActivity extends OCVUtilityActivity implements Thread.UncaughtExceptionHandler {

    static boolean opened;

    /**
     * Request code checked in onActivityResult; a result with this code makes the location
     * coordinator ask for location again, whatever the result code.
     */
    public static int RESOLUTION_REQUEST = 10001;

    public static int LOCATION_REQUEST = 10000;

    /**
     * Assigned in onCreate from the host layout; null before then.
     */
    public CoordinatorLayout root;

    protected Toolbar toolbar;

    protected String header;

    protected String subheader;

    protected Drawable icon;

    /**
     * This and the other coordinator fields stay null until onCreate builds them, so callers must
     * not use them any earlier.
     */
    public FragmentCoordinator fragmentCoordinator;

    public TransactionCoordinator transactionCoordinator;

    public EventCoordinator eventCoordinator;

    public AnimationCoordinator animationCoordinator;

    public NetworkCoordinator networkCoordinator;

    public PermissionCoordinator permissionCoordinator;

    public LocationCoordinator locationCoordinator;

    public DrawerCoordinator drawerCoordinator;

    public APICoordinator   apiCoordinator;

    /**
     * Delegates that receive activity results, permission results, back presses and new intents;
     * may be set by a subclass before onCreate, otherwise onCreate creates an empty vector.
     */
    protected Vector<ExtraLifecycleDelegate> extraLifecycleDelegates;

    /**
     * Delegates that get onCreate, onStart, onResume, onPause, onStop and onDestroy in that order;
     * onCreate always appends the location coordinator.
     */
    protected Vector<MainLifecycleDelegate> mainLifecycleDelegates;

    /**
     * Looked up in onCreate; the loading methods check it for null so they do nothing if the
     * layout lacks the view.
     */
    private LoadingView loadingView;

    // -54 means no app color has been set yet
    @ColorInt
    public static int appColor = -54;

    private static boolean themeSet = false;

    /**
     * Keeps a reference to the caller's vector rather than a copy, and replaces any vector already
     * held, so calling this after onCreate drops the location coordinator registered there.
     */
    public void setMainLifecycleDelegates(Vector<MainLifecycleDelegate> mainLifecycleDelegates) {
        this.mainLifecycleDelegates = mainLifecycleDelegates;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Clearing after the super call throws away whatever the superclass wrote, so the bundle
        // ends up holding only the fragment references put below.
        outState.clear();

        // Only BaseFragment instances on the coordinator's stack are saved; any other fragment on
        // the stack is not written to the bundle.
        for(Fragment f : fragmentCoordinator.getFragStack()) {

            if(f instanceof BaseFragment) {

                // Each fragment is stored under its own hash as the key, so restoring needs the
                // same hash to fetch it back from the bundle.
                fragmentCoordinator.getManager().putFragment(outState, ((BaseFragment) f).hash, f);

            }

        }

    }

    /**
     * Called with no arguments, this yields a new empty vector, which is how the add methods and
     * onCreate create the vector on demand.
     */
    public void setMainLifecycleDelegates(MainLifecycleDelegate... mainLifecycleDelegates) {
        this.mainLifecycleDelegates = new Vector<>(Arrays.asList(mainLifecycleDelegates));
    }

    public void setExtraLifecycleDelegates(Vector<ExtraLifecycleDelegate> extraLifecycleDelegates) {
        this.extraLifecycleDelegates = extraLifecycleDelegates;
    }

    public void setExtraLifecycleDelegates(ExtraLifecycleDelegate... extraLifecycleDelegates) {
        this.extraLifecycleDelegates = new Vector<>(Arrays.asList(extraLifecycleDelegates));
    }

    /**
     * Returns true only when the delegate was not already present; a duplicate leaves the vector
     * unchanged and returns false. Delegates added after onCreate do not receive onCreate.
     */
    public boolean addMainLifecycleDelegate(MainLifecycleDelegate mainLifecycleDelegate) {

        if (mainLifecycleDelegates == null) {
            setMainLifecycleDelegates();
        }

        // The contains check runs first, so add is reached only for new delegates; Vector.add
        // itself always returns true.
        return !mainLifecycleDelegates.contains(mainLifecycleDelegate) && mainLifecycleDelegates.add(mainLifecycleDelegate);

    }

    /**
     * Same rule as the main variant: a duplicate is rejected with false, a new delegate is
     * appended and true is returned.
     */
    public boolean addExtraLifecycleDelegate(ExtraLifecycleDelegate extraLifecycleDelegate) {

        if (extraLifecycleDelegates == null) {
            setExtraLifecycleDelegates();
        }

        return !extraLifecycleDelegates.contains(extraLifecycleDelegate) && extraLifecycleDelegates.add(extraLifecycleDelegate);

    }

    /**
     * Keeps the subtitle slot, left-justified; see the four-argument form for how empty values are
     * handled.
     */
    public void setToolbar(String header, String subheader, @Nullable Drawable icon) {
        setToolbar(header, subheader, icon, true);
    }

    public void setToolbar(String header, @Nullable Drawable icon) {

        setToolbar(header, icon, true);

    }

    /**
     * An empty or null header leaves the previous title text and gravity unchanged. A null icon
     * keeps the current image. Unlike the form without a subheader, this one never changes the
     * icon's visibility.
     */
    public void setToolbar(String header, String subheader, @Nullable Drawable icon, boolean leftJustified) {

        // Gravity is applied only together with a new title, so leftJustified has no effect on an
        // existing title when header is empty.
        if (!isNullOrEmpty(header)) {

            ((TextView) toolbar.findViewById(R.id.toolbar_title)).setText(header);

            ((TextView) toolbar.findViewById(R.id.toolbar_title)).setGravity(leftJustified ? Gravity.START | Gravity.CENTER_VERTICAL : Gravity.CENTER);

        }

        if(icon != null) ((ImageView) toolbar.findViewById(R.id.toolbar_icon)).setImageDrawable(icon);

        TextView subtitle = (TextView) toolbar.findViewById(R.id.toolbar_subtitle);

        // The subtitle row is hidden when no subheader is given, so switching from a subtitled
        // screen to one without clears it.
        if(!isNullOrEmpty(subheader)) {

            subtitle.setVisibility(View.VISIBLE);

            subtitle.setText(subheader);

            subtitle.setGravity(leftJustified ? Gravity.START | Gravity.CENTER_VERTICAL : Gravity.CENTER);

        } else {
            subtitle.setVisibility(View.GONE);
        }

    }

    /**
     * Always hides the subtitle. The icon's visibility follows the showIconInToolbar resource, but
     * only when a non-null icon is passed.
     */
    public void setToolbar(String header, @Nullable Drawable icon, boolean leftJustified) {

        if (!isNullOrEmpty(header)) {

            ((TextView) toolbar.findViewById(R.id.toolbar_title)).setText(header);

            ((TextView) toolbar.findViewById(R.id.toolbar_title)).setGravity(leftJustified ? Gravity.START | Gravity.CENTER_VERTICAL : Gravity.CENTER);

        }

        ((TextView) toolbar.findViewById(R.id.toolbar_subtitle)).setVisibility(View.GONE);

        if(icon != null) {
            ImageView toolbarIcon = (ImageView) toolbar.findViewById(R.id.toolbar_icon);
            toolbarIcon.setImageDrawable(icon);

            // A resource flag lets a build keep the icon image set while hiding it from view.
            if(!getResources().getBoolean(R.bool.showIconInToolbar)) {
                toolbarIcon.setVisibility(View.GONE);
            } else {
                toolbarIcon.setVisibility(View.VISIBLE);
            }
        }

    }

    /**
     * Makes the toolbar icon a drawer toggle; needs onCreate to have run, since both toolbar and
     * drawerCoordinator are assigned there.
     */
    public void enableDrawer() {

        ImageView toolbarIcon = (ImageView) toolbar.findViewById(R.id.toolbar_icon);
        toolbarIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawerCoordinator.toggleDrawer();
            }
        });

    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
    }

    /**
     * The update check is registered only for builds whose internal flag is true;
     * unregisterManagers undoes it on destroy under the same flag.
     */
    private void checkForUpdates() {
        if (getResources().getBoolean(R.bool.internal)) {
            UpdateManager.register(this);
        }
    }

    /**
     * Mirrors checkForUpdates so register and unregister happen under the same build flag.
     */
    private void unregisterManagers() {
        if (getResources().getBoolean(R.bool.internal)) {
            UpdateManager.unregister();
        }
    }

    /**
     * The message and its shadow are always toggled together; onCreate hides both at start.
     */
    public void hideCacheMessage() {
        findViewById(R.id.cache_message).setVisibility(View.GONE);
        findViewById(R.id.cache_shadow).setVisibility(View.GONE);
    }

    public void showCacheMessage() {
        findViewById(R.id.cache_message).setVisibility(View.VISIBLE);
        findViewById(R.id.cache_shadow).setVisibility(View.VISIBLE);
    }

    /**
     * The steps are ordered: colour before theme, theme before super.onCreate, layout before any
     * findViewById, coordinators before push and delegates, and toolbar before setToolbar.
     */
    @CallSuper
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {

        // The preference default is white when no primary colour is saved; Color.parseColor throws
        // IllegalArgumentException on a malformed stored string.
        appColor = Color.parseColor(getPreferences().getString("primary", "#FFFFFF"));

        // The theme has to be set before super.onCreate and setContentView for it to apply to the
        // inflated views.
        setTheme();

        super.onCreate(savedInstanceState);


        // Everything looked up below with findViewById comes from this layout, so it must be set
        // first.
        setContentView(R.layout.activity_host_layout);

        hideCacheMessage();

        root = (CoordinatorLayout) findViewById(R.id.coordinator_layout);

        loadingView = (LoadingView) findViewById(R.id.loading_view);

        // Each coordinator receives this activity; they are built before initAPI and push setup,
        // which go through them.
        fragmentCoordinator = new FragmentCoordinator(this);

        networkCoordinator = new NetworkCoordinator(this);

        animationCoordinator = new AnimationCoordinator(this);

        apiCoordinator = new APICoordinator(this);

        permissionCoordinator = new PermissionCoordinator(this);

        locationCoordinator = new LocationCoordinator(this);

        drawerCoordinator = new DrawerCoordinator(this);

        transactionCoordinator = new TransactionCoordinator(this);

        eventCoordinator = new EventCoordinator(this);

        // API credentials come from string resources, so each build supplies its own app id,
        // secret and id.
        apiCoordinator.initAPI(getString(R.string.app_id), getString(R.string.app_secret), getString(R.string.aws_id));

        // The push version resource picks one of two push systems; "2.1" registers through FCM,
        // any other value uses the Push3 handler.
        if (getString(R.string.pushVersion).equals("2.1")) {

            FCMRegister.registerForPushonAppOpen(this, "push");

        } else {

            Push3Handler.initClient(this);

            // When the recreated flag is false the push user is verified; when true the handler's
            // shared dialog is reset and shown again.
            if (!getPreferences().getBoolean("recreated", false)) {

                Push3Handler.verifyUserPush(CoordinatorActivity.this, "");

                OCVLog.e("OCV - Push","Verifying...");

                getPreferences().edit().putBoolean("recreated", false).apply();

            } else {

                OCVLog.e("OCV - Push","Showing Alert Dialog");

                // The static dialog is cleared before showAlertDialog so a new one is built for
                // this activity rather than reusing one tied to an old instance.
                Push3Handler.alertDialog = null;

                Push3Handler.showAlertDialog(this);

            }

        }

        // The toolbar back button pops the fragment stack, the same step onBackPressed ends with.
        findViewById(R.id.toolbar_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fragmentCoordinator.popBackStack();
            }
        });

        // Must be assigned before setToolbar below, which reads views from it.
        toolbar = (Toolbar) findViewById(R.id.toolbar);

        // Starts with the app name and launcher icon; screens later replace these through the
        // setToolbar overloads.
        setToolbar(getResources().getString(R.string.app_name), getResources().getDrawable(R.drawable.androidicon));

        setSupportActionBar(toolbar);

        // A subclass may have supplied delegate vectors before super.onCreate; only when none were
        // set is an empty vector made.
        if (mainLifecycleDelegates == null) setMainLifecycleDelegates();

        if (extraLifecycleDelegates == null) setExtraLifecycleDelegates();

        // The location coordinator gets the full main lifecycle, while the transaction and
        // permission coordinators only need results, permissions, back presses and intents.
        mainLifecycleDelegates.add(locationCoordinator);

        // Give access to the ActivityResultEvents
        extraLifecycleDelegates.add(transactionCoordinator);

        extraLifecycleDelegates.add(permissionCoordinator);

        // Connectivity is checked here and again in onStart and onResume, so each return to the
        // screen re-checks it.
        networkCoordinator.checkInternet();

        // The logging service is started only when checkService reports it is not already running.
        if (!checkService(LoggingService.class)) startService(new Intent(this, LoggingService.class));

        // Delegates get onCreate after all built-in coordinators are registered, so the location
        // coordinator receives it as well.
        for (MainLifecycleDelegate mainLifecycleDelegate : mainLifecycleDelegates) {
            mainLifecycleDelegate.onCreate(savedInstanceState);
        }

        checkForUpdates();
    }

    /**
     * Returns true when the background colour is light or transparent, meaning dark foreground
     * content is needed.
     */
    public boolean useDarkTheme() {

        // The colour resource is used only while appColor still holds the sentinel; onCreate
        // normally overwrites it from preferences first.
        int compare = appColor == -54 ? getResources().getColor(R.color.appcolor) : appColor;

        // Color.TRANSPARENT is 0, so a fully transparent colour counts as light here.
        return Color.TRANSPARENT == compare || isLightColor(compare);

    }

    /**
     * Works out a perceived brightness from weighted RGB values and treats 200 or more as light.
     */
    public boolean isLightColor(int color) {

        int[] rgb = {Color.red(color), Color.green(color), Color.blue(color)};

        // The weights add up to 1.0, so the result runs from 0 to 255. White gives 255, which is
        // light; pure green gives about 211, light; pure red gives about 125, dark.
        return (int) Math.sqrt((rgb[0] * rgb[0] * .241) +
                (rgb[1] * rgb[1] * .691) +
                (rgb[2] * rgb[2] * .068)) >= 200;

    }

    /**
     * A light app colour chooses the light-background style; any other colour chooses the default
     * style.
     */
    public void setTheme() {

        if (useDarkTheme()) {

            setTheme(R.style.OCVMain_LightBG);

        } else {

            setTheme(R.style.OCVMain);

        }

    }

    /**
     * Runs super first, then checks connectivity, then passes onStart on to each main delegate in
     * order.
     */
    @CallSuper
    @Override
    protected void onStart() {
        super.onStart();

        networkCoordinator.checkInternet();

        for (MainLifecycleDelegate mainLifecycleDelegate : mainLifecycleDelegates) {
            mainLifecycleDelegate.onStart();
        }

    }

    /**
     * After the delegates, crash reporting is registered for internal builds, and analytics is
     * told the screen resumed; onPause reports the matching pause.
     */
    @CallSuper
    @Override
    protected void onResume() {
        super.onResume();

        networkCoordinator.checkInternet();

        for (MainLifecycleDelegate mainLifecycleDelegate : mainLifecycleDelegates) {
            mainLifecycleDelegate.onResume();
        }

        checkForCrashes();
        AnalyticsManager.onResume(this);
    }

    /**
     * Registered on every resume rather than once, but only when the internal flag is set.
     */
    private void checkForCrashes() {

        // Only add this in internal builds
        if (getResources().getBoolean(R.bool.internal)) {
            CrashManager.register(this);
        }

    }

    /**
     * Notifies main delegates, then unregisters the update manager under the same flag used to
     * register it.
     */
    @CallSuper
    @Override
    protected void onDestroy() {
        super.onDestroy();

        // An index loop reads size() on each pass, so a delegate removing itself here shrinks the
        // range instead of throwing ConcurrentModificationException as the for-each loops would.
        for (int i = 0; i < mainLifecycleDelegates.size(); i++) {
            mainLifecycleDelegates.get(i).onDestroy();
        }

        unregisterManagers();

    }

    @CallSuper
    @Override
    protected void onPause() {
        super.onPause();
        for (MainLifecycleDelegate mainLifecycleDelegate : mainLifecycleDelegates) {
            mainLifecycleDelegate.onPause();
        }
        AnalyticsManager.onPause(this);
    }

    /**
     * Both the resolution request check and every extra delegate receive each result, so delegates
     * must ignore request codes they do not own.
     */
    @CallSuper
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The location request is retried for this code whether the user accepted or declined.
        if (requestCode == RESOLUTION_REQUEST) {

            locationCoordinator.askForLocation();

        }

        // The transaction and permission coordinators registered in onCreate are among the
        // delegates receiving each result.
        for (int i = 0; i < extraLifecycleDelegates.size(); i++) {
            extraLifecycleDelegates.get(i).onActivityResult(requestCode, resultCode, data);
        }

    }

    /**
     * Passes onStop to every main delegate after super.onStop.
     */
    @CallSuper
    @Override
    protected void onStop() {
        super.onStop();
        for (MainLifecycleDelegate mainLifecycleDelegate : mainLifecycleDelegates) {
            mainLifecycleDelegate.onStop();
        }
    }

    /**
     * Delegates are told about the back press but cannot consume it; the fragment stack is popped
     * afterwards in every case.
     */
    @CallSuper
    @Override
    public void onBackPressed() {

        for (ExtraLifecycleDelegate mainLifecycleDelegate : extraLifecycleDelegates) {
            mainLifecycleDelegate.onBackPressed();
        }

        fragmentCoordinator.popBackStack();
    }

    /**
     * Routes push data from the intent to a screen, then passes the intent on to every extra
     * delegate. onLayoutCompleted also calls this with the launch intent.
     */
    @Override
    @CallSuper
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Stores the new intent so the getIntent calls below read this intent rather than the one
        // that started the activity.
        setIntent(intent);

        // Only intents with extras are routed; the delegate notification at the end still runs for
        // intents without them.
        if (getIntent() != null && getIntent().getExtras() != null) {

            Bundle extras = getIntent().getExtras();

            // This branch reads flat string extras; the other reads a serialized open item first
            // and falls back to featureType.
            if (getString(R.string.pushVersion).equals("2.1")) {

                String type  = extras.getString("type");
                String featureType  = extras.getString("featureType");
                String id = extras.getString("id");
                String message = extras.getString("message");

                // The blog feed address is built from the app id and the type extra; a null type
                // becomes the text "null" in the address.
                String feedURL = "https://apps.vendor.example/feed/blog/" + apiCoordinator.getAppID() + "/" + type;

                // With no featureType extra nothing is opened here.
                if (featureType != null) {

                    // A "blog" feature opens that feed under the app name; any other feature type
                    // opens the push history feed.
                    if (featureType.equalsIgnoreCase("blog")) {
                        fragmentCoordinator.newFragment(BlogFragment.newInstance(this, new OCVArgs(
                                new SerialPair("title", getString(R.string.app_name)),
                                new SerialPair("feed", feedURL),
                                new SerialPair("message", message),
                                new SerialPair("pushID", id)
                        )));
                    } else {
                        fragmentCoordinator.newFragment(BlogFragment.newInstance(this, new OCVArgs(
                                new SerialPair("title", "Push Notifications"),
                                new SerialPair("subtitle", "Push History"),
                                new SerialPair("feed", "push"),
                                new SerialPair("message", message),
                                new SerialPair("pushID", extras.getString("pushID"))
                        )));
                    }


                }

            } else {

                // The open item travels as a serializable extra; when it is absent or has an empty
                // title the featureType fallback below is used.
                MessageModel.OpenItem openItem = (MessageModel.OpenItem) extras.getSerializable("featureObject");

                String featureType = extras.getString("featureType");

                // A null featureType becomes empty because a string switch on null throws
                // NullPointerException.
                featureType = featureType == null ? "" : featureType;

                int featureIndex;

                // The item's type picks the screen. Types with no matching case open nothing, but
                // the extras are still stripped afterwards.
                if(openItem != null && !isNullOrEmpty(openItem.title)) {

                    // String.valueOf lets one switch match both numeric types such as "0" and the
                    // text type "blog".
                    switch (String.valueOf(openItem.type)) {

                        case "0":
                        case "blog":

                            // Maps the blog subtype to an index that sets the display flags below;
                            // subtypes other than the six listed give -1 and leave every flag
                            // false.
                            switch (String.valueOf(openItem.subtype)) {

                                case "10":
                                    featureIndex = 0;
                                    break;
                                case "11":
                                    featureIndex = 1;
                                    break;
                                case "14":
                                    featureIndex = 2;
                                    break;
                                case "15":
                                    featureIndex = 3;
                                    break;
                                case "16":
                                    featureIndex = 4;
                                    break;
                                case "17":
                                    featureIndex = 5;
                                    break;
                                default:
                                    featureIndex = -1;
                                    break;

                            }
                            boolean displayDate = false;
                            boolean displayImage = false;
                            boolean openToWebView = false;

                            // Example: subtype 15 gives index 3, so dates and large cells are
                            // shown; subtype 10 gives index 0, so only dates are shown.
                            switch (featureIndex) {

                                case 0 :
                                case 1 :
                                    displayDate = true;
                                    break;

                                case 2 :
                                case 3 :
                                    displayDate = true;
                                    displayImage = true;
                                    break;

                                case 4:
                                case 5:
                                    displayImage = true;
                                    break;
                            }

                            // Any odd subtype opens entries in a web view; 15 does, 14 does not.
                            // An exception while reading the subtype is only logged and leaves the
                            // flag false.
                            try {
                                if (openItem.subtype % 2 != 0) {
                                    openToWebView = true;
                                }
                            } catch (Exception e) {
                                OCVLog.d("OCV - Parse Error", "Not a valid subtype");
                            }

                            // The feature's url is passed as the feed, and its analytics name goes
                            // to the fragment for tracking.
                            fragmentCoordinator.newFragment(BlogFragment.newInstance(this, new OCVArgs(
                                    new SerialPair("title", openItem.title),
                                    new SerialPair("analyticsID", openItem.analyticsName),
                                    new SerialPair("feed", openItem.url),
                                    new SerialPair("showDates", displayDate),
                                    new SerialPair("openToWebView", openToWebView),
                                    new SerialPair("bigCell", displayImage)
                            )));

                            break;

                        case "1":

                            // Contacts flags come from the subtype: 0 gives search only, 1 gives
                            // neither, 2 gives both, 3 gives the warning popup only.
                            boolean hasSearch = false;
                            boolean hasWarning = false;

                            try {
                                if (openItem.subtype % 2 == 0) {
                                    hasSearch = true;
                                }

                                if (openItem.subtype > 1) {
                                    hasWarning = true;
                                }
                            } catch (Exception e) {
                                OCVLog.d("OCV - Parse Error", "Not a valid subtype");
                            }


                            fragmentCoordinator.newFragment(ContactsFragment.newInstance(this, new OCVArgs(
                                    new SerialPair("title", openItem.title),
                                    new SerialPair("analyticsID", openItem.analyticsName),
                                    new SerialPair("feed", openItem.url),
                                    new SerialPair("hasSearch", hasSearch),
                                    new SerialPair("911popup", hasWarning)
                            )));

                            break;

                        case "2":

                            fragmentCoordinator.newFragment(PageFragment.newInstance(this, new OCVArgs(
                                    new SerialPair("title", openItem.title),
                                    new SerialPair("analyticsID", openItem.analyticsName),
                                    new SerialPair("feed", openItem.url)
                            )));

                            break;

                        case "3":

                            OCVDialog.createSocialMediaDialog(this, new OCVArgs(
                                    new SerialPair("title", openItem.title),
                                    new SerialPair("feed", openItem.url)
                            ));

                            break;

                        case "4":

                            fragmentCoordinator.newFragment(MapFragment.newInstance(this, new OCVArgs(
                                    new SerialPair("title", openItem.title),
                                    new SerialPair("analyticsID", openItem.analyticsName),
                                    new SerialPair("feed", openItem.url)
                            )));
                            break;

                        case "5":

                            fragmentCoordinator.newFragment(FormFragment.newInstance(this, new OCVArgs(
                                    new SerialPair("analyticsID", openItem.analyticsName),
                                    new SerialPair("form", openItem.url)
                            )));

                            break;

                        case "6":

                            // Subtype 1 hands the url to the transaction coordinator to open as a
                            // link; any other subtype shows it inside the app.
                            if (openItem.subtype == 1) {
                                transactionCoordinator.openLink(openItem.url);
                            } else {

                                fragmentCoordinator.newFragment(WebviewFragment.newInstance(this, new OCVArgs(
                                        new SerialPair("title", openItem.title),
                                        new SerialPair("analyticsID", openItem.analyticsName),
                                        new SerialPair("link", openItem.url)
                                )));

                            }

                            break;

                        case "7":

                            fragmentCoordinator.newFragment(WhereAmIFragment.newInstance(this, new OCVArgs(
                                    new SerialPair("title", openItem.title),
                                    new SerialPair("analyticsID", openItem.analyticsName)
                            )));

                            break;

                        case "8":

                            fragmentCoordinator.newFragment(PushHistoryFragment.newInstance(this, new OCVArgs(
                                    new SerialPair("title", "Push History"),
                                    new SerialPair("pushID", extras.getString("pushID"))
                            )));

                            break;

                        case "14":

                            // Starts from OFFENDER_WATCH, so an unlisted subtype keeps this value
                            // through the switches below.
                            SexOffenderType sexOffenderType = SexOffenderType.OFFENDER_WATCH;

                            // featureIndex is reused here: subtypes 0 to 4 map to 0 to 4, anything
                            // else to -1.
                            switch (String.valueOf(openItem.subtype)) {


                                case "0":

                                    featureIndex = 0;

                                    break;

                                case "1":

                                    featureIndex = 1;

                                    break;

                                case "2":

                                    featureIndex = 2;

                                    break;

                                case "3":

                                    featureIndex = 3;

                                    break;

                                case "4":

                                    featureIndex = 4;

                                    break;

                                default:
                                    featureIndex = -1;
                                    break;

                            }

                            // Index 4 and the default -1 both end at OFFENDER_WATCH; indices 0 to
                            // 3 choose the other four types.
                            switch (featureIndex) {
                                case 0:
                                    sexOffenderType = SexOffenderType.ALABAMA;
                                    break;

                                case 1:
                                    sexOffenderType = SexOffenderType.COLORADO;
                                    break;

                                case 2:
                                    sexOffenderType = SexOffenderType.FLORIDA;
                                    break;

                                case 3:
                                    sexOffenderType = SexOffenderType.GEORGIA;
                                    break;

                                case 4:
                                    sexOffenderType = SexOffenderType.OFFENDER_WATCH;
                                    break;
                            }

                            fragmentCoordinator.newFragment(MapFragment.newInstance(this, new OCVArgs(
                                    new SerialPair("title", openItem.title),
                                    new SerialPair("analyticsID", openItem.analyticsName),
                                    new SerialPair("feed", openItem.url),
                                    new SerialPair("type", sexOffenderType)
                            )));

                            break;

                        case "9":

                            // The weather screen always receives "Default" as the city and the
                            // coordinator's current latitude and longitude as strings.
                            fragmentCoordinator.newFragment(WeatherFragment.newInstance(this, new OCVArgs(
                                    new SerialPair("title", openItem.title),
                                    new SerialPair("analyticsID", openItem.analyticsName),
                                    new SerialPair("feed", openItem.url),
                                    new SerialPair("city", "Default"),
                                    new SerialPair("lat", String.valueOf(apiCoordinator.getLat())),
                                    new SerialPair("lon", String.valueOf(apiCoordinator.getLon()))
                            )));

                            break;

                        case "12":

                            // Types 3, 12 and 17 open dialogs instead of pushing a fragment onto
                            // the stack.
                            OCVDialog.createDialog(this, openItem.title, new Slider(this, openItem.url, true));

                            break;

                        case "13":

                            fragmentCoordinator.newFragment(EmergencyPlanFragment.newInstance(this, new OCVArgs(
                                    new SerialPair("title", openItem.title),
                                    new SerialPair("analyticsID", openItem.analyticsName),
                                    new SerialPair("feed", openItem.url)
                            )));

                            break;
                        case "16":

                            fragmentCoordinator.newFragment(SettingsFragment.newInstance(this, new OCVArgs(
                                    new SerialPair("title", openItem.title),
                                    new SerialPair("analyticsID", openItem.analyticsName)
                            )));
                            break;

                        case "17":

                            OCVDialog.createDialog(this, openItem.title, new DigestView(this, openItem.url));

                            break;

                        case "18":

                            transactionCoordinator.shareApp();

                            break;

                        case "22":

                            fragmentCoordinator.newFragment(CalendarFragment.newInstance(this, new OCVArgs(
                                    new SerialPair("title", openItem.title),
                                    new SerialPair("analyticsID", openItem.analyticsName),
                                    new SerialPair("feed", openItem.url)
                            )));

                            break;
                    }
                } else {

                    // Fallback for intents without a usable open item; an empty or unknown
                    // featureType opens nothing.
                    switch (featureType) {

                        case "blog":

                            // Built like the 2.1 blog address, but with the featureName extra as
                            // the last path part instead of type.
                            String pushFeedURL = "https://apps.vendor.example/feed/blog/" + apiCoordinator.getAppID() + "/" + extras.getString("featureName");

                            fragmentCoordinator.newFragment(BlogFragment.newInstance(this, new OCVArgs(
                                    new SerialPair("title", getString(R.string.app_name)),
                                    new SerialPair("feed", pushFeedURL),
                                    new SerialPair("id", extras.getString("id"))
                            )));

                            break;

                        case "alertOrMessage":

                            // This fragment gets only the push id, with no title argument.
                            fragmentCoordinator.newFragment(PushHistoryFragment.newInstance(this, new OCVArgs("pushID",
                                    extras.getString("pushID")
                            )));

                            break;

                    }

                }

            }

            // Stripping the routing extras lets onLayoutCompleted replay the stored intent without
            // opening the same screen a second time.
            getIntent().removeExtra("pushID");
            getIntent().removeExtra("featureObject");
            getIntent().removeExtra("type");
            getIntent().removeExtra("featureType");
            getIntent().removeExtra("id");
            getIntent().removeExtra("message");

        }

        // Every extra delegate sees each new intent, whether or not it carried push extras.
        for (ExtraLifecycleDelegate extraLifecycleDelegate : extraLifecycleDelegates) {
            extraLifecycleDelegate.onNewIntent(intent);
        }

    }

    /**
     * Replays the stored intent through onNewIntent so the launch intent is routed once the layout
     * is ready; this also calls super.onNewIntent and notifies the extra delegates.
     */
    public void onLayoutCompleted() {

        onNewIntent(getIntent());

    }

    /**
     * Forwards permission results to every extra delegate, among them the permission coordinator
     * added in onCreate.
     */
    @CallSuper
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        for (ExtraLifecycleDelegate mainLifecycleDelegate : extraLifecycleDelegates) {

            mainLifecycleDelegate.onPermissions(requestCode, permissions, grantResults);

        }

    }

    /**
     * Shows the loading view only when it is currently gone, so repeated calls do nothing.
     */
    public void startLoading() {
        if (loadingView != null && loadingView.getVisibility() == View.GONE) {
            loadingView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Only a visible-to-gone change calls inflateOther, so stopping when nothing is loading does
     * not call it.
     */
    public void stopLoading() {

        if (loadingView != null && loadingView.getVisibility() == View.VISIBLE) {
            loadingView.setVisibility(View.GONE);
            loadingView.inflateOther();
        }

    }

    /**
     * Removes the view from both vectors, since one view can be registered as both kinds of
     * delegate; removing one that is absent changes nothing.
     */
    public void removeDelegate(BaseView ocvView) {
        mainLifecycleDelegates.remove(ocvView);
        extraLifecycleDelegates.remove(ocvView);
    }

    public void removeDelegate(ExtraLifecycleDelegate extraLifecycleDelegate) {
        extraLifecycleDelegates.remove(extraLifecycleDelegate);
    }

    public void removeDelegate(MainLifecycleDelegate mainLifecycleDelegate) {
        mainLifecycleDelegates.remove(mainLifecycleDelegate);
    }

    /**
     * True only when the view exists and is visible; a missing view counts as not loading.
     */
    public boolean isLoading() {
        return loadingView != null && loadingView.getVisibility() == View.VISIBLE;
    }

    /**
     * The status bar colour needs API 21 and the light status bar flag needs API 23. The flag is
     * set for light colours, where setSystemUiVisibility replaces any other system UI flags, and
     * cleared for dark ones.
     */
    public void setStatusBarColor(int color) {

        Window window = getWindow();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

            window.setStatusBarColor(color);

        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            if (isLightColor(color)) {

                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);

            } else {

                // Masking with the complement clears only the light status bar bit and keeps every
                // other flag already set.
                window.getDecorView().setSystemUiVisibility(window.getDecorView().getSystemUiVisibility() & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);

            }

        }

    }

    /**
     * Recolours only the toolbar right away; the theme stays as is, and the next onCreate
     * overwrites this static from the saved preference.
     */
    public void setAppColor(int appColor) {

        // Static, so the value is shared with every instance and read by useDarkTheme.
        CoordinatorActivity.appColor = appColor;

        toolbar.setBackgroundColor(appColor);

    }

    /**
     * Builds a new Registration for this activity each time and shows its dialog.
     */
    public void displayWizard() {
        new Registration(this).initDialog();
    }

    /**
     * The dialog lives in a static field of the push handler and is hidden only when one exists.
     */
    public void hideAlertDialog() {
        if (Push3Handler.alertDialog != null) {
            Push3Handler.alertDialog.hide();
        }
    }

    /**
     * Null comes back as null. Each br gets a literal backslash-n marker, which becomes a real
     * newline before clean strips every tag, so line breaks survive as text. &nbsp; entities are
     * then removed outright, not turned into spaces.
     */
    public String escapeHtml(String html) {
        // Returning early avoids passing null to the parser.
        if (html == null) {
            return html;
        }

        Document document = Jsoup.parse(html);
        // Pretty printing is off so serialising the document adds no newlines or indentation of
        // its own, which would be mixed in with the markers.
        document.outputSettings(new Document.OutputSettings().prettyPrint(false));
        Elements br = document.select("br");
        br.append("\\n");
        // The regex needs four backslashes in Java to match the single literal backslash before n
        // that was appended after each br.
        html = Jsoup.clean(document.html().replaceAll("\\\\n", "\n"), "", Whitelist.none(), new Document.OutputSettings().prettyPrint(false));
        html = html.replaceAll("&nbsp;", "");
        return html;
    }

    /**
     * Grows by append only; nothing in this class removes or deduplicates entries.
     */
    public Vector<FeatureObject> features = new Vector<>();

    /**
     * Appends the new features, runs every waiting listener with the whole list and then clears
     * the listeners, so each listener runs at most once from here.
     */
    public void addFeatures(Vector<FeatureObject> featureObjects) {

        this.features.addAll(featureObjects);

        // Listeners receive the shared vector itself, so features added later appear in the same
        // object they hold.
        for (ValueDelegate<Vector<FeatureObject>> valueDelegate : featureListeners) valueDelegate.execute(features);

        // Clearing after the loop makes listeners one-shot; a screen that needs later updates has
        // to register again.
        featureListeners.clear();

        // At the first start the permission intro shows over the main screen; back closes it.
        if (!getPreferences().getBoolean("introShown", false)) {
            // The flag is saved before the dialog is built, so the intro is shown only once even
            // if showing it fails.
            getPreferences().edit().putBoolean("introShown", true).apply();
            Dialog intro = new Dialog(this, R.style.OCVDefaultDialog);
            intro.setContentView(new AppIntroView(this));
            intro.show();
        }

    }

    /**
     * Listeners wait here until the next addFeatures call, which runs and then removes them.
     */
    private Vector<ValueDelegate<Vector<FeatureObject>>> featureListeners = new Vector<>();

    /**
     * When features already exist the listener runs at once and is still queued, so the next
     * addFeatures call runs it a second time.
     */
    public void addFeatureListener(ValueDelegate<Vector<FeatureObject>> valueDelegate) {

        if (features.size() > 0) valueDelegate.execute(features);

        featureListeners.add(valueDelegate);

    }

    /**
     * Hides the toolbar back button; showBackButton below makes it visible again.
     */
    public void hideBackButton() {

        findViewById(R.id.toolbar_back).setVisibility(View.GONE);

    }

    public void showBackButton() {

        findViewById(R.id.toolbar_back).setVisibility(View.VISIBLE);

    }
}
