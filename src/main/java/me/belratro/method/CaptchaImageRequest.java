/*
 * Loads a captcha picture synchronously so throwApiError can put the bitmap into a
 * CaptchaException. It bypasses call and onSuccess, so onLoaded never fires.
 */
package me.belratro.method;

import android.graphics.Bitmap;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;

/** Loads a captcha picture, in the calling thread. */
class CaptchaImageRequest extends BitmapLoader {

	CaptchaImageRequest(String url) {
		super(url);
	}

	Bitmap load() throws IOException, KeyManagementException, KeyStoreException,
			NoSuchAlgorithmException, CertificateException {
		return loadBitmap();
	}
}
