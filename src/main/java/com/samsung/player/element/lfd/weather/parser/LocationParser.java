/*
 * Parses the location JSON in the background, fills the city name, country id and name, and GMT
 * offset into the shared data object, then signals completion on the main thread. The one-argument
 * constructor sets isToShowData, which skips the callback, and a null data object skips the parse.
 */
package com.samsung.player.element.lfd.weather.parser;

import android.os.AsyncTask;

import com.samsung.player.element.lfd.weather.WeatherRequest;
import com.samsung.player.element.lfd.weather.data.WeatherDataCurrent;

import java.io.StringReader;

import org.json.simple.JSONObject;
import org.json.simple.JSONValue;

/*
 * Parses the location response.
 */
class LocationParser extends AsyncTask<String, Integer, WeatherDataCurrent> {

    private String jsonStringData;
    private WeatherDataCurrent dataObj;
    private WeatherHelperListener accuWeatherParserListener;
    private WeatherRequest.RequestType weatherRequestType = null;
    /**
     * False for the three-argument constructor, so its completion reaches the listener.
     */
    private boolean isToShowData;

    LocationParser(WeatherHelperListener accuWeatherParserListener, String jsonStringData,
                         WeatherDataCurrent dataObj) {
        this.accuWeatherParserListener = accuWeatherParserListener;
        this.jsonStringData = jsonStringData;
        this.dataObj = dataObj;
    }


    public LocationParser(String jsonStringData) {
        this.jsonStringData = jsonStringData;
        this.isToShowData = true;
    }


    @Override
    protected WeatherDataCurrent doInBackground(String... params) {
        if (dataObj == null) {
            return null;
        }
        return parseLocation(this.jsonStringData);
    }

    @Override
    protected void onPostExecute(WeatherDataCurrent result) {
        // Fires even when parsing was skipped, so the parent's count still advances.
        if (!isToShowData) {
            accuWeatherParserListener.onParsingComplete();
        }
        super.onPostExecute(result);
    }

    private WeatherDataCurrent parseLocation(String responseString) {

        JSONObject mObject = (JSONObject) JSONValue.parse(new StringReader(
                responseString));


        // Uses "LocalizedName" unless it is null or blank, else "EnglishName".
        String localizedName = (String) mObject.get("LocalizedName");
        // The String cast above fails if LocalizedName holds a non-string JSON value.
        if (localizedName != null && !localizedName.isEmpty() && !localizedName.trim().isEmpty()){
            dataObj.setCurrentWeatherCity(mObject.get("LocalizedName"));
        }else {
            dataObj.setCurrentWeatherCity(mObject.get("EnglishName"));
        }

        // Country parsing
        JSONObject countryObject = (JSONObject) mObject.get("Country");
        // Both values come from the nested Country object, and the country name is always the
        // English one even when the city name is localized.
        dataObj.setCurrentWeatherCountryId(countryObject.get("ID"));
        dataObj.setCurrentWeatherCountry(countryObject.get("EnglishName"));

        JSONObject timeZoneObj = (JSONObject) mObject.get("TimeZone");
        // GmtOffset is passed to the setter as the raw parsed value.
        dataObj.setCurrentTimeZone(timeZoneObj.get("GmtOffset"));

        return dataObj;
    }


    public WeatherRequest.RequestType getWeatherRequestType() {
        return weatherRequestType;
    }

    public void setWeatherRequestType(WeatherRequest.RequestType weatherRequestType) {
        this.weatherRequestType = weatherRequestType;
    }
}
