/*
 * Sets up a video.get request; the no-arg form passes search as true, and the three-argument form
 * passes it as null.
 */
package me.belratro.method.media;

import me.belratro.method.ParamMethod;

public class GetVideos extends ParamMethod {
	public GetVideos() {
		this(true, null, null, null);
	}

	private GetVideos(Boolean search, Long userId, Long albumId, Long offset) {
		super(search, userId, albumId, offset);

		methodName = "video.get";
	}

	public GetVideos(Long userId, Long albumId, Long offset) {
		this(null, userId, albumId, offset);
	}
}
