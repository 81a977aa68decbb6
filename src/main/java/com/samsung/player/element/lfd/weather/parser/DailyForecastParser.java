/*
 * Parses the daily forecast JSON in the background into the shared data object and signals
 * completion on the main thread. The first forecast entry gives today's day and night
 * precipitation and the minimum and maximum temperatures. For seven-day requests on a seven-day
 * data object, every daily slot is filled from the matching forecast entry. The one-argument
 * constructor sets isToShowData, which skips the callback, and with no data object the parse is
 * skipped.
 */
package com.samsung.player.element.lfd.weather.parser;

import android.R;
import android.os.AsyncTask;

import com.samsung.player.element.lfd.weather.WeatherRequest;
import com.samsung.player.element.lfd.weather.data.WeatherData7Day;
import com.samsung.player.element.lfd.weather.data.WeatherDataCurrent;

import java.io.StringReader;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;
import app.media.PreviewLog;

public class DailyForecastParser extends AsyncTask<String, R.integer, WeatherDataCurrent> {

    private String jsonStringData;
    private WeatherDataCurrent dataObj;
    private WeatherData7Day data7Day;
    private WeatherHelperListener accuWeatherParserListener;
    private WeatherRequest.RequestType weatherRequestType = null;
    private boolean isToShowData;
    private boolean isDebugEnabled = true;
    private PreviewLog logger = new PreviewLog(this, isDebugEnabled);

    DailyForecastParser(WeatherHelperListener accuWeatherParserListener, String jsonStringData, WeatherDataCurrent dataObj) {
        this.accuWeatherParserListener = accuWeatherParserListener;
        this.jsonStringData = jsonStringData;
        this.dataObj = dataObj;
    }

    public DailyForecastParser(String jsonStringData) {
        this.jsonStringData = jsonStringData;
        this.isToShowData = true;
    }

    @Override
    protected WeatherDataCurrent doInBackground(String... params) {
        // Checked before parsing, so without a data object the response is never read.
        if (dataObj == null) {
            return null;
        }
        return parseDailyForecast(this.jsonStringData);
    }

    @Override
    protected void onPostExecute(WeatherDataCurrent result) {

        if (!isToShowData) {
            accuWeatherParserListener.onParsingComplete();
        }
        super.onPostExecute(result);
    }

    private WeatherDataCurrent parseDailyForecast(String responseString) {

        PreviewLog.logPreview("parseUrl2Data ");
        JSONObject parentObj = (JSONObject) JSONValue.parse(new StringReader(
                responseString));

        // The response is an object rather than an array as in current conditions, and the
        // forecasts sit under DailyForecasts.
        JSONArray forecast = (JSONArray) parentObj.get("DailyForecasts");
        JSONObject object = (JSONObject) forecast.get(0);

        JSONObject dayObject = (JSONObject) object.get("Day");
        // The boolean marks the value as daytime (true) or nighttime (false).
        dataObj.setCurrentWeatherPrecipitation(dayObject.get("PrecipitationProbability"), true);

        JSONObject nightObject = (JSONObject) object.get("Night");
        dataObj.setCurrentWeatherPrecipitation(nightObject.get("PrecipitationProbability"), false);

        JSONObject tempObject = (JSONObject) object.get("Temperature");
        JSONObject minObject = (JSONObject) tempObject.get("Minimum");
        dataObj.setCurrentMinTemp(minObject.get("Value"));

        JSONObject maxObject = (JSONObject) tempObject.get("Maximum");
        dataObj.setCurrentMaxTemp(maxObject.get("Value"));

        // Both the request type and the runtime type must match; otherwise only today's values are
        // stored.
        if(weatherRequestType == WeatherRequest.RequestType.SEVEN_DAYS && dataObj instanceof WeatherData7Day){
            data7Day = (WeatherData7Day) dataObj;
            WeatherData7Day.EachDayData[] eachDayData = data7Day.getDailyData();

            // The loop length comes from the data object's slots, not from the JSON, so the
            // forecast array needs at least that many entries; with seven slots it reads entries 0
            // to 6.
            for (int i=0; i<eachDayData.length; i++){

                JSONObject eachFrcst = (JSONObject) forecast.get(i);

                eachDayData[i].setDay(eachFrcst.get("Date"));
                eachDayData[i].setEpochTime(eachFrcst.get("EpochDate"));

                JSONObject tempObj = (JSONObject) eachFrcst.get("Temperature");
                JSONObject mintTemp = (JSONObject) tempObj.get("Minimum");

                eachDayData[i].setMinTemp(mintTemp.get("Value"));

                JSONObject maxTemp = (JSONObject) tempObj.get("Maximum");

                eachDayData[i].setMaxTemp(maxTemp.get("Value"));

                // Today's slot takes icon, text and precipitation from the data object instead of
                // the forecast's Day block: the icon and text are whatever the current-conditions
                // parse has stored so far, and the precipitation is the value set above.
                if (i == 0 ){
                    eachDayData[i].setWeatherIcon2(dataObj.getCurrentWeatherIcon());
                    eachDayData[i].setWeatherDesc(dataObj.getCurrentWeatherDesc());
                    eachDayData[i].setPrecipitation(dataObj.getCurrentWeatherPrecipitation());
                }else{
                    JSONObject dayJsonObject = (JSONObject) eachFrcst.get("Day");
                    eachDayData[i].setWeatherIcon(dayJsonObject.get("Icon") );

                    eachDayData[i].setWeatherDesc(dayJsonObject.get("IconPhrase"));
                    eachDayData[i].setPrecipitation(dayJsonObject.get("PrecipitationProbability"));
                }

                PreviewLog.logPreview("parseUrl2Data" + i + eachDayData[i].getWeatherDesc());
            }
            data7Day.setDailyData(eachDayData);

        }
        return dataObj;
    }


    public WeatherRequest.RequestType getWeatherRequestType() {
        return weatherRequestType;
    }

    public void setWeatherRequestType(WeatherRequest.RequestType weatherRequestType) {
        this.weatherRequestType = weatherRequestType;
    }
}
