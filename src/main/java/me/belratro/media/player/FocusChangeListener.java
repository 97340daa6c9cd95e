/*
 * Pauses the controller held by its PlaybackFocusObserver when audio focus is lost for good or for
 * a while. Every other focus change, a gain among them, leaves playback alone.
 */
package me.belratro.media.player;

import android.media.AudioManager;

/**
 * Pauses the controller that last took audio focus when another app takes it.
 */
class FocusChangeListener implements AudioManager.OnAudioFocusChangeListener
{
	final PlaybackFocusObserver owner;

	FocusChangeListener(PlaybackFocusObserver owner)
	{
		this.owner = owner;
	}

	@Override
	public void onAudioFocusChange(int focusChange)
	{
		// The controller is read from the observer at each change, so whichever one it holds at
		// that moment is the one paused.
		if (focusChange == AudioManager.AUDIOFOCUS_LOSS || focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT)
			owner.controller.pause();
	}
}
