/*
 * Stand-in for com.facebook.Request of the Facebook SDK 3.x (sign-in service). No network: "me" and
 * "my friends" are answered from the identity the open session read from its settings file. As in
 * the SDK, executeAsync() delivers the answer later, on the main thread.
 *
 * Settings file keys: id, name, first_name, middle_name, last_name, email, gender, birthday
 * (DD/MM/YYYY, the order the app reads), friends (comma-separated ids) and friend.<id> (that friend's name).
 */
package com.facebook;

import android.os.Handler;
import android.os.Looper;

import com.facebook.model.GraphUser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class Request {

	public interface GraphUserCallback {
		void onCompleted(GraphUser user, Response response);
	}

	public interface GraphUserListCallback {
		void onCompleted(List<GraphUser> users, Response response);
	}

	private final Session session;
	private final GraphUserCallback userCallback;
	private final GraphUserListCallback userListCallback;

	private Request(Session session, GraphUserCallback userCallback,
			GraphUserListCallback userListCallback) {
		this.session = session;
		this.userCallback = userCallback;
		this.userListCallback = userListCallback;
	}

	public static Request newMeRequest(Session session, GraphUserCallback callback) {
		return new Request(session, callback, null);
	}

	public static Request newMyFriendsRequest(Session session, GraphUserListCallback callback) {
		return new Request(session, null, callback);
	}

	public void executeAsync() {
		final Properties identity = session.isOpened() ? session.identity : null;
		final Response response = new Response(identity == null ? new FacebookRequestError(
				"session is not open") : null);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (userCallback != null) {
					userCallback.onCompleted(identity == null ? null : me(identity), response);
				} else {
					userListCallback.onCompleted(identity == null ? new ArrayList<GraphUser>()
							: friends(identity), response);
				}
			}
		});
	}

	private static GraphUser me(Properties identity) {
		Map<String, Object> map = new HashMap<String, Object>();
		for (String key : identity.stringPropertyNames()) {
			if (!key.startsWith("friend")) {
				map.put(key, identity.getProperty(key));
			}
		}
		return new MapGraphUser(map);
	}

	private static List<GraphUser> friends(Properties identity) {
		List<GraphUser> users = new ArrayList<GraphUser>();
		for (String id : identity.getProperty("friends", "").split(",")) {
			id = id.trim();
			if (id.length() > 0) {
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("id", id);
				map.put("name", identity.getProperty("friend." + id));
				users.add(new MapGraphUser(map));
			}
		}
		return users;
	}

	private static class MapGraphUser implements GraphUser {

		private final Map<String, Object> map;

		MapGraphUser(Map<String, Object> map) {
			this.map = map;
		}

		public String getId() {
			return (String) map.get("id");
		}

		public String getName() {
			return (String) map.get("name");
		}

		public String getFirstName() {
			return (String) map.get("first_name");
		}

		public String getMiddleName() {
			return (String) map.get("middle_name");
		}

		public String getLastName() {
			return (String) map.get("last_name");
		}

		public String getBirthday() {
			return (String) map.get("birthday");
		}

		public Map<String, Object> asMap() {
			return map;
		}
	}
}
