/*
 * Stand-in for the old Facebook Android SDK's com.facebook.android.Facebook (served by no
 * registry), a plain sign-in service for this app:
 * - authorize signs in the person whose e-mail the system property "facebook.user" names; the
 *   access token is "(that e-mail):(random hex)", so the app's own server can tell whose it is.
 * - request answers the Graph API calls the app makes as the service does on success; the friend
 *   list comes from the system property "facebook.friends" ("id=Name;id=Name"), empty when unset.
 * - every post (request to a feed, dialog) is written as one JSON line to the file the system
 *   property "facebook.posts.log" names (default (java.io.tmpdir)/facebook-posts.log) and to
 *   the Android log.
 */
package com.facebook.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Facebook {

	public static final String TOKEN = "access_token";
	private static final String EXPIRES = "expires_in";
	private static final long TOKEN_LIFETIME_SECONDS = 60L * 24 * 60 * 60;
	private static final String LOG_TAG = "Facebook";
	private static final AtomicLong lastPostId = new AtomicLong(System.currentTimeMillis());

	private final String appId;
	private final Session session = new Session();

	public interface DialogListener {

		void onComplete(Bundle values);

		void onFacebookError(FacebookError e);

		void onError(DialogError e);

		void onCancel();
	}

	public Facebook(String appId) {
		this.appId = appId;
	}

	public String getAppId() {
		return appId;
	}

	public Session getSession() {
		return session;
	}

	public boolean isSessionValid() {
		return session.accessToken != null && System.currentTimeMillis() < session.expires;
	}

	public String getAccessToken() {
		return session.accessToken;
	}

	/**
	 * The user grants the permissions asked for. As with the service's login, the listener hears
	 * of it on the main thread after this call has returned; with no "facebook.user" set, nobody
	 * signs in and the login ends as cancelled.
	 */
	public void authorize(Activity activity, final String[] permissions, final DialogListener listener) {
		final String user = System.getProperty("facebook.user", "");
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (user.isEmpty()) {
					Log.w(LOG_TAG, "no Facebook user set (system property facebook.user), login cancelled");
					listener.onCancel();
					return;
				}
				session.user = user;
				session.accessToken = user + ":" + UUID.randomUUID().toString().replace("-", "");
				session.expires = System.currentTimeMillis() + TOKEN_LIFETIME_SECONDS * 1000;
				session.permissions = Arrays.asList(permissions);
				Bundle values = new Bundle();
				values.putString(TOKEN, session.accessToken);
				values.putString(EXPIRES, String.valueOf(TOKEN_LIFETIME_SECONDS));
				listener.onComplete(values);
			}
		});
	}

	/**
	 * authorize completes without starting an activity, so there is no result to take here.
	 */
	public void authorizeCallback(int requestCode, int resultCode, Intent data) {
	}

	public void logout(Context context) {
		session.closeAndClearTokenInformation();
	}

	/**
	 * Answers GET "me", "me/permissions", "me/friends" and POST "(id)/feed" for the signed-in
	 * user. A token that is not the session's (params' access_token, else the session's own) gets
	 * the service's OAuthException.
	 */
	public String request(String graphPath, Bundle params, String httpMethod) throws IOException {
		String token = params.containsKey(TOKEN) ? params.getString(TOKEN) : session.accessToken;
		try {
			if (!isSessionValid() || !session.accessToken.equals(token)) {
				return error("OAuthException", "Error validating access token");
			}
			if ("POST".equals(httpMethod) && graphPath.endsWith("/feed")) {
				String target = graphPath.substring(0, graphPath.length() - "/feed".length());
				String postId = ("me".equals(target) ? session.user : target) + "_" + lastPostId.incrementAndGet();
				return new JSONObject().put("id", record("POST " + graphPath, params, postId)).toString();
			}
			if ("GET".equals(httpMethod) && "me".equals(graphPath)) {
				return new JSONObject().put("id", session.user).toString();
			}
			if ("GET".equals(httpMethod) && "me/permissions".equals(graphPath)) {
				JSONObject granted = new JSONObject();
				for (String permission : session.permissions) {
					granted.put(permission, 1);
				}
				return new JSONObject().put("data", new JSONArray().put(granted)).toString();
			}
			if ("GET".equals(httpMethod) && "me/friends".equals(graphPath)) {
				JSONArray friends = new JSONArray();
				for (String friend : System.getProperty("facebook.friends", "").split(";")) {
					int eq = friend.indexOf('=');
					if (eq > 0) {
						friends.put(new JSONObject().put("id", friend.substring(0, eq).trim())
								.put("name", friend.substring(eq + 1).trim()));
					}
				}
				return new JSONObject().put("data", friends).toString();
			}
			return error("GraphMethodException", "Unsupported " + httpMethod + " request: " + graphPath);
		} catch (JSONException e) {
			throw new IOException(e);
		}
	}

	/**
	 * The dialog as the user sends it: the post is recorded, and the listener hears of it with its
	 * post_id on the main thread after this call has returned.
	 */
	public void dialog(Context context, final String action, final Bundle params, final DialogListener listener) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (!isSessionValid()) {
					listener.onFacebookError(new FacebookError("Error validating access token"));
					return;
				}
				Bundle values = new Bundle();
				values.putString("post_id", record("dialog " + action, params, session.user + "_" + lastPostId.incrementAndGet()));
				listener.onComplete(values);
			}
		});
	}

	private static String error(String type, String message) throws JSONException {
		return new JSONObject().put("error", new JSONObject().put("type", type).put("message", message)).toString();
	}

	/**
	 * Writes the post (its parameters without the token) as one JSON line; returns its id.
	 */
	private String record(String what, Bundle params, String postId) {
		File file = new File(System.getProperty("facebook.posts.log",
				new File(System.getProperty("java.io.tmpdir"), "facebook-posts.log").getPath()));
		try {
			JSONObject asked = new JSONObject();
			for (String key : params.keySet()) {
				if (!TOKEN.equals(key)) {
					asked.put(key, params.getString(key));
				}
			}
			String line = new JSONObject().put("post", what).put("id", postId).put("user", session.user)
					.put("params", asked).toString();
			Log.i(LOG_TAG, line);
			Writer writer = new OutputStreamWriter(new FileOutputStream(file, true), StandardCharsets.UTF_8);
			try {
				writer.write(line + "\n");
			} finally {
				writer.close();
			}
		} catch (JSONException | IOException e) {
			Log.e(LOG_TAG, "could not record the post in " + file, e);
		}
		return postId;
	}
}
