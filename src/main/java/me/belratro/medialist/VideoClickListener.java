/*
 * Handles a click on a video row. A VK video is first fetched as a page to resolve its stream, and
 * the same listener receives the result.
 */
package me.belratro.medialist;

import android.view.View;

import me.belratro.media.VideoItem;

/**
 * A video row: a VK video first resolves its stream from its page, any other opens its page.
 */
class VideoClickListener implements View.OnClickListener {

	final ThumbnailAdapter owner;
	private final boolean fromVk;
	private final VideoItem item;

	VideoClickListener(ThumbnailAdapter owner, boolean fromVk, VideoItem item) {
		this.owner = owner;
		this.fromVk = fromVk;
		this.item = item;
	}

	@Override
	public void onClick(View v) {
		// One listener serves both branches. It is the page request's callback for VK videos and
		// handles the click directly for any other.
		final VideoLinkListener listener = new VideoLinkListener(owner.videoFragment, owner.videoFragment, item);
		if (fromVk)
			new VideoPageRequest(owner.videoFragment.activity, item, listener).start();
		else
			listener.handleClick(item);
	}
}
