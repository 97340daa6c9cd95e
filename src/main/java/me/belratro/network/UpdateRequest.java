/*
 * Asks the update endpoint whether a newer version exists, sending the store name. An available
 * version is reported by throwing NewVersionException, while no update or an unreadable reply
 * returns null.
 */
package me.belratro.network;

import android.content.SharedPreferences;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;

import me.belratro.App;
import me.belratro.Logger;
import me.belratro.exception.NewVersionException;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateRequest extends ApiRequest {
	public static final String LAST_CHECK = "last_check";

	/**
	 * Static, so every instance shares the editor passed to the most recent constructor call.
	 */
	private static SharedPreferences.Editor editor;

	public UpdateRequest(SharedPreferences.Editor updateEditor) {
		super("update");
		editor = updateEditor;
	}

	public Void acquire() throws IOException, KeyManagementException, KeyStoreException, NoSuchAlgorithmException, CertificateException, NewVersionException {
		JSONException ex = null;
		boolean forced = false;
		String url = null;
		String store = App.store;
		// When App.store equals App.yandexStore but the installer package name lacks that store's
		// package, App.defaultStore is sent instead.
		if (store.equals(App.yandexStore) && !App.getInstallerPackageName().contains("com.yandex.store")) store = App.defaultStore;
		params.addParam("store", store);
		send();

		if (isOk()) {
			try {
				if (!responseBody.equals("")) {
					JSONObject jsonObject = new JSONObject(responseBody);
					url = jsonObject.getString("url");
					forced = jsonObject.getBoolean("forced");
				}
			} catch (JSONException e) {
				ex = e;
				Logger.error(ex);
			}
		}

		if (forced) {
			// A forced update resets LAST_CHECK to 0 before the exception is thrown.
			editor.putLong(LAST_CHECK, 0);
			editor.apply();
		}
		// isOk() is checked first, so responseBody is not dereferenced when it may be null
		// after a non-200 response.
		if (isOk() && !responseBody.equals("") && ex == null) {
			// For example, a 200 reply whose JSON has forced set to true resets LAST_CHECK and
			// then throws NewVersionException with that url and true. ApiTask catches it and hands
			// it to onResult as the error.
			throw new NewVersionException(url, forced);
		} else {
			return null;
		}
	}

	@Override
	public Object call() throws IOException, KeyManagementException, KeyStoreException, NoSuchAlgorithmException, CertificateException, NewVersionException {
		return acquire();
	}
}
