/*
 * Tests the preview of RSS and Media RSS elements under Robolectric, with the feeds served by an
 * in-process HTTP server on loopback. Each test writes feed bodies into a path map before opening
 * a preview of a 1920x1080 design. It then idles the started app until reflected view fields or
 * rendered bitmaps show the expected items, colours, positions and timings. The server counts
 * requests per path, so tests can tell when an element has fetched again. Setup starts the server
 * before the app, and teardown closes any open preview before stopping the server.
 */
package com.samsung.mobile.contentcreator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.View;
import android.widget.ImageView;
import android.widget.VideoView;

import com.samsung.player.element.lfd.rss.view.RSSView;
import com.samsung.player.element.player.ElementPlayer;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import app.media.PreviewActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** RSS and Media RSS elements previewed from the page's call, their feeds served here on loopback. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h540dp")
public class FeedPreviewTest {
    /**
     * The started app; tests idle its looper through it and read its top activity.
     */
    private AppStart.Host host;
    private HttpServer server;
    /**
     * Host and port without a scheme, so tests can check that elements given no scheme still
     * fetch.
     */
    private String base;
    /**
     * Body served for each request path. Server threads read it while the test thread writes, so
     * it is concurrent; replacing an entry changes what the next fetch gets.
     */
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();
    /**
     * Count of requests per path, including those answered 404.
     */
    private final Map<String, Integer> requests = new ConcurrentHashMap<>();

    @Before
    public void serveFeeds() throws Exception {
        // Port 0 lets the system pick a free port; a backlog of 0 uses the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            requests.merge(path, 1, Integer::sum);
            byte[] body = files.get(path);
            // guessContentTypeFromName returns null for an unknown extension, which String.valueOf
            // turns into the literal header "null".
            exchange.getResponseHeaders().set("Content-Type", String.valueOf(java.net.URLConnection.guessContentTypeFromName(path)));
            // For HttpServer, a length of -1 means no body follows, which fits the 404 case;
            // otherwise the exact byte count is announced.
            exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
            if (body != null) {
                exchange.getResponseBody().write(body);
            }
            exchange.close();
        });
        server.start();
        // The real port is read only after binding, since 0 was requested.
        base = "127.0.0.1:" + server.getAddress().getPort();
        // frames come with the clock, instead of moving it on for animations
        org.robolectric.shadows.ShadowChoreographer.setPaused(true);
        // The device is reset before the app starts, so no state from an earlier test reaches it.
        AppStart.Host.freshDevice();
        host = MainActivityTest.start(true);
    }

    /** Closes the preview, so its players stop fetching, then the server. */
    @After
    public void stopServing() throws Exception {
        // Only a preview still on top is closed; the wait for the main activity to return is
        // capped at 3000 ms.
        if (host.top() instanceof PreviewActivity) {
            host.top().findViewById(R.id.closeIcon).performClick();
            host.idleUntil(() -> host.top() == host.activity, 3000);
        }
        server.stop(0);
    }

    @Test
    public void rssShowsEachItemForADisplayCycleInTheElementsColoursAndAlignmentsAndFetchesAgain() throws Exception {
        files.put("/feed.xml", rss("Title", 3).getBytes("UTF-8"));
        // no scheme: http:// is added
        PreviewActivity preview = preview(rssElement(base + "/feed.xml", "3", "0", "1"));
        // The 1920x540 element in a 1920x1080 design lands on the 960x540 screen at half scale:
        // 0,0 960x270.
        RSSView view = PreviewTest.find(preview.findViewById(R.id.mp_player_layout), RSSView.class).get(0);
        assertEquals("0,0 960x270", PreviewTest.geometry(view));
        assertTrue(host.idleUntil(() -> "Title 1".equals(ReflectionHelpers.getField(view, "titleText")), 5000));
        assertEquals("Day 1", ReflectionHelpers.getField(view, "dateText"));
        assertEquals("Text 1", ReflectionHelpers.getField(view, "descrText"));
        // yellow fill; title red on the left, date green in the middle, description blue on the right
        assertTrue(host.idleUntil(() -> {
            // Each span is {first column, last column} of a colour. Title red must start within 10
            // px and end left of the middle. Date green must have first+last near 960, so it is
            // centred at about 480. Description blue must start right of 480 and reach past 940.
            int[] title = span(view.currentBitmap, Color.RED);
            int[] date = span(view.currentBitmap, Color.GREEN);
            int[] text = span(view.currentBitmap, Color.BLUE);
            // The bottom right pixel shows the yellow fill where no text is drawn.
            return view.currentBitmap.getPixel(959, 269) == Color.YELLOW && title[0] < 10 && title[1] < 480
                    && Math.abs(date[0] + date[1] - 960) < 20 && text[0] > 480 && text[1] > 940;
        }, 10000));
        // The three titles follow in order and wrap back to the first, each arriving within 3000
        // ms.
        for (String next : new String[] {"Title 2", "Title 3", "Title 1"}) {
            assertTrue(next, host.idleUntil(() -> next.equals(ReflectionHelpers.getField(view, "titleText")), 3000));
        }

        // the reload (every RssReloadDuration minutes) shows the feed as it is then
        files.put("/feed.xml", rss("News", 2).getBytes("UTF-8"));
        // The player's reload task is run on its own thread rather than on the main looper the
        // test is idling.
        Runnable reload = ReflectionHelpers.getField(player(preview), "rssFeedRetriever");
        new Thread(reload).start();
        assertTrue(host.idleUntil(() -> ReflectionHelpers.<String>getField(view, "titleText").startsWith("News"), 5000));
        // Two requests mean the first load plus this reload, with no other fetch in between.
        assertEquals(2, (int) requests.get("/feed.xml"));
    }

    @Test
    public void rssScrollsTheNewsOfAtMostTwentyItems() throws Exception {
        files.put("/feed.xml", rss("Title", 25).getBytes("UTF-8"));
        PreviewActivity preview = preview(rssElement("http://" + base + "/feed.xml", "3", "2", "0"));
        RSSView view = PreviewTest.find(preview.findViewById(R.id.mp_player_layout), RSSView.class).get(0);
        assertTrue(host.idleUntil(() -> ReflectionHelpers.<String>getField(view, "text").startsWith("Title 1"), 5000));
        // Twenty items at three lines each give 60 lines, so items 21 to 25 are dropped. The last
        // line is item 20's description, with its markup and entity reduced to "Text 20".
        String[] lines = ReflectionHelpers.<String>getField(view, "text").split("\n");
        assertEquals(60, lines.length);
        assertEquals("Text 20", lines[59]);
        // right to left: the first title enters on the right and moves left
        int[] first = new int[1];
        // A one-element array lets the lambda keep the first title's left column once it has
        // entered the 960-wide bitmap.
        assertTrue(host.idleUntil(() -> (first[0] = span(view.currentBitmap, Color.RED)[0]) < 960, 10000));
        // A later left edge more than 20 px smaller shows the text moving left.
        assertTrue(host.idleUntil(() -> span(view.currentBitmap, Color.RED)[0] < first[0] - 20, 20000));
    }

    @Test
    public void mediaRssShowsItsPlaceholderThenEachImageForItsDurationAndEachVideoInTurn() throws Exception {
        files.put("/a.png", Files.readAllBytes(PreviewTest.png("a.png", Color.RED).toPath()));
        files.put("/b.png", Files.readAllBytes(PreviewTest.png("b.png", Color.GREEN).toPath()));
        files.put("/v.mp4", AppStart.MediaFiles.video(64, 48, 2000));
        // Rotation is red image for 1 s, video with no duration, then green image for 2 s.
        String feed = mrss("/a.png|image|1", "/v.mp4|video|", "/b.png|image|2");
        files.put("/m.xml", feed.getBytes("UTF-8"));
        PreviewActivity preview = preview(PreviewTest.element("50", 0, 0, 960, 540, "MediaRSS_URL", base + "/m.xml",
                "MediaRssReloadDuration", "1", "MediaRSSFillInType", "1"));
        View root = preview.findViewById(R.id.mp_player_layout);
        assertTrue(host.idleUntil(() -> shown(root) == Color.RED, 5000));
        // over the placeholder icon, once the frame after the image lays it out
        host.idle(50);
        // The placeholder icon ends at the right edge of the 480-wide area (432+48), and the image
        // covers the whole 480x270 element; the image is last, as shown relies on.
        assertEquals("[432,0 48x48, 0,0 480x270]", geometries(PreviewTest.find(root, ImageView.class)));
        assertTrue(host.idleUntil(() -> !PreviewTest.find(root, VideoView.class).isEmpty(), 3000));
        VideoView video = PreviewTest.find(root, VideoView.class).get(0);
        assertEquals("http://" + base + "/v.mp4", shadowOf(video).getVideoURIString());
        // While the video plays, only the placeholder icon is left as an ImageView.
        assertEquals(1, PreviewTest.find(root, ImageView.class).size());
        // the video plays to its end
        long start = SystemClock.uptimeMillis();
        // The green image comes only after about the 2000 ms video has played.
        assertTrue(host.idleUntil(() -> shown(root) == Color.GREEN, 5000));
        assertTrue(SystemClock.uptimeMillis() - start > 1900);
        start = SystemClock.uptimeMillis();
        // Green holds for its 2 s duration before red returns.
        assertTrue(host.idleUntil(() -> shown(root) == Color.RED, 3000));
        assertTrue(SystemClock.uptimeMillis() - start > 1900);
        start = SystemClock.uptimeMillis();
        // Red holds for its 1 s before the video comes back.
        assertTrue(host.idleUntil(() -> !PreviewTest.find(root, VideoView.class).isEmpty(), 3000));
        assertTrue(SystemClock.uptimeMillis() - start > 900);

        // fetched again: an unchanged feed leaves the video playing, a changed one takes the rotation's place
        video = PreviewTest.find(root, VideoView.class).get(0);
        // Run on the test thread; the field name is read as the player spells it.
        Runnable reload = ReflectionHelpers.getField(player(preview), "mediaRSSFeedRetriver");
        reload.run();
        assertTrue(host.idleUntil(() -> Integer.valueOf(2).equals(requests.get("/m.xml")), 3000));
        // Extra idle time gives an unchanged feed the chance to replace the view, which must not
        // happen; the same VideoView is still there.
        host.idle(300);
        assertEquals(Collections.singletonList(video), PreviewTest.find(root, VideoView.class));
        assertTrue(host.idleUntil(() -> shown(root) == Color.GREEN, 5000));
        // The changed feed replaces the rotation: red shows first, and green follows after its one
        // second.
        files.put("/m.xml", mrss("/b.png|image|1", "/a.png|image|1").getBytes("UTF-8"));
        reload.run();
        assertTrue(host.idleUntil(() -> shown(root) == Color.RED, 3000));
        start = SystemClock.uptimeMillis();
        assertTrue(host.idleUntil(() -> shown(root) == Color.GREEN, 3000));
        assertTrue(SystemClock.uptimeMillis() - start > 900);
    }

    @Test
    public void aFeedThatAnswersNothingOrIsNotRssLeavesThePlaceholderAndThePreviewRunning() throws Exception {
        files.put("/page.html", "<html><body><p>Not a feed<br></body></html>".getBytes("UTF-8"));
        String nothing;
        // The port is free while the socket is bound and closed before use, so no server listens
        // there.
        try (ServerSocket socket = new ServerSocket(0, 1, java.net.InetAddress.getLoopbackAddress())) {
            nothing = "127.0.0.1:" + socket.getLocalPort() + "/feed.xml";
        }
        // Two RSS elements fill the top half. Two Media RSS elements sit at design (0,600) and
        // (960,600), that is screen 0,300 and 480,300 at 480x240.
        PreviewActivity preview = preview(rssElement(nothing, "3", "0", "1"), rssElement(base + "/page.html", "3", "2", "0"),
                PreviewTest.element("50", 0, 600, 960, 480, "MediaRSS_URL", nothing, "MediaRssReloadDuration", "1", "MediaRSSFillInType", "1"),
                PreviewTest.element("50", 960, 600, 960, 480, "MediaRSS_URL", base + "/page.html", "MediaRssReloadDuration", "1", "MediaRSSFillInType", "1"));
        View root = preview.findViewById(R.id.mp_player_layout);
        // Both page.html elements have fetched once each.
        assertTrue(host.idleUntil(() -> Integer.valueOf(2).equals(requests.get("/page.html")), 5000));
        host.idle(2000);
        List<RSSView> rss = PreviewTest.find(root, RSSView.class);
        // An RSS element whose feed fails keeps the URL as given as its text.
        assertEquals(nothing, ReflectionHelpers.getField(rss.get(0), "text"));
        assertEquals(base + "/page.html", ReflectionHelpers.getField(rss.get(1), "text"));
        // Each Media RSS element shows only its placeholder icon at its right edge, with no image
        // over it.
        assertEquals("[432,300 48x48, 912,300 48x48]", geometries(PreviewTest.find(root, ImageView.class)));
        assertEquals("Network Problem while downloading RSS Data", ShadowToast.getTextOfLatestToast());
        assertSame(preview, host.top());
        assertFalse(preview.isFinishing());
    }

    private PreviewActivity preview(JSONObject... elements) throws Exception {
        // A white 1920x1080 design, previewed on the 960x540 screen set by the class qualifiers,
        // so every element is halved.
        return PreviewTest.preview(host, PreviewTest.design("1920", "1080", "255;255;255", "", elements));
    }

    private static ElementPlayer player(PreviewActivity preview) {
        Map<String, ElementPlayer> players = ReflectionHelpers.getField(ReflectionHelpers.getField(preview, "player"), "elementPlayerMap");
        // The first player in the map; callers use it only in previews with a single element.
        return players.values().iterator().next();
    }

    /** The colour of the top left pixel of the image the Media RSS element shows over its placeholder, 0 for none. */
    private static int shown(View root) {
        List<ImageView> images = PreviewTest.find(root, ImageView.class);
        // Fewer than two ImageViews means only the placeholder is present, so 0 is returned.
        // Otherwise the last one is the shown image.
        return images.size() < 2 ? 0 : ((BitmapDrawable) images.get(images.size() - 1).getDrawable()).getBitmap().getPixel(0, 0);
    }

    private static String geometries(List<? extends View> views) {
        StringBuilder text = new StringBuilder();
        for (View view : views) {
            // A comma goes before every geometry but the first.
            text.append(text.length() == 0 ? "" : ", ").append(PreviewTest.geometry(view));
        }
        return "[" + text + "]";
    }

    /** The first and last column of the bitmap that holds the colour; {width, -1} where none does. */
    private static int[] span(Bitmap bitmap, int color) {
        int width = bitmap.getWidth();
        int[] pixels = new int[width * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, bitmap.getHeight());
        int[] span = {width, -1};
        // Pixels are row-major, so the column is i % width; for width 960, i=1925 is column 5.
        for (int i = 0; i < pixels.length; i++) {
            if (pixels[i] == color) {
                span[0] = Math.min(span[0], i % width);
                span[1] = Math.max(span[1], i % width);
            }
        }
        return span;
    }

    private static String rss(String title, int items) {
        StringBuilder feed = new StringBuilder("<?xml version=\"1.0\"?><rss version=\"2.0\"><channel><title>Feed</title>");
        for (int i = 1; i <= items; i++) {
            // Items are numbered from 1. The description is escaped HTML, so the element must
            // decode and strip it to get "Text i".
            feed.append("<item><title>" + title + " " + i + "</title><link>http://127.0.0.1/" + i + "</link><pubDate>Day " + i
                    + "</pubDate><description>&lt;p&gt;Text&amp;nbsp;" + i + "&lt;/p&gt;</description></item>");
        }
        return feed.append("</channel></rss>").toString();
    }

    /** Items "path|medium|duration", served here. */
    private String mrss(String... items) {
        StringBuilder feed = new StringBuilder("<?xml version=\"1.0\"?><rss version=\"2.0\" xmlns:media=\"http://search.yahoo.com/mrss/\">"
                + "<channel><title>Media</title>");
        for (String item : items) {
            // The limit -1 keeps a trailing empty field, so "/v.mp4|video|" gives an empty
            // duration rather than too few parts.
            String[] part = item.split("\\|", -1);
            String url = "http://" + base + part[0];
            feed.append("<item><link>" + url + "</link><media:content url=\"" + url + "\" medium=\"" + part[1] + "\" duration=\"" + part[2]
                    + "\"/><media:thumbnail url=\"" + url + "\"/><media:title>" + part[1] + "</media:title>"
                    + "<media:description>&lt;b&gt;D&lt;/b&gt;</media:description><media:credit>C</media:credit></item>");
        }
        return feed.append("</channel></rss>").toString();
    }

    private static JSONObject rssElement(String url, String option, String direction, String cycle) throws Exception {
        // Title red at alignment 0, date green at 1, description blue at 2, over an opaque yellow
        // fill; the tests match these colours pixel by pixel.
        return PreviewTest.element("52", 0, 0, 1920, 540, "RSS_URL", url, "NewsDisplayOption", option,
                "titleTextFontSize", "60", "titleTextColor", "255;0;0", "titleTextHAlign", "0",
                "pubDateTextFontSize", "40", "pubDateTextColor", "0;255;0", "pubDateTextHAlign", "1",
                "descriptionTextFontSize", "40", "descriptionTextColor", "0;0;255", "descriptionTextHAlign", "2",
                "TextDirection", direction, "DISPLAY_CYCLE", cycle, "RssReloadDuration", "1",
                "FillOpacity", "100", "FillColor", "255;255;0", "TextSpeed", "50");
    }
}
