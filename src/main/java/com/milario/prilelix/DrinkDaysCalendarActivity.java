/*
 * Shows the user's drink and dry days as a swipeable month calendar, and answers day, streak and
 * unit questions from the drink_free_days and user_alcohol_consumption tables. The static database
 * methods each open their own SQLiteDataSource, run one raw query and close it, so they need no
 * activity instance. onCreate and onResume build a CalendarPageAdapter over the months from
 * getDrinkMonths and jump to the last page. Swiping a page writes the chosen month into the static
 * calendarInUse and refreshes the month label, background, dry-day count and units message.
 * formDrinkDays turns one month into the flat cell list of a grid, and shareCalendar copies the
 * screen into MediaStore and offers it to a share chooser.
 */
package com.milario.prilelix;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.format.DateUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

import com.airbnb.lottie.LottieAnimationView;
import com.milario.prilelix.common.PrileLixProperties;
import com.milario.prilelix.common.CommonActions;
import com.milario.prilelix.common.FireBaseLogEvents;
import com.milario.prilelix.database.SQLiteDataSource;
import com.milario.prilelix.models.ImpactCalculator;
import com.milario.prilelix.models.UserDrinks;
import com.milario.prilelix.pam.bl.UserAlcoholConsumptionBL;
import com.milario.prilelix.persistence.DatabaseSync;
import com.milario.prilelix.utilities.ACDatabaseUtils;
import com.milario.prilelix.utilities.GoogleAnalyticsTracking;
import com.milario.prilelix.utilities.PermissionManager;
import com.milario.prilelix.utilities.StringTools;
import com.milario.prilelix.utilities.TypefacedTextView;
import com.milario.prilelix.utilities.ViewUtilities;
import com.milario.prilelix.utilities.functions.MeSession;
import com.milario.prilelix.utilities.slidingmenu.ActivityBase;
import com.milario.prilelix.utilities.slidingmenu.SlidingMenuBuilderConcrete;
import com.milario.prilelix.models.DrinkFreeDay;
import com.milario.dryjanuary.R;

import java.io.IOException;
import java.io.OutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class DrinkDaysCalendarActivity extends ActivityBase {

	private ImageButton menu, back;
	private ImageButton share;
	/**
	 * These static views are assigned in onCreate and read by the page-change and click listeners,
	 * so they always point at the views of the most recently created instance.
	 */
	public static TextView congratsMessage;
	public static TextView message;
	public static TextView currentMonth;
	public static TextView drinkFreeDays;
	/**
	 * The month the calendar shows, shared by every instance: onResume resets it to now,
	 * onPageSelected sets it to the chosen month's date, and formDrinkDays moves it to its month's
	 * last day as a side effect.
	 */
	public static Calendar calendarInUse = Calendar.getInstance(Locale.getDefault());
	public static TextView title;
	/**
	 * Checked before shareCalendar writes the screenshot into MediaStore.
	 */
	private final static String[] requiredPermissions = new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE };
	private ViewPager viewPager;
	private Button certificateBtn;
	private RelativeLayout calendarHeaderBgRlyt;
	public static float bottomYOfLegend = 0;
    private ImageView calendarBgImg;
    private LottieAnimationView ddcBannerLav;	//drydaysBanner

    /**
     * Indexed by Calendar.MONTH, so the twelve entries run from 0 for January to 11 for December.
     */
    private Integer backgrounds[] = {R.drawable.dk_cal_bg_1, R.drawable.dk_cal_bg_2, R.drawable.dk_cal_bg_3, R.drawable.dk_cal_bg_4,
	    R.drawable.dk_cal_bg_5, R.drawable.dk_cal_bg_6, R.drawable.dk_cal_bg_7, R.drawable.dk_cal_bg_8, R.drawable.dk_cal_bg_9,
	    R.drawable.dk_cal_bg_10, R.drawable.dk_cal_bg_11, R.drawable.dk_cal_bg_12
	};

	/**
	 * Builds the cells of a month grid with eight cells per row: a week label, then seven day
	 * cells. The cells are leading blanks up to the weekday of the date calendarInUse holds, then
	 * one cell per day of the month, then trailing blanks up to Saturday.
	 */
	public static List<DrinkDay> formDrinkDays(Context context, Calendar calendarInUse) {

		List<DrinkDay> days = new ArrayList<DrinkDay>();
		// dayIndex counts only blank and day cells, never labels, so dayIndex % 7 == 0 marks the
		// end of a row and dayIndex / 7 + 1 is the next week number.
		int dayIndex = 0;

		// every row of seven days starts with a week label cell ("W1", "W2", ...)
		days.add(new DrinkDay("W1"));
		// DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so this adds DAY_OF_WEEK - 1 blanks; a
		// Wednesday (4) gives three blanks before the first day.
		for(int counter = 1; counter < calendarInUse.get(Calendar.DAY_OF_WEEK); counter++) {

			days.add(new DrinkDay(""));
			dayIndex++;

			if(dayIndex % 7 == 0) days.add(new DrinkDay("W" + String.valueOf(dayIndex / 7 + 1)));
		}

		List<DrinkDay> drinkDays = null;
		
		try {
			
			drinkDays = getDrinkDaysForMonth(context, calendarInUse.getTime());
		} catch(Exception e) {
			
			e.printStackTrace();
			new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(context, e);
		}
		// A seventh of the ImpactCalculator units, rounded up, is the fallback for a drinking day
		// whose logged units round to 0. For example, 20 units gives 2.857, so the fallback is 3.
		float averageUnitsPerWeek = ImpactCalculator.getImpactCalculator(context).getUnits() / 7f;
		int units = (int) Math.ceil(averageUnitsPerWeek);
		for(int day = 1; day <= calendarInUse.getActualMaximum(Calendar.DAY_OF_MONTH); day++) {
		    		
			DrinkDay drinkDay = new DrinkDay();

			drinkDay.setDay(day);

			// Each cell's date is the displayed month's date with the day swapped in and hours,
			// minutes and seconds cleared.
			Calendar cal = Calendar.getInstance(Locale.getDefault());
			cal.setTime(calendarInUse.getTime());
			cal.set(Calendar.DAY_OF_MONTH, day);
			cal.set(Calendar.HOUR_OF_DAY, 0);
			cal.set(Calendar.MINUTE, 0);
			cal.set(Calendar.SECOND, 0);

			drinkDay.setDate(cal.getTime());

			// The match uses DrinkDay's own equality. On a match, the stored record from the month
			// query replaces the built cell, so that record's didDrink value decides the icon.
			if(drinkDays.contains(drinkDay)) {
				
				drinkDay = drinkDays.get(drinkDays.indexOf(drinkDay));
				
				if(drinkDay.didDrink() == DrinkFreeDay.DID_NOT_DRINK) {
					
					drinkDay.setIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.dryjanuary_cup_dj2));
				} else if(drinkDay.didDrink() == DrinkFreeDay.DID_DRINK) {
					
					try {
						
						// Units come from the day's logged consumption rounded up, so 2.3 becomes
						// 3. Fewer than 4 units shows the limit icon and 4 or more shows the drink
						// icon. If this lookup throws, the cell is left with no icon and no units.
						UserAlcoholConsumptionBL userAlcoholConsumptionBL = new UserAlcoholConsumptionBL(context);
						float unitsFloat = userAlcoholConsumptionBL.getAlcoholUnitsForDate(cal.getTime());
						units = (int) Math.ceil(unitsFloat);
						// A drinking day with 0 logged units still records the fallback, so it
						// counts towards the month's units total.
						if (units == 0)
							units = (int) Math.ceil(averageUnitsPerWeek);
						drinkDay.setUnitsConsumed(units);
						drinkDay.setIcon(units < 4 ? BitmapFactory.decodeResource(context.getResources(), R.drawable.dk_cal_drink_limit_icon) : BitmapFactory.decodeResource(context.getResources(), R.drawable.dk_cal_drink_icon));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			} else {

				// For a day with no record, a past day other than today gets the no-data icon,
				// while today and future days show their number as text.
				Calendar currentDay = Calendar.getInstance(Locale.getDefault());

				if( drinkDay.getDate().before(currentDay.getTime()) && !DateUtils.isToday(drinkDay.getDate().getTime()) )
					drinkDay.setIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.no_data_dj2));
				else {
					
					drinkDay.setText(String.valueOf(day));
				}
			}
			
			days.add(drinkDay);
			
			dayIndex++;
			// A new week label is added only when more days follow, so no label trails the last
			// day.
			if(dayIndex % 7 == 0 && day + 1 <= calendarInUse.getActualMaximum(Calendar.DAY_OF_MONTH))
				days.add(new DrinkDay("W" + String.valueOf(dayIndex / 7 + 1)));
		}

		// Moves the caller's calendar to the last day of the month so its DAY_OF_WEEK gives the
		// trailing blank count; the caller's calendar stays changed after the method returns.
		calendarInUse.set(Calendar.DAY_OF_MONTH, calendarInUse.getActualMaximum(Calendar.DAY_OF_MONTH));

		// getActualMaximum(DAY_OF_WEEK) is 7, so a month ending on a Tuesday (3) gets four blanks,
		// Wednesday through Saturday.
		for (int counter = calendarInUse.get(Calendar.DAY_OF_WEEK); counter < calendarInUse.getActualMaximum(Calendar.DAY_OF_WEEK); counter++)
			days.add(new DrinkDay(""));

		return days;
	}

	/**
	 * Longest run of rows with did_drink = 1, the value the count queries here treat as a
	 * drink-free day, from the start of fromDate's day up to the start of the day after toDate.
	 */
	public static int getBestSteakForRange(Context context, Date fromDate, Date toDate) throws IOException {
	
		int steak;
		
		SimpleDateFormat simpleDateFormat = PrileLixProperties.dateCurFormat;
		String dryTillToday = simpleDateFormat.format(fromDate);
		String toDay = simpleDateFormat.format(toDate);
		
		// SQLite DATE() yields a YYYY-MM-DD string, so BETWEEN compares the stored date text
		// against those bounds.
		steak = getBestStreak("SELECT date FROM drink_free_days WHERE did_drink = 1 AND archived = 0 AND date BETWEEN DATE('" + dryTillToday + "','start of day') AND DATE('" + toDay + "','start of day','+1 day') order by date desc", context, toDate);
		
		return steak;
	}
	
	/**
	 * Same as the range version, but over every unarchived dry row with no date limit.
	 */
	public static int getBestSteakForTotal(Context context, Date date) throws IOException {

		int steak;
				
		steak = getBestStreak("SELECT date FROM drink_free_days WHERE did_drink = 1 AND archived = 0 order by date desc", context, date);
		
		return steak;
	}
	
	/**
	 * Expects the query to return dates newest first in its first column. Each value must have at
	 * least ten characters, because the first ten are taken as the day. Returns 0 when there are
	 * no rows and 1 when there is a single row.
	 */
	public static int getBestStreak(String query, Context context, Date date) throws IOException {

		String firstDigitOfDate = null;
		int steak = 0;
		int maxSteak = 0;
		
		SQLiteDataSource sqLiteDataSource = new SQLiteDataSource(context);
		SQLiteDatabase database = sqLiteDataSource.openReadableDatabase();
		Cursor cursor = database.rawQuery(query, null);
		
		ArrayList<String> dateStr = new ArrayList<String>();
		ArrayList<String> series = new ArrayList<String>();
		
		if(cursor.moveToFirst()) {
		
			do {
				String strDate = cursor.getString(0).substring(0, 10);
				dateStr.add(strDate);
			} while(cursor.moveToNext());
		}

		String currentDateStr = PrileLixProperties.getDateOnly(date);
		
		if(dateStr.size() > 0) {
		
			if(dateStr.size() > 1) {
				
				// Each date is compared with its older neighbour. A difference of 0 or 1 keeps the
				// run going; any other difference adds this date, closes the run and records its
				// length. For example, differences of 1, 1, 3 and 1 across five dates give runs of
				// 3 and 2, so 3 is returned.
				for(int i = 0 ; i < dateStr.size() ; i++) {
					
					int difference = 0;
					
					// The oldest date has no older neighbour, so it is compared with the previous
					// date and the result is mapped to 1 or 0. Either value keeps it in the open
					// run, which is measured after the loop.
					if(i == dateStr.size() - 1) {
						
						difference = PrileLixProperties.getDateDifference(dateStr.get(i), dateStr.get(i - 1));
						
						if(difference == -1)
							difference = 1;
						else
							difference = 0;
					} else {
						
						difference = PrileLixProperties.getDateDifference(dateStr.get(i), dateStr.get(i + 1));
					}
					
					if(difference == 1 || difference == 0) {
						
						// The indexOf check skips a date already in the run, so duplicate rows for
						// one day count once.
						if(series.indexOf(dateStr.get(i)) < 0)
							series.add(dateStr.get(i));
						
						firstDigitOfDate = dateStr.get(i);
					} else {
						
						if(series.indexOf(dateStr.get(i)) < 0)
							series.add(dateStr.get(i));

						if(series.size() > maxSteak)
							maxSteak = series.size();
						
						series = new ArrayList<String>();
					}
				}
			} else {
				
				if(series.indexOf(dateStr.get(0)) < 0)
					series.add(dateStr.get(0));
			}
		}
		
		cursor.close();
		sqLiteDataSource.close();

		// The run still open after the loop, which always ends with the oldest date, is compared
		// with the best closed run.
		steak = series.size();
		
		if(steak > maxSteak)
			maxSteak = steak;
		
		return maxSteak;
	}
	
	/**
	 * Unlike the best-streak range, the upper bound here is the start of toDate's day, with no
	 * extra day added.
	 */
	public static int getCurrentSteakForRange(Context context, Date fromDate, Date toDate) throws IOException {
	
		int steak;
		
		SimpleDateFormat simpleDateFormat = PrileLixProperties.dateCurFormat;
		String dryTillToday = simpleDateFormat.format(fromDate);
		String toDay = simpleDateFormat.format(toDate);
		
		steak = getCurrentStreak("SELECT date FROM drink_free_days WHERE did_drink = 1 AND archived = 0 AND date BETWEEN DATE('" + dryTillToday + "','start of day') AND DATE('" + toDay + "','start of day') order by date desc", context, toDate);
		
		return steak;
	}
	
	public static int getCurrentSteakForTotal(Context context, Date date) throws IOException {

		int steak;
				
		// Only rows before the start of the given day's date count, so that day itself is never
		// part of the streak.
		steak = getCurrentStreak("SELECT date FROM drink_free_days WHERE did_drink = 1 AND archived = 0 AND date < DATE('" + PrileLixProperties.getDateOnly(date) + "', 'start of day') order by date desc", context, date);
		
		return steak;
	}
	
	/**
	 * Counts back through the newest-first dates. A row whose difference from the last counted
	 * date (starting with date) is exactly 1 extends the streak and becomes the new reference.
	 */
	public static int getCurrentStreak(String query, Context context, Date date) throws IOException {

		int steak = 0;
		
		SQLiteDataSource sqLiteDataSource = new SQLiteDataSource(context);
		SQLiteDatabase database = sqLiteDataSource.openReadableDatabase();
		Cursor cursor = database.rawQuery(query, null);
		
		ArrayList<String> dateStr = new ArrayList<String>();
		ArrayList<String> series = new ArrayList<String>();
		
		if(cursor.moveToFirst()) {
		
			do {
				String strDate = cursor.getString(0).substring(0, 10);
				dateStr.add(strDate);
			} while(cursor.moveToNext());
		}

		String currentDateStr = PrileLixProperties.getDateOnly(date);
		
		if(dateStr.size() > 0) {
		
			// count consecutive days going backwards from the given date
			for(int i = 0 ; i < dateStr.size() ; i++) {
				
				int difference = PrileLixProperties.getDateDifference(currentDateStr, dateStr.get(i));

				// A row equal to a date already counted is skipped, and any other gap ends the
				// count. So if the first row is 2 apart from date, the result is 0 even when the
				// older rows are consecutive.
				if(difference == 1) {
					
					steak++;
					series.add(dateStr.get(i));
					currentDateStr = dateStr.get(i);
				} else if(series.indexOf(dateStr.get(i)) < 0)
					break;
			}
		}
		
		cursor.close();
		sqLiteDataSource.close();
		
		return steak;
	}
	
	/**
	 * Returns 2 when DatabaseSync reports no drink data for the date. Otherwise it returns
	 * did_drink from the first row on that day, or -1 if the day query finds no row.
	 */
	public static int getDrinkDayForDate(Context context, Date date) throws IOException {
	
		int didDrink = -1;
		String toDay = PrileLixProperties.dateCurFormat.format(date);
				
		DatabaseSync databaseSync = new DatabaseSync(context);
		if(!databaseSync.drinkDataExistsForDate(date))
			return 2;
		
		String query = "SELECT did_drink FROM drink_free_days WHERE date BETWEEN DATE('" + toDay + "', 'start of day') AND DATE('" + toDay + "', 'start of day', '+1 day')"; 

		SQLiteDataSource sqLiteDataSource = new SQLiteDataSource(context);
		SQLiteDatabase database = sqLiteDataSource.openReadableDatabase();
		Cursor cursor = database.rawQuery(query, null);
		
		if(cursor.moveToFirst())
			didDrink = cursor.getInt(0);

		cursor.close();
		sqLiteDataSource.close();
		
		return didDrink;
	}

	/**
	 * Reads every row from the start of the month to the start of the next month, in query order.
	 * A parse failure propagates as ParseException, while an IOException is logged and the list
	 * built so far is returned.
	 */
	private static List<DrinkDay> getDrinkDaysForMonth(Context context, Date calendarDisplayed) throws ParseException {

		List<DrinkDay> drinkDays = new ArrayList<DrinkDay>();
		
		try {
			
			String date = PrileLixProperties.dateCurFormat.format(calendarDisplayed);

			String query = "SELECT date, did_drink FROM drink_free_days WHERE date BETWEEN DATE('" + date + "','start of month') AND DATE('" + date + "','start of month','+1 month')";

			SQLiteDataSource sqLiteDataSource = new SQLiteDataSource(context);
			SQLiteDatabase database = sqLiteDataSource.openReadableDatabase();
			Cursor cursor = database.rawQuery(query, null);

			while(cursor.moveToNext()) {

				DrinkDay drinkDay = new DrinkDay();

				Calendar cal = Calendar.getInstance(Locale.getDefault());
				// Stored dates are parsed with dateFormat, while the query bounds are formatted
				// with dateCurFormat.
				cal.setTime(PrileLixProperties.dateFormat.parse(cursor.getString(cursor.getColumnIndex("date"))));

				drinkDay.setDay(cal.get(Calendar.DAY_OF_MONTH));
				drinkDay.setDidDrink(cursor.getInt(cursor.getColumnIndex("did_drink")));
				drinkDay.setDate(cal.getTime());

				drinkDays.add(drinkDay);

			}

			cursor.close();
			sqLiteDataSource.close();
		} catch(IOException e) {
			
			e.printStackTrace();
			new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(context, e);
		}
		
		return drinkDays;
	}
	
	/**
	 * Returns the day's row, or null when there is none; LIMIT 1 keeps a single row even if the
	 * day has several.
	 */
	public static DrinkDay getDrinkDaysForToday(Context context, Date calendarDisplayed) throws ParseException {

		DrinkDay drinkDay = null;
		
		try {
			
			String date = PrileLixProperties.dateCurFormat.format(calendarDisplayed);

			String query = "SELECT date, did_drink FROM drink_free_days WHERE date BETWEEN DATE('" + date + "','start of day') AND DATE('" + date + "','start of day','+1 day') LIMIT 1";

			SQLiteDataSource sqLiteDataSource = new SQLiteDataSource(context);
			SQLiteDatabase database = sqLiteDataSource.openReadableDatabase();
			Cursor cursor = database.rawQuery(query, null);

			while(cursor.moveToNext()) {

				Calendar cal = Calendar.getInstance(Locale.getDefault());
				cal.setTime(PrileLixProperties.dateFormat.parse(cursor.getString(cursor.getColumnIndex("date"))));

				drinkDay = new DrinkDay();
				drinkDay.setDay(cal.get(Calendar.DAY_OF_MONTH));
				drinkDay.setDidDrink(cursor.getInt(cursor.getColumnIndex("did_drink")));
				drinkDay.setDate(cal.getTime());
			}

			cursor.close();
			sqLiteDataSource.close();
		} catch(IOException e) {
			
			e.printStackTrace();
			new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(context, e);
		}
		
		return drinkDay;
	}
	
	public static int getDrinkFreeDaysForMonth(Context context, Date calendarDisplayed) throws IOException {
		
		int drinkFreeDays = 0;
		
		String date = PrileLixProperties.dateCurFormat.format(calendarDisplayed);

		// The inner query groups dry rows by day of month and the outer query counts the groups,
		// so several rows on one day count once. For example, three rows on the 5th and one on the
		// 6th give 2.
		String query = "SELECT COUNT(days) AS COUNT FROM (" +
						"SELECT COUNT(drink_free_days_id) AS COUNT" +
						",strftime('%d', date(SUBSTR(date,0,20))) as days" +
						" FROM drink_free_days WHERE did_drink=1 AND archived = 0" +
						" AND date BETWEEN DATE('" + date + "','start of month')" +
						" AND DATE('" + date + "','start of month','+1 month')" +
						" GROUP BY days)";
		
		SQLiteDataSource sqLiteDataSource = new SQLiteDataSource(context);
		SQLiteDatabase database = sqLiteDataSource.openReadableDatabase();
		Cursor cursor = database.rawQuery(query, null);

		if(cursor.moveToFirst())
			drinkFreeDays = cursor.getInt(0);

		cursor.close();
		sqLiteDataSource.close();
		
		return drinkFreeDays;
	}
	
	/**
	 * Counts rows rather than distinct days, so each duplicate row for a day adds one, unlike
	 * getDrinkFreeDaysForMonth.
	 */
	public static int getDrinkFreeDaysForRange(Context context, Date fromDate, Date toDate) throws IOException {
		
		int drinkFreeDays = 0;
		
		SimpleDateFormat simpleDateFormat = PrileLixProperties.dateCurFormat;
		String dryTillToday = simpleDateFormat.format(fromDate);
		String toDay = simpleDateFormat.format(toDate);
		
		String query = "SELECT COUNT(drink_free_days_id) AS COUNT" +
						" FROM drink_free_days WHERE did_drink = 1 AND archived = 0 AND date BETWEEN" +
						" DATE('" + dryTillToday + "','start of day')" +
						" AND DATE('" + toDay + "','start of day','+1 day')";
		
		SQLiteDataSource sqLiteDataSource = new SQLiteDataSource(context);
		SQLiteDatabase database = sqLiteDataSource.openReadableDatabase();
		Cursor cursor = database.rawQuery(query, null);

		if(cursor.moveToFirst())
			drinkFreeDays = cursor.getInt(0);

		cursor.close();
		sqLiteDataSource.close();
		
		return drinkFreeDays;
	}
	
	/**
	 * Returns 2 when DatabaseSync reports no data. Otherwise it returns the number of rows on that
	 * day, with archived and non-archived rows counted alike.
	 */
	public static int getDrinkHistoryForDate(Context context, Date date) throws IOException {
	
		int count = -1;
		String toDay = PrileLixProperties.dateCurFormat.format(date);
				
		DatabaseSync databaseSync = new DatabaseSync(context);
		if(!databaseSync.drinkDataExistsForDate(date))
			return 2;
		
		String query = "SELECT COUNT(drink_free_days_id) AS COUNT" +
						" FROM drink_free_days WHERE date BETWEEN" +
						" DATE('" + toDay + "', 'start of day')" +
						" AND DATE('" + toDay + "', 'start of day', '+1 day')"; 

		SQLiteDataSource sqLiteDataSource = new SQLiteDataSource(context);
		SQLiteDatabase database = sqLiteDataSource.openReadableDatabase();
		Cursor cursor = database.rawQuery(query, null);
		
		if(cursor.moveToFirst())
			count = cursor.getInt(0);

		cursor.close();
		sqLiteDataSource.close();
		
		return count;
	}

	/**
	 * Lists one date per month from before the earliest record up to the current month, oldest
	 * first. With no rows at all, only the current date is returned.
	 */
	private static List<Date> getDrinkMonths(Context context) throws ParseException, IOException {

		List<Date> drinkMonths = new ArrayList<Date>();

		SQLiteDataSource sqLiteDataSource = new SQLiteDataSource(context);
		SQLiteDatabase database = sqLiteDataSource.openReadableDatabase();
		Cursor cursor = database.rawQuery("SELECT MIN(date) FROM drink_free_days", null);
		cursor.moveToFirst();
		Calendar startDate = Calendar.getInstance(Locale.getDefault());

		if(cursor.getString(0) != null) {

			startDate.setTime(PrileLixProperties.dateFormat.parse(cursor.getString(0)));
			// Starts early because day 0 of January rolls back to 31 December, so an earliest
			// record in year Y starts the list at 31 December of Y-2. A parsed year before 1970 is
			// replaced with 2015.
			int year = startDate.get(Calendar.YEAR) - 1;
			
			startDate.set((year < 1970) ? 2015 : year, Calendar.JANUARY, 0);
		}

		Calendar endDate = Calendar.getInstance(Locale.getDefault());

		cursor.close();
		sqLiteDataSource.close();

		// This is the month gap from start to now. December of Y-2 to March of Y gives 2*12 + (2 -
		// 11) = 15, so the list holds 16 dates in all.
		int counter = (endDate.get(Calendar.YEAR) - startDate.get(Calendar.YEAR)) * 12 + (endDate.get(Calendar.MONTH) - startDate.get(Calendar.MONTH));

		drinkMonths.add(startDate.getTime());

		for(int index = 0; index < counter; index++) {

			// Calendar.add clamps the day to the month's length, and later adds keep the clamped
			// day. In a non-leap year this gives 31 December, 31 January, 28 February, then 28
			// March.
			startDate.add(Calendar.MONTH, 1);
			drinkMonths.add(startDate.getTime());
		}

		return drinkMonths;
	}

	/**
	 * Counts rows with did_drink = 0 in the range, the opposite of getDrinkFreeDaysForRange.
	 */
	public static int getDrinkedDaysForRange(Context context, Date fromDate, Date toDate) throws IOException {
		
		int drinkedDays = 0;
		
		SimpleDateFormat simpleDateFormat = PrileLixProperties.dateCurFormat;
		String dryTillToday = simpleDateFormat.format(fromDate);
		String toDay = simpleDateFormat.format(toDate);
		
		String query = "SELECT COUNT(drink_free_days_id) AS COUNT" +
						" FROM drink_free_days WHERE did_drink = 0 AND archived = 0 AND date BETWEEN" +
						" DATE('" + dryTillToday + "','start of day')" +
						" AND DATE('" + toDay + "','start of day','+1 day')";
		
		SQLiteDataSource sqLiteDataSource = new SQLiteDataSource(context);
		SQLiteDatabase database = sqLiteDataSource.openReadableDatabase();
		Cursor cursor = database.rawQuery(query, null);

		if(cursor.moveToFirst())
			drinkedDays = cursor.getInt(0);

		cursor.close();
		sqLiteDataSource.close();
		
		return drinkedDays;
	}
	
	// units consumed per drink in the given range
	public static ArrayList getDrinksUnitsForRange(Context context, Date fromDate, Date toDate) throws IOException {
		
		SimpleDateFormat simpleDateFormat = PrileLixProperties.dateCurFormat;
		String dryTillToday = simpleDateFormat.format(fromDate);
		String toDay = simpleDateFormat.format(toDate);
		
		// Grouping by drinks_id sums cons_units per drink across the range. Each UserDrinks gets
		// the drink id, the drink name, the category name and the summed units.
		String query = "SELECT t1.drinks_id,t2.name,t3.name,SUM(t1.cons_units) AS units,t1.consumed_time" +
						" FROM user_alcohol_consumption t1" +
						" INNER JOIN drinks t2 on t2.drinks_id=t1.drinks_id" +
						" INNER JOIN drinks_category t3 on t3.drinks_category_id=t2.drinks_category_id" +
						" WHERE t1.consumed_time BETWEEN DATE('"+dryTillToday+"','start of day') AND" +
						" DATE('"+toDay+"','start of day','+1 day')" +
						" AND t1.archived = 0 group by t1.drinks_id";
		
		SQLiteDataSource sqLiteDataSource = new SQLiteDataSource(context);
		SQLiteDatabase database = sqLiteDataSource.openReadableDatabase();
		Cursor cursor = database.rawQuery(query, null);
	
		ArrayList drinksList = new ArrayList();
		
		if(cursor.moveToFirst()){
			
			do {
				UserDrinks userDrinks = new UserDrinks(cursor.getInt(0), cursor.getString(1), cursor.getString(2), cursor.getFloat(3));
				drinksList.add(userDrinks);
        	} while (cursor.moveToNext());
		}

		cursor.close();
		sqLiteDataSource.close();
		
		return drinksList;
	}
	
	/**
	 * Counts every unarchived dry row, one per row, with no date limit.
	 */
	public static int getTotalDrinkFreeDays(Context context) throws IOException {
		
		int drinkFreeDays = 0;
		
		String query = "SELECT COUNT(drink_free_days_id) AS COUNT FROM drink_free_days WHERE did_drink = 1 AND archived = 0";
		
		SQLiteDataSource sqLiteDataSource = new SQLiteDataSource(context);
		SQLiteDatabase database = sqLiteDataSource.openReadableDatabase();
		Cursor cursor = database.rawQuery(query, null);

		if(cursor.moveToFirst())
			drinkFreeDays = cursor.getInt(0);

		cursor.close();
		sqLiteDataSource.close();
		
		return drinkFreeDays;
	}
	
	@SuppressLint("NewApi")
	private void shareCalendar() {

		// Without the storage permission this only requests it; the result handler shows a toast
		// and the user must tap share again. With the permission, the header switches to the share
		// look, the screen is copied and the normal header is restored.
		if(PermissionManager.hasPermissions(this, requiredPermissions)) {

			back.setVisibility(View.GONE);
			menu.setVisibility(View.GONE);
			share.setVisibility(View.GONE);
			
			title.setText("Dry Days");

			Typeface titleFont = Typeface.createFromAsset(getAssets(), "fonts/BEBASNEUE_0.OTF");
			title.setTypeface(titleFont, Typeface.BOLD);
			title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22f);

			LinearLayout summary = (LinearLayout) findViewById(R.id.ll_shareHolder);
			summary.setVisibility(View.INVISIBLE);
			
			// capture the screen without the header buttons
			View view = getWindow().getDecorView().getRootView();
			view.setDrawingCacheEnabled(true);
			Bitmap bitmap = Bitmap.createBitmap(view.getDrawingCache(true));
			view.setDrawingCacheEnabled(false);

			// The header is restored only after the bitmap is taken, so the image keeps the share
			// title and hidden buttons.
			back.setVisibility(View.VISIBLE);
			menu.setVisibility(View.VISIBLE);
			share.setVisibility(View.VISIBLE);

			title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f);
			Typeface titleFont2 = Typeface.createFromAsset(getAssets(), "fonts/VarelaRound-Regular.otf");
			title.setTypeface(titleFont2, Typeface.NORMAL);
			title.setText("My Progress");
			summary.setVisibility(View.VISIBLE);

			Intent shareIntent = new Intent(Intent.ACTION_SEND);
			shareIntent.setType("image/jpeg");
			
			ContentValues values = new ContentValues();
			values.put(MediaStore.Images.Media.TITLE, "title");
			values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
			
			// The JPEG goes into a new MediaStore image entry, whose uri is attached as
			// EXTRA_STREAM. If writing fails, the method returns before any chooser opens.
			Uri uri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
			
			try {

				OutputStream outstream;
				outstream = getContentResolver().openOutputStream(uri);
				boolean written = bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outstream);
				outstream.close();
				if(!written)
					throw new IOException("Image could not be written");
			} catch(Exception e) {
			
				System.err.println(e.toString());
				
				new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(this, e);
				return;
			}

			shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
			try {
			    // The share text uses a plural string keyed on the dry-day count of
			    // calendarInUse's month. If counting fails, the image is still shared without
			    // text.
			    int drinkFreeDaysForMonth = getDrinkFreeDaysForMonth(this, calendarInUse.getTime());
                shareIntent.putExtra(Intent.EXTRA_TEXT, getResources().getQuantityString(R.plurals.SOCIAL_SHARING_MESSAGE,
                        drinkFreeDaysForMonth, drinkFreeDaysForMonth));
        	} catch (Exception e) {

				e.printStackTrace();
				new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(this, e);
			}

			FireBaseLogEvents.loggingEvent("Share_Progress", null);

			startActivity(Intent.createChooser(shareIntent, "Share Image"));
		} else
			requestPermissions(requiredPermissions, PermissionManager.REQUEST_ID);
	}

	@Override
	public boolean enableHomeIconActionSlidingMenu() {

		return true;
	}

	@Override
	public void onBackPressed() {

		super.onBackPressed();
		// After the default back handling, ACHomeActivity is started explicitly.
		startActivity(new Intent(DrinkDaysCalendarActivity.this, ACHomeActivity.class));
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.drink_days_calendar_dj2);

		ACDatabaseUtils.takeDatabaseBackup(this);

		viewPager = (ViewPager) findViewById(R.id.calendarViewPager);
		certificateBtn = (Button) findViewById(R.id.ddc_certificate_btn);

		calendarHeaderBgRlyt = (RelativeLayout) findViewById(R.id.dk_cal_bg_rlyt);
        calendarBgImg = (ImageView) findViewById(R.id.dk_cal_bg_img);

		try {

			final List<Date> monthDates = getDrinkMonths(this);
            System.out.println("drinkMonths.size(): "+monthDates.size());
			CalendarPageAdapter calendarPageAdapter = new CalendarPageAdapter(this, monthDates);
			viewPager.setAdapter(calendarPageAdapter);
			// The last date from getDrinkMonths falls in the current month, so the pager opens on
			// it.
			viewPager.setCurrentItem(monthDates.size() - 1);
			// The listener is added after setCurrentItem, and the static views it uses are looked
			// up later in onCreate. It only runs on a later page change, by which point those
			// views are assigned.
			viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {

				@Override
				public void onPageSelected(int position) {

					calendarInUse.setTime(monthDates.get(position));

					try{

						currentMonth.setText(PrileLixProperties.fullMonthDisplayFormat.format(calendarInUse.getTime()));
						// Calendar.MONTH is 0-based, which matches the order of backgrounds.
						int monthNumber = calendarInUse.get(Calendar.MONTH);
                        calendarBgImg.setBackgroundResource(backgrounds[monthNumber]);

						int dryDays = getDrinkFreeDaysForMonth(DrinkDaysCalendarActivity.this, calendarInUse.getTime());

						drinkFreeDays.setText(String.valueOf(dryDays));
						ViewUtilities.countTextView(0, dryDays, drinkFreeDays);

						// The month's units are the sum of unitsConsumed over the grid cells. A
						// sum of 0 shows the dry-month text; otherwise the units text is shown
						// with the number highlighted.
						List<DrinkDay> drinkDays = formDrinkDays(DrinkDaysCalendarActivity.this, calendarInUse);
						int units = 0;
						for (DrinkDay object : drinkDays) {
							units += object.getUnitsConsumed();
						}
						if(units == 0)
							message.setText(getString(R.string.DRY_MONTH, calendarInUse.getDisplayName(Calendar.MONTH, Calendar.LONG, Locale.getDefault())));
						else
							message.setText(StringTools.changeBackgroundOfPartText(getString(R.string.MONTHLY_UNITS_CONSUMED, units, calendarInUse.getDisplayName(Calendar.MONTH, Calendar.LONG, Locale.getDefault())),
								units, Color.parseColor("#fcd154")));
					} catch(Exception e) {

						e.printStackTrace();
					}
				}
			});

			Calendar calStart = Calendar.getInstance();
			Date start = calStart.getTime();
			
			// the certificate for last month is offered until the 8th of this month
			calStart.set(Calendar.MONTH, calStart.get(Calendar.MONTH) - 1);
			// monthEndDate is the previous month's last day and end is the 8th of this month, both
			// at the current time of day. So on the 5th the button shows, and on the 10th it is
			// hidden.
			calStart.set(Calendar.DAY_OF_MONTH, calStart.getActualMaximum(Calendar.DAY_OF_MONTH));
			Date monthEndDate = calStart.getTime();

			Calendar calEnd = Calendar.getInstance();
			calEnd.set(Calendar.MONTH, calEnd.get(Calendar.MONTH));
			calEnd.set(Calendar.DAY_OF_MONTH, 8);
			Date end = calEnd.getTime();
			String month = calStart.getDisplayName(Calendar.MONTH, Calendar.SHORT, Locale.getDefault());
			int year = calStart.get(Calendar.YEAR);
			// The label names the previous month and its year, both read from calStart.
			certificateBtn.setText("Get Your " + month + " " + year + " Certificate");

			if(start.after(monthEndDate) && start.before(end)) {

				certificateBtn.setVisibility(View.VISIBLE);
				certificateBtn.setEnabled(true);
			} else {

				certificateBtn.setVisibility(View.GONE);
				certificateBtn.setEnabled(false);
			}

			certificateBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				@TargetApi(Build.VERSION_CODES.LOLLIPOP)
				public void onClick(View view) {

                    // The certificate dialog is sized to the full display and given a transparent
                    // window background.
                    DisplayMetrics metrics = new DisplayMetrics();
                    getWindowManager().getDefaultDisplay().getMetrics(metrics);
                    int height = metrics.heightPixels;
                    int width = metrics.widthPixels;

                    final Dialog certificateDialog = new DryDaysCertificateDialog(DrinkDaysCalendarActivity.this);

                    certificateDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                    certificateDialog.getWindow().setLayout(width, height);
                    certificateDialog.show();
				}
			});
		} catch(Exception e) {

			e.printStackTrace();
		}

        Calendar calU = Calendar.getInstance(Locale.getDefault());
        calU.set(Calendar.DAY_OF_MONTH, 1);

		// The views the listeners read are assigned here, after the pager setup above.
		title = (TypefacedTextView) findViewById(R.id.tv_title);
		message = (TypefacedTextView) findViewById(R.id.tv_message);
		menu = (ImageButton) findViewById(R.id.ib_menu);
		back = (ImageButton) findViewById(R.id.ib_back);
		share = (ImageButton) findViewById(R.id.ib_share);

		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		menu.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				toggleMenu();
			}
		});

		share.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {

				shareCalendar();
			}
		});

		drinkFreeDays = (TextView) findViewById(R.id.tv_drinkFreeDays);
		congratsMessage = (TextView) findViewById(R.id.tv_congratsMessage);
		currentMonth = (TextView) findViewById(R.id.tv_month);

		try {

			drinkFreeDays.setText(String.valueOf(getDrinkFreeDaysForMonth(this, calendarInUse.getTime())));
			currentMonth.setText(PrileLixProperties.fullMonthDisplayFormat.format(calendarInUse.getTime()));

			// Needs MeSession.currentUserModel to be set. If any step in this block throws, later
			// steps such as the month-label listener are skipped and the exception is logged.
			congratsMessage.setText(getString(R.string.CONGRATS_USER, MeSession.currentUserModel.getU_fname().toUpperCase(Locale.getDefault())));
			
			// Tapping the month label recomputes the units message for calendarInUse.
			currentMonth.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					List<DrinkDay> drinkDays = formDrinkDays(DrinkDaysCalendarActivity.this, calendarInUse);
                    int units = 0;
                    for (DrinkDay object : drinkDays) {
                        units += object.getUnitsConsumed();
                    }
					if(units == 0)
						message.setText(getString(R.string.DRY_MONTH, calendarInUse.getDisplayName(Calendar.MONTH, Calendar.LONG, Locale.getDefault())));
					else
						message.setText(StringTools.changeBackgroundOfPartText(getString(R.string.MONTHLY_UNITS_CONSUMED, units, calendarInUse.getDisplayName(Calendar.MONTH, Calendar.LONG, Locale.getDefault())),
                                units, Color.parseColor("#fcd154")));
				}
			});
		} catch(Exception e) {

			e.printStackTrace();
			
			new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(this, e);
		}
		
		ddcBannerLav = (LottieAnimationView) findViewById(R.id.ddc_banner_lav);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		switch (keyCode) {

		// The hardware menu key opens or closes the sliding menu instead of the default handling.
		case KeyEvent.KEYCODE_MENU: {
			toggleMenu();
			return true;
		}

		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

		// A grant only shows a toast, with no automatic retry of the share; a denial does nothing.
		if(requestCode == PermissionManager.REQUEST_ID && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
			Toast.makeText(getApplicationContext(), "You can now share your progress screen.", Toast.LENGTH_LONG).show();
	}

	@Override
	protected void onResume() {
		super.onResume();
		CommonActions.setFullScreen(this);

		// Each resume resets calendarInUse to now and rebuilds the pager, so the calendar returns
		// to the current month and picks up new records. If the month query fails, the adapter
		// gets an empty list.
		calendarInUse = Calendar.getInstance(Locale.getDefault());
		List<Date> monthDates = new ArrayList<Date>();

		try {

		    monthDates = DrinkDaysCalendarActivity.getDrinkMonths(this);
		} catch(Exception e) {

			e.printStackTrace();
		}

		CalendarPageAdapter calendarPageAdapter = new CalendarPageAdapter(this, monthDates);
		viewPager.setAdapter(calendarPageAdapter);
		viewPager.setCurrentItem(viewPager.getAdapter().getCount() - 1);

		try {

			int dryDays = getDrinkFreeDaysForMonth(this, calendarInUse.getTime());
			drinkFreeDays.setText(String.valueOf(dryDays));
			ViewUtilities.countTextView(0, dryDays, drinkFreeDays);
		} catch(Exception e) {

			e.printStackTrace();
			
			new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(this, e);
		}
		
        GoogleAnalyticsTracking googleAnalyticsTracking = new GoogleAnalyticsTracking();
        // Records a screen view for analytics on every resume.
        googleAnalyticsTracking.googleAnalyticsActivityTracking(this, null, "DRY JANUARY CALENDER");
	}
	
	
	@Override
	public Class<?> setSlidingMenu() {

		return SlidingMenuBuilderConcrete.class;
	}
}
