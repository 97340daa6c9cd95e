/*
 * Handles a click on the duration or quality item of the video search menu. It reads the saved
 * index for that item and opens a single-choice dialog on it. The choice is handed to
 * OptionClickListener together with the menu item and the list's video playlist.
 */
package me.belratro.medialist;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.MenuItem;

import me.belratro.R;
import me.belratro.media.player.VideoPlaylist;
import me.belratro.method.MediaSettings;

/** A video search option item: offers its options with the saved one checked. */
class OptionsMenuListener {

	final Activity context;
	final MediaListFragment fragment;
	final String[] options;
	/**
	 * Index of the option shown checked, taken again from the settings on every click.
	 */
	int checkedIndex;

	OptionsMenuListener(VideoSearchFragment owner, String[] options) {
		this.context = owner.activity;
		this.fragment = owner.contentFragment;
		this.options = options;
	}

	public boolean onMenuItemClick(MenuItem item) {
		final int id = item.getItemId();
		// Only the duration id reads the duration setting, and every other id reads quality. For
		// example, a saved quality of 2 opens with the third name checked.
		checkedIndex = id == R.id.action_duration ? MediaSettings.getDuration() : MediaSettings.getQuality();
		new AlertDialog.Builder(context).setSingleChoiceItems(options, checkedIndex,
				new OptionClickListener(this, id, item, (VideoPlaylist) fragment.getPlaylist())).show();
		return true;
	}
}
