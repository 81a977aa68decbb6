/*
 * Adds a background string to the weather settings and marks the element WEATHER_TODAY, replacing
 * the WEATHER_7DAYS type that the parent constructor sets first.
 */
package com.samsung.player.element.prop;

import com.samsung.player.element.player.ElementPlayer;

public class TodaysWeatherElementProperties extends WeatherElementProperties {
	private String mBackground = null;
	
	public TodaysWeatherElementProperties() {
		setPlayerType(ElementPlayer.PlayerType.WEATHER_TODAY);
	}
	
	public String getBackground() {
		return mBackground;
	}
	
	public void setBackground(String background) {
		mBackground = background;
	}
}
