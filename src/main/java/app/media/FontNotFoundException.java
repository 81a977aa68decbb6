package app.media;

/**
 * Custom exception of FontNotFoundException when the font file is
 * not found in the directory.
 */
public final class FontNotFoundException extends Exception {
    /**
     * Creates the exception without a message.
     */
    public FontNotFoundException() {
        super();
    }

    /**
     * Constructor with custom string to pass for custom exception message
     * @param message - message to be shown in the custom exception object.
     */
    public FontNotFoundException(String message) {
        // TypefaceCache passes a message naming the font that was in neither asset folder.
        super(message);
    }
}
