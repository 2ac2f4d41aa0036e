/*
 * Stores and reads two session strings, the device id and the user's social id, in a private
 * preferences file that every instance shares. Each write commits synchronously, and each getter
 * returns null until the matching create method has run.
 */
package com.milario.prilelix.gcm;

import android.content.Context;
import android.content.SharedPreferences;

public class SessionManager {
    int counter = 0;
    //Context
    Context context;
    //SharedPreference
    SharedPreferences preferences;
    SharedPreferences.Editor editor;
    //Shared pref name
    private static final String PREF_NAME = "PrileLixPref";
    //Acess Keys
    public static final String KEY_DEVICE_UID = "device_UID";
    public static final String KEY_USER_SOCIAL_ID = "social_id";

    public SessionManager(Context context) {
        this.context = context;
        preferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        // One editor is made here and reused by both create methods, so each commit also writes
        // any other edit pending on it.
        editor = preferences.edit();
    }

    public void createDeviceSession(String deviceUid){
        editor.putString(KEY_DEVICE_UID,deviceUid);
        editor.commit();
    }

    public void createUserSession(String sociaId){
        editor.putString(KEY_USER_SOCIAL_ID,sociaId);
        editor.commit();
    }

    /*====================GET DATA FROM PREFS===========================*/

    public String getDeviceUID(){
        return preferences.getString(KEY_DEVICE_UID,null);
    }

    public String getUserSocialID(){
        return preferences.getString(KEY_USER_SOCIAL_ID,null);
    }
}
