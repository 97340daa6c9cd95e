/*
 * The video list. Its type makes LoadPlaylistAction give it a ThumbnailAdapter.
 */
package me.belratro.medialist;

public class VideoListFragment extends MediaListFragment {

	public static final String TAG = VideoListFragment.class.getName();
}
