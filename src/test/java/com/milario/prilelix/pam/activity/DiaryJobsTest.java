/*
 * Robolectric tests that drive the drink diary from the screens down to the server. Each test
 * signs in a profiled user on the test server through profiledHome, then works the app's screens
 * with the Device helper. It checks the local SQLite rows through Host, and checks the server's
 * copy after runSync has run the queued sync service starts. The token field has to be set from
 * profiledHome's result before serverDiary is called. Host.prepare and Host.release bracket every
 * test.
 */
package com.milario.prilelix.pam.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.milario.dryjanuary.R;

import com.milario.prilelix.SettingsActivity;
import com.milario.prilelix.common.PrileLixProperties;
import com.milario.prilelix.common.receivers.EmotionCaptureReceiver;
import com.milario.prilelix.common.receivers.ReminderJobsTest;
import com.milario.prilelix.database.SQLiteDataSource;
import com.milario.prilelix.pattern.ConsumptionPatternActivity;
import com.milario.prilelix.utilities.HttpRequester;
import com.milario.prilelix.utilities.functions.MeSession;
import com.milario.prilelix.webservice.PlatformSyncService;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import host.Accounts;
import host.Device;
import host.Host;

/** The drink diary: adding a drink, what is stored and synced, the diary screen. */
@RunWith(RobolectricTestRunner.class)
public class DiaryJobsTest {

    /**
     * The Robolectric application; runSync drains service starts from its shadow, and the intents
     * that open screens are built against it.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * One Device drives every screen a test opens, and it keeps that state for the whole test.
     */
    private final Device device = new Device(null);
    /**
     * Set from profiledHome's result only by tests that read the server diary; serverDiary sends
     * it, so it stays null in tests that never call it.
     */
    private String token;

    @Before
    public void prepare() throws Exception {
        // Runs before every test, paired with Host.release after it, so each test starts from what
        // prepare sets up.
        Host.prepare();
    }

    @After
    public void release() {
        Host.release();
    }

    /** Ann (female, 60 kg, profile made on another device) signs in; the share prompt is answered "No". */
    static JSONObject profiledHome(Device device) throws Exception {
        // These defaults are the 60 kg woman that the unit and blood-alcohol arithmetic in
        // aPintOfBeerFromEasyAddIsStoredWithItsUnitsAndSynced relies on.
        return profiledHome(device, "Female", 60, 1);
    }

    /** The same with the given gender and weight (unit 1 kg, 2 lbs); returns Ann as the server registered her. */
    public static JSONObject profiledHome(Device device, String gender, double weight, int weightUnit) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Registering on the server first gives an access token, so the health record can be
        // stored before the app ever signs in.
        JSONObject ann = Accounts.register("Ann", "ann@example.com", "s3cret pass");
        String token = ann.getString("access_token");
        // The created and updated stamps use the app's own date format, so the app can read the
        // downloaded profile.
        String now = PrileLixProperties.dateFormat.format(new Date());
        JSONObject health = new JSONObject().put("gender", gender).put("dob", "1990-05-01T00:00:00+0000")
                .put("height", 165).put("height_unit_id", 1).put("weight", weight).put("weight_unit_id", weightUnit)
                .put("created", now).put("updated", now).put("weeklyGoal", 14);
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("access_token", token);
        params.put("userHealth", health.toString());
        // The response is ignored; the post only needs to leave a health profile on the server for
        // the sign-in to download.
        HttpRequester.HttpPostRequest(app, "https://portal.example/user/healthinfo", params, false);
        Accounts.signIn(device, "ann@example.com", "s3cret pass");
        // The prompt does not always appear, so the button is tapped only when a dialog is
        // showing.
        if (device.dialog() != null) {
            device.tap("No");
        }
        // Callers read access_token and tokenId from this registration result.
        return ann;
    }

    /** Runs each sync service start the app asked for. */
    private void runSync() {
        Intent next;
        // Every started service is taken off the queue, and ones that are not the sync service are
        // dropped. Services started while a sync runs are picked up too, because the loop polls
        // again until the queue is empty.
        while ((next = shadowOf(app).getNextStartedService()) != null) {
            if (next.getComponent() != null && next.getComponent().getClassName().equals(PlatformSyncService.class.getName())) {
                // The IntentService's work runs at once on the test thread, so the server already
                // holds the data when runSync returns.
                Robolectric.buildIntentService(PlatformSyncService.class, next).create().handleIntent();
            }
        }
    }

    /** The server's copy of the user's diary, through its history download. */
    private JSONObject serverDiary() throws Exception {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("access_token", token);
        // Tests read the arrays alcoholConsumption, quickAddDrinks and userDidNotDrink from this
        // response.
        return HttpRequester.HttpPostRequest(app, "https://portal.example/DataSync/serviceSyncAlcoDiary", params, false);
    }

    /** From home: "did you drink today?" yes, then easy add: one pint of beer. */
    private void addABeer() throws Exception {
        // A beer that is not marked as a favourite.
        addABeer(false);
    }

    private void addABeer(boolean favourite) throws Exception {
        device.tap("ib_add");
        ((AlertDialog) device.dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Waits for the drink screen, with 5 as the limit given to the helper.
        device.await(AddDrinkSingleTouchActivity.class, 5);
        addTheRecentBeer(favourite);
    }

    /** On the drink screen: the beer from the recently added list, marked a favourite when asked. */
    private void addTheRecentBeer(boolean favourite) throws Exception {
        // the screen opens on the catalogue, whose categories load first
        device.follow(1);
        // The recently added tab lists the beer, and tapping its name opens that drink's panel.
        device.tap("btnRecentlyAdded");
        device.tap("Beer");
        if (favourite) {
            device.tap("txtFav");
        }
        // txtAddDrink saves the drink; the follow that comes next lets the save and the work it
        // starts run.
        device.tap("txtAddDrink");
        device.follow(1);
    }

    @Test
    public void aPintOfBeerFromEasyAddIsStoredWithItsUnitsAndSynced() throws Exception {
        token = profiledHome(device).getString("access_token");
        addABeer();

        // Only rows that are not archived count, so the single beer just added is the one
        // returned.
        String[] drink = Host.row("SELECT quantity, quantity_text, cons_units, bac_value, uuid FROM user_alcohol_consumption WHERE archived = 0");
        // a pint of 4.5% beer: 568 ml x 4.5 / 1000 = 2.56 units; for a 60 kg woman the
        // estimate is 2.556 x 0.806 x 1.2 / (60 x 0.49) = 0.084
        assertEquals("Pint (568ml)", drink[1]);
        // The 0.001 tolerance absorbs float rounding of the stored text.
        assertEquals(2.556f, Float.parseFloat(drink[2]), 0.001f);
        assertEquals(0.084f, Float.parseFloat(drink[3]), 0.001f);
        // The save queues exactly one sync row; after runSync the same query must give 0, which
        // shows the queue entry is removed once the server takes it.
        assertEquals("1", Host.row("SELECT COUNT(*) FROM platform_sync WHERE table_name = 'user_alcohol_consumption'")[0]);

        runSync();
        // Only one drink exists, so the first element of the server's array is this beer.
        JSONObject synced = serverDiary().getJSONArray("alcoholConsumption").getJSONObject(0);
        assertEquals(drink[4], synced.getString("uuid"));
        // The server keeps the same unit figure the phone worked out.
        assertEquals(2.556, synced.getDouble("alcoholContentUnit"), 0.001);
        assertEquals("0", Host.row("SELECT COUNT(*) FROM platform_sync WHERE table_name = 'user_alcohol_consumption'")[0]);
    }

    @Test
    public void theDiaryShowsTheDrinkAndDeletesIt() throws Exception {
        token = profiledHome(device).getString("access_token");
        addABeer();
        runSync();
        // The diary screen tags each entry's view with its alcodiaryId. The id is found through
        // record_uuid so that findViewWithTag can reach the entry.
        String uuid = Host.row("SELECT uuid FROM user_alcohol_consumption")[0];
        String diaryId = Host.row("SELECT alcodiaryId FROM alcodiary_details WHERE record_uuid = ?", uuid)[0];

        Intent daily = new Intent(app, AlcoDiaryRollingCalActivity.class).putExtra("diary", 1);
        device.open(daily);
        // find throws when no view has this text; 2.556 units shows rounded to one place as 2.6.
        device.find("Units consumed: 2.6 units");
        View root = device.current().getWindow().getDecorView();
        root.findViewWithTag(diaryId).performClick();
        Device.idle();
        // Tapping an entry opens a popup window, and the latest one is read from the application
        // shadow.
        View popup = shadowOf(app).getLatestPopupWindow().getContentView();
        assertEquals("Beer", ((TextView) popup.findViewById(R.id.drinkName)).getText().toString());
        assertEquals("Pint (568ml)", ((TextView) popup.findViewById(R.id.drinkQuantity)).getText().toString());

        // Deleting marks both the consumption row and its bac row as archived rather than removing
        // them, and the entry's view leaves the diary.
        popup.findViewById(R.id.btnDelete).performClick();
        Device.idle();
        assertEquals("1", Host.row("SELECT archived FROM user_alcohol_consumption WHERE uuid = ?", uuid)[0]);
        assertEquals("1", Host.row("SELECT archived FROM bac WHERE uac_uuid = ?", uuid)[0]);
        assertNull(root.findViewWithTag(diaryId));
        runSync();
        // After the sync the server's copy of the drink is marked archived as well.
        assertTrue(serverDiary().getJSONArray("alcoholConsumption").getJSONObject(0).getBoolean("archived"));
    }

    @Test
    public void nextAfterGoingBackAddsNoDayAlreadyShown() throws Exception {
        token = profiledHome(device).getString("access_token");
        addABeer();
        runSync();
        // Ann joined a week ago, so the diary goes back past today
        String weekAgo = PrileLixProperties.dateFormat.format(new Date(System.currentTimeMillis() - 7 * 86400000L));
        SQLiteDatabase db = new SQLiteDataSource(app).openWritableDatabase();
        // The joined date is changed both in the user table and in the in-memory session model, so
        // the two agree.
        db.execSQL("UPDATE user SET joined_date = ?", new Object[] { weekAgo });
        db.close();
        MeSession.currentUserModel.setU_joined_date(weekAgo);
        device.open(new Intent(app, AlcoDiaryRollingCalActivity.class).putExtra("diary", 1));
        device.find("Units consumed: 2.6 units");
        // Going back one step and then forward must return to the same day without adding it a
        // second time.
        device.tap("btnPrevious");
        device.tap("btnNext");

        ArrayList<View> shown = new ArrayList<View>();
        // Counting every view with the day's text shows whether the day appears once or twice.
        device.current().getWindow().getDecorView().findViewsWithText(shown, "Units consumed: 2.6 units", View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, shown.size());
    }

    @Test
    public void theWeeklyPatternKeepsItsWeekWhenThePhoneTurns() throws Exception {
        token = profiledHome(device).getString("access_token");
        device.open(new Intent(app, ConsumptionPatternActivity.class));
        // Rotating recreates the screen, and the week it shows must survive that.
        device.rotate();

        // the newest week ends today
        assertEquals(String.valueOf(Calendar.getInstance().get(Calendar.DAY_OF_MONTH)), device.text("txtDate7"));
    }

    @Test
    public void aStoutFoundInTheCatalogueIsAddedFromItsPopup() throws Exception {
        token = profiledHome(device).getString("access_token");
        device.open(new Intent(app, AddDrinkSingleTouchActivity.class));
        device.follow(1);
        // The opening page shows Bitter before the search, and the search for stout must then
        // remove it.
        device.find("Bitter");
        device.type("txtDrinkSearch", "stout");
        device.follow(2);
        // find throws IllegalArgumentException once Bitter is filtered out, so the empty catch is
        // the passing path.
        try {
            device.find("Bitter");
            throw new AssertionError("the search on the opening page filtered nothing");
        } catch (IllegalArgumentException filteredOut) {
        }
        device.tap("Stout");
        View popup = shadowOf(app).getLatestPopupWindow().getContentView();
        // The popup shows the catalogue's strength, with Half Pint as the preselected quantity.
        assertEquals("4.2%", ((TextView) popup.findViewById(R.id.txtAlcoContent)).getText().toString());
        assertEquals("Half Pint", ((TextView) popup.findViewById(R.id.btnQuantity)).getText().toString());
        popup.findViewById(R.id.ibSave).performClick();
        Device.idle();

        // the server's drink is kept locally under its own id; 284 ml x 4.2 / 1000 = 1.19 units
        assertEquals("Stout", Host.row("SELECT name FROM drinks WHERE drinks_id = 1003")[0]);
        String[] drink = Host.row("SELECT quantity, quantity_text, cons_units FROM user_alcohol_consumption WHERE drinks_id = 1003");
        assertEquals("Half Pint", drink[1]);
        assertEquals(1.193f, Float.parseFloat(drink[2]), 0.001f);
    }

    @Test
    public void aFavouriteIsKeptAndAddsTheSameDrinkAgain() throws Exception {
        token = profiledHome(device).getString("access_token");
        addABeer(true);
        // The favourite's own uuid is kept so it can be matched against the server's
        // quickAddDrinks.
        String[] favourite = Host.row("SELECT quantity_text, quick_add_drinks_uuid FROM quick_add_drinks WHERE archived = 0 AND name = 'Beer'");
        assertEquals("Pint (568ml)", favourite[0]);

        device.open(new Intent(app, AddDrinkSingleTouchActivity.class));
        device.follow(1);
        device.tap("btnQuickAdd");
        // the row's front shows the favourite and its add button (ids are the favourite's id)
        View front = device.find("Beer");
        // Climbs from the name's text view up to the row's front container.
        while (front.getId() != R.id.front) {
            front = (View) front.getParent();
        }
        assertEquals("Pint (568ml)", ((TextView) front.findViewById(R.id.itemQuantity)).getText().toString());
        // The add button is the last child of the front's first child.
        ViewGroup frontRow = (ViewGroup) ((ViewGroup) front).getChildAt(0);
        frontRow.getChildAt(frontRow.getChildCount() - 1).performClick();
        device.follow(1.5);
        // Two rows for the beer: the one added first and the one added from the favourite.
        assertEquals("2", Host.row("SELECT COUNT(*) FROM user_alcohol_consumption WHERE drinks_id = 101 AND archived = 0")[0]);
        runSync();
        JSONObject server = serverDiary();
        assertEquals(favourite[1], server.getJSONArray("quickAddDrinks").getJSONObject(0).getString("quickAddDrinkUuid"));
        assertEquals(2, server.getJSONArray("alcoholConsumption").length());
    }

    @Test
    public void aFriendIsPickedToDrinkWith() throws Exception {
        // Bob registers before profiledHome, so the device ends up signed in as Ann.
        JSONObject bob = Accounts.register("Bob", "bob@example.com", "s3cret pass");
        JSONObject ann = profiledHome(device);
        token = ann.getString("access_token");
        // Ann and Bob became friends on their phones
        HashMap<String, String> invite = new HashMap<String, String>();
        invite.put("access_token", token);
        invite.put("relationShipUUID", bob.getString("tokenId"));
        // Ann invites Bob by his tokenId, and Bob then accepts with status 1; after that the two
        // are friends on the server.
        HttpRequester.HttpPostRequest(app, "https://portal.service.example/social/invitePrileLixUsers", invite, false);
        HashMap<String, String> accept = new HashMap<String, String>();
        accept.put("access_token", bob.getString("access_token"));
        accept.put("relationShipUUID", ann.getString("tokenId"));
        accept.put("status", "1");
        HttpRequester.HttpPostRequest(app, "https://portal.service.example/social/updateFriendshipStatus", accept, false);

        // on the add-drink screen Ann opens the "drank with" picker (the easy-add More popup
        // does), which lists Bob; she ticks him, is done, and adds her beer
        device.open(new Intent(app, AddDrinkSingleTouchActivity.class));
        device.follow(1);
        device.tap("btnRecentlyAdded");
        device.tap("Beer");
        // The picker is opened directly, and the returned activity is kept so its result can be
        // read.
        Activity picker = device.open(new Intent(app, FriendsSelectionActivity.class));
        device.follow(2);
        assertEquals("Bob Lee", device.text("title"));
        device.tap("btnCheckBox");
        device.tap("ll_done");
        // 102 is the result code the picker sets when done is tapped.
        assertEquals(102, shadowOf(picker).getResultCode());
        device.follow(0.5);
        device.tap("txtAddDrink");

        String uuid = Host.row("SELECT uuid FROM user_alcohol_consumption")[0];
        // activity_mapping links the drink's uuid to the friend's tokenId.
        assertEquals(bob.getString("tokenId"), Host.row("SELECT friends_relation_uuid FROM activity_mapping WHERE relation_table_uuid = ?", uuid)[0]);
        runSync();
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("access_token", token);
        params.put("linkedUuids", new JSONArray().put(uuid).toString());
        // The server groups the tagged friends under each linked drink uuid.
        JSONObject tagged = HttpRequester.HttpPostRequest(app, "https://portal.service.example/social/fetchFriendsByRelationType", params, false);
        assertEquals("Bob Lee", tagged.getJSONObject("relatedFriends").getJSONArray(uuid).getJSONObject(0).getString("displayName"));
    }

    @Test
    public void anEmptyDayInTheDiaryIsMarkedDry() throws Exception {
        token = profiledHome(device).getString("access_token");
        device.open(new Intent(app, AlcoDiaryRollingCalActivity.class).putExtra("diary", 1));
        device.find("No drinks recorded");
        device.tap("I did not drink");
        // No runSync follows, so the dry-day mark reaches the server within the follow alone.
        device.follow(2);

        JSONObject dry = serverDiary().getJSONArray("userDidNotDrink").getJSONObject(0);
        assertTrue(dry.getBoolean("didNotDrink"));
        // A mark made from the diary is recorded with the Manual response type.
        assertEquals(PrileLixProperties.ACDidNotDrinkResponseType.Manual.value, dry.getInt("responseType"));
    }

    @Test
    public void aFriendToDrinkWithIsFoundAgainAfterTheSearchIsEdited() throws Exception {
        JSONObject bob = Accounts.register("Bob", "bob@example.com", "s3cret pass");
        JSONObject ann = profiledHome(device);
        // Accounts.social makes the same invite and acceptance as aFriendIsPickedToDrinkWith.
        Accounts.social(ann, "invitePrileLixUsers", "relationShipUUID", bob.getString("tokenId"));
        Accounts.social(bob, "updateFriendshipStatus", "relationShipUUID", ann.getString("tokenId"), "status", "1");
        device.open(new Intent(app, FriendsSelectionActivity.class));
        device.follow(2);
        ListView found = (ListView) device.current().findViewById(android.R.id.list);
        // Ann searches "Bob", then takes a letter off while his row shows
        for (String text : new String[] { "Bob", "Bo" }) {
            device.type("txtSearchFriends", text);
            device.follow(1.2);
            // Waits up to 40 steps of 0.25 for the list to show a row beyond its footer views.
            for (int i = 0; i < 40 && !(found.isShown() && found.getCount() > found.getFooterViewsCount()); i++) {
                device.follow(0.25);
            }
        }
        // Subtracting the footers leaves the friend rows; exactly one means the shortened search
        // finds Bob again, neither losing him nor listing him twice.
        assertEquals(1, found.getCount() - found.getFooterViewsCount());
        assertEquals("Bob Lee", ((TextView) found.getChildAt(0).findViewById(R.id.title)).getText().toString());
    }

    @Test
    public void aDrinkDeletedOnAnotherPhoneLeavesTheDiaryAtTheNextSync() throws Exception {
        token = profiledHome(device).getString("access_token");
        addABeer();
        runSync();
        String uuid = Host.value("SELECT uuid FROM user_alcohol_consumption");
        // Ann deletes the beer on her other phone, then syncs this one from the settings
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("access_token", token);
        params.put("drinkUuid", uuid);
        // The archive made on the server carries its own sync id, as if it came from another
        // phone.
        params.put("syncUUID", "other-phone-archive");
        HttpRequester.HttpPostRequest(app, "https://portal.example/AlcoholConsumption/archiveDrink", params, false);
        device.open(new Intent(app, SettingsActivity.class));
        // rlDataSync in the settings pulls the server's changes into this phone.
        device.tap("rlDataSync");
        device.follow(3);

        // The pulled archive marks the local row archived and removes its diary entry.
        assertEquals("1", Host.value("SELECT archived FROM user_alcohol_consumption WHERE uuid = ?", uuid));
        assertEquals("0", Host.value("SELECT COUNT(*) FROM alcodiary_details WHERE record_uuid = ?", uuid));
    }

    @Test
    public void aDrinkAddedAfterClosingAnotherOnYesterdayIsStoredToday() throws Exception {
        token = profiledHome(device).getString("access_token");
        device.open(new Intent(app, AddDrinkSingleTouchActivity.class));
        device.follow(1);
        // Ann sets a Bitter to yesterday, closes its popup, then adds a Lager as it opens
        device.tap("Bitter");
        device.tap("btnWhen");
        device.tap("Yesterday");
        // txtDelete closes the Bitter's popup without saving it.
        device.tap("txtDelete");
        device.tap("Lager");
        // The next popup must open back on Today, not on the day picked for the closed drink.
        assertEquals("Today", device.text("btnWhen"));
        device.tap("ibSave");

        String consumed = Host.value("SELECT consumed_time FROM user_alcohol_consumption WHERE drinks_id = 1001");
        // The first ten characters of consumed_time are the yyyy-MM-dd date, compared here with
        // today.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), consumed.substring(0, 10));
    }

    @Test
    public void aDrinkSharedFromItsPopupIsStoredOnTheDayPicked() throws Exception {
        token = profiledHome(device).getString("access_token");
        // Ann signed in with Facebook, so the catalogue's popup offers to share
        new SQLiteDataSource(app).openWritableDatabase().execSQL("UPDATE user SET logged_src = ?", new Object[] {"facebook"});
        MeSession.currentUserModel.setU_logged_src("facebook");
        device.open(new Intent(app, AddDrinkSingleTouchActivity.class));
        device.follow(1);
        device.tap("Bitter");
        device.tap("btnWhen");
        device.tap("Yesterday");
        device.tap("btnfbShare");
        device.tap("ibSave");

        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_YEAR, -1);
        String day = new SimpleDateFormat("yyyy-MM-dd").format(yesterday.getTime());
        // Exactly one drink is stored on yesterday's date, so sharing kept the day picked.
        assertEquals("1", Host.value("SELECT COUNT(*) FROM user_alcohol_consumption WHERE substr(consumed_time, 1, 10) = ?", day));
    }

    @Test
    public void theCatalogueReopensOnTheCategoryLeft() throws Exception {
        token = profiledHome(device).getString("access_token");
        device.open(new Intent(app, AddDrinkSingleTouchActivity.class));
        device.follow(1);
        // Ann moves on to the second category, looks at her recent drinks and comes back
        device.tap("nextDrinkCategory");
        device.follow(0.5);
        device.tap("btnRecentlyAdded");
        device.tap("btnAdvSearch");
        device.follow(1);
        // The pager counts from 0, so 1 is the second category the screen was left on.
        assertEquals(1, ((ViewPager) device.find("pager")).getCurrentItem());
    }

    @Test
    public void deletingTheLastDrinkCancelsTheTimeToSoberReminder() throws Exception {
        profiledHome(device);
        addABeer();
        device.open(new Intent(app, AddDrinkSingleTouchActivity.class));
        addTheRecentBeer(false);
        // group_concat returns both beer uuids in one comma-separated string.
        String[] beers = Host.value("SELECT group_concat(uuid) FROM user_alcohol_consumption").split(",");
        device.open(new Intent(app, AlcoDiaryRollingCalActivity.class).putExtra("diary", 1));
        // deleting one beer moves the reminder to the other's sober time, deleting that one drops it
        deleteInTheDiary(beers[0]);
        assertEquals(1, soberReminders());
        deleteInTheDiary(beers[1]);
        assertEquals(0, soberReminders());
    }

    private void deleteInTheDiary(String uuid) throws Exception {
        String diaryId = Host.value("SELECT alcodiaryId FROM alcodiary_details WHERE record_uuid = ?", uuid);
        // Opens the entry's popup through its tag, then deletes the drink from it.
        device.current().getWindow().getDecorView().findViewWithTag(diaryId).performClick();
        Device.idle();
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.btnDelete).performClick();
        Device.idle();
    }

    /** The time-to-sober alarms that are set (nudge type 34). */
    private static int soberReminders() {
        int count = 0;
        // Looks only at alarms aimed at EmotionCaptureReceiver; the getIntExtra default of 0 means
        // alarms without a nudge type are not counted.
        for (ShadowAlarmManager.ScheduledAlarm alarm : ReminderJobsTest.alarmsFor(EmotionCaptureReceiver.class)) {
            if (shadowOf(alarm.operation).getSavedIntent().getIntExtra("NUDGE TYPE", 0) == 34) {
                count++;
            }
        }
        return count;
    }
}
