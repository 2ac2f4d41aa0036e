/*
 * Holds one dated entry with an integer type, a record UUID and a user id, plus its own
 * alcodiaryId.
 */
package com.milario.prilelix.pam.model;

import java.util.Date;

public class AlcoDiaryDetailsModel {

    private int alcodiaryId;
    private int type;
    private String record_uuid;
    /**
     * The setter stores and the getter returns the same Date object, not a copy.
     */
    private Date dateTime;
    private int user_id;

    public AlcoDiaryDetailsModel() {
    }

    /**
     * Fills every field except alcodiaryId, which remains 0 until it is set separately.
     */
    public AlcoDiaryDetailsModel(int type, String record_uuid, Date dateTime, int user_id) {
        this.type = type;
        this.record_uuid = record_uuid;
        this.dateTime = dateTime;
        this.user_id = user_id;
    }

    public int getAlcodiaryId() {
        return alcodiaryId;
    }

    public Date getDateTime() {
        return dateTime;
    }

    public String getRecord_uuid() {
        return record_uuid;
    }

    public int getType() {
        return type;
    }

    public int getUser_id() {
        return user_id;
    }

    public void setAlcodiaryId(int alcodiaryId) {
        this.alcodiaryId = alcodiaryId;
    }

    public void setDateTime(Date dateTime) {
        this.dateTime = dateTime;
    }

    public void setRecord_uuid(String record_uuid) {
        this.record_uuid = record_uuid;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }
}
