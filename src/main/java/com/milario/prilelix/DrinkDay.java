/*
 * Holds one day's drinking record: display text and icon, a day number, a date, the units consumed
 * and a drink status. Equality and hashing use only the day number, so two records for the same
 * day count as equal in sets and maps.
 */
package com.milario.prilelix;

import android.graphics.Bitmap;

import java.util.Date;

class DrinkDay
{
    private String text;
    private Bitmap icon;
    private int day;
    private Date date;
    private int unitsConsumed;
    /**
     * Holds -1 until setDidDrink is called.
     */
    private int didDrink = -1;

    public DrinkDay()
    {
    }

    DrinkDay(String text)
    {
        this.text = text;
    }

    public int didDrink()
    {
        return didDrink;
    }

    @Override
    public boolean equals(Object obj)
    {
        // Only the day number is compared; text, date and units do not take part.
        return day == ((DrinkDay) obj).getDay();
    }

    @Override
    public int hashCode()
    {
        return day;
    }

    public Date getDate()
    {
        return date;
    }

    public int getDay()
    {
        return day;
    }

    public Bitmap getIcon()
    {
        return icon;
    }

    public String getText()
    {
        return text;
    }

    public int getUnitsConsumed()
    {
        return unitsConsumed;
    }

    public void setDate(Date date)
    {
        this.date = date;
    }

    public void setDay(int value)
    {
        day = value;
    }

    public void setDidDrink(int value)
    {
        didDrink = value;
    }

    public void setIcon(Bitmap icon)
    {
        this.icon = icon;
    }

    public void setText(String text)
    {
        this.text = text;
    }

    public void setUnitsConsumed(int units)
    {
        unitsConsumed = units;
    }
}
