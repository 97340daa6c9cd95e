package me.belratro.media.player;

import android.content.Context;
import android.media.AudioManager;

import java.util.Observable;
import java.util.Observer;

import me.belratro.App;

/**
 * Requests audio focus while playing and abandons it when playback is stopped or paused.
 */
class PlaybackFocusObserver implements Observer
{
	/**
	 * Holds whichever controller notified most recently.
	 */
	PlaybackController controller;

	/** The manager for the device's various audio services. */
	private static AudioManager audioManager = (AudioManager) App.getContext().getSystemService(Context.AUDIO_SERVICE);

	/** Listens for audio focus changes. */
	private AudioManager.OnAudioFocusChangeListener focusListener = new FocusChangeListener(this);

	@Override
	public void update(Observable o, Object event)
	{
		controller = (PlaybackController) o;
		// Only PLAYBACK events change focus. Preparing leaves focus as it is. Every notification
		// must carry a PlayerEvent, or the cast throws.
		switch ((PlayerEvent) event)
		{
			case PLAYBACK:
				switch (controller.getState())
				{
					case Stopped:
					case Paused:
						audioManager.abandonAudioFocus(focusListener); break;

					case Playing:
						audioManager.requestAudioFocus(focusListener,
							AudioManager.STREAM_MUSIC,
							AudioManager.AUDIOFOCUS_GAIN);
				}
		}
	}
}
