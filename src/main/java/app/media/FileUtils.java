/*
 * Static helpers that classify files as media types by filename extension, read text from raw
 * resources and assets, and test whether an asset or file path exists. An extension table is
 * filled once in the static initializer, and getFileType reads it. Assets are opened by calling a
 * static method found by reflection, with AssetManager and path as its arguments. Exceptions from
 * that call are unwrapped, so the caller sees the underlying I/O failure. The failures that are
 * not Exceptions are rethrown unchecked.
 */
package app.media;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public final class FileUtils {
    private static int lastSlot = 0;
    private static int nextSlot = 1;
    /**
     * Keys are upper-case extensions with their leading dot. ".GIF" is in the image list, so a GIF
     * maps to IMAGE here, while isGifFile checks its own array.
     */
    private static Map<String, Constants.MediaType> extensionTypes = new HashMap<>();

    private static final String[] videoExtensions = new String[]{".3GP", ".ASF", ".AVI", ".MOV", ".MP4", ".MPEG", ".MPG", ".TS", ".WMV", ".MKV"};
    private static final String[] audioExtensions = new String[]{".AAC", ".FLAC", ".IMY", ".MID", ".MP2", ".MP3", ".MXMF", ".OGG", ".OTT", ".RTTTL", ".RTX", ".WMA", ".XMF"};
    private static final String[] imageExtensions = new String[]{".BMP", ".GIF", ".JPEG", ".JPG", ".PNG", ".WEBP"};

    private static final String[] lftExtensions = {".LFT"};
    private static final String[] lfdExtensions = {".LFD"};
    private static final String[] dlkExtensions = {".DLK"};
    private static final String[] cifsExtensions = {".CIFS"};
    private static final String[] ftpExtensions = {".FTP"};
    private static final String[] gifExtensions = {".GIF"};

    static {
        initExtensionTypes();
    }

    private static void initExtensionTypes() {
        // Each loop bound is written out to match its array length: 10, 13, 6, then 1 for each
        // later array. If an extension is added without raising the bound, it is left out of the
        // map. If one is removed, an ArrayIndexOutOfBoundsException is thrown during class
        // initialization.
        for (int i = 0; i < 10; ++i) {
            extensionTypes.put(videoExtensions[i], Constants.MediaType.VIDEO);
        }

        int index;
        for (index = 0; index < 13; ++index) {
            extensionTypes.put(audioExtensions[index], Constants.MediaType.AUDIO);
        }
        for (index = 0; index < 6; ++index) {
            extensionTypes.put(imageExtensions[index], Constants.MediaType.IMAGE);
        }
        for (index = 0; index <= 0; ++index) {
            extensionTypes.put(lftExtensions[index], Constants.MediaType.LFT);
        }
        for (index = 0; index <= 0; ++index) {
            extensionTypes.put(lfdExtensions[index], Constants.MediaType.LFD);
        }
        for (index = 0; index <= 0; ++index) {
            extensionTypes.put(dlkExtensions[index], Constants.MediaType.DLK);
        }
        for (index = 0; index <= 0; ++index) {
            extensionTypes.put(cifsExtensions[index], Constants.MediaType.CIFS);
        }
        for (index = 0; index <= 0; ++index) {
            extensionTypes.put(ftpExtensions[index], Constants.MediaType.FTP);
        }
    }

    public static boolean isGifFile(File file) {
        // A name that matches but belongs to a file that does not exist still gives false.
        if (file != null && file.exists()) {
            String fname = file.getName();
            boolean isGif = false;
            if (fname != null) {
                for (int i = 0; i <= 0; ++i) {
                    // Locale.US keeps the upper-casing independent of the device locale. For
                    // example, "Anim.gif" becomes "ANIM.GIF", which ends with ".GIF".
                    if (fname.toUpperCase(Locale.US).endsWith(gifExtensions[i])) {
                        isGif = true;
                        break;
                    }
                }
            }
            return isGif;
        } else {
            return false;
        }
    }

    /**
     * Returns null on an IOException and "" for an empty resource. An unknown id makes
     * openRawResource throw Resources.NotFoundException, and that exception is not caught here.
     */
    public static String readRawResource(Context context, int resId) {
        BufferedReader br = null;
        InputStreamReader isr = null;
        InputStream ins = null;
        String text = null;
        StringBuilder sb = new StringBuilder();
        try {
            ins = context.getResources().openRawResource(resId);
            isr = new InputStreamReader(ins, "UTF-8");
            br = new BufferedReader(isr);
            String line;
            while ((line = br.readLine()) != null) {
                // A '\n' is appended after every line, so the text always ends with a newline, and
                // "\r\n" line endings come out as "\n".
                sb.append(line).append('\n');
            }
            text = sb.toString();
        } catch (IOException e) {
            // a read failure yields null
        } finally {
            IoUtils.closeQuietly(br);
            IoUtils.closeQuietly(isr);
            IoUtils.closeQuietly(ins);
        }
        return text;
    }

    /**
     * Unlike readRawResource, lines are joined with no separator, so "a\nb" yields "ab". The
     * reader uses the platform default charset. After a failure, the method logs and returns
     * whatever text was read so far, never null.
     */
    public static String readAssetText(String assetPath, Context context) {
        InputStream ins = null;
        InputStreamReader isr = null;
        BufferedReader br = null;
        StringBuilder sb = new StringBuilder();
        try {
            AssetManager am = context.getResources().getAssets();
            try {
                // The method is invoked with a null receiver, so it must be static, and it takes
                // the AssetManager and the asset path.
                Method aOpen = ((Class<?>) ClassResolver.resolve(0, '\ud86a', 3)).getMethod("\u02ca", AssetManager.class, String.class);
                ins = (InputStream)aOpen.invoke((Object)null, am, assetPath);
            } catch (Throwable damn) {
                // Method.invoke wraps a failure from the target in InvocationTargetException.
                // Rethrowing the cause lets a FileNotFoundException or IOException reach the catch
                // blocks below as itself.
                Throwable cause = damn.getCause();
                if (cause != null) {
                    throw cause;
                }

                throw damn;
            }
            isr = new InputStreamReader(ins);
            br = new BufferedReader(isr);
            String aLine;
            while ((aLine = br.readLine()) != null) {
                lastSlot = (nextSlot + 41) % 128;
                sb.append(aLine);
            }
        } catch (Exception e) {
            Log.e("FileUtil", "error = " + e.getMessage());
        } catch (Throwable fatal) {
            // A Throwable that is not an Exception, such as an Error, is not swallowed; it
            // propagates unchecked.
            throw sneakyThrow(fatal);
        } finally {
            IoUtils.closeQuietly(isr);
            IoUtils.closeQuietly(ins);
            IoUtils.closeQuietly(br);
        }
        String t = sb.toString();
        int slot = lastSlot + 71;
        nextSlot = slot % 128;
        if (slot % 2 == 0) {
            // never taken: lastSlot always holds an even value
            int trap = 80 / 0;
        }
        return t;
    }

    public static Constants.MediaType getFileType(File file) {
        // The file must not be null. The suffix runs from the last dot and includes it:
        // "clip.final.mp4" gives ".MP4" and VIDEO, while "README" and "photo." give UNKNOWN.
        String name = file.getName();
        Constants.MediaType fileType = null;
        if (name != null && extensionTypes != null) {
            String suffix = null;
            if (name != null) {
                int dotPos = name.lastIndexOf('.');
                if (dotPos == -1) {
                    suffix = null;
                } else {
                    suffix = name.substring(dotPos, name.length());
                }
            }
            if (suffix != null) {
                fileType = extensionTypes.get(suffix.toUpperCase(Locale.US));
            }
        }

        return fileType == null ? Constants.MediaType.UNKNOWN : fileType;
    }

    /**
     * When isPath is true, the argument is checked as a filesystem path and context is not used.
     * Otherwise the result is true only if the asset can be opened, and the stream is closed in
     * finally.
     */
    public static boolean assetExists(Context context, String assetPath, boolean isPath) {
        boolean retVal = false;
        InputStream in = null;
        try {
            lastSlot = (nextSlot + 7) % 128;

            if (isPath) {
                File f = new File(assetPath);
                retVal = f.exists();
                in = null;
            } else {
                AssetManager am = context.getAssets();
                try {
                    Method aOpen = ((Class<?>) ClassResolver.resolve(0, '\ud86a', 3)).getMethod("\u02ca", AssetManager.class, String.class);
                    in = (InputStream)aOpen.invoke((Object)null, am, assetPath);
                } catch (Throwable damn) {
                    Throwable cause = damn.getCause();
                    if (cause != null) {
                        throw cause;
                    }

                    throw damn;
                }

                lastSlot = (nextSlot + 59) % 128;
                retVal = true;
            }

            return retVal;
        } catch (FileNotFoundException e) {
            Log.w("IOUtilities", "assetExists failed: " + e.toString());
            return false;
        } catch (IOException e) {
            Log.w("IOUtilities", "assetExists failed: " + e.toString());
            return false;
        } catch (Throwable fatal) {
            throw sneakyThrow(fatal);
        } finally {
            IoUtils.closeQuietly(in);
        }
    }

    // Rethrows any throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased, so any checked throwable escapes unchanged. Returning
        // RuntimeException lets callers write "throw sneakyThrow(x)", which ends the branch as far
        // as the compiler is concerned.
        throw (T) thrown;
    }
}
