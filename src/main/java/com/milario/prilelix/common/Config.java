/*
 * Holds, as static constants, the server addresses the app calls, along with connection timeouts,
 * two sync markers and one flag. Nearly every address joins one of two base hosts, SERVER_URL or
 * RAILS_SERVER_URL, to a path. Each base and path is a literal, so every joined value is a
 * compile-time constant that Java copies into any class using it, and editing a base host means
 * rebuilding those classes. Some values end in '?', '=' or '/' and only form a full address once a
 * query value or file name is concatenated onto them. The one non-final field,
 * PLATFORM_IS_PAYPAL_FLAG, is mutable state shared by all code that reads it.
 */
package com.milario.prilelix.common;

/**
 * Every member is static, so nothing here depends on an instance.
 */
public class Config {

	/****************** RAILS Server URL ********************************/
	public static final String RAILS_SERVER_URL = "https://sync.example";

	/**
	 * Holds the same address as SERVER_URL, but as its own literal, so changing one does not
	 * change the other, and no constant in this class is built from it.
	 */
	public static final String SERVER_URL_SUB = "https://api.example";

	public static final String SERVER_URL = "https://api.example";

	public static final String PLATFORM_POST_DID_NOT_DRINK = SERVER_URL
			+ "/user/userDidNotDrinkUpdate";

	/**
	 * 60000 ms is a 60 second limit for opening the connection.
	 */
	public static final int SERVER_CONNECTION_TIMEOUT = 60000; // in ms
	/**
	 * Also 60 seconds, but for waiting on response data once connected; it is a separate limit
	 * from the connect timeout above.
	 */
	public static final int SERVER_READ_TIMEOUT = 60000; // in ms

	public static final String PLATFORM_USER_ACTIVATION = SERVER_URL
			+ "/user/activationCode";
	public static final String REST_LANG_UPDATE = SERVER_URL
			+ "/dataSync/updateLanguagePreference";
	public static final String REST_USER_REGISTRATION = SERVER_URL
			+ "/user/userRegistration";
	/**
	 * Saves impact data on SERVER_URL; PLATFORM_DRYJANUARY_IMPACT_CALCULATOR has a similar name
	 * but points at RAILS_SERVER_URL, so the two are not interchangeable.
	 */
	public static final String GRAILS_PLATFORM_DRYJANUARY_IMPACT_CALCULATOR = SERVER_URL
			+ "/impactCalculator/save";
	public static final String GRAILS_IMPACT_CALCULATOR_FETCH = SERVER_URL
			+ "/impactCalculator/fetchImpact";
	/**
	 * Path segments differ in letter case from constant to constant ("/User" here, "/user"
	 * elsewhere, "/DataSync" and "/dataSync"); each string is sent exactly as written.
	 */
	public static final String REST_USER_GOAL_NUDGE_SYNC = SERVER_URL
			+ "/User/serviceTrackUserGoalStatus";
	public static final String SYNC_NUDGE_HISTORY = SERVER_URL
			+ "/BI/getAllBINudgesUser";
	public static final String GRAILS_NOTIFICATION = SERVER_URL
			+ "/pushNotification/notifications";
	/**
	 * Restores drink history from SERVER_URL; DRINK_HISTORY_RESTORE_RAILS below does the same kind
	 * of restore against the other host.
	 */
	public static final String DRINK_HISTORY_RESTORE = SERVER_URL
			+ "/DataSync/serviceSyncAlcoDiary";
	public static final String DRINK_HISTORY_RESTORE_RAILS = RAILS_SERVER_URL
			+ "/datasync.json";
	public static final String REST_USER_EMOTION_SYNC = SERVER_URL
			+ "/User/serviceAddEmotion";
	public static final String REST_PREFERRENCE_FAV_SYNC = SERVER_URL
			+ "/DataSync/serviceAddPreference";
	public static final String REST_PREFERRENCE_LOC_SYNC = SERVER_URL
			+ "/user/serviceAddPreferredLoc";
	public static final String REST_PREFERRENCE_LOC_UPDATE_SYNC = SERVER_URL
			+ "/user/serviceUpdatePreferredLoc";
	public static final String REST_PREFERRENCE_DATE_TIME_SYNC = SERVER_URL
			+ "/user/serviceAddPreferredDay";
	public static final String REST_PREFERRENCE_LOC_DELETE_SYNC = SERVER_URL
			+ "/user/serviceDeletePreferredLoc";
	public static final String REST_PREFERRENCE_DATE_TIME_DELETE_SYNC = SERVER_URL
			+ "/user/serviceDeletePreferredDay";
	public static final String REST_BI_NUDGE_HISTORY_UPDATE_SYNC = SERVER_URL
			+ "/BI/biUserResponse";
	public static final String REST_BI_NUDGE_HISTORY_SYNC = SERVER_URL
			+ "/BI/saveBINudgeDetails";
	public static final String REST_USER_PROFILE_IMAGE = SERVER_URL
			+ "/User/serviceProfilePicture";
	public static final String REST_SOCIAL_LOGIN_DETAILS = SERVER_URL
			+ "/DataSync/serviceSyncSocialDetail";
	public static final String REST_ICE_ALERTS = SERVER_URL
			+ "/DataSync/serviceSyncIceData";
	public static final String REST_SETTINGS = SERVER_URL
			+ "/DataSync/syncSettings";
	public static final String REST_FORCE_UPDATE = SERVER_URL
			+ "/appVersionCheck";
	public static final String REST_ASSESSMENT_HISTORY = SERVER_URL
			+ "/DataSync/serviceSyncAssessment";
	public static final String REST_ASSESSMENT_HISTORY_UPDATE = SERVER_URL
			+ "/DataSync/serviceUpdateUserSelfAssessment";
	public static final String PLATFORM_POST_DAILY_GOAL = SERVER_URL
			+ "/user/serviceUpdateUserDailyGoal";
	public static final String REST_USER_HEALTH_INFO = SERVER_URL
			+ "/user/healthinfo";
	public static final String REST_USER_ALCOHOL_CONSUMED = SERVER_URL
			+ "/user/alcoholconsumed";
	public static final String REST_USER_ALCOHOL_CONSUMED_ARCHIVE = SERVER_URL
			+ "/AlcoholConsumption/archiveDrink";
	public static final String REST_USER_LOGIN = SERVER_URL
			+ "/user/loginUser";
	public static final String REST_USER_FORGOT_PASSWORD = SERVER_URL
			+ "/resetPwd-email";
	public static final String REST_USER_FB_REGISTRATION = SERVER_URL
			+ "/user/fbUserRegistration";
	public static final String REST_USER_ALCOMETER_BAC = SERVER_URL
			+ "/user/alcometer";
	public static final String REST_USER_CHANGE_PASSWORD = SERVER_URL
			+ "/chng-pwd";
	public static final String REST_USER_ANONYMOUS_REGISTRATION = SERVER_URL
			+ "/user/saveAnonymousUser";
	/**
	 * Ends in '?', so the address is only complete once query parameters are concatenated straight
	 * after it.
	 */
	public static final String REST_NUDGE_MESSAGE = SERVER_URL
			+ "/BI/getBIRuleData?";
	public static final String UPLOAD_LOCAL_SQL_TO_PLATFORM = SERVER_URL
			+ "/storeAppDBUpload";
	/**
	 * The trailing '/' lets an image file name be concatenated directly to form the picture's
	 * address.
	 */
	public static final String SYNC_PROFILE_IMAGE_URL = SERVER_URL
			+ "/userProfileImages/";
	/**
	 * Same trailing '/' pattern as SYNC_PROFILE_IMAGE_URL, for group icons.
	 */
	public static final String SYNC_GROUP_PROFILE_IMAGE_URL = SERVER_URL
			+ "/groupIconImages/";

	public static final String SAVE_USER_LOCATION = SERVER_URL
			+ "/user/saveUserLocationDetails";

	public static final String COUNTRY_LIST = SERVER_URL
			+ "/user/countriesList";

	public static final String COUNTRY_AREA_LIST = SERVER_URL
			+ "/user/cityListByCountry?countryCode=";

	/********************
	 * Platform REST
	 *******************/
	public static final String PLATFORM_GET_BASELINE_QUESTIONS = SERVER_URL
			+ "/clinical/getBaselineAssessmentQuestions";
	public static final String PLATFORM_SEND_BASELINE_RESULTS = SERVER_URL
			+ "/clinical/userBaselineAssessmentResponse";
	public static final String PLATFORM_UPDATE_REASONS_TO_SOBER = SERVER_URL
			+ "/clinical/sobrietyReasons";
	public static final String PLATFORM_FETCH_TRIGGERS = SERVER_URL
			+ "/clinical/getTriggersAndSolutions";
	public static final String PLATFORM_USER_UPDATE_TRIGGERS = SERVER_URL
			+ "/clinical/userTriggersResponse";
	public static final String PLATFORM_APPOINTMENTS = SERVER_URL
			+ "/clinical/appointment";
	public static final String PLATFORM_APPOINTMENT_CONTACTS = SERVER_URL
			+ "/clinical/contact";
	public static final String PLATFORM_USER_CLINICAL_GOAL = SERVER_URL
			+ "/user/setClinicalUserGoal";
	/**
	 * Like REST_NUDGE_MESSAGE, this ends in '?' and needs its parameters concatenated on.
	 */
	public static final String PLATFORM_UPDATE_USER_INFO = SERVER_URL
			+ "/updateUserInfo?";
	public static final String PLATFORM_USER_UPDATE_SETTINGS = SERVER_URL
			+ "/user/updateUserSettings";
	public static final String PLATFORM_UPDATE_SOCIAL_PRIVACY_SETTINGS = SERVER_URL
			+ "/user/updateSocialPrivacySettings";
	/**
	 * The pledge wall constants use RAILS_SERVER_URL, so they follow that host rather than
	 * SERVER_URL.
	 */
	public static final String PLATFORM_PLEDGE_WALL_GET_PLEDGES = RAILS_SERVER_URL
			+ "/pledge_wall/get_pledges";

	public static final String PLATFORM_PLEDGE_WALL_MAKE_PLEDGE = RAILS_SERVER_URL
			+ "/pledge_wall/make_pledge";

	public static final String PLATFORM_PLEDGE_WALL_SEARCH = RAILS_SERVER_URL
			+ "/pledge_wall/search_pledges";

	/**
	 * Rails endpoints mostly end in ".json", while SERVER_URL paths carry no extension.
	 */
	public static final String PLATFORM_IS_SUBSCRIBED = RAILS_SERVER_URL
			+ "/subscription_valid.json";

	public static final String PLATFORM_SYNC_QAD = SERVER_URL
			+ "/DataSync/serviceSyncQuickAdd";
	public static final String PLATFORM_SYNC_BAC = SERVER_URL
			+ "/DataSync/serviceSyncBac";
	public static final String PLATFORM_SYNC_TIMEZONE = SERVER_URL
			+ "/User/serviceUpdateUserTimeZone";
	public static final String PLATFORM_SYNC_EMERGENCY_CONTACTS = SERVER_URL
			+ "/DataSync/serviceSyncEmergencyContacts";
	public static final String PLATFORM_UPDATE_USER_CRAVING_RESPONSE = SERVER_URL
			+ "/clinical/updateCraving";
	public static final String PLATFORM_CREATE_USER_CRAVING_RESPONSE = SERVER_URL
			+ "/clinical/userCravingResponse";
	public static final String PLATFORM_SYNC_STROOP = SERVER_URL
			+ "/user/serviceSaveStroopTestStatus";
	public static final String PLATFORM_SYNC_TRIGGER_BI = SERVER_URL
			+ "/User/serviceTriggerBI";
	public static final String PLATFORM_SYNC_APP_VERSION = SERVER_URL
			+ "/DataSync/updateAppVersion";

	/**
	 * Notifications are fetched from the Rails host; GRAILS_NOTIFICATION is the SERVER_URL path
	 * for them.
	 */
	public static final String PLATFORM_GET_NOTIFICATION = RAILS_SERVER_URL
			+ "/notification.json";

	/**
	 * The premium check goes to SERVER_URL, while PLATFORM_IS_SUBSCRIBED and
	 * PLATFORM_IN_APP_PURCHASE go to RAILS_SERVER_URL.
	 */
	public static final String PLATFORM_IS_PREMIUM = SERVER_URL
			+ "/DataSync/getUserPaymentDetail";
	public static final String PLATFORM_IN_APP_PURCHASE = RAILS_SERVER_URL
			+ "/in_app_purchase.json";

	public static final String PLATFORM_REMAINING_DATA_SYNC = SERVER_URL
			+ "/DataSync/syncRemainingRecords";
	public static final String PLATFORM_RESPOND_INVITATION = SERVER_URL
			+ "/social/updateFriendshipStatus";
	public static final String PLATFORM_SUGGEST_FRIENDS = SERVER_URL
			+ "/social/friendSuggestions";
	public static final String PLATFORM_FETCH_FRIENDS_LIST = SERVER_URL
			+ "/social/fetchFriendsList";
	public static final String PLATFORM_FETCH_FRIENDS_BY_OFFSET = SERVER_URL
			+ "/social/fetchPrileLixUsers";
	public static final String PLATFORM_FETCH_FRIENDS_WITH_DND = SERVER_URL
			+ "/social/fetchFriendsWithDnd";
	/**
	 * This and PLATFORM_SEARCH_FRIENDS_BY_OFFSET resolve to the same address; any difference
	 * between the two calls can only come from the request they are sent with.
	 */
	public static final String PLATFORM_SEARCH_FRIENDS = SERVER_URL
			+ "/social/searchFriends";
	public static final String PLATFORM_SEARCH_FRIENDS_BY_OFFSET = SERVER_URL
			+ "/social/searchFriends";
	public static final String PLATFORM_INVITE_AC_USERS = SERVER_URL
			+ "/social/invitePrileLixUsers";
	public static final String PLATFORM_INVITE_NON_AC_USERS = SERVER_URL
			+ "/social/inviteNonPrileLixUsers";
	public static final String PLATFORM_FETCH_REQUEST_LIST = SERVER_URL
			+ "/social/fetchRequestSendList";
	public static final String PLATFORM_FETCH_USER_FEEDS = SERVER_URL
			+ "/social/fetchUserFeeds";
	public static final String PLATFORM_FETCH_LEADERBOARD_DATA = SERVER_URL
			+ "/social/fetchLeaderboardData";
	public static final String PLATFORM_CONNECT_UNFRIEND = SERVER_URL
			+ "/social/unFriend";

	public static final String PLATFORM_POST_FEED_TO_FRIEND = SERVER_URL
			+ "/social/postFeedToFriend";

	public static final String PLATFORM_PUSH_NOTIFICATION_URL = SERVER_URL
			+ "/pushNotification/save";
	public static final String UPDATE_DEVICE_TOKEN = SERVER_URL
			+ "/pushNotification/saveDeviceToken";

	public static final String PLATFORM_USER_EMOTION_URL = SERVER_URL
			+ "/DJUserEmotion/create";
	public static final String PLATFORM_USER_LOGOUT_URL = SERVER_URL
			+ "/user/logout";
	public static final String PLATFORM_USER_SAVE_CRAVING_TIME = SERVER_URL
			+ "/user/setUserCraving";
	public static final String PLATFORM_CUT_DOWN_QUESTION = SERVER_URL
			+ "/user/cutdownQuestions";
	public static final String PLATFORM_BREATHALYSER_TEST_REMINDER = SERVER_URL
			+ "/clinical/userBreathalyserTestReminder";
	public static final String PLATFORM_USER_DELETE_CRAVING_TIME = SERVER_URL
			+ "/user/deleteUserCraving";
	public static final String PLATFORM_FETCH_GROUP_FEEDS = SERVER_URL
			+ "/social/fetchGroupFeeds";
	public static final String PLATFORM_FETCH_GROUP_MEMBS = SERVER_URL
			+ "/social/fetchGroupMembers";
	public static final String PLATFORM_USER_DETAILS_BASED_ON_INVITATION = SERVER_URL
			+ "/social/userDetailsBasedOnInvitation";

	public static final String PLATFORM_FETCH_CURRENCY_LIST = SERVER_URL
			+ "/currency/activeList";
	public static final String PLATFORM_IGODRY_USER_PORTAL = SERVER_URL
			+ "/igodry/userLogin";
	public static final String PLATFORM_DRYJANUARY_ARTICLES = SERVER_URL
			+ "/dryjanuary/articles";
	public static final String PLATFORM_GET_DRYJANUARY_ARTICLES = RAILS_SERVER_URL
			+ "/articles.json";
	public static final String PLATFORM_DRYJANUARY_IMPACT_CALCULATOR = RAILS_SERVER_URL
			+ "/weekly_drinks.json";
	public static final String PLATFORM_GET_DRYJANUARY_NEWSFEEDS = RAILS_SERVER_URL
			+ "/news_feeds.json";
	public static final String PLATFORM_LEADERBOARD = SERVER_URL
			+ "/igodry/leadershipBoard";
	public static final String PLATFORM_IGODRY_GET_SUGGESTIONS = SERVER_URL
			+ "/igodry/getSuggestions";
	/**
	 * Ends in "?uuid=", so the value is concatenated right after the '=', e.g. a uuid "abc" gives
	 * .../igodry/shareSuggestion?uuid=abc.
	 */
	public static final String PLATFORM_IGODRY_SHARE_FEED = SERVER_URL
			+ "/igodry/shareSuggestion?uuid=";
	public static final String PLATFORM_IGODRY_USER_RECENT_NUDGE = SERVER_URL
			+ "/igodry/recentNudge";
	/**
	 * No trailing '/' here, unlike the profile image bases, so any image name added on must bring
	 * its own leading '/'.
	 */
	public static final String PLATFORM_DRY_JANUARY_FEED_THUMBNAIL = SERVER_URL
			+ "/dryJanuaryImages";
	public static final String PLATFORM_DRY_JANUARY_USER_PORTAL = SERVER_URL
			+ "/dryjanuary/userLogin";
	public static final String PLATFORM_UPDATE_GP_MEMBERS = SERVER_URL
			+ "/social/updateGroupMembers";
	public static final String PLATFORM_CREATE_GROUP = SERVER_URL
			+ "/social/createGroup";
	public static final String PLATFORM_FETCH_FRIENDS_BY_RELATIONTYPE = SERVER_URL
			+ "/social/fetchFriendsByRelationType";
	public static final String PLATFORM_POST_FEED_TO_GROUP = SERVER_URL
			+ "/social/postFeedToGroup";
	public static final String PLATFORM_CREATE_OR_UPDATE_USER = SERVER_URL
			+ "/social/createOrUpdateUser";
	public static final String PLATFORM_FETCH_CONTACTS_LIST = SERVER_URL
			+ "/social/fetchContactsList";

	/**
	 * Same form as PLATFORM_DRY_JANUARY_FEED_THUMBNAIL: no trailing '/', so the added part
	 * supplies the separator.
	 */
	public static final String PLATFORM_IGODRY_FEED_THUMBNAIL = SERVER_URL
			+ "/igodryImages";

	/**
	 * Ends in "?lang=", so a language value is concatenated to finish the address.
	 */
	public static final String URL_FORGOT_PASSWORD = SERVER_URL
			+ "/forgotPwd?lang=";
	public static final String DRINKSLIST = SERVER_URL
			+ "/drink/searchByCategory";
	public static final String DRINKSLIST_BYNAME_AND_CATEGORY = SERVER_URL
			+ "/drink/searchByDrinkName";
	public static final String DRINKCATEGORIES = SERVER_URL
			+ "/drink/drinkCategories";

	public static final String CLICK_MY_DRINK = SERVER_URL
			+ "/drink/drinkRecognition";

	public static final String DRINKSLIST_DEFAULT = SERVER_URL
			+ "/drink/serviceShowDefaultDrinks";

	public static final String FETCH_USER_INVITATIONS = SERVER_URL
			+ "/social/fetchUserInvitations";
	/**
	 * Plain marker strings, not addresses; SYNC and NONSYNC are compared or stored as text and are
	 * not built from a base host.
	 */
	public static final String SYNC = "sync";
	public static final String NONSYNC = "nonsync";
	/**
	 * The trailing '/' means an identifier concatenated after it becomes the last path segment.
	 */
	public static final String PRILELIX_MESSENGER = SERVER_URL
			+ "/connectWith/";
	/**
	 * Another "?uuid=" address that only becomes whole once the uuid is concatenated.
	 */
	public static final String USER_SURVEY = SERVER_URL
			+ "/dryjanuary/userSurvey?uuid=";

	public static final String CHECK_USER_SURVEY = SERVER_URL
			+ "/checkUserSurvey";
	public static final String PLATFORM_EXIT_GROUP = SERVER_URL
			+ "/social/exitGroupMembership";
	public static final String PLATFORM_DELETE_GROUP = SERVER_URL
			+ "/social/deleteAndExitGroupMembers";
	public static final String PLATFORM_GET_DRY_JANUARY_SUGGESTIONS = SERVER_URL
			+ "/dryjanuary/getSuggestions";
	/**
	 * Dry January counterpart of PLATFORM_IGODRY_SHARE_FEED, ending in "?uuid=" in the same way.
	 */
	public static final String PLATFORM_DRY_JANUARY_SHARE_FEED = SERVER_URL
			+ "/dryjanuary/shareSuggestion?uuid=";
	public static final String PLATFORM_DRY_JANUARY_USER_RECENT_NUDGE = SERVER_URL
			+ "/dryjanuary/recentNudge";
	/******************* Firebase ************************************/
	public static final String PLATFORM_CREATE_FIREBASE_USER = SERVER_URL
			+ "/firebaseUser/save";
	/**
	 * Sits among the Firebase constants, but its path is under "/user" rather than
	 * "/firebaseUser".
	 */
	public static final String PLATFORM_DRY_JANUARY_PAYMENT_DETAILS = SERVER_URL
			+ "/user/paymentDetails";
	public static final String PLATFORM_GET_FIREBASE_USER = SERVER_URL
			+ "/firebaseUser/getByUuid";
	public static final String PLATFORM_FRIEND_DRINK_FREE_DATA = SERVER_URL
			+ "/igodry/getFriendDrinkData";
	public static final String PLATFORM_GROUP_DRINK_FREE_DATA = SERVER_URL
			+ "/igodry/getGroupDrinkData";
	public static final String PLATFORM_SOBER_SEPTEMBER_GET = SERVER_URL
			+ "/userSoberSeptember/get";
	public static final String PLATFORM_SOBER_SEPTEMBER_SAVE = SERVER_URL
			+ "/userSoberSeptember/save";
	/**
	 * The three sober September constants share the "/userSoberSeptember" prefix and differ only
	 * in the last segment.
	 */
	public static final String PLATFORM_SOBER_SEPTEMBER_STOP_NOTIFICATION = SERVER_URL
			+ "/userSoberSeptember/stopNotification";
	/**
	 * Not final, so unlike every constant above it is read at run time rather than copied into
	 * callers, and it can be changed; it starts as false.
	 */
	public static boolean PLATFORM_IS_PAYPAL_FLAG = false;

}
