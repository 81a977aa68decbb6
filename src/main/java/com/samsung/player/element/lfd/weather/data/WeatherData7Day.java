/*
 * Holds a multi-day forecast as a fixed array of per-day records, on top of the current-conditions
 * fields inherited from WeatherDataCurrent. Each record's setters take a plain Object and convert
 * it. Temperatures must arrive as Double, icon, precipitation and epoch time as Long, and text
 * values are turned into strings with toString. Epoch time arrives in seconds and is kept in
 * milliseconds. The array is handed out and replaced by reference, so a caller that fills the
 * returned array writes straight into this object's records.
 */
package com.samsung.player.element.lfd.weather.data;

/**
 * The storage class of 7 day forecast data.
 * 
 **/
public class WeatherData7Day extends WeatherDataCurrent {

    /**
     * One day's forecast values. epochTime and weatherIcon are not reset in the constructor, so
     * they keep Java's default of 0 until their setters run.
     */
    public static class EachDayData {
        private long epochTime;
        private String day;
        private String imagePath;
        private double minTemp;
        private double maxTemp;
        private long precipitation;
        private long weatherIcon;
        private String weatherDesc;

        public EachDayData() {
            super();

            day = null;
            imagePath = null;
            minTemp = 0.0;
            maxTemp = 0.0;
            precipitation = 0;
            weatherDesc = null;
        }

        public String getDay() {
            return day;
        }

        /**
         * Accepts any object through toString, so a number such as 3 is stored as "3". A null
         * argument throws NullPointerException.
         */
        public void setDay(final Object aObject) {
            day = aObject.toString();
        }

        public String getImagePath() {
            return imagePath;
        }

        public void setImagePath(final String aString) {
            imagePath = aString;
        }

        public double getMinTemp() {
            return minTemp;
        }

        public void setMinTemp(final Object aObject) {
            // The cast requires a Double: an Integer or Long argument throws ClassCastException,
            // and null throws NullPointerException when unboxed. setMaxTemp follows the same rule.
            minTemp = ((Double) aObject).doubleValue();
        }

        public double getMaxTemp() {
            return maxTemp;
        }

        public void setMaxTemp(final Object aObject) {
            maxTemp = ((Double) aObject).doubleValue();
        }

        public long getWeatherIcon() {
            return weatherIcon;
        }

        public void setWeatherIcon(final Object aObject) {
            weatherIcon = ((Long) aObject).longValue();
        }
        
        public void setWeatherIcon2(final Object aObject) {
            // Same effect as setWeatherIcon: the Long is auto-unboxed into the primitive field,
            // and null throws NullPointerException.
            weatherIcon = (Long) aObject;
        }

        public String getWeatherDesc() {
            return weatherDesc;
        }

        public void setWeatherDesc(final Object aObject) {
            // A null argument leaves the previous description in place rather than clearing it.
            if (aObject != null) {
                weatherDesc = aObject.toString();
            }
        }

        public long getPrecipitation() {
            return precipitation;
        }

        public void setPrecipitation(final Object aObject) {
            // Auto-unboxing requires a Long, so an Integer argument fails the cast.
            precipitation = (Long) aObject;
        }
        
        public long getEpochTime() {
        	return epochTime;
        }
        
        public void setEpochTime(final Object aObject) {
        	// Converts seconds to milliseconds, for example 1500 becomes 1500000. The cast applies
        	// before the multiplication.
        	epochTime = ((Long) aObject) * 1000;
        }
    }

    /**
     * Eight records are created up front, so every index from 0 to 7 holds a non-null record
     * before any data is written.
     */
    private EachDayData dailyData[] = { 
        new EachDayData(),
        new EachDayData(),
        new EachDayData(),
        new EachDayData(),
        new EachDayData(),
        new EachDayData(),
        new EachDayData(),
        new EachDayData() 
    };

    /**
     * Returns the live array, not a copy, so changes made through it are seen by every holder of
     * this object.
     */
    public EachDayData[] getDailyData() {
        return dailyData;
    }

    /**
     * Stores the given array by reference. getDailyData then returns exactly this array, whatever
     * its length or contents, including null.
     */
    public void setDailyData(EachDayData[] dailyData) {
        this.dailyData = dailyData;
    }
	
}
