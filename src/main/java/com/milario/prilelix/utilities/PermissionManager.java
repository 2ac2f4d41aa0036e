/*
 * Static helpers for Android runtime permissions. hasPermissions tells whether every named
 * permission is held. verifyPermissions checks a fixed set and, if any is missing, asks the user
 * for a larger list in one system dialog. The answers arrive in the activity's
 * onRequestPermissionsResult, tagged with PERMISSION_REQUEST.
 */
package com.milario.prilelix.utilities;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

public class PermissionManager {
    public static final int PERMISSION_REQUEST = 1;
    public static final int REQUEST_ID = 951;
    public static final int REQUEST_ID2 = 952;

    public static boolean hasPermissions(Context context, String... permissions) {
        // Before Android 6.0 permissions are granted at install time, so the method returns true
        // without checking. An empty list also returns true.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            for (String permission : permissions) {
                // Stops at the first permission that is not granted, so the result is true only if
                // all of them were granted.
                if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }


    // Run-time permission, Android 6.0 and above
    public static void verifyPermissions(Activity activity) {
        int receivePermission = ContextCompat.checkSelfPermission(activity,
                Manifest.permission.RECEIVE_SMS);
        int writePermission = ContextCompat.checkSelfPermission(activity,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int cameraPermission = ContextCompat.checkSelfPermission(activity,
                Manifest.permission.CAMERA);
        int getAccountsPermission = ContextCompat.checkSelfPermission(activity,
                Manifest.permission.GET_ACCOUNTS);
        int CoarseLocationPermission = ContextCompat.checkSelfPermission(activity,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        int FineLocationPermission = ContextCompat.checkSelfPermission(activity,
                Manifest.permission.ACCESS_FINE_LOCATION);
        // This result is read but left out of the condition below, so a missing overlay permission
        // alone never triggers the request.
        int SystemAlertWindowPermission = ContextCompat.checkSelfPermission(activity,
                Manifest.permission.SYSTEM_ALERT_WINDOW);
        int callPhonePermission = ContextCompat.checkSelfPermission(activity,
                Manifest.permission.CALL_PHONE);

        // If any one of the seven checked permissions is missing, the whole list is requested at
        // once. For example, a denied camera alone asks again for all nine, including
        // read-storage, which is not checked here. requestPermissions returns at once, and the
        // user's choices come back later through the callback.
        if (receivePermission != PackageManager.PERMISSION_GRANTED
                || writePermission != PackageManager.PERMISSION_GRANTED
                || cameraPermission != PackageManager.PERMISSION_GRANTED
                || getAccountsPermission != PackageManager.PERMISSION_GRANTED
                || CoarseLocationPermission != PackageManager.PERMISSION_GRANTED
                || FineLocationPermission != PackageManager.PERMISSION_GRANTED
                || callPhonePermission != PackageManager.PERMISSION_GRANTED
        ) {
            // We don't have permission so prompt the user
            ActivityCompat.requestPermissions(
                    activity,
                    new String[]{
                            Manifest.permission.RECEIVE_SMS,
                            Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.CAMERA,
                            Manifest.permission.GET_ACCOUNTS,
                            Manifest.permission.ACCESS_COARSE_LOCATION,
                            Manifest.permission.ACCESS_FINE_LOCATION,
                            Manifest.permission.SYSTEM_ALERT_WINDOW,
                            Manifest.permission.CALL_PHONE,
                    },
                    PERMISSION_REQUEST
            );
        }
    }

}
