/*
 * Renders a seven-day weather element. It builds a weather view, places it using the element's
 * layout and effects, and fills the view's WeatherProperties from received WeatherData7Day. Both
 * the initial callback and the refresh callback run the superclass step and then
 * updateWeatherData. updateWeatherData copies today's values and the following days into parallel
 * lists, or writes placeholders when the data is null. getWeatherView must run first, since every
 * update casts and uses the view it creates.
 */
package com.samsung.player.element.player;

import android.content.Context;
import android.view.View;

import com.samsung.player.element.effect.view.EffectView;
import com.samsung.player.element.image.util.EffectImageTextureViewUtil;
import com.samsung.player.element.lfd.util.LFDUtil;
import com.samsung.player.element.lfd.weather.data.WeatherData7Day;
import com.samsung.player.element.lfd.weather.view.AccuWeatherView;
import com.samsung.player.element.lfd.weather.view.WeatherProperties;
import com.samsung.player.element.prop.ElementLayoutParams;
import com.samsung.player.element.prop.ElementProperties;
import com.samsung.player.element.prop.WeatherElementProperties;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class Day7WeatherPlayer extends WeatherElementPlayer {
	private static final String DEGREE = "°";
	private View mWeatherView = null;

	static {
		// Runs when the class is initialized and registers this class in PlayerFactory under
		// WEATHER_7DAYS.
		PlayerFactory.registerPlayer(PlayerType.WEATHER_7DAYS,
				Day7WeatherPlayer.class);
	}

	private Day7WeatherPlayer(ElementProperties properties, Context context,
			String elementUid) {
		super(properties, context, elementUid);
	}

	/**
	 * Factory method used in place of the private constructor.
	 */
	static Day7WeatherPlayer constructPlayer(ElementProperties properties,
			Context context, String elementUid) {
		return new Day7WeatherPlayer(properties, context, elementUid);
	}

	@Override
	protected void refreshWeatherData(Object receivedWeatherData) {
		super.refreshWeatherData(receivedWeatherData);
		updateWeatherData(receivedWeatherData);
	}

	private void updateWeatherData(Object receivedWeatherData) {
		// Null data means nothing was received, and the else branch shows placeholders instead.
		if (receivedWeatherData != null) {
			// The cast throws ClassCastException if the data is of any other type.
			WeatherData7Day weatherData7Day = (WeatherData7Day) receivedWeatherData;

			WeatherProperties weatheProperties = ((AccuWeatherView) mWeatherView)
					.getWeatherProperties();

			weatheProperties.setTodayWeatherStatus1(weatherData7Day
					.getCurrentWeatherDesc());

			weatheProperties.setTodayWeatherStatusValue1(weatherData7Day
					.getCurrentWeatherPrecipitation() + "%");

			// Format, city and country come from the inherited weatherProperties settings. The
			// display strings set below come from the received data.
			weatheProperties.setTimeFormat(getTimeFormat(weatherProperties
					.getDateTimeFormat()));

			weatheProperties.setCity(weatherProperties.getCity());

			weatheProperties.setCountry(weatherProperties.getCountry());

			weatheProperties.setCityString(weatherData7Day
					.getCurrentWeatherCity());

			weatheProperties.setCountryString(weatherData7Day
					.getCurrentWeatherCountryId());

			// These are kept so the placeholder path can still show the last known city and
			// country.
			cityString = weatheProperties.getCityString();
			countryString = weatheProperties.getCountryString();
			weatheProperties.setType(2);

			// Stays 0 when no unit is configured, and that 0 is still passed to
			// getConvertedTemperature.
			char temperatureUnit = 0;
			String weatherTempUnit = weatherProperties.getTempUnit();
			if (weatherTempUnit != null) {
				// The unit code must be a numeric string, or parseInt throws
				// NumberFormatException. Only the lower-cased first letter of the unit name is
				// kept.
				temperatureUnit = LFDUtil.getWeatherTemperatureUnitString(
						Integer.parseInt(weatherTempUnit)).toLowerCase(
						Locale.US).charAt(0);
				weatheProperties.setTemperatureUnit(temperatureUnit);
			}

			weatheProperties.setMinTemperature(weatherData7Day
					.getCurrentMinTemp() + "");

			weatheProperties.setMaxTemperature(weatherData7Day
					.getCurrentMaxTemp() + "");
			weatheProperties.setTemperature(getConvertedTemperature(
					temperatureUnit, weatherData7Day) + "");

			// The icon number is stored as its decimal string.
			long currentWeatherIconStatus = weatherData7Day
					.getCurrentWeatherIcon();
			weatheProperties.setWeatherIconNo(String
					.valueOf(currentWeatherIconStatus));

			weatheProperties.setLocationTime(weatherData7Day.getCurrentDate());

			weatheProperties.setSourceString(weatherData7Day
					.getCurrentCityImageSorce());
			weatheProperties
					.setEpochTimeInMillis(weatherData7Day.getEpochTimeInMillis());
			weatheProperties.setTimeZone(weatherData7Day.getCurrentTimeZone());
			weatheProperties.setType(2);

			// Four parallel lists with one entry per following day: icon number, description,
			// max/min text and precipitation.
			List<String> weatherStatusList = new ArrayList<String>();
			List<String> weatherStatusList1 = new ArrayList<String>();
			List<String> weatherValueList1 = new ArrayList<String>();
			List<String> weatherValueList2 = new ArrayList<String>();

			// the first entry is the current day and is skipped
			int i = 0;
			// Index 0 is today and is skipped. For example, seven daily entries give six entries
			// in each list, which matches the six placeholders in initWeatherData().
			WeatherData7Day.EachDayData[] dayData = weatherData7Day
					.getDailyData();
			for (WeatherData7Day.EachDayData day : dayData) {
				if (i > 0) {
					// convert to string
					weatherStatusList.add(String.valueOf(day.getWeatherIcon()));
					weatherStatusList1.add(day.getWeatherDesc());

					// Each value is rounded to the nearest whole number. For example, a max of
					// 23.6 and a min of 14.4 become "24°/14°".
					weatherValueList1.add((int) Math.round(day.getMaxTemp())
							+ DEGREE + "/" + (int) Math.round(day.getMinTemp())
							+ DEGREE);

					weatherValueList2.add(day.getPrecipitation() + "%");
				}
				i++;
			}
			weatheProperties.setWeeklyStatusList(weatherStatusList);
			weatheProperties.setWeeklyStatusList1(weatherStatusList1);
			weatheProperties.setWeeklyValueList1(weatherValueList1);
			weatheProperties.setWeeklyValueList2(weatherValueList2);

			// The opacity value is truncated to an int.
			weatheProperties
					.setFillOpacity((int) elementProperties.getFillOpacity());

			((AccuWeatherView) mWeatherView)
					.setWeatherProperties(weatheProperties);
			((AccuWeatherView) mWeatherView).setWeatherPropertiesChanged(true);
		} else {
			// Placeholders are written into the existing view's properties, so a view must already
			// exist.
			initWeatherData();
			((AccuWeatherView) mWeatherView).setWeatherPropertiesChanged(true);
		}
	}

	/**
	 * Builds a fresh view with empty properties on every call and replaces mWeatherView.
	 */
	@Override
	protected View getWeatherView() {
		initWeatherView(new WeatherProperties());
		setWeatherViewLayoutParams();
		return mWeatherView;
	}

	private void initWeatherView(WeatherProperties weatherProperties) {
		mWeatherView = new AccuWeatherView(context, weatherProperties);
		((AccuWeatherView) mWeatherView).setWeatherPropertiesChanged(true);
	}

	private void setWeatherViewLayoutParams() {
		int x = elementProperties.getElementLayoutParams().getX();
		int y = elementProperties.getElementLayoutParams().getY();
		int w = elementProperties.getElementLayoutParams().getWidth();
		int h = elementProperties.getElementLayoutParams().getHeight();

		// A negative delay skips the out effect at the end of this method.
		long outEffectMillis = elementProperties.getOutEffectDelayMillis();

		// set inTransformation
		EffectImageTextureViewUtil.setInEffect(
				(AccuWeatherView) mWeatherView, elementProperties);
		setInEffectRepeat((EffectView) mWeatherView);
		EffectImageTextureViewUtil.setImageTransformations(
				(AccuWeatherView) mWeatherView, elementProperties);

		// set inTransformation parent layout
		EffectImageTextureViewUtil.setImageParentTransformations(parentLayout,
				elementProperties);

		// Copies x, y, width and height into fresh params used for sizing. The minimum size is
		// then set to the same width and height.
		ElementLayoutParams elementLayoutParams = new ElementLayoutParams(x, y,
				w, h);

		EffectImageTextureViewUtil.setSizeParams(
				(AccuWeatherView) mWeatherView, elementLayoutParams);

		mWeatherView.setMinimumHeight(h);
		mWeatherView.setMinimumWidth(w);

		if (outEffectMillis >= 0) {
			setOutEffect((EffectView) mWeatherView);
		}
	}

	/**
	 * Fills in placeholders: "N/A" for text, "--" for temperatures, "-1" for the icon, and six
	 * entries in each weekly list. City and country come from the element properties, and the
	 * display strings come from the last received data.
	 */
	private void initWeatherData() {
		WeatherElementProperties weatherElementPropertiesntProperties = (WeatherElementProperties) elementProperties;
		WeatherProperties weatherProperties = ((AccuWeatherView) mWeatherView)
				.getWeatherProperties();
		weatherProperties.setTodayWeatherStatus1("N/A");
		weatherProperties.setTodayWeatherStatusValue1("--%");
		weatherProperties.setMinTemperature("--");
		weatherProperties.setMaxTemperature("--");
		weatherProperties.setTemperature("--");
		weatherProperties.setTimeFormat(getTimeFormat(weatherElementPropertiesntProperties
				.getDateTimeFormat()));
		weatherProperties.setCity(weatherElementPropertiesntProperties.getCity());
		weatherProperties.setCountry(weatherElementPropertiesntProperties
				.getCountry());
		weatherProperties.setCityString(cityString);
		weatherProperties.setCountryString(countryString);
		char temperatureUnit = 0;
		// Reads the unit from the inherited field, not from the local weatherProperties variable
		// of the same name.
		String weatherTempUnit = this.weatherProperties.getTempUnit();
		if (weatherTempUnit != null) {
			temperatureUnit = LFDUtil.getWeatherTemperatureUnitString(
					Integer.parseInt(weatherTempUnit)).toLowerCase(Locale.US)
					.charAt(0);
			weatherProperties.setTemperatureUnit(temperatureUnit);
		}
		weatherProperties.setWeatherIconNo("-1");
		weatherProperties.setLocationTime(null);
		weatherProperties.setSourceString(null);
		weatherProperties.setBackgroundType(0);
		weatherProperties.setType(2);
		List<String> weatherStatusList = new ArrayList<String>();
		weatherStatusList.add("-1");
		weatherStatusList.add("-1");
		weatherStatusList.add("-1");
		weatherStatusList.add("-1");
		weatherStatusList.add("-1");
		weatherStatusList.add("-1");
		weatherProperties.setWeeklyStatusList(weatherStatusList);
		List<String> weatherStatusList1 = new ArrayList<String>();
		weatherStatusList1.add("N/A");
		weatherStatusList1.add("N/A");
		weatherStatusList1.add("N/A");
		weatherStatusList1.add("N/A");
		weatherStatusList1.add("N/A");
		weatherStatusList1.add("N/A");
		weatherProperties.setWeeklyStatusList1(weatherStatusList1);
		List<String> weatherValueList1 = new ArrayList<String>();
		weatherValueList1.add("--" + DEGREE + "/--" + DEGREE);
		weatherValueList1.add("--" + DEGREE + "/--" + DEGREE);
		weatherValueList1.add("--" + DEGREE + "/--" + DEGREE);
		weatherValueList1.add("--" + DEGREE + "/--" + DEGREE);
		weatherValueList1.add("--" + DEGREE + "/--" + DEGREE);
		weatherValueList1.add("--" + DEGREE + "/--" + DEGREE);
		weatherProperties.setWeeklyValueList1(weatherValueList1);
		List<String> weatherValueList2 = new ArrayList<String>();
		weatherValueList2.add("--%");
		weatherValueList2.add("--%");
		weatherValueList2.add("--%");
		weatherValueList2.add("--%");
		weatherValueList2.add("--%");
		weatherValueList2.add("--%");
		weatherProperties.setWeeklyValueList2(weatherValueList2);
	}

	/**
	 * This element never downloads a weather image.
	 */
	@Override
	protected boolean isDownloadWeatherImage() {
		return false;
	}

	/**
	 * Initial data goes through the same update path as refreshes, so null here also shows
	 * placeholders.
	 */
	@Override
	protected void initWeatherData(Object receivedWeatherData) {
		super.initWeatherData(receivedWeatherData);
		updateWeatherData(receivedWeatherData);
	}
}
