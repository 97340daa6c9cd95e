package me.belratro.lifecycle;

/**
 * Hears about one load: onStart before it runs, onResult with what it returned, onError when it
 * failed, and onFinish after either. All run on the main thread.
 */
public abstract class LoadCallback<T> {
	public void onStart() {}

	public void onResult(T result) {}

	public void onError(Exception error) {}

	public void onFinish() {}
}
