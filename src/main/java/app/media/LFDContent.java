/*
 * Holds one content item's metadata, typed header values, page list and media filter. Only
 * displayWidth, displayHeight, audioPath and pages are public; the class declares no methods.
 */
package app.media;

import java.util.List;

/**
 * Every field starts as null, meaning not set.
 */
public class LFDContent {
    private String title = null;
    private String subtitle = null;
    /**
     * Boxed Booleans let null mean unknown, apart from false.
     */
    private Boolean explicit = null;
    private Boolean downloadable = null;
    private String artist = null;
    private String album = null;
    private String genre = null;
    private String codec = null;
    private String container = null;
    private String language = null;
    private String year = null;
    private TypedValue primaryHeader = null;
    public TypedValue displayWidth = null;
    public TypedValue displayHeight = null;
    private TypedValue coverHeader = null;
    public TypedValue audioPath = null;
    private List<Object> tags = null;
    /**
     * Null here means the pages were never set, which is not the same as an empty list, so check
     * for null before iterating.
     */
    public List<LFDPage> pages = null;
    private ObjectListHolder mediaFilter = null;
    private List<Object> extras = null;
}
