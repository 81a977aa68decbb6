package app.media;

/**
 * Holds a callback and a connection; both stay null until assigned.
 */
public final class CallbackHolder {

    public StringFunction callback;
    public StringTransform connection;
}
