/*
 * Builds the AccuWeather request URLs from the request parameters by filling tokens in URL
 * templates held in Constants; all three request types get the same four URLs.
 */
package com.samsung.player.element.lfd.weather;

import app.media.Constants;

public class AccuweatherUtil {
	private AccuweatherUtil(){
		
	}
	
	/**
	 * Hourly, today and seven-day requests differ only by caller; each passes location, language
	 * and metric unchanged to createUrls.
	 */
	public static String [] createHourlyWeatherRequestURL(WeatherRequestParams mWeatherRequestParams){
		return createUrls(mWeatherRequestParams.getLocation(),
				mWeatherRequestParams.getLanguage(),
				mWeatherRequestParams.getMetric());
	}
	
	public static String [] createTodaysWeatherRequestURL(WeatherRequestParams mWeatherRequestParams){
		return createUrls(mWeatherRequestParams.getLocation(),
				mWeatherRequestParams.getLanguage(), 
				mWeatherRequestParams.getMetric());
	}
	
	public static String [] create7DaysWeatherRequestURL(WeatherRequestParams mWeatherRequestParams){
		return createUrls(mWeatherRequestParams.getLocation(), 
				mWeatherRequestParams.getLanguage(), 
				mWeatherRequestParams.getMetric());
	}
    
    // Fills location, language and metric tokens into each URL template
    private static String [] createUrls(String locationID,String languageCode,String isMetric){
		// The order is fixed: 0 current weather, 1 daily forecast, 2 location, 3 hourly forecast,
		// and AccuweatherHelper passes this index to its parser. String.replace swaps every match
		// and throws NullPointerException when a parameter is null.
		String [] urlString = new String[4];
		urlString[0] = Constants.currentWeatherUrl.replace(Constants.locationKeyToken, locationID)
			.replace(Constants.languageCodeToken, languageCode)
			.replace(Constants.metricToken, isMetric);
		
		urlString[1] = Constants.dailyForecastUrl.replace(Constants.locationKeyToken, locationID)
			.replace(Constants.languageCodeToken, languageCode)
			.replace(Constants.metricToken, isMetric);
		
		urlString[2] = Constants.locationUrl.replace(Constants.locationKeyToken, locationID)
			.replace(Constants.languageCodeToken, languageCode)
			.replace(Constants.metricToken, isMetric);
		
		urlString[3] = Constants.hourlyForecastUrl.replace(Constants.locationKeyToken, locationID)
			.replace(Constants.languageCodeToken, languageCode)
			.replace(Constants.metricToken, isMetric);
		
		return urlString;
	}
}
