/*
 * Music version of the list adapter. A row shows a play/pause button, or a shared progress spinner
 * for the current track while it is preparing, and only the current track's row shows a seek bar.
 * The fragment's playlist is cast to a PlaybackController to read the current index and playback
 * state. Bitrate labels come from a map held in the shared cache: an unknown track id gets a 0
 * placeholder and one BitrateTask.
 */
package me.belratro.medialist;

import android.annotation.SuppressLint;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import java.util.HashMap;
import java.util.Observable;

import me.belratro.R;
import me.belratro.media.AudioTrack;
import me.belratro.media.player.PlaybackController;
import me.belratro.media.player.PlayerEvent;

class MusicAdapter extends MediaListAdapter {

    PlaybackController musicPlaylist;
    /**
     * A single spinner shared by all rows; a view can have only one parent, so at most one row
     * shows it.
     */
    private ProgressBar progressBar;

    final MusicListFragment musicFragment;

    public MusicAdapter(MusicListFragment f) {

    	super(f);
    	this.musicFragment = f;
    	musicPlaylist = (PlaybackController) f.playlist;
        
        final LinearLayout.LayoutParams wrapWrap = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        wrapWrap.gravity = Gravity.CENTER;

        progressBar = new ProgressBar(f.activity);
        progressBar.setLayoutParams(wrapWrap);
    }

    private void showProgress(View cell) {
        attachView(cell, progressBar);
    }
    
    /**
     * Puts ref in the first slot of the row's linear layout. It does nothing when ref already has
     * a parent, for example a play button already in place or the spinner already attached to a
     * row.
     */
    private void attachView(View cell, View ref) {
    	if (ref.getParent() == null) {
	    	final LinearLayout uberLayout = (LinearLayout) 
	    			cell.findViewById(R.id.linear_layout);
	    	// Slot 0 holds whichever of the button or the spinner is currently shown.
	    	uberLayout.removeViewAt(0);
	    	uberLayout.addView(ref, 0);
    	}
    }

    private void showPlayButton(View cell) {
    	final MusicViewHolder holder = (MusicViewHolder) cell.getTag();
    	attachView(cell, holder.playPause);
    }

    @Override
    protected Object createCache() {
        return newBitrateMap();
    }
    
    /**
     * Keys are track ids and values are bitrates; it is a raw HashMap, cast to HashMap<Long,
     * Integer> in getView.
     */
    @SuppressLint("UseSparseArrays")
	protected HashMap newBitrateMap() {
    	return new HashMap();
    }
    
    @Override
    public View getView(int position, View view, ViewGroup parent) {
    	view = super.getView(position, view, parent);
    	final MusicViewHolder holder = (MusicViewHolder) view.getTag();

        final AudioTrack track = (AudioTrack) getItemAt(position);

        holder.menu.setOnClickListener(new TrackMenuClickListener(this,
        		track, position));
        
        // Only the current track gets live state. For example, if the current index is 3 and the
        // track is preparing, row 3 shows the spinner and a seek bar, and every other row shows a
        // play icon without a seek bar.
        if (musicPlaylist.getCurrentIndex() == position) {
        	if (musicPlaylist.isPreparing()) {
        		showProgress(view);
        
        	} else {
        		showPlayButton(view);
        		holder.playPause.setBackgroundResource(musicPlaylist.isPlaying() ? R.drawable.pause : R.drawable.play);
        	}  
        	holder.seekBar.setVisibility(View.VISIBLE);
        	// The seek bar is bound to playback only in the current row.
        	musicPlaylist.bindSeekBar(holder.seekBar);
        } else {
        	showPlayButton(view);
        	holder.playPause.setBackgroundResource(R.drawable.play);
        	holder.seekBar.setVisibility(View.GONE);
        }
        
        holder.playPause.setOnClickListener(new PlayPauseClickListener(this, position));
        
        final int duration = track.getDuration();
        // With a duration of 0 the bitrate lookup is skipped and the label stays hidden.
        if (duration != 0) {
        	final long id = track.getId();
            final HashMap<Long, Integer> bitrates = (HashMap) getCache();

            final Integer bitrate = bitrates.get(id);
            
            // A stored 0 means the bitrate is pending or unknown; the label is shown only for
            // positive bitrates.
            if (bitrate != null) {
                if (bitrate > 0) {
                    holder.label.setVisibility(View.VISIBLE);
                    holder.label.setText(bitrate + "");
                    
                } else {
                    holder.label.setVisibility(View.GONE);
                }
                
            } else {
                // Storing 0 before the task starts stops later getView calls for the same id from
                // starting a second task while the first one is still running.
                bitrates.put(id, 0); // placeholder while the request is pending
                holder.label.setVisibility(View.GONE);
                new BitrateTask(this, track, bitrates,
                		id, duration).start();
            }
        } else {
            holder.label.setVisibility(View.GONE);                 
        }
        return view;
    }

	@Override
	public void update(Observable observable, Object event) {
		// Only LIST and PLAYBACK events redraw the rows; other events leave the rows as they are.
		switch ((PlayerEvent) event) {
		case LIST:
		case PLAYBACK:
			super.update(observable, event);
			break;
		default:
			// no need to redraw the list
			break;
		}
	}
}
