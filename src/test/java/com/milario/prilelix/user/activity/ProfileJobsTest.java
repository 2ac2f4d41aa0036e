/*
 * Drives the health profile screen and the emergency contacts screen, then reads back what was
 * stored. Profile rows come from PersonalHealthInfobl, daily goals from DailyGoalBL, and the alert
 * setting from Settingsbl. The save checks also use the latest toast text. openProfile reaches the
 * profile through the home menu, pickWeight sets the weight through the number picker dialog, and
 * stored fetches the row for the current session's user. Each test runs with a signed-in account
 * between Host.prepare and Host.release.
 */
package com.milario.prilelix.user.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.content.Intent;
import android.widget.NumberPicker;

import com.milario.prilelix.ACHomeActivity;
import com.milario.prilelix.personalpreferences.bl.DailyGoalBL;
import com.milario.prilelix.user.bl.PersonalHealthInfobl;
import com.milario.prilelix.user.bl.Settingsbl;
import com.milario.prilelix.user.model.PersonalHealthInfoModel;
import com.milario.prilelix.utilities.functions.MeSession;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import host.Accounts;
import host.Device;
import host.Host;

/**
 * The health profile: editing and saving it (with the goals it sets), and its weight limit; the
 * emergency contacts' automatic alert.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileJobsTest {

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
     * If llProfile is already on screen the menu is open and is left alone. Only when find throws
     * is the menu button tapped first, so repeated calls don't toggle the menu shut.
     */
    private void openProfile() throws Exception {
        try {
            device.find("llProfile"); // the home's menu stays open behind the profile screen
        } catch (IllegalArgumentException menuClosed) {
            device.tap("ib_menu");
        }
        device.tap("llProfile");
        device.await(PersonalProfileActivity.class, 5);
    }

    /**
     * The picker's value is set directly on the NumberPicker, and then btnSet confirms it.
     */
    private void pickWeight(int value) throws Exception {
        device.tap("llWeight");
        ((NumberPicker) device.find("numberPicker1")).setValue(value);
        device.tap("btnSet");
    }

    /**
     * Returns the stored profile for the session's user. The weight-limit test expects null here
     * when nothing was saved.
     */
    private PersonalHealthInfoModel stored() throws Exception {
        return new PersonalHealthInfobl(context).getPersonalHealthInfoByUser(MeSession.currentUserModel.getU_id());
    }

    @Test
    public void savingTheProfileStoresItAndSetsTheGoals() throws Exception {
        openProfile();
        device.tap("iv_male");
        pickWeight(82);
        device.tap("ap_saveProfileBtn");

        assertEquals("Health Profile updated successfully", ShadowToast.getTextOfLatestToast());
        PersonalHealthInfoModel profile = stored();
        assertEquals(82f, profile.getUhi_weight(), 0.01f);
        assertEquals("male", profile.getUhi_gender());
        // Saving as male sets a weekly goal of 21 and seven daily goal rows. Their units sum to
        // 21, so 21 / 7 = 3 units per day.
        assertEquals(21, profile.getUhi_weekly_goal());
        assertEquals(7, new DailyGoalBL(context).getAllRows().size());
        assertEquals(3f, new DailyGoalBL(context).getSumOfUnits() / 7, 0.01f);
    }

    @Test
    public void resavingAnExistingProfileKeepsItsGender() throws Exception {
        openProfile();
        device.tap("iv_male");
        device.tap("ap_saveProfileBtn");
        device.back();
        openProfile();
        // This second save never taps iv_male again, so a stored "male" shows the existing gender
        // was kept rather than cleared.
        pickWeight(75);
        device.tap("ap_saveProfileBtn");

        assertEquals(75f, stored().getUhi_weight(), 0.01f);
        assertEquals("male", stored().getUhi_gender());
    }

    @Test
    public void aWeightAboveTheLimitIsRefused() throws Exception {
        openProfile();
        pickWeight(240);
        device.tap("ap_saveProfileBtn");

        // A weight of 240 is refused with the same toast as an empty weight, and no profile row is
        // created.
        assertEquals("Please enter your weight", ShadowToast.getTextOfLatestToast());
        assertNull(stored());
    }

    /** Emergency contacts, opened as the ICE screen opens them (the Dry January menu has no entry). */
    @Test
    public void theAutomaticAlertSettingIsStored() throws Exception {
        device.open(new Intent(context, ICEContactsActivity.class));
        device.tap("btnAutomatic");

        // Tapping the automatic button must store an alert value of 1 in the settings.
        assertEquals(1, new Settingsbl(context).getSettingsDetails().getAlert());
    }

    /** Opening and closing the menu first must not turn a later confirmed home into a menu toggle. */
    @Test
    public void confirmingHomeAfterUsingTheMenuGoesHome() throws Exception {
        openProfile();
        // The menu is opened and closed again, and then a weight change is made before the Home
        // button is pressed.
        device.tap("ib_menu");
        device.tap("ib_menu");
        pickWeight(82);
        device.tap("ibHome");
        // button1 is the dialog's positive button, which confirms leaving. The home activity must
        // then open within 5.
        device.tap("button1");

        device.await(ACHomeActivity.class, 5);
    }
}
