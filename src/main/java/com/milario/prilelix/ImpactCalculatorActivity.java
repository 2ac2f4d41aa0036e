/*
 * Lets the user set a typical weekly count for six drink types with sliders, then shows the
 * resulting units, spend and calories for a week or for four weeks, and saves the choice. Each
 * slider's tag indexes the drink list from ImpactCalculatorDrink.loadFromJSONFile.
 * onProgressChanged and onClick rebuild the totals through
 * ImpactCalculatorDrink.getAllDrinkValues. The cost shown is converted with the static currency
 * fields in PrileLixProperties. When the registration flag is set in shared preferences, a
 * currency picker also runs. It writes the chosen currency to the settings database, to
 * preferences and to those static fields.
 */
package com.milario.prilelix;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.milario.prilelix.common.PrileLixProperties;
import com.milario.prilelix.common.CommonActions;
import com.milario.prilelix.common.FireBaseLogEvents;
import com.milario.prilelix.models.CurrencyModel;
import com.milario.prilelix.models.ImpactCalculator;
import com.milario.prilelix.user.bl.PersonalHealthInfobl;
import com.milario.prilelix.user.bl.Settingsbl;
import com.milario.prilelix.user.model.SettingsDetailsModel;
import com.milario.prilelix.utilities.AlcoZoneHelper;
import com.milario.prilelix.utilities.GoogleAnalyticsTracking;
import com.milario.prilelix.utilities.PopUpHelper;
import com.milario.prilelix.utilities.SeekBarWithMarker;
import com.milario.prilelix.utilities.TypefacedButton;
import com.milario.prilelix.utilities.TypefacedEditText;
import com.milario.prilelix.utilities.TypefacedTextView;
import com.milario.prilelix.utilities.functions.CurrentStatus;
import com.milario.prilelix.utilities.functions.MeSession;
import com.milario.prilelix.utilities.slidingmenu.ActivityBase;
import com.milario.prilelix.utilities.slidingmenu.SlidingMenuBuilderConcrete;
import com.milario.dryjanuary.R;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.List;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;

/**
 * One instance listens to the slider progress, slider touches and every button, and tells the
 * views apart by the slider tag or the view id.
 */
public class ImpactCalculatorActivity extends ActivityBase implements View.OnClickListener, View.OnTouchListener,
		DiscreteSeekBar.OnProgressChangeListener {

	/**
	 * The six sliders carry tags 0 to 5 in this order, so the drink list must hold at least six
	 * entries in the same order.
	 */
	private DiscreteSeekBar beerSeekBar;
	private DiscreteSeekBar standardWineSeekBar;
	private DiscreteSeekBar largeGlassWineSeekBar;
	private DiscreteSeekBar bottleWineSeekBar;
	private DiscreteSeekBar spiritsSeekBar;
	private DiscreteSeekBar alcopopsSeekBar;
	/**
	 * Shows the computed cost, and is unlocked for typing only after the edit button is pressed
	 * with a nonzero unit count.
	 */
	private TypefacedEditText costTxt;
	private TypefacedTextView unitsTxt, caloriesTxt, caloriesUnitTxt;
	private TypefacedTextView weeklyTxt, monthlyTxt;
	private TypefacedButton setBtn;
	private ImageButton menu, back, editCost, info;
	/**
	 * weekly picks the display multiplier: 1 when true and 4 when false. customCost records that
	 * the typed cost, not the computed one, should be saved.
	 */
	private boolean weekly = true, isUSD = false, customCost = false;
	/**
	 * Its running totals are updated in place by onProgressChanged, so the totals follow the
	 * sliders' current values.
	 */
	private List<ImpactCalculatorDrink> drinks;
	SharedPreferences sharedPreferences;
	private TypefacedTextView curSymbolTv;
	/**
	 * Labels for the currency picker, with positions matching CurrentStatus.currencyCodes.
	 */
	private CharSequence[] currencyListVal;
	private AlertDialog.Builder currencyListDialog;

	/**
	 * This is called when the activity is first created
	 */
	@SuppressLint("ClickableViewAccessibility")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.impact_calculator);

		LayoutInflater.from(this).inflate(R.layout.seekbar_thumb, null, false);

		// These tags are read back in onProgressChanged as list indexes.
		beerSeekBar = findViewById(R.id.seekbar_beer);
		beerSeekBar.setTag(0);
		standardWineSeekBar = findViewById(R.id.seekbar_standardWine);
		standardWineSeekBar.setTag(1);
		largeGlassWineSeekBar = findViewById(R.id.seekbar_largeWine);
		largeGlassWineSeekBar.setTag(2);
		bottleWineSeekBar =  findViewById(R.id.seekbar_bottleWine);
		bottleWineSeekBar.setTag(3);
		spiritsSeekBar =  findViewById(R.id.seekbar_spirits);
		spiritsSeekBar.setTag(4);
		alcopopsSeekBar =  findViewById(R.id.seekbar_alcopops);
		alcopopsSeekBar.setTag(5);
		costTxt =  findViewById(R.id.et_cost);
		unitsTxt =  findViewById(R.id.tv_units);
		caloriesTxt =  findViewById(R.id.tv_calories);
		weeklyTxt =  findViewById(R.id.tv_weekly);
		monthlyTxt =  findViewById(R.id.tv_monthly);
		caloriesUnitTxt =  findViewById(R.id.tv_caloriesUnit);
		setBtn =  findViewById(R.id.btn_setAvg);
		menu =  findViewById(R.id.ib_menu);
		back =  findViewById(R.id.ib_back);
		editCost =  findViewById(R.id.ib_editCost);
		info =  findViewById(R.id.ib_info);
		curSymbolTv =  findViewById(R.id.cur_symbol_tv);

		sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);

		beerSeekBar.setOnProgressChangeListener(this);
		standardWineSeekBar.setOnProgressChangeListener(this);
		largeGlassWineSeekBar.setOnProgressChangeListener(this);
		bottleWineSeekBar.setOnProgressChangeListener(this);
		spiritsSeekBar.setOnProgressChangeListener(this);
		alcopopsSeekBar.setOnProgressChangeListener(this);

		beerSeekBar.setOnTouchListener(this);
		standardWineSeekBar.setOnTouchListener(this);
		largeGlassWineSeekBar.setOnTouchListener(this);
		bottleWineSeekBar.setOnTouchListener(this);
		spiritsSeekBar.setOnTouchListener(this);
		alcopopsSeekBar.setOnTouchListener(this);

		// The list is loaded before the sliders get their saved values below, so a progress
		// callback raised by setProgress finds it ready.
		drinks = ImpactCalculatorDrink.loadFromJSONFile(this);

		weeklyTxt.setOnClickListener(this);
		monthlyTxt.setOnClickListener(this);
		setBtn.setOnClickListener(this);
		menu.setOnClickListener(this);
		back.setOnClickListener(this);
		editCost.setOnClickListener(this);
		info.setOnClickListener(this);
		// These session checks fill static state before it is read: the profile flag below reads
		// MeSession.currentUserModel.
		CurrentStatus.checkNGetDrinkDependentUnits(this);
		MeSession.checkNGetUserDeviceInfo(this);
		MeSession.checkNGetCurrentUser(this);
		MeSession.checkNGetHealthInfo(this);
		Settingsbl dbSettingsDetails = new Settingsbl(this);
		CurrentStatus.settingsDetailsModel = dbSettingsDetails.getSettingsDetails();
		CurrentStatus.personalProfileFlag = new PersonalHealthInfobl(ImpactCalculatorActivity.this).isUserPersonalHealthInfoExist(MeSession.currentUserModel.getU_id());

		SettingsDetailsModel settingsDetailsModel = CurrentStatus.settingsDetailsModel;
		if (settingsDetailsModel != null) {
			// A liquor metric id of 1 is the first currency entry, since setDefaultCurrencyData
			// stores the index plus one.
			isUSD = settingsDetailsModel.getLiqour_metrics_id() == 1;
		}

		ImpactCalculator impactCalculator = ImpactCalculator.getImpactCalculator(this);

		// The sliders are restored from the saved ImpactCalculator values, so reopening the screen
		// shows the last saved averages.
		beerSeekBar.setProgress(impactCalculator.getBeer());
		standardWineSeekBar.setProgress(impactCalculator.getStdWine());
		largeGlassWineSeekBar.setProgress(impactCalculator.getLargeWine());
		bottleWineSeekBar.setProgress(impactCalculator.getBottleWine());
		spiritsSeekBar.setProgress(impactCalculator.getSpirits());
		alcopopsSeekBar.setProgress(impactCalculator.getAlcopops());

		// Formatting uses the default locale with at most two decimals, so 1234.567 shows as
		// 1,234.57 in a locale that groups with commas.
		NumberFormat nf = DecimalFormat.getInstance();
		nf.setMaximumFractionDigits(2);

		costTxt.setText(nf.format(impactCalculator.getCost()));

		curSymbolTv.setText(PrileLixProperties.selectedCurrencySymbol);

		// After the user presses Done, the typed cost is normalised and the field is locked again,
		// and the edit button is re-enabled.
		costTxt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					NumberFormat nf = DecimalFormat.getInstance();
					nf.setMaximumFractionDigits(2);
					try {
						// Double.parseDouble accepts no grouping separators, which matches the
						// ungrouped text the edit button puts in the field. If parsing fails, the
						// typed text stays as it is but the field is still locked.
						costTxt.setText(nf.format(Double.parseDouble(costTxt.getText().toString())));
					} catch (NumberFormatException e) {
						e.printStackTrace();
					}
					costTxt.setEnabled(false);
					costTxt.setFocusable(false);
					editCost.setEnabled(true);
				}
				// Returning false leaves the Done action unconsumed, so the keyboard's default
				// handling still runs.
				return false;
			}
		});

		// The picker only appears while this flag is true. setDefaultCurrencyData clears it, so
		// the picker appears once after registration.
		boolean isTry = sharedPreferences.getBoolean(PrileLixProperties.isRegisterFlag, false);
		if (isTry) {
			/* implementing the currency selection from options and
			 * setting the default or previous currency data */
			CurrentStatus.checkCurrencyList(this);
			AlcoZoneHelper.setCurrencyList(currencyListVal);
			// The label list is filled from AlcoZoneHelper only while the field is still null.
			if (currencyListVal == null) {
				currencyListVal = AlcoZoneHelper.setCurrencyList(currencyListVal);
			}

			// A one-element array lets the anonymous listener change the chosen index. Entry 3 is
			// preselected and is applied if the user picks nothing.
			final int[] selectedIndex = {3};
			final DialogInterface.OnClickListener currencyClickListener = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					switch (which) {
						// Choose and Cancel both apply the current selection. The dialog is not
						// cancelable, so one of these buttons is the only way out, and a currency
						// is always stored.
						case DialogInterface.BUTTON_POSITIVE:
							setDefaultCurrencyData(selectedIndex[0]);
							dialog.dismiss();
							break;
						case DialogInterface.BUTTON_NEGATIVE:
							setDefaultCurrencyData(selectedIndex[0]);
							dialog.dismiss();
							break;
						default:
							// A tap on a list row passes its position, 0 or more, and only records
							// it until a button is pressed.
							selectedIndex[0] = which;
							break;
					}
				}
			};

			// Building the currency selection dialog with its title, buttons and currency list
			currencyListDialog = new AlertDialog.Builder(ImpactCalculatorActivity.this, R.style.MyDialogTheme);
			currencyListDialog.setTitle(getResources().getString(R.string.select_currency_title_text));
			currencyListDialog.setPositiveButton(getResources().getString(R.string.choose_text), currencyClickListener);
			currencyListDialog.setNegativeButton(getResources().getString(R.string.CANCEL), currencyClickListener);

			// The list opens with selectedIndex[0] checked.
			currencyListDialog.setSingleChoiceItems(currencyListVal, selectedIndex[0], currencyClickListener);

			// Setting cancelable
			currencyListDialog.setCancelable(false);
			currencyListDialog.show();
		}

	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// While a slider is pressed or dragged, its parent gets a white rounded background. On any
		// other action, such as release or cancel, the transparent one is restored.
		if (v instanceof SeekBarWithMarker) {
			if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE)
				((View) v.getParent()).setBackgroundResource(R.drawable.rounded_gray_border_white_bg);
			else
				((View) v.getParent()).setBackgroundResource(R.drawable.rounded_gray_border_transparent_bg);
		}
		// The touch counts as consumed only if performClick reports that a click listener ran.
		// Otherwise the seek bar still handles the drag itself.
		return v.performClick();
	}

	@Override
	public void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser) {
		// The moved slider's tag picks its drink. That drink's totals become its per-drink units,
		// cost and calories times the slider value, for example 2.5 units times 4 gives 10.
		ImpactCalculatorDrink drink = drinks.get((Integer) seekBar.getTag());
		drink.setTotalUnits(drink.getUnits() * value);
		drink.setTotalCost(drink.getCost() * value);
		drink.setTotalCalories(drink.getCalories() * value);

		// Index 0 holds total units as an Integer, index 1 total cost as a Float and index 2 total
		// calories as an Integer, as the casts here and in onClick require.
		Object[] drinkValues = ImpactCalculatorDrink.getAllDrinkValues(drinks);

		NumberFormat nf = DecimalFormat.getInstance();
		nf.setMaximumFractionDigits(2);

		boolean isThousand = false;

		int cal = (Integer) drinkValues[2];

		if (weekly) {
			unitsTxt.setText(String.valueOf(drinkValues[0]));

			// Calories above 9999 are shown in thousands with integer division, so 12500 becomes
			// 12k, while 9999 stays 9999.
			if (cal > 9999) {
				cal /= 1000;
				isThousand = true;
			}

			// Base cost is converted unless the selected currency is GBP in any letter case, so
			// 10.0 with a directConversion of 1.2 shows 12.
			costTxt.setText(nf.format(!PrileLixProperties.selectedCurrency.equalsIgnoreCase("GBP") ? ((Float) drinkValues[1]) * PrileLixProperties.directConversion : ((Float) drinkValues[1])));
			caloriesTxt.setText(String.valueOf(cal));

			if (isThousand)
				caloriesTxt.setText(caloriesTxt.getText() + "k");
		} else {
			// Monthly figures are four times the weekly ones, so 3000 weekly calories become 12000
			// and display as 12k.
			cal *= 4;

			unitsTxt.setText(String.valueOf(4 * (Integer) drinkValues[0]));

			if (cal > 9999) {
				cal /= 1000;
				isThousand = true;
			}

			costTxt.setText(nf.format(!PrileLixProperties.selectedCurrency.equalsIgnoreCase("GBP") ? 4 * ((Float) drinkValues[1]) * PrileLixProperties.directConversion : 4 * ((Float) drinkValues[1])));
			caloriesTxt.setText(String.valueOf(cal));

			if (isThousand)
				caloriesTxt.setText(caloriesTxt.getText() + "k");
		}

		// Any slider move replaces the shown cost, so a custom cost is dropped and must be
		// re-entered with the edit button.
		costTxt.setEnabled(false);
		costTxt.setFocusable(false);
		editCost.setEnabled(true);
		customCost = false;
	}

	@Override
	public void onStartTrackingTouch(DiscreteSeekBar seekBar) {

	}

	@Override
	public void onStopTrackingTouch(DiscreteSeekBar seekBar) {

	}

	@Override
	public void onClick(View view) {
		// All totals come from the drinks' current sums, so switching the period needs no slider
		// movement.
		Object[] drinkValues = ImpactCalculatorDrink.getAllDrinkValues(drinks);
		boolean isThousand = false;
		NumberFormat nf = DecimalFormat.getInstance();
		nf.setMaximumFractionDigits(2);

		int cal = (Integer) drinkValues[2];
		switch (view.getId()) {
			case R.id.tv_weekly:
				weekly = true;
				monthlyTxt.setBackgroundResource(R.drawable.right_rounded_fully_light_white);
				weeklyTxt.setTextColor(Color.BLACK);
				monthlyTxt.setTextColor(Color.parseColor("#5A585C"));

				// Weekly mode shows the raw sums. The cost follows the same GBP rule as
				// onProgressChanged.
				unitsTxt.setText(String.valueOf(drinkValues[0]));

				if (cal > 9999) {
					cal /= 1000;
					isThousand = true;
				}

				Log.i("Impact currency", "slt_cur: " + PrileLixProperties.selectedCurrency + ", dir_con: " + PrileLixProperties.directConversion);
				Log.i("Impact currency", "drinkValues: " + drinkValues[1]);
				Log.i("Impact currency", "slt_cur: " + (!PrileLixProperties.selectedCurrency.equalsIgnoreCase("GBP") ? ((Float) drinkValues[1]) * PrileLixProperties.directConversion : ((Float) drinkValues[1])));

				costTxt.setText(nf.format(!PrileLixProperties.selectedCurrency.equalsIgnoreCase("GBP") ? ((Float) drinkValues[1]) * PrileLixProperties.directConversion : ((Float) drinkValues[1])));
				caloriesTxt.setText(String.valueOf(cal));

				if (isThousand)
					caloriesTxt.setText(caloriesTxt.getText() + "k");
				break;
			case R.id.tv_monthly:
				weekly = false;
				weeklyTxt.setBackgroundResource(R.drawable.left_rounded_fully_light_white);
				monthlyTxt.setBackgroundResource(R.drawable.right_rounded_fully_yellow);
				weeklyTxt.setTextColor(Color.parseColor("#5A585C"));
				monthlyTxt.setTextColor(Color.BLACK);

				cal *= 4;
				unitsTxt.setText(String.valueOf(4 * (Integer) drinkValues[0]));
				// The monthly figure replaces a custom cost, which is discarded as a slider does.
				costTxt.setEnabled(false);
				costTxt.setFocusable(false);
				editCost.setEnabled(true);
				customCost = false;

				if (cal > 9999) {
					cal /= 1000;
					isThousand = true;
				}

				costTxt.setText(nf.format(!PrileLixProperties.selectedCurrency.equalsIgnoreCase("GBP") ? 4 * ((Float) drinkValues[1]) * PrileLixProperties.directConversion : 4 * ((Float) drinkValues[1])));
				caloriesTxt.setText(String.valueOf(cal));

				if (isThousand)
					caloriesTxt.setText(caloriesTxt.getText() + "k");
				break;
			case R.id.btn_setAvg:
				// Saving copies the live slider counts into the stored ImpactCalculator, then
				// persists it and closes the screen.
				ImpactCalculator impactCalculator = ImpactCalculator.getImpactCalculator(this);

				impactCalculator.setBeer(beerSeekBar.getProgress());
				impactCalculator.setStdWine(standardWineSeekBar.getProgress());
				impactCalculator.setLargeWine(largeGlassWineSeekBar.getProgress());
				impactCalculator.setBottleWine(bottleWineSeekBar.getProgress());
				impactCalculator.setSpirits(spiritsSeekBar.getProgress());
				impactCalculator.setAlcopops(alcopopsSeekBar.getProgress());
				// Units, the computed cost and calories are saved as weekly values from
				// drinkValues, even while the monthly figures are shown.
				impactCalculator.setUnits((Integer) drinkValues[0]);

				// A custom cost is parsed with the locale formatter first, so 1,234.5 is read as
				// 1234.5. If that fails, a plain Float.parseFloat is tried. If both fail, the cost
				// is not set.
				if (customCost) {
					try {
						impactCalculator.setCost(nf.parse(costTxt.getText().toString().trim()).floatValue());
					} catch (ParseException e) {
						try {
							impactCalculator.setCost(Float.parseFloat(costTxt.getText().toString().trim()));
						} catch (NumberFormatException nfe) {
							nfe.printStackTrace();
						}
						e.printStackTrace();
					}
				} else
					impactCalculator.setCost(!PrileLixProperties.selectedCurrency.equalsIgnoreCase("GBP") ? ((Float) drinkValues[1]) * PrileLixProperties.directConversion : ((Float) drinkValues[1]));
				// Calories are stored unrounded, so 12500 is saved as 12500, not as 12k.
				impactCalculator.setCalories((Integer) drinkValues[2]);
				impactCalculator.setUuid(CurrentStatus.generateUuid(this));

				// persist runs before finish, so the stored averages are in place when the
				// previous screen resumes.
				impactCalculator.persist(this, true);

				Toast.makeText(this, "Average values set", Toast.LENGTH_LONG).show();
				// logging an event to firebase
				FireBaseLogEvents.loggingEvent("Drink_Profile_Setup", null);

				/*
				 * Google analytics
				 * */
				GoogleAnalyticsTracking googleAnalyticsTracking = new GoogleAnalyticsTracking();
				googleAnalyticsTracking.googleAnalyticsEventTracking(this, "DRYJANUARY IMPACT CALCULATOR AVERAGE SET", "DryJanuary Impact Calculator Average Set", "DryJanuary weekly drinks average set from Impact Calculator screen", (long) 1);

				finish();
				break;
			case R.id.ib_menu:
				toggleMenu();
				break;
			case R.id.ib_back:
				onBackPressed();
				break;
			case R.id.ib_editCost:
				// The unit text here is always a plain integer written by String.valueOf in the
				// other handlers. At zero units only the hint toast shows and the field stays
				// locked.
				int noOfUnits = Integer.parseInt(unitsTxt.getText().toString().trim());

				if (noOfUnits > 0) {
					Toast toast = Toast.makeText(this, "Enter custom average weekly spend", Toast.LENGTH_LONG);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();

					try {
						// The grouped display text is read back and rewritten without grouping, so
						// 1,234.5 becomes 1234.5 and the Done handler can parse the edit.
						Number plainCost = nf.parse(costTxt.getText().toString());
						nf.setGroupingUsed(false);
						costTxt.setText(nf.format(plainCost));
					} catch (ParseException e) {
						e.printStackTrace();
					}
					// Unlocking sets customCost, so Set as average saves the typed amount instead
					// of the computed one.
					costTxt.setEnabled(true);
					costTxt.setFocusableInTouchMode(true);
					editCost.setEnabled(false);
					customCost = true;
				} else {
					Toast toast = Toast.makeText(this, "Enter custom average weekly spend", Toast.LENGTH_LONG);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				}
				break;
			case R.id.ib_info:
				PopUpHelper.ok(this, "The costs used for each drink is set to be in between supermarket prices" +
						" and pub prices. These have been carefully considered taking into account of feedback from" +
						" app users over the years.\n\nYou can choose to customise the costs. To do this please click on" +
						" the edit icon, enter the amount you spend and click “set as average” to save.", true);
				break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent msg) {
		switch (keyCode) {
			case KeyEvent.KEYCODE_MENU:
				toggleMenu();
				return true;
		}
		return super.onKeyDown(keyCode, msg);
	}

	@Override
	public Class<?> setSlidingMenu() {
		return SlidingMenuBuilderConcrete.class;
	}

	@Override
	public boolean enableHomeIconActionSlidingMenu() {
		return true;
	}

	@Override
	protected void onResume() {
		super.onResume();

		CommonActions.setFullScreen(this);
		// The currency flag is read again from the static settings model, which
		// setDefaultCurrencyData may have replaced while this screen was open.
		if (CurrentStatus.settingsDetailsModel != null && CurrentStatus.settingsDetailsModel.getLiqour_metrics_id() == 1) {
			isUSD = true;
		} else {
			isUSD = false;
		}
		caloriesUnitTxt.setText(getString(R.string.CALORIES));
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// After the default back handling, the home screen is started explicitly. The header back
		// button leads here too.
		Intent intent = new Intent(this, ACHomeActivity.class);
		startActivity(intent);
	}

	/**
	 * Applies the currency at position index in CurrentStatus.currencyCodes and keeps the old code
	 * as the previous currency. The rates of the old and new currencies are looked up, and their
	 * results go to preferences and static fields. If a lookup returns null, the matching old
	 * values stay. An exception at any step is printed, and the steps already done stay in effect.
	 */
	public void setDefaultCurrencyData(int index) {
		try {
			String selectedCur = CurrentStatus.currencyCodes.get(index);
			String previousCur = PrileLixProperties.selectedCurrency;

			Settingsbl dbSettingsDetails = new Settingsbl(getApplicationContext());
			// The stored metric id is the index plus one, so index 3 is stored as 4 and index 0 as
			// 1. The model is then reloaded so the static copy matches the database.
			dbSettingsDetails.updateLiqourMetricSettingsInfo(CurrentStatus.settingsDetailsModel.getSettings_details_id(), index + 1);
			CurrentStatus.settingsDetailsModel = dbSettingsDetails.getSettingsDetails();

			// Clearing the registration flag keeps the picker from opening on the next visit.
			sharedPreferences.edit().putBoolean(PrileLixProperties.isRegisterFlag, false).apply();
			sharedPreferences.edit().putString(PrileLixProperties.SELECTED_CURRENCY, selectedCur).apply();
			sharedPreferences.edit().putString(PrileLixProperties.SELECTED_PREV_CURRENCY, previousCur).apply();

			PrileLixProperties.selectedCurrency = selectedCur;
			PrileLixProperties.previousCurrency = previousCur;

			CurrencyModel curToBaseCur = com.milario.prilelix.models.CurrencyModel.getCurrency(getApplicationContext(), previousCur);
			CurrencyModel baseToSltCur = com.milario.prilelix.models.CurrencyModel.getCurrency(getApplicationContext(), selectedCur);

			// The previous currency's reverse rate is kept for converting old amounts back. The
			// new currency's direct rate and symbol drive the cost shown on this screen.
			if (curToBaseCur != null) {
				sharedPreferences.edit().putFloat(PrileLixProperties.PREV_CUR_TO_BASE, curToBaseCur.getReverseConversion()).apply();
				PrileLixProperties.reverseConversion = curToBaseCur.getReverseConversion();
			}

			if (baseToSltCur != null) {
				sharedPreferences.edit().putFloat(PrileLixProperties.BASE_TO_SLT_CUR, baseToSltCur.getDirectConversion()).apply();
				sharedPreferences.edit().putString(PrileLixProperties.SELECTED_CUR_SYMBOL, baseToSltCur.getSymbol()).apply();
				PrileLixProperties.directConversion = baseToSltCur.getDirectConversion();
				PrileLixProperties.selectedCurrencySymbol = baseToSltCur.getSymbol();
			}

			curSymbolTv.setText(PrileLixProperties.selectedCurrencySymbol);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
