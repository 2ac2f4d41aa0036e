/*
 * Synchronises one signed-in user's data between the device and a remote platform over HTTP,
 * mostly by pulling server state into local storage. fbUserDataSync registers a social-login user
 * or re-identifies one the server already knows, and writes the returned identity into the local
 * user tables. For a returning user it then calls fetchDrinkHistory, which unpacks one large JSON
 * reply section by section into the local business-layer classes, choosing insert or update per
 * record, and then pulls nudge history through getNudgeHistory and recomputes the persona. Smaller
 * methods post did-not-drink updates, friend relations and social-user creation, and register the
 * device's push token. Most public methods store their Context in the shared context field, which
 * fbUserJSON, the image helpers and the two AsyncTasks read later, and most need
 * MeSession.currentUserModel to be loaded already.
 */
package com.milario.prilelix.utilities;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import com.google.firebase.iid.FirebaseInstanceId;
import com.milario.prilelix.ACHomeActivity;
import com.milario.prilelix.alert.bl.EmergencyContactsbl;
import com.milario.prilelix.alert.model.EmergencyContactModel;
import com.milario.prilelix.assessments.bl.ToolsHistorybl;
import com.milario.prilelix.assessments.model.ToolsHistoryModel;
import com.milario.prilelix.chart.bl.UserEmotionbl;
import com.milario.prilelix.chart.model.UserEmotionModel;
import com.milario.prilelix.common.PrileLixProperties;
import com.milario.prilelix.models.Appointment;
import com.milario.prilelix.models.AppointmentContact;
import com.milario.prilelix.models.BreathalyserTestReminder;
import com.milario.prilelix.models.CravingsModel;
import com.milario.prilelix.models.CurrencyModel;
import com.milario.prilelix.models.DrinkFreeDay;
import com.milario.prilelix.models.ImpactCalculator;
import com.milario.prilelix.models.UserSleepAndMoodModel;
import com.milario.prilelix.nudge.bl.BiUserResponseHistoryBL;
import com.milario.prilelix.nudge.model.BiUserResponseHistoryModel;
import com.milario.prilelix.pam.bl.ActivityMappingBL;
import com.milario.prilelix.pam.bl.AlcoDiaryBL;
import com.milario.prilelix.pam.bl.BACBL;
import com.milario.prilelix.pam.bl.DrinkBL;
import com.milario.prilelix.pam.bl.FriendsBL;
import com.milario.prilelix.pam.bl.QuickAddDrinksBL;
import com.milario.prilelix.pam.bl.UserAlcoholConsumedLocationbl;
import com.milario.prilelix.pam.bl.UserAlcoholConsumptionBL;
import com.milario.prilelix.pam.model.ActivityMappingModel;
import com.milario.prilelix.pam.model.AlcoDiaryDetailsModel;
import com.milario.prilelix.pam.model.BACModel;
import com.milario.prilelix.pam.model.DrinkModel;
import com.milario.prilelix.pam.model.QuickAddDrinksModel;
import com.milario.prilelix.pam.model.UserAlcoholConsumedLocationModel;
import com.milario.prilelix.pam.model.UserAlcoholConsumptionModel;
import com.milario.prilelix.pam.model.UserAlcometerBACModel;
import com.milario.prilelix.personalpreferences.bl.DailyGoalBL;
import com.milario.prilelix.personalpreferences.bl.PreferredDrinkingDaysBL;
import com.milario.prilelix.personalpreferences.bl.PreferredDrinkingLocationBL;
import com.milario.prilelix.personalpreferences.bl.UserCravingsBL;
import com.milario.prilelix.personalpreferences.model.DailyGoalModel;
import com.milario.prilelix.personalpreferences.model.PreferredDrinkingDaysModel;
import com.milario.prilelix.personalpreferences.model.PreferredDrinkingLocationModel;
import com.milario.prilelix.social.model.FriendsModel;
import com.milario.prilelix.user.bl.DeviceBL;
import com.milario.prilelix.user.bl.PersonalHealthInfobl;
import com.milario.prilelix.user.bl.Settingsbl;
import com.milario.prilelix.user.bl.UserAlcometerBACBL;
import com.milario.prilelix.user.bl.UserSocialPrivacySettingsBL;
import com.milario.prilelix.user.bl.Userbl;
import com.milario.prilelix.user.model.DeviceModel;
import com.milario.prilelix.user.model.PersonalHealthInfoModel;
import com.milario.prilelix.user.model.SocialLoginDetailsModel;
import com.milario.prilelix.user.model.UserModel;
import com.milario.prilelix.user.model.UserSocialPrivacySettingsModel;
import com.milario.prilelix.utilities.functions.CurrentStatus;
import com.milario.prilelix.utilities.functions.MeSession;
import com.milario.prilelix.webservice.bl.PlatformSyncBL;
import com.milario.dryjanuary.R;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Apart from the fields below, nothing is kept between calls. Each sync method builds fresh
 * business-layer objects for every record it handles, so the fields only hold what the last call
 * left in them.
 */
public class DataSyncHelper {

    /**
     * Tag for the registration status, error_msg and currency log lines; the drink-free-day and
     * sleep logs use literal tags instead.
     */
    String logTag = "DataSyncHelper";
    /**
     * Shared converter that fetchDrinkHistory uses to turn the server's UTC timestamp text into
     * local Date values; fbUserDataSync makes its own local instance instead of using this one.
     */
    DateConvertion dateConvertion = new DateConvertion();
    /**
     * Null until fetchDrinkHistory assigns it; the consumed-location section reads this field
     * rather than the local userAlcoholConsumedLocationbl.
     */
    UserAlcoholConsumedLocationbl consumedLocationBL;
    /**
     * Context of the most recent call. fbUserJSON, getUserProfilePicFromServer, the failure toast
     * and both AsyncTasks read this field rather than a parameter, so it must be set, by the
     * constructor or by a sync method, before they run. With the no-argument constructor it stays
     * null until then.
     */
    Context context = null;

    /**
     * Reassigned by fetchDrinkHistory at its start and again for every record in the drink
     * section, so it ends up holding the last DrinkBL created there.
     */
    DrinkBL drinkBL;

    /**
     * Leaves context null. The nudge-history step at the end of fetchDrinkHistory uses this form
     * and passes the Context into getNudgeHistory, which stores it.
     */
    public DataSyncHelper() {

    }

    /**
     * Setting the Context here lets fbUserJSON and the image helpers run without a sync method
     * being called first.
     */
    public DataSyncHelper(Context context) {
        this.context = context;
    }

    /**
     * Reads the versionCode of this app's own package. NameNotFoundException is rethrown as an
     * unchecked RuntimeException, so storeRegistrationId needs no checked handling around it.
     */
    private static int getAppVersion(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

    /**
     * @return Application's {@code SharedPreferences}.
     */
    private SharedPreferences getGCMPreferences(Context context) {
        // The preferences file is named after the home activity's simple class name and opened in
        // private mode, so it is a different file from the default preferences that the rest of
        // this class writes.
        return context.getSharedPreferences(ACHomeActivity.class.getSimpleName(), Context.MODE_PRIVATE);
    }

    /**
     * The picture address depends on the login source. For "facebook" it asks the Graph API for a
     * 200 by 200 picture of the social ID; for "google" it appends the stored image path to the
     * Google user-content host. Both comparisons are exact and case-sensitive.
     */
    public static Bitmap getUserPic(Context context, UserModel userModel) {
        String pictureUrl = null;

        if (userModel.getU_logged_src().equals("facebook")) {
            pictureUrl = "https://graph.facebook.com/" + userModel.getU_social_id() + "/picture?height=200&width=200";
        } else if (userModel.getU_logged_src().equals("google")) {
            pictureUrl = "https://lh3.googleusercontent.com" + userModel.getUser_image();

        }

        // Any other login source leaves pictureUrl null, so the URL constructor throws
        // MalformedURLException. That, like any network or decoding failure, is reported to
        // analytics and the method returns null; BitmapFactory also gives null for data it cannot
        // decode. The download runs on the calling thread, and DownloadImgTask calls it from
        // doInBackground.
        Bitmap mIcon11 = null;
        try {
            InputStream in = new URL(pictureUrl).openConnection().getInputStream();
            mIcon11 = BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(context, e);
        }

        return mIcon11;
    }

    /**
     * Posts the session user's access token and UUID as a form-encoded body and passes the raw
     * reply to userRelationID, which records success in preferences. It reads
     * MeSession.currentUserModel directly, so the session user must be loaded first; a null
     * session user throws inside the try and is only reported to analytics.
     */
    public void createUpdateUser(Context context) {
        HttpURLConnection urlConnection = null;
        try {
            // The endpoint is fixed. The Context parameter is used only for error reporting and
            // for userRelationID, not stored in the field.
            URL url = new URL("https://platform.example/social/createOrUpdateUser");

            urlConnection = (HttpURLConnection) url.openConnection();

            urlConnection.setRequestMethod("POST");
            urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            // The body is form-encoded, while the reply is asked for as JSON, which userRelationID
            // parses.
            urlConnection.setRequestProperty("Accept", "application/json");


            // The order of the two form fields follows HashMap iteration order, which is not
            // fixed.
            HashMap<String, String> qParams = new HashMap<String, String>();
            qParams.put("access_token", MeSession.currentUserModel.getU_access_token());
            qParams.put("uuid", MeSession.currentUserModel.getU_uuid());

            Uri.Builder builder = new Uri.Builder();
            for (String key : qParams.keySet()) {
                builder.appendQueryParameter(key, qParams.get(key));
            }

            // The encoded query is the request body itself, for example access_token=abc&uuid=u1.
            // appendQueryParameter percent-encodes each value, so the text is plain ASCII.
            String query = builder.build().getEncodedQuery();

            // Content-Length has to equal the bytes writeBytes sends. writeBytes writes the low
            // byte of each char, which matches getBytes here because the encoded query holds only
            // ASCII.
            urlConnection.setRequestProperty("Content-Length", "" + Integer.toString(query.getBytes().length));

            urlConnection.setRequestProperty("Content-Language", "en-US");

            // Allows a cached reply that is up to max_catch_time seconds stale; setUseCaches(true)
            // below lets the connection use a response cache when one is installed.
            urlConnection.addRequestProperty("Cache-Control", "max-stale=" + PrileLixProperties.max_catch_time);

            urlConnection.setUseCaches(true);
            urlConnection.setDoInput(true);
            // Output must be enabled before getOutputStream, or the body cannot be written.
            urlConnection.setDoOutput(true);

            // Opening the output stream connects with the headers set above, so every header has
            // to be set before this line.
            DataOutputStream wr = new DataOutputStream(urlConnection.getOutputStream());

            wr.writeBytes(query);
            wr.flush();
            wr.close();

            // Server Response
            InputStream is = urlConnection.getInputStream();
            // Getting the input stream waits for the server's status. A status of 400 or above
            // makes getInputStream throw, which goes to the catch and skips userRelationID. Each
            // line read gets a '\r' appended, which JSON parsing in userRelationID treats as
            // whitespace.
            BufferedReader rd = new BufferedReader(new InputStreamReader(is));
            String line;
            StringBuffer response = new StringBuffer();
            while ((line = rd.readLine()) != null) {
                response.append(line);
                response.append('\r');
            }
            rd.close();


            // Only a reply that reaches this line can mark the social user as created or updated.
            userRelationID(response.toString(), context);

        } catch (Exception e) {
            new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(context, e);
        } finally {
            // The finally block releases the connection on both the success and the failure path.
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
    }

    /**
     * Serialises one did-not-drink answer to a JSON string. The drink-free-day status goes under
     * "archived" and the selected option under "didNotDrink"; for example status 0 and option 1
     * give {"archived":0,...,"didNotDrink":1}. Both dates are formatted with the shared
     * PrileLixProperties.dateFormat, so they use whatever pattern and time zone that formatter
     * holds at the time. A JSONException is only printed, and whatever was put so far is returned.
     */
    public String didNotDrinkData(int drinkFreeDayStatus, int responseType, String relationshipUUID, int optionSelected, Date updateDate, Date createdDate, String uuid) {

        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("archived", drinkFreeDayStatus);
            jsonObject.put("responseType", responseType);
            jsonObject.put("relationshipUUID", relationshipUUID);
            jsonObject.put("updatedDate", PrileLixProperties.dateFormat.format(updateDate));
            jsonObject.put("createdDate", PrileLixProperties.dateFormat.format(createdDate));
            jsonObject.put("uuid", uuid);
            jsonObject.put("didNotDrink", optionSelected);


        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject.toString();

    }

    /**
     * Registers a social-login user, or re-identifies one the server already knows, and stores the
     * result locally. Order matters: this.context is set first because fbUserJSON reads the field
     * for the location lookup, and the device row must exist before getDeviceInfoToSync reads it.
     * On "success" the user is new and only identity data is stored; on "existed" the user's full
     * history is pulled down through fetchDrinkHistory.
     */
    @SuppressWarnings("unchecked")
    public void fbUserDataSync(Context context, UserModel userModel) throws IOException, JSONException {
        this.context = context;

        DateConvertion dateConvertion = new DateConvertion();
        long userID = 0;

        Userbl userbl = new Userbl(context);
        DeviceBL deviceBL = new DeviceBL(context);
        MeSession.checkNGetUserDeviceInfo(context);

        // If the session still has no device model after checkNGetUserDeviceInfo,
        // storeRegistrationId fetches the push token and saves device info, so getDeviceInfoToSync
        // below has a row to send.
        if (MeSession.currentDeviceModel == null) {
            // to get the current registration Id
            storeRegistrationId(context, null);
        }

        JSONObject ac_user_device_info = deviceBL.getDeviceInfoToSync();

        MeSession.checkNGetCurrentUser(context);
        // Built after the session user is refreshed; fbUserJSON adds the device's last known
        // position and city when they are available.
        JSONObject user = fbUserJSON(userModel);

        // ANDROID_ID is prefixed with "" so that a null from Settings.Secure is sent as the text
        // "null" rather than as a null map value.
        String deviceUID = "" + Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

        HashMap<String, String> request_params = new HashMap<String, String>();

        request_params.put("register_user", user.toString());
        request_params.put("device", ac_user_device_info.toString());
        request_params.put("device_UID", deviceUID);
        request_params.put("appID", context.getPackageName());
        // The app version sent is the R.string.app_version resource, not the package versionCode
        // that getAppVersion reads.
        request_params.put("appVersion", context.getResources().getString(R.string.app_version));
        request_params.put("solutionType", context.getString(R.string.kSOLUTION_TYPE_VALUE));
        // Campaign attribution is optional. If CampaignHelper throws, the exception is printed and
        // the request goes out without whichever campaign fields had not yet been added.
        try {
            CampaignHelper campaignHelper = new CampaignHelper(context);

            request_params.put("campaign_name", campaignHelper.getCampaign());
            request_params.put("campaign_source", campaignHelper.getSource());
            request_params.put("campaign_term", campaignHelper.getTerm());
        } catch (Exception e) {
            e.printStackTrace();
        }

        JSONObject jsonObjectRes = HttpRequester.HttpPostRequest(context, "https://platform.example/user/fbUserRegistration", request_params, false);

        // the response carries access tokens, so only its status is logged
        Log.i(logTag, "fbUserDataSync: " + (jsonObjectRes != null ? jsonObjectRes.optString("status") : null));
        // A reply whose text is "null" means nothing usable came back; the whole block is then
        // skipped and local data is left unchanged.
        if (!jsonObjectRes.toString().equalsIgnoreCase("null")) {
            SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor editor = settings.edit();


            // tokenId is saved to default preferences before the status is checked, so it is kept
            // even from a reply whose status is neither "success" nor "existed".
            if (jsonObjectRes.has("tokenId")) {
                editor.putString("tokenId", jsonObjectRes.getString("tokenId"));
                editor.commit();
            }

            // "success" marks a newly registered user. The reply supplies the access token and
            // optional location fields; country code falls back to "" and city ID to 0 when they
            // are missing.
            if (jsonObjectRes.getString("status").equalsIgnoreCase("success")) {
                userModel.setU_access_token(jsonObjectRes.getString("accessToken"));
                String countryCode = "";

                if (jsonObjectRes.has("countryCode")) {
                    countryCode = jsonObjectRes.getString("countryCode");
                }

                int cityID = 0;

                if (jsonObjectRes.has("citiesId")) {
                    cityID = jsonObjectRes.getInt("citiesId");
                }

                userModel.setCities_id(cityID);
                userModel.setCountry_code(countryCode);

                SharedPreferences.Editor gcmEditor = settings.edit();
                // isRegisterFlag is set only on this branch; the "existed" branch leaves it as it
                // was.
                gcmEditor.putBoolean(PrileLixProperties.isRegisterFlag, true);
                gcmEditor.commit();

                // insertUserData returns the new row ID. The session user and the social login
                // record are refreshed only for a positive ID, so a failed insert leaves MeSession
                // unchanged.
                userID = userbl.insertUserData(userModel);

                // The profile picture download starts in the background straight away, without
                // waiting on the insert result; the task skips it when the model has no social ID.
                new DownloadImgTask(userModel).execute();

                if (userID > 0) {
                    MeSession.currentUserModel = userbl.fetchUserDataByLastLoggedTime();
                    // The login record is built from the session user reloaded by last logged time
                    // rather than from userModel, so it carries the local row ID the insert
                    // produced.
                    SocialLoginDetailsModel socialLoginDetailsModel = new SocialLoginDetailsModel(MeSession.currentUserModel.getU_id(), MeSession.currentUserModel.getU_logged_src(), MeSession.currentUserModel.getU_social_id(), MeSession.currentUserModel.getFb_access_token(), new Date());
                    Settingsbl settingsbl = new Settingsbl(context);
                    settingsbl.insertSocialLogindetails(socialLoginDetailsModel);
                }
                NudgeFunctions nudgeFunctions = new NudgeFunctions();
                nudgeFunctions.timeZomeSync(context);
            } else if (jsonObjectRes.getString("status").equalsIgnoreCase("existed")) {


                // "existed" means the server already knows this user. Its UUID and access token
                // replace the local ones, followed by the optional ethnicity, joined date, country
                // and city.
                userModel.setU_uuid(jsonObjectRes.getString("uuid"));
                userModel.setU_access_token(jsonObjectRes.getString("accessToken"));

                if (jsonObjectRes.has("ethnicityId")) {
                    userModel.setU_ethnicity_id(jsonObjectRes.getInt("ethnicityId"));
                }

                if (jsonObjectRes.has("joinedDate")) {
                    Date u_joinedDate = new Date();
                    try {
                        // The server's joined date is UTC text. It is converted to a local Date
                        // and formatted again with the app's dateFormat. On a parse error the
                        // model keeps its earlier joined date and the error is reported.
                        u_joinedDate = dateConvertion.converUTCdateToLocalDateFormat(jsonObjectRes.getString("joinedDate"));
                        userModel.setU_joined_date(PrileLixProperties.dateFormat.format(u_joinedDate));
                    } catch (ParseException e) {
                        new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(context, e);
                    }
                }

                String countryCode = "";

                if (jsonObjectRes.has("countryCode")) {
                    countryCode = jsonObjectRes.getString("countryCode");
                }

                int cityID = 0;

                if (jsonObjectRes.has("citiesId")) {
                    cityID = jsonObjectRes.getInt("citiesId");
                }

                userModel.setCities_id(cityID);
                userModel.setCountry_code(countryCode);

                // Here the same insertUserData call stores the returning user with the server's
                // UUID and token, so the requests in fetchDrinkHistory below send them.
                userID = userbl.insertUserData(userModel);

                if (userID > 0) {
                    MeSession.currentUserModel = userbl.fetchUserDataByLastLoggedTime();
                    // On this branch the picture download starts only after a successful insert,
                    // and the login source is recorded as the literal "facebook" rather than the
                    // model's source.
                    new DownloadImgTask(userModel).execute();
                    SocialLoginDetailsModel socialLoginDetailsModel = new SocialLoginDetailsModel(MeSession.currentUserModel.getU_id(), "facebook", MeSession.currentUserModel.getU_social_id(), MeSession.currentUserModel.getFb_access_token(), new Date());
                    Settingsbl settingsbl = new Settingsbl(context);
                    settingsbl.insertSocialLogindetails(socialLoginDetailsModel);
                }

                NudgeFunctions nudgeFunctions = new NudgeFunctions();
                nudgeFunctions.timeZomeSync(context);

                // The full history is pulled from the diary endpoint first. If that throws, the
                // error is reported and the method returns at once, skipping the impact calculator
                // fetch. fetchDrinkHistory also runs the nudge-history and persona steps at its
                // end, so each completed call runs them once.
                try {
                    fetchDrinkHistory(context, "https://platform.example/DataSync/serviceSyncAlcoDiary");
                } catch (Exception e) {
                    new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(context, e);
                    return;
                }

                // Failures of the impact calculator fetch are swallowed without being reported;
                // whatever the first fetch stored is kept.
                try {
                    fetchDrinkHistory(context, "https://platform.example/impactCalculator/fetchImpact");
                } catch (Exception ex) {

                }

            } else {
                // Any other status is logged with the server's error_msg. If that key is missing,
                // getString throws a JSONException out of this method.
                Log.i(logTag, "error_msg : " + jsonObjectRes.getString("error_msg"));
            }
        }

    }


    /**
     * Builds the registration JSON from the model's identity fields. Any field that is null is
     * left out, because JSONObject.put with a null value removes the key. Latitude and longitude
     * are added only when a last location is available, and locatedAt only when the address lookup
     * returns a city; a Resources.NotFoundException from that lookup is reported and the city is
     * left out. It reads the context field, so that must be set first.
     */
    @SuppressWarnings("unchecked")
    public JSONObject fbUserJSON(UserModel userModel) throws JSONException {

        JSONObject user = new JSONObject();

        user.put("uuid", userModel.getU_uuid());
        user.put("social_id", userModel.getU_social_id());
        user.put("first_name", userModel.getU_fname());
        user.put("middle_name", userModel.getU_mname());
        user.put("last_name", userModel.getU_lname());
        user.put("display_name", userModel.getU_display_name());
        user.put("DOB", userModel.getU_DOB());
        user.put("gender", userModel.getU_gender());
        user.put("last_logged_time", userModel.getU_last_logged_time());
        user.put("logged_src", userModel.getU_logged_src());
        user.put("terms_and_conditions", userModel.getU_t_c());
        user.put("joined_date", userModel.getU_joined_date());
        user.put("ethnicity_id", userModel.getU_ethnicity_id());
        user.put("email", userModel.getU_email());
        // The social platform's access token is sent here, not the app's own access token.
        user.put("access_token", userModel.getFb_access_token());


        Location loc = new ICEMessageFunction().getLocation(context);

        if (loc != null) {
            user.put("latitude", loc.getLatitude());
            user.put("longitude", loc.getLongitude());
        }

        JSONObject address = null;

        try {
            address = new ICEMessageFunction().locationAddressForICE(context);
        } catch (Resources.NotFoundException e) {
            new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(context, e);
        }

        if (address != null && address.has(PrileLixProperties.ICE_LOCATION_CITY)) {
            user.put("locatedAt", address.getString(PrileLixProperties.ICE_LOCATION_CITY));
        }


        return user;
    }

    /**
     * Pulls the user's full stored state from the given endpoint and merges it into local tables
     * section by section, in a fixed order. Sections missing or null in the reply are skipped.
     * Most sections match incoming records to local rows by UUID; the sections that match on other
     * keys are noted where they occur. In the numbered sections a JSONException, ParseException or
     * NumberFormatException ends the whole method, so earlier sections stay stored while later
     * ones, including the trailing nudge and persona steps, do not run.
     */
    @SuppressWarnings("unchecked")
    public void fetchDrinkHistory(Context context, String url) throws IOException, ParseException, JSONException {
        this.context = context;
        Settingsbl settingsbl = new Settingsbl(context);
        drinkBL = new DrinkBL(context);
        UserAlcoholConsumedLocationbl userAlcoholConsumedLocationbl = new UserAlcoholConsumedLocationbl(context);

        consumedLocationBL = new UserAlcoholConsumedLocationbl(context);

        // The session user is cleared before checkNGetCurrentUser, so the model the next lines
        // read is whatever that call sets, not one held from before. The identity written by
        // fbUserDataSync is then the one sent.
        MeSession.currentUserModel = null;
        MeSession.checkNGetCurrentUser(context);

        String uuid = MeSession.currentUserModel.getU_uuid();

        HashMap<String, String> request_params = new HashMap<String, String>();
        request_params.put("uuid", uuid);
        request_params.put("access_token", MeSession.currentUserModel.getU_access_token());
        request_params.put("appVersion", context.getResources().getString(R.string.app_version));

        request_params.put("withOffset", "1");

        boolean status = false;
        // Success is read from a "success" key holding "true" when it is present, and otherwise
        // from "status" equal to "success". If neither key exists, status stays false and the
        // error branch at the end runs.
        JSONObject jsonObjectRes = HttpRequester.HttpPostRequest(context, url, request_params, false);
        if (jsonObjectRes.has("success")) {
            status = jsonObjectRes.getString("success").equalsIgnoreCase("true");
        } else if (jsonObjectRes.has("status")) {
            status = jsonObjectRes.getString("status").equalsIgnoreCase("success");
        }

        if (status) {

            if (jsonObjectRes != null) {

                int ethnicityID = 0;

                // Ethnicity is applied twice: to the user row and to the settings row.
                // CurrentStatus is refreshed before the update so the settings row ID can be read,
                // and again after so its cached model holds the new value.
                if (jsonObjectRes.has("ethnicityId") && !jsonObjectRes.isNull("ethnicityId")) {
                    ethnicityID = jsonObjectRes.getInt("ethnicityId");
                    Userbl userbl = new Userbl(context);
                    userbl.updateEthnicityIDBySync(ethnicityID);

                    CurrentStatus.checkNGetSettingsDetails(context);

                    settingsbl.updateEthnicitySettingsInfo(CurrentStatus.settingsDetailsModel.getSettings_details_id(), ethnicityID);
                    CurrentStatus.checkNGetSettingsDetails(context);
                }

                // "pa" is only applied when the device fonts support it
                if (jsonObjectRes.has("lang") && !jsonObjectRes.isNull("lang")) {
                    Locale locale = new Locale("en");

                    if (jsonObjectRes.getString("lang").equalsIgnoreCase("pa")) {

                        if (FontManager.enumerateFonts()) {
                            locale = new Locale(jsonObjectRes.getString("lang"));
                        }

                    } else {
                        locale = new Locale(jsonObjectRes.getString("lang"));
                    }

                    // Any language other than "pa" is applied directly. Locale.setDefault changes
                    // the default for the whole process, and updateConfiguration changes this
                    // context's resources, so strings loaded afterwards use the new language.
                    Locale.setDefault(locale);
                    Configuration config = new Configuration();
                    config.locale = locale;
                    context.getResources().updateConfiguration(config, context.getResources().getDisplayMetrics());
                }

                /********************************** User health profile Sync *********************************/

                JSONObject healthProfileDataJson = null;

                // The health profile arrives as JSON text nested in the reply and is parsed into
                // its own object; a profile without a gender is ignored.
                if (jsonObjectRes.has("health_profile") && !jsonObjectRes.isNull("health_profile")) {
                    healthProfileDataJson = new JSONObject(jsonObjectRes.getString("health_profile"));
                }

                if ((healthProfileDataJson != null) && (healthProfileDataJson.has("gender")) && (!healthProfileDataJson.isNull("gender"))) {
                    PersonalHealthInfoModel personalHealthInfoModel = null;

                    try {
                        // Every key read here is required: a missing one throws JSONException out
                        // of the method, while an unreadable date is caught and leaves the model
                        // null.
                        personalHealthInfoModel = new PersonalHealthInfoModel(0, MeSession.checkNGetCurrentUserID(context), healthProfileDataJson.getString("gender"), dateConvertion.converUTCdateToLocalDateFormat(healthProfileDataJson.getString("dob")), healthProfileDataJson.getInt("height"), healthProfileDataJson.getInt("heightUnit"), healthProfileDataJson.getInt("weight"), healthProfileDataJson.getInt("weightUnit"), dateConvertion.converUTCdateToLocalDateFormat(healthProfileDataJson.getString("created")), dateConvertion.converUTCdateToLocalDateFormat(healthProfileDataJson.getString("updated")), healthProfileDataJson.getInt("weeklyGoal"));
                    } catch (ParseException e) {
                        new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(context, e);
                    }

                    MeSession.checkNGetCurrentUser(context);

                    // A profile whose dates could not be read is left as it is on this device.
                    if (MeSession.currentUserModel != null && personalHealthInfoModel != null) {

                        try {
                            // Whether a health row already exists for the local user ID decides
                            // between insert and update.
                            PersonalHealthInfoModel personalHealthInfoModel2 = new PersonalHealthInfobl(context).getPersonalHealthInfoByUser(MeSession.currentUserModel.getU_id());
                            PersonalHealthInfobl personalHealthInfobl = new PersonalHealthInfobl(context);
                            if (personalHealthInfoModel2 == null) {
                                personalHealthInfobl.insertPersonalHealthInfoSync(personalHealthInfoModel);
                            } else {
                                personalHealthInfobl.updatePersonalHealthInfoSync(personalHealthInfoModel);
                            }
                        } catch (ParseException e) {
                            new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(context, e);
                        }

                    }

                }
                //  ########################### <---------------Personal Preferences Details Sync--------------------> ###########################

                // 1. ---------------------User Daily Goals Sync-------------------
                JSONArray userDailyGoals = null;

                // The array is built only when the key holds something other than the text "null";
                // getString gives that text for a JSON null, so this check also rules out a null
                // value.
                if (jsonObjectRes.has("userDailyGoals") && (jsonObjectRes.getString("userDailyGoals") != null) && !jsonObjectRes.getString("userDailyGoals").equalsIgnoreCase("null")) {
                    userDailyGoals = new JSONArray(jsonObjectRes.getString("userDailyGoals"));
                }
                if (userDailyGoals != null) {
                    if (userDailyGoals.length() > 0) {
                        JSONObject obj = null;
                        for (int i = 0; i < userDailyGoals.length(); i++) {
                            obj = userDailyGoals.getJSONObject(i);
                            // Goals are matched by weekday, not by UUID. An existing row for that
                            // weekday gets only its unit count updated, so the incoming UUID and
                            // dates are used only when a row is inserted. Example: weekday 3 with
                            // 2.5 units sets that day's existing row to 2.5.
                            DailyGoalModel dailyGoalModel = new DailyGoalModel(MeSession.currentUserModel.getU_id(), obj.getInt("weekday"), (float)obj.getDouble("noOfUnits"), obj.getString("uuid"), dateConvertion.converUTCdateToLocalDateFormat(obj.getString("createdDate")), dateConvertion.converUTCdateToLocalDateFormat(obj.getString("updatedDate")));
                            DailyGoalBL dailyGoalBL = new DailyGoalBL(context);
                            if (dailyGoalBL.getRowIDByWeekDay(dailyGoalModel.getWeek_day()) > 0) {
                                dailyGoalBL.updateGoalsBySync(dailyGoalModel.getUnits(), dailyGoalModel.getWeek_day());
                            } else {
                                dailyGoalBL.insertGoalsBySync(dailyGoalModel);
                            }
                        }
                    }
                }

                /********************************** Download user profile pic *********************************/

                if ((healthProfileDataJson != null) && (healthProfileDataJson.has("profilePic"))) {
                    // The file name is handed to a background download. A JSON null comes through
                    // as the text "null", which getUserProfilePicFromServer treats as no picture.
                    String userProfilePic = null;
                    userProfilePic = healthProfileDataJson.getString("profilePic");
                    if (userProfilePic != null) {
                        new DownloadProfileImageTask().execute(userProfilePic);
                    }
                }

                // 2. ---------------------Quick add Drinks Sync-------------------
                QuickAddDrinksBL quickAddDrinksBL = new QuickAddDrinksBL(context);
                // Quick-add drinks are not matched by quickAddDrinkUuid but by drink ID plus
                // quantity text: a local row with the same pair is updated, otherwise one is
                // inserted.
                JSONArray quickAddDrinksArray = null;
                if (jsonObjectRes.has("quickAddDrinks") && !jsonObjectRes.isNull("quickAddDrinks")) {
                    quickAddDrinksArray = new JSONArray(jsonObjectRes.getString("quickAddDrinks"));
                }
                if (quickAddDrinksArray != null) {
                    if (quickAddDrinksArray.length() > 0) {
                        JSONObject drinkObj = null;
                        for (int i = 0; i < quickAddDrinksArray.length(); i++) {
                            drinkObj = quickAddDrinksArray.getJSONObject(i);
                            QuickAddDrinksModel quickAddDrinksModel = new QuickAddDrinksModel();
                            quickAddDrinksModel.setDrinks_id(drinkObj.getInt("drinkId"));
                            quickAddDrinksModel.setCost(drinkObj.getString("cost"));
                            quickAddDrinksModel.setArchived((drinkObj.getBoolean("archived") ? 1 : 0));
                            quickAddDrinksModel.setName(drinkObj.getString("name"));
                            // quantity arrives as text and must parse as a float; otherwise
                            // NumberFormatException ends the method. archived is a boolean stored
                            // as 1 or 0.
                            quickAddDrinksModel.setQuantity(Float.parseFloat(drinkObj.getString("quantity")));
                            quickAddDrinksModel.setQuantity_text(drinkObj.getString("quantityText"));
                            quickAddDrinksModel.setQuantity_unit_id(drinkObj.getInt("quantityUnitId"));
                            quickAddDrinksModel.setUser_id(MeSession.currentUserModel.getU_id());
                            quickAddDrinksModel.setUuid(drinkObj.getString("quickAddDrinkUuid"));
                            if (quickAddDrinksBL.getQuickAddDrinkRowIDByDrinkAndQuantity(quickAddDrinksModel.getDrinks_id(), quickAddDrinksModel.getQuantity_text()) == 0) {
                                quickAddDrinksBL.addQuickAddDrinkDetailsBySync(quickAddDrinksModel);
                            } else {
                                quickAddDrinksBL.updateQuickAddDrinkDetailsBySync(quickAddDrinksModel);
                            }
                        }
                    }
                }

                // 3. ---------------------Drinks Details Sync-------------------

                JSONArray jsonArrayDrinks = null;

                // The drink catalogue is matched by server drink ID. Sections 4 to 6 below,
                // covering consumed locations, alcometer readings and consumption records, sit
                // inside the non-empty branch of this array, so they are merged only when the
                // reply carries at least one drink.
                if ((jsonObjectRes.has("drinkDetails")) && (!jsonObjectRes.isNull("drinkDetails"))) {
                    jsonArrayDrinks = new JSONArray(jsonObjectRes.getString("drinkDetails"));
                }

                if (jsonArrayDrinks != null) {

                    if (jsonArrayDrinks.length() > 0) {
                        JSONObject drink = null;
                        for (int i = 0; i < jsonArrayDrinks.length(); i++) {
                            drink = jsonArrayDrinks.getJSONObject(i);

                            DrinkModel drinkModel = new DrinkModel();
                            // IDs and the alcohol content arrive as strings and are parsed here; a
                            // non-numeric value throws NumberFormatException, which propagates to
                            // the caller.
                            drinkModel.setD_id(Integer.parseInt(drink.getString("id")));
                            drinkModel.setD_acunit_id(Integer.parseInt(drink.getString("alcoholContentUnitId")));
                            drinkModel.setD_name(drink.getString("drinkName"));
                            drinkModel.setD_alcohol_content(Float.parseFloat(drink.getString("alcoholContent")));
                            drinkModel.setD_image(drink.getString("image"));
                            drinkModel.setD_dc_id(Integer.parseInt(drink.getString("categoryId")));

                            int isPreferred = 0;
                            int isFavourite = 0;

                            isPreferred = drink.getBoolean("preferred") ? 1 : 0;
                            isFavourite = drink.getBoolean("favourite") ? 1 : 0;

                            drinkModel.setIs_preferred(isPreferred);
                            drinkModel.setD_favourite(isFavourite);

                            drinkBL = new DrinkBL(context);
                            DrinkModel drink2 = drinkBL.getDrinkById(drinkModel.getD_id());

                            if (drink2 == null) {
                                drinkBL.addNewDrinkFromServer(drinkModel);
                            } else {
                                drinkBL.updateDrinkFromServer(drinkModel);
                            }
                        }

                        // 4. ---------------------Drinks Location Details Sync ------------------
                        JSONArray locationDetails = null;

                        if ((jsonObjectRes.has("drinkLocationDetails")) && (!jsonObjectRes.isNull("drinkLocationDetails"))) {
                            locationDetails = new JSONArray(jsonObjectRes.getString("drinkLocationDetails"));
                        }

                        if (locationDetails != null) {
                            userAlcoholConsumedLocationbl = new UserAlcoholConsumedLocationbl(context);

                            JSONObject locationObj = null;
                            JSONObject alcoholConsumedLoc = null;

                            consumedLocationBL = new UserAlcoholConsumedLocationbl(context);

                            for (int i = 0; i < locationDetails.length(); i++) {
                                // Each entry holds two nested JSON strings: alcoholConsumedLoc,
                                // the check-in, and loc, the place. A check-in whose UUID is
                                // already stored locally is skipped entirely, and synced check-ins
                                // are never updated.
                                locationObj = new JSONObject(locationDetails.get(i).toString());

                                alcoholConsumedLoc = new JSONObject(locationObj.getString("alcoholConsumedLoc"));
                                UserAlcoholConsumedLocationModel alcoholConsumedLocationModel = consumedLocationBL.getUserAlcoholConsumedLocationByUuid(alcoholConsumedLoc.getString("userAlcoholConsumedLocationUUID"));

                                // A model that comes back without a UUID is how this code detects
                                // a check-in that is not stored yet.
                                if (alcoholConsumedLocationModel.getUser_alcohol_consumed_location_uuid() == null) {
                                    JSONObject loc = new JSONObject(locationObj.getString("loc"));

                                    // The place is matched on exact latitude and longitude; when
                                    // none is found it is inserted and the new row ID is used to
                                    // link the check-in.
                                    int locID = consumedLocationBL.getLocationIdByLatLong(Double.parseDouble(loc.getString("latitude")), Double.parseDouble(loc.getString("longitude")));

                                    if (locID == 0) {
                                        UserAlcoholConsumedLocationModel userAlcoholConsumedLocationModel = new UserAlcoholConsumedLocationModel();
                                        userAlcoholConsumedLocationModel.setLatitude(Double.parseDouble(loc.getString("latitude")));
                                        userAlcoholConsumedLocationModel.setLongitude(Double.parseDouble(loc.getString("longitude")));
                                        userAlcoholConsumedLocationModel.setLocation_name(loc.getString("name"));

                                        locID = consumedLocationBL.insertLocation(userAlcoholConsumedLocationModel);
                                    }

                                    // Errors while building or inserting one check-in are caught
                                    // per entry, so a bad date or a missing flag drops only that
                                    // check-in. Errors in the place lookup above are not caught
                                    // here and end the method.
                                    try {

                                        UserAlcoholConsumedLocationModel userAlcoholConsumedLocationModel = new UserAlcoholConsumedLocationModel();
                                        userAlcoholConsumedLocationModel.setUser_alcohol_consumed_location_uuid(alcoholConsumedLoc.getString("userAlcoholConsumedLocationUUID"));
                                        userAlcoholConsumedLocationModel.setLocation_id(locID);
                                        userAlcoholConsumedLocationModel.setLocation_obtained_source_id(alcoholConsumedLoc.getInt("locObtainedSrc"));
                                        userAlcoholConsumedLocationModel.setUser_alcohol_consumed_location_updated_date_time(dateConvertion.converUTCdateToLocalDateFormat(alcoholConsumedLoc.getString("alcoholConsumedLocationUpdated")));

                                        userAlcoholConsumedLocationModel.setAccuracy((alcoholConsumedLoc.getBoolean("accuracy") ? 1 : 0));
                                        userAlcoholConsumedLocationModel.setUser_alcohol_consumption_updated((alcoholConsumedLoc.getBoolean("alcoholConsumptionUpdated") ? 1 : 0));
                                        userAlcoholConsumedLocationModel.setAccepted((alcoholConsumedLoc.getBoolean("accepted") ? 1 : 0));
                                        // Synced check-ins are never tied to a drinking spot; the
                                        // spot ID is fixed at 0.
                                        userAlcoholConsumedLocationModel.setDrinking_spots_id(0);
                                        userAlcoholConsumedLocationModel.setAlert_triggered((alcoholConsumedLoc.getBoolean("alertTriggered") ? 1 : 0));

                                        consumedLocationBL.insertCheckedInInfo(userAlcoholConsumedLocationModel);

                                    } catch (Exception e) {
                                        new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(context, e);
                                    }
                                }

                            }
                        }

                        // 5. ---------------------Alcometer Details Sync-------------------
                        JSONArray userAlcometerBACList = null;

                        if ((jsonObjectRes.has("alcometerBac")) && (!jsonObjectRes.isNull("alcometerBac"))) {
                            userAlcometerBACList = new JSONArray(jsonObjectRes.getString("alcometerBac"));
                        }

                        if (userAlcometerBACList != null) {

                            // Alcometer readings are insert-only: one whose UUID already has a
                            // local row is left unchanged. didNotDrink is optional, and when it is
                            // absent the model keeps its default.
                            for (int i = 0; i < userAlcometerBACList.length(); i++) {
                                JSONObject alcoholConsumed = new JSONObject(userAlcometerBACList.getJSONObject(i).toString());

                                UserAlcometerBACModel userAlcometerBACModel = new UserAlcometerBACModel();
                                userAlcometerBACModel.setBac(alcoholConsumed.getDouble("bacVal"));
                                userAlcometerBACModel.setUser_id(MeSession.currentUserModel.getU_id());
                                userAlcometerBACModel.setUuid(alcoholConsumed.getString("alcometerUuid"));
                                // The reading is linked to its check-in by the check-in's UUID,
                                // not by a local row ID.
                                userAlcometerBACModel.setUacl_id(alcoholConsumed.getString("consumedLocationUUID"));
                                userAlcometerBACModel.setConsumed_time(dateConvertion.converUTCdateToLocalDateFormat(alcoholConsumed.getString("consumedTime")));

                                if (alcoholConsumed.has("didNotDrink")) {
                                    userAlcometerBACModel.setDid_not_drink(alcoholConsumed.getBoolean("didNotDrink") ? 1 : 0);
                                }

                                if (new UserAlcometerBACBL(context).getAlcoMeterRowIDByUuid(userAlcometerBACModel.getUuid()) == 0) {
                                    new UserAlcometerBACBL(context).insertUserAlcometerBACFromServer(userAlcometerBACModel);

                                    // A new reading flagged as did-not-drink also gets a diary
                                    // entry built with the constant 3 and the reading's UUID. It
                                    // is added only when no diary row with that UUID exists, so a
                                    // repeated sync does not duplicate it.
                                    if (userAlcometerBACModel.getDid_not_drink() == 1) {

                                        AlcoDiaryDetailsModel alcoDiaryDetailsModel = new AlcoDiaryDetailsModel(3, userAlcometerBACModel.getUuid(), userAlcometerBACModel.getConsumed_time(), userAlcometerBACModel.getUser_id());

                                        AlcoDiaryBL alcoDiaryBL = new AlcoDiaryBL(context);
                                        if (alcoDiaryBL.getAlcoDiaryRowIDByUuid(userAlcometerBACModel.getUuid()) == 0) {
                                            new AlcoDiaryBL(context).addAlcoDiaryDetails(alcoDiaryDetailsModel);
                                        }

                                    }
                                }

                            }

                        }

                        // 6. -----------------------Alcohol Consumption Sync-----------------------------

                        JSONArray userAlcoholConsumptionList = null;

                        if ((jsonObjectRes.has("alcoholConsumption")) && (!jsonObjectRes.isNull("alcoholConsumption"))) {
                            userAlcoholConsumptionList = new JSONArray(jsonObjectRes.getString("alcoholConsumption"));
                        }

                        if (userAlcoholConsumptionList != null) {

                            // Consumption rows are matched by UUID: new ones are inserted,
                            // existing ones updated with the whole model. A bad consumedTime is
                            // reported and the time left unset, while a bad value in any other
                            // field ends the method.
                            for (int i = 0; i < userAlcoholConsumptionList.length(); i++) {
                                JSONObject objUserAC = new JSONObject(userAlcoholConsumptionList.getJSONObject(i).toString());

                                UserAlcoholConsumptionModel userAlcoholConsumptionModel = new UserAlcoholConsumptionModel();
                                userAlcoholConsumptionModel.setUac_u_id(MeSession.currentUserModel.getU_id());
                                userAlcoholConsumptionModel.setCustom_drink_flag(objUserAC.getInt("drinksCustomFlag"));
                                userAlcoholConsumptionModel.setQuantity_text(objUserAC.getString("quantityText"));
                                userAlcoholConsumptionModel.setUac_alcohol_cons_units(Float.parseFloat(objUserAC.getString("alcoholContentUnit")));
                                userAlcoholConsumptionModel.setUac_bac_value(Float.parseFloat(objUserAC.getString("bacVal")));
                                userAlcoholConsumptionModel.setUac_consumed_location_uuid(objUserAC.getString("alcoholConsumedLocationUUID"));
                                userAlcoholConsumptionModel.setUac_consumed_quantity(Float.parseFloat(objUserAC.getString("consumedQuantity")));

                                try {
                                    userAlcoholConsumptionModel.setUac_consumed_time(dateConvertion.converUTCdateToLocalDateFormat(objUserAC.getString("consumedTime")));
                                } catch (ParseException e) {
                                    new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(context, e);
                                }

                                userAlcoholConsumptionModel.setUac_d_id(objUserAC.getInt("drinkId"));
                                userAlcoholConsumptionModel.setUac_drink_img_name(objUserAC.getString("drinkImgName"));
                                userAlcoholConsumptionModel.setUac_qunit_id(objUserAC.getInt("quantityUnit"));
                                userAlcoholConsumptionModel.setUuid(objUserAC.getString("uuid"));
                                userAlcoholConsumptionModel.setArchive((objUserAC.getBoolean("archived") ? 1 : 0));

                                // The alcometer link is stored as the local row ID found for
                                // alcometerUuid, so the alcometer section must run first. With no
                                // such key the ID is 0.
                                int alcometerID = 0;

                                if (objUserAC.has("alcometerUuid")) {
                                    alcometerID = new UserAlcometerBACBL(context).getAlcoMeterRowIDByUuid(objUserAC.getString("alcometerUuid"));
                                }

                                userAlcoholConsumptionModel.setAlcometer_bac_id(alcometerID);
                                userAlcoholConsumptionModel.setQuick_add_drinks_uuid(objUserAC.getString("quickAddDrinkUuid"));

                                if (new UserAlcoholConsumptionBL(context).getConsumptionRowIDByUuid(objUserAC.getString("uuid")) == 0) {
                                    long newdID = new UserAlcoholConsumptionBL(context).addConsumedDrinkBySync(userAlcoholConsumptionModel);

                                    // Only a newly inserted drink with a positive row ID clears
                                    // the static informativeWeeklyNudgePrompted flag; updates
                                    // leave the flag as it was.
                                    if (newdID > 0) {
                                        PrileLixProperties.informativeWeeklyNudgePrompted = false;
                                    }
                                } else {
                                    new UserAlcoholConsumptionBL(context).updateConsumedDrinkBySync(userAlcoholConsumptionModel);
                                }
                            }
                        }
                    }
                }

                // 7. ---------------------Real Time BAC Details Sync -------------------
                JSONArray jsonArrayBAC = null;

                // Real-time BAC entries are matched by bacUuid. The user ID comes from
                // checkNGetCurrentUserID rather than from the session model, and the link to a
                // consumption record is kept as its UUID.
                if ((jsonObjectRes.has("realTimeBAC")) && (!jsonObjectRes.isNull("realTimeBAC"))) {
                    jsonArrayBAC = new JSONArray(jsonObjectRes.getString("realTimeBAC"));
                }

                if (jsonArrayBAC != null) {
                    if (jsonArrayBAC.length() > 0) {
                        JSONObject bacJson = null;
                        for (int i = 0; i < jsonArrayBAC.length(); i++) {
                            bacJson = new JSONObject(jsonArrayBAC.getJSONObject(i).toString());

                            BACModel bacModel = new BACModel();
                            bacModel.setBac_src(bacJson.getInt("bacSrc"));
                            bacModel.setBac_value((float) bacJson.getDouble("bacValue"));
                            bacModel.setUuid(bacJson.getString("bacUuid"));
                            bacModel.setCreated_date(dateConvertion.converUTCdateToLocalDateFormat(bacJson.getString("createdDate")));
                            bacModel.setUser_id(MeSession.checkNGetCurrentUserID(context));
                            bacModel.setDoNotDisplay(bacJson.getInt("bacDoNotDisplay"));
                            bacModel.setUacUUID(bacJson.getString("uacUuid"));
                            bacModel.setArchived((bacJson.getBoolean("archived") ? 1 : 0));

                            BACBL bacbl = new BACBL(context);
                            // A positive row ID for that UUID means update; anything else inserts.
                            if (bacbl.getRowIDByUuid(bacModel.getUuid()) > 0) {
                                bacbl.updateBACbySync(bacModel);
                            } else {
                                bacbl.insertBACbySync(bacModel);
                            }
                        }
                    }
                }
                // 8. ---------------------User Alco Persona Details Sync------------------
                JSONArray userAlcoPersonaArray = null;

                // Assessment results are matched by assessmentUuid in the tools history, and each
                // lookup, insert and update makes its own ToolsHistorybl.
                if ((jsonObjectRes.has("userAlcoPersona")) && (!jsonObjectRes.isNull("userAlcoPersona"))) {
                    userAlcoPersonaArray = new JSONArray(jsonObjectRes.getString("userAlcoPersona"));
                }

                if (userAlcoPersonaArray != null) {

                    for (int i = 0; i < userAlcoPersonaArray.length(); i++) {
                        JSONObject objUserAlcoPersona = new JSONObject(userAlcoPersonaArray.getJSONObject(i).toString());

                        ToolsHistoryModel toolsHistoryModel = new ToolsHistoryModel();
                        toolsHistoryModel.setUser_id(MeSession.currentUserModel.getU_id());
                        toolsHistoryModel.setH_date_time(dateConvertion.converUTCdateToLocalDateFormat(objUserAlcoPersona.getString("createdDate")));
                        toolsHistoryModel.setScore(objUserAlcoPersona.getInt("usrScore"));
                        toolsHistoryModel.setH_t_options(objUserAlcoPersona.getString("usrOptions"));
                        toolsHistoryModel.setH_tool_id(objUserAlcoPersona.getInt("toolsId"));
                        toolsHistoryModel.setUuid(objUserAlcoPersona.getString("assessmentUuid"));
                        // isForNudge is stored as 1 or 0; the anonymous audit check below may set
                        // it back to 0 for the stored audit entry.
                        toolsHistoryModel.setIs_for_nudge(objUserAlcoPersona.getBoolean("isForNudge") ? 1 : 0);

                        if (new ToolsHistorybl(context).getToolsHistoryByUuid(toolsHistoryModel.getUuid()) == null) {
                            new ToolsHistorybl(context).insertToolsHistoryBySync(toolsHistoryModel);
                        } else {
                            new ToolsHistorybl(context).updateToolsHistoryBySync(toolsHistoryModel);
                        }
                    }
                }

                SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);

                String personUUId = settings.getString("anonymousUserAuditUUID", null);
                // The stored anonymous audit UUID is looked up in the tools history; with no row
                // for it there is nothing to do. If an earlier persona exists within 180 days of
                // that audit, the audit entry is excluded from nudges by setting is_for_nudge to 0.
                if (personUUId != null) {
                    ToolsHistorybl toolsHistorybl = new ToolsHistorybl(context);
                    ToolsHistoryModel tm = toolsHistorybl.getToolsHistoryByUuid(personUUId);

                    // A stored UUID without a matching history row gives a null tm, so the
                    // earlier-persona lookup is not made and nothing changes.
                    ToolsHistoryModel lastPersona = tm == null ? null : toolsHistorybl.getToolsHistoryByLessDate(tm.getH_date_time());

                    if (lastPersona != null) {
                        DateFunctions dateFunctions = new DateFunctions();
                        int interval = dateFunctions.intervelBetwen2DateInDays(lastPersona.getH_date_time(), tm.getH_date_time());
                        // Example: an earlier persona dated 90 days before the audit gives an
                        // interval of 90, which is below 180, so the audit entry stops counting
                        // for nudges; at 200 days it is left as it was.
                        if (interval < 180) {
                            tm.setIs_for_nudge(0);
                            toolsHistorybl.updateToolsHistory(tm);
                        }
                    }

                }

                // 9. ---------------------Preferred Drinking Time Preference Sync--------------------

                if (jsonObjectRes.has("userDrinkTimePreference") && !jsonObjectRes.isNull("userDrinkTimePreference")) {
                    // jsonArrayDrinks is reused for the drink-time preferences here and for the
                    // location preferences in section 10, so it no longer holds drink details from
                    // this point on.
                    jsonArrayDrinks = new JSONArray(jsonObjectRes.getString("userDrinkTimePreference"));

                    if (jsonArrayDrinks.length() > 0) {
                        JSONObject prefDt = null;

                        for (int i = 0; i < jsonArrayDrinks.length(); i++) {
                            prefDt = new JSONObject(jsonArrayDrinks.getJSONObject(i).toString());
                            PreferredDrinkingDaysModel preferredDrinkingDaysModel = new PreferredDrinkingDaysModel();
                            preferredDrinkingDaysModel.setCreated_date(dateConvertion.converUTCdateToLocalDateFormat(prefDt.getString("createdDate")));
                            preferredDrinkingDaysModel.setPreferred_time(prefDt.getInt("preferredTime"));
                            preferredDrinkingDaysModel.setUuid(prefDt.getString("dayPreferenceUuid"));
                            preferredDrinkingDaysModel.setWeek_day(prefDt.getInt("preferredDay"));
                            // The user ID is looked up through checkNGetCurrentUserID for each
                            // entry rather than read from the session model.
                            preferredDrinkingDaysModel.setUser_id(MeSession.checkNGetCurrentUserID(context));
                            int pid = 0;
                            try {
                                // Preferred drinking times are matched by day, time and user, not
                                // by UUID. If the lookup throws, pid stays 0 and the entry is
                                // inserted.
                                pid = new PreferredDrinkingDaysBL(context).checkIfPreferredDayTimeExist(prefDt.getInt("preferredDay"), prefDt.getInt("preferredTime"), MeSession.checkNGetCurrentUserID(context));
                            } catch (Exception e) {
                                new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(context, e);
                            }

                            // A pid of 0 means no match for that day, time and user, and the model
                            // is inserted; otherwise the row with that pid is updated from the
                            // model.
                            if (pid == 0) {
                                new PreferredDrinkingDaysBL(context).insertPreferredDaysSync(preferredDrinkingDaysModel);
                            } else {
                                new PreferredDrinkingDaysBL(context).updatePreferredDaysSync(preferredDrinkingDaysModel, pid);
                            }

                        }
                    }
                    // Runs whenever the key is present and non-null, even for an empty array, once
                    // all entries have been stored.
                    NudgeFunctions nudgeFunctions = new NudgeFunctions();
                    nudgeFunctions.informativeNudgeForPreferredDateTime(context);
                }

                // 10. ---------------------Preferred Location Details Sync----------------------

                if (jsonObjectRes.has("userDrinkLocPreference") && !jsonObjectRes.isNull("userDrinkLocPreference")) {
                    jsonArrayDrinks = new JSONArray(jsonObjectRes.getString("userDrinkLocPreference"));

                    if (jsonArrayDrinks.length() > 0) {
                        JSONObject prefLoc = null;
                        for (int i = 0; i < jsonArrayDrinks.length(); i++) {
                            prefLoc = new JSONObject(jsonArrayDrinks.getJSONObject(i).toString());
                            PreferredDrinkingLocationModel preferredDrinkingLocationModel = new PreferredDrinkingLocationModel();
                            preferredDrinkingLocationModel.setCreated_date(dateConvertion.converUTCdateToLocalDateFormat(prefLoc.getString("createdDate")));
                            if (prefLoc.has("locType")) {
                                preferredDrinkingLocationModel.setLocation_type(prefLoc.getString("locType"));
                            }
                            preferredDrinkingLocationModel.setUuid(prefLoc.getString("preferredLocUuid"));
                            preferredDrinkingLocationModel.setName(prefLoc.getString("locName"));
                            preferredDrinkingLocationModel.setCustom_name(prefLoc.getString("customName"));
                            preferredDrinkingLocationModel.setLatitude(prefLoc.getDouble("locLatitude"));
                            preferredDrinkingLocationModel.setLongitude(prefLoc.getDouble("locLongitude"));
                            preferredDrinkingLocationModel.setIs_for_nudge(prefLoc.getInt("nudges"));
                            preferredDrinkingLocationModel.setIs_preferred(1);

                            // Preferred locations are matched by preferredLocUuid. An existing row
                            // gets only its preferred flag set to 1 and its nudges value; the
                            // name, coordinates and type in the reply are used only when a row is
                            // inserted. locType is optional.
                            int pid = new PreferredDrinkingLocationBL(context).getRowIDByUuid(prefLoc.getString("preferredLocUuid"));

                            if (pid == 0) {
                                new PreferredDrinkingLocationBL(context).insertLocationBySync(preferredDrinkingLocationModel);
                            } else {
                                new PreferredDrinkingLocationBL(context).updateLocIsPreferredByID(pid, 1, prefLoc.getInt("nudges"));
                            }

                        }
                    }
                }

                // 11. ---------------------User Emotion Details Sync----------------------

                if (jsonObjectRes.has("userEmotions") && !jsonObjectRes.isNull("userEmotions")) {
                    JSONArray userEmotions = new JSONArray(jsonObjectRes.getString("userEmotions"));

                    if (userEmotions.length() > 0) {
                        JSONObject userEm = null;
                        for (int i = 0; i < userEmotions.length(); i++) {
                            userEm = new JSONObject(userEmotions.getJSONObject(i).toString());
                            UserEmotionModel userEmotionModel = new UserEmotionModel();
                            // moodCategory is stored as the model's type and moodSubcategory as
                            // its mood_category; both dates come from UTC text.
                            userEmotionModel.setCreated(dateConvertion.converUTCdateToLocalDateFormat(userEm.getString("created")));
                            userEmotionModel.setForDate(dateConvertion.converUTCdateToLocalDateFormat(userEm.getString("forDate")));
                            userEmotionModel.setUuid(userEm.getString("emotionUuid"));
                            userEmotionModel.setType(userEm.getInt("moodCategory"));
                            userEmotionModel.setMood_category(userEm.getInt("moodSubcategory"));
                            userEmotionModel.setUser_id(MeSession.currentUserModel.getU_id());

                            // archived is optional and counts as false when absent.
                            int archive = 0;
                            if (userEm.has("archived")) {
                                if (userEm.getBoolean("archived")) {
                                    archive = 1;
                                }
                            }
                            userEmotionModel.setArchived(archive);
                            // Emotions are matched by emotionUuid. An existing row gets only the
                            // mood subcategory and the archive flag, so a changed date or category
                            // in the reply is not applied to it.
                            int rowID = new UserEmotionbl(context).getEmotionRowIDByUuid(userEm.getString("emotionUuid"));

                            if (rowID == 0) {
                                new UserEmotionbl(context).insertUserEmotionBySync(userEmotionModel);
                            } else {
                                UserEmotionbl userEmotionbl = new UserEmotionbl(context);
                                userEmotionbl.updateUserEmotionBySync(rowID, userEm.getInt("moodSubcategory"), archive);
                            }
                        }
                    }
                }

                // 12. ---------------------Emergency Contacts Sync --------------------------

                if (jsonObjectRes.has("emergencyContacts") && !jsonObjectRes.isNull("emergencyContacts")) {
                    JSONArray userEmContacts = new JSONArray(jsonObjectRes.getString("emergencyContacts"));

                    if (userEmContacts.length() > 0) {
                        JSONObject emContact = null;
                        for (int i = 0; i < userEmContacts.length(); i++) {
                            emContact = new JSONObject(userEmContacts.getJSONObject(i).toString());
                            EmergencyContactModel emergencyContactModel = new EmergencyContactModel();

                            int archive = 0;
                            // archived is optional and counts as false when absent; email,
                            // mobileNo, uuid and name are all required.
                            if (emContact.has("archived")) {
                                if (emContact.getBoolean("archived")) {
                                    archive = 1;
                                }
                            }
                            emergencyContactModel.setArchived(archive);
                            emergencyContactModel.setEmail(emContact.getString("email"));
                            emergencyContactModel.setMob_no(emContact.getString("mobileNo"));
                            emergencyContactModel.setUuid(emContact.getString("uuid"));
                            emergencyContactModel.setUser_id(MeSession.currentUserModel.getU_id());
                            emergencyContactModel.setName(emContact.getString("name"));

                            EmergencyContactsbl emergencyContactsbl = new EmergencyContactsbl(context);
                            // Emergency contacts are looked up by the mobile number in the reply,
                            // not by UUID; a row ID above 0 for that number means update.
                            if (emergencyContactsbl.getRowIDByMobNum(emergencyContactModel.getMob_no()) > 0) {
                                emergencyContactsbl.updateEmergencyContactsBySync(emergencyContactModel);
                            } else {
                                emergencyContactsbl.insertEmergencyContactsBySync(emergencyContactModel);
                            }
                        }

                    }
                }


                // 13. Social privacy settings sync
                if (jsonObjectRes.has(PrileLixProperties.SOCIAL_PRIVACY_SETTINGS_KEY) && !jsonObjectRes.isNull(PrileLixProperties.SOCIAL_PRIVACY_SETTINGS_KEY)) {
                    JSONArray userSocialPrivacySettings = new JSONArray(jsonObjectRes.getString(PrileLixProperties.SOCIAL_PRIVACY_SETTINGS_KEY));


                    if (userSocialPrivacySettings.length() > 0) {
                        JSONObject userSocialPrivacyObject;

                        for (int i = 0; i < userSocialPrivacySettings.length(); i++) {
                            userSocialPrivacyObject = new JSONObject(userSocialPrivacySettings.getJSONObject(i).toString());

                            // Each permission boolean is stored as 1 or 0, and both dates are
                            // converted from UTC text.
                            int permissionAll = userSocialPrivacyObject.getBoolean("permissionAll") ? 1 : 0;
                            int permissionFriends = userSocialPrivacyObject.getBoolean("permissionFriends") ? 1 : 0;
                            int permissionGroups = userSocialPrivacyObject.getBoolean("permissionGroups") ? 1 : 0;

                            UserSocialPrivacySettingsModel userSocialPrivacySettingsModel = new UserSocialPrivacySettingsModel(userSocialPrivacyObject.getInt("privacyType"), permissionAll, permissionFriends, permissionGroups, dateConvertion.converUTCdateToLocalDateFormat(userSocialPrivacyObject.getString("createdDate")), dateConvertion.converUTCdateToLocalDateFormat(userSocialPrivacyObject.getString("updatedDate")), userSocialPrivacyObject.getString("uuid"));

                            UserSocialPrivacySettingsBL userSocialPrivacySettingsBL = new UserSocialPrivacySettingsBL(context);
                            // The lookup by uuid returns a boolean: true updates the stored
                            // settings, false inserts them.
                            if (userSocialPrivacySettingsBL.getSocialPrivacySettingsByUUID(userSocialPrivacySettingsModel.getUuid())) {
                                userSocialPrivacySettingsBL.updateSocialPrivacySettingsBySync(userSocialPrivacySettingsModel);
                            } else {
                                userSocialPrivacySettingsBL.insertSocialPrivacySettingsBySync(userSocialPrivacySettingsModel);
                            }
                        }

                    }
                }

                // 14. ---------------------Preferred Craving Time Preference Sync--------------------

                if (jsonObjectRes.has("userCravingTimePreference") && !jsonObjectRes.isNull("userCravingTimePreference")) {
                    // Craving times reuse PreferredDrinkingDaysModel, putting cravingDay and
                    // cravingTime into its week-day and time fields. Like drinking times they are
                    // matched by day, time and user, and a failed lookup leaves pid at 0, which
                    // inserts.
                    JSONArray jsonArrayCravings = new JSONArray(jsonObjectRes.getString("userCravingTimePreference"));

                    if (jsonArrayCravings.length() > 0) {
                        JSONObject prefCr;

                        for (int i = 0; i < jsonArrayCravings.length(); i++) {
                            prefCr = new JSONObject(jsonArrayCravings.getJSONObject(i).toString());
                            PreferredDrinkingDaysModel preferredDrinkingDaysModel = new PreferredDrinkingDaysModel();
                            preferredDrinkingDaysModel.setCreated_date(dateConvertion.converUTCdateToLocalDateFormat(prefCr.getString("createdDate")));
                            preferredDrinkingDaysModel.setPreferred_time(prefCr.getInt("cravingTime"));
                            preferredDrinkingDaysModel.setUuid(prefCr.getString("dayPreferenceUuid"));
                            preferredDrinkingDaysModel.setWeek_day(prefCr.getInt("cravingDay"));
                            preferredDrinkingDaysModel.setUser_id(MeSession.checkNGetCurrentUserID(context));
                            int pid = 0;
                            try {
                                pid = new UserCravingsBL(context).checkIfPreferredDayTimeExist(prefCr.getInt("cravingDay"), prefCr.getInt("cravingTime"), MeSession.checkNGetCurrentUserID(context));
                            } catch (Exception e) {
                                new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(context, e);
                            }

                            if (pid == 0) {
                                new UserCravingsBL(context).insertPreferredDaysSync(preferredDrinkingDaysModel);
                            } else {
                                new UserCravingsBL(context).updatePreferredDaysSync(preferredDrinkingDaysModel, pid);
                            }

                        }
                    }
                    // As with drinking times, the informative nudge runs whenever the key is
                    // present and non-null, even for an empty array.
                    NudgeFunctions nudgeFunctions = new NudgeFunctions();
                    nudgeFunctions.informativeNudgeForPreferredDateTime(context);
                }

                // From here on, sections check only that the key exists, not that it is non-null.
                // The array text is parsed in its own try: a value that is not an array leaves it
                // null and the section is skipped without any report.
                if (jsonObjectRes.has("userDidNotDrink")) {
                    JSONArray drinkFreeDayArray = null;
                    String drinkFreeDayUUID = "[";

                    try {
                        drinkFreeDayArray = new JSONArray(jsonObjectRes.getString("userDidNotDrink"));
                    } catch (Exception e) {
                    }

                    if (drinkFreeDayArray != null) {

                        Log.i("DrinkFreeDay Size", "" + drinkFreeDayArray.length());
                        Log.i("DrinkFreeDay List:", " \n " + drinkFreeDayArray.toString());
                        for (int i = 0; i < drinkFreeDayArray.length(); i++) {
                            JSONObject jsonObject = drinkFreeDayArray.getJSONObject(i);
                            Log.i("Drink Date Array: ", "" + jsonObject.getString("updatedDate"));
                            // drinkFreeDayUUID only collects each entry's updatedDate for the log
                            // line after the loop; nothing stores it.
                            drinkFreeDayUUID += "\"" + jsonObject.getString("updatedDate") + "\", \n";

                            // Each entry is built by initWithJSON and persisted. The loop is not
                            // inside a try, so an exception from one entry ends the method.
                            DrinkFreeDay  drinkFreeDay = new DrinkFreeDay().initWithJSON(jsonObject);
                            drinkFreeDay.persist(context, false);
                        }
                        drinkFreeDayUUID += " ]";
                        Log.i("DrinkFree Array: ---> ", "" + drinkFreeDayUUID);
                    }
                }

                // User Sleep and Mood Sync
                if (jsonObjectRes.has("userSleepAndMoods")) {
                    JSONArray userSleepAndMoodArray = null;

                    try {
                        // A value that cannot be parsed as an array leaves it null and the section
                        // is skipped without a report.
                        userSleepAndMoodArray = new JSONArray(jsonObjectRes.getString("userSleepAndMoods"));
                        Log.i("userSleepAndMoods", "" + userSleepAndMoodArray);
                    } catch (Exception e) {
                    }

                    if (userSleepAndMoodArray != null) {
                        for (int i = 0; i < userSleepAndMoodArray.length(); i++) {
                            JSONObject jsonObject = userSleepAndMoodArray.getJSONObject(i);

                            // Each entry goes through insert rather than persist.
                            UserSleepAndMoodModel userSleepAndMoodModel = new UserSleepAndMoodModel().initWithJSON(jsonObject);
                            userSleepAndMoodModel.insert(context, false);
                        }
                    }
                }

                //Savings Setup
                if (jsonObjectRes.has("userAverageExpenditure")) {
                    JSONObject userAverageExpenditure = null;
                    try {
                        // Only a positive parsed amount is written to the AvgCost float
                        // preference. Example: "12.40" stores 12.4, while "0", a negative value, a
                        // missing amount or text that is not a number leaves AvgCost as it was.
                        userAverageExpenditure = new JSONObject(jsonObjectRes.getString("userAverageExpenditure"));
                    } catch (Exception e) {
                        userAverageExpenditure = new JSONObject();
                        userAverageExpenditure.put("amount", SolutionType.isClinical() ? "9.50" : "7.70");
                    }
                    if (userAverageExpenditure != null) {
                        try {
                            float value = Float.parseFloat(userAverageExpenditure.getString("amount"));
                            if (value > 0) {
                                settings.edit().putFloat("AvgCost", Float.parseFloat(userAverageExpenditure.getString("amount"))).commit();
                            } else {
                                userAverageExpenditure.put("amount", SolutionType.isClinical() ? "9.50" : "7.70");
                            }
                        } catch (Exception e) {
                            userAverageExpenditure.put("amount", SolutionType.isClinical() ? "9.50" : "7.70");
                        }
                    }
                }

                //Craving Response
                if (jsonObjectRes.has("cravingResponse")) {
                    try {
                        // From here on each section wraps its whole loop in one try: a bad entry
                        // stops the rest of that section only, the remaining sections still run,
                        // and all but the last two sections swallow the error without any report.
                        JSONArray cravingFeedbackArray = JSONHandler.getJSONValue(jsonObjectRes, "cravingResponse", JSONArray.class);

                        for (int i = 0; i < cravingFeedbackArray.length(); i++) {
                            JSONObject jsonCravingFeedback = cravingFeedbackArray.getJSONObject(i);

                            CravingsModel cravingFeedback = new CravingsModel();
                            cravingFeedback.initWithJSON(jsonCravingFeedback);
                            // Each craving response is filled by initWithJSON and persisted as is.
                            cravingFeedback.persist(context, false);
                        }
                    } catch (Exception e) {
                    }
                }

                //Appointment
                if (jsonObjectRes.has("appointments")) {
                    try {
                        JSONArray appointments = JSONHandler.getJSONValue(jsonObjectRes, "appointments", JSONArray.class);

                        for (int i = 0; i < appointments.length(); i++) {
                            JSONObject json = appointments.getJSONObject(i);

                            Appointment appointment = new Appointment();
                            // Appointments follow the same initWithJSON and persist pattern.
                            appointment.initWithJSON(json);
                            appointment.persist(context, false);
                        }
                    } catch (Exception e) {
                    }
                }

                //Contacts
                if (jsonObjectRes.has("contacts")) {
                    try {
                        JSONArray contacts = JSONHandler.getJSONValue(jsonObjectRes, "contacts", JSONArray.class);

                        for (int i = 0; i < contacts.length(); i++) {
                            JSONObject json = contacts.getJSONObject(i);

                            AppointmentContact contact = new AppointmentContact();
                            contact.initWithJSON(json);
                            // Contacts are the only records here persisted with the extra argument
                            // "name".
                            contact.persist(context, false, "name");
                        }
                    } catch (Exception e) {
                    }
                }

                //Breathalyser Test reminder
                if (jsonObjectRes.has("breathalyserTestReminder")) {
                    try {
                        JSONArray breathalyserTestReminderArray = JSONHandler.getJSONValue(jsonObjectRes, "breathalyserTestReminder", JSONArray.class);

                        for (int i = 0; i < breathalyserTestReminderArray.length(); i++) {
                            JSONObject breathalyserTestReminderJSON = breathalyserTestReminderArray.getJSONObject(i);

                            BreathalyserTestReminder breathalyserTestReminder = new BreathalyserTestReminder();
                            // initWithJSON fills the reminder first; its time is then replaced by
                            // the converted value below.
                            breathalyserTestReminder.initWithJSON(breathalyserTestReminderJSON);

                            String timeString = breathalyserTestReminderJSON.getString("time");
                            SimpleDateFormat dateFormat = PrileLixProperties.cyberLiverPlatformFormat;

                            // This sets the zone on the shared PrileLixProperties formatter
                            // itself, so every later user of cyberLiverPlatformFormat also parses
                            // and formats in UTC.
                            dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                            Calendar calendar = Calendar.getInstance();
                            TimeZone timeZone = TimeZone.getDefault();
                            // The offset is the device zone's offset from UTC at the current
                            // moment, not at the reminder's own date.
                            int offset = timeZone.getOffset(calendar.getTimeInMillis());

                            calendar.setTime(dateFormat.parse(timeString));
                            // Example: with the device one hour ahead of UTC the offset is
                            // 3,600,000 ms, so a time parsed as 09:00 UTC is moved back to 08:00
                            // UTC, which shows as 09:00 on the device. The clock time in the
                            // string is thus kept as local time.
                            calendar.add(Calendar.MILLISECOND, -1 * offset);



                            breathalyserTestReminder.setTime(calendar.getTime());
                            breathalyserTestReminder.persist(context, false);
                        }
                    } catch (Exception e) {

                    }
                }

                //Post Registration Progress
                if (jsonObjectRes.has("registrationStatus")) {
                    try {
                        // An exception anywhere in this block leaves postRegistrationLevel as it
                        // was.
                        JSONObject registrationStatus = JSONHandler.getJSONValue(jsonObjectRes, "registrationStatus", JSONObject.class);

                        Boolean baseLinePhaseCompleted = JSONHandler.getJSONValue(registrationStatus, "baselineAccessmentCompleted", boolean.class);
                        Boolean goalSelectionPhase = JSONHandler.getJSONValue(registrationStatus, "goalSelectionCompleted", boolean.class);
                        Boolean stayingSoberPhase = JSONHandler.getJSONValue(registrationStatus, "reasonsToStaySoberCompleted", boolean.class);
                        Boolean triggerCravingsPhase = JSONHandler.getJSONValue(registrationStatus, "triggerSelectionCompleted", boolean.class);

                        // The level is the highest completed phase, checked from the last phase
                        // down. Example: goals done but reasons and triggers not done gives 2;
                        // nothing done gives 0.
                        int level = 0;
                        if (triggerCravingsPhase) {
                            level = 4;
                        } else if (stayingSoberPhase) {
                            level = 3;
                        } else if (goalSelectionPhase) {
                            level = 2;
                        } else if (baseLinePhaseCompleted) {
                            level = 1;
                        }

                        SharedPreferences setting = PreferenceManager.getDefaultSharedPreferences(context);
                        setting.edit().putInt("postRegistrationLevel", level).commit();
                    } catch (Exception e) {

                    }
                }

                //Weekly Drinks
                if (jsonObjectRes.has("weekly_drinks")) {
                    try {
                        JSONArray weeklyDrinks = JSONHandler.getJSONValue(jsonObjectRes, "weekly_drinks", JSONArray.class);

                        for (int i = 0; i < weeklyDrinks.length(); i++) {
                            JSONObject weeklyDrinkJSON = weeklyDrinks.getJSONObject(i);

                            // The static selectedCurrency is overwritten by every entry, so after
                            // the loop it holds the last entry's currency code.
                            PrileLixProperties.selectedCurrency = weeklyDrinkJSON.getString("currencyCode");

                            ImpactCalculator weeklyDrink = new ImpactCalculator();
                            // Each weekly-drink entry is built from its JSON and persisted in one
                            // chain; an error is printed and stops the remaining entries.
                            weeklyDrink.initWithJSON(weeklyDrinkJSON).persist(context, false);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                //Savings Currency
                if (jsonObjectRes.has("currencies")) {
                    Log.i(logTag, "Currencies: " + jsonObjectRes.opt("currencies"));

                    try {
                        JSONArray currrencies = JSONHandler.getJSONValue(jsonObjectRes, "currencies", JSONArray.class);

                        for (int i = 0; i < currrencies.length(); i++) {
                            JSONObject currrency = currrencies.getJSONObject(i);

                            CurrencyModel currencyModel = new CurrencyModel();
                            // Each currency is built from its JSON and persisted; an error is
                            // printed and stops the remaining currencies.
                            currencyModel.initWithJSON(currrency).persist(context, false);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }
        } else {
            // A failed response shows its "error" text as a toast, on the main thread, since the
            // sync runs on a worker. If there is no "error" key, the JSONException is only
            // reported to analytics.
            final int duration = Toast.LENGTH_LONG;
            try {
                final String error = jsonObjectRes.getString("error");
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // The Runnable reads the context field when it runs on the main thread,
                        // not when it is posted. Gravity CENTER with zero offsets places the toast
                        // in the middle of the screen.
                        Toast toast = Toast.makeText(context, error, duration);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }
                });
            } catch (JSONException e) {
                new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(context, e);
            }
        }

        // Runs after both the success and the failure path: nudge history is fetched through a new
        // helper for the session user, and then the persona is recomputed.
        if (MeSession.currentUserModel != null) {
            DataSyncHelper dsb = new DataSyncHelper();
            dsb.getNudgeHistory(context, MeSession.currentUserModel);
        }

        new AssessmentHelper().userPersonaDuringDataSync(context);

    }

    /**
     * @param context: Context
     *                 1. Fetch User Friends By User, Relation Type and Relation UUID.
     */
    @SuppressWarnings("unchecked")
    public void fetchFriendsByRelationType(Context context, String[] relatedUuids) {

        // Asks the server which friends are linked to each given activity UUID with the relation
        // DRANKWITH, then stores every friend returned, a mapping from that UUID to the friend's
        // token, and the friend's picture. The session user must be loaded. Picture downloads run
        // on the calling thread, one per friend.
        this.context = context;

        DateFunctions dateFunctions = new DateFunctions();
        try {

            ArrayList<String> sImages = new ArrayList<String>();
            for (int i = 0; i < relatedUuids.length; i++) {
                // Each UUID is wrapped in quotes so that ArrayList.toString yields JSON array
                // text; for example a1 and b2 give ["a1", "b2"].
                sImages.add(("\"" + relatedUuids[i] + "\""));
            }

            try {

                HashMap<String, String> request_params = new HashMap<String, String>();

                request_params.put("uuid", MeSession.currentUserModel.getU_uuid());

                request_params.put("accessToken", MeSession.currentUserModel.getU_access_token());

                request_params.put("linkedUuids", sImages.toString());
                request_params.put("relationType", "DRANKWITH");

                // A fresh sync UUID is generated for every request.
                request_params.put("syncUUID", CurrentStatus.generateUuid(context));

                JSONObject jsonObjectRes = HttpRequester.HttpPostRequest(context, "https://platform.example/social/fetchFriendsByRelationType", request_params, false);
                if (!jsonObjectRes.toString().equalsIgnoreCase("null")) {
                    if (jsonObjectRes.getString("status").equalsIgnoreCase("success")) {
                        // relatedFriends maps each requested UUID to an array of friend objects.
                        // getJSONArray throws for a UUID the reply leaves out, and the outer catch
                        // reports it, ending the loop for that UUID and every later one.
                        JSONObject relatedFriends = new JSONObject(jsonObjectRes.getString("relatedFriends"));

                        JSONArray binList;

                        FriendsModel friendsModel = null;

                        for (int i = 0; i < relatedUuids.length; i++) {
                            binList = relatedFriends.getJSONArray(relatedUuids[i]);

                            for (int j = 0; j < binList.length(); j++) {
                                JSONObject bin = binList.getJSONObject(j);

                            /*
                             * Handling friend profile details
                             */

                                friendsModel = new FriendsModel(bin.getString("displayName"), bin.getString("tokenId"), bin.getString("profilePic"), bin.getString("gender"), bin.getString("country"),
                                        bin.getInt("status"), bin.getInt("isInvitedByMe"), bin.getString("email"), bin.getString("category"));

                                // A failure here is handled per friend, so the remaining friends
                                // are still stored.
                                try {
                                    //Insert friends details
                                    FriendsBL friendsBL = new FriendsBL(context);

                                    friendsBL.insertOrUpdateFriendsBySync(friendsModel);

                                    ActivityMappingBL activityMappingBL = new ActivityMappingBL(context);
                                    // The mapping links the activity UUID to the friend's token
                                    // with the DrankWith relation value and a newly generated
                                    // UUID. It is added whether the friend row was inserted or
                                    // updated.
                                    ActivityMappingModel activityMappingModel = new ActivityMappingModel(relatedUuids[i], friendsModel.getTokenId(), PrileLixProperties.ACFriendsRelationType.DrankWith.value, CurrentStatus.generateUuid(context));

                                    activityMappingBL.addActivityMapping(activityMappingModel);

                                    /*Handling profile image*/
                                    if (friendsModel.getProfilePic() != null && !friendsModel.getProfilePic().equalsIgnoreCase("null")) {
                                        // The text "null" counts as no picture; otherwise the
                                        // picture is downloaded and saved under its own file name.
                                        ProfileImageFunctions ProfileImageFunctions = new ProfileImageFunctions();
                                        Bitmap profilePic = getUserProfilePicFromServer(friendsModel.getProfilePic());
                                        ProfileImageFunctions.saveFriendImage(context, profilePic, friendsModel.getProfilePic());
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                }

            } catch (Exception e) {
                new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(context, e);
            }


        } catch (Exception e1) {
            new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(context, e1);
        }


    }


    /**
     * Posts the user's did-not-drink update only when the consumption check over the span from the
     * start of today to now returns false. On success the current date, formatted with the app's
     * dateFormat, is saved as kNUDGE_ALCOHOL_PLACE_DATE. Failures are reported to analytics and
     * nothing is retried here.
     */
    @SuppressWarnings({"unchecked", "deprecation"})
    public void getNudgeDidNotDrink(Context context, String userDidNotDrinkUpdates) {
        this.context = context;
        JSONObject jsonObjectRes = null;
        DateFunctions dateFunctions = new DateFunctions();
        try {

            // The session user must be loaded; a null model throws here and is reported by the
            // outer catch.
            if (!new UserAlcoholConsumptionBL(context).getDrinkHistoryByDateRangeForNudge(MeSession.currentUserModel.getU_id(), dateFunctions.getBeginningOfDate(new Date()), (new Date()))) {

                try {

                    HashMap<String, String> request_params = new HashMap<String, String>();

                    request_params.put("uuid", MeSession.currentUserModel.getU_uuid());

                    request_params.put("accessToken", MeSession.currentUserModel.getU_access_token());

                    request_params.put("userDidNotDrinkUpdate", userDidNotDrinkUpdates);

                    // A fresh sync UUID is generated for each post.
                    request_params.put("syncUUID", CurrentStatus.generateUuid(context));
                    request_params.put("solutionType", context.getString(R.string.kSOLUTION_TYPE_VALUE));

                    jsonObjectRes = HttpRequester.HttpPostRequest(context, "https://platform.example/user/userDidNotDrinkUpdate", request_params, false);

                    if (!jsonObjectRes.toString().equalsIgnoreCase("null")) {
                        if (jsonObjectRes.getString("status").equalsIgnoreCase("success")) {

                            SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
                            SharedPreferences.Editor editor = settings.edit();
                            editor.putString("kNUDGE_ALCOHOL_PLACE_DATE", PrileLixProperties.dateFormat.format(new Date()));
                            editor.commit();

                        }
                    }
                } catch (Exception e) {
                    new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(context, e);
                }
            }
        } catch (Exception e1) {
            new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(context, e1);
        }

    }

    /**
     * Same request as the two-argument form, but for an update queued in the platform sync table.
     * On success the queued row named by the reply's syncUUID is deleted through platformSyncBL,
     * so a failed post leaves it queued.
     */
    @SuppressWarnings({"unchecked", "deprecation"})
    public void getNudgeDidNotDrink(Context context, String userDidNotDrinkUpdates, String syncUUID, PlatformSyncBL platformSyncBL) {
        this.context = context;
        JSONObject jsonObjectRes = null;
        DateFunctions dateFunctions = new DateFunctions();
        try {

            if (!new UserAlcoholConsumptionBL(context).getDrinkHistoryByDateRangeForNudge(MeSession.currentUserModel.getU_id(), dateFunctions.getBeginningOfDate(new Date()), (new Date()))) {

                try {

                    HashMap<String, String> request_params = new HashMap<String, String>();

                    request_params.put("uuid", MeSession.currentUserModel.getU_uuid());

                    request_params.put("accessToken", MeSession.currentUserModel.getU_access_token());

                    request_params.put("userDidNotDrinkUpdate", userDidNotDrinkUpdates);

                    request_params.put("syncUUID", CurrentStatus.generateUuid(context));
                    request_params.put("solutionType", context.getString(R.string.kSOLUTION_TYPE_VALUE));

                    // This second put replaces the generated value above, so the request carries
                    // the caller's syncUUID; the deletion below uses the syncUUID from the reply.
                    request_params.put("syncUUID", syncUUID);

                    jsonObjectRes = HttpRequester.HttpPostRequest(context, "https://platform.example/user/userDidNotDrinkUpdate", request_params, false);

                    if (!jsonObjectRes.toString().equalsIgnoreCase("null")) {
                        if (jsonObjectRes.getString("status").equalsIgnoreCase("success")) {

                            platformSyncBL.deleteByUUID(jsonObjectRes.getString("syncUUID"));

                            SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
                            SharedPreferences.Editor editor = settings.edit();
                            editor.putString("kNUDGE_ALCOHOL_PLACE_DATE", PrileLixProperties.dateFormat.format(new Date()));
                            editor.commit();

                        }
                    }
                } catch (Exception e) {
                    new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(context, e);
                }
            }
        } catch (Exception e1) {
            new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(context, e1);
        }

    }



    /**
     * @param context:   Context
     * @param userModel: UserModel
     *                   1. Fetch user's all nudges
     */
    @SuppressWarnings("unchecked")
    public void getNudgeHistory(Context context, UserModel userModel) {

        // Downloads all nudges sent to the user and merges them into the local response history by
        // biRespUUID. Each entry in birule needs root and biRespUUID; the other fields are
        // optional, and dates are parsed with the app's dateFormat, a bad date only being
        // reported. Any other exception ends the whole loop, keeping entries already stored.
        // Entries of type 15 or 16 are also saved raw to default preferences.
        this.context = context;

        try {

            HashMap<String, String> request_params = new HashMap<String, String>();
            // Only the user's UUID is sent; no access token goes with this request.
            request_params.put("uuid", userModel.getU_uuid());

            JSONObject jsonObjectRes = HttpRequester.HttpPostRequest(context, "https://platform.example/BI/getAllBINudgesUser", request_params, false);

            if (!jsonObjectRes.toString().equalsIgnoreCase("null")) {
                if (jsonObjectRes.getString("status").equalsIgnoreCase("success")) {

                    JSONArray binList = new JSONArray(jsonObjectRes.getString("birule"));
                    for (int i = 0; i < binList.length(); i++) {
                        JSONObject bin = (JSONObject) binList.get(i);

                        BiUserResponseHistoryModel biUserResponseHistoryModel = new BiUserResponseHistoryModel();

                        biUserResponseHistoryModel.setActualMessagePrompted(bin.getString("root"));

                        if (bin.has("id")) {
                            biUserResponseHistoryModel.setBiRuleId(bin.getInt("id"));
                        }

                        // userResponse is skipped when its text is "null", so a JSON null does not
                        // overwrite the model's default.
                        if ((bin.has("userResponse")) && !bin.getString("userResponse").equalsIgnoreCase("null")) {
                            biUserResponseHistoryModel.setUserResponse(bin.getString("userResponse"));
                        }

                        if (bin.has("userFeedback")) {
                            biUserResponseHistoryModel.setUserFeedback(bin.getString("userFeedback"));
                        }

                        if (bin.has("createdDate")) {
                            try {
                                biUserResponseHistoryModel.setCreatedDate(PrileLixProperties.dateFormat.parse(bin.getString("createdDate")));
                            } catch (ParseException e) {
                                new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(context, e);
                            }
                        }

                        if (bin.has("fromPeriod")) {
                            try {
                                biUserResponseHistoryModel.setFromPeriod(PrileLixProperties.dateFormat.parse(bin.getString("fromPeriod")));
                            } catch (ParseException e) {
                                new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(context, e);
                            }
                        }

                        if (bin.has("toPeriod")) {
                            try {
                                biUserResponseHistoryModel.setToPeriod(PrileLixProperties.dateFormat.parse(bin.getString("toPeriod")));
                            } catch (ParseException e) {
                                new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(context, e);
                            }
                        }
                        if (bin.has("updatedDate")) {
                            try {
                                biUserResponseHistoryModel.setUpdatedDate(PrileLixProperties.dateFormat.parse(bin.getString("updatedDate")));
                            } catch (ParseException e) {
                                new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(context, e);
                            }
                        }
                        if (bin.has("nudgeSentId")) {
                            biUserResponseHistoryModel.setNudgeSentID(bin.getInt("nudgeSentId"));
                        }
                        if (bin.has("optionSelected")) {
                            biUserResponseHistoryModel.setOptionSelected(bin.getInt("optionSelected"));
                        }

                        if (bin.has("msOptionSelected")) {
                            biUserResponseHistoryModel.setMs_option_selected(bin.getString("msOptionSelected"));
                        }
                        // The local user ID comes from the session model, not from the userModel
                        // argument.
                        biUserResponseHistoryModel.setUserId(MeSession.currentUserModel.getU_id());

                        if (bin.has("biRespUUID")) {

                            biUserResponseHistoryModel.setUuid(bin.getString("biRespUUID"));
                        }
                        if (bin.has("relationshipUUID")) {

                            biUserResponseHistoryModel.setRelationshipUUID(bin.getString("relationshipUUID"));
                        }
                        boolean todaysCraving = false;

                        // todaysCraving marks a nudge of type 7, 8, 10, 12 or 13 whose creation
                        // date gives the same CombinedDateFormat text as now and whose
                        // optionSelected is -1. Such a nudge is never inserted as a new row,
                        // though an existing row for it is still updated. Example: type 8 created
                        // earlier today with option -1 sets it true; the same nudge from yesterday
                        // does not. A missing createdDate makes the format call throw, which ends
                        // the loop.
                        if (bin.has("type")) {
                            SimpleDateFormat CombinedDateFormat = PrileLixProperties.CombinedDateFormat;
                            String craving = CombinedDateFormat.format(biUserResponseHistoryModel.getCreatedDate());
                            String toDay = CombinedDateFormat.format(new Date());

                            boolean isCurrentDate = craving.equalsIgnoreCase(toDay);
                            boolean isSelectedNone = biUserResponseHistoryModel.getOptionSelected() == -1;
                            boolean isOnlyCraving = (bin.getInt("type") == 7 || bin.getInt("type") == 8 || bin.getInt("type") == 13 || bin.getInt("type") == 10 || bin.getInt("type") == 12);
                            todaysCraving = isCurrentDate && isOnlyCraving && isSelectedNone;
                            biUserResponseHistoryModel.setType(bin.getInt("type"));
                        }

                        BiUserResponseHistoryBL biUserResponseHistoryBL = new BiUserResponseHistoryBL(context);
                        // The local row for this biRespUUID decides between update and insert
                        // below.
                        int id = biUserResponseHistoryBL.getRowIDByUuid(bin.getString("biRespUUID"));

                        boolean show = true;

                        DateFunctions functions = new DateFunctions();

                        // Rows are written only when the day interval from creation to now is zero
                        // or more. On the same day, a positive minute interval from now to the
                        // creation time keeps the row out; otherwise an existing row is updated
                        // and a new one inserted unless todaysCraving is set.
                        int daysInt = functions.intervelBetwen2DateInDays(biUserResponseHistoryModel.getCreatedDate(), new Date());

                        if (daysInt >= 0) {
                            int mins = functions.intervelBetwen2DateInMin(new Date(), biUserResponseHistoryModel.getCreatedDate());
                            if ((daysInt == 0) && (mins > 0)) {
                                show = false;
                            }
                            if (show) {
                                if (id > 0) {
                                    biUserResponseHistoryBL.updateNudgeHistorySync(biUserResponseHistoryModel);
                                } else if (!todaysCraving) {
                                    biUserResponseHistoryBL.insertNudgeHistorySync(biUserResponseHistoryModel);
                                }
                            }
                        }

                        // Types 15 and 16 also store the entry's raw JSON in default preferences
                        // under its biRespUUID, whether or not the row was written above.
                        if (biUserResponseHistoryModel.getType() == 16 || biUserResponseHistoryModel.getType() == 15) {
                            SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
                            SharedPreferences.Editor editor = settings.edit();
                            editor.putString(biUserResponseHistoryModel.getUuid(), bin.toString());
                            editor.commit();
                        }

                    }
                }
            }


        } catch (Exception e) {
            new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(context, e);
        }
    }


    /**
     * Fetches a platform-hosted profile picture by file name and decodes it. It returns null for a
     * null name, for the text "null", for a failed download and for an image that cannot be
     * decoded. Errors are reported with the context field, so that must be set. Network I/O runs
     * on the calling thread.
     */
    public Bitmap getUserProfilePicFromServer(String userProfilePic) {

        String pictureUrl = "https://platform.example/userProfileImages/" + userProfilePic;

        Bitmap mIcon11 = null;

        try {
            if (!userProfilePic.equalsIgnoreCase("null") && userProfilePic != null) {
                InputStream in = (InputStream) new URL(pictureUrl).getContent();
                mIcon11 = BitmapFactory.decodeStream(in);
            }

        } catch (Exception e) {
            new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(context, e);
        }

        return mIcon11;
    }

    /**
     * Stores the current FCM token and the app versionCode in the default
     * {@code SharedPreferences} and saves the device info.
     *
     * @param context application's context.
     * @param regId   registration ID (not used)
     */
    public void storeRegistrationId(Context context, String regId) {
        //Fetch Notification provider from properties.
        String notificationProvider = CommonUtilities.getNotificationProvider(context);

        notificationProvider.equalsIgnoreCase("nokia");

        // Saves the current push token together with this build's versionCode, then builds a
        // device record from platform, SDK level, phone type, ANDROID_ID and token. The device row
        // is added when the session has no device model and updated otherwise.
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // FirebaseInstanceId.getToken returns null while no token has been issued yet; that null
        // is then stored and sent as it is.
        String registrtionID = FirebaseInstanceId.getInstance().getToken();
        int appVersion = getAppVersion(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("registration_id", registrtionID);
        editor.putInt("appVersion", appVersion);

        editor.commit();

        // As in fbUserDataSync, the "" prefix turns a null ANDROID_ID into the text "null".
        String android_id = "" + Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // Any phone type the switch does not name keeps "unknown".
            String phoneType = "unknown";

            switch (tm.getPhoneType()) {
                case TelephonyManager.PHONE_TYPE_GSM:
                    phoneType = "GSM";
                    break;
                case TelephonyManager.PHONE_TYPE_SIP:
                    phoneType = "SIP";
                    break;
                case TelephonyManager.PHONE_TYPE_CDMA:
                    phoneType = "CDMA";
                    break;
                case TelephonyManager.PHONE_TYPE_NONE:
                    phoneType = "unknown";
                    break;
            }

            String PLATFORM = "";
            if (notificationProvider.equalsIgnoreCase("nokia")) {
                PLATFORM = "Nokia_Android";
            } else {
                PLATFORM = "Android";
            }

            Log.i("FCM - regId 2:", " " + registrtionID);
            // The SDK level is sent as text, and the last field of the device record is always
            // empty here.
            DeviceModel deviceModel = new DeviceModel(PLATFORM, "" + Build.VERSION.SDK_INT, phoneType, android_id, registrtionID, "");
            DeviceBL deviceBL = new DeviceBL(context);
            MeSession.checkNGetUserDeviceInfo(context);
            if (MeSession.currentDeviceModel == null) {
                deviceBL.addDeviceInfo(deviceModel, context);
            } else {
                deviceBL.updateDeviceInfo(deviceModel, context);
            }
            // The session copy is reloaded after the write, so later readers of MeSession see the
            // saved token.
            MeSession.checkNGetUserDeviceInfo(context);

        } catch (Exception e) {
            new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(context, e);
        }

    }

    /**
     * Parses the createUpdateUser reply and sets socialUserCreateUpdate in default preferences
     * only when status is "success". Any other status leaves the flag as it was, and a body that
     * is not JSON is reported to analytics.
     */
    public void userRelationID(String res, Context context) {
        try {
            JSONObject jsonObjectRes = new JSONObject(res);

            if (jsonObjectRes.has("status") && jsonObjectRes.getString("status").equalsIgnoreCase("success")) {
                SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
                SharedPreferences.Editor editor = settings.edit();
                editor.putBoolean("socialUserCreateUpdate", true);
                editor.commit();
            }

        } catch (JSONException e) {
            new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(context, e);
        }

    }

    /**
     * Downloads and saves the signed-in user's social profile picture off the main thread.
     * doInBackground reads the outer context field and skips the download when the model has no
     * social ID; a bitmap is saved only when one was decoded. Nothing uses the result after the
     * task finishes.
     */
    private class DownloadImgTask extends AsyncTask<Bitmap, Void, Bitmap> {

        private UserModel userModel;

        public DownloadImgTask(UserModel userModel) {
            this.userModel = userModel;
        }

        protected void onPreExecute() {

        }

        @Override
        protected Bitmap doInBackground(Bitmap... params) {
            // The session user is refreshed first, but the picture address comes from the model
            // passed to the constructor.
            MeSession.checkNGetCurrentUser(context);
            Bitmap bMap = null;
            if (userModel.getU_social_id() != null) {
                bMap = getUserPic(context, userModel);
                if (bMap != null) {
                    ProfileImageFunctions profileImageFunctions = new ProfileImageFunctions();
                    profileImageFunctions.saveImage(context, bMap);
                }
            }

            return bMap;
        }

        protected void onPostExecute(Bitmap result) {
        }

    }

    /**
     * Downloads a platform profile image by file name off the main thread and saves it under that
     * name with saveImageBYSync. Only the first parameter is read, and nothing is saved when it is
     * null or the download returns no bitmap.
     */
    private class DownloadProfileImageTask extends AsyncTask<String, Void, Bitmap> {

        protected void onPreExecute() {

        }

        @Override
        protected Bitmap doInBackground(String... params) {
            Bitmap mBitmapImage = null;
            if (params[0] != null) {
                // getUserProfilePicFromServer reports its own errors and returns null, so a failed
                // download only skips the save.
                mBitmapImage = getUserProfilePicFromServer(params[0]);
                if (mBitmapImage != null) {
                    ProfileImageFunctions profileImageFunctions = new ProfileImageFunctions();
                    profileImageFunctions.saveImageBYSync(context, mBitmapImage, params[0]);
                }
            }

            return mBitmapImage;
        }

        protected void onPostExecute(Bitmap result) {
        }

    }
}
