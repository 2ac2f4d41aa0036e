/*
 * DeviceBL keeps device registration records in the local SQLite table user_device_info and builds
 * JSON objects that use the same column names as keys. Each database method opens its own
 * connection through SQLiteDataSource and closes it in a finally block. Caught exceptions are
 * reported to GoogleAnalyticsTracking instead of being thrown, so callers see 0 or null when a
 * call fails. Both read methods look only at the first row returned. updateDeviceInfo changes only
 * reg_id, matching rows by device_UID.
 */
package com.milario.prilelix.user.bl;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.milario.prilelix.database.SQLiteDataSource;
import com.milario.prilelix.user.model.DeviceModel;
import com.milario.prilelix.utilities.GoogleAnalyticsTracking;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceBL {
    /**
     * Used by getDeviceInfo, getDeviceInfoToSync and for error reporting in
     * addDeviceInfoToWebServer; addDeviceInfo and updateDeviceInfo use the Context passed to them
     * instead.
     */
    private final Context context;

    public DeviceBL(Context context) {
        this.context = context;
    }

    /* Inserts a new device info row into the database and returns the row id, or 0 on failure
     */
    public long addDeviceInfo(DeviceModel deviceModel, Context mContext) {
        // Stays 0 if opening the database throws IOException; SQLiteDatabase.insert itself returns
        // the new row id, or -1 when the insert fails.
        long insert = 0;
        SQLiteDatabase database = null;
        try {
            SQLiteDataSource sqLiteDataSource = new SQLiteDataSource(mContext);
            database = sqLiteDataSource.openWritableDatabase();

                //creates the column and assign values
                ContentValues values = new ContentValues();

                // These six column names must match the ones read back in getDeviceInfo and
                // getDeviceInfoToSync; user_device_info_id is not set here, so the table assigns
                // it.
                values.put("platform_name", deviceModel.getPlatformName());
                values.put("platform_version", deviceModel.getPlatformVersion());
                values.put("type", deviceModel.getDeviceType());
                values.put("device_UID", deviceModel.getDeviceId());
                values.put("reg_id", deviceModel.getRegistrationId());
                values.put("account_email", deviceModel.getAccountEmail());

                //inserting row
                insert = database.insert("user_device_info", null, values);

        } catch (IOException e) {
            new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(mContext, e);
        } finally {
            if (database != null) database.close();
        }
        return insert;
    }

    /**
     * Builds the same six key/value pairs as addDeviceInfo without touching the database, so the
     * result has no user_device_info_id; SQLException is caught and logged with the field context.
     */
    public JSONObject addDeviceInfoToWebServer(DeviceModel deviceModel) throws JSONException {
        //creates the json object and assigns the values according to the colNames
        JSONObject object = null;
        try {
            object = new JSONObject();
            object.put("platform_name", deviceModel.getPlatformName());
            object.put("platform_version", deviceModel.getPlatformVersion());
            object.put("type", deviceModel.getDeviceType());
            object.put("device_UID", deviceModel.getDeviceId());
            object.put("reg_id", deviceModel.getRegistrationId());
            object.put("account_email", deviceModel.getAccountEmail());
        } catch (SQLException e) {
            GoogleAnalyticsTracking googleAnalyticsTracking = new GoogleAnalyticsTracking();
            googleAnalyticsTracking.googleAnalyticsExceptionHandling(context, e);
        }
        return object;
    }

    /* Returns the first stored device info, or null if there is none
     */
    public DeviceModel getDeviceInfo() {
        // Remains null when the table is empty or an exception is caught, which is how callers
        // tell that no device is stored.
        DeviceModel deviceModel = null;
        SQLiteDatabase database = null;
        Cursor cursor = null;

        try {
            // open the database
            SQLiteDataSource dataSource = new SQLiteDataSource(context);
            database = dataSource.openWritableDatabase();

            //query the database
            cursor = database.query("user_device_info", null, null, null, null, null, "user_device_info_id ASC");

            // get the first row
            if (cursor != null) {
                // Because the query sorts by user_device_info_id ascending, moveToFirst lands on
                // the row with the lowest id, for example id 1 when rows 1 and 2 exist.
                if (cursor.moveToFirst()) {
                    // The column values are passed in the order the DeviceModel constructor takes
                    // them: id, platform name, platform version, type, device UID, registration id
                    // and account email.
                    deviceModel=new DeviceModel(cursor.getInt(cursor.getColumnIndex("user_device_info_id")),
                            cursor.getString(cursor.getColumnIndex("platform_name")),
                            cursor.getString(cursor.getColumnIndex("platform_version")),
                            cursor.getString(cursor.getColumnIndex("type")),
                            cursor.getString(cursor.getColumnIndex("device_UID")),
                            cursor.getString(cursor.getColumnIndex("reg_id")),
                            cursor.getString(cursor.getColumnIndex("account_email")));
                  }
              }

           } catch ( SQLException e) {
            //log to google analytics
            GoogleAnalyticsTracking googleAnalyticsTracking = new GoogleAnalyticsTracking();
            googleAnalyticsTracking.googleAnalyticsExceptionHandling(context, e);
        } catch (IOException e) {
            //log to google analytics
            GoogleAnalyticsTracking googleAnalyticsTracking = new GoogleAnalyticsTracking();
            googleAnalyticsTracking.googleAnalyticsExceptionHandling(context, e);
        } finally {
            if (cursor != null) cursor.close();
            if (database != null) database.close();
        }

        return deviceModel;
    }


    /**
     * Unlike getDeviceInfo, this query has no ORDER BY, so the first row is whichever one SQLite
     * returns first. The JSON also carries user_device_info_id, and the method returns null if the
     * table is empty.
     */
    public JSONObject getDeviceInfoToSync() throws JSONException {
        JSONObject object = null;

        SQLiteDatabase database = null;
        Cursor cursor = null;
        try {
            SQLiteDataSource dataSource = new SQLiteDataSource(context);
            database = dataSource.openWritableDatabase();

            //query the database
            cursor = database.query("user_device_info", null, null, null, null, null, null);

            // get the first row
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    //creates the json object and assigns the values according to the colNames
                     object = new JSONObject();
                     // The id is read with getInt, so it goes into the JSON as a number; the other
                     // six columns are read with getString and go in as strings.
                     object.put("user_device_info_id", cursor.getInt(cursor.getColumnIndex("user_device_info_id")));
                     object.put("platform_name", cursor.getString(cursor.getColumnIndex("platform_name")));
                     object.put("platform_version", cursor.getString(cursor.getColumnIndex("platform_version")));
                     object.put("type", cursor.getString(cursor.getColumnIndex("type")));
                     object.put("device_UID", cursor.getString(cursor.getColumnIndex("device_UID")));
                     object.put("reg_id", cursor.getString(cursor.getColumnIndex("reg_id")));
                     object.put("account_email", cursor.getString(cursor.getColumnIndex("account_email")));
                }
            }

        } catch (SQLException e) {
            GoogleAnalyticsTracking googleAnalyticsTracking = new GoogleAnalyticsTracking();
            googleAnalyticsTracking.googleAnalyticsExceptionHandling(context, e);
        } catch (IOException e) {
            GoogleAnalyticsTracking googleAnalyticsTracking = new GoogleAnalyticsTracking();
            googleAnalyticsTracking.googleAnalyticsExceptionHandling(context, e);
        } finally {
            if (cursor != null) cursor.close();
            if (database != null) database.close();
        }
        return object;
    }

    /**
     * Only reg_id is written, and only on rows whose device_UID equals the model's device id. The
     * result is the count of rows changed, widened to long: 0 when nothing matches or when opening
     * the database throws IOException.
     */
    public long updateDeviceInfo(DeviceModel deviceModel, Context mContext) {
        SQLiteDatabase threedatabase = null;
        long insert = 0;
        try {
            SQLiteDataSource sqLiteDataSource = new SQLiteDataSource(mContext);
            threedatabase = sqLiteDataSource.openWritableDatabase();
            ContentValues values = new ContentValues();

            values.put("reg_id", deviceModel.getRegistrationId());
            // Appending "" turns the device id into the String that selection arguments require,
            // for example 42 becomes "42".
            insert = threedatabase.update("user_device_info", values, "device_UID=?", new String[]{deviceModel.getDeviceId() + ""});

        } catch (IOException e) {
            new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(mContext, e);
        } finally {
            if (threedatabase != null) threedatabase.close();
        }
        return insert;
    }
}
