package me.belratro.medialist;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.util.LruCache;
import android.view.View;
import android.view.ViewGroup;

import me.belratro.R;
import me.belratro.media.VideoItem;
import me.belratro.model.playlist.VideoAlbumPlaylist;
import me.belratro.media.player.VideoPlaylist;

/**
 * List adapter for video items. Thumbnails load in the background into an LRU cache keyed by item
 * id.
 */
class ThumbnailAdapter extends MediaListAdapter {
	boolean isVideo = false;
	final VideoListFragment owner2;
	
	ThumbnailAdapter(VideoListFragment owner) {
		super(owner);
		owner2 = owner;
		isVideo = owner.playlist instanceof VideoPlaylist ||
                owner.playlist instanceof VideoAlbumPlaylist;
	}

	@Override
	protected Object createCache() {
		return createCache2();
	}
	
	protected LruCache createCache2() {
		final int memClass = ((ActivityManager) owner2.activity.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass();
        // The memory class is in megabytes, so 64 gives 67,108,864 bytes, and an eighth of that is
        // an 8 MB thumbnail budget.
        final int cacheSize = (1024 * 1024 * memClass);
        // thumbnails may use an eighth of the memory class
        ThumbnailCache cache = new ThumbnailCache(this, cacheSize / 8);
        // Each new cache gets its own trim callbacks, so memory pressure can shrink it. The
        // VideoFragment that holds the cache unregisters them when it is destroyed.
        cache.trimCallbacks = new ThumbnailTrimCallbacks(this, cache);
        owner2.activity.registerComponentCallbacks(cache.trimCallbacks);
        return cache;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		convertView = super.getView(position, convertView, parent);
		ItemViewHolder holder = (ItemViewHolder) convertView.getTag();
		final VideoItem clicked = (VideoItem) getItemAt(position);
        // VK items hide the site label, and all other items show their site name.
        boolean blocked = clicked.isFromVk();
        holder.siteLabel.setVisibility(blocked ? View.GONE : View.VISIBLE);
        if (!blocked)
		holder.siteLabel.setText(clicked.getSiteName());
        
		holder.clickArea.setOnClickListener(new VideoClickListener(this, blocked, clicked));
		holder.menu.setOnClickListener(new VideoMenuClickListener(this, clicked));

		final long id = clicked.getId();
		LruCache cache = (LruCache) getCache();

		// On a miss, a stub is cached before the load starts. Later getView calls for the same id
		// then hit the cache and do not start a second load. The loader replaces the stub when it
		// finishes.
		if (cache.get(Long.valueOf(id)) == null) {

			Bitmap bm = BitmapFactory.decodeResource(owner2.activity.getResources(),
					R.drawable.stub);
			cache.put(Long.valueOf(id), bm);

            holder.thumbnail.setImageBitmap((Bitmap) cache.get(Long.valueOf(id)));
			new ThumbnailLoadTask(this, clicked.getStreamUrl(), cache, id).start();

		}
		holder.thumbnail.setImageBitmap((Bitmap) cache.get(Long.valueOf(id)));
		return convertView;
	}
}
