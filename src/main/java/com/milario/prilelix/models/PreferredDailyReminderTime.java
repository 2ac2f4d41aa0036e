/*
 * Models the preferred reminder time for one day, stored as a row of the
 * preferred_daily_reminder_timings table through the Bean base class, which receives the table
 * name and the field lists in the constructor. getDailyReminderTimings reads every row into
 * instances, and equality compares the day alone.
 */
package com.milario.prilelix.models;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.milario.prilelix.database.SQLiteDataSource;
import com.milario.prilelix.utilities.GoogleAnalyticsTracking;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class PreferredDailyReminderTime extends Bean<PreferredDailyReminderTime> {


	private static final long serialVersionUID = -5360633037678695184L;

    private static String[] fields = { "day", "time", "enabled" };
    /**
     * No insert fields are declared, while the update list holds time and enabled but not day.
     */
    private static String[] insertFields = {};
    private static String[] updateFields = { "time", "enabled" };

	private String day;

    private Date time;

    private boolean enabled;


    public PreferredDailyReminderTime() {
		super("preferred_daily_reminder_timings", fields, insertFields, updateFields);
	}

    /**
     * Get All Reminder Timings
     *
     */
    public static List<PreferredDailyReminderTime> getDailyReminderTimings(Context ctx) {
        // Reads every row with no filter or ordering and builds one instance per row through
        // Bean's getModel. Any exception is reported to analytics and the rows read so far are
        // returned, which may be an empty list. In finally, the cursor is closed before the
        // database.
        List<PreferredDailyReminderTime> timings = new ArrayList<>();
        SQLiteDatabase database = null;
        Cursor cursor = null;
        try {
            database = new SQLiteDataSource(ctx).openWritableDatabase();
            String query = "SELECT * FROM preferred_daily_reminder_timings";
            cursor = database.rawQuery(query, null);
            while (cursor.moveToNext()) {
                PreferredDailyReminderTime preferredDailyReminderTime = new PreferredDailyReminderTime().getModel(ctx, cursor);
                timings.add(preferredDailyReminderTime);
            }
        } catch (Exception e) {
            new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(ctx, e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (database != null) {
                database.close();
            }
        }
        return timings;
    }


    /**
     * Two timings are equal when their days match, whatever their time or enabled state, e.g. a
     * Monday entry at 08:00 equals a Monday entry at 21:00.
     */
    @Override
    public boolean equals(Object object) {
        PreferredDailyReminderTime other = (PreferredDailyReminderTime) object;
        return (this.getDay().equals(other.getDay()));
    }

    public String getDay() {
        return day;
    }

    public Date getTime() {
        return time;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setDay(String day) {
        this.day = day;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setTime(Date time) {
        this.time = time;
    }
}
