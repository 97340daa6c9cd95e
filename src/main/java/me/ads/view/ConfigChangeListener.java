/*
 * Base for the handlers AdFrame calls on configuration changes; isRotatedToPortrait is true only
 * when the frame began in landscape and is now portrait.
 */
package me.ads.view;

import android.content.res.Configuration;

abstract class ConfigChangeListener {
	final AdFrame frame;

	ConfigChangeListener(AdFrame frame) {
		this.frame = frame;
	}

	public abstract void onConfigChanged(Configuration newConfig);

	protected boolean isRotatedToPortrait(Configuration newConfig) {
		return frame.orientation == Configuration.ORIENTATION_LANDSCAPE
				&& newConfig.orientation == Configuration.ORIENTATION_PORTRAIT;
	}
}
