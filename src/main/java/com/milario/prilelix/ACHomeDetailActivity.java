/*
 * Shows the details of one logged drinking session, which arrives in the launching intent as an
 * ACHomeFeedModel under the key "user_alcohol_consumption". onCreate binds the views and wires the
 * buttons, then calls setData. setData fills the drink rows, the sober-time and BAC figures, the
 * mood and sleep icons, the calorie comparison, the location and the friends list. The drink loop
 * in setData fills the shared fields consumedDate, drinkUuids and drinkArray; the click listeners,
 * calculateCalories and the friend loading read them afterwards. Picks from the mood and sleep
 * popups come back through capturedMood, which stores them and redraws the matching icon.
 */
package com.milario.prilelix;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.milario.prilelix.chart.bl.CombinedAlcoChartbl;
import com.milario.prilelix.chart.bl.UserEmotionbl;
import com.milario.prilelix.chart.model.UserEmotionModel;
import com.milario.prilelix.common.PrileLixProperties;
import com.milario.prilelix.emotion.CaptureListener;
import com.milario.prilelix.emotion.EmotionCaptureView;
import com.milario.prilelix.pam.bl.ActivityMappingBL;
import com.milario.prilelix.pam.bl.DrinkBL;
import com.milario.prilelix.pam.bl.FriendsBL;
import com.milario.prilelix.pam.bl.UserAlcoholConsumedLocationbl;
import com.milario.prilelix.pam.bl.UserAlcoholConsumptionBL;
import com.milario.prilelix.pam.model.ACDrinkModel;
import com.milario.prilelix.pam.model.UserAlcoholConsumedLocationModel;
import com.milario.prilelix.social.model.FriendsModel;
import com.milario.prilelix.user.model.ACHomeFeedModel;
import com.milario.prilelix.utilities.CustomNumberTextView;
import com.milario.prilelix.utilities.CustomTextTextView;
import com.milario.prilelix.utilities.DataSyncHelper;
import com.milario.prilelix.utilities.DateFunctions;
import com.milario.prilelix.utilities.GoogleAnalyticsTracking;
import com.milario.prilelix.utilities.ViewStyle;
import com.milario.prilelix.utilities.functions.CurrentStatus;
import com.milario.prilelix.utilities.functions.MeSession;
import com.milario.prilelix.utilities.slidingmenu.ActivityBase;
import com.milario.prilelix.utilities.slidingmenu.SlidingMenuBuilderConcrete;
import com.milario.dryjanuary.R;

import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Random;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements CaptureListener because the EmotionCaptureView popups opened here get this activity
 * as their listener and report the user's choice back through capturedMood.
 */
public class ACHomeDetailActivity extends ActivityBase implements CaptureListener {

    /**
     * Intent extras, read once in onCreate; setData does nothing when they are null.
     */
    Bundle extras;
    /**
     * Holds one JSON object per drink, with its drinksCategoryID and quantity, in drink order;
     * setData builds it and calculateCalories reads it.
     */
    JSONArray drinkArray;
    LinearLayout drinksContainer, friendListContainer, friendsContainer;
    CustomTextTextView dayText;
    CustomNumberTextView unitsText, currentBacText, soberTimeText, highBacText;
    CustomTextTextView soberLabel, soberUnitText;
    CustomTextTextView highestBacText;
    CustomTextTextView locationText, foodNameText;
    CustomNumberTextView caloriesText, foodQuantityText;
    ImageView foodImage, sleepIcon, moodIcon;
    ImageButton bacInfoButton, unitsMeaningButton;

    /**
     * Handle to the running sober countdown. It is cancelled before a new one is scheduled, when
     * the count reaches zero, and in onDestroy.
     */
    ScheduledFuture timerFuture;
    DateFunctions dateFunctions = new DateFunctions();
    /**
     * One worker thread that only fires the countdown ticks; each tick hands its work to the UI
     * thread. onDestroy shuts it down.
     */
    ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(1);
    /**
     * Seconds left until the user is sober. setData sets it, and each countdown tick on the UI
     * thread lowers it by one.
     */
    long remainingSeconds = 0;
    /**
     * Starts as null and is overwritten on each pass of setData's drink loop, so afterwards it
     * holds the parsed date of the last drink. Both capture listeners depend on it being set.
     */
    Date consumedDate;
    /**
     * Uuid of each drink at the same index as in drinkArray; it is used to look up and fetch the
     * friends tied to those drinks.
     */
    String[] drinkUuids;

    /**
     * Asks for mood (emotion type 2) only when none is stored yet, and picks the day the answer
     * belongs to from the hour of the last drink and the current hour.
     */
    public View.OnClickListener moodCaptureListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(consumedDate);
            int hour = calendar.get(Calendar.HOUR_OF_DAY);
            boolean feedToday = false;
            // An hour of 11 or later on the drink's own clock marks the session as one whose mood
            // belongs to a later day.
            if (hour >= 11) {
                feedToday = true;
            }
            // Takes this branch when the day count from the start of the drink's day to now is
            // zero, or when the drink was before 11:00.
            if (dateFunctions.intervelBetwen2DateInDays(dateFunctions.getBeginningOfDate(consumedDate), new Date()) == 0 || !feedToday) {
                calendar.setTime(new Date());
                hour = calendar.get(Calendar.HOUR_OF_DAY);
                feedToday = false;
                if (hour >= 11) {
                    feedToday = true;
                }
                // Within that branch, the popup opens only if the drink was on an earlier day or
                // it is now 11:00 or later. Example: a drink logged today at 09:00 while the clock
                // reads 10:00 gives a count of zero and an hour under 11, so nothing opens.
                if (dateFunctions.intervelBetwen2DateInDays(dateFunctions.getBeginningOfDate(consumedDate), new Date()) != 0
                        || feedToday) {
                    // The stored mood is looked up by the drink's own date, and the popup uses
                    // that date both as the creation date and as the day the answer is for.
                    UserEmotionModel emotionModel = new UserEmotionbl(ACHomeDetailActivity.this).getUserEmotionCreatedDateAndType(consumedDate, MeSession.currentUserModel.getU_id(), 2);
                    if (emotionModel == null) {
                        getMoodFromUser(consumedDate, consumedDate);
                    }
                }
            } else {
                // Earlier day with a drink at 11:00 or later: the mood belongs to the following
                // day. Example: a drink at 20:00 yesterday checks for, and asks about, the mood
                // dated one day after it.
                UserEmotionModel emotionModel = new UserEmotionbl(ACHomeDetailActivity.this).getUserEmotionCreatedDateAndType(new DateFunctions().incrementDateByDays(consumedDate, 1), MeSession.currentUserModel.getU_id(), 2);
                if (emotionModel == null) {
                    getMoodFromUser(consumedDate, new DateFunctions().incrementDateByDays(consumedDate, 1));
                }
            }
        }
    };

    /**
     * Asks for sleep (emotion type 1), using the same day test as the mood listener but without
     * the check on the current hour.
     */
    public View.OnClickListener sleepCaptureListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(consumedDate);
            int hour = calendar.get(Calendar.HOUR_OF_DAY);
            boolean feedToday = false;
            if (hour >= 11) {
                feedToday = true;
            }
            // For a drink today or before 11:00, the sleep answer is for the drink's own date;
            // otherwise it is for the next day.
            if (dateFunctions.intervelBetwen2DateInDays(dateFunctions.getBeginningOfDate(consumedDate), new Date()) == 0 || !feedToday) {
                UserEmotionModel emotionModel = new UserEmotionbl(ACHomeDetailActivity.this).getUserEmotionCreatedDateAndType(consumedDate, MeSession.currentUserModel.getU_id(), 1);
                if (emotionModel == null) {
                    getSleepFromUser(consumedDate, consumedDate);
                }
            } else {
                UserEmotionModel emotionModel = new UserEmotionbl(ACHomeDetailActivity.this).getUserEmotionCreatedDateAndType(new DateFunctions().incrementDateByDays(consumedDate, 1), MeSession.currentUserModel.getU_id(), 1);
                if (emotionModel == null) {
                    getSleepFromUser(consumedDate, new DateFunctions().incrementDateByDays(consumedDate, 1));
                }
            }
        }
    };

    /**
     * Binds the views and the click handlers, then fills everything through setData. setData must
     * run last because it writes into the views bound here.
     */
    @Override
    @SuppressWarnings("deprecation")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Display metrics must be loaded before the height test below reads
        // CurrentStatus.displayHeight.
        CurrentStatus.checkNGetDisplayMetrics(this);
        // Small screens: hide the title and the status bar
        if (CurrentStatus.displayHeight <= 480) {
            // Android accepts window features only before setContentView, so this request has to
            // stay above that call.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        setContentView(R.layout.ac_home_detail_view);
        extras = getIntent().getExtras();

        dayText = (CustomTextTextView) findViewById(R.id.txtDay);
        unitsText = (CustomNumberTextView) findViewById(R.id.txtUnit);
        drinksContainer = (LinearLayout) findViewById(R.id.llDrinks);
        currentBacText = (CustomNumberTextView) findViewById(R.id.txtCurrentBAC);
        soberTimeText = (CustomNumberTextView) findViewById(R.id.tvSoberTime);
        highBacText = (CustomNumberTextView) findViewById(R.id.txtHighBAC);

        soberLabel = (CustomTextTextView) findViewById(R.id.txtSoperty);
        soberUnitText = (CustomTextTextView) findViewById(R.id.tvSoberTimeRep);

        highestBacText = (CustomTextTextView) findViewById(R.id.txtHighest);

        sleepIcon = (ImageView) findViewById(R.id.ivSleep);
        sleepIcon.setOnClickListener(sleepCaptureListener);
        moodIcon = (ImageView) findViewById(R.id.ivMood);
        moodIcon.setOnClickListener(moodCaptureListener);

        caloriesText = (CustomNumberTextView) findViewById(R.id.txtCalories);
        foodQuantityText = (CustomNumberTextView) findViewById(R.id.txtFoodQuantity);
        foodImage = (ImageView) findViewById(R.id.ivFoodImg);
        foodNameText = (CustomTextTextView) findViewById(R.id.txtFoodName);

        locationText = (CustomTextTextView) findViewById(R.id.txtLocationName);
        friendListContainer = (LinearLayout) findViewById(R.id.llFrList);
        friendsContainer = (LinearLayout) findViewById(R.id.llfriends);
        // Stays hidden until displayFriendsList or the background load finds at least one friend.
        friendListContainer.setVisibility(View.GONE);
        unitsMeaningButton = (ImageButton) findViewById(R.id.btn_units_meaning);
        bacInfoButton = (ImageButton) findViewById(R.id.btn_bac_info_ac_home_detail);


        // Puts ACBacHelpFragment over the whole content area and adds it to the back stack, so
        // Back returns to this screen.
        unitsMeaningButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ACBacHelpFragment acBacHelpFragment = new ACBacHelpFragment();
                getSupportFragmentManager().beginTransaction()
                        .replace(android.R.id.content, acBacHelpFragment, "INFO_FRAGMENT")
                        .addToBackStack(null)
                        .commit();
            }
        });

        bacInfoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Reads the units back from the text that setData wrote with goalFormat, so the
                // parse needs that text to be a plain decimal number.
                float units = Float.parseFloat(unitsText.getText().toString ());

                // Passes the parsed unit count to the fragment, which is shown over the content
                // area and added to the back stack like the help fragment.
                ACAlcoholUnitMeaningFragment acAlcoholUnitMeaningFragment = new ACAlcoholUnitMeaningFragment (units);
                getSupportFragmentManager().beginTransaction()
                        .replace(android.R.id.content, acAlcoholUnitMeaningFragment, "UNITS_MEANING_FRAGMENT")
                        .addToBackStack(null)
                        .commit();
            }
        });

        // The menu button and the menu layout below both toggle the same sliding menu.
        ImageButton menutToggle = findViewById(R.id.ibMenu);
        menutToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleMenu();
            }
        });

        LinearLayout menutToggle2 = findViewById(R.id.llMenu);
        menutToggle2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleMenu();
            }
        });

        CustomTextTextView back = findViewById(R.id.back);
        // The back label behaves exactly like the system Back key.
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        // Runs only after every view field above is assigned, because setData writes into all of
        // them.
        setData();
    }

    /**
     * Each time the screen returns, closes the sliding menu if it was left open and logs the
     * screen view to analytics under "DRINK DETAIL SCREEN".
     */
    @Override
    public void onResume () {

        super.onResume ();

        hideMenuOnResume ();
        new GoogleAnalyticsTracking ().googleAnalyticsActivityTracking (this, null, "DRINK DETAIL SCREEN");
    }

    @Override
    public boolean enableHomeIconActionSlidingMenu(){

        return true;
    }

    /**
     * Fills the whole screen from the feed model in a fixed order: drinks, sober time and BAC,
     * mood and sleep, calories, location, friends. Any exception goes to the outer catch, so the
     * steps after the one that failed are skipped.
     */
    @SuppressWarnings("TryWithIdenticalCatches")
    public void setData() {
        try {
            if (extras != null) {

                // The cast assumes the launcher put an ACHomeFeedModel under this key. If the key
                // is missing, the null model throws on first use and the outer catch ends setData.
                ACHomeFeedModel consumptionFeedModel = (ACHomeFeedModel) extras.getSerializable("user_alcohol_consumption");
                Date consumptionDate = null, highestBacTime = null, becomeDate = null;
                // This inner try catches only ParseException from the drink date parse; every
                // other error goes to the outer catch.
                try {
                    consumptionDate = consumptionFeedModel.getDate();
                    highestBacTime = consumptionFeedModel.getHighestBACTime();
                    becomeDate = consumptionFeedModel.getTimeForSober();
                    // Shows the weekday name on the first line and the short date on the second.
                    dayText.setText((String) DateFormat.format("EEEE", consumptionDate) + "\n" + PrileLixProperties.simpleDateDisplayFormat.format(consumptionDate));
                    unitsText.setText(PrileLixProperties.goalFormat.format(consumptionFeedModel.getConsumedUnits()));
                    List<ACDrinkModel> drinkModels = consumptionFeedModel.getDrinks();

                    // drinkUuids and drinkArray are filled by drink position from drinkModels, so
                    // both list the same drinks in the same order.
                    drinkArray = new JSONArray();
                    // Sized to the drink count, so an entry with no drinks gives an empty array
                    // and an empty JSON array.
                    drinkUuids = new String[drinkModels.size()];
                    for (int dIndex = 0; dIndex < drinkModels.size(); ++dIndex) {
                        ACDrinkModel drink = drinkModels.get(dIndex);
                        // Each drink becomes one row: repeat count, category icon, then the
                        // description, in the order they are added below.
                        LinearLayout feedLayoutContainer = ViewStyle.feedContainer(ACHomeDetailActivity.this);

                        ImageView feedDrinkImage = new ImageView(ACHomeDetailActivity.this);
                        feedDrinkImage.setClickable(false);
                        LinearLayout.LayoutParams feedImgParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        feedDrinkImage.setLayoutParams(feedImgParams);

                        // When getFilterSearchByID is false, the icon is chosen by category alone.
                        // When it is true, the name-aware overload is used, which can tell beer
                        // from alcopop and wine from sherry/martini.
                        if (!new DrinkBL(ACHomeDetailActivity.this).getFilterSearchByID(drink.getDrinksID())) {
                            feedDrinkImage.setBackground(feedConsumptionView(drink.getDrinksCategoryID(), ACHomeDetailActivity.this));
                        } else {
                            feedDrinkImage.setBackground(feedConsumptionView(drink.getDrinksCategoryID(), drink.getName(), ACHomeDetailActivity.this));
                        }

                        TextView drinkInfo = ViewStyle.customFeedText(ACHomeDetailActivity.this);
                        // A width of zero with weight 0.95 lets the description take the row space
                        // left after the count and the icon.
                        LinearLayout.LayoutParams drinkInfoParam = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 0.95f);
                        drinkInfo.setLayoutParams(drinkInfoParam);
                        // Shows the amount per serving, the total quantity divided by the repeat
                        // count. Example: a quantity of 1000 with a repeat count of 2 shows 500
                        // followed by the ML_OF text, the name and the strength.
                        drinkInfo.setText((drink.getQuantity() / drink.getRepeatCount()) + " " + getResources().getString(R.string.ML_OF) + " " + drink.getName() + " (" + drink.getAlcoholPercentage() + "%)");
                        drinkInfo.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.detail_drink_name));
                        drinkInfo.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);

                        TextView drinkCount = ViewStyle.customFeedText(ACHomeDetailActivity.this);
                        LinearLayout.LayoutParams drinkCountParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        drinkCount.setLayoutParams(drinkCountParam);
                        drinkCount.setText(String.valueOf(drink.getRepeatCount()));

                        feedLayoutContainer.addView(drinkCount);
                        feedLayoutContainer.addView(feedDrinkImage);
                        feedLayoutContainer.addView(drinkInfo);
                        drinksContainer.addView(feedLayoutContainer);

                        // If this parse fails, the catch below skips the remaining drinks. Their
                        // rows, uuids and calorie entries are then never added.
                        consumedDate = PrileLixProperties.dateFormat.parse(drink.getConsumedDateDisplay());
                        drinkUuids[dIndex] = drink.getUuid();
                        // Stores the total quantity, not the per-serving amount, so
                        // calculateCalories counts every repeat.
                        drinkArray.put(new JSONObject().put("drinksCategoryID", drink.getDrinksCategoryID()).put("quantity", drink.getQuantity()));
                    }

                } catch (ParseException e) {
                    e.printStackTrace();
                }

                // Day count between midnight of the session's day and midnight today; zero selects
                // the live view below.
                int daysIntervel = dateFunctions.intervelBetwen2DateInDays(dateFunctions.getBeginningOfDate(consumptionDate), dateFunctions.getBeginningOfDate(new Date()));
                String bac = "--";
                if (daysIntervel == 0) {
                    // Same day: asks the chart logic when the user will be sober, counting from
                    // now.
                    Date timeForSoberCurrentDate = new CombinedAlcoChartbl(this).timeForSoberCurrentDate(new Date(), null, 0.0, PrileLixProperties.ACFeedType.ACFeedTypeAlcoholConsumption.value);
                    // A positive value means the user is not yet sober, so a live countdown is
                    // shown.
                    remainingSeconds = dateFunctions.intervelBetwen2DateInSec(new Date(), timeForSoberCurrentDate);
                    if (remainingSeconds > 0) {
                        soberLabel.setText(getResources().getString(R.string.TIME_TO_SOBER));
                        soberUnitText.setText(getResources().getString(R.string.H_M_S));
                        // Cancels any earlier countdown so that a repeated setData does not leave
                        // two tickers lowering the same counter.
                        if (timerFuture != null) {
                            timerFuture.cancel(true);
                        }
                        // The first tick runs at once and the next ones run one second after the
                        // previous one ends. TimerMethod moves the update onto the UI thread.
                        timerFuture = scheduler.scheduleWithFixedDelay(new Runnable() {
                            @Override
                            public void run() {
                                TimerMethod(remainingSeconds, soberTimeText);
                            }
                        }, 0, 1000, TimeUnit.MILLISECONDS);
                    } else {
                        if (timerFuture != null) {
                            timerFuture.cancel(true);
                        }
                        // Already sober today: shows the time from the session's date to its
                        // highest-BAC time, formatted as hours and minutes by timeInHours.
                        soberTimeText.setText(timeInHours(dateFunctions.intervelBetwen2DateInMin(consumptionDate, highestBacTime)));
                        soberLabel.setText(getResources().getString(R.string.BECAME_SOBER));
                        soberUnitText.setText(getResources().getString(R.string.HRS));
                    }
                    // Current BAC is shown only when it is above zero; otherwise the "--"
                    // placeholder stays.
                    if (new CombinedAlcoChartbl(this).currentBAC() > 0) {
                        bac = PrileLixProperties.currentBAC.format(new CombinedAlcoChartbl(this).currentBAC());
                    }
                    currentBacText.setText(bac);
                } else {
                    // Past day: shows the hours and minutes from the session's date to its
                    // time-for-sober. Example: 150 minutes shows "02:30". The current BAC stays
                    // "--".
                    soberTimeText.setText(timeInHours(dateFunctions.intervelBetwen2DateInMin(consumptionDate, becomeDate)));
                    soberLabel.setText(getResources().getString(R.string.BECAME_SOBER));
                    soberUnitText.setText(getResources().getString(R.string.HRS));
                    currentBacText.setText(bac);
                }

                highBacText.setText("" + PrileLixProperties.currentBAC.format(consumptionFeedModel.getBacValue()));
                String highestBac = getResources().getString(R.string.HIGHEST_BAC);
                // Puts the 24-hour time of becomeDate, the model's time-for-sober, in place of the
                // "%@" placeholder in the resource string.
                highestBac = highestBac.replace("%@", PrileLixProperties.currentTime24Hr.format(becomeDate));
                highestBacText.setText(highestBac);

                Calendar calendar = Calendar.getInstance();
                calendar.clear();
                calendar.setTime(consumptionDate);
                int hour = calendar.get(Calendar.HOUR_OF_DAY);
                Date feedDate;
                // A session that starts at 10:00 or later has its mood stored against the next
                // day. Example: 22:00 on a Friday looks up Saturday, while 09:00 looks up the same
                // day.
                if (hour >= 10) {
                    feedDate = dateFunctions.incrementDateByDays(consumptionDate, 1);
                } else {
                    feedDate = consumptionDate;
                }

                // A category above zero means a mood is already recorded; the icon code below
                // treats zero as none.
                int moodType = new UserEmotionbl(getApplicationContext()).getUserEmotionCategoryCreatedDateAndType(feedDate, MeSession.checkNGetCurrentUserID(getApplicationContext()), 2);
                int sleepType = 0;

                calendar = Calendar.getInstance();
                calendar.clear();
                calendar.setTime(consumptionDate);
                hour = calendar.get(Calendar.HOUR_OF_DAY);
                // Sleep uses hour 10 or earlier for the same day. At exactly 10:00, mood is
                // therefore looked up for the next day and sleep for the same day.
                if (hour <= 10) {
                    sleepType = new UserEmotionbl(getApplicationContext()).getUserEmotionCategoryForDateAndType(consumptionDate, MeSession.checkNGetCurrentUserID(getApplicationContext()), 1);
                    if (sleepType == 0) {
                        // Sleep may still be unanswered for the day before
                        try {
                            // When no sleep is stored for the day, checks whether the previous day
                            // had drinks between its get10HoursOfDate point and its end. If it
                            // did, that previous day's sleep answer is used.
                            if (new UserAlcoholConsumptionBL(this).getDrinkHistoryByDateRangeForNudge(MeSession.currentUserModel.getU_id(), dateFunctions.decrementDateByDays(dateFunctions.get10HoursOfDate(consumptionDate), 1), dateFunctions.decrementDateByDays(dateFunctions.getEndOfDate(consumptionDate), 1))) {
                                sleepType = new UserEmotionbl(getApplicationContext()).getUserEmotionCategoryForDateAndType(dateFunctions.decrementDateByDays(consumptionDate, 1), MeSession.checkNGetCurrentUserID(getApplicationContext()), 1);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    // A later session has its sleep stored against the next day, the same day used
                    // for mood above.
                    feedDate = dateFunctions.incrementDateByDays(consumptionDate, 1);
                    sleepType = new UserEmotionbl(getApplicationContext()).getUserEmotionCategoryCreatedDateAndType(feedDate, MeSession.checkNGetCurrentUserID(getApplicationContext()), 1);
                }

                // An icon is clickable only while its answer is missing, so an answered icon does
                // not reopen the popup.
                if (moodType > 0) {
                    moodIcon.setClickable(false);
                } else {
                    moodIcon.setClickable(true);
                }
                if (sleepType > 0) {
                    sleepIcon.setClickable(false);
                } else {
                    sleepIcon.setClickable(true);
                }
                // A category with no matching case leaves the icon's background as set in the
                // layout.
                sleep(ACHomeDetailActivity.this, sleepType);
                mood(ACHomeDetailActivity.this, moodType);

                // Uses drinkArray as built by the loop above, so only drinks processed before any
                // parse failure are counted.
                calculateCalories(drinkArray);


                // Resolves the location in three steps: the consumption record ID gives a location
                // uuid, that gives a numeric location ID, and that gives the location model.
                String locationID = new UserAlcoholConsumptionBL(getApplicationContext()).getLocationUUIDById(consumptionFeedModel.getRecorcID());
                UserAlcoholConsumedLocationbl userAlcoholConsumedLocationbl = new UserAlcoholConsumedLocationbl(getApplicationContext());
                int locationIDInt = userAlcoholConsumedLocationbl.getUserAlcoholConsumedLocationIDByUuid(locationID);
                UserAlcoholConsumedLocationModel locationModel = userAlcoholConsumedLocationbl.getLatLongByLocID(locationIDInt);

                // A missing model, or a name equal to "UnKnown" in any letter case, shows the same
                // fallback text.
                if (locationModel != null && locationModel.getLocation_name() != null && locationModel.getLocation_name().equalsIgnoreCase("UnKnown")) {
                    locationText.setText("UnKnown Location");
                } else if (locationModel != null) {
                    locationText.setText("" + locationModel.getLocation_name());
                } else {

                    locationText.setText("UnKnown Location");

                }
                // Selection lets a TextView with marquee ellipsizing scroll a long location name.
                locationText.setSelected(true);


                // Runs last because it can start a background load that reads drinkUuids.
                displayFriendsList(ACHomeDetailActivity.this, drinkUuids);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the type-1 (sleep) popup anchored on the drinks container. The answer returns through
     * capturedMood with type 1 and the same two dates.
     */
    public void getSleepFromUser(Date createdDate, Date forDate) {
        EmotionCaptureView emotionCaptureView = new EmotionCaptureView(ACHomeDetailActivity.this, ACHomeDetailActivity.this, 1);
        emotionCaptureView.EmotionCapturePopUp(createdDate, forDate, drinksContainer, 0);
    }

    /**
     * Same as getSleepFromUser but for emotion type 2 (mood), which capturedMood redraws on the
     * mood icon.
     */
    public void getMoodFromUser(Date createdDate, Date forDate) {
        EmotionCaptureView emotionCaptureView = new EmotionCaptureView(ACHomeDetailActivity.this, ACHomeDetailActivity.this, 2);
        emotionCaptureView.EmotionCapturePopUp(createdDate, forDate, drinksContainer, 0);
    }

    /**
     * Fetches the friend links for this session's drinks in the background, then fills the friend
     * list from local data on the UI thread. It uses the same steps as displayFriendsList but
     * never starts another load, so the two cannot loop.
     */
    private class LoadDrankWithData extends AsyncTask<String, Integer, Integer> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Integer doInBackground(String... searchKeys) {
            // A task cancelled before it starts skips the fetch and returns null.
            if (isCancelled()) {
                return null;
            }
            DataSyncHelper dataSyncHelper = new DataSyncHelper();
            // Passes the shared drinkUuids array, so this must run after setData has filled it.
            dataSyncHelper.fetchFriendsByRelationType(ACHomeDetailActivity.this, drinkUuids);
            return null;
        }

        @Override
        protected void onCancelled() {
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            // Reads the links again after the fetch; if there are still no friend uuids, the list
            // keeps its current visibility.
            ActivityMappingBL friendsFetchBL = new ActivityMappingBL(ACHomeDetailActivity.this);
            List<String> friendUUID = friendsFetchBL.getFriendsUUID(drinkUuids);
            if (friendUUID.size() > 0) {
                FriendsBL friendsBL = new FriendsBL(ACHomeDetailActivity.this);
                List<FriendsModel> friendsModelList = friendsBL.getFriendsModelList(friendUUID);
                if (friendsModelList.size() > 0) {
                    friendListContainer.setVisibility(View.VISIBLE);
                    for (int i = 0; i < friendsModelList.size(); i++) {
                        friendListView(ACHomeDetailActivity.this, friendsModelList.get(i));
                    }
                } else {
                    friendListContainer.setVisibility(View.GONE);
                }
            }


        }

    }

    /**
     * Looks for friends linked to the given drinks in local data first. When none are found, it
     * starts a background fetch that fills the list when it finishes.
     */
    public void displayFriendsList(Context context, String[] drinkId) {
        ActivityMappingBL friendsFetchBL = new ActivityMappingBL(context);
        List<String> friendUUID = friendsFetchBL.getFriendsUUID(drinkId);
        if (friendUUID.size() > 0) {
            FriendsBL friendsBL = new FriendsBL(context);
            List<FriendsModel> friendsModelList = friendsBL.getFriendsModelList(friendUUID);
            if (friendsModelList.size() > 0) {
                friendListContainer.setVisibility(View.VISIBLE);
                for (int i = 0; i < friendsModelList.size(); i++) {
                    friendListView(context, friendsModelList.get(i));
                }
            } else {
                friendListContainer.setVisibility(View.GONE);
                // Friend uuids exist but no friend records were found locally, so the background
                // load fetches them.
                new LoadDrankWithData().execute(drinkUuids.toString());
            }
        } else {
            friendListContainer.setVisibility(View.GONE);
            // Wraps each id in double quotes before joining. Example: ids a and b become the text
            // ["a", "b"].
            ArrayList<String> testArray = new ArrayList<String>();
            for (int i = 0; i < drinkId.length; i++) {
                testArray.add("\"" + drinkId[i] + "\"");
            }
            new LoadDrankWithData().execute(testArray.toString());
        }
    }

    /**
     * Appends one profile tile, a picture and a display name, to friendsContainer; the caller
     * controls the visibility of friendListContainer.
     */
    public void friendListView(Context context, FriendsModel friendsModel) {
        LinearLayout profileContainer = ViewStyle.easyDrinkContainer(context);
        // The 5-pixel padding is scaled by screen density. Example: a density of 2.0 gives 10 px
        // on each side.
        int margin = (int) (5 * CurrentStatus.displayDensity);
        profileContainer.setPadding(margin, margin, margin, margin);
        ImageView profileUserPic = ViewStyle.easyDrinkImg(context);
        Bitmap bitmap;
        // A null name or the literal text "null" means the friend has no stored picture, so the
        // bundled default picture is used.
        if (friendsModel.getProfilePic() != null && !friendsModel.getProfilePic().equalsIgnoreCase("null")) {
            String imagePath = context.getDir("Profile", Context.MODE_PRIVATE) + "/" + friendsModel.getProfilePic();
            // Loads the file from the app-private "Profile" directory and crops it to a 100 by 100
            // thumbnail before the round mask is applied.
            bitmap = ThumbnailUtils.extractThumbnail(BitmapFactory.decodeFile(imagePath), 100, 100);
            if (bitmap != null) {
                profileUserPic.setImageBitmap(getRoundedCornerImage(bitmap));
            } else {
                bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.default_profile_pic);
                profileUserPic.setImageBitmap(ACHomeDetailActivity.getRoundedCornerImage(bitmap));
            }
        } else {
            bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.default_profile_pic);
            profileUserPic.setImageBitmap(ACHomeDetailActivity.getRoundedCornerImage(bitmap));
        }
        TextView profileUserName = ViewStyle.customDrinkText(context);
        profileUserName.setText(friendsModel.getDisplayName());
        profileContainer.addView(profileUserPic);
        profileContainer.addView(profileUserName);
        friendsContainer.addView(profileContainer);
    }

    /**
     * Reads the whole NutritionForDrinks.json asset into a UTF-8 string in one read sized by
     * available(). Returns null if an IOException occurs.
     */
    public String NutritionForDrinksJSON(Context context) {
        String json = null;
        try {
            InputStream is = context.getAssets().open("NutritionForDrinks.json");
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            json = new String(buffer, "UTF-8");
        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }
        return json;
    }

    /**
     * Same as NutritionForDrinksJSON but for the NutritionForFood.json asset, using this
     * activity's own assets.
     */
    public String NutritionForFoodJSON() {
        String json = null;
        try {
            InputStream is = getAssets().open("NutritionForFood.json");
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            json = new String(buffer, "UTF-8");
        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }
        return json;
    }

    /**
     * Totals the session's calories and shows them, then expresses the total as a count of one
     * randomly chosen food or activity from the food asset. Only JSONException is caught here;
     * other errors reach the catch in setData.
     */
    public void calculateCalories(JSONArray drinks) {
        try {
            JSONArray drinkCaloriesPerTenMl = new JSONArray(NutritionForDrinksJSON(ACHomeDetailActivity.this));
            float thisDrinkCalorie = 0;
            for (int i = 0; i < drinks.length(); i++) {
                // The drinks asset is indexed by array position using drinksCategoryID, and each
                // entry gives calories per 10 ml. Example: an entry with 43 calories gives 4.3 per
                // ml, and 500 ml adds 2150.
                double caloriesPerMl = (drinkCaloriesPerTenMl.getJSONObject(drinks.getJSONObject(i).getInt("drinksCategoryID")).getDouble("calories") / 10);
                thisDrinkCalorie += caloriesPerMl * drinks.getJSONObject(i).getDouble("quantity");
            }
            caloriesText.setText(PrileLixProperties.goalFormat.format(thisDrinkCalorie));

            JSONArray foodEachMeaning = new JSONArray(NutritionForFoodJSON());
            int minimum = 0;
            int maximum = 4;  // exclusive maximum number
            Random random = new Random();
            int randomNumber;
            // nextInt(4) plus zero gives an index from 0 to 3, so only the first four food entries
            // can be chosen.
            randomNumber = random.nextInt(maximum) + minimum;
            int caloriesCountID = foodEachMeaning.getJSONObject(randomNumber).getInt("nutrition_value_id");
            double caloriesCount = foodEachMeaning.getJSONObject(randomNumber).getDouble("calories");
            // Example: a total of 2150 against a food with 250 calories gives 8.6, which rounds to
            // 9. Any result of zero or less is raised to 1, so the count is never below 1.
            int quantityCount = (int) Math.round(thisDrinkCalorie / caloriesCount);
            if (quantityCount <= 0) {
                quantityCount = 1;
            }
            foodQuantityText.setText("" + quantityCount);
            // Adds a plural "s" only when the count is above one and the entry's
            // nutrition_value_id is 3 or less.
            if (quantityCount > 1 && caloriesCountID <= 3) {
                foodNameText.setText(foodEachMeaning.getJSONObject(randomNumber).getString("display_name") + "s");
            } else {
                foodNameText.setText(foodEachMeaning.getJSONObject(randomNumber).getString("display_name"));
            }
            // Chooses the picture by nutrition_value_id; any ID outside 1 to 4 leaves the image
            // unchanged.
            switch (caloriesCountID) {
                case 1:
                    foodImage.setBackground(getResources().getDrawable(R.drawable.ham));
                    break;
                case 2:
                    foodImage.setBackground(getResources().getDrawable(R.drawable.egg));
                    break;
                case 3:
                    foodImage.setBackground(getResources().getDrawable(R.drawable.cola));
                    break;
                case 4:
                    foodImage.setBackground(getResources().getDrawable(R.drawable.running_icon));
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets the mood icon for categories 1 to 5; any other value, including zero, leaves it
     * unchanged.
     */
    public void mood(Context context, int moodType) {
        switch (moodType) {
            case 1:
                moodIcon.setBackgroundResource(R.drawable.ac_awesome_enable);
                break;
            case 2:
                moodIcon.setBackgroundResource(R.drawable.ac_livenedup_enable);
                break;
            case 3:
                moodIcon.setBackgroundResource(R.drawable.ac_good_enable);
                break;
            case 4:
                moodIcon.setBackgroundResource(R.drawable.ac_fatigue_enable);
                break;
            case 5:
                moodIcon.setBackgroundResource(R.drawable.ac_passedout_enable);
                break;
        }
    }

    /**
     * Sets the sleep icon for categories 1 to 4; any other value, including zero, leaves it
     * unchanged.
     */
    public void sleep(Context context, int sleepType) {
        switch (sleepType) {
            case 1:
                sleepIcon.setBackgroundResource(R.drawable.ac_deep_sleep_enable);
                break;
            case 2:
                sleepIcon.setBackgroundResource(R.drawable.ac_good_sleep_enable);
                break;
            case 3:
                sleepIcon.setBackgroundResource(R.drawable.ac_awful_sleep_enable);
                break;
            case 4:
                sleepIcon.setBackgroundResource(R.drawable.ac_no_sleep_enable);
                break;
        }
    }

    /**
     * Builds the sleep phrase for categories 1 to 4 from string resources, and returns null for
     * any other value.
     */
    public static String sleepString(Context context, int sleepType) {
        switch (sleepType) {
            case 1:
                return context.getResources().getString(R.string.SLEPT_WELL);
            case 2:
                return context.getResources().getString(R.string.SLEPT_KEY) + " " + context.getResources().getString(R.string.GOOD_FEED);
            case 3:
                return context.getResources().getString(R.string.HAD_KEY) + " " + context.getResources().getString(R.string.AN_AWFUL_SLEEP);
            case 4:
                return context.getResources().getString(R.string.DID_NOT_SLEEP_CAPS);
        }
        return null;
    }

    /**
     * Returns the mood phrase for categories 1 to 5, and null for any other value.
     */
    public static String moodString(Context context, int moodType) {
        switch (moodType) {
            case 1:
                return context.getResources().getString(R.string.AWESOME_FEED);
            case 2:
                return context.getResources().getString(R.string.LIVELY_FEED);
            case 3:
                return context.getResources().getString(R.string.GOOD_FEED);
            case 4:
                return context.getResources().getString(R.string.FATIGUED_FEED);
            case 5:
                return context.getResources().getString(R.string.PASSED_OUT_FEED);
        }
        return null;
    }

    /**
     * Called back by the popups. A category of 0 stores nothing; otherwise a new emotion row is
     * inserted and the icon for its type is redrawn.
     */
    @Override
    public void capturedMood(Date createdDate, Date forDate, int type, int moodCategory, int positionInView) {

        int resultOfInsertion = 0;
        if (moodCategory != 0) {
            UserEmotionModel userEmotionModel = new UserEmotionModel();
            // The model's created field gets forDate and its for-date field gets createdDate, as
            // passed in by the popup.
            userEmotionModel.setCreated(forDate);
            userEmotionModel.setForDate(createdDate);
            userEmotionModel.setUser_id(MeSession.checkNGetCurrentUserID(getApplicationContext()));
            userEmotionModel.setUuid(CurrentStatus.generateUuid(getApplicationContext()));
            userEmotionModel.setType(type);
            userEmotionModel.setMood_category(moodCategory);
            try {
                resultOfInsertion = new UserEmotionbl(getApplicationContext()).insertUserEmotion(userEmotionModel);
            } catch (Exception e) {
                // A failed insert is reported to analytics and leaves resultOfInsertion at 0, so
                // the icon is not redrawn.
                new GoogleAnalyticsTracking ().googleAnalyticsExceptionHandling (this, e);
            }
            if (resultOfInsertion > 0) {
                // Type 2 is mood and any other type is treated as sleep, the same split used by
                // getMoodFromUser and getSleepFromUser.
                if (type == 2) {
                    mood(ACHomeDetailActivity.this, moodCategory);
                } else {
                    sleep(ACHomeDetailActivity.this, moodCategory);
                }
            }
        }
    }

    /**
     * Maps a drink category to its icon by category alone. Categories 1 to 11 share seven
     * drawables, and any other category returns null, which leaves the row icon without a
     * background.
     */
    public static Drawable feedConsumptionView(int categoryID, Context context) {

        Drawable DrawableImage = null;
        switch (categoryID) {
            case 1:
                // From Lollipop on, the two-argument getDrawable is called with a null theme;
                // older releases use the one-argument form.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    DrawableImage = context.getResources().getDrawable(R.drawable.ac_beer, null);
                } else {
                    DrawableImage = context.getResources().getDrawable(R.drawable.ac_beer);
                }
                break;

            case 3:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    DrawableImage = context.getResources().getDrawable(R.drawable.ac_champagne, null);
                } else {
                    DrawableImage = context.getResources().getDrawable(R.drawable.ac_champagne);
                }
                break;

            case 6:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    DrawableImage = context.getResources().getDrawable(R.drawable.ac_alcopop, null);
                } else {
                    DrawableImage = context.getResources().getDrawable(R.drawable.ac_alcopop);
                }
                break;
            case 9:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    DrawableImage = context.getResources().getDrawable(R.drawable.ac_spirits, null);
                } else {
                    DrawableImage = context.getResources().getDrawable(R.drawable.ac_spirits);
                }
                break;

            case 2:
            case 5:

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    DrawableImage = context.getResources().getDrawable(R.drawable.ac_coctail_vodka, null);
                } else {
                    DrawableImage = context.getResources().getDrawable(R.drawable.ac_coctail_vodka);
                }
                break;
            case 10:
            case 4:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    DrawableImage = context.getResources().getDrawable(R.drawable.ac_sherry_martini, null);
                } else {
                    DrawableImage = context.getResources().getDrawable(R.drawable.ac_sherry_martini);
                }
                break;

            case 7:
            case 8:
            case 11:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    DrawableImage = context.getResources().getDrawable(R.drawable.ac_wine, null);
                } else {
                    DrawableImage = context.getResources().getDrawable(R.drawable.ac_wine);
                }
                break;

        }
        return DrawableImage;
    }

    /**
     * Name-aware variant: category 1 shows beer only when the name is "beer" and alcopop
     * otherwise, and category 7 shows wine only for "Wine" and sherry/martini otherwise. Unlisted
     * categories fall to the beer icon, so this variant never returns null. Example: category 7
     * with the name "Port" gets sherry/martini.
     */
    public static Drawable feedConsumptionView(int categoryID, String drinkName, Context context) {
        Drawable DrawableImage = null;

        switch (categoryID) {
            case 1:
                if (drinkName.equalsIgnoreCase("beer")) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        DrawableImage = context.getResources().getDrawable(R.drawable.ac_beer, null);
                    } else {
                        DrawableImage = context.getResources().getDrawable(R.drawable.ac_beer);
                    }
                    break;
                } else {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        DrawableImage = context.getResources().getDrawable(R.drawable.ac_alcopop, null);
                    } else {
                        DrawableImage = context.getResources().getDrawable(R.drawable.ac_alcopop);
                    }
                    break;
                }
            case 2:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    DrawableImage = context.getResources().getDrawable(R.drawable.ac_alcopop, null);
                } else {
                    DrawableImage = context.getResources().getDrawable(R.drawable.ac_alcopop);
                }
                break;
            case 3:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    DrawableImage = context.getResources().getDrawable(R.drawable.ac_champagne, null);
                } else {
                    DrawableImage = context.getResources().getDrawable(R.drawable.ac_champagne);
                }

                break;
            case 9:

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    DrawableImage = context.getResources().getDrawable(R.drawable.ac_spirits, null);
                } else {
                    DrawableImage = context.getResources().getDrawable(R.drawable.ac_spirits);
                }
                break;
            case 7:
                if (drinkName.equalsIgnoreCase("Wine")) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        DrawableImage = context.getResources().getDrawable(R.drawable.ac_wine, null);
                    } else {
                        DrawableImage = context.getResources().getDrawable(R.drawable.ac_wine);
                    }

                } else {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        DrawableImage = context.getResources().getDrawable(R.drawable.ac_sherry_martini, null);
                    } else {
                        DrawableImage = context.getResources().getDrawable(R.drawable.ac_sherry_martini);
                    }
                }
                break;
            default:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    DrawableImage = context.getResources().getDrawable(R.drawable.ac_beer, null);
                } else {
                    DrawableImage = context.getResources().getDrawable(R.drawable.ac_beer);
                }
                break;


        }
        return DrawableImage;
    }

    /**
     * Splits minutes into zero-padded hours and minutes; hours are not capped at 24. Example: 135
     * gives "02:15" and 1500 gives "25:00".
     */
    private String timeInHours(long min) {
        long hours = min / 60;
        long minutes = min % 60;
        return String.format("%02d", hours) + ":" + String.format("%02d", minutes);
    }

    /**
     * Returns null for a null input. Otherwise draws an opaque rounded rectangle with a 300 px
     * corner radius as a mask, then draws the bitmap into it with SRC_IN.
     */
    public static Bitmap getRoundedCornerImage(Bitmap bitmap) {
        Bitmap output = null;
        if (bitmap != null) {
            // ARGB_8888 keeps an alpha channel, so the area outside the rounded mask can stay
            // transparent.
            output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(output);

            final int color = 0xff424242;
            final Paint paint = new Paint();
            final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
            final RectF rectF = new RectF(rect);
            final float roundPx = 300;

            paint.setAntiAlias(true);
            // Clears the new canvas to fully transparent before the mask is drawn.
            canvas.drawARGB(0, 0, 0, 0);
            paint.setColor(color);
            canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

            // SRC_IN keeps the source pixels only where the mask was drawn, so the mask colour
            // matters only for its alpha.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            canvas.drawBitmap(bitmap, rect, rect, paint);
        }
        return output;
    }

    /**
     * Runs on the scheduler thread and moves the work to the UI thread, where it lowers the shared
     * remainingSeconds and shows it as hours, minutes and seconds. Example: 3725 shows "01:02:05".
     */
    private void TimerMethod(long remaining, final CustomNumberTextView view) {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The counter is lowered before it is shown, so the first tick already displays
                // one second less than the computed value.
                remainingSeconds--;
                if (remainingSeconds <= 0 && timerFuture != null) {
                    // Stops further ticks once zero is reached; false lets a tick that is already
                    // running finish.
                    timerFuture.cancel(false);
                }
                // The value after % 3600 % 60 equals remainingSeconds % 60.
                long seconds = remainingSeconds % 3600 % 60;
                long minutes = remainingSeconds % 3600 / 60;
                long hours = remainingSeconds / 3600;
                view.setText(String.format("%02d", hours) + ":" + String.format("%02d", minutes) + ":" + String.format("%02d", seconds));
            }
        });
    }

    /**
     * Cancels the countdown and stops the scheduler before the activity goes, so no further ticks
     * reach its views.
     */
    @Override
    public void onDestroy() {
        if (timerFuture != null) {
            timerFuture.cancel(true);
        }
        scheduler.shutdownNow();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /* this method is supported to pass the class which show menu*/
    @Override
    public Class<?> setSlidingMenu() {
        return SlidingMenuBuilderConcrete.class;
    }
}
