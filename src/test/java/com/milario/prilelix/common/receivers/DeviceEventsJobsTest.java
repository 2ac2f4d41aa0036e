/*
 * Drives device-state events through Robolectric and checks the app's own reactions. A GPS fix
 * near a synced favourite bar posts nudge 8, stores and syncs it, stops tracking and arms a
 * restart alarm. A fix near a bar found by the Places lookup arms nudge 35, which names that bar
 * when it fires. Low-battery and battery-okay broadcasts stop and restart LocationService, and a
 * media-mounted broadcast sets the isSDCard preference and shows a toast. Each test runs between
 * Host.prepare() and Host.release().
 */
package com.milario.prilelix.common.receivers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;

import com.milario.prilelix.common.services.LocationService;
import com.milario.prilelix.personalpreferences.model.PreferredDrinkingLocationModel;
import com.milario.prilelix.utilities.HttpRequester;
import com.milario.prilelix.utilities.functions.MeSession;
import com.milario.prilelix.webservice.SyncJobsTest;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.List;

import host.Accounts;
import host.Device;
import host.Host;

/** What the app does on its own when the device's state changes: location, battery, storage. */
@RunWith(RobolectricTestRunner.class)
public class DeviceEventsJobsTest {

    private final Device device = new Device(null);
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void prepare() throws Exception {
        Host.prepare();
    }

    @After
    public void release() {
        Host.release();
    }

    /** Location tracking started as the app starts it, and a GPS fix at that place. */
    private LocationManager trackedAt(double latitude, double longitude) {
        // GPS is enabled before LocationService starts; startCommand(0, 1) runs its start command
        // with no flags and start id 1.
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Robolectric.buildService(LocationService.class, new Intent(app, LocationService.class)).create().startCommand(0, 1);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(latitude);
        here.setLongitude(longitude);
        // The fix carries the current time rather than being left at zero.
        here.setTime(System.currentTimeMillis());
        shadowOf(locations).simulateLocation(here);
        // After the fix is delivered, Device.idle() lets pending work run before the caller checks
        // notifications, alarms or listeners.
        Device.idle();
        return locations;
    }

    /** The armed alarm of that nudge type, or null. */
    private PendingIntent nudgeAlarm(int type) {
        // Scans every EmotionCaptureReceiver alarm; if several carry the same type, the last in
        // the list wins. A missing extra reads as 0, so such alarms never match a non-zero type.
        PendingIntent found = null;
        for (ShadowAlarmManager.ScheduledAlarm alarm : ReminderJobsTest.alarmsFor(EmotionCaptureReceiver.class)) {
            if (shadowOf(alarm.operation).getSavedIntent().getIntExtra("NUDGE TYPE", 0) == type) {
                found = alarm.operation;
            }
        }
        return found;
    }

    @Test
    public void nearAFavouriteBarTheUserIsNudgedAndTrackingPauses() throws Exception {
        Accounts.signedIn(device);
        PreferredDrinkingLocationModel bar = SyncJobsTest.favouriteBar(app);
        SyncJobsTest.runSync(app);

        // The bar from SyncJobsTest.favouriteBar is synced before the fix, and the test expects
        // these coordinates to fall near it.
        LocationManager locations = trackedAt(51.5010, -0.1240);

        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification id 8 is the same number as the nudge type stored in history and the "type"
        // returned by the server.
        Notification nudge = shadowOf(notifications).getNotification(8);
        assertNotNull(nudge);
        assertTrue(shadowOf(nudge).getContentText().toString().contains("The Crown"));
        // The notification's channel must exist, or the assertion fails on a null channel.
        assertNotNull(notifications.getNotificationChannel(nudge.getChannelId()));
        // The history row ties the nudge to the favourite bar through the bar's uuid.
        assertEquals(bar.getUuid(), Host.value("SELECT relationship_uuid FROM bi_user_response_history WHERE type = 8"));

        // the nudge reaches the server's history of nudges shown
        SyncJobsTest.runSync(app);
        HashMap<String, String> params = new HashMap<>();
        params.put("uuid", MeSession.currentUserModel.getU_uuid());
        JSONArray shown = HttpRequester.HttpPostRequest(app, "https://platform.example/BI/getAllBINudgesUser", params, false).getJSONArray("birule");
        // Exactly one entry under "birule" shows the second sync sent the nudge once, not once per
        // sync.
        assertEquals(1, shown.length());
        assertEquals(8, shown.getJSONObject(0).getInt("type"));

        // tracking stops, and comes back twelve hours later
        assertEquals(0, shadowOf(locations).getLocationUpdateListeners().size());
        PendingIntent restart = nudgeAlarm(8);
        assertNotNull(restart);
        restart.send();
        Device.idle();
        assertEquals(LocationService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void aFixNearABarArmsThePlaceNudgeThatNamesIt() throws Exception {
        Accounts.signedIn(device);
        // a fix by a bar that the Places service knows, with no favourite place near
        trackedAt(51.5026, -0.1263);
        // the Places lookup runs off the main thread
        for (int i = 0; i < 40 && nudgeAlarm(35) == null; i++) {
            device.follow(0.25);
        }

        // a quarter of an hour on, the alarm that the fix armed goes off
        PendingIntent later = nudgeAlarm(35);
        assertNotNull(later);
        later.send();
        Device.idle();

        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The nudge posts under id 35, the same number as its alarm's NUDGE TYPE.
        Notification nudge = shadowOf(notifications).getNotification(35);
        assertNotNull(nudge);
        assertTrue(shadowOf(nudge).getContentText().toString().contains("The Red Lion"));
        assertNotNull(notifications.getNotificationChannel(nudge.getChannelId()));
    }

    @Test
    public void lowBatteryStopsLocationTrackingAndOkayRestartsIt() throws Exception {
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        ServiceController<LocationService> tracking = Robolectric.buildService(LocationService.class, new Intent(app, LocationService.class)).create().startCommand(0, 1);
        // Starting the service registers exactly one location listener, the baseline for the stop
        // below.
        assertEquals(1, shadowOf(locations).getLocationUpdateListeners().size());
        app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_LOW));
        Device.idle();
        // The battery-low receiver asks for LocationService to stop; it is seen as the next
        // stopped service.
        assertEquals(LocationService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        tracking.destroy(); // the system ends the stopped service
        // Only after destroy() is the listener removed, so the count is checked after it.
        assertEquals(0, shadowOf(locations).getLocationUpdateListeners().size());

        app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_OKAY));
        Device.idle();
        assertEquals(LocationService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void aMountedCardIsRememberedAndAnnounced() throws Exception {
        // Storage is set to mounted first, so the reported state agrees with the broadcast.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // the system hands the broadcast to the receivers whose manifest filter takes it
        Intent mounted = new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file:///sdcard"));
        List<BroadcastReceiver> receivers = shadowOf(app).getReceiversForIntent(mounted);
        // Exactly one manifest receiver must accept a media-mounted intent with a file URI; it is
        // then called directly with the same intent.
        assertEquals(1, receivers.size());
        receivers.get(0).onReceive(app, mounted);
        Device.idle();

        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("isSDCard", false));
        assertEquals("SD Card is available", ShadowToast.getTextOfLatestToast());
    }
}
