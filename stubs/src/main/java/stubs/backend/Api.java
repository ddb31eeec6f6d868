// This project's stand-in for the app's backend (the /api/<endpoint> routes), written for this project
// from what the app sends and reads. Users, tokens, follows (with private-profile requests), posts and
// their pictures, likes, comments, wish lists, notifications and devices live in memory.
// Replies: status "true"/"false" strings, error and msg, every key present ("" or "0", never null).
// Also answers the Facebook Graph friend list (graphFriends), since that needs the users.
package stubs.backend;

import stubs.backend.BackendServer.Part;
import stubs.backend.BackendServer.Req;
import stubs.backend.BackendServer.Res;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static stubs.backend.BackendServer.Json.obj;

public final class Api {

	static final String BAD_TOKEN = "Access Token is invalid, please login again.";
	static final int PAGE_SIZE = 10;
	static final int EXPLORE_PAGE_SIZE = 30; // the Explore grid only ever asks for page 1

	public static final class User {
		public final int id;
		public String email, passwordHash = "", fbId = "", fbToken = "";
		public String username = "", firstName = "", lastName = "", userBio = "", phone = "", userImage = "";
		public String locationText = "", latitude = "", longitude = "", profileType = "public", nearbySearchKm = "100";
		public String pushLikes = "1", pushComments = "1", pushFollow = "1", admin = "0";
		public final Set<Integer> wishlist = new LinkedHashSet<>();

		User(int id, String email) {
			this.id = id;
			this.email = email;
		}
	}

	public static final class Post {
		public final int id;
		public final User user;
		public String dishName, restaurantName, restaurantLat, restaurantLong, review, imageFile;
		public float rating;
		public final long created = System.currentTimeMillis();
		public long updated = created;
		public final Set<Integer> likes = new LinkedHashSet<>();
		public final List<Comment> comments = new ArrayList<>();

		Post(int id, User user) {
			this.id = id;
			this.user = user;
		}

		boolean hasCoords() {
			return !restaurantLat.isEmpty() && !restaurantLong.isEmpty();
		}
	}

	public static final class Comment {
		public final User user;
		public final String text;
		public final List<User> tagged;
		public final long created = System.currentTimeMillis();

		Comment(User user, String text, List<User> tagged) {
			this.user = user;
			this.text = text;
			this.tagged = tagged;
		}
	}

	/** follower -> followee; pending until a private followee accepts (acceptToken is the key to accept). */
	public static final class Follow {
		public final User follower, followee;
		public boolean accepted;
		public final String acceptToken = UUID.randomUUID().toString();

		Follow(User follower, User followee) {
			this.follower = follower;
			this.followee = followee;
		}
	}

	/** type: like, comment, following, friend_request. */
	public static final class Notification {
		public final User recipient, sender;
		public final String type;
		public final Post post;
		public final long created = System.currentTimeMillis();
		public boolean read;

		Notification(User recipient, User sender, String type, Post post) {
			this.recipient = recipient;
			this.sender = sender;
			this.type = type;
			this.post = post;
		}
	}

	public static final class Device {
		public final User user;
		public final String deviceToken, newUser;

		Device(User user, String deviceToken, String newUser) {
			this.user = user;
			this.deviceToken = deviceToken;
			this.newUser = newUser;
		}
	}

	final Map<Integer, User> users = new LinkedHashMap<>();
	final Map<String, User> tokens = new HashMap<>();
	final List<Follow> follows = new ArrayList<>();
	final Map<Integer, Post> posts = new LinkedHashMap<>();
	final List<Notification> notifications = new ArrayList<>();
	final Map<String, Device> devices = new LinkedHashMap<>();
	final List<String> reports = new ArrayList<>(); // "<feed_id>:<user_id>"
	final Map<String, byte[]> images = new HashMap<>();
	final Map<String, Integer> dishIds = new LinkedHashMap<>(), restaurantIds = new HashMap<>();
	private int nextUserId = 1, nextPostId = 1, nextOtherId = 1; // other: dish and restaurant ids

	// ---- dispatch ----

	synchronized Res call(String endpoint, Req r) {
		Map<String, Object> reply;
		switch (endpoint) {
			case "login": reply = login(r); break;
			case "facebook": reply = facebook(r); break;
			case "forgotpassword": reply = forgotPassword(r); break;
			case "dishes": reply = dishes(r); break;
			default: {
				User me = tokens.get(r.get("access_token"));
				Follow accept = "userfollow".equals(endpoint) ? acceptRequest(r.get("access_token")) : null;
				if (me == null && accept == null) {
					reply = fail(BAD_TOKEN);
					if (endpoint.equals("feed")) {
						reply.put("totalfeeds", "0"); // the Nearby and Explore readers need it before error
					}
				} else {
					reply = authed(endpoint, me, accept, r);
					if (reply == null) {
						return Res.json(404, fail("Unknown endpoint: " + endpoint));
					}
				}
			}
		}
		return Res.json(200, reply);
	}

	private Map<String, Object> authed(String endpoint, User me, Follow accept, Req r) {
		switch (endpoint) {
			case "profile": return profile(me, r);
			case "updatelocation": return updateLocation(me, r, true);
			case "locationupdate": return updateLocation(me, r, false);
			case "registerdevice":
			case "register": return registerDevice(me, r);
			case "unregisterdevice": return unregisterDevice(me, r);
			case "userprofile": return userProfile(me, r);
			case "feed": return feed(me, r);
			case "showfeed": return showFeed(me, r);
			case "searchfeed": return searchFeed(me, r);
			case "addfeed": return addFeed(me, r);
			case "updatefeed": return updateFeed(me, r);
			case "deletefeed": return deleteFeed(me, r);
			case "likefeed": return likeFeed(me, r);
			case "feedlikes": return feedLikes(me, r);
			case "addfeedcomments": return comments(me, r);
			case "feedabouse": return reportFeed(me, r);
			case "userwishlist": return wishlist(me, r);
			case "searchuser": return searchUser(me, r);
			case "searchfriend": return searchFriend(me, r);
			case "userfollow": return accept != null ? approve(accept, r) : userFollow(me, r);
			case "followers": return followList(me, r, true);
			case "followings": return followList(me, r, false);
			case "facebook_friends": return facebookFriends(me, r);
			case "shownotification": return showNotifications(me, r);
			case "showfriendrequestnotification": return friendRequests(me);
			case "cancelfriendrequest": return cancelRequest(me, r);
			case "acceptfriendrequest": return acceptFriendRequest(me, r);
			default: return null;
		}
	}

	// ---- accounts ----

	private Map<String, Object> login(Req r) {
		String email = r.get("email").trim().toLowerCase(Locale.ROOT);
		String password = r.get("password");
		if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
			return fail("Please enter a valid email address");
		}
		if (password.isEmpty()) {
			return fail("Please enter your password");
		}
		User u = userByEmail(email);
		String newUser = "0";
		if (u == null) {
			u = newUser(email);
			u.passwordHash = hash(password);
			newUser = "1";
		} else if (u.passwordHash.isEmpty()) {
			return fail("This account uses Facebook login");
		} else if (!u.passwordHash.equals(hash(password))) {
			return fail("Invalid email or password");
		}
		Map<String, Object> user = account(u, newToken(u), r.base);
		return obj("status", "true", "flag", "email", "msg", newUser.equals("1") ? "Account created" : "Login successful",
				"newuser", newUser, "user", List.of(user), "profile", List.of(user));
	}

	private Map<String, Object> facebook(Req r) {
		String fbId = r.get("fb_id"), email = r.get("email").trim().toLowerCase(Locale.ROOT);
		if (fbId.isEmpty()) {
			return fail("Facebook id is missing");
		}
		User u = null;
		for (User x : users.values()) {
			if (fbId.equals(x.fbId)) {
				u = x;
			}
		}
		if (u == null && !email.isEmpty()) {
			u = userByEmail(email);
		}
		String newUser = "0";
		if (u == null) {
			u = newUser(email);
			newUser = "1";
		}
		u.fbId = fbId;
		u.fbToken = r.get("fb_token");
		if (newUser.equals("1")) {
			// Every other Facebook user is a Facebook friend here: each hears that this one joined.
			for (User x : users.values()) {
				if (x != u && !x.fbId.isEmpty()) {
					notifications.add(new Notification(x, u, "facebook_friend", null));
				}
			}
		}
		Map<String, Object> user = account(u, newToken(u), r.base);
		return obj("status", "true", "flag", "facebook", "msg", "Login successful", "newuser", newUser,
				"user", List.of(user), "profile", List.of(user));
	}

	private Map<String, Object> forgotPassword(Req r) {
		User u = userByEmail(r.get("email").trim());
		if (u == null) {
			return fail("This email address is not registered");
		}
		return ok("A link to reset your password has been sent to " + u.email);
	}

	private Map<String, Object> profile(User me, Req r) {
		String username = r.get("username").trim();
		if (!username.isEmpty() && usernameTaken(username, me)) {
			return fail("Username already taken");
		}
		me.username = or(username, me.username);
		me.firstName = or(r.get("first_name").trim(), me.firstName);
		me.userImage = or(r.get("user_image"), me.userImage);
		me.locationText = or(r.get("location_text"), me.locationText);
		me.latitude = or(r.get("latitude"), me.latitude);
		me.longitude = or(r.get("longitude"), me.longitude);
		me.profileType = "private".equalsIgnoreCase(r.get("profile_type")) ? "private"
				: "public".equalsIgnoreCase(r.get("profile_type")) ? "public" : me.profileType;
		me.nearbySearchKm = r.get("nearby_search_km").matches("\\d+(\\.\\d+)?") ? r.get("nearby_search_km") : me.nearbySearchKm;
		me.pushLikes = flag(r.get("push_notification_likes"), me.pushLikes);
		me.pushComments = flag(r.get("push_notification_comments"), me.pushComments);
		me.pushFollow = flag(r.get("push_notification_follow"), me.pushFollow);
		// bio and phone may be cleared, so a sent value (even "") is kept
		if (r.params.containsKey("user_bio")) {
			me.userBio = r.get("user_bio");
		}
		if (r.params.containsKey("phone")) {
			me.phone = r.get("phone");
		}
		Map<String, Object> reply = ok("Profile updated");
		reply.put("user", List.of(account(me, r.get("access_token"), r.base)));
		return reply;
	}

	private Map<String, Object> updateLocation(User me, Req r, boolean withUsername) {
		String username = r.get("username").trim();
		if (withUsername && !username.isEmpty()) {
			if (usernameTaken(username, me)) {
				return fail("Username already taken");
			}
			me.username = username;
		}
		me.locationText = or(r.get("location_text"), me.locationText);
		me.latitude = or(r.get("latitude"), me.latitude);
		me.longitude = or(r.get("longitude"), me.longitude);
		return ok("Location updated");
	}

	private Map<String, Object> registerDevice(User me, Req r) {
		String token = or(r.get("android_device_token"), r.get("regId"));
		if (token.isEmpty()) {
			return fail("Device token is missing");
		}
		devices.put(token, new Device(me, token, or(r.get("newuser"), r.get("flag"))));
		return ok("Device registered");
	}

	private Map<String, Object> unregisterDevice(User me, Req r) {
		devices.remove(r.get("android_device_token"));
		tokens.remove(r.get("access_token")); // the app calls this on logout
		return ok("Device unregistered");
	}

	private Map<String, Object> userProfile(User me, Req r) {
		User u;
		if (!r.get("user_id").isEmpty() && !r.get("user_id").equals("0")) {
			u = users.get(toInt(r.get("user_id")));
		} else {
			u = userByUsername(r.get("username").trim().replaceFirst("^@", ""));
		}
		if (u == null) {
			return fail("User not found");
		}
		Follow f = follow(me, u);
		Map<String, Object> user = obj("user_id", id(u), "username", u.username, "first_name", u.firstName,
				"user_bio", u.userBio, "phone", u.phone, "location_text", u.locationText,
				"latitude", num(u.latitude), "longitude", num(u.longitude), "profile_type", u.profileType,
				"user_image", u.userImage, "followers", count(followers(u)), "following", count(following(u)),
				"feeds", count(postsBy(u)), "wishlist_count", String.valueOf(u.wishlist.size()),
				"is_following", u == me || f == null ? "0" : f.accepted ? "1" : "2",
				"nearby_search_km", u.nearbySearchKm, "push_notification_likes", u.pushLikes,
				"push_notification_comments", u.pushComments, "push_notification_follow", u.pushFollow);
		List<Object> feed = new ArrayList<>(), wish = new ArrayList<>();
		if (canSee(me, u)) {
			List<Post> own = postsBy(u);
			own.sort(NEWEST);
			for (Post p : own) {
				feed.add(feedItem(p, me, r.base, false));
			}
			for (int id : u.wishlist) {
				Post p = posts.get(id);
				if (p != null && canSee(me, p.user)) {
					wish.add(0, feedItem(p, me, r.base, false));
				}
			}
		}
		Map<String, Object> reply = ok("");
		reply.put("user", List.of(user));
		reply.put("feed", feed);
		reply.put("wishlist", wish);
		return reply;
	}

	// ---- posts ----

	private Map<String, Object> feed(User me, Req r) {
		String type = r.get("feed_type");
		List<Post> list = new ArrayList<>();
		for (Post p : posts.values()) {
			if (canSee(me, p.user)) {
				list.add(p);
			}
		}
		Map<Post, Double> distance = new HashMap<>();
		if (type.equals("2")) {
			double[] at = Places.latLng(r.get("user_lat") + "," + r.get("user_long"));
			if (at == null) {
				at = Places.latLng(me.latitude + "," + me.longitude);
			}
			double maxKm = toDouble(me.nearbySearchKm, 100);
			List<Post> near = new ArrayList<>();
			for (Post p : list) {
				double[] pl = Places.latLng(postLat(p) + "," + postLong(p));
				if (at != null && pl != null && (pl[0] != 0 || pl[1] != 0)) {
					double d = PlacesData.km(at[0], at[1], pl[0], pl[1]);
					if (d <= maxKm) {
						near.add(p);
						distance.put(p, d);
					}
				}
			}
			near.sort(Comparator.comparingDouble(distance::get));
			list = near;
		} else if (type.equals("3")) {
			list.sort(Comparator.comparingInt((Post p) -> p.likes.size()).reversed().thenComparing(NEWEST));
		} else {
			list.sort(NEWEST);
		}
		int size = type.equals("3") ? EXPLORE_PAGE_SIZE : PAGE_SIZE;
		int page = Math.max(1, toInt(r.get("page")));
		int from = (page - 1) * size;
		if (from >= list.size()) {
			Map<String, Object> reply = fail(page == 1 ? "No feeds found" : "No more feeds");
			reply.put("totalfeeds", String.valueOf(list.size()));
			return reply;
		}
		List<Object> items = new ArrayList<>();
		for (Post p : list.subList(from, Math.min(list.size(), from + size))) {
			Map<String, Object> item = feedItem(p, me, r.base, type.equals("3"));
			if (distance.containsKey(p)) {
				item.put("distance", String.format(Locale.US, "%.1f", distance.get(p)));
			}
			items.add(item);
		}
		return obj("status", "true", "msg", "", "totalfeeds", String.valueOf(list.size()), "feed", items);
	}

	private Map<String, Object> showFeed(User me, Req r) {
		Post p = posts.get(toInt(r.get("feed_id")));
		if (p == null || !canSee(me, p.user)) {
			return fail("Feed not found");
		}
		return obj("status", "true", "msg", "", "feed", List.of(feedItem(p, me, r.base, false)));
	}

	private Map<String, Object> searchFeed(User me, Req r) {
		String dish = r.get("dish_name").trim();
		List<Post> list = new ArrayList<>();
		for (Post p : posts.values()) {
			if (p.dishName.equalsIgnoreCase(dish) && canSee(me, p.user)) {
				list.add(p);
			}
		}
		if (list.isEmpty()) {
			return fail("No feeds found");
		}
		list.sort(NEWEST);
		List<Object> items = new ArrayList<>();
		for (Post p : list) {
			items.add(feedItem(p, me, r.base, false));
		}
		return obj("status", "true", "msg", "", "feed", items);
	}

	private Map<String, Object> dishes(Req r) {
		String q = r.get("dish_name").trim().toLowerCase(Locale.ROOT);
		Map<String, List<Post>> byDish = new LinkedHashMap<>();
		for (Post p : posts.values()) {
			if (p.dishName.toLowerCase(Locale.ROOT).contains(q)) {
				byDish.computeIfAbsent(p.dishName.toLowerCase(Locale.ROOT), k -> new ArrayList<>()).add(p);
			}
		}
		if (byDish.isEmpty()) {
			return fail("No dishes found");
		}
		List<Object> list = new ArrayList<>();
		for (List<Post> ps : byDish.values()) {
			Post latest = ps.get(ps.size() - 1);
			list.add(obj("dish_id", String.valueOf(dishId(latest.dishName)), "dish_name", latest.dishName,
					"image_url", r.base + "images", "dish_image", latest.imageFile, "total", String.valueOf(ps.size())));
		}
		return obj("status", "true", "msg", "", "dish", list);
	}

	private Map<String, Object> addFeed(User me, Req r) {
		String dish = r.get("dish_name").trim(), restaurant = r.get("restaurant_name").trim();
		if (dish.isEmpty()) {
			return fail("Please enter the dish name");
		}
		Post p = new Post(nextPostId++, me);
		p.dishName = dish;
		p.restaurantName = restaurant;
		p.restaurantLat = Places.latLng(r.get("restaurant_lat") + "," + r.get("restaurant_long")) == null ? "" : r.get("restaurant_lat").trim();
		p.restaurantLong = p.restaurantLat.isEmpty() ? "" : r.get("restaurant_long").trim();
		p.rating = (float) toDouble(r.get("feed_rating"), 0);
		p.review = r.get("feed_review");
		p.imageFile = "";
		Part image = r.files.get("feed_image");
		if (image != null) {
			String ext = image.filename.toLowerCase(Locale.ROOT).endsWith(".png") ? ".png" : ".jpg";
			p.imageFile = "feed" + p.id + "-" + UUID.randomUUID().toString().substring(0, 8) + ext;
			images.put(p.imageFile, image.bytes);
		}
		dishId(dish);
		posts.put(p.id, p);
		Map<String, Object> reply = ok("Feed posted");
		reply.put("feed_id", String.valueOf(p.id));
		return reply;
	}

	private Map<String, Object> updateFeed(User me, Req r) {
		Post p = posts.get(toInt(r.get("feed_id")));
		if (p == null || p.user != me) {
			return fail("Feed not found");
		}
		if (!r.get("feed_rating").isEmpty()) {
			p.rating = (float) toDouble(r.get("feed_rating"), p.rating);
		}
		p.review = r.get("feed_review");
		p.updated = System.currentTimeMillis();
		return ok("Feed updated");
	}

	private Map<String, Object> deleteFeed(User me, Req r) {
		Post p = posts.get(toInt(r.get("feed_id")));
		if (p == null || p.user != me) {
			return fail("Feed not found");
		}
		posts.remove(p.id);
		images.remove(p.imageFile);
		for (User u : users.values()) {
			u.wishlist.remove(p.id);
		}
		notifications.removeIf(n -> n.post == p);
		return ok("Feed deleted");
	}

	private Map<String, Object> likeFeed(User me, Req r) {
		Post p = visiblePost(me, r);
		if (p == null) {
			return fail("Feed not found");
		}
		if (r.get("action_type").equals("0")) {
			p.likes.remove(me.id);
			notifications.removeIf(n -> n.post == p && n.sender == me && n.type.equals("like"));
			return ok("Feed unliked");
		}
		if (p.likes.add(me.id) && p.user != me) {
			notifications.add(new Notification(p.user, me, "like", p));
		}
		return ok("Feed liked");
	}

	private Map<String, Object> feedLikes(User me, Req r) {
		Post p = visiblePost(me, r);
		if (p == null) {
			return fail("Feed not found");
		}
		if (p.likes.isEmpty()) {
			return fail("No likes yet");
		}
		List<Object> list = new ArrayList<>();
		for (int id : p.likes) {
			User u = users.get(id);
			list.add(obj("user_id", id(u), "first_name", u.firstName, "username", u.username,
					"user_bio", u.userBio, "user_image", u.userImage));
		}
		return obj("status", "true", "msg", "", "likes", list);
	}

	private Map<String, Object> comments(User me, Req r) {
		Post p = visiblePost(me, r);
		if (p == null) {
			return fail("Feed not found");
		}
		String text = r.get("comment").trim();
		if (!text.isEmpty()) {
			// tagged_users is a JSON array of usernames that may repeat earlier picks: keep those mentioned here
			List<String> names = new ArrayList<>();
			Matcher m = Pattern.compile("\"((?:[^\"\\\\]|\\\\.)*)\"").matcher(r.get("tagged_users"));
			while (m.find()) {
				names.add(m.group(1));
			}
			names.addAll(mentions(text));
			List<User> tagged = new ArrayList<>();
			for (String name : names) {
				User u = userByUsername(name);
				if (u != null && !tagged.contains(u) && text.contains("@" + u.username)) {
					tagged.add(u);
				}
			}
			p.comments.add(new Comment(me, text, tagged));
			if (p.user != me) {
				notifications.add(new Notification(p.user, me, "comment", p));
			}
		}
		List<Object> list = new ArrayList<>();
		for (Comment c : p.comments) {
			List<Object> tagged = new ArrayList<>();
			for (User u : c.tagged) {
				tagged.add(obj("username", u.username, "user_id", id(u)));
			}
			list.add(obj("comment", c.text, "username", c.user.username, "first_name", c.user.firstName,
					"user_id", id(c.user), "comment_posted_time", ago(c.created), "user_image", c.user.userImage,
					"users", List.of(tagged)));
		}
		return obj("status", "true", "msg", text.isEmpty() ? "" : "Comment added", "comments", list);
	}

	private Map<String, Object> reportFeed(User me, Req r) {
		Post p = visiblePost(me, r);
		if (p == null) {
			return fail("Feed not found");
		}
		reports.add(p.id + ":" + me.id);
		return ok("Feed reported to the administrator");
	}

	private Map<String, Object> wishlist(User me, Req r) {
		Post p = visiblePost(me, r);
		if (p == null) {
			return fail("Feed not found");
		}
		if (r.get("action").equals("0")) {
			me.wishlist.remove(p.id);
			return ok("Removed from your wish list");
		}
		me.wishlist.add(p.id);
		return ok("Added to your wish list");
	}

	// ---- people ----

	private Map<String, Object> searchUser(User me, Req r) {
		String q = r.get("name").trim().toLowerCase(Locale.ROOT);
		List<Object> list = new ArrayList<>();
		for (User u : users.values()) {
			boolean named = !u.username.isEmpty() || !u.firstName.isEmpty();
			if (u != me && named && (u.username.toLowerCase(Locale.ROOT).contains(q) || u.firstName.toLowerCase(Locale.ROOT).contains(q))) {
				list.add(obj("user_id", id(u), "first_name", u.firstName, "username", u.username,
						"user_bio", u.userBio, "user_image", u.userImage));
			}
		}
		return list.isEmpty() ? fail("No users found") : obj("status", "true", "msg", "", "user", list);
	}

	private Map<String, Object> searchFriend(User me, Req r) {
		String q = r.get("name").trim().toLowerCase(Locale.ROOT);
		Set<User> pool = new LinkedHashSet<>();
		for (Follow f : follows) {
			if (f.accepted && f.follower == me) {
				pool.add(f.followee);
			} else if (f.accepted && f.followee == me) {
				pool.add(f.follower);
			}
		}
		pool.addAll(users.values()); // friends first, then everyone else
		List<Object> list = new ArrayList<>();
		for (User u : pool) {
			if (u != me && !u.username.isEmpty() && (u.firstName.toLowerCase(Locale.ROOT).startsWith(q)
					|| u.username.toLowerCase(Locale.ROOT).startsWith(q))) {
				list.add(obj("user_id", id(u), "first_name", u.firstName, "last_name", u.lastName, "username", u.username));
			}
		}
		return list.isEmpty() ? fail("No users found") : obj("status", "true", "msg", "", "user", list);
	}

	private Map<String, Object> userFollow(User me, Req r) {
		User target = users.get(toInt(r.get("user_id")));
		if (target == null) {
			return fail("User not found");
		}
		if (target == me) {
			return fail("You cannot follow yourself");
		}
		Follow f = follow(me, target);
		if (r.get("action").equals("0")) {
			if (f != null) {
				follows.remove(f);
				notifications.removeIf(n -> n.sender == me && n.recipient == target
						&& (n.type.equals("following") || n.type.equals("friend_request")));
			}
			return ok("Unfollowed");
		}
		if (f != null) {
			return ok(f.accepted ? "Already following" : "Follow request already sent");
		}
		f = new Follow(me, target);
		f.accepted = !target.profileType.equals("private");
		follows.add(f);
		notifications.add(new Notification(target, me, f.accepted ? "following" : "friend_request", null));
		return ok(f.accepted ? "Following" : "Follow request sent");
	}

	/** userfollow sent with a request's accept token (from showfriendrequestnotification): the target approves. */
	private Map<String, Object> approve(Follow f, Req r) {
		if (toInt(r.get("user_id")) != f.followee.id || r.get("action").equals("0")) {
			return fail("Invalid follow request");
		}
		f.accepted = true;
		notifications.removeIf(n -> n.type.equals("friend_request") && n.sender == f.follower && n.recipient == f.followee);
		return ok("Follow request accepted");
	}

	private Follow acceptRequest(String token) {
		for (Follow f : follows) {
			if (!f.accepted && f.acceptToken.equals(token)) {
				return f;
			}
		}
		return null;
	}

	private Map<String, Object> followList(User me, Req r, boolean followers) {
		User u = users.get(toInt(r.get("user_id")));
		if (u == null) {
			return fail("User not found");
		}
		if (!canSee(me, u)) {
			return fail("This profile is private");
		}
		List<Object> list = new ArrayList<>();
		for (User x : followers ? followers(u) : following(u)) {
			list.add(obj("user_id", id(x), "first_name", x.firstName, "username", x.username,
					"user_bio", x.userBio, "user_image", x.userImage));
		}
		String key = followers ? "followers" : "followings";
		return list.isEmpty() ? fail("No users found") : obj("status", "true", "msg", "", key, list);
	}

	private Map<String, Object> facebookFriends(User me, Req r) {
		Set<String> ids = new LinkedHashSet<>();
		Matcher m = Pattern.compile("[^\\[\\]\",\\s]+").matcher(r.get("friend_list"));
		while (m.find()) {
			ids.add(m.group());
		}
		List<Object> list = new ArrayList<>();
		for (User u : users.values()) {
			if (u != me && !u.fbId.isEmpty() && ids.contains(u.fbId)) {
				Follow f = follow(me, u);
				list.add(obj("user_id", id(u), "first_name", u.firstName, "username", u.username,
						"user_image", u.userImage, "flag", f != null && f.accepted ? "1" : "2"));
			}
		}
		return list.isEmpty() ? fail("None of your Facebook friends are here yet") : obj("status", "true", "msg", "", "user", list);
	}

	private Map<String, Object> showNotifications(User me, Req r) {
		List<Object> list = new ArrayList<>();
		boolean requestShown = false;
		for (int i = notifications.size() - 1; i >= 0; i--) {
			Notification n = notifications.get(i);
			if (n.recipient != me || (n.type.equals("friend_request") && requestShown)) {
				continue;
			}
			requestShown |= n.type.equals("friend_request");
			n.read = true;
			list.add(obj("notification_type", n.type, "first_name", n.sender.firstName, "username", n.sender.username,
					"user_id", id(n.recipient), "sender_id", id(n.sender), "sent_time", " " + ago(n.created),
					"user_image", n.sender.userImage, "image_url", n.post == null ? "" : r.base + "images",
					"feed_image", n.post == null ? "" : n.post.imageFile, "feed_id", n.post == null ? "" : id(n.post)));
		}
		for (Notification n : notifications) {
			if (n.recipient == me) {
				n.read = true;
			}
		}
		return list.isEmpty() ? fail("Currently no notifications") : obj("status", "true", "msg", "", "notification", list);
	}

	private Map<String, Object> friendRequests(User me) {
		List<Object> list = new ArrayList<>();
		for (Follow f : follows) {
			if (!f.accepted && f.followee == me) {
				User u = f.follower;
				list.add(obj("user_id", id(u), "sender_id", id(u), "first_name", u.firstName, "username", u.username,
						"user_image", u.userImage, "access_token", f.acceptToken));
			}
		}
		return list.isEmpty() ? fail("Currently no follow requests") : obj("status", "true", "msg", "", "notification", list);
	}

	private Map<String, Object> cancelRequest(User me, Req r) {
		User requester = users.get(toInt(r.get("user_id")));
		Follow f = requester == null ? null : follow(requester, me);
		if (f == null || f.accepted) {
			return fail("No follow request from this user");
		}
		follows.remove(f);
		notifications.removeIf(n -> n.type.equals("friend_request") && n.sender == requester && n.recipient == me);
		return ok("Follow request cancelled");
	}

	/** acceptfriendrequest: the signed-in user approves the pending request of user_id. */
	private Map<String, Object> acceptFriendRequest(User me, Req r) {
		User requester = users.get(toInt(r.get("user_id")));
		Follow f = requester == null ? null : follow(requester, me);
		if (f == null || f.accepted) {
			return fail("No follow request from this user");
		}
		f.accepted = true;
		notifications.removeIf(n -> n.type.equals("friend_request") && n.sender == requester && n.recipient == me);
		return ok("Follow request accepted");
	}

	/** GET graph/v2.2/me/friends?access_token=T: every other Facebook user of the backend, for the user whose fb_token is T. */
	synchronized Res graphFriends(Req r) {
		String token = r.get("access_token");
		User me = null;
		for (User u : users.values()) {
			if (!token.isEmpty() && token.equals(u.fbToken)) {
				me = u;
			}
		}
		if (me == null) {
			return Res.json(400, obj("error", obj("message", "Invalid OAuth access token.", "type", "OAuthException", "code", 190)));
		}
		List<Object> data = new ArrayList<>();
		for (User u : users.values()) {
			// The Graph API's friends edge lists only those friends of the token's user who also
			// use the same app, but this stub counts every other backend user with a Facebook id
			// as a friend, whether or not the two are linked.
			if (u != me && !u.fbId.isEmpty()) {
				String name = (u.firstName + " " + u.lastName).trim();
				data.add(obj("id", u.fbId, "first_name", u.firstName, "last_name", u.lastName,
						"name", name.isEmpty() ? u.username : name, "email", u.email,
						"picture", obj("data", obj("is_silhouette", true, "url", u.userImage))));
			}
		}
		return Res.json(200, obj("data", data, "summary", obj("total_count", data.size())));
	}

	// ---- the FeedItem (server-api.md §4): one superset for feed, showfeed, searchfeed and profiles ----

	private Map<String, Object> feedItem(Post p, User me, String base, boolean explore) {
		User u = p.user;
		Integer restaurantId = restaurantIds.computeIfAbsent(
				p.restaurantName.toLowerCase(Locale.ROOT) + "|" + p.restaurantLat + "|" + p.restaurantLong, k -> nextOtherId++);
		PlacesData.City city = p.hasCoords()
				? PlacesData.nearestCity(toDouble(p.restaurantLat, 0), toDouble(p.restaurantLong, 0), 60) : null;
		String avg = String.format(Locale.US, "%.1f", posts.values().stream()
				.filter(x -> x.dishName.equalsIgnoreCase(p.dishName) && x.restaurantName.equalsIgnoreCase(p.restaurantName))
				.mapToDouble(x -> x.rating).average().orElse(p.rating));
		List<Object> comments = new ArrayList<>();
		for (Comment c : p.comments) {
			comments.add(obj("username", c.user.username, "comment", c.text, "user_id", id(c.user)));
		}
		String images = base + "images";
		// Explore builds user_image_url + "/<size>/" + user_image, so there it gets a file name (ours) or ""
		String ownImage = u.userImage.startsWith(images + "/") ? u.userImage.substring(u.userImage.lastIndexOf('/') + 1) : "";
		String date = dateFormat.format(new Date(p.created));
		return obj("feed_id", id(p), "user_id", id(u), "username", u.username, "first_name", u.firstName,
				"dish_id", String.valueOf(dishId(p.dishName)), "restaurant_id", String.valueOf(restaurantId),
				"cuisine_id", "0", "id", String.valueOf(restaurantId), "profile_id", id(u), "obverio_admin", u.admin,
				"image_url", images, "feed_image", p.imageFile,
				"feed_thumb_image", p.imageFile.isEmpty() ? "" : images + "/thumb/" + p.imageFile,
				"feed_date_posted", date, "created_at", date, "updated_at", dateFormat.format(new Date(p.updated)),
				"feed_posted_time", ago(p.created), "feed_rating", String.valueOf(p.rating),
				"avg_ratings", avg, "avg_rating", avg, "feed_review", p.review, "tags", String.join(",", mentions(p.review)),
				"feed_like_count", String.valueOf(p.likes.size()), "feed_comment_count", String.valueOf(p.comments.size()),
				"feed_is_liked", p.likes.contains(me.id) ? "1" : "0", "feed_in_wishlist", me.wishlist.contains(p.id) ? "1" : "0",
				"feed_lat", postLat(p), "feed_long", postLong(p), "is_rest_lat_long", p.hasCoords() ? "1" : "0",
				"restaurant_name", p.restaurantName, "restaurant_lat", num(p.restaurantLat), "restaurant_long", num(p.restaurantLong),
				"restaurant_city_name", city == null ? "" : city.name,
				"restaurant_city_lat", city == null ? "0" : String.valueOf(city.lat),
				"restaurant_city_long", city == null ? "0" : String.valueOf(city.lng),
				"dish_name", p.dishName, "user_image", explore ? ownImage : u.userImage, "user_image_url", images,
				"user_thumb_image", u.userImage, "phone", u.phone, "user_bio", u.userBio, "latitude", num(u.latitude),
				"longitude", num(u.longitude), "location_text", u.locationText, "profile_type", u.profileType,
				"feed_comments", comments);
	}

	// ---- helpers ----

	private static final Comparator<Post> NEWEST = Comparator.comparingInt((Post p) -> p.id).reversed();
	private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);

	/** The login / facebook / profile user object: the union of what those readers take. */
	private Map<String, Object> account(User u, String token, String base) {
		return obj("user_id", id(u), "access_token", token, "email", u.email, "username", u.username,
				"first_name", u.firstName, "last_name", u.lastName, "user_bio", u.userBio,
				"push_notification_likes", u.pushLikes, "push_notification_comments", u.pushComments,
				"total_notifications", String.valueOf(notifications.stream().filter(n -> n.recipient == u && !n.read).count()),
				"push_notification_follow", u.pushFollow, "phone", u.phone, "profile_type", u.profileType,
				"location_text", u.locationText, "latitude", num(u.latitude), "longitude", num(u.longitude),
				"nearby_search_km", u.nearbySearchKm, "followers", count(followers(u)), "following", count(following(u)),
				"feeds", count(postsBy(u)), "user_image_url", "", "user_image", u.userImage);
	}

	User userByEmail(String email) {
		for (User u : users.values()) {
			if (!u.email.isEmpty() && u.email.equalsIgnoreCase(email.trim())) {
				return u;
			}
		}
		return null;
	}

	private User userByUsername(String name) {
		for (User u : users.values()) {
			if (!u.username.isEmpty() && u.username.equalsIgnoreCase(name.trim())) {
				return u;
			}
		}
		return null;
	}

	private boolean usernameTaken(String name, User me) {
		User u = userByUsername(name);
		return u != null && u != me;
	}

	private User newUser(String email) {
		User u = new User(nextUserId++, email);
		users.put(u.id, u);
		return u;
	}

	private String newToken(User u) {
		String t = UUID.randomUUID().toString().replace("-", "");
		tokens.put(t, u);
		return t;
	}

	private Follow follow(User from, User to) {
		for (Follow f : follows) {
			if (f.follower == from && f.followee == to) {
				return f;
			}
		}
		return null;
	}

	/** A viewer sees an author's posts when it is themselves, the author is public, or they follow them (accepted). */
	private boolean canSee(User viewer, User author) {
		Follow f = follow(viewer, author);
		return viewer == author || !author.profileType.equals("private") || (f != null && f.accepted);
	}

	private Post visiblePost(User me, Req r) {
		Post p = posts.get(toInt(r.get("feed_id")));
		return p != null && canSee(me, p.user) ? p : null;
	}

	private List<User> followers(User u) {
		List<User> list = new ArrayList<>();
		for (Follow f : follows) {
			if (f.accepted && f.followee == u) {
				list.add(f.follower);
			}
		}
		return list;
	}

	private List<User> following(User u) {
		List<User> list = new ArrayList<>();
		for (Follow f : follows) {
			if (f.accepted && f.follower == u) {
				list.add(f.followee);
			}
		}
		return list;
	}

	private List<Post> postsBy(User u) {
		List<Post> list = new ArrayList<>();
		for (Post p : posts.values()) {
			if (p.user == u) {
				list.add(p);
			}
		}
		return list;
	}

	private int dishId(String name) {
		return dishIds.computeIfAbsent(name.toLowerCase(Locale.ROOT), k -> nextOtherId++);
	}

	/** A post's place: the restaurant's coordinates, else the poster's, else "0". */
	private static String postLat(Post p) {
		return p.hasCoords() ? p.restaurantLat : num(p.user.latitude);
	}

	private static String postLong(Post p) {
		return p.hasCoords() ? p.restaurantLong : num(p.user.longitude);
	}

	private static List<String> mentions(String text) {
		List<String> names = new ArrayList<>();
		Matcher m = Pattern.compile("@(\\w+)").matcher(text);
		while (m.find()) {
			names.add(m.group(1));
		}
		return names;
	}

	private static String ago(long t) {
		long s = Math.max(0, (System.currentTimeMillis() - t) / 1000);
		long[] steps = {60, 60, 24, 7};
		String[] units = {"min", "hour", "day", "week"};
		if (s < 60) {
			return "just now";
		}
		long v = s / 60;
		int i = 0;
		while (i < 3 && v >= steps[i + 1]) {
			v /= steps[i + 1];
			i++;
		}
		return v + " " + units[i] + (v == 1 ? "" : "s") + " ago";
	}

	static Map<String, Object> ok(String msg) {
		return obj("status", "true", "msg", msg);
	}

	static Map<String, Object> fail(String error) {
		return obj("status", "false", "error", error, "msg", error);
	}

	private static String id(User u) {
		return String.valueOf(u.id);
	}

	private static String id(Post p) {
		return String.valueOf(p.id);
	}

	private static String count(List<?> list) {
		return String.valueOf(list.size());
	}

	private static String or(String value, String fallback) {
		return value == null || value.isEmpty() ? fallback : value;
	}

	private static String flag(String value, String fallback) {
		return value.equals("0") || value.equals("1") ? value : fallback;
	}

	/** A coordinate as a numeric string, "0" when unset or not a number. */
	private static String num(String s) {
		return Double.isNaN(toDouble(s, Double.NaN)) ? "0" : s.trim();
	}

	private static double toDouble(String s, double fallback) {
		try {
			return Double.parseDouble(s.trim());
		} catch (RuntimeException e) {
			return fallback;
		}
	}

	private static int toInt(String s) {
		try {
			return Integer.parseInt(s.trim());
		} catch (RuntimeException e) {
			return -1;
		}
	}

	private static String hash(String password) {
		try {
			byte[] d = MessageDigest.getInstance("SHA-256").digest(password.getBytes(StandardCharsets.UTF_8));
			StringBuilder sb = new StringBuilder();
			for (byte b : d) {
				sb.append(String.format("%02x", b));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
