/*
 * Keeps the local SQLite schema and seed data in step with the app version. It records versions in
 * the app_version table and compares the highest stored version with the app_version string
 * resource. Every time updateAppVersionIfNeeded runs, it calls updateDatabaseIfNeeded, which
 * checks for each column and table before adding it, so repeated runs change nothing. The
 * remaining public methods are separate one-off migration steps: they create tables, add columns,
 * seed rows, rewrite drink names and copy nudge history. Most of them open and close their own
 * writable database and report SQLException or IOException through GoogleAnalyticsTracking instead
 * of throwing.
 */
package com.milario.prilelix.appversion.bl;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.milario.prilelix.alert.bl.EmergencyContactsbl;
import com.milario.prilelix.alert.model.EmergencyContactModel;
import com.milario.prilelix.appversion.model.AppVersionModel;
import com.milario.prilelix.common.PrileLixProperties;
import com.milario.prilelix.database.SQLiteDataSource;
import com.milario.prilelix.nudge.bl.BiUserResponseHistoryBL;
import com.milario.prilelix.nudge.bl.NudgeHistoryBL;
import com.milario.prilelix.nudge.model.BiUserResponseHistoryModel;
import com.milario.prilelix.nudge.model.NudgeHistoryModel;
import com.milario.prilelix.pam.bl.DrinkBL;
import com.milario.prilelix.pam.bl.QuickAddDrinksBL;
import com.milario.prilelix.pam.model.DrinkModel;
import com.milario.prilelix.pam.model.QuickAddDrinksModel;
import com.milario.prilelix.utilities.GoogleAnalyticsTracking;
import com.milario.prilelix.utilities.functions.CurrentStatus;
import com.milario.prilelix.webservice.bl.PlatformSyncBL;
import com.milario.prilelix.webservice.model.PlatformSyncModel;
import com.milario.dryjanuary.R;

import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.UUID;

/**
 * Has no state apart from the Context, so an instance can be created wherever a migration step is
 * needed.
 */
public class AppVersionBL {

	/**
	 * Used for opening the database, reading string resources, building the other BL classes and
	 * reporting exceptions.
	 */
	Context context;

	public AppVersionBL(Context context) {
		super();
		this.context = context;
	}

	/**
	 * Returns the new app_version row id cast to int, 0 if an exception hits before the insert, or
	 * -1 if SQLiteDatabase.insert fails.
	 */
	public int insertAppVersion(AppVersionModel appVersionModel) {
		long key = 0;
		try {
			SQLiteDatabase writableDatabase = new SQLiteDataSource(context)
					.openWritableDatabase();
			ContentValues values = new ContentValues();
			values.put("name", appVersionModel.getName());
			values.put("version", appVersionModel.getVersion());
			// updated_date is stored as text in the shared PrileLixProperties.dateFormat, so
			// readers must parse it with the same format.
			values.put("updated_date", PrileLixProperties.dateFormat
					.format(appVersionModel.getUpdated_date()));
			// insert returns -1 on failure, so the key > 0 test below keeps a failed insert from
			// queuing a platform sync row.
			key = writableDatabase.insert("app_version", null, values);
			if (key > 0) {
				// Queues the new row for sync: the table name, the new row id, two fixed integer
				// codes, the current time and a UUID from CurrentStatus.generateUuid.
				PlatformSyncModel platformSyncModel = new PlatformSyncModel(
						"app_version", key, 2, new Date(),
						23,
						CurrentStatus.generateUuid(context));
				new PlatformSyncBL(context)
						.insertPlatformSync(platformSyncModel);
			}
			writableDatabase.close();
		} catch (SQLException | IOException e) {
			new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(
					context, e);
		}
		return (int) key;

	}

	/**
	 * Float.parseFloat throws NumberFormatException if the app_version resource is not numeric.
	 * Example: stored maximum 2.1 and resource "2.2" give a new row with name "2.2" and version
	 * 2.2. With an empty table, getAppVersion returns 0, so the first run always inserts. If the
	 * resource is lower than the stored maximum, the two values never match, so each call inserts
	 * another row.
	 */
	public void updateAppVersionIfNeeded() {
		if (getAppVersion() != Float.parseFloat(context.getResources()
				.getString(R.string.app_version))) {
			AppVersionModel appVersionModel = new AppVersionModel();
			appVersionModel
					.setName(context.getResources().getString(
							R.string.app_version));
			appVersionModel.setVersion(Float.parseFloat(context.getResources()
					.getString(R.string.app_version)));
			appVersionModel.setUpdated_date(new Date());
			insertAppVersion(appVersionModel);
		}
		// Runs whether or not a version row was inserted, so the schema checks happen on every
		// call.
		updateDatabaseIfNeeded();
	}

	/**
	 * Returns true only if the table has the named column. If the table itself is missing,
	 * rawQuery throws, the exception is caught here and the result is false.
	 */
	public boolean isColumnExist(String tableName, String columnName,
								 SQLiteDatabase database) {
		boolean isExist = false;
		try {
			// A cursor exposes column names even when it has no rows, so "limit 1" is enough and
			// the method also works on an empty table.
			Cursor cursor = database.rawQuery("Select * from " + tableName
					+ " limit 1 ", null);
			// getColumnIndex returns -1 when the column is absent.
			int index = cursor.getColumnIndex(columnName);
			cursor.close();
			if (index >= 0) {
				isExist = true;
			}

		} catch (SQLException ex) {
			ex.printStackTrace();
		}
		return isExist;
	}

	/**
	 * Only the stored table name is lower-cased before comparing, so tableName must be passed in
	 * lower case. For example, "Friends" never matches a table named friends.
	 */
	public boolean isTableExist(String tableName, SQLiteDatabase database) {
		boolean isExist = false;
		try {
			Cursor cursor = database.rawQuery(
					"select [sql] from sqlite_master where [type] = 'table' and lower(name) = \""
							+ tableName + "\"", null);
			// The query returns one row per matching table, so any first row means the table
			// exists.
			if (cursor != null && cursor.moveToFirst()) {
				isExist = true;
			}
			if (cursor != null) {
				cursor.close();
			}
		} catch (SQLException ex) {
			ex.printStackTrace();
		}
		return isExist;
	}

	/**
	 * Returns the largest stored version, or 0 on error. MAX over an empty table yields one NULL
	 * row, and the cursor reads that NULL as 0.
	 */
	public float getAppVersion() {
		float appVersion = 0;
		SQLiteDatabase writableDatabase = null;
		Cursor cursor = null;
		try {
			writableDatabase = new SQLiteDataSource(context)
					.openWritableDatabase();
			// Only reads, but still opens through openWritableDatabase. The finally block below
			// closes the cursor and the database even when the query fails.
			cursor = writableDatabase.rawQuery(
					"select MAX(version) from app_version", null);
			if (cursor != null && cursor.moveToFirst()) {
				appVersion = cursor.getFloat(0);
			}
		} catch (SQLException | IOException ex) {
			new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(
					context, ex);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (writableDatabase != null) {
				writableDatabase.close();
			}

		}
		return appVersion;
	}

	/**
	 * Matches the row on app_version_id and returns the number of rows changed: 0 when no row has
	 * that id or an exception occurs.
	 */
	public int updateAppVersion(AppVersionModel appVersionModel) {
		long updateStatus = 0;
		try {
			SQLiteDatabase writableDatabase = new SQLiteDataSource(context)
					.openWritableDatabase();
			ContentValues values = new ContentValues();
			values.put("name", appVersionModel.getName());
			values.put("version", appVersionModel.getVersion());
			values.put("updated_date", PrileLixProperties.dateFormat
					.format(appVersionModel.getUpdated_date()));
			// The id is bound as a string argument, built by concatenating it with "".
			updateStatus = writableDatabase.update("app_version", values,
					"app_version_id=?",
					new String[] { appVersionModel.getApp_version_id() + "" });
			writableDatabase.close();
		} catch (SQLException | IOException e) {
			new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(
					context, e);
		}
		return (int) updateStatus;

	}

	/**
	 * Each step first checks whether its column or table exists, so running this again leaves an
	 * up-to-date database alone. The steps share one try block and no transaction. A failing
	 * statement skips all later steps, but earlier changes stay applied, and the skipped steps run
	 * again on the next call.
	 */
	public void updateDatabaseIfNeeded() {
		SQLiteDatabase database = null;
		try {
			database = new SQLiteDataSource(context).openWritableDatabase();
			if (!isColumnExist("user_alcometer_bac", "breathalyser_device_id",
					database)) {
				String _sql1 = "ALTER TABLE user_alcometer_bac ADD "
						+ " breathalyser_device_id VARCHAR";

				database.execSQL(_sql1);
			}
			// The DRINKS_ORDER resource SQL runs only in the same branch that adds drinks_order,
			// so it runs once: right after the column is created.
			if (!isColumnExist("drinks", "drinks_order", database)) {
				String _sql1 = "ALTER TABLE drinks ADD "
						+ " drinks_order INTEGER";

				database.execSQL(_sql1);
				database.execSQL(context.getResources().getString(
						R.string.DRINKS_ORDER));
			}
			// Only custom_name is checked. archived is added in the same branch, so a table that
			// already has custom_name but no archived column does not get one here.
			if (!isColumnExist("preferred_drinking_location", "custom_name",
					database)) {
				String _sql1 = "ALTER TABLE preferred_drinking_location ADD "
						+ " custom_name VARCHAR";
				database.execSQL(_sql1);
				String _sql2 = "ALTER TABLE preferred_drinking_location ADD "
						+ " archived INTEGER NOT NULL DEFAULT 0";
				database.execSQL(_sql2);
			}
			if (!isColumnExist("bi_user_response_history", "relationship_uuid",
					database)) {
				String _sql1 = "ALTER TABLE bi_user_response_history ADD "
						+ " relationship_uuid VARCHAR";
				database.execSQL(_sql1);
			}
			if (!isColumnExist("quick_add_drinks", "usual_drink", database)) {
				String _sql1 = "ALTER TABLE quick_add_drinks ADD "
						+ " usual_drink INTEGER";
				database.execSQL(_sql1);
			}
			if (!isColumnExist("user_alcohol_consumption", "occasion_id",
					database)) {
				String _sql1 = "ALTER TABLE user_alcohol_consumption ADD "
						+ " occasion_id INTEGER";
				database.execSQL(_sql1);
			}

			// Table names passed to isTableExist are lower case, as its lower(name) comparison
			// requires.
			if (!isTableExist("friends", database)) {
				String _sql = "CREATE TABLE `friends` (friends_id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, uuid VARCHAR(50) NOT NULL, type INTEGER NOT NULL, display_name VARCHAR(50) NOT NULL, image_name VARCHAR(50), email VARCHAR(50), gender VARCHAR(50), created_date DATETIME NOT NULL, updated_date DATETIME , `archived`  INTEGER);";
				database.execSQL(_sql);

			}

			if (!isTableExist("activity_mapping", database)) {
				String _sql = "CREATE TABLE `activity_mapping` (activity_mapping_id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, relation_table_uuid VARCHAR(50), friends_relation_uuid VARCHAR(50), activity_type INTEGER, uuid VARCHAR(50));";
				database.execSQL(_sql);
			}

			if (!isTableExist("user_daily_goal", database)) {
				String _sql = "CREATE TABLE `user_daily_goal` (user_daily_goal_id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, user_id INTEGER NOT NULL, week_day INTEGER NOT NULL, units FLOAT DEFAULT 0, uuid VARCHAR(50) NOT NULL, created_date DATETIME, updated_date DATETIME);";
				database.execSQL(_sql);
			}

			// Uses DEFAULT 0 so rows that already exist read as 0 rather than NULL.
			if (!isColumnExist("bi_user_response_history", "is_read",
					database)) {
				String _sql = "ALTER TABLE bi_user_response_history ADD "
						+ " is_read INTEGER DEFAULT 0";
				database.execSQL(_sql);
			}

			// user_cravings is created only when neither table exists. A database that already has
			// preferred_craving_time never gets user_cravings from this step.
			if (!isTableExist("preferred_craving_time", database)
					&& !isTableExist("user_cravings", database)) {
				String _sql = "CREATE TABLE user_cravings (user_cravings_id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, user_id INTEGER NOT NULL, week_day INTEGER NOT NULL, craving_time INTEGER NOT NULL, uuid VARCHAR(200) NOT NULL, created_date DATETIME NOT NULL )";
				database.execSQL(_sql);
			}

			// The date and created_date columns default to CURRENT_TIMESTAMP, so inserts may leave
			// them out.
			if (!isTableExist("drink_free_days", database)) {
				String _sql = "CREATE TABLE drink_free_days (drink_free_days_id INTEGER PRIMARY KEY  AUTOINCREMENT  NOT NULL , date DATETIME NOT NULL  DEFAULT CURRENT_TIMESTAMP, did_drink INTEGER DEFAULT 0, response_type INTEGER DEFAULT 0, uuid VARCHAR NOT NULL ,relationship_uuid VARCHAR, archived BOOL DEFAULT 0,  created_date DATETIME DEFAULT CURRENT_TIMESTAMP, updated_date DATETIME)";
				database.execSQL(_sql);
			}

		} catch (SQLException | IOException e) {
			new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(
					context, e);
		} finally {
			if (database != null) database.close();
		}
	}

	/**
	 * Rewrites the name of every drink and quick-add drink through capitalizeFully, matching each
	 * row by its id. The return value comes from the last update only: 1 if that row changed, and
	 * 0 if both lists were empty or an error occurred.
	 */
	public int updateDrinkNameInCamelCase() {
		int status = 0;
		SQLiteDatabase writableDatabase = null;
		try {
			writableDatabase = new SQLiteDataSource(context)
					.openWritableDatabase();
			// Reads the lists through DrinkBL and QuickAddDrinksBL, then writes with this method's
			// own database handle.
			List<DrinkModel> drinkList = new DrinkBL(context).getAllDrinks();
			for (DrinkModel drinkModel : drinkList) {
				ContentValues values = new ContentValues();
				values.put("name", capitalizeFully(drinkModel.getD_name()));
				status = writableDatabase.update("drinks", values,
						"drinks_id=?",
						new String[] { drinkModel.getD_id() + "" });
			}
			List<QuickAddDrinksModel> quickAddedDrinkList = new QuickAddDrinksBL(
					context).getQuickAddedDrinkList();
			for (QuickAddDrinksModel quickAddDrinksModel : quickAddedDrinkList) {
				ContentValues values = new ContentValues();
				values.put("name", capitalizeFully(quickAddDrinksModel.getName()));
				status = writableDatabase.update("quick_add_drinks",
						values,
						"quick_add_drinks_id=?", new String[] { quickAddDrinksModel
								.getQuick_add_drinks_id() + "" });
			}
		} catch (SQLException | IOException e) {
			new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(
					context, e);
		} finally {
			if (writableDatabase != null) {
				writableDatabase.close();
			}
		}
		return status;
	}

	/**
	 * Lower-cases the text with the default locale, splits it on spaces only and upper-cases the
	 * first character of each word. Example: "  REGULAR   WINE " becomes "Regular Wine": repeated,
	 * leading and trailing spaces disappear because empty tokens are never returned. Tabs are not
	 * separators, so "RED\tWINE" becomes "Red\twine". null is returned unchanged, and "" returns
	 * "".
	 */
	private static String capitalizeFully(String str) {
		if (str == null) {
			return str;
		}
		StringBuilder output = new StringBuilder();
		StringTokenizer st = new StringTokenizer(str.toLowerCase(Locale.getDefault()),
				" ");
		while (st.hasMoreTokens()) {
			String part = st.nextToken();
			// charAt(0) is safe because StringTokenizer never returns an empty token.
			part = String.valueOf(part.charAt(0)).toUpperCase(Locale.getDefault())
					+ part.substring(1);
			output.append(part);
			if (st.hasMoreTokens()) {
				output.append(" ");
			}
		}
		return output.toString();
	}

	/**
	 * Runs the SQL stored in the DRINK_ADD_DRINK_QUERY string resource. execSQL runs a single
	 * statement, so the resource must hold exactly one.
	 */
	public void inserUpdateDrinksTable() {
		SQLiteDatabase database = null;
		try {
			database = new SQLiteDataSource(context).openWritableDatabase();
			database.execSQL(context.getResources().getString(
					R.string.DRINK_ADD_DRINK_QUERY));

		} catch (SQLException | IOException e) {
			new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(
					context, e);
		} finally {
			if (database != null) database.close();
		}
	}

	/**
	 * Runs three resource statements in order. If one fails, the rest are skipped, and a later
	 * call reruns the earlier ones as well.
	 */
	public void alterDrinksTable() {
		SQLiteDatabase database = null;
		try {
			database = new SQLiteDataSource(context).openWritableDatabase();
			database.execSQL(context.getResources().getString(
					R.string.DRINK_ALTER_QUERY));
			database.execSQL(context.getResources().getString(
					R.string.DRINK_ALTER_QUERY1));
			database.execSQL(context.getResources().getString(
					R.string.DRINK_ADD_DRINK_QUERY));

		} catch (SQLException | IOException e) {
			new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(
					context, e);
		} finally {
			if (database != null) database.close();
		}
	}

	/**
	 * Runs the single SQL statement stored in the BAC_LIMIT_QUERY resource.
	 */
	public void insertBacLimit() {
		SQLiteDatabase database = null;
		try {
			database = new SQLiteDataSource(context).openWritableDatabase();
			database.execSQL(context.getResources().getString(
					R.string.BAC_LIMIT_QUERY));
		} catch (SQLException | IOException e) {
			new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(
					context, e);
		} finally {
			if (database != null) database.close();
		}
	}

	/**
	 * Adds the BRANDY category, two measurement mappings and one drink. The mappings and the drink
	 * use the fixed category id 11 rather than the row id the first insert returns, so they point
	 * at the new category only if it got id 11. status is overwritten at each step, so the caller
	 * sees only the result of addNewDrinkFromServer.
	 */
	public long insertBrandy() {
		long status = 0;
		SQLiteDatabase database = null;
		try {
			database = new SQLiteDataSource(context).openWritableDatabase();
			ContentValues categoryValues = new ContentValues();
			categoryValues.put("name", "BRANDY");
			categoryValues.put("default_img", "d_brandy");
			// insert reports failures by returning -1 rather than throwing, which is why only
			// IOException is caught here.
			status = database.insert("drinks_category", null, categoryValues);

			ContentValues firstMappingValues = new ContentValues();
			firstMappingValues.put("country_id", "1");
			firstMappingValues.put("drinks_category_id", "11");
			firstMappingValues.put("measurement_grouping", "5");
			status = database.insert("drink_measurement_mapping", null,
					firstMappingValues);

			ContentValues secondMappingValues = new ContentValues();
			secondMappingValues.put("country_id", "2");
			secondMappingValues.put("drinks_category_id", "11");
			secondMappingValues.put("measurement_grouping", "2");
			status = database.insert("drink_measurement_mapping", null,
					secondMappingValues);

			DrinkModel drinkModel = new DrinkModel();
			// The drink's id and category are set explicitly, so the drink is linked to category
			// 11 and to none other.
			drinkModel.setD_id(94764);
			drinkModel.setD_dc_id(11);
			drinkModel.setD_name("REGULAR BRANDY");
			drinkModel.setD_acunit_id(9);
			drinkModel.setD_alcohol_content(40.0f);
			status = new DrinkBL(context).addNewDrinkFromServer(drinkModel);
		} catch (IOException e) {
			new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(
					context, e);
		} finally {
			if (database != null) database.close();
		}
		return status;
	}

	/**
	 * Inserts the ALL category with the explicit id 0. A successful insert therefore returns row
	 * id 0, the same value status holds when nothing ran. If id 0 already exists, the insert fails
	 * and returns -1.
	 */
	public long insertCategoryAll() {
		long status = 0;
		SQLiteDatabase database = null;
		try {
			database = new SQLiteDataSource(context).openWritableDatabase();
			ContentValues values = new ContentValues();
			values.put("drinks_category_id", 0);
			values.put("name", "ALL");
			values.put("default_img", "d_all");
			status = database.insert("drinks_category", null, values);
		} catch (IOException e) {
			new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(
					context, e);
		} finally {
			if (database != null) database.close();
		}
		return status;
	}

	/**
	 * Seeds three quick-add drinks for user_id 1, each with a fixed UUID, and returns the row id
	 * of the last insert (the beer row). Nothing here checks for existing rows, and the table made
	 * by createQuickAdd has no unique constraint on quick_add_drinks_uuid. A second call therefore
	 * adds three more rows with the same UUIDs.
	 */
	public int insertQuickAdd() {
		long key = 0;
		try {
			SQLiteDatabase writableDatabase = new SQLiteDataSource(context)
					.openWritableDatabase();
			ContentValues wineValues = new ContentValues();
			wineValues.put("user_id", 1);
			wineValues.put("drinks_id", 19);
			wineValues.put("name", "REGULAR WINE");
			wineValues.put("quantity", 175.0);
			wineValues.put("quantity_unit_id", 9);
			wineValues.put("quantity_text", "Med Glass");
			wineValues.put("cost", 0);
			wineValues.put("archived", 0);
			wineValues.put("quick_add_drinks_uuid",
					"dfb58b73-702d-44d1-9359-b764d46390b4");
			// Each key assignment replaces the previous one, so a failed wine or whiskey insert
			// does not show in the result.
			key = writableDatabase.insert("quick_add_drinks", null, wineValues);

			ContentValues whiskeyValues = new ContentValues();
			whiskeyValues.put("user_id", 1);
			whiskeyValues.put("drinks_id", 5);
			whiskeyValues.put("name", "REGULAR WHISKEY");
			whiskeyValues.put("quantity", 25.0);
			whiskeyValues.put("quantity_unit_id", 9);
			whiskeyValues.put("quantity_text", "25 ml (single)");
			whiskeyValues.put("cost", 0);
			whiskeyValues.put("archived", 0);
			whiskeyValues.put("quick_add_drinks_uuid",
					"0787a2e8-5cc8-4b37-bce5-9e8274ad84da");
			key = writableDatabase.insert("quick_add_drinks", null, whiskeyValues);

			ContentValues beerValues = new ContentValues();
			beerValues.put("user_id", 1);
			beerValues.put("drinks_id", 2);
			beerValues.put("name", "REGULAR BEER");
			beerValues.put("quantity", 568.0);
			beerValues.put("quantity_unit_id", 9);
			beerValues.put("quantity_text", "Pint");
			beerValues.put("cost", 0);
			beerValues.put("archived", 0);
			beerValues.put("quick_add_drinks_uuid",
					"6a72c5f3-e2d5-4fad-aabf-b185275e7ba9");
			key = writableDatabase.insert("quick_add_drinks", null, beerValues);
			writableDatabase.close();
		} catch (SQLException | IOException e) {
			new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(
					context, e);
		}
		return (int) key;
	}

	/**
	 * Empties the listed tables and keeps their schema. Returns true only if every delete ran. No
	 * transaction is used, so if one table is missing, the tables before it are already empty, the
	 * rest are left as they are, and the result is false. Some tables created elsewhere in this
	 * class are not in the list, including friends, activity_mapping, user_daily_goal,
	 * user_cravings, drink_free_days and bac_limit_by_area, so their rows remain.
	 */
	public boolean deletedAllTableData() {
		boolean status = false;
		SQLiteDatabase database = null;
		try {
			database = new SQLiteDataSource(context).openWritableDatabase();
			// A null where clause deletes every row in the table.
			database.delete("alcodiary_details", null, null);
			database.delete("app_version", null, null);
			database.delete("audit_questionnaire", null, null);
			database.delete("audit_questionnaire_options", null, null);
			database.delete("bac", null, null);
			database.delete("bac_history", null, null);
			database.delete("bi_user_response_history", null, null);
			database.delete("cage_question", null, null);
			database.delete("country", null, null);
			database.delete("country_default_metrics", null, null);
			database.delete("user_device_info", null, null);
			database.delete("drink_measurement_mapping", null, null);
			database.delete("drink_measurements_unit", null, null);
			database.delete("drinking_spots", null, null);
			database.delete("drinks", null, null);
			database.delete("drinks_category", null, null);
			database.delete("emergency_contacts", null, null);
			database.delete("ethnicity", null, null);
			database.delete("food_habits_option", null, null);
			database.delete("food_habits_question", null, null);
			database.delete("user_health_info", null, null);
			database.delete("ice_history", null, null);
			database.delete("location", null, null);
			database.delete("location_obtained_source", null, null);
			database.delete("message", null, null);
			database.delete("news", null, null);
			database.delete("news_category", null, null);
			database.delete("nudge_history", null, null);
			database.delete("platform_sync", null, null);
			database.delete("preferred_drinking_days", null, null);
			database.delete("preferred_drinking_location", null, null);
			database.delete("quick_add_drinks", null, null);
			database.delete("settings_details", null, null);
			database.delete("social_login_details", null, null);
			database.delete("stroop_test", null, null);
			database.delete("sync_details", null, null);
			database.delete("time_zone", null, null);
			database.delete("tools", null, null);
			database.delete("tools_history", null, null);
			database.delete("unit", null, null);
			database.delete("user", null, null);
			database.delete("user_alcohol_consumed_location", null, null);
			database.delete("user_alcohol_consumption", null, null);
			database.delete("user_alcometer_bac", null, null);
			database.delete("user_emotion", null, null);
			database.delete("user_food_habits", null, null);
			database.delete("user_social_privacy_settings", null, null);
			status = true;
		} catch (SQLException | IOException e) {
			new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(
					context, e);
		} finally {
			if (database != null) database.close();
		}
		return status;
	}

	/**
	 * Has no IF NOT EXISTS, so a second call fails. The exception is caught and reported, and the
	 * existing table is left unchanged.
	 */
	public void createBACTable() {
		SQLiteDatabase database = null;
		try {
			database = new SQLiteDataSource(context).openWritableDatabase();
			String _sql = "CREATE TABLE 'bac' (bac_id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,user_id INTEGER NOT NULL,bac_value FLOAT NOT NULL DEFAULT '0' ,bac_src INTEGER NOT NULL ,created_date DATETIME NOT NULL ,uuid VARCHAR(50) NOT NULL,FOREIGN KEY(user_id) REFERENCES user(user_id))";
			database.execSQL(_sql);
		} catch (SQLException | IOException e) {
			new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(
					context, e);
		} finally {
			if (database != null) database.close();
		}
	}

	/**
	 * The ALTER runs only after the CREATE succeeds. Once bac_limit_by_area exists, any later call
	 * fails at the CREATE and the ALTER never runs again.
	 */
	public void createBacLimit() {
		SQLiteDatabase database = null;
		try {
			database = new SQLiteDataSource(context).openWritableDatabase();
			String _sql = "CREATE TABLE `bac_limit_by_area` (  `bac_limit_by_area_id` Integer NOT NULL PRIMARY KEY AUTOINCREMENT,  `country_code` varchar(45) NOT NULL,  `state_id` Integer DEFAULT NULL,state_code varchar(45) NOT NULL,region varchar(500) NOT NULL,state_name varchar ,  `city_id` Integer DEFAULT NULL,  `bac_under_21` float NOT NULL,  `bac_over_21` float NOT NULL,  `bac_commercial_drivers` float NOT NULL,  `created_date` datetime DEFAULT NULL,  `updated_date` datetime DEFAULT NULL  )";
			database.execSQL(_sql);
			String _sql1 = "ALTER TABLE user_alcometer_bac ADD " + " bac_limit_by_area_id INTEGER";
			database.execSQL(_sql1);
		} catch (SQLException | IOException e) {
			new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(
					context, e);
		} finally {
			if (database != null) database.close();
		}
	}

	/**
	 * Adding a NOT NULL column needs a default, so existing rows receive archived = 0.
	 */
	public void addArchiveInUserEmotionTable() {
		SQLiteDatabase database = null;
		try {
			database = new SQLiteDataSource(context).openWritableDatabase();
			String _sql = "ALTER TABLE user_emotion ADD " + "archived INTEGER NOT NULL DEFAULT 0";
			database.execSQL(_sql);
		} catch (SQLException | IOException e) {
			new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(
					context, e);
		} finally {
			if (database != null) database.close();
		}
	}

	/**
	 * If archived already exists, the first ALTER fails and the uuid column is not added in that
	 * call either.
	 */
	public void addArchiveAndUUIDInEmergencyContacts() {
		SQLiteDatabase database = null;
		try {
			database = new SQLiteDataSource(context).openWritableDatabase();
			String _sql = "ALTER TABLE emergency_contacts ADD " + " archived INTEGER NOT NULL DEFAULT 0";
			database.execSQL(_sql);
			String _sql1 = "ALTER TABLE emergency_contacts ADD " + "uuid VARCHAR(50)";
			database.execSQL(_sql1);
		} catch (SQLException | IOException e) {
			new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(
					context, e);
		} finally {
			if (database != null) database.close();
		}
	}

	/**
	 * Copies each nudge_history row into bi_user_response_history through
	 * BiUserResponseHistoryBL.insertNudgeHistorySync. The row's uuid is kept, so each copy keeps
	 * its identity. Nothing happens for a null or empty list.
	 */
	public void insertToBiUserResponseHistoryTable() {

		NudgeHistoryBL nudgeHistoryBL = new NudgeHistoryBL(context);
		List<NudgeHistoryModel> nudgeHistorlist = nudgeHistoryBL
				.getNudgeHistoryList();

		if (nudgeHistorlist != null && nudgeHistorlist.size() > 0) {

			for (NudgeHistoryModel nudgeHistoryModel : nudgeHistorlist) {
				BiUserResponseHistoryModel biUserResponseHistoryModel = new BiUserResponseHistoryModel();
				biUserResponseHistoryModel.setUserId(nudgeHistoryModel
						.getUser_id());
				biUserResponseHistoryModel.setCreatedDate(nudgeHistoryModel
						.getDate_time());
				biUserResponseHistoryModel.setFromPeriod(nudgeHistoryModel
						.getFrom_period());
				biUserResponseHistoryModel.setToPeriod(nudgeHistoryModel
						.getTo_period());
				biUserResponseHistoryModel.setActualMessagePrompted(nudgeHistoryModel
						.getMessage());
				// type and user_response are copied into type and optionSelected, which are the
				// only response details carried across.
				biUserResponseHistoryModel.setType(nudgeHistoryModel.getType());
				biUserResponseHistoryModel.setUuid(nudgeHistoryModel.getUuid());
				biUserResponseHistoryModel.setOptionSelected(nudgeHistoryModel
						.getUser_response());

				BiUserResponseHistoryBL biUserResponseHistoryBL = new BiUserResponseHistoryBL(
						context);
				biUserResponseHistoryBL
						.insertNudgeHistorySync(biUserResponseHistoryModel);
			}

		}
	}

	/**
	 * The drink rename below runs only after both ALTER statements succeed. If either column
	 * already exists, the rename is skipped.
	 */
	public void addCountryCodeAndCitiesID() {
		SQLiteDatabase database = null;
		try {
			database = new SQLiteDataSource(context).openWritableDatabase();
			String _sql = "ALTER TABLE user ADD " + " country_code VARCHAR(100)";
			database.execSQL(_sql);
			String _sql1 = "ALTER TABLE user ADD " + " cities_id INTEGER";
			database.execSQL(_sql1);

			// Rename drink 17 to REGULAR VODKA
			String _sql2 = "Update drinks set name='REGULAR VODKA' where drinks_id=17";
			database.execSQL(_sql2);
		} catch (SQLException | IOException e) {
			new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(
					context, e);
		} finally {
			if (database != null) database.close();
		}
	}

	/**
	 * ice_history_id has the declared type INTEGER and is the single-column primary key, so SQLite
	 * makes it an alias for the rowid and assigns it when it is omitted. Without AUTOINCREMENT, an
	 * id freed by deleting the highest row can be reused.
	 */
	public void createIceHistoryTable() {
		SQLiteDatabase database = null;
		try {
			database = new SQLiteDataSource(context).openWritableDatabase();
			String _sql = "CREATE TABLE `ice_history`" +
					"(" +
					"ice_history_id INTEGER NOT NULL," +
					"user_id INTEGER," +
					"contacts VARCHAR(50)," +
					"message VARCHAR(50)," +
					"latitude double," +
					"longitude double," +
					"address VARCHAR(50)," +
					"created DATETIME," +
					"uuid VARCHAR(50)," +
					"PRIMARY KEY(ice_history_id)," +
					"FOREIGN KEY(user_id) REFERENCES user(user_id)" +
					")";
			database.execSQL(_sql);
		} catch (SQLException | IOException e) {
			new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(
					context, e);
		} finally {
			if (database != null) database.close();
		}
	}

	/**
	 * Both created_date and updated_date are NOT NULL with no default, so every insert must supply
	 * them.
	 */
	public void createUserSocialPrivacySettings() {
		SQLiteDatabase database = null;
		try {
			database = new SQLiteDataSource(context).openWritableDatabase();
			String _sql = "CREATE TABLE `user_social_privacy_settings`(user_social_privacy_settings_id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, user_id INTEGER NOT NULL, privacy_type INTEGER , permission_all INTEGER, permission_friends INTEGER,  permission_groups INTEGER, created_date DATETIME NOT NULL, updated_date DATETIME NOT NULL,uuid VARCHAR(50) NOT NULL);";
			database.execSQL(_sql);
		} catch (SQLException | IOException e) {
			new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(
					context, e);
		} finally {
			if (database != null) database.close();
		}
	}

	/**
	 * cost is declared VARCHAR, so the numeric 0 that insertQuickAdd writes is stored as text.
	 */
	public void createQuickAdd() {
		SQLiteDatabase database = null;
		try {
			database = new SQLiteDataSource(context).openWritableDatabase();
			String _sql = "CREATE TABLE `quick_add_drinks`(quick_add_drinks_id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, user_id INTEGER NOT NULL, drinks_id INTEGER NOT NULL, name VARCHAR(50), quantity float, quantity_unit_id INTEGER, quantity_text VARCHAR(50), cost VARCHAR(50), archived INTEGER NOT NULL DEFAULT 0 , quick_add_drinks_uuid VARCHAR(50) NOT NULL);";
			database.execSQL(_sql);
		} catch (SQLException | IOException e) {
			new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(
					context, e);
		} finally {
			if (database != null) database.close();
		}
	}


	/**
	 * Adds four columns in order across two tables. The first ALTER that fails, for example
	 * because its column already exists, stops the rest.
	 */
	public void addQuickAddDrinkUUIDinUACTable() {
		SQLiteDatabase database = null;
		try {
			database = new SQLiteDataSource(context).openWritableDatabase();
			// The REFERENCES clause has no default, so existing rows get NULL, which the reference
			// allows.
			String _sql = "ALTER TABLE user_alcohol_consumption ADD "
					+ "quick_add_drinks_uuid VARCHAR constraint quick_add_drinks_uuid REFERENCES quick_add_drinks(quick_add_drinks_uuid)";
			database.execSQL(_sql);

			String _sql1 = "ALTER TABLE bac ADD "
					+ "uac_uuid VARCHAR constraint uac_uuid REFERENCES user_alcohol_consumption(uuid)";
			database.execSQL(_sql1);

			String _sql2 = "ALTER TABLE bac ADD "
					+ "archived INTEGER  DEFAULT 0";
			database.execSQL(_sql2);

			String _sql3 = "ALTER TABLE bac ADD "
					+ "doNotDisplay integer NOT NULL DEFAULT 0";
			database.execSQL(_sql3);
		} catch (SQLException | IOException e) {
			new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(
					context, e);
		} finally {
			if (database != null) database.close();
		}
	}

	/**
	 * The new column has no default, so existing rows read did_not_drink as NULL.
	 */
	public void addDidNotDrinkColInAlcometer() {
		SQLiteDatabase database = null;
		try {
			database = new SQLiteDataSource(context).openWritableDatabase();
			String _sql = "ALTER TABLE user_alcometer_bac ADD "
					+ "did_not_drink INTEGER";
			database.execSQL(_sql);
		} catch (SQLException | IOException e) {
			new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(
					context, e);
		} finally {
			if (database != null) database.close();
		}
	}

	/**
	 * The '0000-00-00 00:00:00' defaults are stored as plain text, because SQLite does not check
	 * datetime values.
	 */
	public void createBiUserResponseHistoryTable() {
		SQLiteDatabase database = null;
		try {
			database = new SQLiteDataSource(context).openWritableDatabase();
			String _sql = "CREATE TABLE `bi_user_response_history` ( `user_bi_response_id` INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,`nudge_sent_id` INTEGER NOT NULL DEFAULT '0',  `user_id` bigint(20)  NOT NULL,  `bi_rule_id` INTEGER NOT NULL DEFAULT '0',`answer_id` INTEGER NULL,  `user_response` varchar(500) NULL,`user_feedback` varchar(500) NULL,  `option_selected` int(10) DEFAULT '-1',  `ms_option_selected` varchar(45) DEFAULT NULL,  `actual_message_prompted` varchar(500) NOT NULL,  `created_date` datetime NOT NULL,  `updated_date` datetime DEFAULT '0000-00-00 00:00:00',  `type` INTEGER NOT NULL DEFAULT '0',  `uuid` varchar(200) NOT NULL,  `from_period` datetime DEFAULT '0000-00-00 00:00:00',  `to_period` datetime DEFAULT '0000-00-00 00:00:00')";
			database.execSQL(_sql);
		} catch (SQLException | IOException e) {
			new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(
					context, e);
		} finally {
			if (database != null) database.close();
		}
	}

	/**
	 * Gives every stored emergency contact a newly generated UUID. A platform sync row with action
	 * code 1 is queued only for contacts whose UUID update changed a row.
	 */
	public int syncExistedEmergencyContacts() {

		EmergencyContactsbl emergencyContactsbl = new EmergencyContactsbl(
				context);
		List<EmergencyContactModel> getemergencyContactsList = emergencyContactsbl
				.getemergencyContactsList(context);
		int count = 0;
		String deviceId = "";
		// Concatenating with "" turns a null ANDROID_ID into the text "null", so hashCode is never
		// called on null.
		deviceId += android.provider.Settings.Secure.getString(
				context.getContentResolver(),
				android.provider.Settings.Secure.ANDROID_ID);
		Calendar calendar = Calendar.getInstance();
		for (EmergencyContactModel emergencyContactModel : getemergencyContactsList) {

			// UUID built from the device id hash and a time-based seed
			calendar.setTime(new Date());
			// calendar is set to the current time, so the seed is about twice the current
			// millisecond time plus the contact's index. Example: at time 1000, contacts 0 and 1
			// get seeds 2000 and 2001, which stay different within the same millisecond.
			long uuidSeed = (System.currentTimeMillis()
					+ calendar.getTimeInMillis() + ((count++)));
			// The most significant 64 bits are the sign-extended hash of the device id, so every
			// contact on one device shares that half. The seed fills the least significant 64
			// bits.
			UUID uuid = new UUID(deviceId.hashCode(), uuidSeed);

			long updateUUID = emergencyContactsbl.updateUUID(uuid.toString(),
					emergencyContactModel.getEmergency_contacts_id());

			if (updateUUID > 0) {
				PlatformSyncModel platformSyncModel = new PlatformSyncModel(
						"emergency_contacts",
						emergencyContactModel.getEmergency_contacts_id(),
						1, new Date(),
						24,
						CurrentStatus.generateUuid(context));
				new PlatformSyncBL(context)
						.insertPlatformSync(platformSyncModel);
			}

		}

		// count goes up once per contact whether or not its update succeeded, so it equals the
		// size of the list.
		return count;

	}
}
