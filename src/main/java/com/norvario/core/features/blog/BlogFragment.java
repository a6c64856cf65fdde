/*
 * Downloads a blog feed on a background thread, caches the result by feed name, and falls back to
 * that cache when the download fails. Once items are available, bind() fills a RecyclerView on the
 * UI thread. It uses one of two adapters: an expandable one with animations, or a plain one with
 * search filtering and click-through to an article or web page. The shared state is items, the
 * timestamp updated, and the flag building. onCreate may restore items, and onViewInflated must
 * look up views before build() or bind() touches them. The pushID and id arguments open the
 * matching item once after binding.
 */
package com.norvario.core.features.blog;

import android.animation.ValueAnimator;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.cooltechworks.views.shimmer.ShimmerRecyclerView;
import com.norvario.core.R;
import com.norvario.core.base.BaseFragment;
import com.norvario.core.base.CoordinatorActivity;
import com.norvario.core.base.OCVFragment;
import com.norvario.core.base.QuickTextWatcher;
import com.norvario.core.base.recycler.BaseAdapter;
import com.norvario.core.base.recycler.BaseViewHolder;
import com.norvario.core.error.OCVLog;
import com.norvario.core.features.page.PageFragment;
import com.norvario.core.features.push_2.PushFragment;
import com.norvario.core.features.webview.WebviewFragment;
import com.norvario.core.models.CarouselItem;
import com.norvario.core.models.OCVItem;
import com.norvario.core.parsers.BlogParser;
import com.norvario.core.transactions.Delegate;
import com.norvario.core.transactions.ReturnDelegate;
import com.norvario.core.utility.OCVArgs;
import com.norvario.core.utility.OCVSnackbarPackage;
import com.norvario.core.utility.SerialPair;
import com.norvario.core.widget.CarouselView;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.Vector;

import net.steamcrafted.materialiconlib.MaterialMenuInflater;

import org.jsoup.Jsoup;

public class BlogFragment extends OCVFragment implements
        SwipeRefreshLayout.OnRefreshListener {

    SwipeRefreshLayout swipeRefreshLayout;
    Vector<OCVItem> items;
    RecyclerView recyclerView;
    ShimmerRecyclerView loading;
    TextView disclaimer;
    String feed;
    /**
     * Time in milliseconds when the last download started, or -1 if none has started. build() uses
     * it to ignore repeat requests within 30 seconds.
     */
    private long updated = -1;
    /**
     * Set by the parser's start delegate and cleared by bind(). onRefresh only starts a new build
     * while this is false.
     */
    private boolean building = false;
    /**
     * When true, bind() uses the expandable blog_item_new adapter. Otherwise it uses the plain
     * blog_item adapter with filtering.
     */
    private boolean fancy = false;
    /**
     * Kept so the next bind() can detach the previous watcher. Otherwise each refresh would leave
     * an old watcher filtering a discarded adapter.
     */
    private QuickTextWatcher searchWatcher;

    /**
     * Downloads a feed without any fragment and stores it under the same "blog"/feed cache key
     * that build() writes and its error path reads. onFinish receives a success or error message
     * prefixed with the title.
     */
    public static void preCache(CoordinatorActivity activity, String title, String feed, ReturnDelegate<String> onFinish) {
        BlogParser.parse(new ReturnDelegate<Vector<OCVItem>>() {
            @Override
            public void receive(Vector<OCVItem> items) {
                activity.transactionCoordinator.cache("blog", feed, items);
                onFinish.receive(title + " finished downloading.");
            }

            @Override
            public void error(String message) {
                onFinish.error(title + " was unable to be downloaded. Error: " + message);
            }
        }, feed);
    }

    /**
     * Tints the history menu with the theme's foregroundColor. Its item opens the push
     * notification list. onCreate only enables this menu for the "push" feed.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        TypedValue typedValue = new TypedValue();
        Resources.Theme theme = mAct.getTheme();
        theme.resolveAttribute(R.attr.foregroundColor, typedValue, true);
        @ColorInt int color = typedValue.data;

        MaterialMenuInflater
                .with(getContext())
                .setDefaultColor(color)
                .inflate(R.menu.menu_history, menu);

        menu.findItem(R.id.menu_history).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                mAct.fragmentCoordinator.newFragment(PushFragment.newInstance(mAct, new OCVArgs(
                        new SerialPair<>("title", "Push Notifications")
                )));
                // Returning false leaves the click unconsumed, so the normal menu handling still
                // runs after the fragment is pushed.
                return false;
            }
        });
    }

    @Override
    public void onClick(View view) {

    }

    /**
     * Views are looked up first because both build() and bind() use them. A non-null items means
     * the list was restored from saved state, so it is bound without a download.
     */
    @Override
    public void onViewInflated() {

        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.blog_swipe_layout);
        recyclerView = (RecyclerView) findViewById(R.id.blog_recycler);

        disclaimer = (TextView) findViewById(R.id.tv_disclaimer);

        swipeRefreshLayout.setOnRefreshListener(this);

        // feed must be set before build(), because the parser and the cache key both use it.
        feed = (String) arguments.get("feed");

        loading = findViewById(R.id.blog_loading);

        if (items == null) {
            build();
        } else {
            bind();
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        // Saving the Vector means a recreated fragment, for example after rotation, rebinds
        // instead of downloading again.
        outState.putSerializable("items", items);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            items = (Vector<OCVItem>) savedInstanceState.getSerializable("items");
        }
        // Only the "push" feed gets the options menu with the notification history entry.
        if (arguments.get("feed").equals("push")) {
            setHasOptionsMenu(true);
        }
    }

    /**
     * Starts a background download unless one started within the last 30 seconds. For example, if
     * updated is 100000 and the time is now 120000, the difference is 20000, which is at most
     * 30000, so only the refresh spinner is stopped.
     */
    public void build() {

        // skip re-downloading if the last download was less than 30 seconds ago
        if (updated != -1 && System.currentTimeMillis() - updated <= 30000) {
            swipeRefreshLayout.setRefreshing(false);
            return;
        }

        // The timestamp is set before the thread starts. Refresh calls that arrive while this
        // download is still running are then dropped by the 30-second check.
        updated = System.currentTimeMillis();
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {

                android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);

                // The first delegate marks the fragment as building when parsing begins. The
                // receiver either caches and binds the result, or recovers from an error.
                BlogParser.parse(new Delegate() {
                    @Override
                    public void execute() {
                        building = true;
                    }
                }, null, new ReturnDelegate<Vector<OCVItem>>() {
                    @Override
                    public void receive(Vector<OCVItem> items) {
                        // The result is stored before the null check. A null result then goes to
                        // error(), which replaces items with the cached copy if there is one.
                        BlogFragment.this.items = items;

                        if (BlogFragment.this.items == null) {
                            error("No items");
                            return;
                        }

                        // Caching a successful download here is what lets a later failed download
                        // show content.
                        mAct.transactionCoordinator.cache("blog", feed, items);

                        bind();
                    }

                    @Override
                    public void error(String message) {
                        // Falls back to the cached copy of this feed. A missing cache throws,
                        // which sends control to the catch block. There the user is offered Retry,
                        // or leaving the screen.
                        try {
                            mAct.showCacheMessage();
                            items = (Vector<OCVItem>) mAct.transactionCoordinator.load("blog", feed);
                            if (items == null) throw new IllegalStateException("No cache for " + feed);
                            bind();

                            mAct.displayToast("You are viewing cached content because we were unable to download the latest content.");
                        } catch (Exception e) {
                            OCVLog.d("OCV - Caching Error", "No cache for " + header);
                            mAct.displaySnackbar("There was an error loading the content. Would you like to retry?", new OCVSnackbarPackage("Retry", new Delegate() {
                                @Override
                                public void execute() {
                                    // Clearing updated lets the retry get past the 30-second
                                    // throttle.
                                    updated = -1;
                                    build();
                                }
                            }, new Delegate() {
                                @Override
                                public void execute() {
                                    mAct.fragmentCoordinator.popBackStack(BlogFragment.this);
                                }
                            }));
                        }
                    }
                }, feed);
            }
        });

        thread.start();

        mAct.networkCoordinator.addThread(thread);
    }

    /**
     * Called from the parser's callback thread as well as from onViewInflated, so all view work is
     * posted to the UI thread. Each call builds a fresh adapter and search watcher.
     */
    public void bind() {
        mAct.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loading.setVisibility(View.GONE);
                // Clearing building here lets a later pull-to-refresh start a new download.
                building = false;

                swipeRefreshLayout.setRefreshing(false);
                LinearLayoutManager lm = new LinearLayoutManager(mAct);
                lm.setSmoothScrollbarEnabled(true);
                recyclerView.setLayoutManager(lm);

                if (items == null || items.size() == 0) {
                    recyclerView.setVisibility(View.GONE);
                } else {
                    recyclerView.setVisibility(View.VISIBLE);
                }

                // The disclaimer is shown only when the blogDisclaimer argument is non-empty and
                // the feed name contains "rtjb".
                if (!mAct.isNullOrEmpty((String) arguments.get("blogDisclaimer")) && feed.contains("rtjb")) {
                    disclaimer.setVisibility(View.VISIBLE);
                    disclaimer.setText((String) arguments.get("blogDisclaimer"));

                }

                BaseAdapter<BlogFragment.BlogViewHolder, OCVItem> adapter;

                if (fancy) {
                    adapter = new BaseAdapter<BlogFragment.BlogViewHolder, OCVItem>(mAct, recyclerView, items, R.layout.blog_item_new) {
                        SimpleDateFormat date = new SimpleDateFormat("M/d/yyyy h:mm aa", Locale.getDefault());

                        @Override
                        protected BlogViewHolder instantiateViewHolder(ViewGroup parent, int viewType) {
                            return new BlogViewHolder(getView(parent));
                        }


                        @Override
                        public void onBind(BlogViewHolder holder, OCVItem item, int pos) {
                            // The carousel's collapsed width is 120dp, converted to pixels once
                            // per bind.
                            final int measuredWidthCache = mAct.getDP(120);
                            holder.itemView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // The branch below reads item.expanded after resize(), so the
                                    // animation follows the state that resize() leaves.
                                    item.resize();

                                    ValueAnimator.AnimatorUpdateListener descListener = new ValueAnimator.AnimatorUpdateListener() {
                                        // Skips frames that repeat the previous value, so
                                        // setMaxLines is not applied again for the same line
                                        // count.
                                        int lastTime = -1;

                                        @Override
                                        public void onAnimationUpdate(ValueAnimator valueAnimator) {
                                            int value = (int) valueAnimator.getAnimatedValue();

                                            if (value == lastTime) {
                                                return;
                                            }

                                            lastTime = value;

                                            holder.description.setMaxLines(value);
                                        }
                                    };


                                    ValueAnimator.AnimatorUpdateListener descListener2 = new ValueAnimator.AnimatorUpdateListener() {
                                        int lastTime = -1;

                                        @Override
                                        public void onAnimationUpdate(ValueAnimator valueAnimator) {
                                            Integer value = (Integer) valueAnimator.getAnimatedValue();

                                            if (lastTime == value) {
                                                return;
                                            }

                                            lastTime = value;

                                            holder.carousel.getLayoutParams().width = value;
                                            holder.carousel.requestLayout();
                                        }
                                    };


                                    // Expanding sets a vertical layout and widens a visible
                                    // carousel from 120dp to the row's measured width over 250 ms.
                                    // A description longer than 6 lines grows to its full line
                                    // count at 10 ms per extra line. For example, 26 lines gives
                                    // (26 - 6) * 10 = 200 ms.
                                    if (item.expanded) {

                                        holder.content.setOrientation(LinearLayout.VERTICAL);

                                        if (holder.carousel.getVisibility() != View.GONE) {

                                            ValueAnimator va = ValueAnimator
                                                    .ofInt(measuredWidthCache, holder.itemView.getMeasuredWidth())
                                                    .setDuration(250);

                                            va.addUpdateListener(descListener2);
                                            va.start();
                                        }

                                        if (holder.description.getLineCount() > 6) {
                                            ValueAnimator va = ValueAnimator
                                                    .ofInt(6, holder.description.getLineCount())
                                                    .setDuration(Math.abs(holder.description.getLineCount() - 6) * 10);

                                            va.addUpdateListener(descListener);
                                            va.start();
                                        }

                                        holder.description.setEllipsize(null);
                                    } else {
                                        holder.content.setOrientation(LinearLayout.HORIZONTAL);

                                        if (holder.carousel.getVisibility() != View.GONE) {

                                            ValueAnimator va = ValueAnimator
                                                    .ofInt(holder.itemView.getMeasuredWidth(), measuredWidthCache)
                                                    .setDuration(250);

                                            va.addUpdateListener(descListener2);
                                            va.start();
                                        }

                                        if (holder.description.getLineCount() > 6) {
                                            ValueAnimator va = ValueAnimator
                                                    .ofInt(holder.description.getLineCount(), 6)
                                                    .setDuration(Math.abs(holder.description.getLineCount() - 6) * 10);

                                            va.addUpdateListener(descListener);
                                            va.start();
                                        }

                                        holder.description.setEllipsize(TextUtils.TruncateAt.END);
                                    }
                                }
                            });

                            holder.title.setText(item.getTitle());

                            holder.date.setText(date.format(item.getDate().getTime()));

                            Vector<CarouselItem> carouselUrls = new Vector<CarouselItem>();
                            // Thumbnail and full image URLs are paired by index. getImageUrls must
                            // therefore have at least as many entries as getThumbUrls.
                            for (int i = 0; i < item.getThumbUrls().size(); i++) {
                                String thumb = item.getThumbUrls().get(i);
                                String full = item.getImageUrls().get(i);

                                carouselUrls.add(new CarouselItem(full, thumb));
                            }

                            if (carouselUrls.size() == 0) {
                                holder.carousel.setVisibility(View.GONE);
                            } else {
                                holder.carousel.setVisibility(View.VISIBLE);
                            }

                            holder.carousel.setList(carouselUrls);

                            // The item's state is applied here without animation, because a
                            // recycled holder may still show another item's expanded or collapsed
                            // layout.
                            if (item.expanded) {
                                holder.content.setOrientation(LinearLayout.VERTICAL);
                                holder.carousel.getLayoutParams().width = holder.itemView.getMeasuredWidth();
                                holder.carousel.requestLayout();
                                holder.description.setMaxLines(holder.description.getLineCount());
                                holder.description.setEllipsize(null);
                            } else {
                                holder.content.setOrientation(LinearLayout.HORIZONTAL);
                                holder.carousel.getLayoutParams().width = measuredWidthCache;
                                holder.carousel.requestLayout();
                                holder.description.setMaxLines(6);
                                holder.description.setEllipsize(TextUtils.TruncateAt.END);
                            }

                            // The Handler is created inside onBind, on the UI thread, so
                            // handleMessage runs there. A message with what == 1 sets the
                            // description to the plain text that Jsoup extracts from the item's
                            // HTML.
                            Handler textHandler = new Handler() {
                                @Override
                                public void handleMessage(Message msg) {
                                    super.handleMessage(msg);

                                    if (msg.what == 1) { // comes from the thread
                                        holder.description.setText(Jsoup.parse(item.getDescription()).text());
                                    }
                                }
                            };

                            // A background thread posts message 1. The description text is filled
                            // in after the rest of the row has been bound.
                            Thread t = new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);

                                    textHandler.sendMessage(textHandler.obtainMessage(1, Html.fromHtml(item.getDescription()))); // pass to the handle message method above
                                }
                            });
                            t.start();
                            holder.itemView.requestLayout();
                        }
                    };
                } else {
                    adapter = new BaseAdapter<BlogFragment.BlogViewHolder, OCVItem>(mAct, recyclerView, items, R.layout.blog_item) {
                        SimpleDateFormat date = new SimpleDateFormat("M/d/yyyy h:mm aa", Locale.getDefault());
                        @Override
                        protected BlogViewHolder instantiateViewHolder(ViewGroup parent, int viewType) {
                            return new BlogViewHolder(getView(parent));
                        }

                        @Override
                        protected boolean inFilter(OCVItem obj, String txt) {
                            // Matches case-insensitively on a substring of the title or the
                            // description. A null field never matches. For example, "park" matches
                            // the title "City Park Reopens".
                            return (obj.getTitle() != null && obj.getTitle().toLowerCase().contains(txt.toLowerCase())) || (obj.getDescription() != null && obj.getDescription().toLowerCase().contains(txt.toLowerCase()));
                        }

                        @Override
                        public void onBind(BlogViewHolder holder, OCVItem item, int pos) {
                            // A true "openToWebView" opens the item's URL in a web view
                            // instead of the page view.
                            if (Boolean.TRUE.equals(arguments.get("openToWebView"))) {
                                holder.itemView.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        mAct.fragmentCoordinator.newFragment(WebviewFragment.newInstance(mAct, new OCVArgs(
                                                new SerialPair<>("title", item.getTitle()),
                                                new SerialPair<>("link", item.getUrl())
                                        )));
                                    }
                                });
                            } else {
                                holder.itemView.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        // The page gets the whole item list along with the tapped
                                        // item. showTime follows whether this row's date is
                                        // currently visible.
                                        mAct.fragmentCoordinator.newFragment(PageFragment.newInstance(mAct, new OCVArgs(
                                                new SerialPair<>("title", arguments.get("title").toString()),
                                                new SerialPair<>("showTime", holder.date.getVisibility() == View.VISIBLE),
                                                new SerialPair<>("item", item),
                                                new SerialPair<>("items", items),
                                                new SerialPair<>("formDetailID", arguments.get("formDetailID")),
                                                new SerialPair<>("formAutofillFieldID", arguments.get("formAutofillFieldID"))
                                        )));
                                    }
                                });
                            }

                            holder.title.setText(item.getTitle());
                            // Taps on the blocker over the image area are forwarded to the row, so
                            // they open the item just like a tap elsewhere on the row.
                            holder.itemView.findViewById(R.id.image_click_blocker).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    holder.itemView.performClick();
                                }
                            });
                            if (arguments.containsKey("showDates")) {
                                // A false showDates uses INVISIBLE rather than GONE, so the date
                                // keeps its space in the row.
                                holder.date.setVisibility(((Boolean) arguments.get("showDates")) ? View.VISIBLE : View.INVISIBLE);
                            }

                            holder.date.setText(date.format(item.getDate().getTime()));

                            Vector<CarouselItem> carouselUrls = new Vector<CarouselItem>();
                            for (int i = 0; i < item.getThumbUrls().size(); i++) {
                                String thumb = item.getThumbUrls().get(i);
                                String full = item.getImageUrls().get(i);

                                carouselUrls.add(new CarouselItem(full, thumb));
                            }

                            if (carouselUrls.size() == 0) {
                                holder.carousel.setVisibility(View.GONE);
                            } else {
                                holder.carousel.setVisibility(View.VISIBLE);
                            }

                            holder.carousel.setList(carouselUrls);

                            holder.description.setText(mAct.escapeHtml(item.getDescription()));
                        }
                    };
                }

                // The current search text is applied to the new adapter right away, so a refresh
                // keeps the list filtered.
                final EditText query = (EditText) findViewById(R.id.search);

                final BaseAdapter finalAdapter = adapter;
                adapter.filter(query.getText().toString());

                if (searchWatcher != null) {
                    query.removeTextChangedListener(searchWatcher);
                }
                searchWatcher = new QuickTextWatcher() {
                    @Override
                    public void onTextUpdated(String txt) {
                        finalAdapter.filter(txt);
                    }
                };
                query.addTextChangedListener(searchWatcher);

                // Opens the page of each item whose twit ID equals pushID. The argument is then
                // removed, so a later bind, such as after a refresh, does not open it again.
                if (arguments.containsKey("pushID")) {
                    for (int i = 0; i < items.size(); i++) {
                        if (items.get(i).getTwitID() != null && items.get(i).getTwitID().equals(arguments.get("pushID"))) {
                            mAct.fragmentCoordinator.newFragment(PageFragment.newInstance(mAct, new OCVArgs(
                                    new SerialPair<>("title", arguments.get("title").toString()),
                                    new SerialPair<>("showDate", arguments.containsKey("showDates") ? arguments.get("showDates") : true),
                                    new SerialPair<>("item", items.get(i)),
                                    new SerialPair<>("items", items)
                            )));
                        }
                    }

                    arguments.remove("pushID");
                }

                // Works like the pushID case, but for an id argument. It too is removed after one
                // use.
                if (arguments.containsKey("id")) {
                    for (int i = 0; i < items.size(); i++) {
                        if (items.get(i).getTwitID() != null && items.get(i).getTwitID().equals(arguments.get("id"))) {
                            mAct.fragmentCoordinator.newFragment(PageFragment.newInstance(mAct, new OCVArgs(
                                    new SerialPair<>("title", arguments.get("title").toString()),
                                    new SerialPair<>("showDate", arguments.containsKey("showDates") ? arguments.get("showDates") : true),
                                    new SerialPair<>("item", items.get(i)),
                                    new SerialPair<>("items", items)
                            )));
                        }
                    }

                    arguments.remove("id");
                }
            }
        });
    }

    @Override
    public void setLayoutID() {
        this.layoutID = R.layout.blog_frag;
    }


    /**
     * Holds the row views used by both layouts. bindViews fills them, so both blog_item and
     * blog_item_new must contain these view IDs.
     */
    class BlogViewHolder extends BaseViewHolder {
        TextView title, description, date;
        View options;
        CarouselView carousel;
        LinearLayout content;

        public BlogViewHolder(View view) {
            super(view);
        }

        @Override
        public void bindViews() {
            title = (TextView) findViewById(R.id.blog_title);
            description = (TextView) findViewById(R.id.blog_description);
            carousel = (CarouselView) findViewById(R.id.blog_carousel);
            options = findViewById(R.id.blog_more);
            date = (TextView) findViewById(R.id.blog_date);
            content = (LinearLayout) findViewById(R.id.blog_content);
        }
    }

    /**
     * Stores the OCVArgs under the "args" key of the fragment's argument bundle, and attaches the
     * coordinator activity before the fragment is shown.
     */
    public static BaseFragment newInstance(CoordinatorActivity mAct, final OCVArgs o) {
        BaseFragment b = new BlogFragment();
        b.setCoordinatorAct(mAct);

        Bundle bundle = new Bundle();
        bundle.putSerializable("args", o);
        b.setArguments(bundle);

        return b;
    }

    /**
     * The spinner is shown first. build() may still return at once if the last download began
     * within 30 seconds, and in that case it hides the spinner again.
     */
    @Override
    public void onRefresh() {

        swipeRefreshLayout.setRefreshing(true);
        if (!building) build();

    }
}
