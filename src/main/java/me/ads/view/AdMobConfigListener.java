package me.ads.view;

import android.content.res.Configuration;

/** Requests a new AdMob banner when the screen turns from landscape to portrait. */
class AdMobConfigListener extends ConfigChangeListener {
	private final KeywordAdRequest request;

	AdMobConfigListener(KeywordAdRequest request, AdFrame frame) {
		super(frame);
		this.request = request;
	}

	@Override
	public void onConfigChanged(Configuration newConfig) {
		if (isRotatedToPortrait(newConfig))
			request.execute();
		frame.orientation = newConfig.orientation;
	}
}
