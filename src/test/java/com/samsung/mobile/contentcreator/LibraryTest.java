/*
 * Robolectric tests that drive the media library overlay through the host's exec bridge, using the
 * services UiHandler and TemplateFramePlugin, and check the activity's views, the library
 * adapter's list and the results sent back. start() builds a fresh device whose DCIM holds two PNG
 * images, an mp3 and a pdf, each with its own modification time, then starts MainActivity with
 * permissions granted. Each test then issues actions in the order the page would. call() gathers
 * the immediate answers together with those arriving within 3 s, listed() reads the adapter's file
 * names in display order, and cell() finds the clickable image view of a grid child.
 */
package com.samsung.mobile.contentcreator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.view.DragEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import app.media.LibraryFragment;
import app.media.VolleyHelper;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.DragEventBuilder;

/** The media library overlay, driven through UiHandler and TemplateFramePlugin as the page drives it. */
@RunWith(RobolectricTestRunner.class)
public class LibraryTest {

    private AppStart.Host host;
    private MainActivity activity;

    @Before
    public void start() throws Exception {
        // The device is reset before any media is written, so the files created next are the only
        // ones in DCIM.
        AppStart.Host.freshDevice();
        File dcim = new File(Environment.getExternalStorageDirectory(), "DCIM");
        dcim.mkdirs();
        // The times are in seconds: red.png gets 1,000,000 ms and blue.png 2,000,000 ms, so
        // blue.png is the newer and is listed first.
        image(new File(dcim, "red.png"), 0xffdd2222, 1000);
        image(new File(dcim, "blue.png"), 0xff2222dd, 2000);
        new FileOutputStream(new File(dcim, "song.mp3")).close();
        new FileOutputStream(new File(dcim, "doc.pdf")).close();
        // These values are already in milliseconds, so song.mp3 (500,000) and doc.pdf (400,000)
        // are older than both images and sort after them: blue, red, song, doc.
        new File(dcim, "song.mp3").setLastModified(500000);
        new File(dcim, "doc.pdf").setLastModified(400000);
        // MainActivityTest.start(true) grants the permissions, so the library can read DCIM.
        host = MainActivityTest.start(true);
        activity = (MainActivity) host.activity;
    }

    /**
     * Writes a 64x48 PNG filled with one ARGB colour; modified is in seconds and is multiplied by
     * 1000 because setLastModified takes milliseconds.
     */
    private static void image(File file, int color, long modified) throws Exception {
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(64, 48, android.graphics.Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        file.setLastModified(modified * 1000);
    }

    /**
     * exec returns the answers delivered at once, and results(3000) appends any that arrive within
     * 3 s, so asynchronous answers are included.
     */
    private List<String> call(String service, String action, String args) throws Exception {
        List<String> results = host.exec(service, action, args);
        results.addAll(host.results(3000));
        return results;
    }

    private List<String> listed() {
        List<String> names = new java.util.ArrayList<>();
        // Reads the adapter's mediaList directly, so the order is exactly the order the grid
        // shows.
        for (VolleyHelper item : activity.libraryFragment.adapter.mediaList) {
            names.add(item.fileName);
        }
        return names;
    }

    private View cell(int position) {
        GridView grid = activity.findViewById(R.id.gridview);
        // getChildAt counts the grid's attached children, so position matches the adapter position
        // only while the grid is scrolled to its first item.
        return ((ViewGroup) grid.getChildAt(position)).findViewById(R.id.bg_img);
    }

    @Test
    public void addGalleryOpensTheOverlayWithTheImagesNewestFirst() throws Exception {
        // selectCategory answers synchronously with a single non-kept OK result whose message is
        // "called".
        assertEquals("[UiHandler1 status=OK keepCallback=false message=called]", call("UiHandler", "selectCategory", "[\"S\"]").toString());
        call("UiHandler", "addGallery", "[true,1,\"1000\",true,0,null,0,0]");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.myContent_fragment_container).getVisibility());
        assertEquals("[blue.png, red.png]", listed().toString());
        // Under category S the selection counter's maximum reads "/100".
        assertEquals("/100", ((TextView) activity.findViewById(R.id.selImgMaxContents)).getText().toString());
    }

    @Test
    public void theFilterAndTheTabsChangeTheListedType() throws Exception {
        call("UiHandler", "selectCategory", "[\"L\"]");
        call("UiHandler", "setOrientation", "[\"1000\"]");
        // Category L with orientation "1000" and second argument 2 lists every DCIM file, images
        // and others, newest first.
        call("UiHandler", "addGallery", "[true,2,\"1000\",true,0,null,0,0]");
        assertEquals("[blue.png, red.png, song.mp3, doc.pdf]", listed().toString());

        activity.findViewById(R.id.dropDownHeaderView).performClick();
        host.idle(200);
        ListView filters = activity.findViewById(R.id.mediaTypeList);
        // The filter popup offers five entries; clicking the view at position 3 keeps only
        // song.mp3 and closes the popup.
        assertEquals(5, filters.getAdapter().getCount());
        filters.getAdapter().getView(3, null, filters).performClick();
        assertEquals("[song.mp3]", listed().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.filterDropDownPopup).getVisibility());

        // Reopening with second argument 1 lists nothing until a tab is chosen; the Image tab then
        // shows the two images and the Video tab none, because DCIM holds no video.
        call("UiHandler", "addGallery", "[true,1,\"1000\",true,0,null,0,0]");
        assertEquals("[]", listed().toString());
        activity.findViewById(R.id.imageTab).performClick();
        assertEquals("[blue.png, red.png]", listed().toString());
        activity.findViewById(R.id.videoTab).performClick();
        assertEquals("[]", listed().toString());

        // a player of type 1 in ad mode ("9999") lists images first, under the Image tab
        app.media.FirmwareState.getInstance().playerType = 1;
        call("UiHandler", "addGallery", "[true,1,\"9999\",true,0,null,0,0]");
        // The image tab is also marked selected, not just the image list loaded.
        assertEquals("[blue.png, red.png]", listed().toString());
        assertTrue(activity.findViewById(R.id.imageTab).isSelected());
    }

    @Test
    public void aTapSelectsAndDoneSendsTheSelectionOrCloseSaysSo() throws Exception {
        call("UiHandler", "selectCategory", "[\"S\"]");
        // Here exec plus idle is used instead of call, so no results are drained before the Done
        // click.
        host.exec("UiHandler", "addGallery", "[true,1,\"1000\",true,0,null,0,0]");
        host.idle(500);
        // Position 1 is red.png, because blue.png is newer and comes first.
        cell(1).performClick();
        assertEquals("1", ((TextView) activity.findViewById(R.id.selImgContents)).getText().toString());
        activity.findViewById(R.id.doneIcon).performClick();
        List<String> results = host.results(3000);
        // A result reads "... message=<json>"; stripping everything up to "message=" leaves the
        // JSON array of selected items.
        JSONObject sent = new JSONArray(results.get(0).replaceFirst(".*message=", "")).getJSONObject(0);
        assertTrue(sent.getString("actualPath").endsWith("DCIM/red.png"));
        assertEquals(false, sent.getBoolean("isDropDrag"));

        host.exec("UiHandler", "addGallery", "[true,1,\"1000\",true,0,null,0,0]");
        host.idle(500);
        activity.findViewById(R.id.closeBtn).performClick();
        // Closing without Done reports status ERROR with keepCallback true and the message CLOSE,
        // so the page can tell a close apart from a selection.
        assertTrue(host.results(3000).get(0).endsWith("status=ERROR keepCallback=true message=CLOSE"));
    }

    @Test
    public void aTapOverTheFramesLimitIsRefusedWithTheCodesMessage() throws Exception {
        // green.png at 3000 s is now the newest, giving the order green, blue, red.
        image(new File(Environment.getExternalStorageDirectory(), "DCIM/green.png"), 0xff22dd22, 3000);
        call("UiHandler", "selectCategory", "[\"L\"]");
        host.exec("UiHandler", "addGallery", "[true,1,\"9999\",true,0,null,0,0]");
        host.idle(300);
        activity.findViewById(R.id.imageTab).performClick();
        host.idle(300);
        cell(0).performClick();
        cell(1).performClick();
        // The third tap exceeds the limit of two, so the counter stays at 2 and a toast names the
        // limit.
        cell(2).performClick();
        assertEquals("2", ((TextView) activity.findViewById(R.id.selImgContents)).getText().toString());
        assertEquals("You can select up to 2 images.", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void videosAreListedWithTheirSizeOneIsTakenAndDoneSendsItsDuration() throws Exception {
        File dcim = new File(Environment.getExternalStorageDirectory(), "DCIM");
        // walk.mp4 is written just now and call.3gp is set to 3,000,000 ms, so walk.mp4 is newer
        // and comes first.
        java.nio.file.Files.write(new File(dcim, "walk.mp4").toPath(), AppStart.MediaFiles.video(320, 240, 6000));
        java.nio.file.Files.write(new File(dcim, "call.3gp").toPath(), AppStart.MediaFiles.video(176, 144, 4000));
        new File(dcim, "call.3gp").setLastModified(3000000);
        call("UiHandler", "selectCategory", "[\"L\"]");
        host.exec("UiHandler", "addGallery", "[true,1,\"1000\",true,0,null,0,0]");
        host.idle(300);
        activity.findViewById(R.id.videoTab).performClick();
        host.idle(300);
        assertEquals("[walk.mp4, call.3gp]", listed().toString());
        cell(1).performClick();
        // After call.3gp is taken, tapping walk.mp4 is refused with a toast, because only one
        // video may be chosen.
        cell(0).performClick();
        assertEquals("1", ((TextView) activity.findViewById(R.id.selVdoContents)).getText().toString());
        assertEquals(activity.getString(R.string.MIA_SID_SELECT_EITHER_ON_INPUT_VIDEO), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        activity.findViewById(R.id.doneIcon).performClick();
        JSONArray sent = new JSONArray(host.results(3000).get(0).replaceFirst(".*message=", ""));
        assertEquals(1, sent.length());
        assertTrue(sent.getJSONObject(0).getString("actualPath").endsWith("DCIM/call.3gp"));
        // Width, height and duration come from the file itself: call.3gp was generated as 176x144
        // with a duration of 4000, and those are the values sent.
        assertEquals("video 176x144 4000", sent.getJSONObject(0).getString("fileType") + " " + sent.getJSONObject(0).getInt("width") + "x"
                + sent.getJSONObject(0).getInt("height") + " " + sent.getJSONObject(0).getInt("duration"));
    }

    @Test
    public void inBackgroundModeTheChosenImagesAreCopiedFirst() throws Exception {
        call("UiHandler", "selectCategory", "[\"S\"]");
        // Second argument 3 with last argument 37 is the combination under which the chosen image
        // is copied before it is sent.
        host.exec("UiHandler", "addGallery", "[true,3,\"1000\",true,0,null,0,37]");
        host.idle(500);
        cell(0).performClick();
        activity.findViewById(R.id.doneIcon).performClick();
        // A 5 s wait leaves time for the copy and the thumbnail to be written before the answer.
        List<String> results = host.results(5000);
        JSONObject sent = new JSONArray(results.get(0).replaceFirst(".*message=", "")).getJSONObject(0);
        assertTrue(sent.getString("actualPath").endsWith("DCIM/blue.png"));
        // The copy goes under .ETabletAuthor/BG/bg_gallery/actual with the fileName the answer
        // reports, and the thumbnail path must exist as well.
        assertTrue(new File(Environment.getExternalStorageDirectory(), ".ETabletAuthor/BG/bg_gallery/actual/" + sent.getString("fileName")).isFile());
        assertTrue(new File(sent.getString("thumbPath")).isFile());
    }

    @Test
    public void aDragHighlightsTheFrameUnderItAndTheDropSendsTheItem() throws Exception {
        // Registers one frame f1 covering (0,0)–(100,100), so the drag point (20,20) falls inside
        // it.
        List<String> frames = host.exec("TemplateFramePlugin", "showHighlitedFrame",
                "[{\"frames\":[{\"id\":\"f1\",\"data\":{\"x1\":0,\"y1\":0,\"x2\":100,\"y2\":100}}]}]");
        call("UiHandler", "selectCategory", "[\"L\"]");
        call("UiHandler", "setOrientation", "[\"1000\"]");
        call("UiHandler", "addGallery", "[true,2,\"1000\",true,0,null,0,0]");
        GridView grid = activity.findViewById(R.id.gridview);
        // A long click on the first grid item, blue.png, starts the drag.
        grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getChildAt(0), 0, 0);
        // Drag events go to the parent of the web view, where the drag listener is attached.
        View parent = (View) activity.findViewById(R.id.cordovaWebView).getParent();
        parent.dispatchDragEvent(DragEventBuilder.newBuilder().setAction(DragEvent.ACTION_DRAG_STARTED).build());
        parent.dispatchDragEvent(DragEventBuilder.newBuilder().setAction(DragEvent.ACTION_DRAG_LOCATION).setX(20).setY(20).build());
        parent.dispatchDragEvent(DragEventBuilder.newBuilder().setAction(DragEvent.ACTION_DROP).setX(20).setY(20).build());
        List<String> results = host.results(3000);
        // The second result reports -1 and the third reports f1, the frame under (20,20); the last
        // result carries the dropped item.
        assertTrue(results.toString(), results.get(1).endsWith("message=-1") && results.get(2).endsWith("message=f1"));
        JSONObject drop = new JSONObject(results.get(results.size() - 1).replaceFirst(".*message=", ""));
        assertEquals(true, drop.getBoolean("isDropDrag"));
        assertTrue(drop.getString("actualPath").endsWith("DCIM/blue.png"));
    }

    @Test
    public void createCopyThumbnailWritesThumbnailsOrPlaceholders() throws Exception {
        String red = new File(Environment.getExternalStorageDirectory(), "DCIM/red.png").getPath();
        // One existing image and one missing video are sent in a single call to exercise both
        // outcomes.
        List<String> results = call("UiHandler", "createCopyThumbnail", "[{\"actualPath\":\"" + red + "\",\"uniqueId\":\"42\",\"fileType\":\"image\"},"
                + "{\"actualPath\":\"/missing.mp4\",\"uniqueId\":\"43\",\"fileType\":\"video\"}]");
        JSONArray answer = new JSONArray(results.get(0).replaceFirst(".*message=", ""));
        // The existing image yields a non-empty thumbnail file at imgPath.
        assertTrue(new File(answer.getJSONObject(0).getString("imgPath")).length() > 0);
        // The missing video falls back to the shared video_thumb.png placeholder.
        assertTrue(answer.getJSONObject(1).getString("thumbPath").endsWith("video_thumb.png"));
    }

    @Test
    public void theOtherActionsAnswerAndAMissingArgumentIsHarmless() throws Exception {
        // An empty argument list makes addGallery answer an ERROR carrying the JSONException text
        // instead of failing the host.
        assertTrue(call("UiHandler", "addGallery", "[]").toString().startsWith("[UiHandler1 status=ERROR keepCallback=false message=org.json.JSONException"));
        call("UiHandler", "addGallery", "[true,1,\"1000\",true,0,null,0,0]");
        call("UiHandler", "addOverLay", "[true]");
        assertEquals(View.VISIBLE, activity.libraryFragment.overlayView.getVisibility());
        call("UiHandler", "hideGallery", "[]");
        assertEquals(View.GONE, activity.findViewById(R.id.myContent_fragment_container).getVisibility());
        assertEquals("[UiHandler2 status=OK keepCallback=true message=called]", call("UiHandler", "DragDropAction", "[]").toString());
        call("UiHandler", "restorePreviousState", "[false,[]]");
        // restorePreviousState with false and an empty list leaves the frame store's orientation
        // at "9999".
        assertEquals("9999", app.media.TemplateState.getInstance().frameStore.orientation);
        call("UiHandler", "addCamera", "[]");
        // addCamera writes the photo to the capture helper's filePath, and that file must not be
        // empty.
        File photo = new File(app.media.VideoCaptureHelper.getInstance(activity).filePath);
        assertTrue(photo.length() > 0);
        // The first broadcast carries the photo's file Uri.
        assertEquals(android.net.Uri.fromFile(photo), org.robolectric.Shadows.shadowOf(activity.getApplication()).getBroadcastIntents().get(0).getData());
        host.exec("UiHandler", "openYouTubeVideo", "[\"abc\",\"https://www.youtube.com/watch?v=abc\"]");
        // openYouTubeVideo starts an activity for the id through the vnd.youtube scheme.
        assertEquals("vnd.youtube://abc", org.robolectric.Shadows.shadowOf(activity).getNextStartedActivity().getDataString());
    }
}
