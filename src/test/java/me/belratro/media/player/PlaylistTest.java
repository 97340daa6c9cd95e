/*
 * Robolectric tests that Main restores a playing UserPlaylist in the My music tab, and that
 * hasMore follows the total of the last page added.
 */
package me.belratro.media.player;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import me.belratro.activity.Main;
import me.belratro.media.AudioTrack;
import me.belratro.media.ItemList;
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

/** The playing list is restored in its tab; then the playlist's paging rule. */
@RunWith(RobolectricTestRunner.class)
public class PlaylistTest {

	/**
	 * Tracks from through from + count - 1, each URL registered with ShadowMediaPlayer as 60000 ms
	 * long with a 100 ms preparation, so that they can be played.
	 */
	private static ItemList page(int from, int count, long total) {
		ItemList page = new ItemList();
		for (int i = from; i < from + count; i++) {
			String url = "https://vk.com/tracks/" + i + ".mp3";
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new MediaInfo(60000, 100));
			page.add(new AudioTrack(i, null, "A", "T" + i, 60, url, 0L));
		}
		// The total may exceed count to show that more remains: page(0, 2, 5) leaves three.
		page.setTotal(total);
		return page;
	}

	/** The fragment under manager (at any depth) whose content list shows list, or null. */
	private static Fragment showing(FragmentManager manager, Playlist list) {
		// Searches depth first through the child managers; getFragments may be null or hold null
		// entries.
		if (manager.getFragments() != null)
			for (Fragment f : manager.getFragments()) {
				// Removed fragments can leave null slots in the list.
				if (f == null) continue;
				if (f instanceof MediaListFragment && ((MediaListFragment) f).getPlaylist() == list) return f;
				Fragment found = showing(f.getChildFragmentManager(), list);
				if (found != null) return found;
			}
		return null;
	}

	@Test
	public void restoreShowsThePlayingListInItsTab() {
		// The list is playing track 1 before Main exists.
		UserPlaylist playing = new UserPlaylist();
		playing.addItems(page(0, 2, 2));
		playing.playIndex(1);
		// ACTION_RESTORE_PLAYLIST asks Main to show the list that is playing.
		Main main = Robolectric.buildActivity(Main.class, new Intent(MusicFragment.ACTION_RESTORE_PLAYLIST)).setup().get();
		// Lets the fragment transactions posted by setup run.
		shadowOf(Looper.getMainLooper()).idle();
		Fragment shown = showing(main.getSupportFragmentManager(), playing);
		// The list's host sits inside MyMusicFragment.
		assertTrue(shown.getParentFragment() instanceof MyMusicFragment);
	}

	@Test
	public void totalOfTheLastBatchDecidesWhetherMoreIsLeft() {
		AudioPlaylist list = new AudioPlaylist(new SearchAudios("q"));
		// 2 of 5 leaves more to load.
		list.addItems(page(0, 2, 5));
		assertTrue(list.hasMore());
		// 2 + 3 reaches the total of 5, so paging ends.
		list.addItems(page(2, 3, 5));
		assertFalse(list.hasMore());
		// After clear, a first page of 2 of 5 is added again, and the empty batch is tested on top
		// of it.
		list.clear();
		list.addItems(page(0, 2, 5));
		// An empty batch ends paging.
		list.addItems(new ItemList());
		assertFalse(list.hasMore());
	}
}
