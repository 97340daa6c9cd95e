/*
 * Fetches the next page of the list's current playlist on each click, with RefreshCallback
 * handling the result.
 */
package me.belratro.medialist;

import android.view.View;

/** The footer's "more": loads the next page into the list's playlist. */
class MoreClickListener implements View.OnClickListener {

	final MediaListFragment fragment;

	MoreClickListener(MediaListFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		fragment.playlist.loadMore(fragment.activity, new RefreshCallback(this));
	}
}
