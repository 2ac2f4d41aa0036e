/*
 * Part of the stand-in for the app's back end (see StubServer): what the server has been sent,
 * kept in memory for as long as the server runs, and the conversions between the app's and the
 * platform's date formats.
 */
package server;

import com.milario.prilelix.common.PrileLixProperties;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;

final class Store {

	/** An account: the identity the app is given and everything it synced. */
	static final class User {
		String uuid;
		String token = UUID.randomUUID().toString();
		/** The public id other users see and invite by. */
		String tokenId = UUID.randomUUID().toString().replace("-", "");
		String email;
		String password;
		/** Login source: VendorApp, anonymous, facebook. */
		String source;
		/** The registration fields as sent (password left out), returned with the user. */
		JSONObject profile = new JSONObject();
		String countryCode = "";
		int citiesId;
		int ethnicityId = 1;
		Date joined = new Date();
		Date lastLogin = new Date();
		boolean paid;
		boolean workplaceMember;
		String lang;
		String profilePic;
		String deviceToken;
		/** Synced rows: collection name -> row key (the row's own uuid, else its syncUUID) -> row. */
		final Map<String, Map<String, JSONObject>> rows = new HashMap<>();
		/** syncUUIDs already stored, per path: a second post of one answers "existed". */
		final Set<String> seen = new LinkedHashSet<>();
		final List<JSONObject> notifications = new ArrayList<>();
		JSONObject firebase;

		Map<String, JSONObject> rows(String collection) {
			return rows.computeIfAbsent(collection, k -> new LinkedHashMap<>());
		}

		String displayName() {
			String name = (profile.optString("first_name") + " " + profile.optString("last_name")).trim();
			return name.isEmpty() ? email == null ? "" : email : name;
		}
	}

	/** A friendship request from one user to another, and what became of it. */
	static final class Link {
		final User from;
		final User to;
		int status = PrileLixProperties.STATUS_INVITIED;
		Date updated = new Date();

		Link(User from, User to) {
			this.from = from;
			this.to = to;
		}
	}

	static final class Group {
		String uuid;
		String name;
		int goal;
		String image;
		User owner;
		final Set<User> members = new LinkedHashSet<>();
		final Set<User> invited = new LinkedHashSet<>();
		Date created = new Date();
		Date updated = new Date();
	}

	/** A post on a user's or a group's wall. */
	static final class Feed {
		String uuid = UUID.randomUUID().toString();
		String type;
		User author;
		String description;
		String groupUuid;
		User wallOf;
		Date created = new Date();
	}

	final Map<String, User> users = new LinkedHashMap<>();
	final List<Link> links = new ArrayList<>();
	final Map<String, Group> groups = new LinkedHashMap<>();
	final List<Feed> feeds = new ArrayList<>();
	/** Non-app contacts invited by email: invitation token -> the inviting user. */
	final Map<String, User> invitations = new HashMap<>();
	final List<JSONObject> pledges = new ArrayList<>();
	/** Uploaded files served back under their path (/userProfileImages/x.jpg...). */
	final Map<String, StubServer.Part> uploads = new HashMap<>();
	final Map<String, JSONObject> fundraisers = new LinkedHashMap<>();

	User byUuid(String uuid) {
		return uuid == null ? null : users.get(uuid);
	}

	User byEmail(String email) {
		for (User user : users.values()) {
			if (user.email != null && user.email.equalsIgnoreCase(email)) {
				return user;
			}
		}
		return null;
	}

	User byToken(String token) {
		for (User user : users.values()) {
			if (user.token.equals(token)) {
				return user;
			}
		}
		return null;
	}

	User byTokenId(String tokenId) {
		for (User user : users.values()) {
			if (user.tokenId.equals(tokenId)) {
				return user;
			}
		}
		return null;
	}

	User add(String uuid) {
		User user = new User();
		user.uuid = uuid == null || uuid.isEmpty() ? UUID.randomUUID().toString() : uuid;
		users.put(user.uuid, user);
		return user;
	}

	/**
	 * The caller: by its access token when it sends one (a token no account holds makes it
	 * unknown), else by its uuid.
	 */
	User caller(StubServer.Req r) {
		String token = r.get("access_token", r.get("accessToken"));
		if (token != null && !token.isEmpty()) {
			return byToken(token);
		}
		return byUuid(r.get("uuid"));
	}

	Link link(User a, User b) {
		for (Link link : links) {
			if ((link.from == a && link.to == b) || (link.from == b && link.to == a)) {
				return link;
			}
		}
		return null;
	}

	List<User> friends(User user) {
		List<User> friends = new ArrayList<>();
		for (Link link : links) {
			if (link.status == PrileLixProperties.STATUS_ACCEPTED && (link.from == user || link.to == user)) {
				friends.add(link.from == user ? link.to : link.from);
			}
		}
		return friends;
	}

	void notify(User user, String message, String type) throws JSONException {
		Date now = new Date();
		user.notifications.add(new JSONObject().put("uuid", UUID.randomUUID().toString()).put("message", message).put("msgType", type)
				.put("iconType", 1).put("msgDate", platform(now)).put("createdDate", platform(now)));
	}

	// ---- dates ----------------------------------------------------------------------------

	/** The app writes dates with PrileLixProperties.dateFormat and reads the platform's back with cyberLiverPlatformFormat. */
	static Date appDate(String text) {
		if (text == null) {
			return null;
		}
		for (SimpleDateFormat format : new SimpleDateFormat[] { format(PrileLixProperties.dateFormat), format(PrileLixProperties.cyberLiverPlatformFormat) }) {
			try {
				return format.parse(text);
			} catch (ParseException e) {
				// next format
			}
		}
		return null;
	}

	static String platform(Date date) {
		return date == null ? null : format(PrileLixProperties.cyberLiverPlatformFormat).format(date);
	}

	static String day(Date date) {
		return date == null ? "" : format(PrileLixProperties.onlyDateFormat).format(date);
	}

	private static SimpleDateFormat format(SimpleDateFormat pattern) {
		SimpleDateFormat format = new SimpleDateFormat(pattern.toPattern(), Locale.US);
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		format.setLenient(false);
		return format;
	}

	/**
	 * A copy of a row the app sent, with every string that is a date in the app's format
	 * rewritten in the platform's, the form the app parses on the way back.
	 */
	static JSONObject platformCopy(JSONObject row) throws JSONException {
		JSONObject copy = new JSONObject();
		for (Iterator<String> keys = row.keys(); keys.hasNext(); ) {
			String key = keys.next();
			Object value = row.opt(key);
			if (value instanceof String) {
				try {
					Date date = format(PrileLixProperties.dateFormat).parse((String) value);
					value = platform(date);
				} catch (ParseException e) {
					// not a date
				}
			} else if (value instanceof JSONObject) {
				value = platformCopy((JSONObject) value);
			}
			copy.put(key, value);
		}
		return copy;
	}

	/** Renames keys in place: pairs of (name sent, name returned). */
	static JSONObject rename(JSONObject row, String... pairs) throws JSONException {
		for (int i = 0; i < pairs.length; i += 2) {
			if (row.has(pairs[i])) {
				row.put(pairs[i + 1], row.remove(pairs[i]));
			}
		}
		return row;
	}

	/** Turns 0/1 (or "0"/"1") values into booleans, as the app reads them. */
	static JSONObject bools(JSONObject row, String... keys) throws JSONException {
		for (String key : keys) {
			Object value = row.opt(key);
			if (value != null && !(value instanceof Boolean)) {
				String text = String.valueOf(value);
				row.put(key, text.equals("1") || text.equalsIgnoreCase("true"));
			}
		}
		return row;
	}

	static JSONArray array(Collection<JSONObject> rows) throws JSONException {
		JSONArray array = new JSONArray();
		for (JSONObject row : rows) {
			array.put(row);
		}
		return array;
	}
}
