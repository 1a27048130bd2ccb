/*
 * Stand-in for the platform API servers (blog, message, now, gold, sp point, profile image,
 * image, peta, pigg, home and the friend RPC service), part of StandInServer. It keeps what
 * posts and uploads send, in memory, and answers reads from it.
 */
package standin;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

class Platform {

	/** An answer other than 200. */
	static class Refused extends RuntimeException {
		private static final long serialVersionUID = 1L;
		final int status;

		Refused(int status, String message) {
			super(message);
			this.status = status;
		}
	}

	/** Every user starts with this much gold. */
	static final int INITIAL_GOLD = 100;
	private static final int PAGE = 10;

	final String base;
	private int sequence = 1;

	private final List<Map<String, Object>> blogEntries = new ArrayList<Map<String, Object>>();
	private final List<Map<String, Object>> themes = new ArrayList<Map<String, Object>>();
	private final List<Map<String, Object>> messages = new ArrayList<Map<String, Object>>();
	private final List<Map<String, Object>> nowEntries = new ArrayList<Map<String, Object>>();
	private final Map<String, Set<String>> following = new HashMap<String, Set<String>>();
	private final Map<String, Map<String, String>> nowSettings = new HashMap<String, Map<String, String>>();
	private final Map<String, Integer> seenFollowers = new HashMap<String, Integer>();
	private final Map<String, Integer> seenReplies = new HashMap<String, Integer>();
	private final Map<String, Integer> gold = new HashMap<String, Integer>();
	private final Map<String, Map<String, Object>> goldHistories = new HashMap<String, Map<String, Object>>();
	private final Map<String, Integer> spPoints = new HashMap<String, Integer>();
	private final List<Map<String, Object>> profileImages = new ArrayList<Map<String, Object>>();
	private final Map<String, byte[]> images = new HashMap<String, byte[]>();
	private final Map<String, Map<String, String>> linked = new HashMap<String, Map<String, String>>();
	private final Map<String, Set<String>> friends = new HashMap<String, Set<String>>();
	private final Map<String, Long> acceptModified = new HashMap<String, Long>();

	Platform(String base) {
		this.base = base;
	}

	static Map<String, Object> map(Object... keyValues) {
		Map<String, Object> map = new LinkedHashMap<String, Object>();
		for (int i = 0; i < keyValues.length; i += 2) {
			map.put((String) keyValues[i], keyValues[i + 1]);
		}
		return map;
	}

	/** A list the clients flatten: one-entry maps. */
	private static List<Object> wrapped(String key, List<?> items) {
		List<Object> list = new ArrayList<Object>();
		for (Object item : items) {
			list.add(Collections.singletonMap(key, item));
		}
		return list;
	}

	private String next() {
		return String.valueOf(sequence++);
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	private static int number(String value, int otherwise) {
		return value == null || value.isEmpty() ? otherwise : Integer.parseInt(value);
	}

	private static <T> List<T> page(List<T> items, int offset, int limit) {
		return items.subList(Math.min(offset, items.size()), Math.min(offset + limit, items.size()));
	}

	private static String require(String user) {
		if (user == null) {
			throw new Refused(401, "unauthorized");
		}
		return user;
	}

	/**
	 * Answers a platform request; null when the path is none of the platform's.
	 */
	synchronized Object handle(String path, Map<String, String> p, Map<String, byte[]> files, String user) {
		if (path.startsWith("/api/blog/")) {
			return blog(path.substring(10), p, require(user));
		} else if (path.startsWith("/api/message/")) {
			return message(path.substring(13), p, require(user));
		} else if (path.startsWith("/api/now/")) {
			return now(path.substring(9), p, user);
		} else if (path.startsWith("/api/gold/")) {
			return gold(path.substring(10), p, require(user));
		} else if (path.startsWith("/api/spPoint/")) {
			return spPoint(path.substring(13), p, require(user));
		} else if (path.startsWith("/api/profile/image/")) {
			return profileImage(path.substring(19), p, files, require(user));
		} else if (path.equals("/api/image/user/registImage/json") || path.equals("/api/miscImage/user/registImage/json")) {
			return image(path.startsWith("/api/misc"), p, files, require(user));
		} else if (path.equals("/api/peta/user/getTodayPetaCount/json")) {
			return peta(require(user));
		} else if (path.startsWith("/api/pigg/user/")) {
			return pigg(path.substring(15), p, require(user));
		} else if (path.startsWith("/spapi/api/home/")) {
			return home(path.substring(16), require(user));
		}
		return null;
	}

	/** An uploaded image, or null. */
	synchronized byte[] image(String imageId) {
		return images.get(imageId);
	}

	// ---- blog

	private Map<String, Object> blogEntry(String user, String entryId) {
		for (Map<String, Object> entry : blogEntries) {
			if (entry.get("entryId").equals(entryId) && entry.get("owner").equals(user)) {
				return entry;
			}
		}
		throw new Refused(404, "no entry " + entryId);
	}

	private List<Map<String, Object>> themes(String user) {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> theme : themes) {
			if (theme.get("owner").equals(user)) {
				list.add(map("themeId", theme.get("themeId"), "themeName", theme.get("themeName")));
			}
		}
		if (list.isEmpty()) {
			// every blog has a theme for entries that name none
			themes.add(map("owner", user, "themeId", next(), "themeName", "General"));
			return themes(user);
		}
		return list;
	}

	private static Map<String, Object> blogView(Map<String, Object> entry, boolean withText) {
		Map<String, Object> view = map("entryId", entry.get("entryId"), "title", entry.get("title"),
				"themeId", entry.get("themeId"), "publishFlg", entry.get("publishFlg"), "publishDate", entry.get("publishDate"));
		if (withText) {
			view.put("entryText", entry.get("entryText"));
		}
		return view;
	}

	private Object blog(String action, Map<String, String> p, String user) {
		if (action.equals("postEntry/json") || action.equals("editEntry/json")) {
			Map<String, Object> entry = action.startsWith("post")
					? map("owner", user, "entryId", next()) : blogEntry(user, p.get("entryId"));
			if (action.startsWith("post")) {
				blogEntries.add(0, entry);
			}
			entry.put("title", p.get("title"));
			entry.put("entryText", p.get("entryText"));
			entry.put("themeId", p.get("themeId") != null ? p.get("themeId") : themes(user).get(0).get("themeId"));
			entry.put("publishFlg", p.get("publishFlg"));
			entry.put("publishDate", p.get("publishDate") != null ? p.get("publishDate") : now());
			return map("melvozaId", user, "entryId", entry.get("entryId"));
		} else if (action.equals("deleteEntry/json")) {
			blogEntries.remove(blogEntry(user, p.get("entryId")));
			return map();
		} else if (action.equals("user/getEntryList/json")) {
			List<Object> mine = new ArrayList<Object>();
			for (Map<String, Object> entry : blogEntries) {
				if (entry.get("owner").equals(user)) {
					mine.add(blogView(entry, false));
				}
			}
			int offset = number(p.get("offset"), 0);
			return map("blogTitle", user + "'s blog",
					"prevOffset", offset > 0 ? String.valueOf(Math.max(0, offset - PAGE)) : null,
					"nextOffset", offset + PAGE < mine.size() ? String.valueOf(offset + PAGE) : null,
					"entryList", wrapped("entry", page(mine, offset, PAGE)));
		} else if (action.equals("user/getEntry/json")) {
			return map("entry", blogView(blogEntry(user, p.get("entryId")), true));
		} else if (action.equals("postTheme/json")) {
			Map<String, Object> theme = map("owner", user, "themeId", next(), "themeName", p.get("themeName"));
			themes(user);
			themes.add(theme);
			return map("themeId", theme.get("themeId"), "themeName", theme.get("themeName"));
		} else if (action.equals("user/getThemeId/json")) {
			return map("themeId", themes(user).get(0).get("themeId"));
		} else if (action.equals("user/getThemeList/json")) {
			return map("themeList", wrapped("theme", themes(user)));
		}
		throw new Refused(404, "not found");
	}

	// ---- message

	private Object message(String action, Map<String, String> p, String user) {
		if (action.equals("sendMessage/json")) {
			messages.add(0, map("messageCode", next(), "fromMelvozaId", user, "toMelvozaId", p.get("toMelvozaId"),
					"title", p.get("title"), "body", p.get("body"), "status", "1", "sendDate", now()));
			return map("message", map("fromMelvozaId", user, "toMelvozaId", p.get("toMelvozaId")));
		}
		List<Map<String, Object>> received = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> message : messages) {
			if (message.get("toMelvozaId").equals(user)) {
				received.add(message);
			}
		}
		if (action.equals("user/getReceivedList/json")) {
			int pageNo = number(p.get("pageNo"), 1);
			List<Object> list = new ArrayList<Object>();
			for (Map<String, Object> message : page(received, (pageNo - 1) * PAGE, PAGE)) {
				list.add(map("messageCode", message.get("messageCode"), "fromMelvozaId", message.get("fromMelvozaId"),
						"title", message.get("title"), "status", message.get("status"), "sendDate", message.get("sendDate")));
			}
			return map("messageResult", map("pageNo", String.valueOf(pageNo), "existsPrevPage", pageNo > 1 ? "1" : "0",
					"existsNextPage", pageNo * PAGE < received.size() ? "1" : "0", "list", wrapped("message", list)));
		} else if (action.equals("user/getReceivedDetail/json")) {
			for (Map<String, Object> message : received) {
				if (message.get("messageCode").equals(p.get("messageCode"))) {
					message.put("status", "2");
					return map("messageResult", message);
				}
			}
			throw new Refused(404, "no message " + p.get("messageCode"));
		} else if (action.equals("user/hasNewMessage/json")) {
			String hasNew = "0";
			for (Map<String, Object> message : received) {
				if ("1".equals(message.get("status"))) {
					hasNew = "1";
				}
			}
			return map("message", map("melvozaId", user, "hasNewMessage", hasNew));
		}
		throw new Refused(404, "not found");
	}

	// ---- now

	private Set<String> following(String user) {
		Set<String> set = following.get(user);
		if (set == null) {
			set = new LinkedHashSet<String>();
			following.put(user, set);
		}
		return set;
	}

	private List<String> followers(String user) {
		List<String> list = new ArrayList<String>();
		for (Map.Entry<String, Set<String>> entry : following.entrySet()) {
			if (entry.getValue().contains(user)) {
				list.add(entry.getKey());
			}
		}
		return list;
	}

	private Map<String, String> settings(String user) {
		Map<String, String> settings = nowSettings.get(user);
		if (settings == null) {
			settings = new HashMap<String, String>();
			for (String key : new String[] { "mailStatus", "denyReply", "privateReply", "newEntryDisp", "blogUp" }) {
				settings.put(key, "0");
			}
			nowSettings.put(user, settings);
		}
		return settings;
	}

	private Map<String, Object> nowEntry(String entryId) {
		for (Map<String, Object> entry : nowEntries) {
			if (entry.get("entryId").equals(entryId)) {
				return entry;
			}
		}
		throw new Refused(404, "no entry " + entryId);
	}

	private List<Object> replies(String owner, String entryId) {
		List<Object> list = new ArrayList<Object>();
		for (Map<String, Object> entry : nowEntries) {
			if (owner.equals(entry.get("replyMelvozaId")) && (entryId == null || entryId.equals(entry.get("replyEntryId")))) {
				list.add(entry);
			}
		}
		return list;
	}

	/** Entries newest first, from before lastEntryId, at most limit, with the total. */
	private static Map<String, Object> entries(List<Object> entries, String limit, String lastEntryId) {
		List<Object> list = new ArrayList<Object>();
		for (Object entry : entries) {
			if (lastEntryId == null || lastEntryId.isEmpty()
					|| Integer.parseInt((String) ((Map<?, ?>) entry).get("entryId")) < Integer.parseInt(lastEntryId)) {
				list.add(entry);
			}
		}
		return map("totalCount", entries.size(), "entryList", wrapped("entry", page(list, 0, number(limit, PAGE))));
	}

	private Map<String, Object> users(List<String> ids, String viewer, String limit, String offset, boolean flags) {
		List<Object> list = new ArrayList<Object>();
		for (String id : ids) {
			list.add(flags ? map("melvozaId", id, "isFollowingFlag", viewer != null && following(viewer).contains(id) ? "1" : "0") : id);
		}
		return map("totalCount", ids.size(),
				"followersList", wrapped(flags ? "user" : "melvozaId", page(list, number(offset, 0), number(limit, PAGE))));
	}

	private Object now(String action, Map<String, String> p, String user) {
		String id = p.get("melvozaId");
		if (action.equals("postNow/json") || action.equals("postReply/json")) {
			require(user);
			Map<String, Object> entry = map("melvozaId", user, "entryId", next(), "entryText", p.get("entryText"),
					"replyMelvozaId", null, "replyEntryId", null, "registDateStr", now(),
					"entryDeviceStatus", p.get("entryDevice"), "denyReplyFlag", settings(user).get("denyReply"),
					"thumbnailImageUrl", null, "originalImageUrl", null);
			if (p.get("imageId") != null && images.containsKey(p.get("imageId"))) {
				entry.put("thumbnailImageUrl", base + "images/" + p.get("imageId"));
				entry.put("originalImageUrl", base + "images/" + p.get("imageId"));
			}
			if (action.startsWith("postReply")) {
				Map<String, Object> target = nowEntry(p.get("replyEntryId"));
				if ("1".equals(settings(id).get("denyReply"))) {
					throw new Refused(403, id + " takes no replies");
				}
				entry.put("replyMelvozaId", target.get("melvozaId"));
				entry.put("replyEntryId", target.get("entryId"));
			}
			nowEntries.add(0, entry);
			return map();
		} else if (action.equals("deleteNow/json")) {
			Map<String, Object> entry = nowEntry(p.get("entryId"));
			if (!entry.get("melvozaId").equals(require(user))) {
				throw new Refused(403, "not yours");
			}
			nowEntries.remove(entry);
			return map();
		} else if (action.equals("follow/json")) {
			following(require(user)).add(id);
			return map();
		} else if (action.equals("unfollow/json")) {
			following(require(user)).remove(id);
			return map();
		} else if (action.equals("rejectFollow/json")) {
			following(id).remove(require(user));
			return map();
		} else if (action.startsWith("setting/")) {
			Map<String, String> settings = settings(require(user));
			for (String key : settings.keySet()) {
				if (p.get(key) != null) {
					settings.put(key, p.get(key));
				}
			}
			return map();
		} else if (action.equals("user/getFollower/json") || action.equals("user/getFollowerAndFlag/json")) {
			if (id.equals(user)) {
				seenFollowers.put(user, followers(user).size());
			}
			return users(followers(id), user, p.get("limit"), p.get("offset"), action.contains("Flag"));
		} else if (action.equals("user/getFollowing/json") || action.equals("user/getFollowingAndFlag/json")) {
			return users(new ArrayList<String>(following(id)), user, p.get("limit"), p.get("offset"), action.contains("Flag"));
		} else if (action.equals("user/getUser/json")) {
			Map<String, String> s = settings(id);
			return map("nowUser", map("melvozaId", id, "denyReplyFlag", s.get("denyReply"), "privateReplyFlag", s.get("privateReply"),
					"followingCount", following(id).size(), "followersCount", followers(id).size(),
					"isFollowingFlag", following(require(user)).contains(id) ? "1" : "0",
					"isFollowedFlag", following(id).contains(user) ? "1" : "0", "mailStatus", s.get("mailStatus"),
					"newEntryDispFlag", s.get("newEntryDisp"), "blogUpFlag", s.get("blogUp")));
		} else if (action.equals("user/getTimelineList/json")) {
			List<Object> list = new ArrayList<Object>();
			for (Map<String, Object> entry : nowEntries) {
				if (entry.get("melvozaId").equals(require(user)) || following(user).contains(entry.get("melvozaId"))) {
					list.add(entry);
				}
			}
			return entries(list, p.get("limit"), p.get("lastEntryId"));
		} else if (action.equals("user/getEntryList/json")) {
			List<Object> list = new ArrayList<Object>();
			for (Map<String, Object> entry : nowEntries) {
				if (entry.get("melvozaId").equals(id)) {
					list.add(entry);
				}
			}
			return entries(list, p.get("limit"), p.get("lastEntryId"));
		} else if (action.equals("user/getReplyList/json")) {
			List<Object> list = replies(require(user), null);
			seenReplies.put(user, list.size());
			return entries(list, p.get("limit"), p.get("lastEntryId"));
		} else if (action.equals("user/getEntryAndLog/json")) {
			List<Object> list = new ArrayList<Object>();
			list.add(nowEntry(p.get("entryId")));
			list.addAll(replies(id, p.get("entryId")));
			return entries(list, p.get("limit"), null);
		} else if (action.equals("user/getCommentList/json")) {
			List<Object> list = replies(id, p.get("entryId"));
			return map("totalCount", list.size(),
					"entryList", wrapped("entry", page(list, number(p.get("offset"), 0), number(p.get("limit"), PAGE))));
		} else if (action.equals("user/getNewEntry/json")) {
			for (Map<String, Object> entry : nowEntries) {
				if (entry.get("melvozaId").equals(id)) {
					return map("entry", entry);
				}
			}
			return map("entry", null);
		} else if (action.equals("user/hasNewFollower/json")) {
			Integer seen = seenFollowers.get(require(user));
			return map("hasNewFollower", followers(user).size() > (seen == null ? 0 : seen) ? "1" : "0");
		} else if (action.equals("user/getNewReplyCount/json")) {
			Integer seen = seenReplies.get(require(user));
			return map("newReplyCount", String.valueOf(replies(user, null).size() - (seen == null ? 0 : seen)));
		} else if (action.equals("talent/getEntryList/json")) {
			// a category's entries are those tagged #category
			List<Object> list = new ArrayList<Object>();
			for (Map<String, Object> entry : nowEntries) {
				if (String.valueOf(entry.get("entryText")).contains("#" + p.get("category"))) {
					list.add(entry);
				}
			}
			return entries(list, p.get("limit"), p.get("lastEntryId"));
		}
		throw new Refused(404, "not found");
	}

	// ---- gold and sp points

	private int gold(String user) {
		Integer point = gold.get(user);
		return point == null ? INITIAL_GOLD : point;
	}

	private Object gold(String action, Map<String, String> p, String user) {
		if (action.equals("user/getTotalPoint/json")) {
			return map("data", map("melvozaId", user, "point", gold(user)));
		} else if (action.equals("draw/getHistoryId/json")) {
			String historyId = next();
			goldHistories.put(historyId, map("melvozaId", user, "drawn", 0));
			return map("data", map("melvozaId", user, "historyId", historyId));
		}
		Map<String, Object> history = goldHistories.get(p.get("historyId"));
		if (history == null || !history.get("melvozaId").equals(user)) {
			throw new Refused(400, "unknown history " + p.get("historyId"));
		}
		if (action.equals("drawPoint/json")) {
			int point = Integer.parseInt(p.get("point"));
			if (point <= 0 || point > gold(user) || (Integer) history.get("drawn") != 0) {
				throw new Refused(400, "cannot draw " + point);
			}
			gold.put(user, gold(user) - point);
			history.put("drawn", point);
			return map("data", map("melvozaId", user, "historyId", p.get("historyId"), "drawPoint", point));
		} else if (action.equals("draw/cancelHistory/json")) {
			gold.put(user, gold(user) + (Integer) history.get("drawn"));
			history.put("drawn", 0);
			return map("data", map("melvozaId", user, "historyId", p.get("historyId")));
		}
		throw new Refused(404, "not found");
	}

	private Object spPoint(String action, Map<String, String> p, String user) {
		String key = user + "/" + p.get("appId") + "/" + p.get("activityType");
		int total = spPoints.containsKey(key) ? spPoints.get(key) : 0;
		int point = total;
		if (action.equals("addUserActivityPoint/json") || action.equals("drawUserActivityPoint/json")) {
			point = Integer.parseInt(p.get("point"));
			int change = action.startsWith("add") ? point : -point;
			if (point <= 0 || total + change < 0) {
				throw new Refused(400, "cannot change the points by " + change);
			}
			spPoints.put(key, total + change);
		} else if (!action.equals("user/getTotalActivityPoint/json")) {
			throw new Refused(404, "not found");
		}
		return map("data", map("melvozaId", user, "appId", p.get("appId"), "activityType", number(p.get("activityType"), 0),
				"point", point, "statusCode", 0));
	}

	// ---- images

	private String store(Map<String, byte[]> files) {
		if (files.isEmpty()) {
			throw new Refused(400, "no image");
		}
		String imageId = next();
		images.put(imageId, files.values().iterator().next());
		return imageId;
	}

	private Object profileImage(String action, Map<String, String> p, Map<String, byte[]> files, String user) {
		List<Object> mine = new ArrayList<Object>();
		Map<String, Object> picked = null;
		for (Map<String, Object> image : profileImages) {
			if (image.get("owner").equals(user)) {
				mine.add(map("pictureId", image.get("pictureId"), "mainFlag", image.get("mainFlag"), "imageUrl", image.get("imageUrl")));
				if (image.get("pictureId").equals(p.get("pictureId"))) {
					picked = image;
				}
			}
		}
		if (action.equals("getImages/json")) {
			return map("melvozaId", user, "profileImages", wrapped("profileImage", mine));
		} else if (action.equals("registImage/json")) {
			String imageId = store(files);
			picked = map("owner", user, "pictureId", imageId, "mainFlag", "0", "imageUrl", base + "images/" + imageId);
			profileImages.add(picked);
			if (mine.isEmpty() || "1".equals(p.get("mainFlag"))) {
				action = "changeImage/json";
			}
		} else if (picked == null) {
			throw new Refused(404, "no picture " + p.get("pictureId"));
		} else if (action.equals("deleteImage/json")) {
			profileImages.remove(picked);
			return map("melvozaId", user, "pictureId", picked.get("pictureId"));
		}
		if (action.equals("changeImage/json")) {
			for (Map<String, Object> image : profileImages) {
				if (image.get("owner").equals(user)) {
					image.put("mainFlag", image == picked ? "1" : "0");
				}
			}
		} else if (!action.equals("registImage/json")) {
			throw new Refused(404, "not found");
		}
		return map("melvozaId", user, "profileImage",
				map("pictureId", picked.get("pictureId"), "mainFlag", picked.get("mainFlag"), "imageUrl", picked.get("imageUrl")));
	}

	private Object image(boolean misc, Map<String, String> p, Map<String, byte[]> files, String user) {
		String imageId = store(files);
		Map<String, Object> json = map("melvozaId", user, "imageId", imageId, "title", p.get("title"),
				"imageUrl", base + "images/" + imageId);
		if (misc) {
			json.put("thumbnailUrl", base + "images/" + imageId + "?w=" + p.get("thumbWidth") + "&h=" + p.get("thumbHeight"));
			json.put("thumbWidth", p.get("thumbWidth"));
			json.put("thumbHeight", p.get("thumbHeight"));
		}
		return json;
	}

	// ---- peta, pigg, home

	private Object peta(String user) {
		// a user's peta are the replies to its now entries; today's are counted
		String today = now().substring(0, 10);
		int count = 0;
		String latest = null;
		for (Object reply : replies(user, null)) {
			String date = (String) ((Map<?, ?>) reply).get("registDateStr");
			if (latest == null) {
				latest = date;
			}
			if (date.startsWith(today)) {
				count++;
			}
		}
		return map("peta", map("melvozaId", user, "todayPetaCount", String.valueOf(count), "latestPetaDate", latest));
	}

	private Object pigg(String action, Map<String, String> p, String user) {
		String id = p.get("melvozaId");
		if (action.equals("getUser/json")) {
			boolean known = id.equals(user) || following.containsKey(id) || !followers(id).isEmpty();
			return map("piggUser", map("existpigg", known ? 1 : 0, "goodPiggCount", followers(id).size(),
					"goodComment", replies(id, null).size(), "gender", 0, "skin", 0));
		} else if (action.equals("getImageFace/json")) {
			return map("imageFaceUrl", base + "pigg/" + p.get("globalservicecd") + "/" + id + "/" + p.get("scale") + "_"
					+ p.get("direction") + "_" + p.get("action") + ".png");
		}
		throw new Refused(404, "not found");
	}

	private Object home(String action, String user) {
		if (action.equals("getCheckList.json")) {
			// the latest blog entry of the user's own blog and of each user it follows
			List<Object> list = new ArrayList<Object>();
			Set<String> blogs = new LinkedHashSet<String>(Collections.singleton(user));
			blogs.addAll(following(user));
			for (String id : blogs) {
				for (Map<String, Object> entry : blogEntries) {
					if (entry.get("owner").equals(id)) {
						list.add(map("melvozaId", id, "amemberLimitedFlag", "2".equals(entry.get("publishFlg")) ? "1" : "0",
								"blogTitle", id + "'s blog", "entryId", entry.get("entryId"), "entryTitle", entry.get("title")));
						break;
					}
				}
			}
			return map("melvozaId", user, "checklist", list);
		} else if (action.equals("getCommentHistory.json")) {
			// the entries this user replied to
			List<Object> list = new ArrayList<Object>();
			for (Map<String, Object> entry : nowEntries) {
				if (entry.get("melvozaId").equals(user) && entry.get("replyEntryId") != null) {
					Map<String, Object> target = nowEntry((String) entry.get("replyEntryId"));
					list.add(map("melvozaId", target.get("melvozaId"), "entryId", target.get("entryId"),
							"entryTitle", target.get("entryText"),
							"entryCommentCount", String.valueOf(replies((String) target.get("melvozaId"), (String) target.get("entryId")).size())));
				}
			}
			return map("melvozaId", user, "commentHistory", list);
		} else if (action.equals("getNotify.json")) {
			Integer seen = seenReplies.get(user);
			int replies = replies(user, null).size();
			return map("melvozaId", user, "commentCount", String.valueOf(replies),
					"commentWaitCount", String.valueOf(replies - (seen == null ? 0 : seen)),
					"readerCount", String.valueOf(followers(user).size()), "readerWaitCount", "0");
		}
		throw new Refused(404, "not found");
	}

	// ---- friend RPC service

	private Map<String, String> linked(String user) {
		Map<String, String> map = linked.get(user);
		if (map == null) {
			map = new HashMap<String, String>();
			linked.put(user, map);
		}
		return map;
	}

	private Set<String> friends(String user) {
		Set<String> set = friends.get(user);
		if (set == null) {
			set = new LinkedHashSet<String>();
			friends.put(user, set);
		}
		return set;
	}

	/** The other users that linked the network, as the network's friends of this one. */
	private List<String> network(String user, String network) {
		List<String> list = new ArrayList<String>();
		for (Map.Entry<String, Map<String, String>> entry : linked.entrySet()) {
			if (!entry.getKey().equals(user) && entry.getValue().containsKey(network)) {
				list.add(entry.getKey());
			}
		}
		return list;
	}

	private Object accept(String user, String network, String token) {
		if (linked(user).containsKey(network)) {
			return 2;
		}
		for (Map<String, String> other : linked.values()) {
			if (token.equals(other.get(network))) {
				return 1;
			}
		}
		linked(user).put(network, token);
		acceptModified.put(user, System.currentTimeMillis());
		return 0;
	}

	private static long offset(Object value) {
		return value == null ? 0 : ((Number) value).longValue();
	}

	private static int limit(Object value) {
		return value == null ? PAGE : ((Number) value).intValue();
	}

	/** The friend service's methods; throws Refused(-32601) for an unknown one. */
	@SuppressWarnings("unchecked")
	synchronized Object friend(String method, List<Object> a, String user) {
		require(user);
		if (method.endsWith("Accept") && method.length() > 6) {
			return accept(user, method.substring(0, method.length() - 6), String.valueOf(a.get(0)));
		} else if (method.endsWith("Release")) {
			linked(user).remove(method.substring(0, method.length() - 7));
			acceptModified.put(user, System.currentTimeMillis());
			return null;
		} else if (method.equals("getAcceptStatus")) {
			return map("executing", false, "lastModified", acceptModified.get(user));
		} else if (method.equals("addFriend")) {
			String friend = (String) a.get(0);
			if (friend.equals(user) || !friends(user).add(friend)) {
				return 1;
			}
			friends(friend).add(user);
			return 0;
		} else if (method.equals("deleteFriends")) {
			for (Object friend : (List<Object>) a.get(0)) {
				friends(user).remove(friend);
				friends((String) friend).remove(user);
			}
			return null;
		} else if (method.equals("getFriends")) {
			List<String> list = new ArrayList<String>(friends((String) a.get(0)));
			long offset = offset(a.get(2));
			int limit = limit(a.get(1));
			return map("nextOffset", offset + limit < list.size() ? offset + limit : -1,
					"friendList", page(list, (int) offset, limit));
		} else if (method.equals("getMixiFriends") || method.equals("getTwitterFriends") || method.equals("getFacebookFriends")) {
			String network = method.substring(3, method.length() - 7).toLowerCase();
			List<String> ids = network(user, network);
			int argOffset = network.equals("facebook") ? 2 : 3;
			long offset = offset(a.get(argOffset));
			int limit = limit(a.get(argOffset - 1));
			List<Object> list = new ArrayList<Object>();
			for (String id : page(ids, (int) offset, limit)) {
				list.add(network.equals("mixi") ? id : map("melvozaId", id, "friend", friends(user).contains(id)));
			}
			Map<String, Object> json = map("nextOffset", offset + limit < ids.size() ? offset + limit : -1,
					network + "FriendList", list);
			if (network.equals("twitter")) {
				json.put("nextCursor", offset + limit < ids.size() ? offset + limit : 0);
			}
			return json;
		}
		throw new Refused(-32601, "method not found: " + method);
	}
}
