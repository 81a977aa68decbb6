/*
 * Robolectric tests of MainActivity start-up: the permission page, the storage reset and page load
 * on a first granted start, and the ToastPlugin bridge. The static start() is shared by the other
 * test classes. It simulates a new process, builds the activity through resume and visible, wraps
 * it in an AppStart.Host with the given permission answer, and idles 2.5 s. Callers call
 * freshDevice first when they need empty storage and first-run preferences.
 */
package com.samsung.mobile.contentcreator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;
import android.webkit.WebView;

import java.io.File;
import java.util.List;

import app.media.TemplateState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * With allow null the permission page is shown, as the first test checks; true is what the
     * other tests pass to get a granted start.
     */
    static AppStart.Host start(Boolean allow) throws Exception {
        AppStart.Host.newProcess();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).create().start().resume().visible().get();
        AppStart.Host host = new AppStart.Host(activity);
        host.allowPermissions = allow;
        // Idling 2.5 s lets start-up work queued on the main looper run before callers inspect the
        // activity.
        host.idle(2500);
        return host;
    }

    @Test
    public void withoutPermissionThePermissionPageOffersExitAndSetting() throws Exception {
        AppStart.Host.freshDevice();
        AppStart.Host host = start(null);
        MainActivity activity = (MainActivity) host.activity;
        View page = activity.findViewById(R.id.permission_page);
        assertEquals(View.VISIBLE, page.getVisibility());
        // The first request asks for WRITE_EXTERNAL_STORAGE.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);

        // the user chose not to be asked again: only the settings screen can grant it
        shadowOf(activity).getNextStartedActivityForResult();
        activity.findViewById(R.id.setting).performClick();
        ShadowActivity.IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.intent.getAction());
        // The same request code 1001 is used both for the settings screen and for the repeated
        // permission request.
        assertEquals(1001, settings.requestCode);

        // otherwise Setting asks again
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
        activity.findViewById(R.id.setting).performClick();
        assertEquals(1001, shadowOf(activity).getLastRequestedPermission().requestCode);

        activity.findViewById(R.id.exit).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void grantedStartResetsStorageLoadsFontsAndThePageAndASecondStartSkipsTheReset() throws Exception {
        AppStart.Host.freshDevice();
        File author = new File(Environment.getExternalStorageDirectory(), ".ETabletAuthor");
        File oldFile = new File(author, "old.txt");
        author.mkdirs();
        // A stray file under .ETabletAuthor shows whether the first granted start clears that
        // folder.
        assertTrue(oldFile.createNewFile());

        AppStart.Host host = start(true);
        MainActivity activity = (MainActivity) host.activity;
        // bg_1.png is awaited for up to 10 s because the files are copied off the main thread.
        assertTrue(host.idleUntil(() -> new File(author, "BG/bg_1.png").isFile(), 10000));
        assertFalse(oldFile.exists());
        assertTrue(new File(author, "TIZEN/MyTemplate").isDirectory());
        assertTrue(new File(Environment.getExternalStorageDirectory(), ".EAuthorThumb/video_thumb.png").length() > 0);
        assertEquals("www/font/NotoSans-Regular.ttf", TemplateState.getInstance().currentName);
        assertEquals("https://localhost/index.html", ((WebView) activity.findViewById(R.id.cordovaWebView)).getUrl());
        assertEquals(View.GONE, activity.findViewById(R.id.permission_page).getVisibility());
        // init_app is stored as true after the first start; the second start finds it and skips
        // the reset, so oldFile survives.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("init_app", false));

        assertTrue(oldFile.createNewFile());
        // With player_type 1 stored, the second start loads QuickStart.html from the assets
        // instead of the index page.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putInt("player_type", 1).commit();
        MainActivity second = (MainActivity) start(true).activity;
        assertTrue(oldFile.exists());
        assertEquals("file:///android_asset/www/quickstart/QuickStart.html", ((WebView) second.findViewById(R.id.cordovaWebView)).getUrl());
    }

    @Test
    public void toastPluginAnswersThroughTheBridge() throws Exception {
        AppStart.Host.freshDevice();
        AppStart.Host host = start(true);
        // Action 7019 with a JSON string argument shows it as a toast and echoes it back as an OK
        // result.
        List<String> ok = host.exec("ToastPlugin", "7019", "\"hello\"");
        assertEquals("[ToastPlugin1 status=OK keepCallback=false message=hello]", ok.toString());
        assertEquals("hello", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        // An empty string is refused with an ERROR result and its message.
        List<String> empty = host.exec("ToastPlugin", "7019", "\"\"");
        assertEquals("[ToastPlugin2 status=ERROR keepCallback=false message=Expected one non-empty string argument.]", empty.toString());
    }
}
