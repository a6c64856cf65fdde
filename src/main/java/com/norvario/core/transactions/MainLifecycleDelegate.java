package com.norvario.core.transactions;

import android.os.Bundle;

/**
 * The activity lifecycle calls CoordinatorActivity forwards to its main delegates.
 */
public interface MainLifecycleDelegate {
    void onCreate(Bundle savedInstanceState);

    void onStart();

    void onResume();

    void onPause();

    void onStop();

    void onDestroy();

    void onSaveInstanceState(Bundle outState);

    void onLowMemory();
}
