/*
 * Part of the stand-in for the app's back end (see StubServer): accounts (registration, log-in,
 * anonymous and Facebook users, passwords, country and city), the app-version check, payment and
 * subscription checks (unpaid unless test code sets an account paid), workplaces, device tokens,
 * notifications, chat identities and the Sober September sign-up.
 */
package server;

import static server.StubServer.fail;
import static server.StubServer.ok;
import static server.StubServer.route;

import com.milario.prilelix.common.PrileLixProperties;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.TimeZone;

final class AccountRoutes {

	private AccountRoutes() {
	}

	static Store store() {
		return StubServer.store;
	}

	/** The user object the log-in and registration screens save. */
	static JSONObject userJson(Store.User u) throws JSONException {
		JSONObject json = new JSONObject();
		for (Iterator<String> keys = u.profile.keys(); keys.hasNext(); ) {
			String key = keys.next();
			json.put(key, u.profile.get(key));
		}
		SimpleDateFormat appFormat = new SimpleDateFormat(PrileLixProperties.dateFormat.toPattern(), Locale.US);
		appFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
		json.put("uuid", u.uuid).put("tokenId", u.tokenId).put("email", u.email).put("access_token", u.token)
				.put("first_name", u.profile.optString("first_name")).put("last_name", u.profile.optString("last_name"))
				.put("logged_src", u.source).put("joined_date", appFormat.format(u.joined)).put("last_logged_time", appFormat.format(u.lastLogin))
				.put("countryCode", u.countryCode).put("ethnicityId", u.ethnicityId);
		if (u.citiesId > 0) {
			json.put("citiesId", u.citiesId);
		}
		return json;
	}

	/** The health profile in the shape the history download and log-in read. */
	static JSONObject healthProfile(Store.User u) throws JSONException {
		JSONObject h = u.rows("health").get("profile");
		if (h == null) {
			return null;
		}
		JSONObject profile = Store.platformCopy(h);
		Store.rename(profile, "height_unit_id", "heightUnit", "weight_unit_id", "weightUnit");
		if (u.profilePic != null) {
			profile.put("profilePic", u.profilePic);
		}
		return profile;
	}

	static JSONObject loggedIn(Store.User u) throws JSONException {
		u.lastLogin = new Date();
		JSONObject reply = ok().put("user", userJson(u));
		JSONObject health = healthProfile(u);
		if (health != null) {
			reply.put("health_profile", health);
		}
		return reply;
	}

	static void register() {
		route("/user/userRegistration", r -> {
			JSONObject form = r.obj("register_user");
			if (form == null || form.optString("email").trim().isEmpty() || form.optString("password").isEmpty()) {
				return fail("Please give an email address and a password.");
			}
			String email = form.getString("email").trim();
			Store.User existing = store().byEmail(email);
			if (existing != null) {
				return new JSONObject().put("status", "existed").put("info", "An account with " + email + " already exists. Please log in.");
			}
			Store.User u = store().byUuid(form.optString("uuid", null));
			if (u == null) {
				u = store().add(null);
			}
			u.email = email;
			u.password = form.getString("password");
			u.source = form.optString("logged_src", "VendorApp");
			form.remove("password");
			form.remove("uuid");
			form.remove("activationCode");
			u.profile = form;
			u.countryCode = r.get("countryCode", "");
			u.citiesId = r.getInt("citiesId", 0);
			u.lang = r.get("lang");
			u.joined = new Date();
			return loggedIn(u);
		});

		route("/user/loginUser", r -> {
			JSONObject login = r.obj("login_user");
			if (login == null) {
				return fail("Please give your email address and password.");
			}
			Store.User u = store().byEmail(login.optString("email").trim());
			if (u == null || u.password == null) {
				return fail("There is no account with this email address.");
			}
			if (!u.password.equals(login.optString("password"))) {
				return fail("The password is incorrect.");
			}
			u.lang = r.get("lang", u.lang);
			// the device part carries the push token (reg_id) once the device has one
			JSONObject device = r.obj("device");
			if (device != null && !device.optString("reg_id").isEmpty()) {
				u.deviceToken = device.getString("reg_id");
			}
			return loggedIn(u);
		});

		route("/user/saveAnonymousUser", r -> {
			JSONObject anonymous = r.obj("anonymous_user");
			String syncUUID = r.get("syncUUID");
			if (anonymous == null || anonymous.optString("uuid").isEmpty()) {
				return fail("No user to save.").put("syncUUID", syncUUID);
			}
			Store.User u = store().byUuid(anonymous.getString("uuid"));
			if (u != null) {
				return new JSONObject().put("status", "existed").put("syncUUID", syncUUID);
			}
			u = store().add(anonymous.getString("uuid"));
			u.source = "anonymous";
			u.profile = new JSONObject().put("first_name", anonymous.optString("first_name")).put("last_name", anonymous.optString("last_name"));
			return ok().put("access_token", u.token).put("syncUUID", syncUUID);
		});

		route("/user/fbUserRegistration", r -> {
			JSONObject form = r.obj("register_user");
			String syncUUID = r.get("syncUUID");
			if (form == null) {
				return fail("No user to register.").put("syncUUID", syncUUID);
			}
			String email = form.optString("email").trim();
			Store.User u = email.isEmpty() ? null : store().byEmail(email);
			if (u != null) {
				JSONObject reply = new JSONObject().put("status", "existed").put("uuid", u.uuid).put("accessToken", u.token)
						.put("tokenId", u.tokenId).put("ethnicityId", u.ethnicityId).put("joinedDate", Store.platform(u.joined))
						.put("countryCode", u.countryCode).put("syncUUID", syncUUID);
				if (u.citiesId > 0) {
					reply.put("citiesId", u.citiesId);
				}
				JSONObject health = healthProfile(u);
				if (health != null) {
					reply.put("health_profile", health);
				}
				return reply;
			}
			u = store().add(form.optString("uuid", null));
			u.email = email.isEmpty() ? null : email;
			u.source = form.optString("logged_src", "facebook");
			form.remove("access_token");
			u.profile = form;
			return ok().put("accessToken", u.token).put("tokenId", u.tokenId).put("syncUUID", syncUUID);
		});

		route("/user/countriesList", r -> {
			JSONArray countries = new JSONArray();
			JSONArray all = Catalogue.DATA.getJSONArray("countries");
			JSONObject cities = Catalogue.DATA.getJSONObject("cities");
			for (int i = 0; i < all.length(); i++) {
				JSONObject c = all.getJSONObject(i);
				countries.put(new JSONObject(c.toString()).put("citiesAvailable", cities.has(c.getString("countryCode"))));
			}
			Store.User u = store().caller(r);
			return ok().put("countryList", countries).put("selectedCountryCode", u == null ? "" : u.countryCode);
		});

		route("/user/cityListByCountry", r -> {
			String countryCode = r.get("countryCode", "");
			JSONArray cities = Catalogue.DATA.getJSONObject("cities").optJSONArray(countryCode);
			JSONArray list = new JSONArray();
			for (int i = 0; cities != null && i < cities.length(); i++) {
				list.put(new JSONObject(cities.getJSONObject(i).toString()).put("countryCode", countryCode));
			}
			return ok().put("citiesList", list);
		});

		route("/user/saveUserLocationDetails", r -> {
			Store.User u = store().caller(r);
			if (u == null) {
				return fail("Unknown user.");
			}
			u.countryCode = r.get("countryCode", "");
			u.citiesId = r.getInt("citiesId", 0);
			return ok();
		});

		// "error" asks the user to update: the version sent is older than the oldest supported one
		route("/appVersionCheck", r -> {
			String minimum = Catalogue.DATA.getJSONObject("minimumAppVersion").optString(r.get("appName", ""), null);
			if (minimum == null) {
				return fail("Unknown app.");
			}
			String version = r.get("appVersion");
			if (version == null || compareVersions(version, minimum) < 0) {
				return fail("Please update the app.").put("minimumVersion", minimum);
			}
			return ok();
		});

		route("/user/paymentDetails", r -> {
			Store.User u = store().caller(r);
			return u == null ? fail("Unknown user.").put("isPaid", false) : ok().put("isPaid", u.paid);
		});
		route("/DataSync/getUserPaymentDetail", r -> {
			Store.User u = store().byUuid(r.get("uuid"));
			return ok().put("valid", u != null && u.paid);
		});
		route("/subscription_valid.json", r -> {
			Store.User u = store().byUuid(r.get("uuid"));
			return ok().put("valid", u != null && u.paid);
		});
		// there is no store here to check a purchase token with, so none is accepted
		route("/in_app_purchase.json", r -> StubServer.Reply.json(402, fail("The purchase could not be verified.")));

		// also sets a first password for an account that has none (passwordExist false)
		route("/resetPwd-email", r -> {
			Store.User u = store().byEmail(r.get("email", ""));
			if (u == null) {
				return new JSONObject().put("status", "error").put("message", "There is no account with this email address.");
			}
			String password = r.get("pwd1", "");
			if (password.isEmpty() || !password.equals(r.get("pwd2"))) {
				return new JSONObject().put("status", "error").put("message", "The passwords do not match.");
			}
			u.password = password;
			return ok().put("message", "Your password has been changed.");
		});

		route("/storeAppDBUpload", r -> {
			String uuid = r.get("uuid", "");
			Store.User u = store().byUuid(uuid.startsWith("DJ_") ? uuid.substring(3) : uuid);
			if (u == null) {
				return fail("Unknown user.");
			}
			StubServer.Part database = r.files.get("filename");
			if (database != null) {
				store().uploads.put("/storeAppDBUpload/" + u.uuid, database);
			}
			return ok().put("passwordExist", u.password != null);
		});

		route("/updateUserInfo", r -> {
			Store.User u = store().caller(r);
			if (u == null) {
				return fail("Unknown user.").put("syncUUID", r.get("syncUUID"));
			}
			u.profile.put("first_name", r.get("firstName", "")).put("middle_name", r.get("middleName", "")).put("last_name", r.get("lastName", ""));
			return ok().put("syncUUID", r.get("syncUUID"));
		});

		// the survey is a web page (dryjanuary/userSurvey) that this server does not host, so no
		// user has answered it
		route("/checkUserSurvey", r -> store().caller(r) == null ? fail("Unknown user.") : ok().put("surveyStatus", false));

		workplaces();
		messaging();
	}

	private static void workplaces() {
		route("/workplaceUser/validateUser", r -> {
			Store.User u = store().byUuid(r.get("uuid"));
			return u == null ? fail("Unknown user.") : ok().put("isWorkplaceUser", u.workplaceMember);
		});

		route("/workplaceUser/checkRedemptionCode", r -> {
			Store.User u = store().byUuid(r.get("uuid"));
			if (u == null) {
				return fail("Unknown user.");
			}
			JSONObject workplace = workplaceByCode(r.get("redemptionCode", ""));
			if (workplace == null) {
				return fail("This redemption code is not valid.");
			}
			u.workplaceMember = true;
			u.profile.put("workplaceCode", workplace.getString("redemptionCode"));
			return ok().put("name", workplace.getString("name"));
		});

		route("/workplaceUser/drinkFreeSummary", r -> {
			Store.User u = store().byUuid(r.get("uuid"));
			JSONObject workplace = u == null ? null : workplaceByCode(u.profile.optString("workplaceCode"));
			if (workplace == null) {
				return fail("You are not a member of a workplace.");
			}
			java.util.List<Store.User> members = new java.util.ArrayList<>();
			for (Store.User member : store().users.values()) {
				if (workplace.getString("redemptionCode").equals(member.profile.optString("workplaceCode"))) {
					members.add(member);
				}
			}
			return SocialRoutes.workplaceSummary(workplace.getString("name"), members);
		});
	}

	private static JSONObject workplaceByCode(String code) throws JSONException {
		JSONArray workplaces = Catalogue.DATA.getJSONArray("workplaces");
		for (int i = 0; i < workplaces.length(); i++) {
			if (workplaces.getJSONObject(i).getString("redemptionCode").equalsIgnoreCase(code.trim())) {
				return workplaces.getJSONObject(i);
			}
		}
		return null;
	}

	private static void messaging() {
		route("/pushNotification/saveDeviceToken", r -> {
			Store.User u = store().caller(r);
			String token = r.get(PrileLixProperties.FCM_TOKEN);
			if (u == null) {
				return fail("Unknown user.");
			}
			if (token == null || token.isEmpty()) {
				return fail("No device token.");
			}
			u.deviceToken = token;
			return ok();
		});

		// a message the device received and stored, kept with the user's notifications
		route("/pushNotification/save", r -> {
			Store.User u = store().caller(r);
			JSONObject message = r.obj("data");
			if (u == null || message == null) {
				return fail("Unknown user or no message.").put("syncUUID", r.get("syncUUID"));
			}
			boolean known = false;
			for (JSONObject n : u.notifications) {
				known |= n.optString("uuid").equals(message.optString("uuid"));
			}
			if (!known) {
				u.notifications.add(Store.platformCopy(message));
			}
			return ok().put("syncUUID", r.get("syncUUID"));
		});

		// uuid is the user's (all notifications), or with multiple=true the last one the app has
		// (those after it, that one included), or a single notification's (that one)
		StubServer.Route notifications = r -> {
			Store.User u = store().caller(r);
			String uuid = r.get("uuid", "");
			if (u == null) {
				for (Store.User user : store().users.values()) {
					for (JSONObject n : user.notifications) {
						if (n.optString("uuid").equals(uuid)) {
							u = user;
						}
					}
				}
			}
			if (u == null) {
				return StubServer.Reply.json(401, fail("Unknown user."));
			}
			boolean multiple = "true".equals(r.get("multiple"));
			boolean all = uuid.isEmpty() || uuid.equals(u.uuid);
			int from = -1;
			for (int i = 0; i < u.notifications.size(); i++) {
				if (u.notifications.get(i).optString("uuid").equals(uuid)) {
					from = i;
				}
			}
			JSONArray list = new JSONArray();
			for (int i = 0; i < u.notifications.size(); i++) {
				if (all || (multiple ? i >= from : i == from)) {
					list.put(u.notifications.get(i));
				}
			}
			return ok().put("notifications", list);
		};
		route("/pushNotification/notifications", notifications);
		route("/notification.json", notifications);

		route("/firebaseUser/save", r -> {
			Store.User u = store().caller(r);
			if (u == null) {
				return fail("Unknown user.");
			}
			u.firebase = new JSONObject().put(PrileLixProperties.SYNC_FIREBASE_NAME, r.get(PrileLixProperties.SYNC_FIREBASE_NAME, ""))
					.put(PrileLixProperties.SYNC_FIREBASE_EMAIL, r.get(PrileLixProperties.SYNC_FIREBASE_EMAIL, ""))
					.put(PrileLixProperties.SYNC_FIREBASE_UID, r.get(PrileLixProperties.SYNC_FIREBASE_UID, ""))
					.put(PrileLixProperties.SYNC_FIREBASE_ACCESS_TOKEN, r.get(PrileLixProperties.SYNC_FIREBASE_ACCESS_TOKEN, ""));
			return ok();
		});

		// the chat identity saved for the user whose uuid is sent (the caller's own or a friend's)
		route("/firebaseUser/getByUuid", r -> {
			Store.User caller = store().byToken(r.get("access_token", ""));
			Store.User u = store().byUuid(r.get("uuid"));
			if (caller == null || u == null) {
				return fail("Unknown user.");
			}
			return ok().put(PrileLixProperties.SYNC_FIREBASE_USER, u.firebase == null ? JSONObject.NULL : u.firebase);
		});

		route("/userSoberSeptember/save", r -> {
			Store.User u = store().caller(r);
			JSONObject data = r.obj("data");
			if (u == null || data == null) {
				return fail("Could not sign you up.");
			}
			u.rows("soberSeptember").put("signup", data);
			return ok();
		});
		route("/userSoberSeptember/get", r -> {
			Store.User u = store().caller(r);
			if (u == null) {
				return fail("Unknown user.");
			}
			JSONObject signup = u.rows("soberSeptember").get("signup");
			return signup == null ? fail("Not signed up.") : ok().put("data", signup);
		});
	}

	/** Compares dotted version numbers part by part: "4.0.3" is newer than "4.0". */
	static int compareVersions(String a, String b) {
		String[] x = a.split("\\.");
		String[] y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int m = i < x.length ? number(x[i]) : 0;
			int n = i < y.length ? number(y[i]) : 0;
			if (m != n) {
				return Integer.compare(m, n);
			}
		}
		return 0;
	}

	private static int number(String part) {
		try {
			return Integer.parseInt(part.replaceAll("\\D.*", ""));
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
