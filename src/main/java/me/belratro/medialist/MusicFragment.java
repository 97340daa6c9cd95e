/*
 * Serves as the music tab. It routes the volume keys to the music stream and holds MusicActions in
 * a FIFO queue until its view exists.
 */
package me.belratro.medialist;

import android.media.AudioManager;
import android.os.Bundle;
import android.view.View;

import java.util.LinkedList;
import java.util.Queue;

public class MusicFragment extends MediaTabFragment {

	public static final String TAG = MusicFragment.class.getName();
    public static final String ACTION_RESTORE_PLAYLIST = "me.belratro.action.RESTORE_PLAYLIST";

	private boolean ready;
	private Queue pending = new LinkedList();

	private void processPending() {
		while (!pending.isEmpty())
			((MusicAction) pending.poll()).run();
	}

	// actions wait until the view has been created
	public void enqueue(MusicAction action) {
		pending.add(action);
		if (ready)
			processPending();
	}

	public void restorePlaylist() {
		enqueue(new RestorePlaylistAction(this));
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// activity is assigned in MediaTabFragment.onAttach, which runs before onCreate.
		activity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onDestroyView() {
		// Actions enqueued after the view is gone wait for the next onViewCreated.
		ready = false;
		super.onDestroyView();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		ready = true;
		// The queue is drained before super.onViewCreated runs.
		processPending();
		super.onViewCreated(view, savedInstanceState);
	}
}
