/*
 * Stores the video duration filter and the quality as option indexes in private preferences; both
 * default to 0.
 */
package me.belratro.method;

import android.content.Context;
import android.content.SharedPreferences;

import me.belratro.App;
import me.belratro.method.media.SearchVideos;

/** The saved video search options: the duration filter and the quality, as option indexes. */
public class MediaSettings {
	private static final String DURATION = "video_duration";
	private static final String QUALITY = "video_quality";

	private static SharedPreferences prefs() {
		return App.getContext().getSharedPreferences("video_options", Context.MODE_PRIVATE);
	}

	public static int getDuration() {
		return prefs().getInt(DURATION, 0);
	}

	public static void setDuration(int duration) {
		prefs().edit().putInt(DURATION, duration).apply();
	}

	/** A saved index past the qualities offered now (the API has fewer) gives the last one. */
	public static int getQuality() {
		// For example, a saved quality 4 with three qualities offered gives min(4, 2) = 2, and the
		// stored value itself is left unchanged.
		return Math.min(prefs().getInt(QUALITY, 0), SearchVideos.getQualities().length - 1);
	}

	public static void setQuality(int quality) {
		prefs().edit().putInt(QUALITY, quality).apply();
	}
}
