/*
 * Callback for loading more items: it shows the spinner while loading and, on a result, only
 * refreshes the footer against the fragment's current playlist, ignoring the list it receives.
 */
package me.belratro.medialist;

import me.belratro.media.player.Playlist;
import me.belratro.lifecycle.LoadCallback;

class RefreshCallback extends LoadCallback<Playlist> {

	final MoreClickListener owner;

	RefreshCallback(MoreClickListener owner) {
		this.owner = owner;
	}

    @Override
    public void onResult(Playlist list) {
    	owner.fragment.updateMoreButton();
    }
    
    @Override
    public void onStart() {
    	owner.fragment.showLoading();
    }

    @Override
    public void onFinish() {        
    	owner.fragment.hideLoading();
    }
}
