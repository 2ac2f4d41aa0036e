/*
 * Runs the launch screen. onCreate prepares shared settings, the local database, currency rows, an
 * HTTP cache and the display locale. onResume calls MeSession.checkNGetCurrentUser and then asks a
 * server whether this app version may run. A reply whose status is "error" shows a non-cancelable
 * ForceUpdateDialogue; any other outcome starts a two-second timer thread that picks the next
 * screen, syncing the paid flag on the way. The screen is chosen from the deep-link token, the
 * session user, its country code and, for clinical builds, a stored registration step. The in-app
 * update flow is reached only from onActivityResult, which repeats the check whenever an immediate
 * update does not return OK.
 */
package com.prilelix.alcochangeqs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.http.HttpResponseCache;
import android.os.Bundle;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Menu;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.milario.prilelix.ACHomeActivity;
import com.milario.prilelix.ACTriggersActivity;
import com.milario.prilelix.BaselineAssessmentActivity;
import com.milario.prilelix.ClinicalGoalSelection;
import com.milario.prilelix.ForceUpdateDialogue;
import com.milario.prilelix.LoginActivity;
import com.milario.prilelix.ReasonsSoberActivity;
import com.milario.prilelix.SubscribeFragment;
import com.milario.prilelix.UserCountryActivity;
import com.milario.prilelix.common.PrileLixProperties;
import com.milario.prilelix.common.FireBaseLogEvents;
import com.milario.prilelix.common.services.LocationService;
import com.milario.prilelix.database.SQLiteDataSource;
import com.milario.prilelix.database.SQLiteHelper;
import com.milario.prilelix.models.CurrencyModel;
import com.milario.prilelix.social.SocialMainActivity;
import com.milario.prilelix.utilities.GoogleAnalyticsTracking;
import com.milario.prilelix.utilities.HttpRequester;
import com.milario.prilelix.utilities.SolutionType;
import com.milario.prilelix.utilities.functions.CurrentStatus;
import com.milario.prilelix.utilities.functions.MeSession;
import com.milario.dryjanuary.R;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

public class PrileLixSpalshScreenActivity extends Activity {

    /**
     * Assigned in checkForAppUpdate and read in startAppUpdateImmediate, which is reached only
     * from that check's success listener, so the field is set before it is read.
     */
    private AppUpdateManager appUpdateManager;
    /**
     * Request code given to the immediate update flow and matched in onActivityResult; results
     * with any other code are passed to super and otherwise ignored.
     */
    public static final int REQ_CODE_VERSION_UPDATE = 101;
    /**
     * Static flags that start false and, being static, keep their values across instances of this
     * activity for the life of the process.
     */
    public static boolean shareFirstTimeShown = false, recentNudgeChecked = false, cravingAsked = false;
    /**
     * Loaded in onCreate, then reloaded from the application context on the timer thread before
     * routing reads it.
     */
    SharedPreferences preferences;
    /**
     * Read from the launching URI's tokenId query parameter; null on a normal launch, and when set
     * with a signed-in non-anonymous user it sends routing to SocialMainActivity.
     */
    String tokenId = null;

    /**
     * Handle the response we got from the app update manager
     */
    private void handleUpdateInfo(AppUpdateInfo appUpdateInfo) {
        // UPDATE_AVAILABLE starts the immediate flow; every other availability value shows the
        // same non-cancelable dialog as a failed lookup, and no routing follows.
        if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE) {
            startAppUpdateImmediate(appUpdateInfo);
        } else {
            Dialog alertDialog = new ForceUpdateDialogue(PrileLixSpalshScreenActivity.this);
            // Not cancelable, so back or an outside tap cannot dismiss it.
            alertDialog.setCancelable(false);
            alertDialog.show();
        }
    }

    /**
     * Call this method to check for app update.
     * This method uses the AppUpdateManager to check for update
     */
    private void checkForAppUpdate() {
        // Creates instance of the manager.
        appUpdateManager = AppUpdateManagerFactory.create(PrileLixSpalshScreenActivity.this.getApplicationContext());
        // Returns a task that delivers the update info.
        com.google.android.gms.tasks.Task<AppUpdateInfo> appUpdateInfoTask = appUpdateManager.getAppUpdateInfo();
        // Handles the update info or its failure accordingly
        appUpdateInfoTask.addOnSuccessListener(this::handleUpdateInfo)
                .addOnFailureListener(e -> onUpdateInfoFailed(e));
    }

    /**
     * This is called when the AppUpdateManager failed to fetch the update info
     * In this scenario, the user will be forced to update the app
     */
    private void onUpdateInfoFailed(Exception e) {
        // A failed lookup ends like a lookup with no update available: the blocking dialog and no
        // call to proceedToNextScreen.
        Dialog alertDialog = new ForceUpdateDialogue(PrileLixSpalshScreenActivity.this);
        alertDialog.setCancelable(false);
        alertDialog.show();
    }

    /**
     * Starts the immediate update flow.
     *
     * @param appUpdateInfo The update information we got
     */
    private void startAppUpdateImmediate(AppUpdateInfo appUpdateInfo) {
        try {
            // IMMEDIATE runs a full-screen update whose outcome returns to onActivityResult under
            // REQ_CODE_VERSION_UPDATE.
            appUpdateManager.startUpdateFlowForResult(
                    appUpdateInfo,
                    AppUpdateType.IMMEDIATE,
                    this,
                    REQ_CODE_VERSION_UPDATE
            );
        } catch (IntentSender.SendIntentException e) {
            // If the flow cannot start, the trace is printed and the screen stays as it is.
            e.printStackTrace();
        }
    }

    /**
     * Asks the server whether this version may run, then either blocks with ForceUpdateDialogue or
     * calls proceedToNextScreen; offline it routes at once.
     */
    void checkAppVersion() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        // Counts as online only when an active network reports isConnected; a connecting network
        // does not count here, unlike the isNetwork flag set in onCreate.
        boolean isConnected = activeNetwork != null && activeNetwork.isConnected();
        if (isConnected) {
            try {
                // versionName is sent as appVersion together with fixed os and appName values.
                String version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
                HashMap<String, String> paramsMap = new HashMap<>();
                paramsMap.put("os", "android");
                paramsMap.put("appVersion", version);
                paramsMap.put("appName", "drydays");
                // The request runs off the UI thread; the reply comes back on it.
                HttpRequester.HttpGetRequest(this.getApplicationContext(), "https://portal.service.example/appVersionCheck", paramsMap, null, false, false, new HttpRequester.HttpRequesterCallback() {
                    @Override
                    public void onSuccess(JSONObject responseObj) {
                        try {
                            String status = responseObj.getString("status");
                            // Any status other than "error" (in any letter case) continues to
                            // routing. If the request or parsing fails, the error is logged and
                            // routing goes on, as it does offline.
                            if (status.toLowerCase().equals("error")) {
                                Dialog alertDialog = new ForceUpdateDialogue(PrileLixSpalshScreenActivity.this);
                                alertDialog.setCancelable(false);
                                alertDialog.show();
                            } else {
                                proceedToNextScreen();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            proceedToNextScreen();
                        }
                    }

                    @Override
                    public void onError(String errorMessage) {
                        proceedToNextScreen();
                    }
                });
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        } else {
            // With no connected network the version request is skipped and routing starts
            // directly.
            proceedToNextScreen();
        }
    }

    public static void scheduleAppInactivityNotification(Context context) {
    }

    /**
     * Starts a background thread that waits, chooses the next screen, starts it and finishes this
     * activity; the payment request below is read from the call's return value on that same
     * thread.
     */
    void proceedToNextScreen() {
        Thread splashSceenTimer = new Thread() {
            @Override
            public void run() {
                try {
                    // Twenty sleeps of 100 ms give a splash of at least 2000 ms; an interrupt
                    // jumps to the empty catch at the end, skipping both routing and finish().
                    int waited = 0;
                    while (waited < 2000) {
                        sleep(100);
                        waited += 100;
                    }
                    // Reloaded from the application context on this thread before any routing
                    // decision reads it.
                    PrileLixSpalshScreenActivity.this.preferences = PreferenceManager
                            .getDefaultSharedPreferences(getApplicationContext());

                    // For these three solution types HELP_DURING_INSTALLATION is forced true on
                    // each launch; commit() writes synchronously before routing continues.
                    if (SolutionType.isDryJanuary() || SolutionType.isiGoDry() || SolutionType.isClinical()) {
                        PrileLixSpalshScreenActivity.this.preferences.edit().putBoolean(PrileLixProperties.HELP_DURING_INSTALLATION, true).commit();
                    }
                    PrileLixSpalshScreenActivity.this.preferences.getBoolean(PrileLixProperties.HELP_DURING_INSTALLATION, false);
                    try {
                        // Any failure to start LocationService is swallowed so that routing still
                        // happens.
                        PrileLixSpalshScreenActivity.this
                                .startService(new Intent(PrileLixSpalshScreenActivity.this, LocationService.class));

                    } catch (Exception e) {
                    }
                    // Stays null on the social, login and country paths, which start their own
                    // intents.
                    Intent intent = null;

                    // The social path needs all three: a deep-link token, a loaded user, and a
                    // login source other than anonymous, compared ignoring case.
                    if (tokenId != null && MeSession.currentUserModel != null && !MeSession.currentUserModel.getU_logged_src().equalsIgnoreCase("anonymous")) {
                        Intent socialIntent = new Intent(PrileLixSpalshScreenActivity.this, SocialMainActivity.class);
                        socialIntent.putExtra("tokenId", tokenId);
                        startActivity(socialIntent);
                    } else {
                        // With no session user at all, LoginActivity opens with this activity's
                        // name passed as callingActivity.
                        if (MeSession.currentUserModel == null) {
                            Intent signInIntent = new Intent(PrileLixSpalshScreenActivity.this, LoginActivity.class);
                            signInIntent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                            signInIntent.putExtra("callingActivity", "PrileLixSpalshScreenActivity");
                            signInIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            startActivity(signInIntent);
                        } else {
                            // A user with a non-empty country code, or any anonymous user, goes
                            // straight on; for example, an empty country code with a non-anonymous
                            // source leads to UserCountryActivity in the else branch.
                            if((MeSession.currentUserModel.getCountry_code() != null && MeSession.currentUserModel.getCountry_code().length() > 0)
                            || MeSession.currentUserModel.getU_logged_src().equalsIgnoreCase("anonymous")){
                            // Non-clinical builds always open ACHomeActivity; clinical builds
                            // resume the onboarding step saved under postRegistrationLevel.
                            if (!SolutionType.isClinical(PrileLixSpalshScreenActivity.this.getApplicationContext())) {
                                intent = new Intent(PrileLixSpalshScreenActivity.this, ACHomeActivity.class);
                            } else {
                                // Defaults to 0 when the key is absent, so a new clinical user
                                // starts at BaselineAssessmentActivity; level 2 opens
                                // ReasonsSoberActivity and level 4 the home screen.
                                int postRegLevel = preferences.getInt("postRegistrationLevel", 0);
                                switch (postRegLevel) {
                                    case 0:
                                        intent = new Intent(PrileLixSpalshScreenActivity.this, BaselineAssessmentActivity.class);
                                        break;
                                    case 1:
                                        intent = new Intent(PrileLixSpalshScreenActivity.this, ClinicalGoalSelection.class);
                                        break;
                                    case 2:
                                        intent = new Intent(PrileLixSpalshScreenActivity.this, ReasonsSoberActivity.class);
                                        break;
                                    case 3:
                                        intent = new Intent(PrileLixSpalshScreenActivity.this, ACTriggersActivity.class);
                                        break;
                                    case 4:
                                        intent = new Intent(PrileLixSpalshScreenActivity.this, ACHomeActivity.class);
                                        break;
                                }
                            }
                            if (SolutionType.isDryJanuary(PrileLixSpalshScreenActivity.this)) {
                                // Syncs the locally stored paid state
                                try {
                                    // If isPaid is already true and the platform has not yet been
                                    // told, the stored purchase JSON and signature are registered;
                                    // if isPaid is false, it is refreshed from
                                    // isSubscribedToPremium. Any exception, such as absent
                                    // purchase data, is printed and routing continues.
                                    if (PrileLixSpalshScreenActivity.this.preferences.getBoolean("isPaid", false)) {
                                        if (!PrileLixSpalshScreenActivity.this.preferences.getBoolean("DryJanuaryPaidNotifiedToPlatform", false)) {
                                            SubscribeFragment.registerPurchase(PrileLixSpalshScreenActivity.this,
                                                    new JSONObject(PrileLixSpalshScreenActivity.this.preferences.getString("DryJanuaryPurchaseData", null)),
                                                    PrileLixSpalshScreenActivity.this.preferences.getString("DryJanuaryDataSignature", null));
                                        }
                                    } else {
                                        PrileLixSpalshScreenActivity.this.preferences.edit().putBoolean("isPaid", SubscribeFragment.isSubscribedToPremium(PrileLixSpalshScreenActivity.this)).commit();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else if (SolutionType.isiGoDry(PrileLixSpalshScreenActivity.this)) {
                                // Fetches the paid state from the server
                                try {
                                    // The server's isPaid field overwrites the local flag; a
                                    // request or parse failure leaves the previous value in place.
                                    JSONObject subscriptionResponse = HttpRequester.HttpPostRequest(PrileLixSpalshScreenActivity.this, "https://portal.service.example/user/paymentDetails", null, true, false);
                                    PrileLixSpalshScreenActivity.this.preferences.edit().putBoolean("isPaid", subscriptionResponse.getBoolean("isPaid")).commit();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            // Both the screen choice and the paid sync run in order on this
                            // thread, so the sync has finished before the chosen screen starts.
                            startActivity(intent);}else{
                                // Country selection path; LOC_INFO is passed as both key and
                                // value, and a paid-state sync runs before the screen starts.
                                Intent userCountry_intent = new Intent(PrileLixSpalshScreenActivity.this, UserCountryActivity.class);
                                userCountry_intent.putExtra("LOC_INFO", "LOC_INFO");
                                if (SolutionType.isDryJanuary(PrileLixSpalshScreenActivity.this)) {
                                    try {
                                        if (PrileLixSpalshScreenActivity.this.preferences.getBoolean("isPaid", false)) {
                                            if (PrileLixSpalshScreenActivity.this.preferences.getBoolean("DryJanuaryPaidNotifiedToPlatform", false)) {
                                                SubscribeFragment.registerPurchase(PrileLixSpalshScreenActivity.this,
                                                        new JSONObject(PrileLixSpalshScreenActivity.this.preferences.getString("DryJanuaryPurchaseData", null)),
                                                        PrileLixSpalshScreenActivity.this.preferences.getString("DryJanuaryDataSignature", null));
                                            }
                                        } else {
                                            PrileLixSpalshScreenActivity.this.preferences.edit().putBoolean("isPaid", SubscribeFragment.isSubscribedToPremium(PrileLixSpalshScreenActivity.this)).commit();
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                } else if (SolutionType.isiGoDry(PrileLixSpalshScreenActivity.this)) {
                                    try {
                                        JSONObject subscriptionResponse = HttpRequester.HttpPostRequest(PrileLixSpalshScreenActivity.this, "https://portal.service.example/user/paymentDetails", null, true, false);
                                        PrileLixSpalshScreenActivity.this.preferences.edit().putBoolean("isPaid", subscriptionResponse.getBoolean("isPaid")).commit();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                                startActivity(userCountry_intent);
                            }
                        }
                    }
                    // Runs after whichever screen was started, removing this splash from the back
                    // stack.
                    finish();
                } catch (InterruptedException e) {
                }
            }
        };
        // Each call starts a new thread, and checkAppVersion runs on every resume, so each resume
        // can schedule another routing pass.
        splashSceenTimer.start();
    }

    @Override
    public void onActivityResult(int requestCode, final int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQ_CODE_VERSION_UPDATE) {
            // A cancelled or failed immediate update restarts the check, which either relaunches
            // the flow or shows the blocking dialog; RESULT_OK leads to nothing further here.
            if (resultCode != Activity.RESULT_OK) {
                checkForAppUpdate();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Loaded first because setSolutionType below receives these preferences.
        preferences = PreferenceManager.getDefaultSharedPreferences(PrileLixSpalshScreenActivity.this);
        // A VmPolicy built with nothing enabled applies no VM checks.
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        // Package name and files directory are stored in static fields of PrileLixProperties for
        // other code to read.
        PrileLixProperties.APP_PACKAGE = getApplicationContext().getPackageName();
        PrileLixProperties.ABSOLUTE_FILE_PATH = getFilesDir().getAbsolutePath();
        SolutionType.setSolutionType(PrileLixSpalshScreenActivity.this, preferences);
        FireBaseLogEvents.loggingEvent("App_Open", null);
        try {
            // Database creation comes before the currency query below, which reads the currency
            // table; an IOException is printed and reported through GoogleAnalyticsTracking, and
            // startup continues.
            new SQLiteDataSource(this).createDatabase();
        } catch (IOException e) {
            e.printStackTrace();
            GoogleAnalyticsTracking googleAnalytics = new GoogleAnalyticsTracking();
            googleAnalytics.googleAnalyticsExceptionHandling(PrileLixSpalshScreenActivity.this, e);
        }
        CurrentStatus.checkNGetDisplayMetrics(this);
        CurrentStatus.checkNGetDrinkDependentUnits(this);
        MeSession.checkNGetUserDeviceInfo(this);
        MeSession.checkNGetCurrentUser(this);
        // A displayHeight of 480 or less drops the title and goes fullscreen; requestWindowFeature
        // has to come before setContentView, otherwise the platform throws.
        if (CurrentStatus.displayHeight <= 480) {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        setContentView(R.layout.spalsh_screen_activity);
        PrileLixProperties.APP_PACKAGE.equalsIgnoreCase(getResources().getString(R.string.APP_ID_PRILELIX));
        // Reset to false each time this screen is created.
        PrileLixProperties.ICE_ALERT_SENT = false;

        // IS_CURRENCY_AVAILABLE gates a one-time currency seed; once it is true, this whole block
        // is skipped on later launches.
        Boolean isCurrencyAvailable = preferences.getBoolean(PrileLixProperties.IS_CURRENCY_AVAILABLE, false);
        Log.i("Currency", "cdf: " + isCurrencyAvailable);
        if (!isCurrencyAvailable) {
            try {

                List<CurrencyModel> list = CurrencyModel.getList(getApplicationContext());
                Log.i("Currency", "list: " + list.size());
                // An empty list triggers the seed: the table is created, then rows from
                // loadFromJSONFile are persisted only if a direct count of the table is also zero.
                if (list.size() <= 0) {
                    SQLiteDataSource sqDataSource = new SQLiteDataSource(getApplicationContext());
                    SQLiteDatabase database = sqDataSource.openWritableDatabase();
                    database.execSQL(SQLiteHelper.createCurrencyTable);
                    SQLiteDatabase sQLiteDatabase = sqDataSource.openReadableDatabase();
                    Cursor curCSVCursor = sQLiteDatabase.rawQuery("select * from currency;", null);
                    if (curCSVCursor.getCount() <= 0) {
                        List<CurrencyModel> currencylist = CurrencyModel.loadFromJSONFile(getApplicationContext());
                        if (currencylist.size() > 0) {
                            for (int i = 0; i < currencylist.size(); i++) {
                                CurrencyModel cm = currencylist.get(i);
                                cm.persist(getApplicationContext(), false);
                            }
                        }
                    }
                    // Set after the seed attempt even if the JSON gave no rows; an exception
                    // before this line leaves the flag false, so the next launch tries again.
                    preferences.edit().putBoolean(PrileLixProperties.IS_CURRENCY_AVAILABLE, true).commit();
                    database.close();
                    sqDataSource.close();
                }else{
                    // Existing currency rows mean no seeding is needed, so only the flag is
                    // recorded.
                    preferences.edit().putBoolean(PrileLixProperties.IS_CURRENCY_AVAILABLE, true).commit();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


        try {
            // A 10 MiB cache, 1024 * 1024 * 10 = 10,485,760 bytes, in the app cache's http folder,
            // serving HttpURLConnection requests in this process; a failed install is only
            // reported.
            HttpResponseCache.install(new File(getApplicationContext().getCacheDir(), "http"), 1024 * 1024 * 10);
        } catch (IOException e) {
            GoogleAnalyticsTracking googleAnalytics = new GoogleAnalyticsTracking();
            googleAnalytics.googleAnalyticsExceptionHandling(PrileLixSpalshScreenActivity.this, e);
        }
        // permitAll lifts every StrictMode thread check, including disk and network access, for
        // the calling thread, which here is the UI thread.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        // The tokenId value is read once here and takes effect only when routing later runs.
        if (getIntent().getData() != null) {
            if (getIntent().getData().getQueryParameter("tokenId") != null) {
                tokenId = getIntent().getData().getQueryParameter("tokenId");
            }
        }
        ConnectivityManager conMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // Connected or connecting stores isNetwork true, and no active network stores false; an
        // active network that is neither leaves the earlier value untouched.
        if (conMgr.getActiveNetworkInfo() != null && conMgr.getActiveNetworkInfo().isConnectedOrConnecting()) {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean("isNetwork", true);
            editor.commit();
        } else {
            if (conMgr.getActiveNetworkInfo() == null) {
                SharedPreferences.Editor editor = preferences.edit();
                editor.putBoolean("isNetwork", false);
                editor.commit();
            }
        }
        // A saved language code, when present, becomes the default Locale and the base context's
        // resource locale; with no saved value the system locale is kept.
        String localization = preferences.getString("localization", null);
        if (localization != null) {
            Locale myLocale = new Locale(localization);
            Locale.setDefault(myLocale);
            Configuration config = new Configuration();
            config.locale = myLocale;
            getBaseContext()
                    .getResources()
                    .updateConfiguration(
                            config,
                            getBaseContext().getResources()
                                    .getDisplayMetrics());
        }

        // The splash layout is emptied and given a single background drawable, so any child views
        // from spalsh_screen_activity are removed.
        LinearLayout linearLayout = findViewById(R.id.llSplashScreen);
        linearLayout.removeAllViews();
        linearLayout.setBackgroundResource(R.drawable.splash_dj2);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates alco_change_main; returning true lets the menu be shown.
        getMenuInflater().inflate(R.menu.alco_change_main, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes the session user each time the screen returns to the foreground, before the
        // version check whose routing reads MeSession.currentUserModel.
        MeSession.checkNGetCurrentUser(getApplicationContext());
        // Routing starts from this check rather than from onCreate, so it runs on every resume.
        checkAppVersion();
    }
}
