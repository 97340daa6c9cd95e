package me.ads.view;

import android.location.Location;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.Date;

import me.belratro.media.User;
import me.belratro.method.AuthenticatedMethod;
import me.belratro.method.media.GetUser;
import me.belratro.task.BackgroundTask;

/**
 * call() gathers the latest keyword and the cached user; onResult then builds and loads the AdMob
 * request.
 */
class KeywordAdRequest extends BackgroundTask {

	final AdFrame frame;
	private final AdView adView;

	KeywordAdRequest(AdFrame frame, AdView adView) {
		this.frame = frame;
		this.adView = adView;
	}

	User user;

	public String prepareKeyword() {
		user = GetUser.getCacheFile();
		return frame.getKeyword();
	}

	@Override
	public void onResult(Object result, Exception e) {
		// The keyword returned by call(), which may be null.
		final String keyword = (String) result;
		requestAd(keyword, e);
	}

	public void requestAd(String keyword, Exception e) {
		Integer adGender = null;

		AdRequest.Builder request = new AdRequest.Builder();
		final Location location = frame.getLocation();
		request.addKeyword(keyword).setLocation(location);

		// Birthday and gender are sent only for an authorized session with a cached profile.
		if (AuthenticatedMethod.isAuthorized()) {
			Date birthday = null;
			Integer gender = null;
			User user = this.user;
			if (user != null) {
				birthday = user.getBirthday();
				gender = user.getGender();
			}
			if (birthday != null) {
				request.setBirthday(birthday);
			}
			if (gender != null) {
				// Maps the profile's sex code to AdMob's gender constants; any other code is unknown
				switch (gender) {
					case 0:
						adGender = AdRequest.GENDER_UNKNOWN;
						break;
					case 1:
						adGender = AdRequest.GENDER_FEMALE;
						break;
					case 2:
						adGender = AdRequest.GENDER_MALE;
						break;
					default:
						adGender = AdRequest.GENDER_UNKNOWN;
						break;
				}
				request.setGender(adGender);
			}
		}

		AdRequest adRequest = request.build();
		adView.loadAd(adRequest);
		// Set only after loadAd, so a rotation before the first request has no effect.
		frame.setOnConfigurationChangedListener(new AdMobConfigListener(this, frame));
	}

	@Override
	public Object call() {
		return prepareKeyword();
	}
}
