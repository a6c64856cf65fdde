/*
 * Shows the user's push notification history as a list under sticky Active and Inactive headers,
 * and can jump straight to one push when opened with a pushID argument. onViewInflated shows the
 * cached history at once unless such a push is requested. runHistoryAsync then sets up the push
 * client, fetches fresh history and caches it. If the fetch fails it falls back to the cache, and
 * with no cache it verifies the user's push registration, rerunning the whole fetch on failure.
 * setupRecycler sorts and groups the list, builds the item lists handed to the detail page, and
 * installs the adapter.
 */
package com.norvario.core.features.push_3;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.Html;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.brandongogetap.stickyheaders.StickyLayoutManager;
import com.brandongogetap.stickyheaders.exposed.StickyHeaderHandler;
import com.bumptech.glide.Glide;
import com.norvario.core.R;
import com.norvario.core.base.BaseFragment;
import com.norvario.core.base.CoordinatorActivity;
import com.norvario.core.base.OCVFragment;
import com.norvario.core.dialog.OCVDialog;
import com.norvario.core.error.OCVLog;
import com.norvario.core.features.page.PageFragment;
import com.norvario.core.models.OCVItem;
import com.norvario.core.models.PushHeader;
import com.norvario.core.models.PushModel;
import com.norvario.core.transactions.Delegate;
import com.norvario.core.transactions.FailableDelegate;
import com.norvario.core.utility.OCVArgs;
import com.norvario.core.utility.SerialPair;
import com.norvario.core.widget.MaskableFrameLayout;
import com.norvario.model.PushHistoryGetDataPushHistoryItem;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

import net.steamcrafted.materialiconlib.MaterialMenuInflater;

public class PushHistoryFragment extends OCVFragment {

    /**
     * Each load replaces this list instead of editing it: with the cached list, the fetched list,
     * or the sorted list with headers from setupRecycler. setupRecycler does nothing while it is
     * null.
     */
    private ArrayList<PushModel> pushHistory = new ArrayList<>();
    /**
     * Set when a pushID argument is present, and cleared only after that push has been opened.
     */
    private boolean openToPush = false;
    private String pushID = "";

    public PushHistoryFragment() {
        header = "Push History";
    }

    public static BaseFragment newInstance(CoordinatorActivity mAct, OCVArgs args) {
        BaseFragment frag = new PushHistoryFragment();
        frag.setCoordinatorAct(mAct);

        Bundle b = new Bundle();
        b.putSerializable("args", args);
        frag.setArguments(b);
        return frag;
    }

    @Override
    public void onResume() {
        super.onResume();
        header = "Push History";
    }

    @Override
    public void onViewInflated() {
        header = "Push History";
        setHasOptionsMenu(true);

        // pushID is removed from the arguments so that a later onViewInflated with the same
        // arguments does not open the push again.
        if (arguments.containsKey("pushID")) {
            openToPush = true;
            pushID = (String) arguments.get("pushID");
            arguments.remove("pushID");
        }

        swipeLayout = findViewById(R.id.history_root);

        swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                runHistoryAsync();
            }
        });

        // With a push to open, the cache is skipped so the lookup in setupRecycler runs only
        // against fetched data. A failed cache read, from a missing entry or a wrong type, also
        // just marks the run as loading.
        try {
            if (!openToPush) {
                pushHistory = (ArrayList<PushModel>) mAct.transactionCoordinator.load("push", "history");
                setupRecycler();
            } else {
                loading = true;
            }

        } catch (Exception e) {
            loading = true;
        }

        runHistoryAsync();
        mAct.startLoading();

    }

    @Override
    public void setLayoutID() {
        layoutID = R.layout.push3_history_frag;
    }

    /**
     * Rebuilds the list from the API items; an empty response gives an empty list.
     */
    private void addHistoryItems(List<PushHistoryGetDataPushHistoryItem> push) {
        pushHistory = new ArrayList<>();

        for (PushHistoryGetDataPushHistoryItem item : push) {
            pushHistory.add(new PushModel(item));
        }
    }

    /**
     * State shared by the delegates of runHistoryAsync: the second delegate sets offline and
     * verify, and the third reads them. retryAttempts is never reset, so it counts across swipe
     * refreshes too.
     */
    int retryAttempts = 0;
    boolean loading = false;
    private boolean offline = false;
    private boolean verify = false;

    /**
     * Hands runAsync three delegates: set up the push client and token, fetch the history, then
     * update the screen from the flags the fetch step left.
     */
    private void runHistoryAsync() {
        mAct.networkCoordinator.runAsync(new Delegate() {
            @Override
            public void execute() {
                Push3Handler.initClient(mAct);
                Push3Handler.loadToken(mAct);


                // loading is set when no cached list was shown, so the loading indicator starts
                // here and the flag is cleared.
                if (loading) {
                    mAct.startLoading();
                    loading = false;
                }
            }
        }, new Delegate() {
            @Override
            public void execute() {

                // Both flags are reset on each run, so a successful retry clears an earlier
                // offline or verify state.
                offline = false;
                verify = false;
                try {
                    addHistoryItems(Push3Handler.getPushHistory());
                    // An empty result is not cached, so it never overwrites an earlier non-empty
                    // cache.
                    if (!pushHistory.isEmpty()) {
                        mAct.transactionCoordinator.cache("push", "history", pushHistory);
                    }
                } catch (Exception e) {
                    e.printStackTrace();

                    // We weren't able to get history, maybe they just don't have a connection
                    OCVLog.e("OCV - Push", "Something went wrong in Push History. Starting verify process!");
                    try {
                        // offline is set even when the cache is empty. A null cache makes isEmpty
                        // throw, which lands in the inner catch and sets verify as well.
                        pushHistory = (ArrayList<PushModel>) mAct.transactionCoordinator.load("push", "history");
                        offline = true;

                        if (pushHistory.isEmpty()) {
                            // Just in case there was no cache, lets verify them
                            verify = true;
                        }
                    } catch (Exception e1) {
                        // There was no cached version. Lets verify them
                        verify = true;
                    }
                }

            }
        }, new Delegate() {
            @Override
            public void execute() {

                if (offline) {
                    mAct.displayToast("It seems you are offline. You are viewing cached data.");
                    mAct.showCacheMessage();
                } else {
                    mAct.hideCacheMessage();
                }

                // With nothing to show, the registration is checked. Success shows an error and
                // draws whatever list is held. Failure reruns the whole fetch until retryAttempts
                // reaches 3: the first and second failures retry, and the third shows the final
                // dialog.
                if (verify) {
                    Push3Handler.verifyUserPush(mAct, new FailableDelegate() {
                        @Override
                        public void onSuccess() {
                            OCVDialog.createAlertDialog(mAct, "Error", "Failed to get Push History, but your push registration is verified. Try restarting the app.");
                            setupRecycler();
                        }

                        @Override
                        public void onFailure() {
                            retryAttempts++;
                            if (retryAttempts < 3) {
                                runHistoryAsync();
                            } else {
                                OCVDialog.createAlertDialog(mAct, "Error", "Failed to get Push History, and we were unable to verify your push registration. Try restarting the app.");
                            }
                        }
                    }, "");
                } else {
                    setupRecycler();
                }

            }
        });

    }


    @Override
    public void onClick(View view) {

    }

    SwipeRefreshLayout swipeLayout;

    Vector<OCVItem> activePushes = new Vector<>();
    Vector<OCVItem> inactivePushes = new Vector<>();

    /**
     * Does nothing while pushHistory is null, which leaves the loading indicator running.
     */
    private void setupRecycler() {
        if (pushHistory != null) {
            mAct.stopLoading();
            swipeLayout.setRefreshing(false);

            // add active/inactive
            ArrayList<PushModel> active = new ArrayList<>();
            ArrayList<PushModel> inactive = new ArrayList<>();

            // Sorts newest first by negating the date comparison; for example, dates 100, 300, 200
            // become 300, 200, 100.
            Collections.sort(pushHistory, new Comparator<PushModel>() {
                @Override
                public int compare(PushModel pushModel, PushModel t1) {
                    Long date = pushModel.date;
                    Long otherDate = t1.date;
                    return -date.compareTo(otherDate);
                }
            });

            for (PushModel mo : pushHistory) {
                // Only active == 1 counts as active, and any other value goes to the inactive
                // group. Each group keeps the sorted order.
                if (mo.active == 1) {
                    active.add(mo);
                    OCVLog.i("OCV - Push", "Active: " + mo.channel);

                } else {
                    inactive.add(mo);
                }
            }

            // The list is rebuilt as header, active pushes, header, inactive pushes. The adapter
            // treats the PushHeader entries as its sticky rows.
            pushHistory = new ArrayList<>();
            pushHistory.add(new PushHeader("Active"));
            pushHistory.addAll(active);
            pushHistory.add(new PushHeader("Inactive"));
            pushHistory.addAll(inactive);

            activePushes = new Vector<>();
            inactivePushes = new Vector<>();

            PushModel toOpen = null;

            // Prep pushes for transition.
            for (PushModel item : pushHistory) {
                // Only entries with a title become detail items, each titled with a group prefix.
                // Dates are stored in seconds and multiplied by 1000 for milliseconds, so
                // 1,700,000,000 becomes 1,700,000,000,000. The active or inactive vector is passed
                // as "items" to the detail page.
                if (item.title != null) {
                    OCVItem i = new OCVItem();
                    i.setTitle((item.active == 1 ? "Active - " : "Inactive - ") + item.title);
                    i.setDescription(item.description);
                    Calendar cal = Calendar.getInstance();
                    cal.setTime(new Date(item.date * 1000));
                    i.setDate(cal);
                    i.setImageUrls(new Vector<>(item.imageUrls));
                    i.setThumbUrls(new Vector<>(item.imageUrls));

                    if (item.active == 1) {
                        activePushes.add(i);
                    } else {
                        inactivePushes.add(i);
                    }

                    // The push to open is matched by id, ignoring case; a later match replaces an
                    // earlier one.
                    if (item.id != null && item.id.equalsIgnoreCase(pushID)) {
                        toOpen = item;
                    }
                }
            }

            // Only an active match is opened, with its title unprefixed and showDate set.
            // Otherwise, including when no id matched, a toast says the push is no longer active,
            // and openToPush stays set, so each later setupRecycler tries again.
            if (openToPush) {
                if (toOpen != null && toOpen.active == 1) {
                    OCVItem i = new OCVItem();
                    i.setTitle(toOpen.title);
                    i.setDescription(toOpen.description);
                    Calendar cal = Calendar.getInstance();
                    cal.setTime(new Date(toOpen.date * 1000));
                    i.setDate(cal);
                    i.setImageUrls(new Vector<>(toOpen.imageUrls));
                    i.setThumbUrls(new Vector<>(toOpen.imageUrls));

                    mAct.fragmentCoordinator.newFragment(PageFragment.newInstance(mAct, new OCVArgs(
                            new SerialPair("title", toOpen.title),
                            new SerialPair("showDate", true),
                            new SerialPair("item", i),
                            new SerialPair("items", toOpen.active == 1 ? activePushes : inactivePushes))));

                    openToPush = false;
                } else {
                    mAct.displayToast("This notification is no longer active.");
                }
            }


            // A new adapter and StickyLayoutManager are installed on every call, so the view shows
            // the list just built.
            RecyclerView history = findViewById(R.id.history);
            PushHistoryAdapter adapter = new PushHistoryAdapter(mAct, pushHistory);
            history.setAdapter(adapter);
            history.setLayoutManager(new StickyLayoutManager(mAct, adapter));

            mAct.stopLoading();
        }

    }


    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        // Menu icons are tinted with the colour the theme's foregroundColor attribute resolves to.
        TypedValue typedValue = new TypedValue();
        mAct.getTheme().resolveAttribute(R.attr.foregroundColor, typedValue, true);
        final int color = typedValue.data;
        MaterialMenuInflater
                .with(getContext())
                .setDefaultColor(color)
                .inflate(R.menu.menu_push, menu);

        // The wizard item opens the Registration dialog; returning false leaves the click
        // unconsumed.
        menu.findItem(R.id.menu_wizard).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                new Registration(mAct).initDialog();
                return false;
            }
        });
    }

    /**
     * Binds pushHistory rows with two view types: 0 for pushes and 1 for PushHeader rows.
     * getAdapterData exposes the same list through StickyHeaderHandler, so the layout manager can
     * keep the headers pinned.
     */
    class PushHistoryAdapter extends RecyclerView.Adapter<PushHistoryAdapter.PushHistoryItemVM> implements StickyHeaderHandler {
        private CoordinatorActivity mAct;
        private ArrayList<PushModel> pushHistoryItems;

        public PushHistoryAdapter(CoordinatorActivity activity, ArrayList<PushModel> PushHistoryItems) {
            mAct = activity;
            pushHistoryItems = PushHistoryItems;
        }

        @NonNull
        @Override
        public PushHistoryItemVM onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(mAct).inflate(viewType == 0 ? R.layout.push_item : R.layout.push_header, parent, false);
            return new PushHistoryItemVM(view);
        }

        @SuppressLint("SetTextI18n")
        @Override
        public void onBindViewHolder(@NonNull PushHistoryItemVM holder, int position) {
            final PushModel item = pushHistoryItems.get(position);

            // Push rows get a summary, an image, the channel and a time; header rows only get the
            // app's background colour. Both kinds then take their title from push, parsed as HTML.
            if (!(item instanceof PushHeader)) {

                holder.description.setText(Html.fromHtml(item.summary));
                // Without images the Glide request is cleared and the frame hidden, so no image
                // from an earlier bind stays visible.
                if (item.imageUrls != null && item.imageUrls.size() > 0) {
                    Glide.with(mAct).load(item.imageUrls.get(0)).into(holder.image);


                    holder.imageHolder.setVisibility(View.VISIBLE);
                } else {
                    Glide.with(mAct).clear(holder.image);
                    holder.imageHolder.setVisibility(View.GONE);
                }
                holder.via.setText("Via " + item.channel);
                SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy hh:mm aa", Locale.getDefault());
                holder.indicator.setVisibility(View.GONE);
                // item.date is in seconds. A push from the last seven days (1000*60*60*24*7 =
                // 604,800,000 ms, which fits in an int) gets relative text from getTimeDifference,
                // with the seconds cast to int. Within the tighter millisecond bound just below,
                // it also shows the indicator. Older pushes use the MM/dd/yyyy hh:mm aa pattern, a
                // 12-hour clock with AM/PM.
                if (System.currentTimeMillis() - item.date * 1000 <= 1000 * 60 * 60 * 24 * 7) {
                    if (System.currentTimeMillis() - item.date * 1000 <= 86542857L) {
                        holder.indicator.setVisibility(View.VISIBLE);
                    }
                    holder.time.setText(mAct.getTimeDifference((int) item.date));
                } else {
                    holder.time.setText(sdf.format(new Date(item.date * 1000)));
                }
                // A tap opens the detail page with this push, its channel as extra text, and the
                // vector for its group.
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        OCVItem i = new OCVItem();
                        i.setTitle(item.title);
                        i.setDescription(item.description);
                        Calendar cal = Calendar.getInstance();
                        cal.setTime(new Date(item.date * 1000));
                        i.setDate(cal);
                        i.setImageUrls(new Vector<>(item.imageUrls));
                        i.setThumbUrls(new Vector<>(item.imageUrls));

                        mAct.fragmentCoordinator.newFragment(PageFragment.newInstance(mAct, new OCVArgs(
                                new SerialPair("title", item.title),
                                new SerialPair("item", i),
                                new SerialPair("extra", "Channel: " + item.channel),
                                new SerialPair("items", item.active == 1 ? activePushes : inactivePushes))));
                    }
                });
            } else {
                mAct.updateBGToAppColor(holder.title);
            }
            holder.title.setText(Html.fromHtml(item.push));
        }

        @Override
        public int getItemViewType(int position) {
            if (pushHistoryItems.get(position) instanceof PushHeader) {
                return 1;
            }
            return 0;
        }

        @Override
        public int getItemCount() {
            return pushHistoryItems.size();
        }

        @Override
        public List<?> getAdapterData() {
            return pushHistoryItems;
        }

        class PushHistoryItemVM extends RecyclerView.ViewHolder {
            TextView title, description, via, time;
            View indicator;
            ImageView image;
            MaskableFrameLayout imageHolder;

            public PushHistoryItemVM(View itemView) {
                super(itemView);
                title = itemView.findViewById(R.id.push_title);
                description = itemView.findViewById(R.id.push_description);
                via = itemView.findViewById(R.id.push_channel);
                time = itemView.findViewById(R.id.push_time);
                image = itemView.findViewById(R.id.push_image);
                imageHolder = itemView.findViewById(R.id.push_image_frame);
                indicator = itemView.findViewById(R.id.indicator);
                // Holders are not put back for reuse, so rows get fresh holders instead of
                // recycled ones.
                setIsRecyclable(false);
            }

        }
    }

}
