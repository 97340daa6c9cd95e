/*
 * Builds the user's album list request; only the old API needs extra params, and there the method
 * name is audio.
 */
package me.belratro.method.api;

import me.belratro.method.AlbumMethod;

/** The user's audio albums. */
public class GetAudioAlbums extends AlbumMethod {
	public GetAudioAlbums() {
		super(true, null, null, null, null);

		// The old API takes act and al on top of the shared params.
		if (!useNewApi) {
			requestParams.addParam("act", "load_audios_silent");
			requestParams.addParam("al", 1);
		}

		methodName = useNewApi ? "audio.getAlbums" : "audio";
	}
}
