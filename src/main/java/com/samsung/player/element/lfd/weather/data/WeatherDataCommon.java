/*
 * Keeps parsed weather values as strings in one shared object, reached through getInstance,
 * alongside the typed fields inherited from WeatherDataCurrent. There are single values for the
 * current location, temperature, precipitation and wind. There are also parallel arrays indexed by
 * day (0 to 6), by hour (0 to 5) and by photo (0 to 3). Setters take an Object and convert it in
 * one of two ways. A (String) cast keeps null but throws ClassCastException for non-strings.
 * toString accepts numbers but throws NullPointerException on null. Callers write values into the
 * shared instance and later read them back by the same index.
 */
package com.samsung.player.element.lfd.weather.data;

public class WeatherDataCommon extends WeatherDataCurrent {
    /**
     * Named indices into the per-day arrays: DAY_CURRENT is slot 0 and DAY_6THNEXT is slot 6, the
     * last valid index of a seven-element array.
     */
    public static final int DAY_CURRENT = 0;
    public static final int DAY_1STNEXT = 1;
    public static final int DAY_2NDNEXT = 2;
    public static final int DAY_3RDNEXT = 3;
    public static final int DAY_4THNEXT = 4;
    public static final int DAY_5THNEXT = 5;
    public static final int DAY_6THNEXT = 6;
    /**
     * Sizes the three parallel photo arrays, so valid photo indices are 0 to 3.
     */
    public static final int NO_OF_PHOTOS_LINKS = 4;
    /**
     * These hide the inherited constants of the same names in WeatherDataCurrent. They currently
     * share the same values, 7 and 6. The arrays below are sized by these copies, so changing only
     * the parent's values would not resize them.
     */
    public static final int DAYS_OF_WHICH_DATA_WANT = 7;
    public static final int HOURS_OF_WHICH_DATA_WANT = 6;

    /**
     * The single shared instance, created lazily on the first getInstance call and never replaced
     * afterwards.
     */
    private static WeatherDataCommon dataWarehouse = null;

    /**
     * The single-value fields below start as null and stay null until their setter runs, so
     * readers must expect null before data has been loaded.
     */
    private String dataCityName;
    private String dataCountryId;
    private String dataCountryLocalisedName;
    private String dataCountryEnglishName;
    private String dataPrecipitationMetricValue;
    private String dataPrecipitationMetricUnit;
    private String dataPrecipitationMetricUnitType;
    private String dataPrecipitationImperialValue;
    private String dataPrecipitationImperialUnit;
    private String dataPrecipitationImperialUnitType;
    private String dataMinimumTemperatureValue;
    private String dataMinimumTemperatureUnit;
    private String dataMinimumTemperatureUnitType;
    private String dataMaximumTemperatureValue;
    private String dataMaximumTemperatureUnit;
    private String dataMaximumTemperatureUnitType;
    private String dataWeatherText;
    private String dataTemperaureCurrent;
    private String dataDateTimeDay;
    
    private String dataTemperatureMetricValue;
    private String dataTemperatureMetricUnit;
    private String dataTemperatureMetricUnitType;
    private String dataTemperatureImperialValue;
    private String dataTemperatureImperialUnit;
    private String dataTemperatureImperialUnitType;
    
    private String dataWindSpeedValue;
    private String dataWindSpeedUnit;
    private String dataWindSpeedUnitType;
    
    /**
     * These three arrays are parallel: the same index describes one photo across description,
     * landscape link and portrait link.
     */
    private String photosDescription[] = new String[NO_OF_PHOTOS_LINKS];
    private String photosLandscapeLink[] = new String[NO_OF_PHOTOS_LINKS];
    private String photosportraitLink[] = new String[NO_OF_PHOTOS_LINKS];

    /**
     * The per-day arrays are parallel. A given day index, for example DAY_1STNEXT (1), selects
     * that day's date, minimum and maximum temperature triples, phrases and precipitation hours.
     * Unset slots hold null.
     */
    private String dataDateOfTheDay[] = new String[DAYS_OF_WHICH_DATA_WANT];
    private String dataMinimumTemperatureValueOnDay[] = new String[DAYS_OF_WHICH_DATA_WANT];
    private String dataMinimumTemperatureUnitOnDay[] = new String[DAYS_OF_WHICH_DATA_WANT];
    private String dataMinimumTemperatureUnitTypeOnDay[] = new String[DAYS_OF_WHICH_DATA_WANT];
    private String dataMaximumTemperatureValueOnDay[] = new String[DAYS_OF_WHICH_DATA_WANT];
    private String dataMaximumTemperatureUnitOnDay[] = new String[DAYS_OF_WHICH_DATA_WANT];
    private String dataMaximumTemperatureUnitTypeOnDay[] = new String[DAYS_OF_WHICH_DATA_WANT];
    /**
     * The hourly arrays are sized by HOURS_OF_WHICH_DATA_WANT, so valid hour indices are 0 to 5.
     */
    private String dataTemperatureValueAtHour [] = new String[HOURS_OF_WHICH_DATA_WANT];
    private String dataTemperatureUnitAtHour [] = new String[HOURS_OF_WHICH_DATA_WANT];
    private String dataTemperatureUnitTypeAtHour [] = new String[HOURS_OF_WHICH_DATA_WANT];
    private String dataShortPhraseOnDay[] = new String[DAYS_OF_WHICH_DATA_WANT];
    private String dataLongPhraseOnDay[] = new String[DAYS_OF_WHICH_DATA_WANT];
    private String dataHoursOfPrecipitationOnDay[] = new String[DAYS_OF_WHICH_DATA_WANT];

    /**
     * This method is used to get the instance for WeatherDataCommon.
     */
    public static synchronized WeatherDataCommon getInstance() {
        // The synchronized method guarantees that two threads calling at once cannot both see null
        // and create two instances. Only creation is guarded: the getters and setters below are
        // not synchronized.
        if (dataWarehouse == null) {
            dataWarehouse = new WeatherDataCommon();
        }
        return dataWarehouse;
    }

    public String getDataDateTimeDay() {
        return dataDateTimeDay;
    }

    public void setDataDateTimeDay(Object dataDateTimeDay) {
        // The cast requires a String. Null is stored as null, while a Long or Double argument
        // throws ClassCastException. The same rule holds for every setter here that casts with
        // (String).
        this.dataDateTimeDay = (String) dataDateTimeDay;
    }

    public String getDataWeatherText() {
        return dataWeatherText;
    }

    public void setDataWeatherText(Object dataWeatherText) {
        this.dataWeatherText = (String) dataWeatherText;
    }

    public String getDataTemperaureCurrent() {
        return dataTemperaureCurrent;
    }

    public void setDataTemperaureCurrent(Object dataTemperaureCurrent) {
        // The field name is spelled "Temperaure", and callers must use that exact spelling for
        // both the getter and the setter.
        this.dataTemperaureCurrent = (String) dataTemperaureCurrent;
    }

    public String getDataCityName() {
        return dataCityName;
    }

    public void setDataCityName(Object dataCityName) {
        this.dataCityName = (String) dataCityName;
    }

    public String getDataCountryId() {
        return dataCountryId;
    }

    public void setDataCountryId(Object dataCountryId) {
        this.dataCountryId = (String) dataCountryId;
    }

    public String getDataCountryLocalisedName() {
        return dataCountryLocalisedName;
    }

    public void setDataCountryLocalisedName(Object dataCountryLocalisedName) {
        this.dataCountryLocalisedName = (String) dataCountryLocalisedName;
    }

    public String getDataCountryEnglishName() {
        return dataCountryEnglishName;
    }

    public void setDataCountryEnglishName(Object dataCountryEnglishName) {
        this.dataCountryEnglishName = (String) dataCountryEnglishName;
    }

    public String getDataPrecipitationMetricValue() {
        return dataPrecipitationMetricValue;
    }

    public void setDataPrecipitationMetricValue(Object dataPrecipitationMetricValue) {
        // toString lets numbers through, so a Double 2.5 is stored as "2.5". A null argument
        // throws NullPointerException instead of clearing the field.
        this.dataPrecipitationMetricValue = dataPrecipitationMetricValue.toString();
    }

    public String getDataPrecipitationMetricUnit() {
        return dataPrecipitationMetricUnit;
    }

    public void setDataPrecipitationMetricUnit(Object dataPrecipitationMetricUnit) {
        // The unit is cast, not converted, so a non-String argument throws ClassCastException even
        // though the neighbouring value setter accepts numbers.
        this.dataPrecipitationMetricUnit = (String) dataPrecipitationMetricUnit;
    }

    public String getDataPrecipitationMetricUnitType() {
        return dataPrecipitationMetricUnitType;
    }

    public void setDataPrecipitationMetricUnitType(Object dataPrecipitationMetricUnitType) {
        // The unit type is converted with toString, so an Integer such as 3 is stored as "3".
        this.dataPrecipitationMetricUnitType = dataPrecipitationMetricUnitType.toString();
    }

    public String getDataPrecipitationImperialValue() {
        return dataPrecipitationImperialValue;
    }

    public void setDataPrecipitationImperialValue(Object dataPrecipitationImperialValue) {
        this.dataPrecipitationImperialValue = dataPrecipitationImperialValue.toString();
    }

    public String getDataPrecipitationImperialUnit() {
        return dataPrecipitationImperialUnit;
    }

    public void setDataPrecipitationImperialUnit(Object dataPrecipitationImperialUnit) {
        this.dataPrecipitationImperialUnit = (String) dataPrecipitationImperialUnit;
    }

    public String getDataPrecipitationImperialUnitType() {
        return dataPrecipitationImperialUnitType;
    }

    public void setDataPrecipitationImperialUnitType(Object dataPrecipitationImperialUnitType) {
        this.dataPrecipitationImperialUnitType = dataPrecipitationImperialUnitType.toString();
    }

    public String getDataMinimumTemperatureValue() {
        return dataMinimumTemperatureValue;
    }

    public void setDataMinimumTemperatureValue(Object dataMinimumTemperatureValue) {
        // The minimum and maximum temperature setters for today all use toString. A Double 18.0
        // becomes "18.0", and null throws NullPointerException.
        this.dataMinimumTemperatureValue = dataMinimumTemperatureValue.toString();
    }

    public String getDataMinimumTemperatureUnit() {
        return dataMinimumTemperatureUnit;
    }

    public void setDataMinimumTemperatureUnit(Object dataMinimumTemperatureUnit) {
        this.dataMinimumTemperatureUnit = dataMinimumTemperatureUnit.toString();
    }

    public String getDataMinimumTemperatureUnitType() {
        return dataMinimumTemperatureUnitType;
    }

    public void setDataMinimumTemperatureUnitType(Object dataMinimumTemperatureUnitType) {
        this.dataMinimumTemperatureUnitType = dataMinimumTemperatureUnitType.toString();
    }

    public String getDataMaximumTemperatureValue() {
        return dataMaximumTemperatureValue;
    }

    public void setDataMaximumTemperatureValue(Object dataMaximumTemperatureValue) {
        this.dataMaximumTemperatureValue = dataMaximumTemperatureValue.toString();
    }

    public String getDataMaximumTemperatureUnit() {
        return dataMaximumTemperatureUnit;
    }

    public void setDataMaximumTemperatureUnit(Object dataMaximumTemperatureUnit) {
        this.dataMaximumTemperatureUnit = dataMaximumTemperatureUnit.toString();
    }

    public String getDataMaximumTemperatureUnitType() {
        return dataMaximumTemperatureUnitType;
    }

    public void setDataMaximumTemperatureUnitType(Object dataMaximumTemperatureUnitType) {
        this.dataMaximumTemperatureUnitType = dataMaximumTemperatureUnitType.toString();
    }

    public String getDataMinimumTemperatureValueOnDay(int numberDay) {
        // An index outside 0 to 6 throws ArrayIndexOutOfBoundsException, and a day that was never
        // set returns null. The same rule applies to every getter indexed by day.
        return dataMinimumTemperatureValueOnDay[numberDay];
    }

    public void setDataMinimumTemperatureValueOnDay(int numberDay, Object dataMinimumTemperatureValueOnDay) {
        // Example: setDataMinimumTemperatureValueOnDay(DAY_2NDNEXT, 12.0) stores "12.0" in slot 2.
        // A null value throws NullPointerException before anything is stored.
        this.dataMinimumTemperatureValueOnDay[numberDay] = dataMinimumTemperatureValueOnDay.toString();
    }

    public String getDataMinimumTemperatureUnitOnDay(int numberDay) {
        return dataMinimumTemperatureUnitOnDay[numberDay];
    }

    public void setDataMinimumTemperatureUnitOnDay(int numberDay, Object dataMinimumTemperatureUnitOnDay) {
        this.dataMinimumTemperatureUnitOnDay[numberDay] = dataMinimumTemperatureUnitOnDay.toString();
    }

    public String getDataMinimumTemperatureUnitTypeOnDay(int numberDay) {
        return dataMinimumTemperatureUnitTypeOnDay[numberDay];
    }

    public void setDataMinimumTemperatureUnitTypeOnDay(int numberDay, Object dataMinimumTemperatureUnitTypeOnDay) {
        this.dataMinimumTemperatureUnitTypeOnDay[numberDay] = dataMinimumTemperatureUnitTypeOnDay.toString();
    }

    public String getDataMaximumTemperatureValueOnDay(int numberDay) {
        return dataMaximumTemperatureValueOnDay[numberDay];
    }

    public void setDataMaximumTemperatureValueOnDay(int numberDay, Object dataDataMaximumTemperatureStringValueOnDay) {
        // Behaves like the other per-day setters; only the parameter name differs.
        this.dataMaximumTemperatureValueOnDay[numberDay] = dataDataMaximumTemperatureStringValueOnDay.toString();
    }

    public String getDataMaximumTemperatureUnitOnDay(int numberDay) {
        return dataMaximumTemperatureUnitOnDay[numberDay];
    }

    public void setDataMaximumTemperatureUnitOnDay(int numberDay, Object dataMaximumTemperatureUnitOnDay) {
        this.dataMaximumTemperatureUnitOnDay[numberDay] = dataMaximumTemperatureUnitOnDay.toString();
    }

    public String getDataMaximumTemperatureUnitTypeOnDay(int numberDay) {
        return dataMaximumTemperatureUnitTypeOnDay[numberDay];
    }

    public void setDataMaximumTemperatureUnitTypeOnDay(int numberDay, Object dataMaximumTemperatureUnitTypeOnDay) {
        this.dataMaximumTemperatureUnitTypeOnDay[numberDay] = dataMaximumTemperatureUnitTypeOnDay.toString();
    }

    public String getDataShortPhraseOnDay(int numberDay) {
        return dataShortPhraseOnDay[numberDay];
    }

    public void setDataShortPhraseOnDay(int numberDay, Object dataShortPhraseOnDay) {
        // The short and long phrase arrays are independent, so setting one phrase for a day leaves
        // the other slot unchanged.
        this.dataShortPhraseOnDay[numberDay] = dataShortPhraseOnDay.toString();
    }

    public String getDataLongPhraseOnDay(int numberDay) {
        return dataLongPhraseOnDay[numberDay];
    }

    public void setDataLongPhraseOnDay(int numberDay, Object dataLongPhraseOnDay) {
        this.dataLongPhraseOnDay[numberDay] = dataLongPhraseOnDay.toString();
    }

    public String getDataHoursOfPrecipitationOnDay(int numberDay) {
        return dataHoursOfPrecipitationOnDay[numberDay];
    }

    public void setDataHoursOfPrecipitationOnDay(int numberDay, Object dataHoursOfPrecipitationOnDay) {
        // Stored as text, so an hour count given as a Double 1.5 reads back as "1.5".
        this.dataHoursOfPrecipitationOnDay[numberDay] = dataHoursOfPrecipitationOnDay.toString();
    }

    public String getDataDateOfTheDay(int numberDay) {
        return dataDateOfTheDay[numberDay];
    }

    public void setDataDateOfTheDay(int numberDay, Object dataDateOfTheDay) {
        // The date is stored as its toString form, with no parsing or validation.
        this.dataDateOfTheDay[numberDay] = dataDateOfTheDay.toString();
    }

    public String getDataTemperatureValueAtHour(int numberHour) {
        // Valid hour indices are 0 to 5, and an unset hour returns null.
        return dataTemperatureValueAtHour[numberHour];
    }

    public void setDataTemperatureValueAtHour(int numberHour, Object dataTemperatureValueAtHour) {
        // Example: setDataTemperatureValueAtHour(0, 21.4) stores "21.4" in the first hourly slot.
        this.dataTemperatureValueAtHour[numberHour] = dataTemperatureValueAtHour.toString();
    }

    public String getDataTemperatureUnitAtHour(int numberHour) {
        return dataTemperatureUnitAtHour[numberHour];
    }

    public void setDataTemperatureUnitAtHour(int numberHour, Object dataTemperatureUnitAtHour) {
        this.dataTemperatureUnitAtHour[numberHour] = dataTemperatureUnitAtHour.toString();
    }

    public String getDataTemperatureUnitTypeAtHour(int numberHour) {
        return dataTemperatureUnitTypeAtHour[numberHour];
    }

    /**
     * The name starts with a lowercase "d", unlike its getter, so callers must use this exact
     * spelling.
     */
    public void setdataTemperatureUnitTypeAtHour(int numberHour, Object dataTemperatureUnitTypeAtHour) {
        this.dataTemperatureUnitTypeAtHour[numberHour] = dataTemperatureUnitTypeAtHour.toString();
    }
    
    
    public String getDataTemperatureMetricValue() {
        return dataTemperatureMetricValue;
    }

    public void setDataTemperatureMetricValue(Object dataTemperatureMetricValue) {
        // The metric and imperial temperature triples are stored separately. Setting one system
        // never updates the other, so each must be written on its own.
        this.dataTemperatureMetricValue = dataTemperatureMetricValue.toString();
    }

    public String getDataTemperatureMetricUnit() {
        return dataTemperatureMetricUnit;
    }

    public void setDataTemperatureMetricUnit(Object dataTemperatureMetricUnit) {
        this.dataTemperatureMetricUnit = dataTemperatureMetricUnit.toString();
    }

    public String getDataTemperatureMetricUnitType() {
        return dataTemperatureMetricUnitType;
    }

    public void setDataTemperatureMetricUnitType(Object dataTemperatureMetricUnitType) {
        this.dataTemperatureMetricUnitType = dataTemperatureMetricUnitType.toString();
    }

    public String getDataTemperatureImperialValue() {
        return dataTemperatureImperialValue;
    }

    public void setDataTemperatureImperialValue(Object dataTemperatureImperialValue) {
        this.dataTemperatureImperialValue = dataTemperatureImperialValue.toString();
    }

    public String getDataTemperatureImperialUnit() {
        return dataTemperatureImperialUnit;
    }

    public void setDataTemperatureImperialUnit(Object dataTemperatureImperialUnit) {
        this.dataTemperatureImperialUnit = dataTemperatureImperialUnit.toString();
    }

    public String getDataTemperatureImperialUnitType() {
        return dataTemperatureImperialUnitType;
    }

    public void setDataTemperatureImperialUnitType(Object dataTemperatureImperialUnitType) {
        this.dataTemperatureImperialUnitType = dataTemperatureImperialUnitType.toString();
    }
    
    
    public String getDataWindSpeedValue() {
        return dataWindSpeedValue;
    }

    public void setDataWindSpeedValue(Object dataWindSpeedValue) {
        // The wind speed value, unit and unit type are stored as three independent strings, each
        // through toString.
        this.dataWindSpeedValue = dataWindSpeedValue.toString();
    }

    public String getDataWindSpeedUnit() {
        return dataWindSpeedUnit;
    }

    public void setDataWindSpeedUnit(Object dataWindSpeedUnit) {
        this.dataWindSpeedUnit = dataWindSpeedUnit.toString();
    }

    public String getDataWindSpeedUnitType() {
        return dataWindSpeedUnitType;
    }

    public void setDataWindSpeedUnitType(Object dataWindSpeedUnitType) {
        this.dataWindSpeedUnitType = dataWindSpeedUnitType.toString();
    }

    public String getPhotosDescription(int numberPhotos) {
        // Valid photo indices are 0 to 3, and an unset slot returns null.
        return photosDescription[numberPhotos];
    }

    public void setPhotosDescription(int numberPhotos, Object photosDescription) {
        // Photo setters use toString, so null throws NullPointerException instead of clearing the
        // slot.
        this.photosDescription[numberPhotos] = photosDescription.toString();
    }

    public String getPhotosLandscapeLink(int numberPhotos) {
        return photosLandscapeLink[numberPhotos];
    }

    public void setPhotosLandscapeLink(int numberPhotos, Object photosLandscapeLink) {
        this.photosLandscapeLink[numberPhotos] = photosLandscapeLink.toString();
    }

    public String getPhotosportraitLink(int numberPhotos) {
        // The name spells "portrait" with a lowercase "p", and the getter and setter share that
        // spelling.
        return photosportraitLink[numberPhotos];
    }

    public void setPhotosportraitLink(int numberPhotos, Object photosportraitLink) {
        this.photosportraitLink[numberPhotos] = photosportraitLink.toString();
    }
}
