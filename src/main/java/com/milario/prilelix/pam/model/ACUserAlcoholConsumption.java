/*
 * Records one consumption event for a user: the quantity as a number and as text with a unit id,
 * the drink id, consumed units, a BAC value, the time and a location UUID, plus several int and
 * String flags. It is a mutable bean with no constructor or validation. Every field starts at zero
 * or null, and the caller copies values in through the setters. Flags such as archived and
 * isAlcometer are ints, so this class accepts any integer for them, not just two states.
 */
package com.milario.prilelix.pam.model;

import java.util.Date;

public class ACUserAlcoholConsumption {

    private int objectID;
    /**
     * The numeric quantity and quantityText are separate fields; setting one does not update the
     * other.
     */
    private float quantity;
    private String quantityText;
    private int quantityUnitID;
    /**
     * A String here, whereas ACDrinkModel holds drinksID as an int. Moving a value between the two
     * needs a conversion that this class does not perform.
     */
    private String drinksID;
    private float bacValue;
    private float consumedUnits;
    private String drinkImageName;
    private int userID;
    /**
     * The setter and getter pass the same Date object, not a copy.
     */
    private Date consumedTime;
    private String consumedLocationUUID;
    private int archived;
    private String uuid;
    /**
     * Kept as a String rather than a boolean, so its meaning depends on whatever text the caller
     * stores.
     */
    private String customDrinkFlag;
    /**
     * Independent of isAlcometer; nothing here clears it when isAlcometer is 0.
     */
    private int alcometerBacId;
    private int isAlcometer;

    public int getAlcometerBacId() {
        return alcometerBacId;
    }

    public int getArchived() {
        return archived;
    }

    public float getBacValue() {
        return bacValue;
    }

    public String getConsumedLocationUUID() {
        return consumedLocationUUID;
    }

    public Date getConsumedTime() {
        return consumedTime;
    }

    public float getConsumedUnits() {
        return consumedUnits;
    }

    public String getCustomDrinkFlag() {
        return customDrinkFlag;
    }

    public String getDrinkImageName() {
        return drinkImageName;
    }

    public String getDrinksID() {
        return drinksID;
    }

    public int getIsAlcometer() {
        return isAlcometer;
    }

    public int getObjectID() {
        return objectID;
    }

    public float getQuantity() {
        return quantity;
    }

    public String getQuantityText() {
        return quantityText;
    }

    public int getQuantityUnitID() {
        return quantityUnitID;
    }

    public int getUserID() {
        return userID;
    }

    public String getUuid() {
        return uuid;
    }

    public void setAlcometerBacId(int alcometerBacId) {
        this.alcometerBacId = alcometerBacId;
    }

    public void setArchived(int archived) {
        this.archived = archived;
    }

    public void setBacValue(float bacValue) {
        this.bacValue = bacValue;
    }

    public void setConsumedLocationUUID(String consumedLocationUUID) {
        this.consumedLocationUUID = consumedLocationUUID;
    }

    public void setConsumedTime(Date consumedTime) {
        this.consumedTime = consumedTime;
    }

    public void setConsumedUnits(float consumedUnits) {
        this.consumedUnits = consumedUnits;
    }

    public void setCustomDrinkFlag(String customDrinkFlag) {
        this.customDrinkFlag = customDrinkFlag;
    }

    public void setDrinkImageName(String drinkImageName) {
        this.drinkImageName = drinkImageName;
    }

    public void setDrinksID(String drinksID) {
        this.drinksID = drinksID;
    }

    public void setIsAlcometer(int isAlcometer) {
        this.isAlcometer = isAlcometer;
    }

    public void setObjectID(int objectID) {
        this.objectID = objectID;
    }

    public void setQuantity(float quantity) {
        this.quantity = quantity;
    }

    public void setQuantityText(String quantityText) {
        this.quantityText = quantityText;
    }

    public void setQuantityUnitID(int quantityUnitID) {
        this.quantityUnitID = quantityUnitID;
    }

    public void setUserID(int userID) {
        this.userID = userID;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }
}
