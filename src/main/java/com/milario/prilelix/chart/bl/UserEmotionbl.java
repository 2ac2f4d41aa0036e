/*
 * Reads and writes rows of the user_emotion SQLite table for one Android Context, turning cursor
 * rows into UserEmotionModel or FeedModel objects. Each method opens its own database through
 * SQLiteDataSource, runs one query, insert or update, and closes the cursor and database in
 * finally, so no connection is shared between calls. The date-window lookups format their bounds
 * from DateFunctions with PrileLixProperties.dateFormat, compare them against the created or
 * forDate text stored by the insert methods, and keep only rows whose archived value is "0".
 * insertUserEmotion, updateUserEmotion and updateUserEmotionArchived also queue a
 * PlatformSyncModel through PlatformSyncBL when they touch a row, while the BySync methods write
 * without queueing. SQLException and IOException are reported through GoogleAnalyticsTracking, and
 * the method then returns its starting value: 0, null or an empty list.
 */
package com.milario.prilelix.chart.bl;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.milario.prilelix.chart.model.UserEmotionModel;
import com.milario.prilelix.common.PrileLixProperties;
import com.milario.prilelix.database.SQLiteDataSource;
import com.milario.prilelix.feed.model.FeedModel;
import com.milario.prilelix.utilities.DateFunctions;
import com.milario.prilelix.utilities.GoogleAnalyticsTracking;
import com.milario.prilelix.utilities.functions.CurrentStatus;
import com.milario.prilelix.webservice.bl.PlatformSyncBL;
import com.milario.prilelix.webservice.model.PlatformSyncModel;

import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Keeps no state besides the Context, and every method opens and closes its own database, so no
 * call depends on an earlier one.
 */
public class UserEmotionbl {
    /**
     * Used to build each SQLiteDataSource and PlatformSyncBL, to generate sync uuids, and to
     * report caught exceptions.
     */
    Context context;

    public UserEmotionbl(Context context) {
        this.context = context;
    }

    /**
     * Builds a feed entry from the row the cursor is already on; the cursor must include
     * user_emotion_id, type, mood_category and created. A created value that dateFormat cannot
     * parse throws ParseException, and the caller decides what to do with it.
     */
    private FeedModel getFeedModel(Cursor cursor) throws ParseException {
        FeedModel feedModel = new FeedModel();
        // Every model built here gets feed table id 4, whichever user_emotion row it came from.
        feedModel.setFeedTableId(4);
        feedModel.setRowId(cursor.getInt(cursor.getColumnIndex("user_emotion_id")));
        feedModel.setEmotionType(cursor.getInt(cursor.getColumnIndex("type")));
        feedModel.setEmotionSubCategory(cursor.getInt(cursor.getColumnIndex("mood_category")));
        // The created text is parsed with the shared dateFormat and then passed through
        // get11Hours1SecOfDate, so the feed holds that adjusted date rather than the stored
        // timestamp.
        feedModel.setCreatedDate(new DateFunctions().get11Hours1SecOfDate(PrileLixProperties.dateFormat.parse(cursor.getString(cursor.getColumnIndex("created")))));
        return feedModel;
    }

    /**
     * Copies every column of the current row into a new model, looking each column up by name, so
     * the cursor must have been queried with all of them; the callers here pass a null projection
     * for that reason.
     */
    public UserEmotionModel cursorToUserEmotionModel(Cursor cursor) {
        UserEmotionModel userEmotionModel = new UserEmotionModel();
        userEmotionModel.setUser_emotion_id(cursor.getInt(cursor.getColumnIndex("user_emotion_id")));
        userEmotionModel.setUser_id(cursor.getInt(cursor.getColumnIndex("user_id")));
        userEmotionModel.setType(cursor.getInt(cursor.getColumnIndex("type")));
        userEmotionModel.setMood_category(cursor.getInt(cursor.getColumnIndex("mood_category")));
        userEmotionModel.setUuid(cursor.getString(cursor.getColumnIndex("uuid")));
        userEmotionModel.setArchived(cursor.getInt(cursor.getColumnIndex("archived")));
        // Both dates share one try block, so if created fails to parse, forDate is never set
        // either, yet the model is still returned with its other fields filled.
        try {
            userEmotionModel.setCreated(PrileLixProperties.dateFormat
                    .parse(cursor.getString(cursor.getColumnIndex("created"))));
            userEmotionModel.setForDate(PrileLixProperties.dateFormat
                    .parse(cursor.getString(cursor.getColumnIndex("forDate"))));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return userEmotionModel;
    }

    /**
     * Returns the newest non-archived row of this user and type whose created falls in the window
     * built from createdDate. It returns null when nothing matches, when the created text fails to
     * parse, or on a database error.
     */
    public FeedModel getEmotionCreatedDateAndType(Date createdDate, int userId, int emotionType) {
        FeedModel feedModel = null;
        Cursor cursor = null;
        SQLiteDatabase database = null;
        try {
            database = new SQLiteDataSource(context).openWritableDatabase();
            // The lower bound is inclusive and the upper one exclusive, and the int arguments are
            // appended to "" because selectionArgs must be strings. With created DESC, if one day
            // holds rows created at 09:00 and 18:00, the 18:00 row is read.
            cursor = database.query(
                    "user_emotion",
                    null,
                    "created >=? AND created <? AND user_id =? AND type =? and archived =? ",
                    new String[]{PrileLixProperties.dateFormat.format(new DateFunctions().getBeginningOfDate(createdDate)),
                            PrileLixProperties.dateFormat.format(new DateFunctions().getEndOfDate(createdDate)),
                            userId + "", emotionType + "", "0"},
                    null,
                    null,
                    "created DESC"
            );
            if (cursor != null && cursor.moveToFirst()) {
                try {
                    feedModel = getFeedModel(cursor);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        } catch (SQLException e) {
            new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(context, e);
        } catch (IOException e) {
            new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(context, e);
        } finally {
            if (cursor != null) cursor.close();
            if (database != null) database.close();
        }
        return feedModel;
    }

    /**
     * Returns the user_emotion_id of the first row with this uuid, or 0 when none matches or an
     * error is caught. Archived rows are included, and with no ORDER BY the query does not decide
     * which row comes first if several share the uuid.
     */
    public int getEmotionRowIDByUuid(String uuid) {
        int rowId = 0;
        Cursor cursor = null;
        SQLiteDatabase database = null;
        try {
            database = new SQLiteDataSource(context).openReadableDatabase();
            cursor = database.query(
                    "user_emotion",
                    null,
                    "uuid=?",
                    new String[]{uuid},
                    null,
                    null,
                    null
            );
            if (cursor != null && cursor.moveToFirst()) {
                rowId = cursor.getInt(cursor.getColumnIndex("user_emotion_id"));
            }
        } catch (SQLException e) {
            new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(context, e);
        } catch (IOException e) {
            new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(context, e);
        } finally {
            if (cursor != null) cursor.close();
            if (database != null) database.close();
        }
        return rowId;
    }

    /**
     * Returns the mood_category of the newest matching row by created, or 0 when there is none, so
     * a caller cannot tell "no row" apart from a stored category of 0.
     */
    public int getUserEmotionCategoryCreatedDateAndType(Date createdDate, int userId, int emotionType) {
        int category = 0;
        Cursor cursor = null;
        SQLiteDatabase database = null;
        try {
            database = new SQLiteDataSource(context).openWritableDatabase();
            // Only mood_category is selected, so this cursor cannot be handed to
            // cursorToUserEmotionModel.
            cursor = database.query(
                    "user_emotion",
                    new String[]{"mood_category"},
                    "created >=? AND created <? AND user_id =? AND type =? and archived =? ",
                    new String[]{PrileLixProperties.dateFormat.format(new DateFunctions().getBeginningOfDate(createdDate)),
                            PrileLixProperties.dateFormat.format(new DateFunctions().getEndOfDate(createdDate)),
                            userId + "", emotionType + "", "0"},
                    null,
                    null,
                    "created DESC"
            );
            if (cursor != null && cursor.moveToFirst()) {
                // Only the first row is read, so the += runs once on the starting 0 and the result
                // equals that row's category; a stored 3 returns 3.
                category += cursor.getInt(cursor.getColumnIndex("mood_category"));
            }
        } catch (SQLException e) {
            new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(context, e);
        } catch (IOException e) {
            new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(context, e);
        } finally {
            if (cursor != null) cursor.close();
            if (database != null) database.close();
        }
        return category;
    }

    /**
     * Same lookup as getUserEmotionCategoryCreatedDateAndType, but the window is applied to
     * forDate and the row with the latest forDate wins.
     */
    public int getUserEmotionCategoryForDateAndType(Date forDate, int userId, int emotionType) {
        int category = 0;
        Cursor cursor = null;
        SQLiteDatabase database = null;
        try {
            database = new SQLiteDataSource(context).openWritableDatabase();
            cursor = database.query(
                    "user_emotion",
                    new String[]{"mood_category"},
                    "forDate >=? AND forDate <? AND user_id =? AND type =? and archived =? ",
                    new String[]{PrileLixProperties.dateFormat.format(new DateFunctions().getBeginningOfDate(forDate)),
                            PrileLixProperties.dateFormat.format(new DateFunctions().getEndOfDate(forDate)),
                            userId + "", emotionType + "", "0"},
                    null,
                    null,
                    "forDate DESC"
            );
            if (cursor != null && cursor.moveToFirst()) {
                category += cursor.getInt(cursor.getColumnIndex("mood_category"));
            }
        } catch (SQLException e) {
            new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(context, e);
        } catch (IOException e) {
            new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(context, e);
        } finally {
            if (cursor != null) cursor.close();
            if (database != null) database.close();
        }
        return category;
    }

    /**
     * Collects every non-archived row of this user created inside the window around createdDate,
     * newest first; on no rows or on an error the list comes back empty, never null.
     */
    public List<UserEmotionModel> getUserEmotionCreatedDate(Date createdDate, int userId) {
        List<UserEmotionModel> userEmotions = new ArrayList<UserEmotionModel>();
        Cursor cursor = null;
        SQLiteDatabase database = null;
        try {
            database = new SQLiteDataSource(context).openWritableDatabase();
            cursor = database.query(
                    "user_emotion",
                    null,
                    "created >=? AND created <? AND user_id =? and archived =? ",
                    new String[]{PrileLixProperties.dateFormat.format(new DateFunctions().getBeginningOfDate(createdDate)),
                            PrileLixProperties.dateFormat.format(new DateFunctions().getEndOfDate(createdDate)),
                            userId + "", "0"},
                    null,
                    null,
                    "created DESC"
            );
            if (cursor != null && cursor.moveToFirst()) {
                // moveToFirst has already placed the cursor on row one, so this do-while reads
                // each row exactly once before moveToNext returns false.
                do {
                    UserEmotionModel userEmotionModel = new UserEmotionModel();
                    userEmotionModel = cursorToUserEmotionModel(cursor);
                    userEmotions.add(userEmotionModel);
                } while (cursor.moveToNext());
            }
        } catch (SQLException e) {
            new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(context, e);
        } catch (IOException e) {
            new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(context, e);
        } finally {
            if (cursor != null) cursor.close();
            if (database != null) database.close();
        }
        return userEmotions;
    }

    /**
     * Runs the same filter and order as getEmotionCreatedDateAndType but returns the whole row as
     * a UserEmotionModel, or null when nothing matches.
     */
    public UserEmotionModel getUserEmotionCreatedDateAndType(Date createdDate, int userId, int emotionType) {
        UserEmotionModel userEmotionModel = null;
        Cursor cursor = null;
        SQLiteDatabase database = null;
        try {
            database = new SQLiteDataSource(context).openWritableDatabase();
            cursor = database.query(
                    "user_emotion",
                    null,
                    "created >=? AND created <? AND user_id =? AND type =? and archived =? ",
                    new String[]{PrileLixProperties.dateFormat.format(new DateFunctions().getBeginningOfDate(createdDate)),
                            PrileLixProperties.dateFormat.format(new DateFunctions().getEndOfDate(createdDate)),
                            userId + "", emotionType + "", "0"},
                    null,
                    null,
                    "created DESC"
            );
            if (cursor != null && cursor.moveToFirst()) {
                userEmotionModel = cursorToUserEmotionModel(cursor);
            }
        } catch (SQLException e) {
            new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(context, e);
        } catch (IOException e) {
            new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(context, e);
        } finally {
            if (cursor != null) cursor.close();
            if (database != null) database.close();
        }
        return userEmotionModel;
    }

    /**
     * Filters on the forDate window but sorts by created DESC, so the list follows creation time,
     * not forDate.
     */
    public List<UserEmotionModel> getUserEmotionForDate(Date forDate, int userId) {
        List<UserEmotionModel> userEmotions = new ArrayList<UserEmotionModel>();
        Cursor cursor = null;
        SQLiteDatabase database = null;
        try {
            database = new SQLiteDataSource(context).openWritableDatabase();
            cursor = database.query(
                    "user_emotion",
                    null,
                    "forDate >=? AND forDate <? AND user_id =? and archived =? ",
                    new String[]{PrileLixProperties.dateFormat.format(new DateFunctions().getBeginningOfDate(forDate)),
                            PrileLixProperties.dateFormat.format(new DateFunctions().getEndOfDate(forDate)),
                            userId + "", "0"},
                    null,
                    null,
                    "created DESC"
            );
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    UserEmotionModel userEmotionModel = new UserEmotionModel();
                    userEmotionModel = cursorToUserEmotionModel(cursor);
                    userEmotions.add(userEmotionModel);
                } while (cursor.moveToNext());
            }
        } catch (SQLException e) {
            new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(context, e);
        } catch (IOException e) {
            new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(context, e);
        } finally {
            if (cursor != null) cursor.close();
            if (database != null) database.close();
        }
        return userEmotions;
    }

    /**
     * No orderBy is given, so when several non-archived rows of this type share the forDate
     * window, the query does not fix which one is returned; null means no match or a caught error.
     */
    public UserEmotionModel getUserEmotionForDateAndType(Date forDate, int userId, int emotionType) {
        UserEmotionModel userEmotionModel = null;
        Cursor cursor = null;
        SQLiteDatabase database = null;
        try {
            database = new SQLiteDataSource(context).openWritableDatabase();
            cursor = database.query(
                    "user_emotion",
                    null,
                    "forDate >=? AND forDate <? AND user_id =? AND type =? and archived =? ",
                    new String[]{PrileLixProperties.dateFormat.format(new DateFunctions().getBeginningOfDate(forDate)),
                            PrileLixProperties.dateFormat.format(new DateFunctions().getEndOfDate(forDate)), userId + "",
                            emotionType + "", "0"},
                    null,
                    null,
                    null
            );
            if (cursor != null && cursor.moveToFirst()) {
                userEmotionModel = cursorToUserEmotionModel(cursor);
            }
        } catch (SQLException e) {
            new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(context, e);
        } catch (IOException e) {
            new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(context, e);
        } finally {
            if (cursor != null) cursor.close();
            if (database != null) database.close();
        }
        return userEmotionModel;
    }

    /**
     * Looks the row up by user_emotion_id. The loop keeps the last row the cursor yields, and the
     * result stays null when the id is absent.
     */
    public UserEmotionModel getUserEmotionToSync(int id) {
        UserEmotionModel userCurrentModel = null;
        Cursor cursor = null;
        SQLiteDatabase database = null;
        try {
            database = new SQLiteDataSource(context).openWritableDatabase();
            cursor = database.query("user_emotion",
                    null, "user_emotion_id = " + id,
                    null, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    userCurrentModel = cursorToUserEmotionModel(cursor);
                } while (cursor.moveToNext());
            }
        } catch (SQLException e) {
            new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(context, e);
        } catch (IOException e) {
            new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(context, e);
        } finally {
            if (cursor != null) cursor.close();
            if (database != null) database.close();
        }
        return userCurrentModel;
    }

    /**
     * Inserts a row from the model without an archived value, so the row takes that column's
     * default. Only when the insert returns a positive id is a PlatformSyncModel queued for it.
     */
    public int insertUserEmotion(UserEmotionModel userEmotionModel) {
        long rowId = 0;
        SQLiteDatabase database = null;
        try {
            database = new SQLiteDataSource(context).openWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("user_id", userEmotionModel.getUser_id());
            values.put("type", userEmotionModel.getType());
            values.put("mood_category", userEmotionModel.getMood_category());
            // Both dates are formatted with the same dateFormat the range queries use for their
            // bounds, and both must be non-null.
            values.put("created",
                    PrileLixProperties.dateFormat.format(userEmotionModel.getCreated()));
            values.put("forDate",
                    PrileLixProperties.dateFormat.format(userEmotionModel.getForDate()));
            values.put("uuid", userEmotionModel.getUuid());
            // SQLiteDatabase.insert returns -1 when the row is rejected, which the rowId > 0 check
            // below filters out.
            rowId = database.insert("user_emotion", null, values);
            // insert into platform sync table
            if (rowId > 0) {
                // The id for the sync record is read back by uuid through getEmotionRowIDByUuid,
                // which opens and closes a second database while this one is still open.
                int newRowId = getEmotionRowIDByUuid(userEmotionModel.getUuid());
                // Names the user_emotion table and passes 1, the current time, 15 and a fresh uuid
                // from CurrentStatus; the update methods pass 2 in the slot where this passes 1.
                PlatformSyncModel platformSyncModel = new PlatformSyncModel(
                        "user_emotion",
                        newRowId,
                        1,
                        new Date(),
                        15,
                        CurrentStatus.generateUuid(context));
                new PlatformSyncBL(context).insertPlatformSync(platformSyncModel);
            }
        } catch (SQLException e) {
            new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(context, e);
        } catch (IOException e) {
            new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(context, e);
        } finally {
            if (database != null) database.close();
        }
        // The long row id is narrowed to int; callers get the new id, -1 for a rejected insert, or
        // 0 when an exception was caught first.
        return (int) rowId;
    }

    /**
     * Inserts the model as given, including its archived value, and unlike insertUserEmotion adds
     * no PlatformSyncModel row.
     */
    public int insertUserEmotionBySync(UserEmotionModel userEmotionModel) {
        long rowId = 0;
        SQLiteDatabase database = null;
        try {
            database = new SQLiteDataSource(context).openWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("user_id", userEmotionModel.getUser_id());
            values.put("type", userEmotionModel.getType());
            values.put("mood_category", userEmotionModel.getMood_category());
            values.put("created",
                    PrileLixProperties.dateFormat.format(userEmotionModel.getCreated()));
            values.put("forDate",
                    PrileLixProperties.dateFormat.format(userEmotionModel.getForDate()));
            values.put("uuid", userEmotionModel.getUuid());
            values.put("archived", userEmotionModel.getArchived());
            rowId = database.insert("user_emotion", null, values);
        } catch (SQLException e) {
            new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(context, e);
        } catch (IOException e) {
            new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(context, e);
        } finally {
            if (database != null) database.close();
        }
        return (int) rowId;
    }

    /**
     * Changes only mood_category on the row with this id and returns the number of rows changed; a
     * PlatformSyncModel with 2 is queued only when that number is above 0.
     */
    public int updateUserEmotion(int user_emotion_id, int mood_category) {
        long rowsAffected = 0;
        SQLiteDatabase database = null;
        try {
            database = new SQLiteDataSource(context).openWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("mood_category", mood_category);
            rowsAffected = database.update("user_emotion",
                    values,
                    "user_emotion_id=?",
                    new String[]{user_emotion_id + ""});
            // insert into platform sync table
            if (rowsAffected > 0) {
                PlatformSyncModel platformSyncModel = new PlatformSyncModel(
                        "user_emotion",
                        user_emotion_id,
                        2,
                        new Date(),
                        15,
                        CurrentStatus.generateUuid(context));
                new PlatformSyncBL(context).insertPlatformSync(platformSyncModel);
            }
        } catch (SQLException e) {
            new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(context, e);
        } catch (IOException e) {
            new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(context, e);
        } finally {
            if (database != null) database.close();
        }
        return (int) rowsAffected;
    }

    /**
     * Sets archived to "1" on every row whose uuid matches, which removes those rows from all the
     * date-window queries above, since they require archived = "0".
     */
    public int updateUserEmotionArchived(UserEmotionModel userEmotionModel) {
        int rowsAffected = 0;
        SQLiteDatabase database = null;
        try {
            database = new SQLiteDataSource(context).openWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("archived", "1");
            rowsAffected = database.update("user_emotion",
                    values,
                    "uuid=? ",
                    new String[]{userEmotionModel.getUuid()});
            // insert into platform sync table
            if (rowsAffected > 0) {
                // The sync record takes user_emotion_id from the model instead of from the updated
                // row, so the caller must pass a model whose id and uuid belong to the same row.
                PlatformSyncModel platformSyncModel = new PlatformSyncModel(
                        "user_emotion",
                        userEmotionModel.getUser_emotion_id(),
                        2,
                        new Date(),
                        15,
                        CurrentStatus.generateUuid(context));
                new PlatformSyncBL(context).insertPlatformSync(platformSyncModel);
            }
        } catch (SQLException e) {
            new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(context, e);
        } catch (IOException e) {
            new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(context, e);
        } finally {
            if (database != null) database.close();
        }
        return rowsAffected;
    }

    /**
     * Overwrites mood_category and archived on the row with this id, adds no PlatformSyncModel
     * row, and returns the number of rows changed, which is 0 after a caught error.
     */
    public int updateUserEmotionBySync(int user_emotion_id, int mood_category, int archived) {
        long rowsAffected = 0;
        SQLiteDatabase database = null;
        try {
            database = new SQLiteDataSource(context).openWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("mood_category", mood_category);
            values.put("archived", archived);
            rowsAffected = database.update("user_emotion",
                    values,
                    "user_emotion_id=?",
                    new String[]{user_emotion_id + ""});
        } catch (SQLException e) {
            new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(context, e);
        } catch (IOException e) {
            new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(context, e);
        } finally {
            if (database != null) database.close();
        }
        return (int) rowsAffected;
    }
}
