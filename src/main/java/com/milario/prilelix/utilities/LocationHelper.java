package com.milario.prilelix.utilities;

import android.app.Activity;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.preference.PreferenceManager;

/**
 * Starts fetching the current location. The provider in use is stored under the "Provider"
 * preference ("gps" or "network"; removed when neither is on), which the location screens read
 * to decide whether to ask for GPS. The fix that arrives becomes the providers' last known
 * location, which those screens then read.
 */
public class LocationHelper {

	public void currentLoc(Activity activity) {
		LocationManager locationManager = (LocationManager) activity.getSystemService(Activity.LOCATION_SERVICE);
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(activity).edit();
		String provider = null;
		if (locationManager != null) {
			if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER))
				provider = LocationManager.GPS_PROVIDER;
			else if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER))
				provider = LocationManager.NETWORK_PROVIDER;
		}
		if (provider == null) {
			editor.remove("Provider").commit();
			return;
		}
		editor.putString("Provider", provider).commit();
		try {
			locationManager.requestSingleUpdate(provider, new LocationListener() {
				@Override
				public void onLocationChanged(Location location) {
				}

				@Override
				public void onStatusChanged(String provider, int status, Bundle extras) {
				}

				@Override
				public void onProviderEnabled(String provider) {
				}

				@Override
				public void onProviderDisabled(String provider) {
				}
			}, activity.getMainLooper());
		} catch (SecurityException e) {
			// no location permission granted: only the last known location, if any, is used
			e.printStackTrace();
		}
	}
}
