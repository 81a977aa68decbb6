/*
 * Sends bridge calls to four services through a test host started on a fresh device, and compares
 * the callback answers the host gathers, formatted as one list string. Each test passes a service
 * name, an action and JSON argument text to exec. The result helper waits for answers that arrive
 * later, while answers that come back within exec are asserted straight from the list it returns.
 * Tests also check effects outside the bridge: started intents, stored preferences, files written
 * to external storage, the soft keyboard's state and log entries.
 */
package com.samsung.mobile.contentcreator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.inputmethod.InputMethodManager;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import app.media.FirmwareState;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLog;

/** UtilityManagerPlugin, CryptoPlugin, ImageManipulationPlugin and StickerCopyPlugin through the bridge. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UtilityPluginsTest {

    /**
     * Returns the answers to one call as the list's text, such as "[UtilityManagerPlugin4
     * status=OK keepCallback=false message=...]", adding any that come later to those answered
     * within exec.
     */
    private static String result(AppStart.Host host, String service, String action, String args) throws Exception {
        List<String> results = host.exec(service, action, args);
        // The first pass always runs and waits up to 1000 ms. Further passes run only while
        // nothing has arrived, up to 20 in all, so an answer may take about 20 seconds. Once one
        // answer is in, the loop stops, so answers that arrive later are left for the next results
        // call.
        for (int wait = 0; wait == 0 || results.isEmpty() && wait < 20; wait++) {
            results.addAll(host.results(1000));
        }
        return results.toString();
    }

    @Test
    public void wifiSettingsOpenAndTheWifiStateIsAnsweredNowAndOnEachChange() throws Exception {
        AppStart.Host.freshDevice();
        AppStart.Host host = MainActivityTest.start(true);
        // The argument is an empty JSON string, and the only effect checked is the settings intent
        // this action starts on the activity.
        host.exec("UtilityManagerPlugin", "7012", "\"\"");
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(host.activity).peekNextStartedActivity().getAction());

        // Wi-Fi is switched on before the listener is registered, so the first answer comes from
        // the sticky broadcast and not from a change.
        host.wifi(true);
        // the sticky broadcast reaches the new receiver at once: the state comes twice
        assertEquals("[UtilityManagerPlugin2 status=OK keepCallback=true message=1, UtilityManagerPlugin2 status=OK keepCallback=true message=1]",
                result(host, "UtilityManagerPlugin", "7014", "\"\""));
        // Each toggle brings one answer on the same kept callback: 0 for off, then 1 for on.
        host.wifi(false);
        host.wifi(true);
        assertEquals("[UtilityManagerPlugin2 status=OK keepCallback=true message=0, UtilityManagerPlugin2 status=OK keepCallback=true message=1]",
                host.results(3000).toString());
    }

    @Test
    public void theKeyboardListenerAnswersAsTheSoftKeyboardShowsAndHides() throws Exception {
        AppStart.Host.freshDevice();
        AppStart.Host host = MainActivityTest.start(true);
        // Registering sends nothing by itself; the two answers asserted below come only from the
        // show and hide that follow.
        host.exec("UtilityManagerPlugin", "7015", "\"\"");
        host.keyboard(true);
        host.keyboard(false);
        assertEquals("[UtilityManagerPlugin1 status=OK keepCallback=true message=true, UtilityManagerPlugin1 status=OK keepCallback=true message=false]",
                host.results(3000).toString());
    }

    @Test
    public void playerTypeFileExistsFontsManufacturerAndKeyboardHiding() throws Exception {
        AppStart.Host.freshDevice();
        AppStart.Host host = MainActivityTest.start(true);
        // The argument " 3" has a leading space and still gives 3, which is then stored both in
        // the FirmwareState singleton and in the default preferences under "player_type".
        assertEquals("[UtilityManagerPlugin1 status=OK keepCallback=false message=3]", result(host, "UtilityManagerPlugin", "7020", "\" 3\""));
        assertEquals(3, FirmwareState.getInstance().playerType);
        assertEquals(3, PreferenceManager.getDefaultSharedPreferences(host.activity).getInt("player_type", 0));

        // createNewFile returns false if the file already exists, so this also proves the fresh
        // device started without it.
        assertTrue(new File(Environment.getExternalStorageDirectory(), "here.txt").createNewFile());
        assertEquals("[UtilityManagerPlugin2 status=OK keepCallback=false message=true]", result(host, "UtilityManagerPlugin", "7024", "\"here.txt\""));
        // gone.txt is never created, so the same action answers false.
        assertEquals("[UtilityManagerPlugin3 status=OK keepCallback=false message=false]", result(host, "UtilityManagerPlugin", "7024", "\"gone.txt\""));

        assertEquals("[UtilityManagerPlugin4 status=OK keepCallback=false message=www/font/NotoSans-Regular.ttf]", result(host, "UtilityManagerPlugin", "7025", "\"\""));

        // ShadowBuild changes the manufacturer for the rest of this test. The same action answers
        // true for the first value and false for the second.
        ShadowBuild.setManufacturer("SAMSUNG");
        assertEquals("[UtilityManagerPlugin5 status=OK keepCallback=false message=true]", result(host, "UtilityManagerPlugin", "7026", "\"\""));
        ShadowBuild.setManufacturer("Google");
        assertEquals("[UtilityManagerPlugin6 status=OK keepCallback=false message=false]", result(host, "UtilityManagerPlugin", "7026", "\"\""));

        // The keyboard is shown on the web view first, so the hide action has something to hide,
        // and the shadow then reports it hidden.
        InputMethodManager keyboard = (InputMethodManager) host.activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        keyboard.showSoftInput(host.activity.findViewById(R.id.cordovaWebView), 0);
        assertEquals("[UtilityManagerPlugin7 status=OK keepCallback=false message=true]", result(host, "UtilityManagerPlugin", "7027", "\"\""));
        assertFalse(shadowOf(keyboard).isSoftInputVisible());
    }

    @Test
    public void theEventChannelAnswersTwoWithoutPermissionThenPauseAndResume() throws Exception {
        AppStart.Host.freshDevice();
        // The activity is built by hand instead of through MainActivityTest.start, so the event
        // channel runs without the setup that helper does. The 2500 ms idle lets start-up finish
        // before the call.
        AppStart.Host.newProcess();
        ActivityController<MainActivity> app = Robolectric.buildActivity(MainActivity.class).setup();
        AppStart.Host host = new AppStart.Host(app.get());
        host.idle(2500);
        // The first answer, 2, comes back within exec. Pausing and resuming the activity then
        // sends 1 on the same kept callback.
        assertEquals("[UtilityManagerPlugin1 status=OK keepCallback=true message=2]", host.exec("UtilityManagerPlugin", "7022", "\"\"").toString());
        app.pause();
        app.resume();
        assertEquals("[UtilityManagerPlugin1 status=OK keepCallback=true message=2, UtilityManagerPlugin1 status=OK keepCallback=true message=1]",
                host.results(3000).toString());
    }

    @Test
    public void cryptoDecryptsWhatItEncryptedAndRejectsOtherActions() throws Exception {
        AppStart.Host.freshDevice();
        AppStart.Host host = MainActivityTest.start(true);
        // Everything after the first "message=" is taken as the encrypted text, which is then sent
        // back unchanged.
        String encrypted = host.exec("CryptoPlugin", "doEncryption", "[\"secret text\"]").get(0).split("message=", 2)[1];
        // The encrypted form is the text of a bracketed list of exactly 16 signed integers. The
        // string itself is the failure message, so a mismatch shows what came back.
        assertTrue(encrypted, encrypted.matches("\\[-?\\d+(, -?\\d+){15}\\]"));
        // JSONObject.quote wraps the list text as one JSON string argument, and decryption must
        // give back the original "secret text".
        assertEquals("[CryptoPlugin2 status=OK keepCallback=false message=secret text]",
                host.exec("CryptoPlugin", "doDecryption", "[" + JSONObject.quote(encrypted) + "]").toString());
        // An action the plugin does not handle answers INVALID_ACTION instead of throwing.
        assertEquals("[CryptoPlugin3 status=INVALID_ACTION keepCallback=false message=Invalid action]",
                host.exec("CryptoPlugin", "doHash", "[\"secret text\"]").toString());
    }

    @Test
    public void cropAndRotationWritePngsAndAnswerErrorForAMissingSource() throws Exception {
        AppStart.Host.freshDevice();
        AppStart.Host host = MainActivityTest.start(true);
        File dir = Environment.getExternalStorageDirectory();
        // The 40×30 source is one solid colour, so any pixel of a correct crop must have that
        // colour whatever region is kept.
        Bitmap source = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        source.eraseColor(0xff3366cc);
        try (FileOutputStream out = new FileOutputStream(new File(dir, "in.png"))) {
            source.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // All numbers are sent as strings, and ClipTop is fractional (20.5). With a 90° rotation
        // and these clips, the answer must be OK and the written PNG must be 10 wide and 20 high.
        String crop = "{\"SrcPath\":\"" + dir + "/in.png\",\"DestPath\":\"" + dir + "/crop.png\",\"Rotation\":\"90\","
                + "\"ClipLeft\":\"5\",\"ClipRight\":\"4\",\"ClipTop\":\"20.5\",\"ClipBottom\":\"10\"}";
        assertEquals("[ImageManipulationPlugin1 status=OK keepCallback=false message=OK]",
                result(host, "ImageManipulationPlugin", "saveCrop", "[{\"filesToCropArrs\":[" + crop + "]}]"));
        Bitmap cropped = BitmapFactory.decodeFile(dir + "/crop.png");
        assertEquals(10, cropped.getWidth());
        assertEquals(20, cropped.getHeight());
        assertEquals(0xff3366cc, cropped.getPixel(5, 10));

        // With no clip fields, only the -90° turn applies. A quarter turn swaps width and height,
        // so the 40×30 source comes out 30 wide.
        String rotate = "{\"SrcPath\":\"" + dir + "/in.png\",\"DestPath\":\"" + dir + "/turned.png\",\"Rotation\":\"-90\"}";
        assertEquals("[ImageManipulationPlugin2 status=OK keepCallback=false message=OK]",
                result(host, "ImageManipulationPlugin", "saveRotation", "[{\"filesToRotateArrs\":[" + rotate + "]}]"));
        assertEquals(30, BitmapFactory.decodeFile(dir + "/turned.png").getWidth());

        // The same crop entry with a source that does not exist. Both actions answer ERROR with an
        // empty message.
        String missing = crop.replace("in.png", "none.png");
        assertEquals("[ImageManipulationPlugin3 status=ERROR keepCallback=false message=]", result(host, "ImageManipulationPlugin", "saveCrop", "[{\"filesToCropArrs\":[" + missing + "]}]"));
        assertEquals("[ImageManipulationPlugin4 status=ERROR keepCallback=false message=]", result(host, "ImageManipulationPlugin", "saveRotation", "[{\"filesToRotateArrs\":[" + missing + "]}]"));
    }

    @Test
    public void stickerCopyFindsTheStickerOrWidgetAssetAndOpensItThroughTheHiddenOpener() throws Exception {
        AppStart.Host.freshDevice();
        AppStart.Host host = MainActivityTest.start(true);
        String dest = Environment.getExternalStorageDirectory().getPath();
        // Earlier log entries are cleared so that only the entries from these three calls are
        // collected below.
        ShadowLog.clear();
        // The first copy answers ERROR within exec while still opening the asset, as the log entry
        // checked below shows.
        assertEquals("[StickerCopyPlugin1 status=ERROR keepCallback=false message=]",
                host.exec("StickerCopyPlugin", "StickerCopyAction", "[\"../resource/img/sticker/sticker_1.png\",\"" + dest + "\"]").toString());
        host.exec("StickerCopyPlugin", "StickerCopyAction", "[\"../resource/img/widget/widget_1.png\",\"" + dest + "\"]");
        host.exec("StickerCopyPlugin", "StickerCopyAction", "[\"../resource/img/sticker/none.png\",\"" + dest + "\"]");
        StringBuilder opened = new StringBuilder();
        // Each attempt to open an asset is logged under the tag "tag" with a throwable whose
        // message names the asset path.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("tag")) {
            opened.append(item.throwable.getMessage()).append(';');
        }
        // The relative "../resource" paths resolve under www/, and only two assets appear:
        // none.png adds no entry under this tag.
        assertEquals("hidden asset: www/resource/img/sticker/sticker_1.png;hidden asset: www/resource/img/widget/widget_1.png;", opened.toString());
    }
}
