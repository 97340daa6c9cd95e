package me.belratro.exception;

/** The app account's login or password is wrong, or its pages lead elsewhere. */
public class BadAccountException extends AccountException {
	private static final long serialVersionUID = 1L;

	public BadAccountException(String body, String username) {
		super(body, username);
	}
}
