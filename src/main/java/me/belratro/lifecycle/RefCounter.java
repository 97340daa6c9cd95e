/*
 * Counts holders: the acquire that lifts the count from zero calls onActivate, and the release
 * that returns it to zero calls onDeactivate.
 */
package me.belratro.lifecycle;

public abstract class RefCounter {
	private int count = 0;

	protected abstract void onActivate();
	protected abstract void onDeactivate();

	public void acquire() {
		if (count++ == 0) onActivate();
	}

	public void release() {
		if (--count == 0) onDeactivate();
	}
}
