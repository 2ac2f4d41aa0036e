/*
 * Stores one answer per calendar day about whether the user drank, in the local SQLite table
 * drink_free_days, and queues each change for the platform sync service. persist decides between
 * insert and update by checking for a row on the same day, and copies the stored id and uuid first
 * so the update and its sync entry point at the existing record. insert, update and delete each
 * open and close their own database, then call syncToPlatform, which adds a platform_sync row and
 * starts PlatformSyncService if needed. The getModel overloads fill this instance from a cursor
 * row, and toJSONObject and initWithJSON map fields to and from the platform's JSON names.
 */
package com.milario.prilelix.models;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.milario.prilelix.common.PrileLixProperties;
import com.milario.prilelix.database.SQLiteDataSource;
import com.milario.prilelix.utilities.CommonUtilities;
import com.milario.prilelix.utilities.GoogleAnalyticsTracking;
import com.milario.prilelix.utilities.JSONHandler;
import com.milario.prilelix.utilities.ReflectionUtils;
import com.milario.prilelix.utilities.StringTools;
import com.milario.prilelix.utilities.functions.CurrentStatus;
import com.milario.prilelix.webservice.PlatformSyncService;
import com.milario.prilelix.webservice.bl.PlatformSyncBL;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DrinkFreeDay implements Serializable {
	
	private static final long serialVersionUID = 3662064054240905187L;

    /**
     * Status codes for a day; DID_DRINK and DID_NOT_DRINK use the same 0 and 1 encoding as the
     * did_drink field.
     */
    public static final int DID_DRINK = 0;
    public static final int DID_NOT_DRINK = 1;
    public static final int NO_DATA = 2;
    public static final int INCOMPLETE = -1;

    private int drink_free_days_id;
    private String uuid;
    private String relationship_uuid;
    private int did_drink;                       //(1 didn't drink, 0 drink)
    /**
     * Copied through from the database and JSON as a plain int; this class gives it no meaning of
     * its own.
     */
    private int response_type;
    private boolean archived;
    private Date created_date;
    private Date updated_date;
    private Date date;

    /**
     * tableId is used both to look up pending sync rows and as the priority of a new platform_sync
     * row.
     */
    private String tableName = "drink_free_days";
    private int tableId = 35;

    /**
     * Columns that ReflectionUtils copies from this object on insert; insert then overwrites uuid,
     * archived and both date columns explicitly.
     */
    private static List<String> insertFields = Arrays.asList("date", "did_drink", "response_type", "uuid",
            "relationship_uuid", "archived", "created_date", "updated_date");

    /**
     * Unlike insertFields this list leaves out uuid, so an update never changes the stored uuid.
     */
    private static List<String> updateFields = Arrays.asList("date", "did_drink", "response_type",
            "relationship_uuid", "archived", "created_date", "updated_date");


    /**
     * Matches on calendar day, not exact time: the stored date text is cut by SUBSTR and passed to
     * SQLite DATE(), then compared with the day formatted by dateCurFormat. The start and end of
     * day are computed only for the log line. Any exception returns false, which makes persist
     * take the insert path.
     */
    public boolean exists(Context c, Date dunkownDate) {

        SQLiteDatabase db = null;
        boolean isExist = false;
        String for_date = "";
        try {
            for_date = PrileLixProperties.dateCurFormat.format(dunkownDate);

            Date startDate = PrileLixProperties.getStartOfDayDate(dunkownDate);
            Date endDate = PrileLixProperties.getEndOfDayDate(dunkownDate);

            Log.i("Exist check:", String.valueOf(dunkownDate)+", "+PrileLixProperties.dateTimeFormat.format(startDate)
                    +" AND "+PrileLixProperties.dateTimeFormat.format(endDate));

            SQLiteDataSource dataSource = new SQLiteDataSource(c);
            db = dataSource.openWritableDatabase();

            // A match needs dateCurFormat to render the day in the same form that SQLite DATE()
            // returns.
            String sql = "SELECT * FROM " + this.tableName + " WHERE DATE(SUBSTR(date,0,20)) = '" + for_date+"'";
            Log.i("Query ", sql);
            Cursor cursor = db.rawQuery(sql,null);
            isExist = cursor.getCount() > 0;
            cursor.close();

        } catch (Exception e) {
            e.printStackTrace();
            GoogleAnalyticsTracking ga = new GoogleAnalyticsTracking();
            ga.googleAnalyticsExceptionHandling(c, e);
        }finally
        {
            if (db != null)
                db.close();
        }

        return isExist;

    }

    /**
     * Keeps at most one row per day by updating when a row for date already exists. It returns the
     * affected row count on update and the new row id on insert.
     */
    public int persist(Context context, boolean sync) {
        if(exists(context, date)){
            Log.i("Exist ", "Update Record("+date+")");
            // A separate instance is loaded so reading the stored row does not overwrite the new
            // values held by this object.
            DrinkFreeDay stored = new DrinkFreeDay();
            stored.setDate(date);
            stored.getModel(context);
            // The stored id and uuid are copied so the sync entry that update queues refers to the
            // existing record.
            setDrink_free_days_id(stored.getDrink_free_days_id());
            setUuid(stored.getUuid());
            return update(context, sync);
        }else{
            Log.i("Exist ", "Insert Record("+date+")");
            return insert(context, sync);
        }
    }

    /**
     * Returns the value from db.insert cast to int, which SQLite sets to -1 when the insert fails,
     * or 0 if an exception is thrown first.
     */
    public int insert(Context c, boolean sync) {
        int rowId = 0;
        SQLiteDatabase db = null;
        try {
            SQLiteDataSource dataSource = new SQLiteDataSource(c);
            db = dataSource.openWritableDatabase();

            ContentValues cv = ReflectionUtils.fillContentValues(insertFields, this);
            // A uuid is generated only when none is set, so the one persist copies from a stored
            // row is kept.
            if(StringTools.isEmpty(getUuid())){
                setUuid(CurrentStatus.generateUuid(c));
            }

            cv.put("uuid",   getUuid());
            cv.put("archived", isArchived());

            // A formatting failure here is swallowed, and the reflection-filled date values stay
            // in cv.
            try {
                SimpleDateFormat sdf = PrileLixProperties.dateFormat;
                cv.put("created_date", sdf.format(getCreated_date()));
                cv.put("updated_date", sdf.format(getUpdated_date()));
            }catch (Exception e){
                e.printStackTrace();
            }

            rowId = (int) db.insert(this.tableName, null, cv);
            // The id must be set before syncing, because syncToPlatform records it as record_id.
            setDrink_free_days_id(rowId);
            if (sync) {
                syncToPlatform(c, BeanModel.OperationType.INSERT);
            }

        } catch (Exception e) {
            e.printStackTrace();
            GoogleAnalyticsTracking ga = new GoogleAnalyticsTracking();
            ga.googleAnalyticsExceptionHandling(c, e);
        } finally {
            if (db != null)
                db.close();
        }
        return rowId;
    }

    /**
     * The WHERE clause matches by calendar day, not by id, so every row on that day is updated;
     * the affected row count is returned.
     */
    public int update(Context c, boolean sync) {
        int rowId = 0;
        SQLiteDatabase db = null;
        try {
            SQLiteDataSource dataSource = new SQLiteDataSource(c);
            db = dataSource.openWritableDatabase();

            ContentValues cv = ReflectionUtils.fillContentValues(updateFields, this);

            // updated_date is written from the record's date, the same value as the date column,
            // not from the current time.
            cv.put("updated_date", PrileLixProperties.dateFormat.format(getDate()));
            cv.put("date", PrileLixProperties.dateFormat.format(getDate()));
            cv.put("archived", isArchived());
            String for_date = PrileLixProperties.dateCurFormat.format(getDate());
            rowId = db.update(tableName, cv, "DATE(SUBSTR(date,0,20)) = ?", new String[]{for_date});

            if (sync) {
                syncToPlatform(c, BeanModel.OperationType.UPDATE);
            }

        } catch (Exception e) {
            e.printStackTrace();
            GoogleAnalyticsTracking ga = new GoogleAnalyticsTracking();
            ga.googleAnalyticsExceptionHandling(c, e);
        } finally {
            if (db != null)
                db.close();
        }
        return rowId;
    }

    /**
     * Soft delete: the row for that day stays in the table with archived set to true, and the
     * changed row count is returned.
     */
    public int delete(Context c) {
        int rowId = 0;
        SQLiteDatabase db = null;
        try {
            SQLiteDataSource dataSource = new SQLiteDataSource(c);
            ContentValues cv = new ContentValues();
            db = dataSource.openWritableDatabase();

            setArchived(true);
            cv.put("updated_date", PrileLixProperties.dateFormat.format(getDate()));
            cv.put("date", PrileLixProperties.dateFormat.format(getDate()));
            cv.put("archived", true);

            String for_date = PrileLixProperties.dateCurFormat.format(getDate());
            rowId = db.update(tableName, cv, "DATE(SUBSTR(date,0,20)) = ?", new String[]{for_date});

            // The sync entry is queued whether or not any row matched the day.
            syncToPlatform(c, BeanModel.OperationType.DELETE);

        } catch (Exception e) {
            e.printStackTrace();
            GoogleAnalyticsTracking ga = new GoogleAnalyticsTracking();
            ga.googleAnalyticsExceptionHandling(c, e);
        } finally {
            if (db != null)
                db.close();
        }
        return rowId;
    }

    /**
     * Returns -1 without writing anything when platform_sync already holds an entry for this table
     * and record id. Otherwise it returns the id of the new queue row.
     */
    public int syncToPlatform(Context c, BeanModel.OperationType operationType) {
        int rowId = -1;
        SQLiteDatabase db = null;
        boolean isExist = PlatformSyncBL.checkIfSyncExist(c, tableId, getDrink_free_days_id());
        if (!isExist) {
            try {
                SQLiteDataSource dataSource = new SQLiteDataSource(c);
                db = dataSource.openWritableDatabase();

                ContentValues cv = new ContentValues();
                cv.put("table_name", tableName);
                cv.put("record_id", getDrink_free_days_id());

                // INSERT is recorded as operation 1, while UPDATE and DELETE are both recorded as
                // operation 2.
                switch (operationType) {
                    case INSERT:
                        cv.put("record_operation", 1);
                        break;
                    case UPDATE:
                        cv.put("record_operation", 2);
                        break;
                    case DELETE:
                        cv.put("record_operation", 2);
                        break;
                }
                cv.put("updated_date", PrileLixProperties.dateFormat.format(new Date()));
                cv.put("priority", tableId);
                cv.put("uuid_platform_sync", getUuid());
                rowId = (int) db.insert("platform_sync", null, cv);


                // Start the service used to sync to platform
                if (!CommonUtilities.isServiceRunning(c, PlatformSyncService.class)) {
                    c.startService(new Intent(c, PlatformSyncService.class));
                }

            } catch (Exception e) {
                e.printStackTrace();
                GoogleAnalyticsTracking ga = new GoogleAnalyticsTracking();
                ga.googleAnalyticsExceptionHandling(c, e);
            } finally {
                if (db != null)
                    db.close();
            }
        }
        return rowId;
    }

    //region >>>>>>>>>>>>>> GETTERS RETURNING DATA >>>>>>>>>>>>>>>>>>>>>>

    public Date getCreated_date() {
        // Filled with the current time on first access and kept, so later calls return the same
        // instant.
        if (created_date == null)
            created_date = new Date();
        return created_date;
    }

    public Date getDate() {
        // A new entry with no date set takes its created date, which defaults to now, so it counts
        // as today.
        if (date == null)
            date = getCreated_date();
        return date;
    }

    public int getDid_drink() {
        return did_drink;
    }

    public int getDrink_free_days_id() {
        return drink_free_days_id;
    }

    public String getRelationship_uuid() {
        return relationship_uuid;
    }

	public int getResponse_type() {
		return response_type;
	}

    public Date getUpdated_date() {
        // Falls back to the created date in the same way, so created_date and updated_date match
        // unless one is set explicitly.
        if (updated_date == null)
            updated_date = getCreated_date();
        return updated_date;
    }

    public String getUuid() {
        return uuid;
    }

    public boolean isArchived() {
        return archived;
    }

    //endregion

    //region >>>>>>>>>>>>>> SETTERS >>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>

    public void setArchived(boolean archived) {
        this.archived = archived;
    }

    public void setCreated_date(Date created_date) {
        this.created_date = created_date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public void setDid_drink(int did_drink) {
        this.did_drink = did_drink;
    }

    public void setDrink_free_days_id(int drink_free_days_id) {
        this.drink_free_days_id = drink_free_days_id;
    }

    public void setRelationship_uuid(String relationship_uuid) {
        this.relationship_uuid = relationship_uuid;
    }

	public void setResponse_type(int response_type) {
		this.response_type = response_type;
	}

    public void setUpdated_date(Date updated_date) {
        this.updated_date = updated_date;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    //endregion

    public DrinkFreeDay getModel(Context c) {

        // Reads the date field directly instead of getDate(), so the day must be set first, as
        // persist does on its lookup instance.
        String sql_filter = "WHERE DATE(SUBSTR(date,0,20)) = '" + PrileLixProperties.dateCurFormat.format(date) + "'";
        return getModelWithFilter(c, sql_filter);
    }

    /**
     * The filter text is appended to the query unchanged. Only the first matching row is read, and
     * with no match every field keeps its previous value; this instance is returned either way.
     */
    public DrinkFreeDay getModelWithFilter(Context c, String filter) {
        SQLiteDatabase db = null;
        try {

            SQLiteDataSource dataSource = new SQLiteDataSource(c);
            db = dataSource.openReadableDatabase();
            String sql = "SELECT * FROM " + this.tableName + " " + filter;
            Cursor cursor = db.rawQuery(sql, null);

            if (cursor.moveToFirst()) {
                getModel(c, cursor);
            }
            cursor.close();

        } catch (Exception e) {
            e.printStackTrace();
            GoogleAnalyticsTracking ga = new GoogleAnalyticsTracking();
            ga.googleAnalyticsExceptionHandling(c, e);
        }finally
        {
            if (db != null)
                db.close();
        }
        return this;
    }

    /**
     * Looks the row up by primary key instead of by day, with the same first-row and no-match
     * behaviour as getModelWithFilter.
     */
    public DrinkFreeDay getModel(Context c, int drink_free_day_id) {
        SQLiteDatabase db = null;
        try {
            SQLiteDataSource dataSource = new SQLiteDataSource(c);
            db = dataSource.openReadableDatabase();
            String sqlQuery = "SELECT * FROM " + this.tableName + " WHERE drink_free_days_id = " + drink_free_day_id;
            Cursor cursor = db.rawQuery(sqlQuery, null);

            if (cursor.moveToFirst()) {
                getModel(c, cursor);
            }
            cursor.close();

        } catch (Exception e) {
            e.printStackTrace();
            GoogleAnalyticsTracking ga = new GoogleAnalyticsTracking();
            ga.googleAnalyticsExceptionHandling(c, e);
        }finally
        {
            if (db != null)
                db.close();
        }
        return this;
    }

    /**
     * Reads columns by name from the cursor's current row, which the caller must have positioned.
     * archived is true only when the stored value is 1.
     */
    public DrinkFreeDay getModel(Context c, Cursor cursor) {
        try {
            setResponse_type(cursor.getInt(cursor.getColumnIndex("response_type")));
            setDid_drink(cursor.getInt(cursor.getColumnIndex("did_drink")));
            setArchived((cursor.getInt(cursor.getColumnIndex("archived")) == 1));
            setUuid(cursor.getString(cursor.getColumnIndex("uuid")));
            setRelationship_uuid(cursor.getString(cursor.getColumnIndex("relationship_uuid")));
            setDrink_free_days_id(cursor.getInt(cursor.getColumnIndex("drink_free_days_id")));
            // The dates are parsed in order, so a failure on created_date leaves updated_date and
            // date unchanged too.
            try {
                SimpleDateFormat sdf = PrileLixProperties.dateFormat;
                setCreated_date(sdf.parse(cursor.getString(cursor.getColumnIndex("created_date"))));
                setUpdated_date(sdf.parse(cursor.getString(cursor.getColumnIndex("updated_date"))));
                setDate(sdf.parse(cursor.getString(cursor.getColumnIndex("date"))));
            }catch (Exception e){
                e.printStackTrace();
            }

        } catch (Exception e) {
            e.printStackTrace();
            GoogleAnalyticsTracking ga = new GoogleAnalyticsTracking();
            ga.googleAnalyticsExceptionHandling(c, e);
        }

        return this;
    }

    //region >>>>>>>>>>>>>>>>>> JSON HANDLING <<<<<<<<<<<<<<<<<<<

    public JSONObject toJSONObject() {
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("didNotDrink", getDid_drink());
            jsonObj.put("responseType", getResponse_type());
            jsonObj.put("relationshipUUID", getRelationship_uuid());
            jsonObj.put("uuid", getUuid());
            try {
                SimpleDateFormat sdf = PrileLixProperties.dateFormat;
                jsonObj.put("createdDate", sdf.format(getCreated_date()));
                Log.i("ForDate-1", getDate()+"");
                String date_updated = sdf.format(getDate());
                Log.i("ForDate-2", date_updated);
                jsonObj.put("updatedDate", date_updated);
                jsonObj.put("forDate", PrileLixProperties.dateCurFormat.format(getDate()));
                jsonObj.put("dndTime", PrileLixProperties.timeCurFormat.format(getDate()));
            }catch (Exception e){
                e.printStackTrace();
            }
            jsonObj.put("archived", (isArchived() ? 1 : 0));

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObj;
    }


    /**
     * didNotDrink is read as a boolean and stored as 1 or 0, matching the did_drink encoding. The
     * relationship uuid is read from relatedTableUuid, which is not the key that toJSONObject
     * writes.
     */
    public DrinkFreeDay initWithJSON(JSONObject jsonObject) {
        setDid_drink(JSONHandler.getJSONValue(jsonObject, "didNotDrink", boolean.class) ? 1 : 0);
        setResponse_type(JSONHandler.getJSONValue(jsonObject, "responseType", int.class));
        setRelationship_uuid(JSONHandler.getJSONValue(jsonObject, "relatedTableUuid", String.class));
        setArchived(JSONHandler.getJSONValue(jsonObject, "archived", boolean.class));
        try {
            SimpleDateFormat sdf = PrileLixProperties.cyberLiverPlatformFormat;
            // setTimeZone changes the shared formatter held by PrileLixProperties, so later users
            // of it also parse and format in this zone.
            sdf.setTimeZone(PrileLixProperties.getTimeZone());
            setCreated_date(sdf.parse(JSONHandler.getJSONValue(jsonObject, "createdDate", String.class)));

            Date forDate = null;
            // When forDate is present, the entry's date is built by changeDateTimeString from
            // forDate, dndTime and updatedDate; otherwise updatedDate alone is parsed.
            if(!jsonObject.isNull("forDate"))
                forDate = PrileLixProperties.changeDateTimeString(JSONHandler.getJSONValue(jsonObject, "forDate", String.class),
                        JSONHandler.getJSONValue(jsonObject, "dndTime", String.class),
                        JSONHandler.getJSONValue(jsonObject, "updatedDate", String.class));
            else
                forDate = sdf.parse(JSONHandler.getJSONValue(jsonObject, "updatedDate", String.class));

            // date and updated_date get the same value, which matches what update later writes to
            // both columns.
            setDate(forDate);
            setUpdated_date(forDate);
            Log.d("DND: Date -> "+getDate(), ", UpdateDate: "+getUpdated_date());
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Set after the try block so the uuid is kept even when date parsing fails.
        setUuid(JSONHandler.getJSONValue(jsonObject, "uuid", String.class));
        return this;
    }

    @Override
    public boolean equals(Object o) {

        if (!(o instanceof DrinkFreeDay))
            return false;
        SimpleDateFormat sdf = PrileLixProperties.CombinedDateFormat;
        return sdf.format((getDate())).equals(sdf.format(((DrinkFreeDay)o).getDate()));
    }

//endregion
}
