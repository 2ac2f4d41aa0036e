/*
 * Maps one row of the craving_triggers SQLite table to a mutable Trigger object and back, with
 * JSON conversion and a list of TriggerSolution objects found through trigger_solution_mapping.
 * Every database method opens its own connection through SQLiteDataSource and closes it in a
 * finally block. Exceptions are reported through GoogleAnalyticsTracking instead of being thrown,
 * so callers get fallback results: an empty or partial list, 0, false, or a partly filled object.
 * The getModel variants fill this same instance and then append its solutions. persist calls
 * exists and then either update or insert.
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

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loaders fill fields in place and return this, so one instance reused for two loads keeps any
 * field the second row did not overwrite. equals and hashCode use only uuid, so two objects with
 * the same uuid but different trigger text are equal.
 */
public class Trigger implements BeanModel<Trigger> {

    public Trigger(){}

    /**
     * Only uuid and text are set here; archived and createdByUser stay false, and both dates stay
     * null until their getters fill them.
     */
    public Trigger(String uuid, String triggers){
        this.uuid = uuid;
        this.trigger = triggers;
    }

    private static final long serialVersionUID = 265357571860174019L;

    /**
     * uuid is the key for every update, delete, exists check and solution mapping lookup; trigger
     * holds the text that insert and update write.
     */
    private String uuid,trigger;
    private boolean archived, createdByUser;
    private Date createdDate;
    private Date updatedDate;

    /**
     * Builds a new Trigger for each non-archived row and returns the list, never null; an empty
     * table gives an empty list. Solutions are not loaded here, so getSolutions stays null on
     * these objects.
     */
    public static List<Trigger> getAllTriggers(Context context){
        SQLiteDatabase db = null;
        List<Trigger> triggerList = new ArrayList<Trigger>();
        try {
            db = new SQLiteDataSource(context).openReadableDatabase();
            Cursor cursor = db.rawQuery("SELECT * FROM craving_triggers WHERE archived = 0", null);

            while (cursor.moveToNext()){
                Trigger trigger = new Trigger();
                trigger.setTrigger(cursor.getString(cursor.getColumnIndex("trigger")));
                trigger.setCreatedByUser(cursor.getInt(cursor.getColumnIndex("createdByUser")) == 1);
                trigger.setArchived(cursor.getInt(cursor.getColumnIndex("archived")) == 1);
                trigger.setUuid(cursor.getString(cursor.getColumnIndex("uuid")));
                // A bad or null date string does not drop the row: DateFormat.parse throws on
                // null, and the catch keeps the trigger. A failure on createdDate also skips
                // updatedDate, and the getters later supply defaults.
                try {
                    trigger.setCreatedDate(PrileLixProperties.dateFormat.parse(cursor.getString(cursor.getColumnIndex("createdDate"))));
                    trigger.setUpdatedDate(PrileLixProperties.dateFormat.parse(cursor.getString(cursor.getColumnIndex("updatedDate"))));
                }catch (Exception e){
                    e.printStackTrace();
                }
                triggerList.add(trigger);
            }
            cursor.close();
        } catch (Exception e) {
            // Any failure, such as a missing table, is reported but not thrown, and the caller
            // gets the triggers read before the failure.
            new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(context, e);
        } finally {
            if (db != null) db.close();
        }
        return triggerList;
    }

    /**
     * Physically removes every trigger row, unlike delete, which only archives one. Rows in
     * trigger_solution_mapping are not touched.
     */
    public static void truncate(Context context){
        SQLiteDatabase db = null;
        try {
            db = new SQLiteDataSource(context).openWritableDatabase();
            db.execSQL("DELETE FROM craving_triggers");
        } catch (Exception e) {
            new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(context, e);
        } finally {
            if (db != null) db.close();
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Trigger)) return false;
        String otherUuid = ((Trigger) o).getUuid();
        // Two triggers that both have a null uuid count as equal.
        return uuid == null ? otherUuid == null : uuid.equals(otherUuid);
    }

    @Override
    public int hashCode() {
        // Matches equals: equal uuids give equal hashes, and a null uuid hashes to 0.
        return uuid == null ? 0 : uuid.hashCode();
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getUuid() {
        return this.uuid;
    }

    public Date getUpdatedDate() {
        // Falls back to getCreatedDate, which itself defaults to the current time. The fallback is
        // stored, so a later setCreatedDate does not change an updatedDate that has already been
        // read.
        if(updatedDate == null){
            updatedDate = getCreatedDate();
        }
        return updatedDate;
    }

    public void setUpdatedDate(Date updatedDate) {
        this.updatedDate = updatedDate;
    }

    /**
     * Fills this object from the row whose integer id matches, then loads its solutions. If no row
     * matches, the fields keep their earlier values, and the mapping query runs with the current
     * uuid. String.valueOf turns a null uuid into the text "null".
     */
    @Override
    public Trigger getModel(Context context, int local_id) {
        Cursor cursor;
        SQLiteDatabase db = null;
        try {
            db = new SQLiteDataSource(context).openReadableDatabase();
            cursor = db.rawQuery("SELECT * FROM craving_triggers WHERE id = " + local_id, null);
            if(cursor.moveToFirst()){
                setTrigger(cursor.getString(cursor.getColumnIndex("trigger")));
                setCreatedByUser(cursor.getInt(cursor.getColumnIndex("createdByUser")) == 1);
                setArchived(cursor.getInt(cursor.getColumnIndex("archived")) == 1);
                setUuid(cursor.getString(cursor.getColumnIndex("uuid")));
                try {
                    setCreatedDate(PrileLixProperties.dateFormat.parse(cursor.getString(cursor.getColumnIndex("createdDate"))));
                    setUpdatedDate(PrileLixProperties.dateFormat.parse(cursor.getString(cursor.getColumnIndex("updatedDate"))));
                }catch (Exception e){
                    e.printStackTrace();
                }
            }

            cursor.close();
            // Only non-archived mappings count. Each solution uuid found becomes one
            // TriggerSolution, filled by that class's own getModel by uuid.
            cursor = db.rawQuery("SELECT solutionUuid FROM trigger_solution_mapping WHERE triggerUuid = ? AND archived = 0", new String[]{String.valueOf(uuid)});
            // An existing list is reused, so calling a loader twice on one instance appends the
            // same solutions a second time.
            if(getSolutions() == null){
                solutions = new ArrayList<TriggerSolution>();
            }
            while (cursor.moveToNext()){
                TriggerSolutionMapping mapping = new TriggerSolutionMapping();
                mapping.setTriggerUuid(uuid);
                mapping.setSolutionUuid(cursor.getString(cursor.getColumnIndex("solutionUuid")));
                TriggerSolution solution = new TriggerSolution();
                solution.getModel(context, mapping.getSolutionUuid());
                solutions.add(solution);
            }
            cursor.close();
            setSolutions(solutions);
        } catch (Exception e) {
            new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(context, e);
        } finally {
            if (db != null) db.close();
        }
        return this;
    }

    @Override
    public Trigger getModelWithFilter(Context context, String filter) {
        Cursor cursor;
        SQLiteDatabase db = null;
        try {
            db = new SQLiteDataSource(context).openReadableDatabase();
            cursor = db.rawQuery("SELECT * FROM craving_triggers " + filter, null);
            if(cursor.moveToFirst()){
                setTrigger(cursor.getString(cursor.getColumnIndex("trigger")));
                setCreatedByUser(cursor.getInt(cursor.getColumnIndex("createdByUser")) == 1);
                setArchived(cursor.getInt(cursor.getColumnIndex("archived")) == 1);
                setUuid(cursor.getString(cursor.getColumnIndex("uuid")));
                try {
                    setCreatedDate(PrileLixProperties.dateFormat.parse(cursor.getString(cursor.getColumnIndex("createdDate"))));
                    setUpdatedDate(PrileLixProperties.dateFormat.parse(cursor.getString(cursor.getColumnIndex("updatedDate"))));
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
            cursor.close();

            cursor = db.rawQuery("SELECT solutionUuid FROM trigger_solution_mapping WHERE triggerUuid = ? AND archived = 0", new String[]{String.valueOf(uuid)});
            if(getSolutions() == null){
                solutions = new ArrayList<TriggerSolution>();
            }
            while (cursor.moveToNext()){
                TriggerSolutionMapping mapping = new TriggerSolutionMapping();
                mapping.setTriggerUuid(uuid);
                mapping.setSolutionUuid(cursor.getString(cursor.getColumnIndex("solutionUuid")));
                TriggerSolution solution = new TriggerSolution();
                solution.getModel(context, mapping.getSolutionUuid());
                solutions.add(solution);
            }
            cursor.close();
            setSolutions(solutions);
        } catch (Exception e) {
            new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(context, e);
        } finally {
            if (db != null) db.close();
        }
        return this;
    }


    /**
     * The uuid parameter hides the field, so the solution query and each mapping use the requested
     * uuid even when no trigger row matches. The field changes only when a row is found.
     */
    @Override
    public Trigger getModel(Context context, String uuid) {
        Cursor cursor;
        SQLiteDatabase db = null;
        try {
            db = new SQLiteDataSource(context).openReadableDatabase();
            cursor = db.rawQuery("SELECT * FROM craving_triggers WHERE uuid = ?", new String[]{String.valueOf(uuid)});
            if(cursor.moveToFirst()){
                setTrigger(cursor.getString(cursor.getColumnIndex("trigger")));
                setCreatedByUser(cursor.getInt(cursor.getColumnIndex("createdByUser")) == 1);
                setArchived(cursor.getInt(cursor.getColumnIndex("archived")) == 1);
                setUuid(cursor.getString(cursor.getColumnIndex("uuid")));
                try {
                    setCreatedDate(PrileLixProperties.dateFormat.parse(cursor.getString(cursor.getColumnIndex("createdDate"))));
                    setUpdatedDate(PrileLixProperties.dateFormat.parse(cursor.getString(cursor.getColumnIndex("updatedDate"))));
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
            cursor.close();

            cursor = db.rawQuery("SELECT solutionUuid FROM trigger_solution_mapping WHERE triggerUuid = ? AND archived = 0", new String[]{String.valueOf(uuid)});
            if(getSolutions() == null){
                solutions = new ArrayList<TriggerSolution>();
            }
            while (cursor.moveToNext()){
                TriggerSolutionMapping mapping = new TriggerSolutionMapping();
                mapping.setTriggerUuid(uuid);
                mapping.setSolutionUuid(cursor.getString(cursor.getColumnIndex("solutionUuid")));
                TriggerSolution solution = new TriggerSolution();
                solution.getModel(context, mapping.getSolutionUuid());
                solutions.add(solution);
            }
            cursor.close();
            setSolutions(solutions);
        } catch (Exception e) {
            new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(context, e);
        } finally {
            if (db != null) db.close();
        }
        return this;
    }

    @Override
    public int persist(Context context, boolean shouldSync) {
        // exists also matches archived rows, so persisting an archived trigger updates it instead
        // of inserting a duplicate. If exists fails, it returns false and an insert is tried. The
        // int returned is a row count from update but a row id from insert.
        if (exists(context, getUuid())){
            return update(context, shouldSync);
        }else{
            return insert(context, shouldSync);
        }
    }

    @Override
    public int syncToPlatform(Context context, OperationType operationType) {
        return 0;
    }

    /**
     * Writes every stored field plus the shouldSync flag. Booleans go in as SQLite integers 1 or
     * 0, which the loaders compare against 1. Returns the new rowid narrowed to int, -1 when
     * SQLiteDatabase.insert fails, or 0 when an exception is caught.
     */
    @Override
    public int insert(Context context, boolean shouldSync) {
        SQLiteDatabase db = null;
        int row_id = 0;
        try {
            db = new SQLiteDataSource(context).openWritableDatabase();
            ContentValues contentValues = new ContentValues();
            contentValues.put("trigger", getTrigger());
            contentValues.put("archived", isArchived());
            contentValues.put("uuid", getUuid());
            contentValues.put("createdByUser", isCreatedByUser());
            contentValues.put("shouldSync", shouldSync);
            try {
                // The date getters never return null: a trigger that was never given dates is
                // stored with both dates set to the time of the first getCreatedDate call.
                contentValues.put("createdDate", PrileLixProperties.dateFormat.format(getCreatedDate()));
                contentValues.put("updatedDate", PrileLixProperties.dateFormat.format(getUpdatedDate()));
            }catch (Exception e){
                e.printStackTrace();
            }
            row_id = (int)db.insert("craving_triggers", null, contentValues);
        } catch (Exception e) {
            new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(context, e);
        } finally {
            if (db != null) db.close();
        }
        return row_id;
    }

    @Override
    public int update(Context context, boolean shouldSync) {
        SQLiteDatabase db = null;
        int row_id = 0;
        try {
            db = new SQLiteDataSource(context).openWritableDatabase();
            ContentValues contentValues = new ContentValues();
            contentValues.put("trigger", getTrigger());
            contentValues.put("updatedDate", PrileLixProperties.dateFormat.format(new Date()));
            contentValues.put("shouldSync", shouldSync);
            row_id = db.update("craving_triggers", contentValues, "uuid = ?", new String[]{getUuid()});
        } catch (Exception e) {
            new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(context, e);
        } finally {
            if (db != null) db.close();
        }
        return row_id;
    }

    @Override
    public int delete(Context context) {
        // Does not set this object's archived flag, updatedDate or shouldSync, and leaves solution
        // mappings alone. Afterwards getAllTriggers skips the row, while the getModel variants
        // still load it with archived true. Returns the number of rows changed.
        SQLiteDatabase db = null;
        int row_id = 0;
        try {
            db = new SQLiteDataSource(context).openWritableDatabase();
            // Soft delete: the row is only marked as archived
            ContentValues contentValues = new ContentValues();
            contentValues.put("archived", true);
            row_id = db.update("craving_triggers", contentValues, "uuid = ?", new String[]{getUuid()});
        } catch (Exception e) {
            new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(context, e);
        } finally {
            if (db != null) db.close();
        }
        return row_id;
    }

    @Override
    public boolean exists(Context context, String uuid) {
        SQLiteDatabase db = null;
        try {
            db = new SQLiteDataSource(context).openWritableDatabase();
            Cursor cursor= db.rawQuery("SELECT * FROM craving_triggers WHERE uuid = ?", new String[]{String.valueOf(uuid)});
            boolean found = cursor.getCount() > 0;
            cursor.close();
            if(found){
                return true;
            }
        }catch (Exception e) {
            new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(context, e);
        } finally {
            if (db != null) db.close();
        }
        return false;
    }

    @Override
    public Trigger initWithJSON(JSONObject jsonObject) {
        setUuid(JSONHandler.getJSONValue(jsonObject, "uuid", String.class));
        setTrigger(JSONHandler.getJSONValue(jsonObject, "trigger", String.class));
        setArchived(JSONHandler.getJSONValue(jsonObject, "archived", boolean.class));
        setCreatedByUser(JSONHandler.getJSONValue(jsonObject, "createdByUser", boolean.class));
        try {
            setCreatedDate(PrileLixProperties.cyberLiverPlatformFormat.parse(JSONHandler.getJSONValue(jsonObject, "createdDate", String.class)));
            setUpdatedDate(PrileLixProperties.cyberLiverPlatformFormat.parse(JSONHandler.getJSONValue(jsonObject, "updatedDate", String.class)));
        }catch (Exception e){
            e.printStackTrace();
        }
        return this;
    }

    @Override
    public JSONObject toJSONObject() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("uuid", getUuid());
            jsonObject.put("trigger", getTrigger());
            try {
                jsonObject.put("createdDate", PrileLixProperties.dateFormat.format(getCreatedDate()));
                jsonObject.put("updatedDate", PrileLixProperties.dateFormat.format(getUpdatedDate()));
            }catch (Exception e){
                e.printStackTrace();
            }
            jsonObject.put("archived", isArchived());
            jsonObject.put("createdByUser", isCreatedByUser());
        }catch (JSONException e){
            e.printStackTrace();
        }
        return jsonObject;
    }

    public String getTrigger() {
        return trigger;
    }

    public void setTrigger(String trigger) {
        this.trigger = trigger;
    }

    public boolean isArchived() {
        return archived;
    }

    public void setArchived(boolean archived) {
        this.archived = archived;
    }

    public boolean isCreatedByUser() {
        return createdByUser;
    }

    public void setCreatedByUser(boolean createdByUser) {
        this.createdByUser = createdByUser;
    }

    public Date getCreatedDate() {
        // The first read with no date stores the current time, so later reads return the same Date
        // object instead of a new time.
        if(createdDate == null){
            createdDate = new Date();
        }
        return createdDate;
    }

    public void setCreatedDate(Date createdDate) {
        this.createdDate = createdDate;
    }

    /**
     * Null until one of the getModel variants runs, which creates the list if needed and appends
     * to it.
     */
    private List<TriggerSolution> solutions;

    public List<TriggerSolution> getSolutions() {
        return solutions;
    }

    public void setSolutions(List<TriggerSolution> solutions) {
        this.solutions = solutions;
    }

    /**
     * Kept in memory only: no database method or JSON conversion reads or writes it.
     */
    private boolean selected;

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
