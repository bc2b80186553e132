package com.example.djkg.util.permission;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Runtime permission request:
 * PermissionManager.with(activity).addRequestCode(code).permissions(...).setPermissionsListener(l).request().
 * request() calls onGranted at once if every permission is held; if the user refused before, it calls
 * onShowRationale first, unless setIsPositive(true) says the rationale was accepted; otherwise it asks
 * the system, whose answer the screen passes to onPermissionResult (onGranted or onDenied).
 */
public class PermissionManager {
    private final Activity mActivity;
    private int mRequestCode;
    private String[] mPermissions;
    private PermissionListener mListener;
    private boolean mIsPositive = false;

    private PermissionManager(Activity activity) {
        mActivity = activity;
    }

    public static PermissionManager with(Activity activity) {
        return new PermissionManager(activity);
    }

    public PermissionManager addRequestCode(int requestCode) {
        mRequestCode = requestCode;
        return this;
    }

    public PermissionManager permissions(String... permissions) {
        mPermissions = permissions;
        return this;
    }

    public PermissionManager setPermissionsListener(PermissionListener listener) {
        mListener = listener;
        return this;
    }

    /** true once the user has accepted the rationale: the next request() asks the system directly. */
    public PermissionManager setIsPositive(boolean isPositive) {
        mIsPositive = isPositive;
        return this;
    }

    public PermissionManager request() {
        List<String> denied = new ArrayList<>();
        boolean showRationale = false;
        for (String permission : mPermissions) {
            if (ContextCompat.checkSelfPermission(mActivity, permission) != PackageManager.PERMISSION_GRANTED) {
                denied.add(permission);
                showRationale |= ActivityCompat.shouldShowRequestPermissionRationale(mActivity, permission);
            }
        }
        if (denied.isEmpty()) {
            mListener.onGranted();
        } else if (showRationale && !mIsPositive) {
            mListener.onShowRationale(denied.toArray(new String[0]));
        } else {
            ActivityCompat.requestPermissions(mActivity, denied.toArray(new String[0]), mRequestCode);
        }
        return this;
    }

    public void onPermissionResult(String[] permissions, int[] grantResults) {
        // an interrupted request answers with no results: nothing was granted
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            granted &= result == PackageManager.PERMISSION_GRANTED;
        }
        if (granted) {
            mListener.onGranted();
        } else {
            mListener.onDenied();
        }
    }
}
