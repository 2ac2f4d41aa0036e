/*
 * Saves whether external storage is mounted into the default shared preferences as "isSDCard" and
 * shows a short toast with the result; any exception goes to analytics instead of escaping the
 * receiver.
 */
package com.milario.prilelix.common.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.milario.prilelix.utilities.GoogleAnalyticsTracking;

public class SDCardReceiver extends BroadcastReceiver {

	SharedPreferences preferences;

	@Override
	public void onReceive(Context context, Intent intent) {

		try {
			// Only MEDIA_MOUNTED counts as available, so a read-only mount stores false.
			boolean isSDCardAvailable = Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED);
			preferences = PreferenceManager.getDefaultSharedPreferences(context);
			Toast toast = null;
			if (isSDCardAvailable) {
				SharedPreferences.Editor edit = preferences.edit();
				// commit() writes synchronously, so the flag is saved before the toast appears.
				edit.putBoolean("isSDCard", true).commit();
				toast = Toast.makeText(context.getApplicationContext(),
						"SD Card is available", Toast.LENGTH_SHORT);
			} else {
				SharedPreferences.Editor edit = preferences.edit();
				edit.putBoolean("isSDCard", false).commit();
				toast = Toast.makeText(context.getApplicationContext(),
						"SD Card is not available", Toast.LENGTH_SHORT);
			}
			// Both branches assign toast, so it is non-null here.
			toast.show();
		} catch (Exception e) {
			new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(context, e);
		}
	}
}
