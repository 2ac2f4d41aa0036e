package com.milario.prilelix.common.receivers;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;

import com.milario.prilelix.ACHomeActivity;
import com.milario.prilelix.UserCountryActivity;
import com.milario.prilelix.common.PrileLixProperties;
import com.milario.prilelix.nudge.bl.BiUserResponseHistoryBL;
import com.milario.prilelix.pam.bl.UserAlcoholConsumptionBL;
import com.milario.prilelix.utilities.DateFunctions;
import com.milario.prilelix.utilities.GoogleAnalyticsTracking;
import com.milario.prilelix.utilities.NudgeFunctions;
import com.milario.prilelix.utilities.functions.MeSession;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;

/**
 * Receiver class - specifically for NudgeType:Preferred Date time
 */
public class PreferredDateTimeReceiver extends BroadcastReceiver {

	/**
	 * Notifies only for nudge type 7 with a positive PREFERRED_DAY, when today is that weekday, no
	 * type 7 history exists today and no drink falls in the recent window.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();

		// nudge type 7 is the preferred day/time nudge
		if (bundle != null && bundle.getInt("NUDGE TYPE") == 7) {
			// PREFERRED_DAY is compared with Calendar.DAY_OF_WEEK, so 1 is Sunday through 7
			// Saturday. A zero or missing value is ignored.
			if (bundle != null && bundle.getInt("PREFERRED_DAY") > 0) {
				int preferredDay = bundle.getInt("PREFERRED_DAY");

				DateFunctions dateFunctions = new DateFunctions();
				Calendar preferredDateCal = Calendar.getInstance();
				Date currentDate = new Date();
				preferredDateCal.setTime(currentDate);
				// The first day of week does not change DAY_OF_WEEK values, so it has no effect on
				// the comparison below.
				preferredDateCal.setFirstDayOfWeek(Calendar.SUNDAY);

				if (preferredDateCal.get(Calendar.DAY_OF_WEEK) == preferredDay) {
					// The history lookup covers today only, from its beginning to its end.
					boolean hasNudgeHistoryOnDate = new BiUserResponseHistoryBL(context).getNudgeHistoryByIdAndDate(
							7, dateFunctions.getBeginningOfDate(preferredDateCal.getTime()), dateFunctions.getEndOfDate(preferredDateCal.getTime()),
							MeSession.checkNGetCurrentUserID(context));

					// Fetch if there is any drink history for today or the past 2 days
					boolean hasUserHadDrink = false;
					try {

						// The window runs from two days before the current moment up to the
						// current moment.
						hasUserHadDrink = new UserAlcoholConsumptionBL(context).getDrinkHistoryByDateRangeForNudge(MeSession.checkNGetCurrentUserID(context),
								dateFunctions.decrementDateByDays(preferredDateCal.getTime(), 2), preferredDateCal.getTime());
					} catch (Exception e1) {
						// After a failure hasUserHadDrink stays false, so the nudge can still
						// be shown.
						new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(context, e1);
					}

					// If there is no DB entry for Nudge history and if the user hasn't had a drink lately ! ...pop the user a notification.
					if (!hasNudgeHistoryOnDate && !hasUserHadDrink) {

						// if no history on time, populate in history for the preferred day
						NudgeFunctions nudgeFunctions = new NudgeFunctions();
						// The returned id is narrowed to int for both the intent and the
						// notification.
						long bid = nudgeFunctions.preferredDayTimeNudgeHistory(preferredDateCal.getTime(), context);
						Intent intnt = null;
						// If the user's country code is not fetched and his logged_src is not anonymous...show the user country activity
						// Else..Show the nudge
						if (MeSession.currentUserModel.getCountry_code() != null && MeSession.currentUserModel.getCountry_code().length() > 0
								|| MeSession.currentUserModel.getU_logged_src().equalsIgnoreCase("anonymous")) {
							// The home screen opens when a country code exists or the login source
							// is anonymous. Otherwise the country screen opens.
							intnt = new Intent(context, ACHomeActivity.class);
							intnt.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
							// A unique action makes each intent distinct, so FLAG_UPDATE_CURRENT
							// does not overwrite extras of an earlier pending notification.
							intnt.setAction(Long.toString(System.currentTimeMillis()));
							intnt.putExtra("userPreferredTime", "userPreferredTime");
							intnt.putExtra("PREFERRED_DAE_TIME", PrileLixProperties.dateFormat.format(preferredDateCal.getTime()));
							intnt.putExtra("user_bi_response_id", (int) bid);
						} else {
							intnt = new Intent(context, UserCountryActivity.class);
							intnt.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
							intnt.putExtra("LOC_INFO", "LOC_INFO");
						}

						// Request code 7 matches the nudge type.
						PendingIntent pendingIntent = PendingIntent.getActivity(context, 7, intnt, PendingIntent.FLAG_UPDATE_CURRENT);
						try {
							new NudgeFunctions().createPreferredDayTimeNudgeNotification(context, pendingIntent, preferredDay, (int) bid);
						} catch (Resources.NotFoundException e) {
							new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(context, e);
						}
					}
				}
			}
		}
	}
}
