package com.samsung.player.element.prop;

/**
 * One in- or out-effect: its name (for example "Ext_Eff_Reveal::Wipe"), its direction as text and
 * its duration. All are unset (null, 0) until set.
 */
public class ElementEffect {
    private String name = null;
    private String direction = null;
    private long durationMillis = 0;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDirection() {
        return direction;
    }

    public void setDirection(String direction) {
        this.direction = direction;
    }

    public long getDurationMillis() {
        return durationMillis;
    }

    public void setDurationMillis(long durationMillis) {
        this.durationMillis = durationMillis;
    }

}
