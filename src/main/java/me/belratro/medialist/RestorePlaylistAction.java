/*
 * Shows the playing list again. The music tab's run finds that list and its host list, and the
 * content step loads it there.
 */
package me.belratro.medialist;

import me.belratro.media.player.AudioPlayer;
import me.belratro.media.player.PlaybackController;

/** Shows the playing playlist again in the list it came from. */
class RestorePlaylistAction implements MusicAction, ContentAction {

	final MusicFragment owner;
	private PlaybackController playing;

	RestorePlaylistAction(MusicFragment owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		// Kept so the content step restores this same list. When it is null nothing is playing and
		// nothing is queued.
		playing = AudioPlayer.getPlayingList();
		if (playing != null)
			owner.fragmentFor(playing).enqueue(this);
	}

	@Override
	public void run(MediaListFragment contentFragment) {
		contentFragment.loadPlaylist(playing);
		// Scrolls to the row of the track that is playing.
		contentFragment.setSelection(playing.getCurrentIndex());
	}
}
