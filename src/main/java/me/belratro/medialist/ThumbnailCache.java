/*
 * Caches bitmaps and counts their size in bytes, so the maxBytes passed in acts as a memory budget
 * rather than an entry count. The untyped sizeOf casts and forwards to the typed one.
 */
package me.belratro.medialist;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

class ThumbnailCache extends LruCache {

	final ThumbnailAdapter adapter;
	/** The trim callbacks registered on the activity for this cache. */
	ThumbnailTrimCallbacks trimCallbacks;
	
	ThumbnailCache(ThumbnailAdapter adapter, int maxBytes) {
		super(maxBytes);
		this.adapter = adapter;
	}

	protected int sizeOf(Long key, Bitmap bitmap) {
        // Using the byte count means large thumbnails evict more entries than small ones.
        return bitmap.getByteCount();
	}

	@Override
	protected int sizeOf(Object key, Object value) {
		return sizeOf((Long)key, (Bitmap)value);
	}
}
