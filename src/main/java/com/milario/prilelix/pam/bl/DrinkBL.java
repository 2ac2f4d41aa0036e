/*
 * Reads and writes rows of the local SQLite "drinks" table, turning cursor rows into DrinkModel
 * objects through getDrinkModel. Each query or write method opens its own database through
 * SQLiteDataSource, runs one statement and closes the cursor and database in its finally block, so
 * no connection is shared between calls and the methods can be called in any order. Exceptions a
 * method catches are passed to GoogleAnalyticsTracking, and the method then returns its default:
 * an empty or partly filled list, 0, null or false. The two addNewDrinkWith methods and the
 * favourite and preferred updates also queue a PlatformSyncModel entry through PlatformSyncBL when
 * a row was written. The FromServer methods write rows without such an entry. getDrinksToSync
 * exports rows as a JSONArray.
 */
package com.milario.prilelix.pam.bl;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.milario.prilelix.database.SQLiteDataSource;
import com.milario.prilelix.pam.model.DrinkModel;
import com.milario.prilelix.utilities.GoogleAnalyticsTracking;
import com.milario.prilelix.utilities.functions.CurrentStatus;
import com.milario.prilelix.utilities.functions.MeSession;
import com.milario.prilelix.webservice.bl.PlatformSyncBL;
import com.milario.prilelix.webservice.model.PlatformSyncModel;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DrinkBL {

	/**
	 * Used to open the database, build PlatformSyncBL and generate UUIDs in every method except
	 * the four that take their own Context argument; those four use the argument instead.
	 */
	private final Context context;

	public DrinkBL(Context context){
        this.context = context;
    }

    /**
     * Returns the drinks of one category limited to ids up to 20 plus the single id 94764, in
     * whatever order SQLite yields, since there is no ORDER BY. Uses the passed Context rather
     * than the field. The result is empty when nothing matches or the database cannot be opened.
     */
    public List<DrinkModel> getDrinkListByCategory(int drinks_category_id, Context con){

        List<DrinkModel> drinkModels = new ArrayList<>();

        SQLiteDatabase db = null;
        Cursor cursor = null;

        try {

            db = new SQLiteDataSource(con).openWritableDatabase();

            // The parentheses keep the category test applied to both id terms. Without them AND
            // binds tighter than OR, and row 94764 would be returned for every category. Example:
            // category 3 yields rows with category 3 and id 1 to 20, plus row 94764 only if its
            // category is 3.
            String queryString = "select * from drinks where drinks_category_id =? and ( drinks_id <= 20 or drinks_id = 94764 )";

            // The int is bound as a string built by concatenation, so 3 is passed as "3".
            cursor = db.rawQuery(queryString,
                    new String[]{ ""+drinks_category_id});


            // moveToFirst is false for an empty result, which skips the do/while so it never reads
            // from a cursor positioned before the first row.
            if (cursor != null && cursor.moveToFirst()){
                do{
                    DrinkModel drinkModel = getDrinkModel(cursor);
                    drinkModels.add(drinkModel);

                }while (cursor.moveToNext());
            }

        }catch (SQLException e){
            // The error is only reported. If the failure happens while iterating, the caller still
            // gets the rows added before it.
            new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(con, e);
        }catch (IOException e){
            new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(con, e);
        }
        finally {
            // The cursor is closed before the database that produced it, and both null checks
            // cover a failure in openWritableDatabase or rawQuery.
            if (cursor != null) {
                cursor.close();
            }
            if (db != null){
                db.close();
            }
        }
        return  drinkModels;
    }

    /**
     * Counts the same row set that getDrinkListByCategory returns, using an identical WHERE
     * clause, so the two stay in step for a given category. Returns 0 when nothing matches or an
     * exception is caught.
     */
    public int getDrinkCountForCategory(int drinks_category_id){

        SQLiteDatabase db = null;
        Cursor cursor = null;
        int lastId = 0;

        try {

            db = new SQLiteDataSource(context).openWritableDatabase();

            // count(drinks_category_id) skips NULLs, but every counted row already equals the
            // bound id, so this is the number of matching rows.
            String queryString = "select count(drinks_category_id) from drinks where drinks_category_id =? and (drinks_id <= 20 or drinks_id = 94764 )";

            cursor = db.rawQuery(queryString,
                    new String[]{ ""+drinks_category_id});


            if (cursor != null && cursor.moveToFirst()){
                // An aggregate query returns exactly one row with one column, so index 0 holds the
                // count.
                lastId = cursor.getInt(0);
            }

        }catch (SQLException e){
            new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(context, e);
        }catch (IOException e){
            new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(context, e);
        }
        finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null){
                db.close();
            }
        }

        return lastId;
    }

    /**
     * Returns every row whose favourite column is 1, sorted by category ascending. Rows in the
     * same category have no defined order.
     */
    public List<DrinkModel> getFavouriteDrinkList(){

        List<DrinkModel> drinkModels = new ArrayList<>();

        SQLiteDatabase db = null;
        Cursor cursor = null;

        try {

            db = new SQLiteDataSource(context).openWritableDatabase();

            String mSelection = "favourite=?";
            String[] mSelectionArgs = { "1" };
            String orderByColumn = "drinks_category_id ASC";

            // The null column list selects all columns, which getDrinkModel needs because it looks
            // columns up by name.
            cursor = db.query("drinks", null, mSelection, mSelectionArgs, null, null, orderByColumn);

            if (cursor != null && cursor.moveToFirst()){
                do{
                    DrinkModel drinkModel = getDrinkModel(cursor);
                    drinkModels.add(drinkModel);

                }while (cursor.moveToNext());
            }

        }catch (SQLException e){
            new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(context, e);
        }catch (IOException e){
            new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(context, e);
        }
        finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null){
                db.close();
            }
        }

        return  drinkModels;
    }

    /**
     * Returns the whole table sorted by category, without any id restriction. Order within a
     * category is not defined.
     */
    public List<DrinkModel> getAllDrinks(){

        List<DrinkModel> drinkModels = new ArrayList<>();

        SQLiteDatabase db = null;
        Cursor cursor = null;

        try {

            db = new SQLiteDataSource(context).openWritableDatabase();

            String orderByColumn = "drinks_category_id ASC";

            cursor = db.query("drinks", null, null, null, null, null, orderByColumn);

            if (cursor != null && cursor.moveToFirst()){
                do{
                    DrinkModel drinkModel = getDrinkModel(cursor);
                    drinkModels.add(drinkModel);

                }while (cursor.moveToNext());
            }

        }catch (SQLException e){
            new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(context, e);
        }catch (IOException e){
            new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(context, e);
        }
        finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null){
                db.close();
            }
        }

        return  drinkModels;
    }

    /**
     * Returns every row with is_preferred equal to 1, sorted by category ascending.
     */
    public List<DrinkModel> getPreferredDrinkList(){

        List<DrinkModel> drinkModels = new ArrayList<>();

        SQLiteDatabase db = null;
        Cursor cursor = null;

        try {

            db = new SQLiteDataSource(context).openWritableDatabase();

            String mSelection = "is_preferred=?";
            String[] mSelectionArgs = { "1" };
            String orderByColumn = "drinks_category_id ASC";

            cursor = db.query("drinks", null, mSelection, mSelectionArgs, null, null, orderByColumn);

            if (cursor != null && cursor.moveToFirst()){
                do{
                    DrinkModel drinkModel = getDrinkModel(cursor);
                    drinkModels.add(drinkModel);

                }while (cursor.moveToNext());
            }

        }catch (SQLException e){
            new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(context, e);
        }catch (IOException e){
            new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(context, e);
        }
        finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null){
                db.close();
            }
        }

        return  drinkModels;
    }

    /**
     * Returns the rows with ids up to 21 inclusive, plus row 94764, with no category filter or
     * ordering. The bound here is 21, so id 21 is included, while getDefaultDrinkList and the
     * category queries stop at 20.
     */
    public List<DrinkModel> getDefaultDrinks(){

        List<DrinkModel> drinkModels = new ArrayList<>();

        SQLiteDatabase db = null;
        Cursor cursor = null;

        try {

            db = new SQLiteDataSource(context).openWritableDatabase();

            String mSelection = "drinks_id<=? or drinks_id =? ";
            // Both values are bound as strings in placeholder order: "21" for the first ? and
            // "94764" for the second.
            String[] mSelectionArgs = { "21", "94764" };

            cursor = db.query("drinks", null, mSelection, mSelectionArgs, null, null, null);

            if (cursor != null && cursor.moveToFirst()){
                do{
                    DrinkModel drinkModel = getDrinkModel(cursor);
                    drinkModels.add(drinkModel);

                }while (cursor.moveToNext());
            }

        }catch (SQLException e){
            new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(context, e);
        }catch (IOException e){
            new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(context, e);
        }
        finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null){
                db.close();
            }
        }

        return  drinkModels;
    }

    /**
     * Returns every drink in the category regardless of id, unlike getDrinkListByCategory.
     * Ordering by the filtered column itself leaves rows effectively unordered.
     */
    public List<DrinkModel> getDrinksBasedOnCategory(int drinks_category_id){

        List<DrinkModel> drinkModels = new ArrayList<>();

        SQLiteDatabase db = null;
        Cursor cursor = null;

        try {

            db = new SQLiteDataSource(context).openWritableDatabase();

            String mSelection = "drinks_category_id=?";
            String[] mSelectionArgs = { ""+drinks_category_id };
            String orderByColumn = "drinks_category_id ASC";

            cursor = db.query("drinks", null, mSelection, mSelectionArgs, null, null, orderByColumn);

            if (cursor != null && cursor.moveToFirst()){
                do{
                    DrinkModel drinkModel = getDrinkModel(cursor);
                    drinkModels.add(drinkModel);

                }while (cursor.moveToNext());
            }

        }catch (SQLException e){
            new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(context, e);
        }catch (IOException e){
            new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(context, e);
        }
        finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null){
                db.close();
            }
        }

        return  drinkModels;
    }

	/**
	 * Inserts a drink with both its favourite and preferred flags and queues a sync entry for it.
	 * Returns the new row id, -1 if SQLite rejected the insert, or 0 if the database could not be
	 * opened.
	 */
	public long addNewDrinkWithPreferred(DrinkModel obj) {
        SQLiteDatabase db = null;
        long row = 0;
        try {
            db = new SQLiteDataSource(context).openWritableDatabase();

            ContentValues map = new ContentValues();

            map.put("drinks_category_id", obj.getD_dc_id());
            map.put("drinks_id", obj.getD_id());
            // MeSession.currentUserModel must be set here. A null value raises a
            // NullPointerException that is not caught, although finally still closes the database.
            map.put("user_id", MeSession.currentUserModel.getU_id());
            map.put("name", obj.getD_name());
            map.put("alcohol_content", obj.getD_alcohol_content());
            map.put("unit_id", obj.getD_acunit_id());
            map.put("favourite", obj.getD_favourite());
            map.put("is_preferred", obj.getIs_preferred());
            // image and image_info are written together and only when image is non-null. Otherwise
            // both columns get the table's default on insert.
            if(obj.getD_image() != null) {
                map.put("image", obj.getD_image());
                map.put("image_info", obj.getD_image_info());
            }

            // SQLiteDatabase.insert reports constraint or SQL errors by returning -1 instead of
            // throwing. That is why only IOException is caught.
            row = db.insert("drinks", null, map);

            // The check excludes both -1 and the 0 left by a failed open, so only stored rows are
            // queued. The entry is keyed by obj's drink id, not by the returned row id.
            if (row > 0) {

                // Insert entries pass 1 where the update methods in this class pass 2. The other
                // arguments match, and each entry gets a fresh UUID from CurrentStatus.
                PlatformSyncModel logObj = new PlatformSyncModel("drinks", obj.getD_id(),
                        1, new Date(),
                        11,
                        CurrentStatus.generateUuid(context));
                PlatformSyncBL bl = new PlatformSyncBL(this.context);
                bl.insertPlatformSync(logObj);

            }
        } catch (IOException e) {
            new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(context, e);
        } finally {
            if (db != null) db.close();
        }


		return row;

	}

    /**
     * Same as addNewDrinkWithPreferred except that is_preferred is never written, so the new row
     * takes the column's table default. Returns the row id, -1 on a rejected insert, or 0 if the
     * database could not be opened.
     */
    public long addNewDrinkWithFavourites(DrinkModel obj) {
        SQLiteDatabase db = null;
        long row = 0;
        try {
            db = new SQLiteDataSource(context).openWritableDatabase();

            ContentValues map = new ContentValues();

            map.put("drinks_id", obj.getD_id());
            map.put("drinks_category_id", obj.getD_dc_id());
            map.put("user_id", MeSession.currentUserModel.getU_id());
            map.put("name", obj.getD_name());
            map.put("alcohol_content", obj.getD_alcohol_content());
            map.put("unit_id", obj.getD_acunit_id());
            map.put("favourite", obj.getD_favourite());
            if(obj.getD_image() != null){
                map.put("image", obj.getD_image());
                map.put("image_info", obj.getD_image_info());
            }

            row = db.insert("drinks", null, map);

            if (row > 0) {

                PlatformSyncModel logObj = new PlatformSyncModel("drinks", obj.getD_id(),
                        1, new Date(),
                        11,
                        CurrentStatus.generateUuid(context));
                PlatformSyncBL bl = new PlatformSyncBL(this.context);
                bl.insertPlatformSync(logObj);

            }
        } catch (IOException e) {
            new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(context, e);
        } finally {
            if (db != null) db.close();
        }
        return row;
    }

	/**
	 * Stores a drink received from the server and queues no PlatformSync entry. Returns a boxed
	 * Long: the row id, -1 on a rejected insert, or null if the database could not be opened, so
	 * callers must null-check before unboxing.
	 */
	public Long addNewDrinkFromServer(DrinkModel obj) {

        SQLiteDatabase db = null;
        Long row = null;

        try {
            db = new SQLiteDataSource(context).openWritableDatabase();

            ContentValues map = new ContentValues();

            map.put("drinks_id", obj.getD_id());
            map.put("drinks_category_id", obj.getD_dc_id());
            // Without a current user, user_id is left out of the insert, so the row gets the
            // column default instead of failing.
            if (MeSession.currentUserModel != null)
            map.put("user_id", MeSession.currentUserModel.getU_id());
            map.put("name", obj.getD_name());
            map.put("alcohol_content", obj.getD_alcohol_content());
            map.put("unit_id", obj.getD_acunit_id());
            if(obj.getD_image() != null) {
                map.put("image", obj.getD_image());
                map.put("image_info", obj.getD_image_info());
            }
            map.put("favourite", obj.getD_favourite());
            map.put("is_preferred", obj.getIs_preferred());

            row = db.insert("drinks", null, map);
        } catch (IOException e) {
            new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(context, e);
        }finally {
            if (db != null) db.close();
        }
		return row;

	}

    /**
     * Overwrites the row whose drinks_id matches obj with the server's values, including both
     * flags, and queues no sync entry. Returns the number of rows changed, which is 0 when the id
     * is unknown, or null if the database could not be opened. Unlike addNewDrinkFromServer, it
     * requires a non-null current user.
     */
    public Long updateDrinkFromServer(DrinkModel obj) {

        SQLiteDatabase db = null;
        Long count = null;

        try {
            db = new SQLiteDataSource(context).openWritableDatabase();

            ContentValues map = new ContentValues();

            map.put("drinks_id", obj.getD_id());
            map.put("drinks_category_id", obj.getD_dc_id());
            map.put("user_id", MeSession.currentUserModel.getU_id());
            map.put("name", obj.getD_name());
            map.put("alcohol_content", obj.getD_alcohol_content());
            map.put("unit_id", obj.getD_acunit_id());
            // When the server sends no image, the image columns are left out of the update, so the
            // stored image and image_info are kept.
            if(obj.getD_image() != null) {
                map.put("image", obj.getD_image());
                map.put("image_info", obj.getD_image_info());
            }
            map.put("favourite", obj.getD_favourite());
            map.put("is_preferred", obj.getIs_preferred());

            String drinkIdToUpdate =obj.getD_id()+"";
            String selection = "drinks_id=?";
            String[] selectionArgs = {drinkIdToUpdate};

            // update returns an int, which is widened and boxed into the Long result.
            count = (long) db.update(
                    "drinks",
                    map,
                    selection,
                    selectionArgs);
        } catch (IOException e) {
            new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(context, e);
        }finally {
            if (db != null) db.close();
        }
        return count;

    }

	/**
	 * Changes only the favourite and is_preferred columns of the row with obj's id, leaving all
	 * other columns as they are. It then queues a sync entry. Returns the number of rows updated,
	 * or 0 on an unknown id or a caught error.
	 */
	public int updatePreferredDrink(DrinkModel obj) {
        SQLiteDatabase db = null;
        int count = 0;
        try {
            db = new SQLiteDataSource(context).openWritableDatabase();

            ContentValues map = new ContentValues();

            map.put("favourite", obj.getD_favourite());
            map.put("is_preferred", obj.getIs_preferred());

            String objIdToUpdate = obj.getD_id()+"";
            String selection = "drinks_id=?";
            String[] selectionArgs = {objIdToUpdate};

            count = db.update(
                    "drinks",
                    map,
                    selection,
                    selectionArgs);

            // An unknown drink id updates nothing and therefore queues nothing. This keeps the
            // sync log limited to rows that exist.
            if (count > 0) {

                PlatformSyncModel logObj = new PlatformSyncModel("drinks", obj.getD_id(),
                        2, new Date(),
                        11,
                        CurrentStatus.generateUuid(context));
                PlatformSyncBL bl = new PlatformSyncBL(this.context);
                bl.insertPlatformSync(logObj);

            }
        } catch (SQLException | IOException e) {
            new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(context, e);
        } finally {
            if (db != null) db.close();
        }
		return count;
	}

	/**
	 * Like updatePreferredDrink but writes only the favourite column, so is_preferred is never
	 * touched. A sync entry of the same kind is queued when a row changed.
	 */
	public int updateFavoriteDrink(DrinkModel obj) {
        SQLiteDatabase db = null;
        int count = 0;
        try {
            db = new SQLiteDataSource(context).openWritableDatabase();

            ContentValues map = new ContentValues();

            map.put("favourite", obj.getD_favourite());

            String objIdToUpdate = obj.getD_id()+"";
            String selection = "drinks_id=?";
            String[] selectionArgs = {objIdToUpdate};

            count = db.update(
                    "drinks",
                    map,
                    selection,
                    selectionArgs);

            if (count > 0) {

                PlatformSyncModel logObj = new PlatformSyncModel("drinks", obj.getD_id(),
                        2, new Date(),
                        11,
                        CurrentStatus.generateUuid(context));
                PlatformSyncBL bl = new PlatformSyncBL(this.context);
                bl.insertPlatformSync(logObj);

            }
        } catch (SQLException | IOException e) {
            new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(context, e);
        } finally {
            if (db != null) db.close();
        }
		return count;
	}

    /**
     * Returns the first row with the given drinks_id, or null when there is none or an exception
     * was caught.
     */
    public DrinkModel getDrinkById(int id){

        DrinkModel drinkModel = null;

        SQLiteDatabase db = null;
        Cursor c = null;

        try {

            db = new SQLiteDataSource(context).openWritableDatabase();

            c = db.query(
                    "drinks",   // The table to query
                    null,                  // The array of columns to return (pass null to get all)
                    "drinks_id=?",     // The WHERE clause
                    new String[]{""+id},
                    null,                  // don't group the rows
                    null,                  // don't filter by row groups
                    null              // sort order
            );

            if (c != null && c.moveToFirst()){
                drinkModel = getDrinkModel(c);
            }

        }catch (SQLException e){
            new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(context, e);
        }catch (IOException e){
            new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(context, e);
        }
        finally {
            if (c != null) {
                c.close();
            }
            if (db != null){
                db.close();
            }
        }

        return  drinkModel;
    }

    /**
     * Despite taking a category id, this matches on category and alcohol content together and
     * returns only the first matching row, or null. The float is bound as its Java string form, so
     * 4.5f is passed as "4.5".
     */
    public DrinkModel getDrinkByIdAndAlcoholContent(int drinks_category_id, float alcohol_content){

        DrinkModel drinkModel = null;

        SQLiteDatabase db = null;
        Cursor c = null;

        try {

            db = new SQLiteDataSource(context).openWritableDatabase();

            c = db.query(
                    "drinks",   // The table to query
                    null,                  // The array of columns to return (pass null to get all)
                    "drinks_category_id=? and alcohol_content =?",     // The WHERE clause
                    new String[]{""+drinks_category_id, ""+alcohol_content},
                    null,                  // don't group the rows
                    null,                  // don't filter by row groups
                    null              // sort order
            );

            if (c != null && c.moveToFirst()){
                drinkModel = getDrinkModel(c);
            }

        }catch (SQLException e){
            new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(context, e);
        }catch (IOException e){
            new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(context, e);
        }
        finally {
            if (c != null) {
                c.close();
            }
            if (db != null){
                db.close();
            }
        }

        return  drinkModel;
    }

    /**
     * Builds a model from the cursor's current row without moving the cursor. Every one of the ten
     * named columns must be in the cursor's projection, which is why the callers select all
     * columns. It reads neither user_id, info nor barcode.
     */
    public DrinkModel getDrinkModel(Cursor c) {
        return new DrinkModel(
                c.getInt(c.getColumnIndex("drinks_id")),
                c.getInt(c.getColumnIndex("drinks_category_id")),
                c.getString(c.getColumnIndex("name")),
                c.getFloat(c.getColumnIndex("alcohol_content")),
                c.getInt(c.getColumnIndex("unit_id")),
                c.getString(c.getColumnIndex("image")),
                c.getString(c.getColumnIndex("image_info")),
                c.getInt(c.getColumnIndex("favourite")),
                c.getInt(c.getColumnIndex("is_preferred")),
                c.getInt(c.getColumnIndex("filter_search"))
                );

    }

    /**
     * Exports rows with drinks_id at or above fromid as JSON objects, sorted by category. A
     * JSONException thrown while building propagates to the caller, but finally still closes the
     * cursor and database. After a caught database error the array holds the rows built so far.
     */
    public JSONArray getDrinksToSync(int fromid) throws JSONException {

        JSONArray ret = new JSONArray();

        SQLiteDatabase db = null;
        Cursor c = null;

        try {

            db = new SQLiteDataSource(context).openWritableDatabase();

            // fromid is concatenated into the clause inside quotes rather than bound, so 500
            // produces drinks_id >= '500'.
            String mSelection = "drinks_id >= '"+fromid+"'";

            String orderByColumn = "drinks_category_id ASC";

            c = db.query("drinks", null, mSelection, null, null, null, orderByColumn);

            if (c != null && c.moveToFirst()){
                do {

                    JSONObject aDrink = new JSONObject();
                    // Keys repeat the column names. JSONObject.put with a null String value
                    // removes the key, so NULL columns such as a missing image are absent from the
                    // object instead of set to null.
                    aDrink.put("drinks_id", c.getInt(c.getColumnIndex("drinks_id")));
                    aDrink.put("drinks_category_id", c.getInt(c.getColumnIndex("drinks_category_id")));
                    aDrink.put("user_id", c.getInt(c.getColumnIndex("user_id")));
                    aDrink.put("name", c.getString(c.getColumnIndex("name")));
                    // The float is widened to double, so 4.5f exports as 4.5 but 0.1f exports as
                    // 0.10000000149011612. A NaN or infinite value would make put throw
                    // JSONException.
                    aDrink.put("alcohol_content", c.getFloat(c.getColumnIndex("alcohol_content")));
                    aDrink.put("unit_id", c.getInt(c.getColumnIndex("unit_id")));
                    aDrink.put("image", c.getString(c.getColumnIndex("image")));
                    aDrink.put("info", c.getString(c.getColumnIndex("info")));
                    aDrink.put("barcode", c.getString(c.getColumnIndex("barcode")));
                    aDrink.put("image_info", c.getString(c.getColumnIndex("image_info")));
                    aDrink.put("img_rec_id", c.getString(c.getColumnIndex("img_rec_id")));

                    ret.put(aDrink);

                }while (c.moveToNext());
            }

        }catch (SQLException e){
            new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(context, e);
        }catch (IOException e){
            new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(context, e);
        }
        finally {
            if (c != null) {
                c.close();
            }
            if (db != null){
                db.close();
            }
        }
        return  ret;
    }

    /**
     * Returns every row marked filter_search 1 whose name equals drinkname exactly; SQLite treats
     * == the same as =. String.valueOf turns a null name into the text "null", so a null argument
     * searches for that literal name instead of throwing.
     */
    public List<DrinkModel> getAlcoholContent(Context con, String drinkname){

        List<DrinkModel> drinkModels = new ArrayList<>();

        SQLiteDatabase db = null;
        Cursor cursor = null;

        try {

            db = new SQLiteDataSource(con).openWritableDatabase();

            String queryString = "select * from drinks where filter_search == 1 and name = ?";

            cursor = db.rawQuery(queryString,
                    new String[]{ String.valueOf(drinkname) });


            if (cursor != null && cursor.moveToFirst()){
                do{
                    DrinkModel drinkModel = getDrinkModel(cursor);
                    drinkModels.add(drinkModel);

                }while (cursor.moveToNext());
            }

        }catch (SQLException e){
            new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(con, e);
        }catch (IOException e){
            new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(con, e);
        }
        finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null){
                db.close();
            }
        }

        return  drinkModels;
    }

    /**
     * Returns rows with ids up to 20 plus row 94764 across all categories, in unspecified order.
     * It opens the database with the passed Context.
     */
    public List<DrinkModel> getDefaultDrinkList(Context con){

        List<DrinkModel> drinkModels = new ArrayList<>();

        SQLiteDatabase db = null;
        Cursor cursor = null;

        try {

            db = new SQLiteDataSource(con).openWritableDatabase();

            String queryString = "select * from drinks where drinks_id <= 20 or drinks_id = 94764 ";


            cursor = db.rawQuery(queryString,
                    null);


            if (cursor != null && cursor.moveToFirst()){
                do{
                    DrinkModel drinkModel = getDrinkModel(cursor);
                    drinkModels.add(drinkModel);

                }while (cursor.moveToNext());
            }

        }catch (SQLException e){
            new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(con, e);
        }catch (IOException e){
            new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(con, e);
        }
        finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null){
                db.close();
            }
        }

        return  drinkModels;
    }

    /**
     * Returns one row per distinct name among rows with filter_search 1, ordered by drinks_order.
     * With SELECT * and GROUP BY, SQLite fills the other columns from one row of each group, so
     * variants sharing a name collapse into one entry. getAlcoholContent returns the full set for
     * a chosen name.
     */
    public List<DrinkModel> getEasyDrinkList(Context con) {

        List<DrinkModel> drinkModels = new ArrayList<>();

        SQLiteDatabase db = null;
        Cursor cursor = null;

        try {

            db = new SQLiteDataSource(con).openWritableDatabase();

            String queryString = "select * from drinks where filter_search == 1 group by name order by drinks_order";


            cursor = db.rawQuery(queryString,
                    null);


            if (cursor != null && cursor.moveToFirst()){
                do{
                    DrinkModel drinkModel = getDrinkModel(cursor);
                    drinkModels.add(drinkModel);

                }while (cursor.moveToNext());
            }

        }catch (SQLException e){
            new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(con, e);
        }catch (IOException e){
            new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(con, e);
        }
        finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null){
                db.close();
            }
        }

        return  drinkModels;
    }

    public List<DrinkModel> getDrinksByName(String mDrinkName) {
        List<DrinkModel> drinkModels = new ArrayList<>();

        SQLiteDatabase db = null;
        Cursor cursor = null;

        try {

            db = new SQLiteDataSource(context).openWritableDatabase();

            // AND binds tighter than OR, so this reads as (name contains the text and id up to 20)
            // or id is 94764 or (name contains the text and favourite is 1). Row 94764 therefore
            // matches any search text. Example: searching "ale" returns default drinks containing
            // "ale", row 94764, and favourites containing "ale", each at most once. SQLite's LIKE
            // ignores ASCII case.
            String queryString = "select * from drinks where name LIKE '%' || ? || '%' and drinks_id <= 20 or "
                    + "drinks_id = 94764 or name LIKE '%' || ? || '%' and favourite = 1";

            // String.valueOf maps null to "null". The same text fills both placeholders.
            String drinkName = String.valueOf(mDrinkName);
            cursor = db.rawQuery(queryString,
                    new String[]{ drinkName, drinkName });


            if (cursor != null && cursor.moveToFirst()){
                do{
                    DrinkModel drinkModel = getDrinkModel(cursor);
                    drinkModels.add(drinkModel);

                }while (cursor.moveToNext());
            }

        }catch (SQLException e){
            new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(context, e);
        }catch (IOException e){
            new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(context, e);
        }
        finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null){
                db.close();
            }
        }

        return  drinkModels;
    }

    /**
     * Reports whether the row's filter_search value is nonzero. Returns false when the id has no
     * row or an exception is caught. Only that one column is fetched, so the value is read
     * directly instead of through getDrinkModel.
     */
    public boolean getFilterSearchByID(int drinks_id) {

        SQLiteDatabase db = null;
        Cursor cursor = null;
        boolean isSavedEasyList = false;
        try {

            db = new SQLiteDataSource(context).openWritableDatabase();

            cursor = db.query(
                    "drinks",   // The table to query
                    new String[]{"filter_search"},             // The array of columns to return (pass null to get all)
                    "drinks_id=?",     // The WHERE clause
                    new String[]{""+drinks_id},                  // The values for the WHERE clause
                    null,                  // don't group the rows
                    null,                  // don't filter by row groups
                    null                   // The sort order
            );

            if (cursor != null && cursor.moveToFirst()) {

                int iSavedEasyList = cursor.getInt(cursor.getColumnIndex("filter_search"));
                // Any nonzero value counts as set, so 1 and 2 both give true and only 0 gives
                // false.
                if (iSavedEasyList != 0) {
                    isSavedEasyList = true;
                }
            }
        } catch (SQLException e) {
            new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(context, e);
        }  catch (IOException e){
            new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(context, e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null){
                db.close();
            }
        }

        return isSavedEasyList;
    }
}
