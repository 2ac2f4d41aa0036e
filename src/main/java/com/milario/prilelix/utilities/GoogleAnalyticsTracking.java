package com.milario.prilelix.utilities;

import android.content.Context;
import android.util.Log;

import com.milario.prilelix.common.FireBaseLogEvents;

/**
 * Screen views, events and caught exceptions, handed on to the app's analytics
 * (FireBaseLogEvents). Exceptions are also written to the log.
 */
public class GoogleAnalyticsTracking {

    private static final String TAG = "GoogleAnalyticsTracking";

    public void googleAnalyticsExceptionHandling(Context context, Throwable exception) {
        Log.e(TAG, "Caught exception", exception);
        FireBaseLogEvents.loggingEvent("Exception", String.valueOf(exception));
    }

    public void googleAnalyticsActivityTracking(Context context, String category, String screenName) {
        FireBaseLogEvents.loggingEvent(category != null ? category : "Screen_View", screenName);
    }

    public void googleAnalyticsEventTracking(Context context, String category, String action, String label, long value) {
        FireBaseLogEvents.loggingEvent(category, action + (label != null && label.length() > 0 ? " " + label : "") + " " + value);
    }
}
