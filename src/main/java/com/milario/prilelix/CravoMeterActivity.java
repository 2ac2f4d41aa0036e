/*
 * Shows a stacked bar chart of cravings overcome and drinks for a 14-day window, above a list of
 * the cravings, drinks and breathalyzer tests logged on those days. onCreate inflates the chart as
 * the list's header, sets currentDate to now and calls loadChart. loadChart turns the day-grouped
 * SQLite queries of getCravingDaysForRange into one bar per day. onCreate then passes the window's
 * 14 dates to setCravingsAndDrinksList, which queries each day on a background thread and sets the
 * list adapter on the UI thread. The arrow buttons move currentDate by 14 days and repeat both
 * steps, and tapping a bar narrows the summary and the list to that day. Views and data are shared
 * through static fields, so the views must be looked up and chartView inflated before either step
 * runs.
 */
package com.milario.prilelix;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.cardview.widget.CardView;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.formatter.YAxisValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.ViewPortHandler;
import com.milario.prilelix.common.PrileLixProperties;
import com.milario.prilelix.database.SQLiteDataSource;
import com.milario.prilelix.models.CravingsModel;
import com.milario.prilelix.pam.bl.UserAlcoholConsumptionBL;
import com.milario.prilelix.pam.model.ACDrinkModel;
import com.milario.prilelix.pam.model.UserAlcometerBACModel;
import com.milario.prilelix.persistence.DatabaseSync;
import com.milario.prilelix.user.bl.UserAlcometerBACBL;
import com.milario.prilelix.utilities.CharMarkerView;
import com.milario.prilelix.utilities.GoogleAnalyticsTracking;
import com.milario.prilelix.utilities.SolutionType;
import com.milario.prilelix.utilities.TypefacedTextView;
import com.milario.prilelix.utilities.ViewUtilities;
import com.milario.prilelix.utilities.functions.MeSession;
import com.milario.prilelix.utilities.slidingmenu.ActivityBase;
import com.milario.prilelix.utilities.slidingmenu.SlidingMenuBuilderConcrete;
import com.milario.dryjanuary.R;

import java.io.IOException;
import java.io.OutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Also serves as the list's scroll listener, which moves the chart header as the list scrolls.
 */
public class CravoMeterActivity extends ActivityBase implements AbsListView.OnScrollListener {
	/**
	 * End of the visible 14-day window. onCreate sets it to the current time, the arrow buttons
	 * move it 14 days back or forward, and it is passed to getDrinkFreeDays for the header total.
	 */
	static Date currentDate;
	public static CardView calendarHolder;
	/**
	 * Static so that the static list builders can set its adapter. onCreate assigns it before the
	 * first setCravingsAndDrinksList call and adds the chart view to it as a header.
	 */
	public static ListView cravingsAndDrinksList;
	/**
	 * Reset to the current time on every resume. shareCalendar takes from it the month used for
	 * its drink-free count.
	 */
	public static Calendar calendarInUse = Calendar.getInstance();
	// the instance of the bar chart
	static BarChart barChart;
	/**
	 * Rebuilt on each loadChart. Its largest y value decides whether the no-data label is shown.
	 */
	static BarDataSet barDataSet;
	/**
	 * Looked up again from chartView on every loadChart. The first pair shows the window totals
	 * until a bar is tapped; the selection listener then switches them and their labels to that
	 * day's counts.
	 */
	static TypefacedTextView timesOvercameView, drinksConsumedLabel,
			cravingsOvercameLabel, timesDrankView;
	/**
	 * Shown only when a single requested day has no entries. The global layout listener in
	 * onCreate sets its top margin.
	 */
	static LinearLayout drinkFreeDayHolder;
	/**
	 * Holds one entry per day in ascending date order. Position i is the x index of bar i, and the
	 * bar selection listener relies on this to find the tapped day.
	 */
	static List<CravingDay> cravingDays;
	private ImageView home;

	private ImageView menu;

	private View chartView;

	/**
	 * Top of the chart's visible rectangle from the previous onScroll call.
	 */
	private int lastTopValue = 0;

	// is in month mode
	static boolean monthMode = false;
	/**
	 * Shows the window as "start - end". Tapping it reloads the same window with monthMode set.
	 */
	private TypefacedTextView selectedMonth;

	/**
	 * Returns the current user's breathalyzer results for the whole calendar day of date. Both
	 * ends of the range come from the calendar's field limits, so a date at 14:30 gives a range
	 * from 00:00:00.000 to 23:59:59.999 of the same day.
	 */
	public static List<UserAlcometerBACModel> getBreathalyzerTestsForDate(
			final Context context, Date date) {
		UserAlcometerBACBL userAlcometerBACBL = new UserAlcometerBACBL(context);
		Calendar dateFrom = Calendar.getInstance();
		dateFrom.setTime(date);
		dateFrom.set(Calendar.HOUR_OF_DAY,
				dateFrom.getMinimum(Calendar.HOUR_OF_DAY));
		dateFrom.set(Calendar.MINUTE, dateFrom.getMinimum(Calendar.MINUTE));
		dateFrom.set(Calendar.SECOND, dateFrom.getMinimum(Calendar.SECOND));
		dateFrom.set(Calendar.MILLISECOND,
				dateFrom.getMinimum(Calendar.MILLISECOND));

		Calendar dateTo = Calendar.getInstance();
		dateTo.setTime(date);
		dateTo.set(Calendar.HOUR_OF_DAY,
				dateTo.getMaximum(Calendar.HOUR_OF_DAY));
		dateTo.set(Calendar.MINUTE, dateTo.getMaximum(Calendar.MINUTE));
		dateTo.set(Calendar.SECOND, dateTo.getMaximum(Calendar.SECOND));
		dateTo.set(Calendar.MILLISECOND,
				dateTo.getMaximum(Calendar.MILLISECOND));
		// The session check runs before MeSession.currentUserModel is read for the user id.
		MeSession.checkNGetCurrentUser(context);
		return userAlcometerBACBL.getAlcometerBACByDateRange(
				MeSession.currentUserModel.getU_id(), dateFrom.getTime(),
				dateTo.getTime());
	}

	/**
	 * Returns 2 when DatabaseSync reports no drink data for the day. Otherwise it returns the
	 * did_drink value of the first drink_free_days row dated within that day, or -1 when that
	 * table has no row for it.
	 */
	public static int getCravingDayForDate(final Context context, Date date) throws IOException {
		String dateLocal = PrileLixProperties.dateCurFormat.format(date);
		DatabaseSync databaseSync = new DatabaseSync(context);
		// check if there is no data for the date
		if (!databaseSync.drinkDataExistsForDate(date))
			return 2;

		// The date column is compared as text with the start of the day and the start of the next
		// day. SQLite's DATE function produces both bounds from the formatted date.
		String getDayStatus = "SELECT did_drink FROM drink_free_days WHERE date BETWEEN DATE('"

				+ dateLocal
				+ "', 'start of day') AND DATE('"
				+ dateLocal
				+ "', 'start of day', '+1 day')";

		SQLiteDataSource ds = new SQLiteDataSource(context);
		SQLiteDatabase readableDatabase = ds.openReadableDatabase();

		Cursor c = readableDatabase.rawQuery(getDayStatus, null);
		int did_drink = -1;
		if (c.moveToFirst()) {

			did_drink = c.getInt(0);
		}
		c.close();
		ds.close();
		return did_drink;
	}

	/**
	 * Builds the per-day counts behind the chart in three passes over SQLite, then pads and sorts
	 * them. Pass one sets timesOvercame from status 1 cravings. Pass two sets timesDrank from
	 * status 2 cravings that no non-archived consumption links to by triggerUuid. Pass three adds
	 * the count of non-archived consumption rows. A day with 3 overcome cravings, 1 such craving
	 * and 2 drinks ends with timesOvercame 3 and timesDrank 1 + 2 = 3.
	 */
	private static List<CravingDay> getCravingDaysForRange(
			final Context context, Date rangeStartDate, Date rangeEndDate)
			throws ParseException, IOException {
		List<CravingDay> cravingDays = new ArrayList<CravoMeterActivity.CravingDay>();
		final SimpleDateFormat dateFormat = PrileLixProperties.dateCurFormat;
		String rangeStartDateLocal = dateFormat.format(rangeStartDate);
		String rangeEndDateLocal = dateFormat.format(rangeEndDate);
		// Each query spans from the start date to the day after the end date and groups rows by
		// the calendar day of a leading part of the stored timestamp. Each result row is therefore
		// one day with its count.
		String getDaysWithCravingsJUN = "SELECT date, COUNT(date) as count FROM user_craving WHERE archived = 0 AND status = 1 AND date BETWEEN DATE('"
				+ rangeStartDateLocal
				+ "') AND DATE('"
				+ rangeEndDateLocal
				+ "', '+1 day') GROUP BY DATE(SUBSTR(date,0,20))";
		Cursor c = null;

		SQLiteDataSource data = new SQLiteDataSource(context);
		SQLiteDatabase readableDatabase = data.openReadableDatabase();
		c = readableDatabase.rawQuery(getDaysWithCravingsJUN, null);
		try {
		while (c.moveToNext()) {
			CravingDay cd = new CravingDay();
			Calendar c1 = Calendar.getInstance();
			c1.setTime(PrileLixProperties.dateFormat.parse(c.getString(c
					.getColumnIndex("date"))));
			// day keeps the day of the month, which loadChart uses as the bar's x-axis label.
			int day = c1.get(Calendar.DAY_OF_MONTH);
			cd.setDay(day);
			cd.setDate(c1.getTime());
			cd.setTimesOvercame(c.getInt(c.getColumnIndex("count")));
			cravingDays.add(cd);
		}
		} finally {
			c.close();
			data.close();
		}
		c = null;

		String getDaysWithCravingsJUND = "SELECT date, COUNT(date) as count "
				+ "FROM user_craving uc "
				+ "WHERE archived = 0 AND status = 2 "
				+ "AND date BETWEEN DATE('"
				+ rangeStartDateLocal
				+ "') "
				+ "AND DATE('"
				+ rangeEndDateLocal
				+ "', '+1 day') AND NOT EXISTS "
				+ "(SELECT * FROM user_alcohol_consumption uac "
				+ "WHERE uac.archived = 0 AND uac.triggerUuid = uc.uuid) "
				+ "GROUP BY DATE(SUBSTR(date,0,20))";
		SQLiteDataSource data1 = new SQLiteDataSource(context);
		SQLiteDatabase readableDatabase1 = data1.openReadableDatabase();

		c = readableDatabase1.rawQuery(getDaysWithCravingsJUND, null);
		try {
		while (c.moveToNext()) {
			CravingDay cd = new CravingDay();
			Calendar c1 = Calendar.getInstance();
			c1.setTime(PrileLixProperties.dateFormat.parse(c.getString(c
					.getColumnIndex("date"))));
			int day = c1.get(Calendar.DAY_OF_MONTH);
			cd.setDay(day);
			cd.setDate(c1.getTime());
			// contains and indexOf rely on CravingDay.equals, which compares formatted calendar
			// dates, so this finds the day added by the first pass. An existing entry has its
			// drink count set, not added to.
			if (cravingDays.contains(cd)) {
				cravingDays.get(cravingDays.indexOf(cd)).setTimesDrank(
						c.getInt(c.getColumnIndex("count")));
			} else {
				cd.setTimesDrank(c.getInt(c.getColumnIndex("count")));
				cravingDays.add(cd);
			}
		}
		} finally {
			c.close();
			data1.close();
		}
		c = null;

		String getDaysWithDrinksJUN = "SELECT consumed_time, COUNT(consumed_time) as count FROM user_alcohol_consumption WHERE archived = 0 AND consumed_time BETWEEN "
				+ "DATE('"
				+ rangeStartDateLocal
				+ "') AND DATE('"
				+ rangeEndDateLocal
				+ "', '+1 day') GROUP BY DATE(SUBSTR(consumed_time,0,20))";
		SQLiteDataSource data2 = new SQLiteDataSource(context);
		SQLiteDatabase readableDatabase2 = data2.openReadableDatabase();

		c = readableDatabase2.rawQuery(getDaysWithDrinksJUN, null);
		try {
		while (c.moveToNext()) {
			CravingDay cd = new CravingDay();
			Calendar cdc = Calendar.getInstance();
			cdc.setTime(PrileLixProperties.dateFormat.parse(c.getString(c
					.getColumnIndex("consumed_time"))));
			cd.setDay(cdc.get(Calendar.DAY_OF_MONTH));
			cd.setDate(cdc.getTime());
			// Consumption counts are added to what the previous pass stored. Cravings that ended
			// in drinking and logged drinks therefore both count toward timesDrank.
			if (cravingDays.contains(cd)) {
				CravingDay _cd = cravingDays.get(cravingDays.indexOf(cd));
				_cd.setTimesDrank(_cd.getTimesDrank()
						+ c.getInt(c.getColumnIndex("count")));
			} else {
				cd.setTimesDrank(c.getInt(c.getColumnIndex("count")));
				cravingDays.add(cd);
			}
		}
		} finally {
			c.close();
			data2.close();
		}

		// Padding starts at rangeStartDate and adds 14 consecutive days, whatever rangeEndDate is.
		// Days already present are skipped through equals.
		Calendar c1 = Calendar.getInstance();
		c1.setTime(rangeStartDate);
		c1.set(Calendar.HOUR_OF_DAY, c1.getMinimum(Calendar.HOUR_OF_DAY));
		c1.set(Calendar.MINUTE, c1.getMinimum(Calendar.MINUTE));
		// add the days of the 14-day range that have no entries
		for (int i = 0; i <=13; i++) {
			CravingDay cravingDay = new CravingDay();
			cravingDay.setDate(c1.getTime());
			cravingDay.setDay(c1.get(Calendar.DAY_OF_MONTH));
			if (!cravingDays.contains(cravingDay))
				cravingDays.add(cravingDay);
			c1.add(Calendar.DAY_OF_MONTH, 1);
		}
		// Ascending date order lets a bar's index match its list position. It also makes get(0)
		// the start day when a single day is queried.
		Collections.sort(cravingDays,
				new Comparator<CravingDay>() {

					@Override
					public int compare(CravingDay lhs, CravingDay rhs) {
						return lhs.getDate().compareTo(rhs.getDate());
					}
				});
		return cravingDays;
	}

	/**
	 * Returns the day's non-archived cravings whose status is not 0 and that no non-archived
	 * consumption links to, each row mapped by CravingsModel.getModel. Any exception is printed,
	 * and the rows read so far are returned, possibly none.
	 */
	public static List<CravingsModel> getCravingsForDate(final Context context,
			Date date) {
		List<CravingsModel> cravingList = new ArrayList<CravingsModel>();
		String dateLocal = PrileLixProperties.dateCurFormat.format(date);
		String getDaysWithCravingsJUN = "SELECT * FROM user_craving uc "
				+ "WHERE archived = 0 AND status != 0 AND "
				+ "date BETWEEN DATE('"
				+ dateLocal
				+ "','start of day') "
				+ "AND DATE('"
				+ dateLocal
				+ "','start of day','+1 day') AND "
				+ "NOT EXISTS (SELECT * FROM user_alcohol_consumption uac "
				+ "WHERE uac.archived = 0 AND uac.triggerUuid = uc.uuid)";
		try {
			SQLiteDataSource data = new SQLiteDataSource(context);
			SQLiteDatabase readableDatabase = data.openReadableDatabase();
			Cursor cursor = readableDatabase.rawQuery(getDaysWithCravingsJUN,
					null);
			try {
			while (cursor.moveToNext()) {
				CravingsModel crav = new CravingsModel();
				crav = crav.getModel(context, cursor);
				cravingList.add(crav);
			}
			} finally {
				cursor.close();
				data.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return cravingList;
	}

	/**
	 * Counts drink-free days in the 14 days ending at rangeEndDate, starting no earlier than the
	 * user's join date. total_days is the whole-day span from the start date to the day after the
	 * end date. drink_days counts distinct days with a non-archived consumption or a status 2
	 * craving. The result is their difference, so a full window with drinks on 3 distinct days
	 * gives 14 - 3 = 11.
	 */
	public static int getDrinkFreeDays(final Context context, Date rangeEndDate) {
		int totalDays = 0;

		SQLiteDatabase sqdb = null;
		try {
			// find date in range of current calendar
			Date dateJoined = PrileLixProperties.dateFormat
					.parse(MeSession.currentUserModel.getU_joined_date());
			Calendar c = Calendar.getInstance();
			c.setTime(rangeEndDate);
			// subtract last 13 days from given calendar date
			c.add(Calendar.DAY_OF_MONTH, -13);
			String rangeStartDate = PrileLixProperties.dateCurFormat
					.format(c.getTime());
			// Clamping to the join date keeps days before joining out of both counts. A user who
			// joined 5 days ago is measured over those days only.
			if (c.getTime().before(dateJoined))
				rangeStartDate = PrileLixProperties.dateCurFormat
						.format(dateJoined);
			final String getDrinkDaysBetweenDates = "SELECT (total_days - drink_days) as "
					+ "drink_free_days FROM "
					+ "(SELECT cast(total_days AS INTEGER) as total_days FROM "
					+ "(SELECT julianday('"
					+ PrileLixProperties.dateCurFormat.format(rangeEndDate)
					+ "', '1 day', 'start of day') - julianday(DATE('"
					+ rangeStartDate
					+ "')) AS total_days)), "
					+ "(SELECT COUNT(date) as drink_days FROM "
					+ "(SELECT date "
					+ "FROM (SELECT uac.consumed_time as date "
					+ "FROM user_alcohol_consumption uac "
					+ "WHERE uac.archived = 0 AND DATE(SUBSTR(uac.consumed_time,0,20)) "
					+ "BETWEEN DATE('"
					+ rangeStartDate
					+ "') AND DATE('"
					+ PrileLixProperties.dateCurFormat.format(rangeEndDate)
					+ "') UNION ALL "
					+ "SELECT uc.date as date2 FROM user_craving uc "
					+ "WHERE uc.archived = 0 AND uc.status = 2 AND DATE(SUBSTR(uc.date,0,20)) BETWEEN "
					+ "DATE('"
					+ rangeStartDate
					+ "') AND DATE('"
					+ PrileLixProperties.dateCurFormat.format(rangeEndDate)
					+ "')) "
					+ "GROUP BY DATE(SUBSTR(date,0,20))))";

			SQLiteDataSource sqds = new SQLiteDataSource(context);
			sqdb = sqds.openReadableDatabase();
			// The query yields a single row, so only the first row is read.
			Cursor cursor = sqdb.rawQuery(getDrinkDaysBetweenDates, null);
			if (cursor.moveToFirst())
				totalDays = cursor.getInt(cursor
						.getColumnIndex("drink_free_days"));
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
			new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(
					context, e);
		} finally {
			if (sqdb != null) {
				sqdb.close();
			}
		}
		// A span shorter than the number of drinking days, or a failed query, gives 0 instead of a
		// negative count.
		return (totalDays >= 1) ? totalDays : 0;
	}

	/**
	 * Counts the distinct days in the month of date that have a non-archived drink_free_days row
	 * with did_drink = 1, grouped by the two-digit day of month. The bounds run from the start of
	 * the month to the start of the next. shareCalendar puts the result into its share text.
	 */
	public static int getDrinkFreeDaysForMonth(final Context context, Date date) throws IOException {
		int totalDays = 0;
		String dateLocal = PrileLixProperties.dateCurFormat.format(date);
		String getDrinkDaysJUN = "SELECT COUNT(days) AS COUNT FROM "
				+ "(SELECT COUNT(drink_free_days_id) AS COUNT,strftime('%d', date(SUBSTR(date,0,20))) as days FROM drink_free_days "
				+ "WHERE did_drink=1 AND archived = 0 AND date "
				+ "BETWEEN DATE('"
				+ dateLocal
				+ "','start of month') "
				+ "AND DATE('"
				+ dateLocal
				+ "','start of month','+1 month') " + "GROUP BY days)";

		SQLiteDataSource data = new SQLiteDataSource(context);
		SQLiteDatabase readableDatabase = data.openReadableDatabase();

		Cursor c = readableDatabase.rawQuery(getDrinkDaysJUN, null);
		if (c.moveToFirst())
			totalDays = c.getInt(0);
		c.close();
		data.close();
		return totalDays;
	}

	/**
	 * Lists one date per month, from the first recorded entry to the current month. Clinical
	 * builds take the earliest date across cravings and consumption; others take the earliest
	 * created_date of drink_free_days.
	 */
	private static List<Date> getDrinkMonths(final Context context)
			throws ParseException, IOException {
		Calendar c1 = Calendar.getInstance(Locale.UK);
		List<Date> monthDates = new ArrayList<Date>();

		String firstDrinkDate = "";
		if (SolutionType.isClinical()) {
			// The inner query joins both tables without a condition, so its minimum is NULL when
			// either table is empty.
			firstDrinkDate = "SELECT MIN(mdate) as date "
					+ "FROM (SELECT MIN(date) as mdate, "
					+ "MIN(consumed_time) as mdate FROM user_craving, "
					+ "user_alcohol_consumption)";
		} else {
			firstDrinkDate = "SELECT MIN(created_date) FROM drink_free_days";
		}
		SQLiteDataSource data = new SQLiteDataSource(context);
		SQLiteDatabase readableDatabase = data.openReadableDatabase();

		Cursor cursor = readableDatabase.rawQuery(firstDrinkDate, null);
		try {
		// An aggregate query always returns one row. A NULL minimum leaves c1 at the current time,
		// which gives a one-item list.
		cursor.moveToFirst();
		if (cursor.getString(0) != null) {
			c1.setTime(PrileLixProperties.dateFormat.parse(cursor
					.getString(0)));
		}
		} finally {
			cursor.close();
			data.close();
		}
		Calendar currentCalendar = Calendar.getInstance(Locale.UK);
		// Counts months across years. A first entry in November of last year, with the current
		// month February, gives 12 * 1 + 1 - 10 = 3, so the list holds 4 dates.
		int monthsBetween = 12
				* (currentCalendar.get(Calendar.YEAR) - c1.get(Calendar.YEAR))
				+ currentCalendar.get(Calendar.MONTH) - c1.get(Calendar.MONTH);
		monthDates.add(c1.getTime());
		for (int i = 0; i < monthsBetween; i++) {

			c1.add(Calendar.MONTH, 1);

			monthDates.add(c1.getTime());
		}
		return monthDates;
	}

	public static List<ACDrinkModel> getDrinksForDate(final Context context,
			Date date) {
		List<ACDrinkModel> drinksModels = new ArrayList<ACDrinkModel>();
		// Only ParseException is caught here. Any other exception from the business layer reaches
		// the caller.
		try {
			drinksModels = new UserAlcoholConsumptionBL(context)
					.getAllDrinksConsumedInDate(date);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// Returns an empty list when the consumption dates cannot be parsed.
		return drinksModels;
	}

	/**
	 * Rebuilds the chart header for the 14 days ending at rangeEndDate: the range label, the
	 * stacked bars per day, axis styling, the two summary numbers and the bar selection listener.
	 * A null date does nothing. Any exception is printed and leaves the chart as far as it got.
	 */
	private void loadChart(Date rangeEndDate) {
		if (rangeEndDate != null) {
			try {

				Calendar rangeStartDate = Calendar.getInstance();
				rangeStartDate.setTime(rangeEndDate);
				// Going back 13 days makes the window include both ends, 14 days in all.
				rangeStartDate.add(Calendar.DAY_OF_MONTH, -13);
				Calendar rangeEndDateCal = Calendar.getInstance();
				rangeEndDateCal.setTime(rangeEndDate);
				selectedMonth
						.setText(PrileLixProperties.dayMonthDisplayFormat
								.format(rangeStartDate.getTime())
								+ " - "
								+ PrileLixProperties.dayMonthDisplayFormat
										.format(rangeEndDateCal.getTime()));
				barChart = (BarChart) chartView.findViewById(R.id.bc_chart);
				timesOvercameView = (TypefacedTextView) chartView
						.findViewById(R.id.tv_timesOvercame);
				timesDrankView = (TypefacedTextView) chartView
						.findViewById(R.id.tv_timesDrank);

				cravingsOvercameLabel = (TypefacedTextView) chartView
						.findViewById(R.id.tvCravingsOvercameTxt);
				drinksConsumedLabel = (TypefacedTextView) chartView
						.findViewById(R.id.tv_drinksConsumedTxt);
				barChart.setDescription("");
				barChart.getAxisRight().setDrawLabels(false);
				// The font asset is loaded on every call and applied to the x axis and the left
				// axis.
				Typeface tf = Typeface.createFromAsset(getAssets(),
						"fonts/VarelaRound-Regular.otf");
				XAxis xAxis = barChart.getXAxis();
				xAxis.setTypeface(tf);
				barChart.getAxisLeft().setTypeface(tf);

				cravingDays = getCravingDaysForRange(CravoMeterActivity.this,
						rangeStartDate.getTime(), rangeEndDateCal.getTime());
				ArrayList<BarEntry> yVals = new ArrayList<BarEntry>();
				ArrayList<String> initials = new ArrayList<String>();
				ArrayList<String> xVals = new ArrayList<String>();
				int postion = 0;

				Calendar cDefault = Calendar.getInstance();
				int totalOvercame = 0;

				// Each bar stacks timesOvercame under timesDrank at x index postion and carries a
				// day/month label; xVals holds the day of the month. A day with 2 overcome
				// cravings and 1 drink becomes the entry [2, 1].
				for (CravingDay craving : cravingDays) {
					totalOvercame += craving.getTimesOvercame();
					yVals.add(new BarEntry(new float[] {
							craving.getTimesOvercame(), craving.getTimesDrank() },
							postion, PrileLixProperties.dayMonthDisplayFormat
									.format(craving.getDate())));
					initials.add(String.valueOf(cDefault.getDisplayName(
							Calendar.DAY_OF_WEEK, Calendar.SHORT,
							Locale.getDefault()).charAt(0)));

					xVals.add(String.valueOf(craving.getDay()));
					postion++;
				}

				timesOvercameView.setTextColor(Color.parseColor("#3FB655"));
				timesDrankView.setTextColor(Color.parseColor("#0084FF"));
				cravingsOvercameLabel.setText("Drink\nFree Days");
				drinksConsumedLabel.setText("Cravings\nOvercame");

				barDataSet = new BarDataSet(yVals, "");
				
				// A window whose tallest bar is 0 shows the no-data text instead of an empty
				// chart.
				boolean isNoDataVisible = (barDataSet.getYMax() == 0.f);
				if(isNoDataVisible)
				chartView.findViewById(R.id.tv_noDataLabel).setVisibility(View.VISIBLE);
				else
				chartView.findViewById(R.id.tv_noDataLabel).setVisibility(View.GONE);
				
				// With two colours the stack segments alternate: the first colour for the overcome
				// part, the second for the drink part.
				int[] colors = new int[2];
				colors[0] = Color.parseColor("#0084FF");
				colors[1] = Color.parseColor("#FC5C5A");
				barDataSet.setColors(colors);
				BarData bData = new BarData(xVals, barDataSet);

				barChart.getXAxis().setLabelsToSkip(0);
				barDataSet.setValueTextSize(12);
				// Zero values print nothing, so empty stack segments carry no "0" label. Other
				// values are shown as whole numbers.
				barDataSet.setValueFormatter(new ValueFormatter() {

					@Override
					public String getFormattedValue(float value, Entry entry,
							int dataSetIndex, ViewPortHandler viewPortHandler) {
						if (value == 0.0)
							return "";
						else
							return String.valueOf((int) value);
					}
				});
				barDataSet.setHighlightEnabled(false);
				barChart.setData(bData);

				barChart.setDrawBarShadow(false);
				barChart.getXAxis().setDrawGridLines(false);
				barChart.getAxisLeft().setDrawGridLines(false);
				// prev keeps the last label returned. Consecutive ticks that truncate to the same
				// integer, such as 1.0 and 1.5, therefore show "1" and then a blank.
				barChart.getAxisLeft().setValueFormatter(
						new YAxisValueFormatter() {
							String prev = "";

							@Override
							public String getFormattedValue(float value,
									YAxis yAxis) {

								// skip repeated labels caused by rounding
								String label = String.valueOf((int) value);
								if (prev.equals(label)) {
									label = "";
								} else {
									prev = label;
								}
								return label;
							}
						});

				barChart.getAxisRight().setDrawGridLines(false);
				barChart.getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);
				// The left axis starts at 0, and zoom, pinch and drag highlighting are turned off
				// so the 14 bars stay fixed in view.
				barChart.getAxisLeft().setAxisMinValue(0);
				barChart.getLegend().setEnabled(false);
				barChart.setBackgroundColor(Color.TRANSPARENT);
				barChart.setHighlightPerDragEnabled(false);
				barChart.setDoubleTapToZoomEnabled(false);
				barChart.setPinchZoom(false);
				barChart.setScaleEnabled(false);
				barChart.getAxisRight().setDrawAxisLine(false);

				// The header shows the drink-free days for the window ending at currentDate and
				// the sum of overcome cravings across the bars.
				timesOvercameView.setText(String.valueOf(getDrinkFreeDays(
						CravoMeterActivity.this, currentDate)));
				timesDrankView.setText(String.valueOf(totalOvercame));
				// Tapping a bar switches the header numbers, their labels and the list from the
				// whole window to that single day.
				barChart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {

					@Override
					public void onValueSelected(Entry e, int dataSetIndex,
							Highlight h) {
						monthMode = false;
						CharMarkerView v = new CharMarkerView(
								CravoMeterActivity.this,
								R.layout.custom_marker_view);
						barChart.setDrawMarkerViews(true);
						barChart.setMarkerView(v);
						// getXIndex is the bar's position, which matches the index in cravingDays
						// because the bars were built in list order.
						CravingDay cr = cravingDays.get(e.getXIndex());
						try {
							// fetch the current cravings and drinks
							cr = getCravingDaysForRange(
									CravoMeterActivity.this, cr.getDate(),
									cr.getDate()).get(0);

						} catch (Exception e1) {
							e1.printStackTrace();
						}
						// A one-date list allows the empty-day placeholder to appear.
						List<Date> singleDate = new ArrayList<>();
						singleDate.add(cr.getDate());
						setCravingsAndDrinksList(CravoMeterActivity.this,
								singleDate);
						timesOvercameView.setText(String.valueOf(cr
								.getTimesOvercame()));
						timesDrankView.setText(String.valueOf(cr
								.getTimesDrank()));
						timesOvercameView.setTextColor(Color
								.parseColor("#0084FF"));
						timesDrankView.setTextColor(Color
								.parseColor("#FC5C5A"));

						cravingsOvercameLabel.setText("Cravings\nOvercame");
						drinksConsumedLabel.setText("Drinks\nConsumed");

					}

					@Override
					public void onNothingSelected() {

					}
				});
				// Bars grow in over 1250 milliseconds.
				barChart.animateY(1250);
			} catch (Exception exception) {
				exception.printStackTrace();

			}
		}
	}

	/**
	 * Fills the list for the given dates off the UI thread. For each day with at least one
	 * craving, drink or breathalyzer test, a Date at 23:59:59.999 is added as that day's header,
	 * followed by all its items. Everything is then sorted by time and reversed. A craving at
	 * 09:00 and a drink at 20:00 sort to craving, drink, header and reverse to header, drink,
	 * craving, so the newest days come first with their header on top.
	 */
	public static void setCravingsAndDrinksList(final Activity activity, final List<Date> dates) {
		final List<Object> modalsSet = new ArrayList<>();
		Thread th = new Thread() {

			@Override
			public void run() {
				for (Date date : dates) {
					List<CravingsModel> cravings = getCravingsForDate(
							activity, date);
					List<ACDrinkModel> drinks = getDrinksForDate(activity,
							date);
					List<UserAlcometerBACModel> breath = getBreathalyzerTestsForDate(activity, date);
					if(!cravings.isEmpty() || !drinks.isEmpty() || !breath.isEmpty()){
					// day header placed at the end of the day
					Calendar calendar  = Calendar.getInstance();
					calendar.setTime(date);
					calendar.set(Calendar.HOUR_OF_DAY,
							calendar.getMaximum(Calendar.HOUR_OF_DAY));
					calendar.set(Calendar.MINUTE,
							calendar.getMaximum(Calendar.MINUTE));
					calendar.set(Calendar.SECOND, calendar.getMaximum(Calendar.SECOND));
					calendar.set(Calendar.MILLISECOND,
							calendar.getMaximum(Calendar.MILLISECOND));
				   modalsSet.add(calendar.getTime());
					}
				   modalsSet.addAll(cravings);
					modalsSet.addAll(drinks);
					modalsSet.addAll(breath);
					
				}
				// Objects of any other type get no date and compare equal to everything.
				Collections.sort(modalsSet, new Comparator<Object>() {

					@Override
					public int compare(Object lhs, Object rhs) {
						Date lhsDate = null;
						Date rhsDate = null;
						if(lhs instanceof CravingsModel){
						lhsDate = ((CravingsModel)lhs).getDate();
						}
						else if(lhs instanceof ACDrinkModel){
						lhsDate = ((ACDrinkModel)lhs).getConsumedDate();
						}
						else if(lhs instanceof UserAlcometerBACModel){
						lhsDate = ((UserAlcometerBACModel)lhs).getConsumed_time();
						}
						else if(lhs instanceof Date){
							lhsDate = ((Date)lhs);	
						}
						if(rhs instanceof CravingsModel){
							rhsDate = ((CravingsModel)rhs).getDate();
							}
							else if(rhs instanceof ACDrinkModel){
							rhsDate = ((ACDrinkModel)rhs).getConsumedDate();
							}
						else if(rhs instanceof UserAlcometerBACModel){
						rhsDate = ((UserAlcometerBACModel)rhs).getConsumed_time();
						}
							else if(rhs instanceof Date){
								rhsDate = ((Date)rhs);	
							}
						if(lhsDate != null && rhsDate != null)
						return lhsDate.compareTo(rhsDate);
						else
							return 0;
					}
				});
				
				Collections.reverse(modalsSet);
				// The adapter and the placeholder visibility are changed on the UI thread, after
				// all queries have finished.
				activity.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						cravingsAndDrinksList.setAdapter(new CravingAndDrinksAdapter(
								activity, modalsSet));
						// The placeholder appears only for a single requested day with nothing
						// logged. A 14-day request with no entries leaves the list empty and the
						// placeholder hidden.
						drinkFreeDayHolder.setVisibility(modalsSet.isEmpty() && dates.size() == 1 ? View.VISIBLE: View.GONE);
					}
				});
			}

		};
		th.start();
	}

	/**
	 * Synchronous single-day variant. It queries on the calling thread, adds no day header, sorts
	 * oldest first and sets the adapter directly, so it has to be called on the UI thread. Any
	 * item that is neither a craving nor a breathalyzer result is cast to ACDrinkModel to get its
	 * date.
	 */
	@Deprecated
	public static void setCravingsAndDrinksList(final Context context, Date date) {

		List<CravingsModel> cravings = getCravingsForDate(context, date);
		List<ACDrinkModel> drinks = getDrinksForDate(context, date);
		List<UserAlcometerBACModel> breath = getBreathalyzerTestsForDate(context, date);
		
		List<Object> modalsSet = new ArrayList<>();
		modalsSet.addAll(cravings);
		modalsSet.addAll(drinks);
		modalsSet.addAll(breath);
		Collections.sort(modalsSet, new Comparator<Object>() {

			@Override
			public int compare(Object crav1, Object crav2) {
				
				Date cravDate1 = null;
				Date cravDate2 = null;
				if(crav1 instanceof CravingsModel){
				cravDate1 = ((CravingsModel)crav1).getDate();
				}
				else if(crav1 instanceof UserAlcometerBACModel){
					cravDate1 = ((UserAlcometerBACModel)crav1).getConsumed_time();	
				}
				else{
				cravDate1 = ((ACDrinkModel)crav1).getConsumedDate();
				}
				if(crav2 instanceof CravingsModel){
					cravDate2 = ((CravingsModel)crav2).getDate();	
				}else if(crav2 instanceof UserAlcometerBACModel){
					cravDate2 = ((UserAlcometerBACModel)crav2).getConsumed_time();	
				}
				else{
					cravDate2 = ((ACDrinkModel)crav2).getConsumedDate();
				}
				
				return cravDate1.compareTo(cravDate2);
			}
		});
		cravingsAndDrinksList.setAdapter(new CravingAndDrinksAdapter(context,
				modalsSet));
	}

	@Override
	public boolean enableHomeIconActionSlidingMenu() {
		return true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The list, the range label and the placeholder are found, and chartView is inflated,
		// before loadChart runs, because loadChart and the list builder read those fields.
		setContentView(R.layout.cravometer2);
		cravingsAndDrinksList = (ListView) findViewById(R.id.plv_calendar);
		selectedMonth = (TypefacedTextView) findViewById(R.id.tvSelectedMonth);
		drinkFreeDayHolder = (LinearLayout) findViewById(R.id.ll_drinkFreeDayHolder);
		calendarHolder = new CardView(CravoMeterActivity.this);
		// The card elevation is 2dp below Lollipop and 4dp from Lollipop on.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
			calendarHolder.setCardElevation(ViewUtilities.pxFromDp(
					getResources(), 2));
		else
			calendarHolder.setCardElevation(ViewUtilities.pxFromDp(
					getResources(), 4));

		ImageView btnLeft = (ImageView) findViewById(R.id.iv_leftBtn);
		ImageView btnRight = (ImageView) findViewById(R.id.iv_rightBtn);
		// Both arrows set monthMode to false, move currentDate by 14 days, reload the chart and
		// refill the list with currentDate and the 13 days before it. Exceptions are caught and
		// ignored.
		btnLeft.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					monthMode = false;
					Calendar c1 = Calendar.getInstance();
					c1.setTime(currentDate);
					c1.add(Calendar.DAY_OF_MONTH, -14);
					currentDate = c1.getTime();
					
					loadChart(currentDate);
					List<Date> dates = new ArrayList<>();
					dates.add(currentDate);
					for (int i = 0; i < 13; i++) {

						c1.add(Calendar.DAY_OF_MONTH, -1);
						dates.add(c1.getTime());
					}
					// Marker views are turned off so that a marker from an earlier bar tap is not
					// drawn over the new window.
					if(barChart != null)
					barChart.setDrawMarkerViews(false);
					setCravingsAndDrinksList(CravoMeterActivity.this, dates);
				} catch (Exception ex) {

				}

			}
		});
		btnRight.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					monthMode = false;
					Calendar c1 = Calendar.getInstance();
					c1.setTime(currentDate);
					c1.add(Calendar.DAY_OF_MONTH, 14);
					currentDate = c1.getTime();
					loadChart(currentDate);
					List<Date> dates = new ArrayList<>();
					dates.add(currentDate);
					for (int i = 0; i < 13; i++) {

						c1.add(Calendar.DAY_OF_MONTH, -1);
						dates.add(c1.getTime());
					}
					if(barChart != null)
					barChart.setDrawMarkerViews(false);
					setCravingsAndDrinksList(CravoMeterActivity.this, dates);
				} catch (Exception ex) {

				}
			}
		});

		// Reloads the current window without moving it, with monthMode true.
		selectedMonth.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					monthMode = true;
					Calendar c1 = Calendar.getInstance();
					c1.setTime(currentDate);
					loadChart(currentDate);
					List<Date> dates = new ArrayList<>();
					dates.add(currentDate);
					for (int i = 0; i < 13; i++) {

						c1.add(Calendar.DAY_OF_MONTH, -1);
						dates.add(c1.getTime());
					}
					if(barChart != null)
					barChart.setDrawMarkerViews(false);
					setCravingsAndDrinksList(CravoMeterActivity.this, dates);
				} catch (Exception ex) {

				}
			}
		});
		// The chart is inflated without a parent because it is added to the list as a header view;
		// list layout params are set below.
		chartView = LayoutInflater.from(this).inflate(
				R.layout.chart_layout_cravometer, null);
		chartView.setBackgroundColor(Color.parseColor("#F3F3F3"));
		try {

			// currentDate must be set before loadChart, which formats it and passes it to
			// getDrinkFreeDays.
			currentDate = new Date();

			loadChart(currentDate);
		} catch (Exception exception) {
			exception.printStackTrace();
		}
		Calendar defaultCal = Calendar.getInstance();
		defaultCal.set(Calendar.DAY_OF_MONTH, 1);

		LinearLayout btnMenu = (LinearLayout) findViewById(R.id.btn_Menu);
		menu = (ImageView) findViewById(R.id.iv_btn_Menu);
		home = (ImageView) findViewById(R.id.ibHome);
		home.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(CravoMeterActivity.this,
						ACHomeActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
				startActivity(intent);
				finish();
			}
		});
		btnMenu.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				toggleMenu();
			}
		});
		chartView.setLayoutParams(new AbsListView.LayoutParams(
				AbsListView.LayoutParams.WRAP_CONTENT, AbsListView.LayoutParams.WRAP_CONTENT));
		// On each layout pass, the placeholder's top margin is set to the chart height plus half
		// of the remaining list height. A 600px chart in a 1600px list gives 600 + 500 = 1100px.
		chartView.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {

					@SuppressWarnings("deprecation")
					@Override
					public void onGlobalLayout() {
						FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) drinkFreeDayHolder
								.getLayoutParams();

						layoutParams.setMargins(0, (chartView.getHeight())
								+ ((cravingsAndDrinksList.getHeight() - chartView
										.getHeight()) / 2), 0, 0);
					}
				});
		// The header is passed as not selectable, so the list does not treat the chart as a row
		// that can be picked.
		cravingsAndDrinksList
				.addHeaderView(chartView, null, false);
		// The initial list covers currentDate and the 13 days before it, matching the chart
		// window.
		List<Date> dates = new ArrayList<>();
		dates.add(currentDate);
		Calendar c1 = Calendar.getInstance();
		c1.setTime(currentDate);
		for (int i = 0; i < 13; i++) {

			c1.add(Calendar.DAY_OF_MONTH, -1);
			dates.add(c1.getTime());
		}
		setCravingsAndDrinksList(CravoMeterActivity.this, dates);
		cravingsAndDrinksList.setOnScrollListener(CravoMeterActivity.this);
		// monthMode becomes true only after the first load has been started.
		monthMode = true;

	}

	/**
	 * The hardware menu key opens or closes the sliding menu and is consumed. Other keys go to the
	 * base class.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		switch (keyCode) {
		case KeyEvent.KEYCODE_MENU:
			toggleMenu();
			return true;
		}
		return super.onKeyDown(keyCode, event);

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Resetting here makes the shared month follow the current date whenever the screen
		// returns.
		calendarInUse = Calendar.getInstance();
		new GoogleAnalyticsTracking().googleAnalyticsActivityTracking(
				CravoMeterActivity.this, null, "DRY JANUARY CALENDER");

	}

	/**
	 * Moves the chart header by one twentieth of how far it has scrolled off the top. When its
	 * visible rectangle starts 300px down, the header is placed at y = 15.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		Rect surfaceRect = new Rect();
		this.chartView.getLocalVisibleRect(surfaceRect);

		int topValue = surfaceRect.top;
		int oldTop = lastTopValue;
		lastTopValue = topValue;
		// parallax offset of the chart header
		double paraX = (surfaceRect.top);

		paraX /= 20;

		chartView.setY((float) paraX);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	/**
	 * Shares a screenshot of the window as a JPEG, with a message counting the drink-free days in
	 * calendarInUse's month.
	 */
	private void shareCalendar() {
		// The buttons and share bar are hidden only while the
		// screen is captured, so they stay out of the shared image.
		menu.setVisibility(View.INVISIBLE);
		home.setVisibility(View.INVISIBLE);
		LinearLayout shareHolder = (LinearLayout) findViewById(R.id.ll_shareHolder);
		shareHolder.setVisibility(View.INVISIBLE);
		final View rootView = getWindow().getDecorView().getRootView();
		rootView.setDrawingCacheEnabled(true);
		// A copy is taken before the drawing cache is disabled, because disabling it releases the
		// cached bitmap.
		Bitmap bitmap = Bitmap.createBitmap(rootView.getDrawingCache(true));
		rootView.setDrawingCacheEnabled(false);
		menu.setVisibility(View.VISIBLE);
		home.setVisibility(View.VISIBLE);
		shareHolder.setVisibility(View.VISIBLE);

		Intent sendIntent = new Intent();
		sendIntent.setAction(Intent.ACTION_SEND);

		sendIntent.setType("image/jpeg");
		ContentValues values = new ContentValues();
		values.put(MediaStore.Images.Media.TITLE, "title");
		values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
		// The image is stored through MediaStore so that the receiving app can read it from the
		// returned content uri.
		Uri uri = getContentResolver().insert(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

		try {
			OutputStream outstream;
			outstream = getContentResolver().openOutputStream(uri);
			// A false return from compress is turned into an exception, so the catch reports it
			// and the share is abandoned.
			boolean written = bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outstream);
			outstream.close();
			if (!written)
				throw new IOException("Image could not be written");
		} catch (Exception e) {
			System.err.println(e.toString());
			new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(
					CravoMeterActivity.this, e);
			return;
		}
		sendIntent.putExtra(Intent.EXTRA_STREAM, uri);
		// A failure to count drink-free days only drops the text; the image is still shared.
		try {
			int totalDaysMonth = getDrinkFreeDaysForMonth(
					CravoMeterActivity.this, calendarInUse.getTime());

			sendIntent
					.putExtra(
							Intent.EXTRA_TEXT,
							getResources()
									.getQuantityString(
											R.plurals.SOCIAL_SHARING_MESSAGE,
											totalDaysMonth, totalDaysMonth));
		} catch (Exception e) {
			e.printStackTrace();
			new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(
					CravoMeterActivity.this, e);
		}
		// The chooser lets the user pick the receiving app each time.
		startActivity(Intent.createChooser(sendIntent, "Share Image"));

	}

	@Override
	public Class<?> setSlidingMenu() {
		return SlidingMenuBuilderConcrete.class;
	}

	/**
	 * One bar of the chart: a calendar date, its day of month and the two counts that form the
	 * stack.
	 */
	static class CravingDay {
		Date date;
		/**
		 * timesOvercame counts status 1 cravings. timesDrank sums the status 2 cravings without
		 * linked drinks and the logged drinks.
		 */
		int day, timesOvercame, timesDrank;

		@Override
		public boolean equals(Object o) {
			CravingDay cr = (CravingDay) o;
			// An entry with a null date is never equal to anything, so contains and indexOf never
			// match it.
			if(date == null || cr.getDate() == null)
				return false;
			// days are equal when they fall on the same calendar date
			String sameDate = PrileLixProperties.dateCurFormat.format(date);
			String targetDate = PrileLixProperties.dateCurFormat.format(cr
					.getDate());
			return sameDate.equals(targetDate);
		}

		public Date getDate() {
			return date;
		}

		public void setDate(Date date) {
			this.date = date;
		}

		public int getTimesDrank() {
			return timesDrank;
		}

		public void setTimesDrank(int timesDrank) {
			this.timesDrank = timesDrank;
		}

		public int getDay() {
			return day;
		}

		public void setDay(int day) {
			this.day = day;
		}

		public int getTimesOvercame() {
			return timesOvercame;
		}

		public void setTimesOvercame(int timesOvercame) {
			this.timesOvercame = timesOvercame;
		}
	}

}
