/*
 * Shared base for HTTP requests. It installs a process-wide cookie manager and opens connections
 * with fixed timeouts. For secure requests it adds a TLS socket factory that trusts only the
 * certificates in a bundled key store. call runs send, which subclasses override to do the network
 * work, and returns the result field. launch runs that call on ApiTask's executor, and onResult
 * stores the outcome and calls onSuccess only when no exception was reported.
 */
package me.belratro.network;

import com.dexprotector.annotations.StringEncryption;

import java.io.IOException;
import java.io.InputStream;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import me.belratro.App;
import me.belratro.Logger;
import me.belratro.Resources;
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

public abstract class BaseRequest extends ResultCallable {
	@StringEncryption
	private static String keyStorePassword = "KEYSTORE_PASSWORD";
	/**
	 * Milliseconds, used for both the connect and the read timeout, so a connection may wait up to
	 * 30 s to connect and another 30 s for each read.
	 */
	protected static final int TIMEOUT = 30 * 1000;

	private static KeyStore keyStore;
	private static SSLSocketFactory socketFactory;
	protected Object result;
	protected boolean secure;

	static {
		// Runs once at class load and makes every HttpURLConnection in the process share one
		// cookie store, so cookies set by one request are sent with later ones.
		CookieHandler.setDefault(new CookieManager());
	}

	// Trust store bundled as a raw resource; synchronized so that no request gets it before it is loaded
	protected static synchronized KeyStore loadKeyStore() throws IOException, KeyStoreException, NoSuchAlgorithmException, CertificateException {
		if (keyStore == null) {
			keyStore = KeyStore.getInstance("BKS");
			InputStream stream = App.getContext().getResources().openRawResource(Resources.trustStore);
			keyStore.load(stream, keyStorePassword.toCharArray());
			stream.close();
		}
		return keyStore;
	}

	protected void onSuccess(Object result) {}

	@Override
	public void onResult(Object result, Exception e) {
		this.result = result;
		// On a failed run ApiTask passes a null result, so result becomes null and onSuccess is
		// skipped.
		if (e == null) {
			onSuccess(result);
		}
	}

	@Override
	public void launch() {
		// Uses ApiTask.EXECUTOR, which queues work once its four core threads are busy;
		// AttachableRequest overrides this to go through RequestStarter.
		new ApiTask(this).executeOnExecutor(ApiTask.EXECUTOR, new Void[0]);
	}

	public void send() throws IOException, KeyManagementException, KeyStoreException, NoSuchAlgorithmException, CertificateException, AccountBlockedException, AccountDeletedException, AlreadyDownloadingException, AuthenticationException, BadAccountException, CaptchaException, FileExistsException, FloodControlException, IncorrectNumbersException, LinkException, MediaException, NewVersionException, NoAppAccountsException, RequestedRangeNotSatisfiableException, TooManyRequestsPerSecondException, UnexpectedStatusCodeException, UserAuthenticationRequired, VKAPIException, VkAccessException, ApiException, JSONException {
		//no-op
	}

	@Override
	public Object call() throws IOException, KeyManagementException, KeyStoreException, NoSuchAlgorithmException, CertificateException, AccountBlockedException, AccountDeletedException, AlreadyDownloadingException, AuthenticationException, BadAccountException, CaptchaException, FileExistsException, FloodControlException, IncorrectNumbersException, LinkException, MediaException, NewVersionException, NoAppAccountsException, RequestedRangeNotSatisfiableException, TooManyRequestsPerSecondException, UnexpectedStatusCodeException, UserAuthenticationRequired, VKAPIException, VkAccessException, ApiException, JSONException {
		// result is assigned only in onResult here. Unless send sets it, call returns the value
		// from an earlier completion, which is null on the first run.
		send();
		return result;
	}

	public HttpURLConnection openConnection(String url) throws IOException, KeyManagementException, KeyStoreException, NoSuchAlgorithmException, CertificateException {
		// The query string may carry keys and tokens, so it is left out of the log
		int queryStart = url.indexOf('?');
		Logger.debug(queryStart < 0 ? url : url.substring(0, queryStart));

		HttpURLConnection urlConnection = (HttpURLConnection) new URL(url).openConnection();
		urlConnection.setConnectTimeout(TIMEOUT);
		urlConnection.setReadTimeout(TIMEOUT);

		if (secure) {
			// The factory is built on first secure use and then reused by every secure request.
			if (socketFactory == null) {
				TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
				tmf.init(loadKeyStore());
				SSLContext ctx = SSLContext.getInstance("TLS");
				// Null key managers mean no client certificate is sent. The trust managers from
				// the bundled store alone decide which server certificates are accepted, so the
				// system trust store is not consulted for these connections.
				ctx.init(null, tmf.getTrustManagers(), null);
				socketFactory = ctx.getSocketFactory();
			}

			((HttpsURLConnection)urlConnection).setSSLSocketFactory(socketFactory);
		}
		return urlConnection;
	}
}
