package com.norvario.core.features.eplan;

import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.norvario.core.R;
import com.norvario.core.base.BaseFragment;
import com.norvario.core.base.CoordinatorActivity;
import com.norvario.core.base.OCVFragment;
import com.norvario.core.error.OCVLog;
import com.norvario.core.models.ChecklistItem;
import com.norvario.core.models.EmergencyPlanData;
import com.norvario.core.models.InfoItem;
import com.norvario.core.models.MyInfoData;
import com.norvario.core.models.OCVItem;
import com.norvario.core.parsers.BlogParser;
import com.norvario.core.parsers.ChecklistParser;
import com.norvario.core.parsers.EmergencyPlanParser;
import com.norvario.core.transactions.ReturnDelegate;
import com.norvario.core.utility.OCVArgs;
import com.norvario.core.utility.SerialPair;

import java.util.Arrays;
import java.util.Vector;

import net.steamcrafted.materialiconlib.MaterialMenuInflater;

/**
 * The Emergency Plan fragment is the main Emergency Plan fragment which contains the ViewPager.
 * This page parses the initial Emergency Plan Data and then provides it to the child view pager
 * fragments.
 */
public class EmergencyPlanFragment extends OCVFragment {
    /** Determines whether the initial parse has finished and if the pager can be initialized */
    Vector<Boolean> parsed = new Vector<>(Arrays.asList(false, false, false));
    /** Link to the view pager */
    ViewPager pager;
    /** The tab to show once the pager has been bound. */
    private int currentTab = 0;
    /** Data to be used in child view pager fragments */
    EmergencyPlanData data;
    /** The feed to retrieve data from */
    String feed;

    /**
     * Downloads the data needed to construct the Emergency Plan page before the user actually
     * needs it.
     * @param activity The activity whose transaction coordinator holds the cache
     * @param feed The feed URL to parse the Emergency Plan data from
     * @param onFinish Delegate that is called when all required data has been cached.
     */
    public static void preCache(final CoordinatorActivity activity, String feed, final ReturnDelegate<String> onFinish) {
        // The first element is the plan data. An empty result or a null first element ends here,
        // with nothing cached and an error passed to onFinish.
        EmergencyPlanParser.parse(new ReturnDelegate<Vector<EmergencyPlanData>>() {
            @Override
            public void receive(Vector<EmergencyPlanData> data) {
                if (data.size() > 0 && (data.get(0)) != null) {
                    final EmergencyPlanData finalData = (data.get(0));

                    // Cache the preliminary data before the sub-feeds are downloaded.
                    activity.transactionCoordinator.cache("eplan", "data", finalData);

                    // Tracks which of the three sub-feeds have finished. A sub-feed without a URL
                    // counts as finished at once.
                    final boolean[] doneKey = new boolean[] {activity.isNullOrEmpty(finalData.getChecklistFeed()),
                            activity.isNullOrEmpty(finalData.getBePreparedFeed()), activity.isNullOrEmpty(finalData.getEmergencyFeed())};
                    if (doneKey[0] && doneKey[1] && doneKey[2]) onFinish.receive("EmergencyPlan finished downloading");

                    // This sets up the download of the checklist feed.
                    if (!activity.isNullOrEmpty(finalData.getChecklistFeed())) {
                        // The three sub-feed downloads run at the same time. Each callback stores
                        // its list on the shared finalData and re-caches it under the same key, so
                        // whatever has arrived so far is kept.
                        ChecklistParser.parse(new ReturnDelegate<Vector<ChecklistItem>>() {
                            @Override
                            public void receive(Vector<ChecklistItem> checklistItems) {
                                finalData.setChecklist(checklistItems);
                                activity.transactionCoordinator.cache("eplan", "data", finalData);

                                // onFinish fires only once all three doneKey entries are true. An
                                // entry is set by its own callback, or up front when that sub-feed
                                // is never requested.
                                doneKey[0] = true;
                                for (boolean b : doneKey) {
                                    if (!b) return;
                                }

                                onFinish.receive("EmergencyPlan finished downloading");
                            }

                            @Override
                            public void error(String msg) {
                                // A failed sub-feed still counts as finished. The cached plan is
                                // then missing that list.
                                doneKey[0] = true;
                                for (boolean b : doneKey) {
                                    if (!b) return;
                                }

                                onFinish.receive("EmergencyPlan finished downloading");
                            }
                        }, finalData.getChecklistFeed());
                    }

                    // Same as above, this sets the downloading for the "BePrepared" tab.
                    if (!activity.isNullOrEmpty(finalData.getBePreparedFeed())) {
                        BlogParser.parse(new ReturnDelegate<Vector<OCVItem>>() {
                            @Override
                            public void receive(Vector<OCVItem> items) {
                                finalData.setPreparedness(items);
                                activity.transactionCoordinator.cache("eplan", "data", finalData);

                                // Set the corresponding doneKey
                                doneKey[1] = true;
                                for (boolean b : doneKey) {
                                    if (!b) return;
                                }

                                onFinish.receive("EmergencyPlan finished downloading");
                            }

                            @Override
                            public void error(String msg) {
                                doneKey[1] = true;
                                for (boolean b : doneKey) { if (!b) return; }

                                onFinish.receive("EmergencyPlan finished downloading");
                            }
                        }, finalData.getBePreparedFeed());
                    }

                    // This sets the downloading for the "During a Disaster" tab.
                    if (!activity.isNullOrEmpty(finalData.getEmergencyFeed())) {
                        BlogParser.parse(new ReturnDelegate<Vector<OCVItem>>() {
                            @Override
                            public void receive(Vector<OCVItem> items) {
                                    finalData.setEmergency(items);
                                activity.transactionCoordinator.cache("eplan", "data", finalData);

                                // Set the corresponding doneKey
                                doneKey[2] = true;
                                for (boolean b : doneKey) {
                                    if (!b) return;
                                }

                                onFinish.receive("EmergencyPlan finished downloading");
                            }

                            @Override
                            public void error(String msg) {
                                doneKey[2] = true;
                                for (boolean b : doneKey) { if (!b) return; }

                                onFinish.receive("EmergencyPlan finished downloading");
                            }
                        }, finalData.getEmergencyFeed());
                    }
                } else {
                    onFinish.error("Emergency Plan was unable to be downloaded. \nError: No data");
                }
            }

            @Override
            public void error(String msg) {
                // Only the top-level parse, failed here or empty above, reports an error to
                // onFinish. Sub-feed failures never do.
                onFinish.error("Emergency Plan was unable to be downloaded. \nError: " + msg);
            }
        }, feed);
    }

    /**
     * Inflates the EmergencyPlanFragment
     * @param act The coordinating activity
     * @param args The arguments, if any, to be used
     * @return EmergencyPlanFragment instance
     */
    public static BaseFragment newInstance(CoordinatorActivity act, OCVArgs args) {
        BaseFragment fragment = new EmergencyPlanFragment();
        fragment.setCoordinatorAct(act);

        Bundle args_bundle = new Bundle();
        // The default title is added only when args and its map are non-null and no "title" is
        // set, so a caller's title always wins. Null args are stored as null.
        if (args != null && args.getArguments() != null && !args.getArguments().containsKey("title")) args.getArguments().put("title", "Emergency Plan");
        args_bundle.putSerializable("args", args);
        fragment.setArguments(args_bundle);

        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            // Restores the plan after recreation. onViewInflated may replace it with the cached
            // copy.
            data = (EmergencyPlanData) savedInstanceState.getSerializable("data");
        }

        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        try {
            TypedValue typedValue = new TypedValue();
            int textColor;
            // With resolveRefs true, typedValue.data holds the resolved colour, which is used as
            // the menu icon tint.
            mAct.getTheme().resolveAttribute(R.attr.foregroundColor, typedValue, true);
            textColor = typedValue.data;

            MaterialMenuInflater.with(getContext())
                    .setDefaultColor(textColor)
                    .inflate(R.menu.menu_eplan, menu);

            MenuItem.OnMenuItemClickListener listener = new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    // Clicks are ignored while loading. The listener always returns false, so the
                    // item's normal click handling still runs.
                    if (item.getItemId() == R.id.menu_eplan_share && !mAct.isLoading()) {
                        StringBuilder builder = new StringBuilder("My Plan:\n");
                        try {
                             // The plan as the tabs hold it now (the cache is written only on pause).
                             EmergencyPlanData data = EmergencyPlanFragment.this.data;

                             if (data != null) {
                                 if (data.getChecklist() != null) {
                                     builder.append("Red Cross Recommended Checklist\n");
                                     for (ChecklistItem e : data.getChecklist()) {
                                        builder.append(e.getTitle())
                                              .append(" ");
                                        // Type -1 adds only a line break after the title. Any
                                        // other type not listed adds just the title and a space.
                                        switch (e.getType()) {
                                            case 1: {
                                                builder.append(e.isChecked() ? "Checked" : "Unchecked")
                                                       .append(" Units\n");
                                                break;
                                            }
                                            case 0: {
                                                builder.append(e.getValue())
                                                       .append(" Units\n");
                                                break;
                                            }
                                            case 2: {
                                                builder.append(e.getValue())
                                                       .append("/")
                                                       .append(e.getMax())
                                                       .append(" Units\n");
                                                break;
                                            }
                                            case -1: {
                                                builder.append("\n");
                                                break;
                                            }
                                        }
                                     }
                                 }
                             }
                        }
                        catch (Exception ex) {
                            Log.d("CACHE", "No emergency plan data found");
                        }

                        try {
                            MyInfoData data = (MyInfoData) mAct.transactionCoordinator.load("eplan", "myinfo");
                            for (Fragment f : getChildFragmentManager().getFragments()) if (f instanceof MyInfoFragment) data = ((MyInfoFragment) f).data;
                            if (data != null) for (Vector<InfoItem> list : Arrays.asList(data.getFamilyItems(), data.getInsuranceItems(), data.getMedicalItems(),
                                    data.getLocationItems(), data.getOutOfTownItems(), data.getImportantNoItems()))
                                for (InfoItem info : list) builder.append(info).append("\n");
                        }
                        catch (Exception e) {
                            OCVLog.d("OCV - Caching Error", "No cache found for My Info.");
                        }
                        mAct.share("My Plan", builder.toString());
                    }

                    return false;
                }
            };

            menu.findItem(R.id.menu_eplan_share).setOnMenuItemClickListener(listener);
        }
        catch (Exception e) {
            Log.e("OCV - Layout Error", "Menu failed to inflate");
        }
    }

    /**
     * Parses the initial Emergency Plan data
     */
    @Override
    public void onViewInflated() {
        // Loading is ended by bind(), through finishLoading, or by finishLoading when nothing is bound.
        mAct.startLoading();

        if (arguments != null) {
            if (arguments.containsKey("feed")) {
                // String.valueOf turns a null value into the text "null" and any other type into
                // its string form.
                feed = String.valueOf(arguments.get("feed"));
            }

            if (arguments.containsKey("type")) {
                // The "type" argument picks the starting tab (0 to 3) and must be an Integer, or
                // the cast throws.
                currentTab = (int) arguments.get("type");
            }
        }

        try {
            // Cached data is loaded first so that a later parse can keep the lists it already
            // holds.
            this.data = (EmergencyPlanData) mAct.transactionCoordinator.load("eplan", "data");
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (!mAct.isNullOrEmpty(feed)) {
            EmergencyPlanParser.parse(new ReturnDelegate<Vector<EmergencyPlanData>>() {
                @Override
                public void receive(Vector<EmergencyPlanData> data) {
                    if (data == null || data.size() <= 0) {
                        error("No data");
                    } else {
                        // When cached data exists, only the three feed URLs and the form ID are taken
                        // from the new result. Cached lists are kept, and parse() skips the checklist
                        // if it is already present.
                        if (EmergencyPlanFragment.this.data == null) {
                            EmergencyPlanFragment.this.data = data.get(0);
                        } else {
                            EmergencyPlanFragment.this.data.setBePreparedFeed(data.get(0).getBePreparedFeed());
                            EmergencyPlanFragment.this.data.setChecklistFeed(data.get(0).getChecklistFeed());
                            EmergencyPlanFragment.this.data.setEmergencyFeed(data.get(0).getEmergencyFeed());
                            EmergencyPlanFragment.this.data.setMyPlanFormID(data.get(0).getMyPlanFormID());
                        }

                        parse();
                    }
                }

                @Override
                public void error(String msg) {
                    // On failure the pager is still bound when cached or restored data exists.
                    // Otherwise nothing is bound.
                    if (EmergencyPlanFragment.this.data != null) {
                        bind();
                    } else {
                        finishLoading();
                    }

                    OCVLog.e("OCV - Parse Error", "Emergency plan could not be parsed.");
                }
            }, feed);
        } else if (data != null) {
            bind();
        } else {
            finishLoading();
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // The plan is written to the bundle, so all its lists must be serializable.
        outState.putSerializable("data", this.data);
    }

    /**
     * Parses necessary data once the initial Emergency Plan data has been downloaded.
     */
    private void parse() {
        // The pager is bound only after every sub-feed has finished, so the child
        // fragments receive the complete data.
        if (data.getChecklist() == null && !mAct.isNullOrEmpty(data.getChecklistFeed())) {
            // The checklist is downloaded only when none is held yet, so a cached or restored
            // checklist is never replaced. The two blog feeds are always downloaded again.
            ChecklistParser.parse(new ReturnDelegate<Vector<ChecklistItem>>() {
                @Override
                public void receive(Vector<ChecklistItem> checklistItems) {
                    data.setChecklist(checklistItems);

                    // Whichever of the three callbacks finishes last calls bind(). Success and
                    // error both count as finished.
                    parsed.set(0, true);
                    if (parsed.get(1) && parsed.get(2)) bind();
                }

                @Override
                public void error(String error) {
                    parsed.set(0, true);
                    if (parsed.get(1) && parsed.get(2)) bind();
                }
            }, data.getChecklistFeed());
        }
        else {
            // A feed that is not requested is marked done at once, so the other callbacks do not
            // wait for it.
            parsed.set(0, true);
        }

        if (!mAct.isNullOrEmpty(data.getBePreparedFeed())) {
            BlogParser.parse(new ReturnDelegate<Vector<OCVItem>>() {
                @Override
                public void receive(Vector<OCVItem> items) {
                    data.setPreparedness(items);

                    parsed.set(1, true);
                    if (parsed.get(0) && parsed.get(2)) bind();
                }

                @Override
                public void error(String msg) {
                    parsed.set(1, true);
                    if (parsed.get(0) && parsed.get(2)) bind();
                }
            }, data.getBePreparedFeed());
        }
        else {
            parsed.set(1, true);
        }

        if (!mAct.isNullOrEmpty(data.getEmergencyFeed())) {
            BlogParser.parse(new ReturnDelegate<Vector<OCVItem>>() {
                @Override
                public void receive(Vector<OCVItem> items) {
                    data.setEmergency(items);

                    parsed.set(2, true);
                    if (parsed.get(1) && parsed.get(0)) bind();
                }

                @Override
                public void error(String msg) {
                    parsed.set(2, true);
                    if (parsed.get(1) && parsed.get(0)) bind();
                }
            }, data.getEmergencyFeed());
        }
        else {
            parsed.set(2, true);
        }

        if (parsed.get(0) && parsed.get(1) && parsed.get(2)) bind();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Binds the Emergency Plan data to view components once the initial parse step has completed.
     */
    public void bind() {
        if (data != null) {
            // Caching here makes the downloaded lists available to the tabs that read the cache
            // and to later visits.
            mAct.transactionCoordinator.cache("eplan", "data", data);
        }

        finishLoading();

        pager = (ViewPager) findViewById(R.id.eplan_pager);
        // A limit of 3 keeps all four pages alive, so the child fragments are not recreated when
        // the user switches tabs.
        pager.setOffscreenPageLimit(3);
        TabLayout tabLayout = (TabLayout) findViewById(R.id.eplan_tab_layout);

        // The adapter is created only once. A second bind() keeps the existing child fragments,
        // which already hold the data they were given when they were created.
        if (pager.getAdapter() == null) {
            pager.setAdapter(new EmergencyPlanPagerAdapter(getChildFragmentManager()));
        }

        tabLayout.setupWithViewPager(pager);
        // currentTab must be a valid page index (0 to 3).
        pager.setCurrentItem(currentTab);
    }

    @Override
    public void onClick(View v) {}

    @Override
    public void setLayoutID() {
        layoutID = R.layout.eplan_frag;
    }

    @Override
    public void onPause() {
        super.onPause();

        if (data != null) {
            // Caching on pause keeps changes made in the child tabs, since they share the same
            // data object.
            mAct.transactionCoordinator.cache("eplan", "data", data);
        }
    }

    /**
     * Pager adapter supplying the Emergency Plan tabs.
     */
    class EmergencyPlanPagerAdapter extends FragmentPagerAdapter {
        EmergencyPlanPagerAdapter(FragmentManager fm) { super(fm); }

        @Override
        public Fragment getItem(int position) {
            // Positions here must match getPageTitle and getCount. Tabs 1 to 3 receive the shared
            // data object as it stands when each page is first created.
            switch (position) {
                case 0: return MyInfoFragment.newInstance(mAct, null);
                case 1: return ChecklistFragment.newInstance(mAct, new OCVArgs(new SerialPair("data", data)));
                case 2: return PreparednessFragment.newInstance(mAct, new OCVArgs(new SerialPair("data", data)));
                case 3: return ImOkayFragment.newInstance(mAct, new OCVArgs(new SerialPair("data", data)));
                default: return null;
            }
        }

        @Override
        public int getCount() { return 4; }

        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case 0: return "My Info";
                case 1: return "Checklist";
                case 2: return "Preparedness";
                case 3: return "During A Disaster";
                default: return null;
            }
        }
    }
}
