/*
 * Plain holder for one sent emergency message: what it said, where it was sent from, to whom and
 * when, plus the sender's id and a uuid. The setters store each value as given, with no checks.
 */
package com.milario.prilelix.alert.model;

import java.util.Date;

/**
 * One emergency (ICE) message sent, a row of ice_history.
 */
public class ICEHistoryModel {

    /**
     * Starts at 0 until set, as do latitude and longitude; every other field starts null.
     */
    private int user_id;
    private String message;
    private String address;
    private double latitude;
    private double longitude;
    /**
     * All recipients are held in one String; how several are joined is left to the caller.
     */
    private String contacts;
    /**
     * Kept as a Date, so turning it to and from stored text is left to the caller.
     */
    private Date created;
    private String uuid;

    public int getUser_id() {
        return user_id;
    }

    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public String getContacts() {
        return contacts;
    }

    public void setContacts(String contacts) {
        this.contacts = contacts;
    }

    public Date getCreated() {
        return created;
    }

    public void setCreated(Date created) {
        this.created = created;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }
}
