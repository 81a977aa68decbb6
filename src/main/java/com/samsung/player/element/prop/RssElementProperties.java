/*
 * Settings for an RSS text element: feed URL, display and reload values, colors, font sizes and
 * horizontal alignment for each of title, description and date, plus overall text size, text
 * color, fill opacity, background color and speed. The constructor tags the object with the RSS
 * player type. Most setters store values unchanged, but the three alignment setters turn the codes
 * "0", "1" and "2" into "left", "center" and "right".
 */
package com.samsung.player.element.prop;

import com.samsung.player.element.player.ElementPlayer;

public class RssElementProperties extends ElementProperties {
    /**
     * No field has an initializer, so numeric values start at 0 and the URL and the three
     * alignment strings start at null until their setters run.
     */
    private int newsDisplayOption;
    private int textDirection;
    private int displayCycleValue;
    private int reloadDurationValue;
    private int titleColor;
    private int descColor;
    private int dateColor;
    private float titleFontSize;
    private float descFontSize;
    private float dateFontSize;
    private String titleHAlign;
    private String descHAlign;
    private String dateHAlign;
    private String rssUrl;
    private float textSize;
    private int textColor;
    private int fillOpacityValue;
    private int bgColor;
    private int speed;

    public RssElementProperties() {
        super();
        this.setPlayerType(ElementPlayer.PlayerType.RSS);
    }

    public int getNewsDisplayOption() {
        return newsDisplayOption;
    }

    public void setNewsDisplayOption(int anInt) {
        this.newsDisplayOption = anInt;
    }

    public int getTextDirection() {
        return textDirection;
    }

    public void setTextDirection(int anInt) {
        this.textDirection = anInt;
    }

    public void setDisplayCycleValue(int anInt) {
        this.displayCycleValue = anInt;
    }

    public int getDisplayCycleValue() {
        return displayCycleValue;
    }

    public void setReloadDurationValue(int anInt) {
        this.reloadDurationValue = anInt;
    }

    public int getReloadDurationValue() {
        return reloadDurationValue;
    }

    public void setTitleColor(int color) {
        this.titleColor = color;
    }

    public int getTitleColor() {
        return this.titleColor;
    }

    public void setDescColor(int color) {
        this.descColor = color;
    }

    public int getDescColor() {
        return this.descColor;
    }

    public void setDateColor(int color) {
        this.dateColor = color;
    }

    public int getDateColor() {
        return this.dateColor;
    }

    public void setTitleFontSize(float anInt) {
        this.titleFontSize = anInt;
    }

    public float getTitleFontSize() {
        return this.titleFontSize;
    }

    public void setDescFontSize(float anInt) {
        this.descFontSize = anInt;
    }

    public float getDescFontSize() {
        return this.descFontSize;
    }

    public void setDateFontSize(float anInt) {
        this.dateFontSize = anInt;
    }

    public float getDateFontSize() {
        return this.dateFontSize;
    }

    public String getTitleHAlign() {
        return titleHAlign;
    }

    public void setTitleHAlign(String anInt) {
        // Maps "0" to "left", "1" to "center" and "2" to "right"; any other string leaves the old
        // value, which is null if never set, so setTitleHAlign("3") after "1" keeps "center". A
        // null argument throws NullPointerException because equals is called on it.
        if (anInt.equals("0")) {
            this.titleHAlign = "left";
        } else if (anInt.equals("1")) {
            this.titleHAlign = "center";
        } else if (anInt.equals("2")) {
            this.titleHAlign = "right";
        }
    }

    public String getDescHAlign() {
        return descHAlign;
    }

    /**
     * Same mapping as the title setter; title, description and date alignments are stored
     * separately, so setting one leaves the others unchanged.
     */
    public void setDescHAlign(String anInt) {
        if (anInt.equals("0")) {
            this.descHAlign = "left";
        } else if (anInt.equals("1")) {
            this.descHAlign = "center";
        } else if (anInt.equals("2")) {
            this.descHAlign = "right";
        }
    }

    public String getDateHAlign() {
        return dateHAlign;
    }

    /**
     * Matching is exact, so " 1" with a space or "01" matches nothing and the old value stays.
     */
    public void setDateHAlign(String anInt) {
        if (anInt.equals("0")) {
            this.dateHAlign = "left";
        } else if (anInt.equals("1")) {
            this.dateHAlign = "center";
        } else if (anInt.equals("2")) {
            this.dateHAlign = "right";
        }
    }

    public String getRssUrl() {
        return rssUrl;
    }

    public void setRssUrl(String url) {
        this.rssUrl = url;
    }

    /**
     * Separate from the title, description and date colors, which have their own fields and
     * setters.
     */
    public int getTextColor() {
        return textColor;
    }

    public void setTextColor(int anInt) {
        this.textColor = anInt;
    }

    public int getFillOpacityValue() {
        return fillOpacityValue;
    }

    public void setFillOpacityValue(int anInt) {
        this.fillOpacityValue = anInt;
    }

    public int getBgColor() {
        return bgColor;
    }

    public void setBgColor(int color) {
        this.bgColor = color;
    }

    public int getSpeed() {
        return speed;
    }

    public void setSpeed(int anInt) {
        this.speed = anInt;
    }

    /**
     * Get the text size of rss.
     * 
     * @return The text size of rss.
     */
    public float getTextSize() {
        // A single float size, kept apart from the three per-part font sizes and not derived from
        // them.
        return textSize;
    }

    /**
     * Set the text size of rss.
     * 
     * @param textSize
     *            The text size of rss.
     */
    public void setTextSize(float textSize) {
        this.textSize = textSize;
    }
}
