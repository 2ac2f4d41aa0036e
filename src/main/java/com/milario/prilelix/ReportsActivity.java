/*
 * Shows a report card of dry days and drinking days over a date range, with the money, calories
 * and units saved and consumed. onCreate binds the views and starts the background animation.
 * onResume reads the saved start date, or falls back to the first of the current month, and ends
 * the range at the current moment. setValues then counts the days and drink entries through
 * DrinkDaysCalendarActivity and prices them with ImpactCalculator and an asset JSON table. Values
 * over 9999 are divided by 1000, and each view's tag tells its animator listener to add "k".
 * Clicks open a dialog that changes and saves the start date and recomputes the report, share a
 * cropped screenshot, or return to the home screen.
 */
package com.milario.prilelix;

import android.Manifest;
import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.airbnb.lottie.LottieAnimationView;
import com.milario.prilelix.common.PrileLixProperties;
import com.milario.prilelix.common.Config;
import com.milario.prilelix.common.FireBaseLogEvents;
import com.milario.prilelix.models.ImpactCalculator;
import com.milario.prilelix.models.UserDrinks;
import com.milario.prilelix.utilities.ACDatabaseUtils;
import com.milario.prilelix.utilities.CircleImageView;
import com.milario.prilelix.utilities.GoogleAnalyticsTracking;
import com.milario.prilelix.utilities.PermissionManager;
import com.milario.prilelix.utilities.ViewUtilities;
import com.milario.prilelix.utilities.functions.CurrentStatus;
import com.milario.prilelix.utilities.functions.MathUtils;
import com.milario.prilelix.utilities.functions.MeSession;
import com.milario.prilelix.utilities.slidingmenu.ActivityBase;
import com.milario.prilelix.utilities.slidingmenu.SlidingMenuBuilderConcrete;
import com.milario.dryjanuary.R;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;

/**
 * Acts as the click listener for the edit, share and close buttons, and onClick tells them apart
 * by view id.
 */
public class ReportsActivity extends ActivityBase implements View.OnClickListener {

	private TextView title;
	private TextView welcomeMessage;
	private TextView reportsMessage;
	private TextView dateRange;
	private TextView drinkFreeDays;
	private TextView drinkedDays;
	private TextView daysText;
	private TextView drinkedText;
	private TextView moneySaved;
	private TextView units;
	private TextView unitsSaved;
	private TextView unitsConsumed;
	private TextView caloriesSaved;
	private TextView saved;
	private TextView moneySpent;
	private TextView caloriesConsumed;
	private TextView reduced;
	private TextView drink;
	private ImageButton edit;
	private Button share;
	private CircleImageView profilePicture;
	
	private Button closeBtn;

	/**
	 * Kept as fields so that each date listener can hand the other one back to DatePicker.init
	 * when it moves the opposite picker.
	 */
	private DatePicker.OnDateChangedListener startDateChangeListener;
	private DatePicker.OnDateChangedListener endDateChangeListener;
	
	private LinearLayout ll_reportsCard,ll_no_reportsCard;
	 
	private LottieAnimationView bgLav;
	private LottieAnimationView pflLav;
	/**
	 * Holds the outcome of the last storage permission request; the share branch asks
	 * PermissionManager directly each time.
	 */
	private boolean permissionGranted = false;
	
	/**
	 * Maps a lower-cased drink name to its cost and calorie figures, and is reloaded from the
	 * asset on every setValues call.
	 */
	private HashMap<String, ImpactCalculatorDrink> impactDrinks;
	/**
	 * Reads the whole asset into a buffer sized by available(), parses it as a JSON array and
	 * builds one ImpactCalculatorDrink per element. Any exception in reading or parsing gives
	 * null, not a partly filled map.
	 */
	public static HashMap<String,ImpactCalculatorDrink>  loadFromJSONFile(Context _context){
		HashMap<String,ImpactCalculatorDrink>  _impactDrinks = new HashMap<String,ImpactCalculatorDrink> ();
		try {
			
			InputStream is = _context.getAssets().open("report_money_calories.json");	
			int size = is.available();
			byte[] buffer = new byte[size];
			is.read(buffer);
			is.close();
			String json = new String(buffer, "UTF-8");
			JSONArray jsonArray = new JSONArray(json);
			for(int i=0; i< jsonArray.length(); i++){
				ImpactCalculatorDrink drk = new ImpactCalculatorDrink();
				drk.initWithJSON(jsonArray.getJSONObject(i));
				// The key is lower-cased to match the lower-cased category lookup in setValues;
				// when two entries share a lower-cased name, the later one replaces the earlier.
				_impactDrinks.put(jsonArray.getJSONObject(i).getString("Drink").toLowerCase(), drk);
			}
				
		} catch (Exception ex) {
			ex.printStackTrace();
			return null;
		}
		return _impactDrinks;
	}
	
	
	/**
	 * Fills the report card with the dry and drink values for the given date range.
	 * @param start first day of the range
	 * @param end last day of the range
	 */
    private void setValues(Date start,Date end) {

    	// Creating backup of Database.
    	ACDatabaseUtils.takeDatabaseBackup(this);
		
    	// Both ends use the same display format that onResume and the dialog use to store and
    	// parse the start date.
    	dateRange.setText(PrileLixProperties.simpleDateDisplayFormat.format(start)+ " - " + PrileLixProperties.simpleDateDisplayFormat.format(end));
    	
    	// These start at zero, so the report shows zeros for anything the queries below fail to
    	// produce.
    	int drinkfreeDays = 0, drinkedDays = 0, saveUnits = 0, consumeUnits = 0;
    	float saveCalories = 0, consumeCalories = 0;
    	int saveMoney = 0, consumeMoney = 0;
    	
    	
    	ArrayList<UserDrinks>   userDrinkList = null;
    	
    	CurrentStatus.settingsDetailsModel.getLiqour_metrics_id();
		
		// All three queries share one try, so an exception in an earlier one skips the rest and
		// leaves their zero or null values.
		try{
			drinkfreeDays = DrinkDaysCalendarActivity.getDrinkFreeDaysForRange(this, start, end);
			drinkedDays = DrinkDaysCalendarActivity.getDrinkedDaysForRange(this, start, end);
			
			userDrinkList = DrinkDaysCalendarActivity.getDrinksUnitsForRange(this, start, end);
		
		}catch(Exception ex){
			ex.printStackTrace();
		}
		
		// Counts of five or more digits (10000 and up) go through MathUtils.prettyCount at a
		// different text size; smaller counts are shown as plain digits.
		if(String.valueOf(drinkfreeDays).length() > 4) {
			drinkFreeDays.setTextSize(2.1311654E9f);
			drinkFreeDays.setText(MathUtils.prettyCount(drinkfreeDays));
		} else {
			drinkFreeDays.setText(String.valueOf(drinkfreeDays));
		}

		this.drinkedDays.setText(String.valueOf(drinkedDays));
		
		// getQuantityText picks the plural form from the count, for example the singular for 1 and
		// the plural for 0 or 5.
		daysText.setText("Dry " + this.getResources().getQuantityText(R.plurals.DAYS, drinkfreeDays));
		drinkedText.setText("Drink " + this.getResources().getQuantityText(R.plurals.DAYS, drinkedDays));

			// Dry code 
			
			ImpactCalculator impCal = ImpactCalculator.getImpactCalculator(this);
			
				// The calculator's unit figure is divided by 7 to get a daily share and multiplied
				// by the dry days: 14 units over 10 dry days gives 14/7*10 = 20.
				saveUnits = Math.round((((float)impCal.getUnits()/7f) * (float) drinkfreeDays));

			saveCalories = Math.round((((float)impCal.getCalories()/7f) * (float) drinkfreeDays));
			
			// Here the multiplication comes before the division by 7: a cost of 35 over 3 dry days
			// gives 105/7 = 15.
			saveMoney = Math.round((((float)impCal.getCost()*(float)drinkfreeDays)/7f));
		
			// Drink code 
			impactDrinks =  loadFromJSONFile(this);
			
			// Consumed figures stay zero unless there is at least one drink entry and at least one
			// drinking day in the range.
			if (userDrinkList != null && userDrinkList.size() > 0 && drinkedDays > 0){
				float drinkUnits = 0, drinkMoney = 0, drinkCalories = 0;
				
				for(UserDrinks uDrinks : userDrinkList) {
					
					// The entry's category name is lower-cased so it matches the keys built in
					// loadFromJSONFile.
					ImpactCalculatorDrink impCalDrk = impactDrinks.get(uDrinks.getDrinkCategoryName().toLowerCase());
					drinkUnits = drinkUnits + uDrinks.getUnits();
					if(impCalDrk.getCost() > 0){
							// Money adds units times the table cost times
							// PrileLixProperties.directConversion, and only for a positive cost: 4
							// units at 2.5 with a conversion of 1 adds 10.
							drinkMoney = drinkMoney + (uDrinks.getUnits() * impCalDrk.getCost() * PrileLixProperties.directConversion);
					}
					
					if(impCalDrk.getCalories() > 0){
						drinkCalories = drinkCalories + (uDrinks.getUnits() * impCalDrk.getCalories()); 
					}
					
				}
				
				// Totals are summed as floats and rounded only once, at the end, so per-entry
				// fractions are not lost.
				consumeUnits = Math.round(drinkUnits);
				
				
				consumeCalories = Math.round(drinkCalories);
				
				consumeMoney = Math.round(drinkMoney);
				
			}
			
			// Each flag marks a figure shown in thousands; it is stored as its view's tag so the
			// animator listener below can append "k".
			boolean isSavingsCrossedThousandCount = false;
			boolean isCaloriesSavingCrossedThousandCount = false;
			boolean isMoneySpentCrossedThousandCount = false;
			boolean isCaloriesConsumptionThousandCount = false;
			
			// Integer division drops the remainder, so 12345 becomes 12 and is shown as 12k.
			if(saveMoney > 9999) {
				saveMoney = (saveMoney/1000);
				isSavingsCrossedThousandCount = true;
			} 

			if(consumeMoney > 9999) {
				consumeMoney = (consumeMoney/1000);
				isMoneySpentCrossedThousandCount = true;
			} 
			
			// "#.#" keeps at most one decimal, and the later replace(".0", "") strips a bare ".0",
			// so 1500.0 prints as 1500.
			DecimalFormat df = new DecimalFormat("#.#");
			
			if (saveCalories > 9999) {
				saveCalories = (float)PrileLixProperties.floatRound(saveCalories/1000f,1);
				isCaloriesSavingCrossedThousandCount = true;
			}

			if (consumeCalories > 9999) {
				consumeCalories = (float)PrileLixProperties.floatRound(consumeCalories/1000f,1);
				isCaloriesConsumptionThousandCount = true;
			} 
			
			
			double sc = consumeCalories;
			Log.i("ReportActivity", "Cal: "+ consumeCalories + ", " + df.format(sc).replace(".0", ""));
			
			// DecimalFormat.getInstance() groups digits by the default locale, so 2500 shows as
			// "2,500" in an English locale before the animator rewrites the text.
			moneySaved.setText(PrileLixProperties.selectedCurrencySymbol+ DecimalFormat.getInstance().format(saveMoney).replace(".00", "") );
			caloriesSaved.setText(String.valueOf(df.format((double) saveCalories).replace(".0", "")));
			// The tags must be set before the animators start, because every update casts getTag()
			// to boolean.
			moneySaved.setTag(isSavingsCrossedThousandCount);
			caloriesSaved.setTag(isCaloriesSavingCrossedThousandCount);
			unitsSaved.setText(String.valueOf(saveUnits));
			unitsConsumed.setText(String.valueOf(consumeUnits));
			moneySpent.setText(PrileLixProperties.selectedCurrencySymbol+ DecimalFormat.getInstance().format(consumeMoney).replace(".00", ""));
			caloriesConsumed.setText(String.valueOf(df.format(sc).replace(".0", "")));
			moneySpent.setTag(isMoneySpentCrossedThousandCount);
			caloriesConsumed.setTag(isCaloriesConsumptionThousandCount);

			ViewUtilities.countTextView(0, drinkfreeDays, this.drinkFreeDays);
			// A zero duration makes the animator go straight to the final value, so this listener
			// mainly reformats the text with the currency symbol and the "k" suffix.
			ValueAnimator moneySavedAnimator = ValueAnimator.ofInt(0, saveMoney);
			moneySavedAnimator.setDuration(0);
			moneySavedAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

			    @Override
			    public void onAnimationUpdate(ValueAnimator animation) {
			    	moneySaved.setText(PrileLixProperties.selectedCurrencySymbol + DecimalFormat.getInstance().format(animation.getAnimatedValue()).replace(".00", ""));
			    	if((boolean)moneySaved.getTag()) {
			    		moneySaved.setText(moneySaved.getText() + "k");
			    	}
			    }
			});
			moneySavedAnimator.start();

			ValueAnimator caloriesSavedAnimator ;
			
			// A float animator keeps the decimal of a scaled value such as 12.3k; an int animator
			// shows unscaled calories as whole numbers.
			if(isCaloriesSavingCrossedThousandCount) {
				caloriesSavedAnimator = ValueAnimator.ofFloat(0, saveCalories);
			} else {
				caloriesSavedAnimator = ValueAnimator.ofInt(0, Math.round(saveCalories));
			}
			caloriesSavedAnimator.setDuration(0);
			caloriesSavedAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

			    @Override
			    public void onAnimationUpdate(ValueAnimator animation) {
			    	caloriesSaved.setText((boolean)caloriesSaved.getTag()?animation.getAnimatedValue().toString()+"k":animation.getAnimatedValue().toString());
			    }
			});
			caloriesSavedAnimator.start();
			
			ViewUtilities.countTextView(0, saveUnits, this.unitsSaved);
			ViewUtilities.countTextView(0, drinkedDays, this.drinkedDays);
			ViewUtilities.countTextView(0, consumeUnits, this.unitsConsumed);

			ValueAnimator moneySpentAnimator = ValueAnimator.ofInt(0, consumeMoney);
			moneySpentAnimator.setDuration(0);
			moneySpentAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

			    @Override
			    public void onAnimationUpdate(ValueAnimator animation) {
			    	moneySpent.setText(PrileLixProperties.selectedCurrencySymbol + DecimalFormat.getInstance().format(animation.getAnimatedValue()).replace(".00", ""));
			    	if((boolean)moneySpent.getTag()) {
			    		moneySpent.setText(moneySpent.getText() + "k");
			    	}
			    }
			});
			moneySpentAnimator.start();

			ValueAnimator caloriesConsumedAnimator ;
			
			if(isCaloriesConsumptionThousandCount) {
				caloriesConsumedAnimator = ValueAnimator.ofFloat(0, consumeCalories);
			} else {
				caloriesConsumedAnimator = ValueAnimator.ofInt(0, Math.round(consumeCalories));
			}
			caloriesConsumedAnimator.setDuration(0);
			caloriesConsumedAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

			    @Override
			    public void onAnimationUpdate(ValueAnimator animation) {
			    	caloriesConsumed.setText((boolean)caloriesConsumed.getTag()?animation.getAnimatedValue().toString()+"k":animation.getAnimatedValue().toString());
			    }
			});
			caloriesConsumedAnimator.start();
			
			// Sends an analytics event each time a report is computed, which includes every
			// onResume and every date change.
			GoogleAnalyticsTracking gaTrack = new GoogleAnalyticsTracking();
        	gaTrack.googleAnalyticsEventTracking(this, "DRYJANUARY REPORT GENERATED", "DryJanuary Report Generated",
        			"DryJanuary Report Generated by user from Reports screen", 1L);
		
    }
    
    /**
     * Writing the screenshot into the shared image store needs this permission at runtime on M and
     * later.
     */
    private static final String[] requiredPermissions = new String[]{
            Manifest.permission.WRITE_EXTERNAL_STORAGE};
    
    /**
     * Turns on the home icon action that opens the sliding menu provided by ActivityBase.
     */
    @Override
    public boolean enableHomeIconActionSlidingMenu(){
    	return true;
    }

	/**
	 * Gives ActivityBase the class it uses to build this screen's sliding menu.
	 */
	@Override
	public Class<?> setSlidingMenu() {
		return SlidingMenuBuilderConcrete.class;
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
			case R.id.ib_edit:
	
					// Uses a full-screen light dialog holding the start and end date pickers.
					final Dialog d = new Dialog(this, android.R.style.Theme_DeviceDefault_Light);
					d.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
					d.setContentView(R.layout.date_range_dialog);
					final DatePicker startDatePicker = (DatePicker) d.findViewById(R.id.dp_startDate);
					final DatePicker endDatePicker = (DatePicker) d.findViewById(R.id.dp_endDate);
					
	                Button setButton = (Button) d.findViewById(R.id.btn_set);
	                Button cancelButton = (Button) d.findViewById(R.id.btn_cancel);
	                
	                // Both pickers stop at today, so neither end of the range can be in the
	                // future.
	                endDatePicker.setMaxDate((new Date()).getTime());
	                startDatePicker.setMaxDate(endDatePicker.getMaxDate());
	                
	                // When a new end date falls before the chosen start, the start picker is moved
	                // to the day before the end and keeps its listener.
	                this.endDateChangeListener = new DatePicker.OnDateChangedListener() {
	
					@Override
					public void onDateChanged(DatePicker view, int year, int monthOfYear,
							int dayOfMonth) {
						Calendar calendar = Calendar.getInstance(Locale.getDefault());
						calendar.set(year, monthOfYear, dayOfMonth, 0, 0, 0);
						calendar.set(Calendar.MILLISECOND, 0);
						Calendar startTime = Calendar.getInstance(Locale.getDefault());
						startTime.set(startDatePicker.getYear(), startDatePicker.getMonth(), startDatePicker.getDayOfMonth(), 0, 0, 0);
						startTime.set(Calendar.MILLISECOND, 0);
						if(startTime.getTime().getTime() > calendar.getTime().getTime()) {
							startDatePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE) - 1, startDateChangeListener);
						}
						
					}
	                };
	                
	                // This mirrors the end listener: a start date after the end date moves the end
	                // picker to the day after the start.
	                this.startDateChangeListener = new DatePicker.OnDateChangedListener() {
	
							@Override
							public void onDateChanged(DatePicker view, int year, int monthOfYear,
									int dayOfMonth) {
								Calendar calendar = Calendar.getInstance(Locale.getDefault());
								calendar.set(year, monthOfYear, dayOfMonth, 0, 0, 0);
								calendar.set(Calendar.MILLISECOND, 0);
								Calendar endTime = Calendar.getInstance(Locale.getDefault());
								endTime.set(endDatePicker.getYear(), endDatePicker.getMonth(), endDatePicker.getDayOfMonth(), 0, 0, 0);
								calendar.set(Calendar.MILLISECOND, 0);
								if(calendar.getTime().getTime() > endTime.getTime().getTime()) {
									endDatePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE) + 1, endDateChangeListener);
								}
								
							}
								
				                };
	
		                // Re-initialising with the picker's own date only attaches the listener,
		                // since DatePicker reports changes through the listener given to init.
		                endDatePicker.init(endDatePicker.getYear(), endDatePicker.getMonth(), endDatePicker.getDayOfMonth(), endDateChangeListener);
		                
		                // The start picker opens on the saved start date. Date.getYear() counts
		                // from 1900, so 1900 is added back, and getDate() is the day of the month.
		                String defaultStartDateString = PreferenceManager.getDefaultSharedPreferences(this).getString("DEFAULT_REPORT_START_DATE", null);
		                if(defaultStartDateString != null) {
		                	try {
		                		Date defaultStartDate = PrileLixProperties.simpleDateDisplayFormat.parse(defaultStartDateString);
		                		startDatePicker.init(defaultStartDate.getYear() + 1900, defaultStartDate.getMonth(), defaultStartDate.getDate(), startDateChangeListener);
		                	} catch(ParseException pe) {
		                		pe.printStackTrace();
		                	}
		                } else {
		                	startDatePicker.init(startDatePicker.getYear(), startDatePicker.getMonth(), startDatePicker.getDayOfMonth(), startDateChangeListener);
		                }
	
	
	                // Set copies only year, month and day into fresh calendars, so both dates keep
	                // the current time of day. Only the start date is saved, so the next onResume
	                // ends the range at the current moment again.
	                setButton.setOnClickListener(new View.OnClickListener() {
	
						@Override
						public void onClick(View v) {
							d.dismiss();
							Calendar	startTime = Calendar.getInstance(Locale.getDefault());
							Calendar endTime = Calendar.getInstance(Locale.getDefault());
								
							startTime.set(startDatePicker.getYear(), startDatePicker.getMonth(), startDatePicker.getDayOfMonth());
							endTime.set(endDatePicker.getYear(), endDatePicker.getMonth(), endDatePicker.getDayOfMonth());
	
							PreferenceManager.getDefaultSharedPreferences(ReportsActivity.this).edit().putString("DEFAULT_REPORT_START_DATE", PrileLixProperties.simpleDateDisplayFormat.format(startTime.getTime())).commit();
							
							ReportsActivity.this.setValues(startTime.getTime(), endTime.getTime());
								
						}
	                });
	
	                cancelButton.setOnClickListener(new View.OnClickListener() {
	
						@Override
						public void onClick(View v) {
							d.dismiss();
						}
	                });
	    			
	    		    d.show();
	    		    // The layout is applied after show() so the dialog wraps its content instead
	    		    // of filling the screen.
	    		    d.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	                
				break;
		
			case R.id.btn_share:
			
				// A screenshot is taken only when the write permission is held. Otherwise, on M
				// and later, the permission is requested with code PermissionManager.REQUEST_ID, which
				// onRequestPermissionsResult checks, and the user taps share again once it is
				// granted.
				if (PermissionManager.hasPermissions(this, requiredPermissions)) {
				    // Edit and share are hidden only while the bitmap is captured, so they stay
				    // out of the shared image, and are shown again afterwards.
				    edit.setVisibility(View.GONE);
				    share.setVisibility(View.GONE);
			        View rootView = getWindow().getDecorView().getRootView();
			        // The drawing cache gives a bitmap of the whole window. The top of the visible
			        // display frame is taken as the status bar height and cropped off.
			        rootView.setDrawingCacheEnabled(true);
			        Bitmap originalBitmap = rootView.getDrawingCache(true);
			        Rect rectangle = new Rect();
			        Window window = getWindow();
			        window.getDecorView().getWindowVisibleDisplayFrame(rectangle);
			        int statusBarHeight = rectangle.top;
			        // For a 1920-pixel-high capture with a frame top of 72, the copy starts at row
			        // 72 and is 1848 rows high.
			        Bitmap bmp = Bitmap.createBitmap(originalBitmap, 0, statusBarHeight, originalBitmap.getWidth(), originalBitmap.getHeight() - statusBarHeight, null, true);
			        rootView.setDrawingCacheEnabled(false);
			        edit.setVisibility(View.VISIBLE);
				    share.setVisibility(View.VISIBLE);
				    Intent share = new Intent(Intent.ACTION_SEND);
				    share.setType("image/jpeg");
	
				    ContentValues values = new ContentValues();
				    values.put(MediaStore.Images.Media.TITLE, "title");
				    values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
	
				    // A new row in the external image store gives the URI that is written to and
				    // shared; if writing fails, the error goes to analytics and break skips the
				    // chooser.
				    Uri uri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
	
				    try {
				    	OutputStream outstream = getContentResolver().openOutputStream(uri);
				    	boolean written = bmp.compress(Bitmap.CompressFormat.JPEG, 100, outstream);
				    	outstream.close();
				    	if (!written)
				    		throw new IOException("Image could not be written");
				    } catch (Exception e) {
				    	System.err.println(e.toString());
						GoogleAnalyticsTracking gaTrack = new GoogleAnalyticsTracking();
			        	gaTrack.googleAnalyticsExceptionHandling(this, e);
			        	break;
				    }
	
				    share.putExtra(Intent.EXTRA_STREAM, uri);
				    try {
					    // The message count is parsed back from the drink-free view. When that
					    // text is not a plain integer, the catch leaves a share with the image
					    // only.
					    int daysTemSharing = Integer.parseInt(drinkFreeDays.getText().toString());
					    share.putExtra(Intent.EXTRA_TEXT, this.getResources().getQuantityString(R.plurals.SOCIAL_SHARING_MESSAGE, daysTemSharing, daysTemSharing));
				    } catch(Exception ex) {
				    	ex.printStackTrace();
						GoogleAnalyticsTracking gaTrack = new GoogleAnalyticsTracking();
			        	gaTrack.googleAnalyticsExceptionHandling(this, ex);
				    }
				    FireBaseLogEvents.loggingEvent("Share_Report_Card",null);
				    startActivity(Intent.createChooser(share, "Share Image"));
				} else {
					// The runtime request exists only from M on; below that the share button does
					// nothing further without the permission.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
						requestPermissions( requiredPermissions, PermissionManager.REQUEST_ID);
					}
				}

				break;
				
			case R.id.report_close_btn	:
			try {
				// Opens the home screen without finishing this activity.
				startActivity(new Intent(this, ACHomeActivity.class));
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reports_dj2);
		
		
		ll_reportsCard = (LinearLayout)findViewById(R.id.ll_reportsCard);
		ll_no_reportsCard = (LinearLayout)findViewById(R.id.ll_no_reportsCard);
		
			// The report card is shown and the empty card hidden on every create, before any data
			// is read.
			ll_reportsCard.setVisibility(View.VISIBLE);
			ll_no_reportsCard.setVisibility(View.GONE);
		// initView has to run after setContentView, because it looks up views from that layout.
		initView();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

	    switch (keyCode) {
	    case KeyEvent.KEYCODE_MENU:
	        // The hardware menu key toggles the sliding menu instead of the default menu handling.
	        this.toggleMenu();
	        return true;
	    default:
	        return super.onKeyDown(keyCode, event);
	    }
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

		// Only the share request code is handled; the toast asks the user to tap share again,
		// since sharing does not resume by itself.
		if (requestCode==PermissionManager.REQUEST_ID){
			 if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				 permissionGranted = true;
				 Toast.makeText(getApplicationContext(), "You can now share your report screen.", Toast.LENGTH_LONG).show();
			 } else {
				 permissionGranted = false;
			 }
		}
	}

	@Override
	protected void onResume() {

		super.onResume();
		
// When the Config platform flag is set, the premium status is checked and the home screen opened.
// The flag is cleared so this runs only once.
if(Config.PLATFORM_IS_PAYPAL_FLAG){
			
			SubscribeFragment.isSubscribedToPremium(getApplicationContext());
			
			Config.PLATFORM_IS_PAYPAL_FLAG = false;
			
			startActivity(new Intent(getApplicationContext(), ACHomeActivity.class));
			
		}
		
		SharedPreferences savedValues = PreferenceManager.getDefaultSharedPreferences(this);
		String defaultStartDateString = savedValues.getString("DEFAULT_REPORT_START_DATE", null);
		Date startDate = null;
		Date endDate = null;
		// With no saved start date, or one that no longer parses, the report starts on the first
		// day of the current month. That
		// date is stored so later visits and the dialog reuse it.
		if(defaultStartDateString != null) {

			try {
				startDate = PrileLixProperties.simpleDateDisplayFormat.parse(defaultStartDateString);
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		if(startDate == null) {

			Calendar calendar = Calendar.getInstance(Locale.getDefault());
			int year = Integer.parseInt(String.valueOf(calendar.get(Calendar.YEAR))); // current year
			int month = Integer.parseInt(String.valueOf(calendar.get(Calendar.MONTH))); 
			// Calendar months start at zero, matching this deprecated Date constructor, so March
			// gives month 2 and the date 1 March of this year at midnight.
			startDate = new Date(year-1900,month,1);
			PreferenceManager.getDefaultSharedPreferences(this).edit().putString("DEFAULT_REPORT_START_DATE", PrileLixProperties.simpleDateDisplayFormat.format(startDate).toString()).commit();
		}
		
		// The end of the range is the current moment, so the report covers the saved start date up
		// to now.
		endDate = Calendar.getInstance(Locale.getDefault()).getTime();
		setValues(startDate, endDate);
	}

	/**
	 * Looks up the views, sets the title font, fills in the user's greeting and picture, attaches
	 * the click listeners and starts the background animation.
	 */
	private void initView() {

		title = (TextView) findViewById(R.id.tv_title);
		welcomeMessage = (TextView) findViewById(R.id.tv_welcomeMessage);
		reportsMessage = (TextView) findViewById(R.id.tv_reportsMessage);
		dateRange = (TextView) findViewById(R.id.tv_dateRange);
		drinkFreeDays = (TextView) findViewById(R.id.tv_drinkFreeDays);
		daysText = (TextView) findViewById(R.id.tv_days);
		drinkedText = (TextView) findViewById(R.id.tv_drinkedTxt);
		moneySaved = (TextView) findViewById(R.id.tv_moneySaved);
		units = (TextView) findViewById(R.id.tv_units);
		caloriesSaved = (TextView) findViewById(R.id.tv_caloriesSaved);
		saved = (TextView) findViewById(R.id.tv_saved);
		reduced = (TextView) findViewById(R.id.tv_reduced);
		drink = (TextView) findViewById(R.id.tv_drinkTxt);
		profilePicture = (CircleImageView) findViewById(R.id.civ_profilePicture);
		edit = (ImageButton) findViewById(R.id.ib_edit);
		share = (Button) findViewById(R.id.btn_share);

		// Set fonts in activity
		title.setTypeface(
				Typeface.createFromAsset(getAssets(), "fonts/BEBASNEUE_0.OTF"),
				Typeface.BOLD);

		this.drinkedDays = (TextView) findViewById(R.id.tv_drinkedDays);
		this.unitsSaved = (TextView) findViewById(R.id.tv_unitsSaved);
		this.moneySpent = (TextView) findViewById(R.id.tv_moneySpent);
		this.caloriesConsumed = (TextView) findViewById(R.id.tv_caloriesConsumed);
		this.unitsConsumed = (TextView) findViewById(R.id.tv_unitsConsumed);
		
		closeBtn = (Button)findViewById(R.id.report_close_btn);
		
		// The current user is loaded into MeSession.currentUserModel; the greeting and the picture
		// are set only when a user was found.
		MeSession.checkNGetCurrentUser(this);
		reportsMessage.setText(getString(R.string.REPORTS_MESSAGE,"You're a champion"));
		
		if (MeSession.currentUserModel != null){
			welcomeMessage.setText(getString(R.string.WELCOME_USER_MESSAGE,"Great,", MeSession.currentUserModel.getU_fname())+"!");
			
			Bitmap newImageBmp = null;
			if (MeSession.currentUserModel.getUser_image() != null) {
				// The picture is read from the app-private "Profile" directory. decodeFile gives
				// null for a missing or unreadable file, and then the default drawable is used.
				newImageBmp = BitmapFactory.decodeFile(this.getDir("Profile", MODE_PRIVATE) + "/" + MeSession.currentUserModel.getUser_image());
			}
			
			if (newImageBmp == null) {
				newImageBmp = BitmapFactory.decodeResource(getResources(), R.drawable.default_profile_pic);
			}
			
			profilePicture.setImageBitmap(newImageBmp);
		}
		
		edit.setOnClickListener(this);
		share.setOnClickListener(this);
		
		closeBtn.setOnClickListener(this);
		
		bgLav = findViewById(R.id.rpt_scr_bg_lav);
		pflLav = (LottieAnimationView) findViewById(R.id.rpt_pfl_lav);
        // Posting to a Handler on the main looper defers the animation setup until the current
        // message, this onCreate, has finished. The ribbon then loops between frames 45 and 180 at
        // 0.65 speed.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
				ReportsActivity.this.bgLav.setAnimation("ribbon.json");
				ReportsActivity.this.bgLav.setRepeatMode(-1);
				ReportsActivity.this.bgLav.setMinAndMaxFrame(45,180);
				ReportsActivity.this.bgLav.loop(true);
				ReportsActivity.this.bgLav.setSpeed(0.65f);
				ReportsActivity.this.bgLav.playAnimation();
            }
        });



		
	}
	
}
