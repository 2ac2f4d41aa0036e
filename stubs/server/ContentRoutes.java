/*
 * Part of the stand-in for the app's back end (see StubServer): content served from Catalogue
 * (articles, news, suggestions, the drink catalogue and its searches, the clinical questionnaires
 * with the user's own answers folded in, the nudges the server sent), the pledge wall, uploaded
 * images, the Virgin Money Giving fundraising API, the Google Places and geocoding web services
 * (maps.googleapis.com) and the ip-api.com lookup.
 */
package server;

import static server.StubServer.fail;
import static server.StubServer.ok;
import static server.StubServer.prefixRoute;
import static server.StubServer.route;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.time.Instant;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

final class ContentRoutes {

	private static final int PAGE = 20;
	/** When the catalogue's own entries were written. */
	private static final Date CATALOGUE_DATE = Date.from(Instant.parse("2020-01-01T00:00:00Z"));

	private ContentRoutes() {
	}

	static Store store() {
		return StubServer.store;
	}

	/** Catalogue entries with their ISO dates in the platform's format, newer than since (if given). */
	private static JSONArray dated(String list, String since) throws JSONException {
		Date from = since == null ? null : Store.appDate(since);
		JSONArray all = Catalogue.DATA.getJSONArray(list);
		JSONArray out = new JSONArray();
		for (int i = 0; i < all.length(); i++) {
			JSONObject item = new JSONObject(all.getJSONObject(i).toString());
			for (String key : new String[] { "createdDate", "updatedDate", "sentDate" }) {
				if (item.has(key)) {
					item.put(key, Store.platform(Date.from(Instant.parse(item.getString(key)))));
				}
			}
			Date changed = Store.appDate(item.optString("updatedDate", item.optString("sentDate")));
			if (from == null || (changed != null && changed.after(from))) {
				out.put(item);
			}
		}
		return out;
	}

	/**
	 * A catalogue or bundled drink in the shape the drink lists read (alcohol content in unit 9,
	 * the app's percent), or null.
	 */
	static JSONObject drink(String id) throws JSONException {
		for (String list : new String[] { "drinks", "bundledDrinks" }) {
			JSONArray drinks = Catalogue.DATA.getJSONArray(list);
			for (int i = 0; i < drinks.length(); i++) {
				JSONObject d = drinks.getJSONObject(i);
				if (String.valueOf(d.getInt("id")).equals(id)) {
					String image = category(d.getInt("categoryId")).getString("defaultImage");
					return new JSONObject().put("id", d.getInt("id")).put("drinkName", d.getString("drinkName")).put("categoryId", d.getInt("categoryId"))
							.put("alcoholContent", d.getDouble("alcoholContent")).put("alcoholContentUnitId", 9).put("image", image)
							.put("imageInfo", image).put("barcode", d.optString("barcode")).put("tag", d.optString("tag"))
							.put("tradeName", d.optString("tradeName", d.getString("drinkName")));
				}
			}
		}
		return null;
	}

	private static JSONObject category(int id) throws JSONException {
		JSONArray categories = Catalogue.DATA.getJSONArray("categories");
		for (int i = 0; i < categories.length(); i++) {
			if (categories.getJSONObject(i).getInt("categoryId") == id) {
				return categories.getJSONObject(i);
			}
		}
		return new JSONObject().put("defaultImage", "");
	}

	/** Catalogue drinks that pass the filter, one page from offset. */
	private static JSONArray drinks(StubServer.Req r, java.util.function.Predicate<JSONObject> filter) throws JSONException {
		List<JSONObject> found = new ArrayList<>();
		JSONArray drinks = Catalogue.DATA.getJSONArray("drinks");
		for (int i = 0; i < drinks.length(); i++) {
			if (filter.test(drinks.getJSONObject(i))) {
				found.add(drink(String.valueOf(drinks.getJSONObject(i).getInt("id"))));
			}
		}
		return new JSONArray(SocialRoutes.page(found, r.getInt("offset", 0)));
	}

	static void register() {
		StubServer.Route articles = r -> ok().put("data", dated("articles", r.get("date")));
		route("/dryjanuary/articles", articles);
		route("/app/articles", articles);
		route("/news_feeds.json", r -> ok().put("data", dated("newsFeeds", r.get("date"))));
		StubServer.Route suggestions = r -> ok().put("suggestions", dated("suggestions", r.get("lastFeedDate")));
		route("/dryjanuary/getSuggestions", suggestions);
		route("/igodry/getSuggestions", suggestions);

		route("/drink/drinkCategories", r -> {
			JSONArray categories = Catalogue.DATA.getJSONArray("categories");
			return ok().put("categoryCount", categories.length()).put("categoryProperties", categories);
		});
		// category 0 is the app's "ALL" page
		route("/drink/searchByCategory", r -> drinks(r, d -> r.getInt("categoryId", -1) == 0 || d.optInt("categoryId") == r.getInt("categoryId", -1)));
		route("/drink/searchByDrinkName", r -> {
			String name = r.get("drinkName", "").trim().toLowerCase();
			int categoryId = r.getInt("categoryId", 0);
			return drinks(r, d -> (categoryId <= 0 || d.optInt("categoryId") == categoryId)
					&& (d.optString("drinkName").toLowerCase().contains(name) || d.optString("tag").toLowerCase().contains(name)));
		});
		route("/drink/serviceShowDefaultDrinks", r -> drinks(r, d -> d.optBoolean("default")));

		clinical();
		pledges();
		images();
		fundraising();

		// the caller's place from its address; this server has no address data, and loopback and
		// private addresses have no place anyway
		route("/json", r -> new JSONObject().put("status", "fail").put("message", r.remoteAddress().startsWith("127.") ? "reserved range" : "no location data")
				.put("query", r.remoteAddress()));

		// a nudge the server sent (its push carries the nudgeSentId): the rule, with the user's own
		// response uuid for it
		route("/BI/getBIRuleData", r -> {
			Store.User u = store().byUuid(r.get("uuid"));
			JSONArray nudges = Catalogue.DATA.getJSONArray("serverNudges");
			for (int i = 0; u != null && i < nudges.length(); i++) {
				if (String.valueOf(nudges.getJSONObject(i).getInt("nudgeSentId")).equals(r.get("nudgeSentId"))) {
					JSONObject rule = new JSONObject(nudges.getJSONObject(i).toString());
					rule.put("biRespUUID", UUID.nameUUIDFromBytes((u.uuid + " " + rule.getInt("nudgeSentId")).getBytes("UTF-8")).toString());
					return ok().put("birule", rule);
				}
			}
			return fail("There is no nudge " + r.get("nudgeSentId", "") + " for this user.");
		});

		places();
	}

	/** The Google Places web service (nearby search, autocomplete) and geocoding over the catalogue's places. */
	private static void places() {
		// Google's Nearby Search needs a key parameter and answers REQUEST_DENIED without one. By
		// default it ranks results by prominence and returns at most 20 per page with a
		// next_page_token. This stub ignores any key, sorts every match by distance and returns
		// them all in one list, each with only name, vicinity and geometry.
		route("/maps/api/place/nearbysearch/json", r -> {
			double[] at = point(r.get("location", ""));
			List<String> types = java.util.Arrays.asList(r.get("types", "").split("\\|"));
			List<JSONObject> found = new ArrayList<>();
			JSONArray places = Catalogue.DATA.getJSONArray("places");
			for (int i = 0; at != null && i < places.length(); i++) {
				JSONObject place = places.getJSONObject(i);
				boolean typed = false;
				for (int t = 0; t < place.getJSONArray("types").length(); t++) {
					typed |= types.contains(place.getJSONArray("types").getString(t));
				}
				if (typed && metres(at, place) <= r.getInt("radius", 0)) {
					found.add(place);
				}
			}
			found.sort((a, b) -> Double.compare(metres(at, a), metres(at, b)));
			JSONArray results = new JSONArray();
			for (JSONObject place : found) {
				results.put(new JSONObject().put("name", place.getString("name")).put("vicinity", place.getString("vicinity"))
						.put("geometry", geometry(place)));
			}
			return new JSONObject().put("status", results.length() > 0 ? "OK" : "ZERO_RESULTS").put("results", results);
		});
		// places whose name or address holds the text, the nearest to the given point first
		route("/maps/api/place/autocomplete/json", r -> {
			double[] at = point(r.get("location", ""));
			List<JSONObject> found = named(r.get("input", ""));
			if (at != null) {
				found.sort((a, b) -> Double.compare(metres(at, a), metres(at, b)));
			}
			JSONArray predictions = new JSONArray();
			for (JSONObject place : found) {
				predictions.put(new JSONObject().put("description", place.getString("name") + ", " + place.getString("vicinity")));
			}
			return new JSONObject().put("status", predictions.length() > 0 ? "OK" : "ZERO_RESULTS").put("predictions", predictions);
		});
		// geocoding, shaped as Google's: the place nearest to latlng= (within 50 km), or the places
		// whose name or address holds address=, with their address parts and point
		route("/maps/api/geocode/json", r -> {
			double[] at = point(r.get("latlng", ""));
			List<JSONObject> found = named(r.get("address", ""));
			if (at != null) {
				found = new ArrayList<>();
				JSONArray places = Catalogue.DATA.getJSONArray("places");
				for (int i = 0; i < places.length(); i++) {
					if (metres(at, places.getJSONObject(i)) <= 50000) {
						found.add(places.getJSONObject(i));
					}
				}
				found.sort((a, b) -> Double.compare(metres(at, a), metres(at, b)));
				found = found.subList(0, Math.min(1, found.size()));
			}
			JSONArray results = new JSONArray();
			for (JSONObject place : found) {
				String country = place.getString("country");
				JSONArray countries = Catalogue.DATA.getJSONArray("countries");
				for (int i = 0; i < countries.length(); i++) {
					if (countries.getJSONObject(i).getString("countryCode").equals(country)) {
						country = countries.getJSONObject(i).getString("countryName");
					}
				}
				JSONArray parts = new JSONArray();
				JSONArray areas = place.getJSONArray("areas");
				for (int i = areas.length() - 1; i >= 0; i--) {
					parts.put(new JSONObject().put("long_name", areas.getString(i)).put("short_name", areas.getString(i))
							.put("types", new JSONArray().put("administrative_area_level_" + (i + 1)).put("political")));
				}
				parts.put(new JSONObject().put("long_name", country).put("short_name", place.getString("country"))
						.put("types", new JSONArray().put("country").put("political")));
				results.put(new JSONObject().put("formatted_address", place.getString("vicinity") + ", " + country).put("address_components", parts)
						.put("geometry", geometry(place)));
			}
			return new JSONObject().put("status", results.length() > 0 ? "OK" : "ZERO_RESULTS").put("results", results);
		});
	}

	/** The catalogue's places whose "name, address" holds the text, case aside; none for no text. */
	private static List<JSONObject> named(String text) throws JSONException {
		String wanted = text.trim().toLowerCase();
		List<JSONObject> found = new ArrayList<>();
		JSONArray places = Catalogue.DATA.getJSONArray("places");
		for (int i = 0; !wanted.isEmpty() && i < places.length(); i++) {
			JSONObject place = places.getJSONObject(i);
			if ((place.getString("name") + ", " + place.getString("vicinity")).toLowerCase().contains(wanted)) {
				found.add(place);
			}
		}
		return found;
	}

	/** A place's point, shaped as Google's geometry. */
	private static JSONObject geometry(JSONObject place) throws JSONException {
		return new JSONObject().put("location", new JSONObject().put("lat", place.getDouble("lat")).put("lng", place.getDouble("lng")));
	}

	/** "LAT,LNG" as two numbers, or null. */
	private static double[] point(String text) {
		try {
			String[] parts = text.split(",");
			return new double[] { Double.parseDouble(parts[0]), Double.parseDouble(parts[1]) };
		} catch (RuntimeException e) {
			return null;
		}
	}

	/** Distance in metres from a point to a place (haversine). */
	private static double metres(double[] at, JSONObject place) {
		double lat1 = Math.toRadians(at[0]);
		double lat2 = Math.toRadians(place.optDouble("lat"));
		double dLat = lat2 - lat1;
		double dLng = Math.toRadians(place.optDouble("lng") - at[1]);
		double h = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(lat1) * Math.cos(lat2) * Math.pow(Math.sin(dLng / 2), 2);
		return 2 * 6371000 * Math.asin(Math.sqrt(h));
	}

	private static void clinical() {
		route("/clinical/getBaselineAssessmentQuestions", r -> {
			if (store().caller(r) == null) {
				return fail("Unknown user.");
			}
			JSONObject baseline = Catalogue.DATA.getJSONObject("baseline");
			return ok().put("metrics", baseline.getJSONArray("metrics")).put("percentages", baseline.getJSONArray("percentages"))
					.put("questions", baseline.getJSONArray("questions"));
		});

		// the catalogue's questions with the values and stars the user last chose
		route("/user/cutdownQuestions", r -> {
			Store.User u = store().caller(r);
			if (u == null) {
				return fail("Unknown user.");
			}
			JSONArray questions = new JSONArray(Catalogue.DATA.getJSONArray("cutdownQuestions").toString());
			JSONArray answers = new JSONArray();
			JSONObject saved = u.rows("clinical").get("questions");
			if (saved != null && "1".equals(saved.optString("selectedGoal"))) {
				answers = new JSONArray(saved.getString("value"));
			}
			for (int i = 0; i < answers.length(); i++) {
				JSONObject answer = answers.getJSONObject(i);
				JSONObject question = null;
				for (int j = 0; j < questions.length(); j++) {
					if (questions.getJSONObject(j).getInt("questionID") == answer.optInt("questionID")) {
						question = questions.getJSONObject(j);
					}
				}
				if (question == null && answer.has("question")) {
					question = new JSONObject().put("questionID", answer.optInt("questionID")).put("question", answer.getString("question"))
							.put("showControls", false);
					questions.put(question);
				}
				if (question != null) {
					question.put("value", answer.optInt("value")).put("star", answer.optInt("star"));
				}
			}
			return ok().put("questions", questions);
		});

		// the catalogue's triggers and solutions and those the user wrote
		route("/clinical/getTriggersAndSolutions", r -> {
			Store.User u = store().caller(r);
			if (u == null) {
				return fail("Unknown user.");
			}
			JSONArray triggers = shared("triggers");
			JSONArray solutions = shared("solutions");
			JSONObject saved = u.rows("clinical").get("triggers");
			JSONArray own = saved == null ? new JSONArray() : new JSONArray(saved.getString("value"));
			for (int i = 0; i < own.length(); i++) {
				JSONObject trigger = own.getJSONObject(i);
				if (trigger.has("trigger")) {
					triggers.put(own(trigger, "trigger"));
				}
				JSONArray ownSolutions = trigger.optJSONArray("solutions");
				for (int j = 0; ownSolutions != null && j < ownSolutions.length(); j++) {
					if (ownSolutions.getJSONObject(j).has("solution")) {
						solutions.put(own(ownSolutions.getJSONObject(j), "solution"));
					}
				}
			}
			return ok().put("triggers", triggers).put("solutions", solutions);
		});
	}

	private static JSONArray shared(String list) throws JSONException {
		JSONArray out = new JSONArray();
		JSONArray all = Catalogue.DATA.getJSONArray(list);
		for (int i = 0; i < all.length(); i++) {
			out.put(new JSONObject(all.getJSONObject(i).toString()).put("archived", false).put("createdByUser", false)
					.put("createdDate", Store.platform(CATALOGUE_DATE)).put("updatedDate", Store.platform(CATALOGUE_DATE)));
		}
		return out;
	}

	private static JSONObject own(JSONObject sent, String textKey) throws JSONException {
		Date now = new Date();
		return new JSONObject().put("uuid", sent.getString("uuid")).put(textKey, sent.getString(textKey)).put("archived", false)
				.put("createdByUser", true).put("createdDate", Store.platform(now)).put("updatedDate", Store.platform(now));
	}

	private static void pledges() {
		route("/pledge_wall/make_pledge", r -> {
			String name = r.get("name", "").trim();
			String pledge = r.get("pledge", "").trim();
			if (name.isEmpty() || pledge.isEmpty()) {
				return fail("Please give your name and your pledge.");
			}
			String photoUrl = "";
			StubServer.Part photo = r.files.get("photoUrl");
			if (photo != null) {
				String path = "/pledgeImages/" + UUID.randomUUID() + "-" + photo.fileName;
				store().uploads.put(path, photo);
				photoUrl = "https://" + r.host() + path;
			}
			store().pledges.add(0, new JSONObject().put("name", name).put("pledge", pledge).put("photoUrl", photoUrl).put("email", r.get("email", "")));
			return ok();
		});

		// offset is the page number, from 1, of 20 pledges each, newest first
		route("/pledge_wall/get_pledges", r -> {
			int page = Math.max(r.getInt("offset", 1), 1);
			return ok().put("count", store().pledges.size()).put("pledges", pledgeList(SocialRoutes.page(store().pledges, (page - 1) * PAGE)));
		});
		route("/pledge_wall/search_pledges", r -> {
			String name = r.get("name", "").trim().toLowerCase();
			List<JSONObject> found = new ArrayList<>();
			for (JSONObject pledge : store().pledges) {
				if (pledge.getString("name").toLowerCase().contains(name)) {
					found.add(pledge);
				}
			}
			return ok().put("count", found.size()).put("pledges", pledgeList(found));
		});
	}

	private static JSONArray pledgeList(List<JSONObject> pledges) throws JSONException {
		JSONArray list = new JSONArray();
		for (JSONObject pledge : pledges) {
			list.put(new JSONObject().put("name", pledge.getString("name")).put("pledge", pledge.getString("pledge")).put("photoUrl", pledge.getString("photoUrl")));
		}
		return list;
	}

	/** Files uploaded to this server, under the path they were stored at. */
	private static void images() {
		StubServer.Route file = r -> {
			StubServer.Part part = store().uploads.get(java.net.URLDecoder.decode(r.path, "UTF-8"));
			return part == null ? StubServer.Reply.json(404, fail("No such file.")) : new StubServer.Reply(200, part.type, part.bytes);
		};
		prefixRoute("/userProfileImages/", file);
		prefixRoute("/groupIconImages/", file);
		prefixRoute("/pledgeImages/", file);
	}

	/**
	 * The Virgin Money Giving API as the app uses it: countries and charities, page names,
	 * fundraiser accounts and their pages. Errors come back with a 4xx status and an "errors" list.
	 */
	private static void fundraising() {
		JSONObject data = Catalogue.DATA.optJSONObject("fundraising");
		route("/fundraisers/v1/countries.json", r -> new JSONObject().put("countries", data.getJSONArray("countries")));
		route("/charities/v1/search", r -> {
			String name = r.get("name", "").trim().toLowerCase();
			JSONArray found = new JSONArray();
			JSONArray charities = data.getJSONArray("charities");
			for (int i = 0; i < charities.length(); i++) {
				if (charities.getJSONObject(i).getString("name").toLowerCase().contains(name)) {
					found.put(charities.getJSONObject(i));
				}
			}
			return new JSONObject().put("charities", found);
		});

		// authorisation codes come from the service's own sign-in page, which is not served here
		route("/token", r -> StubServer.Reply.json(400, new JSONObject().put("error", "invalid_grant")
				.put("error_description", "The authorisation code " + r.get("code", "") + " is not known.")));

		prefixRoute("/fundraisers/v1/urls/", r -> {
			String name = java.net.URLDecoder.decode(r.path.substring("/fundraisers/v1/urls/".length()), "UTF-8").replaceFirst("\\.json$", "");
			if (fundraiserByUrl(name) == null && !name.trim().isEmpty()) {
				return new JSONObject().put("personalUrl", name).put("available", true);
			}
			JSONArray alternatives = new JSONArray();
			for (int n = 1; alternatives.length() < 3; n++) {
				if (fundraiserByUrl(name + n) == null) {
					alternatives.put(name + n);
				}
			}
			return StubServer.Reply.json(409, new JSONObject().put("errors", new JSONArray().put(new JSONObject()
					.put("errorMessage", "This page name is already taken.").put("messageDetails", alternatives))));
		});

		route("/fundraisers/v1/newaccount", r -> {
			JSONObject form = r.json instanceof JSONObject ? (JSONObject) r.json : new JSONObject();
			for (String field : new String[] { "forename", "surname", "emailAddress", "personalUrl" }) {
				if (form.optString(field).trim().isEmpty()) {
					return vmgError(400, "Please fill in " + field + ".");
				}
			}
			if (!"Y".equals(form.optString("termsAndConditionsAccepted"))) {
				return vmgError(400, "Please accept the terms and conditions.");
			}
			if (fundraiserByUrl(form.getString("personalUrl")) != null) {
				return vmgError(409, "This page name is already taken.");
			}
			JSONObject account = new JSONObject(form.toString()).put("resourceId", UUID.randomUUID().toString())
					.put("fundraiserName", form.getString("forename") + " " + form.getString("surname"))
					.put("accessToken", UUID.randomUUID().toString()).put("pages", new JSONArray());
			store().fundraisers.put(account.getString("resourceId"), account);
			return new JSONObject().put("resourceId", account.getString("resourceId")).put("fundraiserName", account.getString("fundraiserName"))
					.put("accessToken", account.getString("accessToken")).put("personalUrl", account.getString("personalUrl"));
		});

		// account/secure/{id}/newpage (POST, with the account's bearer token), account/{id},
		// account/{id}/pages/{n}.json
		prefixRoute("/fundraisers/v1/account/", r -> {
			String[] parts = r.path.substring("/fundraisers/v1/account/".length()).split("/");
			boolean secure = parts[0].equals("secure");
			JSONObject account = store().fundraisers.get(parts[secure ? 1 : 0]);
			if (account == null) {
				return vmgError(404, "There is no such fundraiser.");
			}
			if (secure) {
				if (!("Bearer " + account.getString("accessToken")).equals(r.header("Authorization"))) {
					return vmgError(401, "Not authorised.");
				}
				JSONObject page = r.json instanceof JSONObject ? (JSONObject) r.json : new JSONObject();
				String event = data.getJSONObject("events").optString(page.optString("eventResourceId"), null);
				if (event == null) {
					return vmgError(400, "There is no such event.");
				}
				JSONArray pages = account.getJSONArray("pages");
				int number = pages.length() + 1;
				pages.put(new JSONObject(page.toString()).put("pageNo", number).put("eventName", event)
						.put("pageUrl", "https://uk.virginmoneygiving.com/fundraiser-display/" + account.getString("personalUrl") + "/pages/" + number)
						.put("pageClosedIndicator", "N"));
				return new JSONObject().put("creationSuccessful", true).put("pageNo", number);
			}
			if (parts.length >= 3 && parts[1].equals("pages")) {
				int number = Integer.parseInt(parts[2].replaceFirst("\\.json$", ""));
				JSONArray pages = account.getJSONArray("pages");
				if (number < 1 || number > pages.length()) {
					return vmgError(404, "There is no such page.");
				}
				return new JSONObject().put("pageDetails", new JSONArray().put(pages.getJSONObject(number - 1)));
			}
			JSONArray summary = new JSONArray();
			JSONArray pages = account.getJSONArray("pages");
			for (int i = 0; i < pages.length(); i++) {
				JSONObject page = pages.getJSONObject(i);
				summary.put(new JSONObject().put("pageNo", page.getInt("pageNo")).put("pageUrl", page.getString("pageUrl"))
						.put("pageClosedIndicator", page.getString("pageClosedIndicator")).put("resourceId", account.getString("resourceId")));
			}
			return new JSONObject().put("resourceId", account.getString("resourceId")).put("fundraiserName", account.getString("fundraiserName"))
					.put("personalUrl", account.getString("personalUrl")).put("pageSummary", summary);
		});
	}

	private static JSONObject fundraiserByUrl(String personalUrl) {
		for (JSONObject account : store().fundraisers.values()) {
			if (account.optString("personalUrl").equalsIgnoreCase(personalUrl)) {
				return account;
			}
		}
		return null;
	}

	private static StubServer.Reply vmgError(int status, String message) throws JSONException {
		return StubServer.Reply.json(status, new JSONObject().put("errors", new JSONArray().put(new JSONObject().put("errorMessage", message))));
	}
}
