/*
 * Mutable holder with only the default constructor; numeric fields start at 0 and uuid and
 * created_date at null until their setters are called.
 */
package com.milario.prilelix.personalpreferences.model;

import java.util.Date;

/**
 * A preferred drinking day and time of day (a row of preferred_drinking_days); also used for
 * craving times (user_cravings).
 */
public class PreferredDrinkingDaysModel {

    /**
     * Stays 0 until set, since nothing here assigns it.
     */
    private int preferred_drinking_days_id;
    private int user_id;
    /**
     * Any int is accepted; no range is checked here.
     */
    private int week_day;
    /**
     * Stored as a plain int with no check on its range.
     */
    private int preferred_time;
    private String uuid;
    /**
     * The getter returns this same Date object, so changing it through the getter changes the
     * model.
     */
    private Date created_date;

    public int getPreferred_drinking_days_id() {
        return preferred_drinking_days_id;
    }

    public void setPreferred_drinking_days_id(int preferred_drinking_days_id) {
        this.preferred_drinking_days_id = preferred_drinking_days_id;
    }

    public int getUser_id() {
        return user_id;
    }

    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }

    public int getWeek_day() {
        return week_day;
    }

    public void setWeek_day(int week_day) {
        this.week_day = week_day;
    }

    public int getPreferred_time() {
        return preferred_time;
    }

    public void setPreferred_time(int preferred_time) {
        this.preferred_time = preferred_time;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public Date getCreated_date() {
        return created_date;
    }

    public void setCreated_date(Date created_date) {
        this.created_date = created_date;
    }
}
