/*
 * Drives the personal preferences screens through a simulated device and checks what lands in each
 * store. Drinking days and hours are read back through PreferredDrinkingDaysBL, the weekly goal
 * through PersonalHealthInfobl, named places as a SQL row via Host.row, a place chosen for a drink
 * from the picker's result intent, and email addresses from default shared preferences. Each test
 * runs with a signed-in account between Host.prepare and Host.release. openPreferences,
 * pickTheCrown, addTheCrownAs and shown are shared steps. Lists that fill only after later
 * device.follow steps are polled, with a cap, until the awaited text appears.
 */
package com.milario.prilelix.personalpreferences.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.inputmethod.EditorInfo;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.milario.prilelix.PreferredEmailAddressesActivity;
import com.milario.prilelix.personalpreferences.bl.PreferredDrinkingDaysBL;
import com.milario.prilelix.user.activity.PersonalProfileActivity;
import com.milario.prilelix.user.bl.PersonalHealthInfobl;
import com.milario.prilelix.utilities.functions.MeSession;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.HashSet;

import host.Accounts;
import host.Device;
import host.Host;
import server.StubServer;

/**
 * Personal preferences, opened as the goal nudge opens them (the Dry January menu has no entry for
 * them): preferred drinking days and hours, the weekly goal split into daily goals, and places
 * picked on the map, as preferred places or for a drink.
 */
@RunWith(RobolectricTestRunner.class)
public class PreferencesJobsTest {

    /**
     * The place every map test searches for and picks. Its text serves as the result label to tap,
     * as the key for the name field in the app's dialog, and as the name column matched in
     * preferred_drinking_location.
     */
    private static final String CROWN = "The Crown, 15 Cross Street, Manchester";

    private final Device device = new Device(null);
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void prepare() throws Exception {
        Host.prepare();
        Accounts.signedIn(device);
    }

    @After
    public void release() {
        Host.release();
    }

    /**
     * The section string goes in as both the extra's key and its value, together with a
     * CALLING_ACTIVITY extra. A null section opens the screen with no extras at all.
     */
    private void openPreferences(String section) throws Exception {
        Intent intent = new Intent(context, PersonalPreferencesMain.class);
        if (section != null) {
            intent.putExtra(section, section);
            intent.putExtra("CALLING_ACTIVITY", "HomeActivity");
        }
        device.open(intent);
    }

    @Test
    public void tickingAnHourStoresAPreferredDrinkingTime() throws Exception {
        openPreferences(null);
        device.tap("ibClockMonday");
        device.tap("cb20");
        device.tap("btnOk");

        // The user id is read after the taps, from the session that Accounts.signedIn set up.
        // Monday is asked for as day 2, and hour box cb20 must come back as hour 20.
        int user = MeSession.currentUserModel.getU_id();
        assertEquals(Arrays.asList(20), new PreferredDrinkingDaysBL(context).getPreferredTimesOfDay(2, user));
    }

    @Test
    public void aTickedDayStaysTickedWhenItsHoursAreLeftEmpty() throws Exception {
        openPreferences(null);
        // Monday is ticked, then its clock is opened and confirmed with no hour chosen. The day
        // list must still hold exactly day 2.
        device.tap("cbMonday");
        device.tap("ibClockMonday");
        device.tap("btnOk");

        assertEquals(Arrays.asList(2), new PreferredDrinkingDaysBL(context).getPreferredDrinkingDays(MeSession.currentUserModel.getU_id()));
    }

    @Test
    public void anHourUntickedAndTickedAgainStaysStored() throws Exception {
        openPreferences(null);
        device.tap("ibClockMonday");
        device.tap("cb20");
        device.tap("btnOk");
        // The second round unticks cb20 and ticks it again before confirming. The list is compared
        // for exact equality, so a lost hour or a duplicated 20 would both fail.
        device.tap("ibClockMonday");
        device.tap("cb20");
        device.tap("cb20");
        device.tap("btnOk");

        int user = MeSession.currentUserModel.getU_id();
        assertEquals(Arrays.asList(20), new PreferredDrinkingDaysBL(context).getPreferredTimesOfDay(2, user));
    }

    @Test
    public void aDailyGoalChangesTheWeeklyGoal() throws Exception {
        // A profile is saved as male first, so a weekly goal exists for the GOAL button to show
        // (21).
        device.tap("ib_menu");
        device.tap("llProfile");
        device.await(PersonalProfileActivity.class, 5);
        device.tap("iv_male");
        device.tap("ap_saveProfileBtn");
        openPreferences("GOAL");
        assertEquals("21", device.text("btnPreferredGOAL"));

        device.tap("btnPreferredGOAL");
        device.await(DailyGoalActivity.class, 5);
        // A weekly goal of 21 split over seven days gives 3 units each. Setting Monday to 0 turns
        // its label into the drink-free-day string and leaves 21 - 3 = 18 for the week.
        assertEquals("3", device.text("tvMondayUnits"));
        device.tap("tvMondayUnits");
        ((NumberPicker) device.find("numberPicker1")).setValue(0);
        device.tap("btnSet");

        assertEquals(context.getString(com.milario.dryjanuary.R.string.DRINK_FREE_DAY), device.text("tvMondayUnits"));
        assertEquals(18, new PersonalHealthInfobl(context).getPersonalHealthInfoByUser(MeSession.currentUserModel.getU_id()).getUhi_weekly_goal());
    }

    @Test
    public void addingADrinkFromTheCatalogueMakesItPreferred() throws Exception {
        openPreferences("DRINKS");
        // Polls at most 40 steps of 0.25 (10 in all) until an Add button is shown, meaning the
        // catalogue has loaded. The first Add is then tapped and its button turns to Remove.
        for (int i = 0; i < 40 && !shown("Add"); i++) {
            device.follow(0.25);
        }
        device.tap("Add");

        assertEquals("Preferred drinks: 1", device.text("txtPreferredDrinkCount"));
        assertEquals("Remove", device.text("Remove"));
    }

    @Test
    public void theKeyboardsSearchKeyListsTheMatchingDrinks() throws Exception {
        openPreferences("DRINKS");
        for (int i = 0; i < 40 && !shown("Add"); i++) {
            device.follow(0.25);
        }
        device.type("txtDrinkSearch", "stout");
        ((TextView) device.find("txtDrinkSearch")).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        for (int i = 0; i < 40 && !shown("Stout"); i++) {
            device.follow(0.25);
        }

        assertTrue(shown("Stout"));
    }

    @Test
    public void aPlaceSearchInThePickerListsTheMatches() throws Exception {
        // as the preferred places tab opens it
        device.open(new Intent(context, LocationPickerActivityAPI.class));
        device.type("txtLocationSearch", "lion");
        for (int i = 0; i < 40 && !shown("The Red Lion, 48 Parliament Street, London"); i++) {
            device.follow(0.25);
        }

        assertTrue(shown("The Red Lion, 48 Parliament Street, London"));
        // The "lion" search must leave CROWN out, so the result list is filtered rather than
        // accumulated.
        assertFalse(shown(CROWN));
    }

    @Test
    public void aPlaceFoundInThePickerIsNamedAndListed() throws Exception {
        // the Places tab's "Add a place" opens the picker
        openPreferences(null);
        device.tap("ll_places");
        device.tap("llSearchLocation");
        device.await(LocationPickerActivityAPI.class, 5);
        pickTheCrown();
        device.type(CROWN, "Friday pub"); // the field of the app's dialog
        device.tap("button1");
        device.await(PersonalPreferencesMain.class, 5);

        // Host.row returns the columns in SELECT order, so index 0 is the custom name and indexes
        // 1 and 2 are the coordinates. The coordinates are compared within 0.0001.
        String[] place = Host.row("SELECT custom_name, latitude, longitude FROM preferred_drinking_location WHERE name = ?", CROWN);
        assertEquals("Friday pub", place[0]);
        assertEquals(53.4814, Double.parseDouble(place[1]), 0.0001);
        assertEquals(-2.2449, Double.parseDouble(place[2]), 0.0001);
        assertTrue(shown("Friday pub"));
    }

    @Test
    public void aRemovedPlaceAddedAgainIsListed() throws Exception {
        openPreferences(null);
        device.tap("ll_places");
        addTheCrownAs("Friday pub");
        // Removes the place just added from the Places list. Adding the same place back under
        // another name must list it again.
        device.tap("Remove");
        addTheCrownAs("Local");

        assertTrue(shown("Local"));
    }

    /** On the Places tab: "Add a place", the Crown picked and named in the app's dialog. */
    private void addTheCrownAs(String name) throws Exception {
        device.tap("llSearchLocation");
        device.await(LocationPickerActivityAPI.class, 5);
        pickTheCrown();
        device.type(CROWN, name);
        device.tap("button1");
        device.await(PersonalPreferencesMain.class, 5);
    }

    @Test
    public void aPlacePickedForADrinkIsHandedBack() throws Exception {
        // as the add-drink popup's "Where" starts it, for its result
        Activity picker = device.open(new Intent(context, LocationPickerActivityAPI.class).putExtra("CALLING_ACTIVITY", "AddDrinkActivity"));
        pickTheCrown();

        // With CALLING_ACTIVITY set to AddDrinkActivity, the picker sets a result instead of
        // saving. It must carry code 101, the place text in locName, and a JSON string in latLong
        // holding latitude and longitude.
        assertEquals(101, shadowOf(picker).getResultCode());
        Intent picked = shadowOf(picker).getResultIntent();
        assertEquals(CROWN, picked.getStringExtra("locName"));
        JSONObject place = new JSONObject(picked.getStringExtra("latLong"));
        assertEquals(53.4814, place.getDouble("latitude"), 0.0001);
        assertEquals(-2.2449, place.getDouble("longitude"), 0.0001);
    }

    @Test
    public void aPlaceSavedWithoutANameIsHandedBackFromTheRecentPlaces() throws Exception {
        // the Crown added on the Places tab, its name left empty
        openPreferences(null);
        device.tap("ll_places");
        // The place is saved with an empty custom name. It must still appear in the picker's
        // spinner under its place text and be handed back when tapped.
        addTheCrownAs("");
        Activity picker = device.open(new Intent(context, LocationPickerActivityAPI.class).putExtra("CALLING_ACTIVITY", "AddDrinkActivity"));
        device.tap("spinner_favLocations");
        device.tap(CROWN);

        assertEquals(101, shadowOf(picker).getResultCode());
        assertEquals(CROWN, shadowOf(picker).getResultIntent().getStringExtra("locName"));
    }

    @Test
    public void aPlaceThatCannotBeLookedUpShowsNoPlace() throws Exception {
        device.open(new Intent(context, LocationPickerActivityAPI.class));
        device.type("txtLocationSearch", "Crown");
        for (int i = 0; i < 40 && !shown(CROWN); i++) {
            device.follow(0.25);
        }
        StubServer.stop(); // the connection drops before the picked place is looked up
        device.tap(CROWN);

        // find must succeed and the view must also be visible, so a hidden "No places found" view
        // fails the test.
        assertTrue(device.find("No places found").isShown());
    }

    /** In the place picker: searches "Crown", taps the result, then its info window over the map. */
    private void pickTheCrown() throws Exception {
        device.type("txtLocationSearch", "Crown");
        // Same capped poll as the tests use. The first tap on CROWN hits the search result and the
        // second hits the map's info window, which carries the same text.
        for (int i = 0; i < 40 && !shown(CROWN); i++) {
            device.follow(0.25);
        }
        device.tap(CROWN);
        device.tap(CROWN);
    }

    @Test
    public void aPreferredEmailAddressIsSaved() throws Exception {
        device.open(new Intent(context, PreferredEmailAddressesActivity.class));
        // The personal address field starts out filled with the signed-in account's address before
        // any typing.
        assertEquals("ann@example.com", device.text("et_personalEmailAddress"));
        device.type("et_careProviderEmailAddress", "gp@surgery.nhs.uk");
        device.tap("ll_save");

        assertTrue(device.current().isFinishing());
        // Both addresses are stored together as one string set under preferredEmailAddresses. A
        // HashSet is used for the comparison because a set's order is not fixed.
        assertEquals(new HashSet<>(Arrays.asList("gp@surgery.nhs.uk", "ann@example.com")),
                PreferenceManager.getDefaultSharedPreferences(context).getStringSet("preferredEmailAddresses", null));

        // the care provider's address alone, then the screen again
        device.open(new Intent(context, PreferredEmailAddressesActivity.class));
        // Deleting the personal address and saving must leave only the care provider's address.
        // Reopening the screen must then show that address with an empty personal field.
        device.tap("fl_deletePersonalEmailAddress");
        device.tap("ll_save");
        device.open(new Intent(context, PreferredEmailAddressesActivity.class));
        assertEquals("gp@surgery.nhs.uk", device.text("et_careProviderEmailAddress"));
        assertEquals("", device.text("et_personalEmailAddress"));
    }

    /**
     * Turns device.find's IllegalArgumentException into false, so polling loops and assertFalse
     * can test for absent text without failing.
     */
    private boolean shown(String text) {
        try {
            device.find(text);
            return true;
        } catch (IllegalArgumentException notShown) {
            return false;
        }
    }
}
