/*
 * Builds a friend's audio playlist from the id of the picked item.
 */
package me.belratro.medialist;

import me.belratro.media.Item;
import me.belratro.media.player.Playlist;
import me.belratro.model.playlist.FriendPlaylist;

public class MusicFriendsFragment extends FriendsListFragment {

	public static final String TAG = MusicFriendsFragment.class.getName();

	@Override
	Playlist createPlaylist(Item owner) {
		// owner must not be null here, as the id is read from it.
		return new FriendPlaylist(owner.getId());
	}
}
