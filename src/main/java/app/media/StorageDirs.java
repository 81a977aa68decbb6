/*
 * Returns the app's external files or cache directories. On API 19 and later it uses the
 * multi-volume Context methods; on older versions it wraps the single primary directory in a
 * one-element array.
 */
package app.media;

import android.content.Context;
import android.os.Build;

import java.io.File;

public class StorageDirs {

    protected StorageDirs() {
    }

    private static final Object LOCK = new Object();


    public static File[] getExternalFilesDirs(Context context, String type) {
        // getExternalFilesDirs() is available on API 19 and higher.
        if (Build.VERSION.SDK_INT >= 19) {
            return context.getExternalFilesDirs(type);
        } else {
            // The single element can be null when external storage is unavailable.
            return new File[]{context.getExternalFilesDir(type)};
        }
    }

    public static File[] getExternalCacheDirs(Context context) {
        // getExternalCacheDirs() is available on API 19 and higher.
        if (Build.VERSION.SDK_INT >= 19) {
            return context.getExternalCacheDirs();
        } else {
            return new File[]{context.getExternalCacheDir()};
        }

    }

}
