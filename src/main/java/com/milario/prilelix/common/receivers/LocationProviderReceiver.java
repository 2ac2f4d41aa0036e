/*
 * Reacts to a broadcast by comparing the enabled location provider with the one saved under
 * "Provider" in default SharedPreferences, and starts LocationService only when they differ. GPS
 * takes precedence over network, and if neither is enabled nothing happens.
 */
package com.milario.prilelix.common.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.preference.PreferenceManager;

import com.milario.prilelix.common.services.LocationService;
import com.milario.prilelix.utilities.GoogleAnalyticsTracking;

public class LocationProviderReceiver
        extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
            // A missing key yields the string "null", which matches neither provider, so the
            // service is started.
            String storedProvider = preferences.getString("Provider", "null");
            // GPS is checked first, and the service is told to use it through the LocationProvider
            // extra.
            if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                if (LocationManager.GPS_PROVIDER.equals(storedProvider) || storedProvider == null) {
                    return;
                } else {
                    Intent serviceIntent = new Intent(context, LocationService.class);
                    serviceIntent.putExtra("LocationProvider", LocationManager.GPS_PROVIDER);
                    context.startService(serviceIntent);
                }
            } else if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                if (LocationManager.NETWORK_PROVIDER.equals(storedProvider) || storedProvider == null) {
                    return;
                } else {
                    // In the network case the service is started with no provider extra.
                    Intent serviceIntent = new Intent(context, LocationService.class);
                    context.startService(serviceIntent);
                }
            }

        } catch (Exception ex) {
            // Any exception is reported to analytics and swallowed.
            new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(context, ex);
        }
    }
}
