/*
 * Loads a bitmap from the app's assets by file name. The stream is obtained by reflectively
 * invoking a static method on a class resolved at runtime, passing the context's AssetManager and
 * the name, then decoded with BitmapFactory and closed. IOExceptions are logged and give null;
 * other failures propagate unchecked.
 */
package com.samsung.player.element.lfd.etc.view;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

import app.media.ClassResolver;
import app.media.IoUtils;
import app.media.PreviewLog;

public final class EtcElementHelper {
    private boolean isDebugEnabled = false;
    private PreviewLog logger = new PreviewLog(this, isDebugEnabled);
    private Context context = null;

    public EtcElementHelper(Context context) {
        this.context = context;
    }

    public final Bitmap getBitmapFromAssets(String fileName) {
        InputStream imageStream = null;
        Bitmap bitmap = null;
        try {
            final AssetManager as = context.getAssets();
            try {
                // The resolved class's static method receives the AssetManager and file name, and
                // its return value is cast to the stream that gets decoded.
                imageStream = (InputStream) ((Class<?>) ClassResolver.resolve(0, '\ud86a', 3))
                        .getMethod("\u02ca", AssetManager.class, String.class).invoke(null, as, fileName);
            } catch (Throwable t) {
                // Rethrow the reflective call's cause unchecked; IOExceptions are handled below
                Throwable cause = t.getCause();
                if (cause != null) {
                    throw EtcElementHelper.<IOException>sneakyThrow(cause);
                }
                throw EtcElementHelper.<IOException>sneakyThrow(t);
            }
            // decodeStream returns null when the data cannot be decoded, and that null is returned
            // as is.
            bitmap = BitmapFactory.decodeStream(imageStream);
        } catch (IOException e) {
            PreviewLog.logPreview(e);
        } finally {
            // Runs on every path, so the stream is closed whether decoding succeeds or an
            // exception leaves the method.
            IoUtils.closeQuietly(imageStream);
        }

        return bitmap;
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
