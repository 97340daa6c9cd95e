/*
 * Wraps exactly one content list, MusicListFragment or VideoListFragment depending on the parent
 * tab, and queues ContentActions until that list exists. onCreate picks the class and tag.
 * onViewCreated finds the existing content fragment, or adds a new one, and then runs every queued
 * action against it. After onDestroyView, actions wait again for the next view.
 */
package me.belratro.medialist;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.LinkedList;
import java.util.Queue;

import me.belratro.R;

public class QueuedFragment extends Fragment {

	FragmentManager childManager;
	private Class contentClass;
	private String contentTag;
	protected Class defaultClass;
	protected String defaultTag;
	protected MediaListFragment contentFragment;
	DialogFragment hostFragment;
	private boolean ready;

	private Queue pending = new LinkedList();

	private void processPending() {
		while (!pending.isEmpty()) {
			((ContentAction) pending.poll()).run(contentFragment);
		}
	}

	public void loadContent() {
		enqueue(new LoadContentAction(this));
	}

	// actions wait until the content fragment has been created
	public void enqueue(ContentAction action) {
		pending.add(action);
		if (ready) {
			processPending();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		// A parent of any other type leaves contentTag and contentClass null.
		if (getParentFragment() instanceof MusicFragment) {
			contentTag = MusicListFragment.TAG;
			contentClass = MusicListFragment.class;
		} else if (getParentFragment() instanceof VideoFragment) {
			contentTag = VideoListFragment.TAG;
			contentClass = VideoListFragment.class;
		}
		childManager = getChildFragmentManager();
		setHasOptionsMenu(true);
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.f_my_music, container,
				false);
	}

	@Override
	public void onDestroyView() {
		ready = false;
		super.onDestroyView();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		FragmentTransaction ft = childManager
				.beginTransaction();
		// Looks the fragment up by tag first, so a fragment the manager restored is reused instead
		// of duplicated.
		contentFragment = (MediaListFragment) childManager.findFragmentByTag(
						contentTag);
		if (contentFragment == null) {
			contentFragment = (MediaListFragment) Fragment
					.instantiate(getActivity(), contentClass
							.getName());
			ft.add(R.id.music_list, contentFragment,
					contentTag);
		}
		// Queued actions receive contentFragment right after commit, before the transaction has
		// executed.
		ft.commit();
		ready = true;
		processPending();
		super.onViewCreated(view, savedInstanceState);
	}
}
