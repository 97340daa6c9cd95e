/*
 * Wraps each queued command so that the executor's queue moves on after it.
 */
package me.belratro.network;

/** Runs one queued command, then lets its SerialExecutor start the next. */
class SerialRunnable implements Runnable {
	private final SerialExecutor executor;
	private final Runnable command;

	SerialRunnable(SerialExecutor executor, Runnable command) {
		this.executor = executor;
		this.command = command;
	}

	@Override
	public void run() {
		try {
			command.run();
		} finally {
			executor.scheduleNext();
		}
	}
}
