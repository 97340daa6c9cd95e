/*
 * Handles the sort dialog's choice. It saves the index as the sort order and shows its name on the
 * menu item. When there is a playlist it reloads it sorted and then closes the dialog.
 */
package me.belratro.medialist;

import android.content.DialogInterface;
import android.view.MenuItem;

import me.belratro.model.playlist.SortablePlaylist;

/** The sort dialog's choice: saves the order, retitles the item and reloads the list in it. */
class SortChoiceListener implements DialogInterface.OnClickListener {

	final SortableListFragment owner;
	/**
	 * Taken at construction, so the content list that existed when the dialog opened is the one
	 * kept.
	 */
	final MediaListFragment fragment;
	private final MenuItem item;
	private final SortablePlaylist playlist;

	SortChoiceListener(SortableListFragment owner, MenuItem item, SortablePlaylist playlist) {
		this.owner = owner;
		this.fragment = owner.contentFragment;
		this.item = item;
		this.playlist = playlist;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		owner.setSortOrder(which);
		// which indexes sortNames, so the dialog must list the same names in the same order.
		item.setTitle(owner.sortNames[which]);
		// Without a playlist there is nothing to reload; the next search uses the saved order.
		if (playlist != null)
			new ListSelectionListener(this).onSelected(playlist, which);
		// Dismissed by hand, since clicking a single-choice item does not close the dialog.
		dialog.dismiss();
	}
}
