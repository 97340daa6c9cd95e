/*
 * Backs the search field's filter. Each query reads the saved searches at uri whose text starts
 * with what has been typed.
 */
package me.belratro.medialist;

import android.database.Cursor;
import android.net.Uri;
import android.widget.FilterQueryProvider;

/**
 * Gives the search field the saved queries that start with what is typed, newest first. The
 * suggestion provider adds the _id column that the cursor adapter needs.
 */
class SuggestionQueryProvider implements FilterQueryProvider {

	final MediaTabFragment owner;
	private final Uri uri;
	private final String[] columns;

	SuggestionQueryProvider(MediaTabFragment owner, Uri uri, String[] columns) {
		this.owner = owner;
		this.uri = uri;
		this.columns = columns;
	}

	@Override
	public Cursor runQuery(CharSequence constraint) {
		// A prefix match. Typing "ro" passes "ro%", which matches "rock" but not "prog". The sort
		// puts the newest date first.
		return owner.activity.getContentResolver().query(uri, columns, "query LIKE ?",
				new String[] { constraint + "%" }, "date DESC");
	}
}
