// Stand-in for Firebase Analytics (com.google.firebase:firebase-analytics, not served by the
// registry): records the events logged, in this process and in the log; sends nothing. Only the
// members the app calls.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class FirebaseAnalytics {

    private static FirebaseAnalytics instance;

    private final List<Bundle> events = new ArrayList<Bundle>();

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    public void logEvent(String name, Bundle params) {
        Bundle event = params != null ? new Bundle(params) : new Bundle();
        event.putString("event_name", name);
        synchronized (events) {
            events.add(event);
        }
        Log.i("FirebaseAnalytics", "event " + name + " " + event);
    }
}
