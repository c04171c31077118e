/*
 * Shows a web page inside the activity's WebView: a long toast is shown first, then JavaScript and
 * plugins are enabled and the address read from the launching intent's extra is loaded.
 */
package com.nortaren.mobile;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

public class WebActivity extends Activity {
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Toolkit.showLongToast("ATTENDERE....!!", this);
		setContentView(R.layout.activity_doc_web);
		WebView webView = (WebView) findViewById(R.id.webView1);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setPluginsEnabled(true);
		webView.loadUrl(getIntent().getStringExtra("http://www.nortaren.it/"));
	}

}
