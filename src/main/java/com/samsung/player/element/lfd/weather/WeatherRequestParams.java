package com.samsung.player.element.lfd.weather;

/**
 * Values filled into the request URL templates: location key, language code and the metric flag.
 */
public class WeatherRequestParams {
	private String mLocation = null;
	private String mLanguage = null;
	private String mMetric = null;
	
	public String getLocation() {
		return mLocation;
	}
	public void setLocation(String mLocation) {
		this.mLocation = mLocation;
	}
	public String getLanguage() {
		return mLanguage;
	}
	public void setLanguage(String mLanguage) {
		this.mLanguage = mLanguage;
	}
	public String getMetric() {
		return mMetric;
	}
	/**
	 * Takes the element's temperature unit option (0 Celsius, any other Fahrenheit, as
	 * LFDUtil.getWeatherTemperatureUnitString reads it) and keeps the service's flag: "true" for
	 * Celsius, "false" otherwise.
	 */
	public void setMetric(String tempUnit) {
		this.mMetric = tempUnit == null ? null : String.valueOf(Integer.parseInt(tempUnit) == 0);
	}
}
