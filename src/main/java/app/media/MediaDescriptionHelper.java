/*
 * Lets callers handle android.media.MediaDescription and its Builder as plain Object values: each
 * method casts its argument and forwards to the framework method of the same purpose. The getters
 * read single fields, writeToParcel3 and createFromParcel write a description to a Parcel and read
 * one back, and the nested class creates a Builder, fills it through setters and builds the
 * description. An argument of another type throws ClassCastException, and a null one throws
 * NullPointerException on the forwarded call.
 */
package app.media;

import android.graphics.Bitmap;
import android.media.MediaDescription;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;

public class MediaDescriptionHelper
{
    public static String getMediaId2(Object object) {
            MediaDescription mediadescription = (MediaDescription)object;
            return mediadescription.getMediaId();
    }

    public static CharSequence getTitle2(Object object) {
            MediaDescription mediadescription = (MediaDescription)object;
            return mediadescription.getTitle();
    }

    public static CharSequence getSubtitle2(Object object) {
            MediaDescription mediadescription = (MediaDescription)object;
            return mediadescription.getSubtitle();
    }

    public static CharSequence getDescription2(Object object) {
            MediaDescription mediadescription = (MediaDescription)object;
            return mediadescription.getDescription();
    }

    /**
     * The icon can be given as a Bitmap or as a Uri; each has its own getter and setter.
     */
    public static Bitmap getIconBitmap2(Object object) {
            MediaDescription mediadescription = (MediaDescription)object;
            return mediadescription.getIconBitmap();
    }

    public static Uri getIconUri2(Object object) {
            MediaDescription mediadescription = (MediaDescription)object;
            return mediadescription.getIconUri();
    }

    public static Bundle getExtras2(Object object) {
            MediaDescription mediadescription = (MediaDescription)object;
            return mediadescription.getExtras();
    }

    /**
     * The flags i are passed straight to writeToParcel.
     */
    public static void writeToParcel3(Object object, Parcel parcel, int i) {
            MediaDescription mediadescription = (MediaDescription)object;
            mediadescription.writeToParcel(parcel, i);
    }

    /**
     * Reads a description written by writeToParcel3 when the parcel is positioned at its start;
     * the result is returned as Object for use with the getters above.
     */
    public static Object createFromParcel(Parcel parcel) {
            return MediaDescription.CREATOR.createFromParcel(parcel);
    }

    public static class MediaDescriptionBuilder
    {
        /**
         * The setters change this builder in place and return nothing, so the same object is
         * passed to each one and then to build2.
         */
        public static Object newBuilder() {
                    return new MediaDescription.Builder();
        }

        public static void setMediaId2(Object object, String s) {
                    android.media.MediaDescription.Builder builder = (android.media.MediaDescription.Builder)object;
                    builder.setMediaId(s);
        }

        public static void setTitle2(Object object, CharSequence charsequence) {
                    android.media.MediaDescription.Builder builder = (android.media.MediaDescription.Builder)object;
                    builder.setTitle(charsequence);
        }

        public static void setSubtitle2(Object object, CharSequence charsequence) {
                    android.media.MediaDescription.Builder builder = (android.media.MediaDescription.Builder)object;
                    builder.setSubtitle(charsequence);
        }

        public static void setDescription2(Object object, CharSequence charsequence) {
                    android.media.MediaDescription.Builder builder = (android.media.MediaDescription.Builder)object;
                    builder.setDescription(charsequence);
        }

        public static void setIconBitmap2(Object object, Bitmap bitmap) {
                    android.media.MediaDescription.Builder builder = (android.media.MediaDescription.Builder)object;
                    builder.setIconBitmap(bitmap);
        }

        public static void setIconUri2(Object object, Uri uri) {
                    android.media.MediaDescription.Builder builder = (android.media.MediaDescription.Builder)object;
                    builder.setIconUri(uri);
        }

        public static void setExtras2(Object object, Bundle bundle) {
                    android.media.MediaDescription.Builder builder = (android.media.MediaDescription.Builder)object;
                    builder.setExtras(bundle);
        }

        /**
         * Fields whose setter was never called are left unset in the built description.
         */
        public static Object build2(Object object) {
                    MediaDescription.Builder builder = (MediaDescription.Builder) object;
                    return builder.build();
        }
    }
}
