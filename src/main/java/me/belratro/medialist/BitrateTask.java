/*
 * Estimates a track's bitrate from the byte size the server reports for its URL and stores it in
 * the shared bitrates map under key. call() runs fetchContentLength, and onSuccess passes the
 * result to storeBitrate, which then refreshes the music list. If the connection fails, -1 is
 * returned.
 */
package me.belratro.medialist;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.util.HashMap;

import me.belratro.Logger;
import me.belratro.media.AudioTrack;
import me.belratro.network.BaseRequest;

class BitrateTask extends BaseRequest {

	private final HashMap bitrates;
	private final long key;
	private final int durationSeconds;
	final MusicAdapter owner;
	private final AudioTrack source;
	
	BitrateTask(MusicAdapter owner, AudioTrack source, HashMap bitrates, long key, int durationSeconds) {
		this.owner = owner;
		this.source = source;
		this.bitrates = bitrates;
		this.key = key;
		this.durationSeconds = durationSeconds;
	}

	public Integer fetchContentLength() throws KeyManagementException, KeyStoreException, NoSuchAlgorithmException, CertificateException {
		// mark as a low priority thread
		Thread.currentThread().setPriority(Thread.MIN_PRIORITY);

		HttpURLConnection c = null;
		// Stays -1 when openConnection or getContentLength throws, and getContentLength itself
		// returns -1 when the length is unknown.
		int ret = -1;
		try {
			c = openConnection(source.getUrl());
			ret = c.getContentLength();
		} catch (IOException e) {
			Logger.log(e);
		} finally {
			if (c != null)
				c.disconnect();
		}
		return ret;
	}
	
	protected void storeBitrate(Integer contentLength) {
		// Bytes × 8 ÷ (seconds × 1000) gives kilobits per second, e.g. 4,800,000 bytes over 300 s
		// is 38,400,000 / 300,000 = 128. A length of -1 truncates to 0. durationSeconds must be
		// above zero.
		bitrates.put(key, contentLength * 8 / (durationSeconds * 1000));
		owner.musicFragment.adapter.notifyDataSetChanged();
	}

	@Override
	protected void onSuccess(Object result) {
		storeBitrate((Integer)result);
	}

	@Override
	public Object call() throws KeyManagementException, KeyStoreException,
			NoSuchAlgorithmException, CertificateException {
		return fetchContentLength();
	}
}
