/*
 * Shows the privacy screen by inflating the activity_privacy layout in onCreate; it reads no input
 * and handles no events.
 */
package com.nortaren.mobile;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Button;

/**
 * Visualizza la schermata della privacy.
 */
public class PrivacyActivity extends Activity{
	private Button bottoneInserisci;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.activity_privacy);
	}
}
