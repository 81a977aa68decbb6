/*
 * Wraps an AudioAttributes value for API 21 and up, and bases equality, hashing and the string
 * form on that value alone.
 */
package app.media;

import android.annotation.TargetApi;
import android.media.AudioAttributes;

@TargetApi(21)
public class AudioAttributesWrapper implements AudioAttributesSupport.RequestHandler {
    AudioAttributes attributes;

    int legacyStreamType = -1;

    @Override
    public int hashCode() {
        return attributes.hashCode();
    }

    @Override
    public boolean equals(Object o) {
        // legacyStreamType plays no part here, so wrappers that differ only in it compare equal; a
        // null attributes field makes equals and hashCode throw.
        if (!(o instanceof AudioAttributesWrapper)) {
            return false;
        }
        return attributes.equals(((AudioAttributesWrapper) o).attributes);
    }

    @Override
    public String toString() {
        return "AudioAttributesCompat: audioattributes=" + attributes;
    }
}
