/*
 * Submits the typed query by starting the hosting activity's own class with ACTION_SEARCH. The
 * intent carries the query and the selected action-bar tab index. After that the search view
 * collapses. Both the button and the Enter key lead to the same submit.
 */
package me.belratro.medialist;

import android.app.SearchManager;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.AutoCompleteTextView;

class SearchSubmitListener implements View.OnClickListener, View.OnKeyListener {

		final MediaTabFragment fragment;
		private final MenuItem searchItem;
		private final AutoCompleteTextView searchView;

		SearchSubmitListener(MediaTabFragment fragment, AutoCompleteTextView searchView,
                             MenuItem searchItem) {
			this.fragment = fragment;
			this.searchView = searchView;
			this.searchItem = searchItem;
		}

		private void submitSearch() {
			Intent searchIntent = new Intent(fragment.activity, fragment.activity.getClass());
			searchIntent.setAction(Intent.ACTION_SEARCH);
			searchIntent.putExtra(SearchManager.QUERY, searchView.getText().toString());
			// Records which action-bar tab was selected when the search was made.
			searchIntent.putExtra("selected_tab", fragment.activity.getActionBar()
					.getSelectedNavigationIndex());
			fragment.startActivity(searchIntent);
            // Collapsing runs SearchExpandListener.onMenuItemActionCollapse, which hides the
            // keyboard.
            searchItem.collapseActionView();

		}

		/**
		 * Fired by submit button
		 */
		@Override
		public void onClick(View view) {
			submitSearch();
		}
		
		/**
		 * Fired by return key
		 */
		@Override
		public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {

			// Only the ACTION_DOWN event of Enter submits, so one key press gives one search
			// instead of two. Other keys return false, so normal typing still reaches the field.
			if ((keyEvent.getAction() == KeyEvent.ACTION_DOWN)
					&& (keyCode == KeyEvent.KEYCODE_ENTER)) {
				submitSearch();
				return true;
			}
			return false;
		}
	}
