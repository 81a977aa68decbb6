/*
 * Robolectric tests that drive the clip plugin through the app's bridge by numeric action codes,
 * with a freshly started main activity for each test. They check the plugin's answers, the files
 * it writes, and the intents and broadcasts it leaves. Each call goes through exec, which keeps
 * every raw answer the host returns in results and numbers the call. await then idles the host,
 * collecting more answers, until one for that call number holds an expected text, and answers
 * rewrites them as "STATUS message". The image, input, slots, crops and clip helpers build inputs
 * on external storage and run the steps in the page's order.
 */
package com.samsung.mobile.contentcreator;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.stream.Collectors;

import app.media.FirmwareState;
import app.media.TemplateState;
import app.media.VideoCaptureHelper;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaScannerConnection;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ADClipPluginTest {

    private AppStart.Host host;
    private File root;
    private File output;
    /**
     * Every raw answer from the host across the whole test, in arrival order; answers picks out
     * one call's answers by id, so the list is never cleared.
     */
    private final List<String> results = new ArrayList<>();
    /**
     * Count of exec calls in this test; JUnit makes a new instance for each test, so it starts at
     * 0 every time.
     */
    private int calls;

    @Before
    public void start() throws Exception {
        AppStart.Host.freshDevice();
        host = MainActivityTest.start(true);
        root = Environment.getExternalStorageDirectory();
        // Where the plugin writes the clip; the tests read it and check that it is gone after a
        // cancel, a failed clip or a save.
        output = new File(root, ".ETabletAuthor/ADClip/Output/_output.mp4");
    }

    @Test
    public void themeLimitsAreAnsweredAndKeptForTheLibraryAndTheEstimateFollowsThem() throws Exception {
        assertEquals(Arrays.asList("OK {\"MaxImageNum\":10,\"MinImageNum\":3,\"MinVideoSec\":5,\"MaxVideoSec\":30}"), call("7035", "[1]", "OK"));
        assertEquals(30, TemplateState.getInstance().themeLimit.maxVideoSec);
        // each image and the ending for 3 s, the video up to the theme's 30 s
        assertEquals(Arrays.asList("OK 22"), call("7036", "[1,3,10]", "OK"));
        // 3 images plus the ending at 3 s each make 12. With the video capped at 30 s, 50 gives 12
        // + 30 = 42, while 10 gave 12 + 10 = 22.
        assertEquals(Arrays.asList("OK 42"), call("7036", "[1,3,50]", "OK"));
    }

    @Test
    public void startLaysTheInputsOutAsSlotsAndCreateWritesTheClipOfTheirImages() throws Exception {
        String a = image("a.jpg", Color.RED, 320, 240);
        String b = image("b.png", Color.BLUE, 200, 100);
        JSONArray slots = slots(a, b);
        // Two images make three slots: one for each input, plus the theme's ending slot, whose
        // source is the theme art.
        assertEquals(3, slots.length());
        assertSlot(slots.getJSONObject(0), 0, 2, a);
        assertEquals(2, slots.getJSONObject(0).getJSONArray("arrLayer").getJSONObject(1).getInt("nLayerType"));
        assertSlot(slots.getJSONObject(1), 1, 1, b);
        assertSlot(slots.getJSONObject(2), 3, 2, "../resource/adclip/theme_1_ending.png");

        List<String> created = clip(slots);
        assertEquals("OK CREATE_ADCLIP_COMPLETE", created.get(created.size() - 1));
        // the clip holds each slot's image as it is, 3 s each, as the estimate said
        byte[] clip = Files.readAllBytes(output.toPath());
        byte[] art = Files.readAllBytes(new File(root, ".ETabletAuthor/ADClip/TextImage/theme_1_ending.png").toPath());
        // Each search starts at the previous match, which proves the order: a, then b, then the
        // ending art, each embedded byte for byte after some header (atA > 0).
        int atA = indexOf(clip, Files.readAllBytes(new File(a).toPath()), 0);
        int atB = indexOf(clip, Files.readAllBytes(new File(b).toPath()), atA);
        assertTrue(atA > 0 && atB > atA && indexOf(clip, art, atB) > atB);
        assertEquals(Arrays.asList("OK 9"), call("7036", "[1,2,0]", "OK"));
        // In a version-0 mvhd box the duration sits 20 bytes after the start of the "mvhd" type: 4
        // bytes for the type, then 4 each for version and flags, creation, modification and
        // timescale. With a timescale of 1000, 9000 is the 9 s estimate (2 × 3 s plus the 3 s
        // ending).
        assertEquals(9000, ByteBuffer.wrap(clip).getInt(indexOf(clip, "mvhd".getBytes(), 0) + 20));

        // the clip made is a video for the next one
        File video = new File(root, "made.mp4");
        Files.copy(output.toPath(), video.toPath());
        // A video input gets its own slot after the single image's slot: type 2, one layer, of
        // layer type 1.
        JSONArray withVideo = slots(new String[] {a}, video.getPath());
        assertSlot(withVideo.getJSONObject(1), 2, 1, video.getPath());
        assertEquals(1, withVideo.getJSONObject(1).getJSONArray("arrLayer").getJSONObject(0).getInt("nLayerType"));

        // Starting with a video path that does not exist answers FILE_NOT_FOUND instead of slots.
        assertEquals(Arrays.asList("OK FILE_NOT_FOUND"), call("7037", input(new String[] {a}, root + "/gone.mp4"), "OK"));
    }

    @Test
    public void replacingASlotsImageAnswersItsPathsAndTheOpeningSlotGetsItAsSeparator() throws Exception {
        slots(image("a.jpg", Color.RED, 320, 240), image("b.jpg", Color.GREEN, 320, 240));
        String next = image("n.jpg", Color.YELLOW, 160, 120);
        // The action takes a slot index and an image path. Slot 0 also gets a copy of the image as
        // its separator file, while other slots answer an empty separator path.
        JSONObject opening = replaced(call("7040", "[0,\"" + next + "\"]", "OK"));
        assertEquals(next, opening.getString("wsPath"));
        assertEquals(next, opening.getString("thumbPath"));
        assertArrayEquals(Files.readAllBytes(new File(next).toPath()), Files.readAllBytes(new File(opening.getString("sepPath")).toPath()));
        assertEquals("", replaced(call("7040", "[1,\"" + next + "\"]", "OK")).getString("sepPath"));
        // no such slot, no such image: no answer
        assertEquals(Collections.emptyList(), call("7040", "[5,\"" + next + "\"]", null));
        // With no text to wait for, await idles a full second and returns nothing for the call.
        // This holds for an index past the three slots and for a missing image alike.
        assertEquals(Collections.emptyList(), call("7040", "[1,\"" + root + "/gone.jpg\"]", null));
    }

    @Test
    public void cancelStopsAQueuedClipOrARunningCropAndAMissingLayerStopsTheClip() throws Exception {
        String a = image("a.jpg", Color.RED, 320, 240);
        JSONArray slots = slots(a);
        call("7046", "[]", "OK");
        // The latch task occupies AsyncTask's serial executor, so the clip started next stays
        // queued and the cancel reaches it before it runs.
        CountDownLatch busy = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(() -> {
            try {
                busy.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        });
        int create = exec("7042", slots);
        // Cancel answers at once. The queued clip, let go afterwards, ends with the same cancel
        // answer and writes no output.
        assertEquals(Arrays.asList("OK CANCEL_ADCLIP_COMPLETE"), call("7043", "[]", "OK"));
        busy.countDown();
        List<String> cancelled = await(create, "CANCEL_ADCLIP_COMPLETE");
        assertEquals("OK CANCEL_ADCLIP_COMPLETE", cancelled.get(cancelled.size() - 1));
        assertFalse(output.exists());

        // Pointing the second slot's first layer at a missing file makes the clip stop with
        // FILE_NOT_FOUND and leave no output.
        slots.getJSONObject(1).getJSONArray("arrLayer").getJSONObject(0).put("layerSourcePath", root + "/gone.jpg");
        assertEquals(Arrays.asList("OK FILE_NOT_FOUND"), call("7042", slots, "FILE_NOT_FOUND"));
        assertFalse(output.exists());

        // The crop is started without waiting, and the cancel follows without waiting either. The
        // crop's own answers must then end with its cancel message.
        int crop = exec("7049", crops(new String[] {a, root + "/c.png", "0", "0", "0", "30", "30"}));
        exec("7043", "[]");
        List<String> crops = await(crop, "CANCEL");
        assertEquals("OK ADCLIP_BG_CANCEL_COMPLETED", crops.get(crops.size() - 1));
    }

    @Test
    public void theClipIsSavedUnderAPlainNewNameAndScannedOpenedInAPlayerAndStepsClearTheEngine() throws Exception {
        String a = image("a.jpg", Color.RED, 320, 240);
        clip(slots(a));
        byte[] clip = Files.readAllBytes(output.toPath());
        // A name with a path part is refused and answered as ERROR with that name.
        assertEquals(Arrays.asList("ERROR ../clip"), call("7045", "[\"../clip\",true]", "clip"));
        assertEquals(Arrays.asList("OK My Clip"), call("7045", "[\"My Clip\",false]", "Clip"));
        assertArrayEquals(clip, Files.readAllBytes(new File(root, "My Clip.mp4").toPath()));
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(root + "/My Clip.mp4"));
        // Saving moves the clip: the copy under the new name matches byte for byte, it is handed
        // to the media scanner, and the output file is gone.
        assertFalse(output.exists());
        // the clip was saved already: there is nothing left to save
        assertEquals(Arrays.asList("ERROR Again"), call("7045", "[\"Again\",false]", "Again"));

        clip(slots(a, image("b.jpg", Color.GREEN, 320, 240)));
        // With "My Clip.mp4" present and no overwrite, "my clip" is refused, so the name clash is
        // found whatever the case. With overwrite set, the new two-image clip replaces the file,
        // which is why it is larger.
        assertEquals(Arrays.asList("ERROR my clip"), call("7045", "[\"my clip\",false]", "clip"));
        assertEquals(Arrays.asList("OK My Clip"), call("7045", "[\"My Clip\",true]", "Clip"));
        assertTrue(new File(root, "My Clip.mp4").length() > clip.length);

        // Opening the clip starts a viewer for the output path as video/mp4 and marks the firmware
        // state as having launched a video.
        exec("7047", "[]");
        ShadowActivity.IntentForResult player = shadowOf(host.activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_VIEW, player.intent.getAction());
        assertEquals(Uri.parse(output.getPath()), player.intent.getData());
        assertEquals("video/mp4", player.intent.getType());
        assertTrue(FirmwareState.getInstance().videoLaunched);

        // back to the home step: the engine forgets the slots
        call("7048", "[{\"currStep\":3,\"nextStep\":0}]", null);
        assertEquals(Collections.emptyList(), call("7040", "[0,\"" + a + "\"]", null));
    }

    @Test
    public void textImagesAreSavedIntoTheEmptiedTextImageFolder() throws Exception {
        File folder = new File(root, ".ETabletAuthor/ADClip/TextImage");
        folder.mkdirs();
        File old = new File(folder, "old.png");
        // A file left in the folder beforehand must be deleted by the save.
        assertTrue(old.createNewFile());
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap text = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        text.eraseColor(Color.GREEN);
        text.compress(Bitmap.CompressFormat.PNG, 100, png);
        String source = Base64.encodeToString(png.toByteArray(), Base64.NO_WRAP);
        JSONArray images = new JSONArray().put(new JSONObject().put("imgsrc", source).put("name", "t1.png"))
                .put(new JSONObject().put("imgsrc", source).put("name", "../t2.png"));
        // The name "../t2.png" is refused with an error answer that comes before the final OK
        // naming the folder, and nothing is written in the parent folder. t1.png is saved and
        // decodes at its 40 px width and its colour.
        assertEquals(Arrays.asList("ERROR Error at file Saving", "OK " + folder + "/"), call("7046", images, "OK"));
        Bitmap saved = BitmapFactory.decodeFile(new File(folder, "t1.png").getPath());
        assertEquals(40, saved.getWidth());
        assertEquals(Color.GREEN, saved.getPixel(5, 5));
        assertFalse(old.exists());
        assertFalse(new File(folder.getParentFile(), "t2.png").exists());
    }

    @Test
    public void cropWritesEachImageCroppedAndRotatedWithProgressAndAFailedItemEndsTheAnswer() throws Exception {
        String a = image("a.jpg", Color.RED, 320, 240);
        String b = image("b.png", Color.BLUE, 200, 100);
        String aCrop = root + "/a-crop.png";
        String bCrop = root + "/b-crop.png";
        // the clip values are read as left, top, width and height
        assertEquals(Arrays.asList("OK 90", "OK 100"), call("7049",
                crops(new String[] {a, aCrop, "90", "10", "20", "100.7", "50"}, new String[] {b, bCrop, "0", "0", "0", "30", "40"}), "100"));
        // The first item, 100.7 by 50 at rotation 90, comes out 50 by 100: the fraction is dropped
        // and the quarter turn swaps the sides. The second item, unrotated, keeps 30 by 40.
        assertSize(aCrop, 50, 100);
        assertSize(bCrop, 30, 40);

        String gone = root + "/gone.jpg";
        new File(bCrop).delete();
        // The missing first source ends the answers with a bare "ERROR ", yet the second item is
        // still written, as the wait for its file shows.
        assertEquals(Arrays.asList("ERROR "), call("7049",
                crops(new String[] {gone, root + "/x.png", "0", "0", "0", "1", "1"}, new String[] {b, bCrop, "0", "0", "0", "30", "40"}), "ERROR"));
        assertTrue(host.idleUntil(() -> new File(bCrop).isFile(), 5000));
    }

    @Test
    public void videoCaptureRecordsIntoAProvidedFileThatIsScannedAndListedAndTheOtherActionsAnswerAsWritten() throws Exception {
        // The capture action starts the camera for a result with request code 4743. It records
        // into a new file under DCIM, handed out as a content URI of the app's provider.
        exec("7034", "[]");
        ShadowActivity.IntentForResult capture = shadowOf(host.activity).peekNextStartedActivityForResult();
        assertEquals(4743, capture.requestCode);
        File video = new File(VideoCaptureHelper.getInstance(host.activity).filePath);
        assertEquals(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), video.getParentFile());
        Uri uri = capture.intent.getParcelableExtra("output");
        assertEquals("com.samsung.mobile.contentcreator.provider", uri.getAuthority());
        assertTrue(uri.getPath().endsWith(video.getName()));

        // the camera app records into the file and answers OK
        host.idle(300);
        // Once the recording is answered, the last broadcast asks the media scanner to scan that
        // file.
        List<Intent> broadcasts = shadowOf(host.activity.getApplication()).getBroadcastIntents();
        Intent scan = broadcasts.get(broadcasts.size() - 1);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals(Uri.fromFile(video), scan.getData());
        // These actions answer nothing, so each call idles a second and gets an empty list; an
        // unknown code such as 7099 gets INVALID_ACTION instead.
        for (String action : new String[] {"7031", "3033", "7038", "7039", "7041", "7044", "7032"}) {
            assertEquals(Collections.emptyList(), call(action, "[]", null));
        }
        assertEquals(Arrays.asList("INVALID_ACTION Invalid action"), call("7099", "[]", null));

        // the library lists the recorded video with what its headers give
        host.exec("UiHandler", "selectCategory", "[\"L\"]");
        host.exec("UiHandler", "addGallery", "[true,1,\"1000\",true,0,null,0,0]");
        host.idle(300);
        host.activity.findViewById(R.id.videoTab).performClick();
        app.media.VolleyHelper listed = ((MainActivity) host.activity).libraryFragment.adapter.mediaList.get(0);
        assertEquals(video.getPath(), listed.mediaPath);
        assertEquals("1280x720 5000", listed.width + "x" + listed.height + " " + listed.duration);
    }

    /**
     * Checks a slot's type and layer count, and that its first layer and its thumbnail both use
     * the given source path.
     */
    private static void assertSlot(JSONObject slot, int type, int layers, String source) throws Exception {
        assertEquals(type, slot.getInt("N_SLOT_TYPE"));
        assertEquals(layers, slot.getInt("N_LAYER_NUM"));
        assertEquals(source, slot.getJSONArray("arrLayer").getJSONObject(0).getString("layerSourcePath"));
        assertEquals(source, slot.getString("thumbnailPath"));
    }

    /**
     * Decodes bounds only, so the size is read without loading the pixels.
     */
    private static void assertSize(String path, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        assertEquals(width + "x" + height, options.outWidth + "x" + options.outHeight);
    }

    /**
     * Writes a solid-colour bitmap to external storage and returns its path. It is saved as PNG
     * when the name ends with .png, otherwise as JPEG at quality 90.
     */
    private String image(String name, int color, int width, int height) throws Exception {
        File file = new File(root, name);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(name.endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file.getPath();
    }

    /**
     * Wraps one theme 1 request in a JSON array. The counts come from the array lengths, and the
     * workspace is 1280x720 with 160x90 thumbnails.
     */
    private static String input(String[] images, String... videos) throws Exception {
        return new JSONArray().put(new JSONObject().put("nThemeNum", 1).put("nImageNum", images.length).put("nVideoNum", videos.length)
                .put("ImageList", new JSONArray(Arrays.asList(images))).put("VideoList", new JSONArray(Arrays.asList(videos)))
                .put("nWorkspaceWidth", 1280).put("nWorkspaceHeight", 720).put("nThumnailWidth", 160).put("nThumnailHeight", 90)).toString();
    }

    /** Starts a theme 1 clip of the inputs; answers the slots. */
    private JSONArray slots(String[] images, String... videos) throws Exception {
        List<String> answers = call("7037", input(images, videos), "N_SLOT_TYPE");
        // The last answer holds the slots; substring(3) drops the "OK " status prefix that answers
        // adds.
        return new JSONArray(answers.get(answers.size() - 1).substring(3));
    }

    private JSONArray slots(String... images) throws Exception {
        return slots(images, new String[0]);
    }

    /** Makes the clip as the page does: the text images first, then the clip of the slots. */
    private List<String> clip(JSONArray slots) throws Exception {
        // The wait ends at the first answer of the clip call that contains "ADCLIP".
        call("7046", "[]", "OK");
        return call("7042", slots, "ADCLIP");
    }

    private static JSONObject replaced(List<String> answers) throws Exception {
        // Only the first answer is read, with its "OK " prefix cut off; the replaced slot is the
        // array's first object.
        return new JSONArray(answers.get(0).substring(3)).getJSONObject(0);
    }

    /** Each item: source, destination, rotation, left, top, width, height. */
    private static String crops(String[]... items) throws Exception {
        JSONArray files = new JSONArray();
        for (String[] item : items) {
            // Positions 3 to 6 fill ClipLeft, ClipRight, ClipTop and ClipBottom in that order, all
            // as strings.
            files.put(new JSONObject().put("SrcPath", item[0]).put("DestPath", item[1]).put("Rotation", item[2])
                    .put("ClipLeft", item[3]).put("ClipRight", item[4]).put("ClipTop", item[5]).put("ClipBottom", item[6]));
        }
        return new JSONArray().put(new JSONObject().put("filesToCropArrs", files)).toString();
    }

    /**
     * Naive search for part in data starting at index from. It returns the first start, or -1 when
     * there is none; an empty part matches at from.
     */
    private static int indexOf(byte[] data, byte[] part, int from) {
        for (int i = from; i <= data.length - part.length; i++) {
            if (Arrays.equals(Arrays.copyOfRange(data, i, i + part.length), part)) {
                return i;
            }
        }
        return -1;
    }

    /** Calls the action through the bridge; answers the call's number. */
    private int exec(String action, Object args) throws Exception {
        // All answers the host returns here are kept, whichever call they belong to; await later
        // picks them out by id.
        results.addAll(host.exec("ADClipPlugin", action, args.toString()));
        // The returned number is only this test's count of exec calls. await finds answers by
        // "ADClipPlugin" plus that number, so they match only while the host numbers its callbacks
        // the same way.
        return ++calls;
    }

    /** Idles until an answer of that call holds the text (with none: for a second); answers them as "STATUS message". */
    private List<String> await(int call, String until) throws Exception {
        // The trailing space keeps call 1 from matching the answers of call 10 and up.
        String id = "ADClipPlugin" + call + " ";
        host.idleUntil(() -> {
            try {
                results.addAll(host.results(100));
            } catch (Exception e) {
                throw new AssertionError(e);
            }
            // With until null this never succeeds, so the wait always runs the full second.
            // Whatever answers were gathered are returned even when the wait times out.
            return until != null && answers(id).toString().contains(until);
        }, until == null ? 1000 : 30000);
        return answers(id);
    }

    private List<String> answers(String id) {
        // For example, "ADClipPlugin3 status=OK keepCallback=false message=22" becomes "OK 22"; an
        // answer not in that shape keeps its id prefix.
        return results.stream().filter(r -> r.startsWith(id))
                .map(r -> r.replaceFirst("^\\S+ status=(\\S+) keepCallback=\\S+ message=", "$1 ")).collect(Collectors.toList());
    }

    /**
     * Calls and waits in one step; calls whose answers must not be waited for use exec directly.
     */
    private List<String> call(String action, Object args, String until) throws Exception {
        return await(exec(action, args), until);
    }
}
