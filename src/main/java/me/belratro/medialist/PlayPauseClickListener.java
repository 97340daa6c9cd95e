/*
 * Handles a play button on a music row, for the row position it was built for.
 */
package me.belratro.medialist;

import android.view.View;

/** A row's play button: toggles the current track, or plays the row's track. */
class PlayPauseClickListener implements View.OnClickListener {

	final MusicAdapter owner;
	private final int position;

	PlayPauseClickListener(MusicAdapter owner, int position) {
		this.owner = owner;
		this.position = position;
	}

	@Override
	public void onClick(View v) {
		// Compares the row with the current index at click time. Tapping row 3 while 3 plays
		// toggles it, and tapping it while 5 plays starts 3.
		if (owner.musicPlaylist.getCurrentIndex() == position)
			owner.musicPlaylist.togglePlayback();
		else
			owner.musicPlaylist.playIndex(position);
	}
}
