/*
 * The music list. Its type makes LoadPlaylistAction give it a MusicAdapter.
 */
package me.belratro.medialist;

public class MusicListFragment extends MediaListFragment {

	public static final String TAG = MusicListFragment.class.getName();
}
