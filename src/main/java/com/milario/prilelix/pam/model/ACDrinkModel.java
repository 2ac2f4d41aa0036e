/*
 * Holds one drink entry as a plain mutable bean: name, identifiers, alcohol percentage, quantity,
 * consumed units, a BAC value, and the time the drink was consumed, with a display string kept
 * beside the Date. There is no constructor, so each new object starts with numbers at zero and
 * references at null. Callers fill it one field at a time through the setters. No setter checks or
 * converts its argument, and no field is computed from another, so quantity, alcohol percentage
 * and consumed units are never recalculated here.
 */
package com.milario.prilelix.pam.model;

import java.util.Date;

public class ACDrinkModel {

    private float bacValue;
    /**
     * Kept separately from consumedDate, and setting one never updates the other. A caller that
     * changes the date must also set this text if the two should match.
     */
    private String consumedDateDisplay;
    private String name;
    private String uuid;
    /**
     * Stored apart from uuid; nothing here requires the two to differ or to be non-null.
     */
    private String triggerUuid;
    /**
     * The getter and setter pass the same Date object in and out rather than a copy, so mutating
     * it afterwards changes what this object reports.
     */
    private Date consumedDate;
    private int drinksID;
    private float alcoholPercentage;
    private int drinksCategoryID;
    private float quantity;
    private int brethalyserBACID;
    private float consumedUnits;
    /**
     * Stays 0 unless set; nothing in this class increments it.
     */
    private int repeatCount;


    public float getAlcoholPercentage() {
        return alcoholPercentage;
    }

    public float getBacValue() {
        return bacValue;
    }

    public int getBrethalyserBACID() {
        return brethalyserBACID;
    }

    public Date getConsumedDate() {
        return consumedDate;
    }

    public String getConsumedDateDisplay() {
        return consumedDateDisplay;
    }

    public float getConsumedUnits() {
        return consumedUnits;
    }

    public int getDrinksCategoryID() {
        return drinksCategoryID;
    }

    public int getDrinksID() {
        return drinksID;
    }

    public String getName() {
        return name;
    }

    public float getQuantity() {
        return quantity;
    }

    public int getRepeatCount() {
        return repeatCount;
    }

    public String getTriggerUuid() {
        return triggerUuid;
    }

    public String getUuid() {
        return uuid;
    }

    public void setAlcoholPercentage(float alcoholPercentage) {
        this.alcoholPercentage = alcoholPercentage;
    }

    public void setBacValue(float bacValue) {
        this.bacValue = bacValue;
    }

    public void setBrethalyserBACID(int brethalyserBACID) {
        this.brethalyserBACID = brethalyserBACID;
    }

    public void setConsumedDate(Date consumedDate) {
        this.consumedDate = consumedDate;
    }

    public void setConsumedDateDisplay(String consumedDateDisplay) {
        this.consumedDateDisplay = consumedDateDisplay;
    }

    public void setConsumedUnits(float consumedUnits) {
        this.consumedUnits = consumedUnits;
    }

    public void setDrinksCategoryID(int drinksCategoryID) {
        this.drinksCategoryID = drinksCategoryID;
    }

    public void setDrinksID(int drinksID) {
        this.drinksID = drinksID;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setQuantity(float quantity) {
        this.quantity = quantity;
    }

    public void setRepeatCount(int repeatCount) {
        this.repeatCount = repeatCount;
    }

    public void setTriggerUuid(String triggerUuid) {
        this.triggerUuid = triggerUuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }
}
