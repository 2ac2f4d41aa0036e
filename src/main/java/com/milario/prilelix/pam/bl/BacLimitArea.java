/*
 * Looks up rows of the bac_limit_by_area table: the three getBacLimitAreaID overloads turn a
 * location into a bac_limit_by_area_id, and getBacLimitByID loads the limits stored under such an
 * id. The overloads form a fallback chain, from country and state code, to country and a region
 * substring, to country alone, and each step runs only when the previous one found nothing. Every
 * query opens and closes its own connection, and a result of 0 or null means nothing was found or
 * the query failed.
 */
package com.milario.prilelix.pam.bl;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.milario.prilelix.database.SQLiteDataSource;
import com.milario.prilelix.pam.model.BACLimitByAreaModel;
import com.milario.prilelix.utilities.GoogleAnalyticsTracking;

import java.io.IOException;

//this class consist all bl methods from bac limit by area table
public class BacLimitArea {

    Context context;

    public BacLimitArea(Context context) {
        this.context = context;
    }

    /**
     * Matches country_code exactly and returns the first row's id, or 0 when no row matches or the
     * query fails. It is the last fallback of the other overloads.
     */
    public int getBacLimitAreaID(String country_code) {
        int bac_limit_area_id = 0;
        SQLiteDatabase sqLiteDatabase = null;
        try {
            sqLiteDatabase = new SQLiteDataSource(context).openReadableDatabase();
            String selection = "country_code=?";
            String[] selectionArgs = new String[]{country_code};
            String orderBy = null;

            Cursor cursor = sqLiteDatabase.query("bac_limit_by_area", null, selection, selectionArgs, null, null, orderBy);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    bac_limit_area_id = cursor.getInt(cursor.getColumnIndex("bac_limit_by_area_id"));
                }
                cursor.close();
            }
        } catch (SQLException | IOException ex) {
            new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(context, ex);
        } finally {
            if (sqLiteDatabase != null) {
                sqLiteDatabase.close();
            }
        }
        return bac_limit_area_id;
    }

    public int getBacLimitAreaID(String country_code, String region) {
        int bac_limit_area_id = 0;
        SQLiteDatabase sqLiteDatabase = null;
        try {
            sqLiteDatabase = new SQLiteDataSource(context).openReadableDatabase();
            String sqlQuery = " select * from bac_limit_by_area  where country_code = ? and region LIKE ?";
            // values are bound instead of concatenated into the query
            String[] selectionArgs = new String[]{String.valueOf(country_code), "%" + region + "%"};

            Cursor cursor = sqLiteDatabase.rawQuery(sqlQuery, selectionArgs);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    bac_limit_area_id = cursor.getInt(cursor.getColumnIndex("bac_limit_by_area_id"));
                }
                cursor.close();
            }
        } catch (SQLException | IOException ex) {
            new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(context, ex);
        } finally {
            if (sqLiteDatabase != null) {
                sqLiteDatabase.close();
            }
        }
        // A country with no matching region still resolves through the country-only lookup.
        if (bac_limit_area_id == 0) {
            bac_limit_area_id = getBacLimitAreaID(country_code);
        }
        return bac_limit_area_id;
    }

    public int getBacLimitAreaID(String country_code, String stateCode, String region) {
        int bac_limit_area_id = 0;
        SQLiteDatabase sqLiteDatabase = null;
        try {
            sqLiteDatabase = new SQLiteDataSource(context).openReadableDatabase();
            String selection = "country_code=? and state_code=?";
            String[] selectionArgs = new String[]{country_code, stateCode};
            String orderBy = null;

            Cursor cursor = sqLiteDatabase.query("bac_limit_by_area", null, selection, selectionArgs, null, null, orderBy);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    bac_limit_area_id = cursor.getInt(cursor.getColumnIndex("bac_limit_by_area_id"));
                }
                cursor.close();
            }
        } catch (SQLException | IOException ex) {
            new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(context, ex);
        } finally {
            if (sqLiteDatabase != null) {
                sqLiteDatabase.close();
            }
        }
        // The state lookup found nothing, so the region match is tried next, and that lookup
        // itself ends in the country-only lookup.
        if (bac_limit_area_id == 0) {
            bac_limit_area_id = getBacLimitAreaID(country_code, region);
        }
        // Reached only when both lookups above returned 0.
        if (bac_limit_area_id == 0) {
            bac_limit_area_id = getBacLimitAreaID(country_code);
        }
        return bac_limit_area_id;
    }


    /**
     * Matches dBACountry against bac_limit_by_area_id and builds the model from the under-21
     * limit, the over-21 limit and the region, in that order. It returns null when no row has that
     * id or the query fails.
     */
    public BACLimitByAreaModel getBacLimitByID(int dBACountry) {
        BACLimitByAreaModel bacLimitByAreaModel = null;
        Cursor cursor = null;
        SQLiteDatabase sqLiteDatabase = null;
        try {
            sqLiteDatabase = new SQLiteDataSource(context).openReadableDatabase();
            String sqlWhere = "bac_limit_by_area_id=?";
            cursor = sqLiteDatabase.query("bac_limit_by_area", null, sqlWhere, new String[]{"" + dBACountry}, null, null, null);

            if (cursor != null && cursor.moveToFirst()) {
                bacLimitByAreaModel = new BACLimitByAreaModel(cursor.getFloat(cursor.getColumnIndex("bac_under_21"))
                        , cursor.getFloat(cursor.getColumnIndex("bac_over_21"))
                        , cursor.getString(cursor.getColumnIndex("region")));
            }
        } catch (SQLException | IOException ex) {
            new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(context, ex);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (sqLiteDatabase != null) {
                sqLiteDatabase.close();
            }
        }
        return bacLimitByAreaModel;
    }
}
