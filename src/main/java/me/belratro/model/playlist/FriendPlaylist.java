/*
 * A PlaybackController over a GetAudios request built from the friend's id, with its other two
 * arguments null.
 */
package me.belratro.model.playlist;

import me.belratro.media.player.PlaybackController;
import me.belratro.method.media.GetAudios;

/** A friend's music. */
public class FriendPlaylist extends PlaybackController
{
	public FriendPlaylist(long friendId)
	{
		super(new GetAudios(friendId, null, null));
	}
}
