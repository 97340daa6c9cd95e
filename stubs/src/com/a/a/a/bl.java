/*
 * Stand-in for the Amazon Mobile Ads SDK's banner view (the obfuscated com.a.a.a.bl, the SDK's
 * AdLayout). No ad is fetched: with no listener set, a load without fill shows nothing.
 */
package com.a.a.a;

import android.app.Activity;
import android.widget.FrameLayout;

public class bl extends FrameLayout {
	public bl(Activity activity) {
		super(activity);
	}

	/** Loads an ad with the given targeting options (AdLayout.loadAd). */
	public boolean a(cr options) {
		// Returns true without requesting anything, so the view never shows an ad, unlike the
		// SDK's AdLayout.loadAd, which starts an ad request.
		return true;
	}

	public void destroy() {
	}
}
