package com.milario.prilelix.chart.model;

import com.milario.prilelix.pam.model.UserAlcometerBACModel;

import java.util.Date;
import java.util.List;

/**
 * The Alco chart detail model is a simplified form for generating chart data.
 */
public class AlcoChartDetailModel {
    /** The Date information for current chart model. */
    private Date forDate;

    /** The BAC values for this chart model. */
    private List<UserAlcometerBACModel> alcochartBACChartModel;

    /** Is after drink constraint or not. */
    private boolean isAfterConstraint;

    /**
     * Defaults to 0 until set, like sleepInfo and wakeInfo, so a zero cannot be told apart from a
     * value that was never set.
     */
    private int drinkCount;
    /** The calculated sleep data. */
    private int sleepInfo;

    /** The calculated wake data. */
    private int wakeInfo;

    /** Getter and setter methods for all members. */
    public List<UserAlcometerBACModel> getAlcochartBACChartModel() {
        // Returns the stored list itself, the same reference passed to the setter, so changes
        // through either side show up in this model.
        return alcochartBACChartModel;
    }

    public int getDrinkCount() {
        return drinkCount;
    }

    public Date getForDate() {
        return forDate;
    }

    public int getSleepInfo() {
        return sleepInfo;
    }

    public int getWakeInfo() {
        return wakeInfo;
    }

    /**
     * Boolean getter keeps the is prefix; the setter drops it, so the property is read as
     * isAfterConstraint and written as setAfterConstraint.
     */
    public boolean isAfterConstraint() {
        return isAfterConstraint;
    }

    public void setAfterConstraint(boolean afterConstraint) {
        isAfterConstraint = afterConstraint;
    }

    public void setAlcochartBACChartModel(List<UserAlcometerBACModel> alcochartBACChartModel) {
        this.alcochartBACChartModel = alcochartBACChartModel;
    }

    public void setDrinkCount(int drinkCount) {
        this.drinkCount = drinkCount;
    }

    public void setForDate(Date forDate) {
        this.forDate = forDate;
    }

    public void setSleepInfo(int sleepInfo) {
        this.sleepInfo = sleepInfo;
    }

    public void setWakeInfo(int wakeInfo) {
        this.wakeInfo = wakeInfo;
    }
}
