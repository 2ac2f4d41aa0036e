package com.milario.prilelix.pam.bl;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.milario.prilelix.common.PrileLixProperties;
import com.milario.prilelix.database.SQLiteDataSource;
import com.milario.prilelix.pam.model.BACModel;
import com.milario.prilelix.utilities.GoogleAnalyticsTracking;
import com.milario.prilelix.utilities.functions.CurrentStatus;
import com.milario.prilelix.webservice.bl.PlatformSyncBL;
import com.milario.prilelix.webservice.model.PlatformSyncModel;

import java.io.IOException;
import java.text.ParseException;
import java.util.Date;

/**
 * Data access for the "bac" table: the BAC worked out for each logged drink (uac_uuid names the
 * drink). Every method opens its own database handle and closes it before returning. SQL and IO
 * failures are reported to analytics and never rethrown.
 */
public class BACBL {

    private final Context context;

    public BACBL(Context context) {
        this.context = context;
    }

    private BACModel getBACModel(Cursor cursor) throws ParseException {
        BACModel bacModel = new BACModel();
        bacModel.setBac_id(cursor.getInt(cursor.getColumnIndex("bac_id")));
        bacModel.setUser_id(cursor.getInt(cursor.getColumnIndex("user_id")));
        bacModel.setBac_value(cursor.getFloat(cursor.getColumnIndex("bac_value")));
        bacModel.setBac_src(cursor.getInt(cursor.getColumnIndex("bac_src")));
        bacModel.setUuid(cursor.getString(cursor.getColumnIndex("uuid")));
        bacModel.setUacUUID(cursor.getString(cursor.getColumnIndex("uac_uuid")));
        bacModel.setArchived(cursor.getInt(cursor.getColumnIndex("archived")));
        bacModel.setDoNotDisplay(cursor.getInt(cursor.getColumnIndex("doNotDisplay")));
        bacModel.setCreated_date(PrileLixProperties.dateFormat.parse(cursor.getString(cursor.getColumnIndex("created_date"))));
        return bacModel;
    }

    private ContentValues toContentValues(BACModel bacModel) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("user_id", bacModel.getUser_id());
        contentValues.put("bac_value", bacModel.getBac_value());
        contentValues.put("bac_src", bacModel.getBac_src());
        contentValues.put("created_date", PrileLixProperties.dateFormat.format(bacModel.getCreated_date()));
        contentValues.put("uuid", bacModel.getUuid());
        contentValues.put("uac_uuid", bacModel.getUacUUID());
        contentValues.put("archived", bacModel.getArchived());
        contentValues.put("doNotDisplay", bacModel.getDoNotDisplay());
        return contentValues;
    }

    /**
     * The row with this id, or null when there is none or it cannot be read.
     */
    public BACModel getBACModel(int bacId) {
        BACModel bacModel = null;
        Cursor cursor = null;
        SQLiteDatabase sqLiteDatabase = null;
        try {
            sqLiteDatabase = new SQLiteDataSource(context).openReadableDatabase();
            cursor = sqLiteDatabase.query("bac", null, "bac_id=?", new String[]{"" + bacId}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                bacModel = getBACModel(cursor);
            }
        } catch (SQLException | IOException | ParseException ex) {
            new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(context, ex);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (sqLiteDatabase != null) {
                sqLiteDatabase.close();
            }
        }
        return bacModel;
    }

    /**
     * The bac_id of the row with this uuid, or 0 when there is none.
     */
    public int getRowIDByUuid(String uuid) {
        int rowId = 0;
        Cursor cursor = null;
        SQLiteDatabase sqLiteDatabase = null;
        try {
            sqLiteDatabase = new SQLiteDataSource(context).openReadableDatabase();
            cursor = sqLiteDatabase.query("bac", new String[]{"bac_id"}, "uuid=?", new String[]{uuid}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                rowId = cursor.getInt(0);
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
        return rowId;
    }

    /**
     * Stores a BAC worked out on this device and queues it for the platform (job 26). Returns
     * the new bac_id, or 0 if nothing was stored.
     */
    public long insertBAC(BACModel bacModel) throws ParseException {
        long rowId = 0;
        SQLiteDatabase sqLiteDatabase = null;
        try {
            sqLiteDatabase = new SQLiteDataSource(context).openWritableDatabase();
            long result = sqLiteDatabase.insert("bac", null, toContentValues(bacModel));
            if (result > 0) {
                rowId = result;
                PlatformSyncModel platformSyncModel = new PlatformSyncModel("bac", rowId, 1, new Date(), 26, CurrentStatus.generateUuid(context));
                new PlatformSyncBL(context).insertPlatformSync(platformSyncModel);
            }
        } catch (SQLException | IOException ex) {
            new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(context, ex);
        } finally {
            if (sqLiteDatabase != null) {
                sqLiteDatabase.close();
            }
        }
        return rowId;
    }

    /**
     * Stores a BAC received from the platform; nothing is queued.
     */
    public long insertBACbySync(BACModel bacModel) {
        long rowId = 0;
        SQLiteDatabase sqLiteDatabase = null;
        try {
            sqLiteDatabase = new SQLiteDataSource(context).openWritableDatabase();
            rowId = sqLiteDatabase.insert("bac", null, toContentValues(bacModel));
        } catch (SQLException | IOException ex) {
            new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(context, ex);
        } finally {
            if (sqLiteDatabase != null) {
                sqLiteDatabase.close();
            }
        }
        return rowId;
    }

    /**
     * Overwrites the row with the same uuid by one received from the platform; nothing is
     * queued. Returns the number of rows changed.
     */
    public int updateBACbySync(BACModel bacModel) {
        int updated = 0;
        SQLiteDatabase sqLiteDatabase = null;
        try {
            sqLiteDatabase = new SQLiteDataSource(context).openWritableDatabase();
            updated = sqLiteDatabase.update("bac", toContentValues(bacModel), "uuid=?", new String[]{bacModel.getUuid()});
        } catch (SQLException | IOException ex) {
            new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(context, ex);
        } finally {
            if (sqLiteDatabase != null) {
                sqLiteDatabase.close();
            }
        }
        return updated;
    }

    /**
     * Archives the BAC rows of the drink with this uuid, when the drink is archived. Returns the
     * number of rows changed.
     */
    public int updateArchived(String uacUuid) {
        int updated = 0;
        SQLiteDatabase sqLiteDatabase = null;
        try {
            sqLiteDatabase = new SQLiteDataSource(context).openWritableDatabase();
            ContentValues contentValues = new ContentValues();
            contentValues.put("archived", 1);
            updated = sqLiteDatabase.update("bac", contentValues, "uac_uuid=?", new String[]{uacUuid});
        } catch (SQLException | IOException ex) {
            new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(context, ex);
        } finally {
            if (sqLiteDatabase != null) {
                sqLiteDatabase.close();
            }
        }
        return updated;
    }
}
