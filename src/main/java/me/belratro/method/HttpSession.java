/*
 * Wraps one static Apache HTTP client whose cookie store is the login state for every request
 * subclass.
 */
package me.belratro.method;

import java.io.IOException;

import me.belratro.network.AttachableRequest;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HttpContext;

/**
 * The one site session that all methods share: its cookies hold the login, and redirects are
 * followed.
 */
abstract class HttpSession extends AttachableRequest {
	static final DefaultHttpClient client = new DefaultHttpClient();

	/**
	 * Every request goes through the shared client, so all of them share its cookies.
	 */
	HttpResponse executeRequest(HttpUriRequest request, HttpContext context) throws IOException {
		return client.execute(request, context);
	}

	/** The value of the named session cookie, or null. Expired cookies are dropped first. */
	static String getCookie(String name) {
		// Expired cookies are removed first, so an expired session cookie never counts as present.
		client.getCookieStore().clearExpired(new java.util.Date());
		for (Cookie cookie : client.getCookieStore().getCookies())
			if (cookie.getName().equals(name))
				return cookie.getValue();
		return null;
	}

	static boolean isLoggedIn() {
		// Logged in means a remixsid cookie exists; its value is not checked.
		return getCookie("remixsid") != null;
	}
}
