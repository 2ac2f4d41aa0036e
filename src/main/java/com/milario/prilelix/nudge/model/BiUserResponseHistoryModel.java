/*
 * Holds one user response to a BI rule nudge as a plain bean, where every field has a matching
 * getter and setter that store and return values with no checks. The fields are package-private,
 * so classes in this package can also read or write them directly. NudgesPagerAdapter receives
 * lists of these from BiUserResponseHistoryBL and gives one to each page.
 */
package com.milario.prilelix.nudge.model;

import java.util.Date;

public class BiUserResponseHistoryModel {

    /**
     * The numeric ids and codes default to 0 until set. The accessors for nudgeSentId are spelled
     * getNudgeSentID and setNudgeSentID, with a capital ID.
     */
    int userBiResponseId, nudgeSentId, biRuleId, optionSelected, type;
    /**
     * Unlike the int user_id in NudgeHistoryModel, the user id here is a long.
     */
    long userId;
    /**
     * These text fields stay null until set. userResponse is text, while optionSelected is an int.
     */
    String actualMessagePrompted, userFeedback, userResponse;
    /**
     * The Date fields are kept and returned as the same object, so a caller that changes a
     * returned Date changes this model too.
     */
    Date createdDate, updatedDate, fromPeriod, toPeriod;
    String uuid;
    /**
     * This is a separate value from uuid, and the two are set independently.
     */
    String relationshipUUID;
    /**
     * A text option value held alongside the int optionSelected. The setters never keep the two in
     * step.
     */
    String ms_option_selected;

    public String getActualMessagePrompted() {
        return actualMessagePrompted;
    }

    public int getBiRuleId() {
        return biRuleId;
    }

    public Date getCreatedDate() {
        return createdDate;
    }

    public Date getFromPeriod() {
        return fromPeriod;
    }

    public String getMs_option_selected() {
        return ms_option_selected;
    }

    public int getNudgeSentID() {
        return nudgeSentId;
    }

    public int getOptionSelected() {
        return optionSelected;
    }

    public String getRelationshipUUID() {
        return relationshipUUID;
    }

    public Date getToPeriod() {
        return toPeriod;
    }

    public int getType() {
        return type;
    }

    public Date getUpdatedDate() {
        return updatedDate;
    }

    public int getUserBiResponseId() {
        return userBiResponseId;
    }

    public String getUserFeedback() {
        return userFeedback;
    }

    public long getUserId() {
        return userId;
    }

    public String getUserResponse() {
        return userResponse;
    }

    public String getUuid() {
        return uuid;
    }

    public void setActualMessagePrompted(String actualMessagePrompted) {
        this.actualMessagePrompted = actualMessagePrompted;
    }

    public void setBiRuleId(int biRuleId) {
        this.biRuleId = biRuleId;
    }

    public void setCreatedDate(Date createdDate) {
        this.createdDate = createdDate;
    }

    public void setFromPeriod(Date fromPeriod) {
        this.fromPeriod = fromPeriod;
    }

    public void setMs_option_selected(String ms_option_selected) {
        this.ms_option_selected = ms_option_selected;
    }

    public void setNudgeSentID(int nudgeSentId) {
        this.nudgeSentId = nudgeSentId;
    }

    public void setOptionSelected(int optionSelected) {
        this.optionSelected = optionSelected;
    }

    public void setRelationshipUUID(String relationshipUUID) {
        this.relationshipUUID = relationshipUUID;
    }

    public void setToPeriod(Date toPeriod) {
        this.toPeriod = toPeriod;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUpdatedDate(Date updatedDate) {
        this.updatedDate = updatedDate;
    }

    public void setUserBiResponseId(int userBiResponseId) {
        this.userBiResponseId = userBiResponseId;
    }

    public void setUserFeedback(String userFeedback) {
        this.userFeedback = userFeedback;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public void setUserResponse(String userResponse) {
        this.userResponse = userResponse;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }
}
