/*
 * Base for requests to the app's own API. It stores a path and adds the key, version and package
 * params. It sends them over a connection secured with the bundled trust store, then keeps the
 * status code and body for subclasses to parse. On completion it relaunches the parent task before
 * the normal result handling.
 */
package me.belratro.network;

import com.dexprotector.annotations.StringEncryption;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;

import javax.net.ssl.HttpsURLConnection;

import me.belratro.App;
import me.belratro.R;
import me.belratro.method.EncodedParams;

import org.apache.commons.io.IOUtils;

public abstract class ApiRequest extends AttachableRequest {
	@StringEncryption
	private static String baseUrl = "";
	private String path;

	protected int responseCode;
	protected String responseBody;
	protected EncodedParams params = new EncodedParams();

	@StringEncryption
	public ApiRequest(String path) {
		this.path = path;

		// Setting secure makes openConnection install the socket factory built from the bundled
		// trust store.
		secure = true;
		params.addParam("key", "");
		params.addParam("version", App.getVersionCode());
		params.addParam("package", App.packageName);
	}

	@Override
	public void onResult(Object result, Exception e) {
		// The parent task is launched again before this request's own onSuccess and ref-counter
		// release run.
		if (parent != null) parent.launch();
		super.onResult(result, e);
	}

	@Override
	public void send() throws IOException, KeyManagementException,
			KeyStoreException, NoSuchAlgorithmException, CertificateException {
		boolean isPost = this instanceof PostRequest;

		// POST requests send the params in the body, others in the query string
		HttpsURLConnection connection = (HttpsURLConnection) openConnection((baseUrl.isEmpty() ? App.getContext().getString(R.string.api_server_url) : baseUrl) + path + (isPost ? "" : "?" + params));
		if (isPost) {
			connection.setDoOutput(true);
			OutputStream os = new BufferedOutputStream(connection.getOutputStream());
			IOUtils.write(params.toString(), os);
			os.close();
		}

		responseCode = connection.getResponseCode();
		// The body is read only on 200. After any other status, responseBody keeps its earlier
		// value, which is null on a fresh request, so subclasses must test isOk before using it.
		if (isOk()) {
			InputStream inputStream = connection.getInputStream();
			responseBody = IOUtils.toString(inputStream);
			inputStream.close();
		}

		connection.disconnect();
	}

	public boolean isOk() {
		return responseCode == HttpURLConnection.HTTP_OK;
	}
}
