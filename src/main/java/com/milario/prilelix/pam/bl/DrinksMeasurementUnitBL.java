/*
 * Answers lookups on drink measurement units. It finds a country and drink category's default unit
 * id, a unit row or just its default_values text, the measurement grouping for a category, all
 * units in a grouping, and the unit in a grouping that matches a standard drink volume; it also
 * reads a user's terms_and_conditions column. The int returned by getDefaultMetrics fits the
 * parameter of getDrinkMeasurementUnit and getDrinkQuantity, and the grouping returned by
 * getMeasurementGroupByID fits getMeasurementUnitByID and getUserDafaultDrinkVal. Every method
 * opens its own connection through SQLiteDataSource, reads only the rows it needs, and closes
 * cursor and connection in finally. On a caught SQLException or IOException the failure goes to
 * GoogleAnalyticsTracking and the method returns 0, null or the list built so far.
 */
package com.milario.prilelix.pam.bl;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.milario.prilelix.database.SQLiteDataSource;
import com.milario.prilelix.pam.model.DrinkMeasurementUnitModel;
import com.milario.prilelix.utilities.GoogleAnalyticsTracking;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class DrinksMeasurementUnitBL {

    /**
     * Used to build a SQLiteDataSource on each call and to report caught exceptions to analytics.
     */
    private final Context context;

    public DrinksMeasurementUnitBL(Context context) {
        this.context = context;
    }

    /**
     * Builds a model from the current row's five columns: the two ids read as int, default_values,
     * type and unit_id read as strings, and original_values read as double. It does not move or
     * close the cursor, so getDrinkMeasurementUnit and getMeasurementUnitByID position it before
     * each call.
     */
    public DrinkMeasurementUnitModel cursorTodrinkMeasurementUnitModel(Cursor drinkMeasurementUnitCursor) {
        return new DrinkMeasurementUnitModel(drinkMeasurementUnitCursor.getInt(drinkMeasurementUnitCursor.getColumnIndex("drink_measurements_unit_id")), drinkMeasurementUnitCursor.getString(drinkMeasurementUnitCursor.getColumnIndex("default_values")), drinkMeasurementUnitCursor.getString(drinkMeasurementUnitCursor.getColumnIndex("type")), drinkMeasurementUnitCursor.getDouble(drinkMeasurementUnitCursor.getColumnIndex("original_values")), drinkMeasurementUnitCursor.getString(drinkMeasurementUnitCursor.getColumnIndex("unit_id")));
    }

    /**
     * Returns drink_measurements_unit_id from the first country_default_metrics row that matches
     * both ids. It returns 0 when no row matches or the query fails, so that result cannot be told
     * apart from a stored id of 0.
     */
    public int getDefaultMetrics(int country_Id, int drinkCategoryID) {
        SQLiteDataSource database = new SQLiteDataSource(context);
        Cursor country_default_metrics_cursor = null;
        SQLiteDatabase db = null;
        int drinks_measurement_unit_id = 0;

        try {
            db = database.openWritableDatabase();
            // Selection arguments must be strings, so each int is concatenated with "". For
            // example, country 44 and category 1 bind as "44" and "1". If several rows match, only
            // the first is read.
            country_default_metrics_cursor = db.query("country_default_metrics", null, "country_id =? AND drinks_category_id =? ", new String[]{"" + country_Id, "" + drinkCategoryID}, null, null, null);
            if (country_default_metrics_cursor != null && country_default_metrics_cursor.moveToFirst()) {
                drinks_measurement_unit_id = country_default_metrics_cursor.getInt(country_default_metrics_cursor.getColumnIndex("drink_measurements_unit_id"));
            }

        } catch (SQLException exception) {
            new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(context, exception);

        } catch (IOException exception) {
            new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(context, exception);
        } finally {
            if (country_default_metrics_cursor != null) {
                country_default_metrics_cursor.close();
            }
            if (db != null) {
                db.close();
            }
        }
        return drinks_measurement_unit_id;
    }

    /**
     * Returns the unit whose id matches, or null when there is no such row or the open or query
     * fails; callers must check for null.
     */
    public DrinkMeasurementUnitModel getDrinkMeasurementUnit(int drinks_measurement_unit_id) {
        DrinkMeasurementUnitModel drinkMeasurementUnit = null;
        SQLiteDataSource database = new SQLiteDataSource(context);
        Cursor drinkMeasurementUnitCursor = null;
        SQLiteDatabase db = null;
        try {
            db = database.openWritableDatabase();
            drinkMeasurementUnitCursor = db.query("drink_measurements_unit", null, "drink_measurements_unit_id =? ", new String[]{"" + drinks_measurement_unit_id}, null, null, null);
            if (drinkMeasurementUnitCursor != null && drinkMeasurementUnitCursor.moveToFirst()) {
                drinkMeasurementUnit = cursorTodrinkMeasurementUnitModel(drinkMeasurementUnitCursor);
            }
        } catch (SQLException exception) {
            new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(context, exception);

        } catch (IOException exception) {
            new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(context, exception);
        } finally {
            if (drinkMeasurementUnitCursor != null) {
                drinkMeasurementUnitCursor.close();
            }
            if (db != null) {
                db.close();
            }
        }
        return drinkMeasurementUnit;
    }

    /**
     * Does the same lookup as getDrinkMeasurementUnit, but returns only the default_values text
     * instead of a full model. It returns null when no row matches.
     */
    public String getDrinkQuantity(int drinks_measurement_unit_id) {
        String drinkQuantity = null;
        SQLiteDataSource database = new SQLiteDataSource(context);
        Cursor drinkMeasurementUnitCursor = null;
        SQLiteDatabase db = null;
        try {
            db = database.openWritableDatabase();
            drinkMeasurementUnitCursor = db.query("drink_measurements_unit", null, "drink_measurements_unit_id =? ", new String[]{"" + drinks_measurement_unit_id}, null, null, null);
            if (drinkMeasurementUnitCursor != null && drinkMeasurementUnitCursor.moveToFirst()) {
                drinkQuantity = drinkMeasurementUnitCursor.getString(drinkMeasurementUnitCursor.getColumnIndex("default_values"));
            }
        } catch (SQLException exception) {
            new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(context, exception);

        } catch (IOException exception) {
            new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(context, exception);
        } finally {
            if (drinkMeasurementUnitCursor != null) {
                drinkMeasurementUnitCursor.close();
            }
            if (db != null) {
                db.close();
            }
        }
        return drinkQuantity;
    }

    /**
     * Returns measurement_grouping from the first drink_measurement_mapping row the query finds.
     * It returns 0 when nothing matches or the query fails.
     */
    public int getMeasurementGroupByID(int country_Id, int categoryID) {

        int measurementGroupingID = 0;
        SQLiteDataSource database = new SQLiteDataSource(context);
        Cursor drinkMeasurementUnitCursor = null;
        SQLiteDatabase db = null;
        String drinkMeasurementGroupByIDQuery = "select distinct * from drink_measurement_mapping where country_id = " + 2 + " and drinks_category_id = " + categoryID;
        try {
            db = database.openWritableDatabase();
            drinkMeasurementUnitCursor = db.rawQuery(drinkMeasurementGroupByIDQuery, null);
            // Only the first row is read even when several rows survive the distinct; its
            // measurement_grouping becomes the result.
            if (drinkMeasurementUnitCursor != null && drinkMeasurementUnitCursor.moveToFirst()) {
                measurementGroupingID = drinkMeasurementUnitCursor.getInt(drinkMeasurementUnitCursor.getColumnIndex("measurement_grouping"));
            }
            drinkMeasurementUnitCursor.close();
            db.close();
        } catch (SQLException exception) {
            new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(context, exception);

        } catch (IOException exception) {
            new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(context, exception);
        } finally {
            if (drinkMeasurementUnitCursor != null) {
                drinkMeasurementUnitCursor.close();
            }
            if (db != null) {
                db.close();
            }
        }
        return measurementGroupingID;
    }

    /**
     * Collects every unit row in the given grouping, in cursor order. For example, grouping 5 with
     * three matching rows gives three models, and a grouping with no rows gives an empty list.
     */
    public List<DrinkMeasurementUnitModel> getMeasurementUnitByID(int measurementGroupingID) {
        List<DrinkMeasurementUnitModel> drinkMeasurementUnitList = new ArrayList<>();
        SQLiteDataSource database = new SQLiteDataSource(context);
        Cursor drinkMeasurementUnitCursor = null;
        SQLiteDatabase db = null;
        // The id is appended straight into the SQL text rather than bound, so grouping 5 produces
        // "... where measurement_grouping = 5".
        String getMeasurementUnitByIDQuery = "select distinct * from drink_measurements_unit where measurement_grouping = " + measurementGroupingID;
        try {
            db = database.openWritableDatabase();
            drinkMeasurementUnitCursor = db.rawQuery(getMeasurementUnitByIDQuery, null);

            if (drinkMeasurementUnitCursor != null && drinkMeasurementUnitCursor.moveToFirst()) {
                do {
                    drinkMeasurementUnitList.add(cursorTodrinkMeasurementUnitModel(drinkMeasurementUnitCursor));
                } while (drinkMeasurementUnitCursor.moveToNext());
            }
            drinkMeasurementUnitCursor.close();
            db.close();
        } catch (SQLException exception) {
            new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(context, exception);

        } catch (IOException exception) {
            new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(context, exception);
        } finally {
            if (drinkMeasurementUnitCursor != null) {
                drinkMeasurementUnitCursor.close();
            }
            if (db != null) {
                db.close();
            }
        }
        return drinkMeasurementUnitList;
    }

    /**
     * Returns the default_values text of the first unit in the grouping whose original_values
     * equals the given volume. It returns null when none matches or the query fails.
     */
    public String getUserDafaultDrinkVal(int measurementGroupingID, float standard_drink_volume) {
        String defaultDrinkVal = null;
        SQLiteDataSource database = new SQLiteDataSource(context);
        Cursor drinkMeasurementUnitCursor = null;
        SQLiteDatabase db = null;
        // The float goes into the SQL through Java's string conversion, so a volume of 12.5f
        // appears in the query as "12.5".
        String getUserDafaultDrinkValQuery = "select distinct * from drink_measurements_unit where measurement_grouping = " + measurementGroupingID + " and original_values = " + standard_drink_volume;
        try {
            db = database.openWritableDatabase();
            drinkMeasurementUnitCursor = db.rawQuery(getUserDafaultDrinkValQuery, null);
            if (drinkMeasurementUnitCursor != null && drinkMeasurementUnitCursor.moveToFirst()) {
                defaultDrinkVal = drinkMeasurementUnitCursor.getString(drinkMeasurementUnitCursor.getColumnIndex("default_values"));
            }
        } catch (SQLException exception) {
            new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(context, exception);

        } catch (IOException exception) {
            new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(context, exception);
        } finally {
            if (drinkMeasurementUnitCursor != null) {
                drinkMeasurementUnitCursor.close();
            }
            if (db != null) {
                db.close();
            }
        }
        return defaultDrinkVal;
    }

    /**
     * Reads the terms_and_conditions column of the user row with the given user_id. It returns
     * null when no such user exists or the read fails.
     */
    public String getTermsAndConditionById(int id) {
        String user_terms_conditions = null;
        SQLiteDataSource database = new SQLiteDataSource(context);
        Cursor user_terms_conditions_cursor = null;
        SQLiteDatabase db = null;
        try {
            // Unlike the other methods here, which call openWritableDatabase, this lookup opens
            // the database through openReadableDatabase.
            db = database.openReadableDatabase();
            user_terms_conditions_cursor = db.query("user", null, "user_id=?", new String[]{"" + id}, null, null, null);
            if (user_terms_conditions_cursor != null && user_terms_conditions_cursor.moveToFirst()) {
                user_terms_conditions = user_terms_conditions_cursor.getString(user_terms_conditions_cursor.getColumnIndex("terms_and_conditions"));
            }
        } catch (SQLException exception) {
            new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(context, exception);

        } catch (IOException exception) {
            new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(context, exception);
        } finally {
            if (user_terms_conditions_cursor != null) {
                user_terms_conditions_cursor.close();
            }
            if (db != null) {
                db.close();
            }
        }
        return user_terms_conditions;
    }

}
