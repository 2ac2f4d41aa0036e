/*
 * Reads and writes the user_daily_goal table, which holds goal units per week day, through SQLite
 * connections that each public method opens and closes itself. Rows become DailyGoalModel objects
 * or JSON, and dates are stored as text through PrileLixProperties.dateFormat. insertGoals and
 * updateGoals queue a PlatformSyncModel record through PlatformSyncBL after a row changes. The
 * BySync variants write the same table without queueing anything and always return 0. SQL and IO
 * failures are reported to GoogleAnalyticsTracking and swallowed, so callers get defaults such as
 * 0, false or an empty collection instead of an exception.
 */
package com.milario.prilelix.personalpreferences.bl;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.milario.prilelix.common.PrileLixProperties;
import com.milario.prilelix.database.SQLiteDataSource;
import com.milario.prilelix.personalpreferences.model.DailyGoalModel;
import com.milario.prilelix.utilities.GoogleAnalyticsTracking;
import com.milario.prilelix.utilities.functions.CurrentStatus;
import com.milario.prilelix.webservice.bl.PlatformSyncBL;
import com.milario.prilelix.webservice.model.PlatformSyncModel;

import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DailyGoalBL {

    /**
     * Used on every call to open a new SQLiteDataSource, and also for analytics reporting and uuid
     * generation.
     */
    private final Context context;

    public DailyGoalBL(Context context) {
        this.context = context;
    }

    /**
     * Maps the cursor's current row to a model, so the caller must have positioned the cursor
     * first. If either date string fails to parse, the stack trace is printed and null is
     * returned, which getAllRows then adds to its list.
     */
    private DailyGoalModel getDailyModel(Cursor cursor) {
        try {
            // The stored dates are parsed with the same PrileLixProperties.dateFormat that the
            // insert and update methods use to write them, so any change to that format breaks
            // reading rows that already exist.
            return new DailyGoalModel(cursor.getInt(cursor.getColumnIndex("user_id")),
                    cursor.getInt(cursor.getColumnIndex("week_day")),
                    cursor.getFloat(cursor.getColumnIndex("units")),
                    cursor.getString(cursor.getColumnIndex("uuid")),
                    PrileLixProperties.dateFormat.parse(cursor.getString(cursor.getColumnIndex("created_date"))),
                    PrileLixProperties.dateFormat.parse(cursor.getString(cursor.getColumnIndex("updated_date"))));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Builds the JSON object for the current row, keyed weekday, noOfUnits, createdDate,
     * updatedDate and uuid. The dates are passed on as the stored strings and are not parsed.
     */
    private JSONObject getDailyModelJson(Cursor cursor) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("weekday", cursor.getInt(cursor.getColumnIndex("week_day")));
            jsonObject.put("noOfUnits", cursor.getInt(cursor.getColumnIndex("units")));
            jsonObject.put("createdDate", cursor.getString(cursor.getColumnIndex("created_date")));
            jsonObject.put("updatedDate", cursor.getString(cursor.getColumnIndex("updated_date")));
            jsonObject.put("uuid", cursor.getString(cursor.getColumnIndex("uuid")));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * Returns every row in the table, with no filter by user, in whatever order SQLite yields
     * them. An empty table gives an empty list.
     */
    public List<DailyGoalModel> getAllRows() {
        List<DailyGoalModel> dailyGoalModelList = new ArrayList<>();
        Cursor cursor = null;
        SQLiteDatabase database = null;
        try {
            database = new SQLiteDataSource(context).openReadableDatabase();
            String user_daily_goal = "user_daily_goal";
            cursor = database.query(user_daily_goal, null, null, null, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    dailyGoalModelList.add(getDailyModel(cursor));
                }
                while (cursor.moveToNext());
            }
        } catch (SQLException | IOException e) {
            // The exception is reported and swallowed, so a partly filled list can still be
            // returned.
            new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(context, e);
        } finally {
            // The cursor is closed before the database it reads from.
            if (cursor != null) cursor.close();
            if (database != null) database.close();
        }
        return dailyGoalModelList;
    }

    /**
     * Finds rows by the primary key user_daily_goal_id and serialises them with getDailyModelJson.
     * No match or a failure gives an empty array.
     */
    public JSONArray getRowByID(int id) {
        JSONArray jsonArray = new JSONArray();
        Cursor cursor = null;
        SQLiteDatabase database = null;
        try {
            database = new SQLiteDataSource(context).openReadableDatabase();
            cursor = database.rawQuery("select * from user_daily_goal where user_daily_goal_id =? ", new String[]{id + ""});
            if (cursor != null && cursor.moveToFirst()) {
                for (int i = 0; i < cursor.getCount(); i++) {
                    jsonArray.put(getDailyModelJson(cursor));
                }
            }
        } catch (SQLException | IOException e) {
            new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(context, e);
        } finally {
            if (cursor != null) cursor.close();
            if (database != null) database.close();
        }
        return jsonArray;
    }

    // Returns the goal units stored for the given week day.
    public float getUnitsByWeekDay(int weekDay) {
        // Stays 0 when no row has this week day or the query fails. If several rows match, only
        // the first one returned is read.
        float units = 0f;
        Cursor cursor = null;
        SQLiteDatabase database = null;
        try {
            database = new SQLiteDataSource(context).openReadableDatabase();
            String myDailyGoal = "user_daily_goal";
            cursor = database.query(myDailyGoal, new String[]{"units"}, "week_day=?", new String[]{weekDay + ""}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                units = cursor.getFloat(cursor.getColumnIndex("units"));
            }
        } catch (SQLException | IOException e) {
            new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(context, e);
        } finally {
            if (cursor != null) cursor.close();
            if (database != null) database.close();
        }
        return units;
    }

    /**
     * Returns the primary key of the first row with this week day, or 0 when there is none.
     * insertGoals and updateGoals use it to find the id they queue for sync.
     */
    public int getRowIDByWeekDay(int weekDay) {
        int user_daily_goal_id = 0;
        Cursor cursor = null;
        SQLiteDatabase database = null;
        try {
            database = new SQLiteDataSource(context).openReadableDatabase();
            String myDailyGoal = "user_daily_goal";
            cursor = database.query(myDailyGoal, new String[]{"user_daily_goal_id"}, "week_day=?", new String[]{weekDay + ""}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                user_daily_goal_id = cursor.getInt(cursor.getColumnIndex("user_daily_goal_id"));
            }
        } catch (SQLException | IOException e) {
            new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(context, e);
        } finally {
            if (cursor != null) cursor.close();
            if (database != null) database.close();
        }
        return user_daily_goal_id;
    }

    /**
     * True when the table holds at least one row. Only the key column is fetched because the
     * method just needs to know whether a row exists.
     */
    public boolean getRows() {
        Cursor cursor = null;
        SQLiteDatabase database = null;
        boolean b = false;
        try {
            database = new SQLiteDataSource(context).openReadableDatabase();
            String mydailygoals = "user_daily_goal";
            cursor = database.query(mydailygoals, new String[]{"user_daily_goal_id"}, null, null, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                b = true;
            }
        } catch (SQLException | IOException e) {
            new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(context, e);
        } finally {
            if (cursor != null) cursor.close();
            if (database != null) database.close();
        }
        return b;
    }

    /**
     * Totals units across all rows in the table, not per user or per week day.
     */
    public float getSumOfUnits() {
        Cursor cursor = null;
        SQLiteDatabase database = null;
        float unit = 0f;
        try {
            database = new SQLiteDataSource(context).openReadableDatabase();
            String query = "select sum(units) from user_daily_goal";
            cursor = database.rawQuery(query, null);
            if (cursor != null && cursor.moveToFirst()) {
                // The aggregate query returns a single unnamed column, so it is read by index 0.
                unit = cursor.getFloat(0);
            }
        } catch (SQLException | IOException e) {
            new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(context, e);
        } finally {
            if (cursor != null) cursor.close();
            if (database != null) database.close();
        }
        return unit;
    }

    /**
     * Writes a new row from the model and returns its user_daily_goal_id. Returns 0 when the
     * insert fails.
     */
    public int insertGoals(DailyGoalModel dailyGoalModel) {
        SQLiteDatabase database = null;
        int user_daily_goal_id = 0;
        try {
            database = new SQLiteDataSource(context).openWritableDatabase();
            ContentValues contentValues = new ContentValues();
            contentValues.put("user_id", dailyGoalModel.getUser_id());
            contentValues.put("week_day", dailyGoalModel.getWeek_day());
            contentValues.put("units", dailyGoalModel.getUnits());
            contentValues.put("uuid", dailyGoalModel.getUuid());
            contentValues.put("created_date", PrileLixProperties.dateFormat.format(dailyGoalModel.getCreatedDate()));
            contentValues.put("updated_date", PrileLixProperties.dateFormat.format(dailyGoalModel.getUpdatedDate()));
            String user_daily_goal = "user_daily_goal";
            // insert returns the new rowid, or -1 on failure, so count > 0 means a row was added.
            long count = database.insert(user_daily_goal, null, contentValues);
            if (count > 0) {
                // The key is fetched through getRowIDByWeekDay, which returns the first row with
                // this week day. That lookup opens its own connection while this writable one is
                // still open.
                user_daily_goal_id = this.getRowIDByWeekDay(dailyGoalModel.getWeek_day());
                // Queues a sync record that names this table and row, with a freshly generated
                // uuid. The remaining constructor arguments are fixed values passed through to
                // PlatformSyncBL.
                PlatformSyncModel platformSyncModel = new PlatformSyncModel("user_daily_goal", user_daily_goal_id,
                        1, new Date(), 33, CurrentStatus.generateUuid(context));
                PlatformSyncBL platformSyncBL = new PlatformSyncBL(context);
                platformSyncBL.insertPlatformSync(platformSyncModel);
            }
        } catch (SQLException | IOException e) {
            new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(context, e);
        } finally {
            if (database != null) database.close();
        }
        return user_daily_goal_id;
    }

    /**
     * Performs the same insert as insertGoals, but queues no sync record and returns 0 whatever
     * the insert result.
     */
    public int insertGoalsBySync(DailyGoalModel dailyGoalModel) {
        SQLiteDatabase database = null;
        try {
            database = new SQLiteDataSource(context).openWritableDatabase();
            ContentValues contentValues = new ContentValues();
            contentValues.put("user_id", dailyGoalModel.getUser_id());
            contentValues.put("week_day", dailyGoalModel.getWeek_day());
            contentValues.put("units", dailyGoalModel.getUnits());
            contentValues.put("uuid", dailyGoalModel.getUuid());
            contentValues.put("created_date", PrileLixProperties.dateFormat.format(dailyGoalModel.getCreatedDate()));
            contentValues.put("updated_date", PrileLixProperties.dateFormat.format(dailyGoalModel.getUpdatedDate()));
            database.insert("user_daily_goal", null, contentValues);
        } catch (SQLException | IOException e) {
            new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(context, e);
        } finally {
            if (database != null) database.close();
        }
        return 0;
    }

    /**
     * Sets units and a fresh updated_date on every row for the week day. For example,
     * updateGoals(3, 2) sets each row with week_day 2 to 3 units, then queues the first such row's
     * id for sync and returns that id. Returns 0 when no row matched.
     */
    public int updateGoals(int units, int weekDay) {
        SQLiteDatabase database = null;
        int user_daily_goal_id = 0;
        try {
            database = new SQLiteDataSource(context).openWritableDatabase();
            ContentValues contentValues = new ContentValues();
            contentValues.put("units", units);
            contentValues.put("updated_date", PrileLixProperties.dateFormat.format(new Date()));
            String user_daily_goal = "user_daily_goal";
            String whereClause = "week_day =?";
            // update returns the number of rows changed, so 0 means this week day has no row.
            long count = database.update(user_daily_goal, contentValues, whereClause, new String[]{weekDay + ""});
            if (count > 0) {
                user_daily_goal_id = getRowIDByWeekDay(weekDay);
                PlatformSyncModel platformSyncModel = new PlatformSyncModel("user_daily_goal", user_daily_goal_id, 1, new Date(), 33, CurrentStatus.generateUuid(context));
                PlatformSyncBL platformSyncBL = new PlatformSyncBL(context);
                platformSyncBL.insertPlatformSync(platformSyncModel);
            }
        } catch (SQLException | IOException e) {
            new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(context, e);
        } finally {
            if (database != null) database.close();
        }
        return user_daily_goal_id;
    }

    /**
     * Performs the same update as updateGoals, but accepts fractional units, queues nothing and
     * always returns 0. updated_date is set to the device's current time, not to a time taken from
     * the synced data.
     */
    public int updateGoalsBySync(float units, int weekDay) {
        SQLiteDatabase database = null;
        try {
            database = new SQLiteDataSource(context).openWritableDatabase();
            ContentValues contentValues = new ContentValues();
            contentValues.put("units", units);
            contentValues.put("updated_date", PrileLixProperties.dateFormat.format(new Date()));
            String user_daily_goal = "user_daily_goal";
            String whereClause = "week_day =?";
            database.update(user_daily_goal, contentValues, whereClause, new String[]{weekDay + ""});

        } catch (SQLException | IOException e) {
            new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(context, e);
        } finally {
            if (database != null) database.close();
        }
        return 0;
    }


}
