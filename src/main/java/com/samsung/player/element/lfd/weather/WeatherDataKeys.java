/*
 * Holds the text keys that name weather fields, grouped into current conditions, daily forecasts,
 * wind, photos and hourly data.
 */
package com.samsung.player.element.lfd.weather;

public class WeatherDataKeys {
	
	/**
	 * Each value is a compile-time constant, so Java copies it into every class that reads it;
	 * after a value changes, the classes that use it must be recompiled to see the new value.
	 */
	public final static String KEY_WEATHER_ICON = "WeatherIcon";
	public final static String KEY_WEATHER_DESCRIPTION = "WeatherText";
	/**
	 * Several constants share one string: KEY_TEMPERATURE and KEY_DAILY_FORECASTS_TEMPERATURE both
	 * hold "Temperature", and every key ending in VALUE holds "Value". Changing one constant
	 * leaves the others with the same text as they are.
	 */
	public final static String KEY_TEMPERATURE = "Temperature";
	public final static String KEY_TEMPERATURE_VALUE = "Value";
	public final static String KEY_TEMPERATURE_IMPERIAL = "Imperial";
	public final static String KEY_TEMPERATURE_METRIC = "Metric";
	public final static String KEY_REAL_FEEL_TEMPERATURE = "RealFeelTemperature";
	/**
	 * Same string as KEY_TEMPERATURE_IMPERIAL; only the constant names tell the two apart.
	 */
	public final static String KEY_REAL_FEEL_TEMPERATURE_IMPERIAL = "Imperial";
	public final static String KEY_REAL_FEEL_TEMPERATURE_IMPERIAL_VALUE = "Value";
	public final static String KEY_IS_DAY_TIME = "IsDayTime";
	public final static String KEY_LOCAL_OBSERVATION_DATE_TIME = "LocalObservationDateTime";
	public final static String KEY_TIME_ZONE = "TimeZone";
	public final static String KEY_TIME_ZONE_NAME = "GmtOffset";
	/**
	 * KEY_CITY_ENGLISHNAME and KEY_COUNTRY_ENGLISH_NAME both hold "EnglishName".
	 */
	public final static String KEY_CITY_ENGLISHNAME = "EnglishName";
	public final static String KEY_CITY_LOCALIZEDNAME = "LocalizedName";
	public final static String KEY_COUNTRY = "Country";
	public final static String KEY_COUNTRY_ID = "ID";
	public final static String KEY_COUNTRY_ENGLISH_NAME = "EnglishName";
	/**
	 * The day and night groups below use the same strings, for example "IconPhrase" and "Icon", so
	 * a key's value does not show which group it belongs to.
	 */
	public final static String KEY_DAILY_FORECASTS = "DailyForecasts";
	public final static String KEY_DAILY_FORECASTS_EPOCH_DATE = "EpochDate";
	public final static String KEY_DAILY_FORECASTS_TEMPERATURE = "Temperature";
	public final static String KEY_DAILY_FORECASTS_TEMPERATURE_MAXIMUM = "Maximum";
	public final static String KEY_DAILY_FORECASTS_TEMPERATURE_MAXIMUM_VALUE = "Value";
	public final static String KEY_DAILY_FORECASTS_TEMPERATURE_MINIMUM = "Minimum";
	public final static String KEY_DAILY_FORECASTS_TEMPERATURE_MINIMUM_VALUE = "Value";
	public final static String KEY_DAILY_FORECASTS_DAY = "Day";
	public final static String KEY_DAILY_FORECASTS_DAY_ICONPHRASE = "IconPhrase";
	public final static String KEY_DAILY_FORECASTS_DAY_SHORTPHRASE = "ShortPhrase";
	public final static String KEY_DAILY_FORECASTS_DAY_PRECIPITATION_PROBABILITY = "PrecipitationProbability";
	public final static String KEY_DAILY_FORECASTS_DAY_WEATHER_ICON = "Icon";
	public final static String KEY_DAILY_FORECASTS_NIGHT = "Night";
	public final static String KEY_DAILY_FORECASTS_NIGHT_ICONPHRASE = "IconPhrase";
	public final static String KEY_DAILY_FORECASTS_NIGHT_SHORTPHRASE = "ShortPhrase";
	public final static String KEY_DAILY_FORECASTS_NIGHT_PRECIPITATION_PROBABILITY = "PrecipitationProbability";
	public final static String KEY_DAILY_FORECASTS_NIGHT_WEATHER_ICON = "Icon";
	public final static String KEY_DAILY_FORECASTS_DATE = "Date";
	
	/**
	 * Imperial and metric speed keys share "Value", as the temperature keys do.
	 */
	public final static String KEY_WIND = "Wind";
	public final static String KEY_WIND_SPEED = "Speed";
	public final static String KEY_WIND_SPEED_IMPERIAL = "Imperial";
	public final static String KEY_WIND_SPEED_IMPERIAL_VALUE = "Value";
	public final static String KEY_WIND_SPEED_METRIC = "Metric";
	public final static String KEY_WIND_SPEED_METRIC_VALUE = "Value";
	public final static String KEY_WIND_DIRECTION = "Direction";
	public final static String KEY_WIND_DIRECTION_LOCALIZED = "Localized";
	
	public final static String KEY_PHOTOS = "Photos";
	public final static String KEY_PHOTOS_SORCE_STRING = "Source";
	public final static String KEY_PHOTOS_LANDSCAPE_LINK = "LandscapeLink";
	public final static String KEY_PHOTOS_PORTRAIT_LINK = "PortraitLink";
	
	/**
	 * KEY_HOURLY_WEATHER_ICON holds the same text as KEY_WEATHER_ICON, and KEY_HOURLY_TEMPERATURE
	 * the same as KEY_TEMPERATURE.
	 */
	public final static String KEY_HOURLY_EPOCH_DATE_TIME = "EpochDateTime";
	public final static String KEY_HOURLY_DATE_TIME = "DateTime";
	public final static String KEY_HOURLY_WEATHER_ICON = "WeatherIcon";
	public final static String KEY_HOURLY_ICON_PHRASE = "IconPhrase";
	public final static String KEY_HOURLY_TEMPERATURE = "Temperature";
	public final static String KEY_HOURLY_TEMPERATURE_VALUE = "Value";
}
