package com.milario.prilelix;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.RequiresApi;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.prilelix.alcochangeqs.PrileLixSpalshScreenActivity;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.readystatesoftware.viewbadger.BadgeView;
import com.milario.prilelix.chart.bl.UserEmotionbl;
import com.milario.prilelix.chart.model.UserEmotionModel;
import com.milario.prilelix.common.PrileLixProperties;
import com.milario.prilelix.common.CommonActions;
import com.milario.prilelix.common.FireBaseLogEvents;
import com.milario.prilelix.common.services.LocationService;
import com.milario.prilelix.connectfriends.ConnectMainActivity;
import com.milario.prilelix.database.SQLiteDataSource;
import com.milario.prilelix.emotion.CaptureListener;
import com.milario.prilelix.emotion.EmotionCaptureView;
import com.milario.prilelix.models.Appointment;
import com.milario.prilelix.models.Article;
import com.milario.prilelix.models.CurrencyModel;
import com.milario.prilelix.models.DrinkFreeDay;
import com.milario.prilelix.models.ImpactCalculator;
import com.milario.prilelix.nudge.bl.BiUserResponseHistoryBL;
import com.milario.prilelix.nudge.model.BiUserResponseHistoryModel;
import com.milario.prilelix.nudges.NudgesPagerAdapter;
import com.milario.prilelix.pam.activity.AddDrinkSingleTouchActivity;
import com.milario.prilelix.pam.bl.DrinkBL;
import com.milario.prilelix.pam.bl.UserAlcoholConsumptionBL;
import com.milario.prilelix.pam.model.UserAlcoholConsumptionModel;
import com.milario.prilelix.personalpreferences.bl.DailyGoalBL;
import com.milario.prilelix.personalpreferences.model.DailyGoalModel;
import com.milario.prilelix.soberSeptember.SoberSeptemberActivity;
import com.milario.prilelix.social.model.FriendsModel;
import com.milario.prilelix.user.activity.PersonalProfileActivity;
import com.milario.prilelix.user.bl.DeviceBL;
import com.milario.prilelix.user.bl.PersonalHealthInfobl;
import com.milario.prilelix.user.bl.Settingsbl;
import com.milario.prilelix.user.bl.UserSocialPrivacySettingsBL;
import com.milario.prilelix.user.model.PersonalHealthInfoModel;
import com.milario.prilelix.user.model.UserModel;
import com.milario.prilelix.user.model.UserSocialPrivacySettingsModel;
import com.milario.prilelix.utilities.AlertDialogHelper;
import com.milario.prilelix.utilities.AppUtils;
import com.milario.prilelix.utilities.AutoRecyclerViewAdapter;
import com.milario.prilelix.utilities.CircleImageView;
import com.milario.prilelix.utilities.DataSyncHelper;
import com.milario.prilelix.utilities.DateFunctions;
import com.milario.prilelix.utilities.GoogleAnalyticsTracking;
import com.milario.prilelix.utilities.HttpRequester;
import com.milario.prilelix.utilities.JSONHandler;
import com.milario.prilelix.utilities.NudgeFunctions;
import com.milario.prilelix.utilities.PermissionManager;
import com.milario.prilelix.utilities.PopUpHelper;
import com.milario.prilelix.utilities.SolutionType;
import com.milario.prilelix.utilities.StringTools;
import com.milario.prilelix.utilities.TypefacedTextView;
import com.milario.prilelix.utilities.ViewUtilities;
import com.milario.prilelix.utilities.functions.CurrentStatus;
import com.milario.prilelix.utilities.functions.MathUtils;
import com.milario.prilelix.utilities.functions.MeSession;
import com.milario.prilelix.utilities.slidingmenu.ActivityBase;
import com.milario.prilelix.utilities.slidingmenu.SlidingMenuBuilderConcrete;
import com.milario.dryjanuary.R;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.TimeZone;

import org.codechimp.apprater.AppRater;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Class ACHomeActivity extends Sliding Menu class to establish the app's
 * main menu and hosts data for various periods in calendar.
 */
public class ACHomeActivity extends ActivityBase implements CaptureListener {

    /**
     * The Mandatory permissions.
     */
    private static final String[] mandatoryPermissions = {"android.permission.WRITE_EXTERNAL_STORAGE"};
    /**
     * Preferences key that holds the current push token. createDryJanuary compares the new FCM
     * token with the value stored here, and updateDeviceTokenAsyncTask empties it after a failed
     * upload so that the next start sends the token again.
     */
    private static final String PROPERTY_REG_ID = "registration_id";
    /**
     * Static, so its value carries across activity instances. onCreate sets it when storage
     * permission is already held, and onRequestPermissionsResult sets it for REQUEST_ID2.
     */
    private static boolean mandatoryPermissionGranted;
    /**
     * The extras.
     */
    Bundle extras = null;
    /**
     * The nudge audited.
     */
    boolean nudgeAudited = false;
    LinearLayout caloriesLayout, moneySavedLayout, unitsActionLayout, nudgeHolder, nudgeLayout, regularDetailsHolder;
    // Permissions used for the call feature.
    private static boolean permissionGranted;
    private static boolean expanded;
    private static final String[] requiredPermissions = {"android.permission.CALL_PHONE"};
    ImageButton notificationButton, addButton, moreButton;
    Button weekButton, monthButton, yearButton, goalButton;
    BadgeView nudgeBadge;
    RelativeLayout streakActionLayout;
    /**
     * Static flag. createCommon clears it for each new session, and the delayed audit runnable in
     * onResume gives up without doing any work when it is true.
     */
    static boolean loggedOut;
    private LeaderboardAdapter leaderboardAdapter;
    private ViewPager _mViewPager, _mViewPagerNudge;
    private ACHomeAdaptor _adapter;
    private NudgesPagerAdapter _adapterNudge;
    /**
     * Default shared preferences, assigned in onCreate before createDryJanuary runs and assigned
     * again in onResume. Most of the one-time flags, stored dates and counters used by this class
     * live here.
     */
    SharedPreferences prefs;
    private TextView welcomeMessage, drinkFreeDays, caloriesSaved, moneySaved,
            nudge, unreadNotifications, tv_dfd, currentStreakCntTv,
            currentStreakLabelTv, bestStreakCntTv, bestStreakLabelTV, close, message, unitSavedTv, streakForLabelTv,
            caloriesUnit, todayProgressTv, nameTv, moreArticles, daysRemaining;
    private FrameLayout articlesFlyt, messageHolder;
    private LinearLayout homeBannerLlyt, quickAddBtn;
    private ImageButton connectFriendsBtn;
    private CircleImageView profileImg;
    private ImageView todayProgressIv;
    /**
     * The impact calculator's units divided by 7, set in createDryJanuary. updateDrinkFreeDayViews
     * multiplies it by the number of drink-free days to get the units-saved figure.
     */
    private float unitSaved;
    private RelativeLayout rlBottomLayer;
    /**
     * Notification channel with id "default". It is created on API 26 and later before a
     * notification is cancelled, and setDryJanuaryValues replaces it with a fresh instance.
     */
    private NotificationChannel mChannel;
    private RelativeLayout overlay;
    /**
     * Kept in a field because SharedPreferences holds registered listeners only weakly. A listener
     * referenced only from a local variable could be garbage collected and silently stop receiving
     * preference changes.
     */
    private SharedPreferences.OnSharedPreferenceChangeListener myNetworkPrefsListener;
    private RecyclerView latestArticles;
    private GridLayoutManager gridLayoutManager;
    private FirebaseAnalytics mFirebaseAnalytics;
    private FeedAdapter feedAdapter;
    private boolean nudgeFullView = false;
    /**
     * Set by checkTodayProgress to 1 when today has no drink_free_days row and to 0 when it has
     * one. The show methods add it to their days-to-go count, so a day with no answer yet still
     * counts as remaining.
     */
    private int todayDrinkProgress = 0;
    /**
     * Token read from FirebaseInstanceId in createDryJanuary. It can be null, in which case the
     * comparison with the stored token and the upload are skipped.
     */
    private String fcmToken = "";
    private int todayDndCount = 0;

    /**
     * Today's record as returned by DrinkDaysCalendarActivity.getDrinkDaysForToday, or null when
     * there is none. updateStreakViews and setDryJanuaryValues both branch on it.
     */
    DrinkDay todayDrinkDay = null;
    /**
     * Helper used by fetchCurrencies to download the active currency list.
     */
    private DataSyncHelper dataSync = new DataSyncHelper();

    String logTag="AcHomeActivity";

    /**
     * Asks whether the user drank and records the answer as a DrinkFreeDay. With fromNudge true
     * the question is about yesterday, otherwise about today. Users without a personal health
     * profile get a prompt instead: for isDryJanuary with no saved impact calculator (id below 1)
     * a popup that leads to ImpactCalculatorActivity, otherwise AlertDialogHelper.alertProfile.
     * Profile users outside the isDryJanuary and isiGoDry types go straight to
     * AddDrinkSingleTouchActivity without a question.
     */
    private void askIfDrank(final boolean fromNudge) {
        if (CurrentStatus.personalProfileFlag) {
            if (SolutionType.isDryJanuary() || SolutionType.isiGoDry()) {
                // If the lookup throws, val stays -1. None of the three branches below then sets a
                // message, and the dialog shows its buttons with no text.
                int val = -1;
                try {
                    val = DrinkDaysCalendarActivity.getDrinkDayForDate(this, new Date());
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
                // Final so that both button handlers can capture it. It is moved back one day for
                // a nudge, so the stored record and the message refer to yesterday, while val
                // above is always looked up for today's date.
                final Calendar LastDate = Calendar.getInstance();
                if (fromNudge) {
                    LastDate.add(Calendar.DATE, -1);
                }
                final AlertDialog.Builder dialog = new AlertDialog.Builder(new ContextThemeWrapper(ACHomeActivity.this, android.R.style.Theme_Holo_Light_Dialog));
                String msg;
                // The value returned by DrinkDaysCalendarActivity.getDrinkDayForDate picks the
                // wording. 2 uses ASK_DRINK_DAY_DATE, 0 uses MODIFY_DRINK_DAY_DATE_FROM_DRUNK and
                // 1 uses MODIFY_DRINK_DAY_DATE_FROM_SOBER, each filled with the relative date text
                // for LastDate.
                if (val == 2) {
                    msg = this.getResources().getString(R.string.ASK_DRINK_DAY_DATE, StringTools.getRelativeDateString(this, LastDate));
                    dialog.setMessage(msg);
                } else if (val == 0) {
                    msg = this.getResources().getString(R.string.MODIFY_DRINK_DAY_DATE_FROM_DRUNK, StringTools.getRelativeDateString(this, LastDate));
                    dialog.setMessage(msg);
                } else if (val == 1) {
                    msg = this.getResources().getString(R.string.MODIFY_DRINK_DAY_DATE_FROM_SOBER, StringTools.getRelativeDateString(this, LastDate));
                    dialog.setMessage(msg);
                }
                dialog.setCancelable(true);
                // Both button labels are picked at random from the DID_DRINK and DID_NOT_DRINK
                // string arrays, so the same question can show different wording each time the
                // dialog opens.
                String drank[] = getResources().getStringArray(R.array.DID_DRINK);
                dialog.setPositiveButton(drank[new Random().nextInt(drank.length)],
                        new DialogInterface.OnClickListener() {

                            @RequiresApi(api = android.os.Build.VERSION_CODES.LOLLIPOP)
                            public void onClick(DialogInterface dialog, int which) {
                                DrinkFreeDay drinkDay = new DrinkFreeDay();
                                drinkDay.setDate(LastDate.getTime());
                                // The record returned by getModel for this date replaces the blank
                                // one. Only its response type, relationship and did_drink fields
                                // are then set before it is persisted.
                                drinkDay = drinkDay.getModel(ACHomeActivity.this);
                                // The response type tells apart answers given through a nudge and
                                // answers entered by hand from the home screen.
                                drinkDay.setResponse_type((fromNudge) ? PrileLixProperties.ACDidNotDrinkResponseType.Nudge.value : PrileLixProperties.ACDidNotDrinkResponseType.Manual.value);
                                drinkDay.setRelationship_uuid("");
                                drinkDay.setDid_drink(DrinkFreeDay.DID_DRINK);
                                drinkDay.persist(ACHomeActivity.this, true);
                                (new GoogleAnalyticsTracking()).googleAnalyticsEventTracking(ACHomeActivity.this, "DRY USER RESPONSE", "Tap Button", "", 0L);
                                try {
                                    // The same toast is queued twice, so it stays on screen for
                                    // two short durations back to back.
                                    for (int i = 0; i < 2; i++) {
                                        Toast reason = Toast.makeText(ACHomeActivity.this, getString(SolutionType.isDryJanuary() ? R.string.DRINK_DAY_DRUNK : R.string.DRINK_DAY_DRUNK_IGD), Toast.LENGTH_SHORT);
                                        reason.setGravity(Gravity.CENTER, 0, 0);
                                        reason.show();
                                    }
                                    // The UI thread sleeps 100 ms before the counters are read
                                    // again. For isDryJanuary, setDryJanuaryValues then redraws
                                    // the month view; for other types the branch below redraws
                                    // this month's totals in place.
                                    Thread.sleep(100);
                                    if (SolutionType.isDryJanuary()) {
                                        setDryJanuaryValues();
                                    } else {
                                        // For other types the month's drink-free count is sized by
                                        // its number of digits. Up to 2 digits use full size, 3 or
                                        // 4 digits use half size, and 5 or more digits use half
                                        // size with MathUtils.prettyCount. For example, 7 shows as
                                        // "7" at home_dnd_size and 120 shows as "120" at
                                        // home_dnd_size_half.
                                        int totalDays = 0;
                                        totalDays = DrinkDaysCalendarActivity.getDrinkFreeDaysForMonth(ACHomeActivity.this, new Date());
                                        int size = (int) ACHomeActivity.this.getResources().getDimension(R.dimen.home_dnd_size);
                                        int smallerSize = (int) ACHomeActivity.this.getResources().getDimension(R.dimen.home_dnd_size_half);
                                        if (String.valueOf(totalDays).length() > 2) {
                                            ACHomeActivity.this.drinkFreeDays.setTextSize(ViewUtilities.convertSpToPixels(smallerSize, getApplicationContext()));
                                            if (String.valueOf(totalDays).length() > 4) {
                                                ACHomeActivity.this.drinkFreeDays.setText(MathUtils.prettyCount(totalDays));
                                            } else {
                                                ACHomeActivity.this.drinkFreeDays.setText(String.valueOf(totalDays));
                                            }
                                        } else {
                                            ACHomeActivity.this.drinkFreeDays.setTextSize(ViewUtilities.convertSpToPixels(size, getApplicationContext()));
                                            ACHomeActivity.this.drinkFreeDays.setText(String.valueOf(totalDays));
                                        }
                                        tv_dfd.setText(getResources().getQuantityString(R.plurals.DRINK_FREE_DAYS, totalDays, totalDays));
                                        // Money saved is the number of days times a daily cost.
                                        // The daily cost is the stored AvgCost, or 8.15 when
                                        // liqour metrics id is 1 and 7.7 otherwise, divided by 7,
                                        // and the result is formatted as US or UK currency. With
                                        // no AvgCost, id 1 and 10 days: 8.15 / 7 is about 1.164,
                                        // so the text is $11.64. A whole amount such as 14.00
                                        // shows as $14 because ".00" is removed.
                                        NumberFormat format = DecimalFormat.getCurrencyInstance(CurrentStatus.settingsDetailsModel.getLiqour_metrics_id() == 1 ? Locale.US : Locale.UK);
                                        float perUnitCost = prefs.getFloat("AvgCost", (CurrentStatus.settingsDetailsModel.getLiqour_metrics_id() == 1 ? 8.15f : 7.7f)) / 7;
                                        ACHomeActivity.this.moneySaved.setText(format.format(totalDays * perUnitCost).replace(".00", ""));
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                // Only a "drank" answer goes on to AddDrinkSingleTouchActivity so
                                // the drinks can be entered. The dialog is cancelled after that
                                // activity has been started.
                                Intent intent = new Intent(ACHomeActivity.this, AddDrinkSingleTouchActivity.class);
                                startActivity(intent);
                                dialog.cancel();
                            }
                        });
                String drank2[] = getResources().getStringArray(R.array.DID_NOT_DRINK);
                // Mirrors the positive handler but stores DID_NOT_DRINK, sends 1 instead of 0 as
                // the analytics value, and does not open the add-drink screen afterwards.
                dialog.setNegativeButton(drank2[new Random().nextInt(drank2.length)],
                        new DialogInterface.OnClickListener() {

                            @RequiresApi(api = android.os.Build.VERSION_CODES.LOLLIPOP)
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                DrinkFreeDay drinkDay = new DrinkFreeDay();
                                drinkDay.setDate(LastDate.getTime());
                                drinkDay = drinkDay.getModel(ACHomeActivity.this);
                                drinkDay.setResponse_type((fromNudge) ? PrileLixProperties.ACDidNotDrinkResponseType.Nudge.value : PrileLixProperties.ACDidNotDrinkResponseType.Manual.value);
                                drinkDay.setRelationship_uuid("");
                                drinkDay.setDid_drink(DrinkFreeDay.DID_NOT_DRINK);
                                drinkDay.persist(ACHomeActivity.this, true);
                                (new GoogleAnalyticsTracking()).googleAnalyticsEventTracking(ACHomeActivity.this, "DRY USER RESPONSE", "Tap Button", "", 1L);
                                try {
                                    for (int i = 0; i < 2; i++) {
                                        Toast reason = Toast.makeText(ACHomeActivity.this, getString(SolutionType.isDryJanuary() ? R.string.DRINK_DAY_SOBER : R.string.DRINK_DAY_SOBER_IGD), Toast.LENGTH_SHORT);
                                        reason.setGravity(Gravity.CENTER, 0, 0);
                                        reason.show();
                                    }
                                    Thread.sleep(100);
                                    if (SolutionType.isDryJanuary()) {
                                        setDryJanuaryValues();
                                    } else {
                                        int totalDays = 0;
                                        totalDays = DrinkDaysCalendarActivity.getDrinkFreeDaysForMonth(ACHomeActivity.this, new Date());
                                        int size = (int) ACHomeActivity.this.getResources().getDimension(R.dimen.home_dnd_size);
                                        int smallerSize = (int) ACHomeActivity.this.getResources().getDimension(R.dimen.home_dnd_size_half);
                                        if (String.valueOf(totalDays).length() > 2) {
                                            ACHomeActivity.this.drinkFreeDays.setTextSize(ViewUtilities.convertSpToPixels(smallerSize, getApplicationContext()));
                                            if (String.valueOf(totalDays).length() > 4) {
                                                ACHomeActivity.this.drinkFreeDays.setText(MathUtils.prettyCount(totalDays));
                                            } else {
                                                ACHomeActivity.this.drinkFreeDays.setText(String.valueOf(totalDays));
                                            }
                                        } else {
                                            ACHomeActivity.this.drinkFreeDays.setTextSize(ViewUtilities.convertSpToPixels(size, getApplicationContext()));
                                            ACHomeActivity.this.drinkFreeDays.setText(String.valueOf(totalDays));
                                        }
                                        tv_dfd.setText(getResources().getQuantityString(R.plurals.DRINK_FREE_DAYS, totalDays, totalDays));
                                        NumberFormat format = DecimalFormat.getCurrencyInstance(CurrentStatus.settingsDetailsModel.getLiqour_metrics_id() == 1 ? Locale.US : Locale.UK);
                                        float perUnitCost = prefs.getFloat("AvgCost", (CurrentStatus.settingsDetailsModel.getLiqour_metrics_id() == 1 ? 8.15f : 7.7f)) / 7;
                                        ACHomeActivity.this.moneySaved.setText(format.format(totalDays * perUnitCost).replace(".00", ""));
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                dialog.cancel();
                            }
                        });
                dialog.show();
                // Clears the extra on the activity's intent. A later check of AskIfDrank on this
                // same intent, like the one in createCommon, then finds false and does not ask a
                // second time.
                getIntent().putExtra("AskIfDrank", false);
            } else {
                Intent intent = new Intent(this, AddDrinkSingleTouchActivity.class);
                startActivity(intent);
            }
        } else {
            // Without a profile there is nothing to record yet. The user is sent to fill in the
            // impact calculator or the profile first.
            if (SolutionType.isDryJanuary() && ImpactCalculator.getImpactCalculator(ACHomeActivity.this).getId() < 1) {
                PopUpHelper.ok(this, "Please enter your average drinking details", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent impactIntent = new Intent(ACHomeActivity.this, ImpactCalculatorActivity.class);
                        startActivity(impactIntent);
                    }
                }, false);
            } else {
                AlertDialogHelper dialogHelper = new AlertDialogHelper();
                dialogHelper.alertProfile(this);
            }
        }

    }

    /*UI related methods*/
    private void checkDryDaysSurvey() {
        // Offers a survey at most every second day until the user takes it or refuses it. The
        // first run stores today's midnight as SurveyDate in Date.toString form, and it is parsed
        // back with the matching pattern. Only when DateFunctions reports exactly 2 days between
        // that date and today does the server check run, and a prompt can appear. Any failure,
        // such as a parse or network error, is caught and skips the rest of the method.
        try {
            prefs = PreferenceManager.getDefaultSharedPreferences(this);
            // CheckSurvey starts as true. It is set to false when the server reports surveyStatus
            // true or when the user picks Never; after that the method does nothing.
            if (prefs.getBoolean("CheckSurvey", true)) {
                Calendar calendarWeek = Calendar.getInstance(Locale.getDefault());
                Date wokeTime1=new Date();
                calendarWeek.setTime(wokeTime1);
                calendarWeek.set(Calendar.HOUR_OF_DAY, 0);
                calendarWeek.set(Calendar.MINUTE, 0);
                calendarWeek.set(Calendar.SECOND, 0);
                Date woketime = calendarWeek.getTime();
                if (prefs.getString("SurveyDate", null) == null) {
                    prefs.edit().putString("SurveyDate", calendarWeek.getTime().toString()).apply();
                }
                String prefDate = prefs.getString("SurveyDate", null);
                Date dWokeTime = new SimpleDateFormat("E MMM dd HH:mm:ss Z yyyy", Locale.getDefault()).parse(prefDate);
                Calendar cal = Calendar.getInstance(Locale.getDefault());
                cal.setTime(dWokeTime);
                Calendar c = Calendar.getInstance(Locale.getDefault());
                // Today's midnight is built again here. Its gap to the stored date decides both
                // the server check and whether the dialog appears.
                c.set(Calendar.HOUR_OF_DAY, 0);
                c.set(Calendar.MINUTE, 0);
                c.set(Calendar.SECOND, 0);
                c.setTime(c.getTime());
                DateFunctions dateFunctions = new DateFunctions();
                int days = dateFunctions.intervelBetwen2DateInDays(cal.getTime(), c.getTime());
                // The status request returns its response directly, using the user's uuid and
                // access token. A reply whose status is not success leaves both flags as they
                // were.
                if (days == 2) {
                    HashMap<String, String> params = new HashMap<String, String>();
                    params.put("uuid", MeSession.currentUserModel.getU_uuid());
                    params.put("access_token", MeSession.currentUserModel.getU_access_token());
                    try {
                        JSONObject response;
                        response = HttpRequester.HttpGetRequest(this, "https://portal.app.example/checkUserSurvey", params, false);
                        if (response.getString("status").equalsIgnoreCase(("success"))) {
                            if (response.getBoolean("surveyStatus")) {
                                prefs.edit().putBoolean("CheckSurvey", false).apply();
                                prefs.edit().putBoolean("SurveyStatus", response.getBoolean("surveyStatus")).apply();
                            } else {
                                prefs.edit().putBoolean("CheckSurvey", true).apply();
                                prefs.edit().putBoolean("SurveyStatus", response.getBoolean("surveyStatus")).apply();
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // SurveyDate is reset before the dialog shows, so both Later and a dismissed
                // dialog wait another two days. Take Survey opens the survey page in a browser and
                // leaves CheckSurvey unchanged.
                if (prefs.getBoolean("WelcomePopUpShown", false) && !prefs.getBoolean("SurveyStatus", false) && days == 2) {
                    prefs.edit().putString("SurveyDate", String.valueOf(calendarWeek.getTime().toString())).apply();
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
                    // set title
                    alertDialogBuilder.setTitle("Survey");
                    // set dialog message
                    alertDialogBuilder
                            .setMessage("Do you like to take a survey on Dry Days?")
                            .setPositiveButton("Take Survey", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    FireBaseLogEvents.loggingEvent("Welcome_Message", null);
                                    String surveypath = "https://portal.app.example/dryjanuary/userSurvey?uuid=" + MeSession.currentUserModel.getU_uuid();
                                    Log.i("PrefDate", surveypath);
                                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(surveypath));
                                    startActivity(browserIntent);
                                }
                            })
                            .setNegativeButton("Never", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    prefs.edit().putBoolean("CheckSurvey", false).apply();
                                    dialog.cancel();
                                }
                            });
                    alertDialogBuilder.setNeutralButton("Later", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
                    //open dialog
                    AlertDialog alertDialog = alertDialogBuilder.create();
                    alertDialog.show();
                    alertDialogBuilder.setCancelable(false);
                }
            }
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }

    /**
     * Adds the email preference column, with default 0, to a user table that lacks it.
     * isColumnExist decides, so calling this on every start adds the column at most once. Errors
     * are printed and ignored.
     */
    private void checkEmailPrefInUserTable() {
        try {
            SQLiteDataSource sqLiteDataSource = new SQLiteDataSource(getApplicationContext());
            SQLiteDatabase mDb = sqLiteDataSource.openWritableDatabase();
            if (!this.isColumnExist("user", PrileLixProperties.DB_USER_EMAIL_PREFERENCE, mDb)) {
                mDb.execSQL("ALTER TABLE user ADD "
                        + PrileLixProperties.DB_USER_EMAIL_PREFERENCE + " INTEGER DEFAULT 0;");
            }
            mDb.close();
            sqLiteDataSource.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Invites the user to the community group until they accept. The prompt needs at least 2 days
     * since dd_fb_comm_date and fewer than 5 earlier declines. Maybe later stores today's date and
     * adds one to the count, so the prompt never appears again after the fifth decline. Go sets
     * dd_fb_comm_flag, which stops every later prompt.
     */
    private void checkFacebookCommunityView() {
        if (!prefs.getBoolean("dd_fb_comm_flag", false)) {
            final String dd_fb_comm_date = prefs.getString("dd_fb_comm_date", null);
            final String today_date = (PrileLixProperties.dateCurFormat.format(new Date()));
            final int dd_fb_comm_count = prefs.getInt("dd_fb_comm_count", 0);
            // On the first run, today's date and a zero count are stored so the two-day wait
            // starts now. The local values read above keep their earlier contents for the rest of
            // this call.
            if (dd_fb_comm_date == null) {
                prefs.edit().putString("dd_fb_comm_date", today_date).commit();
                prefs.edit().putInt("dd_fb_comm_count", 0).commit();
            }
            int num_days = PrileLixProperties.getDateDifference(today_date, dd_fb_comm_date);
            if (num_days >= 2 && dd_fb_comm_count < 5) {
                final AlertDialog.Builder alertDialog = new AlertDialog.Builder(new ContextThemeWrapper(this, android.R.style.Theme_Holo_Light_Dialog));
                alertDialog.setTitle(R.string.alert_fb_comm_title);
                alertDialog.setMessage(R.string.alert_fb_comm_content);
                alertDialog.setCancelable(false);

                alertDialog.setNegativeButton(R.string.may_be_later, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        (new GoogleAnalyticsTracking()).googleAnalyticsEventTracking(ACHomeActivity.this, "FACEBOOK COMMUNITY", "Facebook Community", "", -1L);
                        prefs.edit().putString("dd_fb_comm_date", today_date).commit();
                        prefs.edit().putInt("dd_fb_comm_count", dd_fb_comm_count + 1).commit();
                        dialog.cancel();
                    }
                });
                alertDialog.setPositiveButton(R.string.go_text, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        (new GoogleAnalyticsTracking()).googleAnalyticsEventTracking(ACHomeActivity.this, "FACEBOOK COMMUNITY", "Facebook Community", "", 1L);
                        prefs.edit().putBoolean("dd_fb_comm_flag", true).commit();
                        Intent facebookIntent;
                        try {
                            ACHomeActivity.this.getApplicationContext().getPackageManager().getApplicationInfo("com.facebook.katana", 0);
                            facebookIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("fb://group/" + "YOUR_FACEBOOK_GROUP_ID"));
                        } catch (PackageManager.NameNotFoundException e) {
                            facebookIntent = new Intent(Intent.ACTION_VIEW);
                            facebookIntent.setData(Uri.parse("https://www.facebook.com/groups/" + "YOUR_FACEBOOK_GROUP_ID"));
                        }
                        ACHomeActivity.this.startActivity(facebookIntent);
                        dialog.cancel();
                    }
                });
                alertDialog.show();
            }
        }
    }

    /**
     * Runs GetSoberSeptemberAsyncTask until the server has confirmed registration once. That
     * success stores isSoberSeptember as true, and later calls do nothing.
     */
    private void checkSoberSeptember() {
        boolean isSoberSeptemberRegistered = prefs.getBoolean(PrileLixProperties.isSoberSeptember, false);
        if (!isSoberSeptemberRegistered) {
            new GetSoberSeptemberAsyncTask().execute();
        }
    }

    /**
     * Second half of onCreate, run after createDryJanuary has set the layout and found the views.
     * It reloads the session caches, makes sure the user has privacy settings and seven daily goal
     * rows, adjusts the window, relaxes StrictMode, starts the database upload, and may ask about
     * yesterday's drinking or prompt for a profile.
     */
    private void createCommon() {
        DailyGoalBL dailyGoalBL;
        PersonalHealthInfoModel personalHealthInfoModel;
        CurrentStatus.checkNGetDrinkDependentUnits(this);
        MeSession.checkNGetUserDeviceInfo(this);
        MeSession.checkNGetCurrentUser(this);
        MeSession.checkNGetHealthInfo(this);

        // Reset here so that the delayed audit work in onResume runs for the new session.
        ACHomeActivity.loggedOut = false;

        // Privacy settings are kept only for users whose logged_src is not anonymous. When none
        // exist, a default row is inserted and read back so that CurrentStatus holds it.
        if (!MeSession.currentUserModel.getU_logged_src().equalsIgnoreCase("anonymous")) {
            CurrentStatus.checkNGetUserSocialPrivacySettings(this);
            if (CurrentStatus.userSocialPrivacySettingsModel == null) {
                UserSocialPrivacySettingsModel m2 = new UserSocialPrivacySettingsModel(1, 1, 0, 0, new Date(),
                        new Date(), CurrentStatus.generateUuid(this));
                UserSocialPrivacySettingsBL se2 = new UserSocialPrivacySettingsBL(this);
                se2.insertSocialPrivacySettings(m2);
                CurrentStatus.checkNGetUserSocialPrivacySettings(this);
            }
        }

        dailyGoalBL = new DailyGoalBL(this.getApplicationContext());
        if (!dailyGoalBL.getRows()) {

            // A weekly target of 21 units is used when no health info is loaded; otherwise the
            // health info's weekly goal is spread over weekday indexes 1 to 7.
            int alcohol_unit_target = 21;
            if ((personalHealthInfoModel = MeSession.currentHealthInfoModel) != null) {
                alcohol_unit_target = personalHealthInfoModel.getUhi_weekly_goal();
            }
            for (int weekday_index = 1; weekday_index < 8; weekday_index++) {
                DailyGoalModel dailyGoalModel;
                // Integer division spreads the weekly target over seven rows, and the remainder adds
                // one unit to each of the first days. 21 gives 3 a day; 10 gives 2,2,2,1,1,1,1.
                dailyGoalModel = new DailyGoalModel(MeSession.currentUserModel.getU_id(), weekday_index,
                        alcohol_unit_target / 7 + (weekday_index <= alcohol_unit_target % 7 ? 1 : 0), CurrentStatus.generateUuid(this.getApplicationContext()),
                        new Date(), new Date());
                dailyGoalBL.insertGoals(dailyGoalModel);
            }
        }

        CurrentStatus.checkNGetDisplayMetrics(this);

        // A display height of at most 480, as measured by checkNGetDisplayMetrics, switches to
        // full screen with no title.
        if (CurrentStatus.displayHeight <= 480.0F) {
            //hide the status bar
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        //hide the title bar
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }

        // Lets the main thread do disk and network work without StrictMode penalties. Requests in
        // this class that return their response directly, such as the one in downloadAllFeeds when
        // no feeds are stored, run under this policy.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        extras = getIntent().getExtras();

        // The badge is bound to nudgeHolder. Clicking the holder marks the current date's nudges
        // as read, hides the badge and opens the nudge list.
        nudgeBadge = new BadgeView(this, nudgeHolder);
        if (nudgeHolder != null) {
            nudgeHolder.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BiUserResponseHistoryBL biBl = new BiUserResponseHistoryBL(ACHomeActivity.this);
                    biBl.updateNudgeHistoryIsRead(new Date());
                    nudgeBadge.setVisibility(View.GONE);
                    nudgeHolder.setVisibility(View.VISIBLE);
                    nudgeListDisplay();
                }
            });
        }
        //Get current user
        MeSession.checkNGetCurrentUser(getApplicationContext());
        // Uploads the local database in the background. homeActivity must be set before execute,
        // because both doInBackground and onPostExecute use it.
        UploadLocalDBAsyncTask uploadLocalDB = new UploadLocalDBAsyncTask();
        uploadLocalDB.homeActivity = this;
        uploadLocalDB.execute();
        PersonalHealthInfobl phil = new PersonalHealthInfobl(this);
        // Recomputed here because askIfDrank, which may be called just below, branches on this
        // flag.
        CurrentStatus.personalProfileFlag = phil.isUserPersonalHealthInfoExist(MeSession.currentUserModel.getU_id());
        // A launch that carries AskIfDrank true in the isDryJanuary or isiGoDry types asks right
        // away, about yesterday.
        if ((SolutionType.isDryJanuary(this) || SolutionType.isiGoDry(this)) && getIntent().getBooleanExtra("AskIfDrank", false)) {
            askIfDrank(true);
        }
        // Users with no profile who have already seen the clinical help screen get the profile
        // prompt.
        if (!CurrentStatus.personalProfileFlag && prefs.getBoolean("clinical_help_screen_shown", false)) {
            AlertDialogHelper dialogHelper = new AlertDialogHelper();
            dialogHelper.alertProfile(this);
        }
    }

    /**
     * First half of onCreate. It sets the home layout, runs the one-time currency and database
     * migrations, shows the welcome popup once, finds every view and wires its click handler, then
     * handles extras from a notification tap. It ends with the one-time prompts, the app rating
     * hook, the push token check and the monthly currency refresh. askIfDrank and the show methods
     * depend on the views found here, so this must run before createCommon and before onResume.
     */
    @SuppressLint("NewApi")
    private void createDryJanuary() {
        int currentapiVersion = Build.VERSION.SDK_INT;
        setContentView(R.layout.home_dryjanuary2);
        // initCurrency reads CurrentStatus.settingsDetailsModel as it stands at this point; the
        // settings are reloaded from Settingsbl only further down.
        initCurrency();
        migrateNotificationTable();
        checkEmailPrefInUserTable();
        // WelcomePopUpShown is committed before the dialog appears, so the popup shows once even
        // if the user leaves without tapping. Let's begin closes it and opens
        // ImpactCalculatorActivity. checkDryDaysSurvey also waits for this flag.
        if (!prefs.getBoolean("WelcomePopUpShown", false)) {
            final Dialog dialog = new Dialog(this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.welcome_popup_dj2);
            TextView letsBegin = (TextView) dialog.findViewById(R.id.tv_letsBegin);
            letsBegin.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.cancel();
                    Intent impactIntent = new Intent(ACHomeActivity.this, ImpactCalculatorActivity.class);
                    startActivity(impactIntent);
                }
            });
            prefs.edit().putBoolean("WelcomePopUpShown", true).commit();
            dialog.setCancelable(false);
            dialog.show();
        }
        homeBannerLlyt = (LinearLayout) findViewById(R.id.home_banner_ll);
        articlesFlyt = (FrameLayout) findViewById(R.id.article_lyt);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) homeBannerLlyt.getLayoutParams();

        CurrentStatus.checkNGetDrinkDependentUnits(this);
        MeSession.checkNGetUserDeviceInfo(this);
        MeSession.checkNGetCurrentUser(this);
        MeSession.checkNGetHealthInfo(this);

        Settingsbl settingsbl = new Settingsbl(this);
        CurrentStatus.settingsDetailsModel = settingsbl.getSettingsDetails();
        PersonalHealthInfobl phil = new PersonalHealthInfobl(this);
        CurrentStatus.personalProfileFlag = phil.isUserPersonalHealthInfoExist(MeSession.currentUserModel.getU_id());

        unreadNotifications = (TextView) findViewById(R.id.tv_unreadNotifications);
        tv_dfd = (TextView) findViewById(R.id.textView2);
        regularDetailsHolder = (LinearLayout) findViewById(R.id.ll_regularDetailsHolder);
        messageHolder = (FrameLayout) findViewById(R.id.fl_messageHolder);
        notificationButton = (ImageButton) findViewById(R.id.ib_notification);
        addButton = (ImageButton) findViewById(R.id.ib_add);
        weekButton = (Button) findViewById(R.id.btn_week);
        monthButton = (Button) findViewById(R.id.btn_month);
        yearButton = (Button) findViewById(R.id.btn_year);
        goalButton = (Button) findViewById(R.id.btn_goal);
        welcomeMessage = (TextView) findViewById(R.id.tv_welcomeMessage);
        nameTv = (TextView) findViewById(R.id.name_tv);
        drinkFreeDays = (TextView) findViewById(R.id.tv_drinkFreeDays);
        moneySaved = (TextView) findViewById(R.id.tv_moneySaved);
        caloriesSaved = (TextView) findViewById(R.id.tv_caloriesReduced);
        caloriesUnit = (TextView) findViewById(R.id.tv_caloriesUnit);
        moreArticles = (TextView) findViewById(R.id.tv_moreArticles);
        daysRemaining = (TextView) findViewById(R.id.tv_remainingDays);
        close = (TextView) findViewById(R.id.tv_close);
        message = (TextView) findViewById(R.id.tv_message);
        latestArticles = (RecyclerView) findViewById(R.id.rv_articles);
        LinearLayout drinkFreeDaysLayout = (LinearLayout) findViewById(R.id.ll_drinkFreeDays);
        caloriesLayout = (LinearLayout) findViewById(R.id.ll_caloriesReduced);
        moneySavedLayout = (LinearLayout) findViewById(R.id.ll_moneySaved);
        moreButton = (ImageButton) findViewById(R.id.ib_more);
        currentStreakCntTv = (TextView) findViewById(R.id.current_streak_tv);
        currentStreakLabelTv = (TextView) findViewById(R.id.current_streak_label);
        bestStreakCntTv = (TextView) findViewById(R.id.best_streak_tv);
        bestStreakLabelTV = (TextView) findViewById(R.id.best_streak_label);
        unitSavedTv = (TextView) findViewById(R.id.tv_units_Saved);
        // 21 units in the calculator give 3.0 here, so updateDrinkFreeDayViews shows 30 units
        // saved for 10 drink-free days.
        unitSaved = ImpactCalculator.getImpactCalculator(getApplicationContext()).getUnits() / 7f;
        profileImg = (CircleImageView) findViewById(R.id.user_profile_img);
        unitsActionLayout = (LinearLayout) findViewById(R.id.ll_units_action);
        streakActionLayout = (RelativeLayout) findViewById(R.id.rl_streak_action);
        profileImg.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                FireBaseLogEvents.loggingEvent("Profile_From_Home", null);
                Intent impactIntent = new Intent(ACHomeActivity.this, PersonalProfileActivity.class);
                startActivity(impactIntent);
            }

        });
        quickAddBtn = (LinearLayout) findViewById(R.id.quick_add_btn);
        todayProgressIv = (ImageView) findViewById(R.id.today_progress_iv);
        todayProgressTv = (TextView) findViewById(R.id.today_progress_tv);

        streakForLabelTv = (TextView) findViewById(R.id.home_streak_for_label);
        connectFriendsBtn = (ImageButton) findViewById(R.id.home_connect_ib);

        Typeface font = Typeface.createFromAsset(getAssets(), "fonts/ROBOTO-REGULAR.TTF");
        weekButton.setTypeface(font);
        monthButton.setTypeface(font);
        yearButton.setTypeface(font);
        goalButton.setTypeface(font);
        connectFriendsBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                FireBaseLogEvents.loggingEvent("home_screen_connect", null);
                Intent connectIntent = new Intent(ACHomeActivity.this, ConnectMainActivity.class);
                startActivity(connectIntent);
            }
        });
        // Each period button redraws the counters for its range and highlights itself through
        // setPeriodSelected. goalButton shows the all-time totals.
        weekButton.setOnClickListener
                (
                        new Button.OnClickListener() {
                            public void onClick(View v) {
                                showWeek();
                            }
                        }
                );

        monthButton.setOnClickListener
                (
                        new Button.OnClickListener() {
                            public void onClick(View v) {
                                showMonth();
                            }
                        }
                );

        yearButton.setOnClickListener
                (
                        new Button.OnClickListener() {
                            public void onClick(View v) {
                                showYear();
                            }
                        }
                );

        goalButton.setOnClickListener
                (
                        new Button.OnClickListener() {
                            public void onClick(View v) {
                                showTotal();
                            }
                        }
                );

        caloriesLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent impactIntent = new Intent(ACHomeActivity.this, ImpactCalculatorActivity.class);
                startActivity(impactIntent);
            }
        });

        // The money block and the units block both open ReportsActivity; the streak block below
        // opens the calendar.
        moneySavedLayout.setOnClickListener
                (
                        new Button.OnClickListener() {
                            public void onClick(View v) {
                                FireBaseLogEvents.loggingEvent("Report_From_Home", null);
                                Intent intent = new Intent(ACHomeActivity.this, ReportsActivity.class);
                                startActivity(intent);
                            }
                        }
                );

        unitsActionLayout.setOnClickListener(
                new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        FireBaseLogEvents.loggingEvent("Report_From_Home", null);
                        Intent intent = new Intent(ACHomeActivity.this, ReportsActivity.class);
                        startActivity(intent);
                    }
                }
        );

        streakActionLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                FireBaseLogEvents.loggingEvent("Streak_Calendar_from_Home", null);
                Intent intent = new Intent(ACHomeActivity.this, DrinkDaysCalendarActivity.class);
                startActivity(intent);
            }
        });

        welcomeMessage.setText(getString(R.string.WELCOME_USER_MESSAGE, "Hello,", ""));
        nameTv.setText(MeSession.currentUserModel.getU_fname() + "!");

        // This linear layout manager is replaced by a two-column grid in loadLatestArticles, which
        // is called further down.
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        latestArticles.setLayoutManager(mLayoutManager);

        moreArticles.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                FireBaseLogEvents.loggingEvent("Article_More_Action", null);
                Intent intent = new Intent(ACHomeActivity.this, ArticlesGalleryActivity.class);
                startActivity(intent);
            }
        });

        findViewById(R.id.ib_menu).setOnClickListener(
                new Button.OnClickListener() {
                    public void onClick(View v) {
                        FireBaseLogEvents.loggingEvent("Side_Menu", null);
                        toggleMenu();

                    }
                }
        );
        // The add button and the quick-add block both go through askIfDrank(false), so both ask
        // about today rather than yesterday.
        addButton.setOnClickListener
                (
                        new Button.OnClickListener() {
                            public void onClick(View v) {
                                FireBaseLogEvents.loggingEvent("Home_Add_button", null);
                                askIfDrank(false);
                            }
                        }
                );

        quickAddBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                askIfDrank(false);
            }
        });

        moreButton.setOnClickListener
                (
                        new Button.OnClickListener() {
                            public void onClick(View v) {
                                FireBaseLogEvents.loggingEvent("Article_More_Action", null);
                                Intent intent = new Intent(ACHomeActivity.this, ArticlesGalleryActivity.class);
                                startActivity(intent);
                            }
                        }
                );

        notificationButton.setOnClickListener
                (
                        new ImageButton.OnClickListener() {
                            public void onClick(View v) {
                                FireBaseLogEvents.loggingEvent("Bell_Icon", null);
                                Intent intent = new Intent(ACHomeActivity.this, NotificationsActivity.class);
                                startActivity(intent);
                            }
                        }
                );

        close.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                messageHolder.setVisibility(View.GONE);
                regularDetailsHolder.setVisibility(View.VISIBLE);
            }
        });
        loadLatestArticles();

        // A notification message shown at launch takes the place of the regular details until
        // close is tapped. The unread counter drops by one but never below 0. The extra is removed
        // so the message is not shown again from the same intent.
        if (!StringTools.isEmpty(getIntent().getStringExtra("notification"))) {

            int dryJanuaryUnreadNotificationCount = prefs.getInt("dryJanuaryUnreadNotificationCount", 0);
            if (--dryJanuaryUnreadNotificationCount < 0) {
                dryJanuaryUnreadNotificationCount = 0;
            }
            prefs.edit().putInt("dryJanuaryUnreadNotificationCount", dryJanuaryUnreadNotificationCount).commit();

            String message = getIntent().getStringExtra("notification");
            this.message.setText(message);
            regularDetailsHolder.setVisibility(View.GONE);
            messageHolder.setVisibility(View.VISIBLE);

            getIntent().removeExtra("notification");
        }
        // A yes/no answer from a notification is stored against yesterday with the Nudge response
        // type. did_drink defaults to NO_DATA when the extra is missing, and then neither
        // follow-up below runs.
        if (getIntent().getBooleanExtra("didDrinkFromNotification", false)){
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // On API 26 and later, the "default" channel is created if needed before notification
            // 817 is cancelled.
            if(currentapiVersion >= Build.VERSION_CODES.O) {if (mChannel == null) {
                    mChannel = new NotificationChannel("default", "Dry Days", NotificationManager.IMPORTANCE_HIGH);
                }
                notificationManager.createNotificationChannel(mChannel);
            }
            notificationManager.cancel(817);
            Calendar LastDate = Calendar.getInstance();
            LastDate.add(Calendar.DATE, -1);
            DrinkFreeDay drinkDay = new DrinkFreeDay();
            LastDate.setTime(LastDate.getTime());
            drinkDay.setDate(LastDate.getTime());
            drinkDay = drinkDay.getModel(this);
            drinkDay.setResponse_type(PrileLixProperties.ACDidNotDrinkResponseType.Nudge.value);
            drinkDay.setRelationship_uuid("");
            int didDrink = getIntent().getIntExtra("did_drink", DrinkFreeDay.NO_DATA);
            drinkDay.setDid_drink(didDrink);
            drinkDay.persist(this, true);
            // A drank answer opens the drink entry screen for that date, passing the date text,
            // the did_drink value and the Calendar. A not-drank answer instead adds
            // UserSleepAndMoodFragment over the content, with the date and did_drink.
            if (didDrink == DrinkFreeDay.DID_DRINK) {
                Toast reason = Toast.makeText(ACHomeActivity.this, getString(SolutionType.isDryJanuary() ? R.string.DRINK_DAY_DRUNK : R.string.DRINK_DAY_DRUNK_IGD), Toast.LENGTH_LONG);
                reason.setGravity(Gravity.CENTER, 0, 0);
                reason.show();
                Calendar cal = Calendar.getInstance(Locale.getDefault());
                cal.setTime(LastDate.getTime());
                Intent intent = new Intent(ACHomeActivity.this, AddDrinkSingleTouchActivity.class);
                intent.putExtra("date1", PrileLixProperties.FeedsDateFormat.format(drinkDay.getDate()));
                intent.putExtra("didDrink", drinkDay.getDid_drink());
                intent.putExtra("check", true);
                intent.putExtra("DrinkDayDate", cal);
                Log.i("HomeActivity", PrileLixProperties.FeedsDateFormat.format(drinkDay.getDate()) + " Cal : " + cal);

                startActivity(intent);
            } else if (didDrink == DrinkFreeDay.DID_NOT_DRINK) {
                Toast reason = Toast.makeText(ACHomeActivity.this, getString(SolutionType.isDryJanuary() ? R.string.DRINK_DAY_SOBER : R.string.DRINK_DAY_SOBER_IGD), Toast.LENGTH_LONG);
                reason.setGravity(Gravity.CENTER, 0, 0);
                reason.show();
                Bundle args = new Bundle();
                Fragment frag = new UserSleepAndMoodFragment();
                args.putString("date", PrileLixProperties.FeedsDateFormat.format(drinkDay.getDate()));
                args.putInt("didDrink", drinkDay.getDid_drink());
                frag.setArguments(args);
                getSupportFragmentManager().beginTransaction().add(android.R.id.content, frag).commit();

            }
        }if (getIntent().getBooleanExtra("sleepAndMoodFromNotification", false)) {
            // A sleep-and-mood request from a notification opens the fragment for yesterday
            // without storing an answer. The date goes under "date" for a not-drank answer and
            // under "date1" for a drank one; for any other value it goes under neither key.
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            if(currentapiVersion >= Build.VERSION_CODES.O) {if (mChannel == null) {
                    mChannel = new NotificationChannel("default", "Dry Days", NotificationManager.IMPORTANCE_HIGH);
                }
                notificationManager.createNotificationChannel(mChannel);
            }
            notificationManager.cancel(817);
            Calendar LastDate = Calendar.getInstance();
            LastDate.add(Calendar.DATE, -1);
            LastDate.setTime(LastDate.getTime());
            Date lastDay = LastDate.getTime();
            Fragment frag = new UserSleepAndMoodFragment();
            Bundle args = new Bundle();
            int didDrink = getIntent().getIntExtra("did_drink", DrinkFreeDay.NO_DATA);
            if (didDrink == DrinkFreeDay.DID_NOT_DRINK) {
                args.putString("date", PrileLixProperties.FeedsDateFormat.format(lastDay));
            } else if (didDrink == DrinkFreeDay.DID_DRINK) {
                args.putString("date1", PrileLixProperties.FeedsDateFormat.format(lastDay));
            }
            args.putInt("didDrink", didDrink);
            frag.setArguments(args);
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, frag).commit();
        }
        // firstTimeShare runs while the static shareFirstTimeShown is false, and its Remind me
        // later answer sets that flag. recentNudgeChecked is set before AppRater is configured, so
        // this rating hook runs once per process from here.
        if (!PrileLixSpalshScreenActivity.shareFirstTimeShown) firstTimeShare();
        if (!PrileLixSpalshScreenActivity.recentNudgeChecked) {
            PrileLixSpalshScreenActivity.recentNudgeChecked = true;
            // AppRater is given a light, non-cancellable dialog whose remind-later waits 3 days or
            // 7 launches. app_launched then records this launch.
            AppRater.setLightTheme();
            AppRater.setCancelable(false);
            AppRater.setNumDaysForRemindLater(3);
            AppRater.setNumLaunchesForRemindLater(7);
            AppRater.app_launched(this);
        }
        try {
            // Any running LocationService is stopped each time the home screen is created.
            if (AppUtils.isServiceRunning(LocationService.class, this)) {
                stopService(new Intent(this, LocationService.class));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // This local prefs shadows the field; both refer to the default shared preferences.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        final String gcmRegID = prefs.getString(PROPERTY_REG_ID, "");
        fcmToken = FirebaseInstanceId.getInstance().getToken();
        // The token is uploaded and the topic subscribed only when a token exists and the stored
        // value is empty or different. updateDeviceTokenAsyncTask clears the stored token after a
        // failed upload, so the next start tries again.
        if (fcmToken != null && (!fcmToken.equalsIgnoreCase(gcmRegID) || gcmRegID.equalsIgnoreCase(""))) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(PROPERTY_REG_ID, fcmToken);
            editor.commit();
            new updateDeviceTokenAsyncTask().execute();
            FirebaseMessaging.getInstance().subscribeToTopic("Dry_January");
        }

        checkFacebookCommunityView();
        // Currencies are fetched on the first run and then again once the stored sync date is 30
        // or more days old. The new date is stored before each fetch, so a failed fetch waits
        // another 30 days.
        String lastSyncDate = prefs.getString(PrileLixProperties.CURRENCY_LAST_SYNC_DATE, null);
        String today_date = (PrileLixProperties.dateCurFormat.format(new Date()));
        if (lastSyncDate == null) {
            prefs.edit().putString(PrileLixProperties.CURRENCY_LAST_SYNC_DATE, today_date).commit();
            fetchCurrencies();
        } else {
            int num_days = PrileLixProperties.getDateDifference(today_date, lastSyncDate);
            if (num_days >= 30) {
                prefs.edit().putString(PrileLixProperties.CURRENCY_LAST_SYNC_DATE, today_date).commit();
                fetchCurrencies();
            }
        }
    }

    /**
     * Posts to the suggestions endpoint for the current type with no parameters and turns each
     * entry of suggestions into a Feed, then stores the whole list. An error at any point is
     * printed; the entries parsed before it are returned but not stored. A failed request returns
     * an empty list.
     */
    private List<Feed> downloadAllFeeds() {
        List<Feed> feeds = new ArrayList<>();
        try {

            String urlString = SolutionType.isDryJanuary() ? "https://portal.app.example/dryjanuary/getSuggestions" : "https://portal.app.example/igodry/getSuggestions";
            JSONObject response = HttpRequester.HttpPostRequest(this, urlString, null, false, false);
            JSONArray suggestions = response.getJSONArray("suggestions");
            for (int i = 0; i < suggestions.length(); i++) {
                Feed feed = new Feed();
                JSONObject suggestion = suggestions.getJSONObject(i);
                feed.setTitle(suggestion.getString("title"));
                feed.setContent(suggestion.getString("description"));
                feed.setUrl(SolutionType.isDryJanuary() ? "https://portal.app.example/dryJanuaryImages" : "https://portal.app.example/igodryImages/" + suggestion.getString("url"));
                feed.setHtml(suggestion.getString("suggestion"));
                feed.setUUID(suggestion.getString("uuid"));
                feeds.add(feed);
            }
            Feed.storeFeeds(feeds, ACHomeActivity.this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return feeds;
    }

    /**
     * Fetches only suggestions newer than a stored feed and appends them to the stored list, which
     * is then saved whole. The stored list is sorted in reverse natural order so that index 0
     * supplies lastFeedDate. With no stored feeds, get(0) throws, the exception is caught and the
     * empty list is returned. Other failures return the stored feeds plus any parsed before the
     * error.
     */
    private List<Feed> downloadNewFeeds() {
        List<Feed> feeds = Feed.getStoredFeeds(this);
        try {
            HashMap<String, String> param = new HashMap<String, String>();
            Collections.sort(feeds, Collections.reverseOrder());
            param.put("lastFeedDate", feeds.get(0).getDate());

            String urlString = SolutionType.isDryJanuary() ? "https://portal.app.example/dryjanuary/getSuggestions" : "https://portal.app.example/igodry/getSuggestions";
            JSONObject response = HttpRequester.HttpPostRequest(this, urlString, param, false, false);
            JSONArray suggestions = response.getJSONArray("suggestions");
            for (int i = 0; i < suggestions.length(); i++) {
                Feed feed = new Feed();
                JSONObject suggestion = suggestions.getJSONObject(i);
                feed.setTitle(suggestion.getString("title"));
                feed.setContent(suggestion.getString("description"));
                feed.setUrl(SolutionType.isDryJanuary() ? "https://portal.app.example/dryJanuaryImages" : "https://portal.app.example/igodryImages/" + suggestion.getString("url"));
                feed.setHtml(suggestion.getString("suggestion"));
                feed.setDate(suggestion.getString("sentDate"));
                feed.setUUID(suggestion.getString("uuid"));
                feeds.add(feed);
            }
            Feed.storeFeeds(feeds, this);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return feeds;
    }

    /**
     * Hands the active currency list address to DataSyncHelper.fetchDrinkHistory; any exception is
     * printed.
     */
    private void fetchCurrencies() {
        try {
            String fetchCurrencyUrl = "https://portal.app.example/currency/activeList";
            dataSync.fetchDrinkHistory(ACHomeActivity.this, fetchCurrencyUrl);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Invites the user to share the app. No and Sounds great both set firstTimeShare, so the
     * dialog never comes back. Remind me later keeps the preference false but sets the static
     * shareFirstTimeShown, so createDryJanuary skips the prompt for the rest of the process. The
     * analytics value is -1, 1 or 0 for the three answers.
     */
    private void firstTimeShare() {
        if (!prefs.getBoolean("firstTimeShare", false)) {
            final AlertDialog.Builder dialog = new AlertDialog.Builder(new ContextThemeWrapper(ACHomeActivity.this, android.R.style.Theme_Holo_Light_Dialog));
            dialog.setTitle("Spread the word!");
            String msg = "";
            if (SolutionType.isDryJanuary()) {
                msg = "Invite your friends and family to join Dry Days.";
                dialog.setMessage(msg);
            } else if (SolutionType.isiGoDry()) {
                msg = "Invite your friends and family to join iGoDry.";
                dialog.setMessage(msg);
            }
            dialog.setCancelable(false);
            dialog.setNegativeButton(getResources().getString(R.string.NO), new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int which) {
                    (new GoogleAnalyticsTracking()).googleAnalyticsEventTracking(ACHomeActivity.this, "FIRST TIME SHARE", "First Time Share Dialog", "", -1L);
                    prefs.edit().putBoolean("firstTimeShare", true).commit();
                    dialog.cancel();
                }
            });
            dialog.setPositiveButton("Sounds great, let's do it!", new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int which) {
                    (new GoogleAnalyticsTracking()).googleAnalyticsEventTracking(ACHomeActivity.this, "FIRST TIME SHARE", "First Time Share Dialog", "", 1L);
                    prefs.edit().putBoolean("firstTimeShare", true).commit();

                    CommonActions.share(ACHomeActivity.this);
                    dialog.cancel();
                }
            });
            dialog.setNeutralButton("Remind me later", new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int which) {
                    (new GoogleAnalyticsTracking()).googleAnalyticsEventTracking(ACHomeActivity.this, "FIRST TIME SHARE", "First Time Share Dialog", "", 0L);
                    prefs.edit().putBoolean("firstTimeShare", false).commit();
                    PrileLixSpalshScreenActivity.shareFirstTimeShown = true;
                    dialog.cancel();
                }
            });
            dialog.show();
        }
    }

    /**
     * Sums the calories of drinks consumed from 7 days before date up to date. Each consumption
     * finds its drink's category id, uses it as an index into the nutrition JSON array, and takes
     * that entry's calories divided by 10, times the consumed quantity. For example, calories 200
     * and quantity 2 add 20 × 2 = 40. A JSON error counts that drink as 0, and a failed history
     * query gives 0 overall.
     */
    private float getCaloriesForPastWeek(Date date) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        cal.add(Calendar.DATE, -7);
        List<UserAlcoholConsumptionModel> userAlcoholConsumptions = null;
        try {
            UserAlcoholConsumptionBL bl = new UserAlcoholConsumptionBL(this);
            userAlcoholConsumptions = bl.getDrinkHistoryByDateRange(MeSession.currentUserModel.getU_id(), cal.getTime(), date);
        } catch (Exception e) {
            e.printStackTrace();
        }
        float calories = 0.0f;
        if (userAlcoholConsumptions != null) {
            for (UserAlcoholConsumptionModel userAlcoholConsumption : userAlcoholConsumptions) {
                double cals = 0.0;
                JSONArray array = null;
                try {
                    // The nutrition JSON is rebuilt for every consumption row, from a new
                    // ACHomeDetailActivity instance used only for its NutritionForDrinksJSON
                    // method.
                    array = new JSONArray(new ACHomeDetailActivity().NutritionForDrinksJSON(this));
                    JSONObject jobj = array.getJSONObject(
                            new DrinkBL(this).getDrinkById(userAlcoholConsumption.getUac_d_id()).getD_dc_id()
                    );
                    cals = jobj.getDouble("calories");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                cals = cals / 10;
                calories = calories + (float) (cals * userAlcoholConsumption.getUac_consumed_quantity());
            }
        }
        return calories;
    }

    /**
     * Counts drink-free days since joining as total days minus days with a drink. Total days run
     * from the date part of joined_date to the start of tomorrow, cast to an integer. Drink days
     * are the distinct dates that have a non-archived consumption or a non-archived craving with
     * status 2. For example, 6 total days and 2 drink dates leave 4. Any error, or a negative
     * result, gives 0.
     */
    public static int getClinicalDrinkFreeDays(Context context) {
        int drinkFreeDaysCount = 0;
        SQLiteDatabase database = null;
        try {
            SQLiteDataSource dataSource = new SQLiteDataSource(context);
            database = dataSource.openReadableDatabase();
            final String query = "SELECT (total_days - drink_days) as drink_free_days FROM (SELECT cast(total_days AS INTEGER) as total_days " +
                    "FROM (SELECT julianday('now','1 day','start of day','localtime') - julianday(DATE(SUBSTR(joined_date,0,20))) AS total_days FROM user)), " +
                    "(SELECT COUNT(date) as drink_days FROM (SELECT date FROM (SELECT uac.consumed_time as date FROM user_alcohol_consumption uac WHERE uac.archived = 0 UNION ALL SELECT uc.date as date2 FROM user_craving uc " +
                    "WHERE uc.archived = 0 AND uc.status = 2) GROUP BY DATE(SUBSTR(date,0,20))))";
            Cursor cursor = database.rawQuery(query, null);
            if (cursor.moveToFirst()) {
                drinkFreeDaysCount = cursor.getInt(cursor.getColumnIndex("drink_free_days"));
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
            (new GoogleAnalyticsTracking()).googleAnalyticsExceptionHandling(context, e);
            drinkFreeDaysCount = 0;
        } finally {
            if (database != null) database.close();
            if (drinkFreeDaysCount < 1) drinkFreeDaysCount = 0;
        }
        return drinkFreeDaysCount;
    }

    /**
     * Counts non-archived cravings with status 1. Any error is printed and reported to analytics,
     * and the count is then 0.
     */
    private int getCravingsOvercame() {
        int overcame = 0;
        SQLiteDatabase database = null;
        try {
            SQLiteDataSource dataSource = new SQLiteDataSource(this);
            database = dataSource.openReadableDatabase();
            final String query = "SELECT COUNT(id) as overcame FROM user_craving WHERE status = 1 AND archived = 0";
            Cursor cursor = database.rawQuery(query, null);
            if (cursor.moveToFirst()) {
                overcame = cursor.getInt(cursor.getColumnIndex("overcame"));
            }
        } catch (Exception e) {
            e.printStackTrace();
            (new GoogleAnalyticsTracking()).googleAnalyticsExceptionHandling(this, e);
        } finally {
            if (database != null) database.close();
        }
        return overcame;
    }

    /**
     * Returns the feeds to show. With nothing stored, it downloads them synchronously and reverses
     * their order unless recentFirst is true. Otherwise it returns the stored feeds at once and
     * downloads again in the background. When that download holds more feeds than were stored,
     * feedAdapter's contents are replaced with the new list.
     */
    private List<Feed> getFeeds(boolean recentFirst) {
        List<Feed> feeds = Feed.getStoredFeeds(this);
        if (feeds.isEmpty()) {
            try {
                feeds = downloadAllFeeds();
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (!recentFirst) {
                Collections.reverse(feeds);
            }
        } else {
            AsyncTask<String, Void, Void> downloadTask = new AsyncTask<String, Void, Void>() {
                @Override
                protected Void doInBackground(String... params) {
                    List<Feed> oldFeeds = Feed.getStoredFeeds(ACHomeActivity.this);
                    List<Feed> newFeeds = null;
                    try {
                        newFeeds = downloadAllFeeds();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    if (oldFeeds.size() < newFeeds.size()) {
                        try {
                            feedAdapter.clear();
                        } catch (Exception e) {
                            ;
                        }
                        feedAdapter.addAll(newFeeds);
                        feedAdapter.notifyDataSetChanged();
                    }
                    return null;

                }
            };

            downloadTask.execute("");
        }
        return feeds;
    }

    /**
     * Fetches one page of the leaderboard, passing skip through as the skip parameter. A missing
     * profilePic becomes an empty string. Any other missing field, or a failed request, ends the
     * loop and returns the friends parsed so far.
     */
    public static List<FriendsModel> getLeaderboard(Context context, int skip) {
        List<FriendsModel> leaderboardList = new ArrayList<>();
        try {
            HashMap<String, String> param = new HashMap<String, String>();
            param.put("skip", String.valueOf(skip));

            String urlString = "https://portal.app.example/igodry/leadershipBoard";
            JSONObject response = HttpRequester.HttpPostRequest(context, urlString, param, true);
            JSONArray leaderboard = response.getJSONArray("leaderBoard");
            for (int i = 0; i < leaderboard.length(); i++) {
                JSONObject user = leaderboard.getJSONObject(i);
                FriendsModel friend = new FriendsModel();
                try {
                    friend.setProfilePic(user.getString("profilePic"));
                } catch (Exception e) {
                    friend.setProfilePic("");
                }
                friend.setFirstName(user.getString("firstName"));
                friend.setDrinkFreeDays(user.getInt("drinkFreeDays"));
                friend.setTokenId(user.getString("tokenId"));
                leaderboardList.add(friend);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return leaderboardList;
    }

    /**
     * Builds the back-stack listener that setUpView registers. When the back stack is empty the
     * activity finishes. The listener then calls onResume on the fragment at position count minus
     * 1 in the manager's fragment list.
     */
    private FragmentManager.OnBackStackChangedListener getListener() {
        FragmentManager.OnBackStackChangedListener result = new FragmentManager.OnBackStackChangedListener() {
            public void onBackStackChanged() {
                FragmentManager manager = getSupportFragmentManager();

                if (manager != null) {
                    int backStackEntryCount = manager.getBackStackEntryCount();
                    if (backStackEntryCount == 0) {
                        ACHomeActivity.this.finish();
                    }
                    Fragment fragment = manager.getFragments()
                            .get(backStackEntryCount - 1);
                    fragment.onResume();
                }
            }
        };
        return result;
    }

    /**
     * Returns the earliest non-archived appointment whose date is now or later in local time. It
     * returns null when there is none or the query fails.
     */
    private Appointment getRecentAppointment() {
        SQLiteDatabase database = null;
        Appointment appointment = null;
        try {
            SQLiteDataSource dataSource = new SQLiteDataSource(this);
            database = dataSource.openWritableDatabase();
            // SUBSTR(date,0,20) keeps the first 19 characters, a date and time to the second,
            // before DATETIME compares them with the current local time.
            Cursor cursor = database.rawQuery("SELECT * FROM appointments WHERE archived = 0 AND DATETIME(SUBSTR(date,0,20)) >= DATETIME('now','localtime') ORDER BY DATETIME(SUBSTR(date,0,20)) LIMIT 1", null);
            if (cursor.moveToFirst()) {
                appointment = new Appointment().getModel(this, cursor);
            }
        } catch (Exception e) {
            e.printStackTrace();
            (new GoogleAnalyticsTracking()).googleAnalyticsExceptionHandling(this, e);
        } finally {
            if (database != null) database.close();
        }
        return appointment;
    }

    /**
     * Fills the article grid with up to four articles. Once PrileLixProperties.articleLoaded is
     * set in this process, the stored articles are shown as they are. Otherwise the server is
     * asked for articles; the reply is merged with the stored ones, and the first four after
     * sorting are shown.
     */
    private void loadLatestArticles() {
        final DisplayImageOptions imageOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).build();
        gridLayoutManager = new GridLayoutManager(this, 2);
        latestArticles.setLayoutManager(gridLayoutManager);
        final List<Article> articles = Article.getLastestFourArticles(this);
        final AutoRecyclerViewAdapter articlesAdapter = new AutoRecyclerViewAdapter(R.layout.article_list_grid_item, null, null) {

            // These fields are not assigned anywhere in this class. They are used after
            // ViewUtilities.initializeAllViews has been given the item view and this adapter.
            private TextView category, date, description, title;
            private ImageView lock, thumbnail;

            @Override
            public void afterOnBindViewHolder(AutoRecyclerViewHolder holder, int position) {
                final Article item = (Article) getItemAt(position);
                try {
                    ViewUtilities.initializeAllViews((ViewGroup) holder.itemView, this);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                ImageLoader.getInstance().displayImage(item.getImage(), thumbnail, imageOptions);
                title.setText(item.getTitle());
                date.setText(PrileLixProperties.simpleDateDisplayFormat.format(item.getCreatedDate()));
                description.setText(item.getDescription());
                category.setText(item.getCategory());
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        FragmentTransaction transaction;
                        Fragment fragment;
                        String tag;
                        // Premium articles open SubscribeFragment for users without isPaid; all
                        // others open ArticleDetailFragment. The tags and the back-stack entry let
                        // onBackPressed and onActivityResult find these fragments.
                        if (item.isPremium() && !prefs.getBoolean("isPaid", false)) {
                            transaction = getSupportFragmentManager().beginTransaction();
                            fragment = new SubscribeFragment();
                            tag = "SUBSCRIBE_FRAGMENT";
                        } else {
                            transaction = getSupportFragmentManager().beginTransaction();
                            fragment = new ArticleDetailFragment(item);
                            tag = "FEED_FRAGMENT";
                        }
                        transaction.replace(android.R.id.content, fragment, tag)
                                .addToBackStack(null)
                                .commit();
                    }
                });

                if (item.isPremium() && !prefs.getBoolean("isPaid", false)) {
                    lock.setVisibility(View.VISIBLE);
                } else {
                    lock.setVisibility(View.GONE);
                }
            }


        };

        // Until one successful download sets ARTICLES_REFRESHED, the stored articles are dropped.
        // No date is then sent, and the full server list is used.
        final boolean refreshed = PreferenceManager.getDefaultSharedPreferences(this)
                .getBoolean("ARTICLES_REFRESHED", false);
        if (!refreshed) {
            articles.clear();
        }

        HashMap<String, String> params = new HashMap<>();
        // Only a full set of four stored articles sends a date: the first article's creation time,
        // formatted in UTC as yyyy-MM-dd'T'HH:mm:ssZ.
        if (!articles.isEmpty() && articles.size() == 4) {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.getDefault());
            sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
            params.put("date", sdf.format(articles.get(0).getCreatedDate()));
        }

        if (!PrileLixProperties.articleLoaded) {
            HttpRequester.HttpGetRequest(this, "https://portal.app.example/dryjanuary/articles", params, null, false, false, new HttpRequester.HttpRequesterCallback() {

                @Override
                public void onSuccess(JSONObject jsonResponse) {
                    System.out.println("jsonResponse" + jsonResponse.toString());
                    // Every returned article is persisted. Those that are not archived and not
                    // already in the list are merged with the stored ones, sorted in Article's
                    // natural order, and cut to four. Setting articleLoaded stops further requests
                    // for the rest of the process.
                    if (!refreshed) {
                        PreferenceManager.getDefaultSharedPreferences(ACHomeActivity.this).edit().putBoolean("ARTICLES_REFRESHED", true).commit();
                    }
                    JSONArray content = JSONHandler.getJSONValue(jsonResponse, "data",
                            JSONArray.class);
                    List<Article> newArticles = new ArrayList<>();
                    for (int i = 0; i < content.length(); i++) {
                        Article article = null;
                        try {
                            article = new Article();
                            article.initWithJSON(content.getJSONObject(i));
                            article.persist(ACHomeActivity.this, false);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if (article != null && !article.isArchived() && !articles.contains(article)) {
                            newArticles.add(article);
                        }
                    }

                    newArticles.addAll(articles);
                    Collections.sort(newArticles);
                    articles.clear();
                    for (int i = 0; i < 4 && newArticles.size() > i; i++) {
                        articles.add(newArticles.get(i));
                    }
                    articlesAdapter.load(articles);
                    PrileLixProperties.articleLoaded = true;
                    latestArticles.setAdapter(articlesAdapter);
                }

                @Override
                public void onError(String error) {
                    // On error the stored articles are shown; the grid is empty when they were
                    // dropped above.
                    articlesAdapter.load(articles);
                    latestArticles.setAdapter(articlesAdapter);
                }
            });

        } else {
            Collections.sort(articles);
            articlesAdapter.load(articles);
            latestArticles.setAdapter(articlesAdapter);
        }

    }

    /**
     * Redraws the home screen: the unread notification badge, the month counters through
     * showMonth, the profile picture and today's status. onResume calls it, and so does askIfDrank
     * after an answer for isDryJanuary.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private void setDryJanuaryValues() {
        int unreadMsgCount = prefs.getInt("dryJanuaryUnreadNotificationCount", 0);
        if (unreadNotifications != null) {
            if (unreadMsgCount > 0) {
                unreadNotifications.setText(String.valueOf(unreadMsgCount));
                unreadNotifications.setVisibility(View.VISIBLE);
            } else {
                unreadNotifications.setVisibility(View.INVISIBLE);
            }

        }
        prefs.registerOnSharedPreferenceChangeListener(myNetworkPrefsListener);
        showMonth();

        profileImage();

        try {
            todayDrinkDay = DrinkDaysCalendarActivity.getDrinkDaysForToday(getApplicationContext(), new Date());
            // Once today has a record of either kind, the matching icon and text are shown and
            // quick add is disabled. With no record, both keep what the layout set.
            if (todayDrinkDay != null) {
                if (todayDrinkDay.didDrink() == DrinkFreeDay.DID_NOT_DRINK) {
                    todayProgressIv.setImageDrawable(getDrawable(R.drawable.dryjanuary_cup_dj2));
                    todayProgressTv.setText("You stayed dry today!");
                    quickAddBtn.setEnabled(false);
                } else {
                    todayProgressIv.setImageDrawable(getDrawable(R.drawable.dd_drink_icon));
                    todayProgressTv.setText("You had a drink today");
                    quickAddBtn.setEnabled(false);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // On API 26 and later, a fresh "default" channel object replaces any earlier one.
        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            mChannel = new NotificationChannel("default", "Dry Days", NotificationManager.IMPORTANCE_HIGH);
        }
    }

    /**
     * Registers the back-stack listener from getListener and attaches an ACHomeAdaptor to
     * _mViewPager, starting on page 0. _mViewPager must be set before this runs.
     */
    private void setUpView() {
        FragmentManager manager = getSupportFragmentManager();
        manager.addOnBackStackChangedListener(getListener());
        _adapter = new ACHomeAdaptor(this, manager);
        _mViewPager.setAdapter(_adapter);
        _mViewPager.setCurrentItem(0);
    }

    /**
     * Shows the calorie motivation dialog. A BaselineCalories value stored earlier is used once
     * and then removed; without it, the figure comes from getCaloriesForPastWeek for the last 7
     * days. Zero gives a general sentence. Any other value is formatted with at most two decimals
     * and coloured, so 1234.567 shows as 1,234.57 in a US locale. lastMotivationDate records when
     * the dialog was shown.
     */
    private void showMotivationDialog() {
        final Dialog dialog = new Dialog(new ContextThemeWrapper(this, android.R.style.Theme_Holo_Light));
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable((false));
        dialog.setContentView(R.layout.motivation_dialog);
        TypefacedTextView calorieTextView = (TypefacedTextView) dialog.findViewById(R.id.tv_reduceCalories);
        TypefacedTextView motivationTitle = (TypefacedTextView) dialog.findViewById(R.id.tv_title);
        Button done_Button = (Button) dialog.findViewById(R.id.btn_done);
        String formatted_cals;
        NumberFormat formatter = DecimalFormat.getInstance();
        formatter.setMaximumFractionDigits(2);
        float baselineCalories = prefs.getFloat("BaselineCalories", -1);
        if (baselineCalories != -1) {
            if (baselineCalories != 0)
                formatted_cals = formatter.format(baselineCalories);
            else
                formatted_cals = "";

            if (formatted_cals.isEmpty()) {
                calorieTextView.setText("You will reduce your calories.");
            } else {
                calorieTextView.setText(StringTools.changeFontPartOfText("You will reduce your calories by " + formatted_cals + " kCal in a week.", formatted_cals, false, "#0084FF", false));
            }
            motivationTitle.setText("By abstaining from alcohol...");
            done_Button.setText("Great, let's start!");
            prefs.edit().remove("BaselineCalories").commit();
        } else {
            float weekCals = getCaloriesForPastWeek(new Date());
            if (weekCals != 0)
                formatted_cals = formatter.format(weekCals);
            else
                formatted_cals = "";

            if (formatted_cals.isEmpty()) {
                calorieTextView.setText("You will reduce your calories.");
            } else {
                calorieTextView.setText(StringTools.changeFontPartOfText("You will reduce your calories by " + formatted_cals + " kCal in a week.", formatted_cals, false, "#0084FF", false));
            }
        }
        prefs.edit().putLong("lastMotivationDate", System.currentTimeMillis()).commit();
        done_Button.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Closing the dialog shows the overlay only when the clinical help screen has not
                // been shown yet.
                dialog.dismiss();
                if (prefs.getBoolean("clinical_help_screen_shown", false)) {
                    overlay.setVisibility(View.GONE);
                } else {
                    overlay.setVisibility(View.VISIBLE);
                }
            }
        });
        dialog.show();
    }

    /*
     * Shows the Sober September dialog
     * */
    private void showSoberSeptemberDialog() {
        // Either answer stores askSoberSeptemberDialog as false, so GetSoberSeptemberAsyncTask
        // does not show this dialog again. Yes also opens SoberSeptemberActivity.
        final AlertDialog.Builder dialog = new AlertDialog.Builder(new ContextThemeWrapper(this, android.R.style.Theme_Holo_Light_Dialog));
        dialog.setTitle(R.string.sober_sept_text);
        dialog.setMessage(R.string.sober_september_dialog_content);
        dialog.setCancelable(false);
        dialog.setNegativeButton(R.string.NO, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                prefs.edit().putBoolean(PrileLixProperties.askSoberSeptemberDialog, false).apply();
                dialog.cancel();
            }
        });
        dialog.setPositiveButton(R.string.YES, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                prefs.edit().putBoolean(PrileLixProperties.askSoberSeptemberDialog, false).apply();
                dialog.cancel();
                Intent intent = new Intent(ACHomeActivity.this, SoberSeptemberActivity.class);
                startActivity(intent);
            }
        });
        dialog.show();
    }

    /*UI related methods*/
    void showWeek() {
        // Shows this week's figures. checkTodayProgress runs first so that todayDrinkDay and
        // todayDrinkProgress are current. The start of the week is found by stepping back
        // DAY_OF_WEEK minus its minimum: on a Wednesday (4) that is 3 days, back to Sunday. Days
        // to go is 7 plus todayDrinkProgress minus DAY_OF_WEEK, so a Wednesday with nothing
        // recorded today gives 7 + 1 - 4 = 4.
        checkTodayProgress();
        setPeriodSelected(true, false, false, false);

        Calendar calendarWeek = Calendar.getInstance(Locale.getDefault());

        int durationWeek = calendarWeek.get(Calendar.DAY_OF_WEEK);
        int actualMinimumWeek = calendarWeek.getActualMinimum(Calendar.DAY_OF_WEEK);
        int minusDayWeek = durationWeek - actualMinimumWeek;
        calendarWeek.add(Calendar.DATE, -minusDayWeek);

        Date datePast = calendarWeek.getTime();
        int totalGoals = 0;
        try {
            totalGoals = DrinkDaysCalendarActivity.getDrinkFreeDaysForRange(getApplicationContext(), datePast, new Date());
            // The streaks are the same all-time values for every period; only the label and the
            // drink-free count change.
            int currentStreak = DrinkDaysCalendarActivity.getCurrentSteakForTotal(getApplicationContext(), new Date());
            int bestStreak = DrinkDaysCalendarActivity.getBestSteakForTotal(getApplicationContext(), new Date());

            updateStreakViews(currentStreak, bestStreak, "Week");
            updateDrinkFreeDayViews(totalGoals);

            Calendar weekEndDay = Calendar.getInstance(Locale.getDefault());
            daysRemaining.setText(getResources().getQuantityString(R.plurals.DAYS_TO_GO, weekEndDay.getActualMaximum(Calendar.DAY_OF_WEEK) + todayDrinkProgress - weekEndDay.get(Calendar.DAY_OF_WEEK), (weekEndDay.getActualMaximum(Calendar.DAY_OF_WEEK) + todayDrinkProgress - weekEndDay.get(Calendar.DAY_OF_WEEK))));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows figures from January 1 of this year. The deprecated Date constructor counts years from
     * 1900, which is why 1900 is subtracted. Days to go is the year's day count plus
     * todayDrinkProgress minus DAY_OF_YEAR: in a 365-day year on February 1 (day 32), with nothing
     * recorded today, that is 365 + 1 - 32 = 334.
     */
    void showYear() {
        checkTodayProgress();
        setPeriodSelected(false, false, true, false);

        Calendar calendarYear = Calendar.getInstance(Locale.getDefault());
        int getCurrentYear = Integer.parseInt(String.valueOf(calendarYear.get(Calendar.YEAR))) - 1900;

        int totalGoals = 0;

        try {
            totalGoals = DrinkDaysCalendarActivity.getDrinkFreeDaysForRange(getApplicationContext(), new Date(getCurrentYear, 0, 1), new Date());
            int currentStreak = DrinkDaysCalendarActivity.getCurrentSteakForTotal(getApplicationContext(), new Date());
            int bestStreak = DrinkDaysCalendarActivity.getBestSteakForTotal(getApplicationContext(), new Date());

            updateStreakViews(currentStreak, bestStreak, "Year");
            updateDrinkFreeDayViews(totalGoals);
            daysRemaining.setText(getResources().getQuantityString(R.plurals.DAYS_TO_GO, calendarYear.getActualMaximum(Calendar.DAY_OF_YEAR) + todayDrinkProgress - calendarYear.get(Calendar.DAY_OF_YEAR), (calendarYear.getActualMaximum(Calendar.DAY_OF_YEAR) + todayDrinkProgress - calendarYear.get(Calendar.DAY_OF_YEAR))));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean enableHomeIconActionSlidingMenu() {
        return true;
    }

    /**
     * Callback from the mood capture popup. A mood_category of 0 is ignored. Otherwise the mood is
     * stored for date with didDrink as its type, nudge response user_bi_response_id is marked with
     * 1, the nudge list is hidden and the badge is refreshed. A failed insert is reported to
     * analytics, and the nudge is still marked.
     */
    @Override
    public void capturedMood(Date date, Date created, int didDrink, int mood_category, int user_bi_response_id) {
        if (mood_category != 0) {
            UserEmotionModel mModel = new UserEmotionModel();
            mModel.setCreated(created);
            mModel.setForDate(date);
            mModel.setUser_id(MeSession.checkNGetCurrentUserID(getApplicationContext()));
            mModel.setUuid(CurrentStatus.generateUuid(getApplicationContext()));
            mModel.setType(didDrink);
            mModel.setMood_category(mood_category);
            try {
                new UserEmotionbl(getApplicationContext()).insertUserEmotion(mModel);
            } catch (Exception parseException) {
                (new GoogleAnalyticsTracking()).googleAnalyticsExceptionHandling(this, parseException);
            }
            new BiUserResponseHistoryBL(ACHomeActivity.this).updateNudgeHistoryByUserRes(user_bi_response_id, 1);
            if (nudgeLayout != null) {
                nudgeLayout.setVisibility(View.GONE);
            }
            displayNudgesBadge(this);
        }
    }

    /**
     * Returns 1 when drink_free_days has any row dated between the start of date and the start of
     * the next day, whatever its did_drink value, and 0 otherwise. checkTodayProgress turns this
     * result into todayDrinkProgress.
     */
    public int getDrinkDayForDate(Context ctx, Date date) throws IOException {
        String dateCurrent = PrileLixProperties.dateCurFormat.format(date);
        String drinkDaySQL = "SELECT did_drink as count FROM drink_free_days" +
                " WHERE date BETWEEN DATE('" + dateCurrent + "', 'start of day') AND DATE('" + dateCurrent + "', 'start of day', '+1 day')";
        boolean hasEntry = false;
        SQLiteDataSource dataSource = new SQLiteDataSource(ctx);
        SQLiteDatabase database = dataSource.openReadableDatabase();
        Cursor cursor = database.rawQuery(drinkDaySQL, null);
        if (cursor.moveToFirst()) {
            hasEntry = true;
        }
        cursor.close();

        dataSource.close();

        return hasEntry ? 1 : 0;
    }

    /**
     * Opens the mood popup over view for forDate. This activity, which implements CaptureListener,
     * is passed to EmotionCaptureView.
     */
    public void getMoodFromUser(final View view, final Date forDate, final Date created, final int bioResponseId) {
        // show the mood capture popup after a one second delay
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                EmotionCaptureView emotionCapView = new EmotionCaptureView(ACHomeActivity.this, ACHomeActivity.this, 2);
                emotionCapView.EmotionCapturePopUp(forDate, created, view, bioResponseId);
            }
        }, 1000);

    }

    /**
     * Reads at most one row, only to learn the column names, so it also works on an empty table. A
     * query error leaves the answer false.
     */
    public boolean isColumnExist(String tableName, String columnName, SQLiteDatabase sqLiteDatabase) {
        boolean columnExists = false;
        Cursor cursor;
        try {
            cursor = sqLiteDatabase.rawQuery("Select * from " + tableName
                    + " limit 1 ", null);
            int columnIndex = cursor.getColumnIndex(columnName);
            if (columnIndex >= 0) {
                columnExists = true;
            }
            cursor.close();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return columnExists;
    }

    /**
     * Looks the name up in sqlite_master. The stored name is lower-cased before the comparison, so
     * tableName must be passed in lower case to match.
     */
    public boolean isTableExist(String tableName, SQLiteDatabase db) {
        boolean isExist = false;
        try {
            Cursor cursor = db.rawQuery(
                    "select [sql] from sqlite_master where [type] = 'table' and lower(name) = \"" + tableName + "\""
                    , null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    isExist = true;
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return isExist;
    }

    /**
     * Shows the nudge list only for solution types other than isDryJanuary, isiGoDry and
     * isClinical, and only when the nudge history for the current date holds at least one entry.
     */
    public void nudgeListDisplay() {
        if (!SolutionType.isDryJanuary(this) && !SolutionType.isiGoDry(this) && !SolutionType.isClinical(this)) {
            BiUserResponseHistoryBL biBl = new BiUserResponseHistoryBL(this);
            List<BiUserResponseHistoryModel> mNudge = biBl.getNudgeHistoryByUserResponse(MeSession.currentUserModel.getU_id(), new Date());
            if (mNudge != null) {
                if (mNudge.size() > 0) {
                    nudgeLayout.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Only request code 2356 is handled, by passing the result on to the fragment tagged
     * SUBSCRIBE_FRAGMENT; other results are ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 2356) {
            Fragment frag = getSupportFragmentManager().findFragmentByTag("SUBSCRIBE_FRAGMENT");
            frag.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Back first closes whatever is open. The nudge list and each visible fragment with one of the
     * five tags are closed, and several can close in one press. Only when nothing was open does
     * the app exit, through finishAffinity from API 16 on or by ending the process on older
     * versions.
     */
    @Override
    public void onBackPressed() {
        boolean shouldExit = true;

        if (nudgeLayout != null) {
            if (nudgeLayout.getVisibility() == View.VISIBLE) {
                nudgeLayout.setVisibility(View.GONE);
                displayNudgesBadge(this);
                shouldExit = false;
            }
        }

        Fragment fragment = getSupportFragmentManager()
                .findFragmentByTag("INFO_FRAGMENT");

        if (fragment != null && fragment.isVisible()) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .remove(fragment)
                    .commit();
            shouldExit = false;
        }

        fragment = getSupportFragmentManager()
                .findFragmentByTag("FEED_FRAGMENT");
        if (fragment != null && fragment.isVisible()) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .remove(fragment)
                    .commit();
            shouldExit = false;
        }

        fragment = getSupportFragmentManager()
                .findFragmentByTag("SUBSCRIBE_FRAGMENT");
        if (fragment != null && fragment.isVisible()) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .remove(fragment)
                    .commit();
            shouldExit = false;
        }

        fragment = getSupportFragmentManager()
                .findFragmentByTag("VIEW_APPOINTMENT_FRAGMENT");
        if (fragment != null && fragment.isVisible()) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .remove(fragment)
                    .commit();
            shouldExit = false;
        }

        fragment = getSupportFragmentManager()
                .findFragmentByTag("ADD_APPOINTMENT_FRAGMENT");
        if (fragment != null && fragment.isVisible()) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .remove(fragment)
                    .commit();
            shouldExit = false;
        }

        if (shouldExit) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                finishAffinity();
            } else {
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        }
    }

    /**
     * Sets up the preferences and their change listener and asks for storage where needed. It then
     * builds the screen with createDryJanuary followed by createCommon. Any exception in these
     * steps is printed, and the Firebase Analytics setup below still runs.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            prefs = PreferenceManager.getDefaultSharedPreferences(this);
            myNetworkPrefsListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
                @Override
                public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
                    // Keeps the nudge text and the unread badge in step with their preferences.
                    // The listener is registered in setDryJanuaryValues.
                    if (key.equals("dryJanuaryNudge")) {
                        if (nudge != null) {
                            nudge.setText(sharedPreferences.getString(key, "Hey " + MeSession.currentUserModel.getU_fname() + ", you've taken the first step towards a healthier you"));
                        }
                    }
                    if (key.equals("dryJanuaryUnreadNotificationCount")) {
                        if (unreadNotifications != null) {
                            int unreadMsgCount = prefs.getInt("dryJanuaryUnreadNotificationCount", 0);
                            if (unreadMsgCount > 0) {
                                unreadNotifications.setText(String.valueOf(unreadMsgCount));
                                unreadNotifications.setVisibility(View.VISIBLE);
                            } else {
                                unreadNotifications.setVisibility(View.INVISIBLE);
                            }

                        }
                    }
                }
            };

            // Storage is requested only for types other than Dry January on API 23 and later. PermissionManager.REQUEST_ID2
            // is the code onRequestPermissionsResult matches.
            if (PermissionManager.hasPermissions(this, mandatoryPermissions)) {
                mandatoryPermissionGranted = true;
            } else {
                if (!SolutionType.isDryJanuary(this) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    int requestCode = PermissionManager.REQUEST_ID2;
                    requestPermissions(mandatoryPermissions, requestCode);
                }
            }
            // createDryJanuary must come first. It sets the layout and finds the views that
            // createCommon can reach through askIfDrank.
            createDryJanuary();
            createCommon();
            PermissionManager.verifyPermissions(ACHomeActivity.this);

        } catch (Exception e) {
            e.printStackTrace();
        }
        PrileLixProperties.MYJOURNEY_MONTH = "";

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        PrileLixProperties.mFirebaseAnalytics = mFirebaseAnalytics;
    }

    /**
     * The hardware menu key toggles the sliding menu and consumes the event; other keys go to the
     * superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        switch (keyCode) {
            case KeyEvent.KEYCODE_MENU:

                toggleMenu();
                return true;

            default:
                return super.onKeyDown(keyCode, event);
        }

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);  //must store the new intent unless getIntent() will return the old one
        // Refreshing extras lets the next onResume act on the new intent's mood or nudge extras.
        extras = getIntent().getExtras();

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        String permissionName, message;
        switch (requestCode) {
            // PermissionManager.REQUEST_ID records the call permission for this activity and 1074 for the appointment
            // fragment. Both show a toast only when granted.
            case PermissionManager.REQUEST_ID:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    permissionGranted = true;
                } else {
                    permissionGranted = false;
                    return;
                }
                permissionName = "call";
                break;
            case 1074:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    AppointmentDetailsFragment.callPermissionGranted = true;
                } else {
                    AppointmentDetailsFragment.callPermissionGranted = false;
                    return;
                }
                permissionName = "call";
                break;
            // Storage counts as granted when the permission was granted or the type is not
            // isClinical. Otherwise a dialog that cannot be cancelled offers OK, which asks again,
            // or Deny, which closes the activity. This case returns without a toast.
            case PermissionManager.REQUEST_ID2:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED || !SolutionType.isClinical()) {
                    mandatoryPermissionGranted = true;
                } else {
                    mandatoryPermissionGranted = false;
                    final AlertDialog.Builder builder = new AlertDialog.Builder(
                            new ContextThemeWrapper(this, android.R.style.Theme_Holo_Light_Dialog));
                    builder.setCancelable(false);
                    builder.setTitle("Storage access is mandatory");
                    builder.setMessage("Please enable this permission to continue using the app.");
                    builder.setPositiveButton(getString(R.string.OK), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,
                                            int which) {
                            dialog.dismiss();
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                int requestCode = PermissionManager.REQUEST_ID2;
                                requestPermissions(mandatoryPermissions, requestCode);
                            }
                        }
                    });
                    builder.setNegativeButton("Deny", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,
                                            int which) {
                            dialog.dismiss();
                            finish();
                        }
                    });
                    builder.show();
                }
                return;
            default:
                return;
        }
        // For the call cases the toast reads "You can now access the call feature."
        message = "You can now access the " + permissionName + " feature.";
        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
    }

    /**
     * Refreshes session data, resets the add-drink state, handles the extras of the intent that
     * started or last renewed the activity, runs the nudge audit and motivational checks, and
     * redraws the screen through setDryJanuaryValues. extras is cleared afterwards, so each intent
     * is handled only once.
     */
    @Override
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public void onResume() {
        super.onResume();
        hideMenuOnResume();
        CommonActions.setFullScreen(this);
        CurrentStatus.checkNGetDrinkDependentUnits(this);
        MeSession.checkNGetUserDeviceInfo(this);
        MeSession.checkNGetCurrentUser(this);
        MeSession.checkNGetHealthInfo(this);

        // Static add-drink state is reset each time the home screen comes back.
        PrileLixProperties.ALCOMETER_BAC_ROW_ID = 0;
        PrileLixProperties.ADD_DRINK_COUNT = 0;
        PrileLixProperties.ADD_DRINK_LIST.clear();
        FireBaseLogEvents.loggingEvent("Home_Screen_View", null);
        GoogleAnalyticsTracking googleAnalyticsTracking = new GoogleAnalyticsTracking();
        googleAnalyticsTracking.googleAnalyticsActivityTracking(ACHomeActivity.this, null, "NEW HOME SCREEN");
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        if (nudgeLayout != null) {
            nudgeLayout.setVisibility(View.GONE);
        }
        if (extras != null) {
            // A forDate extra opens the mood popup after one second, with forDate and created
            // parsed by PrileLixProperties.dateFormat. Any of the listed nudge keys opens the
            // nudge list instead. A parse error is only reported to analytics.
            if (extras.getString("forDate", null) != null) {
                try {
                    this.getMoodFromUser(findViewById(android.R.id.content), PrileLixProperties.dateFormat.parse(extras.getString("forDate")), PrileLixProperties.dateFormat.parse(extras.getString("created")), extras.getInt("user_bi_response_id"));
                } catch (ParseException p) {
                    (new GoogleAnalyticsTracking()).googleAnalyticsExceptionHandling(this, p);
                }

            } else if (extras.getString("fb_notification") != null || extras.getString("placeName") != null || extras.getString("userPreferredTime") != null || extras.getString("preferredPlaceName") != null || extras.getString("serverNudge") != null || extras.getString("Nudge_Weight") != null) {
                nudgeListDisplay();
            }

        }

        extras = null;
        if (MeSession.currentUserModel != null) {
            // For anonymous users the audit waits 20 seconds and is dropped if loggedOut has been
            // set. The InterruptedException thrown inside only serves to leave the runnable early.
            if (MeSession.currentUserModel.getU_logged_src().equalsIgnoreCase("anonymous")) {
                final Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (ACHomeActivity.loggedOut) throw new InterruptedException("Logged out");
                            ACHomeActivity.this.nudgeAudited = new NudgeFunctions().auditNudgeImplementation(ACHomeActivity.this);
                            if (nudgeAudited) {
                                String vdate = new BiUserResponseHistoryBL(ACHomeActivity.this).getNudgeHistoryByType(11, MeSession.currentUserModel.getU_id());
                                try {
                                    // The audit dialog appears when no nudge of type 11 has been
                                    // recorded or the last one is more than 72 hours old. One
                                    // recorded 80 hours ago qualifies; one recorded 48 hours ago
                                    // does not.
                                    if (vdate == null || vdate != null && new DateFunctions().intervelBetwen2DateInHours(PrileLixProperties.dateFormat.parse(vdate), new Date()) > 72L) {
                                        new NudgeFunctions().auditNudgeDialog(ACHomeActivity.this);
                                        nudgeListDisplay();
                                    }
                                } catch (ParseException e) {
                                    (new GoogleAnalyticsTracking()).googleAnalyticsExceptionHandling(ACHomeActivity.this, e);
                                }
                            }
                        } catch (InterruptedException i) {
                        }
                    }
                }, 20000);
            } else {
                // Other users also need AUDIT_ASSESSMENT_KEY to be set, and the dialog is skipped
                // for isDryJanuary and isClinical.
                nudgeAudited = new NudgeFunctions().auditNudgeImplementation(this);
                boolean doneWithAudit = prefs.getBoolean("AUDIT_ASSESSMENT_KEY", false);
                if (nudgeAudited && doneWithAudit) {
                    String vdate = new BiUserResponseHistoryBL(this).getNudgeHistoryByType(11, MeSession.currentUserModel.getU_id());
                    try {
                        if (vdate == null || vdate != null && new DateFunctions().intervelBetwen2DateInHours(PrileLixProperties.dateFormat.parse(vdate), new Date()) > 72L) {
                            if (!SolutionType.isDryJanuary() && !SolutionType.isClinical()) {
                                new NudgeFunctions().auditNudgeDialog(this);
                                nudgeListDisplay();
                            }
                        }
                    } catch (ParseException e) {

                        (new GoogleAnalyticsTracking()).googleAnalyticsExceptionHandling(this, e);
                    }
                }
            }
        } else {
            // With no session user, the caches are loaded again so the later steps have data.
            CurrentStatus.checkNGetDrinkDependentUnits(this);
            MeSession.checkNGetUserDeviceInfo(this);
            MeSession.checkNGetCurrentUser(this);
            MeSession.checkNGetHealthInfo(this);
        }

        try {
            // PrileLixProperties.ROLLING_CALENDAR selects the rolling-date version of the
            // motivational message.
            int nudgesShown = PrileLixProperties.ROLLING_CALENDAR ? new NudgeFunctions().motivationalMessageRollingDate(this, new Date()) : new NudgeFunctions().motivationalMessage(this, new Date());
            if (nudgesShown > 0) {
                nudgeListDisplay();
            }
        } catch (Exception e) {
            (new GoogleAnalyticsTracking()).googleAnalyticsExceptionHandling(this, e);
        }
        // setDryJanuaryValues runs last, so its counters reflect any changes made while the
        // activity was away.
        displayNudgesBadge(this);
        setDryJanuaryValues();
    }

    /**
     * Shows the stored profile picture from the app-private Profile folder. When no file name is
     * set or the file cannot be decoded, BitmapFactory.decodeFile gives null and the default
     * picture is used. Nothing changes when there is no session user.
     */
    public void profileImage() {

        Bitmap myLogo = null;
        MeSession.checkNGetCurrentUser(this);

        if (MeSession.currentUserModel != null) {
            if (MeSession.currentUserModel.getUser_image() != null) {
                myLogo = BitmapFactory.decodeFile(this.getDir("Profile", MODE_PRIVATE) + "/"
                        + MeSession.currentUserModel.getUser_image());
            }
            if (myLogo == null) {
                myLogo = BitmapFactory.decodeResource(this.getResources(),
                        R.drawable.default_profile_pic);
            }
            profileImg.setImageBitmap(myLogo);
        }
    }

    /**
     * Logs the event and opens DrinkDaysCalendarActivity; the View argument is not read.
     */
    public void regularDetails(View v) {
        FireBaseLogEvents.loggingEvent("Calendar_from_Home", null);
        Intent intent = new Intent(this, DrinkDaysCalendarActivity.class);
        startActivity(intent);
    }

    @Override
    public Class<?> setSlidingMenu() {
        return SlidingMenuBuilderConcrete.class;
    }

    /**
     * Marks one of the four period buttons as selected and colours it dry_days_yellow, leaving the
     * others white. Nothing happens until all four buttons have been found.
     */
    void setPeriodSelected(boolean isWeek, boolean isMonth, boolean isYear, boolean isGoal) {
        try {
            if (weekButton != null && monthButton != null && yearButton != null && goalButton != null) {
                weekButton.setSelected(isWeek);
                monthButton.setSelected(isMonth);
                yearButton.setSelected(isYear);
                goalButton.setSelected(isGoal);
                int selectedColor = ContextCompat.getColor(getApplicationContext(), R.color.dry_days_yellow);
                int unselectedColor = ContextCompat.getColor(getApplicationContext(), R.color.white);
                weekButton.setTextColor(isWeek ? selectedColor : unselectedColor);
                monthButton.setTextColor(isMonth ? selectedColor : unselectedColor);
                yearButton.setTextColor(isYear ? selectedColor : unselectedColor);
                goalButton.setTextColor(isGoal ? selectedColor : unselectedColor);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets the currency once and loads the cached conversion values on every call. When no
     * currency is stored, the locale is US for liqour metrics ids 1 and 5 and UK otherwise. With
     * the static selectedCurrency at GBP or USD, a US locale picks USD with GBP as previous, and a
     * switch to USD multiplies the impact calculator's cost by USD's direct conversion: a cost of
     * 20 at 1.3 becomes 26. A UK locale keeps GBP with USD as previous. Any other currency is
     * kept, with GBP as previous.
     */
    void initCurrency() {
        try {
            Log.i(logTag,"checkCurrency: "+prefs.getString(PrileLixProperties.SELECTED_CURRENCY,null));
            Log.i(logTag,"checkCurrency(slt): "+PrileLixProperties.selectedCurrency);
            if (prefs.getString(PrileLixProperties.SELECTED_CURRENCY,null) == null) {
                CurrencyModel currencyModel_USD, cur;
                Locale locale = (CurrentStatus.settingsDetailsModel.getLiqour_metrics_id() == 1 || CurrentStatus.settingsDetailsModel.getLiqour_metrics_id() == 5) ? Locale.US : Locale.UK;
                String curr = "GBP", prevCurr = "USD";
                if(PrileLixProperties.selectedCurrency.equalsIgnoreCase("GBP")||PrileLixProperties.selectedCurrency.equalsIgnoreCase("USD")) {
                    if (locale.equals(Locale.US)) {
                        curr = "USD";
                        prevCurr = "GBP";
                        if(!PrileLixProperties.selectedCurrency.equalsIgnoreCase("USD")){
                            PrileLixProperties.selectedCurrency = "USD";

                            ImpactCalculator calculator = ImpactCalculator.getImpactCalculator(getApplicationContext());
                            CurrencyModel cms = CurrencyModel.getCurrency(getApplicationContext(),curr);
                            calculator.setCost(calculator.getCost() * cms.getDirectConversion());
                            calculator.persist(getApplicationContext(),true);
                        }
                    }
                }else{
                    curr = PrileLixProperties.selectedCurrency;
                    prevCurr = "GBP";
                }
                // The chosen codes are saved, and the settings row is pointed at the chosen
                // currency's id and read back. Then the previous currency's reverse rate and the
                // chosen currency's direct rate and symbol are cached in preferences.
                prefs.edit().putString(PrileLixProperties.SELECTED_CURRENCY, curr).commit();
                prefs.edit().putString(PrileLixProperties.SELECTED_PREV_CURRENCY, prevCurr).commit();
                Settingsbl settingsbl = new Settingsbl(getApplicationContext());
                CurrencyModel currencyModel = CurrencyModel.getCurrency(getApplicationContext(),curr);
                settingsbl.updateLiqourMetricSettingsInfo(CurrentStatus.settingsDetailsModel.getSettings_details_id(), currencyModel.getId());
                CurrentStatus.settingsDetailsModel = settingsbl.getSettingsDetails();
                cur = CurrencyModel.getCurrency(getApplicationContext(), prevCurr);
                currencyModel_USD = CurrencyModel.getCurrency(getApplicationContext(), curr);

                if (cur != null) {
                    prefs.edit().putFloat(PrileLixProperties.PREV_CUR_TO_BASE, cur.getReverseConversion()).commit();
                }

                if (currencyModel_USD != null) {
                    prefs.edit().putFloat(PrileLixProperties.BASE_TO_SLT_CUR, currencyModel_USD.getDirectConversion()).commit();
                    prefs.edit().putString(PrileLixProperties.SELECTED_CUR_SYMBOL, currencyModel_USD.getSymbol()).commit();
                }
            }
            // These statics are loaded from preferences on every call. When nothing was saved they
            // default to rates of 1.0 and GBP codes.
            PrileLixProperties.directConversion = prefs.getFloat(PrileLixProperties.BASE_TO_SLT_CUR, 1.0f);
            PrileLixProperties.reverseConversion = prefs.getFloat(PrileLixProperties.PREV_CUR_TO_BASE, 1.0f);
            PrileLixProperties.selectedCurrencySymbol = prefs.getString(PrileLixProperties.SELECTED_CUR_SYMBOL, "\u00a3");
            PrileLixProperties.selectedCurrency = prefs.getString(PrileLixProperties.SELECTED_CURRENCY,"GBP");
            PrileLixProperties.previousCurrency = prefs.getString(PrileLixProperties.SELECTED_PREV_CURRENCY,"GBP");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs until isNotificationTableAltered is set. If user_notifications already exists, only the
     * flag is set. Otherwise the table is created and filled from notifications, with type mapped
     * to icon_type, date to msg_date and msg_type left at General. Any failure leaves the flag
     * unset, so the check runs again on the next launch.
     */
    void migrateNotificationTable(){
        Boolean cdf = prefs.getBoolean(PrileLixProperties.isNotificationTableAltered, false);
        Log.i("NotificationDataFlag","cdf: "+cdf);
        if(!cdf){
            try{
                SQLiteDataSource mSource = new SQLiteDataSource(this.getApplicationContext());
                SQLiteDatabase mDb = mSource.openWritableDatabase();
                if(isTableExist("user_notifications",mDb)){
                    prefs.edit().putBoolean(PrileLixProperties.isNotificationTableAltered, true).commit();
                }else{
                    String createTableString = "CREATE TABLE user_notifications (id INTEGER PRIMARY KEY  AUTOINCREMENT  NOT NULL , icon_type INTEGER DEFAULT 1, msg_type VARCHAR DEFAULT 'General', uuid VARCHAR NOT NULL ,message VARCHAR NOT NULL, msg_date DATETIME NOT NULL, archived BOOL DEFAULT 0, created_date DATETIME DEFAULT CURRENT_TIMESTAMP, updated_date DATETIME DEFAULT CURRENT_TIMESTAMP);";
                    mDb.execSQL(createTableString);

                    String insertString = "INSERT INTO user_notifications (icon_type,uuid,message,msg_date)"+"SELECT type,uuid,message,date FROM notifications;";

                    mDb.execSQL(insertString);
                    prefs.edit().putBoolean(PrileLixProperties.isNotificationTableAltered, true).commit();
                }
                mDb.close();
                mSource.close();

            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Shows both streaks with plural day labels. When today has a record, a not-drank answer adds
     * one to the current streak and any other answer resets it to 0; a streak of 4 shows as 5
     * after a dry today. With no record, the value is shown as passed in.
     */
    void updateStreakViews(int currentStreak, int bestStreak, String forLabel) {
        //Show current Streak based on today drink.
        if (todayDrinkDay != null) {
            currentStreak = (todayDrinkDay.didDrink() == DrinkFreeDay.DID_NOT_DRINK) ? currentStreak + 1 : 0;
        }
        currentStreakCntTv.setText(String.valueOf(currentStreak));
        currentStreakLabelTv.setText(getResources().getQuantityText(R.plurals.DAYS, currentStreak));
        bestStreakCntTv.setText(String.valueOf(bestStreak));
        bestStreakLabelTV.setText(getResources().getQuantityText(R.plurals.DAYS, bestStreak));
        streakForLabelTv.setText(forLabel);
    }

    /**
     * Shows the drink-free count, money saved and units saved for totalGoals days. The count text
     * uses full size up to 2 digits and half size for 3 or 4 digits; from 5 digits it uses half
     * size with MathUtils.prettyCount. ViewUtilities.countTextView then runs from 0.
     */
    void updateDrinkFreeDayViews(int totalGoals) {
        tv_dfd.setText(getResources().getQuantityString(R.plurals.DRINK_FREE_DAYS, totalGoals, totalGoals));
        int size = (int) getResources().getDimension(R.dimen.home_dnd_size);
        int smallerSize = (int) getResources().getDimension(R.dimen.home_dnd_size_half);
        if (String.valueOf(totalGoals).length() > 2) {
            drinkFreeDays.setTextSize(ViewUtilities.convertSpToPixels(smallerSize, getApplicationContext()));
            if (String.valueOf(totalGoals).length() > 4) {
                drinkFreeDays.setText(MathUtils.prettyCount(totalGoals));
            } else {
                drinkFreeDays.setText(String.valueOf(totalGoals));
            }
        } else {
            drinkFreeDays.setTextSize(ViewUtilities.convertSpToPixels(size, getApplicationContext()));
            drinkFreeDays.setText(String.valueOf(totalGoals));
        }
        int lastTotalDays = 0;
        ViewUtilities.countTextView(lastTotalDays, totalGoals, drinkFreeDays);
        ImpactCalculator impactCalculator = ImpactCalculator.getImpactCalculator(getApplicationContext());
        // Money is the number of days times the impact calculator's cost, divided by 7 and
        // rounded: 14 days at a cost of 49 gives 98. Above 9999 the value is divided by 1000 in
        // whole numbers and gets a k, so 12345 shows as 12k after the selected currency symbol.
        int moneySavedI = Math.round((totalGoals * impactCalculator.getCost()) / 7);
        boolean k = false;
        if(moneySavedI>9999) {
            k=true;
            moneySavedI/=1000;
        }
        moneySaved.setText(PrileLixProperties.selectedCurrencySymbol + DecimalFormat.getInstance().format(moneySavedI).replace(".00", ""));
        if(k){
            moneySaved.setText(moneySaved.getText()+"k");
        }
        // Units saved follow the same rule: 10 days at 2.0 units per day give 20, and a total of
        // 15000 shows as 15k.
        int unitSDI = Math.round(totalGoals*unitSaved);
        k = false;
        if(unitSDI>9999) {
            k=true;
            unitSDI/=1000;
        }
        unitSavedTv.setText(String.valueOf(unitSDI));
        if(k){
            unitSavedTv.setText(unitSavedTv.getText()+"k");
        }
    }

    /**
     * Shows figures from the first day of this month. Days to go is the month's length plus
     * todayDrinkProgress minus today's day of the month: in a 30-day month on the 10th, with
     * nothing recorded today, that is 30 + 1 - 10 = 21.
     */
    void showMonth() {
        checkTodayProgress();
        setPeriodSelected(false, true, false, false);

        Calendar calendarMonth = Calendar.getInstance(Locale.getDefault());
        calendarMonth.set(Calendar.DAY_OF_MONTH, calendarMonth.getActualMinimum(Calendar.DAY_OF_MONTH));

        Date datePast = calendarMonth.getTime();
        int totalGoals = 0;

        try {
            totalGoals = DrinkDaysCalendarActivity.getDrinkFreeDaysForRange(getApplicationContext(), datePast, new Date());
            int currentStreak = DrinkDaysCalendarActivity.getCurrentSteakForTotal(getApplicationContext(), new Date());
            int bestStreak = DrinkDaysCalendarActivity.getBestSteakForTotal(getApplicationContext(), new Date());
            updateStreakViews(currentStreak, bestStreak, "Month");
            updateDrinkFreeDayViews(totalGoals);

            Calendar calenderDaysMonth = Calendar.getInstance(Locale.getDefault());
            daysRemaining.setText(getResources().getQuantityString(R.plurals.DAYS_TO_GO, calenderDaysMonth.getActualMaximum(Calendar.DAY_OF_MONTH) + todayDrinkProgress - calenderDaysMonth.get(Calendar.DAY_OF_MONTH), (calenderDaysMonth.getActualMaximum(Calendar.DAY_OF_MONTH) + todayDrinkProgress - calenderDaysMonth.get(Calendar.DAY_OF_MONTH))));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows all-time drink-free days from DrinkDaysCalendarActivity.getTotalDrinkFreeDays. The
     * days-to-go figure counts to the end of the year, as in showYear.
     */
    void showTotal() {
        checkTodayProgress();
        setPeriodSelected(false, false, false, true);

        Calendar calorieYear = Calendar.getInstance(Locale.getDefault());
        int getCurrentYear = Integer.parseInt(String.valueOf(calorieYear.get(Calendar.YEAR)));
        int totalGoals = 0;
        try {
            totalGoals = DrinkDaysCalendarActivity.getTotalDrinkFreeDays(getApplicationContext());
            int currentStreak = DrinkDaysCalendarActivity.getCurrentSteakForTotal(getApplicationContext(), new Date());
            int bestStreak = DrinkDaysCalendarActivity.getBestSteakForTotal(getApplicationContext(), new Date());
            updateStreakViews(currentStreak, bestStreak, "Total");
            updateDrinkFreeDayViews(totalGoals);
            daysRemaining.setText(getResources().getQuantityString(R.plurals.DAYS_TO_GO, calorieYear.getActualMaximum(Calendar.DAY_OF_YEAR) + todayDrinkProgress - calorieYear.get(Calendar.DAY_OF_YEAR), (calorieYear.getActualMaximum(Calendar.DAY_OF_YEAR) + todayDrinkProgress - calorieYear.get(Calendar.DAY_OF_YEAR))));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Refreshes todayDrinkProgress (0 when today has a record, 1 when it does not) and
     * todayDrinkDay. Every show method calls it first; an error leaves the previous values in
     * place.
     */
    public void checkTodayProgress() {
        try {
            todayDrinkProgress = getDrinkDayForDate(getApplicationContext(), new Date()) > 0 ? 0 : 1;
            todayDrinkDay = DrinkDaysCalendarActivity.getDrinkDaysForToday(getApplicationContext(), new Date());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Applies only to solution types other than isDryJanuary, isiGoDry and isClinical. It hides
     * the holder and the badge, then shows them again from the current date's counts. A count
     * above 0 with flag 0 shows the holder with that number on the badge; otherwise a count above
     * 0 with flag 1 shows the holder alone.
     */
    public void displayNudgesBadge(Context context) {
        if (!SolutionType.isDryJanuary(context) && !SolutionType.isiGoDry(context) && !SolutionType.isClinical(context)) {
            nudgeHolder.setVisibility(View.VISIBLE);
            nudgeBadge.setVisibility(View.GONE);
            nudgeHolder.setVisibility(View.GONE);
            int badgeNudgeCount = new BiUserResponseHistoryBL(this).getNudgeHistoryCount(MeSession.currentUserModel.getU_id(), new Date(), 0);
            int otherNudgeCount = new BiUserResponseHistoryBL(this).getNudgeHistoryCount(MeSession.currentUserModel.getU_id(), new Date(), 1);
            if (badgeNudgeCount > 0) {
                nudgeHolder.setVisibility(View.VISIBLE);
                nudgeBadge.setText("" + badgeNudgeCount);
                nudgeBadge.show();
            } else if (otherNudgeCount > 0) {
                nudgeHolder.setVisibility(View.VISIBLE);
            }
        }
    }

    private enum CravingDialogType {
        CRAVING_CONFIRMATION,
        DRINK_CONFIRMATION,
        SUCCUMBED,
        OVERCAME,
        SOLUTIONS
    }

    /**
     * Sends the device details, ANDROID_ID, app identity, access token and push token to the token
     * endpoint. When nothing is stored under PROPERTY_REG_ID, the current FCM token is sent. A
     * reply of null, or a status other than success, empties the stored token so that
     * createDryJanuary sends it again on the next start. The result is 1 when the request
     * completed and null on an exception.
     */
    private class updateDeviceTokenAsyncTask extends AsyncTask<String, Integer, Integer> {
        @Override
        protected Integer doInBackground(String... str) {
            Integer resultValue = null;
            try {
                //Initialize Variables
                Context context = getApplicationContext();
                DeviceBL deviceBL = new DeviceBL(context);
                JSONObject device = deviceBL.getDeviceInfoToSync();
                // Prefixing "" turns a null ANDROID_ID into the text "null" instead of a null
                // value.
                String android_id = "" + Settings.Secure.getString(context.getContentResolver(),
                        Settings.Secure.ANDROID_ID);

                String userUUID = MeSession.currentUserModel.getU_uuid();
                HashMap<String, String> params = new HashMap<>();
                params.put("uuid", userUUID);
                params.put("device", device.toString());

                params.put("device_UID", android_id);
                params.put("appID", context.getPackageName());
                params.put("appVersion", context.getResources().getString(R.string.app_version));
                params.put("solutionType", context.getString(R.string.kSOLUTION_TYPE_VALUE));
                params.put("access_token", MeSession.currentUserModel.getU_access_token());
                //push notification code
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
                String gcmRegID = prefs.getString(PROPERTY_REG_ID, "");
                if (gcmRegID.equalsIgnoreCase("")) {
                    gcmRegID = FirebaseInstanceId.getInstance().getToken();
                }
                params.put(PrileLixProperties.FCM_TOKEN, gcmRegID);
                JSONObject response = HttpRequester.HttpPostRequest(context,
                        "https://portal.app.example/pushNotification/saveDeviceToken", params, false);
                if (!response.toString().equalsIgnoreCase("null")) {
                    if (!response.getString("status").equalsIgnoreCase("success")) {
                        Log.i("Login", "error_msg : " + response.getString("error_msg"));
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putString(PROPERTY_REG_ID, "");
                        editor.commit();
                    }
                } else {
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putString(PROPERTY_REG_ID, "");
                    editor.commit();
                }
                resultValue = 1;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return resultValue;
        }

        @Override
        protected void onCancelled() {

        }

        @Override
        protected void onPostExecute(Integer integer) {
            super.onPostExecute(integer);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

    }

    /**
     * Asks the server whether the user is registered, sending the DRY_JANUARY_SOLUTION type.
     * Success stores isSoberSeptember as true. Any other status logs error_msg and shows
     * showSoberSeptemberDialog on the UI thread, unless askSoberSeptemberDialog has been stored as
     * false. Exceptions are printed, and nothing is shown.
     */
    @SuppressLint("StaticFieldLeak")
    private class GetSoberSeptemberAsyncTask extends AsyncTask<Void, Integer, Integer> {

        @Override
        protected Integer doInBackground(Void... voids) {
            if (!isCancelled()) {
                try {
                    HashMap<String, String> params = new HashMap<String, String>();
                    params.put("solutionType", PrileLixProperties.DRY_JANUARY_SOLUTION);
                    params.put("uuid", MeSession.currentUserModel.getU_uuid());
                    params.put("access_token", MeSession.currentUserModel.getU_access_token());
                    JSONObject response = HttpRequester.HttpPostRequest(ACHomeActivity.this, "https://portal.app.example/userSoberSeptember/get", params, false);
                    Log.i("ResponseJson", ": " + response);
                    if (response.getString("status").equalsIgnoreCase("success")) {
                        prefs.edit().putBoolean(PrileLixProperties.isSoberSeptember, true).apply();
                    } else {
                        String errorMessage = response.getString("error_msg");
                        Log.i(logTag, "doInBackground: " + errorMessage);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (prefs.getBoolean(PrileLixProperties.askSoberSeptemberDialog, true)) {
                                    showSoberSeptemberDialog();
                                }
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        protected void onCancelled(Integer integer) {
            super.onCancelled(integer);
        }

        @Override
        protected void onPostExecute(Integer integer) {
            super.onPostExecute(integer);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }

    /**
     * Uploads the local prilelix.sqlite database with the user's uuid prefixed by DJ_. If the
     * reply says no password exists and the user has no social id, it shows the reset password
     * dialog. homeActivity must be set before execute.
     */
    class UploadLocalDBAsyncTask extends AsyncTask<String, Void, Boolean> {

        ACHomeActivity homeActivity;

        @Override
        protected Boolean doInBackground(String... strings) {

            Boolean triggerResetPassword = false;
            File dbFile = homeActivity.getDatabasePath("prilelix.sqlite");
            File sdCardFile = new File(homeActivity.getFilesDir() + "/prilelix.sqlite");
            UserModel user = null;
            MeSession.checkNGetCurrentUser(homeActivity);
            // Without a session user, the backup copy in the files folder is used if it exists, and
            // the user is read from that copy.
            if (MeSession.currentUserModel == null) {
                if (sdCardFile.exists()) {
                    dbFile = sdCardFile;
                    user = MeSession.checkNGetCurrentUserFromExternalDb(homeActivity);
                }
            } else {
                user = MeSession.currentUserModel;
            }
            if (user != null && dbFile != null) {
                JSONObject response = null;
                HashMap<String, String> params = new HashMap<String, String>();
                HashMap<String, File> fileMap = new HashMap<String, File>();
                params.put("uuid", "DJ_" + user.getU_uuid());
                fileMap.put("filename", dbFile);
                try {
                    response = HttpRequester.HttpMultipartRequest(homeActivity, "https://portal.app.example/storeAppDBUpload", params, fileMap, false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                /*Check Password is attached using Webservice call*/
                MeSession.checkNGetCurrentUser(homeActivity);
                Boolean passwordExists = false;

                if (response != null) {
                    try {
                        passwordExists = response.getBoolean("passwordExist");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // A reply must have arrived. A reply without passwordExist counts as false, so it
                // also triggers the dialog when the user has no social id.
                if (response != null && !passwordExists && (user.getU_social_id() == null)) {
                    triggerResetPassword = true;
                }
            }
            return triggerResetPassword;
        }

        @Override
        protected void onPostExecute(Boolean triggerResetPassword) {
            if (triggerResetPassword) {
                Dialog resetPswd = new ResetPasswordDialogue(homeActivity);
                resetPswd.setCancelable(false);
                resetPswd.show();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }
}
