package me.belratro.exception;

/** HTTP 416 for a ranged request. */
public class RequestedRangeNotSatisfiableException extends Exception {
	private static final long serialVersionUID = 1L;
}
