/*
 * Connects the AccuWeather URL set to a response parser for the weather helper base class. The
 * class registers itself with WeatherHelperFactory under server ID 0 when it is initialized, and
 * the factory builds each instance through constructHelper. createServerRequestURL picks a URL set
 * by request type. parseServerResponse sends text responses to the parser with the index of their
 * URL, and sends bitmaps to bitmap parsing. The inner listener turns parser callbacks into image
 * downloads and into the base class's notifications.
 */
package com.samsung.player.element.lfd.weather;

import android.graphics.Bitmap;

import com.samsung.player.element.lfd.weather.parser.AccuweatherDataParser;
import com.samsung.player.element.lfd.weather.parser.WeatherHelperListener;

public class AccuweatherHelper extends WeatherHelper{
	private static final int SERVER_ID = 0;
	
	static {
        WeatherHelperFactory.registerHelper(AccuweatherHelper.SERVER_ID,
        		AccuweatherHelper.class);
    }

    private AccuWeatherParserListener accuWeatherParseListener = new AccuWeatherParserListener();
    private AccuweatherDataParser mWeatherDataParser = null;
	
	private AccuweatherHelper() {
		
	}

	// Invoked reflectively by WeatherHelperFactory
	@SuppressWarnings("unused")
	static AccuweatherHelper constructHelper() {
        return new AccuweatherHelper();
    }

	@Override
	protected void parseServerResponse(Object url, Object data, WeatherRequest.RequestType requestType) {
		// The parser is made on the first response and reused after that; it takes the city-image
		// flag of the request that is current at that moment.
		if (mWeatherDataParser == null){
			mWeatherDataParser = new AccuweatherDataParser(accuWeatherParseListener,
				currentWeatherRequest.isDownloadCityImage());
		}
		
		if (data instanceof String){
			// Stays at serverURL.length when no URL matches: with the four URLs, a response for
			// serverURL[2] gives 2 and an unknown URL gives 4.
			int requestID = 0;
			// index of the request URL this response belongs to
			for (; requestID < serverURL.length && !(serverURL[requestID].equals(url)); requestID++);
			mWeatherDataParser.parseServerStringResponse(requestID, data, currentWeatherData, requestType);
		} else if (data instanceof Bitmap){
			// Only String and Bitmap data are parsed. Any other type but null is dropped without a
			// callback.
			mWeatherDataParser.parserServerBitmapResponse((Bitmap)data, (String)url, currentWeatherData);
		} else if (data == null) {
			// a city image that failed counts as done, as one that is not saved does
			mWeatherDataParser.onParsingComplete();
		}
	}

	@Override
	protected String[] createServerRequestURL() {
		String[] url = null;
		WeatherRequestParams mWeatherRequestParams = currentWeatherRequest.getWeatherRequestParams();
		WeatherRequest.RequestType requestType = currentWeatherRequest.getWeatherRequestType();
		switch (requestType){
			case TODAY:	
				url = AccuweatherUtil.createTodaysWeatherRequestURL(mWeatherRequestParams);
				break;
			case HOURLY:
				url = AccuweatherUtil.createHourlyWeatherRequestURL(mWeatherRequestParams);
				break;
			case SEVEN_DAYS:
				url = AccuweatherUtil.create7DaysWeatherRequestURL(mWeatherRequestParams);
				break;
		}
		return url;
	}

	/**
	 * Inner class, so its callbacks reach this helper's download and notify methods; a null image
	 * URL is ignored and no download is posted.
	 */
	class AccuWeatherParserListener implements WeatherHelperListener{

		private AccuWeatherParserListener() {
			
		}

		@Override
		public void requestImageDownload(String url) {
			if (url != null){
				postImageDownloadRequest(url);
			}
		}

		@Override
		public void onParsingComplete() {
			notifyWeatherImageUpdate();
		}
		
		@Override
		public void onDataParsingComplete() {
			notifyWeatherDataUpdate();
		}
	}
}
