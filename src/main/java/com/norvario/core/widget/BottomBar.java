/*
 * Bottom panel whose frame slides in and out when its menu strip or dim overlay is tapped, with an
 * optional dimming overlay and a menu icon that rotates. The settings strip opens the settings
 * fragment. Attributes read in the constructor decide whether the overlay is used and whether the
 * bar starts open, and attachView puts content into the sliding frame.
 */
package com.norvario.core.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;

import com.norvario.core.R;
import com.norvario.core.base.BaseView;
import com.norvario.core.base.coordinators.AnimationCoordinator;
import com.norvario.core.features.settings.SettingsFragment;

public class BottomBar extends BaseView {

    private LinearLayout menu;
    private LinearLayout settings;
    private View dim_view;
    private View menu_icon;
    private RelativeLayout sliding_frame;

    /**
     * Names the state slideView last animated to; slideView flips it before picking animations.
     */
    private boolean hidden = false;
    private boolean dim = false;
    private boolean dropDown = true;

    /**
     * Without attributes the bar starts open with dimming off, and dim_view keeps its inflated
     * visibility.
     */
    public BottomBar(Context context) {
        super(context);
    }

    public BottomBar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        TypedArray a = context.getTheme().obtainStyledAttributes(attrs,
                R.styleable.BottomBar, 0, 0);

        try {
            dim = a.getBoolean(R.styleable.BottomBar_dimBehind, false);
            dropDown = a.getBoolean(R.styleable.BottomBar_useDropDownIcon, true);
            // startOpen defaults to false, so without it the bar starts hidden. If reading throws,
            // the fields keep their initial values, which leave the bar open.
            hidden = !a.getBoolean(R.styleable.BottomBar_startOpen, false);
        } catch (Exception e) {
            Log.d("OCV - Warning", "No attributes! " + String.valueOf(BottomBar.class));
        } finally {
            a.recycle();
        }

        if (hidden) {
            // Cleared first because slideView flips the flag; the flip sets it to true and plays
            // slide_up, so the bar starts hidden through the normal animation.
            hidden = false;

            slideView();
        }

        dim_view.setVisibility(!dim ? View.GONE : View.VISIBLE);
    }

    @Override
    protected void inflate(){
        inflate(mAct, R.layout.bottom_bar, this);
        sliding_frame = (RelativeLayout) findViewById(R.id.sliding_frame);
        menu_icon = findViewById(R.id.bottom_bar_menu_icon);
        menu = (LinearLayout) findViewById(R.id.bottom_bar_menu);
        settings = (LinearLayout) findViewById(R.id.bottom_bar_settings);
        dim_view = findViewById(R.id.bottom_bar_dim);


        View.OnClickListener slider_listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                slideView();
            }
        };

        menu.setOnClickListener(slider_listener);
        dim_view.setOnClickListener(slider_listener);

        settings.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                mAct.fragmentCoordinator.newFragment(SettingsFragment.newInstance(mAct, null));
            }
        });
    }

    public void slideView () {
        hidden = !hidden;

        AnimationCoordinator aC = mAct.animationCoordinator;

        // The fade is picked from the overlay's current visibility rather than from hidden:
        // fade_in while it is GONE, fade_out otherwise.
        Animation dim_anim = aC.getAnimation(dim_view.getVisibility() == View.GONE ? R.anim.fade_in : R.anim.fade_out);
        Animation slide_anim = aC.getAnimation(hidden ? R.anim.slide_up : R.anim.slide_down);

        aC.animate(slide_anim, sliding_frame, true);
        if (dim) aC.animate(dim_anim, dim_view, true);
        // Turns the icon to 180 degrees when hidden and back to 0, over the slide's duration.
        menu_icon.animate().rotation(hidden ? 180 : 0).setDuration(slide_anim.getDuration()).start();
    }

    public boolean isHidden () {
        return hidden;
    }

    public void attachView(BaseView view) {
        sliding_frame.addView(view);
    }
}
