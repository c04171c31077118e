package com.nortaren.mobile;

import android.app.Activity;
import android.os.Bundle;

/**
 * Activity che contiene le informazioni relative all'applicazione.
 */

public class CreditiActivity extends Activity{
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_crediti);
	}


}
