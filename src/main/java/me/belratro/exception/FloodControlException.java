package me.belratro.exception;

/** VK API error 9: flood control. */
public class FloodControlException extends Exception {
	private static final long serialVersionUID = 1L;
}
