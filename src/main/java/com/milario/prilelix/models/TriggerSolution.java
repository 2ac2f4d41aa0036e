/*
 * TriggerSolution is a bean for one row of the craving_solutions SQLite table: a solution text, a
 * uuid, created and updated dates, and archived and createdByUser flags. The bean can load itself
 * from the table by numeric id, by uuid or by a raw SQL clause, fill itself from JSON, and write
 * itself back by insert, update or soft-delete. Each database method opens its own connection
 * through SQLiteDataSource and closes it in finally. Failures go to GoogleAnalyticsTracking and
 * yield 0, false or the unchanged bean. persist calls exists with the current uuid to choose
 * between update and insert, so the uuid must be set before saving.
 */
package com.milario.prilelix.models;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.milario.prilelix.common.PrileLixProperties;
import com.milario.prilelix.database.SQLiteDataSource;
import com.milario.prilelix.utilities.GoogleAnalyticsTracking;
import com.milario.prilelix.utilities.JSONHandler;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Equality and hashing use the uuid alone, so two beans with the same uuid but different text or
 * flags are equal and share a hash.
 */
public class TriggerSolution implements BeanModel<TriggerSolution> {
    private static final long serialVersionUID = 6068947039282777261L;
    private String solution, uuid;
    /**
     * Both dates may stay null until read: getCreatedDate fills in the current time, and
     * getUpdatedDate copies the created date.
     */
    private Date updatedDate, createdDate;
    private boolean archived, createdByUser;

    public TriggerSolution() {

    }

    /**
     * The dates and flags are left unset here; the date getters supply defaults on first read.
     */
    public TriggerSolution(String uuid, String solution) {
        this.uuid = uuid;
        this.solution = solution;
    }

    /**
     * Soft-deletes the solution by marking it as archived.
     */
    @Override
    public int delete(Context context) {
        SQLiteDatabase db = null;

        try {
            SQLiteDataSource dataSource = new SQLiteDataSource(context);
            db = dataSource.openWritableDatabase();

            String where = "uuid = ?";
            ContentValues cv = new ContentValues();
            // The row is kept and only the archived flag changes; updatedDate and shouldSync in
            // the row are not touched.
            cv.put("archived", true);
            // Returns the number of rows changed, so 0 means no row had this uuid, and a null uuid
            // matches nothing.
            return db.update("craving_solutions", cv, where, new String[]{getUuid()});
        } catch (Exception e) {
            GoogleAnalyticsTracking analytics = new GoogleAnalyticsTracking();
            analytics.googleAnalyticsExceptionHandling(context, e);
            // A failure also returns 0, so callers cannot tell it apart from a missing row.
            return 0;
        } finally {
            if (db != null) db.close();
        }
    }

    @Override
    public boolean equals(Object another) {
        // Two beans whose uuids are both null count as equal, which fits hashCode returning 0 for
        // a null uuid.
        if (!(another instanceof TriggerSolution)) {
            return false;
        }
        TriggerSolution sol = (TriggerSolution) another;
        return this.getUuid() == null ? sol.getUuid() == null
                : this.getUuid().equals(sol.getUuid());
    }

    @Override
    public int hashCode() {
        return getUuid() == null ? 0 : getUuid().hashCode();
    }

    @Override
    public boolean exists(Context context, String filter) {
        SQLiteDatabase db = null;
        try {
            SQLiteDataSource dataSource = new SQLiteDataSource(context);
            db = dataSource.openWritableDatabase();


            String sql = "SELECT * FROM craving_solutions WHERE uuid = ?";
            Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(filter)});

            // Archived rows count as found too, so persist updates an archived row instead of
            // inserting a new one.
            boolean found = cursor.getCount() > 0;
            cursor.close();
            if (found) {
                return true;
            }
        } catch (Exception ex) {
            GoogleAnalyticsTracking analytics = new GoogleAnalyticsTracking();
            analytics.googleAnalyticsExceptionHandling(context, ex);
        } finally {
            if (db != null) db.close();
        }
        // Reached both when no row matches and after a caught exception.
        return false;
    }

    public Date getCreatedDate() {
        // The first read stamps the current time and keeps it, so later reads return the same
        // instant.
        if (createdDate == null) {
            createdDate = new Date();
        }
        return createdDate;
    }

    @Override
    public TriggerSolution getModel(Context context, int triggerId) {
        SQLiteDatabase db = null;

        try {
            SQLiteDataSource dataSource = new SQLiteDataSource(context);
            db = dataSource.openReadableDatabase();

            String sql = "SELECT * FROM craving_solutions WHERE id = "
                    + triggerId;
            Cursor cursor = db.rawQuery(sql, null);

            if (cursor.moveToFirst()) {
                setSolution(cursor.getString(cursor.getColumnIndex("solution")));
                setCreatedByUser(cursor.getInt(cursor
                        .getColumnIndex("createdByUser")) == 1);
                // Flags are true only when the column holds 1; any other value gives false.
                setArchived(cursor.getInt(cursor.getColumnIndex("archived")) == 1);
                setUuid(cursor.getString(cursor.getColumnIndex("uuid")));
                // Dates are parsed in their own try block so that a null or malformed date string
                // leaves the fields set above intact. If createdDate fails to parse, updatedDate
                // is skipped as well.
                try {
                    SimpleDateFormat sdf =  PrileLixProperties.dateFormat;
                    setCreatedDate(sdf.parse(cursor
                            .getString(cursor.getColumnIndex("createdDate"))));
                    setUpdatedDate(sdf.parse(cursor
                            .getString(cursor.getColumnIndex("updatedDate"))));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            cursor.close();
        } catch (Exception e) {
            GoogleAnalyticsTracking analytics = new GoogleAnalyticsTracking();
            analytics.googleAnalyticsExceptionHandling(context, e);
        } finally {
            if (db != null) db.close();
        }

        return this;
    }

    @Override
    public TriggerSolution getModel(Context context, String uuid) {
        SQLiteDatabase db = null;

        try {
            SQLiteDataSource dataSource = new SQLiteDataSource(context);
            db = dataSource.openReadableDatabase();

            String sql = "SELECT * FROM craving_solutions WHERE uuid = ?";
            Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(uuid)});

            if (cursor.moveToFirst()) {
                setSolution(cursor.getString(cursor.getColumnIndex("solution")));
                setCreatedByUser(cursor.getInt(cursor
                        .getColumnIndex("createdByUser")) == 1);
                setArchived(cursor.getInt(cursor.getColumnIndex("archived")) == 1);
                setUuid(cursor.getString(cursor.getColumnIndex("uuid")));
                try {
                    SimpleDateFormat sdf = PrileLixProperties.dateFormat;
                    setCreatedDate(sdf.parse(cursor
                            .getString(cursor.getColumnIndex("createdDate"))));
                    setUpdatedDate(sdf.parse(cursor
                            .getString(cursor.getColumnIndex("updatedDate"))));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            cursor.close();
        } catch (Exception e) {
            GoogleAnalyticsTracking analytics = new GoogleAnalyticsTracking();
            analytics.googleAnalyticsExceptionHandling(context, e);
        } finally {
            if (db != null) db.close();
        }

        return this;
    }

    /**
     * Loads the first row matching the given SQL clause appended to the query.
     */
    @Override
    public TriggerSolution getModelWithFilter(Context context, String filter) {
        SQLiteDatabase db = null;

        try {
            SQLiteDataSource dataSource = new SQLiteDataSource(context);
            db = dataSource.openReadableDatabase();
            String sql = "SELECT * FROM craving_solutions " + filter;
            Cursor cursor = db.rawQuery(sql, null);

            if (cursor.moveToFirst()) {
                setSolution(cursor.getString(cursor.getColumnIndex("solution")));
                setCreatedByUser(cursor.getInt(cursor
                        .getColumnIndex("createdByUser")) == 1);
                setArchived(cursor.getInt(cursor.getColumnIndex("archived")) == 1);
                setUuid(cursor.getString(cursor.getColumnIndex("uuid")));
                try {
                    SimpleDateFormat sdf =  PrileLixProperties.dateFormat;
                    setCreatedDate(sdf.parse(cursor
                            .getString(cursor.getColumnIndex("createdDate"))));
                    setUpdatedDate(sdf.parse(cursor
                            .getString(cursor.getColumnIndex("updatedDate"))));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            cursor.close();
        } catch (Exception e) {
            GoogleAnalyticsTracking analytics = new GoogleAnalyticsTracking();
            analytics.googleAnalyticsExceptionHandling(context, e);
        } finally {
            if (db != null) db.close();
        }

        return this;
    }

    public String getSolution() {
        return solution;
    }

    public Date getUpdatedDate() {
        // Falls back to the created date, which may itself default to now, so a bean built in
        // memory reports equal created and updated dates.
        if (updatedDate == null) {
            updatedDate = getCreatedDate();
        }
        return updatedDate;
    }

    public String getUuid() {
        return uuid;
    }

    @Override
    public TriggerSolution initWithJSON(JSONObject jsonObject) {
        setUuid(JSONHandler.getJSONValue(jsonObject, "uuid", String.class));
        setSolution(JSONHandler.getJSONValue(jsonObject, "solution",
                String.class));
        setArchived(JSONHandler.getJSONValue(jsonObject, "archived",
                boolean.class));
        setCreatedByUser(JSONHandler.getJSONValue(jsonObject, "createdByUser",
                boolean.class));
        try {
            SimpleDateFormat sdf =  PrileLixProperties.cyberLiverPlatformFormat;
            // A failed createdDate parse skips the updatedDate parse, leaving updatedDate null so
            // its getter falls back to the created date.
            setCreatedDate(sdf.parse(JSONHandler.getJSONValue(jsonObject,
                    "createdDate", String.class)));
            setUpdatedDate(sdf.parse(JSONHandler.getJSONValue(jsonObject,
                    "updatedDate", String.class)));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return this;
    }

    @Override
    public int insert(Context context, boolean shouldSync) {

        SQLiteDatabase db = null;
        int insertedId = 0;
        try {
            SQLiteDataSource dataSource = new SQLiteDataSource(context);
            db = dataSource.openWritableDatabase();

            ContentValues cv = new ContentValues();
            cv.put("solution", getSolution());
            cv.put("archived", isArchived());
            cv.put("uuid", getUuid());
            cv.put("createdByUser", isCreatedByUser());
            cv.put("shouldSync", shouldSync);
            try {
                SimpleDateFormat sdf = PrileLixProperties.dateFormat;
                cv.put("createdDate", sdf.format(getCreatedDate()));
                cv.put("updatedDate", sdf.format(getUpdatedDate()));
            } catch (Exception e) {
                e.printStackTrace();
            }
            // SQLiteDatabase.insert returns -1 when the row is rejected, and that value is passed
            // through; an exception gives 0 instead.
            insertedId = (int) db.insert("craving_solutions", null, cv);
        } catch (Exception e) {
            GoogleAnalyticsTracking analytics = new GoogleAnalyticsTracking();
            analytics.googleAnalyticsExceptionHandling(context, e);
        } finally {
            if (db != null) db.close();
        }
        return insertedId;
    }

    public boolean isArchived() {
        return archived;
    }

    public boolean isCreatedByUser() {
        return createdByUser;
    }

    @Override
    public int persist(Context context, boolean shouldSync) {
        // A null uuid makes exists look for the text "null", so such a bean is normally inserted.
        if (exists(context, getUuid())) {
            return update(context, shouldSync);
        } else {
            return insert(context, shouldSync);
        }
    }

    public void setArchived(boolean archived) {
        this.archived = archived;
    }

    public void setCreatedByUser(boolean createdByUser) {
        this.createdByUser = createdByUser;
    }

    public void setCreatedDate(Date createdDate) {
        this.createdDate = createdDate;
    }

    public void setSolution(String solution) {
        this.solution = solution;
    }

    public void setUpdatedDate(Date updatedDate) {
        this.updatedDate = updatedDate;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    @Override
    public int syncToPlatform(Context context, OperationType type) {
        return 0;
    }

    @Override
    public JSONObject toJSONObject() {
        // Keys are written in three groups, each in its own try block. A failure on uuid or
        // solution returns at once with no other keys, while a date formatting failure still lets
        // the flags be written.
        JSONObject jb = new JSONObject();

        try {
            jb.put("uuid", getUuid());
            jb.put("solution", getSolution());
        } catch (JSONException e) {
            e.printStackTrace();
            return jb;
        }
        try {
            SimpleDateFormat sdf =  PrileLixProperties.dateFormat;
            jb.put("createdDate", sdf.format(getCreatedDate()));
            jb.put("updatedDate", sdf.format(getUpdatedDate()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            jb.put("archived", isArchived());
            jb.put("createdByUser", isCreatedByUser());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jb;
    }

    @Override
    public int update(Context context, boolean shouldSync) {
        SQLiteDatabase db = null;

        try {
            SQLiteDataSource dataSource = new SQLiteDataSource(context);
            db = dataSource.openWritableDatabase();

            String where = "uuid = ?";
            ContentValues cv = new ContentValues();
            cv.put("solution", getSolution());
            cv.put("updatedDate",  PrileLixProperties.dateFormat.format(new Date()));
            cv.put("shouldSync", shouldSync);
            // Returns the number of rows matched by uuid: 0 when none exists or on a caught
            // exception.
            return db.update("craving_solutions", cv, where, new String[]{getUuid()});
        } catch (Exception e) {
            GoogleAnalyticsTracking analytics = new GoogleAnalyticsTracking();
            analytics.googleAnalyticsExceptionHandling(context, e);
            return 0;
        } finally {
            if (db != null) db.close();
        }
    }
}
