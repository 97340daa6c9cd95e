package me.belratro.exception;

/** The app account is deleted. */
public class AccountDeletedException extends AccountException {
	private static final long serialVersionUID = 1L;

	public AccountDeletedException(String body, String username) {
		super(body, username);
	}
}
