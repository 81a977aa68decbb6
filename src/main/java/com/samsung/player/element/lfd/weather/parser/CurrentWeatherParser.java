/*
 * Parses the current-conditions JSON on a background thread into the shared data object, then
 * reports completion on the main thread. The response is an array whose first element carries
 * time, icon, text, day flag and temperatures. For hourly requests on an hourly data object it
 * also reads real-feel temperature and wind. When city images are wanted, it stores the two photo
 * links and asks the listener to download them. The one-argument constructor leaves no listener or
 * data object and sets isToShowData, so onPostExecute skips the callback and the parse returns
 * null.
 */
package com.samsung.player.element.lfd.weather.parser;

import android.R;
import android.os.AsyncTask;

import com.samsung.player.element.lfd.weather.WeatherRequest;
import com.samsung.player.element.lfd.weather.data.WeatherDataCurrent;
import com.samsung.player.element.lfd.weather.data.WeatherDataHourly;

import java.io.StringReader;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;
import app.media.PreviewLog;

/*
 * Parses the current conditions response.
 */
class CurrentWeatherParser extends AsyncTask<String, R.integer, WeatherDataCurrent> {

    private String jsonStringData;
    private WeatherDataCurrent dataObj;
    private WeatherDataHourly hourlyDataObj;
    private WeatherHelperListener accuWeatherParserListener;
    private WeatherRequest.RequestType weatherRequestType = null;
    /**
     * True only with the one-argument constructor, where there is no listener; it suppresses the
     * completion callback.
     */
    private boolean isToShowData;
    private boolean bDownloadCityImage = false;
    private boolean isDebugEnabled = true;
    private PreviewLog logger = new PreviewLog(this, isDebugEnabled);

    CurrentWeatherParser(WeatherHelperListener accuWeatherParserListener, String jsonStringData,
                           WeatherDataCurrent dataObj) {
        this.accuWeatherParserListener = accuWeatherParserListener;
        this.jsonStringData = jsonStringData;
        this.dataObj = dataObj;
    }

    CurrentWeatherParser(String jsonStringData) {
        this.jsonStringData = jsonStringData;
        this.isToShowData = true;
    }


    @Override
    protected WeatherDataCurrent doInBackground(String... params) {
        return parseCurrentWeather(this.jsonStringData);
    }

    @Override
    protected void onPostExecute(WeatherDataCurrent result) {
        // This is the call AccuweatherDataParser counts, and it fires even when the parse returned
        // null because dataObj was null.
        if (!isToShowData) {
            accuWeatherParserListener.onParsingComplete();
        }
        super.onPostExecute(result);

    }

    private WeatherDataCurrent parseCurrentWeather(String responseString) {

        JSONArray mArray = (JSONArray) JSONValue.parse(new StringReader(
                responseString));

        // Throws if the response is not a non-empty JSON array; the task then fails without
        // reaching onPostExecute, so no completion is counted.
        JSONObject mObject = (JSONObject) mArray.get(0);

        Object epochTime = mObject.get("EpochTime");
        // The array is parsed before this check, so even a null data object needs a valid
        // response.
        if (dataObj == null) {
            return null;
        }
        dataObj.setEpochTimeInMillis(epochTime);

        String currentDate = (String) mObject.get("LocalObservationDateTime");
        PreviewLog.logPreview("DEVESH " + currentDate);
        dataObj.setCurrentDate(mObject.get("LocalObservationDateTime"));
        dataObj.setCurrentWeatherIcon(mObject.get("WeatherIcon"));
        dataObj.setCurrentWeatherDesc(mObject.get("WeatherText"));
        dataObj.setDayTime(mObject.get("IsDayTime"));


        JSONObject tempObject = (JSONObject) mObject.get("Temperature");
        // Analysis of Temperature object and its child objects.
        JSONObject tempMetricObject = (JSONObject) tempObject.get("Metric");
        // The Metric value goes to the Celsius field and the Imperial value to the plain field.
        dataObj.setCurrentTempC(tempMetricObject.get("Value"));
        JSONObject tempImperialObject = (JSONObject) tempObject
                .get("Imperial");
        dataObj.setCurrentTemp(tempImperialObject.get("Value"));

        // Parsing of hourly weather data objects for URL1 call.
        if (weatherRequestType == WeatherRequest.RequestType.HOURLY && dataObj instanceof WeatherDataHourly){
            hourlyDataObj = (WeatherDataHourly) dataObj;


            JSONObject tempReelFeelObject = (JSONObject) mObject.get("RealFeelTemperature");
            JSONObject tempReelFeelImperialObject = (JSONObject) tempReelFeelObject.get("Imperial");

            dataObj.setCurrentReelFeelTemp(tempReelFeelImperialObject.get("Value"));


            // Analysis of Wind Object and its child objects.
            JSONObject windObject = (JSONObject) mObject.get("Wind");

            JSONObject WindSpeedObject = (JSONObject) windObject.get("Speed");

            JSONObject windSpeedMetricObject = (JSONObject) WindSpeedObject.get("Metric");
            // The second argument picks the unit slot: 0 for the metric speed, 1 for the imperial
            // one.
            hourlyDataObj.setCurrentWindSpeed(windSpeedMetricObject.get("Value"), 0);

            JSONObject windSpeedImperialObject = (JSONObject) WindSpeedObject.get("Imperial");
            hourlyDataObj.setCurrentWindSpeed(windSpeedImperialObject.get("Value"), 1);

            JSONObject windDirectionObject = (JSONObject) windObject.get("Direction");

            hourlyDataObj.setCurrentWindLocalizedName(windDirectionObject.get("Localized"));
        }


        if(bDownloadCityImage){
            JSONArray photo = (JSONArray) mObject.get("Photos");
            // Only the first photo is used. The fields hold remote URLs until the bitmap handler
            // replaces them with saved file paths.
            JSONObject photoObject  = (JSONObject)photo.get(0);
            dataObj.setCurrentCityLandscapeImagePath(photoObject.get("LandscapeLink"));

            dataObj.setCurrentCityPortraitImagePath(photoObject.get("PortraitLink"));

            dataObj.setCurrentCityImageSorce(photoObject.get("Source"));

            // These calls run on the background thread, and the image requests they lead to add
            // two completions to the parent's count.
            accuWeatherParserListener.requestImageDownload(dataObj.getCurrentCityPortraitImagePath());
            accuWeatherParserListener.requestImageDownload(dataObj.getCurrentCityLandscapeImagePath());
        }
        return dataObj;
    }


    public WeatherRequest.RequestType getWeatherRequestType() {
        return weatherRequestType;
    }

    public void setWeatherRequestType(WeatherRequest.RequestType weatherRequestType) {
        this.weatherRequestType = weatherRequestType;
    }

    public boolean isDownloadCityImage() {
        return bDownloadCityImage;
    }

    public void setDownloadCityImage(boolean downloadCityImage) {
        bDownloadCityImage = downloadCityImage;
    }
}
