package com.milario.prilelix.pam.bl;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.milario.prilelix.database.SQLiteDataSource;
import com.milario.prilelix.pam.model.QuickAddDrinksModel;
import com.milario.prilelix.utilities.GoogleAnalyticsTracking;
import com.milario.prilelix.utilities.functions.CurrentStatus;
import com.milario.prilelix.webservice.bl.PlatformSyncBL;
import com.milario.prilelix.webservice.model.PlatformSyncModel;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Each public method opens its own database connection and closes it in finally. No connection is
 * kept between calls.
 */
public class QuickAddDrinksBL {
    /**
     * Used to open the database, to build the sync entries, and to report caught exceptions.
     */
    private final Context context;

    public QuickAddDrinksBL(Context context) {
        this.context = context;
    }

    /**
     * Function to convert the cursor to QuickAddDrinksModel
     *
     * @param cursor cursor object
     * @return QuickAddDrinksModel object
     */
    private QuickAddDrinksModel getQuickAddDrinksModel(Cursor cursor) {

        // The cursor must already be positioned on a row and must include every column read below.
        // getColumnIndex gives -1 for a missing name, so a narrower projection cannot be used
        // here.
        QuickAddDrinksModel quickAddDrinksModel = new QuickAddDrinksModel();

        /**
         * cursor.getColumnIndex returns the column index of the table, getColumnIndex
         */
        quickAddDrinksModel.setArchived(cursor.getInt(cursor.getColumnIndex("archived")));
        quickAddDrinksModel.setDrinks_id(cursor.getInt(cursor.getColumnIndex("drinks_id")));
        quickAddDrinksModel.setQuick_add_drinks_id(cursor.getInt(cursor.getColumnIndex("quick_add_drinks_id")));
        quickAddDrinksModel.setUser_id(cursor.getInt(cursor.getColumnIndex("user_id")));
        quickAddDrinksModel.setUuid(cursor.getString(cursor.getColumnIndex("quick_add_drinks_uuid")));
        // cost is kept as text, while quantity is read as a float. The insert and update methods
        // store both in the same way.
        quickAddDrinksModel.setCost(cursor.getString(cursor.getColumnIndex("cost")));
        quickAddDrinksModel.setName(cursor.getString(cursor.getColumnIndex("name")));
        quickAddDrinksModel.setQuantity_text(cursor.getString(cursor.getColumnIndex("quantity_text")));
        quickAddDrinksModel.setQuantity(cursor.getFloat(cursor.getColumnIndex("quantity")));
        quickAddDrinksModel.setQuantity_unit_id(cursor.getInt(cursor.getColumnIndex("quantity_unit_id")));
        quickAddDrinksModel.setUsualDrink(cursor.getInt(cursor.getColumnIndex("usual_drink")));

        return quickAddDrinksModel;

    }

    /**
     * Function to add the details of quick add drink to quick_add_drinks table
     *
     * @param quickAddDrinksModel object of QuickAddDrinksModel
     * @return QuickAdd Id
     */
    public int addQuickAddDrinkDetails(QuickAddDrinksModel quickAddDrinksModel) {

        // Stays 0 unless both the insert and the read-back by uuid succeed.
        SQLiteDatabase db = null;
        int quickAddId = 0;
        try {

            SQLiteDataSource sqLiteDataSource = new SQLiteDataSource(context);
            db = sqLiteDataSource.openWritableDatabase();

            // content values to add to the db
            ContentValues values = new ContentValues();

            // Fields to be added to the table
            values.put("drinks_id", quickAddDrinksModel.getDrinks_id());
            values.put("cost", quickAddDrinksModel.getCost());
            values.put("name", quickAddDrinksModel.getName());
            values.put("quantity", quickAddDrinksModel.getQuantity());
            values.put("quantity_text", quickAddDrinksModel.getQuantity_text());
            values.put("quantity_unit_id", quickAddDrinksModel.getQuantity_unit_id());
            values.put("user_id", quickAddDrinksModel.getUser_id());
            values.put("quick_add_drinks_uuid", quickAddDrinksModel.getUuid());
            values.put("usual_drink", quickAddDrinksModel.getUsualDrink());

            // add these values to the database
            long addedRowId = db.insert("quick_add_drinks", null, values);

            // add the same fields to the platform sync
            if (addedRowId > 0) {

                // get row id for latest entry
                quickAddId = getQuickAddDrinkRowIDByUuid(quickAddDrinksModel.getUuid());

                // The table name and the 1 and 25 arguments are the same in all three sync records
                // in this class. Keep them matching if any of them changes.
                PlatformSyncModel platformSyncModel = new PlatformSyncModel(
                        "quick_add_drinks",
                        quickAddId,
                        1,
                        new Date(),
                        25,
                        CurrentStatus.generateUuid(context)
                );
                // insert to platform sync
                PlatformSyncBL platformSyncBL = new PlatformSyncBL(context);
                platformSyncBL.insertPlatformSync(platformSyncModel);
            }
        } catch (SQLException | IOException e) {
            // On SQLException or IOException the failure is reported to analytics and the method
            // falls through to its default result. The same pattern is used in every method of
            // this class.
            new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(context, e);
        } finally {
            if (db != null) db.close();
        }

        return quickAddId;
    }

    /**
     * Function to add the details of quick add drink to quick_add_drinks table by sync
     *
     * @param quickAddDrinksModel object of QuickAddDrinksModel
     * @return always 0
     */
    public int addQuickAddDrinkDetailsBySync(QuickAddDrinksModel quickAddDrinksModel) {

        // Never assigned after this, so the method returns 0 whether or not the insert succeeds.
        SQLiteDatabase db = null;
        int quickAddId = 0;
        try {

            SQLiteDataSource sqLiteDataSource = new SQLiteDataSource(context);
            db = sqLiteDataSource.openWritableDatabase();

            // content values to add to the db
            ContentValues values = new ContentValues();

            // Fields to be added to the table
            values.put("drinks_id", quickAddDrinksModel.getDrinks_id());
            values.put("cost", quickAddDrinksModel.getCost());
            values.put("name", quickAddDrinksModel.getName());
            values.put("quantity", quickAddDrinksModel.getQuantity());
            values.put("quantity_text", quickAddDrinksModel.getQuantity_text());
            values.put("quantity_unit_id", quickAddDrinksModel.getQuantity_unit_id());
            values.put("user_id", quickAddDrinksModel.getUser_id());
            values.put("quick_add_drinks_uuid", quickAddDrinksModel.getUuid());
            values.put("archived", quickAddDrinksModel.getArchived());
            values.put("usual_drink", quickAddDrinksModel.getUsualDrink());

            // add these values to the database
            db.insert("quick_add_drinks", null, values);

        } catch (SQLException | IOException e) {
            new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(context, e);
        } finally {
            if (db != null) db.close();
        }

        return quickAddId;
    }

    /*
        ---------- Update Queries --------------
     */

    /**
     * Function to update the details of quick add drink to quick_add_drinks table
     *
     * @param quickAddDrinksModel object of QuickAddDrinksModel
     * @return always 0
     */
    public int updateQuickAddDrinkDetails(QuickAddDrinksModel quickAddDrinksModel) {

        SQLiteDatabase db = null;
        // Never assigned after this, so the method returns 0 regardless of how many rows were
        // updated.
        int updatedValue = 0;

        try {

            SQLiteDataSource sqLiteDataSource = new SQLiteDataSource(context);
            db = sqLiteDataSource.openWritableDatabase();

            // content values to update to the db
            ContentValues values = new ContentValues();

            // Fields to be updated to the table
            values.put("drinks_id", quickAddDrinksModel.getDrinks_id());
            values.put("cost", quickAddDrinksModel.getCost());
            values.put("name", quickAddDrinksModel.getName());
            values.put("quantity", quickAddDrinksModel.getQuantity());
            values.put("quantity_text", quickAddDrinksModel.getQuantity_text());
            values.put("quantity_unit_id", quickAddDrinksModel.getQuantity_unit_id());
            values.put("user_id", quickAddDrinksModel.getUser_id());
            values.put("quick_add_drinks_uuid", quickAddDrinksModel.getUuid());
            values.put("archived", quickAddDrinksModel.getArchived());
            values.put("usual_drink", quickAddDrinksModel.getUsualDrink());

            // update these values to the database
            long addedRowId = db.update(
                    "quick_add_drinks",
                    values,
                    "quick_add_drinks_uuid=?",
                    new String[]{quickAddDrinksModel.getUuid() + ""});

            // add the same fields to the platform sync
            if (addedRowId > 0) {
                // The sync record takes quick_add_drinks_id from the model as passed in, because
                // the update is matched on uuid and the id is not read back. A caller that leaves
                // the id unset gets a sync entry for whatever default the model holds.
                PlatformSyncModel platformSyncModel = new PlatformSyncModel(
                        "quick_add_drinks",
                        quickAddDrinksModel.getQuick_add_drinks_id(),
                        1,
                        new Date(),
                        25,
                        CurrentStatus.generateUuid(context)
                );
                // insert to platform sync
                PlatformSyncBL platformSyncBL = new PlatformSyncBL(context);
                platformSyncBL.insertPlatformSync(platformSyncModel);
            }
        } catch (SQLException | IOException e) {
            new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(context, e);
        } finally {
            if (db != null) db.close();
        }

        return updatedValue;
    }

    /**
     * Function to update the details of quick add drink to quick_add_drinks table by sync
     *
     * @param quickAddDrinksModel object of QuickAddDrinksModel
     * @return always 0
     */
    public int updateQuickAddDrinkDetailsBySync(QuickAddDrinksModel quickAddDrinksModel) {

        SQLiteDatabase db = null;
        int updatedValue = 0;

        try {

            SQLiteDataSource sqLiteDataSource = new SQLiteDataSource(context);
            db = sqLiteDataSource.openWritableDatabase();

            // content values to update to the db
            ContentValues values = new ContentValues();

            // Fields to be updated to the table
            values.put("drinks_id", quickAddDrinksModel.getDrinks_id());
            values.put("cost", quickAddDrinksModel.getCost());
            values.put("name", quickAddDrinksModel.getName());
            values.put("quantity", quickAddDrinksModel.getQuantity());
            values.put("quantity_text", quickAddDrinksModel.getQuantity_text());
            values.put("quantity_unit_id", quickAddDrinksModel.getQuantity_unit_id());
            values.put("user_id", quickAddDrinksModel.getUser_id());
            values.put("quick_add_drinks_uuid", quickAddDrinksModel.getUuid());
            values.put("archived", quickAddDrinksModel.getArchived());
            values.put("usual_drink", quickAddDrinksModel.getUsualDrink());

            // update these values to the database
            db.update(
                    "quick_add_drinks",
                    values,
                    "quick_add_drinks_uuid=?",
                    new String[]{quickAddDrinksModel.getUuid() + ""});

        } catch (SQLException | IOException e) {
            new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(context, e);
        } finally {
            if (db != null) db.close();
        }

        return updatedValue;
    }

    /**
     * Function to set the archived column of the quick add drink to 1
     *
     * @param quickAddUuid Quick add drink uuid
     * @return updated value
     */
    public int archiveQuickAddDrink(String quickAddUuid) {

        int updateValue = 0;

        SQLiteDatabase db = null;
        try {
            SQLiteDataSource sqLiteDataSource = new SQLiteDataSource(context);
            db = sqLiteDataSource.openWritableDatabase();

            ContentValues values = new ContentValues();
            values.put("archived", 1);

            // The return value is the number of rows marked archived. It is 0 when the uuid is
            // unknown or an exception was caught.
            updateValue = db.update("quick_add_drinks", values, "quick_add_drinks_uuid=?", new String[]{quickAddUuid + ""});

            if (updateValue > 0) {

                // The id is read after the update. The row still matches its uuid, because only
                // "archived" was changed.
                int quickAddRowId = getQuickAddDrinkRowIDByUuid(quickAddUuid);
                // add the same fields to the platform sync

                PlatformSyncModel platformSyncModel = new PlatformSyncModel(
                        "quick_add_drinks",
                        quickAddRowId,
                        1,
                        new Date(),
                        25,
                        CurrentStatus.generateUuid(context)
                );
                // insert to platform sync
                PlatformSyncBL platformSyncBL = new PlatformSyncBL(context);
                platformSyncBL.insertPlatformSync(platformSyncModel);
            }

        } catch (SQLException | IOException e) {
            new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(context, e);
        } finally {
            if (db != null) db.close();
        }

        return updateValue;
    }

    /**
     * Function to check whether any quick add drink is archived
     *
     * @return boolean value (true=>archived drinks exist,false=> none)
     */
    public boolean getArchivedList() {

        Cursor cursor = null;
        SQLiteDatabase db = null;
        boolean archived = false;

        try {
            SQLiteDataSource sqLiteDataSource = new SQLiteDataSource(context);
            db = sqLiteDataSource.openReadableDatabase();

            // Only the existence of one archived row matters. The full rows are fetched, but only
            // moveToFirst is checked.
            cursor = db.query(
                    "quick_add_drinks",
                    null,
                    "archived=?",
                    new String[]{"1"},
                    null,
                    null,
                    null
            );

            if (cursor != null) {
                // this will give only one row hence while is not used
                // move the cursor to first row in the result set
                if (cursor.moveToFirst()) {
                    archived = true;
                }

            }
        } catch (SQLException | IOException e) {
            new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(context, e);
        } finally {
            //always release cursor
            if (cursor != null) cursor.close();
            if (db != null) db.close();
        }
        return archived;
    }

    /*
        ---------- Fetching Data --------------
     */

    /**
     * Function to get the UUID from quick add drinks table
     *
     * @param drinks_id  drink id
     * @param quantity drink quantity
     * @return quick add drink uuid
     */
    public String getQuickAddByDrinkAndQuantity(int drinks_id, String quantity) {

        Cursor cursor = null;
        SQLiteDatabase db = null;
        String quickAddDrinkId = null;

        try {
            SQLiteDataSource sqLiteDataSource = new SQLiteDataSource(context);
            db = sqLiteDataSource.openReadableDatabase();

            cursor = db.query(
                    "quick_add_drinks",
                    null,
                    "drinks_id=? and quantity_text =? and archived =?",
                    new String[]{drinks_id + "", quantity, "0"},
                    null,
                    null,
                    null
            );

            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    quickAddDrinkId = cursor.getString(cursor.getColumnIndex("quick_add_drinks_uuid"));
                }
            }
        } catch (SQLException | IOException e) {
            new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(context, e);
        } finally {
            //always release cursor
            if (cursor != null) cursor.close();
            if (db != null) db.close();
        }
        // Returns null when no active row matches the drink and quantity text.
        return quickAddDrinkId;
    }

    /**
     * Function to get the name of quick added drink
     *
     * @param quickAddUuid quick add drink uuid
     * @return name of the quick added drink
     */
    public String getQuickAddDrinkNameByUuid(String quickAddUuid) {

        Cursor cursor = null;
        SQLiteDatabase db = null;
        String quick_add_drinks_name = null;

        try {

            SQLiteDataSource sqLiteDataSource = new SQLiteDataSource(context);
            db = sqLiteDataSource.openReadableDatabase();

            cursor = db.query(
                    "quick_add_drinks",
                    null,
                    "quick_add_drinks_uuid=?",
                    new String[]{quickAddUuid},
                    null,
                    null,
                    null
            );

            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    quick_add_drinks_name = cursor.getString(cursor.getColumnIndex("name"));
                }
            }
        } catch (SQLException | IOException e) {
            new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(context, e);
        } finally {
            //always release cursor
            if (cursor != null) cursor.close();
            if (db != null) db.close();
        }
        return quick_add_drinks_name;
    }

    /**
     * Function to get row id of the drink from quick_add_drinks table
     *
     * @param drinks_id drink id
     * @param quantity drink quantity
     * @return rowId
     */
    public int getQuickAddDrinkRowIDByDrinkAndQuantity(int drinks_id, String quantity) {

        Cursor cursor = null;
        SQLiteDatabase db = null;
        int usualDrinksId = 0;

        try {

            // open the db in read mode
            SQLiteDataSource sqLiteDataSource = new SQLiteDataSource(context);
            db = sqLiteDataSource.openReadableDatabase();

            cursor = db.query(
                    "quick_add_drinks",
                    null,
                    "drinks_id=? and quantity_text =? and archived =?",
                    new String[]{drinks_id + "", quantity, "0"},
                    null,
                    null,
                    null
            );

            // check if cursor is not null
            if (cursor != null) {
                // this will give only one row hence while is not used
                // move the cursor to first row in the result set
                if (cursor.moveToFirst()) {
                    // Returns 0 when no active row matches. Callers cannot tell this apart from a
                    // stored id of 0.
                    usualDrinksId = cursor.getInt(cursor.getColumnIndex("quick_add_drinks_id"));
                }
            }
        } catch (SQLException | IOException e) {
            new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(context, e);
        } finally {
            //always release cursor
            if (cursor != null) cursor.close();
            if (db != null) db.close();
        }
        return usualDrinksId;
    }

    /**
     * Function to get row id of the drink from quick_add_drinks table
     *
     * @param quick_add_drinks_uuid Quick add drink uuid
     * @return rowId
     */
    public int getQuickAddDrinkRowIDByUuid(String quick_add_drinks_uuid) {

        Cursor cursor = null;
        SQLiteDatabase db = null;
        int usualDrinksId = 0;

        try {

            // open the db in read mode
            SQLiteDataSource sqLiteDataSource = new SQLiteDataSource(context);
            db = sqLiteDataSource.openReadableDatabase();

            cursor = db.query(
                    "quick_add_drinks",
                    null,
                    "quick_add_drinks_uuid=?",
                    new String[]{quick_add_drinks_uuid},
                    null,
                    null,
                    null
            );

            // check if cursor is not null
            if (cursor != null) {
                // this will give only one row hence while is not used
                // move the cursor to first row in the result set
                if (cursor.moveToFirst()) {
                    usualDrinksId = cursor.getInt(cursor.getColumnIndex("quick_add_drinks_id"));
                }
            }
        } catch (SQLException | IOException e) {
            new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(context, e);
        } finally {
            //always release cursor
            if (cursor != null) cursor.close();
            if (db != null) db.close();
        }
        return usualDrinksId;
    }

    /**
     * Function to get the quick add drink details
     *
     * @param quickAddDrinksId Quick add drink id
     * @return QuickAddDrinksModel object
     */
    public QuickAddDrinksModel getQuickAddedDrink(int quickAddDrinksId) {

        Cursor cursor = null;
        SQLiteDatabase db = null;
        // When no row has this id, a freshly constructed model is returned rather than null.
        QuickAddDrinksModel quickAddDrinksModel = new QuickAddDrinksModel();

        try {
            SQLiteDataSource sqLiteDataSource = new SQLiteDataSource(context);
            db = sqLiteDataSource.openReadableDatabase();

            cursor = db.query(
                    "quick_add_drinks",
                    null,
                    "quick_add_drinks_id=?",
                    new String[]{quickAddDrinksId + ""},
                    null,
                    null,
                    null
            );

            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    quickAddDrinksModel = getQuickAddDrinksModel(cursor);
                }
            }

        } catch (SQLException | IOException e) {
            new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(context, e);
        } finally {
            //always release cursor
            if (cursor != null) cursor.close();
            if (db != null) db.close();
        }

        return quickAddDrinksModel;
    }

    /**
     * Function to get the list of quick add drinks that are not archived
     *
     * @return list of QuickAddDrinksModel objects
     */
    public List<QuickAddDrinksModel> getQuickAddedDrinkList() {

        Cursor cursor = null;
        SQLiteDatabase db = null;
        List<QuickAddDrinksModel> quickAddDrinksModelList = new ArrayList<>();

        try {
            SQLiteDataSource sqLiteDataSource = new SQLiteDataSource(context);
            db = sqLiteDataSource.openReadableDatabase();

            cursor = db.query(
                    "quick_add_drinks",
                    null,
                    "archived=?",
                    new String[]{"0"},
                    null,
                    null,
                    "quick_add_drinks_id DESC"
            );

            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        quickAddDrinksModelList.add(getQuickAddDrinksModel(cursor));
                    } while (cursor.moveToNext());
                }
            }
        } catch (SQLException | IOException e) {
            new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(context, e);
        } finally {
            //always release cursor
            if (cursor != null) cursor.close();
            if (db != null) db.close();
        }
        return quickAddDrinksModelList;
    }

    /**
     * Function to check if the drink is usual or not
     *
     * @param quick_add_drinks_uuid Quick add drink uuid
     * @return usual drink value
     */
    public int getUsualByUuid(String quick_add_drinks_uuid) {

        Cursor cursor = null;
        SQLiteDatabase db = null;
        int usualDrink = 0;

        try {

            // open the db in read mode
            SQLiteDataSource sqLiteDataSource = new SQLiteDataSource(context);
            db = sqLiteDataSource.openReadableDatabase();

            cursor = db.query(
                    "quick_add_drinks",
                    new String[]{"usual_drink"},
                    "quick_add_drinks_uuid=?",
                    new String[]{quick_add_drinks_uuid},
                    null,
                    null,
                    null);

            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    usualDrink = cursor.getInt(cursor.getColumnIndex("usual_drink"));
                }
            }
        } catch (SQLException | IOException e) {
            new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(context, e);
        } finally {
            //always release cursor
            if (cursor != null) cursor.close();
            if (db != null) db.close();
        }

        // 0 is returned both when the uuid is not found and when the stored value is 0.
        return usualDrink;
    }
}
