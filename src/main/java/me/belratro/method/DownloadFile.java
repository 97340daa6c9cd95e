/*
 * Holds one waiting flag; postPendingError only raises it, and setWaiting sets or clears it.
 */
package me.belratro.method;

/**
 * Shared by a task and the tasks attached to it: waiting while an error is kept for an activity,
 * until setActivity replays it.
 */
class DownloadFile {
	boolean waiting;

	void setWaiting(boolean waiting) {
		this.waiting = waiting;
	}

	void postPendingError(AbstractActivityTask task) {
		setWaiting(true);
	}
}
