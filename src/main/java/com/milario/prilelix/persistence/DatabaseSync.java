/*
 * Reads and writes one-row-per-day entries in the drink_free_days SQLite table, and queues each
 * write for upload. Day lookups match rows whose date lies between the start of the given calendar
 * day and the start of the next day, built from the instance's day-only formatter. Every method
 * opens and closes its own database handle, sends any exception to GoogleAnalyticsTracking, and
 * returns a default value instead of throwing. Insert and update call syncToPlatform after writing
 * when asked to; it adds a platform_sync row and starts PlatformSyncService if it is not already
 * running.
 */
package com.milario.prilelix.persistence;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.milario.prilelix.common.PrileLixProperties;
import com.milario.prilelix.database.SQLiteDataSource;
import com.milario.prilelix.models.BeanModel;
import com.milario.prilelix.utilities.CommonUtilities;
import com.milario.prilelix.utilities.GoogleAnalyticsTracking;
import com.milario.prilelix.webservice.PlatformSyncService;
import com.milario.prilelix.webservice.bl.PlatformSyncBL;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

public class DatabaseSync {

    private Context context;
    /**
     * Formats only the year-month-day part in the default locale, so the time of day in a passed
     * Date never affects which day's row is matched.
     */
    private SimpleDateFormat sdf;

    public DatabaseSync(Context ctx)
    {
        this.sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        this.context = ctx;
    }

    public boolean drinkDataExistsForDate(Date date)
    {
        boolean returnValue = false;

        SQLiteDatabase db = null;

        try
        {
            db = new SQLiteDataSource(this.context).openReadableDatabase();

            // SQLite DATE() turns day D into the bounds D and D+1 as text; BETWEEN includes both
            // bounds, so a stored value equal to the next day's bound also matches.
            String whereClause = "date BETWEEN DATE('" + this.sdf.format(date) + "', 'start of day') AND DATE('" + this.sdf.format(date) + "', 'start of day', '+1 day')";
            // The limit of "1" makes the count 0 or 1, which is enough for an existence check.
            Cursor rf = db.query("drink_free_days", null, whereClause, null, null, null, null, "1");
            if(rf.getCount() >= 1)
                returnValue = true;
            rf.close();
        }
        catch(Exception ex)
        {
            new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(this.context, ex);
        }
        finally {
            if (db != null) db.close();
        }

        return returnValue;
    }

    /**
     * Matches on uuid alone, regardless of date or archived flag; any number of matching rows
     * gives true.
     */
    public boolean drinkDataExistsForUUID(String uuid)
    {
        boolean returnValue = false;

        SQLiteDatabase db = null;

        {
            try
            {
                db = new SQLiteDataSource(this.context).openReadableDatabase();

                String sql = "SELECT * FROM drink_free_days WHERE uuid = ?";
                Cursor c = db.rawQuery(sql, new String[]{ uuid });
                if(c.getCount() >= 1)
                    returnValue = true;
                c.close();
            }
            catch(Exception ex)
            {
                new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(this.context, ex);
            }
            finally {
                if (db != null) db.close();
            }
        }

        return returnValue;
    }

    /**
     * Returns a column-to-value map for the first row found for the given day, typed by each
     * column's SQLite storage class. If no row matches, or a requested column is absent, reading
     * the cursor throws; the exception is reported and the map returned is empty or holds only the
     * columns read so far.
     */
    public HashMap<String, Object> getValuesFromDrinkDate(Date date, String[] columns)
    {
        HashMap<String, Object> hmapRetVal = new HashMap<>();

        SQLiteDatabase db = null;
        Cursor cSync = null;

        try
        {
            db = new SQLiteDataSource(this.context).openReadableDatabase();

            String whereClause = "date BETWEEN DATE('" + this.sdf.format(date) + "', 'start of day') AND DATE('" + this.sdf.format(date) + "', 'start of day', '+1 day')";
            cSync = db.query("drink_free_days", columns, whereClause, null, null, null, null, "1");
            cSync.moveToFirst();

            for(String col : columns)
            {
                // The type is read per row value, not from the schema, so the same column can come
                // back as different Java types on different rows.
                int type = cSync.getType(cSync.getColumnIndex(col));

                Object obj = null;

                switch (type) {
                    case Cursor.FIELD_TYPE_STRING:
                        obj = cSync.getString(cSync.getColumnIndex(col));
                        break;
                    case Cursor.FIELD_TYPE_INTEGER:
                        // INTEGER values are read as int and FLOAT values as float, so wider
                        // values lose range or precision.
                        obj = cSync.getInt(cSync.getColumnIndex(col));
                        break;
                    case Cursor.FIELD_TYPE_FLOAT:
                        obj = cSync.getFloat(cSync.getColumnIndex(col));
                        break;
                    case Cursor.FIELD_TYPE_BLOB:
                        obj = cSync.getBlob(cSync.getColumnIndex(col));
                        break;
                    default:
                        // NULL columns are left out of the map
                        continue;
                }

                hmapRetVal.put(col, obj);
            }
        }
        catch(Exception ex)
        {
            new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(this.context, ex);
        }
        finally {
            if(cSync != null)
                cSync.close();
            if (db != null) db.close();
        }

        return hmapRetVal;
    }

    /**
     * Returns the new row id from insert cast to int, or -1 when SQLite rejects the row, and 0 if
     * an exception is thrown first. That same id is passed to syncToPlatform as record_id, so the
     * sync row points at this insert.
     */
    public int insertDrinkFreeData(int responseType, String relationshipUuid, int didDrink, Date date, Date createdDate, String uuid, boolean syncToPlatform)
    {
        int returnValue = 0;

        SQLiteDatabase db = null;

        try
        {
            db = new SQLiteDataSource(this.context).openWritableDatabase();

            ContentValues cvEntries = new ContentValues();

            cvEntries.put("updated_date", PrileLixProperties.dateFormat.format(date));
            cvEntries.put("date", PrileLixProperties.dateFormat.format(date));
            cvEntries.put("created_date", PrileLixProperties.dateFormat.format(createdDate));
            cvEntries.put("did_drink", didDrink);
            cvEntries.put("response_type", responseType);
            cvEntries.put("archived", 0);
            cvEntries.put("relationship_uuid", relationshipUuid);
            cvEntries.put("uuid", uuid);

            // The long row id is narrowed to int; ids above Integer.MAX_VALUE would wrap.
            returnValue = (int)db.insert("drink_free_days", null, cvEntries);

            if(syncToPlatform)
                this.syncToPlatform(this.context, returnValue, uuid, BeanModel.OperationType.INSERT);
        }
        catch(Exception ex)
        {
            new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(this.context, ex);
        }
        finally {
            if (db != null) db.close();
        }

        return returnValue;
    }

    /**
     * Updates whichever rows fall on the given day and returns how many changed; updated_date is
     * set to the current time, not to the passed date.
     */
    public int updateDrinkFreeData(int responseType, String relationshipUuid, int didDrink, Date date, boolean syncToPlatform)
    {
        int returnValue = 0;

        SQLiteDatabase db = null;

        try
        {
            db = new SQLiteDataSource(this.context).openWritableDatabase();

            ContentValues cvValues = new ContentValues();

            cvValues.put("updated_date", PrileLixProperties.dateFormat.format(new Date()));
            cvValues.put("did_drink", didDrink);
            cvValues.put("relationship_uuid", relationshipUuid);
            cvValues.put("response_type", responseType);

            String whereClause = "date BETWEEN DATE('" + this.sdf.format(date) + "', 'start of day') AND DATE('" + this.sdf.format(date) + "', 'start of day', '+1 day')";
            returnValue = db.update("drink_free_days", cvValues, whereClause, null);

            // Only an update touching exactly one row queues a sync; with zero or several rows for
            // the day, nothing is queued, because the id and uuid must come from a single row.
            if(returnValue == 1)
            {
                // The row is read back after the update because the caller passes no id or uuid,
                // and the sync entry needs both.
                Cursor cSync = db.query("drink_free_days", null, whereClause, null, null, null, null, "1");
                cSync.moveToFirst();

                if(syncToPlatform)
                    this.syncToPlatform(this.context, cSync.getInt(cSync.getColumnIndex("drink_free_days_id")), cSync.getString(cSync.getColumnIndex("uuid")), BeanModel.OperationType.UPDATE);
                cSync.close();
            }
        }
        catch(Exception ex)
        {
            new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(this.context, ex);
        }
        finally {
            if (db != null) db.close();
        }

        return returnValue;
    }

    /**
     * Returns the new platform_sync row id, or -1 when a matching entry already exists or the
     * insert fails. The same priority, 35, is used in the existence check and in the inserted row,
     * so at most one pending entry per record is created.
     */
    public int syncToPlatform(Context context, int recordId, String uuid, BeanModel.OperationType operationType)
    {
        int returnValue = -1;

        // The check runs before any database is opened here, so a duplicate request costs no
        // write.
        boolean syncRecordExists = PlatformSyncBL.checkIfSyncExist(context, 35, recordId);

        if(!syncRecordExists)
        {
            SQLiteDatabase db = null;
            try
            {
                db = new SQLiteDataSource(context).openWritableDatabase();

                ContentValues cvEntries = new ContentValues();
                cvEntries.put("table_name", "drink_free_days");
                cvEntries.put("record_id", recordId);

                // INSERT maps to operation 1 and both UPDATE and DELETE map to 2; any other value
                // leaves record_operation unset.
                switch (operationType)
                {
                    case INSERT:
                        cvEntries.put("record_operation", 1);
                        break;
                    case UPDATE:
                        cvEntries.put("record_operation", 2);
                        break;
                    case DELETE:
                        cvEntries.put("record_operation", 2);
                        break;
                }

                cvEntries.put("updated_date", PrileLixProperties.dateFormat.format(new Date()));
                cvEntries.put("priority", 35);
                cvEntries.put("uuid_platform_sync", uuid);

                returnValue = (int) db.insert("platform_sync", null, cvEntries);

                // Starting the service only when it is not running keeps one worker handling the
                // queue; a running service is expected to pick up the new row itself.
                if(!CommonUtilities.isServiceRunning(context, PlatformSyncService.class))
                {
                    Intent serviceIntent = new Intent(context, PlatformSyncService.class);
                    context.startService(serviceIntent);
                }
            }
            catch (Exception ex)
            {
                // The trace goes to the log as well as to analytics, unlike the other handlers in
                // this class.
                ex.printStackTrace();
                new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(context, ex);
            }
            finally {
                if (db != null) db.close();
            }
        }

        return returnValue;
    }
}
