package me.ads.view;

import android.content.res.Configuration;

import me.belratro.PeriodicTask;

/** Reloads the Amazon banner at once when the screen turns from landscape to portrait. */
class AmazonConfigListener extends ConfigChangeListener {
	private final PeriodicTask refreshTask;

	/**
	 * @param owner		The frame that sets this listener.
	 * @param frame		The frame whose orientation is watched, the same one.
	 * @param refreshTask	The banner's refresh, run now and then counted again.
	 */
	AmazonConfigListener(AdFrame owner, AdFrame frame, PeriodicTask refreshTask) {
		super(frame);
		this.refreshTask = refreshTask;
	}

	@Override
	public void onConfigChanged(Configuration newConfig) {
		if (isRotatedToPortrait(newConfig))
			refreshTask.run();
		frame.orientation = newConfig.orientation;
	}
}
