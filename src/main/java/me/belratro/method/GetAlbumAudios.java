/*
 * Asks the API's audio.get when a token is stored; otherwise it reads the site's audio page with
 * silent-load parameters.
 */
package me.belratro.method;

/** The tracks of one audio album. */
public class GetAlbumAudios extends ParamMethod {
	public GetAlbumAudios(Long ownerId, long albumId) {
		super(null, ownerId, albumId, null);

		if (!useNewApi) {
			requestParams.addParam("act", "load_audios_silent");
			requestParams.addParam("al", 1);
		}

		methodName = useNewApi ? "audio.get" : "audio";
	}
}
