package com.evvoria.ilocallife.util.permission;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks for runtime permissions through the given Activity and always answers through
 * {@link OnGrantPermissionListener#onGrant}: at once when nothing is missing, otherwise once the
 * host passes the result on to {@link #onRequestPermissionsResult}.
 */
public class RuntimePermissionHelper {

    private final Activity mActivity;
    private final OnGrantPermissionListener mListener;
    private int mRequestCode = -1;

    public RuntimePermissionHelper(Activity activity, OnGrantPermissionListener listener) {
        mActivity = activity;
        mListener = listener;
    }

    public void grantPermissions(String[] permissions, int requestCode) {
        mRequestCode = requestCode;
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(mActivity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            mListener.onGrant(requestCode, PackageManager.PERMISSION_GRANTED, new String[0]);
        } else {
            ActivityCompat.requestPermissions(mActivity, missing.toArray(new String[0]), requestCode);
        }
    }

    /**
     * Results for other request codes are left alone.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != mRequestCode) {
            return;
        }
        List<String> denied = new ArrayList<>();
        for (int i = 0; i < permissions.length; i++) {
            if (i >= grantResults.length || grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                denied.add(permissions[i]);
            }
        }
        int result = denied.isEmpty() ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
        mListener.onGrant(requestCode, result, denied.toArray(new String[0]));
    }

    public interface OnGrantPermissionListener {
        /**
         * @param result            PERMISSION_GRANTED when every permission asked for is granted
         * @param deniedPermissions the permissions refused, never null
         */
        void onGrant(int requestCode, int result, String[] deniedPermissions);
    }
}
