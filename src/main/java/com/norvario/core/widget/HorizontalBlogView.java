/*
 * A horizontal strip of feed items under a title card, with a "view all" link that opens the full
 * blog screen. initView lays everything out from the fields, so the constructors assign them first
 * and then call it. If a feed is set, BlogParser fetches it asynchronously. Its receive callback
 * caches the items under ("blog", feed) and builds a horizontal adapter. If parsing fails, error
 * loads that cached vector and passes it through the same receive path, so an earlier successful
 * load can stand in for a failed one.
 */
package com.norvario.core.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.amazonaws.mobileconnectors.amazonmobileanalytics.internal.core.util.StringUtil;
import com.bumptech.glide.Glide;
import com.norvario.core.R;
import com.norvario.core.base.BaseView;
import com.norvario.core.base.recycler.BaseAdapter;
import com.norvario.core.base.recycler.BaseViewHolder;
import com.norvario.core.error.OCVLog;
import com.norvario.core.features.blog.BlogFragment;
import com.norvario.core.features.page.PageFragment;
import com.norvario.core.models.OCVItem;
import com.norvario.core.parsers.BlogParser;
import com.norvario.core.transactions.ReturnDelegate;
import com.norvario.core.utility.OCVArgs;
import com.norvario.core.utility.SerialPair;

import java.util.Vector;

/**
 * View that controls displaying the data in a horizontal "blog"/recyclerview fashion.
 */

/*
    The context should always be CoordinatorActivity.
 */
public class HorizontalBlogView extends BaseView {

    /**
     * Looked up in initView from the inflated blog_horizontal_view layout; they stay null until
     * initView runs.
     */
    TextView title, viewAll;
    RecyclerView recycler;

    /**
     * feed is both the parse source and the cache key. The XML constructors fill only feed and
     * blogTitle, so titleHex, titleBGHex and analyticsID stay null for views declared in layouts.
     */
    String feed, blogTitle, analyticsID, titleHex, titleBGHex;
    /**
     * Defaults to true, so views built from XML always show the "view all" link.
     */
    boolean showViewAll = true;

    /**
     * Unlike the other constructors, this one does not call initView itself.
     */
    public HorizontalBlogView(Context context) {
        super(context);
    }

    public HorizontalBlogView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // Reads the custom styleable attributes; with no attributes both getString calls yield
        // null, and initView treats null as empty.
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.HorizontalBlogView, 0,0);
        try{
            feed = a.getString(R.styleable.HorizontalBlogView_blogFeed);
            blogTitle = a.getString(R.styleable.HorizontalBlogView_title);
        }
        catch(Exception e){
            Log.d("OCV - Warning", "No attributes! " + String.valueOf(HorizontalBlogView.class));
        }
        // Recycling sits outside the try, so the TypedArray is returned even if reading an
        // attribute throws.
        a.recycle();
        // Runs only after feed and blogTitle are read, because initView decides whether to parse
        // based on feed.
        initView();
    }

    public HorizontalBlogView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.HorizontalBlogView, 0,0);
        try{
            feed = a.getString(R.styleable.HorizontalBlogView_blogFeed);
            blogTitle = a.getString(R.styleable.HorizontalBlogView_title);
        }
        catch(Exception e){
            Log.d("OCV - Warning", "No attributes! " + String.valueOf(HorizontalBlogView.class));
        }
        a.recycle();
        initView();
    }

    /**
     * These fields are assigned after super(context) returns, so the view is built again once they
     * are set.
     */
    public HorizontalBlogView(Context context, String blogTitle, String titleHex, String titleBGHex, String feed, boolean showViewAll, String analyticsID) {
        super(context);
        this.feed = feed;
        this.blogTitle = blogTitle;
        this.showViewAll = showViewAll;
        this.analyticsID = analyticsID;
        this.titleHex = titleHex;
        this.titleBGHex = titleBGHex;
        initView();
    }

    @Override
    protected void initView() {
        super.initView();
        title = findViewById(R.id.horizontal_blog_title);
        viewAll = findViewById(R.id.horizontal_blog_view_all);
        recycler = findViewById(R.id.horizontal_blog_list);

        // Null or empty titles clear the text rather than keeping any text from the layout.
        if(!StringUtil.isNullOrEmpty(blogTitle))
            title.setText(blogTitle);
        else
            title.setText("");

        //Background color for the title part.
        CardView titleRoot = findViewById(R.id.horizontal_blog_title_root);
        // titleBGHex must be a string Color.parseColor accepts, e.g. "#1E88E5" or "#801E88E5".
        // Without it, the card falls back to the app color.
        if(!StringUtil.isNullOrEmpty(titleBGHex))
            titleRoot.setCardBackgroundColor(Color.parseColor(titleBGHex));
        else
            mAct.updateBGToAppColor(titleRoot);

        //Text color for the title part.
        if(!StringUtil.isNullOrEmpty(titleHex)) {
            // The title and the "view all" link share one text color; with no titleHex, both keep
            // the layout's colors.
            title.setTextColor(Color.parseColor(titleHex));
            viewAll.setTextColor(Color.parseColor(titleHex));
        }

        // With no feed, the view stops here: the title card is styled, but no click listener is
        // attached and nothing is parsed, so the list stays empty.
        if(StringUtil.isNullOrEmpty(feed))
            return;

        // Hiding the link does not skip the listener setup below; the link is simply not visible
        // to tap.
        if(!showViewAll)
            viewAll.setVisibility(GONE);

        viewAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The fields are read at click time, so the blog screen gets whatever title, feed
                // and analyticsID the view holds when the link is tapped.
                mAct.fragmentCoordinator.newFragment(BlogFragment.newInstance(mAct, new OCVArgs(
                        new SerialPair<>("title", blogTitle),
                        new SerialPair<>("feed", HorizontalBlogView.this.feed),
                        new SerialPair<>("analyticsID", HorizontalBlogView.this.analyticsID))));
            }
        });

        //Get the items from the blog
        BlogParser.parse(new ReturnDelegate<Vector<OCVItem>>() {
            // Caches the fresh result before building the list, so a later error for the same feed
            // can replay this data.
            @Override
            public void receive(final Vector<OCVItem> success) {
                //Cache the items
                mAct.transactionCoordinator.cache("blog", feed, success);

                //Set the layout manager of the recycler
                recycler.setLayoutManager(new LinearLayoutManager(mAct, LinearLayoutManager.HORIZONTAL, false));

                //Instantiate an adapter with the card items
                BaseAdapter<HorizontalBlogViewHolder, OCVItem> adapter =
                        new BaseAdapter<HorizontalBlogViewHolder, OCVItem>
                                (mAct, recycler, success, R.layout.blog_horizontal_item) {
                    @Override
                    protected HorizontalBlogViewHolder instantiateViewHolder(ViewGroup parent, int viewType) {
                        // Each holder wraps the view that getView produces for the parent passed
                        // in by the RecyclerView.
                        return new HorizontalBlogViewHolder(getView(parent));
                    }

                    @Override
                    public void onBind(HorizontalBlogViewHolder myHolder, final OCVItem item, int position) {
                        // Only the first thumbnail is loaded. When there are none, Glide is not
                        // called and the recycled holder's ImageView is left untouched.
                        if(item.getThumbUrls() != null && item.getThumbUrls().size() > 0)
                            Glide.with(mAct.getApplicationContext()).load(item.getThumbUrls().get(0)).into(myHolder.image);
                        myHolder.itemView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Opens the item's detail page, with showTime set to true.
                                mAct.fragmentCoordinator.newFragment(PageFragment.newInstance(mAct, new OCVArgs(
                                        new SerialPair<>("item", item),
                                        new SerialPair<>("showTime", true))));
                            }
                        });
                        myHolder.title.setText(item.getTitle());
                    }
                };
            }

            @Override
            public void error(String error) {
                // Any exception from loading the cache, from the cast, or from receive itself is
                // caught below. In that case the list stays empty and only a log line is written.
                try {
                    //If we didn't get the data from the feed, and there's cached data available from before, use that instead.
                    OCVLog.d("OCV - Caching Error", "Couldn't parse the feed, trying a cached version...");
                    // Replaying through receive also writes the same vector back to the cache
                    // under the same key.
                    receive((Vector<OCVItem>)mAct.transactionCoordinator.load("blog", feed));
                }
                catch (Exception e){
                    //However if that doesn't work... we can't much do about that.
                    OCVLog.d("OCV - Caching Error", "No cached version of the feed, display empty.");
                }
            }
        }, feed);
    }

    @Override
    protected void inflate(){
        // Inflates the strip's layout directly into this view, so the findViewById calls in
        // initView resolve against it.
        inflate(mAct, R.layout.blog_horizontal_view, this);
    }

    /**
     * Holds one item's thumbnail and caption; bindViews fills both from the blog_horizontal_item
     * layout.
     */
    private class HorizontalBlogViewHolder extends BaseViewHolder {

        ImageView image;
        TextView title;

        HorizontalBlogViewHolder(View v) {
            super(v);
        }

        @Override
        public void bindViews() {
            image = (ImageView) findViewById(R.id.horizontal_blog_image);
            title = (TextView) findViewById(R.id.horizontal_blog_text);
        }
    }

}
