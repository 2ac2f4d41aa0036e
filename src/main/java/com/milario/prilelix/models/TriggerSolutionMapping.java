/*
 * Stores a trigger UUID paired with a solution UUID in the trigger_solution_mapping SQLite table
 * and converts that pair to and from JSON. Each database method opens its own connection through
 * SQLiteDataSource, closes it in a finally block, and reports failures to GoogleAnalyticsTracking
 * instead of throwing, so callers get a default value on error. The read methods fill this same
 * instance and return it. persist picks update or insert by first asking exists about the
 * (triggerUuid, solutionUuid) pair. Dates fall back lazily: createdDate to the current time,
 * updatedDate to createdDate.
 */
package com.milario.prilelix.models;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.milario.prilelix.common.PrileLixProperties;
import com.milario.prilelix.database.SQLiteDataSource;
import com.milario.prilelix.utilities.GoogleAnalyticsTracking;
import com.milario.prilelix.utilities.JSONHandler;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class TriggerSolutionMapping implements BeanModel2<TriggerSolutionMapping>{
	private static final long serialVersionUID = -7067958000987189585L;
	private String triggerUuid;

	private String solutionUuid;
	/**
	 * Stored as 1 or 0 in the archived column, and the readers treat only the value 1 as true.
	 */
	private boolean archived;
	private Date createdDate;
	private Date updatedDate;
	
	@Override
	public int delete(Context context) {
		int rowId = 0;
		SQLiteDatabase writableDatabase = null;
		try{
			SQLiteDataSource dataSource=new SQLiteDataSource(context);
			writableDatabase = dataSource.openWritableDatabase();
			// The flag is concatenated into the SQL as a literal 1 or 0, while the two UUIDs are
			// bound as arguments.
			writableDatabase.execSQL("UPDATE trigger_solution_mapping SET archived = "
										+(isArchived() ? 1 : 0)+" WHERE "
										+"triggerUuid = ? AND "
										+"solutionUuid = ?",
										new Object[]{getTriggerUuid(), getSolutionUuid()});
			rowId = 0;
		} catch (Exception e) {
			new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(context, e);
		}finally{
			if (writableDatabase != null) writableDatabase.close();
		}
		return rowId;
	}

	@Override
	public boolean exists(Context context, String triggerUuid, String solutionUuid) {
		boolean exists=false;
		SQLiteDatabase writableDatabase=null;
		try{
			SQLiteDataSource dataSource=new SQLiteDataSource(context);
			writableDatabase=dataSource.openWritableDatabase();
			Cursor rawQuery=writableDatabase.rawQuery("SELECT * FROM trigger_solution_mapping WHERE triggerUuid = ? AND solutionUuid = ?", new String[]{triggerUuid, solutionUuid});
			exists=(rawQuery.getCount()>0)?true:false;
			rawQuery.close();
		}catch(Exception e){
			new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(context, e);
		}finally{
			if (writableDatabase != null) writableDatabase.close();
		}
		return exists;
	}

	/**
	 * On a mapping with no date, the first call stamps the current time and keeps it, so later
	 * calls and getUpdatedDate see that same value.
	 */
	public Date getCreatedDate() {
		if(createdDate==null)
			createdDate=new Date();
		return createdDate;
	}

	@Override
	public TriggerSolutionMapping getModel(Context context, int id) {
		SQLiteDatabase readableDatabase=null;
		try{
			SQLiteDataSource dataSource=new SQLiteDataSource(context);
			readableDatabase=dataSource.openReadableDatabase();
			Cursor rawQuery=readableDatabase.rawQuery("SELECT * FROM trigger_solution_mapping WHERE id = "+id, null);
			if(rawQuery.moveToFirst()){
				setSolutionUuid(rawQuery.getString(rawQuery.getColumnIndex("solutionUuid")));
				setTriggerUuid(rawQuery.getString(rawQuery.getColumnIndex("triggerUuid")));
				setArchived((rawQuery.getInt(rawQuery.getColumnIndex("archived"))==1));
				// Both dates share one try block, so a null or unparsable createdDate also skips
				// updatedDate. The getters then fall back to now or to createdDate.
				try {
					setCreatedDate(PrileLixProperties.dateFormat.parse(rawQuery.getString(rawQuery.getColumnIndex("createdDate"))));
					setUpdatedDate(PrileLixProperties.dateFormat.parse(rawQuery.getString(rawQuery.getColumnIndex("updatedDate"))));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			rawQuery.close();
		}catch(Exception e){
			new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(context, e);
		}finally{
			if (readableDatabase != null) readableDatabase.close();
		}
		return this;
	}

	@Override
	public TriggerSolutionMapping getModel(Context context, String triggerUuid, String solutionUuid) {
		SQLiteDatabase readableDatabase=null;
		try{
			SQLiteDataSource dataSource=new SQLiteDataSource(context);
			readableDatabase=dataSource.openReadableDatabase();
			Cursor rawQuery=readableDatabase.rawQuery("SELECT * FROM trigger_solution_mapping WHERE triggerUuid = ? AND solutionUuid = ?", new String[]{triggerUuid, solutionUuid});
			if(rawQuery.moveToFirst()){
				setSolutionUuid(rawQuery.getString(rawQuery.getColumnIndex("solutionUuid")));
				setTriggerUuid(rawQuery.getString(rawQuery.getColumnIndex("triggerUuid")));
				setArchived((rawQuery.getInt(rawQuery.getColumnIndex("archived"))==1));
				try {
					setCreatedDate(PrileLixProperties.dateFormat.parse(rawQuery.getString(rawQuery.getColumnIndex("createdDate"))));
					setUpdatedDate(PrileLixProperties.dateFormat.parse(rawQuery.getString(rawQuery.getColumnIndex("updatedDate"))));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			rawQuery.close();
		}catch(Exception e){
			new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(context, e);
		}finally{
			if (readableDatabase != null) readableDatabase.close();
		}
		return this;
	}

	@Override
	public TriggerSolutionMapping getModelWithFilter(Context context, String query) {
		SQLiteDatabase readableDatabase=null;
		try{
			SQLiteDataSource dataSource=new SQLiteDataSource(context);
			readableDatabase=dataSource.openReadableDatabase();
			Cursor rawQuery=readableDatabase.rawQuery("SELECT * FROM trigger_solution_mapping "+query, null);
			if(rawQuery.moveToFirst()){
				setSolutionUuid(rawQuery.getString(rawQuery.getColumnIndex("solutionUuid")));
				setTriggerUuid(rawQuery.getString(rawQuery.getColumnIndex("triggerUuid")));
				setArchived((rawQuery.getInt(rawQuery.getColumnIndex("archived"))==1));
				try {
					setCreatedDate(PrileLixProperties.dateFormat.parse(rawQuery.getString(rawQuery.getColumnIndex("createdDate"))));
					setUpdatedDate(PrileLixProperties.dateFormat.parse(rawQuery.getString(rawQuery.getColumnIndex("updatedDate"))));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			rawQuery.close();
		}catch(Exception e){
			new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(context, e);
		}finally{
			if (readableDatabase != null) readableDatabase.close();
		}
		return this;
	}

	public String getSolutionUuid() {
		return solutionUuid;
	}

	public String getTriggerUuid() {
		return triggerUuid;
	}

	public Date getUpdatedDate() {
		// With no updatedDate set, this adopts createdDate, stamping it first if that is also
		// null, so the two fields then share one Date object.
		if(updatedDate==null)
			updatedDate=getCreatedDate();
		return updatedDate;
	}

	@Override
	public TriggerSolutionMapping initWithJSON(JSONObject jsonObject) {
		setTriggerUuid(JSONHandler.getJSONValue(jsonObject, "triggerUuid", String.class));
		setSolutionUuid(JSONHandler.getJSONValue(jsonObject, "solution", String.class));
		setArchived(JSONHandler.getJSONValue(jsonObject, "archived", Boolean.TYPE));
		try {
			setCreatedDate(PrileLixProperties.cyberLiverPlatformFormat.parse(JSONHandler.getJSONValue(jsonObject, "createdDate", String.class)));
			setUpdatedDate(PrileLixProperties.cyberLiverPlatformFormat.parse(JSONHandler.getJSONValue(jsonObject, "updatedDate", String.class)));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return this;
	}

	@Override
	public int insert(Context context, boolean shouldSync) {
		long rowId = 0;
		SQLiteDatabase writableDatabase = null;
		try{
			SQLiteDataSource dataSource=new SQLiteDataSource(context);
			writableDatabase=dataSource.openWritableDatabase();
			ContentValues contentValues=new ContentValues();
			contentValues.put("triggerUuid", getTriggerUuid());
			contentValues.put("solutionUuid", getSolutionUuid());
			contentValues.put("archived", isArchived());
			try {
				// updatedDate comes from the getter, which may fall back to createdDate.
				contentValues.put("createdDate", PrileLixProperties.dateFormat.format(getCreatedDate()));
				contentValues.put("updatedDate", PrileLixProperties.dateFormat.format(getUpdatedDate()));
			} catch (Exception e) {
				e.printStackTrace();
			}
			rowId=writableDatabase.insert("trigger_solution_mapping", null, contentValues);
		} catch (Exception e) {
			new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(context, e);
		}finally{
			if (writableDatabase != null) writableDatabase.close();
		}
		return (int) rowId;
	}

	public boolean isArchived() {
		return archived;
	}

	@Override
	public int persist(Context context, boolean shouldSync) {
		if (exists(context, getTriggerUuid(), getSolutionUuid())) {
			return update(context, shouldSync);
		}
		return insert(context, shouldSync);
	}

	public void setArchived(boolean archived) {
		this.archived = archived;
	}

	public void setCreatedDate(Date createdDate) {
		this.createdDate = createdDate;
	}

	public void setSolutionUuid(String solutionUuid) {
		this.solutionUuid = solutionUuid;
	}

	public void setTriggerUuid(String triggerUuid) {
		this.triggerUuid = triggerUuid;
	}

	public void setUpdatedDate(Date updatedDate) {
		this.updatedDate = updatedDate;
	}

	@Override
	public int syncToPlatform(Context context, OperationType operationType) {
		//do nothing
		return 0;
	}

	@Override
	public JSONObject toJSONObject() {
		JSONObject jsonObject=new JSONObject();
		try {
			jsonObject.put("triggerUuid", getTriggerUuid());
			jsonObject.put("solutionUuid", getSolutionUuid());
			try {
				jsonObject.put("createdDate", PrileLixProperties.dateFormat.format(getCreatedDate()));
				jsonObject.put("updatedDate", PrileLixProperties.dateFormat.format(getUpdatedDate()));
			} catch (Exception e) {
				e.printStackTrace();
			}
			jsonObject.put("archived", isArchived());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject;
	}

	@Override
	public int update(Context context, boolean shouldSync) {
		SQLiteDatabase database = null;
		try
		{
			SQLiteDataSource dataSource=new SQLiteDataSource(context);
			database = dataSource.openWritableDatabase();
			String query = "UPDATE trigger_solution_mapping " +
					"SET solutionUuid = ?, " +
							"updatedDate = ?, " +
							"shouldSync = "+(shouldSync?1:0)+" "+
					"WHERE triggerUuid = ? " +
					"AND solutionUuid = ?";
			database.execSQL(query, new Object[]{getSolutionUuid(), PrileLixProperties.dateFormat.format(new Date()), getTriggerUuid(), getSolutionUuid()});
		} catch (Exception e) {
			new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(context, e);
		}finally{
			if (database != null) database.close();
		}
		return 0;
	}

}
