package com.nortaren.mobile;

import android.app.Activity;
import android.os.Bundle;

/**
 * Activity che spiega come usare l'applicazione.
 */
public class HelpActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_help);
	}
}
