package com.samsung.player.element.prop;

import com.samsung.player.element.player.ElementPlayer;

/**
 * Digital clock settings. It also carries the time zone and image path fields of the analog clock
 * class.
 */
public class DigClockElementProperties extends ClockElementProperties {
    /**
     * Numeric settings start at -1, and the fill color and language code start at null, so an
     * unset value can be told apart from 0.
     */
    private int timeFormat = -1;
    private String fillColor = null;
    private int textColor = -1;
    private int fillOpacityValue = -1;
    private int textSize = -1;
    private int textHAlign = -1;
    private int textVAlign = -1;
    private String displayLanguageCode;

    public DigClockElementProperties() {
        super();
        // super() first sets ANALOG_CLOCK, so this line must come after it for the digital type to
        // take effect.
        this.setPlayerType(ElementPlayer.PlayerType.DIGITAL_CLOCK);
    }

    /**
     * The time format of the digital clock.
     */
    public int getTimeFormat() {
        return timeFormat;
    }

    public void setTimeFormat(final int timeFormat) {
        this.timeFormat = timeFormat;
    }

    /**
     * Get the fill color of the digital clock.
     */
    public String getFillColor() {
        return fillColor;
    }

    /**
     * The fill color is kept as a string, while the text color is an int.
     */
    public void setFillColor(final String str) {
        this.fillColor = str;
    }

    /**
     * Get the text color of the digital clock.
     */
    public int getTextColor() {
        return textColor;
    }

    public void setTextColor(final int textColor) {
        this.textColor = textColor;
    }

    /**
     * Get the fill opacity of the digital clock.
     */
    public int getFillOpacityValue() {
        return fillOpacityValue;
    }

    public void setFillOpacityValue(final int fillOpacityValue) {
        this.fillOpacityValue = fillOpacityValue;
    }

    /**
     * Get the text size of date/time.
     */
    public int getTextSize() {
        return textSize;
    }

    public void setTextSize(final int textSize) {
        this.textSize = textSize;
    }

    /**
     * This Property indicates the horizontal alignment for the date/time.
     */
    public int getTextHAlign() {
        return textHAlign;
    }

    public void setTextHAlign(final int textHAlign) {
        this.textHAlign = textHAlign;
    }

    /**
     * This Property indicates the vertical alignment for the date/time.
     */
    public int getTextVAlign() {
        return textVAlign;
    }

    public void setTextVAlign(final int textVAlign) {
        this.textVAlign = textVAlign;
    }

    public void setDisplayLanguageCode(String str) {
        this.displayLanguageCode = str;
    }

    public String getDisplayLanguageCode() {
        return this.displayLanguageCode;
    }
}
