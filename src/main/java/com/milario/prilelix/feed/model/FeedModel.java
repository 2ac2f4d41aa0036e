/*
 * Holds one feed entry as plain mutable fields, set and read through matching getters and setters
 * with no checks or conversions. Unset numbers stay 0 and the strings and date stay null, so a
 * reader cannot tell an unset code from a stored 0.
 */
package com.milario.prilelix.feed.model;

import java.util.Date;

public class FeedModel {
    private Date createdDate;
    private double bacValue;
    private String drinkName;
    /**
     * Quantity is kept as text, not a number, so callers must parse it before doing any
     * arithmetic.
     */
    private String drinksQuantity;
    private int emotionSubCategory;
    private int emotionType;
    private int feedTableId;
    private int nudgeType;
    private int userResponse;
    /**
     * Kept separate from feedTableId; the two ids are stored and returned independently of each
     * other.
     */
    private int rowId;

    public double getBacValue() {
        return bacValue;
    }

    /**
     * Returns the same Date object the setter received, so changing it afterwards also changes
     * this entry.
     */
    public Date getCreatedDate() {
        return createdDate;
    }

    public String getDrinkName() {
        return drinkName;
    }

    public int getFeedTableId() {
        return feedTableId;
    }

    public int getNudgeType() {
        return nudgeType;
    }

    public int getEmotionSubCategory() {
        return emotionSubCategory;
    }

    public String getDrinksQuantity() {
        return drinksQuantity;
    }

    public int getEmotionType() {
        return emotionType;
    }

    public int getRowId() {
        return rowId;
    }

    public void setBacValue(double bacValue) {
        this.bacValue = bacValue;
    }

    public void setCreatedDate(Date createdDate) {
        this.createdDate = createdDate;
    }

    public void setDrinkName(String drinkName) {
        this.drinkName = drinkName;
    }

    public void setDrinksQuantity(String drinksQuantity) {
        this.drinksQuantity = drinksQuantity;
    }

    public void setEmotionSubCategory(int emotionSubCategory) {
        this.emotionSubCategory = emotionSubCategory;
    }

    public void setEmotionType(int emotionType) {
        this.emotionType = emotionType;
    }

    public void setFeedTableId(int feedTableId) {
        this.feedTableId = feedTableId;
    }

    public void setNudgeType(int nudgeType) {
        this.nudgeType = nudgeType;
    }

    public void setRowId(int rowId) {
        this.rowId = rowId;
    }

    public int getUserResponse() {
        return userResponse;
    }

    public void setUserResponse(int userResponse) {
        this.userResponse = userResponse;
    }
}
