/*
 * Starts the parser for each weather JSON response, saves downloaded city images under the
 * downloads directory, and counts completions so it can tell its own listener when a round ends.
 * Every parser it starts gets this object as its listener, so each finished parse lands in
 * onParsingComplete, and so does each handled bitmap through notifyImageDownloadComplete. City
 * image requests from the current-conditions parser pass up through requestImageDownload, and
 * their bitmaps come back through parserServerBitmapResponse.
 */
package com.samsung.player.element.lfd.weather.parser;

import android.graphics.Bitmap;

import java.io.File;
import java.io.IOException;

import app.media.Constants;
import app.media.PreviewLog;

import com.samsung.player.element.image.util.ImageUtils;
import com.samsung.player.element.lfd.weather.WeatherRequest;
import com.samsung.player.element.lfd.weather.data.WeatherDataCurrent;

public class AccuweatherDataParser implements WeatherHelperListener {

    private static final int JSON_REQUEST_COUNT = 4;
    private static final int IMAGE_REQUEST_COUNT = 2;
    private WeatherHelperListener accuWeatherHelperListener = null;
    /**
     * The total is 4 without city images and 6 (4 + 2) with them. It is set at construction and
     * on setDownloadCityImage by updateParseRequestCount.
     */
    private int requestCount = JSON_REQUEST_COUNT;
    private int responseCount = 0;
    private boolean bDownloadCityImage = false;
    private boolean isDebugEnabled = true;
    private PreviewLog logger = new PreviewLog(this, isDebugEnabled);

    public AccuweatherDataParser(WeatherHelperListener
                                       accuWeatherHelperListener, boolean bDownloadCityImage) {
        this.accuWeatherHelperListener = accuWeatherHelperListener;
        this.bDownloadCityImage = bDownloadCityImage;
        updateParseRequestCount();
    }

    public WeatherHelperListener getParseListener() {
        return accuWeatherHelperListener;
    }

    public void setParseListener(WeatherHelperListener
                                        accuWeatherParserListener) {
        this.accuWeatherHelperListener = accuWeatherParserListener;
    }

    /**
     * The index picks the parser: 0 is current conditions, 1 daily forecast, 2 location and 3
     * hourly forecast. Any other index starts nothing and adds no completion. The parse runs
     * asynchronously, so dataObjCurrent is not yet filled when this returns.
     */
    public void parseServerStringResponse(int index, Object responseData, WeatherDataCurrent
            dataObjCurrent, WeatherRequest.RequestType requestType) {
        
        String jsonStringData = (String) responseData;
        
        switch (index) {
            case 0:
                CurrentWeatherParser currentWeatherParser = new CurrentWeatherParser(this, jsonStringData, dataObjCurrent);
                currentWeatherParser.setWeatherRequestType(requestType);
                // Only this parser reads the photo links and asks for the city images.
                currentWeatherParser.setDownloadCityImage(bDownloadCityImage);
                currentWeatherParser.execute();
                break;
            case 1:
                DailyForecastParser dailyForecastParser = new DailyForecastParser(this, jsonStringData, dataObjCurrent);
                dailyForecastParser.setWeatherRequestType(requestType);
                dailyForecastParser.execute();
                break;
            case 2:
                LocationParser locationParser = new LocationParser(this, jsonStringData, dataObjCurrent);
                locationParser.setWeatherRequestType(requestType);
                locationParser.execute();
                break;
            case 3:
                HourlyForecastParser hourlyForecastParser = new HourlyForecastParser(this, jsonStringData, dataObjCurrent);
                hourlyForecastParser.setWeatherRequestType(requestType);
                hourlyForecastParser.execute();
                break;
        }
    }

    public void parserServerBitmapResponse(Bitmap responseImage, String url, WeatherDataCurrent dataObjCurrent) {
        
        String actualUrl = url;
        
        PreviewLog.logPreview("bitmap saved with URL = " + actualUrl);
        
        // Strips the cityscapes base from the URL and appends the rest to the downloads directory,
        // so base + "x.jpg" becomes downloadsDir + "x.jpg". replace removes every occurrence of
        // the base, not only a leading one.
        String imageFilePath = actualUrl.replace(Constants.cityscapesBaseUrl, "");
        imageFilePath = Constants.downloadsDir + imageFilePath;
        
        if (isInDownloadsDir(imageFilePath)) {
            ImageUtils.saveImage(responseImage, imageFilePath);

            // The URL is matched against the links the current-conditions parse stored, and the
            // matching field then switches to the local file. If neither field matches, the file
            // is still written but no field points to it.
            if (actualUrl.equals(dataObjCurrent.getCurrentCityLandscapeImagePath())) {
                dataObjCurrent.setCurrentCityLandscapeImagePath(imageFilePath);
            } else if (actualUrl.equals(dataObjCurrent.getCurrentCityPortraitImagePath())) {
                dataObjCurrent.setCurrentCityPortraitImagePath(imageFilePath);
            }
        } else {
            PreviewLog.logPreview("bitmap not saved, path outside downloads dir = " + imageFilePath);
        }

        // Counted whether or not the image was written, so the round can still finish.
        notifyImageDownloadComplete();
    }

    /**
     * Resolves both paths with getCanonicalPath, which collapses "." and ".." segments, then
     * compares them as plain string prefixes. An empty directory means the current one. A trailing
     * separator is added only when the configured directory is empty or ends with one. An
     * IOException counts as outside.
     */
    private static boolean isInDownloadsDir(String filePath) {
        try {
            String baseDir = String.valueOf(Constants.downloadsDir);
            String basePath = new File(baseDir.isEmpty() ? "." : baseDir).getCanonicalPath();
            if (baseDir.isEmpty() || baseDir.endsWith("/") || baseDir.endsWith(File.separator)) {
                basePath = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
            }
            return new File(filePath).getCanonicalPath().startsWith(basePath);
        } catch (IOException e) {
            return false;
        }
    }

    public int getResponseCount() {
        return responseCount;
    }

    public void setResponseCount(int responseCount) {
        this.responseCount = responseCount;
    }

    /**
     * Each call counts one completion of any kind. With city images, the fourth completion fires
     * onDataParsingComplete even if an image caused it. The sixth fires onParsingComplete and
     * resets the count to 0, though the reset happens only when a listener is set. Without city
     * images, the fourth completion fires onParsingComplete and the count is not reset here;
     * setResponseCount can restart it.
     */
    @Override
    public void onParsingComplete() {
        setResponseCount(responseCount + 1);
        if(bDownloadCityImage) {
            if (responseCount == JSON_REQUEST_COUNT) {
                PreviewLog.logPreview("responseCount = " + responseCount + "/requestCount = " + requestCount);
                if (accuWeatherHelperListener != null) {
                    accuWeatherHelperListener.onDataParsingComplete();
                }
            }
            if (responseCount == requestCount)
            {
                PreviewLog.logPreview("responseCount = " + responseCount + "/requestCount = " + requestCount);
                if (accuWeatherHelperListener != null) {
                    accuWeatherHelperListener.onParsingComplete();
                    setResponseCount(0);
                }


            }
        }else{
            if (responseCount == JSON_REQUEST_COUNT) {
                PreviewLog.logPreview("responseCount = " + responseCount + "/requestCount = " + requestCount);
                if (accuWeatherHelperListener != null) {
                    accuWeatherHelperListener.onParsingComplete();
                }
            }
        }


    }

    @Override
    public void onDataParsingComplete() {
        //This function will not called through AccuweatherDataParser.
    }

    /**
     * Passes the image URL up to this object's listener; nothing is sent when no listener is set.
     */
    @Override
    public void requestImageDownload(String url) {
        if (accuWeatherHelperListener != null) {
            accuWeatherHelperListener.requestImageDownload(url);
        }
    }

    private void notifyImageDownloadComplete() {
        onParsingComplete();
    }

    /**
     * Reads bDownloadCityImage as it is at the time of the call. The constructor and
     * setDownloadCityImage call this method.
     */
    private void updateParseRequestCount() {
        if (bDownloadCityImage) {
            requestCount = JSON_REQUEST_COUNT + IMAGE_REQUEST_COUNT;
        } else {
            requestCount = JSON_REQUEST_COUNT;
        }
    }

    public boolean isDownloadCityImage() {
        return bDownloadCityImage;
    }

    public void setDownloadCityImage(boolean isDownloadCityImage) {
        this.bDownloadCityImage = isDownloadCityImage;
        updateParseRequestCount();
    }
}
