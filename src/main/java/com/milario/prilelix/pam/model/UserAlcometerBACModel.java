/*
 * Carries one breath alcohol reading for a user: the double BAC value, its time, a proof image
 * name, a did-not-drink flag, an area limit id, a breathalyser device id, a uacl_id string and a
 * uuid. The nine-argument constructor fills everything except the record's own integer id and
 * drinksCount, which come only from setters. The empty constructor leaves all fields at Java
 * defaults, and the accessors read and write fields directly without checks.
 */
package com.milario.prilelix.pam.model;

import java.util.Date;

public class UserAlcometerBACModel {
    private int user_alcometer_bac_id;
    private int user_id;
    private double bac;
    private Date consumed_time;
    /**
     * Held as a String, unlike the integer ids in this class, so compare it with equals rather
     * than ==.
     */
    private String uacl_id;
    private String uuid;
    private String proofImage;
    /**
     * Kept as an int flag; nothing here checks its value.
     */
    private int did_not_drink;
    /**
     * No constructor takes drinksCount; it is 0 until setDrinksCount runs.
     */
    private int drinksCount;
    private int bac_limit_by_area_id;
    private String breathalyser_device_id;
    public String getBreathalyser_device_id() {
        return breathalyser_device_id;
    }
    public void setBreathalyser_device_id(String breathalyser_device_id) {
        this.breathalyser_device_id = breathalyser_device_id;
    }
    public int getBac_limit_by_area_id() {
        return bac_limit_by_area_id;
    }
    public void setBac_limit_by_area_id(int bac_limit_by_area_id) {
        this.bac_limit_by_area_id = bac_limit_by_area_id;
    }
    /**
     * @return the drinksCount
     */
    public int getDrinksCount() {
        return drinksCount;
    }
    /**
     * @param drinksCount the drinksCount to set
     */
    public void setDrinksCount(int drinksCount) {
        this.drinksCount = drinksCount;
    }
    public int getDid_not_drink() {
        return did_not_drink;
    }
    public void setDid_not_drink(int did_not_drink) {
        this.did_not_drink = did_not_drink;
    }
    public String getProofImage() {
        return proofImage;
    }
    public void setProofImage(String proofImage) {
        this.proofImage = proofImage;
    }
    public UserAlcometerBACModel()
    {

    }
    /**
     * Fills every field except user_alcometer_bac_id and drinksCount, which stay 0; the parameter
     * breathalyserDeviceId lands in breathalyser_device_id.
     */
    public UserAlcometerBACModel(int user_id, double bac, Date consumed_time, String uacl_id, String uuid,String proofImage,int did_not_drink,int bac_limit_by_area_id,String breathalyserDeviceId)
    {
        this.user_id = user_id;
        this.bac = bac;
        this.consumed_time = consumed_time;
        this.uacl_id = uacl_id;
        this.uuid = uuid;
        this.proofImage = proofImage;
        this.did_not_drink = did_not_drink;
        this.bac_limit_by_area_id=bac_limit_by_area_id;
        this.breathalyser_device_id=breathalyserDeviceId;
    }
    public int getUser_alcometer_bac_id() {
        return user_alcometer_bac_id;
    }
    public void setUser_alcometer_bac_id(int user_alcometer_bac_id) {
        this.user_alcometer_bac_id = user_alcometer_bac_id;
    }
    public int getUser_id() {
        return user_id;
    }
    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }
    public double getBac() {
        return bac;
    }
    public void setBac(double bac) {
        this.bac = bac;
    }
    /**
     * @return the consumed_time
     */
    public Date getConsumed_time() {
        // Returns the stored Date object itself, so mutating it changes this reading's time.
        return consumed_time;
    }
    public void setConsumed_time(Date consumed_time) {
        this.consumed_time = consumed_time;
    }
    public String getUacl_id() {
        return uacl_id;
    }
    public void setUacl_id(String uacl_id) {
        this.uacl_id = uacl_id;
    }
    public String getUuid() {
        return uuid;
    }
    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

}
