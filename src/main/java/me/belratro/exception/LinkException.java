package me.belratro.exception;

/** A link that cannot be followed. */
public class LinkException extends Exception {
	private static final long serialVersionUID = 1L;
}
