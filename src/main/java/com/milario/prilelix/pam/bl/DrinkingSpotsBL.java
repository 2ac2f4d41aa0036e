/*
 * Reads the drinking_spots table through SQLiteDataSource and hands its rows out in two shapes: a
 * list of DrinkingSpotsModel objects, and a JSON structure keyed by id for syncing. Each reader
 * opens its own connection, walks a cursor from the first row to the last, and closes both cursor
 * and connection in a finally block, so a caller needs only a Context. Database and I/O failures
 * are reported through GoogleAnalyticsTracking rather than thrown, so a caller gets an empty or
 * partial result instead of an exception.
 */
package com.milario.prilelix.pam.bl;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.milario.prilelix.database.SQLiteDataSource;
import com.milario.prilelix.pam.model.DrinkingSpotsModel;
import com.milario.prilelix.utilities.GoogleAnalyticsTracking;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DrinkingSpotsBL {
    /**
     * Used on every call, both to build a fresh SQLiteDataSource and to report caught exceptions
     * to analytics.
     */
    private final Context context;

    public DrinkingSpotsBL(Context context) {
        this.context = context;
    }

    /**
     * Loads every row of drinking_spots in the order the database returns them, since no ORDER BY
     * is given, and maps each row through getDrinkingSpotModel. The list is empty when the table
     * is empty or the open fails, and holds the rows read so far if a failure happens partway
     * through.
     */
    public List<DrinkingSpotsModel> getAllDrinkingSpot() {
        List<DrinkingSpotsModel> drinkingSpotList = new ArrayList<>();
        SQLiteDataSource database = new SQLiteDataSource(context);
        Cursor drinkingSpotCursor = null;
        SQLiteDatabase db = null;
        try {
            db = database.openWritableDatabase();
            drinkingSpotCursor = db.query("drinking_spots", null, null, null, null, null, null);
            // moveToFirst returns false on an empty result, which skips the do-while; without this
            // check the loop body would read from a cursor that has no current row.
            if (drinkingSpotCursor != null && drinkingSpotCursor.moveToFirst()) {
                do {
                    drinkingSpotList.add(getDrinkingSpotModel(drinkingSpotCursor));
                } while (drinkingSpotCursor.moveToNext());
            }
        } catch (SQLException exception) {
            new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(context, exception);
        } catch (IOException exception) {
            new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(context, exception);
        } finally {
            if (drinkingSpotCursor != null) {
                drinkingSpotCursor.close();
            }
            if (db != null) {
                db.close();
            }
        }
        return drinkingSpotList;
    }

    /**
     * Maps only the cursor's current row and neither moves nor closes the cursor, so the caller
     * must position it first and keeps ownership of it.
     */
    public DrinkingSpotsModel getDrinkingSpotModel(Cursor drinkingSpotCursor) {
        return new DrinkingSpotsModel(drinkingSpotCursor.getInt(drinkingSpotCursor.getColumnIndex("drinking_spots_id")), drinkingSpotCursor.getString(drinkingSpotCursor.getColumnIndex("name")));
    }

    /**
     * Rows are read in ascending id order. For rows (3, "Bar") and (7, "Pub") the result is
     * [{"3":{"drinking_spots_id":3,"name":"Bar"},"7":{"drinking_spots_id":7,"name":"Pub"}}], a
     * single-element array whose object is keyed by id.
     */
    public JSONArray getDrinkingSpotsToSync() throws JSONException {
        SQLiteDataSource database = new SQLiteDataSource(context);
        Cursor drinkingSpotCursor = null;
        SQLiteDatabase db = null;
        JSONArray dataJsonArray = new JSONArray();
        JSONObject dataObject = new JSONObject();
        try {
            db = database.openWritableDatabase();
            drinkingSpotCursor = db.query("drinking_spots", null, null, null, null, null, "drinking_spots_id ASC");
            if (drinkingSpotCursor != null && drinkingSpotCursor.moveToFirst()) {
                do {
                    JSONObject drinkingSpotsJsonObject = new JSONObject();
                    drinkingSpotsJsonObject.put("drinking_spots_id", drinkingSpotCursor.getInt(drinkingSpotCursor.getColumnIndex("drinking_spots_id")));
                    drinkingSpotsJsonObject.put("name", drinkingSpotCursor.getString(drinkingSpotCursor.getColumnIndex("name")));
                    // Concatenating with "" turns the int id into a string key. JSONObject.put
                    // replaces an existing key, so a repeated id keeps only the last row read.
                    dataObject.put("" + drinkingSpotCursor.getInt(drinkingSpotCursor.getColumnIndex("drinking_spots_id")), drinkingSpotsJsonObject);
                } while (drinkingSpotCursor.moveToNext());
                // The object is added only inside the non-empty branch, after the loop, so an
                // empty table yields [] rather than [{}].
                dataJsonArray.put(dataObject);
            }
        } catch (SQLException exception) {
            new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(context, exception);
        } catch (IOException exception) {
            new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(context, exception);
        } finally {
            if (drinkingSpotCursor != null) {
                drinkingSpotCursor.close();
            }
            if (db != null) {
                db.close();
            }
        }
        return dataJsonArray;
    }

}
