package com.nortaren.mobile;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

/**
 * Listens to the call that the menu item "call" starts: when the call ends (idle after off-hook)
 * it brings the user back to the activity that started it and stops listening.
 */
public class PhoneCallListener extends PhoneStateListener {

	private Activity activity;
	private boolean inChiamata = false;

	public PhoneCallListener(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void onCallStateChanged(int state, String incomingNumber) {
		if (state == TelephonyManager.CALL_STATE_OFFHOOK) {
			inChiamata = true;
		} else if (state == TelephonyManager.CALL_STATE_IDLE && inChiamata) {
			inChiamata = false;
			activity.startActivity(new Intent(activity, activity.getClass())
					.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
			((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).listen(this, PhoneStateListener.LISTEN_NONE);
		}
	}
}
