package com.milario.prilelix.utilities.functions;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;
import android.view.ContextThemeWrapper;

import com.milario.dryjanuary.R;

/**
 * Dialogs telling the user that the network or location is off.
 */
public class NetworkSettings {

    /**
     * No network: the user is told and acknowledges.
     */
    public static void networkCheckingDialogBox(Context context) {
        dialog(context, R.string.NO_INTERNET_INFO).setPositiveButton(R.string.OK, null).show();
    }

    /**
     * No network while registering, which cannot go on without it: the user may open the
     * network settings.
     */
    public static void networkCheckingDialogBoxRegistration(Context context) {
        withSettings(context, R.string.NO_INTERNET_INFO, Settings.ACTION_WIRELESS_SETTINGS);
    }

    /**
     * No GPS fix: the user may open the location settings to turn GPS on.
     */
    public static void gpsCheckingDialogBox(Context context) {
        withSettings(context, R.string.GPS_OFF_INFO, Settings.ACTION_LOCATION_SOURCE_SETTINGS);
    }

    /**
     * No location at all: the user may open the location settings.
     */
    public static void locationCheckingDialogBox(Context context) {
        withSettings(context, R.string.LOCATION_OFF_INFO, Settings.ACTION_LOCATION_SOURCE_SETTINGS);
    }

    private static AlertDialog.Builder dialog(Context context, int message) {
        return new AlertDialog.Builder(new ContextThemeWrapper(context, android.R.style.Theme_Holo_Light_Dialog))
                .setMessage(message)
                .setCancelable(false);
    }

    private static void withSettings(final Context context, int message, final String settingsAction) {
        dialog(context, message)
                .setPositiveButton(R.string.NETWORK_SETTINGS, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent settings = new Intent(settingsAction);
                        settings.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(settings);
                    }
                })
                .setNegativeButton(R.string.CANCEL, null)
                .show();
    }
}
