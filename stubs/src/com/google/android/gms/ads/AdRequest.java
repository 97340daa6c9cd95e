/*
 * Stand-in for the Google Mobile Ads SDK's targeting request (com.google.android.gms.ads.AdRequest
 * and its Builder): it holds what the app sets, read back with the SDK's own getters.
 */
package com.google.android.gms.ads;

import android.location.Location;

import java.util.Date;
import java.util.HashSet;
import java.util.Set;

public final class AdRequest {
	/**
	 * Only the no-fill code is defined; the SDK also defines the error codes 0 to 2.
	 */
	public static final int ERROR_CODE_NO_FILL = 3;
	public static final int GENDER_UNKNOWN = 0;
	public static final int GENDER_MALE = 1;
	public static final int GENDER_FEMALE = 2;

	private final Set<String> keywords;
	private final Location location;
	private final Date birthday;
	private final int gender;

	private AdRequest(Builder builder) {
		keywords = builder.keywords;
		location = builder.location;
		birthday = builder.birthday;
		gender = builder.gender;
	}

	public Set<String> getKeywords() {
		return keywords;
	}

	public Location getLocation() {
		return location;
	}

	public Date getBirthday() {
		return birthday;
	}

	public int getGender() {
		return gender;
	}

	/**
	 * Lacks the SDK builder's other setters, such as addTestDevice.
	 */
	public static final class Builder {
		private final Set<String> keywords = new HashSet<String>();
		private Location location;
		private Date birthday;
		private int gender = GENDER_UNKNOWN;

		public Builder addKeyword(String keyword) {
			keywords.add(keyword);
			return this;
		}

		public Builder setLocation(Location location) {
			this.location = location;
			return this;
		}

		public Builder setBirthday(Date birthday) {
			this.birthday = birthday;
			return this;
		}

		public Builder setGender(int gender) {
			this.gender = gender;
			return this;
		}

		public AdRequest build() {
			return new AdRequest(this);
		}
	}
}
