/*
 * Replaces the adapter's contents on each update. Because clear runs first, repeated updates never
 * pile items up.
 */
package me.belratro.medialist;

import java.util.List;

/** Shows the groups by their labels. */
public class SecondaryListAdapter extends SideListAdapter {

	public SecondaryListAdapter(SecondaryListFragment fragment) {
		super(fragment);
	}

	@Override
	public void updateItems(List items) {
		clear();
		addAll(items);
	}
}
