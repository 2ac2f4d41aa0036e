package com.milario.prilelix.utilities;

import android.app.ActivityManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import com.milario.dryjanuary.R;

/**
 * Device checks shared by the screens and services.
 */
public class CommonUtilities {

    /**
     * True while a service of the given class runs in this app.
     */
    public static boolean isServiceRunning(Context context, Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * The push service of the device: "nokia" on Nokia devices, "google" on the others.
     */
    public static String getNotificationProvider(Context context) {
        return "nokia".equalsIgnoreCase(Build.MANUFACTURER) ? "nokia" : "google";
    }

    /**
     * True when a network connection is up.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * The sender id the app registers with for push messages.
     */
    public static String getSenderId(Context context) {
        return context.getString(R.string.push_sender_id);
    }
}
