/*
 * Adds a music row's play/pause button and seek bar to the base row views.
 */
package me.belratro.medialist;

import android.widget.Button;
import android.widget.SeekBar;

class MusicViewHolder extends ViewHolder {
	Button playPause;
	SeekBar seekBar;
}
