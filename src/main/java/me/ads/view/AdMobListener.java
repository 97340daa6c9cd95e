package me.ads.view;

import com.google.android.gms.ads.AdListener;

import me.belratro.Logger;

/** Logs the banners AdMob could not fill. */
class AdMobListener extends AdListener {
	final AdFrame frame;

	AdMobListener(AdFrame frame) {
		this.frame = frame;
	}

	@Override
	public void onAdFailedToLoad(int errorCode) {
		Logger.debug("AdMob banner not loaded, error " + errorCode);
	}
}
