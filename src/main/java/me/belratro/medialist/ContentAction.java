/*
 * Receives the hosted MediaListFragment once the host has created it.
 */
package me.belratro.medialist;

/** An action on a hosted content list; it waits until the host has created that list. */
interface ContentAction {
	void run(MediaListFragment contentFragment);
}
