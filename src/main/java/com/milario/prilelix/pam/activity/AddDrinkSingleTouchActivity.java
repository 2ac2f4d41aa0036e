/*
 * Runs the add-drink screen, which logs a drink from one of three views: a category pager with
 * search, a swipeable favourites (quick add) list, and a pager of recently added drinks. The tab
 * buttons switch views by changing visibility and their ENABLED/DISABLED tags. The last chosen
 * view is saved in preferences and restored by screenVisibility on creation. Typed search text is
 * held per category and debounced on a one-thread scheduler, then fetched over HTTP or from the
 * local database in AsyncTasks and merged into categoryDrinkLists for the pager adapter. Drinks
 * are stored by addNewDrink or addNewDrinkEdit, which write the consumption record and then run
 * the audit persona, nudge, BAC and sync steps.
 */
package com.milario.prilelix.pam.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.CallbackManager;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.milario.prilelix.DrinkDaysCalendarActivity;
import com.milario.prilelix.UserSleepAndMoodFragment;
import com.milario.prilelix.assessments.bl.ToolsHistorybl;
import com.milario.prilelix.assessments.model.ToolsHistoryModel;
import com.milario.prilelix.common.PrileLixProperties;
import com.milario.prilelix.common.CommonActions;
import com.milario.prilelix.common.FireBaseLogEvents;
import com.milario.prilelix.common.services.LocationService;
import com.milario.prilelix.pam.bl.DrinkBL;
import com.milario.prilelix.pam.bl.DrinkCategoryBL;
import com.milario.prilelix.pam.bl.DrinksMeasurementUnitBL;
import com.milario.prilelix.pam.bl.QuickAddDrinksBL;
import com.milario.prilelix.pam.bl.UserAlcoholConsumptionBL;
import com.milario.prilelix.pam.drinklist.ViewPagerDrinkAdapter;
import com.milario.prilelix.pam.listswipe.BaseSwipeListViewListener;
import com.milario.prilelix.pam.listswipe.ItemRow;
import com.milario.prilelix.pam.listswipe.SwipeListView;
import com.milario.prilelix.pam.model.DrinkCategoryModel;
import com.milario.prilelix.pam.model.DrinkListByCategoryModel;
import com.milario.prilelix.pam.model.DrinkMeasurementUnitModel;
import com.milario.prilelix.pam.model.DrinkModel;
import com.milario.prilelix.pam.model.QuickAddDrinksModel;
import com.milario.prilelix.pam.model.UserAlcoholConsumptionModel;
import com.milario.prilelix.user.bl.Settingsbl;
import com.milario.prilelix.user.model.SocialLoginDetailsModel;
import com.milario.prilelix.utilities.AlcoZoneHelper;
import com.milario.prilelix.utilities.AppUtils;
import com.milario.prilelix.utilities.AssessmentHelper;
import com.milario.prilelix.utilities.BACHelper;
import com.milario.prilelix.utilities.DateFunctions;
import com.milario.prilelix.utilities.DatePickerFragment;
import com.milario.prilelix.utilities.GoogleAnalyticsTracking;
import com.milario.prilelix.utilities.NudgeFunctions;
import com.milario.prilelix.utilities.SoftKeyboardStateHelper;
import com.milario.prilelix.utilities.SolutionType;
import com.milario.prilelix.utilities.TypefacedButton;
import com.milario.prilelix.utilities.TypefacedEditText;
import com.milario.prilelix.utilities.TypefacedTextView;
import com.milario.prilelix.utilities.ViewStyle;
import com.milario.prilelix.utilities.bl.UnitsBL;
import com.milario.prilelix.utilities.functions.CurrentStatus;
import com.milario.prilelix.utilities.functions.MeSession;
import com.milario.prilelix.utilities.functions.UserAlcoholConsumedLocationFunction;
import com.milario.prilelix.utilities.slidingmenu.ActivityBase;
import com.milario.prilelix.utilities.slidingmenu.SlidingMenuBuilderConcrete;
import com.milario.prilelix.webservice.PlatformSyncService;
import com.milario.dryjanuary.R;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements DatePickedListener so a date chosen in DatePickerFragment returns through
 * onDatePicked, which writes its label into ACEasyAddDrinksFragment's static date button. Several
 * fields below, such as categories, searchOffset, searchResults and selectedCategoryId, are read
 * and written both from UI callbacks and from AsyncTask background threads. The two popups share
 * measurementUnits, dateOptions, timeOptions and the selected-index fields, so only the popup
 * opened last holds valid state.
 */
public class AddDrinkSingleTouchActivity extends ActivityBase implements DatePickerFragment.DatePickedListener {

    public static final String PENDING_PUBLISH_KEY = "pendingPublishReauthorization";
    /**
     * Built with Arrays.asList, so the list has a fixed size: calling add or remove on it throws
     * UnsupportedOperationException.
     */
    public static final List<String> PERMISSIONS = Arrays.asList("publish_actions");
    LinearLayout helpDrinkListLayout;
    LinearLayout facebookHelpLayout;
    /**
     * Only written by the callback in setFacebookData, which sets it to false when the profile
     * request completes.
     */
    boolean facebookDataPending;
    /**
     * Created once by drinkSearch, the first time categories are available; later drinkSearch
     * calls only notify it of changes and restore currentPage.
     */
    ViewPagerDrinkAdapter drinkPagerAdapter;
    ImageButton advSearchSelectedButton;
    ImageButton recentlyAddedSelectedButton;
    ImageButton quickAddSelectedButton;
    TypefacedTextView noDataText;
    RelativeLayout loadingSearchLayout;
    ImageView previousCategoryArrow;
    ImageView nextCategoryArrow;
    RelativeLayout pagerLayout;
    RelativeLayout loadingLayout;
    /**
     * Copied from the "check" extra and mirrored into PrileLixProperties.CHECK_DRINK_DAY. When
     * true, the close button opens the sleep and mood fragment for a past date instead of
     * returning to the calendar.
     */
    boolean checkDrinkDay;
    /**
     * Replaced on every AcAddedDrinks call, so the recently added pager starts again at page 0
     * each time that view is shown.
     */
    ACEasyAddDrinksAdaptor easyAddAdapter;
    /**
     * Handle of the pending debounced search. Each keystroke, editor search action or category tap
     * cancels it before it schedules a new one, so at most one delayed search waits at a time.
     */
    ScheduledFuture searchTask;
    RelativeLayout helpOverlayLayout;
    Button categoryButton;
    Button timeButton;
    ImageButton recentlyAddedButton;
    ImageButton quickAddButton;
    ImageButton advSearchButton;
    TypefacedEditText drinkSearchField;
    SwipeListView quickAddListView;
    LinearLayout noDrinksLayout;
    LinearLayout addDrinkLayout;
    ViewPager categoryPager;
    ViewPager easyAddPager;
    TypefacedTextView facebookHelpText;
    String logTag = "AddDrinkTest";
    /**
     * Set to true only in checkFacebookLoginStatus, which needs a live Facebook token, the
     * share-on-wall setting at 1 and the network flag. Nothing in this class sets it back to
     * false. It is passed to both adapters and to each ItemRow, and it preselects the sharing
     * checkbox in the history popup.
     */
    boolean shareOnWall = false;
    /**
     * Set by quickAddDrinks whenever favourites exist. The first getView that inflates a
     * share-enabled row then marks every row selected and clears the flag, so this select-all
     * happens once per list rebuild.
     */
    boolean selectFavouritesPending = false;
    /**
     * Count of search results already received for the current query. catchedDataByName adds each
     * batch size, and requests send it as the offset parameter. Example: batches of 20 and then 15
     * leave it at 35. Every new query resets it to 0.
     */
    int searchOffset = 0;
    int resultCount;
    public boolean pendingPublishReauthorization = false;
    /**
     * Value of the "didDrink" extra, 0 when absent, passed unchanged to UserSleepAndMoodFragment
     * when the screen is closed.
     */
    int didDrink;
    /**
     * Backing rows for the favourites list, one per quick-add record, holding the record id.
     * quickAddDrinks clears and refills it. Both adapters read their rows from this list by
     * position.
     */
    List<ItemRow> quickAddRows = new ArrayList<ItemRow>();
    /**
     * Drink category id of the pager page on screen, not the page position. It starts at 1 to
     * match the searchTextmap entry seeded in onCreate, and onPageSelected and drinkSearch update
     * it. A value of 0 or less makes the searches skip the category filter.
     */
    int selectedCategoryId = 1;
    /**
     * Replaced as a whole by GetDataTask or GetDataTaskOnClick on a background thread. drinkSearch
     * builds the pager only when the list is non-empty.
     */
    List<DrinkCategoryModel> categories = new ArrayList<DrinkCategoryModel>();
    /**
     * Accumulates results across paged requests for the current query. drinksListByName takes the
     * incoming list object itself as this list whenever it is empty.
     */
    List<DrinkModel> searchResults;
    /**
     * Create a Scheduled executor for predictive search *
     */
    ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(1);
    /**
     * Pager position, kept in step by onPageSelected. The arrow buttons move one page from it, and
     * drinkSearch restores it after notifying the adapter.
     */
    int currentPage = 0;
    /**
     * Cached copy of the "isNetwork" preference, refreshed in onCreate, in popupAlcoholConsumption
     * and in the share branches of the add buttons. postData and MyAsyncTaskCategory read the
     * preference directly instead.
     */
    boolean networkAvailable = false;
    /**
     * One entry per category, holding the drinks shown on that pager page. drinksListByName
     * replaces the entry whose category id equals selectedCategoryId and changes nothing when no
     * entry matches.
     */
    List<DrinkListByCategoryModel> categoryDrinkLists = new ArrayList<DrinkListByCategoryModel>();
    // Popup List
    List<DrinkMeasurementUnitModel> measurementUnits = new ArrayList<DrinkMeasurementUnitModel>();
    /**
     * Labels for the history popup's date dialog: Today, Yesterday, then 2 to 18 days back as
     * formatted dates, 19 entries in all. popupAlcoholConsumption rebuilds it.
     */
    List<String> dateOptions = new ArrayList<String>();
    /**
     * Every 5-minute slot of the day as HH:mm, 24 × 12 = 288 entries from 00:00 to 23:55, so a
     * slot's index is hour × 12 + minute / 5.
     */
    List<String> timeOptions = new ArrayList<String>();
    /**
     * Value of the "date1" extra. The close button compares it with "today", ignoring case, and
     * passes it to UserSleepAndMoodFragment.
     */
    String selectedDate;
    /**
     * hourCount and minuteStep size timeOptions and also feed the default-slot formula in
     * popupAlcoholConsumption, so changing either one changes both.
     */
    int hourCount = 24;
    int minuteStep = 5;
    /**
     * Index into timeOptions that the time dialog preselects. Only a choice the dialog accepts
     * updates it.
     */
    int selectedTimeIndex = 0;
    /**
     * Index into dateOptions chosen in the date dialog. The time dialog, addNewDrinkEdit and
     * addNewDrinkEditFB read it to resolve the consumption date.
     */
    int selectedDateIndex = 0;
    /**
     * Index into measurementUnits chosen in a popup's quantity dialog. Each popup first sets it to
     * the unit whose text matches the stored quantity, or to 0 if none does. The add methods read
     * their quantity from this index.
     */
    int selectedQuantityIndex = 0;
    /**
     * At most one popup is kept: each popup method dismisses the previous one before replacing
     * this reference.
     */
    PopupWindow popupWindow = null;
    LayoutInflater layoutInflater = null;
    View popupView = null;
    //To avoid multiple add
    boolean addInProgress = false;
    /**
     * Shared by both adapters. Each getView assigns it before use, so its value means something
     * only inside the getView call that set it.
     */
    NewsHolder holder = null;
    private SharedPreferences myNetworkPrefs;
    /**
     * Gets activity results from onActivityResult for RESULT_OK results whose request code is not
     * 2356.
     */
    private CallbackManager callbackManager;

    private AccessToken accessToken;
    /**
     * Keeps accessToken current while tracking. onDestroy stops it.
     */
    private AccessTokenTracker accessTokenTracker;

    /**
     * Returns true as soon as one element of subset is found in superset, and false when none is,
     * so an empty subset gives false. Example: {"a", "x"} against {"a", "b"} gives true.
     */
    private boolean isSubsetOf(Collection < String > subset, Collection < String > superset) {
      for (String string: subset) {
        if (superset.contains(string)) {
          return true;
        }
      }
      return false;
    }

    /**
     * Reads the launch extras, wires every tab, list, search, arrow and close listener, and
     * restores the last used view through screenVisibility. Only then does it start GetDataTask to
     * load the categories in the background.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      CurrentStatus.checkNGetDisplayMetrics(this);
      CurrentStatus.checkNGetSettingsDetails(this);
      // Screens 480 px tall or less get no title bar and run full screen. requestWindowFeature
      // throws if it is called after content is set, so this check comes before setContentView.
      if (CurrentStatus.displayHeight <= 480) {
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(
          WindowManager.LayoutParams.FLAG_FULLSCREEN,
          WindowManager.LayoutParams.FLAG_FULLSCREEN);
      }
      setContentView(R.layout.ac_quick_add_drink);
      Intent i = getIntent();
      // The caller's extras: date1 (a day label or a date), check (the drink-day flow) and
      // didDrink. Missing extras default to null, false and 0.
      selectedDate = i.getStringExtra("date1");
      checkDrinkDay = i.getBooleanExtra("check", false);
      PrileLixProperties.CHECK_DRINK_DAY = checkDrinkDay;
      didDrink = i.getIntExtra("didDrink", 0);
      PrileLixProperties.APP_PACKAGE = this.getApplicationContext().getPackageName();
      // A package other than APP_ID_PRILELIX that matches APP_ID_SDAAT gets the purple dashboard
      // background.
      if (!PrileLixProperties.APP_PACKAGE.equalsIgnoreCase(this.getResources().getString(R.string.APP_ID_PRILELIX))) {
        if (PrileLixProperties.APP_PACKAGE.equalsIgnoreCase(this.getResources().getString(R.string.APP_ID_SDAAT))) {
          ((RelativeLayout) findViewById(R.id.rlDashboard)).setBackgroundResource(R.color.purple_dashboard);
        }
      }
      drinkSearchField = (TypefacedEditText) findViewById(R.id.txtDrinkSearch);
      // Densities of 1.5 or lower get a smaller 12 sp search text.
      if (CurrentStatus.displayDensity <= 1.5) {
        drinkSearchField.setTextSize(12);
      }
      // Thread safe function
      searchResults = new CopyOnWriteArrayList < DrinkModel > ();
      categoryButton = (Button) findViewById(R.id.btnDrinkCategroy);
      noDrinksLayout = (LinearLayout) findViewById(R.id.llNoDrinksr);
      helpOverlayLayout = (RelativeLayout) findViewById(R.id.llHelpOverlay);
      addDrinkLayout = (LinearLayout) findViewById(R.id.llAddDrink);
      RelativeLayout helpInstruction2 = (RelativeLayout) findViewById(R.id.instruction_2);
      ImageView helpHand2 = (ImageView) findViewById(R.id.instruction_2_hand);
      previousCategoryArrow = (ImageView) findViewById(R.id.preDrinkCategory);
      nextCategoryArrow = (ImageView) findViewById(R.id.nextDrinkCategory);
      noDataText = (TypefacedTextView) findViewById(R.id.noDataFound);
      helpDrinkListLayout = (LinearLayout) findViewById(R.id.llHelpDrinkList);
      loadingSearchLayout = (RelativeLayout) findViewById(R.id.rlLoadingSearch);
      easyAddPager = (ViewPager) findViewById(R.id.pagerEasyAddDrinks);
      // A fresh map of the last searched text per category. Category 1 is seeded with "" so the
      // first keystroke can search, because the watcher searches only when the current category
      // already has an entry.
      PrileLixProperties.searchTextmap = new HashMap < Integer, String > ();
      PrileLixProperties.searchTextmap.put(1, "");
      // allow network calls on the main thread
      StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
        .permitAll().build();
      StrictMode.setThreadPolicy(policy);
      callbackManager = CallbackManager.Factory.create();
      // Holds the token current at creation. The tracker below replaces it whenever the SDK
      // reports a change.
      accessToken = AccessToken.getCurrentAccessToken();
      accessTokenTracker = new AccessTokenTracker() {
        @Override
        protected void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken) {
          accessToken = currentAccessToken;
        }
      };
      /**
       * get current user id as a commmon param *
       */
      MeSession.checkNGetCurrentUser(AddDrinkSingleTouchActivity.this);
      myNetworkPrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
      // isNetwork defaults to false, so a missing preference counts as offline.
      networkAvailable = myNetworkPrefs.getBoolean("isNetwork", false);
      facebookHelpText = (TypefacedTextView) findViewById(R.id.txtFBHelp);
      facebookHelpLayout = (LinearLayout) findViewById(R.id.llFBHelp);
      // For users not logged in with facebook, the help overlay hides the Facebook hint text and
      // uses an alternate background image.
      if (!MeSession.currentUserModel.getU_logged_src().equalsIgnoreCase("facebook")) {
        facebookHelpText.setVisibility(View.INVISIBLE);
        facebookHelpLayout.setBackground(getResources().getDrawable(R.drawable.help_swipe_options2));
      }
      pagerLayout = (RelativeLayout) findViewById(R.id.rlPager);
      loadingLayout = (RelativeLayout) findViewById(R.id.rlLoading);
      LinearLayout searchContainer = (LinearLayout) findViewById(R.id.llDrinkList);
      advSearchButton = (ImageButton) findViewById(R.id.btnAdvSearch);
      quickAddButton = (ImageButton) findViewById(R.id.btnQuickAdd);
      recentlyAddedButton = (ImageButton) findViewById(R.id.btnRecentlyAdded);
      advSearchSelectedButton = (ImageButton) findViewById(R.id.btnAdvSearchSelected);
      quickAddSelectedButton = (ImageButton) findViewById(R.id.btnQuickAddSelected);
      recentlyAddedSelectedButton = (ImageButton) findViewById(R.id.btnRecentlyAddedSelected);
      categoryPager = (ViewPager) findViewById(R.id.pager);
      RelativeLayout helpInstruction1 = (RelativeLayout) findViewById(R.id.instruction_1);
      RelativeLayout helpInstruction3 = (RelativeLayout) findViewById(R.id.instruction_3);
      RelativeLayout helpInstruction4 = (RelativeLayout) findViewById(R.id.instruction_4);
      // Each tab button keeps ENABLED in its tag while its view is shown, and a click in that
      // state does nothing. Otherwise the choice is saved as AddDrinkScreenVisibility, so the next
      // launch reopens the same view.
      advSearchButton.setOnClickListener(new OnClickListener() {
        @Override
        public void onClick(View v) {
          System.gc();
          if (!v.getTag().toString().equalsIgnoreCase(getResources().getString(R.string.ENABLED))) {
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(AddDrinkSingleTouchActivity.this).edit();
            editor.putInt("AddDrinkScreenVisibility", PrileLixProperties.ACAddDrinkScreen.ACSearchAdd.value);
            editor.commit();
            FireBaseLogEvents.loggingEvent("Search_Drink", null);
            drinkSearch();
          }
        }
      });
      ImageButton ibClose = (ImageButton) findViewById(R.id.ibclose);
      ibClose.setOnClickListener(new OnClickListener() {
        @Override
        public void onClick(View v) {
          // With checkDrinkDay set, a past date opens UserSleepAndMoodFragment over the content
          // with the same date and didDrink, and "today" does nothing. Otherwise the calendar
          // activity starts with CLEAR_TOP, which closes activities above an existing calendar
          // instance in the task.
          if (checkDrinkDay) {
            if (!selectedDate.equalsIgnoreCase("today")) {
              Fragment newFragment = new UserSleepAndMoodFragment();
              Bundle bundle = new Bundle();
              bundle.putString("date1", selectedDate);
              bundle.putInt("didDrink", didDrink);
              newFragment.setArguments(bundle);
              getSupportFragmentManager().beginTransaction().add(android.R.id.content, newFragment, "EMOTIONFRAGMENT").commit();
            }
          } else {
            Intent intent = new Intent(getApplicationContext(), DrinkDaysCalendarActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
          }
        }
      });
      LinearLayout llClose = (LinearLayout) findViewById(R.id.llClose);
      // The layout-level close area acts as the back key, which hides the keyboard first.
      llClose.setOnClickListener(new OnClickListener() {
        @Override
        public void onClick(View v) {
          onBackPressed();
        }
      });
      recentlyAddedButton.setOnClickListener(new OnClickListener() {
        @Override
        public void onClick(View v) {
          if (!v.getTag().toString().equalsIgnoreCase(getResources().getString(R.string.ENABLED))) {
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(AddDrinkSingleTouchActivity.this).edit();
            editor.putInt("AddDrinkScreenVisibility", PrileLixProperties.ACAddDrinkScreen.ACEasyAddDrink.value);
            editor.commit();
            AcAddedDrinks();
          }
        }
      });
      quickAddButton.setOnClickListener(new OnClickListener() {
        @Override
        public void onClick(View v) {
          if (!v.getTag().toString().equalsIgnoreCase(getResources().getString(R.string.ENABLED))) {
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(AddDrinkSingleTouchActivity.this).edit();
            editor.putInt("AddDrinkScreenVisibility", PrileLixProperties.ACAddDrinkScreen.ACQuickAdd.value);
            editor.commit();
            FireBaseLogEvents.loggingEvent("Favourites", null);
            quickAddDrinks();
          }
        }
      });
      quickAddListView = (SwipeListView) findViewById(R.id.example_swipe_lv_list_quick_add);
      // Any scroll movement closes rows left open by a swipe.
      quickAddListView.setOnScrollListener(new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {}
        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
          quickAddListView.closeOpenedItems();
        }
      });
      // Instantitate the custom Listener - handle user interaction for list
      // Items
      quickAddListView.setSwipeListViewListener(new BaseSwipeListViewListener() {
        @Override
        public void onOpened(int position, boolean toRight) {
          // Keeps at most one row open: opening a row animates every other position closed.
          for (int i = 0; i < quickAddListView.getCount(); i++) {
            if (i != position) {
              quickAddListView.closeAnimate(i);
            }
          }
        }
        @Override
        public void onClosed(int position, boolean fromRight) {}
        @Override
        public void onListChanged() {}
        @Override
        public void onMove(int position, float x) {}
        @Override
        public void onStartOpen(int position, int action, boolean right) {}
        @Override
        public void onStartClose(int position, boolean right) {}
        @Override
        public void onClickFrontView(int position) {
          // Tapping a row's front closes any open row and then opens the tapped one, so a tap acts
          // like a swipe.
          quickAddListView.closeOpenedItems();
          quickAddListView.openAnimate(position);
        }
        @Override
        public void onClickBackView(int position) {
          // Tapping the exposed back view closes that row again.
          quickAddListView.closeAnimate(position);
        }
        @Override
        public void onDismiss(int[] reverseSortedPositions) {}
      });
      // Set Filter for Search
      drinkSearchField.addTextChangedListener(this.filterTextWatcher);
      // Search-key handling mirrors filterTextWatcher. It acts only when the text differs from the
      // text stored for the current category, so pressing search twice does not repeat a request.
      // Returning false leaves the key event to the default handling.
      drinkSearchField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId,
          KeyEvent event) {
          if (actionId == EditorInfo.IME_ACTION_SEARCH && !drinkSearchField.getText().toString().equals(PrileLixProperties.searchTextmap.get(selectedCategoryId))) {
            // Resets paging and drops the accumulated results before any new query.
            searchOffset = 0;
            resultCount = 0;
            searchResults.clear();
            // Cancel the pending search
            if (searchTask != null)
              searchTask.cancel(true);
            if (PrileLixProperties.searchTextmap.get(selectedCategoryId) != null) {
              if (!PrileLixProperties.searchTextmap.get(selectedCategoryId).equals(drinkSearchField.getText().toString())) {
                if (drinkSearchField.getText().toString().length() > 0) {
                  loadingSearchLayout.setVisibility(View.VISIBLE);
                  // Debounce: the request starts 1000 ms after the last trigger. The scheduler
                  // thread only posts back to the UI thread, because AsyncTask.execute must be
                  // called on the main thread.
                  searchTask = scheduler.schedule(new Runnable() {
                    public void run() {
                      runOnUiThread(new Runnable() {
                        public void run() {
                          new MyAsyncTaskNameAndCategory().execute(drinkSearchField.getText().toString());
                        }
                      });
                    }
                  }, 1000, TimeUnit.MILLISECONDS);
                } else {
                  // Clearing the text hides the spinner and reloads the unfiltered category list
                  // instead.
                  loadingSearchLayout.setVisibility(View.GONE);
                  new MyAsyncTaskCategory().execute();
                }
              }
              // Stored trimmed, while the comparison above uses the untrimmed text. Example:
              // typing "gin " after "gin" was stored counts as a change.
              PrileLixProperties.searchTextmap.put(selectedCategoryId, drinkSearchField.getText().toString().trim());
            }
          }
          return false;
        }
      });
      // Add On CLick Listener for categoryButton
      categoryButton.setOnClickListener(new OnClickListener() {
        @Override
        public void onClick(View v) {
          // Tapping the category button repeats the current text search at once (0 ms delay) and
          // shows the full loading layout rather than the inline spinner. With empty text it only
          // resets paging and cancels the pending search.
          searchOffset = 0;
          resultCount = 0;
          searchResults.clear();
          // Cancel the pending search
          if (searchTask != null)
            searchTask.cancel(true);
          if (drinkSearchField.getText().toString().length() > 0)
            searchTask = scheduler.schedule(new Runnable() {
              public void run() {
                runOnUiThread(new Runnable() {
                  public void run() {
                    loadingLayout.setVisibility(View.VISIBLE);
                    new MyAsyncTaskNameAndCategory().execute(drinkSearchField.getText().toString());
                  }
                });
              }
            }, 0, TimeUnit.MILLISECONDS);
        }
      });
      // Swipe settings for the favourites list: an opened row shows a 230 dp back view, which at
      // 480 dpi is 230 × 3 = 690 px.
      quickAddListView.setSwipeMode(3);
      // item main swipe effect
      quickAddListView.setSwipeActionLeft(0);
      quickAddListView.setSwipeActionRight(0);
      quickAddListView.setOffsetLeft(convertDpToPixel(230));
      quickAddListView.setOffsetRight(convertDpToPixel(0));
      // Set animation time
      quickAddListView.setAnimationTime(50);
      // A long press also opens a row.
      quickAddListView.setSwipeOpenOnLongPress(true);
      // screenVisibility runs before any category load has finished. If the saved view is search,
      // drinkSearch finds categories empty and starts GetDataTaskOnClick itself. GetDataTask below
      // fills categories without touching the UI.
      screenVisibility();
      new GetDataTask().execute();
      previousCategoryArrow.setOnClickListener(new OnClickListener() {
        @Override
        public void onClick(View v) {
          setUpViewPrevious();
        }
      });
      nextCategoryArrow.setOnClickListener(new OnClickListener() {
        @Override
        public void onClick(View v) {
          setUpViewNext();
        }
      });
    }

    public void publishStory(String quantityText, String drinkName, Date timeConsumed, float alcoholContent, Activity activity) {}

    /**
     * The hardware menu key is consumed, so it does nothing on this screen. Other keys keep their
     * default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
      if (keyCode == KeyEvent.KEYCODE_MENU)
        return true;
      return super.onKeyDown(keyCode, event);
    }

    /**
     * ActivityBase hooks: the home icon action is enabled, and the sliding menu is built by
     * SlidingMenuBuilderConcrete.
     */
    @Override
    public boolean enableHomeIconActionSlidingMenu() {
      return true;
    }

    @Override
    public Class < ? > setSlidingMenu() {
      return SlidingMenuBuilderConcrete.class;
    }

    /**
     * Switches to the search view. With categories loaded, it creates or refreshes the pager,
     * binds the page listener and reads the category id of the current page. Without categories,
     * it shows the loading layout and starts GetDataTaskOnClick, which calls back here when the
     * load ends, so an empty result starts another load.
     */
    public void drinkSearch() {
      SoftKeyboardStateHelper.hideSoftKeyboard(recentlyAddedButton);
      advSearchButton.setImageResource(R.drawable.search_p);
      advSearchSelectedButton.setVisibility(View.VISIBLE);
      recentlyAddedSelectedButton.setVisibility(View.GONE);
      quickAddSelectedButton.setVisibility(View.GONE);
      recentlyAddedButton.setTag(getResources().getString(R.string.DISABLED));
      recentlyAddedButton.setImageResource(R.drawable.recent_n);
      quickAddButton.setTag(getResources().getString(R.string.DISABLED));
      quickAddButton.setImageResource(R.drawable.quickadd_n);
      if (categories.size() > 0) {
        if (drinkPagerAdapter == null) {
          drinkPagerAdapter = new ViewPagerDrinkAdapter(getSupportFragmentManager(), this, categories, categoryDrinkLists, shareOnWall);
          categoryPager.setAdapter(drinkPagerAdapter);
        } else {
          drinkPagerAdapter.notifyDataSetChanged();
          categoryPager.setCurrentItem(currentPage);
        }
        // Bound again on every call. onPageSelected puts the text saved for the new category into
        // the search field. That fires filterTextWatcher with text equal to the stored entry, so
        // it only resets paging, clears results, cancels the pending search and hides the spinner,
        // and no request starts.
        categoryPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
          @Override
          public void onPageScrollStateChanged(int arg0) {}
          @Override
          public void onPageScrolled(int arg0, float arg1, int arg2) {}
          @Override
          public void onPageSelected(int position) {
            // The page position is mapped to its category id, because searches and searchTextmap
            // are keyed by id.
            selectedCategoryId = categories.get(position).getDc_id();
            currentPage = position;
            /** load existing searchText for that particular category * */
            if (PrileLixProperties.searchTextmap.get(selectedCategoryId) != null) {
              drinkSearchField.setText(PrileLixProperties.searchTextmap.get(selectedCategoryId).toString());
            } else {
              // A category seen for the first time gets an empty entry, which enables searches on
              // it.
              drinkSearchField.setText("");
              drinkSearchField.setHint(getResources().getString(R.string.SEARCH_DRINKS));
              PrileLixProperties.searchTextmap.put(selectedCategoryId, "");
            }
            /** check Position to display appropriate arrow * */
            if (currentPage == 0) {
              // The first page hides the previous arrow and the last page hides the next arrow.
              // Example: with 4 categories, page 3 shows only the previous arrow.
              previousCategoryArrow.setVisibility(View.GONE);
              nextCategoryArrow.setVisibility(View.VISIBLE);
            } else {
              if (categories.size() - 1 == currentPage) {
                nextCategoryArrow.setVisibility(View.GONE);
              } else {
                nextCategoryArrow.setVisibility(View.VISIBLE);
              }
              previousCategoryArrow.setVisibility(View.VISIBLE);
            }
          }
        });
        helpOverlayLayout.setVisibility(View.GONE);
        // Reads the pager's actual current page, so selectedCategoryId matches what is shown even
        // when no page change has fired.
        int currentItem = categoryPager.getCurrentItem();
        selectedCategoryId = categories.get(currentItem).getDc_id();
        quickAddListView.setVisibility(View.GONE);
        easyAddPager.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.GONE);
        noDrinksLayout.setVisibility(View.GONE);
        pagerLayout.setVisibility(View.VISIBLE);
        categoryPager.setVisibility(View.VISIBLE);
        helpDrinkListLayout.setVisibility(View.GONE);
      } else {
        helpOverlayLayout.setVisibility(View.GONE);
        quickAddListView.setVisibility(View.GONE);
        easyAddPager.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.VISIBLE);
        noDrinksLayout.setVisibility(View.GONE);
        pagerLayout.setVisibility(View.GONE);
        categoryPager.setVisibility(View.GONE);
        helpDrinkListLayout.setVisibility(View.GONE);
        new GetDataTaskOnClick().execute();
      }
    }

    /**
     * Merges a batch of drinks into searchResults and publishes the total as the current
     * category's page data, with the offset and the caller (the search text, or null for category
     * listings). This can run on an AsyncTask thread, so the adapter is notified on the UI thread.
     * Example: a first batch of 20 becomes searchResults, and a second batch of 15 is appended,
     * giving 35.
     */
    public void drinksListByName(List < DrinkModel > innerResults, final String caller) {
      // An empty accumulator is replaced by the incoming list object itself rather than filled
      // from it, so later batches are appended to that object.
      if (searchResults != null && searchResults.size() == 0) {
        searchResults = innerResults;
      } else {
        for (DrinkModel item: innerResults) {
          searchResults.add(item);
        }
      }
      if (searchResults.size() >= 0) {
        // Only the entry for selectedCategoryId is replaced, at the same index, so the page order
        // stays the same.
        for (int i = 0; i < categoryDrinkLists.size(); i++) {
          if (categoryDrinkLists.get(i).getCategoryID() == selectedCategoryId) {
            categoryDrinkLists.remove(i);
            DrinkListByCategoryModel drinkListByCategoryModel = new DrinkListByCategoryModel(selectedCategoryId, searchResults, searchOffset, caller);
            categoryDrinkLists.add(i, drinkListByCategoryModel);
            break;
          }
        }
        // Runs on the UI thread because the caller may be a background AsyncTask thread.
        runOnUiThread(new Runnable() {
          @Override
          public void run() {
            categoryPager.getCurrentItem();
            drinkPagerAdapter.notifyDataSetChanged();
          }
        });
      }
    }

    /**
     * Loads drink categories. When the isNetwork preference is true, it posts the app version to
     * the categories service; otherwise it reads the local DrinkCategoryBL table. Any exception
     * while building or sending is reported and gives an empty list, which drinkSearch treats as
     * not loaded yet.
     */
    public List < DrinkCategoryModel > postData() {
      List < DrinkCategoryModel > categoryList = new ArrayList < DrinkCategoryModel > ();
      // This local shadows the networkAvailable field and is read afresh from the preference.
      boolean networkAvailable = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("isNetwork", false);
      if (networkAvailable) {
        try {
          Uri.Builder builder = new Uri.Builder();
          Map < String, String > params = new HashMap < String, String > ();
          params.put("appVersion", getResources().getString(R.string.app_version));
          for (String key: params.keySet()) {
            builder.appendQueryParameter(key, params.get(key));
          }
          // The encoded query, without a leading '?', is exactly the form-encoded request body.
          String query = builder.build().getEncodedQuery();
          categoryList = excutePost(query);
        } catch (Exception e) {
          new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(AddDrinkSingleTouchActivity.this, e);
        }
      } else {
        // If Device or service is not
        // available
        if (!networkAvailable) {
          categoryList = searchDrinkByCategoryWithoutNet();
        }
      }
      return categoryList;
    }

    /**
     * Sends param as an application/x-www-form-urlencoded POST and parses the JSON reply with
     * catchedData. Reply lines are joined with '\r', which the JSON parser treats as whitespace.
     * Any failure, including an HTTP error status that makes getInputStream throw, is reported and
     * gives an empty list. The connection is disconnected in finally whenever one was opened.
     */
    public List < DrinkCategoryModel > excutePost(String param) {
      List < DrinkCategoryModel > result = new ArrayList < DrinkCategoryModel > ();
      HttpURLConnection con = null;
      try {
        URL serverURI = new URL("https://portal.drinks.example/drink/drinkCategories");
        con = (HttpURLConnection) serverURI.openConnection();
        // add request header
        con.setRequestMethod("POST");
        con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        con.setRequestProperty("Accept", "application/json");
        // The length comes from the default-charset bytes of param. It matches what writeBytes
        // sends because an encoded query is pure ASCII.
        con.setRequestProperty("Content-Length", "" + Integer.toString(param.getBytes().length));
        con.setRequestProperty("Content-Language", "en-US");
        // max-stale lets the HTTP cache serve a response up to PrileLixProperties.max_catch_time
        // seconds past its expiry, together with setUseCaches(true).
        con.addRequestProperty("Cache-Control", "max-stale=" + PrileLixProperties.max_catch_time);
        con.setUseCaches(true);
        // Send post request
        con.setDoInput(true);
        con.setDoOutput(true);
        DataOutputStream wr = new DataOutputStream(con.getOutputStream());
        // writeBytes writes only the low byte of each char, which is exact for an ASCII form body.
        wr.writeBytes(param);
        wr.flush();
        wr.close();
        InputStream is = con.getInputStream();
        BufferedReader in = new BufferedReader(new InputStreamReader(is));
        String inputLine;
        StringBuffer response = new StringBuffer();
        // Reads the whole reply before parsing, because the JSON parser needs the full text.
        while ((inputLine = in.readLine()) != null) {
          response.append(inputLine);
          response.append('\r');
        }
        in.close();
        result = catchedData(response.toString());
      } catch (Exception e) {
        new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(AddDrinkSingleTouchActivity.this, e);
      } finally {
        if (con != null) {
          con.disconnect();
        }
      }
      return result;
    }

    /**
     * Same request shape as excutePost, but it fetches the drinks of one category. The reply goes
     * through catchedDataByName with a null caller, which marks a category listing rather than a
     * name search. Nothing is returned; the results reach the pager through drinksListByName.
     */
    public void excutePostDrinks(String param) {
      HttpURLConnection con = null;
      try {
        URL serverURI = new URL("https://portal.drinks.example/drink/searchByCategory");
        con = (HttpURLConnection) serverURI.openConnection();
        // add request header
        con.setRequestMethod("POST");
        con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        con.setRequestProperty("Accept", "application/json");
        con.setRequestProperty("Content-Length", "" + Integer.toString(param.getBytes().length));
        con.setRequestProperty("Content-Language", "en-US");
        con.addRequestProperty("Cache-Control", "max-stale=" + PrileLixProperties.max_catch_time);
        con.setUseCaches(true);
        // Send post request
        con.setDoInput(true);
        con.setDoOutput(true);
        DataOutputStream wr = new DataOutputStream(con.getOutputStream());
        wr.writeBytes(param);
        wr.flush();
        wr.close();
        InputStream is = con.getInputStream();
        BufferedReader in = new BufferedReader(new InputStreamReader(is));
        String inputLine;
        StringBuffer response = new StringBuffer();
        while ((inputLine = in.readLine()) != null) {
          response.append(inputLine);
          response.append('\r');
        }
        in.close();
        catchedDataByName(response.toString(), null);
      } catch (Exception e) {
        new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(AddDrinkSingleTouchActivity.this, e);
      } finally {
        if (con != null) {
          con.disconnect();
        }
      }
    }

    /**
     * Parses a top-level JSON array of drinks. Every field is read as a string and converted, so
     * one missing key or non-numeric value aborts the whole batch: the error is reported, nothing
     * is merged and searchOffset stays the same. On success, the offset grows by the batch size
     * before the batch is merged.
     */
    public void catchedDataByName(String responce, String caller) {
      try {
        JSONArray jsonArray = new JSONArray(responce);
        List < DrinkModel > conResults = new ArrayList < DrinkModel > ();
        for (int i = 0; i < jsonArray.length(); i++) {
          JSONObject jsonrow = jsonArray.getJSONObject(i);
          DrinkModel drinkModel = new DrinkModel();
          drinkModel.setD_id(Integer.parseInt(jsonrow.getString("id")));
          drinkModel.setD_image_info(jsonrow.getString("imageInfo"));
          drinkModel.setD_acunit_id(Integer.parseInt(jsonrow.getString("alcoholContentUnitId")));
          drinkModel.setD_name(jsonrow.getString("drinkName"));
          drinkModel.setD_alcohol_content(Float.parseFloat(jsonrow.getString("alcoholContent")));
          drinkModel.setD_image(jsonrow.getString("image"));
          drinkModel.setD_dc_id(Integer.parseInt(jsonrow.getString("categoryId")));
          drinkModel.setD_barcode(jsonrow.getString("barcode"));
          drinkModel.setD_tag(jsonrow.getString("tag"));
          drinkModel.setD_tradeName(jsonrow.getString("tradeName"));
          conResults.add(drinkModel);
        }
        if (conResults.size() >= 0) {
          searchOffset += conResults.size();
          drinksListByName(conResults, caller);
        }
      }
      // handle JSON catch
      catch (Exception e) {
        new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(AddDrinkSingleTouchActivity.this, e);
      }
    }

    /**
     * Expects an object holding categoryCount and a categoryProperties array of categoryId, name
     * and defaultImage. A count of 0 or less returns an empty list even if the array has items. A
     * JSONException stops parsing and returns the categories read so far. A non-numeric number
     * throws NumberFormatException instead, which excutePost catches, so that call returns an
     * empty list.
     */
    public List < DrinkCategoryModel > catchedData(String responce) {
      List < DrinkCategoryModel > categoryList = new ArrayList < DrinkCategoryModel > ();
      try {
        JSONObject jobject = new JSONObject(responce);
        if (!jobject.toString().equalsIgnoreCase("null")) {
          // SUCCESS CONDITION
          if (Integer.parseInt(jobject.getString("categoryCount")) > 0) {
            JSONArray jsonArray = jobject.getJSONArray("categoryProperties");
            if (jsonArray != null) {
              for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonrow = jsonArray.getJSONObject(i);
                DrinkCategoryModel model = new DrinkCategoryModel();
                model.setDc_id(Integer.parseInt(jsonrow.getString("categoryId")));
                model.setDc_name(jsonrow.getString("name"));
                model.setDefault_img(jsonrow.getString("defaultImage"));
                categoryList.add(model);
              }
            }
          }
        }
      } catch (JSONException e) {
        new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(this, e);
      }
      return categoryList;
    }

    /**
     * ViewPager clamps out-of-range positions and fires no page change when the page stays the
     * same, so pressing next on the last page does nothing. onPageSelected updates currentPage.
     */
    private void setUpViewNext() {
      categoryPager.setCurrentItem(currentPage + 1, true);
    }

    /**
     * Same clamping as setUpViewNext: on page 0, the target −1 becomes 0 and nothing changes.
     */
    private void setUpViewPrevious() {
      categoryPager.setCurrentItem(currentPage - 1, true);
    }

    /**
     * Offline source of categories, read from the local database on the caller's thread.
     */
    public List < DrinkCategoryModel > searchDrinkByCategoryWithoutNet() {
      DrinkCategoryBL drinkCategoryBL = new DrinkCategoryBL(this);
      return drinkCategoryBL.getAllDrinkCategory();
    }

    /**
     * Shows the favourites view. It marks the quick-add tab selected, rebuilds quickAddRows from
     * the stored quick-add records and attaches a new ItemAdapter, or shows the no-favourites
     * message when none exist. Edits, deletes and Facebook status changes call it to refresh the
     * list.
     */
    public void quickAddDrinks() {
      quickAddButton.setTag(getResources().getString(R.string.ENABLED));
      SoftKeyboardStateHelper.hideSoftKeyboard(recentlyAddedButton);
      quickAddButton.setImageResource(R.drawable.quickadd_p);
      recentlyAddedButton.setTag(getResources().getString(R.string.DISABLED));
      recentlyAddedButton.setImageResource(R.drawable.recent_n);
      advSearchSelectedButton.setVisibility(View.GONE);
      recentlyAddedSelectedButton.setVisibility(View.GONE);
      quickAddSelectedButton.setVisibility(View.VISIBLE);
      advSearchButton.setTag(getResources().getString(R.string.DISABLED));
      advSearchButton.setImageResource(R.drawable.search_n);
      loadingLayout.setVisibility(View.GONE);
      pagerLayout.setVisibility(View.GONE);
      quickAddListView.setVisibility(View.VISIBLE);
      easyAddPager.setVisibility(View.GONE);
      noDrinksLayout.setVisibility(View.GONE);
      helpDrinkListLayout.setVisibility(View.GONE);
      /** Get QuickAdded Drinks List * */
      QuickAddDrinksBL quickAddDrinksBL = new QuickAddDrinksBL(this);
      List < QuickAddDrinksModel > availableDrinks = quickAddDrinksBL.getQuickAddedDrinkList();
      // Open rows are closed before the rows are cleared, so no swipe state carries into the
      // rebuilt list.
      quickAddListView.closeOpenedItems();
      quickAddRows.clear();
      if (availableDrinks.size() > 0) {
        for (int i = 0; i < availableDrinks.size(); i++) {
          // Each row keeps only the record id and the current shareOnWall flag; getView reloads
          // the record from the database.
          quickAddRows.add(new ItemRow(availableDrinks.get(i).getQuick_add_drinks_id(), shareOnWall));
        }
        selectFavouritesPending = true;
        noDrinksLayout.setVisibility(View.GONE);
        easyAddPager.setVisibility(View.GONE);
        quickAddListView.setVisibility(View.VISIBLE);
        itemAdapter = new ItemAdapter(this, R.layout.custom_row_quick_add, quickAddRows);
        quickAddListView.setAdapter(itemAdapter);
      } else {
        noDrinksLayout.setVisibility(View.VISIBLE);
        noDataText.setText(getResources().getString(R.string.NO_FAVORITES_AVAILABLE));
        loadingLayout.setVisibility(View.GONE);
        quickAddListView.setVisibility(View.GONE);
        easyAddPager.setVisibility(View.GONE);
      }
    }

    /**
     * Shows the recently added view. It marks its tab selected, sets the loading layout visible
     * and installs a new ACEasyAddDrinksAdaptor at page 0. It also runs after a drink is added or
     * a favourite is toggled in the history popup, to refresh what is shown.
     */
    public void AcAddedDrinks() {
      recentlyAddedButton.setTag(getResources().getString(R.string.ENABLED));
      SoftKeyboardStateHelper.hideSoftKeyboard(recentlyAddedButton);
      recentlyAddedButton.setImageResource(R.drawable.recent_p);
      advSearchSelectedButton.setVisibility(View.GONE);
      recentlyAddedSelectedButton.setVisibility(View.VISIBLE);
      quickAddSelectedButton.setVisibility(View.GONE);
      quickAddButton.setTag(getResources().getString(R.string.DISABLED));
      quickAddButton.setImageResource(R.drawable.quickadd_n);
      advSearchButton.setImageResource(R.drawable.search_n);
      advSearchButton.setTag(getResources().getString(R.string.DISABLED));
      loadingLayout.setVisibility(View.VISIBLE);
      pagerLayout.setVisibility(View.GONE);
      easyAddPager.setVisibility(View.VISIBLE);
      quickAddListView.setVisibility(View.GONE);
      helpOverlayLayout.setVisibility(View.GONE);
      helpDrinkListLayout.setVisibility(View.GONE);
      // Set Adaptor
      easyAddAdapter = new ACEasyAddDrinksAdaptor(AddDrinkSingleTouchActivity.this, getSupportFragmentManager(), shareOnWall);
      // A new adapter per call, so every page is built again from current data.
      easyAddPager.setAdapter(easyAddAdapter);
      easyAddPager.setCurrentItem(0);
    }

    /**
     * Builds a still picture of the favourites list for the help overlay from plain views. One row
     * is drawn as if swiped open, with edit and delete images: row 2 when there are three or more
     * favourites, otherwise the last row. Example: 5 favourites draw index 2 swiped, and 2
     * favourites draw index 1 swiped. Afterwards it marks the quick-add tab selected without
     * showing the real list.
     */
    public void helpQuickAddDrinkList() {
      /**
       * Get QuickAdded Drinks List *
       */
      helpDrinkListLayout.setVisibility(View.VISIBLE);
      helpDrinkListLayout.removeAllViews();
      QuickAddDrinksBL quickAddDrinksBL = new QuickAddDrinksBL(this);
      List < QuickAddDrinksModel > availableDrinks = quickAddDrinksBL.getQuickAddedDrinkList();
      if (availableDrinks.size() > 0) {
        for (int i = 0; i < availableDrinks.size(); i++) {
          // Picks the swiped sample row; every other row is drawn closed, with its category image.
          if ((availableDrinks.size() < 3 && i == availableDrinks.size() - 1) || (availableDrinks.size() > 2 && i == 2)) {
            LinearLayout helpDrinkLayout = ViewStyle.quickAddDrinkContainer(this);
            LinearLayout drinkText = ViewStyle.quickAddDrinkTextSwipe(this);
            TextView drinkName = ViewStyle.quickAddDrinkName(this);
            drinkName.setText(availableDrinks.get(i).getName());
            TextView quantityText = ViewStyle.quickAddDrinkName(this);
            quantityText.setText(availableDrinks.get(i).getQuantity_text());
            quantityText.setTextColor(getResources().getColor(R.color.dark_gray));
            drinkText.addView(drinkName);
            drinkText.addView(quantityText);
            LinearLayout categoryImage = ViewStyle.quickAddDrinkImage(this);
            ImageView drinkImage = ViewStyle.quickAddDrinkCategoryImage(this);
            categoryImage.addView(drinkImage);
            LinearLayout fbCheckBox = ViewStyle.quickAddDrinkImage(this);
            ImageView fbImage = ViewStyle.quickAddDrinkCategoryImage(this);
            fbImage.setImageResource(R.drawable.fb_n);
            fbCheckBox.addView(fbImage);
            // INVISIBLE keeps the icon's space in the layout, so rows of non-Facebook users keep
            // the same column positions.
            if (!MeSession.currentUserModel.getU_logged_src().equalsIgnoreCase("facebook")) {
              fbCheckBox.setVisibility(View.INVISIBLE);
            }
            LinearLayout addImage = ViewStyle.quickSwipeImage(this);
            addImage.setBackgroundColor(getResources().getColor(R.color.gray));
            ImageView swipeAdd = ViewStyle.quickAddDrinkCategoryImage(this);
            swipeAdd.setImageResource(R.drawable.swipe_edit_selector);
            addImage.addView(swipeAdd);
            LinearLayout deleteImage = ViewStyle.quickSwipeImage(this);
            deleteImage.setBackgroundColor(getResources().getColor(R.color.gray));
            ImageView swipeDelete = ViewStyle.quickAddDrinkCategoryImage(this);
            swipeDelete.setImageResource(R.drawable.swipe_delete_selector);
            deleteImage.addView(swipeDelete);
            helpDrinkLayout.addView(drinkText);
            helpDrinkLayout.addView(fbCheckBox);
            helpDrinkLayout.addView(categoryImage);
            helpDrinkLayout.addView(addImage);
            helpDrinkLayout.addView(deleteImage);
            helpDrinkListLayout.addView(helpDrinkLayout);
          } else {
            LinearLayout helpDrinkLayout = ViewStyle.quickAddDrinkContainer(this);
            LinearLayout categoryImage = ViewStyle.quickDrinkCategoryImage(this);
            ImageView drinkImage = ViewStyle.quickAddDrinkCategoryImage(this);
            // Looks up the drink to choose its category image. getDrinklCategory returns null for
            // unmapped ids, which leaves the image empty.
            drinkImage.setImageDrawable(getDrinklCategory(new DrinkBL(this).getDrinkById(availableDrinks.get(i).getDrinks_id()).getD_dc_id()));
            categoryImage.addView(drinkImage);
            LinearLayout drinkText = ViewStyle.quickAddDrinkText(this);
            TextView drinkName = ViewStyle.quickAddDrinkName(this);
            drinkName.setText(availableDrinks.get(i).getName());
            TextView quantityText = ViewStyle.quickAddDrinkName(this);
            quantityText.setText(availableDrinks.get(i).getQuantity_text());
            quantityText.setTextColor(getResources().getColor(R.color.dark_gray));
            drinkText.addView(drinkName);
            drinkText.addView(quantityText);
            LinearLayout fbCheckBox = ViewStyle.quickAddDrinkImage(this);
            ImageView fbImage = ViewStyle.quickAddDrinkCategoryImage(this);
            fbImage.setImageResource(R.drawable.fb_n);
            fbCheckBox.addView(fbImage);
            if (!MeSession.currentUserModel.getU_logged_src().equalsIgnoreCase("facebook")) {
              fbCheckBox.setVisibility(View.INVISIBLE);
            }
            LinearLayout addImage = ViewStyle.quickAddDrinkImage(this);
            ImageView remove = ViewStyle.quickAddDrinkCategoryImage(this);
            addImage.addView(remove);
            helpDrinkLayout.addView(categoryImage);
            helpDrinkLayout.addView(drinkText);
            helpDrinkLayout.addView(fbCheckBox);
            helpDrinkLayout.addView(addImage);
            helpDrinkListLayout.addView(helpDrinkLayout);
          }
        }
      }
      quickAddListView.setVisibility(View.GONE);
      easyAddPager.setVisibility(View.GONE);
      quickAddButton.setTag(getResources().getString(R.string.ENABLED));
      quickAddButton.setImageResource(R.drawable.quickadd_p);
      recentlyAddedButton.setTag(getResources().getString(R.string.DISABLED));
      recentlyAddedButton.setImageResource(R.drawable.recent_n);
      advSearchSelectedButton.setVisibility(View.GONE);
      recentlyAddedSelectedButton.setVisibility(View.GONE);
      quickAddSelectedButton.setVisibility(View.VISIBLE);
      advSearchButton.setTag(getResources().getString(R.string.DISABLED));
      advSearchButton.setImageResource(R.drawable.search_n);
      loadingLayout.setVisibility(View.GONE);
      pagerLayout.setVisibility(View.GONE);
      noDrinksLayout.setVisibility(View.GONE);
    }

    /**
     * On each resume, it hides the sliding menu, goes full screen and rechecks the Facebook
     * session, which may rebuild the visible list. It then applies the colours for the build's
     * solution type. The DryJanuary and iGoDry branches also start LocationService when it is not
     * running, and any failure there is only printed.
     */
    @Override
    public void onResume() {
      super.onResume();
      hideMenuOnResume();
      CommonActions.setFullScreen(this);
      checkFacebookLoginStatus();
      // Clinical builds share the DryJanuary colours but do not start LocationService.
      if (SolutionType.isDryJanuary() || SolutionType.isClinical()) {
        ((RelativeLayout) findViewById(R.id.rlDashboard)).setBackgroundColor(Color.parseColor("#ECECE5"));
        ((TypefacedTextView) findViewById(R.id.drink_category)).setTextColor(Color.parseColor("#545454"));
        advSearchSelectedButton.setColorFilter(Color.parseColor("#D5D4CD"));
        quickAddSelectedButton.setColorFilter(Color.parseColor("#D5D4CD"));
        recentlyAddedSelectedButton.setColorFilter(Color.parseColor("#D5D4CD"));
        ((ImageButton) findViewById(R.id.ibclose)).setColorFilter(Color.parseColor("#777676"));
        if (SolutionType.isDryJanuary()) {
          try {
            if (!AppUtils.isServiceRunning(LocationService.class, AddDrinkSingleTouchActivity.this))
              startService(new Intent(AddDrinkSingleTouchActivity.this, LocationService.class));
          } catch (Exception e) {
            e.printStackTrace();
          }
        }
      } else if (SolutionType.isiGoDry()) {
        ((RelativeLayout) findViewById(R.id.rlDashboard)).setBackgroundColor(getResources().getColor(R.color.igd_bg));
        ((TypefacedTextView) findViewById(R.id.drink_category)).setTextColor(getResources().getColor(R.color.igd_titleColor));
        advSearchSelectedButton.setColorFilter(getResources().getColor(R.color.igd_dashBoardMenuButtonColor));
        quickAddSelectedButton.setColorFilter(getResources().getColor(R.color.igd_dashBoardMenuButtonColor));
        recentlyAddedSelectedButton.setColorFilter(getResources().getColor(R.color.igd_dashBoardMenuButtonColor));
        ((ImageButton) findViewById(R.id.ibclose)).setColorFilter(Color.parseColor("#777676"));
        try {
          if (!AppUtils.isServiceRunning(LocationService.class, AddDrinkSingleTouchActivity.this))
            startService(new Intent(AddDrinkSingleTouchActivity.this, LocationService.class));
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
      new GoogleAnalyticsTracking().googleAnalyticsActivityTracking(this, null, "ADD DRINK SCREEN");
    }

    @Override
    public void onPause() {
      super.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
      super.onSaveInstanceState(outState);
    }

    /**
     * Plays the hand hint animation after 500 ms, posted to the view's own message queue.
     */
    public void slideToLeft(final View image) {
      final Animation slidetoLeft = AnimationUtils.loadAnimation(this, R.anim.hand_animation);
      // start the hand animation after a short delay
      image.postDelayed(new Runnable() {
        public void run() {
          image.startAnimation(slidetoLeft);
        }
      }, 500);
    }

    /**
     * Plays the add confirmation animation and hides the view after 900 ms, shortly before the add
     * buttons' 1000 ms reset hides the front layout.
     */
    public void slideToLeftShine(final View add) {
      Animation slidetoLeft = AnimationUtils.loadAnimation(this, R.anim.add_drink_anim);
      add.startAnimation(slidetoLeft);
      add.postDelayed(new Runnable() {
        public void run() {
          add.setVisibility(View.GONE);
        }
      }, 900);
    }

    /**
     * Converts dp to whole pixels by densityDpi / 160 and truncates. Example: 230 dp at 480 dpi
     * gives 690 px, and at 240 dpi gives 345 px.
     */
    public int convertDpToPixel(float dp) {
      Resources resources = getResources();
      DisplayMetrics metrics = resources.getDisplayMetrics();
      int px = (int)(dp * (metrics.densityDpi / 160f));
      return px;
    }

    /**
     * Popup to change a favourite's quantity and cost. The quantity starts at the unit that
     * matches the stored text. The save button stays unclickable until the user picks a quantity
     * that has no favourite yet for this drink, so saving never duplicates a drink and quantity
     * pair. Saving stores the quantity, its text and the cost, then rebuilds the favourites list.
     */
    public void popupQuickAddEdit(final QuickAddDrinksModel quickAddDrinksModel) {
      this.layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
      popupView = layoutInflater.inflate(R.layout.quick_add_edit_popup, (ViewGroup) findViewById(R.id.drink_info_widget));
      // The previous popup, if any, is dismissed before this one replaces it.
      if (this.popupWindow != null) {
        this.popupWindow.dismiss();
      }
      this.popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
      // Width is 320 scaled by displayDensity (e.g. 640 px at density 2.0), and the height matches
      // the parent.
      this.popupWindow.setWindowLayoutMode((int)(320 * CurrentStatus.displayDensity), ViewGroup.LayoutParams.MATCH_PARENT);
      this.popupWindow.showAtLocation((View) findViewById(R.id.linearLayoutDrinkHistoryPopup), Gravity.CENTER, 0, 0);
      TypefacedTextView drinkName = (TypefacedTextView) popupView.findViewById(R.id.txtDrinkName);
      drinkName.setText(quickAddDrinksModel.getName());
      ImageView costMetric = (ImageView) popupView.findViewById(R.id.costMertic);
      // Liquor metrics id 1 shows a dollar sign; any other value shows a euro sign.
      costMetric.setImageResource((CurrentStatus.settingsDetailsModel.getLiqour_metrics_id() == 1) ? R.drawable.dollar : R.drawable.euro);
      TypefacedButton cancelDrink = (TypefacedButton) popupView.findViewById(R.id.btnCancel);
      cancelDrink.setOnClickListener(new View.OnClickListener() {

        @Override
        public void onClick(View v) {
          SoftKeyboardStateHelper.hideSoftKeyboard(v);
          popupWindow.dismiss();
        }
      });
      final TypefacedButton quantityText = (TypefacedButton) popupView.findViewById(R.id.btnQuantity);
      final LinearLayout quantity = (LinearLayout) popupView.findViewById(R.id.llQuantity);
      final DrinkModel drinkModel = new DrinkBL(this).getDrinkById(quickAddDrinksModel.getDrinks_id());
      // The quantity units depend on the user's metric setting and the drink's category. The new
      // list replaces measurementUnits, which the other popup and the add methods also use.
      int measurementGroupId = new DrinksMeasurementUnitBL(this).getMeasurementGroupByID(CurrentStatus.settingsDetailsModel.getLiqour_metrics_id(), drinkModel.getD_dc_id());
      measurementUnits = new DrinksMeasurementUnitBL(this).getMeasurementUnitByID(measurementGroupId);
      final CharSequence[] charSequenceMetric = AlcoZoneHelper.setDefaultMetricList(measurementUnits);
      // Preselects the unit whose text equals the stored quantity text, ignoring case. If none
      // matches, the first unit is used.
      selectedQuantityIndex = 0;
      for (int i = 0; i < measurementUnits.size(); i++) {
        if (measurementUnits.get(i).getDmu_values().equalsIgnoreCase(quickAddDrinksModel.getQuantity_text())) {
          selectedQuantityIndex = i;
          break;
        }
      }
      quantityText.setText(charSequenceMetric[selectedQuantityIndex]);
      final TypefacedEditText costEdit = (TypefacedEditText) popupView.findViewById(R.id.eTxtCost);
      if (quickAddDrinksModel.getCost() != null && !quickAddDrinksModel.getCost().equalsIgnoreCase("null")) {
        costEdit.setText(quickAddDrinksModel.getCost());
      }
      final TypefacedButton saveQuickAddButton = (TypefacedButton) popupView.findViewById(R.id.ibQuickAdd);
      final QuickAddDrinksBL quickAddBl = new QuickAddDrinksBL(this);
      // Save starts disabled; only a quantity choice below can enable it.
      saveQuickAddButton.setClickable(false);
      quantity.setOnClickListener(new OnClickListener() {
        @Override
        public void onClick(View v) {
          final CharSequence[] metricList = AlcoZoneHelper.setDefaultMetricList(measurementUnits);
          AlertDialog.Builder builder = new AlertDialog.Builder(AddDrinkSingleTouchActivity.this);
          builder.setTitle(getResources().getString(R.string.SELECT_QUANTITY));
          builder.setSingleChoiceItems(metricList, selectedQuantityIndex, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
              quantityText.setText(metricList[item]);
              selectedQuantityIndex = item;
              // A favourite that already exists for this drink and quantity keeps save disabled.
              int id = quickAddBl.getQuickAddDrinkRowIDByDrinkAndQuantity(drinkModel.getD_id(), (String) metricList[item]);
              if (id > 0)
                saveQuickAddButton.setClickable(false);
              else
                saveQuickAddButton.setClickable(true);
              dialog.cancel();
            }
          });
          builder.show();
        }
      });
      saveQuickAddButton.setOnClickListener(new OnClickListener() {
        @Override
        public void onClick(View v) {
          // The cost must be under 10000, and empty input counts as 0. Example: "12.5" saves,
          // while "10000" shows COST_ERROR and keeps the popup open.
          if (Float.parseFloat((costEdit.getText().toString().length() > 0) ? costEdit.getText().toString() : "0") < 10000) {
            quickAddDrinksModel.setQuantity((float) measurementUnits.get(selectedQuantityIndex).getDmu_original_value());
            quickAddDrinksModel.setQuantity_text(measurementUnits.get(selectedQuantityIndex).getDmu_values());
            quickAddDrinksModel.setCost(costEdit.getText().toString());
            try {
              new QuickAddDrinksBL(AddDrinkSingleTouchActivity.this).updateQuickAddDrinkDetails(quickAddDrinksModel);
            } catch (Exception e) {
              new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(AddDrinkSingleTouchActivity.this, e);
            }
            popupWindow.dismiss();
            quickAddDrinks();
          } else {
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.COST_ERROR), Toast.LENGTH_SHORT).show();
          }
        }
      });
    }

    /**
     * Popup to log a drink from history again, or to favourite it. It preselects the record's
     * quantity and offers dates from today back 18 days, with times in 5-minute slots starting at
     * the current slot. Saving stores the drink through addNewDrinkEdit, or through
     * addNewDrinkEditFB and addNewDrink when sharing is checked. The star toggles a favourite for
     * the current drink and quantity.
     */
    private void popupAlcoholConsumption(final UserAlcoholConsumptionModel alcoholConsumption) {
      this.layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
      popupView = layoutInflater.inflate(R.layout.add_drink_popup, (ViewGroup) findViewById(R.id.drink_info_widget));
      if (this.popupWindow != null) {
        this.popupWindow.dismiss();
      }
      final DrinkModel drinkModel = new DrinkBL(this).getDrinkById(alcoholConsumption.getUac_d_id());
      this.popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
      this.popupWindow.setWindowLayoutMode((int)(320 * CurrentStatus.displayDensity), ViewGroup.LayoutParams.MATCH_PARENT);
      final QuickAddDrinksBL quickAddBl = new QuickAddDrinksBL(this);
      // runOnUiThread runs the action at once when already on the UI thread, and posts it
      // otherwise.
      AddDrinkSingleTouchActivity.this.runOnUiThread(new Runnable() {
        @Override
        public void run() {
          AddDrinkSingleTouchActivity.this.popupWindow.showAtLocation(
            (View) findViewById(R.id.linearLayoutDrinkHistoryPopup), Gravity.CENTER, 0, 0);
        }
      });
      TypefacedTextView drinkName = (TypefacedTextView) popupView.findViewById(R.id.txtDrinkName);
      drinkName.setText(drinkModel.getD_name());
      TypefacedTextView alcoholContent = (TypefacedTextView) popupView.findViewById(R.id.txtAlcoContent);
      // Shown as the stored number followed by %, e.g. 4.5%.
      alcoholContent.setText(drinkModel.getD_alcohol_content() + "%");
      TextView delete = (TypefacedTextView) popupView.findViewById(R.id.txtDelete);
      ImageView costMetric = (ImageView) popupView.findViewById(R.id.costMertic);
      costMetric.setImageResource((CurrentStatus.settingsDetailsModel.getLiqour_metrics_id() == 1) ? R.drawable.dollar : R.drawable.euro);
      final TypefacedEditText costEdit = (TypefacedEditText) popupView.findViewById(R.id.eTxtCost);
      // The txtDelete view only hides the keyboard and dismisses the popup; no record is removed.
      delete.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          SoftKeyboardStateHelper.hideSoftKeyboard(v);
          popupWindow.dismiss();
        }
      });
      Button quantity = (TypefacedButton) popupView.findViewById(R.id.btnQuantity);
      int measurementGroupId = new DrinksMeasurementUnitBL(this).getMeasurementGroupByID(CurrentStatus.settingsDetailsModel.getLiqour_metrics_id(), drinkModel.getD_dc_id());
      // The old list is cleared, then replaced by a new list from the database.
      measurementUnits.clear();
      measurementUnits = new DrinksMeasurementUnitBL(this).getMeasurementUnitByID(measurementGroupId);
      final CharSequence[] charSequenceMetric = AlcoZoneHelper.setDefaultMetricList(measurementUnits);
      selectedQuantityIndex = 0;
      for (int i = 0; i < measurementUnits.size(); i++) {
        if (measurementUnits.get(i).getDmu_values().equalsIgnoreCase(alcoholConsumption.getQuantity_text())) {
          selectedQuantityIndex = i;
          break;
        }
      }
      quantity.setText(charSequenceMetric[selectedQuantityIndex]);
      quantity.setText(charSequenceMetric[selectedQuantityIndex]);
      dateOptions.clear();
      dateOptions.add(getResources().getString(R.string.TODAY));
      dateOptions.add(getResources().getString(R.string.ADD_DRINK_YESTERDAY));
      // Days 2 to 18 back are added as formatted dates after the Today and Yesterday labels,
      // making 19 options.
      for (int i = 2; i < 19; i++) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_YEAR, -1 * i);
        dateOptions.add(PrileLixProperties.simpleDateDisplayFormat.format(calendar.getTime()));
      }
      final Button date = (TypefacedButton) popupView.findViewById(R.id.btnWhen);
      date.setText(dateOptions.get(0));
      // Time Options - 00:00 to 23:55
      timeOptions.clear();
      // Zero-padded so each entry is HH:mm, e.g. hour 9 and minute 5 give "09:05".
      for (int i = 0; i < hourCount; i++) {
        for (int j = 0; j < 60; j += minuteStep) {
          String time = String.format("%02d", i) + ":" + String.format("%02d", j);
          timeOptions.add(time);
        }
      }
      final CheckBox fbSharing = (CheckBox) popupView.findViewById(R.id.btnfbShare);
      /** Get Current Time For Default Value Displayed * */
      Calendar currentTimeCal = Calendar.getInstance();
      currentTimeCal.setTime(new Date());
      // The default slot is the one at or before now: hour × 12 + minute / 5 (the +1 and −1
      // cancel). Example: 14:37 gives 168 + 7 = 175, which is "14:35".
      selectedTimeIndex = ((currentTimeCal.get(Calendar.HOUR_OF_DAY) * (60 / minuteStep)) + currentTimeCal.get(Calendar.MINUTE) / minuteStep + 1) - 1;
      timeButton = (Button) popupView.findViewById(R.id.btnTime);
      final ImageButton quickAddImage = (ImageButton) popupView.findViewById(R.id.ibQuickAdd);
      // The star starts filled when a favourite exists for this drink at the preselected quantity.
      int quickAddRowId = quickAddBl.getQuickAddDrinkRowIDByDrinkAndQuantity(drinkModel.getD_id(), (String) charSequenceMetric[selectedQuantityIndex]);
      if (quickAddRowId > 0) {
        quickAddImage.setImageResource(R.drawable.popup_fav_selector);
      } else {
        quickAddImage.setImageResource(R.drawable.popup_not_fav_selector);
      }
      ImageButton addDrink = (ImageButton) popupView.findViewById(R.id.ibSave);
      // The button shows the exact current time, which can fall between slots, e.g. 14:37 while
      // the dialog highlights 14:35.
      timeButton.setText(PrileLixProperties.currentTime24Hr.format(new Date()));
      quantity.setOnClickListener(new OnClickListener() {
        @Override
        public void onClick(final View v) {
          AlertDialog.Builder builder = new AlertDialog.Builder(AddDrinkSingleTouchActivity.this);
          builder.setTitle(getResources().getString(R.string.SELECT_QUANTITY));
          builder.setSingleChoiceItems(charSequenceMetric, selectedQuantityIndex, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
              ((Button) v).setText(charSequenceMetric[item]);
              selectedQuantityIndex = item;
              QuickAddDrinksBL quickAddBl = new QuickAddDrinksBL(AddDrinkSingleTouchActivity.this);
              // Checks the favourite state again for the newly chosen quantity.
              int id = quickAddBl.getQuickAddDrinkRowIDByDrinkAndQuantity(drinkModel.getD_id(), (String) charSequenceMetric[item]);
              if (id > 0)
                quickAddImage.setImageResource(R.drawable.popup_fav_selector);
              else
                quickAddImage.setImageResource(R.drawable.popup_not_fav_selector);
              dialog.cancel();
            }
          });
          builder.show();
        }
      });
      timeButton.setOnClickListener(timeClickListener);
      date.setOnClickListener(dateClickListener);
      addDrink.setOnClickListener(new OnClickListener() {
        @Override
        public void onClick(View v) {
          boolean share = false;
          // With sharing checked, addNewDrink stores the drink on the popup's date, at the
          // current time of day. Without it, addNewDrinkEdit uses the popup's date and time and
          // rejects a time past now.
          if (fbSharing.isChecked()) {
            share = true;
          }
          // Add New Item
          if (share) {
            UserAlcoholConsumptionModel userAlcoholConsumptionModel = addNewDrinkEditFB(drinkModel);
            addNewDrink(userAlcoholConsumptionModel, userAlcoholConsumptionModel.getUac_consumed_time());
            publishStory(userAlcoholConsumptionModel.getQuantity_text(), drinkModel.getD_name(), userAlcoholConsumptionModel.getUac_consumed_time(), drinkModel.getD_alcohol_content(),
              AddDrinkSingleTouchActivity.this);
          } else {
            // Only a stored drink switches to the recently added view. A refused time keeps the
            // current view, but the popup is still dismissed.
            boolean value = addNewDrinkEdit(drinkModel, timeButton.getText().toString());
            if (value) {
              AcAddedDrinks();
            }
          }
          popupWindow.dismiss();
        }
      });
      quickAddImage.setOnClickListener(new OnClickListener() {
        @Override
        public void onClick(View v) {
          // Toggle: an existing favourite for this drink and quantity is archived, after its uuid
          // is cleared from consumption rows. Otherwise a new favourite is created with the
          // popup's quantity and cost.
          String quickAdd = quickAddBl.getQuickAddByDrinkAndQuantity(drinkModel.getD_id(), (String) charSequenceMetric[selectedQuantityIndex]);
          if (quickAdd != null) {
            new UserAlcoholConsumptionBL(AddDrinkSingleTouchActivity.this).updateQuickAddUUID(quickAdd);
            new QuickAddDrinksBL(AddDrinkSingleTouchActivity.this).archiveQuickAddDrink(quickAdd);
          } else {
            quickAddImage.setClickable(true);
            QuickAddDrinksModel quickAddDrinksModel = new QuickAddDrinksModel();
            DrinkBL drinkBL = new DrinkBL(AddDrinkSingleTouchActivity.this);
            DrinkModel existingDrink = drinkBL.getDrinkById(drinkModel.getD_id());
            // Makes sure the drink exists locally first, inserting the given copy when it is
            // missing, so the favourite refers to a local drink id.
            quickAddDrinksModel.setDrinks_id((int) (existingDrink == null ? drinkBL.addNewDrinkFromServer(drinkModel).longValue() : existingDrink.getD_id()));
            quickAddDrinksModel.setUser_id(MeSession.checkNGetCurrentUserID(AddDrinkSingleTouchActivity.this));
            quickAddDrinksModel.setUuid(CurrentStatus.generateUuid(AddDrinkSingleTouchActivity.this));
            // Quantities are stored in the unit whose abbreviation is ML.
            quickAddDrinksModel.setQuantity_unit_id(new UnitsBL(AddDrinkSingleTouchActivity.this).getUnitByAbbr("ML"));
            quickAddDrinksModel.setQuantity(((float) measurementUnits.get(selectedQuantityIndex).getDmu_original_value()));
            quickAddDrinksModel.setQuantity_text(measurementUnits.get(selectedQuantityIndex).getDmu_values());
            quickAddDrinksModel.setName(drinkModel.getD_name());
            quickAddDrinksModel.setCost(costEdit.getText().toString());
            quickAddDrinksModel.setArchived(0);
            saveToQuickAddDrinks(quickAddDrinksModel, AddDrinkSingleTouchActivity.this);
          }
          popupWindow.dismiss();
          AcAddedDrinks();
        }
      });
      networkAvailable = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("isNetwork", false);
      LinearLayout fbLayout = (LinearLayout) popupView.findViewById(R.id.llFBSharing);
      List < SocialLoginDetailsModel > detailsModels = null;
      try {
        detailsModels = new Settingsbl(getApplicationContext()).getSocialLoginDetails();
      } catch (ParseException e) {
        new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(AddDrinkSingleTouchActivity.this, e);
      }
      // The sharing row appears for facebook logins, or when any social login details are stored;
      // its checkbox mirrors shareOnWall.
      if (MeSession.currentUserModel.getU_logged_src().equalsIgnoreCase("facebook") || (detailsModels != null && detailsModels.size() > 0)) {
        fbLayout.setVisibility(View.VISIBLE);
        if (shareOnWall) {
          fbSharing.setChecked(true);
        } else {
          fbSharing.setChecked(false);
        }
      } else {
        fbLayout.setVisibility(View.GONE);
      }
    }

    /**
     * Drives the predictive search as the user types. Each change resets paging, clears the
     * accumulated results and cancels the pending request. If the text differs from the text
     * stored for the current category, non-empty text is searched 1000 ms later and empty text
     * reloads the category list. Example: typing "g", "i", "n" within one second sends a single
     * request for "gin".
     */
    private TextWatcher filterTextWatcher = new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count,
        int after) {}
      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {}
      @Override
      public void afterTextChanged(final Editable etxt) {
        searchOffset = 0;
        resultCount = 0;
        searchResults.clear();
        // Cancel the pending search
        if (searchTask != null)
          searchTask.cancel(true);
        // A category without a searchTextmap entry ignores edits entirely. Entries are created in
        // onCreate for category 1 and in onPageSelected for the others.
        if (PrileLixProperties.searchTextmap.get(selectedCategoryId) != null) {
          if (!PrileLixProperties.searchTextmap.get(selectedCategoryId).equals(etxt.toString())) {
            if (etxt.toString().length() > 0) {
              loadingSearchLayout.setVisibility(View.VISIBLE);
              searchTask = scheduler.schedule(new Runnable() {
                public void run() {
                  runOnUiThread(new Runnable() {
                    public void run() {
                      new MyAsyncTaskNameAndCategory().execute(etxt.toString());
                    }
                  });
                }
              }, 1000, TimeUnit.MILLISECONDS);
            } else {
              loadingSearchLayout.setVisibility(View.GONE);
              new MyAsyncTaskCategory().execute();
            }
          } else { // View is updated on text changed and on editor action, so avoid the same search call
            loadingSearchLayout.setVisibility(View.GONE);
          }
          // Recording the text here means an editor search action that follows with the same text
          // is skipped.
          PrileLixProperties.searchTextmap.put(selectedCategoryId, etxt.toString().trim());
        }
      }
    };

    /**
     * Date dialog for the history popup. Picking Today rebuilds today at the time already on the
     * time button, and if that is later than now the time button is reset to now. Example: at
     * 10:00 with 22:00 set, choosing Today changes the time to 10:00.
     */
    View.OnClickListener dateClickListener = new View.OnClickListener() {
      @Override
      public void onClick(final View v) {
        final CharSequence[] charSequenceDate = AlcoZoneHelper.setDrinkDate(dateOptions);
        AlertDialog.Builder builder = new AlertDialog.Builder(AddDrinkSingleTouchActivity.this);
        builder.setTitle(getResources().getString(R.string.SELECT_WHEN));
        builder.setSingleChoiceItems(charSequenceDate, selectedDateIndex, new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int item) {
            // Only Today can create a future time from a kept time choice, so only that option is
            // checked.
            if (item == 0) {
              Calendar selectedCal = Calendar.getInstance();
              selectedCal.setTime(new Date());
              selectedCal.set(Calendar.HOUR_OF_DAY, 0);
              selectedCal.set(Calendar.MINUTE, 0);
              selectedCal.set(Calendar.SECOND, 0);
              selectedCal.set(Calendar.MILLISECOND, 0);
              String currentTime = timeButton.getText().toString();
              String[] startTime = currentTime.split(":");
              String hour = startTime[0];
              String minute = startTime[1];
              int hr_value = Integer.parseInt(hour);
              int min_value = Integer.parseInt(minute);
              selectedCal.add(Calendar.HOUR_OF_DAY, hr_value);
              selectedCal.add(Calendar.MINUTE, min_value);
              int result = new DateFunctions().intervelBetwen2DateInMin(selectedCal.getTime(), new Date());
              if (result < 0) {
                timeButton.setText(PrileLixProperties.currentTime24Hr.format(new Date()));
              }
            }
            ((Button) v).setText(charSequenceDate[item]);
            selectedDateIndex = item;
            dialog.cancel();
          }
        });
        builder.show();
      }
    };

    /**
     * Time dialog for the history popup. The chosen slot is combined with the selected date, with
     * the Today and Yesterday labels turned into real dates. A time later than now is refused with
     * a toast, and the dialog stays open. Example: today at 14:37, 14:40 is refused and 14:35 is
     * accepted.
     */
    View.OnClickListener timeClickListener = new View.OnClickListener() {
      @Override
      public void onClick(final View v) {
        final CharSequence[] charSequenceTime = AlcoZoneHelper.setDrinkDate(timeOptions);
        AlertDialog.Builder builder = new AlertDialog.Builder(AddDrinkSingleTouchActivity.this);
        builder.setTitle(getResources().getString(R.string.SELECT_TIME));
        builder.setSingleChoiceItems(charSequenceTime, selectedTimeIndex, new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int item) {
            /** Capture Selected DATE * */
            Calendar selectedCal = Calendar.getInstance();
            // The labels are turned into the same display format as the other options, so one
            // parse handles every choice.
            String newDateString = dateOptions.get(selectedDateIndex);
            if (newDateString.equalsIgnoreCase(getResources().getString(R.string.TODAY))) {
              newDateString = PrileLixProperties.simpleDateDisplayFormat.format(selectedCal.getTime());
            } else if (newDateString.equalsIgnoreCase(getResources().getString(R.string.ADD_DRINK_YESTERDAY))) {
              selectedCal.add(Calendar.DAY_OF_YEAR, -1);
              newDateString = PrileLixProperties.simpleDateDisplayFormat.format(selectedCal.getTime());
            }
            /** Convert New Pick Date String to Date * */
            Date now1 = null;
            try {
              now1 = PrileLixProperties.simpleDateDisplayFormat.parse(newDateString);
            } catch (ParseException e) {
              new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(AddDrinkSingleTouchActivity.this, e);
            }
            // The parsed day replaces the calendar, and its time fields are zeroed next so the
            // hour and minute can be added from midnight.
            selectedCal.setTime(now1);
            /** Reset Time for Past Dates - startOfDay Functions * */
            selectedCal.set(Calendar.HOUR_OF_DAY, 0);
            selectedCal.set(Calendar.MINUTE, 0);
            selectedCal.set(Calendar.SECOND, 0);
            selectedCal.set(Calendar.MILLISECOND, 0);
            String[] startTime = ((String) charSequenceTime[item]).split(":");
            String hour = startTime[0];
            String minute = startTime[1];
            int hr_value = Integer.parseInt(hour);
            int min_value = Integer.parseInt(minute);
            selectedCal.add(Calendar.HOUR_OF_DAY, hr_value);
            selectedCal.add(Calendar.MINUTE, min_value);
            int result = new DateFunctions().intervelBetwen2DateInMin(selectedCal.getTime(), new Date());
            // Only an accepted choice closes the dialog and updates selectedTimeIndex.
            if (result < 0) {
              String errorString = getResources().getString(R.string.CONSUMED_TIME_ERROR);
              Toast toast = Toast.makeText(AddDrinkSingleTouchActivity.this, errorString, Toast.LENGTH_SHORT);
              toast.show();
            } else {
              ((Button) v).setText(charSequenceTime[item]);
              dialog.cancel();
              selectedTimeIndex = item;
            }
          }
        });
        builder.show();
      }
    };

    /**
     * Offline category listing: the drinks of the selected category, or a default list when no
     * category is selected (id 0 or less), merged the same way as a server batch.
     */
    public void requestDrinkListFromLocalDB(String query) {
      DrinkBL drinkBl = new DrinkBL(this);
      List < DrinkModel > drinks;
      if (selectedCategoryId > 0) {
        drinks = drinkBl.getDrinkListByCategory(selectedCategoryId, AddDrinkSingleTouchActivity.this);
      } else {
        drinks = drinkBl.getDefaultDrinkList(this);
      }
      drinksListByName(drinks, null);
    }

  /**
   * Name search against the server for the current category and offset; it runs on an AsyncTask
   * thread. The parameters come from a HashMap, so their order in the body is unspecified. The
   * results flow through catchedDataByName with the search text as caller. On failure the
   * connection is closed and, when the cached network flag is false and the activity is not
   * finishing, a no-internet toast is shown on the UI thread.
   */
  public void requestDrinkListServiceByNameAndCategory(String search) {
      HttpURLConnection con = null;
      try {
        URL serverURI = new URL("https://portal.drinks.example/drink/searchByDrinkName");
        Uri.Builder builder = new Uri.Builder();
        con = (HttpURLConnection) serverURI.openConnection();
        con.setRequestMethod("POST");
        con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        con.setRequestProperty("Accept", "application/json");
        Map < String, String > params = new HashMap < String, String > ();
        // A category id of 0 or less searches all categories.
        if (selectedCategoryId > 0) {
          params.put("categoryId", "" + selectedCategoryId);
        }
        params.put("offset", "" + searchOffset);
        params.put("drinkName", search);
        params.put("appVersion", getResources().getString(R.string.app_version));
        for (String key: params.keySet()) {
          builder.appendQueryParameter(key, params.get(key));
        }
        String query = builder.build().getEncodedQuery();
        con.setRequestProperty("Content-Length", "" + Integer.toString(query.getBytes().length));
        con.setRequestProperty("Content-Language", "en-US");
        con.addRequestProperty("Cache-Control", "max-stale=" + PrileLixProperties.max_catch_time);
        con.setUseCaches(true);
        // Send post request
        con.setDoInput(true);
        con.setDoOutput(true);
        DataOutputStream wr = new DataOutputStream(con.getOutputStream());
        wr.writeBytes(query);
        wr.flush();
        wr.close();
        InputStream is = con.getInputStream();
        BufferedReader in = new BufferedReader(new InputStreamReader(is));
        String inputLine;
        StringBuffer response = new StringBuffer();
        while ((inputLine = in.readLine()) != null) {
          response.append(inputLine);
          response.append('\r');
        }
        in.close();
        catchedDataByName(response.toString(), search);
      } catch (Exception e) {
        new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(AddDrinkSingleTouchActivity.this, e);
        // Setting con to null keeps the finally block from disconnecting a second time.
        if (con != null) {
          con.disconnect();
          con = null;
        }
        if (!networkAvailable && !this.isFinishing()) {
          // Update UI thread
          runOnUiThread(new Runnable() {
            @Override
            public void run() {
              Toast.makeText(AddDrinkSingleTouchActivity.this.getApplicationContext(), getResources().getString(R.string.NO_INTERNET_INFO), Toast.LENGTH_SHORT).show();
            }
          });
        }
      } finally {
        if (con != null) {
          con.disconnect();
        }
      }
    }
    /**
     * Stores a favourite. Exceptions from the store are reported, not rethrown, so callers cannot
     * tell whether the save worked.
     */
    public void saveToQuickAddDrinks(QuickAddDrinksModel quickAddDrinksModel, Context context) {
      QuickAddDrinksBL quickAddDrinksBL = new QuickAddDrinksBL(context);
      try {
        quickAddDrinksBL.addQuickAddDrinkDetails(quickAddDrinksModel);
      } catch (Exception e) {
        new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(AddDrinkSingleTouchActivity.this, e);
      }
    }
    /**
     * shutdownNow cancels a pending debounced search so it cannot start an AsyncTask after the
     * activity is gone, and the tracker stops listening for token changes.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        scheduler.shutdownNow();
        accessTokenTracker.stopTracking();
    }
    /**
     * Routes activity results by code. Request 2356 goes to the fragment tagged
     * SUBSCRIBE_FRAGMENT, and any other RESULT_OK goes to the Facebook callback manager. Result
     * 101 with data stores the picked place as JSON with locName and latLong in
     * ACEasyAddDrinksFragment's static fields and shows its name. Result 102 asks that fragment to
     * show the chosen friends.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
      if (requestCode == 2356) {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("SUBSCRIBE_FRAGMENT");
        fragment.onActivityResult(requestCode, resultCode, data);
      } else if (resultCode == Activity.RESULT_OK) {
        callbackManager.onActivityResult(requestCode, resultCode, data);
      } else if (resultCode == 101 && null != data) {
        String strToSend = "";
        JSONObject d2 = new JSONObject();
        try {
          d2.put("locName", data.getStringExtra("locName"));
          d2.put("latLong", data.getStringExtra("latLong"));
        } catch (JSONException e) {
          e.printStackTrace();
        }
        strToSend = d2.toString();
        ACEasyAddDrinksFragment.locationJson = strToSend;
        ACEasyAddDrinksFragment.whereTextView.setText(data.getStringExtra("locName"));
        ACEasyAddDrinksFragment.whereTextView.setTag(data.getStringExtra("latLong"));
      } else if (resultCode == 102) {
        // Call For display selected Friends with Tags
        ACEasyAddDrinksFragment.displayFriendsList(AddDrinkSingleTouchActivity.this);
      }
    }

    /**
     * Runs one name search off the UI thread: it shows the inline spinner first, runs
     * requestDrinkListServiceByNameAndCategory, then hides the spinner.
     */
    class MyAsyncTaskNameAndCategory extends AsyncTask < String, Integer, Integer > {
        @Override
        protected void onCancelled(Integer integer) {
          super.onCancelled(integer);
        }
        @Override
        protected Integer doInBackground(String... values) {
          // isCancelled reflects only this AsyncTask's own state. Cancelling searchTask stops the
          // scheduled runnable, not a task that has already started.
          if (!isCancelled())
            postData(values[0]);
          return null;
        }

        public void postData(String searchDrink) {
          try {
            requestDrinkListServiceByNameAndCategory(searchDrink);
          } catch (Exception e) {
            new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(AddDrinkSingleTouchActivity.this, e);
          }
        }
        @Override
        protected void onPostExecute(Integer integer) {
          loadingSearchLayout.setVisibility(View.GONE);
          super.onPostExecute(integer);
        }
        @Override
        protected void onPreExecute() {
          super.onPreExecute();
          loadingSearchLayout.setVisibility(View.VISIBLE);
        }
      }

    //To Load Categories which is not updated
    private class MyAsyncTaskCategory extends AsyncTask < String, Integer, Double > {
        @Override
        protected void onPreExecute() {
          super.onPreExecute();
        }
        /**
         * Reloads the unfiltered drinks of selectedCategoryId from offset 0: from the server when
         * isNetwork is true, otherwise from the local database. The results reach the pager
         * through drinksListByName, and nothing happens on completion.
         */
        @Override
        protected Double doInBackground(String...params) {
          searchOffset = 0;
          resultCount = 0;
          if (PreferenceManager.getDefaultSharedPreferences(AddDrinkSingleTouchActivity.this).getBoolean("isNetwork", false)) {
            try {
              Uri.Builder builder = new Uri.Builder();
              Map < String, String > paramsValue = new HashMap < String, String > ();
              paramsValue.put("categoryId", "" + selectedCategoryId);
              paramsValue.put("offset", "" + searchOffset);
              paramsValue.put("appVersion", AddDrinkSingleTouchActivity.this.getResources().getString(R.string.app_version));
              for (String key: paramsValue.keySet()) {
                builder.appendQueryParameter(key, paramsValue.get(key));
              }
              String query = builder.build().getEncodedQuery();
              excutePostDrinks(query);
            } catch (Exception e) {
              new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(AddDrinkSingleTouchActivity.this, e);
            }
          } else {
            requestDrinkListFromLocalDB(null);
          }
          return null;
        }

        @Override
        protected void onProgressUpdate(Integer...values) {}
        @Override
        protected void onPostExecute(Double value) {}
      }

    /**
     * Loads the categories at startup in the background. It only assigns categories, so the pager
     * appears the next time drinkSearch runs.
     */
    private class GetDataTask extends AsyncTask < Void, Void, String[] > {
        @Override
        protected String[] doInBackground(Void...params) {
          categories = postData();
          return null;
        }
        @Override
        protected void onPostExecute(String[] result) {
          super.onPostExecute(result);
        }
        @Override
        protected void onPreExecute() {}
      }
    /**
     * Loads the categories, then re-enters drinkSearch on the UI thread unless the activity is
     * finishing. drinkSearch starts another load if the result is still empty.
     */
    private class GetDataTaskOnClick extends AsyncTask < Void, Void, String[] > {
        @Override
        protected String[] doInBackground(Void...params) {
          categories = postData();
          return null;
        }

        @Override
        protected void onPostExecute(String[] result) {
          super.onPostExecute(result);
          if (!isFinishing())
            drinkSearch();
        }

        @Override
        protected void onPreExecute() {}
      }
 /**
  * check whether user is login thru FB or not
  */
 private void checkFacebookLoginStatus() {
   // A live token, the share-on-wall setting at 1 and the network flag together turn shareOnWall
   // on. The selected favourites or recent view is then rebuilt so its rows pick up the flag.
   // Without a live token, a facebook-sourced user goes to onClickFacebookLogin.
   AccessToken accessToken = AccessToken.getCurrentAccessToken();
   if (accessToken != null && !accessToken.isExpired()) {
     // Refreshes the cached settings before share_on_wall is read.
     CurrentStatus.checkNGetSettingsDetails(AddDrinkSingleTouchActivity.this);
     if (CurrentStatus.settingsDetailsModel.getShare_on_wall() == 1 && networkAvailable) {
       shareOnWall = true;
       // quickAddButton is selected
       if (quickAddButton.getTag().toString().equalsIgnoreCase(getResources().getString(R.string.ENABLED))) {
         quickAddDrinks();
       }
       // recentlyAddedButton is selected
       else if (recentlyAddedButton.getTag().toString().equalsIgnoreCase(getResources().getString(R.string.ENABLED))) {
         AcAddedDrinks();
       }
     }
   } else {
     // if login src is FB
     if (MeSession.currentUserModel.getU_logged_src().equalsIgnoreCase("facebook")) {
       onClickFacebookLogin();
     }
   }
 }

 private void onClickFacebookLogin() {}

  /**
   * Starts a Facebook login for read permissions, then requests the profile data.
   * logInWithReadPermissions returns before the login finishes, so the token logged next is the
   * one current when the call returns.
   */
  private void fbLoginClickAction() {
      LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("user_status", "email", "public_profile", "user_birthday", "user_gender", "user_location"));

      AccessToken currentAccessToken = AccessToken.getCurrentAccessToken();
      Log.i(logTag, "FB-onSuccess: " + currentAccessToken.toString());
      setFacebookData();
    }

  /**
   * Requests the listed profile fields for accessToken asynchronously. The callback clears
   * facebookDataPending, and its catch shows a login failure alert with the exception message.
   */
  private void setFacebookData() {
      GraphRequest request = GraphRequest.newMeRequest(
        accessToken,
        new GraphRequest.GraphJSONObjectCallback() {
          @Override
          public void onCompleted(JSONObject object, GraphResponse response) {
            try {
              facebookDataPending = false;
            } catch (Exception e) {
              e.printStackTrace();
              new AlertDialog.Builder(AddDrinkSingleTouchActivity.this)
                .setTitle("Faild to login")
                .setMessage(e.getMessage())
                .setPositiveButton(R.string.OK, null).show();
            }
          }
        });
      Bundle parameters = new Bundle();
      parameters.putString("fields", "id,email,first_name,last_name,gender,birthday,middle_name,name,location");
      request.setParameters(parameters);
      request.executeAsync();
    }

/**
 * show the add drink screen stored in the preferences
 */
 public void screenVisibility() {
    SharedPreferences myPrefs = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext());
    // The default is 1 when nothing is saved. A value that matches none of the three screens
    // leaves every view as the layout declares it.
    int screenPrefs = myPrefs.getInt("AddDrinkScreenVisibility", 1);
    if (screenPrefs == PrileLixProperties.ACAddDrinkScreen.ACEasyAddDrink.value) {
      AcAddedDrinks();
    } else if (screenPrefs == PrileLixProperties.ACAddDrinkScreen.ACQuickAdd.value) {
      quickAddDrinks();
    } else if (screenPrefs == PrileLixProperties.ACAddDrinkScreen.ACSearchAdd.value) {
      drinkSearch();
    }
  }
 /**
  * on Back Pressed
  */
 @Override
  public void onBackPressed() {
    // Hides the soft keyboard, with loadingLayout serving only as a view handle, before the
    // default back handling runs.
    SoftKeyboardStateHelper.hideSoftKeyboard(loadingLayout);
    super.onBackPressed();
  }
  /**
   * Compares the start of the picked day with the start of today. A negative day count is refused
   * with a toast, and the picker reopens at today. Otherwise the easy-add fragment's static date
   * button shows Today for 0, Yesterday for 1, and the formatted date beyond that.
   */
  @Override
  public void onDatePicked(Calendar date) {
    DateFunctions dateFunctions = new DateFunctions();
    Date d1 = dateFunctions.getBeginningOfDate(date.getTime());
    Date d2 = dateFunctions.getBeginningOfDate(new Date());
    int result = dateFunctions.intervelBetwen2DateInDays(d1, d2);
    if (result < 0) {
      String errorString = getResources().getString(R.string.CONSUMED_TIME_ERROR);
      Toast toast = Toast.makeText(AddDrinkSingleTouchActivity.this, errorString, Toast.LENGTH_SHORT);
      toast.show();
      DatePickerFragment newFrg = new DatePickerFragment(new Date());
      newFrg.show(getSupportFragmentManager(), "datePicker");
    } else {
      /** Check For Today or Yesterday Condition * */
      if (result == 0) {
        ACEasyAddDrinksFragment.dateButton.setText(getResources().getString(R.string.TODAY));
      } else if (result == 1) {
        ACEasyAddDrinksFragment.dateButton.setText(getResources().getString(R.string.ADD_DRINK_YESTERDAY));
      } else {
        ACEasyAddDrinksFragment.dateButton.setText(PrileLixProperties.FeedsDateFormat.format(date.getTime()));
      }
    }
  }

  /**
   * Stores a drink at consumedTime when one is given. Otherwise it is stored at the current time,
   * or at the time of the "DrinkDayDate" extra when the screen was opened for a given day. A fresh
   * uuid is set on each call, so adding the same model twice stores two records.
   */
  public void addNewDrink(final UserAlcoholConsumptionModel userAlcoholConsumptionModel, Date consumedTime) {
      FireBaseLogEvents.loggingEvent("Add_Drink", null);
      // A given consumedTime is used as is. Only a null consumedTime lets the DrinkDayDate extra
      // override the current time, and then only the new Date object is changed, never the
      // caller's.
      Date date = consumedTime != null ? consumedTime : new Date();
      Calendar selectedTime = Calendar.getInstance(Locale.getDefault());
      Calendar calendarAddDrink = (Calendar) getIntent().getSerializableExtra("DrinkDayDate");
      if (calendarAddDrink != null && consumedTime == null) {
        date.setTime(calendarAddDrink.getTimeInMillis());
      }
      SharedPreferences mainPrefs = PreferenceManager.getDefaultSharedPreferences(AddDrinkSingleTouchActivity.this);
      SharedPreferences.Editor editor = mainPrefs.edit();
      // Marks that an audit assessment check is due; addNewDrinkEdit and addNewDrinkEditFB set the
      // same flag.
      editor.putBoolean("AUDIT_ASSESSMENT_KEY", true);
      editor.commit();
      UserAlcoholConsumedLocationFunction AACLF = new UserAlcoholConsumedLocationFunction();
      String strDate = null;
      String uacId = null;
      try {
        strDate = PrileLixProperties.dateFormat.format(date);
        // The consumed-location uuid is looked up from the formatted date. A ParseException leaves
        // it null, and the drink is still stored.
        uacId = AACLF.userAlcoholConsumedLocationId(strDate, AddDrinkSingleTouchActivity.this, null);
      } catch (ParseException e) {
        new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(AddDrinkSingleTouchActivity.this, e);
      }
      userAlcoholConsumptionModel.setUac_consumed_location_uuid(uacId);
      userAlcoholConsumptionModel.setUuid(CurrentStatus.generateUuid(AddDrinkSingleTouchActivity.this));
      // bac field
      userAlcoholConsumptionModel.setAlcometer_bac_id(PrileLixProperties.ALCOMETER_BAC_ROW_ID);
      userAlcoholConsumptionModel.setUac_consumed_time(date);
      try {
        // The follow-up work runs only when the insert reports a positive result.
        boolean insertFlag = new UserAlcoholConsumptionBL(AddDrinkSingleTouchActivity.this)
          .addConsumedDrink(userAlcoholConsumptionModel) > 0;
        // Call for Nudge Functions
        if (insertFlag) {
          // Check Audit Assessment Status
          ToolsHistorybl toolsHistorybl = new ToolsHistorybl(AddDrinkSingleTouchActivity.this);
          ToolsHistoryModel auditHistory = null;
          try {
            auditHistory = toolsHistorybl.getLastNudgeAuditScoreForPersona();
          } catch (ParseException e) {
            new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(AddDrinkSingleTouchActivity.this, e);
          }
          //Check Audit assessment later drink added date
          if (auditHistory != null && ((auditHistory.getH_date_time().getTime() - userAlcoholConsumptionModel.getUac_consumed_time().getTime()) > 0)) {
            // The persona is recomputed only when the last audit is later than the drink. Example:
            // an audit at 18:00 and a drink logged for 17:00 give a positive difference, so the
            // persona is recomputed; a drink at 19:00 skips this.
            try {
              AssessmentHelper assessmentHelper = new AssessmentHelper();
              assessmentHelper.currentAlcoPersona(AddDrinkSingleTouchActivity.this, auditHistory);
            } catch (ParseException e) {
              new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(AddDrinkSingleTouchActivity.this, e);
            }
          }
          // Calculation for Informative Nudge
          PrileLixProperties.informativeWeeklyNudgePrompted = false;
          // Calculation for Predictive Goal Based Nudge
          {
            boolean isAchieved = false;
            // ROLLING_CALENDAR chooses which goal check runs, and a reached goal re-arms the
            // predictive goal nudge.
            if (PrileLixProperties.ROLLING_CALENDAR)
              isAchieved = new NudgeFunctions().checkPredictiveNudgeForGoalRollingDate(AddDrinkSingleTouchActivity.this);
            else
              isAchieved = new NudgeFunctions().checkPredictiveNudgeForGoal(AddDrinkSingleTouchActivity.this);
            if (isAchieved) {
              // Reset The Boolean Value
              PrileLixProperties.predictiveGoalNudgePrompted = false;
            }
            // Reset the Ice alert flag
            PrileLixProperties.ICE_ALERT_SENT = false;
            //Add bac records
            if (userAlcoholConsumptionModel.getAlcometer_bac_id() == 0) {
              // The last argument is 0 when the model's alcometer BAC id is 0 and 1 otherwise; the
              // id was set to ALCOMETER_BAC_ROW_ID above.
              BACHelper.addBACrecords((float) BACHelper.BACCalulationForCurrentTime(AddDrinkSingleTouchActivity.this),
                2, AddDrinkSingleTouchActivity.this, userAlcoholConsumptionModel.getUuid(), 0);
            } else {
              BACHelper.addBACrecords((float) BACHelper.BACCalulationForCurrentTime(AddDrinkSingleTouchActivity.this),
                2, AddDrinkSingleTouchActivity.this, userAlcoholConsumptionModel.getUuid(), 1);
            }
            //SYNC DRINKS
            Intent intent = new Intent(AddDrinkSingleTouchActivity.this, PlatformSyncService.class);
            // PlatformSyncService starts after every successful insert.
            startService(intent);
            new NudgeFunctions().EmotionalNudge(AddDrinkSingleTouchActivity.this, date);
          }
        }
      } catch (ParseException e) {
        new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(AddDrinkSingleTouchActivity.this, e);
      }
    }

  /**
   * Stores the history popup's drink at the chosen date and time and returns whether it was
   * stored. The date comes from dateOptions[selectedDateIndex], and the time from selected_time as
   * "HH:mm". A time later than now shows CONSUMED_TIME_ERROR and returns false before anything is
   * written. The quantity and unit come from measurementUnits[selectedQuantityIndex], so the popup
   * must have filled that list first.
   */
  public boolean addNewDrinkEdit(DrinkModel drink, String selected_time) {
      boolean flag = true;
      SharedPreferences mainPrefs = PreferenceManager.getDefaultSharedPreferences(AddDrinkSingleTouchActivity.this);
      SharedPreferences.Editor editor = mainPrefs.edit();
      editor.putBoolean("AUDIT_ASSESSMENT_KEY", true);
      editor.commit();
      Calendar selectedTime = Calendar.getInstance();
      String newDateString = dateOptions.get(selectedDateIndex);
      // Labels become dates. Example: Yesterday with "21:30" gives midnight of yesterday plus 21 h
      // 30 min.
      if (newDateString.equalsIgnoreCase(getResources().getString(R.string.TODAY))) {
        newDateString = PrileLixProperties.simpleDateDisplayFormat.format(selectedTime.getTime());
      } else if (newDateString.equalsIgnoreCase(getResources().getString(R.string.ADD_DRINK_YESTERDAY))) {
        selectedTime.add(Calendar.DAY_OF_YEAR, -1);
        newDateString = PrileLixProperties.simpleDateDisplayFormat.format(selectedTime.getTime());
      }
      /** Convert New Pick Date String to Date * */
      Date now1 = null;
      try {
        now1 = PrileLixProperties.simpleDateDisplayFormat.parse(newDateString);
      } catch (ParseException e) {
        new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(AddDrinkSingleTouchActivity.this, e);
      }
      selectedTime.setTime(now1);
      /** Reset Time for Past Dates - startOfDay Functions * */
      selectedTime.set(Calendar.HOUR_OF_DAY, 0);
      selectedTime.set(Calendar.MINUTE, 0);
      selectedTime.set(Calendar.SECOND, 0);
      selectedTime.set(Calendar.MILLISECOND, 0);
      String[] startTime = selected_time.split(":");
      String hour = startTime[0];
      String minute = startTime[1];
      int hr_value = Integer.parseInt(hour);
      int min_value = Integer.parseInt(minute);
      selectedTime.add(Calendar.HOUR_OF_DAY, hr_value);
      selectedTime.add(Calendar.MINUTE, min_value);
      DateFunctions dateFunctions = new DateFunctions();
      int result = dateFunctions.intervelBetwen2DateInMin(selectedTime.getTime(), new Date());
      if (result < 0) {
        String errorString = getResources().getString(R.string.CONSUMED_TIME_ERROR);
        Toast toast = Toast.makeText(AddDrinkSingleTouchActivity.this, errorString, Toast.LENGTH_SHORT);
        toast.show();
        return false;
      }
      DrinkBL drinkBL = new DrinkBL(AddDrinkSingleTouchActivity.this);
      DrinkModel drinkModel = drinkBL.getDrinkById(drink.getD_id());
      // A missing drink is inserted locally from the given model; a non-positive id means that
      // insert failed, and nothing is stored.
      long drinkId = drinkModel == null ? drinkBL.addNewDrinkFromServer(drink) : (long) drinkModel.getD_id();
      if (drinkId > 0L) {
        // To get Correct UAC_LOCATION_UUID
        UserAlcoholConsumedLocationFunction AACLF = new UserAlcoholConsumedLocationFunction();
        String strDate = null;
        String uacId = null;
        try {
          strDate = PrileLixProperties.dateFormat.format(selectedTime.getTime());
          uacId = AACLF.userAlcoholConsumedLocationId(strDate, AddDrinkSingleTouchActivity.this, null);
        } catch (ParseException e) {
          new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(AddDrinkSingleTouchActivity.this, e);
        }
        int quantityUnitId = measurementUnits.get(selectedQuantityIndex).getDmu_id();
        float quantity = (float) measurementUnits.get(selectedQuantityIndex).getDmu_original_value();
        UserAlcoholConsumptionModel userAlcoholConsumptionModel = new UserAlcoholConsumptionModel(0, MeSession.currentUserModel.getU_id(), drink.getD_id(), quantity, new UnitsBL(AddDrinkSingleTouchActivity.this).getUnitByAbbr("ML"), selectedTime.getTime(), uacId,
          null, quantityUnitId, CurrentStatus.generateUuid(AddDrinkSingleTouchActivity.this), measurementUnits.get(selectedQuantityIndex).getDmu_values(), 0, PrileLixProperties.ALCOMETER_BAC_ROW_ID);
        try {
          int result1 = new UserAlcoholConsumptionBL(AddDrinkSingleTouchActivity.this).addConsumedDrink(userAlcoholConsumptionModel);
          if (result1 > 0) {
            /* Check Audit Assessment Status */
            ToolsHistorybl toolsHistorybl = new ToolsHistorybl(AddDrinkSingleTouchActivity.this);
            ToolsHistoryModel auditHistory = null;
            try {
              auditHistory = toolsHistorybl.getLastNudgeAuditScoreForPersona();
            } catch (ParseException e) {
              new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(AddDrinkSingleTouchActivity.this, e);
            }
            // a failure after the drink is stored still counts as added
            try {
              if (auditHistory != null && ((auditHistory.getH_date_time().getTime() - userAlcoholConsumptionModel.getUac_consumed_time().getTime()) > 0)) {
                try {
                  AssessmentHelper assessmentHelper = new AssessmentHelper();
                  assessmentHelper.currentAlcoPersona(AddDrinkSingleTouchActivity.this, auditHistory);
                } catch (ParseException e) {
                  new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(AddDrinkSingleTouchActivity.this, e);
                }
              }
              // Calculation for Informative Nudge
              PrileLixProperties.informativeWeeklyNudgePrompted = false;
              // Calculation for Predictive Goal Based Nudge
              boolean isAchieved = false;
              if (PrileLixProperties.ROLLING_CALENDAR)
                isAchieved = new NudgeFunctions().checkPredictiveNudgeForGoalRollingDate(AddDrinkSingleTouchActivity.this);
              else
                isAchieved = new NudgeFunctions().checkPredictiveNudgeForGoal(AddDrinkSingleTouchActivity.this);
              if (isAchieved) {
                // Reset The Boolean Value
                PrileLixProperties.predictiveGoalNudgePrompted = false;
              }
              // Reset the Ice alert flag
              PrileLixProperties.ICE_ALERT_SENT = false;
              //Add bac records - Only if less than 24 hrs
              if (userAlcoholConsumptionModel.getAlcometer_bac_id() == 0) {
                // Example: a drink logged 30 hours ago still counts for goals and sync, but gets
                // no BAC record.
                if ((new DateFunctions().intervelBetwen2DateInHours(selectedTime.getTime(), new Date()) < 24))
                  BACHelper.addBACrecords((float) BACHelper.BACCalulationForCurrentTime(AddDrinkSingleTouchActivity.this),
                    2, AddDrinkSingleTouchActivity.this, userAlcoholConsumptionModel.getUuid(), 0);
              } else {
                if ((new DateFunctions().intervelBetwen2DateInHours(selectedTime.getTime(), new Date()) < 24))
                  BACHelper.addBACrecords((float) BACHelper.BACCalulationForCurrentTime(AddDrinkSingleTouchActivity.this),
                    2, AddDrinkSingleTouchActivity.this, userAlcoholConsumptionModel.getUuid(), 1);
              }
              //SYNC DRINKS
              Intent intent = new Intent(AddDrinkSingleTouchActivity.this, PlatformSyncService.class);
              startService(intent);
              new NudgeFunctions().EmotionalNudge(AddDrinkSingleTouchActivity.this, selectedTime.getTime());
            } catch (ParseException e) {
              new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(AddDrinkSingleTouchActivity.this, e);
            }
          } else {
            // false also results from a non-positive insert result, or from any exception while
            // inserting.
            flag = false;
          }
        } catch (Exception e) {
          flag = false;
          new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(AddDrinkSingleTouchActivity.this, e);
        }
      } else {
        flag = false;
      }
      return flag;
    }

  /**
   * Builds a consumption model for the popup's drink on the chosen date at the current time of
   * day, without storing it. There is no check for a future time, since the current minute on
   * today's date is never later than now. Returns null when the drink cannot be stored locally.
   * addNewDrink then sets the location, uuid and BAC id again and inserts it.
   */
  public UserAlcoholConsumptionModel addNewDrinkEditFB(DrinkModel drink) {
      SharedPreferences mainPrefs = PreferenceManager.getDefaultSharedPreferences(AddDrinkSingleTouchActivity.this);
      SharedPreferences.Editor editor = mainPrefs.edit();
      editor.putBoolean("AUDIT_ASSESSMENT_KEY", true);
      editor.commit();
      Calendar selectedTime = Calendar.getInstance();
      String newDateString = dateOptions.get(selectedDateIndex);
      if (newDateString.equalsIgnoreCase(getResources().getString(R.string.TODAY))) {
        newDateString = PrileLixProperties.simpleDateDisplayFormat.format(selectedTime.getTime());
      } else if (newDateString.equalsIgnoreCase(getResources().getString(R.string.ADD_DRINK_YESTERDAY))) {
        selectedTime.add(Calendar.DAY_OF_YEAR, -1);
        newDateString = PrileLixProperties.simpleDateDisplayFormat.format(selectedTime.getTime());
      }
      /** Convert New Pick Date String to Date * */
      Date now1 = null;
      try {
        now1 = PrileLixProperties.simpleDateDisplayFormat.parse(newDateString);
      } catch (ParseException e) {
        new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(AddDrinkSingleTouchActivity.this, e);
      }
      selectedTime.setTime(now1);
      selectedTime.set(Calendar.HOUR_OF_DAY, 0);
      selectedTime.set(Calendar.MINUTE, 0);
      selectedTime.set(Calendar.SECOND, 0);
      selectedTime.set(Calendar.MILLISECOND, 0);
      // The time of day is the current HH:mm, so sharing logs, for example, yesterday at the
      // current clock time.
      String[] startTime = PrileLixProperties.currentTime24Hr.format(new Date()).split(":");
      String hour = startTime[0];
      String minute = startTime[1];
      int hr_value = Integer.parseInt(hour);
      int min_value = Integer.parseInt(minute);
      selectedTime.add(Calendar.HOUR_OF_DAY, hr_value);
      selectedTime.add(Calendar.MINUTE, min_value);
      DrinkBL drinkBL = new DrinkBL(AddDrinkSingleTouchActivity.this);
      DrinkModel drinkModel = drinkBL.getDrinkById(drink.getD_id());
      long drinkId = drinkModel == null ? drinkBL.addNewDrinkFromServer(drink) : (long) drinkModel.getD_id();
      if (drinkId > 0L) {
        UserAlcoholConsumedLocationFunction AACLF = new UserAlcoholConsumedLocationFunction();
        String strDate = null;
        String uacId = null;
        try {
          strDate = PrileLixProperties.dateFormat.format(selectedTime.getTime());
          uacId = AACLF.userAlcoholConsumedLocationId(strDate, AddDrinkSingleTouchActivity.this, null);
        } catch (ParseException e) {
          new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(AddDrinkSingleTouchActivity.this, e);
        }
        int quantityUnitId = measurementUnits.get(selectedQuantityIndex).getDmu_id();
        float quantity = (float) measurementUnits.get(selectedQuantityIndex).getDmu_original_value();
        UserAlcoholConsumptionModel userAlcoholConsumptionModel = new UserAlcoholConsumptionModel(0, MeSession.currentUserModel.getU_id(), drink.getD_id(), quantity, new UnitsBL(AddDrinkSingleTouchActivity.this).getUnitByAbbr("ML"), selectedTime.getTime(), uacId, null,
          quantityUnitId, CurrentStatus.generateUuid(AddDrinkSingleTouchActivity.this), measurementUnits.get(selectedQuantityIndex).getDmu_values(), 0, PrileLixProperties.ALCOMETER_BAC_ROW_ID);
        return userAlcoholConsumptionModel;
      }
      return null;
    }
  /**
   * Builds an unsaved consumption model from a favourite at the current time, using the
   * favourite's quantity and text and the ML unit. The location is left null and the measurement
   * unit id is 0; addNewDrink fills in the location and stores the model.
   */
  public UserAlcoholConsumptionModel addNewDrinkFromQuickAdd(QuickAddDrinksModel drink) {
      UnitsBL unitsBL = new UnitsBL(AddDrinkSingleTouchActivity.this);
      int quantityUnitId = unitsBL.getUnitByAbbr("ML");
      float quantity = drink.getQuantity();
      UserAlcoholConsumptionModel userAlcoholConsumptionModel = new UserAlcoholConsumptionModel(0, MeSession.currentUserModel.getU_id(), drink.getDrinks_id(), quantity, quantityUnitId, new Date(), null, null, 0,
        CurrentStatus.generateUuid(AddDrinkSingleTouchActivity.this), drink.getQuantity_text(), 0, PrileLixProperties.ALCOMETER_BAC_ROW_ID);
      return userAlcoholConsumptionModel;

    }

  /**
   * View holder for the rows of both adapters, kept in each row view's tag.
   */
  class NewsHolder {
      TypefacedTextView nameText;
      TypefacedTextView quantityText;
      ImageView drinkImage;
      ImageButton addButton;
      ImageButton favButton;
      ImageButton editButton;
      ImageView animationImage;
      CheckBox shareCheckBox;
      LinearLayout frontLayout;
    }
  @Override
  public void onStart() {
    super.onStart();
  }

  ItemAdapter itemAdapter;
  /**
   * Adapter for the favourites list. A new row's buttons get ids derived from its quick-add record
   * id, so the add handler can find the same row's views through the activity: checkbox id +
   * 99999, front layout + 88888, animation + 77777. Example: record 12 gives 100011, 88900 and
   * 77789.
   */
  public class ItemAdapter extends ArrayAdapter {
      List < ItemRow > rows;
      Context context;
      int layoutResId;

      public ItemAdapter(Context context, int layoutResId, List < ItemRow > rows) {
          super(context, layoutResId, rows);
          this.rows = rows;
          this.context = context;
          this.layoutResId = layoutResId;
        }

      @Override
      @SuppressLint("ResourceType")
      public View getView(int position, View convertView, ViewGroup parent) {
          // Every call reloads the quick-add record from the database by the row's id.
          final ItemRow rowItem = quickAddRows.get(position);
          QuickAddDrinksBL qaBl = new QuickAddDrinksBL(context);
          final QuickAddDrinksModel quickAddDrink = qaBl.getQuickAddedDrink(rowItem.getUacID());
          if (convertView == null) {
              convertView = ((Activity) context).getLayoutInflater().inflate(layoutResId, parent, false);
              holder = new NewsHolder();
              holder.nameText = (TypefacedTextView) convertView.findViewById(R.id.example_itemname);
              holder.drinkImage = (ImageView) convertView.findViewById(R.id.example_image);
              holder.quantityText = (TypefacedTextView) convertView.findViewById(R.id.itemQuantity);
              holder.addButton = (ImageButton) convertView.findViewById(R.id.btnAddDrink);
              holder.addButton.setId(rowItem.getUacID());
              holder.editButton = (ImageButton) convertView.findViewById(R.id.btnEdit);
              holder.editButton.setId(rowItem.getUacID());
              holder.favButton = (ImageButton) convertView.findViewById(R.id.btnFav);
              holder.favButton.setId(rowItem.getUacID());
              holder.favButton.setImageResource(R.drawable.swipe_delete_selector);
              holder.shareCheckBox = (CheckBox) convertView.findViewById(R.id.btnFBSharing);
              holder.shareCheckBox.setId(rowItem.getUacID() + 99999);
              holder.frontLayout = (LinearLayout) convertView.findViewById(R.id.frontDrinkAdded);
              holder.frontLayout.setId(rowItem.getUacID() + 88888);
              holder.animationImage = (ImageView) convertView.findViewById(R.id.addDrinkAnimation);
              holder.animationImage.setId(rowItem.getUacID() + 77777);
              // A new row starts with the "added" overlay hidden.
              if (holder.frontLayout.getVisibility() == View.VISIBLE) {
                  holder.frontLayout.setVisibility(View.GONE);
                }
              List < SocialLoginDetailsModel > detailsModels = null;
              try {
                detailsModels = new Settingsbl(getApplicationContext()).getSocialLoginDetails();
              } catch (ParseException e) {
                new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(AddDrinkSingleTouchActivity.this, e);
              }
              //Check Facebook permission
              if (!MeSession.currentUserModel.getU_logged_src().equalsIgnoreCase("facebook") && (detailsModels == null || detailsModels.size() <= 0)) {
                  // Without a facebook login or stored social logins, rows without the share flag
                  // hide their checkbox and reset its id to the plain record id. The add handler
                  // then finds no checkbox at id + 99999 and adds without sharing.
                  if (!rowItem.isFbShare()) {
                      holder.shareCheckBox.setVisibility(View.INVISIBLE);
                      holder.shareCheckBox.setId(rowItem.getUacID());
                    }
                } else {
                  // Select all favourites selected
                  if (!rowItem.isFbShare()) {
                      holder.shareCheckBox.setChecked(false);
                      rows.get(position).setSelected(false);
                    } else {
                      // All rows are marked selected once per rebuild, then
                      // selectFavouritesPending is cleared.
                      if (selectFavouritesPending) {
                          /* select all the favourites */
                          for (int i = 0; i < rows.size(); i++) {
                              if (!rows.get(i).isSelected()) {
                                  rows.get(i).setSelected(true);
                                }
                            }
                          selectFavouritesPending = false;
                        }
                    }
                }
              convertView.setTag(holder);
            } else {
              holder = (NewsHolder) convertView.getTag();
              /* added if front layout is visible make invisible */
              if (holder.frontLayout.getVisibility() == View.VISIBLE) {
                  holder.frontLayout.setVisibility(View.GONE);
                }
            }
          // The listener is attached before the tag and the checked state are set. setChecked
          // below fires it with the row position already in the tag, so it writes the same state
          // back to that row.
          holder.shareCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
              @Override
              public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                  int getPosition = (Integer) buttonView.getTag();
                  /* Set State of the CheckBox */
                  rows.get(getPosition).setSelected(buttonView.isChecked());
                }
            });
          holder.shareCheckBox.setTag(position);
          holder.shareCheckBox.setChecked(rows.get(position).isSelected());
          String fb = "";
          // Usual favourites get " (Usual)" appended to their name.
          if (quickAddDrink.getUsualDrink() == 1) {
              fb = " (Usual)";
            }
          holder.nameText.setText(quickAddDrink.getName() + fb);
          DrinkModel drink = new DrinkBL(AddDrinkSingleTouchActivity.this).getDrinkById(quickAddDrink.getDrinks_id());
          // When the drink is missing locally, the image is left as it was.
          if (drink != null) holder.drinkImage.setImageDrawable(AddDrinkSingleTouchActivity.this.getDrinklCategory(drink.getD_dc_id()));
          holder.quantityText.setText(quickAddDrink.getQuantity_text());
          holder.addButton.setOnClickListener(new OnClickListener() {
              @Override
              public void onClick(final View v) {
                  // addInProgress blocks any further add, from any row, until 1000 ms after this
                  // one.
                  if (!addInProgress) {
                      addInProgress = true;
                      final CheckBox fbSharing = (CheckBox) findViewById(v.getId() + 99999);
                      final LinearLayout frontLayout = (LinearLayout) findViewById(v.getId() + 88888);
                      final ImageView animationImage = (ImageView) findViewById(v.getId() + 77777);
                      // Sharing needs the network flag. Without it, the add is refused with a
                      // toast and the lock is released at once.
                      if (fbSharing != null && fbSharing.isChecked()) {
                          myNetworkPrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                          networkAvailable = myNetworkPrefs.getBoolean("isNetwork", false);
                          if (networkAvailable) {
                              frontLayout.setVisibility(View.VISIBLE);
                              slideToLeftShine(animationImage);
                              // The favourite becomes a model and is stored at the current time,
                              // or at the DrinkDayDate extra's time when that is present.
                              UserAlcoholConsumptionModel newDrinkModel = addNewDrinkFromQuickAdd(quickAddDrink);
                              addNewDrink(newDrinkModel, null);
                              DrinkModel drink = new DrinkBL(ItemAdapter.this.context).getDrinkById(newDrinkModel.getUac_d_id());
                              publishStory(newDrinkModel.getQuantity_text(), drink.getD_name(), newDrinkModel.getUac_consumed_time(), drink.getD_alcohol_content(), AddDrinkSingleTouchActivity.this);
                              // After 1000 ms, posted on addDrinkLayout, this resets the lock, the
                              // button image and the overlay.
                              addDrinkLayout.postDelayed(new Runnable() {
                                  public void run() {
                                      addInProgress = false;
                                      ((ImageView) v).setImageResource(R.drawable.add_n);
                                      frontLayout.setVisibility(View.GONE);
                                    }
                                }, 1000);
                            } else {
                              addInProgress = false;
                              Toast.makeText(getApplicationContext(), getResources().getString(R.string.NO_INTERNET_AVAILABLE), Toast.LENGTH_SHORT).show();
                            }
                        } else {
                          frontLayout.setVisibility(View.VISIBLE);
                          slideToLeftShine(animationImage);
                          UserAlcoholConsumptionModel newDrinkModel = addNewDrinkFromQuickAdd(quickAddDrink);
                          addNewDrink(newDrinkModel, null);
                          addDrinkLayout.postDelayed(new Runnable() {
                              public void run() {
                                  addInProgress = false;
                                  ((ImageView) v).setImageResource(R.drawable.add_n);
                                  frontLayout.setVisibility(View.GONE);
                                }
                            }, 1000);
                        }
                    }
                }
            });
          holder.editButton.setOnClickListener(new View.OnClickListener() {
              @Override
              public void onClick(View v) {
                QuickAddDrinksModel quickAddDrinksModel = quickAddDrink;
                popupQuickAddEdit(quickAddDrinksModel);
              }
            });
          // Deleting a favourite clears its uuid from consumption rows, archives it, then rebuilds
          // the list.
          holder.favButton.setOnClickListener(new View.OnClickListener() {
              @Override
              public void onClick(View v) {
                new UserAlcoholConsumptionBL(AddDrinkSingleTouchActivity.this).updateQuickAddUUID(quickAddDrink.getUuid());
                new QuickAddDrinksBL(AddDrinkSingleTouchActivity.this).archiveQuickAddDrink(quickAddDrink.getUuid());
                quickAddDrinks();
              }
            });
          return convertView;
        }
    }
  /**
   * Adapter for rows whose ids are consumption history ids, read from quickAddRows by position,
   * with the same view-id offsets as ItemAdapter. The add button logs the history record again,
   * the edit button opens popupAlcoholConsumption, and the star toggles a favourite for the drink
   * and quantity. The star's state lives in its ENABLED/DISABLED tag.
   */
  public class ItemAdapterRecent extends ArrayAdapter {
      List < ItemRow > rows;
      Context context;
      int layoutResId;

      public ItemAdapterRecent(Context context, int layoutResId, List < ItemRow > rows) {
          super(context, layoutResId, rows);
          this.rows = rows;
          this.context = context;
          this.layoutResId = layoutResId;
        }

      @Override
      @SuppressLint("ResourceType")
      public View getView(final int position, View convertView, ViewGroup parent) {
          final ItemRow rowItem = quickAddRows.get(position);
          try {
            UserAlcoholConsumptionBL UACL = new UserAlcoholConsumptionBL(context);
            UserAlcoholConsumptionModel consumptionDrink = UACL.getDrinkHistoryByDrinkID(rowItem.getUacID());
            if (convertView == null) {
                convertView = ((Activity) context).getLayoutInflater().inflate(layoutResId, parent, false);
                holder = new NewsHolder();
                holder.nameText = (TypefacedTextView) convertView.findViewById(R.id.example_itemname);
                holder.drinkImage = (ImageView) convertView.findViewById(R.id.example_image);
                holder.quantityText = (TypefacedTextView) convertView.findViewById(R.id.itemQuantity);
                holder.addButton = (ImageButton) convertView.findViewById(R.id.btnAddDrink);
                holder.addButton.setId(consumptionDrink.getUac_id());
                holder.addButton.setTag(getResources().getString(R.string.ENABLED));
                holder.editButton = (ImageButton) convertView.findViewById(R.id.btnEdit);
                holder.editButton.setId(consumptionDrink.getUac_id());
                holder.favButton = (ImageButton) convertView.findViewById(R.id.btnFav);
                holder.frontLayout = (LinearLayout) convertView.findViewById(R.id.frontDrinkAdded);
                holder.frontLayout.setId(consumptionDrink.getUac_id() + 88888);
                holder.favButton.setId(consumptionDrink.getUac_id());
                QuickAddDrinksBL qAdd = new QuickAddDrinksBL(AddDrinkSingleTouchActivity.this);
                // The star starts filled and tagged DISABLED when a favourite already exists for
                // this drink and quantity; otherwise it starts empty and tagged ENABLED.
                if (qAdd.getQuickAddDrinkRowIDByDrinkAndQuantity(consumptionDrink.getUac_d_id(), consumptionDrink.getQuantity_text()) > 0) {
                    holder.favButton.setImageResource(R.drawable.fav_p);
                    holder.favButton.setTag(getResources().getString(R.string.DISABLED));
                } else {
                    holder.favButton.setImageResource(R.drawable.swipe_add);
                    holder.favButton.setTag(getResources().getString(R.string.ENABLED));
                }
                holder.shareCheckBox = (CheckBox) convertView.findViewById(R.id.btnFBSharing);
                holder.shareCheckBox.setId(consumptionDrink.getUac_id() + 99999);
                holder.animationImage = (ImageView) convertView.findViewById(R.id.addDrinkAnimation);
                holder.animationImage.setId(consumptionDrink.getUac_id() + 77777);
                if (holder.frontLayout.getVisibility() == View.VISIBLE) {
                    holder.frontLayout.setVisibility(View.GONE);
                  }
                Settingsbl settingsbl = new Settingsbl(getApplicationContext());
                List < SocialLoginDetailsModel > socialLoginDetailsModels = settingsbl.getSocialLoginDetails();
                // Same checkbox visibility and select-all rules as in ItemAdapter.
                if (!MeSession.currentUserModel.getU_logged_src().equalsIgnoreCase("facebook") && socialLoginDetailsModels.size() <= 0) {
                    if (!rowItem.isFbShare()) {
                        holder.shareCheckBox.setVisibility(View.INVISIBLE);
                        holder.shareCheckBox.setId(rowItem.getUacID());
                      }
                  } else {
                    if (!rowItem.isFbShare()) {
                        holder.shareCheckBox.setChecked(false);
                      } else {
                        if (selectFavouritesPending) {
                            /* select all the favourites */
                            for (int i = 0; i < rows.size(); i++) {
                                if (!rows.get(i).isSelected()) {
                                    rows.get(i).setSelected(true);
                                  }
                              }
                            selectFavouritesPending = false;
                          }
                      }
                  }
                convertView.setTag(holder);
              } else {
                holder = (NewsHolder) convertView.getTag();
                /* added if front layout is visible then make invisible */

                if (holder.frontLayout.getVisibility() == View.VISIBLE) {
                    holder.frontLayout.setVisibility(View.GONE);
                  }
              }
            holder.shareCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    int getPosition = (Integer) buttonView.getTag();
                    /* Set State of the CheckBox */
                    rows.get(getPosition).setSelected(buttonView.isChecked());
                  }
              });
            holder.shareCheckBox.setTag(position);
            holder.shareCheckBox.setChecked(rows.get(position).isSelected());
            DrinkModel drinkModel = new DrinkBL(AddDrinkSingleTouchActivity.this).getDrinkById(consumptionDrink.getUac_d_id());
            holder.nameText.setText(drinkModel.getD_name());
            holder.drinkImage.setImageDrawable(AddDrinkSingleTouchActivity.this.getDrinklCategory(drinkModel.getD_dc_id()));
            holder.quantityText.setText(consumptionDrink.getQuantity_text());
            holder.addButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(final View v) {
                    if (!addInProgress) {
                        addInProgress = true;
                        ItemRow clickedRow = quickAddRows.get(position);
                        final CheckBox fbSharing = (CheckBox) findViewById(v.getId() + 99999);
                        final LinearLayout frontLayout = (LinearLayout) findViewById(v.getId() + 88888);
                        final ImageView animationImage1 = (ImageView) findViewById(v.getId() + 77777);
                        if (fbSharing != null && fbSharing.isChecked()) {
                            myNetworkPrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                            networkAvailable = myNetworkPrefs.getBoolean("isNetwork", false);
                            if (networkAvailable) {
                                try {
                                    frontLayout.setVisibility(View.VISIBLE);
                                    slideToLeftShine(animationImage1);
                                    // Logs the stored history record again at the current time.
                                    // addNewDrink gives it a new uuid, so the insert creates a
                                    // separate record.
                                    UserAlcoholConsumptionModel newDrinkModel = new UserAlcoholConsumptionBL(ItemAdapterRecent.this.context).getDrinkHistoryByDrinkID(clickedRow.getUacID());
                                    addNewDrink(newDrinkModel, null);
                                    DrinkModel drink = new DrinkBL(ItemAdapterRecent.this.context).getDrinkById(newDrinkModel.getUac_d_id());
                                    publishStory(newDrinkModel.getQuantity_text(), drink.getD_name(), newDrinkModel.getUac_consumed_time(), drink.getD_alcohol_content(), AddDrinkSingleTouchActivity.this);
                                    addDrinkLayout.postDelayed(new Runnable() {
                                        public void run() {
                                            addInProgress = false;
                                            ((ImageView) v).setImageResource(R.drawable.add_n);
                                            frontLayout.setVisibility(View.GONE);
                                        }
                                    }, 1000);
                                } catch (Exception e) {
                                    new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(AddDrinkSingleTouchActivity.this, e);
                                }
                            } else {
                                addInProgress = false;
                                Toast.makeText(getApplicationContext(), getResources().getString(R.string.NO_INTERNET_AVAILABLE), Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            try {
                                frontLayout.setVisibility(View.VISIBLE);
                                slideToLeftShine(animationImage1);
                                UserAlcoholConsumptionBL UACL = new UserAlcoholConsumptionBL(ItemAdapterRecent.this.context);
                                UserAlcoholConsumptionModel userAlcoholConsumptionModel = UACL.getDrinkHistoryByDrinkID(clickedRow.getUacID());
                                // Same path without sharing: the history record is stored again as
                                // a new record.
                                addNewDrink(userAlcoholConsumptionModel, null);
                                addDrinkLayout.postDelayed(new Runnable() {
                                    public void run() {
                                        addInProgress = false;
                                        ((ImageView) v).setImageResource(R.drawable.add_n);
                                        frontLayout.setVisibility(View.GONE);
                                    }
                                }, 1000);
                            } catch (Exception e) {
                                new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(AddDrinkSingleTouchActivity.this, e);
                            }
                        }
                    }
                }
            });
            holder.editButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The row is looked up again at click time by the position this row view was
                    // bound to.
                    ItemRow clickedRow = quickAddRows.get(position);
                    UserAlcoholConsumptionModel userDrinkHistoryModel = null;
                    try {
                      userDrinkHistoryModel = new UserAlcoholConsumptionBL(context).getDrinkHistoryByDrinkID(clickedRow.getUacID());
                    } catch (Exception e) {
                      new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(AddDrinkSingleTouchActivity.this, e);
                    }
                    popupAlcoholConsumption(userDrinkHistoryModel);
                  }
              });
            holder.favButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                  // DISABLED means a favourite exists. The tap clears its uuid from consumption
                  // rows, archives it, and flips the star to empty.
                  if (v.getTag().toString().equalsIgnoreCase(getResources().getString(R.string.DISABLED))) {
                    ItemRow clickedRow = quickAddRows.get(position);
                    UserAlcoholConsumptionModel userDrinkHistoryModel = null;
                    try {
                      UserAlcoholConsumptionBL UACL = new UserAlcoholConsumptionBL(context);
                      userDrinkHistoryModel = UACL.getDrinkHistoryByDrinkID(clickedRow.getUacID());
                    } catch (Exception e) {
                      new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(AddDrinkSingleTouchActivity.this, e);
                    }
                    v.setTag(getResources().getString(R.string.ENABLED));
                    ((ImageButton) v).setImageResource(R.drawable.swipe_add);
                    QuickAddDrinksBL qaBL = new QuickAddDrinksBL(AddDrinkSingleTouchActivity.this);
                    String uuid = qaBL.getQuickAddByDrinkAndQuantity(userDrinkHistoryModel.getUac_d_id(), userDrinkHistoryModel.getQuantity_text());
                    if (uuid != null) {
                        new UserAlcoholConsumptionBL(AddDrinkSingleTouchActivity.this).updateQuickAddUUID(uuid);
                        new QuickAddDrinksBL(AddDrinkSingleTouchActivity.this).archiveQuickAddDrink(uuid);
                      }
                  } else {
                    // ENABLED means no favourite exists. The tap flips the star, links this
                    // history row to a new favourite uuid, and saves the favourite only if none
                    // exists yet for the drink and quantity.
                    v.setTag(getResources().getString(R.string.DISABLED));
                    ((ImageView) v).setImageResource(R.drawable.fav_p);
                    ItemRow clickedRow = quickAddRows.get(position);
                    UserAlcoholConsumptionModel userDrinkHistoryModel = null;
                    try {
                      UserAlcoholConsumptionBL UACL = new UserAlcoholConsumptionBL(context);
                      userDrinkHistoryModel = UACL.getDrinkHistoryByDrinkID(clickedRow.getUacID());
                    } catch (Exception e) {
                      new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(AddDrinkSingleTouchActivity.this, e);
                    }
                    QuickAddDrinksModel quickAddDrinksModel = new QuickAddDrinksModel();
                    quickAddDrinksModel.setDrinks_id(userDrinkHistoryModel.getUac_d_id());
                    quickAddDrinksModel.setUser_id(MeSession.checkNGetCurrentUserID(context));
                    quickAddDrinksModel.setUuid(CurrentStatus.generateUuid(context));
                    UserAlcoholConsumptionBL UACL = new UserAlcoholConsumptionBL(context);
                    UACL.updateQuickAddUUID(quickAddDrinksModel.getUuid(), userDrinkHistoryModel.getUac_id());
                    quickAddDrinksModel.setQuantity_unit_id(new UnitsBL(context).getUnitByAbbr("ML"));
                    quickAddDrinksModel.setQuantity(userDrinkHistoryModel.getUac_consumed_quantity());
                    quickAddDrinksModel.setQuantity_text(userDrinkHistoryModel.getQuantity_text());
                    quickAddDrinksModel.setName(new DrinkBL(context).getDrinkById(userDrinkHistoryModel.getUac_d_id()).getD_name());
                    quickAddDrinksModel.setArchived(0);
                    QuickAddDrinksBL quickAddDrinksBL = new QuickAddDrinksBL(AddDrinkSingleTouchActivity.this);
                    String uuid = quickAddDrinksBL.getQuickAddByDrinkAndQuantity(userDrinkHistoryModel.getUac_d_id(), userDrinkHistoryModel.getQuantity_text());
                    if (uuid == null) saveToQuickAddDrinks(quickAddDrinksModel, context);
                  }
                }
              });
          } catch (ParseException e) {
            new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(AddDrinkSingleTouchActivity.this, e);
          }
          return convertView;
        }
    }
  /**
   * Maps a drink category id to one of three list images: 1 and 10 give beer1, 4, 5, 6, 8, 9 and
   * 11 give vodka1, and 2, 3 and 7 give wine1. Any other id returns null, which leaves the
   * caller's image empty.
   */
  public Drawable getDrinklCategory(int category) {
      if (category == 1 || category == 10) {
          return getResources().getDrawable(R.drawable.beer1);
        } else if (category == 4 || category == 5 || category == 6 || category == 8 || category == 9 || category == 11) {
          return getResources().getDrawable(R.drawable.vodka1);
        } else if (category == 2 || category == 3 || category == 7) {
          return getResources().getDrawable(R.drawable.wine1);
        } else {
          return null;
        }
    }
}
