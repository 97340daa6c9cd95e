package me.belratro.exception;

/** A page that the parser cannot read. */
public class ParserException extends MediaException {
	private static final long serialVersionUID = 1L;
}
