package me.belratro.exception;

/** VK API error 5: the user's token is missing or no longer valid. */
public class UserAuthenticationRequired extends Exception {
	private static final long serialVersionUID = 1L;
}
