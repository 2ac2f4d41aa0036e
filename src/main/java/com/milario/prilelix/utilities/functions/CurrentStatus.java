package com.milario.prilelix.utilities.functions;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;

import com.milario.prilelix.models.CurrencyModel;
import com.milario.prilelix.pam.bl.DrinkCategoryBL;
import com.milario.prilelix.pam.model.DrinkCategoryModel;
import com.milario.prilelix.user.bl.Countrybl;
import com.milario.prilelix.user.bl.Ethnicitybl;
import com.milario.prilelix.user.bl.Settingsbl;
import com.milario.prilelix.user.bl.UserSocialPrivacySettingsBL;
import com.milario.prilelix.user.model.CountryModel;
import com.milario.prilelix.user.model.EthnicityModel;
import com.milario.prilelix.user.model.SettingsDetailsModel;
import com.milario.prilelix.user.model.UserSocialPrivacySettingsModel;
import com.milario.prilelix.utilities.bl.UnitsBL;
import com.milario.prilelix.utilities.model.UnitsModel;

import java.util.List;
import java.util.UUID;

/**
 * Display metrics, settings and the look-up lists of the database, held for the whole process.
 * The checkNGet methods fill them from the database; the lists, which do not change while the
 * app runs, are read once.
 */
public class CurrentStatus {

    // Category of the unit rows for drink volumes and for alcohol content.
    private static final String UNIT_CATEGORY_QUANTITY = "quantity";
    private static final String UNIT_CATEGORY_ALCOHOL_CONTENT = "alcohol_content";

    public static float displayDensity;
    public static float displayHeight;
    public static float displayWidth;

    public static boolean personalProfileFlag;
    public static SettingsDetailsModel settingsDetailsModel;
    public static UserSocialPrivacySettingsModel userSocialPrivacySettingsModel;

    public static List<DrinkCategoryModel> drinkCategoryModel;
    public static CharSequence[] drinkCategories;
    public static CharSequence[] drinkCategoriesFilter;
    public static List<UnitsModel> drinkQuantityUnitModel;
    public static List<UnitsModel> drinkAlcoholContentUnitModel;
    public static List<CountryModel> countryListModel;
    public static List<EthnicityModel> ethnicityListModel;
    public static List<CurrencyModel> currencyListModel;
    public static List<String> currencyCodes;

    /**
     * A new random UUID, the key under which a row is known to the platform.
     */
    public static String generateUuid(Context context) {
        return UUID.randomUUID().toString();
    }

    public static void checkNGetDisplayMetrics(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        displayDensity = metrics.density;
        displayHeight = metrics.heightPixels;
        displayWidth = metrics.widthPixels;
    }

    /**
     * Reads the settings row again, so the model shows the stored settings.
     */
    public static void checkNGetSettingsDetails(Context context) {
        settingsDetailsModel = new Settingsbl(context).getSettingsDetails();
    }

    /**
     * Reads the privacy settings again; the model stays null while none are stored.
     */
    public static void checkNGetUserSocialPrivacySettings(Context context) {
        userSocialPrivacySettingsModel = new UserSocialPrivacySettingsBL(context).getSocialPrivacySettings();
    }

    /**
     * Drink categories, the units of drink volume and alcohol content, and the countries (the
     * liquor metrics).
     */
    public static void checkNGetDrinkDependentUnits(Context context) {
        if (drinkCategoryModel == null || drinkCategoryModel.isEmpty()) {
            drinkCategoryModel = new DrinkCategoryBL(context).getAllDrinkCategory();
            drinkCategories = null;
            drinkCategoriesFilter = null;
        }
        if (drinkQuantityUnitModel == null || drinkQuantityUnitModel.isEmpty()) {
            drinkQuantityUnitModel = new UnitsBL(context).getUnitsByCategory(UNIT_CATEGORY_QUANTITY);
        }
        if (drinkAlcoholContentUnitModel == null || drinkAlcoholContentUnitModel.isEmpty()) {
            drinkAlcoholContentUnitModel = new UnitsBL(context).getUnitsByCategory(UNIT_CATEGORY_ALCOHOL_CONTENT);
        }
        if (countryListModel == null || countryListModel.isEmpty()) {
            countryListModel = new Countrybl(context).getCountryList(context);
        }
    }

    public static void checkNGetEthnicityList(Context context) {
        if (ethnicityListModel == null || ethnicityListModel.isEmpty()) {
            ethnicityListModel = new Ethnicitybl(context).getEthnicityList(context);
        }
    }

    /**
     * Reads the currencies again, since their rates are refreshed from the server.
     */
    public static void checkCurrencyList(Context context) {
        currencyListModel = CurrencyModel.getList(context);
    }
}
