/*
 * Tests the home dashboard end to end. profiledHome puts a health profile and a weekly drinking
 * baseline on the stub server before signing in, so home has figures to derive savings from. The
 * tests then answer the did-you-drink question, or open home with the extras a notification would
 * carry, and check both the screen and the drink_free_days rows read back through storedDay. The
 * static helpers are shared with HomeNavigationTest, which is why they take the Device as a
 * parameter.
 */
package com.milario.prilelix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import com.milario.dryjanuary.R;
import com.milario.prilelix.common.PrileLixProperties;
import com.milario.prilelix.pam.activity.AddDrinkSingleTouchActivity;
import com.milario.prilelix.utilities.HttpRequester;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.UUID;

import host.Accounts;
import host.Device;
import host.Host;

/** The home dashboard: the "did you drink?" answers, the counts they move, and the notification intents. */
@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest {

    static final String EMAIL = "ann@example.com";
    static final String PASSWORD = "s3cret pass";

    /**
     * Gets null where AccountJobsTest passes a callback that records opened screens; no test here
     * checks the route through screens.
     */
    private final Device device = new Device(null);

    @Before
    public void prepare() throws Exception {
        Host.prepare();
    }

    @After
    public void release() {
        Host.release();
    }

    /**
     * Ann, who filled in her health profile and impact calculator (14 units and 35 pounds a week)
     * on another device, signs in here; the first-run share prompt is answered "No". Returns the
     * home screen.
     */
    static ACHomeActivity profiledHome(Device device) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        JSONObject ann = Accounts.register("Ann", EMAIL, PASSWORD);
        // Stamps created and updated with the current time in the app's own date format.
        String now = PrileLixProperties.dateFormat.format(new Date());
        JSONObject health = new JSONObject().put("gender", "Female").put("dob", "1990-05-01T00:00:00+0000")
                .put("height", 165).put("height_unit_id", 1).put("weight", 60).put("weight_unit_id", 1)
                .put("created", now).put("updated", now).put("weeklyGoal", 14);
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("access_token", ann.getString("access_token"));
        params.put("userHealth", health.toString());
        // Posted with the account's access token. A non-success status fails setup here rather
        // than in a later assertion.
        assertEquals("success", HttpRequester.HttpPostRequest(context, "https://portal.example/user/healthinfo", params, false).getString("status"));
        // A baseline week of 7 beers, 14 units and 35 in cost. A dry day saves a seventh of each,
        // which aDryTodayCountsOnTheDashboard checks as 2 units and 5 pounds.
        JSONObject week = new JSONObject().put("uuid", UUID.randomUUID().toString()).put("beer", 7).put("stdWine", 0).put("largeWine", 0)
                .put("bottleWine", 0).put("spirits", 0).put("alcopops", 0).put("units", 14).put("cost", 35).put("calories", 1500)
                .put("archived", false).put("createdDate", now).put("updatedDate", now).put("currencyCode", "GBP").put("currency", "Pound Sterling");
        // Reuses the same map so the access token carries over; only the payload key changes.
        params.remove("userHealth");
        params.put("data", week.toString());
        assertEquals("success", HttpRequester.HttpPostRequest(context, "https://portal.example/impactCalculator/save", params, false).getString("status"));
        ACHomeActivity home = Accounts.signIn(device, EMAIL, PASSWORD);
        answerSharePrompt(device);
        return home;
    }

    static void answerSharePrompt(Device device) throws Exception {
        // Taps No on whatever dialog is up, if any, without checking that it really is the share
        // prompt.
        if (device.dialog() != null) {
            device.tap("No");
        }
    }

    /** did_drink of the stored drink_free_days row for the day, or null without one. */
    static Integer storedDay(Date day) throws Exception {
        // The LIKE on a yyyy-MM-dd prefix matches a stored date whatever time of day follows it.
        String prefix = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(day);
        String value = Host.value("SELECT did_drink FROM drink_free_days WHERE date LIKE ?", prefix + "%");
        // Null means the day has no row, which tests use to show that a day was left unrecorded.
        return value == null ? null : Integer.valueOf(value);
    }

    static Date yesterday() {
        // Calendar.add rolls across month and year ends, so on the first of a month this gives the
        // last day of the previous month.
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DATE, -1);
        return calendar.getTime();
    }

    private AlertDialog question() {
        AlertDialog dialog = (AlertDialog) device.dialog();
        // Fails with a clear message, rather than a later NullPointerException, when no question
        // dialog appeared.
        assertNotNull("no question", dialog);
        return dialog;
    }

    @Test
    public void aDryTodayCountsOnTheDashboard() throws Exception {
        profiledHome(device);
        assertEquals("0", device.text("tv_drinkFreeDays"));

        device.tap("quick_add_btn");
        AlertDialog dialog = question();
        assertTrue(((TextView) dialog.findViewById(android.R.id.message)).getText().toString().toLowerCase().contains("today"));
        // The negative button answers that the user did not drink today.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Device.idle();

        assertEquals(Integer.valueOf(1), storedDay(new Date()));
        assertEquals("1", device.text("tv_drinkFreeDays"));
        // With a baseline of 35 a week and 14 units, one dry day saves 35 / 7 = 5 pounds and 14 /
        // 7 = 2 units.
        assertEquals("\u00a35", device.text("tv_moneySaved"));
        assertEquals("2", device.text("tv_units_Saved"));
        assertEquals("1", device.text("current_streak_tv"));
        assertEquals("You stayed dry today!", device.text("today_progress_tv"));
        // Once today is answered, the quick-add button is disabled so the question cannot be asked
        // twice for the same day.
        assertFalse(device.find("quick_add_btn").isEnabled());

        // The year and total views must also count the single dry day, and each one switches the
        // streak label.
        device.tap("btn_year");
        assertEquals("Year", device.text("home_streak_for_label"));
        assertEquals("1", device.text("tv_drinkFreeDays"));
        device.tap("btn_goal");
        assertEquals("Total", device.text("home_streak_for_label"));
        assertEquals("1", device.text("tv_drinkFreeDays"));
    }

    @Test
    public void aDrinkTodayIsStoredAndOpensTheDrinkScreen() throws Exception {
        profiledHome(device);
        device.tap("ib_add");
        // Positive means the user drank: the day is stored with did_drink 0, the streak resets,
        // and the drink entry screen is started.
        question().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Device.idle();

        assertEquals(Integer.valueOf(0), storedDay(new Date()));
        assertEquals("0", device.text("current_streak_tv"));
        // peekNextStartedActivity reads the intent without removing it from Robolectric's queue.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        assertEquals(AddDrinkSingleTouchActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void aNewUserIsLedToTheImpactCalculator() throws Exception {
        Accounts.signedIn(device);
        answerSharePrompt(device);
        // the welcome popup, under the share prompt, leads there first
        Dialog welcome = null;
        // Several dialogs may be showing. The welcome is the one that holds the lets-begin view,
        // and the last such match is kept.
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            if (shown.isShowing() && shown.findViewById(R.id.tv_letsBegin) != null) {
                welcome = shown;
            }
        }
        // If no dialog matched, welcome is null and this line fails the test.
        welcome.findViewById(R.id.tv_letsBegin).performClick();
        Device.idle();
        assertEquals(ImpactCalculatorActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        assertFalse(welcome.isShowing());

        // without a profile, the question asks for the drinking details first
        device.tap("ib_add");
        // With no calculator data, the add button asks for drinking details instead of whether the
        // user drank, and OK opens the calculator without storing anything for today.
        assertEquals("Please enter your average drinking details", ((TextView) question().findViewById(android.R.id.message)).getText().toString());
        device.tap("OK");
        device.await(ImpactCalculatorActivity.class, 3);
        assertEquals(null, storedDay(new Date()));
    }

    @Test
    public void aDryAnswerFromTheNotificationRecordsYesterdayAndAsksSleepAndMood() throws Exception {
        profiledHome(device);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ACHomeActivity.class);
        // These extras carry the notification's dry answer, and home records it against yesterday,
        // not today.
        intent.putExtra("didDrinkFromNotification", true);
        intent.putExtra("did_drink", 1);
        ACHomeActivity home = (ACHomeActivity) device.open(intent);

        assertEquals(Integer.valueOf(1), storedDay(yesterday()));
        // A fragment placed over the whole content view is the sleep and mood prompt, and its
        // add-to-journey button is visible.
        assertNotNull(home.getSupportFragmentManager().findFragmentById(android.R.id.content));
        assertTrue(device.find("btn_addToJourney").isShown());
    }

    @Test
    public void leavingDuringTheSleepAndMoodThanksClosesTheAppCleanly() throws Exception {
        profiledHome(device);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ACHomeActivity.class);
        intent.putExtra("didDrinkFromNotification", true);
        intent.putExtra("did_drink", 1);
        ACHomeActivity home = (ACHomeActivity) device.open(intent);
        // "Later", then back at once while the thanks animation plays; then its 2.5 seconds pass
        device.find("btn_later").performClick();
        // Back is pressed while the thanks animation still runs; the activity must end up
        // finishing, not crash, when its delayed step fires.
        device.back();
        device.follow(3);

        assertTrue(home.isFinishing());
    }

    @Test
    public void theMoodNotificationAsksMoodThenSleepAndStoresBoth() throws Exception {
        profiledHome(device);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ACHomeActivity.class);
        intent.putExtra("EMOTIONAL_NUDGE", "EMOTIONAL_NUDGE");
        // The response id and the two dates tell the screen which day the mood question is about:
        // forDate is yesterday and created is now.
        intent.putExtra("user_bi_response_id", 1);
        intent.putExtra("forDate", PrileLixProperties.dateFormat.format(yesterday()));
        intent.putExtra("created", PrileLixProperties.dateFormat.format(new Date()));
        device.open(intent);
        device.follow(1.5);

        device.tap("txtSave"); // the mood
        device.tap("txtSave"); // then the sleep
        // One row of each emotion type shows that both answers were saved, one for each save tap.
        assertEquals("1", Host.value("SELECT COUNT(*) FROM user_emotion WHERE type = 2"));
        assertEquals("1", Host.value("SELECT COUNT(*) FROM user_emotion WHERE type = 1"));
    }

    @Test
    public void aNudgeAsksAboutYesterday() throws Exception {
        profiledHome(device);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ACHomeActivity.class);
        // The AskIfDrank extra makes home ask about yesterday instead of today.
        intent.putExtra("AskIfDrank", true);
        device.open(intent);
        AlertDialog dialog = question();
        assertTrue(((TextView) dialog.findViewById(android.R.id.message)).getText().toString().toLowerCase().contains("yesterday"));
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Device.idle();

        // The negative answer is stored only for yesterday; today stays unrecorded.
        assertEquals(Integer.valueOf(1), storedDay(yesterday()));
        assertEquals(null, storedDay(new Date()));
    }

    @Test
    public void aPushedMessageShowsInPlaceOfTheCounts() throws Exception {
        profiledHome(device);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ACHomeActivity.class);
        intent.putExtra("notification", "Well done on your first week!");
        device.open(intent);

        // The notification extra replaces the regular counts with the pushed text until tv_close
        // is tapped, which brings the counts back.
        assertEquals("Well done on your first week!", device.text("tv_message"));
        assertFalse(device.current().findViewById(com.milario.dryjanuary.R.id.ll_regularDetailsHolder).isShown());
        device.tap("tv_close");
        assertTrue(device.find("ll_regularDetailsHolder").isShown());
    }
}
