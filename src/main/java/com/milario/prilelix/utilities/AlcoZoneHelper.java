package com.milario.prilelix.utilities;

import android.content.Context;
import android.util.Log;

import com.milario.prilelix.models.CurrencyModel;
import com.milario.prilelix.pam.model.DrinkCategoryModel;
import com.milario.prilelix.pam.model.DrinkMeasurementUnitModel;
import com.milario.prilelix.user.model.CountryModel;
import com.milario.prilelix.user.model.EthnicityModel;
import com.milario.prilelix.utilities.functions.CurrentStatus;
import com.milario.prilelix.utilities.model.UnitsModel;
import com.milario.dryjanuary.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A helper class to manage general functions.
 * 
 */
public class AlcoZoneHelper {

	/**
	 * Method below is used to set the units of drink, retrieved from
	 * CurrentStatus.drinkQuantityUnitModel.
	 * 
	 * @param value
	 * @return
	 */
	public static CharSequence[] setDrinkUnitsQuantity(CharSequence[] value) {
		value = new CharSequence[CurrentStatus.drinkQuantityUnitModel.size()];
		int index = 0;
		for (UnitsModel model : CurrentStatus.drinkQuantityUnitModel) {
			value[index] = model.getU_abbr().toLowerCase();
			index++;
		}
		return value;
	}

	/**
	 * Builds the options shown for changing the profile picture.
	 * 
	 * @param ctx
	 * @return
	 */
	public static CharSequence[] setProfileOptionList(Context ctx) {
		List<String> list = new ArrayList<String>();
		list.add(ctx.getResources().getString(R.string.PROFILE_IMG_CAMERA));
		list.add(ctx.getResources().getString(R.string.PROFILE_IMG_GALLERY));
		list.add(ctx.getResources().getString(R.string.REMOVE_PROFILE_PIC));
		CharSequence[] value = new CharSequence[list.size()];

		for (int i = 0; i < list.size(); i++) {
			value[i] = list.get(i);
		}
		return value;
	}

	/**
	 * Lists the lower-case abbreviations of the alcohol content units.
	 * 
	 * @param value
	 * @return
	 */
	public static CharSequence[] setDrinkAlcoholUnitsRatio(CharSequence[] value) {
		value = new CharSequence[CurrentStatus.drinkAlcoholContentUnitModel
				.size()];

		int index = 0;
		for (UnitsModel model : CurrentStatus.drinkAlcoholContentUnitModel) {
			value[index] = model.getU_abbr().toLowerCase();
			index++;
		}

		return value;
	}
	
	/**
	 * Lists the country abbreviations.
	 * 
	 * @param value
	 * @return
	 */
	public static CharSequence[] setliqourMetricList(CharSequence[] value) {
		value = new CharSequence[CurrentStatus.countryListModel
		                         	.size()];

		int index = 0;
		for (CountryModel model :  CurrentStatus.countryListModel) {
			value[index] = model.getCountry_abbr();
			index++;
		}
		
		return value;		
	}
	

	/**
	 * This method is user to set up default metric.
	 * 
	 * @param drinkMeasurementUnitModelView
	 * @return
	 */
	public static CharSequence[] setDefaultMetricList(
			List<DrinkMeasurementUnitModel> drinkMeasurementUnitModelView) {
		CharSequence[] value = new CharSequence[drinkMeasurementUnitModelView.size()];
		int index = 0;
		for (DrinkMeasurementUnitModel model : drinkMeasurementUnitModelView) {
			value[index] = model.getDmu_values();
			index++;
		}
		return value;
	}

	/**
	 * This method is user to set up default currency.
	 * 
	 * @param value
	 * @return
	 */
	public static CharSequence[] setCurrencyList(CharSequence[] value) {
		
		Log.i("", "setCurrencyList: "+CurrentStatus.currencyListModel.size());
		value = new CharSequence[CurrentStatus.currencyListModel.size()];
		CurrentStatus.currencyCodes = new ArrayList<String>();
		int index = 0;
		
		for (CurrencyModel model : CurrentStatus.currencyListModel) {
			value[index] = model.getName() + "(" + model.getSymbol() + ")";
			CurrentStatus.currencyCodes.add(index, model.getAbbr());
			index++;
		}
		return value;
	}

	/**
	 * This method is user to set up default time.
	 * 
	 * @param drinkMeasureUnitsModel
	 * @return
	 */
	public static CharSequence[] setDrinkTime(
			List<DrinkMeasurementUnitModel> drinkMeasureUnitsModel) {
		CharSequence[] value = new CharSequence[drinkMeasureUnitsModel.size()];
		int index = 0;
		for (DrinkMeasurementUnitModel model : drinkMeasureUnitsModel) {
			value[index] = model.getDmu_values();
			index++;
		}

		return value;
	}

	/**
	 * This method is used to set drink date in drop down
	 * 
	 * @param datelist
	 * @return
	 */
	public static CharSequence[] setDrinkDate(List<String> datelist) {

		CharSequence[] value = new CharSequence[datelist.size()];
		int index = 0;
		for (String date : datelist) {
			value[index] = date;
			index++;
		}

		return value;
	}

	/**
	 * Sets up the drink category names for the drop downs, built once and
	 * cached in CurrentStatus.
	 * 
	 */
	public static CharSequence[] setDrinkCategories(CharSequence[] value) {
		if (CurrentStatus.drinkCategories == null) {
			CurrentStatus.drinkCategories = new CharSequence[CurrentStatus.drinkCategoryModel
					.size()];
			int index = 0;
			for (DrinkCategoryModel drinkCategoryModel : CurrentStatus.drinkCategoryModel) {
				CurrentStatus.drinkCategories[index] = drinkCategoryModel
						.getDc_name();
				index++;
			}
		}
		return CurrentStatus.drinkCategories;
	}

	/**
	 * Sets up the drink category names for the filter drop down, with "All"
	 * appended, built once and cached in CurrentStatus.
	 * 
	 */
	public static CharSequence[] setFilterDrinkCategories(CharSequence[] value) {
		if (CurrentStatus.drinkCategoriesFilter == null) {
			CurrentStatus.drinkCategoriesFilter = new CharSequence[CurrentStatus.drinkCategoryModel
					.size() + 1];
			int count = 0;
			for (DrinkCategoryModel drinkCategoryModel : CurrentStatus.drinkCategoryModel) {
				CurrentStatus.drinkCategoriesFilter[count] = drinkCategoryModel
						.getDc_name();
				count++;
			}
			CurrentStatus.drinkCategoriesFilter[count] = "All";
		}
		return CurrentStatus.drinkCategoriesFilter;
	}

	/**
	 * This method is used to set language settings and language list. New
	 * Language should be added in the end of array.
	 * 
	 * @param value
	 * @return
	 */
	public static CharSequence[] setLanguageList(CharSequence[] value,
			Context context) {

		boolean fontsAvailable = FontManager.enumerateFonts();
		if (fontsAvailable) {
			value = new CharSequence[5];
		} else {
			value = new CharSequence[4];
		}

		value[0] = context.getResources().getString(R.string.EN);
		value[1] = context.getResources().getString(R.string.FR);
		value[2] = context.getResources().getString(R.string.PL);
		value[3] = context.getResources().getString(R.string.ES);

		if (fontsAvailable) {
			value[4] = context.getResources().getString(R.string.PA);
		}

		return value;
	}

	/**
	 * This method is user to set up the ethnicity list.
	 * 
	 * @param value
	 * @return
	 */
	public static CharSequence[] setEthicityList(CharSequence[] value) {
		value = new CharSequence[CurrentStatus.ethnicityListModel.size()];
		int index = 0;
		for (EthnicityModel model : CurrentStatus.ethnicityListModel) {
			value[index] = model.getEthnicity_abbr();
			index++;
		}
		return value;
	}

}
