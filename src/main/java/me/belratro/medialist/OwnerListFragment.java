package me.belratro.medialist;

import me.belratro.media.Item;
import me.belratro.media.player.Playlist;

/** A list of someone's media: the user's own, a friend's or a group's. */
abstract class OwnerListFragment extends QueuedFragment {

	/** @param owner the friend or group picked, or null for the user's own list */
	abstract Playlist createPlaylist(Item owner);
}
