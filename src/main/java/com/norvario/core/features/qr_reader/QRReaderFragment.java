/*
 * Shows a camera scanner and, once a code is decoded, gives a short vibration, pops itself off the
 * back stack and opens the decoded text either in an in-app web view or through the transaction
 * coordinator's openLink. Scanning starts at once when permission type 37 is already held, or
 * later from onPermissions once that request is granted; the delegate registered on inflate is
 * removed again in onDestroy.
 */
package com.norvario.core.features.qr_reader;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.View;

import androidx.annotation.NonNull;

import com.norvario.core.R;
import com.norvario.core.base.BaseFragment;
import com.norvario.core.base.CoordinatorActivity;
import com.norvario.core.base.OCVFragment;
import com.norvario.core.features.webview.WebviewFragment;
import com.norvario.core.transactions.ExtraLifecycleDelegate;
import com.norvario.core.utility.OCVArgs;
import com.norvario.core.utility.SerialPair;

import de.evtevio.scanner.OnDecodedCallback;
import de.evtevio.scanner.ScannerView;

public class QRReaderFragment extends OCVFragment implements ExtraLifecycleDelegate {

    ScannerView scanner;

    public static BaseFragment newInstance(CoordinatorActivity act, OCVArgs args) {
        BaseFragment frag = new QRReaderFragment();
        frag.setCoordinatorAct(act);
        Bundle bundle = new Bundle();
        bundle.putSerializable("args", args);
        frag.setArguments(bundle);
        return frag;
    }

    @Override
    public void onViewInflated() {
        // Registers so the activity forwards permission results to onPermissions below.
        mAct.addExtraLifecycleDelegate(this);
        scanner = findViewById(R.id.scanner);

        // When this returns false the scanner stays idle until onPermissions sees type 37 granted.
        if (mAct.permissionCoordinator.requestPermissionWithForce(37)) {
            scanner.startScanning();
        } else {
            mAct.displayToast("Please enable Camera permission to scan barcodes.");
        }

        scanner.setOnDecodedCallback(new OnDecodedCallback() {
            @Override public void onDecoded(@NonNull final String raw_text) {

                // Create Vibration Handler
                Vibrator v = (Vibrator) mAct.getSystemService(Context.VIBRATOR_SERVICE);
                // A missing vibrator service only skips the 100 ms vibration; the result is still
                // handled.
                if (v != null) {
                    v.vibrate(100);
                }

                // Scanner and fragment work is posted to the UI thread rather than run inside the
                // decode callback.
                mAct.runOnUiThread(new Runnable() {
                    @Override public void run() {

                        scanner.stopScanning();
                        mAct.fragmentCoordinator.popBackStack();

                        // Only the exact string "1" under "internal" selects the web view titled
                        // "QR Result"; a missing key or any other value sends the raw text to
                        // openLink.
                        if (arguments.containsKey("internal") && arguments.get("internal").equals("1")) {
                            mAct.fragmentCoordinator.newFragment(WebviewFragment.newInstance(mAct, new OCVArgs(new SerialPair("title", "QR Result"), new SerialPair("link", raw_text))));
                        } else {
                            mAct.transactionCoordinator.openLink(raw_text);
                        }

                    }
                });

            }
        });

    }

    @Override public void onPermissions(int permissionType, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // The null check covers a permission result arriving before onViewInflated has found the
        // scanner view.
        if (permissionType == 37 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && scanner != null) {
            scanner.startScanning();
        }
    }

    @Override
    public void setLayoutID() {
        layoutID = R.layout.qr_frag;
    }

    @Override public void onClick(View v) {}

    @Override
    public void onDestroy() {
        super.onDestroy();
        mAct.removeDelegate(this);
        if (scanner != null) {
            scanner.stopScanning();
        }
    }
}
