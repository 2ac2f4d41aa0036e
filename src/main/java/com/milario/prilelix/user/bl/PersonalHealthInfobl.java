/*
 * Reads and writes the user_health_info row kept per user_id in the local SQLite database, mapping
 * it to and from PersonalHealthInfoModel and to a JSONObject for upload. Each public method opens
 * its own connection through SQLiteDataSource, runs one query, insert or update, and closes it. A
 * SQLException or IOException is passed to GoogleAnalyticsTracking, and the method then returns
 * whatever its result variable held, such as null, 0 or false. The insert and update methods
 * without the Sync suffix also record a PlatformSyncModel entry through PlatformSyncBL, but only
 * once the change has affected a row. updateGenderPersonalHealthInfo and updatePersonalHealthInfo
 * can also reset weekly_goal to a gender-based constant from PrileLixProperties.
 */
package com.milario.prilelix.user.bl;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.milario.prilelix.common.PrileLixProperties;
import com.milario.prilelix.database.SQLiteDataSource;
import com.milario.prilelix.user.model.PersonalHealthInfoModel;
import com.milario.prilelix.utilities.GoogleAnalyticsTracking;
import com.milario.prilelix.utilities.functions.CurrentStatus;
import com.milario.prilelix.utilities.functions.MeSession;
import com.milario.prilelix.webservice.bl.PlatformSyncBL;
import com.milario.prilelix.webservice.model.PlatformSyncModel;
import com.milario.dryjanuary.R;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class PersonalHealthInfobl {
	
	/**
	 * Used to open SQLiteDataSource, build PlatformSyncBL, read string resources, generate sync
	 * UUIDs and report exceptions, so every method relies on it.
	 */
	Context context;
	public PersonalHealthInfobl(Context context) {
		this.context = context;
	}

	/**
	 * Maps the cursor's current row to a model, so the caller must already have positioned the
	 * cursor on a row. A dob that cannot be parsed throws ParseException to the caller. An
	 * unparseable created or updated value only prints the stack trace and leaves that field null.
	 */
	@SuppressLint("SimpleDateFormat")
	private PersonalHealthInfoModel getPersonalHealthInfoModel(Cursor cursor) throws ParseException {

		PersonalHealthInfoModel user = new PersonalHealthInfoModel();
		user.setUhi_u_id(cursor.getInt(cursor.getColumnIndex("user_id")));
		user.setUhi_id(cursor.getInt(cursor.getColumnIndex("user_health_info_id")));
		user.setUhi_gender(cursor.getString(cursor.getColumnIndex("gender")));

		// Dates are stored as text in PrileLixProperties.dateFormat. Every writer in this class
		// formats with the same object, so reading and writing must keep the same pattern.
		Date dob = PrileLixProperties.dateFormat.parse(cursor.getString(cursor.getColumnIndex("dob")));
		user.setUhi_DOB(dob);

		user.setUhi_height(cursor.getFloat(cursor.getColumnIndex("height")));
		user.setUhi_hunit_id(cursor.getInt(cursor.getColumnIndex("height_unit_id")));
		user.setUhi_weight(cursor.getFloat(cursor.getColumnIndex("weight")));
		user.setUhi_wunit_id(cursor.getInt(cursor.getColumnIndex("weight_unit_id")));
		user.setUhi_weekly_goal(cursor.getInt(cursor.getColumnIndex("weekly_goal")));
		Date createdDate = null;
		try {
			createdDate = PrileLixProperties.dateFormat.parse(cursor.getString(cursor.getColumnIndex("created")));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		user.setUhi_created(createdDate);
		
		Date updatedDate = null;
		try {
			updatedDate = PrileLixProperties.dateFormat.parse(cursor.getString(cursor.getColumnIndex("updated")));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		user.setUhi_updated(updatedDate);
		
		return user;
	}

	/**
	 * Returns the first row whose user_id matches. It returns null when there is no such row or
	 * when a SQLException or IOException was reported. A ParseException from the dob column is not
	 * caught here and reaches the caller.
	 */
	@SuppressLint("SimpleDateFormat")
	public PersonalHealthInfoModel getPersonalHealthInfoByUser(int uhi_u_id) throws ParseException {
		PersonalHealthInfoModel user = null;
		SQLiteDatabase db = null;
		try {
			SQLiteDataSource dataSource = new SQLiteDataSource(context);
			db = dataSource.openWritableDatabase();
			String strFilter = "user_id" +  "=?";
			// Passing null for the columns selects every column, which getPersonalHealthInfoModel
			// needs because it reads each one by name.
			Cursor cursor = db.query("user_health_info", null, strFilter, new String[] { "" + uhi_u_id }, null, null, null);
			// The break makes this loop run at most once, so it acts as an if on moveToFirst and
			// only the first matching row is used.
			while (cursor != null && cursor.moveToFirst()) {
				user = new PersonalHealthInfoModel();
				user = getPersonalHealthInfoModel(cursor);
				break;
			}
			cursor.close();
			db.close();
		} catch (SQLException e) {
			GoogleAnalyticsTracking googleAnalyticsTracking = new GoogleAnalyticsTracking();
			googleAnalyticsTracking.googleAnalyticsExceptionHandling(context, e);
		} catch (IOException e){
			GoogleAnalyticsTracking googleAnalyticsTracking = new GoogleAnalyticsTracking();
			googleAnalyticsTracking.googleAnalyticsExceptionHandling(context, e);
		}
		return user;
	}
	
	/**
	 * Inserts a full row from the model and returns the new rowid. The result is -1 when
	 * SQLiteDatabase.insert fails, and null when an exception is reported before the insert
	 * assigns a value.
	 */
	@SuppressLint("SimpleDateFormat")
	public Long insertPersonalHealthInfo(PersonalHealthInfoModel userhealth) {
		Long row = null;
		SQLiteDatabase db = null;
		try {
			SQLiteDataSource dataSource = new SQLiteDataSource(context);
			db = dataSource.openWritableDatabase();
			ContentValues cv = new ContentValues();
			cv.put("user_id", userhealth.getUhi_u_id());
			cv.put("gender", userhealth.getUhi_gender());
			// Dates pass through PrileLixProperties.dateFormat so that
			// getPersonalHealthInfoModel can parse them back.
			cv.put("dob", PrileLixProperties.dateFormat.format(userhealth.getUhi_DOB()));
			cv.put("height", userhealth.getUhi_height());
			cv.put("height_unit_id", userhealth.getUhi_hunit_id());
			cv.put("weight", userhealth.getUhi_weight());
			cv.put("weight_unit_id", userhealth.getUhi_wunit_id());
			cv.put("created", PrileLixProperties.dateFormat.format(userhealth.getUhi_created()));
			cv.put("updated", PrileLixProperties.dateFormat.format(userhealth.getUhi_updated()));
			cv.put("weekly_goal", userhealth.getUhi_weekly_goal());
			row = db.insert("user_health_info", null, cv);
			// Insert PlatformSync
			if (row > 0) {
				// insert returns -1 on failure, so the row > 0 check adds a sync entry only for a
				// row that was really written. The entry carries the returned rowid and the value
				// 1, where every update method passes 2.
				PlatformSyncModel platformsync = new PlatformSyncModel(
						"user_health_info",
						row,
						1,
						new Date(), 2,
						CurrentStatus.generateUuid(context));
				PlatformSyncBL platformsyncBL = new PlatformSyncBL(context);
				platformsyncBL.insertPlatformSync(platformsync);
			}
			db.close();
		} catch (SQLException e) {
			GoogleAnalyticsTracking googleAnalyticsTracking = new GoogleAnalyticsTracking();
			googleAnalyticsTracking.googleAnalyticsExceptionHandling(context, e);
		} catch (IOException e){
			GoogleAnalyticsTracking googleAnalyticsTracking = new GoogleAnalyticsTracking();
			googleAnalyticsTracking.googleAnalyticsExceptionHandling(context, e);
		}
		return row;
	}
	
	/**
	 * Writes the same columns as insertPersonalHealthInfo, including the model's own created and
	 * updated values. It adds no entry through PlatformSyncBL.
	 */
	@SuppressLint("SimpleDateFormat")
	public Long insertPersonalHealthInfoSync(PersonalHealthInfoModel userhealth) {
		Long row = null;
		SQLiteDatabase db = null;
		try {
			SQLiteDataSource dataSource = new SQLiteDataSource(context);
			db = dataSource.openWritableDatabase();
			ContentValues cv = new ContentValues();
			cv.put("user_id", userhealth.getUhi_u_id());
			cv.put("gender", userhealth.getUhi_gender());
			cv.put("dob", PrileLixProperties.dateFormat.format(userhealth.getUhi_DOB()));
			cv.put("height", userhealth.getUhi_height());
			cv.put("height_unit_id", userhealth.getUhi_hunit_id());
			cv.put("weight", userhealth.getUhi_weight());
			cv.put("weight_unit_id", userhealth.getUhi_wunit_id());
			cv.put("created", PrileLixProperties.dateFormat.format(userhealth.getUhi_created()));
			cv.put("updated", PrileLixProperties.dateFormat.format(userhealth.getUhi_updated()));
			cv.put("weekly_goal", userhealth.getUhi_weekly_goal());
			// The return value follows the same rules as in insertPersonalHealthInfo: the rowid on
			// success, -1 on insert failure, null if an exception came first.
			row = db.insert("user_health_info", null, cv);
			db.close();
		} catch (SQLException e) {
			GoogleAnalyticsTracking googleAnalyticsTracking = new GoogleAnalyticsTracking();
			googleAnalyticsTracking.googleAnalyticsExceptionHandling(context, e);
		} catch (IOException e){
			GoogleAnalyticsTracking googleAnalyticsTracking = new GoogleAnalyticsTracking();
			googleAnalyticsTracking.googleAnalyticsExceptionHandling(context, e);
		}
		return row;
	}

	
	
	/**
	 * Sets height, height_unit_id and a fresh updated timestamp on the user's row. It returns the
	 * number of rows changed, which is 0 if no row has this user_id or an exception was reported.
	 */
	public int updateHeightPersonalHealthInfo(	int uhi_u_id, String height, int heightunitId){
		int rows = 0;
		SQLiteDatabase db = null;
		try {
			SQLiteDataSource dataSource = new SQLiteDataSource(context);
			db = dataSource.openWritableDatabase();
			ContentValues cv = new ContentValues();
			// height arrives as a String and is put as a String, unlike the insert methods, which
			// put the model's numeric value.
			cv.put("height", height);
			cv.put("height_unit_id", heightunitId);
			cv.put("updated", PrileLixProperties.dateFormat.format(new Date()));
			rows = db.update("user_health_info", cv, "user_id" + "=?", new String[] { "" + uhi_u_id });
			if (rows > 0) {
				// db.update does not return the row's user_health_info_id, which the sync entry
				// needs. It is therefore read back by user_id on the same open connection. rows >
				// 0 means a matching row exists, so longForQuery has a row to return.
				PlatformSyncModel platformsync = new PlatformSyncModel(
						"user_health_info",
						DatabaseUtils.longForQuery(db, "SELECT user_health_info_id FROM user_health_info WHERE user_id = ?", new String[] { "" + uhi_u_id }),
						2,
						new Date(), 2,
						CurrentStatus.generateUuid(context));
				PlatformSyncBL platformsyncBL = new PlatformSyncBL(context);
				platformsyncBL.insertPlatformSync(platformsync);
			}
		} catch (SQLException e) {
			GoogleAnalyticsTracking googleAnalyticsTracking = new GoogleAnalyticsTracking();
			googleAnalyticsTracking.googleAnalyticsExceptionHandling(context, e);
		} catch (IOException e){
			GoogleAnalyticsTracking googleAnalyticsTracking = new GoogleAnalyticsTracking();
			googleAnalyticsTracking.googleAnalyticsExceptionHandling(context, e);
		} finally {
			// Closing in finally also covers the exception paths. The close happens only after
			// PlatformSyncBL has run.
			if (db != null) db.close();
		}
		return rows;
	}

	/**
	 * Same steps as updateHeightPersonalHealthInfo, applied to weight and weight_unit_id, with
	 * weight also put as a String.
	 */
	public int updateWeightPersonalHealthInfo(int uhi_u_id, String weight, int weightunitId) {
		int rows = 0;
		SQLiteDatabase db = null;
		try {
			SQLiteDataSource dataSource = new SQLiteDataSource(context);
			db = dataSource.openWritableDatabase();
			ContentValues cv = new ContentValues();
			cv.put("weight", weight);
			cv.put("updated", PrileLixProperties.dateFormat.format(new Date()));
			cv.put("weight_unit_id", weightunitId);
			rows = db.update("user_health_info", cv, "user_id" + "=?", new String[] { "" + uhi_u_id });
			if (rows > 0) {
				PlatformSyncModel platformsync = new PlatformSyncModel(
						"user_health_info",
						DatabaseUtils.longForQuery(db, "SELECT user_health_info_id FROM user_health_info WHERE user_id = ?", new String[] { "" + uhi_u_id }),
						2,
						new Date(), 2,
						CurrentStatus.generateUuid(context));
				PlatformSyncBL platformsyncBL = new PlatformSyncBL(context);
				platformsyncBL.insertPlatformSync(platformsync);
			}
		} catch (SQLException e) {
			GoogleAnalyticsTracking googleAnalyticsTracking = new GoogleAnalyticsTracking();
			googleAnalyticsTracking.googleAnalyticsExceptionHandling(context, e);
		} catch (IOException e){
			GoogleAnalyticsTracking googleAnalyticsTracking = new GoogleAnalyticsTracking();
			googleAnalyticsTracking.googleAnalyticsExceptionHandling(context, e);
		} finally {
			if (db != null) db.close();
		}
		return rows;
	}
	
	/**
	 * The new dob is written in PrileLixProperties.dateFormat, the format
	 * getPersonalHealthInfoModel parses.
	 */
	public int updateDOBPersonalHealthInfo(int uhi_u_id, Date uhi_DOB) {
		int rows = 0;
		SQLiteDatabase db = null;
		try {
			SQLiteDataSource dataSource = new SQLiteDataSource(context);
			db = dataSource.openWritableDatabase();
			ContentValues cv = new ContentValues();
			cv.put("dob", PrileLixProperties.dateFormat.format(uhi_DOB));
			cv.put("updated", PrileLixProperties.dateFormat.format(new Date()));
			// Only dob and updated are written. The return value is the count of rows changed, and
			// a sync entry follows only when that count is above zero.
			rows = db.update("user_health_info", cv,
					"user_id" + "=?",
					new String[] { "" + uhi_u_id });
			if (rows > 0) {
				PlatformSyncModel platformsync = new PlatformSyncModel(
					"user_health_info",
					DatabaseUtils.longForQuery(db, "SELECT user_health_info_id FROM user_health_info WHERE user_id = ?", new String[] { "" + uhi_u_id }),
					2,
					new Date(), 2,
					CurrentStatus.generateUuid(context));
				PlatformSyncBL platformsyncBL = new PlatformSyncBL(context);
				platformsyncBL.insertPlatformSync(platformsync);
				}
		} catch (SQLException e) {
			GoogleAnalyticsTracking googleAnalyticsTracking = new GoogleAnalyticsTracking();
			googleAnalyticsTracking.googleAnalyticsExceptionHandling(context, e);
		} catch (IOException e){
			GoogleAnalyticsTracking googleAnalyticsTracking = new GoogleAnalyticsTracking();
			googleAnalyticsTracking.googleAnalyticsExceptionHandling(context, e);
		} finally {
			if (db != null) db.close();
		}
		return rows;
	}
	
	/**
	 * Sets gender and updated for uhi_u_id. When the stored gender differs from the new one,
	 * ignoring case, it also resets weekly_goal. The stored value is read first through
	 * getPersonalHealthInfoByUser, which opens and closes its own connection before this method
	 * opens another.
	 */
	public int updateGenderPersonalHealthInfo(int uhi_u_id, String strmale_female) {
		int rows = 0;
		boolean new_weekly_goal = false;
		try {
			// The comparison row belongs to the user returned by MeSession.checkNGetCurrentUserID,
			// while the update below filters on uhi_u_id. If there is no stored row, the flag
			// stays false and weekly_goal is left as it is.
			PersonalHealthInfoModel user = getPersonalHealthInfoByUser(MeSession.checkNGetCurrentUserID(context));
			// The comparison uses equalsIgnoreCase, so a case-only change such as stored "female"
			// and new "FEMALE" leaves the flag false and keeps the current weekly_goal.
			if (user != null && !user.getUhi_gender().equalsIgnoreCase(strmale_female)) {
				new_weekly_goal = true;
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
		SQLiteDatabase db = null;
		try {
			SQLiteDataSource dataSource = new SQLiteDataSource(context);
			db = dataSource.openWritableDatabase();
			ContentValues cv = new ContentValues();
			cv.put("gender", strmale_female);
			cv.put("updated", PrileLixProperties.dateFormat.format(new Date()));
			
			// If the flag is false, weekly_goal is never put into the ContentValues, so update
			// leaves that column untouched.
			if (new_weekly_goal) {
				// Only a match with the GENDER_MALE string resource chooses
				// WEEKLY_ALCOHOL_UNIT_MALE. Any other value, including one that is neither gender,
				// gets WEEKLY_ALCOHOL_UNIT_FEMALE.
				if (strmale_female.equalsIgnoreCase(context.getResources().getString(R.string.GENDER_MALE))) {
					cv.put("weekly_goal", (PrileLixProperties.WEEKLY_ALCOHOL_UNIT_MALE));
				} else {
					cv.put("weekly_goal", (PrileLixProperties.WEEKLY_ALCOHOL_UNIT_FEMALE));
				}
			}
			
			rows = db.update("user_health_info", cv, "user_id" + "=?", new String[] { "" + uhi_u_id });
			if (rows > 0) {
				PlatformSyncModel platformsync = new PlatformSyncModel(
						"user_health_info",
						DatabaseUtils.longForQuery(db, "SELECT user_health_info_id FROM user_health_info WHERE user_id = ?", new String[] { "" + uhi_u_id }),
						2,
						new Date(), 2,
						CurrentStatus.generateUuid(context));
				PlatformSyncBL platformsyncBL = new PlatformSyncBL(context);
				platformsyncBL.insertPlatformSync(platformsync);
			}
		} catch (SQLException e) {
			GoogleAnalyticsTracking googleAnalyticsTracking = new GoogleAnalyticsTracking();
			googleAnalyticsTracking.googleAnalyticsExceptionHandling(context, e);
		} catch (IOException e){
			GoogleAnalyticsTracking googleAnalyticsTracking = new GoogleAnalyticsTracking();
			googleAnalyticsTracking.googleAnalyticsExceptionHandling(context, e);
		} finally {
			if (db != null) db.close();
		}
		return rows;
	}
	
	/**
	 * Overwrites weekly_goal with the given value, with no gender check. The arguments come in a
	 * different order from the other update methods: the goal comes first and the user id second.
	 */
	public int updatePersonalHealthInfoWeeklyGoal(int weekly_goal, int uhi_u_id){
		int rows = 0;
		SQLiteDatabase db = null;
		try {
			SQLiteDataSource dataSource = new SQLiteDataSource(context);
			db = dataSource.openWritableDatabase();
			ContentValues cv = new ContentValues();
			cv.put("weekly_goal", weekly_goal);
			cv.put("updated", PrileLixProperties.dateFormat.format(new Date()));
			rows = db.update("user_health_info", cv, "user_id" + "=?", new String[] { "" + uhi_u_id });
			if (rows > 0) {
				PlatformSyncModel platformsync = new PlatformSyncModel(
						"user_health_info",
						DatabaseUtils.longForQuery(db, "SELECT user_health_info_id FROM user_health_info WHERE user_id = ?", new String[] { "" + uhi_u_id }),
						2,
						new Date(), 2,
						CurrentStatus.generateUuid(context));
				PlatformSyncBL platformsyncBL = new PlatformSyncBL(context);
				platformsyncBL.insertPlatformSync(platformsync);
			}
		} catch (SQLException e) {
			GoogleAnalyticsTracking googleAnalyticsTracking = new GoogleAnalyticsTracking();
			googleAnalyticsTracking.googleAnalyticsExceptionHandling(context, e);
		} catch (IOException e){
			GoogleAnalyticsTracking googleAnalyticsTracking = new GoogleAnalyticsTracking();
			googleAnalyticsTracking.googleAnalyticsExceptionHandling(context, e);
		} finally {
			if (db != null) db.close();
		}
		return rows;
	}

	/**
	 * Changes only height_unit_id and updated. The stored height number is not converted here.
	 */
	public int updateHeightUnitPersonalHealthInfo(int uhi_u_id, int heightUnitId) {
		int rows = 0;
		SQLiteDatabase db = null;
		try {
			SQLiteDataSource dataSource = new SQLiteDataSource(context);
			db = dataSource.openWritableDatabase();
			ContentValues cv = new ContentValues();
			cv.put("height_unit_id", heightUnitId);
			cv.put("updated", PrileLixProperties.dateFormat.format(new Date()));
			rows = db.update("user_health_info", cv, "user_id" + "=?", new String[] { "" + uhi_u_id });
			if (rows > 0) {
				PlatformSyncModel platformsync = new PlatformSyncModel(
						"user_health_info",
						DatabaseUtils.longForQuery(db, "SELECT user_health_info_id FROM user_health_info WHERE user_id = ?", new String[] { "" + uhi_u_id }),
						2,
						new Date(), 2,
						CurrentStatus.generateUuid(context));
				PlatformSyncBL platformsyncBL = new PlatformSyncBL(context);
				platformsyncBL.insertPlatformSync(platformsync);
			}
		} catch (SQLException e) {
			GoogleAnalyticsTracking googleAnalyticsTracking = new GoogleAnalyticsTracking();
			googleAnalyticsTracking.googleAnalyticsExceptionHandling(context, e);
		} catch (IOException e){
			GoogleAnalyticsTracking googleAnalyticsTracking = new GoogleAnalyticsTracking();
			googleAnalyticsTracking.googleAnalyticsExceptionHandling(context, e);
		} finally {
			if (db != null) db.close();
		}
		return rows;
	}

	/**
	 * Changes only weight_unit_id and updated. The stored weight number is not converted here.
	 */
	public int updateWeightUnitPersonalHealthInfo(int uhi_u_id, int weightUnitId) {
		int rows = 0;
		SQLiteDatabase db = null;
		try {
			SQLiteDataSource dataSource = new SQLiteDataSource(context);
			db = dataSource.openWritableDatabase();
			ContentValues cv = new ContentValues();
			cv.put("weight_unit_id", weightUnitId);
			cv.put("updated", PrileLixProperties.dateFormat.format(new Date()));
			rows = db.update("user_health_info", cv, "user_id" + "=?", new String[] { "" + uhi_u_id });
			if (rows > 0) {
				PlatformSyncModel platformsync = new PlatformSyncModel(
						"user_health_info",
						DatabaseUtils.longForQuery(db, "SELECT user_health_info_id FROM user_health_info WHERE user_id = ?", new String[] { "" + uhi_u_id }),
						2,
						new Date(), 2,
						CurrentStatus.generateUuid(context));
				PlatformSyncBL platformsyncBL = new PlatformSyncBL(context);
				platformsyncBL.insertPlatformSync(platformsync);
			}
		} catch (SQLException e) {
			GoogleAnalyticsTracking googleAnalyticsTracking = new GoogleAnalyticsTracking();
			googleAnalyticsTracking.googleAnalyticsExceptionHandling(context, e);
		} catch (IOException e){
			GoogleAnalyticsTracking googleAnalyticsTracking = new GoogleAnalyticsTracking();
			googleAnalyticsTracking.googleAnalyticsExceptionHandling(context, e);
		} finally {
			if (db != null) db.close();
		}
		return rows;
	}

	/**
	 * Writes gender, dob, height, weight, their unit ids and created from the model onto the row
	 * for the model's user id. It does not set updated, so the stored timestamp is kept.
	 * weekly_goal changes only through the gender-change reset below.
	 */
	@SuppressLint("SimpleDateFormat")
	public int updatePersonalHealthInfo(PersonalHealthInfoModel userhealth) {
		int rows = 0;
		boolean new_weekly_goal = false;
		try {
			// As in updateGenderPersonalHealthInfo, the old gender comes from the session's
			// current user, while the update targets userhealth.getUhi_u_id().
			PersonalHealthInfoModel user = getPersonalHealthInfoByUser(MeSession.checkNGetCurrentUserID(context));
			if (user != null && !user.getUhi_gender().equalsIgnoreCase(userhealth.getUhi_gender())) {
				new_weekly_goal = true;
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
		SQLiteDatabase db = null;
		try {
			SQLiteDataSource dataSource = new SQLiteDataSource(context);
			db = dataSource.openWritableDatabase();
			ContentValues cv = new ContentValues();
			cv.put("gender", userhealth.getUhi_gender());
			cv.put("dob", PrileLixProperties.dateFormat.format(userhealth.getUhi_DOB()));
			cv.put("height", userhealth.getUhi_height());
			cv.put("height_unit_id", userhealth.getUhi_hunit_id());
			cv.put("weight", userhealth.getUhi_weight());
			cv.put("weight_unit_id", userhealth.getUhi_wunit_id());
			cv.put("created", PrileLixProperties.dateFormat.format(userhealth.getUhi_created()));
			// When the gender has not changed, the model's own weekly goal is not written, and the
			// stored value is kept.
			if (new_weekly_goal) {
				if (userhealth.getUhi_gender().equalsIgnoreCase(context.getResources().getString(R.string.GENDER_MALE))) {
					cv.put("weekly_goal", (PrileLixProperties.WEEKLY_ALCOHOL_UNIT_MALE));
				} else {
					cv.put("weekly_goal", (PrileLixProperties.WEEKLY_ALCOHOL_UNIT_FEMALE));
				}
			}
			
			// The row is found by the model's user id; the model's uhi_id plays no part in
			// choosing the row.
			rows = db.update("user_health_info", cv, "user_id" + "=?",  new String[] { "" + userhealth.getUhi_u_id() });
			if (rows > 0) {
				PlatformSyncModel platformsync = new PlatformSyncModel(
						"user_health_info",
						DatabaseUtils.longForQuery(db, "SELECT user_health_info_id FROM user_health_info WHERE user_id = ?", new String[] { "" + userhealth.getUhi_u_id() }),
						2,
						new Date(), 2,
						CurrentStatus.generateUuid(context));
				PlatformSyncBL platformsyncBL = new PlatformSyncBL(context);
				platformsyncBL.insertPlatformSync(platformsync);
			}
		} catch (SQLException e) {
			GoogleAnalyticsTracking googleAnalyticsTracking = new GoogleAnalyticsTracking();
			googleAnalyticsTracking.googleAnalyticsExceptionHandling(context, e);
		} catch (IOException e){
			GoogleAnalyticsTracking googleAnalyticsTracking = new GoogleAnalyticsTracking();
			googleAnalyticsTracking.googleAnalyticsExceptionHandling(context, e);
		} finally {
			if (db != null) db.close();
		}
		return rows;
	}
	
	/**
	 * Overwrites every column except user_id and user_health_info_id with the model's values,
	 * including weekly_goal, and records no sync entry.
	 */
	@SuppressLint("SimpleDateFormat")
	public int updatePersonalHealthInfoSync(PersonalHealthInfoModel userhealth) {
		int rows = 0;
		SQLiteDatabase db = null;
		try {
			SQLiteDataSource dataSource = new SQLiteDataSource(context);
			db = dataSource.openWritableDatabase();
			ContentValues cv = new ContentValues();
			cv.put("gender", userhealth.getUhi_gender());
			cv.put("dob", PrileLixProperties.dateFormat.format(userhealth.getUhi_DOB()));
			cv.put("height", userhealth.getUhi_height());
			cv.put("height_unit_id", userhealth.getUhi_hunit_id());
			cv.put("weight", userhealth.getUhi_weight());
			cv.put("weight_unit_id", userhealth.getUhi_wunit_id());
			// Unlike the other update methods, updated comes from the model rather than from the
			// current time.
			cv.put("updated", PrileLixProperties.dateFormat.format(userhealth.getUhi_updated()));
			cv.put("created", PrileLixProperties.dateFormat.format(userhealth.getUhi_created()));
			cv.put("weekly_goal", userhealth.getUhi_weekly_goal());
			rows = db.update("user_health_info", cv, "user_id" + "=?",new String[] { "" + userhealth.getUhi_u_id() });
		} catch (SQLException e) {
			GoogleAnalyticsTracking googleAnalyticsTracking = new GoogleAnalyticsTracking();
			googleAnalyticsTracking.googleAnalyticsExceptionHandling(context, e);
		} catch (IOException e){
			GoogleAnalyticsTracking googleAnalyticsTracking = new GoogleAnalyticsTracking();
			googleAnalyticsTracking.googleAnalyticsExceptionHandling(context, e);
		} finally {
			if (db != null) db.close();
		}
		return rows;
	}
	
	/**
	 * Returns true when at least one row has this user_id. It returns false when none does or when
	 * an exception was reported. Only moveToFirst is checked, so no column of the row is read.
	 */
	public boolean isUserPersonalHealthInfoExist(int uhi_u_id){
		SQLiteDatabase db = null;
		boolean isExist = false;
		try {
			SQLiteDataSource dataSource = new SQLiteDataSource(context);
			db = dataSource.openWritableDatabase();
			Cursor cursor = db.query("user_health_info", null,
					"user_id" + "=?", new String[] { "" + uhi_u_id }, null, null, null);
			// The cursor is checked for null before moveToFirst, so a null cursor yields false at
			// this check.
			if (cursor != null && cursor.moveToFirst()) {
				isExist = true;
			}
			cursor.close();
			db.close();
		} catch (SQLException e) {
			GoogleAnalyticsTracking googleAnalyticsTracking = new GoogleAnalyticsTracking();
			googleAnalyticsTracking.googleAnalyticsExceptionHandling(context, e);
		} catch (IOException e){
			GoogleAnalyticsTracking googleAnalyticsTracking = new GoogleAnalyticsTracking();
			googleAnalyticsTracking.googleAnalyticsExceptionHandling(context, e);
		}
		return isExist;
	}
	
	/**
	 * Builds a JSONObject from the user_health_info rows whose id is at least offline_start_id,
	 * read in ascending id order. Each pass of the loop assigns a new object, so only the last
	 * row's values are returned. For example, ids 3, 5 and 8 with offline_start_id 4 give the
	 * object for row 8. With no matching row the result is null.
	 */
	public JSONObject getUserHealthInfoToSync(int offline_start_id) throws JSONException {
		SQLiteDatabase db = null;
		Cursor cursor = null;
		JSONObject healthInfoObj = null;
		try {
			SQLiteDataSource dataSource = new SQLiteDataSource(context);
			db = dataSource.openWritableDatabase();
			// The start id is joined into the selection text inside quotes rather than passed as a
			// selection argument. The cursor opened here is closed in the finally block, together
			// with the database.
			cursor = db.query("user_health_info", null,
					"user_health_info_id" + " >= '" + offline_start_id + "'",
					null, null, null, "user_health_info_id" + " ASC");
			  // Every row is read; the object of the last row is returned
			  if (cursor != null && cursor.moveToFirst()) {
                  do {
                      healthInfoObj = new JSONObject();
                      healthInfoObj.put("user_health_info_id",cursor.getInt(cursor.getColumnIndex("user_health_info_id")));
                      healthInfoObj.put("user_id",cursor.getInt(cursor.getColumnIndex("user_id")));
                      healthInfoObj.put("gender",cursor.getString(cursor.getColumnIndex("gender")));

                      Date dob = null;
                      try {
                          dob = PrileLixProperties.dateFormat.parse(cursor.getString(cursor.getColumnIndex("dob")));
                      } catch (ParseException e) {
                          e.printStackTrace();
                      }
                      // Dates are parsed and formatted again, so the JSON always carries them in
                      // PrileLixProperties.dateFormat.
                      healthInfoObj.put("dob", PrileLixProperties.dateFormat.format(dob));
                      healthInfoObj.put("height",cursor.getFloat(cursor.getColumnIndex("height")));
                      healthInfoObj.put("height_unit_id",cursor.getInt(cursor.getColumnIndex("height_unit_id")));
                      healthInfoObj.put("weight",cursor.getFloat(cursor.getColumnIndex("weight")));
                      healthInfoObj.put("weight_unit_id",cursor.getInt(cursor.getColumnIndex("weight_unit_id")));
                      Date createdDate = null;
                      try {
                          createdDate = PrileLixProperties.dateFormat.parse(cursor.getString(cursor.getColumnIndex("created")));
                      } catch (ParseException e) {
                          e.printStackTrace();
                      }
                      healthInfoObj.put("created", PrileLixProperties.dateFormat.format(createdDate));

                      Date updateDate = null;
                      try {
                          updateDate = PrileLixProperties.dateFormat.parse(cursor.getString(cursor.getColumnIndex("updated")));
                      } catch (ParseException e) {
                          e.printStackTrace();
                      }
                      healthInfoObj.put("updated", PrileLixProperties.dateFormat.format(updateDate));
                      // The JSON key is weeklyGoal, whereas every other key repeats its column
                      // name. Readers of this object therefore see the camel-case name rather than
                      // weekly_goal.
                      healthInfoObj.put("weeklyGoal",cursor.getInt(cursor.getColumnIndex("weekly_goal")));
                  } while (cursor.moveToNext());
			  }
		} catch (SQLException e) {
			GoogleAnalyticsTracking googleAnalyticsTracking = new GoogleAnalyticsTracking();
			googleAnalyticsTracking.googleAnalyticsExceptionHandling(context, e);
		} catch (IOException e){
			GoogleAnalyticsTracking googleAnalyticsTracking = new GoogleAnalyticsTracking();
			googleAnalyticsTracking.googleAnalyticsExceptionHandling(context, e);
		} finally {
			if (cursor != null) cursor.close();
			if (db != null) db.close();
		}
		return healthInfoObj;
	}
}
