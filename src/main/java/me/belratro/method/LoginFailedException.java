/*
 * Carries no message; its type alone marks a login that produced no token.
 */
package me.belratro.method;

/** The VK SDK login ended without a token. */
class LoginFailedException extends Exception {
	private static final long serialVersionUID = 1L;
}
