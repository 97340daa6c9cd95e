package me.ads.view;

import com.google.android.gms.ads.AdView;

import me.belratro.lifecycle.ServiceListener;

/** Passes the activity's pause, resume and destroy on to the AdMob banner. */
class AdMobLifecycleListener implements ServiceListener {
	final AdFrame frame;
	private final AdView adView;

	AdMobLifecycleListener(AdFrame frame, AdView adView) {
		this.frame = frame;
		this.adView = adView;
	}

	@Override
	public void onResume() {
		adView.resume();
	}

	@Override
	public void onPause() {
		adView.pause();
	}

	@Override
	public void onDestroy() {
		adView.destroy();
	}
}
