/*
 * A PlaybackController over a GetAudios request built with no arguments, which names no owner.
 */
package me.belratro.model.playlist;

import me.belratro.media.player.PlaybackController;
import me.belratro.method.media.GetAudios;

/** The authorized user's own music. */
public class UserPlaylist extends PlaybackController
{
	public UserPlaylist()
	{
		super(new GetAudios());
	}
}
