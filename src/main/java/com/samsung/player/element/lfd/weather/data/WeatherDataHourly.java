/*
 * Adds the current wind speed and a fixed set of six per-hour records to the inherited current
 * conditions. Wind speed is kept in two slots, chosen by the unit argument on both read and write.
 * Each hourly record converts Object arguments as it stores them, with epoch time turned from
 * seconds into milliseconds. getHourlyData hands out a copy of the array, but that copy still
 * points to the same record objects.
 */
package com.samsung.player.element.lfd.weather.data;

public class WeatherDataHourly extends WeatherDataCurrent {

    public static final int SPEED_IN_KM_PER_HOUR = 0;
    public static final int SPEED_IN_MILES_PER_HOUR = 1;
    
    private String currentWindLocalizedName;
    private double currentWindSpeedInKmPerHour = 0.0;
    private double currentWindSpeedInMilesPerHour = 0.0;
    
    public double getCurrentWindSpeed(int unit) {
        // Any unit other than SPEED_IN_KM_PER_HOUR selects the miles slot, so passing 5 returns
        // the miles value.
        return (unit == SPEED_IN_KM_PER_HOUR ? 
                currentWindSpeedInKmPerHour : currentWindSpeedInMilesPerHour);
    }

    public void setCurrentWindSpeed(Object aObject, int unit) {
        // A speed must be a Double. The unit argument picks the slot, and each slot is updated
        // only by its own call.
        if (unit == SPEED_IN_KM_PER_HOUR) {
            currentWindSpeedInKmPerHour = ((Double) aObject).doubleValue();
        } 
        else {
            currentWindSpeedInMilesPerHour = ((Double) aObject).doubleValue();
        }
    }
    
    /**
     * One hour's forecast. The temperature starts at 0.0, and the other numeric fields start at
     * Java's default of 0.
     */
    public static class EachHourData {
    	private long epochTimeInMillis;
        private String time;
        private double temperature = 0.0;
        private String weatherDesc;
        private long weatherIcon;

        public String getTime() {
            return time;
        }

        public void setTime(Object aObject) {
            this.time = aObject.toString();
        }

        public double getTemperature() {
            return temperature;
        }

        public void setTemperature(Object aObject) {
            temperature = ((Double) aObject).doubleValue();
        }

        public String getWeatherDesc() {
            return weatherDesc;
        }

        public void setWeatherDesc(Object aObject) {
            // A null argument keeps the earlier description rather than clearing it.
            if (aObject != null) {
                weatherDesc = aObject.toString();
            }
        }

        public long getWeatherIcon() {
            return weatherIcon;
        }

        public void setWeatherIcon(Object aObject) {
            weatherIcon = (Long) aObject;
        }
        
        public void setWeatherIcon2(final Object aObject) {
        	weatherIcon = (Long) aObject;
        }
        
        public long getEpochTimeInMillis() {
        	return epochTimeInMillis;
        }
        
        public void setEpochTimeInMillis(final Object aObject) {
        	// The cast binds before the multiplication, so the Long is unboxed and then scaled: 60
        	// seconds becomes 60000.
        	epochTimeInMillis = (Long) aObject * 1000;
        }
    }
    
    /**
     * Six records are created up front, one for each index from 0 to 5.
     */
    private EachHourData hourlyData[] = { 
        new EachHourData(),
        new EachHourData(),
        new EachHourData(),
        new EachHourData(),
        new EachHourData(),
        new EachHourData(), 
    };

    public EachHourData[] getHourlyData() {
        // The copy is shallow. Reordering the returned array does not affect this object, but
        // calling a setter on one of its records changes the stored data.
        return hourlyData.clone();
    }

    public void setHourlyData(EachHourData[] aData) {
        // Stores the caller's array by reference, so later getHourlyData calls copy whatever this
        // array holds at that time.
        this.hourlyData = aData;
    }

	public String getCurrentWindLocalizedName() {
		return currentWindLocalizedName;
	}

	public void setCurrentWindLocalizedName(Object currentWindLocalizedName) {
		// Converted with toString, so a null argument throws NullPointerException.
		this.currentWindLocalizedName = currentWindLocalizedName.toString();
	}
}
