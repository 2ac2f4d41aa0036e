/*
 * Immutable: every field is set once by the constructor and only getters follow, so a changed goal
 * needs a new instance.
 */
package com.milario.prilelix.personalpreferences.model;

import java.util.Date;

/**
 * The units allowed on one week day (1 Sunday to 7 Saturday), a row of user_daily_goal.
 */
public class DailyGoalModel {

    private int user_id;
    private int week_day;
    /**
     * A float, so a day's goal may be a fractional number of units.
     */
    private float units;
    private String uuid;
    private Date createdDate;
    private Date updatedDate;

    /**
     * The Date references are stored as given, so the caller and this model share the same mutable
     * Date objects.
     */
    public DailyGoalModel(int user_id, int week_day, float units, String uuid, Date createdDate, Date updatedDate) {
        this.user_id = user_id;
        this.week_day = week_day;
        this.units = units;
        this.uuid = uuid;
        this.createdDate = createdDate;
        this.updatedDate = updatedDate;
    }

    public int getUser_id() {
        return user_id;
    }

    public int getWeek_day() {
        return week_day;
    }

    public float getUnits() {
        return units;
    }

    public String getUuid() {
        return uuid;
    }

    public Date getCreatedDate() {
        return createdDate;
    }

    public Date getUpdatedDate() {
        return updatedDate;
    }
}
