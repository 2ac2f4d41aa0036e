/*
 * Exercises the app's business-layer and model classes against a database built by createDatabase
 * in setUp, after the databases folder exists and the package name and solution type are set. Each
 * test writes through those classes and reads back through them. It checks stored values and
 * derived values such as alcohol units, and whether the write was queued for the server. queued
 * turns the pending platform_sync entries into "table:record id" strings so a test can look for
 * the row it just wrote.
 */
package com.milario.prilelix.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.preference.PreferenceManager;

import com.milario.prilelix.alert.bl.EmergencyContactsbl;
import com.milario.prilelix.alert.model.EmergencyContactModel;
import com.milario.prilelix.chart.bl.CombinedAlcoChartbl;
import com.milario.prilelix.common.PrileLixProperties;
import com.milario.prilelix.models.Appointment;
import com.milario.prilelix.models.DrinkFreeDay;
import com.milario.prilelix.models.UserSleepAndMoodModel;
import com.milario.prilelix.pam.bl.AlcoDiaryBL;
import com.milario.prilelix.pam.bl.QuickAddDrinksBL;
import com.milario.prilelix.pam.bl.UserAlcoholConsumptionBL;
import com.milario.prilelix.pam.model.QuickAddDrinksModel;
import com.milario.prilelix.pam.model.UserAlcometerBACModel;
import com.milario.prilelix.pam.model.UserAlcoholConsumptionModel;
import com.milario.prilelix.personalpreferences.bl.DailyGoalBL;
import com.milario.prilelix.personalpreferences.model.DailyGoalModel;
import com.milario.prilelix.user.bl.UserAlcometerBACBL;
import com.milario.prilelix.utilities.SolutionType;
import com.milario.prilelix.utilities.bl.UnitsBL;
import com.milario.prilelix.webservice.bl.PlatformSyncBL;
import com.milario.prilelix.webservice.model.PlatformSyncModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/** The parts of the data layer that the app's jobs rest on, on a database made at first start. */
@RunWith(RobolectricTestRunner.class)
public class DataLayerTest {

    private Context context;

    @Before
    public void setUp() throws IOException {
        context = RuntimeEnvironment.getApplication();
        // Creates the databases folder first, because createDatabase copies the bundled database
        // into it.
        DeviceDataFolder.link(context);
        // what the splash screen does with the database at start
        PrileLixProperties.APP_PACKAGE = context.getPackageName();
        SolutionType.setSolutionType(context, PreferenceManager.getDefaultSharedPreferences(context));
        new SQLiteDataSource(context).createDatabase();
    }

    /** The records queued for the server, as "table:record id". */
    private List<String> queued() {
        List<String> queued = new ArrayList<>();
        // Only table name and record id are kept, which is enough to match the row id a test got
        // back from its insert.
        for (PlatformSyncModel sync : new PlatformSyncBL(context).getTablesToSync()) {
            queued.add(sync.getTable_name() + ":" + sync.getRecord_id());
        }
        return queued;
    }

    @Test
    public void aDrinkIsStoredWithItsUnitsAndQueuedForTheServer() {
        // the Regular Beer favourite (a pint), added as the add-drink screen adds a quick-add drink
        QuickAddDrinksModel beer = new QuickAddDrinksBL(context).getQuickAddedDrink(3);
        Date now = new Date();
        // Built from the quick-add row's drink id, quantity and quantity text, with the unit id
        // looked up for "ML", the current time, uuid drink-1 and the alcometer BAC row id
        // constant.
        UserAlcoholConsumptionModel drink = new UserAlcoholConsumptionModel(0, 1, beer.getDrinks_id(), beer.getQuantity(),
                new UnitsBL(context).getUnitByAbbr("ML"), now, null, null, 0, "drink-1", beer.getQuantity_text(), 0,
                PrileLixProperties.ALCOMETER_BAC_ROW_ID);
        UserAlcoholConsumptionBL consumption = new UserAlcoholConsumptionBL(context);

        // addConsumedDrink returns the new row id, which the sync check at the end looks for.
        int rowId = consumption.addConsumedDrink(drink);

        assertTrue(rowId > 0);
        UserAlcoholConsumptionModel stored = consumption.getConsumptionByUuid("drink-1");
        assertEquals("Pint", stored.getQuantity_text());
        // 568 ml at 4.5 %: 2.556 units
        assertEquals(2.556f, stored.getUac_alcohol_cons_units(), 0.001f);
        assertEquals(2.556f, consumption.getAlcoholUnitsForDate(now), 0.001f);
        // The same uuid must also have produced a diary row.
        assertTrue(new AlcoDiaryBL(context).getAlcoDiaryRowIDByUuid("drink-1") > 0);
        assertTrue(queued().contains("user_alcohol_consumption:" + rowId));
    }

    @Test
    public void aDayIsKeptOnceWhateverTheAnswers() {
        Date today = new Date();
        // The day is answered twice through getModel for the same date, first 1 and then 0; the
        // test expects the second answer to replace the first, not add a row.
        for (int didDrink : new int[] {1, 0}) {
            DrinkFreeDay day = new DrinkFreeDay();
            day.setDate(today);
            DrinkFreeDay answer = day.getModel(context);
            answer.setResponse_type(PrileLixProperties.ACDidNotDrinkResponseType.Manual.value);
            answer.setRelationship_uuid("");
            answer.setDid_drink(didDrink);
            answer.persist(context, true);
        }

        DrinkFreeDay day = new DrinkFreeDay();
        day.setDate(today);
        DrinkFreeDay stored = day.getModel(context);
        // The later answer wins, and only one detail row exists for the date, formatted with
        // dateCurFormat.
        assertEquals(0, stored.getDid_drink());
        assertEquals(1, UserSleepAndMoodModel.getDrinkDetails(context, PrileLixProperties.dateCurFormat.format(today)).size());
        assertTrue(queued().contains("drink_free_days:" + stored.getDrink_free_days_id()));
    }

    @Test
    public void anAppointmentIsStoredAndArchived() {
        // Dated one day ahead, with no reminder requested.
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_YEAR, 1);
        Appointment appointment = new Appointment();
        appointment.setUuid("appointment-1");
        appointment.setDate(tomorrow.getTime());
        appointment.setNotes("Bring the diary");
        appointment.setShouldRemind(false);
        appointment.persist(context, true);

        Appointment stored = new Appointment().getModel(context, "appointment-1");
        assertEquals("Bring the diary", stored.getNotes());
        assertFalse(stored.isArchived());

        // delete archives rather than removes: the same uuid still loads a model, now marked
        // archived.
        stored.delete(context);
        assertTrue(new Appointment().getModel(context, "appointment-1").isArchived());
    }

    @Test
    public void anEmergencyContactIsListedUntilDeleted() {
        EmergencyContactsbl contacts = new EmergencyContactsbl(context);
        contacts.insertEmergencyContacts(new EmergencyContactModel(1, "Sam", "07700900123", "sam@example.com", 0, "contact-1"));

        assertEquals("Sam", contacts.getemergencyContactsList(context).get(0).getName());
        assertTrue(queued().contains("emergency_contacts:" + contacts.getRowIDByUuid("contact-1")));

        // Deletion is keyed by mobile number, and afterwards the list must be empty.
        contacts.deleteContactDetail("07700900123");
        assertTrue(contacts.getemergencyContactsList(context).isEmpty());
    }

    @Test
    public void sleepAndMoodAreKeptOncePerEmotion() {
        Date today = new Date();
        // Two entries share one emotion uuid and differ only in mood sub-category, 3 then 5; the
        // kept entry must hold 5.
        for (int mood : new int[] {3, 5}) {
            UserSleepAndMoodModel entry = new UserSleepAndMoodModel();
            entry.setEmotion_uuid("emotion-1");
            entry.setUser_id(1);
            entry.setFor_date(today);
            entry.setArchived(false);
            entry.setCreated_date(today);
            entry.setUpdated_date(today);
            entry.setSleep_category(1);
            entry.setSleep_sub_category(2);
            entry.setMood_category(2);
            entry.setMood_sub_category(mood);
            entry.setNote("Slept well");
            entry.persist(context, true);
        }

        assertTrue(UserSleepAndMoodModel.getUserSleepAndMoodForDate(context, today));
        UserSleepAndMoodModel stored = new UserSleepAndMoodModel().getModel(context, 1);
        assertEquals(5, stored.getMood_sub_category());
        assertEquals("Slept well", stored.getNote());
        // A lookup with 2 returns a model whose emotion uuid is unset, so the second persist did
        // not write a second entry.
        assertNull(new UserSleepAndMoodModel().getModel(context, 2).getEmotion_uuid());
    }

    @Test
    public void aDailyGoalIsStoredAndChanged() {
        DailyGoalBL goals = new DailyGoalBL(context);
        Date now = new Date();
        // A goal of 3 units for week day 6, then updateGoals(4, 6) sets it to 4; with no other
        // goal the weekly sum is 4 as well.
        int rowId = goals.insertGoals(new DailyGoalModel(1, 6, 3f, "goal-6", now, now));
        goals.updateGoals(4, 6);

        assertEquals(4f, goals.getUnitsByWeekDay(6), 0f);
        assertEquals(4f, goals.getSumOfUnits(), 0f);
        assertTrue(queued().contains("user_daily_goal:" + rowId));
    }

    @Test
    public void theHomeFeedListsOnlyTheUsersOwnReadings() {
        UserAlcometerBACBL readings = new UserAlcometerBACBL(context);
        // Two readings that differ in their first constructor argument, 1 and 2;
        // combinedDataModel(0, 1) must return just one of them.
        readings.insertUserAlcometerBACFromServer(new UserAlcometerBACModel(1, 0.02, new Date(), null, "reading-1", null, 0, 0, null));
        readings.insertUserAlcometerBACFromServer(new UserAlcometerBACModel(2, 0.08, new Date(), null, "reading-2", null, 0, 0, null));

        assertEquals(1, new CombinedAlcoChartbl(context).combinedDataModel(0, 1).size());
    }
}
