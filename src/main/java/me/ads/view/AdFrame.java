/*
 * When the "palau" preference allows it, fills this FrameLayout with one banner from the network
 * that AdNetwork.getCurrent names, and ties that banner to the hosting activity's lifecycle.
 * Amazon banners are driven by a periodic refresh task. AdMob banners get a unit id and size, then
 * a background KeywordAdRequest uses getKeyword and getLocation to build their request.
 * Configuration changes go to whichever listener was set last, and the orientation recorded at
 * setup lets listeners spot a rotation.
 */
package me.ads.view;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Configuration;
import android.database.Cursor;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.a.a.a.bl;
import com.a.a.a.cr;
import com.dexprotector.annotations.StringEncryption;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import me.belratro.App;
import me.belratro.PeriodicTask;
import me.belratro.R;
import me.belratro.activity.BaseActivity;
import me.belratro.provider.MySuggestionProvider;

public class AdFrame extends FrameLayout {

	/**
	 * Created by getLocation on its first call and reused on later calls.
	 */
	private LocationManager locationManager;

	private ConfigChangeListener configListener;

	private String publisherId;

	/**
	 * Orientation when the ads were set up; listeners compare it with the new one. Stays 0 when
	 * ads are turned off.
	 */
	int orientation;

	/**
	 * Size handed to the AdMob view in initAds.
	 */
	AdSize adSize = AdSize.SMART_BANNER;

	public AdFrame(Context context) {
		super(context);
		initAds();
	}

	public AdFrame(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);
		initAds();
	}

	@SuppressLint("NewApi")
	public AdFrame(Context context, AttributeSet attributeSet, int defStyle) {
		super(context, attributeSet, defStyle);
		initAds();
	}


	@SuppressLint("NewApi")
	public AdFrame(Context context, AttributeSet attrs, int defStyleAttr,
				   int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		initAds();
	}

	@SuppressWarnings("deprecation")
	final void initAds() {
		// Ads are shown unless turned off in the preferences
		if (PreferenceManager.getDefaultSharedPreferences(getContext()).getBoolean("palau", true)) {
			// The view must be inflated in a BaseActivity; any other context makes this cast throw
			// ClassCastException.
			final BaseActivity baseActivity = (BaseActivity) getContext();
			// Clears existing children so the new ad view is the frame's only child.
			removeAllViews();
			switch (AdNetwork.getCurrent()) {
				case AMAZON:
					final bl adView = new bl(baseActivity);
					addView(adView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

					cr adTargetingOptions = new cr().a(true);
					adView.a(adTargetingOptions);
					// Reloads the ad every 30 units of the task's interval
					final PeriodicTask refreshTask = new PeriodicTask(
							new AmazonRefreshTask(this, adView, adTargetingOptions), 30L);
					baseActivity.addLifecycleListener(new AmazonLifecycleListener(this, refreshTask, adView));
					setOnConfigurationChangedListener(new AmazonConfigListener(this, this, refreshTask));
					break;
				case ADMOB:
					final AdView adMobView = new AdView(baseActivity);
					adMobView.setAdUnitId(getPublisherId());
					adMobView.setAdSize(adSize);
					adMobView.setAdListener(new AdMobListener(this));
					addView(adMobView);
					baseActivity.addLifecycleListener(new AdMobLifecycleListener(this, adMobView));
					new KeywordAdRequest(this, adMobView).execute();
					break;
				default:
					break;
			}
			// Recorded after the switch, so it is also set when the network matched no case.
			orientation = getResources().getConfiguration().orientation;
		}
	}

	/**
	 * Queries the suggestion provider for saved search queries sorted by date, newest first.
	 * Returns the text of the newest one, or null when none are stored, and closes the cursor
	 * before returning.
	 */
	final String getKeyword() {
		final Uri uri = new Uri.Builder()
				.authority(MySuggestionProvider.AUTHORITY)
				.appendPath("suggestions")
				.scheme(ContentResolver.SCHEME_CONTENT).build();
		final String[] projection = new String[]{"query"};
		final Cursor cursor = getContext().getContentResolver().query(uri, projection, null, null,
				"date desc");
		final String keyword;
		if (cursor.moveToNext()) {
			keyword = cursor.getString(0);
		} else {
			keyword = null;
		}
		cursor.close();
		return keyword;
	}

	/**
	 * Uses the best provider for an empty Criteria with enabledOnly false, so a disabled provider
	 * can be chosen. Returns that provider's last known fix, which may be stale or null, or null
	 * when no provider is found.
	 */
	final Location getLocation() {
		if (locationManager == null) {
			locationManager = (LocationManager) getContext().getSystemService(
					Context.LOCATION_SERVICE);
		}
		final String provider = locationManager.getBestProvider(new Criteria(),
				false);
		if (provider == null) {
			return null;
		} else {
			return locationManager.getLastKnownLocation(provider);
		}
	}

	@StringEncryption
	private String getPublisherId() {
		// Cached after the first match; a flavor matching none of the four leaves it null, so the
		// checks run again on every call.
		if (publisherId == null) {
			if (App.flavor.equals(App.FLAVOR_FIRST)) {
				publisherId = "ca-app-pub-0000000000000000/0000000001";
			} else if (App.flavor.equals(App.FLAVOR_SECOND)) {
				publisherId = "ca-app-pub-0000000000000000/0000000002";
			} else if (App.flavor.equals(App.FLAVOR_THIRD)) {
				publisherId = "ca-app-pub-0000000000000000/0000000003";
			} else if (App.flavor.equals(App.FLAVOR_FOURTH)) {
				publisherId = "ca-app-pub-0000000000000000/0000000004";
			}
		}
		return publisherId;
	}

	/**
	 * A 10-inch tablet gets LEADERBOARD, another tablet gets FULL_BANNER, and anything else gets
	 * BANNER. The 10-inch flag is checked first, so it wins when both flags are true.
	 */
	final AdSize getSize() {
		AdSize adSize;
		if (getContext().getResources().getBoolean(R.bool.tablet_10)) {
			adSize = AdSize.LEADERBOARD;
		} else if (getContext().getResources().getBoolean(R.bool.tablet)) {
			adSize = AdSize.FULL_BANNER;
		} else {
			adSize = AdSize.BANNER;
		}
		return adSize;
	}

	/**
	 * Replaces any earlier listener, so only one ever receives changes.
	 */
	final void setOnConfigurationChangedListener(
			ConfigChangeListener configListener) {
		this.configListener = configListener;
	}

	@Override
	protected void onConfigurationChanged(Configuration newConfig) {
		// With no listener set, because ads are off, the network is unknown or the first AdMob
		// load hasn't finished, changes are ignored.
		if (configListener != null) {
			configListener.onConfigChanged(newConfig);
		}
	}

}
