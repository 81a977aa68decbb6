/*
 * Shows an hourly weather forecast in an AccuWeatherView. getWeatherView creates the view with
 * empty properties and applies effects, transformations and size. Afterwards,
 * initWeatherData(Object) and refreshWeatherData each let the superclass run and then call
 * updateWeatherData. That method fills the lWeatherProperties field from a WeatherDataHourly; when
 * the data is null it writes placeholders into the view's own properties instead, and either way
 * it flags the view as changed. The background index parsed at construction decides the source
 * string, whether a city portrait image becomes the background, and whether the weather image is
 * downloaded.
 */
package com.samsung.player.element.player;

import android.content.Context;
import android.view.View;

import com.samsung.player.element.effect.view.EffectView;
import com.samsung.player.element.image.util.EffectImageTextureViewUtil;
import com.samsung.player.element.lfd.util.LFDUtil;
import com.samsung.player.element.lfd.weather.data.WeatherDataCurrent;
import com.samsung.player.element.lfd.weather.data.WeatherDataHourly;
import com.samsung.player.element.lfd.weather.view.AccuWeatherView;
import com.samsung.player.element.lfd.weather.view.WeatherProperties;
import com.samsung.player.element.prop.ElementLayoutParams;
import com.samsung.player.element.prop.ElementProperties;
import com.samsung.player.element.prop.HourlyWeatherElementProperties;
import com.samsung.player.element.prop.WeatherElementProperties;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class HourlyWeatherPlayer extends WeatherElementPlayer {

	private View mWeatherView = null;
	private static final String DEGREE = "\u00b0";
	private static final String REGISTERED_ICON = "\u00ae";
	/**
	 * Parsed in the constructor: 1 selects the city image background, 2 a fixed source string, and
	 * any other value neither.
	 */
	private int backgroundIndex = 0;

	/**
	 * Register the ImageElement player
	 */
	static {
		// Loading the class registers it with PlayerFactory under WEATHER_HOURLY.
		PlayerFactory.registerPlayer(PlayerType.WEATHER_HOURLY,
				HourlyWeatherPlayer.class);
	}

	/**
	 * Private Constructor
	 * 
	 * @param elementProperties
	 * @param context
	 * @param name
	 */

	private HourlyWeatherPlayer(ElementProperties elementProperties,
			Context context, String name) {
		super(elementProperties, context, name);
		// weatherProperties is cast to HourlyWeatherElementProperties, so it must be that type.
		// Its background must also be a decimal integer string, or parseInt throws
		// NumberFormatException.
		backgroundIndex = Integer
				.parseInt(((HourlyWeatherElementProperties) weatherProperties)
						.getBackground());
	}

	static HourlyWeatherPlayer constructPlayer(
			ElementProperties elementProperties, Context context, String name) {
		return new HourlyWeatherPlayer(elementProperties, context, name);
	}

	/**
	 * Reused across updates: each non-null update overwrites its fields and hands this same object
	 * to the view.
	 */
	private WeatherProperties lWeatherProperties = new WeatherProperties();

	@Override
	protected void refreshWeatherData(Object weatherParamFromDB) {

		// The superclass runs first, then the view properties are rebuilt from the same data.
		super.refreshWeatherData(weatherParamFromDB);
		updateWeatherData(weatherParamFromDB);

	}

	private void updateWeatherData(Object weatherParamFromDB) {
		if (weatherParamFromDB != null) {
			// The cast requires hourly data, so any other non-null type throws ClassCastException.
			WeatherDataHourly lWeatherDataHourly = (WeatherDataHourly) weatherParamFromDB;

			lWeatherProperties.setTodayWeatherStatus1(lWeatherDataHourly
					.getCurrentWeatherDesc());
			lWeatherProperties
					.setTodayWeatherStatusValue1(lWeatherDataHourly
							.getCurrentWeatherPrecipitation() + "%");
			lWeatherProperties.setTimeFormat(getTimeFormat(weatherProperties
					.getDateTimeFormat()));
			lWeatherProperties.setCity(weatherProperties.getCity());
			lWeatherProperties.setCountry(weatherProperties.getCountry());
			lWeatherProperties.setCityString(lWeatherDataHourly
					.getCurrentWeatherCity());

			lWeatherProperties.setCountryString(lWeatherDataHourly
					.getCurrentWeatherCountryId());
			// Stored in the shared fields so that a later placeholder pass in initWeatherData()
			// can still show the last known city and country strings.
			cityString = lWeatherProperties.getCityString();
			countryString = lWeatherProperties.getCountryString();

			lWeatherProperties.setType(0);

			String tempUnit = weatherProperties.getTempUnit();

			// Stays 0 when no unit is configured; setTemperatureUnit is then skipped and
			// getConvertedTemperature receives the 0 character.
			char temperatureUnitStr = 0;
			if (tempUnit != null) {

				// The unit setting is parsed as an integer, turned into a unit string by LFDUtil,
				// lowercased with the US locale and cut to its first character.
				temperatureUnitStr = LFDUtil
						.getWeatherTemperatureUnitString(
								Integer.parseInt(tempUnit)).toLowerCase(
								Locale.US).charAt(0);

				lWeatherProperties.setTemperatureUnit(temperatureUnitStr);
			}

			// Math.round rounds halves upward before the cast, so 21.5 becomes 22 and -3.5 becomes
			// -3.
			lWeatherProperties.setMinTemperature(""
					+ (int) Math.round(lWeatherDataHourly.getCurrentMinTemp()));
			lWeatherProperties.setMaxTemperature(""
					+ (int) Math.round(lWeatherDataHourly.getCurrentMaxTemp()));

			lWeatherProperties
					.setTemperature(""
							+ getConvertedTemperature(temperatureUnitStr,
									lWeatherDataHourly));

			List<String> weatherpropertyList = new ArrayList<String>();
			// Three detail lines in fixed order: real-feel temperature with the degree sign,
			// precipitation percent, and wind name with speed.
			weatherpropertyList.add("RealFeel" + REGISTERED_ICON + " : "
					+ (int) Math.round(lWeatherDataHourly.getCurrentReelFeelTemp()) + DEGREE);
			weatherpropertyList.add("Precipitation : "
					+ lWeatherDataHourly.getCurrentWeatherPrecipitation() + "%");
			// The wind speed is cast, not rounded, so 12.9 shows as 12.
			weatherpropertyList.add("Wind " + lWeatherDataHourly
					.getCurrentWindLocalizedName() + " : " + (int) lWeatherDataHourly
					.getCurrentWindSpeed(0) + "Km/h");
			lWeatherProperties.setWeatherPropertiesList(weatherpropertyList);

			List<String> weatherHourlyWeatherStatuslList = new ArrayList<String>();
			List<String> weatherHourlyWeatherValuesList = new ArrayList<String>();

			WeatherDataHourly.EachHourData[] eachHourlyDataList = lWeatherDataHourly.getHourlyData();

			// Builds one icon string and one rounded temperature string per hourly entry, in the
			// order getHourlyData returns them.
			for (WeatherDataHourly.EachHourData eachHourlyData : eachHourlyDataList) {
				weatherHourlyWeatherStatuslList.add(String
						.valueOf(eachHourlyData.getWeatherIcon()));
				weatherHourlyWeatherValuesList.add(String
			                .valueOf((int) Math.round(eachHourlyData.getTemperature())) + DEGREE);

			}
			// Slot 0 is replaced by the current icon and converted temperature. The hourly data
			// therefore needs at least one entry, or set throws IndexOutOfBoundsException.
			weatherHourlyWeatherStatuslList.set(0,
					String.valueOf(lWeatherDataHourly.getCurrentWeatherIcon()));
			weatherHourlyWeatherValuesList.set(0, ""
					+ getConvertedTemperature(temperatureUnitStr,
							lWeatherDataHourly) + DEGREE);

			lWeatherProperties
					.setHourlyWeatherStatusList(weatherHourlyWeatherStatuslList);
			lWeatherProperties
					.setHourlyWeatherValuesList(weatherHourlyWeatherValuesList);

			lWeatherProperties.setWeatherIconNo(String
					.valueOf(lWeatherDataHourly.getCurrentWeatherIcon()));

			lWeatherProperties
					.setLocationTime(lWeatherDataHourly.getCurrentDate());

			setImageSource(lWeatherDataHourly);
			lWeatherProperties.setBackgroundType(backgroundIndex);
			lWeatherProperties.setTimeZone(lWeatherDataHourly
					.getCurrentTimeZone());
			
			// With background 1, the portrait image path from the data becomes the background
			// image file.
			if(backgroundIndex == 1){
				setViewBgImage(lWeatherProperties, lWeatherDataHourly);
			}
			
			// The fill opacity is truncated to an int, so 75.9 becomes 75.
			lWeatherProperties.setFillOpacity((int) elementProperties.getFillOpacity());
			((AccuWeatherView) mWeatherView)
					.setWeatherProperties(lWeatherProperties);
			((AccuWeatherView) mWeatherView).setWeatherPropertiesChanged(true);

		} else {
			// The placeholders go into the view's current properties object, which is the
			// lWeatherProperties field once a non-null update has run.
			initWeatherData();
			((AccuWeatherView) mWeatherView).setWeatherPropertiesChanged(true);
		}
	}

	/**
	 * Only backgrounds 1 and 2 set a source string; for any other index the reused field keeps its
	 * earlier value.
	 */
	private void setImageSource(WeatherDataHourly lWeatherData) {

		if (backgroundIndex == 1) {

			lWeatherProperties.setSourceString(lWeatherData
					.getCurrentCityImageSorce());
		} else if (backgroundIndex == 2) {
			lWeatherProperties
					.setSourceString("by Nomadic Lass / IM Creator / IM FREE");
		}
	}

	@Override
	protected View getWeatherView() {
		// This local object shadows the field; the view starts with it and only receives the field
		// on the first non-null update.
		WeatherProperties lWeatherProperties = new WeatherProperties();
		initWeatherView(lWeatherProperties);
		// Runs after initWeatherView because every step casts and configures mWeatherView.
		setWeatherViewLayoutParams();
		return mWeatherView;
	}

	private void initWeatherView(WeatherProperties lWeatherProperties) {
		mWeatherView = new AccuWeatherView(context, lWeatherProperties);
		((AccuWeatherView) mWeatherView).setWeatherPropertiesChanged(true);

	}

	private void setWeatherViewLayoutParams() {

		int X = elementProperties.getElementLayoutParams().getX();
		int Y = elementProperties.getElementLayoutParams().getY();
		int width = elementProperties.getElementLayoutParams().getWidth();
		int height = elementProperties.getElementLayoutParams().getHeight();

		long outDelay = elementProperties.getOutEffectDelayMillis();
		// Steps run in this order: in effect and repeat, own and parent transformations, size
		// params, minimum size, and an out effect only for a delay of 0 or more.
		EffectImageTextureViewUtil.setInEffect((AccuWeatherView) mWeatherView,
				elementProperties);
		setInEffectRepeat((EffectView) mWeatherView);
		// Apply the scaling and rotation transformation
		EffectImageTextureViewUtil.setImageTransformations(
				(AccuWeatherView) mWeatherView, elementProperties);
		// Apply the scaling and rotation transformation with MidpointX and
		// MidpointY
		EffectImageTextureViewUtil.setImageParentTransformations(parentLayout,
				elementProperties);

		ElementLayoutParams lElementLayoutParams = new ElementLayoutParams(X,
				Y, width, height);
		// Set the layout params.
		EffectImageTextureViewUtil.setSizeParams(
				(AccuWeatherView) mWeatherView,
				lElementLayoutParams);
		mWeatherView.setMinimumHeight(height);
		mWeatherView.setMinimumWidth(width);

		if (outDelay >= 0) {
			setOutEffect((EffectView) mWeatherView);
		}

	}

	private void initWeatherData() {
		// The cast requires elementProperties to be HourlyWeatherElementProperties. The date
		// format, city and country are read from it, while the unit comes from weatherProperties.
		WeatherElementProperties lHourlyWeatherElementProperties = (HourlyWeatherElementProperties) elementProperties;

		WeatherProperties lWeatherProperties = ((AccuWeatherView) mWeatherView)
				.getWeatherProperties();

		lWeatherProperties.setTodayWeatherStatus1("N/A");
		lWeatherProperties.setTodayWeatherStatusValue1("--%");
		lWeatherProperties.setMinTemperature("--");
		lWeatherProperties.setMaxTemperature("--");
		lWeatherProperties.setTemperature("--");

		lWeatherProperties.setTimeFormat(getTimeFormat(lHourlyWeatherElementProperties
				.getDateTimeFormat()));
		lWeatherProperties.setCity(lHourlyWeatherElementProperties.getCity());
		lWeatherProperties
				.setCountry(lHourlyWeatherElementProperties.getCountry());
		lWeatherProperties.setCityString(cityString);
		lWeatherProperties.setCountryString(countryString);
		// set temperatureUnit from instantiated weatherProperties
		String tempUnit = this.weatherProperties.getTempUnit();
		if (tempUnit != null) {
			lWeatherProperties.setTemperatureUnit(LFDUtil
					.getWeatherTemperatureUnitString(
							Integer.parseInt(tempUnit)).toLowerCase(Locale.US)
					.charAt(0));
		}

		lWeatherProperties.setWeatherIconNo("-1");
		lWeatherProperties.setLocationTime(null);
		lWeatherProperties.setSourceString(null);
		lWeatherProperties.setBackgroundType(0);
		lWeatherProperties.setType(0);

		List<String> weatherpropertyList = new ArrayList<String>();
		weatherpropertyList.add("RealFeel --" + DEGREE);
		weatherpropertyList.add("Precipitation:--%");
		weatherpropertyList.add("Wind:--m/s");
		lWeatherProperties.setWeatherPropertiesList(weatherpropertyList);

		List<String> weatherHourlyWeatherStatuslList = new ArrayList<String>();
		// Six placeholder slots each for icons and temperatures, whereas a real update uses as
		// many slots as the hourly data has.
		weatherHourlyWeatherStatuslList.add("-1");
		weatherHourlyWeatherStatuslList.add("-1");
		weatherHourlyWeatherStatuslList.add("-1");
		weatherHourlyWeatherStatuslList.add("-1");
		weatherHourlyWeatherStatuslList.add("-1");
		weatherHourlyWeatherStatuslList.add("-1");

		lWeatherProperties
				.setHourlyWeatherStatusList(weatherHourlyWeatherStatuslList);

		List<String> weatherHourlyWeatherValuesList = new ArrayList<String>();
		weatherHourlyWeatherValuesList.add("--" + DEGREE);
		weatherHourlyWeatherValuesList.add("--" + DEGREE);
		weatherHourlyWeatherValuesList.add("--" + DEGREE);
		weatherHourlyWeatherValuesList.add("--" + DEGREE);
		weatherHourlyWeatherValuesList.add("--" + DEGREE);
		weatherHourlyWeatherValuesList.add("--" + DEGREE);
		lWeatherProperties
				.setHourlyWeatherValuesList(weatherHourlyWeatherValuesList);

	}

	@Override
	protected boolean isDownloadWeatherImage() {
		// Only the city image background, index 1, needs an image download.
		if (backgroundIndex == 1)
			return true;
		return false;
	}
	
	/**
	 * Receives the hourly data through its WeatherDataCurrent type and wraps the portrait image
	 * path in a File without checking that the file exists.
	 */
	private void setViewBgImage(WeatherProperties lWeatherProperties, WeatherDataCurrent lWeatherDataCurrent) {

		File lFile = new File(lWeatherDataCurrent.getCurrentCityPortraitImagePath());
		lWeatherProperties.setBackgroundImageFile(lFile);
	}

	@Override
	protected void initWeatherData(Object weatherParamFromDB) {
		// Same order as refreshWeatherData: the superclass runs first, then the view properties
		// are rebuilt.
		super.initWeatherData(weatherParamFromDB);
		updateWeatherData(weatherParamFromDB);
	}

}
