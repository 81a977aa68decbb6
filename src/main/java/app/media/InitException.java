/*
 * Checked exception that carries only a detail message for callers.
 */
package app.media;

public final class InitException extends Exception {

	public InitException(String message) {
		super(message);
	}
}
