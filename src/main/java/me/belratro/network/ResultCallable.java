package me.belratro.network;

import java.util.concurrent.Callable;

public abstract class ResultCallable implements Callable {
	protected abstract void onResult(Object result, Exception e);

	/**
	 * Each call starts a fresh CallTask, because an AsyncTask can execute only once.
	 */
	public void launch() {
		new CallTask().start(this);
	}

	/** Runs the request the way its class launches it. */
	public void start() {
		launch();
	}
}
