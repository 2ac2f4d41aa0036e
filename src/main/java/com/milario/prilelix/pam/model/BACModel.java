/*
 * Holds one BAC reading for a user: its float value, an integer source, ids and uuids, a creation
 * date, and int flags for archived and doNotDisplay. There is no constructor, so objects start
 * zeroed and are filled through setters, and no setter validates its value.
 */
package com.milario.prilelix.pam.model;

import java.util.Date;

public class BACModel {
    private int bac_id;
    private float bac_value;
    private int user_id;
    private int bac_src;
    private int archived;
    private String uuid;
    /**
     * Kept apart from uuid; nothing in this class links it to another object.
     */
    private String uacUUID;
    /**
     * An int, so values other than 0 and 1 are accepted and returned as given.
     */
    private int doNotDisplay;
    private Date created_date;

    public int getArchived() {
        return archived;
    }

    public int getBac_id() {
        return bac_id;
    }

    public int getBac_src() {
        return bac_src;
    }

    public float getBac_value() {
        return bac_value;
    }

    public Date getCreated_date() {
        return created_date;
    }

    public int getDoNotDisplay() {
        return doNotDisplay;
    }

    public String getUacUUID() {
        return uacUUID;
    }

    public int getUser_id() {
        return user_id;
    }

    public String getUuid() {
        return uuid;
    }

    public void setArchived(int archived) {
        this.archived = archived;
    }

    public void setBac_id(int bac_id) {
        this.bac_id = bac_id;
    }

    public void setBac_src(int bac_src) {
        this.bac_src = bac_src;
    }

    public void setBac_value(float bac_value) {
        this.bac_value = bac_value;
    }

    public void setCreated_date(Date created_date) {
        this.created_date = created_date;
    }

    public void setDoNotDisplay(int doNotDisplay) {
        this.doNotDisplay = doNotDisplay;
    }

    public void setUacUUID(String uacUUID) {
        this.uacUUID = uacUUID;
    }

    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }
}
