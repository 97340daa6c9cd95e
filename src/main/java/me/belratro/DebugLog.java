package me.belratro;

import android.util.Log;

/** Debug messages under the caller's own tag. */
public class DebugLog {
	public static void debug(String tag, String message) {
		Log.d(tag, message);
	}
}
