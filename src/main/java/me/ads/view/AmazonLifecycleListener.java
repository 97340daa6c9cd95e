package me.ads.view;

import com.a.a.a.bl;

import me.belratro.PeriodicTask;
import me.belratro.lifecycle.ServiceListener;

/** Refreshes the Amazon banner only while the activity is resumed and destroys it with the activity. */
class AmazonLifecycleListener implements ServiceListener {
	final AdFrame frame;
	private final PeriodicTask refreshTask;
	private final bl adView;

	AmazonLifecycleListener(AdFrame frame, PeriodicTask refreshTask, bl adView) {
		this.frame = frame;
		this.refreshTask = refreshTask;
		this.adView = adView;
	}

	@Override
	public void onResume() {
		refreshTask.start();
	}

	@Override
	public void onPause() {
		refreshTask.stop();
	}

	@Override
	public void onDestroy() {
		refreshTask.stop();
		adView.destroy();
	}
}
