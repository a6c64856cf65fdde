package com.norvario.core.transactions;

import android.content.Intent;
import android.view.KeyEvent;

/**
 * The activity events CoordinatorActivity forwards to its extra delegates. A delegate that does
 * not handle a key, back press or new intent leaves it to the activity.
 */
public interface ExtraLifecycleDelegate {
    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onPermissions(int requestCode, String[] permissions, int[] grantResults);

    default void onNewIntent(Intent intent) {
    }

    default boolean onBackPressed() {
        return false;
    }

    default boolean onKeyUp(int keyCode, KeyEvent event) {
        return false;
    }
}
