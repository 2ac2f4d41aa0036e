/*
 * Plain data holder for one app version record: an integer id, a name, a float version number and
 * a last-updated date, filled either through the four-argument constructor or the setters and read
 * back through the getters.
 */
package com.milario.prilelix.appversion.model;

import java.util.Date;

/**
 *
 * @description This is a appversion model
 */
public class AppVersionModel {
    // Declaring instance fields
    private int app_version_id;
    private String name;
    private Date updated_date;
    private float version;

    // Empty constructor
    public AppVersionModel(){}

    // Parameterized constructor
    public AppVersionModel(int app_version_id, String name, float version, Date updated_date){
        // The argument order is id, name, version, then date, which differs from the field
        // declaration order, so callers must pass version before updated_date.
        this.app_version_id=app_version_id;
        this.name=name;
        this.version=version;
        this.updated_date=updated_date;

    }

    // Setters and getter of instance fields
    public int getApp_version_id() {
        return app_version_id;
    }
    public String getName() {
        return name;
    }
    public Date getUpdated_date() {
        return updated_date;
    }
    public float getVersion() {
        return version;
    }

    public void setApp_version_id(int app_version_id) {
        this.app_version_id = app_version_id;
    }
    public void setName(String name) {
        this.name = name;
    }
    public void setUpdated_date(Date updated_date) {
        this.updated_date = updated_date;
    }
    public void setVersion(float version) {
        this.version = version;
    }
}
