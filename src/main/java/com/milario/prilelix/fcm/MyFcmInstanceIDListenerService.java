/*
 * When Firebase reports a refreshed instance ID token, it fetches the token and, if it is not
 * null, posts a task to the main thread that runs 500 ms later and stores the token through
 * LoginActivity.storeRegistrationId with the application context. The log records only whether a
 * token arrived, not its value, and any exception is printed and dropped.
 */
package com.milario.prilelix.fcm;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.milario.prilelix.LoginActivity;

public class MyFcmInstanceIDListenerService extends FirebaseInstanceIdService {
    String logTag = "Firebase Reg-id";
    @Override
    public void onTokenRefresh() {
        try {
            // Get updated InstanceID token.
            final String refreshedToken = FirebaseInstanceId.getInstance().getToken();
            Log.d(logTag, "FCM-Refreshed token: " + (refreshedToken != null ? "received" : "null"));
            if (refreshedToken != null) {
                Handler handler = new Handler(Looper.getMainLooper());
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Save the registration id
                        LoginActivity loginActivity = new LoginActivity();
                        Log.d(logTag, "FCM-Refreshed token: " + getApplicationContext());
                        loginActivity.storeRegistrationId(getApplicationContext(), refreshedToken);
                    }
                }, 500);
            }
        } catch (Exception x) {x.printStackTrace();}
    }
}
