/*
 * Schedules, cancels and handles daily breathalyser-test reminder alarms, and rebuilds them after
 * a device reboot. Active reminders are read from the breathalyser_test_reminders table.
 * startReminders arms one AlarmManager alarm per reminder through startReminder, and stopReminder
 * cancels one by rebuilding the same PendingIntent. When an alarm fires, onReceive posts a
 * notification with a randomly picked message that opens the breathalyser screen; the boot
 * broadcast instead re-arms all alarms. Both paths in onReceive do nothing unless
 * SolutionType.isClinical is true.
 */
package com.milario.prilelix.common.receivers;

import android.app.AlarmManager;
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

import com.milario.prilelix.database.SQLiteDataSource;
import com.milario.prilelix.models.BreathalyserTestReminder;
import com.milario.prilelix.pam.activity.BreathalyzerActivitySquareWave;
import com.milario.prilelix.utilities.GoogleAnalyticsTracking;
import com.milario.prilelix.utilities.SolutionType;
import com.milario.dryjanuary.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Random;

public class BreathalyserTestReminderAlarmReceiver extends BroadcastReceiver {

    /**
     * Added to a reminder's id to form its PendingIntent request code, so each reminder gets its
     * own alarm; for example id 5 gives request code 134. startReminder and stopReminder must use
     * the same sum, or the cancel will not match the alarm.
     */
    public static final int
            OFFSET_DAILY_PID = 129;

    /**
     * Pool of notification texts; onReceive picks one uniformly at random, index 0 to 2 for the
     * three entries added below.
     */
    private static List<String> notificationMessages = new ArrayList<>();

    static {
        notificationMessages.clear();
        notificationMessages.add("Hi.. Could you check your breath alcohol today? Just use the breathalyser - plug and blow.");
        notificationMessages.add("Why not try the breathalyzer today?");
        notificationMessages.add("Its plug and blow time!!  Lets see what your breath alcohol is doing today");
    }

    /**
     * Re-saves every active reminder (not archived, reminding on) through persist(context, true),
     * and falls back to the default alarm when none are active. Exceptions are printed and
     * reported to analytics, not rethrown.
     */
    public static void rescheduleReminders(Context context) {
        SQLiteDatabase database = null;
        Cursor activeRemindersCursor = null;
        try {
            database = new SQLiteDataSource(context).openWritableDatabase();
            activeRemindersCursor =
                    database.rawQuery("SELECT * FROM breathalyser_test_reminders WHERE archived = 0 AND shouldRemind = 1", null);
            if (activeRemindersCursor.getCount() > 0) {
                while (activeRemindersCursor.moveToNext()) {
                    BreathalyserTestReminder breathalyserTestReminderObject = new BreathalyserTestReminder();
                    breathalyserTestReminderObject = breathalyserTestReminderObject.getModel(context, activeRemindersCursor);
                    breathalyserTestReminderObject.persist(context, true);
                }

            } else {
                BreathalyserTestReminder.checkAndStartDefaultAlarm(context);
                // The early return still runs the finally block, so the cursor and database are
                // closed.
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
            new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(context, e);
        } finally {
            if (activeRemindersCursor != null) activeRemindersCursor.close();
            if (database != null) database.close();
        }
    }

    /**
     * Arms a daily repeating RTC_WAKEUP alarm at the reminder's hour and minute, ignoring the date
     * part of getTime; seconds and milliseconds are zeroed so it starts on the minute. Example: a
     * reminder at 08:30 when it is now 10:00 gives 08:30 today, which has passed, so the first
     * firing is 08:30 tomorrow and then every 24 hours.
     */
    public static void startReminder(Context context, BreathalyserTestReminder testReminder) {
        Intent intent = new Intent(context, BreathalyserTestReminderAlarmReceiver.class);
        AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Calendar firstOccurrence = Calendar.getInstance();

        Calendar testTime = Calendar.getInstance();
        testTime.setTime(testReminder.getTime());

        firstOccurrence.set(Calendar.HOUR_OF_DAY, testTime.get(Calendar.HOUR_OF_DAY));
        firstOccurrence.set(Calendar.MINUTE, testTime.get(Calendar.MINUTE));
        firstOccurrence.set(Calendar.SECOND, 0);
        firstOccurrence.set(Calendar.MILLISECOND, 0);

        // FLAG_UPDATE_CURRENT reuses any PendingIntent with this request code, so calling again
        // for the same reminder replaces its alarm rather than adding a second one.
        PendingIntent alarmIntent = PendingIntent.getBroadcast(context, testReminder.getId() + OFFSET_DAILY_PID, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        long occurrenceTime = firstOccurrence.getTimeInMillis();
        long interval = AlarmManager.INTERVAL_DAY;
        // A time already passed today fires first tomorrow
        if (firstOccurrence.before(Calendar.getInstance())) {
            occurrenceTime += AlarmManager.INTERVAL_DAY;
        }
        manager.setRepeating(AlarmManager.RTC_WAKEUP, occurrenceTime, interval, alarmIntent);
    }

    /**
     * Arms alarms for all active reminders directly, skipping any that getModel returns as null or
     * whose shouldRemind is off. With no active rows it starts the default alarm instead.
     */
    public static void startReminders(Context context) {
        SQLiteDatabase database = null;
        Cursor activeRemindersCursor = null;
        try {
            database = new SQLiteDataSource(context).openWritableDatabase();
            activeRemindersCursor =
                    database.rawQuery("SELECT * FROM breathalyser_test_reminders WHERE archived = 0 AND shouldRemind = 1", null);
            if (activeRemindersCursor.getCount() > 0) {
                while (activeRemindersCursor.moveToNext()) {
                    BreathalyserTestReminder breathalyserTestReminderObject = new BreathalyserTestReminder();
                    breathalyserTestReminderObject = breathalyserTestReminderObject.getModel(context, activeRemindersCursor);
                    if (breathalyserTestReminderObject != null && breathalyserTestReminderObject.isShouldRemind())
                        BreathalyserTestReminderAlarmReceiver.startReminder(context, breathalyserTestReminderObject);
                }
            } else {
                BreathalyserTestReminder.checkAndStartDefaultAlarm(context);
            }
        } catch (Exception e) {
            e.printStackTrace();
            new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(context, e);
        } finally {
            if (activeRemindersCursor != null) activeRemindersCursor.close();
            if (database != null) database.close();
        }
    }

    /**
     * The cancel only takes effect if this PendingIntent matches the one from startReminder: same
     * receiver class and request code id + OFFSET_DAILY_PID.
     */
    public static void stopReminder(Context context, BreathalyserTestReminder reminder) {
        Intent intent = new Intent(context, BreathalyserTestReminderAlarmReceiver.class);
        PendingIntent mainIntent = PendingIntent.getBroadcast(context, reminder.getId() + OFFSET_DAILY_PID, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).cancel(mainIntent);
    }

    /**
     * Handles two inputs: the boot broadcast, which re-arms alarms, and any other intent, which is
     * treated as a fired reminder and posts a notification. Outside the clinical solution type
     * both paths do nothing, and any exception is printed and swallowed.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            if (intent.getAction() != null && intent.getAction().equals("android.intent.action.BOOT_COMPLETED")) {
                if (SolutionType.isClinical(context)) {
                    startReminders(context);
                }
            } else {
                if (!SolutionType.isClinical(context)) return;
                SolutionType.setSolutionType(context, PreferenceManager.getDefaultSharedPreferences(context));
                NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
                builder.setAutoCancel(true);
                Intent activityIntent = new Intent(context, BreathalyzerActivitySquareWave.class);
                activityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // Tapping the notification opens the breathalyser activity in a new task. The
                // fixed request code 531 means every notification reuses and updates one
                // PendingIntent.
                PendingIntent pendingIntent = PendingIntent.getActivity(context, 531, activityIntent, PendingIntent.FLAG_UPDATE_CURRENT);

                builder.setContentText(notificationMessages.get(new Random().nextInt(notificationMessages.size())));
                builder.setContentTitle("PrileLix Clinical");
                builder.setContentIntent(pendingIntent);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    builder.setSmallIcon(R.drawable.icon_clinical_flat);
                } else {
                    builder.setSmallIcon(R.mipmap.ic_launcher);
                }
                // The vibration pattern alternates off and on times in milliseconds, starting with
                // a 500 ms delay. The LED flashes red 3 s on, 3 s off.
                builder.setVibrate(new long[]{500, 500, 500, 500});
                builder.setLights(Color.RED, 3000, 3000);
                // The fixed id 103 makes each new reminder replace the previous notification
                // instead of stacking.
                notificationManager.notify(103, builder.build());
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }
}
