package me.belratro.media.player;

import android.widget.SeekBar;

/**
 * Progress is in the same units as the time passed to updateProgress, so it goes to seekTo
 * unchanged.
 */
class SeekBarListener implements SeekBar.OnSeekBarChangeListener
{
	final PlaybackController controller;

	SeekBarListener(PlaybackController controller)
	{
		this.controller = controller;
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
	{
		// Only seek on user input, and not while a track is loading.
		if (fromUser && !controller.isPreparing())
			controller.seekTo(progress);
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar)
	{
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar)
	{
	}
}
