/*
 * Queues weather requests and runs them one at a time on a background thread. The single instance
 * is made when the class is initialized, and its instance initializer starts the dispatcher
 * thread. The dispatcher takes a request, records its listener by request ID, clears
 * bProcessNextRequest and hands the request to a new helper from WeatherHelperFactory, with this
 * object as change listener. The helper's image-update or error callback removes the listener and
 * sets the flag again, which lets the dispatcher take the next request.
 */
package com.samsung.player.element.lfd.weather;

import android.content.Context;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;

import app.media.PreviewLog;

public class WeatherManager implements WeatherHelper.WeatherDataChangeListener {
	private static WeatherManager instance = new WeatherManager();
	private LinkedBlockingQueue<WeatherRequest> mRequestQueue = null;
	private WeatherManager.RequestDispatchRunnable mRequestDispatcher = null;
	private Map<String, WeatherManager.WeatherUpdateListener> reqResponseLsnrMap = null;
	
	private Context context = null;
	
	/**
	 * Written by callback threads and read by the dispatcher thread, which is why it is volatile.
	 */
	private volatile boolean bProcessNextRequest = true;
	
	private boolean isDebugEnabled = false;
    private PreviewLog logger = new PreviewLog(this, isDebugEnabled);
	{
		mRequestQueue = new LinkedBlockingQueue<WeatherRequest>();
		// Synchronized because the dispatcher adds entries while callbacks read and remove them. A
		// second request with the same ID replaces the first one's listener.
		reqResponseLsnrMap = Collections.synchronizedMap(new HashMap<String, WeatherManager.WeatherUpdateListener>());
		mRequestDispatcher = new RequestDispatchRunnable();
		new Thread(mRequestDispatcher).start();
	}
	
	private WeatherManager(){
		
	}
	
	public static synchronized WeatherManager getInstance(){
		return instance;
	}
	
	public void requestWeatherUpdate(WeatherRequest weatherRequest){
		addWeatherRequest(weatherRequest);
	}
	
	private void addWeatherRequest(WeatherRequest weatherRequest){
		try {
			// The queue is unbounded, so put does not wait; if it is interrupted, the request is
			// dropped and the exception logged.
			mRequestQueue.put(weatherRequest);
		} catch (InterruptedException e) {
			PreviewLog.logPreview(e);
		}
	}
	
	private void addPostedRequest(WeatherRequest weatherRequest){
		reqResponseLsnrMap.put(weatherRequest.getRequestID(), weatherRequest.getWeatherUpdateListener());
	}
	
	private void removePostedRequest(String requestID){
		reqResponseLsnrMap.remove(requestID);
	}
	
	class RequestDispatchRunnable implements Runnable{
		private boolean keepRunning = true;
		
		private RequestDispatchRunnable() {
			
		}
		
		@Override
		public void run() {
			try {
				// one request at a time; the next is taken after the previous one finished
				while (isKeepRunning()){
					if(bProcessNextRequest){
						// take blocks while the queue is empty; while a request is running, the
						// loop checks the flag every 500 ms.
						WeatherRequest weatherRequest = mRequestQueue.take();
						addPostedRequest(weatherRequest);
						// Cleared before posting: a helper that finishes during postWeatherRequest
						// sets the flag true again, and clearing it afterwards would stall the
						// queue.
						bProcessNextRequest = false;
						postWeatherRequest(weatherRequest);
					} else {
						Thread.sleep(500);
					}
				}
			} catch (InterruptedException e) {
				PreviewLog.logPreview(e);
			}
		}
		
		private void postWeatherRequest(WeatherRequest mWeatherRequest){
			WeatherHelper weatherHelper = WeatherHelperFactory
					.getInstance().getWeatherHelper(mWeatherRequest.getServerID());
			if(weatherHelper != null){
				weatherHelper.setWeatherDataChangeListener(WeatherManager.this);
				// The context is read when a request is dispatched, not when it is queued.
				weatherHelper.setContext(WeatherManager.this.context);
				weatherHelper.requestWeatherUpdate(mWeatherRequest);
			} else {
				// With no helper for the server ID, the request ends at once and its listener gets
				// no callback.
				removePostedRequest(mWeatherRequest.getRequestID());
				bProcessNextRequest = true;
			}		
		}

		public boolean isKeepRunning() {
			return keepRunning;
		}

		public void setKeepRunning(boolean keepRunning) {
			this.keepRunning = keepRunning;
		}
	}
	@Override
	public void onWeatherDataChanged(Object weatherData, String requestID) {
		if(reqResponseLsnrMap.containsKey(requestID)){
			reqResponseLsnrMap.get(requestID).onWeatherUpdate(weatherData);
		}
	}

	@Override
	public void onWeatherImageDataChanged(Object weatherData, String requestID) {
		if(reqResponseLsnrMap.containsKey(requestID)){
			reqResponseLsnrMap.get(requestID).onWeatherUpdate(weatherData);
			removePostedRequest(requestID);
			bProcessNextRequest = true;
		}
	}
	
	public Context getContext() {
		return context;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	@Override
	public void onWeatherDataUpdateError(String requestID) {
		if(reqResponseLsnrMap.containsKey(requestID)){
			onWeatherDataChanged(null, requestID);
			removePostedRequest(requestID);
			bProcessNextRequest = true;
		}
	}

	public interface WeatherUpdateListener{
		public void onWeatherUpdate(Object weatherData);
	}
}
