package me.belratro.exception;

/** VK cannot be reached: a site request ended on another host. The message is the page. */
public class VkAccessException extends Exception {
	private static final long serialVersionUID = 1L;

	public VkAccessException(String body) {
		super(body);
	}
}
