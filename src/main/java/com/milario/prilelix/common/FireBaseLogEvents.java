/*
 * Sends one analytics event named by the category, carrying the category, an optional title and
 * the current time formatted by PrileLixProperties.dateDisplayFormat24; nothing is logged while
 * PrileLixProperties.mFirebaseAnalytics is null.
 */
package com.milario.prilelix.common;

import android.os.Bundle;

import java.util.Date;

public class FireBaseLogEvents {
    public static void loggingEvent(String EVENT_CATEGORY, String EVENT_TITLE) {
        if (PrileLixProperties.mFirebaseAnalytics != null) {
            Bundle logBundle = new Bundle();

            logBundle.putString("category", EVENT_CATEGORY);

            // A null or empty title is left out of the bundle rather than stored blank.
            if (EVENT_TITLE != null && !EVENT_TITLE.equalsIgnoreCase(""))
                logBundle.putString("title", EVENT_TITLE);

            String timeStamp = PrileLixProperties.dateDisplayFormat24.format(new Date());

            logBundle.putString("Timestamp", timeStamp);

            PrileLixProperties.mFirebaseAnalytics.logEvent(EVENT_CATEGORY, logBundle);
        }
    }
}
