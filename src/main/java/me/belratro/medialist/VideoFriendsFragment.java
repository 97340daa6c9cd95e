/*
 * Builds a friend's video album playlist from the picked item's id, with null as the second
 * argument.
 */
package me.belratro.medialist;

import me.belratro.media.Item;
import me.belratro.media.player.Playlist;
import me.belratro.model.playlist.VideoAlbumPlaylist;

public class VideoFriendsFragment extends FriendsListFragment {

	public static final String TAG = VideoFriendsFragment.class.getName();

	@Override
	Playlist createPlaylist(Item owner) {
		return new VideoAlbumPlaylist(owner.getId(), null);
	}
}
