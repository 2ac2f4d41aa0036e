/*
 * Reads and writes rows of the user_alcometer_bac SQLite table, turning them into
 * UserAlcometerBACModel objects or into JSON for sync. Each method opens its own database handle
 * through SQLiteDataSource and closes it before returning. SQLException and IOException are passed
 * to GoogleAnalyticsTracking instead of being rethrown, so on failure callers get the method's
 * starting value: 0, null, false or an empty list. A locally recorded reading is inserted and then
 * queued for upload as a PlatformSyncModel row, and getUserAlcometerBACToSync later builds the
 * JSON for such a row; readings that come from the server are inserted without being queued. Dates
 * are stored as strings made by PrileLixProperties.dateFormat, and date-range queries bind bounds
 * formatted the same way.
 */
package com.milario.prilelix.user.bl;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.milario.prilelix.common.PrileLixProperties;
import com.milario.prilelix.database.SQLiteDataSource;
import com.milario.prilelix.pam.bl.UserAlcoholConsumptionBL;
import com.milario.prilelix.pam.model.UserAlcometerBACModel;
import com.milario.prilelix.utilities.GoogleAnalyticsTracking;
import com.milario.prilelix.utilities.functions.CurrentStatus;
import com.milario.prilelix.webservice.bl.PlatformSyncBL;
import com.milario.prilelix.webservice.model.PlatformSyncModel;

import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class name: UserAlcometerBACBL get user alcometerBAC from database
 */
public class UserAlcometerBACBL {

	/**
	 * Used to build every SQLiteDataSource, PlatformSyncBL and UserAlcoholConsumptionBL here, and
	 * to report caught exceptions.
	 */
	private final Context context;

	public UserAlcometerBACBL(Context context) {
		this.context = context;
	}

	/**
	 * Convert database raw to UserAlcometerBACModel
	 * 
	 * @return UserAlcometerBACModel
	 */

	public UserAlcometerBACModel cursorToUserAlcometerBACModel(Cursor cursor) {

		// Maps only the row the cursor is on now; the caller must have moved it there first
		// (moveToFirst or moveToNext) and keeps ownership of closing it.
		UserAlcometerBACModel userAlcometerBACModel = new UserAlcometerBACModel();

		userAlcometerBACModel.setBac(cursor.getDouble(cursor.getColumnIndex("bac")));

		try {
			// If the stored text does not parse, consumed_time stays unset and the stack trace is
			// printed, but the other fields are still copied.
			userAlcometerBACModel.setConsumed_time((PrileLixProperties.dateFormat.parse(cursor.getString(cursor
					.getColumnIndex("consumed_time")))));
		} catch (ParseException e) {
			e.printStackTrace();
		}

		userAlcometerBACModel.setUser_alcometer_bac_id(cursor.getInt(cursor.getColumnIndex("user_alcometer_bac_id")));

		userAlcometerBACModel.setUser_id(cursor.getInt(cursor.getColumnIndex("user_id")));

		userAlcometerBACModel.setUuid(cursor.getString(cursor.getColumnIndex("uuid")));

		userAlcometerBACModel.setProofImage(cursor.getString(cursor.getColumnIndex("proofImage")));

		userAlcometerBACModel.setDid_not_drink(cursor.getInt(cursor.getColumnIndex("did_not_drink")));

		userAlcometerBACModel.setBac_limit_by_area_id(cursor.getInt(cursor.getColumnIndex("bac_limit_by_area_id")));

		userAlcometerBACModel.setBreathalyser_device_id(cursor.getString(cursor
				.getColumnIndex("breathalyser_device_id")));

		return userAlcometerBACModel;
	}

	/**
	 * InsertUserAlcometerBAC into database for given
	 * UserAlcometerBACModellet
	 * 
	 * @param userAlcometerBACModellet
	 *            UserAlcometerBACModel
	 */

	public int insertUserAlcometerBAC(UserAlcometerBACModel userAlcometerBACModellet) {
		// Holds the insert result; SQLiteDatabase.insert gives -1 when the row is not added, so
		// only a positive value counts as success below.
		int rowID = 0;
		// This is what the method returns: the primary key found by uuid, not the insert result.
		// It stays 0 when an exception is caught before the lookup or when no row has the uuid.
		int rowID_SyncId = 0;
		try {
			SQLiteDatabase sqliteDatabase = new SQLiteDataSource(context).openWritableDatabase();

			ContentValues contentValues = new ContentValues();

			contentValues.put("user_id", userAlcometerBACModellet.getUser_id());
			contentValues.put("bac", userAlcometerBACModellet.getBac());
			String consumedTime = PrileLixProperties.dateFormat.format(userAlcometerBACModellet
					.getConsumed_time());
			contentValues.put("consumed_time", consumedTime);

			contentValues.put("user_alcohol_consumed_location_uuid", userAlcometerBACModellet.getUacl_id());

			contentValues.put("uuid", userAlcometerBACModellet.getUuid());

			contentValues.put("proofImage", userAlcometerBACModellet.getProofImage());

			contentValues.put("did_not_drink", userAlcometerBACModellet.getDid_not_drink());

			contentValues.put("bac_limit_by_area_id", userAlcometerBACModellet.getBac_limit_by_area_id());

			contentValues.put("breathalyser_device_id", userAlcometerBACModellet.getBreathalyser_device_id());

			rowID = (int) sqliteDatabase.insert("user_alcometer_bac", null, contentValues);

			// Looks the new row up again by uuid through a separate handle. The lookup takes the
			// first match, so uuids must be unique for this id to belong to the row just inserted.
			rowID_SyncId = getAlcoMeterRowIDByUuid(userAlcometerBACModellet.getUuid());

			// A sync record is queued only when both the insert and the uuid lookup succeed;
			// otherwise the reading is stored but never queued for upload.
			if (rowID > 0) {
				if (rowID_SyncId > 0) {
					// Queues the table name and the new row's id, with a fresh uuid for the sync
					// entry itself and the current time.
					PlatformSyncModel platformSyncModel = new PlatformSyncModel(
							"user_alcometer_bac",
							rowID_SyncId,
							1,
							new Date(),
							3,
							CurrentStatus.generateUuid(context));

					new PlatformSyncBL(context).insertPlatformSync(platformSyncModel);
				}

			}
			sqliteDatabase.close();
		} catch (SQLException | IOException e) {
			GoogleAnalyticsTracking analyticsTracking = new GoogleAnalyticsTracking();
			analyticsTracking.googleAnalyticsExceptionHandling(context, e);
		}
		return rowID_SyncId;

	}

	/**
	 * Inserts the same columns as insertUserAlcometerBAC but adds no PlatformSync row, so a
	 * reading received from the server is not sent back. Returns the insert result: the new row
	 * id, -1 when SQLite rejects the row, or 0 when an exception is caught.
	 */
	public int insertUserAlcometerBACFromServer(UserAlcometerBACModel userAlcometerBACModellet) {
		int rowID = 0;
		try {
			SQLiteDatabase sqliteDatabase = new SQLiteDataSource(context).openWritableDatabase();

			ContentValues contentValues = new ContentValues();

			contentValues.put("user_id", userAlcometerBACModellet.getUser_id());
			contentValues.put("bac", userAlcometerBACModellet.getBac());
			String consumedTime = PrileLixProperties.dateFormat.format(userAlcometerBACModellet
					.getConsumed_time());
			contentValues.put("consumed_time", consumedTime);

			contentValues.put("user_alcohol_consumed_location_uuid", userAlcometerBACModellet.getUacl_id());

			contentValues.put("uuid", userAlcometerBACModellet.getUuid());

			contentValues.put("proofImage", userAlcometerBACModellet.getProofImage());

			contentValues.put("did_not_drink", userAlcometerBACModellet.getDid_not_drink());

			contentValues.put("bac_limit_by_area_id", userAlcometerBACModellet.getBac_limit_by_area_id());

			contentValues.put("breathalyser_device_id", userAlcometerBACModellet.getBreathalyser_device_id());

			rowID = (int) sqliteDatabase.insert("user_alcometer_bac", null, contentValues);

			sqliteDatabase.close();
		} catch (SQLException | IOException e) {
			GoogleAnalyticsTracking analyticsTracking = new GoogleAnalyticsTracking();
			analyticsTracking.googleAnalyticsExceptionHandling(context, e);
		}
		return rowID;

	}

	/**
	 * Returns the user's newest reading, because rows are sorted by consumed_time descending and
	 * only the first is read; null when the user has no rows or an exception is caught. A
	 * ParseException from consumed_time is not caught here and goes to the caller.
	 */
	public UserAlcometerBACModel fetchAlcoMeterBACByUserId(int userId) throws ParseException {
		UserAlcometerBACModel userAlcometerBACModellet = null;
		SQLiteDatabase sqliteDatabase = null;
		Cursor cursor = null;
		try {
			sqliteDatabase = new SQLiteDataSource(context).openReadableDatabase();

			cursor = sqliteDatabase.query("user_alcometer_bac", null, "user_id=?", new String[] { userId + "" },
					null, null, "consumed_time DESC");

			if (cursor != null) {
				if (cursor.moveToFirst()) {
					userAlcometerBACModellet = new UserAlcometerBACModel();

					userAlcometerBACModellet.setBac(cursor.getDouble(cursor.getColumnIndex("bac")));

					userAlcometerBACModellet.setConsumed_time((PrileLixProperties.dateFormat.parse(cursor
							.getString(cursor.getColumnIndex("consumed_time")))));

					userAlcometerBACModellet
							.setUser_alcometer_bac_id(cursor.getInt(cursor.getColumnIndex("user_alcometer_bac_id")));

					userAlcometerBACModellet.setUser_id(cursor.getInt(cursor.getColumnIndex("user_id")));

					userAlcometerBACModellet.setDid_not_drink(cursor.getInt(cursor
							.getColumnIndex("did_not_drink")));

					userAlcometerBACModellet.setBac_limit_by_area_id(cursor.getInt(cursor
							.getColumnIndex("bac_limit_by_area_id")));

					userAlcometerBACModellet.setBreathalyser_device_id(cursor.getString(cursor
							.getColumnIndex("breathalyser_device_id")));

				}
			}
		} catch (SQLException | IOException e) {
			GoogleAnalyticsTracking analyticsTracking = new GoogleAnalyticsTracking();
			analyticsTracking.googleAnalyticsExceptionHandling(context, e);
		} finally {
			// Closes the cursor before its database on every path, including after a caught
			// exception.
			if (cursor != null) cursor.close();
			if (sqliteDatabase != null) sqliteDatabase.close();
		}
		return userAlcometerBACModellet;
	}

	/**
	 * Returns 0 both when no row has this id and when a query fails, so a caller cannot tell those
	 * cases apart from a stored BAC of 0.
	 */
	public double getAlcoMeterBACById(int id) {
		SQLiteDatabase sqliteDatabase = null;
		Cursor cursor = null;
		double bac = 0;
		try {
			sqliteDatabase = new SQLiteDataSource(context).openReadableDatabase();

			cursor = sqliteDatabase.query("user_alcometer_bac", null, "user_alcometer_bac_id=?",
					new String[] { id + "" }, null, null, null);

			if ((cursor != null) && cursor.moveToFirst()) {
				bac = cursor.getDouble(cursor.getColumnIndex("bac"));

			}
		} catch (SQLException | IOException e) {
			GoogleAnalyticsTracking analyticsTracking = new GoogleAnalyticsTracking();
			analyticsTracking.googleAnalyticsExceptionHandling(context, e);
		} finally {
			if (cursor != null) cursor.close();
			if (sqliteDatabase != null) sqliteDatabase.close();
		}
		return bac;
	}

	/**
	 * Returns the primary key of the first row with this uuid, or 0 when none matches;
	 * insertUserAlcometerBAC relies on this value to decide whether to queue a sync record.
	 */
	public int getAlcoMeterRowIDByUuid(String uuid) {
		SQLiteDatabase sqliteDatabase = null;
		Cursor cursor = null;
		int row_id = 0;
		try {
			sqliteDatabase = new SQLiteDataSource(context).openReadableDatabase();

			cursor = sqliteDatabase.query("user_alcometer_bac", null, "uuid=?",
					new String[] { uuid }, null, null, null);

			if ((cursor != null) && cursor.moveToFirst()) {
				row_id = cursor.getInt(cursor.getColumnIndex("user_alcometer_bac_id"));

			}
		} catch (SQLException | IOException e) {
			GoogleAnalyticsTracking analyticsTracking = new GoogleAnalyticsTracking();
			analyticsTracking.googleAnalyticsExceptionHandling(context, e);
		} finally {
			if (cursor != null) cursor.close();
			if (sqliteDatabase != null) sqliteDatabase.close();
		}
		return row_id;
	}

	/**
	 * Selects the user's readings with startDate <= consumed_time < endDate, newest first, and
	 * adds each one's drink count. Every row costs one more query through
	 * UserAlcoholConsumptionBL, so 5 readings make 6 queries. Returns an empty list when nothing
	 * matches.
	 */
	public List<UserAlcometerBACModel> getAlcometerBACByDateRange(int user_id, Date startDate,
			Date endDate) {
		SQLiteDatabase sqliteDatabase = null;
		Cursor cursor = null;

		List<UserAlcometerBACModel> alcometerBACList = new ArrayList<UserAlcometerBACModel>();

		try {
			sqliteDatabase = new SQLiteDataSource(context).openWritableDatabase();

			cursor = sqliteDatabase.query("user_alcometer_bac", null,
					"consumed_time>=? AND consumed_time<? AND user_id=?", new String[] {
							PrileLixProperties.dateFormat.format(startDate),
							PrileLixProperties.dateFormat.format(endDate),
							user_id + "" }, null, null, "consumed_time DESC");

			if (cursor != null) {
				if (cursor.moveToFirst()) {
					do {
						UserAlcometerBACModel userAlcometerBACModellet = new UserAlcometerBACModel();

						userAlcometerBACModellet = cursorToUserAlcometerBACModel(cursor);

						//Get drinks for this alcometer_bac
						UserAlcoholConsumptionBL userAlcoholConsumptionBL = new UserAlcoholConsumptionBL(
								context);

						// Drinks are counted by this reading's primary key, which
						// cursorToUserAlcometerBACModel has just read from the row.
						int drinkCount = userAlcoholConsumptionBL.getDrinkCountForAlcometerBAC(userAlcometerBACModellet
								.getUser_alcometer_bac_id());
						userAlcometerBACModellet.setDrinksCount(drinkCount);

						alcometerBACList.add(userAlcometerBACModellet);

					} while (cursor.moveToNext());

				}

			}

		} catch (SQLException | IOException e) {
			GoogleAnalyticsTracking analyticsTracking = new GoogleAnalyticsTracking();
			analyticsTracking.googleAnalyticsExceptionHandling(context, e);
		} finally {
			if (cursor != null) cursor.close();
			if (sqliteDatabase != null) sqliteDatabase.close();
		}
		return alcometerBACList;
	}

	/**
	 * This funtion is used to get records from User Alcometer table for nudges
	 * @param user_id
	 * @param startDate
	 * @param endDate
	 * @return
	 */
	public boolean getAlcometerBACByDateRangeForNudge(int user_id, Date startDate,
			Date endDate) {
		SQLiteDatabase sqliteDatabase = null;
		Cursor cursor = null;

		// Moves the lower bound back to midnight of startDate's day in the default time zone, so
		// the whole first day counts.
		Calendar calendarStartDate = Calendar.getInstance();
		calendarStartDate.setTime(startDate);
		calendarStartDate.set(Calendar.HOUR_OF_DAY, 0);
		calendarStartDate.set(Calendar.MINUTE, 0);
		calendarStartDate.set(Calendar.SECOND, 0);
		calendarStartDate.set(Calendar.MILLISECOND, 0);

		// Moves the upper bound to the last millisecond of endDate's day. For example, a start of
		// 14:30 on one day and an end of 09:00 two days later together cover all three calendar
		// days.
		Calendar calendarEndDate = Calendar.getInstance();
		calendarEndDate.setTime(endDate);
		calendarEndDate.set(Calendar.HOUR_OF_DAY, 23);
		calendarEndDate.set(Calendar.MINUTE, 59);
		calendarEndDate.set(Calendar.SECOND, 59);
		calendarEndDate.set(Calendar.MILLISECOND, 999);

		//Returns whether nudge is valid or not
		boolean isValidNudge = false;
		try {
			sqliteDatabase = new SQLiteDataSource(context).openWritableDatabase();

			// The query keeps the exclusive upper comparison from getAlcometerBACByDateRange, but
			// its bound is now the end of endDate's day.
			cursor = sqliteDatabase.query("user_alcometer_bac", null,
					"consumed_time>=? AND consumed_time<? AND user_id=?", new String[] {
							PrileLixProperties.dateFormat.format(calendarStartDate.getTime()),
							PrileLixProperties.dateFormat.format(calendarEndDate.getTime()),
							user_id + "" }, null, null, "consumed_time DESC");

			// True as soon as any row matches; the rows' values are never read, so this only tests
			// whether the user logged a reading in those days.
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					isValidNudge = true;
				}

			}

		} catch (SQLException | IOException e) {
			GoogleAnalyticsTracking analyticsTracking = new GoogleAnalyticsTracking();
			analyticsTracking.googleAnalyticsExceptionHandling(context, e);
		} finally {
			if (cursor != null) cursor.close();
			if (sqliteDatabase != null) sqliteDatabase.close();
		}
		return isValidNudge;
	}

	/**
	 * @param recordId
	 * @return
	 * @throws JSONException
	 */
	public JSONObject getUserAlcometerBACToSync(int recordId) throws JSONException {
		Cursor cursor = null;
		SQLiteDatabase sqliteDatabase = null;
		JSONObject jSONObject = null;

		try {
			sqliteDatabase = new SQLiteDataSource(context).openWritableDatabase();

			// Matches the record by its primary key; the do-while below keeps the last row it
			// visits, so one row is expected. When no row matches, the method returns null.
			cursor = sqliteDatabase.query("user_alcometer_bac", null, "user_alcometer_bac_id = '"
					+ recordId + "'", null, null, null, "user_alcometer_bac_id ASC");

			if (cursor != null) {
				if (cursor.moveToFirst()) {
					do {
						jSONObject = new JSONObject();

						jSONObject.put("user_alcometer_bac_id",
								cursor.getInt(cursor.getColumnIndex("user_alcometer_bac_id")));

						jSONObject.put("user_id",
								cursor.getInt(cursor.getColumnIndex("user_id")));

						// BAC is read as a float here, while the other methods read it as a
						// double.
						jSONObject.put("bac", cursor.getFloat(cursor.getColumnIndex("bac")));

						Date consumedTime = null;
						try {
							consumedTime = PrileLixProperties.dateFormat.parse(cursor.getString(cursor
									.getColumnIndex("consumed_time")));
						} catch (ParseException e) {
							e.printStackTrace();
						}

						// The stored text is parsed and then formatted again with the same
						// dateFormat, so the value sent has that format's exact layout.
						jSONObject.put("consumed_time",
								PrileLixProperties.dateFormat.format(consumedTime));

						jSONObject.put(
								"user_alcohol_consumed_location_uuid",
								cursor.getString(cursor.getColumnIndex("user_alcohol_consumed_location_uuid")));

						// The JSON keys here differ from the column names: proofImage goes out as
						// proofImageFileName, uuid as alcometerUuid, did_not_drink as didNotDrink
						// and bac_limit_by_area_id as bacLimitAreaId.
						jSONObject.put("proofImageFileName",
								cursor.getString(cursor.getColumnIndex("proofImage")));

						jSONObject.put("alcometerUuid",
								cursor.getString(cursor.getColumnIndex("uuid")));

						jSONObject.put("didNotDrink",
								cursor.getInt(cursor.getColumnIndex("did_not_drink")));

						// The area id is read as a string, so it goes into the JSON as text even
						// though cursorToUserAlcometerBACModel reads it as an int.
						jSONObject.put("bacLimitAreaId",
								cursor.getString(cursor.getColumnIndex("bac_limit_by_area_id")));

						// A missing device id may be stored as SQL NULL or as the text "null"; in
						// both cases the breathalyserDeviceId key is left out of the JSON rather
						// than sent empty.
						if ((cursor.getString(cursor.getColumnIndex("breathalyser_device_id")) != null)
								&& !"null".equals(cursor.getString(cursor.getColumnIndex("breathalyser_device_id")))) {
							jSONObject.put("breathalyserDeviceId",
									cursor.getString(cursor.getColumnIndex("breathalyser_device_id")));
						}

					} while (cursor.moveToNext());
				}
			}

		} catch (SQLException | IOException e) {
			GoogleAnalyticsTracking analyticsTracking = new GoogleAnalyticsTracking();
			analyticsTracking.googleAnalyticsExceptionHandling(context, e);
		} finally {
			if (cursor != null) cursor.close();
			if (sqliteDatabase != null) sqliteDatabase.close();
		}

		return jSONObject;
	}

	/**
	 * Returns the uuid of the row with this primary key, or null when no row matches or the query
	 * fails.
	 */
	public String getUuidByAlcometerBACId(int alcometerBacId) {
		SQLiteDatabase sqliteDatabase = null;
		Cursor cursor = null;
		String uuid = null;
		try {
			sqliteDatabase = new SQLiteDataSource(context).openReadableDatabase();

			cursor = sqliteDatabase.query("user_alcometer_bac", null, "user_alcometer_bac_id=?",
					new String[] { alcometerBacId + "" }, null, null, null);

			if ((cursor != null) && cursor.moveToFirst()) {
				uuid = cursor.getString(cursor.getColumnIndex("uuid"));

			}
		} catch (SQLException | IOException e) {
			GoogleAnalyticsTracking analyticsTracking = new GoogleAnalyticsTracking();
			analyticsTracking.googleAnalyticsExceptionHandling(context, e);
		} finally {
			if (cursor != null) cursor.close();
			if (sqliteDatabase != null) sqliteDatabase.close();
		}
		return uuid;
	}

	/**
	 * Returns the stored proof image name for this reading; null when no row matches, when the
	 * column is NULL or when the query fails.
	 */
	public String getUserImageName(int alcometerBacId) {
		Cursor cursor = null;
		SQLiteDatabase sqliteDatabase = null;
		String image = null;

		try {
			sqliteDatabase = new SQLiteDataSource(context).openWritableDatabase();

			cursor = sqliteDatabase.query("user_alcometer_bac", null, "user_alcometer_bac_id = '"
					+ alcometerBacId + "'", null, null, null, "user_alcometer_bac_id ASC");

			if (cursor != null) {
				if (cursor.moveToFirst()) {
					do {

						// Each pass overwrites image, so with several rows the last one's value
						// would be kept; a primary-key match gives at most one row.
						image = cursor.getString(cursor.getColumnIndex("proofImage"));

					} while (cursor.moveToNext());
				}
			}

		} catch (SQLException | IOException e) {
			GoogleAnalyticsTracking analyticsTracking = new GoogleAnalyticsTracking();
			analyticsTracking.googleAnalyticsExceptionHandling(context, e);
		} finally {
			if (cursor != null) cursor.close();
			if (sqliteDatabase != null) sqliteDatabase.close();
		}
		return image;

	}

}
