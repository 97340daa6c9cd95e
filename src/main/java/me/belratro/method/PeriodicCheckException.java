/*
 * A checked exception whose only payload is a SharedPreferences editor, handed from the code that
 * throws it to the code that catches it.
 */
package me.belratro.method;

import android.content.SharedPreferences;

/** Thrown once a day before a request: the method runs an UpdateRequest with this editor first. */
class PeriodicCheckException extends Exception {
	private static final long serialVersionUID = 1L;

	final SharedPreferences.Editor editor;

	PeriodicCheckException(SharedPreferences.Editor editor) {
		this.editor = editor;
	}
}
