/*
 * A broadcast receiver whose onReceive body is empty, so a delivered broadcast triggers no work;
 * the static needed flag is fixed at false.
 */
package com.milario.prilelix.common.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AppInactiveReminder extends BroadcastReceiver {
    public static final boolean needed = false;

    @Override
    public void onReceive(Context context, Intent intent) {
        
    }

}
