/*
 * Opens designs in the preview and checks how text, digital clock, analog clock, card and
 * sticker-layer elements come out on screen. Each test calls start for a fresh device and host,
 * builds design JSON with the static helpers of PreviewTest, and opens the preview through
 * PreviewTest.preview. It then polls host.idleUntil until pixel reads or view state match, because
 * frames are drawn asynchronously. colorAt, title and textSpan read each view's currentBitmap
 * field, and treat a recycled frame as no frame. The @After method backs out of a preview still
 * open.
 */
package com.samsung.mobile.contentcreator;

import static com.samsung.mobile.contentcreator.PreviewTest.design;
import static com.samsung.mobile.contentcreator.PreviewTest.element;
import static com.samsung.mobile.contentcreator.PreviewTest.find;
import static com.samsung.mobile.contentcreator.PreviewTest.geometry;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Environment;
import android.util.Base64;
import android.view.View;
import android.webkit.WebView;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import app.media.FirmwareState;
import app.media.JsonPayload;
import app.media.PreviewActivity;
import app.media.LocalizedStringFunction;
import app.media.TypefaceCache;
import app.media.WidgetManager;

import com.samsung.player.element.clock.AnalogClockImages;
import com.samsung.player.element.clock.AnalogClockView;
import com.samsung.player.element.clock.DigitalClockView;
import com.samsung.player.element.lfd.etc.view.EtcElementView;
import com.samsung.player.element.text.AnimatedTextImageView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

/** Text, clock, "etc" and web elements of designs written here, previewed on a 960 x 540 screen (half the design). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h540dp")
public class PreviewElementsTest {
    /**
     * Colour of the PNG that the text elements carry as their image; pixel checks compare against
     * it.
     */
    private static final int GREEN = Color.rgb(0, 200, 0);
    /**
     * Set by start; close tests it for null because a test can fail before start runs.
     */
    private AppStart.Host host;

    @Test
    public void textPlaysAsAWebMarqueeWhenItMovesOrTheDisplayIsNewElseAsItsImage() throws Exception {
        start();
        // The first text moves at speed 50 and has no image, so it becomes a WebView. The two
        // still ones carry the green image and become AnimatedTextImageViews.
        View root = preview(design("1920", "1080", "255;255;255", "",
                text(0, 0, "50", "40", ""), text(960, 0, "0", "40", image()), text(0, 540, "0", "2", image()))).findViewById(R.id.mp_player_layout);
        // Checks the HTML last given to the WebView. FillColor 0;0;128 at FillOpacity 80 becomes
        // rgba(0,0,128,0.8), TextColor becomes rgba(255,255,0,1.0), TextSpeed 50 shows as
        // scrollamount 5, and the applied stroke adds -webkit-text-stroke.
        String html = shadowOf(find(root, WebView.class).get(0)).getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.contains("background-color:rgba(0,0,128,0.8)") && html.contains("direction='left' scrollamount='5'")
                && html.contains("color:rgba(255,255,0,1.0)") && html.contains("-webkit-text-stroke") && html.contains("> Hello <b>preview</b>"));

        // the still image fills its box; the one whose index asks for a scroll comes in from the right
        List<AnimatedTextImageView> images = find(root, AnimatedTextImageView.class);
        // The design is halved on screen, so the element at 0,0 with size 960 x 270 lands at 480,0
        // with size 480 x 135.
        assertEquals("480,0 480x135", geometry(images.get(0)));
        // Points 2,2 and 477,132 sit just inside both corners of the 480 x 135 box; both being
        // green means the image is stretched to fill it.
        assertTrue(host.idleUntil(() -> colorAt(images.get(0), 2, 2) == GREEN && colorAt(images.get(0), 477, 132) == GREEN, 5000));
        // An empty left edge (0) with green at column 470 shows the image still entering from the
        // right.
        assertTrue(host.idleUntil(() -> colorAt(images.get(1), 2, 60) == 0 && colorAt(images.get(1), 470, 60) == GREEN, 5000));

        // a display of version 4 or later shows even still text as a web page
        host.top().onBackPressed();
        // Returns to the main page before a second preview is opened.
        assertTrue(host.idleUntil(() -> host.top() == host.activity, 3000));
        // Set on the singleton and left in place for the rest of this test.
        FirmwareState.getInstance().playerType = 4;
        root = preview(design("1920", "1080", "255;255;255", "", text(960, 0, "0", "40", image()))).findViewById(R.id.mp_player_layout);
        assertEquals(1, find(root, WebView.class).size());
        assertEquals(0, find(root, AnimatedTextImageView.class).size());
    }

    @Test
    public void digitalClockShowsTheTimeOfItsZone() throws Exception {
        start();
        // the shipped tables, handed over as the preview reads them: its hidden asset opener gives none
        WidgetManager.getInstance().languageMap = new JsonPayload(asset("languageMap"), "languageMap");
        WidgetManager.getInstance().dateLocalization = new LocalizedStringFunction(asset("dateLocalization"), "dateLocalization");
        WidgetManager.getInstance().registerWidget(WidgetManager.WidgetType.DIGITAL_CLOCK_WIDGET, asset("digitalClockDateFormat"), "digitalClockDateFormat");
        // A type "56" element covering the whole design, filled green, with the text centred and
        // the zone set to GMT+09:00.
        View root = preview(design("1920", "1080", "255;255;255", "", element("56", 0, 0, 960, 540, "TextColor", "255;255;255",
                "FillColor", "0;128;0", "TextFontSize", "30", "FillOpacity", "100", "TextHAlign", "1", "TextVAlign", "1", "TimeFormat", "2",
                "DigitalClockGMT", "(GMT+09:00) Seoul", "DigitalClockDaylight", "0", "DisplayLanguage", "en", "Start", "00:00:00")))
                .findViewById(R.id.mp_player_layout);
        DigitalClockView clock = find(root, DigitalClockView.class).get(0);
        assertEquals("0,0 480x270", geometry(clock));
        int[] span = new int[2];
        // Reads rows 0 to 270 against the green fill until two reads agree, then span holds the
        // leftmost and rightmost text columns.
        assertTrue(host.idleUntil(() -> title(clock, 0, 270, Color.rgb(0, 128, 0), span), 5000));
        Calendar seoul = Calendar.getInstance(TimeZone.getTimeZone("GMT+09:00"), Locale.US);
        // The expected text is hour:minute in Seoul followed by the short weekday name, for
        // example "21:07 Mon".
        String time = String.format(Locale.US, "%02d:%02d %ta", seoul.get(Calendar.HOUR_OF_DAY), seoul.get(Calendar.MINUTE), seoul);
        Paint paint = new Paint();
        paint.setTypeface(TypefaceCache.getFont(clock.getContext(), "SamsungSVDMedium_Latin"));
        paint.setTextSize(39);
        // The text must be centred on column 240, the middle of the 480-wide view, within 5 px. A
        // 200 px wide string gives the span 140 to 340.
        assertEquals(time, 240 - paint.measureText(time) / 2, span[0], 5);
        assertEquals(time, 240 + paint.measureText(time) / 2, span[1], 5);
    }

    @Test
    public void analogClockTurnsLineHandsForItsZoneWithoutFaceImages() throws Exception {
        start();
        // A type "58" element whose face images are given as paths relative to the resource
        // folder.
        View root = preview(design("1920", "1080", "255;255;255", "", element("58", 0, 0, 960, 540,
                "AnalogClockGMT", "(GMT+01:00) Paris", "AnalogClockDaylight", "1", "Start", "00:00:00")
                .put("iconsList", new JSONObject().put("ClockBackImage", "../resource/img/clock/clock_bg.png")
                        .put("ClockHourImage", "../resource/img/clock/clock_hour.png").put("ClockMinuteImage", "../resource/img/clock/clock_min.png")
                        .put("ClockSecondImage", "../resource/img/clock/clock_sec.png")))).findViewById(R.id.mp_player_layout);
        AnalogClockView clock = find(root, AnalogClockView.class).get(0);
        assertEquals("0,0 480x270", geometry(clock));
        AnalogClockImages images = clock.getAnalogClockImages();
        // The relative "../resource" paths are resolved under "www/resource".
        assertEquals("www/resource/img/clock/clock_bg.png www/resource/img/clock/clock_hour.png", images.getClockBgPath() + " " + images.getClockHourPath());

        // the hour hand: 30 px from the centre towards the hour, in Paris with daylight saving
        Calendar paris = Calendar.getInstance(TimeZone.getTimeZone("GMT+01:00"));
        // DigitalClockDaylight is 0 in the other test, while AnalogClockDaylight 1 here adds the
        // hour.
        paris.add(Calendar.HOUR, 1);
        // Twelve hours span 360 degrees, and subtracting 90 puts 12 at the top because screen y
        // grows downwards. HOUR runs 0 to 11, so 3 o'clock gives 0 radians and a point at 270,135.
        double angle = Math.toRadians(360 * paris.get(Calendar.HOUR) / 12.0 - 90);
        // 240,135 is the centre of the 480 x 270 view; a black pixel 30 px along the angle shows
        // the line-drawn hand.
        assertTrue(host.idleUntil(() -> colorAt(clock, (int) Math.round(240 + 30 * Math.cos(angle)), (int) Math.round(135 + 30 * Math.sin(angle))) == Color.BLACK, 5000));
    }

    @Test
    public void etcCardsNameTheInputSourceTheDocumentAndTheAddress() throws Exception {
        start();
        // Three cards, each 640 design px wide and so 320 on screen: an input source (type 19,
        // FilePath "2"), a document (type 36) and a web address (type 51).
        View root = preview(design("1920", "1080", "255;255;255", "",
                element("19", 0, 0, 640, 540, "FilePath", "2", "Start", "00:00:00"),
                element("36", 640, 0, 640, 540, "FilePath", "/sdcard/docs/report.pdf", "Start", "00:00:00"),
                element("51", 1280, 0, 640, 540, "WebURL", "http://example.test/page", "Start", "00:00:00"))).findViewById(R.id.mp_player_layout);
        List<EtcElementView> cards = find(root, EtcElementView.class);
        StringBuilder kinds = new StringBuilder();
        for (EtcElementView card : cards) {
            kinds.append(card.getEtcElementProperties().getType()).append(' ').append(card.getEtcElementProperties().getFilePath()).append("; ");
        }
        // The types each card records are 3, 2 and 0 for element types 19, 36 and 51. The input
        // source keeps "2" as its path, and the web card keeps its URL there.
        assertEquals("3 2; 2 /sdcard/docs/report.pdf; 0 http://example.test/page; ", kinds.toString());

        // the titles, centred under the missing source images: "AV" and the file name less its extension
        Paint paint = new Paint();
        paint.setTextSize(30);
        String[] titles = {"AV", "report"};
        for (int i = 0; i < titles.length; i++) {
            EtcElementView card = cards.get(i);
            int[] span = new int[2];
            // Rows 150 to 190 are read against the card's 0xFFEAF4FF background.
            assertTrue(host.idleUntil(() -> title(card, 150, 190, 0xFFEAF4FF, span), 5000));
            // Each title is centred in the 320-wide card; a 40 px title spans 140 to 180.
            assertEquals(titles[i], (320 - paint.measureText(titles[i])) / 2, span[0], 5);
            assertEquals(titles[i], (320 + paint.measureText(titles[i])) / 2, span[1], 5);
        }
    }

    @Test
    public void textStickerLayerIsWrittenAsAPageAndLoaded() throws Exception {
        start();
        // The sticker layer carries its font CSS and HTML, and fileType names the page written for
        // it.
        View root = preview(design("1920", "1080", "255;255;255", "", element("Text_Sticker_Layer", 960, 540, 960, 540,
                "fontListHtml", "@font-face{src:url('../../www/font/a.ttf')}", "TextStickerLayerHtml", "<img src='../resource/img/s.png'>Hi",
                "fileType", "sticker1"))).findViewById(R.id.mp_player_layout);
        File page = new File(Environment.getExternalStorageDirectory(), ".ETabletAuthor/TIZEN/sticker1.html");
        String html = new String(Files.readAllBytes(page.toPath()));
        assertTrue(html, html.contains("url('file:///android_asset/www/font/a.ttf')")
                && html.endsWith("margin:0px !important;'><img src='file:///android_asset/www/resource/img/s.png'>Hi</body></html>"));
        assertEquals("file://" + page.getPath(), shadowOf(find(root, WebView.class).get(0)).getLastLoadedUrl());
    }

    /** Closes a preview left open, so its players and GL threads end as the test does. */
    @After
    public void close() throws Exception {
        // host is null when start never ran; only an open PreviewActivity needs closing.
        if (host != null && host.top() instanceof PreviewActivity) {
            host.top().onBackPressed();
            host.idleUntil(() -> host.top() == host.activity, 3000);
        }
    }

    /**
     * freshDevice runs before the main activity starts, so each test starts from a new device
     * state.
     */
    private void start() throws Exception {
        AppStart.Host.freshDevice();
        host = MainActivityTest.start(true);
    }

    private PreviewActivity preview(JSONObject design) throws Exception {
        return PreviewTest.preview(host, design);
    }

    /**
     * A type "21" text element 960 x 270 at x, y with fixed colours, stroke, shadow and alignment.
     * Speed, font size and image vary, and an empty image leaves textImageSrc empty.
     */
    private static JSONObject text(int x, int y, String speed, String fontSize, String image) throws Exception {
        return element("21", x, y, 960, 270, "textImageSrc", image, "TextSpeed", speed, "TextFontSize", fontSize,
                "TextColor", "255;255;0", "FillColor", "0;0;128", "FillOpacity", "80", "TextDirection", "2", "TextHAlign", "1",
                "TextVAlign", "1", "TextHTML", "Hello <b>preview</b>", "TextValue", "Hello preview", "TextFontName", "NotoSans-Regular",
                "TextBold", "false", "TextItalic", "false", "TextUnderLine", "false", "Rotation", "0", "StrokeOpacity", "100",
                "StrokeDepth", "2", "StrokeColor", "255;0;0", "ShadowColor", "0;0;0", "ShadowOpacity", "50", "ShadowDepth", "3",
                "ShadowDirection", "1", "IsStrokeApplied", "true", "IsShadowApplied", "true", "IsDownloadedFont", "false");
    }

    private static String image() throws Exception {
        // A 40 x 30 green PNG, base64 encoded without line breaks so it fits one JSON string
        // value.
        return Base64.encodeToString(Files.readAllBytes(PreviewTest.png("text.png", GREEN).toPath()), Base64.NO_WRAP);
    }

    private static String asset(String name) throws Exception {
        // Reads the app's shipped JSON table from the source tree, relative to the working
        // directory.
        return new String(Files.readAllBytes(Paths.get("src/main/assets/www/resource/JSON", name + ".json")));
    }

    /** The colour the view's last frame has at x, y; 0 while it has none. */
    private static int colorAt(com.samsung.player.element.image.view.EffectImageTextureView view, int x, int y) {
        Bitmap frame = view.currentBitmap;
        try {
            // A missing frame reads as 0, the same as a transparent pixel.
            return frame == null ? 0 : frame.getPixel(x, y);
        } catch (IllegalStateException recycled) {
            return 0;
        }
    }

    /**
     * Whether two reads of the view's frame, on its background colour, find text between rows top and bottom at the
     * same columns (a read during a redraw finds less); span gets its leftmost and rightmost columns.
     */
    private static boolean title(com.samsung.player.element.image.view.EffectImageTextureView view, int top, int bottom, int background, int[] span) {
        // Succeeds only when the first read found text and both reads give the same columns. For
        // example [140,340] twice is true, while [-1,-1] or a changed span means keep polling.
        int[] first = textSpan(view, top, bottom, background);
        // The second read goes straight into span, so the caller gets the confirmed columns.
        System.arraycopy(textSpan(view, top, bottom, background), 0, span, 0, 2);
        return first[0] > 0 && java.util.Arrays.equals(first, span);
    }

    private static int[] textSpan(com.samsung.player.element.image.view.EffectImageTextureView view, int top, int bottom, int background) {
        // -1 marks that no text column has been found yet.
        int[] span = {-1, -1};
        Bitmap frame = view.currentBitmap;
        if (frame == null) {
            return span;
        }
        int width = frame.getWidth();
        // The buffer holds every row from top up to bottom - 1 at full frame width.
        int[] pixels = new int[width * (bottom - top)];
        try {
            frame.getPixels(pixels, 0, width, 0, top, width, bottom - top);
        } catch (IllegalStateException recycled) {
            return span;
        }
        // Index i is column i % width; with width 480, i = 1000 is column 40. Pixels that are
        // neither the background nor transparent count as text.
        for (int i = 0; i < pixels.length; i++) {
            if (pixels[i] != background && pixels[i] != 0) {
                span[0] = span[0] < 0 || i % width < span[0] ? i % width : span[0];
                span[1] = Math.max(span[1], i % width);
            }
        }
        return span;
    }
}
