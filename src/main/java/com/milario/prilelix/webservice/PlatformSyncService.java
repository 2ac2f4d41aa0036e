/*
 * Drains a local queue of pending sync rows by posting each one to a remote platform over HTTP and
 * deleting the row once the server acknowledges it. onHandleIntent reads a network flag from the
 * default shared preferences and asks PlatformSyncBL for the rows to sync. It then dispatches each
 * row on its priority value to a case that loads the referenced local record by record id, builds
 * a map of string parameters and calls HttpRequester. Each request carries the row's sync UUID,
 * and a row is normally removed through the syncUUID echoed in a "success" or "existed" response,
 * so unanswered or rejected rows stay queued for the next pass. The cases share the current user
 * and device held in MeSession, the preferences field and the business-logic fields, and the
 * registration and user-info cases reload MeSession themselves before later rows read it.
 */
package com.milario.prilelix.webservice;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;

import com.milario.prilelix.ACHomeDetailActivity;
import com.milario.prilelix.LoginActivity;
import com.milario.prilelix.SettingsActivity;
import com.milario.prilelix.alert.bl.EmergencyContactsbl;
import com.milario.prilelix.alert.bl.ICEHistoryBL;
import com.milario.prilelix.alert.model.EmergencyContactModel;
import com.milario.prilelix.assessments.bl.ToolsHistorybl;
import com.milario.prilelix.assessments.model.ToolsHistoryModel;
import com.milario.prilelix.chart.bl.UserEmotionbl;
import com.milario.prilelix.chart.model.UserEmotionModel;
import com.milario.prilelix.common.PrileLixProperties;
import com.milario.prilelix.feed.model.FeedModel;
import com.milario.prilelix.models.Appointment;
import com.milario.prilelix.models.AppointmentContact;
import com.milario.prilelix.models.BreathalyserTestReminder;
import com.milario.prilelix.models.CravingsModel;
import com.milario.prilelix.models.CurrencyModel;
import com.milario.prilelix.models.DrinkFreeDay;
import com.milario.prilelix.models.ImpactCalculator;
import com.milario.prilelix.models.NotificationMessage;
import com.milario.prilelix.models.UserSleepAndMoodModel;
import com.milario.prilelix.nudge.bl.BiUserResponseHistoryBL;
import com.milario.prilelix.nudge.model.BiUserResponseHistoryModel;
import com.milario.prilelix.pam.bl.ActivityMappingBL;
import com.milario.prilelix.pam.bl.BACBL;
import com.milario.prilelix.pam.bl.DrinkBL;
import com.milario.prilelix.pam.bl.QuickAddDrinksBL;
import com.milario.prilelix.pam.bl.UserAlcoholConsumedLocationbl;
import com.milario.prilelix.pam.bl.UserAlcoholConsumptionBL;
import com.milario.prilelix.pam.model.BACModel;
import com.milario.prilelix.pam.model.DrinkModel;
import com.milario.prilelix.pam.model.QuickAddDrinksModel;
import com.milario.prilelix.personalpreferences.bl.DailyGoalBL;
import com.milario.prilelix.personalpreferences.bl.PreferredDrinkingDaysBL;
import com.milario.prilelix.personalpreferences.bl.PreferredDrinkingLocationBL;
import com.milario.prilelix.personalpreferences.model.PreferredDrinkingDaysModel;
import com.milario.prilelix.personalpreferences.model.PreferredDrinkingLocationModel;
import com.milario.prilelix.user.bl.DeviceBL;
import com.milario.prilelix.user.bl.PersonalHealthInfobl;
import com.milario.prilelix.user.bl.Settingsbl;
import com.milario.prilelix.user.bl.UserAlcometerBACBL;
import com.milario.prilelix.user.bl.UserSocialPrivacySettingsBL;
import com.milario.prilelix.user.bl.Userbl;
import com.milario.prilelix.user.model.DeviceModel;
import com.milario.prilelix.user.model.SocialLoginDetailsModel;
import com.milario.prilelix.user.model.UserModel;
import com.milario.prilelix.utilities.AssessmentHelper;
import com.milario.prilelix.utilities.DateConvertion;
import com.milario.prilelix.utilities.DateFunctions;
import com.milario.prilelix.utilities.GoogleAnalyticsTracking;
import com.milario.prilelix.utilities.HttpRequester;
import com.milario.prilelix.utilities.functions.CurrentStatus;
import com.milario.prilelix.utilities.functions.MeSession;
import com.milario.prilelix.webservice.bl.PlatformSyncBL;
import com.milario.prilelix.webservice.model.PlatformSyncModel;
import com.milario.dryjanuary.R;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * As an IntentService, start requests are queued and handled one after another on a single worker
 * thread, and the service stops itself once that queue is empty. The instance fields below are
 * therefore not reset between rows or between passes handled by the same instance, and each case
 * either assigns the field it uses or creates its own local business-logic object.
 */
public class PlatformSyncService extends IntentService {
    /**
     * Copied from the "isNetwork" preference at the start of every pass. Being static, it is one
     * value shared by every instance of this class in the process, not per service object.
     */
    static boolean networkConnected = false;
    String logTag = "PlatformSyncService";
    DrinkBL drinkBL = null;
    /**
     * Holds the JSON built for the row currently being processed. The registration, health-info,
     * alcometer and alcohol-consumption cases reassign it. It is not cleared between rows, so a
     * case must assign it before reading it or it would see the previous row's payload.
     */
    JSONObject syncPayload = null;
    Userbl userBL = null;
    /**
     * Unlike the other business-logic fields, this one is built in a field initializer, while the
     * service object is still being constructed, and receives the service itself as its context.
     * It is reused for every health-info row instead of being recreated per row.
     */
    PersonalHealthInfobl personalHealthInfoBL = new PersonalHealthInfobl(this);
    UserAlcoholConsumptionBL alcoholConsumptionBL = null;
    PlatformSyncBL platformSyncBL = null;
    UserAlcoholConsumedLocationbl alcoholConsumedLocationBL = null;
    PreferredDrinkingLocationBL preferredLocationBL = null;
    UserAlcometerBACBL alcometerBACBL = null;
    ToolsHistorybl toolsHistoryBL = null;
    /**
     * Default shared preferences, assigned at the start of each pass and again inside userPersona.
     * The goal-status and stroop-test cases read a stored JSON payload keyed by the row's sync
     * UUID, and the time-zone case reads the fixed "timeZone" key.
     */
    SharedPreferences preferences;
    PreferredDrinkingDaysBL preferredDrinkingDaysBL;
    BiUserResponseHistoryBL biUserResponseHistoryBL = null;
    Settingsbl settingsBL = null;
    /**
     * Used only when assessment results come back from the server, to turn each UTC "createdDate"
     * string into a local date before it is stored in tools history.
     */
    DateConvertion dateConvertion = new DateConvertion();

    public PlatformSyncService() {
        // The string given to the IntentService constructor names the worker thread on which
        // onHandleIntent runs. It does not have to match the class name.
        super("SyncDataService");
        new SettingsActivity();
    }

    /**
     * Runs on the IntentService worker thread once per start request, so two passes of the same
     * instance never overlap, and the intent itself is never read. Rows are handled strictly in
     * the order getTablesToSync returns them, with one blocking HTTP round trip per row. Cases
     * depend on each other only through MeSession, CurrentStatus and the shared fields, so a case
     * that reloads the current user changes what every later row sends.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            // Lifts every StrictMode thread restriction for this worker thread. The database reads
            // and blocking HTTP calls below would otherwise be reported or penalised by whatever
            // thread policy is in force.
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);

            preferences = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext());
            // The whole pass is skipped when the stored flag is false or absent, because
            // getBoolean falls back to false. The value comes from preferences rather than from a
            // live connectivity check, so it is only as current as the last write to "isNetwork".
            networkConnected = preferences.getBoolean("isNetwork", false);
            // String concatenation turns a null ANDROID_ID into the four-character text "null"
            // rather than a null map value, so every request that sends device_UID always has a
            // non-null string there.
            final String device_UID = "" + Settings.Secure.getString(PlatformSyncService.this.getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);

            // Used by the alcohol-consumption and emotion cases to test whether a record's created
            // date has a day interval of 0 from now before attaching social feed fields.
            DateFunctions dateFunctions = new DateFunctions();

            // Loads the social privacy settings before any row is handled, and even when offline.
            // The alcohol-consumption and emotion cases later read
            // CurrentStatus.userSocialPrivacySettingsModel directly to decide whether to add
            // sharing and feed parameters.
            CurrentStatus.checkNGetUserSocialPrivacySettings(this.getApplicationContext());
            if (networkConnected) {

                // Created once per pass and kept in the field because nearly every case ends by
                // calling deleteByUUID on it after a successful response. Only this object removes
                // rows from the queue.
                platformSyncBL = new PlatformSyncBL(this.getApplicationContext());
                List<PlatformSyncModel> syncRows = platformSyncBL.getTablesToSync();

                // A null list ends the pass immediately, while an empty list simply skips the
                // loop; in both cases nothing is sent.
                if (syncRows == null)
                    return;

                Iterator<PlatformSyncModel> syncRowIterator = syncRows.iterator();
                while (syncRowIterator.hasNext()) {

                    // The iterator is used only for reading. Rows are deleted through deleteByUUID
                    // in the database, not through the iterator, so the list being walked does not
                    // change during the pass.
                    PlatformSyncModel syncRow = syncRowIterator.next();

                    // The priority value selects which local record type, endpoint and parameter
                    // set the row belongs to. Values with no matching case fall to default, which
                    // does nothing, so such rows remain queued indefinitely.
                    int sync_priority = syncRow.getPriority();

                    // Most cases read MeSession.currentUserModel without a null check, so a pass
                    // requires a loaded current user. Where that read, or any other failure,
                    // happens inside a case's own try, only that row is skipped. Where it happens
                    // outside, as in the clinical, impact, sleep-and-mood and notification cases,
                    // the exception reaches the outer handler and ends the whole pass, leaving
                    // every later row for the next start.
                    switch (sync_priority) {
                        case 1: {
                            /*<----------------------------- Registration Sync ------------------------------------>*/
                            try {
                                // Registers the current user together with this device. The device
                                // JSON and the user JSON must both be non-null and MeSession must
                                // hold a user. A logged source other than "anonymous" or
                                // "facebook" sends nothing and leaves the row queued.
                                DeviceBL devicebl = new DeviceBL(getApplicationContext());
                                // MeSession.checkNGetUserDeviceInfo fills
                                // MeSession.currentDeviceModel. When it is still null afterwards,
                                // LoginActivity.storeRegistrationId is called with a null id
                                // before getDeviceInfoToSync builds the device JSON.
                                MeSession.checkNGetUserDeviceInfo(getApplicationContext());
                                if (MeSession.currentDeviceModel == null) {
                                    new LoginActivity().storeRegistrationId(getApplicationContext(), null);
                                }
                                JSONObject deviceBLModel = devicebl.getDeviceInfoToSync();
                                userBL = new Userbl(this);
                                // The row's record id is narrowed to int before the lookup. The
                                // same cast is repeated in every case that loads a record by id,
                                // so ids beyond the int range would wrap to a different value.
                                syncPayload = userBL.getUsersToSync((int) syncRow.getRecord_id());
                                if (syncPayload != null && deviceBLModel != null) {
                                    if (MeSession.currentUserModel != null) {
                                        if (MeSession.currentUserModel.getU_logged_src().equalsIgnoreCase("anonymous")) {
                                            /*<---------------------------------- Anonymous user sync ----------------------------->*/
                                            HashMap<String, String> param = new HashMap<String, String>();
                                            param.put("anonymous_user", syncPayload.toString());
                                            param.put("device", deviceBLModel.toString());
                                            param.put("syncUUID", syncRow.getUuid_platform_sync());
                                            param.put("device_UID", device_UID);
                                            param.put("lang", Locale.getDefault().getLanguage());
                                            param.put("appID", getApplicationContext().getPackageName());
                                            param.put("appVersion", getResources().getString(R.string.app_version));
                                            param.put("solutionType", getString(R.string.kSOLUTION_TYPE_VALUE));
                                            // The form combines the user JSON, device JSON, the
                                            // row's sync UUID, the device id, the default locale's
                                            // language code (for example "en"), the package name,
                                            // app version and solution type. The final false
                                            // argument is passed to HttpRequester unchanged, as in
                                            // most cases here.
                                            JSONObject json4 = HttpRequester.HttpPostRequest(this, "https://portal.example/user/saveAnonymousUser", param, false);
                                            // HttpRequester's result is checked by its text form:
                                            // a response object that prints as "null" is treated
                                            // as no answer, nothing is updated and the row stays
                                            // queued for the next pass.
                                            if (!json4.toString().equalsIgnoreCase("null")) {
                                                if (json4.getString("status").equalsIgnoreCase("success")) {
                                                    // The anonymous endpoint returns the token under
                                                    // "access_token". After storing it, the cached user
                                                    // is dropped and reloaded from the database so that
                                                    // every later row in this pass sends the new token.
                                                    String accessToken = json4.getString("access_token");
                                                    userBL.updateAccessToken(accessToken);
                                                    MeSession.currentUserModel = null;
                                                    MeSession.checkNGetCurrentUser(getApplicationContext());
                                                    // The row is deleted by the syncUUID the server
                                                    // echoes, not by the local row's own UUID, so a
                                                    // response missing that key throws and the row
                                                    // survives.
                                                    platformSyncBL.deleteByUUID(json4.getString("syncUUID"));
                                                } else if (json4.getString("status").equalsIgnoreCase("existed"))
                                                    platformSyncBL.deleteByUUID(json4.getString("syncUUID"));
                                                else
                                                    Log.i(logTag, "error_msg : " + json4.getString("error_msg"));
                                            }

                                        } else if (MeSession.currentUserModel != null && MeSession.currentUserModel.getU_logged_src().equalsIgnoreCase("facebook")) {
                                            /*<---------------------------------- Facebook user sync ----------------------------->*/
                                            HashMap<String, String> param = new HashMap<String, String>();
                                            param.put("register_user", syncPayload.toString());
                                            param.put("device", deviceBLModel.toString());
                                            param.put("syncUUID", syncRow.getUuid_platform_sync());
                                            param.put("device_UID", device_UID);
                                            param.put("lang", Locale.getDefault().getLanguage());
                                            param.put("appID", getApplicationContext().getPackageName());
                                            param.put("appVersion", getResources().getString(R.string.app_version));
                                            param.put("solutionType", getString(R.string.kSOLUTION_TYPE_VALUE));
                                            // Same envelope as the anonymous branch, but the user
                                            // JSON goes under "register_user" and the request goes
                                            // to the social registration endpoint.
                                            JSONObject json4 = HttpRequester.HttpPostRequest(this, "https://portal.example/user/fbUserRegistration", param, false);
                                            if (!json4.toString().equalsIgnoreCase("null")) {
                                                if (json4.getString("status").equalsIgnoreCase("success")) {
                                                    // This endpoint returns the token under
                                                    // "accessToken", unlike the anonymous endpoint's
                                                    // "access_token".
                                                    String accessToken = json4.getString("accessToken");
                                                    userBL.updateAccessToken(accessToken);
                                                    platformSyncBL.deleteByUUID(json4.getString("syncUUID"));
                                                } else if (json4.getString("status").equalsIgnoreCase("existed")) {

                                                    // joinedDate stays null unless the response has a
                                                    // "joined_date" key. Only when it does is a value
                                                    // read, and that value is read from the "joinedDate"
                                                    // key.
                                                    String joinedDate = null;
                                                    if (json4.has("joined_date"))
                                                        joinedDate = json4.getString("joinedDate");

                                                    // When the account already exists on the server, the
                                                    // local user adopts the server's uuid, access token
                                                    // and ethnicity id so both sides refer to the same
                                                    // account. The cached user is then reloaded so later
                                                    // rows use the adopted values.
                                                    userBL.updateUserUuid(MeSession.currentUserModel.getU_id(), json4.getString("uuid"), json4.getString("accessToken"), json4.getInt("ethnicityId"), joinedDate);
                                                    MeSession.currentUserModel = null;
                                                    MeSession.checkNGetCurrentUser(getApplicationContext());
                                                    if (json4.has("health_profile")) {
                                                        // The health profile is only parsed here and the
                                                        // result is not kept. A malformed value throws
                                                        // JSONException before deleteByUUID runs, so the row
                                                        // stays queued.
                                                        new JSONObject(json4.getString("health_profile"));
                                                    }
                                                    platformSyncBL.deleteByUUID(json4.getString("syncUUID"));
                                                } else
                                                    Log.i(logTag, "error_msg : " + json4.getString("error_msg"));
                                            }
                                        }
                                    }
                                }
                            } catch (Exception ex) {
                                // Any failure in registration, including JSON keys missing from
                                // the response, is reported through GoogleAnalyticsTracking and
                                // the loop moves on to the next row; the finally block logs "end"
                                // on every path.
                                new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(getApplicationContext(), ex);
                            } finally {
                                Log.i(logTag, "end");
                            }
                            break;
                        }
                        case 2: {
                            try {
                                if (MeSession.currentUserModel != null) {
                                    // Sends the personal health info record. Nothing happens
                                    // without a current user or when the lookup returns null, and
                                    // in both cases the row stays queued.
                                    syncPayload = personalHealthInfoBL.getUserHealthInfoToSync((int) syncRow.getRecord_id());

                                    if (syncPayload != null) {
                                        HashMap<String, String> params = new HashMap<String, String>();
                                        params.put("userHealth", syncPayload.toString());
                                        params.put("uuid", MeSession.currentUserModel.getU_uuid());
                                        params.put("syncUUID", syncRow.getUuid_platform_sync());
                                        params.put("device_UID", device_UID);
                                        params.put("lang", Locale.getDefault().getLanguage());
                                        params.put("solutionType", getString(R.string.kSOLUTION_TYPE_VALUE));
                                        // The posted form holds the health JSON under "userHealth"
                                        // plus the user uuid, sync UUID, device id, language and
                                        // solution type.
                                        JSONObject result = HttpRequester.HttpPostRequest(PlatformSyncService.this, "https://portal.example/user/healthinfo", params, false);

                                        // Both "success" and "existed" count as delivered. A
                                        // missing "status" key makes getString throw
                                        // JSONException, which lands in the catch below and keeps
                                        // the row.
                                        if (result.getString("status").equalsIgnoreCase("success") || result.getString("status").equalsIgnoreCase("existed")) {

                                            platformSyncBL.deleteByUUID(result.getString("syncUUID"));

                                        }
                                    }
                                }
                            } catch (Exception e) {
                                new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(PlatformSyncService.this.getApplicationContext(), e);
                            }
                            break;
                        }

                        case 3: {
                            // Sends a breathalyser-style reading together with its
                            // consumed-location and location records and an optional image, as one
                            // multipart request. The whole case is skipped when there is no
                            // current user.
                            alcometerBACBL = new UserAlcometerBACBL(this);
                            if (MeSession.currentUserModel != null) {
                                try {
                                    syncPayload = alcometerBACBL.getUserAlcometerBACToSync((int) syncRow.getRecord_id());
                                    // The image name is stored separately from the reading's JSON.
                                    // It is null when no photo was taken, and then only text
                                    // fields are sent.
                                    String image_path = alcometerBACBL.getUserImageName((int) syncRow.getRecord_id());
                                    JSONObject consumedLocationModel = null;
                                    JSONObject locationModel = null;
                                    alcoholConsumedLocationBL = new UserAlcoholConsumedLocationbl(PlatformSyncService.this);
                                    // The reading's JSON must carry
                                    // "user_alcohol_consumed_location_uuid". That record in turn
                                    // supplies "location_id", which loads the location itself. A
                                    // missing key at either step throws and the row is kept.
                                    consumedLocationModel = alcoholConsumedLocationBL.getUserAlcoholConsumedLocationToSync(syncPayload.getString("user_alcohol_consumed_location_uuid"));
                                    locationModel = alcoholConsumedLocationBL.getLocationToSync(consumedLocationModel.getInt("location_id"));
                                    if (syncPayload != null) {

                                        HashMap<String, String> params = new HashMap<String, String>();
                                        HashMap<String, File> files = new HashMap<String, File>();
                                        params.put("alcometer", syncPayload.toString());
                                        params.put("alcoholConsumedLoc", consumedLocationModel.toString());
                                        params.put("loc", locationModel.toString());
                                        params.put("uuid", MeSession.currentUserModel.getU_uuid());
                                        params.put("syncUUID", syncRow.getUuid_platform_sync());
                                        params.put("device_UID", device_UID);
                                        params.put("lang", Locale.getDefault().getLanguage());
                                        // Upload the file(s)
                                        if (image_path != null)
                                            files.put("filename", new File(PrileLixProperties.ABSOLUTE_FILE_PATH + File.separator + image_path));
                                        // The multipart call receives the form fields and the file
                                        // map separately. The image, when present, is resolved
                                        // against PrileLixProperties.ABSOLUTE_FILE_PATH and
                                        // travels under the field name "filename".
                                        JSONObject json = HttpRequester.HttpMultipartRequest(PlatformSyncService.this, "https://portal.example/user/alcometer", params, files, false);
                                        if (json.getString("status").equalsIgnoreCase("success") || json.getString("status").equalsIgnoreCase("existed"))
                                            platformSyncBL.deleteByUUID(json.getString("syncUUID"));

                                    }
                                } catch (Exception ex) {
                                    // Unlike most cases, failures here are both printed to the log
                                    // and reported through GoogleAnalyticsTracking.
                                    ex.printStackTrace();
                                    new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(PlatformSyncService.this.getApplicationContext(), ex);
                                } finally {
                                    Log.i(logTag, "end");
                                }
                            }
                            break;
                        }

                        case 4: {
                            // Handles logged drinks. Record operation 1 posts the consumption with
                            // its locations, and operation 3 archives the drink on the server by
                            // its uuid. Any other operation sends nothing, so such rows stay
                            // queued.
                            alcoholConsumptionBL = new UserAlcoholConsumptionBL(this);
                            try {
                                /*insert data on server*/
                                if (syncRow.getRecord_operation() == 1) {
                                    if (MeSession.currentUserModel != null) {
                                        syncPayload = alcoholConsumptionBL.getUserAlcoholConsumedToSync((int) syncRow.getRecord_id());
                                        // The FeedModel read here supplies the drink name,
                                        // quantity and created date used only to compose the feed
                                        // message further down.
                                        FeedModel drinkModel = alcoholConsumptionBL.getDrinkConsumptionByID((int) syncRow.getRecord_id());
                                        JSONObject consumedLocationModel = null;
                                        JSONObject locationModel = null;
                                        alcoholConsumedLocationBL = new UserAlcoholConsumedLocationbl(this);
                                        // As in the alcometer case, the consumption JSON must
                                        // carry "user_alcohol_consumed_location_uuid", whose
                                        // record supplies "location_id" for the location lookup;
                                        // either missing key throws and the row is kept.
                                        consumedLocationModel = alcoholConsumedLocationBL.getUserAlcoholConsumedLocationToSync(syncPayload.getString("user_alcohol_consumed_location_uuid"));
                                        locationModel = alcoholConsumedLocationBL.getLocationToSync(consumedLocationModel.getInt("location_id"));

                                        if (syncPayload != null) {

                                            HashMap<String, String> params = new HashMap<String, String>();
                                            params.put("alcoholConsumption", syncPayload.toString());
                                            params.put("alcoholConsumedLoc", consumedLocationModel.toString());
                                            params.put("loc", locationModel.toString());
                                            params.put("uuid", MeSession.currentUserModel.getU_uuid());
                                            params.put("syncUUID", syncRow.getUuid_platform_sync());
                                            params.put("device_UID", device_UID);
                                            params.put("lang", Locale.getDefault().getLanguage());
                                            // Unlike most cases, which read the solution type from
                                            // resources, this one sends the
                                            // PrileLixProperties.DRY_JANUARY_SOLUTION constant.
                                            params.put("solutionType", PrileLixProperties.DRY_JANUARY_SOLUTION);
                                            // Sharing fields are added only when the privacy
                                            // model's permission-all value is 1. Any other value
                                            // posts the bare consumption with no feed. This read
                                            // throws if the privacy settings failed to load at the
                                            // start of the pass.
                                            if (CurrentStatus.userSocialPrivacySettingsModel.getPermissionAll() == 1) {
                                                params.put("sharePrivacyType", PrileLixProperties.ACSocialPrivacyType.All.value + "");

                                                String readingMessage;
                                                // A day interval of 0 from now gives the plain
                                                // message: first string, third string, quantity,
                                                // second string, drink name. Otherwise the
                                                // previous-score string and the created date in
                                                // PrileLixProperties.dateDisplayFormat24 are
                                                // appended, so an older drink's message ends with
                                                // its date.
                                                if (dateFunctions.intervelBetwen2DateInDays(new Date(), drinkModel.getCreatedDate()) == 0) {
                                                    readingMessage = getResources().getString(R.string.HOME_DRINK_1) + " " + getResources().getString(R.string.HOME_DRINK_3) + " " + drinkModel.getDrinksQuantity() + " " + getResources().getString(R.string.HOME_DRINK_2) + " " + drinkModel.getDrinkName();

                                                } else {
                                                    readingMessage = getResources().getString(R.string.HOME_DRINK_1) + " " + getResources().getString(R.string.HOME_DRINK_3) + " " + drinkModel.getDrinksQuantity() + " " + getResources().getString(R.string.HOME_DRINK_2) + " " + drinkModel.getDrinkName() + " " + getResources().getString(R.string.AUDIT_PREVIOUS_SCORE_2) + " " + PrileLixProperties.dateDisplayFormat24.format(drinkModel.getCreatedDate());
                                                }

                                                ActivityMappingBL activityMappingBL = new ActivityMappingBL(PlatformSyncService.this.getApplicationContext());

                                                // Friend token ids are looked up by the "uuid" value
                                                // inside the consumption JSON, not by the MeSession
                                                // user, and only for the drank-with relation type.
                                                List<String> friendTokenIds = activityMappingBL.getFriendsTokenIdByUuid(syncPayload.getString("uuid"), PrileLixProperties.ACFriendsRelationType.DrankWith.value);

                                                // Each id is wrapped in double quotes so that
                                                // List.toString yields JSON-array text. For example,
                                                // ids a and b become ["a", "b"], while no friends
                                                // gives [].
                                                List<String> list = new ArrayList<>();
                                                for (int i = 0; i < friendTokenIds.size(); i++) {
                                                    list.add("\"" + friendTokenIds.get(i) + "\"");
                                                }

                                                params.put("friendIds", list.toString());
                                                params.put("relationType", "DRANKWITH");
                                                params.put("feedMessage", readingMessage);
                                                params.put("feedType", "Drinks");
                                            }
                                            JSONObject json = HttpRequester.HttpPostRequest(this, "https://portal.example/user/alcoholconsumed", params, false);
                                            if (json.getString("status").equalsIgnoreCase("success") || json.getString("status").equalsIgnoreCase("existed"))
                                                platformSyncBL.deleteByUUID(json.getString("syncUUID"));
                                        }

                                    }

                                    /*archive existing data on server*/
                                } else if (syncRow.getRecord_operation() == 3) {
                                    // Archiving needs only the drink's uuid. When the lookup
                                    // returns null nothing is sent and the row stays queued.
                                    String alcoholConsumeduuid = alcoholConsumptionBL.getAlcoholConsumptionDrinkUUIDById((int) syncRow.getRecord_id());

                                    if (alcoholConsumeduuid != null) {

                                        HashMap<String, String> params = new HashMap<String, String>();
                                        params.put("drinkUuid", alcoholConsumeduuid);
                                        params.put("syncUUID", syncRow.getUuid_platform_sync());
                                        params.put("uuid", MeSession.currentUserModel.getU_uuid());
                                        params.put("device_UID", device_UID);
                                        params.put("lang", Locale.getDefault().getLanguage());

                                        // This archive request is sent without solutionType or
                                        // access_token and goes to the AlcoholConsumption
                                        // archiveDrink endpoint.
                                        JSONObject json = HttpRequester.HttpPostRequest(PlatformSyncService.this, "https://portal.example/AlcoholConsumption/archiveDrink", params, false);
                                        if (json.getString("status").equalsIgnoreCase("success") || json.getString("status").equalsIgnoreCase("existed"))
                                            platformSyncBL.deleteByUUID(json.getString("syncUUID"));

                                    }
                                }

                            } catch (Exception ex) {
                                new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(PlatformSyncService.this.getApplicationContext(), ex);
                            }
                            break;
                        }
                        case 5: {
                            // Sends one stored social-login detail (access token, type and social
                            // id) along with the user's own uuid and access token.
                            settingsBL = new Settingsbl(this.getApplicationContext());
                            SocialLoginDetailsModel socialLoginDetailsModel = null;
                            try {
                                // A ParseException while reading the record is only printed. The
                                // model then stays null, nothing is sent and the row remains
                                // queued.
                                socialLoginDetailsModel = settingsBL.getSocialLoginDetailToSync((int) syncRow.getRecord_id());
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                            if (socialLoginDetailsModel != null) {

                                HashMap<String, String> params = new HashMap<String, String>();
                                params.put("syncUUID", syncRow.getUuid_platform_sync());
                                params.put("uuid", MeSession.currentUserModel.getU_uuid());
                                params.put("access_token", MeSession.currentUserModel.getU_access_token());
                                params.put("device_UID", device_UID);
                                params.put("lang", Locale.getDefault().getLanguage());
                                params.put("socialAccessToken", socialLoginDetailsModel.getAccess_token());
                                params.put("socialType", socialLoginDetailsModel.getType());
                                params.put("socialId", socialLoginDetailsModel.getSocial_id());

                                try {
                                    // Both "success" and "existed" delete the row. Failures are
                                    // reported through GoogleAnalyticsTracking and leave the row
                                    // for the next pass.
                                    JSONObject json = HttpRequester.HttpPostRequest(PlatformSyncService.this, "https://portal.example/DataSync/serviceSyncSocialDetail", params, false);
                                    if (json.getString("status").equalsIgnoreCase("success") || json.getString("status").equalsIgnoreCase("existed"))
                                        platformSyncBL.deleteByUUID(json.getString("syncUUID"));
                                } catch (Exception e) {
                                    new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(PlatformSyncService.this.getApplicationContext(), e);
                                }
                            }

                            break;
                        }

                        case 6: {
                            // Sends a stored assessment result. Record operation 1 targets
                            // serviceSyncAssessment and operation 2 targets
                            // serviceUpdateUserSelfAssessment; any other operation leaves the url
                            // empty.
                            toolsHistoryBL = new ToolsHistorybl(this.getApplicationContext());
                            ToolsHistoryModel toolsHistoryModel = null;
                            try {
                                // A ParseException while reading the record is reported, and the
                                // model stays null, so nothing is sent for this row.
                                toolsHistoryModel = toolsHistoryBL.getToolsHistoryModelToSync((int) syncRow.getRecord_id());
                            } catch (ParseException e) {
                                new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(PlatformSyncService.this.getApplicationContext(), e);
                            }
                            /*insert (record_operation = 1) or update (record_operation = 2) on server*/
                            String url = "";
                            if (syncRow.getRecord_operation() == 1)
                                url = "https://portal.example/DataSync/serviceSyncAssessment";
                            else if (syncRow.getRecord_operation() == 2)
                                url = "https://portal.example/DataSync/serviceUpdateUserSelfAssessment";
                            if (toolsHistoryModel != null) {
                                HashMap<String, String> params = new HashMap<String, String>();

                                params.put("syncUUID", syncRow.getUuid_platform_sync());
                                params.put("uuid", MeSession.currentUserModel.getU_uuid());
                                params.put("access_token", MeSession.currentUserModel.getU_access_token());
                                params.put("device_UID", device_UID);
                                params.put("lang", Locale.getDefault().getLanguage());
                                params.put("assessmentUuid", toolsHistoryModel.getUuid());
                                // PrileLixProperties.dateFormat fixes the text form of every date
                                // sent by the assessment, nudge, preference, emotion and BAC
                                // cases.
                                params.put("createdDate", PrileLixProperties.dateFormat.format(toolsHistoryModel.getH_date_time()));
                                params.put("usrOptions", toolsHistoryModel.getH_t_options());
                                params.put("usrScore", toolsHistoryModel.getScore() + "");
                                params.put("toolsId", toolsHistoryModel.getH_tool_id() + "");
                                // The nudge flag is sent as the model's value converted to text.
                                // The server later returns it as a boolean, which is mapped back
                                // to 1 or 0 when results are stored.
                                params.put("isForNudge", toolsHistoryModel.getIs_for_nudge() + "");
                                // userPersona translates the stored persona state into the label
                                // the server expects; a missing state sends "?".
                                params.put("lastAssessmentType", userPersona());
                                params.put("solutionType", getString(R.string.kSOLUTION_TYPE_VALUE));

                                try {
                                    JSONObject result = HttpRequester.HttpPostRequest(PlatformSyncService.this, url, params, false);
                                    if (result.getString("status").equalsIgnoreCase("success") || result.getString("status").equalsIgnoreCase("existed")) {
                                        JSONArray array = null;
                                        // The response may carry "userAlcoPersona", an array of
                                        // assessment entries held as a string. It is parsed only
                                        // when the key is present and not JSON null; otherwise the
                                        // loop is skipped and the row is still deleted.
                                        if (result.has("userAlcoPersona") && !result.isNull("userAlcoPersona"))
                                            array = new JSONArray(result.getString("userAlcoPersona"));
                                        //inserting user Alcohol persona in ToolHistory table
                                        if(array != null){
                                            for(int i = 0;i<array.length();i++) {
                                                // Each element is re-parsed from its text form into
                                                // a separate JSONObject before its fields are read.
                                                JSONObject jsonObject = new JSONObject((array.getJSONObject(i)).toString());
                                                ToolsHistoryModel objToolsModel = new ToolsHistoryModel();
                                                objToolsModel.setUser_id(MeSession.currentUserModel.getU_id());
                                                objToolsModel.setH_date_time(dateConvertion.converUTCdateToLocalDateFormat(jsonObject.getString("createdDate")));
                                                objToolsModel.setScore(jsonObject.getInt("usrScore"));
                                                objToolsModel.setH_t_options(jsonObject.getString("usrOptions"));
                                                objToolsModel.setH_tool_id(jsonObject.getInt("toolsId"));
                                                objToolsModel.setUuid(jsonObject.getString("assessmentUuid"));
                                                // The server's boolean is stored as an int, so true
                                                // becomes 1 and false becomes 0, matching how the
                                                // flag is held locally.
                                                objToolsModel.setIs_for_nudge(jsonObject.getBoolean("isForNudge") ? 1 : 0);
                                                // Entries are matched by assessmentUuid: an unknown
                                                // uuid is inserted and a known one is updated. If a
                                                // later step fails before deleteByUUID, the next
                                                // pass repeats the same entries as updates rather
                                                // than duplicate inserts.
                                                if(new ToolsHistorybl(getApplicationContext()).getToolsHistoryByUuid(objToolsModel.getUuid()) == null)
                                                    new ToolsHistorybl(getApplicationContext()).insertToolsHistoryBySync(objToolsModel);
                                                else
                                                    new ToolsHistorybl(getApplicationContext()).updateToolsHistoryBySync(objToolsModel);
                                            }
                                            // After the merge, the latest nudge audit score is
                                            // handed to AssessmentHelper.currentAlcoPersona to
                                            // refresh the locally held persona. When no such entry
                                            // exists, the persona is left unchanged.
                                            ToolsHistoryModel history = new ToolsHistorybl(getApplicationContext()).getLastNudgeAuditScoreForPersona();
                                            if(history != null)
                                                new AssessmentHelper().currentAlcoPersona(getApplicationContext(),history);
                                        }
                                        // The row is removed only after any persona entries have
                                        // been merged, so a failure during the merge keeps the
                                        // assessment queued for another send.
                                        platformSyncBL.deleteByUUID(result.getString("syncUUID"));
                                    }
                                } catch (Exception e) {
                                    new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(PlatformSyncService.this.getApplicationContext(), e);
                                }
                            }
                            break;
                        }
                        case 7: {
                            Userbl ethnicityUserBL = new Userbl(this.getApplicationContext());
                            // Only a positive ethnicity id is sent. Zero or a negative value skips
                            // the request and leaves the row queued.
                            int ethnicityId = ethnicityUserBL.getEthnicityID((int) syncRow.getRecord_id());
                            if (ethnicityId > 0) {
                                HashMap<String, String> params = new HashMap<String, String>();
                                params.put("syncUUID", syncRow.getUuid_platform_sync());
                                params.put("uuid", MeSession.currentUserModel.getU_uuid());
                                params.put("access_token", MeSession.currentUserModel.getU_access_token());
                                params.put("device_UID", device_UID);
                                params.put("lang", Locale.getDefault().getLanguage());
                                params.put("ethnicityId", "" + ethnicityId);

                                try {
                                    String url = "https://portal.example/DataSync/syncSettings";
                                    // The ethnicity goes to the general syncSettings endpoint with
                                    // the user's uuid and access token; "success" or "existed"
                                    // removes the row.
                                    JSONObject json = HttpRequester.HttpPostRequest(PlatformSyncService.this, url, params, false);
                                    if (json.getString("status").equalsIgnoreCase("success") || json.getString("status").equalsIgnoreCase("existed")) {

                                        platformSyncBL.deleteByUUID(json.getString("syncUUID"));
                                    }
                                } catch (Exception e) {
                                    new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(PlatformSyncService.this.getApplicationContext(), e);
                                }
                            }

                            break;
                        }
                        case 8: {
                            ICEHistoryBL iceHistoryBL = new ICEHistoryBL(this.getApplicationContext());
                            // The ICE history record is sent as its JSON text under "ICEData". The
                            // check that follows compares the result of toString with null rather
                            // than the object itself.
                            JSONObject json = iceHistoryBL.getICEHistorytoSync((int) syncRow.getRecord_id());

                            if (json.toString() != null) {

                                HashMap<String, String> params = new HashMap<String, String>();
                                params.put("syncUUID", syncRow.getUuid_platform_sync());
                                params.put("uuid", MeSession.currentUserModel.getU_uuid());
                                params.put("access_token", MeSession.currentUserModel.getU_access_token());
                                params.put("device_UID", device_UID);
                                params.put("ICEData", json.toString());
                                params.put("lang", Locale.getDefault().getLanguage());

                                try {
                                    String url = "https://portal.example/DataSync/serviceSyncIceData";
                                    JSONObject result = HttpRequester.HttpPostRequest(PlatformSyncService.this, url, params, false);

                                    if (result.getString("status").equalsIgnoreCase("success") || result.getString("status").equalsIgnoreCase("existed")) {

                                        platformSyncBL.deleteByUUID(result.getString("syncUUID"));
                                    }
                                } catch (Exception e) {
                                    new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(PlatformSyncService.this.getApplicationContext(), e);
                                }
                            }

                            break;
                        }
                        case 9: {
                            // Sends a nudge response. A rule id of zero or less uses
                            // saveBINudgeDetails with the prompted message, type, selected option,
                            // dates and relationship uuid. A positive rule id uses biUserResponse
                            // with the user's response, feedback and the sent nudge's id.
                            biUserResponseHistoryBL = new BiUserResponseHistoryBL(this.getApplicationContext());
                            BiUserResponseHistoryModel biUserResponseHistoryModel = null;
                            try {
                                // A ParseException is only printed; the model stays null, neither
                                // branch matches and the row stays queued.
                                biUserResponseHistoryModel = biUserResponseHistoryBL.getNudgeHistoryModelToSync((int) syncRow.getRecord_id());
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }

                            if (biUserResponseHistoryModel != null && biUserResponseHistoryModel.getBiRuleId() <= 0) {
                                if (biUserResponseHistoryModel != null) {

                                    try {
                                        HashMap<String, String> params = new HashMap<String, String>();
                                        params.put("syncUUID", syncRow.getUuid_platform_sync());
                                        params.put("uuid", MeSession.currentUserModel.getU_uuid());
                                        params.put("message", biUserResponseHistoryModel.getActualMessagePrompted());
                                        params.put("type", biUserResponseHistoryModel.getType() + "");
                                        params.put("optionSelected", biUserResponseHistoryModel.getOptionSelected() + "");
                                        params.put("dateTime", PrileLixProperties.dateFormat.format(biUserResponseHistoryModel.getCreatedDate()));
                                        params.put("nudgeUuid", biUserResponseHistoryModel.getUuid());
                                        params.put("relationshipUUID", biUserResponseHistoryModel.getRelationshipUUID());
                                        // The reporting period is sent as two separate dates in
                                        // PrileLixProperties.dateFormat; a null period date throws
                                        // into the catch and keeps the row.
                                        params.put("fromPeriod", PrileLixProperties.dateFormat.format(biUserResponseHistoryModel.getFromPeriod()));
                                        params.put("toPeriod", PrileLixProperties.dateFormat.format(biUserResponseHistoryModel.getToPeriod()));
                                        params.put("lang", Locale.getDefault().getLanguage());
                                        JSONObject result = HttpRequester.HttpPostRequest(PlatformSyncService.this, "https://portal.example/BI/saveBINudgeDetails", params, false);

                                        if (result.getString("status").equalsIgnoreCase("success") || result.getString("status").equalsIgnoreCase("existed")) {

                                            platformSyncBL.deleteByUUID(result.getString("syncUUID"));

                                        }
                                    } catch (Exception e) {
                                        new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(PlatformSyncService.this.getApplicationContext(), e);
                                    }

                                }
                            } else if (biUserResponseHistoryModel != null && biUserResponseHistoryModel.getBiRuleId() > 0) {

                                if (biUserResponseHistoryModel != null) {

                                    try {
                                        HashMap<String, String> params = new HashMap<String, String>();
                                        params.put("syncUUID", syncRow.getUuid_platform_sync());
                                        params.put("uuid", MeSession.currentUserModel.getU_uuid());
                                        params.put("userResponse", biUserResponseHistoryModel.getUserResponse());
                                        params.put("userFeedback", biUserResponseHistoryModel.getUserFeedback());
                                        params.put("msOptionSelected", biUserResponseHistoryModel.getMs_option_selected() + "");
                                        params.put("optionSelected", biUserResponseHistoryModel.getOptionSelected() + "");
                                        params.put("nudgeSentId", biUserResponseHistoryModel.getNudgeSentID() + "");
                                        params.put("lang", Locale.getDefault().getLanguage());
                                        params.put("solutionType", getString(R.string.kSOLUTION_TYPE_VALUE));
                                        JSONObject result = HttpRequester.HttpPostRequest(PlatformSyncService.this, "https://portal.example/BI/biUserResponse", params, false);

                                        if (result.getString("status").equalsIgnoreCase("success") || result.getString("status").equalsIgnoreCase("existed")) {

                                            platformSyncBL.deleteByUUID(result.getString("syncUUID"));
                                        }
                                    } catch (Exception e) {
                                        new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(PlatformSyncService.this.getApplicationContext(), e);
                                    }
                                }
                            }
                            break;
                        }

                        case 10: {
                            // Syncs the profile picture of the user whose id is stored in the row.
                            // A non-null image name uploads that file with userRequest "UP", while
                            // a null name asks the server to delete the picture with "DEL".
                            UserModel userModel = null;
                            userBL = new Userbl(PlatformSyncService.this);
                            userModel = userBL.fetchUserDataByID((int) syncRow.getRecord_id());

                            Log.i(logTag, "FBImage profile update: " + (userModel != null ? userModel.getUser_image() : null));

                            if (userModel != null) {
                                if (userModel.getUser_image() != null) {
                                    try {

                                        HashMap<String, String> params = new HashMap<String, String>();
                                        HashMap<String, File> files = new HashMap<String, File>();
                                        params.put("syncUUID", syncRow.getUuid_platform_sync());
                                        params.put("uuid", MeSession.currentUserModel.getU_uuid());
                                        // The access token and last-logged time come from the
                                        // looked-up user record, while uuid comes from the
                                        // MeSession user.
                                        params.put("accessToken", userModel.getU_access_token());
                                        params.put("updated", userModel.getU_last_logged_time());
                                        params.put("userImage", userModel.getUser_image());
                                        params.put("userRequest", "UP");
                                        params.put("device_UID", device_UID);
                                        params.put("lang", Locale.getDefault().getLanguage());
                                        if (userModel.getUser_image() != null) {
                                            // The file location depends on the session's logged
                                            // source, but both branches resolve to a file with the
                                            // stored image name inside the same private directory.
                                            if (MeSession.currentUserModel.getU_logged_src().equalsIgnoreCase("facebook")) {
                                                // Context.getDir prefixes "app_" to the name, so
                                                // both branches point at an app_Profile
                                                // folder inside the app's data directory. Mode 0 is
                                                // MODE_PRIVATE.
                                                File directory = getApplicationContext().getDir("Profile", 0);
                                                files.put("filename", new File(directory.getPath() + File.separator + userModel.getUser_image()));
                                            } else
                                                files.put("filename", new File(getDir("Profile", 0), userModel.getUser_image()));
                                        }
                                        JSONObject result = HttpRequester.HttpMultipartRequest(PlatformSyncService.this, "https://portal.example/User/serviceProfilePicture", params, files, false);
                                        Log.i(logTag + "FBImage ", "onHandleIntent: " + result);
                                        // Only "success" deletes this row; "existed" is not
                                        // accepted here, so any other status leaves the picture
                                        // row queued.
                                        if (result.getString("status").equalsIgnoreCase("success")) {

                                            platformSyncBL.deleteByUUID(result.getString("syncUUID"));
                                        }
                                    } catch (ConnectTimeoutException e) {
                                        new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(PlatformSyncService.this.getApplicationContext(), e);
                                    } catch (Exception e) {
                                        new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(PlatformSyncService.this.getApplicationContext(), e);
                                    }
                                } else {
                                    try {
                                        Log.i(logTag, "PSM: else usermodel");
                                        HashMap<String, String> params = new HashMap<String, String>();
                                        params.put("syncUUID", syncRow.getUuid_platform_sync());
                                        params.put("uuid", MeSession.currentUserModel.getU_uuid());
                                        params.put("accessToken", userModel.getU_access_token());
                                        params.put("updated", userModel.getU_last_logged_time());
                                        params.put("userRequest", "DEL");
                                        params.put("lang", Locale.getDefault().getLanguage());
                                        // The delete request is a plain POST with no file and no
                                        // device id, sent to the same serviceProfilePicture
                                        // endpoint as the upload.
                                        JSONObject result = HttpRequester.HttpPostRequest(PlatformSyncService.this, "https://portal.example/User/serviceProfilePicture", params, false);
                                        if (result.getString("status").equalsIgnoreCase("success")) {

                                            platformSyncBL.deleteByUUID(result.getString("syncUUID"));
                                        }
                                    } catch (ConnectTimeoutException e) {
                                        new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(PlatformSyncService.this.getApplicationContext(), e);
                                    } catch (Exception e) {
                                        new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(PlatformSyncService.this.getApplicationContext(), e);
                                    }
                                }
                            }
                            break;
                        }
                        case 11: {
                            DrinkModel drinkModel = null;
                            drinkBL = new DrinkBL(getApplicationContext());
                            // Sends a drink's preferred and favourite flags. A missing drink
                            // record skips the request and the row stays queued.
                            drinkModel = drinkBL.getDrinkById((int) syncRow.getRecord_id());

                            if (drinkModel != null) {
                                try {
                                    HashMap<String, String> params = new HashMap<String, String>();
                                    params.put("syncUUID", syncRow.getUuid_platform_sync());
                                    params.put("uuid", MeSession.currentUserModel.getU_uuid());
                                    params.put("access_token", MeSession.currentUserModel.getU_access_token());
                                    params.put("device_UID", device_UID);
                                    params.put("drinkId", drinkModel.getD_id() + "");
                                    params.put("preferred", drinkModel.getIs_preferred() + "");
                                    params.put("favourite", drinkModel.getD_favourite() + "");
                                    // Both created and updated are stamped with the time of
                                    // sending rather than stored dates, so a retried row reports
                                    // the later time.
                                    params.put("created", PrileLixProperties.dateFormat.format(new Date()));
                                    params.put("updated", PrileLixProperties.dateFormat.format(new Date()));
                                    params.put("lang", Locale.getDefault().getLanguage());

                                    JSONObject result = HttpRequester.HttpPostRequest(PlatformSyncService.this, "https://portal.example/DataSync/serviceAddPreference", params, false);

                                    // Only "success" removes the row; an "existed" reply keeps it
                                    // queued.
                                    if (result.getString("status").equalsIgnoreCase("success")) {

                                        platformSyncBL.deleteByUUID(result.getString("syncUUID"));
                                    }
                                } catch (Exception e) {
                                    new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(PlatformSyncService.this.getApplicationContext(), e);
                                }
                            }

                            break;
                        }
                        case 12: {
                            /*insert data on server*/
                            if (syncRow.getRecord_operation() == 1) {
                                PreferredDrinkingDaysModel preferredDrinkingDaysModel = null;
                                preferredDrinkingDaysBL = new PreferredDrinkingDaysBL(this.getApplicationContext());
                                preferredDrinkingDaysModel = preferredDrinkingDaysBL.getPreferredDrinkingDaysModelSync((int) syncRow.getRecord_id());

                                if (preferredDrinkingDaysModel != null) {

                                    try {
                                        HashMap<String, String> params = new HashMap<String, String>();
                                        params.put("syncUUID", syncRow.getUuid_platform_sync());
                                        params.put("uuid", MeSession.currentUserModel.getU_uuid());
                                        params.put("access_token", MeSession.currentUserModel.getU_access_token());
                                        params.put("device_UID", device_UID);
                                        params.put("preferredDay", preferredDrinkingDaysModel.getWeek_day() + "");
                                        params.put("preferredTime", preferredDrinkingDaysModel.getPreferred_time() + "");
                                        params.put("dayPreferenceUuid", preferredDrinkingDaysModel.getUuid());
                                        params.put("createdDate", PrileLixProperties.dateFormat.format(preferredDrinkingDaysModel.getCreated_date()));
                                        params.put("lang", Locale.getDefault().getLanguage());

                                        String url = "https://portal.example/user/serviceAddPreferredDay";

                                        JSONObject json = HttpRequester.HttpPostRequest(PlatformSyncService.this, url, params, false);
                                        // Only "success" removes the row in both branches of this
                                        // case.
                                        if (json.getString("status").equalsIgnoreCase("success")) {

                                            platformSyncBL.deleteByUUID(json.getString("syncUUID"));
                                        }
                                    } catch (Exception e) {
                                        new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(PlatformSyncService.this.getApplicationContext(), e);
                                    }

                                }

                            } else if (syncRow.getRecord_operation() == 3) {
                                /*delete data on server*/
                                try {
                                    // The delete request carries the user, access token, device,
                                    // language and sync UUID.
                                    HashMap<String, String> params = new HashMap<String, String>();
                                    params.put("syncUUID", syncRow.getUuid_platform_sync());
                                    params.put("uuid", MeSession.currentUserModel.getU_uuid());
                                    params.put("access_token", MeSession.currentUserModel.getU_access_token());
                                    params.put("device_UID", device_UID);
                                    params.put("lang", Locale.getDefault().getLanguage());

                                    String url = "https://portal.example/user/serviceDeletePreferredDay";

                                    JSONObject json = HttpRequester.HttpPostRequest(PlatformSyncService.this, url, params, false);

                                    if (json.getString("status").equalsIgnoreCase("success")) {

                                        platformSyncBL.deleteByUUID(json.getString("syncUUID"));
                                    }
                                } catch (Exception e) {
                                    new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(PlatformSyncService.this.getApplicationContext(), e);
                                }

                            }
                            break;
                        }

                        case 13: {
                            /*insert data on server*/
                            if (syncRow.getRecord_operation() == 1) {
                                PreferredDrinkingLocationModel preferredDrinkingLocationModel = null;
                                preferredLocationBL = new PreferredDrinkingLocationBL(PlatformSyncService.this.getApplicationContext());
                                preferredDrinkingLocationModel = preferredLocationBL.getPreferredLocationToSync((int) syncRow.getRecord_id());

                                if (preferredDrinkingLocationModel != null) {

                                    try {
                                        HashMap<String, String> params = new HashMap<String, String>();
                                        params.put("syncUUID", syncRow.getUuid_platform_sync());
                                        params.put("uuid", MeSession.currentUserModel.getU_uuid());
                                        params.put("access_token", MeSession.currentUserModel.getU_access_token());
                                        params.put("device_UID", device_UID);
                                        params.put("lang", Locale.getDefault().getLanguage());
                                        params.put("locName", preferredDrinkingLocationModel.getName());
                                        params.put("customName", preferredDrinkingLocationModel.getCustom_name());
                                        // Coordinates are converted to text by string
                                        // concatenation, so they are sent in Java's default
                                        // decimal form.
                                        params.put("locLatitude", preferredDrinkingLocationModel.getLatitude() + "");
                                        params.put("locLongitude", preferredDrinkingLocationModel.getLongitude() + "");
                                        params.put("locType", preferredDrinkingLocationModel.getLocation_type());
                                        params.put("preferredLocUuid", preferredDrinkingLocationModel.getUuid());
                                        params.put("nudges", preferredDrinkingLocationModel.getIs_for_nudge() + "");
                                        params.put("archived", preferredDrinkingLocationModel.getIsArchived() + "");
                                        params.put("createdDate", PrileLixProperties.dateFormat.format(preferredDrinkingLocationModel.getCreated_date()));

                                        String url = "https://portal.example/user/serviceAddPreferredLoc";

                                        JSONObject json = HttpRequester.HttpPostRequest(PlatformSyncService.this, url, params, false);
                                        if (json.getString("status").equalsIgnoreCase("success")) {

                                            platformSyncBL.deleteByUUID(json.getString("syncUUID"));
                                        }
                                    } catch (Exception e) {
                                        new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(PlatformSyncService.this.getApplicationContext(), e);
                                    }

                                }

                            } else if (syncRow.getRecord_operation() == 2) {
                                /*update data on server*/
                                PreferredDrinkingLocationModel preferredDrinkingLocationModel = null;
                                preferredLocationBL = new PreferredDrinkingLocationBL(PlatformSyncService.this.getApplicationContext());
                                preferredDrinkingLocationModel = preferredLocationBL.getPreferredLocationToSync((int) syncRow.getRecord_id());

                                if (preferredDrinkingLocationModel != null) {

                                    try {
                                        HashMap<String, String> params = new HashMap<String, String>();
                                        params.put("syncUUID", syncRow.getUuid_platform_sync());
                                        params.put("uuid", MeSession.currentUserModel.getU_uuid());
                                        params.put("preferredLocUuid", preferredDrinkingLocationModel.getUuid());
                                        params.put("nudges", preferredDrinkingLocationModel.getIs_for_nudge() + "");
                                        params.put("access_token", MeSession.currentUserModel.getU_access_token());
                                        params.put("device_UID", device_UID);
                                        params.put("lang", Locale.getDefault().getLanguage());

                                        String url = "https://portal.example/user/serviceUpdatePreferredLoc";

                                        // As with add and delete, only "success" removes an update
                                        // row.
                                        JSONObject json = HttpRequester.HttpPostRequest(PlatformSyncService.this, url, params, false);
                                        if (json.getString("status").equalsIgnoreCase("success")) {

                                            platformSyncBL.deleteByUUID(json.getString("syncUUID"));
                                        }
                                    } catch (Exception e) {
                                        new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(PlatformSyncService.this.getApplicationContext(), e);
                                    }

                                }

                            } else if (syncRow.getRecord_operation() == 3) {
                                /*delete data on server*/
                                try {
                                    HashMap<String, String> params = new HashMap<String, String>();
                                    params.put("syncUUID", syncRow.getUuid_platform_sync());
                                    params.put("uuid", MeSession.currentUserModel.getU_uuid());
                                    params.put("access_token", MeSession.currentUserModel.getU_access_token());
                                    params.put("device_UID", device_UID);
                                    params.put("lang", Locale.getDefault().getLanguage());

                                    String url = "https://portal.example/user/serviceDeletePreferredLoc";

                                    JSONObject json = HttpRequester.HttpPostRequest(PlatformSyncService.this, url, params, false);
                                    if (json.getString("status").equalsIgnoreCase("success")) {

                                        platformSyncBL.deleteByUUID(json.getString("syncUUID"));
                                    }
                                } catch (Exception e) {
                                    new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(PlatformSyncService.this.getApplicationContext(), e);
                                }

                            }

                            break;
                        }
                        case 15: {
                            // Emotion entries: operation 1 adds the entry and may attach a social
                            // feed item. Every other operation sends the archive form, with the
                            // archived flag, to the same serviceAddEmotion endpoint.
                            if (syncRow.getRecord_operation() == 1)/*insert data on server*/ {
                                UserEmotionbl userEmotionbl = null;
                                userEmotionbl = new UserEmotionbl(this.getApplicationContext());

                                UserEmotionModel userEmotionModel = null;
                                userEmotionModel = userEmotionbl.getUserEmotionToSync((int) syncRow.getRecord_id());

                                if (userEmotionModel != null) {

                                    try {
                                        HashMap<String, String> params = new HashMap<String, String>();
                                        params.put("syncUUID", syncRow.getUuid_platform_sync());
                                        params.put("uuid", MeSession.currentUserModel.getU_uuid());
                                        params.put("access_token", MeSession.currentUserModel.getU_access_token());
                                        params.put("device_UID", device_UID);
                                        params.put("lang", Locale.getDefault().getLanguage());
                                        params.put("emotionUuid", userEmotionModel.getUuid());
                                        params.put("moodCategory", userEmotionModel.getType() + "");
                                        // The model's type is sent as moodCategory and its mood
                                        // category as moodSubcategory, so the server's category is
                                        // the local type value.
                                        params.put("moodSubcategory", userEmotionModel.getMood_category() + "");
                                        params.put("created", PrileLixProperties.dateFormat.format(userEmotionModel.getCreated()));
                                        params.put("forDate", PrileLixProperties.dateFormat.format(userEmotionModel.getForDate()));

                                        // Feed fields are attached only when the permission-all
                                        // value is 1 and the entry's created date has a day
                                        // interval of 0 from now. Older entries are synced without
                                        // a feed item.
                                        if (CurrentStatus.userSocialPrivacySettingsModel.getPermissionAll() == 1) {
                                            if (dateFunctions.intervelBetwen2DateInDays(new Date(), userEmotionModel.getCreated()) == 0) {
                                                params.put("sharePrivacyType", PrileLixProperties.ACSocialPrivacyType.All.value + "");
                                                String readingMessage = "";
                                                // Type 1 produces a "Sleep" feed built from the
                                                // sleep label; any other type produces a "Mood" feed
                                                // prefixed with the feels string.
                                                if (userEmotionModel.getType() == 1) {
                                                    params.put("feedType", "Sleep");
                                                    // The drinks count is taken over the span from
                                                    // decrementDateByDays(get10HoursOfDate(created), 1)
                                                    // up to get10HoursOfDate(created), so the message
                                                    // pairs the entry with drinking in the day before
                                                    // it. The message ends with a trailing space.
                                                    readingMessage = ACHomeDetailActivity.sleepString(PlatformSyncService.this.getApplicationContext(), userEmotionModel.getMood_category()) + " " + getResources().getString(R.string.HOME_FEED_EMOTION_SOCIAL) + " " + new UserAlcoholConsumptionBL(PlatformSyncService.this.getApplicationContext()).drinksCountByCategory(MeSession.currentUserModel.getU_id(), dateFunctions.decrementDateByDays(dateFunctions.get10HoursOfDate(userEmotionModel.getCreated()), 1), dateFunctions.get10HoursOfDate(userEmotionModel.getCreated())) + " ";
                                                } else {
                                                    params.put("feedType", "Mood");
                                                    readingMessage = getResources().getString(R.string.FEELS_KEY) + " " + ACHomeDetailActivity.moodString(PlatformSyncService.this.getApplicationContext(), userEmotionModel.getMood_category()) + " " + getResources().getString(R.string.HOME_FEED_EMOTION_SOCIAL) + " " + new UserAlcoholConsumptionBL(PlatformSyncService.this.getApplicationContext()).drinksCountByCategory(MeSession.currentUserModel.getU_id(), dateFunctions.decrementDateByDays(dateFunctions.get10HoursOfDate(userEmotionModel.getCreated()), 1), dateFunctions.get10HoursOfDate(userEmotionModel.getCreated())) + " ";
                                                }
                                                params.put("feedMessage", readingMessage);
                                            }
                                        }
                                        String url = "https://portal.example/User/serviceAddEmotion";

                                        JSONObject json = HttpRequester.HttpPostRequest(PlatformSyncService.this, url, params, false);

                                        // Only "success" removes the emotion row.
                                        if (json.getString("status").equalsIgnoreCase("success"))
                                            platformSyncBL.deleteByUUID(json.getString("syncUUID"));

                                    } catch (Exception e) {
                                        new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(PlatformSyncService.this.getApplicationContext(), e);
                                    }
                                }

                            } else /*Archive data on server*/ {
                                UserEmotionbl userEmotionbl = null;
                                userEmotionbl = new UserEmotionbl(this.getApplicationContext());

                                UserEmotionModel userEmotionModel = null;
                                userEmotionModel = userEmotionbl.getUserEmotionToSync((int) syncRow.getRecord_id());

                                if (userEmotionModel != null) {

                                    try {
                                        HashMap<String, String> params = new HashMap<String, String>();
                                        params.put("syncUUID", syncRow.getUuid_platform_sync());
                                        params.put("uuid", MeSession.currentUserModel.getU_uuid());
                                        params.put("access_token", MeSession.currentUserModel.getU_access_token());
                                        params.put("device_UID", device_UID);
                                        params.put("emotionUuid", userEmotionModel.getUuid());
                                        params.put("moodSubcategory", userEmotionModel.getMood_category() + "");
                                        params.put("archived", userEmotionModel.getArchived() + "");
                                        params.put("lang", Locale.getDefault().getLanguage());

                                        String url = "https://portal.example/User/serviceAddEmotion";

                                        JSONObject json = HttpRequester.HttpPostRequest(PlatformSyncService.this, url, params, false);
                                        if (json.getString("status").equalsIgnoreCase("success"))
                                            platformSyncBL.deleteByUUID(json.getString("syncUUID"));

                                    } catch (Exception e) {
                                        new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(PlatformSyncService.this.getApplicationContext(), e);
                                    }
                                }
                            }
                            // no break: emotion records continue into the goal status sync below
                        }
                        case 17: {
                            /*<----------------------- Updating user Goal status on platform ----------------------->*/
                            String goalInfo = preferences.getString(syncRow.getUuid_platform_sync(), null);
                            // Both a missing entry and the literal text "null" skip the request,
                            // leaving the row queued.
                            if (goalInfo != null && !goalInfo.equals("null")) {
                                try {
                                    HashMap<String, String> param = new HashMap<String, String>();
                                    param.put("syncUUID", syncRow.getUuid_platform_sync());
                                    param.put("uuid", MeSession.currentUserModel.getU_uuid());
                                    param.put("access_token", MeSession.currentUserModel.getU_access_token());
                                    param.put("device_UID", device_UID);
                                    param.put("goalInfo", goalInfo.toString());
                                    param.put("lang", Locale.getDefault().getLanguage());
                                    param.put("solutionType", getString(R.string.kSOLUTION_TYPE_VALUE));

                                    // "success" or "existed" removes the row; a failure is only
                                    // printed.
                                    JSONObject json4 = HttpRequester.HttpPostRequest(this, "https://portal.example/User/serviceTrackUserGoalStatus", param, false);
                                    if (json4.getString("status").equalsIgnoreCase("success") || json4.getString("status").equalsIgnoreCase("existed"))
                                        platformSyncBL.deleteByUUID(json4.getString("syncUUID"));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            break;
                        }
                        case 19: {
                            /*<-------------------------- Updating Language Preference --------------------->*/
                            try {
                                // Sends only the device's current language, with the usual user,
                                // token, device and sync UUID fields, to the language preference
                                // endpoint.
                                HashMap<String, String> params1 = new HashMap<String, String>();
                                params1.put("syncUUID", syncRow.getUuid_platform_sync());
                                params1.put("uuid", MeSession.currentUserModel.getU_uuid());
                                params1.put("access_token", MeSession.currentUserModel.getU_access_token());
                                params1.put("device_UID", device_UID);
                                params1.put("lang", Locale.getDefault().getLanguage());

                                JSONObject json4 = HttpRequester.HttpPostRequest(this, "https://portal.example/dataSync/updateLanguagePreference", params1, false);
                                if (json4.getString("status").equalsIgnoreCase("success") || json4.getString("status").equalsIgnoreCase("existed"))
                                    platformSyncBL.deleteByUUID(json4.getString("syncUUID"));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            break;
                        }

                        case 23: {
                            // Reports the app's package name and version together with the stored
                            // device details.
                            DeviceBL deviceBL = new DeviceBL(this.getApplicationContext());
                            MeSession.checkNGetUserDeviceInfo(this.getApplicationContext());

                            // As in registration, a missing device model triggers
                            // LoginActivity.storeRegistrationId with a null id before
                            // getDeviceInfo is read.
                            if (MeSession.currentDeviceModel == null) {
                                new LoginActivity().storeRegistrationId(getApplicationContext(), null);
                            }

                            DeviceModel deviceModel = deviceBL.getDeviceInfo();

                            try {
                                HashMap<String, String> params = new HashMap<String, String>();
                                params.put("syncUUID", syncRow.getUuid_platform_sync());
                                params.put("uuid", MeSession.currentUserModel.getU_uuid());
                                params.put("access_token", MeSession.currentUserModel.getU_access_token());
                                params.put("device_UID", device_UID);
                                params.put("appID", getApplicationContext().getPackageName());
                                params.put("appVersion", getResources().getString(R.string.app_version));

                                // When no device record exists, the platform, type, registration
                                // and account fields are simply left out and the request is still
                                // sent.
                                if (deviceModel != null) {
                                    params.put("platform_name", deviceModel.getPlatformName());
                                    params.put("platform_version", deviceModel.getPlatformVersion());
                                    params.put("type", deviceModel.getDeviceType());
                                    params.put("reg_id", deviceModel.getRegistrationId());
                                    params.put("account_email", deviceModel.getAccountEmail());
                                }

                                String url = "https://portal.example/DataSync/updateAppVersion";

                                JSONObject json = HttpRequester.HttpPostRequest(PlatformSyncService.this, url, params, false);

                                if (json.getString("status").equalsIgnoreCase("success") || json.getString("status").equalsIgnoreCase("existed"))
                                    platformSyncBL.deleteByUUID(json.getString("syncUUID"));

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            break;
                        }

                        case 24: {
                            EmergencyContactsbl emergencyContactsbl = new EmergencyContactsbl(this.getApplicationContext());
                            // The contact is read before the try. A null result makes the first
                            // field access throw inside the try, so the error is printed and the
                            // row stays queued.
                            EmergencyContactModel emergencyContactModel = emergencyContactsbl.getEmergencyContactByID((int) syncRow.getRecord_id());

                            try {
                                HashMap<String, String> params = new HashMap<String, String>();
                                params.put("syncUUID", syncRow.getUuid_platform_sync());
                                params.put("uuid", MeSession.currentUserModel.getU_uuid());
                                params.put("access_token", MeSession.currentUserModel.getU_access_token());
                                params.put("device_UID", device_UID);
                                params.put("name", emergencyContactModel.getName());
                                params.put("mob_no", emergencyContactModel.getMob_no());
                                params.put("email", emergencyContactModel.getEmail());
                                // The archive flag travels with the full contact, so creating,
                                // editing and archiving a contact all use this one endpoint.
                                params.put("archived", emergencyContactModel.getArchived() + "");
                                params.put("emergency_contact_uuid", emergencyContactModel.getUuid());

                                String url = "https://portal.example/DataSync/serviceSyncEmergencyContacts";

                                JSONObject json = HttpRequester.HttpPostRequest(PlatformSyncService.this, url, params, false);

                                if (json.getString("status").equalsIgnoreCase("success") || json.getString("status").equalsIgnoreCase("existed"))
                                    platformSyncBL.deleteByUUID(json.getString("syncUUID"));

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            break;
                        }

                        case 25: {
                            QuickAddDrinksBL quickAddDrinksBL = new QuickAddDrinksBL(this.getApplicationContext());
                            // Sends a quick-add drink in full, including archived and usual-drink
                            // flags, under its own uuid. A missing record throws inside the try
                            // and keeps the row.
                            QuickAddDrinksModel model = quickAddDrinksBL.getQuickAddedDrink((int) syncRow.getRecord_id());

                            try {
                                HashMap<String, String> params = new HashMap<String, String>();
                                params.put("syncUUID", syncRow.getUuid_platform_sync());
                                params.put("uuid", MeSession.currentUserModel.getU_uuid());
                                params.put("access_token", MeSession.currentUserModel.getU_access_token());
                                params.put("device_UID", device_UID);
                                params.put("drinkId", model.getDrinks_id() + "");
                                params.put("name", model.getName());
                                params.put("quantity", model.getQuantity() + "");
                                params.put("quantityUnitId", model.getQuantity_unit_id() + "");
                                params.put("quantityText", model.getQuantity_text());
                                params.put("cost", model.getCost() + "");
                                params.put("archived", model.getArchived() + "");
                                params.put("usualDrink", model.getUsualDrink() + "");
                                params.put("quickAddDrinkUuid", model.getUuid());

                                String url = "https://portal.example/DataSync/serviceSyncQuickAdd";

                                JSONObject json = HttpRequester.HttpPostRequest(PlatformSyncService.this, url, params, false);

                                if (json.getString("status").equalsIgnoreCase("success") || json.getString("status").equalsIgnoreCase("existed"))
                                    platformSyncBL.deleteByUUID(json.getString("syncUUID"));

                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            break;
                        }

                        case 26: {
                            BACBL bacbl = new BACBL(this.getApplicationContext());
                            // Sends a stored BAC value with its source, created date, uuid,
                            // related uac uuid and do-not-display flag.
                            BACModel bacModel = bacbl.getBACModel((int) syncRow.getRecord_id());

                            try {
                                HashMap<String, String> params = new HashMap<String, String>();
                                params.put("syncUUID", syncRow.getUuid_platform_sync());
                                params.put("uuid", MeSession.currentUserModel.getU_uuid());
                                params.put("access_token", MeSession.currentUserModel.getU_access_token());
                                params.put("device_UID", device_UID);
                                params.put("bac_value", bacModel.getBac_value() + "");
                                params.put("bac_src", bacModel.getBac_src() + "");
                                params.put("bac_createdDate", PrileLixProperties.dateFormat.format(bacModel.getCreated_date()));
                                params.put("bac_uuid", bacModel.getUuid());
                                params.put("uac_uuid", bacModel.getUacUUID());
                                params.put("bac_doNotDisplay", bacModel.getDoNotDisplay() + "");


                                String url = "https://portal.example/DataSync/serviceSyncBac";

                                JSONObject json = HttpRequester.HttpPostRequest(PlatformSyncService.this, url, params, false);

                                if (json.getString("status").equalsIgnoreCase("success") || json.getString("status").equalsIgnoreCase("existed"))
                                    platformSyncBL.deleteByUUID(json.getString("syncUUID"));

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            break;
                        }

                        case 27: {
                            // The payload comes from the default preferences, keyed by this row's
                            // sync UUID. It is parsed inside the try, so a missing or malformed
                            // value is caught locally and the row stays queued.
                            String response = preferences.getString(syncRow.getUuid_platform_sync(), null);

                            try {
                                // A null or malformed stored string makes the JSONObject
                                // constructor throw, so nothing is sent.
                                JSONObject stroopTestStatus = new JSONObject(response);
                                HashMap<String, String> params = new HashMap<String, String>();
                                params.put("syncUUID", syncRow.getUuid_platform_sync());
                                params.put("uuid", MeSession.currentUserModel.getU_uuid());
                                params.put("access_token", MeSession.currentUserModel.getU_access_token());
                                params.put("device_UID", device_UID);
                                // "createdDate" must be stored as a JSON string, since the cast
                                // throws ClassCastException for any other type. "scored" is
                                // converted to text whatever its type.
                                params.put("createdDate", (String) stroopTestStatus.get("createdDate"));
                                params.put("scored", stroopTestStatus.get("scored") + "");

                                String url = "https://portal.example/user/serviceSaveStroopTestStatus";

                                JSONObject json = HttpRequester.HttpPostRequest(PlatformSyncService.this, url, params, false);

                                if (json.getString("status").equalsIgnoreCase("success") || json.getString("status").equalsIgnoreCase("existed")) {
                                    platformSyncBL.deleteByUUID(json.getString("syncUUID"));
                                    // After a successful send, the stored payload is removed under
                                    // the echoed syncUUID with a synchronous commit, so a later
                                    // pass cannot send the same result again.
                                    SharedPreferences.Editor editor = preferences.edit();
                                    editor.remove(json.getString("syncUUID"));
                                    editor.commit();
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            break;
                        }

                        case 28: {
                            // The time zone comes from the "timeZone" preference. When it is
                            // absent, a null value is put into the map and the request is still
                            // attempted.
                            String timeZone = preferences.getString("timeZone", null);

                            try {
                                HashMap<String, String> params = new HashMap<String, String>();
                                params.put("syncUUID", syncRow.getUuid_platform_sync());
                                params.put("uuid", MeSession.currentUserModel.getU_uuid());
                                params.put("access_token", MeSession.currentUserModel.getU_access_token());
                                params.put("device_UID", device_UID);
                                params.put("timeZone", timeZone);

                                String url = "https://portal.example/User/serviceUpdateUserTimeZone";

                                JSONObject json = HttpRequester.HttpPostRequest(PlatformSyncService.this, url, params, false);

                                if (json.getString("status").equalsIgnoreCase("success") || json.getString("status").equalsIgnoreCase("existed"))
                                    platformSyncBL.deleteByUUID(json.getString("syncUUID"));

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            break;
                        }

                        case 29: {
                            // Predictive goal triggers are sent only on the day they were queued.
                            // The row's updated date and now are formatted with
                            // PrileLixProperties.simpleDateDisplayFormat and compared as text.
                            SimpleDateFormat formatter = PrileLixProperties.simpleDateDisplayFormat;

                            // For example, a row updated yesterday formats differently from today,
                            // so it is deleted under its own sync UUID without any request. A row
                            // from today posts the trigger with its updated date as forDate.
                            if (formatter.format(syncRow.getUpdated_date()).equals(formatter.format(new Date()))) {

                                try {
                                    HashMap<String, String> params = new HashMap<String, String>();
                                    params.put("syncUUID", syncRow.getUuid_platform_sync());
                                    params.put("uuid", MeSession.currentUserModel.getU_uuid());
                                    params.put("access_token", MeSession.currentUserModel.getU_access_token());
                                    params.put("device_UID", device_UID);
                                    params.put("trigger", "PREDICTIVE_ACHIEVE_GOAL");
                                    params.put("forDate", PrileLixProperties.dateFormat.format(syncRow.getUpdated_date()));
                                    params.put("solutionType", getString(R.string.kSOLUTION_TYPE_VALUE));

                                    String url = "https://portal.example/User/serviceTriggerBI";

                                    JSONObject json = HttpRequester.HttpPostRequest(PlatformSyncService.this, url, params, false);

                                    if (json.getString("status").equalsIgnoreCase("success") || json.getString("status").equalsIgnoreCase("existed"))
                                        platformSyncBL.deleteByUUID(json.getString("syncUUID"));

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else
                                platformSyncBL.deleteByUUID(syncRow.getUuid_platform_sync());
                            break;
                        }
                        case 30: {
                            /*<-------------------------- Updating Social Privacy Settings --------------------->*/
                            try {
                                HashMap<String, String> params = new HashMap<String, String>();
                                params.put("syncUUID", syncRow.getUuid_platform_sync());
                                params.put("uuid", MeSession.currentUserModel.getU_uuid());
                                params.put("access_token", MeSession.currentUserModel.getU_access_token());
                                params.put("device_UID", device_UID);
                                // The privacy settings JSON is sent under the key held in
                                // PrileLixProperties.SOCIAL_PRIVACY_SETTINGS_KEY.
                                params.put(PrileLixProperties.SOCIAL_PRIVACY_SETTINGS_KEY, new UserSocialPrivacySettingsBL(getApplicationContext()).getPrivacyInfoToSync().toString());

                                String url = "https://portal.example/user/updateSocialPrivacySettings";

                                JSONObject json = HttpRequester.HttpPostRequest(PlatformSyncService.this, url, params, false);

                                if (json.getString("status").equalsIgnoreCase("success") || json.getString("status").equalsIgnoreCase("existed"))
                                    platformSyncBL.deleteByUUID(json.getString("syncUUID"));

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            break;
                        }

                        case 33: {
                            /*<-------------------------- Updating Daily Goal --------------------->*/
                            try {
                                HashMap<String, String> params = new HashMap<String, String>();
                                params.put("syncUUID", syncRow.getUuid_platform_sync());
                                params.put("uuid", MeSession.currentUserModel.getU_uuid());
                                params.put("access_token", MeSession.currentUserModel.getU_access_token());
                                params.put("device_UID", device_UID);
                                // The daily goal row is read by record id and sent as its text
                                // form under "userDailyGoals2". A missing row throws inside the
                                // try and keeps the row.
                                params.put("userDailyGoals2", new DailyGoalBL(getApplicationContext()).getRowByID((int) syncRow.getRecord_id()).toString());

                                String url = "https://portal.example/user/serviceUpdateUserDailyGoal";

                                JSONObject json = HttpRequester.HttpPostRequest(PlatformSyncService.this, url, params, false);

                                if (json.getString("status").equalsIgnoreCase("success") || json.getString("status").equalsIgnoreCase("existed"))
                                    platformSyncBL.deleteByUUID(json.getString("syncUUID"));

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            break;
                        }
                        case 34: {
                            // Reuses the preferred-drinking-days record but sends it as a craving
                            // day and time. Operation 1 calls setUserCraving and operation 3 calls
                            // deleteUserCraving; only "success" removes the row.
                            if (syncRow.getRecord_operation() == 1)/*insert data on server*/ {

                                PreferredDrinkingDaysModel preferredDrinkingDaysModel = null;
                                preferredDrinkingDaysBL = new PreferredDrinkingDaysBL(this.getApplicationContext());
                                preferredDrinkingDaysModel = preferredDrinkingDaysBL.getPreferredDrinkingDaysModelSync((int) syncRow.getRecord_id());

                                if (preferredDrinkingDaysModel != null) {

                                    HashMap<String, String> params = new HashMap<String, String>();
                                    params.put("syncUUID", syncRow.getUuid_platform_sync());
                                    params.put("uuid", MeSession.currentUserModel.getU_uuid());
                                    params.put("access_token", MeSession.currentUserModel.getU_access_token());
                                    params.put("device_UID", device_UID);
                                    params.put("cravingDay", preferredDrinkingDaysModel.getWeek_day() + "");
                                    params.put("cravingTime", preferredDrinkingDaysModel.getPreferred_time() + "");
                                    params.put("dayPreferenceUuid", preferredDrinkingDaysModel.getUuid());
                                    params.put("createdDate", PrileLixProperties.dateFormat.format(preferredDrinkingDaysModel.getCreated_date()));
                                    params.put("lang", Locale.getDefault().getLanguage());

                                    try {
                                        String url = "https://portal.example/user/setUserCraving";

                                        // These requests pass the application context to
                                        // HttpRequester rather than the service; the other
                                        // arguments follow the same pattern as elsewhere.
                                        JSONObject json = HttpRequester.HttpPostRequest(getApplicationContext(), url, params, false);
                                        if (json.getString("status").equalsIgnoreCase("success")) {

                                            platformSyncBL.deleteByUUID(json.getString("syncUUID"));
                                        }
                                    } catch (Exception e) {
                                        new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(getApplicationContext(), e);
                                    }

                                }

                            } else if (syncRow.getRecord_operation() == 3) {
                                /*delete data on server*/
                                HashMap<String, String> params = new HashMap<String, String>();
                                params.put("syncUUID", syncRow.getUuid_platform_sync());
                                params.put("uuid", MeSession.currentUserModel.getU_uuid());
                                params.put("access_token", MeSession.currentUserModel.getU_access_token());
                                params.put("device_UID", device_UID);
                                params.put("lang", Locale.getDefault().getLanguage());

                                try {
                                    String url = "https://portal.example/user/deleteUserCraving";

                                    JSONObject json = HttpRequester.HttpPostRequest(getApplicationContext(), url, params, false);
                                    if (json.getString("status").equalsIgnoreCase("success")) {

                                        platformSyncBL.deleteByUUID(json.getString("syncUUID"));
                                    }
                                } catch (Exception e) {
                                    new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(getApplicationContext(), e);
                                }

                            }
                            break;
                        }
                        case 35: {
                            try {
                                DrinkFreeDay drinkFreeDay = new DrinkFreeDay();
                                // Loads the drink-free day record. For response types 2 and 3, a
                                // null or empty relationship uuid is replaced with a random UUID
                                // on the in-memory model before it is serialized.
                                drinkFreeDay = drinkFreeDay.getModel(getApplicationContext(),(int) syncRow.getRecord_id());
                                if(drinkFreeDay.getResponse_type() == 2 || drinkFreeDay.getResponse_type() == 3)
                                    if(drinkFreeDay.getRelationship_uuid() == null || drinkFreeDay.getRelationship_uuid().equalsIgnoreCase(""))
                                        drinkFreeDay.setRelationship_uuid(UUID.randomUUID().toString());

                                HashMap<String, String> params = new HashMap<String, String>();
                                params.put("uuid", MeSession.currentUserModel.getU_uuid());
                                params.put("accessToken", MeSession.currentUserModel.getU_access_token());
                                params.put("userDidNotDrinkUpdate", drinkFreeDay.toJSONObject().toString());
                                // The token is sent under both "accessToken" and "access_token".
                                params.put("access_token", MeSession.currentUserModel.getU_access_token());
                                params.put("syncUUID", syncRow.getUuid_platform_sync());
                                params.put("solutionType", getApplicationContext().getString(R.string.kSOLUTION_TYPE_VALUE));

                                JSONObject json = HttpRequester.HttpPostRequest(getApplicationContext(), "https://portal.example/user/userDidNotDrinkUpdate", params, false);
                                // Delivery needs a non-"null" response and a "success" status.
                                // Only then is the row removed and "kNUDGE_ALCOHOL_PLACE_DATE" set
                                // to now, written asynchronously by apply.
                                if (!json.toString().equalsIgnoreCase("null") && json.getString("status").equalsIgnoreCase("success")){
                                    platformSyncBL.deleteByUUID(json.getString("syncUUID"));
                                    // The local editor variable shadows the preferences field
                                    // inside this block only.
                                    SharedPreferences.Editor preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();
                                    preferences.putString("kNUDGE_ALCOHOL_PLACE_DATE", PrileLixProperties.dateFormat.format(new Date()));
                                    preferences.apply();
                                }
                            }catch (Exception e){
                            }
                            break;
                        }
                        case 36: {
                            // Operation 1 posts a new craving response and operation 2 an update.
                            int op = syncRow.getRecord_operation();
                            String url = null;
                            if(op == 1)
                                url = "https://portal.example/clinical/userCravingResponse";
                            else if(op == 2)
                                url = "https://portal.example/clinical/updateCraving";

                            HashMap<String, String> params = new HashMap<String, String>();
                            CravingsModel cravingsModel = (new CravingsModel()).getModel(getApplicationContext(), (int) syncRow.getRecord_id());
                            params.put("cravingResponse", cravingsModel.toJSONObject().toString());
                            params.put("syncUUID", syncRow.getUuid_platform_sync());

                            // The clinical endpoints pass true as the last HttpRequester argument,
                            // where most other cases pass false.
                            JSONObject json = HttpRequester.HttpPostRequest(getApplicationContext(), url, params, true);

                            // This case has no try of its own, so a failure here reaches the outer
                            // handler and ends the pass for every remaining row.
                            if (json.getString("status").equalsIgnoreCase("success") || json.getString("status").equalsIgnoreCase("existed"))
                                platformSyncBL.deleteByUUID(json.getString("syncUUID"));

                            break;
                        }
                        case 40: {
                            HashMap<String, String> params = new HashMap<String, String>();
                            // Sends the reminder's JSON form with only the sync UUID beside it;
                            // user fields are not added here, and failures are not caught within
                            // the case.
                            BreathalyserTestReminder breathalyserTestReminder = (new BreathalyserTestReminder()).getModel(getApplicationContext(), (int) syncRow.getRecord_id());
                            params.put("breathalyserTestReminder", breathalyserTestReminder.toJSONObject().toString());
                            params.put("syncUUID", syncRow.getUuid_platform_sync());

                            JSONObject json = HttpRequester.HttpPostRequest(getApplicationContext(), "https://portal.example/clinical/userBreathalyserTestReminder", params, true);

                            if (json.getString("status").equalsIgnoreCase("success") || json.getString("status").equalsIgnoreCase("existed"))
                                platformSyncBL.deleteByUUID(json.getString("syncUUID"));

                            break;
                        }
                        case 41: {
                            HashMap<String, String> params = new HashMap<String, String>();
                            // Appointment contacts go to the clinical contact endpoint as their
                            // JSON form plus the sync UUID.
                            AppointmentContact appointmentContact = (new AppointmentContact()).getModel(getApplicationContext(), (int) syncRow.getRecord_id());
                            params.put("contact", appointmentContact.toJSONObject().toString());
                            params.put("syncUUID", syncRow.getUuid_platform_sync());

                            JSONObject json = HttpRequester.HttpPostRequest(getApplicationContext(), "https://portal.example/clinical/contact", params, true);

                            if (json.getString("status").equalsIgnoreCase("success") || json.getString("status").equalsIgnoreCase("existed"))
                                platformSyncBL.deleteByUUID(json.getString("syncUUID"));
                            break;
                        }
                        case 42: {
                            HashMap<String, String> params = new HashMap<String, String>();
                            // Appointments follow the same clinical pattern: JSON form plus sync
                            // UUID, true as the final argument, with no local error handling.
                            Appointment appointment =(new Appointment()).getModel(getApplicationContext(), (int) syncRow.getRecord_id());
                            params.put("appointment", appointment.toJSONObject().toString());
                            params.put("syncUUID", syncRow.getUuid_platform_sync());

                            JSONObject json = HttpRequester.HttpPostRequest(getApplicationContext(), "https://portal.example/clinical/appointment", params, true);

                            if (json.getString("status").equalsIgnoreCase("success") || json.getString("status").equalsIgnoreCase("existed"))
                                platformSyncBL.deleteByUUID(json.getString("syncUUID"));
                            break;
                        }
                        case 47: {
                            HashMap<String, String> params = new HashMap<String, String>();
                            ImpactCalculator impactCalculator = new ImpactCalculator().getModel(getApplicationContext(), (int)syncRow.getRecord_id());
                            // Sends the impact-calculator record together with the currency
                            // currently selected in the app.
                            JSONObject object = impactCalculator.toJSONObject();
                            // Currency details are looked up from
                            // PrileLixProperties.selectedCurrency. A null abbreviation or name
                            // falls back to "GBP" or "Pound Sterling".
                            CurrencyModel currencyModel = CurrencyModel.getCurrency(getApplicationContext(),PrileLixProperties.selectedCurrency);
                            // JSONObject.accumulate adds the key when it is absent. If
                            // toJSONObject already produced "currencyCode" or "currency", the
                            // value would become a JSON array holding both entries.
                            object.accumulate("currencyCode",(currencyModel.getAbbr() != null) ? currencyModel.getAbbr() : "GBP");
                            object.accumulate("currency",(currencyModel.getName() != null) ? currencyModel.getName() : "Pound Sterling");
                            params.put("data", object.toString());
                            params.put("access_token", MeSession.currentUserModel.getU_access_token());
                            params.put("uuid",MeSession.currentUserModel.getU_uuid());
                            params.put("syncUUID", syncRow.getUuid_platform_sync());

                            JSONObject json2 = HttpRequester.HttpPostRequest(getApplicationContext(), "https://portal.example/impactCalculator/save", params, false);

                            if (json2.getString("status").equalsIgnoreCase("success") || json2.getString("status").equalsIgnoreCase("existed"))
                                platformSyncBL.deleteByUUID(json2.getString("syncUUID"));

                            break;
                        }
                        case 48: {
                            HashMap<String, String> params = new HashMap<String, String>();
                            // Sends a combined sleep-and-mood entry with its categories,
                            // sub-categories, date and note.
                            UserSleepAndMoodModel userSleepAndMoodModel = new UserSleepAndMoodModel().getModel(getApplicationContext(), (int)syncRow.getRecord_id());
                            // The entry's own uuid is put under "uuid" first, but the later put of
                            // the user's uuid under the same key replaces it, so the request
                            // carries the user's uuid.
                            params.put("uuid", userSleepAndMoodModel.getUuid());
                            params.put("sleepCategory", String.valueOf(userSleepAndMoodModel.getSleep_category()));
                            params.put("moodCategory", String.valueOf(userSleepAndMoodModel.getMood_category()));
                            params.put("sleepSubCategory", String.valueOf(userSleepAndMoodModel.getSleep_sub_category()));
                            params.put("moodSubCategory", String.valueOf(userSleepAndMoodModel.getMood_sub_category()));
                            Date date = userSleepAndMoodModel.getFor_date();
                            // The date is formatted as year-month-day with hyphens, for example a
                            // four-digit year, two-digit month and two-digit day, using the
                            // default locale; a null date throws and ends the pass.
                            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
                            String formattedDate = dateFormat.format(date);
                            params.put("forDate", formattedDate);
                            params.put("note", userSleepAndMoodModel.getNote());
                            params.put("access_token", MeSession.currentUserModel.getU_access_token());
                            params.put("syncUUID", syncRow.getUuid_platform_sync());
                            params.put("uuid",MeSession.currentUserModel.getU_uuid());
                            // Logs only the parameter names and the local ids, not the parameter
                            // values.
                            Log.i("Params","Params Sync : "+ params.keySet() + " Emotion UUID : " + userSleepAndMoodModel.getEmotion_uuid() + " ID : "+ userSleepAndMoodModel.getId() + "RecordID : "+syncRow.getRecord_id());
                            JSONObject json3 = HttpRequester.HttpPostRequest(getApplicationContext(), "https://portal.example/DJUserEmotion/create", params, false);
                            Log.i("responseJson","responseJson Sync : "+ json3);
                            if (json3.getString("status").equalsIgnoreCase("success") || json3.getString("status").equalsIgnoreCase("existed"))
                                platformSyncBL.deleteByUUID(json3.getString("syncUUID"));

                            break;
                        }
                        case 49: {
                            HashMap<String, String> params = new HashMap<String, String>();
                            NotificationMessage notificationMessage = new NotificationMessage().getModel(getApplicationContext(), (int)syncRow.getRecord_id());
                            // The notification's JSON form goes under "data" with the user uuid
                            // and sync UUID; no access token is sent.
                            JSONObject object2 = notificationMessage.toJSONObject();
                            params.put("data", object2.toString());
                            params.put("uuid",MeSession.currentUserModel.getU_uuid());
                            params.put("syncUUID", syncRow.getUuid_platform_sync());

                            JSONObject json4 = HttpRequester.HttpPostRequest(getApplicationContext(), "https://portal.example/pushNotification/save", params, false);
                            Log.i("responseJson","responseJson Sync : "+json4);
                            if (json4.getString("status").equalsIgnoreCase("success") || json4.getString("status").equalsIgnoreCase("existed"))
                                platformSyncBL.deleteByUUID(json4.getString("syncUUID"));

                            break;
                        }
                        case 50: {
                            try {
                                // Reloads the current user first, so the names sent are the stored
                                // values at send time rather than those cached earlier in the
                                // pass.
                                MeSession.checkNGetCurrentUser(this.getApplicationContext());
                                HashMap<String, String> params = new HashMap<String, String>();
                                params.put("syncUUID", syncRow.getUuid_platform_sync());
                                params.put("uuid", MeSession.currentUserModel.getU_uuid());
                                params.put("firstName", MeSession.currentUserModel.getU_fname());
                                params.put("middleName", MeSession.currentUserModel.getU_mname());
                                params.put("lastName", MeSession.currentUserModel.getU_lname());
                                params.put("solutionType", getApplicationContext().getString(R.string.kSOLUTION_TYPE_VALUE));

                                // The endpoint string ends with a question mark, and the
                                // parameters are posted as a form in the usual way.
                                JSONObject json = HttpRequester.HttpPostRequest(PlatformSyncService.this, "https://portal.example/updateUserInfo?", params, false);
                                if (json.getString("status").equalsIgnoreCase("success") || json.getString("status").equalsIgnoreCase("existed"))
                                    platformSyncBL.deleteByUUID(json.getString("syncUUID"));

                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            break;
                        }
                        default:
                            // Unknown priorities are left in the queue untouched and are seen
                            // again on every pass.
                            break;

                    }
                }
            }

        }catch (Exception e){
            // Catches anything that escapes a case, such as failures in the clinical cases or a
            // missing current user outside a case's try. It only logs, and the rows not yet
            // reached wait for the next start.
            Log.i("TAG", e.toString());
        }
    }

    /**
     * Delegates unchanged, so IntentService queues the intent for onHandleIntent and its own start
     * mode is returned.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }


    /**
     * Maps the stored "ALCO_PERSONA_STATE" number to the label sent as lastAssessmentType. A
     * missing key reads as 0 and gives "?", states 1 to 4 give the labels below, and any other
     * number leaves the result null. It also reassigns the preferences field to the default
     * preferences.
     */
    public String userPersona(){
        preferences = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext());
        String persona = null;
        int personaState = preferences.getInt("ALCO_PERSONA_STATE", 0);
        switch (personaState) {
            case 0:
                persona = "?";
                break;
            case 1:
                persona = "Non drinker";
                break;
            case 2:
                persona = "Sensible drinker";
                break;
            case 3:
                persona = "Hazardous drinker";
                break;
            case 4:
                persona = "Harmful drinker";
                break;
            default:
                break;
        }

        return persona;
    }
}
