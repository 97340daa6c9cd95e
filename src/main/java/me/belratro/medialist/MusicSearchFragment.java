/*
 * The music search list, with sort names for its sort menu.
 */
package me.belratro.medialist;

import android.os.Bundle;

import me.belratro.R;

public class MusicSearchFragment extends SortableListFragment {

	public static final String TAG = MusicSearchFragment.class.getName();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate so that sortNames is already filled while the base setup runs.
		sortNames = getResources().getStringArray(R.array.sort_names);
		super.onCreate(savedInstanceState);
	}
}
