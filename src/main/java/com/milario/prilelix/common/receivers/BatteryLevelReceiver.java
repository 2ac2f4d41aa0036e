/*
 * Reacts to battery broadcasts: on low battery it stops LocationService and posts a notification,
 * and on any other action it starts the service again and posts a different one. Both
 * notifications open the home screen through the same PendingIntent.
 */
package com.milario.prilelix.common.receivers;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;

import com.milario.prilelix.ACHomeActivity;
import com.milario.prilelix.common.services.LocationService;
import com.milario.prilelix.utilities.GoogleAnalyticsTracking;
import com.milario.prilelix.utilities.NudgeFunctions;

public class BatteryLevelReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0x8,
                new Intent(context, ACHomeActivity.class), PendingIntent.FLAG_UPDATE_CURRENT);

        // Every action other than ACTION_BATTERY_LOW takes the else branch, e.g.
        // ACTION_BATTERY_OKAY.
        if (intent.getAction().equals(Intent.ACTION_BATTERY_LOW)) {
            context.stopService(new Intent(context, LocationService.class));

            try {
                new NudgeFunctions().createNotification(
                        context, pendingIntent, "Battery Low notification");
            } catch (Resources.NotFoundException e) {
                // A missing resource only skips the notification; the service has already been
                // stopped or started by then.
                new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(context, e);
            }
        } else {
            context.startService(new Intent(context, LocationService.class));

            try {
                new NudgeFunctions().createNotification(
                        context, pendingIntent, "Battery Okey notification");
            } catch (Resources.NotFoundException e) {
                new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(context, e);
            }
        }
    }
}
