/*
 * A Playlist fed by GetVideos: the no-argument form for the user's own videos, and the other form
 * passing owner and album through with the third argument null.
 */
package me.belratro.model.playlist;

import me.belratro.media.player.Playlist;
import me.belratro.method.media.GetVideos;

/**
 * The videos of an owner (the user when null; a group as its negative id), from one album or,
 * when albumId is null, from all of them.
 */
public class VideoAlbumPlaylist extends Playlist
{
	/** The user's own videos, which the login loads ahead. */
	public VideoAlbumPlaylist()
	{
		super(new GetVideos());
	}

	public VideoAlbumPlaylist(Long ownerId, Long albumId)
	{
		super(new GetVideos(ownerId, albumId, null));
	}
}
