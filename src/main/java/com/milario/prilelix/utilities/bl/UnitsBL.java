/*
 * Reads the local "unit" table and returns rows as a string, an id, UnitsModel objects or a JSON
 * array for syncing. Each method opens its own database through SQLiteDataSource with the stored
 * context, runs one query, maps the rows, and closes the cursor and database in a finally block. A
 * SQLException or IOException is reported through GoogleAnalyticsTracking, and the method then
 * returns its starting value: null, 0, an empty list or an empty array. No state is shared between
 * calls apart from the context.
 */
package com.milario.prilelix.utilities.bl;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.milario.prilelix.database.SQLiteDataSource;
import com.milario.prilelix.utilities.GoogleAnalyticsTracking;
import com.milario.prilelix.utilities.model.UnitsModel;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UnitsBL {
    
    /**
     * Needed both to open the database and to report failures to GoogleAnalyticsTracking.
     */
    private final Context context;
    
    public UnitsBL(Context context) {
        this.context = context;
    }
    
    public String getUnitAbbrById(int unitId) {
        SQLiteDataSource sqLiteDatabase = null;
        SQLiteDatabase sqLiteDb = null;
        Cursor cursor = null;
        String abbr = null;
        
        try {
            sqLiteDatabase = new SQLiteDataSource(context);
            sqLiteDb = sqLiteDatabase.openWritableDatabase();
            // The id is bound as a string argument; only the first matching row is read.
            cursor = sqLiteDb.query("unit", null, "unit_id=?", new String[] { unitId + "" }, null, null,
                    null);
            
            // moveToFirst is false for an empty result, so an unknown id leaves abbr null.
            if (cursor != null && cursor.moveToFirst()) {
                abbr = cursor.getString(cursor.getColumnIndex("abbr"));
            }
            
        } catch (SQLException e) {
            new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(context, e);
        } catch (IOException e) {
            new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(context, e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (sqLiteDb != null) {
                sqLiteDb.close();
            }
        }
        
        return abbr;
    }
    
    public int getUnitByAbbr(String abbr) {
        SQLiteDataSource sqLiteDatabase = null;
        SQLiteDatabase sqLiteDb = null;
        Cursor cursor = null;
        int unitId = 0;
        
        try {
            sqLiteDatabase = new SQLiteDataSource(context);
            sqLiteDb = sqLiteDatabase.openWritableDatabase();
            // The abbreviation is uppercased before matching, so "kg" and "KG" find the same row.
            // A null abbr throws a NullPointerException, which neither catch block handles.
            cursor = sqLiteDb.query("unit", null, "abbr=?", new String[] { abbr.toUpperCase() + "" },
                    null, null, null);
            
            if (cursor != null && cursor.moveToFirst()) {
                // 0 stays the not-found result, so callers cannot tell a missing abbreviation from
                // a real unit with id 0.
                unitId = cursor.getInt(cursor.getColumnIndex("unit_id"));
            }
            
        } catch (SQLException e) {
            new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(context, e);
        } catch (IOException e) {
            new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(context, e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (sqLiteDb != null) {
                sqLiteDb.close();
            }
        }
        
        return unitId;
    }
    
    public UnitsModel getUnitById(int unitId) {
        SQLiteDataSource sqLiteDatabase = null;
        SQLiteDatabase sqLiteDb = null;
        Cursor cursor = null;
        UnitsModel model = null;
        
        try {
            sqLiteDatabase = new SQLiteDataSource(context);
            sqLiteDb = sqLiteDatabase.openWritableDatabase();
            cursor = sqLiteDb.query("unit", null, "unit_id=?", new String[] { unitId + "" }, null, null,
                    null);
            
            if (cursor != null && cursor.moveToFirst()) {
                
                // Columns are read by name, so this mapping relies on unit_id, category, name and
                // abbr existing; a missing column gives index -1.
                model = new UnitsModel(cursor.getInt(cursor.getColumnIndex("unit_id")),
                        cursor.getString(cursor.getColumnIndex("category")),
                        cursor.getString(cursor.getColumnIndex("name")),
                        cursor.getString(cursor.getColumnIndex("abbr")));
            }
            
        } catch (SQLException e) {
            new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(context, e);
        } catch (IOException e) {
            new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(context, e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (sqLiteDb != null) {
                sqLiteDb.close();
            }
        }
        
        return model;
    }
    
    public List<UnitsModel> getUnitsByCategory(String category) {
        SQLiteDataSource sqLiteDatabase = null;
        SQLiteDatabase sqLiteDb = null;
        Cursor cursor = null;
        List<UnitsModel> notesList = new ArrayList<UnitsModel>();
        
        try {
            sqLiteDatabase = new SQLiteDataSource(context);
            sqLiteDb = sqLiteDatabase.openWritableDatabase();
            // Concatenating with "" turns a null category into the text "null", which then matches
            // only rows holding that literal.
            cursor = sqLiteDb.query("unit", null, "category=?", new String[] { category + "" }, null,
                    null, null);
            
            if (cursor != null && cursor.moveToFirst()) {
                // The do-while runs only after moveToFirst succeeds, so each row is added once and
                // an empty table gives an empty list.
                do {
                    UnitsModel model = new UnitsModel(cursor.getInt(cursor.getColumnIndex("unit_id")),
                            cursor.getString(cursor.getColumnIndex("category")),
                            cursor.getString(cursor.getColumnIndex("name")),
                            cursor.getString(cursor.getColumnIndex("abbr")));
                    notesList.add(model);
                } while (cursor.moveToNext());
            }
            
        } catch (SQLException e) {
            new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(context, e);
        } catch (IOException e) {
            new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(context, e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (sqLiteDb != null) {
                sqLiteDb.close();
            }
        }
        
        return notesList;
    }
    
    /**
     * JSONException from put is not caught here and passes to the caller, after the finally block
     * closes the cursor and database.
     */
    public JSONArray getUnitsToSync() throws JSONException {
        
        SQLiteDataSource sqLiteDatabase = null;
        SQLiteDatabase sqLiteDb = null;
        Cursor cursor = null;
        
        JSONObject unitsObject = new JSONObject();
        JSONArray unitsArray = new JSONArray();
        
        try {
            sqLiteDatabase = new SQLiteDataSource(context);
            sqLiteDb = sqLiteDatabase.openWritableDatabase();
            // Rows are read in ascending unit_id order, with no filter, so every unit is included.
            cursor = sqLiteDb.query("unit", null, null, null, null, null, "unit_id ASC");
            
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    JSONObject unitObject = new JSONObject();
                    
                    unitObject.put("unit_id", cursor.getInt(cursor.getColumnIndex("unit_id")));
                    unitObject.put("category", cursor.getString(cursor.getColumnIndex("category")));
                    unitObject.put("name", cursor.getString(cursor.getColumnIndex("name")));
                    unitObject.put("abbr", cursor.getString(cursor.getColumnIndex("abbr")));
                    
                    // Units are keyed by their id
                    unitsObject.put(cursor.getInt(cursor.getColumnIndex("unit_id")) + "", unitObject);
                    
                } while (cursor.moveToNext());
                
                // All units go into one object that becomes the array's single element, e.g.
                // [{"1":{...},"2":{...}}]; an empty table leaves the array empty.
                unitsArray.put(unitsObject);
            }
            
        } catch (SQLException e) {
            new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(context, e);
        } catch (IOException e) {
            new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(context, e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (sqLiteDb != null) {
                sqLiteDb.close();
            }
        }
        
        return unitsArray;
        
    }
}
