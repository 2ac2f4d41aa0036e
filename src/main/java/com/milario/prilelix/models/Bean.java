/*
 * Maps model objects to rows of one SQLite table and to JSON objects, matching rows by a uuid
 * column. Subclasses pass a table name, an optional table id and three column lists. Through
 * ReflectionUtils, those lists decide which setters initWithJSON and getModel call and which
 * values insert, update and toJSONObject read. Each database method opens its own SQLiteDataSource
 * connection, closes it in finally, and catches exceptions instead of throwing, so a failure shows
 * only as a default return value. Writes with shouldSync set, and every delete, then call
 * syncToPlatform, which may queue a platform_sync row and start PlatformSyncService.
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

/**
 * T is meant to be the concrete subclass, because initWithJSON and the getModel methods fill this
 * same instance and return it cast to T rather than building a new object.
 */
public abstract class Bean<T> implements BeanModel<T>{
	
	private static final long serialVersionUID = 5881074835622736948L;
	
	/**
	 * Row id: SQLite's result from insert (-1 when that insert fails), or the id column read back
	 * by getModel; syncToPlatform records it as record_id.
	 */
	private int id;
	/**
	 * A value of -1 makes syncToPlatform skip queuing; any other value is also written to
	 * platform_sync as the priority.
	 */
	private int tableId;
	private String tableName;
	private String uuid;
	
	/**
	 * Soft-delete flag: delete sets it to true and keeps the row instead of removing it.
	 */
	private boolean archived;
	
	private Date createdDate;
	private Date updatedDate;
	
	/**
	 * Column names that double as property names: fields drives JSON and cursor reads and
	 * toJSONObject, insertFields drives insert, and updateFields drives update.
	 */
	private List<String> fields, insertFields, updateFields;
	
	/**
	 * Arrays.asList gives fixed-size views of the passed arrays, so adding to or removing from
	 * these lists throws UnsupportedOperationException.
	 */
	Bean(int tableId, String tableName, String[] fields, String[] insertFields, String[] updateFields) {
		setTableId(tableId);
		setTableName(tableName);
		setFields(Arrays.asList(fields));
		setInsertFields(Arrays.asList(insertFields));
		setUpdateFields(Arrays.asList(updateFields));
	}

	/**
	 * Uses a table id of -1, so instances built this way never queue platform sync entries.
	 */
	Bean(String tableName, String[] fields, String[] insertFields, String[] updateFields) {
		this(-1, tableName, fields, insertFields, updateFields);
	}

	/**
	 * Leaves tableName and all three field lists null, so they must be set through the setters
	 * before any reflection-driven method runs.
	 */
	@Deprecated
	Bean() {

	}
	
	/**
	 * For each name in fields, finds its standard setter and asks JSONHandler to convert the JSON
	 * value to that setter's first parameter type. A failure on one field is printed and skipped,
	 * so the remaining fields are still read.
	 */
	@Override
	public T initWithJSON(JSONObject jsonObject) {
		
		for (String field: getFields()) {
			try {
				
				Method method = ReflectionUtils.getStandardSetterForField(this.getClass(), field); 
				method.invoke(this, JSONHandler.getJSONValue(jsonObject, field, method.getParameterTypes()[0]));
				
			} catch (Exception exception) {
				
				exception.printStackTrace();
				
			}
		}
		
		try {
			
			// archived may arrive as a boolean or as a number. If the boolean read throws
			// ClassCastException, the value is read as an int, where 1 gives true and any other
			// value gives false.
			setArchived(JSONHandler.getJSONValue(jsonObject, "archived", Boolean.TYPE));
			
		} catch (ClassCastException e) {
			
			setArchived((JSONHandler.getJSONValue(jsonObject, "archived", Integer.TYPE) == 1) ? true : false);
			
		}
		
		try {
			
			// Parses with cyberLiverPlatformFormat, not the dateFormat used for database columns.
			// If createdDate fails to parse, updatedDate is skipped too, and the getters later
			// fall back to defaults.
			setCreatedDate(PrileLixProperties.cyberLiverPlatformFormat.parse(JSONHandler.getJSONValue(jsonObject, "createdDate", String.class)));
			setUpdatedDate(PrileLixProperties.cyberLiverPlatformFormat.parse(JSONHandler.getJSONValue(jsonObject, "updatedDate", String.class)));
			
		} catch (ParseException exception) {
			
			exception.printStackTrace();
			
		}
		
		setUuid(JSONHandler.getJSONValue(jsonObject, "uuid", String.class));
		
		// Unchecked cast; correct only when T is this object's own class.
		return (T) this;
		
	}

	/**
	 * Returns SQLite's new row id, -1 if SQLite rejects the insert, or 0 if an exception occurs
	 * before the insert call. Column values come from insertFields, plus the base columns added
	 * below.
	 */
	@Override
	public int insert(Context context, boolean shouldSync) {
		int id = 0;
		SQLiteDatabase database = null;
		
		try {
			
			SQLiteDataSource dataSource = new SQLiteDataSource(context);
			database = dataSource.openWritableDatabase();
			
			ContentValues contentValues = ReflectionUtils.fillContentValues(getInsertFields(), this);
			// Stores the sync flag in the row, so the table records whether this write was meant
			// to reach the platform.
			contentValues.put("shouldSync", shouldSync);
			contentValues.put("uuid", getUuid());
			contentValues.put("archived", isArchived());
			
			try {
				
				// createdDate and updatedDate come from the bean; an unset updatedDate defaults
				// through getUpdatedDate to createdDate.
				contentValues.put("createdDate", PrileLixProperties.dateFormat.format(getCreatedDate()));
				contentValues.put("updatedDate", PrileLixProperties.dateFormat.format(getUpdatedDate()));
				
			} catch (Exception exception) {
				
				exception.printStackTrace();
				
			}
			
			// setId must run before syncToPlatform, which reads getId() both for its duplicate
			// check and for record_id.
			id = (int) database.insert(getTableName(), null, contentValues);
			setId(id);
			
			if (shouldSync) syncToPlatform(context, OperationType.INSERT);
			
		} catch (Exception exception) {
			
			exception.printStackTrace();
			GoogleAnalyticsTracking googleAnalyticsTracking = new GoogleAnalyticsTracking();
			googleAnalyticsTracking.googleAnalyticsExceptionHandling(context, exception);
			
		} finally {
			
			// The connection is opened per call, so closing here leaves no handle open between
			// operations.
			if (database != null) database.close();
			
		}
		
		return id;
	}

	/**
	 * Matches the row by uuid and returns the number of rows changed, not an id. It writes only
	 * updateFields plus updatedDate, shouldSync and archived, so createdDate is never rewritten.
	 * The stored updatedDate is set to now, but this object's updatedDate field is left as it was.
	 */
	@Override
	public int update(Context context, boolean shouldSync) {
		int id = 0;
		SQLiteDatabase database = null;
		
		try {
			
			SQLiteDataSource dataSource = new SQLiteDataSource(context);
			database = dataSource.openWritableDatabase();
			
			ContentValues contentValues = ReflectionUtils.fillContentValues(getUpdateFields(), this);
			contentValues.put("updatedDate", PrileLixProperties.dateFormat.format(new Date()));
			contentValues.put("shouldSync", shouldSync);
			contentValues.put("archived", isArchived());
			
			id = database.update(getTableName(), contentValues, "uuid = ?", new String[] {getUuid()});
			
			if (shouldSync) syncToPlatform(context, OperationType.UPDATE);
			
		} catch (Exception ex) {
			
			ex.printStackTrace();
			GoogleAnalyticsTracking googleAnalyticsTracking = new GoogleAnalyticsTracking();
			googleAnalyticsTracking.googleAnalyticsExceptionHandling(context, ex);
			
		} finally {
			
			if (database != null) database.close();
			
		}
		
		return id;
	}
	
	/**
	 * Soft delete: marks the row archived by uuid, sets the in-memory flag to match and returns
	 * the count of rows changed. It always calls syncToPlatform, whatever the caller wants. It
	 * leaves shouldSync set to true in the row.
	 */
	@Override
	public int delete(Context context) {
		int id = 0;
		SQLiteDatabase database = null;
		
		try {
			
			SQLiteDataSource dataSource = new SQLiteDataSource(context);
			database = dataSource.openWritableDatabase();
			
			ContentValues contentValues = new ContentValues();
			setArchived(true);
			contentValues.put("updatedDate", PrileLixProperties.dateFormat.format(new Date()));
			contentValues.put("archived", true);
			contentValues.put("shouldSync", true);
			
			id = database.update(getTableName(), contentValues, "uuid = ?", new String[] {getUuid()});
			
			syncToPlatform(context, OperationType.DELETE);
			
		} catch (Exception ex) {
			
			ex.printStackTrace();
			GoogleAnalyticsTracking googleAnalyticsTracking = new GoogleAnalyticsTracking();
			googleAnalyticsTracking.googleAnalyticsExceptionHandling(context, ex);
			
		} finally {
			
			if (database != null) database.close();
			
		}
		
		return id;
	}
	
	/**
	 * Chooses update or insert by checking the current uuid field. For example, if the uuid is
	 * already stored, update runs and usually returns 1 (rows changed). Otherwise insert runs and
	 * returns the new row id. Because exists returns false on error, a failed lookup leads to an
	 * insert.
	 */
	@Override
	public int persist(Context context, boolean shouldSync) {
		return (exists(context, uuid)) ? update(context, shouldSync) : insert(context, shouldSync);
	}
	
	/**
	 * Counts rows whose uuid matches. String.valueOf turns a null uuid into the text "null", which
	 * is then looked up as is. Returns false if any exception occurs.
	 */
	@Override
	public boolean exists(Context context, String uuid) {
		boolean exists = false;
		SQLiteDatabase database = null;
		Cursor cursor;
		
		try {
			
			SQLiteDataSource dataSource = new SQLiteDataSource(context);
			database = dataSource.openWritableDatabase();
			
			cursor = database.rawQuery("SELECT * FROM " + getTableName() + " WHERE uuid = ?", new String[] {String.valueOf(uuid)});
			exists = (cursor.getCount() > 0) ? true : false;
			cursor.close();
			
		} catch (Exception ex) {
			
			ex.printStackTrace();
			GoogleAnalyticsTracking googleAnalyticsTracking = new GoogleAnalyticsTracking();
			googleAnalyticsTracking.googleAnalyticsExceptionHandling(context, ex);
			
		} finally { 
			
			if (database != null) database.close();
		}
		
		return exists;
	}
	
	/**
	 * whereBlock is appended verbatim after the table name, so it must carry its own WHERE keyword
	 * and clauses. Only the first matching row is copied into this object, and no match leaves the
	 * object unchanged.
	 */
	@Override
	public T getModelWithFilter(Context context, String whereBlock) {
		SQLiteDatabase database = null;
		
		try {
			
			SQLiteDataSource dataSource = new SQLiteDataSource(context);
			database = dataSource.openReadableDatabase();
			
			Cursor cursor = database.rawQuery("SELECT * FROM " + getTableName() + " " + whereBlock, null);
			if (cursor.moveToFirst()) getModel(context, cursor);
			cursor.close();
			
		} catch (Exception ex) {
			
			ex.printStackTrace();
			GoogleAnalyticsTracking googleAnalyticsTracking = new GoogleAnalyticsTracking();
			googleAnalyticsTracking.googleAnalyticsExceptionHandling(context, ex);
			
		} finally {
			
			if (database != null) database.close();
			
		}
		
		return (T) this;
	}
	
	/**
	 * Fills this object from the row with the given id through getModel(context, cursor); if no
	 * row matches, the object keeps its earlier values.
	 */
	@Override
	public T getModel(Context context, int id) {
		SQLiteDatabase database = null;
		
		try {
			
			SQLiteDataSource dataSource = new SQLiteDataSource(context);
			database = dataSource.openReadableDatabase();
			
			Cursor cursor = database.rawQuery("SELECT * FROM " + getTableName() + " WHERE id = " + id, null);
			if (cursor.moveToFirst()) getModel(context, cursor);
			cursor.close();
			
		} catch (Exception ex) {
			
			ex.printStackTrace();
			GoogleAnalyticsTracking googleAnalyticsTracking = new GoogleAnalyticsTracking();
			googleAnalyticsTracking.googleAnalyticsExceptionHandling(context, ex);
			
		} finally {
			
			if (database != null) database.close();
			
		}
		
		return (T) this;
	}

	/**
	 * Looks up the row by uuid and copies the first match into this object with the same
	 * per-column conversion as getModel(context, cursor). If there is no match, the object is left
	 * as it was.
	 */
	@Override
	public T getModel(Context context, String uuid) {
		SQLiteDatabase database = null;
		
		try {
			
			SQLiteDataSource dataSource = new SQLiteDataSource(context);
			database = dataSource.openReadableDatabase();
			
			Cursor cursor = database.rawQuery("SELECT * FROM " + getTableName() + " WHERE uuid = ?", new String[] {String.valueOf(uuid)});
			
			if (cursor.moveToFirst()) {
				
				for (String field: getFields()) {
					
					try {
						
						// Each column is passed to the field's setter according to its SQLite storage type
						switch(cursor.getType(cursor.getColumnIndex(field))) {
						
							case Cursor.FIELD_TYPE_FLOAT:
								
								ReflectionUtils.getStandardSetterForField(this.getClass(), field).invoke(this, cursor.getFloat(cursor.getColumnIndex(field)));
								break;
							case Cursor.FIELD_TYPE_INTEGER:
								
								try {
									
									// An int is tried first. If the setter takes a boolean, invoke
									// throws IllegalArgumentException, and the value is retried
									// with 1 as true and anything else as false. For other
									// parameter types, the fallback does nothing.
									ReflectionUtils.getStandardSetterForField(this.getClass(), field).invoke(this, cursor.getInt(cursor.getColumnIndex(field)));
									
								} catch (IllegalArgumentException exception) {
									
									if (ReflectionUtils.getStandardSetterForField(this.getClass(), field).getParameterTypes()[0] == boolean.class) {
										
										ReflectionUtils.getStandardSetterForField(this.getClass(), field).invoke(this, (cursor.getInt(cursor.getColumnIndex(field)) == 1) ? true : false);
										
									}
									
								}
								
								break;
							case Cursor.FIELD_TYPE_NULL:
								
								// A setter with a primitive parameter rejects null. The outer
								// per-field catch prints that error, and the field keeps its
								// previous value.
								ReflectionUtils.getStandardSetterForField(this.getClass(), field).invoke(this, (Object) null);
								break;
							case Cursor.FIELD_TYPE_STRING:
								
								try {
									
									// If the setter takes a Date, passing the raw string fails.
									// The text is then parsed with dateFormat, the same format
									// insert and update use to write dates.
									ReflectionUtils.getStandardSetterForField(this.getClass(), field).invoke(this, cursor.getString(cursor.getColumnIndex(field)));
									
								} catch (IllegalArgumentException exception) {
									
									if (ReflectionUtils.getStandardSetterForField(this.getClass(), field).getParameterTypes()[0] == Date.class) {
										
										ReflectionUtils.getStandardSetterForField(this.getClass(), field).invoke(this, PrileLixProperties.dateFormat.parse(cursor.getString(cursor.getColumnIndex(field))));
										
									}
									
									
								}
								
								break;
						
						}
						
					} catch (Exception exception) {
						
						exception.printStackTrace();
						
					}
					
				}
				
				
				// Base columns are read after the subclass fields, so their values take precedence
				// if a name appears in both.
				setArchived((cursor.getInt(cursor.getColumnIndex("archived")) == 1) ? true : false);
				setUuid(cursor.getString(cursor.getColumnIndex("uuid")));
				setId(cursor.getInt(cursor.getColumnIndex("id")));
				
				try {
					
					// Both dates share one try, so a bad createdDate also leaves updatedDate
					// unread.
					setCreatedDate(PrileLixProperties.dateFormat.parse(cursor.getString(cursor.getColumnIndex("createdDate"))));
					setUpdatedDate(PrileLixProperties.dateFormat.parse(cursor.getString(cursor.getColumnIndex("updatedDate"))));
					
				} catch (Exception ex) {
					
					ex.printStackTrace();
					
				}
				
			}
			
			cursor.close();
			
		} catch (Exception ex) {
			
			ex.printStackTrace();
			GoogleAnalyticsTracking googleAnalyticsTracking = new GoogleAnalyticsTracking();
			googleAnalyticsTracking.googleAnalyticsExceptionHandling(context, ex);
			
		} finally {
			
			if (database != null) database.close();
			
		}
		
		return (T) this;
	}

	/**
	 * Reads the cursor's current row and does not move or close the cursor; the caller positions
	 * it and keeps ownership of it.
	 */
	public T getModel(Context context, Cursor cursor) {
		
		try {
			
			for (String field: getFields()) {
				
				try {
					
					// Each column is passed to the field's setter according to its SQLite storage type
					switch(cursor.getType(cursor.getColumnIndex(field))) {
					
						case Cursor.FIELD_TYPE_FLOAT:
							
							ReflectionUtils.getStandardSetterForField(this.getClass(), field).invoke(this, cursor.getFloat(cursor.getColumnIndex(field)));
							break;
						case Cursor.FIELD_TYPE_INTEGER:
							
							try {
								
								ReflectionUtils.getStandardSetterForField(this.getClass(), field).invoke(this, cursor.getInt(cursor.getColumnIndex(field)));
								
							} catch (IllegalArgumentException exception) {
								
								if (ReflectionUtils.getStandardSetterForField(this.getClass(), field).getParameterTypes()[0] == boolean.class) {
									
									ReflectionUtils.getStandardSetterForField(this.getClass(), field).invoke(this, (cursor.getInt(cursor.getColumnIndex(field)) == 1) ? true : false);
									
								}
								
							}
							
							break;
						case Cursor.FIELD_TYPE_NULL:
							
							ReflectionUtils.getStandardSetterForField(this.getClass(), field).invoke(this, (Object) null);
							break;
						case Cursor.FIELD_TYPE_STRING:
							
							try {
								
								ReflectionUtils.getStandardSetterForField(this.getClass(), field).invoke(this, cursor.getString(cursor.getColumnIndex(field)));
								
							} catch (IllegalArgumentException exception) {
								
								if (ReflectionUtils.getStandardSetterForField(this.getClass(), field).getParameterTypes()[0] == Date.class) {
									
									ReflectionUtils.getStandardSetterForField(this.getClass(), field).invoke(this, PrileLixProperties.dateFormat.parse(cursor.getString(cursor.getColumnIndex(field))));
									
								}
								
								
							}
							
							break;
					
					}
					
				} catch (Exception exception) {
					
					exception.printStackTrace();
					
				}
				
			}
			
			// A missing base column makes getColumnIndex return -1, which throws here. The outer
			// catch reports it and leaves the remaining base fields unset.
			setArchived((cursor.getInt(cursor.getColumnIndex("archived")) == 1) ? true : false);
			setUuid(cursor.getString(cursor.getColumnIndex("uuid")));
			setId(cursor.getInt(cursor.getColumnIndex("id")));
			
			try {
				
				setCreatedDate(PrileLixProperties.dateFormat.parse(cursor.getString(cursor.getColumnIndex("createdDate"))));
				setUpdatedDate(PrileLixProperties.dateFormat.parse(cursor.getString(cursor.getColumnIndex("updatedDate"))));
				
			} catch (Exception ex) {
				
				ex.printStackTrace();
				
			}
			
		} catch (Exception ex) {
			
			ex.printStackTrace();
			GoogleAnalyticsTracking googleAnalyticsTracking = new GoogleAnalyticsTracking();
			googleAnalyticsTracking.googleAnalyticsExceptionHandling(context, ex);
			
		}
		
		return (T) this;
	}

	/**
	 * Builds the JSON from the fields list plus uuid, formatted dates and archived. Because the
	 * date getters fill in defaults, both dates are normally present. If fillJsonObject or a put
	 * throws JSONException, the result is whatever was built before the failure.
	 */
	@Override
	public JSONObject toJSONObject() {
		JSONObject jsonObject = new JSONObject();
		
		try {
			
			jsonObject = ReflectionUtils.fillJsonObject(getFields(), this);
			
			jsonObject.put("uuid", getUuid());
			
			try {
				
				jsonObject.put("createdDate", PrileLixProperties.dateFormat.format(getCreatedDate()));
				jsonObject.put("updatedDate", PrileLixProperties.dateFormat.format(getUpdatedDate()));
				
			} catch (Exception exception) {
				
				exception.printStackTrace();
				
			}
			
			jsonObject.put("archived", isArchived());
			
		} catch (JSONException jsonException) {
			
			jsonException.printStackTrace();
			
		}
		
		return jsonObject;
	}
	
	/**
	 * Queues one platform_sync entry for this record and returns its row id. Returns -1 without
	 * writing when tableId is -1 or PlatformSyncBL already has an entry for this table id and
	 * record id. It reads getId(), so on insert it must run after setId.
	 */
	@Override
	public int syncToPlatform(Context context, OperationType operationType) {
		int id = -1;
		
		if ((getTableId() != -1) && (!PlatformSyncBL.checkIfSyncExist(context, getTableId(), getId()))) {
			
			SQLiteDatabase database = null;
			
			try {
				
				SQLiteDataSource dataSource = new SQLiteDataSource(context);
				database = dataSource.openWritableDatabase();
				
				ContentValues contentValues = new ContentValues();
				
				contentValues.put("table_name", getTableName());
				contentValues.put("record_id", getId());
				
				switch (operationType) {
				
				case DELETE:
					
					contentValues.put("record_operation", 2);
					break;
				case INSERT:
					
					contentValues.put("record_operation", 1);
					break;
				case UPDATE:
					
					contentValues.put("record_operation", 2);
					break;
				default:
					
					break;
				
				}
				
				contentValues.put("updated_date", PrileLixProperties.dateFormat.format(new Date()));
				contentValues.put("priority", getTableId());
				// Stores the uuid alongside the local id, so the queued entry also identifies the
				// record by uuid.
				contentValues.put("uuid_platform_sync", this.getUuid());
				
				id = (int) database.insert("platform_sync", null, contentValues);
				
				// Starts the service only when CommonUtilities reports it is not running, so the
				// newly queued entry has a running service to pick it up.
				if (!CommonUtilities.isServiceRunning(context, PlatformSyncService.class)) context.startService(new Intent(context, PlatformSyncService.class));
				
			} catch (Exception exception) {
				
				exception.printStackTrace();
				GoogleAnalyticsTracking googleAnalyticsTracking = new GoogleAnalyticsTracking();
				googleAnalyticsTracking.googleAnalyticsExceptionHandling(context, exception);
				
			} finally {
				
				if (database != null) database.close();
				
			}
			
		}
		
		return id;
	}
	
	public int getId() {
		return id;
	}

	public int getTableId() {
		return tableId;
	}

	public String getTableName() {
		return tableName;
	}

	public String getUuid() {
		return uuid;
	}

	public boolean isArchived() {
		return archived;
	}

	/**
	 * Lazily stamps the current time on first call and keeps it, so later calls and saves reuse
	 * the same timestamp.
	 */
	public Date getCreatedDate() {
		if (createdDate == null) createdDate = new Date();
		return createdDate;
	}

	/**
	 * Defaults to the createdDate object itself, so a fresh bean reports the same created and
	 * updated time.
	 */
	public Date getUpdatedDate() {
		if (updatedDate == null) updatedDate = getCreatedDate();
		return updatedDate;
	}

	/**
	 * The list fields are returned directly rather than copied, so callers see and share the same
	 * list objects.
	 */
	public List<String> getFields() {
		return fields;
	}

	public List<String> getInsertFields() {
		return insertFields;
	}

	public List<String> getUpdateFields() {
		return updateFields;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setTableId(int tableId) {
		this.tableId = tableId;
	}

	public void setTableName(String tableName) {
		this.tableName = tableName;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public void setArchived(boolean archived) {
		this.archived = archived;
	}

	public void setCreatedDate(Date createdDate) {
		this.createdDate = createdDate;
	}

	public void setUpdatedDate(Date updatedDate) {
		this.updatedDate = updatedDate;
	}

	public void setFields(List<String> fields) {
		this.fields = fields;
	}

	public void setInsertFields(List<String> insertFields) {
		this.insertFields = insertFields;
	}

	public void setUpdateFields(List<String> updateFields) {
		this.updateFields = updateFields;
	}

}
