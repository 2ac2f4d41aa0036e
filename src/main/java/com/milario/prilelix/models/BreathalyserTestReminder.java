/*
 * Stores one daily breath-test reminder in the breathalyser_test_reminders table and keeps its
 * alarm in step with the stored row. checkAndStartDefaultAlarm seeds a 21:00 reminder when no
 * unarchived row is found. persist picks insert or update by uuid, then starts or stops the alarm
 * through BreathalyserTestReminderAlarmReceiver. insert, update and toJSONObject shift the time
 * forward by the device's current zone offset and format it in UTC. getModel(Context, Cursor)
 * parses that text as UTC and shifts it back, so the stored text reads as the local clock time.
 */
package com.milario.prilelix.models;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.milario.prilelix.common.PrileLixProperties;
import com.milario.prilelix.common.receivers.BreathalyserTestReminderAlarmReceiver;
import com.milario.prilelix.database.SQLiteDataSource;
import com.milario.prilelix.utilities.GoogleAnalyticsTracking;
import com.milario.prilelix.utilities.ReflectionUtils;
import com.milario.prilelix.utilities.functions.CurrentStatus;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class BreathalyserTestReminder extends Bean<BreathalyserTestReminder> {
	private static final long serialVersionUID = -5360633037678695184L;
	/**
	 * insertFields and updateFields refer to this same array, so inserts and updates both name
	 * exactly these two columns.
	 */
	private static String[] fields = { "time", "shouldRemind" };
	private static String[] insertFields = fields;
	private static String[] updateFields = insertFields;
	private int id;
	private Date time;
	private boolean shouldRemind;

	public BreathalyserTestReminder() {
		// Binds the model to the breathalyser_test_reminders table; the numeric argument is passed
		// on to Bean as it stands.
		super(40, "breathalyser_test_reminders",
				fields, insertFields, updateFields);
	}

	/**
	 * Checks if there is any active reminder record. If none is available (or
	 * the check fails), creates and persists a default reminder set for 21:00
	 * today.
	 * 
	 * @param context
	 *            : application context
	 */
	public static BreathalyserTestReminder checkAndStartDefaultAlarm(
			Context context) {
		BreathalyserTestReminder model = null;
		SQLiteDatabase db = null;
		boolean doInsert = false;
		Cursor cursor = null;
		try {

			// verifies if a record is available
			SQLiteDataSource datasource = new SQLiteDataSource(context);
			db = datasource.openWritableDatabase();
			cursor = db
					.rawQuery(
							"SELECT * FROM breathalyser_test_reminders WHERE archived = 0 LIMIT 1",
							null);
			// An empty cursor means there is no unarchived reminder, so a default one is needed.
			if (cursor.getCount() < 1) {
				doInsert = true;
			}

		} catch (Exception e) {
			// A failed query is handled like an empty table, so a default reminder is still
			// created after the error is reported.
			doInsert = true;

			GoogleAnalyticsTracking objGAv2 = new GoogleAnalyticsTracking();
			objGAv2.googleAnalyticsExceptionHandling(context, e);

		} finally {
			// The cursor and connection are released here, before any persist call opens its own
			// connection.
			if (cursor != null) {
				cursor.close();
			}
			if (db != null) {
				db.close();
			}
		}
		// if no records exists then sets and starts the global alarm
		if (doInsert) {
			model = new BreathalyserTestReminder();
			// Global settings

			Calendar calendarNow = Calendar.getInstance();
			// Only the time of day is set and today's date is kept, so the default is stored as
			// today at 21:00 even if that moment has passed.
			calendarNow.set(Calendar.HOUR_OF_DAY, 21);
			calendarNow.set(Calendar.MINUTE, 00);
			calendarNow.set(Calendar.SECOND, 00);
			model.setTime(calendarNow.getTime());
			model.setShouldRemind(true);
			// The uuid must be set before persist, because persist calls exists with it to choose
			// between insert and update.
			model.setUuid(CurrentStatus.generateUuid(context));

			// add to local db with false sync status
			model.persist(context, false);

		}
		// Null is returned whenever an active reminder already exists or no insert was attempted.
		return model;
	}

	@Override
	public int delete(Context context) {
		// cancel this reminder
		BreathalyserTestReminderAlarmReceiver.stopReminder(context, this);
		return super.delete(context);
	}

	@Override
	public int getId() {
		return this.id;
	}

	@Override
	public BreathalyserTestReminder getModel(Context context, Cursor cursor) {
		String time = cursor.getString(cursor.getColumnIndex("time"));
		SimpleDateFormat sdf = PrileLixProperties.dateFormat;
		// The formatter is the shared PrileLixProperties.dateFormat, so this sets its zone to UTC
		// for every later user of that field as well.
		sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
		BreathalyserTestReminder model = super.getModel(context, cursor);
		Calendar c = Calendar.getInstance();
		TimeZone tz = c.getTimeZone();
		int offset = tz.getOffset(c.getTimeInMillis());
		try {
			c.setTime(sdf.parse(time));
			// Undoes the shift from insert: in a UTC+2 zone, stored text 21:00 parses as 21:00
			// UTC, and subtracting 2 hours gives 19:00 UTC, which is 21:00 local.
			c.add(Calendar.MILLISECOND, -offset);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		model.setTime(c.getTime());
		return model;
	}

	public Date getTime() {
		return this.time;
	}

	/**
	 * Inserts the {@link BreathalyserTestReminder} model into the database,
	 * storing its time shifted by the local time zone offset.
	 */
	@Override
	@Deprecated
	public int insert(Context context, boolean shouldSync) {

		int result = 0;
		SQLiteDatabase db = null;

		try {
			SQLiteDataSource datasource = new SQLiteDataSource(context);
			db = datasource.openWritableDatabase();

			ContentValues values = new ContentValues();
			values.put("shouldRemind", isShouldRemind());
			SimpleDateFormat sdf = PrileLixProperties.dateFormat;
			sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
			Calendar c = Calendar.getInstance();
			TimeZone tz = c.getTimeZone();
			// The offset is taken for the current moment, not for the stored date.
			int offset = tz.getOffset(c.getTimeInMillis());
			c.setTime(getTime());
			c.setTimeZone(TimeZone.getTimeZone("UTC"));
			// Adding the offset makes the UTC text show local clock time: 21:00 local in UTC+2 is
			// 19:00 UTC, plus 2 hours gives 21:00 in the text.
			c.add(Calendar.MILLISECOND, offset);
			values.put("time", sdf.format(c.getTime()));
			values.put("shouldSync", shouldSync);
			values.put("uuid", getUuid());
			values.put("archived", isArchived());
			try {
				values.put("createdDate", sdf.format(new Date()));
				values.put("updatedDate", sdf.format(getUpdatedDate()));
			} catch (Exception e) {
				e.printStackTrace();
			}

			// SQLiteDatabase.insert returns the new row id, or -1 on failure, and that value is
			// stored as this model's id.
			result = (int) db.insert(getTableName(), null, values);
			setId(result);

			// Sync runs only after the local row is written, so it sends the stored state.
			if (shouldSync) {
				syncToPlatform(context, BeanModel.OperationType.INSERT);
			}

		} catch (Exception e) {
			e.printStackTrace();

			GoogleAnalyticsTracking objGAv2 = new GoogleAnalyticsTracking();
			objGAv2.googleAnalyticsExceptionHandling(context, e);
		} finally {
			if (db != null) {
				db.close();
			}
		}
		return result;
	}

	/**
	 * @return the shouldRemind
	 */
	public boolean isShouldRemind() {
		return this.shouldRemind;
	}

	@Override
	public int persist(Context context, boolean isCascading) {
		// Rows are matched by uuid, the same key update() uses. The alarm changes after the
		// write, so a new row arms with its own id.
		int result = exists(context, this.getUuid()) ? update(context, isCascading) : insert(context, isCascading);
		if (isShouldRemind()) {
			BreathalyserTestReminderAlarmReceiver.startReminder(context, this);
		} else {
			BreathalyserTestReminderAlarmReceiver.stopReminder(context, this);
		}
		return result;
	}

	@Override
	public void setId(int id) {
		this.id = id;
	}

	/**
	 * @param shouldRemind
	 *            the shouldRemind to set
	 */
	public void setShouldRemind(boolean shouldRemind) {
		this.shouldRemind = shouldRemind;
	}

	public void setTime(Date time) {
		this.time = time;
	}

	@Override
	public JSONObject toJSONObject() {
		JSONObject json = new JSONObject();
		try {

			SimpleDateFormat sdf = PrileLixProperties.dateFormat;
			sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
			Calendar c = Calendar.getInstance();
			TimeZone tz = c.getTimeZone();
			int offset = tz.getOffset(c.getTimeInMillis());
			c.setTime(getTime());
			// The JSON time uses the same forward shift as the database row, so the platform
			// receives the same local clock text.
			c.add(Calendar.MILLISECOND,offset);
			json.put("time", sdf.format(c.getTime()));

			json.put("shouldRemind", isShouldRemind());
			json.put("uuid", getUuid());
			try {
				json.put("createdDate", sdf.format(getCreatedDate()));
				json.put("updatedDate", sdf.format(getUpdatedDate()));
			} catch (Exception e) {
				e.printStackTrace();
			}
			json.put("archived", isArchived());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

	@Override
	@Deprecated
	public int update(Context context, boolean shouldSync) {
		int result = 0;
		SQLiteDatabase db = null;
		try {
			SQLiteDataSource datasource = new SQLiteDataSource(context);
			db = datasource.openWritableDatabase();

			// Reflection first fills the update fields, and the lines after it replace
			// shouldRemind and time with explicit values, so time is written in the shifted UTC
			// form.
			ContentValues values = ReflectionUtils.fillContentValues(
					getUpdateFields(), this);

			values.put("shouldRemind", isShouldRemind());
			SimpleDateFormat sdf = PrileLixProperties.dateFormat;
			sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
			Calendar c = Calendar.getInstance();
			TimeZone tz = c.getTimeZone();
			int offset = tz.getOffset(c.getTimeInMillis());
			c.setTime(getTime());
			c.setTimeZone(TimeZone.getTimeZone("UTC"));
			c.add(Calendar.MILLISECOND, offset);
			values.put("time", sdf.format(c.getTime()));

			values.put("updatedDate", sdf.format(new Date()));
			values.put("shouldSync", shouldSync);
			values.put("archived", isArchived());

			// Rows are matched by uuid, not by id. The result is the number of rows changed, which
			// is 0 when no row has this uuid.
			result = db.update(getTableName(), values, "uuid = ?",
					new String[] { getUuid() });
			if (shouldSync)
				syncToPlatform(context, BeanModel.OperationType.UPDATE);

		} catch (Exception e) {
			e.printStackTrace();

			GoogleAnalyticsTracking objGAv2 = new GoogleAnalyticsTracking();
			objGAv2.googleAnalyticsExceptionHandling(context, e);
		} finally {
			if (db != null) {
				db.close();
			}
		}
		return result;
	}
}
