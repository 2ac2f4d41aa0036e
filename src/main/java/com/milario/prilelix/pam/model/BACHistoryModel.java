/*
 * Holds per-user BAC figures: a highest and a last value with an integer source, a uuid, and
 * created and updated dates. There is no constructor, so a new object has zeros and nulls until
 * the setters run.
 */
package com.milario.prilelix.pam.model;

import java.util.Date;

public class BACHistoryModel {
    private int bac_history_id;
    private int user_id;
    private int bac_src;
    /**
     * Stored as given. The class never compares it with last_bac, so it does not stay at or above
     * that value by itself.
     */
    private float highest_bac;
    private float last_bac;
    /**
     * Neither date is set automatically; updated changes only when setUpdated is called.
     */
    private Date updated;
    private Date created;
    private String uuid;

    public int getBac_history_id() {
        return bac_history_id;
    }

    public int getBac_src() {
        return bac_src;
    }

    public Date getCreated() {
        return created;
    }

    public float getHighest_bac() {
        return highest_bac;
    }

    public float getLast_bac() {
        return last_bac;
    }

    public Date getUpdated() {
        return updated;
    }

    public int getUser_id() {
        return user_id;
    }

    public String getUuid() {
        return uuid;
    }

    public void setBac_history_id(int bac_history_id) {
        this.bac_history_id = bac_history_id;
    }

    public void setBac_src(int bac_src) {
        this.bac_src = bac_src;
    }

    public void setCreated(Date created) {
        this.created = created;
    }

    public void setHighest_bac(float highest_bac) {
        this.highest_bac = highest_bac;
    }

    public void setLast_bac(float last_bac) {
        this.last_bac = last_bac;
    }

    public void setUpdated(Date updated) {
        this.updated = updated;
    }

    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }
}
