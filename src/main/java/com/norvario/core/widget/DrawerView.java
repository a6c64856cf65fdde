/*
 * Inflates a drawer layout, linear_drawer unless another layout id is given, into this view and
 * registers the view with the activity's drawer coordinator. Every constructor calls inflate()
 * itself. One constructor also places a supplied view into the drawer_frame container. Click
 * listeners set on this view always toggle the drawer before running.
 */
package com.norvario.core.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.LayoutRes;
import androidx.annotation.Nullable;

import com.norvario.core.R;
import com.norvario.core.base.BaseView;

public class DrawerView extends BaseView {

    @LayoutRes
    int drawerRes = R.layout.linear_drawer;

    /**
     * drawerRes has its field value of linear_drawer here, since field initializers run right
     * after super() returns.
     */
    public DrawerView(Context context) {
        super(context);
        inflate();
    }

    public DrawerView(Context context, @LayoutRes int id) {
        super(context);
        drawerRes = id;
        inflate();
    }


    public DrawerView(final Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        inflate();
    }

    public DrawerView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate();
    }

    /**
     * The layout must contain drawer_frame as a RelativeLayout, because the given view is cast to
     * it and added there after inflation.
     */
    public DrawerView(final Context context, View view) {
        super(context);
        this.inflate();
        ((RelativeLayout) findViewById(R.id.drawer_frame)).addView(view);
    }

    @Override
    public void setOnClickListener(final OnClickListener listener) {
        // The wrapper toggles the drawer first and then calls the given listener on every click.
        super.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                mAct.drawerCoordinator.toggleDrawer();
                listener.onClick(view);
            }
        });
    }

    @Override
    protected void inflate() {
        // If inflate() is called during the superclass constructor, drawerRes is still 0 because
        // field initializers have not run yet, so nothing is inflated then.
        if (drawerRes != 0) {
            inflate(mAct, drawerRes, this);

            // Without an activity the layout is still inflated, but the view is not registered as
            // a drawer.
            if (mAct != null)
                mAct.drawerCoordinator.addDrawer(this);
        }
    }
}
