/*
 * Abstract list screen that shows a playlist with a swipe refresh spinner and a footer row for
 * loading more. Selection and playlist loads become actions in a queue: enqueue runs them at once
 * while the view exists, and otherwise holds them until the next onViewCreated drains the queue in
 * order. The activity saved in onAttach is used to inflate the footer, so attachment must come
 * first. updateMoreButton keeps the footer attached only while the playlist reports more items.
 */
package me.belratro.medialist;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.LinkedList;
import java.util.Queue;

import me.belratro.R;
import me.belratro.media.player.Playlist;

/* Основной список */
public abstract class MediaListFragment extends ListFragment {

    protected MediaListAdapter adapter;
    protected Playlist playlist;

    private SwipeRefreshLayout refreshLayout;
    protected Activity activity;

    /**
     * FIFO order, so a playlist load queued before a selection is applied before it.
     */
    private Queue<PendingAction> pendingActions = new LinkedList<PendingAction>();

    private boolean viewCreated;

    View footerView;

    /**
     * poll removes each action before running it, so each action runs once even if a later one
     * throws.
     */
    private void runPendingActions() {
        while (!pendingActions.isEmpty()) {
            pendingActions.poll().run();
        }
    }
    
    /**
     * Adds the footer only when the list has none and removes it only when it has exactly one, so
     * repeated calls never add a second copy. It needs the list view, so it only works after
     * onViewCreated.
     */
    final void updateMoreButton() {
    	if (playlist.hasMore()) {
    		if (getListView().getFooterViewsCount() == 0) {
    			getListView().addFooterView(footerView, null, false);
    		}
    	} else if (getListView().getFooterViewsCount() == 1) {
    		getListView().removeFooterView(footerView);
    	}
    }

    // Deferred until the view exists
    @Override
    public void setSelection(int position) {
        enqueue(new LoadPageAction(this, position));
    }

    public void loadPlaylist(Playlist newList) {
        enqueue(new LoadPlaylistAction(this, newList));
    }

    /**
     * Before onViewCreated or after onDestroyView the action only waits; the next onViewCreated
     * replays everything queued.
     */
    void enqueue(PendingAction action) {
        pendingActions.add(action);
        if (viewCreated)
            runPendingActions();
    }

    public void showLoading() {
        refreshLayout.setRefreshing(true);
    }

    public void hideLoading() {
        refreshLayout.setRefreshing(false);
    }

    public Playlist getPlaylist() {
        return playlist;
    }

    @Override
    public void onAttach(Activity activity) {
        this.activity = activity;
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater,
            final ViewGroup container, final Bundle savedInstanceState) {
        return inflater
                .inflate(R.layout.f_media_list, container, false);
    }

    @Override
    public void onDestroyView() {
        // Cleared before the view goes away, so actions that arrive now wait for the next view.
        viewCreated = false;
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        refreshLayout = (SwipeRefreshLayout) view
                .findViewById(R.id.swipe_container);
        refreshLayout.setEnabled(false);
        footerView = activity.getLayoutInflater().inflate(
                R.layout.list_footer, null);
        // Always added here; updateMoreButton removes it later if the playlist has no more items.
        getListView().addFooterView(footerView, null, false);
        initMoreButton();
        // Set before the queue is drained, so queued actions run before super.onViewCreated.
        viewCreated = true;
        runPendingActions();
        super.onViewCreated(view, savedInstanceState);
    }
    
    private final void initMoreButton() {
    	footerView.findViewById(R.id.list_footer).setOnClickListener(new MoreClickListener(this));
    }

    // Calls the list's own selection, bypassing the queue
    void superSetSelection(int position) {
        super.setSelection(position);
    }
}
