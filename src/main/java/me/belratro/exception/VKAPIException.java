package me.belratro.exception;

/** A VK API error without its own type. */
public class VKAPIException extends Exception {
	private static final long serialVersionUID = 1L;

	public VKAPIException(int code, String message) {
		super(code + ": " + message);
	}
}
