/*
 * Works out which check-in record a drinking entry belongs to, either reusing the latest stored
 * check-in or creating a new one. The current position comes from a JSON string holding latitude,
 * longitude and placeName, or else from the last known fix of the best enabled coarse provider.
 * With no position, a location at 0,0 named "UnKnown" stands in. A position is matched to a
 * location row by its coordinates through UserAlcoholConsumedLocationbl, and a row is inserted
 * when none matches. A check-in row pointing at that location is then inserted with a new uuid and
 * the parsed time, while the _old variant also keeps the last check-in in default shared
 * preferences.
 */
package com.milario.prilelix.utilities.functions;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.preference.PreferenceManager;
import android.util.Log;

import com.milario.prilelix.common.PrileLixProperties;
import com.milario.prilelix.pam.bl.UserAlcoholConsumedLocationbl;
import com.milario.prilelix.pam.model.UserAlcoholConsumedLocationModel;
import com.milario.prilelix.utilities.DateFunctions;
import com.milario.prilelix.utilities.GoogleAnalyticsTracking;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each method assigns any field it reads before reading it, so the public methods need no
 * particular call order.
 */
public class UserAlcoholConsumedLocationFunction
{

    /**
     * Reassigned with a fresh instance just before each check-in insert.
     */
    UserAlcoholConsumedLocationbl checkInLocationBl;
    /**
     * Set as a side effect of getLocation, together with provider.
     */
    LocationManager locationManager = null;
    private String provider;
    String logTag = "UserAlcoholConsumedLocationFunction";
    /**
     * Loaded from the default shared preferences in userAlcoholConsumedLocationId_old before any
     * read.
     */
    SharedPreferences preferences = null;

    /**
     * Haversine great-circle distance between two points given in degrees, returned in metres: the
     * angle c is scaled by an earth radius of 6371 km and then by 1000. For example, (0,0) to
     * (1,0) gives a dLat of about 0.017453 rad, a c of the same size and a distance of about
     * 111195 m. All the arithmetic is in float, so the result carries only about seven significant
     * digits.
     */
    public float calculateDistance(float startLat, float startLng, float endLat, float endLng)
    {
        float earthRadius = 6371;
        float distance = 0;
        float dLat = (float) Math.toRadians(endLat - startLat);
        float dLng = (float) Math.toRadians(endLng - startLng);
        // a is the squared half-chord, from 0 for equal points to 1 for antipodal points.
        float a = (float) (Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(startLat)) * Math.cos(Math.toRadians(endLat)) * Math.sin(dLng / 2) * Math.sin(dLng / 2));
        float c = (float) (2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a)));
        distance = earthRadius * c * 1000;
        return distance;
    }

    /**
     * Asks only enabled providers (second argument true) for the best match to coarse accuracy and
     * returns that provider's cached last fix, without requesting a new one. The result is null
     * when no provider is enabled, and it can also be null when the chosen provider has no cached
     * fix.
     */
    public Location getLocation(Context context)
    {

        Location location;
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Criteria criteria = new Criteria();
        criteria.setAccuracy(Criteria.ACCURACY_COARSE);
        provider = locationManager.getBestProvider(criteria, true);
        //Getting Location
        if (provider != null)
        {
            //Getting location from the provider
            location = locationManager.getLastKnownLocation(provider);
        }
        else
        {
            location = null;
        }
        return location;
    }

    /*Method to Calculate the minutes part of the time difference*/

    public Long getTimeDifference(Date d1, Date d2)
    {

        // Returns the minutes of d2 minus d1 that remain after whole hours are removed, not the
        // total minutes; the variable named hours holds the millisecond gap. For a gap of 150
        // minutes, hours is 9000000, hrs is 2 and the result is 150 - 120 = 30. Integer division
        // truncates toward zero, so a gap of minus 150 minutes gives -30.
        Calendar c1 = Calendar.getInstance();
        c1.setTime(d1);
        Calendar c2 = Calendar.getInstance();
        c2.setTime(d2);

        long l1 = (c1.getTimeInMillis());

        long l2 = (c2.getTimeInMillis());

        long hours = (l2 - l1);

        long hrs = hours / (60 * 60 * 1000);

        return hours / (60 * 1000) - (60 * hrs);

    }

    /**
     * Creates a new check-in at the given coordinates and returns what insertCheckedInInfo gives
     * for it, or null if building or inserting the check-in throws. The location lookup uses the
     * exact latitude and longitude, so a point differing in any digit gets its own location row,
     * named placeName. That row is inserted before the try, so it stays even when the check-in
     * insert later fails. A null currentTime makes the date parse throw, which the catch reports
     * and turns into a null return.
     */
    public String newUserAlcoholConsumptionLoc(Context context, double latitude, double longitude, String obtainedSrc, String currentTime, String placeName)
    {

        UserAlcoholConsumedLocationbl checkInLocationBl = new UserAlcoholConsumedLocationbl(context);

        // A result of 0 means no location row matches these coordinates.
        int alcoholConsumptionLocId = checkInLocationBl.getLocationIdByLatLong(latitude, longitude);
        // obtainedSrc is a provider name or the label "UnKnown", looked up by name as a source id.
        int locationObtainedSrcID = checkInLocationBl.getLocObtainedSrcById(obtainedSrc);

        if (alcoholConsumptionLocId == 0)
        {
            UserAlcoholConsumedLocationModel checkInLocationModel = new UserAlcoholConsumedLocationModel();
            checkInLocationModel.setLatitude(latitude);
            checkInLocationModel.setLongitude(longitude);

            checkInLocationModel.setLocation_name(placeName);
            alcoholConsumptionLocId = checkInLocationBl.insertLocation(checkInLocationModel);
        }

        try
        {
            UserAlcoholConsumedLocationModel checkInLocationModel = new UserAlcoholConsumedLocationModel();
            checkInLocationModel.setUser_alcohol_consumed_location_uuid(CurrentStatus.generateUuid(context));
            checkInLocationModel.setLocation_id(alcoholConsumptionLocId);
            checkInLocationModel.setLocation_obtained_source_id(locationObtainedSrcID);
            // currentTime must match PrileLixProperties.dateFormat. A parse failure lands in the
            // catch below.
            checkInLocationModel.setUser_alcohol_consumed_location_updated_date_time(PrileLixProperties.dateFormat.parse(currentTime));
            // Accuracy 0 and the two flags set to 1 are the values every check-in insert in this
            // class uses.
            checkInLocationModel.setAccuracy(0);
            checkInLocationModel.setUser_alcohol_consumption_updated(1);
            checkInLocationModel.setAccepted(1);


            // this. targets the field, since the local declared above has the same name and
            // shadows it.
            this.checkInLocationBl = new UserAlcoholConsumedLocationbl(context);

            return this.checkInLocationBl.insertCheckedInInfo(checkInLocationModel);
        }
        catch (Exception e)
        {
            // The failure is reported through analytics and swallowed; the caller sees only the
            // null returned below.
            new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(context, e);
        }

        return null;
    }

    /*Method to get userAlcoholConsumedLocationId*/

    public String userAlcoholConsumedLocationId(String currentTime, Context context, String nearbyLocationUDID) throws ParseException
    {
        // Returns the uuid of the check-in that an entry at currentTime should use. The position
        // comes from nearbyLocationUDID when it is given, else from getLocation. With a position,
        // the latest check-in is reused when it is at most 2 hours old and under 250 m away, and a
        // new one is created otherwise. With no position, the 0,0 "UnKnown" location stands in and
        // only the age test applies. In the age checks, a null currentTime is replaced by the
        // current date.
        UserAlcoholConsumedLocationbl userAlcoholConsumedLocationbl = new UserAlcoholConsumedLocationbl(context);
        // This second instance serves the lookups and inserts of the 0,0 fallback location.
        UserAlcoholConsumedLocationbl userAlcoholConsumedLocationbl2 = new UserAlcoholConsumedLocationbl(context);
        Location location = null;
        String userAlcoholConsumedLocationId = null;

        JSONObject jObject = null;
        // nearbyLocationUDID is a JSON object whose latitude and longitude values are strings
        // holding decimal numbers; placeName is read from it later.
        if (nearbyLocationUDID != null)
        {
            // The network provider name becomes this location's provider, and it is later passed
            // on as the source label.
            location = new Location(LocationManager.NETWORK_PROVIDER);
            try
            {
                jObject = new JSONObject(nearbyLocationUDID);
                location.setLatitude(Double.parseDouble(jObject.getString("latitude")));
                location.setLongitude(Double.parseDouble(jObject.getString("longitude")));
            }
            catch (NumberFormatException e)
            {
                e.printStackTrace();
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }

        }
        else
        {
            location = getLocation(context);
        }


        if (location != null)
        {

            UserAlcoholConsumedLocationModel userAlcoholConsumedLocationModel = new UserAlcoholConsumedLocationModel();

            try
            {
                // With a time, the lookup is given the parsed time; without one, the no-argument
                // lookup is used.
                if (currentTime != null)
                {
                    userAlcoholConsumedLocationModel = userAlcoholConsumedLocationbl.userConsumedLocationID(PrileLixProperties.dateFormat.parse(currentTime));
                }
                else
                {
                    userAlcoholConsumedLocationModel = userAlcoholConsumedLocationbl.userConsumedLocationID();
                }
            }
            catch (ParseException e)
            {
                // On a parse failure the model created above is kept, and its id decides the
                // branch below.
                new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(context, e);
            }
            // An id below 1 means no earlier check-in was found, so a new one is created at the
            // current position.
            if ((userAlcoholConsumedLocationModel != null) && (userAlcoholConsumedLocationModel.getUser_alcohol_consumed_location_id() < 1))
            /*CheckIn May Be not yet executed*/
            {

                try
                {
                    // placeName is read only for JSON input; a missing placeName key throws, is
                    // printed, and leaves the result null.
                    userAlcoholConsumedLocationId = newUserAlcoholConsumptionLoc(context, location.getLatitude(), location.getLongitude(), location.getProvider(), currentTime, ((jObject != null) ? jObject.getString("placeName") : "UnKnown"));
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }

            }
            else
        /*User CheckIn Before*/
            {
                // Loads the coordinates of the location the earlier check-in points to, so that
                // the distance moved can be measured.
                UserAlcoholConsumedLocationModel userAlcoholConsumLocMdl = userAlcoholConsumedLocationbl.getLatLongByLocID(userAlcoholConsumedLocationModel.getLocation_id());

                Location loc1 = new Location("DB Loc");
                loc1.setLongitude(userAlcoholConsumLocMdl.getLongitude());

                loc1.setLatitude(userAlcoholConsumLocMdl.getLatitude());


                Location changedLocation = new Location("Curr Loc");
                changedLocation.setLatitude(location.getLatitude());

                changedLocation.setLongitude(location.getLongitude());

                //reuse the last check-in if it is at most 2 hours old and less than 250 metres away
                long changeDistanceLocation = (long) loc1.distanceTo(changedLocation);
                // distanceTo gives metres, and the cast drops the fraction, so 249.9 m counts as
                // 249 and still passes the under-250 test.
                changeDistanceLocation = Math.abs(changeDistanceLocation);
                DateFunctions dateFunctions = new DateFunctions();
                // A null currentTime measures the age against now; a non-null one that fails to
                // parse throws ParseException out of this method.
                long intervalBetWen2Dates = dateFunctions.intervelBetwen2DateInHours(((currentTime != null) ? PrileLixProperties.dateFormat.parse(currentTime) : new Date()), new Date(userAlcoholConsumedLocationModel.getUser_alcohol_consumed_location_updated_date_time().getTime()));
                // abs makes the test ignore which of the two dates is later.
                intervalBetWen2Dates = Math.abs(intervalBetWen2Dates);
                // For example, 1 hour and 120 m reuse the stored uuid, while 1 hour and 300 m, or
                // 3 hours at the same spot, create a new check-in.
                if (intervalBetWen2Dates <= 2 && changeDistanceLocation < 250)
                {
                    // Reuse returns the existing uuid and writes nothing to the database.
                    userAlcoholConsumedLocationId = userAlcoholConsumedLocationModel.getUser_alcohol_consumed_location_uuid();
                }
                else
                {
                    /*After New Check In*/

                    try
                    {
                        userAlcoholConsumedLocationId = newUserAlcoholConsumptionLoc(context, location.getLatitude(), location.getLongitude(), location.getProvider(), currentTime, ((jObject != null) ? jObject.getString("placeName") : "UnKnown"));
                    }
                    catch (JSONException e)
                    {
                        e.printStackTrace();
                    }

                }


            }

        }


        else //Current Location is Null
        {

            // A location row at 0,0 marks that the no-position fallback has been used before.
            if (userAlcoholConsumedLocationbl2.getLocationIdByLatLong(0.0, 0.0) != 0)
            /*Default Location Record Already Exists*/
            {
                /*get last location record*/
                UserAlcoholConsumedLocationModel userAlcoholConsumedLocationModel = new UserAlcoholConsumedLocationModel();

                try
                {
                    userAlcoholConsumedLocationModel = userAlcoholConsumedLocationbl.userConsumedLocationID();
                    if (currentTime != null)
                    {
                        userAlcoholConsumedLocationModel = userAlcoholConsumedLocationbl.userConsumedLocationID(PrileLixProperties.dateFormat.parse(currentTime));
                    }
                    else
                    {
                        userAlcoholConsumedLocationModel = userAlcoholConsumedLocationbl.userConsumedLocationID();
                    }
                }
                catch (ParseException e)
                {
                    new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(context, e);
                }

                // As above, no earlier check-in leads to a new one at 0,0 with the source label
                // "UnKnown" and place name "UnKnown".
                if ((userAlcoholConsumedLocationModel != null) && (userAlcoholConsumedLocationModel.getUser_alcohol_consumed_location_id() < 1))
                /*CheckIn May Be not yet executed*/
                {

                    userAlcoholConsumedLocationId = newUserAlcoholConsumptionLoc(context, 0.0, 0.0, "UnKnown", currentTime, "UnKnown");
                }
                else
        /*User CheckIn Before*/
                {
                    DateFunctions dateFunctions = new DateFunctions();
                    long intervalBetWen2Dates = dateFunctions.intervelBetwen2DateInHours(((currentTime != null) ? PrileLixProperties.dateFormat.parse(currentTime) : new Date()), new Date(userAlcoholConsumedLocationModel.getUser_alcohol_consumed_location_updated_date_time().getTime()));
                    intervalBetWen2Dates = Math.abs(intervalBetWen2Dates);
                    // Without a position only age matters, so a check-in up to 2 hours old is
                    // reused wherever it was made.
                    if (intervalBetWen2Dates <= 2)
                    {
                        userAlcoholConsumedLocationId = userAlcoholConsumedLocationModel.getUser_alcohol_consumed_location_uuid();
                    }
                    else
                    {
                        UserAlcoholConsumedLocationModel checkInLocationModel = new UserAlcoholConsumedLocationModel();

                        // A new 0,0 location row is inserted here, and its id, not the id of the
                        // row found above, goes into the check-in.
                        checkInLocationModel.setLatitude(0.0);
                        checkInLocationModel.setLongitude(0.0);
                        checkInLocationModel.setLocation_name("UnKnown");

                        int userAlcoholConsumedLocationlModelId = userAlcoholConsumedLocationbl2.insertLocation(checkInLocationModel);

                        UserAlcoholConsumedLocationModel userAlcoholConsumedLocationModel1 = new UserAlcoholConsumedLocationModel();

                        userAlcoholConsumedLocationModel1.setUser_alcohol_consumed_location_uuid(CurrentStatus.generateUuid(context));
                        userAlcoholConsumedLocationModel1.setLocation_id(userAlcoholConsumedLocationlModelId);
                        // A fixed source id 5 is stored here rather than looked up by name as in
                        // newUserAlcoholConsumptionLoc.
                        userAlcoholConsumedLocationModel1.setLocation_obtained_source_id(5);
                        userAlcoholConsumedLocationModel1.setUser_alcohol_consumed_location_updated_date_time(((currentTime != null) ? PrileLixProperties.dateFormat.parse(currentTime) : new Date()));
                        userAlcoholConsumedLocationModel1.setAccuracy(0);
                        userAlcoholConsumedLocationModel1.setUser_alcohol_consumption_updated(1);
                        userAlcoholConsumedLocationModel1.setAccepted(1);


                        this.checkInLocationBl = new UserAlcoholConsumedLocationbl(context);

                        userAlcoholConsumedLocationId = checkInLocationBl.insertCheckedInInfo(userAlcoholConsumedLocationModel1);
                    }

                }

            }
            else/*Default Location Record does not YET exists*/
            {
                // First call without a position: this creates the 0,0 "UnKnown" location row that
                // the check at the top of this branch finds on later calls.
                UserAlcoholConsumedLocationModel checkInLocationModel = new UserAlcoholConsumedLocationModel();

                checkInLocationModel.setLatitude(0.0);
                checkInLocationModel.setLongitude(0.0);
                checkInLocationModel.setLocation_name("UnKnown");
                int userAlcoholConsumedLocationlModelId = userAlcoholConsumedLocationbl2.insertLocation(checkInLocationModel);

                UserAlcoholConsumedLocationModel userAlcoholConsumedLocationModel1 = new UserAlcoholConsumedLocationModel();

                userAlcoholConsumedLocationModel1.setUser_alcohol_consumed_location_uuid(CurrentStatus.generateUuid(context));
                userAlcoholConsumedLocationModel1.setLocation_id(userAlcoholConsumedLocationlModelId);
                userAlcoholConsumedLocationModel1.setLocation_obtained_source_id(5);
                // A ParseException from this parse propagates to the caller.
                userAlcoholConsumedLocationModel1.setUser_alcohol_consumed_location_updated_date_time(PrileLixProperties.dateFormat.parse(currentTime));
                userAlcoholConsumedLocationModel1.setAccuracy(0);
                userAlcoholConsumedLocationModel1.setUser_alcohol_consumption_updated(1);
                userAlcoholConsumedLocationModel1.setAccepted(1);

                this.checkInLocationBl = new UserAlcoholConsumedLocationbl(context);

                // Returns the insert result directly, skipping the shared return at the end.
                return checkInLocationBl.insertCheckedInInfo(userAlcoholConsumedLocationModel1);


                //use the default lat , long , place name  loc 0 , 0
            }

        }

        // Null when a nested step failed and its exception was only printed or reported.
        return userAlcoholConsumedLocationId;
    }

    /*Method to get userAlcoholConsumedLocationId*/

    public String userAlcoholConsumedLocationId_old(String currentTime, Context context) throws ParseException
    {
        // Variant that keeps the last check-in id, time, coordinates and source label in default
        // shared preferences and compares the new fix against those stored values rather than
        // against the database row. With no fix, it always creates a new check-in at the 0,0
        // location.
        String locationId = null;

    /*get last known location*/
        Location location = getLocation(context);

        if (location != null)
        {

            // Full-precision text of the coordinates, which is saved to preferences and later
            // parsed back to float for calculateDistance.
            String locationLatitude = "" + location.getLatitude();
            String locationLongitude = "" + location.getLongitude();

            // Rounds to at most six decimals using US symbols, so the text uses '.' and parses
            // with Double.parseDouble in any locale. For example, 12.34567891 becomes "12.345679"
            // and then 12.345679.
            DecimalFormat decimalFormat = new DecimalFormat("#.######", new DecimalFormatSymbols(Locale.US));
            UserAlcoholConsumedLocationbl userAlcoholConsumedLocationbl = new UserAlcoholConsumedLocationbl(context);

            // The rounded values are used both for the lookup and for the insert, so fixes that
            // round to the same six decimals share one location row.
            int alcoholConsumptionLocId = userAlcoholConsumedLocationbl.getLocationIdByLatLong(Double.parseDouble(decimalFormat.format(location.getLatitude())), Double.parseDouble(decimalFormat.format(location.getLongitude())));

            if (alcoholConsumptionLocId == 0)
            {
                UserAlcoholConsumedLocationModel userAlcoholConsumedLocationModel = new UserAlcoholConsumedLocationModel();

                userAlcoholConsumedLocationModel.setLatitude(Double.parseDouble(decimalFormat.format(location.getLatitude())));
                userAlcoholConsumedLocationModel.setLongitude(Double.parseDouble(decimalFormat.format(location.getLongitude())));
                userAlcoholConsumedLocationModel.setLocation_name("UnKnown");

                alcoholConsumptionLocId = userAlcoholConsumedLocationbl.insertLocation(userAlcoholConsumedLocationModel);
            }


            // The source id is looked up by the fix's provider name.
            int locationObtainedSrcID = userAlcoholConsumedLocationbl.getLocObtainedSrcById(location.getProvider());

            preferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
            // A missing key returns the text "null", not a null reference.
            String preLatitude = preferences.getString("latitude", "null");
            String preLongitude = preferences.getString("longitude", "null");
            String locationTime = preferences.getString("locationAddedTime", "null");
            Date oldDate = null;
            String locationVia = preferences.getString("locationVia", "null");

            // With no stored time, the default text "null" fails to parse, the failure is printed,
            // and oldDate stays null.
            if (locationTime != null)
            {
                try
                {
                    oldDate = PrileLixProperties.dateFormat.parse(locationTime);
                }
                catch (ParseException e)
                {
                    e.printStackTrace();
                }
            }

            Date currentDate = null;

            try
            {
                currentDate = PrileLixProperties.dateFormat.parse(currentTime);
            }
            catch (ParseException e)
            {
                new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(context, e);
            }

            // Both change values stay 0 when no earlier time is stored, which lets the reuse test
            // at the end pass.
            long changeLocationTime = 0;

            float changeDistanceLocation = 0;

            if (oldDate != null)
            {
                // Counts whole hours, truncated: 150 minutes gives 2 and 119 minutes gives 1.
                changeLocationTime = (currentDate.getTime() - oldDate.getTime()) / (60 * 60 * 1000);

                changeDistanceLocation = calculateDistance(Float.parseFloat(preLatitude), Float.parseFloat(preLongitude), Float.parseFloat("" + location.getLatitude()), Float.parseFloat("" + location.getLongitude()));

            }

            // A stored check-in labelled "FB CheckIn" is kept for up to 2 hours, whatever the
            // distance.
            if ("FB CheckIn".equals(locationVia) && Math.abs(changeLocationTime) <= 2)
            {
                locationId = preferences.getString("userAlcoholConsumedLocationId", null);

                UserAlcoholConsumedLocationbl userAlcoholConsumedLocationbl1 = new UserAlcoholConsumedLocationbl(context);

                // Marks that stored check-in as updated when its flag text contains "No";
                // otherwise it is left unchanged.
                if (userAlcoholConsumedLocationbl1.getUACupdatedByUaclID(locationId).contains("No"))
                    userAlcoholConsumedLocationbl1.updateUACupdatedByUaclID(locationId);

            }
            else
            {
                UserAlcoholConsumedLocationModel userAlcoholConsumedLocationModel = new UserAlcoholConsumedLocationModel();
                UserAlcoholConsumedLocationbl userAlcoholConsumedLocationbl1 = new UserAlcoholConsumedLocationbl(context);

                {
                    try
                    {
                        userAlcoholConsumedLocationModel = userAlcoholConsumedLocationbl1.userConsumedLocationID();
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                    // An id of 0 means no check-in exists yet in the database. One is then
                    // inserted and saved to preferences before the distance test below runs.
                    if (userAlcoholConsumedLocationModel.getUser_alcohol_consumed_location_id() == 0)
                    {
                        try
                        {
                            userAlcoholConsumedLocationModel = new UserAlcoholConsumedLocationModel();
                            userAlcoholConsumedLocationModel.setUser_alcohol_consumed_location_uuid(CurrentStatus.generateUuid(context));
                            userAlcoholConsumedLocationModel.setLocation_id(alcoholConsumptionLocId);
                            userAlcoholConsumedLocationModel.setLocation_obtained_source_id(locationObtainedSrcID);
                            userAlcoholConsumedLocationModel.setUser_alcohol_consumed_location_updated_date_time(PrileLixProperties.dateFormat.parse(currentTime));
                            userAlcoholConsumedLocationModel.setAccuracy(0);
                            userAlcoholConsumedLocationModel.setUser_alcohol_consumption_updated(1);
                            userAlcoholConsumedLocationModel.setAccepted(1);


                            this.checkInLocationBl = new UserAlcoholConsumedLocationbl(context);
                            locationId = checkInLocationBl.insertCheckedInInfo(userAlcoholConsumedLocationModel);

                            SharedPreferences.Editor editor = preferences.edit();
                            editor.putString("userAlcoholConsumedLocationId", locationId);
                            editor.putString("locationAddedTime", currentTime);
                            editor.putString("latitude", locationLatitude);
                            editor.putString("longitude", locationLongitude);
                            editor.putString("locationVia", "Default Location");
                            // commit writes synchronously, so the saved values are in place before
                            // the preference read below.
                            editor.commit();

                        }
                        catch (Exception e)
                        {
                            new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(context, e);
                        }

                    }

                }

                // This test is below 2 rather than at most 2, so 2 whole hours already fail here.
                // For example, 90 minutes and 100 m reuse the stored id, while 130 minutes
                // truncates to 2 and creates a new check-in.
                if (changeLocationTime < 2 && changeDistanceLocation < 250)
                {
                    // This can return the id written just above, when the first check-in was
                    // created during this same call.
                    locationId = preferences.getString("userAlcoholConsumedLocationId", null);
                }


                else
                {
                    try
                    {
                        userAlcoholConsumedLocationModel = new UserAlcoholConsumedLocationModel();
                        userAlcoholConsumedLocationModel.setUser_alcohol_consumed_location_uuid(CurrentStatus.generateUuid(context));
                        userAlcoholConsumedLocationModel.setLocation_id(alcoholConsumptionLocId);
                        userAlcoholConsumedLocationModel.setLocation_obtained_source_id(locationObtainedSrcID);
                        userAlcoholConsumedLocationModel.setUser_alcohol_consumed_location_updated_date_time(PrileLixProperties.dateFormat.parse(currentTime));
                        userAlcoholConsumedLocationModel.setAccuracy(0);
                        userAlcoholConsumedLocationModel.setUser_alcohol_consumption_updated(1);
                        userAlcoholConsumedLocationModel.setAccepted(1);


                        this.checkInLocationBl = new UserAlcoholConsumedLocationbl(context);
                        locationId = checkInLocationBl.insertCheckedInInfo(userAlcoholConsumedLocationModel);


                        // Overwrites the stored id, time, coordinates and label, so the next call
                        // compares against this check-in.
                        SharedPreferences.Editor editor = preferences.edit();
                        editor.putString("userAlcoholConsumedLocationId", locationId);
                        editor.putString("locationAddedTime", currentTime);
                        editor.putString("latitude", locationLatitude);
                        editor.putString("longitude", locationLongitude);
                        editor.putString("locationVia", "Default Location");
                        editor.commit();

                    }
                    catch (Exception e)
                    {
                        // A failure here is only logged under logTag, leaving locationId null.
                        Log.i(logTag, e.toString());
                    }

                }

            }

        }
        else
        {

            UserAlcoholConsumedLocationbl userAlcoholConsumedLocationbl = new UserAlcoholConsumedLocationbl(context);

            // Reuses the 0,0 location row when it exists and inserts it otherwise, then stores a
            // new check-in with the fixed source id 5.
            int alcoholConsumptionLocId = userAlcoholConsumedLocationbl.getLocationIdByLatLong(0.0, 0.0);

            if (alcoholConsumptionLocId == 0)
            {
                UserAlcoholConsumedLocationModel userAlcoholConsumedLocationModel = new UserAlcoholConsumedLocationModel();

                userAlcoholConsumedLocationModel.setLatitude(0.0);
                userAlcoholConsumedLocationModel.setLongitude(0.0);
                userAlcoholConsumedLocationModel.setLocation_name("UnKnown");
                alcoholConsumptionLocId = userAlcoholConsumedLocationbl.insertLocation(userAlcoholConsumedLocationModel);
            }

            UserAlcoholConsumedLocationModel userAlcoholConsumedLocationModel = new UserAlcoholConsumedLocationModel();

            userAlcoholConsumedLocationModel.setUser_alcohol_consumed_location_uuid(CurrentStatus.generateUuid(context));
            userAlcoholConsumedLocationModel.setLocation_id(alcoholConsumptionLocId);
            userAlcoholConsumedLocationModel.setLocation_obtained_source_id(5);
            // A ParseException from currentTime propagates to the caller.
            userAlcoholConsumedLocationModel.setUser_alcohol_consumed_location_updated_date_time(PrileLixProperties.dateFormat.parse(currentTime));
            userAlcoholConsumedLocationModel.setAccuracy(0);
            userAlcoholConsumedLocationModel.setUser_alcohol_consumption_updated(1);
            userAlcoholConsumedLocationModel.setAccepted(1);

            this.checkInLocationBl = new UserAlcoholConsumedLocationbl(context);

            return checkInLocationBl.insertCheckedInInfo(userAlcoholConsumedLocationModel);

        }
        // Null when the stored id is missing or when a swallowed exception prevented the insert.
        return locationId;
    }

}
