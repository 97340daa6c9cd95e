package me.belratro.exception;

/** The app server offers a newer version; forced when this one is no longer supported. */
public class NewVersionException extends Exception {
	private static final long serialVersionUID = 1L;

	public final String url;
	public final boolean forced;

	public NewVersionException(String url, boolean forced) {
		super(url);
		this.url = url;
		this.forced = forced;
	}
}
