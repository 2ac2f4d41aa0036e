/*
 * Reads and writes rows of the preferred_drinking_location table in the local SQLite store and
 * maps each cursor row to a PreferredDrinkingLocationModel. Each query or write method opens its
 * own connection through SQLiteDataSource instead of sharing one, so methods can call each other
 * mid-operation: deleteLocation first calls getUuidByRowID, and insertLocationIsPreferred calls
 * getRowIDByUuid. Local edits made through deleteLocation, insertLocationIsPreferred and
 * updateLocIsPreferredByID also queue a PlatformSyncModel through PlatformSyncBL when at least one
 * row changed, while the BySync methods write without queuing. Deletion only sets the archived
 * flag, and four of the six lookups skip archived rows. SQLException and IOException are reported
 * to GoogleAnalyticsTracking and swallowed, so callers get 0, null, an empty list or a blank model
 * instead of an exception.
 */
package com.milario.prilelix.personalpreferences.bl;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.milario.prilelix.common.PrileLixProperties;
import com.milario.prilelix.database.SQLiteDataSource;
import com.milario.prilelix.personalpreferences.model.PreferredDrinkingLocationModel;
import com.milario.prilelix.utilities.GoogleAnalyticsTracking;
import com.milario.prilelix.utilities.functions.CurrentStatus;
import com.milario.prilelix.webservice.bl.PlatformSyncBL;
import com.milario.prilelix.webservice.model.PlatformSyncModel;

import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class PreferredDrinkingLocationBL {
    /**
     * Used to open each database connection, and passed on to exception reporting, PlatformSyncBL
     * and uuid generation.
     */
    Context context;

    public PreferredDrinkingLocationBL(Context context) {
        this.context = context;
    }

    /**
     * Reads whichever row the cursor is on, looking up each column by name. The caller positions
     * and closes the cursor, and the cursor must contain every column read here; the queries in
     * this class pass a null projection, so all columns are present.
     */
    public PreferredDrinkingLocationModel cursorToLocModel(Cursor csrLoc) {
        PreferredDrinkingLocationModel model = new PreferredDrinkingLocationModel();
        model.setPreferred_drinking_location_id(csrLoc.getInt(csrLoc.getColumnIndex("preferred_drinking_location_id")));
        model.setName(csrLoc.getString((csrLoc.getColumnIndex("name"))));
        model.setLatitude(csrLoc.getDouble(csrLoc.getColumnIndex("latitude")));
        model.setLongitude(csrLoc.getDouble(csrLoc.getColumnIndex("longitude")));
        model.setUuid(csrLoc.getString(csrLoc.getColumnIndex("uuid")));

        // If created_date fails to parse, the error is reported and the created date keeps the
        // model's default, while the remaining fields are still filled in.
        try {
            model.setCreated_date(PrileLixProperties.dateFormat.parse(csrLoc.getString(csrLoc.getColumnIndex("created_date"))));
        } catch (ParseException pe) {
            new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(context, pe);
        }

        model.setIs_preferred(csrLoc.getInt(csrLoc.getColumnIndex("is_preferred")));
        model.setIs_for_nudge(csrLoc.getInt(csrLoc.getColumnIndex("is_for_nudge")));
        model.setLocation_type(csrLoc.getString(csrLoc.getColumnIndex("location_type")));
        model.setCustom_name(csrLoc.getString(csrLoc.getColumnIndex("custom_name")));
        model.setIsArchived(csrLoc.getInt(csrLoc.getColumnIndex("archived")));
        return model;
    }

    /**
     * Archives the row instead of deleting it and returns the number of rows updated, which is 0
     * when the id is unknown or an exception occurred. The uuid is read before the update through
     * a separate connection, because the sync record needs it.
     */
    public int deleteLocation(int pDL_ID) {
        String pDL_UUID = getUuidByRowID(pDL_ID);
        int id = 0;
        SQLiteDatabase db = null;
        try {
            db = new SQLiteDataSource(context).openWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("archived", 1);
            // The update does not check archived, so archiving a row that is already archived
            // still counts as one updated row and queues another sync record.
            id = db.update("preferred_drinking_location", values,
                    "preferred_drinking_location_id=?", new String[]{
                            "" + pDL_ID});
            // Only a matched row queues a sync record. This record carries the location's own
            // uuid, fetched beforehand, and the value 3, where the insert and update methods pass
            // 1 and 2 with a freshly generated uuid.
            if (id > 0) {
                PlatformSyncModel platformSyncModel = new PlatformSyncModel("preferred_drinking_location", pDL_ID, 3, new Date(),
                        13, pDL_UUID);
                new PlatformSyncBL(context).insertPlatformSync(platformSyncModel);
            }

        } catch (SQLException sqle) {
            new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(context, sqle);
        } catch (IOException ioe) {
            new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(context, ioe);
        } finally {
            if (db != null) db.close();
        }

        return id;
    }

    /**
     * Needs an exact match on all three values on a non-archived row, and returns the id of the
     * first matching row or 0. The coordinates are bound in their Java string form, so 12.5 is
     * sent as "12.5", and a null name is bound as the text "null".
     */
    public int getLocationIdByLatLongName(double lat, double lng, String name) {
        int id = 0;
        SQLiteDatabase db = null;
        Cursor csrLocation = null;
        try {
            db = new SQLiteDataSource(context).openReadableDatabase();
            csrLocation = db.query("preferred_drinking_location", null,
                    "latitude=? AND longitude=? AND name=? AND archived = 0",
                    new String[]{"" + lat, "" + lng, "" + name}, null, null, null);
            if (csrLocation != null && csrLocation.moveToFirst()) {
                id = csrLocation.getInt(csrLocation.getColumnIndex("preferred_drinking_location_id"));
            }
        } catch (SQLException e) {
            new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(context, e);
        } catch (IOException ioe) {
            new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(context, ioe);
        } finally {
            if (csrLocation != null) csrLocation.close();
            if (db != null) db.close();
        }
        return id;
    }

    public int getLocationIdByLatLongORName(double lat, double lng, String name) {
        int id = 0;
        SQLiteDatabase db = null;
        Cursor csrLocation = null;
        try {
            db = new SQLiteDataSource(context).openReadableDatabase();
            // AND binds tighter than OR, so this reads as (latitude and longitude both match) or
            // (name matches), and the archived check applies to both branches. A row with matching
            // coordinates but a different name is still found; when several rows match, the first
            // row the query returns is used.
            csrLocation = db.query("preferred_drinking_location", null,
                    "(latitude=? AND longitude=? OR name=?) AND archived =?",
                    new String[]{"" + lat, "" + lng, "" + name, "0"}, null, null, null);
            if (csrLocation != null && csrLocation.moveToFirst()) {
                id = csrLocation.getInt(csrLocation.getColumnIndex("preferred_drinking_location_id"));
            }
        } catch (SQLException e) {
            new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(context, e);
        } catch (IOException ioe) {
            new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(context, ioe);
        } finally {
            if (csrLocation != null) csrLocation.close();
            if (db != null) db.close();
        }
        return id;
    }

    /**
     * Returns the non-archived rows with is_preferred = 1, sorted by name in ascending order. The
     * list is empty when no row matches or an error occurs.
     */
    public List<PreferredDrinkingLocationModel> getPreferredLocation() {
        List<PreferredDrinkingLocationModel> list = new ArrayList<PreferredDrinkingLocationModel>();
        SQLiteDatabase db = null;
        Cursor csrLocation = null;

        try {
            db = new SQLiteDataSource(context).openWritableDatabase();
            csrLocation = db.query("preferred_drinking_location", null, "is_preferred = 1 AND archived = 0", null, null, null, "name ASC");
            if (csrLocation != null && csrLocation.moveToFirst()) {
                // moveToFirst has already placed the cursor on the first row, so a do-while reads
                // that row before moveNext is called.
                do {
                    PreferredDrinkingLocationModel model = cursorToLocModel(csrLocation);
                    list.add(model);
                } while (csrLocation.moveToNext());
            }
        } catch (SQLException e) {
            new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(context, e);
        } catch (IOException ioe) {
            new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(context, ioe);
        } finally {
            if (csrLocation != null) csrLocation.close();
            if (db != null) db.close();
        }
        return list;
    }

    /**
     * Returns a blank PreferredDrinkingLocationModel, never null, when the id is unknown, the row
     * is archived or an error occurs, so callers must inspect its fields to tell a miss from a
     * hit.
     */
    public PreferredDrinkingLocationModel getPreferredLocationToSync(int pdl_id) {
        PreferredDrinkingLocationModel model = new PreferredDrinkingLocationModel();
        SQLiteDatabase db = null;
        Cursor csrLocation = null;

        try {
            db = new SQLiteDataSource(context).openWritableDatabase();
            csrLocation = db.query("preferred_drinking_location", null, "preferred_drinking_location_id = " + pdl_id + " AND archived = 0", null, null, null, null);
            if (csrLocation != null && csrLocation.moveToFirst()) {
                // Each pass overwrites model, so if more than one row matched, the last row read
                // is returned.
                do {
                    model = cursorToLocModel(csrLocation);
                } while (csrLocation.moveToNext());
            }
        } catch (SQLException e) {
            new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(context, e);
        } catch (IOException ioe) {
            new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(context, ioe);
        } finally {
            if (csrLocation != null) csrLocation.close();
            if (db != null) db.close();
        }
        return model;
    }

    /**
     * Has no archived filter, so archived rows are found as well. Returns the id of the first row
     * with this uuid, or 0 when none matches.
     */
    public int getRowIDByUuid(String pdlUuid) {
        int pdlId = 0;
        SQLiteDatabase db = null;
        Cursor csrLocation = null;
        try {
            db = new SQLiteDataSource(context).openReadableDatabase();
            csrLocation = db
                    .query("preferred_drinking_location", null, "uuid=?",
                            new String[]{pdlUuid}, null, null, null);
            if (csrLocation != null && csrLocation.moveToFirst()) {
                pdlId = csrLocation.getInt(csrLocation
                        .getColumnIndex("preferred_drinking_location_id"));
            }
        } catch (SQLException e) {
            new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(context, e);
        } catch (IOException ioe) {
            new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(context, ioe);
        } finally {
            if (csrLocation != null) csrLocation.close();
            if (db != null) db.close();
        }
        return pdlId;
    }

    /**
     * Also ignores archived, which lets deleteLocation obtain the uuid of a row that is already
     * archived. Returns null when the id is not found or an error occurs.
     */
    public String getUuidByRowID(int pdlId) {
        String uuid = null;
        SQLiteDatabase db = null;
        Cursor csrLocation = null;
        try {
            db = new SQLiteDataSource(context).openReadableDatabase();
            csrLocation = db.query("preferred_drinking_location", null, "preferred_drinking_location_id=?", new String[]{"" + pdlId}, null, null, null);
            if (csrLocation != null && csrLocation.moveToFirst()) {
                uuid = csrLocation.getString(csrLocation.getColumnIndex("uuid"));
            }
        } catch (SQLException e) {
            new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(context, e);
        } catch (IOException ioe) {
            new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(context, ioe);
        } finally {
            if (csrLocation != null) csrLocation.close();
            if (db != null) db.close();
        }
        return uuid;
    }

    /**
     * Writes a location with the same column rules as insertLocationIsPreferred but queues no
     * PlatformSyncModel. The result is the new row id, -1 when SQLiteDatabase.insert fails without
     * throwing, or 0 when an exception was caught.
     */
    public int insertLocationBySync(PreferredDrinkingLocationModel model) {
        int id = 0;
        try {
            SQLiteDatabase db = new SQLiteDataSource(context).openWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("latitude", model.getLatitude());
            values.put("longitude", model.getLongitude());
            // Optional values are put only when they are set, so columns left out take whatever
            // value the table supplies for them.
            if (model.getName() != null)
                values.put("name", model.getName());

            if (model.getLocation_type() != null) {
                values.put("location_type", model.getLocation_type());
            }

            if (model.getUuid() != null) {
                values.put("uuid", model.getUuid());
            }

            if (model.getCreated_date() != null) {
                String formatDate = PrileLixProperties.dateFormat.format(model.getCreated_date());
                values.put("created_date", formatDate);
            }

            // is_preferred is written only when it is positive, so 0 leaves the column out.
            // is_for_nudge is written for 0 and above, so -1 or any lower value leaves it out.
            if (model.getIs_preferred() > 0)
                values.put("is_preferred", model.getIs_preferred());
            if (model.getIs_for_nudge() > -1)
                values.put("is_for_nudge", model.getIs_for_nudge());

            // custom_name is always put, so a null custom name stores NULL.
            values.put("custom_name", model.getCustom_name());
            id = (int) db.insert("preferred_drinking_location", null, values);
            db.close();
        } catch (SQLException e) {
            new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(context, e);
        } catch (IOException ioe) {
            new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(context, ioe);
        }
        return id;
    }

    /**
     * Inserts a locally created location and queues a sync record that carries the value 1. The
     * return value is the insert result, not the rowId looked up for the sync record, so -1 means
     * the insert failed and 0 means an exception was caught.
     */
    public int insertLocationIsPreferred(PreferredDrinkingLocationModel model) {
        int id = 0;
        int rowId = 0;
        try {
            SQLiteDatabase db = new SQLiteDataSource(context).openWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("latitude", model.getLatitude());
            values.put("longitude", model.getLongitude());
            if (model.getName() != null)
                values.put("name", model.getName());

            if (model.getLocation_type() != null) {
                values.put("location_type", model.getLocation_type());
            }

            if (model.getUuid() != null) {
                values.put("uuid", model.getUuid());
            }

            if (model.getCreated_date() != null) {
                String formatDate = PrileLixProperties.dateFormat.format(model.getCreated_date());
                values.put("created_date", formatDate);
            }

            if (model.getIs_preferred() > 0) {
                values.put("is_preferred", model.getIs_preferred());
            }
            if (model.getIs_for_nudge() > -1)
                values.put("is_for_nudge", model.getIs_for_nudge());

            values.put("custom_name", model.getCustom_name());
            id = (int) db.insert("preferred_drinking_location", null, values);
            // The check excludes -1, so a failed insert queues nothing.
            if (id > 0) {
                // When a uuid is set, the row id is looked up again by uuid, through a second
                // connection; otherwise the insert result is used.
                rowId = model.getUuid() != null ? getRowIDByUuid(model.getUuid()) : id;
                // The sync record gets a new uuid from CurrentStatus, not the location's uuid; the
                // row is identified by rowId.
                PlatformSyncModel platformSyncModel = new PlatformSyncModel("preferred_drinking_location", rowId, 1, new Date(), 13, CurrentStatus.generateUuid(context));
                new PlatformSyncBL(context).insertPlatformSync(platformSyncModel);
            }
            db.close();
        } catch (SQLException e) {
            new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(context, e);
        } catch (IOException ioe) {
            new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(context, ioe);
        }
        return id;
    }

    /**
     * Overwrites both flags on the row regardless of its archived state and returns the number of
     * rows changed. When a row matched, it queues a sync record that carries the value 2.
     */
    public int updateLocIsPreferredByID(int pDL_ID, int is_preferred, int is_for_nudge) {
        SQLiteDatabase db = null;
        ContentValues values = null;
        int id = 0;
        try {
            db = new SQLiteDataSource(context).openWritableDatabase();
            values = new ContentValues();
            values.put("is_preferred", is_preferred);
            values.put("is_for_nudge", is_for_nudge);
            id = db.update("preferred_drinking_location", values,
                    "preferred_drinking_location_id=?", new String[]{
                            "" + pDL_ID});
            if (id > 0) {
                PlatformSyncModel platformSyncModel = new PlatformSyncModel("preferred_drinking_location", pDL_ID, 2, new Date(), 13, CurrentStatus.generateUuid(context));
                new PlatformSyncBL(context).insertPlatformSync(platformSyncModel);
            }

        } catch (SQLException e) {
            new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(context, e);
        } catch (IOException ioe) {
            new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(context, ioe);
        } finally {
            if (db != null) db.close();
        }
        return id;
    }

    /**
     * Performs the same flag update as updateLocIsPreferredByID but writes nothing to
     * PlatformSyncBL. It returns the number of rows updated, which is 0 for an unknown id or after
     * a caught exception.
     */
    public int updateLocIsPreferredBySync(int pDL_ID, int is_preferred, int is_for_nudge) {
        SQLiteDatabase db = null;
        ContentValues values = null;
        int id = 0;
        try {
            db = new SQLiteDataSource(context).openWritableDatabase();
            values = new ContentValues();
            values.put("is_preferred", is_preferred);
            values.put("is_for_nudge", is_for_nudge);
            id = db.update("preferred_drinking_location", values,
                    "preferred_drinking_location_id=?", new String[]{
                            "" + pDL_ID});

        } catch (SQLException e) {
            new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(context, e);
        } catch (IOException ioe) {
            new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(context, ioe);
        } finally {
            if (db != null) db.close();
        }
        return id;
    }
}
