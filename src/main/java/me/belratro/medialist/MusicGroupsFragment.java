/*
 * Builds a group's audio playlist from the id of the picked item.
 */
package me.belratro.medialist;

import me.belratro.media.Item;
import me.belratro.media.player.Playlist;
import me.belratro.model.playlist.GroupPlaylist;

public class MusicGroupsFragment extends GroupsListFragment {

	public static final String TAG = MusicGroupsFragment.class.getName();

	@Override
	Playlist createPlaylist(Item owner) {
		// owner must not be null. The id is passed as it comes.
		return new GroupPlaylist(owner.getId());
	}
}
