/*
 * Checks DateFunctions' calendar steps, day boundaries, week and month starts, in-day hour
 * offsets, and day-of-month suffixes. All of these run under the Europe/London zone. The zone is
 * set before each test and the previous default is put back after it, so dates built by at and
 * those computed by DateFunctions agree. It also keeps other tests from seeing the change.
 */
package com.milario.prilelix.utilities;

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
public class DateFunctionsTest {

    /**
     * The default zone found before each test, kept so restoreTime can put it back.
     */
    private TimeZone previous;
    private final DateFunctions df = new DateFunctions();

    @Before
    public void londonTime() {
        previous = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/London"));
    }

    @After
    public void restoreTime() {
        TimeZone.setDefault(previous);
    }

    /**
     * Month is zero-based, as Calendar's constants are, and the date is built in the current
     * default zone.
     */
    private static Date at(int year, int month, int day, int hour, int minute) {
        return new GregorianCalendar(year, month, day, hour, minute).getTime();
    }

    @Test
    public void dayStepsKeepTheTimeAcrossMonthAndYearEnds() {
        // Each step keeps the clock time and rolls over months and years. 1 March minus one day
        // gives 29 February in 2016 but 28 February in 2017.
        assertEquals(at(2017, Calendar.JANUARY, 1, 22, 30), df.incrementDateByDays(at(2016, Calendar.DECEMBER, 31, 22, 30), 1));
        assertEquals(at(2016, Calendar.FEBRUARY, 29, 8, 0), df.decrementDateByDays(at(2016, Calendar.MARCH, 1, 8, 0), 1));
        assertEquals(at(2017, Calendar.FEBRUARY, 28, 8, 0), df.decrementDateByDays(at(2017, Calendar.MARCH, 1, 8, 0), 1));
        // across the spring clock change the wall-clock time stays
        assertEquals(at(2017, Calendar.MARCH, 27, 0, 30), df.incrementDateByDays(at(2017, Calendar.MARCH, 25, 0, 30), 2));
    }

    @Test
    public void daysBetweenDayBeginningsAreCalendarDays() {
        Date christmas = df.getBeginningOfDate(at(2016, Calendar.DECEMBER, 25, 18, 0));
        Date fifthOfJanuary = df.getBeginningOfDate(at(2017, Calendar.JANUARY, 5, 7, 0));
        // Counts whole calendar days between day beginnings, from 25 December to 5 January: 6 days
        // in December plus 5 in January = 11. Swapping the arguments gives -11.
        assertEquals(11, df.intervelBetwen2DateInDays(christmas, fifthOfJanuary));
        assertEquals(-11, df.intervelBetwen2DateInDays(fifthOfJanuary, christmas));
        // the day of the clock change has 23 hours and still counts as one day
        assertEquals(1, df.intervelBetwen2DateInDays(df.getBeginningOfDate(at(2017, Calendar.MARCH, 26, 12, 0)),
                df.getBeginningOfDate(at(2017, Calendar.MARCH, 27, 12, 0))));
        // The end of a day is its last millisecond, 23:59 plus 59 999 ms.
        assertEquals(at(2016, Calendar.DECEMBER, 31, 23, 59).getTime() + 59999,
                df.getEndOfDate(at(2016, Calendar.DECEMBER, 31, 1, 0)).getTime());
        // The result is the second date minus the first. 23:00 on 31 December is 90 minutes before
        // 00:30 the next day, so the result is -90.
        assertEquals(-90, df.intervelBetwen2DateInMin(at(2017, Calendar.JANUARY, 1, 0, 30), at(2016, Calendar.DECEMBER, 31, 23, 0)));
    }

    @Test
    public void weeksRunSundayToSaturdayAndMonthsFromTheFirst() {
        // Weeks start on Sunday: Tuesday 3 January 2017 maps to Sunday 1 January, and Saturday 31
        // December 2016 maps back to Sunday the 25th. The time of day is kept. A leap-year 29
        // February maps to the first of its month.
        assertEquals(at(2017, Calendar.JANUARY, 1, 9, 0), df.startDateOfWeek(at(2017, Calendar.JANUARY, 3, 9, 0)));
        assertEquals(at(2016, Calendar.DECEMBER, 25, 9, 0), df.startDateOfWeek(at(2016, Calendar.DECEMBER, 31, 9, 0)));
        assertEquals(at(2016, Calendar.DECEMBER, 31, 9, 0), df.endDateOfWeek(at(2016, Calendar.DECEMBER, 29, 9, 0)));
        assertEquals(at(2016, Calendar.FEBRUARY, 1, 9, 0), df.startDateOfMonth(at(2016, Calendar.FEBRUARY, 29, 9, 0)));
    }

    @Test
    public void hoursFromTheBeginningStayOnThatDay() {
        // a drinking session ending at 01:30 that would start three hours earlier
        assertEquals(at(2017, Calendar.JANUARY, 1, 22, 30), df.incrementHoursInDateFromBegining(at(2017, Calendar.JANUARY, 1, 1, 30), -2, 30));
        // Hours and minutes are counted from the start of the given date and wrap within that
        // date. -2 hours plus 30 minutes is -90 minutes, which lands at 22:30 on 1 January rather
        // than on 31 December.
        assertEquals(at(2017, Calendar.JANUARY, 1, 17, 15), df.incrementHoursInDateFromBegining(at(2017, Calendar.JANUARY, 1, 23, 0), 17, 15));
    }

    @Test
    public void dayOfMonthSuffixes() {
        // The suffixes run st, nd, rd for 1 to 3, 21 to 23 and 31. Days 11 to 13 take th like the
        // other days.
        String[] expected = {"st", "nd", "rd", "th", "th", "th", "th", "th", "th", "th", "th", "th", "th", "th", "th", "th", "th", "th",
                "th", "th", "st", "nd", "rd", "th", "th", "th", "th", "th", "th", "th", "st"};
        for (int day = 1; day <= 31; day++) {
            assertEquals("day " + day, expected[day - 1], DateFunctions.getDayOfMonthSuffix(day));
        }
    }
}
