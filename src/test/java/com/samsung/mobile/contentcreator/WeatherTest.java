package com.samsung.mobile.contentcreator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.samsung.player.element.lfd.weather.WeatherManager;
import com.samsung.player.element.lfd.weather.WeatherRequest;
import com.samsung.player.element.lfd.weather.WeatherRequestParams;
import com.samsung.player.element.lfd.weather.data.WeatherDataCurrent;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.media.Constants;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** The weather elements against the weather service's stand-in (stubs/weather), started where the setting weather.server points. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WeatherTest {
    static final File DATA = new File("target/weather-locations.properties");
    static HttpServer service;

    @BeforeClass
    public static void startService() throws Exception {
        Files.copy(Paths.get("stubs/weather/locations.properties"), DATA.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        service = weather.WeatherService.start(URI.create(System.getProperty("weather.server")).getPort(), DATA);
    }

    @AfterClass
    public static void stopService() {
        service.stop(0);
    }

    /** What WeatherManager hands the request's listener, until the request ends or 10 s pass. */
    static List<Object> request(WeatherRequest.RequestType type, String location, String unit, boolean photo) throws Exception {
        AppStart.Host.freshDevice();
        List<Object> updates = new ArrayList<>();
        WeatherRequest request = new WeatherRequest();
        request.setRequestID(type + location + unit + photo + System.nanoTime());
        request.setWeatherRequestType(type);
        request.setDownloadCityImage(photo);
        WeatherRequestParams params = new WeatherRequestParams();
        params.setLocation(location);
        params.setLanguage("en");
        params.setMetric(unit);
        request.setWeatherRequestParams(params);
        request.setWeatherUpdateListener(updates::add);
        Class.forName("com.samsung.player.element.lfd.weather.AccuweatherHelper"); // as PreviewActivity does
        WeatherManager.getInstance().setContext(RuntimeEnvironment.getApplication());
        WeatherManager.getInstance().requestWeatherUpdate(request);
        int expected = photo ? 2 : 1;
        for (int t = 0; t < 10000 && updates.size() < expected && !updates.contains(null); t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        return updates;
    }

    @Test
    public void todayInCelsiusWithTheCityPhoto() throws Exception {
        List<Object> updates = request(WeatherRequest.RequestType.TODAY, "1002", "0", true);
        assertEquals(2, updates.size());
        WeatherDataCurrent data = (WeatherDataCurrent) updates.get(1);
        assertEquals("Mumbai", data.getCurrentWeatherCity());
        assertEquals("IN", data.getCurrentWeatherCountryId());
        assertEquals("5.5", data.getCurrentTimeZone());
        assertEquals(28.4, data.getCurrentTempC(), 0);
        assertEquals(83.1, data.getCurrentTemp(), 0);
        assertEquals(26.0, data.getCurrentMinTemp(), 0);
        assertEquals(29.5, data.getCurrentMaxTemp(), 0);
        File photo = new File(Constants.downloadsDir, "cityscapes/1002_LHD_XXL.jpg");
        assertEquals(photo.getPath(), data.getCurrentCityLandscapeImagePath());
        assertTrue(photo.length() > 0);
    }

    @Test
    public void anUnknownLocationGivesNoData() throws Exception {
        List<Object> updates = request(WeatherRequest.RequestType.TODAY, "999", "1", false);
        assertEquals(1, updates.size());
        assertNull(updates.get(0));
    }
}
