/*
 * Ties one playlist load to one MediaListFragment. The fragment's loading indicator is shown at
 * start and hidden at finish, and the loaded playlist is handed to loadPlaylist.
 */
package me.belratro.medialist;

import me.belratro.lifecycle.LoadCallback;
import me.belratro.media.player.Playlist;

/** Shows loading on the list while its playlist loads, then shows the playlist. */
class ContentCallback extends LoadCallback<Playlist> {

	private final MediaListFragment target;

	ContentCallback(MediaListFragment target) {
		this.target = target;
	}

	@Override
	public void onStart() {
		target.showLoading();
	}

	@Override
	public void onResult(Playlist playlist) {
		target.loadPlaylist(playlist);
	}

	@Override
	public void onFinish() {
		target.hideLoading();
	}
}
