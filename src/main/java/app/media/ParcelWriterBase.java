package app.media;

/**
 * Base of ParcelWriter, whose nested writers (createIndented) are typed by it; nothing calls a
 * member of it.
 */
public abstract class ParcelWriterBase {
}
