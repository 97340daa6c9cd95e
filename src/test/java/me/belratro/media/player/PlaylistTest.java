package me.belratro.media.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import me.belratro.activity.Main;
import me.belratro.lifecycle.LoadCallback;
import me.belratro.media.AudioTrack;
import me.belratro.media.ItemList;
import me.belratro.media.MediaItem;
import me.belratro.medialist.MediaListFragment;
import me.belratro.medialist.MusicFragment;
import me.belratro.medialist.MyMusicFragment;
import me.belratro.method.media.SearchAudios;
import me.belratro.model.playlist.UserPlaylist;

import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.util.DataSource;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stub.server.StandInServer;

/** Jobs 2, 3, 14 on the playlist side (a search list loads, sorts and adds its next page), then its rules. */
@RunWith(RobolectricTestRunner.class)
public class PlaylistTest {

	/** Waits on the main looper for one load and keeps what it handed back. */
	private static class Load extends LoadCallback<Playlist> {
		Playlist result;
		Exception error;
		boolean finished;

		public void onResult(Playlist playlist) { result = playlist; }
		public void onError(Exception e) { error = e; }
		public void onFinish() { finished = true; }

		Playlist await() throws Exception {
			for (long end = System.currentTimeMillis() + 20000; !finished && System.currentTimeMillis() < end; Thread.sleep(20))
				shadowOf(Looper.getMainLooper()).idle();
			if (error != null) throw error;
			assertTrue(finished);
			return result;
		}
	}

	private static ItemList page(int from, int count, long total) {
		ItemList page = new ItemList();
		for (int i = from; i < from + count; i++) {
			String url = "https://vk.com/tracks/" + i + ".mp3";
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new MediaInfo(60000, 100));
			page.add(new AudioTrack(i, null, "A", "T" + i, 60, url, 0L));
		}
		page.setTotal(total);
		return page;
	}

	@Test
	public void searchLoadsSortsAndAddsTheNextPage() throws Exception {
		StandInServer.start();
		AudioPlaylist list = new AudioPlaylist(new SearchAudios(""));
		Load first = new Load();
		list.reload(null, first);
		assertSame(list, first.await());
		int size = list.size();
		assertTrue(size > 0 && list.hasMore());

		Load sorted = new Load();
		list.sort(null, sorted, (byte) 1);
		Playlist resorted = sorted.await();
		assertTrue(resorted instanceof AudioPlaylist && resorted != list);
		assertEquals(size, resorted.size());
		assertTrue(resorted.getItem(0).getDuration() >= resorted.getItem(1).getDuration());

		Load more = new Load();
		list.loadAt(null, more);
		assertSame(list, more.await());
		assertTrue(list.size() > size);
		assertTrue(list.getItem(size).getId() != list.getItem(0).getId());
	}

	/** The fragment under manager (at any depth) whose content list shows list, or null. */
	private static Fragment showing(FragmentManager manager, Playlist list) {
		if (manager.getFragments() != null)
			for (Fragment f : manager.getFragments()) {
				if (f == null) continue;
				if (f instanceof MediaListFragment && ((MediaListFragment) f).getPlaylist() == list) return f;
				Fragment found = showing(f.getChildFragmentManager(), list);
				if (found != null) return found;
			}
		return null;
	}

	@Test
	public void restoreShowsThePlayingListInItsTab() {
		UserPlaylist playing = new UserPlaylist();
		playing.addItems(page(0, 2, 2));
		playing.playIndex(1);
		Main main = Robolectric.buildActivity(Main.class, new Intent(MusicFragment.ACTION_RESTORE_PLAYLIST)).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		Fragment list = showing(main.getSupportFragmentManager(), playing);
		assertTrue(list.getParentFragment() instanceof MyMusicFragment);
	}

	@Test
	public void totalOfTheLastBatchDecidesWhetherMoreIsLeft() {
		AudioPlaylist list = new AudioPlaylist(new SearchAudios("q"));
		list.addItems(page(0, 2, 5));
		assertTrue(list.hasMore());
		list.addItems(page(2, 3, 5));
		assertFalse(list.hasMore());
		list.clear();
		list.addItems(page(0, 2, 5));
		// An empty batch ends paging.
		list.addItems(new ItemList());
		assertFalse(list.hasMore());
	}

	@Test
	public void removingItemsKeepsTheCurrentTrack() {
		AudioPlaylist list = new AudioPlaylist(new SearchAudios("q"));
		list.addItems(page(0, 4, 4));
		list.playIndex(2);
		list.forcePlay();
		MediaItem playing = list.getItem(2);

		list.removeAt(0);
		assertEquals(1, list.getCurrentIndex());
		assertSame(playing, list.getCurrentItem());

		// Removing the playing track plays the one that took its place.
		MediaItem next = list.getItem(2);
		list.removeAt(1);
		assertEquals(1, list.getCurrentIndex());
		assertSame(next, list.getCurrentItem());
		assertTrue(list.isPreparing());

		// While paused it stops instead.
		list.forcePlay();
		list.pause();
		list.removeAt(1);
		assertEquals(PlaybackState.Stopped, list.getState());
		assertEquals(-1, list.getCurrentIndex());
	}
}
