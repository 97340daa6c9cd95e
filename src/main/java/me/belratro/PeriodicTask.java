package me.belratro;

import android.os.Handler;
import android.os.Looper;

/** Runs a task on the main thread every given number of intervals, between start() and stop(). */
public class PeriodicTask implements Runnable {
	/** One interval, in milliseconds */
	public static final long INTERVAL = 1000L;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Runnable task;
	private final long period;

	public PeriodicTask(Runnable task, long intervals) {
		this.task = task;
		period = intervals * INTERVAL;
	}

	public void start() {
		handler.removeCallbacks(this);
		handler.postDelayed(this, period);
	}

	public void stop() {
		handler.removeCallbacks(this);
	}

	/** Runs the task now and counts the period again from here. */
	@Override
	public void run() {
		task.run();
		start();
	}
}
