/*
 * Manages the platform_sync table, whose rows each name a table, a record id, an operation, an
 * update date, a priority and a UUID. Every method opens its own SQLiteDataSource and closes the
 * database in a finally block. SQL or IO failures go to GoogleAnalyticsTracking instead of being
 * thrown, so callers see only a fallback return value. Inserting a row starts PlatformSyncService,
 * getTablesToSync reads rows in ascending priority, and rows can be deleted by UUID or all at
 * once.
 */
package com.milario.prilelix.webservice.bl;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.milario.prilelix.common.PrileLixProperties;
import com.milario.prilelix.database.SQLiteDataSource;
import com.milario.prilelix.utilities.GoogleAnalyticsTracking;
import com.milario.prilelix.webservice.PlatformSyncService;
import com.milario.prilelix.webservice.model.PlatformSyncModel;

import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

/****************************************************************************** 
 * Class Name :PlatformSyncBL
 * 
 * Description: All the PlatformSyncModel related CRUD and other BusinessLogic to be done in
 * this class.
 ****************************************************************************
 */
public class PlatformSyncBL {

	/**
	 * Used for database access, starting the service and error reporting; the static
	 * checkIfSyncExist takes its own context instead.
	 */
	Context context;

	public PlatformSyncBL(Context context) {
		this.context = context;
	}

	/**
	 * Returns the new row id. It is 0 if an exception was caught before the insert ran, and -1 if
	 * SQLiteDatabase.insert itself failed; in neither case is the service started.
	 */
	public long insertPlatformSync(PlatformSyncModel platformSyncModel) {
		SQLiteDataSource dataSource = null;
		SQLiteDatabase database = null;
		long insertId = 0;
		try {
			dataSource = new SQLiteDataSource(context);
			database = dataSource.openWritableDatabase();

			ContentValues initialValues = new ContentValues();

			initialValues.put("table_name",
					platformSyncModel.getTable_name());
			initialValues.put("record_id",
					platformSyncModel.getRecord_id());
			initialValues.put("record_operation",
					platformSyncModel.getRecord_operation());
			// Written with dateFormat; getplatformSyncModel also accepts dateTimeFormat when the
			// value is read back.
			initialValues.put(
					"updated_date",
					PrileLixProperties.dateFormat.format((platformSyncModel
							.getUpdated_date())));
			initialValues.put("priority",
					platformSyncModel.getPriority());
			initialValues.put("uuid_platform_sync",
					platformSyncModel.getUuid_platform_sync());

			insertId = database.insert("platform_sync", null,
					initialValues);
			
			// Only a successful insert starts PlatformSyncService.
			if (insertId > 0) {
				Intent platformSyncIntent = new Intent(context,
						PlatformSyncService.class);
				context.startService(platformSyncIntent);

			}
		} catch (SQLException | IOException e) {
			new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(
					context, e);
		} finally {
			if (database != null)
				database.close();
		}

		return insertId;
	}

	/**
	 * Returns null, not an empty list, when the table has no rows or an exception is caught, so
	 * callers must check for null.
	 */
	public List<PlatformSyncModel> getTablesToSync() {
		List<PlatformSyncModel> platformSyncList = null;
		SQLiteDataSource dataSource = null;
		SQLiteDatabase database = null;
		try {
			dataSource = new SQLiteDataSource(context);
			database = dataSource.openReadableDatabase();
			Cursor cursor = database.query("platform_sync",
					null, null, null, null, null, "priority ASC");
            // On an empty result moveToFirst leaves the cursor after the last row, so the loop
            // body never runs and the list stays null.
            cursor.moveToFirst();

			while (!cursor.isAfterLast()) {
				if (platformSyncList == null) {
					platformSyncList = new ArrayList<PlatformSyncModel>();
				}

				PlatformSyncModel platformSync = getplatformSyncModel(cursor);

				platformSyncList.add(platformSync);

				cursor.moveToNext();
			}

			cursor.close();
		} catch (SQLException | IOException e) {
			new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(
					context, e);
		} finally {
			if (database != null)
				database.close();
		}

		return platformSyncList;
	}

	/**
	 * Maps the cursor's current row to a model by column name; the cursor must already sit on a
	 * row, and the caller closes it.
	 */
	private PlatformSyncModel getplatformSyncModel(Cursor cursor) {
		PlatformSyncModel platformSyncModel = new PlatformSyncModel();

		platformSyncModel.setPlatform_sync_id(cursor.getInt(cursor
				.getColumnIndex("platform_sync_id")));
		platformSyncModel.setTable_name(cursor.getString(cursor
				.getColumnIndex("table_name")));
		platformSyncModel.setRecord_id(cursor.getInt(cursor
				.getColumnIndex("record_id")));

		platformSyncModel.setRecord_operation(cursor.getInt(cursor
				.getColumnIndex("record_operation")));
		// updated_date may be stored as a date or as a date-time
		try {
			platformSyncModel
					.setUpdated_date(PrileLixProperties.dateFormat
							.parse(cursor.getString(cursor
									.getColumnIndex("updated_date"))));
		} catch (ParseException ex) {
			// Tries dateTimeFormat as a second parse; if it also fails, updated_date stays unset
			// and the first exception is the one reported.
			try {
				platformSyncModel
						.setUpdated_date(PrileLixProperties.dateTimeFormat
								.parse(cursor.getString(cursor
										.getColumnIndex("updated_date"))));
			} catch (ParseException x) {
				new GoogleAnalyticsTracking()
						.googleAnalyticsExceptionHandling(context, ex);
			}

		}
		platformSyncModel.setPriority(cursor.getInt(cursor
				.getColumnIndex("priority")));
		platformSyncModel.setUuid_platform_sync(cursor.getString(cursor
				.getColumnIndex("uuid_platform_sync")));

		return platformSyncModel;
	}

	/**
	 * Returns the number of rows removed: 0 when no row has this UUID, or -1 if an exception was
	 * caught.
	 */
	public int deleteByUUID(String uuid) {
		SQLiteDataSource dataSource = null;
		SQLiteDatabase database = null;
		int deletedCount = -1;

		try {
			dataSource = new SQLiteDataSource(context);
			database = dataSource.openWritableDatabase();
			deletedCount = database.delete("platform_sync",
					"uuid_platform_sync" + "=?", new String[] { uuid });
		} catch (SQLException | IOException e) {
			new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(
					context, e);
		} finally {
			if (database != null)
				database.close();
		}
		return deletedCount;
	}
	
	/**
	 * A null where clause removes every row; the result is the count removed, or -1 if an
	 * exception was caught.
	 */
	public int deleteRecords() {
		SQLiteDataSource dataSource = null;
		SQLiteDatabase database = null;
		int deletedCount = -1;

		try {
			dataSource = new SQLiteDataSource(context);
			database = dataSource.openWritableDatabase();
			deletedCount = database.delete("platform_sync",
					null, null);

		} catch (SQLException | IOException e) {
			new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(
					context, e);
		} finally {
			if (database != null)
				database.close();
		}
		return deletedCount;
	}

	/**
	 * Static, so it needs no instance. It returns true when at least one row matches both the
	 * priority and the record id, and false when there is no match or an exception was caught.
	 */
	public static boolean checkIfSyncExist(Context context, int priority, int recordId) {
		SQLiteDataSource dataSource = null;
		SQLiteDatabase database = null;
		boolean checkFlag = false;
		try {
			dataSource = new SQLiteDataSource(context);

			database = dataSource.openReadableDatabase();
			// Both values are ints concatenated into the SQL text; priority 2 and record id 15
			// give WHERE priority = 2 AND record_id = 15.
			String query = "SELECT * FROM " + "platform_sync"
					+ " WHERE " + "priority" + " = "
					+ priority + " AND "
					+ "record_id" + " = " + recordId;
			Cursor c = database.rawQuery(query, null);

			

			if (c.getCount() > 0) {
				checkFlag = true;
			}

			c.close();
		} catch (SQLException | IOException e) {
			new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(
					context, e);
		} finally {

			if (database != null)
				database.close();
		}

		return checkFlag;
	}

}
