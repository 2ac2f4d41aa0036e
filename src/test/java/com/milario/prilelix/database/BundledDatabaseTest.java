/*
 * Checks the database that SQLiteDataSource.createDatabase leaves on a Robolectric app. setUp
 * creates the databases folder in the app's data folder before each test. start sets the package
 * name and solution type, then calls createDatabase, and count reads single numbers back through
 * Host.value. Tests cover a first start (every listed table and the seed rows) and a second start
 * that must keep the user's rows. They also cover starts on databases altered to look older, where
 * the upgrade steps must restore dropped columns, tables and rows.
 */
package com.milario.prilelix.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;

import com.milario.dryjanuary.R;
import com.milario.prilelix.alert.bl.EmergencyContactsbl;
import com.milario.prilelix.alert.model.EmergencyContactModel;
import com.milario.prilelix.appversion.bl.AppVersionBL;
import com.milario.prilelix.appversion.model.AppVersionModel;
import com.milario.prilelix.assessments.bl.AuditQuestionnaireBL;
import com.milario.prilelix.assessments.model.AuditOptionsModel;
import com.milario.prilelix.assessments.model.AuditQuestionnaireModel;
import com.milario.prilelix.common.PrileLixProperties;
import com.milario.prilelix.models.PreferredDailyReminderTime;
import com.milario.prilelix.pam.bl.BacLimitArea;
import com.milario.prilelix.pam.bl.DrinkBL;
import com.milario.prilelix.pam.bl.DrinksMeasurementUnitBL;
import com.milario.prilelix.pam.model.DrinkMeasurementUnitModel;
import com.milario.prilelix.pam.model.DrinkModel;
import com.milario.prilelix.user.bl.Settingsbl;
import com.milario.prilelix.utilities.SolutionType;
import com.milario.prilelix.utilities.bl.UnitsBL;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import host.Host;

@RunWith(RobolectricTestRunner.class)
public class BundledDatabaseTest {

    /** Every table that the app's SQL, ContentValues and models read or write. */
    private static final String[] TABLES = {
            "activity_mapping", "alcodiary_details", "app_version", "appointment_contacts", "appointments",
            "articles", "audit_questionnaire", "audit_questionnaire_options", "bac", "bac_history",
            "bac_limit_by_area", "bi_user_response_history", "breathalyser_test_reminders", "cage_question",
            "country", "country_default_metrics", "craving_solutions", "craving_triggers", "currency",
            "drink_free_days", "drink_measurement_mapping", "drink_measurements_unit", "drinking_spots",
            "drinks", "drinks_category", "emergency_contacts", "ethnicity", "food_habits_option",
            "food_habits_question", "friends", "ice_history", "impact_calculator", "location",
            "location_obtained_source", "message", "news", "news_category", "newsfeeds", "notifications",
            "nudge_history", "platform_sync", "preferred_craving_time", "preferred_daily_reminder_timings",
            "preferred_drinking_days", "preferred_drinking_location", "quick_add_drinks", "settings_details",
            "sobriety_reasons", "social_login_details", "stroop_test", "sync_details", "time_zone", "tools",
            "tools_history", "trigger_solution_mapping", "unit", "user", "user_alcohol_consumed_location",
            "user_alcohol_consumption", "user_alcometer_bac", "user_craving", "user_daily_goal",
            "user_device_info", "user_emotion", "user_food_habits", "user_health_info",
            "user_sleep_and_mood", "user_social_privacy_settings"};

    private Context context;

    @Before
    public void setUp() throws IOException {
        context = RuntimeEnvironment.getApplication();
        // The databases folder has to exist before createDatabase checks for the database file and
        // copies the bundled one into it.
        DeviceDataFolder.link(context);
    }

    /** What the splash screen does with the database at every start. */
    private void start() throws IOException {
        // Default shared preferences feed SolutionType, and APP_PACKAGE is a static field, so both
        // are set again on every start before createDatabase runs.
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        PrileLixProperties.APP_PACKAGE = context.getPackageName();
        SolutionType.setSolutionType(context, preferences);
        new SQLiteDataSource(context).createDatabase();
    }

    private int count(String sql) throws IOException {
        // Host.value returns the query's single result as text, and parseInt fails on anything
        // that isn't an integer, so callers pass count(*) queries only.
        return Integer.parseInt(Host.value(sql));
    }

    private static List<String> names(List<DrinkModel> drinks) {
        // Keeps the list order, so the equality checks below also check the easy-add order.
        List<String> names = new ArrayList<>();
        for (DrinkModel drink : drinks) {
            names.add(drink.getD_name());
        }
        return names;
    }

    @Test
    public void firstStartBuildsTheSchemaAndSeedRows() throws Exception {
        start();

        // Each table must be present exactly once in sqlite_master; the table name is the assert
        // message, so a failure names the missing table.
        for (String table : TABLES) {
            assertEquals(table, 1, count("SELECT count(*) FROM sqlite_master WHERE type = 'table' AND name = '" + table + "'"));
        }
        // The stored app version must equal the app_version string resource parsed as a float,
        // with zero tolerance.
        assertEquals(Float.parseFloat(context.getString(R.string.app_version)), new AppVersionBL(context).getAppVersion(), 0f);

        // drinks: the easy-add list in its order, the default list, units and measures
        assertEquals(Arrays.asList("Beer", "Cider", "Alcopop", "Champagne", "Wine", "Sherry / Martini", "Spirits"),
                names(new DrinkBL(context).getEasyDrinkList(context)));
        // The full default list is only checked for one member, not for its size or order.
        assertTrue(names(new DrinkBL(context).getDefaultDrinkList(context)).contains("Regular Brandy"));
        // The ml abbreviation must resolve to unit id 8.
        assertEquals(8, new UnitsBL(context).getUnitByAbbr("ml"));
        DrinksMeasurementUnitBL measures = new DrinksMeasurementUnitBL(context);
        List<String> wineMeasures = new ArrayList<>();
        // Resolves the measurement group for (2, 7), then lists that group's measure labels; the
        // list's text is the failure message if Med Glass is missing.
        for (DrinkMeasurementUnitModel unit : measures.getMeasurementUnitByID(measures.getMeasurementGroupByID(2, 7))) {
            wineMeasures.add(unit.getDmu_values());
        }
        assertTrue(wineMeasures.toString(), wineMeasures.contains("Med Glass"));

        // settings, driving limits, AUDIT and the daily reminders made by the upgrade step
        assertEquals(2, new Settingsbl(context).getSettingsDetails().getLiqour_metrics_id());
        BacLimitArea limits = new BacLimitArea(context);
        // The Scotland area, found by country, region code and name, must have an over-21 limit of
        // exactly 0.05.
        assertEquals(0.05f, limits.getBacLimitByID(limits.getBacLimitAreaID("GB", "SCT", "Scotland")).getBac_over_21(), 0f);
        List<AuditQuestionnaireModel> audit = new AuditQuestionnaireBL(context).getAuditQuestionList();
        // Ten questions; the last has three options, and the loop below requires every option id
        // to be below 66.
        assertEquals(10, audit.size());
        assertEquals(3, audit.get(9).getOptions().size());
        for (AuditQuestionnaireModel question : audit) {
            for (AuditOptionsModel option : question.getOptions()) {
                assertTrue(option.getOptionId() < 66);
            }
        }
        // Seven timing rows must exist.
        assertEquals(7, PreferredDailyReminderTime.getDailyReminderTimings(context).size());
    }

    @Test
    public void secondStartKeepsTheUsersRows() throws Exception {
        start();
        EmergencyContactModel contact = new EmergencyContactModel();
        contact.setName("Sam");
        contact.setMob_no("07700900123");
        contact.setUuid("contact-1");
        assertTrue(new EmergencyContactsbl(context).insertEmergencyContacts(contact) > 0);
        // The drink count is taken after the first start and a user contact added. The second
        // start must neither lose the contact nor change the drink count, and app_version must
        // still hold a single row.
        int drinks = count("SELECT count(*) FROM drinks");

        start();

        assertEquals(1, new EmergencyContactsbl(context).getemergencyContactsList(context).size());
        assertEquals(drinks, count("SELECT count(*) FROM drinks"));
        assertEquals(1, count("SELECT count(*) FROM app_version"));
    }

    @Test
    public void startWithAnOlderStoredVersionRunsTheUpgradeSteps() throws Exception {
        start();
        // a database of version 6.3: no drink strengths or order, no driving limits yet
        SQLiteDatabase db = new SQLiteDataSource(context).openWritableDatabase();
        db.execSQL("DELETE FROM app_version");
        db.execSQL("DELETE FROM drinks WHERE filter_search = 1");
        db.execSQL("ALTER TABLE drinks DROP COLUMN filter_search");
        db.execSQL("ALTER TABLE drinks DROP COLUMN is_preferred");
        db.execSQL("ALTER TABLE drinks DROP COLUMN drinks_order");
        db.execSQL("DROP TABLE bac_limit_by_area");
        db.close();
        AppVersionModel older = new AppVersionModel();
        older.setName("6.3");
        older.setVersion(6.3f);
        older.setUpdated_date(new Date());
        // With the table cleared, 6.3 is now the only version row, so createDatabase meets it as
        // the stored version.
        new AppVersionBL(context).insertAppVersion(older);
        // Only the solution type is set here instead of calling start, so this createDatabase call
        // runs without start's other steps.
        SolutionType.setSolutionTypeAsQS(PreferenceManager.getDefaultSharedPreferences(context));

        new SQLiteDataSource(context).createDatabase();

        // The upgrade ends at 6.421, and rows for 6.3, 6.41, 6.42 and 6.421 must all be present,
        // one per name, so each step after 6.3 added its own row.
        assertEquals(6.421f, new AppVersionBL(context).getAppVersion(), 0f);
        assertEquals(4, count("SELECT count(*) FROM app_version WHERE name IN ('6.3', '6.41', '6.42', '6.421')"));
        // The easy-add list comes back in the same order as on a first start, so the dropped
        // columns and removed rows were restored.
        assertEquals(Arrays.asList("Beer", "Cider", "Alcopop", "Champagne", "Wine", "Sherry / Martini", "Spirits"),
                names(new DrinkBL(context).getEasyDrinkList(context)));
        BacLimitArea limits = new BacLimitArea(context);
        // The limits table exists again and holds an England row.
        assertNotNull(limits.getBacLimitByID(limits.getBacLimitAreaID("GB", "ENG", "England")));
    }

    @Test
    public void startOnADatabaseWithoutCustomLocationNamesAddsBothLocationColumns() throws Exception {
        start();
        SQLiteDatabase db = new SQLiteDataSource(context).openWritableDatabase();
        db.execSQL("ALTER TABLE preferred_drinking_location DROP COLUMN custom_name");
        db.execSQL("ALTER TABLE preferred_drinking_location DROP COLUMN archived");
        db.close();

        start();

        assertEquals(2, count("SELECT count(*) FROM pragma_table_info('preferred_drinking_location') WHERE name IN ('custom_name', 'archived')"));
    }
}
