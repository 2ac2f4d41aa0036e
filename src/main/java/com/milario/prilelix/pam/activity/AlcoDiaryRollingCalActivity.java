/*
 * Shows the signed-in user's drink diary as an endless vertical list of periods: one day, seven
 * days or thirty days each, chosen by the "diary" intent extra and held in diaryType. onCreate
 * wires the views and posts getDataOnResume, which builds the period ending now and queues three
 * attempts to load earlier ones. Scrolling to the bottom or pressing Previous steps back from
 * selectedDate, and Next jumps to the next recorded date. Every loaded period stays in
 * diaryViewModels, so archiving a drink from a tile's popup rebuilds the whole list from it. Each
 * period shows a summary strip, then day headers over rows of four tiles.
 */
package com.milario.prilelix.pam.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.milario.prilelix.assessments.bl.ToolsHistorybl;
import com.milario.prilelix.assessments.model.ToolsHistoryModel;
import com.milario.prilelix.chart.bl.CombinedAlcoChartbl;
import com.milario.prilelix.chart.bl.UserEmotionbl;
import com.milario.prilelix.chart.model.UserEmotionModel;
import com.milario.prilelix.common.PrileLixProperties;
import com.milario.prilelix.pam.bl.AlcoDiaryBL;
import com.milario.prilelix.pam.bl.BACBL;
import com.milario.prilelix.pam.bl.DrinkBL;
import com.milario.prilelix.pam.bl.DrinkCategoryBL;
import com.milario.prilelix.pam.bl.UserAlcoholConsumptionBL;
import com.milario.prilelix.pam.model.AlcoDiaryDetailsModel;
import com.milario.prilelix.pam.model.AlcoDiaryViewModel;
import com.milario.prilelix.pam.model.DrinkModel;
import com.milario.prilelix.pam.model.UserAlcoholConsumptionModel;
import com.milario.prilelix.user.assessment.activity.AssessmentsActivity;
import com.milario.prilelix.user.bl.PersonalHealthInfobl;
import com.milario.prilelix.user.model.PersonalHealthInfoModel;
import com.milario.prilelix.utilities.AlertDialogHelper;
import com.milario.prilelix.utilities.AssessmentHelper;
import com.milario.prilelix.utilities.DataSyncHelper;
import com.milario.prilelix.utilities.DateFunctions;
import com.milario.prilelix.utilities.DrinkImageRetriever;
import com.milario.prilelix.utilities.GoogleAnalyticsTracking;
import com.milario.prilelix.utilities.NudgeFunctions;
import com.milario.prilelix.utilities.ObservableScrollViewVertical;
import com.milario.prilelix.utilities.ScrollViewListenerVertical;
import com.milario.prilelix.utilities.TypefacedTextView;
import com.milario.prilelix.utilities.ViewStyle;
import com.milario.prilelix.utilities.functions.CurrentStatus;
import com.milario.prilelix.utilities.functions.MeSession;
import com.milario.prilelix.utilities.slidingmenu.ActivityBase;
import com.milario.prilelix.utilities.slidingmenu.SlidingMenuBuilderConcrete;
import com.milario.dryjanuary.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Receives scroll events from the ObservableScrollViewVertical through onScrollChanged, which is
 * how reaching the end of the list loads the next older period.
 */
public class AlcoDiaryRollingCalActivity extends ActivityBase implements
		ScrollViewListenerVertical {

	private String logTag = AlcoDiaryRollingCalActivity.class.getSimpleName();
	/**
	 * selectedDate is the end of the oldest loaded period, where the previous steps go on from.
	 * The week and month bounds are those of the period built last, and the buttons are set from
	 * them.
	 */
	Date selectedDate = null, weekStartDate = null, weekEndDate = null,
			monthStartDate = null, monthEndDate = null;
	RelativeLayout progressView;
	ProgressBar progressBar;
	/**
	 * One entry per loaded period, whose dateInfo is the period's first day (the day itself in
	 * daily mode). Periods are appended in load order, older ones from the Previous steps and
	 * newer ones from Next alike, and the full-rebuild views walk the list in that order, so index
	 * 0 is the period built first on opening.
	 */
	List<AlcoDiaryViewModel> diaryViewModels;

	Button nextButton, previousButton;
	LinearLayout diaryContainer;
	TypefacedTextView titleText, dateText;
	boolean refreshPending;

	/**
	 * 1 for days, 2 for seven-day weeks, 3 for thirty-day spans, read from the "diary" extra;
	 * without extras it stays 0 and getDrinkHistory builds nothing.
	 */
	int diaryType;
	DateFunctions dateFunctions = new DateFunctions();
	/**
	 * Read again from PersonalHealthInfobl whenever a strip is built; dateStrip takes the weekly
	 * goal from it.
	 */
	PersonalHealthInfoModel personalHealthInfo = null;
	UserAlcoholConsumptionBL consumptionBl;
	/**
	 * Shared by the three pre-load loops in getDrinkHistory and the runnables they post. Those
	 * runnables run on the UI thread only after getDrinkHistory returns, so each loop posts three
	 * of them, and each one checks the container height for itself when it runs.
	 */
	int preloadCount = 0;
	ObservableScrollViewVertical scrollView;
	/**
	 * True from the moment a bottom-of-list scroll starts a GetDataTask until that task's
	 * onPostExecute, so scroll events in between start no second task.
	 */
	boolean loading = false;

	/**
	 * At most one popup is kept; both popup builders dismiss the previous one before replacing it.
	 */
	PopupWindow popupWindow = null;
	LayoutInflater inflater = null;
	View popupView = null;

	/**
	 * Sets up the screen, the session data and the listeners; the diary itself is built afterwards
	 * by the posted getDataOnResume.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Fills CurrentStatus.displayHeight and displayDensity, which the low-resolution checks,
		// the pre-load height test and every dp-to-pixel size below rely on.
		CurrentStatus.checkNGetDisplayMetrics(AlcoDiaryRollingCalActivity.this);

		// Check for low resolution phones
		if (CurrentStatus.displayHeight <= 480) {
			// requestWindowFeature must run before setContentView or the platform throws, so this
			// check has to stay ahead of setContentView.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}

		setContentView(R.layout.prilelix_alcodiary);

		// Stored globally from the running package and compared just below to pick the dashboard
		// background.
		PrileLixProperties.APP_PACKAGE = getApplicationContext()
				.getPackageName();
		// The purple background applies only when the package name matches APP_ID_SDAAT and not
		// APP_ID_PRILELIX, ignoring case.
		if (!PrileLixProperties.APP_PACKAGE
				.equalsIgnoreCase(getResources().getString(
						R.string.APP_ID_PRILELIX))
				&& PrileLixProperties.APP_PACKAGE
						.equalsIgnoreCase(getResources().getString(
								R.string.APP_ID_SDAAT))) {
			((RelativeLayout) findViewById(R.id.rlDashboard))
					.setBackgroundResource(R.color.purple_dashboard);
		}

		this.progressView = (RelativeLayout) findViewById(R.id.progressView);
		// The full-screen progress overlay stays up until getDataOnResume has built the first
		// period.
		this.progressView.setVisibility(View.VISIBLE);

		this.progressBar = (ProgressBar) findViewById(R.id.progressBar);

		LinearLayout llGoal = (LinearLayout) findViewById(R.id.llGoal);
		LinearLayout llGoalZero = (LinearLayout) findViewById(R.id.llGoalZero);

		// permitAll turns off StrictMode's checks for this thread, so the database and file reads
		// done on the main thread while building the diary raise no policy violations.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
				.permitAll().build();
		StrictMode.setThreadPolicy(policy);

		// Layout definition
		this.diaryContainer = (LinearLayout) findViewById(R.id.llDairyContainer);
		this.titleText = (TypefacedTextView) findViewById(R.id.txtAlcoDiaryTitle);
		this.dateText = (TypefacedTextView) findViewById(R.id.tvDate);
		TypefacedTextView bacValText = (TypefacedTextView) findViewById(R.id.bacVal);
		this.previousButton = (Button) findViewById(R.id.btnPrevious);

		// Checking for low resolution devices
		if (CurrentStatus.displayDensity <= 1.5) {
			// Densities up to 1.5 (hdpi and below) get a smaller title and date text.
			this.titleText.setTextSize(18);
			this.dateText.setTextSize(10);

		}
		// Kept for the archive paths and userNudgeHelper; the rendering code creates its own
		// instances.
		this.consumptionBl = new UserAlcoholConsumptionBL(this);
		this.diaryViewModels = new ArrayList<AlcoDiaryViewModel>();
		Bundle bundle = getIntent().getExtras();
		// selectedDate starts at the current moment, so the first period built ends today. Without
		// extras both selectedDate and diaryType keep their defaults and getDrinkHistory matches
		// no branch.
		if (bundle != null) {
			// Get the default selected date and diary type
			this.selectedDate = new Date();
			this.diaryType = bundle.getInt("diary");
		}

		// Setting up the scroll view
		this.scrollView = (ObservableScrollViewVertical) findViewById(R.id.endless_scrollview);
		// The activity itself is the listener, so onScrollChanged sees every scroll of the list.
		this.scrollView.setScrollViewListener(this);

		// A zero delay still queues the first load behind the messages already waiting, so it
		// starts after onCreate has returned and the views are in place.
		this.diaryContainer.postDelayed(new Runnable() {
			public void run() {

				new getDataOnResume().execute();
			}
		}, 0);

		MeSession.checkNGetCurrentUser(this);
		// The assignment inside the condition refreshes CurrentStatus.personalProfileFlag, which
		// dateStrip reads to decide whether units and goal are shown; with no current user the
		// flag keeps its old value and no health info is loaded.
		if (MeSession.currentUserModel != null
				&& (CurrentStatus.personalProfileFlag = new PersonalHealthInfobl(this)
						.isUserPersonalHealthInfoExist(MeSession.currentUserModel
								.getU_id()))) {
			try {
				this.personalHealthInfo = new PersonalHealthInfobl(this)
						.getPersonalHealthInfoByUser(
								MeSession.currentUserModel.getU_id());
			} catch (ParseException e) {
				new GoogleAnalyticsTracking()
						.googleAnalyticsExceptionHandling(
								AlcoDiaryRollingCalActivity.this, e);
			}
		}

		// Now setting up the listeners
		this.previousButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				try {
					// Steps one period further back from selectedDate, the same step that
					// scrolling to the end of the list takes.
					getDrinkHistoryPrevious();
				} catch (ParseException e) {
					new GoogleAnalyticsTracking()
							.googleAnalyticsExceptionHandling(
									AlcoDiaryRollingCalActivity.this, e);
				}
			}
		});

		nextButton = (Button) findViewById(R.id.btnNext);
		nextButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				try {
					// Passes the field, so Next follows the type read from the intent.
					getDrinkHistoryNext(diaryType);
				} catch (ParseException e) {
					new GoogleAnalyticsTracking()
							.googleAnalyticsExceptionHandling(
									AlcoDiaryRollingCalActivity.this, e);
				}
			}
		});

		ImageButton menuButton = (ImageButton) findViewById(R.id.ibMenu);
		menuButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toggleMenu();
			}
		});

		LinearLayout llMenu = (LinearLayout) findViewById(R.id.llMenu);
		llMenu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toggleMenu();
			}
		});

		ImageButton homeButton = (ImageButton) findViewById(R.id.ibHome);
		homeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The home button behaves like the back key.
				AlcoDiaryRollingCalActivity.this.onBackPressed();
			}
		});
	}

	/**
	 * Sets both arrows from stored records: Next is enabled when AlcoDiaryBL finds a diary date
	 * after endDate for the current user, Previous when it finds one before startDate. A disabled
	 * arrow also stops being clickable and gets the hover drawable. Daily callers pass a null
	 * startDate, so the same day is tested in both directions. The buttons are looked up again by
	 * id on every call.
	 */
	public void enableDisableBtn(Date endDate, Date startDate) {
		// Enable next button
		this.nextButton = (Button) findViewById(R.id.btnNext);
		this.previousButton = (Button) findViewById(R.id.btnPrevious);
		AlcoDiaryBL alcoDiaryBL = new AlcoDiaryBL(getApplicationContext());
		if (alcoDiaryBL.getNextDate(endDate,
				MeSession.checkNGetCurrentUserID(getApplicationContext())) != null) {
			this.nextButton.setClickable(true);
			this.nextButton.setEnabled(true);
			this.nextButton.setBackgroundResource(R.drawable.next_button_selector);
		} else {
			this.nextButton.setClickable(false);
			this.nextButton.setEnabled(false);
			this.nextButton.setBackgroundResource(R.drawable.next_button_hover);
		}

		// Enable previous button
		if (startDate == null) {
			startDate = endDate;
		}

		if (alcoDiaryBL.getPreviousDate(startDate,
				MeSession.checkNGetCurrentUserID(getApplicationContext())) != null) {
			this.previousButton.setClickable(true);
			this.previousButton.setEnabled(true);
			this.previousButton
					.setBackgroundResource(R.drawable.prev_button_selector);
		} else {
			this.previousButton.setClickable(false);
			this.previousButton.setEnabled(false);
			this.previousButton
					.setBackgroundResource(R.drawable.prev_button_hover);
		}
	}

	// Loads the previous period when the list is scrolled to its end
	private class GetDataTask extends AsyncTask<Void, Void, String[]> {
		@Override
		protected String[] doInBackground(Void... params) {
			// doInBackground only hands the load to the UI thread, where the views it adds have to
			// be created, and returns at once. The posted runnable is queued on the main thread
			// ahead of onPostExecute, so the period is built before loading is cleared.
			AlcoDiaryRollingCalActivity.this.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					try {
						getDrinkHistoryPrevious();
					} catch (ParseException e) {
						new GoogleAnalyticsTracking()
								.googleAnalyticsExceptionHandling(
										AlcoDiaryRollingCalActivity.this, e);
					}
					
				}
			});
			
			return null;
		}

		@Override
		protected void onPostExecute(String[] result) {
			super.onPostExecute(result);

			// Clearing the flag lets the next scroll to the bottom start another load.
			loading = false;
			
			progressView.post(new Runnable() {
				
				@Override
				public void run() {
					// Posted to the progress view's queue, so the spinner goes away after the
					// period's views have been added.
					progressBar.setVisibility(View.GONE);
					progressBar.clearAnimation();
				}
			});
			
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// Runs on the UI thread before doInBackground, so the small spinner shows while the
			// older period loads.
			progressBar.setVisibility(View.VISIBLE);
		}
	}

	// Loads the initial diary data
	private class getDataOnResume extends AsyncTask<Void, Void, String[]>{
		@Override
		protected String[] doInBackground(Void... params) {
			// Same hand-off as in GetDataTask: getDrinkHistory adds views, so it runs on the UI
			// thread, queued before onPostExecute.
			AlcoDiaryRollingCalActivity.this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					try {
						getDrinkHistory();
					} catch (ParseException e) {
						new GoogleAnalyticsTracking()
								.googleAnalyticsExceptionHandling(
										AlcoDiaryRollingCalActivity.this, e);
					}
				}
			});
			
			return null;
		}

		@Override
		protected void onPostExecute(String[] result) {
			super.onPostExecute(result);
			
			// Removes the full-screen overlay that onCreate showed, once the first period has been
			// built.
			progressView.setVisibility(View.GONE);
		}
		

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
			progressView.setVisibility(View.VISIBLE);
		}
		
	}
	
	// Overriding slided menu methods
	@Override
	public Class<?> setSlidingMenu() {
		// Supplies the class the base activity uses to build the sliding menu.
		return SlidingMenuBuilderConcrete.class;
	}

	@Override
	public boolean enableHomeIconActionSlidingMenu() {
		return true;
	}

	/**
	 * Builds the period ending at selectedDate with the builder for diaryType, then queues three
	 * attempts to load older periods. Each attempt runs later on the UI thread and steps back only
	 * while the container is shorter than the screen, so a short list grows until it reaches the
	 * screen height. The three branches differ only in the builder they call.
	 */
	private void getDrinkHistory() throws ParseException {
		// Reloads the session user, whose id every diary query below uses.
		MeSession.checkNGetCurrentUser(getApplicationContext());
		
		// Loads the selected period and pre-loads up to three earlier
		// periods while the list does not fill the screen
		if (diaryType == 1) {
			dailyDiary(selectedDate);

			preloadCount = 0;
			while (preloadCount < 3) {
				diaryContainer.post(new Runnable() {
					public void run() {

						// Measured when the runnable runs; once the list is at least as tall as
						// the screen, this attempt loads nothing.
						if (diaryContainer.getHeight() < CurrentStatus.displayHeight) {
							try {
								getDrinkHistoryPrevious();
							} catch (ParseException e) {
								new GoogleAnalyticsTracking()
										.googleAnalyticsExceptionHandling(
												AlcoDiaryRollingCalActivity.this,
												e);
							}
						} else {
							preloadCount = 4;
						}
					}
				});
				preloadCount++;
			}
		} else if (diaryType == 2) {
			weeklyDiary(selectedDate);

			preloadCount = 0;
			while (preloadCount < 3) {
				diaryContainer.post(new Runnable() {
					public void run() {

						if (diaryContainer.getHeight() < CurrentStatus.displayHeight) {
							try {
								getDrinkHistoryPrevious();
							} catch (ParseException e) {
								new GoogleAnalyticsTracking()
										.googleAnalyticsExceptionHandling(
												AlcoDiaryRollingCalActivity.this,
												e);
							}
						} else {
							preloadCount = 4;
						}
					}
				});
				preloadCount++;
			}
		} else if (diaryType == 3) {
			monthlyDiary(selectedDate);

			preloadCount = 0;
			while (preloadCount < 3) {
				diaryContainer.post(new Runnable() {
					public void run() {

						if (diaryContainer.getHeight() < CurrentStatus.displayHeight) {
							try {
								getDrinkHistoryPrevious();
							} catch (ParseException e) {
								new GoogleAnalyticsTracking()
										.googleAnalyticsExceptionHandling(
												AlcoDiaryRollingCalActivity.this,
												e);
							}
						} else {
							preloadCount = 4;
						}
					}
				});
				preloadCount++;
			}
		}
	}

	// Call the function to build for the daily diary
	public void dailyDiary(Date date) {
		if (date == null) {
			dailyDairyView();
		} else {
			this.dateText.setText(PrileLixProperties.simpleDateDisplayFormat
					.format(date));
			AlcoDiaryViewModel diaryILoad = new AlcoDiaryViewModel();
			diaryILoad.setDateInfo(date);
			diaryViewModels.add(diaryILoad);
			dailyDairyViewForSingleDate(diaryILoad);
		}
	}

	// Rebuilds the daily view for all loaded dates
	public void dailyDairyView() {
		this.diaryContainer.removeAllViews();
		if (diaryViewModels.size() > 0) {
			for (int i = 0; i < diaryViewModels.size(); i++) {
				AlcoDiaryViewModel modelToLoad = diaryViewModels.get(i);
				try {
					modelToLoad
							.setAlcoDiaryDetails(new AlcoDiaryBL(
									getApplicationContext()).getDiaryByDateRange(
									MeSession.currentUserModel.getU_id(),
									modelToLoad.getDateInfo(),
									modelToLoad.getDateInfo()));
				} catch (ParseException e) {
					new GoogleAnalyticsTracking()
							.googleAnalyticsExceptionHandling(
									AlcoDiaryRollingCalActivity.this, e);
				}

				LinearLayout currentLayout = new LinearLayout(this);
				currentLayout.setLayoutParams(new LinearLayout.LayoutParams(
						LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
				currentLayout.setId(i);
				currentLayout.setPadding((int) (10 * CurrentStatus.displayDensity),
						(int) (10 * CurrentStatus.displayDensity),
						(int) (10 * CurrentStatus.displayDensity),
						(int) (10 * CurrentStatus.displayDensity));

				TextView dateText = ViewStyle.basic_text_header(this);
				dateText.setId(99);

				// DAY_OF_WEEK of the model's date picks the weekday label; for example
				// Calendar.MONDAY, which is 2, becomes "MON".
				Calendar dairyCalendar = Calendar.getInstance();
				dairyCalendar.setTime(modelToLoad.getDateInfo());
				String dairyDate = this.getDayOfWeek(dairyCalendar
						.get(Calendar.DAY_OF_WEEK))
						+ " "
						+ PrileLixProperties.dayMonthDisplayFormat
								.format(modelToLoad.getDateInfo());
				dateText.setText(dairyDate);

				// Sum of alcohol units for the day: only type 1 entries count, and an entry whose
				// consumption record is missing or fails to load adds nothing.
				float currentUnits = 0;
				currentLayout.addView(dateText);
				if (modelToLoad.getAlcoDiaryDetails().size() > 0) {
					for (AlcoDiaryDetailsModel currentDairyItem : modelToLoad
							.getAlcoDiaryDetails()) {
						if (currentDairyItem.getType() == 1) {
							try {
								UserAlcoholConsumptionModel currentConumption = new UserAlcoholConsumptionBL(
										getApplicationContext())
										.getConsumptionByUuid(currentDairyItem
												.getRecord_uuid());

								if (currentConumption != null) {
									currentUnits += currentConumption
											.getUac_alcohol_cons_units();
								}
							} catch (Exception e) {
								new GoogleAnalyticsTracking()
										.googleAnalyticsExceptionHandling(
												AlcoDiaryRollingCalActivity.this, e);
							}
						}
					}
				}

				SimpleDateFormat simpleDateDisplayFormat = PrileLixProperties.simpleDateDisplayFormat;
				// The strip goes in before the day's content, showing the date, the summed units
				// and, with a health profile, the daily goal.
				this.diaryContainer.addView(dateStrip(
						simpleDateDisplayFormat.format(modelToLoad.getDateInfo()),
						currentUnits));

				// The first (latest) day without records shows the add drink view
				if (i == 0 && modelToLoad.getAlcoDiaryDetails().size() == 0) {
					this.diaryContainer.addView(noDataForToday(new Date()));
				} else {
					this.diaryContainer.addView(currentLayout);
					if (modelToLoad.getAlcoDiaryDetails().size() > 0) {
						try {
							buildUserAlcoholDrinkHistory(modelToLoad
									.getAlcoDiaryDetails());
						} catch (ParseException e) {
							new GoogleAnalyticsTracking()
									.googleAnalyticsExceptionHandling(
											AlcoDiaryRollingCalActivity.this, e);
						}
					} else {
						// A day after the first with no records shows the drink-free day message.
						this.diaryContainer.addView(noData());
					}
				}
			}
		} else {
			this.diaryContainer.addView(noDataForToday(new Date()));
		}
	}

	/**
	 * Builds one day's section at the bottom of the container, used whenever a single day is
	 * added. Unlike the full rebuild, it compares the formatted date with today instead of using
	 * the list index, and it adds the weekday header only when the day has records.
	 */
	public void dailyDairyViewForSingleDate(AlcoDiaryViewModel modelToLoad) {

		if (modelToLoad != null) {
			try {
				// Both bounds of the range are the model's date, so the query covers that one day.
				modelToLoad
						.setAlcoDiaryDetails(new AlcoDiaryBL(
								getApplicationContext()).getDiaryByDateRange(
								MeSession.currentUserModel.getU_id(),
								modelToLoad.getDateInfo(),
								modelToLoad.getDateInfo()));
			} catch (ParseException e) {
				new GoogleAnalyticsTracking()
						.googleAnalyticsExceptionHandling(
								AlcoDiaryRollingCalActivity.this, e);
			}
			float currentUnits = 0;

			LinearLayout currentLayout = new LinearLayout(this);
			currentLayout.setLayoutParams(new LinearLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
			currentLayout.setPadding((int) (10 * CurrentStatus.displayDensity),
					(int) (10 * CurrentStatus.displayDensity),
					(int) (10 * CurrentStatus.displayDensity),
					(int) (10 * CurrentStatus.displayDensity));

			TextView dateText = ViewStyle.basic_text_header(this);

			dateText.setId(99);

			Calendar dairyCalendar = Calendar.getInstance();
			dairyCalendar.setTime(modelToLoad.getDateInfo());
			String dairyDate = this.getDayOfWeek(dairyCalendar
					.get(Calendar.DAY_OF_WEEK))
					+ " "
					+ PrileLixProperties.dayMonthDisplayFormat
							.format(modelToLoad.getDateInfo());
			dateText.setText(dairyDate);

			currentLayout.addView(dateText);
			if (modelToLoad.getAlcoDiaryDetails().size() > 0) {
				for (AlcoDiaryDetailsModel currentDairyItem : modelToLoad
						.getAlcoDiaryDetails()) {

					if (currentDairyItem.getType() == 1) {
						try {
							UserAlcoholConsumptionModel currentConumption = new UserAlcoholConsumptionBL(
									getApplicationContext())
									.getConsumptionByUuid(currentDairyItem
											.getRecord_uuid());

							if (currentConumption != null) {
								currentUnits += currentConumption
										.getUac_alcohol_cons_units();
							}

						} catch (Exception e) {
							new GoogleAnalyticsTracking()
									.googleAnalyticsExceptionHandling(
											AlcoDiaryRollingCalActivity.this, e);
						}
					}
				}
			}
			SimpleDateFormat simpleDateDisplayFormat = PrileLixProperties.simpleDateDisplayFormat;
			this.diaryContainer.addView(dateStrip(
					simpleDateDisplayFormat
							.format(modelToLoad.getDateInfo()), currentUnits));

			// Today without recorded drinks shows the add drink view
			if (simpleDateDisplayFormat.format(modelToLoad.getDateInfo())
					.equalsIgnoreCase(
							simpleDateDisplayFormat
									.format(new Date()))
					&& modelToLoad.getAlcoDiaryDetails().size() == 0) {
				this.diaryContainer.addView(noDataForToday(new Date()));
			} else {
				if (modelToLoad.getAlcoDiaryDetails().size() > 0) {
					this.diaryContainer.addView(currentLayout);

					try {
						buildUserAlcoholDrinkHistory(modelToLoad
								.getAlcoDiaryDetails());
					} catch (ParseException e) {
						new GoogleAnalyticsTracking()
								.googleAnalyticsExceptionHandling(
										AlcoDiaryRollingCalActivity.this, e);
					}

				} else {
					// Any other day without records shows the drink-free day message.
					this.diaryContainer.addView(noData());
				}
			}
		} else {
			this.diaryContainer.addView(noDataForToday(new Date()));
		}
	}

	// Build the Weekly diary
	public void weeklyDiary(Date date) {
		if (date == null) {
			weeklyDairyView();
		} else {
			Calendar calendar = Calendar.getInstance();
			calendar.clear();
			calendar.setTime(date);
			// The clones keep the end and start calendars apart, so moving the start back leaves
			// the end at the given date, time of day included.
			Calendar endDateCalendar = (Calendar) calendar.clone();
			Calendar startDateCalendar = (Calendar) endDateCalendar.clone();
			startDateCalendar.add(Calendar.DAY_OF_YEAR, -6);
			weekStartDate = startDateCalendar.getTime();
			weekEndDate = endDateCalendar.getTime();

			AlcoDiaryViewModel weekModel = new AlcoDiaryViewModel();
			weekModel.setDateInfo(weekStartDate);
			diaryViewModels.add(weekModel);

			weeklyDairyViewForSingleWeek(weekModel);
		}
	}

	// Build the month diary
	public void monthlyDiary(Date date) {
		if (date == null) {
			monthlyDairyView();
		} else {
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(date);
			Calendar endDateCalendar = (Calendar) calendar.clone();
			Calendar startDateCalendar = (Calendar) endDateCalendar.clone();
			startDateCalendar.add(Calendar.DAY_OF_YEAR, -29);

			monthStartDate = startDateCalendar.getTime();
			monthEndDate = endDateCalendar.getTime();
			AlcoDiaryViewModel monthModel = new AlcoDiaryViewModel();
			monthModel.setDateInfo(monthStartDate);
			diaryViewModels.add(monthModel);

			monthlyDairyViewSingleMonth(monthModel);
		}
	}

	// Build the weekly view for a single week
	public void weeklyDairyViewForSingleWeek(AlcoDiaryViewModel modelToLoad) {
		if (modelToLoad != null) {

			try {
				modelToLoad
						.setAlcoDiaryDetails(new AlcoDiaryBL(
								getApplicationContext()).getDiaryByDateRange(
								MeSession.currentUserModel.getU_id(),
								modelToLoad.getDateInfo(),
								new DateFunctions().incrementDateByDays(
										modelToLoad.getDateInfo(), 6)));
			} catch (ParseException e) {
				new GoogleAnalyticsTracking()
						.googleAnalyticsExceptionHandling(
								AlcoDiaryRollingCalActivity.this, e);
			}

			SimpleDateFormat simpleDateDisplayFormat = PrileLixProperties.simpleDateDisplayFormat;
			// Dates are compared through the display format, so only the calendar day of the
			// week's last day matters, not its time.
			if (simpleDateDisplayFormat
					.format(
							new DateFunctions().incrementDateByDays(
									modelToLoad.getDateInfo(), 6))
					.equalsIgnoreCase(
							simpleDateDisplayFormat.format(new Date()))
					&& modelToLoad.getAlcoDiaryDetails().size() == 0)
			{
				// noDataForWeekAndMonth is given today and labels the span from six days before it
				// to today.
				this.diaryContainer.addView(noDataForWeekAndMonth(new Date()));
			} else {
				dateInfoWeekly(modelToLoad.getDateInfo());
				if (modelToLoad.getAlcoDiaryDetails().size() > 0) {

					// model collects the current day's entries until the day changes; createDay
					// forces a header for the first entry.
					List<AlcoDiaryDetailsModel> model = new ArrayList<AlcoDiaryDetailsModel>();
					boolean createDay = true;

					Date currentDate = null;
					// Group the records by day, each day under its own strip
					for (AlcoDiaryDetailsModel modelCurrent : modelToLoad
							.getAlcoDiaryDetails()) {

						// Rebuilds the entry's date at midnight from the Date getters: getYear
						// counts from 1900 and getMonth is zero-based like Calendar.MONTH, so an
						// entry at 14:30 on the 5th of a month becomes 00:00 on the 5th.
						Calendar calendarObj = Calendar.getInstance();
						calendarObj.clear();
						calendarObj.set(Calendar.YEAR, modelCurrent
								.getDateTime().getYear() + 1900);
						calendarObj.set(Calendar.MONTH, modelCurrent
								.getDateTime().getMonth());
						calendarObj.set(Calendar.DAY_OF_MONTH, modelCurrent
								.getDateTime().getDate());

						Date dateToSet = calendarObj.getTime();

						// A new group starts whenever this entry's day differs from the previous
						// entry's. equalsIgnoreCase(null) is false, so the first entry starts one,
						// as createDay also ensures. Grouping follows the order
						// getDiaryByDateRange returns: a day whose entries are not adjacent gets
						// another header where it reappears.
						if (simpleDateDisplayFormat.format(dateToSet)
								.equalsIgnoreCase(
										currentDate == null ? null
												: simpleDateDisplayFormat
														.format(currentDate)) == false
								|| createDay == true) {

							try {
								// Draws the previous day's tiles before the next header goes in,
								// so tiles sit under their own day; on the first entry the list is
								// empty and nothing is drawn.
								buildUserAlcoholDrinkHistory(model);
							} catch (ParseException e) {
								new GoogleAnalyticsTracking()
										.googleAnalyticsExceptionHandling(
												AlcoDiaryRollingCalActivity.this,
												e);
							}

							model.clear();

							// black_strip wraps this layout in the day header strip, and the
							// returned container is what holds the weekday text.
							LinearLayout tempLayout = new LinearLayout(this);
							tempLayout.setId(49);
							LinearLayout containerLayout = ViewStyle
									.black_strip(tempLayout);

							TextView dateText = ViewStyle
									.basic_text_header(this);
							Calendar dairyCalendar = Calendar.getInstance();
							dairyCalendar.setTime(dateToSet);
							String dairyDate = this.getDayOfWeek(dairyCalendar
									.get(Calendar.DAY_OF_WEEK))
									+ " "
									+ PrileLixProperties.dayMonthDisplayFormat
											.format(dateToSet);
							dateText.setText(dairyDate);
							containerLayout.addView(dateText);
							diaryContainer.addView(containerLayout);

							createDay = false;
							currentDate = dateToSet;
						}

						if (modelCurrent.getType() == 1) {
							try {
								new UserAlcoholConsumptionBL(
										getApplicationContext())
										.getConsumptionByUuid(
												modelCurrent.getRecord_uuid())
										.getUac_alcohol_cons_units();

							} catch (Exception e) {
								new GoogleAnalyticsTracking()
										.googleAnalyticsExceptionHandling(
												AlcoDiaryRollingCalActivity.this,
												e);
							}
						}

						model.add(modelCurrent);
					}

					// Draws the tiles of the last day, which no later day change would trigger.
					try {
						buildUserAlcoholDrinkHistory(model);
					} catch (ParseException e) {
						new GoogleAnalyticsTracking()
								.googleAnalyticsExceptionHandling(
										AlcoDiaryRollingCalActivity.this, e);
					}
				} else {
					// A week with records elsewhere but none in range, and not ending today, shows
					// the no-drinks message under its strip.
					this.diaryContainer.addView(noData());
				}
			}
		} else {
			// A null model shows the empty block labelled up to today.
			this.diaryContainer.addView(noDataForWeekAndMonth(new Date()));
		}
	}

	// Show the week information for weekly view
	public void dateInfoWeekly(Date startDate) {
		String diaryDate = "";
		List<AlcoDiaryDetailsModel> diaryDetails = new ArrayList<AlcoDiaryDetailsModel>();

		diaryDate = PrileLixProperties.simpleDateDisplayFormat
				.format(startDate)
				+ " to "
				+ PrileLixProperties.simpleDateDisplayFormat
						.format(new DateFunctions().incrementDateByDays(
								startDate, 6));
		try {
			diaryDetails = new AlcoDiaryBL(getApplicationContext())
					.getDiaryByDateRange(
							MeSession.currentUserModel.getU_id(), startDate,
							new DateFunctions().incrementDateByDays(startDate,
									6));

			float currentUnits = 0;
			for (AlcoDiaryDetailsModel currentDairyItem : diaryDetails) {
				if (currentDairyItem.getType() == 1) {

					UserAlcoholConsumptionModel currentConumption = new UserAlcoholConsumptionBL(
							getApplicationContext())
							.getConsumptionByUuid(currentDairyItem
									.getRecord_uuid());

					// A missing consumption record adds nothing to the total.
					if (currentConumption != null) {
						currentUnits += currentConumption
								.getUac_alcohol_cons_units();
					}
				}
			}
			if (MeSession.currentUserModel != null
					&& (CurrentStatus.personalProfileFlag = new PersonalHealthInfobl(this)
							.isUserPersonalHealthInfoExist(MeSession.currentUserModel
									.getU_id()))) {
				try {
					this.personalHealthInfo = new PersonalHealthInfobl(this)
							.getPersonalHealthInfoByUser(MeSession.currentUserModel
									.getU_id());
				} catch (ParseException e) {
					new GoogleAnalyticsTracking()
							.googleAnalyticsExceptionHandling(
									AlcoDiaryRollingCalActivity.this, e);
				}
			}
			this.diaryContainer.addView(dateStrip(diaryDate, currentUnits));
		} catch (ParseException e) {
			new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(
					AlcoDiaryRollingCalActivity.this, e);
		}
	}

	// Builds the strip with the period, consumed units and the goal
	public ViewGroup dateStrip(String diaryDate, float currentUnits) {
		LinearLayout stripLayout = ViewStyle.diaryDateStrip(this);
		LinearLayout infoLayout = ViewStyle.diaryDateStripInfo(this);
		LinearLayout scoreLayout = ViewStyle.diaryDateStripScore(this);

		TextView dateInfoText = ViewStyle.diaryDateInfo(this);
		dateInfoText.setText(diaryDate);
		infoLayout.addView(dateInfoText);

		TextView unitsText = ViewStyle.diaryScoreInfo(this);
		if (CurrentStatus.personalProfileFlag) {
			try {
				// Reads the health info again for each strip, so a goal changed elsewhere shows on
				// the next build.
				this.personalHealthInfo = new PersonalHealthInfobl(this)
						.getPersonalHealthInfoByUser(MeSession.currentUserModel
								.getU_id());
			} catch (ParseException e) {
				new GoogleAnalyticsTracking()
						.googleAnalyticsExceptionHandling(
								AlcoDiaryRollingCalActivity.this, e);
			}
			TextView goalText = ViewStyle.diaryScoreInfo(this);
			double goalVal = 0;
			double weeklyGoal = this.personalHealthInfo.getUhi_weekly_goal();
			// The weekly goal is scaled to the shown period
			if (this.diaryType == 1) {
				// A weekly goal of 14 units gives 2 a day, 14 a week and 30 × 2 = 60 for the
				// thirty-day span; any other type leaves the goal at 0.
				goalVal = weeklyGoal / 7.0;
			} else if (this.diaryType == 2) {
				goalVal = this.personalHealthInfo.getUhi_weekly_goal();
			} else if (this.diaryType == 3) {
				goalVal = 30.0 * (weeklyGoal / 7.0);
			}
			String unitsConsumed = getResources().getString(R.string.UNITS_CONSUMED);
			DecimalFormat goalFormat = PrileLixProperties.goalFormat;
			// Units and goal go through the same goalFormat, so both show with the same precision.
			unitsText.setText(unitsConsumed + " " + goalFormat.format(currentUnits)
					+ " " + getResources().getString(R.string.DIARY_UNITS));
			goalText.setText(getResources().getString(R.string.UNITS_GOAL) + " "
					+ goalFormat.format(goalVal) + " "
					+ getResources().getString(R.string.DIARY_UNITS));
			scoreLayout.addView(unitsText);
			scoreLayout.addView(goalText);
		}
		stripLayout.addView(infoLayout);
		stripLayout.addView(scoreLayout);
		return stripLayout;
	}

	// Build the monthly view for a single month
	public void monthlyDairyViewSingleMonth(AlcoDiaryViewModel modelToLoad) {
		if (modelToLoad != null) {

			try {
				modelToLoad
						.setAlcoDiaryDetails(new AlcoDiaryBL(
								getApplicationContext()).getDiaryByDateRange(
								MeSession.currentUserModel.getU_id(),
								modelToLoad.getDateInfo(),
								new DateFunctions().incrementDateByDays(
										modelToLoad.getDateInfo(), 29)));
			} catch (ParseException e) {
				new GoogleAnalyticsTracking()
						.googleAnalyticsExceptionHandling(
								AlcoDiaryRollingCalActivity.this, e);
			}

			SimpleDateFormat simpleDateDisplayFormat = PrileLixProperties.simpleDateDisplayFormat;
			if (simpleDateDisplayFormat
					.format(
							new DateFunctions().incrementDateByDays(
									modelToLoad.getDateInfo(), 29))
					.equalsIgnoreCase(
							simpleDateDisplayFormat.format(new Date()))
					&& modelToLoad.getAlcoDiaryDetails().size() == 0)
			{
				this.diaryContainer.addView(noDataForWeekAndMonth(new Date()));
			} else {
				/* Monthly diary */
				dateInfoMonth(modelToLoad.getDateInfo());

				if (modelToLoad.getAlcoDiaryDetails().size() > 0) {
					List<AlcoDiaryDetailsModel> model = new ArrayList<AlcoDiaryDetailsModel>();
					boolean createDay = true;

					// Group the records by day, each day under its own strip
					Date currentDate = null;

					for (AlcoDiaryDetailsModel modelCurrent : modelToLoad
							.getAlcoDiaryDetails()) {
						Calendar calendarObj = Calendar.getInstance();
						calendarObj.clear();
						calendarObj.set(Calendar.YEAR, modelCurrent
								.getDateTime().getYear() + 1900);
						calendarObj.set(Calendar.MONTH, modelCurrent
								.getDateTime().getMonth());
						calendarObj.set(Calendar.DAY_OF_MONTH, modelCurrent
								.getDateTime().getDate());

						Date dateToSet = calendarObj.getTime();

						// Same day-change rule as in the weekly builder: a header each time the
						// day differs from the previous entry's.
						if (simpleDateDisplayFormat.format(dateToSet)
								.equalsIgnoreCase(
										currentDate == null ? null
												: simpleDateDisplayFormat
														.format(currentDate)) == false
								|| createDay == true) {
							try {
								// Draws the finished day's tiles before the next day's header.
								buildUserAlcoholDrinkHistory(model);
							} catch (ParseException e) {
								new GoogleAnalyticsTracking()
										.googleAnalyticsExceptionHandling(
												AlcoDiaryRollingCalActivity.this,
												e);
							}

							model.clear();

							LinearLayout tempLayout = new LinearLayout(this);
							tempLayout.setId(49);
							LinearLayout containerLayout = ViewStyle
									.black_strip(tempLayout);

							TextView dateText = ViewStyle
									.basic_text_header(this);
							Calendar dairyCalendar = Calendar.getInstance();
							dairyCalendar.setTime(dateToSet);
							String dairyDate = this.getDayOfWeek(dairyCalendar
									.get(Calendar.DAY_OF_WEEK))
									+ " "
									+ PrileLixProperties.dayMonthDisplayFormat
											.format(dateToSet);
							dateText.setText(dairyDate);
							containerLayout.addView(dateText);
							diaryContainer.addView(containerLayout);

							createDay = false;
							currentDate = dateToSet;

						}

						if (modelCurrent.getType() == 1) {
							try {
								new UserAlcoholConsumptionBL(
										getApplicationContext())
										.getConsumptionByUuid(
												modelCurrent.getRecord_uuid())
										.getUac_alcohol_cons_units();
							} catch (Exception e) {
								new GoogleAnalyticsTracking()
										.googleAnalyticsExceptionHandling(
												AlcoDiaryRollingCalActivity.this,
												e);
							}
						}
						model.add(modelCurrent);
					}

					try {
						// Draws the tiles of the span's last day.
						buildUserAlcoholDrinkHistory(model);
					} catch (ParseException e) {
						new GoogleAnalyticsTracking()
								.googleAnalyticsExceptionHandling(
										AlcoDiaryRollingCalActivity.this, e);

					}
				} else {
					this.diaryContainer.addView(noData());
				}
			}
		} else {
			// A null model shows the empty block labelled up to today.
			this.diaryContainer.addView(noDataForWeekAndMonth(new Date()));
		}
	}

	// Rebuilds the monthly view for all loaded months
	public void monthlyDairyView() {
		this.diaryContainer.removeAllViews();

		if (diaryViewModels.size() > 0) {
			for (int i = 0; i < diaryViewModels.size(); i++) {
				AlcoDiaryViewModel modelToLoad = diaryViewModels.get(i);
				try {
					modelToLoad
							.setAlcoDiaryDetails(new AlcoDiaryBL(
									getApplicationContext())
									.getDiaryByDateRange(
											MeSession.currentUserModel
													.getU_id(), modelToLoad
													.getDateInfo(),
											new DateFunctions()
													.incrementDateByDays(
															modelToLoad
																	.getDateInfo(),
															29)));
				} catch (ParseException e) {
					new GoogleAnalyticsTracking()
							.googleAnalyticsExceptionHandling(
									AlcoDiaryRollingCalActivity.this, e);

				}

				SimpleDateFormat simpleDateDisplayFormat = PrileLixProperties.simpleDateDisplayFormat;
				// i == 0 limits the add-drink block to the period built first.
				if (i == 0
						&& simpleDateDisplayFormat
								.format(
										new DateFunctions()
												.incrementDateByDays(
														modelToLoad
																.getDateInfo(),
														29))
								.equalsIgnoreCase(
										simpleDateDisplayFormat
												.format(new Date()))
						&& modelToLoad.getAlcoDiaryDetails().size() == 0)
				{
					this.diaryContainer
							.addView(noDataForWeekAndMonth(new Date()));
				} else {
					/* Monthly diary */
					dateInfoMonth(modelToLoad.getDateInfo());

					if (modelToLoad.getAlcoDiaryDetails().size() > 0) {

						List<AlcoDiaryDetailsModel> model = new ArrayList<AlcoDiaryDetailsModel>();
						boolean createDay = true;
						Date currentDate = null;

						for (AlcoDiaryDetailsModel currentDairyItem : modelToLoad
								.getAlcoDiaryDetails()) {
							Calendar calendarObj = Calendar.getInstance();
							calendarObj.clear();
							calendarObj.set(Calendar.YEAR, currentDairyItem
									.getDateTime().getYear() + 1900);
							calendarObj.set(Calendar.MONTH, currentDairyItem
									.getDateTime().getMonth());
							calendarObj.set(Calendar.DAY_OF_MONTH,
									currentDairyItem.getDateTime().getDate());
							Date dateToSet = calendarObj.getTime();

							// A header each time the entry's day differs from the previous
							// entry's, as in the single-span builder.
							if (simpleDateDisplayFormat.format(dateToSet)
									.equalsIgnoreCase(
											currentDate == null ? null
													: simpleDateDisplayFormat
															.format(currentDate)) == false
									|| createDay == true) {
								try {
									buildUserAlcoholDrinkHistory(model);
								} catch (ParseException e) {
									new GoogleAnalyticsTracking()
											.googleAnalyticsExceptionHandling(
													AlcoDiaryRollingCalActivity.this,
													e);
								}

								model.clear();

								LinearLayout tempLayout = new LinearLayout(this);
								tempLayout.setId(49);
								LinearLayout containerLayout = ViewStyle
										.black_strip(tempLayout);

								TextView dateText = ViewStyle
										.basic_text_header(this);
								Calendar dairyCalendar = Calendar.getInstance();
								dairyCalendar.setTime(dateToSet);
								String dairyDate = this
										.getDayOfWeek(dairyCalendar
												.get(Calendar.DAY_OF_WEEK))
										+ " "
										+ PrileLixProperties.dayMonthDisplayFormat
												.format(dateToSet);
								dateText.setText(dairyDate);
								containerLayout.addView(dateText);
								diaryContainer.addView(containerLayout);

								currentDate = dateToSet;
								createDay = false;
							}

							if (currentDairyItem.getType() == 1) {
								try {
									new UserAlcoholConsumptionBL(
											getApplicationContext())
											.getConsumptionByUuid(
													currentDairyItem
															.getRecord_uuid())
											.getUac_alcohol_cons_units();
								} catch (Exception e) {
									new GoogleAnalyticsTracking()
											.googleAnalyticsExceptionHandling(
													AlcoDiaryRollingCalActivity.this,
													e);
								}
							}

							model.add(currentDairyItem);
						}

						try {
							buildUserAlcoholDrinkHistory(model);
						} catch (ParseException e) {
							new GoogleAnalyticsTracking()
									.googleAnalyticsExceptionHandling(
											AlcoDiaryRollingCalActivity.this, e);
						}

					} else {
						this.diaryContainer.addView(noData());
					}
				}
			}
		} else {
			// With nothing loaded, the empty block labelled up to today is shown.
			this.diaryContainer.addView(noDataForWeekAndMonth(new Date()));
		}
	}

	// Rebuilds the weekly view for all loaded weeks
	public void weeklyDairyView() {
		this.diaryContainer.removeAllViews();
		if (diaryViewModels.size() > 0) {
			for (int i = 0; i < diaryViewModels.size(); i++) {
				AlcoDiaryViewModel modelToLoad = diaryViewModels.get(i);

				try {
					modelToLoad
							.setAlcoDiaryDetails(new AlcoDiaryBL(
									getApplicationContext())
									.getDiaryByDateRange(
											MeSession.currentUserModel
													.getU_id(), modelToLoad
													.getDateInfo(),
											new DateFunctions()
													.incrementDateByDays(
															modelToLoad
																	.getDateInfo(),
															6)));
				} catch (ParseException e) {
					new GoogleAnalyticsTracking()
							.googleAnalyticsExceptionHandling(
									AlcoDiaryRollingCalActivity.this, e);
				}
				SimpleDateFormat simpleDateDisplayFormat = PrileLixProperties.simpleDateDisplayFormat;
				// i == 0 limits the add-drink block to the week built first.
				if (i == 0
						&& simpleDateDisplayFormat
								.format(
										new DateFunctions()
												.incrementDateByDays(
														modelToLoad
																.getDateInfo(),
														6))
								.equalsIgnoreCase(
										simpleDateDisplayFormat
												.format(new Date()))
						&& modelToLoad.getAlcoDiaryDetails().size() == 0)
				{
					this.diaryContainer
							.addView(noDataForWeekAndMonth(new Date()));
				} else {
					dateInfoWeekly(modelToLoad.getDateInfo());
					if (modelToLoad.getAlcoDiaryDetails().size() > 0) {

						List<AlcoDiaryDetailsModel> model = new ArrayList<AlcoDiaryDetailsModel>();
						boolean createDay = true;
						Date currentDate = null;
						// Group the records by day, each day under its own strip
						for (AlcoDiaryDetailsModel modelCurrent : modelToLoad
								.getAlcoDiaryDetails()) {

							Calendar calendarObj = Calendar.getInstance();
							calendarObj.clear();
							calendarObj.set(Calendar.YEAR, modelCurrent
									.getDateTime().getYear() + 1900);
							calendarObj.set(Calendar.MONTH, modelCurrent
									.getDateTime().getMonth());
							calendarObj.set(Calendar.DAY_OF_MONTH, modelCurrent
									.getDateTime().getDate());

							Date dateToSet = calendarObj.getTime();

							// A header each time the entry's day differs from the previous
							// entry's, as in the single-week builder.
							if (simpleDateDisplayFormat.format(dateToSet)
									.equalsIgnoreCase(
											currentDate == null ? null
													: simpleDateDisplayFormat
															.format(currentDate)) == false
									|| createDay == true) {
								try {
									buildUserAlcoholDrinkHistory(model);
								} catch (ParseException e) {
									new GoogleAnalyticsTracking()
											.googleAnalyticsExceptionHandling(
													AlcoDiaryRollingCalActivity.this,
													e);
								}

								model.clear();

								LinearLayout tempLayout = new LinearLayout(this);
								tempLayout.setId(49);
								LinearLayout containerLayout = ViewStyle
										.black_strip(tempLayout);

								TextView dateText = ViewStyle
										.basic_text_header(this);
								Calendar dairyCalendar = Calendar.getInstance();
								dairyCalendar.setTime(dateToSet);
								String dairyDate = this
										.getDayOfWeek(dairyCalendar
												.get(Calendar.DAY_OF_WEEK))
										+ " "
										+ PrileLixProperties.dayMonthDisplayFormat
												.format(dateToSet);
								dateText.setText(dairyDate);
								containerLayout.addView(dateText);
								diaryContainer.addView(containerLayout);

								currentDate = dateToSet;
								createDay = false;
							}

							if (modelCurrent.getType() == 1) {
								try {
									new UserAlcoholConsumptionBL(
											getApplicationContext())
											.getConsumptionByUuid(
													modelCurrent
															.getRecord_uuid())
											.getUac_alcohol_cons_units();
								} catch (Exception e) {
									new GoogleAnalyticsTracking()
											.googleAnalyticsExceptionHandling(
													AlcoDiaryRollingCalActivity.this,
													e);
								}
							}

							model.add(modelCurrent);
						}

						try {
							buildUserAlcoholDrinkHistory(model);
						} catch (ParseException e) {
							new GoogleAnalyticsTracking()
									.googleAnalyticsExceptionHandling(
											AlcoDiaryRollingCalActivity.this, e);
						}
					} else {
						this.diaryContainer.addView(noData());
					}
				}
			}
		} else {
			// With nothing loaded, the empty block labelled up to today is shown.
			this.diaryContainer.addView(noDataForWeekAndMonth(new Date()));
		}
	}

	// Show the month information
	public void dateInfoMonth(Date startDate) {
		String diaryDate = "";
		List<AlcoDiaryDetailsModel> diaryDetails = new ArrayList<AlcoDiaryDetailsModel>();
		diaryDate = PrileLixProperties.simpleDateDisplayFormat
				.format(startDate)
				+ " to "
				+ PrileLixProperties.simpleDateDisplayFormat
						.format(new DateFunctions().incrementDateByDays(
								startDate, 29));

		try {
			diaryDetails = new AlcoDiaryBL(getApplicationContext())
					.getDiaryByDateRange(
							MeSession.currentUserModel.getU_id(), startDate,
							new DateFunctions().incrementDateByDays(startDate,
									29));

			float currentUnits = 0;
			for (AlcoDiaryDetailsModel currentDairyItem : diaryDetails) {
				if (currentDairyItem.getType() == 1) {
					UserAlcoholConsumptionModel currentConumption = new UserAlcoholConsumptionBL(
							getApplicationContext())
							.getConsumptionByUuid(
									currentDairyItem.getRecord_uuid());
					if (currentConumption != null) {
						currentUnits += currentConumption
								.getUac_alcohol_cons_units();
					}

				}
			}
			if (MeSession.currentUserModel != null
					&& (CurrentStatus.personalProfileFlag = new PersonalHealthInfobl(this)
							.isUserPersonalHealthInfoExist(MeSession.currentUserModel
									.getU_id()))) {
				try {
					this.personalHealthInfo = new PersonalHealthInfobl(this)
							.getPersonalHealthInfoByUser(MeSession.currentUserModel
									.getU_id());
				} catch (ParseException e) {
					new GoogleAnalyticsTracking()
							.googleAnalyticsExceptionHandling(
									AlcoDiaryRollingCalActivity.this, e);
				}
			}
			this.diaryContainer.addView(dateStrip(diaryDate, currentUnits));
		} catch (ParseException e) {
			new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(
					AlcoDiaryRollingCalActivity.this, e);
		}
	}

	// Lays out the diary entries in rows of four
	public void buildUserAlcoholDrinkHistory(
			List<AlcoDiaryDetailsModel> diaryList) throws ParseException {
		int sdkVersion = Build.VERSION.SDK_INT;
		LinearLayout linearlayoutRow;
		LinearLayout linearlayoutCol;

		int numberOfrows = 0;

		// Rows are the ceiling of entries / 4: 9 entries give 2 full rows and a remainder of 1, so
		// 3 rows; 8 entries give exactly 2.
		numberOfrows = diaryList.size();
		int rem = numberOfrows % 4;
		int rows = numberOfrows / 4;
		if (rem > 0) {
			numberOfrows = rows;
			numberOfrows++;
		} else {
			numberOfrows = rows;
		}
		// index walks diaryList across all rows, so entry k lands in row k / 4 and column k % 4.
		int index = 0;
		// An empty list adds nothing, not even the separator, which lets the day-grouping loops
		// call this before their first header.
		if (diaryList.size() > 0) {
			for (int forrows = 0; forrows < numberOfrows; forrows++) {
				if (index < diaryList.size()) {
					LinearLayout allRow = new LinearLayout(this);
					allRow.setId(forrows);
					linearlayoutRow = ViewStyle
							.drink_history_row_container(allRow);
					// The last row stops adding tiles when the entries run out, leaving its
					// remaining columns empty.
					for (int forcols = 0; forcols < 4; forcols++) {

						if (index < diaryList.size()) {

							// Caption under the tile, later filled with the entry's time followed
							// by " hr".
							TextView textOne = new TypefacedTextView(
									getApplicationContext());
							textOne.setTypeface(TypefacedTextView.createTypeface(this, TypefacedTextView.VAG_REGULAR));
							textOne.setLayoutParams(new LayoutParams(
									LayoutParams.WRAP_CONTENT,
									LayoutParams.WRAP_CONTENT));
							textOne.setGravity(Gravity.CENTER_HORIZONTAL);
							textOne.setTextSize(12);

							ImageView calImage = ViewStyle
									.drink_history_image(this);

							AlcoDiaryDetailsModel modelCurrent = (AlcoDiaryDetailsModel) diaryList
									.get(index);

							// Each tile starts as a bare layout; only the branches below style it
							// and give it the diary id.
							linearlayoutCol = new LinearLayout(this);
							switch (modelCurrent.getType()) {
							case 1: {
								UserAlcoholConsumptionModel consumptionModel = new UserAlcoholConsumptionBL(
										getApplicationContext())
										.getConsumptionByUuid(modelCurrent
												.getRecord_uuid());

								// Without a consumption record the tile gets no image and no id or
								// tag.
								if (consumptionModel != null) {

									linearlayoutCol = ViewStyle
											.drink_history_column_container(linearlayoutCol);
									linearlayoutCol.setId(modelCurrent
											.getAlcodiaryId());
									// The diary id is kept as a string tag;
									// drinkHistoryInfoListener parses it back to look the entry
									// up.
									linearlayoutCol.setTag(modelCurrent
											.getAlcodiaryId() + "");

									textOne.setText(PrileLixProperties.currentTime24Hr
											.format(consumptionModel
													.getUac_consumed_time())
											+ " hr");

									DrinkModel drink = new DrinkBL(this)
											.getDrinkById(consumptionModel
													.getUac_d_id());
									// Image choice, first match wins: the user's photo when its
									// file exists; else the drink's own image file when set, not
									// the text "null" and present; else, with an image path set
									// but missing, the category drawable; else, with no image
									// path, a name-based image for filter-search drinks or the
									// category drawable. Photos become the rounded background, the
									// other images the rounded picture over a bordered background.
									if (consumptionModel
											.getUac_drink_img_name() != null
											&& new File(
													consumptionModel
															.getUac_drink_img_name())
													.exists()) {
										// The photo taken by the user
										try {

											InputStream is = new FileInputStream(
													new File(
															consumptionModel
																	.getUac_drink_img_name()));
											Bitmap bitmapImage = BitmapFactory
													.decodeStream(is);
											calImage.setBackground(new BitmapDrawable(
													getResources(),
													getRoundedCornerImage(bitmapImage)));

											is.close();
										} catch (FileNotFoundException e) {
											new GoogleAnalyticsTracking()
													.googleAnalyticsExceptionHandling(
															AlcoDiaryRollingCalActivity.this,
															e);
										} catch (IOException e) {
											new GoogleAnalyticsTracking()
													.googleAnalyticsExceptionHandling(
															AlcoDiaryRollingCalActivity.this,
															e);
										}
									} else if (drink.getD_image() != null
											&& !drink.getD_image()
													.equalsIgnoreCase("null")) {
										if (new File(drink.getD_image())
												.exists()) {
											// The stored drink image
											try {
												InputStream is = new FileInputStream(
														new File(drink
																.getD_image()));
												Bitmap bitmapImage = BitmapFactory
														.decodeStream(is);
												calImage.setBackground(new BitmapDrawable(
														getResources(),
														getRoundedCornerImage(bitmapImage)));
												is.close();
											} catch (FileNotFoundException e) {
												new GoogleAnalyticsTracking()
														.googleAnalyticsExceptionHandling(
																AlcoDiaryRollingCalActivity.this,
																e);
											} catch (IOException e) {
												new GoogleAnalyticsTracking()
														.googleAnalyticsExceptionHandling(
																AlcoDiaryRollingCalActivity.this,
																e);
											}
										} else {
											// The drink category image
											int imgId = getResources()
													.getIdentifier(
															new DrinkCategoryBL(
																	this)
																	.getCategoryImgById(drink
																			.getD_dc_id()),
															"drawable",
															getPackageName());
											// getIdentifier resolves the category's image name to
											// a drawable id in this package; a name with no
											// matching drawable gives 0.
											Bitmap bitmapImage = BitmapFactory
													.decodeResource(
															getResources(),
															imgId);
											calImage.setBackgroundResource(R.drawable.dairy_icon_border);
											calImage.setImageBitmap(getRoundedCornerImage(bitmapImage));
										}
									} else {
										int imgId;
										if (drink.is_filterSearch()) {
											imgId = DrinkImageRetriever
													.getImageResourceIdForDrinkName(
															getApplicationContext(),
															drink.getD_name(),
															true);
										} else {
											imgId = getResources()
													.getIdentifier(
															new DrinkCategoryBL(
																	this)
																	.getCategoryImgById(drink
																			.getD_dc_id()),
															"drawable",
															getPackageName());
										}
										Bitmap bitmapImage = BitmapFactory
												.decodeResource(
														getResources(), imgId);
										calImage.setBackgroundResource(R.drawable.dairy_icon_border);
										calImage.setImageBitmap(getRoundedCornerImage(bitmapImage));
									}
									linearlayoutCol.addView(calImage);
								}
							}
								break;

							// Assessment entry: a fixed audit title above a badge with the score,
							// whose drawable is picked by getIs_for_nudge being 0 or not.
							case 2: {
								linearlayoutCol = ViewStyle
										.drink_history_column_container(linearlayoutCol);
								linearlayoutCol.setId(modelCurrent
										.getAlcodiaryId());
								linearlayoutCol.setTag(modelCurrent
										.getAlcodiaryId() + "");
								ToolsHistoryModel toolsHistoryModel = new ToolsHistorybl(
										this.getApplicationContext())
										.getToolsHistoryByUuid(modelCurrent
												.getRecord_uuid());

								LinearLayout layoutVertical = ViewStyle
										.drink_history_assessment(this);
								layoutVertical
										.setBackground(getResources()
												.getDrawable(
														R.drawable.alcodiary_audit_bg));
								layoutVertical
										.setGravity(Gravity.CENTER_HORIZONTAL
												| Gravity.CENTER_VERTICAL);

								TextView textWidget1 = new TypefacedTextView(
										AlcoDiaryRollingCalActivity.this);
								textWidget1
										.setTypeface(TypefacedTextView
												.createTypeface(
														AlcoDiaryRollingCalActivity.this,
														TypefacedTextView.VAG_REGULAR));
								// Zero height with weight 0.3 gives the title its share of the
								// tile's height.
								textWidget1
										.setLayoutParams(new LayoutParams(
												LayoutParams.WRAP_CONTENT,
												0, .3f));
								textWidget1
										.setGravity(Gravity.CENTER_HORIZONTAL);
								textWidget1.setTextSize(16);
								textWidget1
										.setText(getResources()
												.getString(
														R.string.AUDIT_TITLE));
								textWidget1
										.setGravity(Gravity.CENTER);

								RelativeLayout relativeLayout = ViewStyle
										.drink_history_assessment_score(this);
								LinearLayout ll = new LinearLayout(this);
								// Fixed 44 × 38 dp badge converted to pixels with the screen
								// density; at density 2 that is 88 × 76 px.
								ll.setLayoutParams(new RelativeLayout.LayoutParams(
										(int) (44 * CurrentStatus.displayDensity),
										(int) (38 * CurrentStatus.displayDensity)));
								ll.setBackgroundResource(toolsHistoryModel
										.getIs_for_nudge() == 0 ? R.drawable.audit_report_0
										: R.drawable.audit_report_4);
								ll.setGravity(Gravity.CENTER);
								TextView textWidget2 = new TypefacedTextView(
										AlcoDiaryRollingCalActivity.this);
								textWidget2
										.setTypeface(TypefacedTextView
												.createTypeface(
														AlcoDiaryRollingCalActivity.this,
														TypefacedTextView.VAG_REGULAR));
								textWidget2
										.setLayoutParams(new RelativeLayout.LayoutParams(
												LayoutParams.WRAP_CONTENT,
												LayoutParams.WRAP_CONTENT));
								textWidget2
										.setPadding(
												0,
												0,
												(int) (10 * CurrentStatus.displayDensity),
												0);

								textWidget2.setTextSize(16);
								textWidget2.setTextColor(Color.WHITE);
								textWidget2.setText(toolsHistoryModel
										.getScore() + "");
								ll.addView(textWidget2);

								layoutVertical.addView(textWidget1);
								relativeLayout.addView(ll);
								layoutVertical.addView(relativeLayout);

								linearlayoutCol.addView(layoutVertical);
								textOne.setText(PrileLixProperties.currentTime24Hr
										.format(toolsHistoryModel
												.getH_date_time())
										+ " hr");
							}
								break;
							// Type 3 entries have no linked record; the caption uses the diary
							// entry's own time and the image is the no_drink_breathlyser drawable.
							case 3: {
								linearlayoutCol = ViewStyle
										.drink_history_column_container(linearlayoutCol);
								linearlayoutCol.setId(modelCurrent
										.getAlcodiaryId());
								linearlayoutCol.setTag(modelCurrent
										.getAlcodiaryId() + "");
								textOne.setText(PrileLixProperties.currentTime24Hr
										.format(modelCurrent.getDateTime())
										+ " hr");
								Bitmap bitmapImage = BitmapFactory
										.decodeResource(
												getResources(),
												getResources()
														.getIdentifier(
																"no_drink_breathlyser",
																"drawable",
																getPackageName()));
								calImage.setBackgroundResource(R.drawable.dairy_icon_border);
								calImage.setImageBitmap(getRoundedCornerImage(bitmapImage));
								linearlayoutCol.addView(calImage);
							}

								break;
							}

							// A 5 dp spacer after each tile keeps the tiles of a row apart.
							View mainView = new View(this);
							mainView.setLayoutParams(new LinearLayout.LayoutParams(
									(int) (5 * CurrentStatus.displayDensity),
									LayoutParams.MATCH_PARENT));

							linearlayoutCol.addView(textOne);
							linearlayoutRow.addView(linearlayoutCol);

							linearlayoutRow.addView(mainView);

							// Every tile, of any type, opens its details through
							// drinkHistoryInfoListener.
							linearlayoutCol
									.setOnClickListener(drinkHistoryInfoListener);

						}

						index++;
					}

					// A 10 dp gap goes above each row; rows are added straight to diaryContainer,
					// so they follow whatever header the caller added last.
					View gap = new View(this);
					gap.setLayoutParams(new LayoutParams(
							LayoutParams.MATCH_PARENT,
							(int) (10 * CurrentStatus.displayDensity)));
					diaryContainer.addView(gap);
					diaryContainer.addView(linearlayoutRow);
				}

				else {
					Log.i(logTag, "Error");
				}

			}
			// One separator closes the whole list, after its last row.
			ImageView sep = ViewStyle.drink_history_sep(this);
			diaryContainer.addView(sep);
		}

	}

	/**
	 * Maps Calendar.DAY_OF_WEEK values, 1 for Sunday through 7 for Saturday, to three-letter
	 * labels; any other value returns null.
	 */
	public String getDayOfWeek(int data) {
		String days = null;
		switch (data) {
		case 1:
			days = "SUN";
			break;
		case 2:
			days = "MON";
			break;
		case 3:
			days = "TUE";
			break;
		case 4:
			days = "WED";
			break;
		case 5:
			days = "THU";
			break;
		case 6:
			days = "FRI";
			break;
		case 7:
			days = "SAT";
			break;
		}

		return days;
	}

	/**
	 * Jumps forward to the next date with diary records after the newest loaded day, week end or
	 * month end, and appends the period ending on that date. selectedDate stays on the oldest
	 * period, where the previous steps go on from. With no later date, or a type other than 1 to
	 * 3, the view and buttons stay unchanged. The type comes from the argument, not the field.
	 */
	public void getDrinkHistoryNext(int diaryType) throws ParseException {

		AlcoDiaryBL alcodiaryBl = new AlcoDiaryBL(getApplicationContext());
		Date endDate;
		Date startDate;
		if (diaryType == 1) {
			// Daily mode searches for the next record after the newest loaded day itself.
			Date nextDate = alcodiaryBl.getNextDate(newestLoadedDay(0),
					MeSession.currentUserModel.getU_id());
			if (nextDate == null) {
				return;
			} else {
				dailyDiary(nextDate);
				endDate = nextDate;
				startDate = null;
			}
		} else if (diaryType == 2) {
			// Weekly mode searches after the newest week's last day, its stored start plus 6. The
			// new week ends on the found date, so with the 11th to the 17th loaded and the next
			// record on the 20th, the new section covers the 14th to the 20th.
			Date nextDate = alcodiaryBl.getNextDate(newestLoadedDay(6),
					MeSession.currentUserModel.getU_id());

			if (nextDate == null) {
				return;
			} else {
				weeklyDiary(nextDate);
				endDate = weekEndDate;
				startDate = weekStartDate;
			}
		} else if (diaryType == 3) {
			// Thirty-day mode searches after the newest span's start plus 29, its last day, and
			// the new span ends on the found date.
			Date nextDate = alcodiaryBl.getNextDate(newestLoadedDay(29),
					MeSession.currentUserModel.getU_id());

			if (nextDate == null) {
				return;
			} else {
				monthlyDiary(nextDate);
				endDate = monthEndDate;
				startDate = monthStartDate;
			}
		} else {
			return;
		}
		// Reached only after a period was added; the buttons follow the period just built.
		enableDisableBtn(endDate, startDate);

	}

	/**
	 * Steps back one, seven or thirty days from selectedDate, matching each period's length, so
	 * consecutive periods meet without gap or overlap: a week ending on day 17 is followed by one
	 * ending on day 10, covering days 4 to 10. A joining date that does not parse with
	 * PrileLixProperties.dateFormat throws ParseException to the caller.
	 */
	/** The last day of the newest loaded period, whose entries keep its first day. */
	private Date newestLoadedDay(int periodDays) {
		// Needs at least one loaded period, as get(0) throws on an empty list. The loop keeps the
		// latest stored start: with starts on the 11th, 4th and 18th it returns the 18th plus
		// periodDays.
		Date newest = diaryViewModels.get(0).getDateInfo();
		for (AlcoDiaryViewModel model : diaryViewModels) {
			if (model.getDateInfo().after(newest)) {
				newest = model.getDateInfo();
			}
		}
		return dateFunctions.incrementDateByDays(newest, periodDays);
	}

	/**
	 * Reloads the session user, whose joining date bounds the steps, then builds one period
	 * further back at the end of the container and resets the buttons from it. Nothing happens
	 * once the interval from the joining date to selectedDate is no longer positive, or when the
	 * type is not 1 to 3.
	 */
	public void getDrinkHistoryPrevious() throws ParseException {

		MeSession.checkNGetCurrentUser(this.getApplicationContext());
		// Only go back while the period is after the user's joining date
		if (dateFunctions.intervelBetwen2DateInDays(
				PrileLixProperties.dateFormat.parse(MeSession.currentUserModel
						.getU_joined_date()), selectedDate) > 0) {
			Date previousDate = null;
			if (diaryType == 1) {
				previousDate = dateFunctions.decrementDateByDays(selectedDate,
						1);
				// A null step result ends the call without moving selectedDate.
				if (previousDate == null) {
					return;
				} else {
					selectedDate = previousDate;
					dailyDiary(selectedDate);
					// A null start makes enableDisableBtn test both directions from this one day.
					enableDisableBtn(selectedDate, null);
				}
			} else if (diaryType == 2) {
				previousDate = dateFunctions.decrementDateByDays(selectedDate,
						7);
				if (previousDate == null) {
					return;
				} else {
					selectedDate = previousDate;
					weeklyDiary(selectedDate);
					enableDisableBtn(weekEndDate, weekStartDate);
				}
			} else if (diaryType == 3) {
				previousDate = dateFunctions.decrementDateByDays(selectedDate,
						30);
				if (previousDate == null) {
					return;
				} else {
					selectedDate = previousDate;
					monthlyDiary(selectedDate);
					enableDisableBtn(monthEndDate, monthStartDate);
				}
			}

		}
	}

	/**
	 * Masks a bitmap to rounded corners: a filled round rectangle is drawn on a transparent canvas
	 * of the same size, then the bitmap is drawn over it with SRC_IN so only its pixels inside
	 * that shape remain. A null bitmap returns null.
	 */
	public Bitmap getRoundedCornerImage(Bitmap bitmap) {

		if (bitmap != null) {
			Bitmap output = Bitmap.createBitmap(bitmap.getWidth(),
					bitmap.getHeight(), Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(output);

			// Only the mask's opacity matters to SRC_IN; this grey never shows in the result.
			final int color = 0xff424242;
			final Paint paint = new Paint();
			final Rect rect = new Rect(0, 0, bitmap.getWidth(),
					bitmap.getHeight());
			final RectF rectF = new RectF(rect);
			// The corner radius in pixels; for bitmaps up to 600 px on each side it is at least
			// half of every side.
			final float roundPx = 300;

			paint.setAntiAlias(true);
			// The canvas starts fully transparent, so everything outside the rounded shape stays
			// see-through.
			canvas.drawARGB(0, 0, 0, 0);
			paint.setColor(color);
			canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
			canvas.drawBitmap(bitmap, rect, rect, paint);

			return output;
		} else {
			return null;
		}
	}

	@Override
	public void onBackPressed() {

		super.onBackPressed();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The menu key is consumed
		if (keyCode != KeyEvent.KEYCODE_MENU) {
			return super.onKeyDown(keyCode, event);
		}
		return true;
	}

	// Shown for a period without recorded drinks
	public ViewGroup noData() {

		// Placeholder for a period without records: a 100 dp band centred on a message, then a
		// separator. Daily mode says the day was drink free, weeks and thirty-day spans say
		// nothing was recorded, and any other type keeps the text diaryNoDate gives.
		LinearLayout mainLayout = new LinearLayout(this);
		mainLayout.setOrientation(LinearLayout.VERTICAL);
		mainLayout.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		LinearLayout noDataContainer = new LinearLayout(this);
		noDataContainer.setOrientation(LinearLayout.VERTICAL);
		noDataContainer.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, (int) (100 * CurrentStatus.displayDensity)));
		noDataContainer.setGravity(Gravity.CENTER);

		TypefacedTextView text = ViewStyle.diaryNoDate(this);
		text.setTextColor(Color.BLACK);

		// Based on the type we set the text
		if (this.diaryType == 1) {
			text.setText(getString(R.string.DRINK_FREE_DAY));
		} else if (this.diaryType == 2 || this.diaryType == 3) {
			text.setText(getString(R.string.NO_DRINKS_RECORDED));
		}

		noDataContainer.addView(text);
		mainLayout.addView(noDataContainer);
		mainLayout.addView(ViewStyle.drink_history_sep(this));
		return mainLayout;
	}

	public ViewGroup noDataForToday(Date date) {
		// Empty-day block: a weekday header for date, the no-drinks message, an add-drink button
		// and, unless the stored place date is today, a did-not-drink button, ending with a
		// separator. date only labels the header; callers pass the current moment.
		LinearLayout mainLayout = new LinearLayout(this);
		mainLayout.setOrientation(LinearLayout.VERTICAL);
		mainLayout.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		LinearLayout currentLayout = new LinearLayout(this);
		currentLayout.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		currentLayout.setPadding((int) (10 * CurrentStatus.displayDensity),
				(int) (10 * CurrentStatus.displayDensity), (int) (10 * CurrentStatus.displayDensity),
				(int) (10 * CurrentStatus.displayDensity));

		TextView textWidget = ViewStyle.basic_text_header(this);
		textWidget.setId(99);

		Calendar dairyCalendar = Calendar.getInstance();
		dairyCalendar.setTime(date);
		String dairyDate = this.getDayOfWeek(dairyCalendar
				.get(Calendar.DAY_OF_WEEK))
				+ " "
				+ PrileLixProperties.dayMonthDisplayFormat.format(date);

		textWidget.setText(dairyDate);

		LinearLayout noDataContainer = new LinearLayout(this);
		noDataContainer.setOrientation(LinearLayout.VERTICAL);
		noDataContainer.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, (int) (100 * CurrentStatus.displayDensity)));
		noDataContainer.setGravity(Gravity.CENTER);

		TypefacedTextView text = ViewStyle.diaryNoDate(this);
		text.setTextColor(Color.BLACK);
		text.setText(getString(R.string.NO_DRINKS_RECORDED));
		noDataContainer.addView(text);

		ImageButton addDrinkToday = ViewStyle.addDrink(this);
		// The add-drink button leaves this screen for the add-drink activity when a health profile
		// exists.
		addDrinkToday.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				hopThroughMenuNav();
			}
		});
		noDataContainer.addView(addDrinkToday);

		// The did not drink button is shown at most once a day
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(AlcoDiaryRollingCalActivity.this);
		// Default for the stored date: ten years and two days back, so with no stored value the
		// years differ and the button shows.
		Calendar cal = Calendar.getInstance();
		cal.add(Calendar.YEAR, -10);
		cal.add(Calendar.DATE, -2);

		Calendar placeTabcalendar = Calendar.getInstance();

		try {
			SimpleDateFormat dateFormat = PrileLixProperties.dateFormat;
			// The stored string and the default both go through PrileLixProperties.dateFormat, so
			// the default is read back with the format that wrote it.
			placeTabcalendar.setTime(dateFormat
					.parse(prefs.getString(
							"kNUDGE_ALCOHOL_PLACE_DATE",
							dateFormat.format(cal
									.getTime()))));

		} catch (ParseException e) {
			e.printStackTrace();
		}

		// The day of year and the year are compared, so only a stored date of today hides the
		// button. A parse failure leaves placeTabcalendar at now, which also hides it.
		int list_day = Calendar.getInstance().get(Calendar.DAY_OF_YEAR)
				- placeTabcalendar.get(Calendar.DAY_OF_YEAR);

		if (list_day != 0 || Calendar.getInstance().get(Calendar.YEAR) != placeTabcalendar
				.get(Calendar.YEAR)) {
			try {
				TypefacedTextView didNotDrinkButton = ViewStyle
						.diaryNoDate(this);
				didNotDrinkButton.setLayoutParams(new LinearLayout.LayoutParams(
						LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
				didNotDrinkButton.setTextColor(Color.WHITE);
				didNotDrinkButton
						.setPadding(
								(int) (5 * CurrentStatus.displayDensity),
								(int) (5 * CurrentStatus.displayDensity),
								(int) (5 * CurrentStatus.displayDensity),
								(int) (5 * CurrentStatus.displayDensity));
				didNotDrinkButton.setText(getString(R.string.DID_NOT_DRINK));

				didNotDrinkButton
						.setBackgroundResource(R.drawable.home_top_blue_bg);
				didNotDrinkButton
						.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {

								// The sync call runs on its own thread, and the button is hidden
								// straight away without waiting for its response; the response
								// text is then handed to getNudgeDidNotDrink on that thread.
								Thread thread = new Thread() {
									@Override
									public void run() {
										DataSyncHelper syncHelper = new DataSyncHelper();
										String responseText = syncHelper
												.didNotDrinkData(
														0,
														PrileLixProperties.ACDidNotDrinkResponseType.Manual.value,
														null,
														1,
														new Date(),
														new Date(),
														CurrentStatus.generateUuid(AlcoDiaryRollingCalActivity.this));

										syncHelper.getNudgeDidNotDrink(
												AlcoDiaryRollingCalActivity.this,
												responseText);
									}
								};

								thread.start();

								v.setClickable(false);
								v.setVisibility(View.GONE);
							}
						});
				noDataContainer.addView(didNotDrinkButton);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		mainLayout.addView(currentLayout);
		mainLayout.addView(noDataContainer);
		mainLayout.addView(ViewStyle.drink_history_sep(this));
		return mainLayout;
	}

	// Shown for a week or month without recorded drinks
	public ViewGroup noDataForWeekAndMonth(Date date) {

		LinearLayout mainLayout = new LinearLayout(this);
		mainLayout.setOrientation(LinearLayout.VERTICAL);
		mainLayout.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		String noDateString = null;
		if (this.diaryType == 2) {

			noDateString = PrileLixProperties.simpleDateDisplayFormat
					.format(new DateFunctions().incrementDateByDays(date, -6))
					+ " to "
					+ PrileLixProperties.simpleDateDisplayFormat
							.format(date);
		} else if (this.diaryType == 3) {
			noDateString = PrileLixProperties.simpleDateDisplayFormat
					.format(new DateFunctions().incrementDateByDays(date, -29))
					+ " to "
					+ PrileLixProperties.simpleDateDisplayFormat
							.format(date);
		}

		// The strip is built with 0 units, and it still shows the goal when a profile exists.
		LinearLayout topContainer = (LinearLayout) dateStrip(noDateString, 0);

		LinearLayout noDataContainer = new LinearLayout(this);
		noDataContainer.setOrientation(LinearLayout.VERTICAL);
		noDataContainer.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, (int) (100 * CurrentStatus.displayDensity)));
		noDataContainer.setGravity(Gravity.CENTER);

		TypefacedTextView text = ViewStyle.diaryNoDate(this);
		text.setTextColor(Color.BLACK);
		text.setText(getString(R.string.NO_DRINKS_RECORDED));
		noDataContainer.addView(text);

		ImageButton addDrinkToday = ViewStyle.addDrink(this);
		addDrinkToday.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				hopThroughMenuNav();
			}

		});
		noDataContainer.addView(addDrinkToday);

		mainLayout.addView(topContainer);
		mainLayout.addView(noDataContainer);

		mainLayout.addView(ViewStyle.drink_history_sep(this));

		return mainLayout;
	}

	/**
	 * Confirms removing a drink that a mood entry depends on. Yes archives the consumption and its
	 * BAC record; when the archive update reports at least one changed row, every emotion entry
	 * created on date for the user is archived too. It then refreshes the persona if the latest
	 * audit is newer than the drink and rebuilds the current view from diaryViewModels. No cancels
	 * and changes nothing.
	 */
	public void alertEmotionDeleteNudge(
			final UserAlcoholConsumptionModel consumptionModel, final Date date) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getResources().getString(R.string.CONFIRM_REMOVE_DRINK));
		// Not cancelable, so the back key can't close the dialog; one of the two buttons has to be
		// chosen.
		builder.setCancelable(false);
		builder.setPositiveButton(getResources().getString(R.string.YES),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						
						// The consumption is archived, not deleted
						consumptionModel.setArchive(1);
						
						// The BAC record is archived by uuid before the consumption, whatever the
						// consumption update later returns.
						new BACBL(AlcoDiaryRollingCalActivity.this).updateArchived(consumptionModel.getUuid());

						if(consumptionBl.updateArchive(consumptionModel) > 0)
						{
							// Archive the emotions recorded for that date
							List<UserEmotionModel> userEmotionlist = new UserEmotionbl(AlcoDiaryRollingCalActivity.this).getUserEmotionCreatedDate(date, MeSession.currentUserModel.getU_id());
							
							for (UserEmotionModel modelCurrent: userEmotionlist)
							{
								new UserEmotionbl(AlcoDiaryRollingCalActivity.this).updateUserEmotionArchived(modelCurrent);
							}
						
						}
						
						// Update the persona when the last assessment is newer than the drink
	                    ToolsHistoryModel lastToolHistory = null;

						try {
							// A ParseException leaves lastToolHistory null, which skips the
							// persona step.
							lastToolHistory = new ToolsHistorybl(
									AlcoDiaryRollingCalActivity.this)
									.getLastNudgeAuditScoreForPersona();
						} catch (ParseException e1) {
							new GoogleAnalyticsTracking()
									.googleAnalyticsExceptionHandling(
											AlcoDiaryRollingCalActivity.this, e1);
						}

						// A positive difference in milliseconds means the audit is strictly later
						// than the drink; equal times don't refresh the persona.
						if (lastToolHistory != null
								&& (lastToolHistory.getH_date_time()
										.getTime() - consumptionModel
										.getUac_consumed_time().getTime()) > 0) {
							try {
								new AssessmentHelper().currentAlcoPersona(
										AlcoDiaryRollingCalActivity.this,
										lastToolHistory);
							} catch (ParseException e) {
								new GoogleAnalyticsTracking()
										.googleAnalyticsExceptionHandling(
												AlcoDiaryRollingCalActivity.this, e);
							}
						}
						
						// Refresh the screen
						switch (diaryType) {
						case 1:
							// Each case clears the list and rebuilds every loaded period of the
							// current type, so the archived drink disappears and totals are
							// recounted.
							refreshPending = true;
							diaryContainer.removeAllViews();
							dailyDairyView();
							break;
						case 2:
							refreshPending = true;
							diaryContainer.removeAllViews();
							weeklyDairyView();
							break;
						case 3:
							refreshPending = true;
							diaryContainer.removeAllViews();
							monthlyDairyView();
							break;
						}
					}
				});

		builder.setNegativeButton(getResources().getString(R.string.NO),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});

		builder.show();

	}


	/*
	 * Returns the date of the mood nudge to archive together with the drink,
	 * or null when there is none
	 */
	public Date userNudgeHelper(Date date) {
		DateFunctions dateFunctions = new DateFunctions();
		Date moodNudgeDate = null;
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		// Check whether the time is after 10 AM
		if (calendar.get(Calendar.HOUR_OF_DAY) >= 10) {
			if (new UserEmotionbl(this).getUserEmotionCreatedDate(
					dateFunctions.incrementDateByDays(date, 1),
					MeSession.currentUserModel.getU_id()).size() > 0) {
				try {
					int consumptionModelSizeUntillTenAM = consumptionBl
							.getCountOfAlcoholConsumptionByDateRange(
									dateFunctions.get10HoursOfDate(date),
									dateFunctions
											.get10HoursOfDate(dateFunctions
													.incrementDateByDays(date,
															1)),
									MeSession.currentUserModel.getU_id());

					int bacValuesTillTenAM = consumptionBl
							.getCountOfAlcometerBACByDateRange(
									dateFunctions.get10HoursOfDate(date),
									dateFunctions
											.get10HoursOfDate(dateFunctions
													.incrementDateByDays(date,
															1)),
									MeSession.currentUserModel.getU_id());

					// Both counts must match: two drinks in the window, or any BAC reading, give
					// null and the drink is later archived without asking.
					if (consumptionModelSizeUntillTenAM == 1
							&& bacValuesTillTenAM == 0) {
						moodNudgeDate = dateFunctions.incrementDateByDays(date,
								1);
					}
				} catch (Exception e) {
					new GoogleAnalyticsTracking()
							.googleAnalyticsExceptionHandling(
									AlcoDiaryRollingCalActivity.this, e);
				}
			}
		} else {
			// For times before 10:00 the mood entry is looked for on the same day, and the window
			// runs from the get10HoursOfDate value of the day before to that of this day.
			if (new UserEmotionbl(this).getUserEmotionCreatedDate(date,
					MeSession.currentUserModel.getU_id()).size() > 0) {
				try {
					int consumptionModelSizeUntillTenAM = consumptionBl
							.getCountOfAlcoholConsumptionByDateRange(
									dateFunctions
											.get10HoursOfDate(dateFunctions
													.decrementDateByDays(date,
															1)),
									dateFunctions.get10HoursOfDate(date),
									MeSession.currentUserModel.getU_id());

					int bacValuesTillTenAM = consumptionBl
							.getCountOfAlcometerBACByDateRange(
									dateFunctions
											.get10HoursOfDate(dateFunctions
													.decrementDateByDays(date,
															1)),
									dateFunctions.get10HoursOfDate(date),
									MeSession.currentUserModel.getU_id());

					// With the drink before 10:00, a match returns the drink's own date, so a
					// drink at 08:00 on the 6th returns the 6th.
					if (consumptionModelSizeUntillTenAM == 1
							&& bacValuesTillTenAM == 0) {
						moodNudgeDate = date;
					}
				} catch (Exception e) {
					new GoogleAnalyticsTracking()
							.googleAnalyticsExceptionHandling(
									AlcoDiaryRollingCalActivity.this, e);
				}
			}
		}
		return moodNudgeDate;
	}

	/**
	 * Refreshes the profile flag, then either opens the add-drink activity, always with a daily
	 * diary extra, and finishes this one, or shows the profile alert when no health profile
	 * exists. With no current user the flag keeps its earlier value.
	 */
	public void hopThroughMenuNav()

	{

		if (MeSession.currentUserModel != null) {
			CurrentStatus.personalProfileFlag = new PersonalHealthInfobl(this)
					.isUserPersonalHealthInfoExist(MeSession.currentUserModel
							.getU_id());
		}

		if (CurrentStatus.personalProfileFlag) {
			Intent addDrinkIntent = new Intent(
					AlcoDiaryRollingCalActivity.this,
					AddDrinkSingleTouchActivity.class);
			// SINGLE_TOP reuses the add-drink activity when it is already on top of the task
			// instead of stacking another copy.
			addDrinkIntent
					.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			addDrinkIntent.putExtra("diary", 1);
			startActivity(addDrinkIntent);
			finish();
		} else {
			new AlertDialogHelper().alertProfile(this);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Calls the base class's hideMenuOnResume, then reports the screen to analytics under
		// "ALCO-DIARY SCREEN".
		hideMenuOnResume();
		new GoogleAnalyticsTracking().googleAnalyticsActivityTracking(this,
				null, "ALCO-DIARY SCREEN");
	}

	// Shows the details of the tapped diary entry
	public View.OnClickListener drinkHistoryInfoListener = new View.OnClickListener() {

		public void onClick(View view) {
			// The tag set in buildUserAlcoholDrinkHistory holds the diary id as a string.
			int id = Integer.parseInt((String) view.getTag());
			AlcoDiaryBL bl = new AlcoDiaryBL(getApplicationContext());
			AlcoDiaryDetailsModel diaryModel = bl.getAlcoDiaryById(id);

			if (diaryModel != null) {
				// Only drinks (1) and assessments (2) open a popup; type 3 entries and ids no
				// longer found do nothing.
				switch (diaryModel.getType()) {
				case 1: {
					// Alcohol consumed row selection
					UserAlcoholConsumptionBL consumptionBl = new UserAlcoholConsumptionBL(
							AlcoDiaryRollingCalActivity.this);
					UserAlcoholConsumptionModel consumptionModel = null;
					try {
						consumptionModel = consumptionBl
								.getConsumptionByUuid(diaryModel
										.getRecord_uuid());
						// A failure while loading the consumption or filling its popup is reported
						// and goes no further.
						popupAlcoholConsumption(consumptionModel);

					} catch (Exception e) {
						new GoogleAnalyticsTracking()
								.googleAnalyticsExceptionHandling(
										AlcoDiaryRollingCalActivity.this, e);
					}

				}
					break;

				case 2: {
					// Assessment row selection
					ToolsHistorybl toolsHistorybl = new ToolsHistorybl(
							getApplicationContext());
					ToolsHistoryModel toolsHistoryModel = toolsHistorybl
							.getToolsHistoryByUuid(diaryModel.getRecord_uuid());
					popupAuditScore(toolsHistoryModel);
				}
				break;
				}
			}

		}
	};

	/**
	 * Shows a centred popup with the drink's name, quantity, time and image, plus close and remove
	 * buttons. Any popup already open is dismissed first.
	 */
	private void popupAlcoholConsumption(
			final UserAlcoholConsumptionModel consumptionModel) {

		inflater = (LayoutInflater) AlcoDiaryRollingCalActivity.this
				.getSystemService(LAYOUT_INFLATER_SERVICE);
		popupView = inflater.inflate(R.layout.alco_diary_drink_info,
				(ViewGroup) findViewById(R.id.drink_info_widget));
		if (popupWindow != null)
			popupWindow.dismiss();
		// The last argument makes the popup focusable, so it receives key events such as back
		// while it is open.
		popupWindow = new PopupWindow(popupView,
				LayoutParams.MATCH_PARENT , LayoutParams.MATCH_PARENT, true);
		int screenWidth = (int) (300 * CurrentStatus.displayDensity);
		popupWindow.setWindowLayoutMode(screenWidth, LayoutParams.MATCH_PARENT);
		popupWindow.showAtLocation(
				(View) findViewById(R.id.linearLayoutDrinkHistoryPopup),
				Gravity.CENTER, 0, 0);
		DrinkModel drink = new DrinkBL(this).getDrinkById(consumptionModel
				.getUac_d_id());
		TypefacedTextView drinkName = (TypefacedTextView) popupView
				.findViewById(R.id.drinkName);
		drinkName.setText(drink.getD_name());

		TypefacedTextView quantity = (TypefacedTextView) popupView
				.findViewById(R.id.drinkQuantity);
		quantity.setText(consumptionModel.getQuantity_text());

		TypefacedTextView time = (TypefacedTextView) popupView
				.findViewById(R.id.drinkTime);
		time.setText(PrileLixProperties.alcoDiaryDateDisplayFormat
				.format(consumptionModel.getUac_consumed_time()));

		int sdkVersion = Build.VERSION.SDK_INT;
		ImageView rowImage = (ImageView) popupView.findViewById(R.id.drinkImage);

		// Image choice differs from the tiles: the user's photo first; with no drink image path, a
		// name-based image for filter-search drinks or the category drawable; with a path whose
		// file is missing, the same choice decoded to a bitmap; otherwise the stored file as
		// background.
		if (consumptionModel.getUac_drink_img_name() != null
				&& new File(consumptionModel.getUac_drink_img_name()).exists()) {
			// The photo taken by the user
			try {

				InputStream is = new FileInputStream(new File(
						consumptionModel.getUac_drink_img_name()));
				Bitmap bitmapImage = BitmapFactory.decodeStream(is);
				rowImage.setImageBitmap(bitmapImage);
				is.close();
			} catch (FileNotFoundException e) {
				new GoogleAnalyticsTracking()
						.googleAnalyticsExceptionHandling(
								AlcoDiaryRollingCalActivity.this, e);
			} catch (IOException e) {
				new GoogleAnalyticsTracking()
						.googleAnalyticsExceptionHandling(
								AlcoDiaryRollingCalActivity.this, e);
			}
		} else if (drink.getD_image() == null) {

			if (drink.is_filterSearch()) {
				rowImage.setImageResource(DrinkImageRetriever
						.getImageResourceIdForDrinkName(
								getApplicationContext(), drink.getD_name(),
								true));
			} else {
				rowImage.setImageResource(getResources()
						.getIdentifier(new DrinkCategoryBL(this)
								.getCategoryImgById(drink.getD_dc_id()),
								"drawable", getPackageName()));
			}

		} else if ((new File(drink.getD_image()).exists()) == false) {

			int imgId = 0;
			if (drink.is_filterSearch()) {
				imgId = DrinkImageRetriever.getImageResourceIdForDrinkName(
						getApplicationContext(), drink.getD_name(), true);
			} else {
				imgId = getResources().getIdentifier(
						new DrinkCategoryBL(this)
								.getCategoryImgById(drink.getD_dc_id()),
						"drawable", getPackageName());
			}
			Bitmap bitmapImage = BitmapFactory.decodeResource(
					getResources(), imgId);
			rowImage.setImageBitmap(bitmapImage);

		} else {
			// The stored drink image
			try {

				InputStream is = new FileInputStream(new File(
						drink.getD_image()));
				Bitmap bitmapImage = BitmapFactory.decodeStream(is);
				BitmapDrawable draw = new BitmapDrawable(getResources(), bitmapImage);

				// setBackground exists from API 16 (Jelly Bean); older versions take
				// setBackgroundDrawable.
				if (sdkVersion >= Build.VERSION_CODES.JELLY_BEAN) {
					rowImage.setBackground(draw);
				} else {
					rowImage.setBackgroundDrawable(draw);
				}
				is.close();
			} catch (FileNotFoundException e) {
				new GoogleAnalyticsTracking()
						.googleAnalyticsExceptionHandling(
								AlcoDiaryRollingCalActivity.this, e);
			} catch (IOException e) {
				new GoogleAnalyticsTracking()
						.googleAnalyticsExceptionHandling(
								AlcoDiaryRollingCalActivity.this, e);
			}
		}

		LinearLayout btnClose = (LinearLayout) popupView
				.findViewById(R.id.btnClose);
		btnClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});

		// The button with id btnDelete removes the drink: when userNudgeHelper finds a dependent
		// mood date the confirmation dialog does the archiving, otherwise it happens here without
		// asking.
		LinearLayout btnEdit = (LinearLayout) popupView
				.findViewById(R.id.btnDelete);
		btnEdit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				Date nudgeUserDate = userNudgeHelper(consumptionModel
						.getUac_consumed_time());
				if (nudgeUserDate != null) {
					// A mood nudge depends on this drink, ask before removing
					alertEmotionDeleteNudge(consumptionModel, nudgeUserDate);
				} else {
					consumptionModel.setArchive(1);
					new BACBL(AlcoDiaryRollingCalActivity.this).updateArchived(consumptionModel.getUuid());
					consumptionBl.updateArchive(consumptionModel);

					// Update the persona when the last assessment is newer than the drink
					ToolsHistoryModel lastToolHistory = null;
					try {
						lastToolHistory = new ToolsHistorybl(
								AlcoDiaryRollingCalActivity.this)
								.getLastNudgeAuditScoreForPersona();
					} catch (ParseException e1) {
						new GoogleAnalyticsTracking()
								.googleAnalyticsExceptionHandling(
										AlcoDiaryRollingCalActivity.this, e1);
					}
					if (lastToolHistory != null
							&& (lastToolHistory.getH_date_time()
									.getTime() - consumptionModel
									.getUac_consumed_time().getTime()) > 0) {
						try {
							new AssessmentHelper().currentAlcoPersona(
									AlcoDiaryRollingCalActivity.this,
									lastToolHistory);
						} catch (ParseException e) {
							new GoogleAnalyticsTracking()
									.googleAnalyticsExceptionHandling(
											AlcoDiaryRollingCalActivity.this, e);
						}
					}

					// Rebuilds the loaded periods of the current type so the archived drink
					// disappears and totals are recounted.
					switch (diaryType) {
					case 1:
						refreshPending = true;
						diaryContainer.removeAllViews();
						dailyDairyView();
						break;
					case 2:
						refreshPending = true;
						diaryContainer.removeAllViews();
						weeklyDairyView();
						break;
					case 3:
						refreshPending = true;
						diaryContainer.removeAllViews();
						monthlyDairyView();
						break;
					}
				}
				// Runs in both branches; when the dialog was shown, builder.show() has already
				// returned without waiting, so the popup closes and the sobriety nudge is worked
				// out before the user answers.
				popupWindow.dismiss();

				// Reschedule or cancel the sobriety nudge
				Date soberDate = new CombinedAlcoChartbl(
						AlcoDiaryRollingCalActivity.this).timeForSober(
						new Date(), null, 0.0,
						PrileLixProperties.ACFeedType.ACFeedTypeAlcoholConsumption.value);
				// timeForSober is asked from now after the removal; when the interval from now to
				// that time is positive the sobriety nudge is set for it, otherwise any pending
				// one is cancelled.
				if (dateFunctions.intervelBetwen2DateInSec(new Date(), soberDate) > 0) {
					try {
						new NudgeFunctions().sobertyNudge(
								AlcoDiaryRollingCalActivity.this, soberDate);
					} catch (Resources.NotFoundException e) {
						e.printStackTrace();
					}
				} else {
					new NudgeFunctions()
							.cancelSobrietyNudge(AlcoDiaryRollingCalActivity.this);
				}

			}
		});

	}

	/**
	 * Shows the audit score with a badge picked by getIs_for_nudge, a close button and an edit
	 * button that reopens the assessment.
	 */
	private void popupAuditScore(final ToolsHistoryModel model) {

		inflater = (LayoutInflater) AlcoDiaryRollingCalActivity.this
				.getSystemService(LAYOUT_INFLATER_SERVICE);
		popupView = inflater.inflate(R.layout.alco_diary_audit_info,
				(ViewGroup) findViewById(R.id.audit_info_widget));
		if (popupWindow != null)
			popupWindow.dismiss();
		popupWindow = new PopupWindow(popupView,
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
		int screenWidth = (int) (300 * CurrentStatus.displayDensity);
		popupWindow.setWindowLayoutMode(screenWidth, LayoutParams.MATCH_PARENT);
		popupWindow.showAtLocation(
				(View) findViewById(R.id.linearLayoutDrinkHistoryPopup),
				Gravity.CENTER, 0, 0);

		TypefacedTextView score = (TypefacedTextView) popupView
				.findViewById(R.id.txtScore);
		score.setText("" + model.getScore());

		ImageView drinkImage = (ImageView) popupView
				.findViewById(R.id.drinkImage);
		drinkImage
				.setBackgroundResource(model.getIs_for_nudge() == 0 ? R.drawable.audit_report_0
						: R.drawable.audit_report_4);

		LinearLayout btnClose = (LinearLayout) popupView
				.findViewById(R.id.btnClose);
		btnClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});

		LinearLayout btnEdit = (LinearLayout) popupView
				.findViewById(R.id.btnEdit);
		btnEdit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Edit opens AssessmentsActivity with the audit's uuid and the current diary type,
				// then closes the popup and finishes this screen; onResume is called directly in
				// between, running its menu and analytics steps once more.
				Intent intent = new Intent(AlcoDiaryRollingCalActivity.this,
						AssessmentsActivity.class);
				intent.putExtra("EditAuditByUuid", model.getUuid());
				intent.putExtra("diary", diaryType);
				startActivity(intent);
				popupWindow.dismiss();
				onResume();
				finish();
			}
		});

	}

	@Override
	public void onScrollChanged(ObservableScrollViewVertical scrollView, int x,
			int y, int oldx, int oldy) {
		// The last child is the list content; diff is its bottom minus the visible bottom edge, so
		// it is 0 only when scrolled exactly to the end. Content from 0 to 2000 px in an 800 px
		// tall view gives 0 at scrollY 1200.
		View view = scrollView.getChildAt(scrollView.getChildCount() - 1);
		int diff = (view.getBottom() - (scrollView.getHeight()
				+ scrollView.getScrollY() + view.getTop()));
		// Load the previous period once the bottom is reached
		if( diff == 0 && loading == false )
		{
			// Set before the task starts, so scroll events that arrive meanwhile start no second
			// load.
			loading = true;
			new GetDataTask().execute();
		}
	}
}
