/*
 * Shows and hides the video list's loading indicator. Only start and finish are overridden, so
 * results and errors get the base behaviour.
 */
package me.belratro.medialist;

import me.belratro.lifecycle.LoadCallback;

/** Shows loading on the video list while a video's page resolves. */
class VideoCallback extends LoadCallback {

	final VideoListFragment fragment;

	VideoCallback(VideoListFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onStart() {
		fragment.showLoading();
	}

	@Override
	public void onFinish() {
		fragment.hideLoading();
	}
}
