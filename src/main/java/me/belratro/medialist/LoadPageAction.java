/*
 * Queued selection step: when the fragment drains its queue, it scrolls to the stored position
 * through the direct call, which does not queue again.
 */
package me.belratro.medialist;

class LoadPageAction implements PendingAction {

    private final int position;

	final MediaListFragment owner;
    
    LoadPageAction(MediaListFragment fragment, int position) {
    	this.owner = fragment;
        this.position = position;
    }

    @Override
    public void run() {
        owner.superSetSelection(position);
    }
}
