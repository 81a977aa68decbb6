/*
 * Extends the weather properties with an optional background string, null until set, and re-tags
 * the player type as WEATHER_HOURLY after the parent constructor has run.
 */
package com.samsung.player.element.prop;

import com.samsung.player.element.player.ElementPlayer;

public class HourlyWeatherElementProperties extends WeatherElementProperties {
    private String mBackground = null;

    public HourlyWeatherElementProperties() {
        super();
        this.setPlayerType(ElementPlayer.PlayerType.WEATHER_HOURLY);
    }

    public String getBackground() {
        return mBackground;
    }

    public void setBackground(final String background) {
        this.mBackground = background;
    }
}
