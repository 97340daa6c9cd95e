/*
 * Downloads an image URL and decodes it into a Bitmap, either in the background through call and
 * onSuccess or directly through loadBitmap. Subclasses receive the background result by overriding
 * onLoaded.
 */
package me.belratro.method;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;

import me.belratro.network.BaseRequest;

/** Downloads one image in the background; onLoaded gets the bitmap on the main thread. */
public class BitmapLoader extends BaseRequest {
	private final String url;

	public BitmapLoader(String url) {
		this.url = url;
	}

	/** Runs in the background. A response that is no image gives null. */
	public Bitmap loadBitmap() throws IOException, KeyManagementException, KeyStoreException,
			NoSuchAlgorithmException, CertificateException {
		final InputStream stream = openConnection(url).getInputStream();
		try {
			// The stream is closed in finally, also when decoding throws.
			return BitmapFactory.decodeStream(stream);
		} finally {
			stream.close();
		}
	}

	/**
	 * Does nothing here; subclasses override it to use the bitmap.
	 */
	protected void onLoaded(Object result) {}

	@Override
	public Object call() throws IOException, KeyManagementException, KeyStoreException,
			NoSuchAlgorithmException, CertificateException {
		return loadBitmap();
	}

	@Override
	protected void onSuccess(Object result) {
		onLoaded(result);
	}
}
