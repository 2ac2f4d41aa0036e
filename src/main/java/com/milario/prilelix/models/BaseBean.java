/*
 * Maps a bean to one row of a SQLite table and to a JSON object, using reflection over per-bean
 * lists of property names. Subclasses supply the table name, a table id and the field lists. The
 * loading methods copy the first matching row into this same instance and return it. insert,
 * update and the archive-only delete write rows and can queue a platform_sync entry through
 * syncToPlatform, which also starts PlatformSyncService. Each database method opens and closes its
 * own connection and reports failures to analytics instead of throwing, so callers only see
 * default return values.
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
import com.milario.prilelix.utilities.JSONHandler;
import com.milario.prilelix.utilities.ReflectionUtils;
import com.milario.prilelix.webservice.PlatformSyncService;
import com.milario.prilelix.webservice.bl.PlatformSyncBL;

import java.lang.reflect.Method;
import java.text.ParseException;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseBean<T> implements BaseBeanModel<T> {

	private static final long	serialVersionUID	= -6358906351594910311L;

	private int id;

	private String uuid;

	private Date updatedDate;

	private Date createdDate;

	private boolean archived;

	/**
	 * Stored as the priority of queued sync entries; the value -1 turns syncing off for this bean.
	 */
	private int tableId;

	/**
	 * Property names written by insert; uuid, archived, shouldSync and both dates are added
	 * separately.
	 */
	private List<String> insertFields;

	/**
	 * Property names written by update; updatedDate and shouldSync are added separately.
	 */
	private List<String> updateFields;

	/**
	 * Property names read from cursors and JSON; a name with no standard setter is skipped with a
	 * printed stack trace, not a failure of the whole load.
	 */
	private List<String> fields;

	private String tableName;

	/**
	 * Leaves the table name and all field lists null, so a subclass using it must call the setters
	 * before any database or JSON method.
	 */
	BaseBean() {
	}

	/**
	 * Arrays.asList gives fixed-size lists backed by the arrays, so adding or removing names later
	 * throws UnsupportedOperationException.
	 */
	BaseBean(int tableId, String tableName, String[] fields, String[] insertFields, String[] updateFields) {
		setTableId(tableId);
		setTableName(tableName);
		setFields(Arrays.asList(fields));
		setInsertFields(Arrays.asList(insertFields));
		setUpdateFields(Arrays.asList(updateFields));
	}

	/**
	 * Soft delete: the row stays and only archived and shouldSync are set. Returns the number of
	 * rows updated, or 0 on failure.
	 */
	@Override
	public int delete(Context ctx, String uniqueKey) {
		int retValue = 0;
		SQLiteDatabase database = null;
		try {
			SQLiteDataSource dataSource = new SQLiteDataSource(ctx);
			database = dataSource.openWritableDatabase();

			ContentValues cv = new ContentValues();
			// The bean is marked archived before the update runs, so it stays archived in memory
			// even if the write fails.
			this.setArchived(true);
			cv.put("archived", true);

			/*
			 * make sure that object is synced to server
			 */
			cv.put("shouldSync", true);

			String where = uniqueKey + " = ?";
			// The getter result is cast to String, so the unique key must be a String property;
			// any other type throws here and the method returns 0.
			String[] whereArgs = { (String) ReflectionUtils.getStandardGetterForField(getClass(), uniqueKey).invoke(this) };

			retValue = database.update(this.getTableName(), cv, where, whereArgs);

			// Queued as DELETE whatever the updated row count, using this bean's current id as
			// record_id.
			this.syncToPlatform(ctx, OperationType.DELETE);
		} catch (Exception e) {
			e.printStackTrace();
			new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(ctx, e);
		} finally {
			if (database != null) database.close();
		}
		return retValue;
	}

	@Override
	public boolean exists(Context ctx, String uniqueKey) {
		boolean retVal = false;
		SQLiteDatabase database = null;
		try {
			SQLiteDataSource dataSource = new SQLiteDataSource(ctx);
			database = dataSource.openWritableDatabase();
			String selectQuery = "SELECT * FROM " + this.getTableName() + " WHERE " + uniqueKey + " = ?";
			// String.valueOf turns a null property into the text "null", which is then compared
			// against the column.
			String[] selectionArgs = { String.valueOf(ReflectionUtils.getStandardGetterForField(getClass(), uniqueKey).invoke(this)) };

			Cursor cursor = database.rawQuery(selectQuery, selectionArgs);

			retVal = cursor.getCount() > 0 ? true : false;
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
			new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(ctx, e);
		} finally {
			if (database != null) database.close();
		}
		return retVal;
	}

	/**
	 * A bean that was never given a creation date takes the time of its first read and keeps it.
	 */
	public Date getCreatedDate() {
		if (createdDate == null) {
			createdDate = new Date();
		}
		return createdDate;
	}

	public List<String> getFields() {
		return fields;
	}

	public int getId() {
		return id;
	}

	public List<String> getInsertFields() {
		return insertFields;
	}

	/**
	 * Loads the row with this id into the bean; if no row matches, the bean is returned unchanged.
	 */
	@Override
	public T getModel(Context ctx, int id) {
		SQLiteDatabase database = null;
		try {
			SQLiteDataSource dataSource = new SQLiteDataSource(ctx);
			database = dataSource.openReadableDatabase();
			String selectQuery = "SELECT * FROM " + this.getTableName() + " WHERE id = " + id;

			Cursor cursor = database.rawQuery(selectQuery, null);

			if (cursor.moveToFirst()) {
				getModel(ctx, cursor);
			}
			cursor.close();

		} catch (Exception e) {
			e.printStackTrace();
			new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(ctx, e);
		} finally {
			if (database != null) database.close();
		}
		return (T) this;
	}

	/**
	 * Non-static generic method for getting base class bean model from query cursor.
	 * 
	 * @param ctx application context
	 * @param cursor query cursor to be used for getting bean object from
	 * @return bean object instance
	 */
	public T getModel(Context ctx, Cursor cursor) {
		// Reads only the cursor's current row, so callers must position the cursor first, as the
		// other getModel overloads do with moveToFirst.
		try {
			for (String field : this.getFields()) {
				try {
					// A column missing from the cursor gives index -1, which makes getType throw;
					// the inner catch skips just that field.
					int type = cursor.getType(cursor.getColumnIndex(field));
					// Setters are chosen by the column's storage type; a BLOB column matches no
					// case and leaves its property unchanged.
					switch (type) {
					case Cursor.FIELD_TYPE_FLOAT:

						ReflectionUtils.getStandardSetterForField(getClass(), field).invoke(this, cursor.getFloat(cursor.getColumnIndex(field)));
						break;
					case Cursor.FIELD_TYPE_INTEGER:
						try {
							ReflectionUtils.getStandardSetterForField(getClass(), field).invoke(this, cursor.getInt(cursor.getColumnIndex(field)));
						} catch (IllegalArgumentException e) {
							if (ReflectionUtils.getStandardSetterForField(getClass(), field).getParameterTypes()[0] == boolean.class) {
								ReflectionUtils.getStandardSetterForField(getClass(), field).invoke(this, cursor.getInt(cursor.getColumnIndex(field)) == 1 ? true : false);
							}
						}
						break;
					case Cursor.FIELD_TYPE_NULL:
						// Passing null to a setter with a primitive parameter makes invoke throw
						// IllegalArgumentException, so such properties keep their old value.
						ReflectionUtils.getStandardSetterForField(getClass(), field).invoke(this, (Object) null);
						break;
					case Cursor.FIELD_TYPE_STRING:
						try {
							ReflectionUtils.getStandardSetterForField(getClass(), field).invoke(this, cursor.getString(cursor.getColumnIndex(field)));
						} catch (IllegalArgumentException e) {
							// Text columns bound to Date setters are parsed with
							// beanModelDateFormat, not the dateFormat used for createdDate and
							// updatedDate.
							if (ReflectionUtils.getStandardSetterForField(getClass(), field).getParameterTypes()[0] == Date.class) {
								ReflectionUtils.getStandardSetterForField(getClass(), field).invoke(this,
										PrileLixProperties.beanModelDateFormat.parse(cursor.getString(cursor.getColumnIndex(field))));
							}
						}
						break;

					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			// Base columns are read outside the field list; if one is missing, the outer catch
			// skips the remaining base columns.
			this.setArchived(cursor.getInt(cursor.getColumnIndex("archived")) == 1 ? true : false);
			this.setUuid(cursor.getString(cursor.getColumnIndex("uuid")));
			this.setId(cursor.getInt(cursor.getColumnIndex("id")));
			try {
				// Both dates share one try, so a bad or null createdDate also leaves updatedDate
				// unread.
				this.setCreatedDate(PrileLixProperties.dateFormat.parse(cursor.getString(cursor.getColumnIndex("createdDate"))));
				this.setUpdatedDate(PrileLixProperties.dateFormat.parse(cursor.getString(cursor.getColumnIndex("updatedDate"))));
			} catch (Exception e) {
				e.printStackTrace();
			}

		} catch (Exception e) {
			e.printStackTrace();
			new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(ctx, e);
		}
		return (T) this;
	}

	@Override
	public T getModel(Context ctx, String uniqueKeyColumn) {
		SQLiteDatabase database = null;
		try {
			SQLiteDataSource dataSource = new SQLiteDataSource(ctx);
			database = dataSource.openReadableDatabase();
			String selectQuery = "SELECT * FROM " + this.getTableName() + " WHERE " + uniqueKeyColumn + " = ?";
			String[] selectionArgs = { String.valueOf(ReflectionUtils.getStandardGetterForField(getClass(), uniqueKeyColumn).invoke(this)) };

			Cursor cursor = database.rawQuery(selectQuery, selectionArgs);

			if (cursor.moveToFirst()) {
				getModel(ctx, cursor);
			}
			cursor.close();

		} catch (Exception e) {
			e.printStackTrace();
			new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(ctx, e);
		} finally {
			if (database != null) database.close();
		}
		return (T) this;
	}

	@Override
	public T getModelWithFilter(Context ctx, String filter) {
		SQLiteDatabase database = null;
		try {
			SQLiteDataSource dataSource = new SQLiteDataSource(ctx);
			database = dataSource.openReadableDatabase();
			String selectQuery = "SELECT * FROM " + this.getTableName() + " " + filter;

			Cursor cursor = database.rawQuery(selectQuery, null);

			if (cursor.moveToFirst()) {
				getModel(ctx, cursor);
			}
			cursor.close();

		} catch (Exception e) {
			e.printStackTrace();
			new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(ctx, e);
		} finally {
			if (database != null) database.close();
		}
		return (T) this;
	}

	public int getTableId() {
		return tableId;
	}

	public String getTableName() {
		return tableName;
	}

	public List<String> getUpdateFields() {
		return updateFields;
	}

	/**
	 * Falls back to createdDate, which may itself be set to now here, so a new bean reads equal
	 * dates.
	 */
	public Date getUpdatedDate() {
		if (updatedDate == null) {
			updatedDate = getCreatedDate();
		}
		return updatedDate;
	}

	public String getUuid() {
		return uuid;
	}

	@Override
	public T initWithJSON(JSONObject jsonObj) {
		for (String fieldName : this.getFields()) {
			try {
				Method method = ReflectionUtils.getStandardSetterForField(getClass(), fieldName);
				method.invoke(this, JSONHandler.getJSONValue(jsonObj, fieldName, method.getParameterTypes()[0]));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		this.setArchived(JSONHandler.getJSONValue(jsonObj, "archived", boolean.class));

		try {
			// Dates are read with cyberLiverPlatformFormat while toJSONObject writes dateFormat,
			// so JSON from toJSONObject parses back only if both accept the same text. A
			// ParseException on createdDate skips updatedDate.
			this.setCreatedDate(PrileLixProperties.cyberLiverPlatformFormat.parse(JSONHandler.getJSONValue(jsonObj, "createdDate", String.class)));
			this.setUpdatedDate(PrileLixProperties.cyberLiverPlatformFormat.parse(JSONHandler.getJSONValue(jsonObj, "updatedDate", String.class)));
		} catch (ParseException e) {
			e.printStackTrace();
		}

		this.setUuid(JSONHandler.getJSONValue(jsonObj, "uuid", String.class));

		return (T) this;
	}

	@Override
	public int insert(Context ctx, boolean shouldSync) {
		SQLiteDatabase database = null;
		int retVal = -1;
		try {
			SQLiteDataSource dataSource = new SQLiteDataSource(ctx);
			database = dataSource.openWritableDatabase();

			ContentValues cv = ReflectionUtils.fillContentValues(this.getInsertFields(), this);
			cv.put("shouldSync", shouldSync);
			cv.put("uuid", this.getUuid());
			cv.put("archived", this.isArchived());
			try {
				// If formatting throws, the row is still inserted without the dates.
				cv.put("createdDate", PrileLixProperties.dateFormat.format(this.getCreatedDate()));
				cv.put("updatedDate", PrileLixProperties.dateFormat.format(this.getUpdatedDate()));
			} catch (Exception e) {
				e.printStackTrace();
			}
			retVal = (int) database.insert(this.getTableName(), null, cv);
			// The id is set before syncing because syncToPlatform records it as record_id; a
			// failed insert leaves the id at -1.
			this.setId(retVal);

			if (shouldSync) {
				this.syncToPlatform(ctx, OperationType.INSERT);
			}
		} catch (Exception e) {
			e.printStackTrace();
			new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(ctx, e);
		} finally {
			if (database != null) database.close();
		}
		return retVal;
	}

	public boolean isArchived() {
		return archived;
	}

	@Override
	public int persist(Context ctx, boolean shouldSync, String uniqueKey) {
		if (this.exists(ctx, uniqueKey)) {
			return this.update(ctx, shouldSync, uniqueKey);
		} else {
			return this.insert(ctx, shouldSync);
		}
	}

	public void setArchived(boolean archived) {
		this.archived = archived;
	}

	public void setCreatedDate(Date createdDate) {
		this.createdDate = createdDate;
	}

	public void setFields(List<String> fields) {
		this.fields = fields;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setInsertFields(List<String> insertFields) {
		this.insertFields = insertFields;
	}

	public void setTableId(int tableId) {
		this.tableId = tableId;
	}

	public void setTableName(String tableName) {
		this.tableName = tableName;
	}

	public void setUpdateFields(List<String> updateFields) {
		this.updateFields = updateFields;
	}

	public void setUpdatedDate(Date updatedDate) {
		this.updatedDate = updatedDate;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	@Override
	public int syncToPlatform(Context ctx, OperationType operation) {
		int retValue = -1;
		if (this.getTableId() != -1 && !PlatformSyncBL.checkIfSyncExist(ctx, this.getTableId(), this.getId())) {
			SQLiteDatabase database = null;
			try {
				SQLiteDataSource dataSource = new SQLiteDataSource(ctx);
				database = dataSource.openWritableDatabase();

				ContentValues cv = new ContentValues();
				cv.put("table_name", this.getTableName());
				cv.put("record_id", this.getId());
				// INSERT is stored as 1 and both UPDATE and DELETE as 2; any other value leaves
				// record_operation unset.
				switch (operation) {
				case INSERT:
					cv.put("record_operation", 1);
					break;
				case UPDATE:
					cv.put("record_operation", 2);
					break;
				case DELETE:
					cv.put("record_operation", 2);
					break;
				default:
					break;
				}
				cv.put("updated_date", PrileLixProperties.dateFormat.format(new Date()));
				cv.put("priority", this.getTableId());
				cv.put("uuid_platform_sync", this.getUuid());
				retValue = (int) database.insert("platform_sync", null, cv);

				// The service is started only when not already running, so repeated changes do not
				// start it again.
				if (!CommonUtilities.isServiceRunning(ctx, PlatformSyncService.class)) {
					ctx.startService(new Intent(ctx, PlatformSyncService.class));
				}
			} catch (Exception e) {
				e.printStackTrace();
				new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(ctx, e);
			} finally {
				if (database != null) database.close();
			}
		}
		return retValue;
	}

	@Override
	public JSONObject toJSONObject() {
		JSONObject jsonObject = new JSONObject();
		try {
			// The empty object is replaced by the one ReflectionUtils builds from the field list;
			// on a JSONException the object built so far is returned.
			jsonObject = ReflectionUtils.fillJsonObject(this.getFields(), this);
			jsonObject.put("uuid", this.getUuid());

			try {
				jsonObject.put("createdDate", PrileLixProperties.dateFormat.format(this.getCreatedDate()));
				jsonObject.put("updatedDate", PrileLixProperties.dateFormat.format(this.getUpdatedDate()));
			} catch (Exception e) {
				e.printStackTrace();
			}
			jsonObject.put("archived", this.isArchived());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject;
	}

	@Override
	public int update(Context ctx, boolean shouldSync, String uniqueKey) {
		SQLiteDatabase database = null;
		int retValue = 0;
		try {
			SQLiteDataSource dataSource = new SQLiteDataSource(ctx);
			database = dataSource.openWritableDatabase();

			ContentValues cv = ReflectionUtils.fillContentValues(this.getUpdateFields(), this);

			// Only the stored row gets a fresh updatedDate; the bean's own updatedDate field keeps
			// its old value.
			cv.put("updatedDate", PrileLixProperties.dateFormat.format(new Date()));

			cv.put("shouldSync", shouldSync);

			String where = uniqueKey + " = ?";
			// As in delete, the uniqueKey property must be a String, or the cast throws and 0 is
			// returned.
			String[] whereArgs = { (String) ReflectionUtils.getStandardGetterForField(getClass(), uniqueKey).invoke(this) };

			retValue = database.update(this.getTableName(), cv, where, whereArgs);

			// Sync is queued whenever shouldSync is true, even if no row matched.
			if (shouldSync) {
				this.syncToPlatform(ctx, OperationType.UPDATE);
			}

		} catch (Exception e) {
			e.printStackTrace();
			new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(ctx, e);
		} finally {
			if (database != null) database.close();
		}
		return retValue;
	}

}
