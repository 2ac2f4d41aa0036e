/*
 * Reads and writes rows of the bac_history table in SQLite, turning each row into a
 * BACHistoryModel through getBACHistoryModel and turning models back into rows through
 * ContentValues. Every public method opens its own database connection from SQLiteDataSource and
 * closes it in a finally block, so no connection is shared between calls. Local inserts and
 * updates also queue a platform sync record for the affected row id, which is found by a follow-up
 * uuid lookup; insertBACHistoryBySync stores a row without queuing one. Database and IO failures
 * are reported to GoogleAnalyticsTracking and end as the method's default result instead of an
 * exception.
 */
package com.milario.prilelix.pam.bl;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.milario.prilelix.common.PrileLixProperties;
import com.milario.prilelix.database.SQLiteDataSource;
import com.milario.prilelix.pam.model.BACHistoryModel;
import com.milario.prilelix.utilities.GoogleAnalyticsTracking;
import com.milario.prilelix.utilities.functions.CurrentStatus;
import com.milario.prilelix.webservice.bl.PlatformSyncBL;
import com.milario.prilelix.webservice.model.PlatformSyncModel;

import java.io.IOException;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;

public class BACHistoryBL {

    /**
     * Used to open each database connection and to report failures, and held for the whole
     * lifetime of the object.
     */
    private final Context context;

    public BACHistoryBL(Context context) {
        this.context = context;
    }

    /**
     * Copies the cursor's current row into a new model, so the caller must have moved the cursor
     * onto a row first. created and updated are stored as text and parsed with the shared date
     * format; text that the format cannot read throws ParseException, which every caller here
     * catches and turns into a null result.
     */
    private BACHistoryModel getBACHistoryModel(Cursor cursor) throws ParseException {
        BACHistoryModel bacHistoryModel = new BACHistoryModel();

        bacHistoryModel.setBac_history_id(cursor.getInt(cursor
                .getColumnIndex("bac_history_id")));

        bacHistoryModel.setUser_id(cursor.getInt(cursor
                .getColumnIndex("user_id")));

        bacHistoryModel.setLast_bac(cursor.getFloat(cursor
                .getColumnIndex("last_bac")));

        bacHistoryModel.setHighest_bac(cursor.getFloat(cursor
                .getColumnIndex("highest_bac")));

        bacHistoryModel.setBac_src(cursor.getInt(cursor
                .getColumnIndex("bac_src")));

        bacHistoryModel.setUuid(cursor.getString(cursor
                .getColumnIndex("uuid")));

        bacHistoryModel.setCreated(PrileLixProperties.dateFormat.parse(cursor.getString(cursor
                .getColumnIndex("created"))));

        bacHistoryModel.setUpdated(PrileLixProperties.dateFormat.parse(cursor.getString(cursor
                .getColumnIndex("updated"))));

        return bacHistoryModel;
    }

    /**
     * Method to get current BAC model from db by date
     *
     * @param date       Date for get model from db
     * @param bacSrc     BAC source the row must have
     * @param dBACountry User id the BAC history belongs to
     * @return bacHistoryModel or null
     */
    public BACHistoryModel getBACModelByDateAndSrc(Date date, int bacSrc, int dBACountry) {
        // dBACountry is matched against user_id. bacSrc is matched against bac_src.
        BACHistoryModel bacHistory = null;
        Cursor cursor = null;
        SQLiteDatabase sqLiteDatabase = null;
        // The bounds cover the whole calendar day of date in the device's default time zone. For
        // example, a time of 15:30 gives 00:00:00.000 as the lower bound and 23:59:59.999 of the
        // same day as the upper bound.
        Calendar cStart = Calendar.getInstance();
        cStart.setTime(date);
        cStart.set(Calendar.HOUR_OF_DAY, 00);
        cStart.set(Calendar.MINUTE, 0);
        cStart.set(Calendar.SECOND, 0);
        cStart.set(Calendar.MILLISECOND, 0);
        Calendar cEnd = Calendar.getInstance();
        cEnd.setTime(date);
        cEnd.set(Calendar.HOUR_OF_DAY, 23);
        cEnd.set(Calendar.MINUTE, 59);
        cEnd.set(Calendar.SECOND, 59);
        cEnd.set(Calendar.MILLISECOND, 999);
        try {
            sqLiteDatabase = new SQLiteDataSource(context).openWritableDatabase();
            // The dates are compared as formatted text, so both bounds go through the same
            // dateFormat that is used when the created column is written.
            String sqlWhere = "created>=? AND created<? AND user_id=? AND bac_src=?";
            String[] args = new String[]{PrileLixProperties.dateFormat.format(cStart.getTime()), PrileLixProperties.dateFormat.format(cEnd.getTime()), "" + dBACountry, "" + bacSrc};
            cursor = sqLiteDatabase.query("bac_history", null, sqlWhere, args, null, null, null);
            // Only the first matching row is read. With several rows for the same day, user and
            // source, which one comes back is not fixed, because the query gives no order.
            if (cursor != null && cursor.moveToFirst()) {

                try {
                    bacHistory = getBACHistoryModel(cursor);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }

        } catch (SQLException | IOException ex) {
            new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(context, ex);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (sqLiteDatabase != null) {
                sqLiteDatabase.close();
            }
        }
        return bacHistory;
    }

    /**
     * Returns the row for this user and source with the latest updated text, or null when no row
     * exists, a date fails to parse, or the query fails. Ordering by updated DESC puts the newest
     * row first, provided the stored format sorts in time order.
     */
    public BACHistoryModel getLastBACModel(int user_id, int bac_src) {

        String orderBy = "updated DESC";
        BACHistoryModel bacHistory = null;
        Cursor cursor = null;
        SQLiteDatabase sqLiteDatabase = null;

        try {
            sqLiteDatabase = new SQLiteDataSource(context).openWritableDatabase();
            String sqlWhere = "user_id=? and bac_src =?";
            cursor = sqLiteDatabase.query("bac_history", null, sqlWhere, new String[]{"" + user_id, "" + bac_src}, null, null, orderBy);

            if (cursor != null && cursor.moveToFirst()) {
                try {
                    bacHistory = getBACHistoryModel(cursor);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        } catch (SQLException | IOException ex) {
            new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(context, ex);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (sqLiteDatabase != null) {
                sqLiteDatabase.close();
            }
        }
        return bacHistory;
    }

    /**
     * Method to get ROW ID of BACHistory Model in DB by UUID code
     *
     * @param sendUUID UUID String for get ROW ID
     * @return Returning ROW ID of BACHistory Model  in DB
     */
    public int getRowIDByUuid(String sendUUID) {
        // The result stays 0 when no row has the uuid or the lookup fails, so callers cannot tell
        // a miss from an error. With duplicate uuids, the first row the query returns wins.
        int row_id = 0;
        Cursor cursor = null;
        SQLiteDatabase sqLiteDatabase = null;
        try {
            sqLiteDatabase = new SQLiteDataSource(context).openReadableDatabase();
            String selection = "uuid=?";
            String[] selectionArgs = new String[]{sendUUID};
            String orderBy = null;

            cursor = sqLiteDatabase.query("bac_history", null, selection, selectionArgs, null, null, orderBy);

            if (cursor != null && cursor.moveToFirst()) {
                row_id = cursor.getInt(cursor.getColumnIndex("bac_history_id"));
            }
        } catch (SQLException | IOException ex) {
            new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(context, ex);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (sqLiteDatabase != null) {
                sqLiteDatabase.close();
            }
        }
        return row_id;
    }

    /**
     * Inserts a new row from the model and, on success, returns its bac_history_id. It returns 0
     * when the insert fails or throws.
     */
    public int insertBACHistory(BACHistoryModel bacHistoryModel) {
        int insertID = 0;
        SQLiteDatabase sqLiteDatabase = null;
        try {
            sqLiteDatabase = new SQLiteDataSource(context).openWritableDatabase();

            ContentValues contentValues = new ContentValues();
            contentValues.put("last_bac", bacHistoryModel.getLast_bac());
            contentValues.put("highest_bac", bacHistoryModel.getHighest_bac());
            contentValues.put("created", PrileLixProperties.dateFormat.format(bacHistoryModel.getCreated()));
            contentValues.put("updated", PrileLixProperties.dateFormat.format(bacHistoryModel.getUpdated()));
            contentValues.put("bac_src", bacHistoryModel.getBac_src());
            contentValues.put("uuid", bacHistoryModel.getUuid());
            contentValues.put("user_id", bacHistoryModel.getUser_id());

            // SQLiteDatabase.insert returns the new row id, or -1 on error, so a positive result
            // means the row was stored.
            long result = sqLiteDatabase.insert("bac_history", null, contentValues);
            if (result > 0) {
                // The id is read back by uuid through getRowIDByUuid, which opens a second
                // connection of its own while this one is still open.
                insertID = getRowIDByUuid(bacHistoryModel.getUuid());
                PlatformSyncBL platformSyncBL = new PlatformSyncBL(context);
                int platformSyncType = 1;
                // Queues a sync entry naming the table and the new row id, with sync type 1, the
                // current time, the code 14 and a fresh uuid from CurrentStatus.
                PlatformSyncModel platformSyncModel = new PlatformSyncModel("bac_history", insertID, platformSyncType, new Date(), 14, CurrentStatus.generateUuid(context));
                platformSyncBL.insertPlatformSync(platformSyncModel);
            }
        } catch (SQLException | IOException ex) {
            new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(context, ex);
        } finally {
            if (sqLiteDatabase != null) {
                sqLiteDatabase.close();
            }
        }
        return insertID;
    }

    /**
     * Stores a row with the same columns as insertBACHistory but queues no platform sync entry. It
     * returns 0 whether or not the insert succeeds.
     */
    public int insertBACHistoryBySync(BACHistoryModel bacHistoryModel) {
        SQLiteDatabase sqLiteDatabase = null;
        try {
            sqLiteDatabase = new SQLiteDataSource(context).openWritableDatabase();

            ContentValues contentValues = new ContentValues();
            contentValues.put("last_bac", bacHistoryModel.getLast_bac());
            contentValues.put("highest_bac", bacHistoryModel.getHighest_bac());
            contentValues.put("created", PrileLixProperties.dateFormat.format(bacHistoryModel.getCreated()));
            contentValues.put("updated", PrileLixProperties.dateFormat.format(bacHistoryModel.getUpdated()));
            contentValues.put("bac_src", bacHistoryModel.getBac_src());
            contentValues.put("uuid", bacHistoryModel.getUuid());
            contentValues.put("user_id", bacHistoryModel.getUser_id());

            sqLiteDatabase.insert("bac_history", null, contentValues);
        } catch (SQLException | IOException ex) {
            new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(context, ex);
        } finally {
            if (sqLiteDatabase != null) {
                sqLiteDatabase.close();
            }
        }
        return 0;
    }

    /**
     * Updates the row that matches both the model's user_id and its uuid, and returns that row's
     * bac_history_id, or 0 when no row matched or the update failed. created, bac_src and user_id
     * are never changed here.
     */
    public int updateBACHistory(BACHistoryModel bacHistoryModel) {
        SQLiteDatabase sqLiteDatabase = null;
        int idFromUUID=0;
        try {
            sqLiteDatabase = new SQLiteDataSource(context).openWritableDatabase();

            ContentValues contentValues = new ContentValues();

            contentValues.put("last_bac", bacHistoryModel.getLast_bac());
            // highest_bac is written only when it is above 0, so a model carrying 0 or less keeps
            // the stored peak; last_bac and updated are always overwritten.
            if (bacHistoryModel.getHighest_bac() > 0) {
                contentValues.put("highest_bac", bacHistoryModel.getHighest_bac());
            }
            contentValues.put("updated", PrileLixProperties.dateFormat.format(bacHistoryModel.getUpdated()));

            String where = "user_id =? and uuid=?";
            String[] args = new String[]{"" + bacHistoryModel.getUser_id(), bacHistoryModel.getUuid()};

            long result = sqLiteDatabase.update("bac_history", contentValues, where, args);
            // update returns the number of rows changed, so a sync entry is queued for the row's
            // id only when at least one row matched.
            if (result > 0) {
                idFromUUID=getRowIDByUuid(bacHistoryModel.getUuid());

                PlatformSyncBL platformSyncBL = new PlatformSyncBL(context);
                int platformSyncType = 1;
                PlatformSyncModel platformSyncModel = new PlatformSyncModel("bac_history", idFromUUID, platformSyncType, new Date(), 14, CurrentStatus.generateUuid(context));
                platformSyncBL.insertPlatformSync(platformSyncModel);
            }
        } catch (SQLException | IOException ex) {
            new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(context, ex);
        } finally {
            if (sqLiteDatabase != null) {
                sqLiteDatabase.close();
            }
        }
        return idFromUUID;
    }
}
