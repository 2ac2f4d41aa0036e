/*
 * Reads and writes rows of the friends table in the app's SQLite database and maps them to
 * FriendsModel objects. Each public method opens its own database connection through
 * SQLiteDataSource and closes it, along with any cursor, in a finally block, so nothing stays open
 * after a call. Writes look up an existing row by its uuid through getRowIDByUuid and then update
 * that row or insert a new one. insertOrUpdateFriends also queues a PlatformSyncBL record for the
 * row, while insertOrUpdateFriendsBySync does not. SQL and IO failures are reported through
 * GoogleAnalyticsTracking, and the method then returns its default result instead of throwing.
 */
package com.milario.prilelix.pam.bl;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.milario.prilelix.common.PrileLixProperties;
import com.milario.prilelix.database.SQLiteDataSource;
import com.milario.prilelix.social.model.FriendsModel;
import com.milario.prilelix.utilities.GoogleAnalyticsTracking;
import com.milario.prilelix.utilities.functions.CurrentStatus;
import com.milario.prilelix.webservice.bl.PlatformSyncBL;
import com.milario.prilelix.webservice.model.PlatformSyncModel;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class FriendsBL {
	private final Context context;

	public FriendsBL(Context context) {
		this.context = context;
	}

	/**
	 * Copies the columns of the cursor's current row into a new model, so the caller must have
	 * moved the cursor onto a row first. The two dates are parsed with the shared
	 * PrileLixProperties format. If parsing fails, the stack trace is printed and the model is
	 * still returned, with any date not yet parsed left as the model had it.
	 */
	private FriendsModel getFriendsModel(Cursor cursor) {
		FriendsModel model = new FriendsModel();
		model.setTokenId((cursor.getString(cursor
				.getColumnIndex("uuid"))));
		model.setType(cursor.getInt(cursor.getColumnIndex("type")));
		model.setDisplayName(cursor.getString(cursor
				.getColumnIndex("display_name")));
		model.setProfilePic((cursor.getString(cursor.getColumnIndex("image_name"))));
		model.setEmail((cursor.getString(cursor.getColumnIndex("email"))));
		model.setGender((cursor.getString(cursor.getColumnIndex("gender"))));
		try {
			SimpleDateFormat dateFormat = PrileLixProperties.dateFormat;
			model.setCreatedDate(dateFormat.parse((cursor.getString(cursor.getColumnIndex("created_date")))));
			model.setUpdatedDate(dateFormat.parse((cursor.getString(cursor.getColumnIndex("updated_date")))));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return model;
	}

	/**
	 * Returns the friends_id of the updated or inserted row, or -1 when the insert fails, as
	 * SQLiteDatabase.insert reports. If a SQL or IO error is caught, the method returns whatever
	 * row id it had found by then, which starts at 0.
	 */
	public long insertOrUpdateFriends(FriendsModel friendsModel) {
		SQLiteDatabase database = null;
		SQLiteDataSource sqLiteDataSource = null;
		long rowId = 0;
		try {
			sqLiteDataSource = new SQLiteDataSource(context);
			database = sqLiteDataSource.openWritableDatabase();
			ContentValues initialValues = new ContentValues();
			initialValues.put("display_name", friendsModel.getDisplayName());
			initialValues.put("image_name", friendsModel.getProfilePic());
			initialValues.put("email", friendsModel.getEmail());
			initialValues.put("uuid", friendsModel.getTokenId());
			initialValues.put("gender",friendsModel.getGender());
			initialValues.put("type", friendsModel.getType());
			initialValues.put("archived", friendsModel.getArchived());
			SimpleDateFormat dateFormat = PrileLixProperties.dateFormat;
			// Both date columns take the current time on insert and on update alike.
			initialValues.put("created_date", dateFormat.format(new Date()));
			initialValues.put("updated_date", dateFormat.format(new Date()));
			// A result above 0 means a row with this uuid exists. A result of 0 means no row was
			// found or the lookup failed, and either case leads to an insert.
			rowId = getRowIDByUuid(friendsModel.getTokenId());
			if (rowId > 0) {
				database.update("friends", initialValues,
						"uuid=?",
						new String[] { friendsModel.getTokenId() });
			} else {
				rowId = database.insert("friends", null, initialValues);
			}
			// Only a real row id queues a sync record, so an insert that returned -1 queues
			// nothing. The record names the friends table and this row id.
			if (rowId > 0) {
				PlatformSyncModel platformSyncModel = new PlatformSyncModel(
						"friends", rowId, 1, new Date(), 31,
						CurrentStatus.generateUuid(context));
				new PlatformSyncBL(context)
						.insertPlatformSync(platformSyncModel);
			}
			return rowId;
		} catch (SQLException ex) {
			GoogleAnalyticsTracking googleAnalyticsTracking = new GoogleAnalyticsTracking();
			googleAnalyticsTracking.googleAnalyticsExceptionHandling(context,
					ex);
		} catch (IOException ex) {
			GoogleAnalyticsTracking googleAnalyticsTracking = new GoogleAnalyticsTracking();
			googleAnalyticsTracking.googleAnalyticsExceptionHandling(context,
					ex);
		} finally {
			if (database != null) database.close();
		}

		return rowId;
	}
	
	/**
	 * Writes the same columns as insertOrUpdateFriends and matches rows by uuid the same way, but
	 * queues no PlatformSyncBL record. Its return value follows the same rules.
	 */
	public long insertOrUpdateFriendsBySync(FriendsModel friendsModel) {
		SQLiteDatabase database = null;
		SQLiteDataSource sqLiteDataSource = null;
		long rowId = 0;
		try {
			sqLiteDataSource = new SQLiteDataSource(context);
			database = sqLiteDataSource.openWritableDatabase();
			ContentValues initialValues = new ContentValues();
			initialValues.put("display_name", friendsModel.getDisplayName());
			initialValues.put("image_name", friendsModel.getProfilePic());
			initialValues.put("email", friendsModel.getEmail());
			initialValues.put("uuid", friendsModel.getTokenId());
			initialValues.put("gender",friendsModel.getGender());
			initialValues.put("type", friendsModel.getType());
			initialValues.put("archived", friendsModel.getArchived());
			SimpleDateFormat dateFormat = PrileLixProperties.dateFormat;
			initialValues.put("created_date", dateFormat.format(new Date()));
			initialValues.put("updated_date", dateFormat.format(new Date()));
			rowId = getRowIDByUuid(friendsModel.getTokenId());
			if (rowId > 0) {
				database.update("friends", initialValues,
						"uuid=?",
						new String[] { friendsModel.getTokenId() });
			} else {
				rowId = database.insert("friends", null, initialValues);
			}
			return rowId;
		} catch (SQLException ex) {
			GoogleAnalyticsTracking googleAnalyticsTracking = new GoogleAnalyticsTracking();
			googleAnalyticsTracking.googleAnalyticsExceptionHandling(context,
					ex);
		} catch (IOException ex) {
			GoogleAnalyticsTracking googleAnalyticsTracking = new GoogleAnalyticsTracking();
			googleAnalyticsTracking.googleAnalyticsExceptionHandling(context,
					ex);
		} finally {
			if (database != null) database.close();
		}

		return rowId;
	}
	

	/**
	 * Returns every friend whose uuid is in the given list, in the order the database yields them;
	 * uuids that match no row are simply absent from the result. An empty list returns an empty
	 * result at once, because the loop below would otherwise leave the query ending in where.
	 */
	public List<FriendsModel> getFriendsModelList(List<String> friendsTokenId) {
		List<FriendsModel> list = new ArrayList<FriendsModel>();
		Cursor cursor = null;
		SQLiteDatabase database = null;
		SQLiteDataSource sqLiteDataSource = null;
		if (friendsTokenId.isEmpty()) {
			return list;
		}
		String query = "SELECT * from friends where  ";
		try {
		   sqLiteDataSource = new SQLiteDataSource(context);
           database = sqLiteDataSource.openReadableDatabase();
			// token ids are bound as arguments instead of being pasted into the query
			String[] selectionArgs = new String[friendsTokenId.size()];
			// Adds one placeholder per token and joins them with OR. For the list [a, b], the
			// query becomes SELECT * from friends where uuid = ? OR uuid = ? with the arguments a
			// and b.
			for (int i = 0; i < friendsTokenId.size(); i++) {
				query = query + "uuid = ?";
				selectionArgs[i] = String.valueOf(friendsTokenId.get(i));
				if (friendsTokenId.size() > 1
						&& i < (friendsTokenId.size() - 1)) {
					query = query + " OR ";
				}
		    }
			cursor = database.rawQuery(query, selectionArgs);
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					do {
						FriendsModel friendsModel = getFriendsModel(cursor);
						list.add(friendsModel);
					} while (cursor.moveToNext());
				}
			}
		} catch (SQLException ex) {
			GoogleAnalyticsTracking googleAnalyticsTracking = new GoogleAnalyticsTracking();
			googleAnalyticsTracking.googleAnalyticsExceptionHandling(context,
					ex);
		} catch (IOException ex) {
			GoogleAnalyticsTracking googleAnalyticsTracking = new GoogleAnalyticsTracking();
			googleAnalyticsTracking.googleAnalyticsExceptionHandling(context,
					ex);
		} finally {
			if (cursor != null) cursor.close();
			if (database != null) database.close();
		}

		return list;
	}
	

	/**
	 * Looks up the friend whose friends_id equals the given number, and opens the database with
	 * the context argument rather than the field. If no row matches or an error is caught, a new
	 * empty FriendsModel is returned. If several rows matched, the loop would keep the last one.
	 */
	public FriendsModel getEasyDrinkList(Context context,
			int easyDrinkId) {
		Cursor cursor = null;
		SQLiteDatabase database = null;
		SQLiteDataSource sqLiteDataSource = null;
		FriendsModel friendsModel = new FriendsModel();
		try {
			sqLiteDataSource = new SQLiteDataSource(context);
			database = sqLiteDataSource.openWritableDatabase();
			String query = "select * from friends where friends_id == "
					+ easyDrinkId + "";
			cursor = database.rawQuery(query, null);
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					do {
						friendsModel = getFriendsModel(cursor);
					} while (cursor.moveToNext());
				}
			}
		} catch (SQLException ex) {
			GoogleAnalyticsTracking googleAnalyticsTracking = new GoogleAnalyticsTracking();
			googleAnalyticsTracking.googleAnalyticsExceptionHandling(context,
					ex);
		} catch (IOException ex) {
			GoogleAnalyticsTracking googleAnalyticsTracking = new GoogleAnalyticsTracking();
			googleAnalyticsTracking.googleAnalyticsExceptionHandling(context,
					ex);
		} finally {
			if (cursor != null) cursor.close();
			if (database != null) database.close();
		}

		return friendsModel;
	}

	/**
	 * Returns the friends_id of the first row whose uuid matches. It returns 0 when no row matches
	 * or when a SQL or IO error is caught, and the write methods treat 0 as no existing row.
	 */
	public int getRowIDByUuid(String uuid) {
		int rowId = 0;
		Cursor cursor = null;
		SQLiteDatabase database = null;
		SQLiteDataSource sqLiteDataSource = null;
		try {
			sqLiteDataSource = new SQLiteDataSource(context);
			database = sqLiteDataSource.openReadableDatabase();
			cursor = database.query("friends", new String[] { "friends_id" },
					"uuid=?",
					new String[] { uuid }, null, null, null);
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					rowId = cursor.getInt(cursor.getColumnIndex("friends_id"));
				}
			}
		} catch (SQLException ex) {
			GoogleAnalyticsTracking googleAnalyticsTracking = new GoogleAnalyticsTracking();
			googleAnalyticsTracking.googleAnalyticsExceptionHandling(context,
					ex);
		} catch (IOException ex) {
			GoogleAnalyticsTracking googleAnalyticsTracking = new GoogleAnalyticsTracking();
			googleAnalyticsTracking.googleAnalyticsExceptionHandling(context,
					ex);
		} finally {
			if (cursor != null) cursor.close();
			if (database != null) database.close();
		}

		return rowId;
	}
}
