/*
 * Maps in-app notification messages between the user_notifications SQLite table, JSON objects and
 * in-memory fields, and queues every locally synced write for upload. persist checks by uuid
 * whether a row exists, then calls update or insert, and either one, when isSyncOperation is true,
 * calls syncToPlatform to add a platform_sync row and start PlatformSyncService if it is not
 * running. getModel fills an instance from the current cursor row, and the static queries build
 * lists of such instances. Dates go through the shared static formatters in PrileLixProperties, so
 * formatter settings changed here also affect other classes.
 */
package com.milario.prilelix.models;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.milario.prilelix.common.PrileLixProperties;
import com.milario.prilelix.database.SQLiteDataSource;
import com.milario.prilelix.utilities.CommonUtilities;
import com.milario.prilelix.utilities.GoogleAnalyticsTracking;
import com.milario.prilelix.utilities.ReflectionUtils;
import com.milario.prilelix.utilities.StringTools;
import com.milario.prilelix.utilities.functions.CurrentStatus;
import com.milario.prilelix.webservice.PlatformSyncService;
import com.milario.prilelix.webservice.bl.PlatformSyncBL;
import com.milario.dryjanuary.R;

import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationMessage extends Bean<NotificationMessage> {

	private static final long serialVersionUID = 5133961971898306532L;

	public static final int TYPE_DRY_JANUARY = 1;
	public static final int TYPE_ALCOHOL_CONCERN = 2;
	public static final int TYPE_CALENDAR = 3;
	public static final int TYPE_VIRGIN_MONEY_GIVING = 4;
	public static final int TYPE_FACEBOOK = 5;
	public static final int TYPE_TWITTER = 6;
	public static final int TYPE_GROUPON = 7;
	public static final int TYPE_GROUP = 8;
	public static final int TYPE_TROPHY = 9;
	public static final int TYPE_MESSAGE = 10;
	public static final int TYPE_ANNOUNCEMENT = 11;
	public static final int TYPE_HEALTH_TIP = 12;
	public static final int TYPE_FITNESS = 13;
	public static final int TYPE_BREAST_CANCER_NOW = 14;
	public static final int TYPE_WEIGHT = 15;

	/**
	 * Column list passed to the Bean constructor; insert and update fields are the same array. The
	 * date column here is named date, while insert, update and getModel use msg_date.
	 */
	private static String[] fields = {"icon_type","message","msg_type","date"};
	private static String[] insertFields = fields;
	private static String[] updateFields = insertFields;

	private int iconType;		// trophy:9, message:10, announcement:11
	private String message;
	private String msgType;
	private Date date;
	private Date created_date;
	private Date updated_date;
	private String uuid;
	/**
	 * Kept only in memory: no database or JSON method here reads or writes this flag.
	 */
	private boolean unread = false;

	/**
	 * Table name and id repeat the constructor arguments; tableId is also the priority value and
	 * the lookup key used when queuing syncs.
	 */
	String tableName = "user_notifications";
	private int tableId = 49;

	public NotificationMessage(){
		super(49, "user_notifications", fields, insertFields, updateFields);
	}

	@Override
	public boolean exists(Context context, String uuid) {
		boolean exists = false;
		SQLiteDatabase database = null;
		Cursor cursor;
		try {
			SQLiteDataSource dataSource = new SQLiteDataSource(context);
			database = dataSource.openWritableDatabase();

			// String.valueOf turns a null uuid into the text "null", so a null uuid finds no row
			// unless one has that literal value.
			cursor = database.rawQuery("SELECT * FROM " + tableName + " WHERE uuid = ?",
					new String[]{String.valueOf(uuid)});
			int num = cursor.getCount();
			cursor.close();

			if(num > 0){
				exists = true;
			}
		} catch (Exception e) {
		    e.printStackTrace();
			new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(context, e);
			
	    } finally {
	        if (database != null) {
	            database.close();
	        }
	    }

		// Errors are reported and yield false, which makes persist choose insert.
		return exists;
	}

	/**
	 * A uuid is generated when none is set, so after this call getUuid is non-null. The row id
	 * from SQLiteDatabase.insert, which is -1 on failure, is stored with setId and returned.
	 */
	@Override
	public int insert(Context context, boolean isSyncOperation) {
		SQLiteDatabase database = null;
		ContentValues contentvalues;
		int id = 0;

		try {
			SQLiteDataSource dataSource = new SQLiteDataSource(context);
			database = dataSource.openWritableDatabase();
			contentvalues = ReflectionUtils.fillContentValues(Arrays.asList(insertFields),
					null);

			if(StringTools.isEmpty(getUuid())){
				setUuid(CurrentStatus.generateUuid(context));
			}

			contentvalues.put("uuid", getUuid());
			contentvalues.put("msg_type", getMsgType());
			contentvalues.put("message", getMessage());
			contentvalues.put("icon_type", getIconType());

			// Each date is formatted in order, so a null date throws inside this block and skips
			// its own column and every later one. For example, a null getDate() leaves msg_date,
			// created_date and updated_date all unset, while a null created date loses only
			// created_date and updated_date.
			try {
				contentvalues.put("msg_date", PrileLixProperties.dateFormat.format(getDate()));
				// For a sync operation both timestamps become now; otherwise the stored object's
				// own dates are written unchanged.
				contentvalues.put("created_date", PrileLixProperties.dateFormat.format(isSyncOperation?new Date():getCreated_date()));
				contentvalues.put("updated_date", PrileLixProperties.dateFormat.format(isSyncOperation?new Date():getUpdated_date()));
			} catch (Exception e) {
				e.printStackTrace();
			}
			id = (int) database.insert(tableName, null, contentvalues);
			setId(id);

			// The sync is queued only after the insert, because syncToPlatform records getId(),
			// which setId has just assigned.
			if(isSyncOperation){
				syncToPlatform(context, BeanModel.OperationType.INSERT);
			}
		} catch (IOException e) {
		    e.printStackTrace();
		} finally {
	        if (database != null) {
	            database.close();
	        }
	    }
		return id;
	}

	/**
	 * Matches the row by uuid and returns the number of rows changed rather than a row id, so 0
	 * means no row had this uuid.
	 */
	@Override
	public int update(Context context, boolean isSyncOperation) {
		SQLiteDatabase database = null;
		ContentValues contentvalues;
		int id = 0;

		try {
			SQLiteDataSource dataSource = new SQLiteDataSource(context);
			database = dataSource.openWritableDatabase();
			contentvalues = ReflectionUtils.fillContentValues(Arrays.asList(updateFields), null);

			if(StringTools.isEmpty(getUuid())){
				setUuid(CurrentStatus.generateUuid(context));
			}

			contentvalues.put("uuid", getUuid());
			contentvalues.put("msg_type", getMsgType());
			contentvalues.put("message", getMessage());
			contentvalues.put("icon_type", getIconType());

			try {
				contentvalues.put("msg_date", PrileLixProperties.dateFormat.format(getDate()));
				// created_date keeps the object's value even for sync operations; only
				// updated_date is set to now.
				contentvalues.put("created_date", PrileLixProperties.dateFormat.format(getCreated_date()));
				contentvalues.put("updated_date", PrileLixProperties.dateFormat.format(isSyncOperation?new Date():getUpdated_date()));
			} catch (Exception e) {
				e.printStackTrace();
			}
			id = database.update(tableName,contentvalues,"uuid = ?",new String[]{getUuid()});
			if(isSyncOperation){
				syncToPlatform(context, BeanModel.OperationType.UPDATE);
			}
		} catch (IOException e) {
		    e.printStackTrace();
		} finally {
	        if (database != null) {
	            database.close();
	        }
	    }
		return id;
	}

	/**
	 * Insert-or-update by uuid: an existing uuid goes to update, and anything else, including a
	 * null uuid, goes to insert, which then generates a uuid.
	 */
	@Override
	public int persist(Context context, boolean isSyncOperation) {
		if(exists(context,getUuid())){
			return update(context, isSyncOperation);
		}
		return insert(context, isSyncOperation);
	}

	@Override
	public String getUuid() {
		return uuid;
	}

	@Override
	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	/**
	 * Fills this instance, not a new one, from the cursor's current row and returns it. The id
	 * field is not set here.
	 */
	@Override
	public NotificationMessage getModel(Context context, Cursor cursor) {
		try {
			setUuid(cursor.getString(cursor.getColumnIndex("uuid")));
			setIconType(cursor.getInt(cursor.getColumnIndex("icon_type")));
			setMsgType(cursor.getString(cursor.getColumnIndex("msg_type")));
			setMessage(cursor.getString(cursor.getColumnIndex("message")));

			// A date that fails to parse stops this block, so the later date fields keep their
			// previous values.
			try {
				setDate(PrileLixProperties.dateFormat.parse(cursor.getString(cursor.getColumnIndex("msg_date"))));
				setCreated_date(PrileLixProperties.dateFormat.parse(cursor.getString(cursor.getColumnIndex("created_date"))));
				setUpdated_date(PrileLixProperties.dateFormat.parse(cursor.getString(cursor.getColumnIndex("updated_date"))));
			} catch (Exception e) {
				e.printStackTrace();
			}
		} catch (Exception e1) {
			e1.printStackTrace();
			new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(context, e1);
		}

		return this;
	}

	/**
	 * Equality compares uuids only; a null uuid on this object throws NullPointerException, and an
	 * argument that is not a NotificationMessage throws ClassCastException.
	 */
	@Override
	public boolean equals(Object o) {
		return getUuid().equals(((NotificationMessage)o).getUuid());
	}

	/**
	 * Returns the new platform_sync row id, or -1 if a sync entry for this table id and record id
	 * already exists or the insert fails.
	 */
	@Override
	public int syncToPlatform(Context context,
			BeanModel.OperationType operationType) {
		int id = -1;
		SQLiteDatabase database = null;

		// Skipping records that are already queued keeps repeated saves of one record down to a
		// single pending entry.
		if (!PlatformSyncBL.checkIfSyncExist(context,tableId,getId())) {
			ContentValues cValues;
			try {
				SQLiteDataSource dataSource = new SQLiteDataSource(context);

				database = dataSource.openWritableDatabase();
				cValues = new ContentValues();
				cValues.put("table_name", tableName);
				cValues.put("record_id", getId());
				// INSERT maps to 1 and UPDATE to 2; any other operation type leaves
				// record_operation unset.
				switch (operationType) {
				case INSERT:
					cValues.put("record_operation", 1);
					break;
				case UPDATE:
					cValues.put("record_operation", 2);
					break;
				}
				cValues.put("updated_date", PrileLixProperties.dateFormat.format(new Date()));
				cValues.put("priority", tableId);
				cValues.put("uuid_platform_sync", getUuid());

				id = (int) database.insert("platform_sync", null, cValues);
				// The service is started only when not already running, since the running service
				// will also see the new row.
				if (!CommonUtilities.isServiceRunning(context, PlatformSyncService.class)) {
					context.startService(new Intent(context,PlatformSyncService.class));
				}
			} catch (Exception e) {
				e.printStackTrace();
				new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(context, e);
			} finally {
		        if (database != null) {
		            database.close();
		        }
		    }
		}

		return id;
	}

	/**
	 * Reads the platform's camelCase keys. getString throws on a missing key, and the catch then
	 * returns the object with only the fields set before that key.
	 */
	@Override
	public NotificationMessage initWithJSON(JSONObject jsonObject) {
		try {
			setIconType(jsonObject.getInt("iconType"));
			setMessage(jsonObject.getString("message"));
			// Setting UTC on this shared static formatter also affects every later use of it
			// elsewhere in the app.
			PrileLixProperties.cyberLiverPlatformFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
			setDate(PrileLixProperties.cyberLiverPlatformFormat.parse(jsonObject.getString("msgDate")));
			setUuid(jsonObject.getString("uuid"));
			setMsgType(jsonObject.getString("msgType"));
			setCreated_date(jsonObject.getString("createdDate")!=null?PrileLixProperties.cyberLiverPlatformFormat.parse(jsonObject.getString("createdDate")):new Date());
			// The updated date is copied from the created date, so both match right after parsing.
			setUpdated_date(getCreated_date());
			setArchived(false);

		} catch (JSONException | ParseException e) {
			e.printStackTrace();
		}

		return this;
	}

	/**
	 * Writes dates with dateFormat, whereas initWithJSON parses them with
	 * cyberLiverPlatformFormat.
	 */
	@Override
	public JSONObject toJSONObject() {
		JSONObject jObj = new JSONObject();

		try {
			jObj.put("message", getMessage());
			jObj.put("msgType", getMsgType());
			jObj.put("iconType", getIconType());
			jObj.put("uuid", getUuid());
		} catch (JSONException e1) {
			e1.printStackTrace();
			// A failure on a basic field returns the object early, without any date keys.
			return jObj;
		}

		// A null date throws NullPointerException, which drops that key and every date key after
		// it.
		try {
			jObj.put("msgDate", PrileLixProperties.dateFormat.format(getDate()));
			jObj.put("createdDate", PrileLixProperties.dateFormat.format(getCreated_date()));
			jObj.put("updatedDate", PrileLixProperties.dateFormat.format(getUpdated_date()));
		} catch (Exception e) {
			e.printStackTrace();
		}

		return jObj;
	}

	/**
	 * Method to fetch all notifications from the database
	 * @param context Application context
	 * @return List of NotificationMessage objects representing the notifications
	 */
	public static List<NotificationMessage> getAllNotifications(Context context){
		// Returns a list that is never null; it is empty when there are no rows, and holds the
		// rows read so far if an error stops the loop.
		List<NotificationMessage> list = new ArrayList<NotificationMessage>();

		SQLiteDatabase database = null;
		Cursor cursor;
		NotificationMessage notification;

		try {
			SQLiteDataSource dataSource = new SQLiteDataSource(context);
			database = dataSource.openWritableDatabase();

			// Only unarchived rows, newest first. SQLite's SUBSTR with start 0 and length 20 keeps
			// the first 19 characters, e.g. "2016-01-05 08:30:00" from a longer stamp, which
			// DATETIME can parse; stamps it cannot parse become NULL.
			cursor = database.rawQuery("SELECT * FROM user_notifications " +
					"WHERE archived = 0 ORDER BY DATETIME(SUBSTR(msg_date,0,20)) DESC",null);

			// Each row gets a new instance, because getModel fills and returns the object it is
			// called on.
			while(cursor.moveToNext()){
				notification = new NotificationMessage();
				notification.getModel(context, cursor);
				list.add(notification);
			}
			cursor.close();
		} catch (Exception e) {
			new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(context, e);
		} finally {
	        if (database != null) {
	            database.close();
	        }
	    }

		return list;
	}

	/**
	 * Returns the uuid of the newest unarchived row in the notifications table, or null when the
	 * table has no such row or the query fails.
	 */
	public static String getLastReceivedUuid(Context context) {
		String uuid = null;

		SQLiteDatabase database = null;
		Cursor cursor;

		try {
			SQLiteDataSource dataSource = new SQLiteDataSource(context);
			database = dataSource.openWritableDatabase();

			cursor = database.rawQuery("SELECT uuid FROM notifications " +
					"WHERE archived = 0 ORDER BY DATETIME(SUBSTR(date,0,20)) DESC LIMIT 1", null);

			// moveToFirst is false on an empty result, leaving uuid null.
			if(cursor.moveToFirst()){
				uuid = cursor.getString(cursor.getColumnIndex("uuid"));
			}
			cursor.close();


		} catch (Exception e) {
			new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(context, e);
		} finally {
			if (database != null) {
				database.close();
			}
		}

		return uuid;
	}

	public int getIconType() {
		return iconType;
	}

	public void setIconType(int iconType) {
		this.iconType = iconType;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public Date getDate() {
		return date;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	public Date getCreated_date() {
		return created_date;
	}

	public void setCreated_date(Date created_date) {
		this.created_date = created_date;
	}

	public Date getUpdated_date() {
		return updated_date;
	}

	public void setUpdated_date(Date updated_date) {
		this.updated_date = updated_date;
	}

	public String getMsgType() {
		return msgType;
	}

	public void setMsgType(String msgType) {
		this.msgType = msgType;
	}

	public boolean isUnread() {
		return unread;
	}

	public void setUnread(boolean unread) {
		this.unread = unread;
	}

	/**
	 * Maps an icon type code to a drawable resource id, which is never 0 because every value
	 * reaches some branch.
	 */
	public static int getNotificationIconResource(int iconType){
		int iconResource = 0;
		switch (iconType) {
			case TYPE_CALENDAR:
				iconResource = R.drawable.notification_calendar_icon;
				break;
			case TYPE_ALCOHOL_CONCERN:
				iconResource = R.drawable.notification_alcoholconcern_icon;
				break;
			case TYPE_VIRGIN_MONEY_GIVING:
				iconResource = R.drawable.notification_virginmoney_icon;
				break;
			case TYPE_FACEBOOK:
				iconResource = R.drawable.notification_facebook_icon;
				break;
			case TYPE_TWITTER:
				iconResource = R.drawable.notification_twitter_icon;
				break;
			case TYPE_FITNESS:
				iconResource = R.drawable.notification_fitness_icon;
				break;
			case TYPE_GROUPON:
				iconResource = R.drawable.notification_groupon_icon;
				break;
			case TYPE_HEALTH_TIP:
				iconResource = R.drawable.notification_healthitips_icon;
				break;
			case TYPE_GROUP:
				iconResource = R.drawable.notification_group_icon;
				break;
			case TYPE_TROPHY:
				iconResource = R.drawable.notification_trophy_icon;
				break;
			case TYPE_MESSAGE:
				iconResource = R.drawable.notification_message_icon;
				break;
			case TYPE_ANNOUNCEMENT:
				iconResource = R.drawable.notification_announcement_icon;
				break;
			case TYPE_BREAST_CANCER_NOW:
				iconResource = R.drawable.notification_breastcancer_icon;
				break;
			case TYPE_WEIGHT:
				iconResource = R.drawable.notification_weight_icon;
				break;
			// Type 1 has no case of its own, so it lands here together with any unknown code such
			// as 0 or 16.
			default:
				iconResource = R.drawable.notification_dryjanuary_icon;
		}

		return iconResource;
	}

}
