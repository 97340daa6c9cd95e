package me.belratro.exception;

/** A media file that cannot be used. */
public class MediaException extends Exception {
	private static final long serialVersionUID = 1L;
}
