/*
 * Carries one logged drink: the user, drink and unit ids, the amount, when it was consumed and the
 * location uuid, plus an image name, flags, a quantity text and an alcometer BAC id. Three
 * constructors fill successively smaller sets of these fields, and any field a constructor skips
 * keeps its Java default until a setter fills it. The BAC value, alcohol units, occasion id,
 * quick-add uuid and trigger uuid are reachable only through setters. The one derived accessor
 * turns the consumed time into epoch milliseconds.
 */
package com.milario.prilelix.pam.model;

import java.util.Date;

public class UserAlcoholConsumptionModel {
    private int uac_id;
    private int uac_u_id;
    private int uac_d_id;
    private float uac_consumed_quantity;
    private int uac_qunit_id;
    /**
     * Null until a constructor or setter supplies it; every constructor except the empty one takes
     * it as a parameter.
     */
    private Date uac_consumed_time;
    /**
     * Links to a location by its string uuid rather than by an integer location id.
     */
    private String uac_consumed_location_uuid;
    private String uac_drink_img_name;
    private int custom_drink_flag;
    private String uuid;
    private String quantity_text;
    private int archive;
    /**
     * Filled only by the thirteen-argument constructor or setAlcometer_bac_id; the shorter
     * constructors leave 0.
     */
    private int alcometer_bac_id;
    /**
     * @return the alcometer_bac_id
     */
    public int getAlcometer_bac_id() {
        return alcometer_bac_id;
    }
    /**
     * @return the archive
     */
    public int getArchive() {
        return archive;
    }
    /**
     * 1 - is custom drink
     */
    public int getCustom_drink_flag() {
        return custom_drink_flag;
    }
    /**
     * @return the quantity_text
     */
    public String getQuantity_text() {
        return quantity_text;
    }
    /**
     * No constructor takes the quick-add uuid or the trigger uuid, so both getters return null
     * until their setters run.
     */
    public String getQuick_add_drinks_uuid() {
        return quick_add_drinks_uuid;
    }
    public String getTriggerUuid() {
        return triggerUuid;
    }
    /**
     * The BAC value and alcohol units are floats written only by their setters, so they read 0.0
     * on records built by any constructor.
     */
    private float uac_bac_value;
    private float uac_alcohol_cons_units;
    /**
     * occasion_id is likewise setter-only and 0 by default.
     */
    private int occasion_id;
    /**
     * @return the occasion_id
     */
    public int getOccasion_id() {
        return occasion_id;
    }
    private String quick_add_drinks_uuid;
    private String triggerUuid;
    /**
     * @param alcometer_bac_id the alcometer_bac_id to set
     */
    public void setAlcometer_bac_id(int alcometer_bac_id) {
        this.alcometer_bac_id = alcometer_bac_id;
    }
    /**
     * @param archive the <br>
     * 0 - notArchived
     * 1- archived
     */
    public void setArchive(int archive) {
        this.archive = archive;
    }
    /**
     * @param cd_flag the custom_drink_flag to set <br/>
     * 0 - non-custom
     * 1 - is custom drink
     */
    public void setCustom_drink_flag(int cd_flag) {
        // Stores cd_flag unchanged; nothing here limits it to 0 or 1.
        this.custom_drink_flag = cd_flag;
    }
    /**
     * @param occasion_id the occasion_id to set
     */
    public void setOccasion_id(int occasion_id) {
        this.occasion_id = occasion_id;
    }
    /**
     * @param quantity_text the quantity_text to set
     */
    public void setQuantity_text(String quantity_text) {
        this.quantity_text = quantity_text;
    }
    public void setQuick_add_drinks_uuid(String quick_add_drinks_uuid) {
        this.quick_add_drinks_uuid = quick_add_drinks_uuid;
    }
    public void setTriggerUuid(String triggerUuid) {
        this.triggerUuid = triggerUuid;
    }
    public void setUac_alcohol_cons_units(float uac_alcohol_cons_units) {
        this.uac_alcohol_cons_units = uac_alcohol_cons_units;
    }
    public void setUac_bac_value(float uac_bac_value) {
        this.uac_bac_value = uac_bac_value;
    }
    /**
     * Parameters prefixed auc_ map one to one onto the uac_ fields in the same order; this is the
     * only constructor that fills quantity_text, archive and alcometer_bac_id.
     */
    public UserAlcoholConsumptionModel(int auc_id,  int auc_u_id,  int  auc_d_id,float auc_consumed_quantity,  int auc_qunit_id,  Date auc_consumed_time, String auc_consumed_location_uuid, String auc_drink_img_name, int custom_drink_flag, String uuid, String quantity_text, int archive,int alcometer_bac_id)
    {
        this.uac_id=auc_id;
        this.uac_u_id=auc_u_id;
        this.uac_d_id=auc_d_id;
        this.uac_consumed_quantity=auc_consumed_quantity;
        this.uac_qunit_id=auc_qunit_id;
        this.uac_consumed_time=auc_consumed_time;
        this.uac_consumed_location_uuid=auc_consumed_location_uuid;
        this.uac_drink_img_name=auc_drink_img_name;
        this.custom_drink_flag=custom_drink_flag;
        this.uuid=uuid;
        this.quantity_text=quantity_text;
        this.archive=archive;
        this.alcometer_bac_id=alcometer_bac_id;

    }



    /**
     * Leaves quantity_text null and archive and alcometer_bac_id at 0.
     */
    public UserAlcoholConsumptionModel(int uac_id,  int uac_u_id,  int  uac_d_id,float uac_consumed_quantity,  int uac_qunit_id,  Date uac_consumed_time, String uac_consumed_location_uuid, String uac_drink_img_name,int custom_drink_flag, String uuid)
    {
        this.uac_id=uac_id;
        this.uac_u_id=uac_u_id;
        this.uac_d_id=uac_d_id;
        this.uac_consumed_quantity=uac_consumed_quantity;
        this.uac_qunit_id=uac_qunit_id;
        this.uac_consumed_time=uac_consumed_time;
        this.uac_consumed_location_uuid=uac_consumed_location_uuid;
        this.uac_drink_img_name=uac_drink_img_name;
        this.custom_drink_flag=custom_drink_flag;
        this.uuid=uuid;

    }

    /**
     * Also drops custom_drink_flag, so it stays 0, the value documented as non-custom.
     */
    public UserAlcoholConsumptionModel(int auc_id,  int auc_u_id,  int  auc_d_id,float auc_consumed_quantity,  int auc_qunit_id,  Date auc_consumed_time, String auc_consumed_location_uuid, String auc_drink_img_name, String uuid)
    {
        this.uac_id=auc_id;
        this.uac_u_id=auc_u_id;
        this.uac_d_id=auc_d_id;
        this.uac_consumed_quantity=auc_consumed_quantity;
        this.uac_qunit_id=auc_qunit_id;
        this.uac_consumed_time=auc_consumed_time;
        this.uac_consumed_location_uuid=auc_consumed_location_uuid;
        this.uac_drink_img_name=auc_drink_img_name;
        this.uuid=uuid;
    }

    /**
     * Leaves every field at its default; uac_consumed_time is then null, so
     * getUac_consumed_time_long throws until a time is set.
     */
    public UserAlcoholConsumptionModel()
    {

    }

    public int getUac_id() {
        return uac_id;
    }

    public void setUac_id(int uac_id) {
        this.uac_id = uac_id;
    }

    public int getUac_u_id() {
        return uac_u_id;
    }

    public void setUac_u_id(int uac_u_id) {
        this.uac_u_id = uac_u_id;
    }

    public int getUac_d_id() {
        return uac_d_id;
    }

    public void setUac_d_id(int uac_d_id) {
        this.uac_d_id = uac_d_id;
    }

    public float getUac_consumed_quantity() {
        return uac_consumed_quantity;
    }

    public void setUac_consumed_quantity(float uac_consumed_quantity) {
        this.uac_consumed_quantity = uac_consumed_quantity;
    }

    public int getUac_qunit_id() {
        return uac_qunit_id;
    }

    public void setUac_qunit_id(int uac_qunit_id) {
        this.uac_qunit_id = uac_qunit_id;
    }

    /**
     * @param uac_consumed_time the uac_consumed_time to set
     */
    public void setUac_consumed_time(Date uac_consumed_time) {
        this.uac_consumed_time = uac_consumed_time;
    }

    /**
     * @return the uac_consumed_time
     */
    public Date getUac_consumed_time() {
        // Returns the stored Date object itself, so changes made to it affect this record.
        return uac_consumed_time;
    }

    /**
     * @return the uac_consumed_time in milliseconds
     */
    public Long getUac_consumed_time_long() {
        // Calls Date.getTime and boxes the result, so a Date holding 1500 ms past the epoch yields
        // 1500L; a null consumed time throws NullPointerException here.
        return uac_consumed_time.getTime();
    }

    /**
     * @return the uac_consumed_location_uuid
     */
    public String getUac_consumed_location_uuid() {
        return uac_consumed_location_uuid;
    }

    /**
     * @param auc_consumed_location_uuid the uac_consumed_location_uuid to set
     */
    public void setUac_consumed_location_uuid(String auc_consumed_location_uuid) {
        this.uac_consumed_location_uuid = auc_consumed_location_uuid;
    }

    /**
     * @return the uac_drink_img_name
     */
    public String getUac_drink_img_name() {
        return uac_drink_img_name;
    }

    /**
     * @param auc_drink_img_name the uac_drink_img_name to set
     */
    public void setUac_drink_img_name(String auc_drink_img_name) {
        this.uac_drink_img_name = auc_drink_img_name;
    }

    /**
     * @return the uuid
     */
    public String getUuid() {
        return uuid;
    }

    /**
     * @param uuid the uuid to set
     */
    public void setUuid(String uuid) {
        this.uuid = uuid;
    }
    /**
     * @return the uac_bac_value
     */
    public float getUac_bac_value() {
        return uac_bac_value;
    }
    /**
     * @return the uac_alcohol_cons_units
     */
    public float getUac_alcohol_cons_units() {
        return uac_alcohol_cons_units;
    }
}
