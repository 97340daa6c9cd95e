/*
 * A PlaybackController over a GetAudios request for a group's tracks.
 */
package me.belratro.model.playlist;

import me.belratro.media.player.PlaybackController;
import me.belratro.method.media.GetAudios;

/** A group's music. VK gives groups negative owner ids. */
public class GroupPlaylist extends PlaybackController
{
	public GroupPlaylist(long groupId)
	{
		// Callers pass the positive id, and negating it gives the owner form.
		super(new GetAudios(-groupId, null, null));
	}
}
