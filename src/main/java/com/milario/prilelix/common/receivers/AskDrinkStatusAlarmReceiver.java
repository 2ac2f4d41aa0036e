/*
 * Handles the daily "did you drink" alarms and the boot broadcast that restarts them. On boot it
 * reloads the current user and restarts the reminders that fit the active solution type. On an
 * alarm it reads yesterday's drink-day value: for values other than -1 and 2 it asks about sleep
 * and mood unless those are already recorded; for -1 or 2 it builds a notification with yes/no
 * buttons whose labels are picked at random. That drink question is shown only if the alarm's day
 * rules match today, and a weekday alarm arriving on a weekend instead schedules the weekend
 * alarm. Every notification here uses id 817, so each one replaces the last.
 */
package com.milario.prilelix.common.receivers;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.preference.PreferenceManager;
import android.widget.RemoteViews;

import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationCompat;

import com.milario.prilelix.ACHomeActivity;
import com.milario.prilelix.DailyReminderCustomisationActivity;
import com.milario.prilelix.DrinkDaysCalendarActivity;
import com.milario.prilelix.LoginActivity;
import com.milario.prilelix.models.DrinkFreeDay;
import com.milario.prilelix.models.UserSleepAndMoodModel;
import com.milario.prilelix.utilities.SolutionType;
import com.milario.prilelix.utilities.functions.MeSession;
import com.milario.dryjanuary.R;

import java.util.Calendar;
import java.util.Locale;
import java.util.Random;

public class AskDrinkStatusAlarmReceiver extends BroadcastReceiver {

    /**
     * Request codes for the weekday and weekend alarms; cancelUsualDrinkingAlert depends on them
     * matching the codes used when scheduling.
     */
    public static final int WEEKDAY_ALARM_PID = 816;
    public static final int WEEKEND_ALARM_PID = 346;
    public final static int DAILY_CUSTOMISED_REMINDER_PID_OFFSET = 231;
    /**
     * Created at the start of each onReceive on Android O and later and registered before any
     * notify call; stays null on older versions.
     */
    private NotificationChannel notificationChannel;

    /**
     * The intents carry no action, and extras do not count in matching, so they match alarms built
     * the same way, such as the one set by setWeekendAlarm.
     */
    public static void cancelUsualDrinkingAlert(Context context) {
        Intent alarmIntent = new Intent(context, AskDrinkStatusAlarmReceiver.class);
        PendingIntent weekDayAlarm = PendingIntent.getBroadcast(context, WEEKDAY_ALARM_PID, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        PendingIntent weekendAlarm = PendingIntent.getBroadcast(context, WEEKEND_ALARM_PID, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(weekDayAlarm);
        alarmManager.cancel(weekendAlarm);
    }

    /**
     * False only for Saturday and Sunday.
     */
    private boolean isWeekDay(Calendar calendar) {
        return !(calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY || calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY);
    }

    @SuppressLint("NewApi")
    private void setWeekendAlarm(Context context, Calendar calendar) {
        int ALARM_HOURS = 10;
        int ALARM_MIN = 0;
        // HOUR_OF_DAY is set to 10 and MINUTE to 0 on the calendar passed in. Any other fields keep
        // their current values.
        calendar.set(Calendar.HOUR_OF_DAY, ALARM_HOURS);
        calendar.set(Calendar.MINUTE, ALARM_MIN);
        Intent alarmIntent = new Intent(context, AskDrinkStatusAlarmReceiver.class);
        // weekdayAlarm false makes onReceive treat this as the weekend alarm, so on a weekend it
        // shows the notification.
        alarmIntent.putExtra("weekdayAlarm", false);
        alarmIntent.putExtra("calendar", calendar);
        PendingIntent weekendAlarm = PendingIntent.getBroadcast(context, WEEKEND_ALARM_PID, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Below KitKat set is already exact; KitKat to Lollipop use setExact; Marshmallow and
        // later use setExactAndAllowWhileIdle so the alarm can fire in Doze.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT)
            alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), weekendAlarm);
        else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), weekendAlarm);
        else
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), weekendAlarm);
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            // The channel id "default" must equal the id given to the builders below.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                notificationChannel = new NotificationChannel("default",
                        "Dry Days", NotificationManager.IMPORTANCE_HIGH);

            SolutionType.setSolutionType(context, PreferenceManager.getDefaultSharedPreferences(context));
            if (intent.getAction() != null && intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)) {
                // The current user is loaded before choosing which reminders to restart.
                MeSession.checkNGetCurrentUser(context);
                // Dry January restarts the custom daily reminders, iGoDry restarts the usual
                // weekday/weekend alerts, and any other solution restarts nothing.
                if (SolutionType.isDryJanuary())
                    DailyReminderCustomisationActivity.startCustomDailyReminderNotifications(context);
                else if (SolutionType.isiGoDry())
                    LoginActivity.startUsualDrinkingAlert(context, PreferenceManager.getDefaultSharedPreferences(context));
            } else {
                Calendar calendar = Calendar.getInstance(Locale.getDefault());
                // The checks are for yesterday, e.g. an alarm on the 5th looks at the 4th.
                calendar.add(Calendar.DATE, -1);
                int drinkDayType = DrinkDaysCalendarActivity.getDrinkDayForDate(context, calendar.getTime());

                // Values other than -1 and 2 lead to the sleep and mood question; -1 and 2 lead to
                // the drink question in the else branch.
                if (drinkDayType != -1 && drinkDayType != 2) {
                    // ask about sleep and mood unless already recorded for yesterday
                    boolean userSleepAndMoodExists = UserSleepAndMoodModel.getUserSleepAndMoodForDate(context, calendar.getTime());
                    // Nothing is shown if sleep and mood are already stored for yesterday.
                    if (!userSleepAndMoodExists) {
                        SolutionType.setSolutionType(context, PreferenceManager.getDefaultSharedPreferences(context));

                        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                        // Creating a channel whose id already exists does not add a second
                        // channel, so doing it on every alarm is harmless.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                            notificationManager.createNotificationChannel(notificationChannel);

                        Notification notification;
                        RemoteViews notificationView = new RemoteViews(context.getPackageName(), R.layout.user_sleep_n_mood_notification);
                        Intent intent2 = new Intent(context, ACHomeActivity.class);
                        intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        // Each PendingIntent here has its own request code (214, 436, 213, 434,
                        // 435), so FLAG_UPDATE_CURRENT does not overwrite one intent's extras with
                        // another's.
                        PendingIntent pendingIntent = PendingIntent.getActivity(context, 214, intent2, PendingIntent.FLAG_UPDATE_CURRENT);

                        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, "default");
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                            notificationBuilder.setSmallIcon(SolutionType.isDryJanuary(context) ? R.drawable.dryjanuary_notification_icon : R.drawable.igd_notification_icon);
                        else
                            notificationBuilder.setSmallIcon(R.mipmap.ic_launcher);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                            notificationBuilder.setChannelId("default");
                        notificationBuilder.setContentTitle(SolutionType.isDryJanuary(context) ? "Dry January" : "iGoDry");
                        notificationBuilder.setAutoCancel(true);
                        notificationBuilder.setContentIntent(pendingIntent);
                        notificationBuilder.setContent(notificationView);
                        notificationBuilder.setVibrate(new long[]{500, 500});
                        notificationBuilder.setLights(Color.GRAY, 3000, 3000);

                        Intent homeScreenIntent = new Intent(context, ACHomeActivity.class);
                        homeScreenIntent.putExtra("sleepAndMoodFromNotification", true);
                        // The did_drink extra is copied only for DID_NOT_DRINK or DID_DRINK; any
                        // other value leaves it out.
                        if (drinkDayType == DrinkFreeDay.DID_NOT_DRINK)
                            homeScreenIntent.putExtra("did_drink", DrinkFreeDay.DID_NOT_DRINK);
                        else if (drinkDayType == DrinkFreeDay.DID_DRINK)
                            homeScreenIntent.putExtra("did_drink", DrinkFreeDay.DID_DRINK);
                        PendingIntent homeScreenIntentPendingIntent = PendingIntent.getActivity(context, 436, homeScreenIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                        notificationView.setTextViewText(R.id.usm_text, "Hey, How did you sleep last night?");
                        notificationView.setOnClickPendingIntent(R.id.usm_text, homeScreenIntentPendingIntent);
                        notificationView.setOnClickPendingIntent(R.id.LinearLayout1, homeScreenIntentPendingIntent);

                        notification = notificationBuilder.build();
                        // The same custom layout is set as the expanded view after build, on Jelly
                        // Bean and later.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                            notification.bigContentView = notificationView;
                        notificationManager.notify(817, notification);
                    }
                } else {
                    SolutionType.setSolutionType(context, PreferenceManager.getDefaultSharedPreferences(context));

                    NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                        notificationManager.createNotificationChannel(notificationChannel);

                    Notification notification;
                    RemoteViews notificationView = new RemoteViews(context.getPackageName(), R.layout.drink_free_day_notification);
                    Intent intent2 = new Intent(context, ACHomeActivity.class);
                    intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent2.putExtra("AskIfDrank", true);
                    PendingIntent pendingIntent = PendingIntent.getActivity(context, 213, intent2, PendingIntent.FLAG_UPDATE_CURRENT);

                    NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, "default");
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                        notificationBuilder.setSmallIcon(SolutionType.isDryJanuary(context) ? R.drawable.dryjanuary_notification_icon : R.drawable.igd_notification_icon);
                    else
                        notificationBuilder.setSmallIcon(R.mipmap.ic_launcher);
                    notificationBuilder.setContentTitle(SolutionType.isDryJanuary(context) ? "Dry January" : "iGoDry");
                    notificationBuilder.setAutoCancel(true);
                    notificationBuilder.setContentIntent(pendingIntent);
                    notificationBuilder.setContent(notificationView);
                    notificationBuilder.setVibrate(new long[]{500, 500});
                    notificationBuilder.setLights(Color.GRAY, 3000, 3000);

                    // The yes and no intents differ only in extras, so they need distinct request
                    // codes 434 and 435; with one shared code the second would replace the first's
                    // extras and both buttons would send DID_DRINK.
                    Intent didDrinkIntent = new Intent(context, ACHomeActivity.class);
                    didDrinkIntent.putExtra("didDrinkFromNotification", true);
                    didDrinkIntent.putExtra("did_drink", DrinkFreeDay.DID_NOT_DRINK);
                    PendingIntent stayedDryPendingIntent = PendingIntent.getActivity(context, 434, didDrinkIntent, PendingIntent.FLAG_UPDATE_CURRENT);

                    didDrinkIntent = new Intent(context, ACHomeActivity.class);
                    didDrinkIntent.putExtra("didDrinkFromNotification", true);
                    didDrinkIntent.putExtra("did_drink", DrinkFreeDay.DID_DRINK);
                    PendingIntent drankPendingIntent = PendingIntent.getActivity(context, 435, didDrinkIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                    String message;
                    notificationView.setTextViewText(R.id.textView1, "Hey, just wanted to ask. Did you stay dry yesterday?");
                    notificationView.setOnClickPendingIntent(R.id.btn_yes, stayedDryPendingIntent);
                    notificationView.setOnClickPendingIntent(R.id.btn_no, drankPendingIntent);
                    // Each button label is drawn at random from its string array; an empty array
                    // would make nextInt throw, the catch below would take it, and no notification
                    // would be shown.
                    String[] messageList = context.getResources().getStringArray(R.array.DID_NOT_DRINK);
                    Random random = new Random();
                    message = messageList[random.nextInt(messageList.length)];
                    messageList = context.getResources().getStringArray(R.array.DID_DRINK);
                    String message2 = messageList[random.nextInt(messageList.length)];
                    notificationView.setTextViewText(R.id.btn_yes, message);
                    notificationView.setTextViewText(R.id.btn_no, message2);
                    notification = notificationBuilder.build();
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                        notification.bigContentView = notificationView;

                    // A daily alarm notifies only when today's long day name in the default locale
                    // equals alarmDay, ignoring case, e.g. "Monday" and "monday"; a missing
                    // alarmDay never matches.
                    if (intent.hasExtra("dailyAlarm") && intent.getBooleanExtra("dailyAlarm", false)) {
                        Calendar calendar1 = Calendar.getInstance(Locale.getDefault());
                        String currentDay = calendar1.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, Locale.getDefault());
                        String alaramDay = intent.getStringExtra("alarmDay");
                        if (currentDay.equalsIgnoreCase(alaramDay))
                            notificationManager.notify(817, notification);
                    } else {
                        // weekdayAlarm defaults to true when absent. A weekday alarm on a weekday,
                        // or a weekend alarm on a weekend, notifies; a weekday alarm on a weekend
                        // sets the weekend alarm for today at 10:00; a weekend alarm on a weekday
                        // does nothing.
                        boolean weekDay = intent.getBooleanExtra("weekdayAlarm", true);
                        Calendar cal = Calendar.getInstance(Locale.getDefault());
                        if ((weekDay && isWeekDay(cal)) || (!weekDay && !isWeekDay(cal)))
                            notificationManager.notify(817, notification);
                        else if (weekDay && !isWeekDay(cal))
                            setWeekendAlarm(context, cal);
                    }
                }
            }
        } catch (Exception e) {
            // Errors are only printed, so a failed alarm posts nothing and is not rescheduled
            // here.
            e.printStackTrace();
        }
    }
}
