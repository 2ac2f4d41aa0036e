/*
 * Reads and writes rows of the user_alcohol_consumption SQLite table and turns them into
 * UserAlcoholConsumptionModel, ACDrinkModel, FeedModel, JSON objects or plain totals and counts
 * for sessions, days, date ranges, charts, limits and sync. Writes keep other stores in step: a
 * local add, an archive change and the two-argument quick-add update queue a PlatformSync record,
 * while adds and sync updates create or remove the AlcoDiary row keyed by the consumption uuid.
 * Query and update methods open their own connection through SQLiteDataSource and close it in
 * finally, so a method that calls another one here (addConsumedDrink, updateArchive,
 * deleteDrinkForDatewithDrinkID) holds two connections for a moment. SQLException and IOException
 * are reported through GoogleAnalyticsTracking and the method returns the value it started with,
 * while date parse failures reach the caller in several methods. Most reads skip rows whose
 * archived flag is not 0.
 */
package com.milario.prilelix.pam.bl;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.milario.prilelix.common.PrileLixProperties;
import com.milario.prilelix.database.SQLiteDataSource;
import com.milario.prilelix.feed.model.FeedModel;
import com.milario.prilelix.pam.model.ACDrinkModel;
import com.milario.prilelix.pam.model.AlcoDiaryDetailsModel;
import com.milario.prilelix.pam.model.UserAlcoholConsumptionModel;
import com.milario.prilelix.user.bl.UserAlcometerBACBL;
import com.milario.prilelix.utilities.DateFunctions;
import com.milario.prilelix.utilities.GoogleAnalyticsTracking;
import com.milario.prilelix.utilities.SolutionType;
import com.milario.prilelix.utilities.functions.CurrentStatus;
import com.milario.prilelix.webservice.bl.PlatformSyncBL;
import com.milario.prilelix.webservice.model.PlatformSyncModel;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Functionality of user_alcohol_consumption table 
 */
public class UserAlcoholConsumptionBL {

	/**
	 * Used for every database open and handed to each helper BL and to GoogleAnalyticsTracking;
	 * the instance holds no other state, so one object can serve any number of calls in turn.
	 */
	private final Context context;

	public UserAlcoholConsumptionBL(Context context) {
		// Only keeps the context; no database is opened until a method runs.
		this.context=context;
	}

	/**
	 * Get user_alcohol_consumption details
	 */
	private ACDrinkModel getACUserAlcoholConsumption(Cursor cursor) throws ParseException {
		// The cursor must expose columns named consumed_time, quantity, bac_value, cons_units,
		// name, drinks_id, drinks_category_id, alcometer_bac_id, uuid, alcohol_content,
		// repeat_count and triggerUuid, which is why the session and date queries alias their sums
		// and the drink or category name to exactly these names; getColumnIndex gives -1 for a
		// name the query did not select.
		ACDrinkModel uac = new ACDrinkModel();
		uac.setConsumedDate(PrileLixProperties.dateFormat.parse(
				cursor.getString(cursor.getColumnIndex("consumed_time"))));
		
		// consumed_time is parsed a second time and formatted back, so the display text is the
		// dateFormat rendering of the parsed Date rather than the stored string; both parses throw
		// ParseException on text dateFormat rejects, and that reaches the caller.
		uac.setConsumedDateDisplay(PrileLixProperties.dateFormat.format(PrileLixProperties.dateFormat.parse(
				cursor.getString(cursor.getColumnIndex("consumed_time")))));

		uac.setQuantity(cursor.getFloat(cursor.getColumnIndex("quantity")));
		uac.setBacValue(cursor.getFloat(cursor.getColumnIndex("bac_value")));
		uac.setConsumedUnits(cursor.getFloat(cursor.getColumnIndex("cons_units")));
		uac.setName(cursor.getString(cursor.getColumnIndex("name")));
		uac.setDrinksID(cursor.getInt(cursor.getColumnIndex("drinks_id")));
		uac.setDrinksCategoryID(cursor.getInt(cursor.getColumnIndex("drinks_category_id")));
		uac.setBrethalyserBACID(cursor.getInt(cursor.getColumnIndex("alcometer_bac_id")));
		uac.setUuid(cursor.getString(cursor.getColumnIndex("uuid")));
		uac.setAlcoholPercentage(cursor.getFloat(cursor.getColumnIndex("alcohol_content")));
		uac.setRepeatCount(cursor.getInt(cursor.getColumnIndex("repeat_count")));
		uac.setTriggerUuid(cursor.getString(cursor.getColumnIndex("triggerUuid")));

		return uac;
	}

	/**
	 * Get user_alcohol_consumption details for feed table
	 */
	private FeedModel getFeedModel(Cursor cursor) throws ParseException {
		FeedModel feed = new FeedModel();
		feed.setFeedTableId(3);
		feed.setRowId(cursor.getInt(cursor.getColumnIndex("user_alcohol_consumption_id")));
		feed.setDrinksQuantity(cursor.getString(cursor.getColumnIndex("quantity_text")));
		// Each row costs one DrinkBL lookup for the drink name, so a long feed range issues one
		// extra query per consumption on top of the range query.
		feed.setDrinkName(new DrinkBL(context).getDrinkById(cursor.getInt(cursor.getColumnIndex("drinks_id"))).getD_name());
		feed.setCreatedDate(PrileLixProperties.dateFormat.parse(
				cursor.getString(cursor.getColumnIndex("consumed_time"))));
		return feed;
	}

	/**
	 * Get user_alcohol_consumption details
	 */
	private UserAlcoholConsumptionModel getUserAlcoholConsumptionModel(
			Cursor cursor) {

		try {
			// Needs the full user_alcohol_consumption column set, so callers pass cursors from
			// select * or from table queries with a null projection; occasion_id and triggerUuid
			// are not copied into the model.
			UserAlcoholConsumptionModel uac = new UserAlcoholConsumptionModel();
			uac.setUac_id(cursor.getInt(cursor
					.getColumnIndex("user_alcohol_consumption_id")));
			uac.setUac_d_id(cursor.getInt(cursor
					.getColumnIndex("drinks_id")));
			uac.setUac_u_id(cursor.getInt(cursor
					.getColumnIndex("user_id")));
			uac.setUac_consumed_quantity(cursor.getFloat(cursor
					.getColumnIndex("quantity")));
			uac.setUac_qunit_id(cursor.getInt(cursor
					.getColumnIndex("quantity_unit_id")));
			// A bad consumed_time string stops the whole mapping here, so no partly filled model
			// is ever returned to a caller.
			uac.setUac_consumed_time(PrileLixProperties.dateFormat.parse(cursor
					.getString(cursor.getColumnIndex("consumed_time"))));
			uac.setUac_bac_value(cursor.getFloat(cursor
					.getColumnIndex("bac_value")));
			uac.setUac_alcohol_cons_units(cursor.getFloat(cursor
					.getColumnIndex("cons_units")));
			uac.setUac_drink_img_name(cursor.getString(cursor
					.getColumnIndex("drink_img_name")));
			uac.setCustom_drink_flag(cursor.getInt(cursor
					.getColumnIndex("custom_drink_flag")));
			uac.setUac_consumed_location_uuid(cursor.getString(cursor
					.getColumnIndex("user_alcohol_consumed_location_uuid")));
			uac.setUuid(cursor.getString(cursor.getColumnIndex("uuid")));
			uac.setQuantity_text(cursor.getString(cursor
					.getColumnIndex("quantity_text")));
			uac.setArchive(cursor.getInt(cursor.getColumnIndex("archived")));
			uac.setQuick_add_drinks_uuid(cursor.getString(cursor
					.getColumnIndex("quick_add_drinks_uuid")));
			uac.setAlcometer_bac_id(cursor.getInt(cursor
					.getColumnIndex("alcometer_bac_id")));
			return uac;
		} catch (ParseException e) {
			// Callers do not declare ParseException, so it is passed on unchecked
			throw sneakyThrow(e);
		}
	}

	/**
	 * Add a new alcohol consumption drink
	 * @param uacModel
	 * @return row ID of the inserted row
	 */
	public int addConsumedDrink(UserAlcoholConsumptionModel uacModel) {
		ContentValues values = null;
		long affectedRow = 0;
		int rowID = 0;
		SQLiteDatabase db = null;
		try {
			// The connection is opened before the BAC work and kept until finally, across the
			// nested getConsumptionRowIDByUuid call, which opens a second connection of its own.
			db = new SQLiteDataSource(context).openWritableDatabase();
			values = new ContentValues();
			// BAC and units are recomputed from the model by BACCalculation instead of being taken
			// from getUac_bac_value and getUac_alcohol_cons_units, unlike addConsumedDrinkBySync,
			// so a caller cannot store its own values for these two columns through this method.
			float bac = new BACCalculation(context)
					.calculateBACByEBAC(uacModel);
			float consumedUnits = new BACCalculation(context)
					.calculateAlcoholContentInDrink(uacModel);
			values.put("drinks_id", uacModel.getUac_d_id());
			values.put("user_id", uacModel.getUac_u_id());
			values.put("quantity",
					uacModel.getUac_consumed_quantity());
			values.put("quantity_unit_id",
					uacModel.getUac_qunit_id());
			// Stored as dateFormat text; the range queries in this class compare consumed_time as
			// strings, so their filters hold only while this format sorts in time order.
			values.put("consumed_time",
					PrileLixProperties.dateFormat.format(uacModel
							.getUac_consumed_time()));
			values.put("bac_value", bac);
			values.put("cons_units", consumedUnits);
			values.put("user_alcohol_consumed_location_uuid",
					uacModel.getUac_consumed_location_uuid());
			values.put("drink_img_name",
					uacModel.getUac_drink_img_name());
			values.put("custom_drink_flag",
					uacModel.getCustom_drink_flag());
			values.put("uuid", uacModel.getUuid());
			values.put("quantity_text", uacModel.getQuantity_text());
			values.put("archived", uacModel.getArchive());
			values.put("alcometer_bac_id",
					uacModel.getAlcometer_bac_id());
			values.put("quick_add_drinks_uuid",
					uacModel.getQuick_add_drinks_uuid());
			// occasion_id is written only by this insert; the sync insert and the sync update do
			// not set it.
			values.put("occasion_id", uacModel.getOccasion_id());
			// triggerUuid is written only when SolutionType.isClinical() holds; otherwise the
			// column keeps its default, and getUserAlcoholConsumedToSync leaves the key out under
			// the same test.
			if (SolutionType.isClinical()) {
				values.put("triggerUuid", uacModel.getTriggerUuid());
			}

			// SQLiteDatabase.insert returns the new rowid or -1 on failure, so the > 0 test skips
			// all follow-up work when nothing was stored and the method then returns 0.
			affectedRow = db
					.insert("user_alcohol_consumption", null, values);
		    if(affectedRow > 0){
		    	
		    	// The id is read back by uuid rather than taken from the insert result;
		    	// getConsumptionRowIDByUuid returns the first match, so uuids have to be unique
		    	// for the sync record to point at this row.
		    	rowID = getConsumptionRowIDByUuid(uacModel.getUuid());
		    	
        		/**
				 * Insert data to PlatformSync table.
				 */
				PlatformSyncModel platformSyncModel = new PlatformSyncModel(
						"user_alcohol_consumption", rowID,
						1, new Date(),
						4,
						CurrentStatus.generateUuid(context));
				// The sync record carries the new row id and a fresh uuid from CurrentStatus; the
				// value after the row id is 1 here, while updateArchive and the two-argument
				// updateQuickAddUUID pass 3.
				new PlatformSyncBL(context).insertPlatformSync(platformSyncModel);
				// Only a live entry gets a diary row, and the lookup by uuid keeps a repeated add
				// of the same uuid from creating a second one; an entry inserted as archived gets
				// none.
				if(uacModel.getArchive() == 0){
					AlcoDiaryDetailsModel alcoDiaryModel = new AlcoDiaryDetailsModel(1, uacModel.getUuid(), uacModel.getUac_consumed_time(), uacModel.getUac_u_id());
					int alcoUUID = new AlcoDiaryBL(context).getAlcoDiaryRowIDByUuid(uacModel.getUuid());
					if(alcoUUID == 0){
						new AlcoDiaryBL(context).addAlcoDiaryDetails(alcoDiaryModel);
					}
					
				}
		    }
		    	


		} catch (SQLException | IOException exception) {
			// After a reported SQL or IO failure rowID still holds whatever it had, which is 0
			// when the failure came before the uuid lookup.
			new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(
					context, exception);

		} finally {
			if (db != null) db.close();

		}
		return rowID;
	}

	/**
	 * Add a consumed drink received through sync, keeping its BAC and units values
	 * @param uacModel
	 * @return row ID of the inserted row
	 */
	public long addConsumedDrinkBySync(UserAlcoholConsumptionModel uacModel) {
		// Stores the incoming values as they are, bac_value and cons_units included, and queues no
		// PlatformSync record, so a row received through sync is not queued to be sent back out.
		ContentValues values = null;
		long affectedRow = 0;
		SQLiteDatabase db = null;
		try {
			db = new SQLiteDataSource(context).openWritableDatabase();

			values = new ContentValues();

			values.put("drinks_id", uacModel.getUac_d_id());
			values.put("user_id", uacModel.getUac_u_id());
			values.put("quantity",
					uacModel.getUac_consumed_quantity());
			values.put("quantity_unit_id",
					uacModel.getUac_qunit_id());
			values.put("consumed_time",
					PrileLixProperties.dateFormat.format(uacModel
							.getUac_consumed_time()));
			values.put("bac_value", uacModel.getUac_bac_value());
			values.put("cons_units",
					uacModel.getUac_alcohol_cons_units());
			values.put("user_alcohol_consumed_location_uuid",
					uacModel.getUac_consumed_location_uuid());
			values.put("drink_img_name",
					uacModel.getUac_drink_img_name());
			values.put("custom_drink_flag",
					uacModel.getCustom_drink_flag());
			values.put("uuid", uacModel.getUuid());
			values.put("quantity_text", uacModel.getQuantity_text());
			values.put("archived", uacModel.getArchive());
			values.put("alcometer_bac_id",
					uacModel.getAlcometer_bac_id());
			values.put("quick_add_drinks_uuid",
					uacModel.getQuick_add_drinks_uuid());
			if (SolutionType.isClinical()) {
				values.put("triggerUuid", uacModel.getTriggerUuid());
			}

			// The result is insert's rowid, -1 if SQLite refused the row, or 0 if opening the
			// database failed; only a positive result with archived 0 goes on to the diary check.
			affectedRow = db
					.insert("user_alcohol_consumption", null, values);
			if(affectedRow > 0 && uacModel.getArchive() == 0){
				AlcoDiaryDetailsModel alcoDiaryModel = new AlcoDiaryDetailsModel(1, uacModel.getUuid(), uacModel.getUac_consumed_time(), uacModel.getUac_u_id());
				// A result of 0 from getAlcoDiaryRowIDByUuid is read as no diary row yet for this
				// uuid.
				int alcoUUID = new AlcoDiaryBL(context).getAlcoDiaryRowIDByUuid(uacModel.getUuid());
				if(alcoUUID == 0){
					new AlcoDiaryBL(context).addAlcoDiaryDetails(alcoDiaryModel);
				}
			}

		} catch (SQLException | IOException exception) {
			new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(
					context, exception);

		} finally {
			if (db != null) db.close();

		}
		return affectedRow;
	}

	/**
	 * Delete the consumed drinks
	 * @param consumedId
	 * @return number of deleted rows, or -1 on error
	 */
	public int deleteConsumedDrink(int consumedId) {
		SQLiteDatabase db = null;
		try {
			db = new SQLiteDataSource(context).openWritableDatabase();
			// A hard delete: no PlatformSync record is queued and no diary row is removed, unlike
			// archiving through updateArchive. The return inside try still runs finally, so the
			// connection is closed before the count reaches the caller; 0 means no row had that
			// id.
			return db.delete(
					"user_alcohol_consumption",
					"user_alcohol_consumption_id=?",
					new String[] { consumedId + "" });
			
		} catch (SQLException | IOException exception) {
			new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(
					context, exception);
		} finally {
			if (db != null) db.close();

		}
		// Reached only when opening the database or the delete threw SQLException or IOException.
		return -1;

	}
	
	/**
	 * Archives the drink entries of a drink for a consumed date
	 * @param currentDate
	 * @param drinksId
	 */
	public void deleteDrinkForDatewithDrinkID(Date currentDate, int drinksId){
		Cursor cursor = null;
		SQLiteDatabase db = null;
		try {
			// Only the calendar day of currentDate in the default time zone matters; this pattern
			// drops the time of day.
			SimpleDateFormat dateFormat = new SimpleDateFormat(
					"yyyy-MM-dd",
					Locale.getDefault());
			String consumedTime = dateFormat.format(currentDate);
			// The range runs from the DATE text of that day to the DATE text of the next day, both
			// plain yyyy-MM-dd strings compared as text with consumed_time, so rows are found only
			// when consumed_time begins with that date. For day D, a time on D sorts above the
			// text D and below the text D+1, while a longer time on D+1 sorts above D+1 and is
			// left out. No user filter applies, so matching rows of every user are archived.
			String query = "SELECT uuid FROM user_alcohol_consumption "
					+ "WHERE drinks_id  = "+ drinksId + " AND "
							+ "consumed_time BETWEEN DATE('"+consumedTime+"', 'start of day') AND "+
							"DATE('" + consumedTime + "', 'start of day', '+1 day')" +
							" AND archived = 0";
			// Get all the rows for the current consumed date
			db = new SQLiteDataSource(context).openWritableDatabase();
			cursor = db.rawQuery(
					query,
					null);
			if(cursor!=null){
				// Each row goes through updateArchive, which opens another connection while this
				// cursor is still open, queues a sync record and removes the diary row for that
				// uuid; rows already archived are not selected, so calling again for the same day
				// and drink archives nothing more.
				while(cursor.moveToNext()){
					//Archive the drinks
					UserAlcoholConsumptionModel consumptionModel = new UserAlcoholConsumptionModel();
					consumptionModel.setArchive(1);
					consumptionModel.setUuid(cursor.getString(0));
					updateArchive(consumptionModel);
				}
			}
		} catch (SQLException | IOException exception) {
			new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(
					context, exception);
		} finally{
			if (cursor != null) cursor.close();
			if (db != null) db.close();
		}
	}

	/**
	 * Get the drinks count by category
	 * @return type eg. "3 Beer, 1 Wine" etc
	 */
	public String drinksCountByCategory(int userId, Date startDate, Date endDate) {
		Cursor cursor = null;
		SQLiteDatabase db = null;
		String count = "";
		try {
			// The LEFT OUTER JOIN keeps consumptions whose drink id has no row in drinks; they are
			// grouped under a NULL category id. Both ends of the time range are inclusive.
			String sqlquery = "SELECT COUNT(user_alcohol_consumption.drinks_id),drinks.drinks_category_id"
					+ " FROM user_alcohol_consumption"
					+ " LEFT OUTER JOIN drinks"
					+ " ON user_alcohol_consumption.drinks_id = drinks.drinks_id"
					+ " WHERE user_alcohol_consumption.consumed_time >= \""
					+ PrileLixProperties.dateFormat.format(startDate)
					+ "\" and user_alcohol_consumption.consumed_time <= \""
					+ PrileLixProperties.dateFormat.format(endDate)
					+ "\" and user_alcohol_consumption.user_id = "
					+ (userId)
					+ " and user_alcohol_consumption.archived = 0 GROUP BY drinks.drinks_category_id";

			db = new SQLiteDataSource(context).openWritableDatabase();
			cursor = db.rawQuery(sqlquery, null);

			if (cursor != null && cursor.moveToFirst()) {
				do {

					// Each group appends its count, a space, the category text and " ,". With two
					// groups of 3 and 1 whose categories render as Beer and Wine, the text grows
					// to "3 Beer ,1 Wine ," and the trim below drops only the final comma, leaving
					// "3 Beer ,1 Wine ".
					count = count + cursor.getInt(0) + " ";
					DrinkCategoryBL drinkCategoryBL = new DrinkCategoryBL(
							context);
					count = count
							+ drinkCategoryBL.getDrinkCategoryById(cursor
									.getInt(1)) + " ,";

				} while (cursor.moveToNext());

				if (count.length() > 0 && count.charAt(count.length() - 1) == ',') {
					count = count.substring(0, count.length() - 1);
				}
			}

		} catch (SQLException | IOException exp) {

			new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(
					context, exp);

		} finally {
			if (cursor != null) cursor.close();
			if (db != null) db.close();

		}
		// An empty string when no live rows fall in the range or when the query failed.
		return count;

	}

	/**
	 * Check whether alcohol consumption data is available
	 * @return true if available, else false
	 */
	public boolean getAlcoholConsumption() {
		Cursor cursor = null;
		SQLiteDatabase db = null;
		boolean flag = false;
		try {
			// Looks across all users; full rows are selected, but only whether a first row exists
			// is tested.
			String sqlquery = "select * from user_alcohol_consumption where "
					+ "archived =? ";
			db = new SQLiteDataSource(context).openWritableDatabase();
			cursor = db.rawQuery(
					sqlquery,
					new String[] { "0" });
			if (cursor != null && cursor.moveToFirst()) {
				flag = true;
			}

		} catch (SQLException | IOException exp) {
			new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(
					context, exp);

		} finally {
			if (cursor != null) cursor.close();
			if (db != null) db.close();

		}
		return flag;
	}

	/*
	 * Reads the consumption row by user_alcohol_consumption_id; always returns null
	 */
	public Date getAlcoholConsumptionById(int user_alcohol_consumption_id) {
		Cursor cursor = null;
		SQLiteDatabase db = null;

		try {
			db = new SQLiteDataSource(context).openWritableDatabase();
			cursor = db.query("user_alcohol_consumption", null,
					"user_alcohol_consumption_id=?",
					new String[] { user_alcohol_consumption_id + "" }, null,
					null, null);
			if (cursor != null && cursor.moveToFirst()) {
				UserAlcoholConsumptionModel uacmodel = new UserAlcoholConsumptionModel();
				uacmodel.setUac_consumed_time(new Date(cursor.getLong(cursor
						.getColumnIndex("consumed_time"))));
			}

		} catch (SQLException | IOException exception) {
			new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(
					context, exception);
		} finally {
			if (cursor != null) cursor.close();
			if (db != null) db.close();

		}

		return null;

	}
	
	/**
	 * Method to get UAC UUIDs by _ID
	 * @param user_alcohol_consumption_id
	 * @return uuid column value.
	 */
	public String getAlcoholConsumptionDrinkUUIDById(
			int user_alcohol_consumption_id) {
		Cursor cursor = null;
		SQLiteDatabase db = null;
		String uuid = null;
		try {
			db = new SQLiteDataSource(context).openWritableDatabase();
			cursor = db.query("user_alcohol_consumption", null,
					"user_alcohol_consumption_id=?",
					new String[] { user_alcohol_consumption_id + "" }, null,
					null, null);
			// The early return still passes through finally, which closes the cursor and database;
			// null comes back for an unknown id or after an error, and archived rows are found as
			// well.
			if (cursor != null && cursor.moveToFirst()) {
				uuid = cursor.getString(cursor.getColumnIndex("uuid"));
				return uuid;
			}

		} catch (SQLException | IOException exception) {
			new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(
					context, exception);
		} finally {
			if (cursor != null) cursor.close();
			if (db != null) db.close();

		}
		return null;
	}
	/**
	 * Get user_alcohol_consumption list
	 * @param bacId
	 * @return List<UserAlcoholConsumptionModel>
	 */
	public List<UserAlcoholConsumptionModel> getAlcoholConsumptionForAlcometerBAC(
			int bacId) {

		Cursor cursor = null;
		SQLiteDatabase db = null;
		List<UserAlcoholConsumptionModel> acdList = new ArrayList<UserAlcoholConsumptionModel>();
		try {
			String sqlquery = "select * from user_alcohol_consumption where "
					+ "alcometer_bac_id =?  AND archived =? ";
			db = new SQLiteDataSource(context).openWritableDatabase();
			// Both arguments are bound as text and archived rows are excluded, so the list lines
			// up with the count from getDrinkCountForAlcometerBAC for the same id.
			cursor = db.rawQuery(sqlquery, new String[] { bacId + "" , "0"});
			if (cursor != null && cursor.moveToFirst()) {
				do {
					UserAlcoholConsumptionModel useralcoholconsumptionModel;
					try {
						useralcoholconsumptionModel = getUserAlcoholConsumptionModel(cursor);
						acdList.add(useralcoholconsumptionModel);
					} catch (Exception e) {
						// Only parse failures are reported here, the rest go on to the outer handler
						if (!(e instanceof ParseException)) {
							throw e;
						}
						// A row whose consumed_time fails to parse is reported and left out while
						// the loop goes on with the next row, so the list can be shorter than the
						// number of matching rows.
						new GoogleAnalyticsTracking()
								.googleAnalyticsExceptionHandling(context, e);
					}

				} while (cursor.moveToNext());

			}
		} catch (SQLException | IOException exception) {
			new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(
					context, exception);
		} finally {
			if (cursor != null) cursor.close();
			if (db != null) db.close();

		}
		return acdList;
	}

	/**
	 * method to get Alcohol Units for date.
	 */
	public float getAlcoholUnitsForDate(Date createdDate) {
		Cursor cursor = null;
		SQLiteDatabase db = null;
		float uAlcoholUnits = (float) 0.0;
		try {
			// SUBSTR(consumed_time,0,20) keeps the first 19 characters, since SQLite treats
			// position 0 as just before the first one, and DATE turns that into yyyy-MM-dd text;
			// dateCurFormat must produce the same form or no row matches. Rows of all users are
			// summed.
			String sqlquery = "SELECT SUM(cons_units) FROM "
					+ "user_alcohol_consumption WHERE DATE(SUBSTR("
					+ "consumed_time,0,20))" + " ='"
					+ PrileLixProperties.dateCurFormat.format(createdDate)
					+ "' AND archived = 0";

			db = new SQLiteDataSource(context).openWritableDatabase();
			cursor = db.rawQuery(sqlquery, new String[] {});

			// An aggregate without GROUP BY yields exactly one row, so this loop reads a single
			// value.
			if (cursor != null && cursor.moveToFirst()) {
				do {
					uAlcoholUnits = cursor.getFloat(0);

				} while (cursor.moveToNext());

			}

		} catch (SQLException | IOException exp) {

			new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(
					context, exp);

		} finally {
			if (cursor != null) cursor.close();
			if (db != null) db.close();

		}
		return uAlcoholUnits;

	}

	/**
	 * Get all drinks consumed in a session (location and date), one row per consumption
	 * @param uac
	 * @return List<ACDrinkModel>
	 * @throws ParseException
	 */
	public List<ACDrinkModel> allDrinksConsumedInSession(UserAlcoholConsumptionModel uac) throws ParseException {
		Cursor cursor = null;
		SQLiteDatabase db = null;
		List<ACDrinkModel> acDrinkList = new ArrayList<ACDrinkModel>();
		try {
			// Grouping by the primary key gives one row per consumption, so SUM(quantity) and
			// SUM(cons_units) equal that row's own values and repeat_count is always 1. The CASE
			// shows the drink's own name when filter_search is 1 and the category name otherwise,
			// and the inner joins drop consumptions whose drink or category row is missing.
			String sqlQuery = "SELECT drinks.filter_search, consumed_time, SUM(quantity) AS quantity, "
					+ "drinks_category.drinks_category_id, CASE WHEN filter_search = 1 THEN drinks.name ELSE drinks_category.name END AS name,  "
					+ "drinks.drinks_id, drinks.alcohol_content, "
					+ "SUM(user_alcohol_consumption.cons_units) AS cons_units, bac_value, alcometer_bac_id, uuid, COUNT(drinks.drinks_id) as repeat_count, triggerUuid"
					+ " FROM user_alcohol_consumption INNER JOIN "
					+ "drinks ON user_alcohol_consumption.drinks_id = drinks.drinks_id INNER JOIN "
					+ "drinks_category ON drinks.drinks_category_id=drinks_category.drinks_category_id  WHERE "
					+ "user_alcohol_consumed_location_uuid= ? AND strftime('%Y-%m-%d',SUBSTR(consumed_time,0,20))= '"
					+ PrileLixProperties.dateCurFormat.format(uac.getUac_consumed_time())
					+ "' AND user_alcohol_consumption.archived = '0'"
					+ " GROUP BY user_alcohol_consumption.user_alcohol_consumption_id ORDER BY consumed_time ASC";

			db = new SQLiteDataSource(context).openWritableDatabase();
			// The location uuid is bound as a parameter while the day is inlined from
			// dateCurFormat; String.valueOf turns a null location uuid into the text null.
			cursor = db.rawQuery(sqlQuery,
					new String[] { String.valueOf(uac.getUac_consumed_location_uuid()) });
			if (cursor != null && cursor.moveToFirst()) {
				do {
					// A ParseException from a bad consumed_time is not caught here and reaches the
					// caller, with finally still closing the cursor and database.
					acDrinkList.add(getACUserAlcoholConsumption(cursor));
				} while (cursor.moveToNext());
			}

		} catch (SQLException | IOException exception) {
			new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(
					context, exception);
		} finally {
			if (cursor != null) cursor.close();
			if (db != null) db.close();
		}
		return acDrinkList;
	}

	/**
	 * Get the consumed times of the drinks in a session (location and date)
	 * @param uac
	 * @return List<Date>
	 * @throws ParseException
	 */
	public List<Date> timeStampsForDrinksConsumedInSession(UserAlcoholConsumptionModel uac) throws ParseException {
		Cursor cursor = null;
		SQLiteDatabase db = null;
		List<Date> timeStamps = new ArrayList<Date>();
		try {
			// Uses the same joins, filters, grouping and ascending order as
			// allDrinksConsumedInSession, so it returns the consumed times of the same
			// consumptions, which lets callers pair the two lists by position when the times
			// differ.
			String sqlQuery = "SELECT consumed_time FROM user_alcohol_consumption INNER JOIN "
					+ "drinks ON user_alcohol_consumption.drinks_id = drinks.drinks_id INNER JOIN "
					+ "drinks_category ON drinks.drinks_category_id=drinks_category.drinks_category_id  WHERE "
					+ "user_alcohol_consumed_location_uuid= ? AND strftime('%Y-%m-%d',SUBSTR(consumed_time,0,20))= '"
					+ PrileLixProperties.dateCurFormat.format(uac.getUac_consumed_time())
					+ "' AND user_alcohol_consumption.archived = '0'"
					+ " GROUP BY user_alcohol_consumption.user_alcohol_consumption_id ORDER BY consumed_time ASC";

			db = new SQLiteDataSource(context).openWritableDatabase();
			cursor = db.rawQuery(sqlQuery,
					new String[] { String.valueOf(uac.getUac_consumed_location_uuid()) });
			if (cursor != null && cursor.moveToFirst()) {
				do {
					timeStamps.add(PrileLixProperties.dateFormat.parse(
							cursor.getString(cursor.getColumnIndex("consumed_time"))));
				} while (cursor.moveToNext());
			}

		} catch (SQLException | IOException exception) {
			new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(
					context, exception);
		} finally {
			if (cursor != null) cursor.close();
			if (db != null) db.close();
		}
		return timeStamps;
	}

	/**
	 * method to get UserAlcoholConsumption for created Date.
	 */
	@SuppressWarnings("null")
	public List<ACDrinkModel> getAllDrinksConsumedInDate(
			Date createdDate) throws ParseException {

		Cursor cursor = null;
		SQLiteDatabase db = null;
		List<ACDrinkModel> acDrinkList = new ArrayList<ACDrinkModel>();

		try {

			// The inner query yields one row per live consumption on the day, and the outer one
			// merges those per drinks_id, summing quantity, cons_units and bac_value and counting
			// rows into repeat_count. Two consumptions of drink 12 with quantities 330 and 500
			// become one entry with quantity 830 and repeat_count 2. consumed_time, uuid,
			// alcometer_bac_id and triggerUuid in a merged row come from one of its rows, which
			// SQLite does not fix. No location or user filter applies.
			String sqlQuery = "SELECT filter_search, consumed_time, SUM(quantity) AS quantity, drinks_category_id, name, drinks_id, alcohol_content, "
					+ "SUM(cons_units) AS cons_units, SUM(bac_value) AS bac_value, alcometer_bac_id, uuid, COUNT(drinks_id) as repeat_count, triggerUuid"
					+ " FROM (SELECT drinks.filter_search, consumed_time, SUM(quantity) AS quantity, "
					+ "drinks_category.drinks_category_id, CASE WHEN filter_search = 1 THEN drinks.name ELSE drinks_category.name END AS name,  "
					+ "drinks.drinks_id, drinks.alcohol_content, "
					+ "SUM(user_alcohol_consumption.cons_units) AS cons_units, bac_value, alcometer_bac_id, uuid, triggerUuid"
					+ " FROM "
					+ "user_alcohol_consumption INNER JOIN "
							+ "drinks ON user_alcohol_consumption.drinks_id = drinks.drinks_id INNER JOIN "
							+ "drinks_category ON drinks.drinks_category_id=drinks_category.drinks_category_id  WHERE "
					+ "strftime('%Y-%m-%d',SUBSTR(consumed_time,0,20))='"
							+ PrileLixProperties.dateCurFormat
									.format(createdDate)
					+ "' AND archived = '0'"
					+ " GROUP BY user_alcohol_consumption.user_alcohol_consumption_id"
							+ ")"
							+ " GROUP BY drinks_id COLLATE nocase";

			db = new SQLiteDataSource(context).openWritableDatabase();
			cursor = db.rawQuery(sqlQuery, null);
			// moveToNext from the start position reaches the first row, so an empty result simply
			// leaves the list empty.
			if (cursor != null) {
				while (cursor.moveToNext()) {

					acDrinkList.add(getACUserAlcoholConsumption(cursor));
				}
			}

		} catch (SQLException | IOException exception) {

			new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(
					context, exception);

		} finally {
			if (cursor != null) cursor.close();
			if (db != null) db.close();

		}
		return acDrinkList;

	}
	
	/**
	 * To get generic drinks consumed BETWEEN dates
	 * @param startDate
	 * @param endDate
	 * @return JSONObject
	 */
	public JSONObject moreInfoForDrinksBetweenDates(Date startDate, Date endDate) {
		Cursor cursor = null;
		SQLiteDatabase db = null;
		JSONObject tempJsonObj = new JSONObject();
		try {

			db = new SQLiteDataSource(context).openWritableDatabase();

			// The inner join keeps only consumptions whose location uuid has a row in
			// user_alcohol_consumed_location; both bounds are inclusive, archived rows and all
			// users are included, and DESC LIMIT 1 picks the latest match.
			cursor = db
					.rawQuery(
							"SELECT uuid, location_id, "
									+ "occasion_id, user_alcohol_consumption.user_alcohol_consumed_location_uuid "
									+ "FROM user_alcohol_consumption INNER JOIN "
									+ "user_alcohol_consumed_location ON user_alcohol_consumed_location.user_alcohol_consumed_location_uuid "
									+ "=  user_alcohol_consumption.user_alcohol_consumed_location_uuid "
									+ "WHERE consumed_time >= \""
									+ PrileLixProperties.dateFormat
											.format(startDate)
									+ "\" AND consumed_time <= \""
									+ PrileLixProperties.dateFormat
											.format(endDate)
									+ "\" ORDER BY consumed_time DESC LIMIT 1",
							null);

			// With no match the returned object is empty rather than null; a JSONException is only
			// printed and keeps the keys put so far.
			if (cursor != null && cursor.moveToFirst()) {
				try {
					tempJsonObj.put("uuid",
							cursor.getString(cursor
									.getColumnIndex("uuid")));
					tempJsonObj.put("location_id",
							cursor.getInt(cursor
									.getColumnIndex("location_id")));
					tempJsonObj.put("occasion_id",
							cursor.getInt(cursor
									.getColumnIndex("occasion_id")));
					tempJsonObj.put("user_alcohol_consumed_location_uuid",
							cursor.getString(cursor
									.getColumnIndex(
											"user_alcohol_consumed_location_uuid")));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		} catch (SQLException | IOException exception) {

			new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(
					context, exception);
		} finally {
			if (cursor != null) cursor.close();
			if (db != null) db.close();
		}
		return tempJsonObj;

	}

	/* method to get the drinks of a session (location and date), grouped by drink.
	 */
    public List<ACDrinkModel> getAllDrinksRelatedTo(UserAlcoholConsumptionModel uac) throws ParseException {

        Cursor cursor = null;
        SQLiteDatabase db = null;
        List<ACDrinkModel> acDrinkList = new ArrayList<ACDrinkModel>();

        try {

            // Same two-level grouping as getAllDrinksConsumedInDate, limited to one location uuid
            // and day, so a drink repeated in a session collapses into one entry with summed
            // quantity, units and bac_value and its repeat_count.
            String query = "SELECT filter_search, consumed_time, SUM(quantity) AS quantity, drinks_category_id, name, drinks_id, alcohol_content, "
                    + "SUM(cons_units) AS cons_units, SUM(bac_value) As bac_value, alcometer_bac_id,uuid, COUNT(drinks_id) as repeat_count, triggerUuid"
                    + " FROM (SELECT drinks.filter_search, consumed_time, SUM(quantity) AS quantity, "
                    + "drinks_category.drinks_category_id, CASE WHEN filter_search = 1 THEN drinks.name ELSE drinks_category.name END AS name,  "
                    + "drinks.drinks_id, drinks.alcohol_content, "
                    + "SUM(user_alcohol_consumption.cons_units) AS cons_units, bac_value, alcometer_bac_id, uuid, triggerUuid"
                    + " FROM user_alcohol_consumption INNER JOIN drinks ON user_alcohol_consumption.drinks_id = drinks.drinks_id"
                            + " INNER JOIN drinks_category ON drinks.drinks_category_id=drinks_category.drinks_category_id"
                    + "  WHERE user_alcohol_consumed_location_uuid= ? AND "
                            + "strftime('%Y-%m-%d',SUBSTR(consumed_time,0,20))= '"+PrileLixProperties.dateCurFormat.format(uac.getUac_consumed_time())+"' AND user_alcohol_consumption.archived = '0'"
                    + " GROUP BY user_alcohol_consumption.user_alcohol_consumption_id) GROUP BY drinks_id COLLATE nocase";


            db = new SQLiteDataSource(context).openWritableDatabase();
            cursor = db.rawQuery(query, new String[] { String.valueOf(uac.getUac_consumed_location_uuid()) });

            if (cursor != null && cursor.moveToFirst()) {
                do {
                    acDrinkList.add(getACUserAlcoholConsumption(cursor));
                } while (cursor.moveToNext());

            }

        } catch (SQLException | IOException exception) {

            new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(
                    context, exception);

        } finally {
            if (cursor != null) cursor.close();
            if (db != null) db.close();

        }
        return acDrinkList;

    }

	/**
	 * Get a not archived UserAlcoholConsumption by uuid
	 * @param uuid
	 * @return uacModel
	 */
	public UserAlcoholConsumptionModel getConsumptionByUuid(String uuid) {
		UserAlcoholConsumptionModel uacModel = null;
		Cursor cursor = null;
		SQLiteDatabase db = null;
		try {
			// A readable connection is enough since nothing is written. An archived row counts as
			// absent and gives null, as an error does, and a bad consumed_time escapes as the
			// rethrown ParseException even though no throws clause names it.
			db = new SQLiteDataSource(context).openReadableDatabase();
			cursor = db.query("user_alcohol_consumption", null, "uuid"
					+ "=? AND archived =? ",
					new String[] { uuid, "0" }, null, null, null);
			if (cursor != null && cursor.moveToFirst()) {
				uacModel = getUserAlcoholConsumptionModel(cursor);
			}
		} catch (SQLException | IOException exception) {
			new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(
					context, exception);
		} finally {
			if (cursor != null) cursor.close();
			if (db != null) db.close();
		}
		return uacModel;
	}
	
	/**
	 * Returns the user_alcohol_consumption_id of the first row with this uuid, or 0 when none
	 * exists or the read fails. Archived rows match too, which updateArchive relies on when it
	 * looks up the id right after changing the archived flag.
	 */
	public int getConsumptionRowIDByUuid(String uuid) {
		int _id = 0;
		Cursor cursor = null;
		SQLiteDatabase db = null;
		try {
			db = new SQLiteDataSource(context).openReadableDatabase();
			cursor = db.query("user_alcohol_consumption", null, "uuid"
					+ "=?",
					new String[] { uuid }, null, null, null);
			if (cursor != null && cursor.moveToFirst()) {
				_id = cursor.getInt(cursor.getColumnIndex("user_alcohol_consumption_id"));
			}
		} catch (SQLException | IOException exception) {
			new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(
					context, exception);
		} finally {
			if (cursor != null) cursor.close();
			if (db != null) db.close();
		}
		return _id;
	}
	

	/**
	 * Get consumed BAC & Units for the drinks of a session (location and date)
	 * @param uac
	 * @return JSONObject
	 */
    public JSONObject consumedUnitsAndBAC(UserAlcoholConsumptionModel uac) {
        JSONObject tempJsonObj = new JSONObject();
        Cursor cursor = null;
        SQLiteDatabase db = null;
        try {
            db = new SQLiteDataSource(context).openWritableDatabase();
            // The LEFT OUTER JOIN to bac by uac_uuid keeps consumptions that have no bac row;
            // without GROUP BY the aggregates give a single row with the session's unit total, the
            // largest bac value from each source and the latest consumed time.
            cursor = db.rawQuery("SELECT SUM(cons_units) as  cons_units, "
                    + "MAX(bac.bac_value) as bac_value, MAX(user_alcohol_consumption.bac_value ) as bac_value1, "
                    + " MAX(user_alcohol_consumption.consumed_time) as consumed_time "
                    + " FROM user_alcohol_consumption LEFT OUTER JOIN bac"
                    + " ON bac.uac_uuid == user_alcohol_consumption.uuid"
                    + " WHERE user_alcohol_consumed_location_uuid = ? AND "
                    + "strftime('%Y-%m-%d',SUBSTR(consumed_time,0,20))"+"='"+PrileLixProperties.dateCurFormat.format(uac.getUac_consumed_time())+"' "
                    + "AND user_alcohol_consumption.archived = 0",
                    new String[] { String.valueOf(uac.getUac_consumed_location_uuid()) });

            if(cursor != null) {
                if(cursor.moveToFirst()) {
                    try {
                        tempJsonObj.put("cons_units", cursor.getFloat(cursor.getColumnIndex("cons_units")));
                        tempJsonObj.put("consumed_time", cursor.getString(cursor.getColumnIndex("consumed_time")));
                        // The bac table value wins when it reads above 0, otherwise the largest
                        // stored bac_value is used: maxima of 0.05 and 0.08 give 0.05, while 0 and
                        // 0.08 give 0.08.
                        tempJsonObj.put("bac_value", cursor.getFloat(cursor.getColumnIndex("bac_value"))>0?cursor.getFloat(cursor.getColumnIndex("bac_value")):cursor.getFloat(cursor.getColumnIndex("bac_value1")));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

        }catch (SQLException | IOException exception) {

            new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(
                    context, exception);
        } finally {
            if (cursor != null) cursor.close();
            if (db != null) db.close();
        }
        return tempJsonObj;
    }

	/**
	 * Get UAC count for date range
	 * @param startTimeInclusive
	 * @param endTimeExclusive
	 * @param u_id
	 * @return int
	 */
	public int getCountOfAlcoholConsumptionByDateRange(Date startTimeInclusive,
			Date endTimeExclusive, int u_id) {
		int count = 0;
		Cursor cursor = null;
		SQLiteDatabase db = null;
		try {
			db = new SQLiteDataSource(context).openWritableDatabase();
			// Half-open range with start included and end excluded, so ranges placed end to end
			// count each consumption once.
			cursor = db
					.rawQuery(
							"select count(user_id) from user_alcohol_consumption"
									+ " where consumed_time >=? "
									+ " AND consumed_time <? "
									+ " AND archived =? AND user_id =?",
									new String[] {
											PrileLixProperties.dateFormat
													.format(startTimeInclusive),
													PrileLixProperties.dateFormat
													.format(endTimeExclusive),
													"0",
													u_id + "" });
			if (cursor != null && cursor.moveToFirst()) 
			{
				count = cursor.getInt(0);
			}

		} catch (SQLException | IOException exp) {
			new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(
					context, exp);
		} finally {
			if (cursor != null) cursor.close();
			if (db != null) db.close();

		}
		return count;
	}

	/**
	 * Get BAC count for date range
	 * @param startTimeInclusive
	 * @param endTimeExclusive
	 * @param u_id
	 * @return int
	 */
	public int getCountOfAlcometerBACByDateRange(Date startTimeInclusive,
			Date endTimeExclusive, int u_id) {
		int count = 0;
		Cursor cursor = null;
		SQLiteDatabase db = null;
		try {
			db = new SQLiteDataSource(context).openWritableDatabase();
			// Counts rows of user_alcometer_bac, not of this class's table, over the same
			// half-open range and with no archived filter.
			cursor = db
					.rawQuery(
							"select count(user_id) from user_alcometer_bac"
									+ " where consumed_time >=? "
									+ " AND consumed_time <? "
									+ " AND user_id =?",
									new String[] {
											PrileLixProperties.dateFormat
													.format(startTimeInclusive),
													PrileLixProperties.dateFormat
													.format(endTimeExclusive),
													u_id + "" });
			if (cursor != null && cursor.moveToFirst()) 
			{
				count = cursor.getInt(0);
			}

		} catch (SQLException | IOException exp) {
			new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(
					context, exp);
		} finally {

			if (cursor != null) cursor.close();
			if (db != null) db.close();

		}

		return count;
	}

	/**
	 * Get chart data for the week ending on the selected date
	 * @param u_id
	 * @return UAC list
	 */
	public List<UserAlcoholConsumptionModel> getDateAndUnits(Date selectedDate, int u_id) {
		
		DateFunctions dateFunc = new DateFunctions();
		UserAlcoholConsumptionModel uac;
		List<UserAlcoholConsumptionModel> list = new ArrayList<UserAlcoholConsumptionModel>();
		Cursor cursor = null;
		SQLiteDatabase db = null;
		try {
			db = new SQLiteDataSource(context).openWritableDatabase();
			// One row per day that has live rows with isAlcometer 0; a day without drinks gives no
			// entry rather than a zero. The bound values follow the order of the placeholders, end
			// of the selected day first and then the start bound, so swapping them in the array
			// would empty the result.
			String selectQuery = "SELECT consumed_time, SUM(cons_units) as  units"
					+ " from user_alcohol_consumption"
					+ " where user_id =? AND isAlcometer =? AND archived =? AND "
					+ "consumed_time<=? AND consumed_time"
					+ ">=? GROUP BY strftime('%Y-%m-%d',SUBSTR(consumed_time,0,20))";

			cursor = db
					.rawQuery(
							selectQuery,
							new String[] {
									u_id + "",
									"0",
									"0",
									PrileLixProperties.dateFormat.format(dateFunc.getEndOfDate(selectedDate)),
									PrileLixProperties.dateFormat.format(new DateFunctions().decrementDateByDays(dateFunc.getBeginningOfDate(selectedDate), 6))});

			if (cursor != null && cursor.moveToFirst()) {
				do {
					uac = new UserAlcoholConsumptionModel();
					try {
						// consumed_time here comes from one row of that day's group; a parse
						// failure is only printed and the entry is still added with its units but
						// without a consumed time set here.
						uac.setUac_consumed_time(PrileLixProperties.dateFormat.parse(cursor.getString(cursor.getColumnIndex("consumed_time"))));
					} catch (ParseException e) {
						e.printStackTrace();
					}
					uac.setUac_alcohol_cons_units(cursor.getFloat(cursor.getColumnIndex("units")));
					list.add(uac);
				} while (cursor.moveToNext());
			}

		} catch (SQLException | IOException exp) {
			new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(
					context, exp);
		} finally {

			if (cursor != null) cursor.close();
			if (db != null) db.close();

		}
		return list;
	}
	/**
	 * Get drinks consumed since the same time on the previous day
	 * @param uId
	 * @return List<UserAlcoholConsumptionModel>
	 */
	public List<UserAlcoholConsumptionModel> getDrinkByDate(int uId) {
		List<UserAlcoholConsumptionModel> uACList = new ArrayList<UserAlcoholConsumptionModel>();
		Date pastDate = new Date();
		// Date.setDate is lenient, so on the first of a month setDate(0) rolls back to the last
		// day of the previous month; the clock time is kept, giving the same time one calendar day
		// earlier. Archived rows are included in this query.
		pastDate.setDate((pastDate.getDate()) - 1);
		Cursor cursor = null;
		SQLiteDatabase db = null;
		UserAlcoholConsumptionModel userAlcoholConsumptionModel;
		try {
			db = new SQLiteDataSource(context).openWritableDatabase();
			cursor = db.query("user_alcohol_consumption", null,
					"consumed_time>=? AND user_id=?", new String[] {
							PrileLixProperties.dateFormat.format(pastDate), uId
									+ "" }, null, null, "consumed_time ASC");

			if (cursor != null && cursor.moveToFirst()) {

				do {

					userAlcoholConsumptionModel = new UserAlcoholConsumptionModel();
					userAlcoholConsumptionModel = getUserAlcoholConsumptionModel(cursor);
					uACList.add(userAlcoholConsumptionModel);

				} while (cursor.moveToNext());
			}

		} catch (SQLException | IOException exception) {
			new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(
					context, exception);

		} finally {
			if (cursor != null) cursor.close();
			if (db != null) db.close();
		}
		return uACList;
	}
	/**
	 * Get drinks history for date range
	 * @param uId
	 * @param pastDate
	 * @param currentDate
	 * @return List<UserAlcoholConsumptionModel>
	 */
	public List<UserAlcoholConsumptionModel> getDrinkByDateRange(int uId,
			Date pastDate, Date currentDate) {
		List<UserAlcoholConsumptionModel> uACList = new ArrayList<UserAlcoholConsumptionModel>();

		Cursor cursor = null;
		SQLiteDatabase db = null;
		UserAlcoholConsumptionModel userAlcoholConsumptionModel;
		try {
			db = new SQLiteDataSource(context).openWritableDatabase();
			// Both bounds are used at their exact times and both are inclusive, unlike
			// getDrinkHistoryByDateRange, which widens them to whole days.
			cursor = db.query("user_alcohol_consumption", null,
					"consumed_time>=? AND consumed_time<=? AND user_id=? AND archived=?",
					new String[] {
							PrileLixProperties.dateFormat.format(pastDate),
							PrileLixProperties.dateFormat.format(currentDate),
							uId + "", "0" }, null, null,
							"consumed_time ASC");

			if (cursor != null && cursor.moveToFirst()) {

				do {

					userAlcoholConsumptionModel = getUserAlcoholConsumptionModel(cursor);
					uACList.add(userAlcoholConsumptionModel);

				} while (cursor.moveToNext());

			}

		} catch (SQLException | IOException exception) {
			new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(
					context, exception);

		} finally {
			if (cursor != null) cursor.close();
			if (db != null) db.close();

		}
		return uACList;
	}

	/**
	 * Get drinks history for date range. Sorted in ascending order.
	 * @param uId
	 * @param startCalendar
	 * @param endCalendar
	 * @return List<UserAlcoholConsumptionModel>
	 */
	public List<UserAlcoholConsumptionModel> getDrinkHistoryByDateRange(int uId,
			Date startCalendar, Date endCalendar) {
		
		Date startDate = startCalendar;
		Calendar start = Calendar.getInstance();
		start.setTime(startDate);
		// The start moves to 00:00:00.000 of its day and the end below to 23:59:59.999 of its day
		// in the default time zone, so callers may pass any time within the first and last days.
		start.set(Calendar.HOUR_OF_DAY, 0);
		start.set(Calendar.MINUTE, 0);
		start.set(Calendar.SECOND, 0);
		start.set(Calendar.MILLISECOND, 0);
		
		Date endDate = endCalendar;
		Calendar end = Calendar.getInstance();
		end.setTime(endDate);
		end.set(Calendar.HOUR_OF_DAY, 23);
		end.set(Calendar.MINUTE, 59);
		end.set(Calendar.SECOND, 59);
		end.set(Calendar.MILLISECOND, 999);

		List<UserAlcoholConsumptionModel> uacList = new ArrayList<UserAlcoholConsumptionModel>();

		Cursor cursor = null;
		SQLiteDatabase db = null;
		UserAlcoholConsumptionModel userAlcoholConsumptionModel;
		try {
			db = new SQLiteDataSource(context).openWritableDatabase();
			cursor = db.query("user_alcohol_consumption", null,
					"consumed_time>=? AND consumed_time<? AND user_id=? AND archived=?",
					new String[] {
							PrileLixProperties.dateFormat.format(start.getTime()),
							PrileLixProperties.dateFormat.format(end.getTime()),
							uId + "", "0" }, null, null,
							"consumed_time ASC");

			if (cursor != null && cursor.moveToFirst()) {

				do {

					userAlcoholConsumptionModel = getUserAlcoholConsumptionModel(cursor);
					uacList.add(userAlcoholConsumptionModel);

				} while (cursor.moveToNext());

			}

		} catch (SQLException | IOException exception) {
			new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(
					context, exception);

		} finally {
			if (cursor != null) cursor.close();
			if (db != null) db.close();
		}
		return uacList;
	}

	/**
	 * Get drinks history for date range for BAC. Sorted in ascending order.
	 * @param uId
	 * @param startCalendar
	 * @param endCalendar
	 * @return List<UserAlcoholConsumptionModel>
	 */
	public List<UserAlcoholConsumptionModel> getDrinkHistoryByDateRangeForBAC(int uId,
			Date startCalendar, Date endCalendar) {

		// Builds the same whole-day window and runs the same query as getDrinkHistoryByDateRange,
		// so both return the same rows in the same order.
		Calendar start = Calendar.getInstance();
		start.setTime(startCalendar);
		start.set(Calendar.HOUR_OF_DAY, 0);
		start.set(Calendar.MINUTE, 0);
		start.set(Calendar.SECOND, 0);
		start.set(Calendar.MILLISECOND, 0);

		Calendar end = Calendar.getInstance();
		end.setTime(endCalendar);
		end.set(Calendar.HOUR_OF_DAY, 23);
		end.set(Calendar.MINUTE, 59);
		end.set(Calendar.SECOND, 59);
		end.set(Calendar.MILLISECOND, 999);

		List<UserAlcoholConsumptionModel> uacList = new ArrayList<UserAlcoholConsumptionModel>();

		Cursor cursor = null;
		SQLiteDatabase db = null;
		UserAlcoholConsumptionModel userAlcoholConsumptionModel;
		try {
			db = new SQLiteDataSource(context).openWritableDatabase();
			cursor = db.query("user_alcohol_consumption", null,
					"consumed_time>=? AND consumed_time<? AND user_id=? AND archived=?",
					new String[] {
							PrileLixProperties.dateFormat.format(start.getTime()),
							PrileLixProperties.dateFormat.format(end.getTime()),
							uId + "", "0" }, null, null,
							"consumed_time ASC");

			if (cursor != null && cursor.moveToFirst()) {

				do {

					userAlcoholConsumptionModel = new UserAlcoholConsumptionModel();
					userAlcoholConsumptionModel = getUserAlcoholConsumptionModel(cursor);
					uacList.add(userAlcoholConsumptionModel);

				} while (cursor.moveToNext());

			}

		} catch (SQLException | IOException exception) {
			new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(
					context, exception);

		} finally {
			if (cursor != null) cursor.close();
			if (db != null) db.close();
		}
		return uacList;
	}
	
	/**
	 * Get the total drink consumed in a session
	 * @param startDate
	 * @param endDate
	 * @return float
	 */
	public float getSumOfAlcoholByDateRange(Date startDate, Date endDate){

		float cons_units = 0;
		// Only the start is moved to midnight; the end is used at its exact time and excluded, and
		// rows of all users are summed into one aggregate row.
		Calendar start = Calendar.getInstance();
		start.clear();
		start.setTime(startDate);
		start.set(Calendar.HOUR_OF_DAY, 0);
		start.set(Calendar.MINUTE, 0);
		start.set(Calendar.SECOND, 0);
		start.set(Calendar.MILLISECOND, 0);
		
		Calendar end = Calendar.getInstance();
		end.clear();
		end.setTime(endDate);
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try{
			db = new SQLiteDataSource(context).openWritableDatabase();
			cursor = db
					.rawQuery(
							"select SUM(cons_units) from user_alcohol_consumption"
									+ " where consumed_time >=? "
									+ " AND consumed_time <? "
									+ " AND archived =? ",
							new String[] {
									PrileLixProperties.dateFormat
											.format(start.getTime()),
									PrileLixProperties.dateFormat
											.format(end.getTime()),
									"0" });
			if (cursor != null && cursor.moveToFirst()) 
			{
				do{
					cons_units = cursor.getFloat(0);
				}while(cursor.moveToNext());
			}

		} catch (SQLException | IOException e){
			new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(
					context, e);
		}
		finally{
			if (cursor != null) cursor.close();
			if (db != null) db.close();
		}
		
		return cons_units;
		
	}

	/**
	 * Check whether drinks were consumed in a date range
	 * @param uId
	 * @param startCalendar
	 * @param endCalendar
	 * @return boolean value
	 */
	public boolean getDrinkHistoryByDateRangeForNudge(int uId,
			Date startCalendar, Date endCalendar) {
		Date startDate = startCalendar;
		Calendar start = Calendar.getInstance();
		// Unlike the other range readers here, the start keeps its time of day; the result turns
		// true as soon as one live row of the user lies in the half-open range, so the DESC order
		// has no effect on it.
		start.setTime(startDate);
		

		boolean flag = false;

		Cursor cursor = null;
		SQLiteDatabase db = null;
		try {
			db = new SQLiteDataSource(context).openWritableDatabase();
			
			cursor = db.query("user_alcohol_consumption", null,
					"consumed_time>=? AND consumed_time<? AND user_id=? AND archived=?",
					new String[] {
							PrileLixProperties.dateFormat.format(start.getTime()),
							PrileLixProperties.dateFormat.format(endCalendar),
							uId + "", "0" }, null, null,
							"consumed_time DESC");

			if (cursor != null && cursor.moveToFirst()) {
				flag = true;
			}

		} catch (SQLException | IOException exception) {
			new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(
					context, exception);

		} finally {
			if (cursor != null) cursor.close();
			if (db != null) db.close();
		}
		return flag;
	}

	/**
	 * Get drinks history for date range for chart Sorted in descending order
	 * @param uId
	 * @param startCalendar
	 * @param endCalendar
	 * @return List<UserAlcoholConsumptionModel>
	 */
	public List<UserAlcoholConsumptionModel> getDrinkHistoryForChartByDateRange(int uId,
			Date startCalendar, Date endCalendar) {

		List<UserAlcoholConsumptionModel> uacList = new ArrayList<UserAlcoholConsumptionModel>();

		Cursor cursor = null;
		SQLiteDatabase db = null;
		UserAlcoholConsumptionModel userAlcoholConsumptionModel;
		try {
			db = new SQLiteDataSource(context).openWritableDatabase();
			// Both bounds are used as passed, start included and end excluded, with the newest
			// consumption first.
			cursor = db.query("user_alcohol_consumption", null,
					"consumed_time>=? AND consumed_time<? AND user_id=? AND archived=?",
					new String[] {
							PrileLixProperties.dateFormat.format(startCalendar),
							PrileLixProperties.dateFormat.format(endCalendar),
							uId + "", "0" }, null, null,
							"consumed_time DESC");

			if (cursor != null && cursor.moveToFirst()) {

				do {

					userAlcoholConsumptionModel = getUserAlcoholConsumptionModel(cursor);
					uacList.add(userAlcoholConsumptionModel);

				} while (cursor.moveToNext());

			}

		} catch (SQLException | IOException exception) {
			new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(
					context, exception);

		} finally {
			if (cursor != null) cursor.close();
			if (db != null) db.close();
		}
		return uacList;
	}

	/**
	 * Get drinks history
	 * @param uId
	 * @return List<UserAlcoholConsumptionModel>
	 */
	public List<UserAlcoholConsumptionModel> getDrinkHistoryByDate(int uId) {
		List<UserAlcoholConsumptionModel> uACList = new ArrayList<UserAlcoholConsumptionModel>();
		
		Cursor cursor = null;
		SQLiteDatabase db = null;
		UserAlcoholConsumptionModel userAlcoholConsumptionModel;
		try {
			db = new SQLiteDataSource(context).openWritableDatabase();
			// Every row of the user, archived ones included, newest first; nothing limits how many
			// rows are read.
			cursor = db.query("user_alcohol_consumption", null,
					"user_id=?",
					new String[] { uId
							+ "" }, null, null, "consumed_time DESC");

			if (cursor != null && cursor.moveToFirst()) {

				do {

					userAlcoholConsumptionModel = new UserAlcoholConsumptionModel();
					userAlcoholConsumptionModel = getUserAlcoholConsumptionModel(cursor);
					uACList.add(userAlcoholConsumptionModel);

				} while (cursor.moveToNext());

			}

		} catch (SQLException | IOException exception) {
			new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(
					context, exception);

		} finally {
			if (cursor != null) cursor.close();
			if (db != null) db.close();
		}
		return uACList;
	}
	
	/**
	 * Get all drink from Starting date to end date
	 * @param uId
	 * @param startCalendar
	 * @param endCalendar
	 * @return List<FeedModel>
	 * @throws ParseException
	 */
	public List<FeedModel> getDrinksByDateRange(int uId,Date startCalendar, Date endCalendar) throws ParseException{

    	Date startDate = startCalendar;
		Calendar start = Calendar.getInstance();
		start.setTime(startDate);
		start.set(Calendar.HOUR_OF_DAY, 0);
		start.set(Calendar.MINUTE, 0);
		start.set(Calendar.SECOND, 0);
		start.set(Calendar.MILLISECOND, 0);
		
		Date endDate = endCalendar;
		Calendar end = Calendar.getInstance();
		end.setTime(endDate);
		end.set(Calendar.HOUR_OF_DAY, 23);
		end.set(Calendar.MINUTE, 59);
		end.set(Calendar.SECOND, 59);
		end.set(Calendar.MILLISECOND, 999);

		List<FeedModel> uacList = new ArrayList<FeedModel>();

		Cursor cursor = null;
		SQLiteDatabase db = null;
		FeedModel feedModel = null;
		try {
			db = new SQLiteDataSource(context).openWritableDatabase();
			// Same whole-day window as getDrinkHistoryByDateRange but newest first and mapped
			// through getFeedModel, so each row adds a DrinkBL lookup and a bad consumed_time ends
			// the call with ParseException.
			cursor = db.query("user_alcohol_consumption", null,
					"consumed_time>=? AND consumed_time<? AND user_id=? AND archived=?",
					new String[] {
							PrileLixProperties.dateFormat.format(start.getTime()),
							PrileLixProperties.dateFormat.format(end.getTime()),
							uId + "", "0" }, null, null,
							"consumed_time DESC");

			if (cursor != null && cursor.moveToFirst()) {

				do {
					
					feedModel = getFeedModel(cursor);
					uacList.add(feedModel);

				} while (cursor.moveToNext());

			}

		} catch (SQLException | IOException e) {
			new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(context, e);

		}
		finally{
			if (cursor != null) cursor.close();
			if (db != null) db.close();
		}
		return uacList;
	
	}
	
	/**
	 * Get history based on drink id in feed (FeedModel)
	 * @param drinkConsumptionId
	 * @return FeedModel
	 * @throws ParseException
	 */
	public FeedModel getDrinkConsumptionByID(int drinkConsumptionId) throws ParseException {

		FeedModel feedModel = new FeedModel();
		Cursor cursor = null;
		SQLiteDatabase db = null;
		
		try {
			db = new SQLiteDataSource(context).openWritableDatabase();
			// An unknown id returns the blank FeedModel made above rather than null; archived rows
			// are found as well.
			cursor = db.query("user_alcohol_consumption", null, "user_alcohol_consumption_id=?",
					new String[] { drinkConsumptionId + "" }, null, null, null);

			if (cursor != null && cursor.moveToFirst()) {
				feedModel = getFeedModel(cursor);
			}

		} catch (SQLException | IOException exception) {
			new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(context, exception);

		}
		finally{
			if (cursor != null) cursor.close();
			if (db != null) db.close();
		}
		return feedModel;

	}

	/**
	 * Get the latest not archived consumption of a user
	 * @param uId
	 * @return UserAlcoholConsumptionModel, or null if there is none
	 * @throws ParseException
	 */
	public UserAlcoholConsumptionModel getLastRecordByDate(int uId) throws ParseException {
		UserAlcoholConsumptionModel uacModel = null;
		Cursor cursor = null;
		SQLiteDatabase db = null;
		try {
			db = new SQLiteDataSource(context).openWritableDatabase();
			// With a single MAX aggregate SQLite takes the bare columns alcometer_bac_id and
			// user_alcohol_consumption_id from the row that holds the maximum, so the three values
			// describe the same consumption. Without matching rows the aggregate still returns one
			// row with a NULL time, which the null check below turns into a null result.
			cursor = db.rawQuery("select MAX(consumed_time),alcometer_bac_id,user_alcohol_consumption_id"
					+ " from user_alcohol_consumption where user_id = " + uId
					+ " and archived = 0 ORDER BY consumed_time", null);

			if (cursor != null && cursor.moveToFirst() && cursor.getString(0) != null) {
				uacModel = new UserAlcoholConsumptionModel();
				uacModel.setAlcometer_bac_id(cursor.getInt(1));
				uacModel.setUac_consumed_time(PrileLixProperties.dateFormat.parse(cursor.getString(0)));
				uacModel.setUac_id(cursor.getInt(2));
			}

		} catch (SQLException | IOException exception) {
			new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(context, exception);
		}
		finally{
			if (cursor != null) cursor.close();
			if (db != null) db.close();
		}
		return uacModel;
	}
	
	/**
	 * Get max units for a single day
	 * @param userId
	 * @return float
	 */
	public float getMaxUitforTheDay(int userId){

		float uitForTheDay = 0;
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try{
			db = new SQLiteDataSource(context).openWritableDatabase();
			// The inner query sums cons_units per day over the user's live rows with isAlcometer 0
			// before now, and the outer one keeps the largest total: day totals 3.2, 5.5 and 1.0
			// give 5.5.
			String query = "select max(units) from (SELECT SUM(cons_units) as  units"
					+" from user_alcohol_consumption"
					+" where user_id =? AND isAlcometer =? AND archived =? AND "
					+"consumed_time<? "
					+" GROUP BY strftime('%Y-%m-%d',SUBSTR(consumed_time,0,20)))";
			cursor = db.rawQuery(query,
					new String[] {
							userId+"","0",
							"0",
							PrileLixProperties.dateFormat.format(new Date()) } );
			if(cursor != null && cursor.moveToFirst()){

				do{

					uitForTheDay = cursor.getFloat(0);
				}while(cursor.moveToNext());
			}

		} catch (SQLException | IOException exp) {
			new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(
					context, exp);
		}
		finally{
			if (cursor != null) cursor.close();
			if (db != null) db.close();
		}
		return uitForTheDay;

	}
	
	/**
	 * Get drinks details based on drink id
	 * @param user_alcohol_consumption_id
	 * @return UserAlcoholConsumptionModel
	 */
	public UserAlcoholConsumptionModel getDrinkHistoryByDrinkID(int user_alcohol_consumption_id) {
		// Returns an empty model rather than null for an unknown id; archived rows are returned
		// too.
		UserAlcoholConsumptionModel uacModel = new UserAlcoholConsumptionModel();
		Cursor cursor = null;
		SQLiteDatabase db = null;
		
		try {
			db = new SQLiteDataSource(context).openWritableDatabase();
			cursor = db.query("user_alcohol_consumption", null, "user_alcohol_consumption_id=?",
					new String[] { user_alcohol_consumption_id + "" }, null, null, null);
			
			if(cursor != null && cursor.moveToFirst()){
				uacModel = getUserAlcoholConsumptionModel(cursor);
			}
			
		} catch (SQLException | IOException exception) {
			new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(context, exception);
		}
		finally{
			if (cursor != null) cursor.close();
			if (db != null) db.close();
		}
		
		return uacModel;
	}
	/**
	 * Get next date with drink consumption
	 * @param d
	 * @param userID
	 * @return Date
	 */
	public Date getNextDate(Date d, int userID){

		Calendar endCal = Calendar.getInstance();
		endCal.setTime(d);
		// The search starts after the last millisecond of d's day, so later drinks on that same
		// day are skipped and the first drink of a following day is found; null when there is none
		// or the text does not parse.
		endCal.set(Calendar.HOUR_OF_DAY, 23);
		endCal.set(Calendar.MINUTE, 59);
		endCal.set(Calendar.SECOND, 59);
		endCal.set(Calendar.MILLISECOND, 999);

		Cursor cursor = null;
		SQLiteDatabase db = null;
		Date consumedDate = null;
		try {
			db = new SQLiteDataSource(context).openWritableDatabase();
			cursor = db
					.rawQuery(
							"select MIN(consumed_time) from user_alcohol_consumption"
									+ " where consumed_time > '"
									+ PrileLixProperties.dateFormat.format(endCal.getTime())
									+ "' and user_id = "+userID+""
									+ " and archived = 0"
									, null);

			if (cursor != null && cursor.moveToFirst()) 
			{
				try {
					if(cursor.getString(0) != null) {
						consumedDate = PrileLixProperties.dateFormat.parse(cursor.getString(0));
					}
				} catch (ParseException e) {
					new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(
							context, e);
				}
			}

		} catch (SQLException | IOException exp) {
			new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(
					context, exp);
		} finally {

			if (cursor != null) cursor.close();
			if (db != null) db.close();

		}
		

		return consumedDate;

	}
	
	/**
	 * Get previous dates before the selected date
	 * @param d
	 * @param userID
	 * @return Date
	 */
	public Date getPreviousDate(Date d, int userID){

		Calendar startCal = Calendar.getInstance();
		startCal.setTime(d);
		// Mirror of getNextDate: only times before 00:00 of d's day count, and the latest of them
		// is returned, or null.
		startCal.set(Calendar.HOUR_OF_DAY, 0);
		startCal.set(Calendar.MINUTE, 0);
		startCal.set(Calendar.SECOND, 0);
		startCal.set(Calendar.MILLISECOND, 0);

		Cursor cursor = null;
		SQLiteDatabase db = null;
		Date consumedDate = null;
		try {
			db = new SQLiteDataSource(context).openWritableDatabase();
			cursor = db
					.rawQuery(
							"select MAX(consumed_time) from user_alcohol_consumption"
									+ " where consumed_time < '"
									+ PrileLixProperties.dateFormat.format(
											startCal.getTime()) + "'"
									+ " and user_id = "+userID+""
									+ " and archived = 0"
									, null);

			if (cursor != null && cursor.moveToFirst()) 
			{
				try {
					if(cursor.getString(0) != null) {
						consumedDate = PrileLixProperties.dateFormat.parse(cursor.getString(0));
					}
				} catch (ParseException e) {
					new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(
							context, e);
				}
			}

		} catch (SQLException | IOException exp) {
			new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(
					context, exp);
		} finally {

			if (cursor != null) cursor.close();
			if (db != null) db.close();

		}
		return consumedDate;

	}
	
	/**
	 * Get previous drinks added based on the current date
	 * @param uId
	 * @param date
	 * @return List<UserAlcoholConsumptionModel>
	 */
	public List<UserAlcoholConsumptionModel> getUniqueRecentlyAddedDrinkList(int uId, Date date) {
		List<UserAlcoholConsumptionModel> uACList = new ArrayList<UserAlcoholConsumptionModel>();
		Cursor cursor = null;
		SQLiteDatabase db = null;
		
		try {
			db = new SQLiteDataSource(context).openWritableDatabase();
			// GROUP BY drinks_id, quantity gives one row per pair of drink and quantity, so
			// logging the same drink at 500 three times yields one entry; the other columns come
			// from one row of each group, and the 30 kept are the groups whose chosen row sorts
			// latest. Only consumptions before date count.
			cursor = db.rawQuery(
					"SELECT * FROM user_alcohol_consumption"
							+ " WHERE consumed_time < '"
							+ PrileLixProperties.dateFormat.format(date)
							+ "' AND user_id = "
							+ uId
							+ " AND archived = 0"
							+ " GROUP BY drinks_id , quantity"
							+ " ORDER BY consumed_time"
							+ " DESC LIMIT 30", 
							null);

			
			if (cursor != null && cursor.moveToFirst()) {

				do {

					UserAlcoholConsumptionModel uacModel = new UserAlcoholConsumptionModel();
					uacModel = getUserAlcoholConsumptionModel(cursor);
					uACList.add(uacModel);
					
				} while (cursor.moveToNext());

			}

		} catch (SQLException | IOException exception) {
			new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(
					context, exception);
	

		} finally {
			if (cursor != null) cursor.close();
			if (db != null) db.close();

		}
		return uACList;
	}
	
	/**
	 * Get details of a user_alcohol_consumption row to sync
	 * @param userAlcoholConsumptionId
	 * @return JSONObject
	 * @throws JSONException
	 */
	public JSONObject getUserAlcoholConsumedToSync(int userAlcoholConsumptionId) throws JSONException {
		SQLiteDatabase db = null;
		Cursor cursor = null;
		JSONObject jsonObj = null;
		try {
			db = new SQLiteDataSource(context).openWritableDatabase();

			// The id is matched by primary key, so the loop body runs at most once; jsonObj stays
			// null when no row has that id or the read fails, and a JSONException from put reaches
			// the caller.
			cursor = db.query("user_alcohol_consumption", null, "user_alcohol_consumption_id"
					+ " = '" + userAlcoholConsumptionId + "'", null, null, null,
					"user_alcohol_consumption_id ASC");

			if (cursor != null && cursor.moveToFirst()) {
				do {
					jsonObj = new JSONObject();
					jsonObj.put("user_alcohol_consumption_id", cursor.getInt(cursor.getColumnIndex("user_alcohol_consumption_id")));
					jsonObj.put("user_id", cursor.getInt(cursor.getColumnIndex("user_id")));
					jsonObj.put("drinks_id", cursor.getInt(cursor.getColumnIndex("drinks_id")));
					jsonObj.put("quantity", cursor.getFloat(cursor.getColumnIndex("quantity")));
					jsonObj.put("quantity_unit_id", cursor.getInt(cursor.getColumnIndex("quantity_unit_id")));
					jsonObj.put("consumed_time", cursor.getString(cursor.getColumnIndex("consumed_time")));
					jsonObj.put("bac_value", cursor.getFloat(cursor.getColumnIndex("bac_value")));
					jsonObj.put("cons_units", cursor.getFloat(cursor.getColumnIndex("cons_units")));
					jsonObj.put("user_alcohol_consumed_location_uuid", cursor.getString(cursor.getColumnIndex("user_alcohol_consumed_location_uuid")));
					jsonObj.put("drink_img_name", cursor.getString(cursor.getColumnIndex("drink_img_name")));
					jsonObj.put("custom_drink_flag", cursor.getInt(cursor.getColumnIndex("custom_drink_flag")));
					jsonObj.put("uuid", cursor.getString(cursor.getColumnIndex("uuid")));
					// Some keys differ from the column names: quantity_text goes out as
					// quantityText, quick_add_drinks_uuid as quickAddDrinkUuid, occasion_id as
					// occasionId, and the alcometer row id is swapped for that reading's uuid
					// through UserAlcometerBACBL.
					jsonObj.put("quantityText", cursor.getString(cursor.getColumnIndex("quantity_text")));
					jsonObj.put("archived", cursor.getInt(cursor.getColumnIndex("archived")));
					jsonObj.put("alcometerUuid", new UserAlcometerBACBL(context).getUuidByAlcometerBACId(cursor.getInt(cursor.getColumnIndex("alcometer_bac_id"))));
					jsonObj.put("quickAddDrinkUuid", cursor.getString(cursor.getColumnIndex("quick_add_drinks_uuid")));
					jsonObj.put("occasionId", cursor.getInt(cursor.getColumnIndex("occasion_id")));
					if (SolutionType.isClinical()) {
						jsonObj.put("triggerUuid",
								cursor.getString(cursor.getColumnIndex("triggerUuid")));
					}
				} while (cursor.moveToNext());
			}
		}
		catch (SQLException | IOException e) {
			new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(
					context, e);
		} finally {
			if (cursor != null) cursor.close();
			if (db != null) db.close();
		}
		return jsonObj;
	}

	/**
	 * Update the archive flag of a consumption by uuid and queue the change for sync
	 * @param uac
	 */
	public int updateArchive(UserAlcoholConsumptionModel uac){
		SQLiteDatabase db = null;
		int syncedRow = 0;
		try {
			db = new SQLiteDataSource(context).openWritableDatabase();
			ContentValues values = new ContentValues();
			// The archived value is copied from the model as given, so the same method archives
			// and restores; a null uuid turns into the text null in the selection argument.
			values.put("archived", uac.getArchive());
			syncedRow = db.update("user_alcohol_consumption", values, "uuid=?",
					new String[] { uac.getUuid()+ "" });
			if (syncedRow > 0) {
				// Runs after the update and still finds the id whether archived is now 0 or 1,
				// since getConsumptionRowIDByUuid ignores the flag.
				int recentUuuid = getConsumptionRowIDByUuid(uac.getUuid());

				/**
				 * Insert data to PlatformSync table.
				 */
				PlatformSyncModel platformSyncModel = new PlatformSyncModel(
						"user_alcohol_consumption", recentUuuid,
						3, new Date(),
						4,
						CurrentStatus.generateUuid(context));
				new PlatformSyncBL(context).insertPlatformSync(platformSyncModel);
				// The diary row for the uuid is removed whenever at least one row changed,
				// whatever archive value was written.
				new AlcoDiaryBL(context).deleteAlcoDiaryRow(uac.getUuid());
			}
		} catch (SQLException | IOException exception) {
			new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(context, exception);
		}
		finally{
			
			if (db != null) db.close();
		
		}
		return syncedRow;
	}
	
	/**
	 * Update a consumed drink received through sync, matched by uuid
	 * @param uacModel
	 */
	public long updateConsumedDrinkBySync(UserAlcoholConsumptionModel uacModel) {
		ContentValues values = null;
		long affectedRow = 0;
		SQLiteDatabase db = null;
		try {
			db = new SQLiteDataSource(context).openWritableDatabase();

			values = new ContentValues();
			values.put("drinks_id", uacModel.getUac_d_id());
			values.put("user_id", uacModel.getUac_u_id());
			values.put("quantity",
					uacModel.getUac_consumed_quantity());
			values.put("quantity_unit_id",
					uacModel.getUac_qunit_id());
			values.put("consumed_time",
					PrileLixProperties.dateFormat.format(uacModel
							.getUac_consumed_time()));
			values.put("bac_value", uacModel.getUac_bac_value());
			values.put("cons_units",
					uacModel.getUac_alcohol_cons_units());
			values.put("user_alcohol_consumed_location_uuid",
					uacModel.getUac_consumed_location_uuid());
			values.put("drink_img_name",
					uacModel.getUac_drink_img_name());
			values.put("custom_drink_flag",
					uacModel.getCustom_drink_flag());
			values.put("uuid", uacModel
					.getUuid());
			values.put("quantity_text", uacModel.getQuantity_text());
			values.put("archived", uacModel.getArchive());
			values.put("alcometer_bac_id",
					uacModel.getAlcometer_bac_id());
			values.put("quick_add_drinks_uuid",
					uacModel.getQuick_add_drinks_uuid());
			// Matches by uuid and overwrites each synced column, uuid itself included with the
			// same value; occasion_id and triggerUuid are not touched and no PlatformSync record
			// is queued. The result is the number of updated rows, 0 when none matched or on
			// error.
			affectedRow = db.update(
					"user_alcohol_consumption",
					values,
					"uuid=?",
					new String[] { uacModel.getUuid()+ "" });
			if(affectedRow > 0){
				// Diary rows follow the archive flag: 0 adds one if missing, 1 removes it, and any
				// other value leaves the diary as it was.
				if(uacModel.getArchive() == 0){
					AlcoDiaryDetailsModel alcoDiaryModel = new AlcoDiaryDetailsModel(1, uacModel.getUuid(), uacModel.getUac_consumed_time(), uacModel.getUac_u_id());
					int alcoUUID = new AlcoDiaryBL(context).getAlcoDiaryRowIDByUuid(uacModel.getUuid());
					if(alcoUUID == 0){
						new AlcoDiaryBL(context).addAlcoDiaryDetails(alcoDiaryModel);
					}
				}
				else if (uacModel.getArchive() == 1) {
					new AlcoDiaryBL(context).deleteAlcoDiaryRow(uacModel.getUuid());
				}
			}
			
		} catch (SQLException | IOException exception) {
			new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(
					context, exception);

		} finally {
			if (db != null) db.close();

		}
		return affectedRow;
	}
	
	/**
	 * This function is used to clear the quick add drink uuid in the
	 * user_alcohol_consumption table
	 * @param quickAddDrinksUuid
	 */
	public int updateQuickAddUUID(String quickAddDrinksUuid) {
		SQLiteDatabase db = null;
		long affectedRow = 0;
		try {
			db = new SQLiteDataSource(context).openWritableDatabase();

			ContentValues values = new ContentValues();

			// Each row pointing at the given quick add uuid gets the empty string, across users
			// and archive states, and no sync record is queued for these rows; the result is the
			// number of rows changed.
			values.put("quick_add_drinks_uuid", "");
			affectedRow = db.update("user_alcohol_consumption", values, "quick_add_drinks_uuid"
					+ "=?", new String[] { quickAddDrinksUuid });

		} catch (SQLException | IOException e) {
			new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(context, e);
		} finally {
			if (db != null) db.close();
		}
		return (int) affectedRow;
	}

	/**
	 * This function is used to set the quick add drink uuid of a consumption
	 * and queue the change for sync
	 * @param quickAddDrinksUuid
	 * @param user_alcohol_consumption_id
	 */
	public int updateQuickAddUUID(String quickAddDrinksUuid,int user_alcohol_consumption_id) {
		SQLiteDatabase db = null;
		long affectedRow = 0;
		try {
			db = new SQLiteDataSource(context).openWritableDatabase();

			ContentValues values = new ContentValues();

			values.put("quick_add_drinks_uuid", quickAddDrinksUuid);
			// Returns 0 when no row has the id, and in that case no sync record is queued.
			affectedRow = db.update("user_alcohol_consumption", values, "user_alcohol_consumption_id"
					+ "=?", new String[] { user_alcohol_consumption_id+ "" });

			if (affectedRow > 0) {

				/**
				 * Insert data to PlatformSync for quick add drink uuid.
				 */
				PlatformSyncModel platformSyncModel = new PlatformSyncModel(
						"user_alcohol_consumption", user_alcohol_consumption_id,
						3, new Date(),
						4,
						CurrentStatus.generateUuid(context));
				// Queued with the row id passed in, so no uuid lookup is needed here.
				new PlatformSyncBL(context).insertPlatformSync(platformSyncModel);
			}

		} catch (SQLException | IOException e) {
			new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(context, e);
		} finally {
			if (db != null) db.close();
		}
		return (int) affectedRow;
	}

	/**
	 * Get UAC data based on the row id
	 * @param uacUUID
	 * @return UserAlcoholConsumptionModel
	 */
	public UserAlcoholConsumptionModel userAlcoholConsumptionForObjectID(int uacUUID){

		SQLiteDatabase db = null;
		Cursor cursor = null;
		UserAlcoholConsumptionModel uacModel = new UserAlcoholConsumptionModel();
		try{
			db = new SQLiteDataSource(context).openWritableDatabase();
			// The argument is compared with user_alcohol_consumption_id; an unknown id gives an
			// empty model, and archived rows are returned.
			cursor = db.rawQuery("SELECT * FROM user_alcohol_consumption WHERE "
					+"user_alcohol_consumption_id =? ", new String[]{uacUUID+""} );
			
			if(cursor != null && cursor.moveToFirst()){
				uacModel = getUserAlcoholConsumptionModel(cursor);
			}
		}
		catch(SQLException | IOException e){
			new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(context, e);
		}
		finally{
			if (cursor != null) cursor.close();
			if (db != null) db.close();
		}
		return uacModel;
	}	
	
	/**
	 * Method to get the units consumed in the week ending on the given date
	 * @param profileBuddy
	 * @param date
	 * @return float
	 */
	public float weeklyconsumedUnitsForLimit(int profileBuddy, Date date) {
		double consumedUnits = 0.0;
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try{
			DateFunctions dateFunc = new DateFunctions();
			// The window runs from getBeginningOfDate of the date moved back 6 days to the exact
			// given time, both inclusive; only the user's live rows with isAlcometer 0 add up, and
			// the float read is widened to double and narrowed back on return.
			Date weekStartdate = dateFunc.decrementDateByDays(date, 6);

			db = new SQLiteDataSource(context).openWritableDatabase();
			String query = "SELECT  SUM(cons_units) as  cons_units from user_alcohol_consumption where user_id =? AND "
					+ "isAlcometer =? AND archived =? AND consumed_time"
					+ " >= ? AND consumed_time"
					+ " <= ? ";
			// Values follow the placeholder order: user, isAlcometer, archived, start bound, end
			// bound.
			cursor = db.rawQuery(query, new String[]{ profileBuddy + "", "0"
					, "0", PrileLixProperties.dateFormat.format(dateFunc.getBeginningOfDate(weekStartdate)),
					PrileLixProperties.dateFormat.format(date)});
			if(cursor != null && cursor.moveToFirst()){
				do{
					consumedUnits = cursor.getFloat(0);
				}while(cursor.moveToNext());
			}

		} catch(SQLException | IOException exception){
			new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(context, exception);

		}
		finally{
			if (cursor != null) cursor.close();
			if (db != null) db.close();
		}
		return (float) consumedUnits;
	}
	
	/**
	 * Get the units consumed from the given number of days back until now
	 * @param u_id
	 * @param limit number of days to look back
	 * @return float
	 */
	public float consumedUnitsForLimit(int u_id, int limit) {
		double consumedUnits = 0.0;
		DateFunctions dateFunc = new DateFunctions();
		Date currentDate = new Date();
		// The start is the beginning of today moved back limit days and the end is now, so limit 0
		// covers today up to this moment; only live rows with isAlcometer 0 count.
		Date previousWeekDate = dateFunc.decrementDateByDays(dateFunc.getBeginningOfDate(currentDate), limit);
		Cursor cursor = null;
		SQLiteDatabase db = null;
		try {
			db = new SQLiteDataSource(context).openWritableDatabase();
			String query = "SELECT  SUM(cons_units) as  cons_units from user_alcohol_consumption where user_id =? AND "
					+ "isAlcometer =? AND archived =? AND "
					+ "consumed_time >= ? AND consumed_time <= ? ";
			cursor = db.rawQuery(query, new String[] { u_id+"" ,"0",
					"0", PrileLixProperties.dateFormat.format(previousWeekDate),
					PrileLixProperties.dateFormat.format(currentDate)});
				
			 
			if (cursor != null && cursor.moveToFirst()) 
			{
				do {
					consumedUnits = cursor.getFloat(0);
				} while (cursor.moveToNext());
			}

		} catch (SQLException | IOException exp) {
			new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(
					context, exp);
		} finally {

			if (cursor != null) cursor.close();
			if (db != null) db.close();
		}
		return (float) consumedUnits;
	}
	
	/**
	 * Get the consumed location uuid using the uac _id
	 * @param user_alcohol_consumption_id
	 * @return locationUuid
	 */
	public String getLocationUUIDById(int user_alcohol_consumption_id){
		
		Cursor cursor = null;
		SQLiteDatabase db = null;
		String locationUuid = null;
		try {
			db = new SQLiteDataSource(context).openWritableDatabase();
			// Only the location column is fetched; null for an unknown id or an error, and
			// archived rows are found too.
			cursor = db.query("user_alcohol_consumption", new String[]{"user_alcohol_consumed_location_uuid"},
					"user_alcohol_consumption_id=?",
					new String[] { user_alcohol_consumption_id + "" }, null,
					null, null);
			if (cursor != null && cursor.moveToFirst()) 
			{
				locationUuid = cursor.getString(cursor.getColumnIndex("user_alcohol_consumed_location_uuid"));
				return locationUuid;
			}

		} catch (SQLException | IOException e) {
			new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(
					context, e);
		} finally{
			if (cursor != null) cursor.close();
			if (db != null) db.close();
		}
		
		return null;
	}
	
	/**
	 * Get the drink count for particular bac
	 * @param bacId
	 * @return int
	 */
	public int getDrinkCountForAlcometerBAC(int bacId){
		
		Cursor cursor = null;
		SQLiteDatabase db = null;
		int count = 0;
		try {
			db = new SQLiteDataSource(context).openWritableDatabase();
			// Counts only live rows linked to the BAC id, matching the size of the
			// getAlcoholConsumptionForAlcometerBAC list when every row parses.
			cursor = db.rawQuery("select count(alcometer_bac_id) from user_alcohol_consumption"
					+" where alcometer_bac_id =?  AND "
					+"archived =? ", new String[]{bacId+"","0"});
			
			if (cursor != null && cursor.moveToFirst()) 
			{
				count = cursor.getInt(0);
			}
			
		} catch (SQLException | IOException e) {
			new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(
					context, e);
		} finally{
			if (cursor != null) cursor.close();
			if (db != null) db.close();
		}
		
		return count;
	}

	/**
	 * Throws the given exception without requiring it to be declared
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// At the call site T is inferred as RuntimeException, so the compiler asks for no throws
		// clause, and the erased cast lets the original checked exception leave unchanged. The
		// RuntimeException return type is never produced; it lets callers write throw
		// sneakyThrow(e) so the compiler sees that path end.
		throw (T) thrown;
	}
}
