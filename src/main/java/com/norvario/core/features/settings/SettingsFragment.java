/*
 * Builds a settings screen as a vertical list of tappable rows, each pairing a title, a
 * description and an icon with a callback that runs when the row is tapped. onViewInflated
 * assembles the rows in display order and hands them to an adapter bound to the RecyclerView. Some
 * rows only appear when the push version string, the platform API level, stored preferences or a
 * boolean resource allow them. Rows whose callback is a ValueDelegate receive their bound view
 * holder, so they can change a preference and rewrite their own title in place. One row hides an
 * eight-second press that sets the "developer" preference and rebuilds the list, which adds the
 * developer-only rows.
 */
package com.norvario.core.features.settings;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.InputType;
import android.util.Pair;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norvario.core.R;
import com.norvario.core.base.BaseFragment;
import com.norvario.core.base.CoordinatorActivity;
import com.norvario.core.base.OCVFragment;
import com.norvario.core.base.recycler.BaseAdapter;
import com.norvario.core.base.recycler.BaseViewHolder;
import com.norvario.core.dialog.OCVDialog;
import com.norvario.core.error.OCVLog;
import com.norvario.core.features.page.PageFragment;
import com.norvario.core.features.push_2.FCMRegister;
import com.norvario.core.features.push_2.PushFragment;
import com.norvario.core.features.push_3.Push3Handler;
import com.norvario.core.features.push_3.Registration;
import com.norvario.core.features.webview.WebviewFragment;
import com.norvario.core.transactions.Delegate;
import com.norvario.core.transactions.FailableDelegate;
import com.norvario.core.transactions.ReturnDelegate;
import com.norvario.core.transactions.ValueDelegate;
import com.norvario.core.utility.OCVArgs;
import com.norvario.core.utility.SerialPair;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.util.Vector;

import net.steamcrafted.materialiconlib.MaterialDrawableBuilder;
import net.steamcrafted.materialiconlib.MaterialIconView;

/**
 * Fragment whose rows are built in code in onViewInflated rather than listed in the layout; the
 * layout only supplies the header image and the list container.
 */
@SuppressWarnings("WeakerAccess")
public class SettingsFragment extends OCVFragment {

    /**
     * Found again on every call of onViewInflated, which also gives it a fresh layout manager and
     * adapter, so a rebuild replaces the whole list.
     */
    private RecyclerView settingList;

    /**
     * Stores the coordinator activity on the fragment and puts the arguments in a Bundle under
     * "args"; putSerializable requires OCVArgs to be Serializable for this to compile.
     */
    public static BaseFragment newInstance(CoordinatorActivity act, OCVArgs args) {
        SettingsFragment fragment = new SettingsFragment();
        fragment.setCoordinatorAct(act);

        Bundle arguments = new Bundle();
        arguments.putSerializable("args", args);
        fragment.setArguments(arguments);

        return fragment;
    }

    @Override
    public void setLayoutID() {
        // The inflated layout must contain the ids looked up in onViewInflated: vertical and
        // settings_list.
        layoutID = R.layout.settings_frag;
    }

    @Override
    public void onViewInflated() {
        header = "Settings";

        // Only when a "vertical" argument is present does the header image get tinted with the app
        // color, and it is overridden to black when that color counts as light.
        if (arguments.get("vertical") != null) {
            final ImageView verticalImage = (ImageView) findViewById(R.id.vertical);
            mAct.updateBGToAppColor(verticalImage);

            if (mAct.isLightColor(CoordinatorActivity.appColor))
                mAct.overrideBackgroundColor(verticalImage, Color.BLACK);

            // The cast requires the value to be a String; any other type throws ClassCastException
            // here. A string matching none of the cases sets no drawable, yet the image is still
            // made visible below.
            switch ((String) arguments.get("vertical")) {
                case "myOCV":
                    verticalImage.setImageDrawable(getResources().getDrawable(R.drawable.ocvappswhite));
                    break;
                case "theSheriffApp":
                    verticalImage.setImageDrawable(getResources().getDrawable(R.drawable.ocv_logo_sheriff));
                    break;
                case "myEMAApp":
                    verticalImage.setImageDrawable(getResources().getDrawable(R.drawable.ocv_logoema));
                    break;
                case "myUMCApp":
                    verticalImage.setImageDrawable(getResources().getDrawable(R.drawable.ocv_logo_umc));
                    break;
                case "thePoliceApp":
                    verticalImage.setImageDrawable(getResources().getDrawable(R.drawable.ocv_logo_police));
                    break;
                case "thePublicHealthApp":
                    verticalImage.setImageDrawable(getResources().getDrawable(R.drawable.ocv_logo_public_health));
                    break;
                case "theAgApp":
                    verticalImage.setImageDrawable(getResources().getDrawable(R.drawable.ocv_logo_ag));
                    break;
                case "yourAirportApp":
                    verticalImage.setImageDrawable(getResources().getDrawable(R.drawable.ocv_logo_airport));
                    break;
                case "theFireDepartment":
                    verticalImage.setImageDrawable(getResources().getDrawable(R.drawable.ocv_logo_fire));
                    break;
            }
            verticalImage.setVisibility(View.VISIBLE);
        }


        // Rows are shown in the order they are added, so the conditional blocks below decide both
        // which rows exist and where each one lands.
        Vector<SettingsItem> items = new Vector<>();

        items.add(new SettingsItem("Notification Settings", "Register and deregister notification channels",
                MaterialDrawableBuilder.IconValue.BELL_RING, new Delegate() {
            @Override
            public void execute() {
                // A push version of exactly "2.1" opens the push fragment as a new screen; any
                // other value opens the Registration dialog instead.
                if (SettingsFragment.this.mAct.getString(R.string.pushVersion).equals("2.1"))
                    SettingsFragment.this.mAct.fragmentCoordinator.newFragment(PushFragment.newInstance(SettingsFragment.this.mAct,
                            new OCVArgs(new SerialPair("title", "Push Notifications"))));
                else
                    new Registration(SettingsFragment.this.mAct).initDialog();
            }
        }));

        // This row exists only for push versions other than "2.1", the same ones that use the
        // Registration dialog above.
        if (!getString(R.string.pushVersion).equals("2.1")) {
            items.add(new SettingsItem("Verify Push Registration", "Check to make sure your push registration is functioning properly.",
                    MaterialDrawableBuilder.IconValue.BELL_RING, new Delegate() {
                @Override
                public void execute() {
                    // Success shows nothing; only a failed verification reaches the user, as a
                    // toast.
                    Push3Handler.verifyUserPush(mAct, new FailableDelegate() {
                        @Override
                        public void onSuccess() {

                        }

                        @Override
                        public void onFailure() {
                            mAct.displayToast("Your registration could not be verified at this time. Check your internet connection and restart the application.");
                        }
                    }, "true");
                }
            }));
        }

        // The app-details system screen is reached through an ACTION_APPLICATION_DETAILS_SETTINGS
        // intent whose data is a "package:" URI for this app, and the row is only offered from API
        // level 23.
        if (Build.VERSION.SDK_INT >= 23)
            items.add(new SettingsItem("Access Controls", "View and change permissions, uninstall, etc.",
                    MaterialDrawableBuilder.IconValue.CELLPHONE_SETTINGS, new Delegate() {
                @Override
                public void execute() {
                    Intent intent = new Intent();
                    intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    Uri uri = Uri.fromParts("package", mAct.getPackageName(), null);
                    intent.setData(uri);
                    mAct.startActivity(intent);
                }
            }));

        // This row uses the five-argument constructor with devSecret true, so onBind also gives it
        // the hidden long-press touch listener.
        items.add(new SettingsItem("Developer Feedback", "Submit feedback directly to the development team.",
                MaterialDrawableBuilder.IconValue.MESSAGE_PROCESSING, new Delegate() {
            @Override
            public void execute() {
                mAct.fragmentCoordinator.newFragment(DevFeedbackFragment.newInstance(mAct, null));
            }
        }, true));

        // The row appears only once some other code has stored "weather_location", so the default
        // of true never decides the first title. Example: stored true shows "Current Location"; a
        // tap writes false and the title becomes "Built-in Location".
        if (mAct.getPreferences().contains("weather_location"))
            items.add(new SettingsItem("Weather Widget Location - " + (mAct.getPreferences().getBoolean("weather_location", true) ? "Current Location" : "Built-in Location"),
                    "Toggle between using the current location for weather and the built-in location",
                    MaterialDrawableBuilder.IconValue.MAP_MARKER, new ValueDelegate<SettingsViewHolder>() {
                @Override
                public void execute() {
                    // apply updates the in-memory preferences immediately and writes to disk
                    // later, so the re-read in execute(holder) already sees the new value.
                    SharedPreferences.Editor editor = mAct.getPreferences().edit();
                    editor.putBoolean("weather_location", !mAct.getPreferences().getBoolean("weather_location", true));
                    editor.apply();
                }

                @Override
                public void execute(SettingsViewHolder holder) {
                    execute();
                    String title = "Weather Widget Location - " + (SettingsFragment.this.mAct.getPreferences().getBoolean("weather_location", true) ? "Current Location" : "Built-in Location");
                    holder.title.setText(title);
                }
            }));


        // The units row is also gated on "weather_location", not on "units". Title mapping: "auto"
        // is Auto, "ca" is Canada, "us" is United States, and any other stored value is labeled SI
        // Units.
        if (mAct.getPreferences().contains("weather_location"))
            items.add(new SettingsItem("Weather Units - " + (mAct.getPreferences().getString("units", "auto").equals("auto") ? "Auto" :
                    mAct.getPreferences().getString("units", "auto").equals("ca") ? "Canada" :
                            mAct.getPreferences().getString("units", "auto").equals("us") ? "United States" : "SI Units"),
                    "Cycle through the units shown in the Weather Widget and Weather feature.",
                    MaterialDrawableBuilder.IconValue.RULER, new ValueDelegate<SettingsViewHolder>() {
                @Override
                public void execute() {
                    String units;

                    // Each tap advances auto to ca, ca to us, and us back to auto; any other
                    // stored value, which the title labels SI Units, resets to auto.
                    switch (mAct.getPreferences().getString("units", "auto")) {
                        case "auto":
                            units = "ca";
                            break;
                        case "ca":
                            units = "us";
                            break;
                        default:
                            units = "auto";
                    }

                    SharedPreferences.Editor editor = mAct.getPreferences().edit();
                    editor.putString("units", units);
                    editor.apply();
                }

                @Override
                public void execute(SettingsViewHolder holder) {
                    // Write first, then rebuild the title from the stored value so the label
                    // always matches what was saved.
                    execute();
                    String title = "Weather Units - " + (SettingsFragment.this.mAct.getPreferences().getString("units", "auto").equals("auto") ? "Auto" :
                            SettingsFragment.this.mAct.getPreferences().getString("units", "auto").equals("ca") ? "Canada" :
                                    SettingsFragment.this.mAct.getPreferences().getString("units", "auto").equals("us") ? "United States" : "SI Units");
                    holder.title.setText(title);
                }
            }));

        // The About row is added only when looking up this app's own package info succeeds; on
        // NameNotFoundException the trace is printed and the row is left out.
        try {
            PackageInfo pInfo = mAct.getPackageManager().getPackageInfo(mAct.getPackageName(), 0);
            String build = String.valueOf(pInfo.versionCode);
            String version = pInfo.versionName;
            items.add(new SettingsItem("About " + getString(R.string.app_name), "App Version: " + version + ", Build: " + build,
                    MaterialDrawableBuilder.IconValue.INFORMATION_VARIANT, new Delegate() {
                @Override
                public void execute() {
                    // The row title uses app_name while the opened page's title uses app_label;
                    // the "about" flag is passed to PageFragment as true.
                    mAct.fragmentCoordinator.newFragment(PageFragment.newInstance(mAct,
                            new OCVArgs(new SerialPair("title", "About " + getString(R.string.app_label)),
                                    new SerialPair("about", true))));
                }
            }));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        items.add(new SettingsItem("Share Our App", "Share a link to the " + getString(R.string.app_name) + " app!",
                MaterialDrawableBuilder.IconValue.SHARE_VARIANT, new Delegate() {
            @Override
            public void execute() {
                mAct.transactionCoordinator.shareApp();
            }
        }));


        // The license text comes from the raw "licenses" resource, read line by line with "\n"
        // re-appended, so the result always ends in a newline. An IOException part way through
        // keeps whatever was read before it.
        items.add(new SettingsItem("Licenses", "View developer and third party license information",
                MaterialDrawableBuilder.IconValue.LIBRARY_BOOKS, new Delegate() {
            @Override
            public void execute() {
                ScrollView contentView = (ScrollView) LayoutInflater.from(mAct).inflate(R.layout.license_view, null, false);

                final TextView licenseText = (TextView) contentView.findViewById(R.id.license_text);

                InputStream is = getResources().openRawResource(R.raw.licenses);
                BufferedReader reader = new BufferedReader(new InputStreamReader(is));
                StringBuilder sb = new StringBuilder();
                String line;
                try {
                    while ((line = reader.readLine()) != null) {
                        sb.append(line).append("\n");
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }

                licenseText.setText(sb.toString());

                OCVDialog.createDialog(mAct,
                        "License Information",
                        contentView);
            }
        }));

        // The rows in this block appear only after the "developer" preference is true, which the
        // hidden press on the feedback row sets.
        if (mAct.getPreferences().getBoolean("developer", false)) {

            items.add(new SettingsItem("Last Session Log", "View the log of the last session",
                    MaterialDrawableBuilder.IconValue.TEXTBOX, new Delegate() {
                @Override
                public void execute() {
                    mAct.fragmentCoordinator.newFragment(LogFragment.newInstance(mAct, null));
                }
            }));

            items.add(new SettingsItem("Push Token", "Share the push token",
                    MaterialDrawableBuilder.IconValue.DATABASE, new Delegate() {
                @Override
                public void execute() {
                    // Push version "2.1" shares the token from FCMRegister; other versions share
                    // the stored "push3_token", or the fallback text when none was saved.
                    if (getString(R.string.pushVersion).equals("2.1"))
                        mAct.share(FCMRegister.getPushToken());
                    else
                        mAct.share(mAct.getPreferences().getString("push3_token", "No push token found!"));
                }
            }));

            // Offered only for push version "2.1"; getResources().getString reads the same
            // resource as getString above.
            if (getResources().getString(R.string.pushVersion).equals("2.1"))
                items.add(new SettingsItem("Ticker Test", "Test the Ticker Tape",
                        MaterialDrawableBuilder.IconValue.ALERT_DECAGRAM, new Delegate() {
                    @Override
                    public void execute() {
                        AlertDialog.Builder builder = new AlertDialog.Builder(mAct, R.style.OCVAlertDialog);
                        builder.setTitle("Ticker Test");
                        builder.setMessage("Enter a number of test pushes");

                        final EditText input = new EditText(mAct);
                        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        input.setLayoutParams(lp);
                        input.setPadding(10, 10, 10, 10);
                        input.setTextColor(Color.BLACK);
                        input.setInputType(InputType.TYPE_CLASS_NUMBER);
                        input.setGravity(Gravity.CENTER);
                        input.setBackground(getResources().getDrawable(R.drawable.rounded_almostwhite));
                        builder.setView(input);

                        // Set up the buttons
                        builder.setPositiveButton("  OK  ", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Empty input stores 0, otherwise the digits are parsed;
                                // Integer.parseInt throws NumberFormatException for digit strings
                                // beyond the int range, for example "9999999999".
                                mAct.getPreferences().edit().putInt("testTicker", input.getText().toString().length() > 0 ? Integer.parseInt(input.getText().toString()) : 0).apply();
                                dialog.dismiss();
                            }
                        });
                        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        });

                        builder.create().show();
                    }
                }));


            // Opens a dialog with username and password fields; each press of submit posts the
            // app's build info and feature version strings, and the dialog closes only after a
            // response counted as successful.
            items.add(new SettingsItem("Feature Version Submission", "Submit the app's current versions to the Control Panel",
                    MaterialDrawableBuilder.IconValue.FOLDER_UPLOAD, new Delegate() {
                @Override
                public void execute() {
                    final Dialog dialog = new Dialog(mAct, R.style.OCVDefaultDialog);
                    dialog.setContentView(LayoutInflater.from(mAct).inflate(R.layout.version_dialog, null, false));

                    // The fields are read when submit is pressed, not when the dialog opens, so
                    // the text current at that moment is what gets sent.
                    final EditText username = (EditText) dialog.findViewById(R.id.feature_username);
                    final EditText password = (EditText) dialog.findViewById(R.id.feature_password);

                    dialog.findViewById(R.id.feature_submit).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            try {
                                // Package info is fetched again on every submit; if the lookup
                                // throws NameNotFoundException, nothing is posted.
                                PackageInfo pInfo = mAct.getPackageManager().getPackageInfo(mAct.getPackageName(), 0);
                                // The form carries email, pass, build, version and os, then one
                                // "features[...]" entry per feature, each value taken from that
                                // feature's version string resource.
                                mAct.apiCoordinator.POST("https://api.vendor.example/",
                                        "apps/feature/version",
                                        new ReturnDelegate<String>() {
                                            @Override
                                            public void receive(String json) {
                                                // Success is judged by the text "200" appearing
                                                // anywhere in the response body, not by an HTTP
                                                // status; anything else shows a toast and logs the
                                                // whole response.
                                                if (json.contains("200")) {
                                                    dialog.dismiss();
                                                } else {
                                                    mAct.displayToast("Error submitting the versioning");
                                                    OCVLog.e("OCV - Information", json);
                                                }
                                            }

                                            @Override
                                            public void error(String message) {

                                            }
                                        },
                                        new Pair<>("email", username.getText().toString()),
                                        new Pair<>("pass", password.getText().toString()),
                                        new Pair<>("build", "" + pInfo.versionCode),
                                        new Pair<>("version", pInfo.versionName),
                                        new Pair<>("os", "android"),
                                        new Pair<>("features[Blog Version]", getString(R.string.blogVersion)),
                                        new Pair<>("features[Calendar Version]", getString(R.string.calendarVersion)),
                                        new Pair<>("features[Google Calendar Version]", getString(R.string.gCalendarVersion)),
                                        new Pair<>("features[Contacts Version]", getString(R.string.contactVersion)),
                                        new Pair<>("features[Emergency Plan Version]", getString(R.string.eplanVersion)),
                                        new Pair<>("features[Form Version]", getString(R.string.formVersion)),
                                        new Pair<>("features[Digest Version]", getString(R.string.digestVersion)),
                                        new Pair<>("features[Map Version]", getString(R.string.mapVersion)),
                                        new Pair<>("features[Page Version]", getString(R.string.pageVersion)),
                                        new Pair<>("features[Gallery Version]", getString(R.string.galleryVersion)),
                                        new Pair<>("features[Push Version]", getString(R.string.pushVersion)),
                                        new Pair<>("features[Settings Version]", getString(R.string.settingsVersion)),
                                        new Pair<>("features[Webview Version]", getString(R.string.webviewVersion)),
                                        new Pair<>("features[Where Am I Version]", getString(R.string.whereamIVersion)),
                                        new Pair<>("features[Slider Version]", getString(R.string.sliderVersion)),
                                        new Pair<>("features[Submenu Version]", getString(R.string.submenuVersion)),
                                        new Pair<>("features[Horizontal Blog Version]", getString(R.string.collectionVersion)),
                                        new Pair<>("features[Weather Version]", getString(R.string.weatherVersion)),
                                        new Pair<>("features[Core Feature Version]", getString(R.string.coreVersion)),
                                        new Pair<>("features[Manifest Version]", getString(R.string.manifestVersion)));
                            } catch (PackageManager.NameNotFoundException e) {
                                e.printStackTrace();
                            }
                        }
                    });

                    // Shown only after the submit listener is attached.
                    dialog.show();
                }
            }));
        }

        // Controlled by a boolean resource; the title and the feed passed to PageFragment come
        // from the customPrivacyPolicyName and customPrivacyPolicyLink strings.
        if (getResources().getBoolean(R.bool.customPrivacyPolicy))
            items.add(new SettingsItem(getString(R.string.customPrivacyPolicyName) + " Privacy Policy",
                    "View " + getString(R.string.customPrivacyPolicyName) + " privacy policy.",
                    MaterialDrawableBuilder.IconValue.VERIFIED, new Delegate() {
                @Override
                public void execute() {
                    mAct.fragmentCoordinator.newFragment(PageFragment.newInstance(mAct,
                            new OCVArgs(new Pair<String, Serializable>("title", getString(R.string.customPrivacyPolicyName) + " Privacy Policy"),
                                    new Pair<String, Serializable>("feed", getString(R.string.customPrivacyPolicyLink)))));
                }
            }));

        // Always present; opens the fixed developer privacy page in a WebviewFragment, unlike the
        // custom policy above, which uses PageFragment.
        items.add(new SettingsItem("Privacy Policy", "View developer privacy policy.",
                MaterialDrawableBuilder.IconValue.INFORMATION, new Delegate() {
            @Override
            public void execute() {
                mAct.fragmentCoordinator.newFragment(WebviewFragment.newInstance(mAct,
                        new OCVArgs(new Pair<String, Serializable>("title", "Privacy Policy"),
                                new Pair<String, Serializable>("link", "http://apps.vendor.example/privacy.html"))));
            }
        }));

        settingList = (RecyclerView) findViewById(R.id.settings_list);
        // A LinearLayoutManager created with only a context lays the rows out vertically.
        settingList.setLayoutManager(new LinearLayoutManager(mAct));

        // The adapter is not kept in a field; it receives the RecyclerView, the item list and the
        // settings_item layout in its constructor.
        new BaseAdapter<SettingsViewHolder, SettingsItem>(mAct, settingList, items, R.layout.settings_item) {
            @Override
            protected SettingsViewHolder instantiateViewHolder(ViewGroup parent, int viewType) {
                return new SettingsViewHolder(getView(parent));
            }

            @Override
            @SuppressLint("ClickableViewAccessibility")
            public void onBind(final SettingsViewHolder holder, final SettingsItem item, int position) {
                // Text, icon and click listener are set on every bind because view holders are
                // reused for different rows.
                holder.title.setText(item.getTitle());
                holder.description.setText(item.getDescription());
                holder.icon.setIcon(item.getIconValue());
                holder.card.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // ValueDelegate rows get execute(holder), so they can update their own
                        // title; other rows go through SettingsItem.execute, which calls the plain
                        // execute.
                        if (item.getDelegate() instanceof ValueDelegate)
                            ((ValueDelegate) item.getDelegate()).execute(holder);
                        else
                            item.execute();
                    }
                });

                if (item.isDevSecret()) {
                    // ACTION_DOWN schedules the developer unlock after 8000 ms, ACTION_UP cancels
                    // it and fires performClick, which runs the click listener above. Returning
                    // true consumes every event, so the normal click reaches the row only through
                    // that performClick.
                    holder.card.setOnTouchListener(new View.OnTouchListener() {
                        // Raw screen coordinates of the last ACTION_DOWN; -1 until the first
                        // touch.
                        float initalX = -1, initialY = -1;
                        final Handler handler = new Handler();
                        Runnable mLongPressed = new Runnable() {
                            // If already a developer, only a toast is shown; otherwise the
                            // preference is saved and onViewInflated runs again, rebuilding the
                            // list with the developer rows. Releasing after this has run still
                            // performs a click, which opens the feedback screen.
                            public void run() {
                                if (SettingsFragment.this.mAct.getPreferences().getBoolean("developer", false))
                                    SettingsFragment.this.mAct.displayToast("You are already a developer");
                                else {
                                    SettingsFragment.this.mAct.getPreferences().edit().putBoolean("developer", true).apply();
                                    SettingsFragment.this.mAct.displayToast("You are now a developer!");
                                    SettingsFragment.this.onViewInflated();
                                }

                                // Clears any copy of this runnable still queued on the handler.
                                handler.removeCallbacks(this);
                            }
                        };


                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            switch (event.getAction()) {
                                case MotionEvent.ACTION_DOWN:
                                    v.setPressed(true);
                                    handler.postDelayed(mLongPressed, 8000); // delay in milliseconds
                                    initalX = event.getRawX();
                                    initialY = event.getRawY();
                                    break;
                                case MotionEvent.ACTION_UP:
                                    v.setPressed(false);
                                    handler.removeCallbacks(mLongPressed);
                                    v.performClick();
                                    break;
                                case MotionEvent.ACTION_MOVE:
                                    // If your fingers move more than 1 pixel out of your bound then
                                    // the long press won't work.
                                    if ((Math.abs(event.getRawX() - initalX) > 1) && (Math.abs(event.getRawY() - initialY) > 1)) {
                                        handler.removeCallbacks(mLongPressed);
                                        v.setPressed(false);
                                        return false;
                                    }
                                    break;
                            }
                            return true;
                        }

                    });
                }
            }
        };
    }

    /**
     * Does nothing; row taps are handled by the listeners set in onBind.
     */
    @Override
    public void onClick(View view) {

    }

    /**
     * Row model: title, description, icon and callback, plus devSecret, which only the
     * five-argument constructor sets to true and which decides whether onBind adds the hidden
     * press listener.
     */
    class SettingsItem {
        private String title, description;
        private MaterialDrawableBuilder.IconValue iconValue;
        private Delegate onClick;
        private boolean devSecret = false;

        public SettingsItem(String title, String description, MaterialDrawableBuilder.IconValue iconValue, @NonNull Delegate onClick) {
            this.title = title;
            this.description = description;
            this.iconValue = iconValue;
            this.onClick = onClick;
        }

        SettingsItem(String title, String description, MaterialDrawableBuilder.IconValue iconValue, @NonNull Delegate onClick, boolean devSecret) {
            this.title = title;
            this.description = description;
            this.iconValue = iconValue;
            this.onClick = onClick;
            this.devSecret = devSecret;
        }

        /**
         * Always calls the plain execute, even for a ValueDelegate, which is why onBind checks the
         * delegate type itself before falling back to this method.
         */
        public void execute() {
            onClick.execute();
        }

        public String getTitle() {
            return title;
        }

        public String getDescription() {
            return description;
        }

        public MaterialDrawableBuilder.IconValue getIconValue() {
            return iconValue;
        }

        public Delegate getDelegate() {
            return onClick;
        }

        public boolean isDevSecret() {
            return devSecret;
        }
    }

    /**
     * View holder for one settings_item row; its fields stay null until bindViews assigns them.
     */
    private class SettingsViewHolder extends BaseViewHolder {
        TextView title, description;
        MaterialIconView icon;
        LinearLayout card;

        public SettingsViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void bindViews() {
            // Each id must exist in the settings_item layout; the casts assume the matching view
            // types.
            title = (TextView) findViewById(R.id.settings_title);
            description = (TextView) findViewById(R.id.settings_description);
            icon = (MaterialIconView) findViewById(R.id.settings_icon);
            card = (LinearLayout) findViewById(R.id.settings_container);
        }
    }

}
