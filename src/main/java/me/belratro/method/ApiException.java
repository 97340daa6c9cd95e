/*
 * Declared by every method's execute chain alongside the typed VK errors.
 */
package me.belratro.method;

/** An error of the request layer that has no type of its own. */
public class ApiException extends Exception {
	private static final long serialVersionUID = 1L;
}
