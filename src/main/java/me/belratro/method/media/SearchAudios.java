/*
 * Configures an audio search over SearchMethod and stores its sort choice under its own preference
 * key.
 */
package me.belratro.method.media;

import me.belratro.method.SearchMethod;

public class SearchAudios extends SearchMethod {
	private static final String SORT_PREFERENCE = "music_search_sort";

	private static final byte SORT_DEFAULT = 0;

	public SearchAudios() {
		this(null);
	}
	
	public SearchAudios(String query) {
		// Both public constructors pass sort on as null, so the sort param stays null until
		// setSort() is called.
		this(query, null, null, null);
	}

	private SearchAudios(String query, Integer q, Integer sort, Integer count) {
		super(query, sort);
		
		if (!useNewApi) {
			// The section goes into the fallback params too, so the fallback request also searches
			// audio.
			requestParams.addParam("c[section]", "audio");
			fallbackParams.addParam("c[section]", "audio");
		}

		methodName = useNewApi ? "audio.search" : "search";
	}

	public static void setSortPref(int sort) {
		putIntPref(SORT_PREFERENCE, sort);
	}

	public static int getSortPref() {
		// Returns 0 when nothing has been saved yet.
		return getIntPref(SORT_PREFERENCE, SORT_DEFAULT);
	}
}
