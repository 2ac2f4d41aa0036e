/*
 * Static helpers that work out blood alcohol values for the session user from their logged drinks
 * and store BAC readings. The current-time calculation walks the drinks from the last day in list
 * order, feeding each drink, its successor and the running total into BACCalculation. The
 * past-time calculation does the same over a given range, but uses a stored alcometer reading for
 * any drink that has one and returns the highest running value reached by the drinks it counts.
 * Calculation errors go to analytics and the total reached so far is returned.
 */
package com.milario.prilelix.utilities;

import android.content.Context;

import com.milario.prilelix.pam.bl.BACBL;
import com.milario.prilelix.pam.bl.BACCalculation;
import com.milario.prilelix.pam.bl.UserAlcoholConsumptionBL;
import com.milario.prilelix.pam.model.BACModel;
import com.milario.prilelix.pam.model.UserAlcoholConsumptionModel;
import com.milario.prilelix.user.bl.UserAlcometerBACBL;
import com.milario.prilelix.utilities.functions.CurrentStatus;
import com.milario.prilelix.utilities.functions.MeSession;

import java.text.ParseException;
import java.util.Date;
import java.util.List;

public class BACHelper {

    /**
     * Example with drinks A, B, C: (A, B, 0) gives t1, (B, C, t1) gives t2, (C, null, t2) gives
     * t3, which is returned.
     */
    public static double BACCalulationForCurrentTime(Context context) {

        Date today = new Date();

        double totalkBac = 0;
        try {
            DateFunctions df = new DateFunctions();

            //Get all the drinks from one day ago until now
            List<UserAlcoholConsumptionModel> uacModelList = new UserAlcoholConsumptionBL(context).
                    getDrinkByDateRange(MeSession.currentUserModel.getU_id(), df.decrementDateByDays(today, 1),today);

            int counter = 0;
            // With no drinks in the window the result stays 0.
            if (uacModelList.size() > 0) {
                for(UserAlcoholConsumptionModel uac1 : uacModelList) {
                    // counter is one past uac1's index, so get(counter) below is the next drink.
                    counter ++;
                    if(uacModelList.size() == counter){
                        totalkBac = new BACCalculation(context).calculateBACByTimeBasedOnGender(uac1, null,totalkBac);
                    } else if(counter <= uacModelList.size()) {
                        UserAlcoholConsumptionModel uac2 = uacModelList.get(counter);
                        totalkBac = new BACCalculation(context).calculateBACByTimeBasedOnGender(uac1, uac2,totalkBac);
                    }
                }
            }
        } catch (Exception e) {
            // The value returned is whatever total was reached before the exception.
            new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(context, e);
        }

        return totalkBac;
    }

    /**
     * Get the highest BAC, up to the selected time, over the drinks between start date and end date.
     * There are 2 BAC values. One is based on ALCOMETER and other is CALCULATED
     * A drink with an ALCOMETER BAC value uses that value, other drinks use the CALCULATED one
     */
    public static double BACCalulationForPastTime(Context context, Date selectedTime, Date diffstartDate, Date diffendDate) {

        double totalkBac = 0;
        try {
            DateFunctions df = new DateFunctions();

            // Running value carried from drink to drink; totalkBac holds only the maximum of it.
            double mTotalkBac = 0;

            List<UserAlcoholConsumptionModel> uacModelList = new UserAlcoholConsumptionBL(context).
                    getDrinkByDateRange(MeSession.currentUserModel.getU_id(), diffstartDate, diffendDate);

            int counter = 0;
            for(UserAlcoholConsumptionModel selectedModel : uacModelList){
                // An alcometer reading replaces the running value, and later calculated drinks
                // continue from it.
                if(selectedModel.getAlcometer_bac_id() > 0 ) {
                    mTotalkBac = new UserAlcometerBACBL(context).getAlcoMeterBACById(selectedModel.getAlcometer_bac_id());
                } else {

                    if (uacModelList.size() > 0) {
                        // The last drink is passed as its own successor here, unlike the
                        // current-time method, which passes null. Example with two drinks: counter
                        // 0 pairs (d0, d1), counter 1 pairs (d1, d1).
                        if(uacModelList.size() == counter + 1){
                            mTotalkBac = new BACCalculation(context).calculateBACByTimeBasedOnGender(selectedModel, selectedModel, mTotalkBac);
                        } else if(counter < uacModelList.size()) {
                            UserAlcoholConsumptionModel selectedModel2 = uacModelList.get(counter + 1);
                            mTotalkBac = new BACCalculation(context).calculateBACByTimeBasedOnGender(selectedModel, selectedModel2, mTotalkBac);
                        }
                    }
                }
                counter ++;

                // The running value counts toward the maximum only when this interval is
                // non-negative, but it is still carried forward to later drinks either way.
                if(df.intervelBetwen2DateInMin(selectedTime, selectedModel.getUac_consumed_time()) >= 0) {
                    totalkBac = Math.max(totalkBac, mTotalkBac);

                }
            }
        } catch (Exception e) {
            new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(context, e);
        }

        return totalkBac;
    }

    /**
     * bacSrc is stored as the reading's source and uacIDRemoveFlag as its doNotDisplay value;
     * uacUUID links the reading to a drink.
     */
    public static long addBACrecords(float bacLevel, int bacSrc,  Context context, String uacUUID, int uacIDRemoveFlag) {
        BACModel updateBacModel = new BACModel();
        updateBacModel.setBac_src(bacSrc);
        updateBacModel.setBac_value(bacLevel);
        updateBacModel.setUuid(CurrentStatus.generateUuid(context));
        updateBacModel.setCreated_date(new Date());
        updateBacModel.setUser_id(MeSession.checkNGetCurrentUserID(context));
        updateBacModel.setDoNotDisplay(uacIDRemoveFlag);
        updateBacModel.setUacUUID(uacUUID);

        // Stays 0 when the insert throws ParseException; other exceptions propagate to the caller.
        long newRowID = 0;
        try {
            newRowID = new BACBL(context).insertBAC(updateBacModel);
        } catch (ParseException e) {
            new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(context, e);
        }

        return newRowID;
    }
}
