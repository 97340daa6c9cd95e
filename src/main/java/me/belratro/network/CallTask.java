/*
 * AsyncTask that runs a ResultCallable's call off the main thread and passes its result and any
 * exception to onResult on the main thread; any exception gives a null result.
 */
package me.belratro.network;

import android.os.AsyncTask;

import me.belratro.Logger;

class CallTask extends AsyncTask {
	protected Exception error;
	protected ResultCallable task;

	protected Object callInBackground(Void... params) {
		try {
			return task.call();
		} catch (Exception e) {
			error = e;
			Logger.error(e);
			return null;
		}
	}

	public void start(ResultCallable task) {
		this.task = task;
		execute(new Void[0]);
	}

	@Override
	protected Object doInBackground(Object... params) {
		return callInBackground((Void[])params);
	}

	@Override
	protected void onPostExecute(Object result) {
		task.onResult(result, error);
	}
}
