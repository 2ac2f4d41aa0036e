/*
 * Builds timeline data for the drinking charts and the home feed from the local SQLite store, and
 * estimates the current BAC and when the user will be sober. Each query method opens its own
 * database through SQLiteDataSource, reads a UNION ALL of several tables newest first, and closes
 * cursor and database in finally. Feed rows go through cursorToModel, which tags them with
 * feedType, then through feedRowForPosition, which fills in BAC, drinks, sober time or message
 * text by type. Both timeForSober variants fold a drink list into one BAC and turn it into a
 * duration with calculateSoberByBAC. SQL and IO failures are reported to GoogleAnalyticsTracking,
 * and the method returns whatever it had collected by then.
 */
package com.milario.prilelix.chart.bl;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.milario.prilelix.chart.model.CombinedAlcoChartModel;
import com.milario.prilelix.common.PrileLixProperties;
import com.milario.prilelix.database.SQLiteDataSource;
import com.milario.prilelix.feed.model.FeedModel;
import com.milario.prilelix.nudge.bl.BiUserResponseHistoryBL;
import com.milario.prilelix.nudge.model.BiUserResponseHistoryModel;
import com.milario.prilelix.pam.bl.BACCalculation;
import com.milario.prilelix.pam.bl.UserAlcoholConsumptionBL;
import com.milario.prilelix.pam.model.ACDrinkModel;
import com.milario.prilelix.pam.model.UserAlcoholConsumptionModel;
import com.milario.prilelix.pam.model.UserAlcometerBACModel;
import com.milario.prilelix.user.bl.PersonalHealthInfobl;
import com.milario.prilelix.user.bl.UserAlcometerBACBL;
import com.milario.prilelix.user.model.ACHomeFeedModel;
import com.milario.prilelix.utilities.BACHelper;
import com.milario.prilelix.utilities.DateFunctions;
import com.milario.prilelix.utilities.GoogleAnalyticsTracking;
import com.milario.prilelix.utilities.functions.CurrentStatus;
import com.milario.prilelix.utilities.functions.MeSession;
import com.milario.dryjanuary.R;

import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CombinedAlcoChartbl {

	/**
	 * Used to open the database, resolve string resources and construct the other BL helpers;
	 * resource lookups call it directly, so it must be non-null.
	 */
	Context context;

	public CombinedAlcoChartbl(Context context) {
		this.context = context;
	}

	/**
	 * Returns chart points up to now, newest first, paged by limit and skip: breathalyser readings
	 * tagged 1 and non-archived consumption records tagged 2. limit and skip are concatenated into
	 * the SQL text, while user id and dates are bound. The bound array must follow the placeholder
	 * order user, now, archived "0", now, user. For example, limit 20 with skip 40 returns the
	 * 41st to 60th most recent points.
	 */
	public List<CombinedAlcoChartModel> getCombineChartList(int userID,
			int limit, int skip) {
		SQLiteDatabase database = null;
		Cursor cursor = null;
		List<CombinedAlcoChartModel> combinedAlcoChartBLlist = new ArrayList<CombinedAlcoChartModel>();
		try {
			SQLiteDataSource database_helper = new SQLiteDataSource(context);
			database = database_helper.openWritableDatabase();

			// Dates are compared as text against strings from PrileLixProperties.dateFormat. The
			// range filters and the sort are chronological only while stored values use that same
			// sortable format.
			String query = "select consumed_time , 1"
					+ " from user_alcometer_bac"
					+ " where user_id =? and consumed_time <=? "
					+ " UNION ALL select consumed_time, 2"
					+ " from user_alcohol_consumption"
					+ " where archived =? and consumed_time <=? and user_id =?"
					+ " Order by consumed_time"
					+ " desc LIMIT " + limit + " OFFSET " + skip;
			cursor = database.rawQuery(query,
					new String[] { userID + "",
							PrileLixProperties.dateFormat.format(new Date()),
							"0",
							PrileLixProperties.dateFormat.format(new Date()),
							userID + "" });
			if (cursor != null && cursor.moveToFirst()) {
				do {
					CombinedAlcoChartModel combinedAlcoChartModel = new CombinedAlcoChartModel();
					try {
						// A value that does not parse leaves forDate unset, but the entry is still
						// added with its source tag.
						combinedAlcoChartModel.setForDate(PrileLixProperties.dateFormat.parse(cursor.getString(cursor
										.getColumnIndex("consumed_time"))));
					} catch (ParseException e) {
						e.printStackTrace();
					}
					// In a compound SELECT the result columns take the names of the first SELECT,
					// so the literal tag column is named "1" for every row; its value says which
					// table the row came from.
					combinedAlcoChartModel.setBacSrc(cursor.getInt(cursor
							.getColumnIndex("1")));
					combinedAlcoChartBLlist.add(combinedAlcoChartModel);
				} while (cursor.moveToNext());
			}
		} catch (SQLException e) {
			new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(
					context, e);
		} catch (IOException e) {
			new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(
					context, e);
		} finally {
			// Both are null-checked because openWritableDatabase or rawQuery may have thrown
			// before they were assigned.
			if (cursor != null)
				cursor.close();
			if (database != null)
				database.close();
		}
		return combinedAlcoChartBLlist;
	}
	
	/**
	 * Same mapping as getCombineChartList, but bounded by an inclusive fromDate to toDate window
	 * with no paging, and it adds emotion entries tagged 3 from user_emotion's created column.
	 * Eleven arguments are bound in placeholder order: breathalyser (user, from, to), emotion
	 * (user, archived "0", from, to), consumption (archived "0", user, from, to). Reordering the
	 * SQL clauses requires reordering this array.
	 */
	public List<CombinedAlcoChartModel> getCombineChartListByDate(int userID,
			Date fromDate, Date toDate) {
		SQLiteDatabase database = null;
		Cursor cursor = null;
		List<CombinedAlcoChartModel> combinedAlcoChartBLlist = new ArrayList<CombinedAlcoChartModel>();
		try {
			SQLiteDataSource database_helper = new SQLiteDataSource(context);
			database = database_helper.openWritableDatabase();

			String query = "select consumed_time , 1"
					+ " from user_alcometer_bac"
					+ " where user_id =? and consumed_time >=? and consumed_time <=?"
					+ " UNION ALL select created , 3"
					+ " from user_emotion"
					+ " where user_id =? and archived =? and created >=? and created <=?"
					+ " UNION ALL select consumed_time, 2"
					+ " from user_alcohol_consumption"
					+ " where archived =? and user_id =? "
					+ " and consumed_time >=? and consumed_time <=?"
					+ " Order by consumed_time desc";
			cursor = database.rawQuery(query,
					new String[] { userID + "",
							PrileLixProperties.dateFormat.format(fromDate),
							PrileLixProperties.dateFormat.format(toDate), userID + "", "0",
							PrileLixProperties.dateFormat.format(fromDate),
							PrileLixProperties.dateFormat.format(toDate),
							"0",
							userID + "",
							PrileLixProperties.dateFormat.format(fromDate),
							PrileLixProperties.dateFormat.format(toDate), });
			if (cursor != null && cursor.moveToFirst()) {
				do {
					CombinedAlcoChartModel combinedAlcoChartModel = new CombinedAlcoChartModel();
					try {
						// Emotion timestamps also arrive under consumed_time, because the first
						// SELECT names the column.
						combinedAlcoChartModel.setForDate(PrileLixProperties.dateFormat.parse(cursor.getString(cursor
										.getColumnIndex("consumed_time"))));
					} catch (ParseException e) {
						e.printStackTrace();
					}
					combinedAlcoChartModel.setBacSrc(cursor.getInt(cursor
							.getColumnIndex("1")));
					combinedAlcoChartBLlist.add(combinedAlcoChartModel);
				} while (cursor.moveToNext());
			}
		} catch (SQLException e) {
			new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(
					context, e);
		} catch (IOException e) {
			new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(
					context, e);
		} finally {
			if (cursor != null)
				cursor.close();
			if (database != null)
				database.close();
		}
		return combinedAlcoChartBLlist;
	}

	/**
	 * Loads one page of ten home-feed rows, newest first, starting at offset, and turns each into
	 * an ACHomeFeedModel through cursorToModel. All four sources expose the same columns
	 * (record_id, timestamp, value1, value2) plus a type label that feedType later maps to a feed
	 * category.
	 */
	public List<ACHomeFeedModel> combinedDataModel(int offset, int uID) {
		SQLiteDataSource database_helper;
		SQLiteDatabase database = null;
		Cursor cursor = null;
		final List<ACHomeFeedModel> data = new ArrayList<ACHomeFeedModel>();
		// Formatted once, so every branch of the query filters against the same instant.
		final String currentDate = PrileLixProperties.dateFormat.format(new Date());
		try {
			database_helper = new SQLiteDataSource(context);
			database = database_helper.openWritableDatabase();
			// uID and offset are written into the SQL text; only the breathalyser branch binds
			// user_id, through the single ? argument. Consumption records are grouped by location
			// uuid and calendar day, giving one row per location and day rather than one per
			// drink. Breathalyser readings whose id appears as alcometer_bac_id in any consumption
			// record are left out, and this branch has no timestamp cutoff.
			String query = "SELECT user_alcohol_consumption_id AS record_id, "
					+ "consumed_time AS timestamp,  "
					+ "quantity_unit_id AS value1, "
					+ "quantity_text AS value2, 'user_alcohol_consumption' AS type FROM "
					+ "user_alcohol_consumption WHERE "
					+ "archived ='0' "
					+ "AND user_id = " + uID + " AND "
					+ "timestamp <'" + currentDate + "'" + " GROUP BY "
					+ "user_alcohol_consumed_location_uuid, "
					+ "strftime('%Y-%m-%d',SUBSTR(consumed_time,0,20)) "
					+ "UNION ALL " + "SELECT user_bi_response_id"
					+ " AS record_id, created_date AS timestamp,  actual_message_prompted AS value1, "
					+ "option_selected AS value2,  'user_response' AS type "
					+ "FROM bi_user_response_history"
					+ " WHERE user_id = "
					+ uID + " AND timestamp <'" + currentDate + "' AND "
					+ "((type IN (6,11,17,18,20,27)"
					+ " AND julianday(date('now'))-julianday(date(SUBSTR(created_date,0,20))) >0) "
					+ " OR (type IN (6,11,17,18,20,27)"
					+ " AND julianday(date('now'))-julianday(date(SUBSTR(created_date,0,20))) == 0"
					+ " AND option_selected > -1) "
					+ " OR (type in (1,2,3,4)"
					+ " AND option_selected > 0))"
					+ " UNION ALL " 
					+ "SELECT ice_history_id"
					+ " AS record_id, created AS timestamp,  message AS value1, "
					+ PrileLixProperties.ICE_ADDRESS + " AS value2,  'ice_history' AS type "
					+ "FROM ice_history"
					+ " WHERE user_id = " 
					+ uID + " AND timestamp <'" + currentDate + "' "
					+ "UNION ALL " 
					+ "SELECT user_alcometer_bac_id AS record_id, " 
					+ "consumed_time AS timestamp, bac AS value1, " 
					+ "bac AS value2, 'user_alcometer_bac' AS type FROM "
					+ "user_alcometer_bac"
					+ " WHERE user_id = ? AND user_alcometer_bac_id NOT IN (SELECT "
					+ "alcometer_bac_id"
					+ " FROM user_alcohol_consumption)"
					+ " ORDER BY timestamp DESC LIMIT 10 OFFSET " + offset;

			// Response rows reach this cursor only when their type is in the first list and they
			// were created before today, or today with option_selected above -1, or when the type
			// is 1 to 4 with option_selected above 0.
			cursor = database.rawQuery(query, new String[] { uID + "" });
			if (cursor != null && cursor.moveToFirst()) {
				do {
					// cursorToModel can run further database reads through the BL helpers, so
					// consumption and nudge rows each add lookups beyond this query.
					ACHomeFeedModel acHomeFeedModel = cursorToModel(cursor);
					data.add(acHomeFeedModel);
				} while (cursor.moveToNext());
			}
		} catch (SQLException e) {
			new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(
					context, e);
		} catch (IOException e) {
			new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(
					context, e);
		} finally {
			if (cursor != null)
				cursor.close();
			if (database != null)
				database.close();
		}		
		
		return data;
	}

	/**
	 * Builds the feed model from the current cursor row: record id, parsed timestamp, numeric
	 * type, the raw type and timestamp strings, and value1 read as a float as a provisional BAC.
	 * It then enriches the model through feedRowForPosition and sets a display date. If the
	 * timestamp fails to parse, the exception is swallowed before the full model is built, so an
	 * empty ACHomeFeedModel is returned and still added by the caller.
	 */
	private ACHomeFeedModel cursorToModel(Cursor cursor) {
		ACHomeFeedModel acHomeFeedModel = new ACHomeFeedModel();
		try {
			int record_id = cursor.getInt(cursor.getColumnIndex("record_id"));
			Date date = PrileLixProperties.dateFormat.parse(cursor.getString(cursor.getColumnIndex("timestamp")));
			int type = feedType(cursor.getString(cursor.getColumnIndex("type")));
			acHomeFeedModel = new ACHomeFeedModel(record_id, date, type, cursor
					.getString(cursor
							.getColumnIndex("type")),
					cursor.getString(cursor
							.getColumnIndex("timestamp")));
			// value1 holds the reading for breathalyser rows. For consumption rows it is
			// quantity_unit_id and serves only until feedRowForPosition overwrites it from the
			// consumption's BAC summary.
			acHomeFeedModel.setBacValue(cursor.getFloat(cursor
					.getColumnIndex("value1")));
			acHomeFeedModel = feedRowForPosition(acHomeFeedModel);
			// Formatted after feedRowForPosition because that step can move a consumption row's
			// date to its first drink.
			acHomeFeedModel.setDateForDisplay(PrileLixProperties.acFeedDateDisplayFormat
					.format(acHomeFeedModel.getDate()));
		} catch (ParseException e) {
			e.printStackTrace();
		}

		return acHomeFeedModel;
	}

	/**
	 * Fills type-specific fields and returns the same model. Breathalyser rows get a sober time
	 * from the reading's BAC and time. Consumption rows load the record, its drinks and a
	 * units/BAC summary, then recompute BAC and sober time over the session. Nudge rows get
	 * display text from actualMessageForDisplay and ICE rows a fixed string resource; any other
	 * type is returned unchanged.
	 */
	private ACHomeFeedModel feedRowForPosition(
			ACHomeFeedModel acHomeFeedModel) {

		if (acHomeFeedModel.getType() == PrileLixProperties.ACFeedType.ACFeedTypeBrethalyser.value) {
			// No drink list is passed; for a breathalyser feed type timeForSober uses the given
			// BAC as is and only converts it into a duration.
			acHomeFeedModel.setTimeForSober(timeForSober(
					acHomeFeedModel.getDate(), null,
					acHomeFeedModel.getBacValue(),
					PrileLixProperties.ACFeedType.ACFeedTypeBrethalyser.value));
		} else if (acHomeFeedModel.getType() == PrileLixProperties.ACFeedType.ACFeedTypeAlcoholConsumption.value) {
			List<Date> drinkSessionTime;
			List<ACDrinkModel> aCDrinkList;
			DateFunctions dateFunctions = new DateFunctions();
			UserAlcoholConsumptionBL uACBL = new UserAlcoholConsumptionBL(context);

			try {
				UserAlcoholConsumptionModel uACModel = uACBL.userAlcoholConsumptionForObjectID(acHomeFeedModel.getRecorcID());
				acHomeFeedModel.setDrinks(uACBL.getAllDrinksRelatedTo(uACModel));
				// The JSON carries bac_value and cons_units, and optionally consumed_time, which
				// is stored as the highest-BAC time. A missing key throws JSONException, which is
				// printed and leaves the fields not yet set at their earlier values.
				JSONObject object = uACBL.consumedUnitsAndBAC(uACModel);
				try {
					acHomeFeedModel.setBacValue((float) object.getDouble("bac_value"));
					acHomeFeedModel.setConsumedUnits((float) object.getDouble("cons_units"));
					if (object.has("consumed_time")) {
						acHomeFeedModel.setHighestBACTime(
								PrileLixProperties.dateFormat.parse(object.getString("consumed_time")));
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				if (acHomeFeedModel.getDrinks() != null	&& acHomeFeedModel.getDrinks().size() > 0) {
					// The row's date moves to the first drink in the list, so the sober time and
					// display date are computed from it rather than from the grouped row's
					// timestamp.
					acHomeFeedModel.setDate(((ACDrinkModel) acHomeFeedModel.getDrinks().get(0)).getConsumedDate());
					UserAlcoholConsumptionModel firstAlcoholConsumptionModel = uACBL.userAlcoholConsumptionForObjectID(acHomeFeedModel.getRecorcID());

					drinkSessionTime = uACBL.timeStampsForDrinksConsumedInSession(firstAlcoholConsumptionModel);
					// BAC is recomputed over the session: the window starts one day before the
					// first session timestamp and ends at the last, and the result overrides
					// bac_value from the JSON summary. drinkSessionTime must be non-empty here, or
					// get(0) throws.
					Date startTime = dateFunctions.decrementDateByDays(drinkSessionTime.get(0), 1);
					Date endTime = drinkSessionTime.get(drinkSessionTime.size() - 1);

					acHomeFeedModel.setBacValue((float) BACHelper.BACCalulationForPastTime(context, drinkSessionTime.get(0), startTime, endTime));
					aCDrinkList = uACBL.allDrinksConsumedInSession(firstAlcoholConsumptionModel);
					// BAC 0 is passed because, for consumption feeds, timeForSober rebuilds the
					// BAC from aCDrinkList.
					acHomeFeedModel.setTimeForSober(timeForSober(acHomeFeedModel.getDate(), aCDrinkList, 0, PrileLixProperties.ACFeedType.ACFeedTypeAlcoholConsumption.value));
				}
			} catch (ParseException e) {
				e.printStackTrace();
			}

		} else if (acHomeFeedModel.getType() == PrileLixProperties.ACFeedType.ACFeedTypeNudge.value) {
			acHomeFeedModel.setMessageForDisplay(actualMessageForDisplay(acHomeFeedModel.getRecorcID()));
		} else if (acHomeFeedModel.getType() == PrileLixProperties.ACFeedType.ACFeedTypeICE.value) {
			String message = (context.getResources().getString(R.string.HOME_ICE_FEED));
			acHomeFeedModel.setMessageForDisplay(message);
		}

		return acHomeFeedModel;
	}

	/**
	 * Chooses display text for a nudge response row. Types 15 and 16 prefer the user's stored
	 * response, falling back to the prompted message when it is null or the literal string "null".
	 * Types 14 and 20 show the prompted message, and every other type goes through feedNudgeText.
	 * A ParseException while loading history is reported and leaves the message null.
	 */
	private String actualMessageForDisplay(int record_id) {
		BiUserResponseHistoryBL biUserResponseBL = new BiUserResponseHistoryBL(context);
		FeedModel nudgeModel = biUserResponseBL.getNudgeByRowID(record_id);
		
		String message = null;
		
		if (nudgeModel.getNudgeType() == 15
				|| nudgeModel.getNudgeType() == 16) {
			try {
				BiUserResponseHistoryModel userResponseHistoryModel = biUserResponseBL
						.getNudgeHistoryModelToSync(nudgeModel.getRowId());
				if (userResponseHistoryModel.getUserResponse() != null
						&& !userResponseHistoryModel.getUserResponse()
								.equalsIgnoreCase("null")) {
					message = userResponseHistoryModel.getUserResponse();
				} else {
					message = userResponseHistoryModel
							.getActualMessagePrompted();
				}				
			} catch (ParseException e) {
				new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(context, e);
			}
		} else if (nudgeModel.getNudgeType() == 20) {
			try {
				message = biUserResponseBL
						.getNudgeHistoryModelToSync(nudgeModel.getRowId())
						.getActualMessagePrompted();
			} catch (ParseException e) {
				new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(context, e);
			}
		} else if (nudgeModel.getNudgeType() == 14) {
			try {
				message = biUserResponseBL
						.getNudgeHistoryModelToSync(nudgeModel.getRowId())
						.getActualMessagePrompted();
			} catch (ParseException e) {
				new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(context, e);
			}
		} else {
			message = feedNudgeText(nudgeModel.getNudgeType(),
					nudgeModel.getUserResponse());
		}

		return message;
	}

	/**
	 * Maps a nudge type and the user's numeric response to a string resource. Types 2 and 4 have
	 * text only when the response is 1. Types 7, 8 and 13 show YOU_DIDNT_DRINK when the response
	 * is 0 and their own text otherwise. Types without a case, and types 2 or 4 with any other
	 * response, return null. For example, type 7 with response 0 yields YOU_DIDNT_DRINK, and with
	 * response 3 NUDGE_TYPE_7.
	 */
	public String feedNudgeText(int type, int userResponse) {

		String nudgeText = null;
		switch (type) {
		case 1:
			nudgeText = context.getResources().getString(
					R.string.NUDGE_TYPE_1);
			break;
		case 2:
			if (userResponse == 1) {
				nudgeText = context.getResources().getString(
						R.string.NUDGE_TYPE_2);
			}
			break;
		case 3:
			nudgeText = context.getResources().getString(
					R.string.NUDGE_TYPE_3);
			break;
		case 4:
			if (userResponse == 1) {
				nudgeText = context.getResources().getString(
						R.string.NUDGE_TYPE_4);
			}
			break;
		case 5:
			nudgeText = context.getResources().getString(
					R.string.NUDGE_TYPE_5);
			break;
		case 6:
			nudgeText = context.getResources().getString(
					R.string.NUDGE_TYPE_6);
			break;
		case 7:
			if (userResponse == 0) {
				nudgeText = context.getResources().getString(	R.string.YOU_DIDNT_DRINK);
			} else {
				nudgeText = context.getResources().getString(R.string.NUDGE_TYPE_7);
			}
			break;
		case 8:
			if (userResponse == 0) {
				nudgeText = context.getResources().getString(R.string.YOU_DIDNT_DRINK);
			} else {
				nudgeText = context.getResources().getString(
						R.string.NUDGE_TYPE_8);
			}
			break;
		case 9:
			nudgeText = context.getResources().getString(
					R.string.NUDGE_TYPE_9);
			break;
		case 10:
			nudgeText = context.getResources().getString(
					R.string.NUDGE_TYPE_10);
			break;
		case 11:
			nudgeText = context.getResources().getString(
					R.string.NUDGE_TYPE_11);
			break;
		case 12:
			nudgeText = context.getResources().getString(
					R.string.NUDGE_TYPE_12);
			break;
		case 13:
			if (userResponse == 0) {
				nudgeText = context.getResources().getString(R.string.YOU_DIDNT_DRINK);
			} else {
				nudgeText = context.getResources().getString(
						R.string.NUDGE_TYPE_13);
			}
			break;
		case 17:
			nudgeText = context.getResources().getString(
					R.string.NUDGE_TYPE_17);
			break;
		case 18:
			nudgeText = context.getResources().getString(
					R.string.NUDGE_TYPE_18);
			break;
		case 27:
			nudgeText = context.getResources().getString(R.string.FEED_FOR_GOALS_MET);
			break;

		default:
			break;
		}

		return nudgeText;
	}

	/**
	 * Maps the type label written by combinedDataModel's query to an ACFeedType value, ignoring
	 * case; an unrecognised label returns 0. These labels must stay identical to the literal type
	 * strings in that SQL.
	 */
	public int feedType(String typeString) {
		int type = 0;
		if (typeString.equalsIgnoreCase("user_alcometer_bac")) {
			type = PrileLixProperties.ACFeedType.ACFeedTypeBrethalyser.value;
		} else if (typeString.equalsIgnoreCase("user_alcohol_consumption")) {
			type = PrileLixProperties.ACFeedType.ACFeedTypeAlcoholConsumption.value;
		} else if (typeString.equalsIgnoreCase("user_response")) {
			type = PrileLixProperties.ACFeedType.ACFeedTypeNudge.value;
		} else if (typeString.equalsIgnoreCase("ice_history")){
			type = PrileLixProperties.ACFeedType.ACFeedTypeICE.value;
		}
		return type;
	}

	/**
	 * Returns up to seven dates: the latest entry on each of the most recent distinct days with
	 * activity at or before fromDate. Five sources are merged newest first: emotions, bac rows not
	 * flagged doNotDisplay, nudge responses of the listed types, ICE history and non-archived
	 * consumption. Rows arrive sorted, so same-day entries are adjacent and only the previous kept
	 * entry needs comparing. Example: rows at Mon 22:00, Mon 09:00 and Sun 18:00 give [Mon 22:00,
	 * Sun 18:00].
	 */
	public List<Date> getCombineFeedList(int userID, Date fromDate) {
		List<Date> dateList = new ArrayList<Date>();
		SQLiteDatabase database = null;
		Cursor cursor = null;
		try {
			SQLiteDataSource database_helper = new SQLiteDataSource(context);
			database = database_helper.openWritableDatabase();
			// User id and formatted date are spliced into the SQL text, so rawQuery runs with no
			// bound arguments.
			String alcoholUnitIntermediateTableQuery = "select created , 1"
					+ " from user_emotion"
					+ " where user_id = "
					+ userID
					+ " and archived"
					+ " = 0"
					+ "\tand created"
					+ " <= "
					+ "\""
					+ PrileLixProperties.dateFormat.format((fromDate))
					+ "\""
					+ " UNION ALL select created_date , 2"
					+ " from bac"
					+ " where user_id = "
					+ userID
					+ " and doNotDisplay"
					+ " = 0 and created_date"
					+ " <= "
					+ "\""
					+ PrileLixProperties.dateFormat.format((fromDate))
					+ "\""
					+ " UNION ALL select created_date , 3"
					+ " from bi_user_response_history"
					+ " where user_id = "
					+ userID
					+ " and created_date"
					+ " <= "
					+ "\""
					+ PrileLixProperties.dateFormat.format((fromDate))
					+ "\""
					+ " and type"
					+ " IN (1,2,3,4,6,11,12,17,18,20,27)"
					+ " UNION ALL select created , 4"
					+ " from ice_history"
					+ " where user_id = "
					+ userID
					+ " and created"
					+ " <= "
					+ "\""
					+ PrileLixProperties.dateFormat.format((fromDate))
					+ "\""
					+ " UNION ALL select consumed_time, 5"
					+ " from user_alcohol_consumption"
					+ " where archived"
					+ " = 0 and consumed_time"
					+ " <= "
					+ "\""
					+ PrileLixProperties.dateFormat.format((fromDate))
					+ "\""
					+ " and user_id = "
					+ userID
					+ " Order by consumed_time"
					+ " DESC";

			cursor = database.rawQuery(alcoholUnitIntermediateTableQuery, null);
			if (cursor != null) {
				// collects the first entry of each distinct day, at most seven days
				if (cursor.moveToFirst()) {
					Date cursorDate = null;
					Date previousCMSDate = null;
					String currentCursorDateForMatching, previousCursorFormattedDate = null;
					boolean flag = true;
					do {
						try {
							// A row whose date fails to parse is skipped: continue inside a
							// do-while jumps to moveToNext and leaves previousCMSDate unchanged.
							cursorDate = PrileLixProperties.dateFormat.parse(cursor.getString(0));
						} catch (ParseException e1) {
							e1.printStackTrace();
							cursorDate = null;
							continue;
						}
						// Rebuilds midnight of the row's day in the default time zone. The
						// deprecated Date getters return the year minus 1900 and a zero-based
						// month, hence the +1900, while the month passes straight through because
						// Calendar.MONTH is also zero-based.
						Calendar cal = Calendar.getInstance();
						cal.clear();
						cal.set(Calendar.YEAR, (cursorDate.getYear() + 1900));
						cal.set(Calendar.MONTH, cursorDate.getMonth());
						cal.set(Calendar.DAY_OF_MONTH, cursorDate.getDate());

						Date dayDate = cal.getTime();
						currentCursorDateForMatching = PrileLixProperties.simpleDateDisplayFormat
								.format(dayDate);
						// A match depends on simpleDateDisplayFormat giving the same text for the
						// current day and the previous kept date; on the first row the previous
						// value is null, so that row is always kept.
						if (previousCMSDate != null) {
							previousCursorFormattedDate = PrileLixProperties.simpleDateDisplayFormat
									.format(previousCMSDate);
						} else {
							previousCursorFormattedDate = null;
						}

						if (currentCursorDateForMatching
								.equalsIgnoreCase(previousCursorFormattedDate)
								&& flag != true) {
							// On a same-day row the previous kept date is carried forward, so
							// later rows of that day are still compared against the day's first
							// entry.
							cursorDate = previousCMSDate;
						} else {
							flag = false;
							dateList.add(cursorDate);
							// Reading stops once seven days are collected; the finally block still
							// closes cursor and database.
							if (dateList.size() == 7)
								break;
						}
						previousCMSDate = cursorDate;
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
			if (cursor != null)
				cursor.close();
			if (database != null)
				database.close();
		}
		return dateList;

	}

	/**
	 * Estimates the current user's BAC. Whichever is later, the last consumption record or the
	 * latest breathalyser reading, decides the method: the reading wins when it is strictly newer
	 * or is the only record. Returns 0 when no user is in session or neither record exists. A
	 * ParseException while loading either record is reported, and that record stays null.
	 */
	public double currentBAC() {
		double bacValue = 0.0;
		UserAlcoholConsumptionModel lastAlcoholConsumptionRecord = null;
		UserAlcometerBACModel alcometerBACModel = null;
		boolean brethalyserFlag = false;

		try {
			if (MeSession.currentUserModel != null) {
				UserAlcoholConsumptionBL userAlcoholConsumptionBL = new UserAlcoholConsumptionBL(context);
				lastAlcoholConsumptionRecord = userAlcoholConsumptionBL
						.getLastRecordByDate(MeSession
								.checkNGetCurrentUserID(context));
			} else {
				return bacValue;
			}

		} catch (ParseException e) {
			new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(
					context, e);
		}

		try {
			UserAlcometerBACBL alcometerBACBL = new UserAlcometerBACBL(context);
			alcometerBACModel = alcometerBACBL
					.fetchAlcoMeterBACByUserId(MeSession
							.checkNGetCurrentUserID(context));

		} catch (ParseException e) {
			new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(
					context, e);
		}

		if (alcometerBACModel != null && lastAlcoholConsumptionRecord != null) {
			if (alcometerBACModel.getConsumed_time().getTime()
					- lastAlcoholConsumptionRecord.getUac_consumed_time()
							.getTime() > 0) {
				brethalyserFlag = true;
			} else {
				brethalyserFlag = false;
			}
		} else if (alcometerBACModel != null) {
			brethalyserFlag = true;
		} else if (lastAlcoholConsumptionRecord != null) {
			brethalyserFlag = false;

		} else {
			return bacValue;
		}

		// Consumption path, used only when the last drink is not tied to a breathalyser reading.
		// Today's drinks are folded in order, each paired with the next drink and the last with
		// null, carrying the running BAC forward. For three drinks d0, d1, d2 the calls are
		// (d0,d1,0), (d1,d2,b1), (d2,null,b2). If the last drink is tied to a reading, the reading
		// branch below is taken when a reading was found; otherwise 0 is returned.
		if (brethalyserFlag == false
				&& lastAlcoholConsumptionRecord != null && lastAlcoholConsumptionRecord.getAlcometer_bac_id() == 0) {
			List<UserAlcoholConsumptionModel> alcoholConsumptions = new ArrayList<UserAlcoholConsumptionModel>();

			try {
				DateFunctions dateFunctions = new DateFunctions();
				Date currentDate = new Date();
				Date startDate = dateFunctions.getBeginningOfDate(currentDate);
				Date endDate = dateFunctions.getEndOfDate(currentDate);
				UserAlcoholConsumptionBL userAlcoholConsumptionBL = new UserAlcoholConsumptionBL(context);
				alcoholConsumptions = userAlcoholConsumptionBL
						.getDrinkHistoryByDateRange(MeSession.checkNGetCurrentUserID(context), startDate, endDate);

				int i = 0;
				if (alcoholConsumptions.size() > 0) {
					for (UserAlcoholConsumptionModel alcoholConsumptionModel : alcoholConsumptions) {
						if (alcoholConsumptions.size() == i + 1) {
							BACCalculation bacCalculation = new BACCalculation(
									context);
							bacValue = bacCalculation.calculateBACByTimeBasedOnGender(alcoholConsumptionModel, null, bacValue);
							
						} else if (i < alcoholConsumptions.size()) {
							BACCalculation bacCalculation = new BACCalculation(context);
							bacValue = bacCalculation.calculateBACByTimeBasedOnGender(	alcoholConsumptionModel, alcoholConsumptions.get(i + 1), bacValue);
						}
						i++;
					}
				}

			} catch (Exception e) {
				new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(
						context, e);
			}
		} else if (alcometerBACModel != null) {
			// BAC is derived from the latest breathalyser reading alone, with 0.0 as the starting
			// value.
			BACCalculation bacCalculation = new BACCalculation(context);
			bacValue = bacCalculation.calculateBACByTimeBasedOnGender(
					alcometerBACModel, 0.0);

		}

		return bacValue;
	}

	/**
	 * Returns when the user is expected to be sober. For consumption feeds the BAC is rebuilt from
	 * aCDrinkList, or, when that is null and soberTimeStart is today, from today's drink history
	 * up to soberTimeStart; other feed types use bACValue as given. With a personal health profile
	 * the BAC becomes a duration through calculateSoberByBAC; without one the duration stays 0.
	 * The duration is added to soberTimeStart for past days and to now for today.
	 */
	public Date timeForSober(Date soberTimeStart,
			List<ACDrinkModel> aCDrinkList, double bACValue, int feedType) {
		Date soberDate = null;
		DateFunctions dateFunctions = new DateFunctions();
		long calculatedSoberTime = 0;
	
		if (MeSession.currentUserModel != null) {
			if (feedType == PrileLixProperties.ACFeedType.ACFeedTypeAlcoholConsumption.value) {
				List<UserAlcoholConsumptionModel> alcoholConsumptions = new ArrayList<UserAlcoholConsumptionModel>();
				UserAlcoholConsumptionModel uACModel;
				int i = 0;
				try {
					if (aCDrinkList != null) {
						for (ACDrinkModel aCDrinkModel : aCDrinkList) {
							uACModel = new UserAlcoholConsumptionModel();
							uACModel.setUac_bac_value(aCDrinkModel.getBacValue());
							uACModel.setUac_consumed_time(aCDrinkModel.getConsumedDate());
							uACModel.setAlcometer_bac_id(aCDrinkModel.getBrethalyserBACID());
							alcoholConsumptions.add(uACModel);
						}
					} else {
						// A null list on a past day leaves alcoholConsumptions empty, so the
						// supplied bACValue is used unchanged.
						if (dateFunctions.intervelBetwen2DateInDays(
								dateFunctions.getBeginningOfDate(soberTimeStart),
										dateFunctions.getBeginningOfDate(new Date())) == 0) {
							UserAlcoholConsumptionBL userAlcoholConsumptionBL = new UserAlcoholConsumptionBL(
									context);
							alcoholConsumptions = userAlcoholConsumptionBL
									.getDrinkHistoryByDateRange(
											MeSession
													.checkNGetCurrentUserID(context),
											dateFunctions
													.getBeginningOfDate(soberTimeStart),
											soberTimeStart);
						}
					}

					if (alcoholConsumptions.size() > 0) {
						for (UserAlcoholConsumptionModel alcoholConsumptionModel : alcoholConsumptions) {
							// A drink tied to a breathalyser reading replaces the running BAC with
							// that stored reading, and the next estimated drink continues from it.
							if (alcoholConsumptionModel.getAlcometer_bac_id() > 0) {								
								UserAlcometerBACBL alcometerBACBL = new UserAlcometerBACBL(	context);
								bACValue = alcometerBACBL
										.getAlcoMeterBACById(alcoholConsumptionModel
												.getAlcometer_bac_id());
							} else {

								// Here the last drink is paired with itself, whereas currentBAC
								// and timeForSoberCurrentDate pass null for the last drink.
								if (alcoholConsumptions.size() == i + 1) {
									BACCalculation bacCalculation = new BACCalculation(	context);
									bACValue = bacCalculation
											.calculateBACByTimeBasedOnGender(
													alcoholConsumptionModel,
													alcoholConsumptionModel,
													bACValue);
								} else if (i < alcoholConsumptions.size()) {
									BACCalculation bacCalculation = new BACCalculation(
											context);
									bACValue = bacCalculation
											.calculateBACByTimeBasedOnGender(
													alcoholConsumptionModel,
													alcoholConsumptions.get(i + 1),
													bACValue);
								}
							}
							i++;
						}
					}
				} catch (Exception e) {
					new GoogleAnalyticsTracking()
							.googleAnalyticsExceptionHandling(context, e);
				}
			}

			if (MeSession.currentUserModel != null
					&& MeSession.currentUserModel.getU_id() > 0) {
				// Refreshes the shared static CurrentStatus.personalProfileFlag for the current
				// user as a side effect.
				CurrentStatus.personalProfileFlag = new PersonalHealthInfobl(context).isUserPersonalHealthInfoExist(MeSession
						.checkNGetCurrentUserID(context));
				if (CurrentStatus.personalProfileFlag) {
					try {
						calculatedSoberTime = calculateSoberByBAC(
								bACValue,
								new PersonalHealthInfobl(context).getPersonalHealthInfoByUser
								(MeSession.checkNGetCurrentUserID(context)).getUhi_gender()
										);
						// calculateSoberByBAC returns seconds; multiplying by 1000 gives
						// milliseconds for Date arithmetic. Example: a BAC of 0.03 for a male is 2
						// hours, 7200 s, 7,200,000 ms.
						calculatedSoberTime = calculatedSoberTime * 1000;
					} catch (ParseException e) {
						new GoogleAnalyticsTracking()
								.googleAnalyticsExceptionHandling(context, e);
					}
				}

			}
		}

		// When the start is on a past day, the sober time counts from soberTimeStart: a reading at
		// 22:00 yesterday with a 2-hour duration gives midnight. For today, or for a negative BAC,
		// it counts from now.
		if ((bACValue >= 0)
				&& ((dateFunctions
						.intervelBetwen2DateInDays(
								dateFunctions.getBeginningOfDate(soberTimeStart),
										dateFunctions.getBeginningOfDate(new Date())) != 0))) {
			soberDate = new Date(soberTimeStart.getTime() + calculatedSoberTime);
		} else {
			soberDate = new Date(new Date().getTime() + calculatedSoberTime);
		}

		return soberDate;
	}
	
	/**
	 * Same flow and result rule as timeForSober, with two differences in the fold: history comes
	 * from getDrinkByDateRange, and calculateCurrentBAC is used with the last drink paired with
	 * null. Intermediate BAC values below zero are clamped to 0 before the next drink, but the
	 * last drink's result is not clamped.
	 */
	public Date timeForSoberCurrentDate(Date soberTimeStart,
			List<ACDrinkModel> aCDrinkList, double bACValue, int feedType) {
		Date soberDate = null;
		DateFunctions dateFunctions = new DateFunctions();
		long calculatedSoberTime = 0;

		if (MeSession.currentUserModel != null) {

			if (feedType == PrileLixProperties.ACFeedType.ACFeedTypeAlcoholConsumption.value) {
				List<UserAlcoholConsumptionModel> alcoholConsumptions = new ArrayList<UserAlcoholConsumptionModel>();
				UserAlcoholConsumptionModel uACModel;
				int i = 0;
				try {
					if (aCDrinkList != null) {
						for (ACDrinkModel aCDrinkModel : aCDrinkList) {
							uACModel = new UserAlcoholConsumptionModel();
							uACModel.setUac_bac_value(aCDrinkModel.getBacValue());
							uACModel.setUac_consumed_time(aCDrinkModel
									.getConsumedDate());
							uACModel.setAlcometer_bac_id(aCDrinkModel
									.getBrethalyserBACID());
							alcoholConsumptions.add(uACModel);
						}
					} else {
						if (dateFunctions.intervelBetwen2DateInDays(
								dateFunctions
										.getBeginningOfDate(soberTimeStart),
								dateFunctions.getBeginningOfDate(new Date())) == 0) {

							UserAlcoholConsumptionBL userAlcoholConsumptionBL = new UserAlcoholConsumptionBL(
									context);
							alcoholConsumptions = userAlcoholConsumptionBL
									.getDrinkByDateRange(
											MeSession
													.checkNGetCurrentUserID(context),
											dateFunctions
													.getBeginningOfDate(soberTimeStart),
											soberTimeStart);
						}
					}

					if (alcoholConsumptions.size() > 0) {
						for (UserAlcoholConsumptionModel alcoholConsumptionModel : alcoholConsumptions) {
							if (alcoholConsumptionModel.getAlcometer_bac_id() > 0) {
								UserAlcometerBACBL alcometerBACBL = new UserAlcometerBACBL(
										context);
								bACValue = alcometerBACBL
										.getAlcoMeterBACById(alcoholConsumptionModel
												.getAlcometer_bac_id());
							} else {

								if (alcoholConsumptions.size() == i + 1) {
									BACCalculation bacCalculation = new BACCalculation(
											context);
									bACValue = bacCalculation
											.calculateCurrentBAC(
													alcoholConsumptionModel,
													null, bACValue);

								} else if (i < alcoholConsumptions.size()) {
									BACCalculation bacCalculation = new BACCalculation(
											context);
									bACValue = bacCalculation.calculateCurrentBAC
													(alcoholConsumptionModel, alcoholConsumptions.get(i + 1), bACValue);

									// The clamp keeps a negative intermediate value from lowering
									// the BAC carried into the next drink.
									if (bACValue < 0)
										bACValue = 0.0;
								}
							}
							i++;
						}
					}
				} catch (Exception e) {
					new GoogleAnalyticsTracking()
							.googleAnalyticsExceptionHandling(context, e);
				}
			}

			if (MeSession.currentUserModel != null
					&& MeSession.currentUserModel.getU_id() > 0) {
				
				CurrentStatus.personalProfileFlag = new PersonalHealthInfobl(context).
						isUserPersonalHealthInfoExist(MeSession.checkNGetCurrentUserID(context));
				
				if (CurrentStatus.personalProfileFlag) {
					try {
						calculatedSoberTime = calculateSoberByBAC(
								bACValue,
								new PersonalHealthInfobl(context).getPersonalHealthInfoByUser
								(MeSession.checkNGetCurrentUserID(context)).getUhi_gender()
										);
						calculatedSoberTime = calculatedSoberTime * 1000;
					} catch (ParseException e) {
						new GoogleAnalyticsTracking()
								.googleAnalyticsExceptionHandling(context, e);
					}
				}

			}
		}

		// With a negative BAC this counts from now, and with a profile the duration is negative
		// too, so the returned time can be earlier than now.
		if ((bACValue >= 0)
				&& ((dateFunctions
						.intervelBetwen2DateInDays(
								dateFunctions.getBeginningOfDate(soberTimeStart),
								dateFunctions.getBeginningOfDate(new Date())) != 0))) {
			soberDate = new Date(soberTimeStart.getTime() + calculatedSoberTime);
		} else {
			soberDate = new Date(new Date().getTime() + calculatedSoberTime);
		}

		return soberDate;
	}
	
	/**
	 * Converts a BAC into seconds until it reaches zero by dividing by a fixed hourly elimination
	 * rate: 0.015 when gender equals the GENDER_MALE string ignoring case, 0.017 for any other
	 * value. The float literals widen to slightly inexact doubles and the cast truncates. So 0.06
	 * for a male gives about 4 hours (14400 s), and 0.06 otherwise about 3.53 hours (12705 s). A
	 * BAC of 0 gives 0, and a negative BAC a negative count.
	 */
	public long calculateSoberByBAC(double bac, String gender) {

		double alcoholEliminationRate = 0;
		double hoursToSober;
		
		// BAC eliminated per hour, depending on gender
		if (gender.equalsIgnoreCase(context.getResources().getString(R.string.GENDER_MALE))) {
			alcoholEliminationRate = 0.015F;
		} else {
			alcoholEliminationRate = 0.017F;
		}
		hoursToSober = (bac / alcoholEliminationRate);
		
		return (long) (hoursToSober * 60 * 60);
	}

}
