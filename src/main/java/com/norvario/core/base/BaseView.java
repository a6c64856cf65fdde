package com.norvario.core.base;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;

import com.norvario.core.transactions.ExtraLifecycleDelegate;
import com.norvario.core.transactions.MainLifecycleDelegate;

/**
 * Base of the app's widgets. It builds itself from inflate() (through initView) unless a
 * constructor is told not to, and it hears the activity's lifecycle from the moment it is made
 * until it removes itself (CoordinatorActivity.removeDelegate).
 */
public abstract class BaseView extends FrameLayout implements MainLifecycleDelegate, ExtraLifecycleDelegate {

    protected CoordinatorActivity mAct;

    protected Context mContext;

    public BaseView(Context context) {
        this(context, true);
    }

    /**
     * @param attachToRootLayout false leaves building to the subclass, which calls initView itself.
     */
    public BaseView(Context context, boolean attachToRootLayout) {
        super(context);
        setUp(context, attachToRootLayout);
    }

    public BaseView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, true);
    }

    public BaseView(Context context, @Nullable AttributeSet attrs, boolean attachToRootLayout) {
        super(context, attrs);
        setUp(context, attachToRootLayout);
    }

    public BaseView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, true);
    }

    public BaseView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, boolean attachToRootLayout) {
        super(context, attrs, defStyleAttr);
        setUp(context, attachToRootLayout);
    }

    private void setUp(Context context, boolean build) {
        mContext = context;
        while (context instanceof ContextWrapper && !(context instanceof CoordinatorActivity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        if (context instanceof CoordinatorActivity) {
            mAct = (CoordinatorActivity) context;
            mAct.addMainLifecycleDelegate(this);
            mAct.addExtraLifecycleDelegate(this);
        }
        if (build) initView();
    }

    /**
     * Builds the view afresh: whatever an earlier build added is dropped first.
     */
    protected void initView() {
        removeAllViews();
        inflate();
    }

    /**
     * Adds this view's layout to it.
     */
    protected abstract void inflate();

    /**
     * Hands every clickable view in the tree under view to listener.
     */
    public void setOnClickRecursive(View view, View.OnClickListener listener) {
        if (view.isClickable()) view.setOnClickListener(listener);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                setOnClickRecursive(((ViewGroup) view).getChildAt(i), listener);
            }
        }
    }

    // The activity's lifecycle calls: a plain widget has nothing to do on them; subclasses
    // override the ones they need.

    @Override public void onCreate(Bundle savedInstanceState) { }

    @Override public void onStart() { }

    @Override public void onResume() { }

    @Override public void onPause() { }

    @Override public void onStop() { }

    @Override public void onDestroy() { }

    @Override public void onSaveInstanceState(Bundle outState) { }

    @Override public void onLowMemory() { }

    @Override public void onActivityResult(int requestCode, int resultCode, Intent data) { }

    @Override public void onPermissions(int requestCode, String[] permissions, int[] grantResults) { }
}
