/*
 * Shows a feed of expandable question-and-answer items in a list, fetched through BlogParser and
 * optionally searchable. onViewInflated reads the "subtype" and "feed" arguments, then either
 * downloads through build or, when onCreate restored items from saved state, only binds them.
 * build parses on a background thread at most once per 30 seconds; success caches the vector under
 * "blog" and the feed, and failure falls back to that cache or offers retry or leaving. bind runs
 * on the UI thread, creates a fresh adapter and wires the search field to its filter, while
 * preCache fills the same cache entry without touching any views.
 */
package com.norvario.core.features.faq;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Process;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norvario.core.R;
import com.norvario.core.base.BaseFragment;
import com.norvario.core.base.CoordinatorActivity;
import com.norvario.core.base.OCVFragment;
import com.norvario.core.base.QuickTextWatcher;
import com.norvario.core.base.recycler.BaseAdapter;
import com.norvario.core.base.recycler.BaseViewHolder;
import com.norvario.core.error.OCVLog;
import com.norvario.core.models.CarouselItem;
import com.norvario.core.models.OCVItem;
import com.norvario.core.parsers.BlogParser;
import com.norvario.core.transactions.Delegate;
import com.norvario.core.transactions.ReturnDelegate;
import com.norvario.core.utility.OCVArgs;
import com.norvario.core.utility.OCVSnackbarPackage;
import com.norvario.core.widget.CarouselView;

import java.util.Vector;

import net.steamcrafted.materialiconlib.MaterialIconView;

public class FAQFragment extends OCVFragment {

    //UI components
    private EditText searchField;
    private RecyclerView rv;

    /**
     * Wall-clock time in milliseconds when the last fetch started; -1 means no fetch yet, which
     * build always accepts.
     */
    private long updated = -1;

    /**
     * Set true when the parser's start delegate fires and cleared at the start of bind's UI work.
     */
    private boolean building = false;

    //Data
    private Vector<OCVItem> items;

    /**
     * Feed identifier from the arguments, used both as the parse source and as the cache key.
     */
    private String feed;


    @Override
    public void setLayoutID() {
        this.layoutID = R.layout.faq_frag;
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onViewInflated() {

        rv = (RecyclerView) findViewById(R.id.faq_rv);

        searchField = (EditText) findViewById(R.id.search);

        this.mAct.updateBGToAppColor(findViewById(R.id.searchBar));

        // Subtype "0" hides the search bar; in bind, subtype "1" limits filtering to titles, and
        // any other value also searches descriptions.
        if (arguments.get("subtype").equals("0"))
            findViewById(R.id.searchBar).setVisibility(View.GONE);

        feed = (String)arguments.get("feed");

        // items is non-null here only if it was restored in onCreate or kept from an earlier fetch
        // in this instance, so a recreated view skips the network.
        if (items == null)
            build();
        else
            bind();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle bundle) {
        // The whole Vector goes into the bundle as one Serializable, so each OCVItem it holds must
        // be serializable as well.
        bundle.putSerializable("items", items);
        super.onSaveInstanceState(bundle);
    }

    @Override
    public void onCreate(@Nullable Bundle bundle) {
        super.onCreate(bundle);
        // A null bundle means a fresh start, leaving items null so onViewInflated calls build.
        if (bundle != null)
            this.items = (Vector<OCVItem>) bundle.getSerializable("items");
    }

    public void build()
    {

        //Check the updated time, then do it
        if (updated == -1 || System.currentTimeMillis()-updated > 30000) {
            // The timestamp is set before the thread starts, so a second call inside the window is
            // skipped even while the first fetch is still running.
            updated = System.currentTimeMillis();

            Thread td = new Thread(new Runnable() {
                @Override
                public void run() {

                    // Lowers this worker's scheduling priority so parsing competes less with the
                    // UI thread.
                    Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

                    // Arguments are a start delegate, null, the result delegate and the feed to
                    // parse.
                    BlogParser.parse(new Delegate () {
                        @Override
                        public void execute() {
                            building = true;
                        }
                    }, null, new ReturnDelegate<Vector<OCVItem>>() {
                        @Override
                        public void receive(Vector<OCVItem> toReceive) {

                            // Assigned before the null check, so a null result also drops any
                            // earlier list before falling back to the cache.
                            items = toReceive;

                            // Calling error here routes a null result into the same cache fallback
                            // as a failed download.
                            if (items == null) {
                                error("No items");
                                return;
                            }

                            // Same ("blog", feed) key that preCache writes, so either path can
                            // seed the cache the other reads.
                            mAct.transactionCoordinator.cache("blog", feed, toReceive);

                            bind();
                        }

                        @Override
                        public void error(final String toError) {

                            // Exceptions thrown by the cache load or the cast reach the catch
                            // below; bind only posts work to the UI thread, so failures while
                            // drawing are not caught here.
                            try {

                                mAct.showCacheMessage();

                                items = (Vector<OCVItem>) mAct.transactionCoordinator.load("blog", feed);

                                bind();

                                mAct.displayToast("You are viewing cached content because we were unable to download the latest content.");

                            } catch (Exception e) {

                                OCVLog.d("OCV - Caching Error", "No cache for " + header);

                                mAct.displaySnackbar("There was an error loading the content. Would you like to retry?", new OCVSnackbarPackage("Retry", new Delegate() {
                                    @Override
                                    public void execute() {
                                        // Clearing the timestamp lets the retry pass build's
                                        // 30-second throttle right away.
                                        updated = -1;
                                        build();
                                    }
                                }, new Delegate() {
                                    @Override
                                    public void execute() {
                                        // The snackbar package's second delegate removes this
                                        // fragment from the back stack.
                                        mAct.fragmentCoordinator.popBackStack(FAQFragment.this);
                                    }
                                }));
                            }

                        }
                    }, FAQFragment.this.feed);
                }
            });

            td.start();
            this.mAct.networkCoordinator.addThread(td);
        }
    }

    public void bind()
    {

        // bind is called from the parser's worker thread as well as from onViewInflated, so all
        // view work is posted to the UI thread.
        mAct.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                building = false;

                //Create the layout manager for the RecyclerView
                LinearLayoutManager llm = new LinearLayoutManager(mAct);
                llm.setSmoothScrollbarEnabled(true);

                // Each bind installs a new layout manager and adapter, replacing whatever an
                // earlier bind set.
                rv.setLayoutManager(llm);

                // A null or empty list hides the RecyclerView entirely.
                if (items == null || items.size() == 0)
                    rv.setVisibility(View.GONE);
                else
                    rv.setVisibility(View.VISIBLE);

                BaseAdapter<FAQViewHolder, OCVItem> bv = new BaseAdapter<FAQViewHolder, OCVItem>(mAct, rv, items, R.layout.faq_rv_row) {
                    @Override
                    protected FAQViewHolder instantiateViewHolder(ViewGroup parent, int viewType) {
                        return new FAQViewHolder(getView(parent));
                    }

                    @Override
                    protected boolean inFilter(OCVItem item, String term) {

                        // Matching is case-insensitive on both sides; a null title or description
                        // never matches.
                        if (arguments.get("subtype").equals("1"))
                            return item.getTitle() != null && item.getTitle().toLowerCase().contains(term.toLowerCase());
                        else
                            return (item.getTitle() != null && item.getTitle().toLowerCase().contains(term.toLowerCase())) || (item.getDescription() != null && item.getDescription().toLowerCase().contains(term.toLowerCase()));

                    }

                    @Override
                    public void onBind(FAQViewHolder holder, final OCVItem item, int position) {

                        // Holders are never recycled, so the colors, visibility and click listener
                        // set here stay with this item's row.
                        holder.setIsRecyclable(false);

                        holder.title.setText(item.getTitle() != null && !item.getTitle().isEmpty() ? item.getTitle() : "No Title Available");

                        if (item.getDescription() != null && !item.getDescription().isEmpty()) {

                            String descriptionToUse = item.getDescription();

                            // With a text color, the description is wrapped in a minimal HTML page
                            // whose body CSS sets that color; for example "#FFFFFF" yields
                            // body{color: #FFFFFF;}.
                            if (item.getExtraTextColor() != null) {
                                String css ="body{color: " + item.getExtraTextColor() + ";}";
                                String htmlString ="<html><head><style type=\"text/css\">" + css + "</style></head><body>" + item.getDescription() +"</body></html>";

                                descriptionToUse = htmlString;
                            }

                            // An empty base URL is passed; the font size comes from the "textSize"
                            // preference, defaulting to 14.
                            holder.description.loadDataWithBaseURL("", descriptionToUse, "text/html", "utf-8", null);
                            holder.description.getSettings().setDefaultFontSize(mAct.getPreferences().getInt("textSize", 14));
                        }

                        // Color strings must be in a form Color.parseColor accepts, such as
                        // #RRGGBB; it throws on anything else.
                        if (item.getExtraBGColor() != null){

                            holder.title.setBackgroundColor(Color.parseColor(item.getExtraBGColor()));
                            holder.cs.setBackgroundColor(Color.parseColor(item.getExtraBGColor()));
                            holder.description.setBackgroundColor(Color.parseColor(item.getExtraBGColor()));
                        }

                        if (item.getExtraTextColor() != null) {

                            holder.title.setTextColor(Color.parseColor(item.getExtraTextColor()));

                            holder.arrowIcon.setColor(Color.parseColor(item.getExtraTextColor()));
                        }

                        // Thumbnail i is paired with full image i, so the image URL list must be
                        // at least as long as the thumbnail list.
                        Vector<CarouselItem> images = new Vector<>();
                        for (int i = 0; i < item.getThumbUrls().size(); i++) {
                            String thumb = item.getThumbUrls().get(i);
                            String full = item.getImageUrls().get(i);
                            CarouselItem ci = new CarouselItem(full, thumb);
                            images.add(ci);
                        }

                        if (images.size() == 0) {
                            holder.carousel.setVisibility(View.GONE);
                        } else {
                            holder.carousel.setVisibility(View.VISIBLE);
                        }

                        holder.carousel.setList(images);

                        // This final visibility wins: the carousel shows only when the item is
                        // expanded and has images, and the description only when expanded.
                        holder.carousel.setVisibility((item.isExpanded() && !images.isEmpty()) ? View.VISIBLE : View.GONE);
                        holder.description.setVisibility(item.isExpanded() ? View.VISIBLE : View.GONE);

                        final Vector<CarouselItem> finalImages = images;
                        holder.itemView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                // Expanded state is stored on the item itself, so a later rebind
                                // of the same objects draws the row as the user left it.
                                item.setExpanded(!item.expanded);

                                holder.carousel.setVisibility((item.isExpanded() && !finalImages.isEmpty()) ? View.VISIBLE : View.GONE);
                                holder.description.setVisibility(item.isExpanded() ? View.VISIBLE : View.GONE);
                            }
                        });
                    }
                };

                rv.setAdapter(bv);

                // The adapter is looked up at each text change, so filtering always applies to the
                // adapter the latest bind installed.
                searchField.addTextChangedListener(new QuickTextWatcher() {
                    @Override
                    public void onTextUpdated(String newText) {
                        ((BaseAdapter)rv.getAdapter()).filter(newText);
                    }
                });
            }
        });
    }

    /**
     * Downloads a feed without any UI and stores it under the same ("blog", feed) key; cacheKey is
     * used only in the status messages sent to toReturn.
     */
    public static void preCache(final CoordinatorActivity act, final String cacheKey, String feed, final ReturnDelegate<String> toReturn)
    {
        final String thisF = feed;

        BlogParser.parse(new ReturnDelegate<Vector<OCVItem>>(){

            @Override
            public void receive(Vector<OCVItem> toReceive) {
                act.transactionCoordinator.cache("blog", thisF, toReceive);
                toReturn.receive(cacheKey + " finished downloading.");
            }

            @Override
            public void error(String toError) {
                toReturn.error(cacheKey + " was unable to be downloaded. Error: " + toError);
            }
        }, feed);
    }

    /**
     * Row holder; bindViews looks up the title, the WebView description, the image carousel, the
     * container colored with them and the arrow icon.
     */
    class FAQViewHolder extends BaseViewHolder {

        ConstraintLayout cs;
        TextView title;
        WebView description;
        CarouselView carousel;

        MaterialIconView arrowIcon;

        public FAQViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void bindViews() {
            title = (TextView) findViewById(R.id.tv_faq_title);

            description = (WebView) findViewById(R.id.wv_faq_desc);

            carousel = (CarouselView) findViewById(R.id.faq_carousel);

            cs = (ConstraintLayout) findViewById(R.id.cs_slider_and_faq_desc);

            arrowIcon = (MaterialIconView) findViewById(R.id.faq_arrow_icon);

        }
    }


    /**
     * Stores the OCVArgs under the bundle key "args" and attaches the coordinator activity before
     * returning.
     */
    public static BaseFragment newInstance(CoordinatorActivity act, OCVArgs args) {
        BaseFragment frag = new FAQFragment();
        frag.setCoordinatorAct(act);
        Bundle b = new Bundle();
        b.putSerializable("args", args);
        frag.setArguments(b);

        return frag;
    }
}
