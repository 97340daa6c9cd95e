/*
 * Turns a SearchAudios method into music search results that can be played through
 * PlaybackController. The sort call passes unchanged to the inherited sort, so the class can be
 * used where a SortablePlaylist is expected.
 */
package me.belratro.media.player;

import android.app.Activity;

import me.belratro.lifecycle.LoadCallback;
import me.belratro.method.media.SearchAudios;
import me.belratro.model.playlist.SortablePlaylist;

/** The music search list. */
public class AudioPlaylist extends PlaybackController implements SortablePlaylist
{
	public AudioPlaylist(SearchAudios source)
	{
		super(source);
	}

	@Override
	public void sort(Activity parent, LoadCallback onLoad, byte sort)
	{
		super.sort(parent, onLoad, sort);
	}
}
