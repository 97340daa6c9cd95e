/*
 * Fetches a video's page in the background and hands it to ContentParser, which fills in the
 * video. The callback's onStart fires before the work starts. Afterwards exactly one of onResult
 * or onError fires, and onFinish always follows.
 */
package me.belratro.medialist;

import android.app.Activity;

import java.io.IOException;
import java.io.InputStream;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;

import me.belratro.exception.MediaException;
import me.belratro.lifecycle.LoadCallback;
import me.belratro.media.VideoItem;
import me.belratro.method.ContentParser;
import me.belratro.network.BaseRequest;

import org.apache.commons.io.IOUtils;
import org.json.JSONException;

/**
 * Fetches a video's VK page in the background and resolves the video's stream (or, for a video
 * from another site, its page) from it.
 */
class VideoPageRequest extends BaseRequest {

	private final Activity activity;
	private final VideoItem video;
	private final LoadCallback callback;

	VideoPageRequest(Activity activity, VideoItem video, LoadCallback callback) {
		this.activity = activity;
		this.video = video;
		this.callback = callback;
	}

	@Override
	public void start() {
		// Called on the caller's thread before super.start begins the work.
		callback.onStart();
		super.start();
	}

	@Override
	public Object call() throws IOException, KeyManagementException, KeyStoreException,
			NoSuchAlgorithmException, CertificateException, MediaException, JSONException {
		final InputStream stream = openConnection(video.getPageUrl()).getInputStream();
		try {
			// Reads the whole page as UTF-8 text before parsing it.
			ContentParser.resolveVideoUrl(IOUtils.toString(stream, "UTF-8"), video, activity);
		} finally {
			// Closed even when reading or parsing throws.
			stream.close();
		}
		// Returns the same VideoItem passed in, now updated by the parser.
		return video;
	}

	@Override
	public void onResult(Object result, Exception e) {
		// Base handling runs first, then the result or the error goes to the callback.
		super.onResult(result, e);
		if (e == null)
			callback.onResult(result);
		else
			callback.onError(e);
		// Runs on success and on failure alike, so loading is always hidden.
		callback.onFinish();
	}
}
