/*
 * Hosts four preference sections (drinking time or cravings, drinks, places and goals), each a
 * ViewPager inside its own container layout, and shows one section at a time. onResume picks the
 * section from the `extras` bundle. That bundle comes from the launching intent in onCreate or
 * onNewIntent, or is replaced by a tab click listener that then calls onResume directly. Each
 * setUpView* method hides its own tab, shows its pager container, attaches a fresh adapter and
 * sets the title. Back navigation returns to the home screen or the profile screen, depending on a
 * CALLING_ACTIVITY value read only alongside the GOAL key.
 */
package com.milario.prilelix.personalpreferences.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.ViewPager;

import com.milario.prilelix.ACHomeActivity;
import com.milario.prilelix.common.PrileLixProperties;
import com.milario.prilelix.user.activity.PersonalProfileActivity;
import com.milario.prilelix.utilities.GoogleAnalyticsTracking;
import com.milario.prilelix.utilities.SoftKeyboardStateHelper;
import com.milario.prilelix.utilities.SolutionType;
import com.milario.prilelix.utilities.TypefacedTextView;
import com.milario.prilelix.utilities.functions.CurrentStatus;
import com.milario.prilelix.utilities.slidingmenu.ActivityBase;
import com.milario.prilelix.utilities.slidingmenu.SlidingMenuBuilderConcrete;
import com.milario.dryjanuary.R;

public class PersonalPreferencesMain extends ActivityBase
{
    private ViewPager _mViewPager;
    TypefacedTextView titleText;

    private ViewPagerAdapterPersonalPreferences _adapter;
    Bundle extras;

    /**
     * Set only in the GOAL branch of onResume, where a bundle without CALLING_ACTIVITY sets it
     * back to null; the other sections leave whatever value it already had, and onBackPressed
     * reads it.
     */
    String callingActivity = null;
    LinearLayout  drinkingTimeLayout, drinksLayout, placesLayout, goalsLayout, pagerLayout, drinksPagerLayout, locPagerLayout, goalPagerLayout, profileLayout;

    private ViewPager _mViewPagerDrinks;
    private ViewPagerAdapterPersonalPreferencesDrinks _adapterDrinks;

    private ViewPager _mViewPagerLoc;
    private ViewPagerAdapterPersonalPreferencesLoc _adapterLoc;
    private ViewPager _mViewPagerGoal;
    private ViewPagerAdapterPersonalPreferencesGoals _adapterGoals;
    /**
     * Each tab listener swaps in a one-key bundle whose value equals its key and re-runs
     * onResume's dispatch in place, with no new activity. onResume tests for no key of this name,
     * so this tab lands in its default branch, setUpView.
     */
    public View.OnClickListener drinkingTimeListener =  new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            extras = new Bundle();
            extras.putString("PREFERRED_DAE_TIME","PREFERRED_DAE_TIME");
            onResume();
        }
    };
    /**
     * The key and value both read "DRINKS" because onResume checks that the key is present and
     * that its value matches case-insensitively.
     */
    public View.OnClickListener drinksListener =  new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            extras = new Bundle();
            extras.putString("DRINKS","DRINKS");
            onResume();
        }
    };
    /**
     * The new bundle has no CALLING_ACTIVITY, so switching to goals from here resets
     * callingActivity to null in onResume.
     */
    public View.OnClickListener goalsListener =  new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            extras = new Bundle();
            extras.putString("GOAL","GOAL");
            onResume();
        }
    };
    /**
     * Selects the places pager through the LOCATION_FROM_MAP_SECTION branch of onResume.
     */
    public View.OnClickListener placesListener =  new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            extras = new Bundle();
            extras.putString("LOCATION_FROM_MAP_SECTION","LOCATION_FROM_MAP_SECTION");
            onResume();
        }
    };
    /**
     * This method is called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Fills the CurrentStatus display metrics that the height check below and the density
        // check on the title read.
        CurrentStatus.checkNGetDisplayMetrics(PersonalPreferencesMain.this);

        // Screens 480 px tall or shorter drop the title bar and go fullscreen;
        // requestWindowFeature has to run before setContentView or Android throws.
        if(CurrentStatus.displayHeight<=480){
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        setContentView(R.layout.personal_preferences_main);

        // The package name is kept in a shared static field. The SDAAT build tints the dashboard
        // purple; the PrileLix build keeps the layout's background.
        PrileLixProperties.APP_PACKAGE = getApplicationContext().getPackageName();
        if (PrileLixProperties.APP_PACKAGE.equalsIgnoreCase(getResources().getString(R.string.APP_ID_PRILELIX))){
        }
        else if (PrileLixProperties.APP_PACKAGE.equalsIgnoreCase(getResources().getString(R.string.APP_ID_SDAAT))){
            RelativeLayout rlDashboard = ((RelativeLayout)findViewById(R.id.rlDashboard));
            rlDashboard.setBackgroundResource(R.color.purple_dashboard);
        }

        // Replaces the main thread's StrictMode policy with one that permits everything, for the
        // rest of the thread's life.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
                .permitAll().build();
        StrictMode.setThreadPolicy(policy);
        ImageButton backButton = ((ImageButton) findViewById(R.id.ibHome));
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // The home button goes straight to ACHomeActivity with a "drink" reason, whatever
                // callingActivity holds, and finishes this screen.
                Intent intent = new Intent(PersonalPreferencesMain.this, ACHomeActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("reason", "drink");
                startActivity(intent);
                finish();
            }
        });

        drinkingTimeLayout = (LinearLayout) findViewById(R.id.ll_drinking_time);

       // Clinical builds relabel the first tab as cravings. The themed getDrawable overload exists
       // only from API 21, so older devices use the one-argument form.
       if(SolutionType.isClinical()) {
            ImageView img_drink = (ImageView) findViewById(R.id.iv_time);
            if (android.os.Build.VERSION.SDK_INT>= android.os.Build.VERSION_CODES.LOLLIPOP){
                img_drink.setImageDrawable(getResources().getDrawable(R.drawable.cravings_icon, null));

            }else {
                img_drink.setImageDrawable(getResources().getDrawable(R.drawable.cravings_icon));

            }
            TypefacedTextView txt_drink = (TypefacedTextView) findViewById(R.id.tv_time);
            txt_drink.setText(getString(R.string.CRAVINGS));
        }

        drinksLayout = (LinearLayout) findViewById(R.id.ll_drinks);

        placesLayout = (LinearLayout) findViewById(R.id.ll_places);

        goalsLayout = (LinearLayout) findViewById(R.id.ll_goals);


        pagerLayout = (LinearLayout) findViewById(R.id.llPager);

        drinksPagerLayout = (LinearLayout) findViewById(R.id.llPagerDrinks);
        locPagerLayout = (LinearLayout) findViewById(R.id.llPagerLoc);
        goalPagerLayout = (LinearLayout) findViewById(R.id.llPagerGoal);

        profileLayout = (LinearLayout) findViewById(R.id.ll_Profile);

        // The profile tab reuses onBackPressed, so it follows the same home-or-profile routing as
        // the back button.
        profileLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        drinkingTimeLayout.setOnClickListener(drinkingTimeListener);
        drinksLayout.setOnClickListener(drinksListener);
        placesLayout.setOnClickListener(placesListener);
        goalsLayout.setOnClickListener(goalsListener);

        titleText = ((TypefacedTextView )findViewById(R.id.txtPreferenceTitle));
        // At densities of 1.5 or lower (hdpi and below) the title drops to 18sp so that it fits.
        if(CurrentStatus.displayDensity<=1.5){
            titleText.setTextSize(18);
        }
        // May be null when the intent has no extras; onResume then falls back to the default
        // section. No section is built here, because onResume always runs after onCreate.
        extras = getIntent().getExtras();

        // Start Google Analytics
        GoogleAnalyticsTracking gat = new GoogleAnalyticsTracking();
        gat.googleAnalyticsActivityTracking(PersonalPreferencesMain.this, null, "PERSONAL PREFERENCES SCREEN");

        // on Back Pressed
        backButton = ((ImageButton) this.findViewById(R.id.ibBack));
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                onBackPressed();
            }
        });

        // The menu button and its surrounding layout do the same thing: they hide the soft
        // keyboard first so it does not stay over the sliding menu, then toggle the menu.
        ImageButton menuButton = ((ImageButton) this.findViewById(R.id.ibMenu));
        menuButton.setOnClickListener(new View.OnClickListener() {
                                          @Override
                                          public void onClick(View arg0) {
                                              SoftKeyboardStateHelper.hideSoftKeyboard(arg0);
                                              toggleMenu();
                                          }
                                      }

        );
        LinearLayout llMenu = (LinearLayout) findViewById(R.id.llMenu);
        llMenu.setOnClickListener(new View.OnClickListener() {
                                      @Override
                                      public void onClick(View arg0) {
                                          SoftKeyboardStateHelper.hideSoftKeyboard(arg0);
                                          toggleMenu();
                                      }
                                  }

        );
    }

    @Override
    public Class<?> setSlidingMenu() {
        return SlidingMenuBuilderConcrete.class;
    }

    /**
     * Swallows the hardware menu key by returning true; every other key goes to the superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_MENU: {
                return true;
            }
            default: {
                return super.onKeyDown(keyCode, event);
            }
        }

    }

    @Override
    public boolean enableHomeIconActionSlidingMenu() {
        return true;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // The activity can be reused for a new intent. Storing that intent and its extras here
        // lets the onResume that follows switch to the section the new intent asks for.
        super.onNewIntent(intent);
        this.setIntent(intent);
        extras = getIntent().getExtras();

    }

    /**
     * The default section: the drinking-time or cravings pager. Its own tab is hidden because it
     * is the current one, while the other three stay visible as ways to switch.
     */
    private void setUpView(){
        goalsLayout.setVisibility(View.VISIBLE);
        drinksLayout.setVisibility(View.VISIBLE);
        placesLayout.setVisibility(View.VISIBLE);
        drinkingTimeLayout.setVisibility(View.GONE);

        pagerLayout.setVisibility(View.VISIBLE);
        drinksPagerLayout.setVisibility(View.GONE);
        locPagerLayout.setVisibility(View.GONE);
        goalPagerLayout.setVisibility(View.GONE);

        // A new adapter is built on every call, so returning to this section always starts again
        // on page 0.
        _adapter = new ViewPagerAdapterPersonalPreferences(this, getSupportFragmentManager());
        _mViewPager.setAdapter(_adapter);
        _mViewPager.setCurrentItem(0);
        // Clinical builds title this section as cravings, matching the tab relabelled in onCreate.
        if(SolutionType.isClinical())
            titleText.setText(getResources().getString(R.string.CRAVINGS_TITLE));

        else
            titleText.setText(getResources().getString(R.string.PROFILE_DRINKING_TIME));

    }

    /**
     * Same pattern as setUpView for drinks: hide the drinks tab, show only the drinks pager, and
     * reset it to its first page with a new adapter.
     */
    private void setUpViewDrinks(){
        goalsLayout.setVisibility(View.VISIBLE);
        drinksLayout.setVisibility(View.GONE);
        placesLayout.setVisibility(View.VISIBLE);
        drinkingTimeLayout.setVisibility(View.VISIBLE);

        drinksPagerLayout.setVisibility(View.VISIBLE);
        locPagerLayout.setVisibility(View.GONE);
        pagerLayout.setVisibility(View.GONE);
        goalPagerLayout.setVisibility(View.GONE);

        _adapterDrinks = new ViewPagerAdapterPersonalPreferencesDrinks(this, getSupportFragmentManager());
        _mViewPagerDrinks.setAdapter(_adapterDrinks);
        _mViewPagerDrinks.setCurrentItem(0);
        titleText.setText(getResources().getString(R.string.PROFILE_DRINKS));
    }

    /**
     * Places section: the places tab is hidden and only the location pager container is shown.
     */
    private void setUpViewLoc(){
        goalsLayout.setVisibility(View.VISIBLE);
        drinksLayout.setVisibility(View.VISIBLE);
        placesLayout.setVisibility(View.GONE);
        drinkingTimeLayout.setVisibility(View.VISIBLE);

        locPagerLayout.setVisibility(View.VISIBLE);
        drinksPagerLayout.setVisibility(View.GONE);
        pagerLayout.setVisibility(View.GONE);
        goalPagerLayout.setVisibility(View.GONE);

        _adapterLoc = new ViewPagerAdapterPersonalPreferencesLoc(this, getSupportFragmentManager());
        _mViewPagerLoc.setAdapter(_adapterLoc);
        _mViewPagerLoc.setCurrentItem(0);
        titleText.setText(getResources().getString(R.string.PROFILE_PLACES));
    }

    /**
     * Goals section: the goals tab is hidden and only the goal pager container is shown.
     */
    private void setUpViewGoal(){
        goalsLayout.setVisibility(View.GONE);
        drinksLayout.setVisibility(View.VISIBLE);
        placesLayout.setVisibility(View.VISIBLE);
        drinkingTimeLayout.setVisibility(View.VISIBLE);

        goalPagerLayout.setVisibility(View.VISIBLE);
        locPagerLayout.setVisibility(View.GONE);
        pagerLayout.setVisibility(View.GONE);
        drinksPagerLayout.setVisibility(View.GONE);

        _adapterGoals = new ViewPagerAdapterPersonalPreferencesGoals(this, getSupportFragmentManager());
        _mViewPagerGoal.setAdapter(_adapterGoals);
        _mViewPagerGoal.setCurrentItem(0);
        titleText.setText(getResources().getString(R.string.PROFILE_GOALS));
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Closes the sliding menu on every resume, including the direct calls from the tab
        // listeners.
        hideMenuOnResume();

        // The pagers are looked up before the dispatch below because every setUpView* method
        // dereferences one of them.
        _mViewPager = (ViewPager) findViewById(R.id.viewPager);
        _mViewPagerDrinks = (ViewPager) findViewById(R.id.viewPagerDrinks);
        _mViewPagerLoc = (ViewPager) findViewById(R.id.viewPagerLoc);
        _mViewPagerGoal = (ViewPager) findViewById(R.id.viewPagerGoal);

        // Keys are tested in a fixed order (GOAL, then LOCATION_FROM_MAP_SECTION, then DRINKS),
        // and the first one present wins. For example, a bundle holding only DRINKS misses the
        // first two tests and reaches setUpViewDrinks. If a key is present but its value does not
        // match (ignoring case), no setup runs and the visible section stays as it was.
        if(extras!=null){
            if(extras.getString("GOAL")!=null){
                String goal = extras.getString("GOAL");
                callingActivity = extras.getString("CALLING_ACTIVITY");
                if(goal.equalsIgnoreCase("GOAL")){
                    setUpViewGoal();
                }
            }
            else if(extras.getString("LOCATION_FROM_MAP_SECTION")!=null){
                String loc = extras.getString("LOCATION_FROM_MAP_SECTION");
                if(loc.equalsIgnoreCase("LOCATION_FROM_MAP_SECTION")){
                    setUpViewLoc();
                }
            }
            else if(extras.getString("DRINKS")!=null){
                String loc = extras.getString("DRINKS");
                if(loc.equalsIgnoreCase("DRINKS")){
                    setUpViewDrinks();
                }
            }else{
                setUpView();
            }
        }
        else{
            setUpView();
        }

        // Always the drinking-time pager, whichever section was just set up.
        _mViewPager.refreshDrawableState();
    }

    @Override
    public void onBackPressed()
    {
        Intent intent;
        // Only a CALLING_ACTIVITY of "HomeActivity" (any case) sends back to home; a null or any
        // other value goes to PersonalProfileActivity. In both cases CLEAR_TOP is set and this
        // screen finishes.
        if (callingActivity!=null && callingActivity
                .equalsIgnoreCase("HomeActivity")){
            intent= new Intent(this, ACHomeActivity.class);
        }
        else{
            intent = new Intent(this, PersonalProfileActivity.class);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }
}
