/*
 * Shows a row of images in a ViewFlipper, either from a list of image URLs given to a constructor
 * or from a feed read by SliderParser (plain URLs) or BlogParser (blog items). Each constructor
 * stores its settings and then calls initView(), which reads feed, isBlog and items, so those
 * fields must be set before it runs. For a feed, initView() hands a ReturnDelegate to the parser;
 * the delegate caches the result through transactionCoordinator under "slider" or "blogSlider"
 * keyed by the feed, and on error it loads that cached copy instead. Every path ends in bind(),
 * which rebuilds the flipper's pages from items and blogItems and decides whether to auto-flip.
 */
package com.norvario.core.widget;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.norvario.core.R;
import com.norvario.core.base.BaseView;
import com.norvario.core.base.CoordinatorActivity;
import com.norvario.core.dialog.OCVDialog;
import com.norvario.core.error.OCVLog;
import com.norvario.core.features.page.PageFragment;
import com.norvario.core.models.OCVItem;
import com.norvario.core.parsers.BlogParser;
import com.norvario.core.parsers.SliderParser;
import com.norvario.core.transactions.ReturnDelegate;
import com.norvario.core.utility.OCVArgs;
import com.norvario.core.utility.SerialPair;

import java.util.ArrayList;
import java.util.Vector;

/**
 * View used to show a slider of images using a view flipper.
 */
public class Slider extends BaseView {

    /**
     * Looked up in initView(); bind() clears it and refills it on every call.
     */
    private ViewFlipper slider;

    // Optional. Delay between slides in milliseconds.
    private int delay = 5000;

    // Optional.
    private ImageView.ScaleType scaleType = ImageView.ScaleType.CENTER_CROP;

    // Optional. Either pass in items, or a feed to fetch items from
    private Vector<String> items = null;
    /**
     * Filled only by the blog feed callbacks, from the fresh result or from the cache.
     */
    private Vector<OCVItem> blogItems;

    // Optional fetch items
    private String feed;
    /**
     * Picks BlogParser over SliderParser in initView() and fixes the view height at 160 dp.
     */
    private boolean isBlog = false;

    public Slider(Context context) {
        super(context);
        initView();
    }

    /**
     * XML constructor that reads the sliderFeed attribute; the finally block recycles the
     * TypedArray whether or not the read throws.
     */
    public Slider(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        Resources.Theme theme = context.getTheme();
        TypedArray array = theme.obtainStyledAttributes(attrs, R.styleable.Slider, 0, 0);

        try {
            feed = array.getString(R.styleable.Slider_sliderFeed);
        } catch (Exception e) {
            Log.d("OCV - Warning", "No attributes! " + String.valueOf(Slider.class));
        } finally {
            array.recycle();
        }
        initView();
    }

    /**
     * Same attribute read as the two-argument XML constructor, with a default style attribute
     * passed to the superclass.
     */
    public Slider(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        Resources.Theme theme = context.getTheme();
        TypedArray array = theme.obtainStyledAttributes(attrs, R.styleable.Slider, 0, 0);

        try {
            feed = array.getString(R.styleable.Slider_sliderFeed);
        } catch (Exception e) {
            Log.d("OCV - Warning", "No attributes! " + String.valueOf(Slider.class));
        } finally {
            array.recycle();
        }
        initView();
    }

    public Slider(CoordinatorActivity act, String feed) {
        super(act);
        this.feed = feed;
        initView();
    }

    /**
     * isBlog must be set before initView(), which reads it to choose the parser and the height.
     */
    public Slider(Context context, String feed, boolean isBlog) {
        super(context);
        this.feed = feed;
        this.isBlog = isBlog;
        initView();
    }

    /**
     * The list is copied into a new Vector, so later changes to the caller's list do not reach the
     * slider; delay is in milliseconds.
     */
    public Slider(Context context, ArrayList<String> items, ImageView.ScaleType scaleType, int delay) {
        super(context);
        this.items = new Vector<>(items);
        this.scaleType = scaleType;
        this.delay = delay;
        initView();
    }

    @Override
    protected void initView() {
        super.initView();
        slider = findViewById(R.id.slider_flipper);
        // Blog pages get full width and a fixed height of 160 dp, converted by mAct.getDP.
        if (isBlog) setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mAct.getDP(160)));

        // Any feed that fails isNullOrEmpty is fetched, and the result arrives through the
        // delegate callbacks below rather than as a return value.
        if (!mAct.isNullOrEmpty(feed)) {

            // Fetch the feed items
            if (isBlog) {
                BlogParser.parse(new ReturnDelegate<Vector<OCVItem>>() {
                    @Override
                    public void receive(Vector<OCVItem> items) {
                        // A null or empty blog result goes to error("No content"), which falls
                        // back to the cached blog items. Nothing new is cached.
                        if (items == null || items.size() <= 0) {
                            error("No content");
                        } else {
                            // The fresh result is cached before binding, under the same key that
                            // error() loads from.
                            mAct.transactionCoordinator.cache("blogSlider", feed, items);
                            blogItems = items;
                            bind();
                        }
                    }

                    @Override
                    public void error(String errorMessage) {
                        try {
                            // If load throws, the catch only logs and the flipper stays empty; if
                            // it returns null, bind() adds no blog pages and stops flipping.
                            blogItems = (Vector<OCVItem>) mAct.transactionCoordinator.load("blogSlider", feed);
                            bind();
                        } catch (Exception e) {
                            // No cached blog slider available
                            OCVLog.d("OCV - Caching Error", "No cached blog slider");
                        }
                    }
                }, feed);
            } else {
                SliderParser.parse(new ReturnDelegate<Vector<String>>() {
                    @Override
                    public void receive(Vector<String> items) {
                        // An empty result is neither cached nor bound, and unlike the blog path it
                        // does not call error(), so no cached copy is loaded.
                        if (items.size() > 0) {
                            mAct.transactionCoordinator.cache("slider", feed, items);
                            Slider.this.items = items;
                            bind();
                        }
                    }

                    @Override
                    public void error(String errorMessage) {
                        try {
                            // The delegate has no items member of its own, so this assigns
                            // Slider's field, the same one that receive() sets through
                            // Slider.this.
                            items = (Vector<String>) mAct.transactionCoordinator.load("slider", feed);
                            bind();
                        } catch (Exception e) {
                            // No cached slider available
                            OCVLog.d("OCV - Caching Error", "No cached slider");
                        }
                    }
                }, feed);
            }
        }

        // items were passed to this class
        if (items != null && mAct.isNullOrEmpty(feed)) {
            bind();
        }
    }

    @Override
    protected void inflate() {
        inflate(mAct, R.layout.slider_layout, this);
    }

    public void bind() {
        // Clearing first keeps repeated bind() calls from stacking pages; if both lists are set,
        // plain pages come before blog pages.
        slider.removeAllViews();

        if (items != null) {
            for (String item : items) {
                ImageView iv = new ImageView(mAct);
                iv.setScaleType(scaleType);
                slider.addView(iv);

                // Glide loads through the application context and stores the decoded resource in
                // its disk cache.
                Glide.with(mAct.getApplicationContext())
                        .load(item)
                        .apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.RESOURCE))
                        .into(iv);
            }
        }

        if (blogItems != null) {
            // One page per item, showing its first image
            for (final OCVItem item : blogItems) {
                // Inflated with no parent and attachToRoot false, then attached by addView.
                View v = LayoutInflater.from(mAct).inflate(R.layout.blog_slider, null, false);
                slider.addView(v);

                ImageView image = v.findViewById(R.id.blog_slider_image);
                image.setScaleType(scaleType);

                TextView title = v.findViewById(R.id.slider_title);
                // The arrows step the flipper by hand; setting them up does not stop automatic
                // flipping.
                View left = v.findViewById(R.id.slider_left);
                View right = v.findViewById(R.id.slider_right);

                left.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        slider.showPrevious();
                    }
                });

                right.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        slider.showNext();
                    }
                });

                title.setText(item.getTitle());

                image.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A tap opens a PageFragment with the item and its title as arguments,
                        // then calls OCVDialog.dismiss().
                        mAct.fragmentCoordinator.newFragment(PageFragment.newInstance(mAct,
                                new OCVArgs(new SerialPair("title", item.getTitle()),
                                            new SerialPair("item", item))));
                        OCVDialog.dismiss();
                    }
                });

                // Only the first image URL is shown; a null or empty list falls back to the
                // no_image_available drawable.
                if (item.getImageUrls() != null && item.getImageUrls().size() > 0) {
                    Glide.with(mAct.getApplicationContext())
                            .load(item.getImageUrls().get(0))
                            .apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.RESOURCE))
                            .into(image);
                } else {
                    image.setImageDrawable(getResources().getDrawable(R.drawable.no_image_available));
                }
            }
        }

        // Each list is checked on its own: three URLs start flipping every delay ms (5000 by
        // default), but one URL plus one blog item gives two pages that do not flip.
        if ((blogItems != null && blogItems.size() > 1) || (items != null && items.size() > 1)) {
            slider.setInAnimation(mAct.animationCoordinator.getAnimation(R.anim.fade_in));
            slider.setOutAnimation(mAct.animationCoordinator.getAnimation(R.anim.fade_out));
            slider.startFlipping();
            // setAutoStart(true) makes the flipper start flipping again whenever it is attached to
            // a window.
            slider.setAutoStart(true);
            slider.setFlipInterval(delay);
        } else {
            slider.stopFlipping();
        }
    }
}
