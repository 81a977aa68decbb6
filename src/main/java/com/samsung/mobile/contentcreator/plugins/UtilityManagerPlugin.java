/*
 * Dispatches numbered device utilities for the JavaScript side: opening Wi-Fi settings, watching
 * Wi-Fi and keyboard state, saving the player type, checking storage permission, file existence
 * and the manufacturer, waiting for fonts, and hiding the keyboard. Wi-Fi updates go from the one
 * registered BroadcastReceiver to the callback stored last, with keepCallback, and onDestroy
 * unregisters that receiver. The font wait posts itself on the plugin's Handler and re-posts every
 * 100 ms until the shared TemplateState or the preferences report the fonts ready.
 */
package com.samsung.mobile.contentcreator.plugins;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import app.media.FirmwareState;
import app.media.KeyboardLayoutListener;
import app.media.StoragePaths;
import app.media.StorageUtils;
import app.media.TemplateState;

import com.samsung.mobile.contentcreator.MainActivity;

import java.io.File;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;

/**
 * Actions are numeric strings; anything Integer.parseInt rejects is reported as an error. params is raw text,
 * not a parsed array.
 */
public class UtilityManagerPlugin extends CordovaPlugin {
    /**
     * Bound to the looper of the thread that constructs the plugin. WaitForFontsTask posts and
     * re-posts itself here.
     */
    private Handler handler = new Handler();
    /**
     * At most one receiver is registered at a time. It is kept so the next 7014 call or onDestroy
     * can unregister it.
     */
    private BroadcastReceiver wifiReceiver;
    /**
     * Only action 7014 sets this field. The Wi-Fi receiver reads it at each broadcast.
     */
    CallbackContext callbackContext;

    @Override
    public final boolean execute(String action, String params, final CallbackContext callbackContext) {
        try {
            // params is never parsed as JSON. The actions that use it strip quotes and trim it
            // themselves.
            int option = Integer.parseInt(action);
            switch (option) {
                case 7012: { // open Wi-Fi settings
                    Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                    // No reply is sent; the settings screen just opens.
                    cordova.getActivity().startActivity(intent);
                    break;
                }
                case 7014: { // report Wi-Fi state now and on every change
                    this.callbackContext = callbackContext;
                    // Each call unregisters the previous receiver before registering a new one,
                    // which reports to the callback stored last. Only DISABLED (0) and ENABLED (1)
                    // are sent; the enabling, disabling and unknown states are ignored.
                    if (wifiReceiver != null) {
                        cordova.getActivity().unregisterReceiver(wifiReceiver);
                        wifiReceiver = null;
                    }
                    wifiReceiver = new BroadcastReceiver() {
                        @Override
                        public void onReceive(Context context, Intent intent) {
                            int extraWifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN);
                            switch (extraWifiState) {
                                case WifiManager.WIFI_STATE_DISABLED:
                                    if (UtilityManagerPlugin.this.callbackContext != null) {
                                        PluginResult pluginResult = new PluginResult(PluginResult.Status.OK, 0);
                                        pluginResult.setKeepCallback(true);
                                        UtilityManagerPlugin.this.callbackContext.sendPluginResult(pluginResult);
                                    }
                                    break;
                                case WifiManager.WIFI_STATE_ENABLED:
                                    if (UtilityManagerPlugin.this.callbackContext != null) {
                                        PluginResult pluginResult = new PluginResult(PluginResult.Status.OK, 1);
                                        pluginResult.setKeepCallback(true);
                                        UtilityManagerPlugin.this.callbackContext.sendPluginResult(pluginResult);
                                    }
                                    break;
                            }
                        }
                    };
                    Activity activity = cordova.getActivity();
                    IntentFilter intentFilter = new IntentFilter(WifiManager.WIFI_STATE_CHANGED_ACTION);
                    activity.registerReceiver(wifiReceiver, intentFilter);

                    Activity activity1 = cordova.getActivity();
                    // The current state is sent at once so the caller need not wait for a change.
                    // Wi-Fi state changes are a sticky broadcast, so registering can also deliver
                    // the same state again through onReceive.
                    if (StorageUtils.isWifiEnabled(activity1)) {
                        PluginResult pluginResult = new PluginResult(PluginResult.Status.OK, 1);
                        pluginResult.setKeepCallback(true);
                        callbackContext.sendPluginResult(pluginResult);
                    } else {
                        PluginResult pluginResult = new PluginResult(PluginResult.Status.OK, 0);
                        pluginResult.setKeepCallback(true);
                        callbackContext.sendPluginResult(pluginResult);
                    }

                    break;
                }
                case 7015: { // watch keyboard visibility
                    Activity activity = cordova.getActivity();
                    // The callback is handed to the listener at construction. The local variable
                    // is not kept, and no reply is sent here.
                    KeyboardLayoutListener listener = new KeyboardLayoutListener(activity, callbackContext);
                    break;
                }
                case 7020: { // set player type
                    // Quotes are removed and the rest is trimmed, so the text must reduce to a
                    // bare integer: "\"3\"" gives 3. Anything else throws, and an error is sent.
                    String stype = params.replace("\"", "");
                    stype = stype.trim();
                    int playerType = Integer.parseInt(stype);
                    FirmwareState storageUtils = FirmwareState.getInstance();
                    // The value is kept in the FirmwareState singleton and also saved to the
                    // default shared preferences through StorageUtils.savePlayerType.
                    storageUtils.playerType = playerType;
                    SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(cordova.getActivity());
                    StorageUtils.savePlayerType(preferences, playerType);
                    PluginResult pr = new PluginResult(PluginResult.Status.OK, playerType);
                    callbackContext.sendPluginResult(pr);
                    break;
                }
                case 7022: { // storage permission
                    MainActivity mainActivity = (MainActivity) cordova.getActivity();
                    // The callback becomes the activity's eventChannel. Value 2 is sent, kept
                    // open, only when the permission is missing; nothing is sent when it is
                    // granted.
                    mainActivity.eventChannel = callbackContext;
                    String permission = Manifest.permission.WRITE_EXTERNAL_STORAGE;

                    if (!StorageUtils.hasPermission(cordova.getActivity(), permission)) {
                        PluginResult pluginResult = new PluginResult(PluginResult.Status.OK, 2);
                        pluginResult.setKeepCallback(true);
                        callbackContext.sendPluginResult(pluginResult);
                    }
                    break;
                }
                case 7024: { // check whether a file exists in the storage root
                    // Quotes are stripped and the rest trimmed as in 7020, so "\"a.png\"" checks
                    // a.png under StoragePaths.storageRoot. The reply is true or false.
                    String fileName = params.replace("\"", "");
                    fileName = fileName.trim();
                    File file = new File(StoragePaths.storageRoot, fileName);

                    if (file.exists())
                        callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK, true));
                    else
                        callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK, false));
                    break;
                }
                case 7025: { // wait until fonts are ready
                    WaitForFontsTask task = new WaitForFontsTask(callbackContext);
                    // The task is posted rather than run, so the first check happens on the
                    // handler's thread after execute has returned.
                    handler.post(task);
                    break;
                }
                case 7026: { // check device manufacturer
                    String manufacturer = Build.MANUFACTURER;
                    // The comparison ignores case, so any letter case of the fixed name gives
                    // true; every other manufacturer gives false.
                    if (manufacturer.equalsIgnoreCase("samsung"))
                        callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK, true));
                    else
                        callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK, false));
                    break;
                }
                case 7027: { // hide the soft keyboard
                    Activity activity = cordova.getActivity();
                    InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(
                            Activity.INPUT_METHOD_SERVICE);
                    View view = activity.getCurrentFocus();
                    // With no focused view, a new unattached View stands in. Its window token is
                    // null, so the hide request has no window to act on, but true is still sent.
                    if (view == null) {
                        view = new View(activity);
                    }
                    inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK, true));
                    break;
                }
            }
        } catch (Exception e) {
            callbackContext.error(e.toString());
        }
        // Every exception is reported as an error, and true is returned even for unknown
        // actions, which get no reply.
        return true;
    }

    @Override
    public void onDestroy() {
        // Unregisters the Wi-Fi receiver so it does not outlive the plugin. After this, state
        // changes are no longer sent.
        if (wifiReceiver != null) {
            cordova.getActivity().unregisterReceiver(wifiReceiver);
            wifiReceiver = null;
        }
        super.onDestroy();
    }

    /**
     * Polls every 100 ms on the plugin's handler until fonts are ready, then replies once with
     * TemplateState's currentName. It also marks the assets as copied in preferences, so later
     * waits finish on the first check. Ready means the font AsyncTask has FINISHED or that
     * preference flag is already set. With neither, the task keeps polling with no limit.
     */
    final class WaitForFontsTask implements Runnable {
        private UtilityManagerPlugin outer = UtilityManagerPlugin.this;

        private CallbackContext callbackContext;

        private WaitForFontsTask(CallbackContext callbackContext) {
            this.callbackContext = callbackContext;
        }

        public void run() {
            MainActivity mainActivity = (MainActivity) cordova.getActivity();
            TemplateState templateState = TemplateState.getInstance();
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mainActivity);
            boolean workComplete = false;
            if (((templateState.fontTask != null && templateState.fontTask.getStatus() == AsyncTask.Status.FINISHED)
                    || StorageUtils.isAssetsCopied(preferences)))
                workComplete = true;

            if (workComplete) {
                PluginResult pluginResult = new PluginResult(PluginResult.Status.OK, TemplateState.getInstance().currentName);
                callbackContext.sendPluginResult(pluginResult);
                // Removes any other pending post of this task. This run does not re-post, so
                // polling ends here.
                handler.removeCallbacks(this);
                StorageUtils.setAssetsCopied(PreferenceManager.getDefaultSharedPreferences(mainActivity));
            } else
                handler.postDelayed(this, 100);
        }
    }

}
