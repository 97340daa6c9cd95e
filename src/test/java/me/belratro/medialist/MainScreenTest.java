/*
 * Robolectric tests of Main's tabs, menu actions, search, sign-in, side lists, row controls and
 * paging, answered by the server that RequestLayerTest.fresh prepares before each test. Requests
 * run on their own threads, so await polls the main looper until a condition holds, and loaded
 * waits for a tab's host fragment to show a playlist that differs from a given one. Helpers reach
 * fragments by tab and tag, build the options menu on a PopupMenu to select items, pick dialog
 * items, and answer the sign-in activity by hand.
 */
package me.belratro.medialist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.util.LruCache;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.PopupMenu;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.vk.sdk.VKAccessToken;
import com.vk.sdk.VKServiceActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import me.belratro.R;
import me.belratro.activity.Main;
import me.belratro.activity.Preferences;
import me.belratro.lifecycle.LoadCallback;
import me.belratro.media.player.PlaybackController;
import me.belratro.method.AuthenticatedMethod;
import me.belratro.method.LoginTask;
import me.belratro.method.MediaSettings;
import me.belratro.method.RequestLayerTest;
import me.belratro.method.media.GetUser;
import me.belratro.method.media.SearchAudios;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.util.DataSource;

/** The main screen's features, driven through Main against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
	private ActivityController<Main> controller;
	private Main main;

	@Before
	public void setUp() throws Exception {
		// Called before Main is built, so every test starts from the same server state.
		RequestLayerTest.fresh();
		controller = Robolectric.buildActivity(Main.class).setup();
		main = controller.get();
	}

	/** Runs the main looper until done holds; requests run on their own threads meanwhile. */
	private static void await(Callable<Boolean> done) throws Exception {
		// 30 second deadline; the looper is idled before each check so that results posted by
		// finished requests are delivered first.
		for (long end = System.currentTimeMillis() + 30000; System.currentTimeMillis() < end; ) {
			idle();
			if (done.call())
				return;
			// The 20 ms sleep lets request threads make progress between looper runs.
			Thread.sleep(20);
		}
		fail("timed out");
	}

	/**
	 * Position 0 is the music tab and any other position the video tab, both found by tag.
	 */
	private MediaTabFragment tab(int position) {
		return (MediaTabFragment) main.getSupportFragmentManager()
				.findFragmentByTag(position == 0 ? MusicFragment.TAG : VideoFragment.TAG);
	}

	/**
	 * Host fragments live in the tab's childManager under their own tags.
	 */
	private QueuedFragment host(int tab, String tag) {
		return (QueuedFragment) tab(tab).childManager.findFragmentByTag(tag);
	}

	/** The host's content list once it shows a playlist other than previous. */
	private MediaListFragment loaded(int tab, String tag, Object previous) throws Exception {
		// All four must hold. Passing the old playlist waits for a reload, and passing null waits
		// for the first list.
		await(() -> host(tab, tag) != null && host(tab, tag).contentFragment != null
				&& host(tab, tag).contentFragment.adapter != null
				&& host(tab, tag).contentFragment.playlist != previous);
		return host(tab, tag).contentFragment;
	}

	private static List<String> titles(MediaListFragment list) {
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < list.playlist.size(); i++)
			titles.add(list.playlist.getItem(i).getTitle());
		return titles;
	}

	/**
	 * A fresh row view from the adapter, so no layout pass is needed.
	 */
	private static View row(MediaListFragment list, int position) {
		return list.adapter.getView(position, null, list.getListView());
	}

	/**
	 * The side list's items as their toString gives them, so a row can be found by its label.
	 */
	private static List<String> labels(SideListFragment side) {
		List<String> labels = new ArrayList<String>();
		for (Object item : side.getItems())
			labels.add(item.toString());
		return labels;
	}

	private Menu menu() {
		// A PopupMenu supplies an empty Menu, which Main fills as it would the options menu.
		Menu menu = new PopupMenu(main, main.findViewById(R.id.main_content)).getMenu();
		main.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
		return menu;
	}

	private void select(int itemId) {
		main.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu().findItem(itemId));
		// Runs what the selection posted.
		idle();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void search(int tab, String query) {
		// Delivers ACTION_SEARCH to the running activity; selected_tab picks music with 0 and
		// video with 1.
		controller.newIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, query)
				.putExtra("selected_tab", tab));
	}

	private static void pick(int position) {
		// Picks from the latest alert dialog, which is how the sort, duration and quality choices
		// are made.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(position);
	}

	/** The sign-in service's part: saves the user's token and answers RESULT_OK. */
	private void answerSignIn(String token, long userId) {
		// Sign-in must have started VKServiceActivity for a result.
		ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(VKServiceActivity.class.getName(), started.intent.getComponent().getClassName());
		VKAccessToken.tokenFromUrlString("access_token=" + token + "&user_id=" + userId + "&expires_in=0").save();
		// Answers that same intent with RESULT_OK.
		shadowOf(main).receiveResult(started.intent, Activity.RESULT_OK, new Intent());
	}

	private void signIn() throws Exception {
		select(R.id.action_user);
		answerSignIn("alice-token-0001", 1);
		await(AuthenticatedMethod::isAuthorized);
		// Requests run one at a time: this one finishes after the five loads the sign-in started.
		boolean[] done = new boolean[1];
		// done is a one-slot array so that the callback can set it from inside the anonymous
		// class.
		new GetUser().start(main, new LoadCallback() {
			@Override
			public void onFinish() {
				done[0] = true;
			}
		});
		await(() -> done[0]);
	}

	@Test
	public void startsOnMusicAndVideoTabs() {
		// Exactly two tabs, music first.
		assertEquals(2, main.getActionBar().getTabCount());
		assertEquals("Music", main.getActionBar().getTabAt(0).getText());
		assertEquals("Video", main.getActionBar().getTabAt(1).getText());
		assertTrue(tab(0).isVisible());
		// The settings item starts Preferences.
		select(R.id.action_settings);
		assertEquals(Preferences.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void rotationKeepsTheVideoTab() {
		// recreate rebuilds Main as a rotation would; the video tab must stay selected and shown.
		main.getActionBar().setSelectedNavigationItem(1);
		main = controller.recreate().get();
		assertEquals(1, main.getActionBar().getSelectedNavigationIndex());
		assertTrue(tab(1).isVisible());
	}

	@Test
	public void searchSubmitsSavesAndSuggests() throws Exception {
		// The button starts a search intent instead of loading the list itself; the test feeds
		// that intent back through newIntent as the platform would.
		Menu menu = menu();
		View searchView = menu.findItem(R.id.action_search).getActionView();
		AutoCompleteTextView keyword = (AutoCompleteTextView) searchView.findViewById(R.id.autocomplete_view);
		// Expanded first so that the search field can take text.
		menu.findItem(R.id.action_search).expandActionView();
		keyword.setText("Queen");
		searchView.findViewById(R.id.search_button).performClick();
		Intent submitted = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEARCH, submitted.getAction());
		controller.newIntent(submitted);

		// null waits for the first list.
		MediaListFragment list = loaded(0, MusicSearchFragment.TAG, null);
		// Every title starts with the query followed by " - ".
		for (String title : titles(list))
			assertTrue(title, title.startsWith("Queen - "));
		SimpleCursorAdapter suggestions = (SimpleCursorAdapter) keyword.getAdapter();
		// The provider saves on its own thread.
		await(() -> {
			// The cursor is closed after each try, and the first row must convert back to the full
			// query for the prefix Qu.
			try (Cursor cursor = suggestions.runQueryOnBackgroundThread("Qu")) {
				return cursor.moveToFirst() && "Queen".equals(suggestions.convertToString(cursor));
			}
		});
	}

	@Test
	public void sortReloadsInTheSavedOrder() throws Exception {
		search(0, "Queen");
		MediaListFragment list = loaded(0, MusicSearchFragment.TAG, null);
		// The first result lasts 209 s before sorting.
		assertEquals(209, list.playlist.getItem(0).getDuration());
		// Picking the second sort entry saves sort preference 1.
		select(R.id.action_sort);
		pick(1);
		assertEquals(1, SearchAudios.getSortPref());
		// Longest first.
		list = loaded(0, MusicSearchFragment.TAG, list.playlist);
		// The 209 s track moves from first place to second.
		assertEquals(355, list.playlist.getItem(0).getDuration());
		assertEquals(209, list.playlist.getItem(1).getDuration());
	}

	@Test
	public void rowPlaysAndShowsItsState() throws Exception {
		search(0, "Queen");
		MediaListFragment list = loaded(0, MusicSearchFragment.TAG, null);
		PlaybackController playlist = (PlaybackController) list.playlist;
		// Registers every result's URL with a 10 s length and a 10 ms preparation so that it can
		// be played.
		for (int i = 0; i < playlist.size(); i++)
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(playlist.getItem(i).getUrl()),
					new ShadowMediaPlayer.MediaInfo(10000, 10));
		// Plays row 1 from its own play/pause button.
		row(list, 1).findViewById(R.id.playpause).performClick();
		await(playlist::isPlaying);
		assertEquals(1, playlist.getCurrentIndex());
		// Only the playing row shows its seek bar.
		assertEquals(View.VISIBLE, row(list, 1).findViewById(R.id.seekbar).getVisibility());
		assertEquals(View.GONE, row(list, 0).findViewById(R.id.seekbar).getVisibility());
		// A second click on the same button leaves the list not playing.
		row(list, 1).findViewById(R.id.playpause).performClick();
		assertTrue(!playlist.isPlaying());
	}

	@Test
	public void rowShowsBitrate() throws Exception {
		search(0, "Bohemian");
		MediaListFragment list = loaded(0, MusicSearchFragment.TAG, null);
		// The bitrate label fills in after the row appears, so this waits until it reads 320.
		await(() -> "320".equals(((TextView) row(list, 0).findViewById(R.id.label)).getText().toString()));
	}

	@Test
	public void myMusicSignsInFirst() throws Exception {
		// Without a token, My music opens no host and a LoginTask is waiting instead.
		select(R.id.action_user);
		assertNull(host(0, MyMusicFragment.TAG));
		assertNotNull(LoginTask.takeInstance());
		answerSignIn("alice-token-0001", 1);
		await(AuthenticatedMethod::isAuthorized);
		// Once signed in, the same item shows the user's music.
		select(R.id.action_user);
		assertTrue(titles(loaded(0, MyMusicFragment.TAG, null)).contains("Queen - Bohemian Rhapsody"));
		// Search, then My music again: the list asked for shows and the other hides.
		search(0, "Queen");
		loaded(0, MusicSearchFragment.TAG, null);
		select(R.id.action_user);
		assertFalse(host(0, MyMusicFragment.TAG).isHidden());
		assertTrue(host(0, MusicSearchFragment.TAG).isHidden());
	}

	@Test
	public void friendsMusicFromTheSideList() throws Exception {
		signIn();
		// The friends host holds its side list under PrimaryListFragment.TAG.
		select(R.id.action_friends);
		PrimaryListFragment friends = (PrimaryListFragment) host(0, MusicFriendsFragment.TAG).childManager
				.findFragmentByTag(PrimaryListFragment.TAG);
		await(() -> friends.sideAdapter.getCount() > 0);
		// The side list shares the primary list object that the activity keeps.
		assertSame(main.getPrimaryList(), friends.getItems());
		// Clicks the row with the friend's label.
		friends.listView.performItemClick(null, labels(friends).indexOf("Bob Brown"), 0);
		assertTrue(titles(loaded(0, MusicFriendsFragment.TAG, null)).contains("Miles Davis - So What"));
		// The list is kept on the activity: the side list shows again without loading.
		select(R.id.action_friends);
		PrimaryListFragment again = (PrimaryListFragment) host(0, MusicFriendsFragment.TAG).childManager
				.findFragmentByTag(PrimaryListFragment.TAG);
		assertNotSame(friends, again);
		assertEquals(main.getPrimaryList().size(), again.sideAdapter.getCount());
	}

	@Test
	public void groupsVideoFromTheSideList() throws Exception {
		signIn();
		// Switching to the video tab first makes the groups action open video groups.
		main.getActionBar().setSelectedNavigationItem(1);
		select(R.id.action_groups);
		SecondaryListFragment groups = (SecondaryListFragment) host(1, VideoGroupsFragment.TAG).childManager
				.findFragmentByTag(SecondaryListFragment.TAG);
		await(() -> groups.sideAdapter.getCount() > 0);
		// Clicks the group's row, and the host then loads that group's videos.
		groups.listView.performItemClick(null, labels(groups).indexOf("Rock Classics"), 0);
		assertTrue(titles(loaded(1, VideoGroupsFragment.TAG, null)).contains("Led Zeppelin documentary"));
	}

	@Test
	public void myVideoRowMenuDeletesTheVideo() throws Exception {
		signIn();
		main.getActionBar().setSelectedNavigationItem(1);
		select(R.id.action_user);
		MediaListFragment list = loaded(1, MyVideoFragment.TAG, null);
		String title = titles(list).get(0);
		// The row's menu button opens a popup whose first item deletes the video.
		row(list, 0).findViewById(R.id.menu).performClick();
		PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
		shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().getItem(0));
		// The title disappears from the loaded list without a reload.
		await(() -> !titles(list).contains(title));
		// A fresh load from the server no longer has it either.
		select(R.id.action_user);
		assertFalse(titles(loaded(1, MyVideoFragment.TAG, list.playlist)).contains(title));
	}

	@Test
	public void videoOptionsAreSavedAndReload() throws Exception {
		search(1, "live");
		MediaListFragment list = loaded(1, VideoSearchFragment.TAG, null);
		// Duration choice 2 is saved and reloads the search.
		select(R.id.action_duration);
		pick(2);
		assertEquals(2, MediaSettings.getDuration());
		list = loaded(1, VideoSearchFragment.TAG, list.playlist);
		// Every video in the reloaded list lasts at least 1200 s.
		for (int i = 0; i < list.playlist.size(); i++)
			assertTrue(list.playlist.getItem(i).getDuration() >= 1200);
		// Quality 1 reloads the list with no question asked.
		select(R.id.action_quality);
		pick(1);
		list = loaded(1, VideoSearchFragment.TAG, list.playlist);
		// Quality 0 asks first; its checkbox stops the question from coming back.
		select(R.id.action_quality);
		pick(0);
		AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
		((CheckBox) warning.findViewById(R.id.checkbox)).setChecked(true);
		// Kept so that the reload caused by confirming can be detected.
		Object before = list.playlist;
		// Confirming with the box ticked saves both the quality and the answer.
		warning.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(0, MediaSettings.getQuality());
		loaded(1, VideoSearchFragment.TAG, before);
		// Back to 1, then 0 again: the options dialog stays the latest dialog, so no warning
		// opened and 0 was saved at once.
		select(R.id.action_quality);
		pick(1);
		select(R.id.action_quality);
		AlertDialog options = ShadowAlertDialog.getLatestAlertDialog();
		pick(0);
		assertSame(options, ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(0, MediaSettings.getQuality());
	}

	@Test
	public void videoRowsShowTheirThumbnailAndSite() throws Exception {
		signIn();
		search(1, "Cat plays");
		MediaListFragment list = loaded(1, VideoSearchFragment.TAG, null);
		View row = row(list, 0);
		// The cache holds a placeholder for the first video's id until its thumbnail arrives, and
		// await waits for it to be replaced.
		LruCache cache = (LruCache) list.adapter.getCache();
		Object stub = cache.get(list.playlist.getItem(0).getId());
		assertNotNull(stub);
		await(() -> cache.get(list.playlist.getItem(0).getId()) != stub);
		assertEquals("youtube", ((TextView) row.findViewById(R.id.site_label)).getText().toString());
	}

	@Test
	public void videosOpenInAPlayerOrOnTheirSite() throws Exception {
		// Registers an app that takes http and https VIEW intents, so a video can open in an
		// outside player.
		ComponentName player = new ComponentName("com.example.player", "com.example.player.Play");
		shadowOf(main.getPackageManager()).addActivityIfNotPresent(player);
		IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
		filter.addDataScheme("http");
		filter.addDataScheme("https");
		shadowOf(main.getPackageManager()).addIntentFilterForActivity(player, filter);
		search(1, "Wembley");
		MediaListFragment list = loaded(1, VideoSearchFragment.TAG, null);
		// The first result opens straight in that player with its stream URL.
		row(list, 0).findViewById(R.id.click_area).performClick();
		await(() -> shadowOf(main).peekNextStartedActivity() != null);
		Intent play = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, play.getAction());
		assertTrue(play.getDataString(), play.getDataString().startsWith("http://cs1.vk.com/"));

		// With video_warning on, a video that opens on its site asks first.
		PreferenceManager.getDefaultSharedPreferences(main).edit().putBoolean("video_warning", true).commit();
		search(1, "Cat plays");
		list = loaded(1, VideoSearchFragment.TAG, list.playlist);
		row(list, 0).findViewById(R.id.click_area).performClick();
		await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		// Confirming opens the video's page on its site.
		assertTrue(shadowOf(main).getNextStartedActivity().getDataString().startsWith("https://www.youtube.com/"));
	}

	@Test
	public void footerLoadsMoreUntilTheEnd() throws Exception {
		search(0, "Etude");
		MediaListFragment list = loaded(0, MusicSearchFragment.TAG, null);
		// One footer while more remains to load.
		assertEquals(1, list.getListView().getFooterViewsCount());
		while (list.playlist.hasMore()) {
			int size = list.playlist.size();
			// Each footer click loads a page; the wait ends when the list grows or paging has
			// ended.
			list.footerView.findViewById(R.id.list_footer).performClick();
			await(() -> list.playlist.size() > size || !list.playlist.hasMore());
		}
		// 70 results in all, and the footer is removed once nothing is left.
		assertEquals(70, list.playlist.size());
		assertEquals(0, list.getListView().getFooterViewsCount());
	}

	@Test
	public void searchAtLaunchWaitsForTheViews() throws Exception {
		controller = Robolectric.buildActivity(Main.class, new Intent(Intent.ACTION_SEARCH)
				.putExtra(SearchManager.QUERY, "Wembley").putExtra("selected_tab", 1));
		// Only created, not started, so the tab has no views yet.
		main = controller.create().get();
		// The search is queued: the tab has no view yet, so no list exists.
		assertNull(tab(1).getView());
		// Once started and resumed, the queued search runs in the video tab that the intent
		// selected.
		controller.start().resume().visible();
		assertEquals(1, main.getActionBar().getSelectedNavigationIndex());
		assertEquals("Queen live at Wembley", titles(loaded(1, VideoSearchFragment.TAG, null)).get(0));
	}
}
