package com.dordero.android.idrivesync.twitter;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import twitter4j.OAuthAuthorization;
import twitter4j.RequestToken;
import twitter4j.TwitterException;

/**
 * Gets a Twitter request token for this app and hands its authorization URL to the caller,
 * which opens it in TwitterWebview. The OAuth session and the request token stay here for
 * TwitterWebview, which trades them for the access token.
 */
public class TwitterAuthenticateTask extends AsyncTask<Void, Void, String> {

	public static final String CONSUMER_KEY = "YOUR_TWITTER_CONSUMER_KEY";
	public static final String CONSUMER_SECRET = "YOUR_TWITTER_CONSUMER_SECRET";
	public static final String CALLBACK_URL = "x-oauthflow-twitter://callback";

	public interface TwitterAuthenticateTaskInterface {
		void openTwitterWebview(String authUrl);
	}

	static OAuthAuthorization oAuth;
	static RequestToken requestToken;

	private Context context;
	private TwitterAuthenticateTaskInterface listener;
	private String error;

	public TwitterAuthenticateTask(Context context, TwitterAuthenticateTaskInterface listener) {
		this.context = context;
		this.listener = listener;
	}

	@Override
	protected String doInBackground(Void... params) {
		try {
			oAuth = OAuthAuthorization.newBuilder().oAuthConsumer(CONSUMER_KEY, CONSUMER_SECRET).build();
			requestToken = oAuth.getOAuthRequestToken(CALLBACK_URL);
			return requestToken.getAuthorizationURL();
		} catch (TwitterException e) {
			e.printStackTrace();
			error = e.isCausedByNetworkIssue() ? "No internet Connection" : e.getMessage();
			return null;
		}
	}

	@Override
	protected void onPostExecute(String authUrl) {
		if (authUrl != null) {
			listener.openTwitterWebview(authUrl);
		} else {
			Toast.makeText(context, error, Toast.LENGTH_SHORT).show();
		}
	}
}
