/*
 * Drives the settings screen on a simulated device against a stubbed host, with one scenario per
 * test. Each test starts with Host.prepare, then signs in and opens settings from the side menu;
 * Host.release undoes the host afterwards. Assertions read what the screen shows, toasts, default
 * shared preferences, the impact calculator's persisted values and database rows. This checks each
 * change both on screen and where it is stored.
 */
package com.milario.prilelix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;
import android.widget.SeekBar;

import com.milario.prilelix.common.PrileLixProperties;
import com.milario.prilelix.database.SQLiteDataSource;
import com.milario.prilelix.models.ImpactCalculator;
import com.milario.prilelix.user.bl.Settingsbl;
import com.milario.prilelix.utilities.functions.MeSession;
import com.milario.prilelix.webservice.DownloadJobsTest;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Date;
import java.util.UUID;

import host.Accounts;
import host.Device;
import host.Host;

/** The settings screen: currency, manual sync, reminders, and logging out from its menu. */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {

    /**
     * JUnit makes a new instance for each test, so every test gets its own Device and nothing
     * carries over between tests.
     */
    private final Device device = new Device(null);

    @Before
    public void prepare() throws Exception {
        Host.prepare();
        Accounts.signedIn(device);
        device.tap("ib_menu");
        device.tap("llSettings");
        // Every test starts on the settings screen, so a test that leaves it must await it again
        // before reading its views.
        device.await(SettingsActivity.class, 5);
    }

    @After
    public void release() {
        Host.release();
    }

    @Test
    public void choosingACurrencyStoresItAndConvertsTheCost() throws Exception {
        // five beers a week at £4 each, set in the impact calculator
        device.tap("rlAvgExpenditure");
        device.await(ImpactCalculatorActivity.class, 5);
        ((SeekBar) device.find("seekbar_beer")).setProgress(5);
        device.tap("btn_setAvg");
        device.await(SettingsActivity.class, 5);
        // Five beers at £4 each gives the weekly cost of £ 20 shown here, and the currency starts
        // as pounds sterling.
        assertEquals("£ 20", device.text("et_avgCost"));
        assertEquals("Pound Sterling(£)", device.text("txtLiquorMetricsVal"));
        device.tap("rlLiquorMetrics");
        device.tap("Euro(€)");

        assertEquals("Euro(€)", device.text("txtLiquorMetricsVal"));
        // £1 is €1.17 in the server's currency list
        assertEquals("€23.4", device.text("et_avgCost"));
        // The stored cost is converted as well as the label: 20 × 1.17 = 23.4, checked to within a
        // hundredth.
        assertEquals(23.4f, ImpactCalculator.getImpactCalculator(RuntimeEnvironment.getApplication()).getCost(), 0.01f);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        // Both the new and the previous currency codes are kept in preferences, and the previous
        // one is GBP because the switch was from pounds.
        assertEquals("EUR", prefs.getString(PrileLixProperties.SELECTED_CURRENCY, null));
        assertEquals("GBP", prefs.getString(PrileLixProperties.SELECTED_PREV_CURRENCY, null));
        // The settings row's liquor metrics id is expected to read 2 once Euro is chosen.
        assertEquals(2, new Settingsbl(RuntimeEnvironment.getApplication()).getSettingsDetails().getLiqour_metrics_id());
    }

    @Test
    public void syncNowReportsCompletion() throws Exception {
        // a pint of cider that the account's other install logged after this one signed in
        String drink = UUID.randomUUID().toString();
        // The drink is posted with the signed-in user's own uuid and access token, so the server
        // files it under this same account.
        JSONObject account = new JSONObject().put("uuid", MeSession.currentUserModel.getU_uuid())
                .put("access_token", MeSession.currentUserModel.getU_access_token());
        DownloadJobsTest.post("https://portal.example/user/alcoholconsumed", account, "alcoholConsumption", new JSONObject()
                .put("uuid", drink).put("drinks_id", 1008).put("quantity", 568).put("quantity_unit_id", 8).put("quantityText", "Pint")
                .put("consumed_time", PrileLixProperties.dateFormat.format(new Date())).put("bac_value", 0).put("cons_units", 2.6)
                .put("user_alcohol_consumed_location_uuid", "").put("drink_img_name", "").put("custom_drink_flag", 0)
                .put("archived", 0).put("quickAddDrinkUuid", "").toString());
        // The assertions come only after device.follow, so they see the state the sync leaves
        // behind.
        device.tap("rlDataSync");
        device.follow(3);

        assertEquals("Sync completed", ShadowToast.getTextOfLatestToast());
        // The sync row must be tappable again once the sync has finished.
        assertTrue(device.find("rlDataSync").isEnabled());
        // Host.value hands back the query's value as text, so the pulled-down drink is found by
        // its uuid and its id is compared as the string "1008".
        assertEquals("1008", Host.value("SELECT drinks_id FROM user_alcohol_consumption WHERE uuid = ?", drink));
    }

    @Test
    public void aSyncTheServerRefusesShowsItsErrorAndStillCompletes() throws Exception {
        // the session that the app holds is no longer the server's
        SQLiteDatabase database = new SQLiteDataSource(RuntimeEnvironment.getApplication()).openWritableDatabase();
        // Every user row's token is overwritten, and the handle is closed before the sync row is
        // tapped.
        database.execSQL("UPDATE user SET access_token = ?", new Object[]{"expired"});
        database.close();
        device.tap("rlDataSync");
        device.follow(3);

        // The refusal has to surface as a toast at some point, yet the latest toast must still be
        // the completion one, so a refused sync still finishes.
        assertTrue(ShadowToast.showedToast("Unknown user or access token."));
        assertEquals("Sync completed", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void syncNowStoresTheAverageCostShown() throws Exception {
        device.tap("rlAvgExpenditure");
        device.await(ImpactCalculatorActivity.class, 5);
        ((SeekBar) device.find("seekbar_beer")).setProgress(5);
        device.tap("btn_setAvg");
        device.await(SettingsActivity.class, 5);
        // The cost is read back from the calculator before the sync, as the figure the settings
        // screen now shows.
        float cost = ImpactCalculator.getImpactCalculator(RuntimeEnvironment.getApplication()).getCost();
        device.tap("rlDataSync");
        device.follow(3);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        // Checking cost > 0 keeps the next comparison from passing on an unset value, because the
        // preference default is also 0.
        assertTrue(cost > 0);
        assertEquals(cost, prefs.getFloat("AvgCost", 0f), 0.01f);
    }

    @Test
    public void remindersOpenTheReminderSettings() throws Exception {
        device.tap("rl_notificationsReminder");
        // This only checks that the reminder screen opens within the wait of 5.
        device.await(DailyReminderCustomisationActivity.class, 5);
    }

    @Test
    public void loggingOutFromTheMenuReturnsToLogin() throws Exception {
        device.tap("ib_menu");
        // Logging out asks for confirmation, and the "Yes" tap confirms it.
        device.tap("llLogout");
        device.tap("Yes");
        device.await(LoginActivity.class, 5);

        // Logging out must clear the session's user.
        assertNull(MeSession.currentUserModel);
    }
}
