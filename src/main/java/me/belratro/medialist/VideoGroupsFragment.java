/*
 * Builds a group's video album playlist from the id of the picked item. The id is negated first,
 * so a group id of 42 becomes owner -42.
 */
package me.belratro.medialist;

import me.belratro.media.Item;
import me.belratro.media.player.Playlist;
import me.belratro.model.playlist.VideoAlbumPlaylist;

public class VideoGroupsFragment extends GroupsListFragment {

	public static final String TAG = VideoGroupsFragment.class.getName();

	@Override
	Playlist createPlaylist(Item owner) {
		// VK gives groups negative owner ids.
		return new VideoAlbumPlaylist(-owner.getId(), null);
	}
}
