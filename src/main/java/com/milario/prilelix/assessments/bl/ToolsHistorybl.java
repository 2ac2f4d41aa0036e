/*
 * Reads and writes rows of the SQLite table "tools_history". Each row holds a tool result: score,
 * options text, creation time, uuid and an is_for_nudge flag. Rows are mapped to ToolsHistoryModel
 * or to JSON. Each public method opens its own database through SQLiteDataSource, closes it and
 * any cursor in finally, and reports SQLException and IOException to GoogleAnalyticsTracking
 * rather than throwing, so a failure shows up as null, 0 or the initial return value. Inserts also
 * add an alco-diary entry keyed by the row's uuid. Non-"BySync" inserts and updates also queue a
 * PlatformSyncBL record for job 6.
 */
package com.milario.prilelix.assessments.bl;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.milario.prilelix.assessments.model.ToolsHistoryModel;
import com.milario.prilelix.common.PrileLixProperties;
import com.milario.prilelix.database.SQLiteDataSource;
import com.milario.prilelix.pam.bl.AlcoDiaryBL;
import com.milario.prilelix.pam.model.AlcoDiaryDetailsModel;
import com.milario.prilelix.utilities.GoogleAnalyticsTracking;
import com.milario.prilelix.utilities.functions.CurrentStatus;
import com.milario.prilelix.webservice.bl.PlatformSyncBL;
import com.milario.prilelix.webservice.model.PlatformSyncModel;

import java.io.IOException;
import java.text.ParseException;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class ToolsHistorybl {
	/**
	 * Used for every database open, sync record, diary entry and analytics report made by this
	 * class.
	 */
	Context context;

	public ToolsHistorybl(Context context) {
		this.context = context;
	}

	/**
	 * Maps the current cursor row to a model. user_id is not read, so it keeps the model's
	 * default. Throws ParseException when "created" does not match
	 * PrileLixProperties.dateFormat.
	 */
	private ToolsHistoryModel getToolsHistoryModel(Cursor c)
			throws ParseException {
		int index = c.getColumnIndex("tools_history_id");
		int h_id = c.getInt(index);
		index = c.getColumnIndex("created");
		String date = c.getString(index);
		// "created" is stored as text written with the same dateFormat in both insert methods, so
		// reading a row back depends on that format staying the same on both sides.
		Date h_date_time = PrileLixProperties.dateFormat.parse(date);
		index = c.getColumnIndex("score");
		int score = c.getInt(index);
		index = c.getColumnIndex("options");
		String h_t_options = c.getString(index);
		index = c.getColumnIndex("tool_id");
		int tool_id = c.getInt(index);
		index = c.getColumnIndex("uuid");
		String uuid = c.getString(index);
		index = c.getColumnIndex("is_for_nudge");
		int isForNudge = c.getInt(index);
		ToolsHistoryModel toolsHistoryModel = new ToolsHistoryModel();
		toolsHistoryModel.setH_id(h_id);
		toolsHistoryModel.setH_date_time(h_date_time);
		toolsHistoryModel.setScore(score);
		toolsHistoryModel.setH_t_options(h_t_options);
		toolsHistoryModel.setH_tool_id(tool_id);
		toolsHistoryModel.setUuid(uuid);
		toolsHistoryModel.setIs_for_nudge(isForNudge);
		return toolsHistoryModel;
	}

	/**
	 * Returns the first row whose uuid matches, or null when there is none. A ParseException from
	 * the row mapping is reported here rather than thrown, so a bad date also gives null.
	 */
	public ToolsHistoryModel getToolsHistoryByUuid(String uuid) {
		ToolsHistoryModel toolsHistoryModel = null;

		SQLiteDatabase db = null;
		Cursor c = null;
		try {
			db = new SQLiteDataSource(context).openWritableDatabase();
			String selection = "uuid = ?";
			// String.valueOf turns a null uuid into the text "null", so the query runs and matches
			// only a row whose uuid is that literal text.
			c = db.query("tools_history", null, selection,
					new String[]{String.valueOf(uuid)}, null, null, null);
			if (c != null && c.moveToFirst()) {
				try {
					toolsHistoryModel = getToolsHistoryModel(c);
				} catch (ParseException e) {
					new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(context, e);
				}
			}
		} catch (SQLException e) {
			new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(context, e);
		} catch (IOException e) {
			new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(context, e);
		} finally {
			if (c != null)
				c.close();
			if (db != null)
				db.close();
		}
		return toolsHistoryModel;
	}

	/**
	 * Newest row with tool_id 2, ordered by the "created" text. Null when no such row exists.
	 * Unlike the uuid lookup, a ParseException propagates to the caller.
	 */
	public ToolsHistoryModel getLastAuditScore() throws ParseException {
		ToolsHistoryModel toolsHistoryModel = null;
		SQLiteDatabase db = null;
		Cursor c = null;
		try {
			db = new SQLiteDataSource(context).openWritableDatabase();
			String selection = "tool_id = '2'";
			c = db.query("tools_history", null, selection,
					null, null, null, "created DESC");
			if (c != null && c.moveToFirst()) {
				toolsHistoryModel = getToolsHistoryModel(c);
			}
		} catch (SQLException e) {
			new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(context, e);
		} catch (IOException e) {
			new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(context, e);
		} finally {
			if (c != null)
				c.close();
			if (db != null)
				db.close();
		}
		return toolsHistoryModel;
	}

	/**
	 * Same as getLastAuditScore but limited to rows flagged is_for_nudge = 1, with the values
	 * bound as arguments instead of inlined.
	 */
	public ToolsHistoryModel getLastNudgeAuditScoreForPersona() throws ParseException {
		ToolsHistoryModel toolsHistoryModel = null;
		SQLiteDatabase db = null;
		Cursor c = null;
		try {
			db = new SQLiteDataSource(context).openWritableDatabase();
			String selection = "tool_id=? AND is_for_nudge=?";
			String[] selection_args = new String[]{"2", "1"};
			c = db.query("tools_history", null, selection,
					selection_args, null, null, "created DESC");
			if (c != null && c.moveToFirst()) {
				toolsHistoryModel = getToolsHistoryModel(c);
			}
		} catch (SQLException e) {
			new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(context, e);
		} catch (IOException e) {
			new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(context, e);
		} finally {
			if (c != null)
				c.close();
			if (db != null)
				db.close();
		}
		return toolsHistoryModel;
	}

	/**
	 * Newest nudge row for tool 2 created strictly before date. Passing the created time of the
	 * newest nudge row therefore yields the one before it, because an equal timestamp is excluded
	 * by "<".
	 */
	public ToolsHistoryModel getBeforLastNudgeAuditScoreForPersona(Date date) throws ParseException{
		ToolsHistoryModel toolsHistoryModel = null;
		SQLiteDatabase db = null;
		Cursor c = null;
		try {
			db = new SQLiteDataSource(context).openWritableDatabase();
			String selection = "tool_id=? AND created <?  AND is_for_nudge=?";
			// The bound date is formatted with the stored dateFormat so the "<" comparison runs on
			// text in the same format as the column.
			String[] selection_args = new String[]{"2",
					PrileLixProperties.dateFormat.format(date), "1"};
			c = db.query("tools_history", null, selection,
					selection_args, null, null, "created DESC");
			if (c != null && c.moveToFirst()) {
				toolsHistoryModel = getToolsHistoryModel(c);
			}
		} catch (SQLException e) {
			new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(context, e);
		} catch (IOException e) {
			new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(context, e);
		} finally {
			if (c != null)
				c.close();
			if (db != null)
				db.close();
		}
		return toolsHistoryModel;
	}

	/**
	 * Like getBeforLastNudgeAuditScoreForPersona but over every tool_id. A date parse failure is
	 * reported and gives null instead of being thrown.
	 */
	public ToolsHistoryModel getToolsHistoryByLessDate(Date check_date) {
		ToolsHistoryModel toolsHistoryModel = null;

		SQLiteDatabase db = null;
		Cursor c = null;
		try {
			db = new SQLiteDataSource(context).openWritableDatabase();
			String selection = "created <? and is_for_nudge =? ";

			String[] selection_args = new String[]{PrileLixProperties.dateFormat.format(check_date), "1"};
			c = db.query("tools_history", null, selection,
					selection_args, null, null, "created DESC");
			if (c != null && c.moveToFirst()) {
				try {
					toolsHistoryModel = getToolsHistoryModel(c);
				} catch (ParseException e) {
					new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(context, e);
				}
			}

		} catch (SQLException e) {
			new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(context, e);
		} catch (IOException e) {
			new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(context, e);
		} finally {
			if (c != null)
				c.close();
			if (db != null)
				db.close();
		}
		return toolsHistoryModel;
	}

	/**
	 * Returns the tools_history_id for a uuid. 0 means no match or a database error, so callers
	 * cannot tell those cases apart.
	 */
	public int getToolsHistoryRowIdByUuid(String uuid) {
		int id = 0;
		SQLiteDatabase db = null;
		Cursor c = null;
		try {
			db = new SQLiteDataSource(context).openWritableDatabase();
			String selection = "uuid = ?";
			c = db.query("tools_history", null, selection,
					new String[]{String.valueOf(uuid)}, null, null, null);
			if (c != null && c.moveToFirst())
				id = c.getInt(c.getColumnIndex("tools_history_id"));
		} catch (SQLException e) {
			new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(context, e);
		} catch (IOException e) {
			new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(context, e);
		} finally {
			if (c != null)
				c.close();
			if (db != null)
				db.close();
		}
		return id;
	}

	//get ToolsHistory
	public ToolsHistoryModel getToolsHistoryModelToSync(int id)
			throws ParseException {
		// Null when no row has an id at or above id. A ParseException from the row mapping reaches
		// the caller.
		ToolsHistoryModel toolsHistoryModel = null;
		SQLiteDatabase db = null;
		Cursor c = null;
		try {
			db = new SQLiteDataSource(context).openWritableDatabase();
			// Returns the first row at or after id, i.e. the lowest matching tools_history_id.
			String selection = "tools_history_id >= '" + id + "'";
			// Example: with stored ids 3, 5 and 8, id 4 returns row 5 and id 9 returns null.
			c = db.query("tools_history", null, selection,
					null, null, null, "tools_history_id ASC");
			if (c != null && c.moveToFirst()) {
				toolsHistoryModel = getToolsHistoryModel(c);
			}
		} catch (SQLException e) {
			new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(context, e);
		} catch (IOException e) {
			new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(context, e);
		} finally {
			if (c != null)
				c.close();
			if (db != null)
				db.close();
		}
		return toolsHistoryModel;
	}

	//get ToolsHistory as JSON (the row with this id)
	public JSONObject getToolsHistoryToSync(int id) throws JSONException {
		// jo is replaced on each pass of the loop below, so if several rows matched only the last
		// one would be returned.
		JSONObject jo = null;
		SQLiteDatabase db = null;
		Cursor c = null;
		try {
			db = new SQLiteDataSource(context).openWritableDatabase();
			String selection = "tools_history_id = '" + id + "'";
			c = db.query("tools_history", null, selection,
					null, null, null, "tools_history_id ASC");
			if (c != null) {
				if (c.moveToFirst()) {
					do {
						// No match gives null. uuid and user_id are not sent.
						jo = new JSONObject();
						jo.put("tools_history_id", c
								.getInt(c.getColumnIndex("tools_history_id")));
						jo.put("tool_id", c.getInt(c
								.getColumnIndex("tool_id")));
						jo.put("options", c.getString(c
								.getColumnIndex("options")));
						jo.put("score", c.getInt(c
								.getColumnIndex("score")));
						// "created" is sent as the stored text, not parsed and reformatted.
						jo.put("created", c.getString(c
								.getColumnIndex("created")));
						jo.put("is_for_nudge", c.getInt(c
								.getColumnIndex("is_for_nudge")));
					} while (c.moveToNext());
				}
			}

		} catch (SQLException e) {
			new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(context, e);
		} catch (IOException e) {
			new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(context, e);
		} finally {
			if (c != null)
				c.close();
			if (db != null)
				db.close();
		}
		return jo;
	}

	/**
	 * Returns the id from SQLiteDatabase.insert, which is -1 when the insert fails. Returns null
	 * if opening the database throws before the insert runs.
	 */
	public Long insertToolsHistory(ToolsHistoryModel toolsHistoryModel) {
		Long insertId = null;
		SQLiteDatabase db = null;
		try {
			db = new SQLiteDataSource(context)
					.openWritableDatabase();
			ContentValues cv = new ContentValues();
			cv.put("user_id", toolsHistoryModel.getUser_id());
			cv.put("score", toolsHistoryModel.getScore());
			cv.put("tool_id", toolsHistoryModel.getH_tool_id());
			cv.put("options", toolsHistoryModel.getH_t_options());
			cv.put("created",
					PrileLixProperties.dateFormat.format(toolsHistoryModel
							.getH_date_time()));
			// uuid is written as given, so the caller must supply it. Later lookups and updates
			// find the row by this value.
			cv.put("uuid", toolsHistoryModel.getUuid());
			cv.put("is_for_nudge", toolsHistoryModel.getIs_for_nudge());
			insertId = db.insert("tools_history", null, cv);
			// Only a stored row, with a positive id, gets a sync record and a diary entry.
			if (insertId > 0) {
				// Adding/updating synchronization information to DB for local
				// edits- for jobId 6 platform sync
				PlatformSyncModel platformSyncModel = new PlatformSyncModel(
						"tools_history", insertId,
						1, new Date(),
						6,
						CurrentStatus.generateUuid(context));
				new PlatformSyncBL(context)
						.insertPlatformSync(platformSyncModel);
				//save alco-diary details
				AlcoDiaryDetailsModel alcoDiaryDetailsModel =
						new AlcoDiaryDetailsModel(2,
								toolsHistoryModel.getUuid(), toolsHistoryModel.getH_date_time(),
								toolsHistoryModel.getUser_id());
				// A diary failure is reported and swallowed, so the insert id is still returned.
				// The tools_history row and sync record already written are kept.
				try {
					new AlcoDiaryBL(context).addAlcoDiaryDetails(alcoDiaryDetailsModel);
				} catch (Exception e) {
					new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(context, e);
				}
			}
		} catch (SQLException | IOException e) {
			new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(context, e);
		} finally {
			if (db != null)
				db.close();
		}
		return insertId;
	}

	/**
	 * Writes the same columns as insertToolsHistory and still adds the diary entry, but queues no
	 * platform sync record.
	 */
	public Long insertToolsHistoryBySync(ToolsHistoryModel toolsHistoryModel) {
		Long insertId = null;
		SQLiteDatabase db = null;
		try {
			db = new SQLiteDataSource(context)
					.openWritableDatabase();
			ContentValues cv = new ContentValues();
			cv.put("user_id", toolsHistoryModel.getUser_id());
			cv.put("score", toolsHistoryModel.getScore());
			cv.put("tool_id", toolsHistoryModel.getH_tool_id());
			cv.put("options", toolsHistoryModel.getH_t_options());
			cv.put("created",
					PrileLixProperties.dateFormat.format(toolsHistoryModel
							.getH_date_time()));
			cv.put("uuid", toolsHistoryModel.getUuid());
			cv.put("is_for_nudge", toolsHistoryModel.getIs_for_nudge());
			insertId = db.insert("tools_history", null, cv);
			if (insertId > 0) {
				//save alco-diary details
				AlcoDiaryDetailsModel alcoDiaryDetailsModel =
						new AlcoDiaryDetailsModel(2,
								toolsHistoryModel.getUuid(), toolsHistoryModel.getH_date_time(),
								toolsHistoryModel.getUser_id());
				try {
					new AlcoDiaryBL(context).addAlcoDiaryDetails(alcoDiaryDetailsModel);
				} catch (Exception e) {
					new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(context, e);
				}
			}
		} catch (SQLException | IOException e) {
			new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(context, e);
		} finally {
			if (db != null)
				db.close();
		}
		return insertId;
	}

	/**
	 * Changes only score, options and is_for_nudge on the row with the model's uuid. user_id,
	 * tool_id, created and uuid are left as stored. Returns the number of rows changed, 0 on no
	 * match or error.
	 */
	public long updateToolsHistory(ToolsHistoryModel toolsHistoryModel) {
		long count = 0;
		SQLiteDatabase db = null;
		try {
			db = new SQLiteDataSource(context)
					.openWritableDatabase();
			ContentValues cv = new ContentValues();
			cv.put("score", toolsHistoryModel.getScore());
			cv.put("options", toolsHistoryModel.getH_t_options());
			cv.put("is_for_nudge", toolsHistoryModel.getIs_for_nudge());
			count = db.update(
					"tools_history",
					cv,
					"uuid=?",
					new String[]{""
							+ toolsHistoryModel.getUuid()});
			// The sync record takes its row id from the model's h_id rather than from the updated
			// row. The caller's model must therefore carry the row id, as one read back through
			// getToolsHistoryByUuid does.
			if (count > 0) {
				// Adding/updating synchronization information to DB for local
				// edits- for jobId 6 platform sync
				PlatformSyncModel platformSyncModel = new PlatformSyncModel(
						"tools_history", toolsHistoryModel.getH_id(),
						2, new Date(),
						6,
						CurrentStatus.generateUuid(context));
				new PlatformSyncBL(context)
						.insertPlatformSync(platformSyncModel);
			}
		} catch (SQLException e) {
			new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(context, e);
		} catch (IOException e) {
			new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(context, e);
		} finally {
			if (db != null)
				db.close();
		}
		return count;
	}

	/**
	 * Same column update as updateToolsHistory, matched by uuid, but no sync record is queued
	 * whatever the count.
	 */
	public long updateToolsHistoryBySync(ToolsHistoryModel toolsHistoryModel) {
		long count = 0;
		SQLiteDatabase db = null;
		try {
			db = new SQLiteDataSource(context)
					.openWritableDatabase();
			ContentValues cv = new ContentValues();
			cv.put("score", toolsHistoryModel.getScore());
			cv.put("options", toolsHistoryModel.getH_t_options());
			cv.put("is_for_nudge", toolsHistoryModel.getIs_for_nudge());
			count = db.update("tools_history", cv,
					"uuid=?",
					new String[]{"" + toolsHistoryModel.getUuid()});
		} catch (SQLException e) {
			new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(context, e);
		} catch (IOException e) {
			new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(context, e);
		} finally {
			if (db != null)
				db.close();
		}
		return count;
	}
}
