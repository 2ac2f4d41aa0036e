package com.milario.prilelix.pam.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.usb.UsbManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.milario.dryjanuary.R;
import com.milario.prilelix.BreathalyserTestReminderActivity;
import com.milario.prilelix.common.PrileLixProperties;
import com.milario.prilelix.common.receivers.BreathalyserTestReminderAlarmReceiver;
import com.milario.prilelix.common.receivers.ReminderJobsTest;
import com.milario.prilelix.drunkometer.activity.DrunkOMeter;
import com.milario.prilelix.user.activity.PersonalProfileActivity;
import com.milario.prilelix.webservice.PlatformSyncService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import com.milario.prilelix.utilities.HttpRequester;
import com.milario.prilelix.utilities.functions.MeSession;

import org.json.JSONObject;

import java.time.Duration;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import host.Accounts;
import host.Device;
import host.Host;

/** The blood-alcohol tools: the breathalysers (audio jack and USB), the reaction test, test reminders. */
@RunWith(RobolectricTestRunner.class)
public class BacToolsJobsTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final Device device = new Device(null);

    @Before
    public void prepare() throws Exception {
        Host.prepare();
        Accounts.signedIn(device);
        if (device.dialog() != null) {
            device.tap("No");
        }
    }

    @After
    public void release() {
        Host.release();
    }

    private void runSync() {
        Intent next;
        while ((next = shadowOf(app).getNextStartedService()) != null) {
            if (next.getComponent() != null && next.getComponent().getClassName().equals(PlatformSyncService.class.getName())) {
                Robolectric.buildIntentService(PlatformSyncService.class, next).create().handleIntent();
            }
        }
    }

    @Test
    public void withNoDeviceHeardTheBreathalyserAsksForOneAndRemembersTheAnswer() throws Exception {
        device.open(new Intent(app, BreathalyzerActivitySquareWave.class));
        // no headset broadcast comes within the screen's 3 s wait
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // a plain click: idling after it would run the connect animation, which loops until a
        // device answers
        device.find("btnDeviceAvailable").performClick();

        assertTrue(device.find("llConnectDevice").isShown());
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        assertTrue(prefs.getBoolean(PrileLixProperties.BREATHALYSER_AVAILABILITY, false));
    }

    @Test
    public void theBreathalyserShowsTheReadingItHearsFromTheDeviceAndTheLimitWhereTheUserIs() throws Exception {
        // the device's reading tone is 1400 Hz: 20 steps of 20 Hz over 1000 Hz
        host.Breathalyser.plug(1400);
        host.PhoneLocation.fix("51.5074,-0.1278");
        device.open(new Intent(app, BreathalyzerActivitySquareWave.class));
        awaitReading();
        // 20 steps of 0.0005, times 1.76
        assertEquals("0.018 %", device.text("txtBACVal"));
        // London is in England, whose limit the bundled table holds
        assertEquals("England", device.text("txtLocation"));
        assertTrue(device.text("txtBACLimitByLocation").startsWith("The limit in England is 0.08 "));
        // the popup that asks whether the user drank comes two seconds later; the answer stores the reading
        device.tap("btnYesDrank");
        assertEquals("1", Host.value("SELECT bac_limit_by_area_id FROM user_alcometer_bac"));
    }

    @Test
    public void theS3BreathalyserShowsTheReadingItHears() throws Exception {
        host.Breathalyser.plug(1400);
        // the screen that the menu opens on a Galaxy S3 (SCH-I535)
        device.open(new Intent(app, BreathalyzerS3SnapdragonActivity.class));
        awaitReading();

        assertEquals("0.018 %", device.text("txtBACVal"));
        // with no place stored for the user, the line under the place (hidden) has the reading alone
        assertEquals("Your BAC is 0.018% ", ((TextView) device.current().findViewById(R.id.txtBACLimit)).getText().toString());
    }

    @Test
    public void theBreathalyserCanBeResetWhileItListensForTheDevice() throws Exception {
        host.Breathalyser.plug(1400);
        device.open(new Intent(app, BreathalyzerActivitySquareWave.class));
        awaitReading();
        device.tap("btnNo");
        // "Test again" tapped twice: the first tap starts listening for the device again (which,
        // its reading played, stays silent), the second comes while it listens
        device.tap("btnReset");
        // a screen still waiting on its listening loop after 10 s has frozen: the watchdog says so
        // and interrupts the wait, so that this test ends
        Thread screen = Thread.currentThread();
        AtomicBoolean frozen = new AtomicBoolean();
        Thread watchdog = new Thread(() -> {
            try {
                Thread.sleep(10000);
            } catch (InterruptedException done) {
                return;
            }
            for (StackTraceElement at : screen.getStackTrace()) {
                if (at.getMethodName().equals("resetAlcoMeter")) {
                    frozen.set(true);
                    screen.interrupt();
                    return;
                }
            }
        });
        watchdog.start();
        device.tap("btnReset");
        watchdog.interrupt();
        watchdog.join();
        Thread.interrupted();
        assertFalse("the screen froze on reset", frozen.get());
        device.follow(1);
        assertTrue(device.find("llDeviceInitializing").isShown());
        // unplugged, the screen stops listening
        app.sendStickyBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0));
        Device.idle();
    }

    @Test
    public void theUsbBreathalyserReadingIsShownAndStored() throws Exception {
        // with no health profile the screen sends the user to fill it in first
        device.open(new Intent(app, PersonalProfileActivity.class));
        device.tap("ap_saveProfileBtn");
        host.UsbBreathalyser.plug(0.045);
        // the system's intent when the device is plugged in
        device.open(new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED).setClass(app, AlcoordiAPIActivity.class)
                .putExtra(UsbManager.EXTRA_DEVICE, host.UsbBreathalyser.device()));
        awaitReading();
        assertEquals("0.045 %", device.text("txtBACVal"));
        device.tap("btnYesDrank");
        assertEquals("0.045", Host.value("SELECT bac FROM user_alcometer_bac"));
    }

    @Test
    public void theReactionTestScoresTheAnswersAndSendsTheScore() throws Exception {
        device.open(new Intent(app, DrunkOMeter.class));
        device.tap("btnTest");
        // the right options are 0, 1, 1, 2, 4: answer the first two right, the rest wrong
        int[] taps = { 0, 1, 0, 0, 0 };
        long end = System.currentTimeMillis() + 60000;
        for (int tap : taps) {
            while (!device.find("llMeter3").isShown() || !isShown("llAns")) {
                assertTrue("no question shown", System.currentTimeMillis() < end);
                device.follow(0.2);
            }
            device.tap("ans" + (tap + 1));
        }
        while (!isShown("llMeter2")) {
            assertTrue("no score shown", System.currentTimeMillis() < end);
            device.follow(0.2);
        }
        assertEquals("40%", device.text("txtScore"));
        assertTrue(device.find("llICEAlert").isShown());
        String uuid = Host.value("SELECT uuid_platform_sync FROM platform_sync WHERE table_name = 'stroop_test'");
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        assertTrue(prefs.getString(uuid, "").contains("\"scored\":40"));
        runSync();
        // the server took the score: the queued row and its stored copy are gone
        assertNull(Host.value("SELECT uuid_platform_sync FROM platform_sync WHERE table_name = 'stroop_test'"));
        assertNull(prefs.getString(uuid, null));
    }

    /** Waits up to a minute for the screen's result; the reading is written as its panel is laid out. */
    private void awaitReading() throws Exception {
        long end = System.currentTimeMillis() + 60000;
        while (!isShown("llResult") || device.text("txtBACVal").isEmpty()) {
            assertTrue("no reading shown", System.currentTimeMillis() < end);
            device.follow(0.5);
        }
    }

    private boolean isShown(String id) {
        try {
            return device.find(id).isShown();
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    @Test
    public void aBreathalyserTestReminderIsAddedAtAChosenTime() throws Exception {
        device.open(new Intent(app, BreathalyserTestReminderActivity.class));
        for (int hour : new int[] { 7, 22 }) {
            device.tap("fl_addBtnHolder");
            TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
            picker.updateTime(hour, hour == 7 ? 30 : 15);
            picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            Device.idle();
        }

        assertEquals("07:30 AM", device.text("tv_time"));
        // each reminder keeps its own daily alarm
        assertEquals(2, ReminderJobsTest.alarmsFor(BreathalyserTestReminderAlarmReceiver.class).size());
        String uuid = Host.value("SELECT uuid FROM breathalyser_test_reminders WHERE archived = 0");
        runSync();
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("access_token", MeSession.currentUserModel.getU_access_token());
        JSONObject diary = HttpRequester.HttpPostRequest(app, "https://portal.example/DataSync/serviceSyncAlcoDiary", params, false);
        JSONObject synced = diary.getJSONArray("breathalyserTestReminder").getJSONObject(0);
        assertEquals(uuid, synced.getString("uuid"));
        assertTrue(synced.getString("time").contains("T07:30:"));
    }
}
