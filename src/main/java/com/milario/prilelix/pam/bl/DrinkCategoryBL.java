/*
 * Gives read access to the drinks_category table: fetching every row as model objects or as JSON
 * for sync, and looking up one column of a single row by id or by name. Each public method opens
 * its own database through SQLiteDataSource, runs one query, copies what it needs out of the
 * cursor, and closes the cursor and then the database in a finally block. SQLException and
 * IOException are passed with the context to GoogleAnalyticsTracking instead of being rethrown, so
 * callers get the method's default result: an empty list or array, null or 0. The only state
 * across calls is the context, so the methods can be called in any order.
 */
package com.milario.prilelix.pam.bl;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.milario.prilelix.database.SQLiteDataSource;
import com.milario.prilelix.pam.model.DrinkCategoryModel;
import com.milario.prilelix.utilities.GoogleAnalyticsTracking;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DrinkCategoryBL {

	/**
	 * Supplied at construction and used on every call, both to open the data source and to report
	 * failures.
	 */
	private final Context context;

	public DrinkCategoryBL(Context context){
		this.context = context;
	}

	/**
	 * Rows come back in ascending drinks_category_id order. The returned list is never null: it is
	 * empty when the table has no rows or the query fails. If a SQLException is raised partway
	 * through the loop, the list keeps the rows added before it.
	 */
	public List<DrinkCategoryModel> getAllDrinkCategory(){
		List<DrinkCategoryModel> drinkCategoryList = new ArrayList<DrinkCategoryModel>();
		Cursor drinkCategoryCursor = null;
		SQLiteDatabase db = null;
		try {
			db = new SQLiteDataSource(context).openWritableDatabase();
			drinkCategoryCursor = db.query("drinks_category", null, null, null, null, null, "drinks_category_id ASC");
			// moveToFirst returns false for a zero-row result, so the do-while body never runs on
			// an empty cursor.
			if (drinkCategoryCursor != null && drinkCategoryCursor.moveToFirst()) {
				do {
					drinkCategoryList.add(new DrinkCategoryModel(
							drinkCategoryCursor.getInt(drinkCategoryCursor.getColumnIndex("drinks_category_id")),
							drinkCategoryCursor.getString(drinkCategoryCursor.getColumnIndex("name")),
							drinkCategoryCursor.getString(drinkCategoryCursor.getColumnIndex("info")),
							drinkCategoryCursor.getString(drinkCategoryCursor.getColumnIndex("default_img"))
							));
				} while (drinkCategoryCursor.moveToNext());
			}
		} catch (SQLException e) {
			new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(context, e);
		} catch (IOException e) {
			new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(context, e);
		} finally {
			if (drinkCategoryCursor != null){
				drinkCategoryCursor.close();
			}
			if (db != null) {
				db.close();
			}
		}
		return drinkCategoryList;
	}

	/**
	 * Returns the name of the first row whose id matches, or null when no row matches or the query
	 * fails.
	 */
	public String getCategoryNameById(int categoryId){
		Cursor drinkCursor = null;
		String categoryName = null;
		SQLiteDatabase db = null;
		try {
			db = new SQLiteDataSource(context).openWritableDatabase();
			// The id is bound as a string argument, so categoryId 3 becomes the selection argument
			// "3".
			drinkCursor = db.query("drinks_category", null, "drinks_category_id=?", new String[]{"" + categoryId}, null, null, null);
			if (drinkCursor != null && drinkCursor.moveToFirst()) {
				categoryName = drinkCursor.getString(drinkCursor.getColumnIndex("name"));
			}
			drinkCursor.close();
			db.close();
		} catch (SQLException e) {
			new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(context, e);
		} catch (IOException e) {
			new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(context, e);
		} finally {
			if (drinkCursor != null) drinkCursor.close();
			if (db != null) db.close();
		}
		return categoryName;
	}

	/**
	 * Matches the name exactly through a bound argument. It returns the first matching row's id,
	 * or 0 when nothing matches or the query fails.
	 */
	public int getCategoryIdByName(String categoryName){
		Cursor drinkCursor = null;
		int categoryId = 0;
		SQLiteDatabase db = null;
		try {
			db = new SQLiteDataSource(context).openWritableDatabase();
			drinkCursor = db.query("drinks_category", null, "name=?", new String[]{categoryName}, null, null, null);
			if (drinkCursor != null && drinkCursor.moveToFirst()) {
				categoryId = drinkCursor.getInt(drinkCursor.getColumnIndex("drinks_category_id"));
			}
		} catch (SQLException e) {
			new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(context, e);
		} catch (IOException e) {
			new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(context, e);
		} finally {
			if (drinkCursor != null) drinkCursor.close();
			if (db != null) db.close();
		}
		return categoryId;
	}

	/**
	 * Uses the same id lookup as getCategoryNameById but reads default_img instead of name. The
	 * result is null when no row matches.
	 */
	public String getCategoryImgById(int id){
		Cursor drinkCursor = null;
		String categoryName = null;
		SQLiteDatabase db = null;
		try {
			db = new SQLiteDataSource(context).openWritableDatabase();
			drinkCursor = db.query("drinks_category", null, "drinks_category_id=?", new String[]{"" + id}, null, null, null);
			if (drinkCursor != null && drinkCursor.moveToFirst()) {
				categoryName = drinkCursor.getString(drinkCursor.getColumnIndex("default_img"));
			}
			drinkCursor.close();
			db.close();
		} catch (SQLException e) {
			new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(context, e);
		} catch (IOException e) {
			new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(context, e);
		} finally {
			if (drinkCursor != null) drinkCursor.close();
			if (db != null) db.close();
		}
		return categoryName;
	}

	/**
	 * Matches by exact name and returns that row's drinks_category_id column. It returns 0 when no
	 * row matches or on failure.
	 */
	public int getMeasurementUnitByCategoryName(String categoryName){
		Cursor categoryCursor = null;
		int measurementUnit = 0;
		SQLiteDatabase db = null;
		try {
			db = new SQLiteDataSource(context).openWritableDatabase();
			categoryCursor = db.query("drinks_category", null, "name=?", new String[]{"" + categoryName}, null, null, null);
			if (categoryCursor != null && categoryCursor.moveToFirst()) {
				measurementUnit = categoryCursor.getInt(categoryCursor.getColumnIndex("drinks_category_id"));
			}
			categoryCursor.close();
			db.close();
		} catch (SQLException e) {
			new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(context, e);
		} catch (IOException e) {
			new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(context, e);
		} finally {
			if (categoryCursor != null) categoryCursor.close();
			if (db != null) db.close();
		}
		return measurementUnit;
	}

	public int getMeasurementUnitForUKByID(int categoryId)
	{
		Cursor categoryCursor = null;
		SQLiteDatabase db = null;
		try {
			db = new SQLiteDataSource(context).openWritableDatabase();
			categoryCursor = db.query("drinks_category", null,
					"drinks_category_id=?",
					new String[] { "" + categoryId }, null, null, null);
			if (categoryCursor != null)
				categoryCursor.moveToFirst();
			categoryCursor.close();
			db.close();
		} catch (SQLException e) {
			new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(context, e);
		} catch (IOException e) {
			new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(context, e);
		} finally {
			if (categoryCursor != null) categoryCursor.close();
			if (db != null) db.close();
		}
		return 0;
	}

	public int getMeasurementUnitForUSByID(int categoryId)
	{
		Cursor categoryCursor = null;
		SQLiteDatabase db = null;
		try {
			db = new SQLiteDataSource(context).openWritableDatabase();
			categoryCursor = db.query("drinks_category", null,
					"drinks_category_id=?",
					new String[] { "" + categoryId }, null, null, null);
			if (categoryCursor != null)
				categoryCursor.moveToFirst();
			categoryCursor.close();
			db.close();
		} catch (SQLException e) {
			new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(context, e);
		} catch (IOException e) {
			new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(context, e);
		} finally {
			if (categoryCursor != null) categoryCursor.close();
			if (db != null) db.close();
		}
		return 0;
	}

	/**
	 * Gives the same result as getCategoryNameById for the same id: the matching row's name, or
	 * null.
	 */
	public String getDrinkCategoryById(int categoryId){
		Cursor drinkCursor = null;
		String categoryName = null;
		SQLiteDatabase db = null;
		try {
			db = new SQLiteDataSource(context).openWritableDatabase();
			drinkCursor = db.query("drinks_category", null, "drinks_category_id=?", new String[]{"" + categoryId}, null, null, null);
			if (drinkCursor != null && drinkCursor.moveToFirst()) {
				categoryName = drinkCursor.getString(drinkCursor.getColumnIndex("name"));
			}
			drinkCursor.close();
			db.close();
		} catch (SQLException e) {
			new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(context, e);
		} catch (IOException e) {
			new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(context, e);
		} finally {
			if (drinkCursor != null) drinkCursor.close();
			if (db != null) db.close();
		}
		return categoryName;
	}

	/**
	 * Produces a JSONArray with at most one element, a JSONObject that maps each category id, as a
	 * string key, to an object holding drinks_category_id, name, info and default_img. For
	 * example, rows with ids 1 and 2 give [{"1":{...},"2":{...}}]. JSONException from put is not
	 * caught here and reaches the caller, though the finally block still closes the cursor and
	 * database.
	 */
	public JSONArray getDrinkCategoryToSync() throws JSONException {
		Cursor drinkCategoryCursor = null;
		// Outer object that collects every row. It is created once, before the loop, so each
		// iteration adds a key to the same object.
		JSONObject jCategoryL2 = new JSONObject();
		JSONArray jDrinkCategoryArr = new JSONArray();
		SQLiteDatabase db = null;
		try {
			db = new SQLiteDataSource(context).openWritableDatabase();
			drinkCategoryCursor = db.query("drinks_category", null, null, null, null, null, "drinks_category_id ASC");
			// A null cursor leaves the array empty. A non-null cursor always adds the outer
			// object, even with zero rows.
			if (drinkCategoryCursor != null) {
				if (drinkCategoryCursor.moveToFirst())
					do {
						// New inner object for each row, so entries do not share fields across
						// iterations.
						JSONObject jCategoryL3 = new JSONObject();
						jCategoryL3.put("drinks_category_id",
								drinkCategoryCursor.getInt(drinkCategoryCursor.getColumnIndex("drinks_category_id")));
						jCategoryL3.put(
								"name",
								drinkCategoryCursor.getString(drinkCategoryCursor
										.getColumnIndex("name")));
						jCategoryL3.put(
								"info",
								drinkCategoryCursor.getString(drinkCategoryCursor
										.getColumnIndex("info")));
						jCategoryL3.put("default_img",
										drinkCategoryCursor.getString(drinkCategoryCursor
														.getColumnIndex("default_img")));
						// entries are keyed by their category id
						jCategoryL2.put("" + drinkCategoryCursor.getInt(drinkCategoryCursor.getColumnIndex("drinks_category_id")), jCategoryL3);
					} while (drinkCategoryCursor.moveToNext());
				// Runs after the loop, so the single array element holds all rows. With zero rows
				// the result is [{}].
				jDrinkCategoryArr.put(jCategoryL2);
			}
		} catch (SQLException e) {
			new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(context, e);
		} catch (IOException e) {
			new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(context, e);
		} finally {
			if (drinkCategoryCursor != null) drinkCategoryCursor.close();
			if (db != null) db.close();
		}
		// Returns an empty array when the database or query fails before the put above.
		return jDrinkCategoryArr;
	}
}
