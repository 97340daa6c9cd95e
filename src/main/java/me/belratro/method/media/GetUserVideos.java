/*
 * Builds a paged video.getUserVideos request; the no-arg constructor sends uid as null.
 */
package me.belratro.method.media;

import me.belratro.method.PagedCachedMethod;

public class GetUserVideos extends PagedCachedMethod {
	public GetUserVideos() {
		this(null);
	}
	
	private GetUserVideos(Long userId) {
		requestParams.addParam("uid", userId);

		methodName = "video.getUserVideos";
	}
}
