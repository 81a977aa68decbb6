/*
 * Checked exception that carries only a detail message for callers.
 */
package app.media;

public final class SerializationException extends Exception {

	public SerializationException(String message) {
		super(message);
	}
}
