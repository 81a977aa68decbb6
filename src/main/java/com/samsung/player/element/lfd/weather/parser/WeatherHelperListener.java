/*
 * Callbacks a weather parser uses to request image downloads and report completion.
 */
package com.samsung.player.element.lfd.weather.parser;

public interface WeatherHelperListener {
	public void requestImageDownload(String imgUrl);

	public void onParsingComplete();

	public void onDataParsingComplete();
}
