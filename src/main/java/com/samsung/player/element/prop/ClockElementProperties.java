package com.samsung.player.element.prop;

import com.samsung.player.element.player.ElementPlayer;

/**
 * Analog clock settings. All image paths and both time zone fields are null until set.
 */
public class ClockElementProperties extends ElementProperties {
    private String timeZone = null;
    private String timeZoneString = null;
    private String clockHourFile = null;
    private String clockMinFile = null;
    private String clockSecFile = null;
    private String clockBgFile = null;
    private int daylightSavingTime = 0;

    public ClockElementProperties() {
        super();
        // Subclasses call this constructor first and then replace ANALOG_CLOCK with their own
        // player type.
        this.setPlayerType(ElementPlayer.PlayerType.ANALOG_CLOCK);
    }

    public String getTimeZone() {
        return timeZone;
    }

    /**
     * timeZone and timeZoneString are stored separately. Setting one never updates the other.
     */
    public void setTimeZone(String str) {
        this.timeZone = str;
    }

    public String getTimeZoneString() {
        return timeZoneString;
    }

    public void setTimeZoneString(String str) {
        this.timeZoneString = str;
    }

    /**
     * Set the path of the analog clock hour image.
     * 
     * @param clockHourPath
     *            The path of the clock hour image
     */
    public void setClockHourPath(String clockHourPath) {
        // The path is stored as given. Null or a missing file is not checked here.
        this.clockHourFile = clockHourPath;
    }

    /**
     * Get the path of the analog clock hour image.
     * 
     * @return The path of the clock hour image
     */
    public String getClockHourPath() {
        return this.clockHourFile;
    }

    /**
     * Set the path of the analog clock minute image.
     * 
     * @param clockMinPath
     *            The path of the clock minute image
     */
    public void setClockMinPath(String clockMinPath) {
        this.clockMinFile = clockMinPath;
    }

    /**
     * Get the path of the analog clock minute image.
     * 
     * @return The path of the clock minute image
     */
    public String getClockMinPath() {
        return this.clockMinFile;
    }

    /**
     * Set the path of the analog clock second image.
     * 
     * @param clockSecPath
     *            The path of the clock second image
     */
    public void setClockSecPath(String clockSecPath) {
        this.clockSecFile = clockSecPath;
    }

    /**
     * Get the path of the analog clock second image.
     * 
     * @return The path of the clock second image
     */
    public String getClockSecPath() {
        return this.clockSecFile;
    }

    /**
     * Set the path of the analog clock background image.
     * 
     * @param clockBgPath
     *            The path of the clock background image
     */
    public void setClockBgPath(String clockBgPath) {
        this.clockBgFile = clockBgPath;
    }

    /**
     * Get the path of the analog clock background image.
     * 
     * @return The path of the clock background image
     */
    public String getClockBgPath() {
        return this.clockBgFile;
    }

    /**
     * Stored without a range check. Defaults to 0.
     */
    public void setDaylightSavingTime(int daylightSavingTime) {
        this.daylightSavingTime = daylightSavingTime;
    }

    public int getDaylightSavingTime() {
        return daylightSavingTime;
    }

}
