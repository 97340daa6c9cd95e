/*
 * Maps quality indexes to labels and builds a stream URL from the lower of the saved quality and
 * the one the video has.
 */
package me.belratro.method;

import android.app.Activity;

import me.belratro.activity.Preferences;

/** The video qualities that VK streams, by index, as the settings show them. */
public class VideoQualityLabels {
	public static final String[] labels = { "240p", "360p", "480p", "720p" };

	/**
	 * The stream at the quality chosen in the settings, or at the best one the video has (hd, an
	 * index into labels) when that is lower: base.480.mp4 for "480p".
	 */
	public static String chooseUrl(String base, Activity activity, int hd) {
		// Math.min caps the saved choice at hd: saved 3 with hd 1 gives index 1, so 360p and
		// base.360.mp4.
		int quality = Math.min(Preferences.getVideoQuality(activity), hd);
		return base + "." + labels[quality].replace("p", "") + ".mp4";
	}
}
