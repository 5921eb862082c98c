package com.dordero.android.idrivesync.twitter;

import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.dordero.android.idrivesync.R;
import com.dordero.android.idrivesync.util.IDriveSyncActivity;

import twitter4j.AccessToken;
import twitter4j.TwitterException;

/**
 * Shows the Twitter authorization page given in the extra "url". When the page sends the
 * browser on to TwitterAuthenticateTask.CALLBACK_URL with an oauth_verifier, the access token is
 * fetched and kept as "user_token" and "user_secret" in IDriveSyncPrefFile, and the screen
 * finishes with result 10001. A refusal or back finishes it without that result.
 */
public class TwitterWebview extends IDriveSyncActivity {

	private static final int RESULT_AUTHORIZED = 10001;

	private WebView webView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, getClass().getName());
		setContentView(R.layout.webviewlayout);
		webView = (WebView) findViewById(R.id.id_webview);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (url.startsWith(TwitterAuthenticateTask.CALLBACK_URL)) {
					String verifier = Uri.parse(url).getQueryParameter("oauth_verifier");
					if (verifier == null) {
						finish();
					} else {
						new AccessTokenTask().execute(verifier);
					}
					return true;
				}
				return false;
			}
		});
		webView.loadUrl(getIntent().getStringExtra("url"));
	}

	private class AccessTokenTask extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {
			try {
				AccessToken accessToken = TwitterAuthenticateTask.oAuth.getOAuthAccessToken(
						TwitterAuthenticateTask.requestToken, params[0]);
				SharedPreferences.Editor editor = getSharedPreferences("IDriveSyncPrefFile", 0).edit();
				editor.putString("user_token", accessToken.getToken());
				editor.putString("user_secret", accessToken.getTokenSecret());
				editor.commit();
				return "SUCCESS";
			} catch (TwitterException e) {
				e.printStackTrace();
				return e.isCausedByNetworkIssue() ? "No internet Connection" : e.getMessage();
			}
		}

		@Override
		protected void onPostExecute(String result) {
			if (result.equals("SUCCESS")) {
				setResult(RESULT_AUTHORIZED);
			} else {
				Toast.makeText(getApplicationContext(), result, Toast.LENGTH_SHORT).show();
			}
			finish();
		}
	}
}
