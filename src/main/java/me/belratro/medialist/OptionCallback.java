/*
 * Sends a playlist reloaded after a settings change to the list fragment reached through the
 * option listener's owner, with the spinner shown while loading and hidden at finish.
 */
package me.belratro.medialist;

import me.belratro.media.player.Playlist;
import me.belratro.lifecycle.LoadCallback;

class OptionCallback extends LoadCallback<Playlist> {

	final OptionClickListener owner;

	OptionCallback(OptionClickListener owner) {
		this.owner = owner;
	}

    @Override
    public void onResult(Playlist playlist) {
        owner.owner.fragment.loadPlaylist(playlist);
    }

	@Override
	public void onStart() {
		owner.owner.fragment.showLoading();
	}

	@Override
	public void onFinish() {
		owner.owner.fragment.hideLoading();
	}
}
