/*
 * Schedules, cancels and handles appointment reminder alarms. startReminder turns an appointment's
 * remind-by setting into one or two RTC_WAKEUP alarms that broadcast back to this receiver with
 * the appointment uuid as an extra. startReminders repeats that for every stored appointment still
 * due, and stopReminder cancels both alarm kinds. onReceive either reschedules everything after a
 * reboot (clinical solution only) or posts the reminder notification, downgrades the remind-by
 * setting and saves it. Scheduling and cancelling must build PendingIntents with the same action
 * and the same request code (appointment id plus a fixed offset), or cancel will not find the
 * alarm.
 */
package com.milario.prilelix.common.receivers;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Build;
import android.preference.PreferenceManager;

import androidx.core.app.NotificationCompat;

import com.milario.prilelix.AppointmentsActivity;
import com.milario.prilelix.database.SQLiteDataSource;
import com.milario.prilelix.models.Appointment;
import com.milario.prilelix.models.AppointmentContact;
import com.milario.prilelix.utilities.GoogleAnalyticsTracking;
import com.milario.prilelix.utilities.SolutionType;
import com.milario.dryjanuary.R;

import java.util.Calendar;

public class AppointmentAlarmReceiver extends BroadcastReceiver {
    /**
     * Request codes are the appointment id plus these offsets, e.g. id 10 gives 571 for the
     * day-before alarm and 144 for the two-hours alarm.
     */
    public static final int OFFSET_ONE_DAY_BEFORE_PID = 561;
    public static final int OFFSET_TWO_HOURS_BEFORE_PID = 134;
    /**
     * The action strings tell the two alarm kinds apart and are reused by stopReminder so its
     * PendingIntents match the scheduled ones.
     */
    private static final String ACTION_ONE_DAY_BEFORE = "oneDayBeforeReminder";
    private static final String ACTION_TWO_HOURS_BEFORE = "twoHoursBeforeReminder";

    /**
     * One Intent and one Calendar are reused across cases; each case resets the calendar with
     * setTime before applying its offset, so the offsets never stack.
     */
    public static void startReminder(Context context, Appointment appointment) {
        Intent alarmIntent = new Intent(context, AppointmentAlarmReceiver.class);
        alarmIntent.putExtra("appointmentUuid", appointment.getUuid());
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        PendingIntent oneDayBeforeReminderIntent;
        PendingIntent twoHoursBeforeIntent;
        Calendar calendar = Calendar.getInstance();

        // A remind-by value matching no case schedules and cancels nothing.
        switch (appointment.getRemindBy()) {
            case Appointment.REMIND_BOTH_TIMES:
                // one day before, then also two hours before
                calendar.setTime(appointment.getDate());
                // Example: an appointment at 15:00 on the 12th gives an alarm at 15:00 on the
                // 11th.
                calendar.add(Calendar.DAY_OF_MONTH, -1);
                alarmIntent.setAction(ACTION_ONE_DAY_BEFORE);
                // FLAG_UPDATE_CURRENT reuses a matching PendingIntent with the new extras, and
                // AlarmManager.set with an equal PendingIntent replaces the earlier alarm, so
                // calling startReminder again reschedules rather than duplicates.
                oneDayBeforeReminderIntent = PendingIntent.getBroadcast(context, appointment.getId() + OFFSET_ONE_DAY_BEFORE_PID, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), oneDayBeforeReminderIntent);
            // REMIND_BOTH_TIMES falls through on purpose, so it also sets the two-hour alarm.
            case Appointment.TWO_HOURS_BEFORE:
                calendar.setTime(appointment.getDate());
                // Example: 15:00 becomes 13:00; for 01:00 the calendar rolls back to 23:00 the
                // previous day.
                calendar.add(Calendar.HOUR_OF_DAY, -2);
                alarmIntent.setAction(ACTION_TWO_HOURS_BEFORE);
                twoHoursBeforeIntent = PendingIntent.getBroadcast(context, appointment.getId() + OFFSET_TWO_HOURS_BEFORE_PID, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), twoHoursBeforeIntent);
                break;
            case Appointment.ONE_DAY_BEFORE:
                calendar.setTime(appointment.getDate());
                calendar.add(Calendar.DAY_OF_MONTH, -1);
                alarmIntent.setAction(ACTION_ONE_DAY_BEFORE);
                oneDayBeforeReminderIntent = PendingIntent.getBroadcast(context, appointment.getId() + OFFSET_ONE_DAY_BEFORE_PID, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), oneDayBeforeReminderIntent);
                break;
            case Appointment.DO_NOT_REMIND:
                // Switching an appointment to no reminders cancels any alarms set earlier for it.
                stopReminder(context, appointment);
        }
    }

    /**
     * Re-creates alarms for every non-archived appointment flagged shouldRemind whose date is not
     * yet past.
     */
    public static void startReminders(Context context) {
        SQLiteDatabase database = null;
        Cursor cursor = null;
        Appointment appointment;
        // SQLite substr with start 0 returns the leading 19 characters, which are parsed as a
        // datetime and compared with local now; sorting uses the same value.
        String query = "SELECT * FROM appointments WHERE archived = 0 AND shouldRemind = 1" +
                " AND strftime('%Y-%m-%d %H:%M:%S',DATETIME(SUBSTR(date,0,20)))" +
                " >= DATETIME('now','localtime')" +
                " ORDER BY DATETIME(SUBSTR(date,0,20))";

        try {
            SQLiteDataSource dataSource = new SQLiteDataSource(context);
            database = dataSource.openWritableDatabase();
            cursor = database.rawQuery(query, null);
            while (cursor.moveToNext()) {
                appointment = new Appointment().getModel(context, cursor);
                // Rows that fail to build a model are skipped, and shouldRemind is checked again
                // on the built model.
                if (appointment != null && appointment.isShouldRemind())
                    AppointmentAlarmReceiver.startReminder(context, appointment);
            }
        } catch (Exception e) {
            // Any exception ends the loop early and is reported to analytics; the finally block
            // still closes the cursor and database.
            e.printStackTrace();
            new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(context, e);
        } finally {
            if (cursor != null)
                cursor.close();
            if (database != null) database.close();
        }
    }

    /**
     * PendingIntent matching ignores extras. This intent therefore matches the alarms built
     * in startReminder, as long as the same actions and request codes are used.
     */
    public static void stopReminder(Context context, Appointment appointment) {
        // The intent carries no uuid extra because extras play no part in PendingIntent matching.
        Intent intent = new Intent(context, AppointmentAlarmReceiver.class);
        intent.setAction(ACTION_ONE_DAY_BEFORE);
        PendingIntent oneDayPendingIntent = PendingIntent.getBroadcast(context, appointment.getId() + OFFSET_ONE_DAY_BEFORE_PID, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        intent.setAction(ACTION_TWO_HOURS_BEFORE);
        PendingIntent twoHoursPendingIntent = PendingIntent.getBroadcast(context, appointment.getId() + OFFSET_TWO_HOURS_BEFORE_PID, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Both kinds are cancelled whatever the remind-by setting is; cancelling an alarm that was
        // never set has no effect.
        alarmManager.cancel(oneDayPendingIntent);
        alarmManager.cancel(twoHoursPendingIntent);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            // The solution type is loaded from preferences first, because the boot path checks it.
            SolutionType.setSolutionType(context, PreferenceManager.getDefaultSharedPreferences(context));
            // Alarms do not survive a device reboot, so on boot completed they are rebuilt from
            // the database, only for the clinical solution.
            if (intent.getAction() != null && intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)) {
                if (SolutionType.isClinical(context))
                    startReminders(context);
            } else {
                NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                Notification notification;

                NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context);
                notificationBuilder.setAutoCancel(true);
                Intent intent2 = new Intent(context, AppointmentsActivity.class);
                intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // The appointment is reloaded by the uuid put in the extra by startReminder.
                Appointment appointment = new Appointment().getModel(context, intent.getStringExtra("appointmentUuid"));
                AppointmentContact contact = new AppointmentContact();
                // The contact is looked up by the appointment's contact uuid and attached, so the
                // notification text and the opened activity both have it.
                contact.setUuid(appointment.getContactUuid());
                contact.getModel(context, "uuid");
                appointment.setContact(contact);
                intent2.putExtra("appointment", appointment);
                // The fixed request code 488 means every reminder shares one PendingIntent, and
                // FLAG_UPDATE_CURRENT gives it the newest appointment extra.
                PendingIntent pendingIntent = PendingIntent.getActivity(context, 488, intent2, PendingIntent.FLAG_UPDATE_CURRENT);
                notificationBuilder.setContentText("You have an appointment with " + contact.getName());
                notificationBuilder.setContentTitle("PrileLix Clinical");
                notificationBuilder.setContentIntent(pendingIntent);
                // Lollipop and later get the flat clinical icon; older versions use the launcher
                // icon.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                    notificationBuilder.setSmallIcon(R.drawable.icon_clinical_flat);
                else
                    notificationBuilder.setSmallIcon(R.mipmap.ic_launcher);
                notificationBuilder.setVibrate(new long[]{500, 500, 500, 500});
                notificationBuilder.setLights(Color.RED, 3000, 3000);

                notification = notificationBuilder.build();

                // The fixed id 195 makes a new reminder replace any earlier one still showing.
                notificationManager.notify(195, notification);

                // Marks the reminder that just fired as used: single reminders become
                // DO_NOT_REMIND, and REMIND_BOTH_TIMES becomes TWO_HOURS_BEFORE so the next firing
                // ends reminders.
                switch (appointment.getRemindBy()) {
                    case Appointment.ONE_DAY_BEFORE:
                    case Appointment.TWO_HOURS_BEFORE:
                        appointment.setRemindBy(Appointment.DO_NOT_REMIND);
                        break;
                    case Appointment.REMIND_BOTH_TIMES:
                        // the day-before reminder has fired, the two-hours one remains
                        appointment.setRemindBy(Appointment.TWO_HOURS_BEFORE);
                        break;
                }
                // The changed setting is saved so a later startReminders run after a reboot does
                // not schedule the used reminder again.
                appointment.persist(context, true);
            }
        } catch (Exception e) {
            // Failures here are only printed; no notification or save is retried.
            e.printStackTrace();
        }
    }
}
