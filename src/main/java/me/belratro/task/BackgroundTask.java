/*
 * Adds an execute entry point to ResultCallable that starts the task through launch.
 */
package me.belratro.task;

import me.belratro.network.ResultCallable;

/** Runs {@link #call()} off the main thread and hands its result to {@link #onResult} on it. */
public abstract class BackgroundTask extends ResultCallable {
	/** Starts a new run; a task may be executed again. */
	public void execute() {
		launch();
	}
}
