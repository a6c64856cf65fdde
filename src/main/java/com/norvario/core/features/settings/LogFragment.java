/*
 * A settings screen that shows in one text view the last-session log text returned by
 * OCVLog.getLastSessionLog, with the header "Last Session Log".
 */
package com.norvario.core.features.settings;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.norvario.core.R;
import com.norvario.core.base.BaseFragment;
import com.norvario.core.base.CoordinatorActivity;
import com.norvario.core.base.OCVFragment;
import com.norvario.core.error.OCVLog;
import com.norvario.core.utility.OCVArgs;

/**
 * Shows the session log that OCVLog cached when the last session ended.
 */
public class LogFragment extends OCVFragment {

    public LogFragment() {
        header = "Last Session Log";
        setHash();
    }

    public static BaseFragment newInstance(CoordinatorActivity act, OCVArgs args) {
        BaseFragment frag = new LogFragment();
        // The coordinating activity is set on the fragment directly, not passed through the
        // bundle.
        frag.setCoordinatorAct(act);
        Bundle bundle = new Bundle();
        // The arguments are stored as a Serializable under the key "args".
        bundle.putSerializable("args", args);
        frag.setArguments(bundle);
        return frag;
    }

    @Override
    public void setLayoutID() {
        // The layout must contain the log_text view that onViewInflated fills.
        layoutID = R.layout.log_frag;
    }

    @Override
    public void onViewInflated() {
        ((TextView) findViewById(R.id.log_text)).setText(OCVLog.getLastSessionLog(mAct));
    }

    @Override
    public void onClick(View v) {
    }
}
