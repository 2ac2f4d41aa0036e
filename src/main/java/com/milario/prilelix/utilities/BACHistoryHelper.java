/*
 * Computes a day's blood alcohol total for the session user by chaining drink-by-drink
 * calculations, then can fold that value into a per-day history row of source 2. A new history row
 * starts with highest and last equal to the total. An existing row always takes the new last value
 * but raises its highest only when the new total exceeds it. Failures in the calculation and in
 * the save go to analytics.
 */
package com.milario.prilelix.utilities;

import android.content.Context;

import com.milario.prilelix.pam.bl.BACCalculation;
import com.milario.prilelix.pam.bl.BACHistoryBL;
import com.milario.prilelix.pam.bl.UserAlcoholConsumptionBL;
import com.milario.prilelix.pam.model.BACHistoryModel;
import com.milario.prilelix.pam.model.UserAlcoholConsumptionModel;
import com.milario.prilelix.utilities.functions.CurrentStatus;
import com.milario.prilelix.utilities.functions.MeSession;

import java.text.ParseException;
import java.util.Date;
import java.util.List;

public class BACHistoryHelper {

    /**
     * Computes BAC over drinks on TodayDate's calendar day, then saves it in the source 2 history
     * row when saveHistory is true. Returns 0 without a current user, but history is still written
     * if saveHistory is true.
     */
    public double BACCalculation(Context context, Date TodayDate, boolean saveHistory) {

        double totalkBac = 0;

        // Without a session user the total stays 0.
        if(MeSession.currentUserModel != null) {
            try {

                DateFunctions df = new DateFunctions();

                // Covers only TodayDate's calendar day, from its beginning to its end.
                List<UserAlcoholConsumptionModel> uacModelList = new UserAlcoholConsumptionBL(context).
                        getDrinkHistoryByDateRangeForBAC(MeSession.checkNGetCurrentUserID(context), df.getBeginningOfDate(TodayDate),df.getEndOfDate(TodayDate));

                // Counts one past uac1's index, so get(lastRowCount) is the next drink and the
                // last drink gets null.
                int lastRowCount = 0;
                if (uacModelList.size() > 0) {
                    for (UserAlcoholConsumptionModel uac1 : uacModelList) {
                        lastRowCount++;
                        if(uacModelList.size() == lastRowCount){
                            totalkBac = new BACCalculation(context).calculateBACByTimeBasedOnGender(uac1, null,totalkBac);
                        } else if(lastRowCount < uacModelList.size()) {
                            UserAlcoholConsumptionModel uac2 = uacModelList.get(lastRowCount);
                            totalkBac = new BACCalculation(context).calculateBACByTimeBasedOnGender(uac1, uac2,totalkBac);
                        }
                    }
                }

            } catch (Exception e) {
                new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(context, e);
            }
        }

        if (!saveHistory) {
            return totalkBac;
        }

        // The lookup uses the clock's current date, while a new row's created and updated times
        // come from TodayDate.
        BACHistoryModel existingBACHistory = new BACHistoryBL(context).getBACModelByDateAndSrc(new Date(), 2, MeSession.checkNGetCurrentUserID(context));
        if(existingBACHistory == null) {
            BACHistoryModel addBACModel = new BACHistoryModel();
            addBACModel.setBac_src(2);
            addBACModel.setCreated(TodayDate);
            addBACModel.setUpdated(TodayDate);
            addBACModel.setHighest_bac((float) totalkBac);
            addBACModel.setLast_bac((float) totalkBac);
            addBACModel.setUser_id(MeSession.checkNGetCurrentUserID(context));
            addBACModel.setUuid(CurrentStatus.generateUuid(context));

            try {
                new BACHistoryBL(context).insertBACHistory(addBACModel);
            } catch (Exception e) {
                new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(context, e);
            }
        } else {
            existingBACHistory.setLast_bac((float) totalkBac);
            // Example: a stored highest of 0.05 and a new total of 0.03 give last 0.03 and highest
            // 0.05, so highest never falls.
            if(totalkBac > existingBACHistory.getHighest_bac()){
                existingBACHistory.setHighest_bac((float) totalkBac);
            }

            existingBACHistory.setUpdated(TodayDate);
            try {
                new BACHistoryBL(context).updateBACHistory(existingBACHistory);
            } catch (Exception e) {
                new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(context, e);
            }
        }

        return totalkBac;
    }

}
