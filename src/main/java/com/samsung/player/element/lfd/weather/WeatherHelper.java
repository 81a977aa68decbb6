/*
 * Runs one weather request against a server. requestWeatherUpdate stores the request, makes the
 * data object for its type, asks the subclass for the URL list and posts a GET for each URL to the
 * NetworkManager singleton, with itself as listener. Responses return through onNetworkResponse
 * into the subclass's parseServerResponse, which reports through notifyWeatherDataUpdate and
 * notifyWeatherImageUpdate. currentWeatherRequest, serverURL and currentWeatherData are shared by
 * these steps and replaced by each new request. Set the change listener and context before
 * requestWeatherUpdate, since postRequest hands on the context as each URL is posted.
 */
package com.samsung.player.element.lfd.weather;

import android.content.Context;

import com.samsung.player.element.lfd.weather.data.WeatherData7Day;
import com.samsung.player.element.lfd.weather.data.WeatherDataCommon;
import com.samsung.player.element.lfd.weather.data.WeatherDataCurrent;
import com.samsung.player.element.lfd.weather.data.WeatherDataHourly;
import com.samsung.player.element.lfd.weather.network.NetworkManager;

import app.media.PreviewLog;

public abstract class WeatherHelper implements NetworkManager.NetworkResponseListener{
	protected WeatherDataChangeListener mWeatherDataChangeListener = null;
	
	private NetworkManager mNetworkManager = NetworkManager.getInstance();
	protected WeatherRequest currentWeatherRequest = null;
	protected String[] serverURL = null;
	
	protected Context context = null;
	
	protected abstract void parseServerResponse(Object url, Object data, WeatherRequest.RequestType requestType);
	protected abstract String [] createServerRequestURL();

	/**
	 * Assigned by initCurrentWeatherDataObject as a WeatherDataCommon, WeatherDataHourly or
	 * WeatherData7Day, according to the request type.
	 */
	protected WeatherDataCurrent currentWeatherData = null;
	
	private boolean isDebugEnabled = false;
    private PreviewLog logger = new PreviewLog(this, isDebugEnabled);
	
	public void requestWeatherUpdate(WeatherRequest mWeatherRequest){
		PreviewLog.logPreview("requestWeatherUpdate called for >> " + mWeatherRequest.getRequestID());
		currentWeatherRequest = mWeatherRequest;
		// Made before any URL is posted, so every response to this request writes into the new
		// object.
		initCurrentWeatherDataObject();
		//form appropriate request url needed for making http request
		serverURL = createServerRequestURL();
		//post http request for current weather data
		for (String url : serverURL){
			postRequest(url);
		}
	}
	
	protected void postRequest(String url){
		if (mNetworkManager != null){
			mNetworkManager.addGetRequest(url, this, context);			
		}
	}
	
	protected void postImageDownloadRequest(String url){
		if (mNetworkManager != null){
			mNetworkManager.addImageDownloadRequest(url, this, context);
		}
	}
	
	protected void notifyWeatherDataUpdate(){
		if(mWeatherDataChangeListener != null){
			// The request ID lets the listener match the data to the request that asked for it.
			mWeatherDataChangeListener.onWeatherDataChanged(currentWeatherData, currentWeatherRequest.getRequestID());
		}
	}
	
	protected void notifyWeatherImageUpdate(){
		if(mWeatherDataChangeListener != null){
			mWeatherDataChangeListener.onWeatherImageDataChanged(currentWeatherData, currentWeatherRequest.getRequestID());
		}	
	}
	
	public WeatherDataChangeListener getWeatherDataChangeListener() {
		return mWeatherDataChangeListener;
	}

	public void setWeatherDataChangeListener(
			WeatherDataChangeListener mWeatherDataChangeListener) {
		this.mWeatherDataChangeListener = mWeatherDataChangeListener;
	}

	@Override
	public void onNetworkResponse(String url, Object data) {
		// The type is read from the current request when the response arrives, not when it was
		// posted.
		parseServerResponse(url, data, currentWeatherRequest.getWeatherRequestType());
	}

	@Override
	public void onNetworkError(String url) {
		// A city image that can't be had is handed on as a response without data: the data parsed
		// so far stands.
		if (!java.util.Arrays.asList(serverURL).contains(url)) {
			parseServerResponse(url, null, currentWeatherRequest.getWeatherRequestType());
			return;
		}
		if(mWeatherDataChangeListener != null){
			mWeatherDataChangeListener.onWeatherDataUpdateError(currentWeatherRequest.getRequestID());
		}
	}
	
	/**
	 * WeatherManager treats onWeatherImageDataChanged and onWeatherDataUpdateError as the end of a
	 * request, and onWeatherDataChanged as an interim update.
	 */
	public interface WeatherDataChangeListener{
		public void onWeatherDataChanged(Object weatherData, String requestID);
		
		public void onWeatherImageDataChanged(Object weatherData, String requestID);

		public void onWeatherDataUpdateError(String requestID);
	}

	public Context getContext() {
		return context;
	}

	public void setContext(Context context) {
		this.context = context;
	}
	
	private void initCurrentWeatherDataObject(){
		// Each of the three request types has a case; a value with no case leaves the previous
		// data object in place.
		switch (currentWeatherRequest.getWeatherRequestType()) {
		case TODAY:	
			currentWeatherData = new WeatherDataCommon();
			break;
		case HOURLY:	
			currentWeatherData = new WeatherDataHourly();
			break;
		case SEVEN_DAYS:	
			currentWeatherData = new WeatherData7Day();
			break;
		}
	}
}
