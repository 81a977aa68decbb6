/*
 * Closes streams, readers and writers without throwing: a null argument is ignored, and an
 * IOException from close is logged through PreviewLog.logPreview, which records only the
 * exception's toString.
 */
package app.media;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;

public final class IoUtils {
    static {
        new PreviewLog();
    }

    public static void closeQuietly(InputStream inputStream) {
        if (inputStream != null) {
            try {
                inputStream.close();
            } catch (IOException ioexception) {
                // The exception is swallowed, so the caller cannot tell whether close succeeded.
                PreviewLog.logPreview(ioexception);
            }
        }
    }

    public static void closeQuietly(OutputStream outputStream) {
        if (outputStream != null) {
            try {
                outputStream.close();
            } catch (IOException ioexception) {
                PreviewLog.logPreview(ioexception);
            }
        }
    }

    public static void closeQuietly(Reader reader) {
        if (reader != null) {
            try {
                reader.close();
            } catch (IOException ioexception) {
                PreviewLog.logPreview(ioexception);
            }
        }
    }

    public static void closeQuietly(Writer writer) {
        if (writer != null) {
            try {
                writer.close();
            } catch (IOException ioexception) {
                PreviewLog.logPreview(ioexception);
            }
        }
    }
}
