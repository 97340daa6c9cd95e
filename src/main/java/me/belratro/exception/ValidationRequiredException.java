package me.belratro.exception;

/** VK wants the account's code (site security check, API error 17); url is where to answer. */
public class ValidationRequiredException extends IncorrectNumbersException {
	private static final long serialVersionUID = 1L;

	public final String url;

	public ValidationRequiredException(String url) {
		this.url = url;
	}
}
