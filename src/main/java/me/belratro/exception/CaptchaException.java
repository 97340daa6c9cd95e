package me.belratro.exception;

import android.graphics.Bitmap;

/** VK asks for a captcha; image is the loaded picture. */
public class CaptchaException extends Exception {
	private static final long serialVersionUID = 1L;

	public final String sid;
	public final Bitmap image;

	public CaptchaException(String sid, Bitmap image) {
		super(sid);
		this.sid = sid;
		this.image = image;
	}
}
