/*
 * Encrypts or decrypts the first string argument with AesCrypto, keyed by whatever
 * StorageUtils.getMacAddress returns for the application context. The result is sent to the
 * callback as OK.
 */
package com.samsung.mobile.contentcreator.plugins;

import app.media.AesCrypto;
import app.media.StorageUtils;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;

public class CryptoPlugin extends CordovaPlugin {

    @Override
    public final boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        PluginResult result;
        switch (action) {
            case "doEncryption":
                result = new PluginResult(PluginResult.Status.OK, AesCrypto.encrypt(args.getString(0),
                        StorageUtils.getMacAddress(cordova.getActivity().getApplicationContext())));
                break;

            case "doDecryption":
                result = new PluginResult(PluginResult.Status.OK, AesCrypto.decrypt(args.getString(0),
                        StorageUtils.getMacAddress(cordova.getActivity().getApplicationContext())));
                break;

            default:
                // An unknown action is reported as INVALID_ACTION through the callback, yet
                // execute still returns true.
                result = new PluginResult(PluginResult.Status.INVALID_ACTION);
        }
        callbackContext.sendPluginResult(result);

        return true;
    }
}
