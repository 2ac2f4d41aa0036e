/*
 * Stores and reads a user's preferred craving times in the local SQLite table
 * preferred_craving_time, one row per week day and time value, and queues changes for platform
 * sync. Each method builds its own SQLiteDataSource, runs one query or write, and closes the
 * cursor and database in finally, so no connection is kept between calls. SQLite and IO failures
 * go to GoogleAnalyticsTracking, and the method then returns its default: 0, -1, an empty list or
 * an empty model. The plain insert and delete methods also add a PlatformSyncModel entry through
 * PlatformSyncBL, while the methods named ...Sync write the table without queuing anything.
 */
package com.milario.prilelix.personalpreferences.bl;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.milario.prilelix.common.PrileLixProperties;
import com.milario.prilelix.database.SQLiteDataSource;
import com.milario.prilelix.personalpreferences.model.PreferredDrinkingDaysModel;
import com.milario.prilelix.utilities.GoogleAnalyticsTracking;
import com.milario.prilelix.utilities.functions.CurrentStatus;
import com.milario.prilelix.webservice.bl.PlatformSyncBL;
import com.milario.prilelix.webservice.model.PlatformSyncModel;

import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class UserCravingsBL {

	/**
	 * Used to open the data source, to build PlatformSyncBL and to report exceptions; every method
	 * needs it.
	 */
	private final Context context;

	public UserCravingsBL(Context context) {
		super();
		this.context = context;

	}

	/**
	 * Maps the current cursor row. Column names differ from the model's fields: user_cravings_id
	 * becomes preferred_drinking_days_id, and craving_time becomes preferred_time. It throws
	 * ParseException if created_date was not written with PrileLixProperties.dateFormat.
	 */
	private PreferredDrinkingDaysModel getPreferredDrinkingDaysModel(Cursor mCursor) throws ParseException {
		PreferredDrinkingDaysModel preferredDrinkingDaysModel = new PreferredDrinkingDaysModel();
		preferredDrinkingDaysModel.setPreferred_drinking_days_id(mCursor.getInt(mCursor
				.getColumnIndex("user_cravings_id")));
		preferredDrinkingDaysModel.setUser_id(mCursor.getInt(mCursor.getColumnIndex("user_id")));
		preferredDrinkingDaysModel.setCreated_date(PrileLixProperties.dateFormat.parse(mCursor.getString(mCursor
				.getColumnIndex("created_date"))));
		preferredDrinkingDaysModel.setPreferred_time(mCursor.getInt(mCursor.getColumnIndex("craving_time")));
		preferredDrinkingDaysModel.setUuid(mCursor.getString(mCursor.getColumnIndex("uuid")));
		preferredDrinkingDaysModel.setWeek_day(mCursor.getInt(mCursor.getColumnIndex("week_day")));

		return preferredDrinkingDaysModel;
	}

	/**
	 * The function check if we already have entry with preferred time, week day
	 * and for specific user id
	 * 
	 * @param week_day
	 *            - which day we check
	 * @param peferred_time_value
	 *            - which time value we check
	 * @param user_id
	 *            - for which user we check
	 * @return - return preferred_drinking_days_id
	 */
	public int checkIfPreferredDayTimeExist(int week_day, int peferred_time_value, int user_id) {

		// Stays 0 when no row matches or the query fails, so callers cannot tell those two cases
		// apart.
		int preferred_drinking_days_id = 0;
		SQLiteDatabase database = null;
		Cursor c = null;
		try {
			SQLiteDataSource dataSource = new SQLiteDataSource(context);
			database = dataSource.openWritableDatabase();

			c = database.query("preferred_craving_time", null,
					"week_day=? AND craving_time=? AND user_id=?",
					new String[] { week_day + "", peferred_time_value + "", user_id + "" }, null, null, null);
			c.moveToFirst();
			if (c.moveToFirst()) {
				// If several rows share the same day, time and user, only the first row's id is
				// returned, and the query has no ORDER BY to fix which row that is.
				preferred_drinking_days_id = c.getInt(c.getColumnIndex("user_cravings_id"));
			}
		} catch (SQLException | IOException e) {
			new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(context, e);
		} finally {
			if (c != null) {
				c.close();
			}
			if (database != null) {
				database.close();
			}
		}
		return preferred_drinking_days_id;
	}

	/**
	 * The function removes the preferred times of a day for a user
	 * 
	 * @param week_day
	 *            - which day we delete
	 * @param user_id
	 *            - for which user we delete
	 * @return - number of deleted rows, -1 on error
	 */
	public int deletePreferredDay(int week_day, int user_id) {
		// queue a sync deletion for every record of the day
		try {
			// The uuids must be read before the delete below, because the rows are gone
			// afterwards. Each uuid gets its own sync entry, with row id 0L and the same codes 3
			// and 34 that deletePreferredDaysModel uses.
			List<String> preferred_uuid_of_day = getPreferredTimesUUIDOfDay(week_day, user_id);
			if (preferred_uuid_of_day.size() > 0) {
				for (int i = 0; i < preferred_uuid_of_day.size(); i++) {
					PlatformSyncModel syncModel = new PlatformSyncModel(
							"preferred_craving_time", 0L, 3,
							new Date(), 34, preferred_uuid_of_day.get(i));
					new PlatformSyncBL(context).insertPlatformSync(syncModel);
				}
			}
		} catch (Exception e) {
			// Any failure while queuing is only reported; the local delete below still runs.
			new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(context, e);
		}

		// Stays -1 if the database cannot be opened or the delete throws; 0 means the day had no
		// rows for this user.
		int delete_amount = -1;
		SQLiteDatabase database = null;
		try {
			SQLiteDataSource dataSource = new SQLiteDataSource(context);
			database = dataSource.openWritableDatabase();

			// Removes every time of the day at once. For example, week_day 2 with times 8 and 20
			// loses both rows, after two sync entries were queued above.
			delete_amount = database.delete("preferred_craving_time", "week_day=? AND user_id=?", new String[] {
					week_day + "", user_id + "" });

		} catch (SQLException | IOException e) {
			new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(context, e);
		} finally {
			if (database != null) {
				database.close();
			}
		}
		return delete_amount;
	}

	/**
	 * Deletes a single time slot and returns the deleted row count, or -1 on error. The uuid is
	 * read before the delete so that the sync entry can still name the record once the row is
	 * gone.
	 */
	public int deletePreferredDaysModel(int week_day, int craving_time, int user_id) {

		int delete_amount = -1;
		SQLiteDatabase database = null;
		try {
			SQLiteDataSource dataSource = new SQLiteDataSource(context);
			database = dataSource.openWritableDatabase();

			Cursor c = database.query("preferred_craving_time", null,
					"week_day=? AND craving_time=? AND user_id=?",
					new String[] { week_day + "", craving_time + "", user_id + "" }, null, null, null);
			c.moveToFirst();
			// If several rows match, all of them are deleted but only the first row's uuid is
			// queued for sync.
			String uuid = null;
			if (c.moveToFirst()) {
				uuid = c.getString(c.getColumnIndex("uuid"));
			}
			c.close();

			delete_amount = database.delete("preferred_craving_time",
					"week_day=? AND craving_time=? AND user_id=?", new String[] { week_day + "", craving_time + "",
						user_id + "" });
			// A sync entry is only queued when a row was actually removed, so deleting a slot that
			// does not exist queues nothing.
			if (delete_amount > 0) {
				// insert info for sync
				PlatformSyncModel syncModel = new PlatformSyncModel(
						"preferred_craving_time", 0L, 3,
						new Date(), 34, uuid);
				new PlatformSyncBL(context).insertPlatformSync(syncModel);
			}
		} catch (SQLException | IOException e) {
			new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(context, e);
		} finally {
			if (database != null) {
				database.close();
			}
		}
		return delete_amount;
	}

	/**
	 * The function gets the distinct preferred days of the user's records
	 * 
	 * @param user_id
	 *            - the id of the user
	 * @return - return List of Integers
	 */
	public List<Integer> getPreferredDrinkingDays(int user_id) {
		// DISTINCT makes a day with several times appear once. For example, rows (day 1, time 8),
		// (day 1, time 20) and (day 3, time 8) give [1, 3]. There is no ORDER BY, so the order is
		// not fixed.
		List<Integer> preferred_days = new ArrayList<Integer>();

		SQLiteDatabase database = null;
		Cursor c = null;
		try {
			SQLiteDataSource dataSource = new SQLiteDataSource(context);
			database = dataSource.openWritableDatabase();

			c = database
					.rawQuery("SELECT DISTINCT week_day FROM preferred_craving_time WHERE user_id=?",
							new String[] { user_id + "" });

			// On an empty result moveToFirst leaves the cursor after the last row, so the loop
			// never runs and an empty list is returned.
			c.moveToFirst();
			while (!c.isAfterLast()) {

				// Despite its name, this variable holds a week day, not a time.
				int preferred_time = c.getInt(c.getColumnIndex("week_day"));
				preferred_days.add(preferred_time);

				c.moveToNext();
			}
		} catch (SQLException | IOException e) {
			new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(context, e);
		} finally {
			if (c != null) {
				c.close();
			}
			if (database != null) {
				database.close();
			}
		}
		return preferred_days;
	}

	/**
	 * @return - returns list of preferred drinking records
	 * @throws ParseException
	 */
	public List<PreferredDrinkingDaysModel> getPreferredDrinkingDaysModel(int user_id) throws ParseException {
		// A ParseException from the row mapper is not caught by the SQLException or IOException
		// handler. It leaves the method in mid-loop, the partial list is dropped, and finally
		// still closes the cursor and the database.
		List<PreferredDrinkingDaysModel> preferredDrinkingDaysModelList = new ArrayList<PreferredDrinkingDaysModel>();

		SQLiteDatabase database = null;
		Cursor c = null;
		try {
			SQLiteDataSource dataSource = new SQLiteDataSource(context);
			database = dataSource.openWritableDatabase();

			// DISTINCT * only merges rows that are equal in every column. Rows come back in
			// ascending id order.
			c = database.rawQuery("SELECT DISTINCT * FROM preferred_craving_time WHERE user_id=? ORDER BY user_cravings_id ASC",
					new String[] { user_id + "" });

			c.moveToFirst();
			while (!c.isAfterLast()) {
				PreferredDrinkingDaysModel preferredDrinkingDaysModel = getPreferredDrinkingDaysModel(c);
				preferredDrinkingDaysModelList.add(preferredDrinkingDaysModel);
				c.moveToNext();
			}
		} catch (SQLException | IOException e) {
			new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(context, e);
		} finally {
			if (c != null) {
				c.close();
			}
			if (database != null) {
				database.close();
			}
		}
		return preferredDrinkingDaysModelList;
	}

	/**
	 * Sync function to get specific object
	 * 
	 * @param preferred_drinking_days_id
	 * @return
	 * @throws ParseException
	 */
	public PreferredDrinkingDaysModel getPreferredDrinkingDaysModelSync(int preferred_drinking_days_id)
			throws ParseException {
		// An empty model is returned instead of null when no row has the id or the query fails, so
		// callers must check its fields to spot a miss.
		PreferredDrinkingDaysModel preferredDrinkingDaysModel = new PreferredDrinkingDaysModel();
		SQLiteDatabase database = null;
		Cursor c = null;
		try {
			SQLiteDataSource dataSource = new SQLiteDataSource(context);
			database = dataSource.openWritableDatabase();

			c = database.query("preferred_craving_time", null,
					"user_cravings_id=?",
					new String[] { preferred_drinking_days_id + "" }, null, null,
					"craving_time ASC");
			c.moveToFirst();
			// This check is false only for an empty result, because moveToFirst was just called.
			if (!c.isAfterLast()) {
				preferredDrinkingDaysModel = getPreferredDrinkingDaysModel(c);
			}
		} catch (SQLException | IOException e) {
			new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(context, e);
		} finally {
			if (c != null) {
				c.close();
			}
			if (database != null) {
				database.close();
			}
		}
		return preferredDrinkingDaysModel;
	}

	/**
	 * The function get all preferred times of specific day
	 * 
	 * @param week_day
	 *            - which day we look exactly
	 * @return - returns List of preferred times values
	 */
	public List<Integer> getPreferredTimesOfDay(int week_day, int user_id) {
		List<Integer> preferred_times = new ArrayList<Integer>();

		SQLiteDatabase database = null;
		Cursor c = null;
		try {
			SQLiteDataSource dataSource = new SQLiteDataSource(context);
			database = dataSource.openWritableDatabase();

			// Sorted by craving_time, so times stored as 20 and then 8 come back as [8, 20].
			c = database.query("preferred_craving_time", null, "week_day=? AND user_id=?",
					new String[] { week_day + "", user_id + "" }, null, null, "craving_time ASC");

			c.moveToFirst();
			while (!c.isAfterLast()) {

				int preferred_time = c.getInt(c.getColumnIndex("craving_time"));
				preferred_times.add(preferred_time);

				c.moveToNext();
			}
		} catch (SQLException | IOException e) {
			new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(context, e);
		} finally {
			if (c != null) {
				c.close();
			}
			if (database != null) {
				database.close();
			}
		}
		return preferred_times;
	}

	/**
	 * The function get the uuids of all preferred times of specific day
	 * 
	 * @param week_day
	 *            - which day we look exactly
	 * @return - returns List of uuids of the preferred times
	 */
	public List<String> getPreferredTimesUUIDOfDay(int week_day, int user_id) {
		List<String> preferred_times = new ArrayList<String>();

		SQLiteDatabase database = null;
		Cursor c = null;
		try {
			SQLiteDataSource dataSource = new SQLiteDataSource(context);
			database = dataSource.openWritableDatabase();

			// Same filter and order as getPreferredTimesOfDay, but this collects the uuid column.
			// deletePreferredDay uses it to queue one sync entry per record.
			c = database.query("preferred_craving_time", null, "week_day=? AND user_id=?",
					new String[] { week_day + "", user_id + "" }, null, null, "craving_time ASC");

			c.moveToFirst();
			while (!c.isAfterLast()) {

				String preferred_time = c.getString(c.getColumnIndex("uuid"));
				preferred_times.add(preferred_time);

				c.moveToNext();
			}
		} catch (SQLException | IOException e) {
			new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(context, e);
		} finally {
			if (c != null) {
				c.close();
			}
			if (database != null) {
				database.close();
			}
		}
		return preferred_times;
	}

	/**
	 * The function returns row id of specific uuid
	 * 
	 * @param uuid
	 * @return
	 */
	public int getRowIDByUuid(String uuid) {
		// Stays 0 when the uuid is not found, when the query fails, or when reading the column
		// throws.
		int mID = 0;
		Cursor c = null;
		SQLiteDatabase database = null;
		try {
			SQLiteDataSource dataSource = new SQLiteDataSource(context);
			database = dataSource.openReadableDatabase();

			c = database.query("preferred_craving_time", null, "uuid=?", new String[] { uuid },
					null, null, null);
			// If several rows share the uuid, the first one returned is used.
			if (c != null && c.moveToFirst()) {
				// A failure to read the id is only printed, not reported to analytics, and 0 is
				// returned.
				try {
					mID = c.getInt(c.getColumnIndex("user_cravings_id"));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} catch (SQLException | IOException e) {
			new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(context, e);
		} finally {
			if (c != null) {
				c.close();
			}
			if (database != null) {
				database.close();
			}
		}
		return mID;
	}

	/**
	 * Inserts one preferred time and returns its row id, or 0 if the insert fails. On success it
	 * queues a sync entry.
	 */
	public int insertPreferredDays(PreferredDrinkingDaysModel preferredDrinkingDaysModel) {
		SQLiteDatabase database = null;
		int mId = 0;
		try {
			SQLiteDataSource dataSource = new SQLiteDataSource(context);
			database = dataSource.openWritableDatabase();
			ContentValues contentValues = new ContentValues();

			contentValues.put("user_id", preferredDrinkingDaysModel.getUser_id());
			contentValues.put("week_day", preferredDrinkingDaysModel.getWeek_day());
			contentValues.put("craving_time", preferredDrinkingDaysModel.getPreferred_time());
			contentValues.put("uuid", preferredDrinkingDaysModel.getUuid());
			// created_date is written with PrileLixProperties.dateFormat, the same format the row
			// mapper parses, so the two must stay matched or reads will throw ParseException.
			contentValues.put("created_date",
					PrileLixProperties.dateFormat.format(preferredDrinkingDaysModel.getCreated_date()));

			// SQLiteDatabase.insert returns the new rowid, or -1 on failure, so only a successful
			// insert is looked up and queued.
			if (database.insert("preferred_craving_time", null, contentValues) > 0) {
				// The id is read back by uuid through getRowIDByUuid, which opens a second
				// connection while this one is still open. Unlike the delete entries, this sync
				// entry carries the row id, code 1 and a newly generated uuid, not the record's
				// own uuid.
				mId = getRowIDByUuid(preferredDrinkingDaysModel.getUuid());
				// insert info for sync
				PlatformSyncModel syncModel = new PlatformSyncModel(
						"preferred_craving_time", mId,
						1, new Date(),
						34, CurrentStatus.generateUuid(context));
				new PlatformSyncBL(context).insertPlatformSync(syncModel);
			}

		} catch (SQLException | IOException e) {
			new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(context, e);
		} finally {
			if (database != null) {
				database.close();
			}
		}
		return mId;
	}

	/**
	 * Special method to use when it is sync
	 * 
	 * @param preferredDrinkingDaysModel
	 * @return
	 */
	public int insertPreferredDaysSync(PreferredDrinkingDaysModel preferredDrinkingDaysModel) {
		SQLiteDatabase database = null;
		long mId = 0;
		try {
			SQLiteDataSource dataSource = new SQLiteDataSource(context);
			database = dataSource.openWritableDatabase();
			ContentValues contentValues = new ContentValues();

			contentValues.put("user_id", preferredDrinkingDaysModel.getUser_id());
			contentValues.put("week_day", preferredDrinkingDaysModel.getWeek_day());
			contentValues.put("craving_time", preferredDrinkingDaysModel.getPreferred_time());
			contentValues.put("uuid", preferredDrinkingDaysModel.getUuid());
			contentValues.put("created_date",
					PrileLixProperties.dateFormat.format(preferredDrinkingDaysModel.getCreated_date()));

			// Returns SQLite's rowid as is: -1 when the insert fails, 0 when an exception is
			// caught. No sync entry is queued here.
			mId = database.insert("preferred_craving_time", null, contentValues);
		} catch (SQLException | IOException e) {
			new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(context, e);
		} finally {
			if (database != null) {
				database.close();
			}
		}
		// The long rowid is narrowed to int, so ids above Integer.MAX_VALUE would wrap.
		return (int) mId;
	}

	/**
	 * Sync function to update specific object
	 * 
	 * @param preferredDrinkingDaysModel
	 * @param preferred_drinking_days_id
	 * @return
	 */
	public int updatePreferredDaysSync(PreferredDrinkingDaysModel preferredDrinkingDaysModel,
			int preferred_drinking_days_id) {
		// Holds the number of rows changed; it stays 0 when no row has the id or the update fails.
		int update_row = 0;
		SQLiteDatabase database = null;
		try {
			SQLiteDataSource dataSource = new SQLiteDataSource(context);
			database = dataSource.openWritableDatabase();
			ContentValues contentValues = new ContentValues();

			contentValues.put("user_id", preferredDrinkingDaysModel.getUser_id());
			contentValues.put("week_day", preferredDrinkingDaysModel.getWeek_day());
			contentValues.put("craving_time", preferredDrinkingDaysModel.getPreferred_time());
			contentValues.put("uuid", preferredDrinkingDaysModel.getUuid());
			contentValues.put("created_date",
					PrileLixProperties.dateFormat.format(preferredDrinkingDaysModel.getCreated_date()));

			// Overwrites all five columns, including uuid, of the row with this user_cravings_id.
			// No sync entry is queued.
			update_row = database.update("preferred_craving_time", contentValues, "user_cravings_id=?",
					new String[] { preferred_drinking_days_id + "" });

		} catch (SQLException | IOException e) {
			new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(context, e);
		} finally {
			if (database != null) {
				database.close();
			}
		}
		return update_row;
	}
}
