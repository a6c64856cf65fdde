package com.norvario.core.widget;

import android.content.Context;
import android.os.Handler;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.annotation.Nullable;

import com.norvario.core.R;
import com.norvario.core.base.BaseView;
import com.norvario.core.transactions.Delegate;

import net.steamcrafted.materialiconlib.MaterialDrawableBuilder;
import net.steamcrafted.materialiconlib.MaterialIconView;

/**
 * A search bar that animates its width between 64dp (collapsed) and the full screen width when the
 * button is tapped. slideListener runs at the start of every toggle.
 */
public class SearchView extends BaseView {

    private EditText searchEditText;
    private View searchButton, searchRoot;
    private MaterialIconView searchIcon;

    private Delegate slideListener;
    private boolean expanded = false;
    public SearchView(Context context) {
        super(context);
        initView();
    }

    public SearchView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public SearchView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    @Override
    protected void inflate() {
        inflate(mAct, R.layout.search_view, this);
        searchEditText = findViewById(R.id.search_edit_text);
        searchButton = findViewById(R.id.search_button);
        searchRoot = findViewById(R.id.search_root);
        searchIcon = findViewById(R.id.search_icon);
        // The screen metrics are captured once here. Later animations use this width even if the
        // display changes afterwards.
        final DisplayMetrics metrics = new DisplayMetrics();
        mAct.getWindowManager().getDefaultDisplay().getMetrics(metrics);

        mAct.updateBGToAppColor(searchButton);

        searchButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // This flips at the tap, before the animation runs, so isExpanded reports the
                // target state.
                expanded = !expanded;
                final Handler handler = new Handler();

                //Set an empty OnClicklistener as a dummy.
                //The actual listener is restored when the animation is complete.
                searchButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                });

                // setSlideListener must be called before the first tap, because this is called
                // without a null check.
                slideListener.execute();

                //If we're expanding the search bar
                if(expanded){

                    //Enable editing. Change the searchicon to collapsing.
                    searchEditText.setEnabled(true);
                    searchIcon.setIcon(MaterialDrawableBuilder.IconValue.ARROW_COLLAPSE_RIGHT);

                    mAct.updateBGToAppColor(searchIcon);

                    // "this" is the real button listener. It is kept so the animation can
                    // reinstall it in place of the dummy.
                    final OnClickListener current = this;

                    //Start the expanding animation
                    handler.postDelayed(new Runnable() {

                        //How much does the width increase per iteration
                        int step = 1;

                        // Every 10 ms this adds step, then "step *= 2.25" truncates to an int: 1,
                        // 2, 4, 9, 20, 45, 101, 227, 510. The total added so far is 1, 3, 7, 16,
                        // 36, 81, 182, 409, 919. The growth stops once the width is within one
                        // step of widthPixels, then snaps to it exactly.
                        @Override
                        public void run() {

                            //invalidate the view in order to persist the forced background color
                            invalidate();

                            //Get the current layoutparams
                            ViewGroup.LayoutParams layoutParams = searchRoot.getLayoutParams();

                            //If we aren't near the width of the page
                            if(layoutParams.width < metrics.widthPixels - step){
                                //Increase the width
                                layoutParams.width += step;

                                //Set the new layoutParams
                                searchRoot.setLayoutParams(layoutParams);

                                //increase the step for the next loop, this will cause the animation to accelerate
                                step *= 2.25;

                                //Run again in a moment.
                                handler.postDelayed(this, 10);
                            }
                            else { //we're done!
                                //Make sure we're taking up the entire width.
                                layoutParams.width = metrics.widthPixels;

                                //restore the listener
                                searchButton.setOnClickListener(current);

                                //make the view actually take up that width
                                searchRoot.setLayoutParams(layoutParams);
                            }
                        }
                    }, 10);
                }
                else  {

                    //Disable editing.
                    searchEditText.setEnabled(false);

                    // As when expanding, the real listener is kept so the collapse can reinstall
                    // it.
                    final OnClickListener current = this;

                    // Taps during the collapse reach the dummy listener until the final frame
                    // restores the real one.
                    handler.postDelayed(new Runnable() {

                        //How much does the width decrease per iteration
                        int step = 1;

                        // The step grows the same way, so the last decrement can overshoot below
                        // 64dp. The snap to (int)(density * 64) fixes that. At density 3 the
                        // target is 192 px.
                        @Override
                        public void run() {

                            //invalidate the view in order to persist the forced background color
                            invalidate();

                            //Get the current layoutparams
                            ViewGroup.LayoutParams layoutParams = searchRoot.getLayoutParams();

                            //If we aren't down to the collapsed width yet
                            if(layoutParams.width > metrics.density * 64f){
                                //Decrease the width
                                layoutParams.width -= step;

                                //Set the new layoutParams
                                searchRoot.setLayoutParams(layoutParams);

                                //increase the step for the next loop, this will cause the animation to accelerate
                                step *= 2.25;

                                //Run again in a moment.
                                handler.postDelayed(this, 10);
                            }
                            else { //we're done!
                                //Make sure we're at exactly the collapsed width.
                                layoutParams.width = (int)(metrics.density * 64f);

                                //Restore the listener
                                searchButton.setOnClickListener(current);

                                //Make the view actually take up that width
                                searchRoot.setLayoutParams(layoutParams);

                                //Reset the icon
                                searchIcon.setIcon(MaterialDrawableBuilder.IconValue.MAGNIFY);
                            }
                        }
                    }, 10);
                }
            }
        });
    }

    /**
     * Requires inflate() to have run, since searchEditText is assigned there.
     */
    public void addTextWatcher(TextWatcher watcher){
        searchEditText.addTextChangedListener(watcher);
    }

    public void setSlideListener(Delegate slideListener) {
        this.slideListener = slideListener;
    }


    /**
     * This is true from the tap that starts an expansion, while the bar may still be growing.
     */
    public boolean isExpanded() {
        return expanded;
    }
}
