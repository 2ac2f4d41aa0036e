/*
 * Part of the stand-in for the app's back end (see StubServer): the rows the sync service posts
 * (stored per user under their own uuid and acknowledged with the syncUUID they came with; a
 * syncUUID seen before answers "existed"), the clinical answers, and the history download that
 * hands all of it back in the shape the app restores from.
 */
package server;

import static server.StubServer.fail;
import static server.StubServer.ok;
import static server.StubServer.route;

import com.milario.prilelix.common.PrileLixProperties;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Registers its handlers on StubServer and keeps each user's posts as JSON rows in named per-user
 * collections of the shared Store, which StubServer replaces with an empty one on each start().
 * Most posts go through sync(): an unknown caller gets an error echoing the syncUUID, a path and
 * syncUUID pair already recorded gets "existed", and otherwise the action runs and the pair is
 * recorded only if the reply's status is still "success". Rows are written by keep(), which merges
 * new fields into any row already under the same key. The download routes read those collections
 * back as copies made by Store helpers, with keys renamed to the names the replies use. Handlers
 * run one at a time under StubServer's class lock, since serve() calls them inside it.
 */
final class SyncRoutes {

	private SyncRoutes() {
	}

	interface Action {
		void apply(Store.User u, StubServer.Req r, JSONObject reply) throws Exception;
	}

	static Store store() {
		return StubServer.store;
	}

	/** A sync path: the caller must be known, and each syncUUID is stored once. */
	static void sync(String path, Action action) {
		route(path, r -> {
			String syncUUID = r.get("syncUUID");
			Store.User u = store().caller(r);
			if (u == null) {
				return fail("Unknown user or access token.").put("syncUUID", syncUUID);
			}
			if (syncUUID != null && u.seen.contains(path + " " + syncUUID)) {
				return new JSONObject().put("status", "existed").put("syncUUID", syncUUID);
			}
			JSONObject reply = ok();
			if (syncUUID != null) {
				reply.put("syncUUID", syncUUID);
			}
			action.apply(u, r, reply);
			if (syncUUID != null && "success".equals(reply.optString("status"))) {
				u.seen.add(path + " " + syncUUID);
			}
			return reply;
		});
	}

	/** Stores a row under key, merged into the row already there. */
	static JSONObject keep(Store.User u, String collection, String key, JSONObject row) throws JSONException {
		JSONObject old = u.rows(collection).get(key);
		if (old != null) {
			for (java.util.Iterator<String> names = row.keys(); names.hasNext(); ) {
				String name = names.next();
				old.put(name, row.get(name));
			}
			return old;
		}
		u.rows(collection).put(key, row);
		return row;
	}

	/** The form fields of a request as a row, without the caller's credentials. */
	static JSONObject fields(StubServer.Req r) throws JSONException {
		JSONObject row = new JSONObject();
		for (Map.Entry<String, String> field : r.p.entrySet()) {
			if (!field.getKey().equals("access_token") && !field.getKey().equals("accessToken") && !field.getKey().equals("syncUUID")) {
				row.put(field.getKey(), field.getValue());
			}
		}
		return row;
	}

	static void register() {
		sync("/user/healthinfo", (u, r, reply) -> {
			JSONObject health = r.obj("userHealth");
			if (health == null) {
				reply.put("status", "error").put("error_msg", "No health information.");
			} else {
				u.rows("health").put("profile", health);
			}
		});

		sync("/user/alcoholconsumed", (u, r, reply) -> {
			JSONObject drink = r.obj("alcoholConsumption");
			if (drink == null) {
				reply.put("status", "error").put("error_msg", "No drink.");
				return;
			}
			keep(u, "consumption", drink.getString("uuid"), drink);
			keepLocation(u, r);
			JSONArray friends = r.arr("friendIds");
			if (friends.length() > 0) {
				u.rows("drankWith").put(drink.getString("uuid"), new JSONObject().put("tokenIds", friends));
			}
			SocialRoutes.postActivity(u, r.get("feedType"), r.get("feedMessage"));
		});

		sync("/AlcoholConsumption/archiveDrink", (u, r, reply) -> {
			JSONObject drink = u.rows("consumption").get(r.get("drinkUuid", ""));
			if (drink == null) {
				reply.put("status", "error").put("error_msg", "No such drink.");
			} else {
				drink.put("archived", 1);
			}
		});

		sync("/user/alcometer", (u, r, reply) -> {
			JSONObject reading = r.obj("alcometer");
			if (reading == null) {
				reply.put("status", "error").put("error_msg", "No reading.");
				return;
			}
			keep(u, "alcometer", reading.getString("alcometerUuid"), reading);
			keepLocation(u, r);
			StubServer.Part proof = r.files.get("filename");
			if (proof != null) {
				store().uploads.put("/alcometerImages/" + proof.fileName, proof);
			}
		});

		sync("/DataSync/serviceSyncBac", (u, r, reply) -> keep(u, "bac", r.get("bac_uuid"), fields(r)));
		sync("/DataSync/serviceSyncQuickAdd", (u, r, reply) -> keep(u, "quickAdd", r.get("quickAddDrinkUuid"), fields(r)));
		sync("/DataSync/serviceAddPreference", (u, r, reply) -> keep(u, "drinkPreference", r.get("drinkId"), fields(r)));
		sync("/DataSync/serviceSyncEmergencyContacts", (u, r, reply) -> keep(u, "emergencyContact", r.get("emergency_contact_uuid"), fields(r)));
		sync("/DataSync/serviceSyncSocialDetail", (u, r, reply) -> keep(u, "socialLogin", r.get("socialType", ""), fields(r)));
		sync("/DataSync/serviceSyncIceData", (u, r, reply) -> keep(u, "ice", r.get("syncUUID"), fields(r)));
		sync("/DataSync/syncSettings", (u, r, reply) -> u.ethnicityId = r.getInt("ethnicityId", u.ethnicityId));
		sync("/DataSync/updateAppVersion", (u, r, reply) -> keep(u, "device", "device", fields(r)));
		sync("/dataSync/updateLanguagePreference", (u, r, reply) -> u.lang = r.get("lang", u.lang));
		sync("/User/serviceUpdateUserTimeZone", (u, r, reply) -> keep(u, "settings", "timeZone", new JSONObject().put("timeZone", r.get("timeZone", ""))));
		sync("/User/serviceTrackUserGoalStatus", (u, r, reply) -> keep(u, "goalStatus", r.get("syncUUID"), fields(r)));
		sync("/User/serviceTriggerBI", (u, r, reply) -> keep(u, "triggerBI", r.get("syncUUID"), fields(r)));
		sync("/user/serviceSaveStroopTestStatus", (u, r, reply) -> keep(u, "stroop", r.get("syncUUID"), fields(r)));
		sync("/User/serviceAddEmotion", (u, r, reply) -> keep(u, "emotion", r.get("emotionUuid"), fields(r)));
		sync("/user/serviceAddPreferredDay", (u, r, reply) -> keep(u, "preferredDay", r.get("dayPreferenceUuid"), fields(r)));
		sync("/user/serviceAddPreferredLoc", (u, r, reply) -> keep(u, "preferredLoc", r.get("preferredLocUuid"), fields(r)));
		sync("/user/serviceUpdatePreferredLoc", (u, r, reply) -> keep(u, "preferredLoc", r.get("preferredLocUuid"), fields(r)));
		sync("/user/setUserCraving", (u, r, reply) -> keep(u, "cravingTime", r.get("dayPreferenceUuid"), fields(r)));
		// a delete carries the removed row's own uuid as its syncUUID (PreferredDrinkingDaysBL,
		// PreferredDrinkingLocationBL.deleteLocation, UserCravingsBL); a place is archived
		sync("/user/serviceDeletePreferredDay", (u, r, reply) -> u.rows("preferredDay").remove(r.get("syncUUID", "")));
		sync("/user/serviceDeletePreferredLoc", (u, r, reply) -> {
			JSONObject place = u.rows("preferredLoc").get(r.get("syncUUID", ""));
			if (place != null) {
				place.put("archived", "1");
			}
		});
		sync("/user/deleteUserCraving", (u, r, reply) -> u.rows("cravingTime").remove(r.get("syncUUID", "")));

		sync("/user/updateSocialPrivacySettings", (u, r, reply) -> {
			JSONObject settings = r.obj(PrileLixProperties.SOCIAL_PRIVACY_SETTINGS_KEY);
			if (settings != null) {
				keep(u, "privacy", settings.optString("privacyType"), settings);
			}
		});

		sync("/user/serviceUpdateUserDailyGoal", (u, r, reply) -> {
			String goals = r.get("userDailyGoals2", "");
			JSONArray rows = goals.trim().startsWith("[") ? new JSONArray(goals) : new JSONArray().put(new JSONObject(goals));
			for (int i = 0; i < rows.length(); i++) {
				JSONObject goal = rows.getJSONObject(i);
				keep(u, "dailyGoal", goal.optString("uuid", String.valueOf(goal.opt("weekday"))), goal);
			}
		});

		sync("/DataSync/serviceSyncAssessment", SyncRoutes::assessment);
		sync("/DataSync/serviceUpdateUserSelfAssessment", SyncRoutes::assessment);

		sync("/BI/saveBINudgeDetails", (u, r, reply) -> keep(u, "nudge", r.get("nudgeUuid"), new JSONObject().put("root", r.get("message", ""))
				.put("type", r.get("type")).put("optionSelected", r.get("optionSelected")).put("createdDate", r.get("dateTime"))
				.put("updatedDate", r.get("dateTime")).put("biRespUUID", r.get("nudgeUuid")).put("relationshipUUID", r.get("relationshipUUID"))
				.put("fromPeriod", r.get("fromPeriod")).put("toPeriod", r.get("toPeriod"))));
		// answers to nudges the server sent (by their nudgeSentId)
		sync("/BI/biUserResponse", (u, r, reply) -> keep(u, "nudgeResponse", r.get("nudgeSentId", ""), new JSONObject()
				.put("nudgeSentId", r.get("nudgeSentId")).put("userResponse", r.get("userResponse")).put("userFeedback", r.get("userFeedback"))
				.put("msOptionSelected", r.get("msOptionSelected")).put("optionSelected", r.get("optionSelected"))));

		sync("/User/serviceProfilePicture", (u, r, reply) -> {
			if ("DEL".equals(r.get("userRequest"))) {
				if (u.profilePic != null) {
					store().uploads.remove("/userProfileImages/" + u.profilePic);
				}
				u.profilePic = null;
				return;
			}
			StubServer.Part picture = r.files.get("filename");
			if (picture == null) {
				reply.put("status", "error").put("error_msg", "No picture.");
				return;
			}
			u.profilePic = r.get("userImage", picture.fileName);
			store().uploads.put("/userProfileImages/" + u.profilePic, picture);
		});

		// the app sends the day's own uuid as syncUUID with every change of that day: each post is
		// stored (the day's latest answer), none answers "existed"
		route("/user/userDidNotDrinkUpdate", r -> {
			Store.User u = store().caller(r);
			JSONObject day = r.obj("userDidNotDrinkUpdate");
			if (u == null || day == null) {
				return fail(u == null ? "Unknown user or access token." : "No day.").put("syncUUID", r.get("syncUUID"));
			}
			keep(u, "didNotDrink", day.optString("uuid", r.get("syncUUID")), day);
			return ok().put("syncUUID", r.get("syncUUID"));
		});

		sync("/clinical/userCravingResponse", (u, r, reply) -> keepJson(u, r, "cravingResponse", "cravingResponse", reply));
		sync("/clinical/updateCraving", (u, r, reply) -> keepJson(u, r, "cravingResponse", "cravingResponse", reply));
		sync("/clinical/userBreathalyserTestReminder", (u, r, reply) -> keepJson(u, r, "breathalyserTestReminder", "breathalyserTestReminder", reply));
		sync("/clinical/contact", (u, r, reply) -> keepJson(u, r, "contact", "contacts", reply));
		sync("/clinical/appointment", (u, r, reply) -> keepJson(u, r, "appointment", "appointments", reply));
		sync("/impactCalculator/save", (u, r, reply) -> keepJson(u, r, "data", "weekly_drinks", reply));

		// the app overwrites the row's uuid with the user's, so the row goes under its syncUUID
		sync("/DJUserEmotion/create", (u, r, reply) -> {
			Date now = new Date();
			keep(u, "sleepMood", r.get("syncUUID", String.valueOf(now.getTime())), new JSONObject()
					.put("sleepCategory", r.getInt("sleepCategory", 0)).put("moodCategory", r.getInt("moodCategory", 0))
					.put("sleepSubCategory", r.getInt("sleepSubCategory", 0)).put("moodSubCategory", r.getInt("moodSubCategory", 0))
					.put("forDate", r.get("forDate", "")).put("note", r.get("note", "")).put("archived", false)
					.put("createdDate", Store.platform(now)).put("updatedDate", Store.platform(now)));
		});

		clinical();
		history();
	}

	private static void keepJson(Store.User u, StubServer.Req r, String field, String collection, JSONObject reply) throws JSONException {
		JSONObject row = r.obj(field);
		if (row == null) {
			reply.put("status", "error").put("error_msg", "Nothing to save.");
		} else {
			keep(u, collection, row.optString("uuid", r.get("syncUUID")), row);
		}
	}

	/** The drink's place: the consumed-location row and its location, under the row's uuid. */
	private static void keepLocation(Store.User u, StubServer.Req r) throws JSONException {
		JSONObject consumedLoc = r.obj("alcoholConsumedLoc");
		JSONObject loc = r.obj("loc");
		if (consumedLoc != null) {
			keep(u, "consumedLoc", consumedLoc.optString("user_alcohol_consumed_location_uuid"),
					new JSONObject().put("consumedLoc", consumedLoc).put("loc", loc == null ? new JSONObject() : loc));
		}
	}

	private static void assessment(Store.User u, StubServer.Req r, JSONObject reply) throws JSONException {
		keep(u, "assessment", r.get("assessmentUuid", r.get("syncUUID")), new JSONObject().put("assessmentUuid", r.get("assessmentUuid"))
				.put("createdDate", r.get("createdDate")).put("usrOptions", r.get("usrOptions", "")).put("usrScore", r.getInt("usrScore", 0))
				.put("toolsId", r.getInt("toolsId", 0)).put("isForNudge", "1".equals(r.get("isForNudge")) || "true".equals(r.get("isForNudge"))));
		reply.put("userAlcoPersona", assessments(u));
	}

	private static JSONArray assessments(Store.User u) throws JSONException {
		JSONArray list = new JSONArray();
		for (JSONObject row : u.rows("assessment").values()) {
			list.put(Store.platformCopy(row));
		}
		return list;
	}

	/** Onboarding answers of the clinical version; their progress comes back in registrationStatus. */
	private static void clinical() {
		route("/user/updateUserSettings", r -> {
			Store.User u = store().caller(r);
			if (u == null) {
				return fail("Unknown user.");
			}
			keep(u, "settings", "expenditure", new JSONObject().put("amount", r.get("amount", "0")));
			return ok();
		});
		route("/clinical/userBaselineAssessmentResponse", r -> answer(r, "baselineAccessmentCompleted", "baselineResponse"));
		route("/user/setClinicalUserGoal", r -> answer(r, "goalSelectionCompleted", "questions"));
		route("/clinical/sobrietyReasons", r -> answer(r, "reasonsToStaySoberCompleted", "reasons"));
		route("/clinical/userTriggersResponse", r -> answer(r, "triggerSelectionCompleted", "triggers"));
	}

	private static JSONObject answer(StubServer.Req r, String step, String field) throws JSONException {
		Store.User u = store().caller(r);
		if (u == null) {
			return fail("Unknown user.");
		}
		// the abstain goal (selectedGoal 0) comes with no questions
		boolean abstain = field.equals("questions") && "0".equals(r.get("selectedGoal"));
		if (r.get(field) == null && !abstain) {
			return fail("Nothing to save.");
		}
		keep(u, "clinical", field, new JSONObject().put("value", r.get(field, "[]")).put("selectedGoal", r.get("selectedGoal", "")));
		keep(u, "settings", "registrationStatus", new JSONObject().put(step, true));
		return ok();
	}

	/** Every section of the history download, each built from what the user synced. */
	private static void history() {
		route("/DataSync/serviceSyncAlcoDiary", r -> download(r, false, true));
		route("/DataSync/syncRemainingRecords", r -> download(r, true, true));
		route("/impactCalculator/fetchImpact", r -> download(r, true, false));
		route("/currency/activeList", r -> store().caller(r) == null ? fail("Unknown user.") : ok().put("currencies", Catalogue.DATA.getJSONArray("currencies")));

		// the nudges the user was shown, with the answers given
		route("/BI/getAllBINudgesUser", r -> {
			Store.User u = store().caller(r);
			if (u == null) {
				return fail("Unknown user.");
			}
			JSONArray rules = new JSONArray();
			for (JSONObject nudge : u.rows("nudge").values()) {
				rules.put(nudge);
			}
			for (JSONObject response : u.rows("nudgeResponse").values()) {
				rules.put(response);
			}
			return ok().put("birule", rules);
		});
	}

	private static JSONObject download(StubServer.Req r, boolean impact, boolean diary) throws JSONException {
		Store.User u = store().caller(r);
		if (u == null) {
			return new JSONObject().put("status", "error").put("error", "Unknown user or access token.");
		}
		JSONObject reply = ok().put("ethnicityId", u.ethnicityId);
		if (u.lang != null) {
			reply.put("lang", u.lang);
		}
		JSONObject expenditure = u.rows("settings").get("expenditure");
		if (expenditure != null) {
			reply.put("userAverageExpenditure", expenditure);
		}
		if (impact) {
			reply.put("weekly_drinks", copies(u, "weekly_drinks"));
			reply.put("currencies", Catalogue.DATA.getJSONArray("currencies"));
		}
		if (!diary) {
			return reply;
		}
		JSONObject health = AccountRoutes.healthProfile(u);
		if (health != null) {
			reply.put("health_profile", health);
		}
		drinks(u, reply);

		JSONArray goals = new JSONArray();
		for (JSONObject goal : u.rows("dailyGoal").values()) {
			goals.put(Store.platformCopy(goal));
		}
		reply.put("userDailyGoals", goals);

		JSONArray quickAdd = new JSONArray();
		for (JSONObject drink : u.rows("quickAdd").values()) {
			quickAdd.put(Store.bools(new JSONObject(drink.toString()), "archived"));
		}
		reply.put("quickAddDrinks", quickAdd);

		JSONArray bac = new JSONArray();
		for (JSONObject row : u.rows("bac").values()) {
			JSONObject out = Store.platformCopy(row);
			Store.rename(out, "bac_src", "bacSrc", "bac_value", "bacValue", "bac_uuid", "bacUuid", "bac_createdDate", "createdDate",
					"bac_doNotDisplay", "bacDoNotDisplay", "uac_uuid", "uacUuid");
			bac.put(out.put("archived", false));
		}
		reply.put("realTimeBAC", bac);

		reply.put("userAlcoPersona", assessments(u));

		JSONArray days = new JSONArray();
		for (JSONObject row : u.rows("preferredDay").values()) {
			days.put(Store.platformCopy(row));
		}
		reply.put("userDrinkTimePreference", days);

		JSONArray places = new JSONArray();
		for (JSONObject row : u.rows("preferredLoc").values()) {
			if (!"1".equals(row.optString("archived"))) {
				places.put(Store.platformCopy(row));
			}
		}
		reply.put("userDrinkLocPreference", places);

		JSONArray emotions = new JSONArray();
		for (JSONObject row : u.rows("emotion").values()) {
			emotions.put(Store.bools(Store.platformCopy(row), "archived"));
		}
		reply.put("userEmotions", emotions);

		JSONArray contacts = new JSONArray();
		for (JSONObject row : u.rows("emergencyContact").values()) {
			contacts.put(Store.bools(Store.rename(Store.platformCopy(row), "mob_no", "mobileNo", "emergency_contact_uuid", "uuid"), "archived"));
		}
		reply.put("emergencyContacts", contacts);

		JSONArray privacy = new JSONArray();
		for (JSONObject row : u.rows("privacy").values()) {
			privacy.put(Store.bools(Store.platformCopy(row), "permissionAll", "permissionFriends", "permissionGroups"));
		}
		reply.put(PrileLixProperties.SOCIAL_PRIVACY_SETTINGS_KEY, privacy);

		JSONArray cravingTimes = new JSONArray();
		for (JSONObject row : u.rows("cravingTime").values()) {
			cravingTimes.put(Store.platformCopy(row));
		}
		reply.put("userCravingTimePreference", cravingTimes);

		JSONArray dryDays = new JSONArray();
		for (JSONObject row : u.rows("didNotDrink").values()) {
			dryDays.put(Store.bools(Store.rename(Store.platformCopy(row), "relationshipUUID", "relatedTableUuid"), "didNotDrink", "archived"));
		}
		reply.put("userDidNotDrink", dryDays);

		reply.put("userSleepAndMoods", Store.array(u.rows("sleepMood").values()));
		reply.put("cravingResponse", copies(u, "cravingResponse"));
		reply.put("appointments", copies(u, "appointments"));
		reply.put("contacts", copies(u, "contacts"));
		reply.put("breathalyserTestReminder", copies(u, "breathalyserTestReminder"));

		JSONObject steps = u.rows("settings").get("registrationStatus");
		if (steps != null) {
			JSONObject status = new JSONObject();
			for (String step : new String[] { "baselineAccessmentCompleted", "goalSelectionCompleted", "reasonsToStaySoberCompleted", "triggerSelectionCompleted" }) {
				status.put(step, steps.optBoolean(step));
			}
			reply.put("registrationStatus", status);
		}
		return reply;
	}

	private static JSONArray copies(Store.User u, String collection) throws JSONException {
		JSONArray list = new JSONArray();
		for (JSONObject row : u.rows(collection).values()) {
			list.put(Store.platformCopy(row));
		}
		return list;
	}

	/** The diary: drinks taken, the catalogue entries and places they refer to, breathalyser readings. */
	private static void drinks(Store.User u, JSONObject reply) throws JSONException {
		Set<String> drinkIds = new LinkedHashSet<>();
		JSONArray consumption = new JSONArray();
		for (JSONObject row : u.rows("consumption").values()) {
			JSONObject out = Store.platformCopy(row);
			Store.rename(out, "custom_drink_flag", "drinksCustomFlag", "cons_units", "alcoholContentUnit", "bac_value", "bacVal",
					"user_alcohol_consumed_location_uuid", "alcoholConsumedLocationUUID", "quantity", "consumedQuantity",
					"consumed_time", "consumedTime", "drinks_id", "drinkId", "drink_img_name", "drinkImgName", "quantity_unit_id", "quantityUnit");
			// the app leaves out the columns it holds empty (null), and its parser reads each one
			for (String key : new String[] { "drinkImgName", "quantityText", "alcoholConsumedLocationUUID", "quickAddDrinkUuid" }) {
				if (!out.has(key)) {
					out.put(key, "");
				}
			}
			consumption.put(Store.bools(out, "archived"));
			drinkIds.add(String.valueOf(row.opt("drinks_id")));
		}
		drinkIds.addAll(u.rows("drinkPreference").keySet());

		JSONArray details = new JSONArray();
		for (String id : drinkIds) {
			JSONObject drink = ContentRoutes.drink(id);
			if (drink != null) {
				JSONObject preference = u.rows("drinkPreference").get(id);
				details.put(drink.put("preferred", preference != null && "1".equals(preference.optString("preferred")))
						.put("favourite", preference != null && "1".equals(preference.optString("favourite"))));
			}
		}

		JSONArray places = new JSONArray();
		for (JSONObject row : u.rows("consumedLoc").values()) {
			JSONObject sent = row.getJSONObject("consumedLoc");
			JSONObject loc = row.getJSONObject("loc");
			JSONObject consumedLoc = new JSONObject().put("userAlcoholConsumedLocationUUID", sent.optString("user_alcohol_consumed_location_uuid"))
					.put("locObtainedSrc", sent.optInt("location_obtained_source_id"))
					.put("alcoholConsumedLocationUpdated", Store.platform(Store.appDate(sent.optString("user_alcohol_consumed_location_updated"))))
					.put("accuracy", sent.opt("accuracy")).put("alcoholConsumptionUpdated", sent.opt("user_alcohol_consumption_updated"))
					.put("accepted", sent.opt("accepted")).put("alertTriggered", sent.opt("alert_triggered"));
			Store.bools(consumedLoc, "accuracy", "alcoholConsumptionUpdated", "accepted", "alertTriggered");
			places.put(new JSONObject().put("alcoholConsumedLoc", consumedLoc)
					.put("loc", new JSONObject().put("latitude", loc.opt("latitude")).put("longitude", loc.opt("longitude")).put("name", loc.opt("name"))));
		}

		JSONArray readings = new JSONArray();
		for (JSONObject row : u.rows("alcometer").values()) {
			JSONObject out = Store.platformCopy(row);
			Store.rename(out, "bac", "bacVal", "user_alcohol_consumed_location_uuid", "consumedLocationUUID", "consumed_time", "consumedTime");
			readings.put(Store.bools(out, "didNotDrink"));
		}

		reply.put("drinkDetails", details).put("drinkLocationDetails", places).put("alcometerBac", readings).put("alcoholConsumption", consumption);
	}

	/** Consumption rows of a user from a date on, not archived (for the social and workplace figures). */
	static List<JSONObject> drinksSince(Store.User u, Date from) {
		List<JSONObject> list = new ArrayList<>();
		for (JSONObject row : u.rows("consumption").values()) {
			Date time = Store.appDate(row.optString("consumed_time"));
			if (!"1".equals(row.optString("archived")) && time != null && !time.before(from)) {
				list.add(row);
			}
		}
		return list;
	}
}
