package app.media;

/**
 * Mutable cache options in public fields. By default mode is "C", sample size is 1, and offset,
 * quality and rotation are zero.
 */
public final class CacheSettings {
    public boolean enabled;
    public int offset = 0;
    public String mode = "C";
    public String format;
    public int width;
    public int quality = 0;
    public int rotation = 0;
    public int sampleSize = 1;
}
