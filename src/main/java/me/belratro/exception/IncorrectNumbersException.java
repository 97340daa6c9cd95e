package me.belratro.exception;

/** The security check did not take the code. */
public class IncorrectNumbersException extends Exception {
	private static final long serialVersionUID = 1L;
}
