/*
 * Runs one VK request, either against the API with the user's stored token or against the site
 * with app accounts, and delivers its outcome. start sets the callback and a LoadCounter, then
 * launch hands the work to AdblockCheckTask, whose background call runs execute. execute picks the
 * API or the site path by a dot in methodName and leaves its value in result. onResult, back on
 * the main thread, turns a due periodic check into an update request before the real result or
 * error reaches the callback. The site path shares static state across all methods: the app
 * account list, its current index and the account in use.
 */
package me.belratro.method;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import java.net.HttpURLConnection;
import java.io.IOException;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.util.Arrays;
import java.util.List;

import me.belratro.App;
import me.belratro.Logger;
import me.belratro.account.Account;
import me.belratro.account.AccountEntry;
import me.belratro.account.AccountsResult;
import me.belratro.account.AuthData;
import me.belratro.account.Credentials;
import me.belratro.activity.Main;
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
import me.belratro.exception.ValidationRequiredException;
import me.belratro.lifecycle.LoadCallback;
import me.belratro.lifecycle.ServiceListener;
import me.belratro.media.AudioTrack;
import me.belratro.media.Item;
import me.belratro.media.ItemList;
import me.belratro.media.VideoItem;
import me.belratro.media.VideoRef;
import me.belratro.network.AccountsRequest;
import me.belratro.network.UpdateRequest;

import org.apache.commons.io.IOUtils;
import org.apache.http.HttpResponse;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.BasicHttpContext;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A VK method. With the user's token (useNewApi) and for methods that only have an API name
 * (a dot in methodName), it asks the API; otherwise it reads the site, logged in with the app
 * accounts from the app server. It runs through AdblockCheckTask, and its result or error reaches
 * the callback on the main thread.
 */
public abstract class AuthenticatedMethod extends AbstractActivityTask {
	/**
	 * Method names such as audio.get are appended to this base.
	 */
	private static final String API_URL = HTTPS + "api." + VKCOM + "/method/";
	/**
	 * Sent as the v parameter of every API call.
	 */
	private static final String API_VERSION = "5.131";
	private static final String TOKEN = "access_token";

	/** True while the user's token is stored: lists then come from the API. Set as a method is built. */
	protected static boolean useNewApi = isAuthorized();

	/**
	 * Replaced by setAccount before each app-account login; getAccount names it in
	 * AccountDeletedException.
	 */
	private static Credentials account = new AccountEntry(new AuthData(), 0);
	/** App accounts from the app server, and the one the site session is logged in with. */
	static AccountsResult appAccounts;
	/**
	 * Position in appAccounts.accounts of the account being tried or in use; it only means
	 * something while appAccounts is non-null.
	 */
	static int accountIndex;

	/**
	 * Subclasses set it in their constructors; its form decides the path that execute takes.
	 */
	protected String methodName;
	/**
	 * Query parameters for either path; CachedMethod also uses their text as part of its cache
	 * key.
	 */
	protected EncodedParams requestParams = new EncodedParams();
	/**
	 * Keeps callback non-null until start replaces it.
	 */
	protected LoadCallback callback = new LoadCallback() {};
	/** What the daily check's update request ended with; a forced update stops the method. */
	private Exception updateError;

	{
		// Recomputed for every new method object, so a token stored or removed since the last one
		// decides the name and parameters a constructor picks, as GetAlbumAudios does.
		useNewApi = isAuthorized();
	}

	public AuthenticatedMethod() {
	}

	public AuthenticatedMethod(Activity activity, ServiceListener listener) {
		super(activity, listener);
	}

	public static boolean isAuthorized() {
		return getToken() != null;
	}

	static String getToken() {
		return tokenPrefs().getString(TOKEN, null);
	}

	/**
	 * Also flips useNewApi at once, so methods built afterward ask the API.
	 */
	static void storeToken(String token) {
		tokenPrefs().edit().putString(TOKEN, token).apply();
		useNewApi = true;
	}

	/**
	 * Private preferences named token; this class keeps only the token there.
	 */
	private static SharedPreferences tokenPrefs() {
		return App.getContext().getSharedPreferences("token", Context.MODE_PRIVATE);
	}

	/** Starts the VK login; its activity result comes back through Main. */
	public static void authorize(Activity activity) {
		// The cast means activity must be a Main.
		new LoginTask().attach((Main) activity);
	}

	public static Credentials getAccount() {
		return account;
	}

	static void setAccount(Credentials credentials) {
		account = credentials;
	}

	/**
	 * Runs the method for an activity (null while detached). The callback hears onStart, then
	 * onResult or onError, then onFinish once the requests attached meanwhile are done too.
	 */
	public void start(Activity activity, LoadCallback callback) {
		this.activity = activity;
		this.callback = callback;
		// A new counter per run. It is set before launch because CachedMethod stores results in
		// the cache only while refCounter is null, so a started method never fills the cache.
		refCounter = new LoadCounter(callback);
		launch();
	}

	@Override
	public void launch() {
		// The adblock check runs first; the method's own request is reached through
		// AdblockCheckTask.
		new AdblockCheckTask(this).launch();
	}

	/** Progress that the background part publishes; nothing shows it. */
	void onProgress(Object progress) {
	}

	/**
	 * On the main thread. The daily check runs the update request first, which launches this
	 * method again. A forced update asks for the check again at once: the method then ends with
	 * the update's NewVersionException. A method attached to another launches that one again when
	 * it succeeds.
	 */
	@Override
	public void onResult(Object result, Exception e) {
		// Reached on the second pass: the update has run and stored a NewVersionException. Its
		// editor then resets the last check time, and the update error replaces the periodic-check
		// signal.
		if (e instanceof PeriodicCheckException && updateError instanceof NewVersionException) {
			// The check stays due, as the forced update asked.
			((PeriodicCheckException) e).editor.putLong(UpdateRequest.LAST_CHECK, 0).apply();
			e = updateError;
		}
		if (e instanceof PeriodicCheckException) {
			// First pass: the update request reuses the check's preferences editor and is attached
			// to this method, so this method is launched again when the update finishes.
			new UpdateRequest(((PeriodicCheckException) e).editor) {
				@Override
				public void onResult(Object result, Exception error) {
					// Stored before the result is passed on, so it is already in place when this
					// method runs again.
					updateError = error;
					super.onResult(result, error);
				}
			}.attach(this);
		} else if (e != null) {
			// The method's own onError hook runs before the callback hears the error.
			onError(e);
			callback.onError(e);
		} else {
			callback.onResult(result);
			// The parent, if this method was attached to one, runs again only after a success.
			if (parent != null) parent.launch();
		}
		// Runs in every branch, including the periodic-check one, so the base handling is never
		// skipped.
		super.onResult(result, e);
	}

	@Override
	public Object call() throws IOException, KeyManagementException, KeyStoreException,
			NoSuchAlgorithmException, CertificateException, AccountBlockedException,
			AccountDeletedException, AlreadyDownloadingException, AuthenticationException,
			BadAccountException, CaptchaException, FileExistsException, FloodControlException,
			IncorrectNumbersException, LinkException, MediaException, NewVersionException,
			NoAppAccountsException, RequestedRangeNotSatisfiableException,
			TooManyRequestsPerSecondException, UnexpectedStatusCodeException,
			UserAuthenticationRequired, VKAPIException, VkAccessException, ApiException, JSONException {
		// result is the field that execute fills. CachedMethod and PagedCachedMethod override
		// execute, so the value returned here has passed through their cache and total rules.
		execute();
		return result;
	}

	/** Runs the request in the calling thread and keeps what it returned in result. */
	public void execute() throws IOException, KeyManagementException, KeyStoreException,
			NoSuchAlgorithmException, CertificateException, AccountBlockedException,
			AccountDeletedException, AlreadyDownloadingException, AuthenticationException,
			BadAccountException, CaptchaException, FileExistsException, FloodControlException,
			IncorrectNumbersException, LinkException, MediaException, NewVersionException,
			NoAppAccountsException, RequestedRangeNotSatisfiableException,
			TooManyRequestsPerSecondException, UnexpectedStatusCodeException,
			UserAuthenticationRequired, VKAPIException, VkAccessException, ApiException, JSONException {
		// Only the dot decides. useNewApi matters only through the methodName a subclass chose,
		// for example audio.get, which goes to the API, versus audio, which goes to the site page
		// of that name.
		if (methodName.contains("."))
			executeApi();
		else
			executeSite();
	}

	private void executeApi() throws IOException, KeyManagementException, KeyStoreException,
			NoSuchAlgorithmException, CertificateException, AccountBlockedException,
			AccountDeletedException, AlreadyDownloadingException, AuthenticationException,
			BadAccountException, CaptchaException, FileExistsException, FloodControlException,
			IncorrectNumbersException, LinkException, MediaException, NewVersionException,
			NoAppAccountsException, RequestedRangeNotSatisfiableException,
			TooManyRequestsPerSecondException, UnexpectedStatusCodeException,
			UserAuthenticationRequired, VKAPIException, VkAccessException, ApiException, JSONException {
		EncodedParams query = new EncodedParams();
		// The version goes first, then the method's parameters, and the token last; the token is
		// read from preferences at call time.
		query.addParam("v", API_VERSION);
		query.putAll(requestParams);
		query.addParam(TOKEN, getToken());
		HttpURLConnection connection = openConnection(API_URL + methodName + "?" + query);
		// The whole body is read as UTF-8 before the connection is closed.
		JSONObject json = new JSONObject(IOUtils.toString(connection.getInputStream(), "UTF-8"));
		connection.disconnect();
		// throwApiError always throws, so nothing below runs for an error reply.
		if (json.has("error"))
			throwApiError(json.getJSONObject("error"));

		// A list comes as {count, items} or as a plain array; anything else (video.delete's 1)
		// gives null.
		Object response = json.get("response");
		JSONArray items = response instanceof JSONObject ? ((JSONObject) response).getJSONArray("items")
				: response instanceof JSONArray ? (JSONArray) response : null;
		ItemList list = null;
		if (items != null) {
			list = new ItemList();
			for (int i = 0; i < items.length(); i++)
				list.add(parseItem(items.getJSONObject(i)));
			// For example, {count:120, items:[20 objects]} gives a 20-item list with total 120,
			// and a plain array of 3 gives total 3.
			list.setTotal(response instanceof JSONObject ? ((JSONObject) response).getLong("count") : items.length());
		}
		result = list;
	}

	private void throwApiError(JSONObject error) throws IOException, KeyManagementException, KeyStoreException,
			NoSuchAlgorithmException, CertificateException, AccountBlockedException,
			AccountDeletedException, AlreadyDownloadingException, AuthenticationException,
			BadAccountException, CaptchaException, FileExistsException, FloodControlException,
			IncorrectNumbersException, LinkException, MediaException, NewVersionException,
			NoAppAccountsException, RequestedRangeNotSatisfiableException,
			TooManyRequestsPerSecondException, UnexpectedStatusCodeException,
			UserAuthenticationRequired, VKAPIException, VkAccessException, ApiException, JSONException {
		// Each known code becomes its own exception type; every other code becomes VKAPIException
		// with the code and the message.
		int code = error.getInt("error_code");
		switch (code) {
			case 5:
				throw new UserAuthenticationRequired();
			case 6:
				throw new TooManyRequestsPerSecondException();
			case 9:
				throw new FloodControlException();
			case 14:
				// The captcha picture is downloaded here, in the same background thread, so the
				// exception already carries the bitmap. A failed download throws its IOException
				// instead.
				throw new CaptchaException(error.getString("captcha_sid"),
						new CaptchaImageRequest(error.getString("captcha_img")).load());
			case 17:
				throw new ValidationRequiredException(error.getString("redirect_uri"));
			case 18:
				// Names the login of the account last set through setAccount.
				throw new AccountDeletedException(error.getString("error_msg"), getAccount().getLogin());
			default:
				throw new VKAPIException(code, error.getString("error_msg"));
		}
	}

	/** One API item: a track, a video or an album, told apart by their fields. */
	protected Item parseItem(JSONObject o) throws JSONException {
		// Order matters: an object with artist is a track even if it also has player. Only objects
		// with neither field fall through to VideoRef, whose id is read as an int.
		if (o.has("artist"))
			return new AudioTrack(o.getString("artist"), o.getString("title"), o.getString("url"),
					o.getInt("duration"), o.getLong("id"), o.getLong("owner_id"), o.optLong("album_id"));
		if (o.has("player"))
			return new VideoItem(o.getLong("id"), o.getLong("owner_id"), o.getString("title"),
					o.getInt("duration"), o.optString("photo_130"), o.getString("player"));
		return new VideoRef(o.getInt("id"), o.getString("title"));
	}

	/**
	 * Reads the site page and repeats it after a login: with the same app account when the
	 * session is gone, with the next one when the account is bad, blocked or deleted.
	 */
	private void executeSite() throws IOException, KeyManagementException, KeyStoreException,
			NoSuchAlgorithmException, CertificateException, AccountBlockedException,
			AccountDeletedException, AlreadyDownloadingException, AuthenticationException,
			BadAccountException, CaptchaException, FileExistsException, FloodControlException,
			IncorrectNumbersException, LinkException, MediaException, NewVersionException,
			NoAppAccountsException, RequestedRangeNotSatisfiableException,
			TooManyRequestsPerSecondException, UnexpectedStatusCodeException,
			UserAuthenticationRequired, VKAPIException, VkAccessException, ApiException, JSONException {
		// Ends only by return after a parsed page, or by an exception. When every app account has
		// failed, logIn throws NoAppAccountsException, which stops the retries.
		while (true) {
			// requestParams are re-sent unchanged on each retry.
			String body = fetch(SITE_URL + methodName + "?" + requestParams);
			try {
				// checkResponse inspects what fetch just received. A lost session keeps the
				// current account; a bad, blocked or deleted one moves on to the next.
				checkResponse();
			} catch (AuthenticationException e) {
				logIn(false);
				continue;
			} catch (BadAccountException | AccountBlockedException | AccountDeletedException e) {
				logIn(true);
				continue;
			}
			// A listing page becomes an ItemList whose total is its own size, for example 15 rows
			// give total 15; any other page is parsed by type.
			Object listing = ContentParser.parseListing(this, body);
			if (listing != null) {
				ItemList list = new ItemList();
				list.addAll((List) listing);
				list.setTotal(list.size());
				result = list;
			} else {
				result = ContentParser.parseByType(body, this);
			}
			return;
		}
	}

	private void logIn(boolean next) throws IOException, KeyManagementException, KeyStoreException,
			NoSuchAlgorithmException, CertificateException, AccountBlockedException,
			AccountDeletedException, AlreadyDownloadingException, AuthenticationException,
			BadAccountException, CaptchaException, FileExistsException, FloodControlException,
			IncorrectNumbersException, LinkException, MediaException, NewVersionException,
			NoAppAccountsException, RequestedRangeNotSatisfiableException,
			TooManyRequestsPerSecondException, UnexpectedStatusCodeException,
			UserAuthenticationRequired, VKAPIException, VkAccessException, ApiException, JSONException {
		// The account list is fetched only once and kept across methods. next is ignored on that
		// first fetch, so the first account is tried.
		if (appAccounts == null) {
			appAccounts = new AccountsRequest().acquire();
			accountIndex = 0;
		} else if (next) {
			// Skips past the account that just failed.
			accountIndex++;
		}
		// The account that logs in stays at accountIndex, so a later logIn(false) starts with it.
		// For example, with three accounts and index 1 blocked, logIn(true) tries only index 2.
		for (; accountIndex < appAccounts.accounts.size(); accountIndex++) {
			Account appAccount = appAccounts.accounts.get(accountIndex);
			// Set before the attempt so that errors raised during it name this account.
			setAccount(appAccount);
			try {
				logIn(appAccount);
				return;
			} catch (AuthenticationException | BadAccountException | AccountBlockedException
					| AccountDeletedException | IncorrectNumbersException e) {
				// These failures only mean this account is unusable. Other errors, such as a
				// captcha, leave the loop with the index unchanged.
				Logger.error(e);
			}
		}
		// Forgetting the list makes the next login fetch it again and start from the first
		// account.
		appAccounts = null;
		throw new NoAppAccountsException();
	}

	/**
	 * Posts the login form (cp1251) and follows its redirect, without the previous account's
	 * cookies. A security check is answered with the account's code.
	 */
	private void logIn(Account appAccount) throws IOException, KeyManagementException, KeyStoreException,
			NoSuchAlgorithmException, CertificateException, AccountBlockedException,
			AccountDeletedException, AlreadyDownloadingException, AuthenticationException,
			BadAccountException, CaptchaException, FileExistsException, FloodControlException,
			IncorrectNumbersException, LinkException, MediaException, NewVersionException,
			NoAppAccountsException, RequestedRangeNotSatisfiableException,
			TooManyRequestsPerSecondException, UnexpectedStatusCodeException,
			UserAuthenticationRequired, VKAPIException, VkAccessException, ApiException, JSONException {
		// The client is shared by all methods, so clearing its cookies drops the previous
		// account's session for every one of them.
		client.getCookieStore().clear();
		HttpPost post = new HttpPost(SITE_URL + "login.php?act=login");
		post.setEntity(new UrlEncodedFormEntity(Arrays.asList(
				new BasicNameValuePair("email", appAccount.getLogin()),
				new BasicNameValuePair("pass", appAccount.getPassword())), "cp1251"));
		HttpResponse response = executeRequest(post, new BasicHttpContext());
		// The body is discarded, but it must be consumed to free the shared client's connection
		// before the next request.
		response.getEntity().consumeContent();
		// The redirect is followed by hand, through the Location header of the login reply.
		fetch(response.getFirstHeader("Location").getValue());
		try {
			checkResponse();
		} catch (ValidationRequiredException e) {
			// The validation URL is answered with the account's stored code appended.
			// checkSecurity and checkAuthentication then check the outcome; their exceptions reach
			// logIn(boolean), which moves to the next account for the types it catches.
			fetch(e.url + "&code=" + appAccount.getCode());
			checkSecurity();
			checkAuthentication();
		}
	}
}
