/*
 * Shows the current day's weather for one element. The player builds a weather view with in, out
 * and transform effects. Each time the base class passes it a current-weather record, it copies
 * the description, precipitation, temperatures, icon, location and time into the view's properties
 * and flags them as changed. A null record instead fills the view with placeholder dashes and
 * keeps the last known city and country strings. The background index read from the element
 * properties chooses how the background is sourced and whether the base class asks for a city
 * image to be downloaded.
 */
package com.samsung.player.element.player;

import android.content.Context;
import android.view.View;

import com.samsung.player.element.effect.view.EffectView;
import com.samsung.player.element.image.util.EffectImageTextureViewUtil;
import com.samsung.player.element.lfd.util.LFDUtil;
import com.samsung.player.element.lfd.weather.data.WeatherDataCurrent;
import com.samsung.player.element.lfd.weather.view.AccuWeatherView;
import com.samsung.player.element.lfd.weather.view.WeatherProperties;
import com.samsung.player.element.prop.ElementLayoutParams;
import com.samsung.player.element.prop.ElementProperties;
import com.samsung.player.element.prop.TodaysWeatherElementProperties;
import com.samsung.player.element.prop.WeatherElementProperties;

import java.io.File;
import java.util.Locale;

public class TodayWeatherPlayer extends WeatherElementPlayer {
	/**
	 * Background choice parsed from the properties: 1 uses the downloaded city landscape image and
	 * its source credit, 2 shows the fixed free-image credit, and any other value leaves the
	 * source string unchanged.
	 */
	private int backgroundIndex = 0;

	/**
	 * Separate from the base class's field of the same name; getWeatherView creates it, and every
	 * update casts it to the weather view type, so it must exist before any data arrives.
	 */
	private View mWeatherView = null;

	static {
		// Registers this class for the today-weather player type once, when the class is loaded.
		PlayerFactory.registerPlayer(ElementPlayer.PlayerType.WEATHER_TODAY,
				TodayWeatherPlayer.class);
	}

	private TodayWeatherPlayer(ElementProperties elementProperties,
			Context context, String id) {
		super(elementProperties, context, id);
		// The background value must be a numeric string, or parseInt throws and the player is not
		// built; the cast relies on the base constructor having set weatherProperties from
		// today-weather properties.
		backgroundIndex = Integer
				.parseInt(((TodaysWeatherElementProperties) weatherProperties)
						.getBackground());
	}

	static TodayWeatherPlayer constructPlayer(
			ElementProperties elementProperties, Context context, String id) {
		return new TodayWeatherPlayer(elementProperties, context, id);
	}

	@Override
	protected void refreshWeatherData(Object currWeatherData) {
		// The base class stores the record first, so a state saved later holds the same data the
		// view shows.
		super.refreshWeatherData(currWeatherData);
		updateWeatherData(currWeatherData);
	}

	private void updateWeatherData(Object currWeatherData) {
		if (currWeatherData != null) {
			WeatherDataCurrent weatherDataCurrent = (WeatherDataCurrent) currWeatherData;
			WeatherProperties wp = ((AccuWeatherView) mWeatherView)
					.getWeatherProperties();

			wp.setTodayWeatherStatus1(weatherDataCurrent
					.getCurrentWeatherDesc());
			// Precipitation is shown as a percentage, e.g. 40 becomes "40%".
			wp.setTodayWeatherStatusValue1(weatherDataCurrent
					.getCurrentWeatherPrecipitation() + "%");
			wp.setTimeFormat(getTimeFormat(weatherProperties
					.getDateTimeFormat()));
			wp.setCity(weatherProperties.getCity());
			wp.setCountry(weatherProperties.getCountry());
			wp.setCityString(weatherDataCurrent.getCurrentWeatherCity());
			wp.setCountryString(weatherDataCurrent
					.getCurrentWeatherCountryId());
			// Kept in the base class so the placeholder path can still show the last city and
			// country when a later update brings no data.
			this.cityString = wp.getCityString();
			this.countryString = wp.getCountryString();
			wp.setType(1);
			// Stays 0 when no unit is configured, which getConvertedTemperature treats as
			// non-Celsius.
			char uc = 0;
			String unit = weatherProperties.getTempUnit();
			if (unit != null) {
				// The unit code maps to a display string and only its first letter, lower-cased,
				// is kept; a string starting with C yields 'c', which selects the Celsius reading
				// below.
				uc = LFDUtil
						.getWeatherTemperatureUnitString(Integer.parseInt(unit))
						.toLowerCase(Locale.US).charAt(0);
				wp.setTemperatureUnit(uc);
			}
			// Min and max are rounded to the nearest whole number, e.g. 21.5 becomes "22", while
			// the current temperature is truncated by the cast in getConvertedTemperature.
			wp.setMinTemperature((int) Math.round(weatherDataCurrent
					.getCurrentMinTemp()) + "");
			wp.setMaxTemperature((int) Math.round(weatherDataCurrent
					.getCurrentMaxTemp()) + "");
			wp.setTemperature(getConvertedTemperature(uc, weatherDataCurrent)
					+ "");
			wp.setWeatherIconNo(String.valueOf(weatherDataCurrent
					.getCurrentWeatherIcon()));
			wp.setLocationTime(weatherDataCurrent.getCurrentDate());
			setImageSource(weatherDataCurrent, wp);
			wp.setBackgroundType(backgroundIndex);
			wp.setEpochTimeInMillis(weatherDataCurrent.getEpochTimeInMillis());
			wp.setTimeZone(weatherDataCurrent.getCurrentTimeZone());
			// Only background 1 points the view at the downloaded landscape file, matching
			// isDownloadWeatherImage returning true for the same index.
			if (backgroundIndex == 1) {
				setViewBgImage(wp, weatherDataCurrent);
			}
			wp.setFillOpacity((int) elementProperties.getFillOpacity());
			((AccuWeatherView) mWeatherView).setWeatherProperties(wp);
			((AccuWeatherView) mWeatherView).setWeatherPropertiesChanged(true);
		} else {
			// With no data, placeholders are filled in and the view is still flagged so it
			// redraws.
			initWeatherData();
			((AccuWeatherView) mWeatherView).setWeatherPropertiesChanged(true);
		}
	}

	private void setImageSource(WeatherDataCurrent weatherDataCurrent,
			WeatherProperties wp) {
		if (backgroundIndex == 1) {
			wp.setSourceString(weatherDataCurrent.getCurrentCityImageSorce());
		} else if (backgroundIndex == 2) {
			wp.setSourceString(FREE_IMAGE_SOURCE);
		}
	}

	private void setViewBgImage(WeatherProperties weatherProperties,
			WeatherDataCurrent weatherDataCurrent) {
		weatherProperties.setBackgroundImageFile(new File(
				weatherDataCurrent.getCurrentCityLandscapeImagePath()));
	}

	@Override
	protected View getWeatherView() {
		// An empty properties object; updateWeatherData fills it once data arrives.
		WeatherProperties weatherProperties = new WeatherProperties();
		initWeatherView(weatherProperties);
		setWeatherViewLayoutParams();
		return mWeatherView;
	}

	private void initWeatherView(WeatherProperties wp) {
		mWeatherView = new AccuWeatherView(context, wp);
	}

	private void setWeatherViewLayoutParams() {
		int x = elementProperties.getElementLayoutParams().getX();
		int y = elementProperties.getElementLayoutParams().getY();
		int width = elementProperties.getElementLayoutParams().getWidth();
		int height = elementProperties.getElementLayoutParams().getHeight();
		long outEffectTimeInMillis = elementProperties
				.getOutEffectDelayMillis();

		// Effects and transforms are applied to the view and its parent layout before the view is
		// sized.
		EffectImageTextureViewUtil.setInEffect(
				(AccuWeatherView) mWeatherView, elementProperties);
		setInEffectRepeat((EffectView) mWeatherView);
		EffectImageTextureViewUtil.setImageTransformations(
				(AccuWeatherView) mWeatherView, elementProperties);
		EffectImageTextureViewUtil.setImageParentTransformations(parentLayout,
				elementProperties);

		ElementLayoutParams layoutParams = new ElementLayoutParams(x, y, width,
				height);
		EffectImageTextureViewUtil.setSizeParams(
				(AccuWeatherView) mWeatherView, layoutParams);
		// The minimum size equals the element size, so the view is not drawn smaller than its
		// slot.
		mWeatherView.setMinimumHeight(height);
		mWeatherView.setMinimumWidth(width);
		// A negative out-effect delay means no out effect is set.
		if (outEffectTimeInMillis >= 0) {
			setOutEffect((EffectView) mWeatherView);
		}
	}

	@Override
	protected void initWeatherData(Object currWeatherData) {
		super.initWeatherData(currWeatherData);
		updateWeatherData(currWeatherData);
	}

	@Override
	protected boolean isDownloadWeatherImage() {
		// The base class asks this before each request, so only background 1 requests the city
		// image.
		return backgroundIndex == 1;
	}

	private void initWeatherData() {
		// The cast requires today-weather properties; the unit below is read through
		// weatherProperties, which refers to the same object when the base constructor's type
		// check passed.
		WeatherElementProperties weatherElementProperties = (TodaysWeatherElementProperties) elementProperties;
		WeatherProperties wp = ((AccuWeatherView) mWeatherView)
				.getWeatherProperties();
		wp.setTodayWeatherStatus1("N/A");
		wp.setTodayWeatherStatusValue1("--%");
		wp.setMinTemperature("--");
		wp.setMaxTemperature("--");
		wp.setTemperature("--");
		wp.setTimeFormat(getTimeFormat(weatherElementProperties
				.getDateTimeFormat()));
		wp.setCity(weatherElementProperties.getCity());
		wp.setCountry(weatherElementProperties.getCountry());
		wp.setCityString(cityString);
		wp.setCountryString(countryString);
		String unit = weatherProperties.getTempUnit();
		if (unit != null) {
			char uc = LFDUtil
					.getWeatherTemperatureUnitString(Integer.parseInt(unit))
					.toLowerCase(Locale.US).charAt(0);
			wp.setTemperatureUnit(uc);
		}
		// Icon -1 and background type 0 mark the placeholder state, and location time and source
		// string are cleared.
		wp.setWeatherIconNo("-1");
		wp.setLocationTime(null);
		wp.setSourceString(null);
		wp.setBackgroundType(0);
		wp.setType(1);
	}
}
