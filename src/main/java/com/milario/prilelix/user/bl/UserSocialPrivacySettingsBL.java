/*
 * Stores and reads the user's social privacy settings in the local SQLite table
 * user_social_privacy_settings, turning rows into UserSocialPrivacySettingsModel objects or into a
 * JSON object for upload. Each method opens its own database through SQLiteDataSource and closes
 * it, along with any cursor, in a finally block, so no connection is held between calls. Inserts
 * and updates come in two forms. The plain form also records a PlatformSyncModel entry through
 * PlatformSyncBL when the write touches a row, while the BySync form only writes locally.
 * Exceptions that are caught are reported through GoogleAnalyticsTracking rather than rethrown.
 */
package com.milario.prilelix.user.bl;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.milario.prilelix.common.PrileLixProperties;
import com.milario.prilelix.database.SQLiteDataSource;
import com.milario.prilelix.user.model.UserSocialPrivacySettingsModel;
import com.milario.prilelix.utilities.GoogleAnalyticsTracking;
import com.milario.prilelix.utilities.functions.CurrentStatus;
import com.milario.prilelix.webservice.bl.PlatformSyncBL;
import com.milario.prilelix.webservice.model.PlatformSyncModel;

import java.io.IOException;
import java.text.ParseException;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class UserSocialPrivacySettingsBL {
	
	/**
	 * Used to open the database, to report caught exceptions and to generate the uuid of each sync
	 * entry.
	 */
	Context context;
	
	public UserSocialPrivacySettingsBL(Context context) {
		this.context = context;
	}
	
	/**
	 * Reads the cursor's current row by column name, so the caller must already have moved the
	 * cursor onto a row. A date that fails to parse is reported and passed to the model as null
	 * rather than dropping the row.
	 */
	private UserSocialPrivacySettingsModel cursorToModel(Cursor cursor) {
		Date createdDate = null;
		try {
			// Stored dates use the same PrileLixProperties.dateFormat that the insert and update
			// methods write with, so a value written here parses back to the same Date.
			createdDate = PrileLixProperties.dateFormat.parse(cursor.getString(cursor.getColumnIndex("created_date")));
		} catch (ParseException e) {
			GoogleAnalyticsTracking gat = new GoogleAnalyticsTracking();
			gat.googleAnalyticsExceptionHandling(context, e);
		}
		Date updatedDate = null;
		try {
			updatedDate = PrileLixProperties.dateFormat.parse(cursor.getString(cursor.getColumnIndex("updated_date")));
		} catch (ParseException e) {
			GoogleAnalyticsTracking gat = new GoogleAnalyticsTracking();
			gat.googleAnalyticsExceptionHandling(context, e);
		}
		return new UserSocialPrivacySettingsModel(
			cursor.getInt(cursor.getColumnIndex("user_id")),
			cursor.getInt(cursor.getColumnIndex("privacy_type")),
			cursor.getInt(cursor.getColumnIndex("permission_all")),
			cursor.getInt(cursor.getColumnIndex("permission_friends")),
			cursor.getInt(cursor.getColumnIndex("permission_groups")),
			createdDate,
			updatedDate,
			cursor.getString(cursor.getColumnIndex("uuid")));
	}
	
    /**
     * Only the first row is exported, with camelCase keys and without user_id. The result is null
     * when the table is empty or the query fails, and a JSONException from put reaches the caller.
     */
    public JSONObject getPrivacyInfoToSync() throws JSONException {
    	
    	JSONObject obj = null;
        Cursor c = null;
        SQLiteDatabase database = null;
		try {
			SQLiteDataSource dataSource = new SQLiteDataSource(context);
            database = dataSource.openWritableDatabase();
		    c = database.query("user_social_privacy_settings", null, null, null, null, null, null);
		    if(c != null){
				// moveToFirst returns false on an empty result, which leaves obj null instead of
				// an empty JSON object.
				if(c.moveToFirst()){
					obj = new JSONObject();
					obj.put("privacyType", c.getInt(c.getColumnIndex("privacy_type")));
					obj.put("permissionAll", c.getInt(c.getColumnIndex("permission_all")));
					obj.put("permissionFriends", c.getInt(c.getColumnIndex("permission_friends")));
					obj.put("permissionGroups", c.getInt(c.getColumnIndex("permission_groups")));
					Date createdDate = null;
					try {
						createdDate = PrileLixProperties.dateFormat.parse(c.getString(c.getColumnIndex("created_date")));
					} catch (ParseException e) {
						GoogleAnalyticsTracking gat = new GoogleAnalyticsTracking();
						gat.googleAnalyticsExceptionHandling(context, e);
					}
					// The date is parsed and then formatted again with the same format, so the
					// outgoing string follows dateFormat's pattern.
					obj.put("createdDate", PrileLixProperties.dateFormat.format(createdDate));
					Date updatedDate = null;
					try {
						updatedDate = PrileLixProperties.dateFormat.parse(c.getString(c.getColumnIndex("updated_date")));
					} catch (ParseException e) {
						GoogleAnalyticsTracking gat = new GoogleAnalyticsTracking();
						gat.googleAnalyticsExceptionHandling(context, e);
					}
					obj.put("updatedDate", PrileLixProperties.dateFormat.format(updatedDate));
					obj.put("uuid", c.getString(c.getColumnIndex("uuid")));
				}
			 }
		} catch (SQLException e) {
			GoogleAnalyticsTracking gat = new GoogleAnalyticsTracking();
			gat.googleAnalyticsExceptionHandling(context, e);
		} catch (IOException e) {
			GoogleAnalyticsTracking gat = new GoogleAnalyticsTracking();
			gat.googleAnalyticsExceptionHandling(context, e);
		} finally {
			// The cursor is closed before its database, and both checks allow for a failure that
			// happened before either was assigned.
			if (c != null) c.close();
			if (database != null) database.close();
		}
		return obj;
     }
	
	/**
	 * Walks every row and keeps the model of the last one. With two rows it returns the second
	 * row's model. It returns null when the table is empty or an exception was caught.
	 */
	public UserSocialPrivacySettingsModel getSocialPrivacySettings() {
		
		UserSocialPrivacySettingsModel settings = null;
        Cursor c = null;
        SQLiteDatabase database = null;
		try {
			SQLiteDataSource dataSource = new SQLiteDataSource(context);
            database = dataSource.openReadableDatabase();
		    c = database.query("user_social_privacy_settings", null, null, null, null, null, null);
		    // On an empty table moveToFirst returns false and isAfterLast is true, so the loop
		    // body never runs and settings stays null.
		    c.moveToFirst();
		    // the last row wins
		    while (!c.isAfterLast()) {
		    	settings = cursorToModel(c);
		        c.moveToNext();
		    }
		} catch (SQLException e) {
			GoogleAnalyticsTracking gat = new GoogleAnalyticsTracking();
			gat.googleAnalyticsExceptionHandling(context, e);
		} catch (IOException e) {
			GoogleAnalyticsTracking gat = new GoogleAnalyticsTracking();
			gat.googleAnalyticsExceptionHandling(context, e);
		} finally {
			if (c != null) c.close();
			if (database != null) database.close();
		}
		
		return settings;
	}
	
	/**
	 * Reports only whether at least one row carries the given uuid; no model is built. It also
	 * returns false when an exception was caught.
	 */
	public boolean getSocialPrivacySettingsByUUID(String uuid) {
		
		boolean exist = false;
        Cursor c = null;
        SQLiteDatabase database = null;
		try {
			SQLiteDataSource dataSource = new SQLiteDataSource(context);
            database = dataSource.openReadableDatabase();
		    c = database.query("user_social_privacy_settings", null, "uuid=?", new String[]{uuid}, null, null, null);
		    c.moveToFirst();
		    // After moveToFirst the cursor sits before the end only if a matching row exists.
		    exist = !c.isAfterLast();
		} catch (SQLException e) {
			GoogleAnalyticsTracking gat = new GoogleAnalyticsTracking();
			gat.googleAnalyticsExceptionHandling(context, e);
		} catch (IOException e) {
			GoogleAnalyticsTracking gat = new GoogleAnalyticsTracking();
			gat.googleAnalyticsExceptionHandling(context, e);
		} finally {
			if (c != null) c.close();
			if (database != null) database.close();
		}
		
		return exist;
	}

	/**
	 * Writes every column, including created_date, and returns the id of the new row. The result
	 * is -1 when SQLiteDatabase.insert fails, or 0 when an IOException was caught before the
	 * insert ran. Only a positive id queues a sync entry.
	 */
	public long insertSocialPrivacySettings(UserSocialPrivacySettingsModel settings) {
		long rowId = 0;
		SQLiteDatabase database = null;
		try {
			SQLiteDataSource dataSource = new SQLiteDataSource(context);
		    database = dataSource.openWritableDatabase();
		    ContentValues values = new ContentValues();
		    values.put("user_id", settings.getUserId());
		    values.put("privacy_type", settings.getPrivacyType());
		    values.put("permission_all", settings.getPermissionAll());
		    values.put("permission_friends", settings.getPermissionFriends());
		    values.put("permission_groups", settings.getPermissionGroups());
		    values.put("created_date", PrileLixProperties.dateFormat.format(settings.getCreatedDate()));
		    values.put("updated_date", PrileLixProperties.dateFormat.format(settings.getUpdatedDate()));
		    values.put("uuid", settings.getUuid());
		    // SQLiteDatabase.insert returns -1 on failure instead of throwing, which is why the id
		    // is checked before queuing.
		    rowId = database.insert("user_social_privacy_settings", null, values);
		    
		    if(rowId > 0){
		    	if(rowId > 0) {
		    		// queue the new row for platform sync
		    		PlatformSyncModel psm = new PlatformSyncModel("user_social_privacy_settings", rowId, 1, new Date(), 30, CurrentStatus.generateUuid(context));
			    	PlatformSyncBL psb=new PlatformSyncBL(context);
			    	psb.insertPlatformSync(psm);
		    	}
		    }
		} catch (IOException e) {
			GoogleAnalyticsTracking gat = new GoogleAnalyticsTracking();
			gat.googleAnalyticsExceptionHandling(context, e);
		} finally {
			if (database != null) database.close();
		}
		
		return rowId;
	}
	
	/**
	 * Writes the same columns as insertSocialPrivacySettings but queues nothing, so a row received
	 * from the platform is stored without being sent back.
	 */
	public long insertSocialPrivacySettingsBySync(UserSocialPrivacySettingsModel settings) {
		long rowId = 0;
		SQLiteDatabase database = null;
		try {
			SQLiteDataSource dataSource = new SQLiteDataSource(context);
		    database = dataSource.openWritableDatabase();
		    ContentValues values = new ContentValues();
		    values.put("user_id", settings.getUserId());
		    values.put("privacy_type", settings.getPrivacyType());
		    values.put("permission_all", settings.getPermissionAll());
		    values.put("permission_friends", settings.getPermissionFriends());
		    values.put("permission_groups", settings.getPermissionGroups());
		    values.put("created_date", PrileLixProperties.dateFormat.format(settings.getCreatedDate()));
		    values.put("updated_date", PrileLixProperties.dateFormat.format(settings.getUpdatedDate()));
		    values.put("uuid", settings.getUuid());
		    rowId = database.insert("user_social_privacy_settings", null, values);
		} catch (IOException e) {
			GoogleAnalyticsTracking gat = new GoogleAnalyticsTracking();
			gat.googleAnalyticsExceptionHandling(context, e);
		} finally {
			if (database != null) database.close();
		}
		
		return rowId;
	}
	
	/**
	 * Matches rows by uuid and leaves created_date as stored. The returned value is the number of
	 * rows SQLiteDatabase.update changed, so 0 means no row has that uuid.
	 */
	public long updateSocialPrivacySettings(UserSocialPrivacySettingsModel settings) {
		long rowId = 0;
		SQLiteDatabase database = null;
		try {
			SQLiteDataSource dataSource = new SQLiteDataSource(context);
		   	database = dataSource.openWritableDatabase();
			ContentValues values = new ContentValues();
			values.put("user_id", settings.getUserId());
		    values.put("privacy_type", settings.getPrivacyType());
		    values.put("permission_all", settings.getPermissionAll());
		    values.put("permission_friends", settings.getPermissionFriends());
		    values.put("permission_groups", settings.getPermissionGroups());
		    values.put("updated_date", PrileLixProperties.dateFormat.format(settings.getUpdatedDate()));
		    // The uuid written here equals the one in the WHERE clause, so matched rows keep their
		    // uuid.
		    values.put("uuid", settings.getUuid());
		    rowId = database.update("user_social_privacy_settings", values, "uuid=?", new String[]{ settings.getUuid()});
		    
		    // A sync entry is queued only when at least one row matched the uuid.
		    if(rowId > 0){
		    	if(rowId > 0) {
		    		// queue the change for platform sync
		    		PlatformSyncModel psm = new PlatformSyncModel("user_social_privacy_settings", rowId, 2, new Date(), 30, CurrentStatus.generateUuid(context));
			    	PlatformSyncBL psb=new PlatformSyncBL(context);
			    	psb.insertPlatformSync(psm);
			    }
		    }
		} catch (IOException e) {
			GoogleAnalyticsTracking gat = new GoogleAnalyticsTracking();
			gat.googleAnalyticsExceptionHandling(context, e);
		} finally {
			if (database != null) database.close();
		}
		
		return rowId;
	}
	
	/**
	 * Unlike updateSocialPrivacySettings, this also overwrites created_date with the incoming
	 * value, and it queues no sync entry. Like the plain update, it returns the number of changed
	 * rows.
	 */
	public long updateSocialPrivacySettingsBySync(UserSocialPrivacySettingsModel settings) {
		long rowId = 0;
		SQLiteDatabase database = null;
		try {
			SQLiteDataSource dataSource = new SQLiteDataSource(context);
		   	database = dataSource.openWritableDatabase();
			ContentValues values = new ContentValues();
			values.put("user_id", settings.getUserId());
		    values.put("privacy_type", settings.getPrivacyType());
		    values.put("permission_all", settings.getPermissionAll());
		    values.put("permission_friends", settings.getPermissionFriends());
		    values.put("permission_groups", settings.getPermissionGroups());
		    values.put("created_date", PrileLixProperties.dateFormat.format(settings.getCreatedDate()));
		    values.put("updated_date", PrileLixProperties.dateFormat.format(settings.getUpdatedDate()));
		    values.put("uuid", settings.getUuid());
		    rowId = database.update("user_social_privacy_settings", values, "uuid=?", new String[]{ settings.getUuid()});
		} catch (IOException e) {
			GoogleAnalyticsTracking gat = new GoogleAnalyticsTracking();
			gat.googleAnalyticsExceptionHandling(context, e);
		} finally {
			if (database != null) database.close();
		}
		
		return rowId;
	}
}
