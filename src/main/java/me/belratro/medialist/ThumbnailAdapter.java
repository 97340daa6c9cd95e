/*
 * Binds video rows. It fills in the site label and the click and menu listeners, then draws the
 * thumbnail from an LruCache of bitmaps keyed by video id. On a cache miss it stores a stub first
 * and starts a ThumbnailLoadTask, which later puts the real image in the cache and refreshes the
 * list. The cache's byte budget comes from the device's memory class, and trim callbacks
 * registered for the cache can shrink it.
 */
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

class ThumbnailAdapter extends MediaListAdapter {
	boolean isVideo = false;
	final VideoListFragment videoFragment;
	
	ThumbnailAdapter(VideoListFragment owner) {
		super(owner);
		videoFragment = owner;
		// True only when the owner's playlist is a VideoPlaylist or a VideoAlbumPlaylist.
		isVideo = owner.playlist instanceof VideoPlaylist ||
                owner.playlist instanceof VideoAlbumPlaylist;
	}

	@Override
	protected Object createCache() {
		return createThumbnailCache();
	}
	
	protected LruCache createThumbnailCache() {
		final int memClass = ((ActivityManager) videoFragment.activity.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass();
        // memClass is given in megabytes. For example, 64 gives 67,108,864 bytes here, and one
        // eighth of that is 8,388,608 bytes.
        final int cacheSize = (1024 * 1024 * memClass);
        // thumbnails may use an eighth of the memory class
        ThumbnailCache cache = new ThumbnailCache(this, cacheSize / 8);
        // Each new cache gets its own trim callbacks, so memory pressure can shrink it. The
        // VideoFragment that holds the cache unregisters them when it is destroyed.
        cache.trimCallbacks = new ThumbnailTrimCallbacks(this, cache);
        videoFragment.activity.registerComponentCallbacks(cache.trimCallbacks);
        return cache;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		convertView = super.getView(position, convertView, parent);
		ItemViewHolder holder = (ItemViewHolder) convertView.getTag();
		final VideoItem video = (VideoItem) getItemAt(position);
        boolean fromVk = video.isFromVk();
        // The site label is shown only for videos that are not from VK.
        holder.siteLabel.setVisibility(fromVk ? View.GONE : View.VISIBLE);
        if (!fromVk)
		holder.siteLabel.setText(video.getSiteName());
        
		holder.clickArea.setOnClickListener(new VideoClickListener(this, fromVk, video));
		holder.menu.setOnClickListener(new VideoMenuClickListener(this, video));

		final long id = video.getId();
		LruCache cache = (LruCache) getCache();

		// Storing the stub before the load starts means later getView calls for the same id find
		// an entry and start no second task.
		if (cache.get(Long.valueOf(id)) == null) {

			cache.put(Long.valueOf(id), BitmapFactory.decodeResource(videoFragment.activity.getResources(),
					R.drawable.stub));

            holder.thumbnail.setImageBitmap((Bitmap) cache.get(Long.valueOf(id)));
			new ThumbnailLoadTask(this, video.getStreamUrl(), cache, id).start();

		}
		// Once the task has replaced the stub and notified the adapter, this line draws the real
		// thumbnail.
		holder.thumbnail.setImageBitmap((Bitmap) cache.get(Long.valueOf(id)));
		return convertView;
	}
}
