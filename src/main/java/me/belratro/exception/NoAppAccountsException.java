package me.belratro.exception;

/** The app server gave no accounts, or none of them can log in. */
public class NoAppAccountsException extends Exception {
	private static final long serialVersionUID = 1L;
}
