/*
 * Gets a VK access token and stores it. On the password route, call runs prepare to set the grant
 * type and scopes. It then adds currentAccount's app id, login and password and asks the oauth
 * token endpoint. On the SDK route, onTokenResult passes the SDK's token into the same path. Both
 * routes end in onResult, which saves the token only when there is no error and then passes
 * control to the base class.
 */
package me.belratro.method;

import android.text.TextUtils;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.net.HttpURLConnection;

import me.belratro.R;
import me.belratro.account.AccountEntry;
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

import org.apache.commons.io.IOUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Gets the user's VK token, from oauth.vk.com with the login and password of currentAccount
 * (call), or from the VK SDK (onTokenResult), and stores it.
 */
class AccessTokenFetcher extends AuthenticatedMethod {
	/**
	 * Joined by commas for the scope parameter, so the five scopes become one value.
	 */
	static final String[] SCOPES = { "audio", "video", "friends", "groups", "offline" };
	/**
	 * Read once when the class initializes, so appContext must already be set by then.
	 */
	static final int APP_ID = appContext.getResources().getInteger(R.integer.com_vk_sdk_AppId);
	/**
	 * The encoded parameters are appended after the question mark at call time.
	 */
	private static final String TOKEN_URL = HTTPS + "oauth." + VKCOM + "/token?";

	/**
	 * Supplies the credentials and app id for call, so it must be set before call runs.
	 */
	protected AccountEntry currentAccount;
	/**
	 * A field that prepare and call add to. It holds what the next request will send.
	 */
	protected EncodedParams params = new EncodedParams();

	/**
	 * Adds only the grant type and the scope list. call adds the account fields.
	 */
	void prepare() {
		params.addParam("grant_type", "password");
		params.addParam("scope", TextUtils.join(",", SCOPES));
	}

	/** A wrong login or password gives BadAccountException. */
	@Override
	public Object call() throws IOException, KeyManagementException, KeyStoreException,
			NoSuchAlgorithmException, CertificateException, AccountBlockedException,
			AccountDeletedException, AlreadyDownloadingException, AuthenticationException,
			BadAccountException, CaptchaException, FileExistsException, FloodControlException,
			IncorrectNumbersException, LinkException, MediaException, NewVersionException,
			NoAppAccountsException, RequestedRangeNotSatisfiableException,
			TooManyRequestsPerSecondException, UnexpectedStatusCodeException,
			UserAuthenticationRequired, VKAPIException, VkAccessException, ApiException, JSONException {
		prepare();
		// The client id comes from the account's appId, not from APP_ID.
		params.addParam("client_id", currentAccount.appId);
		params.addParam("username", currentAccount.getLogin());
		params.addParam("password", currentAccount.getPassword());
		HttpURLConnection connection = openConnection(TOKEN_URL + params);
		try {
			// Any status other than 200 becomes BadAccountException, carrying the error body and
			// the login.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
				throw new BadAccountException(IOUtils.toString(connection.getErrorStream(), "UTF-8"), currentAccount.getLogin());
			// The token is the access_token field of the JSON body. A body without it throws
			// JSONException.
			return new JSONObject(IOUtils.toString(connection.getInputStream(), "UTF-8")).getString("access_token");
		} finally {
			// The connection is released on return and on throw alike.
			connection.disconnect();
		}
	}

	@Override
	public void onResult(Object result, Exception e) {
		// Saved before super.onResult, so the token is stored before the base class passes the
		// result on.
		if (e == null)
			saveToken((String) result);
		super.onResult(result, e);
	}

	/** The VK SDK's answer, through LoginCallback. */
	void onTokenResult(String token, Exception e) {
		// SDK tokens follow the password route's path, so they are saved in the same way.
		onResult(token, e);
	}

	/**
	 * A hook that subclasses can override. By default it passes the token to storeToken.
	 */
	protected void saveToken(String token) {
		storeToken(token);
	}
}
