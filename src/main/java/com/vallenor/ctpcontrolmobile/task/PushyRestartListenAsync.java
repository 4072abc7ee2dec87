/*
 * Reconfigures the Pushy client and starts its listener off the main thread, then reports
 * completion through the caller's callback on the main thread.
 */
package com.vallenor.ctpcontrolmobile.task;

import android.content.Context;

import me.pushy.sdk.Pushy;

public class PushyRestartListenAsync extends BaseAsyncTask<Void, Void, Void> {

	private static final String TAG = "PushyRestartListenAsync";

	private Context context;
	private TaskPostExecute taskPostExecute;

	public interface TaskPostExecute {
		void onPostExecute();
	}

	public PushyRestartListenAsync(Context context, TaskPostExecute taskPostExecute) {
		this.context = context;
		this.taskPostExecute = taskPostExecute;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected Void doInBackground(Void... params) {
		Pushy.setEnterpriseConfig("https://push-us-east-1.example", "ssl://push-us-east-1.example", context);

		Pushy.setHeartbeatInterval(60, context);

		// Start listening on background thread
		Pushy.listen(context);
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		// Unlike the registration task, this one never touches tasksCounter, so it shows no wait
		// dialog; the callback receives nothing.
		taskPostExecute.onPostExecute();
	}

}
