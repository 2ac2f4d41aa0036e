/*
 * Tests HttpRequester's blocking and callback request forms against a local server that is started
 * before each test and stopped after it. The tests register accounts, log in, post form, multipart
 * and JSON bodies, then read the results back through later requests, so each one checks a round
 * trip rather than a single reply. The static MeSession.currentUserModel is the state shared with
 * the code under test: one test sets it so that requests carry the user's credentials, and setup
 * and teardown clear it. The last test also covers the failure paths: error statuses, replies that
 * are not JSON, and an unreachable server.
 */
package com.milario.prilelix.utilities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.milario.dryjanuary.R;
import com.milario.prilelix.user.model.UserModel;
import com.milario.prilelix.utilities.functions.MeSession;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import host.Accounts;
import server.StubServer;

/**
 * HttpRequester against the stand-in server (stubs/server), reached at the app's own URLs through
 * the test JVM's hosts file and trust store.
 */
@RunWith(RobolectricTestRunner.class)
public class HttpRequesterTest {

    private Context context;

    @Before
    public void startServer() throws IOException {
        context = RuntimeEnvironment.getApplication();
        // Cleared so that a user left by an earlier test cannot add credentials to requests made
        // here.
        MeSession.currentUserModel = null;
        StubServer.start();
    }

    @After
    public void stopServer() {
        StubServer.stop();
        // Cleared again so that later test classes start with no session user.
        MeSession.currentUserModel = null;
    }

    /** The request LoginActivity.userLogin sends. */
    private JSONObject logIn(String email, String password) throws Exception {
        HashMap<String, String> params = new HashMap<String, String>();
        // The credentials and device travel as JSON text inside ordinary form fields, not as a
        // JSON request body.
        params.put("login_user", new JSONObject().put("email", email).put("password", password).toString());
        params.put("device", new JSONObject().put("platform_name", "android").toString());
        params.put("appID", context.getPackageName());
        params.put("lang", Locale.getDefault().getLanguage());
        params.put("appVersion", context.getString(R.string.app_version));
        params.put("solutionType", context.getString(R.string.kSOLUTION_TYPE_VALUE));
        return HttpRequester.HttpPostRequest(context, "https://portal.service.example/user/loginUser", params, false);
    }

    @Test
    public void registeredUserLogsInAndWrongPasswordFails() throws Exception {
        // The returned record supplies the uuid compared below; the sessionFlag test also takes
        // its access token from it.
        JSONObject registered = Accounts.register("Ann", "ann@mail.example", "s3cret pass");

        JSONObject reply = logIn("ann@mail.example", "s3cret pass");
        assertEquals("success", reply.getString("status"));
        JSONObject user = reply.getJSONObject("user");
        // the keys LoginActivity.saveUserInformation reads
        assertEquals(registered.getString("uuid"), user.getString("uuid"));
        assertEquals("ann@mail.example", user.getString("email"));
        assertEquals("Ann", user.getString("first_name"));
        // Only the first name is passed to register, so this last name and the country code come
        // from the account as registered, not from this call.
        assertEquals("Lee", user.getString("last_name"));
        assertEquals("VendorApp", user.getString("logged_src"));
        assertFalse(user.getString("access_token").isEmpty());
        assertNotNull(user.getString("joined_date"));
        assertNotNull(user.getString("last_logged_time"));
        assertEquals("GB", user.getString("countryCode"));

        // The wrong password is a prefix of the right one, so the test fails if only the start of
        // the password is compared.
        JSONObject refused = logIn("ann@mail.example", "s3cret");
        // The refusal must be neither of the statuses this test treats as accepted, and it must
        // carry a message and no user object.
        assertFalse(refused.getString("status").equalsIgnoreCase("success"));
        assertFalse(refused.getString("status").equalsIgnoreCase("existed"));
        assertFalse(refused.getString("error_msg").isEmpty());
        assertFalse(refused.has("user"));
    }

    @Test
    public void multipartPostSendsFieldsAndFileThatComeBack() throws Exception {
        File photo = File.createTempFile("pledge", ".png");
        // The bytes include CR LF and two dashes, the sequence that opens a multipart boundary
        // line, plus 0 and 0xff, which a text decoding would alter; the byte-for-byte check at the
        // end catches either kind of damage.
        byte[] bytes = new byte[] { (byte) 0x89, 'P', 'N', 'G', 0, 1, 2, (byte) 0xff, '\r', '\n', '-', '-' };
        Files.write(photo.toPath(), bytes);
        Map<String, String> fields = new HashMap<String, String>();
        fields.put("name", "Ann Lee");
        fields.put("email", "ann@mail.example");
        // The accented word checks that non-ASCII text survives the multipart encoding.
        fields.put("pledge", "No wine until February, même le week-end");
        Map<String, File> files = new HashMap<String, File>();
        files.put("photoUrl", photo);

        JSONObject reply = HttpRequester.HttpMultipartRequest(context, "https://api.example/pledge_wall/make_pledge", fields, files, false);
        assertEquals("success", reply.getString("status"));

        // The wall is read from a different host than the one the pledge was posted to;
        // ParameterBuilder returns the map of query parameters, here offset=1.
        JSONObject wall = HttpRequester.HttpGetRequest(context, "https://api.pledgewall.example/pledge_wall/get_pledges",
                HttpRequester.ParameterBuilder.getInstance().addParameter("offset", "1").build(), null, false, true);
        // One post gives a count of one, so the first entry must be the pledge just made.
        assertEquals(1, wall.getInt("count"));
        JSONObject pledge = wall.getJSONArray("pledges").getJSONObject(0);
        assertEquals("Ann Lee", pledge.getString("name"));
        assertEquals("No wine until February, même le week-end", pledge.getString("pledge"));
        // The photo is fetched with a plain URLConnection, bypassing HttpRequester, to compare the
        // stored file with what was sent.
        InputStream in = new URL(pledge.getString("photoUrl")).openConnection().getInputStream();
        assertArrayEquals(bytes, readAll(in));
    }

    @Test
    public void sessionFlagSendsTheUsersCredentialsAndPaymentStaysUnpaid() throws Exception {
        JSONObject registered = Accounts.register("Bob", "bob@mail.example", "pw");
        UserModel user = new UserModel();
        user.setU_uuid(registered.getString("uuid"));
        user.setU_access_token(registered.getString("access_token"));
        // Setting the static session user is what the fourth argument (true) below draws on for
        // the uuid and token.
        MeSession.currentUserModel = user;

        // as the splash and login screens ask
        JSONObject payment = HttpRequester.HttpPostRequest(context, "https://portal.service.example/user/paymentDetails", null, true, false);
        assertEquals("success", payment.getString("status"));
        assertFalse(payment.getBoolean("isPaid"));
        // without the session's credentials the server does not know who asks
        JSONObject anonymous = HttpRequester.HttpPostRequest(context, "https://portal.service.example/user/paymentDetails", null, false, false);
        // Without credentials, the refusal comes back as a JSON object with an error status rather
        // than as an exception.
        assertEquals("error", anonymous.getString("status"));

        StubServer.setPaid("bob@mail.example", true);
        // After the account is marked paid, the same credentialed request reports the new state.
        assertTrue(HttpRequester.HttpPostRequest(context, "https://portal.service.example/user/paymentDetails", null, true, false).getBoolean("isPaid"));
    }

    @Test
    public void failedAndNonJsonRepliesEndAsCallersExpect() throws Exception {
        // an error status with a JSON body is returned for the caller to read: the fundraising
        // service answers a taken page name with "errors" (VMGRegistrationFormAdapter)
        JSONObject form = new JSONObject().put("forename", "Ann").put("surname", "Lee").put("emailAddress", "ann@mail.example")
                .put("personalUrl", "annlee").put("termsAndConditionsAccepted", "Y");
        // ParameterBuilder also builds header maps: these ask for JSON and declare that the body
        // is JSON.
        Map<String, String> jsonHeaders = HttpRequester.ParameterBuilder.getInstance().addParameter("Accept", "application/json")
                .addParameter("Content-Type", "application/json").build();
        // The form goes as the raw JSON body with an empty parameter map; the reply echoes the
        // created fundraiser's name.
        JSONObject created = HttpRequester.HttpPostRequest(context, "https://api.virginmoneygiving.com/fundraisers/v1/newaccount",
                new HashMap<String, String>(), jsonHeaders, form.toString(), false);
        assertEquals("Ann Lee", created.getString("fundraiserName"));
        // The creation just above took this page name, so the lookup answers with "errors";
        // HttpRequester still returns the parsed body instead of throwing.
        JSONObject taken = HttpRequester.HttpGetRequest(context, "https://api.virginmoneygiving.com/fundraisers/v1/urls/annlee.json?api_key=YOUR_API_KEY",
                null, jsonHeaders, false, false);
        assertTrue(taken.getJSONArray("errors").getJSONObject(0).getJSONArray("messageDetails").length() > 0);

        // a reply that is not JSON ends in a JSONException, which callers catch with their other failures
        File file = File.createTempFile("pic", ".jpg");
        Files.write(file.toPath(), new byte[] { 1, 2, 3 });
        Map<String, File> files = new HashMap<String, File>();
        files.put("photoUrl", file);
        HttpRequester.HttpMultipartRequest(context, "https://api.example/pledge_wall/make_pledge",
                HttpRequester.ParameterBuilder.getInstance().addParameter("name", "Ann").addParameter("pledge", "Dry").build(), files, false);
        // The upload's URL is found by search because only the wall knows where the file was
        // stored.
        String photoUrl = HttpRequester.HttpGetRequest(context, "https://api.pledgewall.example/pledge_wall/search_pledges",
                HttpRequester.ParameterBuilder.getInstance().addParameter("name", "ann").build(), null, false, true)
                .getJSONArray("pledges").getJSONObject(0).getString("photoUrl");
        try {
            // The three image bytes are not JSON, so parsing the reply throws JSONException.
            HttpRequester.HttpGetRequest(context, photoUrl, null, false);
            fail("an image read as JSON");
        } catch (JSONException expected) {
        }

        // the callback form answers on the main thread: onError for an error status (an
        // unverifiable purchase, SubscribeFragment.registerPurchase), onSuccess with the reply
        final String[] purchase = new String[2];
        HttpRequester.HttpPostRequest(context, "https://api.vendor.example/in_app_purchase.json", new HashMap<String, String>(), null, false, true,
                new HttpRequester.HttpRequesterCallback() {
                    @Override
                    public void onSuccess(JSONObject result) {
                        purchase[0] = "success";
                    }

                    @Override
                    public void onError(String errorMessage) {
                        purchase[0] = "error";
                        // Records the thread that runs the callback, to check that callbacks are
                        // delivered on the main looper.
                        purchase[1] = Looper.myLooper() == Looper.getMainLooper() ? "main" : "worker";
                    }
                });
        // The slot holds either the reply or the error text, so the cast in the assertion below
        // fails plainly if onError ran.
        final Object[] articles = new Object[1];
        HttpRequester.HttpGetRequest(context, "https://portal.app.example/dryjanuary/articles", new HashMap<String, String>(), null, false, false,
                new HttpRequester.HttpRequesterCallback() {
                    @Override
                    public void onSuccess(JSONObject result) {
                        articles[0] = result;
                    }

                    @Override
                    public void onError(String errorMessage) {
                        articles[0] = errorMessage;
                    }
                });
        // Both requests are in flight at once; each wait idles the main looper, where the
        // callbacks are posted and would otherwise never run under Robolectric.
        awaitCallback(purchase);
        awaitCallback(articles);
        assertEquals("error", purchase[0]);
        assertEquals("main", purchase[1]);
        assertTrue(((JSONObject) articles[0]).getJSONArray("data").length() > 0);

        // no server: the blocking form throws an IOException, the callback form calls onError
        StubServer.stop();
        try {
            // With the server stopped, the blocking form surfaces the failure as an IOException.
            logIn("ann@mail.example", "x");
            fail("no server, no reply");
        } catch (IOException expected) {
        }
        final String[] offline = new String[1];
        HttpRequester.HttpGetRequest(context, "https://rails.backend.example/news_feeds.json", new HashMap<String, String>(), null, false, true,
                new HttpRequester.HttpRequesterCallback() {
                    @Override
                    public void onSuccess(JSONObject result) {
                        offline[0] = "success";
                    }

                    @Override
                    public void onError(String errorMessage) {
                        offline[0] = "error";
                    }
                });
        awaitCallback(offline);
        assertEquals("error", offline[0]);
    }

    /**
     * Polls at most 200 times, 50 ms apart, about 10 s in all, idling the main looper each round.
     * On timeout it returns quietly with the slot still null, so the assertions that follow fail.
     */
    private static void awaitCallback(Object[] outcome) throws InterruptedException {
        for (int i = 0; i < 200 && outcome[0] == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Reads the stream to its end in 4096-byte chunks, then closes it.
     */
    private static byte[] readAll(InputStream in) throws IOException {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toByteArray();
    }
}
