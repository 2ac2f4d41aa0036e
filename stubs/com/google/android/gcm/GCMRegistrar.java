// Stand-in for the legacy Google Cloud Messaging client (com.google.android.gcm.GCMRegistrar, not
// served by the registry). GCM needs the Google Services Framework on the device: checkDevice
// refuses where it is not installed (as on this host), and the app then uses no GCM call. Only the
// members the app calls.
package com.google.android.gcm;

import android.content.Context;
import android.content.pm.PackageManager;

public final class GCMRegistrar {

    private static final String GSF_PACKAGE = "com.google.android.gsf";

    private GCMRegistrar() {
    }

    public static void checkDevice(Context context) {
        try {
            context.getPackageManager().getPackageInfo(GSF_PACKAGE, 0);
        } catch (PackageManager.NameNotFoundException e) {
            throw new UnsupportedOperationException("Device does not have package " + GSF_PACKAGE);
        }
    }

    public static void checkManifest(Context context) {
        // nothing to check for the framework-less host
    }

    /** the registration id, "" while the device has none: only the framework registers */
    public static String getRegistrationId(Context context) {
        return "";
    }

    public static void register(Context context, String... senderIds) {
        // the registration is the framework's, which checkDevice requires
    }

    public static void unregister(Context context) {
        // the registration is the framework's, which checkDevice requires
    }

    public static void onDestroy(Context context) {
    }
}
