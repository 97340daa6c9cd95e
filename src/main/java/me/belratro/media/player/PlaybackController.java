package me.belratro.media.player;

import android.widget.ListAdapter;
import android.widget.SeekBar;

import java.util.Observer;

import me.belratro.media.AudioTrack;
import me.belratro.method.PagedCachedMethod;

/** A playlist that keeps a playback state and supports volume and seeking.
 *
 */
public abstract class PlaybackController extends Playlist
{
    /** The progress bar used to visually represent the song's progress. */
    private SeekBar seekBar;

    /**
     * A single focus observer, created on first use. Observable ignores duplicates, so it is added
     * only once however many list adapters subscribe.
     */
    private Observer focusObserver;

    /** The player's operating state. */
    private PlaybackState state;

    /**
	 * The index of the current item in the playlist, or -1 when the player is stopped.
	 */
    private int currentIndex = -1;

	/** The duration of the currently playing track. */
	private int duration = 1;

    /** The current playhead position of the player. */
    private int position,
    /** The position up to which the track has been buffered. */
    bufferedPosition;

    /** The playback volume of the player. */
    private float volume = 1.0f;

    public PlaybackController(PagedCachedMethod source)
	{
		super(source);
		addObserver(AudioPlayer.instance);
	}

    /** Starts and stops playback, using the player state enumeration members as arguments. */
    private void setPlaybackState(Integer playIndex, Boolean startPlayback)
    {
        updatePlayback(playIndex, startPlayback, false);
    }

    /**
     * While Preparing, nothing changes unless force is set. Only forcePlay and onError pass force,
     * so they are the only ways out of Preparing. Observers are notified even when the state is
     * unchanged.
     */
    private void updatePlayback(Integer playIndex, Boolean startPlayback, boolean force)
    {
        if (state != PlaybackState.Preparing || force)
        {
            // If we're changing track, prepare the new one, or stop when there is nothing more to play.
            if (playIndex != null && playIndex != currentIndex)
                if (playIndex == size() || playIndex == -1)
                    state = PlaybackState.Stopped;
                else
					state = PlaybackState.Preparing;

            else if (startPlayback == null) // If no value is set for startPlayback, toggle the current playback state.
                state = state == PlaybackState.Playing ? PlaybackState.Paused : PlaybackState.Playing;

            else	// an argument is specified
                state = startPlayback ? PlaybackState.Playing : PlaybackState.Paused;

            if (playIndex != null)
                currentIndex = playIndex;

            setChanged();
            notifyObservers(PlayerEvent.PLAYBACK);
        }
    }

    final void seekTo(int pos)
    {
        position = pos;
        setChanged();
        notifyObservers(PlayerEvent.SEEK);
    }

    public PlaybackState getState()
    {
        return state;
    }

    void setVolume(float vol)
    {
        volume = vol;
        setChanged();
        notifyObservers(PlayerEvent.VOLUME);
    }

    @Override
    public void removeAt(int position)
    {
        super.removeAt(position);

        // Removing an earlier item shifts the current index down. Removing the playing item moves
        // back one so that playNext plays whatever took its place: removing index 3 sets 2, then
        // plays the new item 3.
        if (position < currentIndex)
			currentIndex--;
        else if (position == currentIndex)
			if (state == PlaybackState.Playing)
            {
                currentIndex--;
                playNext();
            } else stop();
    }

    /** Stops playback, even while preparing, e.g. when a broken stream fails to prepare. */
    public void onError(int what, int extra)
    {
        updatePlayback(-1, null, true);
    }

    public void updateProgress(int time, int duration, int bufferedPercentage)
    {
        this.duration = duration;
        position = time;
        // The percentage scales the duration, e.g. 200000 * 25 / 100 = 50000. Multiplying first
        // avoids losing the fraction.
        bufferedPosition = (duration * bufferedPercentage) / 100;

        // bindSeekBar must be called before progress updates arrive.
        seekBar.setMax(duration);
        seekBar.setProgress(time);
        seekBar.setSecondaryProgress(bufferedPosition);
    }

    /** Associates a {@link SeekBar} instance with the media controller used to represent its playback progress.
     *
     * @param seekBar The seek bar to associate with playback progress.
     */
    public void bindSeekBar(SeekBar seekBar)
    {
        this.seekBar = seekBar;
        seekBar.setMax(duration);
        seekBar.setProgress(position);
        seekBar.setSecondaryProgress(bufferedPosition);
        seekBar.setOnSeekBarChangeListener(new SeekBarListener(this));
    }

    @Override
    public void addObserver(Observer observer)
    {
        if (observer instanceof ListAdapter)
        {
            if (focusObserver == null)
                focusObserver = new PlaybackFocusObserver();
            addObserver(focusObserver);
        }
        super.addObserver(observer);
    }

    /** Returns the current item in the playlist.
     *
	 * @return the object at {@link #getCurrentIndex()}.
	 */
    public AudioTrack getCurrentItem()
    {
        // Only valid while currentIndex is not -1, i.e. while not stopped.
        return (AudioTrack) getItem(currentIndex);
    }

    /**
     * Sets the controller to start playing the specified item in the playlist.
     *
     * @param index the numerical position in the playlist of the object to play next.
     */
    public void playIndex(int index)
    {
        setPlaybackState(index, null);
    }

    /**
     *     Toggles between playing and paused. Does nothing while preparing.
     */
    public void togglePlayback()
    {
        setPlaybackState(null, null);
    }

    public void setPosition(int pos)
    {
        position = pos;
    }

    /** Starts playing the next object in the playlist.
     */
    public void playNext()
    {
        // On the last item, currentIndex + 1 equals size(), which stops playback.
        playIndex(currentIndex + 1);
    }

    public void setBufferedPosition(int pos)
    {
        bufferedPosition = pos;
    }

    /**
     * Starts playing from the previous object in the playlist, or rewinds the current one
     * once it has played past 5000.
     */
    public void playPrevious()
    {
        // Below 5000 it steps back. From index 0 this gives -1, which stops playback.
        if (position < 5000) playIndex(currentIndex - 1);
        else seekTo(0);
    }

    /**
     * Stops playback.
     */
    public void stop()
    {
        // -1 is the stopped index. While Preparing this has no effect, because stop is not forced.
        playIndex(-1);

    }

    /**
     * Starts playing, even while preparing.
     */
    public void forcePlay()
    {
        updatePlayback(null, true, true);
    }

    /**
     * Starts playing. Does nothing while preparing.
     */
    public void play()
    {
        setPlaybackState(null, true);
    }

    /**
     * Pauses the controller, stopping it from playing audio.
     */
    public void pause()
    {
        setPlaybackState(null, false);
    }

    /**
     * Determines if the controller is playing.
     * @return  true if the state is {@link PlaybackState#Playing}.
     */
    public boolean isPlaying()
    {
        return state == PlaybackState.Playing;
    }

    /**
     * Determines if the controller is loading a track to play it.
     * @return Whether a track is currently loading or not.
     */
    public boolean isPreparing()
    {
        return state == PlaybackState.Preparing;
    }

    public int getPosition()
    {
        return position;
    }

    public float getVolume()
    {
        return volume;
    }

    public int getCurrentIndex()
    {
        return currentIndex;
    }
}
