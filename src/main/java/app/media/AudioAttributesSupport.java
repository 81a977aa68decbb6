package app.media;

/**
 * Audio attributes support for AudioAttributesWrapper: RequestHandler is the type the wrapper
 * implements; nothing calls a member of it.
 */
public class AudioAttributesSupport {
    public interface RequestHandler {
    }
}
