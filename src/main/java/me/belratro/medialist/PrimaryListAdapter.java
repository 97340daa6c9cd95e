/*
 * Replaces the adapter's contents on each update. Because clear runs first, repeated updates never
 * pile items up.
 */
package me.belratro.medialist;

import java.util.List;

/** Shows the friends by their labels. */
public class PrimaryListAdapter extends SideListAdapter {

	public PrimaryListAdapter(PrimaryListFragment fragment) {
		super(fragment);
	}

	@Override
	public void updateItems(List items) {
		clear();
		addAll(items);
	}
}
