/*
 * A loading screen that shows either a branded splash or a plain loading layout. The choice comes
 * from the useSplash resource flag and the inflated field. inflateOther sets that field and
 * inflates the plain layout, so any later inflate call also picks the plain one.
 */
package com.norvario.core.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.norvario.core.R;
import com.norvario.core.base.BaseView;

public class LoadingView extends BaseView {

    /**
     * Once true, inflate always picks the plain loading layout.
     */
    boolean inflated = false;

    public LoadingView(Context context) {
        super(context);
    }

    public LoadingView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public LoadingView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void inflate(){
        //If we're using a splash view...
        if(!inflated && getResources().getBoolean(R.bool.useSplash)){
            inflate(mContext, R.layout.splash, this);
            Bitmap appIcon = BitmapFactory.decodeResource(getResources(), R.drawable.androidicon);

            // Fully transparent white in splashHex means no splash color is set; the background
            // then takes the app icon's top-left pixel.
            if(getResources().getColor(R.color.splashHex) == Color.parseColor("#00FFFFFF"))
                findViewById(R.id.splash_bg).setBackgroundColor(appIcon.getPixel(0, 0));
            else
                findViewById(R.id.splash_bg).setBackgroundColor(getResources().getColor(R.color.splashHex));

            // The splash spinner is shown only when the splashLoading flag is true.
            if(!getResources().getBoolean(R.bool.splashLoading))
                findViewById(R.id.splash_loading).setVisibility(GONE);

            ((TextView)findViewById(R.id.splash_text)).setTextColor(getResources().getColor(R.color.splashTextColor));
        }
        else
            inflate(mContext, R.layout.content_loading_view, this);
    }

    public void inflateOther(){
        // The flag is set before inflating, so later inflate calls also skip the splash.
        inflated = true;
        inflate(mContext, R.layout.content_loading_view, this);
    }
}
