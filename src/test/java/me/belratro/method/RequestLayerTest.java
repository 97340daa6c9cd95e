package me.belratro.method;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static android.os.Looper.getMainLooper;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.ComponentName;
import android.content.IntentFilter;
import android.net.Uri;

import java.io.File;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import me.belratro.account.Account;
import me.belratro.account.AccountsResult;
import me.belratro.exception.CaptchaException;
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
import me.belratro.method.media.SearchAudios;

import com.vk.sdk.VKAccessToken;

import org.apache.commons.io.IOUtils;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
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
	static class Rec extends LoadCallback<Object> {
		final List<String> events = new ArrayList<String>();
		Object result;
		Exception error;

		@Override public void onStart() { events.add("start"); }
		@Override public void onResult(Object r) { result = r; events.add("result"); }
		@Override public void onError(Exception e) { error = e; events.add("error"); }
		@Override public void onFinish() { events.add("finish"); }
	}

	@BeforeClass
	public static void server() throws Exception {
		StandInServer.start();
	}

	@Before
	public void fresh() throws Exception {
		StandInServer.reset();
		AuthenticatedMethod.appAccounts = null;
		AuthenticatedMethod.accountIndex = 0;
		Field cached = GetUser.class.getDeclaredField("cachedUser");
		cached.setAccessible(true);
		cached.set(null, null);
		new File(NetworkRequestTask.appContext.getFilesDir(), "user").delete();
		HttpSession.client.getCookieStore().clear();
		CachedMethod.cache.clear();
		setLastCheck(System.currentTimeMillis());
	}

	static Object field(Class<?> c, String name) throws Exception {
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(null);
	}

	static void setLastCheck(long time) throws Exception {
		((SharedPreferences) field(AdblockCheckTask.class, "options")).edit().putLong("last_check", time).commit();
	}

	static long lastCheck() throws Exception {
		return ((SharedPreferences) field(AdblockCheckTask.class, "options")).getLong("last_check", 0);
	}

	static JSONArray data(String name) throws Exception {
		return new JSONArray(new String(Files.readAllBytes(Paths.get("stubs", "data", name + ".json")), StandardCharsets.UTF_8));
	}

	/** The first user with the flag (null: the first with none of them). */
	static JSONObject user(String flag) throws Exception {
		JSONArray users = data("users");
		for (int i = 0; i < users.length(); i++) {
			JSONObject u = users.getJSONObject(i);
			boolean plain = !u.has("deactivated") && !u.optBoolean("blocked") && !u.optBoolean("security_check") && !u.optBoolean("captcha");
			if (flag == null ? plain && u.has("token") : u.has(flag) && !u.optString(flag).equals("false"))
				return u;
		}
		throw new AssertionError("no user " + flag);
	}

	static Account account(JSONObject u, String password, String code) throws Exception {
		return new Account(code, password, u.getString("login"));
	}

	static void await(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 3000 && !done.getAsBoolean(); i++) {
			shadowOf(getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertTrue("timed out", done.getAsBoolean());
	}

	static Rec run(AuthenticatedMethod method, Activity activity) throws Exception {
		final Rec rec = new Rec();
		method.start(activity, rec);
		await(() -> rec.events.contains("finish"));
		return rec;
	}

	static Activity activity() {
		return Robolectric.buildActivity(Activity.class).setup().get();
	}

	@Test
	public void apiListsAndPagesWithTheUsersToken() throws Exception {
		JSONObject u = user(null);
		AuthenticatedMethod.storeToken(u.getString("token"));
		int owned = 0;
		JSONArray tracks = data("tracks");
		for (int i = 0; i < tracks.length(); i++)
			if (tracks.getJSONObject(i).getLong("owner_id") == u.getLong("id")) owned++;

		GetAudios method = new GetAudios();
		Rec rec = run(method, null);
		assertEquals(Arrays.asList("start", "result", "finish"), rec.events);
		ItemList first = (ItemList) rec.result;
		assertEquals(owned, first.getTotal());
		assertTrue(first.get(0) instanceof AudioTrack);

		method.setOffset(1);
		assertFalse(method.isFirstPage());
		ItemList second = (ItemList) run(method, null).result;
		assertEquals(((AudioTrack) first.get(1)).getId(), ((AudioTrack) second.get(0)).getId());
	}

	@Test
	public void dailyCheckRunsTheUpdateRequestThenTheMethod() throws Exception {
		AuthenticatedMethod.storeToken(user(null).getString("token"));
		setLastCheck(0);
		Rec rec = run(new GetFriends(), null);
		assertEquals(Arrays.asList("start", "result", "finish"), rec.events);
		assertTrue(lastCheck() > 0);
		assertTrue(rec.result instanceof ItemList);
	}

	@Test
	public void siteLogsInWithAnAppAccountAndRepeats() throws Exception {
		Rec rec = run(new SearchAudios("*"), null);
		assertNull(rec.error);
		ItemList found = (ItemList) rec.result;
		assertTrue(found.size() > 0);
		assertTrue(found.getTotal() > found.size());
		assertTrue(HttpSession.isLoggedIn());
		assertTrue(AuthenticatedMethod.getAccount() instanceof Account);

		ItemList own = (ItemList) run(new GetAudios(), null).result;
		assertEquals(own.size(), own.getTotal());
	}

	@Test
	public void badBlockedAndDeletedAccountsMoveToTheNext() throws Exception {
		JSONObject good = user(null);
		Account last = account(good, good.getString("password"), good.getString("code"));
		AuthenticatedMethod.appAccounts = new AccountsResult(Arrays.asList(
				account(good, "wrong", ""),
				account(user("blocked"), user("blocked").getString("password"), ""),
				account(user("deactivated"), user("deactivated").getString("password"), ""),
				last), null);
		Rec rec = run(new GetAudios(), null);
		assertNull(rec.error);
		assertEquals(3, AuthenticatedMethod.accountIndex);
		assertEquals(last, AuthenticatedMethod.getAccount());
	}

	@Test
	public void securityCheckIsAnsweredWithTheAccountsCode() throws Exception {
		JSONObject u = user("security_check");
		AuthenticatedMethod.appAccounts = new AccountsResult(Arrays.asList(
				account(u, u.getString("password"), "0000"),
				account(u, u.getString("password"), u.getString("code"))), null);
		Rec rec = run(new GetAudios(), null);
		assertNull(rec.error);
		assertEquals(1, AuthenticatedMethod.accountIndex);
	}

	@Test
	public void captchaAndRunningOutOfAccountsReachTheCallback() throws Exception {
		JSONObject u = user("captcha");
		AuthenticatedMethod.appAccounts = new AccountsResult(Arrays.asList(account(u, u.getString("password"), "")), null);
		Rec rec = run(new GetAudios(), null);
		assertEquals(Arrays.asList("start", "error", "finish"), rec.events);
		assertNotNull(((CaptchaException) rec.error).image);

		AuthenticatedMethod.appAccounts = new AccountsResult(Arrays.asList(account(u, "wrong", "")), null);
		assertTrue(run(new GetAudios(), null).error instanceof NoAppAccountsException);
	}

	@Test
	public void apiErrorsMapToTheirTypes() throws Exception {
		AuthenticatedMethod.storeToken("not-a-token");
		assertTrue(run(new GetFriends(), null).error instanceof UserAuthenticationRequired);
	}

	@Test
	public void loginStoresTheTokenAndStartsTheLoads() throws Exception {
		JSONObject u = user(null);
		Activity activity = activity();

		Rec bad = new Rec();
		new LoginTask().startLogin(u.getString("login"), "wrong", activity, bad);
		await(() -> bad.events.contains("finish"));
		assertNotNull(bad.error);
		assertFalse(AuthenticatedMethod.isAuthorized());

		Rec rec = new Rec();
		new LoginTask().startLogin(u.getString("login"), u.getString("password"), activity, rec);
		await(() -> rec.events.contains("finish"));
		assertEquals(u.getString("token"), AuthenticatedMethod.getToken());
		assertTrue(AuthenticatedMethod.useNewApi);
		// the user, then audios, audio albums, videos and video albums, kept for the next load
		await(() -> CachedMethod.cache.size() == 4);
		assertEquals(u.getLong("id"), GetUser.getCacheFile().getId());
	}

	@Test
	public void sdkLoginResultReachesTheTaskThroughTheHandler() throws Exception {
		JSONObject u = user(null);
		VKAccessToken.tokenFromUrlString("access_token=" + u.getString("token") + "&user_id=" + u.get("id") + "&expires_in=0").save();
		LoginTask task = new LoginTask();
		task.activity = activity();
		assertTrue(new LoginResultHandler(task).onActivityResult(10485, Activity.RESULT_OK, null));
		assertEquals(VKAccessToken.currentToken().accessToken, AuthenticatedMethod.getToken());
		await(() -> CachedMethod.cache.size() == 4);
	}

	@Test
	public void deleteVideoLoadsTheUserFirstAndDeletes() throws Exception {
		JSONObject u = user(null);
		AuthenticatedMethod.storeToken(u.getString("token"));
		ItemList before = (ItemList) run(new GetVideos(), null).result;
		VideoItem video = (VideoItem) before.get(0);
		run(new DeleteVideo(video, activity(), null), null);
		ItemList after = (ItemList) run(new GetVideos(), null).result;
		assertEquals(before.getTotal() - 1, after.getTotal());
		assertEquals(u.getLong("id"), GetUser.getCacheFile().getId());
	}

	@Test
	public void resolveVideoUrlReadsTheStandInsVideoPages() throws Exception {
		AuthenticatedMethod.storeToken(user(null).getString("token"));
		ItemList videos = (ItemList) run(new GetVideos(), null).result;
		Activity activity = activity();
		ComponentName player = new ComponentName("player", "player.Play");
		IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
		filter.addDataScheme("http");
		filter.addDataScheme("https");
		shadowOf(activity.getPackageManager()).addActivityIfNotPresent(player);
		shadowOf(activity.getPackageManager()).addIntentFilterForActivity(player, filter);
		int resolved = 0;
		for (Object o : videos) {
			VideoItem video = (VideoItem) o;
			if (!video.getPageUrl().startsWith("https://vk.com/")) continue;
			String page = IOUtils.toString(new URL(video.getPageUrl()), "UTF-8");
			ContentParser.resolveVideoUrl(page, video, activity);
			if (page.contains("var vars")) {
				assertTrue(video.getStreamUrl().matches("http://cs1\\.vk\\.com/u\\d+/videos/\\w+\\.\\d+\\.mp4"));
				resolved++;
			} else {
				assertFalse(video.getPageUrl().contains("vk.com"));
			}
		}
		assertTrue(resolved > 0);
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
