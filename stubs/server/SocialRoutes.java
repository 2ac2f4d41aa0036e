/*
 * Part of the stand-in for the app's back end (see StubServer): the social side. Users find each
 * other by name or email and invite by their public tokenId; friendships, groups, wall posts and
 * invitations are kept per user, and the dry-day and drink figures shown beside friends come from
 * what each user synced.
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
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.UUID;

final class SocialRoutes {

	private static final int PAGE = 20;

	private SocialRoutes() {
	}

	static Store store() {
		return StubServer.store;
	}

	/** A user as seen by viewer, with the keys every friend list of the app reads. */
	static JSONObject entry(Store.User viewer, Store.User u) throws JSONException {
		Store.Link link = store().link(viewer, u);
		int status = link == null ? PrileLixProperties.STATUS_INVITE : link.status;
		JSONObject health = u.rows("health").get("profile");
		JSONObject latest = latestDay(u);
		Date weekAgo = new Date(System.currentTimeMillis() - 7L * 24 * 3600 * 1000);
		return new JSONObject().put("displayName", u.displayName()).put("firstName", u.profile.optString("first_name"))
				.put("tokenId", u.tokenId).put("uuid", u.uuid).put("email", u.email == null ? "" : u.email)
				.put("profilePic", u.profilePic == null ? "null" : u.profilePic)
				.put("gender", health == null ? "" : health.optString("gender")).put("country", u.countryCode)
				.put("status", status).put("isInvitedByMe", link != null && link.from == viewer ? 1 : 0)
				.put(PrileLixProperties.CATEGORY_KEY, PrileLixProperties.CATEGORY_USER)
				.put("forDate", latest == null ? "" : Store.day(Store.appDate(latest.optString("date"))))
				.put("didDrink", latest == null ? -1 : latest.getInt("dry")).put("dryDaysCount", dryDays(u, null))
				.put("consumedLast7Days", units(SyncRoutes.drinksSince(u, weekAgo)));
	}

	/** A group as seen by viewer, with the user keys too, as the mixed lists read both. */
	static JSONObject entry(Store.User viewer, Store.Group g) throws JSONException {
		double units = 0;
		Date weekAgo = new Date(System.currentTimeMillis() - 7L * 24 * 3600 * 1000);
		for (Store.User member : g.members) {
			units += units(SyncRoutes.drinksSince(member, weekAgo));
		}
		return new JSONObject().put("displayName", g.name).put("firstName", g.name).put("tokenId", g.uuid).put("uuid", g.uuid)
				.put("email", "").put("profilePic", g.image == null ? "null" : g.image).put("gender", "").put("country", "")
				.put("status", g.members.contains(viewer) ? PrileLixProperties.STATUS_ACCEPTED : PrileLixProperties.STATUS_INVITIED)
				.put("isInvitedByMe", g.owner == viewer ? 1 : 0).put(PrileLixProperties.CATEGORY_KEY, PrileLixProperties.CATEGORY_GROUP)
				.put(PrileLixProperties.GROUP_UUID, g.uuid).put(PrileLixProperties.GROUP_IMAGE, g.image == null ? "null" : g.image)
				.put(PrileLixProperties.GROUP_GOAL, g.goal).put(PrileLixProperties.CREATED_ON, g.created.getTime())
				.put(PrileLixProperties.UPDATED_ON, g.updated.getTime()).put(PrileLixProperties.TOTAL_USERS, g.members.size())
				.put(PrileLixProperties.OWNED_BY, g.owner == viewer ? 1 : 0).put(PrileLixProperties.CREATED_BY_REL_UUID, g.owner.tokenId)
				.put("consumedLast7Days", units).put("avgConsumedLast7Days", g.members.isEmpty() ? 0 : units / g.members.size());
	}

	private static double units(List<JSONObject> drinks) {
		double units = 0;
		for (JSONObject drink : drinks) {
			units += drink.optDouble("cons_units", 0);
		}
		return units;
	}

	/** The user's last recorded day: {date, dry: 1 for a drink-free day, 0 for a drinking day}. */
	static JSONObject latestDay(Store.User u) throws JSONException {
		JSONObject latest = null;
		Date latestDate = null;
		for (JSONObject day : u.rows("didNotDrink").values()) {
			Date date = Store.appDate(day.optString("updatedDate"));
			if (date != null && (latestDate == null || date.after(latestDate)) && !"1".equals(day.optString("archived"))) {
				latestDate = date;
				latest = new JSONObject().put("date", day.optString("updatedDate")).put("dry", "1".equals(day.optString("didNotDrink")) ? 1 : 0);
			}
		}
		for (JSONObject drink : SyncRoutes.drinksSince(u, new Date(0))) {
			Date date = Store.appDate(drink.optString("consumed_time"));
			if (latestDate == null || date.after(latestDate)) {
				latestDate = date;
				latest = new JSONObject().put("date", drink.optString("consumed_time")).put("dry", 0);
			}
		}
		return latest;
	}

	/** Drink-free days recorded by the user, all of them or those from a date on. */
	static int dryDays(Store.User u, Date from) {
		java.util.Set<String> days = new java.util.HashSet<>();
		for (JSONObject day : u.rows("didNotDrink").values()) {
			// the day the answer is for (an answer given today may be for yesterday)
			Date date = Store.appDate(day.has("forDate") ? day.optString("forDate") + "T12:00:00+0000" : day.optString("updatedDate"));
			if ("1".equals(day.optString("didNotDrink")) && !"1".equals(day.optString("archived")) && date != null && (from == null || !date.before(from))) {
				days.add(day.optString("forDate", Store.day(date)));
			}
		}
		return days.size();
	}

	static boolean matches(Store.User u, String search) {
		if (search == null || search.trim().isEmpty()) {
			return true;
		}
		String s = search.trim().toLowerCase();
		return u.displayName().toLowerCase().contains(s) || (u.email != null && u.email.toLowerCase().contains(s));
	}

	static <T> List<T> page(List<T> list, int skip) {
		return list.subList(Math.min(Math.max(skip, 0), list.size()), Math.min(Math.max(skip, 0) + PAGE, list.size()));
	}

	static JSONArray entries(Store.User viewer, List<?> list) throws JSONException {
		JSONArray array = new JSONArray();
		for (Object item : list) {
			array.put(item instanceof Store.Group ? entry(viewer, (Store.Group) item) : entry(viewer, (Store.User) item));
		}
		return array;
	}

	static List<Store.Group> groupsOf(Store.User u) {
		List<Store.Group> groups = new ArrayList<>();
		for (Store.Group g : store().groups.values()) {
			if (g.members.contains(u)) {
				groups.add(g);
			}
		}
		return groups;
	}

	/** A wall post made by the sync of a drink or a mood (when the user shares with everyone). */
	static void postActivity(Store.User u, String type, String message) throws JSONException {
		if (message == null || message.isEmpty()) {
			return;
		}
		Store.Feed feed = new Store.Feed();
		feed.type = type == null ? "Activity" : type;
		feed.author = u;
		feed.wallOf = u;
		feed.description = message;
		store().feeds.add(feed);
	}

	interface Handler {
		Object handle(Store.User me, StubServer.Req r) throws Exception;
	}

	/** A social path: the caller must be a known user. */
	static void social(String path, Handler handler) {
		route(path, r -> {
			Store.User me = store().caller(r);
			return me == null ? fail("Please log in again.") : handler.handle(me, r);
		});
	}

	static void register() {
		social("/social/fetchFriendsWithDnd", (me, r) -> {
			List<Store.User> friends = store().friends(me);
			friends.sort((a, b) -> Integer.compare(dryDays(b, null), dryDays(a, null)));
			JSONArray list = new JSONArray();
			int skip = r.getInt("skip", 0);
			for (Store.User friend : page(friends, skip)) {
				list.put(entry(me, friend).put("position", friends.indexOf(friend) + 1));
			}
			return ok().put(PrileLixProperties.CONTACTS_KEY, list).put("totalSearchCount", friends.size());
		});

		StubServer.Route search = r -> {
			Store.User me = store().caller(r);
			if (me == null) {
				return fail("Please log in again.");
			}
			String text = r.get("searchParam", r.get("searchText", ""));
			List<Store.User> found = new ArrayList<>();
			for (Store.User u : store().users.values()) {
				if (u != me && u.email != null && matches(u, text)) {
					found.add(u);
				}
			}
			return ok().put("searchParam", r.get("searchParam", "")).put("users", entries(me, page(found, r.getInt("offset", 0))))
					.put("totalSearchCount", found.size());
		};
		route("/social/searchFriends", search);
		route("/social/fetchPrileLixUsers", search);

		social("/social/invitePrileLixUsers", (me, r) -> {
			Store.User other = store().byTokenId(r.get("relationShipUUID", ""));
			if (other == null) {
				return fail("This user could not be found.");
			}
			if (other == me) {
				return fail("You cannot send a request to yourself.").put("self", true);
			}
			Store.Link link = store().link(me, other);
			if (link != null && link.status == PrileLixProperties.STATUS_ACCEPTED) {
				return fail("You are already friends.");
			}
			if (link == null || link.status == PrileLixProperties.STATUS_REJECTED) {
				store().links.remove(link);
				store().links.add(new Store.Link(me, other));
			}
			store().notify(other, r.get("inviteMessage", me.displayName() + " would like to connect with you."), "CF_Request");
			return ok();
		});

		social("/social/updateFriendshipStatus", (me, r) -> {
			Store.User other = store().byTokenId(r.get("relationShipUUID", ""));
			Store.Link link = other == null ? null : store().link(me, other);
			if (link == null || link.to != me || link.status != PrileLixProperties.STATUS_INVITIED) {
				return fail("There is no request from this user.");
			}
			int status = r.getInt("status", -1);
			if (status != PrileLixProperties.STATUS_ACCEPTED && status != PrileLixProperties.STATUS_REJECTED) {
				return fail("Unknown answer.");
			}
			link.status = status;
			link.updated = new Date();
			if (status == PrileLixProperties.STATUS_ACCEPTED) {
				store().notify(other, r.get("acceptanceMessage", me.displayName() + " accepted your request."), "CF_Accept");
			}
			return ok();
		});

		social("/social/fetchUserInvitations", (me, r) -> {
			List<Store.User> from = new ArrayList<>();
			for (Store.Link link : store().links) {
				if (link.to == me && link.status == PrileLixProperties.STATUS_INVITIED) {
					from.add(link.from);
				}
			}
			return ok().put("users", entries(me, page(from, r.getInt("skip", 0)))).put("totalSearchCount", from.size());
		});

		social("/social/fetchRequestSendList", (me, r) -> {
			List<Store.User> to = new ArrayList<>();
			for (Store.Link link : store().links) {
				if (link.from == me && link.status == PrileLixProperties.STATUS_INVITIED) {
					to.add(link.to);
				}
			}
			JSONArray list = new JSONArray();
			for (Store.User u : page(to, r.getInt("skip", 0))) {
				list.put(entry(me, u).put("position", 0));
			}
			return ok().put("users", list).put("totalSearchCount", to.size());
		});

		social("/social/unFriend", (me, r) -> {
			Store.User other = store().byTokenId(r.get(PrileLixProperties.SYNC_RELATIONSHIP_UUID, ""));
			Store.Link link = other == null ? null : store().link(me, other);
			if (link == null || link.status != PrileLixProperties.STATUS_ACCEPTED) {
				return new JSONObject().put("status", "error").put("err_msg", "You are not friends with this user.");
			}
			store().links.remove(link);
			return ok();
		});

		// friends and the user's groups, optionally narrowed by name or email
		social("/social/fetchFriendsList", (me, r) -> {
			List<Object> list = new ArrayList<>();
			String text = r.get("searchParam", "");
			for (Store.User friend : store().friends(me)) {
				if (matches(friend, text)) {
					list.add(friend);
				}
			}
			for (Store.Group g : groupsOf(me)) {
				if (text.isEmpty() || g.name.toLowerCase().contains(text.toLowerCase())) {
					list.add(g);
				}
			}
			return ok().put("users", entries(me, page(list, r.getInt("skip", 0)))).put("totalSearchCount", list.size());
		});
		social("/social/fetchContactsList", (me, r) -> {
			List<Object> list = new ArrayList<>(store().friends(me));
			list.addAll(groupsOf(me));
			return ok().put("contacts", entries(me, page(list, r.getInt("skip", 0)))).put("totalSearchCount", list.size());
		});

		// memberOnly 1: the members who joined; 0: those invited as well
		social("/social/fetchGroupMembers", (me, r) -> {
			Store.Group g = store().groups.get(r.get(PrileLixProperties.GROUP_UUID, ""));
			if (g == null || !(g.members.contains(me) || g.invited.contains(me))) {
				return fail("This group could not be found.");
			}
			List<Store.User> members = new ArrayList<>();
			for (Store.User u : g.members) {
				if (matches(u, r.get("searchParam"))) {
					members.add(u);
				}
			}
			if ("0".equals(r.get(PrileLixProperties.MEMBER_ONLY_KEY))) {
				for (Store.User u : g.invited) {
					if (!g.members.contains(u) && matches(u, r.get("searchParam"))) {
						members.add(u);
					}
				}
			}
			return ok().put("users", entries(me, members)).put("totalSearchCount", members.size());
		});

		groups();
		feeds();
		invitations();
	}

	private static void groups() {
		social("/social/createGroup", (me, r) -> {
			String uuid = r.get(PrileLixProperties.GROUP_UUID, "");
			if (uuid.isEmpty() || r.get("displayName", "").trim().isEmpty()) {
				return fail("A group needs a name.");
			}
			Store.Group g = store().groups.get(uuid);
			if (g == null) {
				g = new Store.Group();
				g.uuid = uuid;
				g.owner = me;
				g.members.add(me);
				store().groups.put(uuid, g);
			} else if (g.owner != me) {
				return fail("Only the group's creator can change it.");
			}
			g.name = r.get("displayName").trim();
			g.goal = r.getInt(PrileLixProperties.GROUP_GOAL, g.goal);
			g.updated = new Date();
			StubServer.Part icon = r.files.get("filename");
			if (icon != null) {
				g.image = r.get("iconImageFile", icon.fileName);
				store().uploads.put("/groupIconImages/" + g.image, icon);
			}
			return ok().put(PrileLixProperties.GROUP_UUID, g.uuid);
		});

		// members are added and removed by their tokenIds (JSON arrays); those added are told
		social("/social/updateGroupMembers", (me, r) -> {
			Store.Group g = store().groups.get(r.get(PrileLixProperties.GROUP_UUID, ""));
			if (g == null || !g.members.contains(me)) {
				return fail("This group could not be found.");
			}
			JSONArray add = r.arr(PrileLixProperties.ADD_MEMBERS);
			for (int i = 0; i < add.length(); i++) {
				Store.User u = store().byTokenId(add.optString(i));
				if (u != null && !g.members.contains(u)) {
					g.members.add(u);
					store().notify(u, r.get("inviteMessage", me.displayName() + " added you to " + g.name + "."), "GP_Invite");
				}
			}
			JSONArray remove = r.arr(PrileLixProperties.REMOVE_MEMBERS);
			for (int i = 0; i < remove.length(); i++) {
				Store.User u = store().byTokenId(remove.optString(i));
				if (u != null && u != g.owner) {
					g.members.remove(u);
				}
			}
			g.updated = new Date();
			return ok().put(PrileLixProperties.TOTAL_USERS, g.members.size());
		});
	}

	private static void feeds() {
		social("/social/postFeedToGroup", (me, r) -> {
			Store.Group g = store().groups.get(r.get(PrileLixProperties.GROUP_UUID, ""));
			if (g == null || !g.members.contains(me)) {
				return fail("This group could not be found.");
			}
			Store.Feed feed = post(me, r.get("feedMessage", ""));
			feed.groupUuid = g.uuid;
			return ok();
		});
		social("/social/postFeedToFriend", (me, r) -> {
			Store.User friend = store().byTokenId(r.get("tokenId", ""));
			if (friend == null || !store().friends(me).contains(friend)) {
				return fail("You can only post to your friends.");
			}
			post(me, r.get("feedMessage", "")).wallOf = friend;
			return ok();
		});

		social("/social/fetchGroupFeeds", (me, r) -> {
			Store.Group g = store().groups.get(r.get(PrileLixProperties.GROUP_UUID, ""));
			if (g == null || !g.members.contains(me)) {
				return fail("This group could not be found.");
			}
			List<Store.Feed> feeds = new ArrayList<>();
			for (Store.Feed feed : store().feeds) {
				if (g.uuid.equals(feed.groupUuid) || (feed.groupUuid == null && feed.wallOf == feed.author && g.members.contains(feed.author))) {
					feeds.add(feed);
				}
			}
			return ok().put("group", entry(me, g)).put("feeds", byDay(feeds, r));
		});
		social("/social/fetchUserFeeds", (me, r) -> {
			Store.User u = store().byTokenId(r.get("tokenId", ""));
			if (u == null || (u != me && !store().friends(me).contains(u))) {
				return fail("This user could not be found.");
			}
			List<Store.Feed> feeds = new ArrayList<>();
			for (Store.Feed feed : store().feeds) {
				if (feed.wallOf == u) {
					feeds.add(feed);
				}
			}
			return ok().put("user", entry(me, u)).put("feeds", byDay(feeds, r));
		});

		social("/igodry/leadershipBoard", (me, r) -> {
			List<Store.User> board = new ArrayList<>(store().friends(me));
			board.add(me);
			board.sort((a, b) -> Integer.compare(dryDays(b, null), dryDays(a, null)));
			JSONArray list = new JSONArray();
			for (Store.User u : page(board, r.getInt("skip", 0))) {
				list.put(new JSONObject().put("profilePic", u.profilePic == null ? "" : u.profilePic).put("firstName", u.profile.optString("first_name"))
						.put("drinkFreeDays", dryDays(u, null)).put("tokenId", u.tokenId));
			}
			return ok().put("leaderBoard", list);
		});

		// the friends tagged on each of the user's drinks ("drank with")
		social("/social/fetchFriendsByRelationType", (me, r) -> {
			JSONArray drinks = r.arr("linkedUuids");
			JSONObject related = new JSONObject();
			for (int i = 0; i < drinks.length(); i++) {
				JSONObject tagged = me.rows("drankWith").get(drinks.optString(i));
				JSONArray friends = new JSONArray();
				JSONArray tokenIds = tagged == null ? new JSONArray() : tagged.getJSONArray("tokenIds");
				for (int j = 0; j < tokenIds.length(); j++) {
					Store.User friend = store().byTokenId(tokenIds.optString(j));
					if (friend != null) {
						friends.put(entry(me, friend));
					}
				}
				related.put(drinks.optString(i), friends);
			}
			return ok().put("relatedFriends", related);
		});

		social("/social/createOrUpdateUser", (me, r) -> ok().put("tokenId", me.tokenId));
	}

	private static Store.Feed post(Store.User me, String message) throws JSONException {
		Store.Feed feed = new Store.Feed();
		feed.type = "Post";
		feed.author = me;
		feed.description = message;
		store().feeds.add(feed);
		return feed;
	}

	/** Posts newest first, grouped by day (an array per day), from fromTimeStamp back, paged by skip. */
	private static JSONArray byDay(List<Store.Feed> feeds, StubServer.Req r) throws JSONException {
		long from = 0;
		try {
			from = Long.parseLong(r.get("fromTimeStamp", "0"));
		} catch (NumberFormatException e) {
			// all posts
		}
		List<Store.Feed> newest = new ArrayList<>();
		for (int i = feeds.size() - 1; i >= 0; i--) {
			if (from <= 0 || feeds.get(i).created.getTime() <= from) {
				newest.add(feeds.get(i));
			}
		}
		TreeMap<String, JSONArray> days = new TreeMap<>(java.util.Collections.reverseOrder());
		for (Store.Feed feed : page(newest, r.getInt("skip", 0))) {
			days.computeIfAbsent(Store.day(feed.created), k -> new JSONArray()).put(new JSONObject().put("type", feed.type)
					.put(PrileLixProperties.CREATED_BY_REL_UUID, feed.author.tokenId).put("description", feed.description)
					.put("createdByPersonName", feed.author.displayName()).put("likesCount", 0).put("commentsCount", 0)
					.put("activityUuid", feed.uuid).put(PrileLixProperties.CREATED_ON, feed.created.getTime())
					.put(PrileLixProperties.UPDATED_ON, feed.created.getTime()));
		}
		return new JSONArray(days.values());
	}

	/** Invitations to people not using the app: a token they can open the app with. */
	private static void invitations() {
		social("/social/inviteNonPrileLixUsers", (me, r) -> {
			String token = UUID.randomUUID().toString().replace("-", "");
			store().invitations.put(token, me);
			return ok().put(PrileLixProperties.INVITE_TOKEN_ID, token);
		});

		// the person an invitation token (or a tokenId) stands for
		social("/social/userDetailsBasedOnInvitation", (me, r) -> {
			String token = r.get("tokenId", "");
			Store.User u = store().invitations.containsKey(token) ? store().invitations.get(token) : store().byTokenId(token);
			if (u == null) {
				return fail("This invitation is not valid.");
			}
			if (u == me) {
				return ok().put("self", true);
			}
			return ok().put("users", new JSONArray().put(entry(me, u))).put("totalSearchCount", 1);
		});
	}

	/** The figures of MyWorkPlaceActivitySummary for the members of one workplace. */
	static JSONObject workplaceSummary(String name, List<Store.User> members) throws JSONException {
		Calendar today = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		today.set(Calendar.HOUR_OF_DAY, 0);
		today.set(Calendar.MINUTE, 0);
		today.set(Calendar.SECOND, 0);
		today.set(Calendar.MILLISECOND, 0);
		Date startToday = today.getTime();
		Date startYesterday = new Date(startToday.getTime() - 24L * 3600 * 1000);
		Date weekAgo = new Date(startToday.getTime() - 6L * 24 * 3600 * 1000);
		Date monthAgo = new Date(startToday.getTime() - 29L * 24 * 3600 * 1000);
		int todayDry = 0;
		int yesterdayDry = 0;
		int[] weekly = new int[8];
		TreeMap<Integer, Integer> monthly = new TreeMap<>();
		List<TreeMap<String, Integer>> moodSleep = new ArrayList<>();
		for (int i = 0; i < 4; i++) {
			moodSleep.add(new TreeMap<>());
		}
		for (Store.User u : members) {
			todayDry += dryDays(u, startToday) > 0 ? 1 : 0;
			yesterdayDry += dryDays(u, startYesterday) - dryDays(u, startToday) > 0 ? 1 : 0;
			weekly[Math.min(dryDays(u, weekAgo), 7)]++;
			int month = dryDays(u, monthAgo);
			if (month > 0) {
				monthly.merge(month, 1, Integer::sum);
			}
			for (JSONObject day : u.rows("sleepMood").values()) {
				Date date = Store.appDate(day.optString("forDate") + "T12:00:00+0000");
				for (int period = 0; date != null && period < 2; period++) {
					// counted by the answer's sub-category (0: not answered); the categories are
					// always 2 (mood) and 1 (sleep)
					if (!date.before(period == 0 ? weekAgo : monthAgo)) {
						if (day.optInt("moodSubCategory") > 0) {
							moodSleep.get(period).merge(String.valueOf(day.optInt("moodSubCategory")), 1, Integer::sum);
						}
						if (day.optInt("sleepSubCategory") > 0) {
							moodSleep.get(period + 2).merge(String.valueOf(day.optInt("sleepSubCategory")), 1, Integer::sum);
						}
					}
				}
			}
		}
		JSONArray weeklyList = new JSONArray();
		for (int days = 1; days <= 7; days++) {
			weeklyList.put(new JSONObject().put("users", weekly[days]));
		}
		JSONArray monthlyList = new JSONArray();
		for (java.util.Map.Entry<Integer, Integer> month : monthly.entrySet()) {
			monthlyList.put(new JSONObject().put("days", String.valueOf(month.getKey())).put("users", month.getValue()));
		}
		JSONArray[] moodSleepLists = new JSONArray[4];
		for (int i = 0; i < 4; i++) {
			moodSleepLists[i] = new JSONArray();
			for (java.util.Map.Entry<String, Integer> category : moodSleep.get(i).entrySet()) {
				moodSleepLists[i].put(new JSONObject().put(i < 2 ? "moodCategory" : "sleepCategory", category.getKey()).put("users", String.valueOf(category.getValue())));
			}
		}
		return ok().put("name", name).put("totalUser", String.valueOf(members.size())).put("todayDrinkFree", String.valueOf(todayDry))
				.put("yesterdayDrinkFree", String.valueOf(yesterdayDry)).put("weekly", weeklyList).put("monthly", monthlyList)
				.put("weeklyMood", moodSleepLists[0]).put("monthlyMood", moodSleepLists[1]).put("weeklySleep", moodSleepLists[2])
				.put("monthlySleep", moodSleepLists[3]);
	}
}
