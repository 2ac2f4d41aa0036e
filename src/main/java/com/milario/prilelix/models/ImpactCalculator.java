package com.milario.prilelix.models;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.milario.prilelix.common.PrileLixProperties;
import com.milario.prilelix.database.SQLiteDataSource;
import com.milario.prilelix.utilities.GoogleAnalyticsTracking;
import com.milario.prilelix.utilities.ReflectionUtils;

import java.util.Date;

/**
 * The table structure for the impact calculator. This table is responsible for
 * saving the impact calculator information.
 * 
 */
public class ImpactCalculator extends Bean<ImpactCalculator> {
	private static final long serialVersionUID = -8740346388333421030L;
	/**
	 * Insert and update share this one array, so a name added here is written by both.
	 */
	private static String[] fields = new String[] { "beer", "stdWine", "largeWine", "bottleWine",
			"spirits", "alcopops", "units", "cost", "calories" };
	private static String[] insertFields = fields;
	private static String[] updateFields = insertFields;

	private int beer;
	private int stdWine;
	private int largeWine;
	private int bottleWine;
	private int spirits;
	private int alcopops;
	private float units;
	private float cost;
	private float calories;

	public ImpactCalculator() {
		// The number is passed on to the base class unchanged.
		super(47, "impact_calculator", fields, insertFields, updateFields);
	}

	/**
	 * Return the last Impact Calculator record if any
	 * 
	 * @param context
	 * @return
	 */
	public static ImpactCalculator getImpactCalculator(Context context) {
		// Callers always get an instance, never null. With no row, or on any failure, its counts
		// and totals keep their default of zero.
		ImpactCalculator impactCalculator = new ImpactCalculator();
		SQLiteDatabase database = null;
		Cursor cursor = null;
		try {
			SQLiteDataSource sqlDataSource = new SQLiteDataSource(context);
			database = sqlDataSource.openReadableDatabase();
			// SQLite's SUBSTR with a start of 0 keeps the first 19 characters, the length of
			// "YYYY-MM-DD HH:MM:SS", so DATETIME only sees that prefix. Rows whose archived is
			// NULL are left out too, because NULL != 1 is not true.
			String queryImpactCalculator = "SELECT * FROM impact_calculator WHERE archived != 1 ORDER BY DATETIME(SUBSTR(createdDate,0,20)) DESC LIMIT 1";
					
			cursor = database.rawQuery(queryImpactCalculator, null);
			// Only the newest matching row is read; the query's LIMIT 1 ensures there is at most
			// one.
			if (cursor.moveToFirst()) {
				impactCalculator.getModel(context, cursor);
			}
		} catch (Exception e) {
			e.printStackTrace();
			GoogleAnalyticsTracking googleAnalyticsTracking = new GoogleAnalyticsTracking();
			googleAnalyticsTracking.googleAnalyticsExceptionHandling(context, e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			// The open may have thrown before database was assigned.
			if (database != null) {
				database.close();
			}
		}
		return impactCalculator;
	}


	public int getAlcopops() {
		return alcopops;
	}

	public int getBeer() {
		return beer;
	}

	public int getBottleWine() {
		return bottleWine;
	}

	/**
	 * Return the number of calories.
	 * 
	 * @return Returns the number of calories.
	 */
	public float getCalories() {
		return calories;
	}

	/**
	 * Return the average cost of alcohol.
	 * 
	 * @return Returns the average cost of alcohol.
	 */
	public float getCost() {
		return cost;
	}

	public int getLargeWine() {
		return largeWine;
	}

	public int getSpirits() {
		return spirits;
	}

	public int getStdWine() {
		return stdWine;
	}

	/**
	 * This returns the number of units.
	 * 
	 * @return The number of units.
	 */
	public float getUnits() {
		return units;
	}

	@Override
	public int insert(Context context, boolean shouldSync) {
		// Stays 0 if anything throws. SQLiteDatabase.insert returns -1 when the row is rejected,
		// and that value is stored by setId as well.
		int id = 0;
		SQLiteDatabase database = null;
		try {
			database = new SQLiteDataSource(context).openWritableDatabase();
			ContentValues values = ReflectionUtils.fillContentValues(getInsertFields(), this);
			values.put("shouldSync", shouldSync);
			values.put("uuid", this.getUuid());
			values.put("archived", this.isArchived());

			// A date that fails to format is only printed, and the row is still inserted without
			// that date column.
			try {
				// A synced insert is stamped with the current time. Otherwise the bean's own
				// created date is stored.
				values.put("createdDate", PrileLixProperties.dateFormat.format(shouldSync ? new Date()
						: this.getCreatedDate()));
				values.put("updatedDate", PrileLixProperties.dateFormat.format(this.getUpdatedDate()));
			} catch (Exception e) {
				e.printStackTrace();
			}
			id = (int) database.insert(getTableName(), null, values);
			this.setId(id);
			if (shouldSync) {
				// Sync runs only after the local insert call has returned.
				syncToPlatform(context, BeanModel.OperationType.INSERT);
			}
		} catch (Exception e) {
			e.printStackTrace();
			GoogleAnalyticsTracking googleAnalyticsTracking = new GoogleAnalyticsTracking();
			googleAnalyticsTracking.googleAnalyticsExceptionHandling(context, e);
		} finally {
			if (database != null) {
				database.close();
			}
		}
		return id;
	}

	@Override
	public int persist(Context context, boolean shouldSync) {
		// Existence is decided by uuid alone, so two beans with the same uuid share one row.
		if (this.exists(context, this.getUuid())) {
			return this.update(context, shouldSync);
		}
		return this.insert(context, shouldSync);
	}

	/**
	 * Set the number of alcopops.
	 * 
	 * @param alcopops
	 *            An integer value to set the number of alcopops.
	 */
	public void setAlcopops(int alcopops) {
		this.alcopops = alcopops;
	}

	/**
	 * Set the number of beers to calculate the impact.
	 * 
	 * @param beer
	 *            This is an integer value of the number of beers.
	 */
	public void setBeer(int beer) {
		this.beer = beer;
	}

	/**
	 * Set the number of bottle wine to calculate the impact.
	 * 
	 * @param bottleWine
	 *            An integer value to set the number of bottle wine.
	 */
	public void setBottleWine(int bottleWine) {
		this.bottleWine = bottleWine;
	}

	/**
	 * Set the number of calories to give an impact in the user.
	 * 
	 * @param calories
	 *            A float value of the amount of calories.
	 */
	public void setCalories(float calories) {
		this.calories = calories;
	}

	/**
	 * Set the cost.
	 * 
	 * @param cost
	 */
	public void setCost(float cost) {
		this.cost = cost;
	}

	/**
	 * Set the number of large wine.
	 * 
	 * @param largeWine
	 *            Integer value of the number of large wines.
	 */
	public void setLargeWine(int largeWine) {
		this.largeWine = largeWine;
	}

	/**
	 * Set the number of spirits.
	 * 
	 * @param spirits
	 *            The number of spirits.
	 */
	public void setSpirits(int spirits) {
		this.spirits = spirits;
	}

	/**
	 * Set the number std wines.
	 * 
	 * @param stdWine
	 *            An integer value.
	 */
	public void setStdWine(int stdWine) {
		this.stdWine = stdWine;
	}

	/**
	 * Set the number of units.
	 * 
	 * @param units
	 *            A float value of the number of units.
	 */
	public void setUnits(float units) {
		this.units = units;
	}

	@Override
	public int update(Context context, boolean shouldSync) {
		int id = 0;
		SQLiteDatabase database = null;
		try {
			SQLiteDataSource sqlDataSource = new SQLiteDataSource(context);
			database = sqlDataSource.openWritableDatabase();
			ContentValues values = ReflectionUtils.fillContentValues(getUpdateFields(), this);
			// Same rule as insert: a synced update is stamped now, and otherwise the bean's own
			// updated date is kept.
			values.put("updatedDate", PrileLixProperties.dateFormat.format(shouldSync ? new Date()
					: this.getUpdatedDate()));
			values.put("shouldSync", shouldSync);
			// uuid and createdDate are not put here, so the stored values stay unchanged.
			values.put("archived", this.isArchived());

			// This is the number of rows changed, not a row id. It is 0 when no row has this uuid.
			id = database.update(getTableName(), values, "uuid = ?", new String[] { this.getUuid() });
			if (shouldSync) {
				syncToPlatform(context, BeanModel.OperationType.UPDATE);
			}
		} catch (Exception e) {
			e.printStackTrace();
			GoogleAnalyticsTracking googleAnalyticsTracking = new GoogleAnalyticsTracking();
			googleAnalyticsTracking.googleAnalyticsExceptionHandling(context, e);
		} finally {
			if (database != null) {
				database.close();
			}
		}
		return id;
	}
}
