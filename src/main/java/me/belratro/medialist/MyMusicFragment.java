/*
 * Builds the user's own audio playlist. owner is ignored, since LoadContentAction passes null.
 */
package me.belratro.medialist;

import me.belratro.media.Item;
import me.belratro.media.player.Playlist;
import me.belratro.model.playlist.UserPlaylist;

public class MyMusicFragment extends UserListFragment {

	public static final String TAG = MyMusicFragment.class.getName();

	@Override
	Playlist createPlaylist(Item owner) {
		return new UserPlaylist();
	}
}
