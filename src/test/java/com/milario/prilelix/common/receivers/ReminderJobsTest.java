package com.milario.prilelix.common.receivers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.FrameLayout;

import com.milario.dryjanuary.R;
import com.milario.prilelix.AppointmentsActivity;
import com.milario.prilelix.LoginActivity;
import com.milario.prilelix.common.PrileLixProperties;
import com.milario.prilelix.models.Appointment;
import com.milario.prilelix.pam.activity.AddDrinkSingleTouchActivity;
import com.milario.prilelix.nudge.bl.BiUserResponseHistoryBL;
import com.milario.prilelix.personalpreferences.bl.PreferredDrinkingDaysBL;
import com.milario.prilelix.personalpreferences.model.PreferredDrinkingDaysModel;
import com.milario.prilelix.utilities.DateFunctions;
import com.milario.prilelix.utilities.functions.MeSession;
import com.milario.prilelix.webservice.DownloadJobsTest;
import com.milario.prilelix.webservice.SyncJobsTest;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import host.Accounts;
import host.Device;
import host.Host;
import host.ParcelledPendingIntent;

/** Reminders: the daily did-you-drink prompt (armed at login and after a restart, answered from its notification), the preferred-day nudge. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ParcelledPendingIntent.class)
public class ReminderJobsTest {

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

    /** The alarms set for a receiver class. */
    public static List<ShadowAlarmManager.ScheduledAlarm> alarmsFor(Class<?> receiver) {
        List<ShadowAlarmManager.ScheduledAlarm> list = new ArrayList<>();
        AlarmManager manager = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(manager).getScheduledAlarms()) {
            Intent intent = shadowOf(alarm.operation).getSavedIntent();
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(receiver.getName())) {
                list.add(alarm);
            }
        }
        return list;
    }

    @Test
    public void dailyPromptGoesOffAndTheDryAnswerIsStoredAndSynced() throws Exception {
        Accounts.signedIn(device);
        // one weekly alarm per day of the week, armed at login
        List<ShadowAlarmManager.ScheduledAlarm> alarms = alarmsFor(AskDrinkStatusAlarmReceiver.class);
        assertEquals(7, alarms.size());
        // The full weekday name in the default locale must equal an alarm's "alarmDay" extra for
        // today's alarm to be found.
        String today = Calendar.getInstance().getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, Locale.getDefault());
        PendingIntent todays = null;
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms) {
            if (today.equals(shadowOf(alarm.operation).getSavedIntent().getStringExtra("alarmDay"))) {
                todays = alarm.operation;
            }
        }
        assertNotNull(todays);
        todays.send();
        Device.idle();

        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // 817 is the prompt's notification id.
        Notification prompt = shadowOf(notifications).getNotification(817);
        assertNotNull(prompt);
        FrameLayout parent = new FrameLayout(app);
        // The expanded RemoteViews is inflated into a real view so the test can read its text and
        // click its buttons.
        View shown = prompt.bigContentView.apply(app, parent);
        assertEquals("Hey, just wanted to ask. Did you stay dry yesterday?",
                ((android.widget.TextView) shown.findViewById(R.id.textView1)).getText().toString());

        // "I drank": the answer is stored for yesterday, and the add-drink screen opens for that day
        shown.findViewById(R.id.btn_no).performClick();
        device.follow(2);
        assertTrue(device.current() instanceof AddDrinkSingleTouchActivity);
        // Answering cancels the prompt, so id 817 is gone.
        assertNull(shadowOf(notifications).getNotification(817));

        SyncJobsTest.runSync(app);
        // A zero queue count means the sync sent every pending change.
        assertEquals(0, SyncJobsTest.queued(app));
        JSONArray dryDays = SyncJobsTest.diary().getJSONArray("userDidNotDrink");
        assertEquals(1, dryDays.length());
        // The one stored answer has didNotDrink false, matching the btn_no tap.
        assertFalse(dryDays.getJSONObject(0).getBoolean("didNotDrink"));
    }

    @Test
    public void onAPreferredDrinkingDayTheNudgeIsRecorded() throws Exception {
        JSONObject account = Accounts.register("Ann", "ann@example.com", "s3cret pass");
        DownloadJobsTest.profile(account);
        Accounts.signIn(device, "ann@example.com", "s3cret pass");
        // Calendar.DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday; that number is stored as
        // week_day.
        int today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
        PreferredDrinkingDaysModel day = new PreferredDrinkingDaysModel();
        day.setUser_id(MeSession.checkNGetCurrentUserID(app));
        day.setWeek_day(today);
        day.setPreferred_time(20);
        day.setUuid(UUID.randomUUID().toString());
        day.setCreated_date(new Date());
        new PreferredDrinkingDaysBL(app).insertPreferredDays(day);

        // the weekly alarm sets one alarm per preferred day
        app.sendBroadcast(new Intent(app, SetPreferredDateTimeSundayReceiver.class));
        Device.idle();
        List<ShadowAlarmManager.ScheduledAlarm> alarms = alarmsFor(PreferredDateTimeReceiver.class);
        assertEquals(1, alarms.size());
        // The alarm carries the same DAY_OF_WEEK number; a missing extra reads as 0, which matches
        // no day.
        assertEquals(today, shadowOf(alarms.get(0).operation).getSavedIntent().getIntExtra("PREFERRED_DAY", 0));

        alarms.get(0).operation.send();
        Device.idle();
        // Passes only if a type-7 history entry exists for this user between the start and end of
        // today.
        assertTrue(new BiUserResponseHistoryBL(app).getNudgeHistoryByIdAndDate(7, new DateFunctions().getBeginningOfDate(new Date()),
                new DateFunctions().getEndOfDate(new Date()), MeSession.checkNGetCurrentUserID(app)));
    }

    @Test
    public void afterARestartTheDailyPromptsAreArmedAgain() throws Exception {
        device.launch();
        device.await(LoginActivity.class, 8);
        // Nobody is signed in, so launching stops at the login screen with no prompt alarms armed.
        assertEquals(0, alarmsFor(AskDrinkStatusAlarmReceiver.class).size());

        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        Device.idle();
        // The boot broadcast alone re-arms all seven weekly alarms.
        assertEquals(7, alarmsFor(AskDrinkStatusAlarmReceiver.class).size());
    }

    @Test
    public void appointmentsFromAnotherDeviceAreEachRemindedAndKeepTheReminderStillDue() throws Exception {
        JSONObject account = Accounts.register("Ann", "ann@example.com", "s3cret pass");
        DownloadJobsTest.profile(account);
        Calendar day = Calendar.getInstance();
        // Three days ahead, so both the day-before and the two-hours-before reminders lie in the
        // future.
        day.add(Calendar.DATE, 3);
        String now = PrileLixProperties.dateFormat.format(new Date());
        for (String uuid : new String[] { "appointment-1", "appointment-2" }) {
            // each reminded one day and two hours before
            DownloadJobsTest.post("https://portal.example/clinical/appointment", account, "appointment", new JSONObject()
                    .put("uuid", uuid).put("date", PrileLixProperties.dateFormat.format(day.getTime())).put("remindBy", 3)
                    .put("shouldRemind", true).put("contactUuid", "").put("notes", "").put("archived", 0)
                    .put("createdDate", now).put("updatedDate", now).toString());
        }
        Accounts.signIn(device, "ann@example.com", "s3cret pass");
        List<ShadowAlarmManager.ScheduledAlarm> alarms = alarmsFor(AppointmentAlarmReceiver.class);
        // Two appointments with remindBy 3, two reminders each: 4 alarms.
        assertEquals(4, alarms.size());

        // the day-before reminder goes off; the stored setting keeps the two-hours one
        PendingIntent first = Collections.min(alarms).operation;
        first.send();
        Device.idle();
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // 195 is the appointment reminder's notification id.
        assertNotNull(shadowOf(notifications).getNotification(195));
        // After the day-before reminder fires, that appointment's remindBy goes from 3 (both) to 2
        // (two hours only), so the later alarm still fires.
        assertEquals("2", Host.value("SELECT remindBy FROM appointments WHERE uuid = ?", shadowOf(first).getSavedIntent().getStringExtra("appointmentUuid")));
    }

    @Test
    public void aDayBeforeAndATwoHoursReminderOfTwoAppointmentsAreBothKept() throws Exception {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, 3);
        // ids 1 and 428: 1 + 561 (one day before) equals 428 + 134 (two hours before)
        for (int[] idAndRemindBy : new int[][] { { 1, 1 }, { 428, 2 } }) {
            Appointment appointment = new Appointment();
            appointment.setId(idAndRemindBy[0]);
            appointment.setRemindBy(idAndRemindBy[1]);
            appointment.setDate(day.getTime());
            AppointmentAlarmReceiver.startReminder(app, appointment);
        }
        // Two alarms show that neither appointment's reminder replaced the other's, even though
        // the sums match.
        assertEquals(2, alarmsFor(AppointmentAlarmReceiver.class).size());
    }

    @Test
    public void anAppointmentWithATypedNameIsSavedOnTheFirstTap() throws Exception {
        Accounts.signedIn(device);
        device.open(new Intent(app, AppointmentsActivity.class));
        device.tap("ll_addAppointment");
        device.type("tv_contactName", "Dr Lee");
        device.tap("rl_timeHolder");
        // tomorrow, at the time shown
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, 1);
        ((DatePicker) ((ViewGroup) device.find("Set").getParent()).getChildAt(0))
                .updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DATE));
        device.tap("Set");
        device.tap("btn_createAppointment");

        // A single tap on create leaves exactly one appointment row and one contact named as
        // typed.
        assertEquals("1", Host.value("SELECT COUNT(*) FROM appointments"));
        assertEquals("Dr Lee", Host.value("SELECT name FROM appointment_contacts"));

        // its details, and its form for editing, stay open when the phone turns
        device.tap("rl_appointmentHolder");
        // Rotation recreates the activity; the details must still show afterwards.
        device.rotate();
        assertEquals("Call Dr Lee", device.text("tv_callName"));
        device.tap("iv_edit");
        // The edit form must survive a second rotation with the typed name and its edit title.
        device.rotate();
        assertEquals("Dr Lee", device.text("tv_contactName"));
        assertEquals("Edit Appointment", device.text("tv_title"));
    }

}
