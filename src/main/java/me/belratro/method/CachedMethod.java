/*
 * Adds a one-shot result cache in front of AuthenticatedMethod.execute, keyed by the method class
 * and its parameters. A method run without start, which leaves refCounter null, stores what it
 * got. The next execute with the same key takes that entry out instead of requesting again. load
 * offers the same work either as a started, callback-driven run or as a direct call that returns
 * the list.
 */
package me.belratro.method;

import android.app.Activity;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.util.HashMap;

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
import me.belratro.lifecycle.LoadCallback;
import me.belratro.media.ItemList;

import org.json.JSONException;

/**
 * A list method. When cacheable, what it loads with nobody waiting (the loads that a login
 * starts) is kept and handed to the next load of the same request.
 */
public abstract class CachedMethod extends AuthenticatedMethod {
	/**
	 * Static and shared by all list methods. Entries are removed when read, so each stored result
	 * is used at most once.
	 */
	static final HashMap<String, Object> cache = new HashMap<String, Object>();

	/**
	 * PagedCachedMethod sets it from its constructor flag; when it is false, execute neither reads
	 * nor writes the cache.
	 */
	protected boolean cacheable = true;

	public void load(Activity activity, LoadCallback callback) {
		start(activity, callback);
	}

	/** Loads in the calling thread. */
	public ItemList load() throws IOException, KeyManagementException, KeyStoreException,
			NoSuchAlgorithmException, CertificateException, AccountBlockedException,
			AccountDeletedException, AlreadyDownloadingException, AuthenticationException,
			BadAccountException, CaptchaException, FileExistsException, FloodControlException,
			IncorrectNumbersException, LinkException, MediaException, NewVersionException,
			NoAppAccountsException, RequestedRangeNotSatisfiableException,
			TooManyRequestsPerSecondException, UnexpectedStatusCodeException,
			UserAuthenticationRequired, VKAPIException, VkAccessException, ApiException, JSONException {
		execute();
		return (ItemList) result;
	}

	@Override
	public void execute() throws IOException, KeyManagementException, KeyStoreException,
			NoSuchAlgorithmException, CertificateException, AccountBlockedException,
			AccountDeletedException, AlreadyDownloadingException, AuthenticationException,
			BadAccountException, CaptchaException, FileExistsException, FloodControlException,
			IncorrectNumbersException, LinkException, MediaException, NewVersionException,
			NoAppAccountsException, RequestedRangeNotSatisfiableException,
			TooManyRequestsPerSecondException, UnexpectedStatusCodeException,
			UserAuthenticationRequired, VKAPIException, VkAccessException, ApiException, JSONException {
		// The same class with the same parameter text, such as offset 20 and count 20, gives the
		// same key, so each page of a list has its own entry.
		String key = getClass().getName() + requestParams;
		result = cacheable ? cache.remove(key) : null;
		if (result == null)
			super.execute();
		// refCounter is null only when start has not run, so results fetched for a waiting
		// callback are never stored. In that case a result just taken from the cache is stored
		// again.
		if (cacheable && refCounter == null)
			cache.put(key, result);
	}
}
