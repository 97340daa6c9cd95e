package me.belratro.exception;

/** The app account is blocked or banned. */
public class AccountBlockedException extends AccountException {
	private static final long serialVersionUID = 1L;

	public AccountBlockedException(String body, String username) {
		super(body, username);
	}
}
