package me.belratro.exception;

/** The site answered with its login page: no session. */
public class AuthenticationException extends AccountException {
	private static final long serialVersionUID = 1L;

	public AuthenticationException(String body, String username) {
		super(body, username);
	}
}
