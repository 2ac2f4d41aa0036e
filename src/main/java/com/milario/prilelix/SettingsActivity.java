/*
 * Runs the settings screen: it shows the current currency, wires the menu rows, offers a currency
 * picker, handles sign-in through the Facebook SDK and starts a manual data sync. onCreate binds
 * the fixed views, the token tracker and the preferences that onResume needs, and onResume does
 * most of the work each time the screen returns. The settings row in the database (through
 * Settingsbl), the default SharedPreferences and the static fields of CurrentStatus and
 * PrileLixProperties are kept in step. After each settings update the code re-reads
 * CurrentStatus.settingsDetailsModel, and after each currency change it copies the conversion
 * factors and symbol into PrileLixProperties. The sign-in path goes setFacebookData, then
 * saveOrUpdateUserInfo, then a queued platform-sync row; the sync path goes through
 * MyDataAsyncTask.
 */
package com.milario.prilelix;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.CallbackManager;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.Profile;
import com.facebook.login.LoginManager;
import com.milario.prilelix.common.PrileLixProperties;
import com.milario.prilelix.common.CommonActions;
import com.milario.prilelix.common.FireBaseLogEvents;
import com.milario.prilelix.models.CurrencyModel;
import com.milario.prilelix.models.ImpactCalculator;
import com.milario.prilelix.user.activity.PersonalProfileActivity;
import com.milario.prilelix.user.bl.Ethnicitybl;
import com.milario.prilelix.user.bl.Settingsbl;
import com.milario.prilelix.user.bl.Userbl;
import com.milario.prilelix.user.model.SettingsDetailsModel;
import com.milario.prilelix.user.model.SocialLoginDetailsModel;
import com.milario.prilelix.user.model.UserModel;
import com.milario.prilelix.utilities.AlcoZoneHelper;
import com.milario.prilelix.utilities.CustomTextButton;
import com.milario.prilelix.utilities.DataSyncHelper;
import com.milario.prilelix.utilities.GoogleAnalyticsTracking;
import com.milario.prilelix.utilities.SoftKeyboardStateHelper;
import com.milario.prilelix.utilities.SolutionType;
import com.milario.prilelix.utilities.TypefacedEditText;
import com.milario.prilelix.utilities.TypefacedTextView;
import com.milario.prilelix.utilities.functions.CurrentStatus;
import com.milario.prilelix.utilities.functions.MeSession;
import com.milario.prilelix.utilities.functions.NetworkSettings;
import com.milario.prilelix.utilities.slidingmenu.ActivityBase;
import com.milario.prilelix.utilities.slidingmenu.SlidingMenuBuilderConcrete;
import com.milario.prilelix.webservice.PlatformSyncService;
import com.milario.prilelix.webservice.bl.PlatformSyncBL;
import com.milario.prilelix.webservice.model.PlatformSyncModel;
import com.milario.dryjanuary.R;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The two overrides below give ActivityBase its sliding menu; the rest of the class reacts to
 * lifecycle callbacks and click listeners rather than to calls from outside.
 */
public class SettingsActivity extends ActivityBase {

    String                      logTag      = "SettingsActivity";
    TypefacedTextView           settingsTitle, loadingInfo;
    RelativeLayout              liquorMetricsLayout,settingsBody;
    TypefacedTextView           liquorMetricsValue;

    private AccessToken         accessToken;
    private AccessTokenTracker  accessTokenTracker;
    /**
     * The single permission name compared with the token's granted permissions by isSubsetOf.
     */
    private static final List<String> PERMISSIONS = Arrays.asList("publish_actions");
    AlertDialog.Builder         alertDialogBuilder;
    Userbl                      userBl;
    /**
     * Dialog item arrays that stay null until onResume first fills them; they are then kept for
     * the life of this activity instance.
     */
    CharSequence[] ethnicityList = null, liquorMetricList = null, currencyList = null;
    RelativeLayout              progressView;
    /**
     * Created during field initialisation with the activity as its context, so it is ready before
     * onCreate runs.
     */
    Settingsbl                  settingsBl  = new Settingsbl(SettingsActivity.this);
    /**
     * Set by the sign-in dialog's positive button and cleared again inside fbLoginClickAction, so
     * one request leads to at most one profile fetch.
     */
    boolean                     fbLoginRequested = false;
    List<SocialLoginDetailsModel> socialLoginDetails;

    private CallbackManager     callbackManager;
    private CustomTextButton    selectTime;
    /**
     * Currency codes for the current pick and the one before it; they stay empty until onResume
     * seeds them or the picker sets them.
     */
    private String              prevCurrency = "", sltCurrency = "";
    /**
     * One-based currency id that the settings row stores as the liquor metrics id; the picker
     * turns it into a zero-based list index.
     */
    private int                 countrySeletedIndex = 0;
    /**
     * Filled by getCurrencyData; when a lookup throws, the fields keep whatever they held before,
     * which is null on the first call.
     */
    private CurrencyModel       sltCurModel, prevCurModel;
    private TypefacedEditText   avgCost;
    private ImpactCalculator    impactCalculator;
    /**
     * Both fields hold the default SharedPreferences: pref is used for "AvgCost", and
     * myNetworkPrefs for the currency keys and the "isNetwork" flag.
     */
    private SharedPreferences   pref;
    private SharedPreferences   myNetworkPrefs;

    @Override
    public boolean enableHomeIconActionSlidingMenu() {
        return true;
    }

    @Override
    public Class<?> setSlidingMenu() {
        return SlidingMenuBuilderConcrete.class;
    }

    /**
     * The check runs only when a token exists and has not expired; the token's permission set is
     * copied into a mutable list before it is compared with PERMISSIONS.
     */
    private void checkFacebookLoginStatus() {
        if (accessToken != null && !accessToken.isExpired()) {

            List<String> permissions = new ArrayList<String>();
            permissions.addAll(accessToken.getPermissions());

            isSubsetOf(PERMISSIONS, permissions);
        }
    }

    /**
     * Recurses through nested groups and toggles only leaf views, so the containers keep their own
     * enabled state. A call with false must be matched later by a call with true, as the sync and
     * sign-in paths do, or the screen stays locked.
     */
    private void disableEnableControls(boolean enable, ViewGroup vg) {
        for (int idx = 0; idx < vg.getChildCount(); idx++) {
            View child = vg.getChildAt(idx);
            if (child instanceof ViewGroup) {
                disableEnableControls(enable, (ViewGroup) child);
            } else {
                child.setEnabled(enable);
            }
        }
    }

    /**
     * Asks LoginManager for the listed read permissions; the SDK returns its result through the
     * activity result, which onActivityResult passes on to callbackManager.
     */
    private void fbLoginClickAction() {

        LoginManager.getInstance().logInWithReadPermissions(this,
                Arrays.asList(  "user_status",
                        "email",
                        "public_profile",
                        "user_birthday",
                        "user_gender",
                        "user_location"));

        // Runs only right after the dialog has set the flag; it clears the flag first so that a
        // repeated call does not fetch the profile twice.
        if (fbLoginRequested) {
            fbLoginRequested = false;
            progressView.setVisibility(View.VISIBLE);

            AccessToken accessToken = AccessToken.getCurrentAccessToken();
            Log.i(logTag, "FB-onSuccess: "+accessToken.toString());
            setFacebookData(accessToken);
        }
    }

    /**
     * Looks up the previous currency and then the selected one; an exception on the first lookup
     * skips the second, and the exception is printed and swallowed.
     */
    private void getCurrencyData(Context context, String prevCur, String sltCur){
        try {
            prevCurModel = CurrencyModel.getCurrency(context, prevCur);
            sltCurModel = CurrencyModel.getCurrency(context, sltCur);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Returns true as soon as any element of the first collection is found in the second.
    private boolean isSubsetOf(Collection<String> subset,
                               Collection<String> superset) {
        for (String string : subset) {
            if (superset.contains(string)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every activity result is forwarded so that the Facebook callbacks can see the sign-in
        // outcome.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Fills CurrentStatus.displayHeight and displayDensity, which the size checks below read.
        CurrentStatus.checkNGetDisplayMetrics(this);

        // Screens 480 pixels tall or shorter drop the title bar and go full screen. Android
        // requires requestWindowFeature to be called before setContentView, which is why this
        // block comes first.
        if(CurrentStatus.displayHeight <=480){
            this.requestWindowFeature(Window.FEATURE_NO_TITLE);
            this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        setContentView(R.layout.settings_dj2);
        // The package name is stored in a shared static field and then compared with the two app
        // ids in the resources.
        PrileLixProperties.APP_PACKAGE = getApplicationContext().getPackageName();
        // Only the SDAAT package changes the dashboard background; the PrileLix package and any
        // other id keep the layout default.
        if(!PrileLixProperties.APP_PACKAGE.equalsIgnoreCase(getResources().getString(R.string.APP_ID_PRILELIX))){
            if(PrileLixProperties.APP_PACKAGE.equalsIgnoreCase(getResources().getString(R.string.APP_ID_SDAAT))){
                RelativeLayout dashboard = (RelativeLayout)findViewById(R.id.rlDashboard);
                dashboard.setBackgroundResource(R.color.purple_dashboard);
            }

        }
        // Created before any sign-in can start, because onActivityResult forwards results to it.
        callbackManager = CallbackManager.Factory.create();
        accessToken = AccessToken.getCurrentAccessToken();

        // Keeps the accessToken field equal to the SDK's current token while tracking is on;
        // onPause and onDestroy stop tracking, and onResume starts it again.
        this.accessTokenTracker = new AccessTokenTracker()
        {
            @Override
            protected void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken)
            {
                accessToken = currentAccessToken;
            }
        };

        // Replaces the thread policy with one that permits everything, so StrictMode does not flag
        // the database and preference work that this screen does on the main thread.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        settingsBody        = (RelativeLayout)findViewById(R.id.rlSettingsBody);
        ImageButton btnHome = (ImageButton)findViewById(R.id.ibHome);

        btnHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FireBaseLogEvents.loggingEvent("Side_Menu",null);
                // CLEAR_TOP with SINGLE_TOP brings back an existing home activity and closes the
                // screens above it, instead of stacking a new copy.
                Intent resultIntent = new Intent(SettingsActivity.this, ACHomeActivity.class);
                resultIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                resultIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(resultIntent);
            }
        });
        loadingInfo             = (TypefacedTextView)findViewById(R.id.tvloadingInfo);
        settingsTitle           = (TypefacedTextView)findViewById(R.id.txtSettingsTitle);

        // On densities of 1.5 or lower the title drops to 18 (setTextSize with no unit uses scaled
        // pixels).
        if(CurrentStatus.displayDensity <=1.5){

            settingsTitle.setTextSize(18);
        }

        // onResume reads this field straight away, so it has to be set here first.
        myNetworkPrefs = PreferenceManager.getDefaultSharedPreferences(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        this.accessTokenTracker.stopTracking();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware menu key is consumed and does nothing; every other key goes to the default
        // handling.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Tracking pauses while the screen is not in the foreground.
        this.accessTokenTracker.stopTracking();
    }

    @Override
    public void onResume() {
        super.onResume();
        hideMenuOnResume();
        CommonActions.setFullScreen(SettingsActivity.this);
        CurrentStatus.checkNGetUserSocialPrivacySettings(this);

        new GoogleAnalyticsTracking().googleAnalyticsActivityTracking(this, null, "SETTINGS SCREEN");

        // Rebuilt on each resume; setFacebookData and saveOrUpdateUserInfo use this field, so they
        // depend on onResume having run.
        userBl          = new Userbl(SettingsActivity.this);

        View view = findViewById(android.R.id.content);
        // A touch anywhere on the content hides the soft keyboard; returning false lets the touch
        // carry on to the views underneath.
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                SoftKeyboardStateHelper.hideSoftKeyboard(v);
                return false;
            }
        });

        progressView    = (RelativeLayout)findViewById(R.id.progressView);

        progressView.setVisibility(View.GONE);

        CurrentStatus.checkNGetEthnicityList(SettingsActivity.this);

        // Re-read from the database on every resume, so changes made on other screens show up
        // here.
        CurrentStatus.settingsDetailsModel = settingsBl.getSettingsDetails();
        CurrentStatus.checkCurrencyList(this);

        // Runs only while no currency has been stored. Metrics ids 1 and 5 choose Locale.US and
        // every other id chooses Locale.UK. If the static selectedCurrency is GBP or USD, the
        // locale picks between them and the other one becomes the previous currency; any other
        // code is kept, with GBP as its previous currency. For example, id 3 with selectedCurrency
        // "USD" gives the UK locale, so sltCurrency is "GBP" and prevCurrency is "USD".
        if(myNetworkPrefs.getString(PrileLixProperties.SELECTED_CURRENCY, null) == null) {
            Locale defaultCurrencyLocal = (CurrentStatus.settingsDetailsModel.getLiqour_metrics_id() != 1 &&
                    CurrentStatus.settingsDetailsModel.getLiqour_metrics_id() != 5) ? Locale.UK :
                    Locale.US;

            if (PrileLixProperties.selectedCurrency.equalsIgnoreCase("GBP") || PrileLixProperties.selectedCurrency.equalsIgnoreCase("USD")) {
                if (!defaultCurrencyLocal.equals(Locale.US)) {
                    sltCurrency = "GBP";
                    prevCurrency = "USD";
                } else {
                    sltCurrency = "USD";
                    prevCurrency = "GBP";
                }

            } else {
                sltCurrency = PrileLixProperties.selectedCurrency;
                prevCurrency = "GBP";
            }
            // The chosen currency's id is what the settings row stores as its liquor metrics id.
            countrySeletedIndex = CurrencyModel.getCurrency(getApplicationContext(), sltCurrency).getId();
            myNetworkPrefs.edit().putString(PrileLixProperties.SELECTED_CURRENCY, sltCurrency)
                    .commit();
            myNetworkPrefs.edit()
                    .putString(PrileLixProperties.SELECTED_PREV_CURRENCY, prevCurrency).commit();
            // The new id is written to the database and the model is reloaded, so CurrentStatus
            // matches the stored row.
            settingsBl.updateLiqourMetricSettingsInfo(CurrentStatus.settingsDetailsModel.getSettings_details_id(), countrySeletedIndex);

            CurrentStatus.settingsDetailsModel = settingsBl.getSettingsDetails();
            getCurrencyData(this, prevCurrency, sltCurrency);
            // A factor or symbol is stored only for a model that was found; a missing one leaves
            // the defaults read below in use.
            if (prevCurModel != null) {
                myNetworkPrefs.edit().putFloat(PrileLixProperties.PREV_CUR_TO_BASE, prevCurModel.getReverseConversion()).commit();
            }
            if (sltCurModel != null) {
                myNetworkPrefs.edit().putFloat(PrileLixProperties.BASE_TO_SLT_CUR, sltCurModel.getDirectConversion()).commit();
                myNetworkPrefs.edit().putString(PrileLixProperties.SELECTED_CUR_SYMBOL, sltCurModel.getSymbol()).commit();
            }
        }

        // Loads the static currency state from preferences. When nothing is stored, both factors
        // default to 1, so conversion leaves values unchanged, and the currency falls back to GBP
        // with the pound symbol.
        PrileLixProperties.directConversion     = myNetworkPrefs.getFloat(PrileLixProperties.BASE_TO_SLT_CUR, 1);
        PrileLixProperties.reverseConversion     = myNetworkPrefs.getFloat(PrileLixProperties.PREV_CUR_TO_BASE, 1);
        PrileLixProperties.selectedCurrencySymbol     = myNetworkPrefs.getString(PrileLixProperties.SELECTED_CUR_SYMBOL, "£");
        PrileLixProperties.selectedCurrency     = myNetworkPrefs.getString(PrileLixProperties.SELECTED_CURRENCY, "GBP");
        PrileLixProperties.previousCurrency     = myNetworkPrefs.getString(PrileLixProperties.SELECTED_PREV_CURRENCY, "GBP");
        liquorMetricsLayout = (RelativeLayout)findViewById(R.id.rlLiquorMetrics);
        liquorMetricsValue = (TypefacedTextView)findViewById(R.id.txtLiquorMetricsVal);

        MeSession.checkNGetCurrentUser(getApplicationContext());
        // The cost field, calculator and menu rows are wired only for Dry January.
        // impactCalculator stays null otherwise.
        pref = PreferenceManager.getDefaultSharedPreferences(this);
        avgCost = (TypefacedEditText) findViewById(R.id.et_avgCost);
        if (SolutionType.isDryJanuary()) {
            impactCalculator = ImpactCalculator.getImpactCalculator(this);

            final RelativeLayout settingsStartDateLayout     = new RelativeLayout(this);
            final RelativeLayout settingsEndDateLayout     = new RelativeLayout(this);

            pref = PreferenceManager.getDefaultSharedPreferences(this);

            liquorMetricsValue = (TypefacedTextView)findViewById(R.id.txtLiquorMetricsVal);
            liquorMetricsLayout = (RelativeLayout)findViewById(R.id.rlLiquorMetrics);
            RelativeLayout profile = (RelativeLayout) findViewById(R.id.rl_profile);
            RelativeLayout notification = (RelativeLayout) findViewById(R.id.rl_notificationsReminder);
            RelativeLayout terms = (RelativeLayout) findViewById(R.id.rl_terms);
            RelativeLayout about = (RelativeLayout) findViewById(R.id.rl_about);
            RelativeLayout calculator = (RelativeLayout) findViewById(R.id.rlAvgExpenditure);
            LinearLayout ll_settingsHolder = (LinearLayout) findViewById(R.id.ll_settingsHolder);
            // This layout drops two of its dividers from the settings holder.
            ll_settingsHolder.removeView(findViewById(R.id.iv_settingsScreenDivider5));
            ll_settingsHolder.removeView(findViewById(R.id.iv_settingsScreenDivider7));

            avgCost = (TypefacedEditText) findViewById(R.id.et_avgCost);
            avgCost.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);

            calculator.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent calculatorIntent = new Intent(SettingsActivity.this, ImpactCalculatorActivity.class);
                    startActivity(calculatorIntent);
                }
            });

            profile.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent profileIntent = new Intent(SettingsActivity.this, PersonalProfileActivity.class);
                    startActivity(profileIntent);
                }
            });

            notification.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent customisationIntent = new Intent(SettingsActivity.this, DailyReminderCustomisationActivity.class);
                    startActivity(customisationIntent);
                }
            });

            terms.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent termsAndConditionIntent = new Intent(SettingsActivity.this, TermsAndConditionsActivity.class);
                    startActivity(termsAndConditionIntent);
                }
            });

            about.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent aboutIntent = new Intent(SettingsActivity.this, AboutActivity.class);
                    startActivity(aboutIntent);
                }
            });

            int selectedCurrency = CurrentStatus.settingsDetailsModel.getLiqour_metrics_id();

            // Shows the stored cost after the symbol and a space, formatted for the default
            // locale. For example, 12.5 with a "£" symbol displays as "£ 12.5", and 1234.5 becomes
            // "£ 1,234.5" in an English locale.
            float cost = impactCalculator.getCost();
            avgCost.setText(PrileLixProperties.selectedCurrencySymbol + " " + DecimalFormat.getInstance().
                    format(cost).replace(".00", ""));
        }

        // The menu button opens or closes the sliding menu supplied through setSlidingMenu.
        ImageButton btnHome = (ImageButton)findViewById(R.id.ib_menu);

        btnHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleMenu();
            }
        });

        // The dialog is built but never shown.
        new AlertDialog.Builder(this)
                .setMessage(getResources().getString(R.string.SOCIAL_LOGIN))
                .setCancelable(true)
                .setNegativeButton(getResources().getString(R.string.CANCEL), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                })
                .setPositiveButton(getResources().getString(R.string.OK), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        // The flag has to be set before the call, because fbLoginClickAction reads
                        // it and then clears it.
                        fbLoginRequested = true;
                        fbLoginClickAction();
                    }
                });

        // When parsing the stored details fails, the error goes to analytics and
        // socialLoginDetails keeps its earlier value.
        try {
            socialLoginDetails = settingsBl.getSocialLoginDetails();

        } catch (ParseException e) {
            new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(SettingsActivity.this, e);
        }
        AccessToken acToken = AccessToken.getCurrentAccessToken();
        List<String> permissions = new ArrayList<String>();

        if(permissions.size() > 0) {

            permissions.addAll(acToken.getPermissions());
            isSubsetOf(PERMISSIONS, permissions);
        }

        // Starts tracking again after onPause stopped it.
        if(accessTokenTracker != null) {
            accessTokenTracker.startTracking();
        }

        // The null checks mean each list is built once per activity instance, not on every resume.
        if(ethnicityList == null){
            ethnicityList = AlcoZoneHelper.setEthicityList(ethnicityList);
        }

        if(liquorMetricList == null){
            liquorMetricList = AlcoZoneHelper.setliqourMetricList(liquorMetricList);
        }
        CurrentStatus.checkCurrencyList(this);
        AlcoZoneHelper.setCurrencyList(currencyList);

        //Currency Data
        Log.i(logTag, "Currency list(*): "+CurrentStatus.currencyListModel.size());
        // The picker relies on this list having the same order as CurrentStatus.currencyCodes and
        // as ids starting at 1: position which maps to currencyCodes.get(which) and to id which+1.
        if(currencyList == null){
            currencyList = AlcoZoneHelper.setCurrencyList(currencyList);
            Log.i(logTag, "CurrencyList: "+Arrays.toString(currencyList));
        }

        liquorMetricsLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The settings are refreshed before the dialog opens, so the preselected item
                // matches the stored id.
                CurrentStatus.checkNGetSettingsDetails(SettingsActivity.this);

                if(CurrentStatus.settingsDetailsModel != null){
                    countrySeletedIndex = CurrentStatus.settingsDetailsModel.getLiqour_metrics_id();
                }

                alertDialogBuilder = new AlertDialog.Builder(SettingsActivity.this, R.style.MyDialogTheme);

                alertDialogBuilder.setTitle(getResources().getString(R.string.SETTINGS_METRICS));

                // The stored id is one-based, so subtracting 1 gives the list position; an id of 0
                // gives -1, which leaves no item checked. For example, id 3 preselects the third
                // entry, index 2.
                alertDialogBuilder.setSingleChoiceItems(currencyList, countrySeletedIndex - 1, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        liquorMetricsValue.setText(currencyList[which]);

                        dialog.cancel();

                        sltCurrency = CurrentStatus.currencyCodes.get(which);
                        // The currency that was active until now becomes the previous one; its
                        // reverse factor converts the stored cost back to the base.
                        prevCurrency = PrileLixProperties.selectedCurrency;
                        // Stores the one-based id that matches the chosen position, and the model
                        // is reloaded on the next line.
                        settingsBl.updateLiqourMetricSettingsInfo(CurrentStatus.settingsDetailsModel.getSettings_details_id(), which+1);

                        CurrentStatus.settingsDetailsModel = settingsBl.getSettingsDetails();

                        FireBaseLogEvents.loggingEvent("Currency_Setup",null);

                        if(SolutionType.isClinical()){
                            // The currency formatter uses the US locale for id 1 and the UK locale
                            // otherwise, with defaults of 13.5 or 9.5 when no "AvgCost" is stored.
                            // For example, id 1 with a stored 13.0 shows "$13.00", and the replace
                            // turns it into "$13".
                            avgCost.setText(DecimalFormat.getCurrencyInstance( (CurrentStatus.settingsDetailsModel.getLiqour_metrics_id() == 1? Locale.US : Locale.UK)).format(pref.getFloat("AvgCost", (CurrentStatus.settingsDetailsModel.getLiqour_metrics_id() == 1? 13.5f : 9.5f))).replace(".00", ""));
                        } else if(SolutionType.isDryJanuary()) {
                            // The same keys that onResume reads are written here, so the choice is
                            // kept across restarts.
                            myNetworkPrefs.edit().putString(PrileLixProperties.SELECTED_CURRENCY, sltCurrency).commit();
                            myNetworkPrefs.edit().putString(PrileLixProperties.SELECTED_PREV_CURRENCY, prevCurrency).commit();
                            getCurrencyData(getApplicationContext(), prevCurrency, sltCurrency);
                            if(prevCurModel != null) {
                                myNetworkPrefs.edit().putFloat(PrileLixProperties.PREV_CUR_TO_BASE, prevCurModel.getReverseConversion()).commit();
                            }
                            if(sltCurModel != null) {
                                myNetworkPrefs.edit().putFloat(PrileLixProperties.BASE_TO_SLT_CUR, sltCurModel.getDirectConversion()).commit();
                                myNetworkPrefs.edit().putString(PrileLixProperties.SELECTED_CUR_SYMBOL, sltCurModel.getSymbol()).commit();
                            }
                            Log.i(logTag, "Currency => Prev: "+prevCurrency+", Slt: "+sltCurrency);
                            Log.i(logTag, "Currency Pref(bfr) => Prev: "+PrileLixProperties.previousCurrency+", Slt: "+PrileLixProperties.selectedCurrency);
                            // These lines read both models directly, so they assume both lookups
                            // above succeeded.
                            PrileLixProperties.reverseConversion = prevCurModel.getReverseConversion();
                            PrileLixProperties.directConversion = sltCurModel.getDirectConversion();
                            PrileLixProperties.selectedCurrencySymbol = sltCurModel.getSymbol();
                            PrileLixProperties.selectedCurrency = sltCurrency;
                            PrileLixProperties.previousCurrency = prevCurrency;
                            Log.i(logTag, "Currency Value => Direct: "+PrileLixProperties.directConversion+", Reverse: "+PrileLixProperties.reverseConversion);
                            Log.i(logTag, "Currency Pref(aft) => Prev: "+PrileLixProperties.previousCurrency+", Slt: "+PrileLixProperties.selectedCurrency);
                            float cost = impactCalculator.getCost();
                            Log.i(logTag, "Currency cost => "+cost);
                            Log.i(logTag, "Currency Rev-con => "+(PrileLixProperties.reverseConversion * cost));
                            Log.i(logTag, "Currency avg => "+(PrileLixProperties.reverseConversion * cost * PrileLixProperties.directConversion));
                            // Converts the stored cost from the previous currency to the base and
                            // then to the new currency. For example, cost 10 with reverse 1.25 and
                            // direct 1.1 gives 10 × 1.25 × 1.1 = 13.75, shown as the symbol
                            // followed by "13.75" with no space.
                            cost = PrileLixProperties.reverseConversion * cost * PrileLixProperties.directConversion;
                            avgCost.setText(PrileLixProperties.selectedCurrencySymbol + DecimalFormat.getInstance().
                                    format(cost).replace(".00", ""));
                            // The converted cost is set and persisted, then the field is loaded
                            // again so that later reads see the stored value.
                            ImpactCalculator sltImpactCal = ImpactCalculator.getImpactCalculator(SettingsActivity.this);
                            sltImpactCal.setCost(cost);
                            sltImpactCal.persist(SettingsActivity.this, true);
                            impactCalculator = ImpactCalculator.getImpactCalculator(SettingsActivity.this);
                        }
                        else{
                            // Same display as the other branch, with defaults of 9.42 for id 1 and
                            // 7.7 otherwise.
                            avgCost.setText(DecimalFormat.getCurrencyInstance( (CurrentStatus.settingsDetailsModel.getLiqour_metrics_id() == 1? Locale.US : Locale.UK)).format(pref.getFloat("AvgCost", (CurrentStatus.settingsDetailsModel.getLiqour_metrics_id() == 1? 9.42f : 7.7f))).replace(".00", ""));
                        }
                    }
                });

                alertDialogBuilder.show();
            }
        });

        progressView.setVisibility(View.GONE);
        Settingsbl settingsbl   = new Settingsbl(this);
        SettingsDetailsModel settingsDetailsModel = settingsbl.getSettingsDetails();
        if(settingsDetailsModel != null){
            Ethnicitybl ethnicitybl = new Ethnicitybl(this);
            ethnicitybl.getEthnicityByID(settingsDetailsModel.getEthnicity_id());

            // The label reads the currency name with its symbol in brackets, such as "Name(£)";
            // this assumes the stored id matches a known currency.
            CurrencyModel defaultCurrencyModel =  CurrencyModel.getCurrencyById(getApplicationContext(),settingsDetailsModel.getLiqour_metrics_id());
            liquorMetricsValue.setText(defaultCurrencyModel.getName()+"("+defaultCurrencyModel.getSymbol()+")");
        }

        final LinearLayout rlDataSync = (LinearLayout)findViewById(R.id.rlDataSync);
        LinearLayout btnLogin = (LinearLayout)findViewById(R.id.btnLogin);

        // Anonymous users see the sign-in button and no sync row; any other logged source sees the
        // reverse.
        if(MeSession.currentUserModel.getU_logged_src().equalsIgnoreCase("anonymous")){
            btnLogin.setVisibility(View.VISIBLE);
            rlDataSync.setVisibility(View.GONE);
        } else {
            btnLogin.setVisibility(View.GONE);
            rlDataSync.setVisibility(View.VISIBLE);
        }

        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The extra names the activity that LoginActivity is told it was opened from;
                // CLEAR_TOP closes any screens above an existing login screen.
                Intent resultIntent = new Intent(SettingsActivity.this, LoginActivity.class);
                resultIntent.putExtra("callingActivity", "PrileLixSpalshScreenActivity");
                resultIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(resultIntent);
            }
        });

        rlDataSync.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences myNetworkPrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                // The "isNetwork" flag is read from the default preferences and is false when it
                // has not been set. When it is true, the controls are locked and the task starts;
                // onPostExecute unlocks them.
                boolean isNetwork = myNetworkPrefs.getBoolean("isNetwork", false);

                if(isNetwork){
                    disableEnableControls(false, settingsBody);
                    progressView.setVisibility(View.VISIBLE);
                    loadingInfo.setText(getResources().getString(R.string.SYNCING_DATA));
                    FireBaseLogEvents.loggingEvent("Sync_Now",null);
                    new MyDataAsyncTask().execute();

                } else{
                    NetworkSettings.networkCheckingDialogBox(SettingsActivity.this);
                }
            }
        });

        getResources().getConfiguration().locale.getDisplayName();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }
    /**
     * Returns the result of the social-login insert, which is above 0 when a row was stored and 0
     * otherwise. The result is also 0 when the user is neither new, anonymous nor a platform
     * account, or when the anonymous sync throws. Only the platform-account path queues a sync
     * row.
     */
    public int saveOrUpdateUserInfo(UserModel user, SocialLoginDetailsModel socialLoginDetailsModel){
        boolean isPlatformAccount = false;
        long result             = -1;
        int localResult         = 0;
        Settingsbl settingsbl   = new Settingsbl(getApplicationContext());
        MeSession.checkNGetCurrentUser(getApplicationContext());
        // With no current device, the Facebook user is inserted as a new user; the social login is
        // stored only when that insert returns a positive id.
        if(MeSession.currentDeviceModel == null){
            Userbl userbl   = new Userbl(SettingsActivity.this);
            result          = userbl.insertUserData(user);
            if(result > 0){
                MeSession.currentUserModel  = userbl.fetchUserDataByLastLoggedTime();
                localResult                 = settingsbl.insertSocialLogindetails(socialLoginDetailsModel);
            }
        }else{
            // An anonymous user is merged with the Facebook data through DataSyncHelper. Any
            // failure is reported to analytics and the result stays 0.
            if(MeSession.currentUserModel.getU_logged_src().equalsIgnoreCase("anonymous")){
                DataSyncHelper dataSyncHelper= new DataSyncHelper();
                try {
                    dataSyncHelper.fbUserDataSync(SettingsActivity.this, user);
                    // This uses the userBl field that onResume creates.
                    MeSession.currentUserModel = userBl.fetchUserDataByLastLoggedTime();
                    localResult = settingsbl.insertSocialLogindetails(socialLoginDetailsModel);
                } catch (Exception e) {
                    new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(SettingsActivity.this, e);
                }
            } else if(MeSession.currentUserModel.getU_logged_src().equalsIgnoreCase("CyberLiver")){
                localResult = settingsbl.insertSocialLogindetails(socialLoginDetailsModel);
                isPlatformAccount = true;
            }

        }

        if(isPlatformAccount) {
            if (localResult > 0) {
                // The new row is found by its logged-on time, formatted with the shared date
                // format, so this lookup depends on that timestamp identifying the row just
                // inserted.
                int socialId = settingsbl.getSocialLoginIdByTime(PrileLixProperties.dateFormat.format(socialLoginDetailsModel.getLogged_on()));
                if (socialId > 0) {
                    PlatformSyncBL syncBl = new PlatformSyncBL(getApplicationContext());
                    PlatformSyncModel syncModelSlr = new PlatformSyncModel("social_login_details", socialId, 1, new Date(), 5, CurrentStatus.generateUuid(getApplicationContext()));
                    syncBl.insertPlatformSync(syncModelSlr);
                }
            }
        }
        return localResult;
    }

    /**
     * Sends an asynchronous Graph "me" request for the fields listed at the end of the method;
     * everything after the response happens in the callback.
     */
    private void setFacebookData(final AccessToken accessToken) {
        GraphRequest request = GraphRequest.newMeRequest(
                accessToken,
                new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(
                            JSONObject object,
                            GraphResponse response) {
                        try {
                            Log.i("FB_Login:Response", response.toString());
                            JSONObject json = response.getJSONObject();

                            // getString throws JSONException for a missing id, email, first name
                            // or last name, which sends control to the error dialog below. The
                            // optional fields become null instead.
                            String fbId         = json.getString("id");
                            String fbEmail      = json.getString("email");
                            String fbFirstName  = json.getString("first_name").trim();
                            String fbLastName   = json.getString("last_name").trim();
                            String fbGender     = (!json.isNull("gender")? json.getString("gender"):null);
                            String fbMIddleName = (!json.isNull("middle_name")? json.getString("middle_name"):null);
                            // Uses the trimmed "name" when it is present, and otherwise joins the
                            // first and last names with a space; a current SDK Profile then
                            // replaces it with the profile name.
                            String fbFullName   = ((!json.isNull("name"))? json.getString("name").trim():fbFirstName+" "+fbLastName);
                            String fbBirthday   = (!json.isNull("birthday")? json.getString("birthday"):null);
                            String fbLocation   = (!json.isNull("location")? json.getString("location"):null);



                            Profile profile = Profile.getCurrentProfile();
                            if(Profile.getCurrentProfile() != null){
                                Log.i("FB_Login:Name", profile.getName() + ", MN: " + profile.getMiddleName());
                                Log.i("FB_Login-ProfilePic: ", ""+profile.getProfilePictureUri(200, 200));
                                profile.getProfilePictureUri(200, 200).toString();
                                fbFullName      = profile.getName();
                            }

                            if(object != null){

                                // Concatenating with an empty string turns a null id into the text
                                // "null". Because the current time is mixed into the UUID, each
                                // sign-in produces a new id.
                                final String ANDROID_ID = ""+ Settings.Secure.getString(getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
                                final UUID deviceUuid   = new UUID(ANDROID_ID.hashCode(), System.currentTimeMillis());
                                String deviceId         = deviceUuid.toString();

                                MeSession.checkNGetCurrentUser(getApplicationContext());
                                // An anonymous user keeps its existing uuid, so the Facebook data
                                // attaches to the same local identity.
                                if(MeSession.currentUserModel != null){
                                    if(MeSession.currentUserModel.getU_logged_src().equalsIgnoreCase("anonymous"))
                                        deviceId    = MeSession.currentUserModel.getU_uuid();
                                }
                                CurrentStatus.checkNGetSettingsDetails(getApplicationContext());
                                final UserModel user = new UserModel(deviceId,
                                        fbFirstName,
                                        fbMIddleName,
                                        fbLastName,
                                        fbFullName,
                                        fbBirthday,
                                        fbGender,
                                        PrileLixProperties.dateFormat.format(new Date()),
                                        "facebook",
                                        1,
                                        fbId,
                                        PrileLixProperties.dateFormat.format(new Date()),
                                        fbEmail,
                                        null,
                                        CurrentStatus.settingsDetailsModel.getEthnicity_id(),
                                        accessToken.getToken(),
                                        null,
                                        false);


                                loadingInfo.setText(getResources().getString(R.string.SYNCING_DATA));
                                // The social login takes the current user's id as it is before
                                // saveOrUpdateUserInfo runs.
                                SocialLoginDetailsModel socialLoginDetailsModel = new SocialLoginDetailsModel(MeSession.currentUserModel.getU_id(), "facebook", fbId, accessToken.getToken(), new Date());
                                int result = saveOrUpdateUserInfo(user, socialLoginDetailsModel);
                                // On success, the user is reloaded, the share-on-wall setting is
                                // set to 1, the settings are re-read, the controls are unlocked
                                // and a completion toast is shown.
                                if(result > 0 ){
                                    MeSession.currentUserModel  = userBl.fetchUserDataByLastLoggedTime();
                                    settingsBl.updateShareOnWallSettingsInfo(CurrentStatus.settingsDetailsModel.getSettings_details_id(),1);
                                    CurrentStatus.settingsDetailsModel = settingsBl.getSettingsDetails();
                                    progressView.setVisibility(View.GONE);
                                    disableEnableControls(true, settingsBody);
                                    Toast toast = Toast.makeText(getApplicationContext(), getResources().getString(R.string.SYNC_COMPLETED), Toast.LENGTH_LONG);
                                    toast.setGravity(Gravity.CENTER, 0, 0);
                                    toast.show();
                                }
                                // The platform sync service is started whether or not the save
                                // succeeded.
                                Intent platformSyncIntent = new Intent(SettingsActivity.this, PlatformSyncService.class);
                                startService(platformSyncIntent);
                            }else{
                                Toast.makeText(getApplicationContext(), "Error User Null" ,Toast.LENGTH_SHORT).show();
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            // Unlocks the controls and hides the progress view, then shows the
                            // exception message in an OK dialog.
                            if(progressView != null){
                                disableEnableControls(true, settingsBody);
                                progressView.setVisibility(View.GONE);
                            }

                            AlertDialog alertDialog = new AlertDialog.Builder(
                                    SettingsActivity.this).create();

                            // Setting Dialog Title
                            alertDialog.setTitle("Faild to login");

                            // Setting Dialog Message
                            alertDialog.setMessage(e.getMessage());

                            // Setting OK Button
                            alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getResources().getString(R.string.OK), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            });

                            // Showing Alert Message
                            alertDialog.show();


                        }
                    }
                });
        Bundle parameters = new Bundle();
        // The requested field list; the callback above reads each of these names.
        parameters.putString("fields", "id,email,first_name,last_name,gender,birthday,middle_name,name,location");
        request.setParameters(parameters);
        request.executeAsync();
    }

    /**
     * Runs the manual sync off the main thread: the view text is read before the work starts, and
     * the UI is restored afterwards.
     */
    public class MyDataAsyncTask extends AsyncTask<String, Integer, Double> {

        private String avgCostText;

        @Override
        protected void onPreExecute() {
            // The cost text is captured on the UI thread here, because the background step must
            // not touch views.
            avgCostText = avgCost.getText().toString();
        }

        @Override
        protected Double doInBackground(String... arg0) {

            postData();
            return null;
        }

        @Override
        protected void onPostExecute(Double result) {

            // Runs after every sync, because postData catches its own errors; the controls are
            // unlocked and the loading text goes back to its waiting message.
            progressView.setVisibility(View.GONE);
            disableEnableControls(true, settingsBody);
            loadingInfo.setText(getResources().getString(R.string.PLEASE_WAIT));
            Toast toast = Toast.makeText(getApplicationContext(), getResources().getString(R.string.SYNC_COMPLETED), Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {

        }

        /**
         * Calls three sync endpoints in order. A failure in the middle one is ignored, so the
         * third one still runs; a failure in the first or third skips the rest, including saving
         * the cost, and is reported to analytics.
         */
        public void postData() {

            try {
                DataSyncHelper dataSyncHelper = new DataSyncHelper();
                dataSyncHelper.fetchDrinkHistory(SettingsActivity.this, "https://portal.example/DataSync/serviceSyncAlcoDiary");

                try {
                    dataSyncHelper = new DataSyncHelper();
                    dataSyncHelper.fetchDrinkHistory(SettingsActivity.this, "https://portal.example/impactCalculator/fetchImpact");
                } catch (Exception e) {
                }

                dataSyncHelper = new DataSyncHelper();
                dataSyncHelper.fetchDrinkHistory(SettingsActivity.this, "https://portal.example/DataSync/syncRemainingRecords");

                // Leading non-digits such as a symbol and a space are removed, and the rest is
                // parsed for the default locale. For example, "£ 1,234.5" becomes "1,234.5" and is
                // stored as 1234.5.
                pref.edit().putFloat("AvgCost", DecimalFormat.getInstance().parse(avgCostText.replaceFirst("^\\D+", "")).floatValue()).commit();
            } catch (Exception e) {
            new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(SettingsActivity.this, e);
        }
        }
    }
}
