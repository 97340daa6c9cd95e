/*
 * Robolectric tests of playback through AudioPlaylist and the shared AudioPlayer on
 * ShadowMediaPlayer. Every track URL is registered with a 10000 ms length and a 100 ms
 * preparation, so idling the main looper by those amounts drives preparation, progress and track
 * ends. player reads AudioPlayer's private MediaPlayer by reflection, so tests can check its
 * state, data source and raw position.
 */
package me.belratro.media.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.AudioManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Observable;
import java.util.Observer;

import me.belratro.App;
import me.belratro.media.AudioTrack;
import me.belratro.media.ItemList;
import me.belratro.method.media.SearchAudios;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.util.DataSource;

/** Playing music through a controller and the one AudioPlayer, on ShadowMediaPlayer. */
@RunWith(RobolectricTestRunner.class)
public class AudioPlayerTest {
	/**
	 * Track length and preparation delay in ms, given to every registered MediaInfo.
	 */
	private static final int DURATION = 10000, PREPARE = 100;

	private AudioPlaylist list;
	private SeekBar seekBar;

	/**
	 * Each index gets its own URL, so tests can tell which track is loaded.
	 */
	private static String url(int i) {
		return "https://vk.com/tracks/" + i + ".mp3";
	}

	/**
	 * A search playlist whose single page has a total equal to size, so no further page is
	 * expected.
	 */
	private AudioPlaylist playlist(int size) {
		AudioPlaylist playlist = new AudioPlaylist(new SearchAudios("q"));
		ItemList page = new ItemList();
		for (int i = 0; i < size; i++) {
			// The track takes its duration in seconds: 10000 / 1000 gives 10.
			page.add(new AudioTrack(i, null, "Artist", "Track " + i, DURATION / 1000, url(i), 0L));
			// ShadowMediaPlayer needs a registered MediaInfo for a source before it can prepare
			// it.
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url(i)), new MediaInfo(DURATION, PREPARE));
		}
		page.setTotal(size);
		playlist.addItems(page);
		// Bound so that tests can read the seek bar's max and progress.
		playlist.bindSeekBar(seekBar);
		return playlist;
	}

	/**
	 * Advances the main looper's clock by ms and runs whatever falls due.
	 */
	private static void idle(int ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/**
	 * Reads the private player field of AudioPlayer.instance and returns that player's shadow.
	 */
	private static ShadowMediaPlayer player() throws Exception {
		Field f = AudioPlayer.class.getDeclaredField("player");
		f.setAccessible(true);
		return shadowOf((android.media.MediaPlayer) f.get(AudioPlayer.instance));
	}

	@Before
	public void setUp() {
		// A fresh SeekBar and a two-track list for each test.
		seekBar = new SeekBar(App.getContext());
		list = playlist(2);
	}

	@Test
	public void playPauseAndProgress() throws Exception {
		list.playIndex(0);
		assertTrue(list.isPreparing());
		// Preparing ignores everything but forcePlay, which only the player's preparation sends.
		list.pause();
		assertTrue(list.isPreparing());
		// Once the preparation delay passes, the list plays and the player is in STARTED.
		idle(PREPARE);
		assertTrue(list.isPlaying());
		assertEquals(ShadowMediaPlayer.State.STARTED, player().getState());
		// After 1000 ms the position must be at least 500; only half the idled time is required.
		idle(1000);
		assertTrue(list.getPosition() >= 500);
		// The seek bar's max is the track length, and its progress matches getPosition.
		assertEquals(DURATION, seekBar.getMax());
		assertEquals(list.getPosition(), seekBar.getProgress());
	}

	@Test
	public void endOfTrackPlaysNextThenStops() throws Exception {
		list.playIndex(0);
		// PREPARE + DURATION + 10 covers preparing and playing track 0, so the list has moved to
		// index 1.
		idle(PREPARE + DURATION + 10);
		assertEquals(1, list.getCurrentIndex());
		// After another preparation delay, the player holds track 1's source.
		idle(PREPARE);
		assertEquals(DataSource.toDataSource(url(1)), player().getDataSource());
		// When the last track ends, the list stops and the index is one past the end, 2 for two
		// tracks.
		idle(DURATION);
		assertEquals(PlaybackState.Stopped, list.getState());
		assertEquals(2, list.getCurrentIndex());
	}

	@Test
	public void previousStepsBackEarlyAndRewindsLater() throws Exception {
		// One second into track 1, previous steps back to track 0.
		list.playIndex(1);
		idle(PREPARE + 1000);
		list.playPrevious();
		assertEquals(0, list.getCurrentIndex());
		// Six seconds into track 0, previous stays on it and sets the position to 0, so the
		// cut-off lies between 1 and 6 seconds.
		idle(PREPARE + 6000);
		list.playPrevious();
		assertEquals(0, list.getCurrentIndex());
		assertEquals(0, list.getPosition());
		// After a short idle the player itself has been sought near 0.
		idle(10);
		assertTrue(player().getCurrentPositionRaw() < 100);
		// From the first track, early, previous stops.
		list.playPrevious();
		assertEquals(PlaybackState.Stopped, list.getState());
	}

	@Test
	public void seekBarSeeksThePlayer() throws Exception {
		list.playIndex(0);
		idle(PREPARE);
		// A user change (fromUser true) to 7000 seeks the player.
		shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 7000, true);
		idle(10);
		// 7000 plus the 10 ms idled gives 7010, with 50 ms of slack.
		assertTrue(Math.abs(player().getCurrentPositionRaw() - 7010) < 50);
	}

	@Test
	public void stopReleasesThePlayer() throws Exception {
		list.playIndex(0);
		idle(PREPARE);
		// Kept before stop, because the field may hold another player afterwards.
		ShadowMediaPlayer played = player();
		list.stop();
		assertEquals(PlaybackState.Stopped, list.getState());
		// stop sets the index to -1, unlike reaching the end, which leaves it at size.
		assertEquals(-1, list.getCurrentIndex());
		// END is the released state.
		assertEquals(ShadowMediaPlayer.State.END, played.getState());
	}

	@Test
	public void anotherListTakesThePlayerOver() throws Exception {
		list.playIndex(0);
		idle(PREPARE);
		// Starting another list stops the first one at once, before the new one has prepared.
		AudioPlaylist other = playlist(1);
		other.playIndex(0);
		assertEquals(PlaybackState.Stopped, list.getState());
		idle(PREPARE);
		assertTrue(other.isPlaying());
		// The other list is now the one AudioPlayer reports as playing.
		assertSame(other, AudioPlayer.getPlayingList());
	}

	@Test
	public void unreadableTrackStops() {
		// With an IOException on this source, playIndex stops right away, with no idling.
		ShadowMediaPlayer.addException(DataSource.toDataSource(url(0)), new IOException());
		list.playIndex(0);
		assertEquals(PlaybackState.Stopped, list.getState());
	}

	@Test
	public void brokenStreamWhilePreparingStops() throws Exception {
		list.playIndex(0);
		// An IO error while still preparing stops the list.
		player().invokeErrorListener(android.media.MediaPlayer.MEDIA_ERROR_UNKNOWN, android.media.MediaPlayer.MEDIA_ERROR_IO);
		assertEquals(PlaybackState.Stopped, list.getState());
		// The same list plays afterwards, so the error did not leave the player unusable.
		list.playIndex(1);
		idle(PREPARE);
		assertTrue(list.isPlaying());
	}

	@Test
	public void focusLossPauses() throws Exception {
		// Without this observer no focus request would exist to read below.
		list.addObserver(new ObservingAdapter());
		list.playIndex(0);
		idle(PREPARE);
		// Reads PlaybackFocusObserver's static audioManager by reflection to reach its shadow.
		Field f = PlaybackFocusObserver.class.getDeclaredField("audioManager");
		f.setAccessible(true);
		ShadowAudioManager audio = shadowOf((AudioManager) f.get(null));
		// Sends AUDIOFOCUS_LOSS to the listener that the last focus request registered.
		audio.getLastAudioFocusRequest().listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
		assertEquals(PlaybackState.Paused, list.getState());
		assertEquals(ShadowMediaPlayer.State.PAUSED, player().getState());
		// After a permanent loss, focus is given up as well.
		assertTrue(audio.getLastAbandonedAudioFocusListener() != null);
	}

	/** A list adapter, which is what makes a controller add its focus observer. */
	private static class ObservingAdapter extends BaseAdapter implements Observer {
		/**
		 * Empty adapter methods: only the type matters to the controller.
		 */
		public int getCount() { return 0; }
		public Object getItem(int position) { return null; }
		public long getItemId(int position) { return 0; }
		public View getView(int position, View view, ViewGroup parent) { return view; }
		public void update(Observable o, Object arg) {}
	}
}
