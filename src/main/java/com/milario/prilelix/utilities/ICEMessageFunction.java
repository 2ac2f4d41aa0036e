/*
 * Builds emergency (ICE) alert texts from the device's last known location and the saved emergency
 * contacts, and resolves the user's country and region. getLocation supplies the coarse last-known
 * fix that the other methods start from. locationAddressForICE turns that fix into address lines
 * with the platform Geocoder, while getCountryCityUsingLocation uses the web geocoding API and
 * falls back to an IP lookup. Both send methods compose the same message, join the contact numbers
 * into contactNumbers, record the alert and open the SMS app; userLocation caches the country and
 * region JSON in default shared preferences.
 */
package com.milario.prilelix.utilities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;

import com.milario.prilelix.alert.bl.EmergencyContactsbl;
import com.milario.prilelix.alert.bl.ICEHistoryBL;
import com.milario.prilelix.alert.model.EmergencyContactModel;
import com.milario.prilelix.alert.model.ICEHistoryModel;
import com.milario.prilelix.common.PrileLixProperties;
import com.milario.prilelix.utilities.functions.CurrentStatus;
import com.milario.prilelix.utilities.functions.MeSession;
import com.milario.prilelix.webservice.bl.PlatformSyncBL;
import com.milario.prilelix.webservice.model.PlatformSyncModel;
import com.milario.dryjanuary.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ICEMessageFunction {

    /**
     * Default shared preferences, assigned inside locationAddressForICE and sendICEMEssage just
     * before each use rather than in the constructor.
     */
    SharedPreferences preferences;
    /**
     * Semicolon-joined mobile numbers built by the send methods, e.g. contacts 111 and 222 give
     * "111;222;"; later read as the SMS recipients.
     */
    String contactNumbers = "";
    /**
     * Static, so it is shared across all instances; it holds the last "isNetwork" preference value
     * read by locationAddressForICE.
     */
    static boolean networkEnabled = false;

    public ICEMessageFunction() {
    }

    /**
     * Asks the IP-geolocation service for the caller's location and copies four of its fields
     * under the key names that getCountryCityUsingLocation also produces. On any failure the
     * exception is reported to analytics, and whatever keys were put before it are returned,
     * possibly none.
     */
    public JSONObject getCountryCityUsingIPAddress(Context ctx) {
        JSONObject combinedCountryCity = new JSONObject();
        try {
            Map<String, String> urlParams = new HashMap<String, String>();
            String url = "http://ip-api.com/json";
            JSONObject jsonObject = HttpRequester.HttpPostRequest(ctx, url, urlParams, false);
            combinedCountryCity.put("countryCode", jsonObject.getString("countryCode"));
            combinedCountryCity.put("region_code", jsonObject.getString("region"));
            combinedCountryCity.put("region", jsonObject.getString("regionName"));
            combinedCountryCity.put("country_name", jsonObject.getString("country"));
        } catch (Exception e) {
            GoogleAnalyticsTracking gcm = new GoogleAnalyticsTracking();
            gcm.googleAnalyticsExceptionHandling(ctx, e);
        }
        return combinedCountryCity;
    }

    /**
     * Reverse-geocodes the last known fix through the web geocoding API. If there is no fix or any
     * step throws, the result comes from getCountryCityUsingIPAddress instead, so callers get the
     * same key names either way.
     */
    public JSONObject getCountryCityUsingLocation(Context ctx) {
        Location location = getLocation(ctx);
        String countryCode = null;
        String region = null;
        String regionCode = null;
        String countryName = null;
        if (location != null) {
            String url = "https://maps.googleapis.com/maps/api/geocode/json?latlng=" + location.getLatitude() + "," + location.getLongitude() + "&key=YOUR_GOOGLE_MAPS_API_KEY";
            try {
                JSONObject response = HttpRequester.HttpGetRequest(ctx, url, new HashMap<>(), false);
                // Only the first result is read; an empty results array makes getJSONObject(0)
                // throw, which leads to the IP fallback.
                JSONArray results = response.getJSONArray("results").getJSONObject(0).getJSONArray("address_components");

                for (int i = 0; i < results.length(); i++) {
                    JSONObject rec = results.getJSONObject(i);
                    // Each component is matched on its first type only: country gives the code and
                    // name, administrative_area_level_1 the region code, and
                    // administrative_area_level_2 the region.
                    if (rec.getJSONArray("types").get(0).toString().equalsIgnoreCase("country")) {
                        countryCode = rec.getString("short_name");
                        countryName = rec.getString("long_name");
                    }
                    if (rec.getJSONArray("types").get(0).toString().equalsIgnoreCase("administrative_area_level_1")) {
                        regionCode = rec.getString("short_name");
                    }
                    if (rec.getJSONArray("types").get(0).toString().equalsIgnoreCase("administrative_area_level_2")) {
                        region = rec.getString("short_name");
                    }
                }
                JSONObject jsonObject = new JSONObject();
                // A component that never matched leaves its variable null, and org.json's put with
                // a null value removes the key, so that key is simply absent.
                jsonObject.put("countryCode", countryCode);
                jsonObject.put("region_code", regionCode);
                jsonObject.put("region", region);
                jsonObject.put("country_name", countryName);
                return jsonObject;
            } catch (Exception e) {
                GoogleAnalyticsTracking gcm = new GoogleAnalyticsTracking();
                gcm.googleAnalyticsExceptionHandling(ctx, e);
            }
        }
        // No location or geocoding failed: fall back to the IP lookup
        return getCountryCityUsingIPAddress(ctx);
    }

    /**
     * Returns the cached last fix from the best enabled provider for coarse accuracy, without
     * requesting a new one. Returns null when no provider is enabled or that provider has no
     * cached fix.
     */
    public Location getLocation(Context ctx) {
        LocationManager lm = (LocationManager)
                ctx.getSystemService(Context.LOCATION_SERVICE);

        Criteria criteria = new Criteria();
        criteria.setAccuracy(Criteria.ACCURACY_COARSE);
        String providerName = lm.getBestProvider(criteria, true);

        if (providerName != null) {
            return lm.getLastKnownLocation(providerName);
        } else {
            return null;
        }
    }

    /**
     * Geocodes the last fix with the platform Geocoder into ICE_ADDRESS, ICE_LOCATION_CITY and
     * ICE_LOCATION_COUNTRY. The object stays empty when there is no fix or the "isNetwork"
     * preference is false. ICE_ADDRESS is absent when geocoding found nothing, and the send
     * methods read that as no address.
     */
    public JSONObject locationAddressForICE(Context ctx) {
        Location location = getLocation(ctx);
        JSONObject locAddr = new JSONObject();

        if (location != null) {
            preferences = PreferenceManager.getDefaultSharedPreferences(ctx);
            // This also updates the static flag that is shared with other instances.
            networkEnabled = preferences.getBoolean("isNetwork", false);

            if (networkEnabled) {
                Geocoder gcd = new Geocoder(ctx, Locale.getDefault());
                List<Address> addresses = null;
                String localityAddress = null;
                String cityName = null;
                String countryName = null;
                try {
                    // Asks for one match; its first three address lines are taken as street, city
                    // and country.
                    addresses = gcd.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                    if (addresses.size() > 0) {
                        localityAddress = addresses.get(0).getAddressLine(0);
                        cityName = addresses.get(0).getAddressLine(1);
                        if (cityName != null) {
                            // Removes every digit by splitting on each one and rejoining the
                            // pieces, e.g. "Leeds LS1 4DY" becomes "Leeds LS DY".
                            String[] cityArr = cityName.split("\\d");
                            String cityNameTemp = new String();
                            for (String cityt : cityArr) {
                                cityNameTemp += cityt;
                            }
                            cityName = cityNameTemp;
                        }
                        countryName = addresses.get(0).getAddressLine(2);
                    }
                } catch (IOException e) {
                    GoogleAnalyticsTracking gcm = new GoogleAnalyticsTracking();
                    gcm.googleAnalyticsExceptionHandling(ctx, e);
                }

                try {
                    locAddr.put(PrileLixProperties.ICE_ADDRESS, localityAddress);
                    if (cityName != null || countryName != null) {
                        // The city entry holds both parts as "city, country".
                        locAddr.put(PrileLixProperties.ICE_LOCATION_CITY, cityName + ", " + countryName);
                        locAddr.put(PrileLixProperties.ICE_LOCATION_COUNTRY, countryName);
                    }
                } catch (JSONException jsExe) {
                    GoogleAnalyticsTracking gcm = new GoogleAnalyticsTracking();
                    gcm.googleAnalyticsExceptionHandling(ctx, jsExe);
                }
            }
        }
        return locAddr;
    }

    /**
     * Automatic alert. It goes out at most once while PrileLixProperties.ICE_ALERT_SENT stays
     * true. It needs the alert setting to be 1, a SIM present and at least one emergency contact.
     * The payload is queued for platform sync and the SMS app is opened prefilled.
     */
    public void sendICEMEssage(Context ctx) {
        // Loads CurrentStatus.settingsDetailsModel, which the alert check below reads.
        CurrentStatus.checkNGetSettingsDetails(ctx);
        if (!PrileLixProperties.ICE_ALERT_SENT) {
            if (CurrentStatus.settingsDetailsModel.getAlert() == 1) {
                EmergencyContactsbl emergencyContactsbl = new EmergencyContactsbl(ctx);
                TelephonyManager telemamanger = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
                List<EmergencyContactModel> contacts = new ArrayList<>();
                contacts = emergencyContactsbl.getemergencyContactsList(ctx);
                // Nothing is sent when there is no SIM or no saved contacts.
                if (telemamanger.getSimState() != TelephonyManager.SIM_STATE_ABSENT && contacts.size() > 0) {
                    String message = null;
                    JSONObject address = locationAddressForICE(ctx);
                    try {
                        // ICE_ADDRESS is missing when there was no fix, the network flag was off,
                        // or the geocoder found no match; the message then carries no address
                        // sentence.
                        if (!address.has(PrileLixProperties.ICE_ADDRESS) || address.getString(PrileLixProperties.ICE_ADDRESS) == null) {
                            message = ctx.getResources().getString(R.string.ICE_MSG) + ctx.getResources().getString(R.string.ICE_MSG_CONTINUE);
                        } else {
                            try {
                                message = ctx.getResources().getString(R.string.ICE_MSG) + ctx.getResources().getString(R.string.I_AM) + " " + address.getString(PrileLixProperties.ICE_ADDRESS) + ". " + ctx.getResources().getString(R.string.ICE_MSG_CONTINUE);
                            } catch (Resources.NotFoundException e) {
                                GoogleAnalyticsTracking gcm = new GoogleAnalyticsTracking();
                                gcm.googleAnalyticsExceptionHandling(ctx, e);
                            } catch (JSONException e) {
                                GoogleAnalyticsTracking gcm = new GoogleAnalyticsTracking();
                                gcm.googleAnalyticsExceptionHandling(ctx, e);
                            }
                        }
                    } catch (Resources.NotFoundException e) {
                        e.printStackTrace();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // Appends a maps link with the fix coordinates; each getLocation call queries
                    // the provider's last fix again.
                    if (getLocation(ctx) != null) {
                        message += " https://maps.google.com/maps?q=" + getLocation(ctx).getLatitude() + "," + getLocation(ctx).getLongitude();
                    }

                    for (EmergencyContactModel contact : contacts) {
                        contactNumbers += contact.getMob_no() + ";";
                    }
                    // Payload for platform sync: the recipients, the message text, the coordinates
                    // as strings (empty when there is no fix), the digit-free city, and the
                    // occurrence time formatted with PrileLixProperties.dateFormat.
                    JSONObject optionalParams = new JSONObject();
                    try {
                        optionalParams.put("contacts", contactNumbers);
                        optionalParams.put("message", message);
                        if (getLocation(ctx) != null) {
                            optionalParams.put("latitude", getLocation(ctx).getLatitude() + "");
                            optionalParams.put("longitude", getLocation(ctx).getLongitude() + "");
                            if (address.has(PrileLixProperties.ICE_LOCATION_CITY)) {
                                String[] cityArr = address.getString(PrileLixProperties.ICE_LOCATION_CITY).split("\\d");
                                String cityNameTemp = new String();
                                for (String cityt : cityArr) {
                                    cityNameTemp += cityt;
                                }
                                optionalParams.put(PrileLixProperties.ICE_LOCATION_CITY, cityNameTemp);
                            } else {
                                // Putting null removes the key, so in these cases the payload has
                                // no city entry.
                                optionalParams.put(PrileLixProperties.ICE_LOCATION_CITY, null);
                            }
                        } else {
                            optionalParams.put("latitude", "");
                            optionalParams.put("longitude", "");
                            optionalParams.put(PrileLixProperties.ICE_LOCATION_CITY, null);
                        }
                        optionalParams.put("occurredTime", PrileLixProperties.dateFormat.format(new Date()));
                    } catch (JSONException e) {
                        GoogleAnalyticsTracking gcm = new GoogleAnalyticsTracking();
                        gcm.googleAnalyticsExceptionHandling(ctx, e);
                    }
                    preferences = PreferenceManager.getDefaultSharedPreferences(ctx);
                    SharedPreferences.Editor editor = preferences.edit();
                    // The payload is stored in preferences under a fresh UUID key, and the sync
                    // entry carries only that key. Committing first means the key already resolves
                    // when the entry is queued.
                    String ICEData = CurrentStatus.generateUuid(ctx);
                    editor.putString(ICEData, optionalParams.toString());
                    editor.commit();
                    PlatformSyncModel platformSyncModel = new PlatformSyncModel("ICEData", 1L, 1, new Date(), 8, ICEData);
                    PlatformSyncBL platformSyncBL = new PlatformSyncBL(ctx);
                    platformSyncBL.insertPlatformSync(platformSyncModel);
                    editor.commit();
                    // Opens the messaging app with the recipients in the "address" extra and the
                    // text prefilled.
                    Intent msg_intent = new Intent(Intent.ACTION_VIEW);
                    msg_intent.setType("vnd.android-dir/mms-sms");
                    msg_intent.putExtra("address", contactNumbers);
                    msg_intent.putExtra("sms_body", message);
                    ctx.startActivity(msg_intent);
                }
            }
            // The flag is set even when the alert setting is off, the SIM is absent or there are
            // no contacts, so those cases also use up the one automatic send until the flag is
            // cleared.
            PrileLixProperties.ICE_ALERT_SENT = true;
        }
    }

    /**
     * Manual alert: it builds the same message and recipients as sendICEMEssage but skips the
     * alert-setting and ICE_ALERT_SENT checks, so it can be sent repeatedly. It saves an
     * ICEHistoryModel row locally instead of queuing a sync payload, and opens the SMS app through
     * an smsto: URI.
     */
    public void sendICEMEssageOnBtnClick(Context ctx) {
        CurrentStatus.checkNGetSettingsDetails(ctx);

        EmergencyContactsbl emergencyContactsbl = new EmergencyContactsbl(ctx);
        TelephonyManager telemamanger = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
        List<EmergencyContactModel> contacts = new ArrayList<>();
        contacts = emergencyContactsbl.getemergencyContactsList(ctx);

        if (telemamanger.getSimState() != TelephonyManager.SIM_STATE_ABSENT && contacts.size() > 0) {
            String message = null;
            JSONObject address = locationAddressForICE(ctx);
            try {
                if (!address.has(PrileLixProperties.ICE_ADDRESS) || address.getString(PrileLixProperties.ICE_ADDRESS) == null) {
                    message = ctx.getResources().getString(R.string.ICE_MSG) + ctx.getResources().getString(R.string.ICE_MSG_CONTINUE);
                } else {
                    try {
                        message = ctx.getResources().getString(R.string.ICE_MSG) + ctx.getResources().getString(R.string.I_AM) + " " + address.getString(PrileLixProperties.ICE_ADDRESS) + ". " + ctx.getResources().getString(R.string.ICE_MSG_CONTINUE);
                    } catch (Resources.NotFoundException e) {
                        GoogleAnalyticsTracking gcm = new GoogleAnalyticsTracking();
                        gcm.googleAnalyticsExceptionHandling(ctx, e);
                    } catch (JSONException e) {
                        GoogleAnalyticsTracking gcm = new GoogleAnalyticsTracking();
                        gcm.googleAnalyticsExceptionHandling(ctx, e);
                    }
                }
            } catch (Resources.NotFoundException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }

            if (getLocation(ctx) != null) {
                message += " https://maps.google.com/maps?q=" + getLocation(ctx).getLatitude() + "," + getLocation(ctx).getLongitude();
            }
            // Cleared first so that only this call's contacts become recipients.
            contactNumbers = "";
            for (EmergencyContactModel contact : contacts) {
                contactNumbers += contact.getMob_no() + ";";
            }

            // History row with the user, recipients, message, a new UUID and the creation time.
            // The coordinates and the digit-free city are set only when a fix exists; otherwise
            // they stay unset.
            ICEHistoryModel iceHistoryModel = new ICEHistoryModel();
            iceHistoryModel.setUser_id(MeSession.checkNGetCurrentUserID(ctx));
            iceHistoryModel.setContacts(contactNumbers);
            iceHistoryModel.setMessage(message);
            iceHistoryModel.setUuid(CurrentStatus.generateUuid(ctx));

            if (getLocation(ctx) != null) {
                iceHistoryModel.setLatitude(getLocation(ctx).getLatitude());
                iceHistoryModel.setLongitude(getLocation(ctx).getLongitude());
                if (address.has(PrileLixProperties.ICE_LOCATION_CITY)) {
                    String[] cityArr = null;

                    try {
                        cityArr = address.getString(PrileLixProperties.ICE_LOCATION_CITY).split("\\d");
                    } catch (JSONException e) {
                        GoogleAnalyticsTracking gcm = new GoogleAnalyticsTracking();
                        gcm.googleAnalyticsExceptionHandling(ctx, e);
                    }

                    String cityNameTemp = new String();
                    for (String cityt : cityArr) {
                        cityNameTemp += cityt;
                    }
                    iceHistoryModel.setAddress(cityNameTemp);
                } else {
                    iceHistoryModel.setAddress(null);
                }
            }
            iceHistoryModel.setCreated(new Date());

            ICEHistoryBL iceHistoryBL = new ICEHistoryBL(ctx);
            iceHistoryBL.insertICEHistory(iceHistoryModel);

            Intent msg_intent = new Intent(Intent.ACTION_SENDTO);
            // Uri.encode escapes the semicolons, giving e.g. "smsto:111%3B222%3B".
            msg_intent.setData(Uri.parse("smsto:" + Uri.encode(contactNumbers)));
            msg_intent.putExtra("sms_body", message);
            ctx.startActivity(msg_intent);
        }
    }

    /**
     * Keeps the "kUSER_LOCATION" preference in step with the current country and region, but only
     * while the "isNetwork" preference is true. A stored value is replaced only when the new
     * lookup is non-empty and its JSON text differs, ignoring case. When nothing is stored yet,
     * the lookup result is saved as is, even if it is empty.
     */
    public void userLocation(Context ctx) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(ctx);
        String sPLocationUser = preferences.getString("kUSER_LOCATION", null);
        if (sPLocationUser != null && preferences.getBoolean("isNetwork", false)) {
            try {
                JSONObject location = getCountryCityUsingLocation(ctx);
                JSONObject spLocationObj = new JSONObject(sPLocationUser);
                if (location.length() > 0 && !location.toString().equalsIgnoreCase(spLocationObj.toString())) {
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putString("kUSER_LOCATION", location.toString());
                    editor.commit();
                }
            } catch (JSONException e) {
                GoogleAnalyticsTracking gcm = new GoogleAnalyticsTracking();
                gcm.googleAnalyticsExceptionHandling(ctx, e);
            }
        } else if (sPLocationUser == null && preferences.getBoolean("isNetwork", false)) {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("kUSER_LOCATION", getCountryCityUsingLocation(ctx).toString());
            editor.commit();
        }
    }
}
