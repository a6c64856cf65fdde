/*
 * Shows a pull-to-refresh list of digest items, such as blog posts, tweets, Facebook posts and
 * calendar entries, in cards. build() shows cached items right away, then fetches fresh ones on a
 * background thread through DigestParser. Successful results go to bind(); on a failure it falls
 * back to the cache, or to an empty list when the cache is also unavailable. bind() writes the
 * items to the cache under "digest" and a key taken from eid, then updates the RecyclerView on the
 * UI thread, creating the adapter on the first non-empty bind. Each row's look depends on the type
 * setting and the cell colors. A tap opens a per-source action dialog unless overrideOnClick has
 * claimed that item type.
 */
package com.norvario.core.widget;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;
import com.cooltechworks.views.shimmer.ShimmerRecyclerView;
import com.norvario.core.R;
import com.norvario.core.base.BaseView;
import com.norvario.core.base.CoordinatorActivity;
import com.norvario.core.base.recycler.BaseAdapter;
import com.norvario.core.base.recycler.BaseViewHolder;
import com.norvario.core.dialog.DialogItem;
import com.norvario.core.dialog.OCVDialog;
import com.norvario.core.error.OCVLog;
import com.norvario.core.features.blog.BlogFragment;
import com.norvario.core.features.page.PageFragment;
import com.norvario.core.models.OCVItem;
import com.norvario.core.parsers.DigestParser;
import com.norvario.core.transactions.Delegate;
import com.norvario.core.transactions.ReturnDelegate;
import com.norvario.core.transactions.SocialMediaDelegate;
import com.norvario.core.transactions.ValueDelegate;
import com.norvario.core.utility.OCVArgs;
import com.norvario.core.utility.SerialPair;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;
import java.util.Vector;

import net.steamcrafted.materialiconlib.MaterialDrawableBuilder;
import net.steamcrafted.materialiconlib.MaterialIconView;

public class DigestView extends BaseView {
    /**
     * Passed to DigestParser and used as the cache key. A null or empty value maps to the key
     * "public".
     */
    String eid = "";
    /**
     * "auto" follows the digestOption preference, "normal" hides images and "expanded" shows them.
     * Any other value, and a null or empty one, leaves images hidden.
     */
    private String type = "auto";
    /**
     * Both are read at tap time, so changing them with overrideOnClick also affects rows that are
     * already bound.
     */
    private ValueDelegate<OCVItem> onClickOverride = null;
    private ArrayList<Integer> typeOverrides = new ArrayList<>();
    /**
     * A null or empty cellHex or cellTextHex leaves the card background or the text and icon
     * colors as the layout defines them.
     */
    private String cellHex, cellAlpha, cellTextHex, separatorHex;
    /**
     * Set by onDestroy. bind checks it only before writing the cache.
     */
    private boolean destroyed = false;

    /**
     * These layout-style constructors do not call build(), so nothing loads until something else
     * triggers a refresh.
     */
    public DigestView(Context context) {
        super(context);
    }

    public DigestView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public DigestView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * build() runs at once and uses refresh, which inflate() assigns, so the layout must be
     * inflated before this constructor body runs.
     */
    public DigestView(CoordinatorActivity act, String eid) {
        super(act);
        this.eid = eid;
        build();
    }

    public DigestView(CoordinatorActivity act, String type, String cellHex, String cellAlpha, String cellTextHex, String separatorHex, String eid) {
        super(act);
        this.type = type;
        this.cellHex = cellHex;
        this.cellAlpha = cellAlpha;
        this.cellTextHex = cellTextHex;
        this.separatorHex = separatorHex;
        this.eid = eid;
        build();
    }

    /**
     * Replaces any earlier override. The delegate runs only for items whose type is in item_types;
     * called with no types, the list is empty and every tap keeps the default dialog.
     */
    public void overrideOnClick(ValueDelegate<OCVItem> onClick, Integer... item_types) {
        this.onClickOverride = onClick;
        this.typeOverrides = new ArrayList<>(Arrays.asList(item_types));
    }

    /**
     * Holds the list from the last bind. Whether it is empty decides if bind builds a new adapter
     * or reuses the current one.
     */
    Vector<OCVItem> items;
    RecyclerView recycler;
    SwipeRefreshLayout refresh;
    ShimmerRecyclerView loading;

    /**
     * Downloads the digest without any view and stores it under the same "digest" key that build()
     * reads first, so a DigestView created later can show it before its own fetch returns.
     * onFinish gets only a fixed success or failure message, not the items.
     */
    public static void preCache(final CoordinatorActivity activity, final String eid, final ReturnDelegate<String> onFinish) {
        DigestParser.parse(new ReturnDelegate<Vector<OCVItem>>() {
            @Override
            public void receive(Vector<OCVItem> value) {
                activity.transactionCoordinator.cache("digest", activity.isNullOrEmpty(eid) ? "public" : eid, value);
                onFinish.receive("Digest downloaded successfully.");
            }

            @Override
            public void error(String message) {
                onFinish.error("Digest couldn't be downloaded.");
            }
        }, eid);
    }

    @Override
    protected void inflate() {
        inflate(mAct, R.layout.digest_view, this);
        recycler = (RecyclerView) findViewById(R.id.digest_list);
        loading = (ShimmerRecyclerView) findViewById(R.id.digest_loading);
        refresh = (SwipeRefreshLayout) findViewById(R.id.digest_refresh);

        // A pull re-runs build(), which rebinds the cache and starts a new network fetch.
        refresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                build();
            }
        });
    }

    /**
     * Month and day without leading zeros, a 12-hour clock and the AM/PM marker, with names in the
     * device's default locale.
     */
    SimpleDateFormat date = new SimpleDateFormat("M/d/yyyy h:mm aa", Locale.getDefault());


    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Called on the UI thread from build()'s cache path and from the parser callbacks, which may
     * arrive on the worker thread. The cache write happens on the calling thread, and only the
     * view changes are posted to the UI thread.
     */
    private void bind(final Vector<OCVItem> value) {
        // Any exception from the cache write is swallowed, so a failed write never stops the list
        // from showing.
        try {
            if (!destroyed)
                mAct.transactionCoordinator.cache("digest", mAct.isNullOrEmpty(eid) ? "public" : eid, value);
        } catch (Exception ignored) {
        }

        mAct.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // Every bind ends the refresh spinner, including the early bind from the cache.
                refresh.setRefreshing(false);

                // A null or empty list hides the shimmer placeholder and shows the no-entries
                // message. A non-empty list hides that message.
                if (value == null || value.size() == 0) {
                    loading.setVisibility(View.GONE);
                    findViewById(R.id.no_entries_digest).setVisibility(View.VISIBLE);
                } else
                    findViewById(R.id.no_entries_digest).setVisibility(View.GONE);

                // The adapter is created only while items is null or empty. Later binds reuse it
                // and hand it the new items.
                if (items != null && items.size() != 0) {
                    // Because items is replaced by value, binding a null or empty list makes the
                    // next non-empty bind build a fresh adapter.
                    items = value;
                    ((BaseAdapter<DigestViewHolder, OCVItem>) recycler.getAdapter()).setItems(value);
                } else {

                    items = value;

                    recycler.setLayoutManager(new LinearLayoutManager(mAct));
                    loading.setVisibility(View.GONE);
                    // The adapter is not kept in a field. Later binds reach it only through
                    // recycler.getAdapter(), so it must be attached to recycler.
                    new BaseAdapter<DigestViewHolder, OCVItem>(mAct, recycler, value, R.layout.digest_item) {
                        @Override
                        protected DigestViewHolder instantiateViewHolder(ViewGroup parent, int viewType) {
                            return new DigestViewHolder(getView(parent));
                        }

                        @Override
                        public void onBind(DigestViewHolder holder, final OCVItem item, int position) {

                            // showImage only chooses the image visibility set below for each row,
                            // which replaces the visibility set inside the switch.
                            boolean showImage = false;
                            if (!mAct.isNullOrEmpty(type)) {
                                switch (type) {
                                    case "auto":
                                        // On first use the key is missing, so this reads the
                                        // default true and then stores true, making the default
                                        // explicit in the preferences.
                                        showImage = mAct.getPreferences().getBoolean("digestOption", true);
                                        if (!mAct.getPreferences().contains("digestOption"))
                                            mAct.getPreferences().edit().putBoolean("digestOption", true).apply();
                                        break;
                                    case "normal":
                                        break;
                                    case "expanded":
                                        showImage = true;
                                        break;
                                }
                                holder.image.setVisibility(showImage ? View.VISIBLE : View.GONE);
                            }

                            // Applies the one text color to the four text fields and to both icons
                            // of the row.
                            if (!mAct.isNullOrEmpty(cellTextHex)) {
                                holder.icon.setColor(Color.parseColor(cellTextHex));
                                holder.title.setTextColor(Color.parseColor(cellTextHex));
                                holder.description.setTextColor(Color.parseColor(cellTextHex));
                                holder.date.setTextColor(Color.parseColor(cellTextHex));
                                holder.origin.setTextColor(Color.parseColor(cellTextHex));
                                holder.more.setColor(Color.parseColor(cellTextHex));
                            }

                            // The digest_item layout must have a CardView as its root, or this
                            // cast fails.
                            CardView view = (CardView) holder.itemView;
                            if (!mAct.isNullOrEmpty(cellHex)) {
                                view.setCardBackgroundColor(Color.parseColor(cellHex));
                            }
                            holder.title.setText(item.getTitle());
                            // The summary is treated as HTML, so its markup becomes styled text.
                            holder.description.setText(Html.fromHtml(item.getSummary()));
                            holder.date.setText(date.format(item.getDate().getTime()));

                            // Only the first image URL is loaded. The image stays hidden when
                            // images are off or the item has no URLs.
                            if (showImage && item.getImageUrls() != null && item.getImageUrls().size() > 0) {
                                holder.image.setVisibility(View.VISIBLE);

                                Glide.with(mAct.getApplicationContext()).load(item.getImageUrls().get(0)).into(holder.image);
                            } else holder.image.setVisibility(View.GONE);

                            // Item types 1 to 4 each set a source icon, an origin line and a tap
                            // action for the row.
                            switch (item.getType()) {
                                case 1: // blog
                                    holder.icon.setIcon(MaterialDrawableBuilder.IconValue.NEWSPAPER);
                                    // Example: a job title "News" gives "via News Blog ", and an
                                    // empty one gives "via Blog ".
                                    holder.origin.setText("via " + item.getJobTitle() + ((!mAct.isNullOrEmpty(item.getJobTitle())) ? " " : "") + "Blog ");
                                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // The override check runs at tap time against the
                                            // item's type.
                                            if (onClickOverride != null && typeOverrides.contains(item.getType()))
                                                onClickOverride.execute(item);
                                            else
                                                OCVDialog.createDialog(mAct, new OCVArgs(new SerialPair<>("title", item.getTitle())),
                                                        new DialogItem("View Post", new Delegate() {
                                                            @Override
                                                            public void execute() {
                                                                // Opens the item itself on a page titled with the
                                                                // post title.
                                                                mAct.fragmentCoordinator.newFragment(PageFragment.newInstance(mAct, new OCVArgs(new SerialPair<>("title", item.getTitle()), new SerialPair<>("item", item))));
                                                            }
                                                        }, MaterialDrawableBuilder.with(mAct).setIcon(MaterialDrawableBuilder.IconValue.NEWSPAPER).setColor(Color.BLACK).build()), new DialogItem("View Blog", new Delegate() {
                                                            @Override
                                                            public void execute() {
                                                                mAct.fragmentCoordinator.newFragment(BlogFragment.newInstance(mAct, new OCVArgs(new SerialPair<>("title", item.getJobTitle()), new SerialPair<>("feed", ((item.getBlogId().startsWith("http://") || item.getBlogId().startsWith("https://")) ? item.getBlogId() : "https://apps.vendor.example/feed/blog/" + mAct.apiCoordinator.getAppID() + "/" + item.getBlogId())))));
                                                            }
                                                        }, MaterialDrawableBuilder.with(mAct).setIcon(MaterialDrawableBuilder.IconValue.FORMAT_LIST_BULLETED).setColor(Color.BLACK).build()), new DialogItem("Share", new Delegate() {
                                                            @Override
                                                            public void execute() {
                                                                // Sharing passes the raw summary, not the
                                                                // HTML-rendered text.
                                                                mAct.share(item.getTitle(), item.getSummary());
                                                            }
                                                        }, MaterialDrawableBuilder.with(mAct).setIcon(MaterialDrawableBuilder.IconValue.SHARE_VARIANT).setColor(Color.BLACK).build()));
                                        }
                                    });
                                    break;
                                case 2: // twitter
                                    holder.icon.setIcon(MaterialDrawableBuilder.IconValue.TWITTER);
                                    holder.origin.setText("via Twitter ");
                                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            if (onClickOverride != null && typeOverrides.contains(item.getType()))
                                                onClickOverride.execute(item);
                                            else
                                                OCVDialog.createDialog(mAct, new OCVArgs(new SerialPair<>("title", item.getTitle())),
                                                        new DialogItem("View Tweet", new SocialMediaDelegate(mAct, "twitterPost", item.getTitle(), item.getTwitID()), MaterialDrawableBuilder.with(mAct).setIcon(MaterialDrawableBuilder.IconValue.TWITTER_BOX).setColor(Color.BLACK).build()), new DialogItem("View " + item.getTitle(), new SocialMediaDelegate(mAct, "twitterSp", item.getTitle(), item.getTitle().substring(1)), MaterialDrawableBuilder.with(mAct).setIcon(MaterialDrawableBuilder.IconValue.TWITTER).setColor(Color.BLACK).build()), new DialogItem("View Details", new Delegate() {
                                                            @Override
                                                            public void execute() {
                                                                mAct.fragmentCoordinator.newFragment(PageFragment.newInstance(mAct, new OCVArgs(new SerialPair<>("title", item.getTitle()), new SerialPair<>("item", item))));
                                                            }
                                                        }, MaterialDrawableBuilder.with(mAct).setIcon(MaterialDrawableBuilder.IconValue.INFORMATION_VARIANT).setColor(Color.BLACK).build()), new DialogItem("Share", new Delegate() {
                                                            @Override
                                                            public void execute() {
                                                                mAct.share(item.getTitle(), item.getSummary());
                                                            }
                                                        }, MaterialDrawableBuilder.with(mAct).setIcon(MaterialDrawableBuilder.IconValue.SHARE_VARIANT).setColor(Color.BLACK).build()));
                                        }
                                    });
                                    break;
                                case 3: // facebook
                                    holder.icon.setIcon(MaterialDrawableBuilder.IconValue.FACEBOOK);
                                    holder.origin.setText("via Facebook ");
                                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            if (onClickOverride != null && typeOverrides.contains(item.getType()))
                                                onClickOverride.execute(item);
                                            else
                                                OCVDialog.createDialog(mAct, new OCVArgs(new SerialPair<>("title", item.getTitle())),
                                                        new DialogItem("Open Page in Facebook", new SocialMediaDelegate(mAct, "facebookPost", item.getTitle(), item.getFacebookPostId()), MaterialDrawableBuilder.with(mAct).setIcon(MaterialDrawableBuilder.IconValue.FACEBOOK).setColor(Color.BLACK).build()), new DialogItem("View Details", new Delegate() {
                                                            @Override
                                                            public void execute() {
                                                                mAct.fragmentCoordinator.newFragment(PageFragment.newInstance(mAct, new OCVArgs(new SerialPair<>("title", item.getTitle()), new SerialPair<>("item", item))));
                                                            }
                                                        }, MaterialDrawableBuilder.with(mAct).setIcon(MaterialDrawableBuilder.IconValue.INFORMATION_VARIANT).setColor(Color.BLACK).build()), new DialogItem("Share", new Delegate() {
                                                            @Override
                                                            public void execute() {
                                                                mAct.share(item.getTitle(), item.getSummary());
                                                            }
                                                        }, MaterialDrawableBuilder.with(mAct).setIcon(MaterialDrawableBuilder.IconValue.SHARE_VARIANT).setColor(Color.BLACK).build()));
                                        }
                                    });
                                    break;
                                case 4: // calendar
                                    holder.icon.setIcon(MaterialDrawableBuilder.IconValue.CALENDAR);
                                    holder.origin.setText("via Calendar ");
                                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            if (onClickOverride != null && typeOverrides.contains(item.getType()))
                                                onClickOverride.execute(item);
                                            else
                                                OCVDialog.createDialog(mAct, new OCVArgs(new SerialPair<>("title", item.getTitle())),
                                                        new DialogItem("Open in Calendar", new Delegate() {
                                                            @Override
                                                            public void execute() {

                                                            }
                                                        }));
                                        }
                                    });
                            }
                        }
                    };
                }
            }
        });
    }

    /**
     * Runs on the calling thread up to the thread start, so it must be called after inflate() has
     * set refresh.
     */
    private void build() {
        refresh.setRefreshing(true);

        try {
            // A cached list is shown first. The network result, if any, replaces it later through
            // a second bind.
            bind((Vector<OCVItem>) mAct.transactionCoordinator.load("digest", mAct.isNullOrEmpty(eid) ? "public" : eid));

        } catch (Exception e) {
            // Any failure here, whether no cache entry or a value of the wrong type, is only
            // logged before the fetch starts.
            OCVLog.d("OCV - Caching Error", "No digest cached, resorting to network...");
        }

        final Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                DigestParser.parse(new ReturnDelegate<Vector<OCVItem>>() {
                    @Override
                    public void receive(Vector<OCVItem> value) {
                        // A null result takes the error path, so it falls back to the cache the
                        // same way a parse failure does.
                        if (value != null)
                            bind(value);
                        else
                            error("No content");
                    }

                    @Override
                    public void error(String message) {
                        try {
                            // The key is recomputed from eid here, so a failure after onDestroy
                            // reads the "public" entry.
                            Vector<OCVItem> loaded = (Vector<OCVItem>) mAct.transactionCoordinator.load("digest", mAct.isNullOrEmpty(eid) ? "public" : eid);
                            bind(loaded);
                        } catch (Exception ex) {
                            OCVLog.d("OCV - Caching Error", "No digest cached. No data will display...");
                            // Binding null shows the no-entries message and stops the spinner.
                            bind(null);
                        }
                    }
                }, eid);
            }
        });
        thread.start();
        mAct.networkCoordinator.addThread(thread);
    }

    /**
     * After this, build() uses the "public" cache key, and a fetch still in flight no longer
     * writes to the cache.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // bind still posts its list updates to the UI after this point; only its cache write is
        // skipped.
        destroyed = true;
        eid = "";
    }

    /**
     * onBind reads these fields without checks, so bindViews must have run for a holder before it
     * is bound.
     */
    private class DigestViewHolder extends BaseViewHolder {

        TextView title, description, date, origin;
        MaterialIconView icon, more;
        ImageView image;

        public DigestViewHolder(View view) {
            super(view);
        }

        @Override
        public void bindViews() {
            title = (TextView) findViewById(R.id.digest_title);
            description = (TextView) findViewById(R.id.digest_description);
            date = (TextView) findViewById(R.id.digest_date);
            origin = (TextView) findViewById(R.id.digest_source);
            icon = (MaterialIconView) findViewById(R.id.digest_icon);
            image = (ImageView) findViewById(R.id.digest_image);
            more = (MaterialIconView) findViewById(R.id.digest_more);
        }
    }
}
