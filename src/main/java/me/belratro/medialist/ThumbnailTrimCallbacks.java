package me.belratro.medialist;

import android.content.ComponentCallbacks2;
import android.content.res.Configuration;
import android.support.v4.util.LruCache;

import me.belratro.DebugLog;

class ThumbnailTrimCallbacks implements ComponentCallbacks2 {
	final ThumbnailAdapter adapter;
	private final LruCache cache;
    private static final String TAG = "ThumbCashe";

	ThumbnailTrimCallbacks(ThumbnailAdapter adapter, LruCache c) {
		this.adapter = adapter;
		this.cache = c;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) { }

	@Override
	public void onLowMemory() {}

	@Override
	public void onTrimMemory(int level) {
		DebugLog.debug(TAG, "onTrimMemory() with level=" + level);

	  // MODERATE and higher levels, COMPLETE included, clear everything. Levels from BACKGROUND up
	  // to MODERATE halve the cache. Lower levels keep it all.
	  if (level >= TRIM_MEMORY_MODERATE) {
	    // evict entire thumbnail cache
		DebugLog.debug(TAG, "evicting entire thumbnail cache");
	    cache.evictAll();
	  }

		else if (level >= TRIM_MEMORY_BACKGROUND) {

			// evict oldest half of existing thumbnail cache, meaning
	    // the ones most recently used will be there and ready
	    // for reuse when browsing resumes
			DebugLog.debug(TAG, "evicting oldest half of thumbnail cache");
	    // size() is in bytes through sizeOf, so 6 MB in use trims to 3 MB by dropping the least
	    // recently used entries.
	    cache.trimToSize(cache.size() / 2);
		}
	}
}
