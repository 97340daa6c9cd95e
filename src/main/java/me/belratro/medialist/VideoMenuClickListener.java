/*
 * Offers a Delete popup for a video row and acts as the load callback for the DeleteVideo call. If
 * a user was cached at start, the first result removes the row. If not, the first result only sets
 * userKnown, and the second result removes the row.
 */
package me.belratro.medialist;

import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

import me.belratro.R;
import me.belratro.lifecycle.LoadCallback;
import me.belratro.media.VideoItem;
import me.belratro.method.media.DeleteVideo;
import me.belratro.method.media.GetUser;

/** A video row's menu: Delete deletes the video on VK and then takes it off the list. */
class VideoMenuClickListener extends LoadCallback implements View.OnClickListener, PopupMenu.OnMenuItemClickListener {

	final ThumbnailAdapter owner;
	private final VideoItem item;
	/**
	 * True once a result may belong to the deletion. It is set at start and after every result.
	 */
	private boolean userKnown;

	VideoMenuClickListener(ThumbnailAdapter owner, VideoItem item) {
		this.owner = owner;
		this.item = item;
	}

	@Override
	public void onClick(View v) {
		final PopupMenu menu = new PopupMenu(owner.videoFragment.activity, v);
		// The popup holds only Delete, so every item click means delete.
		menu.getMenu().add(R.string.delete);
		menu.setOnMenuItemClickListener(this);
		menu.show();
	}

	@Override
	public boolean onMenuItemClick(MenuItem menuItem) {
		// This listener is the load callback, so onStart and onResult follow the deletion.
		new DeleteVideo(item, owner.videoFragment.activity, null).start(owner.videoFragment.activity, this);
		return true;
	}

	@Override
	public void onStart() {
		// Checked at start, before any result. A user cached by this same load's first result
		// therefore does not count.
		userKnown = GetUser.getCachedUser() != null;
	}

	/** Without a cached user the first result only brings GetUser in; the delete's comes next. */
	@Override
	public void onResult(Object result) {
		if (userKnown)
			owner.videoFragment.playlist.removeItem(item);
		userKnown = true;
	}
}
