/*
 * Loads the side list's picked row into the content list once that list has its view. The row is
 * looked up again at that point and turned into a playlist by the owner fragment.
 */
package me.belratro.medialist;

import me.belratro.media.Item;

/** Loads the list of the friend or group picked in a side list, once the list has its view. */
class SelectItemAction implements ContentAction, PendingAction {

	final SideListAdapter owner;
	private final int position;
	private MediaListFragment contentFragment;

	SelectItemAction(SideListAdapter owner, int position) {
		this.owner = owner;
		this.position = position;
	}

	@Override
	public void run(MediaListFragment contentFragment) {
		this.contentFragment = contentFragment;
		contentFragment.enqueue(this);
	}

	@Override
	public void run() {
		// The position is read when the action runs, not when it is picked, so the side list's
		// items must still contain it then.
		final Item item = (Item) owner.fragment.getItems().get(position);
		((OwnerListFragment) owner.fragment.getParentFragment()).createPlaylist(item)
				.reload(contentFragment.activity, new SelectCallback(this, contentFragment));
	}
}
