/*
 * Decides when the app's alcohol-tracking nudges are due, records them, shows them as
 * notifications or dialogs, and schedules the alarms that raise them later. The check methods
 * build day, week or month windows with DateFunctions and sum logged units through
 * UserAlcoholConsumptionBL. They compare those sums against the weekly goal from
 * PersonalHealthInfobl or against an earlier window. When a nudge is due, they insert a
 * BiUserResponseHistoryModel row and return its row id, or queue a PlatformSyncModel entry
 * instead. The create...Notification methods post Android notifications, and several of them use a
 * history row id as the notification id. State is shared through MeSession.currentUserModel,
 * CurrentStatus.personalProfileFlag, the PrileLixProperties prompt flags, default
 * SharedPreferences keys and the per-instance lastNudgeHistoryRowId. Most methods call
 * MeSession.checkNGetCurrentUser before they read the session user.
 */
package com.milario.prilelix.utilities;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import androidx.core.app.NotificationCompat;

import com.milario.prilelix.assessments.bl.ToolsHistorybl;
import com.milario.prilelix.assessments.model.ToolsHistoryModel;
import com.milario.prilelix.common.PrileLixProperties;
import com.milario.prilelix.common.receivers.EmotionCaptureReceiver;
import com.milario.prilelix.common.receivers.PreferredDateTimeReceiver;
import com.milario.prilelix.drunkometer.activity.DrunkOMeter;
import com.milario.prilelix.nudge.bl.BiUserResponseHistoryBL;
import com.milario.prilelix.nudge.model.BiUserResponseHistoryModel;
import com.milario.prilelix.pam.bl.AlcoDiaryBL;
import com.milario.prilelix.pam.bl.UserAlcoholConsumptionBL;
import com.milario.prilelix.personalpreferences.bl.PreferredDrinkingDaysBL;
import com.milario.prilelix.personalpreferences.model.PreferredDrinkingDaysModel;
import com.milario.prilelix.user.assessment.activity.AssessmentsActivity;
import com.milario.prilelix.user.bl.PersonalHealthInfobl;
import com.milario.prilelix.user.model.PersonalHealthInfoModel;
import com.milario.prilelix.utilities.functions.CurrentStatus;
import com.milario.prilelix.utilities.functions.MeSession;
import com.milario.prilelix.utilities.functions.UnitConversionProperties;
import com.milario.prilelix.webservice.bl.PlatformSyncBL;
import com.milario.prilelix.webservice.model.PlatformSyncModel;
import com.milario.dryjanuary.R;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class NudgeFunctions {

    /**
     * Row id of the audit nudge history record. It is written only by auditNudgeDialog and read by
     * that dialog's button listeners. informativeNudgeRollingDate returns it unchanged, so on a
     * fresh instance that method returns 0.
     */
    int lastNudgeHistoryRowId = 0;

    /**
     * Create the notification to prompt the user
     *
     * @return true when the notification was shown
     */
    public boolean createNotification(final Context context, PendingIntent contentIntent, final String contentText) {

        // In the Dry January and clinical solution types this nudge is never shown, and the method
        // reports false so callers can tell that nothing was posted.
        if (SolutionType.isDryJanuary(context) || SolutionType.isClinical(context)) {
            return false;
        } else {

            MeSession.checkNGetCurrentUser(context);
            long SystemTime = System.currentTimeMillis();

            NotificationManager localNotificationManager = (NotificationManager) context.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);

            // Every notification in this class uses the same builder pattern: a fixed "PrileLix"
            // title, the text as both ticker and expanded big text, default sound and lights, and
            // auto-cancel so that tapping it dismisses it and fires contentIntent.
            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context)
                    .setWhen(SystemTime)
                    .setContentText(contentText)
                    .setContentTitle("PrileLix")
                    .setTicker(contentText)
                    .setSmallIcon(R.drawable.icon_launcher_qs_ori).setStyle(new NotificationCompat.BigTextStyle().bigText(contentText))
                    .setDefaults(NotificationCompat.DEFAULT_SOUND | NotificationCompat.DEFAULT_LIGHTS)
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(contentText))
                    .setAutoCancel(true).setContentIntent(contentIntent);

            // The id is the constant 10000, so a second call replaces the notification from the
            // first call instead of stacking a new one.
            localNotificationManager.notify(10000, mBuilder.build());
            return true;
        }
    }

    /**
     * create the emotional nudge notification with contextual data
     *
     * @return true when the notification was shown
     */
    public boolean createEmotionNudgeNotification(final Context context, PendingIntent contentIntent, final long nudgeHistoryRowId) {

        if (SolutionType.isDryJanuary(context) || SolutionType.isClinical(context)) {
            return false;
        } else {
            MeSession.checkNGetCurrentUser(context);

            // The greeting includes the user's first name unless the logged source is "anonymous"
            // in any letter case. Anonymous users get the same text without the name and without
            // the separating space.
            String eventText = "";
            if (!MeSession.currentUserModel.getU_logged_src().equalsIgnoreCase("anonymous")) {
                eventText = context.getResources().getString(R.string.AUDIT_MESSAGE_1) + " " + MeSession.currentUserModel.getU_fname()
                        + context.getResources().getString(R.string.NUDGE_EMOTIONAL_TEXT);
            } else {
                eventText = context.getResources().getString(R.string.AUDIT_MESSAGE_1)
                        + context.getResources().getString(R.string.NUDGE_EMOTIONAL_TEXT);
            }


            long SystemTime = System.currentTimeMillis();

            NotificationManager localNotificationManager = (NotificationManager) context.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);

            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context)
                    .setWhen(SystemTime)
                    .setContentText(eventText)
                    .setContentTitle("PrileLix")
                    .setTicker(eventText)
                    .setSmallIcon(R.drawable.icon_launcher_qs_ori).setStyle(new NotificationCompat.BigTextStyle().bigText(eventText))
                    .setDefaults(NotificationCompat.DEFAULT_SOUND | NotificationCompat.DEFAULT_LIGHTS)
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(eventText))
                    .setAutoCancel(true).setContentIntent(contentIntent);

            // The history row id, narrowed to int, serves as the notification id, so each recorded
            // emotional nudge gets its own slot and reposting for the same row replaces it.
            localNotificationManager.notify((int) nudgeHistoryRowId, mBuilder.build());
            return true;
        }

    }

    /**
     * create the weight nudge notification
     *
     * @return true when the notification was shown
     */
    public boolean createWeightNudgeNotification(final Context context, PendingIntent contentIntent, String contentText, int nudgeType) {

        if (SolutionType.isDryJanuary(context) || SolutionType.isClinical(context)) {
            return false;
        } else {
            // The weight nudge records its own history row before notifying. The from, to and
            // created fields all receive the same Date instance, so the period is a single
            // instant.
            Date toayDate = new Date();

            BiUserResponseHistoryModel nudgeHistoryModel = new BiUserResponseHistoryModel();
            nudgeHistoryModel.setUserId(MeSession.checkNGetCurrentUserID(context));
            nudgeHistoryModel.setType(nudgeType);
            nudgeHistoryModel.setActualMessagePrompted(contentText);
            nudgeHistoryModel.setFromPeriod(toayDate);
            nudgeHistoryModel.setToPeriod(toayDate);
            nudgeHistoryModel.setCreatedDate(toayDate);
            // A fresh uuid is the only handle this method has to find the inserted row again,
            // because the row id is looked up through it right after the insert.
            nudgeHistoryModel.setUuid(CurrentStatus.generateUuid(context));
            int nudgeHistoryRowId = 0;
            // The row id is only fetched when insertNudgeHistory returns a positive value. If the
            // insert fails, nudgeHistoryRowId stays 0 and the notification is posted with id 0.
            if (new BiUserResponseHistoryBL(context).insertNudgeHistory(nudgeHistoryModel) > 0) {
                nudgeHistoryRowId = new BiUserResponseHistoryBL(context).getRowIDByUuid(nudgeHistoryModel.getUuid());
            }

            MeSession.checkNGetCurrentUser(context);

            long SystemTime = System.currentTimeMillis();

            NotificationManager localNotificationManager = (NotificationManager) context.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context)
                    .setWhen(SystemTime)
                    .setContentText(nudgeHistoryModel.getActualMessagePrompted())
                    .setContentTitle("PrileLix")
                    .setTicker(nudgeHistoryModel.getActualMessagePrompted())
                    .setSmallIcon(R.drawable.icon_launcher_qs_ori).setStyle(new NotificationCompat.BigTextStyle().bigText(nudgeHistoryModel.getActualMessagePrompted()))
                    .setDefaults(NotificationCompat.DEFAULT_SOUND | NotificationCompat.DEFAULT_LIGHTS)
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(nudgeHistoryModel.getActualMessagePrompted()))
                    .setAutoCancel(true).setContentIntent(contentIntent);

            // The notification id is the history row id, so separate weight nudges do not
            // overwrite each other unless their inserts failed and both fell back to id 0.
            localNotificationManager.notify(nudgeHistoryRowId, mBuilder.build());
            return true;
        }
    }

    /**
     * create the preferred day and time nudge notification
     *
     * @return true when the notification was shown
     */
    public boolean createPreferredDayTimeNudgeNotification(final Context context, PendingIntent contentIntent, int day, final long nudgeHistoryRowId) {
        if (SolutionType.isDryJanuary(context) || SolutionType.isClinical(context)) {
            return false;
        } else {

            MeSession.checkNGetCurrentUser(context);
            // The message comes from the single preferred-day string resource. Neither the day
            // argument nor the user's name changes the text.
            String eventText = context.getResources().getString(R.string.NUDGE_INFORMATIVE_PREFERRED_DAY_TEXT_0);

            long SystemTime = System.currentTimeMillis();

            NotificationManager localNotificationManager = (NotificationManager) context.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);

            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context)
                    .setWhen(SystemTime)
                    .setContentText(eventText)
                    .setContentTitle("PrileLix")
                    .setTicker(eventText)
                    .setSmallIcon(R.drawable.icon_launcher_qs_ori)
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(eventText))
                    .setDefaults(NotificationCompat.DEFAULT_SOUND | NotificationCompat.DEFAULT_LIGHTS)
                    .setAutoCancel(true).setContentIntent(contentIntent);

            // As with the emotional nudge, the notification id is the history row id narrowed to
            // int.
            localNotificationManager.notify((int) nudgeHistoryRowId, mBuilder.build());
            return true;
        }
    }

    /**
     * Checks whether the daily share of the weekly goal was exceeded on at least two days of the current week
     */
    public boolean checkPredictiveNudgeForGoal(Context context) throws ParseException {
        // Calendar-week check for the predictive goal nudge. It counts the days of the current
        // week before today whose logged units exceeded a seventh of the weekly goal, and it
        // returns true once at least two such days are found.
        MeSession.checkNGetCurrentUser(context);
        Date eventDate = new Date();
        int days_overlimit = 0;

        // Without a session user or a stored health profile, the method returns false without
        // querying any consumption.
        if (MeSession.currentUserModel != null) {
            if (CurrentStatus.personalProfileFlag) {
                PersonalHealthInfoModel personalHealthInfoModel = new PersonalHealthInfobl(context).getPersonalHealthInfoByUser(MeSession.checkNGetCurrentUserID(context));
                int dayGoal = personalHealthInfoModel.getUhi_weekly_goal() / 7;

                DateFunctions functions = new DateFunctions();
                // The week start comes from DateFunctions.startDateOfWeek and is moved to the
                // beginning of its day, so every iterated day below begins at midnight.
                Date beginDate = functions.startDateOfWeek(eventDate);
                beginDate = functions.getBeginningOfDate(beginDate);
                // The loop covers at most six days from the week start and stops at the first day
                // that falls on today, so only completed days count. For example, on the fourth
                // day of the week, days one to three are checked.
                for (int i = 0; i < 6; i++) {
                    Date iterateDate = functions.getBeginningOfDate(functions.incrementDateByDays(beginDate, i));
                    Date iterateEndDate = functions.getEndOfDate(iterateDate); // set it 11.59 PM
                    if (functions.intervelBetwen2DateInDays(iterateDate, eventDate) == 0) {
                        break;
                    }
                    try {
                        // A failing query for one day is reported to analytics and that day simply
                        // does not count toward days_overlimit. The rest of the week is still
                        // checked.
                        double alcoholPerDay = new UserAlcoholConsumptionBL(context).getSumOfAlcoholByDateRange(iterateDate, iterateEndDate);
                        // The daily limit uses integer division of the weekly goal. A goal of 14
                        // gives 2 units a day, while a goal of 10 gives 1, so units between 1 and
                        // 1.43 already count as over the limit.
                        if (alcoholPerDay > (personalHealthInfoModel.getUhi_weekly_goal() / 7)) {
                            days_overlimit++;
                        }
                    } catch (Exception e) {
                        GoogleAnalyticsTracking analyticsTracking = new GoogleAnalyticsTracking();
                        analyticsTracking.googleAnalyticsExceptionHandling(context, e);
                    }

                }
                // Two days over the daily share are enough to return true. Any further days do not
                // change the result.
                if (days_overlimit >= 2) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Checks, when alcohol was logged today, whether the daily share of the weekly goal was exceeded on both of the two previous days
     */
    public boolean checkPredictiveNudgeForGoalRollingDate(Context context) throws ParseException {
        MeSession.checkNGetCurrentUser(context);

        Date eventDate = new Date();
        DateFunctions functions = new DateFunctions();
        // Today's window runs from midnight to the end of the day. It is used only to count
        // today's consumption entries for the current user.
        Date eventDateStart = functions.getBeginningOfDate(eventDate);
        Date eventDateEnd = functions.getEndOfDate(eventDate);
        int days_overlimit = 0;
        int alcoholCount = MeSession.currentUserModel != null ? new UserAlcoholConsumptionBL(context).getCountOfAlcoholConsumptionByDateRange(eventDateStart, eventDateEnd, MeSession.currentUserModel.getU_id()) : 0;
        if (MeSession.currentUserModel != null) {
            if (CurrentStatus.personalProfileFlag) {
                // The rolling check only runs once something has been logged today. Otherwise the
                // previous days are never queried and the result is false.
                if (alcoholCount > 0) {
                    PersonalHealthInfoModel personalHealthInfoModel = new PersonalHealthInfobl(context).getPersonalHealthInfoByUser(MeSession.checkNGetCurrentUserID(context));
                    int dayGoal = personalHealthInfoModel.getUhi_weekly_goal() / 7;

                    DateFunctions functions1 = new DateFunctions();
                    // i = 1 and i = 2 select yesterday and the day before. Each day is widened to
                    // its full 00:00 to end-of-day range before its units are summed.
                    for (int i = 1; i <= 2; i++) {
                        Date iterateDate = functions1.decrementDateByDays(eventDate, i);
                        iterateDate = functions1.getBeginningOfDate(iterateDate); // set it 00:00
                        Date iterateEndDate = functions1.getEndOfDate(iterateDate); // set it 11.59 PM
                        if (functions1.intervelBetwen2DateInDays(iterateDate, eventDate) == 0) {
                            break;
                        }
                        try {
                            double alcoholPerDay = new UserAlcoholConsumptionBL(context).getSumOfAlcoholByDateRange(iterateDate, iterateEndDate);
                            // Both previous days must exceed the truncated daily share, the weekly
                            // goal divided by 7 in integer arithmetic. For example, with a goal of
                            // 14, yesterday at 3 and the day before at 2.5 give a count of 2 and a
                            // result of true.
                            if (alcoholPerDay > (personalHealthInfoModel.getUhi_weekly_goal() / 7)) {
                                days_overlimit++;
                            }
                        } catch (Exception e) {
                            GoogleAnalyticsTracking analyticsTracking = new GoogleAnalyticsTracking();
                            analyticsTracking.googleAnalyticsExceptionHandling(context, e);
                        }

                    }

                    if (days_overlimit >= 2) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Records an informative nudge when the consumption of the calendar week is above the weekly goal
     *
     * @return the row id of the stored nudge history, or 0
     */
    public int informativeNudge(Context context, Date eventDate) throws ParseException {
        // The window is the calendar week containing eventDate, from the beginning of its first
        // day to the end of its last day, as DateFunctions defines the week.
        DateFunctions dateFunctions = new DateFunctions();
        Date startDate = dateFunctions.startDateOfWeek(eventDate);
        startDate = dateFunctions.getBeginningOfDate(startDate);
        Date endDate = new DateFunctions().endDateOfWeek(eventDate);
        endDate = new DateFunctions().getEndOfDate(endDate);

        // The week's units are summed before the profile flag is checked, so the query runs even
        // when no goal exists to compare against.
        float totalUnitToDate = new UserAlcoholConsumptionBL(context).getSumOfAlcoholByDateRange(startDate,
                endDate);

        if (CurrentStatus.personalProfileFlag) {
            // This method reads MeSession.currentUserModel without calling checkNGetCurrentUser
            // itself, so the session user has to be loaded before it is called.
            PersonalHealthInfoModel personalHealthInfoModel = new PersonalHealthInfobl(context).getPersonalHealthInfoByUser(MeSession.checkNGetCurrentUserID(context));
            // The comparison is strict. Exactly reaching the weekly goal does not trigger the
            // informative nudge.
            if (totalUnitToDate > personalHealthInfoModel.getUhi_weekly_goal()) {
                // Setting this process-wide flag makes doPredictiveNudge and doPredictiveNudgeOld
                // skip their predictive nudge while it stays set.
                PrileLixProperties.informativeWeeklyNudgePrompted = true;
                String eventText = "";
                // The text lists the week's total, the goal and the excess, with the totals
                // formatted by BAC_UnitFormat. For example, 18.5 units against a goal of 14
                // reports an excess of 4.5. Anonymous users get the LIMIT_4 opening instead of the
                // named greeting.
                if (!MeSession.currentUserModel.getU_logged_src().equalsIgnoreCase("anonymous")) {
                    eventText = context.getResources().getString(R.string.AUDIT_MESSAGE_1) + " " + MeSession.currentUserModel.getU_fname()
                            + context.getResources().getString(R.string.NUDGE_INFORMATIVE_WEEK_LIMIT_1)
                            + " " + UnitConversionProperties.BAC_UnitFormat.format(totalUnitToDate) + " "
                            + context.getResources().getString(R.string.NUDGE_INFORMATIVE_WEEK_LIMIT_2)
                            + " " + personalHealthInfoModel.getUhi_weekly_goal()
                            + " " + context.getResources().getString(R.string.NUDGE_INFORMATIVE_WEEK_LIMIT_3)
                            + " " + UnitConversionProperties.BAC_UnitFormat.format(totalUnitToDate - personalHealthInfoModel.getUhi_weekly_goal())
                            + " " + context.getResources().getString(R.string.NUDGE_INFORMATIVE_WEEK_LIMIT_5);
                } else {
                    eventText = context.getResources().getString(R.string.NUDGE_INFORMATIVE_WEEK_LIMIT_4)
                            + " " + UnitConversionProperties.BAC_UnitFormat.format(totalUnitToDate) + " "
                            + context.getResources().getString(R.string.NUDGE_INFORMATIVE_WEEK_LIMIT_2)
                            + " " + personalHealthInfoModel.getUhi_weekly_goal()
                            + " " + context.getResources().getString(R.string.NUDGE_INFORMATIVE_WEEK_LIMIT_3)
                            + " " + UnitConversionProperties.BAC_UnitFormat.format(totalUnitToDate - personalHealthInfoModel.getUhi_weekly_goal())
                            + " " + context.getResources().getString(R.string.NUDGE_INFORMATIVE_WEEK_LIMIT_5);
                }
                BiUserResponseHistoryModel biUserResponseHistoryModel = new BiUserResponseHistoryModel();
                biUserResponseHistoryModel.setUserId(MeSession.checkNGetCurrentUserID(context));
                biUserResponseHistoryModel.setCreatedDate(new Date());
                // Type 6 marks the weekly informative nudge in the history. Its from and to
                // periods are both the moment of recording, not the week that was measured.
                biUserResponseHistoryModel.setType(6);
                biUserResponseHistoryModel.setActualMessagePrompted(eventText);
                biUserResponseHistoryModel.setUuid(CurrentStatus.generateUuid(context));
                biUserResponseHistoryModel.setFromPeriod(new Date());
                biUserResponseHistoryModel.setToPeriod(new Date());

                long insertNudgeHistory = new BiUserResponseHistoryBL(context).insertNudgeHistory(biUserResponseHistoryModel);

                // The row id is returned only after a successful insert. Otherwise the method
                // falls through to return 0, which callers receive the same way as "no nudge due".
                if (insertNudgeHistory > 0) {

                    BiUserResponseHistoryBL biUserResponseHistoryBL = new BiUserResponseHistoryBL(context);
                    return biUserResponseHistoryBL.getRowIDByUuid(biUserResponseHistoryModel.getUuid());
                }
            }
        }
        return 0;
    }

    /**
     * Queues a failed goal event once a day when the last seven days are above the weekly goal
     *
     * @return the last nudge history row id
     */
    public int informativeNudgeRollingDate(Context context, Date eventDate) throws ParseException {
        // Rolling-date variant: it looks at the seven days ending on eventDate and, instead of
        // writing a history row, queues a failed-goal event for the platform at most once per
        // calendar day.
        MeSession.checkNGetCurrentUser(context);

        AlcoDiaryBL diaryBL = new AlcoDiaryBL(context);
        // Nothing happens unless at least one diary entry exists for eventDate. The check
        // dereferences MeSession.currentUserModel, so a session user must be present.
        if (diaryBL.getDiaryByDateRange(MeSession.currentUserModel.getU_id(), eventDate, eventDate).size() > 0) {


            Calendar eventDateCal = Calendar.getInstance();
            eventDateCal.setTime(eventDate);

            // The window is eventDate minus six days through eventDate, seven days in all. For
            // example, an event on the 10th sums from the 4th at 00:00 to the end of the 10th.
            Calendar currentDate = (Calendar) eventDateCal.clone();
            Calendar startDateCal = (Calendar) currentDate.clone();
            startDateCal.add(Calendar.DAY_OF_YEAR, -6);

            Date startDate = startDateCal.getTime();

            startDate = new DateFunctions().getBeginningOfDate(startDate);
            Date endDate = currentDate.getTime();
            endDate = new DateFunctions().getEndOfDate(endDate);

            float totalUnitToDate = new UserAlcoholConsumptionBL(context).getSumOfAlcoholByDateRange(startDate,
                    endDate);
            if (CurrentStatus.personalProfileFlag) {
                PersonalHealthInfoModel personalHealthInfoModel = new PersonalHealthInfobl(context).getPersonalHealthInfoByUser(MeSession.checkNGetCurrentUserID(context));

                // The once-per-day guard is a boolean preference keyed by "goalFailed" plus
                // today's date in simpleDateDisplayFormat. It uses the current date, not
                // eventDate, so back-dated events still share today's key.
                boolean goalFailedSP = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("goalFailed" + PrileLixProperties.simpleDateDisplayFormat.format(new Date()), false);
                // Strictly above the weekly goal and not yet flagged for today. Both must hold
                // before anything is written.
                if (totalUnitToDate > personalHealthInfoModel.getUhi_weekly_goal() && !goalFailedSP) {
                    PrileLixProperties.informativeWeeklyNudgePrompted = true;

                    // The payload records that the goal was missed, the goal, the units consumed,
                    // the current time and the uuid that also keys it in preferences.
                    JSONObject json = new JSONObject();
                    String uuid = CurrentStatus.generateUuid(context);
                    try {
                        json.put("goalAchieved", false);
                        json.put("goalSet", personalHealthInfoModel.getUhi_weekly_goal());
                        json.put("unitsCons", totalUnitToDate);
                        json.put("eventDate", PrileLixProperties.dateFormat.format(new Date()));
                        json.put("uuid", uuid);

                        // The JSON is stored under its uuid and the day flag is set in the same
                        // commit. commit writes synchronously, so both are persisted before the
                        // sync row that refers to the uuid is inserted.
                        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
                        editor.putString(uuid, json.toString());
                        editor.putBoolean("goalFailed" + PrileLixProperties.simpleDateDisplayFormat.format(new Date()), true);
                        editor.commit();

                        // Sync entry type 17, carrying the uuid, lets the platform sync pick up
                        // the JSON stored under that uuid in preferences.
                        PlatformSyncModel syncModel = new PlatformSyncModel("goalAchieved", 0L, 1, new Date(), 17, uuid);
                        PlatformSyncBL syncBL = new PlatformSyncBL(context);
                        syncBL.insertPlatformSync(syncModel);

                    } catch (JSONException e) {
                        // A JSONException skips the preference write and the sync insert, so the
                        // day flag stays unset and a later call the same day can try again.
                        GoogleAnalyticsTracking analyticsTracking = new GoogleAnalyticsTracking();
                        analyticsTracking.googleAnalyticsExceptionHandling(context, e);
                    }

                }
            }
            // Whether or not a failed-goal event was queued, the result is the field
            // lastNudgeHistoryRowId, which this method never changes.
            return lastNudgeHistoryRowId;
        }

        return lastNudgeHistoryRowId;
    }

    /**
     * Records a motivational nudge on the first day of a calendar month or week
     *
     * @return the row id of the stored nudge history, or 0
     */
    public int motivationalMessage(Context context, Date eventDate) throws ParseException {
        Date startDateOfMonth = new DateFunctions().startDateOfMonth(eventDate);
        Date startDateOfWeek = new DateFunctions().startDateOfWeek(eventDate);
        int isMonthlyDue = 0;
        int isWeeklyDue = 0;
        // Monthly is due when eventDate is the first day of its calendar month and weekly when it
        // is the first day of its calendar week. Both are judged by a zero day interval from the
        // period start.
        if (new DateFunctions().intervelBetwen2DateInDays(startDateOfMonth, eventDate) == 0) {
            isMonthlyDue = 1;
        }

        if (new DateFunctions().intervelBetwen2DateInDays(startDateOfWeek, eventDate) == 0) {
            isWeeklyDue = 1;
        }

        MeSession.checkNGetCurrentUser(context);

        // Only for events after the joined date of the user
        if (new DateFunctions().intervelBetwen2DateInDays(PrileLixProperties.dateFormat.parse(MeSession.currentUserModel.getU_joined_date()), eventDate) > 0) {
            // When both periods start on the same day, only the monthly branch runs, because the
            // weekly one sits in the same if-else chain.
            if (isMonthlyDue == 0 && isWeeklyDue == 0) {
                return 0;
            } else if (isMonthlyDue != 0) {
                // For the monthly event (Last month)
                Calendar startDateOfLastMonthCal = Calendar.getInstance();
                // Stepping back one day from this month's first day lands on the last day of the
                // previous month, and startDateOfMonth of that gives its first day. For an event
                // on 1 March, that is 1 February to the end of February.
                startDateOfLastMonthCal.setTime(startDateOfMonth);
                startDateOfLastMonthCal.add(Calendar.DATE, -1);
                Date startDateofLastMonthDate = new DateFunctions().startDateOfMonth(startDateOfLastMonthCal.getTime());
                Date endDateofLastMonthDate = startDateOfLastMonthCal.getTime();

                Calendar startDateOfMonthBeforeLastMonthDate = Calendar.getInstance();
                // The same step repeated from last month's first day gives the month before last.
                // For the 1 March example, that is 1 to 31 January.
                startDateOfMonthBeforeLastMonthDate.setTime(startDateofLastMonthDate);
                startDateOfMonthBeforeLastMonthDate.add(Calendar.DATE, -1);
                Date startDateofMonthBeforeLastDate = new DateFunctions().startDateOfMonth(startDateOfMonthBeforeLastMonthDate.getTime());
                Date endDateofPMonthBeforeLastBeforeLast = startDateOfMonthBeforeLastMonthDate.getTime();//((M-2))monthend

                BiUserResponseHistoryBL responseHistoryBLMonthly = new BiUserResponseHistoryBL(context);
                // Any type 2 or type 1 history row for eventDate blocks both monthly messages, so
                // only one monthly motivational nudge is recorded per event day.
                boolean positiveMonthlyMessagePrompted = responseHistoryBLMonthly.getNudgeHistoryByDate(2, eventDate, eventDate, MeSession.checkNGetCurrentUserID(context));
                boolean negativeMonthlyMessagePrompted = responseHistoryBLMonthly.getNudgeHistoryByDate(1, eventDate, eventDate, MeSession.checkNGetCurrentUserID(context));
                // QUERY THE TOTAL ALCOHOL UNITS OF LAST MONTH
                float totalAlcoholCountForLastMonth = new UserAlcoholConsumptionBL(context).getSumOfAlcoholByDateRange(new DateFunctions().getBeginningOfDate(startDateofLastMonthDate),
                        new DateFunctions().getEndOfDate(endDateofLastMonthDate));

                // QUERY THE TOTAL ALCOHOL UNITS OF THE MONTH BEFORE LAST
                float totalAlcoholCountForMonthBeforeLast = new UserAlcoholConsumptionBL(context).getSumOfAlcoholByDateRange(new DateFunctions().getBeginningOfDate(startDateofMonthBeforeLastDate),
                        new DateFunctions().getEndOfDate(endDateofPMonthBeforeLastBeforeLast));

                // The zero-consumption branch requires last month's float sum to be exactly 0, and
                // it is checked first, so a month with no units never falls through to the
                // comparison branch.
                if (!positiveMonthlyMessagePrompted && !negativeMonthlyMessagePrompted && totalAlcoholCountForLastMonth == 0) {// NUDGE HAS NOT BE SENT FOR LAST MTH AND THE USER DID NOT CONSUME ANY

                    String messageToNotify = context.getResources().getString(R.string.NUDGE_MOTIVATIONAL_0_MONTHLY);
                    BiUserResponseHistoryModel biUserResponseHistoryModel = new BiUserResponseHistoryModel();
                    biUserResponseHistoryModel.setUserId(MeSession.checkNGetCurrentUserID(context));
                    biUserResponseHistoryModel.setCreatedDate(new Date());
                    biUserResponseHistoryModel.setType(2);
                    biUserResponseHistoryModel.setActualMessagePrompted(messageToNotify);
                    biUserResponseHistoryModel.setUuid(CurrentStatus.generateUuid(context));
                    // The history period is last month, from the beginning of its first day to the
                    // end of its last day, not the day the nudge was recorded.
                    biUserResponseHistoryModel.setFromPeriod(new DateFunctions().getBeginningOfDate(startDateofLastMonthDate));
                    biUserResponseHistoryModel.setToPeriod(new DateFunctions().getEndOfDate(endDateofLastMonthDate));

                    long insertNudgeHistory = new BiUserResponseHistoryBL(context).insertNudgeHistory(biUserResponseHistoryModel);

                    if (insertNudgeHistory > 0) {

                        BiUserResponseHistoryBL biUserResponseHistoryBL = new BiUserResponseHistoryBL(context);
                        return biUserResponseHistoryBL.getRowIDByUuid(biUserResponseHistoryModel.getUuid());
                    }
                } else if ((new DateFunctions().intervelBetwen2DateInDays(PrileLixProperties.dateFormat.parse(MeSession.currentUserModel.getU_joined_date()), endDateofPMonthBeforeLastBeforeLast) > 0) &&
                        !positiveMonthlyMessagePrompted && !negativeMonthlyMessagePrompted &&
                        totalAlcoholCountForLastMonth < totalAlcoholCountForMonthBeforeLast) { // USER CONSUME LESS THAN LAST MONTH BUT NUDGE HAS NOT BEEN SENT

                    // This branch also requires that the user joined before the end of the month
                    // before last, so the comparison month lies after the join date. Last month
                    // must be strictly lower, for example 20 units against 35.
                    String messageToNotify = context.getResources().getString(R.string.NUDGE_MOTIVATIONAL_LESS_MONTHLY);
                    BiUserResponseHistoryModel biUserResponseHistoryModel = new BiUserResponseHistoryModel();
                    biUserResponseHistoryModel.setUserId(MeSession.checkNGetCurrentUserID(context));
                    biUserResponseHistoryModel.setCreatedDate(new Date());
                    // Type 1 is the "less than the previous month" monthly nudge, as opposed to
                    // type 2 for a month with no consumption.
                    biUserResponseHistoryModel.setType(1);
                    biUserResponseHistoryModel.setActualMessagePrompted(messageToNotify);
                    biUserResponseHistoryModel.setUuid(CurrentStatus.generateUuid(context));
                    biUserResponseHistoryModel.setFromPeriod(new DateFunctions().getBeginningOfDate(startDateofLastMonthDate));
                    biUserResponseHistoryModel.setToPeriod(new DateFunctions().getEndOfDate(endDateofLastMonthDate));


                    long insertNudgeHistory = new BiUserResponseHistoryBL(context).insertNudgeHistory(biUserResponseHistoryModel);

                    if (insertNudgeHistory > 0) {

                        BiUserResponseHistoryBL biUserResponseHistoryBL = new BiUserResponseHistoryBL(context);
                        return biUserResponseHistoryBL.getRowIDByUuid(biUserResponseHistoryModel.getUuid());
                    }

                }
            } else if (isWeeklyDue != 0) {
                // For the weekly event (Last week)
                Calendar startDateOfLastWeekCal = Calendar.getInstance();
                // The weekly periods mirror the monthly ones: the day before this week's start is
                // the last day of the previous week, and its startDateOfWeek gives that week's
                // first day.
                startDateOfLastWeekCal.setTime(startDateOfWeek);
                startDateOfLastWeekCal.add(Calendar.DATE, -1);
                Date startDateofLastWeekDate = new DateFunctions().startDateOfWeek(startDateOfLastWeekCal.getTime());
                Date endDateofLastWeekDate = startDateOfLastWeekCal.getTime();

                Calendar startDateOfWeekBeforeLastWeekDate = Calendar.getInstance();
                startDateOfWeekBeforeLastWeekDate.setTime(startDateofLastWeekDate);
                startDateOfWeekBeforeLastWeekDate.add(Calendar.DATE, -1);
                Date startDateofWeekBeforeLastDate = new DateFunctions().startDateOfWeek(startDateOfWeekBeforeLastWeekDate.getTime());
                Date endDateofWeekBeforeLastBeforeLast = startDateOfWeekBeforeLastWeekDate.getTime();

                BiUserResponseHistoryBL responseHistoryBLWeekly = new BiUserResponseHistoryBL(context);
                // Type 4 and type 3 history rows for eventDate block both weekly messages.
                boolean positiveWeeklyMessagePrompted = responseHistoryBLWeekly.getNudgeHistoryByDate(4, eventDate, eventDate, MeSession.checkNGetCurrentUserID(context));
                boolean negativeWeeklyMessagePrompted = responseHistoryBLWeekly.getNudgeHistoryByDate(3, eventDate, eventDate, MeSession.checkNGetCurrentUserID(context));
                // QUERY THE TOTAL ALCOHOL UNITS OF LAST WEEK
                float totalAlcoholCountForLastWeek = new UserAlcoholConsumptionBL(context).getSumOfAlcoholByDateRange(new DateFunctions().getBeginningOfDate(startDateofLastWeekDate),
                        new DateFunctions().getEndOfDate(endDateofLastWeekDate));

                // QUERY THE TOTAL ALCOHOL UNITS OF THE WEEK BEFORE LAST
                float totalAlcoholCountForWeekBeforeLast = new UserAlcoholConsumptionBL(context).getSumOfAlcoholByDateRange(new DateFunctions().getBeginningOfDate(startDateofWeekBeforeLastDate),
                        new DateFunctions().getEndOfDate(endDateofWeekBeforeLastBeforeLast));

                // A last week with exactly zero units gets the type 4 message. Otherwise the
                // week-before-last comparison below is tried.
                if (!positiveWeeklyMessagePrompted && !negativeWeeklyMessagePrompted && totalAlcoholCountForLastWeek == 0) {  // NUDGE HAS NOT BE SENT FOR LAST WEEK AND THE USER DID NOT CONSUME ANY

                    String messageToNotify = context.getResources().getString(R.string.NUDGE_MOTIVATIONAL_0_WEEKLY);
                    BiUserResponseHistoryModel biUserResponseHistoryModel = new BiUserResponseHistoryModel();
                    biUserResponseHistoryModel.setUserId(MeSession.checkNGetCurrentUserID(context));
                    biUserResponseHistoryModel.setCreatedDate(new Date());
                    biUserResponseHistoryModel.setType(4);
                    biUserResponseHistoryModel.setActualMessagePrompted(messageToNotify);
                    biUserResponseHistoryModel.setUuid(CurrentStatus.generateUuid(context));
                    biUserResponseHistoryModel.setFromPeriod(new DateFunctions().getBeginningOfDate(new DateFunctions().getBeginningOfDate(startDateofLastWeekDate)));
                    biUserResponseHistoryModel.setToPeriod(new DateFunctions().getEndOfDate(new DateFunctions().getEndOfDate(endDateofLastWeekDate)));

                    long insertNudgeHistory = new BiUserResponseHistoryBL(context).insertNudgeHistory(biUserResponseHistoryModel);

                    if (insertNudgeHistory > 0) {

                        BiUserResponseHistoryBL biUserResponseHistoryBL = new BiUserResponseHistoryBL(context);
                        return biUserResponseHistoryBL.getRowIDByUuid(biUserResponseHistoryModel.getUuid());
                    }
                } else if ((new DateFunctions().intervelBetwen2DateInDays(PrileLixProperties.dateFormat.parse(MeSession.currentUserModel.getU_joined_date()), endDateofWeekBeforeLastBeforeLast) > 0) &&
                        !positiveWeeklyMessagePrompted && !negativeWeeklyMessagePrompted &&
                        totalAlcoholCountForLastWeek < totalAlcoholCountForWeekBeforeLast) {// USER CONSUME LESS THAN LAST WEEK BUT NUDGE HAS NOT BEEN SENT

                    // Type 3 requires that the user joined before the end of the week before last,
                    // and that last week's units are strictly below that week's.
                    String messageToNotify = context.getResources().getString(R.string.NUDGE_MOTIVATIONAL_LESS_WEEKLY);
                    BiUserResponseHistoryModel biUserResponseHistoryModel = new BiUserResponseHistoryModel();
                    biUserResponseHistoryModel.setUserId(MeSession.checkNGetCurrentUserID(context));
                    biUserResponseHistoryModel.setCreatedDate(new Date());
                    biUserResponseHistoryModel.setType(3);
                    biUserResponseHistoryModel.setActualMessagePrompted(messageToNotify);
                    biUserResponseHistoryModel.setUuid(CurrentStatus.generateUuid(context));
                    biUserResponseHistoryModel.setFromPeriod(new DateFunctions().getBeginningOfDate(new DateFunctions().getBeginningOfDate(startDateofLastWeekDate)));
                    biUserResponseHistoryModel.setToPeriod(new DateFunctions().getEndOfDate(new DateFunctions().getEndOfDate(endDateofLastWeekDate)));

                    long insertNudgeHistory = new BiUserResponseHistoryBL(context).insertNudgeHistory(biUserResponseHistoryModel);

                    if (insertNudgeHistory > 0) {

                        BiUserResponseHistoryBL biUserResponseHistoryBL = new BiUserResponseHistoryBL(context);
                        return biUserResponseHistoryBL.getRowIDByUuid(biUserResponseHistoryModel.getUuid());
                    }

                }
                // When the weekly branch records nothing, for example because a nudge was already
                // recorded today, the method returns 0.
                return 0;
            }
        }
        return 0;
    }

    /**
     * Records a motivational nudge on rolling 30 day and 7 day periods counted from the joined date
     *
     * @return the row id of the stored nudge history, or 0
     */
    public int motivationalMessageRollingDate(Context context, Date eventDate) throws ParseException {

        // The rolling motivational nudges need a health profile. Without one the method returns 0
        // before touching the session user.
        if (CurrentStatus.personalProfileFlag) {

            MeSession.checkNGetCurrentUser(context);

            DateFunctions dateFunctions = new DateFunctions();
            // Both dates are moved to midnight before counting, so the interval is in whole
            // calendar days since joining, regardless of the time of the event.
            Date currentDateClone1 = dateFunctions.getBeginningOfDate(PrileLixProperties.dateFormat.parse(MeSession.currentUserModel.getU_joined_date()));
            Date currentDateClone2 = dateFunctions.getBeginningOfDate(eventDate);
            int intervelBetwen2DateInDays = dateFunctions.intervelBetwen2DateInDays(currentDateClone1, currentDateClone2);

            int isMonthlyDue = 0;
            int isWeeklyDue = 0;

            // Due on the day after each full 30 day period
            if (intervelBetwen2DateInDays > 30
                    && intervelBetwen2DateInDays % 30 == 1) {
                // Monthly is due on day 31, 61, 91 and so on after joining, because those are the
                // only intervals above 30 that leave 1 when divided by 30.
                isMonthlyDue = 1;
            }

            // Due on the day after each full 7 day period
            if (intervelBetwen2DateInDays > 7
                    && intervelBetwen2DateInDays % 7 == 1) {
                // Weekly is due on day 8, 15, 22 and so on. On a day that is also monthly due,
                // such as 211, the monthly branch wins.
                isWeeklyDue = 1;
            }

            // Only for events after the joined date of the user
            if (dateFunctions.intervelBetwen2DateInDays(PrileLixProperties.dateFormat.parse(MeSession.currentUserModel.getU_joined_date()), eventDate) > 0) {
                // Days that are neither monthly nor weekly due return 0 at once, so no history
                // query or sum runs on them.
                if (isMonthlyDue == 0 && isWeeklyDue == 0) {
                    return 0;
                } else if (isMonthlyDue != 0) {
                    // For the monthly event (Last month)
                    Calendar eventDateCal = Calendar.getInstance();
                    eventDateCal.setTime(eventDate);

                    // The last-30-day window ends the day before the event and starts 29 days
                    // earlier. For an event on day 61 after joining, that covers days 31 to 60.
                    eventDateCal.add(Calendar.DATE, -1); // minus one day event date
                    // Last 30 days
                    Calendar currentDate = (Calendar) eventDateCal.clone();
                    Calendar startDateCal = (Calendar) currentDate.clone();
                    startDateCal.add(Calendar.DAY_OF_YEAR, -29); //-29 Days

                    Date lastMonthStartDate = dateFunctions.getBeginningOfDate(startDateCal.getTime());
                    Date lastMonthEndDate = dateFunctions.getEndOfDate(currentDate.getTime());

                    // The 30 days before those
                    eventDateCal.setTime(lastMonthStartDate);
                    // The previous 30 days end the day before the last window's start. In the day
                    // 61 example they cover days 1 to 30.
                    eventDateCal.add(Calendar.DATE, -1); // minus one day
                    Calendar currentDatePML = (Calendar) eventDateCal.clone();
                    Calendar startDateCalPML = (Calendar) currentDatePML.clone();
                    startDateCalPML.add(Calendar.DAY_OF_YEAR, -29); //-29 Days

                    Date pastMonthStartDate = dateFunctions.getBeginningOfDate(startDateCalPML.getTime());
                    Date pastMonthEndDate = dateFunctions.getEndOfDate(currentDatePML.getTime());

                    BiUserResponseHistoryBL responseHistoryBLMonthly = new BiUserResponseHistoryBL(context);
                    // Here any motivational type, whether 1, 2, 3, 4 or 27, already recorded for
                    // eventDate suppresses the rolling monthly nudge, so at most one of them is
                    // recorded per day.
                    boolean positiveMonthlyMessagePrompted = responseHistoryBLMonthly.getNudgeHistoryByDate(2, eventDate, eventDate, MeSession.checkNGetCurrentUserID(context));
                    boolean negativeMonthlyMessagePrompted = responseHistoryBLMonthly.getNudgeHistoryByDate(1, eventDate, eventDate, MeSession.checkNGetCurrentUserID(context));
                    boolean positiveWeeklyMessagePrompted = responseHistoryBLMonthly.getNudgeHistoryByDate(4, eventDate, eventDate, MeSession.checkNGetCurrentUserID(context));
                    boolean negativeWeeklyMessagePrompted = responseHistoryBLMonthly.getNudgeHistoryByDate(3, eventDate, eventDate, MeSession.checkNGetCurrentUserID(context));
                    boolean goalAchievedMessagePrompted = responseHistoryBLMonthly.getNudgeHistoryByDate(27, eventDate, eventDate, MeSession.checkNGetCurrentUserID(context));

                    // QUERY THE TOTAL ALCOHOL UNITS OF THE LAST 30 DAYS
                    float totalAlcoholCountForLastMonth = new UserAlcoholConsumptionBL(context).getSumOfAlcoholByDateRange(new DateFunctions().getBeginningOfDate(lastMonthStartDate),
                            new DateFunctions().getEndOfDate(lastMonthEndDate));

                    // QUERY THE TOTAL ALCOHOL UNITS OF THE 30 DAYS BEFORE
                    float totalAlcoholCountForMonthBeforeLast = new UserAlcoholConsumptionBL(context).getSumOfAlcoholByDateRange(new DateFunctions().getBeginningOfDate(pastMonthStartDate),
                            new DateFunctions().getEndOfDate(pastMonthEndDate));

                    // A last 30-day window with exactly zero units gets the type 2 message. This
                    // check comes before the comparison, so it takes priority.
                    if (!goalAchievedMessagePrompted && !positiveWeeklyMessagePrompted && !negativeWeeklyMessagePrompted && !positiveMonthlyMessagePrompted && !negativeMonthlyMessagePrompted && totalAlcoholCountForLastMonth == 0) {// NUDGE HAS NOT BE SENT FOR LAST MTH AND THE USER DID NOT CONSUME ANY

                        String messageToNotify = context.getResources().getString(R.string.NUDGE_MOTIVATIONAL_0_MONTHLY_1);
                        BiUserResponseHistoryModel biUserResponseHistoryModel = new BiUserResponseHistoryModel();
                        biUserResponseHistoryModel.setUserId(MeSession.checkNGetCurrentUserID(context));
                        biUserResponseHistoryModel.setCreatedDate(new Date());
                        biUserResponseHistoryModel.setType(2);
                        biUserResponseHistoryModel.setActualMessagePrompted(messageToNotify);
                        biUserResponseHistoryModel.setUuid(CurrentStatus.generateUuid(context));
                        biUserResponseHistoryModel.setFromPeriod(new DateFunctions().getBeginningOfDate(lastMonthStartDate));
                        biUserResponseHistoryModel.setToPeriod(new DateFunctions().getEndOfDate(lastMonthEndDate));

                        long insertNudgeHistory = new BiUserResponseHistoryBL(context).insertNudgeHistory(biUserResponseHistoryModel);

                        if (insertNudgeHistory > 0) {

                            BiUserResponseHistoryBL biUserResponseHistoryBL = new BiUserResponseHistoryBL(context);
                            return biUserResponseHistoryBL.getRowIDByUuid(biUserResponseHistoryModel.getUuid());
                        }
                    } else if ((dateFunctions.intervelBetwen2DateInDays(PrileLixProperties.dateFormat.parse(MeSession.currentUserModel.getU_joined_date()), eventDate) > 60) &&
                            !goalAchievedMessagePrompted && !positiveWeeklyMessagePrompted && !negativeWeeklyMessagePrompted && !positiveMonthlyMessagePrompted && !negativeMonthlyMessagePrompted &&
                            totalAlcoholCountForLastMonth < totalAlcoholCountForMonthBeforeLast) { // USER CONSUME LESS THAN LAST MONTH BUT NUDGE HAS NOT BEEN SENT

                        // The text reports the previous sum, the last sum, their difference and
                        // half that difference, all with consumedUnitFormat. For example, 40 then
                        // 28 gives 12 and 6. This branch also needs more than 60 days since
                        // joining, so both windows lie after the join date.
                        DecimalFormat decimalFormatter = PrileLixProperties.consumedUnitFormat;
                        String messageToNotify = context.getResources().getString(R.string.NUDGE_MOTIVATIONAL_LESS_MONTHLY_1)
                                + " " + decimalFormatter.format(totalAlcoholCountForMonthBeforeLast) + " " + context.getResources().getString(R.string.NUDGE_MOTIVATIONAL_LESS_MONTHLY_2) +
                                " " + decimalFormatter.format(totalAlcoholCountForLastMonth) + " " + context.getResources().getString(R.string.NUDGE_MOTIVATIONAL_LESS_MONTHLY_3)
                                + " " + decimalFormatter.format(totalAlcoholCountForMonthBeforeLast - totalAlcoholCountForLastMonth) +
                                " " + context.getResources().getString(R.string.NUDGE_MOTIVATIONAL_LESS_MONTHLY_4) +
                                " " + decimalFormatter.format((totalAlcoholCountForMonthBeforeLast - totalAlcoholCountForLastMonth) * 0.5) + context.getResources().getString(R.string.NUDGE_MOTIVATIONAL_LESS_MONTHLY_5);
                        BiUserResponseHistoryModel biUserResponseHistoryModel = new BiUserResponseHistoryModel();
                        biUserResponseHistoryModel.setUserId(MeSession.checkNGetCurrentUserID(context));
                        biUserResponseHistoryModel.setCreatedDate(new Date());
                        biUserResponseHistoryModel.setType(1);
                        biUserResponseHistoryModel.setActualMessagePrompted(messageToNotify);
                        biUserResponseHistoryModel.setUuid(CurrentStatus.generateUuid(context));
                        biUserResponseHistoryModel.setFromPeriod(new DateFunctions().getBeginningOfDate(lastMonthStartDate));
                        biUserResponseHistoryModel.setToPeriod(new DateFunctions().getEndOfDate(lastMonthEndDate));


                        long insertNudgeHistory = new BiUserResponseHistoryBL(context).insertNudgeHistory(biUserResponseHistoryModel);

                        if (insertNudgeHistory > 0) {

                            BiUserResponseHistoryBL biUserResponseHistoryBL = new BiUserResponseHistoryBL(context);
                            return biUserResponseHistoryBL.getRowIDByUuid(biUserResponseHistoryModel.getUuid());
                        }

                    }
                } else if (isWeeklyDue != 0) {
                    // For the weekly event

                    Calendar eventDateCal = Calendar.getInstance();
                    eventDateCal.setTime(eventDate);


                    // The weekly windows are the seven days before the event, from event minus 7
                    // to event minus 1, and the seven before those, from event minus 14 to event
                    // minus 8.
                    eventDateCal.add(Calendar.DATE, -1); // minus one day event date
                    // Last Week
                    Calendar currentDate = (Calendar) eventDateCal.clone();
                    Calendar startDateCal = (Calendar) currentDate.clone();
                    startDateCal.add(Calendar.DAY_OF_YEAR, -6); //-6 Days

                    Date lastWeekStartDate = dateFunctions.getBeginningOfDate(startDateCal.getTime());
                    Date lastWeekEndDate = dateFunctions.getEndOfDate(currentDate.getTime());

                    // Week Before Last Week
                    eventDateCal.setTime(lastWeekStartDate);
                    eventDateCal.add(Calendar.DATE, -1); // minus one day
                    Calendar currentDatePML = (Calendar) eventDateCal.clone();
                    Calendar startDateCalPML = (Calendar) currentDatePML.clone();
                    startDateCalPML.add(Calendar.DAY_OF_YEAR, -6); //-6 Days

                    Date pastWeekStartDate = dateFunctions.getBeginningOfDate(startDateCalPML.getTime());
                    Date pastWeekEndDate = dateFunctions.getEndOfDate(currentDatePML.getTime());

                    // QUERY THE TOTAL ALCOHOL UNITS OF LAST WEEK
                    float totalAlcoholCountForLastWeek = new UserAlcoholConsumptionBL(context).getSumOfAlcoholByDateRange(new DateFunctions().getBeginningOfDate(lastWeekStartDate),
                            new DateFunctions().getEndOfDate(lastWeekEndDate));

                    // QUERY THE TOTAL ALCOHOL UNITS OF THE WEEK BEFORE LAST
                    float totalAlcoholCountForWeekBeforeLast = new UserAlcoholConsumptionBL(context).getSumOfAlcoholByDateRange(new DateFunctions().getBeginningOfDate(pastWeekStartDate),
                            new DateFunctions().getEndOfDate(pastWeekEndDate));

                    // The profile is read here because one weekly branch compares last week's
                    // units against the weekly goal.
                    PersonalHealthInfoModel personalHealthInfoModel = new PersonalHealthInfobl(context).getPersonalHealthInfoByUser(MeSession.checkNGetCurrentUserID(context));

                    BiUserResponseHistoryBL responseHistoryBLWeekly = new BiUserResponseHistoryBL(context);
                    boolean positiveWeeklyMessagePrompted = responseHistoryBLWeekly.getNudgeHistoryByDate(4, eventDate, eventDate, MeSession.checkNGetCurrentUserID(context));
                    boolean negativeWeeklyMessagePrompted = responseHistoryBLWeekly.getNudgeHistoryByDate(3, eventDate, eventDate, MeSession.checkNGetCurrentUserID(context));
                    boolean positiveMonthlyMessagePrompted = responseHistoryBLWeekly.getNudgeHistoryByDate(2, eventDate, eventDate, MeSession.checkNGetCurrentUserID(context));
                    boolean negativeMonthlyMessagePrompted = responseHistoryBLWeekly.getNudgeHistoryByDate(1, eventDate, eventDate, MeSession.checkNGetCurrentUserID(context));
                    boolean goalAchievedMessagePrompted = responseHistoryBLWeekly.getNudgeHistoryByDate(27, eventDate, eventDate, MeSession.checkNGetCurrentUserID(context));

                    // Zero units last week gets the type 4 message. Because this is checked first,
                    // a week of zero never reaches the goal branch even though zero is below any
                    // positive goal.
                    if (!goalAchievedMessagePrompted && !positiveMonthlyMessagePrompted && !negativeMonthlyMessagePrompted && !positiveWeeklyMessagePrompted && !negativeWeeklyMessagePrompted && totalAlcoholCountForLastWeek == 0) {  // NUDGE HAS NOT BE SENT FOR LAST WEEK AND THE USER DID NOT CONSUME ANY
                        // Alternate between the two messages
                        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
                        String messageToNotify;
                        // The stored counter alternates the two zero-week messages. It starts at
                        // 0, which gives message 1 and stores 1. A stored 1 gives message 2 and
                        // stores 2, and a stored 2 gives message 1 again, so the order is 1, 2, 1,
                        // 2.
                        if (sharedPreferences.getInt("ZERO_WEEKLY_CONSUMPTION", 0) == 0) {
                            messageToNotify = context.getResources().getString(R.string.NUDGE_MOTIVATIONAL_0_WEEKLY_1);
                            sharedPreferences.edit().putInt("ZERO_WEEKLY_CONSUMPTION", 1).commit();
                        } else if (sharedPreferences.getInt("ZERO_WEEKLY_CONSUMPTION", 0) != 2) {
                            messageToNotify = context.getResources().getString(R.string.NUDGE_MOTIVATIONAL_0_WEEKLY_2);
                            sharedPreferences.edit().putInt("ZERO_WEEKLY_CONSUMPTION", 2).commit();
                        } else {
                            messageToNotify = context.getResources().getString(R.string.NUDGE_MOTIVATIONAL_0_WEEKLY_1);
                            sharedPreferences.edit().putInt("ZERO_WEEKLY_CONSUMPTION", 1).commit();
                        }
                        BiUserResponseHistoryModel biUserResponseHistoryModel = new BiUserResponseHistoryModel();
                        biUserResponseHistoryModel.setUserId(MeSession.checkNGetCurrentUserID(context));
                        biUserResponseHistoryModel.setCreatedDate(new Date());
                        biUserResponseHistoryModel.setType(4);
                        biUserResponseHistoryModel.setActualMessagePrompted(messageToNotify);
                        biUserResponseHistoryModel.setUuid(CurrentStatus.generateUuid(context));
                        biUserResponseHistoryModel.setFromPeriod(new DateFunctions().getBeginningOfDate(new DateFunctions().getBeginningOfDate(lastWeekStartDate)));
                        biUserResponseHistoryModel.setToPeriod(new DateFunctions().getEndOfDate(new DateFunctions().getEndOfDate(lastWeekEndDate)));

                        long insertNudgeHistory = new BiUserResponseHistoryBL(context).insertNudgeHistory(biUserResponseHistoryModel);

                        if (insertNudgeHistory > 0) {

                            BiUserResponseHistoryBL biUserResponseHistoryBL = new BiUserResponseHistoryBL(context);
                            return biUserResponseHistoryBL.getRowIDByUuid(biUserResponseHistoryModel.getUuid());
                        }
                    } else if (!MeSession.currentUserModel.getU_logged_src().equalsIgnoreCase("anonymous") &&
                            !goalAchievedMessagePrompted && !positiveMonthlyMessagePrompted && !negativeMonthlyMessagePrompted && !positiveWeeklyMessagePrompted && !negativeWeeklyMessagePrompted && totalAlcoholCountForLastWeek < personalHealthInfoModel.getUhi_weekly_goal()) { //less than goal

                        // Alternate between the two messages
                        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
                        String messageToNotify;
                        // GOALS_MET alternates between its two messages the same way
                        // ZERO_WEEKLY_CONSUMPTION does. The branch is only reached by users who
                        // are not anonymous and whose last week was strictly under the weekly
                        // goal.
                        if (sharedPreferences.getInt("GOALS_MET", 0) == 0) {
                            messageToNotify = context.getResources().getString(R.string.NUDGE_MOTIVATIONAL_GOALS_MET_1);
                            sharedPreferences.edit().putInt("GOALS_MET", 1).commit();
                        } else if (sharedPreferences.getInt("GOALS_MET", 0) != 2) {
                            messageToNotify = context.getResources().getString(R.string.NUDGE_MOTIVATIONAL_GOALS_MET_2);
                            sharedPreferences.edit().putInt("GOALS_MET", 2).commit();
                        } else {
                            messageToNotify = context.getResources().getString(R.string.NUDGE_MOTIVATIONAL_GOALS_MET_1);
                            sharedPreferences.edit().putInt("GOALS_MET", 1).commit();
                        }
                        BiUserResponseHistoryModel biUserResponseHistoryModel = new BiUserResponseHistoryModel();
                        biUserResponseHistoryModel.setUserId(MeSession.checkNGetCurrentUserID(context));
                        biUserResponseHistoryModel.setCreatedDate(new Date());
                        // Type 27 is the goal-met nudge. A type 27 row for eventDate is also one
                        // of the flags that suppress every other rolling motivational nudge that
                        // day.
                        biUserResponseHistoryModel.setType(27);
                        biUserResponseHistoryModel.setActualMessagePrompted(messageToNotify);
                        biUserResponseHistoryModel.setUuid(CurrentStatus.generateUuid(context));
                        biUserResponseHistoryModel.setFromPeriod(new DateFunctions().getBeginningOfDate(new DateFunctions().getBeginningOfDate(lastWeekStartDate)));
                        biUserResponseHistoryModel.setToPeriod(new DateFunctions().getEndOfDate(new DateFunctions().getEndOfDate(lastWeekEndDate)));

                        long insertNudgeHistory = new BiUserResponseHistoryBL(context).insertNudgeHistory(biUserResponseHistoryModel);

                        if (insertNudgeHistory > 0) {

                            BiUserResponseHistoryBL biUserResponseHistoryBL = new BiUserResponseHistoryBL(context);
                            return biUserResponseHistoryBL.getRowIDByUuid(biUserResponseHistoryModel.getUuid());
                        }

                    } else if ((dateFunctions.intervelBetwen2DateInDays(PrileLixProperties.dateFormat.parse(MeSession.currentUserModel.getU_joined_date()), eventDate) > 14) &&
                            !goalAchievedMessagePrompted && !positiveWeeklyMessagePrompted && !negativeWeeklyMessagePrompted && !positiveMonthlyMessagePrompted && !negativeMonthlyMessagePrompted &&
                            totalAlcoholCountForLastWeek < totalAlcoholCountForWeekBeforeLast) { // USER CONSUME LESS THAN LAST WEEK BUT NUDGE HAS NOT BEEN SENT

                        DecimalFormat decimalFormatter = PrileLixProperties.consumedUnitFormat;
                        // Reached only after more than 14 days since joining, so both weekly
                        // windows are full. The text has the same shape as the monthly comparison
                        // message: previous sum, last sum, difference and half the difference.
                        String messageToNotify = context.getResources().getString(R.string.NUDGE_MOTIVATIONAL_LESS_MONTHLY_1)
                                + " " + decimalFormatter.format(totalAlcoholCountForWeekBeforeLast) + " " + context.getResources().getString(R.string.NUDGE_MOTIVATIONAL_LESS_WEEKLY_2) +
                                " " + decimalFormatter.format(totalAlcoholCountForLastWeek) + " " + context.getResources().getString(R.string.NUDGE_MOTIVATIONAL_LESS_WEEKLY_3)
                                + " " + decimalFormatter.format(totalAlcoholCountForWeekBeforeLast - totalAlcoholCountForLastWeek) +
                                " " + context.getResources().getString(R.string.NUDGE_MOTIVATIONAL_LESS_WEEKLY_4) +
                                " " + decimalFormatter.format((totalAlcoholCountForWeekBeforeLast - totalAlcoholCountForLastWeek) * 0.5) + context.getResources().getString(R.string.NUDGE_MOTIVATIONAL_LESS_MONTHLY_5);
                        BiUserResponseHistoryModel biUserResponseHistoryModel = new BiUserResponseHistoryModel();
                        biUserResponseHistoryModel.setUserId(MeSession.checkNGetCurrentUserID(context));
                        biUserResponseHistoryModel.setCreatedDate(new Date());
                        biUserResponseHistoryModel.setType(3);
                        biUserResponseHistoryModel.setActualMessagePrompted(messageToNotify);
                        biUserResponseHistoryModel.setUuid(CurrentStatus.generateUuid(context));
                        biUserResponseHistoryModel.setFromPeriod(new DateFunctions().getBeginningOfDate(new DateFunctions().getBeginningOfDate(lastWeekStartDate)));
                        biUserResponseHistoryModel.setToPeriod(new DateFunctions().getEndOfDate(new DateFunctions().getEndOfDate(lastWeekEndDate)));


                        long insertNudgeHistory = new BiUserResponseHistoryBL(context).insertNudgeHistory(biUserResponseHistoryModel);

                        if (insertNudgeHistory > 0) {

                            BiUserResponseHistoryBL biUserResponseHistoryBL = new BiUserResponseHistoryBL(context);
                            return biUserResponseHistoryBL.getRowIDByUuid(biUserResponseHistoryModel.getUuid());
                        }

                    }
                    // Nothing was recorded in the weekly branch, because it was already prompted,
                    // the insert failed, or no condition held.
                    return 0;
                }

            }
        }
        return 0;

    }

    /**
     * Picks the first preferred hour from 17 on, else the last one
     */
    public int getPreferredTimeInADay(List<Integer> alcoholUnitDates) {
        // A single preferred hour is returned as it is, even if it is before 17. Otherwise the
        // first hour of 17 or later wins, for example [12, 15, 19, 21] gives 19, and a list with
        // no such hour, such as [9, 13], gives its last entry, 13. The list must not be empty,
        // since get is called on it.
        int size = alcoholUnitDates.size();

        if (size == 1) {
            return alcoholUnitDates.get(0);
        } else {
            for (int i = 0; i < alcoholUnitDates.size(); i++) {
                if (alcoholUnitDates.get(i) >= 17) {
                    return alcoholUnitDates.get(i);
                }
            }

            return alcoholUnitDates.get(alcoholUnitDates.size() - 1);
        }
    }


    /**
     * The method cancels the preferred day alarms of all week days
     */
    public void cancelAlarmIntents(Context context) {

        // Request codes 1 to 7 are the week-day values used when the preferred day alarms are
        // scheduled, so every possible preferred-day alarm is covered.
        for (int i = 1; i <= 7; i++) {

            int requestCode = i;

            Intent intent = new Intent(context.getApplicationContext(), PreferredDateTimeReceiver.class);
            intent.putExtra("PREFERRED_DAY", i);
            intent.putExtra("NUDGE TYPE", 7);


            // PendingIntent matching ignores intent extras, so a PendingIntent built with the same
            // receiver class and request code is enough for AlarmManager.cancel to find the
            // scheduled alarm.
            PendingIntent pIntent = PendingIntent.getBroadcast(context.getApplicationContext(), requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            am.cancel(pIntent);
        }

    }


    /**
     * The method sets the weekly alarms for the user preferred days and times
     */
    public void informativeNudgeForPreferredDateTime(Context context) {
        MeSession.checkNGetCurrentUser(context);

        if (MeSession.currentUserModel != null) {
            // The profile flag is refreshed from storage here rather than trusted from an earlier
            // value, because the rest of the method depends on it.
            CurrentStatus.personalProfileFlag = new PersonalHealthInfobl(context).isUserPersonalHealthInfoExist(MeSession.currentUserModel.getU_id());
        }

        if (CurrentStatus.personalProfileFlag) {

            // All seven weekday alarms are cleared first, so days the user no longer prefers stop
            // firing, and only the days in the current list are scheduled again.
            cancelAlarmIntents(context);

            List<PreferredDrinkingDaysModel> dayListModel = null;
            PendingIntent preferredDateTimepIntent = null;

            try {
                // If loading the preferred days throws ParseException, dayListModel stays null and
                // no alarm is set after the cancellation above.
                dayListModel = new PreferredDrinkingDaysBL(context).getPreferredDrinkingDaysModel(MeSession.checkNGetCurrentUserID(context));
            } catch (ParseException e1) {
                GoogleAnalyticsTracking analyticsTracking = new GoogleAnalyticsTracking();
                analyticsTracking.googleAnalyticsExceptionHandling(context, e1);
            }

            if (dayListModel != null) {
                if (dayListModel.size() > 0) {

                    for (int i = 0; i < dayListModel.size(); i++) {
                        PreferredDrinkingDaysModel preferredDrinkingDaysModel = dayListModel.get(i);

                        Date startDateOfCurrentWeek = new DateFunctions().startDateOfWeek(new Date());
                        Date preferredDaystartDate = new DateFunctions().incrementDateByDays(startDateOfCurrentWeek, preferredDrinkingDaysModel.getWeek_day() - 1);// week days start at 1
                        List<Integer> timesSelected = null;
                        try {
                            timesSelected = new PreferredDrinkingDaysBL(context).getPreferredTimesOfDay(preferredDrinkingDaysModel.getWeek_day(), MeSession.checkNGetCurrentUserID(context));
                        } catch (Exception e) {
                            GoogleAnalyticsTracking analyticsTracking = new GoogleAnalyticsTracking();
                            analyticsTracking.googleAnalyticsExceptionHandling(context, e);
                        }

                        // A first time value of -1 or less means no specific hour was chosen for
                        // that day, and the else branch schedules a default of 17:00 instead.
                        if (timesSelected.get(0) > -1) {
                            // Each pass computes the same hour from the whole list and
                            // re-registers the same request code with FLAG_UPDATE_CURRENT, so one
                            // alarm per weekday remains however many times are listed.
                            for (int j = 0; j < timesSelected.size(); j++) {

                                int preferredTime_24Hr_format = getPreferredTimeInADay(timesSelected);
                                Date eventDateAndBestTime = new DateFunctions().incrementHoursInDateFromBegining(preferredDaystartDate, preferredTime_24Hr_format, (15));

                                // Using the week day as the request code gives each weekday its
                                // own alarm slot and matches the codes that cancelAlarmIntents
                                // clears.
                                int requestCode = preferredDrinkingDaysModel.getWeek_day();
                                Intent intent = new Intent(context.getApplicationContext(), PreferredDateTimeReceiver.class);
                                intent.putExtra("PREFERRED_DAY", preferredDrinkingDaysModel.getWeek_day());
                                intent.putExtra("NUDGE TYPE", 7);


                                AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

                                Calendar cal = Calendar.getInstance();
                                cal.setTime(new Date());

                                cal.setFirstDayOfWeek(Calendar.SUNDAY);
                                // Calendar.DAY_OF_WEEK values run from Sunday = 1 to Saturday = 7,
                                // and setFirstDayOfWeek does not change them. For example, on a
                                // Thursday (5) a Tuesday preference (3) is pushed to next week.
                                int weekDayVal = cal.get(Calendar.DAY_OF_WEEK);

                                // Move to next week when the day or time has already passed
                                if (weekDayVal > preferredDrinkingDaysModel.getWeek_day()) {
                                    eventDateAndBestTime = new DateFunctions().incrementDateByDays(eventDateAndBestTime, 7);
                                }

                                // A target time on today's weekday that is already past gives a
                                // negative minute interval, so it is also moved seven days ahead.
                                // Both pushes can apply only when the day comparison and the time
                                // comparison both call for it.
                                if (new DateFunctions().intervelBetwen2DateInMin(new Date(), eventDateAndBestTime) < 0) {
                                    eventDateAndBestTime = new DateFunctions().incrementDateByDays(eventDateAndBestTime, 7);
                                }
                                cal.clear();
                                cal.setTime(eventDateAndBestTime);
                                Long time = cal.getTimeInMillis();


                                preferredDateTimepIntent = PendingIntent.getBroadcast(context.getApplicationContext(), requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                                // The alarm repeats every seven days from the first computed time
                                // and wakes the device, so the preferred-day nudge recurs weekly
                                // until it is cancelled.
                                am.setRepeating(AlarmManager.RTC_WAKEUP, time, AlarmManager.INTERVAL_DAY * 7, preferredDateTimepIntent);

                            }
                        } else {
                            // The default hour matches the threshold used in
                            // getPreferredTimeInADay. The same next-week adjustments are applied
                            // below.
                            int preferredTime_24Hr_format = 17;
                            Date eventDateAndBestTime = new DateFunctions().incrementHoursInDateFromBegining(preferredDaystartDate, preferredTime_24Hr_format, (15));

                            int requestCode = preferredDrinkingDaysModel.getWeek_day();
                            Intent intent = new Intent(context.getApplicationContext(), PreferredDateTimeReceiver.class);
                            intent.putExtra("PREFERRED_DAY", preferredDrinkingDaysModel.getWeek_day());
                            intent.putExtra("NUDGE TYPE", 7);


                            AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

                            Calendar cal = Calendar.getInstance();
                            cal.setTime(new Date());
                            cal.setFirstDayOfWeek(Calendar.SUNDAY);

                            int weekDayVal = cal.get(Calendar.DAY_OF_WEEK);

                            // Move to next week when the day or time has already passed
                            if (weekDayVal > preferredDrinkingDaysModel.getWeek_day()) {
                                eventDateAndBestTime = new DateFunctions().incrementDateByDays(eventDateAndBestTime, 7);
                            }

                            if (new DateFunctions().intervelBetwen2DateInMin(new Date(), eventDateAndBestTime) < 0) {
                                eventDateAndBestTime = new DateFunctions().incrementDateByDays(eventDateAndBestTime, 7);
                            }
                            cal.clear();
                            cal.setTime(eventDateAndBestTime);
                            Long time = cal.getTimeInMillis();


                            preferredDateTimepIntent = PendingIntent.getBroadcast(context.getApplicationContext(), requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                            am.setRepeating(AlarmManager.RTC_WAKEUP, time, AlarmManager.INTERVAL_DAY * 7, preferredDateTimepIntent);

                        }

                    }

                }
            }


        }

    }

    /**
     * Schedules the emotional nudge for 11 am when the event happened today or yesterday after 10 am
     */
    public void EmotionalNudge(Context context, Date eventDateAndDt) {
        MeSession.checkNGetCurrentUser(context);

        DateFunctions functions = new DateFunctions();
        Calendar calendarDate = Calendar.getInstance();
        calendarDate.setTime(eventDateAndDt);

        Calendar nudgeDate = Calendar.getInstance();
        // Only events from today, or from yesterday after the 10 o'clock hour, get an emotional
        // nudge. An event yesterday at 10:30 has hour 10, which is not above 10, so it is ignored.
        if (functions.intervelBetwen2DateInDays(eventDateAndDt, new Date()) == 0 ||
                (functions.intervelBetwen2DateInDays(eventDateAndDt, new Date()) == 1 &&
                        calendarDate.get(Calendar.HOUR_OF_DAY) > 10)) {
            // The inner test picks the day. An event today before 10:00 is nudged today, for
            // example 08:00 leads to 11:00 the same day. An event today from 10:00 on is nudged
            // the next day, for example 14:00 leads to 11:00 tomorrow.
            if ((functions.intervelBetwen2DateInDays(eventDateAndDt, new Date()) == 0 &&
                    calendarDate.get(Calendar.HOUR_OF_DAY) < 10) ||
                    (functions.intervelBetwen2DateInDays(eventDateAndDt, new Date()) == 1 &&
                            calendarDate.get(Calendar.HOUR_OF_DAY) >= 10)) {
                nudgeDate.setTime(eventDateAndDt);
            } else {
                nudgeDate.setTime(new DateFunctions().incrementDateByDays(eventDateAndDt, 1));
            }
            // The chosen day is pinned to exactly 11:00:00.000 so the duplicate lookup and the
            // "created" extra both use the same instant.
            nudgeDate.set(Calendar.HOUR_OF_DAY, 11);//11 am
            nudgeDate.set(Calendar.MINUTE, 0);
            nudgeDate.set(Calendar.SECOND, 0);
            nudgeDate.set(Calendar.MILLISECOND, 0);


            Date dateToShowNudge = nudgeDate.getTime();
            BiUserResponseHistoryBL responseHistoryBL3Units = new BiUserResponseHistoryBL(context);
            // A type 12 history row already stored for that nudge time stops a second alarm from
            // being set for the same moment.
            boolean unit3Prompted = responseHistoryBL3Units.getNudgeHistoryByIdAndDate(12, dateToShowNudge, dateToShowNudge, MeSession.checkNGetCurrentUserID(context));

            if (!unit3Prompted) {
                Intent intent = new Intent(context.getApplicationContext(), EmotionCaptureReceiver.class);
                // Request code 12 with FLAG_UPDATE_CURRENT means a new emotional nudge replaces
                // any pending one and updates its extras. cancelEmotionalNudge uses the same code
                // to clear it.
                int requestCode = 12;
                intent.putExtra("NUDGE TYPE", 12);
                // The receiver gets both the event date and the nudge time, each formatted with
                // PrileLixProperties.dateFormat.
                intent.putExtra("forDate", PrileLixProperties.dateFormat.format(eventDateAndDt));

                AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

                intent.putExtra("created", PrileLixProperties.dateFormat.format(dateToShowNudge));
                PendingIntent pIntent = PendingIntent.getBroadcast(context.getApplicationContext(), requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                Calendar cal = Calendar.getInstance();
                cal.setTime(dateToShowNudge);
                Long time = cal.getTimeInMillis();
                // This is a one-shot alarm, unlike the weekly repeating preferred-day alarms.
                am.set(AlarmManager.RTC_WAKEUP, time, pIntent);
            }
        }
    }

    /**
     * Cancel alarm if any previously active
     */
    public void cancelEmotionalNudge(Context context) {
        // Only the receiver class and request code 12 have to match the alarm set by
        // EmotionalNudge, since extras play no part in PendingIntent matching.
        int requestCode = 12;
        Intent intent = new Intent(context.getApplicationContext(), EmotionCaptureReceiver.class);
        intent.putExtra("NUDGE TYPE", 12);
        PendingIntent appIntent = PendingIntent.getBroadcast(context.getApplicationContext(), requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        am.cancel(appIntent);
    }

    /**
     * Cancel the sobriety alarm if any previously active
     */
    public void cancelSobrietyNudge(Context context) {
        // Request code 34 matches the one-shot alarm scheduled by sobertyNudge.
        int requestCode = 34;
        Intent intent = new Intent(context.getApplicationContext(), EmotionCaptureReceiver.class);
        intent.putExtra("NUDGE TYPE", 34);
        PendingIntent appIntent = PendingIntent.getBroadcast(context.getApplicationContext(), requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        am.cancel(appIntent);
    }

    /**
     * Queues the predictive nudge trigger for the platform when the goal check passes
     *
     * @return always 0
     */
    public int doPredictiveNudge(Context context) throws ParseException {
        boolean messagePrompted;

        // PrileLixProperties.ROLLING_CALENDAR selects the rolling two-previous-days check or the
        // calendar-week check. Either one can throw ParseException to the caller.
        if (PrileLixProperties.ROLLING_CALENDAR) {
            messagePrompted = checkPredictiveNudgeForGoalRollingDate(context);
        } else {
            messagePrompted = checkPredictiveNudgeForGoal(context);
        }

        if (messagePrompted) {
            // Both flags are process-wide fields on PrileLixProperties. A weekly informative
            // nudge already raised, or a predictive nudge already queued, suppresses this one for
            // as long as the flag stays set.
            if (!PrileLixProperties.informativeWeeklyNudgePrompted && !PrileLixProperties.predictiveGoalNudgePrompted) {

                // The flag is set before the profile check, so once a check passes, later calls
                // skip the predictive trigger even if no sync entry was inserted because no
                // profile exists.
                PrileLixProperties.predictiveGoalNudgePrompted = true;

                CurrentStatus.personalProfileFlag = new PersonalHealthInfobl(context).isUserPersonalHealthInfoExist(MeSession.checkNGetCurrentUserID(context));
                if (CurrentStatus.personalProfileFlag) {
                    MeSession.checkNGetCurrentUser(context);

                    // Sync type 29 with the "trigger" marker queues the predictive nudge for the
                    // platform side instead of recording a history row here.
                    PlatformSyncModel syncModel = new PlatformSyncModel("trigger", 1L, 1, new Date(), 29, "trigger");
                    PlatformSyncBL platformSyncBL = new PlatformSyncBL(context);
                    platformSyncBL.insertPlatformSync(syncModel);
                }

            }
        }
        // The result is 0 in every path, so callers cannot tell from it whether a trigger was
        // queued.
        return 0;
    }

    /**
     * Records a predictive goal nudge in the nudge history
     *
     * @return the row id of the stored nudge history, or 0
     */
    public int doPredictiveNudgeOld(Context context) throws ParseException {

        // Same gating as doPredictiveNudge, but this version writes a type 9 history row with the
        // message text and returns its row id.
        MeSession.checkNGetCurrentUser(context);
        if (PrileLixProperties.ROLLING_CALENDAR) {
            if (checkPredictiveNudgeForGoalRollingDate(context)) {
                if ((!PrileLixProperties.informativeWeeklyNudgePrompted) && !PrileLixProperties.predictiveGoalNudgePrompted) {
                    // Marked as prompted before the profile lookup. A missing profile still blocks
                    // later predictive nudges while the flag stays set.
                    PrileLixProperties.predictiveGoalNudgePrompted = true;
                    CurrentStatus.personalProfileFlag = new PersonalHealthInfobl(context).isUserPersonalHealthInfoExist(MeSession.checkNGetCurrentUserID(context));
                    if (CurrentStatus.personalProfileFlag) {
                        PersonalHealthInfoModel personalHealthInfoModel = new PersonalHealthInfobl(context).getPersonalHealthInfoByUser(MeSession.checkNGetCurrentUserID(context));
                        String messageToNotify = "";
                        // Named users get a greeting and their first name before the weekly goal
                        // figure. Anonymous users get the LIMIT_4 opening, and both versions end
                        // with the LIMIT_2 text.
                        if (!MeSession.currentUserModel.getU_logged_src().equalsIgnoreCase("anonymous")) {
                            messageToNotify = context.getResources().getString(R.string.AUDIT_MESSAGE_1) + " " +
                                    MeSession.currentUserModel.getU_fname() +
                                    context.getResources().getString(R.string.NUDGE_PREDICTIVE_GOAT_LIMIT_1) + " " +
                                    personalHealthInfoModel.getUhi_weekly_goal() + " " + context.getResources().getString(R.string.NUDGE_PREDICTIVE_GOAT_LIMIT_2);
                        } else {
                            messageToNotify =
                                    context.getResources().getString(R.string.NUDGE_PREDICTIVE_GOAT_LIMIT_4) + " " +
                                            personalHealthInfoModel.getUhi_weekly_goal() + " " + context.getResources().getString(R.string.NUDGE_PREDICTIVE_GOAT_LIMIT_2);
                        }

                        BiUserResponseHistoryModel biUserResponseHistoryModel = new BiUserResponseHistoryModel();
                        biUserResponseHistoryModel.setUserId(MeSession.checkNGetCurrentUserID(context));
                        biUserResponseHistoryModel.setCreatedDate(new Date());
                        // Type 9 identifies the predictive goal nudge. Its from and to periods are
                        // both the recording time.
                        biUserResponseHistoryModel.setType(9);
                        biUserResponseHistoryModel.setActualMessagePrompted(messageToNotify);
                        biUserResponseHistoryModel.setUuid(CurrentStatus.generateUuid(context));
                        biUserResponseHistoryModel.setFromPeriod(new Date());
                        biUserResponseHistoryModel.setToPeriod(new Date());

                        long insertNudgeHistory = new BiUserResponseHistoryBL(context).insertNudgeHistory(biUserResponseHistoryModel);

                        if (insertNudgeHistory > 0) {

                            BiUserResponseHistoryBL biUserResponseHistoryBL = new BiUserResponseHistoryBL(context);
                            return biUserResponseHistoryBL.getRowIDByUuid(biUserResponseHistoryModel.getUuid());
                        }


                    }
                }
            }
        } else {
            // The calendar-week branch builds and records exactly the same type 9 message. Only
            // the check that decides whether it is due differs.
            if (checkPredictiveNudgeForGoal(context)) {
                if ((!PrileLixProperties.informativeWeeklyNudgePrompted) && !PrileLixProperties.predictiveGoalNudgePrompted) {
                    PrileLixProperties.predictiveGoalNudgePrompted = true;
                    CurrentStatus.personalProfileFlag = new PersonalHealthInfobl(context).isUserPersonalHealthInfoExist(MeSession.checkNGetCurrentUserID(context));
                    if (CurrentStatus.personalProfileFlag) {
                        PersonalHealthInfoModel personalHealthInfoModel = new PersonalHealthInfobl(context).getPersonalHealthInfoByUser(MeSession.checkNGetCurrentUserID(context));
                        String messageToNotify = "";
                        if (!MeSession.currentUserModel.getU_logged_src().equalsIgnoreCase("anonymous")) {
                            messageToNotify = context.getResources().getString(R.string.AUDIT_MESSAGE_1) + " " +
                                    MeSession.currentUserModel.getU_fname() +
                                    context.getResources().getString(R.string.NUDGE_PREDICTIVE_GOAT_LIMIT_1) + " " +
                                    personalHealthInfoModel.getUhi_weekly_goal() + " " + context.getResources().getString(R.string.NUDGE_PREDICTIVE_GOAT_LIMIT_2);
                        } else {
                            messageToNotify =
                                    context.getResources().getString(R.string.NUDGE_PREDICTIVE_GOAT_LIMIT_4) + " " +
                                            personalHealthInfoModel.getUhi_weekly_goal() + " " + context.getResources().getString(R.string.NUDGE_PREDICTIVE_GOAT_LIMIT_2);
                        }

                        BiUserResponseHistoryModel biUserResponseHistoryModel = new BiUserResponseHistoryModel();
                        biUserResponseHistoryModel.setUserId(MeSession.checkNGetCurrentUserID(context));
                        biUserResponseHistoryModel.setCreatedDate(new Date());
                        biUserResponseHistoryModel.setType(9);
                        biUserResponseHistoryModel.setActualMessagePrompted(messageToNotify);
                        biUserResponseHistoryModel.setUuid(CurrentStatus.generateUuid(context));
                        biUserResponseHistoryModel.setFromPeriod(new Date());
                        biUserResponseHistoryModel.setToPeriod(new Date());

                        long insertNudgeHistory = new BiUserResponseHistoryBL(context).insertNudgeHistory(biUserResponseHistoryModel);

                        if (insertNudgeHistory > 0) {

                            BiUserResponseHistoryBL biUserResponseHistoryBL = new BiUserResponseHistoryBL(context);
                            return biUserResponseHistoryBL.getRowIDByUuid(biUserResponseHistoryModel.getUuid());
                        }


                    }
                }
            }
        }
        return 0;
    }

    /**
     * Shows the notification telling the user that they should be sober now
     */
    public void nudgeForTimeTosober(Context context, Date notificationDate) {
        // No sobriety notification is posted for the Dry January or clinical solution types.
        if (SolutionType.isDryJanuary(context) || SolutionType.isClinical(context)) {
            return;
        } else {
            String contentText;
            PendingIntent contentIntent;
            Intent notificationIntent = new Intent(context, DrunkOMeter.class);


            MeSession.checkNGetCurrentUser(context);
            // Tapping the notification opens DrunkOMeter through an activity PendingIntent with
            // request code 34.
            contentIntent = PendingIntent.getActivity(context, 34
                    , notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);


            // The notification's displayed time is the given notificationDate, not the moment it
            // is posted.
            long SystemTime = notificationDate.getTime();

            MeSession.checkNGetCurrentUser(context);
            contentText = context.getResources().getString(R.string.YOU_SHOULD_BE_SOBER_NOW);

            NotificationManager localNotificationManager = (NotificationManager) context.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context)
                    .setWhen(SystemTime)
                    .setContentText(contentText)
                    .setContentTitle("PrileLix")
                    .setTicker(contentText)
                    .setSmallIcon(R.drawable.icon_launcher_qs_ori).setStyle(new NotificationCompat.BigTextStyle().bigText(contentText))
                    .setDefaults(NotificationCompat.DEFAULT_SOUND | NotificationCompat.DEFAULT_LIGHTS)
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(contentText))
                    .setAutoCancel(true).setContentIntent(contentIntent);

            // Id 34 means each sobriety notification replaces the previous one.
            localNotificationManager.notify(34, mBuilder.build());
        }
    }

    /**
     * Checks whether the user has not taken the audit test within the last 180 days
     */
    public boolean auditNudgeImplementation(Context context) {
        ToolsHistoryModel toolsHistoryModel = null;
        try {
            // The last audit record for the persona decides the result. With none stored, the
            // audit is treated as due.
            toolsHistoryModel = new ToolsHistorybl(context).getLastNudgeAuditScoreForPersona();
            if (toolsHistoryModel != null) {
                if (toolsHistoryModel != null) {
                    // Both dates are moved to midnight and the gap must be more than 180 days. An
                    // audit 181 days ago gives true, while one exactly 180 days ago gives false.
                    if (new DateFunctions().intervelBetwen2DateInDays(new DateFunctions().getBeginningOfDate(toolsHistoryModel.getH_date_time()), new DateFunctions().getBeginningOfDate(new Date())) > 180) {
                        return true;
                    }
                }
            } else {
                return true;
            }
        } catch (ParseException e) {
            // A parse failure is reported to analytics and the method falls through to false, so
            // no audit nudge is shown in that case.
            GoogleAnalyticsTracking analyticsTracking = new GoogleAnalyticsTracking();
            analyticsTracking.googleAnalyticsExceptionHandling(context, e);
        }

        return false;
    }

    /**
     * Records the audit nudge and shows its dialog
     *
     * @return the stored nudge history model
     */
    public BiUserResponseHistoryModel auditNudgeDialog(final Context context) {
        String message = "";

        ToolsHistoryModel toolsHistoryModel = null;
        try {
            // A failed lookup leaves toolsHistoryModel null, which selects the "no audit taken
            // yet" wording below.
            toolsHistoryModel = new ToolsHistorybl(context).getLastNudgeAuditScoreForPersona();
        } catch (ParseException e) {
            GoogleAnalyticsTracking analyticsTracking = new GoogleAnalyticsTracking();
            analyticsTracking.googleAnalyticsExceptionHandling(context, e);
        }

        // Four wordings are possible: named or anonymous, with or without the date of the last
        // audit, which is formatted by simpleDateDisplayFormat. The check dereferences
        // MeSession.currentUserModel, so a session user must already be loaded.
        if (!MeSession.currentUserModel.getU_logged_src().equalsIgnoreCase("anonymous")) {
            if (toolsHistoryModel == null) {
                message = context.getResources().getString(R.string.AUDIT_MESSAGE_1) + " " +
                        MeSession.currentUserModel.getU_fname() + "," + " " + context.getResources().getString(R.string.AUDIT_MESSAGE_4);
            } else {
                message = context.getResources().getString(R.string.AUDIT_MESSAGE_1) + " " +
                        MeSession.currentUserModel.getU_fname() + "," + " " + context.getResources().getString(R.string.AUDIT_MESSAGE_2)
                        + " " + PrileLixProperties.simpleDateDisplayFormat.format(toolsHistoryModel.getH_date_time())
                        + context.getResources().getString(R.string.AUDIT_MESSAGE_3);
            }

        } else {
            if (toolsHistoryModel == null) {
                message = context.getResources().getString(R.string.AUDIT_MESSAGE_4);
            } else {
                message = context.getResources().getString(R.string.AUDIT_MESSAGE_2)
                        + " " + PrileLixProperties.simpleDateDisplayFormat.format(toolsHistoryModel.getH_date_time())
                        + context.getResources().getString(R.string.AUDIT_MESSAGE_3);
            }
        }


        BiUserResponseHistoryModel biUserResponseHistoryModel = new BiUserResponseHistoryModel();
        biUserResponseHistoryModel.setUserId(MeSession.checkNGetCurrentUserID(context));
        biUserResponseHistoryModel.setCreatedDate(new Date());
        // Type 11 records the audit nudge. The user's answer is written into this same row later
        // through updateNudgeHistoryByUserRes.
        biUserResponseHistoryModel.setType(11);
        biUserResponseHistoryModel.setActualMessagePrompted(message);
        biUserResponseHistoryModel.setUuid(CurrentStatus.generateUuid(context));
        biUserResponseHistoryModel.setFromPeriod(new Date());
        biUserResponseHistoryModel.setToPeriod(new Date());

        long insertNudgeHistory = new BiUserResponseHistoryBL(context).insertNudgeHistory(biUserResponseHistoryModel);

        if (insertNudgeHistory > 0) {

            BiUserResponseHistoryBL biUserResponseHistoryBL = new BiUserResponseHistoryBL(context);
            // The row id goes into the instance field because the button listeners below read it
            // after this method has returned. If the insert fails, the field keeps its previous
            // value.
            lastNudgeHistoryRowId = biUserResponseHistoryBL.getRowIDByUuid(biUserResponseHistoryModel.getUuid());
        }

        // The context builds and shows an AlertDialog, so it has to be one a dialog can be shown
        // from.
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);

        // Setting Dialog Message
        alertDialogBuilder.setMessage(message);
        // The dialog cannot be dismissed with back or an outside tap, so the user has to choose
        // one of the two buttons and a response is recorded.
        alertDialogBuilder.setCancelable(false);

        // On pressing cancel button
        alertDialogBuilder.setNegativeButton(context.getResources().getString(R.string.CANCEL), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                // Cancel stores response 0 on the recorded row. A field value of 0 or less means
                // no row is known and nothing is updated.
                if (lastNudgeHistoryRowId > 0) {
                    BiUserResponseHistoryBL responseHistoryBL = new BiUserResponseHistoryBL(context);
                    responseHistoryBL.updateNudgeHistoryByUserRes(lastNudgeHistoryRowId, 0);
                }
                dialog.cancel();
            }
        });

        // On pressing OK button open the assessments
        alertDialogBuilder.setPositiveButton(context.getResources().getString(R.string.OK), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                // OK opens AssessmentsActivity and then stores response 1 on the same row.
                Intent intent = new Intent(context, AssessmentsActivity.class);
                context.startActivity(intent);
                if (lastNudgeHistoryRowId > 0) {
                    BiUserResponseHistoryBL responseHistoryBL = new BiUserResponseHistoryBL(context);
                    responseHistoryBL.updateNudgeHistoryByUserRes(lastNudgeHistoryRowId, 1);
                }
                dialog.cancel();
            }
        });

        alertDialogBuilder.create().show();

        // The model is returned even if the insert failed. The dialog is shown before the user has
        // answered, so the returned model does not carry a response.
        return biUserResponseHistoryModel;
    }


    /**
     * Schedules the sobriety nudge at the given date
     */
    public void sobertyNudge(Context context, Date notificationDate) {
        MeSession.checkNGetCurrentUser(context);

        if (MeSession.currentUserModel != null) {
            // The profile flag is refreshed before use. Without a session user it keeps whatever
            // value it already had.
            CurrentStatus.personalProfileFlag = new PersonalHealthInfobl(context).isUserPersonalHealthInfoExist(MeSession.currentUserModel.getU_id());
        }

        if (CurrentStatus.personalProfileFlag) {

            // Scheduling the sobriety alarm first cancels every preferred-day alarm, request codes
            // 1 to 7. They come back only when informativeNudgeForPreferredDateTime runs again.
            cancelAlarmIntents(context);


            // Request code 34 gives one slot for the sobriety alarm, so a new call replaces a
            // pending one, and cancelSobrietyNudge clears it with the same code.
            int requestCode = 34;
            Intent intent = new Intent(context.getApplicationContext(), EmotionCaptureReceiver.class);
            intent.putExtra("NUDGE TYPE", 34);


            AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            PendingIntent pIntent = null;
            pIntent = PendingIntent.getBroadcast(context.getApplicationContext(), requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            Calendar cal = Calendar.getInstance();
            cal.setTime(notificationDate);

            Long time = cal.getTimeInMillis();
            // A one-shot wake-up alarm fires at notificationDate and is delivered to
            // EmotionCaptureReceiver with NUDGE TYPE 34.
            am.set(AlarmManager.RTC_WAKEUP, time, pIntent);
        }

    }

    /**
     * Stores the preferred day and time nudge in the nudge history
     *
     * @return the result of the insert
     */
    public long preferredDayTimeNudgeHistory(Date date, Context context) {
        BiUserResponseHistoryModel nudgeHistoryModel = new BiUserResponseHistoryModel();
        nudgeHistoryModel.setUserId(MeSession.checkNGetCurrentUserID(context));
        nudgeHistoryModel.setType(7);
        nudgeHistoryModel.setActualMessagePrompted(context.getResources().getString(R.string.NUDGE_INFORMATIVE_PREFERRED_DAY_TEXT_0));
        nudgeHistoryModel.setFromPeriod(date);
        nudgeHistoryModel.setToPeriod(date);
        nudgeHistoryModel.setCreatedDate(new Date());
        // The uuid is built from the user's uuid, the nudge type 7 and the date in
        // CombinedDateFormat, so repeated calls for the same user and date produce the same uuid.
        // This method dereferences MeSession.currentUserModel.
        nudgeHistoryModel.setUuid(MeSession.currentUserModel.getU_uuid() + "7"
                + PrileLixProperties.CombinedDateFormat.format(date));
        // The raw insert result is returned. Callers can treat a positive value as success, in
        // line with the other inserts in this class.
        return new BiUserResponseHistoryBL(context).insertNudgeHistory(nudgeHistoryModel);
    }

    /**
     * Reports the device's UTC offset to the platform, but only when it differs from the offset
     * stored last time or none has been stored yet.
     */
    public void timeZomeSync(Context context) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);

        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT"), Locale.getDefault());
        SimpleDateFormat inFormat = new SimpleDateFormat("Z");
        // The "Z" pattern formats the instant in the formatter's default time zone, not in the
        // calendar's GMT zone, giving a five-character string such as "+0530". That string is
        // reshaped to "GMT+05:30", and "-0800" becomes "GMT-08:00".
        String offset = inFormat.format(cal.getTime());
        String timeZone = "GMT" + offset.substring(0, 3) + ":" + offset.substring(3, 5);

        String currentSelectedTimeZone = sharedPref.getString("timeZone", null);

        // The method returns early only when a stored value exists and equals the new one. A first
        // run or a changed offset continues to the write and the sync.
        if (!(currentSelectedTimeZone == null || !currentSelectedTimeZone.equals(timeZone))) {
            return;
        }

        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString("timeZone", timeZone);
        editor.commit();
        // The new value is committed before the type 28 sync entry is queued, so the next call
        // sees it and does not queue the same offset twice.
        PlatformSyncModel syncModel = new PlatformSyncModel("time_zone", 1L, 1, new Date(), 28, "timeZone");
        PlatformSyncBL platformSyncBL = new PlatformSyncBL(context);
        platformSyncBL.insertPlatformSync(syncModel);
    }

    /**
     * Removes every notification this app has posted, including the fixed-id and row-id nudges
     * created above.
     */
    public static void CancelNotification(Context context) {
        NotificationManager notifManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notifManager.cancelAll();
    }

    public static void doWeightInitialNudge(Context context) {
        DateFunctions dateFunctions = new DateFunctions();
        // The first weight nudge is set 45 days from now, at the time of day that get10HoursOfDate
        // gives.
        Date eventDateAndDt = dateFunctions.get10HoursOfDate(dateFunctions.incrementDateByDays(new Date(), 45));

        Intent intent = new Intent(context.getApplicationContext(), EmotionCaptureReceiver.class);
        // Request code 17 is the single alarm slot shared by both weight nudges. NUDGE TYPE 17
        // tells the receiver that this is the initial one.
        int requestCode = 17;
        intent.putExtra("NUDGE TYPE", 17);

        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        intent.putExtra("created", PrileLixProperties.dateFormat.format(eventDateAndDt));
        PendingIntent pIntent = PendingIntent.getBroadcast(context.getApplicationContext(), requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        Calendar cal = Calendar.getInstance();
        cal.setTime(eventDateAndDt);
        Long time = cal.getTimeInMillis();
        am.set(AlarmManager.RTC_WAKEUP, time, pIntent);

    }

    public static void doWeightReminderNudge(Context context) {
        DateFunctions dateFunctions = new DateFunctions();
        // The reminder is set 30 days from now, at the same time of day as the initial weight
        // nudge.
        Date eventDateAndDt = dateFunctions.get10HoursOfDate(dateFunctions.incrementDateByDays(new Date(), 30));

        Intent intent = new Intent(context.getApplicationContext(), EmotionCaptureReceiver.class);
        // Because the reminder reuses request code 17 with FLAG_UPDATE_CURRENT, scheduling it
        // replaces a pending initial nudge and changes the extra to type 18, and the reverse is
        // also true.
        int requestCode = 17;
        intent.putExtra("NUDGE TYPE", 18);

        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);


        intent.putExtra("created", PrileLixProperties.dateFormat.format(eventDateAndDt));
        PendingIntent pIntent = PendingIntent.getBroadcast(context.getApplicationContext(), requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        Calendar cal = Calendar.getInstance();
        cal.setTime(eventDateAndDt);
        Long time = cal.getTimeInMillis();
        am.set(AlarmManager.RTC_WAKEUP, time, pIntent);

    }
}
