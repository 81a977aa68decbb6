/*
 * Carries the settings of one weather request: parameters, ID, type, server, and whether a city
 * image is wanted. WeatherManager keys listeners by the request ID, WeatherHelperFactory picks the
 * helper by server ID, and the type selects the data object and the URL set.
 */
package com.samsung.player.element.lfd.weather;

public class WeatherRequest {
	private WeatherRequestParams mWeatherRequestParams = null;
	private String mRequestID = null;
	private RequestType mWeatherRequestType = RequestType.TODAY;
	/**
	 * The default 0 is the ID AccuweatherHelper registers under.
	 */
	private int mServerID = 0;
	private WeatherManager.WeatherUpdateListener weatherUpdateListener;
	/**
	 * Read by AccuweatherHelper when it creates its parser.
	 */
	private boolean downloadCityImage = false;
	
	public String getRequestID() {
		return mRequestID;
	}
	public void setRequestID(String mRequestID) {
		this.mRequestID = mRequestID;
	}
	public WeatherRequestParams getWeatherRequestParams() {
		return mWeatherRequestParams;
	}
	public void setWeatherRequestParams(WeatherRequestParams mWeatherRequestParams) {
		this.mWeatherRequestParams = mWeatherRequestParams;
	}
	public RequestType getWeatherRequestType() {
		return mWeatherRequestType;
	}
	public void setWeatherRequestType(RequestType mWeatherRequestType) {
		this.mWeatherRequestType = mWeatherRequestType;
	}
	public int getServerID() {
		return mServerID;
	}
	public void setServerID(int mServerID) {
		this.mServerID = mServerID;
	}
	public WeatherManager.WeatherUpdateListener getWeatherUpdateListener() {
		return weatherUpdateListener;
	}
	public void setWeatherUpdateListener(
			WeatherManager.WeatherUpdateListener weatherUpdateListener) {
		this.weatherUpdateListener = weatherUpdateListener;
	}
	
	public boolean isDownloadCityImage() {
		return downloadCityImage;
	}
	public void setDownloadCityImage(boolean downloadCityImage) {
		this.downloadCityImage = downloadCityImage;
	}
	/**
	 * Switches in WeatherHelper and AccuweatherHelper have a case for each constant, so a new
	 * constant needs cases there too.
	 */
	public enum RequestType{
		HOURLY,
		TODAY,
		SEVEN_DAYS,
	}
}
