/*
 * Gives the search field focus when run, as a Runnable that can be posted to the UI thread for
 * later.
 */
package me.belratro.medialist;

import android.widget.AutoCompleteTextView;

class SearchFocusRunnable implements Runnable {

	final SearchExpandListener owner;
	private final AutoCompleteTextView searchView;

	SearchFocusRunnable(SearchExpandListener owner, AutoCompleteTextView searchView) {
		this.owner = owner;
		this.searchView = searchView;
	}

	@Override
	public void run() {
		searchView.requestFocus();
	}
}
