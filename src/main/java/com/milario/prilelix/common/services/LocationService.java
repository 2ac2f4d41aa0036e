/*
 * Watches the device position from a background Android service and turns nearby drinking spots
 * into alerts for a logged-in user who is not anonymous. Each start picks a provider and registers
 * one listener. Each location reading is first compared with the user's saved preferred locations
 * and past consumption spots, which can post a notification at once. Otherwise a nearby-place
 * search stores a place and sets a delayed alarm, and createPlaceNudge builds the notification
 * from that stored place. Shared preferences carry state between these steps: cooldown times,
 * per-location counter dates, the pending place, and the JSON each notification opens with. After
 * a notification is posted, updates stop and an alarm of type 8 is set.
 */
package com.milario.prilelix.common.services;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.milario.prilelix.ACHomeActivity;
import com.milario.prilelix.UserCountryActivity;
import com.milario.prilelix.common.PrileLixProperties;
import com.milario.prilelix.common.receivers.EmotionCaptureReceiver;
import com.milario.prilelix.nudge.bl.BiUserResponseHistoryBL;
import com.milario.prilelix.nudge.model.BiUserResponseHistoryModel;
import com.milario.prilelix.pam.bl.UserAlcoholConsumedLocationbl;
import com.milario.prilelix.pam.model.UserAlcoholConsumedLocationModel;
import com.milario.prilelix.personalpreferences.bl.PreferredDrinkingLocationBL;
import com.milario.prilelix.personalpreferences.model.PreferredDrinkingLocationModel;
import com.milario.prilelix.utilities.DateFunctions;
import com.milario.prilelix.utilities.GoogleAnalyticsTracking;
import com.milario.prilelix.utilities.ICEMessageFunction;
import com.milario.prilelix.utilities.functions.CurrentStatus;
import com.milario.prilelix.utilities.functions.MeSession;
import com.milario.dryjanuary.R;

import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.gmarz.googleplaces.GooglePlaces;
import org.gmarz.googleplaces.models.Place;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Current Location Service extends Service
 */
public class LocationService extends Service {

    /**
     * Default shared preferences. getLocation assigns them before it registers the listener, so
     * every reading that reaches locationComparisionForNudge finds them set.
     */
    SharedPreferences preferences;
    /**
     * The system LocationManager, fetched in onCreate or, if still null, in createPlaceNudge; it
     * holds the registration of locationListener.
     */
    private LocationManager lm;
    /**
     * Result of the last nudge attempt. onLocationChanged resets it to false before each reading,
     * and the notification paths set it from the createNotification* return value, so
     * locationComparisionForNudge reports only the current reading.
     */
    boolean nudgeSent = false;

    /**
     * Static, so shared by every instance. It is true once requestLocationUpdates has been called
     * and false after onDestroy; getLocation reads it to remove the old registration first, so the
     * listener is not subscribed twice.
     */
    static Boolean locationUpdatesActive = false;

    private static final String TAG = "LocationService";

    /**
     * Removes a pending drinking-spot alarm. AlarmManager matches the PendingIntent by component
     * and request code 35 but not by extras, so this cancels the alarm invokeDinkingSpot set; if
     * none is pending, nothing happens.
     */
    public void cancelSobrietyNudge(Context context) {
        Intent intent = new Intent(context,
                EmotionCaptureReceiver.class);
        intent.putExtra("NUDGE TYPE", 35);
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        PendingIntent pi = PendingIntent.getBroadcast(context,
                35, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        am.cancel(pi);
    }

    /**
     * Schedules the delayed drinking-spot nudge: a wake-up alarm 15 * 60 * 1000 = 900,000 ms (15
     * minutes) from now that broadcasts NUDGE TYPE 35 to EmotionCaptureReceiver. It uses the same
     * request code 35 as cancelSobrietyNudge, so a new call replaces an earlier pending alarm
     * instead of adding a second one.
     */
    private void invokeDinkingSpot() {
        Intent intent = new Intent(getApplicationContext(),
                EmotionCaptureReceiver.class);
        intent.putExtra("NUDGE TYPE", 35);
        AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        PendingIntent pi = PendingIntent.getBroadcast(getApplicationContext(),
                35, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        am.set(AlarmManager.RTC_WAKEUP, new Date().getTime() + 15 * 60 * 1000, pi);
    }

    /*
     * LocationListener gets notified whenever the location changes by the
     * requested distance or time.
     */
    LocationListener locationListener = new LocationListener() {

        /**
         * Checks for a location nudge when the location has changed
         */
        public void onLocationChanged(Location location) {
            // Reset first so a result from an earlier reading cannot leak into this reading's
            // outcome.
            nudgeSent = false;
            try {

                CurrentStatus.checkNGetSettingsDetails(getApplicationContext());
                // Only a user whose login source is not anonymous and whose session user id is
                // positive gets location nudges; every other reading is ignored.
                if (MeSession.currentUserModel != null
                        && !MeSession.currentUserModel.getU_logged_src()
                                .equalsIgnoreCase("anonymous")
                        && MeSession
                                .checkNGetCurrentUserID(getApplicationContext()) > 0) {
                    // True when locationComparisionForNudge has already posted a preferred-place
                    // or same-place notification for this reading.
                    boolean isSendNudge = locationComparisionForNudge(location);
                    // The Places lookup is the fallback when neither the preferred-location nudge
                    // nor the same-place nudge was sent. It is a network call, so it runs off the
                    // main thread that delivers the fix.
                    if (!isSendNudge) {
                        // Held in a final local so the anonymous Runnable can capture it.
                        final Location fix = location;
                        new Thread(new Runnable() {
                            public void run() {
                                try {
                                    createLocationTrackingNudge(fix);
                                } catch (Exception e) {
                                    // The outer catch does not cover the worker thread, so
                                    // failures in the place search are reported here instead.
                                    new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(
                                            getApplicationContext(), e);
                                }
                            }
                        }).start();
                    }
                }
            } catch (Exception e) {

                // Any failure while handling a reading, including in the session checks, is
                // reported to analytics rather than thrown back into the location callback.
                GoogleAnalyticsTracking googleAnalyticsTracking = new GoogleAnalyticsTracking();
                googleAnalyticsTracking.googleAnalyticsExceptionHandling(
                        getApplicationContext(), e);
            }
        }

        // Provider on/off changes are ignored; a provider is chosen again only when the service is
        // started again through onStart.
        public void onProviderDisabled(String provider) {

        }

        public void onProviderEnabled(String provider) {
        }

        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

    };

    /**
     * Builds and posts the preferred-location notification under id 8. The text is
     * AUDIT_MESSAGE_1, plus a space and the first name unless the user is anonymous, then
     * PART_TEXT_2, the place name between spaces, and PART_TEXT_3. Posting again with id 8
     * replaces one still showing. Returns true once notify has been called; a missing resource
     * throws instead.
     */
    private boolean createNotification(Context mContext, String placeName,
            String msgType, PendingIntent pendingIntent) {
        String message = ((MeSession.currentUserModel
                .getU_logged_src().equalsIgnoreCase("anonymous")) ? mContext.getResources().getString(
                        R.string.AUDIT_MESSAGE_1)
                : mContext.getResources().getString(
                        R.string.AUDIT_MESSAGE_1) +
                        " "
                        + MeSession.currentUserModel.getU_fname())
                + mContext.getResources().getString(
                        R.string.ALERT_NUDGE_MESSAGE_PART_TEXT_2)
                + " "
                + placeName
                + " "
                + mContext.getResources()
                        .getString(R.string.ALERT_NUDGE_MESSAGE_PART_TEXT_3);
        long when = System.currentTimeMillis();
        NotificationManager notificationManager = (NotificationManager) mContext
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // The "default" channel is the one onCreate creates on Android O and later; tapping fires
        // pendingIntent, and auto-cancel removes the notification.
        NotificationCompat.Builder builderUserNotification = new NotificationCompat.Builder(
                mContext, "default").setWhen(when)
                .setContentText(message)
                .setContentTitle(
                        mContext.getResources().getString(R.string.menu_app_name))
                .setTicker(message)
                .setSmallIcon(R.drawable.icon_launcher_qs_ori)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS).setAutoCancel(true)
                .setContentIntent(pendingIntent);
        notificationManager.notify(8,
                builderUserNotification.build());

        return true;
    }

    /**
     * Builds the same text and style as createNotification but posts under id 35, so a
     * place-search nudge and a preferred-location nudge do not replace each other.
     */
    private boolean createNotificationPlace(Context mContext, String placeName,
            String msgType, PendingIntent pendingIntent) {
        String message = ((MeSession.currentUserModel
                .getU_logged_src().equalsIgnoreCase("anonymous")) ? mContext.getResources().getString(
                        R.string.AUDIT_MESSAGE_1)
                : mContext.getResources().getString(
                        R.string.AUDIT_MESSAGE_1) +
                        " "
                        + MeSession.currentUserModel.getU_fname())
                + mContext.getResources().getString(
                        R.string.ALERT_NUDGE_MESSAGE_PART_TEXT_2)
                + " "
                + placeName
                + " "
                + mContext.getResources()
                        .getString(R.string.ALERT_NUDGE_MESSAGE_PART_TEXT_3);
        long when = System.currentTimeMillis();
        NotificationManager notificationManager = (NotificationManager) mContext
                .getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder builderUserNotification = new NotificationCompat.Builder(
                mContext, "default").setWhen(when)
                .setContentText(message)
                .setContentTitle(
                        mContext.getResources().getString(R.string.menu_app_name))
                .setTicker(message)
                .setSmallIcon(R.drawable.icon_launcher_qs_ori)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS).setAutoCancel(true)
                .setContentIntent(pendingIntent);
        notificationManager.notify(35,
                builderUserNotification.build());

        return true;
    }

    /**
     * Posts the same-place notification under id 10. placeName here holds the JSON text built in
     * locationComparisionForNudge. Its "placeName" key is quoted between the two
     * preferred-location message parts. A string that is not valid JSON or lacks that key throws
     * JSONException to the caller.
     */
    private boolean createNotificationSamePlace(Context mContext,
            String placeName, String msgType, PendingIntent pendingIntent)
            throws JSONException {
        JSONObject placeDetails = new JSONObject(placeName);
        String message = mContext.getResources().getString(
                R.string.ALERT_NUDGE_PREFERRED_LOCATION_MESSAGE_PART_TEXT_1)
                + " '"
                + placeDetails.getString("placeName")
                + "' "
                + mContext.getResources()
                        .getString(
                                R.string.ALERT_NUDGE_PREFERRED_LOCATION_MESSAGE_PART_TEXT_2);

        long when = System.currentTimeMillis();
        NotificationManager notificationManager = (NotificationManager) mContext
                .getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder builderUserNotification = new NotificationCompat.Builder(
                mContext, "default").setWhen(when)
                .setContentText(message)
                .setContentTitle(
                        mContext.getResources().getString(R.string.menu_app_name))
                .setTicker(message)
                .setSmallIcon(R.drawable.icon_launcher_qs_ori)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS).setAutoCancel(true)
                .setContentIntent(pendingIntent);
        notificationManager.notify(10,
                builderUserNotification.build());

        return true;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; returning null tells the system there is no client interface.
        return null;
    }

    /**
     * Obtains the location manager
     */
    @Override
    public void onCreate() {
        // lm is fetched once per instance; onStart and getLocation use it without a null check.
        try {
            if (lm == null) {
                lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            }
            // The nudges go to the "default" channel, which must exist from Android O on.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(
                        new NotificationChannel("default", "Dry Days", NotificationManager.IMPORTANCE_HIGH));
        } catch (Exception e) {

            GoogleAnalyticsTracking googleAnalyticsTracking = new GoogleAnalyticsTracking();
            googleAnalyticsTracking.googleAnalyticsExceptionHandling(
                    getApplicationContext(), e);
        }
    }

    @Override
    public void onDestroy() {
        // The listener goes with the service; a new start registers it again.
        if (lm != null) {
            lm.removeUpdates(locationListener);
        }
        // Cleared so a later getLocation does not try to remove a registration that was already
        // dropped above.
        locationUpdatesActive = false;
        stopSelf();

    }

    // within 250 m is considered the same place; a nudge is repeated only after 12 hours
    public boolean locationComparisionForNudge(Location location) {
        // Chooses between two immediate nudges for one reading and returns whether one was posted.
        // A preferred drinking location within 250 m is tried first. Otherwise, if more than two
        // past consumption records lie within 250 m, a same-place nudge may follow. Both need the
        // isNetwork preference and both cooldowns older than 12 hours, and a missing or unparsable
        // time counts as no earlier nudge.
        long smallestLoc = 0;
        long distance = 0;
        double cLatitude;
        double cLongitude;
        double dbLatitude;
        double dbLongitude;

        int location_id_to_compare = 0;

        PreferredDrinkingLocationBL preferredDrinkingBL = new PreferredDrinkingLocationBL(
                LocationService.this);

        PreferredDrinkingLocationModel preferredDrinkingLocationModel = null;
        List<PreferredDrinkingLocationModel> preferredDrinkingLocationModelList = null;
        try {
            preferredDrinkingLocationModelList = preferredDrinkingBL
                    .getPreferredLocation();
        } catch (Exception e1) {

            GoogleAnalyticsTracking googleAnalyticsTracking = new GoogleAnalyticsTracking();
            googleAnalyticsTracking.googleAnalyticsExceptionHandling(
                    getApplicationContext(), e1);
        }
        for (PreferredDrinkingLocationModel prefferedDrinkingLocation : preferredDrinkingLocationModelList) {
            // location from DB
            Location loc1 = new Location("DB Loc");
            dbLongitude = prefferedDrinkingLocation.getLongitude();
            dbLatitude = prefferedDrinkingLocation.getLatitude();
            loc1.setLongitude(dbLongitude);
            loc1.setLatitude(dbLatitude);

            // current location
            Location loc2 = new Location("Curr Loc");
            cLatitude = location.getLatitude();
            cLongitude = location.getLongitude();
            loc2.setLatitude(cLatitude);
            loc2.setLongitude(cLongitude);

            // distanceTo gives metres as a float and the cast truncates, so 249.9 m becomes 249
            // and passes the < 250 test, while 250.0 m does not.
            distance = (long) loc1.distanceTo(loc2);

            // Every match overwrites preferredDrinkingLocationModel, so the last location in list
            // order that lies under 250 m is kept, not necessarily the nearest.
            if (distance < 250) {
                smallestLoc = distance;
                if (distance <= smallestLoc) {
                    preferredDrinkingLocationModel = prefferedDrinkingLocation;
                }
            }

        }

        // Time of the last preferred-place nudge. Both the preferred branch below and
        // createPlaceNudge write it, so those two kinds of nudge share one 12-hour cooldown.
        String strPreffredDate = preferences.getString("nudgePreferredTime",
                null);
        Date preferredDate = null;
        if (strPreffredDate != null) {
            try {
                preferredDate = PrileLixProperties.dateFormat
                        .parse(strPreffredDate);
            } catch (ParseException e) {

                GoogleAnalyticsTracking googleAnalyticsTracking = new GoogleAnalyticsTracking();
                googleAnalyticsTracking.googleAnalyticsExceptionHandling(
                        getApplicationContext(), e);
            }
        }

        /**
         * consider previous location for is consumed more than twice
         ***/
        List<UserAlcoholConsumedLocationModel> userLocationList = new ArrayList<UserAlcoholConsumedLocationModel>();
        UserAlcoholConsumedLocationbl userLocationBL = new UserAlcoholConsumedLocationbl(
                LocationService.this);
        try {
            // Consumption records for the current user. A ParseException leaves the list empty, so
            // no same-place count builds up.
            userLocationList = userLocationBL
                    .userConsumedLocation(MeSession
                            .checkNGetCurrentUserID(getApplicationContext()));
        } catch (ParseException e) {

            GoogleAnalyticsTracking googleAnalyticsTracking = new GoogleAnalyticsTracking();
            googleAnalyticsTracking.googleAnalyticsExceptionHandling(
                    getApplicationContext(), e);
        }

        int twiceInSamePlace = 0;
        Location dbLocation = null;
        Location cudLocation = null;
        // Counts past consumption records whose stored coordinates lie under 250 m from the
        // reading; location_id_to_compare ends as the location id of the last such record.
        // Example: records at 40 m, 900 m, 120 m and 200 m give a count of 3, enough for the > 2
        // test below.
        for (UserAlcoholConsumedLocationModel userLocationlist : userLocationList) {
            if (userLocationlist.getLocation_obtained_source_id() > 0
                    || userLocationlist.getLocation_obtained_source_id() < 5) {
                // The coordinates come from a second lookup by location id, one query per record.
                UserAlcoholConsumedLocationModel userAlcohollocationModel = userLocationBL
                        .getLatLongByLocID(userLocationlist.getLocation_id());

                // location from DB
                dbLocation = new Location("DB Loc");
                dbLocation.setLongitude(userAlcohollocationModel
                        .getLongitude());
                dbLocation.setLatitude(userAlcohollocationModel.getLatitude());

                // current location
                cudLocation = new Location("Curr Loc");
                cudLocation.setLatitude(location.getLatitude());
                cudLocation.setLongitude(location.getLongitude());

                long distDB_CUD = (long) dbLocation.distanceTo(cudLocation);
                if (distDB_CUD < 250) {
                    twiceInSamePlace++;
                    location_id_to_compare = userLocationlist.getLocation_id();
                }
            }
        }

        Date preferredSamePlaceDate = null;
        // The same-place cooldown is read only when the count exceeds 2; below that it stays null,
        // and the branch that uses it is not taken anyway.
        if (twiceInSamePlace > 2) {
            String strPreferredSamePlaceDate = preferences.getString(
                    "nudgeSamePlaceTime", null);
            if (strPreferredSamePlaceDate != null) {
                try {
                    preferredSamePlaceDate = PrileLixProperties.dateFormat
                            .parse(strPreferredSamePlaceDate);
                } catch (ParseException e) {

                    GoogleAnalyticsTracking googleAnalyticsTracking = new GoogleAnalyticsTracking();
                    googleAnalyticsTracking.googleAnalyticsExceptionHandling(
                            getApplicationContext(), e);
                }
            }
        }

        // The isNetwork preference gates both immediate nudges. When it is false or missing,
        // nothing is posted and the method returns the false set by onLocationChanged, which sends
        // the caller on to the place search.
        boolean isNetwork = preferences.getBoolean("isNetwork", false);
        // intervelBetwen2DateInHours must exceed 12: a last nudge 13 hours ago passes, one exactly
        // 12 hours ago does not.
        if (isNetwork
                && (preferredDrinkingLocationModel != null)
                && (((preferredDate == null) || (new DateFunctions()
                        .intervelBetwen2DateInHours(preferredDate, new Date()) > 12)) && ((preferredSamePlaceDate == null) || (new DateFunctions()
                        .intervelBetwen2DateInHours(preferredSamePlaceDate,
                                new Date()) > 12)))) {
            // A nearby preferred location that is not flagged both preferred and for-nudge, or has
            // no name, ends the method without a nudge. The same-place branch is an else, so it is
            // not tried in that case either.
            if (preferredDrinkingLocationModel.getIs_preferred() > 0
                    && preferredDrinkingLocationModel.getIs_for_nudge() > 0
                    && preferredDrinkingLocationModel.getName() != null) {

                // The JSON pairs the place name with the reading's own coordinates and provider.
                // It goes into the notification intent and is kept in preferences under the
                // response row id.
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("placeName",
                            preferredDrinkingLocationModel.getName());
                    jsonObject.put("latitude", location.getLatitude());
                    jsonObject.put("longitude", location.getLongitude());
                    jsonObject.put("Provider", location.getProvider());
                } catch (JSONException e) {

                    GoogleAnalyticsTracking googleAnalyticsTracking = new GoogleAnalyticsTracking();
                    googleAnalyticsTracking.googleAnalyticsExceptionHandling(
                            getApplicationContext(), e);
                }
                // Same wording that createNotification builds, recorded in the audit row as the
                // text shown to the user.
                String message = ((MeSession.currentUserModel
                        .getU_logged_src().equalsIgnoreCase("anonymous")) ? getResources().getString(
                                R.string.AUDIT_MESSAGE_1)
                        : getResources().getString(
                                R.string.AUDIT_MESSAGE_1) +
                                " "
                                + MeSession.currentUserModel.getU_fname())
                        + getResources().getString(
                                R.string.ALERT_NUDGE_MESSAGE_PART_TEXT_2)
                        + " "
                        + preferredDrinkingLocationModel.getName()
                        + " "
                        + getResources().getString(
                                R.string.ALERT_NUDGE_MESSAGE_PART_TEXT_3);

                // Audit row of type 8. Its uuid is the user uuid, then "8", then the current time
                // in CombinedDateFormat, and that uuid is used to read back the row id passed to
                // the activity.
                BiUserResponseHistoryModel audit = new BiUserResponseHistoryModel();
                audit.setUserId(MeSession
                        .checkNGetCurrentUserID(getApplicationContext()));
                audit.setCreatedDate(new Date());
                audit.setType(8);
                audit.setActualMessagePrompted(message);
                audit.setUuid(MeSession.currentUserModel.getU_uuid()
                        + "8"
                        + PrileLixProperties.CombinedDateFormat
                                .format(new Date()));
                audit.setFromPeriod(new Date());
                audit.setToPeriod(new Date());
                audit.setRelationshipUUID(preferredDrinkingLocationModel.getUuid());

                long insertId = new BiUserResponseHistoryBL(
                        getApplicationContext()).insertNudgeHistory(audit);

                // Nothing is shown when the insert returns an id of 0 or less.
                if (insertId > 0) {
                    int user_bi_response_id = new BiUserResponseHistoryBL(
                            LocationService.this).getRowIDByUuid(audit
                            .getUuid());

                    Intent intent;

                    // Users with a country code, and anonymous users, open the home activity with
                    // the place data; anyone else is sent to UserCountryActivity with no place
                    // extras.
                    if (((MeSession.currentUserModel.getCountry_code() != null) && (MeSession.currentUserModel
                            .getCountry_code().length() > 0))
                            || MeSession.currentUserModel.getU_logged_src()
                                    .equalsIgnoreCase("anonymous")) {
                        intent = new Intent(LocationService.this,
                                ACHomeActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        // A fresh action makes this Intent differ under Intent.filterEquals from
                        // earlier ones. With request code 8 and FLAG_UPDATE_CURRENT this gives a
                        // new PendingIntent instead of rewriting the extras of one attached to an
                        // older notification.
                        intent.setAction(Long.toString(System
                                .currentTimeMillis()));
                        intent.putExtra("preferredPlaceName",
                                jsonObject.toString());
                        intent.putExtra("user_bi_response_id",
                                user_bi_response_id);
                    } else {
                        intent = new Intent(LocationService.this,
                                UserCountryActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        intent.putExtra("LOC_INFO", "LOC_INFO");
                    }

                    // Stored under the row id so the place JSON can be found again from the
                    // user_bi_response_id extra.
                    SharedPreferences.Editor edit = preferences.edit();
                    edit.putString("user_bi_response_id_" + user_bi_response_id,
                            jsonObject.toString());
                    edit.commit();

                    PendingIntent pendingIntent = PendingIntent
                            .getActivity(
                                    LocationService.this,
                                    8,
                                    intent, PendingIntent.FLAG_UPDATE_CURRENT);

                    // If a string resource is missing, nudgeSent stays false, but the cooldown
                    // time below is still written.
                    try {
                        nudgeSent = createNotification(LocationService.this,
                                preferredDrinkingLocationModel.getName(),
                                "NudgeMsg", pendingIntent);
                    } catch (Resources.NotFoundException e) {

                        GoogleAnalyticsTracking googleAnalyticsTracking = new GoogleAnalyticsTracking();
                        googleAnalyticsTracking.googleAnalyticsExceptionHandling(
                                getApplicationContext(), e);
                    }
                    edit.putBoolean("isPreferredNudged", nudgeSent);
                    edit.putString("nudgePreferredTime",
                            PrileLixProperties.dateFormat.format(new Date()));
                    edit.commit();
                    // After a nudge, location updates stop and invokeLocationService sets the type
                    // 8 alarm.
                    lm.removeUpdates(locationListener);
                    invokeLocationService(LocationService.this);
                }
            }
        } else if (isNetwork && (twiceInSamePlace > 2)
                && ((preferredDate == null) || (new DateFunctions()
                        .intervelBetwen2DateInHours(preferredDate, new Date()) > 12))
                && ((preferredSamePlaceDate == null) || (new DateFunctions()
                        .intervelBetwen2DateInHours(preferredSamePlaceDate,
                                new Date()) > 12))) {

            // For a spot visited more than twice, the preference "<location
            // id>_twiceInSamePlaceID" holds a counter date. With no entry, now is stored and the
            // nudge goes out at once. With an entry, the nudge goes out only when more than 10 of
            // the consumption records returned for that date lie within 250 m.
            boolean samePlace = false;
            int countSamePlace = 0;
            String twiceInSamePlaceNudgeMsg = preferences.getString(
                    location_id_to_compare + "_twiceInSamePlaceID", null);
            if (twiceInSamePlaceNudgeMsg != null) {

                List<UserAlcoholConsumedLocationModel> dateWisePlace = new ArrayList<UserAlcoholConsumedLocationModel>();
                try {
                    // A ParseException leaves the list empty and the count at 0, so no nudge
                    // follows.
                    dateWisePlace = userLocationBL
                            .userConsumedLocationByDate(
                                    MeSession
                                            .checkNGetCurrentUserID(getApplicationContext()),
                                    PrileLixProperties.dateFormat
                                            .parse(twiceInSamePlaceNudgeMsg));
                } catch (ParseException e) {

                    GoogleAnalyticsTracking googleAnalyticsTracking = new GoogleAnalyticsTracking();
                    googleAnalyticsTracking.googleAnalyticsExceptionHandling(
                            getApplicationContext(), e);
                }

                // Each returned record is checked against the reading with the same 250 m rule
                // used above.
                for (UserAlcoholConsumedLocationModel compareLocation : dateWisePlace) {
                    UserAlcoholConsumedLocationModel compareLatLongModel = userLocationBL
                            .getLatLongByLocID(compareLocation.getLocation_id());

                    // location from DB
                    Location dbCompareLocation = new Location("DB Loc");
                    dbCompareLocation.setLongitude(compareLatLongModel
                            .getLongitude());
                    dbCompareLocation.setLatitude(compareLatLongModel
                            .getLatitude());

                    // current location
                    Location cudCompareLocation = new Location("Curr Loc");
                    cudCompareLocation.setLatitude(location.getLatitude());
                    cudCompareLocation.setLongitude(location.getLongitude());

                    long distDB_CUD = (long) dbCompareLocation
                            .distanceTo(cudCompareLocation);
                    if (distDB_CUD < 250) {
                        countSamePlace++;
                    }

                }
            } else {
                SharedPreferences.Editor edit = preferences.edit();
                edit.putString(location_id_to_compare
                        + "_twiceInSamePlaceID", PrileLixProperties.dateFormat
                        .format(new Date()));
                edit.commit();
            }

            // Example: an entry exists and 11 nearby records are found, and 11 > 10 sends the
            // nudge. With 10 or fewer, or with 0 and an existing entry, nothing is sent.
            samePlace = (countSamePlace == 0 && twiceInSamePlaceNudgeMsg == null)
                    || (countSamePlace > 10);

            if (samePlace) {
                try {
                    // The address from ICEMessageFunction becomes the place name shown to the
                    // user.
                    ICEMessageFunction iceMessage = new ICEMessageFunction();
                    JSONObject iceLocationObj = iceMessage
                            .locationAddressForICE(getApplicationContext());

                    // getString throws JSONException when the key is missing; the catch below
                    // reports it, and no notification is posted.
                    if (iceLocationObj.getString(PrileLixProperties.ICE_ADDRESS) != null) {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("placeName", iceLocationObj.getString(PrileLixProperties.ICE_ADDRESS));
                        jsonObject.put("latitude", location.getLatitude());
                        jsonObject.put("longitude", location.getLongitude());
                        jsonObject.put("Provider", location.getProvider());

                        String message = getResources()
                                .getString(
                                        R.string.ALERT_NUDGE_PREFERRED_LOCATION_MESSAGE_PART_TEXT_1)
                                + " "
                                + "'"
                                + iceLocationObj.getString(PrileLixProperties.ICE_ADDRESS)
                                + "'"
                                + getResources()
                                        .getString(
                                                R.string.ALERT_NUDGE_PREFERRED_LOCATION_MESSAGE_PART_TEXT_2);

                        // Audit row of type 10, built like the type 8 row but without a
                        // relationship uuid.
                        BiUserResponseHistoryModel audit = new BiUserResponseHistoryModel();
                        audit.setUserId(MeSession
                                .checkNGetCurrentUserID(getApplicationContext()));
                        audit.setCreatedDate(new Date());
                        audit.setType(10);
                        audit.setActualMessagePrompted(message);
                        audit.setUuid(MeSession.currentUserModel.getU_uuid()
                                + "10"
                                + PrileLixProperties.CombinedDateFormat
                                        .format(new Date()));
                        audit.setFromPeriod(new Date());
                        audit.setToPeriod(new Date());

                        long insertId = new BiUserResponseHistoryBL(
                                getApplicationContext())
                                .insertNudgeHistory(audit);

                        if (insertId > 0) {
                            // The counter key goes into the JSON after the insert, so both the
                            // activity extra and the stored copy carry it.
                            jsonObject.put("twiceInSamePlaceID",
                                    location_id_to_compare
                                            + "_twiceInSamePlaceID");
                            int user_bi_response_id = new BiUserResponseHistoryBL(
                                    LocationService.this).getRowIDByUuid(audit
                                            .getUuid());

                            Intent intent;

                            if (((MeSession.currentUserModel.getCountry_code() != null) && (MeSession.currentUserModel
                                    .getCountry_code().length() > 0))
                                    || MeSession.currentUserModel
                                            .getU_logged_src().equalsIgnoreCase(
                                                    "anonymous")) {
                                intent = new Intent(LocationService.this,
                                        ACHomeActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                        | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                intent.setAction(Long.toString(System
                                        .currentTimeMillis()));
                                intent.putExtra("placeName",
                                        jsonObject.toString());
                                intent.putExtra("user_bi_response_id",
                                        user_bi_response_id);
                                intent.putExtra("twiceInSamePlaceID",
                                        location_id_to_compare
                                                + "_twiceInSamePlaceID");
                            } else {
                                intent = new Intent(LocationService.this,
                                        UserCountryActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                        | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                intent.putExtra("LOC_INFO", "LOC_INFO");
                            }

                            SharedPreferences.Editor edit1 = preferences.edit();
                            edit1.putString("user_bi_response_id_"
                                    + user_bi_response_id, jsonObject
                                    .toString());
                            edit1.commit();

                            // Request code 10 keeps this PendingIntent apart from the type 8 and
                            // type 35 ones.
                            PendingIntent pendingIntent = PendingIntent
                                    .getActivity(
                                            LocationService.this,
                                            10,
                                            intent,
                                            PendingIntent.FLAG_UPDATE_CURRENT);
                            // createNotificationSamePlace parses this JSON string again to get the
                            // place name.
                            nudgeSent = createNotificationSamePlace(
                                    LocationService.this,
                                    jsonObject.toString(), "NudgeMsg",
                                    pendingIntent);
                            edit1.putBoolean("isSamePlaceNudged", nudgeSent);
                            edit1.putString(
                                    "nudgeSamePlaceTime",
                                    PrileLixProperties.dateFormat
                                            .format(new Date()));
                            // Storing now as the counter date means the next same-place check for
                            // this location queries records by this nudge's date.
                            edit1.putString(location_id_to_compare
                                    + "_twiceInSamePlaceID",
                                    PrileLixProperties.dateFormat
                                            .format(new Date()));
                            edit1.commit();
                            lm.removeUpdates(locationListener);
                            invokeLocationService(LocationService.this);
                        }
                    }
                } catch (JSONException e) {

                    GoogleAnalyticsTracking googleAnalyticsTracking = new GoogleAnalyticsTracking();
                    googleAnalyticsTracking.googleAnalyticsExceptionHandling(
                            getApplicationContext(), e);
                }
            }
        }
        // Returns the field, so the result reflects whichever notification call above ran; if no
        // branch ran, it is the false set by onLocationChanged.
        return nudgeSent;
    }

    /**
     * The method is being used to start listening to location changes for
     * nudges
     * 
     * @param provider the location provider to listen to
     */
    public void getLocation(String provider) {
        // Stores the chosen provider, replaces any existing registration, and asks for updates. A
        // null or disabled provider leaves the service with no registration, because an earlier
        // one has already been removed by then.
        try {
            boolean providrAvail;

            // Loaded here, which makes the preferences available to locationComparisionForNudge on
            // later readings.
            preferences = PreferenceManager
                    .getDefaultSharedPreferences(getApplicationContext());
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("Provider", provider);
            editor.commit();

            if (locationUpdatesActive)
                lm.removeUpdates(locationListener);

            if (provider != null) {
                providrAvail = lm.isProviderEnabled(provider);
                if (providrAvail) {
                    // Updates arrive at most every 7,200,000 ms (2 hours) and only after at least
                    // 1000 m of movement.
                    lm.requestLocationUpdates(provider,
                            7200000L,
                            1000.0F,
                            locationListener);
                    locationUpdatesActive = true;
                }
            }
        } catch (Exception e) {

            GoogleAnalyticsTracking googleAnalyticsTracking = new GoogleAnalyticsTracking();
            googleAnalyticsTracking.googleAnalyticsExceptionHandling(
                    getApplicationContext(), e);
        }
    }

    /**
     * Asks the GooglePlaces client for places of the listed types within a radius argument of 500
     * around the reading and returns the first result. It returns null when nothing is found or
     * when the request fails with JSONException or IOException.
     */
    public Place getPlace(Location currLoc) {

        GooglePlaces googlePlaces = new GooglePlaces(
                "YOUR_GOOGLE_PLACES_API_KEY");
        Place preferredPlaceModel = null;
        try {
            List<String> googleLocation = PrileLixProperties.googleLoc;
            // googleLocation is the list object held by PrileLixProperties.googleLoc itself, not a
            // copy, so each call appends another "bar" to that shared list.
            googleLocation.add("bar");

            List<Place> googlePlaceList = googlePlaces.getPlaces(googleLocation,
                    500, currLoc.getLatitude(),
                    currLoc.getLongitude()).getPlaces();
            if (googlePlaceList != null && googlePlaceList.size() > 0)
                preferredPlaceModel = googlePlaceList.get(0);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return preferredPlaceModel;
    }

    /**
     * Called from the worker thread in onLocationChanged. It searches only when no type 35 nudge
     * is on record or the last one is more than 12 hours old; a stored date that cannot be parsed
     * blocks the search. A found place is saved to kAlcoholLocationNudge and the 15-minute alarm
     * is set; if none is found, the saved place is removed and any pending alarm cancelled.
     * Returns true only when the alarm was set.
     */
    public boolean createLocationTrackingNudge(Location location) {
        boolean placeNudge = false;

        /** 12hrs have to pass since last sobriety nudge type 35 **/
        String strSobrietyDate = new BiUserResponseHistoryBL(
                getApplicationContext()).getNudgeHistoryByType(
                35,
                MeSession.currentUserModel.getU_id());
        boolean isSobriety = false;
        if (strSobrietyDate != null) {
            try {
                Date sobrietyDate = PrileLixProperties.dateFormat
                        .parse(strSobrietyDate);

                // Example: a type 35 nudge 13 hours ago allows a new search; one 12 hours ago does
                // not.
                if ((new DateFunctions()
                        .intervelBetwen2DateInHours(sobrietyDate, new Date()) > 12)) {
                    isSobriety = true;
                }

            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        if (strSobrietyDate == null || isSobriety) {
            Place preferredPlaceModel = getPlace(location);

            if (preferredPlaceModel != null) {
                // This JSON has no "Provider" key, unlike the preferred and same-place payloads,
                // and its coordinates are the place's, not the reading's.
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("placeName", preferredPlaceModel.getName());
                    jsonObject.put("latitude",
                            preferredPlaceModel.getLatitude());
                    jsonObject.put("longitude",
                            preferredPlaceModel.getLongitude());
                } catch (JSONException e) {

                    e.printStackTrace();
                }

                preferences = PreferenceManager
                        .getDefaultSharedPreferences(getApplicationContext());
                SharedPreferences.Editor edit = preferences.edit();
                // This is the value createPlaceNudge later reads back.
                edit.putString("kAlcoholLocationNudge",
                        jsonObject.toString());
                edit.commit();

                invokeDinkingSpot();
                placeNudge = true;
            } else {

                preferences = PreferenceManager
                        .getDefaultSharedPreferences(getApplicationContext());
                SharedPreferences.Editor edit = preferences.edit();
                // putString with null removes the key, so createPlaceNudge finds no saved place.
                edit.putString("kAlcoholLocationNudge",
                        null);
                edit.commit();
                cancelSobrietyNudge(LocationService.this);

            }
        }

        return placeNudge;
    }

    /**
     * Works like createLocationTrackingNudge but without the 12-hour check on earlier type 35
     * nudges, so every call searches and then either schedules or cancels the alarm.
     */
    public boolean createLocationTrackingNudgeOri(Location location) {
        Place preferredPlaceModel = getPlace(location);

        boolean placeNudge = false;
        if (preferredPlaceModel != null) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("placeName", preferredPlaceModel.getName());
                jsonObject.put("latitude", preferredPlaceModel.getLatitude());
                jsonObject.put("longitude", preferredPlaceModel.getLongitude());
            } catch (JSONException e) {

                e.printStackTrace();
            }

            preferences = PreferenceManager
                    .getDefaultSharedPreferences(getApplicationContext());
            SharedPreferences.Editor edit = preferences.edit();
            edit.putString("kAlcoholLocationNudge",
                    jsonObject.toString());
            edit.commit();

            invokeDinkingSpot();
            placeNudge = true;
        } else {

            preferences = PreferenceManager
                    .getDefaultSharedPreferences(getApplicationContext());
            SharedPreferences.Editor edit = preferences.edit();
            edit.putString("kAlcoholLocationNudge", null);
            edit.commit();

            cancelSobrietyNudge(LocationService.this);

        }

        return placeNudge;
    }

    /**
     * Turns the place saved under kAlcoholLocationNudge into a type 35 notification. It builds the
     * message, records an audit row, picks the target activity and stores the JSON under the row
     * id. It then posts under id 35, updates the shared preferred-nudge cooldown, stops location
     * updates and sets the type 8 alarm. A saved value that is not valid JSON makes the JSONObject
     * constructor throw JSONException to the caller.
     */
    public void createPlaceNudge(Context mContext) throws JSONException {
        preferences = PreferenceManager.getDefaultSharedPreferences(mContext);
        JSONObject jsonObject = new JSONObject(
                preferences.getString(
                        "kAlcoholLocationNudge", null));

        String message = ((MeSession.currentUserModel
                .getU_logged_src().equalsIgnoreCase("anonymous")) ? mContext.getResources().getString(
                        R.string.AUDIT_MESSAGE_1)
                : mContext.getResources().getString(
                        R.string.AUDIT_MESSAGE_1) +
                        " "
                        + MeSession.currentUserModel.getU_fname())
                + mContext.getResources().getString(
                        R.string.ALERT_NUDGE_MESSAGE_PART_TEXT_2)
                + " "
                + jsonObject.getString("placeName")
                + " "
                + mContext.getResources()
                        .getString(R.string.ALERT_NUDGE_MESSAGE_PART_TEXT_3);

        // Audit row of type 35; its uuid embeds "35" the same way the type 8 and type 10 rows
        // embed their types.
        BiUserResponseHistoryModel audit = new BiUserResponseHistoryModel();
        audit.setUserId(MeSession
                .checkNGetCurrentUserID(mContext));
        audit.setCreatedDate(new Date());
        audit.setType(35);
        audit.setActualMessagePrompted(message);
        audit.setUuid(MeSession.currentUserModel.getU_uuid() + "35"
                + PrileLixProperties.CombinedDateFormat.format(new Date()));
        audit.setFromPeriod(new Date());
        audit.setToPeriod(new Date());

        long insertId = new BiUserResponseHistoryBL(mContext)
                .insertNudgeHistory(audit);

        if (insertId > 0) {
            int user_bi_response_id = new BiUserResponseHistoryBL(mContext)
                    .getRowIDByUuid(audit.getUuid());

            Intent intent;

            if (((MeSession.currentUserModel.getCountry_code() != null) && (MeSession.currentUserModel
                    .getCountry_code().length() > 0))
                    || MeSession.currentUserModel.getU_logged_src()
                            .equalsIgnoreCase("anonymous")) {
                intent = new Intent(mContext, ACHomeActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                // A fresh action keeps this Intent distinct under filterEquals, so request code 35
                // with FLAG_UPDATE_CURRENT creates a new PendingIntent instead of updating an
                // older one's extras.
                intent.setAction(Long.toString(System.currentTimeMillis()));
                intent.putExtra("preferredPlaceName", jsonObject.toString());
                intent.putExtra("user_bi_response_id", user_bi_response_id);
            } else {
                intent = new Intent(mContext, UserCountryActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.putExtra("LOC_INFO", "LOC_INFO");
            }

            SharedPreferences.Editor edit = preferences.edit();
            edit.putString("user_bi_response_id_" + user_bi_response_id,
                    jsonObject.toString());
            edit.commit();

            PendingIntent pendingIntent = PendingIntent.getActivity(mContext,
                    35, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT);

            try {
                nudgeSent = createNotificationPlace(mContext,
                        jsonObject.getString("placeName"), "NudgeMsg",
                        pendingIntent);
            } catch (Resources.NotFoundException e) {

                GoogleAnalyticsTracking googleAnalyticsTracking = new GoogleAnalyticsTracking();
                googleAnalyticsTracking.googleAnalyticsExceptionHandling(
                        mContext, e);
            } catch (JSONException e) {

                GoogleAnalyticsTracking googleAnalyticsTracking = new GoogleAnalyticsTracking();
                googleAnalyticsTracking.googleAnalyticsExceptionHandling(
                        mContext, e);
            }
            // The preferred-nudge keys are reused, so this nudge also blocks both immediate nudges
            // in locationComparisionForNudge for the next 12 hours.
            edit.putBoolean("isPreferredNudged", nudgeSent);
            edit.putString("nudgePreferredTime",
                    PrileLixProperties.dateFormat.format(new Date()));
            edit.commit();
            // lm is fetched from mContext when this instance has none, because removeUpdates below
            // needs it.
            if (lm == null) {
                lm = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
            }
            lm.removeUpdates(locationListener);
            invokeLocationService(mContext);
        }
    }

    /**
     * Sets a wake-up alarm that broadcasts NUDGE TYPE 8 to EmotionCaptureReceiver under request
     * code 8, so a later call replaces an earlier pending alarm. The alarm time is what
     * DateFunctions.incrementHoursInDateFromBegining returns for now with the arguments 12 and 0.
     */
    private void invokeLocationService(Context mContext) {
        Intent intent = new Intent(mContext,
                EmotionCaptureReceiver.class);
        intent.putExtra("NUDGE TYPE", 8);
        AlarmManager am = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
        PendingIntent pi = PendingIntent.getBroadcast(mContext,
                8, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        Date futureDate = new DateFunctions().incrementHoursInDateFromBegining(
                new Date(), 12, 0);
        Calendar cal = Calendar.getInstance();
        cal.setTime(futureDate);
        am.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), pi);
    }

    /**
     * Service on every start-up
     */
    @Override
    public void onStart(Intent intent, int startId) {
        // The default onStartCommand calls this for each start. A provider given in the
        // "LocationProvider" extra is used as is. With no extras at all, the best enabled provider
        // for coarse accuracy is chosen, and if none is enabled the start ends without a
        // registration. Extras that lack the key give a null provider, which getLocation stores
        // but does not register.
        try {

            String provider = null;
            if (intent != null) {
                if (intent.getExtras() != null) {
                    provider = intent.getExtras().getString("LocationProvider");
                } else {
                    Criteria criteria = new Criteria();
                    criteria.setAccuracy(Criteria.ACCURACY_COARSE);
                    provider = lm.getBestProvider(criteria, true);
                    if (provider == null) {
                        return;
                    }
                }
                getLocation(provider);
            } else {
                // A null intent, which the system passes when it restarts a sticky service, is
                // only logged, and the earlier registration state is left as it is.
                Log.i(TAG, "Session invalid");
            }
        } catch (Exception e) {

            GoogleAnalyticsTracking googleAnalyticsTracking = new GoogleAnalyticsTracking();
            googleAnalyticsTracking.googleAnalyticsExceptionHandling(
                    getApplicationContext(), e);
        }
    }
}
