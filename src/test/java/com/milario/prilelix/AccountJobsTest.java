/*
 * Drives the app end to end under Robolectric against a stub server. Each test starts from
 * Host.prepare, moves through screens with the shared Device by tapping, typing and waiting for
 * activities, then checks the screen it reached and, through serverUser, what the server stored.
 * Host.release runs after every test, so no account or session carries over from one test to the
 * next. The opened list records the class of each activity Device reports, which lets a test check
 * which screens a route passed through.
 */
package com.milario.prilelix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.TextView;

import com.milario.dryjanuary.R;
import com.milario.prilelix.utilities.HttpRequester;
import com.milario.prilelix.utilities.functions.MeSession;
import com.prilelix.alcochangeqs.PrileLixSpalshScreenActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import host.Accounts;
import host.Device;
import host.Host;
import server.StubServer;

/**
 * Start and account: the splash's routes, registration, and choosing a country and area. (Email
 * log-in itself is StartTest's. This is the DryJanuary build: the clinical onboarding screens are
 * not reached.)
 */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    /**
     * Filled by the Device callback below; a test that needs only the screens of one step clears
     * it first.
     */
    private final List<Class<?>> opened = new ArrayList<>();
    private final Device device = new Device(activity -> opened.add(activity.getClass()));
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void prepare() throws Exception {
        Host.prepare();
    }

    @After
    public void release() {
        Host.release();
    }

    /** The user as the server returns it on log-in. */
    private static JSONObject serverUser(String email, String password) throws Exception {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("login_user", new JSONObject().put("email", email).put("password", password).toString());
        // Reads the account back by logging in directly over HTTP, so assertions check what the
        // server actually saved rather than what the app shows. A failed log-in stops the test at
        // the status assertion.
        JSONObject reply = HttpRequester.HttpPostRequest(RuntimeEnvironment.getApplication(),
                "https://portal.service.example/user/loginUser", params, false);
        assertEquals("success", reply.getString("status"));
        return reply.getJSONObject("user");
    }

    private String dialogMessage() {
        // Text of the platform message view of the dialog now shown; it throws a
        // NullPointerException when no dialog is up.
        return ((TextView) device.dialog().findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void signedInUserReopensTheAppStraightToHome() throws Exception {
        Accounts.signedIn(device);
        // Cleared after setup so the check below sees only the screens the relaunch opens, not
        // those from the first sign-in.
        opened.clear();

        device.launch();
        device.await(ACHomeActivity.class, 10);

        // The relaunch must skip the log-in screen entirely; the greeting shows that home loaded
        // the stored user's first name.
        assertFalse(opened.contains(LoginActivity.class));
        assertEquals("Ann!", device.text("name_tv"));
    }

    @Test
    public void aUserWithoutAPasswordSetsOneAtHomeAndLogsInWithIt() throws Exception {
        Accounts.signedIn(device);
        // the account has no password on the server any more (as one made with Facebook)
        StubServer.setPassword("ann@example.com", null);

        device.launch();
        device.await(ACHomeActivity.class, 10);
        device.follow(2);
        // With no password on the server, home offers the reset dialog with the account's email
        // already filled in.
        assertTrue(device.dialog() instanceof ResetPasswordDialogue);
        assertEquals("ann@example.com", device.text("txtEmail"));
        device.type("txtPassword", "new pass 1");
        device.type("txtCnfPassword", "new pass 1");
        device.tap("btnPasswordReset");
        device.follow(1);
        // The dialog must close once a matching pair of passwords is submitted.
        assertFalse(device.dialog() instanceof ResetPasswordDialogue);

        // Logs out through the menu and back in with the new password, which shows the server now
        // accepts it.
        device.tap("ib_menu");
        device.tap("llLogout");
        device.tap("Yes");
        device.await(LoginActivity.class, 5);
        device.type("txtEmail", "ann@example.com");
        device.type("txtPassword", "new pass 1");
        device.tap("btnLogin");
        device.await(ACHomeActivity.class, 15);
    }

    @Test
    public void outdatedVersionIsToldToUpdateAndGoesNoFurther() throws Exception {
        // Lowering the installed version name to 3.9 makes the splash stop at the forced-update
        // dialog instead of routing on.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "3.9";

        device.launch();
        device.follow(4);

        assertTrue(device.current() instanceof PrileLixSpalshScreenActivity);
        assertTrue(device.dialog() instanceof ForceUpdateDialogue);
        device.tap("btnUpdate");
        Intent store = shadowOf(app).getNextStartedActivity();
        // The update button opens this package's store page through a market: URI.
        assertEquals("market://details?id=" + app.getPackageName(), store.getDataString());
    }

    @Test
    public void userWithoutCountryPicksCountryAndAreaBeforeHome() throws Exception {
        logInWithoutACountry();

        // the splash sends her back here while she has no country
        device.launch();
        device.await(UserCountryActivity.class, 8);
        device.follow(1);
        pickManchesterInTheUnitedKingdom();
        device.tap("btnRegister");
        device.await(ACHomeActivity.class, 10);

        JSONObject user = serverUser("cat@example.com", "s3cret pass");
        // Manchester in the United Kingdom is saved as country GB and area id 2, both on the
        // server and in the in-memory session.
        assertEquals("GB", user.getString("countryCode"));
        assertEquals(2, user.getInt("citiesId"));
        assertEquals("GB", MeSession.currentUserModel.getCountry_code());
    }

    @Test
    public void anAreaPickedForAnotherCountryIsNotSavedWithTheNewOne() throws Exception {
        logInWithoutACountry();
        device.follow(1);
        pickManchesterInTheUnitedKingdom();
        // then Ireland, with an area typed but not picked from its list
        device.tap("btnCountry");
        device.tap("Ireland");
        device.follow(1);
        device.type("btnArea", "Cork");
        device.tap("btnRegister");
        device.follow(3);

        // A registration whose area was only typed is refused. The screen stays put and the server
        // still has no country; optString gives an empty string when the key is absent.
        assertTrue(device.current() instanceof UserCountryActivity);
        assertEquals("", serverUser("cat@example.com", "s3cret pass").optString("countryCode"));

        // she takes the area as Others and registers again
        device.tap("OK");
        device.tap("btnRegister");
        device.await(ACHomeActivity.class, 10);
        // Only the second attempt stores the country, so the earlier refusal left the server's
        // country empty.
        assertEquals("IE", serverUser("cat@example.com", "s3cret pass").getString("countryCode"));
    }

    /** A registered user without a country logs in and is sent to pick one. */
    private void logInWithoutACountry() throws Exception {
        // Creates the account directly on the server, then logs in through the app, so the country
        // screen is reached through the normal log-in route.
        Accounts.register("Cat", "cat@example.com", "s3cret pass", "");
        device.launch();
        device.await(LoginActivity.class, 8);
        device.type("txtEmail", "cat@example.com");
        device.type("txtPassword", "s3cret pass");
        device.tap("btnLogin");
        device.await(UserCountryActivity.class, 15);
    }

    /** On the country screen: the United Kingdom, then Manchester found by typing "man". */
    private void pickManchesterInTheUnitedKingdom() throws Exception {
        device.tap("btnCountry");
        device.tap("United Kingdom");
        device.follow(1);
        // Typing narrows the area list, and the next tap picks the Manchester row from the
        // narrowed results.
        device.type("btnArea", "man");
        device.tap("Manchester");
    }

    private void openRegistration() throws Exception {
        device.launch();
        device.await(LoginActivity.class, 8);
        // The sign-up link on the log-in screen leads to registration.
        device.tap("ttv_signup");
        device.await(RegistrationActivity.class, 3);
        device.follow(1);
    }

    @Test
    public void registrationListsTheMissingFields() throws Exception {
        openRegistration();
        device.type("txtFirstName", "Bob");
        device.tap("btnRegister");

        String message = dialogMessage();
        // Only the first name is typed. The message must therefore begin with the last-name and
        // email errors, in that order and joined by " , ", and end with the shared validation
        // text.
        String expected = app.getString(R.string.LAST_NAME) + " , " + app.getString(R.string.EMAIL_VALIDATION);
        assertTrue(message, message.startsWith(expected));
        assertTrue(message, message.endsWith(app.getString(R.string.REGISTRATION_VALIDATIONS)));
        assertTrue(device.current() instanceof RegistrationActivity);
    }

    /**
     * Fills every required field with a valid value: Ireland and Cork are picked from their lists,
     * and accepting the terms dialog must tick the terms box before registering.
     */
    private void fillRegistration(String email) throws Exception {
        openRegistration();
        device.type("txtFirstName", "Bob");
        device.type("txtLastName", "Marsh");
        device.type("txtEmail", email);
        device.type("txtPassword", "Passw0rd1");
        device.type("txtConfirmPassword", "Passw0rd1");
        device.tap("btnCountry");
        device.tap("Ireland");
        device.follow(1);
        device.tap("btnArea");
        device.tap("Cork");
        device.tap("btnTerms");
        device.tap(app.getString(R.string.ACCEPT_TEXT));
        assertTrue(((CheckBox) device.find("cbTerms")).isChecked());
    }

    @Test
    public void newUserRegistersAndReachesHome() throws Exception {
        fillRegistration("bob@example.com");
        device.tap("btnRegister");
        device.await(ACHomeActivity.class, 15);

        // Cork in Ireland comes back from the server as country IE and area id 6.
        assertEquals("Bob!", device.text("name_tv"));
        JSONObject user = serverUser("bob@example.com", "Passw0rd1");
        assertEquals("IE", user.getString("countryCode"));
        assertEquals(6, user.getInt("citiesId"));
    }

    @Test
    public void registeringATakenEmailShowsTheServersAnswer() throws Exception {
        // The email is registered on the server beforehand with a different password, so the app's
        // registration must be refused.
        Accounts.register("Bob", "bob@example.com", "other pass");
        fillRegistration("bob@example.com");
        device.tap("btnRegister");
        device.follow(3);

        assertTrue(device.current() instanceof RegistrationActivity);
        // The dialog shows the server's own wording, checked here by substring.
        assertTrue(dialogMessage().contains("already exists"));
    }

    @Test
    public void fundraisingBoxLeadsToFundraiserSignIn() throws Exception {
        fillRegistration("bob@example.com");
        // Ticking the fundraising box sends a successful registration to the fundraiser sign-in
        // screen instead of home.
        device.tap("cb_createFundraisingPage");
        device.tap("btnRegister");
        device.await(VMGSignInActivity.class, 15);

        device.tap("btn_signin");
        String signIn = shadowOf((WebView) device.find("wv_webView")).getLastLoadedUrl();
        // The sign-in page loaded in the WebView is the fundraising site's, and the registered
        // email is passed as a query parameter.
        assertTrue(signIn, signIn.startsWith("https://connect.virginmoneygiving.com/"));
        assertTrue(signIn, signIn.contains("emailAddress=bob@example.com"));
    }

    @Test
    public void aResultForAnotherRequestLeavesTheLoginScreenAsItWas() throws Exception {
        device.launch();
        LoginActivity login = device.await(LoginActivity.class, 5);
        // one that is not Google's sign-in, before any Facebook sign-in, as Play services' fix of itself
        login.onActivityResult(1, Activity.RESULT_CANCELED, null);

        assertTrue(device.current() instanceof LoginActivity);
    }

    @Test
    public void permissionsGrantedOnTheFirstStartAreNotAskedForAgain() throws Exception {
        device.launch();
        device.await(LoginActivity.class, 5);
        // the phone's prompt grants each permission asked for, except the overlay, which no prompt grants
        for (String permission : shadowOf(device.current()).getLastRequestedPermission().requestedPermissions) {
            if (!permission.equals(Manifest.permission.SYSTEM_ALERT_WINDOW)) {
                shadowOf(app).grantPermissions(permission);
            }
        }
        device.launch();
        // A null last request shows the relaunched screen asked for nothing, even though the
        // overlay permission is still not granted.
        assertNull(shadowOf(device.await(LoginActivity.class, 5)).getLastRequestedPermission());
    }
}
