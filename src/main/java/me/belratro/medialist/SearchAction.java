/*
 * Builds a search for query in two waits. First the host hands over the search list, which queues
 * this action. When the list runs the action, a MusicFragment host gets an audio search in the
 * saved order, and any other host gets a video search with its saved order, quality and duration.
 * The reload reports to SearchCallback, which also receives this action and the list.
 */
package me.belratro.medialist;

import me.belratro.media.player.AudioPlaylist;
import me.belratro.media.player.Playlist;
import me.belratro.media.player.VideoPlaylist;
import me.belratro.method.MediaSettings;
import me.belratro.method.media.SearchAudios;
import me.belratro.method.media.SearchVideos;

/**
 * Loads the search for query, in the saved order and options, into the search tab's list. The
 * load starts once that list has its view, which shows the loading.
 */
class SearchAction implements ContentAction, PendingAction {

	final MediaTabFragment owner;
	private final String query;
	private MediaListFragment contentFragment;

	SearchAction(MediaTabFragment owner, String query) {
		this.owner = owner;
		this.query = query;
	}

	@Override
	public void run(MediaListFragment contentFragment) {
		this.contentFragment = contentFragment;
		contentFragment.enqueue(this);
	}

	@Override
	public void run() {
		final Playlist playlist;
		// The choice between audio and video rests only on the host's type.
		if (owner instanceof MusicFragment) {
			final SearchAudios method = new SearchAudios(query);
			method.setSort(SearchAudios.getSortPref());
			playlist = new AudioPlaylist(method);
		} else {
			// The saved quality goes into the constructor, and the duration is set just after it.
			final SearchVideos method = new SearchVideos(query, SearchVideos.getSortPref(),
					MediaSettings.getQuality(), false, null);
			method.setDuration(MediaSettings.getDuration());
			playlist = new VideoPlaylist(method);
		}
		// Runs only after the list's view exists, so the callback can show loading on it.
		playlist.reload(owner.activity, new SearchCallback(this, contentFragment));
	}
}
