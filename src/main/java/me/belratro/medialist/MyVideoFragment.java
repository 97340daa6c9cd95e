/*
 * Builds the user's own video album playlist. owner is ignored, since LoadContentAction passes
 * null for the user's list.
 */
package me.belratro.medialist;

import me.belratro.media.Item;
import me.belratro.media.player.Playlist;
import me.belratro.model.playlist.VideoAlbumPlaylist;

public class MyVideoFragment extends UserListFragment {

	public static final String TAG = MyVideoFragment.class.getName();

	@Override
	Playlist createPlaylist(Item owner) {
		return new VideoAlbumPlaylist();
	}
}
