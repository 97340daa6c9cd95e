/*
 * Lists the kinds of change that playlist observers are told about.
 */
package me.belratro.media.player;

/** What changed in a {@link Playlist}, as passed to its observers. */
public enum PlayerEvent
{
	LIST, PLAYBACK, SEEK, VOLUME
}
