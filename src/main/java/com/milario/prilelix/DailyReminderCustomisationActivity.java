/*
 * Shows the stored daily reminder timings in a list and lets the user change each row's time and
 * on/off state, then saves them and schedules weekly alarms. Edits change the in-memory timings
 * list and raise the madeChanges flag. The set button writes every timing back and calls
 * startCustomDailyReminderNotifications. Both static methods build broadcasts to
 * AskDrinkStatusAlarmReceiver with request code 231 plus the timing id, so cancelDailyReminders
 * reaches the same PendingIntents that the scheduler created. Leaving with unsaved edits brings up
 * a save prompt first.
 */
package com.milario.prilelix;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.milario.prilelix.common.PrileLixProperties;
import com.milario.prilelix.common.CommonActions;
import com.milario.prilelix.common.receivers.AskDrinkStatusAlarmReceiver;
import com.milario.prilelix.models.PreferredDailyReminderTime;
import com.milario.prilelix.utilities.AutoRecyclerViewAdapter;
import com.milario.prilelix.utilities.PopUpHelper;
import com.milario.dryjanuary.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class DailyReminderCustomisationActivity extends Activity
{

    private ImageButton back;
    private Button set;
    private RecyclerView dailyReminders;

    /**
     * Loaded once in onCreate and shared with the adapter, so row edits change these same objects
     * that the set button later persists.
     */
    private List<PreferredDailyReminderTime> timings;

    /**
     * Reassigned on every row bind, so they refer to whichever row was bound last; the click
     * listeners rely on the captured itemAt and position instead.
     */
    private TextView on, off, day, time;

    /**
     * PendingIntent matching ignores extras, so the request code 231 + id together with the
     * receiver class is enough to find each alarm, even though the alarmDay extra is not set here.
     */
    public static void cancelDailyReminders(Context context)
    {
        AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        List<PreferredDailyReminderTime> timings = PreferredDailyReminderTime.getDailyReminderTimings(context);
        Intent intent = new Intent(context, AskDrinkStatusAlarmReceiver.class);
        intent.putExtra("dailyAlarm", true);
        for (PreferredDailyReminderTime timing : timings)
        {
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 231 + timing.getId(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
            manager.cancel(pendingIntent);
        }
    }

    /**
     * Each timing gets its own weekly repeating alarm, or has that alarm cancelled when it is
     * disabled, so the result follows the current enabled flags.
     */
    public static void startCustomDailyReminderNotifications(Context context)
    {
        // first cancel the usual drinking alert, if any
        AskDrinkStatusAlarmReceiver.cancelUsualDrinkingAlert(context);

        AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        List<PreferredDailyReminderTime> timings = PreferredDailyReminderTime.getDailyReminderTimings(context);
        // One Intent is reused for every timing; FLAG_UPDATE_CURRENT copies the alarmDay extra as
        // it stands at each getBroadcast call into that timing's PendingIntent.
        Intent intent = new Intent(context, AskDrinkStatusAlarmReceiver.class);
        intent.putExtra("dailyAlarm", true);
        for (PreferredDailyReminderTime timing : timings)
        {
            intent.putExtra("alarmDay", timing.getDay());
            // The stored time is read in UTC to get its hour and minute, which match how the rows
            // display and store it. For example, a stored 08:30 UTC gives an alarm at 08:30 local
            // time.
            Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"), Locale.getDefault());
            calendar.setTime(timing.getTime());

            // The weekday is set within the current week in local time. A first trigger that
            // falls before the present moment is moved on by one week.
            Calendar now = Calendar.getInstance(Locale.getDefault());
            // A day string that matches no case leaves today's weekday in place.
            switch (timing.getDay())
            {
                case "Monday":
                    now.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
                    break;
                case "Tuesday":
                    now.set(Calendar.DAY_OF_WEEK, Calendar.TUESDAY);
                    break;
                case "Wednesday":
                    now.set(Calendar.DAY_OF_WEEK, Calendar.WEDNESDAY);
                    break;
                case "Thursday":
                    now.set(Calendar.DAY_OF_WEEK, Calendar.THURSDAY);
                    break;
                case "Friday":
                    now.set(Calendar.DAY_OF_WEEK, Calendar.FRIDAY);
                    break;
                case "Saturday":
                    now.set(Calendar.DAY_OF_WEEK, Calendar.SATURDAY);
                    break;
                case "Sunday":
                    now.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
                    break;
            }
            now.set(Calendar.HOUR_OF_DAY, calendar.get(Calendar.HOUR_OF_DAY));
            now.set(Calendar.MINUTE, calendar.get(Calendar.MINUTE));
            now.set(Calendar.SECOND, 0);
            now.set(Calendar.MILLISECOND, 0);
            // For example, a Monday 09:00 reminder set at Monday 10:00 falls in the past, so the
            // first alarm goes off the following Monday.
            if (now.getTimeInMillis() <= System.currentTimeMillis())
                now.add(Calendar.DAY_OF_YEAR, 7);

            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 231 + timing.getId(), intent, PendingIntent.FLAG_UPDATE_CURRENT);

            if (manager != null)
            {
                if (timing.isEnabled())
                {
                    // Inexact repeating lets the system shift delivery; the interval is one week
                    // because each timing stands for one weekday.
                    manager.setInexactRepeating(AlarmManager.RTC_WAKEUP, now.getTimeInMillis(), AlarmManager.INTERVAL_DAY * 7, pendingIntent);
                } else
                    manager.cancel(pendingIntent);
            }
        }
    }

    /**
     * Set by the time picker and the on/off taps; it is never cleared because saving ends the
     * activity.
     */
    boolean madeChanges = false;

    @Override
    public void onBackPressed()
    {
        // Choosing the positive button saves through the set button's handler. Any other choice
        // leaves the screen and drops the edits.
        if (madeChanges)
            PopUpHelper.okCancel(this, "Do you want to save the new settings?", new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialogInterface, int i)
                {
                    if (DialogInterface.BUTTON_POSITIVE == i)
                    {
                        dialogInterface.dismiss();
                        set.performClick();
                    }
                    DailyReminderCustomisationActivity.super.onBackPressed();
                }
            }, false);
        else super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.daily_reminder_dj2);

        back = findViewById(R.id.ib_back);
        set = findViewById(R.id.btn_set);
        dailyReminders = findViewById(R.id.rv_dailyReminders);

        timings = PreferredDailyReminderTime.getDailyReminderTimings(this);

        back.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                onBackPressed();
            }
        });
        set.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Every timing is written back whether or not it changed, and only after that are
                // the alarms rebuilt from storage.
                for (PreferredDailyReminderTime timing : timings)
                {
                    timing.update(DailyReminderCustomisationActivity.this, false);
                }
                startCustomDailyReminderNotifications(DailyReminderCustomisationActivity.this);

                Toast.makeText(DailyReminderCustomisationActivity.this, "Daily reminder timings have been set", Toast.LENGTH_LONG).show();

                finish();
            }
        });
        dailyReminders.setLayoutManager(new LinearLayoutManager(this));
        dailyReminders.setAdapter(new AutoRecyclerViewAdapter(R.layout.daily_reminder_row_dj2, timings, null)
        {
            @Override
            public void afterOnBindViewHolder(final AutoRecyclerViewHolder holder, final int position)
            {
                day = holder.itemView.findViewById(R.id.tv_day);
                time = holder.itemView.findViewById(R.id.tv_time);
                on = holder.itemView.findViewById(R.id.tv_on);
                off = holder.itemView.findViewById(R.id.tv_off);

                final PreferredDailyReminderTime itemAt = (PreferredDailyReminderTime) getItemAt(position);
                day.setText(itemAt.getDay());
                // The display pattern is copied and set to UTC so it shows the same hour and
                // minute that the picker writes into the UTC calendar.
                SimpleDateFormat format = new SimpleDateFormat(PrileLixProperties.timeDispFormat.toPattern(), Locale.getDefault());
                format.setTimeZone(TimeZone.getTimeZone("UTC"));
                time.setText(format.format(itemAt.getTime()));
                if (itemAt.isEnabled())
                {
                    on.setBackgroundResource(R.drawable.left_rounded_fully_yellow);
                    off.setBackgroundResource(R.drawable.right_rounded_fully_gray);
                } else
                {
                    on.setBackgroundResource(R.drawable.left_rounded_fully_gray);
                    off.setBackgroundResource(R.drawable.right_rounded_fully_yellow);
                }

                time.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        // The calendar is made in UTC so the picker's hour and minute are stored
                        // without a local offset, keeping them in line with the scheduler's UTC
                        // read.
                        final Calendar instance = Calendar.getInstance(TimeZone.getTimeZone("UTC"), Locale.getDefault());
                        instance.setTime(itemAt.getTime());
                        new TimePickerDialog(DailyReminderCustomisationActivity.this, new TimePickerDialog.OnTimeSetListener()
                        {
                            @Override
                            public void onTimeSet(TimePicker timePicker, int hour, int min)
                            {
                                instance.set(Calendar.HOUR_OF_DAY, hour);
                                instance.set(Calendar.MINUTE, min);
                                instance.set(Calendar.SECOND, 0);
                                instance.set(Calendar.MILLISECOND, 0);
                                itemAt.setTime(instance.getTime());
                                // Rebinding the row refreshes its time text and on/off backgrounds
                                // from itemAt.
                                notifyItemChanged(position);
                                madeChanges = true;
                            }
                        }, instance.get(Calendar.HOUR_OF_DAY), instance.get(Calendar.MINUTE), false).show();
                    }
                });
                on.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        itemAt.setEnabled(true);
                        notifyItemChanged(position);
                        madeChanges = true;
                    }
                });
                off.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        itemAt.setEnabled(false);
                        notifyItemChanged(position);
                        madeChanges = true;
                    }
                });
            }
        });
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        CommonActions.setFullScreen(this);
    }
}
