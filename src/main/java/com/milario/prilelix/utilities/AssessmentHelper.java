/*
 * Maps an audit score onto one of four persona levels: good, sensible, hazardous and dependent.
 * When a personal health profile exists, the average weekly alcohol intake since the previous
 * audit is also used. currentAlcoPersona returns a message with the user's first name and saves
 * the level, 1 to 4, under ALCO_PERSONA_STATE in the default shared preferences. It also stores
 * whether the profile exists in CurrentStatus.personalProfileFlag. userAlcoPersona repeats the
 * same rules to pick diary strings, but it reads that flag instead of querying, so the flag must
 * already be set. userPersonaDuringDataSync reruns currentAlcoPersona on the latest audit.
 */
package com.milario.prilelix.utilities;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.milario.prilelix.assessments.bl.ToolsHistorybl;
import com.milario.prilelix.assessments.model.ToolsHistoryModel;
import com.milario.prilelix.common.PrileLixProperties;
import com.milario.prilelix.pam.bl.UserAlcoholConsumptionBL;
import com.milario.prilelix.user.bl.PersonalHealthInfobl;
import com.milario.prilelix.utilities.functions.CurrentStatus;
import com.milario.prilelix.utilities.functions.MeSession;
import com.milario.dryjanuary.R;

import java.text.ParseException;
import java.util.Calendar;

public class AssessmentHelper {


	/**
	 * This method is user for the discription of the user
	 * 
	 * @param context
	 * @param toolsHistoryModel
	 * @return
	 * @throws ParseException
	 */
	public String currentAlcoPersona(Context context,
			ToolsHistoryModel toolsHistoryModel) throws ParseException {

		int userCurrentChoice = 0;
		SharedPreferences appSettingsSharedPref = PreferenceManager
				.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = appSettingsSharedPref.edit();

		String userCurrentState = "";
		int auditScore = 0;

		int lastSamplingTime = 0;
		float avgAlcoConsumptionPerWeek = 0;

		auditScore = toolsHistoryModel.getScore();

		ToolsHistoryModel lastAuditPerformed = null;
		UserAlcoholConsumptionBL userAlcoholBL = null;
		// Fetches the audit before this one's timestamp. Null means there is no earlier audit, and
		// the weekly average then stays 0.
		lastAuditPerformed = new ToolsHistorybl(context)
				.getBeforLastNudgeAuditScoreForPersona(toolsHistoryModel
						.getH_date_time());

		if (lastAuditPerformed != null) {

			userAlcoholBL = new UserAlcoholConsumptionBL(context);
			// Total alcohol logged between the previous audit and this one.
			float lastAvgAlcoConsumption = userAlcoholBL
					.getSumOfAlcoholByDateRange(
							lastAuditPerformed.getH_date_time(),
							toolsHistoryModel.getH_date_time());

			Calendar previousCalender = Calendar.getInstance();
			Calendar currentCalender = Calendar.getInstance();

			previousCalender.clear();
			previousCalender.setTime(lastAuditPerformed.getH_date_time());
			currentCalender.clear();
			currentCalender.setTime(toolsHistoryModel.getH_date_time());
			DateFunctions date = new DateFunctions();
			// Both dates are cut to the start of their day, so the count is in whole calendar days
			// whatever the time of day.
			lastSamplingTime = date.intervelBetwen2DateInDays(
					date.getBeginningOfDate(previousCalender.getTime()),
					date.getBeginningOfDate(currentCalender.getTime()));
			// Example: audits 20 days apart give 20 / 7 = 2 whole weeks, so a total of 30 averages
			// 15 a week. A gap under 7 days gives 0 weeks and leaves the average at 0.
			int noOfWeekDays = lastSamplingTime / 7;

			if (noOfWeekDays != 0) {
				avgAlcoConsumptionPerWeek = lastAvgAlcoConsumption / noOfWeekDays;
			}
		}
		int avgAlcohoConsumptionPerWeekBM = 0;
		// The result of the check is also saved in CurrentStatus.personalProfileFlag, which
		// userAlcoPersona later reads.
		if (CurrentStatus.personalProfileFlag = new PersonalHealthInfobl(
				context).isUserPersonalHealthInfoExist(MeSession
				.checkNGetCurrentUserID(context)) == true) {

			PersonalHealthInfobl personalProfileBL = new PersonalHealthInfobl(
					context);
			String genderPersonalInfo = personalProfileBL
					.getPersonalHealthInfoByUser(
							MeSession.checkNGetCurrentUserID(context))
					.getUhi_gender();

			// Gender is compared, ignoring case, with the localized male string. Any other value
			// uses the female weekly benchmark.
			if (genderPersonalInfo.equalsIgnoreCase(context.getResources()
					.getString(R.string.GENDER_MALE))) {
				avgAlcohoConsumptionPerWeekBM = PrileLixProperties.WEEKLY_ALCOHOL_UNIT_MALE;
			} else {
				avgAlcohoConsumptionPerWeekBM = PrileLixProperties.WEEKLY_ALCOHOL_UNIT_FEMALE;
			}

			// Good means a score of 0 and a zero average. A zero average also comes from having no
			// earlier audit or a gap under a week.
			if (auditScore == 0 && avgAlcoConsumptionPerWeek == 0) {// Good zero
				userCurrentState = String
						.format(context.getResources().getString(
								R.string.AUDIT_GOOD_STATE),
								MeSession.currentUserModel.getU_fname());
				userCurrentChoice = 1;
				editor.putInt("ALCO_PERSONA_STATE", userCurrentChoice);

			} else if ((auditScore == 0 && avgAlcoConsumptionPerWeek <= avgAlcohoConsumptionPerWeekBM)
					|| (auditScore > 0 && auditScore < 8 && avgAlcoConsumptionPerWeek <= avgAlcohoConsumptionPerWeekBM)
					|| (auditScore > 0
							&& auditScore < 8 && avgAlcoConsumptionPerWeek == 0)) {// Sensible
				// Sensible means a score from 0 to 7 with an average at or below the benchmark, or
				// a score from 1 to 7 with a zero average. Example: score 5 with an average equal
				// to the benchmark ends here.
				userCurrentState = String
						.format(context.getResources().getString(
								R.string.AUDIT_SENSIBLE_STATE),
								MeSession.currentUserModel.getU_fname());
				userCurrentChoice = 2;
				editor.putInt("ALCO_PERSONA_STATE", userCurrentChoice);

			} else {
				// A score under 20 reaches Hazardous whatever the average, since the "at or below"
				// and "above benchmark" tests cover every value. For example, score 5 with an
				// average above the benchmark lands here, while a score of 20 or more goes to
				// Dependent.
				if ((auditScore < 20 && avgAlcoConsumptionPerWeek == 0)
						|| (auditScore < 20
								&& avgAlcoConsumptionPerWeek > avgAlcohoConsumptionPerWeekBM)
						|| (auditScore > 0
								&& auditScore < 8 && avgAlcoConsumptionPerWeek > avgAlcohoConsumptionPerWeekBM)
						|| (auditScore < 20 && avgAlcoConsumptionPerWeek <= avgAlcohoConsumptionPerWeekBM)) {// Hazardous
					userCurrentState = String
							.format(context.getResources().getString(
									R.string.AUDIT_HAZARDOUS_STATE),
									MeSession.currentUserModel.getU_fname());
					userCurrentChoice = 3;
					editor.putInt("ALCO_PERSONA_STATE", userCurrentChoice);

				} else {
					// Depend
					userCurrentState = String.format(context.getResources()
							.getString(R.string.AUDIT_DEPENDENT_STATE),
							MeSession.currentUserModel.getU_fname());
					userCurrentChoice = 4;
					editor.putInt("ALCO_PERSONA_STATE", userCurrentChoice);

				}
			}

		} else {

			// With no profile, only the score decides: 0 is good, 1 to 7 sensible, 8 to 19
			// hazardous and 20 or more dependent. These strings are used as they are, with no
			// first name filled in.
			if (auditScore == 0) {// Good zero
				userCurrentState = context.getResources().getString(
						R.string.AUDIT_GOOD_STATE);
				userCurrentChoice = 1;
				editor.putInt("ALCO_PERSONA_STATE", userCurrentChoice);
			} else if (auditScore > 0 && auditScore < 8) {
				userCurrentState = context.getResources().getString(
						R.string.AUDIT_SENSIBLE_STATE);
				userCurrentChoice = 2;
				editor.putInt("ALCO_PERSONA_STATE", userCurrentChoice);
			} else {

				if (auditScore < 20) {
					userCurrentState = context.getResources().getString(
							R.string.AUDIT_HAZARDOUS_STATE);
					userCurrentChoice = 3;
					editor.putInt("ALCO_PERSONA_STATE", userCurrentChoice);
				} else {
					// Depend
					userCurrentState = context.getResources().getString(
							R.string.AUDIT_DEPENDENT_STATE);
					userCurrentChoice = 4;
					editor.putInt("ALCO_PERSONA_STATE", userCurrentChoice);

				}
			}
		}
		// Every branch stores one level, so the key is always overwritten. commit writes it at
		// once, before the string is returned.
		editor.commit();

		return userCurrentState;
	}

	/**
	 * Recomputes the persona from the last audit score; always returns false.
	 * 
	 * @param context
	 * @return
	 */
	public boolean userPersonaDuringDataSync(Context context) {

		ToolsHistoryModel mToolsHistoryModel = null;

		try {
			mToolsHistoryModel = new ToolsHistorybl(context)
					.getLastNudgeAuditScoreForPersona();

			// The returned string is thrown away; the call matters only for the level and flag it
			// saves.
			if (mToolsHistoryModel != null)
				currentAlcoPersona(context, mToolsHistoryModel);

		} catch (ParseException e) {
			// A date parse failure is sent to GoogleAnalyticsTracking and not rethrown.
			new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(
					context, e);
		}
		return false;
	}
	

	/**
	 * Uses the same rules as currentAlcoPersona but returns diary strings without the user's name,
	 * and saves nothing.
	 */
	public String userAlcoPersona(Context context,
			ToolsHistoryModel toolsHistoryModel) throws ParseException {

		String userCurrentState = "";
		int auditScore = 0;

		int lastSamplingTime = 0;
		float avgAlcoConsumptionPerWeek = 0;

		auditScore = toolsHistoryModel.getScore();

		ToolsHistoryModel lastAuditPerformed = null;
		UserAlcoholConsumptionBL userAlcoholBL = null;
		lastAuditPerformed = new ToolsHistorybl(context)
				.getBeforLastNudgeAuditScoreForPersona(toolsHistoryModel
						.getH_date_time());

		if (lastAuditPerformed != null) {

			userAlcoholBL = new UserAlcoholConsumptionBL(context);
			float lastAvgAlcoConsumption = userAlcoholBL
					.getSumOfAlcoholByDateRange(
							lastAuditPerformed.getH_date_time(),
							toolsHistoryModel.getH_date_time());

			Calendar previousCalender = Calendar.getInstance();
			Calendar currentCalender = Calendar.getInstance();

			previousCalender.clear();
			previousCalender.setTime(lastAuditPerformed.getH_date_time());
			currentCalender.clear();
			currentCalender.setTime(toolsHistoryModel.getH_date_time());

			DateFunctions date = new DateFunctions();
			// Here the day count is divided by 7 at once, so lastSamplingTime holds whole weeks,
			// not days.
			lastSamplingTime = date.intervelBetwen2DateInDays(
					date.getBeginningOfDate(previousCalender.getTime()),
					date.getBeginningOfDate(currentCalender.getTime())) / 7;

			if (lastSamplingTime != 0) {
				avgAlcoConsumptionPerWeek = lastAvgAlcoConsumption
						/ lastSamplingTime;
			}
		}
		int avgAlcohoConsumptionPerWeekBM = 0;
		// Reads the flag left by currentAlcoPersona instead of checking the profile store, so a
		// stale flag picks the branch.
		if (CurrentStatus.personalProfileFlag == true) {

			PersonalHealthInfobl personalProfileBL = new PersonalHealthInfobl(
					context);
			String genderPersonalInfo = personalProfileBL
					.getPersonalHealthInfoByUser(
							MeSession.checkNGetCurrentUserID(context))
					.getUhi_gender();

			if (genderPersonalInfo.equalsIgnoreCase(context.getResources()
					.getString(R.string.GENDER_MALE))) {
				avgAlcohoConsumptionPerWeekBM = PrileLixProperties.WEEKLY_ALCOHOL_UNIT_MALE;
			} else {
				avgAlcohoConsumptionPerWeekBM = PrileLixProperties.WEEKLY_ALCOHOL_UNIT_FEMALE;
			}

			if (auditScore == 0 && avgAlcoConsumptionPerWeek == 0) {// Good zero
				userCurrentState = context.getResources().getString(
						R.string.AUDIT_GOOD_STATE_DIARY);

			} else if ((auditScore == 0 && avgAlcoConsumptionPerWeek <= avgAlcohoConsumptionPerWeekBM)
					|| (auditScore > 0 && auditScore < 8 && avgAlcoConsumptionPerWeek <= avgAlcohoConsumptionPerWeekBM)
					|| (auditScore > 0
							&& auditScore < 8 && avgAlcoConsumptionPerWeek == 0)) {// Sensible
				userCurrentState = context.getResources().getString(
						R.string.AUDIT_SENSIBLE_STATE_DIARY);

			} else {
				// Same rule as above: any score under 20 is Hazardous, and 20 or more is
				// Dependent.
				if ((auditScore < 20 && avgAlcoConsumptionPerWeek == 0)
						|| (auditScore < 20
								&& avgAlcoConsumptionPerWeek > avgAlcohoConsumptionPerWeekBM)
						|| (auditScore > 0
								&& auditScore < 8 && avgAlcoConsumptionPerWeek > avgAlcohoConsumptionPerWeekBM)
						|| (auditScore < 20 && avgAlcoConsumptionPerWeek <= avgAlcohoConsumptionPerWeekBM)) {// Hazardous
					userCurrentState = context.getResources().getString(
							R.string.AUDIT_HAZARDOUS_STATE_DIARY);

				} else {
					// Depend
					userCurrentState = context.getResources().getString(
							R.string.AUDIT_DEPENDENT_STATE_DIARY);

				}
			}

		} else {

			// Same score-only bands as currentAlcoPersona: 0, then 1 to 7, then 8 to 19, then 20
			// or more.
			if (auditScore == 0) {// Good zero
				userCurrentState = context.getResources().getString(
						R.string.AUDIT_GOOD_STATE_DIARY);
			} else if (auditScore > 0 && auditScore < 8) {
				userCurrentState = context.getResources().getString(
						R.string.AUDIT_SENSIBLE_STATE_DIARY);
			} else {

				if (auditScore < 20) {
					userCurrentState = context.getResources().getString(
							R.string.AUDIT_HAZARDOUS_STATE_DIARY);
				} else {
					// Depend
					userCurrentState = context.getResources().getString(
							R.string.AUDIT_DEPENDENT_STATE_DIARY);

				}
			}

		}

		return userCurrentState;
	}

}
