/*
 * Starts a sorted reload of a playlist for the sort dialog, routing the result through
 * ListCallbackBridge.
 */
package me.belratro.medialist;

import me.belratro.model.playlist.SortablePlaylist;

/** Reloads a sortable list in the order picked; the new playlist goes to owner's list. */
class ListSelectionListener {

	final SortChoiceListener owner;

	ListSelectionListener(SortChoiceListener owner) {
		this.owner = owner;
	}

	void onSelected(SortablePlaylist playlist, int which) {
		// The dialog index is narrowed to the byte sort code. owner.owner is the sortable
		// fragment, and its activity hosts the load.
		playlist.sort(owner.owner.activity, new ListCallbackBridge(this), (byte) which);
	}
}
