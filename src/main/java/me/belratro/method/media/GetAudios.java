/*
 * Sets up an audio list request whose method name and params depend on useNewApi: the new API
 * calls audio.get, and the old one calls audio with act and al params.
 */
package me.belratro.method.media;

import me.belratro.method.ParamMethod;

public class GetAudios extends ParamMethod {
	public GetAudios() {
		this(true, null, null, null);
	}
	
	private GetAudios(Boolean search, Long ownerId, Long albumId, Long offset) {
		super(search, ownerId, albumId, offset);

		if(!useNewApi) {
			requestParams.addParam("act", "load_audios_silent");
			requestParams.addParam("al", 1);
		}

		methodName = useNewApi ? "audio.get" : "audio";
	}

	public GetAudios(Long ownerId, Long albumId, Long offset) {
		this(null, ownerId, albumId, offset);
	}
}
