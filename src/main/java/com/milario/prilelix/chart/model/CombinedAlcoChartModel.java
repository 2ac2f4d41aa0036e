package com.milario.prilelix.chart.model;

import java.util.Date;

/**
 * This is a model to hold the combined bac value and drink info.
 */
public class CombinedAlcoChartModel {
    /** Date for this data. */
    private Date forDate;

    /** BAC value from drink.  */
    private int bacSrc;

    /** Drink count for the same date. */
    private int drinksCount;

    /** Getter setter methods. */
    public int getBacSrc() {
        // Held as an int, so a fractional value has to be scaled or rounded before setBacSrc.
        return bacSrc;
    }

    public int getDrinksCount() {
        return drinksCount;
    }

    /**
     * Returns the stored Date itself, so changing it changes this model.
     */
    public Date getForDate() {
        return forDate;
    }

    public void setBacSrc(int bacSrc) {
        this.bacSrc = bacSrc;
    }

    public void setDrinksCount(int drinksCount) {
        this.drinksCount = drinksCount;
    }

    public void setForDate(Date forDate) {
        this.forDate = forDate;
    }
}
