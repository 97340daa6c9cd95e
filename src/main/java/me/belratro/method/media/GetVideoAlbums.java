/*
 * Sets up a video.getAlbums request; the no-arg form passes search as true and leaves the view,
 * row and offset arguments null.
 */
package me.belratro.method.media;

import me.belratro.method.AlbumMethod;

public class GetVideoAlbums extends AlbumMethod {
	public GetVideoAlbums() {
		this(true, null, null, null, null);
	}

	private GetVideoAlbums(boolean search, Integer shortView, Integer inRow, Integer selectedRow, Integer offset) {
		super(search, shortView, inRow, selectedRow, offset);
		
		methodName = "video.getAlbums";
	}
}
