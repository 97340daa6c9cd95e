/*
 * Robolectric tests of the ad frame that the settings screen puts under its list. Shadows replace
 * AdView and bl and record what the app calls on them, so nothing real loads. open builds a
 * resumed Preferences and returns the last child of the list's parent. The tests check the AdMob
 * request's targeting from a saved query, a location and a cached profile, the pass-through of
 * lifecycle calls, the reload on rotation, the timed refresh when App.store is AMAZON_STORE, and
 * an empty frame when palau is false.
 */
package me.ads.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.res.Configuration;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.ViewGroup;

import com.a.a.a.bl;
import com.a.a.a.cr;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.ObjectOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import me.belratro.App;
import me.belratro.activity.Preferences;
import me.belratro.media.User;
import me.belratro.method.media.GetUser;
import me.belratro.provider.MySuggestionProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowViewGroup;

/** The ad frame under the settings list (Preferences is a BaseActivity) with each network. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = {"com.google.android.gms.ads", "com.a.a.a"},
		shadows = {AdFrameTest.ShadowAdView.class, AdFrameTest.ShadowAmazonView.class})
public class AdFrameTest {

	/** Records what the app tells the AdMob banner. */
	@Implements(AdView.class)
	public static class ShadowAdView extends ShadowViewGroup {
		String adUnitId;
		AdRequest request;
		/**
		 * An ordered log of load, pause, resume and destroy; tests clear it to compare only one
		 * phase.
		 */
		final List<String> calls = new ArrayList<String>();

		@Implementation public void setAdUnitId(String id) { adUnitId = id; }
		/**
		 * Keeps the last request so that its keywords, location, birthday and gender can be read
		 * back.
		 */
		@Implementation public void loadAd(AdRequest r) { request = r; calls.add("load"); }
		@Implementation public void pause() { calls.add("pause"); }
		@Implementation public void resume() { calls.add("resume"); }
		@Implementation public void destroy() { calls.add("destroy"); }
	}

	/** Records what the app tells the Amazon banner. */
	@Implements(bl.class)
	public static class ShadowAmazonView extends ShadowViewGroup {
		/**
		 * Counts calls to a, which the tests read as banner loads.
		 */
		int loads;
		boolean destroyed;

		@Implementation public boolean a(cr options) { loads++; return true; }
		@Implementation public void destroy() { destroyed = true; }
	}

	// Kept so that tests can pause, stop and destroy the activity that open built.
	private ActivityController<Preferences> controller;

	private AdFrame open() {
		// setup takes the activity through create, start and resume, so the frame is attached and
		// already resumed.
		controller = Robolectric.buildActivity(Preferences.class).setup();
		// The settings fragment sits at android.R.id.content, and the parent of its list holds the
		// frame as its last child.
		ViewGroup parent = (ViewGroup) controller.get().getFragmentManager().findFragmentById(android.R.id.content)
				.getView().findViewById(android.R.id.list).getParent();
		// A different last child makes the cast throw, which fails the test.
		return (AdFrame) parent.getChildAt(parent.getChildCount() - 1);
	}

	private static void awaitLoads(ShadowAdView banner, int loads) throws InterruptedException {
		// Polls for up to 30 seconds, idling the main looper every 20 ms, until at least loads
		// load calls are logged.
		for (long end = System.currentTimeMillis() + 30000; count(banner.calls, "load") < loads; Thread.sleep(20)) {
			// Fails once the deadline passes with too few loads.
			assertTrue("no ad request", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	// Counts exact matches in the log, and gives 0 for an empty log.
	private static int count(List<String> calls, String call) {
		int n = 0;
		for (String c : calls) if (c.equals(call)) n++;
		return n;
	}

	@Test
	@Config(qualifiers = "land")
	public void adMobBannerWithKeywordRequestFollowsLifecycleAndRotation() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// Puts one query straight into the suggestion provider so that the frame can offer it as a
		// keyword.
		ContentValues search = new ContentValues();
		search.put("display1", "rock");
		search.put("query", "rock");
		search.put("date", System.currentTimeMillis());
		app.getContentResolver().insert(Uri.parse("content://" + MySuggestionProvider.AUTHORITY + "/suggestions"), search);
		LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(55.75);
		here.setLongitude(37.62);
		// A GPS fix so that the request can carry a location.
		shadowOf(locations).simulateLocation(here);
		// An authorized user whose profile is cached: sex 1 is female on VK.
		app.getSharedPreferences("token", Context.MODE_PRIVATE).edit().putString("access_token", "token1").commit();
		// Fixed millis so that the birthday can be compared exactly.
		Date birthday = new Date(631152000000L);
		// Serializes the profile into the private file user, which the frame's request reads it
		// from.
		ObjectOutputStream out = new ObjectOutputStream(app.openFileOutput("user", Context.MODE_PRIVATE));
		// The fourth argument is the sex code, 1 here.
		out.writeObject(new User(1, "Anna", "Petrova", 1, birthday, null));
		out.close();

		AdFrame frame = open();
		// The banner is the frame's first child, and Shadow.extract gives its recording shadow.
		ShadowAdView banner = Shadow.extract(frame.getChildAt(0));
		awaitLoads(banner, 1);
		assertEquals("ca-app-pub-0000000000000000/0000000001", banner.adUnitId);
		// The saved query reaches the request as a keyword.
		assertTrue(banner.request.getKeywords().contains("rock"));
		assertEquals(55.75, banner.request.getLocation().getLatitude(), 0);
		assertEquals(birthday, banner.request.getBirthday());
		assertEquals(AdRequest.GENDER_FEMALE, banner.request.getGender());

		// Cleared so that only the lifecycle calls below are compared.
		banner.calls.clear();
		controller.pause().resume();
		// Pause and resume must reach the banner in that order, with no load between them.
		assertEquals(Arrays.asList("pause", "resume"), banner.calls);

		Configuration portrait = new Configuration(frame.getResources().getConfiguration());
		portrait.orientation = Configuration.ORIENTATION_PORTRAIT;
		// Sends a portrait configuration to the frame itself, as a rotation would, without
		// recreating the activity.
		frame.dispatchConfigurationChanged(portrait);
		// The log was emptied before pause and resume, so this load can only come from the
		// orientation change.
		awaitLoads(banner, 1);

		controller.pause().stop().destroy();
		// Tearing down the activity must end with destroy as the banner's last call.
		assertEquals("destroy", banner.calls.get(banner.calls.size() - 1));
	}

	@Test
	public void profileSexCodeOutsideTheKnownOnesIsSentAsUnknown() throws Exception {
		RuntimeEnvironment.getApplication().getSharedPreferences("token", Context.MODE_PRIVATE).edit().putString("access_token", "token1").commit();
		// Sets GetUser's static cachedUser by reflection instead of writing the file; the null
		// target is used because the field is static.
		Field cached = GetUser.class.getDeclaredField("cachedUser");
		cached.setAccessible(true);
		// Sex code 3 with no birthday: no known code matches, so the request must report
		// GENDER_UNKNOWN.
		cached.set(null, new User(1, "Anna", "Petrova", 3, null, null));

		ShadowAdView banner = Shadow.extract(open().getChildAt(0));
		awaitLoads(banner, 1);
		assertEquals(AdRequest.GENDER_UNKNOWN, banner.request.getGender());
	}

	@Test
	public void amazonBannerRefreshesEvery30IntervalsWhileResumed() {
		// Switches the frame to the other network through the static store field.
		App.store = AdNetwork.AMAZON_STORE;
		AdFrame frame = open();
		ShadowAmazonView banner = Shadow.extract(frame.getChildAt(0));
		// Exactly one load as soon as the activity opens.
		assertEquals(1, banner.loads);

		// Thirty intervals of PeriodicTask.INTERVAL must bring exactly one more load.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(30 * me.belratro.PeriodicTask.INTERVAL));
		assertEquals(2, banner.loads);
		controller.pause();
		// While paused, 90 intervals, three refresh periods, add no load, so the refresh timer
		// stops on pause.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(90 * me.belratro.PeriodicTask.INTERVAL));
		assertEquals(2, banner.loads);

		controller.stop().destroy();
		// Destroying the activity destroys the banner.
		assertTrue(banner.destroyed);
	}

	@Test
	public void adsOffLeaveTheFrameEmpty() {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("palau", false).commit();
		// With palau false, the frame gets no child views at all.
		assertEquals(0, open().getChildCount());
	}
}
