package com.samsung.player.element.lfd.rss.view;

/**
 * One item of an RSS feed as RssParser reads it: title, link, publication date and description.
 */
public class RssNewsItem {
    private String title;
    private String link;
    private String date;
    private String description;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
