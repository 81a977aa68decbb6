package com.samsung.player.element.lfd.util;

/**
 * Maps stored integer preference options to the strings shown for them.
 */
public class LFDUtil {

	/**
	 * Function to provide weather background options string for a
	 * given weather background type
	 * @param bckGrndOpt - bckGrndOpt preference of type int
	 * @return Weather Background String preference, null if given input
	 * is invalid
	 */
	public static String getWeatherBGString(int bckGrndOpt){
		// Only options 0, 1 and 2 are known. Any other value, such as 3 or -1, hits the empty
		// default and stays null.
		String strWeatherBGType = null;
		
		switch (bckGrndOpt){
			case 0:
				strWeatherBGType = "Auto";
				break;
			case 1:
				strWeatherBGType = "City Image";
				break;
			case 2:
				strWeatherBGType = "Weather Image";
				break;
			default:
				break;
		}
		
		return strWeatherBGType;
	}
	
	/**
	 * Function to provide weather data refresh interval options string for a
	 * given weather data refresh interval option
	 * @param dataRefreshIntervalOption - dataRefreshIntervalOption preference of type int
	 * @return data refresh interval String preference, "15 mins." if given input
	 * is not a known option
	 */
	public static String getWeatherRefIntervalString(int dataRefreshIntervalOption){
		String strWeatherRefIntervalOptType = null;
		
		// Option 0 has no case of its own. It shares the default "15 mins." with out-of-range
		// values such as 7 or -1.
		switch (dataRefreshIntervalOption){
			case 1:
				strWeatherRefIntervalOptType = "30 mins.";
				break;
			case 2:
				strWeatherRefIntervalOptType = "1 hour.";
				break;
			case 3:
				strWeatherRefIntervalOptType = "3 hours.";
				break;
			case 4:
				strWeatherRefIntervalOptType = "6 hours.";
				break;
			case 5:
				strWeatherRefIntervalOptType = "12 hours.";
				break;
			case 6:
				strWeatherRefIntervalOptType = "24 hours.";
				break;
			default:
				strWeatherRefIntervalOptType = "15 mins.";
				break;
		}
		
		return strWeatherRefIntervalOptType;
	}
	
	/**
	 * Function to provide weather temperature unit string for a
	 * given temperature unit option
	 * @param temperatureUnitOption - temperatureUnitOption preference of type int
	 * @return "Celsius" for option 0, "Fahrenheit" otherwise
	 */
	public static String getWeatherTemperatureUnitString(int temperatureUnitOption) {
		String strWeatherTemperatureUnit = null;
		
		// Any non-zero value gives Fahrenheit, negative ones included.
		switch (temperatureUnitOption){
			case 0:
				strWeatherTemperatureUnit = "Celsius";
				break;
			default:
				strWeatherTemperatureUnit = "Fahrenheit";
				break;
		}
		
		return strWeatherTemperatureUnit;
	}
}
