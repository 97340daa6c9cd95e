/*
 * Loads an AdMob banner in two steps. call runs in the background task, caching the user profile
 * and fetching the newest search keyword. onResult then builds the request from that keyword, the
 * device location and, when signed in, the user's birthday and gender. After loading, it sets an
 * AdMob configuration listener on the frame.
 */
package me.ads.view;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.vk.sdk.api.model.VKApiUserFull;

import java.util.Date;

import me.belratro.media.User;
import me.belratro.method.AuthenticatedMethod;
import me.belratro.method.media.GetUser;
import me.belratro.task.BackgroundTask;

class KeywordAdRequest extends BackgroundTask {

	final AdFrame frame;
	private final AdView adView;

	KeywordAdRequest(AdFrame frame, AdView adView) {
		this.frame = frame;
		this.adView = adView;
	}

	/**
	 * Set in prepareKeyword before onResult reads it; null when no user is cached.
	 */
	User user;

	public String prepareKeyword() {
		user = GetUser.getCachedUser();
		return frame.getKeyword();
	}

	@Override
	public void onResult(Object result, Exception e) {
		requestAd((String) result, e);
	}

	public void requestAd(String keyword, Exception e) {
		Integer adGender = null;

		AdRequest.Builder builder = new AdRequest.Builder();
		builder.addKeyword(keyword).setLocation(frame.getLocation());

		if (AuthenticatedMethod.isAuthorized()) {
			Date birthday = null;
			Integer gender = null;
			if (user != null) {
				birthday = user.getBirthday();
				gender = user.getGender();
			}
			if (birthday != null) {
				builder.setBirthday(birthday);
			}
			if (gender != null) {
				// Maps the profile's sex code to AdMob's gender constants; any other code is unknown
				switch (gender) {
					case 0:
						adGender = AdRequest.GENDER_UNKNOWN;
						break;
					case VKApiUserFull.Sex.FEMALE:
						adGender = AdRequest.GENDER_FEMALE;
						break;
					case VKApiUserFull.Sex.MALE:
						adGender = AdRequest.GENDER_MALE;
						break;
					default:
						adGender = AdRequest.GENDER_UNKNOWN;
						break;
				}
				builder.setGender(adGender);
			}
		}

		adView.loadAd(builder.build());
		// Set only after the first load, so the frame ignores configuration changes that arrive
		// earlier.
		frame.setOnConfigurationChangedListener(new AdMobConfigListener(this, frame));
	}

	@Override
	public Object call() {
		return prepareKeyword();
	}
}
