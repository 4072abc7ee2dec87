/*
 * Broadcast receiver that only logs a warning between two error-level separator lines when a
 * broadcast arrives; it changes no state.
 */
package com.vallenor.ctpcontrolmobile.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class RemoveAppReceiver extends BroadcastReceiver {

	private static final String TAG = "RemoveAppReceiver";

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.e(TAG, "---------------------");  
		Log.w(TAG, "App uninstalling...");
		Log.e(TAG, "---------------------");  
	}

}
