/*
 * Checks account features of a signed-in user on a simulated device: the premium article and
 * upgrade page, terms and privacy pages, sharing, linking a fundraising page, the clinical
 * onboarding and its branches, and the triggers and reasons screens. Each test runs between
 * Host.prepare and Host.release. Most tests sign in with Accounts.signedIn;
 * paidAccountReadsThePremiumArticle instead registers an account, marks it paid on StubServer and
 * signs in with it. Outcomes are read from started intents, web view shadows, toasts, fragments
 * and default shared preferences.
 */
package com.milario.prilelix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.webkit.WebView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.milario.dryjanuary.R;
import com.milario.prilelix.utilities.HttpRequester;
import com.milario.prilelix.utilities.functions.MeSession;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import host.Accounts;
import host.Device;
import host.Host;
import server.StubServer;

/**
 * Account jobs of a signed-in user: premium (stays unpaid: no store sells here), terms, sharing,
 * the fundraising sign-in from the side menu and the clinical onboarding.
 */
@RunWith(RobolectricTestRunner.class)
public class SignedInAccountJobsTest {

    private final Device device = new Device(null);
    /**
     * Started activity intents, permissions and default shared preferences are all read through
     * this application.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void prepare() throws Exception {
        Host.prepare();
    }

    @After
    public void release() {
        Host.release();
    }

    /**
     * Taps a row of a list by its text once it shows (the home screen loads its articles in the
     * background), as a finger would: the row takes the tap.
     */
    private void tapRow(String text) throws Exception {
        // The list is polled at most 50 times with a follow of 0.2 between tries, so the wait is
        // bounded; if the text never shows, the find after the loop throws and the test fails
        // there.
        for (int i = 0; i < 50; i++) {
            try {
                device.find(text);
                break;
            } catch (IllegalArgumentException notYet) {
                device.follow(0.2);
            }
        }
        View view = device.find(text);
        // The text view itself may have no click listener, so the code walks up to the nearest
        // ancestor that has one and performClick fires that row's handler as a tap would.
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
        // Device.idle comes after the click so the caller checks the state the click leaves.
        Device.idle();
    }

    private boolean isPaid() {
        // A flag that was never written reads as false, so an account never marked paid counts as
        // unpaid.
        return PreferenceManager.getDefaultSharedPreferences(app).getBoolean("isPaid", false);
    }

    @Test
    public void premiumArticleOffersTheUpgradePageAndStaysUnpaid() throws Exception {
        Accounts.signedIn(device);
        tapRow("Counting the savings");
        device.tap("btn_subscribe");

        // Subscribing starts an activity rather than a purchase, and the next started intent
        // carries the upgrade page address with the user's uuid appended as its query value.
        Intent page = shadowOf(app).getNextStartedActivity();
        assertEquals("https://portal.vendor.example/dryjanuary/mobilePayment?uuid=" + MeSession.currentUserModel.getU_uuid(),
                page.getDataString());
        // No purchase is made, so the local paid flag must still be false.
        assertFalse(isPaid());
    }

    @Test
    public void paidAccountReadsThePremiumArticle() throws Exception {
        Accounts.register("Ann", "ann@example.com", "s3cret pass");
        // The account is marked paid on the stub server before sign-in, and the test expects the
        // local flag to be true and home to hold a fragment tagged FEED_FRAGMENT.
        StubServer.setPaid("ann@example.com", true);
        Accounts.signIn(device, "ann@example.com", "s3cret pass");
        tapRow("Counting the savings");

        assertTrue(isPaid());
        assertNotNull(((ACHomeActivity) device.current()).getSupportFragmentManager().findFragmentByTag("FEED_FRAGMENT"));
    }

    @Test
    public void goPremiumFromTheMenuCannotBuyWithoutAStore() throws Exception {
        Accounts.signedIn(device);
        device.tap("ib_menu");
        device.tap("llGoPremium");
        device.await(GoPremiumActivity.class, 3);

        // Without a store the subscribe button stays disabled, and the paid flag stays false.
        assertFalse(device.find("btn_subscribe").isEnabled());
        assertFalse(isPaid());
    }

    @Test
    public void termsFromTheMenuShowTermsThenPrivacy() throws Exception {
        Accounts.signedIn(device);
        device.tap("ib_menu");
        device.tap("menu_terms");
        device.await(TermsAndConditionsActivity.class, 3);

        WebView page = (WebView) device.find("wv_tc");
        // The shadow reports the last URL the web view loaded, and the privacy button loads its
        // page into that same web view.
        assertEquals("https://portal.vendor.example/dryjanuary/terms-conditions/", shadowOf(page).getLastLoadedUrl());
        device.tap("btn_pp");
        assertEquals("https://portal.vendor.example/dryjanuary/privacy-policy/", shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void shareFromTheMenuOffersTheAppsShareText() throws Exception {
        Accounts.signedIn(device);
        device.tap("ib_menu");
        device.tap("llAppShare");

        // Sharing goes through a chooser, and the real share intent sits in its EXTRA_INTENT extra
        // with text that must match the build's share string resource.
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(app.getString(R.string.SHARE_CONTENT_TEXT_DRY_JANUARY), share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void aFundraiserWithADryDaysPageSignsInAndIsLinked() throws Exception {
        // a fundraiser account and its event page, made as the app's fundraiser registration makes them
        Map<String, String> json = HttpRequester.ParameterBuilder.getInstance().addParameter("Accept", "application/json")
                .addParameter("Content-Type", "application/json").build();
        // The response of the account request supplies accessToken and resourceId; the page
        // request uses both, and the success address below uses resourceId again.
        JSONObject account = HttpRequester.HttpPostRequest(app, "https://api.virginmoneygiving.com/fundraisers/v1/newaccount",
                new HashMap<String, String>(), json, new JSONObject().put("forename", "Ann").put("surname", "Lee")
                        .put("emailAddress", "ann@example.com").put("personalUrl", "annlee").put("termsAndConditionsAccepted", "Y").toString(), false);
        // The bearer headers are a copy of the JSON headers with Authorization added, so json
        // itself is left as it was.
        Map<String, String> bearer = new HashMap<String, String>(json);
        bearer.put("Authorization", "Bearer " + account.getString("accessToken"));
        HttpRequester.HttpPostRequest(app, "https://api.virginmoneygiving.com/fundraisers/v1/account/secure/" + account.getString("resourceId") + "/newpage",
                new HashMap<String, String>(), bearer, new JSONObject().put("eventResourceId", "a283ac5b-3375-4589-999b-2e277d6d260a")
                        .put("pageTitle", "Ann Lee fundraising page").toString(), false);

        Accounts.signedIn(device);
        device.tap("ib_menu");
        device.tap("fl_virginMoneyGiving");
        device.await(VMGSignInActivity.class, 3);
        device.tap("btn_signin");
        // The screen turns before the redirect arrives, so the success address is handled by the
        // web view found after the rotation.
        device.rotate();
        // the service's sign-in page sends the browser on to the app's success address
        WebView page = (WebView) device.find("wv_webView");
        // The redirect is fed straight to the web view's client, carrying a code and the resource
        // id of the account made above.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "https://portal.fundraising.example/success?authorisationCodeValue=c0de"
                + "&FundraiserResourceId=" + account.getString("resourceId"));

        assertEquals("Your VirginMoneyGiving page has been successfully linked.", ShadowToast.getTextOfLatestToast());
        // The stored login info must hold the personalUrl given when the account was made; the
        // "{}" default makes a missing entry fail on getString.
        assertEquals("annlee", new JSONObject(PreferenceManager.getDefaultSharedPreferences(app).getString("VirginMobileLoginInfo", "{}"))
                .getString("personalUrl"));
    }

    @Test
    public void theClinicalBaselineIsWalkedToItsEndAndTheAbstainGoalSet() throws Exception {
        Accounts.signedIn(device);
        // the clinical build's log-in opens it for a user who has not done it
        device.open(new Intent(app, BaselineAssessmentActivity.class));
        device.tap("ll_continue");
        device.tap("Beer");
        device.tap("tv_next");
        // The drink chosen on the first step shows as the current option on the next step.
        assertEquals("Beer", device.text("tv_option"));
        // an amount, then a unit whose amounts don't go that high
        device.tap("spinner_consumption");
        device.tap("10");
        device.tap("spinner_units");
        device.tap("Bottle(s)");
        device.tap("tv_next");
        device.tap("Yes");
        device.tap("tv_next");
        device.tap("ll_drinksHolder");
        device.follow(1); // the dialog's spinners fill one another's choices as each is laid out
        device.tap("tv_done");
        // the day's drink list, under the dialog just closed
        device.tap("btn_done");
        device.tap("tv_next");
        device.tap("Mostly in shops or supermarkets");
        device.tap("tv_next");
        // After the last question the goal selection screen must open within 5.
        device.await(ClinicalGoalSelection.class, 5);
        device.tap("btn_abstain");
        device.tap("btn_yes");
        device.tap("btn_continue");

        device.await(ReasonsSoberActivity.class, 5);
        // postRegistrationLevel must read 2 once the walk reaches the reasons screen, while the
        // default of 0 means it was never set.
        assertEquals(2, PreferenceManager.getDefaultSharedPreferences(app).getInt("postRegistrationLevel", 0));
    }

    @Test
    public void familyPhotosStayChosenWhenTheGalleryIsOpenedAgainAndLeft() throws Exception {
        Accounts.signedIn(device);
        // The storage permissions are granted before the reasons screen opens.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ReasonsSoberActivity reasons = (ReasonsSoberActivity) device.open(new Intent(app, ReasonsSoberActivity.class));
        device.tap("btn_choose");
        // The gallery intent is taken from the activity's started-for-result record and answered
        // with a single path under the all_path extra.
        Intent gallery = shadowOf(reasons).getNextStartedActivityForResult().intent;
        shadowOf(reasons).receiveResult(gallery, Activity.RESULT_OK, new Intent().putExtra("all_path", new String[] { "/sdcard/DCIM/family.jpg" }));
        // the gallery is opened again and left without a pick
        device.tap("btn_choose");
        // The second gallery trip returns RESULT_CANCELED with null data, and the path picked
        // first must survive it.
        shadowOf(reasons).receiveResult(shadowOf(reasons).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        Device.idle();
        View health = device.find("To improve my health");
        // The code climbs from the text to the ancestor row that holds the trigger's checkbox, so
        // the tap lands on that row's own checkbox.
        while (health.findViewById(R.id.cb_triggerSelected) == null) {
            health = (View) health.getParent();
        }
        device.tap(health.findViewById(R.id.cb_triggerSelected));
        device.tap("tv_next");
        device.follow(1);

        // No toast may ask for a photo, and the stored photo set must hold exactly the first pick.
        assertFalse(ShadowToast.showedToast("Please select at least 1 family photo."));
        assertEquals(Collections.singleton("/sdcard/DCIM/family.jpg"),
                PreferenceManager.getDefaultSharedPreferences(app).getStringSet("cravingSolutionPhotos", null));
    }

    @Test
    public void turningThePhoneWhileWritingOwnTriggerDoesNotCrash() throws Exception {
        Accounts.signedIn(device);
        device.open(new Intent(app, ACTriggersActivity.class).putExtra("editMode", true));
        device.tap("Add your own");
        device.find("et_customQuestion");
        // the phone turns: the system keeps the screen's state and builds it again from that
        Bundle state = new Bundle();
        // Saving state through the instrumentation and building a new activity from the same
        // intent with that Bundle mirrors how the system rebuilds a turned screen.
        InstrumentationRegistry.getInstrumentation().callActivityOnSaveInstanceState(device.current(), state);
        ACTriggersActivity turned = Robolectric.buildActivity(ACTriggersActivity.class, device.current().getIntent()).setup(state).get();
        Device.idle();
        // The rebuilt screen must not bring back the TRIGGERS_OTHERS fragment.
        assertNull(turned.getSupportFragmentManager().findFragmentByTag("TRIGGERS_OTHERS"));
    }

    @Test
    public void aBaselineBranchLeftByBackAddsNoCalories() throws Exception {
        Accounts.signedIn(device);
        device.open(new Intent(app, BaselineAssessmentActivity.class));
        device.tap("ll_continue");
        device.tap("Beer");
        device.tap("tv_next");
        device.tap("spinner_consumption");
        device.tap("10");
        // Unlike the full walk, no unit is chosen on this branch.
        device.tap("tv_next");
        device.tap("Yes");
        device.tap("tv_next");
        device.tap("ll_drinksHolder");
        device.follow(1);
        device.tap("tv_done");
        // The diary days of this branch are filled in before backing out of them.
        device.tap("btn_done");
        // back to the seven-days question, whose other answer skips the diary days
        device.back();
        device.tap("No");
        device.tap("tv_next");
        device.tap("Mostly in shops or supermarkets");
        device.tap("tv_next");
        device.await(ClinicalGoalSelection.class, 5);

        // The calories must stay 0 once the branch is abandoned, and the -1 default makes a value
        // that was never written fail differently from 0.
        assertEquals(0f, PreferenceManager.getDefaultSharedPreferences(app).getFloat("BaselineCalories", -1), 0);
    }

    @Test
    public void fundraiseFromTheMenuOpensFundraiserSignIn() throws Exception {
        Accounts.signedIn(device);
        device.tap("ib_menu");
        device.tap("fl_virginMoneyGiving");
        device.await(VMGSignInActivity.class, 3);

        // Skipping the fundraiser sign-in must lead back to home within 5.
        device.tap("tv_skip");
        device.await(ACHomeActivity.class, 5);
    }
}
