/*
 * Video search results as a playlist built from a SearchVideos method. Sorting goes to the
 * Playlist base sort, and duration and quality go to applyOption, each with the caller's activity
 * and callback.
 */
package me.belratro.media.player;

import android.app.Activity;

import me.belratro.lifecycle.LoadCallback;
import me.belratro.method.media.SearchVideos;
import me.belratro.model.playlist.SortablePlaylist;

/** The video search list, with its duration and quality options. */
public class VideoPlaylist extends Playlist implements SortablePlaylist
{
	public VideoPlaylist(SearchVideos source)
	{
		super(source);
	}

	@Override
	public void sort(Activity parent, LoadCallback onLoad, byte sort)
	{
		super.sort(parent, onLoad, sort);
	}

	public void changeDuration(Activity parent, LoadCallback onLoad, int duration)
	{
		// The duration index is sent under the option key "duration".
		applyOption("duration", parent, onLoad, duration);
	}

	public void changeQuality(Activity parent, LoadCallback onLoad, int quality)
	{
		// Quality is sent under the option key "hd", not "quality".
		applyOption("hd", parent, onLoad, quality);
	}
}
