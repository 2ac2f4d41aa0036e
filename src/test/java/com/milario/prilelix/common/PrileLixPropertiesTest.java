/*
 * Checks the date helpers of PrileLixProperties under a fixed Europe/London default zone:
 * whole-day differences between day strings, a date's day text, a day's start and end bounds, and
 * a date built from a day plus a time or a UTC update time. The zone is set before each test and
 * restored after, so the expected local midnights and hours hold on any machine.
 */
package com.milario.prilelix.common;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class PrileLixPropertiesTest {

    /**
     * Zone in force before each test; TimeZone.setDefault changes it for the whole JVM, so it must
     * be put back for later tests.
     */
    private TimeZone previous;

    @Before
    public void londonTime() {
        previous = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/London"));
    }

    @After
    public void restoreTime() {
        TimeZone.setDefault(previous);
    }

    @Test
    public void dayDifferencesAcrossYearEndAndLeapDay() {
        // streaks: the newer day first gives 1, the older first -1
        assertEquals(1, PrileLixProperties.getDateDifference("2017-01-01", "2016-12-31"));
        assertEquals(-1, PrileLixProperties.getDateDifference("2016-12-31", "2017-01-01"));
        // 2016 is a leap year, so 28 February to 1 March spans 29 February and gives 2, not 1.
        assertEquals(2, PrileLixProperties.getDateDifference("2016-03-01", "2016-02-28"));
        // On 26 March 2017 London clocks go forward and that day lasts 23 hours, yet the gap still
        // counts as one whole day.
        assertEquals(1, PrileLixProperties.getDateDifference("2017-03-27", "2017-03-26"));
        // a stored date-time counts by its day; no date yet counts as no gap
        assertEquals(1, PrileLixProperties.getDateDifference("2017-01-01", "2016-12-31T23:59:00+0000"));
        assertEquals(0, PrileLixProperties.getDateDifference("2017-01-01", null));
    }

    @Test
    public void dayBoundsAndDayText() {
        Date newYearsEveLate = new GregorianCalendar(2016, Calendar.DECEMBER, 31, 23, 45).getTime();
        assertEquals("2016-12-31", PrileLixProperties.getDateOnly(newYearsEveLate));
        assertEquals(new GregorianCalendar(2016, Calendar.DECEMBER, 31).getTime(), PrileLixProperties.getStartOfDayDate(newYearsEveLate));
        // The end bound is the last millisecond of the day: next midnight minus 1.
        assertEquals(new GregorianCalendar(2017, Calendar.JANUARY, 1).getTimeInMillis() - 1,
                PrileLixProperties.getEndOfDayDate(newYearsEveLate).getTime());
    }

    @Test
    public void didNotDrinkDayFromThePlatform() throws Exception {
        // With an empty third argument, the given day and time are read as local time.
        assertEquals(new GregorianCalendar(2016, Calendar.DECEMBER, 31, 22, 15).getTime(),
                PrileLixProperties.changeDateTimeString("2016-12-31", "22:15:00", ""));
        // without a time the platform's update time is used, in local time (GMT in winter)
        assertEquals(new GregorianCalendar(2017, Calendar.JANUARY, 30, 8, 30).getTime(),
                PrileLixProperties.changeDateTimeString("2017-01-30", "", "2017-01-30T08:30:00.000Z"));
    }
}
