/*
 * Adds parallel execution on the shared thread pool and a static task counter shared by all
 * subclasses.
 */
package com.vallenor.ctpcontrolmobile.task;

import android.os.AsyncTask;

public abstract class BaseAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {

	protected static int tasksCounter = 0;

	@SuppressWarnings("unchecked")
	public void executeParallel(Params... params) {
		executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
	}
}
