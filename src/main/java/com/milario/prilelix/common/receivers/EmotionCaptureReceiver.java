/*
 * Turns nudge alarms into actions, choosing by the integer extra "NUDGE TYPE": start the location
 * service, or post an emotional audit nudge, a place nudge, a time-to-sober nudge, or one of two
 * weight nudges. The audit and weight nudges first check that the user has BAC readings or
 * drink-history entries in a given period, and stay silent otherwise. Nudges that open the app go
 * to the home screen when the user has a country code or is anonymous, and to the country screen
 * otherwise. Before notifying, the audit nudge records a history row and a SharedPreferences entry
 * keyed by that row's id.
 */
package com.milario.prilelix.common.receivers;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.milario.prilelix.ACHomeActivity;
import com.milario.prilelix.UserCountryActivity;
import com.milario.prilelix.common.PrileLixProperties;
import com.milario.prilelix.common.services.LocationService;
import com.milario.prilelix.nudge.bl.BiUserResponseHistoryBL;
import com.milario.prilelix.nudge.model.BiUserResponseHistoryModel;
import com.milario.prilelix.pam.bl.UserAlcoholConsumptionBL;
import com.milario.prilelix.user.bl.UserAlcometerBACBL;
import com.milario.prilelix.utilities.DateFunctions;
import com.milario.prilelix.utilities.GoogleAnalyticsTracking;
import com.milario.prilelix.utilities.NudgeFunctions;
import com.milario.prilelix.utilities.functions.MeSession;
import com.milario.dryjanuary.R;

import java.text.ParseException;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class EmotionCaptureReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // An intent with no extras is ignored. If the extras lack "NUDGE TYPE", getInt returns 0,
        // which matches no case, so nothing happens.
        Bundle extras = intent.getExtras();
        if (extras != null) {
            // Runs before the switch because the cases below read MeSession.currentUserModel and
            // the current user id.
            MeSession.checkNGetCurrentUser(context);
            switch (extras.getInt("NUDGE TYPE")) {
                case 8:
                    context.startService(new Intent(context, LocationService.class));
                    break;
                case 12:
                    Date todayDate = new Date();
                    DateFunctions dateFunctions = new DateFunctions();
                    Date lastDate = null;
                    // At most one audit nudge per day: if a type-12 history row already exists for
                    // this user between the start and end of today, the case stops here.
                    boolean triggerAudit = new BiUserResponseHistoryBL(context).getNudgeHistoryByIdAndDate(12,
                            dateFunctions.getBeginningOfDate(todayDate),
                            dateFunctions.getEndOfDate(todayDate), MeSession.currentUserModel.getU_id());
                    if (triggerAudit) {
                        return;
                    }
                    Date createdDateCheck = null;
                    // A parse failure is reported and leaves createdDateCheck null, which ends the
                    // case just below.
                    try {
                        createdDateCheck = PrileLixProperties.dateFormat.parse(extras.getString("created"));
                    } catch (ParseException e) {
                        new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(context, e);
                    }
                    if (createdDateCheck == null) {
                        return;
                    }
                    // The created time and the current time are compared after both are formatted
                    // with simpleDateDisplayFormat. The case goes on only when the two strings
                    // match, ignoring case.
                    String createdDateString = PrileLixProperties.simpleDateDisplayFormat.format(createdDateCheck);
                    String todayString = PrileLixProperties.simpleDateDisplayFormat.format(todayDate);
                    if (!createdDateString.equalsIgnoreCase(todayString)) {
                        return;
                    }
                    // forDate names the day the audit is about. If it fails to parse, the error is
                    // reported and lastDate stays null.
                    try {
                        lastDate = PrileLixProperties.dateFormat.parse(extras.getString("forDate"));
                    } catch (ParseException e) {
                        new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(context, e);
                    }
                    // The BAC check passes lastDate as both ends of its range, while the drink
                    // check below widens it to the start and end of that day.
                    boolean hasAlcometerRecordingsForAudit = new UserAlcometerBACBL(context).getAlcometerBACByDateRangeForNudge(MeSession.checkNGetCurrentUserID(context), lastDate, lastDate);
                    boolean hasDRMRecordingsForAudit = false;
                    try {
                        UserAlcoholConsumptionBL uacBL = new UserAlcoholConsumptionBL(context);
                        hasDRMRecordingsForAudit = uacBL.getDrinkHistoryByDateRangeForNudge(MeSession.checkNGetCurrentUserID(context),
                                dateFunctions.getBeginningOfDate(lastDate),
                                dateFunctions.getEndOfDate(lastDate));
                    } catch (Exception e) {
                        new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(context, e);
                    }
                    // Neither source has anything for that day, so no audit nudge is shown.
                    if (!hasAlcometerRecordingsForAudit && !hasDRMRecordingsForAudit) {
                        return;
                    }
                    BiUserResponseHistoryModel nudgeResponseHistoryModel = new BiUserResponseHistoryModel();
                    nudgeResponseHistoryModel.setUserId(MeSession.checkNGetCurrentUserID(context));
                    nudgeResponseHistoryModel.setType(12);
                    // The message is AUDIT_MESSAGE_1, then a space and the first name unless the
                    // login source is anonymous, then NUDGE_EMOTIONAL_TEXT.
                    String auditMessage = context.getResources().getString(R.string.AUDIT_MESSAGE_1);
                    if (!MeSession.currentUserModel.getU_logged_src().equalsIgnoreCase("anonymous")) {
                        auditMessage = auditMessage + " " + MeSession.currentUserModel.getU_fname();
                    }
                    nudgeResponseHistoryModel.setActualMessagePrompted(auditMessage + context.getResources().getString(R.string.NUDGE_EMOTIONAL_TEXT));
                    // Period start, period end and creation date are all the parsed created time.
                    nudgeResponseHistoryModel.setFromPeriod(createdDateCheck);
                    nudgeResponseHistoryModel.setToPeriod(createdDateCheck);
                    nudgeResponseHistoryModel.setCreatedDate(createdDateCheck);
                    // The uuid joins the user's uuid, the nudge type 12 and the created time in
                    // CombinedDateFormat. getRowIDByUuid below finds the inserted row by it.
                    nudgeResponseHistoryModel.setUuid(MeSession.currentUserModel.getU_uuid() + "12" + PrileLixProperties.CombinedDateFormat.format(createdDateCheck));
                    long row_id = new BiUserResponseHistoryBL(context).insertNudgeHistory(nudgeResponseHistoryModel);
                    // A non-positive row id means the insert did not succeed, and no notification
                    // is shown without a history row.
                    if (row_id <= 0) {
                        return;
                    }
                    int rowID = new BiUserResponseHistoryBL(context).getRowIDByUuid(nudgeResponseHistoryModel.getUuid());
                    Intent auditIntent;
                    // Users with a non-empty country code, and anonymous users, go to the home
                    // screen with the history row id and both dates; everyone else is sent to the
                    // country screen.
                    if ((MeSession.currentUserModel.getCountry_code() != null
                            && MeSession.currentUserModel.getCountry_code().length() > 0)
                            ||
                            MeSession.currentUserModel.getU_logged_src().equalsIgnoreCase("anonymous")) {
                        auditIntent = new Intent(context, ACHomeActivity.class);
                        auditIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        auditIntent.putExtra("EMOTIONAL_NUDGE", "EMOTIONAL_NUDGE");
                        auditIntent.putExtra("user_bi_response_id", rowID);
                        auditIntent.putExtra("forDate", extras.getString("forDate"));
                        // A fresh action built from the current time makes this Intent differ from
                        // earlier ones under Intent.filterEquals. Each notification therefore gets
                        // its own PendingIntent, and FLAG_UPDATE_CURRENT does not overwrite an
                        // older notification's extras.
                        auditIntent.setAction(Long.toString(System.currentTimeMillis()));
                        auditIntent.putExtra("created", extras.getString("created"));
                    } else {
                        auditIntent = new Intent(context, UserCountryActivity.class);
                        auditIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        auditIntent.putExtra("LOC_INFO", "LOC_INFO");
                    }
                    // Saves the same row id and dates as JSON under user_bi_response_id_<rowID>,
                    // for example user_bi_response_id_42 for row 42. commit writes synchronously,
                    // so the entry exists before the notification is posted.
                    JSONObject userData = new JSONObject();
                    try {
                        userData.put("user_bi_response_id", rowID);
                        userData.put("forDate", extras.getString("forDate"));
                        userData.put("created", extras.getString("created"));
                        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
                        SharedPreferences.Editor editor = settings.edit();
                        editor.putString("user_bi_response_id_" + rowID, userData.toString());
                        editor.commit();
                    } catch (JSONException e) {
                        new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(context, e);
                    }
                    // Request code 12 matches the nudge type; FLAG_UPDATE_CURRENT refreshes the
                    // extras when an equal Intent already has a PendingIntent.
                    PendingIntent resultPendingIntent = PendingIntent.getActivity(context, 12, auditIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                    try {
                        new NudgeFunctions().createEmotionNudgeNotification(context, resultPendingIntent, rowID);
                    } catch (Resources.NotFoundException e) {
                        new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(context, e);
                    }
                    break;
                // Place nudge; resource and JSON errors are reported to analytics and the case
                // ends normally.
                case 35:
                    try {
                        new LocationService().createPlaceNudge(context);
                    } catch (Resources.NotFoundException e) {
                        new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(context, e);
                    } catch (JSONException e) {
                        new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(context, e);
                    }
                    break;
                // Time-to-sober nudge for the current moment; a missing resource is only printed,
                // not reported.
                case 34:
                    try {
                        new NudgeFunctions().nudgeForTimeTosober(context, new Date());
                    } catch (Resources.NotFoundException e) {
                        e.printStackTrace();
                    }
                    break;
                // Weight reminder, shown only if BAC readings or drink entries exist within the
                // last 30 days. The BAC query uses now and now minus 30 days as they are, while
                // the drink query widens both ends to whole days.
                case 18:
                    Date todayDate8 = new Date();
                    DateFunctions dateFunctions8 = new DateFunctions();
                    UserAlcometerBACBL alcBLWeekly8 = new UserAlcometerBACBL(context);
                    boolean hasAlcometerRecordingsWeekly8 = alcBLWeekly8.getAlcometerBACByDateRangeForNudge(MeSession.checkNGetCurrentUserID(context),
                            dateFunctions8.decrementDateByDays(todayDate8, 30), todayDate8);
                    boolean hasDRMRecordingsWeekly8 = false;
                    try {
                        UserAlcoholConsumptionBL uacBL = new UserAlcoholConsumptionBL(context);
                        hasDRMRecordingsWeekly8 = uacBL.getDrinkHistoryByDateRangeForNudge(MeSession.checkNGetCurrentUserID(context),
                                dateFunctions8.getBeginningOfDate(dateFunctions8.decrementDateByDays(todayDate8, 30)),
                                dateFunctions8.getEndOfDate(todayDate8));
                    } catch (Exception e) {
                        new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(context, e);
                    }
                    if (!hasAlcometerRecordingsWeekly8 && !hasDRMRecordingsWeekly8) {
                        return;
                    }
                    Intent weightIntent8;
                    if ((MeSession.currentUserModel.getCountry_code() != null
                            && MeSession.currentUserModel.getCountry_code().length() > 0)
                            ||
                            MeSession.currentUserModel.getU_logged_src().equalsIgnoreCase("anonymous")) {
                        weightIntent8 = new Intent(context, ACHomeActivity.class);
                        weightIntent8.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        weightIntent8.putExtra("Nudge_Weight", "Nudge_Weight");
                        // The unique action keeps this PendingIntent separate from earlier ones
                        // with the same request code.
                        weightIntent8.setAction(Long.toString(System.currentTimeMillis()));
                    } else {
                        weightIntent8 = new Intent(context, UserCountryActivity.class);
                        weightIntent8.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        weightIntent8.putExtra("LOC_INFO", "LOC_INFO");
                    }

                    // Request code 18 and the final argument 18 match the nudge type, just as 17
                    // does for the initial weight nudge below.
                    PendingIntent weightPendingIntent8 = PendingIntent.getActivity(context, 18, weightIntent8, PendingIntent.FLAG_UPDATE_CURRENT);
                    try {
                        new NudgeFunctions().createWeightNudgeNotification(context, weightPendingIntent8, context.getResources().getString(R.string.REMINDER_WEIGHT_NUDGE), 18);
                    } catch (Resources.NotFoundException e) {
                        new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(context, e);
                    }
                    break;
                // Initial weight nudge: same flow as case 18, but it looks back 45 days and uses
                // the INITIAL_WEIGHT_NUDGE text with code 17.
                case 17:
                    Date todayDate12 = new Date();
                    DateFunctions dateFunctions12 = new DateFunctions();
                    UserAlcometerBACBL alcBLWeekly12 = new UserAlcometerBACBL(context);
                    boolean hasAlcometerRecordingsWeekly12 = alcBLWeekly12.getAlcometerBACByDateRangeForNudge(MeSession.checkNGetCurrentUserID(context),
                            dateFunctions12.decrementDateByDays(todayDate12, 45), todayDate12);
                    boolean hasDRMRecordingsWeekly12 = false;
                    try {
                        UserAlcoholConsumptionBL uacBL = new UserAlcoholConsumptionBL(context);
                        hasDRMRecordingsWeekly12 = uacBL.getDrinkHistoryByDateRangeForNudge(MeSession.checkNGetCurrentUserID(context),
                                dateFunctions12.getBeginningOfDate(dateFunctions12.decrementDateByDays(todayDate12, 45)),
                                dateFunctions12.getEndOfDate(todayDate12));
                    } catch (Exception e) {
                        new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(context, e);
                    }
                    if (!hasAlcometerRecordingsWeekly12 && !hasDRMRecordingsWeekly12) {
                        return;
                    }
                    Intent weightIntent;
                    if ((MeSession.currentUserModel.getCountry_code() != null
                            && MeSession.currentUserModel.getCountry_code().length() > 0)
                            ||
                            MeSession.currentUserModel.getU_logged_src().equalsIgnoreCase("anonymous")) {
                        weightIntent = new Intent(context, ACHomeActivity.class);
                        weightIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        weightIntent.putExtra("Nudge_Weight", "Nudge_Weight");
                        weightIntent.setAction(Long.toString(System.currentTimeMillis()));
                    } else {
                        weightIntent = new Intent(context, UserCountryActivity.class);
                        weightIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        weightIntent.putExtra("LOC_INFO", "LOC_INFO");
                    }

                    PendingIntent weightPendingIntent = PendingIntent.getActivity(context, 17, weightIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                    try {
                        new NudgeFunctions().createWeightNudgeNotification(context, weightPendingIntent, context.getResources().getString(R.string.INITIAL_WEIGHT_NUDGE), 17);
                    } catch (Resources.NotFoundException e) {
                        new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(context, e);
                    }
                    break;
            }
        }
    }
}
