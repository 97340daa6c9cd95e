package me.belratro;

import android.util.Log;

/** The app's log, under one tag. */
public class Logger {
	private static final String TAG = "belratro";

	public static void log(Object message) {
		Log.i(TAG, String.valueOf(message));
	}

	public static void debug(Object message) {
		Log.d(TAG, String.valueOf(message));
	}

	public static void error(Throwable e) {
		Log.e(TAG, String.valueOf(e), e);
	}
}
