/*
 * Queued on a MediaListFragment with enqueue and run later with no arguments.
 */
package me.belratro.medialist;

/** An action on a list that waits until the list's view exists. */
interface PendingAction {
	void run();
}
