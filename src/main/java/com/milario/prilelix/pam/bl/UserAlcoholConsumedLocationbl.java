/*
 * Records and reads the places where drinking was logged, using three tables:
 * user_alcohol_consumed_location rows, the location table of named coordinates, and the
 * location_obtained_source lookup table. Every public method builds a new SQLiteDataSource from
 * the stored Context, opens its own database handle, runs one query, insert or update, and closes
 * what it opened, so no cursor or connection is shared between calls. Rows become either
 * UserAlcoholConsumedLocationModel objects through cursorToModel or JSONObject maps for syncing.
 * SQLException and IOException are caught in every method and printed or sent to
 * GoogleAnalyticsTracking, so callers get a default result (0, null, an empty model or an empty
 * list) instead of an exception.
 */
package com.milario.prilelix.pam.bl;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.milario.prilelix.common.PrileLixProperties;
import com.milario.prilelix.database.SQLiteDataSource;
import com.milario.prilelix.pam.model.UserAlcoholConsumedLocationModel;
import com.milario.prilelix.utilities.DateFunctions;
import com.milario.prilelix.utilities.GoogleAnalyticsTracking;

import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class UserAlcoholConsumedLocationbl {
	/**
	 * The only state kept between calls; each method uses it to build a fresh SQLiteDataSource and
	 * passes it to GoogleAnalyticsTracking when reporting a caught error.
	 */
	Context context;

	public UserAlcoholConsumedLocationbl (Context context) {

		this.context = context;
	}

	/**
	 * Maps the row the cursor currently points at and does not move the cursor. Throws
	 * ParseException when the stored updated text does not match PrileLixProperties.dateFormat.
	 */
	private UserAlcoholConsumedLocationModel cursorToModel(Cursor cursor)
			throws ParseException {
		UserAlcoholConsumedLocationModel uaclModel = new UserAlcoholConsumedLocationModel();


		uaclModel.setUser_alcohol_consumed_location_id(cursor.getInt(cursor.getColumnIndex("user_alcohol_consumed_location_id")));
		uaclModel.setLocation_id(cursor.getInt(cursor.getColumnIndex("location_id")));
		uaclModel.setDrinking_spots_id(cursor.getInt(cursor.getColumnIndex("drinking_spots_id")));
		uaclModel.setAccuracy(cursor.getInt(cursor.getColumnIndex("accuracy")));
		uaclModel.setUser_alcohol_consumption_updated(cursor.getInt(cursor.getColumnIndex("user_alcohol_consumption_updated")));
		// The text is parsed with the same PrileLixProperties.dateFormat that insertCheckedInInfo
		// uses to write it, so rows stored by that method parse back to the same instant.
		uaclModel.setUser_alcohol_consumed_location_updated_date_time(PrileLixProperties.dateFormat.parse(cursor.getString(cursor.getColumnIndex("user_alcohol_consumed_location_updated"))));
		uaclModel.setAlert_triggered(cursor.getInt(cursor.getColumnIndex("alert_triggered")));
		uaclModel.setAccepted(cursor.getInt(cursor.getColumnIndex("accepted")));
		uaclModel.setLocation_obtained_source_id(cursor.getInt(cursor.getColumnIndex("location_obtained_source_id")));
		uaclModel.setUser_alcohol_consumed_location_uuid(cursor.getString(cursor.getColumnIndex("user_alcohol_consumed_location_uuid")));

		return uaclModel;

	}

	/**
	 * Returns a model built only from the name, latitude and longitude of the first location row
	 * with this id, via the model's three-argument constructor; null when no row matches or a
	 * database error is caught.
	 */
	public UserAlcoholConsumedLocationModel getLatLongByLocID(int locationID){

		Cursor uacEntries = null;
		SQLiteDatabase dbWriter = null;
		SQLiteDataSource sqLiteDataSource = null;
		UserAlcoholConsumedLocationModel userAlcoholConsumedLocationModel = null;
		try {
			sqLiteDataSource = new SQLiteDataSource(context);
			dbWriter = sqLiteDataSource.openReadableDatabase();

			// The int is turned into the selection argument by string concatenation, so 7 becomes
			// "7".
			uacEntries = dbWriter.query("location", null, "location_id=?",
					new String[] { "" + locationID }, null, null,
					null);
			if (uacEntries != null) {
				if (uacEntries.moveToFirst()) {
					userAlcoholConsumedLocationModel = new UserAlcoholConsumedLocationModel(
							uacEntries.getString(uacEntries.getColumnIndex("name")),
							uacEntries.getDouble(uacEntries.getColumnIndex("latitude")),
							uacEntries.getDouble(uacEntries.getColumnIndex("longitude"))
					);

				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}finally {
			if (uacEntries != null) uacEntries.close();
			if (dbWriter != null) dbWriter.close();
		}
		return userAlcoholConsumedLocationModel;

	}

	/**
	 * Returns the location_obtained_source_id of the first row whose source_type equals src_type;
	 * 0 is returned both when nothing matches and when an error is caught.
	 */
	public int getLocObtainedSrcById(String src_type){
		int id = 0;

		Cursor uacEntries = null;
		SQLiteDatabase dbWriter = null;
		SQLiteDataSource sqLiteDataSource = null;

		try {
			sqLiteDataSource = new SQLiteDataSource(context);
			dbWriter = sqLiteDataSource.openReadableDatabase();
			 uacEntries = dbWriter.query("location_obtained_source", null, "source_type=?",
					new String[] { src_type }, null, null,
					null);
			if (uacEntries != null) {
				if (uacEntries.moveToFirst()) {
					id = uacEntries.getInt(uacEntries.getColumnIndex("location_obtained_source_id"));
				}
			}

		}catch (SQLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}finally {
			if (uacEntries != null) uacEntries.close();
			if (dbWriter != null) dbWriter.close();
		}
		return id;
	}

	/**
	 * Finds a location by exact equality on both coordinates, so only a row holding the very same
	 * double values matches; returns 0 when none does or on error.
	 */
	public int getLocationIdByLatLong(double latitude,double longitude){
		int location_id = 0;

		Cursor locationEntries = null;
		SQLiteDatabase dbWriter = null;
		SQLiteDataSource sqLiteDataSource = null;

		try {
			sqLiteDataSource = new SQLiteDataSource(context);
			dbWriter = sqLiteDataSource.openReadableDatabase();

			// The doubles are written into the SQL text with Java's default formatting, so
			// latitude 12.5 and longitude 80.25 give "where latitude = 12.5 and longitude =
			// 80.25".
			String query = "select location_id from location where latitude = "+latitude+" and longitude = "+longitude;

			locationEntries = dbWriter.rawQuery(query, null);

			if (locationEntries != null ) {
				if (locationEntries.moveToFirst()) {

					location_id = locationEntries.getInt(locationEntries.getColumnIndex("location_id"));
				}
			}

		}catch (SQLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}finally {
			if (locationEntries != null) locationEntries.close();
			if (dbWriter != null) dbWriter.close();
		}
		return location_id;
	}

	/**
	 * Returns every location_obtained_source row as one JSON object keyed by id. The table is only
	 * read, though a writable handle is opened. JSONException from put reaches the caller, while
	 * database errors are reported and whatever was collected so far is returned.
	 */
	public JSONObject getLocationObtainedSourceToSync() throws JSONException {

		JSONObject result = new JSONObject();
		JSONObject dictLeaf = null;


		Cursor uacEntries = null;
		SQLiteDatabase dbWriter = null;
		SQLiteDataSource sqLiteDataSource = null;

		try {
			sqLiteDataSource = new SQLiteDataSource(context);
			dbWriter = sqLiteDataSource.openWritableDatabase();

			// Rows are visited in ascending id order; because each row is stored under its own id
			// key, a repeated id would keep only the later row's entry.
			String orderBy = "location_obtained_source_id ASC";

			uacEntries = dbWriter.query("location_obtained_source", null,null, null, null, null, orderBy);

			if(uacEntries!=null)
			{
				if (uacEntries.moveToFirst()) {

					do
					{
						// result collects every source keyed by its id as text, for example
						// "2" -> {location_obtained_source_id: 2, source_type: ...}, and stays
						// empty for an empty table.
						dictLeaf = new JSONObject();

						dictLeaf.put("location_obtained_source_id",	uacEntries.getInt(uacEntries.getColumnIndex("location_obtained_source_id")));
						dictLeaf.put("source_type",		uacEntries.getString(uacEntries.getColumnIndex("source_type")));
						result.put("" + uacEntries.getInt(uacEntries.getColumnIndex("location_obtained_source_id")), dictLeaf);

					}while(uacEntries.moveToNext());
				}
			}

		}catch (SQLException e) {
			new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(context, e);
		} catch (IOException e) {
			new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(context, e);
		}finally {
			if (uacEntries != null) uacEntries.close();
			if (dbWriter != null) dbWriter.close();
		}
		return result;

	}

	/**
	 * Returns the location row with this id as JSON with id, name, latitude and longitude, or null
	 * when no row matches or an error is caught.
	 */
	public JSONObject getLocationToSync(int locationId) throws JSONException {
		JSONObject dictLeaf = null;


		Cursor uacEntries = null;
		SQLiteDatabase dbWriter = null;
		SQLiteDataSource sqLiteDataSource = null;

		try {
			sqLiteDataSource = new SQLiteDataSource(context);
			dbWriter = sqLiteDataSource.openWritableDatabase();

			// The id is concatenated into the selection instead of passed as an argument, so no
			// selection arguments are given.
			uacEntries = dbWriter.query("location", null,"location_id = "+locationId, null, null, null,null);

			if(uacEntries!=null)
			{
				if (uacEntries.moveToFirst()) {

					// Each pass replaces dictLeaf, so if several rows matched, the last one
					// visited would be returned.
					do
					{
						dictLeaf = new JSONObject();

						dictLeaf.put("location_id",	uacEntries.getInt(uacEntries.getColumnIndex("location_id")));
						dictLeaf.put("name",		uacEntries.getString(uacEntries.getColumnIndex("name")));
						dictLeaf.put("latitude",		uacEntries.getDouble(uacEntries.getColumnIndex("latitude")));
						dictLeaf.put("longitude",		uacEntries.getDouble(uacEntries.getColumnIndex("longitude")));

					}while(uacEntries.moveToNext());
				}
			}

		}catch (SQLException e) {
			new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(context, e);
		} catch (IOException e) {
			new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(context, e);
		}finally {
			if (uacEntries != null) uacEntries.close();
			if (dbWriter != null) dbWriter.close();
		}
		return dictLeaf;
	}

	/**
	 * Returns the user_alcohol_consumption_updated column as text for the first row with this
	 * uuid, or null when none matches or an error is caught.
	 */
	public String getUACupdatedByUaclID(String user_alcohol_consumed_location_uuid){
		String user_alcohol_consumption_updated = null;

		Cursor dacCursor = null;
		SQLiteDatabase dbWriter = null;
		SQLiteDataSource sqLiteDataSource = null;

		try {
			sqLiteDataSource = new SQLiteDataSource(context);
			dbWriter = sqLiteDataSource.openReadableDatabase();

			// Concatenating with "" turns a null uuid into the text "null", which then matches
			// only a row whose uuid is literally that text.
			dacCursor = dbWriter.query("user_alcohol_consumed_location", null,"user_alcohol_consumed_location_uuid=?",new String[] {""+user_alcohol_consumed_location_uuid},null,null,null);
			if(dacCursor!=null){

				if (dacCursor.moveToFirst()) {

					user_alcohol_consumption_updated = dacCursor.getString(dacCursor.getColumnIndex("user_alcohol_consumption_updated"));
				}
			}
		}catch (SQLException e) {
			new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(context,e);
		} catch (IOException e) {
			new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(context,e);
		}finally {
			if (dacCursor != null) dacCursor.close();
			if (dbWriter != null) dbWriter.close();
		}
		return user_alcohol_consumption_updated;
	}
	/**
	 * Reads the row with this uuid and maps all its columns through cursorToModel, so the caller
	 * gets a fully filled model when a row is found.
	 */
	public UserAlcoholConsumedLocationModel getUserAlcoholConsumedLocationByUuid(String uuid) {

		UserAlcoholConsumedLocationModel userAlcoholConsumedLocationModel = new UserAlcoholConsumedLocationModel();
		Cursor cursor = null;
		SQLiteDatabase dbWriter = null;
		SQLiteDataSource sqLiteDataSource = null;

		try {
			sqLiteDataSource = new SQLiteDataSource(this.context);
			dbWriter = sqLiteDataSource
					.openWritableDatabase();

			// Matches only rows with exactly this uuid; ordering by id makes the first row the one
			// with the lowest id among them.
			// If no row matches or the date cannot be parsed, the empty model built above is
			// returned.
			cursor = dbWriter.query(
					"user_alcohol_consumed_location", null,
					"user_alcohol_consumed_location_uuid = ?", new String[] { "" + uuid }, null, null,
					"user_alcohol_consumed_location_id ASC");

			if (cursor != null) {
				if (cursor.moveToFirst()) {
					try {
						userAlcoholConsumedLocationModel = cursorToModel(cursor);
					} catch (ParseException e) {
						e.printStackTrace();
					}
				}
			}

		} catch (SQLException e) {
			new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(
					context, e);
		} catch (IOException e) {
			new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(
					context, e);
		} finally {
			if (cursor != null) cursor.close();
			if (dbWriter != null) dbWriter.close();
		}
		return userAlcoholConsumedLocationModel;
	}
	/**
	 * Returns the location_id column, not the row's own id, from the lowest-id row with this uuid;
	 * 0 when none matches or an error is caught.
	 */
	public int getUserAlcoholConsumedLocationIDByUuid(String uuid) {
		int id = 0;

		Cursor cursor = null;
		SQLiteDatabase dbWriter = null;
		SQLiteDataSource sqLiteDataSource = null;

		try {
			sqLiteDataSource = new SQLiteDataSource(this.context);
			dbWriter = sqLiteDataSource.openWritableDatabase();

			// Only location_id is fetched, so getColumnIndex finds it at index 0 of this narrow
			// cursor.
			cursor = dbWriter.query(
					"user_alcohol_consumed_location", new String[]{"location_id"},
					"user_alcohol_consumed_location_uuid = ?", new String[] { "" + uuid }, null, null,
					"user_alcohol_consumed_location_id ASC");

			if (cursor != null) {
				if (cursor.moveToFirst()) {
					id = cursor.getInt(cursor.getColumnIndex("location_id"));
				}
			}

		} catch (SQLException e) {
			new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(
					context, e);
		} catch (IOException e) {
			new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(
					context, e);
		} finally {
			if (cursor != null) cursor.close();
			if (dbWriter != null) dbWriter.close();
		}
		return id;
	}

	/**
	 * get user alcohol consumed location table data to sync
	 */
	public JSONObject getUserAlcoholConsumedLocationToSync(String uuid) throws JSONException {
		JSONObject dictLeaf = null;

		Cursor uacEntries = null;
		SQLiteDatabase dbWriter = null;
		SQLiteDataSource sqLiteDataSource = null;

		try {
			sqLiteDataSource = new SQLiteDataSource(this.context);
			dbWriter = sqLiteDataSource
					.openWritableDatabase();

			// Same exact uuid match as in getUserAlcoholConsumedLocationByUuid.
			uacEntries = dbWriter.query(
					"user_alcohol_consumed_location", null,
					"user_alcohol_consumed_location_uuid = ?", new String[] { "" + uuid }, null, null,
					"user_alcohol_consumed_location_id ASC");

			if (uacEntries != null) {
				if (uacEntries.moveToFirst()) {
					do {
						// Each pass replaces dictLeaf, so after the loop it holds the last row
						// with this uuid. It stays null when nothing matches.
						dictLeaf = new JSONObject();

						dictLeaf.put( "user_alcohol_consumed_location_id",
								uacEntries.getInt(uacEntries.
										getColumnIndex("user_alcohol_consumed_location_id")));

						dictLeaf.put( "user_alcohol_consumed_location_uuid",
								uacEntries.getString(uacEntries.
										getColumnIndex("user_alcohol_consumed_location_uuid")));

						dictLeaf.put("drinking_spots_id",
								uacEntries.getInt(uacEntries
										.getColumnIndex("drinking_spots_id")));

						dictLeaf.put("location_id",
								uacEntries.getInt(uacEntries.
										getColumnIndex("location_id")));

						// Read as text although cursorToModel reads it as an int; SQLite converts
						// a stored integer such as 15 into the text "15", which is what goes into
						// the JSON.
						dictLeaf.put("accuracy",
								uacEntries.getString(uacEntries.
										getColumnIndex("accuracy")));

						dictLeaf.put("user_alcohol_consumption_updated", uacEntries.getString(uacEntries
								.getColumnIndex("user_alcohol_consumption_updated")));

						// The stored date text is passed through unparsed, so the JSON keeps the
						// exact PrileLixProperties.dateFormat layout written by
						// insertCheckedInInfo.
						dictLeaf.put("user_alcohol_consumed_location_updated",
								uacEntries.getString(uacEntries
										.getColumnIndex("user_alcohol_consumed_location_updated")));

						dictLeaf.put("alert_triggered",	uacEntries.getInt(uacEntries.
								getColumnIndex("alert_triggered")));

						dictLeaf.put("accepted",	uacEntries.getInt(uacEntries.
								getColumnIndex("accepted")));

						dictLeaf.put("location_obtained_source_id",	uacEntries.getInt(uacEntries.
								getColumnIndex("location_obtained_source_id")));

					} while (uacEntries.moveToNext());
				}
			}

		} catch (SQLException e) {
			new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(
					context, e);
		} catch (IOException e) {
			new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(
					context, e);
		} finally {
			if (uacEntries != null) uacEntries.close();
			if (dbWriter != null) dbWriter.close();
		}
		return dictLeaf;
	}

	/**
	 * Inserts one user_alcohol_consumed_location row from the model and returns the model's own
	 * uuid when the insert succeeded, or null when it failed or an error was caught. The uuid is
	 * not generated here; the caller must set it on the model beforehand.
	 */
	public String insertCheckedInInfo(UserAlcoholConsumedLocationModel userAlcoholConsumedLocationModel) {
		String id = null;

		SQLiteDatabase dataBaseWritable = null;
		SQLiteDataSource dataSource;

		long insertResult = -1;

		try {
			dataSource = new SQLiteDataSource(context);
			dataBaseWritable = dataSource.openWritableDatabase();

			ContentValues contentValues = new ContentValues();


			contentValues.put("location_id", userAlcoholConsumedLocationModel.getLocation_id());
			contentValues.put("user_alcohol_consumed_location_uuid", userAlcoholConsumedLocationModel.getUser_alcohol_consumed_location_uuid());
			contentValues.put("drinking_spots_id", userAlcoholConsumedLocationModel.getDrinking_spots_id());
			contentValues.put("location_obtained_source_id", userAlcoholConsumedLocationModel.getLocation_obtained_source_id());
			contentValues.put("accuracy", userAlcoholConsumedLocationModel.getAccuracy());
			contentValues.put("user_alcohol_consumption_updated", userAlcoholConsumedLocationModel.getUser_alcohol_consumption_updated());
			// Stored with the shared dateFormat so the text can be parsed back by cursorToModel
			// and compared in the date-range queries below.
			contentValues.put("user_alcohol_consumed_location_updated", PrileLixProperties.dateFormat.format(userAlcoholConsumedLocationModel.getUser_alcohol_consumed_location_updated_date_time()));

			contentValues.put("accepted", userAlcoholConsumedLocationModel.getAccepted());

			insertResult = dataBaseWritable.insert("user_alcohol_consumed_location", null, contentValues);

			// insert returns the new row id or -1 on failure; a row id of 42 passes the check and
			// the uuid is returned, while -1 leaves id null.
			if ((int) insertResult > 0) {
				id = userAlcoholConsumedLocationModel.getUser_alcohol_consumed_location_uuid();
			}

		} catch (SQLException e) {
			new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(context, e);
		} catch (IOException e) {
			new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(context, e);
		} finally {
			if (dataBaseWritable != null) dataBaseWritable.close();
		}
		return id;
	}



	/**
	 * Inserts a location row and returns its row id.
	 */
	public int insertLocation(UserAlcoholConsumedLocationModel locationModel) {
		SQLiteDataSource sqLiteDataSource;
		SQLiteDatabase dbWriter;
		int locationID = 0;

		try {
			sqLiteDataSource = new SQLiteDataSource(context);
			dbWriter = sqLiteDataSource.openWritableDatabase();

			ContentValues contentValues = new ContentValues();

			contentValues.put("latitude", locationModel.getLatitude());
			contentValues.put("longitude", locationModel.getLongitude());
			// A null name is left out of the values entirely, so the insert then supplies only the
			// two coordinates.
			if(locationModel.getLocation_name()!=null)
				contentValues.put("name", locationModel.getLocation_name());

			long result = dbWriter.insert("location", null, contentValues);
			// insert gives -1 when it fails, so callers can receive -1 as well as 0; 0 means an
			// exception was caught before a result was stored.
			locationID = (int) result;
			dbWriter.close();
		} catch (SQLException e) {
			new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(context, e);
		} catch (IOException e) {
			new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(context, e);
		}
		return locationID;
	}

	/**
	 * Inserts a location obtained source row and returns its row id.
	 */
	public int insertlocationObtainedSrc(int locationObtainedSrcID, String sourceType) {
		SQLiteDataSource sqLiteDataSource;
		SQLiteDatabase dbWriter;
		int id = 0;

		try {
			sqLiteDataSource = new SQLiteDataSource(context);
			dbWriter = sqLiteDataSource.openWritableDatabase();

			ContentValues contentValues = new ContentValues();

			// The id is supplied by the caller rather than generated, so inserting an id that
			// already exists depends on the table's constraints.
			contentValues.put("location_obtained_source_id", locationObtainedSrcID);
			contentValues.put("source_type", sourceType);

			long result = dbWriter.insert("location_obtained_source", null,
					contentValues);
			// As in insertLocation, -1 means the insert failed and 0 means an exception was
			// caught.
			id = (int) result;
			dbWriter.close();
		} catch (SQLException e) {
			new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(context, e);
		} catch (IOException e) {
			new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(context, e);
		}
		return id;
	}

	/**
	 * get location name related to the user consumed alcohol location information
	 */
	public String locationName(int user_alcohol_consumed_location_id) {
		Cursor locationEntries = null;
		SQLiteDatabase dbWriter = null;
		SQLiteDataSource sqLiteDataSource = null;
		String locationName = null;

		try {
			sqLiteDataSource = new SQLiteDataSource(this.context);
			dbWriter = sqLiteDataSource.openReadableDatabase();

			String selectQuery = "SELECT name FROM user_alcohol_consumption INNER JOIN user_alcohol_consumed_location ON  user_alcohol_consumed_location.user_alcohol_consumed_location_uuid = user_alcohol_consumption.user_alcohol_consumed_location_uuid "
					+ "INNER JOIN location ON location.location_id = user_alcohol_consumed_location.location_id WHERE user_alcohol_consumption_id = ?";

			locationEntries = dbWriter.rawQuery(selectQuery, new String[] { "" + user_alcohol_consumed_location_id });

			if (locationEntries != null) {
				if (locationEntries.moveToFirst()) {
					locationName = locationEntries.getString(locationEntries.getColumnIndex("name"));
				}
			}
		} catch (SQLException e) {
			new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(context, e);
		} catch (IOException e) {
			new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(context, e);
		} finally {
			if (locationEntries != null) locationEntries.close();
			if (dbWriter != null) dbWriter.close();
		}
		return locationName;
	}

	/**
	 * update user_alcohol_consumption_updated column in 
	 * user_alcohol_consumed_location table
	 * 
	 * @return number of rows updated
	 */
	public int updateUACupdatedByUaclID(String user_alcohol_consumed_location_uuid) {
		int rowsUpdated = 0;

		SQLiteDatabase uacDatabaseWritable = null;
		SQLiteDataSource uacDataSource;
		try {
			uacDataSource = new SQLiteDataSource(context);
			uacDatabaseWritable = uacDataSource.openWritableDatabase();

			ContentValues contentValues = new ContentValues();
			contentValues.put("user_alcohol_consumption_updated", "Yes");

			rowsUpdated = uacDatabaseWritable.update(
					"user_alcohol_consumed_location",
					contentValues,
					"user_alcohol_consumed_location_uuid=?",
					new String[] { user_alcohol_consumed_location_uuid });

		} catch (SQLException e) {
			new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(context, e);
		} catch (IOException e) {
			new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(context, e);
		} finally {
			if (uacDatabaseWritable != null) uacDatabaseWritable.close();
		}
		return rowsUpdated;

	}

	/**
	 * get user consumed location information
	 */
	public List<UserAlcoholConsumedLocationModel> userConsumedLocation(
			int locationID) throws ParseException {
		List<UserAlcoholConsumedLocationModel> uaclList = new ArrayList<UserAlcoholConsumedLocationModel>();
		Cursor cursor = null;
		SQLiteDatabase dbWriter = null;
		SQLiteDataSource sqLiteDataSource = null;

		try {
			sqLiteDataSource = new SQLiteDataSource(this.context);
			dbWriter = sqLiteDataSource
					.openReadableDatabase();

			// The sort is on text, so it follows time order only as far as the dateFormat's text
			// sorts in that order.
			cursor = dbWriter.query(
					"user_alcohol_consumed_location", null, null,
					null, null, null, "user_alcohol_consumed_location_updated DESC");

			if (cursor != null) {
				if (cursor.moveToFirst()) {
					do {
						uaclList.add(cursorToModel(cursor));
					} while (cursor.moveToNext());
				}
			}

		} catch (SQLException e) {
			new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(
					context, e);
		} catch (IOException e) {
			new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(
					context, e);
		} finally {
			if (cursor != null) cursor.close();
			if (dbWriter != null) dbWriter.close();
		}
		return uaclList;
	}

	/**
	 * get user consumed location information updated on or after the given date
	 */
	public List<UserAlcoholConsumedLocationModel> userConsumedLocationByDate(
			int locationID, Date date) throws ParseException {
		List<UserAlcoholConsumedLocationModel> uaclList = new ArrayList<UserAlcoholConsumedLocationModel>();
		Cursor cursor = null;
		SQLiteDatabase dbWriter = null;
		SQLiteDataSource sqLiteDataSource = null;

		try {
			sqLiteDataSource = new SQLiteDataSource(this.context);
			dbWriter = sqLiteDataSource
					.openReadableDatabase();

			// The date is formatted with the same dateFormat used when rows are written, so both
			// sides of the text comparison share one layout.
			cursor = dbWriter.query(
					"user_alcohol_consumed_location", null,
					"user_alcohol_consumed_location_updated >= \"" + PrileLixProperties.dateFormat.format(date) + "\"",
					null, null, null, null);

			if (cursor != null) {
				if (cursor.moveToFirst()) {
					do {
						uaclList.add(cursorToModel(cursor));
					} while (cursor.moveToNext());
				}
			}

		} catch (SQLException e) {
			new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(
					context, e);
		} catch (IOException e) {
			new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(
					context, e);
		} finally {
			if (cursor != null) cursor.close();
			if (dbWriter != null) dbWriter.close();
		}
		return uaclList;
	}

	/**
	 * get user alcohol consumed location object which includes all relevant details
	 */
	public UserAlcoholConsumedLocationModel userConsumedLocationID() {
		Cursor cursor = null;
		SQLiteDatabase dbWriter = null;
		SQLiteDataSource sqLiteDataSource = null;

		UserAlcoholConsumedLocationModel userAlcoholConsumedLocationModel = new UserAlcoholConsumedLocationModel();

		try {
			sqLiteDataSource = new SQLiteDataSource(this.context);
			dbWriter = sqLiteDataSource
					.openReadableDatabase();

			cursor = dbWriter.query(
					"user_alcohol_consumed_location", null, null,
					null, null, null, "user_alcohol_consumed_location_updated DESC");

			if (cursor != null) {
				if (cursor.moveToFirst()) {
					try {
						userAlcoholConsumedLocationModel = cursorToModel(cursor);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

		} catch (SQLException e) {
			new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(
					context, e);
		} catch (IOException e) {
			new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(
					context, e);
		} finally {
			if (cursor != null) cursor.close();
			if (dbWriter != null) dbWriter.close();
		}
		return userAlcoholConsumedLocationModel;
	}

	/**
	 * get user alcohol consumed location object within one hour of the given date
	 */
	public UserAlcoholConsumedLocationModel userConsumedLocationID(Date incidentDate) {
		DateFunctions dateFunctions = new DateFunctions();
		Cursor cursor = null;
		SQLiteDatabase dbWriter = null;
		SQLiteDataSource sqLiteDataSource = null;

		UserAlcoholConsumedLocationModel userAlcoholConsumedLocationModel = new UserAlcoholConsumedLocationModel();

		try {
			sqLiteDataSource = new SQLiteDataSource(this.context);
			dbWriter = sqLiteDataSource.openReadableDatabase();

			// The lower bound is incrementHoursInDate(incidentDate, -1, 0) and the upper bound
			// incrementHoursInDate(incidentDate, 1, 0), both formatted with dateFormat and
			// compared as text; the DESC order makes the first row the latest inside the window.
			cursor = dbWriter.query(
					"user_alcohol_consumed_location", null,
					"user_alcohol_consumed_location_updated >= \""
							+ PrileLixProperties.dateFormat.format(dateFunctions.incrementHoursInDate(incidentDate,-1,0))
							+ "\" and user_alcohol_consumed_location_updated <= \""
							+ PrileLixProperties.dateFormat.format(dateFunctions.incrementHoursInDate(incidentDate, 1,0)) + "\"", null, null, null, "user_alcohol_consumed_location_updated DESC");
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					try {
						userAlcoholConsumedLocationModel = cursorToModel(cursor);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

		} catch (SQLException e) {
			new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(
					context, e);
		} catch (IOException e) {
			new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(
					context, e);
		} finally {
			if (cursor != null) cursor.close();
			if (dbWriter != null) dbWriter.close();
		}
		return userAlcoholConsumedLocationModel;
	}

}
