/*
 * Forwards a playlist load to the fragment reached through the listener's owner: start shows the
 * refresh spinner, finish hides it, and the loaded playlist is queued onto the list.
 */
package me.belratro.medialist;

import me.belratro.media.player.Playlist;
import me.belratro.lifecycle.LoadCallback;

class ListCallbackBridge extends LoadCallback<Playlist> {

	final ListSelectionListener owner;

	ListCallbackBridge(ListSelectionListener owner) {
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
