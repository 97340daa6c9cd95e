/*
 * One method for lists that reload in another order; the result arrives through onLoad rather than
 * as a return value.
 */
package me.belratro.model.playlist;

import android.app.Activity;

import me.belratro.lifecycle.LoadCallback;

/**
 * A search list whose order can change: sort hands a new playlist loaded in the given order to
 * onLoad.
 */
public interface SortablePlaylist
{
	void sort(Activity parent, LoadCallback onLoad, byte sort);
}
