package me.belratro.medialist;

class LoadPageAction implements PendingAction {

    private final int position;

	final MediaListFragment owner;
    
    LoadPageAction(MediaListFragment ctx, int position) {
    	this.owner = ctx;
        this.position = position;
    }

    @Override
    public void run() {
        // Calls the list directly, because setSelection would enqueue this action again.
        owner.superSetSelection(position);
    }
}
