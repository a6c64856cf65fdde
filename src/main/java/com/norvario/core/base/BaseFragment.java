package com.norvario.core.base;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.norvario.core.transactions.ExtraLifecycleDelegate;
import com.norvario.core.transactions.MainLifecycleDelegate;
import com.norvario.core.utility.OCVArgs;

import java.io.Serializable;

/**
 * A screen FragmentCoordinator can stack. Its hash names the screen by class and arguments, so
 * opening the same screen with the same arguments again brings the stacked one back.
 */
public class BaseFragment extends Fragment {

    public String hash;

    protected CoordinatorActivity mAct;

    public BaseFragment() {
        setHash();
    }

    public void setCoordinatorAct(CoordinatorActivity activity) {
        mAct = activity;
    }

    /**
     * Rebuilds the hash from the class name and the "args" entry of the arguments bundle.
     */
    public void setHash() {
        Bundle bundle = getArguments();
        Serializable args = bundle == null ? null : bundle.getSerializable("args");
        hash = getClass().getName() + (args instanceof OCVArgs ? "#" + ((OCVArgs) args).getArguments().hashCode() : "");
    }

    @Override
    public void setArguments(@Nullable Bundle args) {
        super.setArguments(args);
        setHash();
    }

    /**
     * Called by FragmentCoordinator once this screen leaves the stack; a screen that listens to
     * the activity stops listening.
     */
    public void onFragmentPopped() {
        if (mAct == null) return;
        if (this instanceof ExtraLifecycleDelegate) mAct.removeDelegate((ExtraLifecycleDelegate) this);
        if (this instanceof MainLifecycleDelegate) mAct.removeDelegate((MainLifecycleDelegate) this);
    }
}
