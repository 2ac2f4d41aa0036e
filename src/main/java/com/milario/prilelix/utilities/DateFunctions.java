package com.milario.prilelix.utilities;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * Date arithmetic in the device's time zone. Day steps go through Calendar, so they keep the time
 * of day across daylight-saving changes and month and year ends.
 */
public class DateFunctions {

    private static final long MILLIS_PER_SECOND = 1000L;
    private static final long MILLIS_PER_MINUTE = 60L * MILLIS_PER_SECOND;
    private static final long MILLIS_PER_HOUR = 60L * MILLIS_PER_MINUTE;
    private static final long MILLIS_PER_DAY = 24L * MILLIS_PER_HOUR;

    private Calendar calendarOf(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar;
    }

    private Date atTimeOfDay(Date date, int hour, int minute, int second, int millisecond) {
        Calendar calendar = calendarOf(date);
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, second);
        calendar.set(Calendar.MILLISECOND, millisecond);
        return calendar.getTime();
    }

    /** 00:00:00.000 of the day of date. */
    public Date getBeginningOfDate(Date date) {
        return atTimeOfDay(date, 0, 0, 0, 0);
    }

    /** 23:59:59.999 of the day of date. */
    public Date getEndOfDate(Date date) {
        return atTimeOfDay(date, 23, 59, 59, 999);
    }

    /** 10:00:00 of the day of date, where a sleep-and-mood day begins. */
    public Date get10HoursOfDate(Date date) {
        return atTimeOfDay(date, 10, 0, 0, 0);
    }

    /** 11:00:01 of the day of date. */
    public Date get11Hours1SecOfDate(Date date) {
        return atTimeOfDay(date, 11, 0, 1, 0);
    }

    /** The Sunday on or before date, at the same time of day. */
    public Date startDateOfWeek(Date date) {
        Calendar calendar = calendarOf(date);
        calendar.add(Calendar.DAY_OF_MONTH, Calendar.SUNDAY - calendar.get(Calendar.DAY_OF_WEEK));
        return calendar.getTime();
    }

    /** The Saturday on or after date, at the same time of day. */
    public Date endDateOfWeek(Date date) {
        Calendar calendar = calendarOf(date);
        calendar.add(Calendar.DAY_OF_MONTH, Calendar.SATURDAY - calendar.get(Calendar.DAY_OF_WEEK));
        return calendar.getTime();
    }

    /** The first day of the month of date, at the same time of day. */
    public Date startDateOfMonth(Date date) {
        Calendar calendar = calendarOf(date);
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        return calendar.getTime();
    }

    public Date incrementDateByDays(Date date, int days) {
        Calendar calendar = calendarOf(date);
        calendar.add(Calendar.DAY_OF_MONTH, days);
        return calendar.getTime();
    }

    public Date decrementDateByDays(Date date, int days) {
        return incrementDateByDays(date, -days);
    }

    /** date moved by the given hours and minutes (either may be negative). */
    public Date incrementHoursInDate(Date date, int hours, int minutes) {
        Calendar calendar = calendarOf(date);
        calendar.add(Calendar.HOUR_OF_DAY, hours);
        calendar.add(Calendar.MINUTE, minutes);
        return calendar.getTime();
    }

    /**
     * The given hour and minute of the day of date, counted from its beginning. The result
     * stays on that day: an hour of -2 gives 22:00 of the same day, not of the day before.
     */
    public Date incrementHoursInDateFromBegining(Date date, int hours, int minutes) {
        Calendar calendar = calendarOf(getBeginningOfDate(date));
        calendar.roll(Calendar.HOUR_OF_DAY, hours);
        calendar.roll(Calendar.MINUTE, minutes);
        return calendar.getTime();
    }

    /**
     * Whole days from first to second, negative when second is earlier, counted on the local
     * clock: between two beginnings of days it is the number of calendar days, also across
     * daylight-saving changes.
     */
    public int intervelBetwen2DateInDays(Date first, Date second) {
        return (int) ((localMillis(second) - localMillis(first)) / MILLIS_PER_DAY);
    }

    /** Whole hours from first to second, negative when second is earlier. */
    public long intervelBetwen2DateInHours(Date first, Date second) {
        return (second.getTime() - first.getTime()) / MILLIS_PER_HOUR;
    }

    /** Whole minutes from first to second, negative when second is earlier. */
    public int intervelBetwen2DateInMin(Date first, Date second) {
        return (int) ((second.getTime() - first.getTime()) / MILLIS_PER_MINUTE);
    }

    /** Whole seconds from first to second, negative when second is earlier. */
    public long intervelBetwen2DateInSec(Date first, Date second) {
        return (second.getTime() - first.getTime()) / MILLIS_PER_SECOND;
    }

    private long localMillis(Date date) {
        return date.getTime() + TimeZone.getDefault().getOffset(date.getTime());
    }

    /** "st", "nd", "rd" or "th" for a day of the month: 1st, 2nd, 3rd, 11th, 22nd. */
    public static String getDayOfMonthSuffix(int day) {
        if (day >= 11 && day <= 13) {
            return "th";
        }
        switch (day % 10) {
            case 1:
                return "st";
            case 2:
                return "nd";
            case 3:
                return "rd";
            default:
                return "th";
        }
    }
}
