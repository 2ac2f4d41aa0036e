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

/**
 * Each method opens its own database and closes it before returning. SQL and IO failures are
 * reported to analytics and swallowed, so callers get the method's default value instead of an
 * exception.
 */
public class PreferredDrinkingDaysBL {

	private final Context context;

	public PreferredDrinkingDaysBL(Context context) {
		this.context = context;
	}

	/*****************************************************************************************************************
	 *
	 * 	LOCAL CRUD FUNCTIONS IN TABLE: preferred_drinking_days
	 *
	 *****************************************************************************************************************/
	/*******************************************************************************************************
	 * This method populates the data object with data found in the Cursor object
	 *
	 * @param c Cursor object which will contain results when database is queried
	 * @return data object that will be populated with preferred drinking days database values
	 * @throws ParseException
	 */
	private PreferredDrinkingDaysModel getPreferredDrinkingDaysModel(Cursor c) throws ParseException {
		PreferredDrinkingDaysModel data = new PreferredDrinkingDaysModel();
		data.setPreferred_drinking_days_id(c.getInt(c.getColumnIndex("preferred_drinking_days_id")));
		data.setUser_id(c.getInt(c.getColumnIndex("user_id")));
		// created_date is written with PrileLixProperties.dateFormat in the insert and update
		// methods, so that format and this parse must stay the same or stored rows stop reading
		// back.
		data.setCreated_date(PrileLixProperties.dateFormat.parse(c.getString(c.getColumnIndex("created_date"))));
		data.setPreferred_time(c.getInt(c.getColumnIndex("preferred_time")));
		data.setUuid(c.getString(c.getColumnIndex("uuid")));
		data.setWeek_day(c.getInt(c.getColumnIndex("week_day")));
		return data;
	}

	/*******************************************************************************************************
	 * This method checks whether the provided preferred day, preferred time period and user id already exist in the database.
	 *
	 * @param weekDay integer representing the chosen week day
	 * @param preferredTime integer representing the chosen part of day time
	 * @param userId integer representing the ID of the user
	 * @return the preferred_drinking_days_id of the matching entry, otherwise 0
	 */
	public int checkIfPreferredDayTimeExist(int weekDay, int preferredTime, int userId) {
		SQLiteDatabase database = null;
		Cursor cursor = null;
		int id = 0;
		try {
			database = new SQLiteDataSource(context).openWritableDatabase();
			cursor = database.query("preferred_drinking_days", null,
					"week_day=? AND preferred_time=? AND user_id=?", new String[]{"" + weekDay, "" + preferredTime, "" + userId}, null, null, null);
			cursor.moveToFirst();
			if (cursor.moveToFirst()) {
				id =  cursor.getInt(cursor.getColumnIndex("preferred_drinking_days_id"));
			}
		} catch (SQLException | IOException e) {
			new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(context, e);
		} finally {
			if (cursor != null) cursor.close();
			if (database != null) database.close();
		}
		return id;
	}

	/*****************************************************************************************************************
	 * Delete all the preferred times of a preferred day for a specific user id.
	 *
	 * @param preferredDay
	 *            integer value of the day of the week
	 * @param userId
	 *            unique user id
	 * @return
	 *            number of deleted entries in the table
	 *         -1 if a SQL/IOException occurs
	 */
	public int deletePreferredDay(int preferredDay, int userId) {
		try {
			// The uuids are read before the delete below, because once the rows are gone they can
			// no longer be looked up for the sync entries.
			List<String> preferredTimesUUIDOfDay = getPreferredTimesUUIDOfDay(preferredDay, userId);
			// record a delete sync entry for every preferred time of the day found in the database
			if (preferredTimesUUIDOfDay.size() > 0) {
				for (int i = 0; i < preferredTimesUUIDOfDay.size(); i++) {
					// Delete entries carry row id 0L and identify the row only by its uuid.
					PlatformSyncModel platformSyncEntry = new PlatformSyncModel("preferred_drinking_days", 0L, 3, new Date(), 12, preferredTimesUUIDOfDay.get(i));
					new PlatformSyncBL(context).insertPlatformSync(platformSyncEntry);
				}
			}
		} catch (Exception e) {
			new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(context, e);
		}
		SQLiteDatabase database = null;
		int numberOfAffectedRows = -1;
		try {
			database = new SQLiteDataSource(context).openWritableDatabase();

			numberOfAffectedRows = database.delete("preferred_drinking_days", "week_day=? AND user_id=?",
					new String[]{"" + preferredDay, "" + userId});
		} catch (SQLException | IOException e) {
			new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(context, e);
		} finally {
			if (database != null) database.close();
		}
		return numberOfAffectedRows;
	}

	/*****************************************************************************************************************
	 * Delete one specific preferred day entry.
	 *
	 * @param preferredDay integer value of the day of the week
	 * @param preferredTime integer value of the time of the day
	 * @param userId unique user id
	 * @return number of affected rows, -1 if a SQL/IOException occurs
	 */
	public int deletePreferredDaysModel(int preferredDay, int preferredTime, int userId) {
		SQLiteDatabase database = null;
		int numberOfAffectedRows = -1;
		try {
			database = new SQLiteDataSource(context).openWritableDatabase();
			Cursor cursor = database.query("preferred_drinking_days", null,
					"week_day=? AND preferred_time=? AND user_id=?", new String[]{"" + preferredDay, "" + preferredTime, "" + userId}, null, null, null);
			cursor.moveToFirst();
			// uuid stays null when no row matches; the delete then affects 0 rows and no sync
			// entry is written.
			String uuid = null;
			if (cursor.moveToFirst()) {
				// The uuid must be read before the delete, while the row still exists.
				uuid = cursor.getString(cursor.getColumnIndex("uuid"));
			}
			cursor.close();

			numberOfAffectedRows = database.delete("preferred_drinking_days", "week_day=? AND preferred_time=? AND user_id=?",
					new String[]{"" + preferredDay, "" + preferredTime, "" + userId});
			if (numberOfAffectedRows > 0) {
				PlatformSyncModel platformSyncEntry = new PlatformSyncModel("preferred_drinking_days", 0L, 3, new Date(), 12, uuid);
				new PlatformSyncBL(context).insertPlatformSync(platformSyncEntry);
			}
		} catch (SQLException | IOException e) {
			new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(context, e);
		} finally {
			if (database != null) database.close();
		}
		return numberOfAffectedRows;
	}

	/*****************************************************************************************************************
	 * Get all entries in the table with distinct day
	 * @param userId unique user id
	 * @return list with preferred drinking days found in table (if none found returns an empty list)
	 */
	public List<Integer> getPreferredDrinkingDays(int userId) {
		List<Integer> preferredDrinkingDaysList = new ArrayList<Integer>();
		SQLiteDatabase database = null;
		Cursor cursor = null;
		try {
			database = new SQLiteDataSource(context).openWritableDatabase();
			// Each week_day appears once across the user's rows. Without ORDER BY the list order is
			// not guaranteed to follow the week.
			cursor = database.rawQuery("SELECT DISTINCT week_day FROM preferred_drinking_days WHERE user_id=?", new String[]{"" + userId});
			cursor.moveToFirst();
			while (cursor.isAfterLast() == false) {
				preferredDrinkingDaysList.add(cursor.getInt(cursor.getColumnIndex("week_day")));
				cursor.moveToNext();
			}
		} catch (SQLException | IOException e) {
			new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(context, e);
		} finally {
			if (cursor != null) cursor.close();
			if (database != null) database.close();
		}
		return preferredDrinkingDaysList;
	}

	/*****************************************************************************************************************
	 * Get all database entries as objects of the class PreferredDrinkingDaysModel
	 *
	 * @param userId unique user id
	 * @return List with entries as objects
	 * @throws ParseException
	 */
	public List<PreferredDrinkingDaysModel> getPreferredDrinkingDaysModel(int userId) throws ParseException {
		SQLiteDatabase database = null;
		Cursor cursor = null;
		List<PreferredDrinkingDaysModel> listPreferredDrinkingDatModel = new ArrayList<PreferredDrinkingDaysModel>();
		try {
			database = new SQLiteDataSource(context).openWritableDatabase();
			// A created_date that fails to parse ends the whole call with ParseException, so no
			// partial list is returned.
			cursor = database.rawQuery("SELECT DISTINCT * FROM preferred_drinking_days WHERE user_id=? ORDER BY preferred_drinking_days_id ASC",
					new String[]{"" + userId});
			cursor.moveToFirst();
			while (cursor.isAfterLast() == false) {
				listPreferredDrinkingDatModel.add(getPreferredDrinkingDaysModel(cursor));
				cursor.moveToNext();
			}
		} catch (SQLException | IOException e) {
			new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(context, e);
		} finally {
			if (cursor != null) cursor.close();
			if (database != null) database.close();
		}
		return listPreferredDrinkingDatModel;
	}

	/*****************************************************************************************************************
	 * Get preferred drinking day model containing values for one specific entry
	 * @param preferredDrinkingDaysId the preferred_drinking_days_id of the entry
	 * @return preferred drinking day model with preferred drinking days table values
	 */
	public PreferredDrinkingDaysModel getPreferredDrinkingDaysModelSync(int preferredDrinkingDaysId) throws ParseException {
		SQLiteDatabase database = null;
		Cursor cursor = null;
		PreferredDrinkingDaysModel preferredDrinkingDatModel = new PreferredDrinkingDaysModel();
		try {
			database = new SQLiteDataSource(this.context).openWritableDatabase();
			cursor = database.query("preferred_drinking_days", null,
					"preferred_drinking_days_id=?", new String[]{"" + preferredDrinkingDaysId}, null, null, "preferred_time ASC");
			cursor.moveToFirst();
			// The break makes this read only the first matching row.
			while (cursor.isAfterLast() == false) {
				preferredDrinkingDatModel = getPreferredDrinkingDaysModel(cursor);
				break;
			}
		} catch (SQLException | IOException e) {
			new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(context, e);
		} finally {
			if (cursor != null) cursor.close();
			if (database != null) database.close();
		}
		// When nothing matches, this is a new, unpopulated model rather than null, so callers
		// cannot test for null to detect a missing entry.
		return preferredDrinkingDatModel;
	}

	/*****************************************************************************************************************
	 * Get all preferred times of a preferred day for a specific user id
	 *
	 * @param preferredDay integer value of the day of the week
	 * @param userId unique user id
	 * @return list of the preferred times of the day in ascending order
	 */
	public List<Integer> getPreferredTimesOfDay(int preferredDay, int userId) {
		SQLiteDatabase database = null;
		Cursor cursor = null;
		List<Integer> preferredTimeIntegers = new ArrayList<Integer>();
		try {
			database = new SQLiteDataSource(this.context).openWritableDatabase();
			cursor = database.query("preferred_drinking_days", null,
					"week_day=? AND user_id=?", new String[]{"" + preferredDay, "" + userId}, null, null, "preferred_time ASC");
			cursor.moveToFirst();
			while (cursor.isAfterLast() == false) {
				preferredTimeIntegers.add(cursor.getInt(cursor.getColumnIndex("preferred_time")));
				cursor.moveToNext();
			}
		} catch (SQLException | IOException e) {
			new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(context, e);
		} finally {
			if (cursor != null) cursor.close();
			if (database != null) database.close();
		}
		return preferredTimeIntegers;
	}

	/*****************************************************************************************************************
	 * Get all preferred time uuids of a preferred day for a specific user id
	 *
	 * @param preferredDay integer value of the day of the week
	 * @param userID unique user id
	 * @return list of the preferred day uuid's (there may be more than one preferred time)
	 */
	public List<String> getPreferredTimesUUIDOfDay(int preferredDay, int userID) {
		SQLiteDatabase database = null;
		Cursor cursor = null;
		List<String> preferredTimeUUIDStrings = new ArrayList<String>();
		try {
			database = new SQLiteDataSource(this.context).openWritableDatabase();
			cursor = database.query("preferred_drinking_days", null,
					"week_day=? AND user_id=?", new String[]{"" + preferredDay, "" + userID}, null, null, "preferred_time ASC");
			cursor.moveToFirst();
			while (cursor.isAfterLast() == false) {
				preferredTimeUUIDStrings.add(cursor.getString(cursor.getColumnIndex("uuid")));
				cursor.moveToNext();
			}
		} catch (SQLException | IOException e) {
			new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(context, e);
		} finally {
			if (cursor != null) cursor.close();
			if (database != null) database.close();
		}
		return preferredTimeUUIDStrings;
	}

	/**************************************************************************************************************
	 * Get row_id associated with uuid
	 *
	 * @param uuid
	 *            the uuid as a string
	 * @return the row_id associated with the uuid
	 */
	public int getRowIDByUuid(String uuid) {
		SQLiteDatabase database = null;
		Cursor cursor = null;
		// 0 is returned both when no row has this uuid and when the query fails.
		int rowID = 0;
		try {
			database = new SQLiteDataSource(context).openReadableDatabase();
			cursor = database.query("preferred_drinking_days", null, "uuid=?", new String[]{uuid}, null, null, null);
			if (cursor != null) {
				// If several rows share the uuid, only the first one returned is used.
				if (cursor.moveToFirst()) {
					rowID = cursor.getInt(cursor.getColumnIndex("preferred_drinking_days_id"));
				}
			}
		} catch (SQLException | IOException e) {
			new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(context, e);
		} finally {
			if (cursor != null) cursor.close();
			if (database != null) database.close();
		}
		return rowID;
	}

	/*******************************************************************************************************
	 * This method inserts parameters from PreferredDrinkingDatModel object into a database
	 * and records an insert sync entry for the new row.
	 * Success or failure is determined by looking at return value (row id).
	 * Successful record will have a positive non zero integer return value, whereas failed records will return
	 * a zero.
	 *
	 * @param model from which to retrieve preferred drinking days database values
	 * @return row id of the inserted entry, otherwise 0
	 */
	public int insertPreferredDays(PreferredDrinkingDaysModel model) {
		SQLiteDatabase database = null;
		int rowId = 0;
		try {
			database = new SQLiteDataSource(context).openWritableDatabase();
			ContentValues cv = new ContentValues();
			cv.put("user_id", model.getUser_id());
			cv.put("week_day", model.getWeek_day());
			cv.put("preferred_time", model.getPreferred_time());
			cv.put("uuid", model.getUuid());
			// getCreated_date must not be null, because it is formatted without a check.
			cv.put("created_date", PrileLixProperties.dateFormat.format(model.getCreated_date()));
			long id = database.insert("preferred_drinking_days", null, cv);
			// SQLiteDatabase.insert returns -1 on failure, so the sync entry is recorded only for
			// a row that was actually written.
			if (id > 0) {
				// The returned value is the row id looked up again by uuid, not the insert's own
				// return value. It is 0 if that lookup fails.
				rowId = getRowIDByUuid(model.getUuid());
				// Insert entries refer to the row by its id and get a freshly generated uuid of
				// their own. Delete entries instead use 0L and the row's uuid.
				PlatformSyncModel platformSyncEntry = new PlatformSyncModel("preferred_drinking_days", rowId, 1, new Date(), 12, CurrentStatus.generateUuid(context));
				new PlatformSyncBL(context).insertPlatformSync(platformSyncEntry);
			}
		} catch (SQLException | IOException e) {
			new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(context, e);
		} finally {
			if (database != null) database.close();
		}
		return rowId;
	}

	/*******************************************************************************************************
	 * This method inserts data into preferred_drinking_days database.
	 *
	 * @param model from which database values will be extracted
	 * @return row id of the inserted entry, -1 if the insert failed, 0 if a SQL/IOException occurs
	 */
	public int insertPreferredDaysSync(PreferredDrinkingDaysModel model) {
		SQLiteDatabase database = null;
		int rowId = 0;
		try {
			database = new SQLiteDataSource(context).openWritableDatabase();
			ContentValues cv = new ContentValues();
			cv.put("user_id", model.getUser_id());
			cv.put("week_day", model.getWeek_day());
			cv.put("preferred_time", model.getPreferred_time());
			cv.put("uuid", model.getUuid());
			cv.put("created_date", PrileLixProperties.dateFormat.format(model.getCreated_date()));
			// No sync entry is recorded here, unlike insertPreferredDays. insert returns -1 on
			// failure, and the cast keeps it as -1.
			long id = database.insert("preferred_drinking_days", null, cv);
			rowId = (int) id;
		} catch (SQLException | IOException e) {
			new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(context, e);
		} finally {
			if (database != null) database.close();
		}
		return rowId;
	}

	/*******************************************************************************************************
	 * This method updates preferred_drinking_days database.
	 * DOES NOT CREATE A POST REQUEST FOR SYNCING REMOTE AND LOCAL DATABASE.
	 *
	 * @param modelUpdate from which database values will be extracted from
	 * @param id serves to identify which rows to update preferred_drinking_days_id
	 * @return positive non zero integer if update successful, otherwise 0
	 */
	public int updatePreferredDaysSync(PreferredDrinkingDaysModel modelUpdate, int id) {
		SQLiteDatabase database = null;
		int rowsUpdated = 0;
		try {
			database = new SQLiteDataSource(context).openWritableDatabase();
			ContentValues cv = new ContentValues();
			cv.put("user_id", modelUpdate.getUser_id());
			cv.put("week_day", modelUpdate.getWeek_day());
			cv.put("preferred_time", modelUpdate.getPreferred_time());
			cv.put("uuid", modelUpdate.getUuid());
			cv.put("created_date", PrileLixProperties.dateFormat.format(modelUpdate.getCreated_date()));
			// Every column is overwritten, including uuid and created_date, so the model must
			// carry the values to keep. 0 means no row has this id or the update failed.
			rowsUpdated = database.update("preferred_drinking_days", cv, "preferred_drinking_days_id=?",
					new String[]{"" + id});
		} catch (SQLException | IOException e) {
			new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(context, e);
		} finally {
			if (database != null) database.close();
		}
		return rowsUpdated;
	}
}
