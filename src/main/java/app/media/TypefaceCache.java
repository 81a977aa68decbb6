/*
 * Resolves a font path to a Typeface, caching each loaded face behind a SoftReference in a static
 * map so memory pressure can clear it and the next request reloads it. getFont does all cache work
 * under one lock on the map. createNewFont looks for name.ttf in the assets folders "fonts" and
 * then "www/font", throwing FontNotFoundException when neither has it. A missing font falls back
 * to NotoSans-Regular, and that one to Typeface.DEFAULT.
 */
package app.media;

import android.content.Context;
import android.graphics.Typeface;

import java.io.IOException;
import java.lang.ref.SoftReference;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Utility class for holding references to Typefaces. This will allow each typeface to be loaded once
 * and maintain a reference to them so they are not recreated for each view.
 */
public final class TypefaceCache {

    static {
        new PreviewLog();
    }

    private static final Map<String, SoftReference<Typeface>> cache = new HashMap<>();

    public static Typeface getFont(Context context, String fontName) {
        Typeface typeface;
        // The key is the last path segment without its extension: "a/b/Roboto.Bold.ttf" gives
        // "Roboto.Bold", while ".ttf" stays whole since index 0 is not stripped.
        String[] font = fontName.split("/");
        String name = font[font.length-1];
        // strip the file extension
        int index = name.lastIndexOf('.');
        if (index > 0) {
            name=name.substring(0,index);
        }
        SoftReference<Typeface> reference = null;
        synchronized (cache) {
            SoftReference<Typeface> cached;
            try {
                try {
                    // Loads when the key is absent or its soft reference has been cleared.
                    if (!cache.containsKey(name)) {
                        createNewFont(context, name);
                    }else{
                        reference = cache.get(name);
                        if(reference.get() == null){
                            createNewFont(context , name);
                        }
                    }
                    cached = cache.get(name);
                } catch (Exception e) {
                    PreviewLog.logPreviewText("Typefaces.getFont() :: exception while getting typeface = " + e.getMessage());
                    // On any exception, such as FontNotFoundException, falls back to the reference
                    // read before the load, which is null when the key was absent.
                    cached = reference;
                }
            } catch (Throwable t) {
                // still resolve a font before the failure is passed on
                if (reference != null) {
                    reference.get();
                } else {
                    PreviewLog.logPreview("Typefaces.getFont() :: cannot get the required font = " +
                            fontName + ", so creating a default font type = NotoSans-Regular");
                    getFont(context, "NotoSans-Regular");
                }
                throw t;
            }
            if (cached != null) {
                typeface = cached.get();
            } else if ("NotoSans-Regular".equals(name)) {
                typeface = Typeface.DEFAULT;
            } else {
                PreviewLog.logPreview("Typefaces.getFont() :: cannot get the required font = " +
                        fontName + ", so creating a default font type = NotoSans-Regular");
                typeface = getFont(context, "NotoSans-Regular");
            }
        }
        return typeface;
    }


    private static void createNewFont(Context context, String fontName) throws IOException, FontNotFoundException {
        PreviewLog.logPreview("Typefaces.createNewFont() :: creating typeface for font  = " + fontName);
        Typeface typeface = loadTypeface(context, "fonts", fontName);
        if (typeface == null) {
            typeface = loadTypeface(context, "www/font", fontName);
        }
        if (typeface == null) {
            throw new FontNotFoundException("Font file with fontName = " + fontName + " is not found");
        }
        SoftReference<Typeface> reference = new SoftReference<>(typeface);
        cache.put(fontName, reference);
    }

    private static Typeface loadTypeface(Context context, String path, String fontName) throws IOException {
        String check = String.format("%s.ttf", fontName);
        // Lists the folder and matches the exact file name, so only .ttf files are found; an
        // IOException from listing propagates.
        String[] assets = context.getAssets().list(path);
        List<String> list = Arrays.asList(assets);
        if (list.contains(check)) {
            return Typeface.createFromAsset(context.getAssets(), String.format(path + "/%s.ttf", fontName));
        }
        return null;
    }
}
