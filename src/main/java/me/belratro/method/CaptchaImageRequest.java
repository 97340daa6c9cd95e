package me.belratro.method;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;

import me.belratro.network.BaseRequest;

/** Loads a captcha picture, in the calling thread. */
class CaptchaImageRequest extends BaseRequest {
	private final String url;

	CaptchaImageRequest(String url) {
		this.url = url;
	}

	Bitmap load() throws IOException, KeyManagementException, KeyStoreException,
			NoSuchAlgorithmException, CertificateException {
		HttpURLConnection connection = openConnection2(url);
		try {
			InputStream stream = connection.getInputStream();
			return BitmapFactory.decodeStream(stream);
		} finally {
			connection.disconnect();
		}
	}
}
