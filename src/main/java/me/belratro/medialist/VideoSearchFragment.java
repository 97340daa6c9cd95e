/*
 * The video search list. Its menu adds duration and quality items next to the inherited sort. Each
 * item is titled with its saved choice, and a click on either item opens an OptionsMenuListener
 * for its names.
 */
package me.belratro.medialist;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import me.belratro.R;
import me.belratro.method.MediaSettings;
import me.belratro.method.media.SearchVideos;

/** The video search list, with the duration and quality options in its menu. */
public class VideoSearchFragment extends SortableListFragment {

	public static final String TAG = VideoSearchFragment.class.getName();

	private String[] durationNames;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		sortNames = getResources().getStringArray(R.array.sort_names);
		durationNames = getResources().getStringArray(R.array.duration_names);
		// Both name arrays are filled before super.onCreate runs.
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		// The saved indices must fall inside the name arrays. For example, a saved duration of 1
		// shows the second name.
		menu.findItem(R.id.action_duration).setVisible(true)
				.setTitle(durationNames[MediaSettings.getDuration()]);
		menu.findItem(R.id.action_quality).setVisible(true)
				.setTitle(SearchVideos.getQualities()[MediaSettings.getQuality()]);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// A fresh listener with the matching names is built on every click, so it always reads the
		// current settings.
		if (item.getItemId() == R.id.action_duration)
			return new OptionsMenuListener(this, durationNames).onMenuItemClick(item);
		else if (item.getItemId() == R.id.action_quality)
			return new OptionsMenuListener(this, SearchVideos.getQualities()).onMenuItemClick(item);
		// Every other item, sort among them, goes to the base class.
		return super.onOptionsItemSelected(item);
	}
}
