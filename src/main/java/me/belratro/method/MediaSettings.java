package me.belratro.method;

import android.content.Context;
import android.content.SharedPreferences;

import me.belratro.App;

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

	public static int getQuality() {
		return prefs().getInt(QUALITY, 0);
	}

	public static void setQuality(int quality) {
		prefs().edit().putInt(QUALITY, quality).apply();
	}
}
