/*
 * Gives activity-bound methods two helpers for site pages. One reads a script's object literal
 * into a map of strings; the other turns a security check page into the exception that says what
 * happens next.
 */
package me.belratro.method;

import android.app.Activity;

import java.util.HashMap;
import java.util.Iterator;

import me.belratro.exception.IncorrectNumbersException;
import me.belratro.exception.ValidationRequiredException;
import me.belratro.lifecycle.ServiceListener;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.jsoup.Jsoup;

/** A method that an activity runs for its own sake (not a list). */
public abstract class ActivityMethod extends AuthenticatedMethod {
	public ActivityMethod(Activity activity, ServiceListener listener) {
		super(activity, listener);
	}

	/**
	 * The values of the object literal assigned to "var <name>" in a page's script, as strings.
	 * Empty when the page has no such variable; JSONException when the literal is not JSON.
	 */
	public static HashMap<String, String> parseJsObject(String text, String name) throws JSONException {
		HashMap<String, String> values = new HashMap<String, String>();
		int start = text.indexOf("var " + name);
		if (start != -1) {
			// JSONTokener reads only the first value, starting at the first brace after the match,
			// so the rest of the script is ignored. For example, var cfg = {"a":"1"}; run(); with
			// name cfg gives a=1.
			JSONObject object = (JSONObject) new JSONTokener(text.substring(text.indexOf('{', start))).nextValue();
			for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
				String key = keys.next();
				values.put(key, object.getString(key));
			}
		}
		return values;
	}

	/**
	 * A security check page: IncorrectNumbersException when it says the last code was wrong,
	 * otherwise ValidationRequiredException, answered at url.
	 */
	static IncorrectNumbersException createSecurityException(String body, String url) {
		// A page without a service_msg_warning element is taken as a fresh check. The declared
		// return type means ValidationRequiredException is itself an IncorrectNumbersException.
		if (Jsoup.parse(body).getElementsByClass("service_msg_warning").isEmpty())
			return new ValidationRequiredException(url);
		return new IncorrectNumbersException();
	}
}
