/*
 * Base for weather elements. It builds one request from the element's language, location and unit
 * settings, picks a request type by player type, registers itself as the listener and drives
 * refreshes with a single-thread scheduler. The lifecycle runs prepareContent first, which creates
 * the refresh task and the subclass view, then renderElement, which replays saved data and
 * schedules refreshes, then removeElement or getExistingState, which stop the scheduler. Each run
 * records its time, lets the subclass decide on the image download and sends the request. Results
 * come back through onWeatherUpdate, which adds and initialises the view on the first call and
 * refreshes it afterwards.
 */
package com.samsung.player.element.player;

import android.content.Context;
import android.view.View;

import com.samsung.player.element.lfd.util.LFDUtil;
import com.samsung.player.element.lfd.weather.WeatherManager;
import com.samsung.player.element.lfd.weather.WeatherRequest;
import com.samsung.player.element.lfd.weather.WeatherRequestParams;
import com.samsung.player.element.lfd.weather.data.WeatherDataCurrent;
import com.samsung.player.element.prop.ElementProperties;
import com.samsung.player.element.prop.WeatherElementProperties;

import java.util.Locale;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import app.media.PreviewLog;

public abstract class WeatherElementPlayer extends ElementPlayer
		implements WeatherManager.WeatherUpdateListener {
	protected static final String FREE_IMAGE_SOURCE = "by Sample Artist / IM Creator / IM FREE";
	/**
	 * Delay before the first scheduled run: 0 for a fresh player, otherwise computed so runs keep
	 * the spacing set by an earlier player.
	 */
	private long initialDelay = 0;
	/**
	 * Time of the last run; volatile because the scheduler thread writes it while other code reads
	 * it when saving state.
	 */
	private volatile long runnablePostedTime = 0;
	/**
	 * Set only when the properties are weather properties; subclasses read it as their typed
	 * settings.
	 */
	protected WeatherElementProperties weatherProperties = null;
	private WeatherManager mWeatherMgr = null;

	private WeatherRequest mWeatherRequest = null;
	/**
	 * Shut down on stop and recreated on the next start if it was shut down.
	 */
	private ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(1);

	/**
	 * The subclass view, added to the parent layout on the first weather callback.
	 */
	private View mWeatherView = null;
	protected String cityString = null;
	protected String countryString = null;

	/**
	 * Last data received, copied into WeatherState by getExistingState.
	 */
	protected Object currWeatherData = null;

	private boolean isDebugEnabled = true;
	private PreviewLog logger = new PreviewLog(this, isDebugEnabled);

	/**
	 * constructor
	 */
	public WeatherElementPlayer(ElementProperties elementProperties,
			Context context, String id) {
		super(elementProperties, context, id);
		if (elementProperties instanceof WeatherElementProperties) {
			weatherProperties = (WeatherElementProperties) elementProperties;
		}
		// Both run in the constructor, so the request exists before any scheduling.
		initWeatherManager();
		createWeatherUpdateRequest();
	}

	/**
	 * Created in prepareContent; starting and stopping the scheduler both use it, so
	 * prepareContent must run first.
	 */
	private Runnable weatherRefreshRunnable = null;

	/**
	 * This method starts weather updates scheduler
	 */
	protected void startWeatherRefreshScheduler() {
		// Takes the last run time from a saved state, if there is one.
		updateInitialDelay();
		if (weatherProperties != null && mWeatherMgr != null) {
			String interval = weatherProperties.getRefreshInterval();
			if (interval != null) {
				// The setting maps to text whose first word is a count and which names minutes or
				// hours, e.g. "30 min" gives 30*60*1000 = 1,800,000 ms and "1 hour" gives
				// 3,600,000 ms.
				String refreshWeatherInterval = LFDUtil.getWeatherRefIntervalString(
						Integer.parseInt(interval));
				int refreshIntervalInMillis = -1;
				int hrOrMin = Integer
						.parseInt(refreshWeatherInterval.split(" ")[0]);
				refreshWeatherInterval = refreshWeatherInterval.toLowerCase(Locale.US);

				if (refreshWeatherInterval.contains("min")) {
					refreshIntervalInMillis = hrOrMin * 60 * 1000;
				} else if (refreshWeatherInterval.contains("hour")) {
					refreshIntervalInMillis = hrOrMin * 60 * 60 * 1000;
				}

				long diff = -1;
				// With a previous run time, the first run is delayed to the next point on the old
				// schedule, e.g. interval 1,800,000 and 4,000,000 ms since the last run give diff
				// 400,000 and initialDelay 1,400,000.
				if (runnablePostedTime != 0) {
					diff = (System.currentTimeMillis() - runnablePostedTime);
					diff = diff % refreshIntervalInMillis;
					initialDelay = refreshIntervalInMillis - diff;
				}

				PreviewLog
								.logPreview("WeatherElementPlayer.startWeatherRefreshScheduler() initialDelay "
										+ initialDelay + " runnablePostedTime = "
										+ runnablePostedTime + " refreshIntervalMillis = "
										+ refreshIntervalInMillis + " elapsedTime = " + diff);
				if (scheduler != null) {
					// A shut-down executor rejects new tasks, so a fresh one replaces it before
					// scheduling.
					if (scheduler.isShutdown() || scheduler.isTerminated()) {
						PreviewLog
										.logPreview("WeatherElementPlayer.startWeatherRefreshScheduler() :: re-creating scheduler");
						scheduler = Executors.newScheduledThreadPool(1);
					}
					scheduler.scheduleAtFixedRate(weatherRefreshRunnable,
							initialDelay, refreshIntervalInMillis,
							TimeUnit.MILLISECONDS);
				}
			}
		}
	}

	private void updateInitialDelay() {
		if (currentState != null) {
			// Assumes currentState is the WeatherState that getExistingState saved.
			WeatherState weatherState = (WeatherState) currentState;
			runnablePostedTime = weatherState.runnablePostedTime;
		}
	}

	private void updatePreviousState() {
		if (currentState != null) {
			WeatherState weatherState = (WeatherState) currentState;
			// Replays the saved data through the normal callback, so the view shows it at once
			// instead of waiting for the first refresh.
			onWeatherUpdate(weatherState.currWeatherData);
		}
	}

	/**
	 * This method stops weather updates scheduler
	 */
	protected void stopWeatherRefreshScheduler() {
		PreviewLog
						.logPreview("WeatherElementPlayer.stopWeatherRefreshScheduler() :: called");

		// Shutdown ends further periodic runs, and clearing the flag makes the task do nothing if
		// it still runs.
		scheduler.shutdown();
		((WeatherRefreshRunnable) weatherRefreshRunnable).setValid(false);
	}

	/**
	 * This method request weather update
	 */
	private void requestWeatherUpdate() {
		mWeatherMgr.requestWeatherUpdate(mWeatherRequest);
	}

	/**
	 * This method creates the weather refresh task and the weather view
	 */
	@Override
	protected void prepareContent() {
		PreviewLog
						.logPreview("WeatherElementPlayer.prepareContent() :: called");
		// A new task on each prepare, so a task invalidated by an earlier stop is not reused.
		weatherRefreshRunnable = new WeatherRefreshRunnable();
		mWeatherView = getWeatherView();
	}

	@Override
	protected void renderElement() {
		PreviewLog
						.logPreview("WeatherElementPlayer.renderElement() :: called");
		updatePreviousState();
		startWeatherRefreshScheduler();
	}

	@Override
	protected void removeElement() {
		PreviewLog
						.logPreview("WeatherElementPlayer.removeElement() :: called");
		// Reset so a later start schedules from initialDelay instead of the old schedule.
		runnablePostedTime = 0;
		stopWeatherRefreshScheduler();
		parentLayout.removeAllViews();
		removeViewFromParent();
	}

	@Override
	public void stopPlayContent() {
		super.stopPlayContent();
	}

	@Override
	protected void restoreSavedState() {
	}

	@Override
	protected void updatePlayer(Object property) {
	}

	@Override
	public Object getExistingState() {
		// Takes a snapshot of the data and run time, then stops refreshes so the saved player
		// sends no more requests.
		WeatherState weatherState = new WeatherState();
		weatherState.currWeatherData = currWeatherData;
		weatherState.runnablePostedTime = runnablePostedTime;
		stopWeatherRefreshScheduler();
		return weatherState;
	}

	/**
	 * This is a callback method from the weather manager with the latest
	 * weather data.
	 */
	@Override
	public void onWeatherUpdate(Object currWeatherData) {
		// An empty parent means the view is not shown yet: it is added and the init path runs;
		// otherwise the refresh path runs.
		if (parentLayout.getChildCount() == 0) {
			parentLayout.addView(mWeatherView);
			initWeatherData(currWeatherData);
		} else {
			refreshWeatherData(currWeatherData);
		}
	}

	/**
	 * This method initiate weather manager object. This will use
	 * for all the sub class of WeatherElementPlayer
	 */
	private void initWeatherManager() {
		// One shared manager instance; the context is set on it each time a player is constructed.
		mWeatherMgr = WeatherManager.getInstance();
		mWeatherMgr.setContext(context);
	}

	/**
	 * This method will refresh this latest weather data in child classes
	 */
	protected void refreshWeatherData(Object currWeatherData) {
		this.currWeatherData = currWeatherData;
	}

	/**
	 * This method will refresh this latest weather data first time in child
	 * classes
	 */
	protected void initWeatherData(Object currWeatherData) {
		this.currWeatherData = currWeatherData;
	}

	private void createWeatherUpdateRequest() {
		mWeatherRequest = new WeatherRequest();
		mWeatherRequest.setRequestID(id);
		mWeatherRequest.setWeatherUpdateListener(this);
		WeatherRequestParams mWeatherRequestParams = new WeatherRequestParams();
		mWeatherRequestParams
				.setLanguage(weatherProperties.getLanguageCode());
		mWeatherRequestParams.setLocation(weatherProperties.getLocationKey());
		mWeatherRequestParams.setMetric(weatherProperties.getTempUnit());
		mWeatherRequest.setWeatherRequestParams(mWeatherRequestParams);
		setWeatherRequestType();
	}

	private void setWeatherRequestType() {
		// Other player types leave the request type unset.
		switch (weatherProperties.getPlayerType()) {
        case WEATHER_TODAY:
            mWeatherRequest.setWeatherRequestType(WeatherRequest.RequestType.TODAY);
            break;
        case WEATHER_HOURLY:
            mWeatherRequest.setWeatherRequestType(WeatherRequest.RequestType.HOURLY);
            break;
        case WEATHER_7DAYS:
            mWeatherRequest.setWeatherRequestType(WeatherRequest.RequestType.SEVEN_DAYS);
            break;
        default:
            break;
		}
	}

	protected int getTimeFormat(String format) {
		if (format != null) {
			return Integer.parseInt(format);
		} else {
			// Default time format code when none is configured.
			return 4;
		}
	}

	private void updateWeatherUpdateRequest() {
		if (mWeatherRequest != null) {
			// Asked again on each run, so the subclass's current choice applies to every request.
			mWeatherRequest.setDownloadCityImage(isDownloadWeatherImage());
		}
	}

	protected int getConvertedTemperature(int targetTempUnit,
			WeatherDataCurrent weatherDataCurrent) {
		// Both readings are truncated by the int cast, e.g. 21.9 gives 21 and -3.7 gives -3.
		int temp;
		// Celsius is given as 'C' or 'c', every other unit uses the default temperature
		switch (targetTempUnit) {
        case 'C':
        case 'c':
            temp = (int) weatherDataCurrent.getCurrentTempC();
            break;
        default:
            temp = (int) weatherDataCurrent.getCurrentTemp();
            break;
		}
		return temp;
	}

	protected abstract boolean isDownloadWeatherImage();

	protected abstract View getWeatherView();

	/**
	 * This class holds the saved weather state of a player.
	 */
	static class WeatherState {
		private Object currWeatherData = null;
		/**
		 * getExistingState overwrites this when it builds a state.
		 */
		private long runnablePostedTime = -1;

		private WeatherState() {
		}
	}

	/**
	 *  weather refresh task to request weather update
	 */
	class WeatherRefreshRunnable implements Runnable {

		/**
		 * Cleared when refreshes stop, after which run does nothing.
		 */
		private boolean isValid = true;

		private WeatherRefreshRunnable() {
		}

		@Override
		public void run() {
			if (isValid) {
				logger.logPreview("WeatherElementPlayer.WeatherRefreshRunnable.run() :: called");
				// Recorded before the request, so a saved state measures the schedule from when
				// this run began.
				runnablePostedTime = System.currentTimeMillis();
				updateWeatherUpdateRequest();
				requestWeatherUpdate();
			}
		}

		public void setValid(boolean isValid) {
			this.isValid = isValid;
		}
	}
}
