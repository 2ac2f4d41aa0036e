package com.milario.prilelix.utilities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;

import com.google.android.gcm.GCMRegistrar;

/**
 * Singleton class for managing application's push notification services.
 * Currently supported services by the manager:
 *          - GCM (Google's Cloud Messaging)
 */
@SuppressLint("LongLogTag")
public class NotificationsManager {

    /**
     * This tag is longer than Android's 23-character log tag limit, which is why the class
     * suppresses LongLogTag.
     */
    private static final String TAG = "NNASingleAPKSample/NotificationsManager";
    static private NotificationsManager mInstance = null;
    private Context mContext;
    private SupportedNotificationServices mSupportedService;

    /** List of supported push notification services for reference. */
    public enum SupportedNotificationServices {
        /**
         * The constructor only ever assigns GCM or None.
         */
        None, NokiaPushNotifications, GCM
    }

    /**
     * NotificationsManager constructor.
     *
     * @param context The context for the manager.
     */
    private NotificationsManager(Context context) {
        mContext = context;

        /*
         * Find out whether the device supports Google Cloud Messaging;
         * otherwise no push service is available.
         */
        try {
            // Throws UnsupportedOperationException on devices without GCM support; the manager
            // then falls back to None and every GCM call below becomes a no-op.
            GCMRegistrar.checkDevice(mContext);
            mSupportedService = SupportedNotificationServices.GCM;
        } catch (UnsupportedOperationException ex) {
            mSupportedService = SupportedNotificationServices.None;
        }
    }

    /**
     * Returns the instance of the class. If instance is not yet created then
     * one will be created.
     *
     * @param context The context for the manager.
     * @return Instance of the NotificationsManager.
     */
    public static NotificationsManager getInstance(Context context) {
        if (context == null)
            throw new NullPointerException("Context is null!");

        // A later call with a different context replaces the stored one, so later GCM calls use
        // the most recent context; the detected service is never re-evaluated.
        if (mInstance == null) {
            mInstance = new NotificationsManager(context);
        } else if (context != mInstance.mContext) {
            Log.w(TAG, "getInstance(): The given context does not match the previous one, switching.");
            mInstance.mContext = context;
        }

        return mInstance;
    }

    /**
     * Ensure that the manifest is configured properly.
     */
    public void checkManifest() {
        if (mSupportedService == SupportedNotificationServices.GCM)
            GCMRegistrar.checkManifest(mContext);
    }

    /**
     * Get the registration ID for push notifications or
     * null if the device does not support push notifications.
     * @return String containing the registration ID or null.
     */
    public String getRegistrationId() {
        // Returns null rather than an empty string when no push service is available, so callers
        // must handle null.
        if (mSupportedService == SupportedNotificationServices.GCM)
            return GCMRegistrar.getRegistrationId(mContext);
        else return null;
    }

    /**
     * Get supported notification service, that is available in the device.
     * If {@link UnsupportedOperationException} is thrown during the
     * initialization of the class this will return None.
     *
     * @return The supported service for the platform used.
     */
    public SupportedNotificationServices getSupportedService() {
        return mSupportedService;
    }

    /**
     * This method must be called for the activity in onDestroy method.
     */
    public void onDestroy() {
        if (mSupportedService == SupportedNotificationServices.GCM)
            GCMRegistrar.onDestroy(mContext);
    }

    /**
     * Register to a supported service using configured information.
     */
    public void register() {
        final String id = CommonUtilities.getSenderId(mContext);

        // Logged before the service check, so the sender ID is written even when no service is
        // available.
        Log.i(TAG, "register(): ID: " + id);

        if (mSupportedService == SupportedNotificationServices.GCM)
            GCMRegistrar.register(mContext, id);
    }

    /**
     * Unregister a device from a supported service.
     */
    public void unregister() {
        Log.i(TAG, "unregister()");
        if (mSupportedService == SupportedNotificationServices.GCM)
            GCMRegistrar.unregister(mContext);
    }
}
