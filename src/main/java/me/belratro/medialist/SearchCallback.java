/*
 * Relays a search load's lifecycle to the target list: a loading indicator on start, the playlist
 * on result, and hiding the indicator on finish.
 */
package me.belratro.medialist;

import me.belratro.lifecycle.LoadCallback;
import me.belratro.media.player.Playlist;

class SearchCallback extends LoadCallback {
		
        private final MediaListFragment target;
		final SearchAction owner;
		
		SearchCallback(SearchAction owner, MediaListFragment target) {
			super();
			this.owner = owner;
			this.target = target;
		}

		@Override
		public void onStart() {
			target.showLoading();
		}

		@Override
		public void onResult(Object result) {
			// The result must be a Playlist, or this cast throws.
			forwardResult((Playlist) result);
		}
		
		public void forwardResult(Playlist loaded) {
			target.loadPlaylist(loaded);
		}
		
		@Override
		public void onFinish() {
			target.hideLoading();
		}
	}
