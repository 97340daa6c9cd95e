package me.belratro.method.media;

import me.belratro.method.ParamMethod;

public class GetAudios extends ParamMethod {
	public GetAudios() {
		this(true, null, null, null);
	}
	
	private GetAudios(Boolean search, Long user_id, Long count, Long skip) {
		super(search, user_id, count, skip);

		// The old API needs "act" and "al"; the new API picks the call by method name alone.
		if(!useNewApi) {
			requestParams.addParam("act", "load_audios_silent");
			requestParams.addParam("al", 1);
		}

		methodName = useNewApi ? "audio.get" : "audio";
	}

	public GetAudios(Long user_id, Long count, Long skip) {
		this(null, user_id, count, skip);
	}
}
