/*
 * Reads every row of the nudge_history table into a list of NudgeHistoryModel objects.
 * getNudgeHistoryList opens the database through SQLiteDataSource and queries all columns with no
 * filter or ordering. It hands each cursor row to getNudgeHistoryModel, which maps the columns by
 * name and parses the three date columns with the shared PrileLixProperties.dateFormat. A row
 * whose dates fail to parse is reported to GoogleAnalyticsTracking and left out, while the other
 * rows are still returned.
 */
package com.milario.prilelix.nudge.bl;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.milario.prilelix.common.PrileLixProperties;
import com.milario.prilelix.database.SQLiteDataSource;
import com.milario.prilelix.nudge.model.NudgeHistoryModel;
import com.milario.prilelix.utilities.GoogleAnalyticsTracking;

import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

public class NudgeHistoryBL {
	/**
	 * Log tag for the SQL and IO errors caught in getNudgeHistoryList.
	 */
	private String TAG = NudgeHistoryBL.class.getSimpleName();
	private final Context context;

	public NudgeHistoryBL(Context context) {
		this.context = context;
	}

	/**
	 * Maps the row the cursor is on to a model. Throws ParseException if date_time, from_period or
	 * to_period does not match PrileLixProperties.dateFormat.
	 */
	private NudgeHistoryModel getNudgeHistoryModel(Cursor cursor)
			throws ParseException {
		NudgeHistoryModel nudgeHistoryModel = new NudgeHistoryModel();
		nudgeHistoryModel.setNudge_history_id(cursor.getInt(cursor
				.getColumnIndex("nudge_history_id")));
		nudgeHistoryModel.setType(cursor.getInt(cursor
				.getColumnIndex("type")));
		nudgeHistoryModel.setUser_id(cursor.getInt(cursor
				.getColumnIndex("user_id")));
		nudgeHistoryModel.setMessage(cursor.getString(cursor
				.getColumnIndex("message")));
		nudgeHistoryModel.setUser_response(cursor.getInt(cursor
				.getColumnIndex("user_response")));
		nudgeHistoryModel.setUuid(cursor.getString(cursor
				.getColumnIndex("uuid")));
		nudgeHistoryModel
				.setDate_time(PrileLixProperties.dateFormat.parse(cursor
						.getString(cursor
								.getColumnIndex("date_time"))));
		nudgeHistoryModel.setFrom_period(PrileLixProperties.dateFormat
				.parse(cursor.getString(cursor
						.getColumnIndex("from_period"))));
		nudgeHistoryModel.setTo_period(PrileLixProperties.dateFormat
				.parse(cursor.getString(cursor
						.getColumnIndex("to_period"))));
		return nudgeHistoryModel;
	}

	public List<NudgeHistoryModel> getNudgeHistoryList() {
		Cursor cursor = null;
		SQLiteDatabase database = null;
		SQLiteDataSource sqLiteDataSource = null;
		List<NudgeHistoryModel> nudgeHistoryList = new ArrayList<NudgeHistoryModel>();
		try {
			sqLiteDataSource = new SQLiteDataSource(context);
			// Each call opens its own connection, and the finally block closes it, so no database
			// handle outlives the call.
			database = sqLiteDataSource.openWritableDatabase();
			// All the null arguments mean every column and every row are returned, in whatever
			// order SQLite gives them.
			cursor = database.query("nudge_history", null,
					null, null, null, null, null);
			// Iterate through all the rows and create nudge history models from them
			if (cursor != null && cursor.moveToFirst()) {
				do {
					try {
						// The try is per row, so one bad date drops only that row: ten rows with
						// one malformed date_time give nine models.
						nudgeHistoryList.add(getNudgeHistoryModel(cursor));
					} catch (ParseException e) {
						new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(context,e);
					}
					// Move to next row
				} while (cursor.moveToNext());
			}
		} catch (SQLException e) {
			// SQL and IO failures are only logged; the caller gets whatever rows were collected
			// before the failure, possibly none.
			Log.e(TAG, e.toString());
		} catch (IOException e) {
			Log.e(TAG, e.toString());
		} finally {
			// The cursor is closed before the database it reads from.
			if (cursor != null) {
				cursor.close();
			}
			if (database != null) {
				database.close();
			}
		}
		// Never null: at worst the empty list built at the start.
		return nudgeHistoryList;
	}
}
