/*
 * Lists the four states a playback controller can be in.
 */
package me.belratro.media.player;

/** The operating state of a {@link PlaybackController}. */
public enum PlaybackState
{
	Preparing, Playing, Paused, Stopped
}
