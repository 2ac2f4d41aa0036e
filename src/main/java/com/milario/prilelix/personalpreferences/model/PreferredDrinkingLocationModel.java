/*
 * Plain holder for one saved drinking place. Each getter returns its field unchanged, and each
 * setter overwrites it with no checks or conversion. Fields start at Java's defaults: 0, 0.0 or
 * null. Nothing here enforces the 0/1 flag values or the -1 marker, so code that builds or reads
 * these objects has to keep them.
 */
package com.milario.prilelix.personalpreferences.model;

import java.util.Date;

/**
 * A place the user drinks at, a row of preferred_drinking_location. is_preferred and
 * is_for_nudge are 0/1 flags; is_for_nudge -1 means not set.
 */
public class PreferredDrinkingLocationModel {

    private int preferred_drinking_location_id;
    private String name;
    /**
     * An unset place reads 0.0, 0.0 rather than null, so these fields alone cannot tell it apart
     * from that real point.
     */
    private double latitude;
    private double longitude;
    private String uuid;
    /**
     * The setter keeps the caller's Date instance, not a copy, so later changes to that Date show
     * through the getter.
     */
    private Date created_date;
    private int is_preferred;
    /**
     * A newly constructed object holds 0 here, not -1, so the not-set value must be stored
     * explicitly.
     */
    private int is_for_nudge;
    private String location_type;
    private String custom_name;
    private int isArchived;

    public int getPreferred_drinking_location_id() {
        return preferred_drinking_location_id;
    }

    public void setPreferred_drinking_location_id(int preferred_drinking_location_id) {
        this.preferred_drinking_location_id = preferred_drinking_location_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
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

    public int getIs_preferred() {
        return is_preferred;
    }

    public void setIs_preferred(int is_preferred) {
        this.is_preferred = is_preferred;
    }

    public int getIs_for_nudge() {
        return is_for_nudge;
    }

    public void setIs_for_nudge(int is_for_nudge) {
        this.is_for_nudge = is_for_nudge;
    }

    public String getLocation_type() {
        return location_type;
    }

    public void setLocation_type(String location_type) {
        this.location_type = location_type;
    }

    public String getCustom_name() {
        return custom_name;
    }

    public void setCustom_name(String custom_name) {
        this.custom_name = custom_name;
    }

    public int getIsArchived() {
        return isArchived;
    }

    public void setIsArchived(int isArchived) {
        this.isArchived = isArchived;
    }
}
