package com.norvario.core.base;

import androidx.annotation.NonNull;

/**
 * Base of the helpers CoordinatorActivity builds; each one works for that activity.
 */
public class Coordinator {

    protected CoordinatorActivity mAct;

    public Coordinator(@NonNull CoordinatorActivity activity) {
        mAct = activity;
    }
}
