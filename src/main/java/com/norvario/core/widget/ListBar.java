/*
 * One tappable list row: a text label, an optional leading image and a right chevron, tinted from
 * hex color strings. The value constructors assign the fields and then call initView, which lays
 * out the row and makes a tap run the feature Delegate. For the image, a URL wins over a Drawable,
 * and with neither the image is hidden.
 */
package com.norvario.core.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.norvario.core.R;
import com.norvario.core.base.BaseView;
import com.norvario.core.base.CoordinatorActivity;
import com.norvario.core.error.OCVLog;
import com.norvario.core.transactions.Delegate;

import net.steamcrafted.materialiconlib.MaterialDrawableBuilder;

public class ListBar extends BaseView {

    public ListBar(Context context) {
        super(context);
    }

    public ListBar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public ListBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Fields are declared after the constructors but are only assigned by the value-taking
     * constructors, always before initView.
     */
    private String title;
    private Drawable image;
    private String textHex;
    private String indicatorHex;
    private String iconHex;
    private Delegate feature;
    private boolean useIndicator;
    private String imageURL;

    public ListBar(Context context, String title, String textHex, String iconHex, Delegate feature, boolean useIndicator){
        super(context);
        this.title = title;
        this.textHex = textHex;
        this.iconHex = iconHex;
        this.feature = feature;
        this.useIndicator = useIndicator;
        initView();
    }

    public ListBar(Context context, String title, String imageURL, String textHex, String iconHex, Delegate feature, boolean useIndicator){
        super(context, false);
        this.title = title;
        this.imageURL = imageURL;
        this.textHex = textHex;
        this.iconHex = iconHex;
        this.feature = feature;
        this.useIndicator = useIndicator;
        initView();
    }

    public ListBar(CoordinatorActivity coordinatorActivity, String title, Drawable image, String textHex, String iconHex, Delegate feature, boolean useIndicator){
        super(coordinatorActivity, false);
        this.title = title;
        this.textHex = textHex;
        this.iconHex = iconHex;
        this.image = image;
        this.feature = feature;
        this.useIndicator = useIndicator;
        initView();
    }

    @Override
    protected void initView() {
        super.initView();
        TextView text = findViewById(R.id.list_item_text);
        text.setText(title);
        ImageView chevron = findViewById(R.id.list_chevron);
        chevron.setImageDrawable(MaterialDrawableBuilder.with(mAct).setIcon(MaterialDrawableBuilder.IconValue.CHEVRON_RIGHT).build());

        ImageView imageView = findViewById(R.id.list_item_image);
        // The URL takes precedence: when imageURL is set, any Drawable passed in is ignored.
        if (!mAct.isNullOrEmpty(imageURL)){
            Glide.with(mAct).load(imageURL).into(imageView);
            imageView.setVisibility(View.VISIBLE);
        } else if(image != null){
            imageView.setImageDrawable(image);
            imageView.setVisibility(View.VISIBLE);
            // The tint applies only to Drawable images. A Glide-loaded URL image keeps its own
            // colors, and an invalid iconHex just leaves the image untinted.
            if(!mAct.isNullOrEmpty(iconHex)) {
                try {
                    // SRC_ATOP recolors only the image's opaque pixels, keeping its shape and
                    // transparency.
                    imageView.setColorFilter(Color.parseColor(iconHex), PorterDuff.Mode.SRC_ATOP);
                } catch (Exception e) {
                    OCVLog.d("OCV - Error", "iconHex for the list item is not a valid color");
                }
            }
        } else {
            imageView.setVisibility(View.GONE);
        }
        try {
            // A null or unparsable textHex throws and is caught below, which also skips the
            // chevron tint on the next line. Upper-casing means "#ff8800" parses as "#FF8800".
            text.setTextColor(Color.parseColor(textHex.toUpperCase()));
            // When indicatorHex is empty, the chevron takes the same color as the text.
            chevron.setColorFilter(Color.parseColor(mAct.isNullOrEmpty(indicatorHex) ? textHex : indicatorHex), PorterDuff.Mode.SRC_ATOP);
        }
        catch (Exception e){
            OCVLog.d("OCV - Error", "textColor for the list item is not a valid color");
        }
        // Hiding the chevron does not change whether the row is clickable.
        if(!useIndicator) chevron.setVisibility(View.GONE);
        else chevron.setVisibility(View.VISIBLE);

        // The whole row is the click target, and feature is executed on every tap.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                feature.execute();
            }
        });
    }

    @Override
    protected void inflate() {
        inflate(mAct, R.layout.list_bar, this);
    }
}
