/*
 * Stand-in for the Amazon Mobile Ads SDK's targeting options (the obfuscated com.a.a.a.cr, the
 * SDK's AdTargetingOptions).
 */
package com.a.a.a;

public class cr {
	/** Turns geolocation targeting on or off (AdTargetingOptions.enableGeoLocation). */
	public cr a(boolean enableGeoLocation) {
		// The flag is ignored and nothing is kept, while the SDK's enableGeoLocation stores it for
		// later ad requests.
		return this;
	}
}
