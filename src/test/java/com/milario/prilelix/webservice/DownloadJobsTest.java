package com.milario.prilelix.webservice;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.milario.prilelix.common.PrileLixProperties;
import com.milario.prilelix.utilities.HttpRequester;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.UUID;

import host.Accounts;
import host.Device;
import host.Host;

/** Signing in on a new device brings back what the account synced from another one. */
@RunWith(RobolectricTestRunner.class)
public class DownloadJobsTest {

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

    /** A post from the account's other device. */
    public static JSONObject post(String url, JSONObject account, String... fields) throws Exception {
        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", account.getString("access_token"));
        params.put("uuid", account.getString("uuid"));
        params.put("syncUUID", UUID.randomUUID().toString());
        for (int i = 0; i < fields.length; i += 2) {
            params.put(fields[i], fields[i + 1]);
        }
        return HttpRequester.HttpPostRequest(RuntimeEnvironment.getApplication(), url, params, false);
    }

    /** The account's health profile, as another device synced it. */
    public static void profile(JSONObject account) throws Exception {
        String now = PrileLixProperties.dateFormat.format(new Date());
        post("https://portal.example/user/healthinfo", account, "userHealth", new JSONObject().put("gender", "F")
                .put("dob", "1990-05-01T00:00:00+0000").put("height", 165).put("height_unit_id", 1).put("weight", 60)
                .put("weight_unit_id", 1).put("weeklyGoal", 4).put("created", now).put("updated", now).toString());
    }

    @Test
    public void theDiaryComesBackWithTheProfile() throws Exception {
        JSONObject account = Accounts.register("Ann", "ann@example.com", "s3cret pass");
        profile(account);
        String now = PrileLixProperties.dateFormat.format(new Date());
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DATE, -1);
        String dayUuid = UUID.randomUUID().toString();
        post("https://portal.example/user/userDidNotDrinkUpdate", account, "userDidNotDrinkUpdate", new JSONObject()
                .put("didNotDrink", 1).put("responseType", 1).put("relationshipUUID", "").put("uuid", dayUuid)
                .put("createdDate", now).put("updatedDate", now).put("archived", 0)
                .put("forDate", PrileLixProperties.dateCurFormat.format(yesterday.getTime()))
                .put("dndTime", PrileLixProperties.timeCurFormat.format(yesterday.getTime())).toString());
        // two drinks the app bundles (easy-add beer, regular wine), as its sync sends them (the
        // columns it holds empty left out)
        String[] drinks = { UUID.randomUUID().toString(), UUID.randomUUID().toString() };
        for (int i = 0; i < 2; i++) {
            post("https://portal.example/user/alcoholconsumed", account, "alcoholConsumption", new JSONObject().put("uuid", drinks[i])
                    .put("drinks_id", i == 0 ? 101 : 19).put("quantity", 568).put("quantity_unit_id", 3).put("consumed_time", now)
                    .put("bac_value", 0).put("cons_units", 2.5).put("custom_drink_flag", 0).put("quantityText", "Pint (568ml)")
                    .put("archived", 0).put("occasionId", 0).toString());
        }

        Accounts.signIn(device, "ann@example.com", "s3cret pass");

        assertEquals("101", Host.value("SELECT drinks_id FROM user_alcohol_consumption WHERE uuid = ?", drinks[0]));
        assertEquals("19", Host.value("SELECT drinks_id FROM user_alcohol_consumption WHERE uuid = ?", drinks[1]));

        assertEquals("1", Host.value("SELECT did_drink FROM drink_free_days WHERE uuid = '" + dayUuid + "'"));
        assertEquals(PrileLixProperties.dateCurFormat.format(yesterday.getTime()),
                Host.value("SELECT DATE(SUBSTR(date,0,20)) FROM drink_free_days WHERE uuid = '" + dayUuid + "'"));
    }

    @Test
    public void theNudgesShownComeBackWithoutAProfile() throws Exception {
        JSONObject account = Accounts.register("Ann", "ann@example.com", "s3cret pass");
        Calendar lastWeek = Calendar.getInstance();
        lastWeek.add(Calendar.DATE, -7);
        String when = PrileLixProperties.dateFormat.format(lastWeek.getTime());
        String nudgeUuid = UUID.randomUUID().toString();
        post("https://portal.example/BI/saveBINudgeDetails", account, "nudgeUuid", nudgeUuid, "message", "Feeling good today?",
                "type", "12", "optionSelected", "2", "dateTime", when, "fromPeriod", when, "toPeriod", when, "relationshipUUID", "");

        Accounts.signIn(device, "ann@example.com", "s3cret pass");

        assertEquals("Feeling good today?", Host.value("SELECT actual_message_prompted FROM bi_user_response_history WHERE uuid = '" + nudgeUuid + "'"));
    }
}
