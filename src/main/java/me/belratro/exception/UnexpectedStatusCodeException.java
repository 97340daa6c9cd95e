package me.belratro.exception;

/** An HTTP status that the request does not expect. */
public class UnexpectedStatusCodeException extends Exception {
	private static final long serialVersionUID = 1L;
}
