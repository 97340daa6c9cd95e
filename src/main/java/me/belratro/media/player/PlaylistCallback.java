/*
 * Wraps the caller's LoadCallback around a batch load. A loaded ItemList first goes into the
 * playlist and is checked against saved files. The caller then receives the whole playlist rather
 * than the raw batch. Start, error and finish pass straight through to the caller.
 */
package me.belratro.media.player;

import me.belratro.lifecycle.LoadCallback;
import me.belratro.media.ItemList;

/**
 * Adds a loaded batch to the playlist and hands the playlist on to the caller's callback.
 */
class PlaylistCallback extends LoadCallback<ItemList>
{
	private final Playlist playlist;
	private final LoadCallback onLoad;

	PlaylistCallback(Playlist playlist, LoadCallback onLoad)
	{
		this.playlist = playlist;
		this.onLoad = onLoad;
	}

	@Override
	public void onStart()
	{
		onLoad.onStart();
	}

	@Override
	public void onResult(ItemList items)
	{
		playlist.addItems(items);
		// Marks the items already saved in the chosen folder.
		playlist.matchFilesOnDisk();
		// Runs after both playlist steps, so the caller sees the added items with their saved
		// marks already set.
		onLoad.onResult(playlist);
	}

	@Override
	public void onError(Exception error)
	{
		onLoad.onError(error);
	}

	@Override
	public void onFinish()
	{
		onLoad.onFinish();
	}
}
