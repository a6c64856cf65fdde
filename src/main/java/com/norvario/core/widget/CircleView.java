/*
 * Builds a tappable icon-with-caption view from the circle_view layout and fills it from
 * constructor arguments. Each full constructor stores its arguments in fields and then calls
 * setUpViews. setUpViews wires the tap to the given delegate, shows either a local drawable or a
 * Glide-loaded URL, and tints the caption, the image and its background from hex color strings.
 * The context-only constructor stores nothing and skips setUpViews. hideForeground can later hide
 * the image and caption.
 */
package com.norvario.core.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.norvario.core.R;
import com.norvario.core.base.BaseView;
import com.norvario.core.transactions.Delegate;

public class CircleView extends BaseView {

    /**
     * Color fields hold strings for Color.parseColor, such as "#3366CC", which throws
     * IllegalArgumentException on text it cannot parse; a null or empty value skips the step that
     * uses it.
     */
    String text, textColor, color,
            imageURL;
    Drawable image;
    Delegate feature;
    boolean useCircle;
    String bgHex;
    boolean useFill;
    String alpha;


    public CircleView(Context context) {
        super(context);
    }

    /**
     * The Drawable and URL constructor pairs differ only in which image source they set, and
     * setUpViews prefers the URL whenever it is non-empty.
     */
    public CircleView(Context context, String text, String color, String textColor, Drawable image, Delegate feature, boolean useCircle) {
        super(context);
        this.text = text;
        this.color = color;
        this.textColor = textColor;
        this.image = image;
        this.feature = feature;
        this.useCircle = useCircle;
        setUpViews();
    }


    public CircleView(Context context, String text, String color, String textColor, String imageURL, Delegate feature, boolean useCircle) {
        super(context);
        this.text = text;
        this.color = color;
        this.textColor = textColor;
        this.imageURL = imageURL;
        this.feature = feature;
        this.useCircle = useCircle;
        setUpViews();
    }

    /**
     * With useFill true and a non-empty bgHex, the image background is painted with bgHex instead
     * of color.
     */
    public CircleView(Context context, String text, String color, String textColor, Drawable image, Delegate feature, boolean useCircle, boolean useFill, String bgHex) {
        super(context);
        this.text = text;
        this.color = color;
        this.textColor = textColor;
        this.image = image;
        this.feature = feature;
        this.useCircle = useCircle;
        this.useFill = useFill;
        this.bgHex = bgHex;
        setUpViews();
    }


    public CircleView(Context context, String text, String color, String textColor, String imageURL, Delegate feature, boolean useCircle, boolean useFill, String bgHex) {
        super(context);
        this.text = text;
        this.color = color;
        this.textColor = textColor;
        this.imageURL = imageURL;
        this.feature = feature;
        this.useCircle = useCircle;
        this.useFill = useFill;
        this.bgHex = bgHex;
        setUpViews();
    }

    /**
     * Runs inside the constructors and looks up child views right away, so the circle_view layout
     * must already be attached when a constructor body starts.
     */
    void setUpViews() {
        findViewById(R.id.circle_root).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                feature.execute();
            }
        });

        TextView textObj = (TextView) findViewById(R.id.circle_text);

        textObj.setText(text);

        ImageView imgObj = (ImageView) findViewById(R.id.circle);


        // The remote image is loaded asynchronously by Glide with the application context. The
        // drawable field is ignored in that case.
        if (mAct.isNullOrEmpty(imageURL))
            imgObj.setImageDrawable(image);
        else
            Glide.with(mAct.getApplicationContext()).load(imageURL).into(imgObj);

        // Setting alpha to 0 leaves the background drawable in place but invisible, so only the
        // image and caption show.
        if (!useCircle) {
            imgObj.getBackground().setAlpha(0);
        }

        // The caption uses textColor first and falls back to color. For example, textColor "" with
        // color "#00AA00" gives a caption in #00AA00.
        if (!mAct.isNullOrEmpty(textColor))
            textObj.setTextColor(Color.parseColor(textColor));
        else if (!mAct.isNullOrEmpty(color))
            textObj.setTextColor(Color.parseColor(color));

        if (!mAct.isNullOrEmpty(color)) {
            // Only a local drawable gets the foreground tint, so pictures loaded from a URL keep
            // their own colors.
            if (mAct.isNullOrEmpty(imageURL)) {
                imgObj.setColorFilter(Color.parseColor(color), PorterDuff.Mode.SRC_ATOP);
            }
            // Example: useFill true with bgHex "#FFFFFF" paints the background #FFFFFF with
            // SRC_OVER. useFill true with an empty bgHex uses color with SRC_OVER. useFill false
            // always uses color with SRC_ATOP.
            String colorTouse = useFill && !mAct.isNullOrEmpty(bgHex) ? bgHex : color;
            imgObj.getBackground().setColorFilter(Color.parseColor(colorTouse), useFill ? PorterDuff.Mode.SRC_OVER : PorterDuff.Mode.SRC_ATOP);
        }
    }

    /* PUBLIC METHODS */

    public void hideForeground() {
        // Both views are set to GONE, which also removes the image's background circle. The
        // circle_root view and its click listener stay in place.
        ImageView imgObj = (ImageView) findViewById(R.id.circle);
        TextView textObj = (TextView) findViewById(R.id.circle_text);

        imgObj.setVisibility(GONE);
        textObj.setVisibility(GONE);
    }

    @Override
    protected void inflate() {
        inflate(mAct, R.layout.circle_view, this);
    }


}
