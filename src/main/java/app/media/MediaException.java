/*
 * Exception type for media work, created empty or wrapping the underlying cause.
 */
package app.media;

public final class MediaException extends AppException {
	public MediaException() {}

	public MediaException(Throwable throwable) {
		super(throwable);
	}
}
