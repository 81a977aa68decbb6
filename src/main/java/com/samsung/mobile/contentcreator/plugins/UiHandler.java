/*
 * Exposes UI actions to the JavaScript side through Cordova. execute reads positional JSON
 * arguments, writes them into the shared TemplateState and FirmwareState singletons, and posts
 * view work to the activity's UI thread as Runnable tasks. Actions that store the callback also
 * register this plugin as templateState.uiHandler, and sendSuccess and sendError later reply on
 * that stored callback and keep it open. restorePreviousState rebuilds the selected-media map and
 * the image count, video count and video duration total from a JSON list; PreviewTask and
 * RestorePreviousStateTask both call it. createCopyThumbnail starts thumbnail generation on the
 * Cordova thread pool and posts the preview to the UI thread, and nothing orders the two.
 */
package com.samsung.mobile.contentcreator.plugins;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;

import androidx.core.content.FileProvider;
import app.media.FirmwareState;
import app.media.LibraryFragment;
import app.media.TemplateState;
import app.media.ThumbnailHelper;
import app.media.ToggleListener;
import app.media.VideoCaptureHelper;
import app.media.VolleyHelper;

import com.samsung.mobile.contentcreator.MainActivity;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.concurrent.Executor;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Cordova plugin that dispatches UI actions by name. Every action, known or not, returns true, and
 * any exception is printed and sent to the caller as an error result. Actions that send no reply
 * leave the JavaScript callback unfired.
 */
public class UiHandler extends CordovaPlugin {
    private static final String TAG = UiHandler.class.getSimpleName();
    /**
     * Holds the callback of the last action that stored it: addGallery, createCopyThumbnail,
     * selectCategory or restorePreviousState. sendSuccess, sendError, DragDropAction and
     * GenerateThumbnailsTask all reply on it. A later storing call replaces it, so an earlier
     * caller stops getting results.
     */
    public CallbackContext callbackContext = null;
    /**
     * Reassigned from the activity on every execute call.
     */
    private ToggleListener toggleListener = null;

    @Override
    public final boolean execute(String action, JSONArray args, CallbackContext callbackContext) {
        Log.d(TAG, "UiHandler.execute:: Executing utility manager plugin");
        try {
            TemplateState templateState = TemplateState.getInstance();
            // The cast runs for every action, so a host activity that is not MainActivity makes
            // every call fail with an error reply.
            MainActivity mainActivity = (MainActivity) this.cordova.getActivity();

            // This check runs before the switch. If the activity does not implement
            // ToggleListener, every action fails, including those that never toggle.
            if (!(this.cordova.getActivity() instanceof ToggleListener))
                throw new ClassCastException();
            toggleListener = (ToggleListener) this.cordova.getActivity();

            switch (action) {
                // Replies on the stored callback, not the one passed in, and keeps it open. Before
                // any storing action the field is null, and the NullPointerException is reported
                // as an error.
                case "DragDropAction": {
                    final PluginResult pr = new PluginResult(PluginResult.Status.OK, "called");
                    pr.setKeepCallback(true);
                    this.callbackContext.sendPluginResult(pr);
                    break;
                }
                case "addGallery": {
                    // No reply is sent here. The stored callback waits for sendSuccess or
                    // sendError.
                    this.callbackContext = callbackContext;
                    templateState.uiHandler = this;
                    // Arguments by position: 0 popup flag and 1 media type are required; 2
                    // orientation, 3 multi-select, 4 source counter, 5 media list, 6 page number
                    // and 7 filter are optional. The opt readers fall back to "", false or 0 when
                    // an entry is missing.
                    Boolean popUp = args.getBoolean(0);
                    ThumbnailHelper.cancelled = popUp;
                    int mediaType = args.getInt(1);
                    templateState.frameStore.mediaType = mediaType;
                    String orientation = args.optString(2);
                    templateState.frameStore.orientation = orientation;
                    Boolean isMultiSelect = args.optBoolean(3);
                    templateState.frameStore.allowMultiple = isMultiSelect;
                    int sourceCounter = args.optInt(4);
                    templateState.frameStore.sourceCounter = sourceCounter;
                    JSONArray internalMediaList = new JSONArray();
                    // When entry 5 is missing or JSON null, the array stays empty, so the preview
                    // then clears the stored selection and counts.
                    if (!args.isNull(5))
                        internalMediaList = args.getJSONArray(5);
                    int pageNumber = args.optInt(6);
                    int filter = args.optInt(7);
                    if (filter == 37)
                        FirmwareState.getInstance().lastMode = 3;

                    // runOnUiThread runs the task at once only when execute is already on the UI
                    // thread. Otherwise it is queued, and onToggle(true) below runs before the
                    // selection is restored.
                    mainActivity.runOnUiThread(new PreviewTask(mainActivity, popUp, internalMediaList, pageNumber));
                    toggleListener.onToggle(true);
                    break;
                }
                case "createCopyThumbnail": {
                    this.callbackContext = callbackContext;
                    templateState.uiHandler = this;
                    FirmwareState.getInstance().lastMode = 0;
                    Executor executor = this.cordova.getThreadPool();
                    // The same raw args array serves as the thumbnail input and as the media list
                    // the preview restores from. Its entries therefore need the keys
                    // restorePreviousState reads; any entry without them is logged and skipped
                    // there.
                    executor.execute(new GenerateThumbnailsTask(mainActivity, args));
                    mainActivity.runOnUiThread(new PreviewTask(mainActivity, false, args, 0));
                    break;
                }
                case "addOverLay": {
                    Boolean overLayVisibility = args.getBoolean(0);
                    mainActivity.runOnUiThread(new SetOverlayVisibilityTask(mainActivity, overLayVisibility));
                    break;
                }
                case "addCamera": {    // Open the camera to capture an image into a temporary file
                    VideoCaptureHelper captureHelper = VideoCaptureHelper.getInstance(mainActivity);
                    Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
                    // No reply is sent in any branch. When no app handles the capture intent, or
                    // the temp file cannot be created, nothing else happens either.
                    if (intent.resolveActivity(captureHelper.activity.getPackageManager()) != null) {
                        File photoFile;
                        try {
                            String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
                            // createTempFile adds random digits after the prefix, so two captures
                            // in the same second still get distinct names of the form
                            // IMG_<yyyyMMdd_HHmmss>_<digits>.jpg.
                            photoFile = File.createTempFile("IMG_" + timeStamp + "_", ".jpg",
                                    captureHelper.getStorageDir());
                            // The absolute path is recorded on the helper singleton. The camera
                            // writes its picture to this same file through the FileProvider URI
                            // passed as the output extra.
                            captureHelper.filePath = photoFile.getAbsolutePath();
                        } catch (IOException e) {
                            Log.e(VideoCaptureHelper.TAG, "Error in Image File creation ");
                            photoFile = null;
                        }
                        if (photoFile != null) {
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            intent.putExtra("output", FileProvider.getUriForFile(captureHelper.activity,
                                    "com.samsung.mobile.contentcreator.provider", photoFile));
                            captureHelper.activity.startActivityForResult(intent, 4742);
                        }
                    }
                    break;
                }
                case "selectCategory": {
                    this.callbackContext = callbackContext;
                    templateState.uiHandler = this;
                    String category = args.optString(0);
                    templateState.frameStore.category = category;
                    // Unlike the other storing actions, this one replies at once, without
                    // keepCallback, to the callback it has just stored.
                    callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK, "called"));
                    break;
                }

                case "setSourceCounter": {
                    // No reply is sent. Only the source counter in the frame store changes.
                    int sourceCounter = args.optInt(0);
                    templateState.frameStore.sourceCounter = sourceCounter;
                    break;
                }
                case "restorePreviousState": {
                    this.callbackContext = callbackContext;
                    templateState.uiHandler = this;
                    boolean isImageCreator = args.getBoolean(0);
                    JSONArray internalMediaList = args.optJSONArray(1);
                    String currentOrientation = templateState.frameStore.orientation;

                    // Outside the image creator the orientation toggles: "1000" becomes "9999",
                    // and any other value, "9999" or "" included, becomes "1000".
                    if (!isImageCreator) {
                        if (currentOrientation.equalsIgnoreCase("1000"))
                            templateState.frameStore.orientation = "9999";
                        else
                            templateState.frameStore.orientation = "1000";
                    }

                    mainActivity.runOnUiThread(new RestorePreviousStateTask(mainActivity, internalMediaList));
                    break;
                }
                case "setOrientation": {
                    FirmwareState storageUtil = FirmwareState.getInstance();
                    // No reply is sent. The orientation is stored as given, and an empty string is
                    // stored when entry 0 is missing.
                    storageUtil.lastMode = 0;
                    String orientation = args.optString(0);
                    templateState.frameStore.orientation = orientation;
                    break;
                }
                case "openYouTubeVideo": {
                    String videoId = args.optString(0);
                    videoId = videoId.trim();
                    String videoUrl = args.optString(1);
                    videoUrl = videoUrl.trim();
                    try {
                        // The app URI scheme is tried first. If no activity handles it, the
                        // fallback opens the second argument with "&feature=youtu.be" appended and
                        // a force_fullscreen extra. If that also finds no activity, the exception
                        // reaches the outer catch and produces an error reply.
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube://" + videoId));
                        this.cordova.getActivity().startActivity(intent);
                    } catch (ActivityNotFoundException exception) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(videoUrl + "&feature=youtu.be"));
                        intent.putExtra("force_fullscreen", true);
                        this.cordova.getActivity().startActivity(intent);
                    }
                    break;
                }
                case "hideGallery": {
                    // No reply is sent. Only the listener is told to hide.
                    toggleListener.onToggle(false);
                    break;
                }
            }
        } catch (Exception e) {
            // This includes JSONException from missing required arguments; the caller gets an
            // error reply.
            e.printStackTrace();
            callbackContext.error(e.toString());
        }
        return true;
    }

    /**
     * Sends the media list on the stored callback with keepCallback set, so more results can
     * follow on it. Before any storing action the field is null and the call does nothing.
     */
    public final void sendSuccess(JSONArray mediaItems) {
        if (callbackContext != null) {
            final PluginResult pr = new PluginResult(PluginResult.Status.OK, mediaItems);
            pr.setKeepCallback(true);
            callbackContext.sendPluginResult(pr);
        }
    }

    /**
     * Same contract as sendSuccess, but with an error status and the message text.
     */
    public final void sendError(String msg) {
        if (callbackContext != null) {
            final PluginResult pr = new PluginResult(PluginResult.Status.ERROR, msg);
            pr.setKeepCallback(true);
            callbackContext.sendPluginResult(pr);
        }
    }
    /**
     * Runs on a pool thread. It builds preview data from the args through the activity, then
     * replies on the plugin's callback field as it stands when the task runs, not on the one
     * current when the task was created. A storing action in between therefore receives this
     * reply. The result is sent without keepCallback.
     */
    public final class GenerateThumbnailsTask implements Runnable {
        private UiHandler outer = UiHandler.this;

        private MainActivity host;
        private JSONArray args;

        public GenerateThumbnailsTask(MainActivity mainActivity, JSONArray args) {
            this.host = mainActivity;
            this.args = args;
        }

        @Override
        public void run() {
            JSONArray previewData = host.generateThumbnails(args);
            PluginResult pluginResult = new PluginResult(PluginResult.Status.OK, previewData);
            outer.callbackContext.sendPluginResult(pluginResult);
        }
    }

    /**
     * Runs on the UI thread. It rebuilds the selection from the media list, then sets the page
     * number, then shows or hides the preview according to the flag. Any exception is printed and
     * swallowed, so the JavaScript side is not told about it.
     */
    public final class PreviewTask implements Runnable {
        private UiHandler outer = UiHandler.this;

        private MainActivity host;
        private Boolean popUpFlag;
        private JSONArray internalMediaList;
        private int pageNumber;

        public PreviewTask(MainActivity mainActivity, Boolean popUpFlag, JSONArray internalMediaList, int pageNumber) {
            this.host = mainActivity;
            this.popUpFlag = popUpFlag;
            this.internalMediaList = internalMediaList;
            this.pageNumber = pageNumber;
        }

        @Override
        public void run() {
            try {
                TemplateState templateState = TemplateState.getInstance();
                restorePreviousState(internalMediaList);
                templateState.frameStore.pageNumber = pageNumber;
                host.setPreviewVisible(popUpFlag);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Shows or hides the library fragment's overlay view on the UI thread. Showing it also clears
     * its click and touch listeners; hiding it leaves the listeners in place.
     */
    public final class SetOverlayVisibilityTask implements Runnable {
        private UiHandler outer = UiHandler.this;

        private MainActivity host;
        private Boolean overLayVisibility;


        public SetOverlayVisibilityTask(MainActivity mainActivity, Boolean overLayVisibility) {
            this.host = mainActivity;
            this.overLayVisibility = overLayVisibility;
        }

        @Override
        public void run() {
            LibraryFragment libraryFragment = host.libraryFragment;
            if (overLayVisibility) {
                libraryFragment.overlayView.setVisibility(View.VISIBLE);
                libraryFragment.overlayView.setOnClickListener(null);
                libraryFragment.overlayView.setOnTouchListener(null);
            } else {
                libraryFragment.overlayView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Resets the counts, the duration total and the path-keyed map, then adds one entry per
     * readable item. Keys are actualPath, so a duplicate path keeps a single map entry in its
     * first position with the later item's data, yet it is counted twice. Example: two images and
     * one video with duration 12000 give imageCount 2, videoCount 1 and lastUpdate 12000.
     */
    public static void restorePreviousState(JSONArray internalMediaList) {
        JSONObject metadata = new JSONObject();
        TemplateState templateState = TemplateState.getInstance();
        int jsonLength = internalMediaList.length();

        templateState.frameStore.videoCount = 0;
        templateState.frameStore.imageCount = 0;
        templateState.lastUpdate = 0;
        templateState.entriesByName.clear();
        for (int i = 0; i < jsonLength; i++) {
            try {
                // An item missing any of the seven keys throws JSONException before it is stored
                // or counted. That item is logged and skipped, and later items still load.
                metadata = (JSONObject) internalMediaList.get(i);
                String path = metadata.getString("actualPath");
                String mediaName = metadata.getString("fileName");
                long duration = metadata.getLong("duration");
                String mimeType = metadata.getString("fileType");
                int width = metadata.getInt("width");
                int height = metadata.getInt("height");
                String thumbPath = metadata.getString("thumbPath");

                VolleyHelper ep = new VolleyHelper(path);
                ep.cursorPosition = 0;

                if (mediaName == null) {
                    String[] data = ep.mediaPath.split("/");
                    mediaName = data[data.length - 1];
                }
                ep.fileName = mediaName;
                ep.duration = duration;
                // Only the part before the first slash is kept, so "video/mp4" becomes "video" and
                // "image/jpeg" becomes "image".
                if (mimeType != null)
                    mimeType = mimeType.replaceAll("\\/.*", "");
                else
                    mimeType = "application";
                ep.fileType = mimeType;
                ep.mediaId = -1;
                ep.width = width;
                ep.height = height;
                ep.thumbPath = thumbPath;

                LinkedHashMap<String, VolleyHelper> temp = templateState.entriesByName;
                temp.put(path, ep);
                templateState.entriesByName = temp;

                // Video versus image is decided by the path's extension, not by fileType. Duration
                // is added to lastUpdate only for video extensions.
                String extension = ThumbnailHelper.getFileExtension(path);
                boolean isVideo = ThumbnailHelper.isVideoExtension(extension);

                if (isVideo) {
                    templateState.frameStore.videoCount += 1;
                    templateState.lastUpdate += duration;
                } else {
                    templateState.frameStore.imageCount += 1;
                }
            } catch (JSONException e) {
                Log.e(TAG, "UiHandler.RestorePreviousState.run:: JSONException = " + Log.getStackTraceString(e));
            }
        }
    }

    /**
     * Runs restorePreviousState on the UI thread and prints any exception. No reply follows, and
     * the action that posts this task sends none either.
     */
    public final class RestorePreviousStateTask implements Runnable {
        private UiHandler outer = UiHandler.this;

        private MainActivity host;
        private JSONArray internalMediaList;

        public RestorePreviousStateTask(MainActivity mainActivity, JSONArray mediaList) {
            this.host = mainActivity;
            this.internalMediaList = mediaList;
        }

        @Override
        public void run() {
            try {
                restorePreviousState(internalMediaList);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
