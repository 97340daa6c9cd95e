/*
 * Bridges RefCounter's activate and deactivate events to a LoadCallback's onStart and onFinish;
 * start creates one for each run.
 */
package me.belratro.method;

import me.belratro.lifecycle.LoadCallback;
import me.belratro.lifecycle.RefCounter;

/** Counts a load and the requests attached to it: the callback starts with the first, finishes with the last. */
class LoadCounter extends RefCounter {
	private final LoadCallback callback;

	LoadCounter(LoadCallback callback) {
		this.callback = callback;
	}

	@Override
	protected void onActivate() {
		callback.onStart();
	}

	@Override
	protected void onDeactivate() {
		callback.onFinish();
	}
}
