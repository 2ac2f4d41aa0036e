/*
 * Models a sobriety reason with a selected flag, stored in the sobriety_reasons table through the
 * Bean base class. getReasons loads the non-archived rows, optionally only the selected ones.
 * toJSONObject serializes a reason together with its uuid, dates and archived flag, and equality
 * compares the reason text alone.
 */
package com.milario.prilelix.models;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.milario.prilelix.common.PrileLixProperties;
import com.milario.prilelix.database.SQLiteDataSource;
import com.milario.prilelix.utilities.GoogleAnalyticsTracking;
import com.milario.prilelix.utilities.ReflectionUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SobrietyReason extends Bean<SobrietyReason> {
    private static final long serialVersionUID = -6196182881026339449L;

    private static String[] fields = {"reason", "selected"};
    /**
     * Insert and update use the very same array as fields, so both reason and selected are written
     * in each case.
     */
    private static String[] insertFields = fields;
    private static String[] updateFields = insertFields;

    private String reason;
    private boolean selected;

    public SobrietyReason() {
        super("sobriety_reasons", fields, insertFields, updateFields);
    }


    public static List<SobrietyReason> getReasons(Context ctx, boolean getSelectedOnly) {
        List<SobrietyReason> reasons = new ArrayList<>();
        SQLiteDatabase database = null;
        Cursor cursor = null;
        try {
            database = new SQLiteDataSource(ctx).openWritableDatabase();
            // Archived rows are always excluded; getSelectedOnly adds a selected = 1 condition,
            // with the flag stored as an integer.
            String query = "SELECT * FROM sobriety_reasons WHERE archived = 0";
            if (getSelectedOnly) {
                query = query + " AND selected = 1";
            }
            cursor = database.rawQuery(query, null);
            while (cursor.moveToNext()) {
                SobrietyReason sobrietyReason = new SobrietyReason();
                // getModel is called for its effect on this instance, and its return value is not
                // used here.
                sobrietyReason.getModel(ctx, cursor);
                reasons.add(sobrietyReason);
            }
        } catch (Exception e) {
            new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(ctx, e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (database != null) {
                database.close();
            }
        }
        return reasons;
    }

    /**
     * Two reasons are equal when their text matches, whatever their selected state.
     */
    @Override
    public boolean equals(Object object) {
        SobrietyReason other = (SobrietyReason) object;
        return (this.reason.equals(other.getReason()));
    }

    public String getReason() {
        return reason;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * Builds the JSON in three guarded steps, each of which logs its own error: the field values
     * and uuid, then the formatted created and updated dates, then archived as 1 or 0.
     */
    @Override
    public JSONObject toJSONObject() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject = ReflectionUtils.fillJsonObject(getFields(), this);
            jsonObject.put("uuid", this.getUuid());
        } catch (JSONException e) {
            e.printStackTrace();
            // If reflection fails, the empty object is returned; if only the uuid put fails, the
            // object already holds the reflected fields.
            return jsonObject;
        }
        try {
            jsonObject.put("createdDate", PrileLixProperties.dateFormat.format(getCreatedDate()));
            jsonObject.put("updatedDate", PrileLixProperties.dateFormat.format(getUpdatedDate()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            jsonObject.put("archived", isArchived() ? 1 : 0);
        } catch (JSONException e) {
            e.printStackTrace();
            return jsonObject;
        }
        return jsonObject;
    }

}
