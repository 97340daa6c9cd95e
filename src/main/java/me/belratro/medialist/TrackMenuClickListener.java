/*
 * Opens a popup menu from a music row and applies the chosen command to the adapter's playlist.
 * The row's track and position are not kept, so previous, next and stop act on the list as a
 * whole.
 */
package me.belratro.medialist;

import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

import me.belratro.R;
import me.belratro.media.AudioTrack;

/** A row's menu: previous (or rewind), next and stop for the row's list, whichever row it is on. */
class TrackMenuClickListener implements View.OnClickListener, PopupMenu.OnMenuItemClickListener {

	final MusicAdapter owner;

	TrackMenuClickListener(MusicAdapter owner, AudioTrack track, int position) {
		this.owner = owner;
	}

	@Override
	public void onClick(View v) {
		// The popup is anchored to the clicked view and needs the music fragment's activity.
		final PopupMenu menu = new PopupMenu(owner.musicFragment.activity, v);
		menu.inflate(R.menu.track);
		menu.setOnMenuItemClickListener(this);
		menu.show();
	}

	@Override
	public boolean onMenuItemClick(MenuItem item) {
		final int id = item.getItemId();
		// An item outside these three ids does nothing, but it is still reported as handled.
		if (id == R.id.action_previous)
			owner.musicPlaylist.playPrevious();
		else if (id == R.id.action_next)
			owner.musicPlaylist.playNext();
		else if (id == R.id.action_stop)
			owner.musicPlaylist.stop();
		return true;
	}
}
