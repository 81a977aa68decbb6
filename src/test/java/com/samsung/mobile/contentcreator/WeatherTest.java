/*
 * Previews weather elements through the page's preview call, against a local weather service that
 * each test starts on the port from the weather.server property. The service serves a per-test
 * copy of a locations data file, so a test can edit that file to change what the next fetch
 * returns. Each test builds element JSON with weather(), opens the preview, waits with shown()
 * until the view holds the location's data, then checks the properties and, through drawn(), a
 * corner pixel of the rendered bitmap. Teardown closes any open preview before stopping the
 * service.
 */
package com.samsung.mobile.contentcreator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;

import com.samsung.player.element.lfd.weather.view.AccuWeatherView;
import com.samsung.player.element.lfd.weather.view.WeatherProperties;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.time.Instant;
import java.time.ZoneOffset;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.Delayed;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import app.media.PreviewActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

/**
 * The weather elements previewed from the page's call, against the weather service's stand-in
 * (stubs/weather), started where the setting weather.server points, on a copy of its data file.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h540dp")
public class WeatherTest {
    /**
     * The copy under target/ is rewritten before every test, so edits made by one test never reach
     * the next.
     */
    private static final File DATA = new File("target/weather-locations.properties");
    private HttpServer service;
    private AppStart.Host host;

    @Before
    public void startService() throws Exception {
        Files.copy(Paths.get("stubs/weather/locations.properties"), DATA.toPath(), StandardCopyOption.REPLACE_EXISTING);
        // The port comes from the weather.server URI. This must run before the host starts, so
        // that the first fetches find the service listening.
        service = weather.WeatherService.start(URI.create(System.getProperty("weather.server")).getPort(), DATA);
        AppStart.Host.freshDevice();
        host = MainActivityTest.start(true);
    }

    /** Closes the preview, so its players, refresh schedules and GL threads end as the test does. */
    @After
    public void stopService() throws Exception {
        // Closing is done only when a preview is on top. The test then waits up to 3000 ms for the
        // main activity to return before the service stops.
        if (host.top() instanceof PreviewActivity) {
            host.top().findViewById(R.id.closeIcon).performClick();
            host.idleUntil(() -> host.top() == host.activity, 3000);
        }
        service.stop(0);
    }

    @Test
    public void todayShowsTheLocationsWeatherInCelsiusOverTheCityPhoto() throws Exception {
        // Location 1002 with unit "0" and background "1". The expected "28c" shows Celsius, and
        // the photo checked below shows the city photo background.
        AccuWeatherView view = preview(weather("53", "1002", "0", "1")).get(0);
        WeatherProperties shown = shown(view, "Mumbai");
        // The expected precipitation depends on the local hour at UTC+5:30: 85% from 06:00 up to
        // 18:00, and 90% otherwise.
        String precipitation = dayTime(5.5) ? "85%" : "90%";
        assertEquals("Mumbai IN Rain 18 28c 26/30 " + precipitation + " by Stand-in Photos",
                shown.getCityString() + " " + shown.getCountryString() + " " + shown.getTodayWeatherStatus1() + " " + shown.getWeatherIconNo()
                + " " + shown.getTemperature() + shown.getTemperatureUnit() + " " + shown.getMinTemperature() + "/" + shown.getMaxTemperature()
                + " " + shown.getTodayWeatherStatusValue1() + " " + shown.getSourceString());
        File photo = new File(Environment.getExternalStorageDirectory(), ".ETabletAuthor/Downloads/cityscapes/1002_LHD_XXL.jpg");
        // The photo is downloaded to .ETabletAuthor/Downloads/cityscapes/<location
        // key>_LHD_XXL.jpg. The test waits up to 10 s for the view to point at that file, then
        // checks the file is not empty.
        assertTrue(host.idleUntil(() -> photo.equals(shown.getBackgroundImageFile()), 10000));
        assertTrue(photo.length() > 0);
        assertColor(0xb5651d, drawn(view).getPixel(2, 2));
        // the date and time are drawn at the location's offset
        assertEquals(19800000, ((Calendar) ReflectionHelpers.getField(view, "calendar")).getTimeZone().getRawOffset());
    }

    @Test
    public void sevenDaysShowTodayAndSixDayColumnsInFahrenheit() throws Exception {
        // Unit "1" gives the trailing "f", so temperatures are Fahrenheit.
        AccuWeatherView view = preview(weather("54", "1001", "1", "0")).get(0);
        WeatherProperties shown = shown(view, "Seoul");
        assertEquals("Seoul KR Partly sunny 3 70f", shown.getCityString() + " " + shown.getCountryString() + " "
                + shown.getTodayWeatherStatus1() + " " + shown.getWeatherIconNo() + " " + shown.getTemperature() + shown.getTemperatureUnit());
        // Seven entries each: today first, then six day columns.
        assertEquals(Arrays.asList("6", "12", "1", "2", "7", "18", "4"), shown.getWeeklyStatusList());
        assertEquals(Arrays.asList("Mostly cloudy", "Showers", "Sunny", "Mostly sunny", "Cloudy", "Rain", "Intermittent clouds"),
                shown.getWeeklyStatusList1());
        assertEquals(Arrays.asList("71°/59°", "66°/56°", "75°/54°", "77°/55°", "72°/60°", "64°/59°", "70°/55°"), shown.getWeeklyValueList1());
        assertEquals(Arrays.asList("25%", "70%", "0%", "5%", "20%", "90%", "15%"), shown.getWeeklyValueList2());
        assertColor(0xe9c14d, drawn(view).getPixel(2, 2)); // the today column: partly sunny
    }

    @Test
    public void hourlyShowsRealFeelPrecipitationWindThenNowAndTheNextFiveHours() throws Exception {
        AccuWeatherView view = preview(weather("55", "1003", "1", "0")).get(0);
        WeatherProperties shown = shown(view, "Halifax");
        // Halifax is taken at UTC-3, so 60% is expected in day hours and 40% at night.
        String precipitation = dayTime(-3) ? "60%" : "40%";
        assertEquals(Arrays.asList("RealFeel® : 11°", "Precipitation : " + precipitation, "Wind N : 24Km/h"), shown.getWeatherPropertiesList());
        assertEquals("20 15/23", shown.getTemperature() + " " + shown.getMinTemperature() + "/" + shown.getMaxTemperature());
        // Six hourly entries: the current hour and the five after it.
        assertEquals(Arrays.asList("22", "22", "19", "19", "7", "7"), shown.getHourlyWeatherStatusList());
        assertEquals(Arrays.asList("20°", "21°", "22°", "22°", "22°", "21°"), shown.getHourlyWeatherValuesList());
        // background 0: the weather's colour (ice)
        assertColor(0x9bccec, drawn(view).getPixel(2, 2));
    }

    @Test
    public void afterTheRefreshIntervalTheDataIsFetchedAgainAndWithoutTheServiceThePreviewRunsOn() throws Exception {
        // background 2: the weather image on the device's storage
        File image = new File(Environment.getExternalStorageDirectory(), ".ETabletAuthor/WeatherImage/03_04_05_1920x1080.png");
        // The directory may not exist on a fresh device. The 192×108 image is smaller than the
        // 1920×1080 its name gives, and it still fills the corner pixel.
        image.getParentFile().mkdirs();
        Bitmap green = Bitmap.createBitmap(192, 108, Bitmap.Config.ARGB_8888);
        green.eraseColor(Color.GREEN);
        try (FileOutputStream out = new FileOutputStream(image)) {
            green.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        AccuWeatherView view = preview(weather("53", "1001", "0", "2")).get(0);
        WeatherProperties shown = shown(view, "Seoul");
        assertEquals("21", shown.getTemperature());
        assertColor(0x00ff00, drawn(view).getPixel(2, 2));

        // refresh option 0: every 15 minutes, the first at once
        Object player = ReflectionHelpers.getField(view, "player");
        // The player's scheduler queue holds the next refresh. Its remaining delay must be within
        // 10 s below 900000 ms, which is 15 minutes.
        ScheduledThreadPoolExecutor scheduler = ReflectionHelpers.getField(player, "scheduler");
        long delay = ((Delayed) scheduler.getQueue().peek()).getDelay(TimeUnit.MILLISECONDS);
        assertTrue("" + delay, delay > 890000 && delay <= 900000);
        Runnable refresh = ReflectionHelpers.getField(player, "weatherRefreshRunnable");
        String data = new String(Files.readAllBytes(DATA.toPath()), StandardCharsets.UTF_8);
        // The current temperature in the data file changes from 21.6 to 25.3. 21.6 was shown as
        // "21", so the next fetch should show "25", the whole-number part.
        Files.write(DATA.toPath(), data.replace("1001.now = 3|Partly sunny|21.6", "1001.now = 3|Partly sunny|25.3").getBytes(StandardCharsets.UTF_8));
        // The refresh runnable is run directly instead of waiting for the 15-minute schedule.
        refresh.run();
        assertTrue(host.idleUntil(() -> "25".equals(view.getWeatherProperties().getTemperature()), 10000));

        // With the service stopped, a refresh fails. The temperature becomes "--" and the status
        // "N/A", while the city name is kept, and the preview must stay open with the view still
        // attached.
        service.stop(0);
        refresh.run();
        assertTrue(host.idleUntil(() -> "--".equals(view.getWeatherProperties().getTemperature()), 10000));
        assertEquals("N/A Seoul", shown.getTodayWeatherStatus1() + " " + shown.getCityString());
        host.idle(1000);
        assertTrue(host.top() instanceof PreviewActivity);
        assertTrue(view.isAttachedToWindow());
        // The service is restarted so that the teardown has a running server to stop.
        service = weather.WeatherService.start(URI.create(System.getProperty("weather.server")).getPort(), DATA);
    }

    @Test
    public void anUnknownLocationShowsNoDataAndAMissingCityPhotoLeavesTheData() throws Exception {
        // The appended location 1004 has location, now, day and hour lines but no photo entry.
        Files.write(DATA.toPath(), "1004.location = Nuuk|GL|Greenland|-2\n1004.now = 7|Cloudy|-1.0|-5.0|10.0|E\n" // no photo
                .concat("1004.days = 7|Cloudy|-3.0|0.0|10|20\n1004.hours = 7|Cloudy|-1.0\n").getBytes(StandardCharsets.UTF_8),
                java.nio.file.StandardOpenOption.APPEND);
        // Key 999 is not in the data file. Its view ends with "--" and "N/A --%", while the Nuuk
        // view beside it still shows its data.
        List<AccuWeatherView> views = preview(weather("53", "999", "0", "1"), weather("53", "1004", "0", "1"));
        assertTrue(host.idleUntil(() -> "--".equals(views.get(0).getWeatherProperties().getTemperature()), 10000));
        WeatherProperties unknown = views.get(0).getWeatherProperties();
        assertEquals("N/A --%", unknown.getTodayWeatherStatus1() + " " + unknown.getTodayWeatherStatusValue1());
        WeatherProperties nuuk = shown(views.get(1), "Nuuk");
        // Two seconds give the photo lookup time to fail. The data must still read "Cloudy -1"
        // afterwards, and the preview must stay open.
        host.idle(2000);
        assertEquals("Cloudy -1", nuuk.getTodayWeatherStatus1() + " " + views.get(1).getWeatherProperties().getTemperature());
        assertTrue(host.top() instanceof PreviewActivity);
    }

    static JSONObject weather(String type, String location, String unit, String background) throws Exception {
        // The element covers 0,0 to 960×540, which matches the configured screen qualifiers.
        // Refresh "0" is the 15-minute option checked in the refresh test.
        return PreviewTest.element(type, 0, 0, 960, 540, "LocationKey", location, "Refresh", "0", "Background", background, "Unit", unit,
                "Opacity", "100", "LanguageCode", "en", "Date", "4", "Country", "", "City", "");
    }

    /** The page's preview call with a design of these elements; their weather views, once attached. */
    private List<AccuWeatherView> preview(JSONObject... elements) throws Exception {
        // The design is 1920×1080 with a white background. It is serialized and passed as the only
        // string in a JSON array.
        host.exec("LFDPreviewPlugin", "preview", new JSONArray().put(PreviewTest.design("1920", "1080", "255;255;255", "", elements).toString()).toString());
        // The test waits up to 15 s until the top window holds one weather view for each element
        // passed in.
        assertTrue(host.idleUntil(() -> PreviewTest.find(host.top().getWindow().getDecorView(), AccuWeatherView.class).size() == elements.length, 15000));
        return PreviewTest.find(host.top().getWindow().getDecorView(), AccuWeatherView.class);
    }

    private WeatherProperties shown(AccuWeatherView view, String city) throws Exception {
        // A matching city name shows that fetched data has reached the view.
        assertTrue(host.idleUntil(() -> city.equals(view.getWeatherProperties().getCityString()), 10000));
        return view.getWeatherProperties();
    }

    /** The bitmap the view's renderer drew, once drawn from the shown properties. */
    private Bitmap drawn(AccuWeatherView view) throws Exception {
        // The condition is never true, so this just runs the looper for 1.5 s before checking for
        // a drawn bitmap.
        host.idleUntil(() -> false, 1500);
        // A bitmap alone is not enough: the properties must also be unchanged since it was drawn,
        // or the pixels could show older data.
        assertTrue(host.idleUntil(() -> view.currentBitmap != null && !view.isWeatherPropertiesChanged(), 5000));
        return view.currentBitmap;
    }

    private static boolean dayTime(double offsetHours) {
        // The fractional hours are turned into whole seconds. For example, 5.5 gives 19800 s and
        // -3 gives -10800 s.
        int hour = Instant.now().atOffset(ZoneOffset.ofTotalSeconds((int) (offsetHours * 3600))).getHour();
        return hour >= 6 && hour < 18;
    }

    private static void assertColor(int rgb, int pixel) {
        // The shifts 0, 8 and 16 compare the blue, green and red bytes, and alpha is ignored. For
        // example, 0xb5651d passes against a pixel of 0xffb4661e, since each byte is off by 1,
        // within the limit of 3.
        for (int shift = 0; shift < 24; shift += 8) {
            assertTrue(Integer.toHexString(pixel), Math.abs((rgb >> shift & 0xff) - (pixel >> shift & 0xff)) <= 3);
        }
    }
}
