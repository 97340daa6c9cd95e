/*
 * Loads a single video thumbnail from its URL through BitmapLoader. It falls back to the stub
 * image on IOException or a null result. The bitmap is then stored in the cache under the video
 * id, and the fragment's adapter is told to redraw.
 */
package me.belratro.medialist;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.util.LruCache;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;

import me.belratro.R;
import me.belratro.method.BitmapLoader;

class ThumbnailLoadTask extends BitmapLoader {

	final ThumbnailAdapter adapter;
	private final long id;
	private final LruCache cache;
	
	ThumbnailLoadTask(ThumbnailAdapter adapter, String url, LruCache cache, long id) {
		super(url);
		this.adapter = adapter;
		this.cache = cache;
		this.id = id;
	}
	
	@Override
	public Bitmap loadBitmap() throws KeyManagementException, 
	KeyStoreException, NoSuchAlgorithmException, CertificateException {
		Bitmap bitmap = null;
		try {
			// Only IOException is caught here. The security exceptions propagate to the caller.
			bitmap = super.loadBitmap();
		} catch (IOException e) { e.printStackTrace(); }

		// The fallback means a stub is always stored, never null.
		if (bitmap == null)
			bitmap = BitmapFactory.decodeResource(
                    adapter.videoFragment.activity.getResources(),
					R.drawable.stub);

		return bitmap;
	}
	
	protected void storeThumbnail(Bitmap bitmap) {
		cache.put(Long.valueOf(id), bitmap);
		// Redrawing makes getView read the newly cached bitmap.
		adapter.videoFragment.adapter.notifyDataSetChanged();
	}

	@Override
	protected void onLoaded(Object result) {
		storeThumbnail((Bitmap)result);
	}
}
