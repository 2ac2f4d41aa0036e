/*
 * Runs the self-help tools and reports on a simulated device that is signed in before each test,
 * with the host released after it. Tests reach a screen through openFromMenu or open it directly
 * with an intent. They then check the outcome where it is kept: the impact calculator's persisted
 * values, rows read through Host.value and Host.row, default preferences, scheduled alarms, toasts
 * and screen text. Some tests first seed data by posting it as the signed-in user, so the screens
 * find that data when they load.
 */
package com.milario.prilelix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.TextView;

import com.milario.dryjanuary.R;
import com.milario.prilelix.common.PrileLixProperties;
import com.milario.prilelix.models.ImpactCalculator;
import com.milario.prilelix.models.Pledge;
import com.milario.prilelix.models.PreferredDailyReminderTime;
import com.milario.prilelix.user.activity.PersonalProfileActivity;
import com.milario.prilelix.user.assessment.activity.AssessmentsActivity;
import com.milario.prilelix.utilities.functions.CurrentStatus;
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

import java.text.NumberFormat;
import java.util.ArrayDeque;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import host.Accounts;
import host.Device;
import host.Host;
import server.StubServer;

/** Self-help tools and reports in the DryJanuary build, each reached from the menu or home as a user would. */
@RunWith(RobolectricTestRunner.class)
public class ToolsJobsTest {

    private final Device device = new Device(null);
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void prepare() throws Exception {
        Host.prepare();
        Accounts.signedIn(device);
        // A follow after sign-in comes before any test begins.
        device.follow(1);
    }

    @After
    public void release() {
        Host.release();
    }

    private void openFromMenu(String item) throws Exception {
        device.tap("ib_menu");
        device.tap(item);
        // Each trip through the menu follows for 1, and callers still await the activity class
        // they expect.
        device.follow(1);
    }

    private int count(String sql, String... args) throws Exception {
        // Host.value returns text, and a COUNT(*) query always yields a number to parse.
        return Integer.parseInt(Host.value(sql, args));
    }

    @Test
    public void impactCalculatorStoresTheWeeklyAverage() throws Exception {
        openFromMenu("ll_impactCalculator");
        device.await(ImpactCalculatorActivity.class, 3);
        device.seek("seekbar_beer", 7);
        device.seek("seekbar_spirits", 2);
        // The units are read in the weekly view, before the switch to monthly.
        String units = device.text("tv_units");
        device.tap("tv_monthly");
        // The monthly view shows four times the weekly units, so 10 units a week would read 40.
        assertEquals(4 * Integer.parseInt(units), Integer.parseInt(device.text("tv_units")));
        device.tap("btn_setAvg");

        ImpactCalculator saved = ImpactCalculator.getImpactCalculator(context);
        assertEquals(7, saved.getBeer());
        assertEquals(2, saved.getSpirits());
        // The saved units are the weekly figure read before the switch, not the monthly one shown
        // when saving.
        assertEquals(Float.parseFloat(units), saved.getUnits(), 0.01);
        assertTrue(saved.getUnits() > 0 && saved.getCost() > 0 && saved.getCalories() > 0);
        assertEquals("Average values set", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aClearedCustomCostKeepsTheScreenAndTheAverageIsSet() throws Exception {
        openFromMenu("ll_impactCalculator");
        device.await(ImpactCalculatorActivity.class, 3);
        device.seek("seekbar_beer", 7);
        device.tap("ib_editCost");
        // The cost field is emptied and confirmed with the keyboard's done action, and saving must
        // still work and keep the beer count.
        device.type("et_cost", "");
        ((TextView) device.find("et_cost")).onEditorAction(EditorInfo.IME_ACTION_DONE);
        device.tap("btn_setAvg");

        assertEquals(7, ImpactCalculator.getImpactCalculator(context).getBeer());
        assertEquals("Average values set", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aCostEditedBeforeTheMonthlyViewIsStoredWeekly() throws Exception {
        openFromMenu("ll_impactCalculator");
        device.await(ImpactCalculatorActivity.class, 3);
        device.seek("seekbar_beer", 7);
        // The weekly cost is parsed with the default locale's number format before any edit.
        float weekly = NumberFormat.getInstance().parse(device.text("et_cost")).floatValue();
        device.tap("ib_editCost");
        device.type("et_cost", "20");
        device.tap("tv_monthly");
        device.tap("btn_setAvg");

        // The stored cost must equal the weekly figure read before the edit, not the 20 that was
        // typed.
        assertEquals(weekly, ImpactCalculator.getImpactCalculator(context).getCost(), 0.01);
    }

    @Test
    public void reportCardCountsDryDaysAndMoneySaved() throws Exception {
        // The weekly average is set directly: 28 units, a cost of 70 and 1400 calories.
        ImpactCalculator average = ImpactCalculator.getImpactCalculator(context);
        average.setUnits(28);
        average.setCost(70f);
        average.setCalories(1400);
        average.setUuid(CurrentStatus.generateUuid(context));
        average.persist(context, false);
        // with a health profile, home asks about today: "didn't drink"
        openFromMenu("llProfile");
        device.await(PersonalProfileActivity.class, 3);
        device.tap("iv_male");
        device.tap("ap_saveProfileBtn");
        device.back();
        device.await(ACHomeActivity.class, 3);
        device.tap("quick_add_btn");
        device.tap("button2");

        openFromMenu("ll_reports");
        device.await(ReportsActivity.class, 3);
        device.follow(2); // the counts' animations end

        // One dry day saves a seventh of each weekly figure: 28/7 = 4 units, 70/7 = 10 money and
        // 1400/7 = 200 calories. The money is checked by its ending because a currency symbol may
        // come before it.
        assertEquals("1", device.text("tv_drinkFreeDays"));
        assertEquals("4", device.text("tv_unitsSaved"));
        assertTrue(device.text("tv_moneySaved"), device.text("tv_moneySaved").endsWith("10"));
        assertEquals("200", device.text("tv_caloriesSaved"));
    }

    @Test
    public void reportCardOpensWhenTheSavedStartDateWasWrittenInAnotherLanguage() throws Exception {
        // saved while the phone was set to French
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("DEFAULT_REPORT_START_DATE", "01 d\u00e9c. 2026").commit();

        openFromMenu("ll_reports");
        device.await(ReportsActivity.class, 3);

        assertEquals("0", device.text("tv_drinkFreeDays"));
    }

    @Test
    public void workplaceCodeIsCheckedAndOpensTheSummary() throws Exception {
        openFromMenu("ll_myWorkplace");
        device.await(MyWorkplaceActivity.class, 3);
        // An invalid code must show the toast and leave the workplace flag false, and the valid
        // code after it sets the flag and opens the summary.
        device.type("editText", "nothing1");
        device.tap("button3");
        device.follow(1);
        assertEquals("This redemption code is not valid.", ShadowToast.getTextOfLatestToast());
        assertFalse(PreferenceManager.getDefaultSharedPreferences(context).getBoolean("isWorkplaceUser", false));

        device.type("editText", "drywork2020");
        device.tap("button3");
        device.await(MyWorkPlaceActivitySummary.class, 5);
        device.follow(2);

        assertTrue(PreferenceManager.getDefaultSharedPreferences(context).getBoolean("isWorkplaceUser", false));
        assertEquals("Example Workplace Ltd", device.text("tv_companyName"));
        assertEquals("1", device.text("textView2"));
    }

    @Test
    public void workplaceSummaryCountsMoodSleepAndDryDaysAsAnswered() throws Exception {
        // answered today, as the app's sync sends them: awesome mood and good sleep, and a dry yesterday
        JSONObject me = new JSONObject().put("access_token", MeSession.currentUserModel.getU_access_token())
                .put("uuid", MeSession.currentUserModel.getU_uuid());
        // Yesterday is now minus 24 hours, worked out in long milliseconds.
        Date yesterday = new Date(System.currentTimeMillis() - 24L * 3600 * 1000);
        String now = PrileLixProperties.dateFormat.format(new Date());
        // post takes the address and the credentials, followed by key and value pairs sent as the
        // user's data.
        DownloadJobsTest.post("https://portal.example/DJUserEmotion/create", me, "sleepCategory", "1", "moodCategory", "2",
                "sleepSubCategory", "2", "moodSubCategory", "1", "forDate", PrileLixProperties.dateCurFormat.format(new Date()));
        DownloadJobsTest.post("https://portal.example/user/userDidNotDrinkUpdate", me, "userDidNotDrinkUpdate", new JSONObject()
                .put("didNotDrink", 1).put("uuid", "d1").put("createdDate", now).put("updatedDate", now).put("archived", 0)
                .put("forDate", PrileLixProperties.dateCurFormat.format(yesterday)).toString());

        openFromMenu("ll_myWorkplace");
        device.type("editText", "drywork2020");
        device.tap("button3");
        device.await(MyWorkPlaceActivitySummary.class, 5);
        device.follow(2);

        assertEquals("1", device.text("tv_mdAwesome"));
        assertEquals("1", device.text("tv_spGood"));
        assertEquals("1", device.text("tv_drinkFreeCount"));
        device.tap("btn_today");
        // The dry day belongs to yesterday, so today's view counts 0 where the default view
        // counted 1.
        assertEquals("0", device.text("tv_drinkFreeCount"));
    }

    @Test
    public void pledgeMadeShowsOnThePledgeWall() throws Exception {
        openFromMenu("ll_pledgeWall");
        device.await(PledgeWallActivity.class, 3);
        // The wall starts with 0 pledges.
        assertEquals("0", device.text("tv_numberOfPledges"));
        device.tap("btn_makePledge");
        device.await(MakePledgeActivity.class, 3);
        device.tap("ll_pledgeSpinner");
        device.tap("Write my own pledge");
        device.type("et_myOwnPledge", "No wine until February");
        device.tap("btn_postPledge");
        device.await(PledgeWallActivity.class, 5);

        assertEquals("1", device.text("tv_numberOfPledges"));
        assertTrue(device.find("Ann").isShown());
        // getPledges returns an array whose second element is the pledge list, and its first entry
        // must be the pledge just posted.
        Pledge posted = ((List<Pledge>) Pledge.getPledges(context, "Ann")[1]).get(0);
        assertEquals("No wine until February", posted.getPledge());
    }

    @Test
    public void aPledgeThatCannotBePostedSaysSo() throws Exception {
        openMakePledge();
        // The server is stopped after the pledge screen is open, so only the post itself meets the
        // dropped connection.
        StubServer.stop(); // the connection drops
        device.tap("btn_postPledge");

        // The error appears as a view on the screen, so it is found by its text rather than read
        // from a toast.
        assertTrue(device.find(context.getString(R.string.SERVER_ERROR)).isShown());
    }

    @Test
    public void aPledgePhotoNotTakenIsNotCropped() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MakePledgeActivity pledge = openMakePledge();
        device.tap("btn_uploadPhoto");
        device.tap("Camera");
        // the camera is closed without a photo
        Intent camera = shadowOf(pledge).getNextStartedActivityForResult().intent;
        // The camera answers RESULT_CANCELED with null data.
        shadowOf(pledge).receiveResult(camera, Activity.RESULT_CANCELED, null);
        Device.idle();

        // a crop tried here finds no crop app on this phone, and says so
        assertFalse(ShadowToast.showedToast("Can not find image crop app"));
    }

    /** The pledge wall from the menu, then its "make a pledge" screen. */
    private MakePledgeActivity openMakePledge() throws Exception {
        openFromMenu("ll_pledgeWall");
        device.await(PledgeWallActivity.class, 3);
        device.tap("btn_makePledge");
        // await returns the activity, so callers can deliver results to it.
        return device.await(MakePledgeActivity.class, 3);
    }

    @Test
    public void dailyReminderDayTurnedOffIsStoredAndTheOthersScheduled() throws Exception {
        openFromMenu("llSettings");
        device.await(SettingsActivity.class, 3);
        device.tap("rl_notificationsReminder");
        device.await(DailyReminderCustomisationActivity.class, 3);
        // The day shown when the screen opens is the one that gets turned off.
        String day = device.text("tv_day");
        device.tap("tv_off");
        // leaving with a change asks whether to save it
        device.back();
        // "OK" confirms saving the change.
        device.tap("OK");

        int enabled = 0;
        for (PreferredDailyReminderTime timing : PreferredDailyReminderTime.getDailyReminderTimings(context)) {
            // Each timing must be enabled exactly when it is not the day turned off, and the day's
            // name is used as the failure message.
            assertEquals(timing.getDay(), !timing.getDay().equals(day), timing.isEnabled());
            enabled += timing.isEnabled() ? 1 : 0;
        }
        // Six of the seven days stay on, and one alarm is scheduled for each of them.
        assertEquals(6, enabled);
        AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        assertEquals(6, shadowOf(alarms).getScheduledAlarms().size());
    }

    @Test
    public void sleepAndMoodFromTheReminderIsStoredAndShownInTheJourney() throws Exception {
        // the "I stayed dry" button of the daily reminder notification
        Intent dry = new Intent(context, ACHomeActivity.class);
        // These two extras are the ones the notification's button puts on the home screen intent.
        dry.putExtra("didDrinkFromNotification", true);
        dry.putExtra("did_drink", 1);
        device.open(dry);
        device.tap("rb_deepSleep");
        device.tap("rb_awesome");
        device.type("et_notes", "Slept well");
        device.tap("btn_addToJourney");

        // One row must hold sub categories 1 and the note, dated before today's local date.
        assertEquals(1, count("SELECT COUNT(*) FROM user_sleep_and_mood WHERE sleep_sub_category = 1"
                + " AND mood_sub_category = 1 AND note = ? AND for_date < DATE('now', 'localtime')", "Slept well"));

        // A follow comes before the journey opens, so the entry is in place when the journey
        // loads.
        device.follow(3);
        openFromMenu("ll_myJourney");
        device.await(MyJourneyActivity.class, 3);
        assertTrue(device.find("Slept well").isShown());
    }

    /** Taps, for each question in turn, the option at the given place (first option ids: 1, 6, 11... 41, 44). */
    private void answerAudit(int... options) {
        // View ids run on from 1: questions 0 to 7 have five options each and later ones have
        // three, so the first ids are 1, 6 … 41 and then 44. answerAudit(1) therefore taps only id
        // 2, and a negative place skips its question.
        int first = 1;
        for (int question = 0; question < options.length; question++) {
            if (options[question] >= 0) {
                device.current().findViewById(first + options[question]).performClick();
            }
            first += question < 8 ? 5 : 3;
        }
        Device.idle();
    }

    @Test
    public void whatAUnitMeansStaysOpenWhenThePhoneTurns() throws Exception {
        device.open(new Intent(context, AssessmentsActivity.class));
        // the information icon beside the second question
        ArrayDeque<View> views = new ArrayDeque<View>(Collections.singleton(device.current().getWindow().getDecorView()));
        View icon = views.pop();
        while (!(icon instanceof ImageView && shadowOf(((ImageView) icon).getDrawable()).getCreatedFromResId() == R.drawable.chart_info_icon)) {
            for (int i = 0; icon instanceof ViewGroup && i < ((ViewGroup) icon).getChildCount(); i++) {
                views.add(((ViewGroup) icon).getChildAt(i));
            }
            // If the tree runs out without that icon, pop throws NoSuchElementException and the
            // test fails.
            icon = views.pop();
        }
        device.tap(icon);
        device.rotate();

        // After the turn, the dialog title must still be the unit text formatted with "1.0".
        assertEquals(String.format(context.getString(R.string.WHAT_DOES_UNIT_MEAN), "1.0"), device.text("tv_bacUnitsMeaningTitle"));
    }

    @Test
    public void auditScoreShowsThePersonaAndAnEditKeepsTheOtherAnswers() throws Exception {
        device.open(new Intent(context, AssessmentsActivity.class));
        // 4 + 3 + 3 + 0 (Q4-Q8) + 2 + 4 points
        answerAudit(4, 3, 3, 0, 0, 0, 0, 0, 1, 2);
        device.tap("Score");
        // The persona text is the dialog's standard message view.
        TextView persona = (TextView) device.dialog().findViewById(android.R.id.message);
        assertEquals("Your drinking is at an increasing-risk level. Cutting down will help your health.", persona.getText().toString());
        // Host.row returns the row's columns as strings, in the order they were selected.
        String[] saved = Host.row("SELECT uuid, score, options FROM tools_history WHERE tool_id = 2");
        assertEquals("16", saved[1]);
        // The stored options are points, not places: places 1 and 2 on the last two questions
        // store 2 and 4, which gives 4+3+3+2+4 = 16.
        assertEquals("4,3,3,0,0,0,0,0,2,4", saved[2]);

        // from the diary's edit button: only Q1 changes, to 1 point
        device.open(new Intent(context, AssessmentsActivity.class).putExtra("EditAuditByUuid", saved[0]).putExtra("diary", 0));
        answerAudit(1);
        device.tap("Score");
        // Only Q1 changes, from 4 points to 1, so the score becomes 16 − 4 + 1 = 13 on the same
        // uuid.
        assertEquals("13", Host.value("SELECT score FROM tools_history WHERE uuid = ?", saved[0]));
        assertEquals("1,3,3,0,0,0,0,0,2,4", Host.value("SELECT options FROM tools_history WHERE uuid = ?", saved[0]));
    }
}
