/*
 * Holds one queued sync change as a mutable bean. The full constructor fills every column except
 * the row id, and plain getters and setters expose each field under its column name, with no
 * checks or conversions.
 */
package com.milario.prilelix.webservice.model;

import java.util.Date;

/**
 * One row of the platform_sync queue: a change to send to the platform. record_operation is
 * 1 insert, 2 update, 3 delete; priority is the job type that PlatformSyncService runs for it.
 */
public class PlatformSyncModel {

    /**
     * Row id of the queue entry; the six-argument constructor leaves it 0, so only
     * setPlatform_sync_id gives it a value.
     */
    private int platform_sync_id;
    private String table_name;
    private long record_id;
    private int record_operation;
    /**
     * Kept by reference. The constructor, getter and setter neither copy this Date nor reject
     * null, so a caller that changes the object later changes this entry too.
     */
    private Date updated_date;
    private int priority;
    private String uuid_platform_sync;

    public PlatformSyncModel() {
    }

    /**
     * Values are stored as given, without validation, so an out-of-range record_operation or a
     * null table_name is kept unchanged.
     */
    public PlatformSyncModel(String table_name, long record_id, int record_operation, Date updated_date, int priority, String uuid_platform_sync) {
        this.table_name = table_name;
        this.record_id = record_id;
        this.record_operation = record_operation;
        this.updated_date = updated_date;
        this.priority = priority;
        this.uuid_platform_sync = uuid_platform_sync;
    }

    public int getPlatform_sync_id() {
        return platform_sync_id;
    }

    public void setPlatform_sync_id(int platform_sync_id) {
        this.platform_sync_id = platform_sync_id;
    }

    public String getTable_name() {
        return table_name;
    }

    public void setTable_name(String table_name) {
        this.table_name = table_name;
    }

    public long getRecord_id() {
        return record_id;
    }

    public void setRecord_id(long record_id) {
        this.record_id = record_id;
    }

    public int getRecord_operation() {
        return record_operation;
    }

    public void setRecord_operation(int record_operation) {
        this.record_operation = record_operation;
    }

    public Date getUpdated_date() {
        return updated_date;
    }

    public void setUpdated_date(Date updated_date) {
        this.updated_date = updated_date;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public String getUuid_platform_sync() {
        return uuid_platform_sync;
    }

    public void setUuid_platform_sync(String uuid_platform_sync) {
        this.uuid_platform_sync = uuid_platform_sync;
    }
}
