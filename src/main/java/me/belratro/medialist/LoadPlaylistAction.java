/*
 * Shows a new playlist in the list. It moves the observer link to the new playlist, builds a fresh
 * adapter of the list's kind and refreshes the footer.
 */
package me.belratro.medialist;

import me.belratro.media.player.Playlist;

/**
 * Shows a playlist in the list: a new adapter of the list's kind observes it, and the footer follows
 * whether it has more.
 */
class LoadPlaylistAction implements PendingAction {

	private final Playlist newList;

	final MediaListFragment owner;

	LoadPlaylistAction(MediaListFragment owner, Playlist newList) {
		this.owner = owner;
		this.newList = newList;
	}

	@Override
	public void run() {
		// Unhooks the old adapter so the old playlist stops updating it. The playlist is null on
		// the first load.
		if (owner.playlist != null)
			owner.playlist.deleteObserver(owner.adapter);
		owner.playlist = newList;
		// Any list that is not a MusicListFragment is cast to VideoListFragment.
		if (owner instanceof MusicListFragment)
			owner.adapter = new MusicAdapter((MusicListFragment) owner);
		else
			owner.adapter = new ThumbnailAdapter((VideoListFragment) owner);
		newList.addObserver(owner.adapter);
		owner.setListAdapter(owner.adapter);
		owner.updateMoreButton();
	}
}
