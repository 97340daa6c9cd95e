/* Stand-in for the Google Mobile Ads SDK's ad event listener (com.google.android.gms.ads.AdListener). */
package com.google.android.gms.ads;

/**
 * Declares only onAdFailedToLoad; the SDK's AdListener also has callbacks such as onAdLoaded,
 * onAdOpened and onAdClosed.
 */
public abstract class AdListener {
	public void onAdFailedToLoad(int errorCode) {
	}
}
