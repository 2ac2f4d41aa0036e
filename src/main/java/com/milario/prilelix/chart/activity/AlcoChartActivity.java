/*
 * Builds a horizontally scrolling chart of the current user's drinking, one column per half-day.
 * Each column holds a date, a mood button, a sleep button, and either a drink count or a vertical
 * pager of BAC readings. getAlcoChartList turns paged combined records into rows split at hour 11.
 * alcoChartViewElement then inserts blank placeholder days and picks each column's connecting
 * backgrounds by comparing it with its neighbours. onCreate measures the label rows before the
 * first build because those heights size every column; reaching the right edge loads another page
 * in GetDataTask and rebuilds the whole chart. Mood and sleep taps open a capture popup whose
 * result comes back through capturedMood and restyles the tapped button.
 */
package com.milario.prilelix.chart.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.text.TextUtils.TruncateAt;
import android.text.format.Time;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.view.DirectionalViewPager;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.milario.prilelix.ACHomeActivity;
import com.milario.prilelix.chart.bl.CombinedAlcoChartbl;
import com.milario.prilelix.chart.bl.UserEmotionbl;
import com.milario.prilelix.chart.model.AlcoChartDetailModel;
import com.milario.prilelix.chart.model.CombinedAlcoChartModel;
import com.milario.prilelix.chart.model.UserEmotionModel;
import com.milario.prilelix.common.PrileLixProperties;
import com.milario.prilelix.emotion.CaptureListener;
import com.milario.prilelix.emotion.EmotionCaptureView;
import com.milario.prilelix.pam.bl.DrinkBL;
import com.milario.prilelix.pam.bl.UserAlcoholConsumptionBL;
import com.milario.prilelix.pam.model.DrinkModel;
import com.milario.prilelix.pam.model.UserAlcoholConsumptionModel;
import com.milario.prilelix.user.bl.UserAlcometerBACBL;
import com.milario.prilelix.utilities.DateFunctions;
import com.milario.prilelix.utilities.GoogleAnalyticsTracking;
import com.milario.prilelix.utilities.ObservableScrollView;
import com.milario.prilelix.utilities.ScrollViewListener;
import com.milario.prilelix.utilities.TypefacedTextView;
import com.milario.prilelix.utilities.ViewStyle;
import com.milario.prilelix.utilities.functions.CurrentStatus;
import com.milario.prilelix.utilities.functions.MeSession;
import com.milario.prilelix.utilities.slidingmenu.ActivityBase;
import com.milario.prilelix.utilities.slidingmenu.SlidingMenuBuilderConcrete;
import com.milario.dryjanuary.R;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

/**
 * Implements ScrollViewListener so the chart can page as it scrolls, and CaptureListener so it
 * receives saved mood and sleep entries. Several pieces of state are shared between methods.
 * alcoChartList position is the base of every button id. combinedChartList grows with every page
 * fetched. rowHeight and chartHeight must be measured before any column is built, or the
 * backgrounds and BAC areas get zero height.
 */
public class AlcoChartActivity extends ActivityBase implements ScrollViewListener, CaptureListener {
    LinearLayout mainAlcoChartContainer;
    LinearLayout sleepContainer;
    LinearLayout moodContainer;
    LinearLayout chartContainer;
    LinearLayout drinkCountLabelContainer;
    LinearLayout bacLabelContainer;
    LinearLayout noContentContainer;
    ObservableScrollView chartScrollView = null;
    /**
     * Sum of the BAC and drink-count label heights plus 5dp, filled in by the layout listeners in
     * onCreate. It sizes the BAC area of each column and is 0 until those listeners have run.
     */
    int chartHeight = 0;
    /**
     * Rows of the chart in display order. A row's position is also the base of its button ids, so
     * the click listeners index this list directly by view id. alcoChartViewElement may insert
     * placeholder rows into it while building, and GetDataTask replaces it.
     */
    List<AlcoChartDetailModel> alcoChartList = null;
    PopupWindow drinkInfoPopup = null;
    LayoutInflater layoutInflater = null;
    View drinkInfoView = null;
    ProgressBar progressBar = null;
    /**
     * Sum of the sleep, mood, BAC and drink-count label heights plus 5dp; every connecting
     * background in a column uses this height. Example: at density 2 with label heights 40, 40, 60
     * and 30 it becomes 180.
     */
    int rowHeight = 0;
    /**
     * Set by moodCaptureListener before the capture popup opens, so that mood() can restyle
     * exactly that button once the entry is saved; selectedSleepButton plays the same part for
     * sleep().
     */
    ImageButton selectedMoodButton;
    ImageButton selectedSleepButton;
    /**
     * Shared by every BAC pager in the chart. It is written on page change and reset by the arrow
     * buttons.
     */
    int currentPagerPosition = 0;
    DateFunctions dateFunctions = new DateFunctions();
    /**
     * Page size for combined chart queries, and the offset of the last page requested.
     * onScrollChanged raises the offset by 10 per page, and the offset also enters each BAC
     * pager's id.
     */
    int pageSize = 10;
    int pageOffset = 0;

    public AlcoChartActivity() {

        final ScheduledExecutorService scheduler = Executors
                .newScheduledThreadPool(1);
    }

    /**
     * True while a GetDataTask is running, so further scroll-end events don't start a second load
     * of the same page.
     */
    boolean loadingMore = false;

    /**
     * Every combined record fetched so far, across all pages. getAlcoChartList appends to it and
     * rebuilds rows from the whole list, so each rebuild covers every page loaded, not just the
     * newest.
     */
    List<CombinedAlcoChartModel> combinedChartList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Displays with a height of 480 or less drop the title bar and go full screen. Both calls
        // come before setContentView because window features must be requested before content is
        // set.
        CurrentStatus.checkNGetDisplayMetrics(AlcoChartActivity.this);
        if (CurrentStatus.displayHeight <= 480) {

            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow()
                    .setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                            WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        setContentView(R.layout.alco_chart);

        // Stores this app's package name in the shared properties. Only the SDAAT app id changes
        // anything here: it switches the dashboard to the purple background, while the other app
        // id keeps the layout's own colour.
        PrileLixProperties.APP_PACKAGE =getApplicationContext().getPackageName();

        if (PrileLixProperties.APP_PACKAGE.equalsIgnoreCase(getResources().getString(R.string.APP_ID_PRILELIX))) {
        }
        else if (PrileLixProperties.APP_PACKAGE.equalsIgnoreCase(getResources().getString(R.string.APP_ID_SDAAT))) {
            RelativeLayout rldashboard =(RelativeLayout)findViewById(R.id.rlDashboard);
            rldashboard.setBackgroundResource(R.color.purple_dashboard);
        }

        ImageButton ibHome = (ImageButton) findViewById(R.id.ibHome);
        ibHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AlcoChartActivity.this, ACHomeActivity.class);
                // CLEAR_TOP removes the activities above an existing home activity instead of
                // stacking a new home screen on top of this one.
                intent.setFlags(intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });

        // Relaxes this thread's StrictMode policy to permit all operations, so the data-access
        // calls made on the main thread while building the chart and the drink popups run without
        // policy penalties.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
                .permitAll().build();
        StrictMode.setThreadPolicy(policy);
        ((ImageButton) findViewById(R.id.ibMenu))
                .setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {

                        toggleMenu();
                    }
                });

        ((LinearLayout) findViewById(R.id.llMenu))
                .setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {

                        toggleMenu();
                    }
                });

        new GoogleAnalyticsTracking().googleAnalyticsActivityTracking(
                AlcoChartActivity.this, null, "ALCO-CHART SCREEN");

        mainAlcoChartContainer = (LinearLayout) findViewById(R.id.llMainAlcoChart);
        sleepContainer = (LinearLayout) findViewById(R.id.llsleepContainner);
        moodContainer = (LinearLayout) findViewById(R.id.llMoodContainner);
        chartContainer = (LinearLayout) findViewById(R.id.llChartContainer);
        drinkCountLabelContainer = (LinearLayout) findViewById(R.id.llDrinkCountLable);
        bacLabelContainer = (LinearLayout) findViewById(R.id.llBACLable);
        noContentContainer = (LinearLayout) findViewById(R.id.llNoContent);

        // set horizontal scrollview
        chartScrollView = (ObservableScrollView) findViewById(R.id.hsvChart);

        // The activity receives this view's scroll callbacks; onScrollChanged uses them to detect
        // the right edge and load the next page.
        chartScrollView.setScrollViewListener(this);

        progressBar = (ProgressBar) findViewById(R.id.progressBar);

        // Stays visible until the first chart build finishes in the delayed runnable scheduled by
        // the drink-count label listener.
        progressBar.setVisibility(ProgressBar.VISIBLE);

        // get Lablecontainer size

        sleepContainer.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @SuppressWarnings("deprecation")
                    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
                    public void onGlobalLayout() {

                        sleepContainer.getViewTreeObserver()
                                .removeOnGlobalLayoutListener(this);

                        rowHeight += sleepContainer.getHeight();

                    }
                });

        moodContainer.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @SuppressWarnings("deprecation")
                    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
                    public void onGlobalLayout() {

                        moodContainer.getViewTreeObserver()
                                .removeOnGlobalLayoutListener(this);

                        rowHeight += moodContainer.getHeight();

                    }
                });

        bacLabelContainer.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @SuppressWarnings("deprecation")
                    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
                    public void onGlobalLayout() {

                        bacLabelContainer.getViewTreeObserver()
                                .removeOnGlobalLayoutListener(this);

                        chartHeight += bacLabelContainer.getHeight();

                        rowHeight += bacLabelContainer.getHeight();

                    }
                });

        // Besides adding its own height, this listener adds 5dp to both totals and schedules the
        // first chart build. The build therefore waits until at least this row has been measured.
        drinkCountLabelContainer.getViewTreeObserver()
                .addOnGlobalLayoutListener(
                        new ViewTreeObserver.OnGlobalLayoutListener() {
                            @SuppressWarnings("deprecation")
                            @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
                            public void onGlobalLayout() {

                                drinkCountLabelContainer
                                        .getViewTreeObserver()
                                        .removeOnGlobalLayoutListener(this);

                                chartHeight += drinkCountLabelContainer
                                        .getHeight();

                                rowHeight += drinkCountLabelContainer
                                        .getHeight();

                                rowHeight += (int) (5f * CurrentStatus.displayDensity);
                                chartHeight += (int) (5f * CurrentStatus.displayDensity);

                                // Builds the chart 50 ms later on the main thread, then hides and
                                // stops the progress bar whether or not any rows were found.
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {

                                        alcoChartView();
                                        // set visibility GONE when
                                        // alcochart is built
                                        progressBar
                                                .setVisibility(View.GONE);
                                        progressBar.clearAnimation();
                                    }
                                }, 50);

                            }
                        });
    }

    /*
     * ***************************************************************** Drink
     * list View
     *******************************************************************
     */
    public void drikListView(Date dateDefault, int user_id, boolean isafterconstraint) {

        // The flag picks the half of the day. True covers the 10-hour mark to the end of the day,
        // and false covers the start of the day to the 10-hour mark. These match the bounds
        // getAlcoChartList used when it split the record into rows.
        Date startDate = null;
        Date endDate = null;
        if (isafterconstraint) {
            startDate = dateFunctions.get10HoursOfDate(dateDefault);
            endDate = dateFunctions.getEndOfDate(dateDefault);
        } else {
            startDate = dateFunctions.getBeginningOfDate(dateDefault);
            endDate = dateFunctions.get10HoursOfDate(dateDefault);
        }

        // A failing query is only printed; the list stays null, and the popup still opens with no
        // drink rows in it.
        List<UserAlcoholConsumptionModel> userAlcoholConsumptionList = null;
        try {
            userAlcoholConsumptionList = new UserAlcoholConsumptionBL(
                    getApplicationContext())
                    .getDrinkHistoryForChartByDateRange(user_id, startDate,
                            endDate);
        } catch (Exception e) {
            e.printStackTrace();
        }
        layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);

        // More than five records use the multiple_drinks_info layout; five or fewer use the popup
        // layout. Both must contain lldrinkListContainer and btnClose, which are looked up below.
        if (userAlcoholConsumptionList != null
                && userAlcoholConsumptionList.size() > 5) {
            drinkInfoView = layoutInflater.inflate(
                    R.layout.multiple_drinks_info,
                    (ViewGroup) findViewById(R.id.drink_info_widget));
        } else {
            drinkInfoView = layoutInflater.inflate(
                    R.layout.multilpe_drink_info_popup,
                    (ViewGroup) findViewById(R.id.drink_info_widget));
        }
        // Only one drink popup is kept: an earlier one is dismissed before the field is replaced,
        // so repeated taps don't stack windows.
        if (drinkInfoPopup != null) {
            drinkInfoPopup.dismiss();
        }
        drinkInfoPopup = new PopupWindow(drinkInfoView,
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
        // The window width is set to 300dp scaled by density, for example 600 pixels at density 2,
        // and the height fills the parent. The popup is then centred over the chart container.
        drinkInfoPopup.setWindowLayoutMode(
                (int) (300f * CurrentStatus.displayDensity),
                LayoutParams.MATCH_PARENT);

        drinkInfoPopup.showAtLocation((View) findViewById(R.id.llChartContainer),
                Gravity.CENTER, 0, 0);
        LinearLayout lldrinkListContainer = (LinearLayout) drinkInfoView
                .findViewById(R.id.lldrinkListContainer);
        lldrinkListContainer.removeAllViews();
        LinearLayout closeBtn = (LinearLayout) drinkInfoView
                .findViewById(R.id.btnClose);

        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drinkInfoPopup.dismiss();
            }
        });

        // One row per consumption record, followed by a separator. Each row shows the drink name
        // (looked up by the record's drink id), the quantity text, and the consumed time in
        // 24-hour format with " hr" appended, such as "21:30 hr".
        for (int i = 0; userAlcoholConsumptionList != null
                && i < userAlcoholConsumptionList.size(); i++) {

            UserAlcoholConsumptionModel userAlcoholConsumptionRecord = null;

            userAlcoholConsumptionRecord = userAlcoholConsumptionList.get(i);
            // A separate drink lookup is made for every record, so the popup's cost grows with the
            // number of drinks in the range.
            DrinkModel drink = new DrinkBL(AlcoChartActivity.this)
                    .getDrinkById(userAlcoholConsumptionRecord.getUac_d_id());
            LinearLayout llResult = ViewStyle
                    .drink_list_View(new LinearLayout(this));
            LinearLayout llDrinkName = ViewStyle
                    .drink_list_drink_name(new LinearLayout(this));
            TextView drinkName = ViewStyle.drink_name(this);

            drinkName.setText(drink.getD_name());
            llDrinkName.addView(drinkName);

            LinearLayout llDrinkInfo = ViewStyle
                    .drink_list_drink_info(new LinearLayout(this));
            TextView drinkSize = ViewStyle.drink_name(this);
            drinkSize.setSingleLine(true);
            drinkSize.setEllipsize(TruncateAt.END);
            drinkSize.setText(userAlcoholConsumptionRecord.getQuantity_text());
            llDrinkInfo.addView(drinkSize);
            TextView drinkTime = ViewStyle.drink_name(this);
            drinkTime.setSingleLine(true);
            drinkTime.setEllipsize(TruncateAt.END);
            String timeCap = PrileLixProperties.currentTime24Hr
                    .format(userAlcoholConsumptionRecord.getUac_consumed_time())
                    + " hr";
            drinkTime.setText(timeCap);
            drinkTime.setEllipsize(TruncateAt.END);
            drinkTime.setSingleLine();
            llDrinkInfo.addView(drinkTime);

            llResult.addView(llDrinkName);
            llResult.addView(llDrinkInfo);

            ImageView separator = ViewStyle.drink_history_sep(this);
            lldrinkListContainer.addView(llResult);
            lldrinkListContainer.addView(separator);
        }

    }

    /*
     * ***************************************************************** Alco
     * chart view
     *******************************************************************
     */
    public void alcoChartView() {
        // The first build always starts at offset 0. If no rows come back, the no-content view is
        // shown and no columns are built.
        alcoChartList = getAlcoChartList(0);

        if (alcoChartList.size() > 0) {
            noContentContainer.setVisibility(View.GONE);
            alcoChartViewElement();
        } else {
            noContentContainer.setVisibility(View.VISIBLE);
        }

    }

    public void alcoChartViewElement() {

        // Clears every column first; each call rebuilds the whole chart from alcoChartList,
        // including after a page load.
        chartContainer.removeAllViews();

        // The loop bound is re-read on each pass because placeholder rows may be inserted into
        // alcoChartList during the loop; an inserted row is later visited like any other row.
        for (int i = 0; i < alcoChartList.size(); i++) {
            boolean isSleepButtonShown = false;
            boolean isDrinkButtonShown = false;
            boolean isTodayStartsFromMorning = false;

            AlcoChartDetailModel alcoChartDetailModel = alcoChartList.get(i);
            AlcoChartDetailModel nexttalcoChartDetailModel = null;
            AlcoChartDetailModel prevAlcoChartDetailModel = null;

            if (i < alcoChartList.size() - 1) {
                nexttalcoChartDetailModel = alcoChartList.get(i + 1);
            }

            // add placeholder records if necessary
            /*
             * For the first entry, a blank record for the following day may
             * be inserted before it. Otherwise, if the next (older) record is
             * more than a day away, a blank record for the day after it is
             * inserted.
             */
            if (i == 0) {
                // isTodayStartsFromMorning starts false for every row and is only set while
                // handling the first row. It becomes true when the current hour is 11 or later, or
                // when the newest record's day is exactly one day before today.
                Calendar cal = Calendar.getInstance();
                cal.setTime(new Date());

                if (cal.get(Calendar.HOUR_OF_DAY) >= 11) {
                    isTodayStartsFromMorning = true;
                }

                if (dateFunctions.intervelBetwen2DateInDays(
                        dateFunctions.getBeginningOfDate(alcoChartDetailModel
                                .getForDate()), dateFunctions
                                .getBeginningOfDate(new Date())) == 1
                        && !isTodayStartsFromMorning) {
                    isTodayStartsFromMorning = true;
                }
                // By precedence the bracket reads: gap over one day, OR (gap of exactly one day
                // AND the newest row is after-constraint AND isTodayStartsFromMorning). That is
                // then ANDed with "has drinks or BAC" and "after-constraint". Example: the newest
                // row is 3 days ago at 20:00 with 4 drinks. A blank morning row for the following
                // day is put at index 0 and becomes this pass's row.
                if ((dateFunctions.intervelBetwen2DateInDays(
                        dateFunctions.getBeginningOfDate(alcoChartDetailModel
                                .getForDate()), dateFunctions
                                .getBeginningOfDate(new Date())) > 1
                        || dateFunctions
                        .intervelBetwen2DateInDays(
                                dateFunctions
                                        .getBeginningOfDate(alcoChartDetailModel
                                                .getForDate()),
                                dateFunctions
                                        .getBeginningOfDate(new Date())) == 1
                        && alcoChartDetailModel.isAfterConstraint()
                        && isTodayStartsFromMorning)
                        && (alcoChartDetailModel.getDrinkCount() > 0
                        || alcoChartDetailModel.getAlcochartBACChartModel() != null)
                        && alcoChartDetailModel.isAfterConstraint()) {
                    AlcoChartDetailModel CurrentDate = new AlcoChartDetailModel();
                    CurrentDate.setAfterConstraint(false);
                    CurrentDate.setForDate(dateFunctions
                            .incrementDateByDays(
                                    alcoChartDetailModel.getForDate(), 1));
                    alcoChartList.add(i, CurrentDate);

                    alcoChartDetailModel = alcoChartList.get(i);

                } else if (nexttalcoChartDetailModel != null
                        && dateFunctions.intervelBetwen2DateInDays(dateFunctions
                        .getBeginningOfDate(nexttalcoChartDetailModel
                                .getForDate()), dateFunctions
                        .getBeginningOfDate(alcoChartDetailModel
                                .getForDate())) > 1
                        && nexttalcoChartDetailModel.isAfterConstraint()
                        && (nexttalcoChartDetailModel.getDrinkCount() > 0 ||
                        nexttalcoChartDetailModel
                                .getAlcochartBACChartModel() != null)) {
                    // Reached when the newest row needs no placeholder before it. If the next row
                    // is more than a day older, after-constraint and has data, a blank morning row
                    // for the day after it is inserted at index 1. Example: rows on the 10th and
                    // the evening of the 7th get a blank row for the 8th between them.
                    AlcoChartDetailModel nextDateDefault = new AlcoChartDetailModel();
                    // Add content starting one day after for morning
                    nextDateDefault.setForDate(dateFunctions
                            .incrementDateByDays(
                                    nexttalcoChartDetailModel.getForDate(), 1));
                    nextDateDefault.setAfterConstraint(false);
                    alcoChartList.add(i + 1, nextDateDefault);
                    nexttalcoChartDetailModel = alcoChartList.get(i + 1);

                }
            } // end of i==0 processing

            else if (nexttalcoChartDetailModel != null
                    && dateFunctions.intervelBetwen2DateInDays(dateFunctions
                    .getBeginningOfDate(nexttalcoChartDetailModel
                            .getForDate()), dateFunctions
                    .getBeginningOfDate(alcoChartDetailModel.getForDate())) > 1
                    && nexttalcoChartDetailModel.isAfterConstraint()
                    && (nexttalcoChartDetailModel.getDrinkCount() > 0 || nexttalcoChartDetailModel
                    .getAlcochartBACChartModel() != null)) {
                // Add a placeholder entry for the day after the older record.
                AlcoChartDetailModel nextDateDefault = new AlcoChartDetailModel();
                // Same rule for every later row. Example: this row is on the 12th, and the next
                // after-constraint row with data is on the 9th. The gap is 3, so a blank morning
                // row for the 10th is inserted at i+1 and becomes the next row for the checks
                // below.
                nextDateDefault.setForDate(dateFunctions.incrementDateByDays(
                        nexttalcoChartDetailModel.getForDate(), 1));

                nextDateDefault.setAfterConstraint(false);
                alcoChartList.add(i + 1, nextDateDefault);
                nexttalcoChartDetailModel = alcoChartList.get(i + 1);

            }

            // add code to get previous date details
            if (i > 0) {
                // Read after any insertion, so the previous row is whatever now sits at i − 1,
                // which may be a placeholder.
                prevAlcoChartDetailModel = alcoChartList.get(i - 1);
            }

            // Each column is a 70dp wide relative layout rotated 180 degrees. Its backgrounds are
            // aligned to the layout's bottom edge, so after rotation they are drawn at the top of
            // the screen.
            RelativeLayout alcochartEachRecordContainer = new RelativeLayout(
                    getApplicationContext());
            alcochartEachRecordContainer.setBackgroundColor(Color.WHITE);
            alcochartEachRecordContainer.setGravity(Gravity.BOTTOM);
            alcochartEachRecordContainer
                    .setRotation(180f);
            LinearLayout.LayoutParams chartlayoutParams = new LinearLayout.LayoutParams(
                    (int) (70f * CurrentStatus.displayDensity),
                    LayoutParams.MATCH_PARENT);
            chartlayoutParams
                    .setMargins(
                            0,
                            0,
                            0,
                            (int) (11f * CurrentStatus.displayDensity));
            alcochartEachRecordContainer.setLayoutParams(chartlayoutParams);

            /*
             * Drawing the drink count and sleep mood containers to connect
             * records
             */

            LinearLayout fullDayNightBG = new LinearLayout(
                    getApplicationContext());
            // Five candidate backgrounds, each rowHeight tall and aligned to the bottom, are
            // created for every column. The visibility rules further down add only the ones this
            // column needs; the rest are discarded.
            RelativeLayout.LayoutParams fullDayNightBGParams = new RelativeLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT, rowHeight);
            fullDayNightBGParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM,
                    RelativeLayout.TRUE);
            fullDayNightBG.setBackgroundResource(R.drawable.chart_bd_day1);
            fullDayNightBG.setLayoutParams(fullDayNightBGParams);

            LinearLayout fullNightBG = new LinearLayout(getApplicationContext());
            RelativeLayout.LayoutParams fullNightBGParams = new RelativeLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT, rowHeight);
            fullNightBGParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM,
                    RelativeLayout.TRUE);
            fullNightBG.setBackgroundResource(R.drawable.chart_bd_full_day);
            fullNightBG.setLayoutParams(fullNightBGParams);

            LinearLayout drinkCountNightClubbedBG = new LinearLayout(
                    getApplicationContext());
            RelativeLayout.LayoutParams drinkCountNightClubbedBGParams = new RelativeLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT, rowHeight);
            drinkCountNightClubbedBGParams.addRule(
                    RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
            drinkCountNightClubbedBG
                    .setBackgroundResource(R.drawable.chart_bd_day1_clubbed);
            drinkCountNightClubbedBG
                    .setLayoutParams(drinkCountNightClubbedBGParams);

            LinearLayout sleepNoMood = new LinearLayout(
                    getApplicationContext());
            RelativeLayout.LayoutParams sleepNoMoodParams = new RelativeLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT, rowHeight);
            sleepNoMoodParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM,
                    RelativeLayout.TRUE);
            sleepNoMood.setBackgroundResource(R.drawable.chart_bg_day2);
            sleepNoMood.setLayoutParams(sleepNoMoodParams);

            LinearLayout sleepNoMoodClubbed = new LinearLayout(
                    getApplicationContext());
            RelativeLayout.LayoutParams sleepNoMoodClubbedParams = new RelativeLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT, rowHeight);
            sleepNoMoodClubbedParams.addRule(
                    RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
            sleepNoMoodClubbed
                    .setBackgroundResource(R.drawable.chart_bg_day2_clubbed);
            sleepNoMoodClubbed.setLayoutParams(sleepNoMoodClubbedParams);

            LinearLayout alcochartEachRow = new LinearLayout(
                    getApplicationContext());
            // The inner row is 70dp wide with an 11dp top margin. It receives the date, mood,
            // sleep and drink info in that order, and is added to the column after the backgrounds
            // so it draws over them.
            alcochartEachRow = ViewStyle.alco_chart_day(alcochartEachRow);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    (int) (70f * CurrentStatus.displayDensity),
                    LayoutParams.MATCH_PARENT);
            layoutParams
                    .setMargins(
                            0,
                            (int) (11f * CurrentStatus.displayDensity),
                            0, 0);
            alcochartEachRow.setLayoutParams(layoutParams);
            alcochartEachRow.removeAllViews();

            LinearLayout alcochartDateInfo = null;
            alcochartDateInfo = new LinearLayout(getApplicationContext());
            alcochartDateInfo = ViewStyle
                    .alco_chart_date_info(alcochartDateInfo);
            TextView dayName = ViewStyle.txt_alco_chart_date(this);
            TextView dayNbr = ViewStyle.txt_alco_chart_date(this);
            String dateText;
            // Today is detected by comparing formatted date text, so the time of day doesn't
            // matter. Today's column shows the TODAY string in blue and puts day and month
            // together on the second line; other columns show the day number and the month as
            // hints.
            if (PrileLixProperties.simpleDateDisplayFormat.format(new Date())
                    .equalsIgnoreCase(
                            PrileLixProperties.simpleDateDisplayFormat
                                    .format(alcoChartDetailModel.getForDate()))) {
                dayName.setTextColor(getResources().getColor(
                        R.color.blue_text));
                dateText = getResources().getString(R.string.TODAY);
                dayName.setText(dateText);
                dayName.setTextSize(12f);
                dateText = PrileLixProperties.dateDispFormat
                        .format(alcoChartDetailModel.getForDate())
                        + " "
                        + PrileLixProperties.monthFormat
                        .format(alcoChartDetailModel.getForDate());
            } else {
                dayName.setHint(PrileLixProperties.dateDispFormat
                        .format(alcoChartDetailModel.getForDate()));
                dateText = PrileLixProperties.monthFormat
                        .format(alcoChartDetailModel.getForDate());
            }
            dayNbr.setHint(dateText);
            alcochartDateInfo.addView(dayName);
            alcochartDateInfo.addView(dayNbr);

            LinearLayout alcochartMoodInfo = null;
            alcochartMoodInfo = new LinearLayout(getApplicationContext());
            alcochartMoodInfo = ViewStyle
                    .alco_chart_mood_info(alcochartMoodInfo);
            ImageButton moodButton = null;
            moodButton = new ImageButton(getApplicationContext());
            moodButton = ViewStyle.mood_button(moodButton);
            // Example: row 3 gets mood id 10002, and moodCaptureListener subtracts 9999 to return
            // to row 3.
            moodButton.setId(i + 9999); // offset keeps mood ids apart from
            // drink count and sleep button ids

            UserEmotionModel emotionModel = new UserEmotionbl(
                    getApplicationContext()).getUserEmotionCreatedDateAndType(
                    alcoChartDetailModel.getForDate(),
                    MeSession.checkNGetCurrentUserID(getApplicationContext()),
                    2);

            if (emotionModel != null && emotionModel.getMood_category() > 0)
                alcoChartDetailModel.setWakeInfo(emotionModel
                        .getMood_category());

            // Categories 1 to 5 each pick a filled icon, and such a button gets no click listener.
            // With no saved mood the button stays tappable and opens the capture popup. A category
            // above 5 sets neither an icon nor a listener.
            if (alcoChartDetailModel.getWakeInfo() > 0) {
                switch (alcoChartDetailModel.getWakeInfo()) {
                    case 1:
                        moodButton
                                .setBackgroundResource(R.drawable.ac_awesome_enable);
                        break;
                    case 2:
                        moodButton
                                .setBackgroundResource(R.drawable.ac_livenedup_enable);
                        break;
                    case 3:
                        moodButton
                                .setBackgroundResource(R.drawable.ac_good_enable);
                        break;
                    case 4:
                        moodButton
                                .setBackgroundResource(R.drawable.ac_fatigue_enable);
                        break;
                    case 5:
                        moodButton
                                .setBackgroundResource(R.drawable.ac_passedout_enable);
                        break;
                }
            } else {
                moodButton.setOnClickListener(moodCaptureListener);
            }
            alcochartMoodInfo.addView(moodButton);

            LinearLayout alcochartSleepInfo = null;

            alcochartSleepInfo = new LinearLayout(getApplicationContext());
            alcochartSleepInfo = ViewStyle
                    .alco_chart_sleep_info(alcochartSleepInfo);

            ImageButton sleepButton = null;
            sleepButton = new ImageButton(getApplicationContext());
            sleepButton = ViewStyle.sleep_button(sleepButton);
            // Example: row 3 gets sleep id 100002, and sleepCaptureListener subtracts 99999 to
            // return to row 3.
            sleepButton.setId(i + 99999); // won't collide with drink count id
            // or moodbutton id

            Date forSleepDate = alcoChartDetailModel.getForDate();

            // An after-constraint row's sleep is stored against the following day, so its sleep
            // entry is looked up one day later; morning rows use their own date.
            if (alcoChartDetailModel.isAfterConstraint()) {
                forSleepDate = dateFunctions.incrementDateByDays(
                        alcoChartDetailModel.getForDate(), 1);
            }
            alcochartSleepInfo.addView(sleepButton);
            // Type 1 entries are sleep. Categories 1 to 4 set a filled icon; otherwise the button
            // stays tappable for capture.
            UserEmotionModel emotionSleepModel = new UserEmotionbl(
                    getApplicationContext()).getUserEmotionCreatedDateAndType(
                    forSleepDate, MeSession
                            .checkNGetCurrentUserID(getApplicationContext()),
                    1);

            if (emotionSleepModel != null
                    && emotionSleepModel.getMood_category() > 0)
                alcoChartDetailModel.setSleepInfo(emotionSleepModel
                        .getMood_category());

            if (alcoChartDetailModel.getSleepInfo() > 0) {
                switch (alcoChartDetailModel.getSleepInfo()) {
                    case 1:
                        sleepButton
                                .setBackgroundResource(R.drawable.ac_deep_sleep_enable);
                        break;
                    case 2:
                        sleepButton
                                .setBackgroundResource(R.drawable.ac_good_sleep_enable);
                        break;
                    case 3:
                        sleepButton
                                .setBackgroundResource(R.drawable.ac_awful_sleep_enable);
                        break;
                    case 4:
                        sleepButton
                                .setBackgroundResource(R.drawable.ac_no_sleep_enable);
                        break;
                }
            } else {
                sleepButton.setOnClickListener(sleepCaptureListener);
            }

            // Decides isDrinkButtonShown and the mood button's visibility together. A row with
            // data hides its mood only when it is after-constraint and the next row is not an
            // after-constraint row with data exactly one day older. Rows with no data, such as
            // placeholders, always show it.
            if (alcoChartDetailModel.getDrinkCount() != 0
                    || alcoChartDetailModel.getAlcochartBACChartModel() != null) {
                if (nexttalcoChartDetailModel != null
                        && dateFunctions.intervelBetwen2DateInDays(
                        dateFunctions.getBeginningOfDate(nexttalcoChartDetailModel
                                .getForDate()), dateFunctions
                                .getBeginningOfDate(alcoChartDetailModel
                                        .getForDate())) == 1
                        && (nexttalcoChartDetailModel.getDrinkCount() > 0 || nexttalcoChartDetailModel
                        .getAlcochartBACChartModel() != null)
                        && nexttalcoChartDetailModel.isAfterConstraint()) {
                    isDrinkButtonShown = true;
                    moodButton.setVisibility(View.VISIBLE);
                } else {
                    if (alcoChartDetailModel.isAfterConstraint()) {
                        isDrinkButtonShown = false;
                        moodButton.setVisibility(View.INVISIBLE);
                    } else {
                        isDrinkButtonShown = true;
                        moodButton.setVisibility(View.VISIBLE);
                    }

                }
            } else {
                isDrinkButtonShown = true;
                moodButton.setVisibility(View.VISIBLE);
            }

            // show no sleep info if no user info recorded for this SRC day.
            if (alcoChartDetailModel.getDrinkCount() > 0
                    || alcoChartDetailModel.getAlcochartBACChartModel() != null) {
                // Only rows with drinks or BAC start with a visible sleep button. The neighbour
                // checks below may hide it again or show it again, and isSleepButtonShown must
                // follow every change because it drives the background choice.
                sleepButton.setVisibility(View.VISIBLE);
                isSleepButtonShown = true;
            } else {
                sleepButton.setVisibility(View.INVISIBLE);
                isSleepButtonShown = false;
            }

            // Adjust the sleep button depending on the neighbouring records.

            if ((alcoChartDetailModel.getDrinkCount() > 0 || alcoChartDetailModel
                    .getAlcochartBACChartModel() != null)
                    && alcoChartDetailModel.isAfterConstraint()) {
                // An after-constraint row with data hides its sleep button when the previous row
                // is a morning row with data exactly one day newer.
                if (prevAlcoChartDetailModel != null
                        && dateFunctions.intervelBetwen2DateInDays(dateFunctions
                        .getBeginningOfDate(alcoChartDetailModel
                                .getForDate()), dateFunctions
                        .getBeginningOfDate(prevAlcoChartDetailModel
                                .getForDate())) == 1
                        && !prevAlcoChartDetailModel.isAfterConstraint()
                        && (prevAlcoChartDetailModel.getDrinkCount() > 0 || prevAlcoChartDetailModel
                        .getAlcochartBACChartModel() != null)) {
                    isSleepButtonShown = false;
                    sleepButton.setVisibility(View.INVISIBLE);
                }

                if (nexttalcoChartDetailModel != null
                        && nexttalcoChartDetailModel.isAfterConstraint()
                        && dateFunctions.intervelBetwen2DateInDays(dateFunctions
                        .getBeginningOfDate(nexttalcoChartDetailModel
                                .getForDate()), dateFunctions
                        .getBeginningOfDate(alcoChartDetailModel
                                .getForDate())) == 1
                        && !alcoChartDetailModel.isAfterConstraint()
                        && (alcoChartDetailModel.getDrinkCount() > 0 || alcoChartDetailModel
                        .getAlcochartBACChartModel() != null)) {
                    isSleepButtonShown = true;
                    sleepButton.setVisibility(View.VISIBLE);
                }
            }

            // Because the flag is only set while handling the first row, this hides the sleep
            // button only on the first row, and only if that row is after-constraint.
            if (isTodayStartsFromMorning) {

                if (alcoChartDetailModel.isAfterConstraint()) {
                    isSleepButtonShown = false;
                    sleepButton.setVisibility(View.INVISIBLE);
                }
            }

            // A morning row with data whose next row is also a morning row shows its sleep button
            // only when both neighbours qualify. The next row must be one day older with data, and
            // the previous row must be a morning row one day newer with data.
            if (!alcoChartDetailModel.isAfterConstraint()
                    && (alcoChartDetailModel.getDrinkCount() > 0 || alcoChartDetailModel
                    .getAlcochartBACChartModel() != null)
                    && nexttalcoChartDetailModel != null
                    && !nexttalcoChartDetailModel.isAfterConstraint()) {

                if (nexttalcoChartDetailModel != null
                        && dateFunctions.intervelBetwen2DateInDays(dateFunctions
                        .getBeginningOfDate(nexttalcoChartDetailModel
                                .getForDate()), dateFunctions
                        .getBeginningOfDate(alcoChartDetailModel
                                .getForDate())) == 1
                        && (nexttalcoChartDetailModel.getDrinkCount() > 0 || nexttalcoChartDetailModel
                        .getAlcochartBACChartModel() != null)
                        && prevAlcoChartDetailModel != null
                        && !prevAlcoChartDetailModel.isAfterConstraint()
                        && dateFunctions.intervelBetwen2DateInDays(dateFunctions
                        .getBeginningOfDate(alcoChartDetailModel
                                .getForDate()), dateFunctions
                        .getBeginningOfDate(prevAlcoChartDetailModel
                                .getForDate())) == 1
                        && (prevAlcoChartDetailModel.getDrinkCount() > 0 || prevAlcoChartDetailModel
                        .getAlcochartBACChartModel() != null)) {

                    isSleepButtonShown = true;
                    sleepButton.setVisibility(View.VISIBLE);
                }
            }

            // When both buttons are shown on a morning row, the background depends on the next
            // row. If the next row is after-constraint and one day older, the clubbed no-mood
            // strip is used. If the next row is a morning row at least a day older, or there is no
            // next row, the full-night background is used. Otherwise the no-mood strip plus the
            // day-night background are used. After-constraint rows always get the no-mood strip
            // plus the day-night background.
            if (isSleepButtonShown && isDrinkButtonShown) {
                // Stays 0 when there is no next row. By precedence the second test is (next exists
                // AND gap ≥ 1 AND next is a morning row) OR there is no next row.
                int midnightDayGap = 0;
                if (nexttalcoChartDetailModel != null)
                    midnightDayGap = dateFunctions.intervelBetwen2DateInDays(
                            dateFunctions
                                    .getBeginningOfDate(nexttalcoChartDetailModel
                                            .getForDate()),
                            dateFunctions
                                    .getBeginningOfDate(alcoChartDetailModel
                                            .getForDate()));
                if (!alcoChartDetailModel.isAfterConstraint()) {
                    // Adds the box that connects across midnight
                    if (nexttalcoChartDetailModel != null
                            && midnightDayGap == 1
                            && nexttalcoChartDetailModel.isAfterConstraint()) {
                        alcochartEachRecordContainer
                                .addView(sleepNoMoodClubbed);
                    } else if (nexttalcoChartDetailModel != null
                            && midnightDayGap >= 1 &&
                            !nexttalcoChartDetailModel.isAfterConstraint()
                            || nexttalcoChartDetailModel == null)
                    {
                        alcochartEachRecordContainer.addView(fullNightBG);
                    } else {
                        alcochartEachRecordContainer.addView(sleepNoMood);
                        alcochartEachRecordContainer.addView(fullDayNightBG);
                    }
                } else {
                    alcochartEachRecordContainer.addView(sleepNoMood);
                    alcochartEachRecordContainer.addView(fullDayNightBG);
                }
            } else if (isDrinkButtonShown && !isSleepButtonShown) {
                // Drink shown, sleep hidden: the no-mood strip is always added. Rows with data
                // also get the clubbed drink-count strip, except two cases: today's row with
                // drinks, and a row that has BAC while the day started from the morning and the
                // row is after-constraint.
                if ((!PrileLixProperties.simpleDateDisplayFormat.format(
                        alcoChartDetailModel.getForDate()).equalsIgnoreCase(
                        PrileLixProperties.simpleDateDisplayFormat
                                .format(new Date())) || alcoChartDetailModel
                        .getDrinkCount() <= 0)
                        && (alcoChartDetailModel.getAlcochartBACChartModel() == null || !(isTodayStartsFromMorning) || !alcoChartDetailModel
                        .isAfterConstraint())
                        && (alcoChartDetailModel.getDrinkCount() > 0 || alcoChartDetailModel
                        .getAlcochartBACChartModel() != null)) {

                    alcochartEachRecordContainer
                            .addView(drinkCountNightClubbedBG);

                }
                alcochartEachRecordContainer.addView(sleepNoMood);
            } else if (!isSleepButtonShown) {
                // Reached only when both buttons are hidden; the clubbed drink-count strip is then
                // added only if the day didn't start from the morning.
                if (!isSleepButtonShown && !isDrinkButtonShown
                        && !isTodayStartsFromMorning) {
                    alcochartEachRecordContainer
                            .addView(drinkCountNightClubbedBG);
                }
            } else {
                // Sleep shown, drink hidden: only the day-night background is added.
                alcochartEachRecordContainer.addView(fullDayNightBG);
            }

            LinearLayout alcochartDrinkCountInfo = null;

            alcochartDrinkCountInfo = new LinearLayout(getApplicationContext());
            alcochartDrinkCountInfo = ViewStyle
                    .alco_chart_BAC_info(alcochartDrinkCountInfo);
            // A positive drink count shows a "BAC not recorded" label above a count button. The
            // BAC pager appears only when the count is 0, so a drink count takes precedence over
            // BAC readings.
            if (alcoChartDetailModel.getDrinkCount() > 0) {

                alcochartDrinkCountInfo.setPadding(
                        (int) (5f * CurrentStatus.displayDensity),
                        (int) (5f * CurrentStatus.displayDensity),
                        (int) (5f * CurrentStatus.displayDensity),
                        (int) (5f * CurrentStatus.displayDensity));

                LinearLayout alcochartDrinkCountBacInfo = null;
                alcochartDrinkCountBacInfo = new LinearLayout(
                        getApplicationContext());
                alcochartDrinkCountBacInfo = ViewStyle
                        .alco_chart_drinkCount_bac_info(alcochartDrinkCountBacInfo);
                TextView BACNotRecorded = new TextView(getApplicationContext());

                BACNotRecorded.setTypeface(TypefacedTextView
                        .createTypeface(this, TypefacedTextView.VAG_REGULAR));

                BACNotRecorded.setLayoutParams(new LayoutParams(
                        LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
                BACNotRecorded.setGravity(Gravity.CENTER);
                BACNotRecorded.setText(getResources().getString(
                        R.string.BAC_NOT_RECORDED));
                BACNotRecorded.setTextSize(10f);
                alcochartDrinkCountBacInfo.addView(BACNotRecorded);

                RelativeLayout alcochartDrinkCountInfo1 = null;
                alcochartDrinkCountInfo1 = new RelativeLayout(
                        getApplicationContext());
                alcochartDrinkCountInfo1 = ViewStyle
                        .alco_chart_drinkCount_info(alcochartDrinkCountInfo1);
                ImageButton drinkCountButton = null;
                drinkCountButton = new ImageButton(AlcoChartActivity.this);
                drinkCountButton = ViewStyle.drink_count_button(drinkCountButton);
                // The drink count button's id is the row index itself, which drinkCountInfoListner
                // uses to index alcoChartList.
                drinkCountButton.setId(i);
                drinkCountButton.setOnClickListener(drinkCountInfoListner);
                TextView drinkCount = null;
                drinkCount = ViewStyle.txt_drink_count(AlcoChartActivity.this);
                drinkCount.setText("" + alcoChartDetailModel.getDrinkCount());
                alcochartDrinkCountInfo1.addView(drinkCountButton);
                alcochartDrinkCountInfo1.addView(drinkCount);

                alcochartDrinkCountInfo.addView(alcochartDrinkCountBacInfo);
                alcochartDrinkCountInfo.addView(alcochartDrinkCountInfo1);
            } else if (alcoChartDetailModel.getAlcochartBACChartModel() != null
                    && alcoChartDetailModel.getAlcochartBACChartModel().size() > 0) {
                LinearLayout alcochartBACInfo = new LinearLayout(this);
                LayoutParams layoutParams1 = new LayoutParams(
                        LayoutParams.MATCH_PARENT, chartHeight);
                alcochartBACInfo.setLayoutParams(layoutParams1);
                alcochartBACInfo.setOrientation(LinearLayout.VERTICAL);
                alcochartBACInfo.setGravity(Gravity.CENTER_HORIZONTAL);

                ImageView ivArrowUp = ViewStyle.chartArrowUp(this);
                final ImageView ivArrowDown = ViewStyle.chartArrowDown(this);

                // Initial arrows: with a single reading both are hidden; with more than one, only
                // the down arrow shows.
                if (alcoChartDetailModel.getAlcochartBACChartModel().size() == 1) {
                    ivArrowDown.setVisibility(View.INVISIBLE);
                    ivArrowUp.setVisibility(View.INVISIBLE);
                } else if (alcoChartDetailModel.getAlcochartBACChartModel()
                        .size() > 1) {
                    ivArrowDown.setVisibility(View.VISIBLE);
                    ivArrowUp.setVisibility(View.INVISIBLE);
                }

                LinearLayout bacPagerRow = new LinearLayout(this);

                bacPagerRow.removeAllViews();

                // The pager height leaves 23dp for the two arrows. For example, chartHeight 200 at
                // density 2 gives 154 pixels, and the adapter receives the same height.
                int height = (int) (chartHeight
                        - 23f * CurrentStatus.displayDensity);
                LayoutParams bacPagerRowParams = new LayoutParams(
                        LayoutParams.MATCH_PARENT, height);

                bacPagerRow.setLayoutParams(bacPagerRowParams);
                bacPagerRow.setOrientation(LinearLayout.VERTICAL);
                bacPagerRow.setGravity(Gravity.CENTER_HORIZONTAL);

                final DirectionalViewPager bacPager = new DirectionalViewPager(
                        this);
                Calendar cal = Calendar.getInstance();
                cal.setTime(new Date());

                Time now = new Time();
                now.setToNow();

                // The id is the current hour + minute + second + row index + page offset. For
                // example, at 14:05:30 on row 2 with offset 0 it is 14 + 5 + 30 + 2 + 0 = 51. Rows
                // built in the same pass differ by their index.
                bacPager.setId(now.hour + now.minute + now.second + i
                        + pageOffset);

                LayoutParams bacPagerParams = new LayoutParams(
                        LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                bacPager.setLayoutParams(bacPagerParams);
                bacPager.setOrientation(DirectionalViewPager.VERTICAL);

                FragmentManager fragmentManager = getSupportFragmentManager();

                AlcoChartBACAdapter mAdapter = new AlcoChartBACAdapter(
                        fragmentManager, alcoChartDetailModel
                        .getAlcochartBACChartModel(), height);

                bacPager.setAdapter(mAdapter);
                bacPager.setCurrentItem(0);
                currentPagerPosition = bacPager.getCurrentItem();
                final AlcoChartDetailModel chartModel = alcoChartDetailModel;
                bacPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                    @Override
                    public void onPageSelected(int position) {
                        // Arrows follow the page. The first page of several shows only the down
                        // arrow, a middle page shows both, and the last page shows only the up
                        // arrow. The shared currentPagerPosition is then overwritten by whichever
                        // pager changed last.
                        if (position == 0
                                && chartModel.getAlcochartBACChartModel()
                                .size() > 1) {
                            ivArrowDown.setVisibility(View.VISIBLE);
                            ivArrowUp.setVisibility(View.INVISIBLE);
                        } else if (position != chartModel
                                .getAlcochartBACChartModel().size() - 1) {
                            ivArrowDown.setVisibility(View.VISIBLE);
                            ivArrowUp.setVisibility(View.VISIBLE);
                        } else {
                            ivArrowUp.setVisibility(View.VISIBLE);
                            ivArrowDown.setVisibility(View.INVISIBLE);
                        }
                        currentPagerPosition = position;
                    }

                    @Override
                    public void onPageScrolled(int arg0, float arg1, int arg2) {

                    }

                    @Override
                    public void onPageScrollStateChanged(int arg0) {

                    }
                });
                ivArrowDown.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        // Steps one page from this pager's current item. onPageSelected then stores
                        // the new position.
                        int pos = bacPager.getCurrentItem() + 1;
                        currentPagerPosition = 0;
                        bacPager.setCurrentItem(pos, true);

                    }
                });
                ivArrowUp.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        // Mirrors the down arrow, stepping one page back from this pager's own
                        // current item, and resets the shared position before moving.
                        int pos = bacPager.getCurrentItem() - 1;
                        currentPagerPosition = 0;
                        bacPager.setCurrentItem(pos, true);

                    }
                });
                bacPagerRow.addView(bacPager);
                alcochartBACInfo.addView(ivArrowUp);
                alcochartBACInfo.addView(bacPagerRow);
                alcochartBACInfo.addView(ivArrowDown);
                // Stacks the up arrow, the pager and the down arrow vertically in the drink info
                // slot of the column.
                alcochartDrinkCountInfo.addView(alcochartBACInfo);

            }
            alcochartEachRow.addView(alcochartDateInfo);
            alcochartEachRow.addView(alcochartMoodInfo);
            alcochartEachRow.addView(alcochartSleepInfo);
            alcochartEachRow.addView(alcochartDrinkCountInfo);
            alcochartEachRecordContainer.addView(alcochartEachRow);

            // A 2dp wide separator follows each column, so chartContainer's children alternate
            // between a column and a separator.
            View separator = new View(getApplicationContext());
            ViewGroup.LayoutParams sparatoParams = new ViewGroup.LayoutParams(
                    (int) (2f * CurrentStatus.displayDensity),
                    LayoutParams.MATCH_PARENT);
            separator.setLayoutParams(sparatoParams);
            chartContainer.addView(alcochartEachRecordContainer);
            chartContainer.addView(separator);

        }
    }

    /*
     * **************************************************** View content
     * methods
     ****************************************************
     */

    public CombinedAlcoChartModel getBACSrcForDate(Date dateOfStartTime,
                                                   Date dateOfHour10) {
        // Returns the combined record chosen for one half-day range, or null when the range has
        // none. The search order means a source-1 record wins even if a source-2 record comes
        // before it. For example, records with sources 2 and 1, in that order, return the source-1
        // record.
        List<CombinedAlcoChartModel> combinedAlcoChartModelList = new CombinedAlcoChartbl(
                getApplicationContext()).getCombineChartListByDate(
                MeSession.checkNGetCurrentUserID(getApplicationContext()),
                dateOfStartTime, dateOfHour10);
        /*
         * Prefer a record with BAC source 1, then a record with BAC source 2
         * (with its drink count for the range), else the first record.
         */
        for (CombinedAlcoChartModel combinedAlcoChartModel : combinedAlcoChartModelList) {
            if (combinedAlcoChartModel.getBacSrc() == 1) {
                return combinedAlcoChartModel;
            }
        }
        for (CombinedAlcoChartModel combinedAlcoChartModel : combinedAlcoChartModelList) {
            if (combinedAlcoChartModel.getBacSrc() == 2) {
                try {
                    combinedAlcoChartModel
                            .setDrinksCount(new UserAlcoholConsumptionBL(
                                    getApplicationContext())
                                    .getCountOfAlcoholConsumptionByDateRange(
                                            dateOfStartTime,
                                            dateOfHour10,
                                            MeSession.currentUserModel
                                                    .getU_id()));
                } catch (Exception exp) {
                    // If the count query throws, the failure is sent to analytics and the record
                    // is still returned with its previous drinks count. The count uses the
                    // session's current user model for the user id.
                    new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(
                            AlcoChartActivity.this, exp);
                }
                return combinedAlcoChartModel;
            }
        }
        if (combinedAlcoChartModelList.size() > 0) {
            return combinedAlcoChartModelList.get(0);
        } else {
            return null;
        }

    }

    /**
     * Fetches one page at the offset, appends it to combinedChartList, then rebuilds rows from the
     * entire accumulated list. Consecutive records share a row while they have the same calendar
     * date and the same half (before hour 11, or 11 and later); the first record of each run
     * creates the row. Example: records at 21:00 and 18:00 on the 5th, then 09:00 on the 5th, give
     * two rows, an evening one and a morning one.
     */
    public List<AlcoChartDetailModel> getAlcoChartList(int offset) {

        List<AlcoChartDetailModel> alcoChartDetailModelList = new ArrayList<>();
        Calendar cal;
        List<CombinedAlcoChartModel> tempCombinedList = new CombinedAlcoChartbl(
                getApplicationContext()).getCombineChartList(
                MeSession.checkNGetCurrentUserID(getApplicationContext()),
                pageSize, offset);
        if (tempCombinedList.size() > 0) {
            combinedChartList.addAll(tempCombinedList);
        }
        Date previous = null;
        boolean isTodaysPrevious = true;
        boolean isAfterConstraintPrevious = false;

        for (CombinedAlcoChartModel combinedAlcoChartModel : combinedChartList) {
            cal = Calendar.getInstance();
            // Clears the calendar and sets only the year, month and day, giving midnight of the
            // record's date for the date-string comparison. The deprecated getYear counts from
            // 1900, hence the +1900.
            cal.clear();
            cal.set(Calendar.YEAR, combinedAlcoChartModel.getForDate()
                    .getYear() + 1900);
            cal.set(Calendar.MONTH,
                    combinedAlcoChartModel.getForDate().getMonth());
            cal.set(Calendar.DAY_OF_MONTH,
                    combinedAlcoChartModel.getForDate().getDate());
            Date combinedAlcoChartModelDate = cal.getTime();
            String dateCur = PrileLixProperties.simpleDateDisplayFormat
                    .format(combinedAlcoChartModelDate);

            Calendar calendar = Calendar.getInstance();
            calendar.setTime(combinedAlcoChartModel.getForDate());
            boolean isAfterConstraintCurrent = false;
            // The half is decided by the record's own hour: 11:00 or later counts as the later,
            // after-constraint half.
            if (calendar.get(Calendar.HOUR_OF_DAY) >= 11) {
                isAfterConstraintCurrent = true;
            }

            // isTodaysPrevious is true only on the first pass, so the first record always opens a
            // row. A null previous formats as null, which equalsIgnoreCase never matches.
            if (!dateCur.equalsIgnoreCase(previous != null ? PrileLixProperties.simpleDateDisplayFormat
                    .format(previous) : null)
                    || isTodaysPrevious
                    || isAfterConstraintPrevious != isAfterConstraintCurrent) {
                AlcoChartDetailModel alcoChartDetailModel = new AlcoChartDetailModel();
                // Early records cover the start of the day up to the 10-hour
                // mark, later ones the rest of the day.
                Date dateOfStartTime;
                Date dateOfHour10;
                // Morning rows query from the start of the day to the 10-hour mark, and later rows
                // from the 10-hour mark to the end of the day. drikListView uses the same bounds,
                // so a row's popup lists the drinks that were counted for it.
                if (isAfterConstraintCurrent == false) {
                    dateOfStartTime = dateFunctions
                            .getBeginningOfDate(combinedAlcoChartModel
                                    .getForDate());
                    dateOfHour10 = dateFunctions
                            .get10HoursOfDate(combinedAlcoChartModel
                                    .getForDate());
                    alcoChartDetailModel.setAfterConstraint(false);
                } else {
                    alcoChartDetailModel.setAfterConstraint(true);
                    dateOfStartTime = dateFunctions
                            .get10HoursOfDate(combinedAlcoChartModel
                                    .getForDate());
                    dateOfHour10 = dateFunctions
                            .getEndOfDate(combinedAlcoChartModel.getForDate());
                }

                CombinedAlcoChartModel cmbAlcomChrtModel = getBACSrcForDate(
                        dateOfStartTime, dateOfHour10);

                alcoChartDetailModel.setForDate(combinedAlcoChartModel
                        .getForDate());

                if (cmbAlcomChrtModel != null) {
                    // Source 2 supplies a drink count, and source 1 loads alcometer BAC readings
                    // for the same range. Any other source leaves both empty, so the row is
                    // dropped by the check below.
                    if (cmbAlcomChrtModel.getBacSrc() == 2) {
                        alcoChartDetailModel.setDrinkCount(cmbAlcomChrtModel
                                .getDrinksCount());
                    } else if (cmbAlcomChrtModel.getBacSrc() == 1) {
                        alcoChartDetailModel
                                .setAlcochartBACChartModel(new UserAlcometerBACBL(
                                        getApplicationContext())
                                        .getAlcometerBACByDateRange(
                                                MeSession
                                                        .checkNGetCurrentUserID(getApplicationContext()),
                                                dateOfStartTime, dateOfHour10));
                    }
                    // Don't show a record without a drink count or BAC.

                    if (alcoChartDetailModel.getDrinkCount() > 0
                            || (alcoChartDetailModel.getAlcochartBACChartModel() != null && alcoChartDetailModel
                            .getAlcochartBACChartModel().size() > 0)) {
                        alcoChartDetailModelList.add(alcoChartDetailModel);
                    }
                }
            }
            // These track the last record seen, not the last row created, so each run is judged
            // record by record against its immediate predecessor.
            previous = combinedAlcoChartModelDate;
            isTodaysPrevious = false;
            isAfterConstraintPrevious = isAfterConstraintCurrent;
        }

        return alcoChartDetailModelList;
    }

    /**
     * ***************************************************** Mood and Sleep
     * Listeners
     *******************************************************
     */
    public OnClickListener drinkCountInfoListner = new OnClickListener() {

        @Override
        public void onClick(View v) {
            // The tapped view's id is the row index. Rows with drinks open the drink list for that
            // row's date and half; otherwise the NO_DRINKS_ALERT toast is shown, centred.
            if (alcoChartList.get(v.getId()).getDrinkCount() > 0) {
                drikListView(alcoChartList.get(v.getId()).getForDate(),
                        MeSession.currentUserModel.getU_id(), alcoChartList
                                .get(v.getId()).isAfterConstraint());
            } else {
                Toast toast = Toast.makeText(getApplicationContext(),
                        getResources().getString(R.string.NO_DRINKS_ALERT),
                        Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }

        }
    };

    public OnClickListener moodCaptureListener = new OnClickListener() {

        @SuppressLint("ResourceType")
        @Override
        public void onClick(View v) {
            // The button is looked up by id and kept for mood(), and 9999 is subtracted from the
            // id to get the row. If a mood (type 2) is already saved for the row date, nothing
            // opens. For an after-constraint row the popup gets the row date and the date one day
            // earlier; a morning row passes its own date twice.
            selectedMoodButton = null;
            selectedMoodButton = (ImageButton) findViewById(v.getId());
            if (alcoChartList.get(v.getId() - 9999).isAfterConstraint()) {
                UserEmotionModel emotionSleepModel = new UserEmotionbl(
                        AlcoChartActivity.this)
                        .getUserEmotionCreatedDateAndType(alcoChartList.get(
                                v.getId() - 9999).getForDate(), MeSession.currentUserModel
                                .getU_id(),
                                2);
                if (emotionSleepModel == null)
                    getMoodFromUser(alcoChartList.get(v.getId() - 9999)
                                    .getForDate(),
                            new DateFunctions().decrementDateByDays(
                                    alcoChartList.get(v.getId() - 9999)
                                            .getForDate(), 1));
            } else {
                UserEmotionModel emotionSleepModel = new UserEmotionbl(
                        AlcoChartActivity.this)
                        .getUserEmotionCreatedDateAndType(alcoChartList.get(
                                v.getId() - 9999).getForDate(), MeSession.currentUserModel
                                .getU_id(),
                                2);
                if (emotionSleepModel == null)

                    getMoodFromUser(alcoChartList.get(v.getId() - 9999)
                            .getForDate(), alcoChartList.get(v.getId() - 9999)
                            .getForDate());
            }
        }
    };
    public OnClickListener sleepCaptureListener = new OnClickListener() {

        @SuppressLint("ResourceType")
        @Override

        public void onClick(View v) {
            // Subtracting 99999 from the id gives the row. An after-constraint row checks and
            // captures sleep for the following day, passing the row date + 1 as bed date and the
            // row date as the second date. A morning row uses its own date for both. If a sleep
            // entry already exists, nothing opens.
            selectedSleepButton = null;
            selectedSleepButton = (ImageButton) findViewById(v.getId());
            if (alcoChartList.get(v.getId() - 99999).isAfterConstraint()) {
                UserEmotionModel emotionSleepModel = new UserEmotionbl(
                        AlcoChartActivity.this)
                        .getUserEmotionCreatedDateAndType(
                                new DateFunctions().incrementDateByDays(
                                        alcoChartList.get(v.getId() - 99999)
                                                .getForDate(), 1),
                                MeSession.currentUserModel.getU_id(),
                                1);
                if (emotionSleepModel == null)
                    getSleepFromUser(
                            new DateFunctions().incrementDateByDays(
                                    alcoChartList.get(v.getId() - 99999)
                                            .getForDate(), 1),
                            alcoChartList.get(v.getId() - 99999).getForDate());
            } else {
                UserEmotionModel emotionSleepModel = new UserEmotionbl(
                        AlcoChartActivity.this)
                        .getUserEmotionCreatedDateAndType(alcoChartList.get(
                                v.getId() - 99999).getForDate(), MeSession.currentUserModel
                                .getU_id(),
                                1);
                if (emotionSleepModel == null)
                    getSleepFromUser(alcoChartList.get(v.getId() - 99999)
                            .getForDate(), alcoChartList
                            .get(v.getId() - 99999).getForDate());
            }

        }
    };

    @Override
    public Class<?> setSlidingMenu() {
        // Supplies the sliding menu builder class that the base activity uses to create its menu.
        return SlidingMenuBuilderConcrete.class;
    }

    /**
     * **************************************************** New Mood and sleep
     * MEthods
     ****************************************************
     */
    public int getMoodCategory(int MoodScore) {
        // Maps a score to a category in 20-point bands: 80 and over gives 1, 60–79 gives 2, 40–59
        // gives 3, and 20–39 gives 4. Anything lower, negatives included, gives 5. Example: 65
        // gives 2. Each upper-bound check only repeats a condition that already failed, so the
        // lower bound alone decides.
        int moodValue = 0;
        if (MoodScore >= 80) {
            moodValue = 1;
        } else if ((MoodScore < 80)
                && (MoodScore >= 60)) {
            moodValue = 2;
        } else if ((MoodScore < 60)
                && (MoodScore >= 40)) {
            moodValue = 3;
        } else if ((MoodScore < 40)
                && (MoodScore >= 20)) {
            moodValue = 4;
        } else {
            moodValue = 5;
        }
        return moodValue;
    }

    public int getSleep_category(int sleepScore) {
        // Uses 25-point bands: 75 and over gives 1, 50–74 gives 2, 25–49 gives 3, and anything
        // below 25 gives 4. Example: 30 gives 3.
        int sleepValue = 0;
        if (sleepScore >= 75) {
            sleepValue = 1;
        } else if ((sleepScore < 75)
                && (sleepScore >= 50)) {
            sleepValue = 2;
        } else if ((sleepScore < 50)
                && (sleepScore >= 25)) {
            sleepValue = 3;
        } else {
            sleepValue = 4;
        }
        return sleepValue;

    }

    /*
     * **************************************************** Mood updated method
     * *******************************************************
     */
    @Override
    public void capturedMood(Date userActBedTime, Date userRecordedDate,
                             int viewIdMood, int moodCategory, int moodLevel) {

        // A category of 0 saves nothing. The saved entry takes the bed-time argument as its
        // for-date and the recorded date as its created date. Its type is the view id (2 for mood,
        // anything else treated as sleep), and it gets a freshly generated uuid.
        if (moodCategory != 0) {
            UserEmotionModel userEmotionModel = new UserEmotionModel();
            userEmotionModel.setCreated(userRecordedDate);
            userEmotionModel.setForDate(userActBedTime);
            userEmotionModel
                    .setUser_id(MeSession
                            .checkNGetCurrentUserID(getApplicationContext()));
            userEmotionModel.setUuid(CurrentStatus
                    .generateUuid(getApplicationContext()));
            userEmotionModel.setType(viewIdMood);
            userEmotionModel.setMood_category(moodCategory);

            int rowInserted = 0;
            try {
                rowInserted = new UserEmotionbl(getApplicationContext())
                        .insertUserEmotion(userEmotionModel);
            } catch (Exception e) {
                new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(
                        AlcoChartActivity.this, e);
            }

            // The button changes only after the insert reports at least one row. If the insert
            // throws, the failure goes to analytics, rowInserted stays 0 and the button is left as
            // it was.
            if (rowInserted > 0) {
                if (viewIdMood == 2) {
                    mood(AlcoChartActivity.this, moodCategory);

                } else {
                    sleep(AlcoChartActivity.this, moodCategory);

                }

            }
        }
    }

    /*
     * ********************************************************* Reflect the
     * user's mood changes
     ********************************************************* *
     */
    public void mood(Context context, int moodCategory) {

        // Restyles the button stored by moodCaptureListener, so that listener must have run first.
        // A category outside 1–5 changes nothing.
        switch (moodCategory) {
            case 1:
                selectedMoodButton
                        .setBackgroundResource(R.drawable.ac_awesome_enable);
                break;
            case 2:
                selectedMoodButton
                        .setBackgroundResource(R.drawable.ac_livenedup_enable);
                break;
            case 3:
                selectedMoodButton
                        .setBackgroundResource(R.drawable.ac_good_enable);
                break;
            case 4:
                selectedMoodButton
                        .setBackgroundResource(R.drawable.ac_fatigue_enable);
                break;
            case 5:
                selectedMoodButton
                        .setBackgroundResource(R.drawable.ac_passedout_enable);
                break;
        }
    }

    /*
     * ********************************************************* Reflect the
     * user's sleep changes
     ********************************************************* *
     */
    public void sleep(Context context, int sleepCategory) {

        // Counterpart for sleep: categories 1 to 4 set the icon on selectedSleepButton, and other
        // values leave it unchanged.
        switch (sleepCategory) {
            case 1:
                selectedSleepButton
                        .setBackgroundResource(R.drawable.ac_deep_sleep_enable);
                break;
            case 2:
                selectedSleepButton
                        .setBackgroundResource(R.drawable.ac_good_sleep_enable);
                break;
            case 3:
                selectedSleepButton
                        .setBackgroundResource(R.drawable.ac_awful_sleep_enable);
                break;
            case 4:
                selectedSleepButton
                        .setBackgroundResource(R.drawable.ac_no_sleep_enable);
                break;

        }
    }

    /*
     * *********************************************************** updating
     * mood/sleep for clicked button record
     ***********************************************************
     */
    public void getMoodFromUser(Date bedDate, Date userAct) {
        // Opens the capture popup with type 2 for mood, anchored on the main container. The popup
        // takes userAct before bedDate, the reverse of this method's parameter order. The saved
        // result comes back through capturedMood.
        EmotionCaptureView emotionCapture = new EmotionCaptureView(
                AlcoChartActivity.this, AlcoChartActivity.this,
                2);
        emotionCapture.EmotionCapturePopUp(userAct, bedDate,
                mainAlcoChartContainer, 0);
    }

    public void getSleepFromUser(Date bedDate, Date userAct) {
        // Same popup with type 1, for sleep entries.
        EmotionCaptureView emotionCapture = new EmotionCaptureView(
                AlcoChartActivity.this, AlcoChartActivity.this,
                1);
        emotionCapture.EmotionCapturePopUp(userAct, bedDate,
                mainAlcoChartContainer, 0);
    }

    @Override
    public boolean enableHomeIconActionSlidingMenu() {
        return true;
    }

    @Override
    public void onScrollChanged(ObservableScrollView scrollView, int l, int t,
                                int oldl, int oldt) {
        // totalWidth is the right edge of the scroll view's last child, and windowSize is the
        // right edge of the visible window. They match only when fully scrolled right. Example:
        // child right 2000, width 720 and scrollX 1280 give 0.
        int totalWidth = scrollView.getChildAt(scrollView.getChildCount() - 1).getRight();
        int windowSize = (scrollView.getWidth() + scrollView.getScrollX());

        /*
         * Here I am checking that our view has reached at end.
         */

        if (totalWidth - windowSize == 0) {
            if (!loadingMore) {
                // The offset advances by 10 before the probe query, and the probe only decides
                // whether to start a load. When the probe returns records, GetDataTask fetches the
                // same page again through getAlcoChartList.
                pageOffset = pageOffset + 10;
                List<CombinedAlcoChartModel> tempCombinedList = new CombinedAlcoChartbl(
                        getApplicationContext()).getCombineChartList(
                        MeSession.checkNGetCurrentUserID(getApplicationContext()),
                        pageSize, pageOffset);
                if (tempCombinedList.size() > 0) {
                    loadingMore = true;
                    new GetDataTask().execute();
                }
            }
        }
    }

    private class GetDataTask extends
            AsyncTask<Void, Void, String[]> {

        /**
         * Written in the background and read in onPostExecute on the main thread; the task's
         * String[] result itself is always null.
         */
        private List<AlcoChartDetailModel> loadedList;

        @Override
        protected String[] doInBackground(Void... params) {
            // Runs the page query and the row rebuild off the main thread; only the view work
            // waits for onPostExecute.
            loadedList = getAlcoChartList(pageOffset);
            return null;
        }

        @Override
        protected void onPostExecute(String[] result) {
            super.onPostExecute(result);
            // Replaces the row list with the rebuilt list, which covers every loaded page, and
            // rebuilds all columns. It then clears loadingMore so the next scroll to the end can
            // load again.
            alcoChartList.clear();
            alcoChartList = loadedList;
            alcoChartViewElement();
            loadingMore = false;
            progressBar.setVisibility(View.GONE);// set visibility GONE when
            // alcochart is built
            progressBar.clearAnimation();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);// shown while the
            // alcochart is loading

        }
    }

    @Override
    public boolean onKeyDown(int keycode, KeyEvent e) {
        // The hardware menu key is consumed so it does nothing here; every other key goes to the
        // base class.
        switch (keycode) {
            case KeyEvent.KEYCODE_MENU:
                return true;
        }
        return super.onKeyDown(keycode, e);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Hides the sliding menu if it was left open when the activity comes back to the
        // foreground.
        hideMenuOnResume();
    }

}
