package com.dordero.android.idrivesync.twitter;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import twitter4j.Twitter;
import twitter4j.TwitterException;

/**
 * Posts the given text as a status with the token that TwitterWebview stored. getResult() then
 * holds "SUCCESS", "retweet" for a duplicate status, "Authenticate" when there is no usable
 * token (the stored one is dropped, so the next login goes through the web page), or the error
 * text.
 */
public class TweetTask extends AsyncTask<String, Void, String> {

	public interface TweetTaskInterface {
		void onTweetTaskCompleted();
	}

	private Context context;
	private TweetTaskInterface listener;
	private String result;

	public TweetTask(Context context, TweetTaskInterface listener) {
		this.context = context;
		this.listener = listener;
	}

	@Override
	protected String doInBackground(String... params) {
		SharedPreferences settings = context.getSharedPreferences("IDriveSyncPrefFile", 0);
		String token = settings.getString("user_token", null);
		String secret = settings.getString("user_secret", null);
		if (token == null || secret == null) {
			forgetToken(settings);
			return "Authenticate";
		}
		Twitter twitter = Twitter.newBuilder()
				.oAuthConsumer(TwitterAuthenticateTask.CONSUMER_KEY, TwitterAuthenticateTask.CONSUMER_SECRET)
				.oAuthAccessToken(token, secret).build();
		try {
			twitter.v1().tweets().updateStatus(params[0]);
			return "SUCCESS";
		} catch (TwitterException e) {
			e.printStackTrace();
			if (e.getStatusCode() == 401) {
				forgetToken(settings);
				return "Authenticate";
			}
			// 187: status is a duplicate
			if (e.getErrorCode() == 187) {
				return "retweet";
			}
			return e.isErrorMessageAvailable() ? e.getErrorMessage() : e.getMessage();
		}
	}

	private void forgetToken(SharedPreferences settings) {
		settings.edit().remove("user_token").remove("user_secret").commit();
	}

	@Override
	protected void onPostExecute(String result) {
		this.result = result;
		listener.onTweetTaskCompleted();
	}

	public String getResult() {
		return result;
	}
}
