/*
 * Shows a wait toast, then opens in a WebView, with JavaScript and plugins enabled, the address
 * passed in the Intent extra keyed by URL.
 */
package com.nortaren.mobile;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

/**
 * Activity che contiene il WebView
 */

public class DocWebActivity extends Activity {

	/**
	 * Ends with url= so that a document address appended to it is shown embedded.
	 */
	public static final String URL_GOOGLE_DOC = "https://docs.google.com/gview?embedded=true&url=";
	public static final String URL_BOLLINO = "http://reports.example/web/Default.aspx?ids=3";
	public static final String URL = "URL";

	@Override
	@SuppressLint("SetJavaScriptEnabled")
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
			Toolkit.showLongToast("ATTENDERE....!!",this);
			setContentView(R.layout.activity_doc_web);
			WebView web = (WebView) findViewById(R.id.webView1);
			web.getSettings().setJavaScriptEnabled(true);
			web.getSettings().setPluginsEnabled(true);
			web.loadUrl(getIntent().getStringExtra(URL));
	}
}
