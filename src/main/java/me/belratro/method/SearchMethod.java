package me.belratro.method;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;

import me.belratro.App;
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
import me.belratro.media.ItemList;

import org.json.JSONException;

/**
 * Base for search requests. It keeps two parameter sets: requestParams for the search itself and
 * fallbackParams for a fallback request with a fixed query, which execute() uses when a later page
 * comes back empty.
 */
public abstract class SearchMethod extends PagedCachedMethod {
	public static final String SORT = "sort";

	private static final String QUERY_PARAM = "q";

	/**
	 * A single preferences file and editor are shared by all search subclasses, so each subclass
	 * must use its own keys.
	 */
	private static SharedPreferences searchPrefs = App.getContext()
			.getSharedPreferences("search_options", Context.MODE_PRIVATE);
	private static Editor prefsEditor = searchPrefs.edit();

	protected EncodedParams fallbackParams = new EncodedParams();

	protected SearchMethod(String query, Integer sort) {
		super(false, 64L);

		// A null or empty query is sent as "*".
		if (query == null || query.equals(""))
			query = "*";

		if (useNewApi) {
			// search request params
			requestParams.addParam(QUERY_PARAM, query);
			requestParams.addParam(SORT, sort);

			// fallback request params
			fallbackParams.addParam(QUERY_PARAM, "armin");
			// Copies the "v" value already present in requestParams, so the fallback request
			// carries the same value as the search.
			fallbackParams.addParam("v", (String) requestParams.get("v"));
		} else {
			// search request params
			requestParams.addParam("al", 1);
			requestParams.addParam("c[q]", query);
			requestParams.addParam("c[sort]", sort);

			// fallback request params
			fallbackParams.addParam("al", 1);
			fallbackParams.addParam("c[q]", "armin");
		}

		cacheable = false;
	}

	protected static int getIntPref(String key, int def) {
		return searchPrefs.getInt(key, def);
	}

	protected static void putIntPref(String key, int value) {
		prefsEditor.putInt(key, value);
		// apply() writes to disk in the background and does not report failures.
		prefsEditor.apply();
	}

	public void setSort(int sort) {
		if (useNewApi) {
			setIntParam(SORT, sort);
		} else {
			setIntParam("c[sort]", sort);
		}
	}

	/**
	 * Any parameter change restarts paging at offset 0, so pages for the new setting are never
	 * mixed with earlier ones.
	 */
	protected void setParam(String key, String value) {
		setOffset(0L);
		requestParams.addParam(key, value);
	}

	protected void setIntParam(String key, int value) {
		setParam(key, "" + value);
	}

	/**
	 * Runs the search. If the result is empty past the first page, the request
	 * is run once with the fallback params; if that is empty too, a
	 * TooManyRequestsPerSecondException is thrown, otherwise the search is run
	 * again with the original params.
	 */
	@Override
	public void execute() throws IOException, KeyManagementException, KeyStoreException,
			NoSuchAlgorithmException, CertificateException, AccountBlockedException,
			AccountDeletedException, AlreadyDownloadingException, AuthenticationException,
			BadAccountException, CaptchaException, FileExistsException, FloodControlException,
			IncorrectNumbersException, LinkException, MediaException, NewVersionException,
			NoAppAccountsException, RequestedRangeNotSatisfiableException,
			TooManyRequestsPerSecondException, UnexpectedStatusCodeException,
			UserAuthenticationRequired, VKAPIException, VkAccessException, ApiException, JSONException {
		super.execute();

		// Only an empty page after the first triggers the fallback; an empty first page is
		// returned as is.
		if (!isFirstPage() && ((ItemList) result).size() == 0) {
			// Keeps the search params so they can be put back after the fallback request.
			EncodedParams searchParams = requestParams;

			requestParams = fallbackParams;
			super.execute();

			// restore the original params
			requestParams = searchParams;

			// result is the fallback's result here. If it is non-empty, the original search is run
			// once more so that result ends up holding the search page.
			if (((ItemList) result).size() == 0) {
				throw new TooManyRequestsPerSecondException();
			} else {
				super.execute();
			}
		}
	}
}
