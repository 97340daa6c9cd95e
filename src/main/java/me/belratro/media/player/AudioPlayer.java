package me.belratro.media.player;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.Observable;
import java.util.Observer;

/**
 * The one audio output: plays the current track of the controller that last started one, follows
 * its PLAYBACK, SEEK and VOLUME events, and reports back preparation (forcePlay), progress, the end
 * of a track (playNext) and errors. A controller that starts a track stops the one before it.
 */
public class AudioPlayer implements Observer, MediaPlayer.OnPreparedListener,
		MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener,
		MediaPlayer.OnBufferingUpdateListener, Runnable
{
	/** Milliseconds between progress reports while playing. */
	private static final int PROGRESS_INTERVAL = 500;

	static final AudioPlayer instance = new AudioPlayer();

	private final Handler handler = new Handler(Looper.getMainLooper());
	private PlaybackController controller;
	private MediaPlayer player;
	private boolean prepared;
	private int bufferedPercentage;

	/** @return the controller whose track was played last, or null. */
	public static PlaybackController getPlayingList()
	{
		return instance.controller;
	}

	@Override
	public void update(Observable o, Object event)
	{
		if (o != controller)
		{
			PlaybackController next = (PlaybackController) o;
			// Other controllers count only when they start preparing a track.
			if (event != PlayerEvent.PLAYBACK || !next.isPreparing())
				return;
			PlaybackController previous = controller;
			controller = next;
			if (previous != null && previous.getState() != PlaybackState.Stopped)
			{
				// stop is ignored while Preparing, so forcePlay leaves it first.
				if (previous.isPreparing())
					previous.forcePlay();
				previous.stop();
			}
		}
		switch ((PlayerEvent) event)
		{
			case PLAYBACK:
				updatePlayback();
				break;
			case SEEK:
				if (prepared)
					player.seekTo(controller.getPosition());
				break;
			case VOLUME:
				if (player != null)
					player.setVolume(controller.getVolume(), controller.getVolume());
		}
	}

	private void updatePlayback()
	{
		switch (controller.getState())
		{
			case Preparing:
				release();
				player = new MediaPlayer();
				player.setOnPreparedListener(this);
				player.setOnCompletionListener(this);
				player.setOnErrorListener(this);
				player.setOnBufferingUpdateListener(this);
				try
				{
					player.setDataSource(controller.getCurrentItem().toUri().toString());
					player.prepareAsync();
				} catch (IOException e)
				{
					onError(player, MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
				}
				break;
			case Playing:
				if (prepared)
				{
					player.start();
					handler.removeCallbacks(this);
					handler.post(this);
				}
				break;
			case Paused:
				if (prepared)
					player.pause();
				break;
			case Stopped:
				release();
		}
	}

	private void release()
	{
		handler.removeCallbacks(this);
		if (player != null)
			player.release();
		player = null;
		prepared = false;
		bufferedPercentage = 0;
	}

	/** Reports progress while playing. */
	@Override
	public void run()
	{
		if (prepared && controller.isPlaying())
		{
			controller.updateProgress(player.getCurrentPosition(), player.getDuration(), bufferedPercentage);
			handler.postDelayed(this, PROGRESS_INTERVAL);
		}
	}

	@Override
	public void onPrepared(MediaPlayer mp)
	{
		prepared = true;
		mp.setVolume(controller.getVolume(), controller.getVolume());
		controller.forcePlay();
	}

	@Override
	public void onCompletion(MediaPlayer mp)
	{
		controller.playNext();
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra)
	{
		release();
		controller.onError(what, extra);
		return true;
	}

	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent)
	{
		bufferedPercentage = percent;
	}
}
