/*
 * Stores and reads alcohol diary rows in the alcodiary_details SQLite table; each row holds a
 * type, a record_uuid, a dateTime text and a user_id. Every public method opens its own database
 * through SQLiteDataSource, runs one insert, delete or query, then closes the cursor and database
 * in finally, so no connection is shared between calls. SQLException and IOException are reported
 * through GoogleAnalyticsTracking and become a fallback return value instead of being thrown.
 * Dates are written and compared as text in PrileLixProperties.dateFormat, so the range and
 * neighbour queries depend on that text sorting in time order.
 */
package com.milario.prilelix.pam.bl;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.milario.prilelix.common.PrileLixProperties;
import com.milario.prilelix.database.SQLiteDataSource;
import com.milario.prilelix.pam.model.AlcoDiaryDetailsModel;
import com.milario.prilelix.utilities.GoogleAnalyticsTracking;

import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class AlcoDiaryBL {

    /**
     * Used both to open the database on each call and to report caught exceptions.
     */
    private final Context context;

    public AlcoDiaryBL(Context context) {
        this.context = context;
    }

    /**
     * Maps the cursor's current row to a model, so the cursor must already be positioned on a row.
     * Throws ParseException when the stored dateTime text does not match
     * PrileLixProperties.dateFormat.
     */
    private AlcoDiaryDetailsModel getAlcoDiaryDetailsModel(Cursor cursor) throws ParseException {
        AlcoDiaryDetailsModel alcoDiaryDetailsModel = new AlcoDiaryDetailsModel();
        alcoDiaryDetailsModel.setAlcodiaryId(cursor.getInt(cursor.getColumnIndex("alcodiaryId")));
        alcoDiaryDetailsModel.setType(cursor.getInt(cursor.getColumnIndex("type")));
        alcoDiaryDetailsModel.setRecord_uuid(cursor.getString(cursor.getColumnIndex("record_uuid")));
        alcoDiaryDetailsModel.setDateTime(PrileLixProperties.dateFormat.parse(cursor.getString(cursor.getColumnIndex("dateTime"))));
        alcoDiaryDetailsModel.setUser_id(cursor.getInt(cursor.getColumnIndex("user_id")));
        return alcoDiaryDetailsModel;
    }

    /**
     * Callers get 0 in every case, whether the insert worked or failed, because the row id that
     * insert returns is discarded. alcodiaryId is not put, so the database fills it in.
     */
    public int addAlcoDiaryDetails(AlcoDiaryDetailsModel alcoDiaryDetailsModel) {
        SQLiteDatabase db = null;
        try {
            db = new SQLiteDataSource(context).openWritableDatabase();
            ContentValues cv = new ContentValues();
            cv.put("type", alcoDiaryDetailsModel.getType());
            cv.put("record_uuid", alcoDiaryDetailsModel.getRecord_uuid());
            // Formatting with the same shared dateFormat used by the range queries keeps stored
            // text comparable with their bound strings.
            cv.put("dateTime", PrileLixProperties.dateFormat.format(alcoDiaryDetailsModel.getDateTime()));
            cv.put("user_id", alcoDiaryDetailsModel.getUser_id());
            db.insert("alcodiary_details", null, cv);
        } catch (SQLException | IOException e) {
            new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(context, e);
        } finally {
            // db stays null when opening throws, so the check stops close from running on nothing.
            if (db != null) db.close();
        }
        return 0;
    }

    /**
     * Returns how many rows delete removed: 0 when no row has that uuid, more than 1 if the uuid
     * is repeated, and -1 only when opening or deleting throws.
     */
    public int deleteAlcoDiaryRow(String record_uuid) {
        SQLiteDatabase db = null;
        try {
            db = new SQLiteDataSource(context).openWritableDatabase();
            // Returning from inside try still runs finally, so the database is closed before the
            // count reaches the caller.
            return db.delete("alcodiary_details", "record_uuid=?", new String[]{record_uuid});
        } catch (SQLException | IOException e) {
            new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(context, e);
        } finally {
            if (db != null) db.close();
        }
        return -1;
    }

    /**
     * Returns the first matching row as a model, or null when no row matches, when its dateTime
     * fails to parse, or when the database throws.
     */
    public AlcoDiaryDetailsModel getAlcoDiaryById(int alcodiaryId) {
        SQLiteDatabase db = null;
        Cursor cursor = null;
        AlcoDiaryDetailsModel alcoDiaryDetailsModel = null;
        try {
            db = new SQLiteDataSource(context).openReadableDatabase();
            cursor = db.query("alcodiary_details", null, "alcodiaryId=?", new String[]{alcodiaryId + ""}, null, null, null);
            // moveToFirst is false on an empty result, so the model stays null.
            if (cursor != null && cursor.moveToFirst()) {
                try {
                    alcoDiaryDetailsModel = getAlcoDiaryDetailsModel(cursor);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        } catch (SQLException | IOException e) {
            new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(context, e);
        } finally {
            if (cursor != null) cursor.close();
            if (db != null) db.close();
        }
        return alcoDiaryDetailsModel;
    }

    /**
     * Returns the alcodiaryId of the first row with this uuid. It also returns 0 when nothing
     * matches or on error, so 0 cannot tell those cases apart.
     */
    public int getAlcoDiaryRowIDByUuid(String record_uuid) {
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = new SQLiteDataSource(context).openReadableDatabase();
            cursor = db.query("alcodiary_details", null, "record_uuid=?", new String[]{record_uuid}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getInt(cursor.getColumnIndex("alcodiaryId"));
            }
        } catch (SQLException | IOException e) {
            new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(context, e);
        } finally {
            if (cursor != null) cursor.close();
            if (db != null) db.close();
        }
        return 0;
    }

    /**
     * Widens the range to whole days in the default time zone. For example, from the 5th at 14:30
     * to the 7th at 09:00 becomes the 5th at 00:00:00.000 to the 7th at 23:59:59.999. Rows come
     * back newest first. A ParseException from mapping any row leaves this method and discards the
     * rows already read, while finally still closes the cursor and database.
     */
    public List<AlcoDiaryDetailsModel> getDiaryByDateRange(int UserId, Date fromDate, Date toDate) throws ParseException {
        List<AlcoDiaryDetailsModel> modelList = new ArrayList<>();

        Calendar startDateTime = Calendar.getInstance();
        startDateTime.setTime(fromDate);
        startDateTime.set(Calendar.HOUR_OF_DAY, 0);
        startDateTime.set(Calendar.MINUTE, 0);
        startDateTime.set(Calendar.SECOND, 0);
        startDateTime.set(Calendar.MILLISECOND, 0);
        Calendar endDateTime = Calendar.getInstance();
        endDateTime.setTime(toDate);
        endDateTime.set(Calendar.HOUR_OF_DAY, 23);
        endDateTime.set(Calendar.MINUTE, 59);
        endDateTime.set(Calendar.SECOND, 59);
        endDateTime.set(Calendar.MILLISECOND, 999);

        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = new SQLiteDataSource(context).openWritableDatabase();
            // Both bounds and the user id are bound as strings, so SQLite compares dateTime as
            // text against the formatted bounds.
            cursor = db.query("alcodiary_details", null, "dateTime>=? AND dateTime<? AND user_id=?", new String[]{PrileLixProperties.dateFormat.format(startDateTime.getTime()), PrileLixProperties.dateFormat.format(endDateTime.getTime()), UserId + ""}, null, null, "dateTime DESC");
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    AlcoDiaryDetailsModel alcoDiaryDetailsModel = new AlcoDiaryDetailsModel();
                    alcoDiaryDetailsModel = getAlcoDiaryDetailsModel(cursor);
                    modelList.add(alcoDiaryDetailsModel);
                } while (cursor.moveToNext());
            }
        } catch (SQLException | IOException e) {
            new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(context, e);
        } finally {
            if (cursor != null) cursor.close();
            if (db != null) db.close();
        }

        return modelList;
    }

    /**
     * Uses the same whole-day widening as getDiaryByDateRange but stops at the first qualifying
     * row instead of mapping rows. Rows whose type is neither 1 nor 2 never make the result true.
     */
    public boolean getDiaryByDateRangeAvailable(int UserId, Date startDate, Date endDate) {
        Calendar startDateTime = Calendar.getInstance();
        startDateTime.setTime(startDate);
        startDateTime.set(Calendar.HOUR_OF_DAY, 0);
        startDateTime.set(Calendar.MINUTE, 0);
        startDateTime.set(Calendar.SECOND, 0);
        startDateTime.set(Calendar.MILLISECOND, 0);
        Calendar endDateTime = Calendar.getInstance();
        endDateTime.setTime(endDate);
        endDateTime.set(Calendar.HOUR_OF_DAY, 23);
        endDateTime.set(Calendar.MINUTE, 59);
        endDateTime.set(Calendar.SECOND, 59);
        endDateTime.set(Calendar.MILLISECOND, 999);
        boolean availability = false;

        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = new SQLiteDataSource(context).openWritableDatabase();
            cursor = db.query("alcodiary_details", null, "dateTime>=? AND dateTime<? AND user_id=?", new String[]{PrileLixProperties.dateFormat.format(startDateTime.getTime()), PrileLixProperties.dateFormat.format(endDateTime.getTime()), UserId + ""}, null, null, "dateTime DESC");
            if (cursor != null && cursor.moveToFirst()) {
                // Type 2 entries always count; type 1 entries only when the linked consumption is not archived
                do {
                    int type = cursor.getInt(cursor.getColumnIndex("type"));
                    if (type == 2) {
                        availability = true;
                        break;
                    } else if (cursor.getInt(cursor.getColumnIndex("type")) == 1) {
                        String recordUUID = cursor.getString(cursor.getColumnIndex("record_uuid"));
                        // An archive value of 0 counts as a live entry. Any other value skips this
                        // row and the loop moves to the next one. Each type 1 row costs a separate
                        // lookup through UserAlcoholConsumptionBL while this cursor is still open.
                        if (new UserAlcoholConsumptionBL(context).getConsumptionByUuid(recordUUID).getArchive() == 0) {
                            availability = true;
                            break;
                        }
                    }
                } while (cursor.moveToNext());
            }
        } catch (SQLException | IOException e) {
            new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(context, e);
        } finally {
            if (cursor != null) cursor.close();
            if (db != null) db.close();
        }

        return availability;
    }

    /**
     * Moves the given moment to 23:59:59.999 of its day and asks for the smallest dateTime
     * strictly after that for this user. Entries on the same day are therefore skipped. For
     * example, given the 5th at 10:00 with entries on the 5th and the 8th, the 8th's dateTime is
     * returned. Returns null when there is no later entry or on any error.
     */
    public Date getNextDate(Date dateTime, int userId) {
        Calendar calDateTime = Calendar.getInstance();
        calDateTime.setTime(dateTime);
        calDateTime.set(Calendar.HOUR_OF_DAY, 23);
        calDateTime.set(Calendar.MINUTE, 59);
        calDateTime.set(Calendar.SECOND, 59);
        calDateTime.set(Calendar.MILLISECOND, 999);
        Date nextDate = null;

        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = new SQLiteDataSource(context).openWritableDatabase();
            // The bound and userId are joined into the SQL text, not bound as arguments. userId is
            // an int, and the bound is produced by dateFormat.
            cursor = db.rawQuery("select MIN(dateTime) from alcodiary_details where dateTime > '" + PrileLixProperties.dateFormat.format(calDateTime.getTime()) + "' and user_id = " + userId, null);
            if (cursor != null && cursor.moveToFirst()) {
                try {
                    // MIN over no matching rows still yields one row whose value is NULL, so
                    // moveToFirst alone cannot show that there is no later entry.
                    if (cursor.getString(0) != null) {
                        nextDate = PrileLixProperties.dateFormat.parse(cursor.getString(0));
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        } catch (SQLException | IOException e) {
            new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(context, e);
        } finally {
            if (cursor != null) cursor.close();
            if (db != null) db.close();
        }

        return nextDate;
    }

    /**
     * Mirrors getNextDate: the given day is cut back to 00:00:00.000, and MAX takes the latest
     * dateTime strictly before it. Entries earlier on the same day are excluded, and null means
     * there is no earlier entry or an error occurred.
     */
    public Date getPreviousDate(Date dateTime, int userId) {
        Calendar calDateTime = Calendar.getInstance();
        calDateTime.setTime(dateTime);
        calDateTime.set(Calendar.HOUR_OF_DAY, 0);
        calDateTime.set(Calendar.MINUTE, 0);
        calDateTime.set(Calendar.SECOND, 0);
        calDateTime.set(Calendar.MILLISECOND, 0);
        Date prevDate = null;

        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = new SQLiteDataSource(context).openWritableDatabase();
            cursor = db.rawQuery("select MAX(dateTime) from alcodiary_details where dateTime < '" + PrileLixProperties.dateFormat.format(calDateTime.getTime()) + "' and user_id = " + userId, null);
            if (cursor != null && cursor.moveToFirst()) {
                try {
                    // As in getNextDate, an empty match comes back as a single NULL value, not as
                    // an empty cursor.
                    if (cursor.getString(0) != null) {
                        prevDate = PrileLixProperties.dateFormat.parse(cursor.getString(0));
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        } catch (SQLException | IOException e) {
            new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(context, e);
        } finally {
            if (cursor != null) cursor.close();
            if (db != null) db.close();
        }

        return prevDate;
    }

}
