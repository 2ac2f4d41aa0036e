/*
 * Handles each broadcast by delegating to
 * BreathalyserTestReminderAlarmReceiver.rescheduleReminders, which holds the reminder scheduling
 * logic.
 */
package com.milario.prilelix.common.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class TimeZoneChangeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Reschedule reminders to respect new timeZone settings.
        BreathalyserTestReminderAlarmReceiver.rescheduleReminders(context);
    }
}
