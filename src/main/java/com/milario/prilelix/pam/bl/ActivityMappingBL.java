package com.milario.prilelix.pam.bl;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.milario.prilelix.database.SQLiteDataSource;
import com.milario.prilelix.pam.model.ActivityMappingModel;
import com.milario.prilelix.utilities.GoogleAnalyticsTracking;
import com.milario.prilelix.utilities.functions.CurrentStatus;
import com.milario.prilelix.webservice.bl.PlatformSyncBL;
import com.milario.prilelix.webservice.model.PlatformSyncModel;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ActivityMappingBL {

	private final Context context ;

	/**
	 * Create a mapping class object
	 * @param context
	 */
	public ActivityMappingBL (Context context){
		this.context = context ;
	}

	/**
	 * Insert into activity mapping table
	 * @param activityMappingModel
	 * @return the inserted row id
	 */
	public long addActivityMapping (ActivityMappingModel activityMappingModel){
		long contactRowId = 0 ;
		SQLiteDatabase sqLiteDatabase = null ;
		try {
			sqLiteDatabase = new SQLiteDataSource(context).openWritableDatabase() ;
			ContentValues values = new ContentValues() ;
			//Insert all the column from activity mapping class
			values.put("relation_table_uuid", activityMappingModel.getRelation_table_uuid());
			values.put("friends_relation_uuid" , activityMappingModel.getFriends_relation_uuid());
			values.put("activity_type", activityMappingModel.getActivity_type());

			// The internal table row ID that is used to uniquely identify created record
			contactRowId = sqLiteDatabase.insert("activity_mapping", null, values);

			// Insert returns -1 on failure, so only a row that was really created is queued in the
			// platform sync table.
			if (contactRowId > 0){

				// Insert to platform sync
				PlatformSyncModel platformSync = new PlatformSyncModel("activity_mapping",contactRowId,
						1,new Date() ,32
						,CurrentStatus.generateUuid(context));
				// add new record to platform sync table
				PlatformSyncBL platformSyncBLL = new PlatformSyncBL (context);
				platformSyncBLL.insertPlatformSync(platformSync);
			}
		}
		catch (SQLException se){
			GoogleAnalyticsTracking gaTracking = new GoogleAnalyticsTracking();
			gaTracking.googleAnalyticsExceptionHandling(context, se);
		}
		catch (IOException e) {
			GoogleAnalyticsTracking gaTracking = new GoogleAnalyticsTracking();
			gaTracking.googleAnalyticsExceptionHandling(context, e);
		}
		finally {
			if (sqLiteDatabase != null) sqLiteDatabase.close();
		}

		// This is 0 if a caught exception stopped the method before the insert, and -1 if the
		// insert itself failed.
		return contactRowId ;
	}

	/**
	 * Get list of friends relation uuids
	 * by a relation table uuid and activity type
	 * @param userDeviceUuid
	 * @param type
	 * @return the matching friends relation uuids
	 */
	public List<String> getFriendsTokenIdByUuid (String userDeviceUuid , int type){
		// No matching rows, or a caught database error, give an empty list rather than null.
		List<String> friendsTokenId = new ArrayList<String>() ;
		SQLiteDatabase sqLiteDatabase = null ;
		Cursor cursor = null ;
		try {
			sqLiteDatabase = new SQLiteDataSource(context).openReadableDatabase() ;

			cursor = sqLiteDatabase.query("activity_mapping" ,
					new String[] {"friends_relation_uuid"} ,
					"relation_table_uuid=? AND activity_type =? " ,
					new String[]{userDeviceUuid , type+"" } , null , null , null);

			if(cursor != null){
				if (cursor.moveToFirst()){
					do {
						friendsTokenId.add(cursor.getString(cursor.getColumnIndex("friends_relation_uuid")));
					} while (cursor.moveToNext());
				}
			}

		}
		catch (SQLException se){
			GoogleAnalyticsTracking gaTracking = new GoogleAnalyticsTracking();
			gaTracking.googleAnalyticsExceptionHandling(context, se);
		}
		catch (IOException e) {
			GoogleAnalyticsTracking gaTracking = new GoogleAnalyticsTracking();
			gaTracking.googleAnalyticsExceptionHandling(context, e);
		}
		finally {
			if (cursor != null) cursor.close();
			if (sqLiteDatabase != null) sqLiteDatabase.close();
		}
		return friendsTokenId;
	}

	/**
	 * Get a list of friends uuid
	 * whose relation table uuid matches one of the given values
	 * @param type
	 * @return the matching friends uuids
	 */
	public List<String> getFriendsUUID (String[] type){
		List<String> friendsUuid = new ArrayList<String>() ;
		SQLiteDatabase sqLiteDatabase = null ;
		Cursor cursor = null ;
		try {
			sqLiteDatabase = new SQLiteDataSource(context).openReadableDatabase() ;

			// The fixed "= 1" test is always included, and each given value is ORed onto it.
			String query = "SELECT friends.uuid from friends INNER JOIN activity_mapping ON activity_mapping.friends_relation_uuid = friends.uuid where relation_table_uuid = 1 " + (type.length > 0 ? "OR " : "");
			String[] args = new String[type.length];
			// Generate the SQL language, values are bound as arguments
			for (int i = 0 ; i < type.length ; i++){
				query += "relation_table_uuid = ?";
				args[i] = String.valueOf(type[i]);
				// This puts " OR " between placeholders but not after the last. For {"a","b"} the
				// query becomes "... = 1 OR relation_table_uuid = ? OR relation_table_uuid = ?"
				// with args {"a","b"}.
				if(type.length > 1 && i < type.length-1)
					query += " OR ";
			}

			// A friend linked by several matching mapping rows is returned once.
			query +=  " GROUP BY friends.uuid";


			cursor = sqLiteDatabase.rawQuery(query, args ) ;
			if(cursor != null){
				if (cursor.moveToFirst()){
					do {
						// The column selected as friends.uuid comes back named "uuid".
						friendsUuid.add(cursor.getString(cursor.getColumnIndex("uuid")));
					} while (cursor.moveToNext());
				}
			}
		}
		catch (SQLException se){
			GoogleAnalyticsTracking gaTracking = new GoogleAnalyticsTracking();
			gaTracking.googleAnalyticsExceptionHandling(context, se);
		}
		catch (IOException e) {
			GoogleAnalyticsTracking gaTracking = new GoogleAnalyticsTracking();
			gaTracking.googleAnalyticsExceptionHandling(context, e);
		}
		finally {
			if (cursor != null) cursor.close();
			if (sqLiteDatabase != null) sqLiteDatabase.close();
		}
		return friendsUuid;
	}

}
