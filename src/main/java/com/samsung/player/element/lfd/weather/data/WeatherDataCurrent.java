/*
 * Holds the current conditions for one location as typed fields, filled from loosely typed Object
 * values by casting setters. Precipitation is kept in separate day and night slots.
 * getCurrentWeatherPrecipitation chooses between them using the flag stored by setDayTime. Some
 * temperature setters write a preview log line. The two city image path setters rewrite a size
 * token in the path as they store it. Subclasses inherit all of these fields.
 */
package com.samsung.player.element.lfd.weather.data;

import app.media.PreviewLog;

public class WeatherDataCurrent {

    /**
     * Sizes for hourly and daily data, shared with the subclasses that extend this class.
     */
    public static final int HOURS_OF_WHICH_DATA_WANT = 6;
    public static final int DAYS_OF_WHICH_DATA_WANT = 7;

    private String mCurrentCityImageSorce = null;
    private String mCurrentDate = null;
    private String mCurrentWeatherCountryId = null;
    private String mCurrentTimeZone = null;
    private String mCurrentWeatherDesc = null;
    /**
     * No initializer here, so the icon reads as 0 until setCurrentWeatherIcon runs.
     */
    private long mCurrentWeatherIcon;
    private long mCurrentWeatherPrecipitationOfDay = 0;
    private long mCurrentWeatherPrecipitationOfNight = 0;
    private double mCurrentTemp = 0.0;
    private double mCurrentTempC = 0.0;
    private double mCurrentReelFeelTemp = 0.0;
    private double mCurrentMinTemp = 0.0;
    private double mCurrentMaxTemp = 0.0;
    private String mCurrentWeatherCity = null;
    private String mCurrentWeatherCountry = null;
    private String mCurrentCityPortraitImagePath = null;
    private String mCurrentCityLandscapeImagePath = null;
    private long epochTimeInMillis;
    private boolean isDayTime;
    
    
    /**
     * The logger instance is built with debugging off. The setters below log through the static
     * PreviewLog.logPreview call instead of this instance.
     */
    private boolean isDebugEnabled = false;
    private PreviewLog logger = new PreviewLog(this, isDebugEnabled);
    
    public String getCurrentWeatherDesc() {
        return mCurrentWeatherDesc;
    }

    public void setCurrentWeatherDesc(Object aObject) {
        mCurrentWeatherDesc = aObject.toString();
    }

    public long getCurrentWeatherPrecipitation() {
        // The result depends on the flag last stored by setDayTime, not on the argument used when
        // storing. Before setDayTime is called, the flag is false, so the night value is returned.
        if (isDayTime()) {
            return mCurrentWeatherPrecipitationOfDay;
        }
        else {
            return mCurrentWeatherPrecipitationOfNight;
        }
    }

    public void setCurrentWeatherPrecipitation(Object aObject, boolean isDayTime) {
        // The boolean argument alone chooses the slot. For example,
        // setCurrentWeatherPrecipitation(40L, true) fills only the day slot, and the getter
        // returns 40 only after setDayTime(true).
        if (isDayTime) {
            mCurrentWeatherPrecipitationOfDay = (Long) aObject;
        }
        else {
            mCurrentWeatherPrecipitationOfNight = (Long) aObject;
        }
    }

    public double getCurrentTemp() {
        return mCurrentTemp;
    }

    public void setCurrentTemp(Object aObject) {
        // The argument must be a Double. An Integer throws ClassCastException, and null throws
        // NullPointerException.
        mCurrentTemp = ((Double) aObject).doubleValue();
        
        // Logs the raw argument, while setCurrentMinTemp logs the stored double.
        PreviewLog.logPreview("wdc setCurrentTemp " + aObject);
    }

    public double getCurrentTempC() {
        return mCurrentTempC;
    }

    public void setCurrentTempC(Object aObject) {
        this.mCurrentTempC = ((Double) aObject).doubleValue();
        
        PreviewLog.logPreview("wdc setCurrentTempC " + aObject);
    }

    public double getCurrentMinTemp() {
        return mCurrentMinTemp;
    }

    public void setCurrentMinTemp(Object aObject) {
        mCurrentMinTemp = ((Double) aObject).doubleValue();
        
        PreviewLog.logPreview("wdc setCurrentMinTemp " + mCurrentMinTemp);
    }

    public double getCurrentMaxTemp() {
        return mCurrentMaxTemp;
    }

    public void setCurrentMaxTemp(Object aObject) {
        mCurrentMaxTemp = ((Double) aObject).doubleValue();
    }

    public String getCurrentWeatherCity() {
        return mCurrentWeatherCity;
    }

    public void setCurrentWeatherCity(Object aObject) {
        mCurrentWeatherCity = aObject.toString();
    }

    public String getCurrentWeatherCountry() {
        return mCurrentWeatherCountry;
    }

    public void setCurrentWeatherCountry(Object aObject) {
        mCurrentWeatherCountry = aObject.toString();
    }

    public String getCurrentCityPortraitImagePath() {
        return mCurrentCityPortraitImagePath;
    }

    public void setCurrentCityPortraitImagePath(Object aObject) {
        mCurrentCityPortraitImagePath = (String) aObject;
        // Every occurrence of "P_L" is replaced, so "a_P_L.jpg" becomes "a_PHD_XXL.jpg". A path
        // without the token is stored unchanged, and a null argument throws NullPointerException
        // at replace.
        mCurrentCityPortraitImagePath = mCurrentCityPortraitImagePath.replace("P_L", "PHD_XXL");
    }

    public String getCurrentCityLandscapeImagePath() {
        return mCurrentCityLandscapeImagePath;
    }
    
    public void setCurrentCityLandscapeImagePath(Object aObject) {
        mCurrentCityLandscapeImagePath = (String) aObject;
        // Same rewrite for landscape paths: "a_L_L.jpg" becomes "a_LHD_XXL.jpg".
        mCurrentCityLandscapeImagePath = mCurrentCityLandscapeImagePath.replace("L_L", "LHD_XXL");
    }
    
    private boolean isDayTime() {
        return isDayTime;
    }

    public void setDayTime(Object aDayTime) {
        // Unboxes a Boolean, so null throws NullPointerException and the previous flag is kept.
        isDayTime = (Boolean) aDayTime;
    }
    
    public String getCurrentDate() {
        return mCurrentDate;
    }
    
    public void setCurrentDate(Object aObject) {
        mCurrentDate = aObject.toString();
    }
    
    public String getCurrentCityImageSorce() {
		return mCurrentCityImageSorce;
	}

	public void setCurrentCityImageSorce(Object aObject) {
		this.mCurrentCityImageSorce = aObject.toString();
	}
	
    public long getCurrentWeatherIcon() {
        return mCurrentWeatherIcon;
    }
    
    public void setCurrentWeatherIcon(Object aObject) {
        // Requires a Long, so an Integer argument throws ClassCastException.
        mCurrentWeatherIcon = (Long) aObject;
    }
    
    public String getCurrentWeatherCountryId() {
        return mCurrentWeatherCountryId;
    }
    
    public void setCurrentWeatherCountryId(final Object aObject) {
        mCurrentWeatherCountryId = aObject.toString();
    }
    
    public double getCurrentReelFeelTemp() {
        return mCurrentReelFeelTemp;
    }
    
    public void setCurrentReelFeelTemp(final Object aObject) {
        mCurrentReelFeelTemp = (Double) aObject;
    }
    
    public long getEpochTimeInMillis() {
        return epochTimeInMillis;
    }
    
    public void setEpochTimeInMillis(final Object aEpochTime) {
        // Converts seconds to milliseconds, for example 90 becomes 90000.
        epochTimeInMillis = ((Long) aEpochTime) * 1000;
    }
    
    public String getCurrentTimeZone() {
        return mCurrentTimeZone;
    }
    
    public void setCurrentTimeZone(Object aObject) {
        mCurrentTimeZone = aObject.toString();
    }
}
