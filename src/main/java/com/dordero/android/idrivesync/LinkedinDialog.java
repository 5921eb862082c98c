package com.dordero.android.idrivesync;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.dordero.android.idrivesync.linkedIn.LinkedInUploader;
import com.google.code.linkedinapi.client.oauth.LinkedInOAuthService;
import com.google.code.linkedinapi.client.oauth.LinkedInOAuthServiceFactory;
import com.google.code.linkedinapi.client.oauth.LinkedInRequestToken;

/**
 * LinkedIn sign-in page in a dialog. It gets a request token with LinkedInUploader's consumer
 * key and callback URL, shows the authorization page, and when the page sends the browser on to
 * the callback URL, closes and hands the verifier and the callback URI to the listener. The
 * service and request token stay in oAuthService and liToken for the access-token exchange. The
 * given progress dialog is closed once the page has loaded.
 */
public class LinkedinDialog extends Dialog {

	public static LinkedInOAuthService oAuthService;
	public static LinkedInRequestToken liToken;

	public interface OnVerifyListener {
		void onVerify(String verifier, Uri uri);
	}

	private ProgressDialog progressDialog;
	private OnVerifyListener verifyListener;
	private WebView webView;

	public LinkedinDialog(Context context, ProgressDialog progressDialog) {
		super(context);
		this.progressDialog = progressDialog;
	}

	public void setVerifierListener(OnVerifyListener listener) {
		verifyListener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.linkedin_dialog);
		webView = (WebView) findViewById(R.id.webkitWebView1);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (url.startsWith(LinkedInUploader.OAUTH_CALLBACK_URL)) {
					Uri uri = Uri.parse(url);
					dismiss();
					if (verifyListener != null) {
						verifyListener.onVerify(uri.getQueryParameter(LinkedInUploader.OAUTH_QUERY_VERIFIER), uri);
					}
					return true;
				}
				return false;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				progressDialog.dismiss();
			}
		});
		new RequestTokenTask().execute();
	}

	@Override
	public void dismiss() {
		progressDialog.dismiss();
		super.dismiss();
	}

	private class RequestTokenTask extends AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... params) {
			try {
				oAuthService = LinkedInOAuthServiceFactory.getInstance().createLinkedInOAuthService(
						LinkedInUploader.CONSUMER_KEY, LinkedInUploader.CONSUMER_SECRET);
				liToken = oAuthService.getOAuthRequestToken(LinkedInUploader.OAUTH_CALLBACK_URL);
				return liToken.getAuthorizationUrl();
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		protected void onPostExecute(String authUrl) {
			if (authUrl != null) {
				webView.loadUrl(authUrl);
			} else {
				Toast.makeText(getContext(), "Network failure. Try to run application again.", Toast.LENGTH_LONG).show();
				dismiss();
			}
		}
	}
}
