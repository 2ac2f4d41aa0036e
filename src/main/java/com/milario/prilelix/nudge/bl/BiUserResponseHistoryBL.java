/*
 * Reads and writes the bi_user_response_history table of the local SQLite database. Every public
 * method opens its own connection through SQLiteDataSource, runs one query, insert or update, and
 * closes the cursor and connection in a finally block, so calls share no state beyond the stored
 * Context. SQLException and IOException are reported through GoogleAnalyticsTracking and
 * swallowed, so the caller gets the method's starting value instead: false, null, 0 or an empty
 * list. Rows are mapped to FeedModel for feed lists or to BiUserResponseHistoryModel for full
 * records. insertNudgeHistory, updateNudgeHistory and updateNudgeHistoryByUserRes also queue a
 * PlatformSyncModel through PlatformSyncBL after a write that changed a row, while the two Sync
 * methods and the is_read update only write locally.
 */
package com.milario.prilelix.nudge.bl;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.milario.prilelix.common.PrileLixProperties;
import com.milario.prilelix.database.SQLiteDataSource;
import com.milario.prilelix.feed.model.FeedModel;
import com.milario.prilelix.nudge.model.BiUserResponseHistoryModel;
import com.milario.prilelix.utilities.DateFunctions;
import com.milario.prilelix.utilities.GoogleAnalyticsTracking;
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

public class BiUserResponseHistoryBL {

	/**
	 * Used to open every SQLiteDataSource, to report caught exceptions and to build PlatformSyncBL
	 * when a sync entry is queued.
	 */
	private final Context context;

	public BiUserResponseHistoryBL(Context c){
		context = c;
	}

	/**
	 * Looks up one row by its primary key and maps it with getFeedModel. If no row matches, or the
	 * stored created_date fails to parse, the blank FeedModel built first is returned rather than
	 * null. If several rows matched, the last one read would be kept.
	 */
	public FeedModel getNudgeByRowID(int id){
		FeedModel model = new FeedModel();
		SQLiteDatabase database = null;
		Cursor cursor = null;
		try {
			database = new SQLiteDataSource(context).openWritableDatabase();
			cursor = database.query("bi_user_response_history", null, "user_bi_response_id =? ",new String[]{""+id},null,null,null);
			if(cursor != null && cursor.moveToFirst()){
				do {
					try {
						model = getFeedModel(cursor);
					} catch (ParseException e) {
						new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(context,e);
					}
				} while (cursor.moveToNext());
			}
		}catch (SQLException | IOException sqlException){
			new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(context,sqlException);
		}finally {
			if (cursor != null) cursor.close();
			if (database != null) database.close();
		}
		return model;
	}

	/**
	 * Returns true when the user has at least one row of the given type created within the
	 * calendar days from fromDate to toDate. The row contents are never read.
	 */
	public boolean getNudgeHistoryByDate(int typeInt, Date fromDate, Date toDate, int userID){
		Cursor cursor = null;
		boolean response = false;
		SQLiteDatabase database = null;

		Calendar fromDateTemp = Calendar.getInstance();
		fromDateTemp.setTime(fromDate);
		// The lower bound is moved to the start of its day, so a fromDate of 14:30 becomes
		// 00:00:00.000 of that same day.
		fromDateTemp.set(Calendar.HOUR_OF_DAY, 0);
		fromDateTemp.set(Calendar.MINUTE, 0);
		fromDateTemp.set(Calendar.SECOND, 0);
		fromDateTemp.set(Calendar.MILLISECOND, 0);


		Calendar toDateTemp = Calendar.getInstance();
		toDateTemp.setTime(toDate);
		// The upper bound is moved to the last millisecond of its day, so rows from any time on
		// toDate's day can match.
		toDateTemp.set(Calendar.HOUR_OF_DAY, 23);
		toDateTemp.set(Calendar.MINUTE, 59);
		toDateTemp.set(Calendar.SECOND, 59);
		toDateTemp.set(Calendar.MILLISECOND, 999);


		try {
			database = new SQLiteDataSource(context).openWritableDatabase();
			// created_date is compared as text, so both bounds go through the same
			// PrileLixProperties.dateFormat used when rows are stored. The upper bound is strict
			// here (<), while the other date queries in this class use <=.
			cursor = database.query("bi_user_response_history", null, "created_date>=? AND created_date<? AND user_id=? AND type=?", new String[]{PrileLixProperties.dateFormat.format(fromDateTemp.getTime()), PrileLixProperties.dateFormat.format(toDateTemp.getTime()),+userID+"",typeInt+""}, null, null, null);
			if(cursor!=null && cursor.moveToFirst()){
					response = true;
			}
		} catch (SQLException | IOException e) {
			new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(context,e);
		}finally {
			if (cursor != null) cursor.close();
			if (database != null) database.close();
		}
		return response;
	}

	/**
	 * Returns true when the user has a row whose from_period to to_period range lies inside the
	 * given range. The ruleId argument is matched against the type column, not bi_rule_id.
	 */
	public boolean getNudgeHistoryByIdAndDate(int ruleId, Date fromDate, Date toDate, int userID){
		boolean response = false;
		SQLiteDatabase database = null;
		Cursor cursor = null;
		try {
			database = new SQLiteDataSource(context).openWritableDatabase();
			// Unlike the previous method, the dates are formatted exactly as passed, with no shift
			// to the start or end of the day, so the caller controls the time of day on both
			// bounds.
			cursor = database.query("bi_user_response_history", null, "from_period>=? AND to_period<=? AND user_id=? AND type=?", new String[]{PrileLixProperties.dateFormat.format(fromDate), PrileLixProperties.dateFormat.format(toDate),+userID+"",ruleId+""}, null, null, null);
			if(cursor!=null && cursor.moveToFirst()){
				response = true;
			}
		} catch (SQLException | IOException e) {
			new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(context,e);
		}finally {
			if (cursor != null) cursor.close();
			if (database != null) database.close();
		}
		return response;
	}

	/**
	 * Returns the created_date text of the user's newest row of the given type, or null if there
	 * is none or the query fails.
	 */
	public String getNudgeHistoryByType(int typeInt,int userID){
		Cursor cursor = null;
		String response = null;
		SQLiteDatabase database = null;
		try {
			database = new SQLiteDataSource(context).openWritableDatabase();
			// Only created_date is fetched, sorted newest first, so the first cursor row is the
			// latest one.
			cursor = database.query("bi_user_response_history", new String[]{"created_date"}, "user_id=? AND type=?", new String[]{userID+"",typeInt+""}, null, null, "created_date DESC");
			if(cursor!=null && cursor.moveToFirst()){
				response = cursor.getString(cursor.getColumnIndex("created_date"));
			}
		} catch (SQLException | IOException e) {
			new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(context,e);
		}finally {
			if (cursor != null) cursor.close();
			if (database != null) database.close();
		}
		return response;
	}

	/**
	 * Builds the light FeedModel used in feed lists: row id, type, option_selected as the user
	 * response, and the parsed creation date. Every model gets the same fixed feed table id. A
	 * created_date the formatter cannot parse throws ParseException to the caller.
	 */
	private FeedModel getFeedModel(Cursor cursor) throws ParseException {
		FeedModel model = new FeedModel();
		model.setFeedTableId(5);
		model.setRowId(cursor.getInt(cursor.getColumnIndex("user_bi_response_id")));
		model.setNudgeType(cursor.getInt(cursor.getColumnIndex("type")));
		model.setUserResponse(cursor.getInt(cursor.getColumnIndex("option_selected")));
		model.setCreatedDate(PrileLixProperties.dateFormat.parse(cursor.getString(cursor.getColumnIndex("created_date"))));

		return model;
	}

	/**
	 * Returns the user's feed-visible rows created on the calendar day of date, newest first. An
	 * empty list means there are no rows or the query failed.
	 */
	public List<FeedModel> getNudgeHistoryByDate(int userID, Date date){
		SQLiteDatabase database = null;
		Cursor cursor = null;
		List<FeedModel> models = new ArrayList<>();

		try {
			database = new SQLiteDataSource(context).openWritableDatabase();
			// Both bounds come from DateFunctions and are inclusive. Only the listed type values
			// are returned, so rows of any other type never reach the feed from this method.
			cursor = database.query("bi_user_response_history", null, "user_id =?  AND created_date >=?  AND created_date <=?  AND type IN (1,2,3,4,6,11,12,17,18,20,27)", new String[]{+userID + "", PrileLixProperties.dateFormat.format(new DateFunctions().getBeginningOfDate(date)), PrileLixProperties.dateFormat.format(new DateFunctions().getEndOfDate(date))}, null, null, "created_date DESC");
			if(cursor!=null && cursor.moveToFirst()){
				do {
					try {
						// A row whose date fails to parse is reported and skipped, and the loop
						// goes on with the next row.
						models.add(getFeedModel(cursor));
					} catch (ParseException e) {
						new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(context,e);
					}
				} while (cursor.moveToNext());
			}

		} catch (SQLException | IOException sqlException) {
			new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(context,sqlException);
		} finally {
			if (cursor != null) cursor.close();
			if (database != null) database.close();
		}
		return models;
	}

	/**
	 * Returns full records for the user that still hold the option_selected value -1, which
	 * insertNudgeHistory writes. The range runs from the start of asOfDate's day up to asOfDate
	 * itself, newest first.
	 */
	public List<BiUserResponseHistoryModel> getNudgeHistoryByUserResponse(int userID, Date asOfDate){
		SQLiteDatabase database = null;
		Cursor cursor = null;
		List<BiUserResponseHistoryModel> models = new ArrayList<>();

		try {
			database = new SQLiteDataSource(context).openWritableDatabase();
			// The upper bound is the exact asOfDate instant, not the end of its day. Rows created
			// later that day are therefore left out.
			cursor = database.query("bi_user_response_history", null, "user_id =?  AND option_selected =? AND created_date >=? AND created_date <=? ", new String[]{+userID + "", "-1", PrileLixProperties.dateFormat.format(new DateFunctions().getBeginningOfDate(asOfDate)),PrileLixProperties.dateFormat.format(asOfDate)}, null, null, "created_date DESC");
			if(cursor!=null && cursor.moveToFirst()){
				do {
					try {
						models.add(getNudgeHistoryModel(cursor));
					} catch (ParseException e) {
						new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(context,e);
					}
				} while (cursor.moveToNext());
			}

		} catch (SQLException | IOException sqlException) {
			new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(context,sqlException);
		} finally {
			if (cursor != null) cursor.close();
			if (database != null) database.close();
		}
		return models;
	}

	/**
	 * Inserts a full record exactly as given, including option_selected, updated_date and the
	 * optional periods. No PlatformSyncModel is queued. Returns the SQLite insert result, or null
	 * if an exception was caught.
	 */
	public Long insertNudgeHistorySync(BiUserResponseHistoryModel model){
		SQLiteDatabase database = null;
		Long response = null;
		try {
			database = new SQLiteDataSource(context).openWritableDatabase();
			ContentValues values = new ContentValues();
			values.put("user_id",model.getUserId());
			values.put("nudge_sent_id",model.getNudgeSentID());
			values.put("bi_rule_id",model.getBiRuleId());
			values.put("type",model.getType());
			values.put("actual_message_prompted",model.getActualMessagePrompted());
			values.put("option_selected",model.getOptionSelected());
			values.put("user_response", model.getUserResponse());
			values.put("ms_option_selected", model.getMs_option_selected());
			values.put("option_selected",model.getOptionSelected());
			values.put("created_date", PrileLixProperties.dateFormat.format(model.getCreatedDate()));
			// updated_date, from_period and to_period are added only when set, so a null model
			// date leaves that column out of the insert.
			if(model.getUpdatedDate() != null)
				values.put("updated_date",PrileLixProperties.dateFormat.format(model.getUpdatedDate()));
			values.put("uuid", model.getUuid());
			values.put("user_feedback", model.getUserFeedback());
			if (model.getFromPeriod() != null)
			values.put("from_period", PrileLixProperties.dateFormat.format(model.getFromPeriod()));
			if (model.getToPeriod() != null)
			values.put("to_period", PrileLixProperties.dateFormat.format(model.getToPeriod()));
			values.put("relationship_uuid",model.getRelationshipUUID());
			// SQLiteDatabase.insert returns the new row id, or -1 when the insert fails without
			// throwing.
			response = database.insert("bi_user_response_history", null, values);
		}catch (SQLException | IOException e) {
			new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(context,e);
		} finally {
			if (database != null) database.close();
		}
		return response;
	}

	/**
	 * Overwrites every mapped column of the row whose user_bi_response_id matches the model. No
	 * PlatformSyncModel is queued. Returns the number of rows updated, or null if an exception was
	 * caught.
	 */
	public Long updateNudgeHistorySync(BiUserResponseHistoryModel model){
		SQLiteDatabase database = null;
		Long response = null;
		try {
			database = new SQLiteDataSource(context).openWritableDatabase();
			ContentValues values = new ContentValues();
			values.put("user_id",model.getUserId());
			values.put("nudge_sent_id",model.getNudgeSentID());
			values.put("bi_rule_id",model.getBiRuleId());
			values.put("type",model.getType());
			values.put("actual_message_prompted",model.getActualMessagePrompted());
			values.put("option_selected",model.getOptionSelected());
			values.put("user_response", model.getUserResponse());
			values.put("ms_option_selected", model.getMs_option_selected());
			values.put("option_selected",model.getOptionSelected());
			values.put("created_date", PrileLixProperties.dateFormat.format(model.getCreatedDate()));
			if(model.getUpdatedDate() != null)
				values.put("updated_date",PrileLixProperties.dateFormat.format(model.getUpdatedDate()));
			values.put("uuid", model.getUuid());
			values.put("user_feedback", model.getUserFeedback());
			if (model.getFromPeriod() != null)
				values.put("from_period", PrileLixProperties.dateFormat.format(model.getFromPeriod()));
			if (model.getToPeriod() != null)
				values.put("to_period", PrileLixProperties.dateFormat.format(model.getToPeriod()));
			values.put("relationship_uuid",model.getRelationshipUUID());
			// update returns an int count, widened to long to fit the Long result; 0 means no row
			// has that id.
			response = (long) database.update("bi_user_response_history", values, "user_bi_response_id =?",new String[]{model.getUserBiResponseId()+""});
		}catch (SQLException | IOException e) {
			new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(context,e);
		} finally {
			if (database != null) database.close();
		}
		return response;
	}

	/**
	 * Stores a new option_selected on the row whose user_bi_response_id equals the nudgeSentId
	 * argument. Only that one column changes. Returns the number of rows updated.
	 */
	public int updateNudgeHistoryByUserRes(int nudgeSentId , int optionSelected){
		SQLiteDatabase database = null;
		int response = 0;
		try {
			database = new SQLiteDataSource(context).openWritableDatabase();
			ContentValues values = new ContentValues();
			values.put("option_selected",optionSelected);
			response = database.update("bi_user_response_history", values, "user_bi_response_id =?",new String[]{nudgeSentId+""});

			// A sync entry is queued only when a row actually changed, so an unknown id writes
			// nothing to platform sync.
			if(response > 0){
				// This entry carries the row id and a fixed action value of 2, while the insert
				// and full-update paths below pass 1. A fresh uuid is generated for each entry.
				PlatformSyncModel platformSyncModel = new PlatformSyncModel("bi_user_response_history", nudgeSentId, 2, new Date(), 9,CurrentStatus.generateUuid(context));
				PlatformSyncBL platformSyncBL = new PlatformSyncBL(context);
				platformSyncBL.insertPlatformSync(platformSyncModel);
			}
		}catch (SQLException | IOException e) {
			new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(context,e);
		} finally {
			if (database != null) database.close();
		}
		return response;
	}

	/**
	 * Sets is_read to 1 on every row created from the start of date's day up to, but not
	 * including, date itself. No user filter is applied. Returns the number of rows changed.
	 */
	public int updateNudgeHistoryIsRead(Date date){
		SQLiteDatabase database = null;
		int response = 0;
		try {
			database = new SQLiteDataSource(context).openWritableDatabase();
			ContentValues values = new ContentValues();
			values.put("is_read",1);
			response = database.update("bi_user_response_history", values, "created_date>=? AND created_date<?",new String[]{PrileLixProperties.dateFormat.format(new DateFunctions().getBeginningOfDate(date)),PrileLixProperties.dateFormat.format(date)});
		}catch (SQLException | IOException e) {
			new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(context,e);
		} finally {
			if (database != null) database.close();
		}
		return response;
	}

	/**
	 * Returns the primary key of the first row with the given uuid, or 0 when none matches or the
	 * query fails. Callers cannot tell those two cases apart.
	 */
	public int getRowIDByUuid(String uuid){
		SQLiteDatabase database = null;
		Cursor cursor = null;
		int response = 0;

		try {
			// Read-only lookups here open a readable database, while the other methods open a
			// writable one even just to query.
			database = new SQLiteDataSource(context).openReadableDatabase();
			cursor = database.query("bi_user_response_history",null, "uuid=?", new String[]{uuid}, null, null, null);
			if(cursor != null && cursor.moveToFirst()){
				response = cursor.getInt(cursor.getColumnIndex("user_bi_response_id"));
			}
		} catch (SQLException | IOException sqlException) {
			new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(context,sqlException);
		} finally {
			if (cursor != null) cursor.close();
			if (database != null) database.close();
		}
		return response;
	}

	/**
	 * Same lookup as getRowIDByUuid but keyed on nudge_sent_id. If several rows share the value,
	 * the first one the cursor returns wins.
	 */
	public int getRowIDByNudgeID(int nudgeSentId){
		SQLiteDatabase database = null;
		Cursor cursor = null;
		int response = 0;

		try {
			database = new SQLiteDataSource(context).openReadableDatabase();
			cursor = database.query("bi_user_response_history",null, "nudge_sent_id=?", new String[]{nudgeSentId+""}, null, null, null);
			if(cursor != null && cursor.moveToFirst()){
				response = cursor.getInt(cursor.getColumnIndex("user_bi_response_id"));
			}
		} catch (SQLException | IOException sqlException) {
			new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(context,sqlException);
		} finally {
			if (cursor != null) cursor.close();
			if (database != null) database.close();
		}
		return response;
	}

	/**
	 * Returns the row with the smallest user_bi_response_id that is at least userResponseID. That
	 * is the given row if it exists, otherwise the next higher one, or null when none is left.
	 */
	public BiUserResponseHistoryModel getNudgeHistoryModelToSync(int userResponseID) throws ParseException {
		
		SQLiteDatabase database = null;
		Cursor cursor = null;
		BiUserResponseHistoryModel responseHistoryModel = null;
		try {
			database = new SQLiteDataSource(context).openWritableDatabase();
			// The id is written into the where clause as a quoted literal instead of a bound
			// argument. Ascending order makes the first cursor row the smallest qualifying id.
			cursor = database.query("bi_user_response_history", null, "user_bi_response_id >= '"+userResponseID+"'", null, null, null, "user_bi_response_id ASC");
			if (cursor != null && cursor.moveToFirst()) {
				// ParseException from the mapping is not caught here, so it reaches the caller;
				// the finally block still closes the cursor and connection.
				responseHistoryModel = getNudgeHistoryModel(cursor);
			}
		}catch (SQLException | IOException e) {
			new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(context,e);
		} finally {
			if (cursor != null) cursor.close();
			if (database != null) database.close();
		}
		return responseHistoryModel;
	}

	/**
	 * Maps every stored column into a BiUserResponseHistoryModel. The creation date must parse.
	 * Each of the three optional dates is left null on the model when the column holds the literal
	 * all-zero timestamp text.
	 */
	private BiUserResponseHistoryModel getNudgeHistoryModel(Cursor cursor) throws ParseException {
		BiUserResponseHistoryModel model = new BiUserResponseHistoryModel();
		model.setUserBiResponseId(cursor.getInt(cursor.getColumnIndex("user_bi_response_id")));
		model.setNudgeSentID(cursor.getInt(cursor.getColumnIndex("nudge_sent_id")));
		model.setBiRuleId(cursor.getInt(cursor.getColumnIndex("bi_rule_id")));
		model.setType(cursor.getInt(cursor.getColumnIndex("type")));
		model.setUserId(cursor.getInt(cursor.getColumnIndex("user_id")));
		model.setActualMessagePrompted(cursor.getString(cursor.getColumnIndex("actual_message_prompted")));
		model.setOptionSelected(cursor.getInt(cursor.getColumnIndex("option_selected")));
		model.setMs_option_selected(cursor.getString(cursor.getColumnIndex("ms_option_selected")));
		model.setUserResponse(cursor.getString(cursor.getColumnIndex("user_response")));
		model.setUserFeedback(cursor.getString(cursor.getColumnIndex("user_feedback")));
		model.setUuid(cursor.getString(cursor.getColumnIndex("uuid")));
		model.setCreatedDate(PrileLixProperties.dateFormat.parse(cursor.getString((cursor.getColumnIndex("created_date")))));
		if(!cursor.getString((cursor.getColumnIndex("updated_date"))).equalsIgnoreCase("0000-00-00 00:00:00"))
			model.setUpdatedDate(PrileLixProperties.dateFormat.parse(cursor.getString((cursor.getColumnIndex("updated_date")))));
		if(!cursor.getString((cursor.getColumnIndex("from_period"))).equalsIgnoreCase("0000-00-00 00:00:00"))
			model.setFromPeriod(PrileLixProperties.dateFormat.parse(cursor.getString((cursor.getColumnIndex("from_period")))));
		if(!cursor.getString((cursor.getColumnIndex("to_period"))).equalsIgnoreCase("0000-00-00 00:00:00"))
			model.setToPeriod(PrileLixProperties.dateFormat.parse(cursor.getString((cursor.getColumnIndex("to_period")))));
		model.setRelationshipUUID(cursor.getString(cursor.getColumnIndex("relationship_uuid")));
		return model;
	}
	//To insert the NudgeHistory
	public Long insertNudgeHistory(BiUserResponseHistoryModel model) {
		// Unlike insertNudgeHistorySync, this path ignores the model's option_selected and
		// updated_date, and it queues a sync entry after a successful insert.
		SQLiteDatabase database = null;
		Long response = null;
		try {
			database = new SQLiteDataSource(context).openWritableDatabase();
			ContentValues values = new ContentValues();
			values.put("user_id",model.getUserId());
			values.put("nudge_sent_id",model.getNudgeSentID());
			values.put("bi_rule_id",model.getBiRuleId());
			values.put("type",model.getType());
			values.put("actual_message_prompted",model.getActualMessagePrompted());
			values.put("user_response", model.getUserResponse());
			values.put("ms_option_selected", model.getMs_option_selected());
			// Every new row starts with option_selected -1. getNudgeHistoryByUserResponse and
			// getNudgeHistoryCount select rows that still hold this value.
			values.put("option_selected",-1);
			values.put("created_date", PrileLixProperties.dateFormat.format(model.getCreatedDate()));
			values.put("uuid", model.getUuid());
			values.put("user_feedback", model.getUserFeedback());
			if (model.getFromPeriod() != null)
				values.put("from_period", PrileLixProperties.dateFormat.format(model.getFromPeriod()));
			if (model.getToPeriod() != null)
				values.put("to_period", PrileLixProperties.dateFormat.format(model.getToPeriod()));
			values.put("relationship_uuid",model.getRelationshipUUID());
			response = database.insert("bi_user_response_history", null, values);
			// type 14 responses are not queued for platform sync
			if (model.getType() != 14 && response > 0){
				// The sync entry takes the row id read back by uuid, which opens a second
				// connection while this one is still open. If the uuid is not found, the entry
				// gets id 0.
				int rowID = getRowIDByUuid(model.getUuid());
				PlatformSyncModel platformSyncModel = new PlatformSyncModel("bi_user_response_history", rowID, 1, new Date(), 9, CurrentStatus.generateUuid(context));
				PlatformSyncBL platformSyncBL = new PlatformSyncBL(context);
				platformSyncBL.insertPlatformSync(platformSyncModel);
			}
		} catch (SQLException | IOException Ex) {
			new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(context,Ex);
		} finally {
			if (database != null) database.close();
		}
		return response;
	}

	/**
	 * Updates only the response-related columns and updated_date on the row matching the model's
	 * user_bi_response_id. Returns the number of rows changed, or 0 on failure.
	 */
	public long updateNudgeHistory(BiUserResponseHistoryModel model) {
		SQLiteDatabase database = null;
		long response = 0L;
		try {
			database = new SQLiteDataSource(context).openWritableDatabase();
			ContentValues values = new ContentValues();
			values.put("user_response", model.getUserResponse());
			values.put("ms_option_selected", model.getMs_option_selected());
			values.put("option_selected",model.getOptionSelected());
			// updated_date is written unconditionally, so the model must carry an updated date
			// before this call.
			values.put("updated_date", PrileLixProperties.dateFormat.format(model.getUpdatedDate()));
			values.put("user_feedback", model.getUserFeedback());
			response = database.update("bi_user_response_history", values, "user_bi_response_id =?",new String[]{model.getUserBiResponseId()+""});
			// type 14 responses are not queued for platform sync
			if (model.getType() != 14 && response > 0){
				// The queued entry uses the model's own row id, so no lookup by uuid is needed as
				// in insertNudgeHistory.
				PlatformSyncModel platformSyncModel = new PlatformSyncModel("bi_user_response_history", model.getUserBiResponseId(), 1, new Date(), 9, CurrentStatus.generateUuid(context));
				PlatformSyncBL platformSyncBL = new PlatformSyncBL(context);
				platformSyncBL.insertPlatformSync(platformSyncModel);
			}
		} catch (SQLException | IOException e) {
			new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(context,e);
		} finally {
			if (database != null) database.close();
		}
		return response;
	}

	/**
	 * Counts the user's rows that still hold option_selected -1, were created from the start of
	 * date's day up to date, and have is_read equal to the given flag. This is the same set as
	 * getNudgeHistoryByUserResponse, narrowed by is_read.
	 */
	public int getNudgeHistoryCount(int userId, Date date, int isRead){
		Cursor cursor = null;
		int totalCount = 0;
		SQLiteDatabase database = null;
		try {
			database = new SQLiteDataSource(context).openWritableDatabase();
			// rawQuery with bound arguments returns a single row holding count(*). The is_read
			// flag is bound as text, just like the other arguments.
			cursor = database.rawQuery("SELECT count(*) FROM bi_user_response_history WHERE user_id =?  AND option_selected =? AND created_date >=? AND created_date <=? AND is_read =? " , new String[]{+userId + "", "-1", PrileLixProperties.dateFormat.format(new DateFunctions().getBeginningOfDate(date)),PrileLixProperties.dateFormat.format(date), isRead+""});
			// A count query always yields one row, so this check mainly protects against a null
			// cursor. Column 0 holds the count.
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				totalCount = cursor.getInt(0);
			}
		}catch (SQLException | IOException e) {
			new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(context,e);
		}finally {
			if (cursor != null) cursor.close();
			if (database != null) database.close();
		}
		return totalCount;
	}

}
