/*
 * Builds fixed storage paths under the device's external storage, RSS element names and weather
 * request templates, all once in the static initializer when the class first loads. Reading any
 * field triggers that load, so the path and URL fields hold whatever was true at that moment.
 */
package app.media;

import android.net.Uri;
import android.os.Environment;

import java.io.File;

public final class Constants {

	public static enum MediaType {
		UNKNOWN, IMAGE, VIDEO, AUDIO, LFT, LFD, DLK, CIFS, FTP, PLAYLIST
	};

	/**
	 * Always ends with a separator, so a file name can be appended directly; with a storage root
	 * of /storage/emulated/0 it is /storage/emulated/0/.ETabletAuthor/Downloads/.
	 */
	public static final String downloadsDir;

	private static final String storageRoot;
	private static String appDataRoot;

	public static final String[] rssItemFields;
	public static final String[] rssMediaFields;

	public static String currentWeatherUrl;
	public static String dailyForecastUrl;
	public static String locationUrl;
	public static String hourlyForecastUrl;
	public static String locationKeyToken;
	public static String languageCodeToken;
	public static String metricToken;
	public static String cityscapesBaseUrl;

	static {
		// The external storage path is read only here, so a later change of storage is not
		// reflected in any path field.
		storageRoot = Environment.getExternalStorageDirectory()
				.getAbsolutePath()
				+ File.separator;
		appDataRoot = new StringBuilder().append(storageRoot)
				.append(".ETabletAuthor").append(File.separator).toString();
		downloadsDir = new StringBuilder().append(appDataRoot)
				.append("Downloads").append(File.separator).toString();

		// Plain element names for RSS items; the media set uses media:-prefixed names such as
		// media:title.
		rssItemFields = new String[] { "title", "link", "pubDate",
				"description", "language" };
		rssMediaFields = new String[] { "link", "pubDate",
				"media:description", "media:title", "media:credit" };

		Uri.parse("content://com.samsung.player.provider/timer_details");
		Uri.parse("content://com.samsung.player.provider/timers");
		Uri.parse("content://com.samsung.player.provider/holiday");

		// Request templates for the weather service. Callers replace each {…} placeholder, whose
		// exact spelling is held by the token constants below, so the two must change together.
		// The setting weather.server (e.g. http://127.0.0.1:8089) points both hosts at another
		// server, such as the stand-in in stubs/weather.
		String apiHost = System.getProperty("weather.server", "http://api.accuweather.com");
		String photoHost = System.getProperty("weather.server", "http://cityscapes.accuweather.com");
		currentWeatherUrl = apiHost + "/currentconditions/v1/{locationKey}.json?apikey=YOUR_ACCUWEATHER_API_KEY&metric={metric}&details=true&getphotos=true&language={languageCode}";
		dailyForecastUrl = apiHost + "/forecasts/v1/daily/10day/{locationKey}.json?apikey=YOUR_ACCUWEATHER_API_KEY&metric={metric}&details=true&language={languageCode}";
		locationUrl = apiHost + "/locations/v1/{locationKey}.json?apikey=YOUR_ACCUWEATHER_API_KEY&metric={metric}&language={languageCode}";
		hourlyForecastUrl = apiHost + "/forecasts/v1/hourly/12hour/{locationKey}.json?apikey=YOUR_ACCUWEATHER_API_KEY&metric={metric}&language={languageCode}";
		locationKeyToken = "{locationKey}";
		languageCodeToken = "{languageCode}";
		metricToken = "{metric}";
		// The trailing slash lets a photo path be appended directly.
		cityscapesBaseUrl = photoHost + "/";
	}

}
