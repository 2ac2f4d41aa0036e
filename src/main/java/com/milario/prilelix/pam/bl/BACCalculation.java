package com.milario.prilelix.pam.bl;

import android.content.Context;

import com.milario.prilelix.pam.model.DrinkModel;
import com.milario.prilelix.pam.model.UserAlcoholConsumptionModel;
import com.milario.prilelix.pam.model.UserAlcometerBACModel;
import com.milario.prilelix.user.activity.PersonalProfileActivity;
import com.milario.prilelix.user.bl.PersonalHealthInfobl;
import com.milario.prilelix.user.bl.Settingsbl;
import com.milario.prilelix.user.model.PersonalHealthInfoModel;
import com.milario.prilelix.utilities.GoogleAnalyticsTracking;
import com.milario.prilelix.utilities.bl.UnitsBL;
import com.milario.prilelix.utilities.functions.CurrentStatus;
import com.milario.prilelix.utilities.functions.MeSession;
import com.milario.prilelix.utilities.functions.UnitConvertion;
import com.milario.dryjanuary.R;

import java.text.ParseException;
import java.util.Date;

/**
 * Turns logged drinks into pure-alcohol amounts and BAC estimates. Every lookup (drink, unit,
 * health profile, gender string) goes through the context given at construction. Widmark, EBAC and
 * the hourly decay use separate constant sets.
 */
public class BACCalculation {
    // alcohol elimination rate female - alcometer
    public static final float alcocholEliminationRateFemale = 0.017f;


    // alcohol elimination rate male - alcometer
    public static final float alcoholEliminationRateMale = 0.015f;

    // alcohol liquid to mass
    public static final float alcoholLiquidToMass = 5.14f;

    // alcoholDistribution for male - widmark
    public static final float alcoholDistributionMen = 0.73f;

    // alcoholDistribution for female - widmark
    public static final float alcoholDistributionFemale = 0.66f;

    // alcoholConcatinationFemale - widmark
    public static final float alcoholfemaleConstant = 0.55f;

    // alcoholConcatinationMale - widmark
    public static final float alcoholMaleConstant = 0.68f;


    // alcohol elimination rate- ebac
    public static final float alcoholEliminationRate = 0.015f;

    public static final float alcoholToStandardsEBAC = 1.2f;


    // bodyweightDistribution for male - ebac
    public static final float alcoholDistributionMenEBAC = 0.58f;


    // bodyweightDistribution for female - ebac
    public static final float alcoholDistributionFemaleEBAC = 0.49f;

    // body water in blood- ebac
    public static final float bodyWaterInBloodEBAC = 0.806f;

    Context context;
    // hourInMillis
    double millisPerHour = 1000 * 60 * 60;

    public BACCalculation(Context context) {
        this.context = context;
    }

    /**
     * It helps to calculate Drink Volume for a pure alcohol
     * DataType : Float
     *
     * @param drinkQuantity
     * @param volumeInPercentage
     * @return
     */
    public float calculateAlcoholContentInDrink(float drinkQuantity,
                                                float volumeInPercentage) {

        // Example: 500 ml at 5% gives 25 ml of pure alcohol, returned as 2.5. drinkQuantity is
        // taken as already in ml.
        return ((drinkQuantity * volumeInPercentage) / 100) / 10;
    }


    /**
     * It helps to calculate Drink Volume for a pure alcohol
     * DataType : Float
     *
     * @param userAlcoholConsumptionModel
     * @return
     */
    public float calculateAlcoholContentInDrink(
            UserAlcoholConsumptionModel userAlcoholConsumptionModel) {


        // The quantity is first converted from its logged unit to ml, so mixed units give
        // comparable results.
        UnitConvertion unitConvertion = new UnitConvertion();

        float drinkQuantityInML = unitConvertion
                .ConvertOthersToML(
                        userAlcoholConsumptionModel.getUac_consumed_quantity(),
                        new UnitsBL(context).getUnitAbbrById(userAlcoholConsumptionModel
                                .getUac_qunit_id()));

        DrinkModel drinkModel = new DrinkBL(context).getDrinkById(userAlcoholConsumptionModel
                .getUac_d_id());


        // Same arithmetic as the two-argument overload, with the percentage taken from the stored
        // drink.
        return ((drinkQuantityInML * drinkModel.getD_alcohol_content()) / 100) / 10;
    }


    /**
     * It helps to calculate Drink Volume for a pure alcohol base on search filter
     * DataType : Float
     *
     * @param userAlcoholConsumptionModel
     * @param alcoholVolume filetr search value
     * @return
     */
    public float calculateAlcoholContentInDrinkForFilterSearch(UserAlcoholConsumptionModel userAlcoholConsumptionModel, float alcoholVolume) {


        UnitConvertion unitConvertion = new UnitConvertion();
        float drinkQuantityInML = unitConvertion
                .ConvertOthersToML(
                        userAlcoholConsumptionModel.getUac_consumed_quantity(),
                        new UnitsBL(context).getUnitAbbrById(userAlcoholConsumptionModel
                                .getUac_qunit_id()));


        // Uses the caller's alcohol percentage instead of the drink's stored content. The drink
        // record is never read here.
        return ((drinkQuantityInML * alcoholVolume) / 100) / 10;
    }

    /*
     * BAC using widmark mathematical formula
     */
    public float calculateBAC(UserAlcoholConsumptionModel userAlcoholConsumptionModel) throws ParseException {

        PersonalHealthInfoModel personalHealthInfoModel;
        UnitsBL unitsBl = new UnitsBL(context);
        UnitConvertion unitConvertion = new UnitConvertion();
        PersonalHealthInfobl personalHealthInfoBL = new PersonalHealthInfobl(context);

        // get the current Drink Instance
        DrinkModel drinkModel = new DrinkBL(context).getDrinkById(userAlcoholConsumptionModel
                .getUac_d_id());

        // get the current Personal Health
        personalHealthInfoModel = personalHealthInfoBL.getPersonalHealthInfoByUser(userAlcoholConsumptionModel
                .getUac_u_id());

        // convert the drink quantity to oz based on current unit abbreviation
        float drinkQuantityInOZ = unitConvertion
                .ConvertOthersToUSOZ(
                        userAlcoholConsumptionModel.getUac_consumed_quantity(),
                        unitsBl.getUnitAbbrById(userAlcoholConsumptionModel
                                .getUac_qunit_id()));

        // convert the body weight to pounds based on current unit abbreviation
        float bodyWeightKGToPounds = unitConvertion.convertKGToPounds(personalHealthInfoModel
                        .getUhi_weight(),
                unitsBl.getUnitAbbrById(personalHealthInfoModel.getUhi_wunit_id()));

        float distributionRatio;


        // check male or female
        if (personalHealthInfoModel
                .getUhi_gender().equalsIgnoreCase(
                        context.getResources().getString(R.string.GENDER_MALE))) {

            distributionRatio = alcoholDistributionMen;

        } else {
            distributionRatio = alcoholDistributionFemale;

        }


        /*
         * BAC = ((oz) (%alcohol by volume) 5.14) / (distributionRatio * body weight)
         */
        return (float) (((drinkQuantityInOZ * drinkModel.getD_alcohol_content()) / 100)
                * alcoholLiquidToMass) / (distributionRatio * bodyWeightKGToPounds);
    }


    /*
     * BAC using Estimated Blood Alcohol Content mathematical formula
     */
    public float calculateBACByEBAC(UserAlcoholConsumptionModel userAlcoholConsumptionModel) {
        PersonalHealthInfoModel personalHealthInfoModel;
        UnitConvertion unitConvertion = new UnitConvertion();
        PersonalHealthInfobl personalHealthInfoBL;
        // Stays 0 unless every step below completes. Any exception, such as a missing drink or
        // profile, yields 0 rather than propagating.
        float eBACValue = 0.0f;
        try {

            // These calls refresh shared session and settings state as a side effect, before any
            // calculation uses it.
            CurrentStatus.checkNGetDrinkDependentUnits(context);
            MeSession.checkNGetUserDeviceInfo(context);
            MeSession.checkNGetCurrentUser(context);
            MeSession.checkNGetHealthInfo(context);

            //  get Settings
            Settingsbl settingsbl = new Settingsbl(context);
            // Overwrites the static settings in CurrentStatus on every EBAC calculation.
            CurrentStatus.settingsDetailsModel = settingsbl.getSettingsDetails();

            //personalProfileFlag
            personalHealthInfoBL = new PersonalHealthInfobl(context);
            // Sets the global profile flag for the session's current user. The profile read below
            // belongs to the entry's user.
            CurrentStatus.personalProfileFlag = personalHealthInfoBL
                    .isUserPersonalHealthInfoExist(MeSession.currentUserModel
                            .getU_id());

            // get the current Drink Instance
            DrinkModel drinkModel = new DrinkBL(context).getDrinkById(userAlcoholConsumptionModel
                    .getUac_d_id());

            // get the current Personal Health
            personalHealthInfoModel = personalHealthInfoBL
                    .getPersonalHealthInfoByUser(userAlcoholConsumptionModel
                            .getUac_u_id());

            // convert the drink quantity to ml - based on current unit abbreviation
            float drinkQuantityInML = unitConvertion
                    .ConvertOthersToML(
                            userAlcoholConsumptionModel.getUac_consumed_quantity(),
                            new UnitsBL(context).getUnitAbbrById(userAlcoholConsumptionModel
                                    .getUac_qunit_id()));

            float alcoholVolume = drinkModel.getD_alcohol_content();

            // convert the drinkVolume in ml - based on alcohol volume
            drinkQuantityInML = ((drinkQuantityInML * alcoholVolume) / 100) / 10;

            // get current user weight measure based on system units and get the weight in kg as inputs
            PersonalProfileActivity personalProfileActivity = new PersonalProfileActivity();
            String unitAbbreviationOfUser = personalProfileActivity.unitTextConstants
                    (context, personalHealthInfoModel.getUhi_wunit_id());
            // The target unit for weightConversion, so bodyWeightInKG is in kilograms whatever
            // unit the profile uses.
            String unitAbbreviationOfSystem = context.getResources().getString(R.string.KG);

            float bodyWeightInKG = personalProfileActivity.weightConversion(context, unitAbbreviationOfUser,
                    unitAbbreviationOfSystem, personalHealthInfoModel.getUhi_weight());


            // initailize distribution ratio by gender Male - 0.58 & Female - 0.49
            float bodyWeightDistribution;
            // check male or female
            if (personalHealthInfoModel
                    .getUhi_gender().equalsIgnoreCase(
                            context.getResources().getString(R.string.GENDER_MALE))) {

                bodyWeightDistribution = alcoholDistributionMenEBAC;

            } else {
                bodyWeightDistribution = alcoholDistributionFemaleEBAC;

            }


            /*
             * EBAC = (alcohol in grams x body water in blood x alcohol to standards) / (distribution ratio x body weight)
             */

            eBACValue = (drinkQuantityInML * bodyWaterInBloodEBAC * alcoholToStandardsEBAC) / (bodyWeightInKG * bodyWeightDistribution);

        } catch (Exception ex) {
            ex.printStackTrace();
            eBACValue = 0.0f;
        }
        return eBACValue;
    }


    /**
     * Decays one entry's stored BAC by the fixed, gender-neutral rate over the elapsed hours, then
     * adds bacContent.
     */
    public double calculateBACByTime(UserAlcoholConsumptionModel userAlcoholConsumptionModel,
                                     UserAlcoholConsumptionModel lastUserAlcoholConsumptionModel,
                                     double bacContent) {

        // Despite its name, this holds hours, because getDiffHours already divides by
        // millisPerHour.
        double diffrenceOfHoursInMillis = 0.0;
        // hours between the two consumptions, or until now when there is no later one
        if (lastUserAlcoholConsumptionModel != null) {
            diffrenceOfHoursInMillis = getDiffHours(userAlcoholConsumptionModel
                    .getUac_consumed_time(), lastUserAlcoholConsumptionModel.getUac_consumed_time());

        } else {
            diffrenceOfHoursInMillis = getDiffHours(userAlcoholConsumptionModel
                    .getUac_consumed_time(), null);
        }


        // calculate current BAC


        double currentBACValue = bacContent + (userAlcoholConsumptionModel.getUac_bac_value() - (alcoholEliminationRate * diffrenceOfHoursInMillis));

        // A fully eliminated result is clamped to 0, so it never goes negative.
        if (currentBACValue > 0) {
            return currentBACValue;
        } else {
            return 0;
        }
    }


    /**
     * Same decay as calculateBACByTime, but the rate comes from the gender of the session's
     * current user, not the entry's uac_u_id.
     */
    public double calculateBACByTimeBasedOnGender(UserAlcoholConsumptionModel userAlcoholConsumptionModel,
                                                  UserAlcoholConsumptionModel lastUserAlcoholConsumptionModel,
                                                  double bacContent) {

        double currentBACValue = bacContent;
        try {
            PersonalHealthInfoModel personalHealthInfoModel;
            personalHealthInfoModel = new PersonalHealthInfobl(context).
                    getPersonalHealthInfoByUser(MeSession.currentUserModel.getU_id());

            // Male rate 0.015 or female rate 0.017 per hour. As with the distribution ratios,
            // anything not matching GENDER_MALE counts as female.
            float alcoholEliminationRateIn = (personalHealthInfoModel
                    .getUhi_gender().equalsIgnoreCase(
                            context.getResources().getString(R.string.GENDER_MALE))) ?
                    alcoholEliminationRateMale : alcocholEliminationRateFemale;


            double diffrenceOfHoursInMillis = 0.0;
            // hours between the two consumptions, or until now when there is no later one
            if (lastUserAlcoholConsumptionModel != null) {
                diffrenceOfHoursInMillis = getDiffHours(userAlcoholConsumptionModel
                        .getUac_consumed_time(), lastUserAlcoholConsumptionModel.getUac_consumed_time());

            } else {
                diffrenceOfHoursInMillis = getDiffHours(userAlcoholConsumptionModel
                        .getUac_consumed_time(), null);
            }


            // calculate current BAC


            currentBACValue = bacContent + (userAlcoholConsumptionModel.getUac_bac_value() - (alcoholEliminationRateIn *
                    diffrenceOfHoursInMillis));

            if (currentBACValue > 0) {
                return currentBACValue;
            } else {
                return 0;
            }
        } catch (ParseException e) {
            new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(context, e);
        }

        // Only reached after a ParseException. bacContent is returned unchanged, without decay or
        // clamping.
        return currentBACValue;
    }


    /**
     * The decay always runs up to now, since an alcometer reading has no later entry to stop at.
     */
    public double calculateBACByTimeBasedOnGender(UserAlcometerBACModel userAlcoholConsumptionModel,
                                                  double bacContent) {
        PersonalHealthInfoModel personalHealthInfoModel = null;
        try {
            personalHealthInfoModel = new PersonalHealthInfobl(context).
                    getPersonalHealthInfoByUser(userAlcoholConsumptionModel.getUser_id());
        } catch (ParseException e) {
            new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(context, e);
            return bacContent;
        }

        float alcoholEliminationRateIn = (personalHealthInfoModel
                .getUhi_gender().equalsIgnoreCase(
                        context.getResources().getString(R.string.GENDER_MALE))) ?
                alcoholEliminationRateMale : alcocholEliminationRateFemale;


        double diffrenceOfHoursInMillis = getDiffHours(userAlcoholConsumptionModel
                .getConsumed_time(), null);


        // calculate current BAC


        double currentBACValue = bacContent + (userAlcoholConsumptionModel.getBac() - (alcoholEliminationRateIn *
                diffrenceOfHoursInMillis));

        if (currentBACValue > 0) {
            return currentBACValue;
        } else {
            return 0;
        }
    }


    /**
     * Same as calculateBACByTimeBasedOnGender, except the result is returned raw.
     */
    public double calculateCurrentBAC(UserAlcoholConsumptionModel userAlcoholConsumptionModel,
                                      UserAlcoholConsumptionModel lastUserAlcoholConsumptionModel,
                                      double bacContent) {
        PersonalHealthInfoModel personalHealthInfoModel = null;
        try {
            personalHealthInfoModel = new PersonalHealthInfobl(context).
                    getPersonalHealthInfoByUser(MeSession.currentUserModel.getU_id());
        } catch (ParseException e) {
            new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(context, e);
            return bacContent;
        }

        float alcoholEliminationRateIn = (personalHealthInfoModel
                .getUhi_gender().equalsIgnoreCase(
                        context.getResources().getString(R.string.GENDER_MALE))) ?
                alcoholEliminationRateMale : alcocholEliminationRateFemale;


        double diffrenceOfHoursInMillis;
        // hours between the two consumptions, or until now when there is no later one
        if (lastUserAlcoholConsumptionModel != null) {
            diffrenceOfHoursInMillis = getDiffHours(userAlcoholConsumptionModel
                    .getUac_consumed_time(), lastUserAlcoholConsumptionModel.getUac_consumed_time());

        } else {
            diffrenceOfHoursInMillis = getDiffHours(userAlcoholConsumptionModel
                    .getUac_consumed_time(), null);
        }


        // calculate current BAC, not clamped at zero
        return bacContent + (userAlcoholConsumptionModel.getUac_bac_value() - (alcoholEliminationRateIn *
                diffrenceOfHoursInMillis));
    }


    public double getDiffHours(Date uacConsumedTime, Date lastUacConsumedTime) {

        Date createTime;
        if (lastUacConsumedTime == null) {
            createTime = new Date();
        } else {
            createTime = lastUacConsumedTime;

        }

        // The earlier time is subtracted from the later one, so the result is positive when
        // lastUacConsumedTime follows uacConsumedTime. A null second date measures up to now.
        // uacConsumedTime itself must be non-null.
        return ((createTime.getTime() - uacConsumedTime
                .getTime()) / millisPerHour);
    }


    ///////////////////////////////////////////////////////////////////
                        // Calculate BAC Using Widmark
      ///////////////////////////////////////////////////////////////////


    public float calculateBACWidmark(UserAlcoholConsumptionModel userAlcoholConsumptionModel) throws ParseException {

        // get the current Drink Instance
        DrinkModel drinkModel = new DrinkBL(context).getDrinkById(userAlcoholConsumptionModel
                .getUac_d_id());

        // Unlike calculateBAC, the quantity goes to UK rather than US fluid ounces. The gender
        // factor is 0.68 or 0.55, not the 0.73 or 0.66 distribution ratio.
        PersonalHealthInfoModel personalHealthInfoModel;
        UnitsBL unitsBl = new UnitsBL(context);
        UnitConvertion unitConvertion = new UnitConvertion();
        PersonalHealthInfobl personalHealthInfoBL = new PersonalHealthInfobl(context);

        // get the current Personal Health
        personalHealthInfoModel = personalHealthInfoBL.getPersonalHealthInfoByUser(userAlcoholConsumptionModel
                .getUac_u_id());

        // convert the drink quantity to oz based on current unit abbreviation
        float drinkQuantityInOZ = unitConvertion
                .ConvertOthersToUKOZ(
                        userAlcoholConsumptionModel.getUac_consumed_quantity(),
                        unitsBl.getUnitAbbrById(userAlcoholConsumptionModel
                                .getUac_qunit_id()));

        // convert the body weight to pounds based on current unit abbreviation
        float bodyWeightKGToPounds = unitConvertion.convertKGToPounds(personalHealthInfoModel
                        .getUhi_weight(),
                unitsBl.getUnitAbbrById(personalHealthInfoModel.getUhi_wunit_id()));

        float alcoholExcellentConstant;


        // check male or female
        if (personalHealthInfoModel
                .getUhi_gender().equalsIgnoreCase(
                        context.getResources().getString(R.string.GENDER_MALE))) {

            alcoholExcellentConstant = alcoholMaleConstant;

        } else {
            alcoholExcellentConstant = alcoholfemaleConstant;

        }


        // 1 gram of alcohol/milliliter of blood is equivalent to 1.055 alcometers-number.

        // conversion
        double alcoholinGrams = ((drinkQuantityInOZ * drinkModel.getD_alcohol_content()) / 100) * 100;

        // Example: 12 UK oz at 5% gives 60 after the two scalings, * 1.055 = 63.3. Divided by 0.68
        // * 160 lb = 108.8, that gives about 0.582.
        return (float) (alcoholinGrams * 1.055) / (alcoholExcellentConstant * bodyWeightKGToPounds);


    }


}
