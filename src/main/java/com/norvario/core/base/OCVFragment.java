package com.norvario.core.base;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.IdRes;
import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.norvario.core.error.OCVLog;
import com.norvario.core.utility.AnalyticsManager;
import com.norvario.core.utility.OCVArgs;

import java.io.Serializable;
import java.util.HashMap;

/**
 * A screen built from one layout. Subclasses name the layout in setLayoutID and fill it in
 * onViewInflated; they read what they were opened with from arguments ("args" of the bundle).
 */
public abstract class OCVFragment extends BaseFragment implements View.OnClickListener {

    /** Never null once validate() has run, even when the screen was opened without arguments. */
    protected HashMap<String, Serializable> arguments;

    /** Title and subtitle shown in the activity's toolbar while usesToolbar is set; otherwise it is hidden. */
    protected String header;
    protected String subheader;

    @LayoutRes
    protected int layoutID;

    protected boolean usesToolbar = true;

    protected View view;

    protected Bundle savedInstanceState;

    public abstract void setLayoutID();

    public abstract void onViewInflated();

    @Override
    public abstract void onClick(View v);

    /**
     * Makes sure the activity, the arguments, the title and the layout are known.
     */
    protected void validate() {
        if (mAct == null && getActivity() instanceof CoordinatorActivity) mAct = (CoordinatorActivity) getActivity();
        if (arguments == null) {
            Bundle bundle = getArguments();
            OCVArgs args = bundle == null ? null : (OCVArgs) bundle.getSerializable("args");
            if (args == null) {
                args = new OCVArgs();
                if (bundle != null) bundle.putSerializable("args", args);
            }
            arguments = args.getArguments();
            if (header == null && arguments.get("title") instanceof String) header = (String) arguments.get("title");
            if (subheader == null && arguments.get("subtitle") instanceof String) subheader = (String) arguments.get("subtitle");
        }
        if (layoutID == 0) setLayoutID();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        validate();
        AnalyticsManager.openFeature(mAct, analyticsID());
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        validate();
        this.savedInstanceState = savedInstanceState;
        view = inflater.inflate(layoutID, container, false);
        onViewInflated();
        showToolbar();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        showToolbar();
        AnalyticsManager.resumeFeature(mAct, analyticsID());
    }

    @Override
    public void onPause() {
        super.onPause();
        AnalyticsManager.pauseFeature(mAct, analyticsID());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AnalyticsManager.closeFeature(mAct, analyticsID());
    }

    /** The name the screen's use is recorded under: the manifest item's analyticsName. */
    private String analyticsID() {
        return arguments != null && arguments.get("analyticsID") instanceof String ? (String) arguments.get("analyticsID") : null;
    }

    public <T extends View> T findViewById(@IdRes int id) {
        return view == null ? null : view.<T>findViewById(id);
    }

    /**
     * Ends the loading indicator and shows this screen's title.
     */
    public void finishLoading() {
        if (mAct == null) return;
        mAct.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mAct.stopLoading();
                showToolbar();
            }
        });
    }

    /**
     * A permission answer meant for this screen; it is recorded in the session log.
     */
    public void onPermissions(int requestCode, String[] permissions, int[] grantResults) {
        boolean granted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
        OCVLog.i("OCV - Information", getClass().getSimpleName() + ": permission " + requestCode + (granted ? " granted" : " denied"));
    }

    /** A screen that doesn't use the activity's toolbar (it brings its own) hides it. */
    private void showToolbar() {
        if (mAct == null || mAct.toolbar == null) return;
        mAct.toolbar.setVisibility(usesToolbar ? View.VISIBLE : View.GONE);
        if (usesToolbar) mAct.setToolbar(header, subheader, null);
    }
}
