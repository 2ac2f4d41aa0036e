/*
 * Stores and reads emergency alert records in the "ice_history" SQLite table. Each public method
 * opens its own connection through SQLiteDataSource and closes it in a finally block, so only the
 * Context is shared between calls. insertICEHistory writes a row and then queues a platform sync
 * entry that points at it. The read methods return that data as FeedModel lists for a given day,
 * as a JSON object for one row id, or as a row id for a uuid. SQL and IO failures are passed to
 * GoogleAnalyticsTracking and turn into default return values instead of being thrown.
 */
package com.milario.prilelix.alert.bl;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.milario.prilelix.alert.model.ICEHistoryModel;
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

import org.json.JSONException;
import org.json.JSONObject;

public class ICEHistoryBL {

    private String TAG = "ICEHistoryBL";
    Context context = null;


    public ICEHistoryBL(Context context) {
        this.context = context;
    }

    /**
     * Expects the cursor to be on a row that has ice_history_id and created columns; the feed
     * table id is fixed at 1 for every record built here. A created value that dateFormat cannot
     * parse throws ParseException to the caller.
     */
    private FeedModel getFeedModel(Cursor cursor) throws ParseException {

        FeedModel feedModel = new FeedModel();
        feedModel.setFeedTableId(1);
        feedModel.setRowId(cursor.getInt(cursor.getColumnIndex("ice_history_id")));
        feedModel.setCreatedDate( PrileLixProperties.dateFormat.parse(cursor.getString(
                cursor.getColumnIndex("created"))));

        return feedModel;
    }

    /**
     * Copies one cursor row into JSON with renamed keys: the address column goes under
     * ICE_LOCATION_CITY and created under occurredTime. If a put throws JSONException, the keys
     * added so far are still returned. The caller keeps ownership of the cursor and must close it.
     */
    public JSONObject cursorToJSON(Cursor cursor) {
        JSONObject contentValues = new JSONObject();

        try {
            contentValues.put("contacts", cursor.getString(
                    cursor.getColumnIndex("contacts")));
            contentValues.put("message",cursor.getString(
                    cursor.getColumnIndex("message")));
            contentValues.put("latitude", cursor.getDouble(
                    cursor.getColumnIndex("latitude")));
            contentValues.put("longitude", cursor.getDouble(
                    cursor.getColumnIndex("longitude")));
            contentValues.put(PrileLixProperties.ICE_LOCATION_CITY, cursor.getString(
                    cursor.getColumnIndex("address")));
            contentValues.put("occurredTime", cursor.getString(
                    cursor.getColumnIndex("created")));

        }catch (JSONException e){
            new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(context, e);
        }

        return contentValues;
    }


    public List<FeedModel> getICEHistoryByDate(int uId, Date date)
    {
        List<FeedModel> iceHistoryList = new ArrayList<>();


        Cursor c=null;
        SQLiteDatabase iceDB=null;

        try{

            SQLiteDataSource db=new SQLiteDataSource(context);
            iceDB=db.openWritableDatabase();

            // The day is turned into an inclusive range from its beginning to its end, both
            // formatted like the stored created column, so the query compares created values as
            // text.
            String startDate=PrileLixProperties.dateFormat.format(new DateFunctions().getBeginningOfDate(date));
            String endDate=PrileLixProperties.dateFormat.format(new DateFunctions().getEndOfDate(date));

            String selectQuery = "user_id =? "+" AND "+"created"+ " >=? "
                    +" AND "+ "created"
                    +" <=? ";

            // A null column list selects all columns; rows are ordered by created, newest first.
            c = iceDB.query("ice_history", null, selectQuery,
                    new String[]{uId+"", startDate, endDate}, null, null, "created" + " DESC");

            if (c != null) {
                if (c.moveToFirst()) {
                    do {
                        // A row whose created date will not parse is reported and skipped, so the
                        // other rows are still returned.
                        try {
                            iceHistoryList.add(getFeedModel(c));
                        } catch (ParseException e) {
                            new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(context, e);
                        }

                    }
                    while (c.moveToNext());
                }
            }


        }catch(SQLException | IOException e)
        {
            new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(context, e);
        }finally{
            if (c != null) {
                c.close();
            }
            if (iceDB != null) {
                iceDB.close();
            }
        }
        return iceHistoryList;
    }

    /**
     * Returns an empty JSON object when no row has this id or when opening or querying the
     * database fails.
     */
    public JSONObject getICEHistorytoSync(int rowId){

        Cursor c=null;
        SQLiteDatabase iceDB=null;
        JSONObject iceJSONObject=new JSONObject();

        try{

            SQLiteDataSource db=new SQLiteDataSource(context);
            iceDB=db.openReadableDatabase();

            c = iceDB.query("ice_history", null, "ice_history_id" + "=?",
                    new String[]{rowId + ""}, null, null, null);

            if (c != null) {
                if (c.moveToFirst()) {
                    iceJSONObject = cursorToJSON(c);
                }
            }
        }catch(SQLException | IOException e)
        {
            new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(context, e);
        }finally{
            if (c != null) {
                c.close();
            }
            if (iceDB != null) {
                iceDB.close();
            }
        }
        return iceJSONObject;
    }

    /**
     * Returns 0 when no row has this uuid or when the query fails. If several rows share the uuid,
     * the first row the cursor returns is used.
     */
    public int getRowIDByUuid(String uuid){

        Cursor c=null;
        SQLiteDatabase iceDB=null;
        int id = 0;

        try{

            SQLiteDataSource db=new SQLiteDataSource(context);
            iceDB=db.openReadableDatabase();

            c = iceDB.query("ice_history", null, "uuid"+"=?",
                    new String[]{uuid}, null, null, null);

            if (c != null) {
                if (c.moveToFirst()) {
                   id = c.getInt(c.getColumnIndex("ice_history_id"));
                }
            }
        }catch(SQLException | IOException e)
        {
            new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(context, e);
        }finally{
            if (c != null) {
                c.close();
            }
            if (iceDB != null) {
                iceDB.close();
            }
        }
        return id;
    }

    public Long insertICEHistory(ICEHistoryModel iceHistoryModel) {

        SQLiteDatabase iceDB=null;
        // Stays null if an exception is thrown before the insert runs, so callers must handle a
        // null result.
        Long insert_row_id=null;
        try {
            SQLiteDataSource db=new SQLiteDataSource(context);
            iceDB=db.openWritableDatabase();

            ContentValues initialValues = new ContentValues();
            initialValues.put("user_id", iceHistoryModel.getUser_id());
            initialValues.put("message", iceHistoryModel.getMessage());
            initialValues.put("address", iceHistoryModel.getAddress());
            initialValues.put("latitude", iceHistoryModel.getLatitude());
            initialValues.put("longitude", iceHistoryModel.getLongitude());
            initialValues.put("contacts", iceHistoryModel.getContacts());
            // created is stored as text in the same dateFormat that the read methods parse and
            // compare against.
            initialValues.put("created", PrileLixProperties.dateFormat
                    .format(iceHistoryModel.getCreated()));
            initialValues.put("uuid", iceHistoryModel.getUuid());
            insert_row_id=iceDB.insert("ice_history", null, initialValues);
            // Android's insert returns -1 on failure, so the sync entry is queued only after a row
            // has really been written.
            if (insert_row_id > 0) {
                // The row id is read back by uuid through a second connection, which this method
                // opens and closes while iceDB is still open.
                int rowId=new ICEHistoryBL(context).getRowIDByUuid(iceHistoryModel.getUuid());
                //insert into platform sync
                PlatformSyncModel platformSyncModel =new PlatformSyncModel("ice_history",
                        rowId, 1,new Date(), 8,
                        CurrentStatus.generateUuid(context));
                new PlatformSyncBL(context).insertPlatformSync(platformSyncModel);
            }

        } catch (SQLException | IOException e) {
            new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(context, e);
        } finally {
            if (iceDB != null) {
                iceDB.close();
            }
        }
        return insert_row_id;
    }
}
