/*
 * Covers both waits in one object. As a ContentAction it is handed the content list and branches
 * on the host's type. As a PendingAction it later builds the user's own playlist and reloads it
 * into that list. The list is kept in a field because the later run has no argument.
 */
package me.belratro.medialist;

/**
 * The user's own list loads once the content list has its view; the friends' and groups' lists
 * first show the side list to pick from.
 */
class LoadContentAction implements ContentAction, PendingAction {

	final QueuedFragment owner;
	private MediaListFragment contentFragment;

	LoadContentAction(QueuedFragment owner) {
		this.owner = owner;
	}

	@Override
	public void run(MediaListFragment contentFragment) {
		this.contentFragment = contentFragment;
		// A host that is none of these three types does nothing.
		if (owner instanceof UserListFragment)
			contentFragment.enqueue(this);
		else if (owner instanceof FriendsListFragment)
			new PrimaryListFragment().show(owner.childManager, PrimaryListFragment.TAG);
		else if (owner instanceof GroupsListFragment)
			new SecondaryListFragment().show(owner.childManager, SecondaryListFragment.TAG);
	}

	/**
	 * Reached only through the user branch's enqueue, so the cast holds. The null owner asks for
	 * the user's own list.
	 */
	@Override
	public void run() {
		((UserListFragment) owner).createPlaylist(null).reload(contentFragment.activity,
				new ContentCallback(contentFragment));
	}
}
