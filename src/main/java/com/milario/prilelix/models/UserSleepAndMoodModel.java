/*
 * Maps rows of the user_sleep_and_mood table to and from this object. Rows come in from an SQLite
 * cursor or a platform JSON object and are saved through persist, which updates when a row with
 * the same emotion_uuid exists and inserts otherwise. When isNewRecord is true, a save also queues
 * a platform_sync row and starts PlatformSyncService if it is not running. Two static date queries
 * sit beside this: one reads a month of drink_free_days rows into instances that carry only date
 * strings and did_drink, the other reports whether any unarchived entry falls on a given day.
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
import com.milario.prilelix.utilities.functions.MeSession;
import com.milario.prilelix.webservice.PlatformSyncService;
import com.milario.prilelix.webservice.bl.PlatformSyncBL;

import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

public class UserSleepAndMoodModel  extends Bean<UserSleepAndMoodModel> {
	
	/**
	 * Column names handed to Bean and to ReflectionUtils.fillContentValues; id and uuid are not in
	 * the list, so insert adds uuid by hand. The insert and update arrays below are this same
	 * array, so editing one changes all three.
	 */
	private static String[] fields = new String[]{"sleep_category", "mood_category", "sleep_sub_category", "mood_sub_category", "user_id", "note", "emotion_uuid", "archived", "created_date", "updated_date", "for_date"};

    private static String[] insertFields = fields;

    private static String[] updateFields = insertFields;
    
    /**
     * The three string dates are filled only by the eleven-argument constructor and their setters;
     * getModel, insert and update never read or write them.
     */
    private String sCreatedDate;
    
    private String sUpdatedDate;
    
    private String sDate;
    
    private String tableName = "user_sleep_and_mood";
    
    /**
     * Must match the first argument passed to super in the no-argument constructor; syncToPlatform
     * uses it both to look up an existing sync entry and as that entry's priority.
     */
    private int tableId = 48;
    
    private int id;

    private String uuid;

    private String emotion_uuid;

    /**
     * Not listed in fields and never written by insert or update, so it exists only on instances
     * built by getDrinkDetails or set by hand.
     */
    private int did_drink;

    private int sleep_category;

    private int mood_category;

    private boolean archived;

    private String note;

    private int user_id;

    private int sleep_sub_category;

    private int mood_sub_category;

    private Date for_date;

    private Date created_date;

    private Date updated_date;
    
    
	public UserSleepAndMoodModel() {
		super(48, "user_sleep_and_mood", fields, insertFields, updateFields);
	}
	
	/**
	 * Builds a value holder from already-read strings, as getDrinkDetails does; id, uuid, user_id
	 * and the Date fields stay unset, and a null isArchive throws when it is unboxed.
	 */
	public UserSleepAndMoodModel(int sleep_category, int sleep_sub_category, int mood_category, int mood_sub_category, String sCreatedDate, String sUpdatedDate, String sDate, String notes, String emotionUUID, Boolean isArchive, int did_drink) {
		
		this.sleep_category = sleep_category;
		this.mood_category = mood_category;
		this.sleep_sub_category = sleep_sub_category;
		this.mood_sub_category = mood_sub_category;
		this.sCreatedDate = sCreatedDate;
		this.sUpdatedDate = sUpdatedDate;
		this.sDate = sDate;
		this.note = notes;
		this.emotion_uuid = emotionUUID;
		this.archived = isArchive;
		this.did_drink = did_drink;
	}

	public Date getCreated_date() {
		return created_date;
	}

	public int getDidDrink() {
		return this.did_drink;
	}

	public String getEmotion_uuid() {
		return emotion_uuid;
	}
	
	public Date getFor_date() {
		return for_date;
	}
	
	@Override
	public int getId() {
		return id;
	}
	
	@Override
	public UserSleepAndMoodModel getModel(Context context, int modelId) {
        SQLiteDatabase database = null;
        try {
            SQLiteDataSource dataSource = new SQLiteDataSource(context);
            database = dataSource.openReadableDatabase();
            // Only the first matching row is copied into this object; if none match, the object
            // comes back unchanged.
            Cursor mCursor = database.rawQuery("SELECT * FROM " + tableName + " WHERE id = " + modelId, null);
            if (mCursor.moveToFirst()) {
            	getModel(context, mCursor);
            }
            mCursor.close();
        } catch (Exception exe) {
            exe.printStackTrace();
            GoogleAnalyticsTracking tracking = new GoogleAnalyticsTracking();
            tracking.googleAnalyticsExceptionHandling(context, exe);
        } finally {
            if (database != null) {
                database.close();
            }
        }
        return this;
	}
	
	@Override
	public UserSleepAndMoodModel getModel(Context context, Cursor mCursor) {
		try {
			
			this.setEmotion_uuid(mCursor.getString(mCursor.getColumnIndex("emotion_uuid")));
			this.setNote(mCursor.getString(mCursor.getColumnIndex("note")));
			// archived is stored as an integer, and only the value 1 counts as true.
			this.setArchived(mCursor.getInt(mCursor.getColumnIndex("archived"))==1);
			this.setMood_category(mCursor.getInt(mCursor.getColumnIndex("mood_category")));
			this.setSleep_category(mCursor.getInt(mCursor.getColumnIndex("sleep_category")));
			this.setMood_sub_category(mCursor.getInt(mCursor.getColumnIndex("mood_sub_category")));
			this.setSleep_sub_category(mCursor.getInt(mCursor.getColumnIndex("sleep_sub_category")));
			this.setUser_id(mCursor.getInt(mCursor.getColumnIndex("user_id")));	
			this.setId(mCursor.getInt(mCursor.getColumnIndex("id")));
			// The three parses share one try, so a bad or null created_date also leaves
			// updated_date and for_date unset. created_date is set first on purpose:
			// setUpdated_date falls back to it when given null.
			try {
				this.setCreated_date(PrileLixProperties.dateFormat.parse(mCursor.getString(mCursor.getColumnIndex("created_date"))));
				this.setUpdated_date(PrileLixProperties.dateFormat.parse(mCursor.getString(mCursor.getColumnIndex("updated_date"))));
				this.setFor_date(PrileLixProperties.dateFormat.parse(mCursor.getString(mCursor.getColumnIndex("for_date"))));
			} catch (Exception exe) {
				exe.printStackTrace();
			}
         } catch (Exception exe) {
             exe.printStackTrace();
             GoogleAnalyticsTracking tracking = new GoogleAnalyticsTracking();
             tracking.googleAnalyticsExceptionHandling(context, exe);
         }
        return this;
    }
	
	public int getMood_category() {
		return mood_category;
	}
	
	public int getMood_sub_category() {
		return mood_sub_category;
	}
	
	public String getNote() {
		return note;
	}
	
	public int getSleep_category() {
		return sleep_category;
	}
	
	public int getSleep_sub_category() {
		return sleep_sub_category;
	}
	
	public Date getUpdated_date() {
		return updated_date;
	}
	
	public int getUser_id() {
		return user_id;
	}
	
	@Override
	public String getUuid() {
		return uuid;
	}
	
	public String getsCreatedDate() {
		return sCreatedDate;
	}
	
	public String getsDate() {
		return sDate;
	}
	
	public String getsUpdatedDate() {
		return sUpdatedDate;
	}
	
	@Override
	public UserSleepAndMoodModel initWithJSON(JSONObject json) {
		
		this.setSleep_category(JSONHandler.getJSONValue(json, "sleepCategory", Integer.TYPE));
		this.setMood_category(JSONHandler.getJSONValue(json, "moodCategory", Integer.TYPE));
		this.setSleep_sub_category(JSONHandler.getJSONValue(json, "sleepSubCategory", Integer.TYPE));
		this.setMood_sub_category(JSONHandler.getJSONValue(json, "moodSubCategory", Integer.TYPE));
		this.setEmotion_uuid(JSONHandler.getJSONValue(json, "emotionUuid", String.class));
		this.setNote(JSONHandler.getJSONValue(json, "note", String.class));
		this.setArchived(JSONHandler.getJSONValue(json, "archived", Boolean.TYPE));
		
		try {
			// Sets the time zone on a shared static formatter before parsing, which also changes
			// it for every other user of that formatter. for_date is parsed with dateCurFormat,
			// which this call leaves untouched.
			PrileLixProperties.cyberLiverPlatformFormat.setTimeZone(PrileLixProperties.getTimeZone());
			// A ParseException here skips the remaining date parses, so a bad createdDate also
			// leaves updatedDate and forDate unread.
			this.setCreated_date(PrileLixProperties.cyberLiverPlatformFormat.parse(JSONHandler.getJSONValue(json, "createdDate", String.class)));
			this.setUpdated_date(PrileLixProperties.cyberLiverPlatformFormat.parse(JSONHandler.getJSONValue(json, "updatedDate", String.class)));
			this.setFor_date(PrileLixProperties.dateCurFormat.parse(JSONHandler.getJSONValue(json, "forDate", String.class)));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
		return this;
	}
	
	@Override
	public int insert(Context context, boolean isNewRecord) {
		SQLiteDatabase db = null;
		int newId = 0;
		try {
			SQLiteDataSource dataSource = new SQLiteDataSource(context);
			db = dataSource.openWritableDatabase();
			
			ContentValues values = ReflectionUtils.fillContentValues(Arrays.asList(UserSleepAndMoodModel.insertFields), null);
			// Reuses an existing uuid, so saving the same object again keeps its identity, and it
			// makes sure the platform_sync entry below carries a uuid.
			if (StringTools.isEmpty(getUuid())) {
				setUuid(CurrentStatus.generateUuid(context));
			}
			values.put("uuid", getUuid());
			values.put("sleep_category", getSleep_category());
			values.put("mood_category", getMood_category());
			values.put("sleep_sub_category", getSleep_sub_category());
			values.put("mood_sub_category", getMood_sub_category());
			values.put("emotion_uuid", getEmotion_uuid());
			values.put("archived", isArchived());
			values.put("user_id", getUser_id());
			values.put("note", getNote());
			values.put("emotion_uuid", getEmotion_uuid());
			// for_date must be set: a null here throws outside the inner try, and the outer
			// handler only catches IOException, so the exception reaches the caller.
			values.put("for_date", PrileLixProperties.dateFormat.format(getFor_date()));		
			try {
				// A new record is stamped with the current time; otherwise the stored created_date
				// is kept. If formatting fails, both date columns are left as fillContentValues
				// produced them.
				values.put("created_date", PrileLixProperties.dateFormat.format(isNewRecord ? new Date() : getCreated_date()));
				values.put("updated_date", PrileLixProperties.dateFormat.format(getUpdated_date()));
			} catch (Exception e) {
				e.printStackTrace();
			}
	
		
			newId  = (int) db.insert(tableName, null, values);
			setId(newId);
			// Only records created locally are queued for upload; rows that arrive from the
			// platform are saved with isNewRecord false and so are not sent back.
			if (isNewRecord) {
				syncToPlatform(context, BeanModel.OperationType.INSERT);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (db != null) {
				db.close();
			}
		}
		return newId;
	}

	@Override
	public boolean isArchived() {
		return archived;
	}
	
	@Override
	public int persist(Context context, boolean isNewRecord) {
		if (exists(context, getEmotion_uuid())) {
			return update(context, isNewRecord);
		} else {
			return insert(context,isNewRecord);
		}
	}
	
	@Override
	public void setArchived(boolean archived) {
		this.archived = archived;
	}

	public void setCreated_date(Date created_date) {
		// A null date becomes the current time, so created_date is never left null through this
		// setter.
		this.created_date = created_date==null?new Date():created_date;
	}

	public void setDidDrink(int did_drink) {
		this.did_drink = did_drink;
	}

	public void setEmotion_uuid(String emotion_uuid) {
		this.emotion_uuid = emotion_uuid;
	}

	public void setFor_date(Date for_date) {
		this.for_date = for_date;
	}

	@Override
	public void setId(int id) {
		this.id = id;
	}

	public void setMood_category(int mood_category) {
		this.mood_category = mood_category;
	}

	public void setMood_sub_category(int mood_sub_category) {
		this.mood_sub_category = mood_sub_category;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public void setSleep_category(int sleep_category) {
		this.sleep_category = sleep_category;
	}

	public void setSleep_sub_category(int sleep_sub_category) {
		this.sleep_sub_category = sleep_sub_category;
	}

	public void setUpdated_date(Date updated_date) {
		// Falls back to created_date, so created_date should be set first or updated_date may end
		// up null.
		this.updated_date = updated_date==null?getCreated_date():updated_date;
	}

	public void setUser_id(int user_id) {
		this.user_id = user_id;
	}

	@Override
	public void setUuid(String uuid) {
		this.uuid = uuid;
	}
	
	public void setsCreatedDate(String sCreatedDate) {
		this.sCreatedDate = sCreatedDate;
	}
	
	public void setsDate(String sDate) {
		this.sDate = sDate;
	}
	
	public void setsUpdatedDate(String sUpdatedDate) {
		this.sUpdatedDate = sUpdatedDate;
	}
	
	@Override
	public int syncToPlatform(Context context, BeanModel.OperationType operationType) {
		int newId = -1;
		
		if (PlatformSyncBL.checkIfSyncExist(context, tableId, getId())) return newId;
		
		SQLiteDatabase db = null;
        try {
	        SQLiteDataSource dataSource = new SQLiteDataSource(context);
	        db = dataSource.openWritableDatabase();
	        ContentValues values = new ContentValues();
	        values.put("table_name", tableName);
	        values.put("record_id", getId());
	        // INSERT maps to 1 and UPDATE to 2; any other operation leaves record_operation out of
	        // the row.
	        switch (operationType) {
	        case INSERT:
	        	values.put("record_operation",1);
	        	break;
	        case UPDATE:
	        	values.put("record_operation",2);
	        	break;
	        default:
	        	break;
			}
	        values.put("updated_date", PrileLixProperties.dateFormat.format(new Date()));
	        values.put("priority", tableId);
	        values.put("uuid_platform_sync", getUuid());
	        newId  = (int) db.insert("platform_sync", null, values);
	        // Starts the sync service only when it is not already running, so repeated saves do
	        // not launch it again.
	        if (!CommonUtilities.isServiceRunning(context, PlatformSyncService.class)) {
	        	context.startService(new Intent(context, PlatformSyncService.class));
			}
        } catch (Exception exe) {
            exe.printStackTrace();
            GoogleAnalyticsTracking tracking = new GoogleAnalyticsTracking();
            tracking.googleAnalyticsExceptionHandling(context, exe);
        } finally {
            if (db != null) {
                db.close();
            }
        }
		return newId;
	}
	
	@Override
	public int update(Context context, boolean isNewRecord) {
		//Use the user id of the current session
		setUser_id(MeSession.checkNGetCurrentUserID(context));
		
		SQLiteDatabase db = null;
		int result = 0;
		try {
			SQLiteDataSource dataSource = new SQLiteDataSource(context);
			db = dataSource.openWritableDatabase();
			// uuid is not among the columns written, so an updated row keeps the uuid it was
			// inserted with.
			ContentValues values = ReflectionUtils.fillContentValues(Arrays.asList(UserSleepAndMoodModel.updateFields), null);
			values.put("sleep_category", getSleep_category());
			values.put("mood_category", getMood_category());
			values.put("sleep_sub_category", getSleep_sub_category());
			values.put("mood_sub_category", getMood_sub_category());
			values.put("emotion_uuid", getEmotion_uuid());
			values.put("user_id", getUser_id());
			values.put("note", getNote());			
			values.put("archived", isArchived());
			values.put("emotion_uuid", getEmotion_uuid());
			values.put("for_date", PrileLixProperties.dateFormat.format(getFor_date()));
			try {
				values.put("created_date", PrileLixProperties.dateFormat.format(isNewRecord ? new Date() : getCreated_date()));
				values.put("updated_date", PrileLixProperties.dateFormat.format(getUpdated_date()));
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			// The row is chosen by emotion_uuid, not by id.
			result = db.update(getTableName(), values, "emotion_uuid = ?", new String[]{getEmotion_uuid()});
			if (isNewRecord) {
				syncToPlatform(context, BeanModel.OperationType.UPDATE);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (db != null) {
				db.close();
			}
		}
		return result;
	}
	
	@Override
	public boolean exists(Context context, String modelUuid) {
		SQLiteDatabase db = null;
        try {
	        SQLiteDataSource dataSource = new SQLiteDataSource(context);
	        db = dataSource.openWritableDatabase();
	        Cursor cursor = db.rawQuery("SELECT * FROM " + getTableName() + " WHERE emotion_uuid = ?", new String[]{String.valueOf(modelUuid)});
	        boolean found = cursor.getCount() > 0;
	        cursor.close();
	        return found;
        } catch (Exception exe) {
            exe.printStackTrace();
            GoogleAnalyticsTracking tracking = new GoogleAnalyticsTracking();
            tracking.googleAnalyticsExceptionHandling(context, exe);
            // Any error counts as not found, which makes persist fall back to insert.
            return false;
        } finally {
            if (db!=null)
            	db.close();
        }
	}
	
	/**
	 * Despite the class's own table, this reads drink_free_days. The category, note and emotion
	 * values are fixed constants; only the three date strings and did_drink come from each row.
	 */
	public static List<UserSleepAndMoodModel> getDrinkDetails(Context context, String dateStr){
		
		SQLiteDataSource dataSource;
		SQLiteDatabase database;
		Cursor cursor;
		List<UserSleepAndMoodModel> dailyDrinkStatus = new ArrayList<UserSleepAndMoodModel>();
			
		try{
			
			dataSource = new SQLiteDataSource(context);
			database = dataSource.openWritableDatabase();
			// For a dateStr on any day of a month, the range runs from that month's first day up
			// to the first day of the next month; BETWEEN includes both ends, so a value equal to
			// that next-month start also matches. Rows come back newest first.
			cursor = database.rawQuery("SELECT * FROM "+ "drink_free_days" +" WHERE archived = 0 AND date BETWEEN DATE(?, 'start of month') AND DATE(?, '+1 month', 'start of month') ORDER BY date DESC", new String[]{String.valueOf(dateStr), String.valueOf(dateStr)});
			Log.i("Cursor", "getDrinkDetails : " + cursor.getCount());
			if((null != cursor) && (cursor.getCount()!= 0)){
				
				if(cursor.moveToFirst()){
					
					// Walks the rows by count from the first one, moving forward once per pass.
					for(int i = 0; i < cursor.getCount(); i++)
					{
						String createdDate, updatedDate, forDate;
						int didDrink;
						Boolean isArchived = false;
				
						createdDate = cursor.getString(cursor.getColumnIndex("created_date"));
						updatedDate = cursor.getString(cursor.getColumnIndex("updated_date"));
						forDate = cursor.getString(cursor.getColumnIndex("date"));
						didDrink = cursor.getInt(cursor.getColumnIndex("did_drink")) ;
						
						UserSleepAndMoodModel userDetails = new UserSleepAndMoodModel(1, 1, 2, 2, createdDate, updatedDate, forDate, "Notes", "emotion", isArchived, didDrink);
						
						dailyDrinkStatus.add(userDetails);
						Log.i("DrinkDetails", "ForDate : " + forDate);
						cursor.moveToNext();
					}
				}
			}
			cursor.close();
			database.close();
				
		}catch(IOException e)
		{
			e.printStackTrace();
		}
		return dailyDrinkStatus;
	}
	
	/**
	 * Returns true when at least one unarchived user_sleep_and_mood row has a for_date between the
	 * start of forDate's day and the start of the next day, both ends included.
	 */
	public static boolean getUserSleepAndMoodForDate(Context context, Date forDate){
		
		SQLiteDataSource dataSource;
		SQLiteDatabase database;
		Cursor cursor;
		List<Date> moodList = new ArrayList<Date>();
		boolean isExist = false;
			
		// The date is written into the SQL text, so it must be in a form SQLite's DATE() accepts.
		String dateStr = PrileLixProperties.dateCurFormat.format(forDate);
		
		try{
			
			dataSource = new SQLiteDataSource(context);
			database = dataSource.openWritableDatabase();
			cursor = database.rawQuery("SELECT for_date FROM user_sleep_and_mood where for_date between DATE('"+dateStr+"', 'start of day') and DATE('"+dateStr+"', 'start of day','+1 day') and archived = 0", null);

			if(null != cursor){
				if(cursor.getCount() != 0){
					isExist = true;
					Log.i("Cursor", "Cursor Count : " + cursor.getCount());
				}else{
					Log.i("Cursor", "Cursor Size : " + cursor.getCount());
				}
			}
			cursor.close();
			database.close();
		}catch(IOException e)
		{
			e.printStackTrace();
		}
		return isExist;
		
	}
	
}
