package media;

import android.graphics.Bitmap;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Process-wide bitmaps by name (asset path or view key), shared by the clock player and its view.
 * Holds at most MAX_ENTRIES, dropping the least recently used first; a null bitmap may be stored.
 */
public final class ImageLruCache {
    private static final int MAX_ENTRIES = 32;
    private static ImageLruCache instance;

    public final Map<String, Bitmap> cache = Collections.synchronizedMap(new LinkedHashMap<String, Bitmap>(16, 0.75f, true) {
        @Override
        protected boolean removeEldestEntry(Map.Entry<String, Bitmap> eldest) {
            return size() > MAX_ENTRIES;
        }
    });

    private ImageLruCache() {
    }

    public static synchronized ImageLruCache getInstance() {
        if (instance == null) {
            instance = new ImageLruCache();
        }
        return instance;
    }
}
