/*
 * Writes an object, which must be a MediaMetadata, into a Parcel using the given flags.
 */
package app.media;

import android.media.MediaMetadata;
import android.os.Parcel;

public class MediaMetadataParcelHelper {
    public MediaMetadataParcelHelper() {
    }

    public static void writeToParcel(Object obj, Parcel parcel, int i) {
        MediaMetadata mediaMetadata = (MediaMetadata) obj;
        mediaMetadata.writeToParcel(parcel, i);
    }
}
