/*
 * Runs submitted commands one at a time on RequestStarter's pool. Each is wrapped in a
 * SerialRunnable, and the next is dispatched only when scheduleNext is called.
 */
package me.belratro.network;

import java.util.ArrayDeque;
import java.util.concurrent.Executor;

class SerialExecutor implements Executor {
	final ArrayDeque tasks = new ArrayDeque();
	Runnable active;

	protected synchronized void scheduleNext() {
		active = (Runnable) tasks.poll();
		if (active != null) {
			RequestStarter.THREAD_POOL_EXECUTOR.execute(active);
		}
	}

	@Override
	public synchronized void execute(Runnable command) {
		tasks.offer(new SerialRunnable(this, command));
		if (active == null) scheduleNext();
	}
}
