/*
 * Properties for a media RSS element: feed URL, display cycle and reload duration values, and a
 * fill type. The constructor tags the object with the MRSS player type, and every setter stores
 * its value unchanged.
 */
package com.samsung.player.element.prop;

import com.samsung.player.element.player.ElementPlayer;

public class MediaRssElementProperties extends ElementProperties {
    private int displayCycleValue;
    private int reloadDurationValue;
    private String mrssUrl;
    /**
     * This FILL_IN_TYPE is its own nested enum, separate from the one in ImageElementProperties
     * and without FIT_TO_SCREEN; it defaults to LOCK_ASPECT_RATIO.
     */
    private FILL_IN_TYPE fillType = FILL_IN_TYPE.LOCK_ASPECT_RATIO;

    public static enum FILL_IN_TYPE {
        LOCK_ASPECT_RATIO, ORIGINAL_SIZE;
    }

    public MediaRssElementProperties() {
        super();
        this.setPlayerType(ElementPlayer.PlayerType.MRSS);
    }

    /**
     * Get the fill type of the MediaRSS element.
     * 
     * @return The type of how the element is filled in the frame.
     */
    public FILL_IN_TYPE getFillType() {
        return fillType;
    }

    /**
     * A null argument is stored as is, so getFillType can then return null instead of the default.
     */
    public void setFillType(FILL_IN_TYPE fillType) {
        this.fillType = fillType;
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

    public void setMediaRssUrl(String url) {
        this.mrssUrl = url;
    }

    public String getMediaRssUrl() {
        return this.mrssUrl;
    }
}
