/*
 * Turns an incoming push message into a system notification. onHandleIntent parses the
 * "message_info" extra as JSON and reads its category. For each category it builds an Intent for
 * the screen to open, and some categories first fetch nudge data from a server and record a
 * response-history row and preference entries. It wraps that Intent in a PendingIntent, and
 * createNotification posts it under an id taken from the category. The static NOTIFICATION_TYPE
 * carries a type from the category 42 branch into createNotification, and IntentService runs
 * onHandleIntent calls one at a time on a single worker thread. Nothing is posted unless a
 * PendingIntent was built and a current user is loaded.
 */
package com.milario.prilelix;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.preference.PreferenceManager;

import androidx.core.app.NotificationCompat;

import com.milario.prilelix.common.PrileLixProperties;
import com.milario.prilelix.message.bl.ServerNudgeBL;
import com.milario.prilelix.models.NotificationMessage;
import com.milario.prilelix.nudge.bl.BiUserResponseHistoryBL;
import com.milario.prilelix.nudge.model.BiUserResponseHistoryModel;
import com.milario.prilelix.social.SocialMainActivity;
import com.milario.prilelix.social.feeds.SocialFeedDetailMainActivity;
import com.milario.prilelix.utilities.DateFunctions;
import com.milario.prilelix.utilities.GoogleAnalyticsTracking;
import com.milario.prilelix.utilities.HttpRequester;
import com.milario.prilelix.utilities.JSONHandler;
import com.milario.prilelix.utilities.SolutionType;
import com.milario.prilelix.utilities.functions.CurrentStatus;
import com.milario.prilelix.utilities.functions.MeSession;
import com.milario.dryjanuary.R;

import java.util.Date;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This {@code IntentService} does the actual handling of the GCM message.
 */
public class GcmIntentService extends IntentService {

    public static final int NOTIFICATION_ID = 1;
    /**
     * Static state shared across calls. Only the category 42 branch sets it, and
     * createNotification reads it for the large icon. The isDryJanuary branch of
     * createNotification resets it to -1 after reading, so in that mode a later notification does
     * not reuse the type. In the other branch it keeps its last value. -1 means no type has been
     * set.
     */
    private static int NOTIFICATION_TYPE = -1;

    /**
     * IntentService uses this name for its worker thread. Each onHandleIntent call runs on that
     * thread, off the main thread, so the blocking server calls below are allowed there.
     */
    public GcmIntentService() {
        super("GcmIntentService");
    }

    /**
     * Builds and posts the notification, using the category as its id. Sound and lights are the
     * defaults and it cancels on tap. The title and icon depend on whether the build is Dry Days.
     * Only category 14 in Dry Days mode gets the type-based large icon.
     */
    private void createNotification(int category_id, String message,
                                    long notifivactionTimeStamp, PendingIntent pendingIntent) {
        // The notification time is taken here, at build time. The timestamp argument is not read.
        long when = System.currentTimeMillis();
        String title = "";
        NotificationManager mNotificationManager = (NotificationManager) getApplicationContext()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // DEFAULT_SOUND (1) plus DEFAULT_LIGHTS (4) gives 5. Adding works like a bitwise OR here
        // only because the two flags are distinct bits. Adding DEFAULT_VIBRATE (2) the same way
        // would also work, but adding a flag twice would not. BigTextStyle lets a long subject
        // expand past one line. The ticker repeats the message.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(
                getApplicationContext()).setWhen(when).setContentText(message)
                .setTicker(message)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                .setDefaults(Notification.DEFAULT_SOUND + Notification.DEFAULT_LIGHTS)
                .setAutoCancel(true).setContentIntent(pendingIntent);
        // In Dry Days mode categories other than 14 get no large icon here.
        if (SolutionType.isDryJanuary(getApplicationContext())) {
            title = "Dry Days";
            builder.setSmallIcon(R.drawable.dryjanuary_notification_icon);
            // Category 14 is reached both by real category 14 messages and by category 42, which
            // rewrites its id to 14 before calling here. For category 42 NOTIFICATION_TYPE holds
            // the type read from the payload. For a plain category 14 message it is normally -1,
            // since the value is cleared below after each use in this mode.
            if (category_id == 14) {
                builder.setLargeIcon(BitmapFactory.decodeResource(getResources(),
                        NotificationMessage.getNotificationIconResource(NOTIFICATION_TYPE)));
            }
            // Clearing here stops a later category 14 message from picking up the icon type left
            // by an earlier category 42 message.
            NOTIFICATION_TYPE = -1;
        } else {
            title = "PrileLix";
            builder.setSmallIcon(R.drawable.icon_launcher_qs_ori);
        }
        builder.setContentTitle(title);
        Notification notification = builder.build();
        // The category is the notification id, so a new message of a category replaces the
        // notification already shown for it. Categories 16 and 20 share id 16, and categories 14
        // and 42 share id 14.
        mNotificationManager.notify(category_id, notification);
    }

    @Override
    public void onHandleIntent(Intent intent) {
        // These stay at their defaults when no branch below succeeds. A null pendingIntent at the
        // end means nothing is posted. category_id 0 means no category was read.
        String subject = null;
        PendingIntent pendingIntent = null;
        int category_id = 0;
        JSONObject jNotification = null;
        // Without a "message_info" extra no branch runs and pendingIntent stays null, so no
        // notification is shown.
        if (intent.getStringExtra("message_info") != null) {
            // Loads the session user before any branch reads MeSession.currentUserModel.
            MeSession.checkNGetCurrentUser(getApplicationContext());
            // Malformed JSON is reported through googleAnalyticsExceptionHandling. jNotification
            // then stays null and the rest is skipped.
            try {
                jNotification = new JSONObject(
                        intent.getStringExtra("message_info"));
            } catch (JSONException e) {
                GoogleAnalyticsTracking googleAnalyticsTracking = new GoogleAnalyticsTracking();
                googleAnalyticsTracking.googleAnalyticsExceptionHandling(
                        getApplicationContext(), e);
            }
            if (jNotification != null) {
                try {
                    // If "message_category_id" is missing or not an int, category_id stays 0. The
                    // guard below then skips every branch.
                    category_id = jNotification.getInt("message_category_id");
                } catch (JSONException e1) {
                    GoogleAnalyticsTracking googleAnalyticsTracking = new GoogleAnalyticsTracking();
                    googleAnalyticsTracking.googleAnalyticsExceptionHandling(
                            getApplicationContext(), e1);
                }
                // Categories not listed in the switch fall through with no PendingIntent, so they
                // produce no notification.
                if (category_id > 0) {
                    Intent contentIntent = null;
                    switch (category_id) {
                        case 14:
                            try {
                                // Server-driven nudge. A positive "message_history_id" is sent to
                                // getFeedNudgeFromServer, and a non-null reply is parsed for its
                                // "birule" object. A history row is stored once per "biRespUUID",
                                // and the tap Intent carries that row id. If responseId is zero or
                                // less, or the server returns null, no PendingIntent is made.
                                subject = jNotification.getString("subject");
                                long responseId = Long.valueOf(jNotification.getString("message_history_id"));
                                String response = null;
                                if (responseId > 0) {
                                    ServerNudgeBL serverNudgeBL = new ServerNudgeBL(this);
                                    response = serverNudgeBL.getFeedNudgeFromServer((int) responseId);
                                }
                                if (response != null) {
                                    // The "birule" object must hold "root" and "biRespUUID". If
                                    // either is missing, getString throws JSONException, the catch
                                    // reports it, and no PendingIntent is made.
                                    JSONObject biRuleJson = new JSONObject(response.toString()).getJSONObject("birule");
                                    // A user with a non-empty country code, or one whose login
                                    // source is "anonymous" in any letter case, goes to
                                    // ACHomeActivity. Any other user is sent to
                                    // UserCountryActivity with the LOC_INFO extra. The same test
                                    // is repeated in categories 15, 16, 20 and 2.
                                    if ((MeSession.currentUserModel.getCountry_code() != null
                                            && MeSession.currentUserModel.getCountry_code().length() > 0)
                                            || (MeSession.currentUserModel.getU_logged_src().equalsIgnoreCase("anonymous"))) {
                                        contentIntent = new Intent(this, ACHomeActivity.class);
                                        // The action is set to the current millisecond time so the
                                        // Intent differs from earlier ones under
                                        // Intent.filterEquals. With request code 0 and
                                        // FLAG_UPDATE_CURRENT, an equal Intent would reuse an
                                        // existing PendingIntent and overwrite its extras. A
                                        // distinct action gives this notification its own
                                        // PendingIntent.
                                        contentIntent.setAction(Long.toString(System
                                                .currentTimeMillis()));
                                        contentIntent
                                                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                                        | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                        contentIntent.putExtra("serverNudge",
                                                "serverNudge");
                                    } else {
                                        contentIntent = new Intent(this,
                                                UserCountryActivity.class);
                                        contentIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                        contentIntent.putExtra("LOC_INFO",
                                                "LOC_INFO");
                                    }
                                    BiUserResponseHistoryModel biUserResponseHistoryModel = new BiUserResponseHistoryModel();
                                    biUserResponseHistoryModel.setUserId(MeSession.checkNGetCurrentUserID(getApplicationContext()));
                                    biUserResponseHistoryModel.setCreatedDate(new Date());
                                    // The history row is saved with type 14, while category 2
                                    // below saves type 13.
                                    biUserResponseHistoryModel.setType(14);//To identify it is 14th type push notification
                                    biUserResponseHistoryModel.setNudgeSentID((int) responseId);
                                    biUserResponseHistoryModel.setActualMessagePrompted(biRuleJson.getString("root"));
                                    biUserResponseHistoryModel.setUuid(biRuleJson.getString("biRespUUID"));
                                    // The row covers the whole current day, from its beginning to
                                    // its end as given by DateFunctions.
                                    biUserResponseHistoryModel.setFromPeriod(new DateFunctions().getBeginningOfDate(new Date()));
                                    biUserResponseHistoryModel.setToPeriod(new DateFunctions().getEndOfDate(new Date()));
                                    // Deduplicates by uuid, and any value above zero is taken as
                                    // an existing row. For example, if the uuid already maps to
                                    // row 7, result becomes 0: nothing is inserted and no extras
                                    // or preferences are written, though the notification still
                                    // opens the screen. If no row exists, insertNudgeHistory's
                                    // return value decides whether the block below runs.
                                    long result = new BiUserResponseHistoryBL(getApplicationContext()).getRowIDByUuid(biRuleJson.getString("biRespUUID"));
                                    result = result > 0 ? 0 : new BiUserResponseHistoryBL(getApplicationContext()).insertNudgeHistory(biUserResponseHistoryModel);
                                    if (result > 0) {
                                        // The row id is read back by uuid as an int and not taken
                                        // from result. The extra therefore has type int here,
                                        // while categories 15, 16 and 20 put a long under the same
                                        // key.
                                        int rowid = new BiUserResponseHistoryBL(this).getRowIDByUuid(biUserResponseHistoryModel.getUuid());
                                        contentIntent.putExtra("user_bi_response_id", rowid);

                                        SharedPreferences mSharedPreferences = PreferenceManager
                                                .getDefaultSharedPreferences(this);
                                        SharedPreferences.Editor editor = mSharedPreferences.edit();
                                        // Two preference entries are keyed by the row id, for
                                        // example "user_bi_response_id_7" and "richTextContent7".
                                        // The first is stored as an empty string, and the second
                                        // only when the rule has rich text. commit() writes them
                                        // synchronously before the notification is posted.
                                        editor.putString("user_bi_response_id_" + rowid, "");
                                        if (biRuleJson.has("richTextContent"))
                                            editor.putString("richTextContent" + rowid, biRuleJson.getString("richTextContent"));
                                        editor.commit();
                                    }
                                    // Request code 0 is shared with categories 15, 16, 20, 2, 30,
                                    // 31, 33 and 42. Only the timestamp action on ACHomeActivity
                                    // Intents keeps those from replacing each other's extras.
                                    pendingIntent = PendingIntent.getActivity(this, 0,
                                            contentIntent,
                                            PendingIntent.FLAG_UPDATE_CURRENT);
                                    category_id = 14;
                                }
                            } catch (JSONException e) {
                                GoogleAnalyticsTracking googleAnalyticsTracking = new GoogleAnalyticsTracking();
                                googleAnalyticsTracking.googleAnalyticsExceptionHandling(getApplicationContext(), e);
                            }
                            break;

                        case 15:
                            try {
                                subject = jNotification.getString("subject");
                                // Same flow for categories 15, 16 and 20. getNudgeFromServer must
                                // return a value above zero, and that value is passed to the home
                                // screen as a long "user_bi_response_id". No local history row or
                                // preference is written in these branches.
                                long responseId = Long.valueOf(jNotification.getString("message_history_id"));
                                // Reading the category again gives the value the switch already
                                // matched. The assignment after a successful fetch fixes the
                                // notification id.
                                category_id = jNotification.getInt("message_category_id");
                                ServerNudgeBL serverNudgeBL = new ServerNudgeBL(this);
                                long response = serverNudgeBL.getNudgeFromServer((int) responseId);
                                // A result of zero or less leaves pendingIntent null, so no
                                // notification is posted for this message.
                                if (response > 0) {
                                    if ((MeSession.currentUserModel.getCountry_code() != null
                                            && MeSession.currentUserModel.getCountry_code().length() > 0)
                                            || (MeSession.currentUserModel.getU_logged_src().equalsIgnoreCase("anonymous"))) {
                                        contentIntent = new Intent(this, ACHomeActivity.class);
                                        contentIntent.setAction(Long.toString(System
                                                .currentTimeMillis()));
                                        contentIntent
                                                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                                        | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                        contentIntent.putExtra("serverNudge", "serverNudge");
                                        // On the UserCountryActivity path the response id is not
                                        // passed on, only LOC_INFO.
                                        contentIntent.putExtra("user_bi_response_id", response);
                                    } else {
                                        contentIntent = new Intent(this, UserCountryActivity.class);
                                        contentIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                        contentIntent.putExtra("LOC_INFO",
                                                "LOC_INFO");
                                    }
                                    pendingIntent = PendingIntent.getActivity(this, 0,
                                            contentIntent,
                                            PendingIntent.FLAG_UPDATE_CURRENT);
                                    category_id = 15;
                                }
                            } catch (JSONException e) {
                                GoogleAnalyticsTracking googleAnalyticsTracking = new GoogleAnalyticsTracking();
                                googleAnalyticsTracking.googleAnalyticsExceptionHandling(getApplicationContext(), e);
                            }
                            break;

                        case 16:
                            try {
                                subject = jNotification.getString("subject");
                                long responseId = Long.valueOf(jNotification.getString("message_history_id"));
                                category_id = jNotification.getInt("message_category_id");
                                ServerNudgeBL serverNudgeBL = new ServerNudgeBL(this);
                                long response = serverNudgeBL.getNudgeFromServer((int) responseId);
                                if (response > 0) {
                                    if ((MeSession.currentUserModel.getCountry_code() != null
                                            && MeSession.currentUserModel.getCountry_code().length() > 0)
                                            || (MeSession.currentUserModel.getU_logged_src().equalsIgnoreCase("anonymous"))) {
                                        contentIntent = new Intent(this, ACHomeActivity.class);
                                        contentIntent.setAction(Long.toString(System
                                                .currentTimeMillis()));
                                        contentIntent
                                                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                                        | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                        // Unlike category 15, the response id extra is put before
                                        // the serverNudge marker here. Extra order does not matter
                                        // to the receiver.
                                        contentIntent.putExtra("user_bi_response_id", response);
                                        contentIntent.putExtra("serverNudge", "serverNudge");
                                    } else {
                                        contentIntent = new Intent(this, UserCountryActivity.class);
                                        contentIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                        contentIntent.putExtra("LOC_INFO",
                                                "LOC_INFO");
                                    }
                                    pendingIntent = PendingIntent.getActivity(this, 0,
                                            contentIntent,
                                            PendingIntent.FLAG_UPDATE_CURRENT);
                                    category_id = 16;
                                }
                            } catch (JSONException e) {
                                GoogleAnalyticsTracking googleAnalyticsTracking = new GoogleAnalyticsTracking();
                                googleAnalyticsTracking.googleAnalyticsExceptionHandling(getApplicationContext(), e);
                            }
                            break;

                        case 20:
                            try {
                                subject = jNotification.getString("subject");
                                long responseId = Long.valueOf(jNotification.getString("message_history_id"));
                                category_id = jNotification.getInt("message_category_id");
                                ServerNudgeBL serverNudgeBL = new ServerNudgeBL(this);
                                // Category 20 fetches and routes exactly as 15 and 16 do. Only the
                                // final notification id differs from its own category.
                                long response = serverNudgeBL.getNudgeFromServer((int) responseId);
                                if (response > 0) {
                                    if ((MeSession.currentUserModel.getCountry_code() != null
                                            && MeSession.currentUserModel.getCountry_code().length() > 0)
                                            || (MeSession.currentUserModel.getU_logged_src().equalsIgnoreCase("anonymous"))) {
                                        contentIntent = new Intent(this, ACHomeActivity.class);
                                        contentIntent.setAction(Long.toString(System
                                                .currentTimeMillis()));
                                        contentIntent
                                                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                                        | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                        contentIntent.putExtra("user_bi_response_id", response);
                                        contentIntent.putExtra("serverNudge", "serverNudge");
                                    } else {
                                        contentIntent = new Intent(this, UserCountryActivity.class);
                                        contentIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                        contentIntent.putExtra("LOC_INFO",
                                                "LOC_INFO");
                                    }
                                    pendingIntent = PendingIntent.getActivity(this, 0,
                                            contentIntent,
                                            PendingIntent.FLAG_UPDATE_CURRENT);
                                    // Shown with the same notification id as category 16
                                    category_id = 16;
                                }
                            } catch (JSONException e) {
                                GoogleAnalyticsTracking googleAnalyticsTracking = new GoogleAnalyticsTracking();
                                googleAnalyticsTracking.googleAnalyticsExceptionHandling(getApplicationContext(), e);
                            }
                            break;

                        case 42:
                            try {
                                // The unread counter is incremented and committed before anything
                                // else. It therefore goes up even if the later fetch or parse
                                // fails and no notification is shown.
                                SharedPreferences mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
                                int unreadPushCount = mSharedPreferences.getInt("dryJanuaryUnreadNotificationCount", 0);
                                SharedPreferences.Editor editor = mSharedPreferences.edit();
                                editor.putInt("dryJanuaryUnreadNotificationCount", unreadPushCount + 1);
                                editor.commit();
                                subject = jNotification.getString("subject");
                                // Device, health and unit data are loaded alongside the user so
                                // the session is filled in before the access token is read below.
                                CurrentStatus.checkNGetDrinkDependentUnits(this);
                                MeSession.checkNGetUserDeviceInfo(this);
                                MeSession.checkNGetCurrentUser(this);
                                MeSession.checkNGetHealthInfo(this);
                                HashMap params = new HashMap<>();
                                params.put("accessToken", MeSession.currentUserModel.getU_access_token());
                                // The request sends the user's access token and the payload's
                                // "uuid". The first element of the reply's "notifications" array
                                // is used. An empty array, a null reply or a failed request throws
                                // inside this try. The broad catch then only prints the stack
                                // trace, so pendingIntent stays null and nothing is shown.
                                params.put("uuid", JSONHandler.getJSONValue(jNotification, "uuid", String.class));
                                // Fetch the full notification content from the server
                                JSONObject jNotificationDetail = HttpRequester.HttpPostRequest(this,
                                        "https://notifications.example/notification.json",
                                        params, false).getJSONArray("notifications")
                                        .getJSONObject(0);
                                NotificationMessage notificationMessage = new NotificationMessage()
                                        .initWithJSON(jNotificationDetail);
                                // The type is stored only after the fetch and parse succeed, so a
                                // failed fetch leaves NOTIFICATION_TYPE unchanged.
                                NOTIFICATION_TYPE = jNotification.getInt("type");
                                // The home Intent carries the fetched message text under
                                // "notification". It gets no timestamp action, so it compares
                                // equal to other plain ACHomeActivity Intents under request code
                                // 0.
                                Intent homeIntent = new Intent(this, ACHomeActivity.class);
                                homeIntent.putExtra("notification", notificationMessage.getMessage());
                                homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                        | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                pendingIntent = PendingIntent.getActivity(this, 0,
                                        homeIntent,
                                        PendingIntent.FLAG_UPDATE_CURRENT);
                                // Posting under id 14 makes createNotification apply the
                                // type-based large icon in isDryJanuary mode. It also replaces any
                                // category 14 notification already showing.
                                category_id = 14;
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            break;

                        case 2:
                            try {
                                // This break leaves the whole switch, not just the try, so the
                                // PendingIntent step after the catch is skipped. category_id is
                                // not set to 2 in that case.
                                if (MeSession.currentUserModel == null) break;
                                subject = jNotification.getString("subject");
                                // A missing "subject" or "checkinPlacedetails" throws before
                                // contentIntent is set. The null check after the catch then leaves
                                // pendingIntent null.
                                String checkinPlacedetails = jNotification.getString("checkinPlacedetails");
                                if ((MeSession.currentUserModel.getCountry_code() != null
                                        && MeSession.currentUserModel.getCountry_code().length() > 0)
                                        || (MeSession.currentUserModel.getU_logged_src().equalsIgnoreCase("anonymous"))) {
                                    contentIntent = new Intent(this, ACHomeActivity.class);
                                    contentIntent.setAction(Long.toString(System
                                            .currentTimeMillis()));
                                    contentIntent
                                            .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                                    | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    // The raw "checkinPlacedetails" string goes to the home screen
                                    // as "fb_notification". The country-selection path does not
                                    // receive it.
                                    contentIntent.putExtra("fb_notification", checkinPlacedetails);
                                } else {
                                    contentIntent = new Intent(this, UserCountryActivity.class);
                                    contentIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                            | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    contentIntent.putExtra("LOC_INFO",
                                            "LOC_INFO");
                                }
                                BiUserResponseHistoryModel biUserResponseHistoryModel = new BiUserResponseHistoryModel();
                                biUserResponseHistoryModel.setUserId(MeSession.checkNGetCurrentUserID(getApplicationContext()));
                                biUserResponseHistoryModel.setCreatedDate(new Date());
                                biUserResponseHistoryModel.setType(13);//To identify it is 13th type push notification
                                biUserResponseHistoryModel.setActualMessagePrompted(subject);
                                // Each message gets a freshly generated uuid, so unlike category
                                // 14 there is no duplicate check and a row is inserted every time.
                                biUserResponseHistoryModel.setUuid(CurrentStatus.generateUuid(getApplicationContext()));
                                biUserResponseHistoryModel.setFromPeriod(new DateFunctions().getBeginningOfDate(new Date()));
                                biUserResponseHistoryModel.setToPeriod(new DateFunctions().getEndOfDate(new Date()));
                                long result = new BiUserResponseHistoryBL(getApplicationContext()).insertNudgeHistory(biUserResponseHistoryModel);
                                if (result > 0) {
                                    // The new row is looked up by the generated uuid, and the
                                    // check-in details are stored in preferences under
                                    // "user_bi_response_id_" plus that row id. For example, row 12
                                    // gives the key "user_bi_response_id_12".
                                    int rowid = new BiUserResponseHistoryBL(this).getRowIDByUuid(biUserResponseHistoryModel.getUuid());
                                    contentIntent.putExtra("user_bi_response_id", rowid);
                                    SharedPreferences mSharedPreferences = PreferenceManager
                                            .getDefaultSharedPreferences(this);
                                    SharedPreferences.Editor editor = mSharedPreferences.edit();
                                    editor.putString("user_bi_response_id_" + rowid, checkinPlacedetails);
                                    editor.commit();
                                }
                            } catch (JSONException e) {
                                GoogleAnalyticsTracking googleAnalyticsTracking = new GoogleAnalyticsTracking();
                                googleAnalyticsTracking.googleAnalyticsExceptionHandling(getApplicationContext(), e);
                            }
                            // contentIntent is null only when a JSONException hit before it was
                            // assigned. In that case no notification is built, even though
                            // category_id is still set to 2.
                            if (contentIntent != null)
                                pendingIntent = PendingIntent.getActivity(this, 0,
                                        contentIntent,
                                        PendingIntent.FLAG_UPDATE_CURRENT);
                            category_id = 2;
                            break;

                        case 29:
                            try {
                                subject = jNotification.getString("subject");
                                // Categories 29, 30 and 31 all open SocialMainActivity. Only 29
                                // adds the "invitation" marker and its own request code, so its
                                // PendingIntent is kept apart from the ones for 30 and 31.
                                Intent intnt = new Intent(this, SocialMainActivity.class);
                                intnt.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                        | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                intnt.putExtra("invitation", "invitation");
                                pendingIntent = PendingIntent.getActivity(this, 29,
                                        intnt,
                                        PendingIntent.FLAG_UPDATE_CURRENT);
                                category_id = 29;
                            } catch (JSONException e) {
                                GoogleAnalyticsTracking googleAnalyticsTracking = new GoogleAnalyticsTracking();
                                googleAnalyticsTracking.googleAnalyticsExceptionHandling(getApplicationContext(), e);
                            }
                            break;

                        case 30:
                            try {
                                subject = jNotification.getString("subject");
                                Intent intnt = new Intent(this, SocialMainActivity.class);
                                intnt.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                        | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                // Request code 0 with an Intent carrying no action or extras means
                                // 30 and 31 share one PendingIntent with the same target.
                                pendingIntent = PendingIntent.getActivity(this, 0,
                                        intnt,
                                        PendingIntent.FLAG_UPDATE_CURRENT);
                                category_id = 30;
                            } catch (JSONException e) {
                                GoogleAnalyticsTracking googleAnalyticsTracking = new GoogleAnalyticsTracking();
                                googleAnalyticsTracking.googleAnalyticsExceptionHandling(getApplicationContext(), e);
                            }
                            break;

                        case 31:
                            try {
                                subject = jNotification.getString("subject");
                                Intent intnt = new Intent(this, SocialMainActivity.class);
                                intnt.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                        | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                pendingIntent = PendingIntent.getActivity(this, 0,
                                        intnt,
                                        PendingIntent.FLAG_UPDATE_CURRENT);
                                category_id = 31;
                            } catch (JSONException e) {
                                GoogleAnalyticsTracking googleAnalyticsTracking = new GoogleAnalyticsTracking();
                                googleAnalyticsTracking.googleAnalyticsExceptionHandling(getApplicationContext(), e);
                            }
                            break;

                        case 32:
                            try {
                                subject = jNotification.getString("subject");
                                // Opens the user feed detail, passing the payload's "uuid" as
                                // "tokenId". Request code 32 keeps this PendingIntent apart from
                                // the one for category 33.
                                Intent intnt = new Intent(this, SocialFeedDetailMainActivity.class);
                                intnt.putExtra(PrileLixProperties.CATEGORY_KEY, PrileLixProperties.CATEGORY_USER);
                                intnt.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                        | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                intnt.putExtra("tokenId", jNotification.getString("uuid"));
                                pendingIntent = PendingIntent.getActivity(this, 32,
                                        intnt,
                                        PendingIntent.FLAG_UPDATE_CURRENT);
                                category_id = 32;
                            } catch (JSONException e) {
                                GoogleAnalyticsTracking googleAnalyticsTracking = new GoogleAnalyticsTracking();
                                googleAnalyticsTracking.googleAnalyticsExceptionHandling(getApplicationContext(), e);
                            }
                            break;

                        case 33:
                            try {
                                subject = jNotification.getString("subject");
                                Intent intnt = new Intent(this, SocialFeedDetailMainActivity.class);
                                // For a group feed the same "uuid" payload field is passed as the
                                // group uuid and not as "tokenId". The request code is 0, so an
                                // earlier category 33 PendingIntent has its group extra
                                // overwritten.
                                intnt.putExtra(PrileLixProperties.CATEGORY_KEY, PrileLixProperties.CATEGORY_GROUP);
                                intnt.putExtra(PrileLixProperties.GROUP_UUID, jNotification.getString("uuid"));
                                intnt.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                        | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                pendingIntent = PendingIntent.getActivity(this, 0,
                                        intnt,
                                        PendingIntent.FLAG_UPDATE_CURRENT);
                                category_id = 33;
                            } catch (JSONException e) {
                                GoogleAnalyticsTracking googleAnalyticsTracking = new GoogleAnalyticsTracking();
                                googleAnalyticsTracking.googleAnalyticsExceptionHandling(getApplicationContext(), e);
                            }
                            break;
                    }
                }
            }
        }
        // Taken here but not used by createNotification, which reads its own time.
        long timeStamp = System.currentTimeMillis();
        // The session user is loaded again because some branches may have run without it. A
        // notification is posted only if a user model exists and a branch produced a
        // PendingIntent.
        MeSession.checkNGetCurrentUser(getApplicationContext());
        if (MeSession.currentUserModel != null) {
            if (pendingIntent != null)
                createNotification(category_id, subject, timeStamp,
                        pendingIntent);
        }
    }
}
