package me.belratro.exception;

/** VK API error 6, or a search that stays empty. */
public class TooManyRequestsPerSecondException extends Exception {
	private static final long serialVersionUID = 1L;
}
