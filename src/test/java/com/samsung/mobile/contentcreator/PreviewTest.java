/*
 * Drives the page's preview call (LFDPreviewPlugin "preview" through host.exec) and checks the
 * PreviewActivity it opens. The checks cover scaling to the 960 x 540 screen, background, element
 * timing, inner-frame transitions, tolerance of bad input, background music and pause. preview
 * waits for the activity, so each test starts from a laid-out preview. Static helpers build design
 * and element JSON, write test PNGs to external storage, and find and measure views;
 * PreviewElementsTest imports them. Every test begins with start and ends with close, which clicks
 * the close icon if a preview is still on top.
 */
package com.samsung.mobile.contentcreator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.os.SystemClock;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.media.FirmwareState;
import app.media.PreviewActivity;

import com.samsung.player.element.image.view.EffectImageTextureView;
import com.samsung.player.element.video.view.EffectVideoTextureView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

/** The page's preview call through the bridge, with designs written here, on a 960 x 540 screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h540dp")
public class PreviewTest {
    private AppStart.Host host;

    @Test
    public void previewFitsTheDesignSetsItsBackgroundPlacesElementsAndClosesBackToThePage() throws Exception {
        start();
        // A 40 x 30 solid red PNG in external storage.
        File image = png("a.png", Color.RED);
        // 8 x 8, two frames: red over green halves for 100 ms, then a blue and white check for 200 ms
        File gif = new File(image.getParent(), "b.gif");
        // Written beside the PNG and given as the design's background image.
        java.nio.file.Files.write(gif.toPath(), Base64.decode("R0lGODlhCAAIAIEAAP8AAAD/AAAA/////yH/C05FVFNDQVBFMi4wAwEAAAAh+QQACgAAACwAAAAACAAIAAAC"
                + "CoSPqYvhD6OcsAAAIfkEABQAAAAsAAAAAAgACAAAAgycjHKLmczcgo0qOQoAOw==", Base64.DEFAULT));
        // A 3840 x 2160 design on a 960 x 540 screen is scaled by a quarter, so 200,200 at 800 x
        // 600 becomes 50,50 at 200 x 150.
        PreviewActivity preview = preview(design("3840", "2160", "0;0;255", gif.getPath(),
                image("18", image, 200, 200, 800, 600, "00:00:00", "5")));
        // The flag is up while a preview is open and is checked to fall after closing.
        assertTrue(FirmwareState.getInstance().previewActive);
        // The first child of the player layout holds the design's layers.
        ViewGroup lfd = (ViewGroup) ((ViewGroup) preview.findViewById(R.id.mp_player_layout)).getChildAt(0);
        assertEquals(1, lfd.getChildCount());
        View design = lfd.getChildAt(0);
        assertEquals("0,0 960x540", geometry(design));
        // BGColor "0;0;255" becomes solid blue.
        assertEquals(Color.rgb(0, 0, 255), ((ColorDrawable) design.getBackground()).getColor());
        List<EffectImageTextureView> views = find(design, EffectImageTextureView.class);
        // The first image view is the background animation filling the screen; the second is the
        // element.
        assertEquals("0,0 960x540", geometry(views.get(0)));
        assertEquals("50,50 200x150", geometry(views.get(1)));

        // the background's frames as decoded for its animation; the first as Android decodes it
        Object decoder = ReflectionHelpers.getField(views.get(0), "mGifDecoder");
        assertEquals(2, (int) ReflectionHelpers.callInstanceMethod(decoder, "getFrameCount"));
        assertEquals(200, (int) ReflectionHelpers.callInstanceMethod(decoder, "getDelay", ReflectionHelpers.ClassParameter.from(int.class, 1)));
        Bitmap first = ReflectionHelpers.callInstanceMethod(decoder, "getFrame", ReflectionHelpers.ClassParameter.from(int.class, 0));
        // Compared pixel by pixel with BitmapFactory's decode of the same file.
        assertEquals(java.util.Arrays.toString(pixels(android.graphics.BitmapFactory.decodeFile(gif.getPath()))),
                java.util.Arrays.toString(pixels(first)));
        Bitmap second = ReflectionHelpers.callInstanceMethod(decoder, "getFrame", ReflectionHelpers.ClassParameter.from(int.class, 1));
        assertEquals(Color.WHITE, second.getPixel(0, 0));
        assertEquals(Color.BLUE, second.getPixel(7, 0));

        // the close icon fades after 3 s and a touch brings it back
        View close = preview.findViewById(R.id.closeIcon);
        // 4.2 s is past the 3 s fade, so the icon is disabled.
        host.idle(4200);
        assertFalse(close.isEnabled());
        long now = SystemClock.uptimeMillis();
        // Any touch re-enables the icon.
        preview.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        assertTrue(close.isEnabled());

        // Closing returns to the main activity and clears previewActive.
        close.performClick();
        assertTrue(host.idleUntil(() -> host.top() == host.activity, 3000));
        assertFalse(FirmwareState.getInstance().previewActive);
    }

    @Test
    public void eachElementTypeAppearsAtItsStartAndLeavesAfterItsDuration() throws Exception {
        start();
        File image = png("a.png", Color.RED);
        File videoFile = new File(Environment.getExternalStorageDirectory(), "v.mp4");
        java.nio.file.Files.write(videoFile.toPath(), AppStart.MediaFiles.video(64, 48, 4000));
        // Inline base64 PNG, used as the FilePath of the types that take image data.
        String png = Base64.encodeToString(java.nio.file.Files.readAllBytes(png("b.png", Color.GREEN).toPath()), Base64.NO_WRAP);
        PreviewActivity preview = preview(design("1920", "1080", "255;255;255", "",
                image("18", image, 0, 0, 400, 200, "00:00:02", "3"),
                element("27", 400, 0, 400, 200, "FilePath", image.getPath(), "Start", "00:00:00"),
                element("500", 800, 0, 400, 200, "FilePath", png, "Start", "00:00:00"),
                element("22", 0, 400, 400, 200, "FilePath", png, "TextLen", "" + png.length(), "Start", "00:00:00"),
                element("22", 400, 400, 400, 200, "FilePath", "img/sticker/star.png", "TextLen", "0", "Start", "00:00:00"),
                element("34", 800, 400, 400, 200, "FilePath", "../../img/deco/ball.png", "Start", "00:00:00"),
                element("24", 1200, 400, 400, 200, "FilePath", videoFile.getPath(), "Start", "00:00:00")));
        View root = preview.findViewById(R.id.mp_player_layout);
        List<String> shown = new ArrayList<>();
        for (EffectImageTextureView view : find(root, EffectImageTextureView.class)) {
            // Each entry is the view's geometry plus its bitmap size once one is loaded.
            Bitmap bitmap = ReflectionHelpers.getField(view, "bitmap");
            shown.add(geometry(view) + (bitmap == null ? "" : " " + bitmap.getWidth() + "x" + bitmap.getHeight()));
        }
        // the stickers named by asset path stay empty: ClassResolver's opener finds no asset
        assertEquals("[200,0 200x100 40x30, 400,0 200x100 40x30, 0,200 200x100 40x30, 200,200 200x100, 400,200 200x100]", shown.toString());
        EffectVideoTextureView video = find(root, EffectVideoTextureView.class).get(0);
        // The 64 x 48 video is fitted into its 200 x 100 box: height 100 gives width 133, centred
        // at 600 + (200 - 133) / 2 = 633.
        assertEquals("633,200 133x100", geometry(video));
        assertTrue(host.idleUntil(() -> video.getMediaPlayer() != null && video.getMediaPlayer().isPlaying(), 3000));

        // At 2 s the delayed image is added as the sixth view, at 0,0 with size 200 x 100.
        assertTrue(host.idleUntil(() -> find(root, EffectImageTextureView.class).size() == 6, 3000));
        assertEquals("0,0 200x100", geometry(find(root, EffectImageTextureView.class).get(5)));
        // After its 3 s duration it is removed again.
        assertTrue(host.idleUntil(() -> find(root, EffectImageTextureView.class).size() == 5, 4000));
    }

    @Test
    public void eachTransitionOfAnInnerFrameRunsItsEffectHelperToTheEnd() throws Exception {
        start();
        File image = png("a.png", Color.RED);
        // Expected helper names for transition codes 111 to 124 in order.
        String[] helpers = {"CutFade", "ShortFadeEast", "ShortFadeWest", "ShortFadeNorth", "ShortFadeSouth", "Wipe", "Wipe",
            "Wipe", "Wipe", "Curtain", "Quadrant", "ZoomUp", "Swiss", "Uncover"};
        JSONArray frames = new JSONArray();
        for (int i = 0; i < helpers.length; i++) {
            // Frames are 270 design px wide, seven to a row: frame 9 sits at x 540, y 540.
            frames.put(new JSONObject().put("frameId", "f" + i).put("transitionEffect", "" + (111 + i))
                    .put("PositionX", "" + i % 7 * 270).put("PositionY", "" + i / 7 * 540).put("Width", "270").put("Height", "540")
                    .put("elementArr", new JSONArray().put(image("18", image, 0, 0, 270, 540, "00:00:00", "2"))
                            .put(image("18", image, 0, 0, 270, 540, "00:00:00", "2"))));
        }
        PreviewActivity preview = preview(design("1920", "1080", "255;255;255", "").put("innerFrameArr", frames));
        View root = preview.findViewById(R.id.mp_player_layout);
        // each frame plays its two images in turn, each with the frame's transition
        Map<EffectImageTextureView, String> running = new HashMap<>();
        List<java.util.Set<String>> finished = new ArrayList<>();
        for (String helper : helpers) {
            finished.add(new java.util.HashSet<>());
        }
        // A view counts as finished once it had a helper and now has none with its effect off. Its
        // frame is found from screen position: 270 design px is 135 on screen, so a view at
        // 270,270 falls in 2 + 7 = 9. identityHashCode keeps the two images apart, so a set
        // reaches 2 only when both have run.
        assertTrue(host.idleUntil(() -> {
            boolean done = true;
            for (EffectImageTextureView view : find(root, EffectImageTextureView.class)) {
                Object helper = ReflectionHelpers.getField(view, "effectHelper");
                int[] at = new int[2];
                view.getLocationOnScreen(at);
                if (helper != null) {
                    running.put(view, helper.getClass().getSimpleName());
                } else if (running.containsKey(view) && !view.getIsEffectEnabled()) {
                    finished.get(at[0] / 135 + at[1] / 270 * 7).add(running.get(view) + "@" + System.identityHashCode(view));
                }
            }
            for (java.util.Set<String> frame : finished) {
                done &= frame.size() >= 2;
            }
            return done;
        }, 30000));
        for (int i = 0; i < helpers.length; i++) {
            for (String effect : finished.get(i)) {
                // Every recorded helper must be the one expected for its frame's code.
                assertTrue(effect, effect.startsWith(helpers[i] + "EffectHelper@"));
            }
        }
    }

    @Test
    public void aMissingImageAndAMissingKeyLeaveTheRestOfTheDesignPlaying() throws Exception {
        start();
        File image = png("a.png", Color.RED);
        // The Duration key is removed outright, not just left empty.
        JSONObject noDuration = image("18", image, 400, 0, 400, 200, "00:00:00", "");
        noDuration.remove("Duration");
        PreviewActivity preview = preview(design("1920", "1080", "0;0;0", "",
                image("18", new File(image.getParent(), "missing.png"), 0, 0, 400, 200, "00:00:00", "60"), noDuration));
        View root = preview.findViewById(R.id.mp_player_layout);
        host.idle(2000);
        List<EffectImageTextureView> views = find(root, EffectImageTextureView.class);
        assertEquals(2, views.size());
        // The missing file leaves the first view without a bitmap.
        assertEquals(null, ReflectionHelpers.getField(views.get(0), "bitmap"));
        // The second image is still placed, at 400 / 2 = 200.
        assertEquals("200,0 200x100", geometry(views.get(1)));
        assertFalse(preview.isFinishing());
    }

    @Test
    public void aDesignWithoutItsSizeClosesAndQuotesBackslashesAndABadVideoAreBorne() throws Exception {
        start();
        JSONObject noHeight = design("1920", "1080", "0;0;0", "");
        noHeight.remove("DisplayHeight");
        // Called directly because preview would require a PreviewActivity on top. Without
        // DisplayHeight the preview closes and the flag falls within 3 s.
        host.exec("LFDPreviewPlugin", "preview", new JSONArray().put(noHeight.toString()).toString());
        assertTrue(host.idleUntil(() -> !FirmwareState.getInstance().previewActive, 3000));
        assertTrue(host.top() == host.activity);

        // A file name with quotes and a backslash must survive JSON and path handling.
        File image = png("say \"hi\" \\ there.png", Color.RED);
        File bad = new File(Environment.getExternalStorageDirectory(), "bad.mp4");
        // A file named .mp4 that holds plain text.
        java.nio.file.Files.write(bad.toPath(), "no video".getBytes());
        PreviewActivity preview = preview(design("1920", "1080", "0;0;0", "", image("18", image, 0, 0, 400, 200, "00:00:00", "60"),
                element("24", 400, 0, 400, 200, "FilePath", bad.getPath(), "Start", "00:00:00")));
        View root = preview.findViewById(R.id.mp_player_layout);
        host.idle(2000);
        Bitmap shown = ReflectionHelpers.getField(find(root, EffectImageTextureView.class).get(0), "bitmap");
        // The image loads at its 40 px width despite the quoted name.
        assertEquals(40, shown.getWidth());
        Thread renderer = ReflectionHelpers.getField(find(root, EffectVideoTextureView.class).get(0), "renderThread");
        // The video's render thread keeps running with the bad file.
        assertTrue(renderer.isAlive());
    }

    @Test
    public void backgroundMusicOfTheMainFrameLoops() throws Exception {
        start();
        File audio = new File(Environment.getExternalStorageDirectory(), "music.mp3");
        // 1.5 s at 128 kb/s: an MPEG-1 layer III frame header, then the rest of 24000 bytes
        java.nio.file.Files.write(audio.toPath(), java.nio.ByteBuffer.allocate(24000).putInt(0xfffb9000).array());
        PreviewActivity preview = preview(design("1920", "1080", "0;0;0", "").put("audioPath", audio.getPath())
                .put("audioFlag", "true").put("selAudioFrm", "frame2"));
        // selAudioFrm names "frame2", not the main frame, so no audio player is made.
        assertEquals(null, ReflectionHelpers.getField(ReflectionHelpers.getField(preview, "player"), "audioPlayer"));
        preview.findViewById(R.id.closeIcon).performClick();
        assertTrue(host.idleUntil(() -> host.top() == host.activity, 3000));

        preview = preview(design("1920", "1080", "0;0;0", "").put("audioPath", audio.getPath())
                .put("audioFlag", "true").put("selAudioFrm", "tplFrameId_Main"));
        Object music = ReflectionHelpers.getField(ReflectionHelpers.getField(preview, "player"), "audioPlayer");
        android.media.MediaPlayer player = ReflectionHelpers.getField(ReflectionHelpers.getField(music, "framePlayer"), "mPlayer");
        assertTrue(player.isPlaying());
        // Idling 4 s, well past the 1.5 s track, leaves it still playing with a position under
        // 1500 ms, so it has looped.
        host.idle(4000);
        assertTrue(player.isPlaying());
        assertTrue(player.getCurrentPosition() < 1500);
    }

    @Test
    public void pausedPreviewStopsAndResumesOnOneLayer() throws Exception {
        start();
        File image = png("a.png", Color.RED);
        PreviewActivity preview = preview(design("1920", "1080", "0;255;0", "",
                image("18", image, 0, 0, 400, 200, "00:00:00", "60"), image("18", image, 400, 0, 400, 200, "00:00:09", "60")));
        ViewGroup layers = (ViewGroup) ((ViewGroup) preview.findViewById(R.id.mp_player_layout)).getChildAt(0);
        android.app.Instrumentation instrumentation = androidx.test.platform.app.InstrumentationRegistry.getInstrumentation();
        // Pausing removes every image view.
        instrumentation.callActivityOnPause(preview);
        host.idle(500);
        assertEquals(0, find(layers, EffectImageTextureView.class).size());
        // After resuming, one layer is rebuilt with only the image starting at 0. The one starting
        // at 00:00:09 arrives within 10 s.
        instrumentation.callActivityOnResume(preview);
        host.idle(1000);
        assertEquals(1, layers.getChildCount());
        assertEquals(1, find(layers, EffectImageTextureView.class).size());
        assertTrue(host.idleUntil(() -> find(layers, EffectImageTextureView.class).size() == 2, 10000));
    }

    /** Closes a preview left open, so its players and GL threads end as the test does. */
    @After
    public void close() throws Exception {
        if (host != null && host.top() instanceof PreviewActivity) {
            // Clicks the close icon, unlike PreviewElementsTest's close, which uses back.
            host.top().findViewById(R.id.closeIcon).performClick();
            host.idleUntil(() -> host.top() == host.activity, 3000);
        }
    }

    private void start() throws Exception {
        AppStart.Host.freshDevice();
        // freshDevice runs before the main activity starts, so each test starts from a new device
        // state.
        host = MainActivityTest.start(true);
    }

    private PreviewActivity preview(JSONObject design) throws Exception {
        return preview(host, design);
    }

    /** The page's preview call through the bridge; answers the preview once it is on top. */
    static PreviewActivity preview(AppStart.Host host, JSONObject design) throws Exception {
        // The design goes as one string inside a JSON array, the argument form exec takes. The
        // extra 300 ms lets the preview lay out its views.
        host.exec("LFDPreviewPlugin", "preview", new JSONArray().put(design.toString()).toString());
        assertTrue(host.idleUntil(() -> host.top() instanceof PreviewActivity, 3000));
        host.idle(300);
        return (PreviewActivity) host.top();
    }

    /**
     * Every value is a string; audio is off and the background path is as given. The elements go
     * into mainFrame.elementArr, and callers may add innerFrameArr or remove keys afterwards.
     */
    static JSONObject design(String width, String height, String color, String imagePath, JSONObject... elements) throws Exception {
        return new JSONObject().put("DisplayWidth", width).put("DisplayHeight", height).put("audioPath", "")
                .put("audioFlag", "false").put("selAudioFrm", "").put("BGImageFilePath", imagePath).put("BGColor", color)
                .put("mainFrame", new JSONObject().put("elementArr", new JSONArray(java.util.Arrays.asList(elements))));
    }

    static JSONObject element(String type, int x, int y, int width, int height, String... keysAndValues) throws Exception {
        JSONObject element = new JSONObject().put("type", type).put("PositionX", "" + x).put("PositionY", "" + y)
                .put("Width", "" + width).put("Height", "" + height);
        // Takes keys and values in pairs; an odd count throws ArrayIndexOutOfBoundsException at
        // the last key, and a repeated key keeps its last value.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            element.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        return element;
    }

    static JSONObject image(String type, File file, int x, int y, int width, int height, String start, String duration) throws Exception {
        // No clipping and full opacity; start and duration are strings such as "00:00:02" and "3".
        return element(type, x, y, width, height, "FilePath", file.getPath(), "ClipLeft", "0", "ClipRight", "0",
                "ClipTop", "0", "ClipBottom", "0", "Start", start, "Opacity", "100", "Duration", duration);
    }

    static File png(String name, int color) throws Exception {
        // 40 x 30 solid colour, overwriting any file of the same name.
        File file = new File(Environment.getExternalStorageDirectory(), name);
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    static int[] pixels(Bitmap bitmap) {
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        // Row-major, so index y * width + x is the pixel at x, y.
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        return pixels;
    }

    static String geometry(View view) {
        int[] at = new int[2];
        view.getLocationOnScreen(at);
        // Format "x,y wxh" in screen pixels, for example "50,50 200x150".
        return at[0] + "," + at[1] + " " + view.getWidth() + "x" + view.getHeight();
    }

    /**
     * Depth first with each view before its children, so the list follows child order; a matching
     * group is listed along with its matching descendants.
     */
    static <T extends View> List<T> find(View view, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(view)) {
            found.add(type.cast(view));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                found.addAll(find(((ViewGroup) view).getChildAt(i), type));
            }
        }
        return found;
    }
}
