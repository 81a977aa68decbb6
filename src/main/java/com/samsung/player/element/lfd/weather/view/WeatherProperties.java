/*
 * Mutable holder for everything one weather view renders: layout and background codes, the sizes,
 * the temperature unit and time settings, location text, current and forecast values, and the
 * lists of status labels and values. Every setter stores its argument as given, with no validation
 * or conversion. Every getter returns the stored value. Fields that are never set keep Java
 * defaults (0, null, '\0') until a player fills them.
 */
package com.samsung.player.element.lfd.weather.view;

import java.io.File;
import java.util.List;

/**
 * What a weather view draws. The players fill it; AccuWeatherView and WeatherHelper read it and
 * keep the bitmap size in it.
 */
public class WeatherProperties {

    /** Layout: 0 hourly, 1 today, 2 seven days. */
    private int type;
    /**
     * Not tied to modelWidth or modelHeight in this class; each of the four sizes is set and read
     * on its own and is 0 until set.
     */
    private int width;
    private int height;
    private int modelWidth;
    private int modelHeight;
    /** Background: 0 colour by weather, 1 the city photo file, 2 the weather image. */
    private int backgroundType;
    private File backgroundImageFile;
    /**
     * Stored as given, with no range check.
     */
    private int fillOpacity;
    /** 'c' for Celsius, any other for Fahrenheit. */
    private char temperatureUnit;
    /**
     * Any int is accepted; this class gives its values no meaning.
     */
    private int timeFormat;
    /** GMT offset in hours, e.g. "5.5". */
    private String timeZone;
    private String city;
    private String country;
    private String cityString;
    private String countryString;
    private String locationTime;
    private long epochTimeInMillis;
    private String sourceString;
    private String weatherIconNo;
    /**
     * Temperatures are held as text and are not converted here when temperatureUnit changes.
     */
    private String temperature;
    private String minTemperature;
    private String maxTemperature;
    private String todayWeatherStatus1;
    private String todayWeatherStatusValue1;
    /**
     * Each list is held by reference: the setter keeps the caller's list itself, not a copy, and
     * the getter returns that same list. Changes made later by either side show through, and each
     * list is null until set.
     */
    private List<String> weatherPropertiesList;
    private List<String> hourlyWeatherStatusList;
    private List<String> hourlyWeatherValuesList;
    private List<String> weeklyStatusList;
    private List<String> weeklyStatusList1;
    private List<String> weeklyValueList1;
    private List<String> weeklyValueList2;

    /**
     * Returns 0, the hourly layout, until setType is called; any other int, such as 7, is also
     * stored unchecked.
     */
    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getModelWidth() {
        return modelWidth;
    }

    public void setModelWidth(int modelWidth) {
        this.modelWidth = modelWidth;
    }

    public int getModelHeight() {
        return modelHeight;
    }

    public void setModelHeight(int modelHeight) {
        this.modelHeight = modelHeight;
    }

    /**
     * Returns 0, colour by weather, until set; values outside 0 to 2 are stored as they are.
     */
    public int getBackgroundType() {
        return backgroundType;
    }

    public void setBackgroundType(int backgroundType) {
        this.backgroundType = backgroundType;
    }

    public File getBackgroundImageFile() {
        return backgroundImageFile;
    }

    /**
     * Stored whatever backgroundType is; by the field's note, only background type 1 uses this
     * file.
     */
    public void setBackgroundImageFile(File backgroundImageFile) {
        this.backgroundImageFile = backgroundImageFile;
    }

    public int getFillOpacity() {
        return fillOpacity;
    }

    public void setFillOpacity(int fillOpacity) {
        this.fillOpacity = fillOpacity;
    }

    public char getTemperatureUnit() {
        return temperatureUnit;
    }

    public void setTemperatureUnit(char temperatureUnit) {
        this.temperatureUnit = temperatureUnit;
    }

    public int getTimeFormat() {
        return timeFormat;
    }

    public void setTimeFormat(int timeFormat) {
        this.timeFormat = timeFormat;
    }

    public String getTimeZone() {
        return timeZone;
    }

    /**
     * Kept as text and never parsed here, so any string is accepted.
     */
    public void setTimeZone(String timeZone) {
        this.timeZone = timeZone;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getCityString() {
        return cityString;
    }

    public void setCityString(String cityString) {
        this.cityString = cityString;
    }

    public String getCountryString() {
        return countryString;
    }

    public void setCountryString(String countryString) {
        this.countryString = countryString;
    }

    public void setLocationTime(String locationTime) {
        this.locationTime = locationTime;
    }

    public void setEpochTimeInMillis(long epochTimeInMillis) {
        this.epochTimeInMillis = epochTimeInMillis;
    }

    public String getSourceString() {
        return sourceString;
    }

    public void setSourceString(String sourceString) {
        this.sourceString = sourceString;
    }

    public String getWeatherIconNo() {
        return weatherIconNo;
    }

    public void setWeatherIconNo(String weatherIconNo) {
        this.weatherIconNo = weatherIconNo;
    }

    public String getTemperature() {
        return temperature;
    }

    public void setTemperature(String temperature) {
        this.temperature = temperature;
    }

    public String getMinTemperature() {
        return minTemperature;
    }

    public void setMinTemperature(String minTemperature) {
        this.minTemperature = minTemperature;
    }

    public String getMaxTemperature() {
        return maxTemperature;
    }

    public void setMaxTemperature(String maxTemperature) {
        this.maxTemperature = maxTemperature;
    }

    public String getTodayWeatherStatus1() {
        return todayWeatherStatus1;
    }

    public void setTodayWeatherStatus1(String todayWeatherStatus1) {
        this.todayWeatherStatus1 = todayWeatherStatus1;
    }

    public String getTodayWeatherStatusValue1() {
        return todayWeatherStatusValue1;
    }

    public void setTodayWeatherStatusValue1(String todayWeatherStatusValue1) {
        this.todayWeatherStatusValue1 = todayWeatherStatusValue1;
    }

    public List<String> getWeatherPropertiesList() {
        return weatherPropertiesList;
    }

    public void setWeatherPropertiesList(List<String> weatherPropertiesList) {
        this.weatherPropertiesList = weatherPropertiesList;
    }

    public List<String> getHourlyWeatherStatusList() {
        return hourlyWeatherStatusList;
    }

    public void setHourlyWeatherStatusList(List<String> hourlyWeatherStatusList) {
        this.hourlyWeatherStatusList = hourlyWeatherStatusList;
    }

    public List<String> getHourlyWeatherValuesList() {
        return hourlyWeatherValuesList;
    }

    public void setHourlyWeatherValuesList(List<String> hourlyWeatherValuesList) {
        this.hourlyWeatherValuesList = hourlyWeatherValuesList;
    }

    public List<String> getWeeklyStatusList() {
        return weeklyStatusList;
    }

    public void setWeeklyStatusList(List<String> weeklyStatusList) {
        this.weeklyStatusList = weeklyStatusList;
    }

    public List<String> getWeeklyStatusList1() {
        return weeklyStatusList1;
    }

    public void setWeeklyStatusList1(List<String> weeklyStatusList1) {
        this.weeklyStatusList1 = weeklyStatusList1;
    }

    public List<String> getWeeklyValueList1() {
        return weeklyValueList1;
    }

    public void setWeeklyValueList1(List<String> weeklyValueList1) {
        this.weeklyValueList1 = weeklyValueList1;
    }

    public List<String> getWeeklyValueList2() {
        return weeklyValueList2;
    }

    public void setWeeklyValueList2(List<String> weeklyValueList2) {
        this.weeklyValueList2 = weeklyValueList2;
    }
}
