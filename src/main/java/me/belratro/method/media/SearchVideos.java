/*
 * Configures a video search over SearchMethod, mapping quality, adult and filter options to
 * new-API or old-API params. Its setters change one param and reset paging to the first page
 * through setParam().
 */
package me.belratro.method.media;

import me.belratro.method.SearchMethod;

import org.apache.commons.lang3.ArrayUtils;

public class SearchVideos extends SearchMethod {
	private static final String FILTERS = "filters";

	public static final String HD = "hd";

	private static final String SORT_PREFERENCE = "video_search_sort";

	/**
	 * Indexed by setDuration(): 0 gives an empty filter, 1 "short", 2 "long"; any other index
	 * throws ArrayIndexOutOfBoundsException.
	 */
	protected static final String[] DURATIONS = { "", "short", "long" };

	public SearchVideos(String query, Integer sort, Integer quality, boolean adult, String filters) {
		super(query, sort);

		if (useNewApi) {
			// search request params
			requestParams.addParam(HD, quality);
			requestParams.addParam("adult", adult ? 1 : 0);
			requestParams.addParam(FILTERS, filters);
		} else {
			// search request params
			requestParams.addParam("c[section]", "video");
			fallbackParams.addParam("c[section]", "video");

			// The old API gets -1 where quality is 0: 0 sends c[quality]=-1, and 2 sends 2.
			// setQuality() applies the same mapping.
			if (quality == 0)
				requestParams.addParam("c[quality]", -1);
			else
				requestParams.addParam("c[quality]", quality);
		}

		methodName = useNewApi ? "video.search" : "search";
	}

	public static String[] getQualities() {
		String[] qualities = { "240", "480", "720" };

		// With the new API only the first two labels, "240" and "480", are returned.
		if (useNewApi)
			qualities = ArrayUtils.subarray(qualities, 0, 2);

		return qualities;
	}

	public void setDuration(int duration) {
		setParam(FILTERS, DURATIONS[duration]);
	}

	public void setQuality(int quality) {
		if (useNewApi) {
			setIntParam(HD, quality);
		} else {
			if (quality == 0)
				setIntParam("c[quality]", -1);
			else
				setIntParam("c[quality]", quality);
		}
	}

	public static void setSortPref(int sort) {
		putIntPref(SORT_PREFERENCE, sort);
	}

	/**
	 * Returns the saved sort preference, or 0 if none was saved.
	 */
	public static int getSortPref() {
		return getIntPref(SORT_PREFERENCE, 0);
	}
}
