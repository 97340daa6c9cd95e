package me.ads.view;

import me.belratro.App;

/** The ad networks a frame can show; builds for the Amazon store show Amazon's, the others AdMob's. */
enum AdNetwork {
	AMAZON, ADMOB;

	static final String AMAZON_STORE = "amazon";

	static AdNetwork getCurrent() {
		return AMAZON_STORE.equals(App.store) ? AMAZON : ADMOB;
	}
}
