/*
 * Gets a push device token in the background, registering the device only when Pushy holds no
 * registration, and hands the token to the caller's callback. The shared tasksCounter brackets the
 * work so a wait dialog shows while any counted task runs.
 */
package com.vallenor.ctpcontrolmobile.task;

import android.content.Context;
import android.util.Log;

import com.framework.base.BaseActivity;
import com.vallenor.ctpcontrolmobile.R;

import me.pushy.sdk.Pushy;

public class RegisterForPushNotificationsAsync extends BaseAsyncTask<Void, Void, String> {

	private static final String TAG = "RegisterForPushNotificationsAsync";

	private Context context;
	private TaskPostExecute taskPostExecute;

	public interface TaskPostExecute {
		void onPostExecute(String deviceToken);
	}

	public RegisterForPushNotificationsAsync(Context context, TaskPostExecute taskPostExecute) {
		this.context = context;
		this.taskPostExecute = taskPostExecute;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		// Only the first concurrent task shows the dialog; context must be a BaseActivity or the
		// cast fails.
		if (tasksCounter++ == 0) {
			((BaseActivity) context).showWait(R.string.wait_gcm_registration);
		}
	}

	@Override
	protected String doInBackground(Void... params) {
		String deviceToken = null;

		try {
			// Start Pushy registration service
			Pushy.setEnterpriseConfig("https://push-us-east-1.example", "ssl://push-us-east-1.example", context);
			
			if(!Pushy.isRegistered(context)){

            	deviceToken = Pushy.register(context);
			}else{
				deviceToken = Pushy.getDeviceCredentials(context).token;
			}
		} catch (Exception exc) {
			// Any failure is logged and leaves the token null, which still reaches the callback.
			Log.e("CtpControl", String.valueOf(exc.getLocalizedMessage()));
		}
		return deviceToken;
	}

	@Override
	protected void onPostExecute(String deviceToken) {
		super.onPostExecute(deviceToken);
		if (--tasksCounter == 0) {
			((BaseActivity) context).hideWait();
		}
		taskPostExecute.onPostExecute(deviceToken);
	}

}
