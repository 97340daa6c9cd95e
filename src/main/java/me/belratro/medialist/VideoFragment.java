/*
 * The video tab. When it is destroyed it unregisters the thumbnail cache stored as its data.
 */
package me.belratro.medialist;

public class VideoFragment extends MediaTabFragment {

	public static final String TAG = VideoFragment.class.getName();

	/** Unregisters the trim callbacks that ThumbnailAdapter registered for this tab's cache. */
	@Override
	public void onDestroy() {
		// No data means that no cache was stored, so nothing is unregistered.
		if (getData() != null)
			activity.unregisterComponentCallbacks(((ThumbnailCache) getData()).trimCallbacks);
		super.onDestroy();
	}
}
