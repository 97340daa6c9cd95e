package me.ads.view;

import com.a.a.a.bl;
import com.a.a.a.cr;

/** Loads a new Amazon ad into the frame's view with the same targeting options. */
class AmazonRefreshTask implements Runnable {
	final AdFrame frame;
	private final bl adView;
	private final cr adTargetingOptions;

	AmazonRefreshTask(AdFrame frame, bl adView, cr adTargetingOptions) {
		this.frame = frame;
		this.adView = adView;
		this.adTargetingOptions = adTargetingOptions;
	}

	@Override
	public void run() {
		adView.a(adTargetingOptions);
	}
}
