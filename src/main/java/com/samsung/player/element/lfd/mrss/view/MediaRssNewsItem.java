/*
 * Holds the thirteen string values of one feed item and defines equality over them; most of the
 * values have setters only. fields gathers all thirteen into one array, and both equals and
 * hashCode work from it, so the two always agree.
 */
package com.samsung.player.element.lfd.mrss.view;

import java.util.Arrays;

/**
 * One item of a Media RSS feed as MediaRssParser reads it: its media:content attributes, thumbnail,
 * title, description, credit, link and date. Two items are equal when all of these are.
 */
public class MediaRssNewsItem {
    private String mediaUrl;
    private String mediaFileSize;
    private String mediaType;
    private String mediaMedium;
    private String mediaDuration;
    private String mediaHeight;
    private String mediaWidth;
    private String mediaThumbnailUrl;
    private String mediaTitle;
    private String mediaDescription;
    private String mediaCredit;
    private String link;
    private String date;

    public String getMediaUrl() {
        return mediaUrl;
    }

    public void setMediaUrl(String mediaUrl) {
        this.mediaUrl = mediaUrl;
    }

    public void setMediaFileSize(String mediaFileSize) {
        this.mediaFileSize = mediaFileSize;
    }

    public void setMediaType(String mediaType) {
        this.mediaType = mediaType;
    }

    public String getMediaMedium() {
        return mediaMedium;
    }

    public void setMediaMedium(String mediaMedium) {
        this.mediaMedium = mediaMedium;
    }

    public String getMediaDuration() {
        return mediaDuration;
    }

    public void setMediaDuration(String mediaDuration) {
        this.mediaDuration = mediaDuration;
    }

    public void setMediaHeight(String mediaHeight) {
        this.mediaHeight = mediaHeight;
    }

    public void setMediaWidth(String mediaWidth) {
        this.mediaWidth = mediaWidth;
    }

    public void setMediaThumbnailUrl(String mediaThumbnailUrl) {
        this.mediaThumbnailUrl = mediaThumbnailUrl;
    }

    public void setMediaTitle(String mediaTitle) {
        this.mediaTitle = mediaTitle;
    }

    public void setMediaDescription(String mediaDescription) {
        this.mediaDescription = mediaDescription;
    }

    public void setMediaCredit(String mediaCredit) {
        this.mediaCredit = mediaCredit;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public void setDate(String date) {
        this.date = date;
    }

    /**
     * A field added to the class must be added here too, or equals and hashCode ignore it; the
     * order matters only in that both objects use the same one, which this method guarantees.
     */
    private String[] fields() {
        return new String[] {mediaUrl, mediaFileSize, mediaType, mediaMedium, mediaDuration, mediaHeight, mediaWidth,
                mediaThumbnailUrl, mediaTitle, mediaDescription, mediaCredit, link, date};
    }

    @Override
    public boolean equals(Object other) {
        // Arrays.equals compares element by element and handles nulls, so a field unset on both
        // items counts as equal; instanceof rejects null and also accepts subclass instances.
        return other instanceof MediaRssNewsItem && Arrays.equals(fields(), ((MediaRssNewsItem) other).fields());
    }

    @Override
    public int hashCode() {
        // Built from the same array as equals, so equal items always get the same hash, as HashSet
        // and HashMap lookups require.
        return Arrays.hashCode(fields());
    }
}
