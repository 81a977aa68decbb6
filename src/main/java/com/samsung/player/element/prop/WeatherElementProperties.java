/*
 * Holds the settings of a weather element: the location as country, city and location key, plus
 * language, date-time format, refresh interval and temperature unit, all kept as strings, and an
 * integer server id. The constructor sets the WEATHER_7DAYS player type, and subclasses such as
 * TodaysWeatherElementProperties replace it in their own constructors.
 */
package com.samsung.player.element.prop;

import com.samsung.player.element.player.ElementPlayer;

public class WeatherElementProperties extends ElementProperties {
	private String mCountry = null;
	private String mCity = null;
	private String mLanguageCode = null;
	private String mDateTimeFormat = null;
	/**
	 * The refresh interval is stored as text, so any parsing into a number is left to whoever
	 * reads it.
	 */
	private String mRefreshInterval = null;
	private String mTempUnit = null;
	/**
	 * Stays 0 until setWeatherServerID is called, and the value is stored without checks.
	 */
	private int weatherServerID = 0;
	private String locationKey = null;
	
	public WeatherElementProperties() {
		setPlayerType(ElementPlayer.PlayerType.WEATHER_7DAYS);
	}
	
	public String getCountry() {
		return mCountry;
	}
	
	public void setCountry(String country) {
		mCountry = country;
	}
	
	public String getCity() {
		return mCity;
	}
	
	public void setCity(String city) {
		mCity = city;
	}
	
	public String getLanguageCode() {
		return mLanguageCode;
	}
	
	public void setLanguageCode(String languageCode) {
		mLanguageCode = languageCode;
	}
	
	public String getDateTimeFormat() {
		return mDateTimeFormat;
	}
	
	public void setDateTimeFormat(String dateTimeFormat) {
		mDateTimeFormat = dateTimeFormat;
	}
	
	public String getRefreshInterval() {
		return mRefreshInterval;
	}
	
	public void setRefreshInterval(String refreshInterval) {
		mRefreshInterval = refreshInterval;
	}
	
	public String getTempUnit() {
		return mTempUnit;
	}
	
	public void setTempUnit(String tempUnit) {
		mTempUnit = tempUnit;
	}
	
	public int getWeatherServerID() {
		return weatherServerID;
	}
	
	public void setWeatherServerID(int serverID) {
		weatherServerID = serverID;
	}
	
	public String getLocationKey() {
		return locationKey;
	}
	
	public void setLocationKey(String locationKey) {
		this.locationKey = locationKey;
	}
}
