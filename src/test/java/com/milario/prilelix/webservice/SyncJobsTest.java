package com.milario.prilelix.webservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;

import com.milario.prilelix.models.DrinkFreeDay;
import com.milario.prilelix.personalpreferences.bl.PreferredDrinkingLocationBL;
import com.milario.prilelix.personalpreferences.model.PreferredDrinkingLocationModel;
import com.milario.prilelix.utilities.HttpRequester;
import com.milario.prilelix.utilities.functions.MeSession;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.UUID;

import host.Accounts;
import host.Device;
import host.Host;
import server.StubServer;

/**
 * The sync queue: what the app stores is queued in platform_sync and PlatformSyncService posts it
 * to the server, dropping a row once the server has it, keeping it while offline or unanswered.
 */
@RunWith(RobolectricTestRunner.class)
public class SyncJobsTest {

    private final Device device = new Device(null);
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void prepare() throws Exception {
        Host.prepare();
        Accounts.signedIn(device);
        runSync(app);
    }

    @After
    public void release() {
        Host.release();
    }

    /** Runs each PlatformSyncService start the app asked for, as the system would. */
    public static void runSync(Application app) {
        Intent next;
        while ((next = shadowOf(app).getNextStartedService()) != null) {
            if (next.getComponent() != null && next.getComponent().getClassName().equals(PlatformSyncService.class.getName())) {
                Robolectric.buildIntentService(PlatformSyncService.class, next).create().handleIntent();
            }
        }
    }

    /** Rows waiting in the sync queue. */
    public static int queued(Context context) throws Exception {
        return Integer.parseInt(Host.value("SELECT COUNT(*) FROM platform_sync"));
    }

    /** What the server holds for the signed-in user, through its history download. */
    public static JSONObject diary() throws Exception {
        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", MeSession.currentUserModel.getU_access_token());
        return HttpRequester.HttpPostRequest(RuntimeEnvironment.getApplication(),
                "https://portal.service.example/DataSync/serviceSyncAlcoDiary", params, false);
    }

    /** Yesterday's answer, stored as the home screen stores it. */
    private void answerYesterday(int didDrink) {
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DATE, -1);
        DrinkFreeDay day = new DrinkFreeDay();
        day.setDate(yesterday.getTime());
        day = day.getModel(app);
        day.setResponse_type(1);
        day.setRelationship_uuid("");
        day.setDid_drink(didDrink);
        day.persist(app, true);
    }

    private void network(boolean connected) {
        ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(connected ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Device.idle();
    }

    @Test
    public void answersGivenOfflineWaitAndGoOutWhenTheNetworkComesBack() throws Exception {
        network(false);
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("isNetwork", true));
        answerYesterday(1);
        runSync(app);
        assertEquals(1, queued(app));
        assertEquals(0, diary().getJSONArray("userDidNotDrink").length());

        network(true);
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("isNetwork", false));
        runSync(app);
        assertEquals(0, queued(app));
        assertEquals(1, diary().getJSONArray("userDidNotDrink").length());
    }

    @Test
    public void aRowStaysQueuedWhileTheServerCannotBeReached() throws Exception {
        StubServer.stop();
        answerYesterday(1);
        runSync(app);
        assertEquals(1, queued(app));
    }

    /** A favourite bar to be nudged at, saved through the app's own data layer. */
    public static PreferredDrinkingLocationModel favouriteBar(Application app) {
        PreferredDrinkingLocationModel bar = new PreferredDrinkingLocationModel();
        bar.setName("The Crown");
        bar.setLatitude(51.5007);
        bar.setLongitude(-0.1246);
        bar.setUuid(UUID.randomUUID().toString());
        bar.setCreated_date(new Date());
        bar.setIs_preferred(1);
        bar.setIs_for_nudge(1);
        new PreferredDrinkingLocationBL(app).insertLocationIsPreferred(bar);
        return bar;
    }

    @Test
    public void aFavouritePlaceRemovedOnThePhoneIsGoneFromTheServer() throws Exception {
        PreferredDrinkingLocationModel bar = favouriteBar(app);
        PreferredDrinkingLocationBL places = new PreferredDrinkingLocationBL(app);
        runSync(app);
        assertEquals(1, diary().getJSONArray("userDrinkLocPreference").length());

        places.deleteLocation(places.getRowIDByUuid(bar.getUuid()));
        runSync(app);
        assertEquals(0, queued(app));
        assertEquals(0, diary().getJSONArray("userDrinkLocPreference").length());
    }

    @Test
    public void aChangedAnswerForTheSameDayReachesTheServer() throws Exception {
        answerYesterday(0);
        runSync(app);
        answerYesterday(1);
        runSync(app);

        assertEquals(0, queued(app));
        JSONArray days = diary().getJSONArray("userDidNotDrink");
        assertEquals(1, days.length());
        assertTrue(days.getJSONObject(0).getBoolean("didNotDrink"));
    }
}
