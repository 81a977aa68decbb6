/*
 * Checked exception that carries only a detail message for callers.
 */
package app.media;

public final class ResourceException extends Exception {

	public ResourceException(String message) {
		super(message);
	}
}
