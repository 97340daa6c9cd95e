package me.belratro.exception;

/** An ad blocker is installed. */
public class AdblockException extends Exception {
	private static final long serialVersionUID = 1L;
}
