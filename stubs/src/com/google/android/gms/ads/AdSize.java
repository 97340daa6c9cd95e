/* Stand-in for the Google Mobile Ads SDK's banner sizes (com.google.android.gms.ads.AdSize). */
package com.google.android.gms.ads;

/**
 * Holds no dimensions, unlike SDK sizes.
 */
public final class AdSize {
	public static final AdSize SMART_BANNER = new AdSize();
	public static final AdSize BANNER = new AdSize();
	public static final AdSize FULL_BANNER = new AdSize();
	public static final AdSize LEADERBOARD = new AdSize();

	private AdSize() {
	}
}
