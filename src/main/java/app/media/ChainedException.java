/*
 * Thin subclass that hands each of its three constructor forms to DeviceException.
 */
package app.media;

public final class ChainedException extends DeviceException {
    public ChainedException () {
        super();
    }
    
    public ChainedException(PropertyLookupResult cause) {
        super(cause);
    }

    public ChainedException(Throwable cause) {
        super(cause);
    }
}
