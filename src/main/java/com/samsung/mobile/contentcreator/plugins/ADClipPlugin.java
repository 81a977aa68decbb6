/*
 * Routes numeric action codes from the web layer to ADClipTasksManager, building a fresh manager
 * on the host MainActivity for every call. Most codes hand the argument array and callback
 * straight to the manager, which replies to JavaScript itself. A few codes are acknowledged with
 * no work, and one launches the camera to record into a file shared through the FileProvider.
 * MainActivity.contentHelper is state shared across calls: start and create clear it, and cancel
 * uses it when it is set.
 */
package com.samsung.mobile.contentcreator.plugins;

import android.content.Intent;
import android.util.Log;

import com.samsung.eauthor.adclip.fxengine.ADClipTasksManager;
import com.samsung.mobile.contentcreator.MainActivity;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import androidx.core.content.FileProvider;
import app.media.VideoCaptureHelper;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;

public class ADClipPlugin extends CordovaPlugin {
    private static final String LOG_TAG = ADClipPlugin.class.getSimpleName();

    @Override
    public final boolean execute(String action, JSONArray opts, final CallbackContext cbc) {
        Log.d(LOG_TAG, "@ADClipPlugin plugin execute()");

        // The cast and the manager construction sit outside the try, so a host activity that is
        // not a MainActivity throws to Cordova instead of reaching the error callback.
        MainActivity mainActivity = (MainActivity) cordova.getActivity();
        ADClipTasksManager aDClipTasksManager =
                new ADClipTasksManager(mainActivity);
        try {
            switch (action) {
                // acknowledged without further work
                case "7031":
                case "3033":
                case "7038":
                case "7039":
                case "7041":
                case "7044":
                    // These codes return true without ever calling cbc, so neither JavaScript
                    // callback fires for them.
                    break;

                case "7032":
                    // This has the same outcome as breaking to the shared return true.
                    return true;

                case "7034": {
                    // records a video into a temporary file shared through the content provider
                    VideoCaptureHelper videoCaptureHelper = VideoCaptureHelper.getInstance(mainActivity);
                    Intent intent = new Intent("android.media.action.VIDEO_CAPTURE");
                    // When no installed app handles video capture, nothing is launched and the
                    // callback is never called.
                    if (intent.resolveActivity(videoCaptureHelper.activity.getPackageManager()) != null) {
                        File videoFile;
                        try {
                            String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
                            // createTempFile inserts random digits between prefix and suffix, so
                            // the file is VDO_, then the timestamp, an underscore, the digits and
                            // .mp4, placed in the helper's storage directory.
                            videoFile = File.createTempFile(new StringBuilder("VDO_").append(timeStamp).append("_").toString(),
                                    ".mp4", videoCaptureHelper.getStorageDir());
                            // The path is kept on the singleton helper so it is still available
                            // when the capture result comes back.
                            videoCaptureHelper.filePath = videoFile.getAbsolutePath();
                        } catch (IOException e) {
                            Log.e(VideoCaptureHelper.TAG, "Error in Video File creation ");
                            videoFile = null;
                        }
                        // If file creation failed, the intent is dropped and the callback is never
                        // called.
                        if (videoFile != null) {
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            intent.putExtra("output",
                                    FileProvider.getUriForFile(videoCaptureHelper.activity,
                                            "com.samsung.mobile.contentcreator.provider", videoFile));
                            // 4743 is the request code that the activity's result handling
                            // receives for this capture.
                            videoCaptureHelper.activity.startActivityForResult(intent, 4743);
                        }
                    }
                    break;
                }

                case "7035":
                    // optInt yields 0 when the index is missing or not numeric, so an empty array
                    // asks for the limit of theme 0.
                    aDClipTasksManager.getThemeLimit(opts.optInt(0), cbc);
                    break;

                case "7036":
                    aDClipTasksManager.getEstimatedTimeSec(opts.optInt(0), opts.optInt(1), opts.optInt(2), cbc);
                    break;

                case "7037":
                    // Clearing the helper means a later 7043 goes to cancelADClip unless something
                    // sets contentHelper again.
                    mainActivity.contentHelper = null;
                    aDClipTasksManager.startADClip(opts, cbc);
                    break;

                case "7040":
                    aDClipTasksManager.updateSlot(opts, cbc);
                    break;

                case "7042":
                    mainActivity.contentHelper = null;
                    aDClipTasksManager.createADClip(opts, cbc);
                    break;

                case "7043":
                    // enable cancel adclip
                    if (null != mainActivity.contentHelper) {
                        // When a helper is held, only its cancel runs and the manager's
                        // cancelADClip is skipped.
                        mainActivity.contentHelper.cancel(true);
                    }else{
                        aDClipTasksManager.cancelADClip(cbc);
                    }
                    break;

                case "7045":
                    aDClipTasksManager.saveADClip(opts, cbc);
                    break;

                case "7046":
                    aDClipTasksManager.createTextImage(opts, cbc);
                    break;

                case "7047": {
                    aDClipTasksManager.launchVideo();
                    break;
                }

                case "7048":
                    aDClipTasksManager.stepInfo(opts, cbc);
                    break;

                case "7049":
                    // getJSONObject throws when index 0 is missing or not an object, and the catch
                    // below turns that into an error callback.
                    aDClipTasksManager.performThumbCropAction(cbc, opts.getJSONObject(0));
                    break;

                default:
                    // Returning false tells Cordova the action is not handled here.
                    return false;
            }
            return true;
        } catch (Exception e) {
            Log.e(LOG_TAG, "Error executing action " + action, e);
            cbc.error(e.getMessage());
            // This returns true because the failure has already been reported through cbc.error.
            return true;
        }
    }
}
