/*
 * Reacts to the search action view opening and closing. On expand it brings the search list
 * forward, demotes the user item to "if room", clears the field, focuses it and forces the
 * keyboard. Collapse reverses the item's display mode and hides the keyboard.
 */
package me.belratro.medialist;

import android.content.Context;
import android.view.MenuItem;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;

class SearchExpandListener implements MenuItem.OnActionExpandListener {

		final MediaTabFragment fragment;
		private final MenuItem item;
		private final AutoCompleteTextView searchView;
		private InputMethodManager inputMethodManager;
		
		SearchExpandListener(MediaTabFragment fragment, MenuItem item, AutoCompleteTextView searchView) {
			this.fragment = fragment;
			this.item = item;
			this.searchView = searchView;
			// Read from fragment.activity, so the listener must be built after the fragment is
			// attached.
			inputMethodManager = (InputMethodManager) fragment.activity
					.getSystemService(Context.INPUT_METHOD_SERVICE);
		}

		@Override
		public boolean onMenuItemActionCollapse(MenuItem menuItem) {
			item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

			inputMethodManager.hideSoftInputFromWindow(searchView
					.getWindowToken(), 0);

			// Returning true lets the collapse proceed.
			return true;
		}

		@Override
		public boolean onMenuItemActionExpand(MenuItem menuItem) {

			// bring the search list to front
			fragment.primaryFragment();

			item.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);

			searchView.setText("");
			// Posted, not run inline, so the focus request runs after this expand callback has
			// returned.
			searchView.post(new SearchFocusRunnable(this, searchView));
			inputMethodManager.toggleSoftInput(
					InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
			return true;
		}
	}
