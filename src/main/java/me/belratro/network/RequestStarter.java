/*
 * Runs an attachable request on one process-wide serial executor. launch retains the request and
 * queues the task, doInBackground calls it on a worker thread and keeps any exception, and
 * onPostExecute hands the result and the error together to onResult on the main thread.
 */
package me.belratro.network;

import android.os.AsyncTask;

import java.util.concurrent.Executor;

import me.belratro.Logger;

/**
 * Runs an attachable request's call() off the main thread and hands the result or the error to its
 * onResult on the main thread. Requests run one after another, so site logins never overlap.
 */
public class RequestStarter extends AsyncTask<Void, Object, Object> {
	/**
	 * Static, so all starters share one queue and each request waits for the one before it.
	 */
	private static final Executor SERIAL = new SerialExecutor();

	protected final AttachableRequest method;
	/**
	 * Set only when call throws, and the result is then null.
	 */
	protected Exception error;

	public RequestStarter(AttachableRequest method) {
		this.method = method;
	}

	/** Counts the request in its ref counter until its onResult releases it. */
	public void launch() {
		method.retain();
		// executeOnExecutor picks this queue over AsyncTask's default executor.
		executeOnExecutor(SERIAL);
	}

	@Override
	protected Object doInBackground(Void... args) {
		try {
			return method.call();
		} catch (Exception e) {
			Logger.error(e);
			error = e;
			return null;
		}
	}

	@Override
	protected void onPostExecute(Object result) {
		method.onResult(result, error);
	}
}
