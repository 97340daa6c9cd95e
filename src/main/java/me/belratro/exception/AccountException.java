package me.belratro.exception;

/** An app account that cannot be used; the message is its login. */
public class AccountException extends Exception {
	private static final long serialVersionUID = 1L;

	public AccountException(String body, String username) {
		super(username);
	}
}
