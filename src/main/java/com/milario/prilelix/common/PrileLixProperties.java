/*
 * Holds the app's fixed values, the date and number formats used to store and show data, the
 * string keys for preferences, intents, JSON and columns, and mutable static fields that screens
 * share for the life of the process. Every member is static and used through the class name, so no
 * instance is needed. The static block runs once when the class first loads and sets
 * cyberLiverPlatformFormat to UTC, while the other formats use the device's zone and locale.
 * Static state is lost when the process ends, and it is shared by every thread, so a field
 * replaced on one screen is what every other screen sees.
 */
package com.milario.prilelix.common;

import android.content.Context;
import android.content.res.Resources;
import android.widget.Toast;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.milario.prilelix.pam.model.UserAlcoholConsumptionModel;
import com.milario.prilelix.social.model.FriendsModel;
import com.milario.prilelix.social.model.GroupModel;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

/**
 * Constants, shared formats and process-wide state of the app.
 */
public class PrileLixProperties {

    /* ---------------- Date and number formats ---------------- */

    // Every date stored in the database, e.g. "2017-01-30T08:30:00+0000". Text in this layout
    // sorts in time order within one zone, which the range queries rely on.
    public static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
    // Dates read back from the database by BaseBean, written there with dateFormat.
    public static final SimpleDateFormat beanModelDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
    // Dates sent by the platform, e.g. "2017-01-30T08:30:00.000Z"; the trailing Z means UTC.
    public static final SimpleDateFormat cyberLiverPlatformFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
    // The day alone, in the form SQLite DATE() accepts.
    public static final SimpleDateFormat dateCurFormat = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * Each SimpleDateFormat here is one shared instance that keeps parse state, so it must not be
     * used by two threads at once; changeDateTimeString and getDateDifference build their own
     * instead. yyyy-MM-dd text also sorts in date order as a plain string.
     */
    public static final SimpleDateFormat onlyDateFormat = new SimpleDateFormat("yyyy-MM-dd");
    public static final SimpleDateFormat timeCurFormat = new SimpleDateFormat("HH:mm:ss");
    /**
     * Local time with a space instead of the T and no zone, e.g. "2017-01-30 20:30:00"; parsing
     * reads it in the device's zone.
     */
    public static final SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * Like dateTimeFormat plus milliseconds, e.g. "2017-01-30 20:30:00.125", also with no zone.
     */
    public static final SimpleDateFormat serverDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
    /**
     * The day as eight digits, e.g. "20170130"; compared as strings or as numbers, these keep date
     * order.
     */
    public static final SimpleDateFormat CombinedDateFormat = new SimpleDateFormat("yyyyMMdd");
    /**
     * A timestamp with no spaces or colons, e.g. "20170130_203000", so it can sit in a file name
     * and still sort by time.
     */
    public static final SimpleDateFormat dateFormatFiles = new SimpleDateFormat("yyyyMMdd_HHmmss");
    /**
     * The short day and month names come from the device's locale, e.g. "Mon, 30 Jan 2017" in
     * English.
     */
    public static final SimpleDateFormat FeedsDateFormat = new SimpleDateFormat("E, dd MMM yyyy");
    public static final SimpleDateFormat simpleDateDisplayFormat = new SimpleDateFormat("dd MMM yyyy");
    public static final SimpleDateFormat displayDateFormat = new SimpleDateFormat("dd MMM yyyy");
    public static final SimpleDateFormat notificationsDateFormat = new SimpleDateFormat("dd MMM yyyy");
    /**
     * Date and 24-hour time, e.g. "30 Jan 2017, 20:30"; the next two fields use the same layout.
     */
    public static final SimpleDateFormat acFeedDateDisplayFormat = new SimpleDateFormat("dd MMM yyyy, HH:mm");
    public static final SimpleDateFormat alcoDiaryDateDisplayFormat = new SimpleDateFormat("dd MMM yyyy, HH:mm");
    public static final SimpleDateFormat socialFeedDateDisplayFormat = new SimpleDateFormat("dd MMM yyyy, HH:mm");
    public static final SimpleDateFormat dateDisplayFormat24 = new SimpleDateFormat("dd MMM yyyy HH:mm");
    public static final SimpleDateFormat dayMonthDisplayFormat = new SimpleDateFormat("dd MMM");
    public static final SimpleDateFormat monthDayDisplayFormat = new SimpleDateFormat("MMM dd");
    /**
     * MMMM gives the full month name, e.g. "30 January", where MMM gives "Jan".
     */
    public static final SimpleDateFormat dayFullMonthDisplayFormat = new SimpleDateFormat("dd MMMM");
    public static final SimpleDateFormat fullMonthFullDateDisplayFormat = new SimpleDateFormat("dd MMMM yyyy");
    public static final SimpleDateFormat fullMonthDisplayFormat = new SimpleDateFormat("MMMM yyyy");
    public static final SimpleDateFormat monthYearDisplayFormat = new SimpleDateFormat("MMM yyyy");
    public static final SimpleDateFormat monthDisplayFormat = new SimpleDateFormat("MMMM");
    // Day name and day/month of a chart column.
    public static final SimpleDateFormat dateDispFormat = new SimpleDateFormat("EEE");
    public static final SimpleDateFormat monthFormat = new SimpleDateFormat("dd MMM");
    /**
     * 12-hour clock with an AM/PM marker, e.g. "08:30 PM"; hh pads to two digits, and the 24-hour
     * form below gives "20:30".
     */
    public static final SimpleDateFormat currentTime = new SimpleDateFormat("hh:mm a");
    public static final SimpleDateFormat currentTime24Hr = new SimpleDateFormat("HH:mm");
    public static final SimpleDateFormat timeDispFormat = new SimpleDateFormat("hh:mm a");

    /**
     * 0.# shows at most one decimal and drops a zero one: 3.0 gives "3" and 2.46 gives "2.5".
     * DecimalFormat rounds half-even by default, so 2.25 gives "2.2".
     */
    public static final DecimalFormat goalFormat = new DecimalFormat("0.#");
    public static final DecimalFormat consumedUnitFormat = new DecimalFormat("0.#");
    /**
     * Always three decimals, padded with zeros: 0.08 gives "0.080".
     */
    public static final DecimalFormat currentBAC = new DecimalFormat("0.000");
    public static final DecimalFormat alcometerBACformat = new DecimalFormat("0.000");

    static {
        // Only this format is switched to UTC, so its literal 'Z' is read as UTC rather than the
        // device's zone. Static fields and blocks run in source order, so the format above already
        // exists here.
        cyberLiverPlatformFormat.setTimeZone(getTimeZone());
    }

    /* ---------------- Fixed values ---------------- */

    public static final String DRY_JANUARY_SOLUTION = "DryJanuary";
    // Hours of a drinking session when only one end of it is picked.
    public static final int kAlcoholConsumptionInterval = 3;
    // Weekly unit guidelines.
    public static final int WEEKLY_ALCOHOL_UNIT_MALE = 21;
    public static final int WEEKLY_ALCOHOL_UNIT_FEMALE = 14;
    // Highest weight in kg a profile accepts (440 lbs).
    public static final int PROFILE_WEIGHT_LIMIT = 200;
    // Growth of the goal figure per unit, in dp.
    public static final float MALE_UNIT_TEXT_SIZE = 1f;
    public static final float FEMALE_UNIT_TEXT_SIZE = 1.5f;
    // Drinks per unit: pints of 4% beer, 175 ml glasses of 12% wine, 25 ml measures of spirit.
    public static final float UNITS_TO_BEER_FACTOR = 0.44f;
    public static final float UNITS_TO_WINE_FACTOR = 0.5f;
    public static final float UNITS_TO_WHISKEY_FACTOR = 1f;
    public static final int drinkQuantityMin = 1;
    public static final int drinkQuantityMax = 20;
    // Seconds a cached answer may be served (four weeks).
    public static final int max_catch_time = 60 * 60 * 24 * 28;
    public static final boolean ROLLING_CALENDAR = true;
    // preferred_time stored for a day chosen with no time of day.
    public static final int PREFERRED_DAY_SELECTED_CONSTENT_IN_DB = 0;
    public static final String FIREBASE_DEFAULT_PWD = "chat-default-password";
    /**
     * LeaderboardFragment shows this text as a toast when its fetch fails.
     */
    public static final String CF_ERROR_MSG = "Something went wrong. Please try again.";

    // Friendship states sent by the server.
    public static final int STATUS_INVITE = -1;
    public static final int STATUS_INVITIED = 0;
    public static final int STATUS_ACCEPTED = 1;
    public static final int STATUS_REJECTED = 2;

    // Social feed categories.
    public static final String CATEGORY_USER = "user";
    public static final String CATEGORY_GROUP = "group";

    /* ---------------- Keys: preferences, intents, JSON, columns ---------------- */

    public static final String HELP_DURING_INSTALLATION = "HELP_DURING_INSTALLATION";
    public static final String IS_CURRENCY_AVAILABLE = "IS_CURRENCY_AVAILABLE";
    public static final String CURRENCY_LAST_SYNC_DATE = "CURRENCY_LAST_SYNC_DATE";
    public static final String SELECTED_CURRENCY = "SELECTED_CURRENCY";
    public static final String SELECTED_PREV_CURRENCY = "SELECTED_PREV_CURRENCY";
    public static final String SELECTED_CUR_SYMBOL = "SELECTED_CUR_SYMBOL";
    public static final String BASE_TO_SLT_CUR = "BASE_TO_SLT_CUR";
    public static final String PREV_CUR_TO_BASE = "PREV_CUR_TO_BASE";
    public static final String BREATHALYSER_AVAILABILITY = "BREATHALYSER_AVAILABILITY";
    public static final String INVITE_TOKEN_ID = "INVITE_TOKEN_ID";
    public static final String isRegisterFlag = "isRegisterFlag";
    public static final String isNotificationTableAltered = "isNotificationTableAltered";
    public static final String isSoberSeptember = "isSoberSeptember";
    public static final String receiveSoberNotification = "receiveSoberNotification";
    public static final String askSoberSeptemberDialog = "askSoberSeptemberDialog";

    public static final String ACTIVITY_DATE = "ACTIVITY_DATE";
    public static final String ACTIVITY_DID_DRINK = "ACTIVITY_DID_DRINK";
    public static final String FRIEND_PROFILE_IMG = "FRIEND_PROFILE_IMG";
    /**
     * CONTACTS_KEY also names the JSON array of friends in the leaderboard response.
     */
    public static final String CATEGORY_KEY = "category";
    public static final String CONTACTS_KEY = "contacts";
    public static final String MEMBER_ONLY_KEY = "memberOnly";
    public static final String ADD_MEMBERS = "addMembers";
    public static final String REMOVE_MEMBERS = "removeMembers";
    public static final String GROUP_UUID = "groupUuid";
    public static final String GROUP_GOAL = "groupGoal";
    public static final String GROUP_IMAGE = "groupImage";
    public static final String OWNED_BY = "ownedBy";
    public static final String TOTAL_USERS = "totalUsers";
    public static final String CREATED_ON = "createdOn";
    public static final String UPDATED_ON = "updatedOn";
    public static final String CREATED_BY_REL_UUID = "createdByRelUuid";
    public static final String SOCIAL_PRIVACY_SETTINGS_KEY = "socialPrivacySettings";
    public static final String FCM_TOKEN = "fcmToken";
    public static final String ICE_ADDRESS = "address";
    public static final String ICE_LOCATION_CITY = "city";
    public static final String ICE_LOCATION_COUNTRY = "country";
    /**
     * The same setting is spelled differently in the two places: email_preference as the database
     * column and emailPreference as the sync key.
     */
    public static final String DB_USER_EMAIL_PREFERENCE = "email_preference";
    public static final String SYNC_USER_EMAIL_PREFERENCE = "emailPreference";
    public static final String SYNC_USER_VMG_SIGN = "vmgSignUp";
    public static final String SYNC_SS_RECEIVE_NOTIFICATION = "receiveNotification";
    public static final String SYNC_SS_QUESTION = "question";
    public static final String SYNC_SS_ANSWER = "answer";
    public static final String SYNC_SOBER_SEPT_ANSWERS = "answers";
    public static final String SYNC_FIREBASE_USER = "firebaseUser";
    public static final String SYNC_FIREBASE_NAME = "name";
    public static final String SYNC_FIREBASE_EMAIL = "email";
    public static final String SYNC_FIREBASE_UID = "uid";
    public static final String SYNC_FIREBASE_ACCESS_TOKEN = "accessToken";
    public static final String SYNC_RELATIONSHIP_UUID = "relationShipUUID";

    /* ---------------- Types stored as ints ---------------- */

    public enum ACFeedType {
        /**
         * value is what gets stored or sent. It starts at 1 while ordinal() starts at 0, so the
         * two must not be swapped; for example, ACFeedTypeICE has value 3 but ordinal 2.
         */
        ACFeedTypeAlcoholConsumption(1), ACFeedTypeBrethalyser(2), ACFeedTypeICE(3), ACFeedTypeNudge(4), ACFeedLoadMore(5);

        public final int value;

        ACFeedType(int value) {
            this.value = value;
        }
    }

    /**
     * Same rule as ACFeedType: store value, not ordinal().
     */
    public enum ACDidNotDrinkResponseType {
        Manual(1), Nudge(2), Breathalyser(3);

        public final int value;

        ACDidNotDrinkResponseType(int value) {
            this.value = value;
        }
    }

    /**
     * Same rule: value runs 1 to 3 while ordinal() runs 0 to 2.
     */
    public enum ACAddDrinkScreen {
        ACSearchAdd(1), ACEasyAddDrink(2), ACQuickAdd(3);

        public final int value;

        ACAddDrinkScreen(int value) {
            this.value = value;
        }
    }

    /**
     * Days before today that a consumption total reaches back.
     */
    public enum ACAlcoholConsumptionDayLimit {
        ACAlcoholConsumptionDay(0), ACAlcoholConsumptionWeek(7), ACAlcoholConsumptionMonth(30);

        public final int value;

        ACAlcoholConsumptionDayLimit(int value) {
            this.value = value;
        }
    }

    public enum ACFriendsRelationType {
        DrankWith(1);

        public final int value;

        ACFriendsRelationType(int value) {
            this.value = value;
        }
    }

    public enum ACSocialPrivacyType {
        All(1);

        public final int value;

        ACSocialPrivacyType(int value) {
            this.value = value;
        }
    }

    /* ---------------- Process-wide state ---------------- */

    public static String APP_PACKAGE = "com.milario.dryjanuary";
    public static String ABSOLUTE_FILE_PATH;
    /**
     * Starts null, and nothing in this class assigns it, so callers must see that it is set before
     * use.
     */
    public static FirebaseAnalytics mFirebaseAnalytics;

    /**
     * Flags like this go back to their starting value only when the process restarts, unless some
     * code clears them.
     */
    public static boolean ICE_ALERT_SENT = false;
    public static String CONNECT_TYPE = "";
    public static String MYJOURNEY_MONTH = "";
    public static boolean articleLoaded = false;
    public static boolean galleryArticleLoaded = false;
    public static boolean informativeWeeklyNudgePrompted = false;
    public static boolean predictiveGoalNudgePrompted = false;
    public static int timerRowID = 0;

    /**
     * Both currencies start as GBP with the symbol £, and both factors start at 1.
     */
    public static String selectedCurrency = "GBP";
    public static String previousCurrency = "GBP";
    public static String selectedCurrencySymbol = "\u00a3";
    public static float directConversion = 1f;
    public static float reverseConversion = 1f;

    public static int ALCOMETER_BAC_ROW_ID = 0;
    public static Date ALCOMETER_LAST_TEST_TIME;
    public static int ADD_DRINK_COUNT = 0;
    /**
     * One shared list object, seen by every screen until some code reassigns the field.
     */
    public static List<UserAlcoholConsumptionModel> ADD_DRINK_LIST = new ArrayList<UserAlcoholConsumptionModel>();
    public static boolean CHECK_DRINK_DAY = false;
    /**
     * Starts at -1, which is outside any list index.
     */
    public static int selectedAddDrink = -1;
    public static HashMap<Integer, String> searchTextmap = new HashMap<Integer, String>();
    public static List<String> googleLoc = new ArrayList<String>();

    /**
     * These are plain ArrayLists shared by all screens. LeaderboardFragment replaces
     * leaderboardList with a new list instead of changing it in place, and it treats an empty list
     * as not yet fetched.
     */
    public static ArrayList<FriendsModel> friendsList = new ArrayList<FriendsModel>();
    public static ArrayList<FriendsModel> friendsInvitations = new ArrayList<FriendsModel>();
    public static ArrayList<FriendsModel> requestSentList = new ArrayList<FriendsModel>();
    public static ArrayList<FriendsModel> leaderboardList = new ArrayList<FriendsModel>();
    public static ArrayList<String> requestedFriends = new ArrayList<String>();
    public static ArrayList<String> emailFromContacts = new ArrayList<String>();
    public static boolean SOCIAL_CONTACTS_EXISTS = false;

    /**
     * Starts null, as does GroupProfileImage.
     */
    public static GroupModel NEW_GROUP_MODEL;
    public static String GroupProfileImage;
    /**
     * The Temp, Added and Removed lists are separate objects, so changing one leaves the others as
     * they are.
     */
    public static ArrayList<FriendsModel> totalFriedsInGroup = new ArrayList<FriendsModel>();
    public static ArrayList<FriendsModel> totalFriedsInGroupTemp = new ArrayList<FriendsModel>();
    public static ArrayList<FriendsModel> totalAddedFriedsInGroup = new ArrayList<FriendsModel>();
    public static ArrayList<FriendsModel> totalRemovedFriedsInGroup = new ArrayList<FriendsModel>();

    /* ---------------- Helpers ---------------- */

    public static void showToast(Context context, String message) {
        // Call this on the main thread, because Toast needs a Looper on the calling thread.
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Rounds half up to the given number of decimal places, e.g. 2.35 to 1 place gives 2.4.
     */
    public static double floatRound(double value, int places) {
        // Going through Double.toString turns 2.35 into the decimal 2.35; new BigDecimal(2.35)
        // would hold 2.3499… and round to 2.3. Half-up rounds away from zero, so -2.35 gives -2.4.
        // Negative places round to tens, hundreds and so on: 123.4 with -1 gives 120.0.
        return new BigDecimal(Double.toString(value)).setScale(places, BigDecimal.ROUND_HALF_UP).doubleValue();
    }

    /**
     * Whole days from the day "to" to the day "from", both "yyyy-MM-dd" (time after the day is
     * ignored): ("2017-01-01", "2016-12-31") gives 1 and the reverse -1. Text that is not a date
     * gives 0.
     */
    public static int getDateDifference(String from, String to) {
        try {
            Calendar fromDay = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
            Calendar toDay = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
            // A fresh UTC format is made for each call, so both days parse at UTC midnight. No
            // daylight-saving change can then leave a 23-hour day that the division below would
            // cut short.
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            fromDay.setTime(format.parse(from));
            toDay.setTime(format.parse(to));
            // Divides by 86,400,000 ms. Both values are whole UTC days, so the quotient is exact:
            // 2017-03-01 minus 2017-02-01 gives 28.
            return (int) ((fromDay.getTimeInMillis() - toDay.getTimeInMillis()) / (24L * 60 * 60 * 1000));
        } catch (ParseException | NullPointerException e) {
            // A null argument makes parse throw NullPointerException, so null also gives 0, the
            // same value as two equal days.
            return 0;
        }
    }

    /**
     * The local day of date as "yyyy-MM-dd".
     */
    public static String getDateOnly(Date date) {
        // A new format is made for each call and uses the device's zone, so a Date near midnight
        // UTC can fall on a different day here than in UTC.
        return new SimpleDateFormat("yyyy-MM-dd").format(date);
    }

    /**
     * Midnight at the start of date's day in the device's zone; for example, 30 Jan 20:30 gives 30
     * Jan 00:00:00.000. Together with getEndOfDayDate it bounds a whole local day.
     */
    public static Date getStartOfDayDate(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }

    /**
     * The last millisecond of the day, 23:59:59.999, so a range test using <= on this end still
     * takes in the whole day.
     */
    public static Date getEndOfDayDate(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 23);
        calendar.set(Calendar.MINUTE, 59);
        calendar.set(Calendar.SECOND, 59);
        calendar.set(Calendar.MILLISECOND, 999);
        return calendar.getTime();
    }

    /**
     * The zone of the platform's dates (cyberLiverPlatformFormat).
     */
    public static TimeZone getTimeZone() {
        // Returns a new TimeZone object on each call; the static block and changeDateTimeString
        // both get their zone from here.
        return TimeZone.getTimeZone("UTC");
    }

    /**
     * A did-not-drink day from the platform: the day forDate ("yyyy-MM-dd") at the local time of
     * day dndTime ("HH:mm:ss"). Without dndTime the time of day of updatedDate (a platform date)
     * is taken, else midnight.
     */
    public static Date changeDateTimeString(String forDate, String dndTime, String updatedDate) throws ParseException {
        // An empty or blank dndTime falls through to updatedDate, and then to midnight.
        String time = dndTime;
        if (time == null || time.trim().length() == 0) {
            time = "00:00:00";
            if (updatedDate != null && updatedDate.trim().length() > 0) {
                // Copies the pattern into a new format instead of using the shared
                // cyberLiverPlatformFormat, and gives it the same UTC zone.
                SimpleDateFormat platform = new SimpleDateFormat(cyberLiverPlatformFormat.toPattern());
                platform.setTimeZone(getTimeZone());
                try {
                    // Parsed as UTC and formatted in the device's zone, so
                    // "2017-01-30T08:30:00.000Z" on a device one hour ahead of UTC gives
                    // "09:30:00".
                    time = new SimpleDateFormat("HH:mm:ss").format(platform.parse(updatedDate));
                } catch (ParseException e) {
                    // no usable time of day: midnight
                }
            }
        }
        // forDate must not be null, because trim would throw NullPointerException. Text that does
        // not fit "yyyy-MM-dd HH:mm:ss" throws ParseException to the caller. The result is local
        // time: ("2017-01-30", "21:15:00", null) gives 30 Jan 21:15 on the device.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(forDate.trim() + " " + time.trim());
    }

    /**
     * Resources.getSystem() needs no Context; these values are raw pixels, not dp.
     */
    public static int getScreenHeight() {
        return Resources.getSystem().getDisplayMetrics().heightPixels;
    }

    public static int getScreenWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }
}
