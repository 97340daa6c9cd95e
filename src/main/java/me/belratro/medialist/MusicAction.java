/*
 * A deferred step that takes no arguments, run by the music tab.
 */
package me.belratro.medialist;

/** An action on the music tab that waits until the tab's view exists. */
interface MusicAction {
	void run();
}
