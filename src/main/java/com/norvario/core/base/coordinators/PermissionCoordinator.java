package com.norvario.core.base.coordinators;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.norvario.core.base.Coordinator;
import com.norvario.core.base.CoordinatorActivity;
import com.norvario.core.transactions.Delegate;
import com.norvario.core.transactions.ExtraLifecycleDelegate;
import com.norvario.core.utility.OCVSnackbarPackage;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Asks Android for runtime permissions by the app's codes: 37 camera, 38 read and 39 write
 * contacts, 41 fine and 42 coarse location, 46 phone call, 59 read and 60 write storage. The
 * request code of each ask is the (first) code, so the answer reaches every extra lifecycle
 * delegate's onPermissions under it.
 */
public class PermissionCoordinator extends Coordinator implements ExtraLifecycleDelegate {

    /** Codes of the request waiting for the user's answer. */
    private final Set<Integer> pending = new HashSet<>();

    /** Codes the user refused in this run; requestPermission does not ask for them again. */
    private final Set<Integer> refused = new HashSet<>();

    public PermissionCoordinator(@NonNull CoordinatorActivity activity) {
        super(activity);
    }

    private static String permissionFor(int code) {
        switch (code) {
            case 37: return Manifest.permission.CAMERA;
            case 38: return Manifest.permission.READ_CONTACTS;
            case 39: return Manifest.permission.WRITE_CONTACTS;
            case 41: return Manifest.permission.ACCESS_FINE_LOCATION;
            case 42: return Manifest.permission.ACCESS_COARSE_LOCATION;
            case 46: return Manifest.permission.CALL_PHONE;
            case 59: return Manifest.permission.READ_EXTERNAL_STORAGE;
            case 60: return Manifest.permission.WRITE_EXTERNAL_STORAGE;
            default: throw new IllegalArgumentException("Unknown permission code " + code);
        }
    }

    private boolean isGranted(int code) {
        return ContextCompat.checkSelfPermission(mAct, permissionFor(code)) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * @return true when granted; otherwise asks, unless the user already refused it in this run.
     */
    public boolean requestPermission(int code) {
        if (isGranted(code)) return true;
        if (!refused.contains(code)) ask(code);
        return false;
    }

    /**
     * @return true when all are granted; otherwise asks for the missing ones in one request.
     */
    public boolean requestPermissions(int... codes) {
        List<Integer> missing = new ArrayList<>();
        for (int code : codes) if (!isGranted(code) && !missing.contains(code)) missing.add(code);
        if (missing.isEmpty()) return true;
        int[] ask = new int[missing.size()];
        for (int i = 0; i < ask.length; i++) ask[i] = missing.get(i);
        ask(ask);
        return false;
    }

    /**
     * Like requestPermission, but asks even after a refusal; when Android will no longer show its
     * dialog, offers the app's settings page instead.
     */
    public boolean requestPermissionWithForce(int code) {
        if (isGranted(code)) return true;
        if (refused.contains(code) && !ActivityCompat.shouldShowRequestPermissionRationale(mAct, permissionFor(code))) {
            mAct.displaySnackbar("This feature needs a permission you turned off.", new OCVSnackbarPackage("SETTINGS", new Delegate() {
                @Override
                public void execute() {
                    mAct.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", mAct.getPackageName(), null)));
                }
            }));
        } else {
            refused.remove(code);
            ask(code);
        }
        return false;
    }

    /** Android answers one request at a time, so nothing is asked while an answer is awaited. */
    private void ask(int... codes) {
        if (!pending.isEmpty()) return;
        String[] names = new String[codes.length];
        for (int i = 0; i < codes.length; i++) {
            pending.add(codes[i]);
            names[i] = permissionFor(codes[i]);
        }
        ActivityCompat.requestPermissions(mAct, names, codes[0]);
    }

    /**
     * Records the answer; a location grant starts the location lookup.
     */
    @Override
    public void onPermissions(int requestCode, String[] permissions, int[] grantResults) {
        boolean locationGranted = false;
        for (int i = 0; i < permissions.length; i++) {
            for (int code : new int[]{37, 38, 39, 41, 42, 46, 59, 60}) {
                if (!permissionFor(code).equals(permissions[i])) continue;
                pending.remove(code);
                boolean granted = i < grantResults.length && grantResults[i] == PackageManager.PERMISSION_GRANTED;
                if (granted) refused.remove(code); else refused.add(code);
                locationGranted |= granted && (code == 41 || code == 42);
            }
        }
        if (permissions.length == 0) pending.clear();
        if (locationGranted && mAct.locationCoordinator != null) mAct.locationCoordinator.askForLocation();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Permissions are answered through onPermissions; results of other activities are not ours.
    }
}
