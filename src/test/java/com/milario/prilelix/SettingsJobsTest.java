package com.milario.prilelix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.milario.prilelix.common.PrileLixProperties;
import com.milario.prilelix.user.bl.Settingsbl;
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

/** The settings screen: currency, manual sync, reminders, and logging out from its menu. */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {

    private final Device device = new Device(null);

    @Before
    public void prepare() throws Exception {
        Host.prepare();
        Accounts.signedIn(device);
        device.tap("ib_menu");
        device.tap("llSettings");
        device.await(SettingsActivity.class, 5);
    }

    @After
    public void release() {
        Host.release();
    }

    @Test
    public void choosingACurrencyStoresItAndConvertsTheCost() throws Exception {
        assertEquals("Pound Sterling(£)", device.text("txtLiquorMetricsVal"));
        device.tap("rlLiquorMetrics");
        device.tap("Euro(€)");

        assertEquals("Euro(€)", device.text("txtLiquorMetricsVal"));
        assertTrue(device.text("et_avgCost").startsWith("€"));
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        assertEquals("EUR", prefs.getString(PrileLixProperties.SELECTED_CURRENCY, null));
        assertEquals("GBP", prefs.getString(PrileLixProperties.SELECTED_PREV_CURRENCY, null));
        assertEquals(2, new Settingsbl(RuntimeEnvironment.getApplication()).getSettingsDetails().getLiqour_metrics_id());
    }

    @Test
    public void syncNowReportsCompletion() throws Exception {
        device.tap("rlDataSync");
        device.follow(3);

        assertEquals("Sync completed", ShadowToast.getTextOfLatestToast());
        assertTrue(device.find("rlDataSync").isEnabled());
    }

    @Test
    public void remindersOpenTheReminderSettings() throws Exception {
        device.tap("rl_notificationsReminder");
        device.await(DailyReminderCustomisationActivity.class, 5);
    }

    @Test
    public void loggingOutFromTheMenuReturnsToLogin() throws Exception {
        device.tap("ib_menu");
        device.tap("llLogout");
        device.tap("Yes");
        device.await(LoginActivity.class, 5);

        assertNull(MeSession.currentUserModel);
    }
}
