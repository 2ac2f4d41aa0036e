/*
 * Stores the phone's emergency contacts in a local SQLite table and records every successful
 * change in a platform sync log. Each public method opens its own database connection through
 * SQLiteDataSource, runs one query, insert or update, and closes the connection before returning.
 * Reads turn cursor rows into EmergencyContactModel objects through cursorToModel. Writes that
 * change at least one row look up the row's id by uuid or mobile number and pass it to
 * PlatformSyncBL in a PlatformSyncModel. Deleting a contact only sets its archived flag, and the
 * list method hides archived rows.
 */
package com.milario.prilelix.alert.bl;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.milario.prilelix.alert.model.EmergencyContactModel;
import com.milario.prilelix.database.SQLiteDataSource;
import com.milario.prilelix.utilities.GoogleAnalyticsTracking;
import com.milario.prilelix.utilities.functions.CurrentStatus;
import com.milario.prilelix.webservice.bl.PlatformSyncBL;
import com.milario.prilelix.webservice.model.PlatformSyncModel;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Holds no database handle between calls, so methods can be called in any order, and each lookup
 * made inside a write opens a second, separate connection.
 */
public class EmergencyContactsbl {

	private String TAG = EmergencyContactsbl.class.getSimpleName();
	/**
	 * Used by every method to open the database and to build the sync and analytics helpers,
	 * except getemergencyContactsList, which uses the context passed to it.
	 */
	Context context = null;

	public EmergencyContactsbl(Context context) {
		this.context = context;
	}

	/**
	 * Reads the row under the cursor's current position, so the caller must first move the cursor
	 * onto a valid row. The queries here select all columns, so every looked-up column index
	 * exists.
	 */
	private EmergencyContactModel cursorToModel(final Cursor cursor) {
		final EmergencyContactModel model = new EmergencyContactModel();
		model.setEmergency_contacts_id(cursor.getInt(cursor
				.getColumnIndex("emergency_contacts_id")));
		model.setUser_id(cursor.getInt(cursor.getColumnIndex("user_id")));
		model.setName(cursor.getString(cursor.getColumnIndex("name")));
		model.setMob_no(cursor.getString(cursor.getColumnIndex("mob_no")));
		model.setEmail(cursor.getString(cursor.getColumnIndex("email")));
		model.setArchived(cursor.getInt(cursor.getColumnIndex("archived")));
		model.setUuid(cursor.getString(cursor.getColumnIndex("uuid")));
		return model;
	}

	/*
	 * get an emergency contact by its id from the emergency contacts table
	 */

	public EmergencyContactModel getEmergencyContactByID(final int contactId) {
		EmergencyContactModel emergencyContactModel = null;
		Cursor cursor = null;
		SQLiteDatabase database = null;

		try {
			SQLiteDataSource source = null;
			source = new SQLiteDataSource(context);
			database = source.openReadableDatabase();
			cursor = database.query("emergency_contacts", null,
					"emergency_contacts_id=?",
					new String[] { "" + contactId }, null, null, null);
			// moveToFirst is false on an empty result, so the model stays null instead of being
			// read from a missing row.
			if (cursor != null && cursor.moveToFirst())
				emergencyContactModel = cursorToModel(cursor);
		} catch (SQLException exception) {
			Log.e(TAG, exception.toString());
		} catch (IOException exception) {
			Log.e(TAG, exception.toString());
		} finally {
			if (cursor != null)
				cursor.close();
			if (database != null)
				database.close();
		}
		return emergencyContactModel;
	}

	/**
	 * Returns only rows whose archived flag is 0, in the order the query returns them. An error
	 * leaves the list empty or partly filled instead of throwing, and it is reported through
	 * GoogleAnalyticsTracking.
	 */
	public List<EmergencyContactModel> getemergencyContactsList(
			final Context context) {
		final List<EmergencyContactModel> emergencyContacts = new ArrayList<EmergencyContactModel>();
		EmergencyContactModel model;
		Cursor cursor = null;
		SQLiteDatabase database = null;
		try {
			SQLiteDataSource source = null;
			source = new SQLiteDataSource(context);
			database = source.openReadableDatabase();
			cursor = database.query("emergency_contacts", null,
					"archived =? ", new String[] { "0" }, null, null, null);
			// Walks the result from first to past-last. For an empty result moveToFirst leaves the
			// cursor after the last row, so the loop body never runs.
			cursor.moveToFirst();

			while (!cursor.isAfterLast()) {
				model = cursorToModel(cursor);
				emergencyContacts.add(model);
				cursor.moveToNext();
			}
		} catch (SQLException e) {
			new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(
					context, e);
		} catch (IOException e1) {
			new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(
					context, e1);
		} finally {
			if (cursor != null)
				cursor.close();
			if (database != null)
				database.close();
		}
		return emergencyContacts;
	}

	/**
	 * Returns the new row id, or -1 when SQLite rejects the insert, or 0 when an exception is
	 * caught before the insert finishes. Only a positive result writes a sync record.
	 */
	public long insertEmergencyContacts(final EmergencyContactModel emergencyContactsModel) {
		long insertEmerg_contacts = 0;
		try {
			SQLiteDataSource source = null;
			source = new SQLiteDataSource(context);
			final SQLiteDatabase database = source.openWritableDatabase();
			final ContentValues values = new ContentValues();
			// A user id of 0 and null strings are left out of the row, so those columns take the
			// table's defaults. The archived flag is always written.
			if (emergencyContactsModel.getUser_id() != 0)
				values.put("user_id", emergencyContactsModel.getUser_id());
			if (emergencyContactsModel.getName() != null)
				values.put("name", emergencyContactsModel.getName());
			if (emergencyContactsModel.getMob_no() != null)
				values.put("mob_no", emergencyContactsModel.getMob_no());
			if (emergencyContactsModel.getEmail() != null)
				values.put("email", emergencyContactsModel.getEmail());
			values.put("archived", emergencyContactsModel.getArchived());
			if (emergencyContactsModel.getUuid() != null)
				values.put("uuid", emergencyContactsModel.getUuid());
			insertEmerg_contacts = database.insert("emergency_contacts",
					null, values);
			if (insertEmerg_contacts > 0) {
				PlatformSyncModel platformSyncModel;
				// Finds the new row's id by its uuid through a separate connection. With a null
				// uuid that query cannot bind its argument, so the lookup returns 0 and the sync
				// record carries id 0.
				int EmergencyID = getRowIDByUuid(emergencyContactsModel.getUuid());
				platformSyncModel = new PlatformSyncModel(
						"emergency_contacts", EmergencyID,
						1, new Date(),
						24, CurrentStatus.generateUuid(context));
				new PlatformSyncBL(context)
						.insertPlatformSync(platformSyncModel);
			}
			database.close();
		} catch (SQLException e) {
			new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(
					context, e);
		} catch (IOException e1) {
			new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(
					context, e1);
		}
		return insertEmerg_contacts;
	}

	/**
	 * Runs the same steps as insertEmergencyContacts, including writing a sync record when the
	 * insert succeeds.
	 */
	public long insertEmergencyContactsBySync(final EmergencyContactModel emergencyContactsModel) {
		long insertEmerg_contacts = 0;
		try {
			SQLiteDataSource source = null;
			source = new SQLiteDataSource(context);
			final SQLiteDatabase database = source.openWritableDatabase();
			final ContentValues values = new ContentValues();
			if (emergencyContactsModel.getUser_id() != 0)
				values.put("user_id", emergencyContactsModel.getUser_id());
			if (emergencyContactsModel.getName() != null)
				values.put("name", emergencyContactsModel.getName());
			if (emergencyContactsModel.getMob_no() != null)
				values.put("mob_no", emergencyContactsModel.getMob_no());
			if (emergencyContactsModel.getEmail() != null)
				values.put("email", emergencyContactsModel.getEmail());
			values.put("archived", emergencyContactsModel.getArchived());
			if (emergencyContactsModel.getUuid() != null)
				values.put("uuid", emergencyContactsModel.getUuid());
			insertEmerg_contacts = database.insert("emergency_contacts",
					null, values);
			if (insertEmerg_contacts > 0) {
				PlatformSyncModel platformSyncModel;
				int EmergencyID = getRowIDByUuid(emergencyContactsModel.getUuid());
				platformSyncModel = new PlatformSyncModel(
						"emergency_contacts", EmergencyID,
						1, new Date(),
						24, CurrentStatus.generateUuid(context));
				new PlatformSyncBL(context)
						.insertPlatformSync(platformSyncModel);
			}
			database.close();
		} catch (SQLException e) {
			new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(
					context, e);
		} catch (IOException e1) {
			new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(
					context, e1);
		}
		return insertEmerg_contacts;
	}

	/**
	 * Matches the rows to change by mobile number, not by id, and returns how many rows changed.
	 * Fields left out by the null and zero checks keep their stored values, but archived is always
	 * overwritten.
	 */
	public long updateEmergencyContacts(
			final EmergencyContactModel emergencyContactsModel) {
		long updateEmerg_contacts = 0;
		SQLiteDatabase database = null;
		try {
			SQLiteDataSource source = null;
			source = new SQLiteDataSource(context);
			database = source.openWritableDatabase();
			final ContentValues values = new ContentValues();
			if (emergencyContactsModel.getUser_id() != 0)
				values.put("user_id", emergencyContactsModel.getUser_id());
			if (emergencyContactsModel.getName() != null)
				values.put("name", emergencyContactsModel.getName());
			if (emergencyContactsModel.getMob_no() != null)
				values.put("mob_no", emergencyContactsModel.getMob_no());
			if (emergencyContactsModel.getEmail() != null)
				values.put("email", emergencyContactsModel.getEmail());
			values.put("archived", emergencyContactsModel.getArchived());
			if (emergencyContactsModel.getUuid() != null)
				values.put("uuid", emergencyContactsModel.getUuid());
			// A null mobile number becomes the text "null" through string concatenation, so only
			// rows storing that text would match.
			updateEmerg_contacts = database.update(
					"emergency_contacts", values, "mob_no =?",
					new String[] { "" + emergencyContactsModel.getMob_no() });
			if (updateEmerg_contacts > 0) {
				PlatformSyncModel platformSyncModel;
				// The sync record uses the id found by the model's uuid, which may differ from the
				// row matched by mobile number. It is 0 when the uuid finds no row.
				int EmergencyID = getRowIDByUuid(emergencyContactsModel.getUuid());
				platformSyncModel = new PlatformSyncModel(
						"emergency_contacts", EmergencyID,
						1, new Date(),
						24, CurrentStatus.generateUuid(context));
				new PlatformSyncBL(context)
						.insertPlatformSync(platformSyncModel);
			}
		} catch (SQLException e) {
			new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(
					context, e);
		} catch (IOException e1) {
			new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(
					context, e1);
		} finally {
			if (database != null)
				database.close();
		}
		return updateEmerg_contacts;
	}

	/**
	 * Runs the same steps as updateEmergencyContacts, including writing a sync record when rows
	 * change.
	 */
	public long updateEmergencyContactsBySync(
			final EmergencyContactModel emergencyContactsModel) {
		long updateEmerg_contacts = 0;
		SQLiteDatabase database = null;
		try {
			SQLiteDataSource source = null;
			source = new SQLiteDataSource(context);
			database = source.openWritableDatabase();
			final ContentValues values = new ContentValues();
			if (emergencyContactsModel.getUser_id() != 0)
				values.put("user_id", emergencyContactsModel.getUser_id());
			if (emergencyContactsModel.getName() != null)
				values.put("name", emergencyContactsModel.getName());
			if (emergencyContactsModel.getMob_no() != null)
				values.put("mob_no", emergencyContactsModel.getMob_no());
			if (emergencyContactsModel.getEmail() != null)
				values.put("email", emergencyContactsModel.getEmail());
			values.put("archived", emergencyContactsModel.getArchived());
			if (emergencyContactsModel.getUuid() != null)
				values.put("uuid", emergencyContactsModel.getUuid());
			updateEmerg_contacts = database.update(
					"emergency_contacts", values, "mob_no =?",
					new String[] { "" + emergencyContactsModel.getMob_no() });
			if (updateEmerg_contacts > 0) {
				PlatformSyncModel platformSyncModel;
				int EmergencyID = getRowIDByUuid(emergencyContactsModel.getUuid());
				platformSyncModel = new PlatformSyncModel(
						"emergency_contacts", EmergencyID,
						1, new Date(),
						24, CurrentStatus.generateUuid(context));
				new PlatformSyncBL(context)
						.insertPlatformSync(platformSyncModel);
			}
		} catch (SQLException e) {
			new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(
					context, e);
		} catch (IOException e1) {
			new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(
					context, e1);
		} finally {
			if (database != null)
				database.close();
		}
		return updateEmerg_contacts;
	}

	/*
	 * get row id by mobile number
	 */
	public int getRowIDByMobNum(final String mobNo) {
		int emergencyContactsId = 0;
		Cursor cursor = null;
		SQLiteDatabase database = null;
		try {
			SQLiteDataSource source = null;
			source = new SQLiteDataSource(context);
			database = source.openReadableDatabase();
			cursor = database.query("emergency_contacts", null,
					"mob_no=?", new String[] { mobNo }, null, null, null);
			if (cursor != null && cursor.moveToFirst())
				emergencyContactsId = cursor.getInt(cursor
						.getColumnIndex("emergency_contacts_id"));
		} catch (SQLException exception) {
			Log.e(TAG, exception.toString());
		} catch (IOException exception) {
			Log.e(TAG, exception.toString());
		} finally {
			if (cursor != null)
				cursor.close();
			if (database != null)
				database.close();
		}
		return emergencyContactsId;
	}

	/**
	 * Returns 0 when no row has this uuid or the query fails. A null uuid makes Android's query
	 * binding throw IllegalArgumentException, which is caught here and also yields 0.
	 */
	public int getRowIDByUuid(final String uuid) {
		int emergencyContactsId = 0;
		Cursor cursor = null;
		SQLiteDatabase database = null;
		try {
			SQLiteDataSource source = null;
			source = new SQLiteDataSource(context);
			database = source.openReadableDatabase();
			cursor = database.query("emergency_contacts", null,
					"uuid=?", new String[] { uuid }, null, null, null);
			if (cursor != null && cursor.moveToFirst())
				emergencyContactsId = cursor.getInt(cursor
						.getColumnIndex("emergency_contacts_id"));
		} catch (SQLException exception) {
			Log.e(TAG, exception.toString());
		} catch (IOException exception) {
			Log.e(TAG, exception.toString());
		} catch (IllegalArgumentException exception) {
			Log.e(TAG, exception.toString());
		} finally {
			if (cursor != null)
				cursor.close();
			if (database != null)
				database.close();
		}
		return emergencyContactsId;
	}

	/**
	 * Archives every row with this number instead of removing it, and returns the number of rows
	 * changed. It returns -1 if an exception is caught before the update completes.
	 */
	public int deleteContactDetail(final String mobNo){
		int archive_emergency = -1;
		SQLiteDatabase database = null;
		try {
			SQLiteDataSource source = null;
			source = new SQLiteDataSource(context);
			database = source.openWritableDatabase();
			final ContentValues values = new ContentValues();
			values.put("archived", 1);
			archive_emergency = database.update("emergency_contacts",
					values, "mob_no =?", new String[] { "" + mobNo });
			if (archive_emergency > 0) {
				PlatformSyncModel platformSyncModel;
				// The update has already run, so this lookup by number finds the archived row's id
				// for the sync record.
				int EmergencyID = getRowIDByMobNum(mobNo);
				platformSyncModel = new PlatformSyncModel(
						"emergency_contacts", EmergencyID,
						1, new Date(),
						24, CurrentStatus.generateUuid(context));
				new PlatformSyncBL(context)
						.insertPlatformSync(platformSyncModel);
			}
		}catch (SQLException e1) {
			new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(
					context, e1);
		}catch (IOException e) {
			new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(
					context, e);
		}finally{
			if (database != null)
				database.close();
		}
		return archive_emergency;
	}
	
	/**
	 * Writes only the uuid column of the row with this id, and returns the number of rows changed,
	 * which is 0 if none matched or an error was caught. It writes no sync record.
	 */
	public long updateUUID(final String uuid, final int id) {
		long updateUuid = 0L;
		SQLiteDatabase database = null;
		try {
			SQLiteDataSource source = null;
			source = new SQLiteDataSource(context);
			database = source.openWritableDatabase();
			final ContentValues values = new ContentValues();
			values.put("uuid", uuid);
			updateUuid = database.update("emergency_contacts", values,
					"emergency_contacts_id =?", new String[] { "" + id });
		} catch (SQLException e) {
			new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(
					context, e);
		} catch (IOException e1) {
			new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(
					context, e1);
		} finally {
			if (database != null)
				database.close();
		}
		return updateUuid;
	}

}
