/*
 * Reads and writes the local SQLite user table, turning rows into UserModel objects or into a JSON
 * object for upload, and writing profile changes back. Each method opens its own database through
 * SQLiteDataSource, except one that opens a file at a fixed path in the files folder; it runs one
 * query or write and then closes the database. Most methods report SQLException and IOException
 * through GoogleAnalyticsTracking and return null, 0 or false instead of throwing. Most updates
 * that change rows also queue a PlatformSyncModel through PlatformSyncBL. insertUserData inserts
 * or updates depending on whether MeSession holds a current user, and it starts LocationService
 * after a successful write.
 */
package com.milario.prilelix.user.bl;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.util.Log;

import com.milario.prilelix.common.PrileLixProperties;
import com.milario.prilelix.common.services.LocationService;
import com.milario.prilelix.database.SQLiteDataSource;
import com.milario.prilelix.user.model.UserModel;
import com.milario.prilelix.utilities.GoogleAnalyticsTracking;
import com.milario.prilelix.utilities.ICEMessageFunction;
import com.milario.prilelix.utilities.SolutionType;
import com.milario.prilelix.utilities.functions.CurrentStatus;
import com.milario.prilelix.utilities.functions.MeSession;
import com.milario.prilelix.webservice.bl.PlatformSyncBL;
import com.milario.prilelix.webservice.model.PlatformSyncModel;

import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Userbl {

	/**
	 * Used to open the database, report errors, build sync uuids and start LocationService.
	 * fetchUserData and fetchUserDataByLastLoggedTimeFromExternalDB take their own context
	 * parameter, which shadows this field when they open the database.
	 */
	Context context;

	/**
	 * Constructor to set activity or service context
	 */
	public Userbl(Context context) {
		// The reference is kept for as long as this object lives, so passing an Activity keeps
		// that Activity reachable for that time.
		this.context = context;
	}

	/**
	 * Retrieves cursor data and stores in userModel object
	 */
	private UserModel cursorToModel(Cursor cursor) {
		// The cursor must already be on a row and include every column read here. Only DOB and
		// joined_date may safely be null among the dates.
		UserModel userModel = new UserModel();

		// Columns are found by name with getColumnIndex, so their order in the table does not
		// matter. Every fetch method that returns a UserModel builds it through this mapper.
		userModel.setU_id(cursor.getInt(cursor.getColumnIndex("user_id")));
		userModel.setU_social_id(cursor.getString(cursor
				.getColumnIndex("social_id")));
		userModel.setU_fname(cursor.getString(cursor
				.getColumnIndex("first_name")));
		userModel.setU_mname(cursor.getString(cursor
				.getColumnIndex("middle_name")));
		userModel.setU_lname(cursor.getString(cursor
				.getColumnIndex("last_name")));
		userModel.setU_display_name(cursor.getString(cursor
				.getColumnIndex("display_name")));

		Date parsedDob = null;
		String strDOB = null;
		// DOB, like joined_date, is allowed to be null: it is parsed only when present. If it fails to
		// parse, it becomes null after the error is logged.
		if (cursor.getString(cursor.getColumnIndex("DOB")) != null) {
			strDOB = (cursor.getString(cursor.getColumnIndex("DOB")));
		}
		try {
			if (strDOB != null) {
				parsedDob = PrileLixProperties.dateFormat.parse(strDOB);
			}
		} catch (ParseException e) {
			new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(
					context, e);
		}
		// Parsing and then formatting again stores DOB in exactly PrileLixProperties.dateFormat,
		// whatever formatting the column text had.
		userModel
				.setU_DOB((parsedDob != null) ? (PrileLixProperties.dateFormat
						.format(parsedDob)) : null);
		userModel.setU_gender(cursor.getString(cursor.getColumnIndex("gender")));

		// Rows are expected to hold last_logged_time in PrileLixProperties.dateFormat. Unlike
		// DOB, the parse result is formatted without a null check.
		Date parsedLastLoggedTime = null;
		try {
			parsedLastLoggedTime = PrileLixProperties.dateFormat
					.parse(cursor.getString(cursor
							.getColumnIndex("last_logged_time")));
		} catch (ParseException e) {
			new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(
					context, e);
		}
		userModel.setU_last_logged_time(PrileLixProperties.dateFormat
				.format(parsedLastLoggedTime));
		// logged_src is copied as stored, for example Anonymous for rows that
		// fetchAnonymousUserDataByLoggedSrc finds.
		userModel.setU_logged_src(cursor.getString(cursor
				.getColumnIndex("logged_src")));
		// terms_and_conditions is read as an int here, while getTermsAndConditionById and
		// getUsersToSync read the same column as a String; SQLite converts the stored value on
		// each read.
		userModel.setU_t_c(cursor.getInt(cursor
				.getColumnIndex("terms_and_conditions")));

		// joined_date may be null, as for an anonymous user inserted without one; otherwise it
		// must parse with PrileLixProperties.dateFormat.
		Date parsedJoinedDate = null;
		String strJoinedDate = cursor.getString(cursor
				.getColumnIndex("joined_date"));
		try {
			if (strJoinedDate != null) {
				parsedJoinedDate = PrileLixProperties.dateFormat
						.parse(strJoinedDate);
			}
		} catch (ParseException e) {
			new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(
					context, e);
		}
		userModel
				.setU_joined_date((parsedJoinedDate != null) ? (PrileLixProperties.dateFormat
						.format(parsedJoinedDate)) : null);
		userModel.setU_ethnicity_id(cursor.getInt(cursor
				.getColumnIndex("ethnicity_id")));

		// The user's access_token and fb_access_token are separate columns and are mapped
		// separately here.
		userModel.setU_uuid(cursor.getString(cursor.getColumnIndex("uuid")));
		userModel.setU_access_token(cursor.getString(cursor
				.getColumnIndex("access_token")));
		userModel.setU_email(cursor.getString(cursor.getColumnIndex("email")));
		userModel.setFb_access_token(cursor.getString(cursor
				.getColumnIndex("fb_access_token")));
		userModel.setUser_image(cursor.getString(cursor
				.getColumnIndex("user_image")));
		userModel.setCountry_code(cursor.getString(cursor
				.getColumnIndex("country_code")));
		userModel.setCities_id(cursor.getInt(cursor.getColumnIndex("cities_id")));

		// The cursor is left where it was. Callers own the cursor and close it themselves.
		return userModel;
	}

	/**
	 * Fetches the most recently logged anonymous user
	 */
	public UserModel fetchAnonymousUserDataByLoggedSrc() {
		UserModel userModel = null;
		SQLiteDatabase database = null;
		Cursor cursor = null;
		try {
			SQLiteDataSource dbHelper = new SQLiteDataSource(context);
			database = dbHelper.openReadableDatabase();
			// Select all columns
			String[] allColumns = null;
			// Condition clause for WHERE
			String selection = "logged_src=?";
			// Specify arguments in placeholder order.
			String[] selectionArgs = { "Anonymous" };
			// No grouping
			String groupBy = null;
			String having = null;
			// Sorting order
			String sortOrder = "last_logged_time DESC";
			// Rows are sorted newest first, so moveToFirst lands on the latest anonymous row, and
			// older anonymous rows are ignored. SQLite's default text comparison is
			// case-sensitive, so only rows holding exactly Anonymous match, unlike the
			// equalsIgnoreCase check in insertUserData.
			cursor = database.query("user", allColumns, selection,
					selectionArgs, groupBy, having, sortOrder);
			// Empty results and query failures both fall through with userModel still null.
			if ((cursor != null) && (cursor.moveToFirst())) {
				userModel = cursorToModel(cursor);
			}

		} catch (SQLException | IOException e) {
			new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(
					context, e);
		} finally {
			if (cursor != null) cursor.close();
			if (database != null) database.close();
		}
		// Returns null when no anonymous row exists or the query failed, so callers must check for
		// null.
		return userModel;
	}

	/**
	 * Fetches List<UserModel> for all available users
	 */
	public List<UserModel> fetchUserData(Context context) throws IOException {
		// Unlike the single-row fetches, this method catches nothing, so an IOException from
		// opening the database reaches the caller, as the throws clause declares.
		List<UserModel> users = new ArrayList<UserModel>();
		SQLiteDataSource dbHelper = new SQLiteDataSource(context);
		SQLiteDatabase database = dbHelper.openReadableDatabase();
		// No selection and no sort order, so every row of user is returned in SQLite's own order.
		Cursor cursor = database.query("user", null, null, null, null, null,
				null);
		// On an empty table moveToFirst returns false and isAfterLast is already true, so the loop
		// is skipped and an empty list is returned.
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			UserModel userModel = cursorToModel(cursor);
			users.add(userModel);
			cursor.moveToNext();
		}

		cursor.close();
		database.close();
		return users;
	}

	/**
	 * Fetches UserModel for given userID
	 */
	public UserModel fetchUserDataByID(int userID) {
		UserModel userModel = null;
		SQLiteDatabase database = null;
		Cursor cursor = null;
		try {
			SQLiteDataSource dbHelper = new SQLiteDataSource(context);
			database = dbHelper.openReadableDatabase();
			// Select all columns
			String[] allColumns = null;
			// Condition clause for WHERE
			String selection = "user_id=?";
			// Specify arguments in placeholder order.
			String[] selectionArgs = { "" + userID };
			// No grouping
			String groupBy = null;
			String having = null;
			// Sorting order
			String sortOrder = "last_logged_time DESC";
			// Only the first row of the result is mapped. If several rows shared a user_id, the
			// one with the latest last_logged_time would win.
			cursor = database.query("user", allColumns, selection,
					selectionArgs, groupBy, having, sortOrder);
			if ((cursor != null) && (cursor.moveToFirst())) {
				userModel = cursorToModel(cursor);
			}
		} catch (SQLException | IOException e) {
			// Besides the analytics report, the stack trace is also printed here, unlike the
			// sibling fetch methods.
			e.printStackTrace();
			new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(
					context, e);
		} finally {
			if (cursor != null) cursor.close();
			if (database != null) database.close();
		}

		// Returns null when no row has this userID or when the query failed.
		return userModel;
	}

	/**
	 * fetch user data by last logged time
	 */
	public UserModel fetchUserDataByLastLoggedTime() {
		UserModel userModel = null;
		SQLiteDatabase database = null;
		Cursor cursor = null;
		try {
			SQLiteDataSource dbHelper = new SQLiteDataSource(context);
			database = dbHelper.openReadableDatabase();
			// Select all columns
			String[] allColumns = null;
			// Condition clause for WHERE
			String selection = "logged_src!=?";
			// Specify arguments in placeholder order.
			String[] selectionArgs = { "Anonymous" };
			// No grouping
			String groupBy = null;
			String having = null;
			// Sorting order
			String sortOrder = "last_logged_time DESC";
			// Returns the most recently logged-in row whose logged_src is not exactly Anonymous.
			// In SQL a NULL logged_src makes != unknown, so rows with no source are excluded too.
			cursor = database.query("user", allColumns, selection,
					selectionArgs, groupBy, having, sortOrder);
			if ((cursor != null) && (cursor.moveToFirst())) {
				userModel = cursorToModel(cursor);
			}

		} catch (SQLException | IOException e) {
			new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(
					context, e);
		} finally {
			if (cursor != null) cursor.close();
			if (database != null) database.close();
		}
		return userModel;
	}

	/**
	 * Fetch user data by last logged time from external DB
	 */
	public UserModel fetchUserDataByLastLoggedTimeFromExternalDB(Context context) {
		UserModel userModel = null;
		SQLiteDatabase database = null;
		Cursor cursor = null;
		try {
			// This reads the backup copy in the app's files folder (ACDatabaseUtils) instead of
			// going through SQLiteDataSource. With only NO_LOCALIZED_COLLATORS as the flag, the file
			// is opened read-write, and no android_metadata locale table is needed.
			database = SQLiteDatabase.openDatabase(context
					.getFilesDir()
					+ "/prilelix.sqlite", null,
					SQLiteDatabase.NO_LOCALIZED_COLLATORS);

			// Select all columns
			String[] allColumns = null;
			// Condition clause for WHERE
			String selection = "logged_src!=?";
			// Specify arguments in placeholder order.
			String[] selectionArgs = { "Anonymous" };
			// No grouping
			String groupBy = null;
			String having = null;
			// Sorting order
			String sortOrder = "last_logged_time DESC";
			// Same filter and ordering as fetchUserDataByLastLoggedTime, so both return the same
			// kind of row, each from its own database file.
			cursor = database.query("user", allColumns, selection,
					selectionArgs, groupBy, having, sortOrder);
			if ((cursor != null) && (cursor.moveToFirst())) {
				userModel = cursorToModel(cursor);
			}
		} catch (SQLException e) {
			// Only SQLException is caught, because SQLiteDataSource is not used here. The error is
			// reported with the field context, not the context parameter.
			new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(
					this.context, e);
		} finally {
			if (cursor != null) cursor.close();
			if (database != null) database.close();
		}
		return userModel;
	}

	/**
	 * Fetches user data for a social ID
	 */
	public UserModel fetchUserDataBySocialId(String socialID) {
		UserModel userModel = null;
		SQLiteDatabase database = null;
		Cursor cursor = null;
		try {
			SQLiteDataSource dbHelper = new SQLiteDataSource(context);
			database = dbHelper.openReadableDatabase();
			// Select all columns
			String[] allColumns = null;
			// Condition clause for WHERE
			String selection = "social_id=?";
			// Specify arguments in placeholder order.
			String[] selectionArgs = { socialID };
			// No grouping
			String groupBy = null;
			String having = null;
			// Sorting order
			String sortOrder = "last_logged_time DESC";
			// socialID must be non-null. Binding a null selection argument makes the query throw
			// IllegalArgumentException, which this catch does not handle.
			cursor = database.query("user", allColumns, selection,
					selectionArgs, groupBy, having, sortOrder);
			if ((cursor != null) && (cursor.moveToFirst())) {
				userModel = cursorToModel(cursor);
			}

		} catch (SQLException | IOException e) {
			new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(
					context, e);
		} finally {
			if (cursor != null) cursor.close();
			if (database != null) database.close();
		}
		return userModel;
	}

	/**
	 * Retrieves ethnicity_id for user
	 * 
	 * @return ethnicity_id
	 */
	public int getEthnicityID(int userID) {
		// Stays 0 when no row matches or the query fails, so 0 means "not found" as well as a
		// stored zero.
		int ethnicityID = 0;
		SQLiteDatabase database = null;
		Cursor cursor = null;
		try {
			SQLiteDataSource dbHelper = new SQLiteDataSource(context);
			database = dbHelper.openReadableDatabase();
			// Select all columns
			String[] allColumns = null;
			// Condition clause for WHERE
			String selection = "user_id=?";
			// Specify arguments in placeholder order.
			String[] selectionArgs = { "" + userID };
			// No grouping
			String groupBy = null;
			String having = null;
			// Sorting order
			String sortOrder = "last_logged_time DESC";
			// All columns are fetched, but only ethnicity_id is read from the first row.
			cursor = database.query("user", allColumns, selection,
					selectionArgs, groupBy, having, sortOrder);
			if ((cursor != null) && (cursor.moveToFirst())) {
				// when result is available
				ethnicityID = cursor.getInt(cursor
						.getColumnIndex("ethnicity_id"));
			}
		} catch (SQLException | IOException e) {
			new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(
					context, e);
		} finally {
			if (cursor != null) cursor.close();
			if (database != null) database.close();
		}

		return ethnicityID;
	}

	/**
	 * Fetch terms and condition for a userID
	 * 
	 * @return terms
	 */
	public String getTermsAndConditionById(int userID) {
		// Stays null when the user row is missing or the query fails.
		String terms = null;
		SQLiteDatabase database = null;
		Cursor cursor = null;
		try {
			SQLiteDataSource dbHelper = new SQLiteDataSource(context);
			database = dbHelper.openReadableDatabase();
			// Select all columns
			String[] allColumns = null;
			// Condition clause for WHERE
			String selection = "user_id=?";
			// Specify arguments in placeholder order.
			String[] selectionArgs = { "" + userID };
			// No grouping
			String groupBy = null;
			String having = null;
			// Sorting order
			String sortOrder = null;
			cursor = database.query("user", allColumns, selection,
					selectionArgs, groupBy, having, sortOrder);
			if ((cursor != null) && (cursor.moveToFirst())) {
				// Read as text. A numeric value stored in the column comes back as its string
				// form, for example 1 becomes "1".
				terms = cursor.getString(cursor
						.getColumnIndex("terms_and_conditions"));
			}
		} catch (SQLException | IOException e) {
			new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(
					context, e);
		} finally {
			if (cursor != null) cursor.close();
			if (database != null) database.close();
		}

		return terms;
	}

	/**
	 * Builds a JSON object for users from the given user ID onwards with a
	 * joined date; the last matching user is returned.
	 */
	public JSONObject getUsersToSync(int state) throws JSONException {

		JSONObject user = null;
		SQLiteDatabase database = null;
		Cursor userCursor = null;
		try {
			SQLiteDataSource dbHelper = new SQLiteDataSource(context);
			database = dbHelper.openWritableDatabase();
			// state is an int joined into the WHERE text and acts as the lowest user_id to
			// include. Rows come in ascending user_id, so the last row visited has the highest id.
			// A NULL joined_date makes the != comparison unknown, so such rows are excluded along
			// with rows holding the text null.
			userCursor = database.query("user", null, "user_id >= " + state + " AND joined_date !=  'null'", null, null, null,
					"user_id ASC");
			if (userCursor != null) {
				if (userCursor.moveToFirst()) {
					do {

						// A new object is built for every row and the previous one is dropped, so
						// only the last row survives. For example, if state is 3 and rows 3, 5 and
						// 8 qualify, the result describes user 8.
						user = new JSONObject();
						user.put("user_id", userCursor.getInt(userCursor
								.getColumnIndex("user_id")));
						user.put("uuid", userCursor
								.getString(userCursor
										.getColumnIndex("uuid")));
						user.put(
								"social_id",
								userCursor.getString(userCursor
										.getColumnIndex("social_id")));
						user.put(
								"first_name",
								userCursor.getString(userCursor
										.getColumnIndex("first_name")));
						user.put(
								"middle_name",
								userCursor.getString(userCursor
										.getColumnIndex("middle_name")));
						user.put(
								"last_name",
								userCursor.getString(userCursor
										.getColumnIndex("last_name")));
						user.put(
								"display_name",
								userCursor.getString(userCursor
										.getColumnIndex("display_name")));

						Date parsedDob = null;
						String strDOB = null;
						if (userCursor.getString(userCursor
								.getColumnIndex("DOB")) != null) {
							strDOB = (userCursor.getString(userCursor
									.getColumnIndex("DOB")));
						}
						try {
							if (strDOB != null) {
								parsedDob = PrileLixProperties.dateFormat
										.parse(strDOB);
							}
						} catch (ParseException e) {
							new GoogleAnalyticsTracking()
									.googleAnalyticsExceptionHandling(context,
											e);
						}
						// JSONObject.put with a null value removes the key, so a missing or
						// unparsable DOB leaves no DOB key at all rather than a JSON null.
						user.put("DOB",
								(parsedDob != null) ? (PrileLixProperties.dateFormat
										.format(parsedDob)) : null);
						user.put(
								"gender",
								userCursor.getString(userCursor
										.getColumnIndex("gender")));

						Date parsedLastLoggedTime = null;
						try {
							// Unlike DOB, last_logged_time is expected in every row and is parsed
							// without a null check. It is then reformatted from the parsed Date.
							parsedLastLoggedTime = PrileLixProperties.dateFormat
									.parse(userCursor.getString(userCursor
											.getColumnIndex("last_logged_time")));
						} catch (ParseException e) {
							new GoogleAnalyticsTracking()
									.googleAnalyticsExceptionHandling(context,
											e);
						}
						user.put("last_logged_time",
								PrileLixProperties.dateFormat
										.format(parsedLastLoggedTime));
						user.put(
								"logged_src",
								userCursor.getString(userCursor
										.getColumnIndex("logged_src")));
						// Sent as a string, unlike the int that cursorToModel reads from the same
						// column.
						user.put(
								"terms_and_conditions",
								userCursor.getString(userCursor
										.getColumnIndex("terms_and_conditions")));

						Date parsedJoinedDate = null;
						try {
							// joined_date is parsed without a null check, because the WHERE clause
							// has already excluded NULL values.
							parsedJoinedDate = PrileLixProperties.dateFormat
									.parse(userCursor.getString(userCursor
											.getColumnIndex("joined_date")));
						} catch (ParseException e) {
							new GoogleAnalyticsTracking()
									.googleAnalyticsExceptionHandling(context,
											e);
						}
						user.put("joined_date",
								(PrileLixProperties.dateFormat
										.format(parsedJoinedDate)));
						user.put(
								"ethnicity_id",
								userCursor.getInt(userCursor
										.getColumnIndex("ethnicity_id")));
						user.put(
								"email",
								userCursor.getString(userCursor
										.getColumnIndex("email")));
						// The JSON access_token field carries the row's fb_access_token column,
						// not its access_token column.
						user.put("access_token",
								userCursor.getString(userCursor
										.getColumnIndex("fb_access_token")));

						// Add located at
						Location location = new ICEMessageFunction()
								.getLocation(context);
						// The location does not depend on the row but is fetched again for each
						// one. Latitude and longitude are added only when a location is available.
						if (location != null) {
							user.put("latitude",
									location.getLatitude());
							user.put("longitude",
									location.getLongitude());
						}
						JSONObject obj = null;
						// If locationAddressForICE throws Resources.NotFoundException, the stack
						// trace is printed and locatedAt is left out for this row.
						try {
							obj = new ICEMessageFunction()
									.locationAddressForICE(context);
						} catch (Resources.NotFoundException e) {
							e.printStackTrace();
						}
						if (obj != null) {

							// locatedAt is added only when the returned address object has the
							// city key; otherwise the field is absent.
							if (obj.has(PrileLixProperties.ICE_LOCATION_CITY)) {
								user.put(
										"locatedAt",
										obj.getString(PrileLixProperties.ICE_LOCATION_CITY));
							}
						}

					} while (userCursor.moveToNext());
				}
			}
		} catch (SQLException | IOException e) {
			new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(
					context, e);
		} finally {
			if (userCursor != null) userCursor.close();
			if (database != null) database.close();
		}

		// Returns null when no row qualifies or the query failed. A JSONException from put goes to
		// the caller, as the throws clause declares.
		return user;

	}

	/**
	 * Inserts the user, or updates the stored user when a session user
	 * exists; starts the location service on success.
	 * 
	 * @return inserted row id or updated row count
	 */
	public long insertUserData(UserModel userModel) {
		// get user session
		MeSession.checkNGetCurrentUser(context);
		
		// MeSession.currentUserModel is read after the session call above, and it decides between
		// insert and update.
		SQLiteDataSource dbHelper = new SQLiteDataSource(context);
		
		ContentValues contentValue = new ContentValues();
		// Stays 0 if opening or writing throws, so LocationService is not started in that case.
		long rowId = 0;

		try {
			SQLiteDatabase database = dbHelper.openWritableDatabase();
			// With no session user a new row is inserted. Otherwise the stored user data is
			// overwritten in place.
			if (MeSession.currentUserModel == null) {
				if(userModel.getU_uuid()!=null){
					contentValue.put("uuid",
						userModel.getU_uuid());
				}
				if (userModel.getU_fname() != null) {
					contentValue.put("first_name",
							userModel.getU_fname());
				}
				if (userModel.getU_mname() != null) {
					contentValue.put("middle_name",
							userModel.getU_mname());
				}
				if (userModel.getU_lname() != null) {
					contentValue.put("last_name",
							userModel.getU_lname());
				}
				if (userModel.getU_display_name() != null) {
					contentValue.put("display_name",
							userModel.getU_display_name());
				}
				if (userModel.getU_DOB() != null) {
					contentValue.put("DOB",
							userModel.getU_DOB());
				}
				if (userModel.getU_gender() != null) {
					contentValue.put("gender",
							userModel.getU_gender());
				}
				if (userModel.getU_last_logged_time() != null) {
					contentValue.put("last_logged_time",
							userModel.getU_last_logged_time());
				}
				if (userModel.getU_logged_src() != null) {
					contentValue.put("logged_src",
							userModel.getU_logged_src());
				}
				// terms_and_conditions is written even when it is 0. Optional text fields are
				// written only when non-null, so the table defaults apply to the rest.
				contentValue.put("terms_and_conditions",
						userModel.getU_t_c());
				if (userModel.getU_social_id() != null) {
					contentValue.put("social_id",
							userModel.getU_social_id());
				}
				if (userModel.getU_joined_date() != null) {
					contentValue.put("joined_date",
							userModel.getU_joined_date());
				}
				// On insert, ethnicity_id is written and the settings table is updated even when
				// the value is 0, unlike the update path below.
				contentValue.put("ethnicity_id",
						userModel.getU_ethnicity_id());
				//Update settings table with ethnicity ID
				new Settingsbl(context).updateEthnicitySettingsInfo(1,userModel.getU_ethnicity_id());
				
				// A null access token is stored as the text invalid, so this path never leaves
				// access_token NULL.
				if(userModel.getU_access_token() == null){
					contentValue.put(
							"access_token",
							"invalid");
				}else{
					contentValue.put(
							"access_token",
							userModel.getU_access_token());
				}
				
				if (userModel.getU_email() != null) {
					contentValue.put("email",
							userModel.getU_email());
				}
				if (userModel.getFb_access_token() != null) {
					contentValue.put(
							"fb_access_token",
							userModel.getFb_access_token());
				}
				
				// country_code and cities_id are always put, so a null country code stores NULL.
				contentValue.put("country_code", userModel.getCountry_code());
				contentValue.put("cities_id", userModel.getCities_id());

				rowId = database.insert(
						"user", null, contentValue);
				
				// A null logged source counts as not anonymous. A sync entry is queued only
				// for an anonymous insert that succeeded; insert returns -1 on failure, so that is
				// excluded by rowId > 0.
				if("anonymous".equalsIgnoreCase(userModel.getU_logged_src()) && rowId > 0){
					// platform sync entry
					PlatformSyncModel platformSyncModel = new PlatformSyncModel(
							"user",
							rowId,
							1,
							new Date(),
							1,
							CurrentStatus.generateUuid(context));
					new PlatformSyncBL(
							context)
							.insertPlatformSync(platformSyncModel);
				}
				// The database is closed here only when the insert path finishes without an
				// exception.
				database.close();
			} else {
				// update user data
				if (userModel.getU_fname() != null) {
					contentValue.put("first_name",
							userModel.getU_fname());
				}
				if (userModel.getU_mname() != null) {
					contentValue.put("middle_name",
							userModel.getU_mname());
				}
				if (userModel.getU_lname() != null) {
					contentValue.put("last_name",
							userModel.getU_lname());
				}
				if (userModel.getU_display_name() != null) {
					contentValue.put("display_name",
							userModel.getU_display_name());
				}
				if (userModel.getU_DOB() != null) {
					contentValue.put("DOB",
							userModel.getU_DOB());
				}
				if (userModel.getU_gender() != null) {
					contentValue.put("gender",
							userModel.getU_gender());
				}
				if (userModel.getU_last_logged_time() != null) {
					contentValue.put("last_logged_time",
							userModel.getU_last_logged_time());
				}
				if (userModel.getU_logged_src() != null) {
					contentValue.put("logged_src",
							userModel.getU_logged_src());
				}
				contentValue.put("terms_and_conditions",
						userModel.getU_t_c());
				if (userModel.getU_social_id() != null) {
					contentValue.put("social_id",
							userModel.getU_social_id());
				}
				if (userModel.getU_joined_date() != null) {
					contentValue.put("joined_date",
							userModel.getU_joined_date());
				}
				
				// On update, ethnicity 0 is treated as "not given": the stored value and the
				// settings table are left unchanged.
				if (userModel.getU_ethnicity_id() != 0) {
					contentValue.put("ethnicity_id",
							userModel.getU_ethnicity_id());
					//Update settings table with ethnicity ID
					new Settingsbl(context).updateEthnicitySettingsInfo(1,userModel.getU_ethnicity_id());
				}
				
				if (userModel.getFb_access_token() != null) {
					contentValue.put(
							"fb_access_token",
							userModel.getFb_access_token());
				}
				
				// Same rule as on insert: a missing access token is stored as invalid, which
				// overwrites any stored token.
				if(userModel.getU_access_token() == null){
					contentValue.put(
							"access_token",
							"invalid");
				}else{
					contentValue.put(
							"access_token",
							userModel.getU_access_token());
				}
				if (userModel.getU_email() != null) {
					contentValue.put("email",
							userModel.getU_email());
				}
				if (userModel.getU_uuid() != null) {
					contentValue.put("uuid",
							userModel.getU_uuid());
				}
				contentValue.put("country_code", userModel.getCountry_code());
				contentValue.put("cities_id", userModel.getCities_id());
				// With a null where clause the update touches every row of user. The returned
				// count of changed rows, not a row id, becomes this method's result.
				rowId = database.update("user", contentValue,
						null, null);
				
				database.close();
			}
		} catch (SQLException | IOException e) {
			new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(
					context, e);
		}
		
		// For example, an update changing one row returns 1 and starts LocationService. An insert
		// that fails with -1, or an exception that leaves 0, starts nothing.
		if (rowId > 0) {
			Intent intent = new Intent(context, LocationService.class);
			context.startService(intent);
		}

		return rowId;
	}

	/**
	 * Remove user data for session expiration
	 */
	public boolean logoutUser() {
		SQLiteDatabase database = null;
		try {
			SQLiteDataSource dbHelper = new SQLiteDataSource(context);
			database = dbHelper.openWritableDatabase();

			String CHECK_TABLE = null;
			Cursor cur = null;
			// These are the tables cleared on logout. An entry may carry its own WHERE clause, as
			// quick_add_drinks does to keep the rows with id 3 or less.
			String[] tableNames = { "activity_mapping",
					"alcodiary_details", "bac",
					"bac_history",
					"bi_user_response_history",
					"emergency_contacts",
					"friends", "ice_history",
					"platform_sync",
					"preferred_drinking_days",
					"preferred_drinking_location",
					"quick_add_drinks WHERE quick_add_drinks_id > 3",
					"social_login_details",
					"tools_history", "user",
					"user_alcohol_consumed_location",
					"user_alcohol_consumption",
					"user_alcometer_bac",
					"user_daily_goal",
					"user_emotion",
					"user_social_privacy_settings",
					//CALCULATOR
					"craving_time",
					"drink_free_days",
					//Craving
					"user_craving",
					"craving_triggers",
					"craving_solutions",
					"trigger_solution_mapping",
					//Appointments
					"appointment_contacts",
					"appointments",
					//Impact
					"impact_calculator",
					"articles",
					"newsfeeds",
					//Notifications
					"notifications",
					//User milestone reminder
					"preferred_daily_reminder_timings",
					"user_sleep_and_mood" };

			for (String tableName : tableNames) {
				// Check existence by the bare table name, without any WHERE clause
				CHECK_TABLE = "SELECT count(*) AS COUNT FROM sqlite_master WHERE type='table' AND name='"
						+ tableName.split(" ")[0] + "'";
				// Existence is checked first, so a table missing from this database is skipped
				// instead of making DELETE throw.
				cur = database.rawQuery(CHECK_TABLE, null);
				cur.moveToFirst();
				int tableCount = cur.getInt(cur.getColumnIndex("COUNT"));
				cur.close();
				// The DELETE uses the full entry, so a WHERE clause in the entry limits which rows
				// are removed.
				if (tableCount > 0)
					database.execSQL("DELETE FROM " + tableName);

			}
			// The default weekly reminder rows are put back only for the Dry January solution
			// type. They are inserted after the table has been emptied, so ids 1 to 7 are free
			// again.
			if(SolutionType.isDryJanuary(context)){
				//Insert default reminder timings.
				database.execSQL("INSERT INTO preferred_daily_reminder_timings VALUES (1,'Monday','2017-01-30T08:30:00+0000',1,0,'1','2017-01-30T08:30:00+0000','2017-01-30T08:30:00+0000',0);");
				// One row per weekday, with ids matching the weekday order from Monday as 1 to
				// Sunday as 7.
				database.execSQL("INSERT INTO preferred_daily_reminder_timings VALUES (2,'Tuesday','2017-01-30T08:30:00+0000',1,0,'2','2017-01-30T08:30:00+0000','2017-01-30T08:30:00+0000',0);");
				database.execSQL("INSERT INTO preferred_daily_reminder_timings VALUES (3,'Wednesday','2017-01-30T08:30:00+0000',1,0,'3','2017-01-30T08:30:00+0000','2017-01-30T08:30:00+0000',0);");
				database.execSQL("INSERT INTO preferred_daily_reminder_timings VALUES (4,'Thursday','2017-01-30T08:30:00+0000',1,0,'4','2017-01-30T08:30:00+0000','2017-01-30T08:30:00+0000',0);");
				database.execSQL("INSERT INTO preferred_daily_reminder_timings VALUES (5,'Friday','2017-01-30T08:30:00+0000',1,0,'5','2017-01-30T08:30:00+0000','2017-01-30T08:30:00+0000',0);");
				database.execSQL("INSERT INTO preferred_daily_reminder_timings VALUES (6,'Saturday','2017-01-30T10:00:00+0000',1,0,'6','2017-01-30T10:00:00+0000','2017-01-30T10:00:00+0000',0);");
				database.execSQL("INSERT INTO preferred_daily_reminder_timings VALUES (7,'Sunday','2017-01-30T10:00:00+0000',1,0,'7','2017-01-30T10:00:00+0000','2017-01-30T10:00:00+0000',0);");
			}
			database.close();
			// Returns true once every listed table has been handled and any defaults inserted.
			return true;
		} catch (Exception e) {
			// Any exception closes the database and gives false. No transaction is used, so
			// deletes that already ran stay in effect.
			if (database != null) database.close();
			new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(
					context, e);
		}
		return false;
	}

	/**
	 * Updates access token for a user
	 */
	public int updateAccessToken(String accesToken) {
		int updatedRowCount = 0;
		SQLiteDatabase database = null;
		try {
			SQLiteDataSource dbHelper = new SQLiteDataSource(context);
			database = dbHelper.openWritableDatabase();
			ContentValues contentValues = new ContentValues();
			contentValues.put("access_token", accesToken);

			// Specify condition to satisfy update query
			String whereClause = null;
			// Specify arguments in placeholder order.
			String[] whereArgs = null;
			// A null where clause writes the token into every row of user.
			updatedRowCount = database.update("user",
					contentValues, whereClause, whereArgs);

			// A sync entry is queued only when at least one row changed. It carries the
			// changed-row count and a newly generated uuid.
			if (updatedRowCount > 0) {

				// platform sync entry
				PlatformSyncModel platformSyncModel = new PlatformSyncModel(
						"user",
						updatedRowCount,
						2,
						new Date(),
						1,
						CurrentStatus.generateUuid(context));
				new PlatformSyncBL(
						context)
						.insertPlatformSync(platformSyncModel);
			}

		} catch (SQLException | IOException e) {
			new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(
					context, e);
		} finally {
			if (database != null) database.close();
		}

		return updatedRowCount;
	}

	/**
	 * Updates joined date and uuid for anonymous user
	 */
	public int updateAnonymousUserLoggedTime(int userID, String joinedDate,
			String uuid) {
		int updatedRowCount = 0;
		SQLiteDatabase database = null;

		try {
			SQLiteDataSource dbHelper = new SQLiteDataSource(context);
			database = dbHelper.openWritableDatabase();
			ContentValues contentValues = new ContentValues();
			// Only joined_date and uuid are written to the matching row; last_logged_time is not
			// changed here.
			contentValues.put("joined_date", joinedDate);

			contentValues.put("uuid", uuid);

			// Specify condition to satisfy update query
			String whereClause = "user_id=?";
			// Specify arguments in placeholder order.
			String[] whereArgs = { +userID + "" };
			// whereArgs holds userID as text, for example 42 becomes "42", to bind the
			// placeholder.
			updatedRowCount = database.update("user",
					contentValues, whereClause, whereArgs);

			// As in the other update methods, the sync entry is built from the updated row count
			// and a fresh uuid.
			if (updatedRowCount > 0) {

				// platform sync entry
				PlatformSyncModel platformSyncModel = new PlatformSyncModel(
						"user",
						updatedRowCount,
						2,
						new Date(),
						1,
						CurrentStatus.generateUuid(context));
				new PlatformSyncBL(
						context)
						.insertPlatformSync(platformSyncModel);

			}

		} catch (SQLException | IOException e) {
			new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(
					context, e);
		} finally {
			if (database != null) database.close();
		}
		return updatedRowCount;
	}

	/**
	 * Updates ethinicity ID for a user
	 */
	public int updateEthnicityID(int ethinicityID) {
		int updatedRowCount = 0;
		SQLiteDatabase database = null;
		try {
			SQLiteDataSource dbHelper = new SQLiteDataSource(context);
			database = dbHelper.openWritableDatabase();
			ContentValues contentValues = new ContentValues();
			contentValues.put("ethnicity_id", ethinicityID);

			// Specify condition to satisfy update query
			String whereClause = null;
			// Specify arguments in placeholder order.
			String[] whereArgs = null;
			// Every row of user gets the new ethnicity_id, because no where clause is given.
			updatedRowCount = database.update("user",
					contentValues, whereClause, whereArgs);

			// The sync entry is queued only after a real change. Its fifth constructor argument
			// differs from the one used for the access-token and login-time updates.
			if (updatedRowCount > 0) {

				// platform sync entry
				PlatformSyncModel platformSyncModel = new PlatformSyncModel(
						"user",
						updatedRowCount,
						2,
						new Date(),
						7,
						CurrentStatus.generateUuid(context));
				new PlatformSyncBL(
						context)
						.insertPlatformSync(platformSyncModel);

			}

		} catch (SQLException | IOException e) {
			new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(
					context, e);
		} finally {
			if (database != null) database.close();
		}

		return updatedRowCount;
	}

	/**
	 * Updates last logged time for users with the given logged source
	 */
	public int updateLastLoggedAnonymousUser(String loggedSrc,
			String lastLoggedTime) {
		int updatedRowCount = 0;
		SQLiteDatabase database = null;
		try {
			SQLiteDataSource dbHelper = new SQLiteDataSource(context);
			database = dbHelper.openWritableDatabase();
			ContentValues contentValues = new ContentValues();
			contentValues.put("last_logged_time",
					lastLoggedTime);

			// Specify condition to satisfy update query
			String whereClause = "logged_src=?";
			// Specify arguments in placeholder order.
			String[] whereArgs = { loggedSrc + "" };
			// loggedSrc + "" turns a null argument into the text null, so a null source matches
			// only rows whose logged_src is that string, not NULL rows. The match is exact and
			// case-sensitive.
			updatedRowCount = database.update("user",
					contentValues, whereClause, whereArgs);
			// Every matching row is updated, but one sync entry is queued for the whole change.
			if (updatedRowCount > 0) {

				// platform sync entry
				PlatformSyncModel platformSyncModel = new PlatformSyncModel(
						"user",
						updatedRowCount,
						2,
						new Date(),
						1,
						CurrentStatus.generateUuid(context));
				new PlatformSyncBL(
						context)
						.insertPlatformSync(platformSyncModel);

			}

		} catch (SQLException | IOException e) {
			new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(
					context, e);
		} finally {
			if (database != null) database.close();
		}

		return updatedRowCount;
	}

	/**
	 * Update logged time for user
	 */
	public int updateLastLoggedUser(String socialID, String lastLoggedTime) {
		int updatedRowCount = 0;
		SQLiteDatabase database = null;

		try {
			SQLiteDataSource dbHelper = new SQLiteDataSource(context);
			database = dbHelper.openWritableDatabase();
			ContentValues contentValues = new ContentValues();
			contentValues.put("last_logged_time",
					lastLoggedTime);

			// Specify condition to satisfy update query
			String whereClause = "social_id=?";
			// Specify arguments in placeholder order.
			String[] whereArgs = { socialID + "" };
			// Same null handling as above: a null socialID is bound as the text null, so it does
			// not match NULL social_id rows.
			updatedRowCount = database.update("user",
					contentValues, whereClause, whereArgs);
			if (updatedRowCount > 0) {

				// platform sync entry
				PlatformSyncModel platformSyncModel = new PlatformSyncModel(
						"user",
						updatedRowCount,
						2,
						new Date(),
						1,
						CurrentStatus.generateUuid(context));
				new PlatformSyncBL(
						context)
						.insertPlatformSync(platformSyncModel);

			}
		} catch (SQLException | IOException e) {
			new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(
					context, e);
		} finally {
			if (database != null) database.close();
		}
		return updatedRowCount;
	}

	/**
	 * updates T&C for a user
	 */
	public int updateUserTerms(int userID, String isAgreed) {
		int updatedRowCount = 0;
		SQLiteDatabase database = null;
		try {
			SQLiteDataSource dbHelper = new SQLiteDataSource(context);
			database = dbHelper.openWritableDatabase();
			ContentValues contentValues = new ContentValues();
			// isAgreed is stored as given. cursorToModel later reads this column with getInt, so
			// non-numeric text does not keep its meaning there.
			contentValues.put("terms_and_conditions", isAgreed);

			// Specify condition to satisfy update query
			String whereClause = "user_id=?";
			// Specify arguments in placeholder order.
			String[] whereArgs = { +userID + "" };
			// Only the row with this user_id is changed, and a sync entry follows when a row was
			// updated.
			updatedRowCount = database.update("user",
					contentValues, whereClause, whereArgs);
			if (updatedRowCount > 0) {

				// platform sync entry
				PlatformSyncModel platformSyncModel = new PlatformSyncModel(
						"user",
						updatedRowCount,
						2,
						new Date(),
						1,
						CurrentStatus.generateUuid(context));
				new PlatformSyncBL(
						context)
						.insertPlatformSync(platformSyncModel);

			}

		} catch (SQLException | IOException e) {
			new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(
					context, e);
		} finally {
			if (database != null) database.close();
		}

		return updatedRowCount;
	}

	/**
	 * Update location for user
	 */
	public int updateCountryCodeAndCityID(String countryCode, int cityId) {
		SQLiteDatabase database = null;

		try {
			SQLiteDataSource dbHelper = new SQLiteDataSource(context);
			database = dbHelper.openWritableDatabase();
			ContentValues contentValues = new ContentValues();
			contentValues.put("country_code", countryCode);
			contentValues.put("cities_id", cityId);

			// Specify condition to satisfy update query
			String whereClause = null;
			// Specify arguments in placeholder order.
			String[] whereArgs = null;
			// Applies to every row of user and queues no sync entry.
			int updatedRowCount = database.update("user",
					contentValues, whereClause, whereArgs);

			return updatedRowCount;
		} catch (SQLException | IOException e) {
			new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(
					context, e);
		} finally {
			if (database != null) database.close();
		}
		// Reached only after a caught exception, so 0 means "nothing matched" or "failed", and
		// callers cannot tell which.
		return 0;
	}
	
	 /*
     * Updates uuid, ethnicity ID, access token and, when given, joined date
     * for a user; returns the updated row count
     */
    public int updateUserUuid(int userID, String udid, String accessToken, int ethnicityID, String joinedDate) 
    {
        int updatedRowCount = 0;
		SQLiteDatabase database = null;

        try {
            SQLiteDataSource dbHelper = new SQLiteDataSource(context);
            database = dbHelper.openWritableDatabase();
            ContentValues contentValues = new ContentValues();
            // uuid, ethnicity_id and access_token are always written, so a null udid or
            // accessToken stores NULL. joined_date is written only when given and otherwise keeps
            // its stored value.
            contentValues.put("uuid", udid);
            contentValues.put("ethnicity_id", ethnicityID);
            contentValues.put("access_token", accessToken);
            if(joinedDate != null){
            	contentValues.put("joined_date", joinedDate);
            }
           
            // Specify condition to satisfy update query
            String whereClause = "user_id=?";
            // Specify arguments in placeholder order.
            String[] whereArgs = new String[]{userID + ""};
            // No sync entry is queued here, whatever the returned count is.
            updatedRowCount = database.update("user",
                    contentValues,
                    whereClause,
                    whereArgs);

        } catch (SQLException | IOException e) {
        	new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(
					context, e);
        }
        finally {
        	if (database != null) database.close();
		}
        
        return updatedRowCount;
    }
    
    

	/**
	 * Update image of user profile
	 */
	public int updateUserImage(String user_image) {
		int updatedRowCount = 0;
		SQLiteDatabase database = null;
		try {
			SQLiteDataSource dbHelper = new SQLiteDataSource(context);
			database = dbHelper.openWritableDatabase();
			ContentValues contentValues = new ContentValues();
			contentValues.put("user_image", user_image);

			// Specify condition to satisfy update query
			String whereClause = null;
			// Specify arguments in placeholder order.
			String[] whereArgs = null;
			// With no where clause, every row gets the new image name.
			updatedRowCount = database.update("user",
					contentValues, whereClause, whereArgs);
			// Logs the changed-row count and the image name at info level.
			Log.i("FBImage profile-uptrst ", updatedRowCount+", name: "+user_image);
			// The sync entry takes its id from MeSession.currentUserModel, so a session user must
			// be loaded whenever a row changes. A null there throws NullPointerException, which
			// this catch does not cover.
			if (updatedRowCount > 0) {

				// platform sync entry
				PlatformSyncModel platformSyncModel = new PlatformSyncModel(
						"user",
						MeSession.currentUserModel.getU_id(),
						2,
						new Date(),
						10,
						CurrentStatus.generateUuid(context));
				new PlatformSyncBL(
						context)
						.insertPlatformSync(platformSyncModel);

			}

		} catch (SQLException | IOException e) {
			new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(
					context, e);
		} finally {
			if (database != null) database.close();
		}

		return updatedRowCount;
	}


	/**
	 * Updates ethnicity ID without a platform sync entry
	 */
	public int updateEthnicityIDBySync(int ethnicity_id) {
		SQLiteDatabase database = null;
		try {
			SQLiteDataSource dbHelper = new SQLiteDataSource(context);
			database = dbHelper.openWritableDatabase();
			ContentValues contentValues = new ContentValues();
			contentValues.put("ethnicity_id", ethnicity_id);

			// Specify condition to satisfy update query
			String whereClause = null;
			// Specify arguments in placeholder order.
			String[] whereArgs = null;
			// Same write as updateEthnicityID but without a sync entry and without a settings
			// update. It returns 0 on failure.
			int updatedRowCount = database.update("user",
					contentValues, whereClause, whereArgs);
			return updatedRowCount;
		} catch (SQLException | IOException e) {
			new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(
					context, e);
		} finally {
			if (database != null) database.close();
		}
		
		return 0;
	}
	
	/**
	 * Updates profile image without a platform sync entry
	 */
	public int updateUserImageBySync(String image_name) {
		int updatedRowCount = 0;
		SQLiteDatabase database = null;
		try {
			SQLiteDataSource dbHelper = new SQLiteDataSource(context);
			database = dbHelper.openWritableDatabase();
			ContentValues contentValues = new ContentValues();
			contentValues.put("user_image", image_name);

			// Specify condition to satisfy update query
			String whereClause = null;
			// Specify arguments in placeholder order.
			String[] whereArgs = null;
			// Same write as updateUserImage but without the log line or a sync entry.
			updatedRowCount = database.update("user",
					contentValues, whereClause, whereArgs);

			return updatedRowCount;

		} catch (SQLException | IOException e) {
			new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(
					context, e);
		} finally {
			if (database != null) database.close();
		}
		
		// Returned only after a caught exception, which a caller cannot tell apart from zero
		// updated rows.
		return 0;
	}

	/**
	 * Update first name and last name for user
	 */
	public int updateFirstName(String firstName,String lastName) {
		int updatedRowCount = 0;
		SQLiteDatabase database = null;
		try {
			SQLiteDataSource dbHelper = new SQLiteDataSource(context);
			database = dbHelper.openWritableDatabase();
			ContentValues contentValues = new ContentValues();
			// Both names are always written together, so passing null for one clears that column
			// in every row.
			contentValues.put("first_name", firstName);
			contentValues.put("last_name", lastName);

			// Specify condition to satisfy update query
			String whereClause = null;
			// Specify arguments in placeholder order.
			String[] whereArgs = null;
			updatedRowCount = database.update("user",
					contentValues, whereClause, whereArgs);
			// One sync entry is queued for the change, carrying the updated row count and a fifth
			// argument of its own.
			if (updatedRowCount > 0) {

				// platform sync entry
				PlatformSyncModel platformSyncModel = new PlatformSyncModel(
						"user",
						updatedRowCount,
						2,
						new Date(),
						50,
						CurrentStatus.generateUuid(context));
				new PlatformSyncBL(
						context)
						.insertPlatformSync(platformSyncModel);
			}

		} catch (SQLException | IOException e) {
			new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(
					context, e);
		} finally {
			if (database != null) database.close();
		}

		return updatedRowCount;
	}
}
