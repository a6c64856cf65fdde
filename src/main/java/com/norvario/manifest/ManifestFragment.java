/*
 * Shows a manifest screen by inflating its layout once and having a ManifestBuilder fill the root
 * container asynchronously, with a loading indicator shown until the builder's callback runs. The
 * instance is retained, so the builder and its manifest outlive configuration changes. The
 * inflated view is cached in the field and reused on later onCreateView calls. On every
 * onCreateView the fragment hands its builder to a ManifestActivity host, and on every resume it
 * shows a cache notice when the loaded manifest came from cache.
 */
package com.norvario.manifest;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.norvario.core.base.BaseFragment;
import com.norvario.core.base.CoordinatorActivity;
import com.norvario.core.base.OCVFragment;
import com.norvario.core.error.OCVLog;
import com.norvario.core.transactions.Delegate;
import com.norvario.core.utility.OCVArgs;
import com.norvario.manifest.builders.ManifestBuilder;

public class ManifestFragment extends OCVFragment {

    private String imageURL;
    private String title;

    protected ManifestBuilder builder = new ManifestBuilder();

    public ManifestFragment() {
        usesToolbar = false;
        // Retaining the instance keeps the builder across configuration changes; the view is rebuilt.
        setRetainInstance(true);
    }

    @Override
    public void onViewInflated() {

    }

    @Override
    public void setLayoutID() {
        this.layoutID = R.layout.main_menu;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        validate();
        mAct.permissionCoordinator.requestPermissions(60, 59);
        try {
            // An existing view is reused, so inflation and build run only once per activity.
            if (view == null) {
                view = inflater.inflate(layoutID, null);
                onViewInflated();
                build();
                OCVLog.i("OCV - Information", "["+getClass().getSimpleName()+" opened]");
            }
        }catch (Exception e) {
            Log.e("OCV - Critical Error", String.valueOf(e.getMessage()), e);
            mAct.stopLoading();
            // The empty placeholder keeps the return value non-null, and because view is now set,
            // a later onCreateView will not retry the build.
            view = new View(getActivity());
        }

        // A screen popped while this reused view still fades out leaves it held by the container.
        if (view.getParent() instanceof ViewGroup) ((ViewGroup) view.getParent()).endViewTransition(view);
        // This runs on every onCreateView, including when the cached view is reused, so a host
        // recreated after rotation still receives the retained builder.
        if(mAct instanceof ManifestActivity) {
            ((ManifestActivity)mAct).setManifestBuilder(builder);
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // On other destroys, such as going onto the back stack, the view is kept so that returning
        // reuses it without rebuilding.
        if (getActivity() != null && getActivity().isChangingConfigurations()) view = null;
    }

    @Override
    public void onClick(View view) {

    }

    public void build() {
        mAct.startLoading();
        // Loading stops inside this callback, after afterBuild has run, or in onCreateView's catch
        // when the build throws.
        builder.build(this, mAct, (ConstraintLayout) findViewById(R.id.manifest_root), new Delegate() {
            @Override
            public void execute() {
                // afterBuild runs before loading stops.
                afterBuild();
                mAct.stopLoading();
            }
        });
    }

    public void afterBuild() {
        mAct.onLayoutCompleted();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The manifest stays null until a build has produced one, so no cache notice appears
        // before then.
        if(builder.manifest != null) {
            if(builder.manifest.isCached()) {
                mAct.showCacheMessage();
            }
        }
    }

    public static BaseFragment newInstance(CoordinatorActivity mAct, OCVArgs args) {
        BaseFragment fragment = new ManifestFragment();
        fragment.setCoordinatorAct(mAct);
        Bundle bundle = new Bundle();
        // The arguments are stored as a Serializable under the key "args".
        bundle.putSerializable("args", args);
        fragment.setArguments(bundle);
        return  fragment;
    }
}
