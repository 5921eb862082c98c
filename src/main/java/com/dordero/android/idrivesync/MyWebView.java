package com.dordero.android.idrivesync;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dordero.android.idrivesync.util.IDriveSyncActivity;

/**
 * Shows the FAQ answer page given in the extra "link". Links on the page open in the same view.
 */
public class MyWebView extends IDriveSyncActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, getClass().getName());
		setContentView(R.layout.webviewlayout);
		WebView webView = (WebView) findViewById(R.id.id_webview);
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(getIntent().getStringExtra("link"));
	}
}
