/*
 * Turns a users.get response into User objects, persists the first one and reads it back lazily on
 * request. call() always goes through fetchAndCacheUser(), which takes item 0 of the parsed list,
 * sets the field and then serializes that user. Once the field is set, it takes priority over the
 * file. parseUser() fills optional fields with defaults.
 */
package me.belratro.method.media;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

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
import me.belratro.method.CachedMethod;
import me.belratro.method.ApiException;
import me.belratro.media.Item;
import me.belratro.media.ItemList;
import me.belratro.media.User;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Calls users.get. The user from the latest call() is kept in a static field and in a private file
 * named "user" for getCachedUser().
 */
public class GetUser extends CachedMethod {
	/**
	 * Shared by all instances; null until a fetch succeeds or getCachedUser() loads the file.
	 */
	private static User cachedUser = null;

	private static final String BDATE = "bdate";

	private static final String USER = "user";

	private static final String SEX = "sex";

	public GetUser() {
		methodName = "users.get";

		cacheable = false;

		requestParams.addParam("fields", SEX + "," + BDATE);
	}

	/**
	 * Unlike the no-arg constructor, this sends user_ids but no fields list. Unless the response
	 * has sex and bdate anyway, parseUser yields sex 0 and a null birthdate, and call() still
	 * makes this user the cached one.
	 */
	public GetUser(long id) {
		methodName = "users.get";

		cacheable = false;

		requestParams.addParam("user_ids", id);
	}

	public static User getCachedUser() {
		try {
			// The file is read only while the field is null, so after a load or fetch, later calls
			// return the field without touching the file.
			if (cachedUser == null && new File(appContext.getFilesDir(), USER).exists()) {
				FileInputStream fis = appContext.openFileInput(USER);
				try {
					ObjectInputStream ois = new ObjectInputStream(fis);

					cachedUser = (User) ois.readObject();

					ois.close();
				} finally {
					fis.close();
				}
			}
		} catch (ClassNotFoundException | IOException e) {
			// A read failure is only logged; the field's current value is returned, null if it was
			// never set.
			Logger.log(e);
		}

		return cachedUser;
	}

	@Override
	protected Item parseItem(JSONObject o) throws JSONException {
		return parseUser(o);
	}

	protected User parseUser(JSONObject o) throws JSONException {
		String strBirthdate = o.optString(BDATE);
		Date birthdate = null;

		// Only a three-part date is parsed: "12.5.1990" splits into 3 parts and becomes a Date,
		// while "12.5", with no year, has 2 parts and leaves birthdate null.
		if (!strBirthdate.isEmpty() && strBirthdate.split("\\.").length == 3) {
			SimpleDateFormat sdf = new SimpleDateFormat("d.M.y", Locale.US);

			try {
				// A ParseException is printed and leaves birthdate null rather than failing the
				// whole user.
				birthdate = sdf.parse(strBirthdate);
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}

		// optInt gives 0 and optString gives an empty string when sex or deactivated is absent,
		// while id and both names are required and throw JSONException if missing.
		int sex = o.optInt(SEX);
		long id = o.getLong("id");
		String firstName = o.getString("first_name");
		String lastName = o.getString("last_name");
		String deactivated = o.optString("deactivated");

		return new User(id, firstName, lastName, sex, birthdate, deactivated);
	}

	public ItemList fetchAndCacheUser() throws IOException, KeyManagementException, KeyStoreException,
			NoSuchAlgorithmException, CertificateException, AccountBlockedException,
			AccountDeletedException, AlreadyDownloadingException, AuthenticationException,
			BadAccountException, CaptchaException, FileExistsException, FloodControlException,
			IncorrectNumbersException, LinkException, MediaException, NewVersionException,
			NoAppAccountsException, RequestedRangeNotSatisfiableException,
			TooManyRequestsPerSecondException, UnexpectedStatusCodeException,
			UserAuthenticationRequired, VKAPIException, VkAccessException, ApiException, JSONException {
		// get(0) needs the response to hold at least one user.
		ItemList items = (ItemList) super.call();

		cachedUser = (User) items.get(0);

		// MODE_PRIVATE replaces any earlier file, so it holds only the user just fetched.
		FileOutputStream fos = appContext.openFileOutput(USER, Context.MODE_PRIVATE);
		ObjectOutputStream oos = new ObjectOutputStream(fos);

		oos.writeObject(cachedUser);

		oos.close();
		fos.close();

		return items;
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
		return fetchAndCacheUser();
	}
}
