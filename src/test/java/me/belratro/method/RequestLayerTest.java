package me.belratro.method;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static android.os.Looper.getMainLooper;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CyclicBarrier;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.function.BooleanSupplier;

import me.belratro.App;
import me.belratro.account.Account;
import me.belratro.account.AccountsResult;
import me.belratro.activity.Preferences;
import me.belratro.exception.CaptchaException;
import me.belratro.exception.NewVersionException;
import me.belratro.exception.NoAppAccountsException;
import me.belratro.exception.UserAuthenticationRequired;
import me.belratro.exception.VkAccessException;
import me.belratro.lifecycle.LoadCallback;
import me.belratro.media.AudioTrack;
import me.belratro.media.ItemList;
import me.belratro.media.VideoItem;
import me.belratro.method.media.DeleteVideo;
import me.belratro.method.media.GetAudios;
import me.belratro.method.media.GetFriends;
import me.belratro.method.media.GetUser;
import me.belratro.method.media.GetVideos;
import me.belratro.network.BaseRequest;
import me.belratro.network.UpdateRequest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import stub.server.StandInServer;

/** The request layer against the stand-in server: both back ends, login, update check, errors. */
@RunWith(RobolectricTestRunner.class)
public class RequestLayerTest {
	/** Records what a load reports, in order. */
	static class RecordingCallback extends LoadCallback<Object> {
		final List<String> events = new ArrayList<String>();
		Object result;
		Exception error;

		@Override public void onStart() { events.add("start"); }
		@Override public void onResult(Object r) { result = r; events.add("result"); }
		@Override public void onError(Exception e) { error = e; events.add("error"); }
		@Override public void onFinish() { events.add("finish"); }
	}

	@Before
	public void setUp() throws Exception {
		fresh();
	}

	/**
	 * Starts the stand-in server (once per JVM) and resets it and the request layer's static state:
	 * app accounts, the cached user, site cookies, cached lists; the daily check counts as done.
	 */
	public static void fresh() throws Exception {
		StandInServer.start();
		StandInServer.reset();
		AuthenticatedMethod.appAccounts = null;
		AuthenticatedMethod.accountIndex = 0;
		Field cached = GetUser.class.getDeclaredField("cachedUser");
		cached.setAccessible(true);
		cached.set(null, null);
		new File(NetworkRequestTask.appContext.getFilesDir(), "user").delete();
		HttpSession.client.getCookieStore().clear();
		CachedMethod.cache.clear();
		options().edit().putLong(UpdateRequest.LAST_CHECK, System.currentTimeMillis()).commit();
	}

	/** AdblockCheckTask's preferences, which hold the daily check's time. */
	static SharedPreferences options() throws Exception {
		Field f = AdblockCheckTask.class.getDeclaredField("options");
		f.setAccessible(true);
		return (SharedPreferences) f.get(null);
	}

	static void await(BooleanSupplier done) throws InterruptedException {
		for (long end = System.currentTimeMillis() + 30000; !done.getAsBoolean() && System.currentTimeMillis() < end; Thread.sleep(10))
			shadowOf(getMainLooper()).idle();
		assertTrue("timed out", done.getAsBoolean());
	}

	static RecordingCallback run(AuthenticatedMethod method) throws Exception {
		final RecordingCallback rec = new RecordingCallback();
		method.start(null, rec);
		await(() -> rec.events.contains("finish"));
		return rec;
	}

	static Activity activity() {
		return Robolectric.buildActivity(Activity.class).setup().get();
	}

	static void appAccounts(Account... accounts) {
		AuthenticatedMethod.appAccounts = new AccountsResult(Arrays.asList(accounts), null);
	}

	@Test
	public void apiListsAndPagesWithTheUsersToken() throws Exception {
		AuthenticatedMethod.storeToken("alice-token-0001");
		GetAudios method = new GetAudios(-20L, null, null);
		RecordingCallback rec = run(method);
		assertEquals(Arrays.asList("start", "result", "finish"), rec.events);
		ItemList first = (ItemList) rec.result;
		assertEquals(3, first.getTotal());
		AudioTrack newest = (AudioTrack) first.get(0);
		assertEquals(new File(Preferences.getFolder("music_folder"), "ACDC - Back in Black.mp3"), newest.buildDestinationFile());

		method.setOffset(1);
		ItemList second = (ItemList) run(method).result;
		assertEquals(((AudioTrack) first.get(1)).getId(), ((AudioTrack) second.get(0)).getId());
	}

	@Test
	public void dailyCheckRunsTheUpdateRequestThenTheMethod() throws Exception {
		AuthenticatedMethod.storeToken("alice-token-0001");
		options().edit().putLong(UpdateRequest.LAST_CHECK, 0).commit();
		RecordingCallback rec = run(new GetFriends());
		assertEquals(Arrays.asList("start", "result", "finish"), rec.events);
		assertTrue(options().getLong(UpdateRequest.LAST_CHECK, 0) > 0);
		assertTrue(rec.result instanceof ItemList);
	}

	@Test
	public void newerVersionInTheInstallersStoreIsForcedWhenThisOneIsTooOld() throws Exception {
		App.store = App.yandexStore;
		App.getContext().getPackageManager().setInstallerPackageName(App.packageName, "com.yandex.store");
		options().edit().putLong(UpdateRequest.LAST_CHECK, 0).commit();
		RecordingCallback rec = run(new GetFriends());
		assertEquals(Arrays.asList("start", "error", "finish"), rec.events);
		NewVersionException e = (NewVersionException) rec.error;
		assertEquals("https://store.yandex.com/apps/me.belratro", e.url);
		assertTrue(e.forced);
		// A forced update is asked for again at the next check.
		assertEquals(0, options().getLong(UpdateRequest.LAST_CHECK, -1));
	}

	@Test
	public void badBlockedAndDeletedAccountsMoveToTheNext() throws Exception {
		Account good = new Account("", "alice-pass", "alice@example.com");
		appAccounts(new Account("", "dmitry-pass", "dmitry@example.com"), new Account("", "wrong", "alice@example.com"),
				new Account("", "frank-pass", "frank@example.com"), good);
		RecordingCallback rec = run(new GetAudios());
		assertNull(rec.error);
		assertEquals(3, AuthenticatedMethod.accountIndex);
		assertEquals(good, AuthenticatedMethod.getAccount());
	}

	@Test
	public void securityCheckIsAnsweredWithTheAccountsCode() throws Exception {
		appAccounts(new Account("0000", "grace-pass", "grace@example.com"), new Account("12345", "grace-pass", "grace@example.com"));
		RecordingCallback rec = run(new GetAudios());
		assertNull(rec.error);
		assertEquals(1, AuthenticatedMethod.accountIndex);
	}

	@Test
	public void captchaAndRunningOutOfAccountsReachTheCallback() throws Exception {
		appAccounts(new Account("", "henry-pass", "henry@example.com"));
		RecordingCallback rec = run(new GetAudios());
		assertEquals(Arrays.asList("start", "error", "finish"), rec.events);
		assertNotNull(((CaptchaException) rec.error).image);

		appAccounts(new Account("", "wrong", "henry@example.com"));
		assertTrue(run(new GetAudios()).error instanceof NoAppAccountsException);
	}

	@Test
	public void requestsStartedTogetherAllGetTheLoadedTrustStore() throws Exception {
		Field store = BaseRequest.class.getDeclaredField("keyStore");
		store.setAccessible(true);
		Method load = BaseRequest.class.getDeclaredMethod("loadKeyStore");
		load.setAccessible(true);
		ExecutorService pool = Executors.newFixedThreadPool(4);
		for (int round = 0; round < 20; round++) {
			store.set(null, null);
			CyclicBarrier together = new CyclicBarrier(4);
			List<Future<Integer>> sizes = new ArrayList<Future<Integer>>();
			for (int i = 0; i < 4; i++)
				sizes.add(pool.submit(() -> {
					together.await();
					return ((KeyStore) load.invoke(null)).size();
				}));
			for (Future<Integer> size : sizes)
				assertEquals(1, (int) size.get());
		}
		pool.shutdown();
	}

	@Test
	public void apiErrorsMapToTheirTypes() throws Exception {
		AuthenticatedMethod.storeToken("not-a-token");
		assertTrue(run(new GetFriends()).error instanceof UserAuthenticationRequired);
	}

	@Test
	public void loginStoresTheTokenAndStartsTheLoads() throws Exception {
		Activity activity = activity();
		RecordingCallback bad = new RecordingCallback();
		new LoginTask().startLogin("alice@example.com", "wrong", activity, bad);
		await(() -> bad.events.contains("finish"));
		assertNotNull(bad.error);
		assertFalse(AuthenticatedMethod.isAuthorized());

		RecordingCallback rec = new RecordingCallback();
		LoginTask task = new LoginTask();
		task.startLogin("alice@example.com", "alice-pass", activity, rec);
		assertSame(task, LoginTask.takeInstance());
		assertNull(LoginTask.takeInstance());
		await(() -> rec.events.contains("finish"));
		assertEquals("alice-token-0001", AuthenticatedMethod.getToken());
		assertTrue(AuthenticatedMethod.useNewApi);
		// the user, then audios, audio albums, videos and video albums, kept for the next load
		await(() -> CachedMethod.cache.size() == 4);
		assertEquals(1, GetUser.getCachedUser().getId());
	}

	@Test
	public void deleteVideoLoadsTheUserFirstAndDeletes() throws Exception {
		AuthenticatedMethod.storeToken("alice-token-0001");
		ItemList before = (ItemList) run(new GetVideos()).result;
		run(new DeleteVideo((VideoItem) before.get(0), activity(), null));
		ItemList after = (ItemList) run(new GetVideos()).result;
		assertEquals(before.getTotal() - 1, after.getTotal());
		assertEquals(1, GetUser.getCachedUser().getId());
	}

	@Test
	public void vkBlockedErrorWaitsForAnActivityThenShowsTheDialog() throws Exception {
		GetFriends method = new GetFriends();
		method.onError(new VkAccessException("elsewhere"));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		Activity activity = activity();
		method.setActivity(activity);
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(getMainLooper()).idle();
		assertEquals(NetworkRequestTask.DESKTOP_URL, shadowOf(activity).getNextStartedActivity().getDataString());
	}
}
