/*
 * Recent search suggestions, stored by the platform's SearchRecentSuggestionsProvider under a
 * fixed authority that others use to build its URI.
 */
package me.belratro.provider;

import android.content.SearchRecentSuggestionsProvider;

/** Keeps the submitted search queries for the search field's suggestions. */
public class MySuggestionProvider extends SearchRecentSuggestionsProvider {
	public static final String AUTHORITY = "me.belratro.provider.MySuggestionProvider";
	/**
	 * Query mode keeps only the query text, with no second line per suggestion.
	 */
	public static final int MODE = DATABASE_MODE_QUERIES;

	public MySuggestionProvider() {
		setupSuggestions(AUTHORITY, MODE);
	}
}
