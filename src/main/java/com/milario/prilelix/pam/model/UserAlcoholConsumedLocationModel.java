/*
 * Carries one record of where alcohol was consumed: a drinking spot reference, a location with
 * name and coordinates, accuracy, source details and several integer flags, plus two separate
 * string identifiers and a creation date. Four constructors fill different subsets of these
 * fields. Every field a constructor leaves out keeps its Java default (0, 0.0 or null) until a
 * setter changes it. The accessors only read or write fields directly, with no checks or
 * conversions, so any rules on ranges or formats rest with the callers.
 */
package com.milario.prilelix.pam.model;

import java.util.Date;

public class UserAlcoholConsumedLocationModel {
    /**
     * Integer key of the record; the uuid-based constructor and the two place-only constructors
     * skip it, so there it stays 0 until setUser_alcohol_consumed_location_id is called.
     */
    private int user_alcohol_consumed_location_id;
    private int drinking_spots_id;
    private int location_id;
    private int accuracy;
    private int user_alcohol_consumption_updated;
    /**
     * The getter and setter pass the same Date object through, so changing the returned Date
     * changes this record's time too; it is null unless a long constructor or the setter supplies
     * it.
     */
    private Date user_alcohol_consumed_location_updated_date_time;
    private int alert_triggered;
    private int accepted;
    /**
     * Both source fields are filled together by the two long constructors and are otherwise 0 and
     * null.
     */
    private int location_obtained_source_id;
    private String location_obtained_source_type;
    private String drinking_spots_name;
    /**
     * No constructor sets created_date; it is null until setCreated_date is called.
     */
    private Date created_date;
    /**
     * A separate field from user_alcohol_consumed_location_uuid further down; no constructor fills
     * it, so it stays null until setUuid.
     */
    private String uuid;
    /**
     * location_type and is_preferred are filled only through their setters, leaving null and 0
     * otherwise.
     */
    private String location_type;
    private int is_preferred;

    /**
     * @return the location_type
     */
    public String getLocation_type() {
        return location_type;
    }

    /**
     * @param location_type the location_type to set
     */
    public void setLocation_type(String location_type) {
        this.location_type = location_type;
    }

    /**
     * Leaves every field at its default, for callers that populate the record field by field
     * through setters.
     */
    public UserAlcoholConsumedLocationModel()
    {

    }

    /**
     * Fills the integer key together with the place name and coordinates, but neither uuid field,
     * nor created_date, location_type, is_preferred or isForNudge; those keep their defaults.
     */
    public UserAlcoholConsumedLocationModel(int user_alcohol_consumed_location_id, int drinking_spots_id, int location_id, int accuracy, int user_alcohol_consumption_updated, Date user_alcohol_consumed_location_updated_date_time, int alert_triggered, int accepted, int location_obtained_source_id, String location_obtained_source_type, String drinking_spots_name, String location_name, double latitude, double longitude) {
        this.user_alcohol_consumed_location_id = user_alcohol_consumed_location_id;
        this.drinking_spots_id = drinking_spots_id;
        this.location_id = location_id;
        this.accuracy = accuracy;
        this.user_alcohol_consumption_updated = user_alcohol_consumption_updated;
        this.user_alcohol_consumed_location_updated_date_time = user_alcohol_consumed_location_updated_date_time;
        this.alert_triggered = alert_triggered;
        this.accepted = accepted;
        this.location_obtained_source_id = location_obtained_source_id;
        this.location_obtained_source_type = location_obtained_source_type;
        this.drinking_spots_name = drinking_spots_name;
        this.location_name = location_name;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    /**
     * Keys the record by user_alcohol_consumed_location_uuid instead of the integer id, which
     * stays 0; location_name stays null and latitude and longitude stay 0.0, so coordinates must
     * be added with setters where needed.
     */
    public UserAlcoholConsumedLocationModel(String user_alcohol_consumed_location_uuid, int drinking_spots_id, int location_id, int accuracy, int user_alcohol_consumption_updated, Date user_alcohol_consumed_location_updated_date_time, int alert_triggered, int accepted, int location_obtained_source_id, String location_obtained_source_type, String drinking_spots_name) {
        this.user_alcohol_consumed_location_uuid = user_alcohol_consumed_location_uuid;
        this.drinking_spots_id = drinking_spots_id;
        this.location_id = location_id;
        this.accuracy = accuracy;
        this.user_alcohol_consumption_updated = user_alcohol_consumption_updated;
        this.user_alcohol_consumed_location_updated_date_time = user_alcohol_consumed_location_updated_date_time;
        this.alert_triggered = alert_triggered;
        this.accepted = accepted;
        this.location_obtained_source_id = location_obtained_source_id;
        this.location_obtained_source_type = location_obtained_source_type;
        this.drinking_spots_name = drinking_spots_name;
    }

    /**
     * Describes only a place; every consumption field, including the record key, flags and dates,
     * keeps its default of 0 or null.
     */
    public UserAlcoholConsumedLocationModel(int location_id,String location_name, double latitude, double longitude) {
        this.location_id=location_id;
        this.location_name = location_name;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    /**
     * Same as the place constructor above but without the id, so location_id stays 0.
     */
    public UserAlcoholConsumedLocationModel(String location_name, double latitude, double longitude) {

        this.location_name = location_name;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public int getUser_alcohol_consumed_location_id() {
        return user_alcohol_consumed_location_id;
    }

    public void setUser_alcohol_consumed_location_id(int user_alcohol_consumed_location_id) {
        this.user_alcohol_consumed_location_id = user_alcohol_consumed_location_id;
    }

    public int getDrinking_spots_id() {
        return drinking_spots_id;
    }

    public void setDrinking_spots_id(int drinking_spots_id) {
        this.drinking_spots_id = drinking_spots_id;
    }

    public int getLocation_id() {
        return location_id;
    }

    public void setLocation_id(int location_id) {
        this.location_id = location_id;
    }

    public int getAccuracy() {
        return accuracy;
    }

    public void setAccuracy(int accuracy) {
        this.accuracy = accuracy;
    }

    public int getUser_alcohol_consumption_updated() {
        return user_alcohol_consumption_updated;
    }

    public void setUser_alcohol_consumption_updated(int user_alcohol_consumption_updated) {
        this.user_alcohol_consumption_updated = user_alcohol_consumption_updated;
    }

    public Date getUser_alcohol_consumed_location_updated_date_time() {
        return user_alcohol_consumed_location_updated_date_time;
    }

    public void setUser_alcohol_consumed_location_updated_date_time(Date user_alcohol_consumed_location_updated_date_time) {
        this.user_alcohol_consumed_location_updated_date_time = user_alcohol_consumed_location_updated_date_time;
    }

    public int getAlert_triggered() {
        return alert_triggered;
    }

    public void setAlert_triggered(int alert_triggered) {
        this.alert_triggered = alert_triggered;
    }

    public int getAccepted() {
        return accepted;
    }

    public void setAccepted(int accepted) {
        this.accepted = accepted;
    }

    public int getLocation_obtained_source_id() {
        return location_obtained_source_id;
    }

    public void setLocation_obtained_source_id(int location_obtained_source_id) {
        this.location_obtained_source_id = location_obtained_source_id;
    }

    public String getLocation_obtained_source_type() {
        return location_obtained_source_type;
    }

    public void setLocation_obtained_source_type(String location_obtained_source_type) {
        this.location_obtained_source_type = location_obtained_source_type;
    }

    public String getDrinking_spots_name() {
        return drinking_spots_name;
    }

    public void setDrinking_spots_name(String drinking_spots_name) {
        this.drinking_spots_name = drinking_spots_name;
    }

    /**
     * @return the user_alcohol_consumed_location_uuid
     */
    public String getUser_alcohol_consumed_location_uuid() {
        // Returns the uuid from the uuid-based constructor or the setter; records built by the
        // other constructors return null here.
        return user_alcohol_consumed_location_uuid;
    }

    /**
     * @param user_alcohol_consumed_location_uuid the user_alcohol_consumed_location_uuid to set
     */
    public void setUser_alcohol_consumed_location_uuid(String user_alcohol_consumed_location_uuid) {
        this.user_alcohol_consumed_location_uuid = user_alcohol_consumed_location_uuid;
    }

    /**
     * @return the uuid
     */
    public String getUuid() {
        // Independent of getUser_alcohol_consumed_location_uuid; setting one never changes the
        // other.
        return uuid;
    }

    /**
     * @param uuid the uuid to set
     */
    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    /**
     * @return the created_date
     */
    public Date getCreated_date() {
        return created_date;
    }

    /**
     * @param created_date the created_date to set
     */
    public void setCreated_date(Date created_date) {
        this.created_date = created_date;
    }



    /**
     * Coordinates default to 0.0, which is also a valid latitude and longitude, so a zero here
     * cannot by itself show that no position was set.
     */
    private double longitude;

    private double latitude;
    /**
     * Set by three of the constructors; the uuid-based one and the empty one leave it null.
     */
    private String location_name;
    private String user_alcohol_consumed_location_uuid;

    /**
     * @return the is_preferred
     */
    public int getIs_preferred() {
        return is_preferred;
    }

    /**
     * @param is_preferred the is_preferred to set
     */
    public void setIs_preferred(int is_preferred) {
        this.is_preferred = is_preferred;
    }

    /**
     * @return the longitude
     */
    public double getLongitude() {
        return longitude;
    }

    /**
     * @param longitude the longitude to set
     */
    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    /**
     * @return the latitude
     */
    public double getLatitude() {
        return latitude;
    }

    /**
     * @param latitude the latitude to set
     */
    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    /**
     * @return the location_name
     */
    public String getLocation_name() {
        return location_name;
    }

    /**
     * @param location_name the location_name to set
     */
    public void setLocation_name(String location_name) {
        this.location_name = location_name;
    }
    /**
     * Only setIsForNudge writes this flag; it is 0 on any freshly built record.
     */
    private int isForNudge;

    public int getIsForNudge() {
        return isForNudge;
    }

    public void setIsForNudge(int isForNudge) {
        this.isForNudge = isForNudge;
    }

}
