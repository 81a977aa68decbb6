/*
 * Parses a JSON array of hourly forecast entries on a background thread, writes each entry into
 * the hourly slots of a weather data object passed in, then notifies a listener. Slots are filled
 * only if setWeatherRequestType was given HOURLY before execute; otherwise the JSON is parsed but
 * the data object comes back unchanged. doInBackground reads the string given to the constructor,
 * not the execute arguments. onPostExecute calls the listener only for instances built with the
 * three-argument constructor.
 */
package com.samsung.player.element.lfd.weather.parser;

import android.R;
import android.os.AsyncTask;

import com.samsung.player.element.lfd.weather.WeatherRequest;
import com.samsung.player.element.lfd.weather.data.WeatherDataCurrent;
import com.samsung.player.element.lfd.weather.data.WeatherDataHourly;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;
import app.media.PreviewLog;

import java.io.StringReader;

class HourlyForecastParser extends AsyncTask<String, R.integer, WeatherDataCurrent> {
    private String jsonStringData;
    private WeatherHelperListener accuWeatherParserListener;
    private WeatherRequest.RequestType weatherRequestType = null;
    private boolean isToShowData;
    private WeatherDataHourly dataHourly;
    private WeatherDataCurrent dataObj;
    private boolean isDebugEnabled = true;
    private PreviewLog logger = new PreviewLog(this,isDebugEnabled);

    HourlyForecastParser(WeatherHelperListener accuWeatherParserListener,
                String jsonStringData, WeatherDataCurrent dataObj) {
        this.accuWeatherParserListener = accuWeatherParserListener;
        this.jsonStringData = jsonStringData;
        this.dataObj = dataObj;

    }

    public HourlyForecastParser(String jsonStringData2) {
        this.jsonStringData = jsonStringData2;
        // Marks the instance as display-only, so onPostExecute skips the listener, which this
        // constructor never assigns.
        isToShowData = true;

    }



    @Override
    protected WeatherDataCurrent doInBackground(String... params) {

        return parseHourlyForecast(jsonStringData);
    }

    @Override
    protected void onPostExecute(WeatherDataCurrent result) {
        if (!isToShowData) {
            accuWeatherParserListener.onParsingComplete();
        }
        super.onPostExecute(result);
    }

    private WeatherDataCurrent parseHourlyForecast(String response) {
        JSONArray jsontrainList = (JSONArray) JSONValue.parse(new StringReader(
                response));

        if (weatherRequestType == WeatherRequest.RequestType.HOURLY) {

            // Only a WeatherDataHourly holds the slot array; any other data object is returned
            // untouched.
            if (dataObj instanceof WeatherDataHourly) {
                dataHourly = (WeatherDataHourly) dataObj;


                WeatherDataHourly.EachHourData[] hourlydataArr = dataHourly.getHourlyData();

                // The slot array's length drives the loop, not the JSON array's size: slot i takes
                // JSON entry i, so 12 slots read entries 0 through 11.
                for (int i = 0; i < hourlydataArr.length; i++) {
                    WeatherDataHourly.EachHourData currentHour = hourlydataArr[i];
                    JSONObject objectHourly = (JSONObject) jsontrainList.get(i);
                    // The first slot shows current conditions: time and epoch come from the JSON
                    // entry, but description, icon and temperature come from dataObj's
                    // current-weather fields, and the icon goes through setWeatherIcon2 rather
                    // than setWeatherIcon.
                    if (i == 0) {

                        currentHour.setTime(objectHourly.get("DateTime"));
                        PreviewLog.logPreview("TOMAS 1 "+objectHourly.get("DateTime"));
                        currentHour.setWeatherDesc(dataObj
                                .getCurrentWeatherDesc());
                        PreviewLog.logPreview("TOMAS 2 "+dataObj.getCurrentWeatherDesc());
                        currentHour.setWeatherIcon2(dataObj
                                .getCurrentWeatherIcon());
                        PreviewLog.logPreview("TOMAS 3 "+dataObj.getCurrentWeatherIcon());
                        currentHour.setEpochTimeInMillis(objectHourly.get
                                ("EpochDateTime"));
                        PreviewLog.logPreview("TOMAS 4 "+objectHourly.get
                                ("EpochDateTime"));
                        currentHour.setTemperature(dataObj
                                .getCurrentTemp());
                        PreviewLog.logPreview("TOMAS 5 "+dataObj.getCurrentTemp());
                    } else {
                        currentHour.setTime(objectHourly.get("DateTime"));
                        PreviewLog.logPreview("TOMAS"+objectHourly.get("DateTime"));
                        currentHour.setWeatherDesc(objectHourly
                                .get("IconPhrase"));
                        currentHour.setWeatherIcon(objectHourly.get("WeatherIcon"));
                        currentHour.setEpochTimeInMillis(objectHourly
                                .get("EpochDateTime"));
                        PreviewLog.logPreview("TOMAS"+objectHourly
                                .get("EpochDateTime"));
                        // Temperature is nested, so it is read from the Value field of the entry's
                        // Temperature object.
                        currentHour
                                .setTemperature(((JSONObject) objectHourly.get("Temperature")).get("Value"));
                    }

                }
                // Sets the same array back after its elements were changed in place.
                dataHourly.setHourlyData(hourlydataArr);

            }
        }


        // Returns the instance it was given, so onPostExecute receives the caller's own object.
        return dataObj;
    }

    public WeatherRequest.RequestType getWeatherRequestType() {
        return weatherRequestType;
    }

    /**
     * Must be called before execute, because the background parse reads this field.
     */
    public void setWeatherRequestType(WeatherRequest.RequestType weatherRequestType) {
        this.weatherRequestType = weatherRequestType;
    }


}
