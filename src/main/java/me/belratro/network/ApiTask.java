/*
 * Runs a BaseRequest's call on a background thread and hands its result, or the exception it
 * raised, to the request's onResult on the main thread. callInBackground catches and logs the
 * listed failures and stores them in error with a null result. onPostExecute then passes both on,
 * so a caught failure still reaches onResult.
 */
package me.belratro.network;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import me.belratro.Logger;
import me.belratro.exception.AccountBlockedException;
import me.belratro.exception.AccountDeletedException;
import me.belratro.exception.AlreadyDownloadingException;
import me.belratro.exception.AuthenticationException;
import me.belratro.exception.BadAccountException;
import me.belratro.exception.CaptchaException;
import me.belratro.exception.FileExistsException;
import me.belratro.exception.FloodControlException;
import me.belratro.exception.IncorrectNumbersException;
import me.belratro.exception.LinkException;
import me.belratro.exception.MediaException;
import me.belratro.exception.NewVersionException;
import me.belratro.exception.NoAppAccountsException;
import me.belratro.exception.RequestedRangeNotSatisfiableException;
import me.belratro.exception.TooManyRequestsPerSecondException;
import me.belratro.exception.UnexpectedStatusCodeException;
import me.belratro.exception.UserAuthenticationRequired;
import me.belratro.exception.VKAPIException;
import me.belratro.exception.VkAccessException;
import me.belratro.method.ApiException;

import org.json.JSONException;

class ApiTask extends CallTask {
	/**
	 * The pool has 4 core threads, a maximum of 8 and an idle timeout of 8 seconds. Because the
	 * LinkedBlockingQueue is unbounded, ThreadPoolExecutor queues extra work instead of adding
	 * threads, so at most 4 requests run at once.
	 */
	static final Executor EXECUTOR = new ThreadPoolExecutor(4,8,8, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());

	public ApiTask(BaseRequest task) {
		this.task = task;
	}

	@Override
	protected Object callInBackground(Void... params) {
		Object result = null;
		Logger.debug("task   " + task.getClass().getSimpleName());
		try {
			result = ((BaseRequest)task).call();
		} catch (KeyManagementException | NoSuchAlgorithmException | KeyStoreException | CertificateException | IOException | VkAccessException | AuthenticationException | BadAccountException | AccountBlockedException | VKAPIException | TooManyRequestsPerSecondException | NoAppAccountsException | CaptchaException | IncorrectNumbersException | MediaException | AlreadyDownloadingException | LinkException | RequestedRangeNotSatisfiableException | UnexpectedStatusCodeException | JSONException | UserAuthenticationRequired | FloodControlException | FileExistsException | AccountDeletedException | NewVersionException | NumberFormatException | ApiException e) {
			Logger.error(e);
			error = e;
		}
		return result;
	}

	public void executeOnThreadPool() {
		// Runs on AsyncTask's shared THREAD_POOL_EXECUTOR, not on EXECUTOR above.
		executeOnExecutor(THREAD_POOL_EXECUTOR, new Void[0]);
	}

	@Override
	protected void onPostExecute(Object result) {
		// Runs on the main thread after callInBackground; error is null when call returned
		// normally.
		task.onResult(result, error);
	}
}
