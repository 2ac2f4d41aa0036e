/*
 * Shows a paged weekly alcohol-consumption chart, with one page per week since the user joined and
 * the newest week on the last page. On create it loads the session data, fills the shared y-axis
 * labels from the maximum units, and only then builds the pager, because the adapter receives
 * maxUnits as its integer scale. Each page change rewrites the header date range and the weekly
 * total, and slides the summary panel in the direction of travel. weekCount and currentPage are
 * shared between the pager setup and the page listener, so setDate must see both set before the
 * first swipe.
 */
package com.milario.prilelix.pattern;

import android.content.Intent;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import com.milario.prilelix.common.PrileLixProperties;
import com.milario.prilelix.pam.bl.UserAlcoholConsumptionBL;
import com.milario.prilelix.user.bl.UserSocialPrivacySettingsBL;
import com.milario.prilelix.user.model.UserSocialPrivacySettingsModel;
import com.milario.prilelix.utilities.CustomTextTextView;
import com.milario.prilelix.utilities.DateFunctions;
import com.milario.prilelix.utilities.functions.CurrentStatus;
import com.milario.prilelix.utilities.functions.MeSession;
import com.milario.prilelix.utilities.slidingmenu.ActivityBase;
import com.milario.prilelix.utilities.slidingmenu.SlidingMenuBuilderConcrete;
import com.milario.dryjanuary.R;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;

public class ConsumptionPatternActivity extends ActivityBase {
    CustomTextTextView txtUnit1, txtUnit2, txtUnit3, txtUnit4, txtUnit5, txtConsDate, txtConsUnits;
    LinearLayout llConsumption;
    ViewPager viewPagger;
    /**
     * Top of the y-axis scale, a whole number after setYaxisValue; each page receives it cast to
     * int.
     */
    float maxUnits = 0;
    /**
     * Number of pages; index weekCount - 1 is the week that ends today.
     */
    int weekCount = 0;
    /**
     * Index of the page last shown, compared with the newly selected index to pick the slide
     * direction.
     */
    int currentPage = 0;

    @Override
    public boolean enableHomeIconActionSlidingMenu() {
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Session models are loaded first because the code below reads MeSession.currentUserModel
        // and, in setDate, MeSession.currentHealthInfoModel.
        CurrentStatus.checkNGetDrinkDependentUnits(this);
        MeSession.checkNGetUserDeviceInfo(this);
        MeSession.checkNGetCurrentUser(this);
        MeSession.checkNGetHealthInfo(this);

        // Anonymous users skip privacy settings; any other user gets a default settings row when
        // none exists.
        if (!MeSession.currentUserModel.getU_logged_src().equalsIgnoreCase("anonymous")) {
            CurrentStatus.checkNGetUserSocialPrivacySettings(this);
            if (CurrentStatus.userSocialPrivacySettingsModel == null) {
                new UserSocialPrivacySettingsBL(this).insertSocialPrivacySettings(new UserSocialPrivacySettingsModel(1, 1, 0, 0, new Date(), new Date(), CurrentStatus.generateUuid(this)));
                // Reloaded after the insert so CurrentStatus holds the row that was just written.
                CurrentStatus.checkNGetUserSocialPrivacySettings(this);
            }
        }

        CurrentStatus.checkNGetDisplayMetrics(this);
        // On screens 480 px high or less, the title and status bars are dropped; Android requires
        // requestWindowFeature before setContentView.
        if (CurrentStatus.displayHeight <= 480) {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        setContentView(R.layout.ac_chart);
        viewPagger = (ViewPager) findViewById(R.id.viewPagger);

        // Lifts every StrictMode thread check for the UI thread, so the consumption queries run
        // here and on page changes are not flagged on the main thread.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        ((ImageButton) findViewById(R.id.ibHome)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        ((ImageButton) findViewById(R.id.ibMenu)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleMenu();
            }
        });
        ((LinearLayout) findViewById(R.id.llMenu)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleMenu();
            }
        });
        CustomTextTextView txtUnit0 = (CustomTextTextView) findViewById(R.id.txtUnit0);

        txtUnit1 = (CustomTextTextView) findViewById(R.id.txtUnit1);
        txtUnit2 = (CustomTextTextView) findViewById(R.id.txtUnit2);
        txtUnit3 = (CustomTextTextView) findViewById(R.id.txtUnit3);
        txtUnit4 = (CustomTextTextView) findViewById(R.id.txtUnit4);
        txtUnit5 = (CustomTextTextView) findViewById(R.id.txtUnit5);
        txtConsDate = (CustomTextTextView) findViewById(R.id.txtConsDate);
        txtConsUnits = (CustomTextTextView) findViewById(R.id.txtConsUnits);
        llConsumption = (LinearLayout) findViewById(R.id.llConsumption);
        // Must run before setupViewPagger, which passes maxUnits to the adapter.
        setYaxisValue();

        setupViewPagger();
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware menu key is consumed and does nothing here.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Keeps getIntent() returning the latest intent when the activity is reused.
        setIntent(intent);
    }

    @Override
    public void onResume() {
        super.onResume();
        hideMenuOnResume();
    }

    @Override
    public Class<?> setSlidingMenu() {
        return SlidingMenuBuilderConcrete.class;
    }

    /**
     * Reads the user's maximum units, widens the scale as described below and writes five evenly
     * spaced labels; the txtUnit views must already be bound.
     */
    private void setYaxisValue() {
        UserAlcoholConsumptionBL bl = new UserAlcoholConsumptionBL(this);
        maxUnits = bl.getMaxUitforTheDay(MeSession.currentUserModel.getU_id());
        // Adds 5 units of headroom above the day's maximum, and the five axis labels mark fifths
        // of it. For example, a max of 10 gives 15, so the labels read 3, 6, 9, 12, 15.
        // The scale is rounded up to a whole unit, so the labels match the integer chart scale.
        maxUnits = (float) Math.ceil(maxUnits + 5);

        // The interval can be fractional: a maximum of 11 gives a scale of 16 and labels 3.2, 6.4,
        // 9.6, 12.8 and 16, as formatted by goalFormat.
        float interval = maxUnits / 5;
        txtUnit1.setText("" + PrileLixProperties.goalFormat.format((interval * 1)));
        txtUnit2.setText("" + PrileLixProperties.goalFormat.format((interval * 2)));
        txtUnit3.setText("" + PrileLixProperties.goalFormat.format((interval * 3)));
        txtUnit4.setText("" + PrileLixProperties.goalFormat.format((interval * 4)));
        txtUnit5.setText("" + PrileLixProperties.goalFormat.format((interval * 5)));
    }

    /**
     * Page count is the whole weeks between the join date and now, plus one for a partial week.
     * For example, an interval of 15 gives 2 and then 3 pages, while 14 stays at 2.
     */
    private void setupViewPagger() {
        DateFunctions funcs = new DateFunctions();
        try {
            // If the join date fails to parse, the catch below leaves the pager without an
            // adapter.
            weekCount = funcs.intervelBetwen2DateInDays(PrileLixProperties.dateFormat.parse(MeSession.currentUserModel.getU_joined_date()), new Date()) / 7;
            // The second test compares start-of-day dates, so a user who joined earlier today
            // still gets one page instead of zero.
            if (funcs.intervelBetwen2DateInDays(PrileLixProperties.dateFormat.parse(MeSession.currentUserModel.getU_joined_date()), new Date()) % 7 > 0
                    || funcs.intervelBetwen2DateInDays(funcs.getBeginningOfDate(PrileLixProperties.dateFormat.parse(MeSession.currentUserModel.getU_joined_date())), funcs.getBeginningOfDate(new Date())) == 0) {
                weekCount++;

            }

            viewPagger.setAdapter(new PatternAdaptor(getSupportFragmentManager(), ConsumptionPatternActivity.this, weekCount, (int) maxUnits));
            // Index weekCount is one past the last page; ViewPager clamps it, so the newest week
            // is shown.
            viewPagger.setCurrentItem(weekCount);
            // First call uses today with no animation; the listener is attached afterwards, so
            // this initial selection does not trigger it.
            setDate(weekCount, true);
            viewPagger.setOnPageChangeListener(pageChangeListener);
            // Starting one past the last index makes the first swipe back, to weekCount - 1,
            // compare as lower and use slideOutToIn.
            currentPage = weekCount;

        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * Only page selection matters; scroll progress and state changes are ignored.
     */
    ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

        public void onPageSelected(int position) {
            setDate(position, false);
        }

        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        public void onPageScrollStateChanged(int state) {
        }
    };

    /**
     * Derives the page's end date the same way as PatternAdaptor.getItem, so the header matches
     * the bars. With weekCount 3, index 0 ends 14 days before today and index 2 ends today; the
     * range then starts 6 days before that end date.
     */
    public void setDate(int currentIndex, boolean isFirstTime) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(new Date());
        if (!isFirstTime) {
            cal.add(Calendar.DAY_OF_YEAR, -(((weekCount - (currentIndex + 1)) * 7)));
            // Moving to an earlier week slides the panel out to the right; moving to a later week
            // slides it out to the left.
            if (currentIndex < currentPage) {
                slideOutToIn(llConsumption);
            } else {
                slideToOutIn(llConsumption);
            }
            currentPage = currentIndex;
        }
        Calendar past = Calendar.getInstance();
        past.setTime(new DateFunctions().decrementDateByDays(cal.getTime(), 6));
        txtConsDate.setText(PrileLixProperties.monthDayDisplayFormat.format(past.getTime()) + " - " + PrileLixProperties.monthDayDisplayFormat.format(cal.getTime()));

        // The weekly total is queried up to the end of the page's last day, so drinks logged later
        // that day are included.
        float weeklyconsumedUnitsForLimit = new UserAlcoholConsumptionBL(this).weeklyconsumedUnitsForLimit(MeSession.currentUserModel.getU_id(), new DateFunctions().getEndOfDate(cal.getTime()));
        String consumedUnit = PrileLixProperties.goalFormat.format(weeklyconsumedUnitsForLimit) + " ";
        // Rounding picks the word: totals of 0 or 1.4 use the singular string, and 1.5 rounds to 2
        // and uses the plural.
        if (Math.round(weeklyconsumedUnitsForLimit) <= 1)
            consumedUnit += getResources().getString(R.string.AC_Unit);
        else consumedUnit += getResources().getString(R.string.Units);
        // Appends the user's weekly goal from the health info session model.
        consumedUnit += " (" + getResources().getString(R.string.GOAL) + " " + MeSession.currentHealthInfoModel.getUhi_weekly_goal() + ")";

        txtConsUnits.setText(consumedUnit);
    }

    /**
     * Plays the slide-out-left animation, then starts slide-in-right when it ends, so the panel
     * appears to arrive from the right.
     */
    public void slideToOutIn(View v) {
        Animation slideOut = AnimationUtils.loadAnimation(this,
                R.anim.ac_slide_out_left);
        v.startAnimation(slideOut);
        slideOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                Animation slideIn = AnimationUtils.loadAnimation(
                        ConsumptionPatternActivity.this, R.anim.ac_slide_in_right);
                v.startAnimation(slideIn);
            }
        });
    }


    /**
     * Mirror of slideToOutIn: out to the right, then back in from the left.
     */
    public void slideOutToIn(View v) {
        Animation slideOut = AnimationUtils.loadAnimation(this,
                R.anim.ac_slide_out_right);
        v.startAnimation(slideOut);
        slideOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                Animation slideIn = AnimationUtils.loadAnimation(
                        ConsumptionPatternActivity.this, R.anim.ac_slide_in_left);
                v.startAnimation(slideIn);
            }
        });
    }
}
